/*
 * fill writes all six fields but leaves the mask alone, while each public setter ORs in its FLAG
 * bit, so after setNickname and setFaceUrl the mask is 3 and isSet(FLAG_GENDER) is false.
 */
package com.tencent.imsdk.v2;

/**
 * Stand-in for the Tencent IM SDK's full user profile. The public setters also mark which fields
 * were set, so setSelfInfo changes only those.
 */
public class V2TIMUserFullInfo extends V2TIMUserInfo {
    static final int FLAG_NICK = 1;
    static final int FLAG_FACE = 2;
    static final int FLAG_SIGNATURE = 4;
    static final int FLAG_GENDER = 8;
    static final int FLAG_ALLOW_TYPE = 16;

    private String mSelfSignature;
    private int mGender;
    private int mAllowType;
    private int mModifyFlags;

    public V2TIMUserFullInfo() {
    }

    void fill(String userID, String nickName, String faceUrl, String selfSignature, int gender, int allowType) {
        mUserID = userID;
        mNickName = nickName;
        mFaceUrl = faceUrl;
        mSelfSignature = selfSignature;
        mGender = gender;
        mAllowType = allowType;
    }

    public String getSelfSignature() {
        return mSelfSignature;
    }

    public int getGender() {
        return mGender;
    }

    public int getAllowType() {
        return mAllowType;
    }

    public void setNickname(String nickName) {
        mNickName = nickName;
        mModifyFlags |= FLAG_NICK;
    }

    public void setFaceUrl(String faceUrl) {
        mFaceUrl = faceUrl;
        mModifyFlags |= FLAG_FACE;
    }

    public void setSelfSignature(String selfSignature) {
        mSelfSignature = selfSignature;
        mModifyFlags |= FLAG_SIGNATURE;
    }

    public void setGender(int gender) {
        mGender = gender;
        mModifyFlags |= FLAG_GENDER;
    }

    public void setAllowType(int allowType) {
        mAllowType = allowType;
        mModifyFlags |= FLAG_ALLOW_TYPE;
    }

    boolean isSet(int flag) {
        return (mModifyFlags & flag) != 0;
    }
}
