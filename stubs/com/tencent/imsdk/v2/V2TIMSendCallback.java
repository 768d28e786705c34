package com.tencent.imsdk.v2;

/** Stand-in for the Tencent IM SDK's send callback: a value callback that also hears send progress. */
public interface V2TIMSendCallback<T> extends V2TIMValueCallback<T> {
    void onProgress(int progress);
}
