// Stand-in for the Xiaomi push SDK's pushed message, which no registry serves.
// The stand-in builds it from the extras of the broadcast that PushMessageReceiver receives (the keys
// are listed there).
package com.xiaomi.mipush.sdk;

import android.content.Intent;
import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

/**
 * Fills a message from the broadcast's extras in fromIntent. Missing int extras become 0, and each
 * value in the EXTRA_EXTRA Bundle is read with getString, so a value that is not a string is
 * stored as null.
 */
public class MiPushMessage {
    private String mContent;
    private String mDescription;
    private String mTitle;
    private String mAlias;
    private int mNotifyId;
    private int mPassThrough;
    private int mMessageType;
    private final Map<String, String> mExtra = new HashMap<>();

    static MiPushMessage fromIntent(Intent intent) {
        MiPushMessage message = new MiPushMessage();
        message.mContent = intent.getStringExtra(PushMessageReceiver.EXTRA_CONTENT);
        message.mDescription = intent.getStringExtra(PushMessageReceiver.EXTRA_DESCRIPTION);
        message.mTitle = intent.getStringExtra(PushMessageReceiver.EXTRA_TITLE);
        message.mAlias = intent.getStringExtra(PushMessageReceiver.EXTRA_ALIAS);
        message.mNotifyId = intent.getIntExtra(PushMessageReceiver.EXTRA_NOTIFY_ID, 0);
        message.mPassThrough = intent.getIntExtra(PushMessageReceiver.EXTRA_PASS_THROUGH, 0);
        message.mMessageType = intent.getIntExtra(PushMessageReceiver.EXTRA_MESSAGE_TYPE, 0);
        Bundle extra = intent.getBundleExtra(PushMessageReceiver.EXTRA_EXTRA);
        if (extra != null) {
            for (String key : extra.keySet()) {
                message.mExtra.put(key, extra.getString(key));
            }
        }
        return message;
    }

    public String getContent() {
        return mContent;
    }

    public String getDescription() {
        return mDescription;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getAlias() {
        return mAlias;
    }

    public int getNotifyId() {
        return mNotifyId;
    }

    public int getPassThrough() {
        return mPassThrough;
    }

    public int getMessageType() {
        return mMessageType;
    }

    public Map<String, String> getExtra() {
        return mExtra;
    }
}
