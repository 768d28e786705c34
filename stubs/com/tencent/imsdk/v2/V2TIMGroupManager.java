package com.tencent.imsdk.v2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the Tencent IM SDK's group manager: groups, members, roles (owner 400, admin 300,
 * member 200), join applications and group attributes, kept in the in-process store. The login
 * user's group listener hears the changes the calls make.
 */
public class V2TIMGroupManager {
    static final V2TIMGroupManager sInstance = new V2TIMGroupManager();

    private static final int ADD_OPT_FORBID = 0;
    private static final int ADD_OPT_AUTH = 1;
    private static final int ADD_OPT_ANY = 2;
    private static final int MEMBER_PAGE_SIZE = 100;

    private final V2TIMStore mStore = V2TIMStore.get();

    V2TIMGroupManager() {
    }

    // ---- create, join, quit, dismiss (also reached through V2TIMManager) ----

    public void createGroup(V2TIMGroupInfo info, List<V2TIMCreateGroupMemberInfo> memberList,
                            V2TIMValueCallback<String> callback) {
        create(info, memberList, callback);
    }

    /**
     * The creator becomes the owner; an empty group ID gets one from the service ("@TGS#..."). The
     * add option defaults by type: Work forbids joining, Public needs approval, others let anyone in.
     */
    String create(V2TIMGroupInfo info, List<V2TIMCreateGroupMemberInfo> memberList,
                  V2TIMValueCallback<String> callback) {
        V2TIMStore.User me = mStore.requireLogin(callback);
        if (me == null) {
            return null;
        }
        String groupID = info.getGroupID();
        if (V2TIMStore.isEmpty(groupID)) {
            groupID = mStore.nextGroupID();
        } else if (mStore.mGroups.containsKey(groupID)) {
            V2TIMStore.fail(callback, V2TIMStore.ERR_GROUP_ID_IN_USE, "group ID in use: " + groupID);
            return null;
        }
        int addOpt = defaultAddOpt(info.getGroupType());
        if (info.isSet(V2TIMGroupInfo.FLAG_ADD_OPT)) {
            addOpt = info.getGroupAddOpt();
        }
        Map<String, Integer> members = new LinkedHashMap<>();
        if (memberList != null) {
            for (V2TIMCreateGroupMemberInfo member : memberList) {
                if (member == null || V2TIMStore.isEmpty(member.getUserID())) {
                    V2TIMStore.fail(callback, V2TIMStore.ERR_INVALID_PARAMETERS, "member userID is empty");
                    return null;
                }
                int role = member.getRole() == 0 ? V2TIMStore.ROLE_MEMBER : member.getRole();
                if (!member.getUserID().equals(me.mUserID)) {
                    members.put(member.getUserID(), role);
                }
            }
        }
        long now = V2TIMStore.now();
        V2TIMStore.Group group = new V2TIMStore.Group(groupID, info.getGroupType());
        group.mName = info.getGroupName();
        group.mNotification = info.getNotification();
        group.mIntroduction = info.getIntroduction();
        group.mFaceUrl = info.getFaceUrl();
        group.mAllMuted = info.isAllMuted();
        group.mAddOpt = addOpt;
        group.mOwner = me.mUserID;
        group.mCreateTime = now;
        group.mLastInfoTime = now;
        group.mMembers.put(me.mUserID, new V2TIMStore.Member(me.mUserID, V2TIMStore.ROLE_OWNER, now));
        for (Map.Entry<String, Integer> entry : members.entrySet()) {
            mStore.user(entry.getKey());
            group.mMembers.put(entry.getKey(), new V2TIMStore.Member(entry.getKey(), entry.getValue(), now));
        }
        mStore.mGroups.put(groupID, group);
        V2TIMStore.ok(callback, groupID);
        V2TIMGroupListener listener = mStore.groupListener();
        if (listener != null) {
            listener.onGroupCreated(groupID);
        }
        return groupID;
    }

    private static int defaultAddOpt(String groupType) {
        if ("Work".equals(groupType)) {
            return ADD_OPT_FORBID;
        }
        return "Public".equals(groupType) ? ADD_OPT_AUTH : ADD_OPT_ANY;
    }

    /** Joins at once (add option "any"), files an application ("auth"), or is refused ("forbid"). */
    void join(String groupID, String message, V2TIMCallback callback) {
        V2TIMStore.User me = mStore.requireLogin(callback);
        if (me == null) {
            return;
        }
        V2TIMStore.Group group = findGroup(groupID, callback);
        if (group == null) {
            return;
        }
        if (group.mAddOpt == ADD_OPT_FORBID) {
            V2TIMStore.fail(callback, V2TIMStore.ERR_GROUP_PERMISSION_DENIED, "group " + groupID + " forbids joining");
            return;
        }
        if (group.mAddOpt == ADD_OPT_ANY) {
            group.mMembers.putIfAbsent(me.mUserID,
                    new V2TIMStore.Member(me.mUserID, V2TIMStore.ROLE_MEMBER, V2TIMStore.now()));
            V2TIMStore.ok(callback);
            V2TIMGroupListener listener = mStore.groupListener();
            if (listener != null) {
                listener.onMemberEnter(groupID, memberList(group, me.mUserID));
            }
            return;
        }
        for (V2TIMStore.GroupApplication old : new ArrayList<>(group.mApplications)) {
            if (!old.mHandled && old.mFromUser.equals(me.mUserID)) {
                group.mApplications.remove(old);
            }
        }
        group.mApplications.add(new V2TIMStore.GroupApplication(groupID, me.mUserID, group.mOwner, message,
                V2TIMStore.now()));
        V2TIMStore.ok(callback);
        V2TIMGroupListener listener = mStore.groupListener();
        if (listener != null && group.roleOf(mStore.mLoginUser) >= V2TIMStore.ROLE_ADMIN) {
            listener.onReceiveJoinApplication(groupID, mStore.memberInfo(group, me.mUserID, mStore.mLoginUser),
                    message);
        }
    }

    void quit(String groupID, V2TIMCallback callback) {
        V2TIMStore.User me = mStore.requireLogin(callback);
        if (me == null) {
            return;
        }
        V2TIMStore.Group group = findGroup(groupID, callback);
        if (group == null || requireMember(group, me, callback) == null) {
            return;
        }
        group.mMembers.remove(me.mUserID);
        V2TIMStore.ok(callback);
        V2TIMGroupListener listener = mStore.groupListener();
        if (listener != null) {
            listener.onQuitFromGroup(groupID);
        }
    }

    /**
     * Any logged-in user can dismiss an existing group here, whether or not they are a member. The
     * IM service refuses dismissal by plain members, and this stub makes no such check.
     */
    void dismiss(String groupID, V2TIMCallback callback) {
        V2TIMStore.User me = mStore.requireLogin(callback);
        if (me == null) {
            return;
        }
        V2TIMStore.Group group = findGroup(groupID, callback);
        if (group == null) {
            return;
        }
        V2TIMGroupMemberInfo opUser = mStore.memberInfo(group, me.mUserID, me.mUserID);
        mStore.mGroups.remove(groupID);
        V2TIMStore.ok(callback);
        V2TIMGroupListener listener = mStore.groupListener();
        if (listener != null) {
            listener.onGroupDismissed(groupID, opUser);
        }
    }

    // ---- group profile ----

    public void getJoinedGroupList(V2TIMValueCallback<List<V2TIMGroupInfo>> callback) {
        V2TIMStore.User me = mStore.requireLogin(callback);
        if (me == null) {
            return;
        }
        List<V2TIMGroupInfo> list = new ArrayList<>();
        for (V2TIMStore.Group group : mStore.mGroups.values()) {
            if (group.mMembers.containsKey(me.mUserID)) {
                list.add(mStore.groupInfo(group, me.mUserID));
            }
        }
        V2TIMStore.ok(callback, list);
    }

    /** One result per ID: code 0 with the profile, or 10010 with only the ID for an unknown group. */
    public void getGroupsInfo(List<String> groupIDList, V2TIMValueCallback<List<V2TIMGroupInfoResult>> callback) {
        V2TIMStore.User me = mStore.requireLogin(callback);
        if (me == null) {
            return;
        }
        List<V2TIMGroupInfoResult> results = new ArrayList<>();
        for (String groupID : groupIDList) {
            V2TIMStore.Group group = mStore.group(groupID);
            if (group != null) {
                results.add(new V2TIMGroupInfoResult(0, "", mStore.groupInfo(group, me.mUserID)));
            } else {
                V2TIMGroupInfo info = new V2TIMGroupInfo();
                info.setGroupID(groupID);
                results.add(new V2TIMGroupInfoResult(V2TIMStore.ERR_GROUP_NOT_FOUND, "group not found", info));
            }
        }
        V2TIMStore.ok(callback, results);
    }

    /** Changes the fields that were set on info. */
    public void setGroupInfo(V2TIMGroupInfo info, V2TIMCallback callback) {
        V2TIMStore.User me = mStore.requireLogin(callback);
        if (me == null) {
            return;
        }
        if (info == null) {
            V2TIMStore.fail(callback, V2TIMStore.ERR_INVALID_PARAMETERS, "info is null");
            return;
        }
        V2TIMStore.Group group = findGroup(info.getGroupID(), callback);
        if (group == null) {
            return;
        }
        // Membership is the only check here, so any member can change the profile. The IM service
        // limits profile changes to the owner and administrators for most group types.
        if (requireMember(group, me, callback) == null) {
            return;
        }
        List<V2TIMGroupChangeInfo> changes = new ArrayList<>();
        if (info.isSet(V2TIMGroupInfo.FLAG_NAME)) {
            group.mName = info.getGroupName();
            changes.add(new V2TIMGroupChangeInfo(V2TIMGroupChangeInfo.TYPE_NAME, group.mName, null));
        }
        if (info.isSet(V2TIMGroupInfo.FLAG_INTRODUCTION)) {
            group.mIntroduction = info.getIntroduction();
            changes.add(new V2TIMGroupChangeInfo(V2TIMGroupChangeInfo.TYPE_INTRODUCTION, group.mIntroduction, null));
        }
        if (info.isSet(V2TIMGroupInfo.FLAG_NOTIFICATION)) {
            group.mNotification = info.getNotification();
            changes.add(new V2TIMGroupChangeInfo(V2TIMGroupChangeInfo.TYPE_NOTIFICATION, group.mNotification, null));
        }
        if (info.isSet(V2TIMGroupInfo.FLAG_FACE)) {
            group.mFaceUrl = info.getFaceUrl();
            changes.add(new V2TIMGroupChangeInfo(V2TIMGroupChangeInfo.TYPE_FACE_URL, group.mFaceUrl, null));
        }
        if (info.isSet(V2TIMGroupInfo.FLAG_ALL_MUTED)) {
            group.mAllMuted = info.isAllMuted();
        }
        if (info.isSet(V2TIMGroupInfo.FLAG_ADD_OPT)) {
            group.mAddOpt = info.getGroupAddOpt();
        }
        group.mLastInfoTime = V2TIMStore.now();
        V2TIMStore.ok(callback);
        V2TIMGroupListener listener = mStore.groupListener();
        if (listener != null && !changes.isEmpty()) {
            listener.onGroupInfoChanged(group.mGroupID, changes);
        }
    }

    /** opt 0 receive, 1 don't receive, 2 receive without notice; per user and group. */
    public void setReceiveMessageOpt(String groupID, int opt, V2TIMCallback callback) {
        V2TIMStore.User me = mStore.requireLogin(callback);
        if (me == null) {
            return;
        }
        V2TIMStore.Group group = findGroup(groupID, callback);
        if (group == null || requireMember(group, me, callback) == null) {
            return;
        }
        me.mRecvOpts.put(groupID, opt);
        V2TIMStore.ok(callback);
        V2TIMStore.Conversation conversation =
                me.mConversations.get(V2TIMStore.conversationID(V2TIMStore.CONVERSATION_GROUP, groupID));
        if (conversation != null) {
            mStore.conversationEvent(me, conversation, false);
        }
    }

    // ---- group attributes ----

    public void initGroupAttributes(String groupID, HashMap<String, String> attributes, V2TIMCallback callback) {
        changeAttributes(groupID, attributes, true, callback);
    }

    public void setGroupAttributes(String groupID, HashMap<String, String> attributes, V2TIMCallback callback) {
        changeAttributes(groupID, attributes, false, callback);
    }

    private void changeAttributes(String groupID, Map<String, String> attributes, boolean replace,
                                  V2TIMCallback callback) {
        V2TIMStore.User me = mStore.requireLogin(callback);
        if (me == null) {
            return;
        }
        V2TIMStore.Group group = findGroup(groupID, callback);
        if (group == null || requireMember(group, me, callback) == null) {
            return;
        }
        if (replace) {
            group.mAttributes.clear();
        }
        group.mAttributes.putAll(attributes);
        V2TIMStore.ok(callback);
        attributesChanged(group);
    }

    /** Deletes the given keys, or all attributes when keys is null or empty. */
    public void deleteGroupAttributes(String groupID, List<String> keys, V2TIMCallback callback) {
        V2TIMStore.User me = mStore.requireLogin(callback);
        if (me == null) {
            return;
        }
        V2TIMStore.Group group = findGroup(groupID, callback);
        if (group == null || requireMember(group, me, callback) == null) {
            return;
        }
        if (keys == null || keys.isEmpty()) {
            group.mAttributes.clear();
        } else {
            group.mAttributes.keySet().removeAll(keys);
        }
        V2TIMStore.ok(callback);
        attributesChanged(group);
    }

    /** The given keys that are set, or all attributes when keys is null or empty. */
    public void getGroupAttributes(String groupID, List<String> keys,
                                   V2TIMValueCallback<Map<String, String>> callback) {
        V2TIMStore.User me = mStore.requireLogin(callback);
        if (me == null) {
            return;
        }
        V2TIMStore.Group group = findGroup(groupID, callback);
        if (group == null || requireMember(group, me, callback) == null) {
            return;
        }
        Map<String, String> result = new HashMap<>();
        if (keys == null || keys.isEmpty()) {
            result.putAll(group.mAttributes);
        } else {
            for (String key : keys) {
                if (group.mAttributes.containsKey(key)) {
                    result.put(key, group.mAttributes.get(key));
                }
            }
        }
        V2TIMStore.ok(callback, result);
    }

    private void attributesChanged(V2TIMStore.Group group) {
        V2TIMGroupListener listener = mStore.groupListener();
        if (listener != null) {
            listener.onGroupAttributeChanged(group.mGroupID, new HashMap<>(group.mAttributes));
        }
    }

    // ---- members ----

    /** filter 0 all, 1 owner, 2 admins, 4 common members; pages of 100, nextSeq 0 when done. */
    public void getGroupMemberList(String groupID, int filter, long nextSeq,
                                   V2TIMValueCallback<V2TIMGroupMemberInfoResult> callback) {
        V2TIMStore.User me = mStore.requireLogin(callback);
        if (me == null) {
            return;
        }
        V2TIMStore.Group group = findGroup(groupID, callback);
        if (group == null || requireMember(group, me, callback) == null) {
            return;
        }
        List<V2TIMStore.Member> matching = new ArrayList<>();
        for (V2TIMStore.Member member : group.mMembers.values()) {
            boolean match = filter == 0
                    || (filter == 1 && member.mRole == V2TIMStore.ROLE_OWNER)
                    || (filter == 2 && member.mRole == V2TIMStore.ROLE_ADMIN)
                    || (filter == 4 && member.mRole == V2TIMStore.ROLE_MEMBER);
            if (match) {
                matching.add(member);
            }
        }
        int from = (int) Math.min(nextSeq, matching.size());
        int to = Math.min(from + MEMBER_PAGE_SIZE, matching.size());
        List<V2TIMGroupMemberFullInfo> page = new ArrayList<>();
        for (V2TIMStore.Member member : matching.subList(from, to)) {
            page.add(mStore.memberInfo(member, me.mUserID));
        }
        V2TIMStore.ok(callback, new V2TIMGroupMemberInfoResult(to < matching.size() ? to : 0, page));
    }

    /** The profiles of the listed users that are members. */
    public void getGroupMembersInfo(String groupID, List<String> memberList,
                                    V2TIMValueCallback<List<V2TIMGroupMemberFullInfo>> callback) {
        V2TIMStore.User me = mStore.requireLogin(callback);
        if (me == null) {
            return;
        }
        V2TIMStore.Group group = findGroup(groupID, callback);
        if (group == null || requireMember(group, me, callback) == null) {
            return;
        }
        List<V2TIMGroupMemberFullInfo> infos = new ArrayList<>();
        for (String userID : memberList) {
            V2TIMStore.Member member = group.mMembers.get(userID);
            if (member != null) {
                infos.add(mStore.memberInfo(member, me.mUserID));
            }
        }
        V2TIMStore.ok(callback, infos);
    }

    /** Changes a member's name card (when set). */
    public void setGroupMemberInfo(String groupID, V2TIMGroupMemberFullInfo info, V2TIMCallback callback) {
        V2TIMStore.User me = mStore.requireLogin(callback);
        if (me == null) {
            return;
        }
        V2TIMStore.Group group = findGroup(groupID, callback);
        if (group == null) {
            return;
        }
        if (requireMember(group, me, callback) == null) {
            return;
        }
        V2TIMStore.Member target = findTarget(group, info == null ? null : info.getUserID(), callback);
        if (target == null) {
            return;
        }
        if (info.isNameCardSet()) {
            target.mNameCard = info.getNameCard();
        }
        V2TIMStore.ok(callback);
    }

    /** Mutes a member until now + seconds; 0 seconds lifts the mute. */
    public void muteGroupMember(String groupID, String userID, int seconds, V2TIMCallback callback) {
        V2TIMStore.User me = mStore.requireLogin(callback);
        if (me == null) {
            return;
        }
        V2TIMStore.Group group = findGroup(groupID, callback);
        if (group == null) {
            return;
        }
        if (requireMember(group, me, callback) == null) {
            return;
        }
        // Any member can mute any other member here, the owner included. The IM service lets only
        // the owner and administrators mute members.
        V2TIMStore.Member target = findTarget(group, userID, callback);
        if (target == null) {
            return;
        }
        target.mMuteUntil = seconds == 0 ? 0 : V2TIMStore.now() + seconds;
        V2TIMStore.ok(callback);
        V2TIMGroupListener listener = mStore.groupListener();
        if (listener != null) {
            List<V2TIMGroupMemberChangeInfo> changes = new ArrayList<>();
            changes.add(new V2TIMGroupMemberChangeInfo(userID, seconds));
            listener.onMemberInfoChanged(groupID, changes);
        }
    }

    /** Result per user: 1 added, 2 already a member, 0 failed. */
    public void inviteUserToGroup(String groupID, List<String> userList,
                                  V2TIMValueCallback<List<V2TIMGroupMemberOperationResult>> callback) {
        V2TIMStore.User me = mStore.requireLogin(callback);
        if (me == null) {
            return;
        }
        V2TIMStore.Group group = findGroup(groupID, callback);
        if (group == null) {
            return;
        }
        V2TIMStore.Member self = requireMember(group, me, callback);
        if (self == null) {
            return;
        }
        List<V2TIMGroupMemberOperationResult> results = new ArrayList<>();
        List<V2TIMGroupMemberInfo> invited = new ArrayList<>();
        long now = V2TIMStore.now();
        for (String userID : userList) {
            int result;
            if (V2TIMStore.isEmpty(userID)) {
                result = 0;
            } else if (group.mMembers.containsKey(userID)) {
                result = 2;
            } else {
                mStore.user(userID);
                V2TIMStore.Member member = new V2TIMStore.Member(userID, V2TIMStore.ROLE_MEMBER, now);
                group.mMembers.put(userID, member);
                invited.add(mStore.memberInfo(member, me.mUserID));
                result = 1;
            }
            results.add(new V2TIMGroupMemberOperationResult(userID, result));
        }
        V2TIMStore.ok(callback, results);
        V2TIMGroupListener listener = mStore.groupListener();
        if (listener != null && !invited.isEmpty()) {
            listener.onMemberInvited(groupID, mStore.memberInfo(self, me.mUserID), invited);
        }
    }

    /** Result per user: 1 removed, 2 not a member. */
    public void kickGroupMember(String groupID, List<String> memberList, String reason,
                                V2TIMValueCallback<List<V2TIMGroupMemberOperationResult>> callback) {
        V2TIMStore.User me = mStore.requireLogin(callback);
        if (me == null) {
            return;
        }
        V2TIMStore.Group group = findGroup(groupID, callback);
        if (group == null) {
            return;
        }
        // Membership is the only check here, so any member can remove anyone, the owner included.
        // The IM service lets only the owner and administrators remove members.
        V2TIMStore.Member self = requireMember(group, me, callback);
        if (self == null) {
            return;
        }
        List<V2TIMGroupMemberOperationResult> results = new ArrayList<>();
        List<V2TIMGroupMemberInfo> kicked = new ArrayList<>();
        for (String userID : memberList) {
            V2TIMStore.Member member = userID == null ? null : group.mMembers.get(userID);
            int result;
            if (member == null) {
                result = 2;
            } else {
                kicked.add(mStore.memberInfo(member, me.mUserID));
                group.mMembers.remove(userID);
                result = 1;
            }
            results.add(new V2TIMGroupMemberOperationResult(userID, result));
        }
        V2TIMStore.ok(callback, results);
        V2TIMGroupListener listener = mStore.groupListener();
        if (listener != null && !kicked.isEmpty()) {
            listener.onMemberKicked(groupID, mStore.memberInfo(self, me.mUserID), kicked);
        }
    }

    /** Sets a member's role: 200 member or 300 admin. */
    public void setGroupMemberRole(String groupID, String userID, int role, V2TIMCallback callback) {
        V2TIMStore.User me = mStore.requireLogin(callback);
        if (me == null) {
            return;
        }
        V2TIMStore.Group group = findGroup(groupID, callback);
        if (group == null) {
            return;
        }
        // Membership is the only check here, and role is stored as given with no range check. The
        // IM service lets only the owner grant or revoke the administrator role.
        V2TIMStore.Member self = requireMember(group, me, callback);
        if (self == null) {
            return;
        }
        V2TIMStore.Member target = findTarget(group, userID, callback);
        if (target == null) {
            return;
        }
        boolean changed = target.mRole != role;
        target.mRole = role;
        V2TIMStore.ok(callback);
        V2TIMGroupListener listener = mStore.groupListener();
        if (listener != null && changed) {
            List<V2TIMGroupMemberInfo> members = new ArrayList<>();
            members.add(mStore.memberInfo(target, me.mUserID));
            if (role == V2TIMStore.ROLE_ADMIN) {
                listener.onGrantAdministrator(groupID, mStore.memberInfo(self, me.mUserID), members);
            } else {
                listener.onRevokeAdministrator(groupID, mStore.memberInfo(self, me.mUserID), members);
            }
        }
    }

    /** The owner becomes a plain member. */
    public void transferGroupOwner(String groupID, String userID, V2TIMCallback callback) {
        V2TIMStore.User me = mStore.requireLogin(callback);
        if (me == null) {
            return;
        }
        V2TIMStore.Group group = findGroup(groupID, callback);
        if (group == null) {
            return;
        }
        // Any member can hand ownership to another member here. The IM service accepts a transfer
        // only from the current owner.
        if (requireMember(group, me, callback) == null) {
            return;
        }
        V2TIMStore.Member target = findTarget(group, userID, callback);
        if (target == null) {
            return;
        }
        V2TIMStore.Member owner = group.mMembers.get(group.mOwner);
        if (owner != null) {
            owner.mRole = V2TIMStore.ROLE_MEMBER;
        }
        target.mRole = V2TIMStore.ROLE_OWNER;
        group.mOwner = target.mUserID;
        group.mLastInfoTime = V2TIMStore.now();
        V2TIMStore.ok(callback);
        V2TIMGroupListener listener = mStore.groupListener();
        if (listener != null) {
            List<V2TIMGroupChangeInfo> changes = new ArrayList<>();
            changes.add(new V2TIMGroupChangeInfo(V2TIMGroupChangeInfo.TYPE_OWNER, target.mUserID, null));
            listener.onGroupInfoChanged(groupID, changes);
        }
    }

    // ---- join applications ----

    /** The join applications of the groups the login user owns or administers, newest first. */
    public void getGroupApplicationList(V2TIMValueCallback<V2TIMGroupApplicationResult> callback) {
        V2TIMStore.User me = mStore.requireLogin(callback);
        if (me == null) {
            return;
        }
        List<V2TIMGroupApplication> list = new ArrayList<>();
        int unread = 0;
        for (V2TIMStore.GroupApplication application : visibleApplications(me)) {
            list.add(mStore.groupApplication(application, me.mUserID));
            if (!application.mHandled && !application.mReadBy.contains(me.mUserID)) {
                unread++;
            }
        }
        V2TIMStore.ok(callback, new V2TIMGroupApplicationResult(unread, list));
    }

    public void acceptGroupApplication(V2TIMGroupApplication application, String reason, V2TIMCallback callback) {
        handle(application, reason, true, callback);
    }

    public void refuseGroupApplication(V2TIMGroupApplication application, String reason, V2TIMCallback callback) {
        handle(application, reason, false, callback);
    }

    private void handle(V2TIMGroupApplication application, String reason, boolean agree, V2TIMCallback callback) {
        V2TIMStore.User me = mStore.requireLogin(callback);
        if (me == null) {
            return;
        }
        if (application == null) {
            V2TIMStore.fail(callback, V2TIMStore.ERR_INVALID_PARAMETERS, "application is null");
            return;
        }
        V2TIMStore.GroupApplication record = application.getRecord();
        V2TIMStore.Group group = findGroup(record.mGroupID, callback);
        if (group == null) {
            return;
        }
        if (record.mHandled || !group.mApplications.contains(record)) {
            V2TIMStore.fail(callback, V2TIMStore.ERR_INVALID_PARAMETERS, "the application was already handled");
            return;
        }
        record.mHandled = true;
        record.mHandler = me.mUserID;
        record.mHandleResult = agree ? 1 : 0;
        record.mHandledMsg = reason;
        boolean entered = agree && !group.mMembers.containsKey(record.mFromUser);
        if (entered) {
            group.mMembers.put(record.mFromUser, new V2TIMStore.Member(record.mFromUser, V2TIMStore.ROLE_MEMBER,
                    V2TIMStore.now()));
        }
        V2TIMStore.ok(callback);
        V2TIMGroupListener listener = mStore.groupListener();
        if (listener == null) {
            return;
        }
        if (entered) {
            listener.onMemberEnter(group.mGroupID, memberList(group, record.mFromUser));
        }
        if (mStore.isLogin(record.mFromUser)) {
            listener.onApplicationProcessed(group.mGroupID, mStore.memberInfo(group, me.mUserID, me.mUserID), agree,
                    reason);
        }
    }

    /** Marks the login user's visible pending applications as read. */
    public void setGroupApplicationRead(V2TIMCallback callback) {
        V2TIMStore.User me = mStore.requireLogin(callback);
        if (me == null) {
            return;
        }
        for (V2TIMStore.GroupApplication application : visibleApplications(me)) {
            application.mReadBy.add(me.mUserID);
        }
        V2TIMStore.ok(callback);
    }

    private List<V2TIMStore.GroupApplication> visibleApplications(V2TIMStore.User me) {
        List<V2TIMStore.GroupApplication> list = new ArrayList<>();
        for (V2TIMStore.Group group : mStore.mGroups.values()) {
            if (group.roleOf(me.mUserID) >= V2TIMStore.ROLE_ADMIN) {
                list.addAll(group.mApplications);
            }
        }
        Collections.sort(list, (a, b) -> Long.compare(b.mAddTime, a.mAddTime));
        return list;
    }

    // ---- checks ----

    private V2TIMStore.Group findGroup(String groupID, V2TIMCallback callback) {
        V2TIMStore.Group group = mStore.group(groupID);
        if (group == null) {
            V2TIMStore.fail(callback, V2TIMStore.isEmpty(groupID) ? V2TIMStore.ERR_INVALID_PARAMETERS
                    : V2TIMStore.ERR_GROUP_NOT_FOUND, "group not found: " + groupID);
        }
        return group;
    }

    private <T> V2TIMStore.Group findGroup(String groupID, V2TIMValueCallback<T> callback) {
        V2TIMStore.Group group = mStore.group(groupID);
        if (group == null) {
            V2TIMStore.fail(callback, V2TIMStore.isEmpty(groupID) ? V2TIMStore.ERR_INVALID_PARAMETERS
                    : V2TIMStore.ERR_GROUP_NOT_FOUND, "group not found: " + groupID);
        }
        return group;
    }

    private V2TIMStore.Member requireMember(V2TIMStore.Group group, V2TIMStore.User me, V2TIMCallback callback) {
        V2TIMStore.Member member = group.mMembers.get(me.mUserID);
        if (member == null) {
            V2TIMStore.fail(callback, V2TIMStore.ERR_GROUP_PERMISSION_DENIED,
                    "not a member of group " + group.mGroupID);
        }
        return member;
    }

    private <T> V2TIMStore.Member requireMember(V2TIMStore.Group group, V2TIMStore.User me,
                                                V2TIMValueCallback<T> callback) {
        V2TIMStore.Member member = group.mMembers.get(me.mUserID);
        if (member == null) {
            V2TIMStore.fail(callback, V2TIMStore.ERR_GROUP_PERMISSION_DENIED,
                    "not a member of group " + group.mGroupID);
        }
        return member;
    }

    /** The member a call acts on; onError when the ID is empty or not a member. */
    private V2TIMStore.Member findTarget(V2TIMStore.Group group, String userID, V2TIMCallback callback) {
        V2TIMStore.Member member = userID == null ? null : group.mMembers.get(userID);
        if (member == null) {
            V2TIMStore.fail(callback, V2TIMStore.ERR_INVALID_PARAMETERS, "not a member of the group: " + userID);
        }
        return member;
    }

    private List<V2TIMGroupMemberInfo> memberList(V2TIMStore.Group group, String userID) {
        List<V2TIMGroupMemberInfo> list = new ArrayList<>();
        list.add(mStore.memberInfo(group, userID, mStore.mLoginUser));
        return list;
    }
}
