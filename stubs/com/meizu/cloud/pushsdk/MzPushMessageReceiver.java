package com.meizu.cloud.pushsdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.meizu.cloud.pushsdk.platform.message.PushSwitchStatus;
import com.meizu.cloud.pushsdk.platform.message.RegisterStatus;
import com.meizu.cloud.pushsdk.platform.message.SubAliasStatus;
import com.meizu.cloud.pushsdk.platform.message.SubTagsStatus;
import com.meizu.cloud.pushsdk.platform.message.UnRegisterStatus;

/**
 * Stand-in for the Meizu push SDK's receiver base: it hands the register feedback that
 * PushManager broadcasts to onRegisterStatus.
 */
public abstract class MzPushMessageReceiver extends BroadcastReceiver {
    static final String ACTION_REGISTER_FEEDBACK = "com.meizu.flyme.push.intent.REGISTER.FEEDBACK";
    static final String EXTRA_PUSH_ID = "push_id";

    @Override
    public void onReceive(Context context, Intent intent) {
        // Only register feedback is dispatched; Meizu's receiver also routes messages and other
        // statuses.
        if (ACTION_REGISTER_FEEDBACK.equals(intent.getAction())) {
            onRegisterStatus(context, new RegisterStatus(intent.getStringExtra(EXTRA_PUSH_ID)));
        }
    }

    public abstract void onRegisterStatus(Context context, RegisterStatus registerStatus);

    public abstract void onUnRegisterStatus(Context context, UnRegisterStatus unRegisterStatus);

    public abstract void onPushStatus(Context context, PushSwitchStatus pushSwitchStatus);

    public abstract void onSubTagsStatus(Context context, SubTagsStatus subTagsStatus);

    public abstract void onSubAliasStatus(Context context, SubAliasStatus subAliasStatus);
}
