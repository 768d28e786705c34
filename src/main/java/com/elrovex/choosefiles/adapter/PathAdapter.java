package com.elrovex.choosefiles.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.elrovex.choosefiles.R;

import java.io.File;
import java.io.FileFilter;
import java.util.List;

/**
 * Rows of folders and files: an icon in the colours of the icon style, the name, and in multi mode
 * a check box on each file that shows whether its path is in the shared selection.
 */
public class PathAdapter extends RecyclerView.Adapter<PathAdapter.PathViewHolder> {
    private List<File> mListData;
    private final Context mContext;
    private final boolean mMutilyMode;
    /**
     * Held by reference, so changes others make show at the next bind.
     */
    private final List<String> mSelectedPaths;
    private int mIconStyle;
    private OnItemClickListener mListener;

    public interface OnItemClickListener {
        void click(int position);
    }

    /**
     * The list is shown as given (callers list it with the filter and size rule passed here, which
     * the rows do not apply again) and is never changed; selectedPaths is read, never written.
     */
    public PathAdapter(List<File> listData, Context context, FileFilter fileFilter, boolean mutilyMode,
                       boolean isGreater, long fileSize, List<String> selectedPaths) {
        mListData = listData;
        mContext = context;
        mMutilyMode = mutilyMode;
        mSelectedPaths = selectedPaths;
    }

    @NonNull
    @Override
    public PathViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_path, parent, false);
        return new PathViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final PathViewHolder holder, int position) {
        final File file = mListData.get(position);
        boolean folder = file.isDirectory();
        holder.mIvType.setImageResource(iconOf(folder));
        holder.mTvName.setText(file.getName());
        // Folders never show a check box in either mode. Single mode shows none at all.
        holder.mCbChoose.setVisibility(mMutilyMode && !folder ? View.VISIBLE : View.GONE);
        holder.mCbChoose.setChecked(isSelected(file));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Read at click time because the position at bind can be stale after inserts or
                // removals. NO_POSITION means the row is being removed.
                int pos = holder.getBindingAdapterPosition();
                if (pos == RecyclerView.NO_POSITION || mListener == null)
                    return;
                mListener.click(pos);
                // The listener may have added or removed the file; the box shows the outcome.
                holder.mCbChoose.setChecked(isSelected(file));
            }
        });
    }

    @Override
    public int getItemCount() {
        return mListData == null ? 0 : mListData.size();
    }

    private boolean isSelected(File file) {
        // Matches on the absolute path, so the shared selection must store absolute paths.
        return mSelectedPaths != null && mSelectedPaths.contains(file.getAbsolutePath());
    }

    /** Style 0 is yellow, 2 green, and 1 (the default) or any other value blue. */
    private int iconOf(boolean folder) {
        switch (mIconStyle) {
            case 0:
                return folder ? R.drawable.lfile_folder_style0 : R.drawable.lfile_file_style0;
            case 2:
                return folder ? R.drawable.lfile_folder_style2 : R.drawable.lfile_file_style2;
            default:
                return folder ? R.drawable.lfile_folder_style1 : R.drawable.lfile_file_style1;
        }
    }

    public void setmIconStyle(int iconStyle) {
        mIconStyle = iconStyle;
    }

    /**
     * Does not notify; callers must call a notify method to redraw the rows.
     */
    public void setmListData(List<File> listData) {
        mListData = listData;
    }

    /** Shows every row's check box again from the shared selection. */
    public void updateAllSelelcted() {
        // Rebinds every row, and each bind reads its check state from the selection again.
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mListener = listener;
    }

    static class PathViewHolder extends RecyclerView.ViewHolder {
        private final ImageView mIvType;
        private final TextView mTvName;
        private final CheckBox mCbChoose;

        /**
         * item_path must contain iv_type, tv_name and cb_choose.
         */
        PathViewHolder(View itemView) {
            super(itemView);
            mIvType = itemView.findViewById(R.id.iv_type);
            mTvName = itemView.findViewById(R.id.tv_name);
            mCbChoose = itemView.findViewById(R.id.cb_choose);
        }
    }
}
