/*
 * Connects JavaScript running in a Weex page to the Tencent IM SDK v2. Each JS-callable method
 * reads keys from an options object, converts JS enum indexes to SDK constants with the tx
 * helpers, calls an SDK manager, and turns SDK objects back into JSON with the js helpers before
 * calling the JS callback. init must succeed first, because it fills the download paths, the
 * manager fields and messageStorage that later calls use. Listener setters store a JSCallback that
 * the listener objects read when an event arrives. Building and sending a message take separate
 * calls that share the mTIMMessage field, and cached application lists let later calls pick an
 * entry by index.
 */
package com.dornenix.oa.uniplugin_tim;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;
import androidx.annotation.RequiresApi;
import androidx.core.app.ActivityCompat;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.dornenix.oa.uniplugin_tim.utils.Tools;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.common.WXModule;
import com.tencent.imsdk.v2.V2TIMAdvancedMsgListener;
import com.tencent.imsdk.v2.V2TIMCallback;
import com.tencent.imsdk.v2.V2TIMConversation;
import com.tencent.imsdk.v2.V2TIMConversationListener;
import com.tencent.imsdk.v2.V2TIMConversationManager;
import com.tencent.imsdk.v2.V2TIMConversationResult;
import com.tencent.imsdk.v2.V2TIMCreateGroupMemberInfo;
import com.tencent.imsdk.v2.V2TIMCustomElem;
import com.tencent.imsdk.v2.V2TIMDownloadCallback;
import com.tencent.imsdk.v2.V2TIMElem;
import com.tencent.imsdk.v2.V2TIMFaceElem;
import com.tencent.imsdk.v2.V2TIMFileElem;
import com.tencent.imsdk.v2.V2TIMFriendAddApplication;
import com.tencent.imsdk.v2.V2TIMFriendApplication;
import com.tencent.imsdk.v2.V2TIMFriendApplicationResult;
import com.tencent.imsdk.v2.V2TIMFriendCheckResult;
import com.tencent.imsdk.v2.V2TIMFriendGroup;
import com.tencent.imsdk.v2.V2TIMFriendInfo;
import com.tencent.imsdk.v2.V2TIMFriendInfoResult;
import com.tencent.imsdk.v2.V2TIMFriendOperationResult;
import com.tencent.imsdk.v2.V2TIMFriendshipListener;
import com.tencent.imsdk.v2.V2TIMFriendshipManager;
import com.tencent.imsdk.v2.V2TIMGroupApplication;
import com.tencent.imsdk.v2.V2TIMGroupApplicationResult;
import com.tencent.imsdk.v2.V2TIMGroupChangeInfo;
import com.tencent.imsdk.v2.V2TIMGroupInfo;
import com.tencent.imsdk.v2.V2TIMGroupInfoResult;
import com.tencent.imsdk.v2.V2TIMGroupListener;
import com.tencent.imsdk.v2.V2TIMGroupManager;
import com.tencent.imsdk.v2.V2TIMGroupMemberChangeInfo;
import com.tencent.imsdk.v2.V2TIMGroupMemberFullInfo;
import com.tencent.imsdk.v2.V2TIMGroupMemberInfo;
import com.tencent.imsdk.v2.V2TIMGroupMemberInfoResult;
import com.tencent.imsdk.v2.V2TIMGroupMemberOperationResult;
import com.tencent.imsdk.v2.V2TIMGroupTipsElem;
import com.tencent.imsdk.v2.V2TIMImageElem;
import com.tencent.imsdk.v2.V2TIMLocationElem;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.imsdk.v2.V2TIMMessage;
import com.tencent.imsdk.v2.V2TIMMessageManager;
import com.tencent.imsdk.v2.V2TIMMessageReceipt;
import com.tencent.imsdk.v2.V2TIMOfflinePushConfig;
import com.tencent.imsdk.v2.V2TIMOfflinePushInfo;
import com.tencent.imsdk.v2.V2TIMOfflinePushManager;
import com.tencent.imsdk.v2.V2TIMSDKConfig;
import com.tencent.imsdk.v2.V2TIMSDKListener;
import com.tencent.imsdk.v2.V2TIMSendCallback;
import com.tencent.imsdk.v2.V2TIMSimpleMsgListener;
import com.tencent.imsdk.v2.V2TIMSoundElem;
import com.tencent.imsdk.v2.V2TIMTextElem;
import com.tencent.imsdk.v2.V2TIMUserFullInfo;
import com.tencent.imsdk.v2.V2TIMUserInfo;
import com.tencent.imsdk.v2.V2TIMValueCallback;
import com.tencent.imsdk.v2.V2TIMVideoElem;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Weex bridge module for the Tencent IM SDK. Every callback result is a JSONObject that is either
 * {status: true, ...data} on success or {code, msg} on SDK error, so script code tells them apart
 * by the presence of "status".
 * Weex module exposing the Tencent IM SDK calls for login, groups, friends,
 * listeners and messages to JS.
 * Exposes the Tencent IM SDK to JavaScript through the Weex bridge. Every method here runs off the
 * UI thread (uiThread = false). One-shot results use invoke, so the JS callback fires once.
 * Listener events use invokeAndKeepAlive, so the same callback can be reused for every later
 * event.
 */
public class TencentIMModule extends WXModule {
    /**
     * Log tag. The shown code uses it only to log each incoming message's JSON in
     * onRecvNewMessage.
     */
    private static String TAG = "tim.TencentIMModule";

    /**
     * SDK entry point, taken from V2TIMManager.getInstance() in init. It stays null until init
     * runs with a docPath, so any method that calls through it before then, such as login or
     * getLoginStatus, throws NullPointerException.
     */
    private V2TIMManager mTIMManager;

    /**
     * Configuration passed to initSDK. init creates a new one on each call and sets its log level
     * only when the options contain logLevel; otherwise the level stays as the new object was
     * built.
     */
    private V2TIMSDKConfig mTIMSDKConfig;

    // 会话管理
    private V2TIMConversationManager mTIMConversationManager;

    // 消息管理
    private V2TIMMessageManager mTIMMessageManager;

    /**
     * Holds the most recent message built by a create method, for use by a later call.
     * sendMessage always sends this field and never builds a message from its options. Whatever is
     * assigned here before the call is what goes out, and a null here is passed straight to the
     * SDK.
     */
    private V2TIMMessage mTIMMessage;

    // 离线推送管理
    private V2TIMOfflinePushManager mTIMOfflinePushManager;

    // 群管理
    private V2TIMGroupManager mTIMGroupManager;

    /**
     * Group join applications from the last successful getGroupApplicationList, in the same order
     * as the applicationList array sent to JS, so acceptGroupApplication and
     * refuseGroupApplication can take an index into it. It is null until the first fetch, and the
     * SDK's list is stored exactly as returned.
     */
    private List<V2TIMGroupApplication> mGroupApplicationList;

    /**
     * Friendship manager, fetched in init after initSDK succeeds. All friend, blacklist,
     * friend-group and friend-application calls go through it.
     */
    private V2TIMFriendshipManager mTIMFriendshipManager;

    /**
     * Friend applications from the last getFriendApplicationList, in the same order as the JSON
     * array returned to JS. Because it starts as an empty list, accept, delete and refuse see size
     * zero before the first fetch and return early instead of failing. Those early returns never
     * call the callback.
     */
    private List<V2TIMFriendApplication> mTimFriendApplicationList = new ArrayList<>();

    /**
     * Cache of SDK message objects keyed by conversation ID, where the ID is "c2c_" plus a user ID
     * or "group_" plus a group ID. History fetches and successful sends add messages to it.
     * Revoke, local delete and history paging look messages up here by msgID. It is created in
     * init only when initSDK succeeds.
     */
    private TIMMessageStorage messageStorage;

    /**
     * JS callbacks for the listener kinds. Each set*Listener call overwrites its field, and each
     * listener method returns early when its field is null. Clearing a field therefore stops
     * forwarding even while the SDK still calls the listener. Events use invokeAndKeepAlive so one
     * callback can receive many events.
     */
    private JSCallback advancedMsgListenerContext;
    private JSCallback conversationListenerContext;
    private JSCallback friendListenerContext;
    private JSCallback groupListenerContext;
    private JSCallback simpleMsgListenerContext;

    /**
     * JS callback for connection and account events from the listener passed to initSDK.
     * setSDKListener sets it separately, so SDK events that arrive before that call, or after
     * removeSDKListener, are dropped.
     */
    private JSCallback sdkListenContext;

    /**
     * Cached listener instances. The SDK's add and remove calls have to receive the same object,
     * so the getters build each listener on first use and then keep returning it.
     */
    private V2TIMAdvancedMsgListener advancedMsgListener;
    private V2TIMSimpleMsgListener simpleMsgListener;

    /**
     * Filesystem root passed as docPath to init. The other three path fields are built from it.
     */
    private String docPath;

    /**
     * Fixed relative folder, set to "tencentIM/download" in init. Both the filesystem path and the
     * path reported to JS use it.
     */
    private String subPath;

    /**
     * Absolute download folder, docPath + "/" + subPath; for docPath "/data/doc" it is
     * "/data/doc/tencentIM/download". Downloads are written to downloadDir + "/" + uuid, and file
     * elements also append "_" and a file name.
     */
    private String downloadDir;

    /**
     * Path prefix reported to JS as each media element's "path", equal to
     * "_doc/tencentIM/download/". It ends in a slash, so a UUID is appended directly: uuid "u1"
     * gives "_doc/tencentIM/download/u1". It must stay in step with downloadDir, or JS looks for
     * files somewhere other than where they are saved.
     */
    private String jDownloadDir;

    /**
     * Reduces a file name from the sender to its last path segment, so the download target is a
     * plain name directly inside downloadDir. Backslashes are turned into slashes first, so both
     * "a/b/c.txt" and "a\b\c.txt" give "c.txt". A null name is returned as null, and string
     * concatenation then writes it as "null".
     */
    private static String baseFileName(String fileName) {
        if (fileName == null) return null;
        return new File(fileName.replace('\\', '/')).getName();
    }

    /**
     * Builds, once, the listener that forwards incoming messages, read receipts and revokes to
     * advancedMsgListenerContext. Every event is a JSON object with an "eventType" key.
     * invokeAndKeepAlive keeps the JS callback usable for later events.
     */
    private V2TIMAdvancedMsgListener getAdvancedMsgListener() {
        return advancedMsgListener != null ? advancedMsgListener : (advancedMsgListener = new V2TIMAdvancedMsgListener() {
            @Override
            public void onRecvNewMessage(V2TIMMessage msg) {
                super.onRecvNewMessage(msg);
                // With no JS callback registered, the message is neither converted nor downloaded.
                if (advancedMsgListenerContext == null) return;
                // jsElemType keeps SDK values 0 to 9 unchanged and turns any other value into -1.
                // Both 0 and -1 reach the default case below, which sends nothing.
                int elemType = msg.getElemType();
                int msgType = jsElemType(elemType);
                // autoDownload is false because each case below starts its own downloads and
                // reports them on the listener callback. Passing true would also start downloads
                // inside the js*Msg helpers.
                JSONObject retMsg = jsMessage(msg, false);
                // Logs the full message JSON at debug level, including text and custom data.
                Log.d(TAG, retMsg.toJSONString());
                // Collects download results for the image and video cases. All download callbacks
                // for one message write into this one object, so each later event carries every
                // result finished so far.
                JSONObject download = new JSONObject();
                // The cases use the JS element type. Types 1 (text) and 2 (custom) send only the
                // message. Types 3 to 6 send the message at once and then download media that is
                // not yet on disk. Types 7 to 9 add a separately built "elem" next to the message.
                switch (msgType) {
                    case 1:
                        JSONObject plainRet = new JSONObject();
                        plainRet.put("eventType", "onRecvNewMessage");
                        plainRet.put("elemType", msgType);
                        plainRet.put("message", retMsg);
                        advancedMsgListenerContext.invokeAndKeepAlive(plainRet);
                        break;
                    case 2:
                        // Unlike the text case, no elemType key is added here. JS can read
                        // elemType from inside message, where jsMessage always puts it.
                        JSONObject textRet = new JSONObject();
                        textRet.put("eventType", "onRecvNewMessage");
                        textRet.put("message", retMsg);
                        advancedMsgListenerContext.invokeAndKeepAlive(textRet);
                        break;
                    case 3:
                        // image elem
                        V2TIMImageElem imageElem = msg.getImageElem();

                        // The event goes out first with metadata only. Each image download that
                        // finishes later sends this same object again with a "download" entry, so
                        // JS can receive it more than once for one message.
                        JSONObject imageRet = new JSONObject();
                        imageRet.put("eventType", "onRecvNewMessage");
                        imageRet.put("elemType", msgType);
                        imageRet.put("message", retMsg);
                        advancedMsgListenerContext.invokeAndKeepAlive(imageRet);

                        // An image element can list several images, each with its own UUID and
                        // type. Each is saved under its UUID and fetched only if no file with that
                        // name exists yet, so a message seen again does not download again.
                        for (V2TIMImageElem.V2TIMImage imageElemImage : imageElem.getImageList()) {
                            String path = downloadDir + "/" + imageElemImage.getUUID();
                            File file = new File(path);
                            if (!file.exists()) {
                                imageElemImage.downloadImage(path, new V2TIMDownloadCallback() {
                                    @Override
                                    public void onProgress(V2TIMElem.V2ProgressInfo progressInfo) {

                                    }

                                    @Override
                                    public void onError(int code, String desc) {
                                        JSONObject obj = new JSONObject();
                                        obj.put("eventType", "onError");
                                        obj.put("code", code);
                                        obj.put("msg", desc);
                                        // Results are keyed by the raw SDK image type as a string,
                                        // not by the jsImageType value in message.elem.imageList.
                                        // SDK type 1 therefore appears here as key "1" but as type
                                        // 0 there.
                                        int type = imageElemImage.getType();
                                        download.put(String.valueOf(type), obj);
                                        // Sending again with invokeAndKeepAlive keeps the callback
                                        // usable. With three images still to fetch, JS receives
                                        // the first event plus up to three more.
                                        imageRet.put("download", download);
                                        advancedMsgListenerContext.invokeAndKeepAlive(imageRet);
                                    }

                                    @Override
                                    public void onSuccess() {
                                        JSONObject obj = new JSONObject();
                                        obj.put("eventType", "onSuccess");
                                        int type = imageElemImage.getType();
                                        download.put(String.valueOf(type), obj);
                                        imageRet.put("download", download);
                                        advancedMsgListenerContext.invokeAndKeepAlive(imageRet);
                                    }
                                });
                            }
                        }
                        break;
                    case 4:
                        // sound elem
                        V2TIMSoundElem soundElem = msg.getSoundElem();

                        // Sent before the download starts, so JS can show the message at once.
                        JSONObject soundRet = new JSONObject();
                        soundRet.put("eventType", "onRecvNewMessage");
                        soundRet.put("elemType", msgType);
                        soundRet.put("message", retMsg);
                        advancedMsgListenerContext.invokeAndKeepAlive(soundRet);

                        // Sound files are named by UUID alone inside downloadDir. That is the same
                        // name jsSoundMsg reports as path.
                        String soundPath = downloadDir + "/" + soundElem.getUUID();
                        File soundFile = new File(soundPath);
                        if (!soundFile.exists()) {
                            soundElem.downloadSound(soundPath, new V2TIMDownloadCallback() {
                                @Override
                                public void onProgress(V2TIMElem.V2ProgressInfo progressInfo) {

                                }

                                @Override
                                public void onError(int code, String desc) {
                                    JSONObject obj = new JSONObject();
                                    obj.put("eventType", "onError");
                                    obj.put("code", code);
                                    obj.put("msg", desc);
                                    // For sound, the "download" value is the single result object,
                                    // not a map keyed by type as for images and video.
                                    soundRet.put("download", obj);
                                    advancedMsgListenerContext.invokeAndKeepAlive(soundRet);
                                }

                                @Override
                                public void onSuccess() {
                                    JSONObject obj = new JSONObject();
                                    obj.put("eventType", "onSuccess");
                                    soundRet.put("download", obj);
                                    advancedMsgListenerContext.invokeAndKeepAlive(soundRet);
                                }
                            });
                        }
                        break;
                    case 5:
                        // video elem
                        V2TIMVideoElem videoElem = msg.getVideoElem();

                        JSONObject videoRet = new JSONObject();
                        videoRet.put("eventType", "onRecvNewMessage");
                        videoRet.put("elemType", msgType);
                        videoRet.put("message", retMsg);
                        advancedMsgListenerContext.invokeAndKeepAlive(videoRet);

                        // Snapshot and video are downloaded separately, each only when its file is
                        // missing. Each one reports through its own copy of videoRet.
                        String snapshotPath = downloadDir + "/" + videoElem.getSnapshotUUID();
                        File snapshotFile = new File(snapshotPath);
                        if (!snapshotFile.exists()) {
                            // clone makes a new top-level map, so putting "download" into this
                            // copy leaves videoRet and the video's copy unchanged. The nested
                            // message object is still shared. Both copies write into the same
                            // download map, so whichever download finishes second reports both the
                            // "snapshot" and the "video" result.
                            JSONObject finalRet = (JSONObject) videoRet.clone();
                            videoElem.downloadSnapshot(snapshotPath, new V2TIMDownloadCallback() {
                                @Override
                                public void onProgress(V2TIMElem.V2ProgressInfo progressInfo) {

                                }

                                @Override
                                public void onError(int code, String desc) {
                                    JSONObject obj = new JSONObject();
                                    obj.put("eventType", "onError");
                                    obj.put("code", code);
                                    obj.put("msg", desc);
                                    download.put("snapshot", obj);
                                    finalRet.put("download", download);
                                    advancedMsgListenerContext.invokeAndKeepAlive(finalRet);
                                }

                                @Override
                                public void onSuccess() {
                                    JSONObject obj = new JSONObject();
                                    obj.put("eventType", "onSuccess");
                                    download.put("snapshot", obj);
                                    finalRet.put("download", download);
                                    advancedMsgListenerContext.invokeAndKeepAlive(finalRet);
                                }
                            });
                        }

                        // The video file is named by the video UUID, which matches the path
                        // jsVideoMsg reports.
                        String videoPath = downloadDir + "/" + videoElem.getVideoUUID();
                        File videoFile = new File(videoPath);
                        if (!videoFile.exists()) {
                            JSONObject finalRet = (JSONObject) videoRet.clone();
                            videoElem.downloadVideo(videoPath, new V2TIMDownloadCallback() {
                                @Override
                                public void onProgress(V2TIMElem.V2ProgressInfo progressInfo) {

                                }

                                @Override
                                public void onError(int code, String desc) {
                                    JSONObject obj = new JSONObject();
                                    obj.put("eventType", "onError");
                                    obj.put("code", code);
                                    obj.put("msg", desc);
                                    download.put("video", obj);
                                    finalRet.put("download", download);
                                    advancedMsgListenerContext.invokeAndKeepAlive(finalRet);
                                }

                                @Override
                                public void onSuccess() {
                                    JSONObject obj = new JSONObject();
                                    obj.put("eventType", "onSuccess");
                                    download.put("video", obj);
                                    finalRet.put("download", download);
                                    advancedMsgListenerContext.invokeAndKeepAlive(finalRet);
                                }
                            });
                        }
                        break;
                    case 6:
                        // file elem
                        JSONObject fileRet = new JSONObject();
                        fileRet.put("eventType", "onRecvNewMessage");
                        fileRet.put("elemType", msgType);
                        fileRet.put("message", retMsg);
                        advancedMsgListenerContext.invokeAndKeepAlive(fileRet);

                        V2TIMFileElem fileElem = msg.getFileElem();
                        // The file is saved as uuid + "_" + base name: uuid "u9" with name
                        // "docs/plan.pdf" gives downloadDir + "/u9_plan.pdf". The UUID prefix
                        // keeps files with the same name from different messages apart.
                        String filePath = downloadDir + "/" + fileElem.getUUID() + "_" + baseFileName(fileElem.getFileName());
                        File file = new File(filePath);
                        if (!file.exists()) {
                            fileElem.downloadFile(filePath, new V2TIMDownloadCallback() {
                                @Override
                                public void onProgress(V2TIMElem.V2ProgressInfo progressInfo) {

                                }

                                @Override
                                public void onError(int code, String desc) {
                                    JSONObject obj = new JSONObject();
                                    obj.put("eventType", "onError");
                                    obj.put("code", code);
                                    obj.put("msg", desc);
                                    // As for sound, the single result object is stored under
                                    // "download".
                                    fileRet.put("download", obj);
                                    advancedMsgListenerContext.invokeAndKeepAlive(fileRet);
                                }

                                @Override
                                public void onSuccess() {
                                    JSONObject obj = new JSONObject();
                                    obj.put("eventType", "onSuccess");
                                    fileRet.put("download", obj);
                                    advancedMsgListenerContext.invokeAndKeepAlive(fileRet);
                                }
                            });
                        }
                        break;
                    case 7:
                        // location elem
                        V2TIMLocationElem locationElem = msg.getLocationElem();
                        // Location, face and group-tips elements have no file to fetch. Their
                        // element JSON is built again here and sent as "elem" next to message,
                        // which already holds the same data in message.elem.
                        JSONObject locationObj = jsLocationMsg(locationElem);
                        JSONObject locationRet = new JSONObject();
                        locationRet.put("eventType", "onRecvNewMessage");
                        locationRet.put("elemType", msgType);
                        locationRet.put("elem", locationObj);
                        locationRet.put("message", retMsg);
                        advancedMsgListenerContext.invokeAndKeepAlive(locationRet);
                        break;
                    case 8:
                        // face elem
                        V2TIMFaceElem faceElem = msg.getFaceElem();
                        JSONObject faceObj = jsFaceMsg(faceElem);
                        JSONObject faceRet = new JSONObject();
                        faceRet.put("eventType", "onRecvNewMessage");
                        faceRet.put("elemType", msgType);
                        faceRet.put("elem", faceObj);
                        faceRet.put("message", retMsg);
                        advancedMsgListenerContext.invokeAndKeepAlive(faceRet);
                        break;
                    case 9:
                        // group tips elem
                        V2TIMGroupTipsElem groupTipsElem = msg.getGroupTipsElem();
                        JSONObject groupTipsObj = jsGroupTipsMsg(groupTipsElem);
                        JSONObject groupTipsRet = new JSONObject();
                        groupTipsRet.put("eventType", "onRecvNewMessage");
                        groupTipsRet.put("elemType", msgType);
                        groupTipsRet.put("elem", groupTipsObj);
                        groupTipsRet.put("message", retMsg);
                        advancedMsgListenerContext.invokeAndKeepAlive(groupTipsRet);
                        break;
                    // JS type 0, and the -1 for unmapped SDK types, produce no event.
                    default:
                        break;
                }
            }

            @Override
            public void onRecvC2CReadReceipt(List<V2TIMMessageReceipt> receiptList) {
                super.onRecvC2CReadReceipt(receiptList);
                // Each receipt is reduced to the peer's userID and timestamp. Nothing is sent when
                // no callback is registered.
                if (advancedMsgListenerContext==null) return;
                JSONArray jsReceiptList = jsMessageReceiptList(receiptList);
                JSONObject ret = new JSONObject();
                ret.put("eventType", "onRecvC2CReadReceipt");
                ret.put("receiptList", jsReceiptList);
                advancedMsgListenerContext.invokeAndKeepAlive(ret);
            }

            @Override
            public void onRecvMessageRevoked(String msgID) {
                super.onRecvMessageRevoked(msgID);
                if (advancedMsgListenerContext==null) return;
                JSONObject ret = new JSONObject();
                ret.put("eventType", "onRecvMessageRevoked");
                ret.put("msgID", msgID);
                advancedMsgListenerContext.invokeAndKeepAlive(ret);
            }
        });
    }

    @JSMethod(uiThread = false)
    private V2TIMConversationListener getConversationListener() {
        // Creates a new listener on each call. setConversationListener installs it with a set call
        // that replaces any earlier one, so no instance needs caching. Each event payload contains
        // only eventType and does not say which conversations changed; JS can reload them with
        // getConversationList.
        return new V2TIMConversationListener() {
            @Override
            public void onConversationChanged(List<V2TIMConversation> conversationList) {
                super.onConversationChanged(conversationList);
                if (conversationListenerContext == null) return;
                jsConversationList(conversationList);
                JSONObject ret = new JSONObject();
                ret.put("eventType", "onConversationChanged");
                conversationListenerContext.invokeAndKeepAlive(ret);
            }

            @Override
            public void onNewConversation(List<V2TIMConversation> conversationList) {
                super.onNewConversation(conversationList);
                if (conversationListenerContext == null) return;
                jsConversationList(conversationList);
                JSONObject ret = new JSONObject();
                ret.put("eventType", "onNewConversation");
                conversationListenerContext.invokeAndKeepAlive(ret);
            }

            @Override
            public void onSyncServerFailed() {
                super.onSyncServerFailed();
                if (conversationListenerContext == null) return;
                JSONObject ret = new JSONObject();
                ret.put("eventType", "onSyncServerFailed");
                conversationListenerContext.invokeAndKeepAlive(ret);
            }

            @Override
            public void onSyncServerFinish() {
                super.onSyncServerFinish();
                if (conversationListenerContext == null) return;
                JSONObject ret = new JSONObject();
                ret.put("eventType", "onSyncServerFinish");
                conversationListenerContext.invokeAndKeepAlive(ret);
            }

            @Override
            public void onSyncServerStart() {
                super.onSyncServerStart();
                if (conversationListenerContext == null) return;
                JSONObject ret = new JSONObject();
                ret.put("eventType", "onSyncServerStart");
                conversationListenerContext.invokeAndKeepAlive(ret);
            }
        };
    }

    @JSMethod(uiThread = false)
    private V2TIMFriendshipListener getFriendshipListener() {
        // Built anew for each setFriendListener call. Events that carry friend profiles convert
        // them with jsFriendInfoList and send them as "infoList". Events that carry only IDs copy
        // them into "userIDList".
        return new V2TIMFriendshipListener() {
            @Override
            public void onBlackListAdd(List<V2TIMFriendInfo> infoList) {
                super.onBlackListAdd(infoList);
                if (friendListenerContext == null) return;
                JSONArray list = jsFriendInfoList(infoList);
                JSONObject ret = new JSONObject();
                ret.put("eventType", "onBlackListAdd");
                ret.put("infoList", list);
                friendListenerContext.invokeAndKeepAlive(ret);
            }

            @Override
            public void onBlackListDeleted(List<String> userIDList) {
                super.onBlackListDeleted(userIDList);
                if (friendListenerContext == null) return;
                JSONArray list = new JSONArray();
                // The SDK's ID list is copied one element at a time into a JSON array. An empty
                // list gives an empty array.
                for (String item : userIDList) {
                    list.add(item);
                }
                JSONObject ret = new JSONObject();
                ret.put("eventType", "onBlackListDeleted");
                ret.put("userIDList", list);
                friendListenerContext.invokeAndKeepAlive(ret);
            }

            @Override
            public void onFriendApplicationListAdded(List<V2TIMFriendApplication> applicationList) {
                super.onFriendApplicationListAdded(applicationList);
                if (friendListenerContext == null) return;
                JSONArray list = jsFriendApplicationList(applicationList);
                JSONObject ret = new JSONObject();
                ret.put("eventType", "onFriendApplicationListAdded");
                ret.put("applicationList", list);
                friendListenerContext.invokeAndKeepAlive(ret);
            }

            @Override
            public void onFriendApplicationListDeleted(List<String> userIDList) {
                super.onFriendApplicationListDeleted(userIDList);
                if (friendListenerContext == null) return;
                JSONArray list = new JSONArray();
                for (String item : userIDList) {
                    list.add(item);
                }
                JSONObject ret = new JSONObject();
                ret.put("eventType", "onFriendApplicationListDeleted");
                ret.put("userIDList", list);
                friendListenerContext.invokeAndKeepAlive(ret);
            }

            @Override
            public void onFriendApplicationListRead() {
                // Carries no data. It only signals that the application list was marked read.
                super.onFriendApplicationListRead();
                if (friendListenerContext == null) return;
                JSONObject ret = new JSONObject();
                ret.put("eventType", "onFriendApplicationListRead");
                friendListenerContext.invokeAndKeepAlive(ret);
            }

            @Override
            public void onFriendInfoChanged(List<V2TIMFriendInfo> infoList) {
                super.onFriendInfoChanged(infoList);
                if (friendListenerContext == null) return;
                JSONArray list = jsFriendInfoList(infoList);
                JSONObject ret = new JSONObject();
                ret.put("eventType", "onFriendInfoChanged");
                ret.put("infoList", list);
                friendListenerContext.invokeAndKeepAlive(ret);
            }

            @Override
            public void onFriendListAdded(List<V2TIMFriendInfo> users) {
                super.onFriendListAdded(users);
                if (friendListenerContext == null) return;
                JSONArray list = jsFriendInfoList(users);
                JSONObject ret = new JSONObject();
                ret.put("eventType", "onFriendListAdded");
                ret.put("infoList", list);
                friendListenerContext.invokeAndKeepAlive(ret);
            }

            @Override
            public void onFriendListDeleted(List<String> userIDList) {
                super.onFriendListDeleted(userIDList);
                if (friendListenerContext == null) return;
                JSONArray list = new JSONArray();
                for (String item : userIDList) {
                    list.add(item);
                }
                JSONObject ret = new JSONObject();
                ret.put("eventType", "onFriendListDeleted");
                ret.put("userIDList", list);
                friendListenerContext.invokeAndKeepAlive(ret);
            }
        };
    }

    private V2TIMSDKListener getSDKListener() {
        // Creates a new listener on each call. init passes it to initSDK, which is the only place
        // it is registered. Its events go to whatever sdkListenContext holds when they arrive.
        return new V2TIMSDKListener() {
            @Override
            public void onConnectFailed(int code, String error) {
                super.onConnectFailed(code, error);
                if (sdkListenContext == null) return;
                // The payload contains only eventType.
                JSONObject ret = new JSONObject();
                ret.put("eventType", "onConnectFailed");
                sdkListenContext.invokeAndKeepAlive(ret);
            }

            @Override
            public void onConnectSuccess() {
                super.onConnectSuccess();
                if (sdkListenContext == null) return;
                JSONObject ret = new JSONObject();
                ret.put("eventType", "onConnectSuccess");
                sdkListenContext.invokeAndKeepAlive(ret);
            }

            @Override
            public void onConnecting() {
                super.onConnecting();
                if (sdkListenContext == null) return;
                JSONObject ret = new JSONObject();
                ret.put("eventType", "onConnecting");
                sdkListenContext.invokeAndKeepAlive(ret);
            }

            @Override
            public void onKickedOffline() {
                super.onKickedOffline();
                if (sdkListenContext == null) return;
                JSONObject ret = new JSONObject();
                ret.put("eventType", "onKickedOffline");
                sdkListenContext.invokeAndKeepAlive(ret);
            }

            @Override
            public void onSelfInfoUpdated(V2TIMUserFullInfo info) {
                super.onSelfInfoUpdated(info);
                if (sdkListenContext == null) return;
                // Of these SDK events, only onSelfInfoUpdated sends data, the profile converted
                // with jsUserFullInfo under "info".
                JSONObject infoObj = jsUserFullInfo(info);
                JSONObject ret = new JSONObject();
                ret.put("eventType", "onSelfInfoUpdated");
                ret.put("info", infoObj);
                sdkListenContext.invokeAndKeepAlive(ret);
            }

            @Override
            public void onUserSigExpired() {
                super.onUserSigExpired();
                if (sdkListenContext == null) return;
                JSONObject ret = new JSONObject();
                ret.put("eventType", "onUserSigExpired");
                sdkListenContext.invokeAndKeepAlive(ret);
            }
        };
    }

    /**
     * Builds the listener once and hands back that instance on later calls, so removal finds the
     * registered one. Every callback forwards to
     * simpleMsgListenerContext with invokeAndKeepAlive, so a single JS callback can receive many
     * events. When no JS callback is registered, events are dropped silently. Each payload carries
     * "eventType" so JS can tell the four message kinds apart.
     */
    private V2TIMSimpleMsgListener getSimpleMsgListener() {
        return simpleMsgListener != null ? simpleMsgListener : (simpleMsgListener = new V2TIMSimpleMsgListener() {

            @Override
            public void onRecvC2CCustomMessage(String msgID, V2TIMUserInfo sender, byte[] customData) {
                super.onRecvC2CCustomMessage(msgID, sender, customData);
                if (null == simpleMsgListenerContext) {
                    return;
                }
                // C2C senders are converted with jsUserInfo (userID, nickName and both face-URL
                // spellings). Group senders below use jsGroupMemberInfo, which adds nameCard and
                // friendRemark.
                JSONObject js_sender = jsUserInfo(sender);
                // new String without a charset uses the platform default, which is UTF-8 on
                // Android. That matches the UTF-8 encoding applied by sendC2CCustomMessage and
                // createCustomMessage.
                String customStr = new String(customData);
                JSONObject json = new JSONObject();
                json.put("eventType", "onRecvC2CCustomMessage");
                json.put("msgID", msgID);
                json.put("customData", customStr);
                json.put("sender", js_sender);
                simpleMsgListenerContext.invokeAndKeepAlive(json);
            }

            @Override
            public void onRecvC2CTextMessage(String msgID, V2TIMUserInfo sender, String text) {
                super.onRecvC2CTextMessage(msgID, sender, text);
                if (null == simpleMsgListenerContext) {
                    return;
                }
                JSONObject js_sender = jsUserInfo(sender);
                JSONObject json = new JSONObject();
                json.put("eventType", "onRecvC2CTextMessage");
                json.put("msgID", msgID);
                json.put("sender", js_sender);
                json.put("text", text);
                simpleMsgListenerContext.invokeAndKeepAlive(json);
            }

            @Override
            public void onRecvGroupCustomMessage(String msgID, String groupID, V2TIMGroupMemberInfo sender, byte[] customData) {
                super.onRecvGroupCustomMessage(msgID, groupID, sender, customData);
                if (null == simpleMsgListenerContext) {
                    return;
                }
                JSONObject js_sender = jsGroupMemberInfo(sender);
                String customStr = new String(customData);
                JSONObject json = new JSONObject();
                json.put("eventType", "onRecvGroupCustomMessage");
                json.put("msgID", msgID);
                json.put("groupID", groupID);
                json.put("sender", js_sender);
                json.put("customData", customStr);
                simpleMsgListenerContext.invokeAndKeepAlive(json);
            }

            @Override
            public void onRecvGroupTextMessage(String msgID, String groupID, V2TIMGroupMemberInfo sender, String text) {
                super.onRecvGroupTextMessage(msgID, groupID, sender, text);
                if (null == simpleMsgListenerContext) {
                    return;
                }
                JSONObject js_sender = jsGroupMemberInfo(sender);
                JSONObject json = new JSONObject();
                json.put("eventType", "onRecvGroupTextMessage");
                json.put("msgID", msgID);
                json.put("groupID", groupID);
                json.put("text", text);
                json.put("sender", js_sender);
                simpleMsgListenerContext.invokeAndKeepAlive(json);
            }
        });
    }

    /**
     * Returns true only when the canonical form of dest lies somewhere below downloadDir. Both
     * sides are canonicalized, which resolves "..", "." and symbolic links, so downloadDir +
     * "/x/../../y" is rejected and downloadDir + "/sub/f" is accepted. The walk starts at dest's
     * parent, so a dest equal to downloadDir itself gives false.
     */
    private boolean isInDownloadDir(String dest) {
        try {
            // Once the path is canonical, the trailing slash makes no difference. This File is
            // used only as the comparison base.
            File base = new File(downloadDir + "/").getCanonicalFile();
            // Climbs one parent at a time until the root, where getParentFile returns null and the
            // loop ends.
            for (File f = new File(dest).getCanonicalFile().getParentFile(); f != null; f = f.getParentFile()) {
                if (f.equals(base)) {
                    return true;
                }
            }
        } catch (IOException e) {
            // If either path cannot be resolved, the destination counts as outside the folder and
            // no download starts.
            return false;
        }
        return false;
    }

    /**
     * Converts one conversation for JS. Its type and receive option are mapped to JS indexes. Its
     * last message is converted with autoDownload true, so listing conversations can start
     * background downloads of media in those last messages.
     */
    private JSONObject jsConversation(V2TIMConversation conversation) {
        JSONObject js_conversation = new JSONObject();
        // jsConversationType maps SDK 1 to 0 and SDK 2 to 1. Any other value becomes -1.
        int type = jsConversationType(conversation.getType());
        // jsGroupRecvOpt keeps 0 and swaps 1 and 2, so SDK 2 reaches JS as 1.
        int recvOpt = jsGroupRecvOpt(conversation.getRecvOpt());
        JSONObject lastMessage = jsMessage(conversation.getLastMessage(), true);

        js_conversation.put("type", type);
        js_conversation.put("conversationID", conversation.getConversationID());
        js_conversation.put("userID", conversation.getUserID());
        js_conversation.put("groupID", conversation.getGroupID());
        js_conversation.put("showName", conversation.getShowName());
        js_conversation.put("faceUrl", conversation.getFaceUrl());
        js_conversation.put("unreadCount", conversation.getUnreadCount());
        js_conversation.put("lastMessage", lastMessage);
        js_conversation.put("recvOpt", recvOpt);
        js_conversation.put("draftText", conversation.getDraftText());
        js_conversation.put("draftTimestamp", conversation.getDraftTimestamp());
        return js_conversation;
    }

    private JSONArray jsConversationList(List<V2TIMConversation> conversations) {
        JSONArray js_conversations = new JSONArray();
        for (V2TIMConversation conversation : conversations) {
            js_conversations.add(jsConversation(conversation));
        }
        return js_conversations;
    }

    /**
     * Custom data is decoded with the platform default charset, UTF-8 on Android, and sent as the
     * string "customMsg".
     */
    private JSONObject jsCustomMsg(V2TIMCustomElem elem) {
        String customMsg = new String(elem.getData());

        JSONObject json = new JSONObject();
        json.put("customMsg", customMsg);
        return json;
    }

    /**
     * The face index is passed through unchanged. Its byte data is decoded to a string the same
     * way as custom data.
     */
    private JSONObject jsFaceMsg(V2TIMFaceElem elem) {
        int index = elem.getIndex();
        String data = new String(elem.getData());

        JSONObject json = new JSONObject();
        json.put("index", index);
        json.put("data", data);
        return json;
    }

    /**
     * Returns file metadata with a JS path of jDownloadDir + uuid + "_" + name. For uuid "u1" and
     * name "a.pdf" that is "_doc/tencentIM/download/u1_a.pdf".
     */
    private JSONObject jsFileMsg(V2TIMFileElem elem, Boolean download) {
        String uuid = elem.getUUID();
        String name = elem.getFileName();
        int size = elem.getFileSize();

        JSONObject json = new JSONObject();
        json.put("uuid", uuid);
        json.put("name", name);
        json.put("size", size);
        json.put("path", jDownloadDir + uuid + "_" + name);

        // Filesystem target matching the JS path. The download starts only when the caller asks
        // for it, the target resolves inside downloadDir, and no file exists there yet.
        String dest = downloadDir + "/" + uuid + "_" + name;
        JSONObject downloadEvents = new JSONObject();
        if (download && isInDownloadDir(dest) && !new File(dest).exists()) {
            // Progress, error and success events go into downloadEvents, a local object that is
            // never returned or passed on. The caller therefore only receives the metadata in
            // json, and the download runs in the background.
            elem.downloadFile(dest, new V2TIMDownloadCallback() {
                @Override
                public void onProgress(V2TIMElem.V2ProgressInfo progressInfo) {

                    JSONObject jsProgress = jsProgressInfo(progressInfo);
                    downloadEvents.put("eventType", "onProgress");
                    downloadEvents.put("progressInfo", jsProgress);
                }

                @Override
                public void onError(int code, String msg) {
                    downloadEvents.put("eventType", "onError");
                    downloadEvents.put("code", code);
                    downloadEvents.put("msg", msg);
                }

                @Override
                public void onSuccess() {
                    downloadEvents.put("eventType", "onSuccess");

                }
            });
        }
        return json;
    }

    /**
     * Builds the JSON for one friend application. Its type goes through jsFriendApplicationType,
     * which maps SDK 2 to 0, 1 to 1 and 3 to 2, and anything else to -1. The nickname is sent
     * under "nickName".
     */
    private JSONObject jsFriendApplication(V2TIMFriendApplication friendApplication) {
        int friendApplicationType = jsFriendApplicationType(friendApplication.getType());

        JSONObject js_friendApplication = new JSONObject();
        js_friendApplication.put("userID", friendApplication.getUserID());
        js_friendApplication.put("nickName", friendApplication.getNickname());
        js_friendApplication.put("faceUrl", friendApplication.getFaceUrl());
        js_friendApplication.put("addTime", friendApplication.getAddTime());
        js_friendApplication.put("addSource", friendApplication.getAddSource());
        js_friendApplication.put("addWording", friendApplication.getAddWording());
        js_friendApplication.put("type", friendApplicationType);
        return js_friendApplication;
    }

    /**
     * Keeps the list order. That is what lets JS name an application by its array index in later
     * accept, delete and refuse calls.
     */
    private JSONArray jsFriendApplicationList(List<V2TIMFriendApplication> friendApplications) {
        JSONArray js_friendApplications = new JSONArray();
        for (V2TIMFriendApplication friendApplication : friendApplications) {
            js_friendApplications.add(jsFriendApplication(friendApplication));
        }
        return js_friendApplications;
    }

    /**
     * relationType comes from jsFriendRelationType: SDK 3 becomes 0, 1 and 2 stay the same, and 0
     * becomes 3.
     */
    private JSONObject jsFriendCheckResult(V2TIMFriendCheckResult friendCheckResult) {
        JSONObject js_checkResult = new JSONObject();
        int resultType = jsFriendRelationType(friendCheckResult.getResultType());

        js_checkResult.put("userID", friendCheckResult.getUserID());
        js_checkResult.put("resultCode", friendCheckResult.getResultCode());
        js_checkResult.put("resultInfo", friendCheckResult.getResultInfo());
        js_checkResult.put("relationType", resultType);

        return js_checkResult;
    }

    /**
     * Copies the group's member ID list, and sends the SDK's name as "groupName" and its friend
     * count as "userCount".
     */
    private JSONObject jsFriendGroup(V2TIMFriendGroup friendGroup) {
        JSONArray js_friendList = new JSONArray();
        for (String id : friendGroup.getFriendIDList()) {
            js_friendList.add(id);
        }

        JSONObject js_friendGroup = new JSONObject();
        js_friendGroup.put("groupName", friendGroup.getName());
        js_friendGroup.put("userCount", friendGroup.getFriendCount());
        js_friendGroup.put("friendList", js_friendList);

        return js_friendGroup;
    }

    private JSONArray jsFriendGroupList(List<V2TIMFriendGroup> friendGroups) {
        JSONArray js_groups = new JSONArray();
        for (V2TIMFriendGroup group : friendGroups) {
            js_groups.add(jsFriendGroup(group));
        }
        return js_groups;
    }

    /**
     * The profile goes through jsUserFullInfo, which returns an empty object for a null profile.
     * The friend's group names are copied into an array.
     */
    private JSONObject jsFriendInfo(V2TIMFriendInfo friendInfo) {
        JSONObject userProfile = jsUserFullInfo(friendInfo.getUserProfile());
        JSONArray js_friendGroups = new JSONArray();
        for (String group : friendInfo.getFriendGroups()) {
            js_friendGroups.add(group);
        }

        JSONObject js_friendInfo = new JSONObject();
        js_friendInfo.put("userID", friendInfo.getUserID());
        js_friendInfo.put("friendRemark", friendInfo.getFriendRemark());
        js_friendInfo.put("friendGroups", js_friendGroups);
        js_friendInfo.put("userFullInfo", userProfile);

        return js_friendInfo;
    }

    private JSONArray jsFriendInfoList(List<V2TIMFriendInfo> friendInfos) {
        JSONArray js_friendInfos = new JSONArray();
        for (V2TIMFriendInfo info : friendInfos) {
            js_friendInfos.add(jsFriendInfo(info));
        }
        return js_friendInfos;
    }

    /**
     * Wraps jsFriendInfo with the result code, result text and mapped relation, so each
     * getFriendsInfo entry holds both the outcome and the profile.
     */
    private JSONObject jsFriendInfoResult(V2TIMFriendInfoResult friendInfoResult) {
        JSONObject js_friendInfo = jsFriendInfo(friendInfoResult.getFriendInfo());
        int relation = jsFriendRelationType(friendInfoResult.getRelation());

        JSONObject js_friendInfoResult = new JSONObject();
        js_friendInfoResult.put("resultCode", friendInfoResult.getResultCode());
        js_friendInfoResult.put("resultInfo", friendInfoResult.getResultInfo());
        js_friendInfoResult.put("relation", relation);
        js_friendInfoResult.put("friendInfo", js_friendInfo);

        return js_friendInfoResult;
    }

    private JSONArray jsFriendInfoResultList(List<V2TIMFriendInfoResult> friendInfoResults) {
        JSONArray js_friendInfoResults = new JSONArray();
        for (V2TIMFriendInfoResult result : friendInfoResults) {
            js_friendInfoResults.add(jsFriendInfoResult(result));
        }
        return js_friendInfoResults;
    }

    /**
     * Outcome of a friend operation for one user. resultCode and resultInfo are passed through
     * unchanged.
     */
    private JSONObject jsFriendOperationResult(V2TIMFriendOperationResult friendOperationResult) {
        JSONObject js_friendOperationResult = new JSONObject();
        js_friendOperationResult.put("userID", friendOperationResult.getUserID());
        js_friendOperationResult.put("resultCode", friendOperationResult.getResultCode());
        js_friendOperationResult.put("resultInfo", friendOperationResult.getResultInfo());
        return js_friendOperationResult;
    }

    private JSONArray jsFriendOperationResultList(List<V2TIMFriendOperationResult> friendOperationResults) {
        JSONArray js_friendOperationResults = new JSONArray();
        for (V2TIMFriendOperationResult result : friendOperationResults) {
            js_friendOperationResults.add(jsFriendOperationResult(result));
        }
        return js_friendOperationResults;
    }

    /**
     * All three enum fields are mapped. type and handleStatus keep their values (0 and 1, plus 2
     * for status). handleResult swaps 0 and 1, so SDK handle result 1 reaches JS as 0. The SDK's
     * handled message is sent as "handleMsg".
     */
    private JSONObject jsGroupApplication(V2TIMGroupApplication application) {
        int type = jsGroupApplicationType(application.getType());
        int handleStatus = jsGroupApplicationHandleStatus(application.getHandleStatus());
        int handleResult = jsGroupApplicationHandleResult(application.getHandleResult());

        JSONObject js_application = new JSONObject();
        js_application.put("groupID", application.getGroupID());
        js_application.put("fromUser", application.getFromUser());
        js_application.put("fromUserNickName", application.getFromUserNickName());
        js_application.put("fromUserFaceUrl", application.getFromUserFaceUrl());
        js_application.put("toUser", application.getToUser());
        js_application.put("addTime", application.getAddTime());
        js_application.put("requestMsg", application.getRequestMsg());
        js_application.put("handleMsg", application.getHandledMsg());
        js_application.put("type", type);
        js_application.put("handleStatus", handleStatus);
        js_application.put("handleResult", handleResult);

        return js_application;
    }

    /**
     * A null list gives an empty array. This is the only list converter here with a null check,
     * which matters because mGroupApplicationList stores whatever the SDK returned.
     */
    private JSONArray jsGroupApplicationList(List<V2TIMGroupApplication> applications) {
        JSONArray js_applications = new JSONArray();
        if (null == applications) {
            return js_applications;
        }
        for (V2TIMGroupApplication application : applications) {
            js_applications.add(jsGroupApplication(application));
        }
        return js_applications;
    }

    /**
     * The change type goes through jsGroupInfoChangeType, which shifts SDK 1 to 6 down to 0 to 5.
     * key and value are passed through as strings.
     */
    private JSONObject jsGroupChangeInfo(V2TIMGroupChangeInfo changeInfo) {
        int type = jsGroupInfoChangeType(changeInfo.getType());
        String value = changeInfo.getValue();
        String key = changeInfo.getKey();
        JSONObject js_changeInfo = new JSONObject();
        js_changeInfo.put("type", type);
        js_changeInfo.put("value", value);
        js_changeInfo.put("key", key);
        return js_changeInfo;
    }

    private JSONArray jsGroupChangeInfoList(List<V2TIMGroupChangeInfo> changeInfos) {
        JSONArray js_groupChangeInfos = new JSONArray();
        for (V2TIMGroupChangeInfo info : changeInfos) {
            js_groupChangeInfos.add(jsGroupChangeInfo(info));
        }
        return js_groupChangeInfos;
    }

    /**
     * Group info for JS. The face URL is written under both "faceURL" and "faceUrl" so callers
     * using either spelling find it. Add option, role and receive option are mapped, and the
     * creation time is under lowercase "createtime".
     */
    private JSONObject jsGroupInfo(V2TIMGroupInfo info) {
        int groupAddOpt = jsGroupAddOpt(info.getGroupAddOpt());
        int role = jsGroupMemberRole(info.getRole());
        int recvOpt = jsGroupRecvOpt(info.getRecvOpt());

        JSONObject js_info = new JSONObject();
        js_info.put("groupID", info.getGroupID());
        js_info.put("groupType", info.getGroupType());
        js_info.put("groupName", info.getGroupName());
        js_info.put("notification", info.getNotification());
        js_info.put("introduction", info.getIntroduction());
        js_info.put("faceURL", info.getFaceUrl());
        js_info.put("faceUrl", info.getFaceUrl());
        js_info.put("allMuted", info.isAllMuted());
        js_info.put("owner", info.getOwner());
        js_info.put("createtime", info.getCreateTime());
        js_info.put("groupAddOpt", groupAddOpt);
        js_info.put("lastInfoTime", info.getLastInfoTime());
        js_info.put("lastMessageTime", info.getLastMessageTime());
        js_info.put("memberCount", info.getMemberCount());
        js_info.put("onlineCount", info.getOnlineCount());
        js_info.put("role", role);
        js_info.put("recvOpt", recvOpt);
        js_info.put("joinTime", info.getJoinTime());

        return js_info;
    }

    private JSONArray jsGroupInfoList(List<V2TIMGroupInfo> infos) {
        JSONArray js_infos = new JSONArray();
        for (V2TIMGroupInfo info : infos) {
            js_infos.add(jsGroupInfo(info));
        }
        return js_infos;
    }

    /**
     * Pairs each group's result code and message with the converted group info, for getGroupsInfo.
     */
    private JSONObject jsGroupInfoResult(V2TIMGroupInfoResult infoResult) {
        JSONObject js_groupInfo = jsGroupInfo(infoResult.getGroupInfo());

        JSONObject js_infoResult = new JSONObject();
        js_infoResult.put("resultCode", infoResult.getResultCode());
        js_infoResult.put("resultMessage", infoResult.getResultMessage());
        js_infoResult.put("groupInfo", js_groupInfo);

        return js_infoResult;
    }

    private JSONArray jsGroupInfoResultList(List<V2TIMGroupInfoResult> infoResults) {
        JSONArray js_infoResults = new JSONArray();
        for (V2TIMGroupInfoResult result : infoResults) {
            js_infoResults.add(jsGroupInfoResult(result));
        }
        return js_infoResults;
    }

    /**
     * Only userID and muteTime are taken from a member change.
     */
    private JSONObject jsGroupMemberChangeInfo(V2TIMGroupMemberChangeInfo changeInfo) {
        String userID = changeInfo.getUserID();
        long muteTime = changeInfo.getMuteTime();

        JSONObject js_changeInfo = new JSONObject();
        js_changeInfo.put("userID", userID);
        js_changeInfo.put("muteTime", muteTime);
        return js_changeInfo;
    }

    private JSONArray jsGroupMemberChangeInfoList(List<V2TIMGroupMemberChangeInfo> changeInfos) {
        JSONArray js_changeInfos = new JSONArray();
        for (V2TIMGroupMemberChangeInfo info : changeInfos) {
            js_changeInfos.add(jsGroupMemberChangeInfo(info));
        }
        return js_changeInfos;
    }

    /**
     * Member details for member lists. The role goes through jsGroupMemberRole, so roles other
     * than 200, 300 and 400 reach JS as -1. Unlike jsGroupMemberInfo, only the "faceUrl" spelling
     * is written.
     */
    private JSONObject jsGroupMemberFullInfo(V2TIMGroupMemberFullInfo info) {

        int role = jsGroupMemberRole(info.getRole());

        JSONObject js_info = new JSONObject();
        js_info.put("role", role);
        js_info.put("muteUntil", info.getMuteUntil());
        js_info.put("userID", info.getUserID());
        js_info.put("nickName", info.getNickName());
        js_info.put("friendRemark", info.getFriendRemark());
        js_info.put("nameCard", info.getNameCard());
        js_info.put("faceUrl", info.getFaceUrl());

        return js_info;
    }

    private JSONArray jsGroupMemberFullInfoList(List<V2TIMGroupMemberFullInfo> infos) {
        JSONArray js_infos = new JSONArray();
        for (V2TIMGroupMemberFullInfo info : infos) {
            js_infos.add(jsGroupMemberFullInfo(info));
        }
        return js_infos;
    }

    /**
     * Short member form used for message senders and group events. The face URL is written under
     * both spellings, as in jsGroupInfo.
     */
    private JSONObject jsGroupMemberInfo(V2TIMGroupMemberInfo info) {
        String userID = info.getUserID();
        String nickName = info.getNickName();
        String nameCard = info.getNameCard();
        String friendRemark = info.getFriendRemark();
        String faceUrl = info.getFaceUrl();

        JSONObject js_info = new JSONObject();
        js_info.put("userID", userID);
        js_info.put("nickName", nickName);
        js_info.put("friendRemark", friendRemark);
        js_info.put("nameCard", nameCard);
        js_info.put("faceURL", faceUrl);
        js_info.put("faceUrl", faceUrl);
        return js_info;
    }

    private JSONArray jsGroupMemberInfoList(List<V2TIMGroupMemberInfo> infos) {
        JSONArray js_infos = new JSONArray();
        for (V2TIMGroupMemberInfo info : infos) {
            js_infos.add(jsGroupMemberInfo(info));
        }
        return js_infos;
    }

    /**
     * The member's ID is sent as "userID". The SDK result code goes through jsOperationResult,
     * which keeps 0 to 3 and turns anything else into -1.
     */
    private JSONObject jsGroupMemberOperationResult(V2TIMGroupMemberOperationResult operationResult) {
        int result = jsOperationResult(operationResult.getResult());

        JSONObject js_operationResult = new JSONObject();
        js_operationResult.put("result", result);
        js_operationResult.put("userID", operationResult.getMemberID());

        return js_operationResult;
    }

    private JSONArray jsGroupMemberOperationResultList(List<V2TIMGroupMemberOperationResult> operationResults) {
        JSONArray js_operationResults = new JSONArray();
        for (V2TIMGroupMemberOperationResult result : operationResults) {
            js_operationResults.add(jsGroupMemberOperationResult(result));
        }
        return js_operationResults;
    }

    /**
     * Group-tips JSON. The operator, affected members, group field changes and member changes each
     * go through their own converter, and the tips type goes through jsGroupTipsType.
     */
    private JSONObject jsGroupTipsMsg(V2TIMGroupTipsElem elem) {
        String groupID = elem.getGroupID();
        int type = jsGroupTipsType(elem.getType());
        JSONObject opMember = jsGroupMemberInfo(elem.getOpMember());
        JSONArray memberList = jsGroupMemberInfoList(elem.getMemberList());
        JSONArray groupChangeInfoList = jsGroupChangeInfoList(elem.getGroupChangeInfoList());
        JSONArray groupMemberChangeInfoList = jsGroupMemberChangeInfoList(elem.getMemberChangeInfoList());
        elem.getMemberCount();

        JSONObject groupTipsElem = new JSONObject();
        groupTipsElem.put("groupID", groupID);
        groupTipsElem.put("type", type);
        groupTipsElem.put("opMember", opMember);
        groupTipsElem.put("memberList", memberList);
        groupTipsElem.put("groupChangeInfoList", groupChangeInfoList);
        groupTipsElem.put("groupMemberChangeInfoList", groupMemberChangeInfoList);
        return groupTipsElem;
    }

    /**
     * Lists every image of the element with its JS type from jsImageType (SDK 1 to 0, 2 to 1, 0 to
     * 2), size, width, height and a JS path of jDownloadDir + uuid. Each image has its own
     * download condition and its own result object.
     */
    private JSONObject jsImageMsg(V2TIMImageElem elem, Boolean download) {

        JSONArray imageList = new JSONArray();
        for (V2TIMImageElem.V2TIMImage image : elem.getImageList()) {
            String uuid = image.getUUID();
            int type = image.getType();
            int jsType = jsImageType(type);
            int size = image.getSize();
            int width = image.getWidth();
            int height = image.getHeight();
            JSONObject img = new JSONObject();
            img.put("uuid", uuid);
            img.put("type", jsType);
            img.put("size", size);
            img.put("width", width);
            img.put("height", height);
            img.put("path", jDownloadDir + uuid);
            String dest = downloadDir + "/" + uuid;

            // download events are keyed by the SDK image type
            JSONObject downloadEvents = new JSONObject();
            // Same download condition as jsFileMsg. The callbacks write into downloadEvents, which
            // is never added to img, so the returned JSON holds only metadata while downloads
            // finish in the background.
            if (download && isInDownloadDir(dest) && !new File(dest).exists()) {
                image.downloadImage(dest, new V2TIMDownloadCallback() {
                    @Override
                    public void onProgress(V2TIMElem.V2ProgressInfo progressInfo) {
                        JSONObject jsProgress = jsProgressInfo(progressInfo);
                        JSONObject progress_info = new JSONObject();
                        progress_info.put("eventType", "onProgress");
                        progress_info.put("progressInfo", jsProgress);
                        downloadEvents.put(String.valueOf(type), progress_info);
                    }

                    @Override
                    public void onError(int code, String msg) {
                        JSONObject error = new JSONObject();
                        error.put("eventType", "onError");
                        error.put("code", code);
                        error.put("msg", msg);
                        downloadEvents.put(String.valueOf(type), error);
                    }

                    @Override
                    public void onSuccess() {

                        JSONObject success = new JSONObject();
                        success.put("eventType", "onSuccess");
                        downloadEvents.put(String.valueOf(type), success);
                    }
                });
            }
            imageList.add(img);
        }

        JSONObject res = new JSONObject();
        res.put("imageList", imageList);
        return res;
    }



    /**
     * Copies the description and both coordinates as the SDK gives them.
     */
    private JSONObject jsLocationMsg(V2TIMLocationElem v2TIMLocationElem) {
        String desc        = v2TIMLocationElem.getDesc();
        double longitude   = v2TIMLocationElem.getLongitude();
        double latitude    = v2TIMLocationElem.getLatitude();
        JSONObject jsObj = new JSONObject();
        jsObj.put("desc",desc);
        jsObj.put("longitude",longitude);
        jsObj.put("latitude",latitude);
        return jsObj;
    }

    /**
     * Converts any SDK message into one flat JSON shape: msgID, timestamp, sender, names, IDs,
     * status, read flags, local custom data, the JS element type, and an "elem" object built by
     * the helper for that type. autoDownload is passed only to the image, sound, video and file
     * helpers, which may start background downloads.
     */
    private JSONObject jsMessage(V2TIMMessage message, Boolean autoDownload) {
        // jsMessageStatus maps SDK 1, 2, 3, 4 and 6 to 0 through 4. Any other value, including 5,
        // becomes -1.
        int jsMsgStatus   = jsMessageStatus(message.getStatus());
        int jsElemType    = jsElemType(message.getElemType());
        // Each branch repeats the shared fields. A change to the message shape has to be made in
        // all eleven branches, including default.
        switch (jsElemType) {
            // JS type 0 has no element object, so "elem" is null.
            case 0:
                JSONObject jsNone = new JSONObject();
                jsNone.put("msgID",   message.getMsgID());
                jsNone.put("timestamp", message.getTimestamp());
                jsNone.put("sender",    message.getSender());
                jsNone.put("nickName",  message.getNickName());
                jsNone.put("friendRemark", message.getFriendRemark());
                jsNone.put("nameCard",  message.getNameCard());
                jsNone.put("faceUrl",   message.getFaceUrl());
                jsNone.put("groupID",   message.getGroupID());
                jsNone.put("userID",    message.getUserID());
                jsNone.put("status",    jsMsgStatus);
                jsNone.put("isSelf",    message.isSelf());
                jsNone.put("isRead",    message.isRead());
                jsNone.put("isPeerRead",message.isPeerRead());
                jsNone.put("elemType",  jsElemType);
                jsNone.put("elem",      null);
                jsNone.put("localCustomData",message.getLocalCustomData());
                jsNone.put("localCustomInt",message.getLocalCustomInt());
                return  jsNone;
            case 1:
                // For a text message, SDK type 1 maps to JS 1 and elem becomes {"text": ...}.
                JSONObject textElem = jsTextMsg(message.getTextElem());
                JSONObject textMsg = new JSONObject();
                textMsg.put("msgID",   message.getMsgID());
                textMsg.put("timestamp", message.getTimestamp());
                textMsg.put("sender",    message.getSender());
                textMsg.put("nickName",  message.getNickName());
                textMsg.put("friendRemark", message.getFriendRemark());
                textMsg.put("nameCard",  message.getNameCard());
                textMsg.put("faceUrl",   message.getFaceUrl());
                textMsg.put("groupID",   message.getGroupID());
                textMsg.put("userID",    message.getUserID());
                textMsg.put("status",    jsMsgStatus);
                textMsg.put("isSelf",    message.isSelf());
                textMsg.put("isRead",    message.isRead());
                textMsg.put("isPeerRead",message.isPeerRead());
                textMsg.put("elemType",  jsElemType);
                textMsg.put("elem",      textElem);
                textMsg.put("localCustomData",message.getLocalCustomData());
                textMsg.put("localCustomInt",message.getLocalCustomInt());
                return  textMsg;
            case 2:
                JSONObject customElem = jsCustomMsg(message.getCustomElem());
                JSONObject customMsg = new JSONObject();
                customMsg.put("msgID",   message.getMsgID());
                customMsg.put("timestamp", message.getTimestamp());
                customMsg.put("sender",    message.getSender());
                customMsg.put("nickName",  message.getNickName());
                customMsg.put("friendRemark", message.getFriendRemark());
                customMsg.put("nameCard",  message.getNameCard());
                customMsg.put("faceUrl",   message.getFaceUrl());
                customMsg.put("groupID",   message.getGroupID());
                customMsg.put("userID",    message.getUserID());
                customMsg.put("status",    jsMsgStatus);
                customMsg.put("isSelf",    message.isSelf());
                customMsg.put("isRead",    message.isRead());
                customMsg.put("isPeerRead",message.isPeerRead());
                customMsg.put("elemType",  jsElemType);
                customMsg.put("elem",      customElem);
                customMsg.put("localCustomData",message.getLocalCustomData());
                customMsg.put("localCustomInt",message.getLocalCustomInt());
                return  customMsg;
            case 3:
                JSONObject imageElem = jsImageMsg(message.getImageElem(), autoDownload);
                JSONObject imageMsg = new JSONObject();
                imageMsg.put("msgID",   message.getMsgID());
                imageMsg.put("timestamp", message.getTimestamp());
                imageMsg.put("sender",    message.getSender());
                imageMsg.put("nickName",  message.getNickName());
                imageMsg.put("friendRemark", message.getFriendRemark());
                imageMsg.put("nameCard",  message.getNameCard());
                imageMsg.put("faceUrl",   message.getFaceUrl());
                imageMsg.put("groupID",   message.getGroupID());
                imageMsg.put("userID",    message.getUserID());
                imageMsg.put("status",    jsMsgStatus);
                imageMsg.put("isSelf",    message.isSelf());
                imageMsg.put("isRead",    message.isRead());
                imageMsg.put("isPeerRead",message.isPeerRead());
                imageMsg.put("elemType",  jsElemType);
                imageMsg.put("elem",      imageElem);
                imageMsg.put("localCustomData",message.getLocalCustomData());
                imageMsg.put("localCustomInt",message.getLocalCustomInt());
                return  imageMsg;
            case 4:
                JSONObject soundElem = jsSoundMsg(message.getSoundElem(), autoDownload);
                JSONObject soundMsg = new JSONObject();
                soundMsg.put("msgID",   message.getMsgID());
                soundMsg.put("timestamp", message.getTimestamp());
                soundMsg.put("sender",    message.getSender());
                soundMsg.put("nickName",  message.getNickName());
                soundMsg.put("friendRemark", message.getFriendRemark());
                soundMsg.put("nameCard",  message.getNameCard());
                soundMsg.put("faceUrl",   message.getFaceUrl());
                soundMsg.put("groupID",   message.getGroupID());
                soundMsg.put("userID",    message.getUserID());
                soundMsg.put("status",    jsMsgStatus);
                soundMsg.put("isSelf",    message.isSelf());
                soundMsg.put("isRead",    message.isRead());
                soundMsg.put("isPeerRead",message.isPeerRead());
                soundMsg.put("elemType",  jsElemType);
                soundMsg.put("elem",      soundElem);
                soundMsg.put("localCustomData",message.getLocalCustomData());
                soundMsg.put("localCustomInt",message.getLocalCustomInt());
                return  soundMsg;
            case 5:
                JSONObject videoElem = jsVideoMsg(message.getVideoElem(), autoDownload);
                JSONObject videoMsg = new JSONObject();
                videoMsg.put("msgID",   message.getMsgID());
                videoMsg.put("timestamp", message.getTimestamp());
                videoMsg.put("sender",    message.getSender());
                videoMsg.put("nickName",  message.getNickName());
                videoMsg.put("friendRemark", message.getFriendRemark());
                videoMsg.put("nameCard",  message.getNameCard());
                videoMsg.put("faceUrl",   message.getFaceUrl());
                videoMsg.put("groupID",   message.getGroupID());
                videoMsg.put("userID",    message.getUserID());
                videoMsg.put("status",    jsMsgStatus);
                videoMsg.put("isSelf",    message.isSelf());
                videoMsg.put("isRead",    message.isRead());
                videoMsg.put("isPeerRead",message.isPeerRead());
                videoMsg.put("elemType",  jsElemType);
                videoMsg.put("elem",      videoElem);
                videoMsg.put("localCustomData",message.getLocalCustomData());
                videoMsg.put("localCustomInt",message.getLocalCustomInt());
                return  videoMsg;
            case 6:
                JSONObject fileElem = jsFileMsg(message.getFileElem(), autoDownload);
                JSONObject fileMsg = new JSONObject();
                fileMsg.put("msgID",   message.getMsgID());
                fileMsg.put("timestamp", message.getTimestamp());
                fileMsg.put("sender",    message.getSender());
                fileMsg.put("nickName",  message.getNickName());
                fileMsg.put("friendRemark", message.getFriendRemark());
                fileMsg.put("nameCard",  message.getNameCard());
                fileMsg.put("faceUrl",   message.getFaceUrl());
                fileMsg.put("groupID",   message.getGroupID());
                fileMsg.put("userID",    message.getUserID());
                fileMsg.put("status",    jsMsgStatus);
                fileMsg.put("isSelf",    message.isSelf());
                fileMsg.put("isRead",    message.isRead());
                fileMsg.put("isPeerRead",message.isPeerRead());
                fileMsg.put("elemType",  jsElemType);
                fileMsg.put("elem",      fileElem);
                fileMsg.put("localCustomData",message.getLocalCustomData());
                fileMsg.put("localCustomInt",message.getLocalCustomInt());
                return  fileMsg;
            case 7:
                JSONObject locationElem = jsLocationMsg(message.getLocationElem());
                JSONObject locationMsg = new JSONObject();
                locationMsg.put("msgID",   message.getMsgID());
                locationMsg.put("timestamp", message.getTimestamp());
                locationMsg.put("sender",    message.getSender());
                locationMsg.put("nickName",  message.getNickName());
                locationMsg.put("friendRemark", message.getFriendRemark());
                locationMsg.put("nameCard",  message.getNameCard());
                locationMsg.put("faceUrl",   message.getFaceUrl());
                locationMsg.put("groupID",   message.getGroupID());
                locationMsg.put("userID",    message.getUserID());
                locationMsg.put("status",    jsMsgStatus);
                locationMsg.put("isSelf",    message.isSelf());
                locationMsg.put("isRead",    message.isRead());
                locationMsg.put("isPeerRead",message.isPeerRead());
                locationMsg.put("elemType",  jsElemType);
                locationMsg.put("elem",      locationElem);
                locationMsg.put("localCustomData",message.getLocalCustomData());
                locationMsg.put("localCustomInt",message.getLocalCustomInt());
                return  locationMsg;
            case 8:
                JSONObject faceElem = jsFaceMsg(message.getFaceElem());
                JSONObject faceMsg = new JSONObject();
                faceMsg.put("msgID",   message.getMsgID());
                faceMsg.put("timestamp", message.getTimestamp());
                faceMsg.put("sender",    message.getSender());
                faceMsg.put("nickName",  message.getNickName());
                faceMsg.put("friendRemark", message.getFriendRemark());
                faceMsg.put("nameCard",  message.getNameCard());
                faceMsg.put("faceUrl",   message.getFaceUrl());
                faceMsg.put("groupID",   message.getGroupID());
                faceMsg.put("userID",    message.getUserID());
                faceMsg.put("status",    jsMsgStatus);
                faceMsg.put("isSelf",    message.isSelf());
                faceMsg.put("isRead",    message.isRead());
                faceMsg.put("isPeerRead",message.isPeerRead());
                faceMsg.put("elemType",  jsElemType);
                faceMsg.put("elem",      faceElem);
                faceMsg.put("localCustomData",message.getLocalCustomData());
                faceMsg.put("localCustomInt",message.getLocalCustomInt());
                return  faceMsg;
            case 9:
                JSONObject groupTipsElem = jsGroupTipsMsg(message.getGroupTipsElem());
                JSONObject groupTipsMsg = new JSONObject();
                groupTipsMsg.put("msgID",   message.getMsgID());
                groupTipsMsg.put("timestamp", message.getTimestamp());
                groupTipsMsg.put("sender",    message.getSender());
                groupTipsMsg.put("nickName",  message.getNickName());
                groupTipsMsg.put("friendRemark", message.getFriendRemark());
                groupTipsMsg.put("nameCard",  message.getNameCard());
                groupTipsMsg.put("faceUrl",   message.getFaceUrl());
                groupTipsMsg.put("groupID",   message.getGroupID());
                groupTipsMsg.put("userID",    message.getUserID());
                groupTipsMsg.put("status",    jsMsgStatus);
                groupTipsMsg.put("isSelf",    message.isSelf());
                groupTipsMsg.put("isRead",    message.isRead());
                groupTipsMsg.put("isPeerRead",message.isPeerRead());
                groupTipsMsg.put("elemType",  jsElemType);
                groupTipsMsg.put("elem",      groupTipsElem);
                groupTipsMsg.put("localCustomData",message.getLocalCustomData());
                groupTipsMsg.put("localCustomInt",message.getLocalCustomInt());
                return  groupTipsMsg;
            // Unmapped types, where jsElemType gives -1, still get the shared fields, with
            // elemType -1 and a null elem.
            default:
                JSONObject noneMsg = new JSONObject();
                noneMsg.put("msgID",   message.getMsgID());
                noneMsg.put("timestamp", message.getTimestamp());
                noneMsg.put("sender",    message.getSender());
                noneMsg.put("nickName",  message.getNickName());
                noneMsg.put("friendRemark", message.getFriendRemark());
                noneMsg.put("nameCard",  message.getNameCard());
                noneMsg.put("faceUrl",   message.getFaceUrl());
                noneMsg.put("groupID",   message.getGroupID());
                noneMsg.put("userID",    message.getUserID());
                noneMsg.put("status",    jsMsgStatus);
                noneMsg.put("isSelf",    message.isSelf());
                noneMsg.put("isRead",    message.isRead());
                noneMsg.put("isPeerRead",message.isPeerRead());
                noneMsg.put("elemType",  jsElemType);
                noneMsg.put("elem",      null);
                noneMsg.put("localCustomData",message.getLocalCustomData());
                noneMsg.put("localCustomInt",message.getLocalCustomInt());
                return  noneMsg;
        }
    }

    /**
     * Converts with autoDownload true, so fetching history starts downloads of any media not yet
     * in downloadDir.
     */
    private JSONArray jsMessageList(List<V2TIMMessage> list){
        JSONArray jsArray = new JSONArray();
        for (V2TIMMessage msg:list){
            jsArray.add(jsMessage(msg, true));
        }
        return  jsArray;
    }

    /**
     * A read receipt is reduced to the peer's userID and the receipt timestamp.
     */
    private JSONObject jsMessageReceipt(V2TIMMessageReceipt receipt){
        JSONObject jsReceipt = new JSONObject();
        jsReceipt.put("userID",receipt.getUserID());
        jsReceipt.put("timestamp",receipt.getTimestamp());
        return jsReceipt;
    }

    private JSONArray jsMessageReceiptList(List<V2TIMMessageReceipt> list){
        JSONArray jsArray = new JSONArray();
        for (V2TIMMessageReceipt receipt:list){
            jsArray.add(jsMessageReceipt(receipt));
        }
        return  jsArray;
    }

    /**
     * Byte counts sent to JS as currentSize and totalSize.
     */
    private JSONObject jsProgressInfo(V2TIMElem.V2ProgressInfo progressInfo){
        JSONObject jsProgressInfo = new JSONObject();
        jsProgressInfo.put("currentSize",progressInfo.getCurrentSize());
        jsProgressInfo.put("totalSize",progressInfo.getTotalSize());
        return  jsProgressInfo;
    }

    /**
     * Returns sound metadata with a JS path of jDownloadDir + uuid. When asked, and the file is
     * missing, the sound is fetched to downloadDir + "/" + uuid. finalResp receives the callback
     * results only inside this method, so the caller gets metadata alone.
     */
    private JSONObject jsSoundMsg(V2TIMSoundElem soundElem, Boolean autoDownload) {
        String uuid = soundElem.getUUID();
        int dataSize    = soundElem.getDataSize();
        int duration    = soundElem.getDuration();
        JSONObject jsSound = new JSONObject();
        jsSound.put("uuid",uuid);
        jsSound.put("size",dataSize);
        jsSound.put("duration",duration);
        jsSound.put("path",jDownloadDir+uuid);

        String path     = downloadDir + "/" + uuid;
        JSONObject finalResp = new JSONObject();
        if (autoDownload && !new File(path).exists()){
            soundElem.downloadSound(path, new V2TIMDownloadCallback() {
                @Override
                public void onError(int code, String desc) {
                    finalResp.put("eventType","onError");
                    finalResp.put("code",code);
                    finalResp.put("msg",desc);
                }

                @Override
                public void onProgress(V2TIMElem.V2ProgressInfo progressInfo) {
                    JSONObject progress = jsProgressInfo(progressInfo);
                    finalResp.put("eventType","onProgress");
                    finalResp.put("progressInfo",progress);
                }

                @Override
                public void onSuccess() {
                    finalResp.put("eventType","onSuccess");
                }
            });
        }
        return jsSound;
    }

    /**
     * Wraps the text in an object so every element type has an object under "elem".
     */
    private JSONObject jsTextMsg(V2TIMTextElem textElem) {
        String text = textElem.getText();
        JSONObject jsText = new JSONObject();
        jsText.put("text",text);
        return jsText;
    }

    /**
     * A null profile gives an empty object instead of throwing. Gender and allowType keep 0 to 2
     * and turn other values into -1. The face URL is written under both spellings.
     */
    private JSONObject jsUserFullInfo(V2TIMUserFullInfo userFullInfo) {
        JSONObject jsFullInfo = new JSONObject();
        if (userFullInfo==null) {
            return  jsFullInfo;
        }
        int gender = jsGender(userFullInfo.getGender());
        int allowType = jsFriendAllowType(userFullInfo.getAllowType());

        jsFullInfo.put("selfSignature",userFullInfo.getSelfSignature());
        jsFullInfo.put("gender",gender);
        jsFullInfo.put("allowType",allowType);

        jsFullInfo.put("userID",userFullInfo.getUserID());
        jsFullInfo.put("nickName",userFullInfo.getNickName());
        jsFullInfo.put("faceURL",userFullInfo.getFaceUrl());
        jsFullInfo.put("faceUrl",userFullInfo.getFaceUrl());
        return jsFullInfo;
    }

    private JSONArray jsUserFullInfoList(List<V2TIMUserFullInfo> list){
        JSONArray jsArray = new JSONArray();
        for (V2TIMUserFullInfo info : list){
            jsArray.add(jsUserFullInfo(info));
        }
        return jsArray;
    }

    /**
     * Short user form for C2C message senders, with the face URL under both spellings.
     */
    private JSONObject jsUserInfo(V2TIMUserInfo userInfo) {
        JSONObject jsUserInfo = new JSONObject();
        jsUserInfo.put("userID",userInfo.getUserID());
        jsUserInfo.put("nickName",userInfo.getNickName());
        jsUserInfo.put("faceURL",userInfo.getFaceUrl());
        jsUserInfo.put("faceUrl",userInfo.getFaceUrl());
        return jsUserInfo;
    }

    /**
     * Builds a video object whose "snapshot" key holds the snapshot metadata, each with its own JS
     * path. Snapshot and video download independently, each only when asked and missing. Their
     * results go under "snapshot" and "video" in finalResp, which stays inside this method.
     */
    private JSONObject jsVideoMsg(V2TIMVideoElem videoElem, Boolean autoDownload) {
        String jsSnapshotUUID = videoElem.getSnapshotUUID();
        int jsSnapshotSize    = videoElem.getSnapshotSize();
        int jsSnapshotWidth   = videoElem.getSnapshotWidth();
        int jsSnapshotHeight  = videoElem.getSnapshotHeight();

        JSONObject jsSnapshot = new JSONObject();
        jsSnapshot.put("uuid",jsSnapshotUUID);
        jsSnapshot.put("size",jsSnapshotSize);
        jsSnapshot.put("width",jsSnapshotWidth);
        jsSnapshot.put("height",jsSnapshotHeight);
        jsSnapshot.put("path",jDownloadDir+jsSnapshotUUID);
        JSONObject finalResp = new JSONObject();
        String sPath     = downloadDir + "/" + jsSnapshotUUID;
        if (autoDownload && !new File(sPath).exists()){
            videoElem.downloadSnapshot(sPath, new V2TIMDownloadCallback() {
                @Override
                public void onError(int code, String desc) {
                    JSONObject error = new JSONObject();
                    error.put("eventType","onError");
                    error.put("code",code);
                    error.put("msg",desc);
                    finalResp.put("snapshot",error);
                }

                @Override
                public void onProgress(V2TIMElem.V2ProgressInfo progressInfo) {
                    JSONObject progress = jsProgressInfo(progressInfo);
                    JSONObject onProgress = new JSONObject();
                    onProgress.put("eventType","onProgress");
                    onProgress.put("progressInfo",progress);
                    finalResp.put("snapshot",onProgress);
                }

                @Override
                public void onSuccess() {
                    JSONObject onSuccess = new JSONObject();
                    onSuccess.put("eventType","onSuccess");
                    finalResp.put("snapshot",onSuccess);
                }
            });
        }

        String jsVideoUUID = videoElem.getVideoUUID();
        int jsVideoSize    = videoElem.getVideoSize();
        int jsDuration     = videoElem.getDuration();
        JSONObject jsVideo = new JSONObject();
        jsVideo.put("snapshot",jsSnapshot);
        jsVideo.put("uuid",jsVideoUUID);
        jsVideo.put("size",jsVideoSize);
        jsVideo.put("duration",jsDuration);
        jsVideo.put("path",jDownloadDir+jsVideoUUID);

        String vPath     = downloadDir + "/" + jsVideoUUID;
        if (autoDownload && !new File(vPath).exists()){
            videoElem.downloadVideo(vPath, new V2TIMDownloadCallback() {
                @Override
                public void onError(int code, String desc) {
                    JSONObject error = new JSONObject();
                    error.put("eventType","onError");
                    error.put("code",code);
                    error.put("msg",desc);
                    finalResp.put("video",error);
                }
                @Override
                public void onProgress(V2TIMElem.V2ProgressInfo progressInfo) {
                    JSONObject onProgress = new JSONObject();
                    JSONObject progress = jsProgressInfo(progressInfo);
                    onProgress.put("eventType","onProgress");
                    onProgress.put("progressInfo",progress);
                    finalResp.put("video",onProgress);
                }
                @Override
                public void onSuccess() {
                    JSONObject onSuccess = new JSONObject();
                    onSuccess.put("eventType","onSuccess");
                    finalResp.put("video",onSuccess);
                }
            });
        }
        return jsVideo;
    }

    /**
     * Accepts the application at "index" in the list cached by getFriendApplicationList. With no
     * cached applications or a missing key, it returns without calling the callback. An index
     * outside the list makes List.get throw IndexOutOfBoundsException. "type" goes through
     * txFriendType: 0 becomes 2, 1 stays 1, and anything else becomes -1.
     */
    @JSMethod(uiThread = false)
    public void acceptFriendApplication(JSONObject options, JSCallback callback) {
        if (mTimFriendApplicationList.size()==0){
            return;
        }
        if (!options.containsKey("index")){
            return;
        }
        if (!options.containsKey("type")){
            return;
        }
        // getIntValue returns 0 for a null value. The containsKey checks above only make sure the
        // key is present.
        int dataIndex = options.getIntValue("index");
        V2TIMFriendApplication friendApplication = mTimFriendApplicationList.get(dataIndex);
        int acceptType = txFriendType(options.getIntValue("type"));
        mTIMFriendshipManager.acceptFriendApplication(friendApplication, acceptType, new V2TIMValueCallback<V2TIMFriendOperationResult>() {
            @Override
            public void onSuccess(V2TIMFriendOperationResult v2TIMFriendOperationResult) {
                JSONObject resultInfo = jsFriendOperationResult(v2TIMFriendOperationResult);
                JSONObject response = new JSONObject();
                response.put("status",true);
                response.put("result",resultInfo);
                callback.invoke(response);
            }
            @Override
            public void onError(int code, String desc) {
                JSONObject error = new JSONObject();
                error.put("code",code);
                error.put("msg",desc);
                callback.invoke(error);
            }
        });
    }

    /**
     * Accepts the group application at "index" in mGroupApplicationList. getGroupApplicationList
     * has to fill that list first; until then it is null and get throws NullPointerException. If
     * reason or index is missing, it returns without a callback.
     */
    @JSMethod(uiThread = false)
    public void acceptGroupApplication(JSONObject options, JSCallback callback) {
        if (!options.containsKey("reason"))
            return;
        if (!options.containsKey("index"))
            return;
        String reason = options.getString("reason");
        int index = options.getIntValue("index");
        V2TIMGroupApplication groupApplication = mGroupApplicationList.get(index);
        mTIMGroupManager.acceptGroupApplication(groupApplication, reason, new V2TIMCallback() {
            @Override
            public void onError(int code, String desc) {
                JSONObject data = new JSONObject();
                data.put("code",code);
                data.put("msg",desc);
                callback.invoke(data);
            }

            @Override
            public void onSuccess() {
                JSONObject data = new JSONObject();
                data.put("status",true);
                callback.invoke(data);
            }
        });
    }

    /**
     * Builds a friend request for "userID" and copies only the optional keys that are present.
     * addType goes through txFriendType, so 0 becomes 2 and 1 stays 1.
     */
    @JSMethod(uiThread = false)
    public void addFriend(JSONObject options, JSCallback callback) {

        if (!options.containsKey("userID")) {
            return;
        }
        V2TIMFriendAddApplication v2TIMFriendAddApplication = new V2TIMFriendAddApplication(options.getString("userID"));
        if (options.containsKey("friendRemark")) {
            v2TIMFriendAddApplication.setFriendRemark(options.getString("friendRemark"));
        }
        if (options.containsKey("addWording")) {
            v2TIMFriendAddApplication.setAddWording(options.getString("addWording"));
        }
        if (options.containsKey("addSource")) {
            v2TIMFriendAddApplication.setAddSource(options.getString("addSource"));
        }
        if (options.containsKey("addType")) {
            v2TIMFriendAddApplication.setAddType(txFriendType(options.getIntValue("addType")));
        }
        mTIMFriendshipManager.addFriend(v2TIMFriendAddApplication, new V2TIMValueCallback<V2TIMFriendOperationResult>() {
            @Override
            public void onError(int code, String desc) {
                JSONObject data = new JSONObject();
                data.put("code", code);
                data.put("msg", desc);
                callback.invoke(data);

            }

            @Override
            public void onSuccess(V2TIMFriendOperationResult v2TIMFriendOperationResult) {
                JSONObject jsResult = jsFriendOperationResult(v2TIMFriendOperationResult);
                JSONObject data = new JSONObject();
                data.put("status", true);
                data.put("result", jsResult);
                callback.invoke(data);
            }
        });
    }

    /**
     * Adds the listed users to the named friend group. The JSON ID array is copied into a Java
     * list because the SDK takes a List<String>. The outcome for each user comes back as
     * resultList.
     */
    @JSMethod(uiThread = false)
    public void addFriendsToFriendGroup(JSONObject options, JSCallback callback) {
        if (!options.containsKey("groupName")) {
            return;
        }
        if (!options.containsKey("userIDList")) {
            return;
        }
        String groupName = options.getString("groupName");
        JSONArray userIDList = options.getJSONArray("userIDList");
        List<String> userList = new ArrayList<>();
        for (int i = 0; i < userIDList.size(); i++) {
            userList.add(userIDList.getString(i));
        }
        mTIMFriendshipManager.addFriendsToFriendGroup(groupName, userList, new V2TIMValueCallback<List<V2TIMFriendOperationResult>>() {
            @Override
            public void onError(int code, String desc) {
                JSONObject data = new JSONObject();
                data.put("code", code);
                data.put("msg", desc);
                callback.invoke(data);
            }

            @Override
            public void onSuccess(List<V2TIMFriendOperationResult> v2TIMFriendOperationResults) {
                JSONArray jsResultList = jsFriendOperationResultList(v2TIMFriendOperationResults);
                JSONObject data = new JSONObject();
                data.put("status", true);
                data.put("resultList", jsResultList);
                callback.invoke(data);
            }
        });
    }

    /**
     * Adds every listed user to the blacklist and reports a result for each user.
     */
    @JSMethod(uiThread = false)
    public void addToBlackList(JSONObject options, JSCallback callback) {
        if (!options.containsKey("userIDList"))
            return;
        JSONArray userIDList = options.getJSONArray("userIDList");
        List<String> userList = new ArrayList<>();
        for (int i = 0; i < userIDList.size(); i++) {
            userList.add(userIDList.getString(i));
        }
        mTIMFriendshipManager.addToBlackList(userList, new V2TIMValueCallback<List<V2TIMFriendOperationResult>>() {
            @Override
            public void onError(int code, String desc) {
                JSONObject data = new JSONObject();
                data.put("code", code);
                data.put("msg", desc);
                callback.invoke(data);
            }

            @Override
            public void onSuccess(List<V2TIMFriendOperationResult> v2TIMFriendOperationResults) {
                JSONArray jsResultList = jsFriendOperationResultList(v2TIMFriendOperationResults);
                JSONObject data = new JSONObject();
                data.put("status", true);
                data.put("resultList", jsResultList);
                callback.invoke(data);
            }
        });

    }

    /**
     * Checks one user's relation. checkType goes through txFriendType, and the returned relation
     * through jsFriendRelationType, so SDK relation 3 reaches JS as 0.
     */
    @JSMethod(uiThread = false)
    public void checkFriend(JSONObject options, JSCallback callback) {
        if (!options.containsKey("userID"))
            return;
        if (!options.containsKey("checkType"))
            return;
        String userID = options.getString("userID");
        int checkType = txFriendType(options.getIntValue("checkType"));
        mTIMFriendshipManager.checkFriend(userID, checkType, new V2TIMValueCallback<V2TIMFriendCheckResult>() {
            @Override
            public void onError(int code, String desc) {
                JSONObject data = new JSONObject();
                data.put("code", code);
                data.put("msg", desc);
                callback.invoke(data);
            }

            @Override
            public void onSuccess(V2TIMFriendCheckResult v2TIMFriendCheckResult) {
                JSONObject jsResult = jsFriendCheckResult(v2TIMFriendCheckResult);
                JSONObject data = new JSONObject();
                data.put("status", true);
                data.put("result", jsResult);
                callback.invoke(data);
            }
        });

    }

    /**
     * Asks for whichever of five runtime permissions are not yet granted. Below API 23 it returns
     * true at once. Otherwise it asks for all missing ones in one request with code 256 and
     * returns false without waiting; the answer comes back to the Activity later. The Weex context
     * must be an Activity, or the cast throws ClassCastException.
     */
    public boolean checkPermissions() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            List<String> permissionList = new ArrayList<>();
            if (ActivityCompat.checkSelfPermission(mWXSDKInstance.getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                permissionList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }
            if (ActivityCompat.checkSelfPermission(mWXSDKInstance.getContext(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                permissionList.add(Manifest.permission.CAMERA);
            }
            if (ActivityCompat.checkSelfPermission(mWXSDKInstance.getContext(), Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                permissionList.add(Manifest.permission.RECORD_AUDIO);
            }
            if (ActivityCompat.checkSelfPermission(mWXSDKInstance.getContext(), Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                permissionList.add(Manifest.permission.READ_PHONE_STATE);
            }
            if (ActivityCompat.checkSelfPermission(mWXSDKInstance.getContext(), Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                permissionList.add(Manifest.permission.READ_EXTERNAL_STORAGE);
            }

            if (!permissionList.isEmpty()) {
                String[] permissions = permissionList.toArray(new String[permissionList.size()]);
                ActivityCompat.requestPermissions((Activity) mWXSDKInstance.getContext(), permissions, 256);
                return false;
            } else {
                return true;
            }
        } else {
            return true;
        }
    }

    /**
     * Encodes customMsg as UTF-8 and stores the new message in mTIMMessage for a later
     * sendMessage. The callback only reports whether creation returned a message. StandardCharsets
     * needs API 19, which the annotation records.
     */
    @JSMethod(uiThread = false)
    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    public void createCustomMessage(JSONObject options, JSCallback callback) {
        if (!options.containsKey("customMsg")) {
            return;
        }
        String customMsg = options.getString("customMsg");
        byte[] data = customMsg.getBytes(StandardCharsets.UTF_8);
        mTIMMessage = mTIMMessageManager.createCustomMessage(data);
        // status is false only when the manager returned null. Either way the callback fires once,
        // and the previous mTIMMessage has already been overwritten.
        boolean status = mTIMMessage != null;
        JSONObject mSend = new JSONObject();
        mSend.put("status", status);
        callback.invoke(mSend);
    }

    /**
     * Stores a face message built from "index" and the UTF-8 bytes of "dataMsg". Both keys are
     * required.
     */
    @JSMethod(uiThread = false)
    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    public void createFaceMessage(JSONObject options, JSCallback callback) {
        if (!options.containsKey("index")) {
            return;
        }
        if (!options.containsKey("dataMsg")) {
            return;
        }
        int index = options.getIntValue("index");
        String customFaceMsg = options.getString("dataMsg");
        byte[] data = customFaceMsg.getBytes(StandardCharsets.UTF_8);
        mTIMMessage = mTIMMessageManager.createFaceMessage(index, data);
        boolean status = mTIMMessage != null;
        JSONObject mSend = new JSONObject();
        mSend.put("status", status);
        callback.invoke(mSend);
    }

    /**
     * Creates a file message from a local path and a display name, replacing whatever mTIMMessage
     * held.
     */
    @JSMethod(uiThread = false)
    public void createFileMessage(JSONObject options, JSCallback callback) {
        if (!options.containsKey("filePath")) {
            return;
        }
        if (!options.containsKey("fileName")) {
            return;
        }
        String filePath = options.getString("filePath");
        String filename = options.getString("fileName");
        mTIMMessage = mTIMMessageManager.createFileMessage(filePath, filename);
        boolean status = mTIMMessage != null;
        JSONObject mSend = new JSONObject();
        mSend.put("status", status);
        callback.invoke(mSend);
    }

    /**
     * Creates a friend group with an initial member list and returns a result for each user.
     */
    @JSMethod(uiThread = false)
    public void createFriendGroup(JSONObject options, JSCallback callback) {
        if (!options.containsKey("groupName")) {
            return;
        }
        if (!options.containsKey("userIDList")) {
            return;
        }
        String groupName = options.getString("groupName");
        JSONArray userIDList = options.getJSONArray("userIDList");
        List<String> userList = new ArrayList<>();
        for (int i = 0; i < userIDList.size(); i++) {
            userList.add(userIDList.getString(i));
        }
        mTIMFriendshipManager.createFriendGroup(groupName, userList, new V2TIMValueCallback<List<V2TIMFriendOperationResult>>() {
            @Override
            public void onError(int code, String desc) {
                JSONObject data = new JSONObject();
                data.put("code", code);
                data.put("msg", desc);
                callback.invoke(data);
            }

            @Override
            public void onSuccess(List<V2TIMFriendOperationResult> v2TIMFriendOperationResults) {
                JSONArray jsResultList = jsFriendOperationResultList(v2TIMFriendOperationResults);
                JSONObject data = new JSONObject();
                data.put("status", true);
                data.put("resultList", jsResultList);
                callback.invoke(data);
            }
        });
    }


    /**
     * Creates a group through V2TIMManager. Type and name are required. "groupID" is optional:
     * getString gives null when it is absent, and that null is passed to the SDK as is. The ID
     * returned on success is sent back as groupID.
     */
    @JSMethod(uiThread = false)
    public void createGroup(JSONObject options, JSCallback callback) {
        if (!options.containsKey("groupType")) {
            return;
        }
        if (!options.containsKey("groupName")) {
            return;
        }

        String groupType = options.getString("groupType");
        String groupId = options.getString("groupID");
        String groupName = options.getString("groupName");

        mTIMManager.createGroup(groupType, groupId, groupName, new V2TIMValueCallback<String>() {
            @Override
            public void onError(int code, String desc) {
                JSONObject data = new JSONObject();
                data.put("code", code);
                data.put("msg", desc);
                callback.invoke(data);
            }

            @Override
            public void onSuccess(String s) {
                JSONObject data = new JSONObject();
                data.put("status", true);
                data.put("groupID", s);
                callback.invoke(data);
            }
        });
    }

    /**
     * Creates a group from a groupInfo object and an initial member list through the group
     * manager. This lets the caller set notification, introduction, face URL, mute and add option
     * when the group is created.
     */
    @JSMethod(uiThread = false)
    public void createGroupWithMemberList(JSONObject options, JSCallback callback) {
        if (!options.containsKey("groupInfo")) {
            return;
        }
        if (!options.containsKey("memberList")) {
            return;
        }
        V2TIMGroupInfo v2TIMGroupInfo = new V2TIMGroupInfo();
        JSONObject groupInfo = options.getJSONObject("groupInfo");
        String groupID = groupInfo.getString("groupID");
        String groupType = groupInfo.getString("groupType");
        String groupName = groupInfo.getString("groupName");
        v2TIMGroupInfo.setGroupID(groupID);
        v2TIMGroupInfo.setGroupType(groupType);
        v2TIMGroupInfo.setGroupName(groupName);
        if (groupInfo.containsKey("notification")) {
            v2TIMGroupInfo.setNotification(groupInfo.getString("notification"));
        }
        if (groupInfo.containsKey("introduction")) {
            v2TIMGroupInfo.setIntroduction(groupInfo.getString("introduction"));
        }
        // Both spellings are accepted. faceUrl is applied after faceURL, so it wins when both are
        // present.
        if (groupInfo.containsKey("faceURL")) {
            v2TIMGroupInfo.setFaceUrl(groupInfo.getString("faceURL"));
        }
        if (groupInfo.containsKey("faceUrl")) {
            v2TIMGroupInfo.setFaceUrl(groupInfo.getString("faceUrl"));
        }
        if (groupInfo.containsKey("allMuted")) {
            v2TIMGroupInfo.setAllMuted(groupInfo.getBoolean("allMuted"));
        }
        if (groupInfo.containsKey("groupAddOpt")) {
            // jsGroupAddOpt maps 0 to 2, 1 to 1 and 2 to 0, so it is its own inverse. Applying it
            // to a JS value therefore gives the SDK value: JS 0 becomes SDK 2.
            v2TIMGroupInfo.setGroupAddOpt(jsGroupAddOpt(groupInfo.getIntValue("groupAddOpt")));
        }
        List<V2TIMCreateGroupMemberInfo> memberList = new ArrayList<>();
        JSONArray memList = options.getJSONArray("memberList");
        for (int i = 0; i < memList.size(); i++) {
            JSONObject item = memList.getJSONObject(i);
            V2TIMCreateGroupMemberInfo newMem = new V2TIMCreateGroupMemberInfo();
            // A member without "role" defaults to JS 3, which txGroupMemberRole turns into SDK
            // role 0. JS 0, 1 and 2 become 200, 300 and 400.
            int role = 3;
            if (item.containsKey("role")) {
                role = item.getIntValue("role");
            }
            newMem.setRole(txGroupMemberRole(role));
            // A member entry without userID passes null to the SDK.
            newMem.setUserID(item.getString("userID"));
            memberList.add(newMem);
        }

        mTIMGroupManager.createGroup(v2TIMGroupInfo, memberList, new V2TIMValueCallback<String>() {
            @Override
            public void onError(int code, String desc) {
                JSONObject data = new JSONObject();
                data.put("code", code);
                data.put("msg", desc);
                callback.invoke(data);
            }

            @Override
            public void onSuccess(String s) {
                JSONObject data = new JSONObject();
                data.put("status", true);
                // This returns the ID handed back by the SDK, which also covers an ID assigned by
                // the server.
                data.put("groupID", s);
                callback.invoke(data);
            }
        });

    }

    /**
     * Turns the "img" URI into a filesystem path with Tools.getPathFromUri and the Weex context,
     * then stores the image message in mTIMMessage.
     */
    @JSMethod(uiThread = false)
    public void createImageMessage(JSONObject options, JSCallback callback) {
        if (!options.containsKey("img")) {
            return;
        }
        String dataUri = options.getString("img");
        String dataPath = Tools.getInstance().getPathFromUri(dataUri, mWXSDKInstance.getContext());
        mTIMMessage = mTIMMessageManager.createImageMessage(dataPath);
        boolean status = mTIMMessage != null;
        JSONObject mSend = new JSONObject();
        mSend.put("status", status);
        callback.invoke(mSend);
    }

    /**
     * All three keys must be present. The coordinates are read as doubles.
     */
    @JSMethod(uiThread = false)
    public void createLocationMessage(JSONObject options, JSCallback callback) {
        if (!options.containsKey("desc")) {
            return;
        }
        if (!options.containsKey("longitude")) {
            return;
        }
        if (!options.containsKey("latitude")) {
            return;
        }
        String desc = options.getString("desc");
        double longitude = options.getDouble("longitude");
        double latitude = options.getDouble("latitude");
        mTIMMessage = mTIMMessageManager.createLocationMessage(desc, longitude, latitude);
        boolean status = mTIMMessage != null;
        JSONObject mSend = new JSONObject();
        mSend.put("status", status);
        callback.invoke(mSend);
    }

    /**
     * Creates a sound message from a local file path and an integer duration.
     */
    @JSMethod(uiThread = false)
    public void createSoundMessage(JSONObject options, JSCallback callback) {
        if (!options.containsKey("path")) {
            return;
        }
        if (!options.containsKey("duration")) {
            return;
        }
        String filePath = options.getString("path");
        int duration = options.getIntValue("duration");
        mTIMMessage = mTIMMessageManager.createSoundMessage(filePath, duration);
        boolean status = mTIMMessage != null;
        JSONObject mSend = new JSONObject();
        mSend.put("status", status);
        callback.invoke(mSend);
    }

    /**
     * Replaces mTIMMessage with a text message. status false means the manager returned null.
     */
    @JSMethod(uiThread = false)
    public void createTextMessage(JSONObject options, JSCallback callback) {
        if (!options.containsKey("text")) {
            return;
        }
        String dataText = options.getString("text");
        mTIMMessage = mTIMMessageManager.createTextMessage(dataText);
        boolean status = mTIMMessage != null;
        JSONObject mSend = new JSONObject();
        mSend.put("status", status);
        callback.invoke(mSend);
    }

    /**
     * Requires all four keys. The type string and snapshot path are passed to the SDK unchanged.
     */
    @JSMethod(uiThread = false)
    public void createVideoMessage(JSONObject options, JSCallback callback) {
        if (!options.containsKey("videoFilePath")) {
            return;
        }
        if (!options.containsKey("type")) {
            return;
        }
        if (!options.containsKey("duration")) {
            return;
        }
        if (!options.containsKey("snapshotPath")) {
            return;
        }
        String videoFilePath = options.getString("videoFilePath");
        String type = options.getString("type");
        // The duration is read as a float and truncated toward zero, so 12.9 becomes 12.
        int duration = (int) options.getFloatValue("duration");
        String snapshotPath = options.getString("snapshotPath");
        mTIMMessage = mTIMMessageManager.createVideoMessage(videoFilePath, type, duration, snapshotPath);
        boolean status = mTIMMessage != null;
        JSONObject mSend = new JSONObject();
        mSend.put("status", status);
        callback.invoke(mSend);
    }

    /**
     * Deletes the conversation with the given ID. The messages held in messageStorage are left as
     * they are.
     */
    @JSMethod(uiThread = false)
    public void deleteConversation(JSONObject options, JSCallback callback) {
        if (!options.containsKey("conversationID")) {
            return;
        }
        String conversationID = options.getString("conversationID");
        mTIMConversationManager.deleteConversation(conversationID, new V2TIMCallback() {
            @Override
            public void onError(int code, String desc) {
                JSONObject data = new JSONObject();
                data.put("code", code);
                data.put("msg", desc);
                callback.invoke(data);
            }

            @Override
            public void onSuccess() {
                JSONObject data = new JSONObject();
                data.put("status", true);
                callback.invoke(data);
            }
        });
    }


    /**
     * Deletes the friend application at "index" in the cached list. The preconditions are the same
     * as for acceptFriendApplication.
     */
    @JSMethod(uiThread = false)
    public void deleteFriendApplication(JSONObject options, JSCallback callback) {
        if (mTimFriendApplicationList.size() == 0) {
            return;
        }
        if (!options.containsKey("index")) {
            return;
        }
        int index = options.getIntValue("index");
        V2TIMFriendApplication v2TIMFriendApplication = mTimFriendApplicationList.get(index);
        mTIMFriendshipManager.deleteFriendApplication(v2TIMFriendApplication, new V2TIMCallback() {
            @Override
            public void onError(int code, String desc) {
                JSONObject data = new JSONObject();
                data.put("code", code);
                data.put("msg", desc);
                callback.invoke(data);
            }

            @Override
            public void onSuccess() {
                JSONObject data = new JSONObject();
                data.put("status", true);
                callback.invoke(data);
            }
        });

    }


    /**
     * Deletes every named friend group in one call.
     */
    @JSMethod(uiThread = false)
    public void deleteFriendGroup(JSONObject options, JSCallback callback) {
        if (!options.containsKey("groupNameList"))
            return;
        JSONArray groupNameList = options.getJSONArray("groupNameList");
        List<String> groupList = new ArrayList<>();
        for (int i = 0; i < groupNameList.size(); i++) {
            groupList.add(groupNameList.getString(i));
        }
        mTIMFriendshipManager.deleteFriendGroup(groupList, new V2TIMCallback() {
            @Override
            public void onError(int code, String desc) {
                JSONObject data = new JSONObject();
                data.put("code", code);
                data.put("msg", desc);
                callback.invoke(data);
            }

            @Override
            public void onSuccess() {
                JSONObject data = new JSONObject();
                data.put("status", true);
                callback.invoke(data);
            }
        });
    }

    /**
     * Removes the listed users from the named friend group and reports a result for each user.
     */
    @JSMethod(uiThread = false)
    public void deleteFriendsFromFriendGroup(JSONObject options, JSCallback callback) {
        if (!options.containsKey("groupName")) {
            return;
        }
        if (!options.containsKey("userIDList")) {
            return;
        }
        String groupName = options.getString("groupName");
        JSONArray userIDList = options.getJSONArray("userIDList");
        List<String> userList = new ArrayList<>();
        for (int i = 0; i < userIDList.size(); i++) {
            userList.add(userIDList.getString(i));
        }
        mTIMFriendshipManager.deleteFriendsFromFriendGroup(groupName, userList, new V2TIMValueCallback<List<V2TIMFriendOperationResult>>() {
            @Override
            public void onError(int code, String desc) {
                JSONObject data = new JSONObject();
                data.put("code", code);
                data.put("msg", desc);
                callback.invoke(data);
            }

            @Override
            public void onSuccess(List<V2TIMFriendOperationResult> v2TIMFriendOperationResults) {
                JSONArray jsResultList = jsFriendOperationResultList(v2TIMFriendOperationResults);
                JSONObject data = new JSONObject();
                data.put("status", true);
                data.put("resultList", jsResultList);
                callback.invoke(data);
            }
        });
    }

    /**
     * Removes users from the blacklist and reports a result for each user.
     */
    @JSMethod(uiThread = false)
    public void deleteFromBlackList(JSONObject options, final JSCallback callback) {
        if (!options.containsKey("userIDList")) {
            return;
        }
        JSONArray userIDArray = options.getJSONArray("userIDList");
        ArrayList<String> userIDList = new ArrayList<String>();
        for (int i = 0; i < userIDArray.size(); i++) {
            userIDList.add(userIDArray.getString(i));
        }
        mTIMFriendshipManager.deleteFromBlackList(userIDList, new V2TIMValueCallback<List<V2TIMFriendOperationResult>>(){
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

    /**
     * Removes users from the friend list. Both keys are required.
     */
    @JSMethod(uiThread = false)
    public void deleteFromFriendList(JSONObject options, final JSCallback callback) {
        if (!options.containsKey("userIDList")) {
            return;
        }
        if (!options.containsKey("deleteType")) {
            return;
        }
        JSONArray userIDArray = options.getJSONArray("userIDList");
        ArrayList<String> userIDList = new ArrayList<String>();
        for (int i = 0; i < userIDArray.size(); i++) {
            userIDList.add(userIDArray.getString(i));
        }
        // deleteType goes through txFriendType: JS 0 becomes 2 and JS 1 stays 1.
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

    /**
     * Deletes a message that messageStorage already holds. In this module only the history fetches
     * and sendMessage add messages there.
     */
    @JSMethod(uiThread = false)
    public void deleteMessageFromLocalStorage(JSONObject options, final JSCallback callback) {
        if (!options.containsKey("msgID")) {
            return;
        }
        String msgID = options.getString("msgID");
        // userID takes priority: {userID: "u1"} gives "c2c_u1"; otherwise groupID "g1" gives
        // "group_g1". With neither key the conversation ID stays null.
        String conversationID = null;
        if (options.containsKey("userID")) {
            conversationID = "c2c_".concat(options.getString("userID"));
        } else if (options.containsKey("groupID")){
            conversationID = "group_".concat(options.getString("groupID"));
        }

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

    /**
     * Shuts the SDK down. The callback is never called, and the manager fields keep their old
     * references.
     */
    @JSMethod(uiThread = false)
    public void destroy(JSONObject options, final JSCallback callback) {
        mTIMManager.unInitSDK();
    }

    /**
     * Dismisses the group through V2TIMManager rather than through the group manager.
     */
    @JSMethod(uiThread = false)
    public void dismissGroup(JSONObject options, final JSCallback callback) {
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

    /**
     * Passes the required unread count to the offline push manager's background call.
     */
    @JSMethod(uiThread = false)
    public void doBackground(JSONObject options, final JSCallback callback) {
        if (!options.containsKey("unreadCount")) {
            return;
        }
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

    /**
     * Counterpart of doBackground. It reads no options.
     */
    @JSMethod(uiThread = false)
    public void doForeground(JSONObject options, final JSCallback callback) {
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

    /**
     * Returns the blacklist as friend info objects under "infoList".
     */
    @JSMethod(uiThread = false)
    public void getBlackList(JSONObject options, final JSCallback callback) {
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

    /**
     * Fetches up to "count" C2C history messages for "userID". When lastMsgID is given, the
     * message with that ID is looked up in messageStorage for conversation "c2c_" + userID and
     * used as the paging anchor; without it, lastMsg stays null.
     */
    @JSMethod(uiThread = false)
    public void getC2CHistoryMessageList(JSONObject options, final JSCallback callback) {
        if (!options.containsKey("userID")) {
            return;
        }
        if (!options.containsKey("count")) {
            return;
        }
        String userID = options.getString("userID");
        int count = options.getIntValue("count");
        final String conversationID = "c2c_".concat(userID);
        String lastMsgID = options.getString("lastMsgID");
        V2TIMMessage lastMsg = null;
        if (lastMsgID != null) {
            lastMsg = messageStorage.getMessage(lastMsgID, conversationID);
        }
        mTIMMessageManager.getC2CHistoryMessageList(userID, count, lastMsg, new V2TIMValueCallback<List<V2TIMMessage>>(){
            @Override
            public void onSuccess(List<V2TIMMessage> v2TIMMessageList) {
                // Each page is stored under the conversation ID before conversion, so later pages,
                // revokes and deletes can find these messages by ID.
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

    /**
     * Pages through conversations. nextSeq and count are required. The result's nextSeq and
     * isFinished are returned so JS can ask for the following page with the same call.
     */
    @JSMethod(uiThread = false)
    public void getConversationList(JSONObject options, final JSCallback callback) {
        if (!options.containsKey("nextSeq")) {
            return;
        }
        if (!options.containsKey("count")) {
            return;
        }
        long nextSeq = options.getLong("nextSeq");
        int count = options.getIntValue("count");
        mTIMConversationManager.getConversationList(nextSeq, count, new V2TIMValueCallback<V2TIMConversationResult>(){
            @Override
            public void onSuccess(V2TIMConversationResult v2TIMConversationResult) {
                JSONArray conversationList = jsConversationList(v2TIMConversationResult.getConversationList());

                JSONObject res = new JSONObject();
                res.put("status", true);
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

    /**
     * Refreshes the friend application cache. The JSON array keeps the cache order, so an entry's
     * array index is the "index" that accept, delete and refuse expect.
     */
    @JSMethod(uiThread = false)
    public void getFriendApplicationList(JSONObject options, final JSCallback callback) {
        mTIMFriendshipManager.getFriendApplicationList(new V2TIMValueCallback<V2TIMFriendApplicationResult>(){
            @Override
            public void onSuccess(V2TIMFriendApplicationResult v2TIMFriendApplicationResult) {
                // The previous cache is replaced, so an index taken from an older list can point
                // at a different application.
                mTimFriendApplicationList = v2TIMFriendApplicationResult.getFriendApplicationList();
                JSONArray applicationList = jsFriendApplicationList(mTimFriendApplicationList);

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

    /**
     * Fetches the named friend groups with their member IDs.
     */
    @JSMethod(uiThread = false)
    public void getFriendGroups(JSONObject options, final JSCallback callback) {
        if (!options.containsKey("groupNameList")) {
            return;
        }
        JSONArray groupNameArray = options.getJSONArray("groupNameList");
        ArrayList<String> groupNameList = new ArrayList<String>();
        for (int i = 0; i < groupNameArray.size(); i++) {
            groupNameList.add(groupNameArray.getString(i));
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

    /**
     * Returns all friends with their profiles under "infoList".
     */
    @JSMethod(uiThread = false)
    public void getFriendList(JSONObject options, final JSCallback callback) {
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

    /**
     * Returns one result per user, each holding the relation and the friend info.
     */
    @JSMethod(uiThread = false)
    public void getFriendsInfo(JSONObject options, final JSCallback callback) {
        if (!options.containsKey("userIDList")) {
            return;
        }
        JSONArray userIDArray = options.getJSONArray("userIDList");
        ArrayList<String> userIDList = new ArrayList<String>();
        for (int i = 0; i < userIDArray.size(); i++) {
            userIDList.add(userIDArray.getString(i));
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

    /**
     * Refreshes the group application cache used by acceptGroupApplication and
     * refuseGroupApplication. The returned array has the same order as the cache.
     */
    @JSMethod(uiThread = false)
    public void getGroupApplicationList(JSONObject options, final JSCallback callback) {
        mTIMGroupManager.getGroupApplicationList(new V2TIMValueCallback<V2TIMGroupApplicationResult>(){
            @Override
            public void onSuccess(V2TIMGroupApplicationResult v2TIMGroupApplicationResult) {
                // A null list from the SDK is stored as null, while jsGroupApplicationList turns
                // it into an empty array for JS.
                mGroupApplicationList = v2TIMGroupApplicationResult.getGroupApplicationList();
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

    /**
     * Group version of getC2CHistoryMessageList, using conversation ID "group_" + groupID.
     */
    @JSMethod(uiThread = false)
    public void getGroupHistoryMessageList(JSONObject options, final JSCallback callback) {
        if (!options.containsKey("groupID")) {
            return;
        }
        if (!options.containsKey("count")) {
            return;
        }
        String groupID = options.getString("groupID");
        int count = options.getIntValue("count");
        final String conversationID = "group_".concat(groupID);
        String lastMsgID = options.getString("lastMsgID");
        V2TIMMessage lastMsg = null;
        if (lastMsgID != null) {
            lastMsg = messageStorage.getMessage(lastMsgID, conversationID);
        }
        mTIMMessageManager.getGroupHistoryMessageList(groupID, count, lastMsg, new V2TIMValueCallback<List<V2TIMMessage>>(){
            @Override
            public void onSuccess(List<V2TIMMessage> v2TIMMessageList) {
                // Empty pages are not stored.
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

    /**
     * Fetches group members one page at a time. filter goes through txGroupMemberFilter (JS 0, 1,
     * 2, 3 become SDK 0, 4, 2, 1; anything else -1), and nextSeq is read as an int.
     */
    @JSMethod(uiThread = false)
    public void getGroupMemberList(JSONObject options, final JSCallback callback) {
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
        int filter = txGroupMemberFilter(options.getIntValue("filter"));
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

    /**
     * Looks up full info for the listed members of one group.
     */
    @JSMethod(uiThread = false)
    public void getGroupMembersInfo(JSONObject options, final JSCallback callback) {
        if (!options.containsKey("groupID")) {
            return;
        }
        if (!options.containsKey("memberList")) {
            return;
        }
        String groupID = options.getString("groupID");
        JSONArray userIDArray = options.getJSONArray("memberList");
        ArrayList<String> userIDList = new ArrayList<String>();
        for (int i = 0; i < userIDArray.size(); i++) {
            userIDList.add(userIDArray.getString(i));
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

    /**
     * Returns one result per group ID, each with its own result code.
     */
    @JSMethod(uiThread = false)
    public void getGroupsInfo(JSONObject options, final JSCallback callback) {
        if (!options.containsKey("groupIDList")) {
            return;
        }
        JSONArray groupIDArray = options.getJSONArray("groupIDList");
        ArrayList<String> groupIDList = new ArrayList<String>();
        for (int i = 0; i < groupIDArray.size(); i++) {
            groupIDList.add(groupIDArray.getString(i));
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

    /**
     * Lists the groups the logged-in user has joined.
     */
    @JSMethod(uiThread = false)
    public void getJoinedGroupList(JSONObject options, final JSCallback callback) {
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
     * Synchronous: it reads the status and answers at once. jsLoginStatus maps SDK 1, 2, 3 to 0,
     * 1, 2. Any other value gives -1, which is sent as an error object with code -1.
     */
    @JSMethod(uiThread = false)
    public void getLoginStatus(JSONObject options, final JSCallback callback) {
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

    /**
     * Synchronous. An empty user ID is reported as an error with code -1.
     */
    @JSMethod(uiThread = false)
    public void getLoginUser(JSONObject options, JSCallback callback){
        String loginUser = mTIMManager.getLoginUser();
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

    /**
     * Fetches full profiles. Each one goes through jsUserFullInfo, so gender and allowType arrive
     * mapped.
     */
    @JSMethod(uiThread = false)
    public void getUsersInfo(JSONObject options, JSCallback callback) {
        if (!options.containsKey("userIDList")) {
            return;
        }
        List<String> userIDList = new ArrayList<>();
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
                JSONArray userList = jsUserFullInfoList(list);
                JSONObject response = new JSONObject();
                response.put("status", true);
                response.put("infoList", userList);
                callback.invoke(response);
            }
        });
    }

    /**
     * Sets up paths, then the SDK, then the managers, in that order. A missing docPath gives error
     * code 911. A missing sdkAppID returns without a callback, after the folders and config
     * already exist. A failed initSDK gives code -1 and leaves the managers unassigned.
     */
    @JSMethod(uiThread = false)
    public void init(JSONObject options, JSCallback callback){
        // The permission result is neither awaited nor checked, so initialization goes on while a
        // permission dialog may still be open.
        checkPermissions();
        if (options.containsKey("docPath")){
             docPath = options.getString("docPath");
             // With docPath "/data/doc", downloadDir becomes "/data/doc/tencentIM/download" and
             // jDownloadDir becomes "_doc/tencentIM/download/".
             subPath = "tencentIM/download";
             jDownloadDir = "_doc/" + subPath + "/";
             downloadDir = docPath + "/" + subPath;
            File fp = new File(downloadDir);
            // mkdirs also creates missing parent folders. Its boolean result is not checked.
            if (!fp.exists()) {
                fp.mkdirs();
            }
            mTIMManager = V2TIMManager.getInstance();
            mTIMSDKConfig = new V2TIMSDKConfig();

            if (options.containsKey("logLevel")) {
                // txLogLevel maps JS 0 to 4 to SDK 0, 3, 4, 5 and 6. Unknown values fall back to
                // 3.
                int logLevel = txLogLevel(options.getIntValue("logLevel"));
                mTIMSDKConfig.setLogLevel(logLevel);
            }

            if (!options.containsKey("sdkAppID")) {
                return;
            }

            int sdkAppID = options.getIntValue("sdkAppID");
            // The SDK listener is created here and nowhere else. setSDKListener later supplies the
            // JS callback it forwards to.
            Boolean initStatus = mTIMManager.initSDK(mWXSDKInstance.getContext(), sdkAppID, mTIMSDKConfig, getSDKListener());
            // The managers and messageStorage are assigned only after a successful init, so after
            // a failed init later calls find those fields null.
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
            eResponse.put("code", 911);
            eResponse.put("msg", "docPath为必填项, 必须为plus.io.convertLocalFileSystemURL('_doc')的系统路径");
            callback.invoke(eResponse);
        }
    }

    /**
     * Inserts the message that a create call last stored in mTIMMessage into the group's local
     * history under the given sender, without sending it. Missing keys return without a callback.
     */
    @JSMethod(uiThread = false)
    public void insertGroupMessageToLocalStorage(JSONObject options, JSCallback callback){
        if (options.containsKey("groupID") && options.containsKey("sender")){
            String groupID = options.getString("groupID");
            String sender = options.getString("sender");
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

    /**
     * Invites users to a group and reports a result for each user. Both keys are required.
     */
    @JSMethod(uiThread = false)
    public void inviteUserToGroup(JSONObject options, JSCallback callback){
        if (options.containsKey("groupID") && options.containsKey("userIDList")) {
            String groupID = options.getString("groupID");
            JSONArray array = options.getJSONArray("userIDList");
            List<String> userIDList = new ArrayList<>();
            // The null check in the loop condition turns a null userIDList value into an empty
            // list.
            for (int i = 0; array != null && i < array.size(); i++) {
                userIDList.add(array.getString(i));
            }
            mTIMGroupManager.inviteUserToGroup(groupID, userIDList, new V2TIMValueCallback<List<V2TIMGroupMemberOperationResult>>() {
                @Override
                public void onSuccess(List<V2TIMGroupMemberOperationResult> list) {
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

    /**
     * Asks to join a group with a message. Both keys are required.
     */
    @JSMethod(uiThread = false)
    public void joinGroup(JSONObject options, JSCallback callback){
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

    /**
     * Removes members with a reason. All three keys are required, and a null memberList becomes an
     * empty list.
     */
    @JSMethod(uiThread = false)
    public void kickGroupMember(JSONObject options, JSCallback callback){
        if (options.containsKey("groupID") && options.containsKey("memberList") && options.containsKey("reason")) {
            String groupID = options.getString("groupID");
            JSONArray array = options.getJSONArray("memberList");
            List<String> memberList = new ArrayList<>();
            for (int i = 0; array != null && i < array.size(); i++) {
                memberList.add(array.getString(i));
            }
            String reason = options.getString("reason");
            mTIMGroupManager.kickGroupMember(groupID, memberList,reason, new V2TIMValueCallback<List<V2TIMGroupMemberOperationResult>>() {
                @Override
                public void onSuccess(List<V2TIMGroupMemberOperationResult> list) {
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

    /**
     * Logs in with a user ID and signature. Success is sent as {eventType: "onSuccess"} without a
     * "status" key. Missing keys return without a callback.
     */
    @JSMethod(uiThread = false)
    public void login(JSONObject options, JSCallback callback){
        if (options.containsKey("userID") && options.containsKey("userSig")){
            String userID = options.getString("userID");
            String userSig = options.getString("userSig");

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

    /**
     * Same response shapes as login.
     */
    @JSMethod(uiThread = false)
    public void logout(JSONObject options, JSCallback callback){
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

    /**
     * Marks the C2C conversation with userID as read.
     */
    @JSMethod(uiThread = false)
    public void markC2CMessageAsRead(JSONObject options, JSCallback callback){
        if (!options.containsKey("userID")){
            return;
        }

        String userID = options.getString("userID");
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

    /**
     * Marks the group conversation with groupID as read.
     */
    @JSMethod(uiThread = false)
    public void markGroupMessageAsRead(JSONObject options, JSCallback callback){
        if (!options.containsKey("groupID")){
            return;
        }

        String groupID = options.getString("groupID");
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

    /**
     * Mutes a member for the given number of seconds. All three keys are required.
     */
    @JSMethod(uiThread = false)
    public void muteGroupMember(JSONObject options, JSCallback callback){
        if (options.containsKey("groupID") && options.containsKey("userID")  && options.containsKey("seconds")){
            String groupID = options.getString("groupID");
            String userID = options.getString("userID");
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

    /**
     * Leaves the group through V2TIMManager.
     */
    @JSMethod(uiThread = false)
    public void quitGroup(JSONObject options, JSCallback callback){
        if (!options.containsKey("groupID")) {
            return;
        }
        String groupID = options.getString("groupID");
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

    /**
     * Refuses the cached application at "index". The cache rules of acceptFriendApplication apply.
     */
    @JSMethod(uiThread = false)
    public void refuseFriendApplication(JSONObject options, JSCallback callback){
        if(mTimFriendApplicationList.size() == 0) {
            return;
        }
        if (!options.containsKey("index")) {
            return;
        }
        int index = options.getIntValue("index");
        V2TIMFriendApplication application = mTimFriendApplicationList.get(index);
        mTIMFriendshipManager.refuseFriendApplication(application, new V2TIMValueCallback<V2TIMFriendOperationResult>() {
            @Override
            public void onSuccess(V2TIMFriendOperationResult v2TIMFriendOperationResult) {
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

    /**
     * Refuses the cached group application at "index" with a reason. getGroupApplicationList must
     * have filled mGroupApplicationList first.
     */
    @JSMethod(uiThread = false)
    public void refuseGroupApplication(JSONObject options, JSCallback callback){
        if (options.containsKey("reason") && options.containsKey("index")){
            String reason = options.getString("reason");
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

    /**
     * getAdvancedMsgListener returns the cached instance, which is the one setAdvancedMsgListener
     * added. The JS callback is cleared afterwards, and the callback argument is never called.
     */
    @JSMethod(uiThread = false)
    public void removeAdvancedMsgListener(JSONObject options, JSCallback callback){
        mTIMMessageManager.removeAdvancedMsgListener(getAdvancedMsgListener());
        if (advancedMsgListenerContext != null){
            advancedMsgListenerContext = null;
        }
    }

    /**
     * Replaces the conversation manager's listener with null and drops the JS callback.
     */
    @JSMethod(uiThread = false)
    public void removeConversationListener(JSONObject options, JSCallback callback){
        mTIMConversationManager.setConversationListener(null);
        if (conversationListenerContext!=null){
            conversationListenerContext = null;
        }
    }

    /**
     * Clears the friendship listener and its JS callback.
     */
    @JSMethod(uiThread = false)
    public void removeFriendListener(JSONObject options, JSCallback callback){
        mTIMFriendshipManager.setFriendListener(null);
        if (friendListenerContext!=null){
            friendListenerContext = null;
        }
    }

    /**
     * Clears the group listener and its JS callback.
     */
    @JSMethod(uiThread = false)
    public void removeGroupListener(JSONObject options, JSCallback callback){
        mTIMManager.setGroupListener(null);
        if (groupListenerContext != null){
            groupListenerContext = null;
        }
    }

    /**
     * Sends one last event with invoke rather than invokeAndKeepAlive, then clears the stored
     * callback. The SDK listener stays registered, but its events are dropped from then on.
     */
    @JSMethod(uiThread = false)
    public void removeSDKListener(JSONObject options, JSCallback callback){
        if (sdkListenContext != null){
            JSONObject response = new JSONObject();
            response.put("eventType", "onRemove");
            response.put("status", true);
            sdkListenContext.invoke(response);
            sdkListenContext = null;
        }
    }

    /**
     * Clears the JS callback before unregistering, so an event that arrives in between is dropped
     * instead of forwarded.
     */
    @JSMethod(uiThread = false)
    public void removeSimpleMsgListener(JSONObject options, JSCallback callback){
        if (simpleMsgListenerContext != null){
            simpleMsgListenerContext = null;
        }
        mTIMManager.removeSimpleMsgListener(getSimpleMsgListener());
    }

    /**
     * Renames a friend group. Both names are required.
     */
    @JSMethod(uiThread = false)
    public void renameFriendGroup(JSONObject options, JSCallback callback){
        if (options.containsKey("oldName") && options.containsKey("newName")) {
            String oldName = options.getString("oldName");
            String newName = options.getString("newName");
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

    /**
     * Revokes a message held by messageStorage. Both msgID and either userID or groupID are
     * required, and userID wins over groupID.
     */
    @JSMethod(uiThread = false)
    public void revokeMessage(JSONObject options, JSCallback callback){
        if (!options.containsKey("msgID")) {
            return;
        }
        String msgID = options.getString("msgID");
        String userID = null;
        String groupID = null;

        if (!options.containsKey("userID") && !options.containsKey("groupID")) {
            return;
        }
        if (options.containsKey("userID")) {
            userID = options.getString("userID");
            userID = "c2c_".concat(userID);
        } else if (options.containsKey("groupID")) {
            groupID = options.getString("groupID");
            groupID = "group_".concat(groupID);
        }else{
            return;
        }
        // userID here holds the conversation ID, such as "c2c_u1", not the plain user ID.
        V2TIMMessage message = messageStorage.getMessage(msgID, userID != null ? userID : groupID);
        mTIMMessageManager.revokeMessage(message, new V2TIMCallback() {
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

    /**
     * Sends a one-off C2C custom message as UTF-8 bytes without touching mTIMMessage. The success
     * result carries only status.
     */
    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    @JSMethod(uiThread = false)
    public void sendC2CCustomMessage(JSONObject options, JSCallback callback){
        if (options.containsKey("customMsg") && options.containsKey("userID")) {
            byte[] customMsg = options.getString("customMsg").getBytes(StandardCharsets.UTF_8);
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

    /**
     * Sends plain text to one user without touching mTIMMessage.
     */
    @JSMethod(uiThread = false)
    public void sendC2CTextMessage(JSONObject options, JSCallback callback){
        if (options.containsKey("text") && options.containsKey("userID")) {
            String textMsg = options.getString("text");
            String userID = options.getString("userID");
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

    /**
     * Sends custom data to a group. priority defaults to 0, and txMessagePriority keeps 1 to 3 and
     * turns anything else into 0.
     */
    @JSMethod(uiThread = false)
    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    public void sendGroupCustomMessage(JSONObject options, final JSCallback callback) throws UnsupportedEncodingException {
        if (!options.containsKey("customMsg")) {
            return;
        }
        if (!options.containsKey("groupID")) {
            return;
        }
        byte[] customMsg = options.getString("customMsg").getBytes(StandardCharsets.UTF_8);
        String groupID = options.getString("groupID");
        int priority = 0;
        if (options.containsKey("priority")) {
            priority = options.getIntValue("priority");
        }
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

    /**
     * Text version of sendGroupCustomMessage, with the same priority rule.
     */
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

    /**
     * Sends the message held in mTIMMessage to a user ("receiver") or a group ("groupID"); at
     * least one key is needed. Progress events use invokeAndKeepAlive, so the final onSuccess or
     * onError, sent with invoke, still reaches the callback.
     */
    @JSMethod(uiThread = false)
    public void sendMessage(JSONObject options, final JSCallback callback) {
        if (!options.containsKey("receiver") && !options.containsKey("groupID")) {
            return;
        }
        String receiver = options.getString("receiver");
        String groupID = options.getString("groupID");
        // A missing priority reads as 0, which txMessagePriority keeps as 0.
        int priority = this.txMessagePriority(options.getIntValue("priority"));
        boolean onlineUserOnly = options.getBooleanValue("onlineUserOnly");
        V2TIMOfflinePushInfo offlinePushInfo = null;
        // When onlineUserOnly is false or absent, an empty offline push info object is passed.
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
                callback.invokeAndKeepAlive(result);
            }

            @Override
            public void onSuccess(V2TIMMessage message) {
                // receiver wins: receiver "u1" stores the sent message under "c2c_u1", otherwise
                // it goes under "group_" + groupID. A later revoke can then find it by msgID.
                String conversationID = receiver != null ? ("c2c_" + receiver) : ("group_" + groupID);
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
        // find a callback. Each call hands the SDK the same listener from getAdvancedMsgListener
        // while replacing the single callback holder.
        this.advancedMsgListenerContext = listenerContext;
        this.mTIMMessageManager.addAdvancedMsgListener(getAdvancedMsgListener());
    }

    /**
     * Saves draft text for a conversation. Both keys are required.
     */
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

    /**
     * Each call installs a new listener instance, which replaces the previous one in the
     * conversation manager.
     */
    @JSMethod(uiThread = false)
    public void setConversationListener(JSONObject options, JSCallback listenerContext) {
        this.conversationListenerContext = listenerContext;
        this.mTIMConversationManager.setConversationListener(getConversationListener());
    }

    /**
     * Marks the friend application list as read. It reads no options.
     */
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

    /**
     * Updates only the friend remark. userID is required.
     */
    @JSMethod(uiThread = false)
    public void setFriendInfo(JSONObject options, final JSCallback callback) {
        if (!options.containsKey("userID")) {
            return;
        }
        V2TIMFriendInfo friendInfo = new V2TIMFriendInfo();
        String userID = options.getString("userID");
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

    /**
     * As with setConversationListener, each call installs a new listener and replaces the
     * callback.
     */
    @JSMethod(uiThread = false)
    public void setFriendListener(JSONObject options, JSCallback listenerContext) {
        this.friendListenerContext = listenerContext;
        this.mTIMFriendshipManager.setFriendListener(getFriendshipListener());
    }

    /**
     * Marks group applications as read. It reads no options.
     */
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

    /**
     * Sends a partial group info update with only the keys that are present.
     */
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
        // Checked after faceURL, so faceUrl wins when both are given.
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

    /**
     * Stores the callback and installs a new anonymous group listener on each call. Every event
     * returns early when groupListenerContext is null, and member objects go through
     * jsGroupMemberInfo.
     */
    @JSMethod(uiThread = false)
    public void setGroupListener(JSONObject options, JSCallback listenerContext) {
        this.groupListenerContext = listenerContext;
        this.mTIMManager.setGroupListener(new V2TIMGroupListener() {
            @Override
            public void onApplicationProcessed(String groupID, V2TIMGroupMemberInfo opUser, boolean isAgreeJoin, String opReason) {
                super.onApplicationProcessed(groupID, opUser, isAgreeJoin, opReason);
                if (groupListenerContext == null) {
                    return;
                }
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
                // Only groupID is forwarded for attribute changes.
                JSONObject info = new JSONObject();
                info.put("eventType", "onGroupAttributeChanged");
                info.put("groupID", groupID);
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
                // Field changes are converted with jsGroupChangeInfoList and sent as "infoList".
                JSONArray infoList = jsGroupChangeInfoList(changeInfos);
                JSONObject info = new JSONObject();
                info.put("eventType", "onGroupInfoChanged");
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
                info.put("groupID", groupID);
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
                // Decodes the REST custom data explicitly as UTF-8. StandardCharsets needs API 19,
                // which the annotation records.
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

    /**
     * Updates one member's name card. groupID and info are required, and info.userID must not be
     * null.
     */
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
        // A missing userID returns without a callback, like the other missing keys.
        if (userID == null) {
            return;
        }
        member.setUserID(userID);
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

    /**
     * Sets a member's role. The JS role goes through txGroupMemberRole, so 2 becomes 400 and 3
     * becomes 0.
     */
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

    /**
     * 设置离线推送
     */
    @JSMethod(uiThread = false)
    public void setOfflinePushConfig(JSONObject options, final JSCallback callback) {

        // Registers offline push with a business ID read as a long and a device token. Both keys
        // are required.
        if (!options.containsKey("businessID")) return;
        if (!options.containsKey("token")) return;

        V2TIMOfflinePushConfig v2TIMOfflinePushConfig = new V2TIMOfflinePushConfig(options.getLongValue("businessID"), options.getString("token"));

        mTIMOfflinePushManager.setOfflinePushConfig(v2TIMOfflinePushConfig, new V2TIMCallback() {

            @Override
            public void onError(int i, String s) {
                JSONObject j = new JSONObject();
                j.put("code", i);
                j.put("msg", s);
                callback.invoke(j);
            }

            @Override
            public void onSuccess() {
                JSONObject j = new JSONObject();
                j.put("status", true);
                callback.invoke(j);
            }
        });
    }


    @JSMethod(uiThread = false)
    public void setReceiveMessageOpt(JSONObject options, final JSCallback callback) {

        // Both keys are required.
        if (!options.containsKey("groupID")) return;
        if (!options.containsKey("opt")) return;


        String groupID = options.getString("groupID");
        // txGroupRecvOpt maps JS 1 to SDK 2 and JS 2 to SDK 1. Unlike most tx helpers, it falls
        // back to 0 instead of -1 for unknown values.
        int opt = txGroupRecvOpt(options.getIntValue("opt"));


        mTIMGroupManager.setReceiveMessageOpt(groupID, opt, new V2TIMCallback() {
            @Override
            public void onError(int i, String s) {
                JSONObject j = new JSONObject();
                j.put("code", i);
                j.put("msg", s);
                callback.invoke(j);
            }

            @Override
            public void onSuccess() {
                JSONObject j = new JSONObject();
                j.put("status", true);

                callback.invoke(j);
            }
        });

    }

    /**
     * Only stores the callback. The SDK listener was registered by init, and its events reach JS
     * through this field.
     */
    @JSMethod(uiThread = false)
    public void setSDKListener(JSONObject options, JSCallback sdkListenContext) {

        this.sdkListenContext = sdkListenContext;
    }


    /**
     * The results below go to this call's callback, not the stored SDK listener.
     */
    @JSMethod(uiThread = false)
    public void setSelfInfo(JSONObject options, final JSCallback callback) {
        V2TIMUserFullInfo v2TIMUserFullInfo = new V2TIMUserFullInfo();

        // Only keys that are present are set, so fields left out of the options are not put into
        // the info object.
        if (options.containsKey("selfSignature")) {
            v2TIMUserFullInfo.setSelfSignature(options.getString("selfSignature"));
        }

        if (options.containsKey("gender")) {
            // Gender and allowType go through txGender and txFriendAllowType, which keep 0 to 2
            // and turn other values into -1.
            v2TIMUserFullInfo.setGender(txGender(options.getIntValue("gender")));
        }

        if (options.containsKey("allowType")) {
            v2TIMUserFullInfo.setAllowType(txFriendAllowType(options.getIntValue("allowType")));
        }

        if (options.containsKey("nickName")) {
            v2TIMUserFullInfo.setNickname(options.getString("nickName"));
        }

        if (options.containsKey("faceUrl")) {
            v2TIMUserFullInfo.setFaceUrl(options.getString("faceUrl"));
        }

        mTIMManager.setSelfInfo(v2TIMUserFullInfo, new V2TIMCallback() {
            @Override
            public void onError(int i, String s) {
                JSONObject j = new JSONObject();
                j.put("code", i);
                j.put("msg", s);
                callback.invoke(j);
            }

            @Override
            public void onSuccess() {
                JSONObject j = new JSONObject();
                j.put("status", true);
                callback.invoke(j);
            }
        });
    }

    @JSMethod(uiThread = false)
    public void setSimpleMsgListener(JSONObject options, JSCallback simpleMsgListenerContext) {
        // Each call replaces the stored callback and hands the SDK the same listener.
        this.simpleMsgListenerContext = simpleMsgListenerContext;

        mTIMManager.addSimpleMsgListener(getSimpleMsgListener());
    }


    /**
     * Hands group ownership to userID. Both keys are required.
     */
    @JSMethod(uiThread = false)
    public void transferGroupOwner(JSONObject options, final JSCallback callback) {
        if (!options.containsKey("groupID")) return;
        if (!options.containsKey("userID")) return;

        String groupID = options.getString("groupID");
        String userID = options.getString("userID");

        mTIMGroupManager.transferGroupOwner(groupID, userID, new V2TIMCallback() {
            @Override
            public void onError(int i, String s) {
                JSONObject j = new JSONObject();
                j.put("code", i);
                j.put("msg", s);
                callback.invoke(j);
            }

            @Override
            public void onSuccess() {
                JSONObject j = new JSONObject();
                j.put("status", true);
                callback.invoke(j);
            }
        });

    }

    /**
     * Registers offline push with values held by Env, and takes no options parameter.
     */
    @JSMethod(uiThread = false)
    public void initPush(final JSCallback callback) {
        // Without a token it answers with code "error", a string, while SDK errors use integer
        // codes, and then stops.
        if(!Env.hasToken()) {
            JSONObject error = new JSONObject();
            error.put("code", "error");
            error.put("msg","没有获取到厂商推送token");
            //插件反馈事件，把执行结果返回给前端
            callback.invoke(error);
            return;
        }



        V2TIMOfflinePushConfig v2TIMOfflinePushConfig = new V2TIMOfflinePushConfig(Env.TIMID,Env.TOKEN);

        mTIMOfflinePushManager.setOfflinePushConfig(v2TIMOfflinePushConfig, new V2TIMCallback() {

            @Override
            public void onError(int i, String s) {
                JSONObject j = new JSONObject();
                j.put("code", i);
                j.put("msg", s);
                callback.invoke(j);
            }

            @Override
            public void onSuccess() {
                JSONObject j = new JSONObject();
                j.put("status", true);
                j.put("msg", "注册离线推送成功");
                callback.invoke(j);
            }
        });
    }


    /**
     * SDK image type to JS: 1 becomes 0, 2 becomes 1, 0 becomes 2, anything else -1.
     */
    private int jsImageType(int value) {
        if (1 == value)
            return 0;

        if (2 == value)
            return 1;

        if (0 == value)
            return 2;

        return -1;
    }


    /**
     * SDK 1 becomes 0 and SDK 2 becomes 1. Any other value gives -1.
     */
    private int jsConversationType(int value) {
        if (1 == value)
            return 0;

        if (2 == value)
            return 1;

        return -1;
    }

    /**
     * Keeps 0 to 9 unchanged. jsMessage and onRecvNewMessage switch on the result, and -1 for any
     * other value selects their default branches.
     */
    private int jsElemType(int value) {
        if (1 == value)
            return 1;

        if (2 == value)
            return 2;

        if (3 == value)
            return 3;

        if (4 == value)
            return 4;

        if (5 == value)
            return 5;

        if (6 == value)
            return 6;

        if (7 == value)
            return 7;

        if (8 == value)
            return 8;

        if (9 == value)
            return 9;

        if (0 == value)
            return 0;

        return -1;
    }

    /**
     * Keeps 0, 1 and 2. Other values give -1.
     */
    private int jsFriendAllowType(int value) {
        if (value == 0)
            return 0;

        if (1 == value)
            return 1;

        if (2 == value)
            return 2;

        return -1;
    }

    private int jsFriendApplicationSource(int value) {
        if (1 == value)
            return 0;

        if (2 == value)
            return 1;

        return -1;
    }

    /**
     * SDK 2 becomes 0, 1 stays 1, 3 becomes 2. Other values give -1.
     */
    private int jsFriendApplicationType(int value) {
        if (2 == value)
            return 0;

        if (1 == value)
            return 1;

        if (3 == value)
            return 2;

        return -1;
    }

    /**
     * SDK 3 becomes 0, 1 and 2 stay the same, 0 becomes 3. Other values give -1.
     */
    private int jsFriendRelationType(int value) {
        if (3 == value)
            return 0;

        if (1 == value)
            return 1;

        if (2 == value)
            return 2;

        if (0 == value)
            return 3;

        return -1;
    }

    /**
     * Keeps 0, 1 and 2. Other values give -1.
     */
    private int jsGender(int value) {
        if (value == 0)
            return 0;

        if (1 == value)
            return 1;

        if (2 == value)
            return 2;

        return -1;
    }

    /**
     * Swaps 0 and 2 and keeps 1, so it is its own inverse. createGroupWithMemberList depends on
     * that when it uses this helper in the JS-to-SDK direction.
     */
    private int jsGroupAddOpt(int value) {
        if (2 == value)
            return 0;

        if (1 == value)
            return 1;

        if (0 == value)
            return 2;

        return -1;
    }

    /**
     * Swaps 0 and 1. Other values give -1.
     */
    private int jsGroupApplicationHandleResult(int value) {
        if (1 == value)
            return 0;

        if (0 == value)
            return 1;

        return -1;
    }

    /**
     * Keeps 0, 1 and 2. Other values give -1.
     */
    private int jsGroupApplicationHandleStatus(int value) {
        if (value == 0)
            return 0;

        if (1 == value)
            return 1;

        if (2 == value)
            return 2;

        return -1;
    }

    /**
     * Keeps 0 and 1. Other values give -1.
     */
    private int jsGroupApplicationType(int value) {
        if (value == 0)
            return 0;

        if (1 == value)
            return 1;

        return -1;
    }

    /**
     * Shifts SDK 1 to 6 down by one to 0 to 5. Other values give -1.
     */
    private int jsGroupInfoChangeType(int value) {
        if (1 == value)
            return 0;

        if (2 == value)
            return 1;

        if (3 == value)
            return 2;

        if (4 == value)
            return 3;

        if (5 == value)
            return 4;

        if (6 == value)
            return 5;

        return -1;
    }

    /**
     * SDK role number to JS index, the inverse of txGroupMemberRole: 200 gives 0, 300 gives 1, 400
     * gives 2; role 0 has no mapping here.
     */
    private int jsGroupMemberRole(int role) {

        if (200 == role)
            return 0;

        if (300 == role)
            return 1;

        if (400 == role)
            return 2;

        return -1;
    }

    /**
     * Keeps 0 and swaps 1 and 2. txGroupRecvOpt is its inverse.
     */
    private int jsGroupRecvOpt(int value) {
        if (value == 0)
            return 0;

        if (2 == value)
            return 1;

        if (1 == value)
            return 2;

        return -1;
    }

    /**
     * SDK 1 becomes 0, 3 becomes 1, 2 stays 2, and 4 to 8 shift down by one to 3 to 7. Other
     * values give -1.
     */
    private int jsGroupTipsType(int value) {
        if (1 == value)
            return 0;

        if (3 == value)
            return 1;

        if (2 == value)
            return 2;

        if (4 == value)
            return 3;

        if (5 == value)
            return 4;

        if (6 == value)
            return 5;

        if (7 == value)
            return 6;

        if (8 == value)
            return 7;

        return -1;
    }

    /**
     * SDK 1, 2, 3 become 0, 1, 2. getLoginStatus treats the -1 for any other value as a failure.
     */
    private int jsLoginStatus(int value) {
        if (1 == value)
            return 0;

        if (2 == value)
            return 1;

        if (3 == value)
            return 2;

        return -1;
    }

    /**
     * Skips SDK 5: 1 to 4 become 0 to 3, 6 becomes 4, and everything else -1.
     */
    private int jsMessageStatus(int value) {
        if (1 == value)
            return 0;

        if (2 == value)
            return 1;

        if (3 == value)
            return 2;

        if (4 == value)
            return 3;

        if (6 == value)
            return 4;

        return -1;
    }

    /**
     * Keeps 0 to 3. Other values give -1.
     */
    private int jsOperationResult(int value) {
        if (value == 0)
            return 0;

        if (1 == value)
            return 1;

        if (2 == value)
            return 2;

        if (3 == value)
            return 3;

        return -1;
    }

    /**
     * Keeps 1 to 3. Zero, negative and larger values all become 0, so the send calls always
     * receive a value from 0 to 3.
     */
    private int txMessagePriority(int value) {
        if (1 == value)
            return 1;

        if (2 == value)
            return 2;

        if (3 == value)
            return 3;

        return 0;
    }

    /**
     * Keeps 0, 1 and 2. Other values give -1.
     */
    private int txFriendAllowType(int value) {
        switch (value) {

            case 0:
                return 0;

            case 1:
                return 1;

            case 2:
                return 2;

            default:
                return -1;
        }
    }

    /**
     * JS 0 becomes SDK 2 and JS 1 stays 1; anything else gives -1. Used for the accept, add, check
     * and delete friend types.
     */
    private int txFriendType(int value) {
        switch (value) {

            case 0:
                return 2;

            case 1:
                return 1;

            default:
                return -1;
        }
    }

    /**
     * Keeps 0, 1 and 2. Other values give -1.
     */
    private int txGender(int value) {
        switch (value) {

            case 0:
                return 0;

            case 1:
                return 1;

            case 2:
                return 2;

            default:
                return -1;
        }
    }

    /**
     * JS 0, 1, 2 become 200, 300, 400, and JS 3 becomes 0, the default member role in
     * createGroupWithMemberList. Other values give -1.
     */
    private int txGroupMemberRole(int value) {
        switch (value) {

            case 0:
                return 200;
            case 1:
                return 300;
            case 2:
                return 400;
            case 3:
                return 0;

            default:
                return -1;
        }
    }

    /**
     * JS 0, 1, 2, 3 become SDK 0, 4, 2, 1. Other values give -1.
     */
    private int txGroupMemberFilter(int value) {
        switch (value) {
            case 0:
                return 0;
            case 1:
                return 4;
            case 2:
                return 2;
            case 3:
                return 1;

            default:
                return -1;
        }
    }

    /**
     * JS 0 stays 0, 1 becomes 2, 2 becomes 1. Unknown values fall back to 0.
     */
    private int txGroupRecvOpt(int value) {
        switch (value) {

            case 0:
                return 0;
            case 1:
                return 2;
            case 2:
                return 1;

            default:
                return 0;
        }
    }

    /**
     * JS 0 to 4 become SDK 0, 3, 4, 5, 6. Anything else becomes 3, the same as JS 1.
     */
    private int txLogLevel(int value) {
        switch (value) {

            case 0:
                return 0;

            case 1:
                return 3;

            case 2:
                return 4;

            case 3:
                return 5;

            case 4:
                return 6;

            default:
                return 3;
        }
    }
}
