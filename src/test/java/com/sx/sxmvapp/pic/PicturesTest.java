/*
 * Covers the picture gallery, the picture viewer, the favourites screen and two helper classes
 * against a local StubServer. up() points Params at the server, sets app status 1 and clears
 * isAddfavo. down() restores the server address, clears the login and sets OUTTIME back to 10.
 * waitFor drains the main looper before each check and fails after 400 rounds of 20 ms. bind
 * creates and binds a holder off screen, so titles can read every row whether or not it is
 * attached. layer and enter reach views that sit in layers over the screen through the decor view.
 */
package com.sx.sxmvapp.pic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sx.comon.util.MD5Utils;
import com.sx.comon.util.OkhttpGetUtil;
import com.sx.comon.util.Params;
import com.sx.downlib.db.MuserDao;
import com.sx.downlib.db.PicfavoDao;
import com.sx.downlib.domain.MuserInfo;
import com.sx.downlib.domain.PicFavoInfo;
import com.sx.stubserver.StubServer;
import com.sx.sxmvapp.AppStatusManager;
import com.sx.sxmvapp.MainActivity;
import com.sx.sxmvapp.R;
import com.sx.sxmvapp.util.DownPicOkhttp;
import com.sx.sxmvapp.util.ImageUtil;
import com.sx.sxmvapp.util.MimeTypeMapUtils;
import com.sx.sxmvapp.view.PicFavorActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Jobs 9, 10, 11, 17: gallery, viewer, favourites, picture helpers. */
@RunWith(RobolectricTestRunner.class)
public class PicturesTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private StubServer server;
    private String old;

    @Before
    public void up() throws Exception {
        old = Params.SERVER;
        server = StubServer.start(0);
        Params.setServer(server.getBaseUrl());
        AppStatusManager.getInstance().setAppStatus(1);
        // isAddfavo is static. Clearing it means the favourites test starts with the flag off and
        // can see the screen set it.
        Params.isAddfavo = false;
    }

    @After
    public void down() {
        Params.setServer(old);
        Params.USERNAME = Params.USERPWD = null;
        Params.OUTTIME = 10;
        server.stop();
    }

    private static void waitFor(BooleanSupplier ok) throws InterruptedException {
        // Idling comes before the check, so work already queued is seen at once; the total wait is
        // about 8 s of real sleep.
        for (int i = 0; i < 400; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (ok.getAsBoolean()) return;
            Thread.sleep(20);
        }
        fail();
    }

    private static RecyclerView.ViewHolder bind(RecyclerView rv, int i) {
        RecyclerView.Adapter ad = rv.getAdapter();
        RecyclerView.ViewHolder h = ad.createViewHolder(rv, ad.getItemViewType(i));
        ad.bindViewHolder(h, i);
        return h;
    }

    private static List<String> titles(RecyclerView rv) {
        List<String> t = new ArrayList<>();
        // The last adapter item is the footer and is left out, and a missing adapter gives an
        // empty list.
        for (int i = 0; rv.getAdapter() != null && i < rv.getAdapter().getItemCount() - 1; i++) {
            t.add(((TextView) bind(rv, i).itemView.findViewById(R.id.picasso_title)).getText().toString());
        }
        return t;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static View layer(Activity a, int id) {
        return a.getWindow().getDecorView().findViewById(id);
    }

    /**
     * Types s into keypage_pic and presses seach_jump. The jump layer and the search layer both
     * use this same field and button.
     */
    private static void enter(Activity a, String s) {
        ((EditText) layer(a, R.id.keypage_pic)).setText(s);
        layer(a, R.id.seach_jump).performClick();
    }

    @Test
    public void galleryShowsPrefetchLoadsMoreAndOpensViewer() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent[] pre = new Intent[1];
        // The lambda clicks dh_pic each round, so the gallery is built only from an intent that
        // already carries PICDATA.
        waitFor(() -> {
            main.findViewById(R.id.dh_pic).performClick();
            return (pre[0] = shadowOf(main).getNextStartedActivity()).hasExtra("PICDATA");
        });
        PicassoActivity a = Robolectric.buildActivity(PicassoActivity.class, pre[0]).setup().get();
        RecyclerView rv = a.findViewById(R.id.rv_pic_list);
        waitFor(() -> titles(rv).size() == 10);
        // A large scroll reaches the end and loads the next page, giving 20 titles.
        rv.scrollBy(0, 20000);
        waitFor(() -> titles(rv).size() == 20);
        // prefetch and next page join without repeats
        assertEquals(20, new HashSet<>(titles(rv)).size());
        bind(rv, 0).itemView.performClick();
        Intent it = shadowOf(a).getNextStartedActivity();
        assertEquals(PicPageActivity.class.getName(), it.getComponent().getClassName());
        // PICURLS holds the picture addresses joined by '#', three of them for the first item.
        assertEquals(3, it.getStringExtra("PICURLS").split("#").length);
        assertEquals(server.getBaseUrl() + "pic/", it.getStringExtra("PICREF"));
    }

    @Test
    public void jumpSearchTypeAndRefreshReplaceTheList() throws Exception {
        PicassoActivity a = Robolectric.buildActivity(PicassoActivity.class).setup().get();
        RecyclerView rv = a.findViewById(R.id.rv_pic_list);
        waitFor(() -> titles(rv).size() == 10);
        a.findViewById(R.id.im_jumppg).performClick();
        // A non-number keeps the jump layer open. Page 99 then brings the first toast.
        enter(a, "x");
        assertTrue(layer(a, R.id.keypage_pic).isShown());
        enter(a, "99");
        waitFor(() -> ShadowToast.shownToastCount() == 1);
        // a page beyond the last keeps the list; the empty load more after it ends
        rv.scrollBy(0, 2000);
        // The second toast comes from the empty load more after the out-of-range jump, and the
        // list keeps its 10 titles.
        waitFor(() -> ShadowToast.shownToastCount() == 2);
        assertEquals(10, titles(rv).size());
        a.findViewById(R.id.im_jumppg).performClick();
        enter(a, "2");
        // After jumping to page 2 the first title ends with No.11, and scrolling then appends the
        // next 10.
        waitFor(() -> titles(rv).get(0).endsWith("No.11"));
        rv.scrollBy(0, 2000);
        waitFor(() -> titles(rv).size() == 20);

        a.findViewById(R.id.im_serchpic).performClick();
        enter(a, "雪地");
        waitFor(() -> titles(rv).get(0).startsWith("雪地"));
        for (String t : titles(rv)) assertTrue(t, t.startsWith("雪地"));
        // Refresh shows its toast at once and reloads the first 10 titles. Another refresh soon
        // after gets a different, rate-limit toast.
        a.findViewById(R.id.pic_refsh).performClick();
        assertEquals("已刷新", ShadowToast.getTextOfLatestToast());
        Thread.sleep(300);
        waitFor(() -> titles(rv).size() == 10);
        a.findViewById(R.id.pic_refsh).performClick();
        assertEquals("不要刷新太频繁啦~", ShadowToast.getTextOfLatestToast());

        // The menu button opens a layer listing picture types. Item 2 switches the whole list to
        // titles containing the type compared below.
        a.findViewById(R.id.pic_imMenu).performClick();
        RecyclerView menu = (RecyclerView) layer(a, R.id.pic_menu_list);
        bind(menu, 2).itemView.performClick();
        waitFor(() -> titles(rv).get(0).contains("动漫"));
        for (String t : titles(rv)) assertTrue(t, t.contains("动漫"));
    }

    @Test
    public void failedLoadMoreEndsAndAsksForTheSamePageAgain() throws Exception {
        PicassoActivity a = Robolectric.buildActivity(PicassoActivity.class).setup().get();
        RecyclerView rv = a.findViewById(R.id.rv_pic_list);
        waitFor(() -> titles(rv).size() == 10);
        String url = Params.PicUrl;
        // Pointing PicUrl at a missing path makes the next load more fail with a toast. Restoring
        // it and scrolling away and back must request the same page again, whose first title ends
        // with No.11.
        Params.PicUrl = server.getBaseUrl() + "none";
        rv.scrollBy(0, 2000);
        waitFor(() -> ShadowToast.shownToastCount() == 1);
        Params.PicUrl = url;
        rv.scrollBy(0, -4000);
        rv.scrollBy(0, 2000);
        waitFor(() -> titles(rv).size() == 20);
        assertTrue(titles(rv).get(10).endsWith("No.11"));
    }

    /**
     * Builds the viewer for picture id pid, with three addresses of the form pic/img/<pid>_<n>.jpg
     * and the server's pic/ page as PICREF.
     */
    private PicPageActivity viewer(int pid) {
        String b = server.getBaseUrl() + "pic/img/" + pid;
        Intent it = new Intent(app, PicPageActivity.class).putExtra("PID", "" + pid)
                .putExtra("PICURLS", b + "_1.jpg#" + b + "_2.jpg#" + b + "_3.jpg")
                .putExtra("PICREF", server.getBaseUrl() + "pic/");
        return Robolectric.buildActivity(PicPageActivity.class, it).setup().get();
    }

    @Test
    public void viewerCountsLikesAndSavesEachPictureOnce() throws Exception {
        // The guestbook counts are fetched from the server first, so the screen's counts can be
        // compared with them and a like must raise znum by one.
        JsonObject gb = JsonParser.parseString(new String(new OkhttpGetUtil()
                .Okget(Params.GBBOOKURL + "7"), StandardCharsets.UTF_8)).getAsJsonObject();
        PicPageActivity a = viewer(7);
        waitFor(() -> text(a, R.id.pinglunNum).equals(gb.get("pnum").getAsString()));
        assertEquals(gb.get("fnum").getAsString(), text(a, R.id.shoucangNum));
        assertEquals("1/3", text(a, R.id.tv_picNum));
        int zan = gb.get("znum").getAsInt();
        a.findViewById(R.id.dianzan).performClick();
        waitFor(() -> text(a, R.id.dianzanNum).equals("" + (zan + 1)));

        // page 2 is served behind the 123-byte prefix
        ((ViewPager) a.findViewById(R.id.vp_main_viewpager)).setCurrentItem(1);
        assertEquals("2/3", text(a, R.id.tv_picNum));
        String md5 = MD5Utils.stringToMD5(server.getBaseUrl() + "pic/img/7_2.jpg");
        // The saved file is named by the MD5 of the picture address and kept under favor in the
        // app base path.
        File favor = new File(Params.getBasePath(app, 0), "favor/" + md5 + ".favor");
        a.findViewById(R.id.shoucang).performClick();
        waitFor(() -> "成功!".equals(ShadowToast.getTextOfLatestToast()));
        byte[] saved = Files.readAllBytes(favor.toPath());
        // The saved file must start with the JPEG start marker 0xFF 0xD8, so the served prefix is
        // not part of what was written.
        assertTrue(saved[0] == (byte) 0xFF && saved[1] == (byte) 0xD8);
        List<PicFavoInfo> rows = PicfavoDao.getInstance(app).queryForFeilds("picname", md5);
        assertEquals(1, rows.size());
        assertEquals("7", rows.get(0).getPid());
        assertEquals(favor.getPath(), rows.get(0).getPicpath());
        // Saving the same picture a second time is refused with a toast.
        a.findViewById(R.id.shoucang).performClick();
        waitFor(() -> ShadowToast.getTextOfLatestToast().startsWith("操作过哦"));
        // A download writes down/<md5>.jpg and also adds a second favourites row.
        a.findViewById(R.id.pic_down).performClick();
        waitFor(() -> new File(Params.getBasePath(app, 0), "down/" + md5 + ".jpg").exists());
        waitFor(() -> PicfavoDao.getInstance(app).queryAll().size() == 2);
    }

    private static int fnum(int pid) {
        return JsonParser.parseString(new String(new OkhttpGetUtil().Okget(Params.GBBOOKURL + pid),
                StandardCharsets.UTF_8)).getAsJsonObject().get("fnum").getAsInt();
    }

    @Test
    public void failedSavesAreNoFavourites() throws Exception {
        // A lower OUTTIME keeps the failing requests short; down() puts it back to 10.
        Params.OUTTIME = 2;
        int fav = fnum(9);
        Intent it = new Intent(app, PicPageActivity.class).putExtra("PID", "9")
                .putExtra("PICURLS", server.getBaseUrl() + "pic/img/9_1.png").putExtra("PICREF", "");
        PicPageActivity a = Robolectric.buildActivity(PicPageActivity.class, it).setup().get();
        // the picture answers 404
        a.findViewById(R.id.shoucang).performClick();
        waitFor(() -> ShadowToast.shownToastCount() == 1);
        assertEquals("失败!", ShadowToast.getTextOfLatestToast());
        a.findViewById(R.id.pic_down).performClick();
        waitFor(() -> ShadowToast.shownToastCount() == 2);
        assertEquals("失败!", ShadowToast.getTextOfLatestToast());
        // A failed save must neither raise the server's favourite count nor add a row.
        assertEquals(fav, fnum(9));
        assertEquals(0, PicfavoDao.getInstance(app).queryAll().size());
        // a failed download clears an earlier success
        DownPicOkhttp d = new DownPicOkhttp();
        // isok is forced to true first so that the failure against port 1 has to turn it back to
        // false.
        d.setIsok(true);
        d.picDown(app, "http://127.0.0.1:1/x.jpg", new File(app.getFilesDir(), "x.jpg").getPath(), false);
        waitFor(() -> !d.getIsok());
    }

    @Test
    public void viewerShowsLocalFilesWithoutTheServerBar() {
        Intent it = new Intent(app, PicPageActivity.class).putExtra("FILEPATH", "/a.jpg#/b.jpg");
        PicPageActivity a = Robolectric.buildActivity(PicPageActivity.class, it).setup().get();
        // Two local paths give the counter 1/2 and hide the dibu bar.
        assertEquals("1/2", text(a, R.id.tv_picNum));
        assertEquals(2, ((ViewPager) a.findViewById(R.id.vp_main_viewpager)).getAdapter().getCount());
        assertEquals(View.GONE, a.findViewById(R.id.dibu).getVisibility());
    }

    @Test
    public void viewerListsCommentsAndPostsAfterLogin() throws Exception {
        PicPageActivity a = viewer(8);
        // Picture 8 starts with one comment on the server.
        waitFor(() -> text(a, R.id.pinglunNum).equals("1"));
        a.findViewById(R.id.pinglun).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertEquals("共1条", ((TextView) sheet.findViewById(R.id.pinlun_Num)).getText().toString());
        RecyclerView list = sheet.findViewById(R.id.gbook_list);
        assertEquals("admin", ((TextView) bind(list, 0).itemView.findViewById(R.id.gbook_user)).getText().toString());
        sheet.findViewById(R.id.gb_close).performClick();

        a.findViewById(R.id.liuyanA).performClick();
        Dialog send = ShadowDialog.getLatestDialog();
        ((EditText) send.findViewById(R.id.coment_et)).setText("好看");
        send.findViewById(R.id.gbpost_tv).performClick();
        // Posting while logged out opens the appcompat RegUser dialog. After registering lily the
        // post is sent again, and the count must become 2.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        AlertDialog reg = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) reg.findViewById(R.id.reg_uname)).setText("lily");
        ((EditText) reg.findViewById(R.id.reg_upwd)).setText("pw");
        reg.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> "lily".equals(Params.USERNAME));
        send.findViewById(R.id.gbpost_tv).performClick();
        waitFor(() -> text(a, R.id.pinglunNum).equals("2"));
        String gb = new String(new OkhttpGetUtil().Okget(Params.GBBOOKURL + "8"), StandardCharsets.UTF_8);
        assertTrue(gb, gb.contains("\"uid\":\"lily\"") && gb.contains("好看"));
        // A second post is refused with a toast.
        a.findViewById(R.id.liuyanA).performClick();
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("已发送过"));
        send.cancel(); // back or a touch outside: the keyboard goes with the dialog
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(shadowOf((InputMethodManager) a.getSystemService(Context.INPUT_METHOD_SERVICE)).isSoftInputVisible());
    }

    @Test
    public void favouritesImportPageOpenAndDelete() throws Exception {
        // User row 1 must exist so the import flag can be stored in it, as checked below.
        MuserInfo user = new MuserInfo();
        user.setId(1);
        MuserDao.getInstance(app).add(user);
        // A file in the old external folder is imported into favourites when the screen opens. The
        // list first shows 30 rows plus the footer, which is the 31 items awaited. After the
        // scroll, the 31 added rows, the imported one and the footer make 33.
        File oldFile = new File(Environment.getExternalStorageDirectory(), "MoviePic/favor/old.favor");
        oldFile.getParentFile().mkdirs();
        Files.write(oldFile.toPath(), new byte[]{1});
        PicfavoDao dao = PicfavoDao.getInstance(app);
        File dir = new File(Params.getBasePath(app, 0), "favor");
        dir.mkdirs();
        for (int i = 0; i < 31; i++) {
            PicFavoInfo info = new PicFavoInfo();
            info.setPicpath(new File(dir, i + ".favor").getPath());
            Files.write(new File(info.getPicpath()).toPath(), new byte[]{1});
            dao.add(info);
        }
        PicFavorActivity a = Robolectric.buildActivity(PicFavorActivity.class).setup().get();
        RecyclerView rv = a.findViewById(R.id.rv_picfav_list);
        waitFor(() -> rv.getAdapter() != null && rv.getAdapter().getItemCount() == 31);
        assertTrue(Params.isAddfavo && MuserDao.getInstance(app).query(1).getIsaddfavo());
        rv.scrollBy(0, 20000);
        waitFor(() -> rv.getAdapter().getItemCount() == 33);
        rv.scrollBy(0, -40000);
        shadowOf(Looper.getMainLooper()).idle();

        // newest first: the imported old file
        rv.getChildAt(0).performClick();
        Intent it = shadowOf(a).getNextStartedActivity();
        assertEquals(LocalPicPage.class.getName(), it.getComponent().getClassName());
        assertEquals(oldFile.getPath(), it.getStringExtra("FILEPATH"));
        // Deleting the second row, 30.favor, the newest of those added, removes its table row, its
        // list item and its file.
        rv.getChildAt(1).performLongClick();
        layer(a, R.id.tv_deitem).performClick();
        assertEquals(31, dao.queryAll().size());
        assertEquals(32, rv.getAdapter().getItemCount());
        assertFalse(new File(dir, "30.favor").exists());
        // Delete all empties the table, leaves only the footer, and removes the files.
        rv.getChildAt(0).performLongClick();
        layer(a, R.id.tv_deall).performClick();
        assertEquals(0, dao.queryAll().size());
        assertEquals(1, rv.getAdapter().getItemCount());
        assertFalse(new File(dir, "0.favor").exists());
        // the import thread's "started" message marks nothing as imported
        Params.isAddfavo = false;
        ((Handler) ReflectionHelpers.getField(a, "handler")).handleMessage(Message.obtain(null, 1));
        assertFalse(Params.isAddfavo);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.LEGACY)
    public void helpersGiveTypeOfUrlAndCaptureViews() {
        // The expected extension comes from the last path segment, lower-cased, and not from the
        // query: P.JPG gives jpg, not png.
        String url = "http://h/a.b/P.JPG?x=1.png#t";
        assertEquals("jpg", MimeTypeMapUtils.getFileExtensionFromUrl(url));
        assertEquals("image/jpeg", MimeTypeMapUtils.getMimeTypeFromUrl(url));
        // A last segment with no dot gives an empty string, even though an earlier segment, a.b,
        // contains one.
        assertEquals("", MimeTypeMapUtils.getFileExtensionFromUrl("http://h/a.b/page"));
        View v = LayoutInflater.from(app).inflate(R.layout.item_gbook, null);
        // A view that has not been laid out yields null. After layoutView the bitmap is 300 wide
        // and as tall as the measured height, which exceeds 5.
        assertNull(ImageUtil.getScreen(v));
        ImageUtil.layoutView(v, 300, 5);
        Bitmap b = ImageUtil.getScreen(v);
        assertEquals(300, b.getWidth());
        assertEquals(v.getMeasuredHeight(), b.getHeight());
        assertTrue(b.getHeight() > 5);
    }
}
