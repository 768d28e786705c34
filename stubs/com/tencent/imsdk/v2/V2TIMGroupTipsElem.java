package com.tencent.imsdk.v2;

import java.util.List;

/**
 * Stand-in for the Tencent IM SDK's group tips element, the notice the service itself writes into
 * a group (join, quit, kick...). This stand-in writes no such notices, so none is ever built.
 */
public class V2TIMGroupTipsElem extends V2TIMElem {
    private String mGroupID;
    private int mType;
    private V2TIMGroupMemberInfo mOpMember;
    private List<V2TIMGroupMemberInfo> mMemberList;
    private List<V2TIMGroupChangeInfo> mGroupChangeInfoList;
    private List<V2TIMGroupMemberChangeInfo> mMemberChangeInfoList;
    private int mMemberCount;

    V2TIMGroupTipsElem() {
    }

    public String getGroupID() {
        return mGroupID;
    }

    public int getType() {
        return mType;
    }

    public V2TIMGroupMemberInfo getOpMember() {
        return mOpMember;
    }

    public List<V2TIMGroupMemberInfo> getMemberList() {
        return mMemberList;
    }

    public List<V2TIMGroupChangeInfo> getGroupChangeInfoList() {
        return mGroupChangeInfoList;
    }

    public List<V2TIMGroupMemberChangeInfo> getMemberChangeInfoList() {
        return mMemberChangeInfoList;
    }

    public int getMemberCount() {
        return mMemberCount;
    }
}
