package com.siitImgSel.common;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * RecyclerView adapter over a list that the subclass fills in onBindData. The list is kept by
 * reference, so changes the caller makes to it show after a notify call.
 * The view type is the index of the row layout in layoutIds: one layout needs nothing more, and a
 * subclass with several overrides getItemViewType to pick one.
 */
public abstract class BaseRVAdapter<T> extends RecyclerView.Adapter<BaseRVHolder> {

    protected Context mContext;
    protected List<T> mData;
    private final int[] layoutIds;
    private OnItemClickListener<T> onItemClickListener;

    public BaseRVAdapter(Context context, List<T> data, int... layoutIds) {
        this.mContext = context;
        this.mData = data;
        this.layoutIds = layoutIds;
    }

    public interface OnItemClickListener<T> {
        void onItemClick(View v, int position, T item);
    }

    public void setOnItemClickListener(OnItemClickListener<T> listener) {
        this.onItemClickListener = listener;
    }

    protected abstract void onBindData(BaseRVHolder holder, int position, T item);

    @Override
    public BaseRVHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // getItemViewType returns 0 unless overridden, so one layout needs no override. An
        // override must return a valid index into layoutIds, or this throws.
        View view = LayoutInflater.from(mContext).inflate(layoutIds[viewType], parent, false);
        return new BaseRVHolder(view);
    }

    @Override
    public void onBindViewHolder(final BaseRVHolder holder, int position) {
        // Only called while getItemCount is above 0, so a null list is never read here.
        onBindData(holder, position, mData.get(position));
        // Each bind replaces the row's click listener. The item listener is read at click time, so
        // one set after binding still applies.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at click time, so a row moved since binding reports where
                // it is now. NO_POSITION means it is removed or awaiting layout.
                int pos = holder.getAdapterPosition();
                if (onItemClickListener != null && pos != RecyclerView.NO_POSITION) {
                    onItemClickListener.onItemClick(v, pos, mData.get(pos));
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mData == null ? 0 : mData.size();
    }
}
