/*
 * Data-binding class for the share dialog layout: the constructor pulls the layout's views out by
 * id into public fields. With no variables, a bind pass does nothing but clear the dirty flag.
 * bind checks the root view's tag before wrapping it.
 */
package com.misaren.tomatoaspect.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.misaren.tomatoaspect.R;

/**
 * Binding for bottom_dialog_share: the share grid and the cancel button. It declares no variables
 * or observables.
 */
public class BottomDialogShareBinding extends ViewDataBinding {
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds;

    static {
        // Maps each view id to its slot in the array mapBindings fills; slot 0 is the root, so
        // gv_share takes 1 and btn_discount takes 2.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.gv_share, 1);
        sViewsWithIds.put(R.id.btn_discount, 2);
    }

    // views
    public final Button btnDiscount;
    public final GridView gvShare;
    private final LinearLayout mboundView0;
    /**
     * Starts with every bit set; the constructor's invalidateAll then narrows it to the single 0x1
     * flag.
     */
    private long mDirtyFlags = -1;

    public BottomDialogShareBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        // Three slots: the root LinearLayout plus the two views listed in sViewsWithIds.
        final Object[] bindings = mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds);
        this.btnDiscount = (Button) bindings[2];
        this.gvShare = (GridView) bindings[1];
        this.mboundView0 = (LinearLayout) bindings[0];
        // Clears the tag the layout put on the root view; setRootTag below then attaches this
        // binding to root.
        this.mboundView0.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // 0x1 is the only flag used; once set, hasPendingBindings reports true until
            // executeBindings runs.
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
        // No variables exist, so every id is rejected.
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized (this) {
            // Nothing is bound to views; a pass only marks the binding clean.
            mDirtyFlags = 0;
        }
    }

    public static BottomDialogShareBinding bind(View view, DataBindingComponent bindingComponent) {
        // The tag must be the one the layout file puts on its root; any other view, including one
        // whose tag is null, throws instead of being wrapped.
        if (!"layout/bottom_dialog_share_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new BottomDialogShareBinding(bindingComponent, view);
    }
}
