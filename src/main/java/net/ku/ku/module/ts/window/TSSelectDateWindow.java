/*
 * Drop-down popup listing pass menu dates from TSGamesDataCenter; picking one closes it and
 * reports the PassMenu to WindowClickListener. A separate background view is shown with the popup
 * and hidden in onDismiss, and tapping a view with id vTopWindowBackground closes the popup.
 * showLeft toggles, refreshes the list and fits the height to the room below the anchor, while
 * showRight only positions and opens it.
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
import net.ku.ku.module.ts.adapter.TSSelectPassDateAdapter;
import net.ku.ku.module.ts.data.TSGamesDataCenter;
import net.ku.ku.module.ts.data.rs.rsBean.PassMenu;

public class TSSelectDateWindow extends PopupWindow implements PopupWindow.OnDismissListener, View.OnClickListener {

    private Context context;
    private View background;
    private WindowClickListener listener;
    private RecyclerView rvDate;
    private LinearLayout llArrow;
    private TSSelectPassDateAdapter adapter;

    public interface WindowClickListener {
        void onWindowClick(PassMenu selectDate);
    }

    /**
     * The layout manager set here always scrolls; setWindowHeight replaces it each time showLeft
     * runs.
     */
    public TSSelectDateWindow(Context context, View background, WindowClickListener listener) {
        super(context);
        this.context = context;
        this.listener = listener;
        this.background = background;
        background.setOnClickListener(this);
        List<PassMenu> passMenuList = TSGamesDataCenter.getInstance().getPassMenuList();

        View contentView = View.inflate(context, R.layout.ts_window_select_date, null);
        setContentView(contentView);

        setWidth((int) context.getResources().getDimension(R.dimen.ts_select_date_window_width));
        setFocusable(false);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setOnDismissListener(this);

        llArrow = contentView.findViewById(R.id.llArrow);
        rvDate = contentView.findViewById(R.id.tsRvDate);
        rvDate.setHasFixedSize(true);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context) {
            @Override
            public boolean canScrollVertically() {
                return true;
            }
        };
        rvDate.setLayoutManager(linearLayoutManager);

        adapter = new TSSelectPassDateAdapter(passMenuList, new TSSelectPassDateAdapter.OnItemClickListener() {
            @Override
            public void select(PassMenu passMenu) {
                // Dismisses before notifying, so the background is already hidden when the
                // listener runs.
                dismiss();
                listener.onWindowClick(passMenu);
            }
        });
        rvDate.setAdapter(adapter);
    }

    /**
     * Finds the largest row count, from size down to 1, whose height fits between y and the screen
     * bottom. That height is rows times (item height plus padding), plus 30dp. Example: rows of 40
     * px, 30dp as 90 px, 300 px free and 8 dates give 410, 370, 330, then 290, which fits, so 5
     * rows show and the list scrolls. If no count fits, the window gets the one-row height but
     * itemCount stays size. With size 0 the height is 30dp alone.
     */
    private void setWindowHeight(int size, int y) {
        int windowHeight = context.getResources().getDisplayMetrics().heightPixels - y;

        int desireHeight = (int) (context.getResources().getDimension(R.dimen.ts_select_date_item_height)
                + context.getResources().getDimension(R.dimen.ts_select_date_item_padding)) * size
                + AppApplication.convertDpToPixel(context, 30);
        int itemCount = size;

        // shrink the row count until the list fits below the anchor; keeps all rows if none fits
        for (int i = size; i > 0; i--) {
            desireHeight = (int) (context.getResources().getDimension(R.dimen.ts_select_date_item_height)
                    + context.getResources().getDimension(R.dimen.ts_select_date_item_padding)) * i
                    + AppApplication.convertDpToPixel(context, 30);
            if (windowHeight >= desireHeight) {
                itemCount = i;
                break;
            }
        }

        setHeight(desireHeight);
        int finalItemCount = itemCount;
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context) {
            @Override
            public boolean canScrollVertically() {
                return finalItemCount < size;
            }
        };
        rvDate.setLayoutManager(linearLayoutManager);
        ViewGroup.LayoutParams params = rvDate.getLayoutParams();
        // The list's own height adds 9dp rather than the window's 30dp.
        params.height = (int) (context.getResources().getDimension(R.dimen.ts_select_date_item_height)
                + context.getResources().getDimension(R.dimen.ts_select_date_item_padding)) * itemCount
                + AppApplication.convertDpToPixel(context, 9);
        rvDate.setLayoutParams(params);
    }

    /**
     * position is the index of the first PassMenu whose date equals date. With no match it ends at
     * the list size, and a null or empty date gives 0.
     */
    public void updateWindowList(boolean resetDate, String date) {
        List<PassMenu> passMenuList = TSGamesDataCenter.getInstance().getPassMenuList();
        int position = 0;
        if (date != null && !date.isEmpty()) {
            for(PassMenu passMenu : passMenuList) {
                if (passMenu.getDate().equals(date)) {
                    break;
                }
                position++;
            }
        }
        adapter.notifyData(passMenuList, resetDate, position);
    }

    /**
     * Toggles, so a call while open only closes it. The free height is measured from the anchor's
     * top on screen. The x offset centres on anchorButton less 11dp.
     */
    public void showLeft(View anchor, View anchorButton, String date) {
        if (isShowing()) {
            dismiss();
        } else {
            updateWindowList(false, date);
            int[] location = new int[2];
            anchor.getLocationOnScreen(location);
            setWindowHeight(adapter.getItemCount(), location[1]);
            int xOffset = (anchorButton.getLeft() + anchorButton.getWidth()/2 - AppApplication.convertDpToPixel(context, 11));
            showAsDropDown(anchor, xOffset, 0);
            background.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Opens without refreshing the list or recomputing the height, and does not toggle. Example at
     * 3 px per dp on a 1080 px screen with the anchor at x 900: xOffset is 180, the arrow padding
     * is -90 + 816 = 726, and the popup shifts by 180 - 849 = -669 px.
     */
    public void showRight(View anchor) {
        int xOffset = (int) (context.getResources().getDisplayMetrics().widthPixels - anchor.getX());
        int margin = -xOffset/2 + AppApplication.convertDpToPixel(context, 272);
        llArrow.setPadding(margin, 0, 0, 0);
        showAsDropDown(anchor, xOffset - AppApplication.convertDpToPixel(context, 283), -AppApplication.convertDpToPixel(context, 11));
        background.setVisibility(View.VISIBLE);
    }

    @Override
    public void onDismiss() {
        background.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.vTopWindowBackground) {
            dismiss();
        }
    }
}
