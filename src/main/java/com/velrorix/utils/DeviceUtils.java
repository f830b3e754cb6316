package com.velrorix.utils;

import java.io.File;
import java.util.Locale;

/**
 * Sizes and removal of the app's files.
 */
public class DeviceUtils {
    public static long getFolderSize(File file) {
        File[] files = file.listFiles();
        if (files == null) return file.length();
        long size = 0;
        for (File f : files) size += f.isDirectory() ? getFolderSize(f) : f.length();
        return size;
    }

    /** "0B", "512B", "1.50KB", "2.00MB", "1.20GB". */
    public static String formatFileSize(long size) {
        if (size < 1024) return size + "B";
        String[] units = {"KB", "MB", "GB"};
        double v = size / 1024.0;
        int i = 0;
        while (v >= 1024 && i < units.length - 1) {
            v /= 1024;
            i++;
        }
        return String.format(Locale.US, "%.2f%s", v, units[i]);
    }

    /** Deletes what the folder holds, and the folder itself when deleteThisPath is set. */
    public static void deleteFolderFile(String path, boolean deleteThisPath) {
        File file = new File(path);
        File[] files = file.listFiles();
        if (files != null) {
            for (File f : files) deleteFolderFile(f.getAbsolutePath(), true);
        }
        if (deleteThisPath) file.delete();
    }
}
