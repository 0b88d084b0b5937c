/*
 * Captures a media url by watching the requests a page makes instead of parsing its HTML. init
 * builds the WebView, arms a 20-second timeout and starts loading. Every outcome is posted to the
 * main-thread handler and funnelled into finish: a matching request, a load error or the timeout.
 * finish acts once: it cancels the other pending posts, destroys the WebView and reports either
 * the url or onError(true). The listener must be set before any outcome is posted, or the result
 * is dropped.
 */
package com.sx.sxmvapp.util;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

/**
 * Loads a page in a hidden X5 WebView and reports the first resource request it makes that
 * contains one of the includes and none of the excludes (comma-separated lists).
 */
public class WebUrlHelper {
    private static final long TIMEOUT_MS = 20000;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private WebView webView;
    private OnParseWebUrlListener listener;
    /**
     * Set by the first finish, so later posts from more matches, errors or the timeout return at
     * once.
     */
    private boolean done;

    public interface OnParseWebUrlListener {
        void onSuccesUrl(String url);

        void onError(boolean showErrorToast);
    }

    /** A new helper for each parse, so two parses never share a WebView or a listener. */
    public static WebUrlHelper getInstance() {
        return new WebUrlHelper();
    }

    /** Call on the main thread; results arrive there, after setOnParseListener. */
    public WebUrlHelper init(Activity activity, String pageUrl, String includes, String excludes) {
        webView = new WebView(activity);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
                String url = request.getUrl().toString();
                if (WebviewJiexiUtils.WebviewJiexiUtils(url, includes)
                        && !WebviewJiexiUtils.WebviewPaiChuUtils(url, excludes)) {
                    // Matches go through the handler so finish, which destroys the WebView and
                    // calls the listener, runs on the main looper. Loading goes on until then, so
                    // several matches may be posted.
                    handler.post(() -> finish(url));
                }
                // The request is never altered; it is only inspected.
                return super.shouldInterceptRequest(view, request);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                handler.post(() -> finish(null));
            }
        });
        // If nothing matches within 20000 ms, finish(null) reports an error.
        handler.postDelayed(() -> finish(null), TIMEOUT_MS);
        webView.loadUrl(pageUrl);
        return this;
    }

    public void setOnParseListener(OnParseWebUrlListener listener) {
        this.listener = listener;
    }

    private void finish(String url) {
        if (done) return;
        done = true;
        // A null token clears every pending runnable of this handler, so neither the timeout nor a
        // queued match can run after teardown.
        handler.removeCallbacksAndMessages(null);
        webView.stopLoading();
        webView.destroy();
        if (listener == null) return;
        if (url == null) {
            listener.onError(true);
        } else {
            listener.onSuccesUrl(url);
        }
    }
}
