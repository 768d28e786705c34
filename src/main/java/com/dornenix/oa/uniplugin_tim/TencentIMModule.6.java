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
import com.tencent.imsdk.v2.V2TIMFriendApplication;
import com.tencent.imsdk.v2.V2TIMFriendOperationResult;
import com.tencent.imsdk.v2.V2TIMFriendshipManager;
import com.tencent.imsdk.v2.V2TIMGroupApplication;
import com.tencent.imsdk.v2.V2TIMGroupManager;
import com.tencent.imsdk.v2.V2TIMGroupMemberOperationResult;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.imsdk.v2.V2TIMMessage;
import com.tencent.imsdk.v2.V2TIMMessageManager;
import com.tencent.imsdk.v2.V2TIMOfflinePushManager;
import com.tencent.imsdk.v2.V2TIMSDKConfig;
import com.tencent.imsdk.v2.V2TIMUserFullInfo;
import com.tencent.imsdk.v2.V2TIMValueCallback;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Weex module exposing the Tencent IM SDK calls for login, groups, friends,
 * listeners and messages to JS.
 */
public class TencentIMModule extends WXModule {

    /**
     * Each of these stores a JS callback held for repeated events. It is reset to null when the
     * matching remove method is called.
     */
    private JSCallback sdkListenContext;
    private JSCallback simpleMsgListenerContext;
    private JSCallback advancedMsgListenerContext;
    private JSCallback conversationListenerContext;
    private JSCallback friendListenerContext;
    private JSCallback groupListenerContext;

    private V2TIMManager mTIMManager;
    private V2TIMMessageManager mTIMMessageManager;
    private V2TIMGroupManager mTIMGroupManager;
    private V2TIMConversationManager mTIMConversationManager;
    private V2TIMFriendshipManager mTIMFriendshipManager;
    private V2TIMSDKConfig mTIMSDKConfig;
    private V2TIMMessage mTIMMessage;
    private V2TIMOfflinePushManager mTIMOfflinePushManager;

    /**
     * The cached application lists are indexed by position from JS in the accept and refuse calls.
     */
    private List<V2TIMGroupApplication> mGroupApplicationList;
    private List<V2TIMFriendApplication> mTimFriendApplicationList;

    /**
     * Created only after a successful init, and used to look up sent messages by message ID and
     * conversation key.
     */
    private TIMMessageStorage messageStorage;

    private String docPath;
    private  String subPath;
    private String downloadDir;
    private String jDownloadDir;

    @JSMethod(uiThread = false)
    public void getLoginUser(JSONObject options, JSCallback callback){
        String loginUser = mTIMManager.getLoginUser();
        // getLoginUser is read and its length tested, so this method relies on init having run and
        // on the SDK returning a non-null ID. An empty ID means nobody is logged in and is
        // reported as code -1.
        if (loginUser.length() != 0) {
            JSONObject response = new JSONObject();
            response.put("status", true);
            response.put("userID", loginUser);
            callback.invoke(response);
        } else {
            JSONObject eResponse = new JSONObject();
            eResponse.put("code", -1);
            eResponse.put("msg", "获取登录用户失败");
            callback.invoke(eResponse);
        }
    }

    @JSMethod(uiThread = false)
    public void getUsersInfo(JSONObject options, JSCallback callback) {
        if (!options.containsKey("userIDList")) {
            return;
        }
        List<String> userIDList = new ArrayList<>();
        // Unlike the group methods, this loop has no null check, so userIDList must be a JSON
        // array.
        JSONArray array = options.getJSONArray("userIDList");
        for (int i = 0; i < array.size(); i++) {
            userIDList.add(array.getString(i));
        }
        mTIMManager.getUsersInfo(userIDList, new V2TIMValueCallback<List<V2TIMUserFullInfo>>() {
            @Override
            public void onError(int i, String s) {
                JSONObject eResponse = new JSONObject();
                eResponse.put("code", i);
                eResponse.put("msg", s);
                callback.invoke(eResponse);
            }

            @Override
            public void onSuccess(List<V2TIMUserFullInfo> list) {
                // The SDK user records are converted to plain JSON before crossing to JS, because
                // SDK objects cannot be passed through the Weex callback.
                JSONArray userList = jsUserFullInfoList(list);
                JSONObject response = new JSONObject();
                response.put("status", true);
                response.put("infoList", userList);
                callback.invoke(response);
            }
        });
    }

    @JSMethod(uiThread = false)
    public void init(JSONObject options, JSCallback callback){
        checkPermissions();
        // docPath must be the native path for the '_doc' directory. Downloads go under
        // docPath/tencentIM/download, and jDownloadDir holds the same folder in "_doc/..." form
        // for the JS side.
        if (options.containsKey("docPath")){
             docPath = options.getString("docPath");
             subPath = "tencentIM/download";
             jDownloadDir = "_doc/" + subPath + "/";
             downloadDir = docPath + "/" + subPath;
            File fp = new File(downloadDir);
            // mkdirs also creates any missing parent directories. Its return value is not checked,
            // so a failed create passes silently.
            if (!fp.exists()) {
                fp.mkdirs();
            }
            mTIMManager = V2TIMManager.getInstance();
            mTIMSDKConfig = new V2TIMSDKConfig();

            if (options.containsKey("logLevel")) {
                // The JS log level goes through txLogLevel before it reaches the SDK config, so JS
                // and SDK numbering are kept apart.
                int ll = txLogLevel(options.getIntValue("logLevel"));
                mTIMSDKConfig.setLogLevel(ll);
            }

            // Without sdkAppID, init stops here after creating the download directory and the
            // config, and the callback is never invoked.
            if (!options.containsKey("sdkAppID")) {
                return;
            }

            int sdkAppID = options.getIntValue("sdkAppID");
            // The SDK is initialised with the Weex instance's Android context, and
            // getSDKListener() becomes the SDK-wide listener for connection and login events.
            Boolean initStatus = mTIMManager.initSDK(mWXSDKInstance.getContext(), sdkAppID, mTIMSDKConfig, getSDKListener());
            // Manager handles and messageStorage are set only when initSDK reports success, so
            // every other method depends on a successful init having run first.
            if (initStatus) {
                mTIMMessageManager = V2TIMManager.getMessageManager();
                mTIMGroupManager = V2TIMManager.getGroupManager();
                mTIMConversationManager = V2TIMManager.getConversationManager();
                mTIMFriendshipManager = V2TIMManager.getFriendshipManager();
                mTIMOfflinePushManager = V2TIMManager.getOfflinePushManager();

                messageStorage = new TIMMessageStorage();

                JSONObject response = new JSONObject();
                response.put("status", initStatus);
                callback.invoke(response);
            }else {
                JSONObject eResponse = new JSONObject();
                eResponse.put("code", -1);
                eResponse.put("msg", "初始化失败");
                callback.invoke(eResponse);
            }
        }else {
            JSONObject eResponse = new JSONObject();
            // Code 911 marks the missing-docPath case only, apart from the -1 used for SDK
            // failures.
            eResponse.put("code", 911);
            eResponse.put("msg", "docPath为必填项, 必须为plus.io.convertLocalFileSystemURL('_doc')的系统路径");
            callback.invoke(eResponse);
        }
    }

    @JSMethod(uiThread = false)
    public void insertGroupMessageToLocalStorage(JSONObject options, JSCallback callback){
        // When groupID or sender is missing, nothing is inserted and the callback never fires. The
        // same silent return applies to every method here that checks required keys.
        if (options.containsKey("groupID") && options.containsKey("sender")){
            String groupID = options.getString("groupID");
            String sender = options.getString("sender");
            // The message inserted is the one held in mTIMMessage, not anything taken from
            // options. Only the target group and sender come from JS.
            mTIMMessageManager.insertGroupMessageToLocalStorage(mTIMMessage, groupID, sender, new V2TIMValueCallback<V2TIMMessage>() {
                @Override
                public void onSuccess(V2TIMMessage v2TIMMessage) {
                    JSONObject response = new JSONObject();
                    response.put("status", true);
                    callback.invoke(response);
                }

                @Override
                public void onError(int i, String s) {
                    JSONObject eResponse = new JSONObject();
                    eResponse.put("code", i);
                    eResponse.put("msg", s);
                    callback.invoke(eResponse);
                }
            });
        }
    }

    @JSMethod(uiThread = false)
    public void inviteUserToGroup(JSONObject options, JSCallback callback){
        if (options.containsKey("groupID") && options.containsKey("userIDList")) {
            String groupID = options.getString("groupID");
            JSONArray array = options.getJSONArray("userIDList");
            List<String> userIDList = new ArrayList<>();
            // The null check guards against a userIDList key that is present but not an array, in
            // which case an empty list is sent.
            for (int i = 0; array != null && i < array.size(); i++) {
                userIDList.add(array.getString(i));
            }
            mTIMGroupManager.inviteUserToGroup(groupID, userIDList, new V2TIMValueCallback<List<V2TIMGroupMemberOperationResult>>() {
                @Override
                public void onSuccess(List<V2TIMGroupMemberOperationResult> list) {
                    // The per-member results are converted so JS can see which invitees succeeded
                    // and which failed.
                    JSONArray jList = jsGroupMemberOperationResultList(list);
                    JSONObject response = new JSONObject();
                    response.put("status", true);
                    response.put("resultList", jList);
                    callback.invoke(response);
                }

                @Override
                public void onError(int i, String s) {
                    JSONObject eResponse = new JSONObject();
                    eResponse.put("code", i);
                    eResponse.put("msg", s);
                    callback.invoke(eResponse);
                }
            });
        }
    }

    @JSMethod(uiThread = false)
    public void joinGroup(JSONObject options, JSCallback callback){
        // joinGroup requires both keys, so an empty msg must still be sent explicitly.
        if (options.containsKey("groupID") && options.containsKey("msg")) {
            String groupID = options.getString("groupID");
            String msg = options.getString("msg");
            mTIMManager.joinGroup(groupID, msg, new V2TIMCallback() {
                @Override
                public void onSuccess() {
                    JSONObject response = new JSONObject();
                    response.put("status", true);
                    callback.invoke(response);
                }

                @Override
                public void onError(int i, String s) {
                    JSONObject eResponse = new JSONObject();
                    eResponse.put("code", i);
                    eResponse.put("msg", s);
                    callback.invoke(eResponse);
                }
            });
        }
    }

    @JSMethod(uiThread = false)
    public void kickGroupMember(JSONObject options, JSCallback callback){
        // All three keys are required, including reason.
        if (options.containsKey("groupID") && options.containsKey("memberList") && options.containsKey("reason")) {
            String groupID = options.getString("groupID");
            JSONArray array = options.getJSONArray("memberList");
            List<String> memberList = new ArrayList<>();
            // A memberList that is not an array results in an empty list being passed on.
            for (int i = 0; array != null && i < array.size(); i++) {
                memberList.add(array.getString(i));
            }
            String reason = options.getString("reason");
            mTIMGroupManager.kickGroupMember(groupID, memberList,reason, new V2TIMValueCallback<List<V2TIMGroupMemberOperationResult>>() {
                @Override
                public void onSuccess(List<V2TIMGroupMemberOperationResult> list) {
                    // The per-member kick results are returned in the same converted form as
                    // invites.
                    JSONArray jList = jsGroupMemberOperationResultList(list);
                    JSONObject response = new JSONObject();
                    response.put("status", true);
                    response.put("resultList", jList);
                    callback.invoke(response);
                }

                @Override
                public void onError(int i, String s) {
                    JSONObject eResponse = new JSONObject();
                    eResponse.put("code", i);
                    eResponse.put("msg", s);
                    callback.invoke(eResponse);
                }
            });
        }
    }

    @JSMethod(uiThread = false)
    public void login(JSONObject options, JSCallback callback){
        if (options.containsKey("userID") && options.containsKey("userSig")){
            String userID = options.getString("userID");
            String userSig = options.getString("userSig");

            // Success replies with eventType "onSuccess" rather than the status flag most other
            // methods use, so JS must check for this field instead.
            mTIMManager.login(userID, userSig, new V2TIMCallback() {
                @Override
                public void onSuccess() {
                    JSONObject response = new JSONObject();
                    response.put("eventType", "onSuccess");
                    callback.invoke(response);
                }

                @Override
                public void onError(int code, String desc) {
                    JSONObject eResponse = new JSONObject();
                    eResponse.put("code", code);
                    eResponse.put("msg", desc);
                    callback.invoke(eResponse);
                }
            });
        }
    }

    @JSMethod(uiThread = false)
    public void logout(JSONObject options, JSCallback callback){
        // logout uses the same eventType reply form as login.
        mTIMManager.logout(new V2TIMCallback() {
            @Override
            public void onSuccess() {
                JSONObject response = new JSONObject();
                response.put("eventType", "onSuccess");
                callback.invoke(response);
            }
            @Override
            public void onError(int code, String desc) {
                JSONObject eResponse = new JSONObject();
                eResponse.put("code", code);
                eResponse.put("msg", desc);
                callback.invoke(eResponse);
            }
        });
    }

    @JSMethod(uiThread = false)
    public void markC2CMessageAsRead(JSONObject options, JSCallback callback){
        if (!options.containsKey("userID")){
            return;
        }

        String userID = options.getString("userID");
        // This marks the whole C2C conversation with userID as read, not a single message.
        mTIMMessageManager.markC2CMessageAsRead(userID, new V2TIMCallback() {
            @Override
            public void onSuccess() {
                JSONObject response = new JSONObject();
                response.put("status", true);
                callback.invoke(response);
            }

            @Override
            public void onError(int i, String s) {
                JSONObject eResponse = new JSONObject();
                eResponse.put("code", i);
                eResponse.put("msg", s);
                callback.invoke(eResponse);
            }
        });

    }

    @JSMethod(uiThread = false)
    public void markGroupMessageAsRead(JSONObject options, JSCallback callback){
        if (!options.containsKey("groupID")){
            return;
        }

        String groupID = options.getString("groupID");
        // This marks the whole group conversation as read.
        mTIMMessageManager.markGroupMessageAsRead(groupID, new V2TIMCallback() {
            @Override
            public void onSuccess() {
                JSONObject response = new JSONObject();
                response.put("status", true);
                callback.invoke(response);
            }

            @Override
            public void onError(int i, String s) {
                JSONObject eResponse = new JSONObject();
                eResponse.put("code", i);
                eResponse.put("msg", s);
                callback.invoke(eResponse);
            }
        });
    }

    @JSMethod(uiThread = false)
    public void muteGroupMember(JSONObject options, JSCallback callback){
        if (options.containsKey("groupID") && options.containsKey("userID")  && options.containsKey("seconds")){
            String groupID = options.getString("groupID");
            String userID = options.getString("userID");
            // seconds is the mute duration and defaults to 0 if the value is not numeric.
            int seconds =  options.getIntValue("seconds");
            mTIMGroupManager.muteGroupMember(groupID, userID, seconds, new V2TIMCallback() {
                @Override
                public void onSuccess() {
                    JSONObject response = new JSONObject();
                    response.put("status", true);
                    callback.invoke(response);
                }

                @Override
                public void onError(int i, String s) {
                    JSONObject eResponse = new JSONObject();
                    eResponse.put("code", i);
                    eResponse.put("msg", s);
                    callback.invoke(eResponse);
                }
            });
        }
    }

    @JSMethod(uiThread = false)
    public void quitGroup(JSONObject options, JSCallback callback){
        if (!options.containsKey("groupID")) {
            return;
        }
        String groupID = options.getString("groupID");
        // quitGroup goes through the top-level manager rather than the group manager.
        mTIMManager.quitGroup(groupID, new V2TIMCallback() {
            @Override
            public void onSuccess() {
                JSONObject response = new JSONObject();
                response.put("status", true);
                callback.invoke(response);
            }

            @Override
            public void onError(int i, String s) {
                JSONObject eResponse = new JSONObject();
                eResponse.put("code", i);
                eResponse.put("msg", s);
                callback.invoke(eResponse);
            }
        });
    }

    @JSMethod(uiThread = false)
    public void refuseFriendApplication(JSONObject options, JSCallback callback){
        // With no cached friend applications this returns without a reply. The list is filled
        // elsewhere, and JS refers to entries only by their position in it.
        if(mTimFriendApplicationList.size() == 0) {
            return;
        }
        if (!options.containsKey("index")) {
            return;
        }
        // getIntValue yields 0 for a missing or non-numeric value, and the index must lie within
        // the cached list for get() to succeed.
        int index = options.getIntValue("index");
        V2TIMFriendApplication application = mTimFriendApplicationList.get(index);
        mTIMFriendshipManager.refuseFriendApplication(application, new V2TIMValueCallback<V2TIMFriendOperationResult>() {
            @Override
            public void onSuccess(V2TIMFriendOperationResult v2TIMFriendOperationResult) {
                // The SDK operation result is flattened to JSON for the reply.
                JSONObject result = jsFriendOperationResult(v2TIMFriendOperationResult);
                JSONObject response = new JSONObject();
                response.put("status", true);
                response.put("result", result);
                callback.invoke(response);

            }

            @Override
            public void onError(int i, String s) {
                JSONObject eResponse = new JSONObject();
                eResponse.put("code", i);
                eResponse.put("msg", s);
                callback.invoke(eResponse);
            }
        });
    }

    @JSMethod(uiThread = false)
    public void refuseGroupApplication(JSONObject options, JSCallback callback){
        if (options.containsKey("reason") && options.containsKey("index")){
            String reason = options.getString("reason");
            // index selects from mGroupApplicationList, so that list must already be loaded and
            // its order must match what JS was shown.
            int index = options.getIntValue("index");
            V2TIMGroupApplication application = mGroupApplicationList.get(index);
            mTIMGroupManager.refuseGroupApplication(application, reason, new V2TIMCallback() {
                @Override
                public void onSuccess() {
                    JSONObject response = new JSONObject();
                    response.put("status", true);
                    callback.invoke(response);
                }

                @Override
                public void onError(int i, String s) {
                    JSONObject eResponse = new JSONObject();
                    eResponse.put("code", i);
                    eResponse.put("msg", s);
                    callback.invoke(eResponse);
                }
            });
        }
    }

    @JSMethod(uiThread = false)
    public void removeAdvancedMsgListener(JSONObject options, JSCallback callback){
        // Removal passes the listener returned by getAdvancedMsgListener(), so that call must hand
        // back the same instance that was registered for removal to take effect.
        mTIMMessageManager.removeAdvancedMsgListener(getAdvancedMsgListener());
        if (advancedMsgListenerContext != null){
            advancedMsgListenerContext = null;
        }
    }

    @JSMethod(uiThread = false)
    public void removeConversationListener(JSONObject options, JSCallback callback){
        // Passing null clears the SDK-side conversation listener, and clearing the stored JS
        // callback then stops events from being forwarded.
        mTIMConversationManager.setConversationListener(null);
        if (conversationListenerContext!=null){
            conversationListenerContext = null;
        }
    }

    @JSMethod(uiThread = false)
    public void removeFriendListener(JSONObject options, JSCallback callback){
        // Passing null clears the SDK friend listener before the stored JS callback is dropped.
        mTIMFriendshipManager.setFriendListener(null);
        if (friendListenerContext!=null){
            friendListenerContext = null;
        }
    }

    @JSMethod(uiThread = false)
    public void removeGroupListener(JSONObject options, JSCallback callback){
        // The group listener is registered on the top-level manager, so it is cleared there.
        mTIMManager.setGroupListener(null);
        if (groupListenerContext != null){
            groupListenerContext = null;
        }
    }

    @JSMethod(uiThread = false)
    public void removeSDKListener(JSONObject options, JSCallback callback){
        // The JS SDK listener gets a final "onRemove" event before its callback is dropped, so the
        // page can tell that no more SDK events will arrive.
        if (sdkListenContext != null){
            JSONObject response = new JSONObject();
            response.put("eventType", "onRemove");
            response.put("status", true);
            sdkListenContext.invoke(response);
            sdkListenContext = null;
        }
    }

    @JSMethod(uiThread = false)
    public void removeSimpleMsgListener(JSONObject options, JSCallback callback){
        if (simpleMsgListenerContext != null){
            simpleMsgListenerContext = null;
        }
        // As with the advanced listener, removal relies on getSimpleMsgListener() returning the
        // registered instance.
        mTIMManager.removeSimpleMsgListener(getSimpleMsgListener());
    }

    @JSMethod(uiThread = false)
    public void renameFriendGroup(JSONObject options, JSCallback callback){
        if (options.containsKey("oldName") && options.containsKey("newName")) {
            String oldName = options.getString("oldName");
            String newName = options.getString("newName");
            // Both names are required, and the SDK renames the group by its old name.
            mTIMFriendshipManager.renameFriendGroup(oldName, newName, new V2TIMCallback() {
                @Override
                public void onSuccess() {
                    JSONObject response = new JSONObject();
                    response.put("status", true);
                    callback.invoke(response);
                }

                @Override
                public void onError(int i, String s) {
                    JSONObject eResponse = new JSONObject();
                    eResponse.put("code", i);
                    eResponse.put("msg", s);
                    callback.invoke(eResponse);
                }
            });
        }
    }

    @JSMethod(uiThread = false)
    public void revokeMessage(JSONObject options, JSCallback callback){
        if (!options.containsKey("msgID")) {
            return;
        }
        String msgID = options.getString("msgID");
        String userID = null;
        String groupID = null;

        // If neither userID nor groupID is present, the method returns without invoking the
        // callback, so JS gets no reply.
        if (!options.containsKey("userID") && !options.containsKey("groupID")) {
            return;
        }
        if (options.containsKey("userID")) {
            userID = options.getString("userID");
            userID = "c2c_".concat(userID);
        } else if (options.containsKey("groupID")) {
            groupID = options.getString("groupID");
            groupID = "gruop_".concat(groupID);
        }else{
            return;
        }
        // The storage key is the conversation prefix joined to the ID, and a userID takes
        // precedence when both userID and groupID are given.
        messageStorage.getMessage(msgID, userID != null ? userID : groupID);
        mTIMMessageManager.revokeMessage(mTIMMessage, new V2TIMCallback() {
            @Override
            public void onSuccess() {
                JSONObject response = new JSONObject();
                response.put("status", true);
                callback.invoke(response);
            }

            @Override
            public void onError(int i, String s) {
                JSONObject eResponse = new JSONObject();
                eResponse.put("code", i);
                eResponse.put("msg", s);
                callback.invoke(eResponse);
            }
        });

    }

    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    @JSMethod(uiThread = false)
    public void sendC2CCustomMessage(JSONObject options, JSCallback callback){
        if (options.containsKey("customMsg") && options.containsKey("userID")) {
            String str = options.getString("customMsg");
            // The custom payload is sent as the UTF-8 bytes of the JS string, so the receiver must
            // decode it as UTF-8.
            byte[] customMsg = str.getBytes(StandardCharsets.UTF_8);
            String userID = options.getString("userID");
            mTIMManager.sendC2CCustomMessage(customMsg, userID, new V2TIMValueCallback<V2TIMMessage>() {
                @Override
                public void onSuccess(V2TIMMessage v2TIMMessage) {
                    JSONObject response = new JSONObject();
                    response.put("status", true);
                    callback.invoke(response);
                }

                @Override
                public void onError(int i, String s) {
                    JSONObject eResponse = new JSONObject();
                    eResponse.put("code", i);
                    eResponse.put("msg", s);
                    callback.invoke(eResponse);
                }
            });
        }
    }

    @JSMethod(uiThread = false)
    public void sendC2CTextMessage(JSONObject options, JSCallback callback){
        if (options.containsKey("text") && options.containsKey("userID")) {
            String textMsg = options.getString("text");
            String userID = options.getString("userID");
            // Text is sent as given. The reply carries only the status flag, not the sent message.
            mTIMManager.sendC2CTextMessage(textMsg, userID, new V2TIMValueCallback<V2TIMMessage>() {
                @Override
                public void onSuccess(V2TIMMessage v2TIMMessage) {
                    JSONObject response = new JSONObject();
                    response.put("status", true);
                    callback.invoke(response);
                }

                @Override
                public void onError(int i, String s) {
                    JSONObject eResponse = new JSONObject();
                    eResponse.put("code", i);
                    eResponse.put("msg", s);
                    callback.invoke(eResponse);
                }
            });
        }
    }

}
