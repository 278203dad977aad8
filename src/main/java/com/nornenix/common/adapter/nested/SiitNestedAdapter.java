/*
 * Shows one flat list of mixed objects. Each Head is followed by the PhotoModel and
 * AttachmentsModel items of its group, and getItemViewType picks the row type by instanceof. A
 * photo or attachment row is shown or collapsed by the open flag of the nearest Head above it.
 * Every clickable view forwards to one OnItemClickListener with the view and the current adapter
 * position, and the caller tells the views apart by id. That listener must be set before rows are
 * bound, because bind only attaches handlers when it is present.
 */
package com.nornenix.common.adapter.nested;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.nornenix.common.R;
import com.nornenix.common.model.AttachmentsModel;
import com.nornenix.common.model.PhotoModel;

import java.util.List;

public class SiitNestedAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View-type ids. getItemViewType returns only these three, so onCreateViewHolder never reaches
     * its null return.
     */
    private static final int TYPE_HEAD = 1;
    private static final int TYPE_IMAGE = 2;
    private static final int TYPE_PDF = 3;

    private List<Object> mDataList;
    private LayoutInflater mInflater;
    private Context mContext;
    /**
     * Shared across binds. It is overwritten by the scan in onBindViewHolder before each child row
     * uses it.
     */
    private boolean isOpen = true;
    private OnItemClickListener mOnItemClickListener;

    public SiitNestedAdapter(Context context, List<Object> dataList) {
        this.mContext = context;
        this.mDataList = dataList;
        this.mInflater = LayoutInflater.from(context);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_HEAD) {
            return new SiitHeadViewHolder(mInflater.inflate(R.layout.siit_rvitem_head, parent, false));
        } else if (viewType == TYPE_IMAGE) {
            return new SiitImgViewHolder(mInflater.inflate(R.layout.siit_item_image, parent, false));
        } else if (viewType == TYPE_PDF) {
            return new SiitPdfViewHolder(mInflater.inflate(R.layout.siit_item_image, parent, false));
        }
        return null;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        // An item takes the open state of the nearest header above it, whatever was bound last.
        for (int i = position; i >= 0; i--) {
            if (mDataList.get(i) instanceof Head) {
                isOpen = ((Head) mDataList.get(i)).isOpen();
                break;
            }
        }
        if (holder instanceof SiitHeadViewHolder) {
            Head head = (Head) mDataList.get(position);
            isOpen = head.isOpen();
            SiitHeadViewHolder siitHeadViewHolder = (SiitHeadViewHolder) holder;
            siitHeadViewHolder.setHeadData(head);

            // Handlers are attached only if a listener exists at bind time; setting one later
            // affects only rows bound afterwards.
            if (mOnItemClickListener != null) {
                siitHeadViewHolder.mIb_add.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Reads the position at click time, not the captured one, so it stays
                        // right after inserts or removals. It can be RecyclerView.NO_POSITION (-1)
                        // while the row is being removed.
                        mOnItemClickListener.onItemClick(v, holder.getAdapterPosition());
                    }
                });

                siitHeadViewHolder.mHeadTileTv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mOnItemClickListener.onItemClick(v, holder.getAdapterPosition());
                    }
                });
            }

        } else if (holder instanceof SiitImgViewHolder) {
            // The cast holds because getItemViewType maps PhotoModel to the image holder.
            PhotoModel imagebean = (PhotoModel) mDataList.get(position);
            SiitImgViewHolder siitImgViewHolder = (SiitImgViewHolder) holder;
            siitImgViewHolder.setImgData(mContext, imagebean, position, isOpen);

            if (mOnItemClickListener != null) {
                holder.itemView.findViewById(R.id.item_image_iv).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mOnItemClickListener.onItemClick(v, holder.getAdapterPosition());
                    }
                });

                holder.itemView.findViewById(R.id.item_image_title).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mOnItemClickListener.onItemClick(v, holder.getAdapterPosition());
                    }
                });

                holder.itemView.findViewById(R.id.item_image_del).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mOnItemClickListener.onItemClick(v, holder.getAdapterPosition());
                    }
                });
            }

        } else if (holder instanceof SiitPdfViewHolder) {
            // Attachments reuse the image layout, so the same view ids are used for their clicks.
            AttachmentsModel attachmentsModel = (AttachmentsModel) mDataList.get(position);
            SiitPdfViewHolder siitPdfViewHolder = (SiitPdfViewHolder) holder;
            siitPdfViewHolder.setPdfData(mContext, attachmentsModel, position, isOpen);

            if (mOnItemClickListener != null) {
                holder.itemView.findViewById(R.id.item_image_iv).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mOnItemClickListener.onItemClick(v, holder.getAdapterPosition());
                    }
                });

                holder.itemView.findViewById(R.id.item_image_del).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mOnItemClickListener.onItemClick(v, holder.getAdapterPosition());
                    }
                });
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        // The list must hold only Head, PhotoModel or AttachmentsModel. Any other object is typed
        // as a header and is then cast to Head at bind.
        if (mDataList.get(position) instanceof Head) {
            return TYPE_HEAD;
        } else if (mDataList.get(position) instanceof PhotoModel) {
            return TYPE_IMAGE;
        } else if (mDataList.get(position) instanceof AttachmentsModel) {
            return TYPE_PDF;
        }
        return TYPE_HEAD;
    }

    @Override
    public int getItemCount() {
        // A null data list counts as empty.
        return mDataList == null ? 0 : mDataList.size();
    }

    public void setOnItemClickListener(OnItemClickListener mOnItemClickListener) {
        this.mOnItemClickListener = mOnItemClickListener;
    }

    /**
     * 声明自定义的接口
     */
    public interface OnItemClickListener {
        /**
         * Receives the tapped view and its adapter position; view ids such as item_image_del tell
         * the actions apart.
         */
        void onItemClick(View view, int pos);
    }

}
