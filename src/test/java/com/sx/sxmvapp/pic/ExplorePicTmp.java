package com.sx.sxmvapp.pic;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.sx.comon.util.OkhttpGetUtil;
import com.sx.comon.util.Params;
import com.sx.stubserver.StubServer;
import com.sx.sxmvapp.AppStatusManager;
import com.sx.sxmvapp.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class ExplorePicTmp {
    StubServer server;
    String old;

    @Before
    public void up() throws Exception {
        old = Params.SERVER;
        server = StubServer.start(0);
        Params.setServer(server.getBaseUrl());
    }

    @After
    public void down() {
        Params.setServer(old);
        server.stop();
    }

    static void idle(int ms) throws Exception {
        for (int i = 0; i < ms / 20; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    static String titles(RecyclerView rv) {
        StringBuilder sb = new StringBuilder();
        int n = rv.getAdapter() == null ? -1 : rv.getAdapter().getItemCount();
        sb.append("count=" + n + " visible:");
        for (int i = 0; i < rv.getChildCount(); i++) {
            TextView t = rv.getChildAt(i).findViewById(R.id.picasso_title);
            if (t != null) sb.append(t.getText()).append(" | ");
        }
        return sb.toString();
    }

    @Test
    public void favor() throws Exception {
        android.app.Application app = RuntimeEnvironment.getApplication();
        com.sx.downlib.domain.MuserInfo u = new com.sx.downlib.domain.MuserInfo();
        u.setId(1);
        com.sx.downlib.db.MuserDao.getInstance(app).add(u);
        java.io.File ext = android.os.Environment.getExternalStorageDirectory();
        System.out.println("ext " + ext);
        java.io.File old = new java.io.File(ext, "MoviePic/favor/abc.favor");
        old.getParentFile().mkdirs();
        java.nio.file.Files.write(old.toPath(), new byte[]{1, 2});
        java.io.File old2 = new java.io.File(ext, "shouxin/pic/x.y.favorites");
        old2.getParentFile().mkdirs();
        java.nio.file.Files.write(old2.toPath(), new byte[]{1, 2});
        com.sx.downlib.db.PicfavoDao dao = com.sx.downlib.db.PicfavoDao.getInstance(app);
        java.io.File base = new java.io.File(Params.getBasePath(app, 0), "favor");
        base.mkdirs();
        for (int i = 0; i < 35; i++) {
            java.io.File f = new java.io.File(base, "p" + i + ".favor");
            java.nio.file.Files.write(f.toPath(), new byte[]{1});
            com.sx.downlib.domain.PicFavoInfo r = new com.sx.downlib.domain.PicFavoInfo();
            r.setPicname("p" + i); r.setPid("1"); r.setPicpath(f.getPath());
            dao.add(r);
        }
        Params.isAddfavo = false;
        com.sx.sxmvapp.view.PicFavorActivity a = Robolectric.buildActivity(com.sx.sxmvapp.view.PicFavorActivity.class).setup().get();
        idle(600);
        RecyclerView rv = a.findViewById(R.id.rv_picfav_list);
        System.out.println("rows " + dao.queryAll().size() + " adapter " + rv.getAdapter().getItemCount() + " flag " + Params.isAddfavo + " user " + com.sx.downlib.db.MuserDao.getInstance(app).query(1).getIsaddfavo());
        for (com.sx.downlib.domain.PicFavoInfo r : dao.queryAll()) if (r.getPid().isEmpty()) System.out.println("imported " + r.getPicname() + " " + r.getPicpath());
        System.out.println("dialog " + org.robolectric.shadows.ShadowDialog.getLatestDialog() + " showing " + (org.robolectric.shadows.ShadowDialog.getLatestDialog() != null && org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing()));
        rv.scrollBy(0, 20000);
        idle(300);
        System.out.println("after more " + rv.getAdapter().getItemCount());
        rv.scrollBy(0, -40000);
        idle(100);
        rv.getChildAt(0).performClick();
        Intent n = shadowOf(a).getNextStartedActivity();
        System.out.println("tap " + n + " " + n.getStringExtra("FILEPATH"));
        String p0 = n.getStringExtra("FILEPATH");
        rv.getChildAt(0).performLongClick();
        View decor = a.getWindow().getDecorView();
        decor.findViewById(R.id.tv_deitem).performClick();
        idle(300);
        System.out.println("after del one " + rv.getAdapter().getItemCount() + " rows " + dao.queryAll().size() + " file " + new java.io.File(p0).exists());
        rv.getChildAt(0).performClick();
        System.out.println("tap while menu? " + shadowOf(a).getNextStartedActivity());
        rv.getChildAt(1).performLongClick();
        decor.findViewById(R.id.tv_deall).performClick();
        idle(300);
        System.out.println("after del all " + rv.getAdapter().getItemCount() + " rows " + dao.queryAll().size() + " files " + java.util.Arrays.toString(base.list()) + ShadowToast.getTextOfLatestToast());
        Params.isAddfavo = false;
        System.out.println("mime " + com.sx.sxmvapp.util.MimeTypeMapUtils.getFileExtensionFromUrl("http://a/B.JPG?x=1#t") + " " + com.sx.sxmvapp.util.MimeTypeMapUtils.getMimeTypeFromUrl("http://a/B.JPG?x=1#t") + " " + com.sx.sxmvapp.util.MimeTypeMapUtils.getMimeTypeFromExtension("mp4"));
        android.graphics.Bitmap bm = com.sx.sxmvapp.util.ImageUtil.getReverseBitmapById(R.mipmap.ic_launcher, app);
        System.out.println("rev " + bm.getWidth() + "x" + bm.getHeight());
    }

    @Test
    public void page() throws Exception {
        String b = server.getBaseUrl();
        Intent it = new Intent(RuntimeEnvironment.getApplication(), PicPageActivity.class);
        it.putExtra("PID", "7");
        it.putExtra("PICURLS", b + "pic/img/7_1.jpg#" + b + "pic/img/7_2.jpg#" + b + "pic/img/7_3.jpg");
        it.putExtra("PICREF", b + "pic/");
        PicPageActivity a = Robolectric.buildActivity(PicPageActivity.class, it).setup().get();
        idle(600);
        System.out.println("counts z=" + ((TextView) a.findViewById(R.id.dianzanNum)).getText() + " f=" + ((TextView) a.findViewById(R.id.shoucangNum)).getText() + " p=" + ((TextView) a.findViewById(R.id.pinglunNum)).getText() + " num=" + ((TextView) a.findViewById(R.id.tv_picNum)).getText());
        ((androidx.viewpager.widget.ViewPager) a.findViewById(R.id.vp_main_viewpager)).setCurrentItem(1);
        idle(300);
        System.out.println("num=" + ((TextView) a.findViewById(R.id.tv_picNum)).getText() + " finishing " + a.isFinishing());
        a.findViewById(R.id.dianzan).performClick();
        idle(600);
        System.out.println("zan=" + ((TextView) a.findViewById(R.id.dianzanNum)).getText() + ShadowToast.getTextOfLatestToast());
        a.findViewById(R.id.shoucang).performClick();
        idle(12000);
        System.out.println("fav=" + ((TextView) a.findViewById(R.id.shoucangNum)).getText() + ShadowToast.getTextOfLatestToast());
        java.io.File base = new java.io.File(Params.getBasePath(a, 0));
        System.out.println("files " + java.util.Arrays.toString(new java.io.File(base, "favor").list()));
        for (com.sx.downlib.domain.PicFavoInfo r : com.sx.downlib.db.PicfavoDao.getInstance(a).queryAll()) System.out.println("row " + r.getPicname() + " " + r.getPicpath() + " " + new java.io.File(r.getPicpath()).exists());
        a.findViewById(R.id.pinglun).performClick();
        idle(300);
        android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        System.out.println("sheet " + d + " " + ((TextView) d.findViewById(R.id.pinlun_Num)).getText());
        RecyclerView gl = d.findViewById(R.id.gbook_list);
        System.out.println("gb " + gl.getChildCount());
        d.findViewById(R.id.gb_close).performClick();
        a.findViewById(R.id.liuyanA).performClick();
        d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.coment_et)).setText("好看");
        d.findViewById(R.id.gbpost_tv).performClick();
        idle(600);
        android.app.Dialog reg = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        System.out.println("after send no user: " + ShadowToast.getTextOfLatestToast() + " " + reg);
        ((EditText) reg.findViewById(R.id.reg_uname)).setText("tom");
        ((EditText) reg.findViewById(R.id.reg_upwd)).setText("pw");
        ((androidx.appcompat.app.AlertDialog) reg).getButton(-1).performClick();
        idle(800);
        System.out.println("reg: " + ShadowToast.getTextOfLatestToast() + " " + Params.USERNAME);
        d.findViewById(R.id.gbpost_tv).performClick();
        idle(800);
        System.out.println("posted p=" + ((TextView) a.findViewById(R.id.pinglunNum)).getText() + " " + ((EditText) d.findViewById(R.id.coment_et)).getText());
        System.out.println(new String(new OkhttpGetUtil().Okget(Params.GBBOOKURL + "7"), StandardCharsets.UTF_8));
        Params.USERNAME = null;
    }

    @Test
    public void explore() throws Exception {
        String pre = new String(new OkhttpGetUtil().Okget(Params.PicUrl + "?type=1&pg=1&wd="), StandardCharsets.UTF_8);
        Intent it = new Intent(RuntimeEnvironment.getApplication(), PicassoActivity.class);
        it.putExtra("PICDATA", pre);
        PicassoActivity a = Robolectric.buildActivity(PicassoActivity.class, it).setup().get();
        idle(500);
        RecyclerView rv = a.findViewById(R.id.rv_pic_list);
        System.out.println("prefetch: " + titles(rv));
        rv.scrollBy(0, 20000);
        idle(1000);
        System.out.println("after more: " + titles(rv));
        // jump
        a.findViewById(R.id.im_jumppg).performClick();
        View decor = a.getWindow().getDecorView();
        EditText et = decor.findViewById(R.id.keypage_pic);
        et.setText("abc");
        decor.findViewById(R.id.seach_jump).performClick();
        idle(300);
        System.out.println("bad jump: " + titles(rv) + " layer still " + (decor.findViewById(R.id.keypage_pic) != null));
        et.setText("3");
        decor.findViewById(R.id.seach_jump).performClick();
        idle(1000);
        System.out.println("jump 3: " + titles(rv));
        a.findViewById(R.id.im_serchpic).performClick();
        idle(300);
        et = (EditText) decor.findViewById(R.id.keypage_pic);
        et.setText("雪地");
        decor.findViewById(R.id.seach_jump).performClick();
        idle(1000);
        System.out.println("search: " + titles(rv));
        a.findViewById(R.id.pic_refsh).performClick();
        idle(1000);
        System.out.println("refresh: " + titles(rv) + ShadowToast.getTextOfLatestToast());
        a.findViewById(R.id.pic_refsh).performClick();
        idle(300);
        System.out.println("refresh2: " + ShadowToast.getTextOfLatestToast());
        a.findViewById(R.id.pic_imMenu).performClick();
        idle(300);
        RecyclerView menu = decor.findViewById(R.id.pic_menu_list);
        System.out.println("menu children " + menu.getChildCount());
        for (int i = 0; i < menu.getChildCount(); i++) System.out.println(((TextView) menu.getChildAt(i)).getText());
        menu.getChildAt(2).performClick();
        idle(1000);
        System.out.println("type2: " + titles(rv));
        rv.scrollBy(0, 20000);
        idle(1000);
        System.out.println("type2 more: " + titles(rv));
        rv.scrollBy(0, -40000);
        idle(300);
        rv.getChildAt(0).performClick();
        Intent n = shadowOf(a).getNextStartedActivity();
        System.out.println("started " + n + " " + n.getExtras());
        // jump beyond
        a.findViewById(R.id.im_jumppg).performClick();
        et = (EditText) decor.findViewById(R.id.keypage_pic);
        et.setText("99");
        decor.findViewById(R.id.seach_jump).performClick();
        idle(1000);
        System.out.println("jump 99: " + titles(rv) + ShadowToast.getTextOfLatestToast());
        rv.scrollBy(0, 2000);
        idle(300);
        System.out.println("after scroll: " + titles(rv));
    }
}
