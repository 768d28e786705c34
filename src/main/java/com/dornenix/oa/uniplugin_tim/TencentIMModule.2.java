package com.dornenix.oa.uniplugin_tim;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.common.WXModule;
import com.tencent.imsdk.v2.V2TIMConversation;
import com.tencent.imsdk.v2.V2TIMCustomElem;
import com.tencent.imsdk.v2.V2TIMDownloadCallback;
import com.tencent.imsdk.v2.V2TIMElem;
import com.tencent.imsdk.v2.V2TIMFaceElem;
import com.tencent.imsdk.v2.V2TIMFileElem;
import com.tencent.imsdk.v2.V2TIMFriendApplication;
import com.tencent.imsdk.v2.V2TIMFriendCheckResult;
import com.tencent.imsdk.v2.V2TIMFriendGroup;
import com.tencent.imsdk.v2.V2TIMFriendInfo;
import com.tencent.imsdk.v2.V2TIMFriendInfoResult;
import com.tencent.imsdk.v2.V2TIMFriendOperationResult;
import com.tencent.imsdk.v2.V2TIMGroupApplication;
import com.tencent.imsdk.v2.V2TIMGroupChangeInfo;
import com.tencent.imsdk.v2.V2TIMGroupInfo;
import com.tencent.imsdk.v2.V2TIMGroupInfoResult;
import com.tencent.imsdk.v2.V2TIMGroupMemberChangeInfo;
import com.tencent.imsdk.v2.V2TIMGroupMemberFullInfo;
import com.tencent.imsdk.v2.V2TIMGroupMemberInfo;
import com.tencent.imsdk.v2.V2TIMGroupMemberOperationResult;
import com.tencent.imsdk.v2.V2TIMGroupTipsElem;
import com.tencent.imsdk.v2.V2TIMImageElem;
import com.tencent.imsdk.v2.V2TIMSimpleMsgListener;
import com.tencent.imsdk.v2.V2TIMUserInfo;

import java.io.File;
import java.io.IOException;
import java.util.List;

public class TencentIMModule extends WXModule {
    private String jDownloadDir;
    private String downloadDir;
    private JSCallback simpleMsgListenerContext;

    /**
     * Creates a fresh listener each time it is called. Every callback forwards to
     * simpleMsgListenerContext with invokeAndKeepAlive, so a single JS callback can receive many
     * events. When no JS callback is registered, events are dropped silently. Each payload carries
     * "eventType" so JS can tell the four message kinds apart.
     */
    private V2TIMSimpleMsgListener getSimpleMsgListener() {
        return new V2TIMSimpleMsgListener() {

            @Override
            public void onRecvC2CCustomMessage(String msgID, V2TIMUserInfo sender, byte[] customData) {
                super.onRecvC2CCustomMessage(msgID, sender, customData);
                if (null == simpleMsgListenerContext) {
                    return;
                }
                JSONObject js_sender = jsUserInfo(sender);
                // Custom payload bytes are decoded with the platform default charset. A null
                // customData throws here, because new String(null) does not accept a null array.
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
                // The bytes are decoded with the default charset, as in the C2C case.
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
        };
    }

    /**
     * Guards download targets: true only when some ancestor directory of the canonical dest equals
     * the canonical downloadDir. Canonicalising both sides first resolves ".." segments and
     * symlinks, so a file name such as "../x" that climbs out of the directory is rejected. An
     * IOException from canonicalisation counts as outside, so the download is skipped rather than
     * attempted.
     */
    private boolean isInDownloadDir(String dest) {
        try {
            // The trailing "/" is removed again by getCanonicalFile, so base compares equal to the
            // directory itself. If downloadDir is null this becomes "null/", which resolves
            // relative to the working directory.
            File base = new File(downloadDir + "/").getCanonicalFile();
            // The walk starts at the parent, so dest equal to the download directory itself is not
            // accepted; only entries inside it, at any depth, pass.
            for (File f = new File(dest).getCanonicalFile().getParentFile(); f != null; f = f.getParentFile()) {
                if (f.equals(base)) {
                    return true;
                }
            }
        } catch (IOException e) {
            return false;
        }
        return false;
    }

    /**
     * Flattens a conversation into the JSON shape used on the JS side. Enum-like fields such as
     * type and recvOpt are mapped to JS integer codes first. The last message goes through
     * jsMessage with true as its second argument.
     */
    private JSONObject jsConversation(V2TIMConversation conversation) {
        JSONObject js_conversation = new JSONObject();
        int type = jsConversationType(conversation.getType());
        int recvOpt = jsGroupRecvOpt(conversation.getRecvOpt());
        JSONObject lastMessage = jsMessage(conversation.getLastMessage(), true);

        js_conversation.put("type", type);
        js_conversation.put("conversationId", conversation.getConversationID());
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
     * The custom data bytes are decoded with the platform default charset. Null data throws.
     */
    private JSONObject jsCustomMsg(V2TIMCustomElem elem) {
        String customMsg = new String(elem.getData());

        JSONObject json = new JSONObject();
        json.put("customMsg", customMsg);
        return json;
    }

    private JSONObject jsFaceMsg(V2TIMFaceElem elem) {
        int index = elem.getIndex();
        String data = new String(elem.getData());

        JSONObject json = new JSONObject();
        json.put("index", index);
        json.put("data", data);
        return json;
    }

    /**
     * Returns file metadata plus the local "path" where JS should look for the file. The download
     * flag decides whether the file is also fetched into downloadDir.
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

        // The local file name is uuid + "_" + name, the same name used in the "path" field above.
        // The two must stay in step or JS will point at a file that never gets written. For
        // example, uuid "u1" and name "a.pdf" give downloadDir + "/u1_a.pdf" on disk and
        // jDownloadDir + "u1_a.pdf" for JS. jDownloadDir is concatenated with no separator, so it
        // has to end with its own "/".
        String dest = downloadDir + "/" + uuid + "_" + name;
        JSONObject download2 = new JSONObject();
        // A download starts only when requested, when the target stays inside downloadDir, and
        // when no file exists there yet. An existing file is never overwritten or fetched again.
        // "download" is a boxed Boolean, so a null argument throws on unboxing.
        if (download && isInDownloadDir(dest) && !new File(dest).exists()) {
            // Progress, error and success events go into download2, a local object that is never
            // returned or passed on. The caller therefore only receives the metadata in json, and
            // the download runs in the background.
            elem.downloadFile(dest, new V2TIMDownloadCallback() {
                @Override
                public void onProgress(V2TIMElem.V2ProgressInfo progressInfo) {

                    JSONObject JsProgressInfo = jsProgressInfo(progressInfo);
                    download2.put("eventType", "onProgress");
                    download2.put("progressInfo", JsProgressInfo);
                }

                @Override
                public void onError(int code, String msg) {
                    download2.put("eventType", "onError");
                    download2.put("code", code);
                    download2.put("msg", msg);
                }

                @Override
                public void onSuccess() {
                    download2.put("eventType", "onSuccess");

                }
            });
        }
        return json;
    }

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

    private JSONArray jsFriendApplicationList(List<V2TIMFriendApplication> friendApplications) {
        JSONArray js_friendApplications = new JSONArray();
        for (V2TIMFriendApplication friendApplication : friendApplications) {
            js_friendApplications.add(jsFriendApplication(friendApplication));
        }
        return js_friendApplications;
    }

    private JSONObject jsFriendCheckResult(V2TIMFriendCheckResult friendCheckResult) {
        JSONObject js_checkResult = new JSONObject();
        int resultType = jsFriendRelationType(friendCheckResult.getResultType());

        js_checkResult.put("userID", friendCheckResult.getUserID());
        js_checkResult.put("resultCode", friendCheckResult.getResultCode());
        js_checkResult.put("resultInfo", friendCheckResult.getResultInfo());
        js_checkResult.put("relationType", resultType);

        return js_checkResult;
    }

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

    private JSONObject jsFriendInfoResult(V2TIMFriendInfoResult friendInfoResult) {
        JSONObject js_userFullInfo = jsFriendInfo(friendInfoResult.getFriendInfo());
        int relation = jsFriendRelationType(friendInfoResult.getRelation());

        JSONObject js_friendInfoResult = new JSONObject();
        js_friendInfoResult.put("resultCode", friendInfoResult.getResultCode());
        js_friendInfoResult.put("resultInfo", friendInfoResult.getResultInfo());
        js_friendInfoResult.put("relation", relation);
        js_friendInfoResult.put("friendInfo", js_userFullInfo);

        return js_friendInfoResult;
    }

    private JSONArray jsFriendInfoResultList(List<V2TIMFriendInfoResult> friendInfoResults) {
        JSONArray js_friendInfoResults = new JSONArray();
        for (V2TIMFriendInfoResult result : friendInfoResults) {
            js_friendInfoResults.add(jsFriendInfoResult(result));
        }
        return js_friendInfoResults;
    }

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
        // The key is "getType", not "type", and JS readers depend on that exact name.
        js_application.put("getType", type);
        js_application.put("handleStatus", handleStatus);
        js_application.put("handleResult", handleResult);

        return js_application;
    }

    private JSONArray jsGroupApplicationList(List<V2TIMGroupApplication> applications) {
        JSONArray js_applications = new JSONArray();
        // A null list yields an empty array. The other list converters in this class have no such
        // guard and throw on null.
        if (null == applications) {
            return js_applications;
        }
        for (V2TIMGroupApplication application : applications) {
            js_applications.add(jsGroupApplication(application));
        }
        return js_applications;
    }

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
        // Both "faceURL" and "faceUrl" carry the same value, so JS code using either spelling
        // keeps working.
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
        // The face URL is duplicated under both spellings, as in jsGroupInfo.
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

    private JSONObject jsGroupTipsMsg(V2TIMGroupTipsElem elem) {
        String groupID = elem.getGroupID();
        int type = jsGroupTipsType(elem.getType());
        JSONObject opMember = jsGroupMemberInfo(elem.getOpMember());
        JSONArray memberList = jsGroupMemberInfoList(elem.getMemberList());
        JSONArray groupChangeInfoList = jsGroupChangeInfoList(elem.getGroupChangeInfoList());
        JSONArray groupMemberChangeInfoList = jsGroupMemberChangeInfoList(elem.getMemberChangeInfoList());
        // The return value is discarded, so the member count never appears in the output.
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
     * Returns one entry per image variant. Each entry holds the variant's metadata and the local
     * path where it is stored under downloadDir.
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
            // The image path is jDownloadDir + uuid, with no file name suffix, which matches the
            // dest name below. As with files, jDownloadDir needs its own trailing separator.
            img.put("path", jDownloadDir + uuid);
            String dest = downloadDir + "/" + uuid;

            // download events are keyed by the SDK image type
            JSONObject download2 = new JSONObject();
            // The same guard as for files applies: only on request, only inside downloadDir, and
            // only if not already on disk. Every image in the list (for example original, large
            // and thumbnail) gets its own check and its own download.
            if (download && isInDownloadDir(dest) && !new File(dest).exists()) {
                image.downloadImage(dest, new V2TIMDownloadCallback() {
                    @Override
                    public void onProgress(V2TIMElem.V2ProgressInfo progressInfo) {
                        JSONObject JsProgressInfo = jsProgressInfo(progressInfo);
                        JSONObject progress_info = new JSONObject();
                        progress_info.put("eventType", "onProgress");
                        progress_info.put("progressInfo", JsProgressInfo);
                        // Each image type overwrites only its own key, so a later progress event
                        // replaces the earlier one for that type. For example, key "1" holds the
                        // latest state for SDK type 1. The raw SDK type is used as the key, not
                        // the jsType value that is sent to JS.
                        download2.put(String.valueOf(type), progress_info);
                    }

                    @Override
                    public void onError(int code, String msg) {
                        JSONObject error = new JSONObject();
                        error.put("eventType", "onError");
                        error.put("code", code);
                        error.put("msg", msg);
                        download2.put(String.valueOf(type), error);
                    }

                    @Override
                    public void onSuccess() {

                        JSONObject success = new JSONObject();
                        success.put("eventType", "onSuccess");
                        download2.put(String.valueOf(type), success);
                    }
                });
            }
            imageList.add(img);
        }

        JSONObject res = new JSONObject();
        res.put("imageList", imageList);
        return res;
    }
}
