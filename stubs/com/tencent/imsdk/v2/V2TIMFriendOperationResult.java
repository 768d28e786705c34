package com.tencent.imsdk.v2;

/** Stand-in for the Tencent IM SDK's per-user answer of a friend operation: code 0 is success. */
public class V2TIMFriendOperationResult {
    private final String mUserID;
    private final int mResultCode;
    private final String mResultInfo;

    V2TIMFriendOperationResult(String userID, int resultCode, String resultInfo) {
        mUserID = userID;
        mResultCode = resultCode;
        mResultInfo = resultInfo;
    }

    public String getUserID() {
        return mUserID;
    }

    public int getResultCode() {
        return mResultCode;
    }

    public String getResultInfo() {
        return mResultInfo;
    }
}
