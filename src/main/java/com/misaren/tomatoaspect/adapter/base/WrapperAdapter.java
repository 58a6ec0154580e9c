/*
 * Loading runs on two flags. mLoading stops repeat calls and is cleared by the data observer
 * whenever rows are inserted or the whole set changes. mLoadFailed switches the footer to retry
 * text. The footer sits at position getCount(), right after the data, and exists only while
 * load-more is on. A cycle runs: footer bound, onLoadMore posted, caller adds a page, mLoading
 * cleared, footer bound again and the next page asked for.
 */
package com.misaren.tomatoaspect.adapter.base;

import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.github.nukc.recycleradapter.RecyclerAdapter;
import com.misaren.tomatoaspect.R;

import java.util.List;

/**
 * RecyclerAdapter with a load-more footer: when the footer is shown, onLoadMore is called once
 * until the data changes; after isLoadFailed the footer offers a retry instead. Load-more turned
 * on again waits for the data of the page that the caller asks for then.
 */
public abstract class WrapperAdapter<T> extends RecyclerAdapter<T> {

    private boolean mLoadMoreEnabled = true;
    private boolean mLoading;
    private boolean mLoadFailed;
    /**
     * Posts onLoadMore to the main thread so it runs after the current bind and layout finish.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());

    public WrapperAdapter() {
        this(null);
    }

    public WrapperAdapter(Object listener) {
        super(listener);
        // Changed-range notifications, such as a footer refresh, do not clear mLoading; only
        // inserts and full changes do.
        registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                mLoading = false;
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                mLoading = false;
            }
        });
    }

    public abstract void onLoadMore();

    public void setLoadMoreEnabled(boolean enabled) {
        if (mLoadMoreEnabled == enabled) {
            return;
        }
        mLoadMoreEnabled = enabled;
        if (enabled) {
            // Inserting the footer fires the observer, which clears mLoading, so mLoading is set
            // afterwards. The new footer then shows loading text without calling onLoadMore until
            // data arrives.
            notifyItemInserted(getCount());
            mLoading = true;
        } else {
            // The flag is already false here, so item counts already leave out the footer being
            // removed.
            notifyItemRemoved(getCount());
        }
    }

    /**
     * 加载失败：底部显示点击重试
     */
    public void isLoadFailed() {
        // Clearing mLoading lets a retry tap start a new load.
        mLoadFailed = true;
        mLoading = false;
        if (mLoadMoreEnabled) {
            notifyItemChanged(getCount());
        }
    }

    @Override
    public void addAll(List<T> list) {
        if (getCount() != 0) {
            super.addAll(list);
            return;
        }
        // The first page is laid out from the top, not kept below the footer it was inserted above.
        getDataList().addAll(list);
        notifyDataSetChanged();
    }

    public void addAll(int position, List<T> list) {
        getDataList().addAll(position, list);
        notifyItemRangeInserted(position, list.size());
    }

    private boolean isFooter(int position) {
        // Never true while load-more is off, so every position is then a data row.
        return mLoadMoreEnabled && position == getCount();
    }

    @Override
    public int getItemCount() {
        return getCount() + (mLoadMoreEnabled ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        // The footer's view type is its layout id, which onCreateViewHolder checks so it can build
        // the footer here instead of in the base class.
        return isFooter(position) ? R.layout.item_load_more : super.getItemViewType(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType != R.layout.item_load_more) {
            return super.onCreateViewHolder(parent, viewType);
        }
        View footer = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_load_more, parent, false);
        footer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the flag and rebinding the footer shows the loading text and, with
                // mLoading already false, posts onLoadMore again.
                if (mLoadFailed) {
                    mLoadFailed = false;
                    notifyItemChanged(getCount());
                }
            }
        });
        return new RecyclerView.ViewHolder(footer) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (!isFooter(position)) {
            super.onBindViewHolder(holder, position);
            return;
        }
        TextView footer = (TextView) holder.itemView;
        if (mLoadFailed) {
            footer.setText("加载失败，点击重试");
        } else {
            footer.setText("正在加载...");
            if (!mLoading) {
                mLoading = true;
                // Called after the layout pass, since onLoadMore may change the data.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        onLoadMore();
                    }
                });
            }
        }
    }
}
