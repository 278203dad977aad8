/*
 * Holds a group header row: setHeadData picks the add button's icon from the header's open flag
 * and shows its name.
 */
package com.nornenix.common.adapter.nested;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.nornenix.common.R;

public class SiitHeadViewHolder extends RecyclerView.ViewHolder {

    /**
     * These fields are package-private so SiitNestedAdapter can attach its click listeners to them
     * directly.
     */
    TextView mHeadTileTv;
    ImageButton mIb_add;

    public SiitHeadViewHolder(View itemView) {
        super(itemView);
        mHeadTileTv = (TextView) itemView.findViewById(R.id.siit_rvitem_tv);
        mIb_add = (ImageButton) itemView.findViewById(R.id.siit_rvitem_add);
    }

    public void setHeadData(Head head) {
        if (head.isOpen()) {
            mIb_add.setImageResource(R.mipmap.siit_ic_add_click);
        } else {
            mIb_add.setImageResource(R.mipmap.siit_ic_add_normal);
        }
        mHeadTileTv.setText(head.getHeadName());
    }

}
