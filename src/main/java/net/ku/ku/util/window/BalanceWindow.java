/*
 * Shows a drop-down popup under the main title bar that lists the main account balance and each
 * platform's balance, with buttons to transfer balances back. Its width and the height cap come
 * from pre-draw listeners that measure the activity's title bar and main frame once. show()
 * decides whether to ask the listener for a full balance refresh, for refreshes of only the
 * pending game types, or for nothing. The caller then feeds results back through
 * updateServiceList, getBalanceError and updateAnchorBalance. The displayed total sums the main
 * balance with every platform balance that is neither in maintenance nor loading.
 */
package net.ku.ku.util.window;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import net.ku.ku.AppApplication;
import net.ku.ku.R;
import net.ku.ku.activity.main.KuCache;
import net.ku.ku.activity.main.MainActivityKt;
import net.ku.ku.activity.main.adapter.BalanceAdapter;
import net.ku.ku.data.api.response.DataResp;
import net.ku.ku.data.api.response.ErrorResp;
import net.ku.ku.data.api.response.GetAnchorBalanceResp;
import net.ku.ku.data.api.response.GetBalanceResp;
import net.ku.ku.data.bean.TransferItem;
import net.ku.ku.util.ClickUtil;
import net.ku.ku.util.DialogMessage;
import net.ku.ku.util.KuDialogHelper;
import net.ku.ku.value.Constant;

public class BalanceWindow extends PopupWindow implements PopupWindow.OnDismissListener {

    private View llBottom;
    private ConstraintLayout rlTitleBar;
    private RecyclerView rvMainMenu;
    private BalanceAdapter balanceAdapter;
    private List<TransferItem> serviceList = new ArrayList<>();
    private View.OnClickListener onClickListener;
    private BalanceWindowListener mListener;
    private AppCompatButton btnTransBack;
    private Context context;
    private ClickUtil clickUtil;
    private AppCompatImageView imgArrow;
    /**
     * Last computed total shown in tvBalance: the main balance plus the counted platform balances.
     */
    private BigDecimal tempAccountBalance;
    /**
     * Stays 0 until the main frame's first pre-draw pass sets it. updateHeight uses it as the
     * upper limit for the window height.
     */
    private int frameHeight;
    private int rlBalanceW;
    private TextView tvBalance;
    private TextView tvLoverBalance;
    private RelativeLayout rlBalance;
    private View rlMaintain;
    private ProgressBar imgLover;
    private FrameLayout frameLayout;
    /**
     * When set, the next show() skips the full API request once and then resets this flag.
     */
    private boolean transferPoint = false;
    private ImageView ivBalanceArrow;
    /**
     * While set, refreshAccountBalance(String) leaves the total unchanged.
     */
    private boolean clearListBalance = false;

    public BalanceWindow(final Context context, AppCompatImageView imgArrow, BalanceWindowListener listener) {
        super(context);

        this.context = context;
        this.imgArrow = imgArrow;
        this.mListener = listener;
        // canRequest() on this ClickUtil(30000) decides in show() whether a full balance request
        // is allowed.
        clickUtil = new ClickUtil(30000);

        View view = View.inflate(context, R.layout.window_balance_menu, null);
        setContentView(view);

        llBottom = view.findViewById(R.id.llBottom);
        // The context must be a MainActivityKt, or these casts throw ClassCastException. Both
        // flMain and rlTitleBar are looked up from that activity, not from the popup's own view.
        frameLayout = ((MainActivityKt) context).findViewById(R.id.flMain);
        rlTitleBar = ((MainActivityKt) context).findViewById(R.id.rlTitleBar);
        ViewTreeObserver vtoRlBalance = rlTitleBar.getViewTreeObserver();
        vtoRlBalance.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            public boolean onPreDraw() {
                if (vtoRlBalance.isAlive()) {
                    vtoRlBalance.removeOnPreDrawListener(this);
                }
                // The window is 70% of the title bar width, using integer division first, e.g.
                // 1080 / 10 * 7 = 756 px. The listener removes itself, so this runs on the first
                // pre-draw only.
                rlBalanceW = rlTitleBar.getMeasuredWidth() / 10 * 7;
                setWidth(rlBalanceW);
                return true;
            }
        });

        ViewTreeObserver vto = frameLayout.getViewTreeObserver();
        vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            public boolean onPreDraw() {
                if (vto.isAlive()) {
                    vto.removeOnPreDrawListener(this);
                }

                frameHeight = frameLayout.getMeasuredHeight();

                return true;
            }
        });

        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(0x0000));
        setOnDismissListener(this);

        // Allows one "transfer all back" every 30 seconds. The last time is stored in KuCache, so
        // the limit holds across window instances. For example, now - last = 12000 ms shows the
        // "too fast" dialog, while 31000 ms stores now and calls the listener with an empty game
        // type.
        onClickListener = v -> {
            if (v.getId() == R.id.btnTransBack) {
                long now = System.currentTimeMillis();
                Object temp = KuCache.getInstance().get(R.string.TimeIntervalByTransferAll).object;
                // The value read back is the Long stored at the put below, so parsing its toString
                // gives the earlier timestamp. With no stored value, last is 0 and the first click
                // always passes.
                long last = temp == null ? 0 : Long.parseLong(KuCache.getInstance().get(R.string.TimeIntervalByTransferAll).object.toString());
                // Math.abs makes a stored time in the future count as a positive gap.
                long interval = Math.abs(now - last);

                if (interval < 30000) {
                    KuDialogHelper.INSTANCE.showAndBlock(new DialogMessage(R.string.click_trans_back_too_fast));
                } else {
                    KuCache.getInstance().put(R.string.TimeIntervalByTransferAll, now);
                    mListener.onBtnTransBackClick("");
                }
            }
        };

        btnTransBack = view.findViewById(R.id.btnTransBack);
        btnTransBack.setOnClickListener(onClickListener);
        tvLoverBalance = view.findViewById(R.id.tvLoverBalance);
        tvBalance = view.findViewById(R.id.tvBalance);
        imgLover = view.findViewById(R.id.imgLover);
        ivBalanceArrow = view.findViewById(R.id.ivBalanceArrow);
        rlMaintain = view.findViewById(R.id.rlMaintain);

        rvMainMenu = view.findViewById(R.id.rvMainMenu);
        rvMainMenu.setHasFixedSize(true);
        rvMainMenu.setLayoutManager(new LinearLayoutManager(context));
        // Row taps do nothing. Only a row's transfer-back button reaches the listener, which gets
        // that item's game type.
        balanceAdapter =new BalanceAdapter(serviceList, new BalanceAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(TransferItem transferItem) {
            }

            @Override
            public void onTransBackBtnClick(TransferItem transferItem) {
                mListener.onBtnTransBackClick(transferItem.getGameType());
            }
        });
        rvMainMenu.setAdapter(balanceAdapter);

        // A width of 0 with weights lets the columns split each row 1.5 : 2.6, both for the
        // platform rows and for the lover row.
        LinearLayout.LayoutParams paramsService = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1.5f);
        view.findViewById(R.id.tvService).setLayoutParams(paramsService);
        view.findViewById(R.id.tvLover).setLayoutParams(paramsService);

        LinearLayout.LayoutParams paramsBalance = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 2.6f);
        view.findViewById(R.id.rlBalance).setLayoutParams(paramsBalance);
        view.findViewById(R.id.rlLoverBalance).setLayoutParams(paramsBalance);
    }

    private int getDimension(int id) {
        return (int) context.getResources().getDimension(id);
    }

    /**
     * Height is a fixed header, made of dimension resources plus 6+1+6+6 dp, plus one row per
     * platform status of the item-height dimension plus 13 dp. The result is kept only if it is
     * positive and below frameHeight; otherwise frameHeight is used. For example, a 300 px header
     * with 5 rows of 100 px gives 800, which a frameHeight of 1500 keeps. With 20 rows the total
     * is 2300, and the height is capped at 1500.
     */
    private void updateHeight() {
        int TITLE_HEIGHT = getDimension(R.dimen.balance_window_item_button_padding) +
                getDimension(R.dimen.balance_window_item_button) +
                getDimension(R.dimen.balance_window_item_height) +
                AppApplication.convertDpToPixel(context, 6) + AppApplication.convertDpToPixel(context, 1) + getDimension(R.dimen.balance_window_item_height) +
                AppApplication.convertDpToPixel(context, 6) + AppApplication.convertDpToPixel(context, 6);

        int height = TITLE_HEIGHT + KuCache.getInstance().getPlatformTransferGamesStatusList().size() *
                ((int) context.getResources().getDimension(R.dimen.balance_window_item_height) +
                        AppApplication.convertDpToPixel(context, 13));
        if (height > 0 && height < frameHeight) {
            setHeight(height);
        } else {
            setHeight(frameHeight);
        }
        int[] positionRlTitleBar = new int[2];
        imgArrow.getLocationOnScreen(positionRlTitleBar);
        // Title bar width minus the arrow's left edge on screen: the distance from the arrow to
        // the bar's right side. It sets the right margin below, so the pointer lines up under the
        // arrow icon.
        int right = rlTitleBar.getMeasuredWidth() - positionRlTitleBar[0];

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(AppApplication.convertDpToPixel(context, 14), AppApplication.convertDpToPixel(context, 16));
        params.gravity = Gravity.END;
        // The negative top and bottom margins let the pointer image overlap the edges of the
        // content next to it.
        params.setMargins(0, AppApplication.convertDpToPixel(context, -8),
                (int) (rlTitleBar.getMeasuredWidth() * -0.02) + AppApplication.convertDpToPixel(context, -12) + right, AppApplication.convertDpToPixel(context, -2));
        ivBalanceArrow.setLayoutParams(params);
    }

    /**
     * If the click limit allows a request or transferPoint is set, a full request is made, except
     * when transferPoint is set, and the pending list is cleared. Otherwise each pending game type
     * is requested on its own and the list is then cleared. These requests happen even when the
     * window is not shown afterwards.
     */
    public void show() {
        if (canRequest() || isTransferPoint()) {
            if(!isTransferPoint()){
                mListener.onShowAndRequestApi();
                KuCache.getInstance().put(R.string.WillUpdateBalanceList, null);
            }
            setTransferPoint(false);
        } else if(KuCache.getInstance().getWillUpdateBalanceList().size() > 0)  {
            for (String gameType : KuCache.getInstance().getWillUpdateBalanceList()) {
                mListener.onShowAndRequestSpecificApi(gameType);
            }
            KuCache.getInstance().put(R.string.WillUpdateBalanceList, null);
        }

        // With no platform statuses cached, the window is not shown at all.
        if (KuCache.getInstance().getPlatformTransferGamesStatusList().size() == 0) {
            return;
        }

        updateHeight();
        imgArrow.setRotation(180f);

        int offX = (int) (rlTitleBar.getMeasuredWidth() * -0.02);
        int offY = AppApplication.convertDpToPixel(context, 7);
        // Shifting by (bar width - window width) lines the window up with the bar's right edge,
        // moved by -2% of the bar width. For example, a bar of 1000 and a window of 700 give x =
        // -20 + 300 = 280.
        showAsDropDown(rlTitleBar, offX + (rlTitleBar.getMeasuredWidth() - rlBalanceW), 0);
        balanceAdapter.notifyDataSetChanged();
    }

    public void onDismiss() {
        imgArrow.setRotation(0f);
    }

    /**
     * Sums the main balance with each item that is neither in maintenance nor loading. For
     * example, main 100 plus items 50 (normal) and 30 (maintenance) gives 150.
     */
    public void refreshAccountBalance() {
        tempAccountBalance = KuCache.getInstance().getMainAccountBalance();
        for (TransferItem transferItem : serviceList) {
            //維修、讀取的餘額不應計算
            if(!transferItem.isMaintain() && !transferItem.isLoading()){
                tempAccountBalance = tempAccountBalance.add(transferItem.getBalance());
            }
        }
        tvBalance.setText(Constant.decimalFormat(tempAccountBalance));
    }

    public void refreshAccountBalance(String before) {
        Constant.LOGGER.debug("before {}, tempAccountBalance: {}", before, tempAccountBalance);
        if (isClearListBalance()) {
            return;
        }
        refreshAccountBalance();
        Constant.LOGGER.debug("after {}, tempAccountBalance: {}", before, tempAccountBalance);
    }

    public void updateServiceList(String gameType, String No, GetBalanceResp resp) {
        // The "Lover" game type only updates the separate lover balance text and is not looked up
        // in serviceList. Other types update only the first item with that game type; if none
        // matches, nothing changes.
        if(gameType.equals("Lover")){
            tvLoverBalance.setText(Constant.decimalFormat(resp.getBalanceAmount()));
        } else {
            for (TransferItem item : serviceList) {
                if (item.getGameType().equals(gameType)) {
                    item.setLoading(false);
                    item.setMaintain(false);
                    item.setBalance(resp.getBalanceAmount());
                    balanceAdapter.notifyDataSetChanged();
                    break;
                }
            }
        }
    }

    /**
     * Marking the item as in maintenance also leaves its balance out of refreshAccountBalance
     * totals.
     */
    public void getBalanceError(String gameType, String No, ErrorResp resp) {
        for (TransferItem item : serviceList) {
            if (item.getGameType().equals(gameType)) {
                item.setLoading(false);
                item.setMaintain(true);
                balanceAdapter.notifyDataSetChanged();
                break;
            }
        }
    }

    public void showMaintainStatus(Boolean isPlatformTransfer, Boolean isMaintain) {
        //維修時，不可轉帳
        if ((isPlatformTransfer == null ? KuCache.getInstance().isPlatformTransfer() : isPlatformTransfer) && !isMaintain) {
            rlMaintain.setVisibility(View.GONE);
            btnTransBack.setOnClickListener(onClickListener);
        } else {
            rlMaintain.setVisibility(View.VISIBLE);
            btnTransBack.setOnClickListener(null);
        }
    }

    public void setLoading() {
        balanceAdapter.setLoading();
        balanceAdapter.notifyDataSetChanged();
    }

    /**
     * Replaces the list reference, so later updates, totals and clears act on the caller's list.
     */
    public void setServiceList(ArrayList<TransferItem> list) {
        serviceList = list;
        balanceAdapter.setDataList(serviceList);
        balanceAdapter.notifyDataSetChanged();
    }

    public void updateAnchorBalance(DataResp<GetAnchorBalanceResp> anchorBalanceResp) {
        // A null response shows the progress spinner, clears the text and tells the listener the
        // anchor balance failed.
        if(anchorBalanceResp == null){
            imgLover.setVisibility(View.VISIBLE);
            tvLoverBalance.setText("");
            mListener.onGetAnchorBalanceError();
        } else {
            tvLoverBalance.setText(Constant.decimalFormat(anchorBalanceResp.getData().getAnchorBalanceAmount()));
            imgLover.setVisibility(View.GONE);
        }
    }

    public interface BalanceWindowListener {
        void onBtnTransBackClick(String No);

        void onShowAndRequestApi();

        void onShowAndRequestSpecificApi(String No);

        void onGetAnchorBalanceError();
    }

    /**
     * Only zeroes the balances; the adapter is not notified here, so the rows show the change
     * after notifyDataSetChanged.
     */
    public void clearListBalance() {
        Log.e("test", "clearListBalance: " + serviceList.size());
        for (TransferItem transferItem : serviceList) {
            transferItem.setBalance(BigDecimal.ZERO);
            Log.e(transferItem.getGameType(), "clearListBalance: " + transferItem.getBalance());
        }
    }

    public void clearSinglePlatformBalance(String gameType) {
        for (TransferItem transferItem : serviceList) {
            if (transferItem.getGameType().equals(gameType)) {
                transferItem.setBalance(BigDecimal.ZERO);
                Log.e(transferItem.getGameType(), "clearSinglePlatformBalance: " + transferItem.getBalance());
                break;
            }
        }
    }

    public void setArrowSrc(int src) {
        imgArrow.setImageResource(src);
    }

    private boolean isTransferPoint() {
        return transferPoint;
    }

    public void setTransferPoint(boolean transferPoint) {
        this.transferPoint = transferPoint;
    }

    public boolean isClearListBalance() {
        return clearListBalance;
    }

    public void setClearListBalance(boolean clearListBalance) {
        this.clearListBalance = clearListBalance;
    }

    public boolean canRequest(){
        return clickUtil.canRequest();
    }

    public void notifyDataSetChanged() {
        balanceAdapter.notifyDataSetChanged();
    }
}
