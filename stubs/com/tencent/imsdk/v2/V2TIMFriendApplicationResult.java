package com.tencent.imsdk.v2;

import java.util.List;

/** Stand-in for the Tencent IM SDK's friend application list: unread come-in count and the list. */
public class V2TIMFriendApplicationResult {
    private final int mUnreadCount;
    private final List<V2TIMFriendApplication> mFriendApplicationList;

    V2TIMFriendApplicationResult(int unreadCount, List<V2TIMFriendApplication> friendApplicationList) {
        mUnreadCount = unreadCount;
        mFriendApplicationList = friendApplicationList;
    }

    public int getUnreadCount() {
        return mUnreadCount;
    }

    public List<V2TIMFriendApplication> getFriendApplicationList() {
        return mFriendApplicationList;
    }
}
