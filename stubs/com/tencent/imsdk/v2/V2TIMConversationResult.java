package com.tencent.imsdk.v2;

import java.util.List;

/** Stand-in for the Tencent IM SDK's conversation list page: the page, next seq and whether it is the end. */
public class V2TIMConversationResult {
    private final long mNextSeq;
    private final boolean mFinished;
    private final List<V2TIMConversation> mConversationList;

    V2TIMConversationResult(long nextSeq, boolean finished, List<V2TIMConversation> conversationList) {
        mNextSeq = nextSeq;
        mFinished = finished;
        mConversationList = conversationList;
    }

    public long getNextSeq() {
        return mNextSeq;
    }

    public boolean isFinished() {
        return mFinished;
    }

    public List<V2TIMConversation> getConversationList() {
        return mConversationList;
    }
}
