/*
 * Drives a ListView from a data list. getView inflates the row layout only when no recycled row is
 * offered, otherwise takes the holder back from the row's tag, and hands it to convert with the
 * item at that position. A null list counts as empty.
 */
package com.siitImgSel.common;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * ListView adapter over a list kept by reference; each row is one layout that the subclass fills
 * in convert.
 */
public abstract class BaseLVAdapter<T> extends BaseAdapter {

    protected Context mContext;
    protected List<T> mData;
    private final int layoutId;

    public BaseLVAdapter(Context context, List<T> data, int layoutId) {
        this.mContext = context;
        this.mData = data;
        this.layoutId = layoutId;
    }

    public abstract void convert(BaseLVHolder holder, int position, T item);

    @Override
    public int getCount() {
        return mData == null ? 0 : mData.size();
    }

    @Override
    public T getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled rows keep the texts and visibility of their last item, so convert must set
        // every view it uses each time.
        BaseLVHolder holder = convertView == null
                ? new BaseLVHolder(LayoutInflater.from(mContext).inflate(layoutId, parent, false))
                : (BaseLVHolder) convertView.getTag();
        convert(holder, position, getItem(position));
        return holder.getConvertView();
    }
}
