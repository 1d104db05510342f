/*
 * Shows a popup list of dates to choose from, anchored under a view. A separate background view is
 * made visible while the popup is shown, is hidden on every dismiss, and dismisses the popup when
 * tapped. Choosing a date closes the popup and reports the date and its flag to the
 * WindowClickListener. showLeft toggles the popup and fits its height to the space below the
 * anchor. showRight shifts the arrow by the anchor's position and shows without resizing.
 */
package net.ku.ku.module.ts.window;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import net.ku.ku.AppApplication;
import net.ku.ku.R;
import net.ku.ku.module.ts.adapter.TSGameResultSelectDateAdapter;

public class TSResultDateWindow extends PopupWindow implements PopupWindow.OnDismissListener
        , View.OnClickListener {

    private WindowClickListener listener;
    private Context context;
    private View background;
    private LinearLayout llArrow;
    private RecyclerView rvDate;
    private TSGameResultSelectDateAdapter adapter;

    public TSResultDateWindow(Context context, View background, WindowClickListener listener) {
        super(context);
        this.context = context;
        this.listener = listener;
        this.background = background;
        // onClick dismisses only for the view with the vTopWindowBackground id.
        this.background.setOnClickListener(this);

        View view = View.inflate(context, R.layout.ts_window_select_date, null);
        setContentView(view);
        setWidth((int) context.getResources().getDimension(R.dimen.ts_select_date_window_width));
        setFocusable(false);
        setTouchable(true);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setOnDismissListener(this);

        llArrow = view.findViewById(R.id.llArrow);
        rvDate = view.findViewById(R.id.tsRvDate);
        rvDate.setHasFixedSize(true);
        // The first layout manager never scrolls; setWindowHeight replaces it with one that
        // scrolls when items are cut off.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        };
        rvDate.setLayoutManager(linearLayoutManager);
        adapter = new TSGameResultSelectDateAdapter(new TSGameResultSelectDateAdapter.OnItemClickListener() {
            @Override
            public void select(String date, boolean isReal) {
                // Dismissing first runs onDismiss, hiding the background before the listener is
                // told.
                dismiss();
                listener.onWindowClick(date, isReal);
            }
        });
        rvDate.setAdapter(adapter);
    }

    // 動態設置框框高度
    private void setWindowHeight(int adapterListSize, int y) {
        // The space available runs from the anchor's top down to the bottom of the screen.
        int maxHeight = context.getResources().getDisplayMetrics().heightPixels - y;
        // 設置Window列表容器高度
        int height = (int) (context.getResources().getDimension(R.dimen.ts_select_date_item_height)
                + context.getResources().getDimension(R.dimen.ts_select_date_item_padding)) * adapterListSize
                + AppApplication.convertDpToPixel(context, 30);
        int size = adapterListSize;
        // Drops items until the popup fits. With 56px per item, 60px of extra space, 10 items and
        // 500px available, the height is 620, then 564, then 508, then 452 at 7 items. If even one
        // item does not fit, the full count is kept; an empty list keeps only the extra space.
        while (true) {
            // 沒有任何數量放得下時，維持原本的數量
            if (size <= 0) {
                size = adapterListSize;
                break;
            }
            height = (int) (context.getResources().getDimension(R.dimen.ts_select_date_item_height)
                    + context.getResources().getDimension(R.dimen.ts_select_date_item_padding)) * size
                    + AppApplication.convertDpToPixel(context, 30);
            if (maxHeight >= height) break;
            size--;
        }
        setHeight(height);

        // 設置 RecyclerView Layout Manager 是否可滾動
        int finalSize = size;
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context) {
            @Override
            public boolean canScrollVertically() {
                // The list scrolls only when fewer than all items fit.
                return finalSize < adapterListSize;
            }
        };
        rvDate.setLayoutManager(linearLayoutManager);

        // 設置 RecyclerView 實際高度
        ViewGroup.LayoutParams params = rvDate.getLayoutParams();
        // The list itself gets the same item height but 9dp of extra space instead of the window's
        // 30dp.
        params.height = (int) (context.getResources().getDimension(R.dimen.ts_select_date_item_height)
                + context.getResources().getDimension(R.dimen.ts_select_date_item_padding)) * size
                + AppApplication.convertDpToPixel(context, 9);
        rvDate.setLayoutParams(params);
    }

    public void updateWindowList(List<String> list, boolean reset) {
        adapter.updateAdapter(list, reset);
    }

    public void showLeft(View anchor, View parent) {
        if (this.isShowing()) {
            dismiss();
        } else {
            // The adapter is refreshed before its item count is used for sizing.
            adapter.notifyDataSetChanged();
            int[] location = new int[2];
            anchor.getLocationOnScreen(location);
            setWindowHeight(adapter.getItemCount(), location[1]);
            // The x offset is relative to the anchor's left and is based on the parent's
            // horizontal centre less 11dp.
            int xOffset = parent.getLeft() + parent.getWidth() / 2 - AppApplication.convertDpToPixel(context, 11);
            showAsDropDown(anchor, xOffset, 0);
            background.setVisibility(View.VISIBLE);
        }
    }

    public void showRight(View anchor) {
        // This uses anchor.getX(), which is relative to the anchor's parent. Unlike showLeft, it
        // does not toggle or resize.
        int pxToDown = (int) (context.getResources().getDisplayMetrics().widthPixels - anchor.getX());
        // With a width of 1080, an x of 800 and density 3, pxToDown is 280, the arrow padding is
        // 676 and the x offset is -569.
        int arrowPadding = -pxToDown / 2 + AppApplication.convertDpToPixel(context, 272);
        llArrow.setPadding(arrowPadding, 0, 0, 0);
        int xOffset = (pxToDown) - AppApplication.convertDpToPixel(context, 283);
        showAsDropDown(anchor, xOffset, -AppApplication.convertDpToPixel(context, 11));
        background.setVisibility(View.VISIBLE);
    }

    @Override
    public void onDismiss() {
        // This runs on every dismissal, whether from a selection, a tap on the background or a
        // repeated showLeft.
        background.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.vTopWindowBackground) {
            dismiss();
        }
    }

    public interface WindowClickListener {
        void onWindowClick(String date, boolean isReal);
    }
}
