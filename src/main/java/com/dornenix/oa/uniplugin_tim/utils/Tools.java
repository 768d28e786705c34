package com.dornenix.oa.uniplugin_tim.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class Tools {
    private static Tools instance;

    /**
     * Synchronized so that concurrent first calls still share one instance.
     */
    public static synchronized Tools getInstance() {
        if (instance == null) {
            instance = new Tools();
        }
        return instance;
    }

    /**
     * Turns a URI from JS into a file path: a file:// URI gives its path, a content:// URI is
     * read through the ContentResolver into a copy in the cache folder, and a plain path stays as
     * it is. Null when a content URI can't be read.
     */
    public String getPathFromUri(String uriString, Context context) {
        Uri uri = Uri.parse(uriString);
        // Only file and content URIs are handled here; a plain path has no scheme and is returned
        // unchanged.
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return uri.getPath();
        }
        if (!ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            return uriString;
        }
        ContentResolver resolver = context.getContentResolver();
        // The copy is named after the last path segment, so a later URI with the same segment
        // overwrites it.
        File copy = new File(context.getCacheDir(), uri.getLastPathSegment());
        try (InputStream in = resolver.openInputStream(uri); OutputStream out = new FileOutputStream(copy)) {
            if (in == null) {
                return null;
            }
            byte[] buffer = new byte[8192];
            // read returns -1 at the end of the stream, which ends the loop.
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return copy.getPath();
        } catch (IOException e) {
            return null;
        }
    }
}
