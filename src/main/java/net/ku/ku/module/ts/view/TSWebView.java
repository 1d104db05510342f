/*
 * A RelativeLayout that shows a live page in a WebView, together with a rotating loading overlay,
 * a container for full-screen video and a draggable exit button. When the constructor gets a URL
 * it loads that URL directly; without one it starts a speed test on the stored live domain and
 * asks TSApi for viewing permission, then builds the page address from the stored base URL plus
 * the returned path. Every URL passed to loadUrl gets subIno appended. The host talks to the view
 * through TSWebViewListener, and onBackEvent is how the view asks to be closed. The context is
 * cast to TSMainActivity for new windows and speed-test failures. The host should forward onPause
 * and onResume and call destroy, which nulls context and listener so late API callbacks skip their
 * work.
 */
package net.ku.ku.module.ts.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.webkit.CookieManager;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatImageView;

import net.ku.ku.AppApplication;
import net.ku.ku.R;
import net.ku.ku.dialog.SimpleMessageDialog;
import net.ku.ku.exception.SpeedTestException;
import net.ku.ku.module.ts.TSMainActivity;
import net.ku.ku.module.ts.presenter.TSApi;
import net.ku.ku.module.ts.util.TSErrorUtil;
import net.ku.ku.module.ts.value.TSApiFailure;
import net.ku.ku.util.KuDragFloatButton;
import net.ku.ku.util.MxSharedPreferences;
import net.ku.ku.util.SpeedUtil;
import net.ku.ku.value.Key;

import static net.ku.ku.value.Constant.LOGGER_TS;

/**
 * Children come from ts_layout_webview inflated into this layout itself, so rlNetwork, flCustom,
 * webView and btnFloatExit are looked up directly on it.
 */
public class TSWebView extends RelativeLayout {
    private WebView webView;
    private FrameLayout flCustom;
    /**
     * Full-screen video view handed over by onShowCustomView; it is non-null only while that video
     * sits in flCustom.
     */
    private View mCustomView = null;
    /**
     * Paired with mCustomView; onHideCustomView tells it the view was hidden and then clears it.
     */
    private WebChromeClient.CustomViewCallback customViewCallback;
    private Context context;
    private RelativeLayout rlNetwork;
    private KuDragFloatButton btnFloatExit;
    private TSWebViewListener listener;
    /**
     * Starts true, is cleared when a URL is passed in or when the speed test responds, and decides
     * whether reSpeedTestEnd asks for viewing permission again.
     */
    private boolean needReRequestApi;
    /**
     * Appended to every URL in loadUrl; a null argument becomes empty so nothing extra is
     * appended.
     */
    private String subIno; // 子網參數
    /**
     * onBackEvent closes this view (exit button, alert dialog, errors, about:blank),
     * getConfiguration is compared with ORIENTATION_LANDSCAPE to pick the saved button position,
     * and getActivity supplies the window for full-screen changes.
     */
    public interface TSWebViewListener {
        public void changeScreenStatus(int screen);
        public int getConfiguration();
        public Activity getActivity();
        public void onBackEvent();
    }

    @SuppressLint("SetJavaScriptEnabled")
    public TSWebView(Context context, String url, String subIno, boolean reRequest, TSWebViewListener listener) {
        super(context);

        // Inflate the layout and add to this
        View mainView = LayoutInflater.from(context).inflate(R.layout.ts_layout_webview, this);
        mainView.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        this.context = context;
        this.listener = listener;
        this.subIno = subIno == null ? "" : subIno;
        this.needReRequestApi = true;

        rlNetwork = mainView.findViewById(R.id.rlNetwork);
        AppCompatImageView imgLoading = mainView.findViewById(R.id.imgLoading);
        RotateAnimation animation = getRotateAnimation();
        imgLoading.setAnimation(animation);
        btnFloatExit = mainView.findViewById(R.id.btnFloatExit);
        btnFloatExit.setTag("");
        // Leaves full screen first, then clears the page history, then asks the host to close the
        // view.
        btnFloatExit.setOnClickListener(view -> {
            cancelFullScreen(this.listener.getActivity());
            webView.clearHistory();
            this.listener.onBackEvent();
        });
        // Places the button from the saved position before any page loads.
        resetBtnFloatExit();

        flCustom = mainView.findViewById(R.id.flCustom);
        webView = mainView.findViewById(R.id.webView);

        // Clients and settings are installed before any loadUrl below, so the first page already
        // uses them.
        initWebView();

        // With a URL, the speed test and permission request are skipped and needReRequestApi is
        // cleared; when reRequest is true, nothing is loaded here.
        if (url != null) {
            this.needReRequestApi = false;
            if (!reRequest) {
                loadUrl(url);
            }
        } else {
            // The speed test and the permission request start together; if the test never reports
            // a response, needReRequestApi stays true and a later reSpeedTestEnd requests
            // permission again.
            checkDomainIsAlive();
            listener.changeScreenStatus(-1);
            getViewingPermission();
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initWebView() {
        /***** 硬體加速 *****/
        webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);

        /********** WebView Event **********/
        webView.setWebChromeClient(new WebChromeClient() {
            /***** WebView 開啟新窗口事件(子網) *****/
            @Override
            public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
                // Returning true tells WebView the new window will be supplied through resultMsg;
                // TSMainActivity builds that sub view on the UI thread, so this needs context to
                // be that activity.
                LOGGER_TS.debug("onCreateWindow isDialog:" + isDialog + ", isUserGesture:" + isUserGesture);
                ((TSMainActivity) context).runOnUiThread(() -> ((TSMainActivity) context).createSubWebView(resultMsg));
                return true;
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                LOGGER_TS.error("onProgressChanged: {}", newProgress);
            }

            // 全螢幕影片時，callback 傳入影片畫面 view 和結束的 callback 方法
            @Override
            public void onShowCustomView(View view, CustomViewCallback callback) {
                // The video view goes into flCustom and the callback is kept so onHideCustomView
                // can hand control back to the page.
                mCustomView = view;
                if (mCustomView != null) {
                    flCustom.addView(mCustomView); // 開啟 custom view，自訂的內容會一直存在 webView，需要手動關閉
                }
                customViewCallback = callback;
                if (listener != null) {
                    doFullScreen(listener.getActivity());
                }
            }

            // 關閉全螢幕影片時事件
            @Override
            public void onHideCustomView() {
                // Undoes onShowCustomView: restore the WebView, drop the video view, notify the
                // page through the saved callback, then leave full screen; nulling the fields
                // keeps a repeated hide from notifying the callback twice.
                webView.setVisibility(View.VISIBLE);
                if (mCustomView != null) {
                    mCustomView.setVisibility(GONE);
                    flCustom.removeView(mCustomView); // 關閉 custom view，自訂內容會清除掉
                }
                mCustomView = null;
                if (customViewCallback != null) {
                    customViewCallback.onCustomViewHidden();
                }
                customViewCallback = null;
                if (listener != null) {
                    cancelFullScreen(listener.getActivity());
                }
                webView.clearFocus();
            }

            @Override
            public boolean onJsAlert(WebView view, String url, String msg, JsResult result) {
                LOGGER_TS.error("url: {}, msg: {}", url, msg);
                // 如果 Alert 是登出，先彈訊息而不是回到大廳頁再彈
                if (msg.contains(context.getString(R.string.ts_logout))) {
                    TSErrorUtil.sendMessage(msg,true);
                } else {
                    SimpleMessageDialog dialog = new SimpleMessageDialog(context);
                    dialog.setDialogValue(msg, false);
                    dialog.setCancelable(false);
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.setListener(off -> {
                        if (listener != null) {
                            listener.onBackEvent();
                        }
                        dialog.dismiss();
                    });
                    dialog.show();
                }
                // The alert is confirmed at once, so page script resumes without waiting for the
                // dialog; returning true stops WebView from showing its own alert.
                result.confirm();
                return true;
            }
        });
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                LOGGER_TS.debug("shouldOverrideUrlLoading: {}", url);
                // The String overload is the older API and the WebResourceRequest overload the
                // newer one; both route to urlCloseFragment so behaviour matches across Android
                // versions.
                return urlCloseFragment(url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                String url = request.getUrl().toString();
                LOGGER_TS.debug("shouldOverrideUrlLoading: {}", url);
                return urlCloseFragment(url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                LOGGER_TS.error("onPageFinished: {}", url);
                btnFloatExit.setTag("");
                // about:blank ends the session: the host is told to go back, and the loading
                // overlay is left as it is.
                if (url.equals("about:blank") && listener != null) {
                    listener.onBackEvent();
                    return;
                }
                if (webView != null) {
                    webView.setVisibility(View.VISIBLE);
                }
                // Any other finished page shows the WebView and hides the rotating loading
                // overlay.
                rlNetwork.setVisibility(View.GONE);
            }
        });

        /***** 瀏覽器設定 *****/
        WebSettings webSettings = webView.getSettings();
        webSettings.setAllowFileAccess(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);//讓網頁符合畫面大小
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);//提供支援工具列
        webSettings.setUseWideViewPort(true);//自訂網頁螢幕大小
        webSettings.setLoadWithOverviewMode(true);// 自動縮放。網頁開啟或 click 後自適應於螢幕大小
        webSettings.setAppCacheEnabled(true);// 設置 web cache 快取
        webSettings.setDomStorageEnabled(true); //開啟 DOM storage API 功能，如要存 web 裡的資料種類，例如 localStorage
        webSettings.setJavaScriptEnabled(true);//支援 JavaScript 指令能被解析

        webSettings.setGeolocationEnabled(true);//支援 Geolocation 定位
        // Both paths are app-private directories that getDir creates on demand.
        webSettings.setAppCachePath(context.getDir("appcache", Context.MODE_PRIVATE).getPath());//設置 WebView 加快取的路徑
        webSettings.setGeolocationDatabasePath(context.getDir("geolocation", Context.MODE_PRIVATE).getPath());//設置定位的資料夾路徑

        /***** 影片開啟全螢幕相關設定 *****/
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        webSettings.setMediaPlaybackRequiresUserGesture(false); // 允許影片 autoplay
        // With this true, new-window requests from the page reach onCreateWindow above.
        webSettings.setSupportMultipleWindows(true); // 允許 WebView 打開多個窗口
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true); // 允許 JavaScript 自動打開新窗口

        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        CookieManager cookieManager = CookieManager.getInstance();
        if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ) {
            // Third-party cookies are enabled per WebView and flush writes the cookie store to
            // storage; below Lollipop this block is skipped and defaults stay.
            cookieManager.setAcceptThirdPartyCookies(webView, true);
            cookieManager.setAcceptCookie(true);
            cookieManager.flush();
        }

        // Removes any objects registered under these names so page script cannot call into them.
        webView.removeJavascriptInterface("searchBoxJavaBridge_");
        webView.removeJavascriptInterface("accessibility");
        webView.removeJavascriptInterface("accessibilityTraversal");
    }

    /**
     * The host must forward its lifecycle here; after destroy webView is null and these calls do
     * nothing.
     */
    public void onPause() {
        if (webView != null) {
            webView.onPause();
        }
    }

    public void onResume() {
        if (webView != null) {
            webView.onResume();
        }
    }

    /**
     * Example: a base "A/live" with subIno "?s=1" loads "A/live?s=1"; with an empty subIno the URL
     * is used as given.
     */
    private void loadUrl(String url) {
        url = url + subIno;
        LOGGER_TS.error("loadUrl: {}", url);
        if (webView != null) {
            webView.loadUrl(url);
        }
    }

    /**
     * Returning false lets the WebView load every URL itself, so neither override intercepts
     * navigation.
     */
    private boolean urlCloseFragment(String url) {
        return false;
    }

    /**
     * Decides whether a soft navigation bar exists: it reads the system bool
     * config_showNavigationBar when present, otherwise it assumes a bar only when the device has
     * neither a permanent menu key nor a back key. Example: no resource and a hardware back key
     * gives false, so only FLAG_FULLSCREEN is set.
     */
    private void doFullScreen(Activity activity) {
        if (activity == null) return;
        boolean showNavigationBar = false;
        Resources resources = activity.getResources();
        int id = resources.getIdentifier("config_showNavigationBar", "bool", "android");
        if (id > 0) {
            showNavigationBar = resources.getBoolean(id);
        } else { // Check for keys
            boolean hasMenuKey = ViewConfiguration.get(activity).hasPermanentMenuKey();
            boolean hasBackKey = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK);
            showNavigationBar = !hasMenuKey && !hasBackKey;
        }

        Window window = activity.getWindow();
        if (window == null) return;
        /***** 進入全螢幕 *****/
        if (!showNavigationBar) { // 沒有 navi bar 時，直接以全螢幕旗標處理
            window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            final View decorView = window.getDecorView();
            int uiOptions = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY // 避免 navi bar 跑出來
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN // 版面延伸到 status bar 下方
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION // 版面延伸到 navi bar 下方
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // 隱藏 navi bar
                    | View.SYSTEM_UI_FLAG_FULLSCREEN; // 隱藏 status bar
            decorView.setSystemUiVisibility(uiOptions);
            // SYSTEM_UI_FLAG_VISIBLE means the system bars have come back. The immersive flags are
            // applied again so the bars hide once more.
            decorView.setOnSystemUiVisibilityChangeListener(visibility -> {
                if (visibility == View.SYSTEM_UI_FLAG_VISIBLE) {
                    decorView.setSystemUiVisibility(uiOptions);
                }
            }); // 避免 navi bar 只要秀出來就不會隱藏
        }
    }

    /**
     * Reverses both doFullScreen paths at once; the visibility listener is removed before bars are
     * set visible, otherwise that listener would see SYSTEM_UI_FLAG_VISIBLE and hide them again.
     */
    private void cancelFullScreen(Activity activity) {
        if (activity == null) return;
        Window mWindow = activity.getWindow();
        if (mWindow == null) return;
        mWindow.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        View decorView = mWindow.getDecorView();
        decorView.setOnSystemUiVisibilityChangeListener(null);
        decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
    }

    /**
     * Skipped while the button is GONE or isOnTouch reports a touch, so a drag in progress isn't
     * overwritten. Saved positions are "x_y" strings, with one key per orientation.
     */
    public void resetBtnFloatExit() {
        if (btnFloatExit.getVisibility() != View.GONE && !btnFloatExit.isOnTouch()) {
            String position = "";
            if (listener != null && listener.getConfiguration() == Configuration.ORIENTATION_LANDSCAPE) {
                position = MxSharedPreferences.getSpString(context, Key.FloatBtnPositionH.toString());
            } else {
                position = MxSharedPreferences.getSpString(context, Key.FloatBtnPositionV.toString());
            }
            // Nothing saved puts the button at 0_0.
            if (position.length() == 0) {
                position = "0_0";
            } else {
                String[] TLocation = position.split("_");
                DisplayMetrics metrics = new DisplayMetrics();
                WindowManager mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
                Display display = mWindowManager.getDefaultDisplay();
                display.getMetrics(metrics);
                int screenHeight = metrics.heightPixels;
                // Only the y part is clamped, to screen height minus 60dp; x is passed through
                // unchanged. Example: height 1920 px with 60dp converting to 180 px gives 1740, so
                // a saved "100_1800" becomes "100_1740.0".
                float validHeight = Float.parseFloat(TLocation[1]);
                float maxHeight = screenHeight - AppApplication.convertDpToPixel(context, 60);
                if (validHeight > maxHeight) {
                    position = TLocation[0] + "_" + maxHeight;
                }
            }
            btnFloatExit.setPositionByStr(position);
        }
    }

    // 動畫圖示
    private RotateAnimation getRotateAnimation() {
        // Spins the loading image a full turn around its centre every 4 seconds, repeating without
        // end.
        RotateAnimation rotateAnimation = new RotateAnimation(
                0f, 360f,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setRepeatCount(Animation.INFINITE);
        rotateAnimation.setDuration(4000);
        return rotateAnimation;
    }

    /**
     * Despite the name, this navigates: with history it goes back one page and returns true so the
     * caller can treat the back press as handled; false means nothing was done.
     */
    public boolean canGoBack() {
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
            return true;
        } else {
            return false;
        }
    }

    /**
     * Loading stops and the page pauses before cache, history and form data are cleared and the
     * WebView is destroyed. Nulling context and listener makes the null checks in the API
     * callbacks skip work that arrives after destruction.
     */
    public void destroy() {
        if (webView != null) {
            webView.stopLoading();
            webView.onPause();
            webView.clearCache(true);
            webView.clearHistory();
            webView.clearFormData();
            webView.destroyDrawingCache();
            webView.destroy();
            webView = null;
        }
        context = null;
        listener = null;
    }

    /**
     * The success callback checks in order: an error code sends the error and closes; a non-empty
     * ISOpenLive shows a message and closes; otherwise it loads the live page. UI work is posted
     * with runOnUiThread and skipped once destroy has cleared context.
     */
    private void getViewingPermission() {
        TSApi.getInstance().TSApiGetViewingPermission()
                .done(result -> {
                    if (result.getSErrorCode() != null && context != null) {
                        ((Activity) context).runOnUiThread(() -> {
                            TSErrorUtil.sendError(result.getSErrorCode());
                            // This call checks listener for null, like the branches below.
                            if (listener != null) {
                                listener.onBackEvent();
                            }
                        });
                        return;
                    }
                    if (result.getISOpenLive() != null && !result.getISOpenLive().isEmpty()) {
                        if (context != null) {
                            ((Activity) context).runOnUiThread(() -> {
                                // Known codes map to fixed strings, and NoOnlineTime alone passes
                                // true as the second argument; any other value is shown as the
                                // message text itself.
                                switch (result.getISOpenLive()) {
                                    case "NOPermission":
                                        if (listener != null) {
                                            TSErrorUtil.sendMessage(AppApplication.applicationContext.getString(R.string.ts_no_live_permission_message), false);
                                            listener.onBackEvent();
                                        }
                                        break;
                                    case "2":
                                        if (listener != null) {
                                            TSErrorUtil.sendMessage(AppApplication.applicationContext.getString(R.string.ts_live_maintain_message), false);
                                            listener.onBackEvent();
                                        }
                                        break;
                                    case "NoOnlineTime":
                                        if (listener != null) {
                                            TSErrorUtil.sendMessage(AppApplication.applicationContext.getString(R.string.ts_your_logout_message4), true);
                                            listener.onBackEvent();
                                        }
                                        break;
                                    default:
                                        if (listener != null) {
                                            TSErrorUtil.sendMessage(result.getISOpenLive(), false);
                                            listener.onBackEvent();
                                        }
                                        break;
                                }
                            });
                        }
                        return;
                    }
                    // Example: stored base "B" and liveUrl "/p" give "B/p", and loadUrl then
                    // appends subIno.
                    String url = MxSharedPreferences.getSpString(context, Key.TSBallLiveUrl.toString()) + result.getLiveUrl();
                    LOGGER_TS.info("TSApiGetViewingPermission 成功: {}", url);
                    if (context != null) {
                        ((Activity) context).runOnUiThread(() -> loadUrl(url));
                    }
                })
                .fail(error -> {
                    error.printStackTrace();
                    LOGGER_TS.error("TSApiGetViewingPermission Fail: {}", error.getMessage());
                    if (context != null) {
                        ((Activity) context).runOnUiThread(() -> {
                            if (listener != null) {
                                // The failure is reported and the view closed only while a
                                // listener is still attached.
                                TSErrorUtil.onTaskFailure(TSApiFailure.TSApiGetViewingPermission, error, false, false);
                                listener.onBackEvent();
                            }
                        });
                    }
                });
    }

    /**
     * The speed task gets the stored live domain plus an empty second entry. A reported failure,
     * or any exception while starting the test, calls TSMainActivity.sendLineList(1000); a
     * response clears needReRequestApi.
     */
    private void checkDomainIsAlive() {
        try {
            String[] arDomains = new String[] { MxSharedPreferences.getSpString(context, Key.TSBallLiveUrl.toString()), "" };
            SpeedUtil mSpeedUtil = SpeedUtil.getInstance(AppApplication.applicationContext);
            mSpeedUtil.runSpeedAndBack(mSpeedUtil.getTSBallLiveSpeedTask(arDomains), new SpeedUtil.Speed.SpeedListener() {
                @Override
                public void onFailure(int index, String random, SpeedTestException e) {
                    LOGGER_TS.info("[{}]TSSmart failure random:{} exception:{}", index, random, e.getMessage());
                    if (context != null) {
                        ((TSMainActivity) context).sendLineList(1000);
                    }
                }

                @Override
                public void onResponse(int index, String fastest, String random) {
                    LOGGER_TS.info("[{}]TSSmart response fastest:{} key:{}", index, fastest, random);
                    needReRequestApi = false;
                }
            });
        } catch (Exception e) {
            LOGGER_TS.debug("checkDomainIsAlive get exception");
            e.printStackTrace();

            ((TSMainActivity) context).sendLineList(1000);
        }
    }

    /**
     * Repeats the permission request only when no speed-test response has cleared
     * needReRequestApi.
     */
    public void reSpeedTestEnd() {
        if (needReRequestApi) {
            getViewingPermission();
        }
    }

    /**
     * Returns null after destroy.
     */
    public WebView getWebView() {
        return webView;
    }
}
