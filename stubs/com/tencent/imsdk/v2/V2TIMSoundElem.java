/*
 * The UUID and size are fixed when the element is built; download and URL go through V2TIMElem
 * helpers.
 */
package com.tencent.imsdk.v2;

/** Stand-in for the Tencent IM SDK's sound element: the sound file, its UUID, size and duration (s). */
public class V2TIMSoundElem extends V2TIMElem {
    private final String mPath;
    private final String mUUID;
    private final int mDataSize;
    private final int mDuration;

    V2TIMSoundElem(String path, int duration) {
        mPath = path;
        mUUID = newUUID();
        mDataSize = fileSize(path);
        mDuration = duration;
    }

    public String getPath() {
        return mPath;
    }

    public String getUUID() {
        return mUUID;
    }

    public int getDataSize() {
        return mDataSize;
    }

    public int getDuration() {
        return mDuration;
    }

    public void downloadSound(String path, V2TIMDownloadCallback callback) {
        download(mPath, path, callback);
    }

    public void getUrl(V2TIMValueCallback<String> callback) {
        url(mPath, callback);
    }
}
