package com.sx.stubserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StubServerTest {
    private static StubServer server;

    @BeforeClass
    public static void start() throws IOException {
        server = StubServer.start(0);
    }

    @AfterClass
    public static void stop() {
        server.stop();
    }

    private static String get(String path) throws IOException {
        try (InputStream in = new URL(server.getBaseUrl() + path).openStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        }
    }

    private static JsonObject json(String path) throws IOException {
        return JsonParser.parseString(get(path)).getAsJsonObject();
    }

    /** The ids SearchMovieActivity's list pattern finds, comma-joined. */
    private static String listIds(int line, String kw) throws IOException {
        Matcher m = Pattern.compile("<id>(\\d+)</id><tid>\\d+</tid><name><\\!\\[CDATA\\[(.*?)\\]\\]>")
                .matcher(get("zy/" + line + "/api.php?ac=list&wd=" + URLEncoder.encode(kw, "UTF-8")));
        StringBuilder sb = new StringBuilder();
        while (m.find()) sb.append(sb.length() > 0 ? "," : "").append(m.group(1));
        return sb.toString();
    }

    @Test
    public void searchAnswersOnlyTheLinesItemsWhoseNameHasTheKeyword() throws IOException {
        assertEquals("102", listIds(1, "海边"));
        assertEquals("202", listIds(2, "海边"));
        assertEquals("102,202", listIds(3, "海边"));
        assertEquals("", listIds(1, "没有这部"));
        String detail = get("zy/2/api.php?ac=detail&ids=202,102");
        assertTrue(detail.contains("<name><![CDATA[海边晚风]]></name>"));
        assertFalse(detail.contains("海边小镇"));
    }

    @Test
    public void takenNameAndWrongPasswordAreRefused() throws IOException {
        assertEquals(0, json("user/reg.php?uname=tom&upwd=p1").get("code").getAsInt());
        assertEquals(1, json("user/reg.php?uname=tom&upwd=p2").get("code").getAsInt());
        assertEquals(1, json("user/login.php?uname=tom&upwd=p2").get("code").getAsInt());
        assertEquals(1, json("user/login.php?uname=ann&upwd=p1").get("code").getAsInt());
        assertEquals(0, json("user/login.php?uname=tom&upwd=p1").get("code").getAsInt());
        assertEquals(2, json("user/login.php?uname=tom").get("code").getAsInt());
    }

    @Test
    public void addedCommentIsListedForItsPictureOnly() throws IOException {
        int before = json("pic/api/gbook.php?pid=7").get("pnum").getAsInt();
        json("pic/api/gbookadd.php?uname=tom&pid=7&coment=" + URLEncoder.encode("好看", "UTF-8"));
        JsonObject after = json("pic/api/gbook.php?pid=7");
        assertEquals(before + 1, after.get("pnum").getAsInt());
        JsonArray list = after.getAsJsonArray("danmubea");
        JsonObject last = list.get(list.size() - 1).getAsJsonObject();
        assertEquals("tom", last.get("uid").getAsString());
        assertEquals("好看", last.get("gbcom").getAsString());
        assertFalse(get("pic/api/gbook.php?pid=8").contains("好看"));
    }

    @Test
    public void zanRaisesLikesAndOtherwiseFavourites() throws IOException {
        JsonObject start = json("pic/api/gbook.php?pid=9");
        json("pic/api/zanfav.php?pid=9&zan=0");
        json("pic/api/zanfav.php?pid=9&zan=0");
        json("pic/api/zanfav.php?pid=9&zan=1");
        JsonObject end = json("pic/api/gbook.php?pid=9");
        assertEquals(start.get("znum").getAsInt() + 2, end.get("znum").getAsInt());
        assertEquals(start.get("fnum").getAsInt() + 1, end.get("fnum").getAsInt());
    }

    @Test
    public void picturesArePagedByTypeAndKeyword() throws IOException {
        assertEquals(10, json("pic/api/listjson.php?t=2&pg=1&wd=").getAsJsonArray("data").size());
        assertEquals(5, json("pic/api/listjson.php?t=2&pg=2&wd=").getAsJsonArray("data").size());
        assertEquals(0, json("pic/api/listjson.php?t=2&pg=3&wd=").getAsJsonArray("data").size());
        // The main screen's prefetch names no t: every type, as the gallery's own first page.
        assertEquals(get("pic/api/listjson.php?t=&pg=1&wd="), get("pic/api/listjson.php?type=1&pg=1&wd="));
        JsonArray found = json("pic/api/listjson.php?t=&pg=1&wd=" + URLEncoder.encode("雪地", "UTF-8")).getAsJsonArray("data");
        assertEquals(10, found.size());
        for (int i = 0; i < found.size(); i++)
            assertTrue(found.get(i).getAsJsonObject().get("title").getAsString().contains("雪地"));
    }
}
