/*
 * Presents two bundled HTML pages of odds information in a WebView, switched by two header tabs,
 * with a back button and the account balance in the header. changePage is the one place that
 * highlights a tab and loads its page. The constructor calls it for the first tab, and clicks on
 * either tab call it again.
 */
package net.ku.ku.module.ts.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import net.ku.ku.R;
import net.ku.ku.module.ts.util.TSUpdateMemberInfoUtil;

public class TSOddsIntroView extends RelativeLayout implements View.OnClickListener {
    private TextView tvTSSelectLeft, tvTSSelectRight;
    private WebView webView;

    private OddsIntroClickListener listener;
    private Context context;

    public TSOddsIntroView(Context context, OddsIntroClickListener listener) {
        super(context);
        View view = LayoutInflater.from(context).inflate(R.layout.ts_layout_odds_intro, this);
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        this.listener = listener;
        // context is stored before changePage runs below, because changePage reads it to resolve
        // the tab colours.
        this.context = context;

        tvTSSelectLeft = view.findViewById(R.id.tvTSSelectLeft);
        tvTSSelectRight = view.findViewById(R.id.tvTSSelectRight);
        tvTSSelectRight.setVisibility(VISIBLE);

        webView = view.findViewById(R.id.webView);
        initWebView();
        changePage(1);

        view.findViewById(R.id.llTSBack).setOnClickListener(this);
        tvTSSelectLeft.setText(R.string.ts_odds_intro_title);
        tvTSSelectLeft.setOnClickListener(this);
        tvTSSelectRight.setText(R.string.ts_odds_intro_example);
        tvTSSelectRight.setOnClickListener(this);

        view.findViewById(R.id.rlTSBalance).setVisibility(View.VISIBLE);
        TSUpdateMemberInfoUtil.getInstance().updatePoint(((TextView) view.findViewById(R.id.tvTSAccountBalance)));
    }

    private void loadHtml(String index) {
        webView.loadUrl("file:///android_asset/odds_intro_html/oddsIntro" + index + ".html");
    }

    /**
     * Enables JavaScript, DOM storage and file access for the local pages, and turns off zooming
     * and its controls.
     */
    private void initWebView() {
        WebSettings settings = webView.getSettings();
        settings.setAllowFileAccess(true);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        settings.setSupportZoom(false);
        settings.setBuiltInZoomControls(false);
        settings.setUseWideViewPort(true);
        settings.setAppCacheEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setJavaScriptEnabled(true);
        settings.setGeolocationEnabled(true);
        settings.setDisplayZoomControls(false);
        webView.setScrollContainer(false);
        // Loading the URL here and returning true keeps link navigation inside this WebView
        // instead of handing it to another app.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });

        CookieManager.getInstance().setAcceptCookie(true);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.llTSBack:
                listener.back();
                break;
            case R.id.tvTSSelectLeft:
                changePage(1);
                break;
            case R.id.tvTSSelectRight:
                changePage(2);
                break;
        }
    }

    public interface OddsIntroClickListener {
        void back();
    }

    /**
     * Both tabs are first reset to no background and white text, then the chosen one is
     * highlighted. A value of 1 selects the left tab and page "01", and 2 selects the right tab
     * and page "02". Any other value leaves both tabs plain and loads nothing.
     */
    private void changePage(int type) {
        tvTSSelectLeft.setBackgroundResource(0);
        tvTSSelectLeft.setTextColor(ContextCompat.getColor(context, R.color.colorWhite));
        tvTSSelectRight.setBackgroundResource(0);
        tvTSSelectRight.setTextColor(ContextCompat.getColor(context, R.color.colorWhite));
        switch (type) {
            case 1:
                tvTSSelectLeft.setBackgroundResource(R.drawable.btn_color_fff_background);
                tvTSSelectLeft.setTextColor(ContextCompat.getColor(context, R.color.color_6da9e5));
                loadHtml("01");
                break;
            case 2:
                tvTSSelectRight.setBackgroundResource(R.drawable.btn_color_fff_background);
                tvTSSelectRight.setTextColor(ContextCompat.getColor(context, R.color.color_6da9e5));
                loadHtml("02");
                break;
        }
    }
}
