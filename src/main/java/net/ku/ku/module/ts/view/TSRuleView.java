/*
 * Shows sport rule pages from bundled HTML assets in a WebView, chosen from a horizontal tab
 * strip, with a back button and the account balance in the header. getList builds the tabs and
 * rotates them so the tab for the game type stored in TSGamesDataCenter comes first; it also
 * writes the chosen type back there. The constructor then loads the first tab's page. A tab click
 * maps the tab's display name through gameMap to a BallTyp string, stores it in TSGamesDataCenter
 * and loads that tab's page. onPause, onResume and destroy pass the host's lifecycle on to the
 * WebView.
 */
package net.ku.ku.module.ts.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.ku.ku.AppApplication;
import net.ku.ku.R;
import net.ku.ku.module.ts.adapter.TSMainTitleAdapter;
import net.ku.ku.module.ts.data.TSGamesDataCenter;
import net.ku.ku.module.ts.data.rs.rsBean.SportMenu;
import net.ku.ku.module.ts.util.TSGetResourcesUtil;
import net.ku.ku.module.ts.util.TSUpdateMemberInfoUtil;
import net.ku.ku.module.ts.value.BallTyp;
import net.ku.ku.util.HLLayoutManager;

public class TSRuleView extends RelativeLayout {
    private WebView webView;
    private TSMainTitleAdapter adapter;
    /**
     * Keyed by the same display strings that getList uses as tab names, so both methods must name
     * each tab with the same string resource. A tab name missing here makes get return null.
     */
    HashMap<String, String> gameMap;
    /**
     * Assigned by getList during construction, which runs after this initializer, so the "" start
     * value is replaced before any tab can be clicked.
     */
    private String selectBall = "";

    public TSRuleView(Context context, TSRulerViewListener listener) {
        super(context);
        View v = LayoutInflater.from(context).inflate(R.layout.ts_layout_rule, this);

        webView = v.findViewById(R.id.webView);
        initWebView();
        List<SportMenu> list = getList();
        gameMap = getGameMap();

        v.findViewById(R.id.llTSBack).setOnClickListener(view -> listener.onBackEvent());
        ((TextView) v.findViewById(R.id.tvTSSelectLeft)).setText(R.string.ts_rule);

        v.findViewById(R.id.rlTSBalance).setVisibility(View.VISIBLE);
        TSUpdateMemberInfoUtil.getInstance().updatePoint(((TextView) v.findViewById(R.id.tvTSAccountBalance)));

        RecyclerView rvType = v.findViewById(R.id.rvType);
        rvType.setHasFixedSize(true);
        rvType.setLayoutManager(new HLLayoutManager());
        adapter= new TSMainTitleAdapter(list, new TSMainTitleAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(SportMenu data) {
                // Looks up the tab's display name, not its type, in gameMap. For example, the
                // winter Olympic tab yields the same BallTyp.Olympic string as the Olympic tab.
                selectBall = gameMap.get(data.getName());
                TSGamesDataCenter.getInstance().setOtherGameType(selectBall);
                loadHtml(data.getType());
                adapter.scrollToSelect(rvType);
            }
        });
        rvType.setAdapter(adapter);

        // After getList's rotation, index 0 is the tab of the current game, so the first page
        // shown matches it. If no tab matched, this is the first tab in the original order.
        loadHtml(list.get(0).getType());
    }

    private void loadHtml(String htmlName) {
        webView.loadUrl("file:///android_asset/ts_rule/" + htmlName + ".html");
    }

    /**
     * Enables JavaScript, DOM storage and file access for the asset pages and disables zoom. The
     * client keeps link clicks loading inside this WebView.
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
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });

        CookieManager.getInstance().setAcceptCookie(true);
    }

    private List<SportMenu> getList() {
        List<SportMenu> list = new ArrayList<>();
        list.add(new SportMenu("SA_rule_Olympic.aspx", getString(R.string.ts_olympic)));
        list.add(new SportMenu("SA_rule_WinterOlympic.aspx", getString(R.string.ts_winter_olympic)));
        list.add(new SportMenu("SA_rule_DoubleString.aspx", getString(R.string.ts_game_info_fs_title)));
        list.add(new SportMenu("SA_Rule.aspx", getString(R.string.ts_rule)));
        list.add(new SportMenu("SA_rule_Soccer.aspx", getString(R.string.ts_soccer)));
        list.add(new SportMenu("SA_rule_Baseball.aspx", getString(R.string.ts_baseball)));
        list.add(new SportMenu("SA_rule_Basketball.aspx", getString(R.string.ts_basketball)));
        list.add(new SportMenu("SA_rule_Tennis.aspx", getString(R.string.ts_tennis)));
        list.add(new SportMenu("SA_rule_IceHockey.aspx", getString(R.string.ts_ice_hockey)));
        list.add(new SportMenu("SA_rule_Football.aspx", getString(R.string.ts_football)));
        list.add(new SportMenu("SA_rule_Volleyball.aspx", getString(R.string.ts_volleyball)));
        list.add(new SportMenu("SA_rule_Handball.aspx", getString(R.string.ts_hand_ball)));
        list.add(new SportMenu("SA_rule_Billiard.aspx", getString(R.string.ts_billiard_ball)));
        list.add(new SportMenu("SA_rule_RacingCar.aspx", getString(R.string.ts_racing_car)));
        list.add(new SportMenu("SA_rule_Darts.aspx", getString(R.string.ts_darts)));
        list.add(new SportMenu("SA_rule_Surf.aspx", getString(R.string.ts_surf)));
        list.add(new SportMenu("SA_rule_Sailboat.aspx", getString(R.string.ts_sailboat)));
        list.add(new SportMenu("SA_rule_WaterPolo.aspx", getString(R.string.ts_water_polo)));
        list.add(new SportMenu("SA_rule_Badminton.aspx", getString(R.string.ts_badminton)));
        list.add(new SportMenu("SA_rule_Pingpong.aspx", getString(R.string.ts_table_tennis)));
        list.add(new SportMenu("SA_rule_Golf.aspx", getString(R.string.ts_golf)));
        list.add(new SportMenu("SA_rule_BasketTennis.aspx", getString(R.string.ts_basket_tennis)));
        list.add(new SportMenu("SA_rule_Esports.aspx", getString(R.string.ts_e_sport)));
        list.add(new SportMenu("SA_rule_Boxing.aspx", getString(R.string.ts_boxing)));

        // The target tab name starts as the display name of the stored other-game type, and
        // selectBall takes that same type.
        String gameTyp = TSGetResourcesUtil.getGameName(TSGamesDataCenter.getInstance().getOtherGameType());
        selectBall = TSGamesDataCenter.getInstance().getOtherGameType();
        // League and cup game types are redirected to the soccer tab, and the basketball world cup
        // to the basketball tab. Every other type keeps the stored value.
        switch (BallTyp.getEnum(TSGamesDataCenter.getInstance().getGameType())) {
            case FiveBigLeague:
            case ChampionsLeague:
            case WorldCup:
                gameTyp = TSGetResourcesUtil.getGameName(BallTyp.Soccer.toString());
                selectBall = BallTyp.Soccer.toString();
                break;
            case WorldCupBasketBall:
                gameTyp = TSGetResourcesUtil.getGameName(BallTyp.Basketball.toString());
                selectBall = BallTyp.Basketball.toString();
                break;
            default:
                break;
        }
        // The possibly redirected type is written back, so TSGamesDataCenter agrees with the tab
        // shown first.
        TSGamesDataCenter.getInstance().setOtherGameType(selectBall);
        // Rotate the list so that the entry of the current game comes first
        List<SportMenu> list2 = new ArrayList<>();
        // Walks from the last entry backwards, moving each entry into list2 until the entry named
        // gameTyp has been moved. After this, list holds only the entries before the match. With
        // Soccer at index 4 of 24, list2 gets Boxing down to Soccer and list keeps the first four.
        // If no name matches, every entry moves and list ends empty.
        int max = list.size();
        for (int i = max; i > 0; i--) {
            list2.add(list.get(i - 1));
            if (list.get(i - 1).getName().equals(gameTyp)) {
                list.remove(i - 1);
                break;
            } else {
                list.remove(i - 1);
            }
        }

        // Reversing list2 puts the match first, followed by the entries after it, then the entries
        // before it are appended. For Soccer this gives Soccer, Baseball and so on through Boxing,
        // then the four tabs before Soccer in their original order. With no match, the result is
        // the original order.
        List<SportMenu> listResult = new ArrayList<>();
        max = list2.size();
        for (int i = max; i > 0; i--) {
            listResult.add(list2.get(i - 1));
        }
        listResult.addAll(list);

        return listResult;
    }

    /**
     * Each display name maps to the BallTyp string stored when its tab is clicked. Several tabs,
     * such as racing car, darts and the general rule tab, map to BallTyp.UnKnow.
     */
    private HashMap<String, String> getGameMap() {
        HashMap<String, String> map = new HashMap<>();

        map.put(getString(R.string.ts_olympic), BallTyp.Olympic.toString());
        map.put(getString(R.string.ts_winter_olympic), BallTyp.Olympic.toString());
        map.put(getString(R.string.ts_game_info_fs_title), BallTyp.UnKnow.toString());
        map.put(getString(R.string.ts_rule), BallTyp.UnKnow.toString());
        map.put(getString(R.string.ts_soccer), BallTyp.Soccer.toString());
        map.put(getString(R.string.ts_baseball), BallTyp.Baseball.toString());
        map.put(getString(R.string.ts_basketball), BallTyp.Basketball.toString());
        map.put(getString(R.string.ts_tennis), BallTyp.Tennis.toString());
        map.put(getString(R.string.ts_ice_hockey), BallTyp.IceHockey.toString());
        map.put(getString(R.string.ts_football), BallTyp.Football.toString());
        map.put(getString(R.string.ts_volleyball), BallTyp.Volleyball.toString());
        map.put(getString(R.string.ts_hand_ball), BallTyp.Handball.toString());
        map.put(getString(R.string.ts_billiard_ball), BallTyp.Billiardball.toString());
        map.put(getString(R.string.ts_racing_car), BallTyp.UnKnow.toString());
        map.put(getString(R.string.ts_darts), BallTyp.UnKnow.toString());
        map.put(getString(R.string.ts_surf), BallTyp.UnKnow.toString());
        map.put(getString(R.string.ts_sailboat), BallTyp.UnKnow.toString());
        map.put(getString(R.string.ts_water_polo), BallTyp.WaterPolo.toString());
        map.put(getString(R.string.ts_badminton), BallTyp.Badminton.toString());
        map.put(getString(R.string.ts_table_tennis), BallTyp.PingPong.toString());
        map.put(getString(R.string.ts_golf), BallTyp.Golf.toString());
        map.put(getString(R.string.ts_basket_tennis), BallTyp.BasketTennis.toString());
        map.put(getString(R.string.ts_e_sport), BallTyp.Esports.toString());
        map.put(getString(R.string.ts_boxing), BallTyp.Boxing.toString());

        return map;
    }

    /**
     * getList and getGameMap both read strings through this application-context lookup, so tab
     * names and map keys resolve to identical strings.
     */
    private String getString(int id) {
        return AppApplication.applicationContext.getString(id);
    }

    public interface TSRulerViewListener {
        void onBackEvent();
    }

    /**
     * onPause and onResume do nothing once destroy has cleared webView.
     */
    public void onPause() {
        if (webView != null) webView.onPause();
    }

    public void onResume() {
        if (webView != null) webView.onResume();
    }

    /**
     * Stops any load before pausing, clearing caches and history and destroying the WebView.
     * Setting the field to null afterwards makes later onPause, onResume and destroy calls no-ops.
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
    }
}
