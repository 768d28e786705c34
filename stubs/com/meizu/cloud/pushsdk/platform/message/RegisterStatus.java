package com.meizu.cloud.pushsdk.platform.message;

/** Stand-in for Meizu's register feedback: the push id, null when registration failed. */
public class RegisterStatus {
    private final String mPushId;

    public RegisterStatus(String pushId) {
        mPushId = pushId;
    }

    public String getPushId() {
        return mPushId;
    }
}
