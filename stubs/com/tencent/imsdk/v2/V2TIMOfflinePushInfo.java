package com.tencent.imsdk.v2;

/** Stand-in for the Tencent IM SDK's per-message offline push info: title, text and the disable flag. */
public class V2TIMOfflinePushInfo {
    private String mTitle;
    private String mDesc;
    private boolean mDisablePush;

    /**
     * This stub has no setters, so every field keeps its default; the SDK's class sets them by
     * setTitle, setDesc and disablePush.
     */
    public V2TIMOfflinePushInfo() {
    }

    public String getTitle() {
        return mTitle;
    }

    public String getDesc() {
        return mDesc;
    }

    public boolean isDisablePush() {
        return mDisablePush;
    }
}
