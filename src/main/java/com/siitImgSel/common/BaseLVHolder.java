/*
 * Wraps one ListView row and caches its child views by id. The constructor stores the holder in
 * the row's tag, which is how BaseLVAdapter finds it again for a recycled row.
 */
package com.siitImgSel.common;

import android.util.SparseArray;
import android.view.View;
import android.widget.TextView;

/**
 * Row holder of BaseLVAdapter, kept in the row view's tag so a recycled row is not searched again.
 */
public class BaseLVHolder {

    private final SparseArray<View> views = new SparseArray<>();
    private final View convertView;

    BaseLVHolder(View convertView) {
        this.convertView = convertView;
        convertView.setTag(this);
    }

    public View getConvertView() {
        return convertView;
    }

    public View getView(int viewId) {
        View view = views.get(viewId);
        if (view == null) {
            view = convertView.findViewById(viewId);
            views.put(viewId, view);
        }
        return view;
    }

    public void setText(int viewId, CharSequence text) {
        ((TextView) getView(viewId)).setText(text);
    }

    public void setVisible(int viewId, boolean visible) {
        // false hides the view with GONE, so the row closes the gap instead of keeping the space.
        getView(viewId).setVisibility(visible ? View.VISIBLE : View.GONE);
    }
}
