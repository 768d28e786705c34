/*
 * Keeps all users, groups, conversations and message copies in one process-wide singleton, with no
 * network and nothing persisted. The ok and fail helpers run callbacks immediately on the calling
 * thread, unlike the SDK's asynchronous answers. Conversation, group and friendship events go only
 * to the single login user, so other users' copies change with no event at all.
 */
package com.tencent.imsdk.v2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for the Tencent IM service and the SDK's local storage: the one in-process store
 * behind the managers. It holds the SDK session (init, login user, listeners) and the service's
 * data: profiles, friendships, friend applications, groups, and each user's own conversations
 * with that user's copies of the messages. It also turns records into the SDK's answer objects,
 * as seen by a given user, and fires the login user's listeners.
 */
final class V2TIMStore {
    static final int ERR_INVALID_CONVERSATION = 6004;
    static final int ERR_SDK_NOT_INITIALIZED = 6013;
    static final int ERR_NOT_LOGGED_IN = 6014;
    static final int ERR_INVALID_PARAMETERS = 6017;
    static final int ERR_FILE_IO = 6022;
    static final int ERR_GROUP_PERMISSION_DENIED = 10007;
    static final int ERR_GROUP_NOT_FOUND = 10010;
    static final int ERR_GROUP_ID_IN_USE = 10021;
    static final int FRIEND_INVALID_REQUEST = 30001;
    static final int FRIEND_DENY_ANY = 30516;
    static final int FRIEND_PENDING = 30539;
    static final int FRIEND_NOT_FRIEND = 31704;

    static final int CONVERSATION_C2C = 1;
    static final int CONVERSATION_GROUP = 2;

    static final int ROLE_MEMBER = 200;
    static final int ROLE_ADMIN = 300;
    static final int ROLE_OWNER = 400;

    static final int RECV_OPT_NOT_RECEIVE = 1;

    private static final V2TIMStore sInstance = new V2TIMStore();

    boolean mInitialized;
    int mSdkAppID;
    V2TIMSDKListener mSdkListener;
    String mLoginUser;

    final List<V2TIMAdvancedMsgListener> mAdvancedMsgListeners = new ArrayList<>();
    final List<V2TIMSimpleMsgListener> mSimpleMsgListeners = new ArrayList<>();
    V2TIMGroupListener mGroupListener;
    V2TIMConversationListener mConversationListener;
    V2TIMFriendshipListener mFriendshipListener;

    final Map<String, User> mUsers = new HashMap<>();
    final Map<String, Group> mGroups = new LinkedHashMap<>();
    final List<FriendApplication> mFriendApplications = new ArrayList<>();
    /** Every stored copy of each sent message, by message ID. */
    final Map<String, List<V2TIMMessage>> mMessageCopies = new HashMap<>();

    private long mSeq;
    private int mGroupCounter;

    static final class User {
        final String mUserID;
        String mNickName;
        String mFaceUrl;
        String mSelfSignature;
        int mGender;
        /** 0 allow any, 1 need confirm (the service's default), 2 deny any. */
        int mAllowType = 1;
        /** Users in this user's friend list, with this user's remark for them. */
        final Map<String, String> mFriends = new LinkedHashMap<>();
        final Map<String, Set<String>> mFriendGroups = new LinkedHashMap<>();
        final Set<String> mBlackList = new LinkedHashSet<>();
        final Map<String, Conversation> mConversations = new LinkedHashMap<>();
        final Map<String, Integer> mRecvOpts = new HashMap<>();
        long mPushBusinessID;
        String mPushToken;
        boolean mInBackground;
        int mBackgroundUnreadCount;

        User(String userID) {
            mUserID = userID;
        }
    }

    static final class Conversation {
        final String mConversationID;
        final int mType;
        /** The peer's user ID or the group ID. */
        final String mTarget;
        /** The owner's message copies, oldest first. */
        final List<V2TIMMessage> mMessages = new ArrayList<>();
        int mUnreadCount;
        String mDraftText;
        long mDraftTimestamp;

        Conversation(String conversationID, int type, String target) {
            mConversationID = conversationID;
            mType = type;
            mTarget = target;
        }

        V2TIMMessage lastMessage() {
            return mMessages.isEmpty() ? null : mMessages.get(mMessages.size() - 1);
        }
    }

    static final class Group {
        final String mGroupID;
        final String mType;
        String mName;
        String mNotification;
        String mIntroduction;
        String mFaceUrl;
        String mOwner;
        boolean mAllMuted;
        int mAddOpt;
        long mCreateTime;
        long mLastInfoTime;
        long mLastMessageTime;
        final Map<String, Member> mMembers = new LinkedHashMap<>();
        final Map<String, String> mAttributes = new LinkedHashMap<>();
        final List<GroupApplication> mApplications = new ArrayList<>();

        Group(String groupID, String type) {
            mGroupID = groupID;
            mType = type;
        }

        int roleOf(String userID) {
            Member member = mMembers.get(userID);
            return member == null ? 0 : member.mRole;
        }
    }

    static final class Member {
        final String mUserID;
        int mRole;
        long mJoinTime;
        String mNameCard;
        long mMuteUntil;

        Member(String userID, int role, long joinTime) {
            mUserID = userID;
            mRole = role;
            mJoinTime = joinTime;
        }
    }

    static final class GroupApplication {
        final String mGroupID;
        final String mFromUser;
        final String mToUser;
        final String mRequestMsg;
        final long mAddTime;
        /** 0 join request. */
        final int mType = 0;
        boolean mHandled;
        String mHandler;
        int mHandleResult;
        String mHandledMsg;
        final Set<String> mReadBy = new LinkedHashSet<>();

        GroupApplication(String groupID, String fromUser, String toUser, String requestMsg, long addTime) {
            mGroupID = groupID;
            mFromUser = fromUser;
            mToUser = toUser;
            mRequestMsg = requestMsg;
            mAddTime = addTime;
        }
    }

    static final class FriendApplication {
        final String mFromUser;
        final String mToUser;
        final String mWording;
        final String mSource;
        final String mRemark;
        final int mAddType;
        final long mAddTime;
        boolean mRead;

        FriendApplication(String fromUser, String toUser, String wording, String source, String remark, int addType,
                          long addTime) {
            mFromUser = fromUser;
            mToUser = toUser;
            mWording = wording;
            mSource = source;
            mRemark = remark;
            mAddType = addType;
            mAddTime = addTime;
        }
    }

    private V2TIMStore() {
    }

    static V2TIMStore get() {
        return sInstance;
    }

    // ---- plain helpers ----

    static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    static long now() {
        return System.currentTimeMillis() / 1000;
    }

    static void ok(V2TIMCallback callback) {
        if (callback != null) {
            callback.onSuccess();
        }
    }

    static <T> void ok(V2TIMValueCallback<T> callback, T value) {
        if (callback != null) {
            callback.onSuccess(value);
        }
    }

    static void fail(V2TIMCallback callback, int code, String desc) {
        if (callback != null) {
            callback.onError(code, desc);
        }
    }

    static <T> void fail(V2TIMValueCallback<T> callback, int code, String desc) {
        if (callback != null) {
            callback.onError(code, desc);
        }
    }

    long nextSeq() {
        return ++mSeq;
    }

    String nextMsgID(long seq) {
        return mSdkAppID + "-" + now() + "-" + seq;
    }

    String nextGroupID() {
        String groupID;
        do {
            groupID = "@TGS#" + (++mGroupCounter);
        } while (mGroups.containsKey(groupID));
        return groupID;
    }

    // ---- session ----

    User user(String userID) {
        User user = mUsers.get(userID);
        if (user == null) {
            user = new User(userID);
            mUsers.put(userID, user);
        }
        return user;
    }

    User loginUser() {
        return mLoginUser == null ? null : user(mLoginUser);
    }

    boolean isLogin(String userID) {
        return mLoginUser != null && mLoginUser.equals(userID);
    }

    /** The login user, or null after answering the callback "not logged in". */
    User requireLogin(V2TIMCallback callback) {
        User user = loginUser();
        if (user == null) {
            fail(callback, ERR_NOT_LOGGED_IN, "not logged in");
        }
        return user;
    }

    <T> User requireLogin(V2TIMValueCallback<T> callback) {
        User user = loginUser();
        if (user == null) {
            fail(callback, ERR_NOT_LOGGED_IN, "not logged in");
        }
        return user;
    }

    Group group(String groupID) {
        return groupID == null ? null : mGroups.get(groupID);
    }

    int recvOpt(User user, String groupID) {
        Integer opt = user.mRecvOpts.get(groupID);
        return opt == null ? 0 : opt;
    }

    String remarkOf(String viewer, String userID) {
        if (viewer == null) {
            return null;
        }
        return user(viewer).mFriends.get(userID);
    }

    // ---- answer objects, as the viewer sees them ----

    V2TIMUserFullInfo profile(String userID) {
        User user = user(userID);
        V2TIMUserFullInfo info = new V2TIMUserFullInfo();
        info.fill(user.mUserID, user.mNickName, user.mFaceUrl, user.mSelfSignature, user.mGender, user.mAllowType);
        return info;
    }

    V2TIMGroupMemberFullInfo memberInfo(Member member, String viewer) {
        User user = user(member.mUserID);
        V2TIMGroupMemberFullInfo info = new V2TIMGroupMemberFullInfo();
        info.fill(member.mUserID, user.mNickName, member.mNameCard, remarkOf(viewer, member.mUserID), user.mFaceUrl,
                member.mRole, member.mMuteUntil, member.mJoinTime);
        return info;
    }

    /** A group member's profile; a user who is not (or no longer) a member has no role. */
    V2TIMGroupMemberFullInfo memberInfo(Group group, String userID, String viewer) {
        Member member = group.mMembers.get(userID);
        return memberInfo(member != null ? member : new Member(userID, 0, 0), viewer);
    }

    V2TIMGroupInfo groupInfo(Group group, String viewer) {
        V2TIMGroupInfo info = new V2TIMGroupInfo();
        Member member = viewer == null ? null : group.mMembers.get(viewer);
        int recvOpt = member == null ? 0 : recvOpt(user(viewer), group.mGroupID);
        int online = mLoginUser != null && group.mMembers.containsKey(mLoginUser) ? 1 : 0;
        info.fill(group, member, recvOpt, online);
        return info;
    }

    V2TIMConversation conversation(User owner, Conversation conversation) {
        String showName;
        String faceUrl;
        int recvOpt = 0;
        if (conversation.mType == CONVERSATION_C2C) {
            User peer = user(conversation.mTarget);
            String remark = owner.mFriends.get(peer.mUserID);
            showName = !isEmpty(remark) ? remark : !isEmpty(peer.mNickName) ? peer.mNickName : peer.mUserID;
            faceUrl = peer.mFaceUrl;
        } else {
            Group group = group(conversation.mTarget);
            showName = group != null && !isEmpty(group.mName) ? group.mName : conversation.mTarget;
            faceUrl = group != null ? group.mFaceUrl : null;
            recvOpt = recvOpt(owner, conversation.mTarget);
        }
        boolean c2c = conversation.mType == CONVERSATION_C2C;
        return new V2TIMConversation(conversation.mConversationID, conversation.mType,
                c2c ? conversation.mTarget : null, c2c ? null : conversation.mTarget, showName, faceUrl, recvOpt,
                conversation.mUnreadCount, conversation.lastMessage(), conversation.mDraftText,
                conversation.mDraftTimestamp);
    }

    V2TIMFriendInfo friendInfo(User owner, String userID) {
        List<String> groups = new ArrayList<>();
        for (Map.Entry<String, Set<String>> entry : owner.mFriendGroups.entrySet()) {
            if (entry.getValue().contains(userID)) {
                groups.add(entry.getKey());
            }
        }
        V2TIMFriendInfo info = new V2TIMFriendInfo();
        info.fill(userID, owner.mFriends.get(userID), groups, profile(userID));
        return info;
    }

    /** 0 none, 1 the user is in my list, 2 I am in the user's list, 3 both ways. */
    int relation(User owner, String userID) {
        int relation = owner.mFriends.containsKey(userID) ? 1 : 0;
        if (user(userID).mFriends.containsKey(owner.mUserID)) {
            relation |= 2;
        }
        return relation;
    }

    V2TIMFriendApplication friendApplication(FriendApplication application, String viewer) {
        boolean comeIn = application.mToUser.equals(viewer);
        User other = user(comeIn ? application.mFromUser : application.mToUser);
        return new V2TIMFriendApplication(other.mUserID, other.mNickName, other.mFaceUrl, application.mSource,
                application.mWording, application.mAddTime, comeIn ? 1 : 2);
    }

    V2TIMGroupApplication groupApplication(GroupApplication application, String viewer) {
        User from = user(application.mFromUser);
        int handleStatus = !application.mHandled ? 0 : application.mHandler.equals(viewer) ? 2 : 1;
        return new V2TIMGroupApplication(application, from.mNickName, from.mFaceUrl, handleStatus);
    }

    // ---- conversations and message copies ----

    static String conversationID(int type, String target) {
        return (type == CONVERSATION_C2C ? "c2c_" : "group_") + target;
    }

    /** The ID of the owner's conversation that holds this message (any user's copy of it). */
    static String conversationIDOf(V2TIMMessage message, String owner) {
        if (!isEmpty(message.mGroupID)) {
            return conversationID(CONVERSATION_GROUP, message.mGroupID);
        }
        String peer = owner.equals(message.mSender) ? message.mUserID : message.mSender;
        return conversationID(CONVERSATION_C2C, peer);
    }

    /** Adds a message copy to the owner's conversation, creating the conversation if needed. */
    void addToConversation(User owner, int type, String target, V2TIMMessage copy, boolean unread) {
        String conversationID = conversationID(type, target);
        Conversation conversation = owner.mConversations.get(conversationID);
        boolean created = conversation == null;
        if (created) {
            conversation = new Conversation(conversationID, type, target);
            owner.mConversations.put(conversationID, conversation);
        }
        conversation.mMessages.add(copy);
        if (unread) {
            conversation.mUnreadCount++;
        }
        List<V2TIMMessage> copies = mMessageCopies.get(copy.mMsgID);
        if (copies == null) {
            copies = new ArrayList<>();
            mMessageCopies.put(copy.mMsgID, copies);
        }
        copies.add(copy);
        conversationEvent(owner, conversation, created);
    }

    void forgetCopy(V2TIMMessage copy) {
        List<V2TIMMessage> copies = mMessageCopies.get(copy.mMsgID);
        if (copies != null) {
            copies.remove(copy);
            if (copies.isEmpty()) {
                mMessageCopies.remove(copy.mMsgID);
            }
        }
    }

    List<V2TIMMessage> copiesOf(String msgID) {
        List<V2TIMMessage> copies = mMessageCopies.get(msgID);
        return copies == null ? new ArrayList<V2TIMMessage>() : new ArrayList<>(copies);
    }

    // ---- listener events for the login user ----

    void conversationEvent(User owner, Conversation conversation, boolean created) {
        V2TIMConversationListener listener = mConversationListener;
        if (listener == null || !isLogin(owner.mUserID)) {
            return;
        }
        List<V2TIMConversation> list = new ArrayList<>(Collections.singletonList(conversation(owner, conversation)));
        if (created) {
            listener.onNewConversation(list);
        } else {
            listener.onConversationChanged(list);
        }
    }

    /** The group listener when the login user is logged in, else null. */
    V2TIMGroupListener groupListener() {
        return mLoginUser == null ? null : mGroupListener;
    }

    V2TIMFriendshipListener friendshipListener() {
        return mLoginUser == null ? null : mFriendshipListener;
    }

    /** Hands a message that reached the login user to the message listeners. */
    void deliver(V2TIMMessage message) {
        for (V2TIMAdvancedMsgListener listener : new ArrayList<>(mAdvancedMsgListeners)) {
            listener.onRecvNewMessage(message);
        }
        int elemType = message.getElemType();
        if (elemType != V2TIMMessage.ELEM_TEXT && elemType != V2TIMMessage.ELEM_CUSTOM) {
            return;
        }
        boolean text = elemType == V2TIMMessage.ELEM_TEXT;
        if (isEmpty(message.mGroupID)) {
            User sender = user(message.mSender);
            V2TIMUserInfo info = new V2TIMUserInfo(sender.mUserID, sender.mNickName, sender.mFaceUrl);
            for (V2TIMSimpleMsgListener listener : new ArrayList<>(mSimpleMsgListeners)) {
                if (text) {
                    listener.onRecvC2CTextMessage(message.mMsgID, info, message.getTextElem().getText());
                } else {
                    listener.onRecvC2CCustomMessage(message.mMsgID, info, message.getCustomElem().getData());
                }
            }
            return;
        }
        Group group = group(message.mGroupID);
        V2TIMGroupMemberInfo info = group != null
                ? memberInfo(group, message.mSender, mLoginUser)
                : memberInfo(new Member(message.mSender, 0, 0), mLoginUser);
        for (V2TIMSimpleMsgListener listener : new ArrayList<>(mSimpleMsgListeners)) {
            if (text) {
                listener.onRecvGroupTextMessage(message.mMsgID, message.mGroupID, info,
                        message.getTextElem().getText());
            } else {
                listener.onRecvGroupCustomMessage(message.mMsgID, message.mGroupID, info,
                        message.getCustomElem().getData());
            }
        }
    }
}
