/*
 * Friend lists, applications, groups and the blacklist are kept in V2TIMStore rather than on the
 * SDK's server. Each call finishes before it returns: the callback runs first, then the login
 * user's listener, whereas the SDK answers after a server round trip.
 */
package com.tencent.imsdk.v2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for the Tencent IM SDK's friendship manager: friend lists (each user has their own, so
 * a friendship may be one-way), friend applications, friend groups and the blacklist, kept in the
 * in-process store. The target's allowType decides a friend request: 0 accepted at once, 1 filed
 * as an application, 2 refused. The login user's friend listener hears the changes.
 */
public class V2TIMFriendshipManager {
    static final V2TIMFriendshipManager sInstance = new V2TIMFriendshipManager();

    private static final int TYPE_SINGLE = 1;
    private static final int TYPE_BOTH = 2;
    private static final int ACCEPT_AGREE_AND_ADD = 2;
    private static final int APPLICATION_COME_IN = 1;
    private static final int APPLICATION_SEND_OUT = 2;

    private final V2TIMStore mStore = V2TIMStore.get();

    V2TIMFriendshipManager() {
    }

    /** Null removes the listener. */
    public void setFriendListener(V2TIMFriendshipListener listener) {
        mStore.mFriendshipListener = listener;
    }

    // ---- friend list ----

    public void getFriendList(V2TIMValueCallback<List<V2TIMFriendInfo>> callback) {
        V2TIMStore.User me = mStore.requireLogin(callback);
        if (me == null) {
            return;
        }
        V2TIMStore.ok(callback, friendInfos(me, me.mFriends.keySet()));
    }

    /** Per user: relation 0 none, 1 in my list, 2 I am in theirs, 3 both; and the friend entry. */
    public void getFriendsInfo(List<String> userIDList, V2TIMValueCallback<List<V2TIMFriendInfoResult>> callback) {
        V2TIMStore.User me = mStore.requireLogin(callback);
        if (me == null) {
            return;
        }
        if (userIDList.contains(null) || userIDList.contains("")) {
            V2TIMStore.fail(callback, V2TIMStore.ERR_INVALID_PARAMETERS, "userIDList has an empty ID");
            return;
        }
        List<V2TIMFriendInfoResult> results = new ArrayList<>();
        for (String userID : userIDList) {
            results.add(new V2TIMFriendInfoResult(0, "", mStore.relation(me, userID), mStore.friendInfo(me, userID)));
        }
        V2TIMStore.ok(callback, results);
    }

    /** Changes the remark (when set) of a user in the login user's list. */
    public void setFriendInfo(V2TIMFriendInfo info, V2TIMCallback callback) {
        // Only the remark is applied here; the SDK's setFriendInfo also saves the friend's custom
        // fields.
        V2TIMStore.User me = mStore.requireLogin(callback);
        if (me == null) {
            return;
        }
        if (info == null || V2TIMStore.isEmpty(info.getUserID())) {
            V2TIMStore.fail(callback, V2TIMStore.ERR_INVALID_PARAMETERS, "userID is empty");
            return;
        }
        String userID = info.getUserID();
        if (!me.mFriends.containsKey(userID)) {
            V2TIMStore.fail(callback, V2TIMStore.FRIEND_NOT_FRIEND, userID + " is not a friend");
            return;
        }
        if (info.isRemarkSet()) {
            me.mFriends.put(userID, info.getFriendRemark());
        }
        V2TIMStore.ok(callback);
        friendInfoChanged(me, Collections.singletonList(userID));
    }

    /**
     * Result code 0 when the users are now friends (addType 2 both ways, 1 only in my list), 30539
     * when an application waits for the target, and 30516 when the target takes no requests.
     */
    public void addFriend(V2TIMFriendAddApplication application,
                          V2TIMValueCallback<V2TIMFriendOperationResult> callback) {
        V2TIMStore.User me = mStore.requireLogin(callback);
        if (me == null) {
            return;
        }
        if (application == null || V2TIMStore.isEmpty(application.getUserID())) {
            V2TIMStore.fail(callback, V2TIMStore.ERR_INVALID_PARAMETERS, "invalid userID");
            return;
        }
        int addType = application.getAddType();
        String userID = application.getUserID();
        V2TIMStore.User target = mStore.user(userID);
        if (target.mAllowType == 2) {
            V2TIMStore.ok(callback, result(userID, V2TIMStore.FRIEND_DENY_ANY, "the user accepts no friend requests"));
            return;
        }
        if (target.mAllowType == 1) {
            removeApplication(me.mUserID, userID);
            V2TIMStore.FriendApplication record = new V2TIMStore.FriendApplication(me.mUserID, userID,
                    application.getAddWording(), application.getAddSource(), application.getFriendRemark(), addType,
                    V2TIMStore.now());
            mStore.mFriendApplications.add(record);
            V2TIMStore.ok(callback, result(userID, V2TIMStore.FRIEND_PENDING, "waiting for the user to confirm"));
            V2TIMFriendshipListener listener = mStore.friendshipListener();
            if (listener != null) {
                List<V2TIMFriendApplication> added = new ArrayList<>();
                added.add(mStore.friendApplication(record, me.mUserID));
                listener.onFriendApplicationListAdded(added);
            }
            return;
        }
        boolean added = befriend(me, userID, application.getFriendRemark());
        if (addType == TYPE_BOTH) {
            befriend(target, me.mUserID, null);
        }
        V2TIMStore.ok(callback, result(userID, 0, ""));
        if (added) {
            friendListAdded(me, userID);
        }
    }

    /** deleteType 1 removes the user from my list, 2 also removes me from theirs. */
    public void deleteFromFriendList(List<String> userIDList, int deleteType,
                                     V2TIMValueCallback<List<V2TIMFriendOperationResult>> callback) {
        V2TIMStore.User me = mStore.requireLogin(callback);
        if (me == null) {
            return;
        }
        List<V2TIMFriendOperationResult> results = new ArrayList<>();
        List<String> deleted = new ArrayList<>();
        for (String userID : userIDList) {
            boolean mine = userID != null && me.mFriends.containsKey(userID);
            boolean theirs = userID != null && deleteType == TYPE_BOTH
                    && mStore.user(userID).mFriends.containsKey(me.mUserID);
            if (!mine && !theirs) {
                results.add(result(userID, V2TIMStore.FRIEND_NOT_FRIEND, "not a friend"));
                continue;
            }
            if (mine) {
                unfriend(me, userID);
                deleted.add(userID);
            }
            if (theirs) {
                unfriend(mStore.user(userID), me.mUserID);
            }
            results.add(result(userID, 0, ""));
        }
        V2TIMStore.ok(callback, results);
        V2TIMFriendshipListener listener = mStore.friendshipListener();
        if (listener != null && !deleted.isEmpty()) {
            listener.onFriendListDeleted(deleted);
        }
    }

    /** checkType 1 looks only at my list (result type 0 or 1), 2 at both lists (0..3). */
    public void checkFriend(String userID, int checkType, V2TIMValueCallback<V2TIMFriendCheckResult> callback) {
        V2TIMStore.User me = mStore.requireLogin(callback);
        if (me == null) {
            return;
        }
        if (V2TIMStore.isEmpty(userID)) {
            V2TIMStore.fail(callback, V2TIMStore.ERR_INVALID_PARAMETERS, "userID is empty");
            return;
        }
        int relation = mStore.relation(me, userID);
        if (checkType == TYPE_SINGLE) {
            relation &= 1;
        }
        V2TIMStore.ok(callback, new V2TIMFriendCheckResult(userID, 0, "", relation));
    }

    // ---- friend applications ----

    /** Applications sent to the login user (type 1) and sent by them (type 2), newest first. */
    public void getFriendApplicationList(V2TIMValueCallback<V2TIMFriendApplicationResult> callback) {
        V2TIMStore.User me = mStore.requireLogin(callback);
        if (me == null) {
            return;
        }
        List<V2TIMFriendApplication> list = new ArrayList<>();
        int unread = 0;
        for (int i = mStore.mFriendApplications.size() - 1; i >= 0; i--) {
            V2TIMStore.FriendApplication record = mStore.mFriendApplications.get(i);
            boolean comeIn = record.mToUser.equals(me.mUserID);
            if (comeIn || record.mFromUser.equals(me.mUserID)) {
                list.add(mStore.friendApplication(record, me.mUserID));
                if (comeIn && !record.mRead) {
                    unread++;
                }
            }
        }
        V2TIMStore.ok(callback, new V2TIMFriendApplicationResult(unread, list));
    }

    /**
     * acceptType 1 agrees (the applicant gets me in their list, and I get them too when they asked
     * for both ways); 2 agrees and adds them to my list as well.
     */
    public void acceptFriendApplication(V2TIMFriendApplication application, int acceptType,
                                        V2TIMValueCallback<V2TIMFriendOperationResult> callback) {
        V2TIMStore.User me = mStore.requireLogin(callback);
        if (me == null) {
            return;
        }
        V2TIMStore.FriendApplication record = comeInRecord(me, application);
        if (record == null) {
            V2TIMStore.fail(callback, V2TIMStore.FRIEND_INVALID_REQUEST, "no such friend application");
            return;
        }
        mStore.mFriendApplications.remove(record);
        befriend(mStore.user(record.mFromUser), me.mUserID, record.mRemark);
        boolean added = false;
        if (acceptType == ACCEPT_AGREE_AND_ADD || record.mAddType == TYPE_BOTH) {
            added = befriend(me, record.mFromUser, null);
        }
        V2TIMStore.ok(callback, result(record.mFromUser, 0, ""));
        applicationDeleted(record.mFromUser);
        if (added) {
            friendListAdded(me, record.mFromUser);
        }
    }

    public void refuseFriendApplication(V2TIMFriendApplication application,
                                        V2TIMValueCallback<V2TIMFriendOperationResult> callback) {
        V2TIMStore.User me = mStore.requireLogin(callback);
        if (me == null) {
            return;
        }
        V2TIMStore.FriendApplication record = comeInRecord(me, application);
        if (record == null) {
            V2TIMStore.fail(callback, V2TIMStore.FRIEND_INVALID_REQUEST, "no such friend application");
            return;
        }
        mStore.mFriendApplications.remove(record);
        V2TIMStore.ok(callback, result(record.mFromUser, 0, ""));
        applicationDeleted(record.mFromUser);
    }

    /** Deletes an application sent to or by the login user. */
    public void deleteFriendApplication(V2TIMFriendApplication application, V2TIMCallback callback) {
        V2TIMStore.User me = mStore.requireLogin(callback);
        if (me == null) {
            return;
        }
        V2TIMStore.FriendApplication record = null;
        if (application != null && application.getType() == APPLICATION_SEND_OUT) {
            record = findApplication(me.mUserID, application.getUserID());
        } else if (application != null && application.getType() == APPLICATION_COME_IN) {
            record = findApplication(application.getUserID(), me.mUserID);
        }
        if (record == null) {
            V2TIMStore.fail(callback, V2TIMStore.FRIEND_INVALID_REQUEST, "no such friend application");
            return;
        }
        mStore.mFriendApplications.remove(record);
        V2TIMStore.ok(callback);
        applicationDeleted(application.getUserID());
    }

    public void setFriendApplicationRead(V2TIMCallback callback) {
        V2TIMStore.User me = mStore.requireLogin(callback);
        if (me == null) {
            return;
        }
        for (V2TIMStore.FriendApplication record : mStore.mFriendApplications) {
            if (record.mToUser.equals(me.mUserID)) {
                record.mRead = true;
            }
        }
        V2TIMStore.ok(callback);
        V2TIMFriendshipListener listener = mStore.friendshipListener();
        if (listener != null) {
            listener.onFriendApplicationListRead();
        }
    }

    // ---- blacklist ----

    /** Blacklisting a user ends the friendship both ways. */
    public void addToBlackList(List<String> userIDList, V2TIMValueCallback<List<V2TIMFriendOperationResult>> callback) {
        V2TIMStore.User me = mStore.requireLogin(callback);
        if (me == null) {
            return;
        }
        List<V2TIMFriendOperationResult> results = new ArrayList<>();
        List<String> blocked = new ArrayList<>();
        List<String> unfriended = new ArrayList<>();
        for (String userID : userIDList) {
            if (V2TIMStore.isEmpty(userID)) {
                results.add(result(userID, V2TIMStore.FRIEND_INVALID_REQUEST, "invalid userID"));
                continue;
            }
            if (me.mBlackList.add(userID)) {
                blocked.add(userID);
            }
            if (me.mFriends.containsKey(userID)) {
                unfriend(me, userID);
                unfriended.add(userID);
            }
            unfriend(mStore.user(userID), me.mUserID);
            results.add(result(userID, 0, ""));
        }
        V2TIMStore.ok(callback, results);
        V2TIMFriendshipListener listener = mStore.friendshipListener();
        if (listener == null) {
            return;
        }
        if (!unfriended.isEmpty()) {
            listener.onFriendListDeleted(unfriended);
        }
        if (!blocked.isEmpty()) {
            listener.onBlackListAdd(friendInfos(me, blocked));
        }
    }

    public void deleteFromBlackList(List<String> userIDList,
                                    V2TIMValueCallback<List<V2TIMFriendOperationResult>> callback) {
        V2TIMStore.User me = mStore.requireLogin(callback);
        if (me == null) {
            return;
        }
        List<V2TIMFriendOperationResult> results = new ArrayList<>();
        List<String> removed = new ArrayList<>();
        for (String userID : userIDList) {
            if (userID != null && me.mBlackList.remove(userID)) {
                removed.add(userID);
                results.add(result(userID, 0, ""));
            } else {
                results.add(result(userID, V2TIMStore.FRIEND_INVALID_REQUEST, "not in the blacklist"));
            }
        }
        V2TIMStore.ok(callback, results);
        V2TIMFriendshipListener listener = mStore.friendshipListener();
        if (listener != null && !removed.isEmpty()) {
            listener.onBlackListDeleted(removed);
        }
    }

    public void getBlackList(V2TIMValueCallback<List<V2TIMFriendInfo>> callback) {
        V2TIMStore.User me = mStore.requireLogin(callback);
        if (me == null) {
            return;
        }
        V2TIMStore.ok(callback, friendInfos(me, me.mBlackList));
    }

    // ---- friend groups ----

    /** Creates the group with the listed users that are friends (others: code 31704). */
    public void createFriendGroup(String groupName, List<String> userIDList,
                                  V2TIMValueCallback<List<V2TIMFriendOperationResult>> callback) {
        V2TIMStore.User me = mStore.requireLogin(callback);
        if (me == null) {
            return;
        }
        if (V2TIMStore.isEmpty(groupName)) {
            V2TIMStore.fail(callback, V2TIMStore.ERR_INVALID_PARAMETERS, "groupName is empty");
            return;
        }
        if (me.mFriendGroups.containsKey(groupName)) {
            V2TIMStore.fail(callback, V2TIMStore.FRIEND_INVALID_REQUEST, "friend group exists: " + groupName);
            return;
        }
        Set<String> members = new LinkedHashSet<>();
        me.mFriendGroups.put(groupName, members);
        List<V2TIMFriendOperationResult> results = addToGroup(me, members, userIDList);
        V2TIMStore.ok(callback, results);
        friendInfoChanged(me, succeeded(results));
    }

    /** The named groups that exist, or all of them when groupNameList is null or empty. */
    public void getFriendGroups(List<String> groupNameList, V2TIMValueCallback<List<V2TIMFriendGroup>> callback) {
        V2TIMStore.User me = mStore.requireLogin(callback);
        if (me == null) {
            return;
        }
        List<V2TIMFriendGroup> groups = new ArrayList<>();
        for (Map.Entry<String, Set<String>> entry : me.mFriendGroups.entrySet()) {
            if (groupNameList == null || groupNameList.isEmpty() || groupNameList.contains(entry.getKey())) {
                groups.add(new V2TIMFriendGroup(entry.getKey(), new ArrayList<>(entry.getValue())));
            }
        }
        V2TIMStore.ok(callback, groups);
    }

    public void deleteFriendGroup(List<String> groupNameList, V2TIMCallback callback) {
        V2TIMStore.User me = mStore.requireLogin(callback);
        if (me == null) {
            return;
        }
        Set<String> affected = new LinkedHashSet<>();
        for (String name : groupNameList) {
            Set<String> members = me.mFriendGroups.remove(name);
            if (members != null) {
                affected.addAll(members);
            }
        }
        V2TIMStore.ok(callback);
        friendInfoChanged(me, new ArrayList<>(affected));
    }

    public void renameFriendGroup(String oldName, String newName, V2TIMCallback callback) {
        V2TIMStore.User me = mStore.requireLogin(callback);
        if (me == null) {
            return;
        }
        if (V2TIMStore.isEmpty(newName)) {
            V2TIMStore.fail(callback, V2TIMStore.ERR_INVALID_PARAMETERS, "newName is empty");
            return;
        }
        if (oldName == null || !me.mFriendGroups.containsKey(oldName)) {
            V2TIMStore.fail(callback, V2TIMStore.FRIEND_INVALID_REQUEST, "friend group not found: " + oldName);
            return;
        }
        if (me.mFriendGroups.containsKey(newName)) {
            V2TIMStore.fail(callback, V2TIMStore.FRIEND_INVALID_REQUEST, "friend group exists: " + newName);
            return;
        }
        Map<String, Set<String>> renamed = new LinkedHashMap<>();
        for (Map.Entry<String, Set<String>> entry : me.mFriendGroups.entrySet()) {
            renamed.put(entry.getKey().equals(oldName) ? newName : entry.getKey(), entry.getValue());
        }
        me.mFriendGroups.clear();
        me.mFriendGroups.putAll(renamed);
        V2TIMStore.ok(callback);
        friendInfoChanged(me, new ArrayList<>(renamed.get(newName)));
    }

    public void addFriendsToFriendGroup(String groupName, List<String> userIDList,
                                        V2TIMValueCallback<List<V2TIMFriendOperationResult>> callback) {
        V2TIMStore.User me = mStore.requireLogin(callback);
        if (me == null) {
            return;
        }
        Set<String> members = groupName == null ? null : me.mFriendGroups.get(groupName);
        if (members == null) {
            V2TIMStore.fail(callback, V2TIMStore.FRIEND_INVALID_REQUEST, "friend group not found: " + groupName);
            return;
        }
        List<V2TIMFriendOperationResult> results = addToGroup(me, members, userIDList);
        V2TIMStore.ok(callback, results);
        friendInfoChanged(me, succeeded(results));
    }

    public void deleteFriendsFromFriendGroup(String groupName, List<String> userIDList,
                                             V2TIMValueCallback<List<V2TIMFriendOperationResult>> callback) {
        V2TIMStore.User me = mStore.requireLogin(callback);
        if (me == null) {
            return;
        }
        Set<String> members = groupName == null ? null : me.mFriendGroups.get(groupName);
        if (members == null) {
            V2TIMStore.fail(callback, V2TIMStore.FRIEND_INVALID_REQUEST, "friend group not found: " + groupName);
            return;
        }
        List<V2TIMFriendOperationResult> results = new ArrayList<>();
        if (userIDList != null) {
            for (String userID : userIDList) {
                results.add(members.remove(userID) ? result(userID, 0, "")
                        : result(userID, V2TIMStore.FRIEND_INVALID_REQUEST, "not in the friend group"));
            }
        }
        V2TIMStore.ok(callback, results);
        friendInfoChanged(me, succeeded(results));
    }

    // ---- helpers ----

    private List<V2TIMFriendOperationResult> addToGroup(V2TIMStore.User me, Set<String> members,
                                                        List<String> userIDList) {
        List<V2TIMFriendOperationResult> results = new ArrayList<>();
        if (userIDList == null) {
            return results;
        }
        for (String userID : userIDList) {
            if (userID != null && me.mFriends.containsKey(userID)) {
                members.add(userID);
                results.add(result(userID, 0, ""));
            } else {
                results.add(result(userID, V2TIMStore.FRIEND_NOT_FRIEND, "not a friend"));
            }
        }
        return results;
    }

    private static List<String> succeeded(List<V2TIMFriendOperationResult> results) {
        List<String> ids = new ArrayList<>();
        for (V2TIMFriendOperationResult result : results) {
            if (result.getResultCode() == 0) {
                ids.add(result.getUserID());
            }
        }
        return ids;
    }

    private static V2TIMFriendOperationResult result(String userID, int code, String info) {
        return new V2TIMFriendOperationResult(userID, code, info);
    }

    private List<V2TIMFriendInfo> friendInfos(V2TIMStore.User owner, Iterable<String> userIDs) {
        List<V2TIMFriendInfo> infos = new ArrayList<>();
        for (String userID : userIDs) {
            infos.add(mStore.friendInfo(owner, userID));
        }
        return infos;
    }

    /** Puts userID into owner's list; false when it was there already. */
    private boolean befriend(V2TIMStore.User owner, String userID, String remark) {
        if (owner.mFriends.containsKey(userID)) {
            return false;
        }
        owner.mFriends.put(userID, remark);
        return true;
    }

    private void unfriend(V2TIMStore.User owner, String userID) {
        owner.mFriends.remove(userID);
        for (Set<String> members : owner.mFriendGroups.values()) {
            members.remove(userID);
        }
    }

    private V2TIMStore.FriendApplication findApplication(String from, String to) {
        for (V2TIMStore.FriendApplication record : mStore.mFriendApplications) {
            if (record.mFromUser.equals(from) && record.mToUser.equals(to)) {
                return record;
            }
        }
        return null;
    }

    private V2TIMStore.FriendApplication comeInRecord(V2TIMStore.User me, V2TIMFriendApplication application) {
        if (application == null || application.getType() != APPLICATION_COME_IN) {
            return null;
        }
        return findApplication(application.getUserID(), me.mUserID);
    }

    private void removeApplication(String from, String to) {
        V2TIMStore.FriendApplication old = findApplication(from, to);
        if (old != null) {
            mStore.mFriendApplications.remove(old);
        }
    }

    private void friendListAdded(V2TIMStore.User me, String userID) {
        V2TIMFriendshipListener listener = mStore.friendshipListener();
        if (listener != null) {
            listener.onFriendListAdded(friendInfos(me, Collections.singletonList(userID)));
        }
    }

    private void applicationDeleted(String userID) {
        V2TIMFriendshipListener listener = mStore.friendshipListener();
        if (listener != null) {
            List<String> ids = new ArrayList<>();
            ids.add(userID);
            listener.onFriendApplicationListDeleted(ids);
        }
    }

    private void friendInfoChanged(V2TIMStore.User me, List<String> userIDs) {
        V2TIMFriendshipListener listener = mStore.friendshipListener();
        if (listener != null && !userIDs.isEmpty()) {
            listener.onFriendInfoChanged(friendInfos(me, userIDs));
        }
    }
}
