/*
 * A pop-up league filter shown above an anchor view: it lists the leagues from TSGamesDataCenter,
 * sorted by popularity or alphabetically, with a select-all toggle and a letter side bar for
 * jumping through the list. initMergeContent builds the views and calls reset once. showAsDropUp
 * either dismisses an open window or calls reset again, sizes it and shows it. Each League's
 * tempCheck holds its pending selection until the confirm button copies it into check, writes the
 * list back to the data center and refreshes the outer list.
 */
package net.ku.ku.module.ts.window;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.util.Pair;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import net.ku.ku.AppApplication;
import net.ku.ku.R;
import net.ku.ku.module.ts.adapter.LeagueAdapter;
import net.ku.ku.module.ts.adapter.RecycleLeagueAdapter;
import net.ku.ku.module.ts.data.League;
import net.ku.ku.module.ts.data.TSGamesDataCenter;
import net.ku.ku.module.ts.util.TSGetResourcesUtil;
import net.ku.ku.module.ts.util.TSLeagueSortUtil;
import net.ku.ku.module.ts.view.LeagueSideBarView;
import net.ku.ku.util.android.BubbleArrowLayout;

public class LeagueWindow extends TSPopMenuWindow implements View.OnClickListener{
    private LinearLayout llArrow;
    private TextView tsTvPopular, tsTvAlphabetically;
    private RecyclerView tsRvLeague;
    private AppCompatImageView tsImgAll;
    private LeagueSideBarView barView;
    /**
     * Mirrors the select-all icon; reset sets it from the adapter, and the item callback and the
     * "all" row update it afterwards.
     */
    private boolean allFlag = true;
    /**
     * Taken from the data center in reset; the popular-sort button needs it to rank the current
     * items.
     */
    private String leagueGameType = "";
    private LeagueAdapter adapter;
    /**
     * The outer list and its adapter are refreshed when the selection is confirmed; both are
     * null-checked there before use.
     */
    private RecycleLeagueAdapter leagueAdapter;
    private RecyclerView recyclerView;

    public LeagueWindow(Activity activity, RecycleLeagueAdapter leagueAdapter, RecyclerView recyclerView) {
        super(activity);
        this.leagueAdapter = leagueAdapter;
        this.recyclerView = recyclerView;
    }

    @Override
    public void initMergeContent(Context context) {
        // The bubble becomes both the decor child and mContentView, so getMaxHeight later reads
        // its padding and sets its leg orientation.
        BubbleArrowLayout bubbleArrowLayout = createBubbleArrowLayout(context);
        mDecorView.addView(bubbleArrowLayout);
        mContentView = bubbleArrowLayout;
        // Padding (10dp) and arrow size (20dp) are converted to pixels with the window's display
        // metrics.
        bubbleArrowLayout.setContentPadding((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, displayMetrics));
        bubbleArrowLayout.setArrowSize((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, displayMetrics));
        // Because attachToRoot is true, inflate returns the bubble itself, and the lookups below
        // search inside it.
        View contentView = LayoutInflater.from(context).inflate(R.layout.ts_windos_league, bubbleArrowLayout, true);
        tsTvPopular = contentView.findViewById(R.id.tsTvPopular);
        tsTvPopular.setOnClickListener(this);
        // These starting icons are only defaults; reset calls changeSortStatus, which marks the
        // saved sort mode.
        drawableLeft(context, tsTvPopular, R.drawable.ts_concentric_circle);
        tsTvAlphabetically = contentView.findViewById(R.id.tsTvAlphabetically);
        tsTvAlphabetically.setOnClickListener(this);
        drawableLeft(context, tsTvAlphabetically, R.drawable.ts_single_circle);
        contentView.findViewById(R.id.tsLayoutAll).setOnClickListener(this);
        contentView.findViewById(R.id.tsLayoutWindowTop).setOnClickListener(this);
        tsImgAll = contentView.findViewById(R.id.tsImgAll);
        llArrow = contentView.findViewById(R.id.llArrow);
        //league recyclerview
        tsRvLeague = contentView.findViewById(R.id.tsRvLeague);
        tsRvLeague.setHasFixedSize(true);
        tsRvLeague.setLayoutManager(new LinearLayoutManager(context));
        // The adapter reports select-all changes caused by single-item taps, so allFlag and the
        // check icon stay in step with the items.
        adapter = new LeagueAdapter(new LeagueAdapter.OnItemClickListener() {
            @Override
            public void onSelectAllState(boolean isSelect) {
                allFlag = isSelect;
                if (allFlag) {
                    tsImgAll.setImageDrawable(tsImgAll.getContext().getResources().getDrawable(R.drawable.ts_svg_ic_btn_check));
                } else {
                    tsImgAll.setImageDrawable(null);
                }
            }

            @Override
            public void onItemClick(League league) {
            }
        });
        tsRvLeague.setAdapter(adapter);
        // reset needs the adapter, tsImgAll and llArrow in place, so it must run after the lookups
        // above.
        reset();
        contentView.findViewById(R.id.tsBtnLeagueCancel).setOnClickListener(this);
        contentView.findViewById(R.id.tsBtnLeagueDetermine).setOnClickListener(this);
        //barView
        barView = contentView.findViewById(R.id.barView);
        //联动效果
        barView.setOnLetterChangeListener(s -> {
            // Finds the first row for the touched letter and moves it to the top; -1 means no row
            // matches, so nothing scrolls.
            int position = getSortLettersFirstPosition(s);
            if (position != -1) {
                if (tsRvLeague.getLayoutManager() instanceof LinearLayoutManager) {
                    ((LinearLayoutManager) tsRvLeague.getLayoutManager()).scrollToPositionWithOffset(position, 0);

                    View view = tsRvLeague.getChildAt(0);

                    // The row under a point near the top of the first child decides which letter
                    // the bar highlights, so the highlight follows the row actually at the top.
                    int pos = tsRvLeague.getChildAdapterPosition(tsRvLeague.findChildViewUnder(view.getMeasuredWidth() / 2, view.getMeasuredHeight() / 4 + 9));
                    League league = adapter.getItemList().get(pos);
                    String sortPinYin = league.getAl();
                    if (sortPinYin != null) {
                        barView.setLettersPos(sortPinYin.substring(0, 1).toUpperCase());
                    }
                } else
                    tsRvLeague.getLayoutManager().scrollToPosition(position);
            }
        });
        // While the side bar is visible, each scroll updates its highlighted letter using the same
        // top-row probe as the letter listener.
        tsRvLeague.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (barView.getVisibility() == View.VISIBLE) {
                    View view = tsRvLeague.getChildAt(0);
                    int pos = recyclerView.getChildAdapterPosition(recyclerView.findChildViewUnder(view.getMeasuredWidth() / 2, view.getMeasuredHeight() / 4 + 9));
                    League league = adapter.getItemList().get(pos);
                    String sortPinYin = league.getAl();
                    if (sortPinYin != null) {
                        barView.setLettersPos(sortPinYin.substring(0, 1).toUpperCase());
                    }
                }
            }
        });
    }

    /**
     * Rebuilds the list from the data center, in the saved sort order, then derives allFlag from
     * the adapter and sizes the window for at most 10 rows.
     */
    private void reset() {
        TSGamesDataCenter tsGamesDataCenter = TSGamesDataCenter.getInstance();
        //聯賽recyclerview
        List<League> leagueMap = new ArrayList<>(tsGamesDataCenter.getLeaguesList());
        leagueGameType = tsGamesDataCenter.getGameType();
        //指定按熱門置頂
        boolean isPopularSort = tsGamesDataCenter.isPopularSort();
        changeSortStatus(isPopularSort);
        List<League> sortList;
        if (isPopularSort)
            sortList = TSLeagueSortUtil.getPopularSortList(leagueGameType, leagueMap);
        else
            sortList = TSLeagueSortUtil.getAlphabeticallySortList(leagueMap);
        List<League> data = new ArrayList<>(sortList);
        adapter.onChange(data);
        // allFlag is read back from the adapter after onChange, so the icon matches whatever
        // selection the new data carries.
        allFlag = adapter.isSelectAll();
        if (allFlag) {
            tsImgAll.setImageDrawable(tsImgAll.getContext().getResources().getDrawable(R.drawable.ts_svg_ic_btn_check));
        } else {
            tsImgAll.setImageDrawable(null);
        }
        int maxLines = 10;
        resetHeight(maxLines);
    }

    /**
     * Computes contentHeight from the row count. With 15 leagues and maxLines 10, the arrow row
     * shows and the height is 10 rows plus title, title line, buttons with padding, arrow height
     * and margin, plus 2dp. With 4 leagues the arrow hides, 4 rows are used and no arrow height is
     * added.
     */
    private void resetHeight(int maxLines) {
        //聯賽數量
        int leagueSize = adapter.getItemCount();
        float arrowHeight = 0;
        if (leagueSize > maxLines) {
            llArrow.setVisibility(View.VISIBLE);
            arrowHeight = activity.getResources().getDimension(R.dimen.league_window_arrow_height) + activity.getResources().getDimension(R.dimen.league_window_arrow_margin_bottom);
        } else {
            llArrow.setVisibility(View.GONE);
            maxLines = leagueSize;
        }
        contentHeight = (int) (activity.getResources().getDimension(R.dimen.league_window_item_view_height) * maxLines + (activity.getResources().getDimension(R.dimen.league_window_title_height) + activity.getResources().getDimension(R.dimen.league_window_title_line_height))
                + (activity.getResources().getDimension(R.dimen.league_window_bottom_btn_height) + activity.getResources().getDimension(R.dimen.league_window_bottom_btn_padding_top) + activity.getResources().getDimension(R.dimen.league_window_bottom_btn_padding_bottom)) + arrowHeight)
                + AppApplication.convertDpToPixel(activity, 2);
        // The width is 85% of the screen, e.g. 918 px on a 1080 px wide display.
        contentWidth = (int) (displayMetrics.widthPixels * 0.85);
        tsRvLeague.scrollToPosition(0);
        // contentHeight and contentWidth must be set before this notification.
        notifyContentChange();
    }

    /**
     * Works as a toggle: a second call while showing just dismisses. The height is rebuilt for 10
     * rows first and drops to 7 only when that does not fit above the anchor.
     */
    public void showAsDropUp(View anchor, int rootGravity, int displayMarginEnd, int leftToRightMarginP, int topToBottomMarginP, int leftToRightMarginDp) {
        if (isShowing()) {
            dismiss();
        } else {
            reset();
            int maxHeight = getMaxHeight(anchor);
            if (contentHeight > maxHeight) {
                //優先設置顯示 arrow 的高度
                resetHeight(7);
            }
            // The side bar check runs after sizing because it depends on whether resetHeight left
            // llArrow visible.
            checkBarViewVisible();
            show(anchor, rootGravity, displayMarginEnd, BubbleArrowLayout.BubbleLegOrientation.BOTTOM, leftToRightMarginP, topToBottomMarginP);
            tsRvLeague.setScrollbarFadingEnabled(true);
        }
    }

    /**
     * Returns the room between the status bar and the anchor's top edge. For an anchor at y=1500,
     * a 60 px status bar and 20 px top and bottom padding, that gives 1400 px plus 1dp.
     */
    private int getMaxHeight(View anchor) {
        if (applyWindowBelowStatusBar) {
            applyWindowBelowStatusBar();
        }
        // With a null anchor, the last stored value in tmpAnchorLocation is used.
        if (anchor != null)
            anchor.getLocationOnScreen(tmpAnchorLocation);
        if (mContentView instanceof BubbleArrowLayout) {
            ((BubbleArrowLayout) mContentView).setBubbleOrientation(BubbleArrowLayout.BubbleLegOrientation.BOTTOM);
        }
        int maxHeight = tmpAnchorLocation[1] - statusBarHeight;
        maxHeight -= mContentView.getPaddingTop() + mContentView.getPaddingBottom();
        int increaseSpace = AppApplication.convertDpToPixel(activity, 1);
        maxHeight = maxHeight + increaseSpace;
        return maxHeight;
    }

    /**
     * setCompoundDrawables draws with the drawable's own bounds, so they are set to a square of
     * the circle size first.
     */
    private void drawableLeft(Context context, TextView trendsLeague, int drawId) {
        Resources res = context.getResources();
        Drawable drawable = res.getDrawable(drawId);
        int size = (int) (context.getResources().getDimension(R.dimen.league_window_top_circle_size));
        drawable.setBounds(0, 0, size, size);
        trendsLeague.setCompoundDrawables(drawable, null, null, null);
    }

    /**
     * Resets both options to the single circle, then gives the chosen one the concentric circle,
     * so exactly one looks selected.
     */
    private void changeSortStatus(boolean isPopularSort) {
        drawableLeft(activity, tsTvAlphabetically, R.drawable.ts_single_circle);
        drawableLeft(activity, tsTvPopular, R.drawable.ts_single_circle);
        if (isPopularSort) {
            drawableLeft(activity, tsTvPopular, R.drawable.ts_concentric_circle);
        } else {
            drawableLeft(activity, tsTvAlphabetically, R.drawable.ts_concentric_circle);
        }
    }

    /**
     * The letter bar shows only in alphabetical mode, when there are letters, and when llArrow is
     * visible, meaning the list is longer than the rows on screen.
     */
    private void checkBarViewVisible() {
        if (!TSGamesDataCenter.getInstance().isPopularSort()) {
            Pair<List<String>, String> lettersPair = getLetters(adapter.getItemList());
            if (lettersPair.first.size() > 0 && llArrow.getVisibility() == View.VISIBLE) {
                barView.setData(lettersPair.first);
                barView.setVisibility(View.VISIBLE);
                barView.setFirstPos(lettersPair.second);
                barView.scrollTo(0, 1);
            } else {
                barView.setVisibility(View.GONE);
            }
        } else {
            barView.setVisibility(View.GONE);
        }
    }

    /**
     * Returns the letter list from the sort helper, paired with the upper-cased first letter of
     * the first league whose tempCheck is TRUE. That letter is "" when no league is
     * pending-checked.
     */
    private Pair<List<String>, String> getLetters(List<League> leagueList) {
        List<League> data = new ArrayList<>(leagueList);
        List<String> sortLetterList = TSLeagueSortUtil.getLetterList(data);
        String firstAlphabet = "";
        for (League leagueItem : data) {
            if (leagueItem.getTempCheck() != null && leagueItem.getTempCheck()) {
                firstAlphabet = leagueItem.getAl().substring(0, 1).toUpperCase();
                break;
            }
        }
        return new Pair<>(sortLetterList, firstAlphabet);
    }

    /**
     * Returns the index of the first item whose al starts with the letter, compared in upper case.
     * For "#" it also accepts the first item whose first character passes isInt. Returns -1 for a
     * null or empty list or no match. Example: items "arsenal", "bayern" and letter "B" give 1.
     */
    public int getSortLettersFirstPosition(String letter) {
        List<League> itemList = adapter.getItemList();
        if (itemList != null && !adapter.getItemList().isEmpty()) {
            for (int t = 0; t < adapter.getItemList().size(); t++) {
                if (adapter.getItemList().get(t).getAl().substring(0, 1).toUpperCase().equals(letter)) {
                    return t;
                } else {
                    if (letter.equals("#")) {
                        if (TSGetResourcesUtil.isInt(adapter.getItemList().get(t).getAl().substring(0, 1).toUpperCase())) {
                            return t;
                        }
                    }
                }
            }
        }
        return -1;
    }

    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        switch (viewId) {
            case R.id.tsLayoutAll:
                // Flips select-all and pushes the new state into every item's tempCheck through
                // the adapter.
                allFlag = !allFlag;
                if (allFlag) {
                    tsImgAll.setImageDrawable(view.getContext().getResources().getDrawable(R.drawable.ts_svg_ic_btn_check));
                } else {
                    tsImgAll.setImageDrawable(null);
                }
                adapter.setItemTempCheck(allFlag);//设置全部与点击选中状态
                break;
            case R.id.tsTvPopular:
                // The choice is saved before re-sorting, because checkBarViewVisible reads the
                // mode back from the data center.
                TSGamesDataCenter.getInstance().putIsPopularSort(true);
                //置頂熱門聯賽
                changeSortStatus(true);
                // Only the adapter's current items are reordered; the list is not reloaded from
                // the data center, and the view jumps to the top.
                adapter.onChangeBySort(TSLeagueSortUtil.getPopularSortList(leagueGameType, adapter.getItemList()));
                tsRvLeague.scrollToPosition(0);
                checkBarViewVisible();
                break;
            case R.id.tsTvAlphabetically:
                TSGamesDataCenter.getInstance().putIsPopularSort(false);
                //置顶A-Z
                changeSortStatus(false);
                // Same as the popular case, but alphabetical, which can bring the letter side bar
                // back.
                adapter.onChangeBySort(TSLeagueSortUtil.getAlphabeticallySortList(adapter.getItemList()));
                tsRvLeague.scrollToPosition(0);
                checkBarViewVisible();
                break;
            case R.id.tsBtnLeagueCancel:
                dismiss();
                break;
            case R.id.tsBtnLeagueDetermine:
                //选定提交记录数据
                dismiss();
                TSGamesDataCenter tsGamesDataCenter = TSGamesDataCenter.getInstance();
                List<League> leagueLst = new ArrayList<>();
                boolean isAllNoSelected = true;
                // Walks the data center's list in order and matches adapter items by aid. Data
                // center entries with a null aid never match. A non-null tempCheck is copied into
                // check, and the matched adapter item is collected.
                for (League leagueItem : tsGamesDataCenter.getLeaguesList()) {
                    for (League leagueItem2 : adapter.getItemList()) {
                        if (leagueItem.getAid() != null && leagueItem.getAid().equals(leagueItem2.getAid())) {
                            if (leagueItem2.getTempCheck() != null) {
                                if (leagueItem2.getTempCheck()) {
                                    isAllNoSelected = false;
                                }
                                // Example: tempChecks A=false, B=true, C=null give A.check false,
                                // B.check true and C left unchanged, in data center order.
                                leagueItem2.setCheck(leagueItem2.getTempCheck());
                            }
                            leagueLst.add(leagueItem2);
                            break;
                        }
                    }
                }
                // When no item has tempCheck TRUE, the result is replaced by the adapter's
                // setItemCheck(true) list, so an empty selection becomes "all leagues".
                if (isAllNoSelected) {
                    leagueLst.clear();
                    leagueLst.addAll(adapter.setItemCheck(true));
                }
                // The confirmed list is stored first, then the odds list is rebuilt from it for
                // the outer adapter, which is refreshed and scrolled to the top.
                tsGamesDataCenter.setLeagueMap(leagueLst);

                tsGamesDataCenter.convertCtDataToOddsItemList(leagueAdapter, false);
                if (leagueAdapter != null) {
                    leagueAdapter.setDatas();
                    leagueAdapter.notifyDataSetChanged();
                }
                if (recyclerView != null) {
                    recyclerView.scrollToPosition(0);
                }
                break;
        }
    }

}
