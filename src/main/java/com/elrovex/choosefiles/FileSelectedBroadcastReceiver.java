package com.elrovex.choosefiles;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.elrovex.choosefiles.utils.CommonUtils;

import java.util.List;

/**
 * Receives CommonUtils.sendSelectedData's local broadcast and hands its list, the very instance
 * that was sent, to the listener.
 */
public class FileSelectedBroadcastReceiver extends BroadcastReceiver {
    private OnDataChangedListener mListener;

    public interface OnDataChangedListener {
        void onDataChanged(List<String> listSelectedFiles);
    }

    public void setOnDataChangedListener(OnDataChangedListener listener) {
        mListener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // With no listener set the broadcast is dropped. The list is null if the intent lacks the
        // extra.
        if (mListener != null) {
            mListener.onDataChanged(intent.getStringArrayListExtra(CommonUtils.EXTRA_SELECTED_FILES));
        }
    }
}
