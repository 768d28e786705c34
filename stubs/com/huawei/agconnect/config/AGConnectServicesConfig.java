package com.huawei.agconnect.config;

import android.content.Context;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Stand-in for Huawei AGConnect's app configuration: overlayWith reads the JSON config from the
 * stream it is given; the HMS service that would use it is not rebuilt.
 */
public class AGConnectServicesConfig {
    private static final String TAG = "AGConnectConfig";

    private final Context mContext;

    private AGConnectServicesConfig(Context context) {
        mContext = context;
    }

    public static AGConnectServicesConfig fromContext(Context context) {
        return new AGConnectServicesConfig(context);
    }

    public void overlayWith(LazyInputStream input) {
        InputStream stream = input.get(mContext);
        if (stream == null) {
            Log.e(TAG, "no config stream");
            return;
        }
        try (InputStream in = stream) {
            ByteArrayOutputStream content = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                content.write(buffer, 0, n);
            }
            // Only logs the config and keeps nothing, unlike AGConnect, whose later lookups read
            // it.
            Log.i(TAG, "config: " + new JSONObject(content.toString("UTF-8")));
        } catch (IOException | JSONException e) {
            Log.e(TAG, "config unreadable", e);
        }
    }
}
