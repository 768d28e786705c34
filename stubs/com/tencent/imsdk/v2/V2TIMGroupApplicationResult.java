package com.tencent.imsdk.v2;

import java.util.List;

/** Stand-in for the Tencent IM SDK's group application list: unread count and the applications. */
public class V2TIMGroupApplicationResult {
    private final int mUnreadCount;
    private final List<V2TIMGroupApplication> mGroupApplicationList;

    V2TIMGroupApplicationResult(int unreadCount, List<V2TIMGroupApplication> groupApplicationList) {
        mUnreadCount = unreadCount;
        mGroupApplicationList = groupApplicationList;
    }

    public int getUnreadCount() {
        return mUnreadCount;
    }

    public List<V2TIMGroupApplication> getGroupApplicationList() {
        return mGroupApplicationList;
    }
}
