package com.tencent.imsdk.v2;

/**
 * Stand-in for the Tencent IM SDK's conversation, a snapshot of the login user's conversation:
 * ID "c2c_<userID>" or "group_<groupID>", type 1 C2C / 2 group, last message, unread count, draft.
 */
public class V2TIMConversation {
    private final String mConversationID;
    private final int mType;
    private final String mUserID;
    private final String mGroupID;
    private final String mShowName;
    private final String mFaceUrl;
    private final int mRecvOpt;
    private final int mUnreadCount;
    private final V2TIMMessage mLastMessage;
    private final String mDraftText;
    private final long mDraftTimestamp;

    V2TIMConversation(String conversationID, int type, String userID, String groupID, String showName,
                      String faceUrl, int recvOpt, int unreadCount, V2TIMMessage lastMessage,
                      String draftText, long draftTimestamp) {
        mConversationID = conversationID;
        mType = type;
        mUserID = userID;
        mGroupID = groupID;
        mShowName = showName;
        mFaceUrl = faceUrl;
        mRecvOpt = recvOpt;
        mUnreadCount = unreadCount;
        mLastMessage = lastMessage;
        mDraftText = draftText;
        mDraftTimestamp = draftTimestamp;
    }

    public String getConversationID() {
        return mConversationID;
    }

    public int getType() {
        return mType;
    }

    public String getUserID() {
        return mUserID;
    }

    public String getGroupID() {
        return mGroupID;
    }

    public String getShowName() {
        return mShowName;
    }

    public String getFaceUrl() {
        return mFaceUrl;
    }

    public int getRecvOpt() {
        return mRecvOpt;
    }

    public int getUnreadCount() {
        return mUnreadCount;
    }

    public V2TIMMessage getLastMessage() {
        return mLastMessage;
    }

    public String getDraftText() {
        return mDraftText;
    }

    public long getDraftTimestamp() {
        return mDraftTimestamp;
    }
}
