package com.tencent.imsdk.v2;

/** Stand-in for the Tencent IM SDK's plain result callback: a call answers onSuccess or onError. */
public interface V2TIMCallback {
    void onSuccess();

    void onError(int code, String desc);
}
