/*
 * Shows a RecyclerView list of PhotoModel images, each with a title chosen from its type code, an
 * upload status text and a thumbnail. Tapping the thumbnail opens SiitActivityTpOcr with the whole
 * list, and tapping delete hands the item to SiitPastUpload. The adapter registers itself as that
 * uploader's delete listener, so finishDelete and errorDelete are the outcomes of deleteFile.
 * finishDelete removes the model from the same list the rows are bound from and then rebinds every
 * row, which also refreshes the positions each click handler captured.
 */
package com.nornenix.common.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.nornenix.common.R;
import com.nornenix.common.activity.tp.SiitActivityTpOcr;
import com.nornenix.common.http.SiitPastUpload;
import com.nornenix.common.model.PhotoModel;
import com.nornenix.common.tools.PLog;
import com.nornenix.common.tools.RxFileTool;
import com.nornenix.common.tools.ShowImgUtils;
import com.siitImgSel.common.BaseRVAdapter;
import com.siitImgSel.common.BaseRVHolder;

import java.io.Serializable;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class SiitAdapterTpImgList extends BaseRVAdapter<PhotoModel> implements SiitPastUpload.DeleteListen {

    private Context context;
    private List<PhotoModel> list;
    private int pos = 0;
    private SiitPastUpload pastUpload;

    public SiitAdapterTpImgList(Context context, List<PhotoModel> list, int... itemLayout) {
        super(context, list, itemLayout);
        // The uploader is built from the base adapter's mContext, and the adapter becomes its
        // delete listener.
        pastUpload = new SiitPastUpload(mContext);
        this.context = context;
        this.list = list;
        pastUpload.setDeleteListen(this);
    }

    public List<PhotoModel> getPhotoModelList() {
        return list;
    }

    @Override
    protected void onBindData(BaseRVHolder holder, final int position, final PhotoModel item) {
        // The index is rewritten on every bind, so after a removal and full refresh each model's
        // index again matches its current row.
        list.get(position).setIndex(position);
        ImageView imageView = (ImageView) holder.getView(R.id.item_tpimg_iv);

        // getImgtype must not be null. Any code other than 2, 1, 6, 56 or 999 falls through to the
        // general image title.
        if (item.getImgtype().equals("2")) {
            holder.setText(R.id.item_tpimg_title, "火车票");
        } else if (item.getImgtype().equals("1")) {
            holder.setText(R.id.item_tpimg_title, "增票");
        } else if (item.getImgtype().equals("6")) {
            holder.setText(R.id.item_tpimg_title, "出租车票");
        } else if (item.getImgtype().equals("56")) {
            holder.setText(R.id.item_tpimg_title, "定额发票");
        } else if (item.getImgtype().equals("999")) {
            holder.setText(R.id.item_tpimg_title, "多票据");
        } else {
            holder.setText(R.id.item_tpimg_title, "普通影像");
        }

        // Only status 1 (uploaded) and 3 (failed) get their own text; every other status,
        // including empty, shows as uploading.
        if (item.getStatus().equals("1")) {
            holder.setText(R.id.item_tpimg_status, "已上传");
        } else if (item.getStatus().equals("3")) {
            holder.setText(R.id.item_tpimg_status, "上传失败");
        }else {
            holder.setText(R.id.item_tpimg_status, "正在上传");
        }

        // A non-empty local path is loaded through ShowImgUtils, with the current time as its last
        // argument, so that argument differs on every bind. Otherwise Glide loads getSmallimage.
        if (!item.getImgpath().isEmpty()) {
            ShowImgUtils.Imageloader(context, item.getImgpath(), imageView, System.currentTimeMillis() + "");
        } else {
            Glide.with(context).load(item.getSmallimage()).into(imageView);
        }

        holder.setOnClickListener(R.id.item_tpimg_iv, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sums the lengths of the image-array JSON of every earlier item, so the OCR
                // screen opens at this item's first entry in one flattened sequence. For example,
                // earlier items holding 2 and 3 entries give pos 5 for the third item. Malformed
                // JSON is logged and adds 0. This local pos is separate from the field.
                int pos = 0;
                for (int i = 0; i < position; i++) {
                    try {
                        pos += new JSONArray(list.get(i).getImgArrayInfo()).length();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                Intent intent = new Intent();
                intent.setClass(mContext, SiitActivityTpOcr.class);
                // The cast throws ClassCastException unless the list's implementation is
                // Serializable.
                intent.putExtra("listbean", (Serializable) list);
                intent.putExtra("editShow", true);
                intent.putExtra("position", pos);
                mContext.startActivity(intent);
            }
        });

        // Open type "2" hides the delete button; any other type shows it, also on a recycled row.
        if (item.getConfigModel().getOpentype().equals("2")) {
            holder.setVisible(R.id.item_tpimg_del, View.GONE);
        } else {
            holder.setVisible(R.id.item_tpimg_del, View.VISIBLE);
        }

        holder.setOnClickListener(R.id.item_tpimg_del, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Records the row of the last delete tap in the field pos.
                pos = position;
                PLog.i(item.getIndex() + "  " + item.getImgkey());
                // Passes false as the second argument. The reply comes back through this adapter's
                // DeleteListen methods.
                pastUpload.deleteFile(item, false);
            }
        });

    }

    /**
     * Deletes the local file at imgpath, removes the first list entry equal to the model, and
     * rebinds all rows so indices and captured positions follow the shorter list.
     */
    @Override
    public void finishDelete(PhotoModel photoModel) {
        RxFileTool.deleteFile(photoModel.getImgpath());
        list.remove(photoModel);
        notifyDataSetChanged();
        Toast.makeText(context, mContext.getString(R.string.siit_str_delsuccess), Toast.LENGTH_LONG).show();
    }

    @Override
    public void errorDelete(String error) {
        Toast.makeText(context, mContext.getString(R.string.siit_str_delerr) + "：" + error, Toast.LENGTH_LONG).show();
    }

}
