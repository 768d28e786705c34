package com.tencent.imsdk.v2;

/** Stand-in for the Tencent IM SDK's short user profile: ID, nickname and avatar. */
public class V2TIMUserInfo {
    String mUserID;
    String mNickName;
    String mFaceUrl;

    V2TIMUserInfo() {
    }

    V2TIMUserInfo(String userID, String nickName, String faceUrl) {
        mUserID = userID;
        mNickName = nickName;
        mFaceUrl = faceUrl;
    }

    public String getUserID() {
        return mUserID;
    }

    public String getNickName() {
        return mNickName;
    }

    public String getFaceUrl() {
        return mFaceUrl;
    }
}
