// Replacement for BaseRecyclerViewAdapterHelper (com.chad.library), which no registry serves:
// an item of a BaseMultiItemQuickAdapter names its view type.
package com.chad.library.adapter.base.entity;

public interface MultiItemEntity {
    int getItemType();
}
