package com.sx.sxmvapp.view;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.ValueCallback;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;

import com.daimajia.numberprogressbar.NumberProgressBar;
import com.dueeeke.videocontroller.activity.PlayerActivity;
import com.dueeeke.videocontroller.dlan.DlanPresenter;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.sx.comon.util.MD5Utils;
import com.sx.comon.util.NetUtil;
import com.sx.comon.util.Params;
import com.sx.comon.util.ServiceIsRun;
import com.sx.comon.util.ToastUtil;
import com.sx.downlib.DownloadMainActivity;
import com.sx.downlib.TaskLibHelper;
import com.sx.downlib.db.DowningTaskDao;
import com.sx.downlib.db.FavorDao;
import com.sx.downlib.db.HistoryDao;
import com.sx.downlib.db.MuserDao;
import com.sx.downlib.domain.DowningTaskInfo;
import com.sx.downlib.domain.FavorInfo;
import com.sx.downlib.domain.HistoryInfo;
import com.sx.downlib.domain.MuserInfo;
import com.sx.downlib.service.DownLoadService;
import com.sx.sxmvapp.MyApp;
import com.sx.sxmvapp.R;
import com.sx.sxmvapp.util.ImageUtil;
import com.sx.sxmvapp.util.PixUtil;
import com.sx.sxmvapp.util.ShareAnyWhereUtil;
import com.sx.sxmvapp.util.ShareUtil;
import com.sx.sxmvapp.util.WebUrlHelper;
import com.sx.sxmvapp.util.X5WebView;
import com.tencent.smtt.export.external.interfaces.IX5WebChromeClient;
import com.tencent.smtt.export.external.interfaces.JsResult;
import com.tencent.smtt.export.external.interfaces.SslError;
import com.tencent.smtt.export.external.interfaces.SslErrorHandler;
import com.tencent.smtt.export.external.interfaces.WebResourceError;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.sdk.DownloadListener;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;
import com.tencent.smtt.utils.TbsLog;

import java.io.File;
import java.util.List;

public class X5BrowserActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * The bottom-sheet buttons stay null until showMenuBottomDialog first inflates the menu, which
     * is why onClick null-checks btnwuhen and btnNight. Only the four bar buttons are bound in
     * intbtom.
     */
    private TextView btnForward, btnBack, btnhome, btnMenu, btnNight, downcent, btnfava, btnquit
            , btnwuhen, btnshare, btntotv, btnfull, btnRefresh, addfava, btnclscache, btndown;
    /**
     * Static and public, and replaced by a new instance on every onCreate, so it always refers to
     * the WebView of the most recently created browser activity.
     */
    public static X5WebView mWebView;
    private FrameLayout mLayout;
    /**
     * Set only by init and read when initView loads the first page and when the home button is
     * pressed, so it must be assigned before the activity starts.
     */
    private static String mHomeUrl;
    /**
     * Request code that onActivityResult matches to route the chooser result back to the page's
     * upload callbacks.
     */
    private final static int FILE_CHOOSER_RESULT_CODE = 10000;
    /**
     * Delivered only in onActivityResult, either for request code 0 with RESULT_OK or with null on
     * RESULT_CANCELED, and cleared after one delivery.
     */
    private ValueCallback<Uri> uploadFile;
    /**
     * Filled by the three openFileChooser overloads, while uploadMessageAboveL is filled by
     * onShowFileChooser; each is called once with the chooser result and then set back to null.
     */
    private ValueCallback<Uri> uploadMessage;
    private ValueCallback<Uri[]> uploadMessageAboveL;
    private NumberProgressBar webpross;
    private FrameLayout fmNight;
    private ViewGroup mViewParent;
    private BottomSheetDialog bottomSheetDialog;
    private View view;
    private CardView posterbg;
    private RelativeLayout rvMenudb;
    /**
     * Time of the last "press again" toast. Starting at 0 means the first back press on the root
     * page always shows the toast rather than the exit dialog.
     */
    private long quitTime = 0;
    private final static String TAG = "X5Sdk";
    /**
     * These values become msg.what in xhander: jiexiPlayerUrl passes JieXi_OK_MSG or
     * QuanPinPlay_MSG as its type and echoes it back, and Err_MSG reports a failed or empty parse.
     */
    private final static int JieXi_OK_MSG = 1;
    private final static int QuanPinPlay_MSG = 2;
    private final static int Tis_MSG = 3;
    private final static int Err_MSG = 5;
    private String bfdz = null;
    private DlanPresenter dlanPresenter;
    private String mErrorUrl = "file:///android_asset/err.html";
    private ProgressDialog mJiexiDig;
    private WebUrlHelper weburlhelper;

    /**
     * Writes the static home URL before starting the activity; because the field is static, a
     * later call also changes where the home button of an already open browser goes.
     */
    public static void init(Activity activity, String targetUrl) {
        mHomeUrl = targetUrl;
        Intent intent = new Intent(activity, X5BrowserActivity.class);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_brows);

        // On API 23 and above, write-storage access is requested with code 101, and the outcome is
        // checked in onRequestPermissionsResult.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        101);
            }
        }

        // The order matters: intbtom binds webpross and btnBack, which the WebView callbacks use,
        // and initView creates mWebView before the night-mode call below reads it.
        intbtom();
        initView();
        initDlanB();
        if (Params.isNight)
            mWebView.setDayOrNight(false);
        else
            mWebView.setDayOrNight(true);
    }

    private void intbtom() {
        fmNight = findViewById(R.id.fm_night);
        btnBack = findViewById(R.id.btn_back);
        btnForward = findViewById(R.id.btn_forward);
        btnhome = findViewById(R.id.btn_home);
        btnMenu = findViewById(R.id.btn_menu);
        webpross = findViewById(R.id.webview_pross);


        btnBack.setOnClickListener(this);
        btnForward.setOnClickListener(this);
        btnMenu.setOnClickListener(this);
        btnhome.setOnClickListener(this);
    }


    private void initView() {
        getWindow().setFormat(PixelFormat.TRANSLUCENT);
        mViewParent = findViewById(R.id.webView);
        getWindow()
                .addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // The anonymous subclass requests focus before every loadUrl, so pages loaded from buttons
        // or error handling also take keyboard focus.
        mWebView = new X5WebView(this, null) {
            public void loadUrl(String url) {
                mWebView.requestFocus();
                super.loadUrl(url);
            }

        };
        // The second call replaces the transparent background, so the WebView ends up with the
        // colorshenhui resource.
        mWebView.setBackgroundColor(ContextCompat.getColor(this, android.R.color.transparent));
        mWebView.setBackgroundResource(R.color.colorshenhui);
        mViewParent.addView(mWebView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        mWebView.setWebViewClient(new WebViewClient() {
            // Marks a load that has started but not yet been recorded. onPageFinished writes
            // history only while it is true, which keeps repeated finish callbacks from adding
            // duplicate rows.
            boolean if_load;

            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String url) {
                Uri uri = Uri.parse(url);
                if (uri.getScheme().equals("js")) {
                    if (uri.getAuthority().equals("webview")) {
                        bfdz = "https://" + url.split("webview\\?")[1];
                        if (bfdz == null) {
                            ToastUtil.show(getApplicationContext(), "播放地址获取失败或不处于播放页面,请刷新重试");
                            return true;
                        }
                        if (bfdz.contains("m3u8.html?url=")) {
                            bfdz = bfdz.replace("m3u8.html?url=", "");
                        }
                        Intent intent = new Intent(X5BrowserActivity.this, PlayerActivity.class);
                        intent.putExtra("bfdz", bfdz);
                        intent.putExtra("title", mWebView.getTitle());
                        startActivity(intent);
                        return true;
                    }
                }
                // Every other URL returns false and is handed back to the WebView.
                // The flag is cleared here and set again in onPageStarted, so history is only
                // written for a load that actually started.
                if_load = false;
                return false;
            }

            @Override
            public void onPageFinished(WebView webView, String url) {
                super.onPageFinished(webView, url);
                // Back/forward selection is refreshed after every finished page on API 16 and
                // above, so the bar buttons reflect the new history stack.
                if (Integer.parseInt(Build.VERSION.SDK) >= Build.VERSION_CODES.JELLY_BEAN)
                    changGoForwardButton(webView);
                if (if_load) {
                    // The title and URL are read from the current back-forward item rather than
                    // the url argument. Any exception is swallowed so that a history failure
                    // cannot break page handling.
                    try {
                        addistory(webView.copyBackForwardList().getCurrentItem().getTitle(), webView.copyBackForwardList().getCurrentItem().getUrl());
                    } catch (Exception e) {

                    }
                    if_load = false;
                }
            }

            @Override
            public void onPageStarted(WebView webView, String url, Bitmap favicon) {
                super.onPageStarted(webView, url, favicon);
                // Each new page discards the previous play address, so casting and the player only
                // use an address from the page now showing.
                bfdz = null;
                if_load = true;
                webpross.setVisibility(View.VISIBLE);
            }


            @Override
            public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
                super.onReceivedError(webView, errorCode, description, failingUrl);
                // On API 23 and above this legacy overload leaves the page untouched. Below that,
                // about:blank is loaded first and then the bundled error page.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    return;
                } else {
                    mWebView.loadUrl("about:blank");
                    mWebView.loadUrl(mErrorUrl);
                }
            }

            @Override
            public void onReceivedSslError(WebView webView, SslErrorHandler handler, SslError error) {
                // Every certificate error cancels the request, so a page with an invalid
                // certificate does not load.
                handler.cancel();
            }

            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                // Only a failure of the main document swaps in the error page; failed images,
                // scripts and other subresources leave the page as it is.
                if (request.isForMainFrame()) {
                    // 在这里显示自定义错误页
                    mWebView.loadUrl("about:blank");
                    mWebView.loadUrl(mErrorUrl);
                }
            }

        });
        mWebView.setWebChromeClient(new WebChromeClient() {
            // callback and myVideoView hold the full-screen video state; a non-null myVideoView
            // means a custom view is currently attached to the decor view.
            IX5WebChromeClient.CustomViewCallback callback;
            View myVideoView;

            // These overloads carry no @Override. Each one stores the single-Uri callback and
            // opens the image chooser, and onActivityResult completes the callback.
            public void openFileChooser(ValueCallback<Uri> uploadMsg) {
                uploadMessage = uploadMsg;
                openImageChooserActivity();

            }

            public void openFileChooser(ValueCallback uploadMsg, String acceptType) {
                uploadMessage = uploadMsg;
                openImageChooserActivity();
            }

            public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
                uploadMessage = uploadMsg;
                openImageChooserActivity();
            }

            @Override
            public boolean onShowFileChooser(WebView webView,
                                             com.tencent.smtt.sdk.ValueCallback<Uri[]> filePathCallback,
                                             WebChromeClient.FileChooserParams fileChooserParams) {
                // Returning true commits the activity to answering filePathCallback;
                // onActivityResultAboveL calls it exactly once, with null when the chooser is
                // cancelled.
                uploadMessageAboveL = filePathCallback;
                openImageChooserActivity();
                return true;
            }

            @Override
            public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
                return super.onJsConfirm(view, url, message, result);
            }

            @Override
            public void onShowCustomView(View view, IX5WebChromeClient.CustomViewCallback customViewCallback) {
                // While a custom view is already up, a second request is answered by calling its
                // own callback and nothing new is attached.
                if (myVideoView != null) {
                    customViewCallback.onCustomViewHidden();
                    return;
                }
                FrameLayout decor = (FrameLayout) getWindow()
                        .getDecorView();
                // The video is wrapped in a black FullscreenHolder that covers the decor view and
                // swallows touches. The status bar is hidden and the screen is forced to landscape
                // until onHideCustomView.
                mLayout = new FullscreenHolder(X5BrowserActivity.this);
                mLayout.addView(view, COVER_SCREEN_PARAMS);
                decor.addView(mLayout, COVER_SCREEN_PARAMS);
                myVideoView = view;
                setStatusBarVisibility(false);
                callback = customViewCallback;
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }

            @Override
            public void onHideCustomView() {
                // A hide without a prior show is ignored. Otherwise the callback is notified and
                // cleared first, the window stays full screen as initView set it, and the holder
                // and the orientation are restored.
                if (myVideoView == null) return;
                if (callback != null) {
                    callback.onCustomViewHidden();
                    callback = null;
                }
                setStatusBarVisibility(false);
                FrameLayout decor = (FrameLayout) getWindow()
                        .getDecorView();
                decor.removeView(mLayout);
                mLayout = null;
                myVideoView = null;
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }

            @Override
            public void onProgressChanged(WebView webView, int progress) {
                super.onProgressChanged(webView, progress);
                // Above 90 percent the bar is hidden instead of updated. For example, 90 still
                // sets the bar to 90, while 91 hides it; onPageStarted shows it again for the next
                // load.
                if (progress > 90) {
                    webpross.setVisibility(View.GONE);
                } else {
                    webpross.setProgress(progress);
                }
            }


            @Override
            public boolean onJsAlert(WebView webView, String url, String message, JsResult result) {
                return super.onJsAlert(null, url, message, result);
            }
        });
        mWebView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(final String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                // URLs containing a fixed substring are dropped silently. Any other download asks
                // for confirmation and, if confirmed, hands the URL to an ACTION_VIEW intent so
                // another app performs the transfer.
                TbsLog.d(TAG, "url: " + url);

                if(url.contains("mm131")){
                    return;
                }
                new AlertDialog.Builder(X5BrowserActivity.this)
                        .setTitle("是否下载？")
                        .setMessage(url)
                        .setPositiveButton("立即下载", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                //调用系统的SDK库
                                Uri uri = Uri.parse(url);
                                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                                startActivity(intent);
                                ToastUtil.show(X5BrowserActivity.this, "开始下载");
                            }
                        })
                        .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int which) {
                                ToastUtil.show(X5BrowserActivity.this, "取消下载");
                            }

                        })
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialogInterface) {

                            }
                        })
                        .show();
            }
        });
        // JavaScript, DOM storage, database storage and geolocation are enabled. Zoom works by
        // gesture with the on-screen controls hidden, and wide viewport with overview mode fits
        // pages to the screen width.
        WebSettings ws = mWebView.getSettings();
        ws.setAllowFileAccess(true);
        ws.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        ws.setSupportZoom(true);
        ws.setDisplayZoomControls(false);
        ws.setBuiltInZoomControls(true);
        ws.setSupportMultipleWindows(false);
        // Media may autoplay without a user gesture only when Params.AUTOPLAY is set and the
        // device is on API 17 or above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) if (Params.AUTOPLAY) {
            ws.setMediaPlaybackRequiresUserGesture(false);
        }
        ws.setUseWideViewPort(true);
        ws.setLoadWithOverviewMode(true);
        ws.setAppCacheEnabled(false);
        ws.setDatabaseEnabled(true);
        ws.setCacheMode(WebSettings.LOAD_DEFAULT);
        ws.setDomStorageEnabled(true);
        ws.setJavaScriptEnabled(true);
        ws.setJavaScriptCanOpenWindowsAutomatically(true);
        ws.setGeolocationEnabled(true);
        String ua = ws.getUserAgentString();
        // A fixed app token is appended to the default user agent so servers can recognise
        // requests from this app.
        ws.setUserAgentString(ua + " shouxinapp3.9.9");
        ws.setAppCacheMaxSize(Long.MAX_VALUE);
        // App cache, database and geolocation data are kept in app-private directories created by
        // getDir.
        ws.setAppCachePath(this.getDir("appcache", Context.MODE_PRIVATE).getPath());
        ws.setDatabasePath(this.getDir("databases", Context.MODE_PRIVATE).getPath());
        ws.setGeolocationDatabasePath(this.getDir("geolocation", Context.MODE_PRIVATE)
                .getPath());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // 允许图片、音视频等被动混合内容加载
            mWebView.getSettings().setMixedContentMode(android.webkit.WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        ws.setPluginState(WebSettings.PluginState.ON_DEMAND);

        // A null X5 extension is only reported with a toast; the page still loads in whatever core
        // the WebView fell back to.
        if (mWebView.getX5WebViewExtension() == null) {
            ToastUtil.show(this, "X5内核加载失败,");
        }

        // The home page loads as soon as the view is built. Night mode is applied here and again
        // in onCreate, which also applies day mode when the flag is off.
        mWebView.loadUrl(mHomeUrl);
        if (Params.isNight) {
            mWebView.setDayOrNight(false);
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The current permission state is checked again instead of reading grantResults, so any
        // permission result triggers the toast while write access is still missing.
        if (ContextCompat.checkSelfPermission(getApplicationContext(), android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ToastUtil.show(getApplicationContext(), "获取读写内部存储权限失败");
        }
    }

    @Override
    public void onClick(View view) {
        // Serves both the bar buttons and the bottom-sheet buttons. Most menu actions dismiss the
        // sheet first so the page or the next screen is visible.
        switch (view.getId()) {

            case R.id.btn_back:
                mWebView.goBack();
                break;
            case R.id.btn_downurl:
                if (bottomSheetDialog != null) {
                    bottomSheetDialog.dismiss();
                }
                // Only pages whose URL contains "play" are parsed for a download address.
                if (mWebView != null && mWebView.getUrl().contains("play"))
                    jiexiPlayerUrl(JieXi_OK_MSG);
                else
                    ToastUtil.show(this,"不是播放页面,无下载地址");
                break;
            case R.id.btn_downcent:
                if (bottomSheetDialog != null) {
                    bottomSheetDialog.dismiss();
                }

                startActivity(new Intent(this, DownloadMainActivity.class));
                break;
            case R.id.btn_forward:
                mWebView.goForward();
                break;
            case R.id.btn_home:
                if (bottomSheetDialog != null) {
                    bottomSheetDialog.dismiss();
                }
                mWebView.loadUrl(mHomeUrl);
                break;
            case R.id.btn_clscache:
                clearWebViewCache();
                ToastUtil.show(X5BrowserActivity.this, "已清理网页缓存");
                if (bottomSheetDialog != null) {
                    bottomSheetDialog.dismiss();
                }
                break;

            case R.id.btn_wuheng:
                if (bottomSheetDialog != null) {
                    bottomSheetDialog.dismiss();
                }
                // Flips Params.iswuhen. While it is true, addistory returns at once and no history
                // is written.
                if (!Params.iswuhen)
                    Params.iswuhen = true;
                else
                    Params.iswuhen = false;
                if (btnwuhen != null) {
                    btnwuhen.setSelected(Params.iswuhen);
                }
                break;
            case R.id.btn_quanping:
                jiexiPlayerUrl(QuanPinPlay_MSG);
                break;
            case R.id.btn_share:
                ShareMoviePicture();
                break;
            case R.id.btn_toAarrp:
                if (bottomSheetDialog != null) {
                    bottomSheetDialog.dismiss();
                }
                // Casting needs a play address from this page and Params.isWifi. dlanPresenter
                // itself only exists if initDlanB found Wi-Fi at creation.
                if (bfdz == null) {
                    ToastUtil.show(getApplicationContext(), "此页面未获取播放地址,请刷新重试");
                    break;
                }
                if (Params.isWifi)
                    dlanPresenter.showDialogTip(this, bfdz, mWebView.getTitle());
                else
                    ToastUtil.show(getApplicationContext(), "非Wifi网络无法使用投屏技术\n1.请开启WiFi并且和TV处于同一网络\n2.开启后请重启App");
                break;
            case R.id.btn_addfava:
                if (bottomSheetDialog != null) {
                    bottomSheetDialog.dismiss();
                }
                toggleFavor();
                break;
            case R.id.btn_favaorhis:
                if (bottomSheetDialog != null) {
                    bottomSheetDialog.dismiss();
                }
                startActivity(new Intent(this, BookOrHis.class));
                break;
            case R.id.btn_refresh:
                if (bottomSheetDialog != null) {
                    bottomSheetDialog.dismiss();
                }
                mWebView.reload();
                break;
            case R.id.btn_menu:
                showMenuBottomDialog();
                break;
            // Queued handler messages are removed before the WebView is destroyed, because
            // handleMessage reads mWebView's title.
            case R.id.ic_menu_exit:
                bfdz = null;
                if (xhander != null) {
                    xhander.removeCallbacksAndMessages(null);
                }
                if (mWebView != null) {
                    mWebView.destroy();
                }
                finish();
                break;
            case R.id.btn_nigtht:
                if (bottomSheetDialog != null) {
                    bottomSheetDialog.dismiss();
                }
                // The night flag is flipped and the menu background swapped to match. setMode then
                // applies the flag to the WebView and saves it to the user row.
                if (!Params.isNight)
                    Params.isNight = true;
                else
                    Params.isNight = false;
                if (btnNight != null) {
                    btnNight.setSelected(Params.isNight);
                    if (Params.isNight)
                        rvMenudb.setBackground(getResources().getDrawable(R.drawable.brow_nigth_menu));
                    else
                        rvMenudb.setBackground(getResources().getDrawable(R.drawable.browbotn_menu));
                }

                setMode();
                break;

            default:
                break;
        }
    }

    /**
     * The selected state acts as the visual enabled or disabled look for the back and forward
     * buttons; both are recomputed from the WebView's history on each call.
     */
    private void changGoForwardButton(WebView view) {
        if (view.canGoBack())
            btnBack.setSelected(true);
        else
            btnBack.setSelected(false);
        if (view.canGoForward())
            btnForward.setSelected(true);
        else
            btnForward.setSelected(false);
    }

    /**
     * The chooser offers only openable image content, and its result returns to onActivityResult
     * under FILE_CHOOSER_RESULT_CODE.
     */
    private void openImageChooserActivity() {
        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
        i.addCategory(Intent.CATEGORY_OPENABLE);
        i.setType("image/*");
        startActivityForResult(Intent.createChooser(i, "Image Chooser"), FILE_CHOOSER_RESULT_CODE);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pausing and resuming the WebView together with the activity keeps page media and timers
        // from running while the browser is in the background.
        mWebView.onPause();

    }

    @Override
    public void onResume() {
        super.onResume();
        mWebView.onResume();

    }

    @Override
    protected void onDestroy() {
        // Pending handler messages are removed before the WebView is destroyed and the sheet is
        // dismissed. Replacing the content view with an empty View drops the activity's layout
        // before super.onDestroy.
        bfdz = null;
        if (xhander != null) {
            xhander.removeCallbacksAndMessages(null);
        }
        if (mWebView != null) {
            mWebView.destroy();
        }
        if (bottomSheetDialog != null)
            bottomSheetDialog.dismiss();
        setContentView(new View(this));
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back handling has three steps. A landscape screen is first turned back to portrait.
        // Otherwise the WebView goes back if it can, and at the root a second press within 2000 ms
        // asks whether to leave.
        long currentTime = System.currentTimeMillis();
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (X5BrowserActivity.this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

            } else {
                if (mWebView.canGoBack()) {
                    mWebView.goBack();
                    if (Integer.parseInt(Build.VERSION.SDK) >= Build.VERSION_CODES.JELLY_BEAN) {
                        changGoForwardButton(mWebView);
                    }
                    return true;
                } else {
                    // For example, a toast at t=10000 sets quitTime. A press at 11500 is 1500 ms
                    // later and opens the exit dialog, while a press at 12500 only shows the toast
                    // again.
                    if ((currentTime - quitTime) < 2000) {
                        AlertDialog.Builder build = new AlertDialog.Builder(this);
                        build.setTitle("退出提示");
                        build.setPositiveButton("确定", new AlertDialog.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (xhander != null) {
                                    xhander.removeCallbacksAndMessages(null);
                                }
                                if (mWebView != null) {
                                    mWebView.destroy();
                                }
                                finish();
                            }
                        });
                        build.setNegativeButton("取消", new AlertDialog.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        });
                        build.setMessage("退出网页浏览？");
                        build.create().show();
                    } else {
                        ToastUtil.show(getApplicationContext(), "再按一次返回上级");
                        quitTime = System.currentTimeMillis();
                    }
                }
            }

            return true;
        }
        return super.onKeyDown(keyCode, event);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // The first block serves uploadFile: with RESULT_OK and request code 0 it receives the
        // picked Uri, and on cancel it receives null.
        if (resultCode == RESULT_OK) {
            if (requestCode == 0 && null != X5BrowserActivity.this.uploadFile) {
                Uri result = intent == null || resultCode != RESULT_OK ? null
                        : intent.getData();
                X5BrowserActivity.this.uploadFile.onReceiveValue(result);
                X5BrowserActivity.this.uploadFile = null;
            }

        } else if (resultCode == RESULT_CANCELED) {

            if (null != X5BrowserActivity.this.uploadFile) {
                X5BrowserActivity.this.uploadFile.onReceiveValue(null);
                X5BrowserActivity.this.uploadFile = null;
            }

        }

        super.onActivityResult(requestCode, resultCode, intent);
        // Chooser results go to the multi-Uri callback when one is pending; otherwise the single
        // Uri, or null on cancel or missing data, goes to uploadMessage.
        if (requestCode == FILE_CHOOSER_RESULT_CODE) {
            if (null == uploadMessage && null == uploadMessageAboveL)
                return;
            Uri result = intent == null || resultCode != RESULT_OK ? null
                    : intent.getData();
            if (uploadMessageAboveL != null) {
                onActivityResultAboveL(requestCode, resultCode, intent);
            } else if (uploadMessage != null) {
                uploadMessage.onReceiveValue(result);
                uploadMessage = null;
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void onActivityResultAboveL(int requestCode, int resultCode,
                                        Intent intent) {
        // results stays null for a cancelled chooser or an empty intent, and the callback still
        // receives that null so the page can start another selection.
        if (requestCode != FILE_CHOOSER_RESULT_CODE
                || uploadMessageAboveL == null)
            return;
        Uri[] results = null;
        if (resultCode == Activity.RESULT_OK) {
            if (intent != null) {
                String dataString = intent.getDataString();
                ClipData clipData = intent.getClipData();
                if (clipData != null) {
                    results = new Uri[clipData.getItemCount()];
                    for (int i = 0; i < clipData.getItemCount(); i++) {
                        ClipData.Item item = clipData.getItemAt(i);
                        results[i] = item.getUri();
                    }
                }
                // When a data string is present it replaces the clip array. For example, a clip of
                // 2 items plus a data string yields a one-element array holding only the data
                // string's Uri.
                if (dataString != null)
                    results = new Uri[]{Uri.parse(dataString)};
            }
        }
        uploadMessageAboveL.onReceiveValue(results);
        uploadMessageAboveL = null;
    }


    private void showMenuBottomDialog() {
        // The sheet is built once and reused. vinit binds its buttons, so the menu fields are
        // non-null from the first show onward.
        if (bottomSheetDialog == null) {
            bottomSheetDialog = new BottomSheetDialog(this);
            //获取view
            view = LayoutInflater.from(this).inflate(R.layout.head_content_layout, null);
            //填充数据
            vinit(view);
            bottomSheetDialog.setContentView(view);
            // Makes the sheet container transparent so the menu layout's own rounded background
            // shows.
            bottomSheetDialog.getWindow().findViewById(R.id.design_bottom_sheet).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        try {
            // The favourite state is looked up by the MD5 of the current URL, the same key
            // toggleFavor writes.
            List<FavorInfo> infos = FavorDao.getInstance(getApplicationContext()).queryForFeilds("urlMd5", MD5Utils.stringToMD5(mWebView.getUrl()));
            if (infos != null && infos.size() > 0) {
                addfava.setSelected(true);
            } else {
                addfava.setSelected(false);
            }

            if (Params.iswuhen) {
                btnwuhen.setSelected(true);
            } else {
                btnwuhen.setSelected(false);
            }
            if (Params.isNight) {
                btnNight.setSelected(true);
                rvMenudb.setBackground(getResources().getDrawable(R.drawable.brow_nigth_menu));
            } else {
                btnNight.setSelected(false);
                rvMenudb.setBackground(getResources().getDrawable(R.drawable.browbotn_menu));
            }
        } catch (Exception e) {

        } finally {
            bottomSheetDialog.show();
        }
    }

    private void vinit(View view) {
        rvMenudb = view.findViewById(R.id.rv_menudb);
        btnNight = view.findViewById(R.id.btn_nigtht);
        addfava = view.findViewById(R.id.btn_addfava);
        btnfava = view.findViewById(R.id.btn_favaorhis);
        downcent = view.findViewById(R.id.btn_downcent);
        btnquit = view.findViewById(R.id.ic_menu_exit);
        btnwuhen = view.findViewById(R.id.btn_wuheng);
        btnshare = view.findViewById(R.id.btn_share);
        btntotv = view.findViewById(R.id.btn_toAarrp);
        btnfull = view.findViewById(R.id.btn_quanping);
        btndown = view.findViewById(R.id.btn_downurl);
        btnclscache = view.findViewById(R.id.btn_clscache);

        // Every menu button routes to the activity's onClick, which dispatches on the view id.
        btnNight.setOnClickListener(this::onClick);
        addfava.setOnClickListener(this::onClick);
        btnfava.setOnClickListener(this::onClick);
        downcent.setOnClickListener(this::onClick);
        btnquit.setOnClickListener(this::onClick);
        btnwuhen.setOnClickListener(this::onClick);
        btnshare.setOnClickListener(this::onClick);
        btntotv.setOnClickListener(this::onClick);
        btnfull.setOnClickListener(this::onClick);
        btnRefresh = view.findViewById(R.id.btn_refresh);
        btnRefresh.setOnClickListener(this::onClick);
        btndown.setOnClickListener(this::onClick);
        btnclscache.setOnClickListener(this::onClick);
    }


    /**
     * Reads the user row with id 1 from MuserDao, applies the night flag to the WebView, and
     * writes the flag back so it is kept for later sessions.
     */
    private void setMode() {
        MuserDao muserdao = MuserDao.getInstance(MyApp.getInstance());
        MuserInfo muserInfo = muserdao.query(1);
        if (Params.isNight) {
            mWebView.setDayOrNight(false);
        } else {
            mWebView.setDayOrNight(true);
        }
        muserInfo.setIsNight(Params.isNight);
        muserdao.updata(muserInfo);


    }

    //收藏或取消收藏
    private void toggleFavor() {
        // The key is the MD5 of the current URL. If any favourite matches, the first match is
        // deleted; otherwise a new row with title, URL and key is added and the menu icon is
        // updated.
        FavorDao favorDao=FavorDao.getInstance(getApplicationContext());
        String UrlMd5=MD5Utils.stringToMD5(mWebView.getUrl());
        List<FavorInfo> infos = favorDao.queryForFeilds("urlMd5", UrlMd5);
        if (infos != null && infos.size() > 0) {
            favorDao.delete(infos.get(0).getId());
            ToastUtil.show(getApplicationContext(), "已取消收藏");
            addfava.setSelected(false);
        } else {
            FavorInfo bookInfo = new FavorInfo();
            bookInfo.setTitle(mWebView.getTitle());
            bookInfo.setUrl(mWebView.getUrl());
            bookInfo.setUrlMd5(UrlMd5);
            favorDao.add(bookInfo);
            ToastUtil.show(getApplicationContext(), "已添加收藏");
            addfava.setSelected(true);
        }
    }

    /**
     * dlanPresenter is created only when the network is Wi-Fi at startup; on any other network it
     * stays null.
     */
    private void initDlanB() {
        if (NetUtil.getNetWorkState(this) == NetUtil.NETWORK_WIFI) {
            dlanPresenter = new DlanPresenter(this);
            dlanPresenter.initService();
        }
    }

    /**
     * Appends one row for every recorded page load without checking for an existing entry. Nothing
     * is written while Params.iswuhen is true.
     */
    public void addistory(String title, String url) {
        if (Params.iswuhen)
            return;
        HistoryInfo historyInfo = new HistoryInfo();
        HistoryDao dao = HistoryDao.getInstance(getApplicationContext());
        historyInfo.setTitle(title);
        historyInfo.setUrl(url);
        dao.add(historyInfo);

    }

    private void ShareMoviePicture() {//分享当前影片

        // The share card is inflated off screen. The poster border is captured into the image
        // view, then the whole card is laid out at 360 dp wide by the screen height, captured
        // again, and shared as an image Uri.
        View itemView = LayoutInflater.from(this).inflate(R.layout.item_share_layout, null, false);
        itemView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        ImageView imageView = itemView.findViewById(R.id.detail_poster);
        TextView title = itemView.findViewById(R.id.imgTitle);
        TextView desc = itemView.findViewById(R.id.desc_container);
        posterbg = itemView.findViewById(R.id.poster_border);
        title.setText(mWebView.getTitle());
        desc.setText("简介：\n");

        Bitmap bitmap = ImageUtil.getScreen(posterbg);
        imageView.setImageBitmap(bitmap);
        int w = (int) PixUtil.convertDpToPixel(360, this);
        int h = getResources().getDisplayMetrics().heightPixels;
        ImageUtil.layoutView(itemView, w, h);
        Bitmap finalBitmap = ImageUtil.getScreen(itemView);
        // A failed capture returns before the share utility is called.
        if (finalBitmap == null) return;
        //调用分享工具
        ShareUtil.shareImage(this, ShareAnyWhereUtil.bitmapToUri(this, finalBitmap), "这是一个标题");

    }

    private void setStatusBarVisibility(boolean isVisible) {
        // setFlags uses FLAG_FULLSCREEN as its mask, so false sets the full-screen flag and true
        // clears it.
        int flag = isVisible ? 0 : WindowManager.LayoutParams.FLAG_FULLSCREEN;
        getWindow().setFlags(flag,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }


    /**
     * Black container for HTML5 full-screen video. onTouchEvent returns true so touches the video
     * does not handle never reach the page underneath.
     */
    class FullscreenHolder extends FrameLayout {


        public FullscreenHolder(Context ctx) {
            super(ctx);
            setBackgroundColor(ctx.getResources().getColor(android.R.color.black));

        }

        @Override
        public boolean onTouchEvent(MotionEvent evt) {
            return true;
        }
    }

    /**
     * One shared MATCH_PARENT parameter object is used both for the holder inside the decor view
     * and for the video inside the holder.
     */
    protected static final FrameLayout.LayoutParams COVER_SCREEN_PARAMS = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

    //清理缓存文件
    public void clearWebViewCache() {

        //删除应用缓存目录下的文件
        deleteFile(getApplicationContext().getCacheDir().getAbsoluteFile());
    }

    /**
     * Deletes depth-first: files are removed directly, and each directory's children are removed
     * before the directory itself. A missing path is only logged.
     */
    public void deleteFile(File file) {

        Log.i("TAG", "delete file path=" + file.getAbsolutePath());

        if (file.exists()) {
            if (file.isFile()) {
                file.delete();
            } else if (file.isDirectory()) {
                File files[] = file.listFiles();
                for (int i = 0; i < files.length; i++) {
                    deleteFile(files[i]);
                }
            }
            // Runs for both branches; for a directory it removes the now-empty folder, including
            // the top-level cache directory.
            file.delete();
        } else {
            Log.e("TAG", "delete file no exists " + file.getAbsolutePath());
        }

    }

    /**
     * Runs parse results on the thread that created the activity and dismisses the progress dialog
     * first. A download result makes sure the download service and TaskLibHelper are running, then
     * queues the task; a full-screen result opens PlayerActivity.
     */
    private Handler xhander = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (mJiexiDig != null) mJiexiDig.dismiss();
            switch (msg.what) {
                case JieXi_OK_MSG:
                    if (mJiexiDig != null || mJiexiDig.isShowing()) {
                        mJiexiDig.dismiss();
                    }
                    // Counts tasks stored with statu 1. For example, 3 or more such tasks queue
                    // the new one with state 0; 2 queue it with state 1.
                    List<DowningTaskInfo> downTasks = DowningTaskDao.getInstance(X5BrowserActivity.this).queryForFeilds("statu", 1);
                    // If DownLoadService is not running it is started before the task is added.
                    if (ServiceIsRun.isServiceRunning(MyApp.getInstance(), "com.sx.downlib.service.DownLoadService")) {
                        ToastUtil.show(X5BrowserActivity.this, "服务存活...");
                    } else {
                        ToastUtil.show(X5BrowserActivity.this, "服务已经被关闭...");
                        Intent intent = new Intent(MyApp.getInstance(), DownLoadService.class);
                        MyApp.getInstance().startService(intent);
                    }
                    if (TaskLibHelper.getContexts() == null) {
                        ToastUtil.show(X5BrowserActivity.this, "下载器被关闭..重启中...");
                        TaskLibHelper.init(MyApp.getInstance());

                    }
                    // 下载中的任务已满时新任务进入等待
                    if (downTasks != null && downTasks.size() >= 3) {
                        TaskLibHelper.addNewTask((String) msg.obj, mWebView.getTitle(), 0);
                    } else {
                        TaskLibHelper.addNewTask((String) msg.obj, mWebView.getTitle(), 1);
                    }

                    ToastUtil.show(X5BrowserActivity.this, "下载任务已添加");
                    break;
                case QuanPinPlay_MSG:
                    if (bottomSheetDialog != null) {
                        bottomSheetDialog.dismiss();
                    }
                    // The parsed address is kept in bfdz, so casting can use it after the player
                    // closes.
                    bfdz = (String) msg.obj;
                    Intent intent = new Intent(X5BrowserActivity.this, PlayerActivity.class);
                    intent.putExtra("bfdz", bfdz);
                    intent.putExtra("title", mWebView.getTitle());
                    startActivity(intent);
                case Tis_MSG:
                    if (!Params.TBSISLOAD)
                        ToastUtil.show(X5BrowserActivity.this, "若不能播放，请点击【菜单】->【强制播放】观看该视频");
                    break;
                case Err_MSG:
                    ToastUtil.show(X5BrowserActivity.this, "获取下载地址失败...");
                default:
                    break;
            }

            super.handleMessage(msg);
        }
    };

    /**
     * Shows a non-cancellable progress dialog, then configures the WebUrlHelper singleton with the
     * current URL and two fixed comma-separated strings. The listener posts the URL with the
     * caller's type as msg.what, or posts Err_MSG on an empty result or an error.
     */
    private void jiexiPlayerUrl(final int type) {
        mJiexiDig = ProgressDialog.show(this, "下载:", "正在拉取下载地址，请稍等...", true);
        Log.i("jiexiPlayerUrl", "start");
        weburlhelper = WebUrlHelper.getInstance().init(this, mWebView.getUrl(), "vip.w.xk.miui,quan.qq.com,quan_m3u8.php", "=http,dp/?url=/videos");
        weburlhelper.setOnParseListener(new WebUrlHelper.OnParseWebUrlListener() {
            @Override
            public void onSuccesUrl(String url) {
                if (TextUtils.isEmpty(url)) {
                    xhander.sendEmptyMessage(Err_MSG);
                    return;
                }
                Message msg = new Message();
                msg.what = type;
                msg.obj = url;
                xhander.sendMessage(msg);
            }

            @Override
            public void onError(boolean showErrorToast) {
                xhander.sendEmptyMessage(Err_MSG);
            }
        });
    }

}
