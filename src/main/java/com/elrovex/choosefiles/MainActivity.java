/*
 * Hosts the picker: a ViewPager with a common-files page and an inner-storage browsing page, a
 * spinner that mirrors the current page, and a send bar showing the picks' total size and count.
 * Picks live in the static listSelectedFiles, which the fragments edit directly and which a local
 * broadcast on CommonUtils.ACTION_DATA_CALLBACK can replace outright. initData reads the options,
 * binds the bar, registers the receiver and builds the pages, in that order. Either the send
 * button or a fragment's chooseDone returns the list under "respond" and finishes.
 */
package com.elrovex.choosefiles;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;

import com.elrovex.choosefiles.base.BaseActivity;
import com.elrovex.choosefiles.model.ParamEntity;
import com.elrovex.choosefiles.utils.CommonUtils;
import com.elrovex.choosefiles.utils.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MainActivity extends BaseActivity {
    /**
     * Static and shared by both fragments; it outlives any one activity, so onDestroy clears it when
     * the picker finishes, to keep picks from leaking into the next launch. A rotation keeps them.
     */
    public static List<String> listSelectedFiles = new ArrayList<>();//所有已选择的文件
    /**
     * Registered in initData and unregistered in onDestroy; setting it to null there lets a later
     * initData build a fresh one.
     */
    private FileSelectedBroadcastReceiver fileSelectedBroadcastReceiver;
    private TextView tvCurSelecteds;
    private Button btnSend;
    private ViewPager vpMain;
    private List<Fragment> listMainFragments;
    private Spinner spFileFrom;
    private LinearLayout llSpanChoose;
    private ImageView ivBack;
    private ParamEntity mParamEntity;

    @Override
    public int initView(@Nullable Bundle savedInstanceState) {
        return R.layout.activity_main_file;
    }


    @Override
    public void initData(@Nullable Bundle savedInstanceState) {
        mParamEntity = getIntent().getParcelableExtra("extra_options");
        // Drops picks left over from an earlier picker, so each launch starts with none; a page
        // recreated after a rotation keeps its picks.
        if (savedInstanceState == null && listSelectedFiles != null) {
            listSelectedFiles.clear();
        }
        llSpanChoose = findViewById(R.id.ll_span_choose);
        ivBack = findViewById(R.id.toolbar_back);
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        tvCurSelecteds = findViewById(R.id.tv_cur_selecteds);
        btnSend = findViewById(R.id.btn_send);
        btnSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sending needs at least one pick; the result has the same form as the fragment's
                // chooseDone: key "respond" and ChooseFilesModule.REQUEST_CODE as the result code.
                if (listSelectedFiles != null && listSelectedFiles.size() > 0) {
                    Intent intent = new Intent();
                    intent.putStringArrayListExtra("respond", (ArrayList<String>) listSelectedFiles);
                    setResult(ChooseFilesModule.REQUEST_CODE, intent);
                    finish();
                }
            }
        });
        //判断是否是单选
        if (getIntent().getParcelableExtra("extra_options") != null && !((ParamEntity) getIntent().getParcelableExtra("extra_options")).isMutilyMode()) {
            llSpanChoose.setVisibility(View.GONE);
        } else {
            llSpanChoose.setVisibility(View.VISIBLE);
        }
        // Filled in before the receiver is registered, so the bar reflects the current picks
        // before any broadcast arrives.
        updataSelectedView();
        initReceiver();
        initViewPage();

    }

    @Override
    protected void onDestroy() {
        if (fileSelectedBroadcastReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(fileSelectedBroadcastReceiver);
            fileSelectedBroadcastReceiver = null;
        }

        if (isFinishing() && listSelectedFiles != null)
            listSelectedFiles.clear();
        super.onDestroy();
    }

    private void initReceiver() {
        if (fileSelectedBroadcastReceiver == null) {
            fileSelectedBroadcastReceiver = new FileSelectedBroadcastReceiver();
            fileSelectedBroadcastReceiver.setOnDataChangedListener(new FileSelectedBroadcastReceiver.OnDataChangedListener() {
                @Override
                public void onDataChanged(List<String> listSelectedFiles) {
                    if (listSelectedFiles != null)
                        MainActivity.listSelectedFiles = listSelectedFiles;
                    updataSelectedView();
                }
            });
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction(CommonUtils.ACTION_DATA_CALLBACK);
        LocalBroadcastManager.getInstance(this).registerReceiver(fileSelectedBroadcastReceiver, filter);
    }

    //更新已选数量
    private void updataSelectedView() {
        if (listSelectedFiles != null) {
            // Only picks that still exist on disk add their length; a missing path adds 0 to the
            // total.
            long total = 0;
            for (int i = 0; i < listSelectedFiles.size(); i++) {
                File f = new File(listSelectedFiles.get(i));
                if (f.exists()) {
                    total += f.length();
                }
            }
            tvCurSelecteds.setText(FileUtils.getReadableFileSize01(total));

            // Both branches build the same label of prefix, count, slash and cap, e.g. btnText
            // "Send" with 2 picks and maxNum 5 gives "Send（2/5）", and with no positive maxNum the
            // cap shows 30; only the enabled state differs.
            if (listSelectedFiles.size() > 0) {
                btnSend.setEnabled(true);
                String btnText = "发送（";
                int num = 30;
                if (mParamEntity != null && !TextUtils.isEmpty(mParamEntity.getBtnText())) {
                    btnText = mParamEntity.getBtnText() + "（";
                }
                if (mParamEntity != null && mParamEntity.getMaxNum() >0){
                    num = mParamEntity.getMaxNum();
                }
                btnSend.setText(btnText + listSelectedFiles.size() + "/" + num + "）");
            } else {
                String btnText = "发送（";
                int num = 30;
                if (mParamEntity != null && !TextUtils.isEmpty(mParamEntity.getBtnText())) {
                    btnText = mParamEntity.getBtnText() + "（";
                }
                if (mParamEntity != null && mParamEntity.getMaxNum() >0){
                    num = mParamEntity.getMaxNum();
                }
                btnSend.setText(btnText + listSelectedFiles.size() + "/" + num + "）");
                btnSend.setEnabled(false);
            }
        }
    }

    private void initViewPage() {
        vpMain = findViewById(R.id.vp_main);
        spFileFrom = findViewById(R.id.sp_file_from);
        if (listMainFragments == null)
            listMainFragments = new ArrayList<>();
        // Page order is fixed: index 0 is the common-files page and index 1 the storage browser,
        // matching the spinner indices used below.
        listMainFragments.add(CommonUseFragment.newInstance());
        listMainFragments.add(InnerSdcardFragment.newInstance());
        vpMain.setAdapter(new AdapterVpMain(getSupportFragmentManager(),listMainFragments));
        vpMain.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Pager and spinner drive each other; the loop ends because selecting the item
                // that is already current triggers no further callback.
                if (position == 0) {
                    spFileFrom.setSelection(0);
                } else if (position == 1) {
                    spFileFrom.setSelection(1);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        spFileFrom.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                vpMain.setCurrentItem(i, true);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }
}
