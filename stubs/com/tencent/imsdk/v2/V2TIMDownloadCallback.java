package com.tencent.imsdk.v2;

/** Stand-in for the Tencent IM SDK's download callback: progress, then onSuccess or onError. */
public interface V2TIMDownloadCallback {
    void onProgress(V2TIMElem.V2ProgressInfo progressInfo);

    void onSuccess();

    void onError(int code, String desc);
}
