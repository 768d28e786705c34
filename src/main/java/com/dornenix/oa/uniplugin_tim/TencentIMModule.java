package com.dornenix.oa.uniplugin_tim;
import android.util.Log;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.common.WXModule;
import com.tencent.imsdk.v2.V2TIMAdvancedMsgListener;
import com.tencent.imsdk.v2.V2TIMConversation;
import com.tencent.imsdk.v2.V2TIMConversationListener;
import com.tencent.imsdk.v2.V2TIMConversationManager;
import com.tencent.imsdk.v2.V2TIMDownloadCallback;
import com.tencent.imsdk.v2.V2TIMElem;
import com.tencent.imsdk.v2.V2TIMFaceElem;
import com.tencent.imsdk.v2.V2TIMFileElem;
import com.tencent.imsdk.v2.V2TIMFriendApplication;
import com.tencent.imsdk.v2.V2TIMFriendInfo;
import com.tencent.imsdk.v2.V2TIMFriendshipListener;
import com.tencent.imsdk.v2.V2TIMFriendshipManager;
import com.tencent.imsdk.v2.V2TIMGroupApplication;
import com.tencent.imsdk.v2.V2TIMGroupManager;
import com.tencent.imsdk.v2.V2TIMGroupTipsElem;
import com.tencent.imsdk.v2.V2TIMImageElem;
import com.tencent.imsdk.v2.V2TIMLocationElem;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.imsdk.v2.V2TIMMessage;
import com.tencent.imsdk.v2.V2TIMMessageManager;
import com.tencent.imsdk.v2.V2TIMMessageReceipt;
import com.tencent.imsdk.v2.V2TIMOfflinePushManager;
import com.tencent.imsdk.v2.V2TIMSDKConfig;
import com.tencent.imsdk.v2.V2TIMSDKListener;
import com.tencent.imsdk.v2.V2TIMSoundElem;
import com.tencent.imsdk.v2.V2TIMUserFullInfo;
import com.tencent.imsdk.v2.V2TIMVideoElem;

import java.io.File;
import java.util.List;

public class TencentIMModule extends WXModule {
    private static String TAG = "tim.TencentIMModule";

    private V2TIMManager mTIMManager;

    private V2TIMSDKConfig mTIMSDKConfig;

    // 会话管理
    private V2TIMConversationManager mTIMConversationManager;

    // 消息管理
    private V2TIMMessageManager mTIMMessageManager;

    private V2TIMMessage mTIMMessage;

    // 离线推送管理
    private V2TIMOfflinePushManager mTIMOfflinePushManager;

    // 群管理
    private V2TIMGroupManager mTIMGroupManager;

    private List<V2TIMGroupApplication> mGroupApplicationList;

    private V2TIMFriendshipManager mTIMFriendshipManager;

    private List<V2TIMFriendApplication> mTimFriendApplicationList;

    private TIMMessageStorage messageStorage;

    /**
     * These JS callbacks are set when JS subscribes. Each listener checks its own field for null
     * before sending, so an unset field silences that listener's events.
     */
    private JSCallback advancedMsgListenerContext;
    private JSCallback conversationListenerContext;
    private JSCallback friendListenerContext;
    private JSCallback groupListenerContext;
    private JSCallback simpleMsgListenerContext;
    private JSCallback sdkListenContext;

    private String docPath;

    private String subPath;

    /**
     * Base directory for received media. The image, sound, video and file paths below are built
     * from it.
     */
    private String downloadDir;

    private String jDownloadDir;

    /**
     * Keeps only the last path segment so a sender-supplied name cannot add directories under
     * downloadDir. Backslashes are turned into slashes first, so "a\b\c.txt" and "a/b/c.txt" both
     * give "c.txt". Null stays null.
     */
    private static String baseFileName(String fileName) {
        if (fileName == null) return null;
        return new File(fileName.replace('\\', '/')).getName();
    }

    /**
     * Builds the listener that forwards incoming messages, read receipts and revokes to
     * advancedMsgListenerContext. Every event is a JSON object with an "eventType" key.
     * invokeAndKeepAlive keeps the JS callback usable for later events.
     */
    private V2TIMAdvancedMsgListener getAdvancedMsgListener() {
        return new V2TIMAdvancedMsgListener() {
            @Override
            public void onRecvNewMessage(V2TIMMessage msg) {
                super.onRecvNewMessage(msg);
                // Until JS registers a callback, events are dropped rather than queued.
                if (advancedMsgListenerContext == null) return;
                int elemType = msg.getElemType();
                // msgType is the JS-side element code from jsElemType, not the SDK constant. The
                // switch below is keyed on those codes, and any code outside 1 to 9 is ignored.
                int msgType = jsElemType(elemType);
                JSONObject retMsg = jsMessage(msg, false);
                Log.d(TAG, retMsg.toJSONString());
                JSONObject download = new JSONObject();
                // For media types, the message event is sent first, before any download starts.
                // When a download finishes, the same payload is sent again with a "download" entry
                // added. JS can therefore get several events for one message.
                switch (msgType) {
                    case 1:
                        JSONObject plainRet = new JSONObject();
                        plainRet.put("eventType", "onRecvNewMessage");
                        plainRet.put("elemType", msgType);
                        plainRet.put("message", retMsg);
                        advancedMsgListenerContext.invokeAndKeepAlive(plainRet);
                        break;
                    // This branch sends no "elemType" key, unlike the other branches.
                    case 2:
                        JSONObject textRet = new JSONObject();
                        textRet.put("eventType", "onRecvNewMessage");
                        textRet.put("message", retMsg);
                        advancedMsgListenerContext.invokeAndKeepAlive(textRet);
                        break;
                    case 3:
                        // image elem
                        V2TIMImageElem imageElem = msg.getImageElem();

                        JSONObject imageRet = new JSONObject();
                        imageRet.put("eventType", "onRecvNewMessage");
                        imageRet.put("elemType", msgType);
                        imageRet.put("message", retMsg);
                        advancedMsgListenerContext.invokeAndKeepAlive(imageRet);

                        // One image element can hold several images. The "download" object is
                        // shared by all of them and keyed by each image's type. Each completed
                        // download re-sends imageRet with every result gathered so far. For
                        // example, if two of three downloads have finished, the payload holds two
                        // keys.
                        for (V2TIMImageElem.V2TIMImage imageElemImage : imageElem.getImageList()) {
                            // Files are named by UUID alone. If a file with that name already
                            // exists, the download is skipped and no further event is sent for
                            // that image.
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
                                        int type = imageElemImage.getType();
                                        // This callback runs after the first event was already
                                        // sent. It changes the same imageRet and download objects,
                                        // so earlier results stay in later payloads.
                                        download.put(String.valueOf(type), obj);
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

                        JSONObject soundRet = new JSONObject();
                        soundRet.put("eventType", "onRecvNewMessage");
                        soundRet.put("elemType", msgType);
                        soundRet.put("message", retMsg);
                        advancedMsgListenerContext.invokeAndKeepAlive(soundRet);

                        // The sound is stored under its UUID in downloadDir. An existing file
                        // means no download and only the first event.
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
                                    // For sound, "download" is a single status object, not a map
                                    // keyed by type.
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

                        // The video and its snapshot download separately. Each gets a clone of
                        // videoRet, so setting "download" on one clone does not touch videoRet or
                        // the other clone.
                        String snapshotPath = downloadDir + "/" + videoElem.getSnapshotUUID();
                        File snapshotFile = new File(snapshotPath);
                        if (!snapshotFile.exists()) {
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
                                    // The clones share one download map. Whichever callback fires
                                    // second reports both "snapshot" and "video" results.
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

                        String videoPath = downloadDir + "/" + videoElem.getVideoUUID();
                        File videoFile = new File(videoPath);
                        if (!videoFile.exists()) {
                            // Same cloning as for the snapshot, so the video's callback has its
                            // own top-level object.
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
                        // The UUID prefix keeps two files with the same name apart. The base name
                        // keeps the original extension. A null file name yields a path ending in
                        // "_null", from string concatenation.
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
                                    // As with sound, "download" holds one status object.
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
                        // Location, face and group tips need no download, so each is sent once.
                        // The converted element goes under "elem" next to the full message.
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
                    default:
                        break;
                }
            }

            @Override
            public void onRecvC2CReadReceipt(List<V2TIMMessageReceipt> receiptList) {
                // Read receipts are turned into a JSON array under "receiptList".
                super.onRecvC2CReadReceipt(receiptList);
                if (advancedMsgListenerContext==null) return;
                JSONArray msgList = jsMessageReceiptList(receiptList);
                JSONObject ret = new JSONObject();
                ret.put("eventType", "onRecvC2CReadReceipt");
                ret.put("receiptList", msgList);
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
        };
    }

    /**
     * Builds the conversation listener. Each event sent to JS carries only "eventType". JS has to
     * fetch the conversations itself to see what changed.
     */
    @JSMethod(uiThread = false)
    private V2TIMConversationListener getConversationListener() {
        return new V2TIMConversationListener() {
            @Override
            public void onConversationChanged(List<V2TIMConversation> conversationList) {
                super.onConversationChanged(conversationList);
                if (conversationListenerContext == null) return;
                // The converted list is not added to the event payload.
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

    /**
     * Builds the friendship listener. Events with user IDs copy them into a JSON array under
     * "userIDList". Events with profiles use "infoList", and friend requests use
     * "applicationList".
     */
    @JSMethod(uiThread = false)
    private V2TIMFriendshipListener getFriendshipListener() {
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
                // Iterating a null list would throw, so this relies on the SDK passing a list,
                // even an empty one.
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

    /**
     * Builds the SDK connection listener for sdkListenContext. Events are dropped while no
     * callback is registered.
     */
    private V2TIMSDKListener getSDKListener() {
        return new V2TIMSDKListener() {
            @Override
            public void onConnectFailed(int code, String error) {
                // The failure code and error text are not put in the payload. JS only learns that
                // the connection failed.
                super.onConnectFailed(code, error);
                if (sdkListenContext == null) return;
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

            // Being kicked offline and the user signature expiring are only reported. No logout or
            // re-login happens here.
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
                // The updated profile is converted with jsUserFullInfo and sent under "info".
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
}
