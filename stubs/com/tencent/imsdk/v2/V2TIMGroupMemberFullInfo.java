package com.tencent.imsdk.v2;

/**
 * Stand-in for the Tencent IM SDK's full group member profile (role, mute end, join time). The
 * public setters mark the name card as set, so setGroupMemberInfo changes only what was set.
 */
public class V2TIMGroupMemberFullInfo extends V2TIMGroupMemberInfo {
    private int mRole;
    private long mMuteUntil;
    private long mJoinTime;
    private boolean mNameCardSet;

    public V2TIMGroupMemberFullInfo() {
    }

    void fill(String userID, String nickName, String nameCard, String friendRemark, String faceUrl,
              int role, long muteUntil, long joinTime) {
        mUserID = userID;
        mNickName = nickName;
        mNameCard = nameCard;
        mFriendRemark = friendRemark;
        mFaceUrl = faceUrl;
        mRole = role;
        mMuteUntil = muteUntil;
        mJoinTime = joinTime;
    }

    boolean isNameCardSet() {
        return mNameCardSet;
    }

    public int getRole() {
        return mRole;
    }

    public long getMuteUntil() {
        return mMuteUntil;
    }

    public long getJoinTime() {
        return mJoinTime;
    }

    public void setUserID(String userID) {
        mUserID = userID;
    }

    public void setNameCard(String nameCard) {
        mNameCard = nameCard;
        mNameCardSet = true;
    }
}
