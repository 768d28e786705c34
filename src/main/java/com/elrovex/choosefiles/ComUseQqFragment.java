/*
 * Shows files found in the Q and T groups of fixed folders under external storage and records the
 * user's picks in the static MainActivity.listSelectedFiles, the list ComUseAllFragment also
 * changes. initData takes the ParamEntity from the activity intent, attaches a PathAdapter, then
 * scans the six folders on a worker thread and hands the merged list, newest first, to the adapter
 * on the UI thread. Taps toggle paths in multi-select mode or finish the activity with a single
 * path in single-choice mode. initData depends on the views set by initView(View) from
 * onViewCreated.
 */
package com.elrovex.choosefiles;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.elrovex.choosefiles.adapter.PathAdapter;
import com.elrovex.choosefiles.base.BaseFragment;
import com.elrovex.choosefiles.filter.LFileFilter;
import com.elrovex.choosefiles.model.ParamEntity;
import com.elrovex.choosefiles.utils.CommonUtils;
import com.elrovex.choosefiles.utils.FileUtils;
import com.elrovex.choosefiles.widget.EmptyRecyclerView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

public class ComUseQqFragment extends BaseFragment {
    private ParamEntity paramEntity;
    private PathAdapter mPathAdapter;
    /**
     * Empty until the scan posts its result; afterwards a fixed-size list of sorted files,
     * reassigned only on the UI thread and indexed by tap positions.
     */
    private List<File> mListFiles = new ArrayList<>();
    private EmptyRecyclerView mRecylerView;
    private LFileFilter mFilter;
    private View mEmptyView;
    /**
     * Each folder is built once per fragment from the external storage root and a fixed relative
     * path.
     */
    private final String PATH_Q1 = Environment.getExternalStorageDirectory().getAbsolutePath() + "/tencent/QQfile_recv";//QQ
    private final String PATH_Q2 = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Android/data/com.tencent.mobileqq/Tencent/QQfile_recv";//QQ
    private final String PATH_Q3 = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Download/QQ";

    private final String PATH_T1 = Environment.getExternalStorageDirectory().getAbsolutePath() + "/tencent/TIMfile_recv";//Tim
    private final String PATH_T2 = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Android/data/com.tencent.tim/Tencent/QQfile_recv";//Tim
    private final String PATH_T3 = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Download/Tim";//Tim

    public static ComUseQqFragment newInstance(){
        return new ComUseQqFragment();
    }

    @Override
    public View initView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_com_use_qq,container,false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(view);
    }

    @Override
    public void initData(@Nullable Bundle savedInstanceState) {
        // Reads the options that ChooseFilesModule stores under "extra_options"; getActivity()
        // must not be null here.
        paramEntity = getActivity().getIntent().getParcelableExtra("extra_options");
        // Without mounted storage, the method returns after the toast, leaving no adapter and no
        // click handling.
        if(!checkSDState()) {
            Toast.makeText(getActivity(), R.string.lfile_NotFoundPath, Toast.LENGTH_SHORT).show();
            return;
        }

        mFilter = new LFileFilter(paramEntity.getFileTypes());
        // Passes the static selection list itself, so the adapter and the click handler work on
        // one shared object.
        mPathAdapter = new PathAdapter(mListFiles, getActivity(), mFilter,paramEntity.isMutilyMode(),paramEntity.isGreater(),0,MainActivity.listSelectedFiles);
        mRecylerView.setLayoutManager(new LinearLayoutManager(getActivity(),LinearLayoutManager.VERTICAL,false));
        mPathAdapter.setmIconStyle(paramEntity.getIconStyle());
        mRecylerView.setAdapter(mPathAdapter);
        mRecylerView.setmEmptyView(mEmptyView);
        initListener();

        // Folder scans run on a new thread, one call per folder with identical filter and
        // arguments, and their results are concatenated Q1..Q3 then T1..T3.
        new Thread(new Runnable() {
            @Override
            public void run() {
                List<File> listQ1 = FileUtils.getRecentFilesByDir(PATH_Q1, mFilter,true,0);
                List<File> listQ2 = FileUtils.getRecentFilesByDir(PATH_Q2, mFilter,true,0);
                List<File> listQ3 = FileUtils.getRecentFilesByDir(PATH_Q3, mFilter,true,0);

                List<File> listT1 = FileUtils.getRecentFilesByDir(PATH_T1, mFilter,true,0);
                List<File> listT2 = FileUtils.getRecentFilesByDir(PATH_T2, mFilter,true,0);
                List<File> listT3 = FileUtils.getRecentFilesByDir(PATH_T3, mFilter,true,0);

                List<File> list = new ArrayList<>();//总集合
                list.addAll(listQ1);
                list.addAll(listQ2);
                list.addAll(listQ3);
                list.addAll(listT1);
                list.addAll(listT2);
                list.addAll(listT3);

                // Nothing is shown if the fragment lost its activity while the scan was running.
                Activity activity = getActivity();
                if (activity == null)
                    return;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // If every folder yields nothing, mListFiles stays the initial empty list.
                        if (list != null && list.size() > 0) {
                            File[] files = list.toArray(new File[]{});
                            Arrays.sort(files, new Comparator<File>() {
                                @Override
                                public int compare(File o1, File o2) {
                                    long secondTimestampO1 = o1.lastModified();
                                    long secondTimestampO2 = o2.lastModified();
                                    // diff is o2 minus o1, so a newer o1 sorts first. For example,
                                    // times 5000 and 3000 give -2000 and a return of -1. The
                                    // stable object sort keeps folder order for equal times.
                                    long diff = secondTimestampO2 - secondTimestampO1;
                                    if (diff > 0) {
                                        return 1;
                                    } else if (diff == 0) {
                                        return 0;
                                    } else {
                                        return -1;
                                    }
                                }

                                @Override
                                public boolean equals(Object obj) {
                                    return true;
                                }
                            });
                            //"使用Arrays.asList()方法得到的List集合，是一个受指定数组支持的固定大小的列表，set()方法有用而add()、remove()方法无用"
                            mListFiles = Arrays.asList(files);
                        }
                        // Executed whether or not files were found, then refreshes the adapter's
                        // selection state from the shared list.
                        mPathAdapter.setmListData(mListFiles);
                        mPathAdapter.updateAllSelelcted();
                    }
                });
            }
        }).start();
    }

    private void initListener() {

        mPathAdapter.setOnItemClickListener(new PathAdapter.OnItemClickListener() {
            @Override
            public void click(int position) {
                // Multi-select takes precedence; chooseMode is consulted only when it is off.
                if (paramEntity != null && paramEntity.isMutilyMode()) {
                    // A tapped path already in the selection is removed; otherwise it is added,
                    // subject to the cap below.
                    if (MainActivity.listSelectedFiles.contains(mListFiles.get(position).getAbsolutePath())) {
                        MainActivity.listSelectedFiles.remove(mListFiles.get(position).getAbsolutePath());
                    } else {
                        // Blocks an add that would exceed a positive maxNum. For example, with
                        // maxNum 5 and 5 chosen, 6 > 5 shows the toast and the row is rebound. A
                        // maxNum of 0 or less allows any count.
                        if (paramEntity != null && paramEntity.getMaxNum() > 0
                                && MainActivity.listSelectedFiles.size()+1 > paramEntity.getMaxNum()){
                            Toast.makeText(getActivity(), R.string.lfile_OutSize, Toast.LENGTH_SHORT).show();
                            if (mPathAdapter != null){
                                mPathAdapter.notifyItemChanged(position);
                            }
                            return;
                        }
                        MainActivity.listSelectedFiles.add(mListFiles.get(position).getAbsolutePath());
                    }
                    // Sends nothing while the selection is still above a positive maxNum after the
                    // toggle.
                    if (paramEntity != null && paramEntity.getMaxNum() > 0 && MainActivity.listSelectedFiles.size() > paramEntity.getMaxNum()){
                        Toast.makeText(getActivity(), R.string.lfile_OutSize, Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // Forwards the full current selection after each accepted toggle.
                    CommonUtils.sendSelectedData(MainActivity.listSelectedFiles, getActivity());
                } else if (paramEntity != null && paramEntity.isChooseMode()) {
                    //单选时点击之后直接退出此页面
                    MainActivity.listSelectedFiles.clear();
                    // Any previous picks are cleared first, so the result holds this one path
                    // only.
                    MainActivity.listSelectedFiles.add(mListFiles.get(position).getAbsolutePath());
                    chooseDone();
                } else {
                    // With no mode enabled or no options, the tap shows a hint and changes no
                    // selection.
                    Toast.makeText(getActivity(), R.string.lfile_ChooseTip, Toast.LENGTH_SHORT).show();
                }
            }
        });

    }

    private void chooseDone() {//单选模式结束返回
        // A single selected path never exceeds a positive maxNum, so this check lets it through.
        if (paramEntity != null && paramEntity.isChooseMode()){
            if (paramEntity != null && paramEntity.getMaxNum() > 0 && MainActivity.listSelectedFiles.size() > paramEntity.getMaxNum()){
                Toast.makeText(getActivity(), R.string.lfile_OutSize, Toast.LENGTH_SHORT).show();
                return;
            }
        }
        // An empty selection returns nothing and keeps the activity open.
        if (MainActivity.listSelectedFiles != null && MainActivity.listSelectedFiles.size() > 0) {
            Intent intent = new Intent();
            // The cast succeeds only if the shared list is an ArrayList at runtime; otherwise it
            // throws ClassCastException.
            intent.putStringArrayListExtra("respond", (ArrayList<String>) MainActivity.listSelectedFiles);
            // ChooseFilesModule reads this result by its request code and the "respond" extra; the
            // result code passed here is REQUEST_CODE.
            getActivity().setResult(ChooseFilesModule.REQUEST_CODE, intent);
            getActivity().finish();
        }
    }


    private void initView(View view) {
        mRecylerView = view.findViewById(R.id.recylerview);
        mEmptyView = view.findViewById(R.id.empty_view);
    }

    /**
     * 检测SD卡是否存在
     */
    private boolean checkSDState() {
        // Returns true only for the mounted state; read-only or absent storage gives false.
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }


}
