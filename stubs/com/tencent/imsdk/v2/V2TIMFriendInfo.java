package com.tencent.imsdk.v2;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Tencent IM SDK's friend entry of the login user: remark, friend groups and the
 * friend's profile. setFriendRemark marks the remark as set, so setFriendInfo changes only that.
 */
public class V2TIMFriendInfo {
    private String mUserID;
    private String mFriendRemark;
    private List<String> mFriendGroups = new ArrayList<>();
    private V2TIMUserFullInfo mUserProfile;
    private boolean mRemarkSet;

    public V2TIMFriendInfo() {
    }

    void fill(String userID, String friendRemark, List<String> friendGroups, V2TIMUserFullInfo userProfile) {
        mUserID = userID;
        mFriendRemark = friendRemark;
        mFriendGroups = friendGroups;
        mUserProfile = userProfile;
    }

    boolean isRemarkSet() {
        return mRemarkSet;
    }

    public String getUserID() {
        return mUserID;
    }

    public String getFriendRemark() {
        return mFriendRemark;
    }

    public List<String> getFriendGroups() {
        return mFriendGroups;
    }

    public V2TIMUserFullInfo getUserProfile() {
        return mUserProfile;
    }

    public void setUserID(String userID) {
        mUserID = userID;
    }

    public void setFriendRemark(String friendRemark) {
        mFriendRemark = friendRemark;
        mRemarkSet = true;
    }
}
