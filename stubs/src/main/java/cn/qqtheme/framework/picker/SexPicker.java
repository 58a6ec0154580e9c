// Replacement for AndroidPicker (cn.qqtheme.framework), which no registry serves: picks a sex.
package cn.qqtheme.framework.picker;

import android.app.Activity;

public class SexPicker extends OptionPicker {

    public SexPicker(Activity activity) {
        super(activity, new String[]{"男", "女", "保密"});
    }

    public void onlyMaleAndFemale() {
        mItems = new String[]{"男", "女"};
    }
}
