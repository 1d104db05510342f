/*
 * Keeps a floating copy of a league row pinned over the top of the main RecyclerView while the
 * list scrolls. onFinishInflate finds the list and wires its layout manager, adapter, data
 * observer and scroll listener. A full data change and every scroll both end in
 * onScrollTsRecycleViewMain, which works out the league for the first visible row, builds or
 * rebinds a holder from the same adapter, adds it as a child and slides it up when the next row
 * reaches it. leagueStickerState is shared by that method, the header click listener and
 * findAndPerformClickSticker; it holds the last step taken and the bound index.
 */
package net.ku.ku.module.ts.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.view.NestedScrollingParent2;
import androidx.core.view.NestedScrollingParentHelper;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import net.ku.ku.R;
import net.ku.ku.module.ts.adapter.RecycleLeagueAdapter;
import net.ku.ku.module.ts.data.TSOddsItem;
import net.ku.ku.module.ts.util.TsLinearLayoutManager;
import net.ku.ku.value.Constant;

public class TSMainContentLayout extends FrameLayout implements NestedScrollingParent2 {

    public RecyclerView tsRecycleViewMain;
    public RecycleLeagueAdapter leagueAdapter;

    /**
     * Floating header holder, created by leagueAdapter and added as a child of this layout; null
     * while no header is shown.
     */
    public RecyclerView.ViewHolder stickyHeaderViewHolder = null;
    /**
     * View type the header holder was built for; INVALID_TYPE until the first build. It is only
     * ever set to ITEM_TYPE_LEAGUE, so after the first build only a null holder forces a rebuild.
     */
    int  stickyHeaderViewType = RecyclerView.INVALID_TYPE;
    /**
     * Holds a state code plus the adapter index the sticky header is bound to. It starts in
     * UnInit, before anything is bound.
     */
    final LeagueStickerState leagueStickerState = new LeagueStickerState(LeagueStickerState.UnInit);
    /**
     * Used to find the first visible position and to jump the list to a league row when the header
     * is clicked.
     */
    LinearLayoutManager layoutManager;

    /**
     * Created in setTsRecycleViewMain, so it exists only after inflation has finished.
     */
    NestedScrollingParentHelper nestedScrollingParentHelper;

    public TSMainContentLayout(@NonNull Context context) {
        super(context);
    }

    public TSMainContentLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public TSMainContentLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The inflated layout must contain this id, because setTsRecycleViewMain uses the list at
        // once.
        tsRecycleViewMain = findViewById(R.id.tsRecycleViewMain);
        setTsRecycleViewMain();
    }

    // -----------------------------------------------------------------------------------------
    // Recycle view
    // -----------------------------------------------------------------------------------------

    /**
     * 1. RecycleLeagueAdapter
     * 2. AdapterDataObserver
     * 3. OnScrollListener
     */
    void setTsRecycleViewMain() {
        nestedScrollingParentHelper = new NestedScrollingParentHelper(this);

        layoutManager = new TsLinearLayoutManager(getContext());
        layoutManager.setSmoothScrollbarEnabled(true);
        layoutManager.setAutoMeasureEnabled(false);
        tsRecycleViewMain.setLayoutManager(layoutManager);
        tsRecycleViewMain.setHasFixedSize(true);
        tsRecycleViewMain.setNestedScrollingEnabled(true);
        tsRecycleViewMain.setVerticalScrollBarEnabled(false);

        //  RecycleLeagueAdapter
        leagueAdapter = new RecycleLeagueAdapter(getContext(), tsRecycleViewMain);
        tsRecycleViewMain.setAdapter(leagueAdapter);
        tsRecycleViewMain.setItemAnimator(new CustomItemAnimator());
        // Removed rows disappear with no delay, so the header recomputed after a change does not
        // sit over a fading row.
        tsRecycleViewMain.getItemAnimator().setRemoveDuration(0);

        leagueAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeChanged(int positionStart, int itemCount) {
                Constant.LOGGER_TS.warn("positionStart:{} itemCount:{}", positionStart, itemCount);
                super.onItemRangeChanged(positionStart, itemCount);
            }

            @Override
            public void onChanged() {
                Constant.LOGGER_TS.warn("onChanged...");
                // A full reset marks DataOnChanged; if position 0 now has ITEM_TYPE_NULL, the
                // header is dropped before the position is worked out again.
                leagueStickerState.setValue(LeagueStickerState.DataOnChanged);

                if (TSOddsItem.ITEM_TYPE_NULL == leagueAdapter.getItemViewType(0)) {
                    if (stickyHeaderViewHolder != null && stickyHeaderViewHolder.itemView != null){
                        removeView(stickyHeaderViewHolder.itemView);
                    }
                    stickyHeaderViewHolder = null;
                }
                // Rebuilds or rebinds the header against the new data without waiting for a
                // scroll.
                onScrollTsRecycleViewMain();
            }
        });


        // OnScrollListener
        tsRecycleViewMain.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                Constant.LOGGER_TS.debug("leagueStickerState.getValue:{}", leagueStickerState.getValue());
                // OnScrolled is one of the states findAndPerformClickSticker accepts, so a click
                // after a plain scroll can still go through.
                leagueStickerState.setValue(LeagueStickerState.OnScrolled);
                // Runs on every scroll step, so the header's binding and offset follow the list
                // pixel by pixel.
                onScrollTsRecycleViewMain();
            }
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) { }
        });
    }

    /**
     * Drops the header and recomputes at once, so a new header is built straight away if the first
     * visible row still maps to a league.
     */
    public void removeHeader() {
        if (stickyHeaderViewHolder != null && stickyHeaderViewHolder.itemView != null){
            removeView(stickyHeaderViewHolder.itemView);
        }
        stickyHeaderViewHolder = null;
        onScrollTsRecycleViewMain();
    }

    @Override
    public boolean onStartNestedScroll(@NonNull View child, @NonNull View target, int axes, int type) {
        // Only vertical nested scrolls are accepted; any other axis is refused.
        return axes == ViewCompat.SCROLL_AXIS_VERTICAL; //非垂直捲動，不作事
    }

    @Override
    public void onNestedScrollAccepted(@NonNull View child, @NonNull View target, int axes, int type) {
        nestedScrollingParentHelper.onNestedScrollAccepted(child, target, axes, type);
    }

    @Override
    public void onStopNestedScroll(@NonNull View target, int type) {
        nestedScrollingParentHelper.onStopNestedScroll(target, type);
    }

    /**
     * Consumes nothing, so the RecyclerView keeps the whole scroll distance.
     */
    @Override
    public void onNestedScroll(@NonNull View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed, int type) { }

    @Override
    public void onNestedPreScroll(@NonNull View target, int dx, int dy, @NonNull int[] consumed, int type) { }

    /**
     * Finds the league that owns the first visible row and shows it as the header. The index of
     * that row, or of its parent league, becomes stickerIdx. Only a league type goes on to build
     * or rebind the holder and set its Y offset.
     */
    void onScrollTsRecycleViewMain() {
        int firstVisibleItemIndex = layoutManager.findFirstVisibleItemPosition();
        //  當leagueAdapter item移除 會出現以下情況
        //  item總數 少於 黏貼header的leagueStickerState.getStickerIdx()
        //  確保 stickerIdx 與實際數據一致，若不一致delete, 這裡不在傳遞stickerIdx
        if (leagueStickerState.getStickerIdx() >= leagueAdapter.getItemCount() && null != stickyHeaderViewHolder){
            if (stickyHeaderViewHolder.itemView != null) {
                removeView(stickyHeaderViewHolder.itemView);
                leagueStickerState.setValue(LeagueStickerState.RemoveViewed);
            }
            stickyHeaderViewHolder = null;
            // Returns without choosing a new league. Example: the header is bound to index 12 and
            // the list shrinks to 10 items, so 12 >= 10 and the header is removed. The next scroll
            // or data change builds it again.
            return;
        }
        if (firstVisibleItemIndex < 0 || firstVisibleItemIndex >= leagueAdapter.getItemCount()) {
            // 先判斷firstVisibleItemIndex有效，再看visibleItems第一項是league還是game
            return;
        }

        int newStickyHeaderViewType = RecyclerView.INVALID_TYPE;
        int stickerIdx=-1;
        //
        // RecyclerView 由於回收，所以ViewHolder 是和 index 相比對的
        //
        // 用 index 找 firstVisibleItemViewHolder
        // 然後由 現在看到的 firstVisibleItemViewHolder 找 League ViewHolder
        // ViewHolder 和 index 是一樣的東西
        //
        if (TSOddsItem.ITEM_TYPE_LEAGUE == leagueAdapter.getItemViewType(firstVisibleItemIndex)) {
            // Example: the first visible row is a game at index 5 whose parent league sits at
            // index 3, so stickerIdx becomes 3. If the parent is not in the adapter, the index
            // falls back to 0 with ITEM_TYPE_NULL, and the check below then returns.
            stickerIdx = firstVisibleItemIndex;
            newStickyHeaderViewType = leagueAdapter.getItemViewType(firstVisibleItemIndex);
        } else {
            //抓上一個League資料
            TSOddsItem item = leagueAdapter.getTSOddsItem(firstVisibleItemIndex);
            TSOddsItem parent;
            if (null != item && null != (parent = item.getParent())) {
                stickerIdx = leagueAdapter.indexOf(parent);
                if (-1 != stickerIdx) {
                    newStickyHeaderViewType = parent.getItemType();
                } else {
                    stickerIdx = 0;
                    newStickyHeaderViewType = TSOddsItem.ITEM_TYPE_NULL;
                }
            }else{
                Constant.LOGGER_TS.warn("Should not happen, check why no parent.");
                stickerIdx = 0;
                newStickyHeaderViewType = TSOddsItem.ITEM_TYPE_NULL;
            }
        }

        //
        // 準備 顯示 黏貼的Header
        //
        if (newStickyHeaderViewType != TSOddsItem.ITEM_TYPE_LEAGUE) return;

        //
        // re-make header view holder
        //
        if (stickyHeaderViewHolder == null || stickyHeaderViewType != newStickyHeaderViewType) {
            //
            // re-draw sticker when item type changed.
            //
            stickyHeaderViewType = newStickyHeaderViewType;
            if (stickyHeaderViewHolder != null && stickyHeaderViewHolder.itemView != null) {
                this.removeView(stickyHeaderViewHolder.itemView);
                stickyHeaderViewHolder = null;
                leagueStickerState.setValue(LeagueStickerState.RemoveViewed);
            }

            switch (stickyHeaderViewType) {
                case TSOddsItem.ITEM_TYPE_LEAGUE -> {
                    // The holder is created with this layout as parent and is bound by hand to
                    // stickerIdx.
                    stickyHeaderViewHolder = leagueAdapter.createViewHolder(this, stickyHeaderViewType);
                    leagueAdapter.onBindViewHolder(stickyHeaderViewHolder, stickerIdx);
                    // Recording the index here makes the rebind block below see an equal index, so
                    // it only rebinds and does not replace the listener.
                    leagueStickerState.setValueWithStickerIdx(LeagueStickerState.OnBindViewHolder, stickerIdx);
                    if (stickyHeaderViewHolder instanceof RecycleLeagueAdapter.LeagueViewHolder viewHolder) {

                        // If the list has scrolled past the header's league row, the click calls
                        // the adapter with a null holder and jumps so that row is first, with
                        // offset 0. Otherwise it clicks the real row through
                        // findAndPerformClickSticker.
                        View.OnClickListener clickListener = new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                leagueStickerState.setValue(LeagueStickerState.StickerClicked);
                                int firstPosition = layoutManager.findFirstVisibleItemPosition();
                                viewHolder.rlTsGameListAllianceMain.setOnClickListener(this);
                                if (leagueStickerState.getStickerIdx() != firstPosition) {
                                    // 非 在移除當前header，就是和 上個header 相同，否則i position 的 league 不會動
                                    // 切換到 上一個 League item
                                    int idx = leagueStickerState.getStickerIdx();
                                    leagueAdapter.clickTsGameListAllianceMain(null, idx);
                                    layoutManager.scrollToPositionWithOffset(idx, 0);
                                    leagueStickerState.setValue(LeagueStickerState.ClickAndStartScrollToPosition);
                                } else {
                                    findAndPerformClickSticker();
                                }
                            }
                        };
                        viewHolder.rlTsGameListAllianceMain.setOnClickListener(clickListener);
                    }
                    // Added last, so this FrameLayout draws it on top of the RecyclerView.
                    this.addView(stickyHeaderViewHolder.itemView);
                }
            }
        }

        //
        // re-bind view holder when item type changed.
        //
        if (stickyHeaderViewHolder != null) {
            switch (stickyHeaderViewType) {
                case TSOddsItem.ITEM_TYPE_LEAGUE -> {
                    // A different league has reached the top: bind to it, record the new index,
                    // install the same click behaviour and reset the offset.
                    if (leagueStickerState.getStickerIdx()!=stickerIdx) {
                        leagueAdapter.onBindViewHolder(stickyHeaderViewHolder, stickerIdx);
                        leagueStickerState.setValueWithStickerIdx(LeagueStickerState.OnBindViewHolder, stickerIdx);
                        if (stickyHeaderViewHolder instanceof RecycleLeagueAdapter.LeagueViewHolder viewHolder) {
                            View.OnClickListener clickListener = new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    leagueStickerState.setValue(LeagueStickerState.StickerClicked);
                                    int firstPosition = layoutManager.findFirstVisibleItemPosition();
                                    viewHolder.rlTsGameListAllianceMain.setOnClickListener(this);
                                    if (leagueStickerState.getStickerIdx() != firstPosition) {
                                        // 非 在移除當前header，就是和 上個header 相同，否則i position 的 league 不會動
                                        // 切換到 上一個 League item
                                        int idx = leagueStickerState.getStickerIdx();
                                        leagueAdapter.clickTsGameListAllianceMain(null, idx);
                                        layoutManager.scrollToPositionWithOffset(idx, 0);
                                        leagueStickerState.setValue(LeagueStickerState.ClickAndStartScrollToPosition);
                                    } else {
                                        findAndPerformClickSticker();
                                    }
                                }
                            };
                            viewHolder.rlTsGameListAllianceMain.setOnClickListener(clickListener);
                            viewHolder.rlTsGameListAllianceMain.setY(0);
                        }
                    } else {
                        // Same league: rebind anyway so that changed content shows.
                        leagueAdapter.onBindViewHolder(stickyHeaderViewHolder, stickerIdx);
                    }
                    if( stickyHeaderViewHolder instanceof RecycleLeagueAdapter.LeagueViewHolder headerViewHolder ){
                        // 让sticky隐藏在RecyclerView的下方，更改sticky的內容，會再次觸發這邊，需在修正一次頂部的位置
                        // 决定是否需要 向上滚动
                        // 下一個ViewHolder (有可能是記錄)
                        RecyclerView.ViewHolder nextViewHolder = tsRecycleViewMain.findViewHolderForAdapterPosition(firstVisibleItemIndex+1);
                        // Push-up effect. Example: the header row is 40 px tall and the next row,
                        // of view type 0, has its top at 25. Then Y = 25 - 40 = -15 and the header
                        // slides 15 px up. Otherwise Y returns to 0.
                        if( nextViewHolder != null
                                && nextViewHolder.itemView.getTop() <= headerViewHolder.rlTsGameListAllianceMain.getBottom()
                                && 0 == nextViewHolder.getItemViewType()
                        ){
                            // header 向上移
                            headerViewHolder.rlTsGameListAllianceMain.setY(nextViewHolder.itemView.getTop()-headerViewHolder.rlTsGameListAllianceMain.getHeight());
                        } else {
                            headerViewHolder.rlTsGameListAllianceMain.setY(0); // 需在修正一次頂部的位置
                        }
                    }
                }
            }
        }
    }

    /**
     * Clicks the real league row behind the header, but only from StickerClicked,
     * ClickAndStartScrollToPosition or OnScrolled. Setting FindAndPerformClickSticker first stops a
     * repeat from the same gesture. Nothing happens if that row is not laid out or
     * is not a league holder.
     */
    private void findAndPerformClickSticker() {
        if( leagueStickerState.getValue() != LeagueStickerState.ClickAndStartScrollToPosition &&
                leagueStickerState.getValue() != LeagueStickerState.OnScrolled &&
                leagueStickerState.getValue() != LeagueStickerState.StickerClicked) {
            return;
        }
        leagueStickerState.setValue(LeagueStickerState.FindAndPerformClickSticker);
        // Looks up the holder at the header's index, not at the first visible position. It is null
        // when that row is not laid out.
        RecyclerView.ViewHolder firstVisibleItemViewHolder = tsRecycleViewMain.findViewHolderForAdapterPosition(leagueStickerState.getStickerIdx());
        Constant.LOGGER_TS.warn("(null != firstVisibleItemViewHolder):{} StickerIdx:{}", (null != firstVisibleItemViewHolder), leagueStickerState.getStickerIdx());
        if( !(firstVisibleItemViewHolder instanceof RecycleLeagueAdapter.LeagueViewHolder viewHolder) ) {
            return;
        }
        // Passes the real holder, unlike the scroll branch of the click listener, which passes
        // null.
        leagueAdapter.clickTsGameListAllianceMain( viewHolder, leagueStickerState.getStickerIdx() );
    }
}
