/*
 * Turns the IM SDK's V2TIM callback and listener interfaces into JSON events sent to a Weex
 * JSCallback, so script code gets every SDK result as a JSONObject whose "event" key names what
 * happened. Each builder closes over the JSCallback it is given, and SDK payload objects are
 * turned into JSON by JsonHelper. Messages delivered through the message callbacks and the receive
 * listener are stored in MsgCache before they are serialized. One-shot results go out through
 * invoke, and repeating events such as listener events or progress go out through
 * invokeAndKeepAlive so that the same JSCallback can fire again. The class holds no state of its
 * own, so the builders can be called in any order.
 */
package com.dornenix.oa.uniplugin_tim.helpers;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.taobao.weex.bridge.JSCallback;
import com.tencent.imsdk.v2.V2TIMAdvancedMsgListener;
import com.tencent.imsdk.v2.V2TIMCallback;
import com.tencent.imsdk.v2.V2TIMConversation;
import com.tencent.imsdk.v2.V2TIMConversationListener;
import com.tencent.imsdk.v2.V2TIMConversationResult;
import com.tencent.imsdk.v2.V2TIMDownloadCallback;
import com.tencent.imsdk.v2.V2TIMElem;
import com.tencent.imsdk.v2.V2TIMGroupApplicationResult;
import com.tencent.imsdk.v2.V2TIMGroupChangeInfo;
import com.tencent.imsdk.v2.V2TIMGroupInfo;
import com.tencent.imsdk.v2.V2TIMGroupInfoResult;
import com.tencent.imsdk.v2.V2TIMGroupListener;
import com.tencent.imsdk.v2.V2TIMGroupMemberChangeInfo;
import com.tencent.imsdk.v2.V2TIMGroupMemberFullInfo;
import com.tencent.imsdk.v2.V2TIMGroupMemberInfo;
import com.tencent.imsdk.v2.V2TIMGroupMemberInfoResult;
import com.tencent.imsdk.v2.V2TIMGroupMemberOperationResult;
import com.tencent.imsdk.v2.V2TIMMessage;
import com.tencent.imsdk.v2.V2TIMMessageReceipt;
import com.tencent.imsdk.v2.V2TIMSDKListener;
import com.tencent.imsdk.v2.V2TIMSendCallback;
import com.tencent.imsdk.v2.V2TIMUserFullInfo;
import com.tencent.imsdk.v2.V2TIMValueCallback;

import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Static factory methods only, with no fields, so every returned callback keeps its own captured
 * JSCallback and two builds never share anything.
 */
public class CallbackHelper {

    /**
     * 调用 error 回调
     * @param error
     */
    public static void invokeError(String error, JSCallback callback) {
        // With no script callback the error is dropped silently rather than thrown, so callers can
        // pass a null callback.
        if (callback == null) return;
        // The payload is {"event":"error","error":text}, which differs from the SDK failures built
        // below ("onError" with code and desc), so the script side has to handle both forms.
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("event", "error");
        jsonObject.put("error", error);
        // invoke is the one-shot Weex call, so this callback cannot be used again after reporting
        // the error.
        callback.invoke(jsonObject);
    }

    /**
     * Reports a message that is about to be sent, tagged with a fresh local id, and leaves the
     * callback alive so the same JSCallback can still carry later events.
     */
    public static void invokeSendMessage(V2TIMMessage msg, JSCallback jsCallback) {
        if (jsCallback == null) return;
        // A new random UUID is made on every call and is not stored in this class, so the id
        // exists only in the payload given to the script side.
        UUID uuid = UUID.randomUUID();

        JSONObject send = new JSONObject();
        send.put("event", "send");
        send.put("local_id", uuid.toString());
        send.put("msg", JsonHelper.parseMessage(msg));
        // invokeAndKeepAlive is used instead of invoke so that this first "send" event does not
        // use up the callback.
        jsCallback.invokeAndKeepAlive(send);
    }

    /**
     * Always returns a non-null V2TIMCallback, even when jsCallback is null; in that case both
     * methods return early and the SDK result is dropped.
     */
    public static V2TIMCallback buildCallback(JSCallback jsCallback) {
        return new V2TIMCallback() {
            @Override
            public void onError(int code, String desc) {
                if (jsCallback == null) return;
                JSONObject obj = new JSONObject();
                obj.put("event", "onError");
                obj.put("code", code);
                obj.put("desc", desc);
                // Success and error are both final, so each uses invoke and the script callback
                // fires at most once through this path.
                jsCallback.invoke(obj);
            }

            @Override
            public void onSuccess() {
                if (jsCallback == null) return;
                JSONObject obj = new JSONObject();
                obj.put("event", "onSuccess");
                jsCallback.invoke(obj);
            }
        };
    }

    /**
     * Same shape as buildCallback, but onSuccess also sends the SDK's string result.
     */
    public static V2TIMValueCallback<String> buildStringValueCallback(JSCallback jsCallback) {
        return new V2TIMValueCallback<String>() {
            @Override
            public void onError(int code, String desc) {
                if (jsCallback == null)
                    return;
                JSONObject obj = new JSONObject();
                obj.put("event", "onError");
                obj.put("code", code);
                obj.put("desc", desc);
                jsCallback.invoke(obj);
            }

            @Override
            public void onSuccess(String s) {
                if (jsCallback == null)
                    return;
                JSONObject obj = new JSONObject();
                obj.put("event", "onSuccess");
                // The string goes under "value" as given, so a null result is stored as a null
                // value under that key.
                obj.put("value", s);
                jsCallback.invoke(obj);
            }
        };
    }

    /**
     * Unlike most builders here, this one returns null when there is no script callback, so the
     * caller gets null instead of a listener that does nothing.
     */
    public static V2TIMConversationListener buildConversationListener(JSCallback jsCallback) {
        if (jsCallback == null) {
            return null;
        }
        return new V2TIMConversationListener() {
            @Override
            public void onSyncServerStart() {
                // The three sync-state events carry only their event name; because the null check
                // ran at build time, no per-event check is needed.
                JSONObject obj = createEventObj("onSyncServerStart");
                jsCallback.invokeAndKeepAlive(obj);
            }

            @Override
            public void onSyncServerFinish() {
                JSONObject obj = createEventObj("onSyncServerFinish");
                jsCallback.invokeAndKeepAlive(obj);
            }

            @Override
            public void onSyncServerFailed() {
                JSONObject obj = createEventObj("onSyncServerFailed");
                jsCallback.invokeAndKeepAlive(obj);
            }

            @Override
            public void onNewConversation(List<V2TIMConversation> conversationList) {
                JSONObject obj = createEventObj("onNewConversation");
                // The changed or new conversations go out as one list under "conversationList",
                // serialized by JsonHelper, and the callback is kept alive because the listener
                // fires many times.
                obj.put("conversationList", JsonHelper.parseConversationList(conversationList));
                jsCallback.invokeAndKeepAlive(obj);
            }

            @Override
            public void onConversationChanged(List<V2TIMConversation> conversationList) {
                JSONObject obj = createEventObj("onConversationChanged");
                obj.put("conversationList", JsonHelper.parseConversationList(conversationList));
                jsCallback.invokeAndKeepAlive(obj);
            }
        };
    }

    /**
     * Always returns a listener; each method checks jsCallback itself, and every event is sent
     * with invokeAndKeepAlive because group events keep coming for as long as the listener stays
     * registered.
     */
    public static V2TIMGroupListener buildGroupListener(JSCallback jsCallback) {
        return new V2TIMGroupListener() {
            @Override
            public void onMemberEnter(String groupID, List<V2TIMGroupMemberInfo> memberList) {
                if (jsCallback == null) return;
                JSONObject obj = createEventObj("onMemberEnter");
                // Payload keys copy the SDK parameter names, so script code reads "groupID",
                // "memberList" and the like under the same names the SDK uses.
                obj.put("groupID", groupID);
                obj.put("memberList", JsonHelper.parseGroupMemberInfoList(memberList));
                jsCallback.invokeAndKeepAlive(obj);
            }

            @Override
            public void onMemberLeave(String groupID, V2TIMGroupMemberInfo member) {
                if (jsCallback == null) return;
                JSONObject obj = createEventObj("onMemberLeave");
                obj.put("groupID", groupID);
                obj.put("member", JsonHelper.parseGroupMemberInfo(member));
                jsCallback.invokeAndKeepAlive(obj);
            }

            @Override
            public void onMemberInvited(String groupID, V2TIMGroupMemberInfo opUser, List<V2TIMGroupMemberInfo> memberList) {
                if (jsCallback == null) return;
                JSONObject obj = createEventObj("onMemberInvited");
                obj.put("groupID", groupID);
                // opUser is the member who did the action and memberList holds the members it
                // affected; both are serialized separately by JsonHelper.
                obj.put("opUser", JsonHelper.parseGroupMemberInfo(opUser));
                obj.put("memberList", JsonHelper.parseGroupMemberInfoList(memberList));
                jsCallback.invokeAndKeepAlive(obj);
            }

            @Override
            public void onMemberKicked(String groupID, V2TIMGroupMemberInfo opUser, List<V2TIMGroupMemberInfo> memberList) {
                if (jsCallback == null) return;
                JSONObject obj = createEventObj("onMemberKicked");
                obj.put("groupID", groupID);
                obj.put("opUser", JsonHelper.parseGroupMemberInfo(opUser));
                obj.put("memberList", JsonHelper.parseGroupMemberInfoList(memberList));
                jsCallback.invokeAndKeepAlive(obj);
            }

            @Override
            public void onMemberInfoChanged(String groupID, List<V2TIMGroupMemberChangeInfo> v2TIMGroupMemberChangeInfoList) {
                if (jsCallback == null) return;
                JSONObject obj = createEventObj("onMemberInfoChanged");
                obj.put("groupID", groupID);
                // The key keeps the SDK's long parameter name, so script handlers must read
                // "v2TIMGroupMemberChangeInfoList", not a shorter form.
                obj.put("v2TIMGroupMemberChangeInfoList", JsonHelper.parseGroupMemberChangeInfoList(v2TIMGroupMemberChangeInfoList));
                jsCallback.invokeAndKeepAlive(obj);
            }

            @Override
            public void onGroupCreated(String groupID) {
                if (jsCallback == null) return;
                JSONObject obj = createEventObj("onGroupCreated");
                // Only the group id is sent for a created group; no member data comes with this
                // event.
                obj.put("groupID", groupID);
                jsCallback.invokeAndKeepAlive(obj);
            }

            @Override
            public void onGroupDismissed(String groupID, V2TIMGroupMemberInfo opUser) {
                if (jsCallback == null) return;
                JSONObject obj = createEventObj("onGroupDismissed");
                obj.put("groupID", groupID);
                obj.put("opUser", JsonHelper.parseGroupMemberInfo(opUser));
                jsCallback.invokeAndKeepAlive(obj);
            }

            @Override
            public void onGroupRecycled(String groupID, V2TIMGroupMemberInfo opUser) {
                if (jsCallback == null) return;
                JSONObject obj = createEventObj("onGroupRecycled");
                obj.put("groupID", groupID);
                obj.put("opUser", JsonHelper.parseGroupMemberInfo(opUser));
                jsCallback.invokeAndKeepAlive(obj);
            }

            @Override
            public void onGroupInfoChanged(String groupID, List<V2TIMGroupChangeInfo> changeInfos) {
                if (jsCallback == null) return;
                JSONObject obj = createEventObj("onGroupInfoChanged");
                obj.put("groupID", groupID);
                obj.put("changeInfos", JsonHelper.parseGroupChangeInfoList(changeInfos));
                jsCallback.invokeAndKeepAlive(obj);
            }

            @Override
            public void onReceiveJoinApplication(String groupID, V2TIMGroupMemberInfo member, String opReason) {
                if (jsCallback == null) return;
                JSONObject obj = createEventObj("onReceiveJoinApplication");
                obj.put("groupID", groupID);
                obj.put("member", JsonHelper.parseGroupMemberInfo(member));
                // opReason is the applicant's request text and is passed through unchanged, null
                // included.
                obj.put("opReason", opReason);
                jsCallback.invokeAndKeepAlive(obj);
            }

            @Override
            public void onApplicationProcessed(String groupID, V2TIMGroupMemberInfo opUser, boolean isAgreeJoin, String opReason) {
                if (jsCallback == null) return;
                JSONObject obj = createEventObj("onApplicationProcessed");
                obj.put("groupID", groupID);
                obj.put("opUser", JsonHelper.parseGroupMemberInfo(opUser));
                // The join decision goes out as a JSON boolean next to the reason text.
                obj.put("isAgreeJoin", isAgreeJoin);
                obj.put("opReason", opReason);
                jsCallback.invokeAndKeepAlive(obj);
            }

            @Override
            public void onGrantAdministrator(String groupID, V2TIMGroupMemberInfo opUser, List<V2TIMGroupMemberInfo> memberList) {
                if (jsCallback == null) return;
                JSONObject obj = createEventObj("onGrantAdministrator");
                obj.put("groupID", groupID);
                obj.put("opUser", JsonHelper.parseGroupMemberInfo(opUser));
                obj.put("memberList", JsonHelper.parseGroupMemberInfoList(memberList));
                jsCallback.invokeAndKeepAlive(obj);
            }

            @Override
            public void onRevokeAdministrator(String groupID, V2TIMGroupMemberInfo opUser, List<V2TIMGroupMemberInfo> memberList) {
                if (jsCallback == null) return;
                JSONObject obj = createEventObj("onRevokeAdministrator");
                obj.put("groupID", groupID);
                obj.put("opUser", JsonHelper.parseGroupMemberInfo(opUser));
                obj.put("memberList", JsonHelper.parseGroupMemberInfoList(memberList));
                jsCallback.invokeAndKeepAlive(obj);
            }

            @Override
            public void onQuitFromGroup(String groupID) {
                if (jsCallback == null) return;
                JSONObject obj = createEventObj("onQuitFromGroup");
                obj.put("groupID", groupID);
                jsCallback.invokeAndKeepAlive(obj);
            }

            @Override
            public void onReceiveRESTCustomData(String groupID, byte[] customData) {
                if (jsCallback == null) return;
                JSONObject obj = createEventObj("onReceiveRESTCustomData");
                obj.put("groupID", groupID);
                // The raw bytes become a string using the platform default charset, so non-text
                // custom data may not survive the conversion.
                obj.put("customData", new String(customData));
                jsCallback.invokeAndKeepAlive(obj);
            }

            @Override
            public void onGroupAttributeChanged(String groupID, Map<String, String> groupAttributeMap) {
                if (jsCallback == null) return;
                JSONObject obj = createEventObj("onGroupAttributeChanged");
                obj.put("groupID", groupID);
                // Writing the map to a JSON string and parsing it back turns a plain Map into a
                // fastjson JSONObject before it is nested in the payload.
                obj.put("groupAttributeMap", JSONObject.parseObject(JSON.toJSONString(groupAttributeMap)));
                jsCallback.invokeAndKeepAlive(obj);
            }
        };
    }

    /**
     * Returns null when there is no script callback, so the SDK gets no callback object at all for
     * this request.
     */
    public static V2TIMValueCallback<V2TIMMessage> buildMessageValueCallback(JSCallback jsCallback) {
        if (jsCallback == null) return null;
        return new V2TIMValueCallback<V2TIMMessage>() {
            @Override
            public void onError(int code, String desc) {
                JSONObject obj = createEventObj("onError");
                obj.put("code", code);
                obj.put("desc", desc);
                jsCallback.invoke(obj);
            }

            @Override
            public void onSuccess(V2TIMMessage v2TIMMessage) {
                // The message is cached before it is serialized, so other code can find it in
                // MsgCache by the time the script side sees "onSuccess".
                MsgCache.put(v2TIMMessage);
                JSONObject obj = createEventObj("onSuccess");
                obj.put("message", JsonHelper.parseMessage(v2TIMMessage));
                jsCallback.invoke(obj);
            }
        };
    }

    /**
     * Returns a callback even for a null jsCallback; both methods then return early.
     */
    public static V2TIMValueCallback<List<V2TIMMessage>> buildMessageListValueCallback(JSCallback jsCallback) {
        return new V2TIMValueCallback<List<V2TIMMessage>>() {
            @Override
            public void onError(int code, String desc) {
                if (jsCallback == null) return;
                JSONObject obj = new JSONObject();
                obj.put("event", "onError");
                obj.put("code", code);
                obj.put("desc", desc);
                jsCallback.invoke(obj);
            }

            @Override
            public void onSuccess(List<V2TIMMessage> v2TIMMessages) {
                // The null check comes before the cache step, so with no script callback the
                // fetched messages are not put in MsgCache either.
                if (jsCallback == null) return;
                // The whole list is cached in one putList call before it is serialized under
                // "messageList".
                MsgCache.putList(v2TIMMessages);
                JSONObject obj = new JSONObject();
                obj.put("event", "onSuccess");
                obj.put("messageList", JsonHelper.parseMessageList(v2TIMMessages));
                jsCallback.invoke(obj);
            }
        };
    }

    /**
     * Progress events keep the callback alive and the final success or error uses invoke, so the
     * script side gets any number of "onProgress" events followed by one closing event.
     */
    public static V2TIMSendCallback<V2TIMMessage> buildSendCallback(JSCallback jsCallback) {
        return new V2TIMSendCallback<V2TIMMessage>() {
            @Override
            public void onProgress(int progress) {
                if (jsCallback == null) return;
                JSONObject obj = new JSONObject();
                obj.put("event", "onProgress");
                // progress is the SDK's int passed through, for example onProgress(40) gives
                // {"event":"onProgress","progress":40}.
                obj.put("progress", progress);
                jsCallback.invokeAndKeepAlive(obj);
            }

            @Override
            public void onError(int code, String desc) {
                if (jsCallback == null) return;
                JSONObject obj = new JSONObject();
                obj.put("event", "onError");
                obj.put("code", code);
                obj.put("desc", desc);
                jsCallback.invoke(obj);
            }

            @Override
            public void onSuccess(V2TIMMessage v2TIMMessage) {
                if (jsCallback == null) return;
                // The sent message is cached before it is serialized, matching the other
                // message-result callbacks.
                MsgCache.put(v2TIMMessage);
                JSONObject obj = new JSONObject();
                obj.put("event", "onSuccess");
                obj.put("message", JsonHelper.parseMessage(v2TIMMessage));
                jsCallback.invoke(obj);
            }
        };
    }

    /**
     * filePath is captured at build time because the SDK's onSuccess takes no arguments; it is the
     * only place the finished download's location comes from.
     */
    public static V2TIMDownloadCallback buildDownloadCallback(String filePath, JSCallback jsCallback) {
        return new V2TIMDownloadCallback() {
            @Override
            public void onProgress(V2TIMElem.V2ProgressInfo progressInfo) {
                if (jsCallback == null) return;
                JSONObject obj = new JSONObject();
                obj.put("event", "onProgress");
                // Each progress report is serialized by JsonHelper and sent with keep-alive, so it
                // can repeat until the download ends.
                obj.put("progressInfo", JsonHelper.parseProgressInfo(progressInfo));
                jsCallback.invokeAndKeepAlive(obj);
            }

            @Override
            public void onError(int code, String desc) {
                if (jsCallback == null) return;
                JSONObject obj = new JSONObject();
                obj.put("event", "onError");
                obj.put("code", code);
                obj.put("desc", desc);
                jsCallback.invoke(obj);
            }

            @Override
            public void onSuccess() {
                if (jsCallback == null) return;
                JSONObject obj = new JSONObject();
                obj.put("event", "onSuccess");
                // The path sent is whatever the caller passed in when building the callback, not a
                // value the SDK reports.
                obj.put("path", filePath);
                jsCallback.invoke(obj);
            }
        };
    }

    /**
     * Every SDK state event, failures included, uses invokeAndKeepAlive, since connection events
     * can repeat over the life of the SDK listener.
     */
    public static V2TIMSDKListener buildSDKListener(JSCallback jsCallback) {
        return new V2TIMSDKListener() {
            @Override
            public void onConnecting() {
                if (jsCallback == null) return;
                JSONObject obj = new JSONObject();
                obj.put("event", "onConnecting");
                jsCallback.invokeAndKeepAlive(obj);
            }

            @Override
            public void onConnectSuccess() {
                if (jsCallback == null) return;
                JSONObject obj = new JSONObject();
                obj.put("event", "onConnectSuccess");
                jsCallback.invokeAndKeepAlive(obj);
            }

            @Override
            public void onConnectFailed(int code, String error) {
                if (jsCallback == null) return;
                JSONObject obj = new JSONObject();
                obj.put("event", "onConnectFailed");
                obj.put("code", code);
                // This failure puts its text under "error", unlike the "desc" key used by the
                // request callbacks in this class.
                obj.put("error", error);
                jsCallback.invokeAndKeepAlive(obj);
            }

            @Override
            public void onKickedOffline() {
                if (jsCallback == null) return;
                JSONObject obj = new JSONObject();
                obj.put("event", "onKickedOffline");
                jsCallback.invokeAndKeepAlive(obj);
            }

            @Override
            public void onUserSigExpired() {
                if (jsCallback == null) return;
                JSONObject obj = new JSONObject();
                obj.put("event", "onUserSigExpired");
                jsCallback.invokeAndKeepAlive(obj);
            }

            @Override
            public void onSelfInfoUpdated(V2TIMUserFullInfo v2TIMUserFullInfo) {
                if (jsCallback == null) return;
                JSONObject obj = new JSONObject();
                obj.put("event", "onSelfInfoUpdated");
                // The updated profile goes under "info", serialized by JsonHelper.
                obj.put("info", JsonHelper.parseUserFullInfo(v2TIMUserFullInfo));
                jsCallback.invokeAndKeepAlive(obj);
            }
        };
    }

    /**
     * Each event checks jsCallback on its own; with a null callback the listener does nothing and
     * incoming messages are not cached.
     */
    public static V2TIMAdvancedMsgListener buildAdvancedMsgListener(JSCallback jsCallback) {
        return new V2TIMAdvancedMsgListener() {
            @Override
            public void onRecvNewMessage(V2TIMMessage msg) {
                if (jsCallback == null) return;
                // Incoming messages go into MsgCache before the script side is told, so a later
                // lookup by that message can find it.
                MsgCache.put(msg);
                JSONObject obj = new JSONObject();
                obj.put("event", "onRecvNewMessage");
                obj.put("msg", JsonHelper.parseMessage(msg));
                jsCallback.invokeAndKeepAlive(obj);
            }

            @Override
            public void onRecvC2CReadReceipt(List<V2TIMMessageReceipt> receiptList) {
                if (jsCallback == null) return;
                JSONObject obj = new JSONObject();
                obj.put("event", "onRecvC2CReadReceipt");
                // Read receipts go out as a list serialized by JsonHelper under "receiptList".
                obj.put("receiptList", JsonHelper.parseMessageReceiptList(receiptList));
                jsCallback.invokeAndKeepAlive(obj);
            }

            @Override
            public void onRecvMessageRevoked(String msgID) {
                if (jsCallback == null) return;
                JSONObject obj = new JSONObject();
                obj.put("event", "onRecvMessageRevoked");
                // Only the revoked message's id is sent; nothing here removes it from MsgCache.
                obj.put("msgID", msgID);
                jsCallback.invokeAndKeepAlive(obj);
            }
        };
    }

    /**
     * Returns a callback even for a null jsCallback; the conversation page result is serialized
     * whole by JsonHelper under "conversationResult".
     */
    public static V2TIMValueCallback<V2TIMConversationResult> buildConversationResultValueCallback(JSCallback jsCallback) {
        return new V2TIMValueCallback<V2TIMConversationResult>() {
            @Override
            public void onError(int code, String desc) {
                if (jsCallback == null) return;
                JSONObject obj = new JSONObject();
                obj.put("event", "onError");
                obj.put("code", code);
                obj.put("desc", desc);
                jsCallback.invoke(obj);
            }

            @Override
            public void onSuccess(V2TIMConversationResult v2TIMConversationResult) {
                if (jsCallback == null) return;
                JSONObject obj = new JSONObject();
                obj.put("event", "onSuccess");
                obj.put("conversationResult", JsonHelper.parseConversationResult(v2TIMConversationResult));
                jsCallback.invoke(obj);
            }
        };
    }

    /**
     * From here on each builder returns null for a null jsCallback, and the methods it returns
     * build payloads with createEventObj.
     */
    public static V2TIMValueCallback<List<V2TIMGroupInfo>> buildGroupInfoListValueCallback(JSCallback jsCallback) {
        if (jsCallback == null) return null;
        return new V2TIMValueCallback<List<V2TIMGroupInfo>>() {
            @Override
            public void onError(int code, String desc) {
                JSONObject obj = createEventObj("onError");
                obj.put("code", code);
                obj.put("desc", desc);
                jsCallback.invoke(obj);
            }

            @Override
            public void onSuccess(List<V2TIMGroupInfo> v2TIMGroupInfoList) {
                JSONObject obj = createEventObj("onSuccess");
                // The list of group infos goes under "groupInfoList"; the final invoke ends the
                // callback.
                obj.put("groupInfoList", JsonHelper.parseGroupInfoList(v2TIMGroupInfoList));
                jsCallback.invoke(obj);
            }
        };
    }

    public static V2TIMValueCallback<List<V2TIMGroupInfoResult>> buildGroupInfoResultListValueCallback(JSCallback jsCallback) {
        if (jsCallback == null) return null;
        return new V2TIMValueCallback<List<V2TIMGroupInfoResult>>() {
            @Override
            public void onError(int code, String desc) {
                JSONObject obj = createEventObj("onError");
                obj.put("code", code);
                obj.put("desc", desc);
                jsCallback.invoke(obj);
            }

            @Override
            public void onSuccess(List<V2TIMGroupInfoResult> v2TIMGroupInfoResultList) {
                JSONObject obj = createEventObj("onSuccess");
                // Per-group lookup results go under "groupInfoResultList", serialized by
                // JsonHelper.
                obj.put("groupInfoResultList", JsonHelper.parseGroupInfoResultList(v2TIMGroupInfoResultList));
                jsCallback.invoke(obj);
            }
        };
    }

    /**
     * Returns null without a script callback; on success the attribute map is sent under
     * "groupAttributes".
     */
    public static V2TIMValueCallback<Map<String, String>> buildGroupAttributesValueCallback(JSCallback jsCallback) {
        if (jsCallback == null) return null;
        return new V2TIMValueCallback<Map<String, String>>() {
            @Override
            public void onError(int code, String desc) {
                JSONObject obj = createEventObj("onError");
                obj.put("code", code);
                obj.put("desc", desc);
                jsCallback.invoke(obj);
            }

            @Override
            public void onSuccess(Map<String, String> stringMap) {
                JSONObject obj = createEventObj("onSuccess");
                // The same string round-trip as in onGroupAttributeChanged turns the Map into a
                // JSONObject.
                obj.put("groupAttributes", JSONObject.parseObject(JSON.toJSONString(stringMap)));
                jsCallback.invoke(obj);
            }
        };
    }

    public static V2TIMValueCallback<List<V2TIMGroupMemberFullInfo>> buildGroupMemberFullInfoListValueCallback(JSCallback jsCallback) {
        if (jsCallback == null) return null;
        return new V2TIMValueCallback<List<V2TIMGroupMemberFullInfo>>() {
            @Override
            public void onError(int code, String desc) {
                JSONObject obj = createEventObj("onError");
                obj.put("code", code);
                obj.put("desc", desc);
                jsCallback.invoke(obj);
            }

            @Override
            public void onSuccess(List<V2TIMGroupMemberFullInfo> v2TIMGroupMemberFullInfoList) {
                JSONObject obj = createEventObj("onSuccess");
                // Full member records go out under "groupMemberFullInfoList", serialized by
                // JsonHelper.
                obj.put("groupMemberFullInfoList", JsonHelper.parseGroupMemberFullInfoList(v2TIMGroupMemberFullInfoList));
                jsCallback.invoke(obj);
            }
        };
    }

    public static V2TIMValueCallback<List<V2TIMGroupMemberOperationResult>> buildGroupMemberOperationResultListValueCallback(JSCallback jsCallback) {
        if (jsCallback == null) return null;
        return new V2TIMValueCallback<List<V2TIMGroupMemberOperationResult>>() {
            @Override
            public void onError(int code, String desc) {
                JSONObject obj = createEventObj("onError");
                obj.put("code", code);
                obj.put("desc", desc);
                jsCallback.invoke(obj);
            }

            @Override
            public void onSuccess(List<V2TIMGroupMemberOperationResult> v2TIMGroupMemberOperationResultList) {
                JSONObject obj = createEventObj("onSuccess");
                // Per-member operation results go under "groupMemberOperationResultList", one JSON
                // item for each SDK result.
                obj.put("groupMemberOperationResultList", JsonHelper.parseGroupMemberOperationResultList(v2TIMGroupMemberOperationResultList));
                jsCallback.invoke(obj);
            }
        };
    }

    public static V2TIMValueCallback<List<V2TIMUserFullInfo>> buildUserFullInfoListValueCallback(JSCallback jsCallback) {
        if (jsCallback == null) return null;
        return new V2TIMValueCallback<List<V2TIMUserFullInfo>>() {
            @Override
            public void onError(int code, String desc) {
                JSONObject obj = createEventObj("onError");
                obj.put("code", code);
                obj.put("desc", desc);
                jsCallback.invoke(obj);
            }

            @Override
            public void onSuccess(List<V2TIMUserFullInfo> v2TIMUserFullInfoList) {
                JSONObject obj = createEventObj("onSuccess");
                // User profiles are sent under "userFullInfoList" by a single invoke.
                obj.put("userFullInfoList", JsonHelper.parseUserFullInfoList(v2TIMUserFullInfoList));
                jsCallback.invoke(obj);
            }
        };
    }

    public static V2TIMValueCallback<V2TIMGroupMemberInfoResult> buildGroupMemberInfoResultValueCallback(JSCallback jsCallback) {
        if (jsCallback == null) return null;
        return new V2TIMValueCallback<V2TIMGroupMemberInfoResult>() {
            @Override
            public void onError(int code, String desc) {
                JSONObject obj = createEventObj("onError");
                obj.put("code", code);
                obj.put("desc", desc);
                jsCallback.invoke(obj);
            }

            @Override
            public void onSuccess(V2TIMGroupMemberInfoResult v2TIMGroupMemberInfoResult) {
                JSONObject obj = createEventObj("onSuccess");
                // The member page result is serialized whole under "groupMemberInfoResult".
                obj.put("groupMemberInfoResult", JsonHelper.parseGroupMemberInfoResult(v2TIMGroupMemberInfoResult));
                jsCallback.invoke(obj);
            }
        };
    }

    public static V2TIMValueCallback<V2TIMGroupApplicationResult> buildGroupApplicationResultValueCallback(JSCallback jsCallback) {
        if (jsCallback == null) return null;
        return new V2TIMValueCallback<V2TIMGroupApplicationResult>() {
            @Override
            public void onError(int code, String desc) {
                JSONObject obj = createEventObj("onError");
                obj.put("code", code);
                obj.put("desc", desc);
                jsCallback.invoke(obj);
            }

            @Override
            public void onSuccess(V2TIMGroupApplicationResult v2TIMGroupApplicationResult) {
                JSONObject obj = createEventObj("onSuccess");
                // The group application result is serialized whole under "groupApplicationResult".
                obj.put("groupApplicationResult", JsonHelper.parseGroupApplicationResult(v2TIMGroupApplicationResult));
                jsCallback.invoke(obj);
            }
        };
    }

    /**
     * Builds the base {"event": name} object that every payload in this class starts with; callers
     * then add their own keys before sending.
     */
    private static JSONObject createEventObj(String eventName) {
        JSONObject obj = new JSONObject();
        obj.put("event", eventName);
        return obj;
    }

}
