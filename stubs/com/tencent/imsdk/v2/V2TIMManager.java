package com.tencent.imsdk.v2;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Tencent IM SDK's main entry: SDK init and login, the other managers, profiles,
 * the simple message listeners and the basic group and send calls. Answers come synchronously
 * from the in-process store.
 */
public class V2TIMManager {
    private static final V2TIMManager sInstance = new V2TIMManager();

    private final V2TIMStore mStore = V2TIMStore.get();

    V2TIMManager() {
    }

    public static V2TIMManager getInstance() {
        return sInstance;
    }

    public static V2TIMMessageManager getMessageManager() {
        return V2TIMMessageManager.sInstance;
    }

    public static V2TIMGroupManager getGroupManager() {
        return V2TIMGroupManager.sInstance;
    }

    public static V2TIMConversationManager getConversationManager() {
        return V2TIMConversationManager.sInstance;
    }

    public static V2TIMFriendshipManager getFriendshipManager() {
        return V2TIMFriendshipManager.sInstance;
    }

    public static V2TIMOfflinePushManager getOfflinePushManager() {
        return V2TIMOfflinePushManager.sInstance;
    }

    /** False for an sdkAppID of 0 or less; otherwise the listener hears the connection come up. */
    public boolean initSDK(Context context, int sdkAppID, V2TIMSDKConfig config, V2TIMSDKListener listener) {
        if (sdkAppID <= 0) {
            return false;
        }
        mStore.mInitialized = true;
        mStore.mSdkAppID = sdkAppID;
        mStore.mSdkListener = listener;
        if (listener != null) {
            // Both connection events fire before initSDK returns, whereas the Tencent IM SDK
            // reports them later, once its network connection is made.
            listener.onConnecting();
            listener.onConnectSuccess();
        }
        return true;
    }

    /** Logs out and forgets the SDK listener; the service's data stays. */
    public void unInitSDK() {
        mStore.mLoginUser = null;
        mStore.mSdkListener = null;
        mStore.mInitialized = false;
    }

    /** Logging in as another user while logged in switches to that user. */
    public void login(String userID, String userSig, V2TIMCallback callback) {
        if (!mStore.mInitialized) {
            V2TIMStore.fail(callback, V2TIMStore.ERR_SDK_NOT_INITIALIZED, "sdk not initialized");
            return;
        }
        if (V2TIMStore.isEmpty(userID) || V2TIMStore.isEmpty(userSig)) {
            V2TIMStore.fail(callback, V2TIMStore.ERR_INVALID_PARAMETERS, "userID or userSig is empty");
            return;
        }
        mStore.user(userID);
        mStore.mLoginUser = userID;
        V2TIMStore.ok(callback);
    }

    public void logout(V2TIMCallback callback) {
        if (!mStore.mInitialized) {
            V2TIMStore.fail(callback, V2TIMStore.ERR_SDK_NOT_INITIALIZED, "sdk not initialized");
            return;
        }
        mStore.mLoginUser = null;
        V2TIMStore.ok(callback);
    }

    public String getLoginUser() {
        return mStore.mLoginUser == null ? "" : mStore.mLoginUser;
    }

    /** 1 logged in, 3 logged out. */
    public int getLoginStatus() {
        // This stub never reports 2, the logging-in status of the Tencent IM SDK, because login
        // here takes effect at once.
        return mStore.mLoginUser != null ? 1 : 3;
    }

    public void setGroupListener(V2TIMGroupListener listener) {
        mStore.mGroupListener = listener;
    }

    public void addSimpleMsgListener(V2TIMSimpleMsgListener listener) {
        if (listener != null && !mStore.mSimpleMsgListeners.contains(listener)) {
            mStore.mSimpleMsgListeners.add(listener);
        }
    }

    public void removeSimpleMsgListener(V2TIMSimpleMsgListener listener) {
        mStore.mSimpleMsgListeners.remove(listener);
    }

    public String createGroup(String groupType, String groupID, String groupName, V2TIMValueCallback<String> callback) {
        V2TIMGroupInfo info = new V2TIMGroupInfo();
        info.setGroupType(groupType);
        info.setGroupID(groupID);
        info.setGroupName(groupName);
        return getGroupManager().create(info, null, callback);
    }

    public void joinGroup(String groupID, String message, V2TIMCallback callback) {
        getGroupManager().join(groupID, message, callback);
    }

    public void quitGroup(String groupID, V2TIMCallback callback) {
        getGroupManager().quit(groupID, callback);
    }

    public void dismissGroup(String groupID, V2TIMCallback callback) {
        getGroupManager().dismiss(groupID, callback);
    }

    /** Every ID gets a profile; a user the service never saw has only its ID set. */
    public void getUsersInfo(List<String> userIDList, V2TIMValueCallback<List<V2TIMUserFullInfo>> callback) {
        if (mStore.requireLogin(callback) == null) {
            return;
        }
        if (userIDList.contains(null) || userIDList.contains("")) {
            V2TIMStore.fail(callback, V2TIMStore.ERR_INVALID_PARAMETERS, "userIDList has an empty ID");
            return;
        }
        List<V2TIMUserFullInfo> infos = new ArrayList<>();
        for (String userID : userIDList) {
            infos.add(mStore.profile(userID));
        }
        V2TIMStore.ok(callback, infos);
    }

    /** Changes the fields that were set on info; the SDK listener hears the new profile. */
    public void setSelfInfo(V2TIMUserFullInfo info, V2TIMCallback callback) {
        V2TIMStore.User me = mStore.requireLogin(callback);
        if (me == null) {
            return;
        }
        if (info == null) {
            V2TIMStore.fail(callback, V2TIMStore.ERR_INVALID_PARAMETERS, "info is null");
            return;
        }
        if (info.isSet(V2TIMUserFullInfo.FLAG_NICK)) {
            me.mNickName = info.getNickName();
        }
        if (info.isSet(V2TIMUserFullInfo.FLAG_FACE)) {
            me.mFaceUrl = info.getFaceUrl();
        }
        if (info.isSet(V2TIMUserFullInfo.FLAG_SIGNATURE)) {
            me.mSelfSignature = info.getSelfSignature();
        }
        if (info.isSet(V2TIMUserFullInfo.FLAG_GENDER)) {
            me.mGender = info.getGender();
        }
        if (info.isSet(V2TIMUserFullInfo.FLAG_ALLOW_TYPE)) {
            me.mAllowType = info.getAllowType();
        }
        V2TIMStore.ok(callback);
        if (mStore.mSdkListener != null) {
            mStore.mSdkListener.onSelfInfoUpdated(mStore.profile(me.mUserID));
        }
    }

    public String sendC2CTextMessage(String text, String userID, V2TIMValueCallback<V2TIMMessage> callback) {
        V2TIMMessage message = getMessageManager().createTextMessage(text);
        return getMessageManager().send(message, userID, null, 0, false, null, callback);
    }

    public String sendC2CCustomMessage(byte[] customData, String userID, V2TIMValueCallback<V2TIMMessage> callback) {
        V2TIMMessage message = getMessageManager().createCustomMessage(customData);
        return getMessageManager().send(message, userID, null, 0, false, null, callback);
    }

    public String sendGroupTextMessage(String text, String groupID, int priority,
                                       V2TIMValueCallback<V2TIMMessage> callback) {
        V2TIMMessage message = getMessageManager().createTextMessage(text);
        return getMessageManager().send(message, null, groupID, priority, false, null, callback);
    }

    public String sendGroupCustomMessage(byte[] customData, String groupID, int priority,
                                         V2TIMValueCallback<V2TIMMessage> callback) {
        V2TIMMessage message = getMessageManager().createCustomMessage(customData);
        return getMessageManager().send(message, null, groupID, priority, false, null, callback);
    }
}
