/*
 * Every value is fixed at construction: the two UUIDs come from newUUID, and both sizes and the
 * snapshot's width and height come from fileSize and imageBounds on the given paths.
 */
package com.tencent.imsdk.v2;

/**
 * Stand-in for the Tencent IM SDK's video element: the video file (UUID, size, type, duration in
 * seconds) and its snapshot image (UUID, size, width, height).
 */
public class V2TIMVideoElem extends V2TIMElem {
    private final String mVideoPath;
    private final String mVideoType;
    private final String mVideoUUID;
    private final int mVideoSize;
    private final int mDuration;
    private final String mSnapshotPath;
    private final String mSnapshotUUID;
    private final int mSnapshotSize;
    private final int mSnapshotWidth;
    private final int mSnapshotHeight;

    V2TIMVideoElem(String videoPath, String videoType, int duration, String snapshotPath) {
        mVideoPath = videoPath;
        mVideoType = videoType;
        mVideoUUID = newUUID();
        mVideoSize = fileSize(videoPath);
        mDuration = duration;
        mSnapshotPath = snapshotPath;
        mSnapshotUUID = newUUID();
        mSnapshotSize = fileSize(snapshotPath);
        int[] bounds = imageBounds(snapshotPath);
        mSnapshotWidth = bounds[0];
        mSnapshotHeight = bounds[1];
    }

    public String getVideoPath() {
        return mVideoPath;
    }

    public String getVideoUUID() {
        return mVideoUUID;
    }

    public int getVideoSize() {
        return mVideoSize;
    }

    public int getDuration() {
        return mDuration;
    }

    public String getSnapshotPath() {
        return mSnapshotPath;
    }

    public String getSnapshotUUID() {
        return mSnapshotUUID;
    }

    public int getSnapshotSize() {
        return mSnapshotSize;
    }

    public int getSnapshotWidth() {
        return mSnapshotWidth;
    }

    public int getSnapshotHeight() {
        return mSnapshotHeight;
    }

    public void downloadVideo(String path, V2TIMDownloadCallback callback) {
        download(mVideoPath, path, callback);
    }

    public void downloadSnapshot(String path, V2TIMDownloadCallback callback) {
        download(mSnapshotPath, path, callback);
    }

    public void getVideoUrl(V2TIMValueCallback<String> callback) {
        url(mVideoPath, callback);
    }

    public void getSnapshotUrl(V2TIMValueCallback<String> callback) {
        url(mSnapshotPath, callback);
    }
}
