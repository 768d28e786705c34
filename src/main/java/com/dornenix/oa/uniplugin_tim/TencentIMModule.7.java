package com.dornenix.oa.uniplugin_tim;

import android.os.Build;

import androidx.annotation.RequiresApi;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.common.WXModule;
import com.tencent.imsdk.v2.V2TIMCallback;
import com.tencent.imsdk.v2.V2TIMConversationManager;
import com.tencent.imsdk.v2.V2TIMFriendInfo;
import com.tencent.imsdk.v2.V2TIMFriendshipManager;
import com.tencent.imsdk.v2.V2TIMGroupChangeInfo;
import com.tencent.imsdk.v2.V2TIMGroupInfo;
import com.tencent.imsdk.v2.V2TIMGroupListener;
import com.tencent.imsdk.v2.V2TIMGroupManager;
import com.tencent.imsdk.v2.V2TIMGroupMemberChangeInfo;
import com.tencent.imsdk.v2.V2TIMGroupMemberFullInfo;
import com.tencent.imsdk.v2.V2TIMGroupMemberInfo;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.imsdk.v2.V2TIMMessage;
import com.tencent.imsdk.v2.V2TIMMessageManager;
import com.tencent.imsdk.v2.V2TIMOfflinePushInfo;
import com.tencent.imsdk.v2.V2TIMSendCallback;
import com.tencent.imsdk.v2.V2TIMValueCallback;
import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

/**
 * Exposes the Tencent IM SDK to JavaScript through the Weex bridge. Every method here runs off the
 * UI thread (uiThread = false). One-shot results use invoke, so the JS callback fires once.
 * Listener events use invokeAndKeepAlive, so the same callback can be reused for every later
 * event.
 */
public class TencentIMModule extends WXModule {
    private V2TIMConversationManager mTIMConversationManager;
    private V2TIMFriendshipManager mTIMFriendshipManager;
    private V2TIMGroupManager mTIMGroupManager;
    private V2TIMManager mTIMManager;
    private V2TIMMessageManager mTIMMessageManager;
    /**
     * sendMessage always sends this field and never builds a message from its options. Whatever is
     * assigned here before the call is what goes out, and a null here is passed straight to the
     * SDK.
     */
    private V2TIMMessage mTIMMessage;

    private TIMMessageStorage messageStorage;

    /**
     * These hold the JS callbacks registered by the set*Listener methods. Each listener checks its
     * holder for null before emitting, so a null holder silences events without removing the SDK
     * listener.
     */
    private JSCallback advancedMsgListenerContext;
    private JSCallback conversationListenerContext;
    private JSCallback friendListenerContext;
    private JSCallback groupListenerContext;

    @JSMethod(uiThread = false)
    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    public void sendGroupCustomMessage(JSONObject options, final JSCallback callback) throws UnsupportedEncodingException {
        // A missing "customMsg" or "groupID" returns without invoking the callback, so the JS side
        // gets no reply. The same silent return applies to every required key in this class.
        if (!options.containsKey("customMsg")) {
            return;
        }
        if (!options.containsKey("groupID")) {
            return;
        }
        // The custom payload crosses the bridge as a string and is sent as UTF-8 bytes. The group
        // listener decodes onReceiveRESTCustomData with the same charset.
        byte[] customMsg = options.getString("customMsg").getBytes(StandardCharsets.UTF_8);
        String groupID = options.getString("groupID");
        int priority = 0;
        if (options.containsKey("priority")) {
            priority = options.getIntValue("priority");
        }
        // The raw JS priority, defaulting to 0 when absent, is mapped through txMessagePriority
        // before it reaches the SDK. JS and SDK priority values are therefore not assumed to be
        // the same.
        priority = this.txMessagePriority(priority);
        this.mTIMManager.sendGroupCustomMessage(customMsg, groupID, priority, new V2TIMValueCallback<V2TIMMessage>() {
            @Override
            public void onError(int code, String msg) {
                JSONObject result = new JSONObject();
                result.put("code", code);
                result.put("msg", msg);
                callback.invoke(result);
            }

            @Override
            public void onSuccess(V2TIMMessage message) {
                JSONObject result = new JSONObject();
                result.put("status", true);
                callback.invoke(result);
            }
        });
    }

    @JSMethod(uiThread = false)
    public void sendGroupTextMessage(JSONObject options, final JSCallback callback) {
        if (!options.containsKey("text")) {
            return;
        }
        String text = options.getString("text");
        if (!options.containsKey("groupID")) {
            return;
        }
        String groupID = options.getString("groupID");
        int priority = 0;
        if (options.containsKey("priority")) {
            priority = options.getIntValue("priority");
        }
        priority = this.txMessagePriority(priority);
        this.mTIMManager.sendGroupTextMessage(text, groupID, priority, new V2TIMValueCallback<V2TIMMessage>() {
            @Override
            public void onError(int code, String msg) {
                JSONObject result = new JSONObject();
                result.put("code", code);
                result.put("msg", msg);
                callback.invoke(result);
            }

            @Override
            public void onSuccess(V2TIMMessage message) {
                JSONObject result = new JSONObject();
                result.put("status", true);
                callback.invoke(result);
            }
        });
    }

    @JSMethod(uiThread = false)
    public void sendMessage(JSONObject options, final JSCallback callback) {
        // Only one of receiver or groupID is required. The missing one is read as null and passed
        // to the SDK as null. When both are absent, the callback is never invoked, so the JS side
        // gets no reply.
        if (!options.containsKey("receiver") && !options.containsKey("groupID")) {
            return;
        }
        String receiver = options.getString("receiver");
        String groupID = options.getString("groupID");
        // Unlike the group send methods, there is no containsKey check here. A missing "priority"
        // is read as 0 by getIntValue before it is mapped through txMessagePriority.
        int priority = this.txMessagePriority(options.getIntValue("priority"));
        // A missing "onlineUserOnly" reads as false, so offline push info is attached by default.
        // Offline push info is passed only when delivery is not limited to online users. Otherwise
        // it is null.
        boolean onlineUserOnly = options.getBooleanValue("onlineUserOnly");
        V2TIMOfflinePushInfo offlinePushInfo = null;
        if (!onlineUserOnly) {
            offlinePushInfo = new V2TIMOfflinePushInfo();
        }
        this.mTIMMessageManager.sendMessage(this.mTIMMessage, receiver, groupID, priority, onlineUserOnly, offlinePushInfo, new V2TIMSendCallback<V2TIMMessage>() {
            @Override
            public void onError(int code, String msg) {
                JSONObject result = new JSONObject();
                result.put("eventType", "onError");
                result.put("code", code);
                result.put("msg", msg);
                callback.invoke(result);
            }

            @Override
            public void onProgress(int progress) {
                JSONObject result = new JSONObject();
                result.put("eventType", "onProgress");
                result.put("progress", progress);
                // Progress may arrive many times, so the callback is kept alive here. The final
                // onError or onSuccess uses invoke, which lets the callback go after the last
                // event.
                callback.invokeAndKeepAlive(result);
            }

            @Override
            public void onSuccess(V2TIMMessage message) {
                // The storage key is taken from which target was given: "c2c_" plus the receiver
                // when receiver is non-null, otherwise "group_" plus the groupID. For example,
                // receiver "u1" gives "c2c_u1" and groupID "g9" gives "group_g9". If both are
                // given, the receiver wins, so the message is stored under the c2c conversation.
                String conversationID = receiver != null ? ("c2c_" + receiver) : ("group_" + groupID);
                // The message is stored before the JS result is built, so a JS handler that reads
                // storage on success already sees it.
                messageStorage.addMessage(message, conversationID);
                JSONObject msg = jsMessage(message, true);
                JSONObject result = new JSONObject();
                result.put("eventType", "onSuccess");
                result.put("message", msg);
                result.put("status", true);
                callback.invoke(result);
            }
        });
    }

    @JSMethod(uiThread = false)
    public void setAdvancedMsgListener(JSONObject options, JSCallback listenerContext) {
        // The holder is assigned before the listener is added, so events fired during registration
        // find a callback. Each call adds another SDK listener from getAdvancedMsgListener while
        // replacing the single callback holder.
        this.advancedMsgListenerContext = listenerContext;
        this.mTIMMessageManager.addAdvancedMsgListener(getAdvancedMsgListener());
    }

    @JSMethod(uiThread = false)
    public void setConversationDraft(JSONObject options, final JSCallback callback) {
        if (!options.containsKey("conversationID")) {
            return;
        }
        String conversationID = options.getString("conversationID");
        if (!options.containsKey("draftText")) {
            return;
        }
        String draftText = options.getString("draftText");
        this.mTIMConversationManager.setConversationDraft(conversationID, draftText, new V2TIMCallback() {
            @Override
            public void onError(int code, String msg) {
                JSONObject result = new JSONObject();
                result.put("code", code);
                result.put("msg", msg);
                callback.invoke(result);
            }

            @Override
            public void onSuccess() {
                JSONObject result = new JSONObject();
                result.put("status", true);
                callback.invoke(result);
            }
        });
    }

    @JSMethod(uiThread = false)
    public void setConversationListener(JSONObject options, JSCallback listenerContext) {
        // The conversation and friend listeners follow the same order: the callback is stored
        // first, then the SDK listener is installed.
        this.conversationListenerContext = listenerContext;
        this.mTIMConversationManager.setConversationListener(getConversationListener());
    }

    @JSMethod(uiThread = false)
    public void setFriendApplicationRead(JSONObject options, final JSCallback callback) {
        this.mTIMFriendshipManager.setFriendApplicationRead(new V2TIMCallback() {
            @Override
            public void onError(int code, String msg) {
                JSONObject result = new JSONObject();
                result.put("code", code);
                result.put("msg", msg);
                callback.invoke(result);
            }

            @Override
            public void onSuccess() {
                JSONObject result = new JSONObject();
                result.put("status", true);
                callback.invoke(result);
            }
        });
    }

    @JSMethod(uiThread = false)
    public void setFriendInfo(JSONObject options, final JSCallback callback) {
        if (!options.containsKey("userID")) {
            return;
        }
        V2TIMFriendInfo friendInfo = new V2TIMFriendInfo();
        String userID = options.getString("userID");
        // Only the user ID and an optional remark are set. The other friend fields in the request
        // are left at their defaults.
        friendInfo.setUserID(userID);
        if (options.containsKey("friendRemark")) {
            String friendRemark = options.getString("friendRemark");
            friendInfo.setFriendRemark(friendRemark);
        }
        this.mTIMFriendshipManager.setFriendInfo(friendInfo, new V2TIMCallback() {
            @Override
            public void onError(int code, String msg) {
                JSONObject result = new JSONObject();
                result.put("code", code);
                result.put("msg", msg);
                callback.invoke(result);
            }

            @Override
            public void onSuccess() {
                JSONObject result = new JSONObject();
                result.put("status", true);
                callback.invoke(result);
            }
        });
    }

    @JSMethod(uiThread = false)
    public void setFriendListener(JSONObject options, JSCallback listenerContext) {
        this.friendListenerContext = listenerContext;
        this.mTIMFriendshipManager.setFriendListener(getFriendshipListener());
    }

    @JSMethod(uiThread = false)
    public void setGroupApplicationRead(JSONObject options, final JSCallback callback) {
        this.mTIMGroupManager.setGroupApplicationRead(new V2TIMCallback() {
            @Override
            public void onError(int code, String msg) {
                JSONObject result = new JSONObject();
                result.put("code", code);
                result.put("msg", msg);
                callback.invoke(result);
            }

            @Override
            public void onSuccess() {
                JSONObject result = new JSONObject();
                result.put("status", true);
                callback.invoke(result);
            }
        });
    }

    @JSMethod(uiThread = false)
    public void setGroupInfo(JSONObject options, final JSCallback callback) {
        if (!options.containsKey("groupID")) {
            return;
        }
        String groupId = options.getString("groupID");
        V2TIMGroupInfo info = new V2TIMGroupInfo();
        info.setGroupID(groupId);
        if (options.containsKey("groupName")) {
            String groupName = options.getString("groupName");
            info.setGroupName(groupName);
        }
        if (options.containsKey("faceURL")) {
            String faceUrl = options.getString("faceURL");
            info.setFaceUrl(faceUrl);
        }
        // If both "faceURL" and "faceUrl" are present, "faceUrl" is applied last and overrides the
        // other.
        if (options.containsKey("faceUrl")) {
            String faceUrl = options.getString("faceUrl");
            info.setFaceUrl(faceUrl);
        }
        this.mTIMGroupManager.setGroupInfo(info, new V2TIMCallback() {
            @Override
            public void onError(int code, String msg) {
                JSONObject result = new JSONObject();
                result.put("code", code);
                result.put("msg", msg);
                callback.invoke(result);
            }

            @Override
            public void onSuccess() {
                JSONObject result = new JSONObject();
                result.put("status", true);
                callback.invoke(result);
            }
        });
    }

    @JSMethod(uiThread = false)
    public void setGroupListener(JSONObject options, JSCallback listenerContext) {
        this.groupListenerContext = listenerContext;
        // Each event calls super before checking the JS callback, then forwards a JSON object
        // tagged with "eventType".
        this.mTIMManager.setGroupListener(new V2TIMGroupListener() {
            @Override
            public void onApplicationProcessed(String groupID, V2TIMGroupMemberInfo opUser, boolean isAgreeJoin, String opReason) {
                super.onApplicationProcessed(groupID, opUser, isAgreeJoin, opReason);
                if (groupListenerContext == null) {
                    return;
                }
                // The converted member info is discarded, so this event carries no opUser field,
                // unlike the other events that have an operator.
                jsGroupMemberInfo(opUser);
                JSONObject info = new JSONObject();
                info.put("eventType", "onApplicationProcessed");
                info.put("groupID", groupID);
                info.put("isAgreeJoin", isAgreeJoin);
                info.put("opReason", opReason);
                groupListenerContext.invokeAndKeepAlive(info);
            }

            @Override
            public void onGrantAdministrator(String groupID, V2TIMGroupMemberInfo opUser, List<V2TIMGroupMemberInfo> memberList) {
                super.onGrantAdministrator(groupID, opUser, memberList);
                if (groupListenerContext == null) {
                    return;
                }
                JSONObject user = jsGroupMemberInfo(opUser);
                JSONArray members = jsGroupMemberInfoList(memberList);
                JSONObject info = new JSONObject();
                info.put("eventType", "onGrantAdministrator");
                info.put("groupID", groupID);
                info.put("opUser", user);
                info.put("memberList", members);
                groupListenerContext.invokeAndKeepAlive(info);
            }

            @Override
            public void onGroupAttributeChanged(String groupID, Map<String, String> groupAttributeMap) {
                super.onGroupAttributeChanged(groupID, groupAttributeMap);
                if (groupListenerContext == null) {
                    return;
                }
                JSONObject info = new JSONObject();
                info.put("eventType", "onGroupAttributeChanged");
                info.put("groupID", groupID);
                // Only the group ID is forwarded. The changed attribute map is not included in the
                // event.
                groupListenerContext.invokeAndKeepAlive(info);
            }


            @Override
            public void onGroupCreated(String groupID) {
                super.onGroupCreated(groupID);
                if (groupListenerContext == null) {
                    return;
                }
                JSONObject info = new JSONObject();
                info.put("eventType", "onGroupCreated");
                info.put("groupID", groupID);
                groupListenerContext.invokeAndKeepAlive(info);
            }

            @Override
            public void onGroupDismissed(String groupID, V2TIMGroupMemberInfo opUser) {
                super.onGroupDismissed(groupID, opUser);
                if (groupListenerContext == null) {
                    return;
                }
                JSONObject member = jsGroupMemberInfo(opUser);
                JSONObject info = new JSONObject();
                info.put("eventType", "onGroupDismissed");
                info.put("groupID", groupID);
                info.put("opUser", member);
                groupListenerContext.invokeAndKeepAlive(info);
            }

            @Override
            public void onGroupInfoChanged(String groupID, List<V2TIMGroupChangeInfo> changeInfos) {
                super.onGroupInfoChanged(groupID, changeInfos);
                if (groupListenerContext == null) {
                    return;
                }
                JSONArray infoList = jsGroupChangeInfoList(changeInfos);
                JSONObject info = new JSONObject();
                info.put("eventType", "onGroupInfoChanged");
                // This event carries no groupID, only the converted change list.
                info.put("infoList", infoList);
                groupListenerContext.invokeAndKeepAlive(info);
            }

            @Override
            public void onGroupRecycled(String groupID, V2TIMGroupMemberInfo opUser) {
                super.onGroupRecycled(groupID, opUser);
                if (groupListenerContext == null) {
                    return;
                }
                JSONObject member = jsGroupMemberInfo(opUser);
                JSONObject info = new JSONObject();
                info.put("eventType", "onGroupRecycled");
                info.put("groupID", groupID);
                info.put("opUser", member);
                groupListenerContext.invokeAndKeepAlive(info);
            }

            @Override
            public void onMemberEnter(String groupID, List<V2TIMGroupMemberInfo> memberList) {
                super.onMemberEnter(groupID, memberList);
                if (groupListenerContext == null) {
                    return;
                }
                JSONArray members = jsGroupMemberInfoList(memberList);
                JSONObject info = new JSONObject();
                info.put("eventType", "onMemberEnter");
                info.put("groupID", groupID);
                info.put("memberList", members);
                groupListenerContext.invokeAndKeepAlive(info);
            }

            @Override
            public void onMemberInfoChanged(String groupID, List<V2TIMGroupMemberChangeInfo> v2TIMGroupMemberChangeInfoList) {
                super.onMemberInfoChanged(groupID, v2TIMGroupMemberChangeInfoList);
                if (groupListenerContext == null) {
                    return;
                }
                JSONArray members = jsGroupMemberChangeInfoList(v2TIMGroupMemberChangeInfoList);
                JSONObject info = new JSONObject();
                info.put("eventType", "onMemberInfoChanged");
                // This event carries no groupID. Its change list goes under "infoList".
                info.put("infoList", members);
                groupListenerContext.invokeAndKeepAlive(info);
            }

            @Override
            public void onMemberInvited(String groupID, V2TIMGroupMemberInfo opUser, List<V2TIMGroupMemberInfo> memberList) {
                super.onMemberInvited(groupID, opUser, memberList);
                if (groupListenerContext == null) {
                    return;
                }
                JSONObject opUserInfo = jsGroupMemberInfo(opUser);
                JSONArray members = jsGroupMemberInfoList(memberList);
                JSONObject info = new JSONObject();
                info.put("eventType", "onMemberInvited");
                info.put("groupID", groupID);
                info.put("opUser", opUserInfo);
                info.put("memberList", members);
                groupListenerContext.invokeAndKeepAlive(info);
            }

            @Override
            public void onMemberKicked(String groupID, V2TIMGroupMemberInfo opUser, List<V2TIMGroupMemberInfo> memberList) {
                super.onMemberKicked(groupID, opUser, memberList);
                if (groupListenerContext == null) {
                    return;
                }
                JSONObject opUserInfo = jsGroupMemberInfo(opUser);
                JSONArray members = jsGroupMemberInfoList(memberList);
                JSONObject info = new JSONObject();
                info.put("eventType", "onMemberKicked");
                info.put("groupID", groupID);
                info.put("opUser", opUserInfo);
                info.put("memberList", members);
                groupListenerContext.invokeAndKeepAlive(info);
            }

            @Override
            public void onMemberLeave(String groupID, V2TIMGroupMemberInfo member) {
                super.onMemberLeave(groupID, member);
                if (groupListenerContext == null) {
                    return;
                }
                JSONObject memberInfo = jsGroupMemberInfo(member);
                JSONObject info = new JSONObject();
                info.put("eventType", "onMemberLeave");
                info.put("groupID", groupID);
                info.put("member", memberInfo);
                groupListenerContext.invokeAndKeepAlive(info);
            }

            @Override
            public void onQuitFromGroup(String groupID) {
                super.onQuitFromGroup(groupID);
                if (groupListenerContext == null) {
                    return;
                }
                JSONObject info = new JSONObject();
                info.put("eventType", "onQuitFromGroup");
                info.put("groupID", groupID);
                groupListenerContext.invokeAndKeepAlive(info);
            }

            @Override
            public void onReceiveJoinApplication(String groupID, V2TIMGroupMemberInfo member, String opReason) {
                super.onReceiveJoinApplication(groupID, member, opReason);
                if (groupListenerContext == null) {
                    return;
                }
                JSONObject memberInfo = jsGroupMemberInfo(member);
                JSONObject info = new JSONObject();
                info.put("eventType", "onReceiveJoinApplication");
                // The key is spelled "gruopID". JS handlers for this event must read that key to
                // get the group ID.
                info.put("gruopID", groupID);
                info.put("member", memberInfo);
                info.put("opReason", opReason);
                groupListenerContext.invokeAndKeepAlive(info);
            }

            @Override
            @RequiresApi(api = Build.VERSION_CODES.KITKAT)
            public void onReceiveRESTCustomData(String groupID, byte[] customData) {
                super.onReceiveRESTCustomData(groupID, customData);
                if (groupListenerContext == null) {
                    return;
                }
                // Decodes the payload as UTF-8 to mirror how sendGroupCustomMessage encodes its
                // bytes. Bytes that are not valid UTF-8 become replacement characters.
                String data = new String(customData, StandardCharsets.UTF_8);
                JSONObject info = new JSONObject();
                info.put("eventType", "onReceiveRESTCustomData");
                info.put("groupID", groupID);
                info.put("customData", data);
                groupListenerContext.invokeAndKeepAlive(info);
            }

            @Override
            public void onRevokeAdministrator(String groupID, V2TIMGroupMemberInfo opUser, List<V2TIMGroupMemberInfo> memberList) {
                super.onRevokeAdministrator(groupID, opUser, memberList);
                if (groupListenerContext == null) {
                    return;
                }
                JSONObject opUserInfo = jsGroupMemberInfo(opUser);
                JSONArray members = jsGroupMemberInfoList(memberList);
                JSONObject info = new JSONObject();
                info.put("eventType", "onRevokeAdministrator");
                info.put("groupID", groupID);
                info.put("opUser", opUserInfo);
                info.put("memberList", members);
                groupListenerContext.invokeAndKeepAlive(info);
            }
        });
    }

    @JSMethod(uiThread = false)
    public void setGroupMemberInfo(JSONObject options, final JSCallback callback) {
        if (!options.containsKey("groupID")) {
            return;
        }
        String groupID = options.getString("groupID");
        if (!options.containsKey("info")) {
            return;
        }
        JSONObject memberJs = options.getJSONObject("info");
        V2TIMGroupMemberFullInfo member = new V2TIMGroupMemberFullInfo();
        String userID = memberJs.getString("userID");
        // "userID" inside "info" is required. A missing value returns without invoking the
        // callback.
        if (userID == null) {
            return;
        }
        member.setUserID(userID);
        // Only the name card is copied from "info". Any other member fields in it are ignored.
        if (memberJs.containsKey("nameCard")) {
            String nameCard = memberJs.getString("nameCard");
            member.setNameCard(nameCard);
        }
        this.mTIMGroupManager.setGroupMemberInfo(groupID, member, new V2TIMCallback() {
            @Override
            public void onError(int code, String msg) {
                JSONObject result = new JSONObject();
                result.put("code", code);
                result.put("msg", msg);
                callback.invoke(result);
            }

            @Override
            public void onSuccess() {
                JSONObject result = new JSONObject();
                result.put("status", true);
                callback.invoke(result);
            }
        });
    }

    @JSMethod(uiThread = false)
    public void setGroupMemberRole(JSONObject options, final JSCallback callback) {
        if (!options.containsKey("groupID") || !options.containsKey("userID")) {
            return;
        }
        String groupID = options.getString("groupID");
        String userID = options.getString("userID");
        if (!options.containsKey("role")) {
            return;
        }
        // The JS role is mapped through txGroupMemberRole before it is sent. It is checked only
        // for presence, not range.
        int role = this.txGroupMemberRole(options.getIntValue("role"));
        this.mTIMGroupManager.setGroupMemberRole(groupID, userID, role, new V2TIMCallback() {
            @Override
            public void onError(int code, String msg) {
                JSONObject result = new JSONObject();
                result.put("code", code);
                result.put("msg", msg);
                callback.invoke(result);
            }

            @Override
            public void onSuccess() {
                JSONObject result = new JSONObject();
                result.put("status", true);
                callback.invoke(result);
            }
        });
    }
}
