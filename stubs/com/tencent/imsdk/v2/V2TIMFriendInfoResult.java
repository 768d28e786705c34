package com.tencent.imsdk.v2;

/**
 * Stand-in for the Tencent IM SDK's per-user answer of getFriendsInfo: relation 0 none, 1 in my
 * list, 2 in the other's list, 3 both ways; and the friend entry.
 */
public class V2TIMFriendInfoResult {
    private final int mResultCode;
    private final String mResultInfo;
    private final int mRelation;
    private final V2TIMFriendInfo mFriendInfo;

    V2TIMFriendInfoResult(int resultCode, String resultInfo, int relation, V2TIMFriendInfo friendInfo) {
        mResultCode = resultCode;
        mResultInfo = resultInfo;
        mRelation = relation;
        mFriendInfo = friendInfo;
    }

    public int getResultCode() {
        return mResultCode;
    }

    public String getResultInfo() {
        return mResultInfo;
    }

    public int getRelation() {
        return mRelation;
    }

    public V2TIMFriendInfo getFriendInfo() {
        return mFriendInfo;
    }
}
