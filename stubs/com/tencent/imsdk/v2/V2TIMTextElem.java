package com.tencent.imsdk.v2;

/** Stand-in for the Tencent IM SDK's text element. */
public class V2TIMTextElem extends V2TIMElem {
    private final String mText;

    V2TIMTextElem(String text) {
        mText = text;
    }

    public String getText() {
        return mText;
    }
}
