package com.tencent.imsdk.v2;

/** Stand-in for the Tencent IM SDK's face (sticker) element: index and extra bytes. */
public class V2TIMFaceElem extends V2TIMElem {
    private final int mIndex;
    private final byte[] mData;

    V2TIMFaceElem(int index, byte[] data) {
        mIndex = index;
        mData = data;
    }

    public int getIndex() {
        return mIndex;
    }

    public byte[] getData() {
        return mData;
    }
}
