/*
 * Shows a browsable file list rooted at external storage, or at the path passed in the activity's
 * "extra_options" ParamEntity, and records picks in MainActivity.listSelectedFiles, the list the
 * activity's pages share. onViewCreated binds the views, and initData, which needs those views,
 * reads the options, builds the filter and PathAdapter, then wires the listeners. An item click
 * opens a folder, toggles a file in multi mode, or picks one file in choose mode, and the back
 * control climbs to the parent folder. chooseDone returns the shared list to the caller under
 * "respond" and finishes the activity.
 */
package com.elrovex.choosefiles;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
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
import com.elrovex.choosefiles.utils.StringUtils;
import com.elrovex.choosefiles.widget.EmptyRecyclerView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class InnerSdcardFragment extends BaseFragment {
    private LinearLayout llPath;
    private TextView mTvPath;
    private TextView mTvBack;
    private Button mBtnAddBook;
    private EmptyRecyclerView mRecylerView;
    private View mEmptyView;
    private List<File> mListFiles;
    private PathAdapter mPathAdapter;
    private LFileFilter mFilter;
    private Menu mMenu;
    private boolean mIsAllSelected = false;
    /**
     * Absolute path of the folder on show; every list reload and the back control start from it.
     */
    private String mPath;
    private ParamEntity mParamEntity;

    public static InnerSdcardFragment newInstance(){
        return new InnerSdcardFragment();
    }

    @Override
    public View initView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_inner_sdcard,container,false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(view);
    }

    @Override
    public void initData(@Nullable Bundle savedInstanceState) {
        // Options are read from the hosting activity's intent, so the fragment sees the same
        // settings as MainActivity; code below calls getPath and other getters on it without a
        // null check, so the extra has to be present.
        mParamEntity = getActivity().getIntent().getParcelableExtra("extra_options");

        // Runs before the storage check so the button state is set even when storage is missing
        // and the list is never built.
        updateAddButton();

        if (! checkSDState()){
            Toast.makeText(getActivity(), R.string.lfile_NotFoundPath,Toast.LENGTH_SHORT).show();
            return;
        }

        // 进入文件夹选择界面
        mPath = mParamEntity.getPath();
        if (StringUtils.isEmpty(mPath))
            // 默认的文件夹路径
            mPath = Environment.getExternalStorageDirectory().getAbsolutePath();
        setShowPath(mPath);

        // The same filter, size bound and size direction are reused for every later reload, so
        // navigation keeps the caller's file types and size limit.
        mFilter = new LFileFilter(mParamEntity.getFileTypes());
        mListFiles = FileUtils.getFileList(mPath,mFilter,mParamEntity.isGreater(),mParamEntity.getFileSize());
        mPathAdapter = new PathAdapter(mListFiles,getActivity(),mFilter,mParamEntity.isMutilyMode(),mParamEntity.isGreater(),mParamEntity.getFileSize(),MainActivity.listSelectedFiles);
        mRecylerView.setLayoutManager(new LinearLayoutManager(getActivity(),LinearLayoutManager.VERTICAL,false));

        mPathAdapter.setmIconStyle(mParamEntity.getIconStyle());
        mRecylerView.setAdapter(mPathAdapter);
        mRecylerView.setmEmptyView(mEmptyView);

        // Listeners are attached last because they use mPathAdapter, which is only created a few
        // lines above.
        initListener();
    }
    /**
     * Opens the entry at position, which callers have already checked is a directory: it reloads
     * the list with the current filter, swaps it into the adapter and scrolls to the top so the
     * new folder isn't shown at the old offset.
     */
    private void chekInDirectory(int position){
        // 进入下一层文件夹
        mPath = mListFiles.get(position).getAbsolutePath();
        setShowPath(mPath);
        mListFiles = FileUtils.getFileList(mPath,mFilter,mParamEntity.isGreater(),mParamEntity.getFileSize());
        // 更新数据
        mPathAdapter.setmListData(mListFiles);
        mPathAdapter.notifyDataSetChanged();
        mRecylerView.scrollToPosition(0);
    }
    private void setShowPath(String path) {
        mTvPath.setText(path);
        // At the storage root the path bar is hidden; anywhere else it shows.
        if (path.equals(Environment.getExternalStorageDirectory().getAbsolutePath())){
            llPath.setVisibility(View.GONE);
        }else {
            llPath.setVisibility(View.VISIBLE);
        }
    }
    private void initListener() {
        mTvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // getParent returns null at the filesystem root, so the click then does nothing;
                // nothing else stops the climb, so it can go above the storage root.
                String path = new File(mPath).getParent();
                if (path == null)
                    return;
                mPath = path;
                mListFiles = FileUtils.getFileList(path, mFilter,mParamEntity.isGreater(),mParamEntity.getFileSize());
                mPathAdapter.setmListData(mListFiles);
                mPathAdapter.updateAllSelelcted();
                setShowPath(path);

                // 改变全选按钮状态
                if (mParamEntity != null && mParamEntity.getAddText() != null)
                    mBtnAddBook.setText(mParamEntity.getAddText());
                else
                    mBtnAddBook.setText(R.string.lfile_Selected);
            }
        });

        mPathAdapter.setOnItemClickListener(new PathAdapter.OnItemClickListener() {
            @Override
            public void click(int position) {
                // In multi mode a folder click navigates, and a file click toggles that file's
                // absolute path in the shared list.
                if (mParamEntity != null && mParamEntity.isMutilyMode()) {
                    if (mListFiles.get(position).isDirectory()) {
                        chekInDirectory(position);
                        mPathAdapter.updateAllSelelcted();

                        // 改变全选按钮状态
                        mIsAllSelected = false;
                        mBtnAddBook.setText(getString(R.string.lfile_Selected));
                    } else {
                        if (MainActivity.listSelectedFiles
                                .contains(mListFiles.get(position)
                                        .getAbsolutePath())) {

                            MainActivity.listSelectedFiles.remove(mListFiles.get(position)
                                    .getAbsolutePath());
                        } else {
                            // 判断是否超出最大选择数
                            if (mParamEntity != null && mParamEntity.getMaxNum() > 0 && (MainActivity.listSelectedFiles.size() + 1) > mParamEntity.getMaxNum()) {

                                Toast.makeText(getActivity(), R.string.lfile_OutSize, Toast.LENGTH_SHORT).show();
                                // The row is rebound from the unchanged data, so it keeps showing
                                // the refused file as not picked.
                                if (mPathAdapter != null)
                                    mPathAdapter.notifyItemChanged(position);
                                return;
                            }

                            MainActivity.listSelectedFiles
                                    .add(mListFiles.get(position)
                                            .getAbsolutePath());

                        }
                        // The label carries the live count, e.g. the add text followed by "( 2 )"
                        // after two picks.
                        if (mParamEntity != null && mParamEntity.getAddText() != null) {
                            mBtnAddBook.setText(mParamEntity.getAddText() + "( " + MainActivity.listSelectedFiles.size()
                                    + " )");
                        } else {
                            mBtnAddBook.setText(getString(R.string.lfile_Selected)
                                    + "( " + MainActivity.listSelectedFiles.size() + " )");
                        }

                        if (mParamEntity != null && mParamEntity.getMaxNum() > 0 && MainActivity.listSelectedFiles.size() > mParamEntity.getMaxNum()) {
                            Toast.makeText(getActivity(), R.string.lfile_OutSize, Toast.LENGTH_SHORT).show();
                            return;
                        }

                        // After every toggle the whole shared list is handed to
                        // CommonUtils.sendSelectedData, so each change is passed on at once rather
                        // than only on confirm.
                        CommonUtils.sendSelectedData(MainActivity.listSelectedFiles, getActivity());
                    }
                } else {
                    if (mListFiles.get(position).isDirectory()) {
                        chekInDirectory(position);
                    } else {
                        // In choose mode a single file click replaces any earlier pick and
                        // finishes at once; without choose mode files can't be picked in this
                        // branch, only folders opened.
                        if (mParamEntity != null && mParamEntity.isChooseMode()) {
                            MainActivity.listSelectedFiles.clear();
                            MainActivity.listSelectedFiles.add(mListFiles.get(position)
                                    .getAbsolutePath());
                            chooseDone();
                        }else{
                            Toast.makeText(getActivity(),R.string.lfile_ChooseTip,Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            }

        });

        mBtnAddBook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // In choose mode the button needs at least one pick; the caller's own
                // notFoundFiles message is preferred over the built-in one.
                if (mParamEntity != null && mParamEntity.isChooseMode() && MainActivity.listSelectedFiles.size() < 1) {
                    String notFoundFiles = mParamEntity.getNotFoundFiles();
                    if (TextUtils.isEmpty(notFoundFiles))
                        Toast.makeText(getActivity(), R.string.lfile_NotFoundBooks, Toast.LENGTH_SHORT).show();
                    else
                        Toast.makeText(getActivity(), notFoundFiles, Toast.LENGTH_SHORT).show();
                    return;
                }
                chooseDone();
            }
        });
    }

    // 选择完成
    private void chooseDone() {
        // Refuses to return a choose-mode result larger than a positive maxNum.
        if (mParamEntity != null && mParamEntity.isChooseMode() && mParamEntity != null && mParamEntity.getMaxNum() > 0 && MainActivity.listSelectedFiles.size() > mParamEntity.getMaxNum()) {
            Toast.makeText(getActivity(), R.string.lfile_OutSize, Toast.LENGTH_SHORT).show();
            return;
        }
        // With choose mode off the OK button picks the folder on show.
        if (mParamEntity != null && !mParamEntity.isChooseMode()) {
            // The folder path replaces any file picks, so the result holds exactly one entry.
            MainActivity.listSelectedFiles.clear();
            MainActivity.listSelectedFiles.add(mPath);
        }
        if (MainActivity.listSelectedFiles != null
                && MainActivity.listSelectedFiles.size() > 0) {
            Intent intent = new Intent();
            // The cast holds only while the shared field refers to an ArrayList, as its
            // initialiser makes it.
            intent.putStringArrayListExtra("respond", (ArrayList<String>) MainActivity.listSelectedFiles);
            // ChooseFilesModule.REQUEST_CODE is passed as the result code, so the caller has to
            // compare against that value rather than RESULT_OK.
            getActivity().setResult(ChooseFilesModule.REQUEST_CODE, intent);
            getActivity().finish();
        }
    }
    // 检查SD卡是否存在
    private boolean checkSDState() {
        return Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED);
    }
    /**
     * Without multi mode the button hides; without choose mode it is forced visible as an OK
     * button and multi mode is switched off on the shared options, so later clicks take the
     * single-pick branch and the button returns the current folder. Example: multi on and choose
     * off ends with a visible OK button and single-pick clicks.
     */
    private void updateAddButton() {


        if (mParamEntity != null && !mParamEntity.isMutilyMode()){
            mBtnAddBook.setVisibility(View.GONE);
        }
        if (mParamEntity != null && !mParamEntity.isChooseMode()){
            mBtnAddBook.setVisibility(View.VISIBLE);
            mBtnAddBook.setText(getString(R.string.lfile_OK));
            mParamEntity.setMutilyMode(false);
        }
    }

    /**
     * Only binds views; mParamEntity is assigned in initData, so the custom add text is applied
     * here only if the options are already loaded.
     */
    private void initView(View view) {
        mRecylerView = view.findViewById(R.id.recylerview);
        llPath = view.findViewById(R.id.layout_path);
        mTvPath = view.findViewById(R.id.tv_path);
        mTvBack = view.findViewById(R.id.tv_back);
        mBtnAddBook = view.findViewById(R.id.btn_addbook);
        mEmptyView = view.findViewById(R.id.empty_view);

        if (mParamEntity != null && mParamEntity.getAddText() != null){
            mBtnAddBook.setText(mParamEntity.getAddText());
        }
    }
}
