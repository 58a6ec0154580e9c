// Stand-in for the GDT (Tencent ads) conversion tracker, which no registry serves.
// Nothing is reported anywhere: there is no ad network on this machine.
package com.qq.e.track;

import android.content.Context;

public class GDTTracker {
    public static void init(Context context, String channel) {
    }

    public static void activateApp(Context context) {
        // The real tracker reports the activation to the ad network; the stand-in has none to tell.
    }
}
