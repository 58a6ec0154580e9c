// Replacement for the missing part of the nukc recycleradapter module (not served by any registry):
// the layout and holder class of one item.
package com.github.nukc.recycleradapter;

public class ItemWrapper<H extends RecyclerHolder> {
    private final int mLayoutRes;
    private final Class<H> mHolderClass;

    public ItemWrapper(int layoutRes, Class<H> holderClass) {
        mLayoutRes = layoutRes;
        mHolderClass = holderClass;
    }

    public int getLayoutRes() {
        return mLayoutRes;
    }

    public Class<H> getHolderClass() {
        return mHolderClass;
    }
}
