/*
 * Lists files found in four fixed directories under external storage, newest first, and lets the
 * user pick from them. initData reads the picker options from the host activity's intent and
 * builds the adapter and list. It then scans the directories on a background thread and hands the
 * merged, sorted result to the adapter on the UI thread. Taps update the shared
 * MainActivity.listSelectedFiles. In multi-select mode each tap toggles one path and reports the
 * whole selection; in choose mode a tap replaces the selection and finishes the activity with it
 * as the result.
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

public class ComUseWechatFragment extends BaseFragment {
    private EmptyRecyclerView mRecylerView;
    private PathAdapter mPathAdapter;
    /**
     * Starts empty so the adapter has a list before the scan ends; the scan replaces it with the
     * sorted result, and the click handler indexes whichever list is current.
     */
    private List<File> mListFiles = new ArrayList<>();
    private View mEmptyView;
    /**
     * The four scan roots are resolved once, when the fragment is created, and are read only by
     * the background scan in initData.
     */
    private final String PATH_1 =
            Environment.getExternalStorageDirectory().getAbsolutePath() + "/tencent/MicroMsg/Download";
    private final String PATH_2 =
            Environment.getExternalStorageDirectory().getAbsolutePath() + "/Android/data/com.tencent.mm/MicroMsg/Download";
    private final String PATH_3 =
            Environment.getExternalStorageDirectory().getAbsolutePath() + "/Download/WeiXin";
    private final String PATH_4 =
            Environment.getExternalStorageDirectory().getAbsolutePath() + "/Pictures/WeiXin";
    private LFileFilter mFilter;
    /**
     * Picker options from the host intent; they decide the selection mode, the maximum count, the
     * file types and the icon style.
     */
    private ParamEntity paramEntity;

    public static ComUseWechatFragment newInstance() {
        return new ComUseWechatFragment();
    }

    @Override
    public View initView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_com_use_wechat, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Finds the list and empty views that initData wires up; the inflating initView overload
        // above only returns the layout.
        initView(view);
    }

    @Override
    public void initData(@Nullable Bundle savedInstanceState) {
        paramEntity = getActivity().getIntent().getParcelableExtra("extra_options");
        // Without mounted external storage nothing more is built: the adapter stays null, no click
        // listener is attached and no scan runs.
        if (!checkSDState()) {
            Toast.makeText(getActivity(), R.string.lfile_NotFoundPath, Toast.LENGTH_SHORT).show();
            return;
        }
        //Get suffix names
        mFilter = new LFileFilter(paramEntity.getFileTypes());
        // The adapter and the click handler share MainActivity.listSelectedFiles, so both work on
        // the same selection.
        mPathAdapter = new PathAdapter(mListFiles, getActivity(), mFilter, paramEntity.isMutilyMode(), paramEntity.isGreater(), 0, MainActivity.listSelectedFiles);
        mRecylerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        mPathAdapter.setmIconStyle(paramEntity.getIconStyle());
        mRecylerView.setAdapter(mPathAdapter);
        mRecylerView.setmEmptyView(mEmptyView);
        initListener();
        // File system scans run off the UI thread; the four results are concatenated in order 1 to
        // 4 before sorting.
        new Thread(new Runnable() {
            @Override
            public void run() {
                final List<File> filesList4 =
                        FileUtils.getRecentFilesByDir(PATH_4, mFilter, true, 0);
                final List<File> filesList3 =
                        FileUtils.getRecentFilesByDir(PATH_3, mFilter, true, 0);
                final List<File> filesList2 =
                        FileUtils.getRecentFilesByDir(PATH_2, mFilter, true, 0);
                final List<File> filesList1 =
                        FileUtils.getRecentFilesByDir(PATH_1, mFilter, true, 0);
                final List<File> allFiles = new ArrayList<>();
                allFiles.addAll(filesList1);
                allFiles.addAll(filesList2);
                allFiles.addAll(filesList3);
                allFiles.addAll(filesList4);
                // Nothing is shown if the fragment lost its activity while the scan was running.
                Activity activity = getActivity();
                if (activity == null)
                    return;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (allFiles != null && allFiles.size() > 0) {
                            File[] files = allFiles.toArray(new File[]{});
                            // Newest first
                            Arrays.sort(files, new Comparator<File>() {
                                @Override
                                public int compare(File file1, File file2) {
                                    // Returns only the sign instead of casting the long difference
                                    // to int, which could overflow; e.g. file1 at 100 and file2 at
                                    // 200 give diff 100 and return 1, so file2 sorts first.
                                    long diff = file2.lastModified() - file1.lastModified();
                                    if (diff > 0)
                                        return 1;
                                    else if (diff == 0)
                                        return 0;
                                    else
                                        return -1;
                                }

                                @Override
                                public boolean equals(Object obj) {
                                    return true;
                                }
                            });
                            // Arrays.asList gives a fixed-size list backed by the sorted array;
                            // the adapter shows this same list, so click positions match it.
                            mListFiles = Arrays.asList(files);
                        }
                        // Runs even when the scan found nothing, so the adapter still receives the
                        // list and refreshes.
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
                //Judging whether it is a multi-select mode
                if (paramEntity != null && paramEntity.isMutilyMode()) {
                    //Determine whether it is already in the collection
                    if (MainActivity.listSelectedFiles.contains(mListFiles.get(position).getAbsolutePath())) {
                        MainActivity.listSelectedFiles.remove(mListFiles.get(position).getAbsolutePath());
                    } else {
                        // A maximum of 0 or less means no limit; with a maximum of 3 and three
                        // paths selected, 3 + 1 > 3 rejects the tap, refreshes that row and sends
                        // nothing.
                        if (paramEntity != null && paramEntity.getMaxNum() > 0 && (MainActivity.listSelectedFiles.size() + 1) > paramEntity.getMaxNum()) {
                            Toast.makeText(getActivity(), R.string.lfile_OutSize, Toast.LENGTH_SHORT).show();
                            if (mPathAdapter != null)
                                mPathAdapter.notifyItemChanged(position);
                            return;
                        }
                        MainActivity.listSelectedFiles.add(mListFiles.get(position).getAbsolutePath());
                    }
                    // Rechecks after the toggle, so a selection that is still over the limit is
                    // not sent.
                    if (paramEntity != null && paramEntity.getMaxNum() > 0 && (MainActivity.listSelectedFiles.size()) > paramEntity.getMaxNum()) {
                        Toast.makeText(getActivity(), R.string.lfile_OutSize, Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // Each accepted toggle reports the full current selection, not just the tapped
                    // path.
                    CommonUtils.sendSelectedData(MainActivity.listSelectedFiles, getActivity());
                } else if (paramEntity != null && paramEntity.isChooseMode()) {
                    // Single choice: the shared list is reduced to exactly the tapped path before
                    // finishing.
                    MainActivity.listSelectedFiles.clear();
                    MainActivity.listSelectedFiles.add(mListFiles.get(position).getAbsolutePath());
                    chooseDone();
                    //single mode
                } else {
                    //click a file
                    Toast.makeText(getActivity(), R.string.lfile_ChooseTip, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Returns the selection under the "respond" extra, with ChooseFilesModule.REQUEST_CODE as the
     * result code, and closes the activity; an empty selection does nothing. The cast requires the
     * shared list to be an ArrayList at runtime.
     */
    private void chooseDone() {
        if (paramEntity != null && paramEntity.isChooseMode() && paramEntity != null && paramEntity.getMaxNum() > 0 && MainActivity.listSelectedFiles.size() > paramEntity.getMaxNum()) {
            Toast.makeText(getActivity(), R.string.lfile_OutSize, Toast.LENGTH_SHORT).show();
            return;
        }
        if (MainActivity.listSelectedFiles != null && MainActivity.listSelectedFiles.size() > 0) {
            Intent intent = new Intent();
            intent.putStringArrayListExtra("respond", (ArrayList<String>) MainActivity.listSelectedFiles);
            getActivity().setResult(ChooseFilesModule.REQUEST_CODE, intent);
            getActivity().finish();
        }
    }

    private void initView(View view) {
        mRecylerView = view.findViewById(R.id.recylerview);
        mEmptyView = view.findViewById(R.id.empty_view);
    }

    /**
     * True only when storage is mounted read-write; a read-only mount counts as unavailable.
     */
    private boolean checkSDState() {
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }
}
