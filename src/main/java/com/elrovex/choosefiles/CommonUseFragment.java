/*
 * Hosts three child list pages in a ViewPager under a row of three text tabs and keeps tabs and
 * pages in step both ways. initData builds the pages and their titles and gives them to the pager
 * through the child fragment manager. It also wires tab clicks to page changes and page changes to
 * tab colors. It relies on onViewCreated having already found the pager and tab views.
 */
package com.elrovex.choosefiles;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.elrovex.choosefiles.base.BaseFragment;

import java.util.ArrayList;
import java.util.List;

public class CommonUseFragment extends BaseFragment {
    private ViewPager vpComUse;
    private TextView tvTabAll;
    private TextView tvTabWechat;
    private TextView tvTabQq;

    /**
     * Page i pairs with title i and with the tab that selects index i.
     */
    private List<Fragment> fragments;
    private AdapterVpComUse adapterVpComUse;

    public static CommonUseFragment newInstance() {
        return new CommonUseFragment();
    }

    @Override
    public View initView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_common_use, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        vpComUse = view.findViewById(R.id.vp_com_use);
        tvTabAll = view.findViewById(R.id.tv_tab_all);
        tvTabWechat = view.findViewById(R.id.tv_tab_wechat);
        tvTabQq = view.findViewById(R.id.tv_tab_qq);

    }

    @Override
    public void initData(@Nullable Bundle savedInstanceState) {
        // Pages are appended, not replaced, so the list keeps whatever it already held.
        if (fragments == null) {
            fragments = new ArrayList<>();
        }
        fragments.add(new ComUseAllFragment());
        fragments.add(new ComUseWechatFragment());
        fragments.add(new ComUseQqFragment());
        List<String> titles = new ArrayList<>();
        titles.add("\u6240\u6709");
        titles.add("\u5fae\u4fe1");
        titles.add("QQ");

        // The child fragment manager ties the pages to this fragment's lifecycle rather than the
        // activity's.
        adapterVpComUse = new AdapterVpComUse(getChildFragmentManager(), fragments, titles);
        vpComUse.setAdapter(adapterVpComUse);

        vpComUse.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {
            }

            @Override
            public void onPageSelected(int i) {
                // The selected tab turns blue and the other two black; only indices 0 to 2 are
                // handled, matching the three pages. The first page's colors are not set here,
                // since the pager does not report its initial page through this callback.
                switch (i) {
                    case 0: {
                        tvTabAll.setTextColor(ContextCompat.getColor(getContext(), R.color.text_blue01));
                        tvTabWechat.setTextColor(ContextCompat.getColor(getContext(), R.color.text_black01));
                        tvTabQq.setTextColor(ContextCompat.getColor(getContext(), R.color.text_black01));
                        break;
                    }
                    case 1: {
                        tvTabAll.setTextColor(ContextCompat.getColor(getContext(), R.color.text_black01));
                        tvTabWechat.setTextColor(ContextCompat.getColor(getContext(), R.color.text_blue01));
                        tvTabQq.setTextColor(ContextCompat.getColor(getContext(), R.color.text_black01));
                        break;
                    }
                    case 2: {
                        tvTabAll.setTextColor(ContextCompat.getColor(getContext(), R.color.text_black01));
                        tvTabWechat.setTextColor(ContextCompat.getColor(getContext(), R.color.text_black01));
                        tvTabQq.setTextColor(ContextCompat.getColor(getContext(), R.color.text_blue01));
                        break;
                    }
                }

            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });

        tvTabAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tab clicks only move the pager with smooth scrolling; the colors change through
                // onPageSelected once the page actually changes.
                vpComUse.setCurrentItem(0, true);
            }
        });

        tvTabWechat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                vpComUse.setCurrentItem(1, true);
            }
        });

        tvTabQq.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                vpComUse.setCurrentItem(2, true);
            }
        });


    }
}
