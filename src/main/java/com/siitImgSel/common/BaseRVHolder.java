/*
 * Caches the child views of one RecyclerView row by id in a SparseArray, so findViewById runs once
 * per id per holder. The setters cast the cached view to the type they need.
 */
package com.siitImgSel.common;

import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;
import android.widget.Checkable;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Row holder of BaseRVAdapter: finds each child view once and keeps it, so a rebind looks up
 * nothing again.
 */
public class BaseRVHolder extends RecyclerView.ViewHolder {

    private final SparseArray<View> views = new SparseArray<>();

    public BaseRVHolder(View itemView) {
        super(itemView);
    }

    public View getView(int viewId) {
        View view = views.get(viewId);
        if (view == null) {
            view = itemView.findViewById(viewId);
            views.put(viewId, view);
        }
        return view;
    }

    /**
     * The id must name a TextView, or the cast throws ClassCastException. setImageResource and
     * setChecked likewise need an ImageView and a Checkable.
     */
    public void setText(int viewId, CharSequence text) {
        ((TextView) getView(viewId)).setText(text);
    }

    public void setImageResource(int viewId, int resId) {
        ((ImageView) getView(viewId)).setImageResource(resId);
    }

    public void setChecked(int viewId, boolean checked) {
        ((Checkable) getView(viewId)).setChecked(checked);
    }

    public void setVisible(int viewId, boolean visible) {
        // false maps to GONE; the int overload below is for INVISIBLE, which keeps the space.
        getView(viewId).setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * visibility is View.VISIBLE, INVISIBLE or GONE.
     */
    public void setVisible(int viewId, int visibility) {
        getView(viewId).setVisibility(visibility);
    }

    public void setOnClickListener(int viewId, View.OnClickListener listener) {
        getView(viewId).setOnClickListener(listener);
    }
}
