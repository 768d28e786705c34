/*
 * Size, download and URL come from the local file, not the SDK's server.
 */
package com.tencent.imsdk.v2;

/** Stand-in for the Tencent IM SDK's file element: the file, its display name, UUID and size. */
public class V2TIMFileElem extends V2TIMElem {
    private final String mPath;
    private final String mFileName;
    private final String mUUID;
    private final int mFileSize;

    V2TIMFileElem(String path, String fileName) {
        mPath = path;
        mFileName = fileName;
        mUUID = newUUID();
        mFileSize = fileSize(path);
    }

    public String getPath() {
        return mPath;
    }

    public String getFileName() {
        return mFileName;
    }

    public String getUUID() {
        return mUUID;
    }

    public int getFileSize() {
        return mFileSize;
    }

    public void downloadFile(String path, V2TIMDownloadCallback callback) {
        download(mPath, path, callback);
    }

    public void getUrl(V2TIMValueCallback<String> callback) {
        url(mPath, callback);
    }
}
