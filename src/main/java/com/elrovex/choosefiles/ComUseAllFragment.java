/*
 * Lists files found in a fixed set of folders under external storage and lets the user pick from
 * them, recording choices in the static MainActivity.listSelectedFiles, which ComUseQqFragment
 * also uses. initData reads the ParamEntity from the activity intent, wires a PathAdapter to the
 * RecyclerView, then scans every folder on a background thread and posts the merged, newest-first
 * list back to the UI thread. A tap either toggles a path in multi-select mode or, in
 * single-choice mode, ends the activity with that one path as its result. initData relies on the
 * views that onViewCreated finds through initView(View).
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

public class ComUseAllFragment extends BaseFragment {
    private ParamEntity mParamEntity;
    private PathAdapter mPathAdapter;
    /**
     * Starts empty so the adapter has data before the scan ends. It is replaced, on the UI thread
     * only, by a fixed-size list of the sorted results, and click positions index into it.
     */
    private List<File> mListFiles = new ArrayList<>();
    private EmptyRecyclerView mRecylerView;
    private LFileFilter mFilter;
    private View mEmptyView;
    /**
     * Each folder is the external storage root plus a fixed relative path, built when the fragment
     * is constructed.
     */
    private final String PATH_W1 = Environment.getExternalStorageDirectory().getAbsolutePath() + "/tencent/MicroMsg/Download";//微信
    private final String PATH_W2 = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Android/data/com.tencent.mm/MicroMsg/Download";//微信
    private final String PATH_W3 = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Download/WeiXin";//微信
    private final String PATH_W4 = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Pictures/WeiXin";//微信-图片

    private final String PATH_Q1 = Environment.getExternalStorageDirectory().getAbsolutePath() + "/tencent/QQfile_recv";//QQ
    private final String PATH_Q2 = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Android/data/com.tencent.mobileqq/Tencent/QQfile_recv";//QQ
    private final String PATH_Q3 = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Download/QQ";

    private final String PATH_T1 = Environment.getExternalStorageDirectory().getAbsolutePath() + "/tencent/TIMfile_recv";//Tim
    private final String PATH_T2 = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Android/data/com.tencent.tim/Tencent/QQfile_recv";//Tim
    private final String PATH_T3 = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Download/Tim";//Tim

    public static ComUseAllFragment newInstance(){
        return new ComUseAllFragment();
    }

    @Override
    public View initView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_com_use_all,container,false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(view);
    }

    @Override
    public void initData(@Nullable Bundle savedInstanceState) {
        // Reads the options written under "extra_options" by ChooseFilesModule. getActivity() must
        // be non-null at this point.
        mParamEntity = getActivity().getIntent().getParcelableExtra("extra_options");
        // When storage is not mounted, the method stops after a toast, before the adapter and
        // click listener are set up.
        if(!checkSDState()) {
            Toast.makeText(getActivity(), R.string.lfile_NotFoundPath, Toast.LENGTH_SHORT).show();
            return;
        }

        mFilter = new LFileFilter(mParamEntity.getFileTypes());
        // The adapter receives the shared static selection list, the same object the click handler
        // changes.
        mPathAdapter = new PathAdapter(mListFiles, getActivity(), mFilter,mParamEntity.isMutilyMode(),mParamEntity.isGreater(),0,MainActivity.listSelectedFiles);
        mRecylerView.setLayoutManager(new LinearLayoutManager(getActivity(),LinearLayoutManager.VERTICAL,false));
        mPathAdapter.setmIconStyle(mParamEntity.getIconStyle());
        mRecylerView.setAdapter(mPathAdapter);
        mRecylerView.setmEmptyView(mEmptyView);
        initListener();

        // Scanning runs off the UI thread. Every folder is scanned with the same filter and
        // arguments, and the results are appended in W4..W1, Q3..Q1, T3..T1 order.
        new Thread(new Runnable() {
            @Override
            public void run() {
                List<File> listW4 = FileUtils.getRecentFilesByDir(PATH_W4, mFilter,true,0);
                List<File> listW3 = FileUtils.getRecentFilesByDir(PATH_W3, mFilter,true,0);
                List<File> listW2 = FileUtils.getRecentFilesByDir(PATH_W2, mFilter,true,0);
                List<File> listW1 = FileUtils.getRecentFilesByDir(PATH_W1, mFilter,true,0);

                List<File> listQ3 = FileUtils.getRecentFilesByDir(PATH_Q3, mFilter,true,0);
                List<File> listQ2 = FileUtils.getRecentFilesByDir(PATH_Q2, mFilter,true,0);
                List<File> listQ1 = FileUtils.getRecentFilesByDir(PATH_Q1, mFilter,true,0);

                List<File> listT3 = FileUtils.getRecentFilesByDir(PATH_T3, mFilter,true,0);
                List<File> listT2 = FileUtils.getRecentFilesByDir(PATH_T2, mFilter,true,0);
                List<File> listT1 = FileUtils.getRecentFilesByDir(PATH_T1, mFilter,true,0);

                List<File> list_A = new ArrayList<>();//总集合

                list_A.addAll(listW4);
                list_A.addAll(listW3);
                list_A.addAll(listW2);
                list_A.addAll(listW1);

                list_A.addAll(listQ3);
                list_A.addAll(listQ2);
                list_A.addAll(listQ1);

                list_A.addAll(listT3);
                list_A.addAll(listT2);
                list_A.addAll(listT1);

                // Nothing is shown if the fragment lost its activity while the scan was running.
                Activity activity = getActivity();
                if (activity == null)
                    return;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // With no files found, mListFiles keeps its initial empty list.
                        if (list_A != null && list_A.size() > 0) {
                            File[] files = list_A.toArray(new File[]{});
                            Arrays.sort(files, new Comparator<File>() {
                                @Override
                                public int compare(File o1, File o2) {
                                    long secondTimestampO1 = o1.lastModified();
                                    long secondTimestampO2 = o2.lastModified();
                                    // The reversed subtraction sorts newest first. For example, o1
                                    // at 2000 and o2 at 1000 give a diff of -1000, so -1 places o1
                                    // before o2. Arrays.sort on objects is stable, so files with
                                    // equal times keep the folder order they were appended in.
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
                        // Runs on both paths, giving the adapter either the sorted list or the
                        // empty one, then updating its selection state from the shared list.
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
                // Multi-select is checked first, so chooseMode only matters when multi-select is
                // off.
                if (mParamEntity != null && mParamEntity.isMutilyMode()) {
                    // Toggles by absolute path: tapping a selected path removes it, otherwise the
                    // path is added.
                    if (MainActivity.listSelectedFiles.contains(mListFiles.get(position).getAbsolutePath())) {
                        MainActivity.listSelectedFiles.remove(mListFiles.get(position).getAbsolutePath());
                    } else {
                        // An add is refused when it would pass a positive maxNum. With maxNum 30
                        // and 30 already selected, 31 > 30 shows the toast and the item is rebound
                        // from the unchanged selection. A maxNum of 0 or less sets no cap.
                        if (mParamEntity != null && mParamEntity.getMaxNum() > 0
                                && MainActivity.listSelectedFiles.size()+1 > mParamEntity.getMaxNum()){
                            Toast.makeText(getActivity(), R.string.lfile_OutSize, Toast.LENGTH_SHORT).show();
                            if (mPathAdapter != null){
                                mPathAdapter.notifyItemChanged(position);
                            }
                            return;
                        }
                        MainActivity.listSelectedFiles.add(mListFiles.get(position).getAbsolutePath());
                    }
                    // Re-checks the cap after the toggle; while the shared list is above a
                    // positive maxNum, nothing is sent.
                    if (mParamEntity != null && mParamEntity.getMaxNum() > 0 && MainActivity.listSelectedFiles.size() > mParamEntity.getMaxNum()){
                        Toast.makeText(getActivity(), R.string.lfile_OutSize, Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // Each accepted toggle passes the whole current selection to
                    // CommonUtils.sendSelectedData.
                    CommonUtils.sendSelectedData(MainActivity.listSelectedFiles, getActivity());
                } else if (mParamEntity != null && mParamEntity.isChooseMode()) {
                    //单选时点击之后直接退出此页面
                    MainActivity.listSelectedFiles.clear();
                    // Single choice replaces any earlier selection, so exactly one path is
                    // returned.
                    MainActivity.listSelectedFiles.add(mListFiles.get(position).getAbsolutePath());
                    chooseDone();
                } else {
                    // Reached when neither mode is on or the options are missing; the tap only
                    // shows a hint and selects nothing.
                    Toast.makeText(getActivity(), R.string.lfile_ChooseTip, Toast.LENGTH_SHORT).show();
                }
            }
        });

    }

    private void chooseDone() {//单选模式结束返回
        // With one path selected, this check passes for any positive maxNum, since 1 is never
        // above it.
        if (mParamEntity != null && mParamEntity.isChooseMode()){
            if (mParamEntity != null && mParamEntity.getMaxNum() > 0 && MainActivity.listSelectedFiles.size() > mParamEntity.getMaxNum()){
                Toast.makeText(getActivity(), R.string.lfile_OutSize, Toast.LENGTH_SHORT).show();
                return;
            }
        }
        // With an empty selection, nothing is returned and the activity stays open.
        if (MainActivity.listSelectedFiles != null && MainActivity.listSelectedFiles.size() > 0) {
            Intent intent = new Intent();
            // The cast requires the shared list to be an ArrayList at runtime, otherwise a
            // ClassCastException is thrown.
            intent.putStringArrayListExtra("respond", (ArrayList<String>) MainActivity.listSelectedFiles);
            // REQUEST_CODE is given as the result code. ChooseFilesModule matches on its request
            // code and the "respond" extra, not on this value.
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
        // Only a fully mounted state counts; a read-only mount or removed storage returns false.
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

}
