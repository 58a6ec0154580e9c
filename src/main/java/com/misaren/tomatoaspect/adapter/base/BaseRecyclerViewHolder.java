/*
 * Subclasses pass the parent and a layout id; the binding type B comes from the subclass's type
 * argument.
 */
package com.misaren.tomatoaspect.adapter.base;

import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

/**
 * Row holder that inflates its layout through data binding and keeps the binding in mBinding.
 */
public abstract class BaseRecyclerViewHolder<T, B extends ViewDataBinding> extends RecyclerView.ViewHolder {

    public B mBinding;

    public BaseRecyclerViewHolder(ViewGroup parent, int resId) {
        // attachToParent is false because RecyclerView adds the row itself.
        this(DataBindingUtil.<B>inflate(LayoutInflater.from(parent.getContext()), resId, parent, false));
    }

    private BaseRecyclerViewHolder(B binding) {
        super(binding.getRoot());
        mBinding = binding;
    }

    public void onBaseBindViewHolder(T data, int position) {
        // Flushes pending binding changes now, so the row is measured with its fresh values
        // instead of waiting for the next frame.
        mBinding.executePendingBindings();
    }
}
