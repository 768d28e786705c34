package com.dornenix.oa.uniplugin_tim;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.common.WXModule;
import com.tencent.imsdk.v2.V2TIMCallback;
import com.tencent.imsdk.v2.V2TIMConversationManager;
import com.tencent.imsdk.v2.V2TIMConversationResult;
import com.tencent.imsdk.v2.V2TIMFriendApplicationResult;
import com.tencent.imsdk.v2.V2TIMFriendGroup;
import com.tencent.imsdk.v2.V2TIMFriendInfo;
import com.tencent.imsdk.v2.V2TIMFriendInfoResult;
import com.tencent.imsdk.v2.V2TIMFriendOperationResult;
import com.tencent.imsdk.v2.V2TIMFriendshipManager;
import com.tencent.imsdk.v2.V2TIMGroupApplication;
import com.tencent.imsdk.v2.V2TIMGroupApplicationResult;
import com.tencent.imsdk.v2.V2TIMGroupInfo;
import com.tencent.imsdk.v2.V2TIMGroupInfoResult;
import com.tencent.imsdk.v2.V2TIMGroupManager;
import com.tencent.imsdk.v2.V2TIMGroupMemberFullInfo;
import com.tencent.imsdk.v2.V2TIMGroupMemberInfoResult;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.imsdk.v2.V2TIMMessage;
import com.tencent.imsdk.v2.V2TIMMessageManager;
import com.tencent.imsdk.v2.V2TIMOfflinePushManager;
import com.tencent.imsdk.v2.V2TIMValueCallback;
import java.util.ArrayList;
import java.util.List;

/**
 * Weex bridge module for the Tencent IM SDK. Every callback result is a JSONObject that is either
 * {status: true, ...data} on success or {code, msg} on SDK error, so script code tells them apart
 * by the presence of "status".
 */
public class TencentIMModule extends WXModule {
    private List<V2TIMGroupApplication> mGroupApplicationList;
    private V2TIMConversationManager mTIMConversationManager;
    private V2TIMFriendshipManager mTIMFriendshipManager;
    private V2TIMGroupManager mTIMGroupManager;
    private V2TIMManager mTIMManager;
    private V2TIMMessage mTIMMessage;
    private V2TIMMessageManager mTIMMessageManager;
    private V2TIMOfflinePushManager mTIMOfflinePushManager;
    private TIMMessageStorage messageStorage;

    @JSMethod(uiThread = false)
    public void deleteFromBlackList(JSONObject options, final JSCallback callback) {
        // userIDList is required. Each entry is read as a string, so numeric IDs in the array
        // arrive as their string form.
        if (!options.containsKey("userIDList")) {
            return;
        }
        // The JSON array is copied into an ArrayList<String> because the SDK takes a List of IDs,
        // not a fastjson array.
        JSONArray userIDListMap = options.getJSONArray("userIDList");
        ArrayList<String> userIDList = new ArrayList<String>();
        for (int i = 0; i < userIDListMap.size(); i++) {
            userIDList.add(userIDListMap.getString(i));
        }
        mTIMFriendshipManager.deleteFromBlackList(userIDList, new V2TIMValueCallback<List<V2TIMFriendOperationResult>>(){
            @Override
            public void onSuccess(List<V2TIMFriendOperationResult> resultList) {
                // The per-user results are converted so that script can see which IDs succeeded
                // even when the call as a whole succeeded.
                JSONArray jsResultList = jsFriendOperationResultList(resultList);

                JSONObject res = new JSONObject();
                res.put("status", true);
                res.put("resultList", jsResultList);
                callback.invoke(res);
            }

            @Override
            public void onError(int code, String desc) {
                JSONObject error = new JSONObject();
                error.put("code", code);
                error.put("msg", desc);
                callback.invoke(error);
            }
        });
    }

    @JSMethod(uiThread = false)
    public void deleteFromFriendList(JSONObject options, final JSCallback callback) {
        // Both userIDList and deleteType must be present, or the call is dropped.
        if (!options.containsKey("userIDList")) {
            return;
        }
        if (!options.containsKey("deleteType")) {
            return;
        }
        JSONArray userIDListMap = options.getJSONArray("userIDList");
        ArrayList<String> userIDList = new ArrayList<String>();
        for (int i = 0; i < userIDListMap.size(); i++) {
            userIDList.add(userIDListMap.getString(i));
        }
        // The script's deleteType number is mapped to the SDK constant by txFriendType before the
        // call. The raw value is never sent directly.
        int deleteType = txFriendType(options.getIntValue("deleteType"));
        mTIMFriendshipManager.deleteFromFriendList(userIDList, deleteType, new V2TIMValueCallback<List<V2TIMFriendOperationResult>>(){
            @Override
            public void onSuccess(List<V2TIMFriendOperationResult> resultList) {
                JSONArray jsResultList = jsFriendOperationResultList(resultList);

                JSONObject res = new JSONObject();
                res.put("status", true);
                res.put("resultList", jsResultList);
                callback.invoke(res);
            }

            @Override
            public void onError(int code, String desc) {
                JSONObject error = new JSONObject();
                error.put("code", code);
                error.put("msg", desc);
                callback.invoke(error);
            }
        });
    }

    @JSMethod(uiThread = false)
    public void deleteMessageFromLocalStorage(JSONObject options, final JSCallback callback) {
        // msgID is required to locate the cached message object.
        if (!options.containsKey("msgID")) {
            return;
        }
        String msgID = options.getString("msgID");
        String conversationID = null;
        if (options.containsKey("userID")) {
            // This prefix must match the one used when history pages are stored in
            // getC2CHistoryMessageList, or the lookup misses.
            conversationID = "c2c_".concat(options.getString("userID"));
        } else if (options.containsKey("groupID")){
            // This prefix must match the one used in getGroupHistoryMessageList.
            conversationID = "group_".concat(options.getString("groupID"));
        }

        // The SDK deletes by message object, not by ID, so the message must already be in
        // messageStorage under the same conversation key. The key is "c2c_" plus the userID, or
        // "group_" plus the groupID. userID wins when both are given. With neither, the lookup
        // runs with a null conversation ID.
        V2TIMMessage message = messageStorage.getMessage(msgID, conversationID);
        mTIMMessageManager.deleteMessageFromLocalStorage(message, new V2TIMCallback(){
            @Override
            public void onSuccess() {
                JSONObject res = new JSONObject();
                res.put("status", true);
                callback.invoke(res);
            }

            @Override
            public void onError(int code, String desc) {
                JSONObject error = new JSONObject();
                error.put("code", code);
                error.put("msg", desc);
                callback.invoke(error);
            }
        });
    }

    @JSMethod(uiThread = false)
    public void destroy(JSONObject options, final JSCallback callback) {
        // This tears down the SDK for the whole process. The callback is never invoked, and later
        // calls on the managers depend on the SDK being initialised again.
        mTIMManager.unInitSDK();
    }

    @JSMethod(uiThread = false)
    public void dismissGroup(JSONObject options, final JSCallback callback) {
        // groupID is required. Dismissing is done through V2TIMManager, not the group manager.
        if (!options.containsKey("groupID")) {
            return;
        }
        String groupID = options.getString("groupID");
        mTIMManager.dismissGroup(groupID, new V2TIMCallback(){
            @Override
            public void onSuccess() {
                JSONObject res = new JSONObject();
                res.put("status", true);
                callback.invoke(res);
            }

            @Override
            public void onError(int code, String desc) {
                JSONObject error = new JSONObject();
                error.put("code", code);
                error.put("msg", desc);
                callback.invoke(error);
            }
        });
    }

    public void doBackground(JSONObject options, final JSCallback callback) {
        // unreadCount is required. It is the badge value handed to offline push when the app moves
        // to the background.
        if (!options.containsKey("unreadCount")) {
            return;
        }
        // A non-numeric unreadCount is coerced by getIntValue rather than rejected.
        int unreadCount = options.getIntValue("unreadCount");
        mTIMOfflinePushManager.doBackground(unreadCount, new V2TIMCallback(){
            @Override
            public void onSuccess() {
                JSONObject res = new JSONObject();
                res.put("status", true);
                callback.invoke(res);
            }

            @Override
            public void onError(int code, String desc) {
                JSONObject error = new JSONObject();
                error.put("code", code);
                error.put("msg", desc);
                callback.invoke(error);
            }
        });
    }

    public void doForeground(JSONObject options, final JSCallback callback) {
        // No options are read. Foreground simply tells offline push to stop background handling.
        mTIMOfflinePushManager.doForeground(new V2TIMCallback(){
            @Override
            public void onSuccess() {
                JSONObject res = new JSONObject();
                res.put("status", true);
                callback.invoke(res);
            }

            @Override
            public void onError(int code, String desc) {
                JSONObject error = new JSONObject();
                error.put("code", code);
                error.put("msg", desc);
                callback.invoke(error);
            }
        });
    }

    @JSMethod(uiThread = false)
    public void getBlackList(JSONObject options, final JSCallback callback) {
        // The blacklist comes back in the same infoList shape as getFriendList, so script can
        // share one renderer.
        mTIMFriendshipManager.getBlackList(new V2TIMValueCallback<List<V2TIMFriendInfo>>(){
            @Override
            public void onSuccess(List<V2TIMFriendInfo> v2TIMFriendInfos) {
                JSONArray jsInfoList = jsFriendInfoList(v2TIMFriendInfos);

                JSONObject res = new JSONObject();
                res.put("status", true);
                res.put("infoList", jsInfoList);
                callback.invoke(res);
            }

            @Override
            public void onError(int code, String desc) {
                JSONObject error = new JSONObject();
                error.put("code", code);
                error.put("msg", desc);
                callback.invoke(error);
            }
        });
    }

    @JSMethod(uiThread = false)
    public void getC2CHistoryMessageList(JSONObject options, final JSCallback callback) {
        // userID and count are both required. count bounds the page size requested from the SDK.
        if (!options.containsKey("userID")) {
            return;
        }
        if (!options.containsKey("count")) {
            return;
        }
        String userID = options.getString("userID");
        int count = options.getIntValue("count");
        // The same "c2c_" key is used for the pagination lookup and for storing the page. A later
        // deleteMessageFromLocalStorage or next-page call with this userID therefore finds these
        // messages.
        final String conversationID = "c2c_".concat(userID);
        // lastMsgID is optional. When it is absent, lastMsg stays null and the SDK returns the
        // newest page. When it is given, it must name a message cached by an earlier page, because
        // only cached objects can serve as the cursor.
        String lastMsgID = (String) options.getString("lastMsgID");
        V2TIMMessage lastMsg = null;
        if (lastMsgID != null) {
            lastMsg = messageStorage.getMessage(lastMsgID, conversationID);
        }
        mTIMMessageManager.getC2CHistoryMessageList(userID, count, lastMsg, new V2TIMValueCallback<List<V2TIMMessage>>(){
            @Override
            public void onSuccess(List<V2TIMMessage> v2TIMMessageList) {
                // The page is cached before it is converted and returned, so every message ID
                // handed to script can be resolved later. The cast assumes the SDK hands back an
                // ArrayList.
                messageStorage.addMessageList((ArrayList<V2TIMMessage>)v2TIMMessageList, conversationID, true);
                JSONArray msgList = jsMessageList(v2TIMMessageList);

                JSONObject res = new JSONObject();
                res.put("status", true);
                res.put("messageList", msgList);
                callback.invoke(res);
            }

            @Override
            public void onError(int code, String desc) {
                JSONObject error = new JSONObject();
                error.put("code", code);
                error.put("msg", desc);
                callback.invoke(error);
            }
        });
    }

    @JSMethod(uiThread = false)
    public void getConversationList(JSONObject options, final JSCallback callback) {
        if (!options.containsKey("nextSeq")) {
            return;
        }
        if (!options.containsKey("count")) {
            return;
        }
        // nextSeq and count are both required. Pass 0 for the first page, then feed back the
        // returned nextSeq until isFinished is true.
        long nextSeq = options.getLong("nextSeq");
        int count = options.getIntValue("count");
        mTIMConversationManager.getConversationList(nextSeq, count, new V2TIMValueCallback<V2TIMConversationResult>(){
            @Override
            public void onSuccess(V2TIMConversationResult v2TIMConversationResult) {
                JSONArray conversationList = jsConversationList(v2TIMConversationResult.getConversationList());

                JSONObject res = new JSONObject();
                res.put("status", true);
                // nextSeq and isFinished are passed through so that script can drive paging
                // itself.
                res.put("nextSeq", v2TIMConversationResult.getNextSeq());
                res.put("isFinished", v2TIMConversationResult.isFinished());
                res.put("conversationList", conversationList);
                callback.invoke(res);
            }

            @Override
            public void onError(int code, String desc) {
                JSONObject error = new JSONObject();
                error.put("code", code);
                error.put("msg", desc);
                callback.invoke(error);
            }
        });
    }

    @JSMethod(uiThread = false)
    public void getFriendApplicationList(JSONObject options, final JSCallback callback) {
        mTIMFriendshipManager.getFriendApplicationList(new V2TIMValueCallback<V2TIMFriendApplicationResult>(){
            @Override
            public void onSuccess(V2TIMFriendApplicationResult v2TIMFriendApplicationResult) {
                // unreadCount comes from the SDK result alongside the converted application list.
                JSONArray applicationList = jsFriendApplicationList(v2TIMFriendApplicationResult.getFriendApplicationList());

                JSONObject res = new JSONObject();
                res.put("status", true);
                res.put("unreadCount", v2TIMFriendApplicationResult.getUnreadCount());
                res.put("applicationList", applicationList);
                callback.invoke(res);
            }

            @Override
            public void onError(int code, String desc) {
                JSONObject error = new JSONObject();
                error.put("code", code);
                error.put("msg", desc);
                callback.invoke(error);
            }
        });
    }

    @JSMethod(uiThread = false)
    public void getFriendGroups(JSONObject options, final JSCallback callback) {
        // groupNameList is required. An empty array is still forwarded to the SDK as an empty
        // list.
        if (!options.containsKey("groupNameList")) {
            return;
        }
        JSONArray groupNameListMap = options.getJSONArray("groupNameList");
        ArrayList<String> groupNameList = new ArrayList<String>();
        for (int i = 0; i < groupNameListMap.size(); i++) {
            groupNameList.add(groupNameListMap.getString(i));
        }
        mTIMFriendshipManager.getFriendGroups(groupNameList, new V2TIMValueCallback<List<V2TIMFriendGroup>>(){
            @Override
            public void onSuccess(List<V2TIMFriendGroup> infoList) {
                JSONArray groupList = jsFriendGroupList(infoList);

                JSONObject res = new JSONObject();
                res.put("status", true);
                res.put("groupList", groupList);
                callback.invoke(res);
            }

            @Override
            public void onError(int code, String desc) {
                JSONObject error = new JSONObject();
                error.put("code", code);
                error.put("msg", desc);
                callback.invoke(error);
            }
        });
    }

    @JSMethod(uiThread = false)
    public void getFriendList(JSONObject options, final JSCallback callback) {
        // No options are read. The whole friend list is returned in a single response.
        mTIMFriendshipManager.getFriendList(new V2TIMValueCallback<List<V2TIMFriendInfo>>(){
            @Override
            public void onSuccess(List<V2TIMFriendInfo> v2TIMFriendInfos) {
                JSONArray jsInfoList = jsFriendInfoList(v2TIMFriendInfos);

                JSONObject res = new JSONObject();
                res.put("status", true);
                res.put("infoList", jsInfoList);
                callback.invoke(res);
            }

            @Override
            public void onError(int code, String desc) {
                JSONObject error = new JSONObject();
                error.put("code", code);
                error.put("msg", desc);
                callback.invoke(error);
            }
        });
    }

    @JSMethod(uiThread = false)
    public void getFriendsInfo(JSONObject options, final JSCallback callback) {
        // userIDList is required. The results keep one entry per requested ID as returned by the
        // SDK.
        if (!options.containsKey("userIDList")) {
            return;
        }
        JSONArray userIDListMap = options.getJSONArray("userIDList");
        ArrayList<String> userIDList = new ArrayList<String>();
        for (int i = 0; i < userIDListMap.size(); i++) {
            userIDList.add(userIDListMap.getString(i));
        }
        mTIMFriendshipManager.getFriendsInfo(userIDList, new V2TIMValueCallback<List<V2TIMFriendInfoResult>>(){
            @Override
            public void onSuccess(List<V2TIMFriendInfoResult> resultList) {
                JSONArray jsResultList = jsFriendInfoResultList(resultList);

                JSONObject res = new JSONObject();
                res.put("status", true);
                res.put("resultList", jsResultList);
                callback.invoke(res);
            }

            @Override
            public void onError(int code, String desc) {
                JSONObject error = new JSONObject();
                error.put("code", code);
                error.put("msg", desc);
                callback.invoke(error);
            }
        });
    }

    @JSMethod(uiThread = false)
    public void getGroupApplicationList(JSONObject options, final JSCallback callback) {
        mTIMGroupManager.getGroupApplicationList(new V2TIMValueCallback<V2TIMGroupApplicationResult>(){
            @Override
            public void onSuccess(V2TIMGroupApplicationResult v2TIMGroupApplicationResult) {
                JSONArray applicationList = jsGroupApplicationList(mGroupApplicationList);

                JSONObject res = new JSONObject();
                res.put("status", true);
                res.put("unreadCount", v2TIMGroupApplicationResult.getUnreadCount());
                res.put("applicationList", applicationList);
                callback.invoke(res);
            }

            @Override
            public void onError(int code, String desc) {
                JSONObject error = new JSONObject();
                error.put("code", code);
                error.put("msg", desc);
                callback.invoke(error);
            }
        });
    }

    @JSMethod(uiThread = false)
    public void getGroupHistoryMessageList(JSONObject options, final JSCallback callback) {
        // groupID and count are both required. lastMsgID is optional, as in the C2C variant.
        if (!options.containsKey("groupID")) {
            return;
        }
        if (!options.containsKey("count")) {
            return;
        }
        String groupID = options.getString("groupID");
        int count = options.getIntValue("count");
        // The same "group_" key is used for the cursor lookup and for caching the page.
        final String conversationID = "group_".concat(groupID);
        String lastMsgID = (String) options.getString("lastMsgID");
        V2TIMMessage lastMsg = null;
        if (lastMsgID != null) {
            lastMsg = messageStorage.getMessage(lastMsgID, conversationID);
        }
        mTIMMessageManager.getGroupHistoryMessageList(groupID, count, lastMsg, new V2TIMValueCallback<List<V2TIMMessage>>(){
            @Override
            public void onSuccess(List<V2TIMMessage> v2TIMMessageList) {
                // An empty page is not passed to storage. The messageList returned to script is
                // then an empty array.
                if (v2TIMMessageList.size() > 0) {
                    messageStorage.addMessageList((ArrayList<V2TIMMessage>)v2TIMMessageList, conversationID, true);
                }
                JSONArray msgList = jsMessageList(v2TIMMessageList);

                JSONObject res = new JSONObject();
                res.put("status", true);
                res.put("messageList", msgList);
                callback.invoke(res);
            }

            @Override
            public void onError(int code, String desc) {
                JSONObject error = new JSONObject();
                error.put("code", code);
                error.put("msg", desc);
                callback.invoke(error);
            }
        });
    }

    @JSMethod(uiThread = false)
    public void getGroupMemberList(JSONObject options, final JSCallback callback) {
        // groupID, filter and nextSeq are all required. Only memberList is returned, not the next
        // sequence.
        if (!options.containsKey("groupID")) {
            return;
        }
        if (!options.containsKey("filter")) {
            return;
        }
        if (!options.containsKey("nextSeq")) {
            return;
        }
        String groupID = options.getString("groupID");
        // The script's filter number is translated to the SDK's member-filter constant. A missing
        // filter returns early, so the default of 0 from getIntValue is never used here.
        int filter = txGroupMemberFilter(options.getIntValue("filter"));
        // nextSeq is read as an int here, while getConversationList reads it as a long. The SDK
        // signatures differ.
        int nextSeq = options.getIntValue("nextSeq");
        mTIMGroupManager.getGroupMemberList(groupID, filter, nextSeq, new V2TIMValueCallback<V2TIMGroupMemberInfoResult>(){
            @Override
            public void onSuccess(V2TIMGroupMemberInfoResult v2TIMGroupMemberInfoResult) {
                JSONArray memberList = jsGroupMemberFullInfoList(v2TIMGroupMemberInfoResult.getMemberInfoList());

                JSONObject res = new JSONObject();
                res.put("status", true);
                res.put("memberList", memberList);
                callback.invoke(res);
            }

            @Override
            public void onError(int code, String desc) {
                JSONObject error = new JSONObject();
                error.put("code", code);
                error.put("msg", desc);
                callback.invoke(error);
            }
        });
    }

    @JSMethod(uiThread = false)
    public void getGroupMembersInfo(JSONObject options, final JSCallback callback) {
        // The member IDs are read from the "memberList" key, not "userIDList".
        if (!options.containsKey("groupID")) {
            return;
        }
        if (!options.containsKey("memberList")) {
            return;
        }
        String groupID = options.getString("groupID");
        JSONArray userIDListMap = options.getJSONArray("memberList");
        ArrayList<String> userIDList = new ArrayList<String>();
        for (int i = 0; i < userIDListMap.size(); i++) {
            userIDList.add(userIDListMap.getString(i));
        }
        mTIMGroupManager.getGroupMembersInfo(groupID, userIDList, new V2TIMValueCallback<List<V2TIMGroupMemberFullInfo>>(){
            @Override
            public void onSuccess(List<V2TIMGroupMemberFullInfo> v2TIMGroupMemberFullInfos) {
                JSONArray memberList = jsGroupMemberFullInfoList(v2TIMGroupMemberFullInfos);

                JSONObject res = new JSONObject();
                res.put("status", true);
                res.put("memberList", memberList);
                callback.invoke(res);
            }

            @Override
            public void onError(int code, String desc) {
                JSONObject error = new JSONObject();
                error.put("code", code);
                error.put("msg", desc);
                callback.invoke(error);
            }
        });
    }

    @JSMethod(uiThread = false)
    public void getGroupsInfo(JSONObject options, final JSCallback callback) {
        // groupIDList is required. The per-group results let script tell failed IDs apart from
        // found ones.
        if (!options.containsKey("groupIDList")) {
            return;
        }
        JSONArray groupIDListMap = options.getJSONArray("groupIDList");
        ArrayList<String> groupIDList = new ArrayList<String>();
        for (int i = 0; i < groupIDListMap.size(); i++) {
            groupIDList.add(groupIDListMap.getString(i));
        }
        mTIMGroupManager.getGroupsInfo(groupIDList, new V2TIMValueCallback<List<V2TIMGroupInfoResult>>(){
            @Override
            public void onSuccess(List<V2TIMGroupInfoResult> v2TIMGroupInfoResults) {
                JSONArray groupResultList = jsGroupInfoResultList(v2TIMGroupInfoResults);

                JSONObject res = new JSONObject();
                res.put("status", true);
                res.put("groupResultList", groupResultList);
                callback.invoke(res);
            }

            @Override
            public void onError(int code, String desc) {
                JSONObject error = new JSONObject();
                error.put("code", code);
                error.put("msg", desc);
                callback.invoke(error);
            }
        });
    }

    @JSMethod(uiThread = false)
    public void getJoinedGroupList(JSONObject options, final JSCallback callback) {
        // No options are read. All joined groups are returned in one call.
        mTIMGroupManager.getJoinedGroupList(new V2TIMValueCallback<List<V2TIMGroupInfo>>(){
            @Override
            public void onSuccess(List<V2TIMGroupInfo> v2TIMGroupInfos) {
                JSONArray groupList = jsGroupInfoList(v2TIMGroupInfos);

                JSONObject res = new JSONObject();
                res.put("status", true);
                res.put("groupList", groupList);
                callback.invoke(res);
            }

            @Override
            public void onError(int code, String desc) {
                JSONObject error = new JSONObject();
                error.put("code", code);
                error.put("msg", desc);
                callback.invoke(error);
            }
        });
    }

    /**
     * This call makes no SDK round trip, so the result is delivered on the calling thread before
     * the method returns.
     */
    @JSMethod(uiThread = false)
    public void getLoginStatus(JSONObject options, final JSCallback callback) {
        // jsLoginStatus returns a non-negative code for a known SDK status and a negative value
        // otherwise. A negative value is reported as the error code with a fixed message. This
        // method answers synchronously, unlike the others.
        int status = jsLoginStatus(mTIMManager.getLoginStatus());
        if (status > -1) {
            JSONObject res = new JSONObject();
            res.put("status", true);
            res.put("loginStatus", status);
            callback.invoke(res);
        } else {
            JSONObject error = new JSONObject();
            error.put("code", status);
            error.put("msg", "获取登录状态失败");
            callback.invoke(error);
        }
    }

}
