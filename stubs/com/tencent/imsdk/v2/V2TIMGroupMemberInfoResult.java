package com.tencent.imsdk.v2;

import java.util.List;

/** Stand-in for the Tencent IM SDK's member list page: the members and the next page's seq (0 = done). */
public class V2TIMGroupMemberInfoResult {
    private final long mNextSeq;
    private final List<V2TIMGroupMemberFullInfo> mMemberInfoList;

    V2TIMGroupMemberInfoResult(long nextSeq, List<V2TIMGroupMemberFullInfo> memberInfoList) {
        mNextSeq = nextSeq;
        mMemberInfoList = memberInfoList;
    }

    public long getNextSeq() {
        return mNextSeq;
    }

    public List<V2TIMGroupMemberFullInfo> getMemberInfoList() {
        return mMemberInfoList;
    }
}
