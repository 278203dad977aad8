/*
 * Shows captured images as tiles, each with a title taken from its type code and a delete button.
 * Tapping a tile opens the full-screen viewer with the whole list and the tapped index. Delete
 * goes through SiitUpload, which calls back finishDelete or errorDelete on this adapter. On
 * success the local file is deleted and the row is removed at the position saved when delete was
 * tapped.
 */
package com.nornenix.common.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.nornenix.common.R;
import com.nornenix.common.activity.SiitActivityShowImg;
import com.nornenix.common.http.SiitUpload;
import com.nornenix.common.model.AttachmentsModel;
import com.nornenix.common.model.PhotoModel;
import com.nornenix.common.tools.RxFileTool;
import com.nornenix.common.tools.ShowImgUtils;
import com.siitImgSel.common.BaseRVAdapter;
import com.siitImgSel.common.BaseRVHolder;

import java.io.Serializable;
import java.util.List;

public class SiitAdapterImgList extends BaseRVAdapter<PhotoModel> implements SiitUpload.DeleteListen {
    private int       pos = 0;
    private Context   context;
    private List<PhotoModel> list;
    private SiitUpload       siitUpload;


    public SiitAdapterImgList(Context context, List<PhotoModel> model, int... layoutId) {
        super(context, model, layoutId);
        this.context = context;
        this.list = model;
        // The adapter registers itself as SiitUpload's delete listener, so delete results come
        // back to finishDelete and errorDelete below.
        siitUpload = new SiitUpload(this.mContext);
        siitUpload.setDeleteListen(this);
    }

    public List<PhotoModel> getPhotoModelList() {
        return list;
    }

    @Override
    protected void onBindData(BaseRVHolder holder, final int position, final PhotoModel item) {
        // Writes each item's current position into it on every bind.
        list.get(position).setIndex(position);
        // Only these five codes have their own titles; any other code, including an empty one,
        // gets the general image title.
        if (item.getImgtype().equals("2")) {
            holder.setText(R.id.item_image_title, "火车票");
        } else if (item.getImgtype().equals("1")) {
            holder.setText(R.id.item_image_title, "增票");
        } else if (item.getImgtype().equals("6")) {
            holder.setText(R.id.item_image_title, "出租车票");
        } else if (item.getImgtype().equals("56")) {
            holder.setText(R.id.item_image_title, "定额发票");
        } else if (item.getImgtype().equals("999")) {
            holder.setText(R.id.item_image_title, "多票据");
        } else {
            holder.setText(R.id.item_image_title, "普通影像");
        }

        // An empty path leaves the image view as it is.
        if (!item.getImgpath().isEmpty()) {
            ShowImgUtils.Imageloader(context, item.getImgpath(), (ImageView) holder.getView(R.id.item_image_iv));
        }

        holder.setOnClickListener(R.id.item_image_iv, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(mContext, SiitActivityShowImg.class);
                // The whole list goes to the viewer with the tapped index, read on the click since
                // rows move up after a delete; the list must be Serializable for this cast to hold.
                intent.putExtra("listbean", (Serializable) list);
                intent.putExtra("position", holder.getAdapterPosition());
                mContext.startActivity(intent);
            }
        });
        //开放方式为"2"时隐藏删除按钮
        if (item.getConfigModel().getOpentype().equals("2")) {
            holder.setVisible(R.id.item_image_del, false);
        } else {
            holder.setVisible(R.id.item_image_del, true);
        }
        holder.setOnClickListener(R.id.item_image_del, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The row's current position is saved before the async delete so that
                // finishDelete can animate that row.
                pos = holder.getAdapterPosition();
                siitUpload.deleteFile(item);
            }
        });
    }

    @Override
    public void finishDelete(AttachmentsModel model) {

    }

    @Override
    public void finishDelete(PhotoModel photoModel) {
        // The row is removed only if the local file delete succeeds; otherwise nothing changes and
        // no message is shown.
        boolean rem = RxFileTool.deleteFile(photoModel.getImgpath());
        if (rem) {
            // The item is removed from the list by object match, and the animation uses pos from
            // the last tap. If two deletes are waiting, both use the later tap's position.
            list.remove(photoModel);
            notifyItemRemoved(pos);
            Toast.makeText(context, mContext.getString(R.string.siit_str_delsuccess), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void errorDelete(String error) {
        Toast.makeText(context, mContext.getString(R.string.siit_str_delsuccess) + "：" + error, Toast.LENGTH_LONG).show();
    }
}
