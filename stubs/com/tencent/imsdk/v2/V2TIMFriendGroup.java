package com.tencent.imsdk.v2;

import java.util.List;

/** Stand-in for the Tencent IM SDK's friend group of the login user: name and member IDs. */
public class V2TIMFriendGroup {
    private final String mName;
    private final List<String> mFriendIDList;

    V2TIMFriendGroup(String name, List<String> friendIDList) {
        mName = name;
        mFriendIDList = friendIDList;
    }

    public String getName() {
        return mName;
    }

    public long getFriendCount() {
        return mFriendIDList.size();
    }

    public List<String> getFriendIDList() {
        return mFriendIDList;
    }
}
