/*
 * Shows a full-screen dialog that slides a right-aligned menu panel in over a dimmed backdrop,
 * with six fixed entries, a mail icon, a banner and a gift-point balance. The constructor builds
 * the view tree, sizes it through initDialogSize and sends item taps to the WindowClickListener as
 * a number. show toggles: when already visible it dismisses, otherwise it requests the balance,
 * moves the window below the status bar, sets bottom margins from the anchor's position and
 * animates the panel in. dismiss plays the slide-out first, and only then closes the dialog and
 * resets the gift widgets to their loading state. A failed balance call, or one with an unlisted
 * error code, retries every 60 seconds while the dialog is showing.
 */
package net.ku.ku.module.ts.window;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import net.ku.ku.AppApplication;
import net.ku.ku.R;
import net.ku.ku.activity.main.KuCache;
import net.ku.ku.data.api.response.DataResp;
import net.ku.ku.data.api.response.ErrorResp;
import net.ku.ku.data.api.response.GetAnchorBalanceResp;
import net.ku.ku.module.ts.TSMainActivity;
import net.ku.ku.module.ts.adapter.MoreVer2Adapter;
import net.ku.ku.module.ts.data.MoreVer2;
import net.ku.ku.module.ts.presenter.TSApi;
import net.ku.ku.module.ts.util.TSErrorUtil;
import net.ku.ku.module.ts.util.TSExpandable;
import net.ku.ku.module.ts.util.TSUpdateMemberInfoUtil;
import net.ku.ku.util.MxAliveGameParse;
import net.ku.ku.util.MxSharedPreferences;
import net.ku.ku.value.ApiFailure;
import net.ku.ku.value.Constant;
import net.ku.ku.value.Game;
import net.ku.ku.value.Key;
import net.ku.ku.value.StatusCode;

/**
 * Implements OnClickListener for four views: the panel root, the banner, the mail icon and the
 * gift row; the switch in onClick tells them apart by view id.
 */
public class MoreVer2Window extends Dialog implements View.OnClickListener {

    private RelativeLayout mView;
    private View background;
    private View contentView;
    /**
     * Never reassigned in this class, so show always repositions the window and onTouchEvent
     * always offsets touches.
     */
    private boolean applyWindowBelowStatusBar = true;
    /**
     * Last top of the activity's visible display frame, 0 until the first show; it decides whether
     * the window must be repositioned, and how far touches are shifted.
     */
    private int statusBarHeight = 0;
    private Activity activity;
    private WindowClickListener listener;
    private TSApi tsApi;
    private AppCompatImageView imgUserMailBadge;
    private TextView tvGiftPoint;
    private AppCompatImageView imgGiftLoading;
    private AppCompatImageView imgGiftRight;

    public MoreVer2Window(Activity activity, WindowClickListener listener) {
        super(activity, R.style.TSTheme_PopMenuDialog);
        this.activity = activity;
        this.listener = listener;

        tsApi = TSApi.getInstance();

        // The root holds the backdrop first and the panel second, so the panel draws above the
        // backdrop and receives taps before it.
        mView = new RelativeLayout(activity);

        background = new View(activity);
        background.setBackgroundColor(ContextCompat.getColor(activity, R.color.color_59000000));
        // A tap on the dimmed area outside the panel closes the menu, with the slide-out
        // animation.
        background.setOnClickListener(v -> {
            dismiss();
        });
        mView.addView(background);

        contentView = View.inflate(activity, R.layout.ts_window_more_ver2, null);
        // A tap anywhere on the panel goes to onClick, which only closes the gift info popup if it
        // is open.
        contentView.findViewById(R.id.rlMoreWindow).setOnClickListener(this);
        mView.addView(contentView);

        setContentView(mView);

        // Needs contentView and background already assigned, because it replaces both of their
        // layout params.
        initDialogSize();

        TextView tvUserName = contentView.findViewById(R.id.tvUserName);
        TextView tvUserTitle = contentView.findViewById(R.id.tvUserTitle);
        AppCompatImageView imgIconLevel = contentView.findViewById(R.id.imgIconLevel);
        TSUpdateMemberInfoUtil.getInstance().updateName(tvUserName, tvUserTitle, imgIconLevel);

        tvGiftPoint = contentView.findViewById(R.id.tvGiftPoint);
        // The balance stays hidden with the spinner showing until getGiftPoint fills it in.
        tvGiftPoint.setVisibility(View.GONE);
        contentView.findViewById(R.id.llGift).setOnClickListener(this);

        imgGiftLoading = contentView.findViewById(R.id.imgGiftLoading);
        Glide.with(activity).load(R.drawable.ts_loading).into(imgGiftLoading);
        imgGiftLoading.setVisibility(View.VISIBLE);

        imgGiftRight = contentView.findViewById(R.id.imgGiftRight);

        RecyclerView rvMore = contentView.findViewById(R.id.rvMore);
        // Vertical scrolling is disabled, so the list lays out as a fixed part of the panel
        // instead of scrolling on its own.
        rvMore.setHasFixedSize(false);
        rvMore.setLayoutManager(new LinearLayoutManager(activity) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        });
        // The listener receives the item's number, 1 to 6 from getDataList, and the menu then
        // closes.
        rvMore.setAdapter(new MoreVer2Adapter(getDataList(), item -> {
            listener.onWindowClick(item.getNo());

            dismiss();
        }));

        AppCompatImageView imgLG = contentView.findViewById(R.id.imgLG);
        Glide.with(activity).load(R.drawable.ts_img_more_banner_new).into(imgLG);

        imgLG.setOnClickListener(this);

        imgUserMail = contentView.findViewById(R.id.imgUserMail);
        imgUserMail.setOnClickListener(this);
        imgUserMailBadge = contentView.findViewById(R.id.imgUserMailBadge);

        initGiftInfo();
    }

    /**
     * Set in the constructor; onClick compares view ids against it to handle the mail icon.
     */
    private AppCompatImageView imgUserMail;

    private View vGiftInfo;
    private LinearLayout llGiftInfoArrow;

    /**
     * Finds the gift info popup and its arrow row; tapping the popup itself hides it. Runs from
     * the constructor, and again from onClick if vGiftInfo is still null.
     */
    private void initGiftInfo() {
        vGiftInfo = contentView.findViewById(R.id.vGiftInfo);
        llGiftInfoArrow = vGiftInfo.findViewById(R.id.llGiftInfoArrow);

        vGiftInfo.setOnClickListener(v -> {
            // 設定可見才能點選關閉
            if (vGiftInfo.getVisibility() == View.VISIBLE) {
                vGiftInfo.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Makes the dialog window fill the screen and sets the panel width to 60% of the screen width,
     * dropping to 50% when 60% would be wider than 300dp. For example, with a 2000 px screen where
     * 300dp is 600 px, 1200 exceeds 600, so the panel becomes 1000 px wide.
     */
    private void initDialogSize() {
        Window window = getWindow();

        int windowsWidth = activity.getResources().getDisplayMetrics().widthPixels;

        if (window != null) {
            // The current attributes are copied first, so only the width, height and flag change.
            final WindowManager.LayoutParams attributes = new WindowManager.LayoutParams();
            attributes.copyFrom(window.getAttributes());
            attributes.width = ViewGroup.LayoutParams.MATCH_PARENT;
            attributes.height = ViewGroup.LayoutParams.MATCH_PARENT;
            attributes.flags |= WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;// 設定後, 狀態列不會影響到 Popup Window 的顯示
            window.setAttributes(attributes);
        }

        double widthPercent = 0.6;
        if (widthPercent * windowsWidth > AppApplication.convertDpToPixel(activity, 300)) {
            widthPercent = 0.5;
        }

        int dialogWidth = (int) (windowsWidth * widthPercent);

        // Full height and the computed width, pinned to the right edge of the root.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        layoutParams.width = dialogWidth;
        // 設定為保持在螢幕最右端
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        contentView.setLayoutParams(layoutParams);

        // The backdrop fills the whole root behind the panel.
        RelativeLayout.LayoutParams layoutParams2 = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        background.setLayoutParams(layoutParams2);
    }

    @Override
    public void dismiss() {
        TSExpandable.slideOutFromLeft(contentView, activity, () -> contentView.post(() -> {
            super.dismiss();

            if (tvGiftPoint != null) {
                tvGiftPoint.setText("");
                tvGiftPoint.setVisibility(View.GONE);
            }

            if (imgGiftLoading != null) {
                imgGiftLoading.setVisibility(View.VISIBLE);
            }

            if (vGiftInfo != null && vGiftInfo.getVisibility() == View.VISIBLE) {
                vGiftInfo.setVisibility(View.GONE);
            }
        }));
    }

    /**
     * Toggles the menu. anchorView is the view the panel must end just above; it may be null.
     */
    public void show(View anchorView) {
        if (isShowing()) {
            dismiss();
        } else {
            // Starts the balance request before the window appears; its results are applied on the
            // UI thread later.
            getGiftPoint();

            DisplayMetrics m = activity.getResources().getDisplayMetrics();
            // 狀態列、AppBar 下方位置
            if (applyWindowBelowStatusBar) {
                applyWindowBelowStatusBar(m);
            }

            // With a null anchor the rect stays at zero, so the bottom margin becomes the full
            // screen height plus 1dp.
            Rect drawingRect = new Rect();
            int[] locations = new int[2];
            if (anchorView != null) {
                anchorView.getLocationOnScreen(locations);
                drawingRect.left = locations[0];
                drawingRect.right = drawingRect.left + anchorView.getWidth();
                drawingRect.top = locations[1];
                drawingRect.bottom = drawingRect.top + anchorView.getHeight();
            }
            // The bottom margin makes the panel end 1dp above the anchor's top, because the
            // window's bottom lies at the screen bottom. For example, with a 2000 px screen, the
            // anchor top at 1850 and 1dp at 3 px: 2000 - 1850 + 3 = 153, so the panel ends at
            // 1847.
            int padding = m.heightPixels - drawingRect.top + AppApplication.convertDpToPixel(activity, 1);// 螢幕高度 - 到 item 距離 + 間距
            ViewGroup.LayoutParams params = contentView.getLayoutParams();
            // The params set in initDialogSize are RelativeLayout params, so this check passes for
            // both views.
            if (params instanceof ViewGroup.MarginLayoutParams) {
                ((ViewGroup.MarginLayoutParams) params).setMargins(0, 0, 0, padding);
            }

            ViewGroup.LayoutParams params2 = background.getLayoutParams();
            if (params2 instanceof ViewGroup.MarginLayoutParams) {
                ((ViewGroup.MarginLayoutParams) params2).setMargins(0, 0, 0, padding);
            }

            super.show();

            // The slide-in starts only after the dialog is shown.
            TSExpandable.slideInFromRight(contentView, activity);
        }
    }

    /**
     * Takes the top of the activity's visible frame as the status bar height. Only when it differs
     * from the stored value is the window placed at that y offset, at full width, with its height
     * reduced by the same amount, so the window still reaches the screen bottom.
     */
    private void applyWindowBelowStatusBar(DisplayMetrics m) {
        Rect appRect = new Rect();
        activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(appRect);

        if (statusBarHeight != appRect.top) {
            statusBarHeight = appRect.top;

            // The resource-based height is computed only for this log line, to compare with the
            // measured one.
            Constant.LOGGER_TS.debug("statusBarHeight:{} getStatusBarHeight:{}", statusBarHeight, getStatusBarHeight());

            setWindowPosition(0, statusBarHeight, ViewGroup.LayoutParams.MATCH_PARENT,
                    m.heightPixels - statusBarHeight);
        }
    }

    /**
     * Places the window from the top-end corner with the given offset and size, keeping all other
     * current attributes.
     */
    private void setWindowPosition(int x, int y, int width, int height) {
        Window window = getWindow();

        if (window != null) {
            final WindowManager.LayoutParams attributes = new WindowManager.LayoutParams();
            attributes.copyFrom(window.getAttributes());
            attributes.gravity = Gravity.TOP | Gravity.END;
            attributes.x = x;
            attributes.y = y;
            attributes.width = width;
            attributes.height = height;
            window.setAttributes(attributes);
        }
    }

    /**
     * Reads the system status bar dimension by name; returns 0 when the resource is not found.
     */
    private int getStatusBarHeight() {
        int result = 0;
        int resourceId = activity.getResources().getIdentifier("status_bar_height",
                "dimen", "android");
        if (resourceId > 0) {
            result = activity.getResources().getDimensionPixelSize(resourceId);
        }

        return result;
    }

    /**
     * The numbers 1 to 6 are what onWindowClick receives for these entries; the mail icon uses 7
     * in onClick.
     */
    private List<MoreVer2> getDataList() {
        List<MoreVer2> list = new ArrayList<>();
        list.add(new MoreVer2(1, R.drawable.ts_svg_ic_result_ku, activity.getString(R.string.ts_more_gameresult_title), R.color.colorBlack));
        list.add(new MoreVer2(2, R.drawable.ts_sg_ic_live_ku, activity.getString(R.string.ts_more_live), R.color.colorBlack));
        list.add(new MoreVer2(3, R.drawable.ts_svg_ic_score_ku, activity.getString(R.string.ts_more_comparing), R.color.colorBlack));
        list.add(new MoreVer2(4, R.drawable.ts_svg_ic_rule_ku, activity.getString(R.string.ts_more_rule), R.color.colorBlack));
        list.add(new MoreVer2(5, R.drawable.ts_svg_ic_count_ku, activity.getString(R.string.ts_more_calc), R.color.colorBlack));
        list.add(new MoreVer2(6, R.drawable.ts_svg_ic_intro_ku, activity.getString(R.string.ts_more_oddsintro), R.color.colorBlack));

        return list;
    }

    public interface WindowClickListener {
        void onWindowClick(int no);

        void goToLG();

        void showErrorMessage(String message, boolean fullScreenErrorPage);

        void showMessageDialog(String message, boolean warning);
    }

    /**
     * Touches that no view in the dialog consumed are shifted down by the window's top offset into
     * the activity's coordinates, then passed to the activity.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (applyWindowBelowStatusBar) {
            event.offsetLocation(0, statusBarHeight);
        }
        return activity.dispatchTouchEvent(event);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // A tap on the panel background only closes an open gift info popup.
            case R.id.rlMoreWindow:
                if (vGiftInfo.getVisibility() == View.VISIBLE) {
                    vGiftInfo.setVisibility(View.GONE);
                }
                break;

            case R.id.imgLG:
                MxAliveGameParse parse = MxAliveGameParse.Companion.build();
                // Opens the game when the entrance is open, the game is not blacklisted, and
                // either it is not in maintenance or the account is a test account.
                if (
                        ((KuCache.getInstance().isTestAccount() || !parse.isServiceMaintain(Game.BB_LiveGame))
                                &&
                                parse.isServiceEntrance(Game.BB_LiveGame)
                                &&
                                !parse.isServiceInBlack(Game.BB_LiveGame.getID()))
                ) {
                    listener.goToLG();
                    dismiss();
                } else {
                    // In this branch, the maintenance text (with the end time when one is given)
                    // takes precedence over the closed-entrance text, which takes precedence over
                    // the blacklist text.
                    String endTime = parse.getMaintainTime(Game.BB_LiveGame);
                    String blackStr = parse.isServiceInBlack(Game.BB_LiveGame.getID()) ? String.format(activity.getString(R.string.black_list_message), activity.getString(R.string.ku_main_ku_games)) : "";
                    String serviceClose = !parse.isServiceEntrance(Game.BB_LiveGame) ? String.format(activity.getString(R.string.main_access_closed_message), activity.getString(R.string.ku_main_ku_games)) : blackStr;

                    String serviceMaintain = serviceClose;
                    if (parse.isServiceMaintain(Game.BB_LiveGame)) {
                        serviceMaintain = endTime.isEmpty() ?
                                String.format(activity.getString(R.string.main_maintain_message), activity.getString(R.string.ku_main_ku_games)) :
                                String.format(activity.getString(R.string.main_maintain_message_has_end_time), activity.getString(R.string.ku_main_ku_games), endTime);
                    }
                    listener.showErrorMessage(serviceMaintain, false);
                }

                break;

            case R.id.imgUserMail:
                // Clears the new-notice flag stored under the key plus the account name, then
                // opens entry 7 and hides both the icon badge and the activity's menu badge.
                MxSharedPreferences.putSpBoolean(activity, Key.TSNewNoticeBadge.toString() + "_" + tsApi.getUserAccount(), false);

                listener.onWindowClick(7);
                imgUserMailBadge.setVisibility(View.GONE);
                ((TSMainActivity) activity).hideMenuBadge();
                dismiss();

                break;

            case R.id.llGift:
                // Recreates the popup references if they are missing, before the toggle below
                // reads them.
                if (vGiftInfo == null) {
                    initGiftInfo();
                }

                if (vGiftInfo.getVisibility() == View.VISIBLE) {
                    vGiftInfo.setVisibility(View.GONE);
                } else {
                    // The popup is sized to 77% of the panel's current width, with a 5dp right
                    // margin.
                    int widthPercent = (int) (contentView.getWidth() * 0.77);

                    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                            RelativeLayout.LayoutParams.MATCH_PARENT,
                            RelativeLayout.LayoutParams.WRAP_CONTENT);
                    layoutParams.width = widthPercent;

                    int widthPixel = AppApplication.convertDpToPixel(activity, 5);
                    layoutParams.setMargins(0, 0, widthPixel, 0);

                    vGiftInfo.setLayoutParams(layoutParams);

                    // 箭頭指正中間
                    int[] location = new int[2];
                    imgGiftRight.getLocationOnScreen(location);

                    int width = activity.getResources().getDisplayMetrics().widthPixels;
                    widthPixel = AppApplication.convertDpToPixel(activity, 13);
                    width = width - location[0] - imgGiftRight.getWidth() / 2 - widthPixel;

                    llGiftInfoArrow.setPadding(0, 0, width, 0);
                    vGiftInfo.setVisibility(View.VISIBLE);
                }

                break;
        }
    }

    /**
     * Makes the mail badge visible; it is hidden again when the mail icon is tapped.
     */
    public void showNoticeBadge() {
        imgUserMailBadge.setVisibility(View.VISIBLE);
    }

    /**
     * Requests the gift balance and moves both callbacks to the UI thread. Listed error codes
     * leave the widgets unchanged with no retry. Other codes and request failures show the spinner
     * and request again after 60000 ms, but only if the dialog is still showing then. A result
     * carrying both an error and data runs both blocks.
     */
    private void getGiftPoint() {
        tsApi.KUApiGetAnchorBalance().done(result -> {
            if (activity == null) {
                return;
            }

            activity.runOnUiThread(() -> {
                if (result.first != null) {
                    ErrorResp errorResp = result.first;
                    StatusCode statusCode = StatusCode.getEnum(errorResp.getError().getCode());
                    switch (statusCode) {
                        case SC4000:
                            break;

                        case SC4001:
                        case SC4002:
                            break;

                        case SC4004:
                            break;

                        case SC4007:
                            break;

                        case SC4008:
                            break;

                        case SC4010:
                            break;

                        case SC4012:
                            break;

                        case SC4014:
                            break;

                        default:
                            if (tvGiftPoint != null) {
                                tvGiftPoint.setText("");
                                tvGiftPoint.setVisibility(View.GONE);
                            }

                            if (imgGiftLoading != null) {
                                imgGiftLoading.setVisibility(View.VISIBLE);

                                imgGiftLoading.postDelayed(() -> {
                                    if (isShowing()) {
                                        getGiftPoint();
                                    }
                                }, 60 * 1000);
                            }
                            break;
                    }
                }

                if (result.second != null) {
                    DataResp<GetAnchorBalanceResp> resp = result.second;
                    GetAnchorBalanceResp data = resp.getData();
                    if (tvGiftPoint != null) {
                        // Drops the fraction and groups thousands, so 12345.67 shows as 12,345 in
                        // a locale using commas.
                        tvGiftPoint.setText(new DecimalFormat("#,###").format(data.getAnchorBalanceAmount().intValue()));
                        tvGiftPoint.setVisibility(View.VISIBLE);

                        // The spinner is hidden only when the balance text view exists to replace
                        // it.
                        if (imgGiftLoading != null) {
                            imgGiftLoading.setVisibility(View.GONE);
                        }
                    }
                }
            });
        }).fail(error -> {
            if (activity == null) {
                return;
            }

            activity.runOnUiThread(() -> {
                // Reports the failure under the balance-failure type before the widgets are reset.
                TSErrorUtil.onTaskFailureKU(ApiFailure.ApiGetBalance, error, false, true);

                if (tvGiftPoint != null) {
                    tvGiftPoint.setText("");
                    tvGiftPoint.setVisibility(View.GONE);
                }

                if (imgGiftLoading != null) {
                    imgGiftLoading.setVisibility(View.VISIBLE);

                    imgGiftLoading.postDelayed(() -> {
                        if (isShowing()) {
                            getGiftPoint();
                        }
                    }, 60 * 1000);
                }
            });
        });
    }
}
