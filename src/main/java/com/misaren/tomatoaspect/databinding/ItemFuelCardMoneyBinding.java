package com.misaren.tomatoaspect.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.misaren.tomatoaspect.R;

/**
 * Binding for item_fuel_card_money. It has a single TextView and declares no variables or
 * observables.
 */
public class ItemFuelCardMoneyBinding extends ViewDataBinding {
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds = null;
    // views
    public final TextView tvMoney;
    /**
     * Starts with all bits set, so a new binding reports pending bindings until executeBindings
     * clears the flags.
     */
    private long mDirtyFlags = -1;

    public ItemFuelCardMoneyBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        // There is one binding slot, and index 0 is the root view, so tvMoney is the layout's root
        // itself.
        final Object[] bindings = mapBindings(bindingComponent, root, 1, sIncludes, sViewsWithIds);
        this.tvMoney = (TextView) bindings[0];
        // Clears the layout marker tag that bind() checks. setRootTag then ties this binding to
        // the root view.
        this.tvMoney.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // A single dirty bit is enough because there are no variables to track separately.
            mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // No variables exist, so every variableId is rejected.
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // There are no observed fields, so no change is ever reported.
        switch (localFieldId) {
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Flags are read and cleared under the same lock as invalidateAll, so hasPendingBindings
        // returns false afterwards.
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // batch finished
    }

    /**
     * Inflates the data binding layout with a {@link android.view.LayoutInflater}
     * from the {@link android.view.ViewGroup}'s context. The root passed in as the
     * second argument is added as a child according to the attachToRoot flag.
     *
     * @param root       the view group that should be the root. Pass it even
     *                   attachToRoot is false to allow the binding to create the appropriate
     *                   {@link android.view.ViewGroup.LayoutParams}.
     * @param attachToRoot whether the inflated hierarchy should be attached to
     * the parent.
     */
    public static ItemFuelCardMoneyBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    /**
     * Inflates the data binding layout with a {@link android.view.LayoutInflater}
     * from the {@link android.view.ViewGroup}'s context. The root passed in as the
     * second argument is added as a child according to the attachToRoot flag.
     *
     * @param root       the view group that should be the root. Pass it even
     *                   attachToRoot is false to allow the binding to create the appropriate
     *                   {@link android.view.ViewGroup.LayoutParams}.
     * @param attachToRoot whether the inflated hierarchy should be attached to
     * the parent.
     * @param bindingComponent custom binding component to be used for this layout.
     */
    public static ItemFuelCardMoneyBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot, DataBindingComponent bindingComponent) {
        return (ItemFuelCardMoneyBinding) DataBindingUtil.inflate(inflater, R.layout.item_fuel_card_money, root, attachToRoot, bindingComponent);
    }

    /**
     * Inflates the data binding layout with a {@link android.view.LayoutInflater}
     * without a parent view.
     */
    public static ItemFuelCardMoneyBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    /**
     * Inflates the data binding layout with a {@link android.view.LayoutInflater}
     * without a parent view.
     *
     * @param bindingComponent custom binding component to be used for this layout.
     */
    public static ItemFuelCardMoneyBinding inflate(LayoutInflater inflater, DataBindingComponent bindingComponent) {
        // With a null parent, the inflated root gets no layout params from a parent.
        return bind(inflater.inflate(R.layout.item_fuel_card_money, null, false), bindingComponent);
    }

    public static ItemFuelCardMoneyBinding bind(View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    public static ItemFuelCardMoneyBinding bind(View view, DataBindingComponent bindingComponent) {
        // Rejects any view not inflated from this layout, including a view whose tag was already
        // cleared by an earlier binding.
        if (!"layout/item_fuel_card_money_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new ItemFuelCardMoneyBinding(bindingComponent, view);
    }

}
