// Stand-in for the Xiaomi push SDK's client, which no registry serves.
// There is no push service on this machine, so each command fails the way the SDK reports a
// service it cannot reach: a command result with a non-zero result code, broadcast to the app's
// PushMessageReceiver (the manifest declares it for ACTION_RECEIVE_MESSAGE).
package com.xiaomi.mipush.sdk;

import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.Arrays;

public class MiPushClient {
    public static final String COMMAND_REGISTER = "register";
    public static final String COMMAND_SET_ALIAS = "set-alias";
    public static final String COMMAND_SET_ACCOUNT = "set-account";

    static final long RESULT_SERVICE_UNAVAILABLE = 1;

    public static void registerPush(Context context, String appId, String appKey) {
        sendResult(context, COMMAND_REGISTER);
    }

    public static void setAlias(Context context, String alias, String category) {
        sendResult(context, COMMAND_SET_ALIAS, alias);
    }

    public static void setUserAccount(Context context, String userAccount, String category) {
        sendResult(context, COMMAND_SET_ACCOUNT, userAccount);
    }

    private static void sendResult(Context context, String command, String... arguments) {
        MiPushCommandMessage message = new MiPushCommandMessage(command, RESULT_SERVICE_UNAVAILABLE,
                "push service not available", new ArrayList<>(Arrays.asList(arguments)));
        Logger.log("command result: " + message);
        Intent intent = new Intent(PushMessageReceiver.ACTION_RECEIVE_MESSAGE);
        intent.setPackage(context.getPackageName());
        intent.putExtra(PushMessageReceiver.EXTRA_COMMAND, message);
        context.sendBroadcast(intent);
    }
}
