/*
 * Shows sports game results in one screen: a header with back, balance and a date picker, a
 * horizontal strip of ball types, a list of leagues with sticky column headers, and a footer.
 * getGameResultList fetches the leagues for a ball type and date. refreshTitle fills the type
 * strip and date window from that response. updateLeaguesList restores any league selections saved
 * for that ball and date, and updateResultView turns the checked leagues into sorted groups for
 * the adapter. Expanding a league calls getContentList to load its games, and tapping a game calls
 * getDetail to open the detail dialog. selectBall and selectBallDate are read by every request and
 * by the league map key.
 */
package net.ku.ku.module.ts.view;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.ku.ku.AppApplication;
import net.ku.ku.R;
import net.ku.ku.module.ts.adapter.TSGameResultHeadAdapter;
import net.ku.ku.module.ts.adapter.TSMainTitleAdapter;
import net.ku.ku.module.ts.data.TSGamesDataCenter;
import net.ku.ku.module.ts.data.api.response.GetGameResultResp;
import net.ku.ku.module.ts.data.rs.rsBean.SportMenu;
import net.ku.ku.module.ts.dialog.TSGameResultDetailDialog;
import net.ku.ku.module.ts.expand.ExpandGroupItemEntity;
import net.ku.ku.module.ts.pinnedheader.PinnedHeaderItemDecoration;
import net.ku.ku.module.ts.pinnedheader.PinnedHeaderRecyclerView;
import net.ku.ku.module.ts.presenter.TSApi;
import net.ku.ku.module.ts.util.TSErrorUtil;
import net.ku.ku.module.ts.util.TSGetResourcesUtil;
import net.ku.ku.module.ts.util.TSUpdateMemberInfoUtil;
import net.ku.ku.module.ts.value.BallTyp;
import net.ku.ku.module.ts.value.TSApiFailure;
import net.ku.ku.module.ts.window.TSResultDateWindow;
import net.ku.ku.module.ts.window.TSResultLeagueWindow;
import net.ku.ku.util.HLLayoutManager;
import net.ku.ku.util.MxSharedPreferences;
import net.ku.ku.value.Constant;
import net.ku.ku.value.Key;

/**
 * Also acts as the footer's listener, so every footer tap reaches onClickFooterItem here before it
 * is handed on to the host.
 */
public class TSGameResultView extends RelativeLayout
        implements TSMainFooterView.MainFooterListenr {
    private Context context;
    private RecyclerView rvType;
    private PinnedHeaderRecyclerView rvResult;
    private RelativeLayout rlTSDate;
    private TSDateImageView tvTSDate;
    private TextView tvNoData;
    private OnGameResultClickListener listener;
    private TSResultDateWindow dateWindow;
    /**
     * Sticky header layouts, inflated once. The scroll listener swaps them into headerView to
     * match the row at the top of the list.
     */
    private View headView1, headView2, headView3, headView4;
    private TSMainTitleAdapter titleAdapter;
    private TSGameResultHeadAdapter adapter;
    private TSApi tsApi;
    private TSGamesDataCenter tsGamesDataCenter = TSGamesDataCenter.getInstance();
    /**
     * Stays true until the first successful result response. Only then does refreshTitle build and
     * reorder the ball-type strip.
     */
    private boolean firstIn = true;
    /**
     * Ball type sent with every request and used as the first half of the league map key.
     */
    private String selectBall = "";
    /**
     * Changed only by the date window callback. The first request passes null for the date, while
     * sub-list and detail requests pass this field as it stands.
     */
    private String selectBallDate = "";
    private View tsHeaderLine, background;
    private TSResultLeagueWindow leagueWindow;
    private TSMainFooterView tsMainFooter;
    private LinearLayout headerView;
    /**
     * League lists keyed by ball type and date. They keep each league's check flag so that
     * reloading the same ball and date restores the user's filter.
     */
    private Map<String, List<GetGameResultResp.ListGameResultAllianceInfo>> leagueMap = new HashMap<>();
    /**
     * Recomputed from selectBall and selectBallDate before every put and get. Because it is
     * static, all instances share it.
     */
    private static String LeagueKey;
    private AppCompatImageView imgTSFooterMenuBadge;
    private TSGameResultDetailDialog detailDialog;
    private RvScrollListener scrollListener;

    /**
     * The last list confirmed in the league window. Each fresh result list sets it back to null,
     * so the footer alliance button re-sorts the window only after a confirmation.
     */
    private List<GetGameResultResp.ListGameResultAllianceInfo> leagueList;

    /**
     * Rest comes from a ball or date change and scrolls the list back to the start. RestLeague
     * comes from confirming a league filter. Refresh comes from the footer refresh button and
     * skips the scroll reset.
     */
    public enum RefreshMode {
        Rest,
        RestLeague,
        Refresh
    }

    /**
     * Host callbacks. The loading dialog is shown before each request and dismissed only on a
     * successful response.
     */
    public interface OnGameResultClickListener {
        void back();

        void onClickFooterItem(View v);

        void dismissMoreWindow();

        void showLoadingDialog();

        void dismissLoadingDialog();
    }

    /**
     * Setup order matters: views are looked up first, then the adapters and windows are created,
     * and initDataList runs last because its response callback uses dateWindow, titleAdapter,
     * leagueWindow and adapter.
     */
    public TSGameResultView(Context context, OnGameResultClickListener listener) {
        super(context);

        final View view = LayoutInflater.from(context)
                .inflate(R.layout.ts_layout_game_result, this);
        view.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        this.context = context;
        this.listener = listener;
        tsApi = TSApi.getInstance();

        // 初始化 View
        background = view.findViewById(R.id.vTopWindowBackground);
        headerView = view.findViewById(R.id.headerView);
        LinearLayout.LayoutParams paramType;
        rvType = view.findViewById(R.id.rvType);
        // If the inflated layout gives no params, zero-width weighted params are created. The cast
        // requires the parent to be a LinearLayout.
        if ((paramType = (LinearLayout.LayoutParams) rvType.getLayoutParams()) == null) {
            paramType = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT);
        }
        // Together with the date button's weight of 1.2, this splits the header row 88% to the
        // type strip and 12% to the date button.
        paramType.weight = 8.8f;
        rvType.setLayoutParams(paramType);
        // 賽果列表
        rvResult = view.findViewById(R.id.rvAlliance);
        tvTSDate = view.findViewById(R.id.tvTSDate);
        // 無資料
        tvNoData = view.findViewById(R.id.tvNoData);
        rlTSDate = view.findViewById(R.id.rlTSDate);
        tsHeaderLine = view.findViewById(R.id.tsHeaderLine);
        LinearLayout.LayoutParams paramDate;
        if ((paramDate = (LinearLayout.LayoutParams) rlTSDate.getLayoutParams()) == null) {
            paramDate = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT);
            // The dimension height applies only when these fallback params are created. Params
            // from the layout keep their own height.
            paramDate.height = (int) context.getResources().getDimension(R.dimen.main_header_select_date_height);
        }
        paramDate.weight = 1.2f;
        rlTSDate.setLayoutParams(paramDate);
        rlTSDate.setVisibility(VISIBLE);

        // Header view OnClick
        rlTSDate.setOnClickListener(v -> dateWindow.showLeft(tsHeaderLine, v));
        view.findViewById(R.id.llTSBack).setOnClickListener(v -> listener.back());

        // Header title
        ((TextView) view.findViewById(R.id.tvTSSelectLeft))
                .setText(R.string.ts_more_gameresult);

        // Header balance
        view.findViewById(R.id.rlTSBalance).setVisibility(VISIBLE);
        TSUpdateMemberInfoUtil.getInstance().updatePoint((TextView) view.findViewById(R.id.tvTSAccountBalance));

        // Main footer
        tsMainFooter = new TSMainFooterView(view.findViewById(R.id.llTSFooter));
        tsMainFooter.setMainFooterListenr(this);

        // Header Notice
        imgTSFooterMenuBadge = view.findViewById(R.id.imgTSFooterMenuBadge);
        // The badge flag is stored under the badge key plus an underscore plus the user account,
        // so each account keeps its own flag. It defaults to hidden.
        if (MxSharedPreferences.getSpBoolean(context,
                Key.TSNewNoticeBadge.toString() + "_" + tsApi.getUserAccount(), false)) {
            imgTSFooterMenuBadge.setVisibility(VISIBLE);
        } else {
            imgTSFooterMenuBadge.setVisibility(GONE);
        }

        // 詳細弹窗
        detailDialog = new TSGameResultDetailDialog(context);

        // 初始化 RecyclerView、Window
        initResultRecycle();
        // The date and league windows are created before initDataList, since its response fills
        // both of them.
        initDateWindow();
        initBallWindow();
        initLeagueWindow();

        // 初始化 數據源
        initDataList();
    }

    /**
     * Sets up the result list. The pinned-header listener scrolls the tapped group to the top and
     * then toggles it through the adapter.
     */
    private void initResultRecycle() {
        final LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        rvResult.setLayoutManager(layoutManager);
        // 設置置頂標題
        rvResult.addItemDecoration(new PinnedHeaderItemDecoration());
        scrollListener = new RvScrollListener();
        rvResult.addOnScrollListener(scrollListener);
        rvResult.setOnPinnedHeaderClickListener(index -> {
            layoutManager.scrollToPositionWithOffset(index, 0);
            adapter.clickAlliance(index, rvResult.findViewHolderForAdapterPosition(index));
        });

        // The adapter asks for data through these callbacks. The row one below a group row is the
        // holder given to closeView and addSubList.
        adapter = new TSGameResultHeadAdapter(rvResult,
                new TSGameResultHeadAdapter.OnItemClickListener() {
                    @Override
                    public void getSubList(int position, GetGameResultResp.ListGameResultAllianceInfo head,
                                           RefreshMode mode) {
                        // In Rest mode, the tapped group is scrolled to the top before its games
                        // are requested.
                        if (mode == RefreshMode.Rest) {
                            Constant.LOGGER_TS.error("RESET");
                            layoutManager.scrollToPositionWithOffset(position, 0);
                        }
                        getContentList(position, head);
                    }

                    @Override
                    public void close(int position) {
                        adapter.closeView(rvResult.findViewHolderForAdapterPosition(position + 1));
                    }

                    @Override
                    public void showDetail(GetGameResultResp.ListGameResultInfo item,
                                           GetGameResultResp.ListGameResultAllianceInfo head) {
                        getDetail(item, head);
                    }

                    @Override
                    public void onExpand(int position) {
                        // Rows tagged 2 are title rows (the scroll listener casts them to
                        // TitleItemHolder). After 20 ms the list moves up by the sticky header's
                        // measured height.
                        final RecyclerView.ViewHolder holder;
                        if (((holder = rvResult.findViewHolderForAdapterPosition(position)) != null) &&
                                (Integer) holder.itemView.getTag() == 2) {
                            rvResult.postDelayed(() -> rvResult.scrollBy(0, headerView.getMeasuredHeight()), 20);
                        }
                    }
                });
        rvResult.setAdapter(adapter);
        // Inflated without a parent, so they can be moved in and out of headerView freely.
        headView1 = inflate(context, R.layout.ts_game_result_top_view_type_1, null);
        headView2 = inflate(context, R.layout.ts_game_result_top_view_type_2, null);
        headView3 = inflate(context, R.layout.ts_game_result_top_view_type_3, null);
        headView4 = inflate(context, R.layout.ts_game_result_top_view_type_4, null);
    }

    // 初始化 球類 RecyclerView
    private void initBallWindow() {
        // Picking a type saves it, syncs it to the data center and reloads with a null date in
        // Rest mode. selectBallDate itself is left as it was.
        titleAdapter = new TSMainTitleAdapter(new ArrayList<>(), menu -> {
            selectBall = menu.getType();
            tsGamesDataCenter.setOtherGameType(selectBall);
            getGameResultList(selectBall, null, RefreshMode.Rest);
            titleAdapter.scrollToSelect(rvType);
        });
        rvType.setLayoutManager(new HLLayoutManager());
        rvType.setAdapter(titleAdapter);
    }

    // 初始化 Game Result Date Window
    private void initDateWindow() {
        // The chosen date is shown in yyyy-MM-dd form and stored every time. The list reloads only
        // when the window reports a change.
        dateWindow = new TSResultDateWindow(context, background, (date, isChange) -> {
            tvTSDate.setCenterText(-1,
                    TSGetResourcesUtil.getDate(date, new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA)));
            selectBallDate = date;
            if (isChange)
                getGameResultList(selectBall, selectBallDate, RefreshMode.Rest);
        });
    }

    // 初始化 Game Result League Window
    private void initLeagueWindow() {
        // Casting the context to Activity means this view must be built with an Activity context.
        // The response callbacks rely on the same cast for runOnUiThread.
        leagueWindow = new TSResultLeagueWindow((Activity) context,
                new TSResultLeagueWindow.WindowClickListener() {
                    @Override
                    public void onLeagueDetermine(List<GetGameResultResp.ListGameResultAllianceInfo> data) {
                        // The confirmed list is saved under the current ball and date key and
                        // redrawn without the scroll reset that Rest applies.
                        setResultLeagueMap(data);
                        updateResultView(selectBall, RefreshMode.RestLeague, data);
                        leagueList = data;
                    }
                });
    }

    // 初始化數據集合
    private void initDataList() {
        final BallTyp enumBall;
        // Maps the stored game type to a ball this screen shows. The listed types are kept,
        // WorldCupBasketBall becomes Basketball, and any other constant becomes Soccer.
        switch (enumBall = BallTyp.getEnum(tsGamesDataCenter.getOtherGameType())) {
            case Soccer:
            case Basketball:
            case Football:
            case Baseball:
            case IceHockey:
            case Tennis:
            case Olympic:
            case Volleyball:
            case Handball:
            case Billiardball:
            case WaterPolo:
            case BasketTennis:
            case Boxing:
            case Badminton:
            case Esports:
            case PingPong:
            case Golf:
                selectBall = enumBall.toString();
                break;
            case WorldCupBasketBall:
                selectBall = BallTyp.Basketball.toString();
                break;
            default:
                selectBall = BallTyp.Soccer.toString();
                break;
        }
        // 同步球種至資料中心
        tsGamesDataCenter.setOtherGameType(selectBall);
        getGameResultList(selectBall, null, RefreshMode.Rest);
    }

    /**
     * On the first response, builds the type strip with the chosen type rotated to the front.
     * Later responses refresh only the date window, and only when no date was passed.
     */
    private void refreshTitle(GetGameResultResp resp, String type, String date) {
        if (firstIn) {
            dateWindow.updateWindowList(resp.getListDate(), true);
            // 把選中的球專放在第一位
            List<SportMenu> timeList = new ArrayList<>();
            for (int i = 0; i < resp.getBallSort().size(); i++) {
                timeList.add(new SportMenu(resp.getBallSort().get(i), TSGetResourcesUtil.getGameName(resp.getBallSort().get(i))));
            }
            List<SportMenu> moveList = new ArrayList<>();
            // Takes items from the end until the chosen type is reached. With sort [A,B,C,D] and
            // type C, moveList becomes [D,C] and timeList [A,B]; reversing gives [C,D], and
            // appending gives [C,D,A,B]. If the type is not in the list, the original order comes
            // back unchanged.
            for (int i = timeList.size(); i > 0; i--) {
                moveList.add(timeList.get(i - 1));
                if (timeList.get(i - 1).getType().equals(type)) {
                    timeList.remove(i - 1);
                    break;
                } else {
                    timeList.remove(i - 1);
                }
            }
            List<SportMenu> listGameDate = new ArrayList<>();
            for (int i = moveList.size(); i > 0; i--) {
                listGameDate.add(moveList.get(i - 1));
            }
            listGameDate.addAll(timeList);
            titleAdapter.changeSelect(listGameDate, type);
            titleAdapter.scrollToSelect(rvType);
            firstIn = false;
        } else {
            // 跳轉 Sport type ，只更新 日期Window 內容
            if (date == null) {
                dateWindow.updateWindowList(resp.getListDate(), true);
            }
        }
    }

    // 更新聯盟資訊
    public void updateLeaguesList(String type, RefreshMode mode, List<GetGameResultResp.ListGameResultAllianceInfo> list) {
        // Copies saved check flags onto the new list. A saved league matches only when alliance
        // name, play name and jsMode (both null, or equal) all match. With nothing saved, the
        // server's flags are kept.
        List<GetGameResultResp.ListGameResultAllianceInfo> leaguesList = new ArrayList<>();
        List<GetGameResultResp.ListGameResultAllianceInfo> resultLeagues = getResultLeaguesList();

        if (resultLeagues == null) {
            leaguesList.addAll(list);
        } else {
            for (GetGameResultResp.ListGameResultAllianceInfo allianceInfo : list) {
                for (GetGameResultResp.ListGameResultAllianceInfo allianceInfo2 : resultLeagues) {
                    if (allianceInfo.getAllianceName().equals(allianceInfo2.getAllianceName())) {
                        if (allianceInfo.getPlayName().equals(allianceInfo2.getPlayName())) {
                            if (allianceInfo.getJsMode() == null && allianceInfo2.getJsMode() == null) {
                                // The incoming list is changed in place, and the same objects then
                                // go to the league window and the result view.
                                list.get(list.indexOf(allianceInfo)).setCheck(allianceInfo2.getCheck());
                            } else if (allianceInfo.getJsMode() != null && allianceInfo2.getJsMode() != null) {
                                if (allianceInfo.getJsMode().equals(allianceInfo2.getJsMode())) {
                                    list.get(list.indexOf(allianceInfo)).setCheck(allianceInfo2.getCheck());
                                }
                            }
                        }
                    }
                }
            }
            leaguesList.addAll(list);
        }

        // 更新聯盟窗口
        leagueWindow.onChange(leaguesList);
        updateResultView(type, mode, leaguesList);
    }

    /**
     * Builds one group per checked league, keyed by its head type, and hands the groups to the
     * adapter. An empty input list shows the no-data text instead.
     */
    private void updateResultView(String type, RefreshMode mode, List<GetGameResultResp.ListGameResultAllianceInfo> list) {
        if (list.size() == 0) {
            tvNoData.setVisibility(View.VISIBLE);
            rvResult.setVisibility(View.GONE);
            headerView.setVisibility(View.GONE);
        } else {
            tvNoData.setVisibility(View.GONE);
            headerView.setVisibility(View.VISIBLE);
            rvResult.setVisibility(View.VISIBLE);

            List<ExpandGroupItemEntity<Integer, GetGameResultResp.ListGameResultAllianceInfo>> dataList = new ArrayList<>();
            ExpandGroupItemEntity<Integer, GetGameResultResp.ListGameResultAllianceInfo> set;
            final BallTyp typ = BallTyp.getEnum(type);
            for (GetGameResultResp.ListGameResultAllianceInfo item : list) {
                set = new ExpandGroupItemEntity<>();
                if (item.getCheck()) {
                    // The pair's first value becomes the item's view type, and its second becomes
                    // both its head type and the group key used for sorting.
                    Pair<Integer, Integer> p = getTitleAndViewType(typ, item.getJsMode());
                    item.setViewType(p.first);
                    item.setHeadType(p.second);
                    set.setParent(p.second);
                    set.setChild(item);
                    dataList.add(set);
                }
            }
            // Collections.sort is stable, so groups with the same key keep their server order.
            // Keys [3,1,3,1] end up as [1,1,3,3], with each pair in its original order.
            Collections.sort(dataList, (o1, o2) -> {
                if (o1.getParent() < o2.getParent()) {
                    return -1;
                }
                if (o1.getParent() > o2.getParent()) {
                    return 1;
                }
                return 0;
            });

            adapter.setData(dataList, mode);
            // 重置時，先回到首頁
            if (mode == RefreshMode.Rest) {
                // After jumping to the top, the listener is called by hand 20 ms later. This
                // rebuilds the sticky header for the new first row even though the user did not
                // scroll.
                rvResult.postDelayed(() -> scrollListener.onScrolled(rvResult, 0, 0), 20);
                rvResult.scrollToPosition(0);
            }
        }
    }

    /**
     * On every scroll, the sticky header is rebuilt from the first child's content description,
     * which must parse as a number from 1 to 5. Any other number leaves the header empty.
     */
    private class RvScrollListener extends RecyclerView.OnScrollListener {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            final View headChild = recyclerView.getChildAt(0);
            if ((headChild != null) && (headChild.getContentDescription() != null)) {
                // Cleared first because a view can have only one parent. Adding headView4 again
                // while it is still attached would throw.
                headerView.removeAllViews();
                final int type = Integer.parseInt(headChild.getContentDescription().toString());
                switch (type) {
                    case 1:
                        headerView.addView(headView1);
                        break;
                    case 2:
                        headerView.addView(headView2);
                        break;
                    case 3:
                        headerView.addView(headView3);
                        break;
                    case 4:
                        headerView.addView(headView4);
                        break;
                    // Type 5 reuses the type 4 layout and relabels its last three columns as top
                    // half, bottom half and full. The new labels stay on headView4 afterwards.
                    case 5:
                        headerView.addView(headView4);
                        ((TextView) headerView.findViewById(R.id.tvTSTopType3)).setText(context.getString(R.string.ts_game_result_type_top_half));
                        ((TextView) headerView.findViewById(R.id.tvTSTopType4)).setText(context.getString(R.string.ts_game_result_type_bot_half));
                        ((TextView) headerView.findViewById(R.id.tvTSTopType5)).setText(context.getString(R.string.ts_game_result_type_all));
                        break;
                }
            }

            final View topChild;
            // Checks the child at the horizontal centre, 5 px from the top. If it is a title row
            // whose top is within 10 px of the list top, its llView is made visible.
            if (((topChild = recyclerView.findChildViewUnder(headerView.getMeasuredWidth() / 2, 5)) != null) &&
                    (topChild.getTag() != null) && ((Integer) topChild.getTag() == 2) &&
                    (topChild.getTop() < 10)) {
                final TSGameResultHeadAdapter.TitleItemHolder holder =
                        (TSGameResultHeadAdapter.TitleItemHolder) rvResult.findContainingViewHolder(topChild);
                holder.llView.setVisibility(VISIBLE);
            }
        }
    }

    private void onClickScroll(int totalHeight, int position) {
        // 滑出畫面的條數
        int outH = rvResult.getChildLayoutPosition(rvResult.getChildAt(0));
        if (position == outH) {
            rvResult.smoothScrollToPosition(position);
        } else {
            int offset = position - outH;
            if (offset >= 0 && offset < rvResult.getChildCount()) {
                int main = rvResult.getHeight(), top = rvResult.getChildAt(offset - 1).getTop();
                rvResult.smoothScrollBy(0, top);
                int ex = top + totalHeight - main;
                Log.e("ex", ex + "\t= top : " + top + "\t+ main : " + totalHeight + "\t- totalHeight : " + main);
                if (ex > 0) {
                    if (totalHeight > main) {
                        rvResult.smoothScrollBy(0, top);
                    } else {
                        rvResult.smoothScrollBy(0, ex);
                    }
                }
            }
        }
    }

    public void setResultLeagueMap(List<GetGameResultResp.ListGameResultAllianceInfo> map) {
        // The key is the ball type and date joined by an underscore, so each ball and date pair
        // keeps its own selection.
        LeagueKey = selectBall + "_" + selectBallDate;
        leagueMap.put(LeagueKey, map);
    }

    public List<GetGameResultResp.ListGameResultAllianceInfo> getResultLeaguesList() {
        // Returns null when this ball and date have no saved selection. updateLeaguesList treats
        // that as "keep the server flags".
        LeagueKey = selectBall + "_" + selectBallDate;
        if (leagueMap.containsKey(LeagueKey)) {
            return leagueMap.get(LeagueKey);
        } else {
            return null;
        }
    }

    /**
     * Loads the league list for a ball and date. The UI updates only if there is no error code and
     * both the league list and the date list are present. Failure logs the error and reports it
     * through TSErrorUtil from the callback thread.
     */
    private void getGameResultList(String selectBall, String gameDate, RefreshMode mode) {
        showLoading();
        tsApi.TSApiGetGameResult(selectBall, gameDate, null, null)
                .done(response -> ((Activity) context).runOnUiThread(() -> {
                    if (response.getSErrorCode() != null) {
                        TSErrorUtil.sendError(response.getSErrorCode());
                    } else if (response.getListGameResultAllianceInfo() != null && response.getListDate() != null) {
                        // Cleared so the footer alliance button does not re-sort the window with
                        // leagues from the previous ball or date.
                        leagueList = null;
                        refreshTitle(response, selectBall, gameDate);
                        updateLeaguesList(selectBall, mode, response.getListGameResultAllianceInfo());
                        dismissLoading();
                    }
                })).fail(e -> {
            e.printStackTrace();
            Constant.LOGGER_TS.error("TSApiGetGameResult Fail: {}", e.getMessage());
            TSErrorUtil.onTaskFailure(TSApiFailure.TSApiGetGameResult, e, false, false);
        });
    }

    /**
     * Passing the league as the third argument asks for that league's games. Each game inherits
     * the league's view type and, when set, its jsMode, so it uses the same column layout. The
     * games are then inserted into the holder below the group.
     */
    private void getContentList(int position, GetGameResultResp.ListGameResultAllianceInfo info) {
        showLoading();
        tsApi.TSApiGetGameResult(selectBall, selectBallDate, info, null)
                .done(response -> ((Activity) context).runOnUiThread(() -> {
                    // Dismissed before checking the response, so the loading dialog also closes
                    // when an error code comes back.
                    dismissLoading();
                    if (response.getSErrorCode() != null) {
                        TSErrorUtil.sendError(response.getSErrorCode());
                    } else if (response.getListGameResultInfo() != null) {
                        for (GetGameResultResp.ListGameResultInfo item : response.getListGameResultInfo()) {
                            item.setViewType(info.getViewType());
                            if (info.getJsMode() != null) {
                                item.setJsMode(info.getJsMode());
                            }
                        }
                        adapter.addSubList(rvResult.findViewHolderForAdapterPosition(position + 1), position, response);
                    }
                })).fail(e -> {
            Constant.LOGGER_TS.error("TSApiGetGameResultContent Fail: {}", e.getMessage());
            ((Activity) context).runOnUiThread(() ->
                    TSErrorUtil.onTaskFailure(TSApiFailure.TSApiGetGameResult, e, false, false));
        });
    }

    /**
     * Passes both the league and the game to fetch one game's details. The first returned entry is
     * shown in the dialog, together with the league's jsMode.
     */
    private void getDetail(GetGameResultResp.ListGameResultInfo item,
                           GetGameResultResp.ListGameResultAllianceInfo head) {
        showLoading();
        tsApi.TSApiGetGameResult(selectBall, selectBallDate, head, item)
                .done(response -> ((Activity) context).runOnUiThread(() -> {
                    if (response.getSErrorCode() != null) {
                        TSErrorUtil.sendError(response.getSErrorCode());
                    } else if (response.getListGameResultInfo() != null && !response.getListGameResultInfo().isEmpty()) {
                        detailDialog.setData(selectBall, response.getListGameResultInfo().get(0), head.getJsMode());
                        dismissLoading();
                    }
                })).fail(e -> {
            Constant.LOGGER_TS.error("TSApiGetGameResultDetail Fail: {}", e.getMessage());
            ((Activity) context).runOnUiThread(() ->
                    TSErrorUtil.onTaskFailure(TSApiFailure.TSApiGetGameResult, e, false, false));
        });
    }

    /**
     * Null-checks the listener because the host may pass none. With no listener, requests run
     * without a loading dialog.
     */
    private void showLoading() {
        if (listener != null) {
            listener.showLoadingDialog();
        }
    }

    private void dismissLoading() {
        if (listener != null) {
            listener.dismissLoadingDialog();
        }
    }

    // 依球種序號與 jsMode 決定 (title, viewType)
    private Pair<Integer, Integer> getTitleAndViewType(BallTyp typ, String jsMode) {
        // Chooses (title, viewType) by the enum's ordinal, so reordering BallTyp constants changes
        // this mapping. For any other ordinal, jsMode "5" gives (3,5), "6" gives (2,3), null gives
        // (1,2), and any other value gives title 1 with viewType 1 for WaterPolo and 2 otherwise.
        int title;
        int viewType;
        switch (typ.ordinal()) {
            case 0:
            case 6:
                title = 3;
                viewType = 4;
                break;
            case 4:
            case 5:
            case 7:
            case 8:
                title = 1;
                viewType = 1;
                break;
            case 9:
                title = 1;
                viewType = 2;
                break;
            case 10:
                // For ordinal 10, jsMode is parsed as an integer. "1" gives (1,1), "5" gives
                // (3,5), "6" gives (2,3), and anything else gives (1,2).
                switch (Integer.valueOf(jsMode)) {
                    case 1:
                        title = 1;
                        viewType = 1;
                        break;
                    case 5:
                        title = 3;
                        viewType = 5;
                        break;
                    case 6:
                        title = 2;
                        viewType = 3;
                        break;
                    default:
                        title = 1;
                        viewType = 2;
                        break;
                }
                break;
            default:
                if (jsMode == null) {
                    title = 1;
                    viewType = 2;
                } else {
                    switch (Integer.valueOf(jsMode)) {
                        case 5:
                            title = 3;
                            viewType = 5;
                            break;
                        case 6:
                            title = 2;
                            viewType = 3;
                            break;
                        default:
                            title = 1;
                            viewType = typ == BallTyp.WaterPolo ? 1 : 2;
                            break;
                    }
                }
                break;
        }
        return new Pair<>(title, viewType);
    }

    /**
     * Closes the date window so its popup does not outlive this view. The host calls this when
     * leaving the screen.
     */
    public void destroy() {
        dateWindow.dismiss();
    }

    @Override
    public void onUpdateTitle(String selectName) {
        // Ignore
    }

    /**
     * Transfer and record close both popups and go to the host. Alliance opens the league window.
     * Refresh reloads the current ball and date without scrolling back. Menu closes only the
     * league window before handing the tap on.
     */
    @Override
    public void onClickFooterItem(View v) {
        switch (v.getId()) {
            case R.id.tvTSFooterTransfer:
            case R.id.tvTSFooterRecord:
                leagueWindow.dismiss();
                listener.dismissMoreWindow();
                listener.onClickFooterItem(v);
                break;
            case R.id.tvTSFooterAlliance:
                listener.dismissMoreWindow();
                // Re-sorts the window with the last confirmed list, if there is one, before
                // showing it.
                if (leagueList != null) {
                    leagueWindow.onChangeBySort(leagueList);
                }
                // Shows the league window above the footer alliance button, shifted 3 dp by the
                // converted offset.
                leagueWindow.showAsDropUp(
                        tsMainFooter.tvTSFooterAlliance, 0, AppApplication.convertDpToPixel(context, -3), 0, 1, 0);
                break;
            case R.id.tvTSFooterRefresh:
                leagueWindow.dismiss();
                listener.dismissMoreWindow();
                getGameResultList(selectBall, selectBallDate, RefreshMode.Refresh);
                break;
            case R.id.tvTSFooterMenu:
                leagueWindow.dismiss();
                listener.onClickFooterItem(v);
                break;
        }
    }

    /**
     * Takes a View visibility constant such as VISIBLE or GONE, set by the host when the notice
     * state changes.
     */
    public void setResultNoticeBadge(int visible) {
        imgTSFooterMenuBadge.setVisibility(visible);
    }
}
