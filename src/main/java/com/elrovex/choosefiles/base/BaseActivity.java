package com.elrovex.choosefiles.base;

import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

/** Sets the content view that initView names, then lets initData find and fill its views. */
public abstract class BaseActivity extends FragmentActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The content view must be set before initData, or its findViewById calls return null.
        setContentView(initView(savedInstanceState));
        initData(savedInstanceState);
    }

    /** Returns the layout id of the content view. */
    public abstract int initView(@Nullable Bundle savedInstanceState);

    public abstract void initData(@Nullable Bundle savedInstanceState);
}
