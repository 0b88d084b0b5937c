package com.sx.sxmvapp.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.Switch;

import androidx.appcompat.app.AlertDialog;

import com.sx.comon.util.OkhttpGetUtil;
import com.sx.comon.util.Params;
import com.sx.downlib.db.MuserDao;
import com.sx.downlib.domain.MuserInfo;
import com.sx.stubserver.StubServer;
import com.sx.sxmvapp.R;
import com.sx.sxmvapp.UserCentActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The user centre's privacy switch goes through RegUser against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class RegUserTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private StubServer server;
    private Switch ys;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start(0);
        Params.setServer(server.getBaseUrl());
        MuserInfo user = new MuserInfo();
        user.setId(1);
        MuserDao.getInstance(app).add(user);
    }

    @After
    public void tearDown() {
        server.stop();
        Params.USERNAME = null;
        Params.USERPWD = null;
        Params.isYS = false;
        Params.TOKEN = 0;
    }

    private AlertDialog switchOn() {
        UserCentActivity a = Robolectric.buildActivity(UserCentActivity.class).setup().get();
        ys = a.findViewById(R.id.tool_switch);
        ys.setChecked(true);
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static void submit(Dialog d, String name, String pwd) throws InterruptedException {
        ((EditText) d.findViewById(R.id.reg_uname)).setText(name);
        ((EditText) d.findViewById(R.id.reg_upwd)).setText(pwd);
        View ok = ((AlertDialog) d).getButton(DialogInterface.BUTTON_POSITIVE);
        ok.performClick();
        // the button stays disabled while the request is out
        for (int i = 0; i < 200 && d.isShowing() && !ok.isEnabled(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void registerTurnsPrivacyOnAndSavesTheUser() throws Exception {
        AlertDialog d = switchOn();
        submit(d, "  ", "pw");
        assertTrue(d.isShowing());
        assertEquals("用户名和密码不能为空", ShadowToast.getTextOfLatestToast());
        assertNull(Params.USERNAME);

        submit(d, "tom", "pw1");
        assertFalse(d.isShowing());
        assertEquals("pw1", Params.USERPWD);
        assertTrue(Params.isYS && ys.isChecked());
        MuserInfo saved = MuserDao.getInstance(app).query(1);
        assertEquals("tom", saved.getUsername());
        assertTrue(saved.getIsYs());
    }

    @Test
    public void savedUserNeedsTheRightPasswordAndCancelRevertsTheSwitch() throws Exception {
        Params.USERNAME = "ann";
        Params.USERPWD = "right";
        new OkhttpGetUtil().Okget(Params.REGURL + "?uname=ann&upwd=right");
        AlertDialog d = switchOn();
        assertFalse(d.findViewById(R.id.reg_uname).isEnabled());
        submit(d, "ann", "wrong");
        assertTrue(d.isShowing());
        assertFalse(Params.isYS);

        d.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(ys.isChecked());
        assertFalse(Params.isYS);
    }
}
