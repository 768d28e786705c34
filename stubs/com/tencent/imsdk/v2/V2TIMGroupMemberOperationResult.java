package com.tencent.imsdk.v2;

/**
 * Stand-in for the Tencent IM SDK's per-user answer of invite and kick: result 0 fail, 1 success,
 * 2 invalid (already in / not in the group), 3 pending.
 */
public class V2TIMGroupMemberOperationResult {
    private final String mMemberID;
    private final int mResult;

    V2TIMGroupMemberOperationResult(String memberID, int result) {
        mMemberID = memberID;
        mResult = result;
    }

    public String getMemberID() {
        return mMemberID;
    }

    public int getResult() {
        return mResult;
    }
}
