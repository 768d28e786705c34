package com.tencent.imsdk.v2;

/**
 * Stand-in for the Tencent IM SDK's group profile, as the service answers it for the login user
 * (role, receive option and join time are that user's). The public setters also mark which fields
 * were set, so setGroupInfo changes only those.
 */
public class V2TIMGroupInfo {
    static final int FLAG_NAME = 1;
    static final int FLAG_NOTIFICATION = 2;
    static final int FLAG_INTRODUCTION = 4;
    static final int FLAG_FACE = 8;
    static final int FLAG_ALL_MUTED = 16;
    static final int FLAG_ADD_OPT = 32;

    private String mGroupID;
    private String mGroupType;
    private String mGroupName;
    private String mNotification;
    private String mIntroduction;
    private String mFaceUrl;
    private String mOwner;
    private boolean mAllMuted;
    private long mCreateTime;
    private int mGroupAddOpt;
    private long mLastInfoTime;
    private long mLastMessageTime;
    private int mMemberCount;
    private int mOnlineCount;
    private int mRole;
    private int mRecvOpt;
    private long mJoinTime;
    private int mModifyFlags;

    public V2TIMGroupInfo() {
    }

    void fill(V2TIMStore.Group group, V2TIMStore.Member viewer, int recvOpt, int onlineCount) {
        mGroupID = group.mGroupID;
        mGroupType = group.mType;
        mGroupName = group.mName;
        mNotification = group.mNotification;
        mIntroduction = group.mIntroduction;
        mFaceUrl = group.mFaceUrl;
        mOwner = group.mOwner;
        mAllMuted = group.mAllMuted;
        mCreateTime = group.mCreateTime;
        mGroupAddOpt = group.mAddOpt;
        mLastInfoTime = group.mLastInfoTime;
        mLastMessageTime = group.mLastMessageTime;
        mMemberCount = group.mMembers.size();
        mOnlineCount = onlineCount;
        mRole = viewer != null ? viewer.mRole : 0;
        mJoinTime = viewer != null ? viewer.mJoinTime : 0;
        mRecvOpt = recvOpt;
    }

    boolean isSet(int flag) {
        return (mModifyFlags & flag) != 0;
    }

    public String getGroupID() {
        return mGroupID;
    }

    public String getGroupType() {
        return mGroupType;
    }

    public String getGroupName() {
        return mGroupName;
    }

    public String getNotification() {
        return mNotification;
    }

    public String getIntroduction() {
        return mIntroduction;
    }

    public String getFaceUrl() {
        return mFaceUrl;
    }

    public String getOwner() {
        return mOwner;
    }

    public boolean isAllMuted() {
        return mAllMuted;
    }

    public long getCreateTime() {
        return mCreateTime;
    }

    public int getGroupAddOpt() {
        return mGroupAddOpt;
    }

    public long getLastInfoTime() {
        return mLastInfoTime;
    }

    public long getLastMessageTime() {
        return mLastMessageTime;
    }

    public int getMemberCount() {
        return mMemberCount;
    }

    public int getOnlineCount() {
        return mOnlineCount;
    }

    public int getRole() {
        return mRole;
    }

    public int getRecvOpt() {
        return mRecvOpt;
    }

    public long getJoinTime() {
        return mJoinTime;
    }

    public void setGroupID(String groupID) {
        mGroupID = groupID;
    }

    public void setGroupType(String groupType) {
        mGroupType = groupType;
    }

    public void setGroupName(String groupName) {
        mGroupName = groupName;
        mModifyFlags |= FLAG_NAME;
    }

    public void setNotification(String notification) {
        mNotification = notification;
        mModifyFlags |= FLAG_NOTIFICATION;
    }

    public void setIntroduction(String introduction) {
        mIntroduction = introduction;
        mModifyFlags |= FLAG_INTRODUCTION;
    }

    public void setFaceUrl(String faceUrl) {
        mFaceUrl = faceUrl;
        mModifyFlags |= FLAG_FACE;
    }

    public void setAllMuted(boolean allMuted) {
        mAllMuted = allMuted;
        mModifyFlags |= FLAG_ALL_MUTED;
    }

    public void setGroupAddOpt(int groupAddOpt) {
        mGroupAddOpt = groupAddOpt;
        mModifyFlags |= FLAG_ADD_OPT;
    }
}
