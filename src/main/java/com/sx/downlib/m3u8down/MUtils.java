/*
 * Downloads an M3U8 playlist over HTTP and turns it into an M3U8 object. The object holds the base
 * path, the index name, the segment list and a rewritten copy of the playlist lines, where
 * segments and the key point to local files. parseIndex reads line by line and calls itself when
 * it meets a nested playlist. getLimitM3U8Ts narrows a parsed segment list to a requested time
 * range, and quChong builds the URL of a nested playlist.
 */
package com.sx.downlib.m3u8down;

import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;

public class MUtils {
    /**
     * 解析m3u8链接
     *
     * @return 解析得到的M3U8，响应码不是200时返回null
     */
    public static M3U8 parseIndex(String url) throws IOException {
        Log.e("parseIndex=url=", url);
        String backUrl = null;
        BufferedReader reader = null;
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
            //可能被重定向
            backUrl = conn.getURL().toString();
            reader = new BufferedReader(new InputStreamReader(conn
                    .getInputStream()));
        } else {
            return null;
        }
        String tmp = null;
        M3U8 ret = new M3U8();
        //分离出基本路径  以便拼接TS路径  用于处理index.m3u8与ts文件不在同一路径的情况
        //考虑有重定向的可能性
        String basePath = backUrl.substring(0, backUrl.lastIndexOf("/") + 1);
        ret.setBasepath(basePath);
        ret.setIndexName(backUrl.substring(backUrl.lastIndexOf("/") + 1, backUrl.length()));
        String lastTsPath = "";
        //当前ts的时长，每加入一个ts后归零
        float tsDuration = 0.0F;
        boolean isEnd = false;
        boolean isKey = false;
        // The flags carry across lines: each DISCONTINUITY tag flips isEnd, and isKey is set once
        // the first key line has been rewritten.
        while ((tmp = reader.readLine()) != null) {

            if (tmp.endsWith("DISCONTINUITY")) {
                if (isEnd) {
                    isEnd = false;
                } else {
                    isEnd = true;
                }
                continue;
            }

            // While isEnd is set, every line except an ENDLIST line is dropped, so the lines
            // between the first and second DISCONTINUITY tags, and so on in pairs, are left out of
            // both lists. Only the first key line is kept.
            if (isEnd && !tmp.endsWith("ENDLIST") || tmp.startsWith("#EXT-X-KEY:METHOD") && isKey) {
                continue;
            }

            if (tmp.startsWith("#")) {
                //加密key改为指向本地的key.key
                if (tmp.startsWith("#EXT-X-KEY:METHOD")) {
                    // The key line is rewritten to the local "key.key"; the remote key URL has its
                    // quotes removed and is kept as is, or falls back to basePath + "key.key" when
                    // there is no URI. Attributes after the URI value, such as IV, stay on the line.
                    String[] split = tmp.split("URI=");
                    String rest = split.length == 2 ? split[1] : "";
                    // The regex keeps a quoted value or, if unquoted, the text up to the first
                    // comma. For "k.key",IV=X it gives "k.key", and the suffix ,IV=X is appended
                    // after the local URI.
                    String uri = rest.replaceAll("^(\"[^\"]*\"|[^,]*).*$", "$1");
                    ret.addLines(split[0] + "URI=\"key.key\"" + rest.substring(uri.length()));
                    if (split.length == 2) {
                        ret.setKeyUrl(uri.replace("\"", ""));
                    } else {
                        ret.setKeyUrl(basePath + "key.key");
                    }
                    isKey = true;
                } else {
                    ret.addLines(tmp);
                }

                if (tmp.startsWith("#EXTINF:")) {
                    //下一个ts的时长
                    String duration = tmp.substring(8);
                    if (duration.contains(",")) {
                        duration = duration.substring(0, duration.indexOf(","));//得到时长
                    }
                    tsDuration = Float.parseFloat(duration);
                }
            } else {
                ///这有可能是一个嵌套的index.m3u8
                if (tmp.endsWith("m3u8")) {
                    //不管是什么情况，可以用分隔符隔开的头部
                    if (tmp.indexOf("/ppvod") == 0) {
                        String[] split = basePath.split("/");
                        reader.close();
                        // The nested playlist's result replaces this one, and any lines already
                        // collected are dropped.
                        return parseIndex(split[0] + "//" + split[2] + tmp);
                    } else {
                        //网络连接并非一定是这种拼接方式
                        reader.close();
                        return parseIndex(quChong(basePath, tmp));
                    }
                }
                else if (tmp.length() > 5 && "http".equals(tmp.substring(0, 4))) {
                    // An absolute segment keeps its full URL for downloading, while the rewritten
                    // line holds only a local file name.
                    ret.addTs(new M3U8Ts(tmp, tsDuration));
                    String localTsFilePath = tmp.substring(tmp.lastIndexOf("/") + 1);
                    if (localTsFilePath.length() < 5) {
                        String[] split = tmp.split("/");
                        localTsFilePath = split[split.length - 2] + "_" + split[split.length - 1];
                    }
                    ret.addLines(localTsFilePath);
                    // Resetting the duration keeps it from carrying over to a segment that has no
                    // #EXTINF of its own.
                    tsDuration = 0.0F;
                } else {
                    String localTsFilePath = tmp.substring(tmp.lastIndexOf("/") + 1);
                    ret.addTs(new M3U8Ts(localTsFilePath, tsDuration));
                    ret.addLines(localTsFilePath);
                    lastTsPath = tmp;
                    tsDuration = 0.0F;
                }
            }
        }
        //如果ts放到另外的文件夹中时需要处理是否更新
        if (basePath.contains("/ppvod/")) {
            ret.setBasepath(basePath.replace("/ppvod/", lastTsPath.substring(0, lastTsPath.lastIndexOf("/") + 1)));
        }
        reader.close();
        return ret;
    }

    /**
     * -1 marks an open start or end of the range. Bounds are compared with each segment's
     * getLongDate and are inclusive.
     */
    public static List<M3U8Ts> getLimitM3U8Ts(M3U8 m3u8) {
        List<M3U8Ts> ts = new ArrayList<>();
        // If the requested range goes past the playlist's own start or end, the full list is
        // returned; an open start (-1) does not go past it.
        if ((m3u8.getStartDownloadTime() < m3u8.getStartTime() && m3u8.getStartDownloadTime() != -1 || m3u8.getEndDownloadTime() > m3u8.getEndTime())) {
            return m3u8.getTsList();
        }
        if (m3u8.getStartDownloadTime() == -1 && m3u8.getEndDownloadTime() == -1
                || m3u8.getEndDownloadTime() <= m3u8.getStartDownloadTime()) {
            ts = m3u8.getTsList();
        } else if (m3u8.getStartDownloadTime() == -1 && m3u8.getEndDownloadTime() > -1) {
            for (M3U8Ts ts1 : m3u8.getTsList()) {
                if (ts1.getLongDate() <= m3u8.getEndDownloadTime()) {
                    ts.add(ts1);
                }
            }
        } else if (m3u8.getStartDownloadTime() > -1 && m3u8.getEndDownloadTime() == -1) {
            for (M3U8Ts ts1 : m3u8.getTsList()) {
                if (ts1.getLongDate() >= m3u8.getStartDownloadTime()) {
                    ts.add(ts1);
                }
            }
        } else {
            // With start 100, end 200 and segment dates 90, 150 and 200, the segments at 150 and
            // 200 are kept.
            for (M3U8Ts ts1 : m3u8.getTsList()) {
                if (m3u8.getStartDownloadTime() <= ts1.getLongDate() && ts1.getLongDate() <= m3u8.getEndDownloadTime()) {
                    ts.add(ts1);
                }
            }
        }
        Log.e("hdltag", "getLimitM3U8Ts(MUtils.java:152):" + ts);
        return ts;
    }

    /**
     * 将基本路径与相对路径拼接，去掉重复的路径段
     */
    public static String quChong(String backUrl, String tmp) {
        List<String> lists = new ArrayList<>();
        String[] backs = backUrl.split("/");
        String[] tmps = tmp.split("/");
        // The first three parts of the base are scheme, empty part and host, so they are skipped
        // here.
        for (int i = 0; i < backs.length - 3; i++) {
            lists.add(backs[i + 3]);
        }
        for (int i = 0; i < tmps.length; i++) {
            lists.add(tmps[i]);
        }
        LinkedHashSet<String> hashSet = new LinkedHashSet<>(lists.size());
        hashSet.addAll(lists);
        lists.clear();
        lists.addAll(hashSet);
        String s = backs[0] + "//" + backs[2];
        for (int i = 0; i < lists.size(); i++) {
            // Empty parts, such as the one from a leading slash, are skipped so no double slash
            // appears.
            if (!TextUtils.isEmpty(lists.get(i))) {
                s += "/" + lists.get(i);
            }
        }
        return s;
    }


}
