/*
 * Binds one AttachmentsModel row in SiitNestedAdapter, reusing the image item layout. It shows the
 * file name next to a fixed PDF icon and shows or collapses the row like the image holder does.
 */
package com.nornenix.common.adapter.nested;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nornenix.common.R;
import com.nornenix.common.model.AttachmentsModel;
import com.nornenix.common.tools.DisplayUtil;
import com.nornenix.common.tools.ShowImgUtils;

public class SiitPdfViewHolder extends RecyclerView.ViewHolder {

    private TextView textView;
    private ImageView imageView;
    private TextView ib_del;


    public SiitPdfViewHolder(View itemView) {
        super(itemView);
        textView = (TextView) itemView.findViewById(R.id.item_image_title);
        imageView = (ImageView) itemView.findViewById(R.id.item_image_iv);
        ib_del = (TextView) itemView.findViewById(R.id.item_image_del);
    }


    public void setPdfData(Context context, AttachmentsModel item, int position, boolean isopen) {
        // The index stored is the adapter position, which counts header and photo rows too.
        item.setIndex(position);
        textView.setText(item.getFileName());
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // The title is restyled on every bind with no background, black text and vertical
        // centring, so it looks the same whatever the layout file sets.
        textView.setBackground(null);
        textView.setTextColor(Color.BLACK);
        textView.setGravity(Gravity.CENTER_VERTICAL);
        // Sizes the title at 70x30 dp with a 5 dp left margin, converted to pixels by
        // DisplayUtil.dip2px. A new params object replaces whatever layout rules the XML gave the
        // title.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(DisplayUtil.dip2px(context, 70f), DisplayUtil.dip2px(context, 30f));
        layoutParams.setMargins(DisplayUtil.dip2px(context, 5f), 0, 0, 0);
        textView.setLayoutParams(layoutParams);
        ShowImgUtils.Imageloader(context, Integer.valueOf(R.mipmap.siit_ic_pdf), imageView);

        // Collapsed rows get GONE and 0x0 size so they take no space; open rows get MATCH_PARENT
        // in both directions.
        RecyclerView.LayoutParams layoutParams1 = (RecyclerView.LayoutParams) itemView.getLayoutParams();
        if (isopen) {
            layoutParams1.height = RecyclerView.LayoutParams.MATCH_PARENT;
            layoutParams1.width = RecyclerView.LayoutParams.MATCH_PARENT;
            itemView.setVisibility(View.VISIBLE);
        } else {
            itemView.setVisibility(View.GONE);
            layoutParams1.height = 0;
            layoutParams1.width = 0;
        }
        itemView.setLayoutParams(layoutParams1);
    }

}
