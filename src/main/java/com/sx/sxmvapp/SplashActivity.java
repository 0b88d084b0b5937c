/*
 * Shows a splash screen that first loads the stored user settings into the shared Params fields.
 * It then probes each configuration address in Params.appurlArr on a background thread until one
 * returns JSON with a non-empty movie URL. saveInfo writes the chosen configuration to
 * SharedPreferencesUtil, or the embedded backfg JSON when every address fails. Progress text goes
 * from the worker thread to the main thread as handler messages: what 2 only updates msgtext,
 * while what 1 also opens MainActivity after a one-second delay. configTb runs before initcfg, so
 * Params holds the user settings before any other screen starts.
 */
package com.sx.sxmvapp;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.Gson;
import com.sx.comon.util.NetUtil;
import com.sx.comon.util.OkhttpGetUtil;
import com.sx.comon.util.Params;
import com.sx.comon.util.SharePreferencesUtil;
import com.sx.comon.util.ToastUtil;
import com.sx.comon.util.configBea;
import com.sx.downlib.db.MuserDao;
import com.sx.downlib.domain.MuserInfo;
import com.sx.downlib.utils.SharedPreferencesUtil;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class SplashActivity extends AppCompatActivity {

    private TextView msgtext;
    /**
     * Fallback configuration in the same JSON shape the probe expects. It is parsed only after
     * every address in Params.appurlArr has failed, so URLs, a version code and notice texts are
     * still stored.
     */
    private String backfg = "{\"on\":\"https://m.movies.example\",\"bt\":\"https://www.movies.example\",\"eb\":\"https://m.books.example\",\"mh\":\"https://mh.books.example/\",\"b\":\"\",\"jj\":\"1.修复部分已知Bug\\n2.Bt功能开始增加影片\",\"v\":401,\"dw\":\"https://1.downloads.example/aw.apk\",\"sh\":\"https://www.share.example/\",\"hb\":\"1.手心app是1个聚合类应用！永久免费!\\n2.好用请分享给小伙伴\\n3.请勿相信App内广告!\",\"md\":\"E5AAEDD5B97EA17FE71E1ECE1FF2C5F3\",\"ux\":\"false\"}";
    private OkhttpGetUtil okcl;
    /**
     * Created during field initialisation on the main thread, so it handles messages on the main
     * looper and may touch msgtext even though the probe thread sends the messages.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case 2:
                    msgtext.setText(msg.obj.toString());
                    break;
                case 1:
                    msgtext.setText(msg.obj.toString());
                    // A what 1 message ends the splash: after its text has shown for 1000 ms it
                    // sets app status 1 and replaces this activity with MainActivity. It must
                    // therefore be posted only once, after saveInfo has stored the configuration.
                    new Handler().postDelayed(() -> {
                        Intent intent = new Intent(SplashActivity.this, MainActivity.class);
                        AppStatusManager.getInstance().setAppStatus(1);
                        startActivity(intent);
                        finish();
                    }, 1000);
            }

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        msgtext = findViewById(R.id.tv_xlmsg);
        okcl = new OkhttpGetUtil();
        // Writes decoder index 2 on every launch, which UserCentActivity reads as an index into
        // its PlayTitles array.
        SharePreferencesUtil.setIntSharePreferences(this, "KEY_PLAY", 2);
        //初始化用户设置和UUID
        configTb();
        //初始化配置
        initcfg();
    }

    private void initcfg() {
        // Without a network no probe thread starts and no what 1 message is posted, so only the
        // toast appears.
        if (!NetUtil.isNetworkAvailable(SplashActivity.this)) {
            ToastUtil.show(this,"无网络连接？");
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Addresses are tried in array order; the first whose JSON parses with a non-empty
                // movie URL wins, and the loop returns early.
                for (int j = 0; j < Params.appurlArr.length; j++) {
                    try {
                        Message message = new Message();
                        message.what = 2;
                        message.obj = "正在检测线路:"+(j+1);
                        handler.sendMessage(message);
                        // A null result moves on to the next address without an extra status
                        // message.
                        byte[] getback = okcl.Okget(Params.appurlArr[j]);
                        if (getback!=null){
                            Message message1 = new Message();
                            message1.what = 2;
                            message1.obj = "线路:"+(j+1)+"检测到数据,正在解码...";
                            handler.sendMessage(message1);
                            //解析
                            String msg = new String(getback, StandardCharsets.UTF_8);
                            Gson gson = new Gson();
                            configBea cfgbea = gson.fromJson(msg, configBea.class);
                            // A null parse result or a null movie URL throws here and is swallowed
                            // by the catch below, so it counts as a failed address just like a
                            // network error.
                            if (!cfgbea.getMovieUrl().isEmpty()){
                                saveInfo(cfgbea);
                                Message message2 = new Message();
                                message2.what = 1;
                                message2.obj = "检测线路完成!";
                                handler.sendMessage(message2);
                                return;
                            }else{
                                Message message2 = new Message();
                                message2.what = 2;
                                message2.obj = "线路:"+(j+1)+"检测数据,错误,正在切换";
                                handler.sendMessage(message2);
                            }
                        }
                    } catch (Exception e) {
                        // 线路故障,切换下一条线路
                    }
                }
                // Reached only when no address produced a usable configuration.
                configBea cfgbea = new Gson().fromJson(backfg, configBea.class);
                saveInfo(cfgbea);
                Message message = new Message();
                message.what = 1;
                message.obj = "线路故障!使用备线.";
                handler.sendMessage(message);
            }
        }).start();
    }

    private void configTb() {
        MuserDao muserDao = MuserDao.getInstance(getApplicationContext());
        // Settings live in a single row with id 1; an absent row means this is the first run.
        MuserInfo info = muserDao.query(1);
        if (info == null) {
            // getMacAddress gives null or an empty string on failure, and the check below catches
            // both.
            Params.USEUUID = getMacAddress();
            // 新版系统只给出固定的占位MAC或空值,此时改用随机UUID
            if (TextUtils.isEmpty(Params.USEUUID) || Params.USEUUID.equals("02:00:00:00:00:00")) {
                Params.USEUUID = UUID.randomUUID().toString();
            }
            MuserInfo usinfo = new MuserInfo();
            usinfo.setUuid(Params.USEUUID);
            usinfo.setId(1);
            usinfo.setIshebing(true);
            usinfo.setIsYs(false);
            usinfo.setIsNight(false);
            usinfo.setIsWuhen(false);
            usinfo.setAutoplay(false);
            usinfo.setIstbs(true);
            usinfo.setIsDkplay(false);
            usinfo.setIsaddfavo(false);
            muserDao.add(usinfo);
            Params.isTBS =true;
            Params.ishebingm3u8 =true;
            // Marks the first run; the defaults just stored in the row are also copied into the
            // matching Params fields.
            Params.ISXINZEN =true;
        } else {
            // For an existing row, every stored preference, the login name and password, and the
            // saved UUID are copied into Params for other screens to read.
            Params.ishebingm3u8 = info.getIshebing();
            Params.isYS = info.getIsYs();
            Params.isNight = info.getIsNight();
            Params.iswuhen = info.getIsWuhen();
            Params.USERNAME = info.getUsername();
            Params.USERPWD = info.getUserpass();
            Params.AUTOPLAY = info.getAutoplay();
            Params.isTBS = info.getIstbs();
            Params.isDkplay = info.getIsDkplay();
            Params.isAddfavo = info.getIsaddfavo();
            Params.USEUUID = info.getUuid();
        }
    }


    /**
     * Stores each configuration field under a fixed preference key, overwriting what an earlier
     * launch saved.
     */
    private void saveInfo(configBea cfgbea) {
        SharedPreferencesUtil.putData("movieurl", cfgbea.getMovieUrl());
        SharedPreferencesUtil.putData("bturl", cfgbea.getBtUrl());
        SharedPreferencesUtil.putData("ebkurl", cfgbea.getEbookUrl());
        SharedPreferencesUtil.putData("mhurl", cfgbea.getMhUrl());
        SharedPreferencesUtil.putData("appdownurl", cfgbea.getDwonAppUrl());
        SharedPreferencesUtil.putData("apkshare", cfgbea.getShareUrl());
        SharedPreferencesUtil.putData("code",cfgbea.getVerCode());
        if (cfgbea.getVerCode() != 0) {
            // The version code packs three digits: 401 gives 4, 0 and 1, so apkname becomes 4.0.1,
            // while 1234 gives 12.3.4 because only the last two digits are split off. A code of 0
            // leaves any earlier apkname in place.
            int major = cfgbea.getVerCode() / 100;
            int minor = cfgbea.getVerCode() % 100 / 10;
            int patch = cfgbea.getVerCode() % 10;
            String name = major + "." + minor + "." + patch;
            SharedPreferencesUtil.putData("apkname", name);
        }
        SharedPreferencesUtil.putData("tishi",cfgbea.getHeiBan());
        SharedPreferencesUtil.putData("apkmd5",cfgbea.getApkMd5());
        SharedPreferencesUtil.putData("apktishi",cfgbea.getApkJianjie());
        SharedPreferencesUtil.putData("isqz",cfgbea.getQiangZhi());
    }



    /**
     * 获取MAC地址
     *
     * @return MAC地址, 出错时为空字符串
     */
    public String getMacAddress() {
        try {
            // Any exception here, including a failed service lookup, yields an empty string;
            // missing connection info yields null.
            WifiManager wifiManager = (WifiManager) getApplication().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            WifiInfo wifiInfo = wifiManager == null ? null : wifiManager.getConnectionInfo();
            if (!wifiManager.isWifiEnabled()) {
                wifiManager.setWifiEnabled(true);
                wifiManager.setWifiEnabled(false);

            }
            return wifiInfo == null ? null : wifiInfo.getMacAddress();
        } catch (Exception e) {
            return "";
        }
    }
}
