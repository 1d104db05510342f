/*
 * Hosts one game's web lobby in a KWebView inside the main activity and sends navigation to that
 * game's play pages to NewWebViewActivity instead of loading it in place. The game and start URL
 * travel in the argument bundle built by getInstance and are restored in onCreate; the web client
 * and the event-banner code both read them. After the activity is created, a queued presenter call
 * fetches the game event list, and getGameEventDataList, given such a list, may show one activity
 * banner. Blacklisted domains stop loading and raise a blocking dialog that pops the fragment.
 */
package net.ku.ku.activity.webView.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.appcompat.widget.AppCompatImageView;

import com.bumptech.glide.Glide;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import net.ku.ku.AppApplication;
import net.ku.ku.R;
import net.ku.ku.activity.main.MainActivityKt;
import net.ku.ku.activity.main.MainSwipeRefreshLayout;
import net.ku.ku.activity.webView.NewWebViewActivity;
import net.ku.ku.activity.webView.WebGameFragmentPresenter;
import net.ku.ku.base.BaseFragment;
import net.ku.ku.data.api.response.GetGameEventDataListResp;
import net.ku.ku.dialog.SimpleMessageDialog;
import net.ku.ku.module.common.appstate.FragmentPresenter;
import net.ku.ku.util.CmdHelper;
import net.ku.ku.util.DialogMessage;
import net.ku.ku.util.KuAppStateUtilKt;
import net.ku.ku.util.KuDialogHelper;
import net.ku.ku.util.webview.KWebView;
import net.ku.ku.value.Constant;
import net.ku.ku.value.Game;
import net.ku.ku.value.Key;
import net.ku.ku.value.Platform;

public class WebGameFragment extends BaseFragment {

    private AppCompatImageView imgActivity;
    public ImageView imgLoading;
    private KWebView kWebView;

    private WebGameFragmentPresenter presenter = new WebGameFragmentPresenter(this);

    private String webUrl;

    private Game currentGame;

    public WebGameFragment() {
    }

    /**
     * Packs the game as a Parcelable under "game" and the URL under "webUrl"; onCreate reads the
     * same keys, so renaming either side breaks the other.
     */
    public static WebGameFragment getInstance(Game game, String webUrl) {
        WebGameFragment fragment = new WebGameFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("game", game);
        bundle.putString("webUrl", webUrl);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // The bundle needs the class loader that knows Game before getParcelable can rebuild
            // the parcelled game from it.
            getArguments().setClassLoader(Game.class.getClassLoader());
            this.currentGame = getArguments().getParcelable("game");
            this.webUrl = getArguments().getString("webUrl");
        }
        Constant.LOGGER.debug("webGameFragment WebUrl:{}", webUrl);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_web_game, container, false);
        initView(v);
        return v;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // currentGame is only set when arguments exist, so this line needs a fragment built
        // through getInstance. For BNG and PLS an animated loading image shows until
        // onPageFinishedCBL hides it.
        if (currentGame.equals(Game.BNG) || currentGame.equals(Game.PLS)) {
            imgLoading.setVisibility(View.VISIBLE);
            Glide.with(this).load(R.drawable.new_loading).into(imgLoading);
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The event fetch is queued under this class as key, and onDestroyView removes queued work
        // by the same class key.
        KuAppStateUtilKt.getInstance().addQueue(() -> presenter.getGameEventDataList(), getClass(), "onActivityCreated");
        if (getContext() instanceof MainActivityKt) {
            ((MainActivityKt) getContext()).initialDisplayPoint();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        CmdHelper.isNeedRedirect(null, true);
        if (getActivity() instanceof MainActivityKt) {
            MainActivityKt context = ((MainActivityKt) getActivity());
            // Pull-to-refresh is switched off while this fragment is shown, and the main
            // activity's title and tag are set from the game's lobby title.
            context.setReloadEnabled(false);
            context.updateTitleNameAndTag(currentGame.getLobbyTitle(), currentGame);
        }
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Undoes what this fragment registered: the queued work from onActivityCreated and the
        // swipe layout's child-scroll callback.
        KuAppStateUtilKt.getInstance().removeQueue(getClass());
        MainSwipeRefreshLayout.Companion.removeCanChildScrollUpCallback();
    }


    private void initView(View v) {
        this.imgLoading = v.findViewById(R.id.imgLoading);
        this.kWebView = v.findViewById(R.id.kWebView);
        this.imgActivity = v.findViewById(R.id.imgActivity);
        this.setWebView();
    }

    private void setWebView() {
        this.kWebView.initSettings(getContext(), false);
        this.kWebView.setWebChromeClient(new WebChromeClient());
        // The client is built through KWebView.CheckBlackList, whose callbacks receive an
        // isBlackDomain flag; client() yields the object actually installed on the web view.
        this.kWebView.setWebViewClient(new KWebView.CheckBlackList(kWebView) {
            @Override
            public boolean shouldOverrideUrlLoadingCBL(WebView view, String url, boolean isBlackDomain) {
                Constant.LOGGER.debug("shouldOverrideUrlLoadingCB#1L url:" + url);
                // A null URL becomes "" so the substring checks in commonShouldOverrideUrlLoading
                // never see null.
                return commonShouldOverrideUrlLoading(isBlackDomain, url == null ? "" : url);
            }

            // Request-based variant used from API 24; it normalises a missing URL the same way and
            // shares the routing below.
            @RequiresApi(Build.VERSION_CODES.N)
            @Override
            public boolean shouldOverrideUrlLoadingCBL(WebView view, WebResourceRequest request, boolean isBlackDomain) {
                String url = (request.getUrl() == null) ? "" : request.getUrl().toString();
                Constant.LOGGER.debug("shouldOverrideUrlLoadingCBL#2 url:" + url);
                return commonShouldOverrideUrlLoading(isBlackDomain, url);
            }

            // Returns true when the navigation is handled here and false to let the WebView load
            // it in place. Blacklist is checked first, then the game-page match. Example: game PLS
            // with ".../lobby/game?id=1" opens NewWebViewActivity; game BNG with ".../index.html"
            // returns false and loads in place.
            private boolean commonShouldOverrideUrlLoading(boolean isBlackDomain, String url) {
                if (isBlackDomain) {
                    showBlackWindow();
                    return true;
                }
                // Matches BNG with "game.html", or PLS with "index.html" or "lobby/game"; each is
                // a plain substring test on the whole URL, query string included.
                if ((currentGame.equals(Game.BNG) && url.contains("game.html") || (currentGame.equals(Game.PLS) && url.contains("index.html") || (currentGame.equals(Game.PLS) && url.contains("lobby/game"))))) {
                    if (getActivity() != null) {
                        if (getActivity() instanceof MainActivityKt) {
                            ((MainActivityKt) getActivity()).KU_INDEX = "KU_LOBBY_GAME";
                        }
                    }
                    Intent intent = new Intent();
                    intent.setClass(getContext(), NewWebViewActivity.class);
                    intent.putExtra(Key.From.toString(), "KU_WEB_LOBBY_GAME");
                    intent.putExtra("webUrl", url);
                    intent.putExtra("game", (Parcelable) currentGame);
                    // Compares the game's Platform, not the Game itself, so any game whose
                    // platform is PLS gets the smart switch.
                    if (currentGame.getPlatform().equals(Platform.PLS)) {
                        intent.putExtra("isShowSmartSwitch", true);
                    } else {
                        intent.putExtra("isShowSmartSwitch", false);
                    }
                    // Started for a result from this fragment, using the main activity's
                    // request-code constant.
                    startActivityForResult(intent, MainActivityKt.MULTIPLE_WINDOW_WEB_ACTIVITY_REQUEST_CODE_OTHER);
                    return true;
                }
                return false;
            }

            // Blocks further use with a message dialog; its listener pops this fragment through
            // popFragmentWithList.
            private void showBlackWindow() {
                KuDialogHelper.INSTANCE.showAndBlock(new DialogMessage(R.string.new_web_view_is_black_domain),
                        (super_activity -> {
                            SimpleMessageDialog dialog = new SimpleMessageDialog(super_activity);
                            dialog.setListener(object -> popFragmentWithList());
                            return dialog;
                        }));
            }

            @Override
            public void onPageStartedCBL(WebView view, String url, Bitmap favicon, boolean isBlackDomain) {
                // For a blacklisted domain the base page-start handling is skipped; otherwise it
                // runs with the flag passed as false.
                if (isBlackDomain) {
                    showBlackWindow();
                } else {
                    super.onPageStartedCBL(view, url, favicon, false);
                }
            }

            @Override
            public void onPageFinishedCBL(WebView view, String url) {
                // Hides the loading image and reveals the web view once any page finishes.
                super.onPageFinishedCBL(view, url);
                if (imgLoading != null)
                    imgLoading.setVisibility(View.GONE);
                kWebView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onReceivedSslErrorCBL(WebView view, SslErrorHandler handler, SslError error, HashMap<String, String> headers) {

            }
        }.client());
        this.kWebView.setScrollContainer(false);
        // Loading comes last, after both clients are installed, so the very first navigation
        // already passes the blacklist checks.
        this.kWebView.loadUrl(webUrl);
    }

    /**
     * A null or empty list does nothing. Only the first item whose game ID equals this game's
     * platform game type and whose status is true is used; the method returns after that item
     * whether or not its banner is shown.
     */
    public void getGameEventDataList(List<GetGameEventDataListResp> body) {
        if (body == null || body.size() <= 0) {
            return;
        }
        for (GetGameEventDataListResp item : body) {
            long startTimeLong = 0;
            long endTimeLong = 0;
            long nowTimeLong = 0;

            if (item.getGameID().equals(currentGame.getPlatform().getGameType()) &&
                    item.isStatus()) {
                //取得活動開始結束時間戳記
                try {
                    // Start and end are parsed with the formatter's default zone, because the zone
                    // is only set afterwards; the current time is then formatted and re-parsed in
                    // GMT+8, which truncates it to whole seconds.
                    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss",
                            Locale.CHINA);
                    Date startDate = format.parse(item.getStartTime());
                    startTimeLong = startDate.getTime();
                    Date endDate = format.parse(item.getEndTime());
                    endTimeLong = endDate.getTime();
                    //取得現在時間戳記
                    format.setTimeZone(TimeZone.getTimeZone("GMT+8"));
                    String nowText = format.format(new Date());
                    Date nowDate = format.parse(nowText);
                    nowTimeLong = nowDate.getTime();
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                //確認現在時間是否在活動的起始與結束時間內
                if (startTimeLong == 0 || endTimeLong == 0 || nowTimeLong == 0) {
                    return;
                }
                // The window is inclusive: a current time equal to the start or the end still
                // shows the banner.
                if (startTimeLong > nowTimeLong || endTimeLong < nowTimeLong) {
                    return;
                }
                //設定活動圖片與設定點擊時的動作
                int styleModule = item.getStyleModule();
                // Styles 1 and 2 are 110dp wide, style 3 is 146dp; any other value leaves the
                // image untouched, but the click listener below is still attached.
                switch (styleModule) {
                    case 1:
                        imgActivity.getLayoutParams().width = AppApplication.convertDpToPixel(getContext(), 110);
                        imgActivity.setImageResource(R.drawable.btn_activity01);
                        imgActivity.setVisibility(View.VISIBLE);
                        break;
                    case 2:
                        imgActivity.getLayoutParams().width = AppApplication.convertDpToPixel(getContext(), 110);
                        imgActivity.setImageResource(R.drawable.btn_activity02);
                        imgActivity.setVisibility(View.VISIBLE);
                        break;
                    case 3:
                        imgActivity.getLayoutParams().width = AppApplication.convertDpToPixel(getContext(), 146);
                        imgActivity.setImageResource(R.drawable.btn_activity03);
                        imgActivity.setVisibility(View.VISIBLE);
                        break;
                }
                // A null event URL makes the click do nothing. Outside MainActivityKt the loading
                // dialog just shown is dismissed again, because no page is opened.
                imgActivity.setOnClickListener(view -> {
                    if (item.getEventUrl() != null) {
                        KuDialogHelper.INSTANCE.showLoadingDialog();
                        if (getContext() instanceof MainActivityKt) {
                            MainActivityKt mainActivity = (MainActivityKt) getContext();
                            mainActivity.KU_INDEX = "KU_WEB_LOBBY_GAME";
                            Intent intent = new Intent(getContext(), NewWebViewActivity.class);
                            intent.putExtra(Key.From.toString(), "KU_WEB_LOBBY_GAME");
                            intent.putExtra("webUrl", item.getEventUrl());
                            intent.putExtra("isShowSmartSwitch", false);
                            intent.putExtra("game", (Parcelable) currentGame);
                            mainActivity.startActivityForResult(intent, MainActivityKt.MULTIPLE_WINDOW_WEB_ACTIVITY_REQUEST_CODE_OTHER);
                        } else {
                            KuDialogHelper.INSTANCE.dismissLoadingDialog();
                        }
                    }
                });
                return;
            }

        }
    }

    @Override
    public FragmentPresenter<?>[] getFragmentPresenterDelegates() {
        // Registers the presenter as this fragment's lifecycle delegate.
        return super.initLifecycleDelegates(presenter);
    }


}
