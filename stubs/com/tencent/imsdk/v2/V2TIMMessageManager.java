/*
 * Builds messages and answers every call at once on the calling thread, with the callback run
 * before the method returns, unlike the SDK, whose callbacks come back asynchronously; sending
 * only writes copies into the in-process store, and listener events reach only the login user.
 */
package com.tencent.imsdk.v2;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Tencent IM SDK's message manager: builds messages, sends them through the
 * in-process store (each participant gets their own copy in their conversation), and answers
 * history, revoke, read marks and local storage edits from what the store holds.
 */
public class V2TIMMessageManager {
    static final V2TIMMessageManager sInstance = new V2TIMMessageManager();

    private final V2TIMStore mStore = V2TIMStore.get();

    V2TIMMessageManager() {
    }

    public void addAdvancedMsgListener(V2TIMAdvancedMsgListener listener) {
        if (listener != null && !mStore.mAdvancedMsgListeners.contains(listener)) {
            mStore.mAdvancedMsgListeners.add(listener);
        }
    }

    public void removeAdvancedMsgListener(V2TIMAdvancedMsgListener listener) {
        mStore.mAdvancedMsgListeners.remove(listener);
    }

    public V2TIMMessage createTextMessage(String text) {
        return new V2TIMMessage(V2TIMMessage.ELEM_TEXT, new V2TIMTextElem(text == null ? "" : text));
    }

    public V2TIMMessage createCustomMessage(byte[] data) {
        return new V2TIMMessage(V2TIMMessage.ELEM_CUSTOM, new V2TIMCustomElem(data == null ? new byte[0] : data));
    }

    /** Null for an empty path; a missing file makes the send fail. */
    public V2TIMMessage createImageMessage(String imagePath) {
        if (V2TIMStore.isEmpty(imagePath)) {
            return null;
        }
        return new V2TIMMessage(V2TIMMessage.ELEM_IMAGE, new V2TIMImageElem(imagePath));
    }

    public V2TIMMessage createSoundMessage(String soundPath, int duration) {
        if (V2TIMStore.isEmpty(soundPath)) {
            return null;
        }
        return new V2TIMMessage(V2TIMMessage.ELEM_SOUND, new V2TIMSoundElem(soundPath, duration));
    }

    public V2TIMMessage createVideoMessage(String videoFilePath, String type, int duration, String snapshotPath) {
        if (V2TIMStore.isEmpty(videoFilePath) || V2TIMStore.isEmpty(snapshotPath)) {
            return null;
        }
        return new V2TIMMessage(V2TIMMessage.ELEM_VIDEO,
                new V2TIMVideoElem(videoFilePath, type, duration, snapshotPath));
    }

    /** Without a file name, the file's own name is shown. */
    public V2TIMMessage createFileMessage(String filePath, String fileName) {
        if (V2TIMStore.isEmpty(filePath)) {
            return null;
        }
        String name = V2TIMStore.isEmpty(fileName) ? new File(filePath).getName() : fileName;
        return new V2TIMMessage(V2TIMMessage.ELEM_FILE, new V2TIMFileElem(filePath, name));
    }

    public V2TIMMessage createLocationMessage(String desc, double longitude, double latitude) {
        return new V2TIMMessage(V2TIMMessage.ELEM_LOCATION, new V2TIMLocationElem(desc, longitude, latitude));
    }

    public V2TIMMessage createFaceMessage(int index, byte[] data) {
        return new V2TIMMessage(V2TIMMessage.ELEM_FACE, new V2TIMFaceElem(index, data == null ? new byte[0] : data));
    }

    /**
     * Sends to the group when groupID is given, else to receiver, and returns the message ID (null
     * when the send fails).
     */
    public String sendMessage(V2TIMMessage message, String receiver, String groupID, int priority,
                              boolean onlineUserOnly, V2TIMOfflinePushInfo offlinePushInfo,
                              V2TIMSendCallback<V2TIMMessage> callback) {
        return send(message, receiver, groupID, priority, onlineUserOnly, offlinePushInfo, callback);
    }

    /**
     * Stamps the message and stores the sender's copy and each receiver's copy (unread for the
     * receiver). An online-only message is stored nowhere. A message that reaches the login user
     * (C2C to oneself, or a group the user is in) goes to the message listeners after the answer.
     */
    String send(V2TIMMessage message, String receiver, String groupID, int priority, boolean onlineUserOnly,
                V2TIMOfflinePushInfo offlinePushInfo, V2TIMValueCallback<V2TIMMessage> callback) {
        V2TIMStore.User me = mStore.requireLogin(callback);
        if (me == null) {
            return null;
        }
        if (message == null) {
            V2TIMStore.fail(callback, V2TIMStore.ERR_INVALID_PARAMETERS, "message is null");
            return null;
        }
        if (message.mStatus != V2TIMMessage.STATUS_SENDING && message.mStatus != V2TIMMessage.STATUS_SEND_FAIL) {
            V2TIMStore.fail(callback, V2TIMStore.ERR_INVALID_PARAMETERS, "the message was already sent");
            return null;
        }
        boolean toGroup = !V2TIMStore.isEmpty(groupID);
        if (!toGroup && V2TIMStore.isEmpty(receiver)) {
            V2TIMStore.fail(callback, V2TIMStore.ERR_INVALID_PARAMETERS, "receiver and groupID are both empty");
            return null;
        }
        long now = V2TIMStore.now();
        V2TIMStore.Group group = null;
        V2TIMStore.Member sender = null;
        V2TIMStore.User peer = null;
        if (toGroup) {
            group = mStore.group(groupID);
            if (group == null) {
                V2TIMStore.fail(callback, V2TIMStore.ERR_GROUP_NOT_FOUND, "group not found: " + groupID);
                return null;
            }
            sender = group.mMembers.get(me.mUserID);
            if (sender == null) {
                V2TIMStore.fail(callback, V2TIMStore.ERR_GROUP_PERMISSION_DENIED, "not a member of group " + groupID);
                return null;
            }
        } else {
            peer = mStore.user(receiver);
        }
        String missing = message.missingFile();
        if (missing != null) {
            message.mStatus = V2TIMMessage.STATUS_SEND_FAIL;
            V2TIMStore.fail(callback, V2TIMStore.ERR_FILE_IO, "file not found: " + missing);
            return null;
        }

        message.mSeq = mStore.nextSeq();
        message.mMsgID = mStore.nextMsgID(message.mSeq);
        message.mTimestamp = now;
        message.mSender = me.mUserID;
        message.mNickName = me.mNickName;
        message.mFaceUrl = me.mFaceUrl;
        message.mFriendRemark = null;
        message.mStatus = V2TIMMessage.STATUS_SEND_SUCC;
        message.mSelf = true;
        message.mRead = true;
        message.mPeerRead = false;
        message.mPriority = priority;
        message.mOfflinePushInfo = offlinePushInfo;
        message.mOwner = me.mUserID;
        message.mGroupID = toGroup ? groupID : null;
        message.mUserID = toGroup ? null : receiver;
        message.mNameCard = toGroup ? sender.mNameCard : null;

        // Progress is reported once, at 100, after every check has passed and before the answer,
        // whereas the SDK reports upload progress for media messages step by step.
        if (callback instanceof V2TIMSendCallback) {
            ((V2TIMSendCallback<V2TIMMessage>) callback).onProgress(100);
        }
        boolean reachesMe;
        if (toGroup) {
            group.mLastMessageTime = now;
            if (!onlineUserOnly) {
                mStore.addToConversation(me, V2TIMStore.CONVERSATION_GROUP, groupID, message, false);
                for (String memberID : new ArrayList<>(group.mMembers.keySet())) {
                    V2TIMStore.User member = mStore.user(memberID);
                    if (member == me || mStore.recvOpt(member, groupID) == V2TIMStore.RECV_OPT_NOT_RECEIVE) {
                        continue;
                    }
                    V2TIMMessage copy = receiverCopy(message, member);
                    mStore.addToConversation(member, V2TIMStore.CONVERSATION_GROUP, groupID, copy, true);
                }
            }
            reachesMe = mStore.recvOpt(me, groupID) != V2TIMStore.RECV_OPT_NOT_RECEIVE;
        } else {
            reachesMe = peer == me;
            if (!onlineUserOnly) {
                mStore.addToConversation(me, V2TIMStore.CONVERSATION_C2C, receiver, message, false);
                if (peer != me) {
                    V2TIMMessage copy = receiverCopy(message, peer);
                    copy.mUserID = me.mUserID;
                    mStore.addToConversation(peer, V2TIMStore.CONVERSATION_C2C, me.mUserID, copy, true);
                }
            }
        }
        V2TIMStore.ok(callback, message);
        if (reachesMe) {
            mStore.deliver(message);
        }
        return message.mMsgID;
    }

    private V2TIMMessage receiverCopy(V2TIMMessage message, V2TIMStore.User receiver) {
        V2TIMMessage copy = message.copyFor(receiver.mUserID);
        copy.mSelf = false;
        copy.mRead = false;
        copy.mFriendRemark = receiver.mFriends.get(message.mSender);
        return copy;
    }

    /** Newest first: count messages older than lastMsg (or the newest when lastMsg is null). */
    public void getC2CHistoryMessageList(String userID, int count, V2TIMMessage lastMsg,
                                         V2TIMValueCallback<List<V2TIMMessage>> callback) {
        V2TIMStore.User me = mStore.requireLogin(callback);
        if (me == null) {
            return;
        }
        if (V2TIMStore.isEmpty(userID)) {
            V2TIMStore.fail(callback, V2TIMStore.ERR_INVALID_PARAMETERS, "userID is empty");
            return;
        }
        history(me, V2TIMStore.conversationID(V2TIMStore.CONVERSATION_C2C, userID), count, lastMsg, callback);
    }

    public void getGroupHistoryMessageList(String groupID, int count, V2TIMMessage lastMsg,
                                           V2TIMValueCallback<List<V2TIMMessage>> callback) {
        V2TIMStore.User me = mStore.requireLogin(callback);
        if (me == null) {
            return;
        }
        V2TIMStore.Group group = mStore.group(groupID);
        if (group == null) {
            V2TIMStore.fail(callback, V2TIMStore.ERR_GROUP_NOT_FOUND, "group not found: " + groupID);
            return;
        }
        if (!group.mMembers.containsKey(me.mUserID)) {
            V2TIMStore.fail(callback, V2TIMStore.ERR_GROUP_PERMISSION_DENIED, "not a member of group " + groupID);
            return;
        }
        history(me, V2TIMStore.conversationID(V2TIMStore.CONVERSATION_GROUP, groupID), count, lastMsg, callback);
    }

    private void history(V2TIMStore.User me, String conversationID, int count, V2TIMMessage lastMsg,
                         V2TIMValueCallback<List<V2TIMMessage>> callback) {
        if (lastMsg != null && lastMsg.mSeq == 0) {
            V2TIMStore.fail(callback, V2TIMStore.ERR_INVALID_PARAMETERS, "lastMsg was never sent");
            return;
        }
        ArrayList<V2TIMMessage> page = new ArrayList<>();
        V2TIMStore.Conversation conversation = me.mConversations.get(conversationID);
        if (conversation != null) {
            List<V2TIMMessage> messages = conversation.mMessages;
            for (int i = messages.size() - 1; i >= 0 && page.size() < count; i--) {
                V2TIMMessage message = messages.get(i);
                if (lastMsg == null || message.mSeq < lastMsg.mSeq) {
                    page.add(message);
                }
            }
        }
        V2TIMStore.ok(callback, page);
    }

    /** Every copy turns revoked and the message listeners hear the message ID. */
    public void revokeMessage(V2TIMMessage msg, V2TIMCallback callback) {
        V2TIMStore.User me = mStore.requireLogin(callback);
        if (me == null) {
            return;
        }
        if (msg == null || msg.mMsgID == null) {
            V2TIMStore.fail(callback, V2TIMStore.ERR_INVALID_PARAMETERS, "the message was never sent");
            return;
        }
        // Only the status is checked here, with no revoke time limit and no check of who sent the
        // message, unlike the service, which refuses a revoke past the configured time limit.
        if (msg.mStatus != V2TIMMessage.STATUS_SEND_SUCC) {
            V2TIMStore.fail(callback, V2TIMStore.ERR_INVALID_PARAMETERS, "the message can't be revoked (status "
                    + msg.mStatus + ")");
            return;
        }
        List<V2TIMMessage> copies = mStore.copiesOf(msg.mMsgID);
        msg.mStatus = V2TIMMessage.STATUS_REVOKED;
        for (V2TIMMessage copy : copies) {
            copy.mStatus = V2TIMMessage.STATUS_REVOKED;
        }
        V2TIMStore.Conversation conversation = me.mConversations.get(V2TIMStore.conversationIDOf(msg, me.mUserID));
        V2TIMStore.ok(callback);
        if (conversation != null && conversation.lastMessage() != null
                && msg.mMsgID.equals(conversation.lastMessage().mMsgID)) {
            mStore.conversationEvent(me, conversation, false);
        }
        for (V2TIMAdvancedMsgListener listener : new ArrayList<>(mStore.mAdvancedMsgListeners)) {
            listener.onRecvMessageRevoked(msg.mMsgID);
        }
    }

    /** Zeroes the unread count; the peer's copies of the read messages turn peer-read. */
    public void markC2CMessageAsRead(String userID, V2TIMCallback callback) {
        V2TIMStore.User me = mStore.requireLogin(callback);
        if (me == null) {
            return;
        }
        if (V2TIMStore.isEmpty(userID)) {
            V2TIMStore.fail(callback, V2TIMStore.ERR_INVALID_PARAMETERS, "userID is empty");
            return;
        }
        markRead(me, V2TIMStore.conversationID(V2TIMStore.CONVERSATION_C2C, userID), callback);
    }

    public void markGroupMessageAsRead(String groupID, V2TIMCallback callback) {
        V2TIMStore.User me = mStore.requireLogin(callback);
        if (me == null) {
            return;
        }
        if (V2TIMStore.isEmpty(groupID)) {
            V2TIMStore.fail(callback, V2TIMStore.ERR_INVALID_PARAMETERS, "groupID is empty");
            return;
        }
        markRead(me, V2TIMStore.conversationID(V2TIMStore.CONVERSATION_GROUP, groupID), callback);
    }

    private void markRead(V2TIMStore.User me, String conversationID, V2TIMCallback callback) {
        V2TIMStore.Conversation conversation = me.mConversations.get(conversationID);
        if (conversation == null) {
            V2TIMStore.fail(callback, V2TIMStore.ERR_INVALID_CONVERSATION, "conversation not found: " + conversationID);
            return;
        }
        for (V2TIMMessage message : conversation.mMessages) {
            if (message.mSelf || message.mRead) {
                continue;
            }
            message.mRead = true;
            // The sender's copies turn peer-read, but no read-receipt event (onRecvC2CReadReceipt)
            // is fired, unlike the SDK, where marking C2C messages read sends the peer a receipt.
            if (conversation.mType == V2TIMStore.CONVERSATION_C2C) {
                for (V2TIMMessage copy : mStore.copiesOf(message.mMsgID)) {
                    if (copy.mOwner.equals(message.mSender)) {
                        copy.mPeerRead = true;
                    }
                }
            }
        }
        boolean changed = conversation.mUnreadCount != 0;
        conversation.mUnreadCount = 0;
        V2TIMStore.ok(callback);
        if (changed) {
            mStore.conversationEvent(me, conversation, false);
        }
    }

    /** Removes the login user's copy only; it turns "deleted". */
    public void deleteMessageFromLocalStorage(V2TIMMessage msg, V2TIMCallback callback) {
        V2TIMStore.User me = mStore.requireLogin(callback);
        if (me == null) {
            return;
        }
        if (msg == null || msg.mMsgID == null) {
            V2TIMStore.fail(callback, V2TIMStore.ERR_INVALID_PARAMETERS, "the message is not stored");
            return;
        }
        V2TIMStore.Conversation conversation = me.mConversations.get(V2TIMStore.conversationIDOf(msg, me.mUserID));
        V2TIMMessage stored = null;
        if (conversation != null) {
            for (V2TIMMessage message : conversation.mMessages) {
                if (message.mMsgID.equals(msg.mMsgID)) {
                    stored = message;
                    break;
                }
            }
        }
        if (stored == null) {
            V2TIMStore.fail(callback, V2TIMStore.ERR_INVALID_PARAMETERS, "message not found: " + msg.mMsgID);
            return;
        }
        boolean wasLast = stored == conversation.lastMessage();
        conversation.mMessages.remove(stored);
        mStore.forgetCopy(stored);
        stored.mStatus = V2TIMMessage.STATUS_HAS_DELETED;
        if (!stored.mRead && conversation.mUnreadCount > 0) {
            conversation.mUnreadCount--;
        }
        V2TIMStore.ok(callback);
        if (wasLast) {
            mStore.conversationEvent(me, conversation, false);
        }
    }

    /** Stores a not yet sent message into the login user's history of the group, as from sender. */
    public String insertGroupMessageToLocalStorage(V2TIMMessage msg, String groupID, String sender,
                                                   V2TIMValueCallback<V2TIMMessage> callback) {
        V2TIMStore.User me = mStore.requireLogin(callback);
        if (me == null) {
            return null;
        }
        if (msg == null || V2TIMStore.isEmpty(groupID) || V2TIMStore.isEmpty(sender)) {
            V2TIMStore.fail(callback, V2TIMStore.ERR_INVALID_PARAMETERS, "message, groupID or sender is empty");
            return null;
        }
        if (msg.mMsgID != null) {
            V2TIMStore.fail(callback, V2TIMStore.ERR_INVALID_PARAMETERS, "the message is already stored");
            return null;
        }
        V2TIMStore.Group group = mStore.group(groupID);
        if (group == null) {
            V2TIMStore.fail(callback, V2TIMStore.ERR_GROUP_NOT_FOUND, "group not found: " + groupID);
            return null;
        }
        V2TIMStore.User from = mStore.user(sender);
        V2TIMStore.Member member = group.mMembers.get(sender);
        msg.mSeq = mStore.nextSeq();
        msg.mMsgID = mStore.nextMsgID(msg.mSeq);
        msg.mTimestamp = V2TIMStore.now();
        msg.mSender = sender;
        msg.mNickName = from.mNickName;
        msg.mFaceUrl = from.mFaceUrl;
        msg.mFriendRemark = me.mFriends.get(sender);
        msg.mNameCard = member != null ? member.mNameCard : null;
        msg.mGroupID = groupID;
        msg.mUserID = null;
        msg.mStatus = V2TIMMessage.STATUS_LOCAL_IMPORTED;
        msg.mSelf = me.mUserID.equals(sender);
        msg.mRead = true;
        msg.mOwner = me.mUserID;
        mStore.addToConversation(me, V2TIMStore.CONVERSATION_GROUP, groupID, msg, false);
        V2TIMStore.ok(callback, msg);
        return msg.mMsgID;
    }
}
