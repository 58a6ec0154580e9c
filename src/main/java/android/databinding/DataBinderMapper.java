package android.databinding;

import android.view.View;

import com.misaren.tomatoaspect.R;
import com.misaren.tomatoaspect.databinding.BottomDialogShareBinding;

/**
 * The app's layout-to-binding map, which the data-binding compiler generates for each app and
 * DataBindingUtil reads. It holds the binding layouts that are inflated through DataBindingUtil.
 */
class DataBinderMapper {

    public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view, int layoutId) {
        if (layoutId == R.layout.bottom_dialog_share) {
            return BottomDialogShareBinding.bind(view, bindingComponent);
        }
        return null;
    }

    ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View[] views, int layoutId) {
        return null;
    }

    int getLayoutId(String tag) {
        if ("layout/bottom_dialog_share_0".equals(tag)) {
            return R.layout.bottom_dialog_share;
        }
        return 0;
    }

    String convertBrIdToString(int id) {
        return id == 0 ? "_all" : null;
    }
}
