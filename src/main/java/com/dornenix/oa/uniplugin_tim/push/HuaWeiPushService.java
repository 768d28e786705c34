/*
 * Receives Huawei push callbacks: each new token is passed to Env under the vendor key "huawei"
 * with the ID Env returns for that vendor. Incoming messages only have their notification title
 * logged.
 */
package com.dornenix.oa.uniplugin_tim.push;

import android.util.Log;

import com.huawei.hms.push.HmsMessageService;
import com.huawei.hms.push.RemoteMessage;
import com.dornenix.oa.uniplugin_tim.Env;

/**
 * 华为推送服务
 */
public class HuaWeiPushService extends HmsMessageService {


    private static final String TAG = "tim.Log";


    /**
     * 在此方法中获取最新的 Push Token，并上报给 IM。
     */
    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        long tim_id = Env.getPushTimId(this,"huawei");

        // Zero means no ID is configured, so the token is logged as an error and not reported.
        if (tim_id == 0) {
            Log.e(TAG, "华为推送未正确配置tim_id");
            return;
        }

        Env.setToken("huawei", token, tim_id);
    }


    /**
     * 普通消息监听
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);

        RemoteMessage.Notification notification = remoteMessage.getNotification();
        if (notification != null) {
            Log.i(TAG, "msg：" + notification.getTitle());
        }

    }
}
