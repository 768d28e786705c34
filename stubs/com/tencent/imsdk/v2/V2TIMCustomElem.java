package com.tencent.imsdk.v2;

/** Stand-in for the Tencent IM SDK's custom element: the app's own bytes. */
public class V2TIMCustomElem extends V2TIMElem {
    private final byte[] mData;

    V2TIMCustomElem(byte[] data) {
        mData = data;
    }

    public byte[] getData() {
        return mData;
    }
}
