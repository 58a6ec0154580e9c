// Replacement for the missing part of the nukc recycleradapter module (not served by any registry):
// the layout and holder class of one item.
package com.github.nukc.recycleradapter;

public class ItemWrapper {
    private final int mLayoutRes;
    private final Class<? extends RecyclerHolder> mHolderClass;

    public ItemWrapper(int layoutRes, Class<? extends RecyclerHolder> holderClass) {
        mLayoutRes = layoutRes;
        mHolderClass = holderClass;
    }

    public int getLayoutRes() {
        return mLayoutRes;
    }

    public Class<? extends RecyclerHolder> getHolderClass() {
        return mHolderClass;
    }
}
