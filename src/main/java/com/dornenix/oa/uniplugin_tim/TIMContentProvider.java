/*
 * A ContentProvider used only for its onCreate, which the platform calls when the provider is
 * created, to register with the push service matching the device brand. The query, insert, update,
 * delete and getType methods return empty results. Xiaomi, Oppo and Meizu credentials come from
 * Env.getPushKey, so they depend on push.json. Huawei is pointed at agconnect-services.json, and
 * vivo is given no keys here. Only the Oppo path stores a token, via Env.setToken in its register
 * callback.
 */
package com.dornenix.oa.uniplugin_tim;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.heytap.msp.push.HeytapPushManager;
import com.heytap.msp.push.callback.ICallBackResultService;
import com.huawei.agconnect.config.AGConnectServicesConfig;
import com.huawei.agconnect.config.LazyInputStream;
import com.meizu.cloud.pushsdk.PushManager;
import com.tencent.imsdk.utils.IMFunc;
import com.vivo.push.IPushActionListener;
import com.vivo.push.PushClient;
import com.xiaomi.mipush.sdk.MiPushClient;

import java.io.IOException;
import java.io.InputStream;

public class TIMContentProvider extends ContentProvider {
    private static final String TAG = "tim.Log";

    @Override
    public int delete(@NonNull Uri uri, @Nullable String selection, @Nullable String[] selectionArgs) {
        return 0;
    }

    @Nullable
    @Override
    public String getType(@NonNull Uri uri) {
        return null;
    }

    @Nullable
    @Override
    public Uri insert(@NonNull Uri uri, @Nullable ContentValues values) {
        return null;
    }

    @Override
    public boolean onCreate() {
        Log.i(TAG, "onCreate");
        Context context = getContext();
        // Returning false reports that the provider failed to start.
        if (context == null) {
            return false;
        }

        // Brands are tested in order and only the first match registers; any other brand gets no
        // push setup, but onCreate still returns true.
        if (IMFunc.isBrandHuawei()){
            this.initHuaWeiPush(context);
        }else if(IMFunc.isBrandXiaoMi()){
            this.initXiaoMiPush(context);
        }else if(IMFunc.isBrandOppo()){
            this.initOppoPush(context);
        }else if(IMFunc.isBrandVivo()){
            this.initVivoPush(context);
        }else if(IMFunc.isBrandMeizu()){
            this.initMeiZuPush(context);
        }

        return true;
    }

    @Nullable
    @Override
    public Cursor query(@NonNull Uri uri, @Nullable String[] projection, @Nullable String selection, @Nullable String[] selectionArgs, @Nullable String sortOrder) {
        return null;
    }

    @Override
    public int update(@NonNull Uri uri, @Nullable ContentValues values, @Nullable String selection, @Nullable String[] selectionArgs) {
        return 0;
    }

    private void initHuaWeiPush(final Context context){
        Log.i(TAG, "注册华为推送");
        AGConnectServicesConfig config = AGConnectServicesConfig.fromContext(context);
        // The anonymous stream supplier opens the Huawei config asset on demand and returns null
        // if it can't be opened.
        LazyInputStream input = new LazyInputStream(context){

            @Override
            public InputStream get(Context context) {
                try{
                    return context.getAssets().open("agconnect-services.json");
                }catch (IOException e){
                    return null;
                }
            }
        };
        // Overlays the asset's settings onto the config obtained from the context.
        config.overlayWith(input);
    }

    private void initXiaoMiPush(final Context context){
        Log.i(TAG, "注册小米推送");
        String appId = Env.getPushKey(context, "xiaomi","app_id");
        String appKey = Env.getPushKey(context, "xiaomi","app_key");
        // Both keys under "xiaomi" are required; with either missing, the method logs and skips
        // registration.
        if(appId == null || appKey == null){
            Log.e(TAG, "未正确配置小米推送key");
            return;
        }
        MiPushClient.registerPush(context, appId, appKey);
    }

    private void initOppoPush(final Context context){
        Log.i(TAG, "注册oppo推送");
        final String appKey = Env.getPushKey(context,"oppo","app_key");
        final String appSecret = Env.getPushKey(context,"oppo","app_secret");
        final long timId = Env.getPushTimId(context,"oppo");
        // The TIM id is checked up front because the callback passes it to Env.setToken, and 0
        // means push.json has no "tim_id" for "oppo".
        if(appKey == null || appSecret == null || timId == 0){
            Log.e(TAG, "未正确配置oppo推送key");
            return;
        }
        // init is called before register, and the two calls must stay in that order.
        HeytapPushManager.init(context, true);
        HeytapPushManager.register(context, appKey, appSecret, new ICallBackResultService() {
            @Override
            public void onRegister(int i, String s) {
                // A code of 0 means s holds the push token; any other code logs s as the failure
                // text.
                if(i == 0){
                    Env.setToken("oppo", s, timId);
                }else{
                    Log.e(TAG, "oppo push注册失败：" + s);
                }
            }

            // These callbacks are required by the interface but have no handling.
            @Override
            public void onUnRegister(int i) {

            }

            @Override
            public void onGetPushStatus(int i, int i1) {

            }

            @Override
            public void onGetNotificationStatus(int i, int i1) {

            }

            @Override
            public void onSetPushTime(int i, String s) {

            }
        });
    }

    private void initVivoPush(final Context context){
        Log.i(TAG, "注册vivo推送");
        // initialize runs before turnOnPush; the reported state is only logged, so no token
        // reaches Env on this path.
        PushClient.getInstance(context).initialize();
        PushClient.getInstance(context).turnOnPush(new IPushActionListener() {
            @Override
            public void onStateChanged(int state) {
                Log.i(TAG, "vivo推送开启状态: " + state);
            }
        });
    }

    private void initMeiZuPush(final Context context){
        Log.i(TAG, "注册魅族推送");
        // Same rule as the Xiaomi path, reading both keys from the "meizu" entry.
        String appId = Env.getPushKey(context, "meizu", "app_id");
        String appKey = Env.getPushKey(context,"meizu","app_key");
        if(appId == null || appKey == null){
            Log.e(TAG, "未正确配置魅族推送key");
            return;
        }
        PushManager.register(context, appId, appKey);
    }
}
