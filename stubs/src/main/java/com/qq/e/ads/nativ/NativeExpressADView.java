// Stand-in for the GDT ads SDK's native express ad view, which no registry serves.
// The stand-in ad never fills, so no such view is ever handed out.
package com.qq.e.ads.nativ;

import android.content.Context;
import android.widget.FrameLayout;

public class NativeExpressADView extends FrameLayout {

    private NativeExpressADView(Context context) {
        super(context);
    }

    public void render() {
        // An ad view holds no creative here, so there is nothing to draw.
    }

    public void destroy() {
        removeAllViews();
    }
}
