/*
 * Handles vivo push callbacks: tapping a notification opens the app through PushHelper, and each
 * new registration ID is reported to Env as the "vivo" token.
 */
package com.dornenix.oa.uniplugin_tim.push;

import android.content.Context;
import android.util.Log;

import com.vivo.push.model.UPSNotificationMessage;
import com.vivo.push.sdk.OpenClientPushMessageReceiver;
import com.dornenix.oa.uniplugin_tim.Env;

/**
 * VIVO推送
 */
public class VivoPushReceiver extends OpenClientPushMessageReceiver {
    private static final String TAG = "tim.Log";

    @Override
    public void onNotificationMessageClicked(Context context, UPSNotificationMessage msg) {
      PushHelper.startApp(context);
    }

    @Override
    public void onReceiveRegId(Context context, String id) {
        long tim_id = Env.getPushTimId(context,"vivo");
        // Zero means no ID is configured; the registration ID is dropped after logging.
        if (tim_id == 0) {
            Log.e(TAG, "未正确配置vivo推送tim_id");
            return;
        }
        Env.setToken("vivo", id, tim_id);
    }
}
