/*
 * Carries the picker's options across an Intent as a Parcelable. The parcel constructor reads the
 * twelve fields in exactly the order writeToParcel writes them. A field added to one side must go
 * in at the same place on the other, or every later field is read from the wrong bytes. Booleans
 * travel as one byte each, and a string array or string may be null.
 */
package com.elrovex.choosefiles.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The picker's options, passed from ChooseFilesModule to MainActivity under "extra_options" and
 * read again by each page.
 */
public class ParamEntity implements Parcelable {
    private int mTheme;
    private boolean mMutilyMode;
    private int mIconStyle;
    private String[] mFileTypes;
    private int mMaxNum;
    /** Starts true so that options without "chooseMode" still let every page pick files. */
    private boolean mChooseMode = true;
    private String mBtnText;
    private String mPath;
    private boolean mIsGreater;
    /**
     * A byte bound for the size rule. Only the parcel constructor sets this field, mAddText and
     * mNotFoundFiles, so on an entity built with the empty constructor they stay 0 and null.
     */
    private long mFileSize;
    private String mAddText;
    private String mNotFoundFiles;

    public ParamEntity() {
    }

    /**
     * The read order must match writeToParcel exactly; the parcelled value replaces mChooseMode's
     * default of true.
     */
    protected ParamEntity(Parcel in) {
        mTheme = in.readInt();
        mMutilyMode = in.readByte() != 0;
        mIconStyle = in.readInt();
        // createStringArray gives null when writeStringArray was given null, so a null type list
        // survives the round trip.
        mFileTypes = in.createStringArray();
        mMaxNum = in.readInt();
        mChooseMode = in.readByte() != 0;
        mBtnText = in.readString();
        mPath = in.readString();
        mIsGreater = in.readByte() != 0;
        // readLong matches writeLong; reading an int here would shift every field after it.
        mFileSize = in.readLong();
        mAddText = in.readString();
        mNotFoundFiles = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mTheme);
        // Written as 1 for true and 0 for false; the reader treats any non-zero byte as true.
        dest.writeByte((byte) (mMutilyMode ? 1 : 0));
        dest.writeInt(mIconStyle);
        dest.writeStringArray(mFileTypes);
        dest.writeInt(mMaxNum);
        dest.writeByte((byte) (mChooseMode ? 1 : 0));
        dest.writeString(mBtnText);
        dest.writeString(mPath);
        dest.writeByte((byte) (mIsGreater ? 1 : 0));
        dest.writeLong(mFileSize);
        dest.writeString(mAddText);
        dest.writeString(mNotFoundFiles);
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    /**
     * Android looks up this public static CREATOR field to rebuild the object from a parcel, so
     * its name and modifiers must stay as they are.
     */
    public static final Creator<ParamEntity> CREATOR = new Creator<ParamEntity>() {
        @Override
        public ParamEntity createFromParcel(Parcel in) {
            return new ParamEntity(in);
        }

        @Override
        public ParamEntity[] newArray(int size) {
            // The array's entries start null and are filled in by the caller.
            return new ParamEntity[size];
        }
    };

    public void setTheme(int theme) {
        mTheme = theme;
    }

    public boolean isMutilyMode() {
        return mMutilyMode;
    }

    public void setMutilyMode(boolean mutilyMode) {
        mMutilyMode = mutilyMode;
    }

    public int getIconStyle() {
        return mIconStyle;
    }

    public void setIconStyle(int iconStyle) {
        mIconStyle = iconStyle;
    }

    /** The file types to list, e.g. {"pdf", "doc"}; null lists every file. */
    public String[] getFileTypes() {
        return mFileTypes;
    }

    public void setFileTypes(String[] fileTypes) {
        mFileTypes = fileTypes;
    }

    public int getMaxNum() {
        return mMaxNum;
    }

    public void setMaxNum(int maxNum) {
        mMaxNum = maxNum;
    }

    public boolean isChooseMode() {
        return mChooseMode;
    }

    public void setChooseMode(boolean chooseMode) {
        mChooseMode = chooseMode;
    }

    public String getBtnText() {
        return mBtnText;
    }

    public void setBtnText(String btnText) {
        mBtnText = btnText;
    }

    /** The folder the storage page opens first. */
    public String getPath() {
        return mPath;
    }

    public void setPath(String path) {
        mPath = path;
    }

    /** Whether files of at least getFileSize() bytes are kept (true) or files of at most that size. */
    public boolean isGreater() {
        return mIsGreater;
    }

    public void setGreater(boolean greater) {
        mIsGreater = greater;
    }

    public long getFileSize() {
        return mFileSize;
    }

    public String getAddText() {
        return mAddText;
    }

    public String getNotFoundFiles() {
        return mNotFoundFiles;
    }
}
