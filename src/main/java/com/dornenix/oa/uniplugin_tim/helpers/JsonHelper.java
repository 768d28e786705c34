/*
 * Converts Tencent IM SDK v2 objects into fastjson JSONObject and JSONArray trees, and builds
 * three SDK objects back from JSON. Each single-item parser returns null for null input and
 * otherwise copies getter values into a new object under fixed key names. Each list parser runs
 * the matching single-item parser on every element and drops null results. Composite parsers nest
 * the smaller ones: a message gets its typed element and offline push info, a conversation gets
 * its last message, and a group tip gets its member and change entries. The only state touched
 * outside the returned JSON is the MsgCache write that parseGroupApplication makes for every
 * application it converts.
 */
package com.dornenix.oa.uniplugin_tim.helpers;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.tencent.imsdk.v2.V2TIMConversation;
import com.tencent.imsdk.v2.V2TIMConversationResult;
import com.tencent.imsdk.v2.V2TIMCustomElem;
import com.tencent.imsdk.v2.V2TIMElem;
import com.tencent.imsdk.v2.V2TIMFaceElem;
import com.tencent.imsdk.v2.V2TIMFileElem;
import com.tencent.imsdk.v2.V2TIMGroupApplication;
import com.tencent.imsdk.v2.V2TIMGroupApplicationResult;
import com.tencent.imsdk.v2.V2TIMGroupChangeInfo;
import com.tencent.imsdk.v2.V2TIMGroupInfo;
import com.tencent.imsdk.v2.V2TIMGroupInfoResult;
import com.tencent.imsdk.v2.V2TIMGroupMemberChangeInfo;
import com.tencent.imsdk.v2.V2TIMGroupMemberFullInfo;
import com.tencent.imsdk.v2.V2TIMGroupMemberInfo;
import com.tencent.imsdk.v2.V2TIMGroupMemberInfoResult;
import com.tencent.imsdk.v2.V2TIMGroupMemberOperationResult;
import com.tencent.imsdk.v2.V2TIMGroupTipsElem;
import com.tencent.imsdk.v2.V2TIMImageElem;
import com.tencent.imsdk.v2.V2TIMLocationElem;
import com.tencent.imsdk.v2.V2TIMMessage;
import com.tencent.imsdk.v2.V2TIMMessageReceipt;
import com.tencent.imsdk.v2.V2TIMOfflinePushInfo;
import com.tencent.imsdk.v2.V2TIMSoundElem;
import com.tencent.imsdk.v2.V2TIMTextElem;
import com.tencent.imsdk.v2.V2TIMUserFullInfo;
import com.tencent.imsdk.v2.V2TIMVideoElem;

import java.util.List;
import java.util.UUID;

/**
 * Every member is static. Beyond its final label arrays the class keeps no fields, so calls do not
 * depend on each other except through MsgCache.
 */
public class JsonHelper {

    /**
     * Seven message-status labels in a fixed positional order, with Invalid at index 0 and
     * HasRevoked at index 6.
     */
    private static final String[] MSG_STATUS = new String[]{
            "Invalid",
            "Sending",
            "SendSucc",
            "SendFail",
            "HasDeleted",
            "LocalImported",
            "HasRevoked"
    };

    /**
     * Three priority labels. The comma after Low is allowed by Java array initializers and adds no
     * fourth element.
     */
    private static final String[] MSG_PRIORITY = new String[]{
            "High",
            "Normal",
            "Low",
    };

    /**
     * Element-type labels whose positions line up with the case numbers in parseElem: index 1 is
     * text, 3 is image and 9 is group-tips. Index 0 holds the string "0", and parseElem has no
     * case 0.
     */
    private static final String[] MSG_ELEM_TYPE = new String[]{
            "0",
            "text",
            "custom",
            "image",
            "sound",
            "video",
            "file",
            "location",
            "face",
            "group-tips"
    };


    /**
     * Flattens one message into its header fields plus a nested elem and offlinePushInfo. A null
     * message gives null, which lets parseMessageList drop it and parseConversation store null for
     * lastMessage.
     */
    public static JSONObject parseMessage(V2TIMMessage message) {

        if (message == null) {
            return null;
        }

        JSONObject jsonObject = new JSONObject();
        jsonObject.put("msgID", message.getMsgID());
        jsonObject.put("timestamp", message.getTimestamp());
        jsonObject.put("sender", message.getSender());
        jsonObject.put("nickName", message.getNickName());
        jsonObject.put("friendRemark", message.getFriendRemark());
        jsonObject.put("faceUrl", message.getFaceUrl());
        jsonObject.put("nameCard", message.getNameCard());
        jsonObject.put("groupID", message.getGroupID());
        jsonObject.put("userID", message.getUserID());
        jsonObject.put("status", message.getStatus());
        // The same elemType number selects the branch in parseElem on the next line, so a consumer
        // can read elemType to know which keys elem holds.
        jsonObject.put("elemType", message.getElemType());
        // elem is null when elemType matches no case, or when the getter for the matching kind
        // returns null.
        jsonObject.put("elem", parseElem(message));

        jsonObject.put("localCustomData", message.getLocalCustomData());
        jsonObject.put("localCustomInt", message.getLocalCustomInt());
        jsonObject.put("isSelf", message.isSelf());
        jsonObject.put("isRead", message.isRead());
        jsonObject.put("isPeerRead", message.isPeerRead());

        jsonObject.put("priority", message.getPriority());
        // Null when the message has no offline push info, because parseOfflinePushInfo returns
        // null for null input.
        jsonObject.put("offlinePushInfo", parseOfflinePushInfo(message.getOfflinePushInfo()));

        return jsonObject;
    }

    /**
     * Only a null list yields null here. An empty list gives an empty array, unlike the other list
     * helpers in this class, which return null for empty input.
     */
    public static JSONArray parseMessageList(List<V2TIMMessage> messageList) {
        if (messageList == null) {
            return null;
        }

        JSONArray jsonArray = new JSONArray();
        for (V2TIMMessage message : messageList) {
            // Null entries are dropped, so the output can be shorter than the input: [m1, null,
            // m2] gives a two-element array.
            JSONObject object = parseMessage(message);
            if (object != null) {
                jsonArray.add(object);
            }
        }
        return jsonArray;
    }

    /**
     * Picks the element parser from the message's elemType and fetches that kind's element from
     * the message. The case numbers 1 to 9 match the positions of the labels in MSG_ELEM_TYPE.
     */
    public static JSONObject parseElem(V2TIMMessage message) {
        if (message == null) {
            return null;
        }
        switch (message.getElemType()) {
            case 1:
                return parseTextElem(message.getTextElem());
            case 2:
                return parseCustomElem(message.getCustomElem());
            case 3:
                return parseImageElem(message.getImageElem());
            case 4:
                return parseSoundElem(message.getSoundElem());
            case 5:
                return parseVideoElem(message.getVideoElem());
            case 6:
                return parseFileElem(message.getFileElem());
            case 7:
                return parseLocationElem(message.getLocationElem());
            case 8:
                return parseFaceElem(message.getFaceElem());
            case 9:
                return parseGroupTipsElem(message.getGroupTipsElem());
            // Type 0, and any number outside 1 to 9, falls through to the final return null, so
            // such messages get a null elem.
            default:
                break;
        }
        return null;
    }

    public static JSONObject parseTextElem(V2TIMTextElem textElem) {
        if (textElem == null) {
            return null;
        }

        JSONObject jsonObject = new JSONObject();
        jsonObject.put("text", textElem.getText());

        return jsonObject;
    }

    /**
     * Exposes the custom payload as a string under the key data.
     */
    public static JSONObject parseCustomElem(V2TIMCustomElem customElem) {
        if (customElem == null) {
            return null;
        }

        JSONObject jsonObject = new JSONObject();
        // new String(byte[]) takes no charset argument, so the payload bytes are decoded with the
        // platform default charset.
        jsonObject.put("data", new String(customElem.getData()));

        return jsonObject;
    }

    /**
     * Returns the local path plus an imageList array. The array is always present and is empty
     * when the SDK list is null or empty.
     */
    public static JSONObject parseImageElem(V2TIMImageElem imageElem) {
        if (imageElem == null) {
            return null;
        }

        JSONObject jsonObject = new JSONObject();
        jsonObject.put("path", imageElem.getPath());

        JSONArray array = new JSONArray();

        List<V2TIMImageElem.V2TIMImage> imageList = imageElem.getImageList();
        if (imageList != null && imageList.size() > 0) {
            for (V2TIMImageElem.V2TIMImage image : imageList) {
                // Null images are skipped, so indices in the JSON array need not match the indices
                // in the SDK list.
                JSONObject jsonImage = parseImage(image);
                if (jsonImage != null) {
                    array.add(jsonImage);
                }
            }
        }

        jsonObject.put("imageList", array);
        return jsonObject;
    }

    /**
     * One image variant: its uuid, type, byte size, width, height and download url, each copied as
     * returned by the SDK.
     */
    public static JSONObject parseImage(V2TIMImageElem.V2TIMImage image) {
        if (image == null) {
            return null;
        }

        JSONObject jsonObject = new JSONObject();
        jsonObject.put("uuid", image.getUUID());
        jsonObject.put("type", image.getType());
        jsonObject.put("size", image.getSize());
        jsonObject.put("width", image.getWidth());
        jsonObject.put("height", image.getHeight());
        jsonObject.put("url", image.getUrl());
        return jsonObject;
    }

    /**
     * Copies the sound's local path, uuid, dataSize and duration into a flat object.
     */
    public static JSONObject parseSoundElem(V2TIMSoundElem soundElem) {
        if (soundElem == null) {
            return null;
        }

        JSONObject jsonObject = new JSONObject();
        jsonObject.put("path", soundElem.getPath());
        jsonObject.put("uuid", soundElem.getUUID());
        jsonObject.put("dataSize", soundElem.getDataSize());
        jsonObject.put("duration", soundElem.getDuration());
        jsonObject.put("path", soundElem.getPath());

        return jsonObject;
    }

    /**
     * Keeps the video's own fields and its snapshot's fields side by side, under keys prefixed
     * video and snapshot.
     */
    public static JSONObject parseVideoElem(V2TIMVideoElem videoElem) {
        if (videoElem == null) {
            return null;
        }

        JSONObject jsonObject = new JSONObject();
        jsonObject.put("videoPath", videoElem.getVideoPath());
        jsonObject.put("videoUUID", videoElem.getVideoUUID());
        jsonObject.put("videoSize", videoElem.getVideoSize());
        jsonObject.put("duration", videoElem.getDuration());
        jsonObject.put("snapshotPath", videoElem.getSnapshotPath());
        jsonObject.put("snapshotUUID", videoElem.getSnapshotUUID());
        jsonObject.put("snapshotSize", videoElem.getSnapshotSize());
        jsonObject.put("snapshotWidth", videoElem.getSnapshotWidth());
        jsonObject.put("snapshotHeight", videoElem.getSnapshotHeight());
        return jsonObject;
    }

    /**
     * Local path, file name, uuid and byte size of a file element.
     */
    public static JSONObject parseFileElem(V2TIMFileElem fileElem) {

        if (fileElem == null) {
            return null;
        }

        JSONObject jsonObject = new JSONObject();
        jsonObject.put("path", fileElem.getPath());
        jsonObject.put("fileName", fileElem.getFileName());

        jsonObject.put("uuid", fileElem.getUUID());
        jsonObject.put("fileSize", fileElem.getFileSize());
        return jsonObject;
    }

    /**
     * Description text with longitude and latitude, copied as the SDK getters return them.
     */
    public static JSONObject parseLocationElem(V2TIMLocationElem locationElem) {
        if (locationElem == null) {
            return null;
        }
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("desc", locationElem.getDesc());
        jsonObject.put("longitude", locationElem.getLongitude());
        jsonObject.put("latitude", locationElem.getLatitude());
        return jsonObject;
    }

    public static JSONObject parseFaceElem(V2TIMFaceElem faceElem) {
        if (faceElem == null) {
            return null;
        }
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("index", faceElem.getIndex());
        // As with the custom element, the data bytes are decoded with the platform default
        // charset. index is copied unchanged.
        jsonObject.put("data", new String(faceElem.getData()));
        return jsonObject;
    }

    /**
     * Mirrors the group profile.
     */
    public static JSONObject parseGroupInfo(V2TIMGroupInfo groupInfo) {
        if (groupInfo == null) {
            return null;
        }
        JSONObject jsonObject = new JSONObject();

        // Eight of these keys (groupID, groupType, groupName, notification, introduction, faceUrl,
        // isAllMuted, groupAddOpt) are the ones createGroupInfo reads back. The remaining keys are
        // written here but ignored by createGroupInfo.
        jsonObject.put("groupID", groupInfo.getGroupID());
        jsonObject.put("groupType", groupInfo.getGroupType());
        jsonObject.put("groupName", groupInfo.getGroupName());
        jsonObject.put("notification", groupInfo.getNotification());
        jsonObject.put("introduction", groupInfo.getIntroduction());
        jsonObject.put("faceUrl", groupInfo.getFaceUrl());
        jsonObject.put("isAllMuted", groupInfo.isAllMuted());
        jsonObject.put("owner", groupInfo.getOwner());
        jsonObject.put("createTime", groupInfo.getCreateTime());
        jsonObject.put("groupAddOpt", groupInfo.getGroupAddOpt());
        jsonObject.put("lastInfoTime", groupInfo.getLastInfoTime());
        jsonObject.put("lastMessageTime", groupInfo.getLastMessageTime());
        jsonObject.put("memberCount", groupInfo.getMemberCount());
        jsonObject.put("onlineCount", groupInfo.getOnlineCount());
        jsonObject.put("role", groupInfo.getRole());
        jsonObject.put("recvOpt", groupInfo.getRecvOpt());
        jsonObject.put("joinTime", groupInfo.getJoinTime());
        return jsonObject;
    }

    /**
     * Returns null, not an empty array, for a null or empty list, so callers must treat null as
     * "no groups". Null entries are skipped.
     */
    public static JSONArray parseGroupInfoList(List<V2TIMGroupInfo> groupInfoList) {
        if (groupInfoList == null || groupInfoList.size() == 0) {
            return null;
        }

        JSONArray jsonArray = new JSONArray();
        for (V2TIMGroupInfo groupInfo : groupInfoList) {
            JSONObject object = parseGroupInfo(groupInfo);
            if (object != null) {
                jsonArray.add(object);
            }
        }

        return jsonArray;
    }

    /**
     * Wraps one per-group outcome: the result code and message sit beside a groupInfo that is null
     * when the SDK result carries no group info.
     */
    public static JSONObject parseGroupInfoResult(V2TIMGroupInfoResult infoResult) {
        if (infoResult == null) {
            return null;
        }
        JSONObject jsonObject = new JSONObject();

        jsonObject.put("resultCode", infoResult.getResultCode());
        jsonObject.put("resultMessage", infoResult.getResultMessage());
        jsonObject.put("groupInfo", parseGroupInfo(infoResult.getGroupInfo()));
        return jsonObject;
    }

    /**
     * Follows the same rules as parseGroupInfoList: null for a null or empty list, and null
     * results are dropped.
     */
    public static JSONArray parseGroupInfoResultList(List<V2TIMGroupInfoResult> groupInfoResultList) {
        if (groupInfoResultList == null || groupInfoResultList.size() == 0) {
            return null;
        }

        JSONArray jsonArray = new JSONArray();
        for (V2TIMGroupInfoResult infoResult : groupInfoResultList) {
            JSONObject object = parseGroupInfoResult(infoResult);
            if (object != null) {
                jsonArray.add(object);
            }
        }
        return jsonArray;
    }

    /**
     * The three arrays here are built in place, not through the list helpers. Each is therefore an
     * empty array when the SDK list is null or empty, whereas parseGroupMemberInfoList and the
     * change-info list helpers would give null.
     */
    public static JSONObject parseGroupTipsElem(V2TIMGroupTipsElem tipsElem) {
        if (tipsElem == null) {
            return null;
        }

        JSONObject jsonObject = new JSONObject();
        jsonObject.put("groupID", tipsElem.getGroupID());
        jsonObject.put("type", tipsElem.getType());
        // opMember uses the short member form and is null when the tips element has no operator.
        jsonObject.put("opMember", parseGroupMemberInfo(tipsElem.getOpMember()));

        JSONArray array = new JSONArray();

        List<V2TIMGroupMemberInfo> memberInfoList = tipsElem.getMemberList();
        if (memberInfoList != null && memberInfoList.size() > 0) {
            for (V2TIMGroupMemberInfo memberInfo : memberInfoList) {
                JSONObject jsonMemberInfo = parseGroupMemberInfo(memberInfo);
                if (jsonMemberInfo != null) {
                    array.add(jsonMemberInfo);
                }
            }
        }
        jsonObject.put("memberList", array);

        JSONArray groupChangeInfoArray = new JSONArray();

        List<V2TIMGroupChangeInfo> groupChangeInfoList = tipsElem.getGroupChangeInfoList();
        if (groupChangeInfoList != null && groupChangeInfoList.size() > 0) {
            for (V2TIMGroupChangeInfo groupChangeInfo : groupChangeInfoList) {
                JSONObject jsonGroupChangeInfo = parseGroupChangeInfo(groupChangeInfo);
                if (jsonGroupChangeInfo != null) {
                    groupChangeInfoArray.add(jsonGroupChangeInfo);
                }
            }
        }
        jsonObject.put("groupChangeInfoList", groupChangeInfoArray);


        JSONArray memberChangeInfoArray = new JSONArray();

        List<V2TIMGroupMemberChangeInfo> memberChangeInfoList = tipsElem.getMemberChangeInfoList();
        if (memberChangeInfoList != null && memberChangeInfoList.size() > 0) {
            for (V2TIMGroupMemberChangeInfo memberChangeInfo : memberChangeInfoList) {
                JSONObject jsonMemberChangeInfo = parseGroupMemberChangeInfo(memberChangeInfo);
                if (jsonMemberChangeInfo != null) {
                    memberChangeInfoArray.add(jsonMemberChangeInfo);
                }
            }
        }

        jsonObject.put("memberChangeInfoList", memberChangeInfoArray);
        // memberCount is copied from the tips element itself. It is not computed from the
        // memberList array above.
        jsonObject.put("memberCount", tipsElem.getMemberCount());

        return jsonObject;
    }

    /**
     * Short member form with five identity fields. parseGroupMemberFullInfo writes these same five
     * and adds role, muteUntil and joinTime.
     */
    public static JSONObject parseGroupMemberInfo(V2TIMGroupMemberInfo memberInfo) {
        if (memberInfo == null) {
            return null;
        }
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("userID", memberInfo.getUserID());
        jsonObject.put("nickName", memberInfo.getNickName());
        jsonObject.put("nameCard", memberInfo.getNameCard());
        jsonObject.put("friendRemark", memberInfo.getFriendRemark());
        jsonObject.put("faceUrl", memberInfo.getFaceUrl());
        return jsonObject;
    }

    /**
     * Null for a null or empty list. Null entries are dropped.
     */
    public static JSONArray parseGroupMemberInfoList(List<V2TIMGroupMemberInfo> memberInfoList) {
        if (memberInfoList == null || memberInfoList.size() == 0) {
            return null;
        }
        JSONArray jsonArray = new JSONArray();
        for (V2TIMGroupMemberInfo memberInfo : memberInfoList) {
            JSONObject jsonObject = parseGroupMemberInfo(memberInfo);
            if (jsonObject != null) {
                jsonArray.add(jsonObject);
            }
        }
        return jsonArray;
    }

    /**
     * nextSeq is passed through unchanged. memberInfoList comes from parseGroupMemberFullInfoList,
     * so it is null rather than an empty array when the SDK page has no members.
     */
    public static JSONObject parseGroupMemberInfoResult(V2TIMGroupMemberInfoResult result) {
        if (result == null) {
            return null;
        }
        JSONObject jsonObject = new JSONObject();

        jsonObject.put("nextSeq", result.getNextSeq());
        jsonObject.put("memberInfoList", parseGroupMemberFullInfoList(result.getMemberInfoList()));
        return jsonObject;
    }

    /**
     * Pairs a member ID with the SDK's result value for that member, both copied unchanged.
     */
    public static JSONObject parseGroupMemberOperationResult(V2TIMGroupMemberOperationResult result) {
        if (result == null) {
            return null;
        }
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("memberID", result.getMemberID());
        jsonObject.put("result", result.getResult());
        return jsonObject;
    }

    /**
     * Null for a null or empty list. Otherwise one object per non-null result, in input order.
     */
    public static JSONArray parseGroupMemberOperationResultList(List<V2TIMGroupMemberOperationResult> resultList) {
        if (resultList == null || resultList.size() == 0) {
            return null;
        }

        JSONArray jsonArray = new JSONArray();
        for (V2TIMGroupMemberOperationResult result : resultList) {
            JSONObject jsonObject = parseGroupMemberOperationResult(result);
            if (jsonObject != null) {
                jsonArray.add(jsonObject);
            }
        }
        return jsonArray;
    }

    /**
     * Full member form. Of these keys, createGroupMemberInfo reads back only userID and nameCard.
     */
    public static JSONObject parseGroupMemberFullInfo(V2TIMGroupMemberFullInfo fullInfo) {
        if (fullInfo == null) {
            return null;
        }
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("userID", fullInfo.getUserID());
        jsonObject.put("role", fullInfo.getRole());
        jsonObject.put("muteUntil", fullInfo.getMuteUntil());
        jsonObject.put("joinTime", fullInfo.getJoinTime());
        jsonObject.put("nickName", fullInfo.getNickName());
        jsonObject.put("nameCard", fullInfo.getNameCard());
        jsonObject.put("friendRemark", fullInfo.getFriendRemark());
        jsonObject.put("faceUrl", fullInfo.getFaceUrl());

        return jsonObject;
    }

    /**
     * Null for a null or empty list. This is why a page with no members reaches the caller of
     * parseGroupMemberInfoResult as a null memberInfoList.
     */
    public static JSONArray parseGroupMemberFullInfoList(List<V2TIMGroupMemberFullInfo> fullInfoList) {
        if (fullInfoList == null || fullInfoList.size() == 0) {
            return null;
        }

        JSONArray jsonArray = new JSONArray();
        for (V2TIMGroupMemberFullInfo fullInfo : fullInfoList) {
            JSONObject object = parseGroupMemberFullInfo(fullInfo);
            if (object != null) {
                jsonArray.add(object);
            }
        }
        return jsonArray;
    }

    /**
     * One changed group field, given as its type, value and key, all copied as the SDK gives them.
     */
    public static JSONObject parseGroupChangeInfo(V2TIMGroupChangeInfo changeInfo) {
        if (changeInfo == null) {
            return null;
        }
        JSONObject jsonObject = new JSONObject();

        jsonObject.put("type", changeInfo.getType());
        jsonObject.put("value", changeInfo.getValue());
        jsonObject.put("key", changeInfo.getKey());
        return jsonObject;
    }

    /**
     * Returns null for a null or empty list. The groupChangeInfoList inside parseGroupTipsElem is
     * an empty array in that case instead.
     */
    public static JSONArray parseGroupChangeInfoList(List<V2TIMGroupChangeInfo> changeInfoList) {
        if (changeInfoList == null || changeInfoList.size() == 0) {
            return null;
        }

        JSONArray jsonArray = new JSONArray();
        for (V2TIMGroupChangeInfo changeInfo : changeInfoList) {
            JSONObject object = parseGroupChangeInfo(changeInfo);
            if (object != null) {
                jsonArray.add(object);
            }
        }
        return jsonArray;
    }

    /**
     * userID with its muteTime value, copied unchanged.
     */
    public static JSONObject parseGroupMemberChangeInfo(V2TIMGroupMemberChangeInfo changeInfo) {
        if (changeInfo == null) {
            return null;
        }

        JSONObject jsonObject = new JSONObject();
        jsonObject.put("userID", changeInfo.getUserID());
        jsonObject.put("muteTime", changeInfo.getMuteTime());
        return jsonObject;
    }

    /**
     * Null for a null or empty list. This differs from the memberChangeInfoList built in
     * parseGroupTipsElem, which stays an empty array.
     */
    public static JSONArray parseGroupMemberChangeInfoList(List<V2TIMGroupMemberChangeInfo> changeInfoList) {
        if (changeInfoList == null || changeInfoList.size() == 0) {
            return null;
        }

        JSONArray jsonArray = new JSONArray();
        for (V2TIMGroupMemberChangeInfo changeInfo : changeInfoList) {
            JSONObject object = parseGroupMemberChangeInfo(changeInfo);
            if (object != null) {
                jsonArray.add(object);
            }
        }
        return jsonArray;
    }

    /**
     * Each call mints a fresh random appID, returns it in the JSON and passes the SDK application
     * object to MsgCache.putApp under the same key. Parsing the same application twice therefore
     * yields two different appIDs.
     */
    public static JSONObject parseGroupApplication(V2TIMGroupApplication application) {
        if (application == null) {
            return null;
        }

        // UUID.randomUUID().toString() gives a random 36-character identifier in the usual
        // 8-4-4-4-12 hex layout.
        String appID = UUID.randomUUID().toString();

        JSONObject jsonObject = new JSONObject();
        jsonObject.put("appID", appID);
        jsonObject.put("groupID", application.getGroupID());
        jsonObject.put("fromUser", application.getFromUser());
        jsonObject.put("fromUserNickName", application.getFromUserNickName());


        jsonObject.put("fromUserFaceUrl", application.getFromUserFaceUrl());
        jsonObject.put("toUser", application.getToUser());
        jsonObject.put("addTime", application.getAddTime());
        jsonObject.put("requestMsg", application.getRequestMsg());
        jsonObject.put("handledMsg", application.getHandledMsg());
        jsonObject.put("type", application.getType());
        jsonObject.put("handleStatus", application.getHandleStatus());
        jsonObject.put("handleResult", application.getHandleResult());


        // Runs before the return, so the application has already been handed to MsgCache under
        // appID by the time any caller sees that appID.
        MsgCache.putApp(appID, application);
        return jsonObject;
    }

    /**
     * Every element goes through parseGroupApplication, so each listed application is also passed
     * to MsgCache.putApp with its own new appID. A null or empty list returns null and caches
     * nothing.
     */
    public static JSONArray parseGroupApplicationList(List<V2TIMGroupApplication> applicationList) {
        if (applicationList == null || applicationList.size() == 0) {
            return null;
        }

        JSONArray jsonArray = new JSONArray();
        for (V2TIMGroupApplication application : applicationList) {
            JSONObject object = parseGroupApplication(application);
            if (object != null) {
                jsonArray.add(object);
            }
        }

        return jsonArray;
    }

    /**
     * The list under "groupApplicationList" is null when there are no applications.
     */
    public static JSONObject parseGroupApplicationResult(V2TIMGroupApplicationResult result) {
        if (result == null) {
            return null;
        }

        JSONObject jsonObject = new JSONObject();
        // unreadCount is copied as is. The list on the next line comes from
        // parseGroupApplicationList, which is the step that writes each application into MsgCache.
        jsonObject.put("unreadCount", result.getUnreadCount());
        jsonObject.put("groupApplicationList", parseGroupApplicationList(result.getGroupApplicationList()));
        return jsonObject;
    }


    /**
     * Keeps only title, desc and isDisablePush from the push settings.
     */
    public static JSONObject parseOfflinePushInfo(V2TIMOfflinePushInfo pushInfo) {
        if (pushInfo == null) {
            return null;
        }

        JSONObject jsonObject = new JSONObject();
        jsonObject.put("title", pushInfo.getTitle());
        jsonObject.put("desc", pushInfo.getDesc());
        jsonObject.put("isDisablePush", pushInfo.isDisablePush());
        return jsonObject;
    }

    /**
     * Null for a null or empty list. Null receipts are skipped.
     */
    public static JSONArray parseMessageReceiptList(List<V2TIMMessageReceipt> messageReceiptList) {
        if (messageReceiptList == null || messageReceiptList.size() == 0) {
            return null;
        }

        JSONArray jsonArray = new JSONArray();
        for (V2TIMMessageReceipt messageReceipt : messageReceiptList) {
            JSONObject object = parseMessageReceipt(messageReceipt);
            if (object != null) {
                jsonArray.add(object);
            }
        }

        return jsonArray;
    }

    /**
     * The user ID and timestamp from one read receipt.
     */
    public static JSONObject parseMessageReceipt(V2TIMMessageReceipt messageReceipt) {
        if (messageReceipt == null) {
            return null;
        }
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("userID", messageReceipt.getUserID());
        jsonObject.put("timestamp", messageReceipt.getTimestamp());
        return jsonObject;
    }

    /**
     * Writes six keys. createUserFullInfo reads back the same names except userID, which it never
     * reads.
     */
    public static JSONObject parseUserFullInfo(V2TIMUserFullInfo userFullInfo) {
        if (userFullInfo == null) {
            return null;
        }
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("userID", userFullInfo.getUserID());
        jsonObject.put("nickName", userFullInfo.getNickName());
        jsonObject.put("faceUrl", userFullInfo.getFaceUrl());
        jsonObject.put("selfSignature", userFullInfo.getSelfSignature());
        jsonObject.put("gender", userFullInfo.getGender());
        jsonObject.put("allowType", userFullInfo.getAllowType());
        return jsonObject;
    }

    /**
     * Null for a null or empty list. Null profiles are skipped.
     */
    public static JSONArray parseUserFullInfoList(List<V2TIMUserFullInfo> userFullInfoList) {
        if (userFullInfoList == null || userFullInfoList.size() == 0) {
            return null;
        }
        JSONArray jsonArray = new JSONArray();
        for (V2TIMUserFullInfo userFullInfo : userFullInfoList) {
            JSONObject jsonObject = parseUserFullInfo(userFullInfo);
            if (jsonObject != null) {
                jsonArray.add(jsonObject);
            }
        }

        return jsonArray;
    }

    /**
     * Passes currentSize and totalSize through without computing a ratio. A caller wanting a
     * percentage divides them, for example 512 of 2048 is 25%.
     */
    public static JSONObject parseProgressInfo(V2TIMElem.V2ProgressInfo progressInfo) {
        if (progressInfo == null) {
            return null;
        }

        JSONObject jsonObject = new JSONObject();
        jsonObject.put("currentSize", progressInfo.getCurrentSize());
        jsonObject.put("totalSize", progressInfo.getTotalSize());
        return jsonObject;
    }

    public static JSONObject parseConversation(V2TIMConversation conversation) {
        if (conversation == null) {
            return null;
        }
        JSONObject jsonObject = new JSONObject();

        jsonObject.put("conversationID", conversation.getConversationID());
        jsonObject.put("type", conversation.getType());
        jsonObject.put("userID", conversation.getUserID());
        jsonObject.put("groupID", conversation.getGroupID());
        jsonObject.put("showName", conversation.getShowName());
        jsonObject.put("faceUrl", conversation.getFaceUrl());
        jsonObject.put("recvOpt", conversation.getRecvOpt());
        jsonObject.put("unreadCount", conversation.getUnreadCount());
        // A full parseMessage result, so the last message's elem and offlinePushInfo are converted
        // too. It is null when the conversation has no last message.
        jsonObject.put("lastMessage", parseMessage(conversation.getLastMessage()));

        jsonObject.put("draftText", conversation.getDraftText());
        jsonObject.put("draftTimestamp", conversation.getDraftTimestamp());
        return jsonObject;
    }

    /**
     * Null for a null or empty list. parseConversationResult does not use this helper and keeps an
     * empty array instead.
     */
    public static JSONArray parseConversationList(List<V2TIMConversation> conversationList) {
        if (conversationList == null || conversationList.size() == 0) {
            return null;
        }

        JSONArray jsonArray = new JSONArray();
        for (V2TIMConversation conversation : conversationList) {
            JSONObject jsonObject = parseConversation(conversation);
            if (jsonObject != null) {
                jsonArray.add(jsonObject);
            }
        }
        return jsonArray;
    }


    /**
     * One page of conversations. nextSeq and isFinished pass through unchanged, and
     * conversationList is always an array, empty when the SDK list is null or empty.
     */
    public static JSONObject parseConversationResult(V2TIMConversationResult result) {
        if (result == null) {
            return null;
        }

        JSONObject jsonObject = new JSONObject();
        jsonObject.put("nextSeq", result.getNextSeq());
        jsonObject.put("isFinished", result.isFinished());

        JSONArray jsonArray = new JSONArray();

        List<V2TIMConversation> conversationList = result.getConversationList();
        if (conversationList != null && conversationList.size() > 0) {
            for (V2TIMConversation conversation : conversationList) {
                JSONObject jsonConversation = parseConversation(conversation);
                if (jsonConversation != null) {
                    jsonArray.add(jsonConversation);
                }
            }
        }

        jsonObject.put("conversationList", jsonArray);
        return jsonObject;
    }

    /**
     * Builds an SDK profile from JSON and sets only the fields whose key is present; absent keys
     * leave the new object's defaults. userID is never read, so it cannot be set this way.
     */
    public static V2TIMUserFullInfo createUserFullInfo(JSONObject jsonObject) {
        if (jsonObject == null) {
            return null;
        }
        V2TIMUserFullInfo userFullInfo = new V2TIMUserFullInfo();

        if (jsonObject.containsKey("nickName")) {
            // The JSON key is nickName, the same name parseUserFullInfo writes, while the SDK
            // setter is named setNickname.
            userFullInfo.setNickname(jsonObject.getString("nickName"));
        }
        if (jsonObject.containsKey("faceUrl")) {
            userFullInfo.setFaceUrl(jsonObject.getString("faceUrl"));
        }
        if (jsonObject.containsKey("selfSignature")) {
            userFullInfo.setSelfSignature(jsonObject.getString("selfSignature"));
        }
        if (jsonObject.containsKey("gender")) {
            // gender and allowType are read through getInteger before being passed to the SDK
            // setters.
            userFullInfo.setGender(jsonObject.getInteger("gender"));
        }
        if (jsonObject.containsKey("allowType")) {
            userFullInfo.setAllowType(jsonObject.getInteger("allowType"));
        }

        return userFullInfo;
    }

    /**
     * Copies only the keys that are present, from the same eight names parseGroupInfo writes.
     * Other keys, such as owner or memberCount, are ignored.
     */
    public static V2TIMGroupInfo createGroupInfo(JSONObject jsonObject) {
        if (jsonObject == null) {
            return null;
        }
        V2TIMGroupInfo groupInfo = new V2TIMGroupInfo();

        if (jsonObject.containsKey("groupID")) {
            groupInfo.setGroupID(jsonObject.getString("groupID"));
        }
        if (jsonObject.containsKey("groupType")) {
            groupInfo.setGroupType(jsonObject.getString("groupType"));
        }
        if (jsonObject.containsKey("groupName")) {
            groupInfo.setGroupName(jsonObject.getString("groupName"));
        }
        if (jsonObject.containsKey("notification")) {
            groupInfo.setNotification(jsonObject.getString("notification"));
        }
        if (jsonObject.containsKey("introduction")) {
            groupInfo.setIntroduction(jsonObject.getString("introduction"));
        }
        if (jsonObject.containsKey("faceUrl")) {
            groupInfo.setFaceUrl(jsonObject.getString("faceUrl"));
        }
        if (jsonObject.containsKey("isAllMuted")) {
            groupInfo.setAllMuted(jsonObject.getBoolean("isAllMuted"));
        }
        if (jsonObject.containsKey("groupAddOpt")) {
            groupInfo.setGroupAddOpt(jsonObject.getInteger("groupAddOpt"));
        }
        return groupInfo;
    }


    /**
     * Although it returns a full member info, it takes only userID and nameCard from the JSON.
     * Every other member field stays at the default of the new object.
     */
    public static V2TIMGroupMemberFullInfo createGroupMemberInfo(JSONObject jsonObject) {
        if (jsonObject == null) {
            return null;
        }
        V2TIMGroupMemberFullInfo groupMemberInfo = new V2TIMGroupMemberFullInfo();
        if (jsonObject.containsKey("userID")) {
            groupMemberInfo.setUserID(jsonObject.getString("userID"));
        }
        if (jsonObject.containsKey("nameCard")) {
            groupMemberInfo.setNameCard(jsonObject.getString("nameCard"));
        }
        return groupMemberInfo;
    }
}
