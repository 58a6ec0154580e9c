// The class a data binding build generates for this app (com.android.databinding:library 1.3.1's
// DataBindingUtil and ViewDataBinding call it; the build here has no data binding compiler). It
// maps a layout to its binding class by the generated names: layout "item_fuel_card_money" is bound
// by com.misaren.tomatoaspect.databinding.ItemFuelCardMoneyBinding.bind(View, DataBindingComponent),
// and its root view carries the tag "layout/item_fuel_card_money_0".
package android.databinding;

import android.view.View;

import java.lang.reflect.InvocationTargetException;

class DataBinderMapper {
    static final int TARGET_MIN_SDK = 19;

    private static final String APP_PACKAGE = "com.misaren.tomatoaspect";

    public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view, int layoutId) {
        String layoutName = view.getResources().getResourceEntryName(layoutId);
        StringBuilder className = new StringBuilder(APP_PACKAGE).append(".databinding.");
        for (String part : layoutName.split("_")) {
            if (!part.isEmpty()) {
                className.append(Character.toUpperCase(part.charAt(0))).append(part.substring(1));
            }
        }
        className.append("Binding");
        Class<?> bindingClass;
        try {
            bindingClass = Class.forName(className.toString());
        } catch (ClassNotFoundException e) {
            return null;
        }
        try {
            return (ViewDataBinding) bindingClass.getMethod("bind", View.class, DataBindingComponent.class)
                    .invoke(null, view, bindingComponent);
        } catch (InvocationTargetException e) {
            Throwable cause = e.getCause();
            throw cause instanceof RuntimeException ? (RuntimeException) cause : new RuntimeException(cause);
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View[] views, int layoutId) {
        // Only a layout whose root is a <merge> binds several views; this app has none.
        return null;
    }

    int getLayoutId(String tag) {
        if (tag == null || !tag.startsWith("layout/")) {
            return 0;
        }
        String layoutName = tag.substring("layout/".length(), tag.lastIndexOf('_'));
        try {
            return Class.forName(APP_PACKAGE + ".R$layout").getField(layoutName).getInt(null);
        } catch (ReflectiveOperationException e) {
            return 0;
        }
    }

    String convertBrIdToString(int id) {
        return id == 0 ? "_all" : null;
    }
}
