package com.elrovex.choosefiles.utils;

import java.io.File;
import java.io.FileFilter;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class FileUtils {
    private static final String[] UNITS = {"B", "KB", "MB", "GB", "TB"};

    /**
     * The entries of a folder that the filter accepts, folders first, then files, each by name.
     * Files are also kept by size: at least size bytes when isGreater, else at most size bytes.
     * A missing or unreadable folder gives an empty list.
     */
    public static List<File> getFileList(String path, FileFilter filter, boolean isGreater, long size) {
        List<File> list = listBySize(path, filter, isGreater, size, true);
        Collections.sort(list, new Comparator<File>() {
            @Override
            public int compare(File f1, File f2) {
                if (f1.isDirectory() != f2.isDirectory()) {
                    return f1.isDirectory() ? -1 : 1;
                }
                return f1.getName().compareToIgnoreCase(f2.getName());
            }
        });
        return list;
    }

    /**
     * The files (not folders) directly in dir, chosen as in getFileList, unsorted; callers sort them
     * newest first. A missing folder gives an empty list.
     */
    public static List<File> getRecentFilesByDir(String dir, FileFilter filter, boolean isGreater, long size) {
        return listBySize(dir, filter, isGreater, size, false);
    }

    private static List<File> listBySize(String path, FileFilter filter, boolean isGreater, long size, boolean withFolders) {
        List<File> list = new ArrayList<>();
        // listFiles gives null for a missing path, a path that is not a folder, or one that can't
        // be read.
        File[] files = path == null ? null : new File(path).listFiles(filter);
        if (files == null) {
            return list;
        }
        for (File file : files) {
            // The size rule only applies to files. Folders are kept or dropped as a whole.
            if (file.isDirectory()) {
                if (withFolders) {
                    list.add(file);
                }
            } else if (isGreater ? file.length() >= size : file.length() <= size) {
                list.add(file);
            }
        }
        return list;
    }

    /** E.g. 0 gives "0 B", 1536 gives "1.5 KB", 3 * 1024 * 1024 gives "3 MB". */
    public static String getReadableFileSize01(long size) {
        // Negative sizes print as "0 B".
        double value = Math.max(size, 0);
        int unit = 0;
        // Stops at TB, so 2048 TB stays "2048 TB".
        while (value >= 1024 && unit < UNITS.length - 1) {
            value /= 1024;
            unit++;
        }
        // Locale.US keeps "." as the decimal mark on every device.
        return new DecimalFormat("0.##", DecimalFormatSymbols.getInstance(Locale.US)).format(value) + " " + UNITS[unit];
    }
}
