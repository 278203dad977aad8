/*
 * Lists image-selection folders, each with a name, an image count, a fixed PDF icon and an
 * indicator shown only on the selected row. A tap on a row goes through setSelectIndex. That
 * method tells the registered OnFolderChangeListener about the new folder before it updates the
 * selection and redraws the rows.
 */
package com.nornenix.common.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.nornenix.common.R;
import com.siitImgSel.bean.Folder;
import com.siitImgSel.common.BaseLVAdapter;
import com.siitImgSel.common.BaseLVHolder;
import com.siitImgSel.common.OnFolderChangeListener;

import java.util.List;

/**
 * Folder列表的adapter
 */
public class SiitFoldersAdapter extends BaseLVAdapter<Folder> {

    /**
     * The first row starts out selected, and no callback fires for it.
     */
    private int selected = 0;
    private OnFolderChangeListener listener;
    private Context context;
    private List<Folder> folderList;

    public SiitFoldersAdapter(Context context, List<Folder> datas) {
        super(context, datas, R.layout.siit_item_img_sel_folder);
        this.context = context;
        this.folderList = datas;
    }

    @Override
    public void convert(BaseLVHolder holder, final int position, Folder folder) {

        ImageView imageView = (ImageView) holder.getView(R.id.ivFolder);
        holder.setText(R.id.tvFolderName, folder.name);
        holder.setText(R.id.tvImageNum, "共" + folder.num + "张");

        // Every folder row shows the same PDF icon, whatever the folder holds.
        imageView.setImageResource(R.mipmap.siit_ic_pdf);

        if (selected == position) {
            holder.setVisible(R.id.indicator, true);
        } else {
            holder.setVisible(R.id.indicator, false);
        }

        holder.getConvertView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setSelectIndex(position);
            }
        });
    }

    /**
     * folderList is the same list given to the base adapter, so it is refilled in place. A null or
     * empty argument leaves it empty.
     */
    public void setData(List<Folder> list) {
        folderList.clear();
        if (list != null && list.size() > 0) {
            folderList.addAll(list);
        }
        notifyDataSetChanged();
    }

    /**
     * Selecting the current index again does nothing and fires no callback. The listener runs
     * before selected changes, so getSelectIndex inside the callback still returns the old index.
     * i must be a valid index into folderList.
     */
    public void setSelectIndex(int i) {
        if (selected == i) return;

        if (listener != null) {
            listener.onChange(i, folderList.get(i));
        }

        selected = i;
        notifyDataSetChanged();
    }

    public int getSelectIndex() {
        return selected;
    }

    public void setOnFloderChangeListener(OnFolderChangeListener listener) {
        this.listener = listener;
    }

}
