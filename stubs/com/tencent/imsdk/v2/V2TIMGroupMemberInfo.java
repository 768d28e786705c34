package com.tencent.imsdk.v2;

/** Stand-in for the Tencent IM SDK's short group member profile, as the login user sees it. */
public class V2TIMGroupMemberInfo {
    String mUserID;
    String mNickName;
    String mNameCard;
    String mFriendRemark;
    String mFaceUrl;

    V2TIMGroupMemberInfo() {
    }

    public String getUserID() {
        return mUserID;
    }

    public String getNickName() {
        return mNickName;
    }

    public String getNameCard() {
        return mNameCard;
    }

    public String getFriendRemark() {
        return mFriendRemark;
    }

    public String getFaceUrl() {
        return mFaceUrl;
    }
}
