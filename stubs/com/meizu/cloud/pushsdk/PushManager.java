package com.meizu.cloud.pushsdk;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import java.util.UUID;

/**
 * Stand-in for the Meizu push manager: registration issues a push id and broadcasts the register
 * feedback to the app's receiver, as the Meizu push service does.
 */
public class PushManager {
    public static void register(Context context, String appId, String appKey) {
        // A local random id; Meizu's push service issues real ones.
        String pushId = TextUtils.isEmpty(appId) || TextUtils.isEmpty(appKey) ? null : UUID.randomUUID().toString();
        context.sendBroadcast(new Intent(MzPushMessageReceiver.ACTION_REGISTER_FEEDBACK)
                .setPackage(context.getPackageName())
                .addCategory(context.getPackageName())
                .putExtra(MzPushMessageReceiver.EXTRA_PUSH_ID, pushId));
    }
}
