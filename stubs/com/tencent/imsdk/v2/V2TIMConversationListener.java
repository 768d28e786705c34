package com.tencent.imsdk.v2;

import java.util.List;

/** Stand-in for the Tencent IM SDK's conversation listener; every event is a no-op here. */
public class V2TIMConversationListener {
    public void onSyncServerStart() {
    }

    public void onSyncServerFinish() {
    }

    public void onSyncServerFailed() {
    }

    public void onNewConversation(List<V2TIMConversation> conversationList) {
    }

    public void onConversationChanged(List<V2TIMConversation> conversationList) {
    }
}
