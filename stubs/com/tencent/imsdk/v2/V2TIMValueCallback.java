package com.tencent.imsdk.v2;

/** Stand-in for the Tencent IM SDK's value callback: a call answers onSuccess(value) or onError. */
public interface V2TIMValueCallback<T> {
    void onSuccess(T t);

    void onError(int code, String desc);
}
