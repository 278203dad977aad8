/*
 * Sets horizontal item margins by view type: type 1 items get none, type 2 items are treated as
 * rows of three and get mSpace on the outer side with 30px between columns, and other types keep
 * the default offsets.
 */
package com.nornenix.common.views;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * RecyclerView添加margin
 */
public class SiitSpaceItemDecoration extends RecyclerView.ItemDecoration {

    public SiitSpaceItemDecoration(int space) {
        this.mSpace = space;
    }

    int mSpace;

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        if (parent.getChildViewHolder(view).getItemViewType() == 1) {
            // 类型1不设置间距
        } else if (parent.getChildViewHolder(view).getItemViewType() == 2) {
            // Positions 1, 4, 7 get mSpace on the left, positions 2, 5, 8 get 30 on both sides,
            // and positions 3, 6, 9 get mSpace on the right, so counting starts at adapter
            // position 1.
            if (parent.getChildAdapterPosition(view) % 3 == 1) {
                outRect.left = mSpace;
                outRect.right = 30;
            } else if (parent.getChildAdapterPosition(view) % 3 == 2) {
                outRect.left = 30;
                outRect.right = 30;
            } else if (parent.getChildAdapterPosition(view) % 3 == 0) {
                outRect.left = 30;
                outRect.right = mSpace;
            }
        }
    }
}
