package com.elrovex.choosefiles.filter;

import java.io.File;
import java.io.FileFilter;
import java.util.Locale;

/**
 * Accepts folders, and files whose extension is one of the types (case ignored, "pdf" or ".pdf");
 * with no types every file is accepted.
 */
public class LFileFilter implements FileFilter {
    private final String[] mTypes;

    public LFileFilter(String[] types) {
        mTypes = types;
    }

    @Override
    public boolean accept(File file) {
        // Folders always pass, so they can still be opened.
        if (file.isDirectory() || mTypes == null || mTypes.length == 0) {
            return true;
        }
        String name = file.getName();
        // Uses the last dot: "a.tar.gz" has extension "gz", and a name with no dot is rejected.
        int dot = name.lastIndexOf('.');
        if (dot < 0) {
            return false;
        }
        // Locale.ROOT keeps case mapping the same on every device locale.
        String extension = name.substring(dot + 1).toLowerCase(Locale.ROOT);
        for (String type : mTypes) {
            // ".PDF" becomes "pdf" and matches "x.pdf". Null entries match nothing.
            if (type != null && extension.equals(type.replaceFirst("^\\.", "").toLowerCase(Locale.ROOT))) {
                return true;
            }
        }
        return false;
    }
}
