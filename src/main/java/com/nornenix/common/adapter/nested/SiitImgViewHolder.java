/*
 * Binds one PhotoModel row in SiitNestedAdapter. setImgData sets its title and check mark from the
 * image type and loads its picture. It then either shows the row at full size or collapses it to
 * nothing, depending on whether its group is open.
 */
package com.nornenix.common.adapter.nested;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nornenix.common.R;
import com.nornenix.common.model.PhotoModel;
import com.nornenix.common.tools.ShowImgUtils;

import java.io.File;

public class SiitImgViewHolder extends RecyclerView.ViewHolder {

    private TextView textView;
    private ImageView imageView;
    private TextView ib_del;
    private ImageView iv_check;

    public SiitImgViewHolder(View itemView) {
        super(itemView);
        textView = (TextView) itemView.findViewById(R.id.item_image_title);
        imageView = (ImageView) itemView.findViewById(R.id.item_image_iv);
        ib_del = (TextView) itemView.findViewById(R.id.item_image_del);
        iv_check = (ImageView) itemView.findViewById(R.id.item_image_checkflag);
    }


    public void setImgData(Context context, PhotoModel item, int position, boolean isopen) {
        // The index stored is the adapter position, which counts header and attachment rows too.
        item.setIndex(position);
        // A reused view may still show the last item's check mark; only a checked type "1" shows it.
        iv_check.setVisibility(View.GONE);
        // Only types 2 and 1 get their own titles, and only type 1 can show the check mark. Every
        // other type shows the general image title.
        if (item.getImgtype().equals("2")) {
            textView.setText("火车票");
        } else if (item.getImgtype().equals("1")) {
            textView.setText("增票");
            if (item.isIscheck()) {
                iv_check.setVisibility(View.VISIBLE);
            } else {
                iv_check.setVisibility(View.GONE);
            }

        } else {
            textView.setText("普通影像");
        }

        // An empty local path loads getSmallimage and passes that same string as the last
        // argument. Otherwise the file is loaded with its last-modified time, so a rewritten file
        // gives a new value; a missing file gives 0.
        ShowImgUtils.Imageloader(context, item.getImgpath().isEmpty() ? item.getSmallimage() : item.getImgpath(), imageView,
                item.getImgpath().isEmpty() ? item.getSmallimage() : new File(item.getImgpath()).lastModified() + "");

        // A collapsed row is set GONE with 0x0 size so it takes no space in the list. Opening
        // restores MATCH_PARENT on both sides. This needs the item's params to be
        // RecyclerView.LayoutParams.
        RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) itemView.getLayoutParams();
        if (isopen) {
            layoutParams.height = RecyclerView.LayoutParams.MATCH_PARENT;
            layoutParams.width = RecyclerView.LayoutParams.MATCH_PARENT;
            itemView.setVisibility(View.VISIBLE);
        } else {
            itemView.setVisibility(View.GONE);
            layoutParams.height = 0;
            layoutParams.width = 0;
        }
        itemView.setLayoutParams(layoutParams);
    }

}
