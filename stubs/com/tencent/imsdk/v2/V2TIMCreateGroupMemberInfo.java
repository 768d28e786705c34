package com.tencent.imsdk.v2;

/** Stand-in for the Tencent IM SDK's initial member of a new group: user ID and role (0 = member). */
public class V2TIMCreateGroupMemberInfo {
    private String mUserID;
    private int mRole;

    public V2TIMCreateGroupMemberInfo() {
    }

    public void setUserID(String userID) {
        mUserID = userID;
    }

    public void setRole(int role) {
        mRole = role;
    }

    String getUserID() {
        return mUserID;
    }

    int getRole() {
        return mRole;
    }
}
