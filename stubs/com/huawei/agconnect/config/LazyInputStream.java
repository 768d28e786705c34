package com.huawei.agconnect.config;

import android.content.Context;

import java.io.InputStream;

/** Stand-in for AGConnect's lazily opened config stream: the config opens it when it reads it. */
public abstract class LazyInputStream {
    public LazyInputStream(Context context) {
    }

    public abstract InputStream get(Context context);
}
