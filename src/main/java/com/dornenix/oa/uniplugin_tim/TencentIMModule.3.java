package com.dornenix.oa.uniplugin_tim;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.common.WXModule;
import com.tencent.imsdk.v2.V2TIMDownloadCallback;
import com.tencent.imsdk.v2.V2TIMElem;
import com.tencent.imsdk.v2.V2TIMFriendApplication;
import com.tencent.imsdk.v2.V2TIMFriendOperationResult;
import com.tencent.imsdk.v2.V2TIMFriendshipManager;
import com.tencent.imsdk.v2.V2TIMLocationElem;
import com.tencent.imsdk.v2.V2TIMMessage;
import com.tencent.imsdk.v2.V2TIMMessageReceipt;
import com.tencent.imsdk.v2.V2TIMSoundElem;
import com.tencent.imsdk.v2.V2TIMTextElem;
import com.tencent.imsdk.v2.V2TIMUserFullInfo;
import com.tencent.imsdk.v2.V2TIMUserInfo;
import com.tencent.imsdk.v2.V2TIMValueCallback;
import com.tencent.imsdk.v2.V2TIMVideoElem;

import java.io.File;
import java.util.List;

public class TencentIMModule extends WXModule {

    private String downloadDir;
    private String jDownloadDir;
    private V2TIMFriendshipManager mTIMFriendshipManager;
    private List<V2TIMFriendApplication> mTimFriendApplicationList;



    /**
     * Latitude and longitude are passed through as the SDK's doubles, with no rounding or range
     * check.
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
     * Turns an SDK message into the JSON shape sent to JS. Every branch writes the same seventeen
     * keys and differs only in "elem", so JS can read the common fields without first checking
     * elemType.
     */
    private JSONObject jsMessage(V2TIMMessage message, Boolean autoDownload) {
        int jsMsgStatus   = jsMessageStatus(message.getStatus());
        int jsElemType    = jsElemType(message.getElemType());
        // The case numbers are the plugin's own type codes returned by jsElemType, not the SDK's
        // constants. Adding a type needs a new code there as well as a case here.
        switch (jsElemType) {
            // Code 0 and any unrecognised code both send "elem" as null with the common fields
            // filled in, so unknown message types still reach JS rather than being dropped.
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
                // autoDownload is passed only to the image, sound, video and file converters,
                // because those are the element types that carry downloadable content.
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
     * Order is kept, so the JS array lines up index for index with the SDK list.
     */
    private JSONArray jsMessageList(List<V2TIMMessage> list){
        JSONArray jsArray = new JSONArray();
        for (V2TIMMessage msg:list){
            // Every message in a list is converted with autoDownload set to true, so converting a
            // history page can start one background download for each media file not yet on disk.
            jsArray.add(jsMessage(msg, true));
        }
        return  jsArray;
    }

    private JSONObject jsMessageReceipt(V2TIMMessageReceipt receipt){
        JSONObject jsReceipt = new JSONObject();
        jsReceipt.put("userID",receipt.getUserID());
        jsReceipt.put("timestamp",receipt.getTimestamp());
        return jsReceipt;
    }

    /**
     * Receipts keep their input order; each one carries only the user ID and timestamp.
     */
    private JSONArray jsMessageReceiptList(List<V2TIMMessageReceipt> list){
        JSONArray jsArray = new JSONArray();
        for (V2TIMMessageReceipt receipt:list){
            jsArray.add(jsMessageReceipt(receipt));
        }
        return  jsArray;
    }

    /**
     * Sizes are copied as given by the SDK. For example, currentSize 512 with totalSize 2048 means
     * a quarter of the file has arrived.
     */
    private JSONObject jsProgressInfo(V2TIMElem.V2ProgressInfo progressInfo){
        JSONObject jsProgressInfo = new JSONObject();
        jsProgressInfo.put("currentSize",progressInfo.getCurrentSize());
        jsProgressInfo.put("totalSize",progressInfo.getTotalSize());
        return  jsProgressInfo;
    }

    private JSONObject jsSoundMsg(V2TIMSoundElem soundElem, Boolean autoDownload) {
        String uuid = soundElem.getUUID();
        int dataSize    = soundElem.getDataSize();
        int duration    = soundElem.getDuration();
        JSONObject jsSound = new JSONObject();
        jsSound.put("uuid",uuid);
        jsSound.put("size",dataSize);
        jsSound.put("duration",duration);
        // The reported "path" joins jDownloadDir and the uuid with no separator, while the local
        // download path below adds "/" after downloadDir. jDownloadDir must therefore end with its
        // own separator for the two to name the same file.
        jsSound.put("path",jDownloadDir+uuid);

        String path     = downloadDir + "/" + uuid;
        JSONObject finalResp = new JSONObject();
        // The sound is fetched only when asked for and not already on disk, so a file left over
        // from an earlier call is reused. The download is asynchronous: jsSound is returned at
        // once, and its "path" may point to a file that is not there yet.
        if (autoDownload && !new File(path).exists()){
            soundElem.downloadSound(path, new V2TIMDownloadCallback() {
                @Override
                public void onError(int code, String desc) {
                    // Download events are written into finalResp, which is separate from jsSound.
                    // The returned object does not change when these callbacks fire.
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

    private JSONObject jsTextMsg(V2TIMTextElem textElem) {
        String text = textElem.getText();
        JSONObject jsText = new JSONObject();
        jsText.put("text",text);
        return jsText;
    }

    /**
     * A null info yields an empty object instead of failing, so list conversion can go on when the
     * SDK returns a null entry.
     */
    private JSONObject jsUserFullInfo(V2TIMUserFullInfo userFullInfo) {
        JSONObject jsFullInfo = new JSONObject();
        if (userFullInfo==null) {
            return  jsFullInfo;
        }
        // Gender and allow type are mapped to the plugin's own codes before being sent to JS.
        int gender = jsGender(userFullInfo.getGender());
        int allowType = jsFriendAllowType(userFullInfo.getAllowType());
        userFullInfo.getSelfSignature();

        jsFullInfo.put("selfSignature",userFullInfo.getSelfSignature());
        jsFullInfo.put("gender",gender);
        jsFullInfo.put("allowType",allowType);

        jsFullInfo.put("userID",userFullInfo.getUserID());
        jsFullInfo.put("nickName",userFullInfo.getNickName());
        // The face address goes out under both "faceURL" and "faceUrl", so JS code reading either
        // spelling gets the value.
        jsFullInfo.put("faceURL",userFullInfo.getFaceUrl());
        jsFullInfo.put("faceUrl",userFullInfo.getFaceUrl());
        return jsFullInfo;
    }

    /**
     * One output entry per input entry, null entries included, each becoming an empty object.
     */
    private JSONArray jsUserFullInfoList(List<V2TIMUserFullInfo> list){
        JSONArray jsArray = new JSONArray();
        for (V2TIMUserFullInfo info : list){
            jsArray.add(jsUserFullInfo(info));
        }
        return jsArray;
    }

    private JSONObject jsUserInfo(V2TIMUserInfo userInfo) {
        JSONObject jsUserInfo = new JSONObject();
        jsUserInfo.put("userID",userInfo.getUserID());
        jsUserInfo.put("nickName",userInfo.getNickName());
        // Both spellings of the face key are written here too, matching jsUserFullInfo.
        jsUserInfo.put("faceURL",userInfo.getFaceUrl());
        jsUserInfo.put("faceUrl",userInfo.getFaceUrl());
        return jsUserInfo;
    }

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
        // As with sound, "path" is jDownloadDir plus uuid with no separator added, while sPath
        // below inserts "/" after downloadDir.
        jsSnapshot.put("path",jDownloadDir+jsSnapshotUUID);
        JSONObject finalResp = new JSONObject();
        String sPath     = downloadDir + "/" + jsSnapshotUUID;
        // The snapshot and the video are checked and downloaded independently. One of them can
        // already exist while the other is still being fetched, and neither download holds up the
        // return of jsVideo.
        if (autoDownload && !new File(sPath).exists()){
            videoElem.downloadSnapshot(sPath, new V2TIMDownloadCallback() {
                @Override
                public void onError(int code, String desc) {
                    JSONObject error = new JSONObject();
                    error.put("eventType","onError");
                    error.put("code",code);
                    error.put("msg",desc);
                    // Snapshot events are stored under "snapshot" and video events under "video",
                    // so the two downloads can share finalResp without overwriting each other.
                    // Each new event replaces the previous one for that key.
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

        // The video file is keyed by its own uuid, separate from the snapshot uuid, so both can
        // sit in downloadDir side by side.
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
     * Runs off the UI thread; the SDK reports the outcome later through the callback, not through
     * a return value.
     */
    @JSMethod(uiThread = false)
    public void acceptFriendApplication(JSONObject jsObject, JSCallback callback) {
        // An empty application list, or a request without "index" or "type", returns without ever
        // invoking the callback, so the JS side gets no reply in those cases and must not wait on
        // one.
        if (mTimFriendApplicationList.size()==0){
            return;
        }
        if (!jsObject.containsKey("index")){
            return;
        }
        if (!jsObject.containsKey("type")){
            return;
        }
        int dataIndex = jsObject.getIntValue("index");
        // "index" is a position in mTimFriendApplicationList, so it only picks the intended
        // application while that list keeps the same order as the one handed to JS.
        V2TIMFriendApplication friendApplication = mTimFriendApplicationList.get(dataIndex);
        // The JS "type" value goes through txFriendType before reaching the SDK, so JS callers use
        // the plugin's numbering rather than the SDK's accept constants.
        int acceptType = txFriendType(jsObject.getIntValue("type"));
        mTIMFriendshipManager.acceptFriendApplication(friendApplication, acceptType, new V2TIMValueCallback<V2TIMFriendOperationResult>() {
            @Override
            public void onSuccess(V2TIMFriendOperationResult v2TIMFriendOperationResult) {
                JSONObject resultInfo = jsFriendOperationResult(v2TIMFriendOperationResult);
                JSONObject response = new JSONObject();
                // Only the success reply carries "status": true; the error reply below has just
                // "code" and "msg", so JS callers can tell the two apart by whether "status" is
                // present.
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
}
