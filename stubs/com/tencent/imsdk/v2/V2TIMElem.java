/*
 * Downloads and URLs work on local files here: download copies the source file to dest in 64 KiB
 * chunks, reporting progress after each chunk, and url answers with a file URI, where the SDK
 * fetches from and links to its server. Callbacks run before the call returns, not asynchronously
 * as in the SDK.
 */
package com.tencent.imsdk.v2;

import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

/**
 * Stand-in for the Tencent IM SDK's message element base. It also holds what the media elements
 * share: their UUIDs, the download (a copy of the element's file to the given path, with
 * progress) and the file's URL.
 */
public class V2TIMElem {
    private static final int CHUNK = 64 * 1024;

    V2TIMElem() {
    }

    /** Stand-in for the SDK's download progress: bytes done and bytes in all. */
    public static class V2ProgressInfo {
        private final long mCurrentSize;
        private final long mTotalSize;

        V2ProgressInfo(long currentSize, long totalSize) {
            mCurrentSize = currentSize;
            mTotalSize = totalSize;
        }

        public long getCurrentSize() {
            return mCurrentSize;
        }

        public long getTotalSize() {
            return mTotalSize;
        }
    }

    static String newUUID() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    static int fileSize(String path) {
        if (path == null) {
            return 0;
        }
        return (int) new File(path).length();
    }

    static boolean fileExists(String path) {
        return path != null && new File(path).isFile();
    }

    /** Width and height of the image file, read from its bounds; 0 x 0 when it can't be read. */
    static int[] imageBounds(String path) {
        if (!fileExists(path)) {
            return new int[]{0, 0};
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        return new int[]{Math.max(options.outWidth, 0), Math.max(options.outHeight, 0)};
    }

    static void download(String source, String dest, V2TIMDownloadCallback callback) {
        V2TIMStore store = V2TIMStore.get();
        if (store.mLoginUser == null) {
            if (callback != null) {
                callback.onError(V2TIMStore.ERR_NOT_LOGGED_IN, "not logged in");
            }
            return;
        }
        if (!fileExists(source)) {
            if (callback != null) {
                callback.onError(V2TIMStore.ERR_FILE_IO, "file not found: " + source);
            }
            return;
        }
        File from = new File(source);
        File to = new File(dest);
        File parent = to.getAbsoluteFile().getParentFile();
        if (parent != null) {
            parent.mkdirs();
        }
        long total = from.length();
        long current = 0;
        String error = null;
        try (InputStream in = new FileInputStream(from); OutputStream out = new FileOutputStream(to)) {
            byte[] buffer = new byte[CHUNK];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
                current += n;
                if (callback != null) {
                    callback.onProgress(new V2ProgressInfo(current, total));
                }
            }
        } catch (IOException e) {
            error = e.getMessage();
        }
        if (callback == null) {
            return;
        }
        if (error != null) {
            callback.onError(V2TIMStore.ERR_FILE_IO, error);
            return;
        }
        if (total == 0) {
            callback.onProgress(new V2ProgressInfo(0, 0));
        }
        callback.onSuccess();
    }

    static void url(String path, V2TIMValueCallback<String> callback) {
        if (V2TIMStore.get().mLoginUser == null) {
            V2TIMStore.fail(callback, V2TIMStore.ERR_NOT_LOGGED_IN, "not logged in");
            return;
        }
        if (!fileExists(path)) {
            V2TIMStore.fail(callback, V2TIMStore.ERR_FILE_IO, "file not found: " + path);
            return;
        }
        V2TIMStore.ok(callback, fileUrl(path));
    }

    static String fileUrl(String path) {
        return path == null ? null : Uri.fromFile(new File(path)).toString();
    }
}
