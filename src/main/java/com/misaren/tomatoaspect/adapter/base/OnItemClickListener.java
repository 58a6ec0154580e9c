package com.misaren.tomatoaspect.adapter.base;

/**
 * Click on one row of a {@link BaseRecyclerViewAdapter}: the row's item and its position.
 */
public interface OnItemClickListener<T> {
    void onClick(T t, int position);
}
