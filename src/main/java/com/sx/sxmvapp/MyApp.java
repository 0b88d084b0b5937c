/*
 * Application entry point. onCreate stores the singleton, initializes the player, download-task
 * and screen libraries, sets up the X5 web kernel and Umeng analytics, opens the "sxapp"
 * preferences, then starts a kept-alive foreground worker that launches DownLoadService. The X5
 * init callback writes Params.TBSISLOAD, which MainActivity reads to decide whether to show its X5
 * hints.
 */
package com.sx.sxmvapp;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import androidx.multidex.MultiDexApplication;

import com.dueeeke.videocontroller.PlayerApplication;
import com.fanjun.keeplive.KeepLive;
import com.fanjun.keeplive.config.ForegroundNotification;
import com.fanjun.keeplive.config.ForegroundNotificationClickListener;
import com.fanjun.keeplive.config.KeepLiveService;
import com.sx.comon.util.Params;
import com.sx.downlib.TaskLibHelper;
import com.sx.downlib.service.DownLoadService;
import com.sx.downlib.utils.SharedPreferencesUtil;
import com.tencent.smtt.sdk.QbSdk;
import com.tencent.smtt.sdk.TbsListener;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;
import com.yanbo.lib_screen.VApplication;

import java.util.HashMap;

public class MyApp extends MultiDexApplication {
    /**
     * Set at the start of onCreate; getInstance returns null before that point.
     */
    private static MyApp instance;

    @Override
    public void onCreate() {
        super.onCreate();

        // Assigned before any library setup, because TaskLibHelper, UMConfigure and the keep-alive
        // worker are given this instance.
        instance = this;
        PlayerApplication.init(this);
        TaskLibHelper.init(instance);
        VApplication.init(this);
        initTBS();
        //初始化友盟内容
        UMConfigure.init(instance, Params.UMENG_KEY, "sxapp", UMConfigure.DEVICE_TYPE_PHONE, null);
        MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.AUTO);
        // Opens the preference store named "sxapp" here, before any activity reads values through
        // SharedPreferencesUtil.getData.
        SharedPreferencesUtil.getInstance(this, "sxapp");
        initDownservce();
    }


    public static MyApp getInstance() {
        return instance;
    }

    /**
     * Two loader flags go into initTbsSettings before initX5Environment is called. The TbsListener
     * only logs download and install progress codes.
     */
    public void initTBS() {
        HashMap<String, Object> map = new HashMap<>();
        map.put("use_speedy_classloader", true);
        map.put("use_dexloader_service", true);
        //在调用TBS初始化、创建WebView之前进行配置
        QbSdk.initTbsSettings(map);
        //允许在非wifi下载X5内核
        QbSdk.setDownloadWithoutWifi(true);
        //下载x5内核状态监听
        QbSdk.setTbsListener(new TbsListener() {

            @Override
            public void onDownloadFinish(int code) {
                Log.d("QbSdk", "onDownloadFinish -->" + "下载X5内核完成：" + code);
            }

            @Override
            public void onInstallFinish(int code) {
                Log.d("QbSdk", "onInstallFinish -->" + "安装X5内核进度：" + code);
            }

            @Override
            public void onDownloadProgress(int progress) {
                Log.d("QbSdk", "onDownloadProgress -->" + "下载X5内核进度：" + progress);
            }
        });
        QbSdk.PreInitCallback callback = new QbSdk.PreInitCallback() {
            @Override
            public void onViewInitFinished(boolean isLoaded) {
                // x5內核初始化完成的回调，为true表示x5内核加载成功
                Log.d("QbSdk", " 内核加载 " + isLoaded);
                // Arrives asynchronously, so an activity created before this callback reads the
                // value Params held earlier.
                Params.TBSISLOAD = isLoaded;
            }

            @Override
            public void onCoreInitFinished() {
                Log.d("QbSdk", "内核初始化完毕");
            }
        };
        //x5内核初始化接口
        QbSdk.initX5Environment(getApplicationContext(), callback);
        // Logs whether the system WebView has been forced in place of X5.
        Log.i("QbSdk", "app是否主动禁用了X5内核: " + QbSdk.getIsSysWebViewForcedByOuter());
    }

    /**
     * Runs KeepLive in ENERGY mode with a foreground notification whose tap does nothing. Each
     * onWorking call starts DownLoadService with an explicit intent, and onStop is empty, so
     * nothing here ever stops the service.
     */
    private void initDownservce() {
        ForegroundNotification foregroundNotification = new ForegroundNotification("下载服务", "用户添加的下载视频的服务", R.mipmap.ic_launcher,
                new ForegroundNotificationClickListener() {
                    @Override
                    public void foregroundNotificationClick(Context context, Intent intent) {

                    }
                });
        KeepLive.startWork(this, KeepLive.RunMode.ENERGY, foregroundNotification, new KeepLiveService() {
            @Override
            public void onWorking() {
                // Uses the static instance rather than this, since the anonymous class has no
                // Context of its own.
                Intent intent = new Intent(instance, DownLoadService.class);
                instance.startService(intent);
            }

            @Override
            public void onStop() {
            }
        });
    }

}
