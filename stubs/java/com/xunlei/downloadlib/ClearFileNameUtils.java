// Stand-in for com.xunlei.downloadlib.ClearFileNameUtils (not served): makes a name safe as a file name.
package com.xunlei.downloadlib;

public class ClearFileNameUtils {
    public static String clearName(String name) {
        String clean = name == null ? "" : name.replaceAll("[\\\\/:*?\"<>|\\p{Cntrl}]", "_").trim();
        return clean.isEmpty() || clean.equals(".") || clean.equals("..") ? "download" : clean;
    }
}
