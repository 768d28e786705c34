/*
 * Handles Xiaomi push callbacks: clicking a notification logs it and opens the app, and a register
 * result becomes a "xiaomi" token for Env. The token is the first command argument. It is reported
 * only when the command is "register", the result code is zero and Env returns a nonzero ID for
 * the vendor.
 */
package com.dornenix.oa.uniplugin_tim.push;

import android.content.Context;
import android.util.Log;

import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;
import com.dornenix.oa.uniplugin_tim.Env;

import java.util.List;

/**
 * 小米推送
 */
public class XiaoMiPushReceiver extends PushMessageReceiver {

    private static String TAG = "tim.Log";

    /**
     * 打开消息触发
     */
    @Override
    public void onNotificationMessageClicked(Context context, MiPushMessage message) {
        super.onNotificationMessageClicked(context, message);
        Log.d(TAG, "onNotificationMessageClicked " + message.toString());
        PushHelper.startApp(context);
    }


    @Override
    public void onReceiveRegisterResult(Context context, MiPushCommandMessage message) {
        super.onReceiveRegisterResult(context, message);
        Log.d(TAG, "onReceiveRegisterResult " + message.toString());

        String command = message.getCommand();
        List<String> arguments = message.getCommandArguments();
        // Missing arguments yield null, so a successful register with no arguments passes a null
        // token onward.
        String token = ((arguments != null && arguments.size() > 0) ? arguments.get(0) : null);
        String param2 = (arguments != null && arguments.size() > 1) ? arguments.get(1) : null;

        // Comparing from the literal keeps a null command from throwing.
        if ("register".equals(command)) {
           // A zero result code marks success; any other code reports nothing.
           if (message.getResultCode() == 0L) {
                long tim_id = Env.getPushTimId(context,"xiaomi");

                if (tim_id == 0) {
                    Log.e(TAG, "未正确配置小米推送tim_id");
                    return;
                }
                Env.setToken("xiaomi", token, tim_id);

            }
        }
    }
}
