/*
 * Splits fragment setup into a view-building step and a data step that run at fixed points in the
 * fragment lifecycle.
 */
package com.elrovex.choosefiles.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

/**
 * The view comes from initView; initData runs once for each view, after the subclass's
 * onViewCreated has found its views.
 */
public abstract class BaseFragment extends Fragment {

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Whatever initView returns becomes the fragment's view; a null return leaves the fragment
        // without UI.
        return initView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        // onViewStateRestored comes after onViewCreated and after saved widget state is put back,
        // so initData sees the restored state and runs again whenever the view is recreated.
        initData(savedInstanceState);
    }

    public abstract View initView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState);

    public abstract void initData(@Nullable Bundle savedInstanceState);
}
