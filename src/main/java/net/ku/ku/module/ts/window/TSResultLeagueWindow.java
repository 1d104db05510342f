/*
 * Shows a bubble-shaped popup where the user picks which result leagues to keep, sorted either by
 * popularity or alphabetically. A caller passes the full league list through onChange or
 * onChangeBySort. reset then sorts a copy into GameResultLeagueAdapter, sizes the popup and
 * decides whether the letter side bar is shown. Checks made in the list stay tentative until the
 * confirm button copies them onto the stored leagues and passes that list to WindowClickListener.
 * The sort mode is stored in TSGamesDataCenter, and every reset and bar check reads it from there.
 */
package net.ku.ku.module.ts.window;

import android.app.Activity;
import android.content.Context;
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
import net.ku.ku.module.ts.adapter.GameResultLeagueAdapter;
import net.ku.ku.module.ts.data.TSGamesDataCenter;
import net.ku.ku.module.ts.data.api.response.GetGameResultResp.ListGameResultAllianceInfo;
import net.ku.ku.module.ts.util.TSGetResourcesUtil;
import net.ku.ku.module.ts.util.TSLeagueSortUtil;
import net.ku.ku.module.ts.view.LeagueSideBarView;
import net.ku.ku.util.android.BubbleArrowLayout;

public class TSResultLeagueWindow extends TSPopMenuWindow implements View.OnClickListener {

    private WindowClickListener listener;

    private LeagueSideBarView barView;
    private TextView tsTvPopular; //聯盟熱門部分
    private TextView tsTvAlphabetically; //聯盟英文字母排序部分
    private AppCompatImageView tsImgAll; //全部(全選)icon
    private LinearLayout llArrow;
    private RecyclerView tsRvLeague;
    /**
     * Kept in step with the adapter through onSelectAllState callbacks, reset() and the "all" row
     * click, and drives the check icon on tsImgAll.
     */
    private boolean allFlag = true; //全選狀態
    private GameResultLeagueAdapter adapter;
    /**
     * Leagues in the order the caller supplied them. reset sorts only a copy, so the confirm
     * button reports leagues in this order.
     */
    private List<ListGameResultAllianceInfo> leagueList = new ArrayList<>();

    public interface WindowClickListener {
        void onLeagueDetermine(List<ListGameResultAllianceInfo> league);
    }

    public TSResultLeagueWindow(Activity activity, WindowClickListener listener) {
        super(activity);
        //初始化
        this.listener = listener;
    }

    /**
     * Builds the view tree: a bubble with 10dp content padding and a 20dp arrow becomes the popup
     * content, the league layout is inflated into it, and the clickable rows and buttons all route
     * to onClick. The adapter callback keeps allFlag and the all-row icon in line with the item
     * checks.
     */
    @Override
    public void initMergeContent(Context context) {
        BubbleArrowLayout bubbleView = createBubbleArrowLayout(context);

        mDecorView.addView(bubbleView);

        mContentView = bubbleView;

        int internalPadding = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 10, displayMetrics);
        bubbleView.setContentPadding(internalPadding);

        int arrowSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                20, displayMetrics);
        bubbleView.setArrowSize(arrowSize);

        View contentView = LayoutInflater.from(context).inflate(R.layout.ts_windos_league, bubbleView, true);

        tsTvPopular = contentView.findViewById(R.id.tsTvPopular);
        tsTvPopular.setOnClickListener(TSResultLeagueWindow.this);
        drawableLeft(context, tsTvPopular, R.drawable.ts_concentric_circle);

        tsTvAlphabetically = contentView.findViewById(R.id.tsTvAlphabetically);
        tsTvAlphabetically.setOnClickListener(TSResultLeagueWindow.this);
        drawableLeft(context, tsTvAlphabetically, R.drawable.ts_single_circle);

        contentView.findViewById(R.id.tsLayoutAll).setOnClickListener(TSResultLeagueWindow.this);
        contentView.findViewById(R.id.tsLayoutWindowTop).setOnClickListener(TSResultLeagueWindow.this);

        tsImgAll = contentView.findViewById(R.id.tsImgAll);
        llArrow = contentView.findViewById(R.id.llArrow);

        tsRvLeague = contentView.findViewById(R.id.tsRvLeague);
        tsRvLeague.setHasFixedSize(true);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
        tsRvLeague.setLayoutManager(linearLayoutManager);

        adapter = new GameResultLeagueAdapter(new GameResultLeagueAdapter.OnItemClickListener() {
            @Override
            public void onSelectAllState(boolean isSelectAll) {
                allFlag = isSelectAll;
                if (allFlag) {
                    tsImgAll.setImageDrawable(tsImgAll.getContext().getResources().getDrawable(R.drawable.ts_svg_ic_btn_check));
                } else {
                    tsImgAll.setImageDrawable(null);
                }
            }

            @Override
            public void onItemClick(ListGameResultAllianceInfo league) {

            }
        });

        tsRvLeague.setAdapter(adapter);

        contentView.findViewById(R.id.tsBtnLeagueCancel).setOnClickListener(TSResultLeagueWindow.this);
        contentView.findViewById(R.id.tsBtnLeagueDetermine).setOnClickListener(TSResultLeagueWindow.this);

        barView = contentView.findViewById(R.id.barView);
        // Scrolls so the first league under the touched letter sits at the top, then reads back
        // the letter of the top row and highlights it on the bar. A letter with no league returns
        // -1 and does nothing.
        barView.setOnLetterChangeListener(letter -> {
            int position = getSortLettersFirstPosition(letter);
            if (position != -1) {
                if (tsRvLeague.getLayoutManager() instanceof LinearLayoutManager) {
                    ((LinearLayoutManager) tsRvLeague.getLayoutManager()).scrollToPositionWithOffset(position, 0);
                    View childView = tsRvLeague.getChildAt(0);
                    // Probes a point a quarter of a row down plus 9 px. For a 40 px row that is 19
                    // px, so the row counted as current is the one mostly in view at the top.
                    View topSelectedView = tsRvLeague.findChildViewUnder(childView.getMeasuredWidth() / 2, (childView.getMeasuredHeight() / 4) + 9);
                    String text = adapter.getItemList().get(tsRvLeague.getChildAdapterPosition(topSelectedView)).getS_Letters();
                    barView.setLettersPos(text.substring(0, 1).toUpperCase());
                } else {
                    tsRvLeague.getLayoutManager().scrollToPosition(position);
                }
            }
        });

        // Keeps the bar highlight on the letter of the topmost row while the list scrolls. This is
        // skipped whenever the bar is hidden.
        tsRvLeague.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (barView.getVisibility() == View.VISIBLE) {
                    View childView = tsRvLeague.getChildAt(0);
                    View topSelectedView = recyclerView.findChildViewUnder(recyclerView.getWidth() / 2, (childView.getMeasuredHeight() / 4) + 9);
                    String text = adapter.getItemList().get(recyclerView.getChildAdapterPosition(topSelectedView)).getS_Letters();
                    barView.setLettersPos(text.substring(0, 1).toUpperCase());
                }
            }
        });

    }

    /**
     * Appends each league's 1-based position, zero-padded to four digits, to its S_dj. Index 0
     * with S_dj "A" becomes "A0001", and index 11 gains "0012". The caller's objects are changed
     * in place, and each call appends again.
     */
    public void onChange(List<ListGameResultAllianceInfo> leagueList) {
        for (int i=0; i<leagueList.size(); i++) {
            leagueList.get(i).setS_dj(leagueList.get(i).getS_dj() + String.format("%04d", (i+1)));
        }
        this.leagueList = leagueList;
        reset();
    }

    /**
     * Same as onChange, but leaves S_dj unchanged.
     */
    public void onChangeBySort(List<ListGameResultAllianceInfo> leagueList) {
        this.leagueList = leagueList;
        reset();
    }

    /**
     * Sorts a copy of leagueList in the stored sort mode and gives the adapter its own list, so
     * sorting never reorders leagueList. allFlag is then read back from the adapter, and the
     * all-row icon follows it.
     */
    private void reset() {
        List<ListGameResultAllianceInfo> list = new ArrayList<>();
        list.addAll(leagueList);
        boolean popularSort = TSGamesDataCenter.getInstance().isPopularSort();
        changeSortStatus(popularSort);
        list = popularSort ? TSLeagueSortUtil.getPopularSortListForResult(list) : TSLeagueSortUtil.getAlphabeticallySortListForResult(list);
        adapter.onChange(new ArrayList<>(list));
        allFlag = adapter.isSelectAll();
        if (allFlag) {
            tsImgAll.setImageDrawable(tsImgAll.getContext().getResources().getDrawable(R.drawable.ts_svg_ic_btn_check));
        } else {
            tsImgAll.setImageDrawable(null);
        }
        // Must come before checkBarViewVisible, which shows the bar only when this call has made
        // llArrow visible.
        resetHeight(10);
        checkBarViewVisible();
    }

    /**
     * Sizes the popup for at most defaultRows list rows. With more items the list scrolls, and the
     * arrow strip is shown with its height added. Example: 14 items with defaultRows 10 count as
     * 10 rows plus the arrow, while 6 items count as 6 rows with no arrow. The title, divider,
     * button bar and a 2dp allowance are always added, and the width is 85% of the screen.
     */
    private void resetHeight(int defaultRows) {
        int rows = adapter.getItemCount();
        float arrowHeight;
        if (rows > defaultRows) {
            arrowHeight = activity.getResources().getDimension(R.dimen.league_window_arrow_height)
                    + activity.getResources().getDimension(R.dimen.league_window_arrow_margin_bottom);
            rows = defaultRows;
            llArrow.setVisibility(View.VISIBLE);
        } else {
            arrowHeight = 0;
            llArrow.setVisibility(View.GONE);
        }
        contentHeight = (int) (activity.getResources().getDimension(R.dimen.league_window_item_view_height)*rows
                + (activity.getResources().getDimension(R.dimen.league_window_title_height)
                + activity.getResources().getDimension(R.dimen.league_window_title_line_height))
                + (activity.getResources().getDimension(R.dimen.league_window_bottom_btn_height)
                + activity.getResources().getDimension(R.dimen.league_window_bottom_btn_padding_top)
                + activity.getResources().getDimension(R.dimen.league_window_bottom_btn_padding_bottom))
                + arrowHeight) + AppApplication.convertDpToPixel(activity, 2);

        contentWidth = (int) (displayMetrics.widthPixels * 0.85);

        tsRvLeague.scrollToPosition(0);

        notifyContentChange();
    }

    /**
     * Toggles, so a call while the popup is open only closes it. When the 10-row height is taller
     * than the room above the anchor, the popup is sized again for 7 rows. The bar check then
     * repeats, because 8 items, for example, show no arrow at 10 rows but do at 7.
     */
    public void showAsDropUp(View anchor, int mask, int xOffset, int yOffset, int arrowX, int arrowY) {
        if (isShowing()) {
            dismiss();
        } else {
            reset();
            if (contentHeight > getMaxHeight(anchor)) {
                resetHeight(7);
            }
            checkBarViewVisible();
            show(anchor, mask, xOffset, BubbleArrowLayout.BubbleLegOrientation.BOTTOM, yOffset, arrowX);
            tsRvLeague.setScrollbarFadingEnabled(true);
        }
    }

    /**
     * Room above the anchor is its top on screen minus the status bar, plus 1dp, less the
     * content's vertical padding. As a side effect it sets the bubble leg to the bottom. With a
     * null anchor, the last stored anchor location is used.
     */
    private int getMaxHeight(View anchor) {
        if (applyWindowBelowStatusBar) {
            applyWindowBelowStatusBar();
        }
        if (anchor != null) {
            anchor.getLocationOnScreen(tmpAnchorLocation);
        }
        if (mContentView instanceof BubbleArrowLayout) {
            ((BubbleArrowLayout) mContentView).setBubbleOrientation(BubbleArrowLayout.BubbleLegOrientation.BOTTOM);
        }
        return tmpAnchorLocation[1] - statusBarHeight + AppApplication.convertDpToPixel(activity, 1) - mContentView.getPaddingTop() - mContentView.getPaddingBottom();
    }

    /**
     * setCompoundDrawables draws nothing for a drawable without bounds, so the icon first gets a
     * square size from league_window_top_circle_size.
     */
    private void drawableLeft(Context context, TextView textView, int r) {
        Drawable drawable = context.getResources().getDrawable(r);
        float width = context.getResources().getDimension(R.dimen.league_window_top_circle_size);
        drawable.setBounds(0, 0, (int) width, (int) width);
        textView.setCompoundDrawables(drawable, null, null, null);
    }

    /**
     * Resets both options to the single circle, then marks the chosen one with the concentric
     * circle, so exactly one looks selected.
     */
    private void changeSortStatus(boolean isPopularSort) {
        drawableLeft(activity,tsTvAlphabetically, R.drawable.ts_single_circle);
        drawableLeft(activity,tsTvPopular, R.drawable.ts_single_circle);
        if (isPopularSort) {
            drawableLeft(activity,tsTvPopular, R.drawable.ts_concentric_circle);
        } else {
            drawableLeft(activity,tsTvAlphabetically, R.drawable.ts_concentric_circle);
        }
    }

    //熱門不顯示BarView
    private void checkBarViewVisible() {
        // The bar needs alphabetical mode, at least one letter and a list long enough to scroll
        // (llArrow visible). setFirstPos gets the letter of the first checked league. The
        // one-pixel scrollBy nudges the list so the scroll listener can set the highlight from the
        // actual top row.
        if (!TSGamesDataCenter.getInstance().isPopularSort()) {
            Pair<List<String>, String> letters = getLetters(adapter.getItemList());
            if (letters.first.size() > 0 && llArrow.getVisibility() == View.VISIBLE) {
                barView.setData(letters.first);
                barView.setVisibility(View.VISIBLE);
                barView.setFirstPos(letters.second);
                tsRvLeague.scrollBy(0, 1);
            } else {
                barView.setVisibility(View.GONE);
            }
        } else {
            barView.setVisibility(View.GONE);
        }
    }

    /**
     * Returns the bar letters from TSLeagueSortUtil plus the upper-cased first letter of the first
     * tentatively checked league in list order. If none is checked, the second value is an empty
     * string.
     */
    private Pair<List<String>, String> getLetters(List<ListGameResultAllianceInfo> originData) {
        List<ListGameResultAllianceInfo> sortList = new ArrayList<>(originData);
        List<String> sortLetters = TSLeagueSortUtil.getGameResultLetterList(sortList);
        String firstPosLetter = "";
        for(ListGameResultAllianceInfo info : sortList) {
            if (info.getTempCheck()) {
                firstPosLetter = info.getS_Letters().substring(0, 1).toUpperCase();
                break;
            }
        }
        return new Pair<>(sortLetters, firstPosLetter);
    }

    /**
     * Scans for the first item whose upper-cased first letter equals text. For "#" it instead
     * matches the first item whose first character TSGetResourcesUtil.isInt accepts. Returns -1
     * for a null or empty list or when nothing matches. Each S_Letters must be non-empty for
     * substring(0,1).
     */
    public int getSortLettersFirstPosition(String text) {
        int index = -1;
        if (adapter.getItemList() != null && !adapter.getItemList().isEmpty()) {
            for (int i = 0; i < adapter.getItemList().size(); i++) {
                if (adapter.getItemList().get(i).getS_Letters().substring(0,1).toUpperCase().equals(text)
                        || (text.equals("#") && TSGetResourcesUtil.isInt(adapter.getItemList().get(i).getS_Letters().substring(0,1).toUpperCase()))) {
                    index = i;
                    break;
                }
            }
        }
        return index;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tsLayoutAll:  //點擊全部(整排點擊)
                // Only tentative checks change here; nothing is committed until confirm.
                allFlag = !allFlag;
                if (allFlag) {
                    tsImgAll.setImageDrawable(v.getContext().getResources().getDrawable(R.drawable.ts_svg_ic_btn_check));
                } else {
                    tsImgAll.setImageDrawable(null);
                }
                adapter.setItemTempCheck(allFlag);
                break;
            case R.id.tsBtnLeagueCancel: //聯盟button(取消)
                dismiss();
                break;
            case R.id.tsBtnLeagueDetermine: //聯盟button(確認)
                dismiss();
                // Commits each adapter item's tentative check onto its match in a copy of
                // leagueList, found through indexOf. Every adapter item must therefore be present
                // in leagueList, or get(-1) throws. The copy holds the same league objects, so the
                // stored leagues change too. When nothing is checked, the adapter is set back to
                // all checked and the whole stored list is reported instead.
                List<ListGameResultAllianceInfo> leagueList = new ArrayList<>();
                leagueList.addAll(this.leagueList);
                boolean allFalse = true;
                for (ListGameResultAllianceInfo league : adapter.getItemList()) {
                    if (league.getTempCheck()) {
                        allFalse = false;
                    }
                    leagueList.get(leagueList.indexOf(league)).setCheck(league.getTempCheck());
                }
                if (allFalse) {
                    adapter.setItemCheck(true);
                    leagueList.clear();
                    leagueList.addAll(this.leagueList);
                }
                if (listener != null) {
                    listener.onLeagueDetermine(leagueList);
                }
                break;
            case R.id.tsTvPopular:  //排序(熱門)
                // Stores the mode first, since reset and checkBarViewVisible read it from
                // TSGamesDataCenter. The adapter's current items are re-sorted rather than
                // leagueList.
                TSGamesDataCenter.getInstance().putIsPopularSort(true);
                changeSortStatus(true);
                adapter.onChangeBySort(TSLeagueSortUtil.getPopularSortListForResult(adapter.getItemList()));
                tsRvLeague.scrollToPosition(0);
                checkBarViewVisible();
                break;
            case R.id.tsTvAlphabetically: //排序(a-z)
                TSGamesDataCenter.getInstance().putIsPopularSort(false);
                changeSortStatus(false);
                adapter.onChangeBySort(TSLeagueSortUtil.getAlphabeticallySortListForResult(adapter.getItemList()));
                tsRvLeague.scrollToPosition(0);
                checkBarViewVisible();
                break;
        }
    }
}
