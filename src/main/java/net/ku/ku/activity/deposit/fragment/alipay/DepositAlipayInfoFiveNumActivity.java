/*
 * Shows a bundled HTML page from the app assets in a JavaScript-enabled WebView, with a cancel
 * button that finishes the activity. As an app state listener, it starts KTPK on resume and on
 * success unless an auto login is running. After time in the background it starts either an auto
 * login or a background check plus KTPK. A token failure is returned to the caller as result
 * extras.
 */
package net.ku.ku.activity.deposit.fragment.alipay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import net.ku.ku.R;
import net.ku.ku.data.api.response.ErrorResp;
import net.ku.ku.util.KuAppStateUtilKt;
import net.ku.ku.util.KuConfigurationWrapper;

public class DepositAlipayInfoFiveNumActivity extends Activity implements KuAppStateUtilKt.AppStateEventListener {
    private ImageView btnCancel;
    private WebView webView;

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with the font scale adjustment before any resources are loaded.
        super.attachBaseContext(KuConfigurationWrapper.wrapFontScale(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_deposit_alipay_info_five_num);

        btnCancel = findViewById(R.id.btnCancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        webView = findViewById(R.id.webView);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setVerticalScrollBarEnabled(false);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });
        // Builds a file-scheme URI pointing at the page in the android_asset directory.
        Uri.Builder builder = new Uri.Builder();
        builder.scheme("file")
                .appendPath("android_asset")
                .appendPath("deposit_alipay_info_five_num.html");
        String uri = builder.build().toString();
        webView.loadUrl(uri);
    }

    /*** AppState的監控規格開始 ***/
    @Override
    protected void onResume() {
        super.onResume();
        KuAppStateUtilKt kuAppStateUtilKt = KuAppStateUtilKt.getInstance(this);
        // Skips KTPK while an auto login is running.
        if(!kuAppStateUtilKt.isDoAutoLogin().get()) {
            kuAppStateUtilKt.startKTPK();
        }
    }

    @Override
    public void showAppStateEventLoadingMask() {
    }

    @Override
    public void hideAppStateEventLoadingMask() {
    }

    @Override
    public void success() {
        KuAppStateUtilKt kuAppStateUtilKt = KuAppStateUtilKt.getInstance(this);
        if (!kuAppStateUtilKt.isDoAutoLogin().get()) {
            kuAppStateUtilKt.startKTPK();
        }
    }

    @Override
    public void updateTokenFail(ErrorResp errorResp) {
        // Posts to the UI thread and sets the result only while the activity is neither finishing
        // nor destroyed. It does not finish the activity; the code and message travel as the
        // TokenFailCode and TokenFailMessage extras.
        runOnUiThread(() -> {
            if (!isFinishing() && !isDestroyed()) {
                Intent intent = new Intent();
                intent.putExtra("TokenFailCode", errorResp.getError().getCode());
                intent.putExtra("TokenFailMessage", errorResp.getError().getMessage());
                setResult(Activity.RESULT_OK, intent);
            }
        });
    }

    @Override
    public void checkOnBackgroundTime() {
        if (!isFinishing() && !isDestroyed()) {
            KuAppStateUtilKt kuAppStateUtilKt = KuAppStateUtilKt.getInstance(this);
            // Passes this activity's name to onBackgroundTime. A true result starts an auto login;
            // otherwise the background check and KTPK restart.
            if (kuAppStateUtilKt.onBackgroundTime("DepositAlipayInfoFiveNumActivity")) {
                kuAppStateUtilKt.startAutoLogin();
            } else {
                kuAppStateUtilKt.startBackgroundCheck();
                kuAppStateUtilKt.startKTPK();
            }
        }
    }
    /*** AppState的監控規格結束 ***/
}
