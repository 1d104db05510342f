/*
 * Drives the highlight state of the main screen's bottom navigation bar in the hosting
 * MainActivityKt. Each public update method runs the same three steps in order. resetFooter first
 * repaints every button in its normal or maintenance look from the cached app config. A selection
 * step then sets footerIndex from a fragment, its tag, a clicked view or a given number. Finally
 * changeFooter paints only the chosen button in its selected colour. footerIndex is the state
 * these steps share, and the optional fast-transfer view and a one-shot flag change how the
 * game-lobby case is chosen.
 */
package net.ku.ku.util;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.core.widget.ImageViewCompat;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;

import net.ku.ku.AppApplication;
import net.ku.ku.LocateProvider;
import net.ku.ku.R;
import net.ku.ku.activity.complainBox.fragment.ComplainBoxFragment;
import net.ku.ku.activity.deposit.fragment.DepositBankSelectFragmentKt;
import net.ku.ku.activity.deposit.fragment.DepositFragment;
import net.ku.ku.activity.deposit.fragment.web.DepositWebFragment;
import net.ku.ku.activity.gameList.fragment.GameLobbyFragment;
import net.ku.ku.activity.main.KuCache;
import net.ku.ku.activity.main.MainActivityKt;
import net.ku.ku.activity.main.fragment.IndexFragmentKt;
import net.ku.ku.activity.member.MemberFragment;
import net.ku.ku.activity.member.bonus.fragment.BonusFragment;
import net.ku.ku.activity.member.memberProfile.fragment.ContactInformationFragment;
import net.ku.ku.activity.member.memberProfile.fragment.ModifyPsdFragment;
import net.ku.ku.activity.member.memberTransfer.fragment.MemberTransferFragment;
import net.ku.ku.activity.member.memberTransfer.fragment.TransferVerifyFragment;
import net.ku.ku.activity.member.trade.fragment.TradeFragment;
import net.ku.ku.activity.platformTransfer.fragment.NewPlatformTransferFragment;
import net.ku.ku.activity.registeredAdditionally.fragment.AdditionalPhoneVerificationFragment;
import net.ku.ku.activity.registeredAdditionally.fragment.ForceVerifyIDFragment;
import net.ku.ku.activity.sub.fragment.AboutUsFragment;
import net.ku.ku.activity.sub.fragment.NewHelpCenterFragment;
import net.ku.ku.activity.sub.fragment.NewsWebFragmentKt;
import net.ku.ku.activity.sub.fragment.ReCallFragment;
import net.ku.ku.activity.sub.fragment.ServiceFragment;
import net.ku.ku.activity.webView.fragment.WebGameFragment;
import net.ku.ku.activity.withdrawals.fragment.BaseWithdrawalsFragmentKt;
import net.ku.ku.activity.withdrawals.fragment.WithdrawalsToServiceIdFragment;
import net.ku.ku.activity.withdrawals.fragment.WithdrawalsToServiceThFragment;
import net.ku.ku.activity.withdrawals.fragment.WithdrawalsToServiceViFragment;
import net.ku.ku.data.api.response.GetCompetenceAppConfigResp;
import net.ku.ku.value.Constant;

public class KuMainFooter {

    /**
     * Positions held in footerIndex; changeFooter has no branch for INDEX or GIFT, so selecting
     * either leaves every button in the look resetFooter gave it.
     */
    public static final int INDEX = 0;
    public static final int SERVICE = 1;
    public static final int GIFT = 2;
    public static final int DEPOSIT_WITHDRAWAL = 3;
    public static final int TRANSFER = 4;
    public static final int MEMBER = 5;
    public static final int TRADE = 6;
    public static final int LOBBY_GAME = 8;

    /**
     * Written only by selectFooter and setIndex. Because every updater calls resetFooter before
     * choosing a new value, resetFooter reads the previous selection here, not the one being
     * applied.
     */
    private int footerIndex = INDEX;
    /**
     * One-shot flag set from outside; changeFooter clears it the first time it is used in the
     * LOBBY_GAME case.
     */
    private boolean isFastTransClickInGameLobby = false;

    public String tempKuIndex = "KU_INDEX_INDEX";

    /**
     * Must be the MainActivityKt itself: the constructor casts it to look up views, and
     * resetFooter casts it to Activity.
     */
    private Context context;

    private AppCompatImageView imgFooterService;
    private TextView tvFooterService;


    private RelativeLayout rlFooterGift;

    /**
     * Carousel bound to the gift icon id; changeBtnNewsImg feeds it the cached news icon list.
     */
    private CarouselsImageView imgFooterNews;
    private AppCompatImageView imgFooterGiftBadge;
    private TextView tvFooterGift;

    private AppCompatImageView imgFooterDW;
    private TextView tvFooterDW;
    private AppCompatImageView imgFooterNewDeposit;
    private AppCompatImageView imgFooterNewWithdrawal;
    private RelativeLayout rlFooterTransferMaintain;
    private RelativeLayout rlFooterNewDepositMaintain;
    private RelativeLayout rlFooterNewWithdrawalMaintain;

    private AppCompatImageView imgFooterMember;
    private TextView tvFooterMember;

    private AppCompatImageView imgFooterTrade;
    private TextView tvFooterTrade;



    /**
     * Null until bindFastTransView is called; both game-lobby rules require it to be non-null, so
     * without it LOBBY_GAME is reached only through setIndex or the type match in selectFooter.
     */
    private RelativeLayout rlFastTrans;
    private ConstraintLayout llFooterNewDW;

    /**
     * Throws ClassCastException if context is not a MainActivityKt. The gift views must be
     * assigned before changeBtnNewsImg runs, because that method reads all four of them.
     */
    public KuMainFooter(Context context) {
        this.context = context;
        imgFooterService = ((MainActivityKt)context).findViewById(R.id.imgFooterService);
        tvFooterService = ((MainActivityKt)context).findViewById(R.id.tvFooterService);


        rlFooterGift =  ((MainActivityKt)context).findViewById(R.id.rlFooterGift);
        imgFooterNews = ((MainActivityKt)context).findViewById(R.id.imgFooterGift);
        imgFooterGiftBadge = ((MainActivityKt)context).findViewById(R.id.imgFooterGiftBadge);
        tvFooterGift = ((MainActivityKt)context).findViewById(R.id.tvFooterGift);
        imgFooterNews.setClick(false);

        // Before the first layout pass tvFooterGift.getWidth() returns 0, so the gift item can
        // start at zero width; each resetFooter calls this method again and recomputes it.
        changeBtnNewsImg();

        imgFooterDW = ((MainActivityKt)context).findViewById(R.id.imgFooterDW);
        tvFooterDW = ((MainActivityKt)context).findViewById(R.id.tvFooterDW);
        imgFooterNewDeposit = ((MainActivityKt)context).findViewById(R.id.imgFooterNewDeposit);
        imgFooterNewWithdrawal = ((MainActivityKt)context).findViewById(R.id.imgFooterNewWithdrawal);
        rlFooterTransferMaintain = ((MainActivityKt)context).findViewById(R.id.rlFooterTransferMaintain);
        rlFooterNewDepositMaintain = ((MainActivityKt)context).findViewById(R.id.rlFooterNewDepositMaintain);
        rlFooterNewWithdrawalMaintain = ((MainActivityKt)context).findViewById(R.id.rlFooterNewWithdrawalMaintain);
        imgFooterMember = ((MainActivityKt)context).findViewById(R.id.imgFooterMember);
        tvFooterMember = ((MainActivityKt)context).findViewById(R.id.tvFooterMember);
        imgFooterTrade = ((MainActivityKt)context).findViewById(R.id.imgFooterTrade);
        tvFooterTrade = ((MainActivityKt)context).findViewById(R.id.tvFooterTrade);
    }

    /**
     * Loads the cached news icons into the carousel with a 1000 ms interval and the gift drawable
     * as fallback. It sizes the gift container to the label's width and the icon-height dimension.
     * The returned status chooses one of two margin sets: status 1, the animated case, uses the
     * second bottom margin, no start margin and a fixed badge end margin; any other status uses a
     * start margin and a badge end margin of 32% of the label width.
     */
    void changeBtnNewsImg() {
        // 1: the news icons are shown as an animation
        int resultStatus = imgFooterNews.notifyImageSetChange(KuCache.getInstance().getNewsIconList(),
                true, R.drawable.icon_footer_gift, 1000L);
        // These casts assume the gift container's parent is a LinearLayout and the badge's parent
        // is a RelativeLayout; any other parent would throw ClassCastException.
        LinearLayout.LayoutParams newsFooterLayoutParams = (LinearLayout.LayoutParams) rlFooterGift.getLayoutParams();
        RelativeLayout.LayoutParams imgLayoutParams = (RelativeLayout.LayoutParams) imgFooterGiftBadge.getLayoutParams();
        int footerletter_width = tvFooterGift.getWidth();
        int footerIcon_height = AppApplication.applicationContext.getResources().getDimensionPixelSize(R.dimen.main_footer_gift_item_icon_height);
        newsFooterLayoutParams.width = footerletter_width;
        newsFooterLayoutParams.height = footerIcon_height;
        if (resultStatus == 1) {
            newsFooterLayoutParams.bottomMargin = AppApplication.applicationContext.getResources().getDimensionPixelSize(R.dimen.main_footer_gift_item_icon_margin_bottom2);
            newsFooterLayoutParams.setMarginStart(0);
            imgLayoutParams.setMarginEnd(AppApplication.applicationContext.getResources().getDimensionPixelSize(R.dimen.main_footer_gift_badge_margin_end));
        } else {
            newsFooterLayoutParams.bottomMargin = AppApplication.applicationContext.getResources().getDimensionPixelSize(R.dimen.main_footer_gift_item_icon_margin_bottom);
            newsFooterLayoutParams.setMarginStart(AppApplication.applicationContext.getResources().getDimensionPixelSize(R.dimen.main_footer_gift_item_icon_margin_start));
            // Example: a label 100 px wide gives a badge end margin of (int)(100 * 0.32) = 32 px.
            imgLayoutParams.setMarginEnd((int) (footerletter_width * 0.32));
        }
        imgLayoutParams.topMargin = AppApplication.applicationContext.getResources().getDimensionPixelSize(R.dimen.main_footer_gift_badge_margin_top);
        // The edited params take effect only when set back on the views, which also requests a new
        // layout.
        rlFooterGift.setLayoutParams(newsFooterLayoutParams);
        imgFooterGiftBadge.setLayoutParams(imgLayoutParams);
    }

    /**
     * 將下排按鈕變更回一般狀態
     */
    private void resetFooter() {
        // Returns before any repaint once the activity is destroyed, so no Glide.with(context)
        // call is made on it; Glide rejects a destroyed activity with an exception.
        if(((Activity)context).isDestroyed()) {
            return;
        }
        tvFooterService.setTextColor(context.getResources().getColor(R.color.colorBlack));
        imgFooterService.setImageResource(R.drawable.ic_icon_footer_service_normal);

        tvFooterGift.setTextColor(context.getResources().getColor(R.color.colorBlack));
        changeBtnNewsImg();

        tvFooterDW.setTextColor(context.getResources().getColor(R.color.colorBlack));
        imgFooterDW.setImageResource(R.drawable.ic_icon_footer_dw);

        tvFooterMember.setTextColor(context.getResources().getColor(R.color.colorBlack));
        imgFooterMember.setImageResource(R.drawable.ic_icon_footer_member_normal);

        tvFooterTrade.setTextColor(context.getResources().getColor(R.color.colorBlack));
        // footerIndex still holds the previous selection here, so the trade slot shows the
        // transfer icon when the game lobby was selected last.
        if(footerIndex == LOBBY_GAME) {
            imgFooterTrade.setImageResource(R.drawable.ic_icon_footer_transfer_normal);
        } else {
            imgFooterTrade.setImageResource(R.drawable.ic_icon_footer_traderec_normal);
        }

        boolean newDepositEnable = false;
        boolean newWithdrawalEnable = false;
        boolean dwCenterEnable = false;
        boolean memberEnable = false;
        boolean platformTransferEnable = false;

        // The cached config is dereferenced without a null check, so it must already be loaded
        // before any footer update.
        GetCompetenceAppConfigResp getCompetenceAppConfigResp = KuCache.getInstance().getCompetenceAppConfigResp();

        boolean isRegisteredAdditionallyForMaintain = KuCache.getInstance().isRegisteredAdditionallyForMaintain();

        platformTransferEnable = getCompetenceAppConfigResp.isEnable();


        // Deposit counts as enabled only when both isDeposit and isDeposit_P are true. For
        // example, isDeposit true, isDeposit_P false and no registration flag leave the deposit
        // maintenance overlay visible.
        if (getCompetenceAppConfigResp.isDeposit() && getCompetenceAppConfigResp.isDeposit_P()) {
            newDepositEnable = true;
        }

        if (getCompetenceAppConfigResp.isWithdrawal() && getCompetenceAppConfigResp.isWithdrawal_P()) {
            newWithdrawalEnable = true;
        }

        // The registered-additionally maintenance flag forces deposit and withdrawal on regardless
        // of the config pairs.
        if (newDepositEnable || isRegisteredAdditionallyForMaintain) {
            newDepositEnable = true;

        }
        if (newWithdrawalEnable || isRegisteredAdditionallyForMaintain) {
            newWithdrawalEnable = true;

        }

        if( getCompetenceAppConfigResp.isMemberCenter()) {

            memberEnable = true;
        }

        // The deposit/withdrawal center counts as enabled if either the deposit pair, the
        // withdrawal pair or platform transfer is on; the registration flag is added separately at
        // the icon choice below.
        if((getCompetenceAppConfigResp.isDeposit() && getCompetenceAppConfigResp.isDeposit_P()) ||
                (getCompetenceAppConfigResp.isWithdrawal() && getCompetenceAppConfigResp.isWithdrawal_P()) ||
                getCompetenceAppConfigResp.isEnable()) {
            dwCenterEnable = true;
        }

        // Both icons are reloaded through Glide on every reset.
        Glide.with(context).load(R.drawable.ic_icon_footer_deposit).into(imgFooterNewDeposit);
        Glide.with(context).load(R.drawable.ic_icon_footer_withdrawal).into(imgFooterNewWithdrawal);

        if (platformTransferEnable) {
            rlFooterTransferMaintain.setVisibility(View.GONE);
        } else {
            rlFooterTransferMaintain.setVisibility(View.VISIBLE);
            // When transfer is off and the previous selection was the game lobby, the trade slot
            // shows the grey maintenance icon and text.
            if (footerIndex == LOBBY_GAME) {
                imgFooterTrade.setImageResource(R.drawable.svg_ic_icon_maintain);
                tvFooterTrade.setTextColor(AppApplication.applicationContext.getResources().getColor(R.color.color_8c8889));
            }
        }
        if (newDepositEnable) {
            rlFooterNewDepositMaintain.setVisibility(View.GONE);
        } else {
            rlFooterNewDepositMaintain.setVisibility(View.VISIBLE);
        }

        if (newWithdrawalEnable) {
            rlFooterNewWithdrawalMaintain.setVisibility(View.GONE);
        } else {
            rlFooterNewWithdrawalMaintain.setVisibility(View.VISIBLE);
        }

        if(dwCenterEnable || isRegisteredAdditionallyForMaintain) {
            imgFooterDW.setImageResource(R.drawable.ic_icon_footer_dw);

        } else {
            imgFooterDW.setImageResource(R.drawable.ic_icon_footer_dw_maintain);
            // Only this branch greys the label; the enabled branch keeps the black set at the top
            // of this method.
            tvFooterDW.setTextColor(ContextCompat.getColor(context, R.color.color_aaa));
        }

        if (memberEnable) {
            Glide.with(context).load(R.drawable.ic_icon_footer_member_normal).into(imgFooterMember);

        } else {
            // Clears any tint so the maintenance drawable shows in its own colours.
            ImageViewCompat.setImageTintList(imgFooterMember, null);
            Glide.with(context).load(R.drawable.svg_ic_icon_maintain).into(imgFooterMember);
            tvFooterMember.setTextColor(ContextCompat.getColor(context, R.color.color_aaa));
        }

    }

    /**
     * 依照目前的{@link KuMainFooter#footerIndex}改變按鈕顯示效果
     */
    private void changeFooter() {
        // Paints one button at most; INDEX, GIFT and any unknown value fall through and change
        // nothing.
        switch (footerIndex) {
            case SERVICE:
                tvFooterService.setTextColor(context.getResources().getColor(R.color.color_0c5d91));
                imgFooterService.setImageResource(R.drawable.ic_icon_footer_service_selected);
                break;

            case DEPOSIT_WITHDRAWAL:
            case TRANSFER:

                // The deposit/withdrawal button is highlighted only when KuCache reports it on or
                // the registration flag is set; otherwise it keeps its reset look.
                if(KuCache.getInstance().isDW() || KuCache.getInstance().isRegisteredAdditionallyForMaintain()) {
                    tvFooterDW.setTextColor(context.getResources().getColor(R.color.color_f6843f));
                    imgFooterDW.setImageResource(R.drawable.ic_icon_footer_dw);
                }
                break;

            case MEMBER:
                tvFooterMember.setTextColor(context.getResources().getColor(R.color.color_0c5d91));
                // The label turns the selected colour either way. When the member center is off,
                // only the tint is cleared and the maintenance icon from resetFooter stays.
                if (KuCache.getInstance().isMemberCenter()) {
                    imgFooterMember.setImageResource(R.drawable.ic_icon_footer_member_selected);
                } else {
                    ImageViewCompat.setImageTintList(imgFooterMember, null);


                }
                break;

            case TRADE:
                tvFooterTrade.setTextColor(context.getResources().getColor(R.color.color_0c5d91));
                imgFooterTrade.setImageResource(R.drawable.ic_icon_footer_traderec_selected);
                break;

            case LOBBY_GAME:
                //當快速轉帳顯示時，這些按鈕不允許變色。
                //放大遊戲大廳後開啟次級遊戲也能變色
                if(rlFastTrans != null &&
                        (rlFastTrans.getVisibility() == View.VISIBLE || isFastTransClickInGameLobby)) {
                    // Clearing the flag here means the next update highlights the trade slot only
                    // if the fast-transfer view is still visible.
                    isFastTransClickInGameLobby = false;

                    tvFooterTrade.setTextColor(context.getResources().getColor(R.color.color_0c5d91));
                    imgFooterTrade.setImageResource(R.drawable.ic_icon_footer_transfer_selected);
                }
                break;
            default:
                break;
        }

    }

    /**
     * 根據當前fragment(自己的fragment)，選定要修改按鈕顏色的footer
     * 注意傳入tag是否是需要顯示footer的畫面
     * @param fragment 當前fragment
     * @param fragmentTag 接下來要顯示的fragment tag
     */
    private void selectFooter(Fragment fragment, String fragmentTag) {
        // A null tag returns without touching footerIndex, so changeFooter then repaints the
        // previous selection.
        if(fragmentTag == null) {
            return;
        }
        // A null fragment or the index fragment selects INDEX.
        if(fragment != null && !(fragment instanceof IndexFragmentKt)){
            Constant.LOGGER.debug("fragmentTag :{}", fragmentTag);
            // Stays null when no fragment type matches, and null is turned into INDEX when
            // footerIndex is assigned below.
            Integer newIndex = null;
            if(fragment instanceof ServiceFragment ||
                    fragment instanceof ReCallFragment) {
                newIndex = SERVICE;
            } else if(fragment instanceof NewsWebFragmentKt) {
                newIndex = GIFT;
            } else if (fragment instanceof DepositFragment ||
                    fragment instanceof DepositWebFragment ||
                    fragment instanceof DepositBankSelectFragmentKt ||
                    fragment instanceof BaseWithdrawalsFragmentKt ||
                    LocateProvider.addCardDelegate.isAddCreditCardFragment(fragment) ||
                    fragment instanceof WithdrawalsToServiceViFragment ||
                    fragment instanceof WithdrawalsToServiceThFragment ||
                    fragment instanceof WithdrawalsToServiceIdFragment ||
                    LocateProvider.depositDelegate.checkIsDepositDetailFragment(fragment)
            ) {
                newIndex = DEPOSIT_WITHDRAWAL;
            } else if(fragment instanceof NewPlatformTransferFragment) {
                newIndex = TRANSFER;
            } else if(fragment instanceof MemberFragment ||
                    fragment instanceof ModifyPsdFragment ||
                    fragment instanceof ContactInformationFragment ||
                    fragment instanceof BonusFragment ||
                    fragment instanceof MemberTransferFragment ||
                    fragment instanceof TransferVerifyFragment ||
                    fragment instanceof ComplainBoxFragment ||
                    fragment instanceof AboutUsFragment ||
                    fragment instanceof NewHelpCenterFragment) {
                newIndex = MEMBER;
            } else if(fragment instanceof TradeFragment) {
                //點擊：交易紀錄
                newIndex = TRADE;
            } else if(fragment instanceof GameLobbyFragment ||
                    fragment instanceof WebGameFragment) {
                newIndex = LOBBY_GAME;
            }


            //最後判斷，已點擊member按鈕使用
            if(fragmentTag.endsWith("_FROM_MEMBER")) {
                // The tag suffix overrides the type match above. For example, a TradeFragment
                // shown with a tag ending "_FROM_MEMBER" selects MEMBER, not TRADE.
                newIndex = MEMBER;
            } else if(fragmentTag.endsWith("_FROM_DW")) {
                newIndex = DEPOSIT_WITHDRAWAL;
            }

            // Registration and verification screens clear the selection even after a suffix match,
            // so no button is highlighted for them.
            if(fragment instanceof AdditionalPhoneVerificationFragment ||
                    LocateProvider.registeredDelegate.isBindBankCardFragment(fragment) ||
                    fragment instanceof ForceVerifyIDFragment ||
                    LocateProvider.registeredDelegate.isBindBankCardFragment(fragment)) {
                newIndex = null;
            }



            // This rule runs last, so it wins over the suffix rules. A GameLobbyFragment with a
            // tag ending "_FROM_DW" still selects LOBBY_GAME while the fast-transfer view is
            // visible.
            if(rlFastTrans != null) {
                boolean isBelongLobbyGame = fragment instanceof GameLobbyFragment ||
                            fragment instanceof WebGameFragment;
                //當進入遊戲大廳且快速轉帳按鈕顯示時，選定遊戲大廳
                if(isBelongLobbyGame && rlFastTrans.getVisibility() == View.VISIBLE) {
                    newIndex = LOBBY_GAME;
                }
            }

            //將要變色的按鈕放入
            footerIndex = newIndex == null ? INDEX : newIndex;
            Constant.LOGGER.debug("selectFooter : {}", footerIndex);
        } else {
            footerIndex = INDEX;
        }
    }


    /**
     * No range check; a value matching no constant reaches the default case in changeFooter and
     * highlights nothing.
     */
    public void setIndex(final int idx) {
        footerIndex = idx;
    }

    /**
     * 上層fragment接到回傳結果時，呼叫此方法更新main footer
     * @param fragment 上層呼叫的fragment
     * @param fragmentTag 回傳的下一個要顯示的fragment
     */
    public void updateFooterItem(Fragment fragment, String fragmentTag) {
        resetFooter();
        selectFooter(fragment, fragmentTag);
        changeFooter();
    }

    /**
     * 上層fragment呼叫更新,以傳入的footerIndex呼叫changeFooter()更新顯示
     * @param footerIndex 要選定的footer按鈕
     */
    public void updateFooterItem(int footerIndex) {
        // setIndex runs after resetFooter, so the reset still sees the old index for the
        // trade-slot icon choice.
        resetFooter();
        setIndex(footerIndex);
        changeFooter();
    }

    /**
     * 上層fragment呼叫更新,需要自行控制footerIndex。
     */
    public void updateFooterItem() {
        // Repaints using whatever footerIndex already holds, for callers that set it beforehand
        // with setIndex.
        resetFooter();
        changeFooter();
    }

    public void bindFastTransView(RelativeLayout rlFastTrans) {
        this.rlFastTrans = rlFastTrans;
    }

    public void bindLlFooterNewDW(ConstraintLayout llFooterNewDW) {
        this.llFooterNewDW = llFooterNewDW;
    }

    /**
     * Same reset, select and paint order as updateFooterItem, but the clicked view can block the
     * selection step.
     */
    public void updateFooterForClick(Fragment fragment, View view, String fragmentTag) {
        resetFooter();
        selectFooter(fragment, view, fragmentTag);
        changeFooter();
    }

    /**
     * If the tapped button's feature is off in KuCache, or the view is null, this returns without
     * changing footerIndex, and the previous selection is repainted over the reset. Ids not listed
     * go straight to the fragment-based selection.
     */
    private void selectFooter(Fragment fragment, View view, String fragmentTag) {
        if(view == null) {
            return;
        }
        switch (view.getId()) {
            case R.id.llFooterMember:
                if(!KuCache.getInstance().isMemberCenter()) {
                    return;
                }
                break;
            case R.id.llFooterTransfer:
                if(!KuCache.getInstance().isPlatformTransfer()) {
                    return;
                }
                break;
            case R.id.llFooterNewDeposit:
                if(!KuCache.getInstance().isDeposit()) {
                    return;
                }
                break;
            case R.id.llFooterNewWithdrawal:
                if(!KuCache.getInstance().isWithdrawal()) {
                    return;
                }
                break;
        }
        selectFooter(fragment, fragmentTag);
    }



    public int getKuFooterIndex() {
        return footerIndex;
    }

    /**
     * 在進入遊戲大廳後，點擊"雙軌"按鈕時，更新footer
     */
    public void setFastTransClickInGameLobby(boolean fastTransClickInGameLobby) {
        // Read and cleared by the next changeFooter that runs with footerIndex at LOBBY_GAME.
        isFastTransClickInGameLobby = fastTransClickInGameLobby;
    }
}
