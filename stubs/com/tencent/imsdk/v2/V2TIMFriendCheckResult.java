package com.tencent.imsdk.v2;

/** Stand-in for the Tencent IM SDK's friend check answer: result type uses the relation codes 0..3. */
public class V2TIMFriendCheckResult {
    private final String mUserID;
    private final int mResultCode;
    private final String mResultInfo;
    private final int mResultType;

    V2TIMFriendCheckResult(String userID, int resultCode, String resultInfo, int resultType) {
        mUserID = userID;
        mResultCode = resultCode;
        mResultInfo = resultInfo;
        mResultType = resultType;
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

    public int getResultType() {
        return mResultType;
    }
}
