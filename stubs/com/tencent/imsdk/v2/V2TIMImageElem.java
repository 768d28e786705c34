package com.tencent.imsdk.v2;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Tencent IM SDK's image element: the sent file and its origin (type 0), thumb
 * (1) and large (2) images, each with its own UUID; all three are that same file here.
 */
public class V2TIMImageElem extends V2TIMElem {
    static final int TYPE_ORIGIN = 0;
    static final int TYPE_THUMB = 1;
    static final int TYPE_LARGE = 2;

    private final String mPath;
    private final List<V2TIMImage> mImageList = new ArrayList<>();

    V2TIMImageElem(String path) {
        mPath = path;
        int size = fileSize(path);
        int[] bounds = imageBounds(path);
        // All three images share one path, size and bounds here, while the real SDK keeps thumb
        // and large as smaller scaled copies.
        for (int type : new int[]{TYPE_ORIGIN, TYPE_THUMB, TYPE_LARGE}) {
            mImageList.add(new V2TIMImage(path, newUUID(), type, size, bounds[0], bounds[1]));
        }
    }

    public String getPath() {
        return mPath;
    }

    public List<V2TIMImage> getImageList() {
        return mImageList;
    }

    /** Stand-in for one stored size of the image: UUID, type, size, width, height and its URL. */
    public static class V2TIMImage {
        private final String mPath;
        private final String mUUID;
        private final int mType;
        private final int mSize;
        private final int mWidth;
        private final int mHeight;

        V2TIMImage(String path, String uuid, int type, int size, int width, int height) {
            mPath = path;
            mUUID = uuid;
            mType = type;
            mSize = size;
            mWidth = width;
            mHeight = height;
        }

        public String getUUID() {
            return mUUID;
        }

        public int getType() {
            return mType;
        }

        public int getSize() {
            return mSize;
        }

        public int getWidth() {
            return mWidth;
        }

        public int getHeight() {
            return mHeight;
        }

        public String getUrl() {
            return fileUrl(mPath);
        }

        public void downloadImage(String path, V2TIMDownloadCallback callback) {
            download(mPath, path, callback);
        }
    }
}
