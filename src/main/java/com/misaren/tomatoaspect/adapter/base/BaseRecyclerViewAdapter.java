/*
 * Keeps its own list of items. refresh replaces the contents and redraws everything. Each bind
 * lets the holder fill itself, then wires the row's tap to the listener. Creating holders is left
 * to subclasses.
 */
package com.misaren.tomatoaspect.adapter.base;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter over a list of items whose rows are {@link BaseRecyclerViewHolder}s; a tap on a row
 * goes to the {@link OnItemClickListener} with the row's item and position.
 */
public abstract class BaseRecyclerViewAdapter<T> extends RecyclerView.Adapter<BaseRecyclerViewHolder> {

    /**
     * Final and never replaced; getDataList returns this live list, so the caller must notify
     * after editing it directly.
     */
    private final List<T> mDataList = new ArrayList<>();
    private OnItemClickListener<T> mOnItemClickListener;

    @Override
    @SuppressWarnings("unchecked")
    public void onBindViewHolder(BaseRecyclerViewHolder holder, final int position) {
        // The item and position are captured at bind time, and a later tap reports those values.
        final T data = mDataList.get(position);
        holder.onBaseBindViewHolder(data, position);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener set, taps do nothing.
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onClick(data, position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mDataList.size();
    }

    public List<T> getDataList() {
        return mDataList;
    }

    public void refresh(List<T> data) {
        mDataList.clear();
        mDataList.addAll(data);
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener<T> listener) {
        mOnItemClickListener = listener;
    }
}
