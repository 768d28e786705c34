/*
 * Handles Meizu push callbacks; only registration does work, passing the push ID from the vendor
 * SDK to Env as the "meizu" token together with the ID Env returns for that vendor. The
 * unregister, switch, tag and alias callbacks are empty overrides.
 */
package com.dornenix.oa.uniplugin_tim.push;

import android.content.Context;
import android.util.Log;

import com.meizu.cloud.pushsdk.MzPushMessageReceiver;
import com.meizu.cloud.pushsdk.platform.message.PushSwitchStatus;
import com.meizu.cloud.pushsdk.platform.message.RegisterStatus;
import com.meizu.cloud.pushsdk.platform.message.SubAliasStatus;
import com.meizu.cloud.pushsdk.platform.message.SubTagsStatus;
import com.meizu.cloud.pushsdk.platform.message.UnRegisterStatus;
import com.dornenix.oa.uniplugin_tim.Env;

/**
 * 魅族推送
 */
public class MeiZuPushReceiver extends MzPushMessageReceiver {

    private static final String TAG = "tim.Log";

    @Override
    public void onRegisterStatus(Context context, RegisterStatus registerStatus) {
        // No result code is checked here, unlike the Xiaomi receiver; the push ID goes straight on
        // as the token.
        String token = registerStatus.getPushId();

        long tim_id = Env.getPushTimId(context,"meizu");

        // A zero ID stops the report after logging.
        if (tim_id == 0) {
            Log.e(TAG, "未正确配置魅族推送tim_id");
            return;
        }

        Env.setToken("meizu", token, tim_id);

    }

    /**
     * Left empty, so unregistering reports nothing to Env.
     */
    @Override
    public void onUnRegisterStatus(Context context, UnRegisterStatus unRegisterStatus) {

    }

    @Override
    public void onPushStatus(Context context, PushSwitchStatus pushSwitchStatus) {

    }

    @Override
    public void onSubTagsStatus(Context context, SubTagsStatus subTagsStatus) {

    }

    @Override
    public void onSubAliasStatus(Context context, SubAliasStatus subAliasStatus) {

    }
}
