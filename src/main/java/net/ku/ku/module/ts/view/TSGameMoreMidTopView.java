/*
 * Drives a scoreboard panel that sits above a scrolling game-detail list and switches between a
 * per-period score grid and a WebView that shows an animation or data page for the current match.
 * The constructor binds every child view once. After that, updateGame reads the current game from
 * the TSGamesDataCenter singleton, decides whether the panel is shown, and hands off to
 * updateMidTypeView for rendering. The chosen mode lives in midViewType and is copied into the
 * WebView's tag, so a page reloads only when the mode changes. A shared-preference flag under
 * Key.TS_isScoreBoardFix pins the panel: while it is set, onScrolled stops moving the panel, and
 * the fix button flips the flag and reports the change through the OnClickListener callbacks.
 */
package net.ku.ku.module.ts.view;

import android.content.Context;
import android.os.Build;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;

import net.ku.ku.AppApplication;
import net.ku.ku.R;
import net.ku.ku.module.ts.data.TSGameDetail;
import net.ku.ku.module.ts.data.TSGamesDataCenter;
import net.ku.ku.module.ts.data.TSGamesDataCenter.Mode;
import net.ku.ku.module.ts.value.BallTyp;
import net.ku.ku.util.MxSharedPreferences;
import net.ku.ku.value.Key;

/**
 * Wraps an already-inflated view rather than extending View; one instance is passed to another's
 * onScrolled as the floating copy.
 */
public class TSGameMoreMidTopView {


    /**
     * Possible values of midViewType. NONE means no mode has been chosen yet, and rendering treats
     * it the same as SCORE.
     */
    private static final int MID_TYPE_NONE = 0;
    /**
     * WEB loads the page with type=animation, INFO loads it with type=data, and SCORE shows the
     * native score grid.
     */
    private static final int MID_TYPE_WEB = 1;
    private static final int MID_TYPE_INFO = 2;
    private static final int MID_TYPE_LIVE = 3;
    private static final int MID_TYPE_SCORE = 4;
    private View vMidTop;
    private OnClickListener listener;
    private String aid;
    private String gid;
    /**
     * Starts at NONE, so the first render shows the score grid. Each updateMidTypeView call
     * overwrites it, and so does each mode button.
     */
    private int midViewType = MID_TYPE_NONE;

    private WebView webView;
    private LinearLayout linearRealTimeScore;
    private RelativeLayout rlWebView;
    private RelativeLayout rlWebViewLoading;
    private AppCompatImageView imgWebViewLoading;
    private AppCompatImageView imgTsScore;
    private AppCompatImageView imgTsAnimation;
    private AppCompatImageView imgTsLive;
    private AppCompatImageView imgTsInfo;
    private AppCompatImageView imgTsFix;
    private TextView tvTsRealTimeGameTime;
    private TextView tvTsRealTimeGameMaster;
    private TextView tvTsRealTimeGameMasterQ1;
    private TextView tvTsRealTimeGameMasterQ2;
    private TextView tvTsRealTimeGameMasterQ3;
    private TextView tvTsRealTimeGameMasterQ4;
    private TextView tvTsRealTimeGameMasterOT;
    private TextView tvTsRealTimeGameMasterT;
    private TextView tvTsRealTimeGameGuest;
    private TextView tvTsRealTimeGameGuestQ1;
    private TextView tvTsRealTimeGameGuestQ2;
    private TextView tvTsRealTimeGameGuestQ3;
    private TextView tvTsRealTimeGameGuestQ4;
    private TextView tvTsRealTimeGameGuestOT;
    private TextView tvTsRealTimeGameGuestT;
    private TextView tvTsRealTimeGameTitleQ1;
    private TextView tvTsRealTimeGameTitleQ2;
    private TextView tvTsRealTimeGameTitleQ3;
    private TextView tvTsRealTimeGameTitleQ4;
    private TextView tvTsRealTimeGameTitleOT;
    private TextView tvTsRealTimeGameTitleT;

    /**
     * vMidTopView must contain every id looked up here, because the other methods use these fields
     * directly. Glide starts the looping loading image once here, so later renders only need to
     * toggle the overlay's visibility.
     */
    public TSGameMoreMidTopView(View vMidTopView, String gameAid, String gameId, OnClickListener listener) {
        aid = gameAid;
        gid = gameId;
        this.listener = listener;
        vMidTop = vMidTopView;

        webView = vMidTop.findViewById(R.id.webView);
        linearRealTimeScore = vMidTop.findViewById(R.id.linearRealTimeScore);
        rlWebView = vMidTop.findViewById(R.id.rlWebView);
        rlWebViewLoading = vMidTop.findViewById(R.id.rlWebViewLoading);
        imgWebViewLoading = vMidTop.findViewById(R.id.imgWebViewLoading);
        Glide.with(vMidTop.getContext()).load(R.drawable.ts_loading).into(imgWebViewLoading);

        imgTsScore = vMidTop.findViewById(R.id.imgTsScore);
        imgTsAnimation = vMidTop.findViewById(R.id.imgTsAnimation);
        imgTsLive = vMidTop.findViewById(R.id.imgTsLive);
        imgTsInfo = vMidTop.findViewById(R.id.imgTsInfo);
        imgTsFix = vMidTop.findViewById(R.id.imgTsFix);
        tvTsRealTimeGameTime = vMidTop.findViewById(R.id.tvTsRealTimeGameTime);
        tvTsRealTimeGameMaster = vMidTop.findViewById(R.id.tvTsRealTimeGameMaster);
        tvTsRealTimeGameMasterQ1 = vMidTop.findViewById(R.id.tvTsRealTimeGameMasterQ1);
        tvTsRealTimeGameMasterQ2 = vMidTop.findViewById(R.id.tvTsRealTimeGameMasterQ2);
        tvTsRealTimeGameMasterQ3 = vMidTop.findViewById(R.id.tvTsRealTimeGameMasterQ3);
        tvTsRealTimeGameMasterQ4 = vMidTop.findViewById(R.id.tvTsRealTimeGameMasterQ4);
        tvTsRealTimeGameMasterOT = vMidTop.findViewById(R.id.tvTsRealTimeGameMasterOT);
        tvTsRealTimeGameMasterT = vMidTop.findViewById(R.id.tvTsRealTimeGameMasterT);
        tvTsRealTimeGameGuest = vMidTop.findViewById(R.id.tvTsRealTimeGameGuest);
        tvTsRealTimeGameGuestQ1 = vMidTop.findViewById(R.id.tvTsRealTimeGameGuestQ1);
        tvTsRealTimeGameGuestQ2 = vMidTop.findViewById(R.id.tvTsRealTimeGameGuestQ2);
        tvTsRealTimeGameGuestQ3 = vMidTop.findViewById(R.id.tvTsRealTimeGameGuestQ3);
        tvTsRealTimeGameGuestQ4 = vMidTop.findViewById(R.id.tvTsRealTimeGameGuestQ4);
        tvTsRealTimeGameGuestOT = vMidTop.findViewById(R.id.tvTsRealTimeGameGuestOT);
        tvTsRealTimeGameGuestT = vMidTop.findViewById(R.id.tvTsRealTimeGameGuestT);
        tvTsRealTimeGameTitleQ1 = vMidTop.findViewById(R.id.tvTsRealTimeGameTitleQ1);
        tvTsRealTimeGameTitleQ2 = vMidTop.findViewById(R.id.tvTsRealTimeGameTitleQ2);
        tvTsRealTimeGameTitleQ3 = vMidTop.findViewById(R.id.tvTsRealTimeGameTitleQ3);
        tvTsRealTimeGameTitleQ4 = vMidTop.findViewById(R.id.tvTsRealTimeGameTitleQ4);
        tvTsRealTimeGameTitleOT = vMidTop.findViewById(R.id.tvTsRealTimeGameTitleOT);
        tvTsRealTimeGameTitleT = vMidTop.findViewById(R.id.tvTsRealTimeGameTitleT);
    }

    /**
     * Runs only while the panel is visible, so a panel hidden here stays hidden until updateGame
     * or showFloatMidView shows it again. dy is the list's scroll delta, applied to the panel's
     * top margin.
     */
    public void onScrolled(int dy, TSGameMoreMidTopView floatTopView) {
        if (vMidTop.getVisibility() == View.VISIBLE) {

            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) vMidTop.getLayoutParams();
            // Scrolling up brings the panel back down. The margin grows by -dy and is clamped at
            // 0, its resting place. Example: a margin of -120 with dy -50 becomes -70; a margin of
            // -30 with dy -50 would be 20, so it is clamped to 0.
            if (dy < 0) {
                // Moves only while the floating copy's bottom edge is still below the top of the
                // screen and this panel is partly above its parent's top.
                if (floatTopView.getTopAddHeight() > 0 && vMidTop.getTop() < 0) {
                    lp.setMargins(0, (lp.topMargin - dy) > 0 ? 0 : (lp.topMargin - dy), 0, 0);
                    vMidTop.setLayoutParams(lp);
                }
            } else if (dy > 0) {
                // A pinned panel ignores downward scrolling entirely.
                if (MxSharedPreferences.getSpBoolean(AppApplication.applicationContext, Key.TS_isScoreBoardFix.toString()) == false) {
                    // Slides the panel up by dy while any part of it remains below the parent's
                    // top. Example: a top of -100 with a height of 100 gives 0, which fails the
                    // test, so the panel is hidden instead.
                    if (vMidTop.getTop() + vMidTop.getHeight() > 0) {
                        lp.setMargins(0, lp.topMargin - dy, 0, 0);
                        vMidTop.setLayoutParams(lp);
                    } else {
                        vMidTop.setVisibility(View.GONE);
                    }
                }
            }
        }
    }


    /**
     * Acts only in Mode.ZD and only for four game types; in every other case the panel is left as
     * it is.
     */
    public void updateGame() {
        TSGamesDataCenter tsGamesDataCenter = TSGamesDataCenter.getInstance();
        TSGameDetail tsGameDetail = tsGamesDataCenter.getGameByGid(aid, gid);
        if (tsGamesDataCenter.getMode() == Mode.ZD) {
            if (tsGamesDataCenter.getGameType().equals(BallTyp.Soccer.toString())
                    || tsGamesDataCenter.getGameType().equals(BallTyp.Basketball.toString())
                    || tsGamesDataCenter.getGameType().equals(BallTyp.WorldCupBasketBall.toString())
                    || tsGamesDataCenter.getGameType().equals(BallTyp.Tennis.toString())) {
                String _sca = tsGameDetail.getSca();
                String _scb = tsGameDetail.getScb();
                boolean _showLive = false;
                boolean _showScore = false;
                // A null or non-positive value leaves both flags false. Bit 1 enables the score
                // and bit 2 enables the live view. Example: 3 sets both flags; 2 sets only
                // _showLive, which on its own does not show the panel.
                if (tsGameDetail.getRte() != null && tsGameDetail.getRte() > 0) {
                    int bit1 = 1;
                    int bit3 = 2;
                    _showScore = (tsGameDetail.getRte() & bit1) == bit1;
                    _showLive = (tsGameDetail.getRte() & bit3) == bit3;
                }

                // Shows the panel when both score strings are non-empty, or when both bits are
                // set. Otherwise the panel is hidden.
                if ((_sca != null && !_sca.isEmpty() && _scb != null && !_scb.isEmpty()) || (_showLive && _showScore)) {
                    // When pinned, showFloatMidView also resets the margin to 0. When not pinned,
                    // the panel is made visible at whatever scroll offset it already has.
                    if (MxSharedPreferences.getSpBoolean(AppApplication.applicationContext, Key.TS_isScoreBoardFix.toString())) {
                        showFloatMidView(tsGameDetail, midViewType);
                    } else {
                        vMidTop.setVisibility(View.VISIBLE);
                    }
                    updateFloatMidTypeView(tsGameDetail, midViewType);
                } else {
                    vMidTop.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Renders using the mode the caller passes in. updateGame and showFloatMidView use this to
     * carry a mode across instances.
     */
    public void updateFloatMidTypeView(TSGameDetail gameDetail, int curMidType) {
        updateMidTypeView(gameDetail, curMidType);
    }

    /**
     * Re-renders using the mode this instance already holds.
     */
    public void updateFloatMidTypeView(TSGameDetail gameDetail) {
        updateMidTypeView(gameDetail, midViewType);
    }

    /**
     * Stores the mode first, because the click handlers created below read midViewType when they
     * fire. The method refreshes the fix icon, derives the match id, and re-registers all four
     * click listeners so that each captures this call's match id. It then fills the score grid or
     * forces web mode, reconfigures the WebView, and finally shows the chosen mode.
     */
    private void updateMidTypeView(TSGameDetail gameDetail, int curMidType) {
        midViewType = curMidType;
        // The pink icon marks the pinned state.
        if (MxSharedPreferences.getSpBoolean(AppApplication.applicationContext, Key.TS_isScoreBoardFix.toString())) {
            Glide.with(imgTsFix.getContext()).load(R.drawable.ts_svg_ic_icon_data_fixed_pink).into(imgTsFix);
        } else {
            Glide.with(imgTsFix.getContext()).load(R.drawable.ts_svg_ic_icon_data_fixed).into(imgTsFix);
        }
        String _match_id = "";
        // Example: "12345" parses and is kept as it is; "12345a" throws and becomes "12345". A
        // null or empty id hides the info and animation buttons, since their pages need an id.
        if (gameDetail.getMid() != null && gameDetail.getMid().length() > 0) {
            // A non-numeric match id carries one trailing character that is cut off
            try {
                Integer.parseInt(gameDetail.getMid());
                _match_id = gameDetail.getMid();
            } catch (Exception e) {
                _match_id = gameDetail.getMid().substring(0, gameDetail.getMid().length() - 1);
            }
            imgTsInfo.setVisibility(View.VISIBLE);
            imgTsAnimation.setVisibility(View.VISIBLE);
        } else {
            _match_id = "";
            imgTsInfo.setVisibility(View.GONE);
            imgTsAnimation.setVisibility(View.GONE);
        }

        // A final copy is needed so the anonymous listeners below can capture it.
        final String mPureMatchId = _match_id;

        // Toggles the pin flag. Unpinning restores the plain icon and writes false. Pinning resets
        // the top margin to 0 and writes true. In both branches the listener receives the current
        // mode before changeFloatType, so the other view can render in the same mode.
        imgTsFix.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (MxSharedPreferences.getSpBoolean(AppApplication.applicationContext, Key.TS_isScoreBoardFix.toString())) {
                    Glide.with(imgTsFix.getContext()).load(R.drawable.ts_svg_ic_icon_data_fixed).into(imgTsFix);
                    MxSharedPreferences.putSpBoolean(AppApplication.applicationContext, Key.TS_isScoreBoardFix.toString(), false);
                    if (listener != null) {
                        listener.updateMidViewType(midViewType);
                        listener.changeFloatType();
                    }
                } else {
                    Glide.with(imgTsFix.getContext()).load(R.drawable.ts_svg_ic_icon_data_fixed_pink).into(imgTsFix);
                    RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) vMidTop.getLayoutParams();
                    lp.setMargins(0, 0, 0, 0);
                    vMidTop.setLayoutParams(lp);
                    MxSharedPreferences.putSpBoolean(AppApplication.applicationContext, Key.TS_isScoreBoardFix.toString(), true);
                    if (listener != null) {
                        listener.updateMidViewType(midViewType);
                        listener.changeFloatType();
                    }
                }

            }
        });

        // Switches to the score grid. Unlike the other buttons it has no guard, so clicking again
        // just repeats the switch. It only hides the web container, so any page already loaded
        // stays in the WebView, and the tag is left unchanged.
        imgTsScore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Glide.with(imgTsScore.getContext()).load(R.drawable.ts_svg_ic_icon_data_score).into(imgTsScore);
                Glide.with(imgTsAnimation.getContext()).load(R.drawable.ts_svg_ic_icon_data_animation_gray).into(imgTsAnimation);
                Glide.with(imgTsInfo.getContext()).load(R.drawable.ts_svg_ic_icon_data_gray).into(imgTsInfo);
                rlWebView.setVisibility(View.GONE);
                linearRealTimeScore.setVisibility(View.VISIBLE);
                midViewType = MID_TYPE_SCORE;
                if (listener != null) {
                    listener.updateMidViewType(midViewType);
                }

            }
        });

        // The guard skips reloading when the data page is already the active mode. The loading
        // overlay is shown before the load and hidden after onPageFinished fires.
        imgTsInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (midViewType != MID_TYPE_INFO) {
                    Glide.with(imgTsScore.getContext()).load(R.drawable.ts_svg_ic_icon_data_score_gray).into(imgTsScore);
                    Glide.with(imgTsAnimation.getContext()).load(R.drawable.ts_svg_ic_icon_data_animation_gray).into(imgTsAnimation);
                    Glide.with(imgTsInfo.getContext()).load(R.drawable.ts_svg_ic_icon_data).into(imgTsInfo);
                    rlWebView.setVisibility(View.VISIBLE);
                    rlWebViewLoading.setVisibility(View.VISIBLE);
                    linearRealTimeScore.setVisibility(View.GONE);
                    // Builds the URL from the base URL stored in preferences, a fixed path,
                    // type=data, the trimmed match id and a domain taken from string resources.
                    // The animation button builds the same URL except for the type value.
                    webView.loadUrl(MxSharedPreferences.getSpString(AppApplication.applicationContext, Key.TSBallLiveUrl.toString()) +"/ball_mobile_1/BallAnimation/Betradar_AnimationData.html?&type=data&language=zh&Matchid=" + mPureMatchId + "&domain=" + AppApplication.applicationContext.getString(R.string.ts_ball_animation_domain));
                    midViewType = MID_TYPE_INFO;
                    // Writing the tag here stops the next updateMidTypeView from loading the same
                    // page again.
                    webView.setTag("" + midViewType);
                    if (listener != null) {
                        listener.updateMidViewType(midViewType);
                    }
                }
            }
        });

        // Mirrors the info button, but loads type=animation and sets MID_TYPE_WEB.
        imgTsAnimation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (midViewType != MID_TYPE_WEB) {
                    Glide.with(imgTsScore.getContext()).load(R.drawable.ts_svg_ic_icon_data_score_gray).into(imgTsScore);
                    Glide.with(imgTsAnimation.getContext()).load(R.drawable.ts_svg_ic_icon_data_animation).into(imgTsAnimation);
                    Glide.with(imgTsInfo.getContext()).load(R.drawable.ts_svg_ic_icon_data_gray).into(imgTsInfo);
                    rlWebView.setVisibility(View.VISIBLE);
                    rlWebViewLoading.setVisibility(View.VISIBLE);
                    linearRealTimeScore.setVisibility(View.GONE);
                    webView.loadUrl(MxSharedPreferences.getSpString(AppApplication.applicationContext, Key.TSBallLiveUrl.toString()) +"/ball_mobile_1/BallAnimation/Betradar_AnimationData.html?&type=animation&language=zh&Matchid=" + mPureMatchId + "&domain=" + AppApplication.applicationContext.getString(R.string.ts_ball_animation_domain));
                    midViewType = MID_TYPE_WEB;
                    webView.setTag("" + midViewType);
                    if (listener != null) {
                        listener.updateMidViewType(midViewType);
                    }
                }
            }
        });

        // The team-name cells are filled for every game type, even when the grid below stays
        // hidden.
        tvTsRealTimeGameMaster.setText(gameDetail.getTa());
        tvTsRealTimeGameGuest.setText(gameDetail.getTb());

        TSGamesDataCenter tsGamesDataCenter = TSGamesDataCenter.getInstance();

        // The score grid is filled only for the two basketball types, and only when both totals
        // are present. Soccer and tennis go to the else branch, where only the web modes remain.
        if ((tsGamesDataCenter.getGameType().equals(BallTyp.Basketball.toString())
                || tsGamesDataCenter.getGameType().equals(BallTyp.WorldCupBasketBall.toString()))
                && gameDetail.getSca() != null
                && !gameDetail.getSca().isEmpty()
                && gameDetail.getScb() != null
                && !gameDetail.getScb().isEmpty()) {
            String headerTxt = "";
            // With a non-empty status, the header starts from the remaining-time string. "00:00",
            // or text that already equals the end string, becomes the end string; any other value
            // is shown as it is.
            if(gameDetail.getSta() != null
                    && !gameDetail.getSta().isEmpty()) {
                String _remainingTime = gameDetail.getRmt();
                if (_remainingTime.equals("00:00")) {
                    headerTxt = AppApplication.applicationContext.getString(R.string.ts_game_detail_header_end);
                } else if (_remainingTime.equals(AppApplication.applicationContext.getString(R.string.ts_game_detail_header_end))) {
                    headerTxt = AppApplication.applicationContext.getString(R.string.ts_game_detail_header_end);
                } else {
                    headerTxt = _remainingTime;
                }
                tvTsRealTimeGameTime.setTextColor(ContextCompat.getColor(AppApplication.applicationContext, R.color.color_8c8889));
                // The status overrides that header. "1" and "2" replace it with fixed strings
                // shown in red. "11", "12" and "21" to "24" keep the time-derived text in the grey
                // set above. Any other status blanks the header; for example, "13" shows nothing.
                switch (gameDetail.getSta()) {
                    case "1":
                        headerTxt = AppApplication.applicationContext.getString(R.string.ts_game_detail_header_zhongchang);
                        tvTsRealTimeGameTime.setTextColor(ContextCompat.getColor(AppApplication.applicationContext, R.color.color_FF0000));
                        break;
                    case "2":
                        headerTxt = AppApplication.applicationContext.getString(R.string.ts_game_detail_header_zhongduan);
                        tvTsRealTimeGameTime.setTextColor(ContextCompat.getColor(AppApplication.applicationContext, R.color.color_FF0000));
                        break;
                    case "11":
                    case "12":
                    case "21":
                    case "22":
                    case "23":
                    case "24":
                        break;
                    default:
                        headerTxt = "";
                        break;
                }
                tvTsRealTimeGameTime.setText(headerTxt);
            } else {
                // An empty status shows the date field instead. When a listener exists, it
                // reformats the date with seconds removed.
                String datetime =  gameDetail.getGd();
                if (listener != null)
                    datetime = listener.changeDateFormat(gameDetail.getGd(), true);
                tvTsRealTimeGameTime.setText(datetime);
            }


            // Splits each comma-separated list and fills positions 0 to 4 in the order Q1, Q2, Q3,
            // Q4, OT. Example: "25,30" gives Q1=25 and Q2=30, and Q3 to OT stay null, which
            // TextView shows as empty. Entries past the fifth are ignored, and slot 5 is never
            // filled.
            String rsp = gameDetail.getRsa();
            String[] aRsp = rsp.split(",");
            String rsr = gameDetail.getRsb();
            String[] bRsr = rsr.split(",");
            String[] scoreA = new String[6];
            String[] scoreB = new String[6];
            for (int i = 0; i <= 4; i++) {
                if (aRsp.length >= i + 1)
                    scoreA[i] = aRsp[i];
                if (bRsr.length >= i + 1)
                    scoreB[i] = bRsr[i];
            }
            tvTsRealTimeGameMasterQ1.setText(scoreA[0]);
            tvTsRealTimeGameMasterQ2.setText(scoreA[1]);
            tvTsRealTimeGameMasterQ3.setText(scoreA[2]);
            tvTsRealTimeGameMasterQ4.setText(scoreA[3]);
            tvTsRealTimeGameMasterOT.setText(scoreA[4]);
            // The total column comes from the separate total fields, not from the split lists.
            tvTsRealTimeGameMasterT.setText(gameDetail.getSca());
            tvTsRealTimeGameGuestQ1.setText(scoreB[0]);
            tvTsRealTimeGameGuestQ2.setText(scoreB[1]);
            tvTsRealTimeGameGuestQ3.setText(scoreB[2]);
            tvTsRealTimeGameGuestQ4.setText(scoreB[3]);
            tvTsRealTimeGameGuestOT.setText(scoreB[4]);
            tvTsRealTimeGameGuestT.setText(gameDetail.getScb());
            // A two-period layout for aids that contain the special-rule resource string. The Q3
            // and Q4 columns are hidden and the remaining columns get weight 1.5. aid is fixed for
            // this instance, so the same layout applies on every render.
            if (aid.contains(AppApplication.applicationContext.getString(R.string.ts_rollball_special_rule))) {
                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) tvTsRealTimeGameTitleQ1.getLayoutParams();
                lp.weight = 1.5f;
                lp = (LinearLayout.LayoutParams) tvTsRealTimeGameTitleQ2.getLayoutParams();
                lp.weight = 1.5f;

                tvTsRealTimeGameTitleQ3.setVisibility(View.GONE);
                tvTsRealTimeGameTitleQ4.setVisibility(View.GONE);

                lp = (LinearLayout.LayoutParams) tvTsRealTimeGameTitleOT.getLayoutParams();
                lp.weight = 1.5f;
                lp = (LinearLayout.LayoutParams) tvTsRealTimeGameTitleT.getLayoutParams();
                lp.weight = 1.5f;

                lp = (LinearLayout.LayoutParams) tvTsRealTimeGameMasterQ1.getLayoutParams();
                lp.weight = 1.5f;
                lp = (LinearLayout.LayoutParams) tvTsRealTimeGameMasterQ2.getLayoutParams();
                lp.weight = 1.5f;

                tvTsRealTimeGameMasterQ3.setVisibility(View.GONE);
                tvTsRealTimeGameMasterQ4.setVisibility(View.GONE);

                lp = (LinearLayout.LayoutParams) tvTsRealTimeGameMasterOT.getLayoutParams();
                lp.weight = 1.5f;
                lp = (LinearLayout.LayoutParams) tvTsRealTimeGameMasterT.getLayoutParams();
                lp.weight = 1.5f;

                lp = (LinearLayout.LayoutParams) tvTsRealTimeGameGuestQ1.getLayoutParams();
                lp.weight = 1.5f;
                lp = (LinearLayout.LayoutParams) tvTsRealTimeGameGuestQ2.getLayoutParams();
                lp.weight = 1.5f;

                tvTsRealTimeGameGuestQ3.setVisibility(View.GONE);
                tvTsRealTimeGameGuestQ4.setVisibility(View.GONE);

                lp = (LinearLayout.LayoutParams) tvTsRealTimeGameGuestOT.getLayoutParams();
                lp.weight = 1.5f;
                lp = (LinearLayout.LayoutParams) tvTsRealTimeGameGuestT.getLayoutParams();
                lp.weight = 1.5f;
            }

            // The score button appears only when the grid can be filled.
            imgTsScore.setVisibility(View.VISIBLE);
        } else {
            // With no grid to show, a SCORE or NONE mode is forced to WEB. The tag is cleared so
            // the mode switch below sees a mismatch and loads the animation page.
            imgTsScore.setVisibility(View.GONE);
            linearRealTimeScore.setVisibility(View.GONE);
            if (midViewType == MID_TYPE_SCORE || midViewType == MID_TYPE_NONE) {
                webView.setTag("");
                midViewType = MID_TYPE_WEB;
            }
        }

        // The WebView is configured again on each render. The new WebViewClient replaces the
        // previous one.
        webView.setVerticalScrollBarEnabled(false);
        webView.setWebChromeClient(new WebChromeClient());
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);

                // Keeps the loading overlay up for 1500 ms after the page finishes, then hides it.
                // The script below sets the page body's margin to 0.
                webView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        rlWebViewLoading.setVisibility(View.GONE);
                    }
                }, 1500);
                view.loadUrl("javascript:document.body.style.margin=0");
            }
        });

        // JavaScript and DOM storage are enabled for the loaded pages. The cache, database and
        // geolocation data go in app-private directories created by getDir.
        WebSettings ws = webView.getSettings();
        ws.setAllowFileAccess(true);
        ws.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        ws.setSupportZoom(false);
        ws.setBuiltInZoomControls(true);
        ws.setUseWideViewPort(true);
        ws.setLoadWithOverviewMode(true);
        ws.setAppCacheEnabled(true);
        ws.setDomStorageEnabled(true);
        ws.setJavaScriptEnabled(true);
        ws.setGeolocationEnabled(true);
        ws.setAppCacheMaxSize(Long.MAX_VALUE);
        ws.setAppCachePath(AppApplication.applicationContext.getDir("appcache", Context.MODE_PRIVATE).getPath());
        ws.setDatabasePath(AppApplication.applicationContext.getDir("databases", Context.MODE_PRIVATE).getPath());
        ws.setGeolocationDatabasePath(AppApplication.applicationContext.getDir("geolocation", Context.MODE_PRIVATE)
                .getPath());
        ws.setPluginState(WebSettings.PluginState.ON_DEMAND);

        // These two settings exist only from the API levels checked, so older devices skip them.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            ws.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            ws.setMediaPlaybackRequiresUserGesture(false);
        }
        ws.setSupportMultipleWindows(false);

        // Popups opened by script are allowed, but multiple windows are turned off above.
        ws.setJavaScriptCanOpenWindowsAutomatically(true);

        ws.setCacheMode(WebSettings.LOAD_DEFAULT);

        // On Lollipop and later the WebView accepts first- and third-party cookies, and flush
        // writes the cookie store to storage straight away.
        CookieManager cookieManager = CookieManager.getInstance();
        // setAcceptThirdPartyCookies
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            cookieManager.setAcceptThirdPartyCookies(webView, true);
            cookieManager.setAcceptCookie(true);
            cookieManager.flush();
        }

        // Remove the system JavaScript interfaces that pages could exploit
        webView.removeJavascriptInterface("searchBoxJavaBridge_");
        webView.removeJavascriptInterface("accessibility");
        webView.removeJavascriptInterface("accessibilityTraversal");

        // Shows the chosen mode. The tag holds the mode as text, for example "1" for WEB. A
        // mismatch means the WebView holds another page or none, so only then is the overlay
        // raised and the URL loaded. Example: mode WEB with tag "2" reloads, while tag "1" keeps
        // the current page.
        if (midViewType == MID_TYPE_SCORE || midViewType == MID_TYPE_NONE) {
            rlWebView.setVisibility(View.GONE);
            linearRealTimeScore.setVisibility(View.VISIBLE);
            Glide.with(imgTsScore.getContext()).load(R.drawable.ts_svg_ic_icon_data_score).into(imgTsScore);
            Glide.with(imgTsAnimation.getContext()).load(R.drawable.ts_svg_ic_icon_data_animation_gray).into(imgTsAnimation);
            Glide.with(imgTsInfo.getContext()).load(R.drawable.ts_svg_ic_icon_data_gray).into(imgTsInfo);
        } else if (midViewType == MID_TYPE_WEB) {
            rlWebView.setVisibility(View.VISIBLE);
            linearRealTimeScore.setVisibility(View.GONE);
            if (!webView.getTag().toString().equals("" + MID_TYPE_WEB)) {
                rlWebViewLoading.setVisibility(View.VISIBLE);
                webView.loadUrl(MxSharedPreferences.getSpString(AppApplication.applicationContext, Key.TSBallLiveUrl.toString()) + "/ball_mobile_1/BallAnimation/Betradar_AnimationData.html?&type=animation&language=zh&Matchid=" + mPureMatchId + "&domain=" + AppApplication.applicationContext.getString(R.string.ts_ball_animation_domain));
            }
            Glide.with(imgTsScore.getContext()).load(R.drawable.ts_svg_ic_icon_data_score_gray).into(imgTsScore);
            Glide.with(imgTsAnimation.getContext()).load(R.drawable.ts_svg_ic_icon_data_animation).into(imgTsAnimation);
            Glide.with(imgTsInfo.getContext()).load(R.drawable.ts_svg_ic_icon_data_gray).into(imgTsInfo);
        } else if (midViewType == MID_TYPE_INFO) {
            rlWebView.setVisibility(View.VISIBLE);
            linearRealTimeScore.setVisibility(View.GONE);
            if (!webView.getTag().toString().equals("" + MID_TYPE_INFO)) {
                rlWebViewLoading.setVisibility(View.VISIBLE);
                webView.loadUrl(MxSharedPreferences.getSpString(AppApplication.applicationContext, Key.TSBallLiveUrl.toString()) + "/ball_mobile_1/BallAnimation/Betradar_AnimationData.html?&type=data&language=zh&Matchid=" + mPureMatchId + "&domain=" + AppApplication.applicationContext.getString(R.string.ts_ball_animation_domain));
            }
            Glide.with(imgTsScore.getContext()).load(R.drawable.ts_svg_ic_icon_data_score_gray).into(imgTsScore);
            Glide.with(imgTsAnimation.getContext()).load(R.drawable.ts_svg_ic_icon_data_animation_gray).into(imgTsAnimation);
            Glide.with(imgTsInfo.getContext()).load(R.drawable.ts_svg_ic_icon_data).into(imgTsInfo);
        } else {
            webView.stopLoading();
            rlWebView.setVisibility(View.GONE);
        }
        // Makes the tag match the rendered mode, which the next render compares against.
        webView.setTag("" + midViewType);
    }


    /**
     * Renders in the given mode, then pins the panel at margin 0 and makes it visible. updateGame
     * calls this when the pin flag is set.
     */
    public void showFloatMidView(TSGameDetail gameDetail, int midType) {
        updateFloatMidTypeView(gameDetail, midType);
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) vMidTop.getLayoutParams();
        lp.setMargins(0, 0, 0, 0);
        vMidTop.setLayoutParams(lp);
        vMidTop.setVisibility(View.VISIBLE);
    }

    public void setVisibility(int visibility) {
        vMidTop.setVisibility(visibility);
    }

    public int getVisibility() {
        return vMidTop.getVisibility();
    }

    /**
     * Asks the parent views not to intercept touches, so drags reach the page rather than the
     * enclosing scroll. Returning false lets the WebView still handle each event itself.
     */
    public void setTouchListener() {
        webView.setOnTouchListener((view, motionEvent) -> {
            ((WebView) view).requestDisallowInterceptTouchEvent(true);
            return false;
        });
    }

    /**
     * Screen y coordinate of the panel's bottom edge. Example: a top at screen y 200 with a height
     * of 300 returns 500. The other instance's onScrolled checks whether this is positive.
     */
    public int getTopAddHeight() {
        int[] location = new int[2];
        vMidTop.getLocationOnScreen(location);
        return (location[1] + (vMidTop.getHeight()));
    }

    /**
     * Parent-relative top, unlike the screen coordinate returned by getTopAddHeight.
     */
    public int getCurrentTop() {
        return vMidTop.getTop();
    }

    /**
     * changeDateFormat formats the date shown before status data exists. updateMidViewType is
     * called after each mode button and each pin toggle. changeFloatType is called only after the
     * pin toggle, following updateMidViewType.
     */
    public interface OnClickListener {
        String changeDateFormat(final String dateTime, boolean removeSecond);

        void changeFloatType();

        void updateMidViewType(int midViewType);
    }


}
