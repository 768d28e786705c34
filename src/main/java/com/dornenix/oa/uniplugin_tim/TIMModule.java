/*
 * Exposes instant-messaging SDK operations to JavaScript as a Weex module. The @JSMethod entry
 * points forward their arguments to V2TIMManager or one of its sub-managers, turning the
 * JSCallback into an SDK callback or listener built by CallbackHelper. Messages and group
 * applications arrive as id strings and are resolved through MsgCache, so revoke, delete, history
 * paging, URL lookups and downloads only work for objects the cache still holds. init must run
 * first: it requests runtime permissions, records and creates the download directory, and
 * initialises the SDK. Input checks fail through CallbackHelper.invokeError and return before any
 * SDK call is made.
 */
package com.dornenix.oa.uniplugin_tim;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.app.ActivityCompat;

import com.alibaba.fastjson.JSONObject;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.common.WXModule;
import com.tencent.imsdk.v2.V2TIMAdvancedMsgListener;
import com.tencent.imsdk.v2.V2TIMFileElem;
import com.tencent.imsdk.v2.V2TIMGroupApplication;
import com.tencent.imsdk.v2.V2TIMGroupInfo;
import com.tencent.imsdk.v2.V2TIMGroupMemberFullInfo;
import com.tencent.imsdk.v2.V2TIMImageElem;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.imsdk.v2.V2TIMMessage;
import com.tencent.imsdk.v2.V2TIMOfflinePushConfig;
import com.tencent.imsdk.v2.V2TIMOfflinePushInfo;
import com.tencent.imsdk.v2.V2TIMSDKConfig;
import com.tencent.imsdk.v2.V2TIMSoundElem;
import com.tencent.imsdk.v2.V2TIMUserFullInfo;
import com.tencent.imsdk.v2.V2TIMVideoElem;
import com.dornenix.oa.uniplugin_tim.helpers.CallbackHelper;
import com.dornenix.oa.uniplugin_tim.helpers.JsonHelper;
import com.dornenix.oa.uniplugin_tim.helpers.MsgCache;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * A single instance keeps two pieces of state across calls: the download directory set by init and
 * the advanced-message listener it has registered.
 */
public class TIMModule extends WXModule {

    private static String TAG = "tim.TIMModule";
    /**
     * Stays null until init receives a non-empty path. Every download target is built under this
     * directory by getDownloadPath.
     */
    private String downloadPath = null;

    /**
     * Holds the listener this module added to the message manager, so a later call can remove that
     * exact object.
     */
    private V2TIMAdvancedMsgListener advancedMsgListener = null;

    /**
     * Permissions are requested before the path check, so they are asked for even when init then
     * fails. The SDK's init result reaches JavaScript through the SDK listener built from the
     * callback, not through a direct invoke here.
     */
    @JSMethod(uiThread = false)
    public void init(int sdkAppID, String downloadPath, JSCallback callback) {
        //申请一些权限
        checkPermissions();

        // A missing download path stops init before the SDK is touched, so downloadPath stays as
        // it was.
        if (downloadPath == null || downloadPath.isEmpty()) {
            CallbackHelper.invokeError("downloadPath参数必须有效", callback);
            return;
        }

        // The field is set before the directory is created and before the SDK starts, so later
        // downloads see the new path even if SDK initialisation reports failure.
        this.downloadPath = downloadPath;

        // 如果没有这个路径，就创建一个
        File root = new File(this.downloadPath);
        // mkdir creates only the final path element, so the parent directories of downloadPath
        // must already exist.
        if (!root.exists()) {
            root.mkdir();
        }

        //初始化SDK
        V2TIMSDKConfig config = new V2TIMSDKConfig();
        config.setLogLevel(V2TIMSDKConfig.V2TIM_LOG_INFO); //日志等级
        // The Weex instance's context is passed to the SDK. checkPermissions reads the same
        // context and casts it to an Activity.
        Context context = mWXSDKInstance.getContext();
        V2TIMManager.getInstance().initSDK(context, sdkAppID, config, CallbackHelper.buildSDKListener(callback));
    }

    /**
     * No callback is taken; the call returns as soon as the SDK call returns.
     */
    @JSMethod(uiThread = false)
    public void unInitSDK() {
        V2TIMManager.getInstance().unInitSDK();
    }

    /**
     * The outcome is delivered asynchronously through a plain success/error callback adapter.
     */
    @JSMethod(uiThread = false)
    public void login(String userID, String userSig, JSCallback callback) {
        V2TIMManager.getInstance().login(userID, userSig, CallbackHelper.buildCallback(callback));
    }

    @JSMethod(uiThread = false)
    public void logout(JSCallback callback) {
        V2TIMManager.getInstance().logout(CallbackHelper.buildCallback(callback));
    }

    /**
     * Returns the SDK value straight to JavaScript as the method's return value instead of through
     * a callback.
     */
    @JSMethod(uiThread = false)
    public String getLoginUser() {
        return V2TIMManager.getInstance().getLoginUser();
    }

    /**
     * Returns the SDK's numeric status code unchanged; this module does not map it.
     */
    @JSMethod(uiThread = false)
    public int getLoginStatus() {
        return V2TIMManager.getInstance().getLoginStatus();
    }

    /**
     * Each call hands the SDK a freshly built group listener. This module keeps no reference to
     * it.
     */
    @JSMethod(uiThread = false)
    public void setGroupListener(JSCallback callback) {
        V2TIMManager.getInstance().setGroupListener(CallbackHelper.buildGroupListener(callback));
    }

    @JSMethod(uiThread = false)
    public void createGroup(String groupType, String groupID, String groupName, JSCallback callback) {
        V2TIMManager.getInstance().createGroup(groupType, groupID, groupName, CallbackHelper.buildStringValueCallback(callback));
    }

    @JSMethod(uiThread = false)
    public void joinGroup(String groupID, String message, JSCallback callback) {
        V2TIMManager.getInstance().joinGroup(groupID, message, CallbackHelper.buildCallback(callback));
    }

    @JSMethod(uiThread = false)
    public void quitGroup(String groupID, JSCallback callback) {
        V2TIMManager.getInstance().quitGroup(groupID, CallbackHelper.buildCallback(callback));
    }

    @JSMethod(uiThread = false)
    public void dismissGroup(String groupID, JSCallback callback) {
        V2TIMManager.getInstance().dismissGroup(groupID, CallbackHelper.buildCallback(callback));
    }

    @JSMethod(uiThread = false)
    public void getUsersInfo(List<String> userIDList, JSCallback callback) {
        V2TIMManager.getInstance().getUsersInfo(userIDList, CallbackHelper.buildUserFullInfoListValueCallback(callback));
    }

    @JSMethod(uiThread = false)
    public void setSelfInfo(JSONObject obj, JSCallback callback) {
        V2TIMUserFullInfo info = JsonHelper.createUserFullInfo(obj);
        V2TIMManager.getInstance().setSelfInfo(info, CallbackHelper.buildCallback(callback));
    }

    /**
     * At most one listener from this module is registered at a time. Calling again swaps the old
     * listener for one bound to the new callback, so events are not delivered twice.
     */
    @JSMethod(uiThread = false)
    public void setAdvancedMsgListener(JSCallback callback) {
        // 如果原来有个没删除的，先删除，不然就重复回调了
        if (this.advancedMsgListener != null) {
            V2TIMManager.getMessageManager().removeAdvancedMsgListener(this.advancedMsgListener);
            this.advancedMsgListener = null;
        }

        // 初始化并且添加
        this.advancedMsgListener = CallbackHelper.buildAdvancedMsgListener(callback);
        V2TIMManager.getMessageManager().addAdvancedMsgListener(this.advancedMsgListener);
    }

    /**
     * Does nothing when no listener is held, so repeated calls are harmless.
     */
    @JSMethod(uiThread = false)
    public void removeAdvancedMsgListener() {
        // 如果原来有个没删除的，先删除
        if (this.advancedMsgListener != null) {
            V2TIMManager.getMessageManager().removeAdvancedMsgListener(this.advancedMsgListener);
            this.advancedMsgListener = null;
        }
    }

    /**
     * Like every send* method here, this builds a message of one kind and then goes through
     * sendMessage.
     */
    @JSMethod(uiThread = false)
    public void sendTextMessage(String text, String receiver, String groupID, int priority, JSCallback callback) {
        V2TIMMessage message = V2TIMManager.getMessageManager().createTextMessage(text);
        sendMessage(message, receiver, groupID, priority, false, null, callback);
    }

    @JSMethod(uiThread = false)
    public void sendCustomMessage(JSONObject custom, String receiver, String groupID, int priority, JSCallback callback) {
        // A null custom object becomes null data. Otherwise the JSON text is encoded with the
        // platform default charset; for example {"a":1} becomes the bytes of that 7-character
        // string.
        byte[] data = custom != null ? custom.toJSONString().getBytes() : null;
        V2TIMMessage message = V2TIMManager.getMessageManager().createCustomMessage(data);
        sendMessage(message, receiver, groupID, priority, false, null, callback);
    }

    @JSMethod(uiThread = false)
    public void sendImageMessage(String imagePath, String receiver, String groupID, int priority, JSCallback callback) {
        V2TIMMessage message = V2TIMManager.getMessageManager().createImageMessage(imagePath);
        sendMessage(message, receiver, groupID, priority, false, null, callback);
    }

    @JSMethod(uiThread = false)
    public void sendSoundMessage(String audioFilePath, int duration, String receiver, String groupID, int priority, JSCallback callback) {
        V2TIMMessage message = V2TIMManager.getMessageManager().createSoundMessage(audioFilePath, duration);
        sendMessage(message, receiver, groupID, priority, false, null, callback);
    }

    @JSMethod(uiThread = false)
    public void sendVideoMessage(String videoFilePath, String type, int duration, String snapshotPath, String receiver, String groupID, int priority, JSCallback callback) {
        V2TIMMessage message = V2TIMManager.getMessageManager().createVideoMessage(
                videoFilePath,
                type,
                duration,
                snapshotPath
        );
        sendMessage(message, receiver, groupID, priority, false, null, callback);
    }

    @JSMethod(uiThread = false)
    public void sendFileMessage(String filePath, String fileName, String receiver, String groupID, int priority, JSCallback callback) {
        V2TIMMessage message = V2TIMManager.getMessageManager().createFileMessage(filePath, fileName);
        sendMessage(message, receiver, groupID, priority, false, null, callback);
    }

    @JSMethod(uiThread = false)
    public void sendLocationMessage(String desc, double longitude, double latitude, String receiver, String groupID, int priority, JSCallback callback) {
        V2TIMMessage message = V2TIMManager.getMessageManager().createLocationMessage(desc, longitude, latitude);
        sendMessage(message, receiver, groupID, priority, false, null, callback);
    }

    /**
     * index and the encoded custom JSON are passed together; custom is serialised the same way as
     * in sendCustomMessage.
     */
    @JSMethod(uiThread = false)
    public void sendFaceMessage(int index, JSONObject custom, String receiver, String groupID, int priority, JSCallback callback) {
        byte[] data = custom != null ? custom.toJSONString().getBytes() : null;
        V2TIMMessage message = V2TIMManager.getMessageManager().createFaceMessage(index, data);
        sendMessage(message, receiver, groupID, priority, false, null, callback);
    }

    /**
     * Every caller in this file passes onlineUserOnly=false and a null offlinePushInfo, so only
     * receiver, groupID and priority vary. Result and progress go through the send-callback
     * adapter.
     */
    protected void sendMessage(V2TIMMessage message, String receiver, String groupID, int priority, boolean onlineUserOnly, V2TIMOfflinePushInfo offlinePushInfo, JSCallback callback) {
        V2TIMManager.getMessageManager().sendMessage(
                message,
                receiver,
                groupID,
                priority,
                onlineUserOnly,
                offlinePushInfo,
                CallbackHelper.buildSendCallback(callback));
    }

    /**
     * Pages one-to-one history. lastMsgID names the message to page from and must be one the cache
     * still holds.
     */
    @JSMethod(uiThread = false)
    public void getC2CHistoryMessageList(String userID, final int count, String lastMsgID, JSCallback callback) {
        V2TIMMessage last = MsgCache.get(lastMsgID);
        // An id that was given but is missing from the cache is an error. A null or empty id skips
        // the check, and the cache lookup result is passed on as the starting point.
        if (lastMsgID != null && !lastMsgID.isEmpty() && last == null) {
            CallbackHelper.invokeError("找不到lastMsgId指向的消息", callback);
            return;
        }
        V2TIMManager.getMessageManager().getC2CHistoryMessageList(
                userID, count, last, CallbackHelper.buildMessageListValueCallback(callback)
        );
    }

    /**
     * Same paging rule as the one-to-one history call, applied to a group.
     */
    @JSMethod(uiThread = false)
    public void getGroupHistoryMessageList(String groupID, final int count, String lastMsgID, JSCallback callback) {
        V2TIMMessage last = MsgCache.get(lastMsgID);
        if (lastMsgID != null && !lastMsgID.isEmpty() && last == null) {
            CallbackHelper.invokeError("缓存中找不到lastMsgId指向的消息", callback);
            return;
        }
        V2TIMManager.getMessageManager().getGroupHistoryMessageList(
                groupID, count, last, CallbackHelper.buildMessageListValueCallback(callback)
        );
    }

    /**
     * Revoking needs the full message object, so the id must still be in MsgCache; otherwise an
     * error is returned and the SDK is not called.
     */
    @JSMethod(uiThread = false)
    public void revokeMessage(String msgID, JSCallback callback) {
        V2TIMMessage message = MsgCache.get(msgID);
        if (message == null) {
            CallbackHelper.invokeError("缓存中没有该消息", callback);
            return;
        }
        V2TIMManager.getMessageManager().revokeMessage(message, CallbackHelper.buildCallback(callback));
    }

    @JSMethod(uiThread = false)
    public void markC2CMessageAsRead(String userID, JSCallback callback) {
        V2TIMManager.getMessageManager().markC2CMessageAsRead(userID, CallbackHelper.buildCallback(callback));
    }

    @JSMethod(uiThread = false)
    public void markGroupMessageAsRead(String groupID, JSCallback callback) {
        V2TIMManager.getMessageManager().markGroupMessageAsRead(groupID, CallbackHelper.buildCallback(callback));
    }

    /**
     * Uses the same cache lookup as revokeMessage. Removal is asked of the SDK's local storage
     * only.
     */
    @JSMethod(uiThread = false)
    public void deleteMessageFromLocalStorage(String msgID, JSCallback callback) {
        V2TIMMessage message = MsgCache.get(msgID);
        if (message == null) {
            CallbackHelper.invokeError("缓存中没有该消息", callback);
            return;
        }
        V2TIMManager.getMessageManager().deleteMessageFromLocalStorage(message, CallbackHelper.buildCallback(callback));
    }

    @JSMethod(uiThread = false)
    public void getJoinedGroupList(JSCallback callback) {
        V2TIMManager.getGroupManager().getJoinedGroupList(CallbackHelper.buildGroupInfoListValueCallback(callback));
    }

    @JSMethod(uiThread = false)
    public void getGroupsInfo(List<String> groupIDList, JSCallback callback) {
        V2TIMManager.getGroupManager().getGroupsInfo(groupIDList, CallbackHelper.buildGroupInfoResultListValueCallback(callback));
    }

    /**
     * The JSON is converted by JsonHelper into the SDK's group-info object before the call.
     */
    @JSMethod(uiThread = false)
    public void setGroupInfo(JSONObject info, JSCallback callback) {
        V2TIMGroupInfo groupInfo = JsonHelper.createGroupInfo(info);
        V2TIMManager.getGroupManager().setGroupInfo(groupInfo, CallbackHelper.buildCallback(callback));
    }

    @JSMethod(uiThread = false)
    public void setReceiveMessageOpt(String groupID, int opt, JSCallback callback) {
        V2TIMManager.getGroupManager().setReceiveMessageOpt(groupID, opt, CallbackHelper.buildCallback(callback));
    }

    /**
     * attributes is passed through unchanged as a String-to-String map. This method and
     * setGroupAttributes differ only in which SDK call they make.
     */
    @JSMethod(uiThread = false)
    public void initGroupAttributes(String groupID, HashMap<String, String> attributes, JSCallback callback) {
        V2TIMManager.getGroupManager().initGroupAttributes(groupID, attributes, CallbackHelper.buildCallback(callback));
    }

    @JSMethod(uiThread = false)
    public void setGroupAttributes(String groupID, HashMap<String, String> attributes, JSCallback callback) {
        V2TIMManager.getGroupManager().setGroupAttributes(groupID, attributes, CallbackHelper.buildCallback(callback));
    }

    @JSMethod(uiThread = false)
    public void deleteGroupAttributes(String groupID, List<String> keyList, JSCallback callback) {
        V2TIMManager.getGroupManager().deleteGroupAttributes(groupID, keyList, CallbackHelper.buildCallback(callback));
    }

    @JSMethod(uiThread = false)
    public void getGroupAttributes(String groupID, List<String> keyList, JSCallback callback) {
        V2TIMManager.getGroupManager().getGroupAttributes(groupID, keyList, CallbackHelper.buildGroupAttributesValueCallback(callback));
    }

    /**
     * filter and nextSeq are passed through unchanged; the result adapter carries what the SDK
     * returns for this page.
     */
    @JSMethod(uiThread = false)
    public void getGroupMemberList(String groupID, int filter, long nextSeq, JSCallback callback) {
        V2TIMManager.getGroupManager().getGroupMemberList(
                groupID,
                filter,
                nextSeq,
                CallbackHelper.buildGroupMemberInfoResultValueCallback(callback)
        );
    }

    @JSMethod(uiThread = false)
    public void getGroupMembersInfo(String groupID, List<String> userIDList, JSCallback callback) {
        V2TIMManager.getGroupManager().getGroupMembersInfo(
                groupID,
                userIDList,
                CallbackHelper.buildGroupMemberFullInfoListValueCallback(callback)
        );
    }

    /**
     * The member's fields come from JsonHelper's conversion of memberInfoJson.
     */
    @JSMethod(uiThread = false)
    public void setGroupMemberInfo(String groupID, JSONObject memberInfoJson, JSCallback callback) {
        V2TIMGroupMemberFullInfo info = JsonHelper.createGroupMemberInfo(memberInfoJson);
        V2TIMManager.getGroupManager().setGroupMemberInfo(
                groupID, info, CallbackHelper.buildCallback(callback)
        );
    }

    @JSMethod(uiThread = false)
    public void muteGroupMember(String groupID, String userID, int seconds, JSCallback callback) {
        V2TIMManager.getGroupManager().muteGroupMember(groupID, userID, seconds, CallbackHelper.buildCallback(callback));
    }

    /**
     * Results for each invited user come back through the operation-result list adapter, which is
     * shared with kickGroupMember.
     */
    @JSMethod(uiThread = false)
    public void inviteUserToGroup(String groupID, List<String> userList, JSCallback callback) {
        V2TIMManager.getGroupManager().inviteUserToGroup(
                groupID,
                userList,
                CallbackHelper.buildGroupMemberOperationResultListValueCallback(callback)
        );
    }

    @JSMethod(uiThread = false)
    public void kickGroupMember(String groupID, List<String> memberList, String reason, JSCallback callback) {
        V2TIMManager.getGroupManager().kickGroupMember(
                groupID,
                memberList,
                reason,
                CallbackHelper.buildGroupMemberOperationResultListValueCallback(callback)
        );
    }

    @JSMethod(uiThread = false)
    public void setGroupMemberRole(String groupID, String userID, int role, JSCallback callback) {
        V2TIMManager.getGroupManager().setGroupMemberRole(groupID, userID, role, CallbackHelper.buildCallback(callback));
    }

    @JSMethod(uiThread = false)
    public void transferGroupOwner(String groupID, String userID, JSCallback callback) {
        V2TIMManager.getGroupManager().transferGroupOwner(groupID, userID, CallbackHelper.buildCallback(callback));
    }

    @JSMethod(uiThread = false)
    public void getGroupApplicationList(JSCallback callback) {
        V2TIMManager.getGroupManager().getGroupApplicationList(CallbackHelper.buildGroupApplicationResultValueCallback(callback));
    }

    /**
     * Applications are looked up in MsgCache by appKey. getApp is a separate lookup from the
     * message cache used by get(), so an app key is needed here, not a message id.
     */
    @JSMethod(uiThread = false)
    public void acceptGroupApplication(String appKey, String reason, JSCallback callback) {
        V2TIMGroupApplication app = MsgCache.getApp(appKey);
        if (app == null) {
            CallbackHelper.invokeError("缓存中没有该请求", callback);
            return;
        }
        V2TIMManager.getGroupManager().acceptGroupApplication(app, reason, CallbackHelper.buildCallback(callback));
    }

    /**
     * Uses the same cache rule as acceptGroupApplication.
     */
    @JSMethod(uiThread = false)
    public void refuseGroupApplication(String appKey, String reason, JSCallback callback) {
        V2TIMGroupApplication app = MsgCache.getApp(appKey);
        if (app == null) {
            CallbackHelper.invokeError("缓存中没有该请求", callback);
            return;
        }
        V2TIMManager.getGroupManager().refuseGroupApplication(app, reason, CallbackHelper.buildCallback(callback));
    }

    @JSMethod(uiThread = false)
    public void setGroupApplicationRead(JSCallback callback) {
        V2TIMManager.getGroupManager().setGroupApplicationRead(CallbackHelper.buildCallback(callback));
    }

    @JSMethod(uiThread = false)
    public void setConversationListener(JSCallback callback) {
        V2TIMManager.getConversationManager().setConversationListener(CallbackHelper.buildConversationListener(callback));
    }

    @JSMethod(uiThread = false)
    public void getConversationList(long nextSeq, int count, JSCallback callback) {
        V2TIMManager.getConversationManager().getConversationList(
                nextSeq,
                count,
                CallbackHelper.buildConversationResultValueCallback(callback)
        );
    }

    @JSMethod(uiThread = false)
    public void deleteConversation(String conversationID, JSCallback callback) {
        V2TIMManager.getConversationManager().deleteConversation(conversationID, CallbackHelper.buildCallback(callback));
    }

    @JSMethod(uiThread = false)
    public void setConversationDraft(String conversationID, String draft, JSCallback callback) {
        V2TIMManager.getConversationManager().setConversationDraft(conversationID, draft, CallbackHelper.buildCallback(callback));
    }

    /**
     * Needs a vendor push token already present in Env. Without one the call fails early and no
     * config is sent.
     */
    @JSMethod(uiThread = false)
    public void setOfflinePushConfig(JSCallback callback) {
        if (!Env.hasToken()) {
            CallbackHelper.invokeError("没有获取到厂商推送token", callback);
            return;
        }
        // The config is built from the two values held in Env at the moment of the call.
        V2TIMOfflinePushConfig config = new V2TIMOfflinePushConfig(Env.TIMID, Env.TOKEN);
        V2TIMManager.getOfflinePushManager().setOfflinePushConfig(config, CallbackHelper.buildCallback(callback));
    }

    /**
     * totalUnreadCount is handed to the SDK as-is when the app goes to the background.
     */
    @JSMethod(uiThread = false)
    public void doBackground(int totalUnreadCount, JSCallback callback) {
        V2TIMManager.getOfflinePushManager().doBackground(totalUnreadCount, CallbackHelper.buildCallback(callback));
    }

    @JSMethod(uiThread = false)
    public void doForeground(JSCallback callback) {
        V2TIMManager.getOfflinePushManager().doForeground(CallbackHelper.buildCallback(callback));
    }

    /**
     * Reaching sound.getUrl requires both checks to pass: the message is cached and it carries a
     * sound element. The URL comes back asynchronously as a string value.
     */
    @JSMethod(uiThread = false)
    public void getSoundUrl(String msgID, JSCallback callback) {
        V2TIMMessage message = MsgCache.get(msgID);
        if (message == null) {
            CallbackHelper.invokeError("缓存中没有该消息", callback);
            return;
        }
        V2TIMSoundElem sound = message.getSoundElem();
        if (sound == null) {
            CallbackHelper.invokeError("该消息不是语音消息", callback);
            return;
        }
        sound.getUrl(CallbackHelper.buildStringValueCallback(callback));
    }

    /**
     * Has the same two-step check as getSoundUrl, against the video element.
     */
    @JSMethod(uiThread = false)
    public void getVideoUrl(String msgID, JSCallback callback) {
        V2TIMMessage message = MsgCache.get(msgID);
        if (message == null) {
            CallbackHelper.invokeError("缓存中没有该消息", callback);
            return;
        }
        V2TIMVideoElem video = message.getVideoElem();
        if (video == null) {
            CallbackHelper.invokeError("该消息不是视频消息", callback);
            return;
        }
        video.getVideoUrl(CallbackHelper.buildStringValueCallback(callback));
    }

    /**
     * Same lookup as getVideoUrl, but asks for the snapshot URL.
     */
    @JSMethod(uiThread = false)
    public void getVideoSnapshotUrl(String msgID, JSCallback callback) {
        V2TIMMessage message = MsgCache.get(msgID);
        if (message == null) {
            CallbackHelper.invokeError("缓存中没有该消息", callback);
            return;
        }
        V2TIMVideoElem video = message.getVideoElem();
        if (video == null) {
            CallbackHelper.invokeError("该消息不是视频消息", callback);
            return;
        }
        video.getSnapshotUrl(CallbackHelper.buildStringValueCallback(callback));
    }

    /**
     * Same pattern, against the file element.
     */
    @JSMethod(uiThread = false)
    public void getFileUrl(String msgID, JSCallback callback) {
        V2TIMMessage message = MsgCache.get(msgID);
        if (message == null) {
            CallbackHelper.invokeError("缓存中没有该消息", callback);
            return;
        }
        V2TIMFileElem file = message.getFileElem();
        if (file == null) {
            CallbackHelper.invokeError("该消息不是文件消息", callback);
            return;
        }
        file.getUrl(CallbackHelper.buildStringValueCallback(callback));
    }

    /**
     * Returns null when the resolved target is not strictly inside downloadPath. For example, with
     * base "/d" the name "abc" gives "/d/abc", which is accepted, while "../x" resolves to "/x"
     * and is rejected. On success the uncanonicalised joined path is returned.
     */
    private String getDownloadPath(String uuid) {
        String path = this.downloadPath + "/" + uuid;
        try {
            // Both sides are canonicalised so that "..", "." and symbolic links are resolved
            // before they are compared.
            String base = new File(this.downloadPath + "/").getCanonicalPath();
            String target = new File(path).getCanonicalPath();
            // Adding the separator makes a sibling such as "/dx/file" fail the check against base
            // "/d", and also rejects a target equal to the base itself.
            if (!target.startsWith(base + File.separator)) {
                return null;
            }
        } catch (IOException e) {
            return null;
        }
        return path;
    }

    /**
     * When the file exists, the callback is invoked with event "onSuccess" and the path, and true
     * tells the caller to skip the download. Otherwise nothing is sent and the caller goes on.
     */
    private boolean fileExists(String path, JSCallback callback) {
        File file = new File(path);
        // 文件存在
        if (file.exists()) {
            JSONObject ret = new JSONObject();
            ret.put("event", "onSuccess");
            ret.put("path", path);
            callback.invoke(ret);
            return true;
        }
        return false;
    }

    /**
     * type picks one variant from the image element's list. The file is named by that variant's
     * UUID, so each variant is stored and cached separately.
     */
    @JSMethod(uiThread = false)
    public void downloadImage(String msgID, int type, JSCallback callback) {
        V2TIMMessage message = MsgCache.get(msgID);
        if (message == null) {
            CallbackHelper.invokeError("缓存中没有该消息", callback);
            return;
        }
        V2TIMImageElem image = message.getImageElem();
        if (image == null) {
            CallbackHelper.invokeError("该消息不是图片消息", callback);
            return;
        }
        // The first entry whose type equals the request wins. A null list or no match leaves img
        // null, which is reported as an error.
        V2TIMImageElem.V2TIMImage img = null;
        List<V2TIMImageElem.V2TIMImage> imgList = image.getImageList();
        if (imgList != null) {
            for (V2TIMImageElem.V2TIMImage i : imgList) {
                // 类型为目标类型
                if (i.getType() == type) {
                    img = i;
                    break;
                }
            }
        }
        if (img == null) {
            CallbackHelper.invokeError("图片类型不存在", callback);
            return;
        }
        // getDownloadPath returns null for a UUID that would place the file outside the download
        // directory.
        String downloadFile = getDownloadPath(img.getUUID());
        if (downloadFile == null) {
            CallbackHelper.invokeError("下载路径无效", callback);
            return;
        }
        // 文件已经存在
        if (fileExists(downloadFile, callback)) return;

        // This is reached only when no file exists at the target. The download callback is given
        // the path so it can be reported on completion.
        img.downloadImage(downloadFile, CallbackHelper.buildDownloadCallback(downloadFile, callback));
    }

    @JSMethod(uiThread = false)
    public void downloadSound(String msgID, JSCallback callback) {
        V2TIMMessage message = MsgCache.get(msgID);
        if (message == null) {
            CallbackHelper.invokeError("缓存中没有该消息", callback);
            return;
        }
        V2TIMSoundElem sound = message.getSoundElem();
        if (sound == null) {
            CallbackHelper.invokeError("该消息不是语音消息", callback);
            return;
        }
        // The sound's UUID alone is the file name, so a second request for the same message
        // returns the existing file without downloading.
        String downloadFile = getDownloadPath(sound.getUUID());
        if (downloadFile == null) {
            CallbackHelper.invokeError("下载路径无效", callback);
            return;
        }
        // 文件已经存在
        if (fileExists(downloadFile, callback)) return;

        sound.downloadSound(downloadFile, CallbackHelper.buildDownloadCallback(downloadFile, callback));
    }

    @JSMethod(uiThread = false)
    public void downloadVideo(String msgID, JSCallback callback) {
        V2TIMMessage message = MsgCache.get(msgID);
        if (message == null) {
            CallbackHelper.invokeError("缓存中没有该消息", callback);
            return;
        }
        V2TIMVideoElem video = message.getVideoElem();
        if (video == null) {
            CallbackHelper.invokeError("该消息不是视频消息", callback);
            return;
        }
        // The video and its snapshot use different UUIDs, so they are stored as separate files.
        String downloadFile = getDownloadPath(video.getVideoUUID());
        if (downloadFile == null) {
            CallbackHelper.invokeError("下载路径无效", callback);
            return;
        }
        // 文件已经存在
        if (fileExists(downloadFile, callback)) return;

        video.downloadVideo(downloadFile, CallbackHelper.buildDownloadCallback(downloadFile, callback));
    }

    @JSMethod(uiThread = false)
    public void downloadVideoSnapshot(String msgID, JSCallback callback) {
        V2TIMMessage message = MsgCache.get(msgID);
        if (message == null) {
            CallbackHelper.invokeError("缓存中没有该消息", callback);
            return;
        }
        V2TIMVideoElem video = message.getVideoElem();
        if (video == null) {
            CallbackHelper.invokeError("该消息不是视频消息", callback);
            return;
        }
        // Named by the snapshot UUID, which keeps it apart from the video file.
        String downloadFile = getDownloadPath(video.getSnapshotUUID());
        if (downloadFile == null) {
            CallbackHelper.invokeError("下载路径无效", callback);
            return;
        }
        // 文件已经存在
        if (fileExists(downloadFile, callback)) return;

        video.downloadSnapshot(downloadFile, CallbackHelper.buildDownloadCallback(downloadFile, callback));
    }

    @JSMethod(uiThread = false)
    public void downloadFile(String msgID, JSCallback callback) {
        V2TIMMessage message = MsgCache.get(msgID);
        if (message == null) {
            CallbackHelper.invokeError("缓存中没有该消息", callback);
            return;
        }
        V2TIMFileElem file = message.getFileElem();
        if (file == null) {
            CallbackHelper.invokeError("该消息不是文件消息", callback);
            return;
        }
        // The file name joins UUID and original name; for example UUID "u1" and name "a.pdf" give
        // "u1_a.pdf". This name also goes through the containment check.
        String downloadFile = getDownloadPath(file.getUUID() + "_" + file.getFileName());
        if (downloadFile == null) {
            CallbackHelper.invokeError("下载路径无效", callback);
            return;
        }
        // 文件已经存在
        if (fileExists(downloadFile, callback)) return;

        file.downloadFile(downloadFile, CallbackHelper.buildDownloadCallback(downloadFile, callback));
    }

    /**
     * Returns true when nothing needs requesting, including on Android versions below API 23,
     * where runtime permissions do not apply. Returns false after issuing a request. The only
     * caller in this file, init, ignores the result and does not wait for the user's answer.
     */
    public boolean checkPermissions() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        // Collects only the permissions not yet granted, so the request shows just the missing
        // ones.
        List<String> permissions = new ArrayList<>();
        if (ActivityCompat.checkSelfPermission(mWXSDKInstance.getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        if (ActivityCompat.checkSelfPermission(mWXSDKInstance.getContext(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            permissions.add(Manifest.permission.CAMERA);
        }
        if (ActivityCompat.checkSelfPermission(mWXSDKInstance.getContext(), Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            permissions.add(Manifest.permission.RECORD_AUDIO);
        }
        if (ActivityCompat.checkSelfPermission(mWXSDKInstance.getContext(), Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            permissions.add(Manifest.permission.READ_PHONE_STATE);
        }
        if (ActivityCompat.checkSelfPermission(mWXSDKInstance.getContext(), Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            permissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        }
        // 有未授予的权限时，发起申请
        if (permissions.size() != 0) {
            // toArray allocates a new array of the list's size when the list has more than one
            // element, so the result always matches the list's length.
            String[] permissionArray = permissions.toArray(new String[1]);
            // 256 is the request code that comes back with the permission result. The context must
            // be an Activity for this cast to succeed.
            ActivityCompat.requestPermissions((Activity) mWXSDKInstance.getContext(), permissionArray, 256);
            return false;
        }
        return true;
    }

}
