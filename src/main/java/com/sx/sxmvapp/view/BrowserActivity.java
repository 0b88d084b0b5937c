package com.sx.sxmvapp.view;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.DownloadListener;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.RequiresApi;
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
import com.sx.sxmvapp.util.WebviewJiexiUtils;

import java.io.File;
import java.util.List;

/**
 * A single onClick dispatch serves both the bottom toolbar and every item of the bottom-sheet
 * menu, switching on the view id.
 */
public class BrowserActivity extends AppCompatActivity implements View.OnClickListener {
	/**
	 * Request code for the image chooser; onActivityResult uses it to route the result to the
	 * pending WebView file callback.
	 */
	private static final int FILE_CHOOSER_RESULT_CODE = 10000;
	/**
	 * Static and written only by init, so every later BrowserActivity opens the last URL passed to
	 * init until init is called again.
	 */
	private static String mHomeUrl;
	/**
	 * Static, so it always refers to the WebView of the most recently created BrowserActivity.
	 */
	public static WebView mWebView;
	/**
	 * One shared full-size parameter object, used both for the video view inside the holder and
	 * for the holder inside the decor view.
	 */
	protected static final FrameLayout.LayoutParams COVER_SCREEN_PARAMS = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
	/**
	 * Time of the last back press that hit the start of the history; a second press within 2000 ms
	 * of it opens the exit dialog.
	 */
	private long quitTime = 0L;
	/**
	 * Volatile because shouldInterceptRequest writes it on a WebView worker thread while click
	 * handlers read it on the main thread.
	 */
	private volatile String bfdz = null;
	/**
	 * Local error page that replaces a main-frame load that failed.
	 */
	private String mErrorUrl = "file:///android_asset/err.html";
	private String mHomeJsUrl = "file:///android_asset/home.js";
	private String mJqueryJsUrl = "file:///android_asset/jquery-d9yy.min";
	private String mLoadGifUrl = "file:///android_asset/load.gif";
	private String urlPath = "file:///android_asset/";
	private long gotonowtime = 0;
	private TextView btnBack;
	private TextView btnForward;
	private TextView btnhome;
	private TextView btnMenu;
	private NumberProgressBar webpross;
	private BottomSheetDialog bottomSheetDialog;
	private RelativeLayout rvMenudb;
	private View view;
	private CardView posterbg;
	/**
	 * Inflated lazily by vinit on the first menu open and null until then, which is why onClick
	 * and mTestHandler check them before use.
	 */
	private TextView btnNight, addfava, btnfava, downcent, btnquit, btnwuhen, btnshare, btntotv, btnfull,btnRefresh,btndown,btnclscache;
	private List<String> mKeyList;
	/**
	 * Pending callback from the older openFileChooser forms; it must be answered exactly once and
	 * then cleared.
	 */
	private ValueCallback<Uri> uploadMessage;
	/**
	 * Pending callback from onShowFileChooser, answered by onActivityResultAboveL.
	 */
	private ValueCallback<Uri[]> uploadMessageAboveL;
	/**
	 * Created only when the device is on WiFi during onCreate; the cast action calls it only when
	 * Params.isWifi is true.
	 */
	private DlanPresenter dlanPresenter;
	private ValueCallback<Uri> uploadFile;
	/**
	 * Black holder added over the decor view while a page shows custom full-screen video; null at
	 * all other times.
	 */
	private FrameLayout mLayout;
	private FrameLayout fmNight;
	private ViewGroup mViewParent;

	/**
	 * Stores the URL before starting the activity, because onCreate reads mHomeUrl as soon as the
	 * activity is created.
	 */
	public static void init(Activity mactivity, String murl) {
		mHomeUrl = murl;
		mactivity.startActivity(new Intent(mactivity, BrowserActivity.class));

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_brows);
		// The toolbar and progress bar must be bound before initView, since the WebView callbacks
		// registered there update them.
		intbtom();
		initView();
		initDlanB();

	}

	/**
	 * Binds the toolbar and routes its clicks to onClick.
	 */
	private void intbtom() {
		fmNight=findViewById(R.id.fm_night);
		btnBack = findViewById(R.id.btn_back);
		btnForward = findViewById(R.id.btn_forward);
		btnhome = findViewById(R.id.btn_home);
		btnMenu = findViewById(R.id.btn_menu);
		webpross = findViewById(R.id.webview_pross);

		btnBack.setOnClickListener(BrowserActivity.this);
		btnForward.setOnClickListener(BrowserActivity.this);
		btnMenu.setOnClickListener(BrowserActivity.this);
		btnhome.setOnClickListener(BrowserActivity.this);

		// Only turns the overlay on; turning it off is left to setMode.
		if(Params.isNight){
			fmNight.setVisibility(View.VISIBLE);
		}

	}

	@SuppressWarnings("deprecation")
	private void initView() {
		// Builds the WebView, attaches its clients and settings, and loads the home URL as the
		// last step.
		getWindow().setFormat(PixelFormat.TRANSLUCENT);

		mViewParent = findViewById(R.id.webView);

		// The window starts fullscreen, which is why setStatusBarVisibility(false) later keeps it
		// that way.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		mWebView = new WebView(this);
		mWebView.setBackgroundColor(ContextCompat.getColor(this,
				android.R.color.transparent));
		mWebView.setBackgroundResource(R.color.colorshenhui);
		mViewParent.addView(mWebView, new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		mWebView.setWebViewClient(new WebViewClient() {
			// Set by onPageStarted and cleared by the next navigation or by onPageFinished, so
			// each load is recorded in history at most once.
			boolean if_load;
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				Uri uri = Uri.parse(url);
				if (uri.getScheme().equals("js") && uri.getAuthority().equals("webview")) {
					bfdz = "https://" + url.split("webview\\?")[1];
					System.out.println("===" + bfdz + "===xxx==");
					if (bfdz==null){
						ToastUtil.show(getApplicationContext(),"播放地址获取失败或不处于播放页面,请刷新重试");
						return true;
					}
					if (bfdz.contains("m3u8.html?url=")) {
						bfdz = bfdz.replace("m3u8.html?url=", "");
					}
					Intent intent = new Intent(BrowserActivity.this, PlayerActivity.class);
					intent.putExtra("bfdz", bfdz);
					intent.putExtra("title", mWebView.getTitle());
					startActivity(intent);
					return true;
				}
				// Any other URL is loaded by the WebView itself because the method returns false.
				if_load=false;
				return false;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				// Reads the SDK level from the string field Build.VERSION.SDK.
				if (Integer.parseInt(Build.VERSION.SDK) >= Build.VERSION_CODES.JELLY_BEAN) {
					changGoForwardButton(view);
				}
				// Records history only after a page start. The title and URL come from the current
				// back-forward item, and any failure reading it, such as an empty history, is
				// ignored.
				if (if_load){
					try {
						addistory(view.copyBackForwardList().getCurrentItem().getTitle(),view.copyBackForwardList().getCurrentItem().getUrl());
					}catch (Exception e){}
					if_load=false;
				}
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				// A new page clears the captured address, so the menu hides play, cast and
				// download until this page yields a new media request.
				bfdz = null;

				if_load=true;
				webpross.setVisibility(View.VISIBLE);

			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				// On API 23 and above this legacy overload returns early and the request-based
				// overload below handles errors, so one failure does not load the error page
				// twice.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
					return;
				}
				// Loading about:blank first replaces the failed page before the local error page
				// is loaded.
				mWebView.loadUrl("about:blank");
				mWebView.loadUrl(mErrorUrl);
			}

			@RequiresApi(api = Build.VERSION_CODES.M)
			@Override
			public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
				super.onReceivedError(view, request, error);
				// Only main-frame failures swap in the error page; a failed image or script leaves
				// the page in place.
				if (request.isForMainFrame()) {
					mWebView.loadUrl("about:blank");
					mWebView.loadUrl(mErrorUrl);
				}
			}

			@Override
			public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
				// 证书无效时不继续加载
				handler.cancel();
			}

			@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
			@Override
			public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
				// Runs on a WebView worker thread. A URL that WebviewJiexiUtils accepts against
				// the first comma-separated list and WebviewPaiChuUtils does not reject against
				// the second becomes bfdz, and what=2 is posted so the hint toast is shown on the
				// main thread.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
					String url=request.getUrl().toString();
					if (WebviewJiexiUtils.WebviewJiexiUtils(url,".m3u8,.mp4,vip.w.xk.miui,quan.qq.com,quan_m3u8.php") &&
							!WebviewJiexiUtils.WebviewPaiChuUtils(url,"=http,dp/?url=/videos")){
						bfdz = url;
						Message message =new Message();
						message.what=2;
						mTestHandler.sendMessage(message);
					}
				}
				// The request itself is never blocked; the method only watches it and defers to
				// the default handling.
				return super.shouldInterceptRequest(view, request);
			}

			@Override
			public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
				// Acts only below API 21, so on newer devices a request is not handled by both
				// overloads.
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP &&WebviewJiexiUtils.WebviewJiexiUtils(url,".m3u8,.mp4,vip.w.xk.miui,quan.qq.com,quan_m3u8.php") &&
						!WebviewJiexiUtils.WebviewPaiChuUtils(url,"=http,dp/?url=/videos")){
					bfdz = url;
					Message message =new Message();
					message.what=2;
					mTestHandler.sendMessage(message);
				}
				return super.shouldInterceptRequest(view, url);

			}

		});
		mWebView.setWebChromeClient(new WebChromeClient() {
			// These openFileChooser forms carry no @Override; older WebView versions call them by
			// name, and all of them store the callback and open the image picker.
			public void openFileChooser(ValueCallback<Uri> uploadMsg) {
				uploadMessage = uploadMsg;
				openImageChooserActivity();
			}

			public void openFileChooser(ValueCallback uploadMsg, String acceptType) {
				uploadMessage = uploadMsg;
				openImageChooserActivity();
			}

			// For Lollipop 5.0+ Devices
			@Override
			public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
				// Returning true promises the WebView that filePathCallback will be answered
				// later, which onActivityResultAboveL does.
				uploadMessageAboveL = filePathCallback;
				openImageChooserActivity();
				return true;
			}

			public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
				uploadMessage = uploadMsg;
				openImageChooserActivity();
			}


			// Non-null exactly while a custom full-screen view is showing.
			View myVideoView;
			WebChromeClient.CustomViewCallback callback;

			@Override
			public void onShowCustomView(View view, WebChromeClient.CustomViewCallback customViewCallback) {
				// A second request while one is already showing is refused at once by telling its
				// callback the view is hidden.
				if (myVideoView != null) {
					customViewCallback.onCustomViewHidden();
					return;
				}

				// Wraps the video in a FullscreenHolder over the whole decor view, keeps the
				// status bar hidden and forces landscape until onHideCustomView.
				FrameLayout decorView = (FrameLayout) getWindow().getDecorView();
				mLayout = new FullscreenHolder(BrowserActivity.this);
				mLayout.addView(view, COVER_SCREEN_PARAMS);
				decorView.addView(mLayout, COVER_SCREEN_PARAMS);
				myVideoView = view;
				setStatusBarVisibility(false);
				callback = customViewCallback;
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			}


			@Override
			public void onHideCustomView() {
				if (myVideoView == null) {
					return;
				}
				// Notifies the page that full screen ended before the holder is removed from the
				// decor view.
				if (callback != null) {
					callback.onCustomViewHidden();
					callback = null;
				}
				// Passes false, so the window stays fullscreen as it was set in initView.
				setStatusBarVisibility(false);
				FrameLayout decorView = (FrameLayout) getWindow().getDecorView();
				decorView.removeView(mLayout);
				mLayout = null;
				myVideoView = null;
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			}

			@Override
			public void onProgressChanged(WebView webView, int progress) {
				super.onProgressChanged(webView, progress);
				// Above 90 the bar is hidden rather than updated: progress 60 shows 60, while
				// progress 95 hides the bar until onPageStarted shows it again.
				if (progress > 90) {
					webpross.setVisibility(View.GONE);
				} else {
					webpross.setProgress(progress);
				}
			}

			@Override
			public boolean onJsConfirm(WebView webView, String url, final String message, final JsResult result) {
				if (message != null && !message.matches("(https?|ed2k|thunder|magnet):\\S+")) {
					return super.onJsConfirm(webView, url, message, result);
				}
				new AlertDialog.Builder(webView.getContext())
						.setTitle("确定下载吗?")
						.setMessage(message)
						.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialogInterface, int i) {
								// The page receives true before the task is queued, whatever
								// happens after.
								result.confirm();
								if (message==null){
									ToastUtil.show(BrowserActivity.this,"此页面未获取播放地址,请刷新后重试");
									return;
								}
								// Counts tasks whose statu is 1; with 3 or more the new task gets
								// 0 as its last argument, otherwise 1. For example, 2 such tasks
								// give 1 and 3 give 0.
								List<DowningTaskInfo> listdowning =DowningTaskDao.getInstance(BrowserActivity.this).queryForFeilds("statu",1);
								// Restarts the download service if it is not running and
								// re-initialises TaskLibHelper if it has no context, before the
								// task is added.
								if (ServiceIsRun.isServiceRunning(MyApp.getInstance(),"com.sx.downlib.service.DownLoadService")){
									ToastUtil.show(BrowserActivity.this,"服务存活...");
								}else {
									ToastUtil.show(BrowserActivity.this,"服务已经被关闭...");
									Intent startdintent = new Intent(MyApp.getInstance(), DownLoadService.class);
									MyApp.getInstance().startService(startdintent);
								}
								if (TaskLibHelper.getContexts()==null){
									ToastUtil.show(BrowserActivity.this,"下载器被关闭..重启中...");
									TaskLibHelper.init(MyApp.getInstance());
								}
								if (listdowning!=null&&listdowning.size()>=3) {
									TaskLibHelper.addNewTask(message, mWebView.getTitle(),0);
								}else {
									TaskLibHelper.addNewTask(message, mWebView.getTitle(),1);
								}
								ToastUtil.show(BrowserActivity.this,"下载任务已添加");
							}
						})
						.setNegativeButton("取消", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialogInterface, int i) {
								// The page receives false when the user declines.
								result.cancel();
								Log.e("onJsConfirm", "取消:" + message);
							}
						})
						.setCancelable(false)
						.create().show();
				// Returning true tells the WebView the result will come from the dialog, and
				// setCancelable(false) ensures one of its two buttons settles it.
				return true;
			}
		});
		mWebView.setDownloadListener(new DownloadListener() {
			@Override
			public void onDownloadStart(String url, String userAgent,
										String contentDisposition, String mimetype,
										long contentLength) {
				// Asks first, then hands the URL to whichever app handles ACTION_VIEW; no download
				// runs inside this activity.
				new AlertDialog.Builder(BrowserActivity.this)
						.setTitle("是否下载？").setMessage(url)
						.setPositiveButton("立即下载",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
														int which) {
										// 这里执行下载任务
										Uri uri = Uri.parse(url);
										Intent intent = new Intent(Intent.ACTION_VIEW, uri);
										startActivity(intent);
										ToastUtil.show(BrowserActivity.this,"开始下载");
									}
								}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						ToastUtil.show(BrowserActivity.this,"取消下载");
					}
				}).setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						//点取消按钮   正常取消对话框
					}
				}).show();
			}
		});

		// 配置webview的config
		WebSettings webSettings = mWebView.getSettings();
		webSettings.setAllowFileAccess(true);
		webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
		webSettings.setSupportZoom(true);
		webSettings.setDisplayZoomControls(false);
		webSettings.setBuiltInZoomControls(true);
		webSettings.setSupportMultipleWindows(false);
		// With Params.AUTOPLAY set, pages may start media playback without a user tap.
		if (Params.AUTOPLAY) {
			webSettings.setMediaPlaybackRequiresUserGesture(false);
		}
		webSettings.setUseWideViewPort(true);
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setAppCacheEnabled(false);

		webSettings.setDatabaseEnabled(true);
		webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
		webSettings.setDomStorageEnabled(true);
		//JavaScript调用window.open开启窗口，默认为false
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		//JavaScript启用
		webSettings.setJavaScriptEnabled(true);
		//是否允许地理位置
		webSettings.setGeolocationEnabled(true);
		// Keeps the default user agent and appends a marker that pages can detect.
		webSettings.setUserAgentString(webSettings.getUserAgentString() + " shouxinapp3.9.9");
		webSettings.setAppCacheMaxSize(Long.MAX_VALUE);
		webSettings.setAppCachePath(getDir("appcache", MODE_PRIVATE).getPath());
		webSettings.setDatabasePath(getDir("databases", MODE_PRIVATE).getPath());
		webSettings.setGeolocationDatabasePath(getDir("geolocation", MODE_PRIVATE).getPath());
		webSettings.setPluginState(WebSettings.PluginState.ON_DEMAND);

		// On API 21 and above, pages served over HTTPS may load some HTTP resources.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			//5.0以上开启混合模式加载
			mWebView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
		}
		// Loaded only after the clients and settings are in place, so the first page already goes
		// through the callbacks above.
		mWebView.loadUrl(mHomeUrl);
	}


	@Override
	public void onClick(View v) {
		// Most menu cases dismiss the sheet; bottomSheetDialog stays null until the menu has been
		// opened once.
		switch (v.getId()) {
			case R.id.btn_back:
				// 返回上一级
				mWebView.goBack();
				break;
			case R.id.btn_forward:
				// 返回下一级
				mWebView.goForward();
				break;
			case R.id.btn_menu:
				showMenuBottomDialog();
				break;
			case R.id.btn_home:
				if (bottomSheetDialog != null) {
					bottomSheetDialog.dismiss();
				}
				mWebView.loadUrl(mHomeUrl);
				break;
			// Flips the global night flag, updates the menu background only if the menu has been
			// inflated, and lets setMode apply the overlay and save the choice.
			case R.id.btn_nigtht:
				if (!Params.isNight) {
					Params.isNight = true;
				} else {
					Params.isNight = false;
				}
				if (btnNight != null) {
					btnNight.setSelected(Params.isNight);
					if (Params.isNight) {
						rvMenudb.setBackground(getResources().getDrawable(R.drawable.brow_nigth_menu));
					} else {
						rvMenudb.setBackground(getResources().getDrawable(R.drawable.browbotn_menu));

					}
				}
				setMode();
				if (bottomSheetDialog != null) {
					bottomSheetDialog.dismiss();
				}
				break;
			// Flips the no-trace flag that addistory checks before writing history.
			case R.id.btn_wuheng:
				if (!Params.iswuhen) {
					Params.iswuhen = true;
				} else {
					Params.iswuhen = false;
				}
				if (btnwuhen != null) {
					btnwuhen.setSelected(Params.iswuhen);
				}
				if (bottomSheetDialog != null) {
					bottomSheetDialog.dismiss();
				}
				break;
			case R.id.btn_addfava:
				toggleFavor();
				if (bottomSheetDialog != null) {
					bottomSheetDialog.dismiss();
				}
				break;
			case R.id.btn_favaorhis:
				if (bottomSheetDialog != null) {
					bottomSheetDialog.dismiss();
				}
				startActivity(new Intent(this, BookOrHis.class));
				break;
			case R.id.btn_downcent:
				startActivity(new Intent(this, DownloadMainActivity.class));
				if (bottomSheetDialog != null) {
					bottomSheetDialog.dismiss();
				}
				break;
			case R.id.btn_refresh:
				mWebView.reload();
				if (bottomSheetDialog != null) {
					bottomSheetDialog.dismiss();
				}
				break;
			// Queues the address captured on the current page using the same service check and the
			// same three-task rule as the download dialog in onJsConfirm.
			case R.id.btn_downurl:
				if (bottomSheetDialog != null) {
					bottomSheetDialog.dismiss();
				}
				if (bfdz==null){
					ToastUtil.show(this,"此页面未获取播放地址,请刷新后重试");
					return;
				}
				List<DowningTaskInfo> listdowning =DowningTaskDao.getInstance(this).queryForFeilds("statu",1);
				if (ServiceIsRun.isServiceRunning(MyApp.getInstance(),"com.sx.downlib.service.DownLoadService")){
					ToastUtil.show(this,"服务存活...");
				}else {
					ToastUtil.show(this,"服务已经被关闭...");
					Intent startdintent = new Intent(MyApp.getInstance(), DownLoadService.class);
					MyApp.getInstance().startService(startdintent);
				}
				if (TaskLibHelper.getContexts()==null){
					ToastUtil.show(this,"下载器被关闭..重启中...");
					TaskLibHelper.init(getApplicationContext());
				}
				if (listdowning!=null&&listdowning.size()>=3) {
					TaskLibHelper.addNewTask(bfdz, mWebView.getTitle(),0);
				}else {
					TaskLibHelper.addNewTask(bfdz, mWebView.getTitle(),1);
				}
				ToastUtil.show(this,"下载任务已添加");

				break;
			// Repeats the teardown of onDestroy before finishing: clears the captured address,
			// drops queued messages and destroys the WebView.
			case R.id.ic_menu_exit:
				bfdz = null;
				if (mTestHandler != null) {
					mTestHandler.removeCallbacksAndMessages(null);
				}
				if (mWebView != null) {
					mWebView.destroy();
				}
				finish();
				break;
			case R.id.btn_share:
				ShareMoviePicture();
				break;
			case R.id.btn_clscache:
				clearWebViewCache();
				ToastUtil.show(this,"已清理网页缓存");
				if (bottomSheetDialog != null) {
					bottomSheetDialog.dismiss();
				}
				break;
			case R.id.btn_quanping:
				if (bottomSheetDialog != null) {
					bottomSheetDialog.dismiss();
				}
				if (bfdz==null){
					ToastUtil.show(getApplicationContext(),"播放地址获取失败或不处于播放页面,请刷新重试");
					return;
				}
				if (bfdz.contains("m3u8.html?url=")) {
					bfdz = bfdz.replace("m3u8.html?url=", "");
				}
				Intent intent = new Intent(this, PlayerActivity.class);
				intent.putExtra("bfdz", bfdz);
				intent.putExtra("title", mWebView.getTitle());
				startActivity(intent);

				break;
			// Casting needs both a captured address and Params.isWifi; otherwise a toast explains
			// which one is missing.
			case R.id.btn_toAarrp:
				if (bfdz==null){
					ToastUtil.show(getApplicationContext(),"此页面未获取播放地址,请刷新重试");
				}else {
					if (Params.isWifi){
						dlanPresenter.showDialogTip(this,bfdz,mWebView.getTitle());
					}else {
						ToastUtil.show(getApplicationContext(),"非Wifi网络无法使用投屏技术\n1.请开启WiFi并且和TV处于同一网络\n2.开启后请重启App");
					}
				}
				if (bottomSheetDialog != null) {
					bottomSheetDialog.dismiss();
				}
				break;
			default:
				break;
		}
	}

	/**
	 * The selected state of the back and forward buttons mirrors whether the WebView can move in
	 * that direction.
	 */
	private void changGoForwardButton(WebView view) {
		if (view.canGoBack()) {
			btnBack.setSelected(true);
		} else {
			btnBack.setSelected(false);
		}
		if (view.canGoForward()) {
			btnForward.setSelected(true);
		} else {
			btnForward.setSelected(false);
		}
	}

	/**
	 * Limits the picker to images; the result comes back through onActivityResult with
	 * FILE_CHOOSER_RESULT_CODE.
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
		mWebView.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		mWebView.onResume();
	}

	@Override
	protected void onDestroy() {
		// Drops queued hint messages, destroys the WebView and dismisses the sheet so no dialog
		// window outlives the activity, then swaps in an empty view to detach the old layout.
		bfdz = null;
		if (mTestHandler != null) {
			mTestHandler.removeCallbacksAndMessages(null);
		}
		if (mWebView != null) {
			mWebView.destroy();
		}
		if (bottomSheetDialog != null) {
			bottomSheetDialog.dismiss();
		}
		setContentView(new View(this));
		super.onDestroy();
	}

	/**
	 * Back first leaves landscape, then steps back through the history, and at the start of the
	 * history needs two presses: a press at 0 ms shows a toast, one at 1500 ms opens the exit
	 * dialog, and one at 2500 ms only shows the toast again.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		long curtime = System.currentTimeMillis();
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			//横屏时先切回竖屏
			if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			} else {
				if (mWebView.canGoBack()) {
					mWebView.goBack();
					if (Integer.parseInt(Build.VERSION.SDK) >= Build.VERSION_CODES.JELLY_BEAN) {
						changGoForwardButton(mWebView);
					}
					return true;
				} else {
					if (curtime - quitTime < 2000) {
						AlertDialog.Builder dialog = new AlertDialog.Builder(this);
						dialog.setTitle("退出提示");
						dialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog, int which) {
								if (mTestHandler != null) {
									mTestHandler.removeCallbacksAndMessages(null);
								}
								if (mWebView != null) {
									mWebView.destroy();
								}
								finish();
							}
						});
						dialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog, int which) {
							}
						});
						dialog.setMessage("退出网页浏览？");
						dialog.create().show();
					} else {
						ToastUtil.show(getApplicationContext(), "再按一次返回上级");
						quitTime = System.currentTimeMillis();
					}
				}
			}
			// The back key is always consumed here, so it never finishes the activity directly.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// This first block only serves uploadFile with request code 0; the WebView chooser
		// callbacks are handled below.
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == 0 && null != uploadFile) {
				Uri result = (data == null || resultCode != RESULT_OK) ? null : data.getData();
				uploadFile.onReceiveValue(result);
				uploadFile = null;
			}
		} else if (resultCode == Activity.RESULT_CANCELED && null != uploadFile) {
			uploadFile.onReceiveValue(null);
			uploadFile = null;
		}
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled pick or missing data yields null, and the callback is still answered and
		// cleared; otherwise the WebView would not open another chooser.
		if (requestCode == FILE_CHOOSER_RESULT_CODE) {
			if (null == uploadMessage && null == uploadMessageAboveL) return;
			Uri result = (data == null || resultCode != RESULT_OK) ? null : data.getData();
			if (uploadMessageAboveL != null) {
				onActivityResultAboveL(requestCode, resultCode, data);
			} else if (uploadMessage != null) {
				uploadMessage.onReceiveValue(result);
				uploadMessage = null;
			}
		}
	}

	/**
	 * Collects every picked item from ClipData, but when the intent also carries a data string
	 * that single Uri replaces the list. A cancelled pick delivers null.
	 */
	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	private void onActivityResultAboveL(int requestCode, int resultCode, Intent intent) {
		if (requestCode != FILE_CHOOSER_RESULT_CODE || uploadMessageAboveL == null)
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
				if (dataString != null) {
					results = new Uri[]{Uri.parse(dataString)};
				}
			}
		}
		uploadMessageAboveL.onReceiveValue(results);
		uploadMessageAboveL = null;
	}

	private void setStatusBarVisibility(boolean visible) {
		// The mask limits the change to the fullscreen bit: false sets it and hides the status
		// bar, true clears it.
		int flag = visible ? 0 : WindowManager.LayoutParams.FLAG_FULLSCREEN;
		getWindow().setFlags(flag, WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}

	/**
	 * Created on the main thread while the activity is constructed, so messages posted from the
	 * worker-thread interceptors run on the UI thread. Each intercepted media request posts one
	 * message, so several hint toasts can queue up.
	 */
	private Handler mTestHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 1:
					// Guarded because the menu buttons are null until the sheet is first opened.
					if (btntotv != null) {
						btntotv.setSelected(true);
					}
					if (btnfull != null) {
						btnfull.setSelected(true);
						btnfull.setVisibility(View.VISIBLE);
					}
					break;
				case 2:
					// The hint appears only when Params.TBSISLOAD is false.
					if (!Params.TBSISLOAD){
						ToastUtil.show(BrowserActivity.this,"可能需要点击【菜单】->【强制播放】才能观看该视频");
					}
					break;
			}

			super.handleMessage(msg);
		}
	};

	private void showMenuBottomDialog() {
		// The sheet and its buttons are built once and reused; their state below is refreshed on
		// every open.
		if (bottomSheetDialog == null) {
			bottomSheetDialog = new BottomSheetDialog(this);
			view = LayoutInflater.from(this).inflate(R.layout.head_content_layout, null);
			vinit(view);
			bottomSheetDialog.setContentView(view);
			// Clears the sheet container's background so the layout's own rounded drawable shows.
			bottomSheetDialog.getWindow().findViewById(R.id.design_bottom_sheet)
					.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		}
		// Play, cast and download are offered only when the current page has produced an address.
		if (bfdz != null) {
			btntotv.setSelected(true);
			btnfull.setSelected(true);
			btnfull.setVisibility(View.VISIBLE);
			btndown.setVisibility(View.VISIBLE);
		} else {
			btntotv.setSelected(false);
			btnfull.setSelected(false);
			btnfull.setVisibility(View.INVISIBLE);
			btndown.setVisibility(View.INVISIBLE);
		}
		try {
			// A page is shown as a favourite when a row matches the MD5 of its URL. Any exception
			// from these lookups is swallowed and the sheet still opens.
			List<FavorInfo> list = FavorDao.getInstance(getApplicationContext()).queryForFeilds("urlMd5", MD5Utils.stringToMD5(mWebView.getUrl()));
			if (list != null && list.size() > 0) {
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
		}
		bottomSheetDialog.show();
	}

	/**
	 * Binds the menu buttons; the method references and the direct listeners both end in the same
	 * onClick.
	 */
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
		btndown.setOnClickListener(this);
		btnclscache.setOnClickListener(this);
	}

	/**
	 * Shows or hides the overlay from Params.isNight and saves the flag into the user row with id
	 * 1.
	 */
	private void setMode() {
		MuserDao mUserDao = MuserDao.getInstance(MyApp.getInstance());
		MuserInfo mMuserInfo = mUserDao.query(1);
		if (Params.isNight) {
			fmNight.setVisibility(View.VISIBLE);
		} else {
			fmNight.setVisibility(View.INVISIBLE);
		}
		mMuserInfo.setIsNight(Params.isNight);
		mUserDao.updata(mMuserInfo);
	}

	/**
	 * Favourites are keyed by the MD5 of the current URL: an existing match has its first row
	 * deleted, otherwise a new row with title, URL and hash is added, and the menu icon follows
	 * the result.
	 */
	private void toggleFavor() {
		FavorDao favorDao = FavorDao.getInstance(getApplicationContext());
		String urlMD5 = MD5Utils.stringToMD5(mWebView.getUrl());
		List<FavorInfo> favorInfos = favorDao.queryForFeilds("urlMd5", urlMD5);
		if (favorInfos != null && favorInfos.size() > 0) {
			//已收藏，取消收藏
			favorDao.delete(favorInfos.get(0).getId());
			ToastUtil.show(getApplicationContext(), "已取消收藏");
			addfava.setSelected(false);
		} else {
			FavorInfo favorInfo = new FavorInfo();
			favorInfo.setTitle(mWebView.getTitle());
			favorInfo.setUrl(mWebView.getUrl());
			favorInfo.setUrlMd5(urlMD5);
			favorDao.add(favorInfo);
			ToastUtil.show(getApplicationContext(), "已添加收藏");
			addfava.setSelected(true);
		}
	}

	/**
	 * Casting is set up only if the device is on WiFi when the activity is created.
	 */
	private void initDlanB() {
		if (NetUtil.getNetWorkState(this) == NetUtil.NETWORK_WIFI) {
			dlanPresenter = new DlanPresenter(this);
			dlanPresenter.initService();
		}
	}

	/**
	 * Skipped in no-trace mode; otherwise every finished load adds a row with nothing in this
	 * method to remove duplicates.
	 */
	public void addistory(String title, String url) {
		if (Params.iswuhen) {
			return;
		}
		HistoryInfo addinfo = new HistoryInfo();
		HistoryDao hiosdb = HistoryDao.getInstance(getApplicationContext());
		addinfo.setTitle(title);
		addinfo.setUrl(url);
		hiosdb.add(addinfo);
	}

	/**
	 * Builds a share card off screen, lays it out 360 dp wide with the screen height as the limit,
	 * captures it as a bitmap and shares it as an image Uri; it returns without sharing if the
	 * capture gives null.
	 */
	private void ShareMoviePicture() {
		LayoutInflater inflater = LayoutInflater.from(this);
		View itemView = inflater.inflate(R.layout.item_share_layout, null, false);
		itemView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		ImageView detailPoster = itemView.findViewById(R.id.detail_poster);
		TextView title = itemView.findViewById(R.id.imgTitle);
		TextView desc = itemView.findViewById(R.id.desc_container);
		posterbg = itemView.findViewById(R.id.poster_border);
		title.setText(mWebView.getTitle());
		desc.setText("简介：\n");
		detailPoster.setImageBitmap(ImageUtil.getScreen(posterbg));
		ImageUtil.layoutView(itemView, (int) PixUtil.convertDpToPixel(360.0F, this), getResources().getDisplayMetrics().heightPixels);
		Bitmap shareBitmap = ImageUtil.getScreen(itemView);
		if (shareBitmap == null) return;
		Uri uri = ShareAnyWhereUtil.bitmapToUri(this, shareBitmap);
		ShareUtil.shareImage(this, uri, "这是一个标题");
	}

	/**
	 * Empties the application cache directory and also removes the directory itself.
	 */
	public  void clearWebViewCache(){
		//删除应用缓存目录
		deleteFile(getApplicationContext().getCacheDir().getAbsoluteFile());
	}
	/**
	 * Depth first: every child is deleted before its parent directory, and the final delete
	 * removes the file or the emptied directory.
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
			file.delete();
		} else {
			Log.e("TAG", "delete file no exists " + file.getAbsolutePath());
		}
	}

	/**
	 * Black backdrop for full-screen video that consumes every touch its child leaves unhandled,
	 * so none reaches the views beneath it in the decor.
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

}
