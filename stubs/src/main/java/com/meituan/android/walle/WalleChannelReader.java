// Stand-in for Walle's channel reader (com.meituan.android.walle), which no registry serves.
// Walle writes the channel into the signing block of the APK at packaging time; this build
// packages no channel, so there is none to read.
package com.meituan.android.walle;

import android.content.Context;

public class WalleChannelReader {

    public static String getChannel(Context context) {
        return null;
    }
}
