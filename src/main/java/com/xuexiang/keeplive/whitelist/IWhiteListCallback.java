/*
 * Contract for showing a whitelist prompt from a Context, Fragment or Activity, each given a
 * WhiteListIntentWrapper. A separate init call receives the target activity and service class
 * names as strings.
 */
package com.xuexiang.keeplive.whitelist;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

public interface IWhiteListCallback {

    /**
     * 显示白名单弹窗
     *
     * @param context
     * @param intentWrapper
     */
    void showWhiteList(@NonNull Context context, @NonNull WhiteListIntentWrapper intentWrapper);

    /**
     * 显示白名单弹窗
     *
     * @param fragment
     * @param intentWrapper
     */
    void showWhiteList(@NonNull Fragment fragment, @NonNull WhiteListIntentWrapper intentWrapper);

    /**
     * 显示白名单弹窗
     *
     * @param activity
     * @param intentWrapper
     */
    void showWhiteList(@NonNull Activity activity, @NonNull WhiteListIntentWrapper intentWrapper);

    void init(@NonNull String targetActivityClassName, @NonNull String targetServiceClassName);
}
