/*
 * Home screen of the app, and the listener for the update download, its dialog buttons and
 * RegUser. onCreate fills the notice and version texts from SharedPreferencesUtil, requests
 * storage permission, starts the update check and fetches the first picture list on a background
 * thread. The update check hands DownloadManager the version data stored in preferences, and the
 * download callbacks drive a progress dialog held in downanlyer and dpross. Taps open browser
 * screens (X5BrowserActivity when Params.isTBS is set, else BrowserActivity), the picture, search,
 * live and user-center screens, or a share sheet. PicData, filled by the background fetch, is
 * passed to PicassoActivity once it is present.
 */
package com.sx.sxmvapp;

import android.Manifest;
import android.animation.Animator;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.azhon.appupdate.config.UpdateConfiguration;
import com.azhon.appupdate.listener.OnButtonClickListener;
import com.azhon.appupdate.listener.OnDownloadListener;
import com.azhon.appupdate.manager.DownloadManager;
import com.daimajia.numberprogressbar.NumberProgressBar;
import com.sx.comon.util.OkhttpGetUtil;
import com.sx.comon.util.Params;
import com.sx.comon.util.ServiceIsRun;
import com.sx.comon.util.ToastUtil;
import com.sx.downlib.utils.SharedPreferencesUtil;
import com.sx.sxmvapp.live.LiveActivity;
import com.sx.sxmvapp.pic.PicassoActivity;
import com.sx.sxmvapp.search.SearchMovieActivity;
import com.sx.sxmvapp.util.RegUser;
import com.sx.sxmvapp.view.BrowserActivity;
import com.sx.sxmvapp.view.X5BrowserActivity;

import gdut.bsx.share2.Share2;

import java.io.File;
import java.nio.charset.StandardCharsets;

import per.goweii.anylayer.Alignment;
import per.goweii.anylayer.AnimHelper;
import per.goweii.anylayer.AnyLayer;
import per.goweii.anylayer.LayerManager;

public class MainActivity extends BaseActivity implements OnDownloadListener, View.OnClickListener, OnButtonClickListener, RegUser.OnItemClickListener {
    private WebView mWebView;
    /**
     * Update-progress dialog built by showDialod when the download starts; done dismisses it.
     */
    private AnyLayer downanlyer;
    /**
     * Progress bar inside downanlyer. It stays null until showDialod runs, which is why
     * downloading checks it first.
     */
    private NumberProgressBar dpross;
    /**
     * Popup built by showPic; its click listener dismisses it after either option.
     */
    private AnyLayer picanlayer;
    /**
     * Popup built by showMore; its click listener dismisses it after either entry.
     */
    private AnyLayer moreanlayer;
    /**
     * Root layout. Its background follows Params.isNight, and exit hides it.
     */
    private RelativeLayout manrv;
    /**
     * Raw UTF-8 text of the first picture-list page, written by the thread in innitpicData. It
     * stays null until that request succeeds, and a failed request leaves it unchanged.
     */
    private String PicData;
    private TextView versitonText;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        mWebView = new WebView(this);
        versitonText = findViewById(R.id.iv_versiton);
        manrv = findViewById(R.id.man_rv);

        TextView dh_GongGao = findViewById(R.id.dh_GongGao);
        TextView tishiT = findViewById(R.id.tishiT);
        // The current version is a fixed string. The latest version name comes from the "apkname"
        // preference, with 未知 shown when none is stored.
        versitonText.setText("当前版本:4.0.1,最新版本" + SharedPreferencesUtil.getData("apkname", "未知") + "\n按此可通过网页下载安装包");
        //动态给权限
        checkPermission();
        //检测是否有新版本
        checkUpdata();
        // Builds an HTML notice from the stored "tishi" text (or its default) plus a fixed orange
        // warning, so the <br> and font tags only render because of the Html.fromHtml call below.
        String ts = SharedPreferencesUtil.getData("tishi", "请把App分享给小伙伴哦..<br>") + "<br>3." + "<font color='#FF8C00'>安装手心App时会“被”流氓报毒,本App永远不会放毒放马,请您放心使用！" + "<br>但请在官网(sxapp.example)下载!</font>";
        dh_GongGao.setTextSize(15);
        dh_GongGao.setText(Html.fromHtml(ts));
        // The X5 hint row appears when X5 is switched off or its kernel has not loaded. TBSISLOAD
        // is written by the X5 init callback in MyApp, so this reads whatever value it holds at
        // this moment.
        if (!Params.isTBS || !Params.TBSISLOAD) {
            LinearLayout lin = findViewById(R.id.tishiA);
            lin.setVisibility(View.VISIBLE);
            tishiT.setText("★您X5内核可能未运行，遇无法播的视频时★\n★请在【播放的页面底部】点: 【菜单->强制播放】观看★");
        }
        // Auto-login runs only when isYS is set and a stored password exists. This activity
        // receives RegUser's callbacks, such as exit and cleck.
        if (Params.isYS && Params.USERPWD != null) {
            RegUser user = new RegUser();
            user.setOnItemclickListenr(this);
            user.userreg(this, false, Params.isYS, false);

        }

        // Night background is set here and again in onResume, which also restores white when night
        // mode is off.
        if (Params.isNight) {
            manrv.setBackground(this.getResources().getDrawable(R.color.colorshenhui));
        }
        // Warns when the user enabled X5 but the kernel did not load. This overlaps with the hint
        // row above, which also covers the X5-off case.
        if (!Params.TBSISLOAD && Params.isTBS) {
            ToastUtil.show(this, "您启用的X5内核并没有加载,\n请前往用户中心\n点击【启用X5栏】进行安装");
        }
        // Started last and not awaited, so the screen is usable before PicData exists.
        innitpicData();
    }

    /***
     * 检测更新
     */
    private void checkUpdata() {
        // Dialog settings for the update. The forced-upgrade flag comes from the "isqz" preference
        // and defaults to false.
        UpdateConfiguration configuration = new UpdateConfiguration()
                //输出错误日志
                .setEnableLog(true)
                //下载完成后自动跳转安装页面
                .setJumpInstallPage(true)
                .setDialogButtonTextColor(Color.WHITE)
                //设置是否显示通知栏进度
                .setShowNotification(true)
                //设置是否提示后台下载toast
                .setShowBgdToast(false)
                //设置强制更新
                .setForcedUpgrade((Boolean) SharedPreferencesUtil.getData("isqz", false))
                //设置对话框按钮的点击监听
                .setButtonClickListener(this)
                //设置下载过程的监听
                .setOnDownloadListener(this);
        // The APK name, URL, version code, MD5, version name and description all come from
        // preferences, each with a default, and the size is fixed. The Integer and String casts
        // require those stored values to have those types, otherwise a ClassCastException is
        // thrown. download() hands control to the library, which reports back through start,
        // downloading, done and error below.
        DownloadManager manager = DownloadManager.getInstance(this);
        manager.setApkName("sxzs" + SharedPreferencesUtil.getData("apkname", "_new") + ".apk")
                .setApkUrl("" + SharedPreferencesUtil.getData("appdownurl", "http://203.0.113.10/aw.apk"))
                .setSmallIcon(R.mipmap.ic_launcher)
                //设置是否显示最新新版本
                .setShowNewerToast(true)
                .setConfiguration(configuration)
                .setApkVersionCode((Integer) SharedPreferencesUtil.getData("code", 123))
                .setApkMD5((String) SharedPreferencesUtil.getData("apkmd5", ""))
                .setApkVersionName("" + SharedPreferencesUtil.getData("apkname", "shouxinapp"))
                .setApkSize("14.2")
                .setApkDescription("" + SharedPreferencesUtil.getData("apktishi", "shouxinapp"))
                .download();

    }

    /**
     * 更新提示dialog
     */

    @Override
    public void start() {
        // Download-start callback. It opens the progress dialog, which also assigns dpross for the
        // progress updates that follow.
        showDialod();
    }

    @Override
    public void downloading(int max, int progress) {
        // Progress that arrives before showDialod has assigned the bar is dropped.
        if (dpross == null) return;
        dpross.setMax(max);
        // Max is reset on every call, so the bar stays correct even if the total changes between
        // updates.
        dpross.setProgress(progress);
    }

    @Override
    public void done(File apk) {
        // Guards the case where no dialog was ever shown.
        if (downanlyer != null) {
            downanlyer.dismiss();
        }
    }

    @Override
    public void error(Exception e) {
        downanlyer.dismiss();


    }

    @Override
    public void onClick(View v) {
        // Routes home-screen taps by view id. Wherever two engines exist, Params.isTBS picks
        // X5BrowserActivity over BrowserActivity.
        switch (v.getId()) {
            case R.id.dh_movie:
                // Prints the target URL to standard output before opening it; the same default is
                // read three times.
                System.out.println("" + SharedPreferencesUtil.getData("movieurl", "https://sxmovie.example/"));
                if (Params.isTBS) {
                    X5BrowserActivity.init(this, "" + SharedPreferencesUtil.getData("movieurl", "https://sxmovie.example/"));
                } else {
                    BrowserActivity.init(this, "" + SharedPreferencesUtil.getData("movieurl", "https://sxmovie.example/"));
                }
                break;
            case R.id.dh_manhua:
                System.out.println("" + SharedPreferencesUtil.getData("mhurl", "https://sxmovie.example/"));
                if (Params.isTBS) {
                    X5BrowserActivity.init(this, "" + SharedPreferencesUtil.getData("mhurl", "https://sxmovie.example/"));
                } else {
                    BrowserActivity.init(this, "" + SharedPreferencesUtil.getData("mhurl", "https://sxmovie.example/"));
                }

                break;
            // This entry always uses BrowserActivity, whatever Params.isTBS says.
            case R.id.dh_bt_movie:
                System.out.println("" + SharedPreferencesUtil.getData("bturl", "https://sxmovie.example/"));
                BrowserActivity.init(this, "" + SharedPreferencesUtil.getData("bturl", "https://sxmovie.example/"));
                break;
            case R.id.dh_shareapp:
                // The share text is a fixed message followed by the stored "apkshare" link, sent
                // through the system chooser.
                new Share2.Builder(this)
                        .setContentType("text/plain")
                        .setTextContent("这个应用不仅可免费看电影,还可看小说和美图,应有尽有!追影很方便，赶快下载试试 ◔ ⸝◔？：" + SharedPreferencesUtil.getData("apkshare", "http://www.sxshare.example"))
                        .setTitle("请选择分享目标App")
                        .build()
                        .shareBySystem();
                break;
            case R.id.dh_test_bug:
                // Reports whether the download service is running, looked up by its class name
                // string. MyApp starts that service through KeepLive.
                if (ServiceIsRun.isServiceRunning(MyApp.getInstance(), "com.sx.downlib.service.DownLoadService")) {
                    ToastUtil.show(this, "下载服务存活...");
                } else {
                    ToastUtil.show(this, "下载服务已被关闭...");
                }

                break;
            case R.id.dh_pic:
                // PicData is attached only if the background fetch has already finished; otherwise
                // PicassoActivity starts without it.
                Intent it = new Intent(this, PicassoActivity.class);
                if (PicData != null) {
                    it.putExtra("PICDATA", PicData);
                }
                startActivity(it);
                break;
            case R.id.dh_ref:
                // Runs the full update check again, including building a new DownloadManager
                // request.
                checkUpdata();
                break;
            case R.id.dh_more:
                showMore();
                break;

            case R.id.dh_love:
                if (Params.isTBS) {
                    X5BrowserActivity.init(this, Params.SexMovUrl);
                } else {
                    BrowserActivity.init(this, Params.SexMovUrl);
                }

                break;
            case R.id.dh_usercent:
                startActivity(new Intent(this, UserCentActivity.class));
                break;
            case R.id.dh_serch:
                startActivity(new Intent(this, SearchMovieActivity.class));
                break;
            case R.id.dh_webdownBut:
                // Opens the stored "apkshare" link in whatever app handles ACTION_VIEW for that
                // URI, so the package can be downloaded from the web.
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                Uri content_url = Uri.parse((String) SharedPreferencesUtil.getData("apkshare", "http://www.sxshare.example"));
                intent.setData(content_url);
                startActivity(intent);
                break;
            case R.id.dh_about:
                if (Params.isTBS) {
                    X5BrowserActivity.init(this, Params.BugUrl);
                } else {
                    BrowserActivity.init(this, Params.BugUrl);
                }

                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The background is reapplied each time the screen returns, so a night-mode change made on
        // another screen takes effect here.
        if (Params.isNight) {
            manrv.setBackground(this.getResources().getDrawable(R.color.colorshenhui));
        } else {
            manrv.setBackground(this.getResources().getDrawable(R.color.white));
        }
    }

    /**
     * 动态申请权限
     */
    public void checkPermission() {
//判断当前Activity是否已经获得了该权限
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Everything below runs only on API 26 and above; earlier versions skip both the
            // request and the folder creation.
            int read, writ;
            writ = getApplication().checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED ? 1 : 0;
            read = getApplication().checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED ? 1 : 0;
            // If either storage permission is missing, all four permissions (two of them location)
            // are requested with code 102. The result is not awaited, so the folder creation below
            // runs right away.
            if (writ == 0 || read == 0) {
                this.requestPermissions(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION,
                        Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE}, 102);
            }
            //创建文件夹
            String dirPath = Environment.getExternalStorageDirectory().getPath() + "/smallIcon2";
            // Creates smallIcon2 under the external storage root when it does not exist; success
            // or failure is only logged.
            File dirFile = new File(dirPath);
            Log.d("dirFile", dirFile + "");
            if (!dirFile.exists()) {
                boolean mkdirs = dirFile.mkdirs();
                if (!mkdirs) {
                    Log.e("TAG", "文件夹创建失败");
                } else {
                    Log.e("TAG", "文件夹创建成功");
                }
            }

        }
    }

    /**
     * Popup with two picture options: the web gallery, or PicassoActivity with type "1" plus
     * PicData when it has loaded.
     */
    private void showPic() {
        //内部的点击监听事件
        LayerManager.OnLayerClickListener listener = new LayerManager.OnLayerClickListener() {
            @Override
            public void onClick(AnyLayer anyLayer, View v) {
                switch (v.getId()) {
                    case R.id.tv_pic_web:
                        if (Params.isTBS) {
                            // The web gallery address is PicUrl with "api/listjson.php" removed.
                            // For example, …/api/listjson.php becomes …/, the site path.
                            X5BrowserActivity.init(MainActivity.this, Params.PicUrl.replace("api/listjson.php", ""));
                        } else {
                            BrowserActivity.init(MainActivity.this, Params.PicUrl.replace("api/listjson.php", ""));
                        }
                        break;
                    case R.id.tv_pic_picaso:
                        //Picasso加载
                        Intent it = new Intent(MainActivity.this, PicassoActivity.class);
                        it.putExtra("type", "1");
                        if (PicData != null) {
                            it.putExtra("PICDATA", PicData);
                        }
                        startActivity(it);

                        break;
                }
                // Runs after either option, so the popup never stays open after a click.
                picanlayer.dismiss();
            }
        };
        //实例化弹出框
        picanlayer = AnyLayer.with(this)
                .contentView(R.layout.item_pic)
                .alignment(Alignment.Direction.VERTICAL, Alignment.Horizontal.CENTER, Alignment.Vertical.BELOW, true)
                .onClick(listener, R.id.tv_pic_web, R.id.tv_pic_picaso)
                .contentAnim(new LayerManager.IAnim() {
                    @Override
                    public Animator inAnim(View target) {
                        return AnimHelper.createRightInAnim(target);
                    }

                    @Override
                    public Animator outAnim(View target) {
                        return AnimHelper.createRightOutAnim(target);
                    }
                });
        picanlayer.show();
    }

    /**
     * Popup with two entries. tv_cl_tv only shows a "coming soon" toast and tv_more_tv opens
     * LiveActivity; either one closes the popup.
     */
    private void showMore() {
        //内部的点击监听事件
        LayerManager.OnLayerClickListener listener = new LayerManager.OnLayerClickListener() {
            @Override
            public void onClick(AnyLayer anyLayer, View v) {
                switch (v.getId()) {
                    case R.id.tv_cl_tv:
                        ToastUtil.show(MainActivity.this, "即将开放");
                        break;
                    case R.id.tv_more_tv:
                        //跳转直播列表
                        startActivity(new Intent(MainActivity.this, LiveActivity.class));
                        break;
                }
                moreanlayer.dismiss();
            }
        };
        //实例化弹出框
        moreanlayer = AnyLayer.with(this)
                .contentView(R.layout.imore_layout)
                .alignment(Alignment.Direction.VERTICAL, Alignment.Horizontal.CENTER, Alignment.Vertical.BELOW, true)
                .onClick(listener, R.id.tv_more_tv, R.id.tv_cl_tv)
                .contentAnim(new LayerManager.IAnim() {
                    @Override
                    public Animator inAnim(View target) {
                        return AnimHelper.createRightInAnim(target);
                    }

                    @Override
                    public Animator outAnim(View target) {
                        return AnimHelper.createRightOutAnim(target);
                    }
                });
        moreanlayer.show();
    }

    /**
     * 弹出更新内容
     */
    private void showDialod() {
        // The dialog ignores outside touches and the back key, so only the download callbacks can
        // close it.
        downanlyer = AnyLayer.with(this) // 传入Activity或Fragment
                .contentView(R.layout.update_dialog)
                .alignment(Alignment.Direction.VERTICAL, Alignment.Horizontal.CENTER, Alignment.Vertical.BELOW, true)
                .cancelableOnTouchOutside(false)
                .cancelableOnClickKeyBack(false)
                .contentAnim(new LayerManager.IAnim() {
                    @Override
                    public Animator inAnim(View target) {
                        return AnimHelper.createRightInAnim(target);
                    }

                    @Override
                    public Animator outAnim(View target) {
                        return AnimHelper.createRightOutAnim(target);
                    }
                });
        // dpross must be taken from this dialog so downloading can update it; before this line it
        // is null.
        dpross = (NumberProgressBar) downanlyer.getView(R.id.down_pross);
        downanlyer.show();
    }

    /**
     * Time of the last back press that showed the exit toast. It starts at 0, so the first press
     * only toasts.
     */
    private long mExitTime = 0;

    /**
     * 再按一次退出
     */
    @Override
    public void onBackPressed() {
        // Example: a press at t=10000 ms toasts and stores 10000. A second press at 11500 ms (1500
        // ms later) leaves the screen. A second press at 12500 ms toasts again and restarts the
        // window.
        if ((System.currentTimeMillis() - mExitTime) > 2000) {
            ToastUtil.show(this, "再按一次退出哦");
            mExitTime = System.currentTimeMillis();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * RegUser callback. It hides the whole root layout whatever flag is.
     */
    @Override
    public void exit(boolean flag) {
        if (manrv != null) {
            manrv.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onButtonClick(int id) {

    }

    @Override
    public void cancel() {
    }

    @Override
    public void regAndlogin(boolean isReg, boolean isYs, boolean onlyLogin) {

    }

    /**
     * RegUser callback. It stores the current time in Params.TOKEN, ignoring flag and code.
     */
    @Override
    public void cleck(boolean flag, int code) {
        Params.TOKEN = System.currentTimeMillis();
    }

    /**
     * Fetches page 1 of type 1 from PicUrl on a plain thread. Nothing tells the UI when the data
     * arrives, and any exception is swallowed, leaving PicData as it was.
     */
    private void innitpicData() {
        new Thread() {
            @Override
            public void run() {
                try {
                    OkhttpGetUtil util = new OkhttpGetUtil();
                    byte[] by = util.Okget(Params.PicUrl + "?type=1&pg=1&wd=");
                    PicData = new String(by, StandardCharsets.UTF_8);
                } catch (Exception e) {

                }
            }
        }.start();
    }
}
