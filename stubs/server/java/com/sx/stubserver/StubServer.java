// Stand-in for the app's servers: config lines, search sites, live list, pictures, users, HLS, downloads and site pages.
package com.sx.stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;

public class StubServer {
    /** Search lines 1 and 2 hold different items; line 3 ("聚合资源") holds all. line|id|name|year|area|note|episodes */
    private static final String[] MOVIES = {
            "1|101|星河旅人|2019|大陆|HD|1", "1|102|海边小镇|2021|香港|更新至3集|3", "1|103|山间来信|2018|台湾|HD|1",
            "1|104|城市夜行|2020|大陆|完结|2", "2|201|星河往事|2022|日本|更新至2集|2", "2|202|海边晚风|2017|韩国|HD|1",
            "2|203|雪地足迹|2023|美国|完结|3"};
    private static final String[] LINE_NAMES = {"资源一", "资源二", "聚合资源"};
    private static final String[] LINE_AC = {"videolist", "detail", "videolist"};
    private static final String[] PIC_TYPES = {"风景", "动漫", "人像", "壁纸"};
    private static final String[] WORDS = {"海边", "山间", "城市", "花园", "雪地"};
    private static final int SETS = 60, PICS_PER_SET = 3, PAGE = 10, LIVES = 25;
    /** The HLS index in order: the movie's segments with one ad between a pair of DISCONTINUITY lines. */
    private static final List<String> HLS_SEGS = Arrays.asList("seg0", "seg1", "ad0", "seg2");
    private static final Color[] COLORS = {new Color(0xE57373), new Color(0x81C784), new Color(0x64B5F6), new Color(0xFFB74D)};
    static final byte[] KEY = "sxmv-stub-key-16".getBytes(StandardCharsets.US_ASCII);

    private final HttpServer http;
    private volatile int version = 401;
    private final byte[] apk = makeApk();
    private final String apkMd5 = md5(apk);
    /**
     * The 200 KiB sample is filled with a byte pattern and has no MP4 boxes, so a player cannot
     * decode it, although it is served as video/mp4.
     */
    private final byte[] sample = new byte[200 * 1024];
    private final byte[][] jpgs = new byte[COLORS.length][], pngHeads = new byte[COLORS.length][];
    private final Map<String, String> users = new ConcurrentHashMap<>();
    private final Map<Integer, int[]> counts = new HashMap<>(); // pid -> {zan, fav}
    private final Map<Integer, List<Map<String, Object>>> comments = new HashMap<>();

    private StubServer(int port) throws IOException {
        for (int i = 0; i < sample.length; i++) sample[i] = (byte) (i * 31 + i / 256);
        for (int i = 0; i < COLORS.length; i++) {
            jpgs[i] = image(COLORS[i], 120, 160, "jpg");
            pngHeads[i] = pngHead(image(COLORS[i], 1, 1, "png"));
        }
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stubserver");
            t.setDaemon(true);
            return t;
        }));
        http.createContext("/", ex -> {
            try {
                handle(ex);
            } catch (Exception e) {
                send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
            } finally {
                ex.close();
            }
        });
        http.start();
    }

    public static StubServer start(int port) throws IOException {
        return new StubServer(port);
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    public String getBaseUrl() {
        return "http://127.0.0.1:" + getPort() + "/";
    }

    /** Version code v of the line config (401 = the app's own; newer offers the update). */
    public void setVersion(int v) {
        version = v;
    }

    public void stop() {
        http.stop(0);
    }

    public static void main(String[] args) throws IOException {
        int port = 8631, v = 401;
        for (int i = 0; i + 1 < args.length; i += 2) {
            if (args[i].equals("--port")) port = Integer.parseInt(args[i + 1]);
            if (args[i].equals("--version")) v = Integer.parseInt(args[i + 1]);
        }
        StubServer s = start(port);
        s.setVersion(v);
        System.out.println("StubServer at " + s.getBaseUrl() + " (config version " + v + ")");
    }

    private void handle(HttpExchange ex) throws Exception {
        String path = ex.getRequestURI().getPath().substring(1);
        Map<String, String> q = query(ex.getRequestURI().getRawQuery());
        String host = ex.getRequestHeaders().getFirst("Host");
        String base = host == null ? getBaseUrl() : "http://" + host + "/";
        Matcher m;
        if ((m = Pattern.compile("config/line([12])\\.json").matcher(path)).matches()) {
            json(ex, map("on", q.getOrDefault("on", base + "site/movie/"), "bt", base + "site/bt/", "eb", base + "site/ebook/",
                    "mh", base + "site/mh/", "b", "", "jj", "版本" + version + ":\n1.修复部分已知Bug", "v", version,
                    "dw", base + "app/sxmv.apk", "sh", base + "site/share/", "hb", "1.当前线路" + m.group(1) + "\n2.好用请分享给小伙伴",
                    "md", apkMd5, "ux", "false"));
        } else if (path.equals("search/config.json")) {
            List<Object> lines = new ArrayList<>();
            for (int i = 0; i < LINE_NAMES.length; i++)
                lines.add(map("XL_Name", LINE_NAMES[i], "XL_BaseUrl", base + "zy/" + (i + 1) + "/api.php", "XL_AC", LINE_AC[i]));
            json(ex, map("Code", 200, "Msg", "ok", "Data", lines));
        } else if ((m = Pattern.compile("zy/([123])/api\\.php").matcher(path)).matches()) {
            zy(ex, Integer.parseInt(m.group(1)), q, base);
        } else if (path.equals("live/list.json")) {
            int pg = num(q.get("pg"), 1);
            List<Object> data = new ArrayList<>();
            for (int i = (pg - 1) * PAGE + 1; i <= Math.min(pg * PAGE, LIVES); i++)
                data.add(map("title", "直播频道" + i, "url", base + "hls/master.m3u8"));
            json(ex, map("pg", pg, "pagecount", (LIVES + PAGE - 1) / PAGE, "data", data));
        } else if (path.startsWith("pic/api/")) {
            pic(ex, path.substring(8), q, base);
        } else if ((m = Pattern.compile("pic/img/(\\d+)_(\\d+)\\.jpg").matcher(path)).matches()) {
            // The middle picture of each set hides behind a 123-byte PNG (ImageJieQuUtils strips it on download).
            int pid = Integer.parseInt(m.group(1)), k = Integer.parseInt(m.group(2)), c = (pid + k) % COLORS.length;
            send(ex, 200, "image/jpeg", k == 2 ? concat(pngHeads[c], jpgs[c]) : jpgs[c]);
        } else if (path.equals("user/reg.php") || path.equals("user/login.php")) {
            String u = q.get("uname"), p = q.get("upwd");
            if (u == null || u.isEmpty() || p == null || p.isEmpty()) json(ex, map("code", 2, "msg", "用户名或密码为空"));
            else if (path.equals("user/reg.php"))
                json(ex, users.putIfAbsent(u, p) == null ? map("code", 0, "msg", "注册成功") : map("code", 1, "msg", "用户名已存在"));
            else json(ex, p.equals(users.get(u)) ? map("code", 0, "msg", "登录成功") : map("code", 1, "msg", "用户名或密码错误"));
        } else if (path.startsWith("hls/")) {
            hls(ex, path.substring(path.lastIndexOf('/') + 1));
        } else if (path.equals("files/sample.mp4")) {
            file(ex, "video/mp4", sample);
        } else if (path.equals("app/sxmv.apk")) {
            file(ex, "application/vnd.android.package-archive", apk);
        } else if ((m = Pattern.compile("site/(\\w+)/(?:(\\d+)\\.html)?").matcher(path)).matches()) {
            site(ex, m.group(1), m.group(2), base);
        } else {
            send(ex, 404, "text/plain", ("not found: " + path).getBytes(StandardCharsets.UTF_8));
        }
    }

    /** Resource site: ?ac=list&wd=KW lists matching items; ?ac=AC&ids=1,2 gives their details with episodes. */
    private void zy(HttpExchange ex, int line, Map<String, String> q, String base) throws IOException {
        String ac = q.getOrDefault("ac", ""), wd = q.getOrDefault("wd", "");
        List<String> ids = Arrays.asList(q.getOrDefault("ids", "").split(","));
        boolean list = ac.equals("list");
        if (!list && !ac.equals(LINE_AC[line - 1])) {
            send(ex, 400, "text/plain", ("unknown ac " + ac).getBytes(StandardCharsets.UTF_8));
            return;
        }
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?><rss version=\"5.1\"><list page=\"1\">");
        for (String mv : MOVIES) {
            String[] f = mv.split("\\|");
            if (line != 3 && !f[0].equals(String.valueOf(line))) continue;
            if (list ? !f[2].contains(wd) : !ids.contains(f[1])) continue;
            if (list) {
                sb.append("<video><id>").append(f[1]).append("</id><tid>1</tid><name><![CDATA[").append(f[2])
                        .append("]]></name><note><![CDATA[").append(f[5]).append("]]></note></video>");
                continue;
            }
            StringBuilder eps = new StringBuilder();
            for (int e = 1; e <= Integer.parseInt(f[6]); e++)
                eps.append(e > 1 ? "#" : "").append("第").append(e).append("集$").append(base).append("hls/master.m3u8");
            sb.append("<video><id>").append(f[1]).append("</id><tid>1</tid><name><![CDATA[").append(f[2])
                    .append("]]></name><type>电影</type><pic>").append(base).append("pic/img/").append(f[1]).append("_1.jpg</pic><area>")
                    .append(f[4]).append("</area><year>").append(f[3]).append("</year><note><![CDATA[").append(f[5])
                    .append("]]></note><dl><dd flag=\"m3u8\"><![CDATA[").append(eps).append("]]></dd></dl></video>");
        }
        send(ex, 200, "text/xml; charset=utf-8", sb.append("</list></rss>").toString().getBytes(StandardCharsets.UTF_8));
    }

    private void pic(HttpExchange ex, String api, Map<String, String> q, String base) throws IOException {
        if (api.equals("listjson.php")) {
            // t missing (the main screen's prefetch sends type=1) or empty means every type, as the gallery's first page.
            String t = q.getOrDefault("t", ""), wd = q.getOrDefault("wd", "");
            int pg = num(q.get("pg"), 1), n = 0;
            List<Object> data = new ArrayList<>();
            for (int pid = 1; pid <= SETS; pid++) {
                String title = WORDS[pid % WORDS.length] + PIC_TYPES[(pid - 1) % PIC_TYPES.length] + " No." + pid;
                if (!t.isEmpty() && !t.equals(String.valueOf((pid - 1) % PIC_TYPES.length + 1)) || !title.contains(wd)) continue;
                if (n++ / PAGE != pg - 1) continue;
                StringBuilder urls = new StringBuilder();
                for (int k = 1; k <= PICS_PER_SET; k++)
                    urls.append(k > 1 ? "#" : "").append(base).append("pic/img/").append(pid).append('_').append(k).append(".jpg");
                data.add(map("pid", String.valueOf(pid), "title", title, "pic", base + "pic/img/" + pid + "_1.jpg",
                        "urls", urls.toString(), "ref", base + "pic/"));
            }
            json(ex, map("pg", pg, "pagecount", (n + PAGE - 1) / PAGE, "data", data));
            return;
        }
        int pid = num(q.get("pid"), 0);
        if (pid < 1 || pid > SETS) {
            json(ex, map("code", 2, "msg", "pid错误"));
            return;
        }
        synchronized (this) {
            int[] c = counts.computeIfAbsent(pid, p -> new int[]{p % 7, p % 5});
            List<Map<String, Object>> list = comments.computeIfAbsent(pid, p -> new ArrayList<>(Arrays.asList(
                    map("uid", "admin", "gbtime", "2024-01-01 08:00", "gbcom", "欢迎评论第" + p + "套图"))));
            if (api.equals("gbookadd.php")) {
                String u = q.get("uname"), com = q.get("coment");
                if (u == null || u.isEmpty() || com == null || com.isEmpty()) {
                    json(ex, map("code", 2, "msg", "缺少参数"));
                    return;
                }
                list.add(map("uid", u, "gbtime", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()), "gbcom", com));
            } else if (api.equals("zanfav.php")) {
                c[q.getOrDefault("zan", "0").equals("0") ? 0 : 1]++;
            } else if (!api.equals("gbook.php")) {
                send(ex, 404, "text/plain", new byte[0]);
                return;
            }
            json(ex, api.equals("gbook.php") ? map("znum", "" + c[0], "dnum", "0", "fnum", "" + c[1], "pnum", "" + list.size(), "danmubea", list)
                    : map("code", 0, "msg", "ok", "znum", "" + c[0], "fnum", "" + c[1], "pnum", "" + list.size()));
        }
    }

    private void hls(HttpExchange ex, String name) throws Exception {
        String mpeg = "application/vnd.apple.mpegurl";
        if (name.equals("master.m3u8")) {
            send(ex, 200, mpeg, "#EXTM3U\n#EXT-X-STREAM-INF:BANDWIDTH=800000,RESOLUTION=640x360\nindex.m3u8\n".getBytes(StandardCharsets.UTF_8));
        } else if (name.equals("index.m3u8")) {
            StringBuilder sb = new StringBuilder("#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:4\n#EXT-X-MEDIA-SEQUENCE:0\n"
                    + "#EXT-X-KEY:METHOD=AES-128,URI=\"key.key\"\n");
            for (String seg : HLS_SEGS) {
                String ad = seg.startsWith("ad") ? "#EXT-X-DISCONTINUITY\n" : "";
                sb.append(ad).append(ad.isEmpty() ? "#EXTINF:4.0,\n" : "#EXTINF:2.0,\n").append(seg).append(".ts\n").append(ad);
            }
            send(ex, 200, mpeg, sb.append("#EXT-X-ENDLIST\n").toString().getBytes(StandardCharsets.UTF_8));
        } else if (name.equals("key.key")) {
            send(ex, 200, "application/octet-stream", KEY);
        } else if (name.endsWith(".ts") && HLS_SEGS.contains(name.substring(0, name.length() - 3))) {
            // Null MPEG-TS packets (20, or 10 for the ad), AES-128-CBC encrypted; no IV line, so the IV is the media sequence number.
            int seq = HLS_SEGS.indexOf(name.substring(0, name.length() - 3));
            byte[] ts = new byte[188 * (name.startsWith("ad") ? 10 : 20)];
            Arrays.fill(ts, (byte) 0xFF);
            for (int p = 0; p < ts.length; p += 188) {
                ts[p] = 0x47;
                ts[p + 1] = 0x1F;
                ts[p + 3] = 0x10;
            }
            byte[] iv = new byte[16];
            iv[15] = (byte) seq;
            Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
            c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(KEY, "AES"), new IvParameterSpec(iv));
            send(ex, 200, "video/mp2t", c.doFinal(ts));
        } else {
            send(ex, 404, "text/plain", new byte[0]);
        }
    }

    private void site(HttpExchange ex, String site, String page, String base) throws IOException {
        String body;
        if (site.equals("play") && page != null) body = "<h3>在线播放 第" + page + "集</h3><video src=\"" + base + "hls/quan_m3u8.php/master.m3u8\" controls autoplay></video>";
        else if (page != null) body = null;
        else if (site.equals("movie")) body = "<h3>影视站</h3><a href=\"" + base + "site/play/1.html\">星河旅人 在线播放</a>";
        else if (site.equals("bt")) body = "<h3>BT站</h3><a href=\"magnet:?xt=urn:btih:0123456789abcdef0123456789abcdef01234567&dn=sample\">磁力下载</a><br><a href=\""
                + base + "files/sample.mp4\">HTTP下载</a>";
        else if (site.equals("ebook")) body = "<h3>小说站</h3><p>第一章 星河旅人</p>";
        else if (site.equals("mh")) body = "<h3>漫画站</h3><img src=\"" + base + "pic/img/1_1.jpg\">";
        else if (site.equals("love")) body = "<h3>影院</h3><a href=\"" + base + "site/play/1.html\">海边小镇 第1集</a>";
        else if (site.equals("about")) body = "<h3>关于手心App</h3><p>问题反馈: 本页由测试服务器提供</p>";
        else if (site.equals("share")) body = "<h3>手心App下载</h3><a href=\"" + base + "app/sxmv.apk\">下载安装包 (版本" + version + ")</a>";
        else body = null;
        if (body == null) send(ex, 404, "text/plain", new byte[0]);
        else send(ex, 200, "text/html; charset=utf-8", ("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + site
                + "</title></head><body>" + body + "</body></html>").getBytes(StandardCharsets.UTF_8));
    }

    /** A whole file, or its tail from a "Range: bytes=N-" request. */
    private void file(HttpExchange ex, String type, byte[] data) throws IOException {
        String range = ex.getRequestHeaders().getFirst("Range");
        ex.getResponseHeaders().set("Accept-Ranges", "bytes");
        if (range == null || !range.matches("bytes=\\d+-\\d*")) {
            send(ex, 200, type, data);
            return;
        }
        // Only the start of the range is read. An end bound such as bytes=0-99 is ignored and the
        // whole tail is sent, and a start past the end gives an empty 206 body. HTTP range
        // handling honors the end bound and answers 416 when the start lies beyond the file.
        int from = Integer.parseInt(range.substring(6, range.indexOf('-')));
        ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (data.length - 1) + "/" + data.length);
        send(ex, 206, type, Arrays.copyOfRange(data, Math.min(from, data.length), data.length));
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        if (ex.getRequestMethod().equals("HEAD")) {
            ex.getResponseHeaders().set("Content-Length", String.valueOf(body.length));
            ex.sendResponseHeaders(code, -1);
            return;
        }
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    private static void json(HttpExchange ex, Object o) throws IOException {
        send(ex, 200, "application/json; charset=utf-8", toJson(o).getBytes(StandardCharsets.UTF_8));
    }

    static String toJson(Object o) {
        if (o instanceof Map) {
            StringBuilder sb = new StringBuilder("{");
            for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet())
                sb.append(sb.length() > 1 ? "," : "").append(toJson(e.getKey())).append(':').append(toJson(e.getValue()));
            return sb.append('}').toString();
        }
        if (o instanceof List) {
            StringBuilder sb = new StringBuilder("[");
            for (Object e : (List<?>) o) sb.append(sb.length() > 1 ? "," : "").append(toJson(e));
            return sb.append(']').toString();
        }
        if (!(o instanceof String)) return String.valueOf(o);
        StringBuilder sb = new StringBuilder("\"");
        for (char ch : ((String) o).toCharArray())
            sb.append(ch == '"' || ch == '\\' ? "\\" + ch : ch == '\n' ? "\\n" : ch < 0x20 ? String.format("\\u%04x", (int) ch) : String.valueOf(ch));
        return sb.append('"').toString();
    }

    private static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    private static Map<String, String> query(String raw) throws IOException {
        Map<String, String> q = new HashMap<>();
        if (raw != null) for (String p : raw.split("&")) {
            int i = p.indexOf('=');
            if (i > 0) q.put(p.substring(0, i), URLDecoder.decode(p.substring(i + 1), "UTF-8"));
        }
        return q;
    }

    private static int num(String s, int def) {
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return def;
        }
    }

    private static byte[] concat(byte[] a, byte[] b) {
        byte[] r = Arrays.copyOf(a, a.length + b.length);
        System.arraycopy(b, 0, r, a.length, b.length);
        return r;
    }

    private static byte[] image(Color c, int w, int h, String format) throws IOException {
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < w; x++) for (int y = 0; y < h; y++) img.setRGB(x, y, c.getRGB());
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, format, out);
        return out.toByteArray();
    }

    /** Pads a small PNG to exactly 123 bytes with a tEXt chunk before IEND, so it is still a valid PNG. */
    private static byte[] pngHead(byte[] png) {
        int pad = 123 - png.length - 12, end = png.length - 12;
        byte[] chunk = new byte[12 + pad];
        chunk[3] = (byte) pad;
        byte[] td = ("tEXtComment\0" + new String(new char[pad - 8]).replace('\0', 'x')).getBytes(StandardCharsets.US_ASCII);
        System.arraycopy(td, 0, chunk, 4, td.length);
        CRC32 crc = new CRC32();
        crc.update(chunk, 4, 4 + pad);
        long v = crc.getValue();
        for (int i = 0; i < 4; i++) chunk[8 + pad + i] = (byte) (v >>> (24 - 8 * i));
        return concat(concat(Arrays.copyOf(png, end), chunk), Arrays.copyOfRange(png, end, png.length));
    }

    /**
     * The package is a zip holding one text entry and no manifest or code, so Android cannot
     * install it as an app. The md value in the line config is the MD5 of exactly these bytes, so
     * a checksum test on the download still passes.
     */
    private static byte[] makeApk() {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try (ZipOutputStream zip = new ZipOutputStream(out)) {
                ZipEntry e = new ZipEntry("placeholder.txt");
                e.setTime(0);
                zip.putNextEntry(e);
                zip.write("SXMV stand-in APK".getBytes(StandardCharsets.US_ASCII));
            }
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String md5(byte[] data) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(data)) sb.append(String.format("%02X", b));
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
