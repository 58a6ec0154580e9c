// Stand-in for the Xiaomi push SDK's command result, which no registry serves.
package com.xiaomi.mipush.sdk;

import java.io.Serializable;
import java.util.List;

/**
 * Holds one push command's result; this stub gives a getter only for the command name, unlike the
 * SDK, which also exposes the result code, reason and arguments.
 */
public class MiPushCommandMessage implements Serializable {
    private final String mCommand;
    private final long mResultCode;
    private final String mReason;
    private final List<String> mCommandArguments;

    MiPushCommandMessage(String command, long resultCode, String reason, List<String> commandArguments) {
        mCommand = command;
        mResultCode = resultCode;
        mReason = reason;
        mCommandArguments = commandArguments;
    }

    public String getCommand() {
        return mCommand;
    }

    @Override
    public String toString() {
        return "command=" + mCommand + ", resultCode=" + mResultCode + ", reason=" + mReason
                + ", arguments=" + mCommandArguments;
    }
}
