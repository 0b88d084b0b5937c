/*
 * Shows the user settings screen: switches for the YS option, the night background, 无痕 mode and
 * the X5 kernel, plus a decoder picker and links to login, downloads and favorites. Every switch
 * change goes through daoUpDate, which updates the matching Params field and the single MuserInfo
 * row with id 1, then shows a toast. The YS switch first requires a registered and logged-in user,
 * and RegUser's dialogs report back through cleck, regAndlogin and exit. The decoder choice is an
 * index into PlayTitles, kept under the KEY_PLAY preference.
 */
package com.sx.sxmvapp;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.sx.comon.util.Params;
import com.sx.comon.util.SharePreferencesUtil;
import com.sx.comon.util.ToastUtil;
import com.sx.downlib.DownloadMainActivity;
import com.sx.downlib.db.MuserDao;
import com.sx.downlib.domain.MuserInfo;
import com.sx.sxmvapp.util.RegUser;
import com.sx.sxmvapp.view.PicFavorActivity;
import com.sx.sxmvapp.view.X5BrowserActivity;

public class UserCentActivity extends AppCompatActivity implements RegUser.OnItemClickListener, View.OnClickListener {
    private LinearLayout backlv;
    private ImageView backimg;
    private TextView tvName;
    private Switch ysSw, isNightSw, tbsSw, wuhenSw;
    private TextView downcent, jiemaqiTv, favor;
    /**
     * Order matters: KEY_PLAY stores an index into this array, so 0 is EXO, 1 is System and 2 is
     * Ijk.
     */
    private static String[] PlayTitles = new String[]{"EXO", "System", "Ijk(建议)"};
    private AlertDialog alertDialog2;
    /**
     * Holds the row picked in the decoder dialog; -1 means nothing has been picked yet, and it is
     * not reset between dialogs.
     */
    private int btnId = -1;
    private TextView tbsmsgtv;
    /**
     * Set by exit just before it flips the YS switch, so the listener ignores that programmatic
     * change instead of starting another register or login flow.
     */
    private boolean isexit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_cent);
        initView();
    }

    private void initView() {
        tvName = findViewById(R.id.Seting_tieTle);
        jiemaqiTv = findViewById(R.id.tv_jiema);
        downcent = findViewById(R.id.tv_downcent);
        favor = findViewById(R.id.tv_favorites);
        backlv = findViewById(R.id.user_cent);
        backimg = findViewById(R.id.seting_back);
        ysSw = findViewById(R.id.tool_switch);
        tbsSw = findViewById(R.id.tool_switch_istbs);
        wuhenSw = findViewById(R.id.tool_switch_iswuhen);
        isNightSw = findViewById(R.id.tool_switch_dayNight);

        tvName.setOnClickListener(this);
        backimg.setOnClickListener(this);
        jiemaqiTv.setOnClickListener(this);
        downcent.setOnClickListener(this);
        favor.setOnClickListener(this);
        // Switch states are restored before the listeners are attached below, so restoring them
        // neither writes to the database nor shows toasts.
        if (Params.isYS) {
            ysSw.setChecked(true);
        }

        jiemaqiTv.setText("更换解码器(当前为" + PlayTitles[SharePreferencesUtil.getIntSharePreferences(this, "KEY_PLAY", 0)] + ")");

        wuhenSw.setChecked(Params.iswuhen);

        tbsSw.setChecked(Params.isTBS);
        // tbsmsgtv is looked up only in this case, so the field stays null when X5 is off or
        // already loaded.
        if (Params.isTBS && !Params.TBSISLOAD) {
            tbsmsgtv = findViewById(R.id.tv_tbsmsg);
            tbsmsgtv.setText("您已开启X5内核,但是，并没有加载成功!\n请点此处手动安装");
            tbsmsgtv.setTextColor(getResources().getColor(R.color.colorRed));
        }
        if (Params.isNight) {
            isNightSw.setChecked(true);
            backlv.setBackground(getResources().getDrawable(R.drawable.back_isnight_down));
        }
        if (Params.USERNAME !=null){
            tvName.setText("欢迎回来,"+Params.USERNAME);
        }else{
            tvName.setText(Html.fromHtml("<u>点此登录</u>"));
        }

        ysSw.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // With no user name it opens registration, carrying the requested YS state. With a
                // user but TOKEN 0 it asks for login instead; only with a non-zero TOKEN is the
                // new state saved directly through state code 3.
                if (Params.USERNAME == null && !isexit)
                    regs(true, isChecked, false);
                else {
                    if(!isexit){
                        if (Params.TOKEN==0)
                            regs(false,isChecked,false);
                        else
                            daoUpDate(3,isChecked);
                    }

                }
                // Cleared after every change, so only the single change caused by exit is skipped.
                isexit=false;
            }
        });
        isNightSw.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                daoUpDate(2, isChecked);
            }
        });
        wuhenSw.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                daoUpDate(7, isChecked);
            }
        });
        tbsSw.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                daoUpDate(8, isChecked);
            }
        });

    }

    private void regs(boolean isReg, boolean isYs, boolean onlyLogin) {
        RegUser regU = new RegUser();
        regU.setOnItemclickListenr(this);
        regU.userreg(this, isReg, isYs, onlyLogin);
    }

    /**
     * @param state 1=autoplay,2=isnight,3=isys,5=登录成功,6=Username,7=无痕,8=tbs内核,9=是否合并m3u8,10=dkplay
     */
    private void daoUpDate(int state, boolean ischeced) {
        String title = "开启";
        if (!ischeced)
            title = "关闭";
        MuserDao muserdao = MuserDao.getInstance(this);
        MuserInfo info = muserdao.query(1);
        switch (state) {
            case 1:
                info.setAutoplay(ischeced);
                Params.AUTOPLAY = ischeced;
                break;
            case 2:
                Params.isNight = ischeced;
                info.setIsNight(ischeced);
                if (ischeced) {
                    backlv.setBackground(getResources().getDrawable(R.drawable.back_isnight_down));
                } else {
                    backlv.setBackground(getResources().getDrawable(R.drawable.back_down));
                }
                break;
            case 3:
                info.setIsYs(ischeced);
                Params.isYS = ischeced;
                // TOKEN doubles as a login marker: enabling stores the current time and disabling
                // resets it to 0, which makes the YS switch ask for login again.
                Params.TOKEN = (ischeced ? System.currentTimeMillis() : 0);
                break;
            case 5:
                Params.isYS = ischeced;
                info.setUsername(Params.USERNAME);
                info.setUserpass(Params.USERPWD);
                info.setIsYs(ischeced);
                Params.TOKEN = (ischeced ? System.currentTimeMillis() : 0);
                break;
            case 6:
                info.setUsername(Params.USERNAME);
                info.setUserpass(Params.USERPWD);
                tvName.setText("欢迎回来,"+Params.USERNAME);
                // Case 6 only stores the credentials and the greeting, so the toast reads 登录
                // whatever ischeced is.
                title = "登录";
                break;
            case 7:
                Params.iswuhen=ischeced;
                info.setIsWuhen(ischeced);
                break;
            case 8:

                Params.isTBS=ischeced;
                info.setIstbs(ischeced);
                break;
            case 9:
                Params.ishebingm3u8=ischeced;
                info.setIshebing(ischeced);
                break;
            case 10:
                Params.isDkplay=ischeced;
                info.setIsDkplay(ischeced);
                break;


        }
        // The whole row is written back even when the state code matches no case, so an unknown
        // code still rewrites unchanged values and shows a toast.
        muserdao.updata(info);
        ToastUtil.show(this.getApplicationContext(), "已" + title);
    }

    @Override
    public void cleck(boolean flag, int num) {
        daoUpDate(num, flag);
    }

    @Override
    public void regAndlogin(boolean isReg, boolean isYs, boolean onlyLogin) {
        regs(isReg, isYs, onlyLogin);
    }

    @Override
    public void exit(boolean flag) {
        isexit=true;
        if(flag){
            ysSw.setChecked(false);
        }else{
            ysSw.setChecked(true);
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.seting_back:
                finish();
                break;
            case R.id.Seting_tieTle:
                // Tapping the title starts a login-only flow when no user is known; otherwise it
                // does nothing.
                if (Params.USERNAME==null)
                    regs(false, false, true);
                break;
            case R.id.tv_downcent:
                startActivity(new Intent(this, DownloadMainActivity.class));
                break;
            case R.id.tv_favorites:
                startActivity(new Intent(this, PicFavorActivity.class));
                break;
            case R.id.tv_jiema:
                showPlayerDialog(PlayTitles);
                break;
            case R.id.go_setuptbs:
                // Opens the bundled x5.html page only while X5 is enabled but not loaded, the same
                // case in which initView shows the install prompt.
                if (Params.isTBS && !Params.TBSISLOAD){
                    X5BrowserActivity.init(this,"file:///android_asset/x5.html");
                }
                break;
        }

    }

    public void showPlayerDialog(String[] titles) {
        // Preselects the stored decoder index, or 0 when none is stored.
        int choicenum = SharePreferencesUtil.getIntSharePreferences(this, "KEY_PLAY", 0);
        AlertDialog.Builder builder2 = new AlertDialog.Builder(this);
        builder2.setTitle("请选择播放器解码类型:");
        builder2.setSingleChoiceItems(titles, choicenum, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                btnId = which;
            }
        });
        builder2.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Pressing OK without picking leaves KEY_PLAY unchanged, unless btnId still holds
                // a pick from an earlier dialog. The label is then refreshed by reading the stored
                // value back.
                if (btnId != -1) {
                    SharePreferencesUtil.setIntSharePreferences(UserCentActivity.this, "KEY_PLAY", btnId);
                    jiemaqiTv.setText("更换解码器(当前为" + PlayTitles[SharePreferencesUtil.getIntSharePreferences(UserCentActivity.this, "KEY_PLAY", btnId)] + ")");
                }
            }
        });
        builder2.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Uses the dialog held in alertDialog2, which the create call below sets before
                // the dialog can be shown.
                alertDialog2.dismiss();
            }
        });
        alertDialog2 = builder2.create();
        alertDialog2.show();
    }

}
