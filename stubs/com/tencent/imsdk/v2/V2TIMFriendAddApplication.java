package com.tencent.imsdk.v2;

/**
 * Stand-in for the Tencent IM SDK's friend request: target user, remark, wording, source and add
 * type 1 single / 2 both (the default).
 */
public class V2TIMFriendAddApplication {
    private final String mUserID;
    private String mFriendRemark;
    private String mAddWording;
    private String mAddSource;
    private int mAddType = 2;

    public V2TIMFriendAddApplication(String userID) {
        mUserID = userID;
    }

    public void setFriendRemark(String friendRemark) {
        mFriendRemark = friendRemark;
    }

    public void setAddWording(String addWording) {
        mAddWording = addWording;
    }

    public void setAddSource(String addSource) {
        mAddSource = addSource;
    }

    public void setAddType(int addType) {
        mAddType = addType;
    }

    String getUserID() {
        return mUserID;
    }

    String getFriendRemark() {
        return mFriendRemark;
    }

    String getAddWording() {
        return mAddWording;
    }

    String getAddSource() {
        return mAddSource;
    }

    int getAddType() {
        return mAddType;
    }
}
