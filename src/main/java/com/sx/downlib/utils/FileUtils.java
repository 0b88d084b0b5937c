/*
 * Static file helpers that work directly on java.io.File: a recursive suffix search that appends
 * to a list owned by the caller, a recursive delete, a create-if-missing for folders and a
 * byte-size formatter.
 */
package com.sx.downlib.utils;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Locale;

public class FileUtils {
    /**
     * Adds to list the paths of the files in folder whose names end with suffix; with
     * isIterative the sub-folders are searched too.
     */
    public static void searchFiles(String folder, String suffix, boolean isIterative, List<String> list) {
        File[] files = new File(folder).listFiles();
        // listFiles returns null when folder is not a directory or cannot be read, so the search
        // ends quietly and list is unchanged.
        if (files == null) return;
        for (File f : files) {
            // endsWith is case-sensitive: with suffix ".ts", a file named "A.TS" is skipped.
            if (f.isFile() && f.getName().endsWith(suffix)) {
                list.add(f.getPath());
            } else if (isIterative && f.isDirectory()) {
                searchFiles(f.getPath(), suffix, true, list);
            }
        }
    }

    /** Deletes the file, or the folder with all it holds; true when nothing of it is left. */
    public static boolean delFileUnRoot(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            // Children are deleted first because File.delete fails on a folder that is not empty;
            // if any child survives, the folder stays and the method returns false.
            for (File child : children) delFileUnRoot(child);
        }
        file.delete();
        return !file.exists();
    }

    /** Makes the folder (and its parents) if missing; returns its absolute path. */
    public static String isExistDir(String path) throws IOException {
        File dir = new File(path);
        // A folder that already exists passes at once; a path that exists as a plain file throws,
        // because mkdirs returns false for it.
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("Cannot create " + path);
        }
        return dir.getAbsolutePath();
    }

    /** The size in type's unit (1 B, 2 KB, 3 MB, 4 GB) with two decimals and the unit, e.g. "1.50MB". */
    public static String FormetFileSize(long size, int type) {
        String[] units = {"B", "KB", "MB", "GB"};
        // Divides by 1024 to the power type-1: size 1572864 with type 3 gives 1572864/1048576 =
        // 1.50, so "1.50MB"; a type outside 1..4 throws ArrayIndexOutOfBoundsException.
        return String.format(Locale.US, "%.2f%s", size / Math.pow(1024, type - 1), units[type - 1]);
    }
}
