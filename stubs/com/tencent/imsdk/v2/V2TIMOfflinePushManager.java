package com.tencent.imsdk.v2;

/**
 * Stand-in for the Tencent IM SDK's offline push manager: it stores the login user's vendor push
 * config and the app's background state (with the badge count) in the in-process store.
 */
public class V2TIMOfflinePushManager {
    static final V2TIMOfflinePushManager sInstance = new V2TIMOfflinePushManager();

    private final V2TIMStore mStore = V2TIMStore.get();

    V2TIMOfflinePushManager() {
    }

    public void setOfflinePushConfig(V2TIMOfflinePushConfig config, V2TIMCallback callback) {
        V2TIMStore.User me = mStore.requireLogin(callback);
        if (me == null) {
            return;
        }
        me.mPushBusinessID = config.getBusinessID();
        me.mPushToken = config.getToken();
        V2TIMStore.ok(callback);
    }

    public void doBackground(int unreadCount, V2TIMCallback callback) {
        V2TIMStore.User me = mStore.requireLogin(callback);
        if (me == null) {
            return;
        }
        me.mInBackground = true;
        me.mBackgroundUnreadCount = unreadCount;
        V2TIMStore.ok(callback);
    }

    public void doForeground(V2TIMCallback callback) {
        V2TIMStore.User me = mStore.requireLogin(callback);
        if (me == null) {
            return;
        }
        me.mInBackground = false;
        me.mBackgroundUnreadCount = 0;
        V2TIMStore.ok(callback);
    }
}
