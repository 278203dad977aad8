/*
 * Shows a list of attachment files with a type icon, size, time and a short location label, plus a
 * checkbox per row. The checkbox writes the checked state into the model item, where other code
 * can read the selection. setData replaces the contents of the list this adapter keeps and
 * redraws.
 */
package com.nornenix.common.adapter;

import android.content.Context;
import android.view.View;

import com.nornenix.common.R;
import com.nornenix.common.model.AttachmentsModel;
import com.nornenix.common.tools.RxFileTool;
import com.siitImgSel.common.BaseRVAdapter;
import com.siitImgSel.common.BaseRVHolder;

import java.util.List;

public class SiitAdapterFileSelector extends BaseRVAdapter<AttachmentsModel> {

    private Context mContext;
    private List<AttachmentsModel> data;

    public SiitAdapterFileSelector(Context context, List<AttachmentsModel> data, int... layoutId) {
        super(context, data, layoutId);
        this.data = data;
    }

    private int pos = 0;

    @Override
    protected void onBindData(BaseRVHolder holder, int position, AttachmentsModel item) {
        if (item.getFileName().contains(".")) {
            // The extension is cut from the last dot, dot included. contains is case-sensitive, so
            // ".PDF" sets no icon.
            String type = item.getFileName().substring(item.getFileName().lastIndexOf("."));
            if (type.contains("pdf")) {
                holder.setImageResource(R.id.iv_cover, R.mipmap.siit_ic_pdf);
            } else if (type.contains("ofd")) {
                holder.setImageResource(R.id.iv_cover, R.mipmap.siit_ic_ofd);
            }
        }
        holder.setText(R.id.tv_content, item.getFileName());
        holder.setText(R.id.tv_size, RxFileTool.FormetFileSize(item.getFileSize()) + "    " + item.getTime());
        //共享和其他应用使用的的文件显示文件路径信息
        String path = item.getFilePath();
        // Paths inside these two apps' storage show a fixed folder label instead of the full path.
        if (item.getFilePath().contains("com.tencent.mm")) {
            path = "微信目录";
        } else if (item.getFilePath().contains("com.tencent.mobileqq")) {
            path = "QQ目录";
        }
        holder.setText(R.id.tv_time, path);
        holder.setChecked(R.id.item_folder_CheckBox, item.isChecked());
        holder.setOnClickListener(R.id.item_folder_CheckBox, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the model flag flips; nothing is redrawn, since the checkbox already shows
                // the new state.
                item.setChecked(!item.isChecked());
            }
        });
    }

    public void setData(List<AttachmentsModel> attachments) {
        // The kept list is cleared and refilled in place, so attachments must not be that same
        // list, or it ends up empty.
        data.clear();
        if (attachments != null && attachments.size() > 0) {
            data.addAll(attachments);
        }
        notifyDataSetChanged();
    }

    public void setPos(int pos) {
        this.pos = pos;
        notifyDataSetChanged();
    }
}
