package com.xiaomi.mipush.sdk;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.UUID;

/**
 * Stand-in for the Xiaomi push client: registration issues a registration id and broadcasts the
 * register result to the app's receiver, as the Xiaomi push service does.
 */
public class MiPushClient {
    public static void registerPush(Context context, String appId, String appKey) {
        boolean valid = !TextUtils.isEmpty(appId) && !TextUtils.isEmpty(appKey);
        MiPushCommandMessage result = valid
                ? new MiPushCommandMessage("register", new ArrayList<>(Collections.singletonList(UUID.randomUUID().toString())), 0L)
                : new MiPushCommandMessage("register", new ArrayList<>(), 70000001L);
        context.sendBroadcast(new Intent(PushMessageReceiver.ACTION_RECEIVE_MESSAGE)
                .setPackage(context.getPackageName())
                .putExtra(PushMessageReceiver.EXTRA_COMMAND, result));
    }
}
