package com.vivo.push;

import android.content.Context;
import android.content.Intent;

import com.vivo.push.sdk.OpenClientPushMessageReceiver;

import java.util.UUID;

/**
 * Stand-in for the vivo push client: once initialised, turning push on issues a reg id and
 * broadcasts it to the app's receiver, as the vivo push service does.
 */
public class PushClient {
    private static PushClient sInstance;

    private final Context mContext;
    private boolean mInitialized;
    private String mRegId;

    private PushClient(Context context) {
        mContext = context.getApplicationContext();
    }

    public static synchronized PushClient getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new PushClient(context);
        }
        return sInstance;
    }

    public void initialize() {
        mInitialized = true;
    }

    public void turnOnPush(IPushActionListener listener) {
        if (!mInitialized) {
            listener.onStateChanged(1);
            return;
        }
        if (mRegId == null) {
            mRegId = UUID.randomUUID().toString();
        }
        mContext.sendBroadcast(new Intent(OpenClientPushMessageReceiver.ACTION_RECEIVE)
                .setPackage(mContext.getPackageName())
                .putExtra(OpenClientPushMessageReceiver.EXTRA_REG_ID, mRegId));
        listener.onStateChanged(0);
    }
}
