/*
 * Brings up the app's main DCloud entry activity from a push callback.
 */
package com.dornenix.oa.uniplugin_tim.push;

import android.content.Context;
import android.content.Intent;

import io.dcloud.PandoraEntry;

public class PushHelper {

    /**
     * 启动应用
     */
    public static void startApp(Context context){
        Intent intentMain = new Intent(context, PandoraEntry.class);

        // Needed because the context may be a receiver's, not an activity.
        intentMain.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intentMain);
    }
}
