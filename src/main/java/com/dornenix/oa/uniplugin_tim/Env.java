/*
 * Holds process-wide push state: the brand, third-party push token and TIM-assigned id recorded
 * through setToken, plus a lazily parsed copy of the push.json asset that maps brand names to
 * credential keys. getPushTimId calls getPushKey, which calls getPushData, so the first lookup
 * reads the asset and caches it on success. All fields are static, so every caller in the process
 * sees the same values.
 */
package com.dornenix.oa.uniplugin_tim;

import android.content.Context;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class Env {
    private static final String TAG = "tim.Log";

    /**
     * 当前手机厂商类型
     */
    public static String BRAND;

    /**
     * 手机厂商返回的三方推送token。
     */
    public static String TOKEN;

    /**
     * TIM 分配的厂商id。
     */
    public static long TIMID;

    /**
     * 设置手机厂商的三方推送token信息。
     *
     * @param brand 手机厂商
     * @param token 三方推送通道返回的 token，在三方通道初始化的回调里获取。
     * @param timId TIM 分配的厂商id。
     */
    public static void setToken(String brand, String token, long timId) {
        Log.i(TAG, "setToken: brand = " + brand + " token = " + token + " timId = " + timId);
        BRAND = brand;
        TOKEN = token;
        TIMID = timId;
    }

    /**
     * 检查数据完整性
     * @return true，完整。false，缺少参数
     */
    public static boolean hasToken(){
        // TIMID must be positive, so the 0 that getPushTimId returns for a missing id counts as
        // incomplete.
        return TOKEN != null && BRAND != null && TIMID > 0;
    }


    /**
     * Stays null after a failed read or parse, so each later call tries the asset again.
     */
    private static JSONObject PUSH_DATA;

    private static JSONObject getPushData(Context context) {
        if (PUSH_DATA != null) {
            return PUSH_DATA;
        }
        // A null context can still return data, but only once an earlier call has filled the
        // cache.
        if (context == null) {
            return null;
        }
        try {
            InputStream source = context.getAssets().open("push.json");
            int size = source.available();
            byte[] content = new byte[size];
            source.read(content);
            source.close();
            String contentStr = new String(content, "UTF-8");
            // The asset is expected to be one object keyed by brand, for example
            // {"xiaomi":{"app_id":"...","app_key":"..."}}.
            PUSH_DATA = new JSONObject(contentStr);
        } catch (IOException | JSONException e) {
            e.printStackTrace();
            return null;
        }
        return PUSH_DATA;
    }

    /**
     * Returns null when the asset can't be loaded, the brand or key is absent, or the brand value
     * isn't a JSON object (the JSONException is caught).
     */
    public static String getPushKey(Context context, String brand, String keyName) {
        JSONObject pushData = getPushData(context);
        if (pushData == null || !pushData.has(brand)){
            return null;
        }
        try{
            JSONObject brandData = pushData.getJSONObject(brand);
            if(brandData.has(keyName)){
                return brandData.getString(keyName);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static long getPushTimId(Context context, String brand){
        String timId = getPushKey(context,brand, "tim_id");
        if(timId == null){
            return 0;
        }
        // A stored "tim_id" of "123" yields 123; a non-numeric string makes parseLong throw
        // NumberFormatException, which is not caught here.
        return Long.parseLong(timId);
    }
}
