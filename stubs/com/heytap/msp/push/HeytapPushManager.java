package com.heytap.msp.push;

import android.content.Context;
import android.text.TextUtils;

import com.heytap.msp.push.callback.ICallBackResultService;

import java.util.UUID;

/**
 * Stand-in for the HeyTap (OPPO) push manager: after init, registration with an app key and
 * secret answers a register id through the callback, as the HeyTap push service does.
 */
public class HeytapPushManager {
    private static boolean sInitialized;

    public static void init(Context context, boolean debug) {
        sInitialized = true;
    }

    public static void register(Context context, String appKey, String appSecret, ICallBackResultService callback) {
        if (!sInitialized || TextUtils.isEmpty(appKey) || TextUtils.isEmpty(appSecret)) {
            callback.onRegister(-1, "not initialised or no app key and secret");
            return;
        }
        // Answers synchronously with a random id; HeyTap answers asynchronously.
        callback.onRegister(0, UUID.randomUUID().toString());
    }
}
