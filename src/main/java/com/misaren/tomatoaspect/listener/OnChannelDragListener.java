/*
 * Adds a callback, given a BaseViewHolder, for the start of dragging.
 */
package com.misaren.tomatoaspect.listener;

import com.chad.library.adapter.base.BaseViewHolder;

public interface OnChannelDragListener extends OnChannelListener
{
    void onStarDrag(BaseViewHolder baseViewHolder);
}
