package com.tencent.imsdk.v2;

/** Stand-in for the Tencent IM SDK's member change entry: the member and the mute duration (seconds). */
public class V2TIMGroupMemberChangeInfo {
    private final String mUserID;
    private final long mMuteTime;

    V2TIMGroupMemberChangeInfo(String userID, long muteTime) {
        mUserID = userID;
        mMuteTime = muteTime;
    }

    public String getUserID() {
        return mUserID;
    }

    public long getMuteTime() {
        return mMuteTime;
    }
}
