package com.tencent.imsdk.v2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the Tencent IM SDK's conversation manager: the login user's own conversations in
 * the in-process store, newest message first, with paging, delete and drafts.
 */
public class V2TIMConversationManager {
    static final V2TIMConversationManager sInstance = new V2TIMConversationManager();

    private final V2TIMStore mStore = V2TIMStore.get();

    V2TIMConversationManager() {
    }

    /** Null removes the listener. */
    public void setConversationListener(V2TIMConversationListener listener) {
        mStore.mConversationListener = listener;
    }

    /** nextSeq is the index to start at; the answer's nextSeq is where the next page starts. */
    public void getConversationList(long nextSeq, int count, V2TIMValueCallback<V2TIMConversationResult> callback) {
        V2TIMStore.User me = mStore.requireLogin(callback);
        if (me == null) {
            return;
        }
        // Served from the in-process store alone, unlike Tencent IM, which syncs conversations
        // from its server.
        List<V2TIMStore.Conversation> all = new ArrayList<>(me.mConversations.values());
        Collections.sort(all, (a, b) -> Long.compare(orderKey(b), orderKey(a)));
        int from = (int) Math.min(nextSeq, all.size());
        int to = Math.min(from + count, all.size());
        List<V2TIMConversation> page = new ArrayList<>();
        for (V2TIMStore.Conversation conversation : all.subList(from, to)) {
            page.add(mStore.conversation(me, conversation));
        }
        V2TIMStore.ok(callback, new V2TIMConversationResult(to, to >= all.size(), page));
    }

    private static long orderKey(V2TIMStore.Conversation conversation) {
        V2TIMMessage last = conversation.lastMessage();
        return last == null ? 0 : last.mSeq;
    }

    /** Removes the conversation and the login user's messages in it. */
    public void deleteConversation(String conversationID, V2TIMCallback callback) {
        V2TIMStore.User me = mStore.requireLogin(callback);
        if (me == null) {
            return;
        }
        V2TIMStore.Conversation conversation = conversationID == null ? null : me.mConversations.remove(conversationID);
        if (conversation == null) {
            V2TIMStore.fail(callback, V2TIMStore.ERR_INVALID_CONVERSATION, "conversation not found: " + conversationID);
            return;
        }
        for (V2TIMMessage message : conversation.mMessages) {
            mStore.forgetCopy(message);
        }
        V2TIMStore.ok(callback);
    }

    /** An empty draft clears the draft and its time. */
    public void setConversationDraft(String conversationID, String draftText, V2TIMCallback callback) {
        V2TIMStore.User me = mStore.requireLogin(callback);
        if (me == null) {
            return;
        }
        V2TIMStore.Conversation conversation = conversationID == null ? null : me.mConversations.get(conversationID);
        if (conversation == null) {
            V2TIMStore.fail(callback, V2TIMStore.ERR_INVALID_CONVERSATION, "conversation not found: " + conversationID);
            return;
        }
        boolean empty = V2TIMStore.isEmpty(draftText);
        conversation.mDraftText = empty ? null : draftText;
        conversation.mDraftTimestamp = empty ? 0 : V2TIMStore.now();
        V2TIMStore.ok(callback);
        mStore.conversationEvent(me, conversation, false);
    }
}
