/*
 * Holds one element and the fields that the send path stamps on it; each participant's copy from
 * copyFor shares the same element object, and missingFile lets a send fail when an image, sound,
 * video, snapshot or file path does not exist on disk.
 */
package com.tencent.imsdk.v2;

/**
 * Stand-in for the Tencent IM SDK's message: one element plus what the service stamps on sending
 * (ID, time, sender, status...). Each user holds their own copy of a message, so isSelf, isRead,
 * userID (the C2C peer) and friendRemark are those of the copy's owner.
 */
public class V2TIMMessage {
    static final int ELEM_TEXT = 1;
    static final int ELEM_CUSTOM = 2;
    static final int ELEM_IMAGE = 3;
    static final int ELEM_SOUND = 4;
    static final int ELEM_VIDEO = 5;
    static final int ELEM_FILE = 6;
    static final int ELEM_LOCATION = 7;
    static final int ELEM_FACE = 8;
    static final int ELEM_GROUP_TIPS = 9;

    static final int STATUS_SENDING = 1;
    static final int STATUS_SEND_SUCC = 2;
    static final int STATUS_SEND_FAIL = 3;
    static final int STATUS_HAS_DELETED = 4;
    static final int STATUS_LOCAL_IMPORTED = 5;
    static final int STATUS_REVOKED = 6;

    String mMsgID;
    long mSeq;
    long mTimestamp;
    String mSender;
    String mNickName;
    String mFriendRemark;
    String mNameCard;
    String mFaceUrl;
    String mGroupID;
    String mUserID;
    int mStatus = STATUS_SENDING;
    boolean mSelf;
    boolean mRead;
    boolean mPeerRead;
    int mPriority;
    V2TIMOfflinePushInfo mOfflinePushInfo;
    String mOwner;
    private final int mElemType;
    private final V2TIMElem mElem;
    /**
     * Never set in this stub, so getLocalCustomData always returns an empty string and
     * getLocalCustomInt returns 0, unlike the SDK, which returns what setLocalCustomData and
     * setLocalCustomInt stored on the message.
     */
    private final String mLocalCustomData = "";
    private final int mLocalCustomInt = 0;

    V2TIMMessage(int elemType, V2TIMElem elem) {
        mElemType = elemType;
        mElem = elem;
    }

    /** The copy of this sent message that the given user holds. */
    V2TIMMessage copyFor(String owner) {
        V2TIMMessage copy = new V2TIMMessage(mElemType, mElem);
        copy.mMsgID = mMsgID;
        copy.mSeq = mSeq;
        copy.mTimestamp = mTimestamp;
        copy.mSender = mSender;
        copy.mNickName = mNickName;
        copy.mFriendRemark = mFriendRemark;
        copy.mNameCard = mNameCard;
        copy.mFaceUrl = mFaceUrl;
        copy.mGroupID = mGroupID;
        copy.mUserID = mUserID;
        copy.mStatus = mStatus;
        copy.mSelf = mSelf;
        copy.mRead = mRead;
        copy.mPeerRead = mPeerRead;
        copy.mPriority = mPriority;
        copy.mOfflinePushInfo = mOfflinePushInfo;
        copy.mOwner = owner;
        return copy;
    }

    /** The first of the element's files that is missing, or null when all are there. */
    String missingFile() {
        switch (mElemType) {
            case ELEM_IMAGE:
                return missing(((V2TIMImageElem) mElem).getPath());
            case ELEM_SOUND:
                return missing(((V2TIMSoundElem) mElem).getPath());
            case ELEM_VIDEO:
                String video = missing(((V2TIMVideoElem) mElem).getVideoPath());
                return video != null ? video : missing(((V2TIMVideoElem) mElem).getSnapshotPath());
            case ELEM_FILE:
                return missing(((V2TIMFileElem) mElem).getPath());
            default:
                return null;
        }
    }

    private static String missing(String path) {
        return V2TIMElem.fileExists(path) ? null : String.valueOf(path);
    }

    public String getMsgID() {
        return mMsgID;
    }

    public long getTimestamp() {
        return mTimestamp;
    }

    public String getSender() {
        return mSender;
    }

    public String getNickName() {
        return mNickName;
    }

    public String getFriendRemark() {
        return mFriendRemark;
    }

    public String getFaceUrl() {
        return mFaceUrl;
    }

    public String getNameCard() {
        return mNameCard;
    }

    public String getGroupID() {
        return mGroupID;
    }

    public String getUserID() {
        return mUserID;
    }

    public int getStatus() {
        return mStatus;
    }

    public int getElemType() {
        return mElemType;
    }

    public String getLocalCustomData() {
        return mLocalCustomData;
    }

    public int getLocalCustomInt() {
        return mLocalCustomInt;
    }

    public boolean isSelf() {
        return mSelf;
    }

    public boolean isRead() {
        return mRead;
    }

    public boolean isPeerRead() {
        return mPeerRead;
    }

    public int getPriority() {
        return mPriority;
    }

    public V2TIMOfflinePushInfo getOfflinePushInfo() {
        return mOfflinePushInfo;
    }

    public V2TIMTextElem getTextElem() {
        return mElemType == ELEM_TEXT ? (V2TIMTextElem) mElem : null;
    }

    public V2TIMCustomElem getCustomElem() {
        return mElemType == ELEM_CUSTOM ? (V2TIMCustomElem) mElem : null;
    }

    public V2TIMImageElem getImageElem() {
        return mElemType == ELEM_IMAGE ? (V2TIMImageElem) mElem : null;
    }

    public V2TIMSoundElem getSoundElem() {
        return mElemType == ELEM_SOUND ? (V2TIMSoundElem) mElem : null;
    }

    public V2TIMVideoElem getVideoElem() {
        return mElemType == ELEM_VIDEO ? (V2TIMVideoElem) mElem : null;
    }

    public V2TIMFileElem getFileElem() {
        return mElemType == ELEM_FILE ? (V2TIMFileElem) mElem : null;
    }

    public V2TIMLocationElem getLocationElem() {
        return mElemType == ELEM_LOCATION ? (V2TIMLocationElem) mElem : null;
    }

    public V2TIMFaceElem getFaceElem() {
        return mElemType == ELEM_FACE ? (V2TIMFaceElem) mElem : null;
    }

    public V2TIMGroupTipsElem getGroupTipsElem() {
        return mElemType == ELEM_GROUP_TIPS ? (V2TIMGroupTipsElem) mElem : null;
    }
}
