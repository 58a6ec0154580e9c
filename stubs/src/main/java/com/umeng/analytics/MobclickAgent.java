// Stand-in for UMeng analytics (com.umeng.umsdk:analytics). The served jar needs UMeng's common SDK,
// whose classes fail the JVM's bytecode verifier (no stack map frames), so it cannot run on this
// host. Each event is written to the log instead of being sent.
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public class MobclickAgent {

    public static void onEventValue(Context context, String eventId, Map<String, String> map, int du) {
        Log.i("MobclickAgent", "event " + eventId + " " + map + " value " + du);
    }
}
