package com.dornenix.oa.uniplugin_tim;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.annotation.RequiresApi;
import androidx.core.app.ActivityCompat;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.common.WXModule;
import com.tencent.imsdk.v2.V2TIMCallback;
import com.tencent.imsdk.v2.V2TIMConversationManager;
import com.tencent.imsdk.v2.V2TIMCreateGroupMemberInfo;
import com.tencent.imsdk.v2.V2TIMFriendAddApplication;
import com.tencent.imsdk.v2.V2TIMFriendApplication;
import com.tencent.imsdk.v2.V2TIMFriendCheckResult;
import com.tencent.imsdk.v2.V2TIMFriendOperationResult;
import com.tencent.imsdk.v2.V2TIMFriendshipManager;
import com.tencent.imsdk.v2.V2TIMGroupApplication;
import com.tencent.imsdk.v2.V2TIMGroupInfo;
import com.tencent.imsdk.v2.V2TIMGroupManager;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.imsdk.v2.V2TIMMessage;
import com.tencent.imsdk.v2.V2TIMMessageManager;
import com.tencent.imsdk.v2.V2TIMValueCallback;
import com.dornenix.oa.uniplugin_tim.utils.Tools;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Weex module exposing Tencent IM V2 calls to JS. Success callbacks carry status true plus any
 * result, and failures carry the SDK code and msg. The manager fields and the two application
 * lists are used here but never assigned in this class, so they must be set before any JS method
 * runs.
 */
public class TencentIMModule extends WXModule {

    private V2TIMManager mTIMManager;
    private V2TIMFriendshipManager mTIMFriendshipManager;
    private V2TIMGroupManager mTIMGroupManager;
    private V2TIMMessageManager mTIMMessageManager;
    private V2TIMConversationManager mTIMConversationManager;
    /**
     * Holds the most recent message built by a create method, for use by a later call.
     */
    private V2TIMMessage mTIMMessage;
    /**
     * Both application lists are read by index from JS, so the order JS sees must match the order
     * stored here.
     */
    private List<V2TIMFriendApplication> mTimFriendApplicationList;
    private List<V2TIMGroupApplication> mGroupApplicationList;

    @JSMethod(uiThread = false)
    public void acceptGroupApplication(JSONObject isJson, JSCallback callback) {
        // Every early return in this module leaves the callback uninvoked, so a caller that omits
        // a required key waits with no reply.
        if (!isJson.containsKey("reason"))
            return;
        if (!isJson.containsKey("index"))
            return;
        String reason = isJson.getString("reason");
        int index = isJson.getIntValue("index");
        // index is a position in mGroupApplicationList as it was last filled; a missing list
        // throws NullPointerException and an index outside it throws IndexOutOfBoundsException, so
        // the callback is never invoked.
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
     * Sends a friend request for userID; friendRemark, addWording, addSource and addType are set
     * only when present.
     */
    @JSMethod(uiThread = false)
    public void addFriend(JSONObject isJson, JSCallback callback) {

        if (!isJson.containsKey("userID")) {
            return;
        }
        V2TIMFriendAddApplication v2TIMFriendAddApplication = new V2TIMFriendAddApplication(isJson.getString("userID"));
        if (isJson.containsKey("friendRemark")) {
            v2TIMFriendAddApplication.setFriendRemark(isJson.getString("friendRemark"));
        }
        if (isJson.containsKey("addWording")) {
            v2TIMFriendAddApplication.setAddWording(isJson.getString("addWording"));
        }
        if (isJson.containsKey("addSource")) {
            v2TIMFriendAddApplication.setAddSource(isJson.getString("addSource"));
        }
        if (isJson.containsKey("addType")) {
            // The JS addType is passed through txFriendType before it reaches the SDK, so JS and
            // SDK values need not match.
            v2TIMFriendAddApplication.setAddType(txFriendType(isJson.getIntValue("addType")));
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
                JSONObject pg = jsFriendOperationResult(v2TIMFriendOperationResult);
                JSONObject data = new JSONObject();
                data.put("status", true);
                data.put("result", pg);
                callback.invoke(data);
            }
        });
    }

    @JSMethod(uiThread = false)
    public void addFriendsToFriendGroup(JSONObject isJson, JSCallback callback) {
        if (!isJson.containsKey("groupName")) {
            return;
        }
        if (!isJson.containsKey("userIDList")) {
            return;
        }
        String groupName = isJson.getString("groupName");
        JSONArray userIDList = isJson.getJSONArray("userIDList");
        List<String> userList = new ArrayList<>();
        // The JSON array is copied into a List<String>; a non-string element is turned into its
        // string form by getString.
        for (int i = 0; i < userIDList.size(); i++) {
            userList.add(userIDList.getString(i));
        }
        // On success each per-user outcome is returned in resultList, so a call can succeed
        // overall while some users fail.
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
                JSONArray pg = jsFriendOperationResultList(v2TIMFriendOperationResults);
                JSONObject data = new JSONObject();
                data.put("status", true);
                data.put("resultList", pg);
                callback.invoke(data);
            }
        });
    }

    @JSMethod(uiThread = false)
    public void addToBlackList(JSONObject isJson, JSCallback callback) {
        if (!isJson.containsKey("userIDList"))
            return;
        JSONArray userIDList = isJson.getJSONArray("userIDList");
        List<String> userList = new ArrayList<>();
        for (int i = 0; i < userIDList.size(); i++) {
            userList.add(userIDList.getString(i));
        }
        // Partial outcomes per user come back in resultList; the status only means the request as
        // a whole went through.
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
                JSONArray pg = jsFriendOperationResultList(v2TIMFriendOperationResults);
                JSONObject data = new JSONObject();
                data.put("status", true);
                data.put("resultList", pg);
                callback.invoke(data);
            }
        });

    }

    @JSMethod(uiThread = false)
    public void checkFriend(JSONObject isJson, JSCallback callback) {
        if (!isJson.containsKey("userID"))
            return;
        if (!isJson.containsKey("checkType"))
            return;
        String userID = isJson.getString("userID");
        // checkType goes through the same txFriendType mapping as addType in addFriend.
        int checkType = txFriendType(isJson.getIntValue("checkType"));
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
                JSONObject pg = jsFriendCheckResult(v2TIMFriendCheckResult);
                JSONObject data = new JSONObject();
                data.put("status", true);
                data.put("result", pg);
                callback.invoke(data);
            }
        });

    }

    /**
     * Returns true only when every listed permission is already granted or the device is below API
     * 23; otherwise it starts a request and returns false at once, before the user answers.
     */
    public boolean checkPermissions() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            List<String> permissionList = new ArrayList<>();
            // Each permission still missing is collected so a single system dialog can ask for all
            // of them.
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
                // The context is cast to Activity; a context of any other type throws
                // ClassCastException here. The grant result arrives in the activity's permission
                // callback under request code 256.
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
     * Builds a custom message whose payload is customMsg; API 19 is required because of
     * StandardCharsets.
     */
    @JSMethod(uiThread = false)
    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    public void createCustomMessage(JSONObject isJson, JSCallback callback) {
        if (!isJson.containsKey("customMsg")) {
            return;
        }
        String customMsg = isJson.getString("customMsg");
        // The string is sent as its UTF-8 bytes, so the receiver must decode it as UTF-8 to get
        // the same text back.
        byte[] data = customMsg.getBytes(StandardCharsets.UTF_8);
        // The built message is kept in mTIMMessage, replacing any message created earlier; each
        // create method overwrites this single shared field.
        mTIMMessage = mTIMMessageManager.createCustomMessage(data);
        // Status reports only whether the SDK returned a message object; nothing is sent by this
        // call.
        boolean status = mTIMMessage != null;
        JSONObject mSend = new JSONObject();
        mSend.put("status", status);
        callback.invoke(mSend);
    }

    @JSMethod(uiThread = false)
    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    public void createFaceMessage(JSONObject isJson, JSCallback callback) {
        if (!isJson.containsKey("index")) {
            return;
        }
        if (!isJson.containsKey("dataMsg")) {
            return;
        }
        int index = isJson.getIntValue("index");
        String customFaceMsg = isJson.getString("dataMsg");
        // index and the UTF-8 bytes of dataMsg are handed to the SDK unchanged as the face index
        // and its extra data.
        byte[] data = customFaceMsg.getBytes(StandardCharsets.UTF_8);
        mTIMMessage = mTIMMessageManager.createFaceMessage(index, data);
        boolean status = mTIMMessage != null;
        JSONObject mSend = new JSONObject();
        mSend.put("status", status);
        callback.invoke(mSend);
    }

    @JSMethod(uiThread = false)
    public void createFileMessage(JSONObject isJson, JSCallback callback) {
        if (!isJson.containsKey("filePath")) {
            return;
        }
        if (!isJson.containsKey("fileName")) {
            return;
        }
        String filePath = isJson.getString("filePath");
        String filename = isJson.getString("fileName");
        mTIMMessage = mTIMMessageManager.createFileMessage(filePath, filename);
        boolean status = mTIMMessage != null;
        JSONObject mSend = new JSONObject();
        mSend.put("status", status);
        callback.invoke(mSend);
    }

    @JSMethod(uiThread = false)
    public void createFriendGroup(JSONObject isJson, JSCallback callback) {
        if (!isJson.containsKey("groupName")) {
            return;
        }
        if (!isJson.containsKey("userIDList")) {
            return;
        }
        String groupName = isJson.getString("groupName");
        JSONArray userIDList = isJson.getJSONArray("userIDList");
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
                JSONArray pg = jsFriendOperationResultList(v2TIMFriendOperationResults);
                JSONObject data = new JSONObject();
                data.put("status", true);
                data.put("resultList", pg);
                callback.invoke(data);
            }
        });
    }


    /**
     * Creates a group through the top-level manager with just type, optional ID and name; no
     * initial members are added.
     */
    @JSMethod(uiThread = false)
    public void createGroup(JSONObject isJson, JSCallback callback) {
        if (!isJson.containsKey("groupType")) {
            return;
        }
        if (!isJson.containsKey("groupName")) {
            return;
        }

        String groupType = isJson.getString("groupType");
        // groupID is not required; getString yields null when the key is absent.
        String groupId = isJson.getString("groupID");
        String groupName = isJson.getString("groupName");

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
                // This reports the groupID the caller passed in, not the value s from the SDK, so
                // it is null when the caller gave no groupID and the server assigned one.
                data.put("groupID", groupId);
                callback.invoke(data);
            }
        });
    }

    /**
     * Creates a group from groupInfo and seeds it with memberList; both keys are required.
     */
    @JSMethod(uiThread = false)
    public void createGroupWithMemberList(JSONObject isJson, JSCallback callback) {
        if (!isJson.containsKey("groupInfo")) {
            return;
        }
        if (!isJson.containsKey("memberList")) {
            return;
        }
        V2TIMGroupInfo v2TIMGroupInfo = new V2TIMGroupInfo();
        JSONObject groupInfo = isJson.getJSONObject("groupInfo");
        // groupInfo keys are read without checks; absent ones become null setters, and a groupInfo
        // that is not an object makes getJSONObject fail.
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
        if (groupInfo.containsKey("faceURL")) {
            v2TIMGroupInfo.setFaceUrl(groupInfo.getString("faceURL"));
        }
        // faceUrl is read after faceURL, so when both keys are present the faceUrl value wins.
        if (groupInfo.containsKey("faceUrl")) {
            v2TIMGroupInfo.setFaceUrl(groupInfo.getString("faceUrl"));
        }
        if (groupInfo.containsKey("allMuted")) {
            v2TIMGroupInfo.setAllMuted(groupInfo.getBoolean("allMuted"));
        }
        if (groupInfo.containsKey("groupAddOpt")) {
            v2TIMGroupInfo.setGroupAddOpt(groupInfo.getIntValue("groupAddOpt"));
        }
        List<V2TIMCreateGroupMemberInfo> memberList = new ArrayList<>();
        JSONArray memList = isJson.getJSONArray("memberList");
        // A null element in memberList makes item null and the containsKey call throws.
        for (int i = 0; i < memList.size(); i++) {
            JSONObject item = memList.getJSONObject(i);
            V2TIMCreateGroupMemberInfo newMem = new V2TIMCreateGroupMemberInfo();
            // A member without a role gets 3, passed through txGroupMemberRole like any value the
            // caller supplies.
            int role = 3;
            if (item.containsKey("role")) {
                role = item.getIntValue("role");
            }
            newMem.setRole(txGroupMemberRole(role));
            // userID is not checked; a member entry without it is added with a null user ID.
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
                // Unlike createGroup, this returns the ID handed back by the SDK, which also
                // covers an ID assigned by the server.
                data.put("groupID", s);
                callback.invoke(data);
            }
        });

    }

    @JSMethod(uiThread = false)
    public void createImageMessage(JSONObject isJson, JSCallback callback) {
        if (!isJson.containsKey("img")) {
            return;
        }
        String dataUri = isJson.getString("img");
        // The image argument is a URI that Tools turns into a file path before the SDK reads it.
        String dataPath = Tools.getInstance().getPathFromUri(dataUri, mWXSDKInstance.getContext());
        mTIMMessage = mTIMMessageManager.createImageMessage(dataPath);
        boolean status = mTIMMessage != null;
        JSONObject mSend = new JSONObject();
        mSend.put("status", status);
        callback.invoke(mSend);
    }

    @JSMethod(uiThread = false)
    public void createLocationMessage(JSONObject isJson, JSCallback callback) {
        if (!isJson.containsKey("desc")) {
            return;
        }
        if (!isJson.containsKey("longitude")) {
            return;
        }
        if (!isJson.containsKey("latitude")) {
            return;
        }
        String desc = isJson.getString("desc");
        double longitude = isJson.getDouble("longitude");
        double latitude = isJson.getDouble("latitude");
        mTIMMessage = mTIMMessageManager.createLocationMessage(desc, longitude, latitude);
        boolean status = mTIMMessage != null;
        JSONObject mSend = new JSONObject();
        mSend.put("status", status);
        callback.invoke(mSend);
    }

    @JSMethod(uiThread = false)
    public void createSoundMessage(JSONObject isJson, JSCallback callback) {
        if (!isJson.containsKey("path")) {
            return;
        }
        if (!isJson.containsKey("duration")) {
            return;
        }
        String filePath = isJson.getString("path");
        int duration = isJson.getIntValue("duration");
        mTIMMessage = mTIMMessageManager.createSoundMessage(filePath, duration);
        boolean status = mTIMMessage != null;
        JSONObject mSend = new JSONObject();
        mSend.put("status", status);
        callback.invoke(mSend);
    }

    @JSMethod(uiThread = false)
    public void createTextMessage(JSONObject isJson, JSCallback callback) {
        if (!isJson.containsKey("text")) {
            return;
        }
        String dataText = isJson.getString("text");
        mTIMMessage = mTIMMessageManager.createTextMessage(dataText);
        boolean status = mTIMMessage != null;
        JSONObject mSend = new JSONObject();
        mSend.put("status", status);
        callback.invoke(mSend);
    }

    @JSMethod(uiThread = false)
    public void createVideoMessage(JSONObject isJson, JSCallback callback) {
        if (!isJson.containsKey("videoFilePath")) {
            return;
        }
        if (!isJson.containsKey("type")) {
            return;
        }
        if (!isJson.containsKey("duration")) {
            return;
        }
        if (!isJson.containsKey("snapshotPath")) {
            return;
        }
        String videoFilePath = isJson.getString("videoFilePath");
        String type = isJson.getString("type");
        // duration is read as a float and truncated toward zero, so 12.9 becomes 12.
        int duration = (int) isJson.getFloatValue("duration");
        String snapshotPath = isJson.getString("snapshotPath");
        mTIMMessage = mTIMMessageManager.createVideoMessage(videoFilePath, type, duration, snapshotPath);
        boolean status = mTIMMessage != null;
        JSONObject mSend = new JSONObject();
        mSend.put("status", status);
        callback.invoke(mSend);
    }

    @JSMethod(uiThread = false)
    public void deleteConversation(JSONObject isJson, JSCallback callback) {
        if (!isJson.containsKey("conversationID")) {
            return;
        }
        String conversationID = isJson.getString("conversationID");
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


    @JSMethod(uiThread = false)
    public void deleteFriendApplication(JSONObject isJson, JSCallback callback) {
        // An empty application list ends the call without invoking the callback, so the caller
        // gets no reply at all.
        if (mTimFriendApplicationList.size() == 0) {
            return;
        }
        if (!isJson.containsKey("index")) {
            return;
        }
        int index = isJson.getIntValue("index");
        // index refers to mTimFriendApplicationList as last filled; an out-of-range index throws
        // here and the caller receives no callback.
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


    @JSMethod(uiThread = false)
    public void deleteFriendGroup(JSONObject isJson, JSCallback callback) {
        if (!isJson.containsKey("groupNameList"))
            return;
        JSONArray groupNameList = isJson.getJSONArray("groupNameList");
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

    @JSMethod(uiThread = false)
    public void deleteFriendsFromFriendGroup(JSONObject isJson, JSCallback callback) {
        if (!isJson.containsKey("groupName")) {
            return;
        }
        if (!isJson.containsKey("userIDList")) {
            return;
        }
        String groupName = isJson.getString("groupName");
        JSONArray userIDList = isJson.getJSONArray("userIDList");
        List<String> userList = new ArrayList<>();
        for (int i = 0; i < userIDList.size(); i++) {
            userList.add(userIDList.getString(i));
        }
        // Per-user results come back in resultList, as in addFriendsToFriendGroup.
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
                JSONArray pg = jsFriendOperationResultList(v2TIMFriendOperationResults);
                JSONObject data = new JSONObject();
                data.put("status", true);
                data.put("resultList", pg);
                callback.invoke(data);
            }
        });
    }

}
