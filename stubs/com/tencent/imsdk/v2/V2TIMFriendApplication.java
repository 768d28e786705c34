package com.tencent.imsdk.v2;

/**
 * Stand-in for the Tencent IM SDK's friend application, as the login user sees it: the other
 * user, wording, source, time, and type 1 come-in (sent to me) or 2 send-out (sent by me).
 */
public class V2TIMFriendApplication {
    private final String mUserID;
    private final String mNickname;
    private final String mFaceUrl;
    private final String mAddSource;
    private final String mAddWording;
    private final long mAddTime;
    private final int mType;

    V2TIMFriendApplication(String userID, String nickname, String faceUrl, String addSource, String addWording,
                           long addTime, int type) {
        mUserID = userID;
        mNickname = nickname;
        mFaceUrl = faceUrl;
        mAddSource = addSource;
        mAddWording = addWording;
        mAddTime = addTime;
        mType = type;
    }

    public String getUserID() {
        return mUserID;
    }

    public String getNickname() {
        return mNickname;
    }

    public String getFaceUrl() {
        return mFaceUrl;
    }

    public String getAddSource() {
        return mAddSource;
    }

    public String getAddWording() {
        return mAddWording;
    }

    public long getAddTime() {
        return mAddTime;
    }

    public int getType() {
        return mType;
    }
}
