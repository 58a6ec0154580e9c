// Stand-in for the Xiaomi push SDK's receiver base, which no registry serves.
// A BroadcastReceiver (declared in the app's manifest for ACTION_RECEIVE_MESSAGE) whose onReceive
// hands the broadcast to the callback the app overrides:
// - a command result (extra EXTRA_COMMAND, a MiPushCommandMessage) goes to onCommandResult, and a
//   "register" result also to onReceiveRegisterResult;
// - a message goes by EXTRA_EVENT: EVENT_PASS_THROUGH to onReceivePassThroughMessage,
//   EVENT_ARRIVED to onNotificationMessageArrived, EVENT_CLICKED to onNotificationMessageClicked;
//   its fields come from the EXTRA_* string/int extras and EXTRA_EXTRA, a Bundle of strings.
package com.xiaomi.mipush.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class PushMessageReceiver extends BroadcastReceiver {
    public static final String ACTION_RECEIVE_MESSAGE = "com.xiaomi.mipush.RECEIVE_MESSAGE";

    public static final String EXTRA_COMMAND = "mipush_command";
    public static final String EXTRA_EVENT = "mipush_event";
    public static final String EVENT_PASS_THROUGH = "pass_through";
    public static final String EVENT_ARRIVED = "arrived";
    public static final String EVENT_CLICKED = "clicked";
    public static final String EXTRA_CONTENT = "mipush_content";
    public static final String EXTRA_DESCRIPTION = "mipush_description";
    public static final String EXTRA_TITLE = "mipush_title";
    public static final String EXTRA_ALIAS = "mipush_alias";
    public static final String EXTRA_NOTIFY_ID = "mipush_notify_id";
    public static final String EXTRA_PASS_THROUGH = "mipush_pass_through";
    public static final String EXTRA_MESSAGE_TYPE = "mipush_message_type";
    public static final String EXTRA_EXTRA = "mipush_extra";

    @Override
    public void onReceive(Context context, Intent intent) {
        Object command = intent.getSerializableExtra(EXTRA_COMMAND);
        if (command instanceof MiPushCommandMessage) {
            MiPushCommandMessage commandMessage = (MiPushCommandMessage) command;
            if (MiPushClient.COMMAND_REGISTER.equals(commandMessage.getCommand())) {
                onReceiveRegisterResult(context, commandMessage);
            }
            onCommandResult(context, commandMessage);
            return;
        }
        String event = intent.getStringExtra(EXTRA_EVENT);
        if (EVENT_PASS_THROUGH.equals(event)) {
            onReceivePassThroughMessage(context, MiPushMessage.fromIntent(intent));
        } else if (EVENT_ARRIVED.equals(event)) {
            onNotificationMessageArrived(context, MiPushMessage.fromIntent(intent));
        } else if (EVENT_CLICKED.equals(event)) {
            onNotificationMessageClicked(context, MiPushMessage.fromIntent(intent));
        }
    }

    public void onReceivePassThroughMessage(Context context, MiPushMessage message) {
    }

    public void onNotificationMessageClicked(Context context, MiPushMessage message) {
    }

    public void onNotificationMessageArrived(Context context, MiPushMessage message) {
    }

    public void onReceiveRegisterResult(Context context, MiPushCommandMessage message) {
    }

    public void onCommandResult(Context context, MiPushCommandMessage message) {
    }
}
