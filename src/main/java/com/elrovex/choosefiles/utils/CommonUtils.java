package com.elrovex.choosefiles.utils;

import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.ArrayList;
import java.util.List;

public class CommonUtils {
    /** The action MainActivity's FileSelectedBroadcastReceiver listens for. */
    public static final String ACTION_DATA_CALLBACK = "receiver_action_data_callback";
    /** The extra holding the selected paths as an ArrayList. */
    public static final String EXTRA_SELECTED_FILES = "extra_selected_files";

    /**
     * Tells MainActivity that the selection changed. A local broadcast is not parcelled, so the
     * receiver gets this very list (an ArrayList such as MainActivity.listSelectedFiles is passed
     * on as it is).
     */
    public static void sendSelectedData(List<String> selected, Context context) {
        Intent intent = new Intent(ACTION_DATA_CALLBACK);
        intent.putStringArrayListExtra(EXTRA_SELECTED_FILES,
                selected instanceof ArrayList ? (ArrayList<String>) selected : new ArrayList<>(selected));
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }
}
