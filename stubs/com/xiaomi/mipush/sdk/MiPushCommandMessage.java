/*
 * Keeps the command, the argument list exactly as passed, and the result code, unchanged after
 * construction.
 */
package com.xiaomi.mipush.sdk;

import java.io.Serializable;
import java.util.List;

/** Stand-in for the result of a Xiaomi push command such as "register". */
public class MiPushCommandMessage implements Serializable {
    private final String mCommand;
    private final List<String> mArguments;
    private final long mResultCode;

    public MiPushCommandMessage(String command, List<String> arguments, long resultCode) {
        mCommand = command;
        mArguments = arguments;
        mResultCode = resultCode;
    }

    public String getCommand() {
        return mCommand;
    }

    public List<String> getCommandArguments() {
        return mArguments;
    }

    public long getResultCode() {
        return mResultCode;
    }

    @Override
    public String toString() {
        return "command=" + mCommand + " arguments=" + mArguments + " resultCode=" + mResultCode;
    }
}
