package com.tencent.imsdk.v2;

/** Stand-in for the Tencent IM SDK's C2C read receipt: who read, and when (seconds). */
public class V2TIMMessageReceipt {
    private final String mUserID;
    private final long mTimestamp;

    V2TIMMessageReceipt(String userID, long timestamp) {
        mUserID = userID;
        mTimestamp = timestamp;
    }

    public String getUserID() {
        return mUserID;
    }

    public long getTimestamp() {
        return mTimestamp;
    }
}
