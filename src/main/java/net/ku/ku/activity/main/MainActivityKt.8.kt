package net.ku.ku.activity.main

import android.util.TypedValue
import android.view.GestureDetector
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.Space
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.widget.TextViewCompat
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.bumptech.glide.Glide
import net.ku.ku.LocateProvider
import net.ku.ku.R
import net.ku.ku.activity.deposit.fragment.DepositFragment
import net.ku.ku.activity.deposit.fragment.DepositRecordFragment
import net.ku.ku.activity.deposit.fragment.alipay.DepositAlipayTransferAccountFragment
import net.ku.ku.activity.main.fragment.IndexFragmentKt
import net.ku.ku.activity.member.MemberFragment
import net.ku.ku.activity.member.memberTransfer.fragment.MemberTransferFragment
import net.ku.ku.activity.member.memberTransfer.fragment.TransferVerifyFragment
import net.ku.ku.activity.platformTransfer.fragment.NewPlatformTransferFragment
import net.ku.ku.activity.registeredAdditionally.fragment.AdditionalPhoneVerificationFragment
import net.ku.ku.activity.registeredAdditionally.fragment.ForceVerifyIDFragment
import net.ku.ku.activity.sub.fragment.NewsWebFragmentKt
import net.ku.ku.activity.withdrawals.fragment.BaseWithdrawalsFragmentKt
import net.ku.ku.base.BaseActivity
import net.ku.ku.base.BaseFragment
import net.ku.ku.dialog.SecurityLoginDialog
import net.ku.ku.util.AutoLoginState
import net.ku.ku.util.AutoLoginUtil
import net.ku.ku.util.KuAppStateUtilKt
import net.ku.ku.util.KuMainFooter
import net.ku.ku.util.window.BalanceWindow
import net.ku.ku.value.Config
import net.ku.ku.value.Constant
import net.ku.ku.value.Game

class MainActivityKt : BaseActivity(), View.OnClickListener,
    IndexFragmentKt.OnFragmentInteractionListener,
    DepositFragment.OnFragmentInteractionListener,
    BaseFragment.OnFragmentInteractionListener,
    AdditionalPhoneVerificationFragment.OnFragmentInteractionListener,
    ForceVerifyIDFragment.OnFragmentInteractionListener,
    NewPlatformTransferFragment.OnFragmentInteractionListener,
    TransferVerifyFragment.OnFragmentInteractionListener,
    MemberTransferFragment.OnFragmentInteractionListener,
    DepositRecordFragment.OnFragmentInteractionListener,
    DepositAlipayTransferAccountFragment.OnFragmentInteractionListener,
    BaseWithdrawalsFragmentKt.OnFragmentInteractionListener,
    LocateProvider.OnMemberFragmentInteractionListener,
    LocateProvider.OnRegisteredFragmentInteractionListener,
    KuAppStateUtilKt.AppStateEventListener,
    GestureDetector.OnGestureListener, SwipeRefreshLayout.OnRefreshListener,
    MemberFragment.OnFragmentInteractionListener {

    private var balanceWindow: BalanceWindow? = null
    private var imgBalanceArrow: AppCompatImageView? = null
    private var imgFooterTrade: AppCompatImageView? = null
    private var imgLogoIcon: AppCompatImageView? = null
    private var llBalance: LinearLayout? = null
    private var llBottom: RelativeLayout? = null
    private var llFooterGift: LinearLayout? = null
    private var llFooterHome: LinearLayout? = null
    private var llTop: LinearLayout? = null
    private var mainFooter: KuMainFooter? = null
    private var rlBack: RelativeLayout? = null
    private var rlIconMail: RelativeLayout? = null
    private var rlTitleBar: ConstraintLayout? = null
    private var securityLoginDialog: SecurityLoginDialog? = null
    private var spaceEnd: Space? = null
    private var tvAccountBalance: AppCompatTextView? = null
    private var tvAccountBalanceSign: AppCompatTextView? = null
    private var tvAccountID: AppCompatTextView? = null
    private var tvFooterTrade: AppCompatTextView? = null
    private var tvTitleBarName: TextView? = null

    // Refreshes the title bar, balance bar, top/bottom bars and the footer trade entry for the given screen title.
    private fun updateTitleNameAndTag(titleNameId: Int, titleNameStr: String?, mGame: Game?) {
        // A news title is ignored unless the gift or sponsor-events page is current, so other
        // pages that report this title leave the bars as they were.
        if (titleNameId == R.string.main_news && !fragmentHelper.equal2CurrentFragment("KU_INDEX_GIFT") &&
            !fragmentHelper.equal2CurrentFragment("KU_INDEX_SPONSOR_EVENTS")
        ) {
            return
        }

        // The logging only reads the inputs; when both are given, the text shown is titleNameStr,
        // not the resource.
        if (titleNameId != 0) {
            Constant.LOGGER.debug("updateTitleNameAndTag titleNameId:" + applicationContext.getString(titleNameId))
        } else if (titleNameStr != null) {
            Constant.LOGGER.debug("updateTitleNameAndTag titleNameStr:$titleNameStr")
        } else {
            Constant.LOGGER.debug("updateTitleNameAndTag titleNameId == 0 and titleNameStr == null")
        }

        // Width 0 with start and end constraints lets the title fill the space between the back
        // button and the end spacer. One instance is reused by the left-aligned cases below.
        val tvTitleBarNameLP =
            ConstraintLayout.LayoutParams(0, ConstraintLayout.LayoutParams.MATCH_PARENT)
        if (rlBack != null) {
            tvTitleBarNameLP.startToEnd = rlBack!!.id
        }
        if (spaceEnd != null) {
            tvTitleBarNameLP.endToStart = spaceEnd!!.id
        }

        if (tvTitleBarName != null) {
            // Auto-sizing is turned off and the size reset to 16sp on every call, so a size left
            // by an earlier screen does not carry over.
            TextViewCompat.setAutoSizeTextTypeWithDefaults(
                tvTitleBarName!!,
                TextViewCompat.AUTO_SIZE_TEXT_TYPE_NONE
            )
            tvTitleBarName!!.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f)
            // A non-null titleNameStr wins over titleNameId. When both are empty, the previous
            // text stays.
            if (titleNameStr != null) {
                tvTitleBarName!!.text = titleNameStr
            } else if (titleNameId != 0) {
                tvTitleBarName!!.setText(titleNameId)
            }
            // The tag holds the game type, or null when no game is given, so any reader of the tag
            // sees the current screen's game.
            tvTitleBarName!!.tag = mGame?.platform?.gameType
            tvTitleBarName!!.visibility = View.VISIBLE
            tvTitleBarName!!.gravity = Gravity.CENTER
            if (tvFooterTrade != null) tvFooterTrade!!.text = getString(R.string.main_footer_trade)
            if (imgLogoIcon != null) imgLogoIcon!!.visibility = View.GONE
            tvTitleBarName!!.layoutParams = tvTitleBarNameLP
        }

        // From here to the when block, each view is put back to the default for an inner screen.
        // The cases below only change what differs, so this reset must come first or state from
        // the last screen would leak through.
        if (rlBack != null) {
            rlBack!!.visibility = View.VISIBLE
        }

        if (rlIconMail != null) {
            rlIconMail!!.visibility = View.GONE
        }

        if (llBalance != null) {
            llBalance!!.visibility = View.GONE
        }

        if (llTop != null) {
            llTop!!.visibility = View.VISIBLE
        }

        if (llBottom != null) {
            llBottom!!.visibility = View.VISIBLE
        }

        if (llFooterHome != null) {
            llFooterHome!!.visibility = View.VISIBLE
        }

        if (llFooterGift != null) {
            llFooterGift!!.visibility = View.GONE
        }

        if (rlTitleBar != null) {
            rlTitleBar!!.setBackgroundResource(R.drawable.title_bar_gradient)
        }

        if (tvAccountBalance != null) {
            tvAccountBalance!!.setTextColor(ContextCompat.getColor(this, R.color.color_feea11))
        }

        if (tvAccountBalanceSign != null) {
            tvAccountBalanceSign!!.setTextColor(ContextCompat.getColor(this, R.color.color_feea11))
        }

        if (tvAccountID != null) {
            tvAccountID!!.visibility = View.GONE
        }

        if (imgBalanceArrow != null) {
            imgBalanceArrow!!.visibility = View.VISIBLE
        }

        if (balanceWindow != null) {
            balanceWindow!!.setArrowSrc(R.drawable.ic_icon_arrow)
        }

        // The search title is kept only for the platform transfer screen and hidden for every
        // other title.
        if (titleNameId != R.string.platform_trans_main_title) {
            updateSearchTitle(View.GONE)
        }

        when (titleNameId) {
            // The home title reverses most defaults: the logo, mail icon, account ID and balance
            // show, the back button and title text hide, the bar turns white, and the balance text
            // and arrow turn gray.
            R.string.main_title -> {
                if (rlBack != null) {
                    rlBack!!.visibility = View.GONE
                }

                if (llFooterHome != null) {
                    llFooterHome!!.visibility = View.GONE
                }

                if (llFooterGift != null) {
                    llFooterGift!!.visibility = View.VISIBLE
                }

                if (imgLogoIcon != null) {
                    imgLogoIcon!!.visibility = View.VISIBLE
                }

                if (tvTitleBarName != null) {
                    tvTitleBarName!!.visibility = View.GONE
                }

                if (rlIconMail != null) {
                    rlIconMail!!.visibility = View.VISIBLE
                }

                if (llBalance != null) {
                    llBalance!!.visibility = View.VISIBLE
                }

                if (rlTitleBar != null) {
                    rlTitleBar!!.setBackgroundResource(R.color.white)
                }

                if (tvAccountBalance != null) {
                    tvAccountBalance!!.setTextColor(
                        ContextCompat.getColor(
                            this,
                            R.color.color_535867
                        )
                    )
                }

                if (tvAccountBalanceSign != null) {
                    tvAccountBalanceSign!!.setTextColor(
                        ContextCompat.getColor(
                            this,
                            R.color.color_535867
                        )
                    )
                }

                if (tvAccountID != null) {
                    tvAccountID!!.visibility = View.VISIBLE
                }

                if (balanceWindow != null) {
                    balanceWindow!!.setArrowSrc(R.drawable.ic_icon_arrow_gray)
                }
            }
            R.string.member_guide -> {
                if (llTop != null) {
                    llTop!!.visibility = View.GONE
                }

                if (llBottom != null) {
                    llBottom!!.visibility = View.GONE
                }
            }
            R.string.deposit_qr_code, R.string.deposit_atm_pay, R.string.deposit_net_bank -> {
                // On the add-credit-card page the balance bar stays hidden and the title stays
                // centered, even under these deposit titles.
                if (!LocateProvider.addCardDelegate.isAddCreditCardFragment(currentFragment)) {
                    if (llBalance != null) {
                        llBalance!!.visibility = View.VISIBLE
                    }

                    if (tvTitleBarName != null) {
                        tvTitleBarName!!.gravity = Gravity.START or Gravity.CENTER_VERTICAL
                    }

                    if (tvTitleBarName != null) {
                        tvTitleBarName!!.layoutParams = tvTitleBarNameLP
                    }
                }
            }
            R.string.main_action_bar_deposit, R.string.main_action_bar_withdrawal,
            R.string.deposit_qq,
            R.string.deposit_online, R.string.deposit_zalo_pay, R.string.deposit_wechat,
            R.string.deposit_token, R.string.deposit_alipay, R.string.deposit_thirdpart,
            R.string.deposit_thirdpart_cloudpass,
            R.string.deposit_momo, R.string.deposit_rebate, R.string.deposit_fastpay, R.string.deposit_astropay, R.string.deposit_scan_qr_code,
            R.string.deposit_fast_transfer, R.string.deposit_wire_trans_pay, R.string.deposit_viettelpay_title,
            R.string.deposit_web, R.string.main_record -> {
                if (llBalance != null) {
                    llBalance!!.visibility = View.VISIBLE
                }

                if (tvTitleBarName != null) {
                    tvTitleBarName!!.gravity = Gravity.START or Gravity.CENTER_VERTICAL
                }

                if (tvTitleBarName != null) {
                    tvTitleBarName!!.layoutParams = tvTitleBarNameLP
                }
            }
            R.string.game_chess_ky_title -> {
                if (llBalance != null) {
                    llBalance!!.visibility = View.VISIBLE
                }

                if (imgBalanceArrow != null) {
                    imgBalanceArrow!!.visibility = View.GONE
                }

                if (tvTitleBarName != null) {
                    tvTitleBarName!!.gravity = Gravity.START or Gravity.CENTER_VERTICAL
                }

                if (tvTitleBarName != null) {
                    tvTitleBarName!!.layoutParams = tvTitleBarNameLP
                }

                if (tvTitleBarName != null) {
                    // This appends to text already set above, so it relies on the title being set
                    // first in this call. If both title inputs were empty, the suffix would be
                    // added to the old text again.
                    tvTitleBarName!!.text =
                        tvTitleBarName!!.text.toString() + applicationContext.getString(R.string.game_category_chess)
                }
            }
            // Game lobby titles show the balance without its arrow, so the balance window cannot
            // be opened from here.
            R.string.game_elect_fish_ks_lobby_title, R.string.game_elect_agi_lobby_title, R.string.game_elect_joker_lobby_title, R.string.game_elect_ka_lobby_title, R.string.game_chess_ky_lobby_title, R.string.game_chess_lc_lobby_title, R.string.game_elect_bng_lobby_title, R.string.game_elect_ftg_lobby_title, R.string.game_elect_dt_lobby_title, R.string.game_elect_ds_lobby_title, R.string.game_elect_cq9_lobby_title, R.string.game_elect_pls_lobby_title, R.string.game_elect_rk5_lobby_title, R.string.game_elect_ps_lobby_title, R.string.game_elect_pg_lobby_title -> {
                if (llBalance != null) {
                    llBalance!!.visibility = View.VISIBLE
                }

                if (imgBalanceArrow != null) {
                    imgBalanceArrow!!.visibility = View.GONE
                }
                if (tvTitleBarName != null) {
                    tvTitleBarName!!.gravity = Gravity.START or Gravity.CENTER_VERTICAL
                }

                if (tvTitleBarName != null) {
                    tvTitleBarName!!.layoutParams = tvTitleBarNameLP
                }
            }
            R.string.withdrawals_search_bank_title, R.string.ku_setting_protect_password_title -> {
                if (llBottom != null) {
                    llBottom!!.visibility = View.GONE
                }
            }
            R.string.bind_banl_card_title, R.string.forget_title, R.string.login_service,
            R.string.main_action_bar_add_credit_card_withdrawal, R.string.main_action_bar_add_credit_card_deposit -> {
                // The footer is hidden on these screens only when KU login is off or a security
                // auto-login is in progress.
                if (!Config.KU_LOGIN || AutoLoginUtil.autoLoginState is AutoLoginState.AutoLoginSecurity) {
                    if (llBottom != null) {
                        llBottom!!.visibility = View.GONE
                    }
                }
            }
            R.string.main_member -> {
                if (rlIconMail != null) {
                    rlIconMail!!.visibility = View.VISIBLE
                }
            }
        }

        // This runs after the visibility of rlIconMail is final for this screen.
        setMailBadgeShaking()

        // This local copy shadows the property, so both casts below read the same fragment.
        val currentFragment = currentFragment

        // A news web page decides its own top and footer bars, overriding whatever the title cases
        // set.
        if (currentFragment is NewsWebFragmentKt) {
            if (llTop != null) {
                val fragment = currentFragment as? NewsWebFragmentKt
                llTop!!.visibility = if (fragment?.showTopBar == true) View.VISIBLE else View.GONE
            }

            if (llBottom != null) {
                val fragment = currentFragment as? NewsWebFragmentKt
                llBottom!!.visibility =
                    if (fragment?.showFooterBar == true) View.VISIBLE else View.GONE
            }
        }

        // On lobby pages the trade tab becomes fast transfer with a black label, or a maintenance
        // icon with a gray label when the competence config is disabled.
        if (mGame?.pageType == "KU_LOBBY_GAME" || mGame?.pageType == "KU_WEB_LOBBY_GAME") {
            if (tvFooterTrade != null) {
                tvFooterTrade!!.text = getString(R.string.main_footer_fast_trans)
            }
            if (imgFooterTrade != null) {
                Glide.with(this).load(R.drawable.ic_icon_footer_transfer_normal)
                    .into(imgFooterTrade!!)
            }

            if (tvFooterTrade != null) {
                tvFooterTrade!!.setTextColor(
                    ContextCompat.getColor(
                        applicationContext,
                        R.color.colorBlack
                    )
                )
            }

            // The maintenance look is applied after the normal one on purpose, so it replaces the
            // icon and color just set.
            if (!KuCache.getInstance().competenceAppConfigResp.isEnable) {
                if (imgFooterTrade != null) {
                    Glide.with(this).load(R.drawable.svg_ic_icon_maintain).into(imgFooterTrade!!)
                }

                if (tvFooterTrade != null) {
                    tvFooterTrade!!.setTextColor(
                        ContextCompat.getColor(
                            applicationContext,
                            R.color.color_8c8889
                        )
                    )
                }
            }

        } else {
            // Outside lobbies the label is reset to trade, and its icon and color depend on
            // whether that tab is the selected footer index.
            if (tvFooterTrade != null) {
                tvFooterTrade!!.text = getString(R.string.main_footer_trade)
            }

            // Footer index 6 is the trade tab
            if (mainFooter == null || mainFooter!!.kuFooterIndex != 6) {
                if (imgFooterTrade != null) {
                    Glide.with(this).load(R.drawable.ic_icon_footer_traderec_normal)
                        .into(imgFooterTrade!!)
                }

                if (tvFooterTrade != null) {
                    tvFooterTrade!!.setTextColor(
                        ContextCompat.getColor(
                            applicationContext,
                            R.color.colorBlack
                        )
                    )
                }
            } else {
                if (imgFooterTrade != null) {
                    Glide.with(this).load(R.drawable.ic_icon_footer_traderec_selected)
                        .into(imgFooterTrade!!)
                }

                if (tvFooterTrade != null) {
                    tvFooterTrade!!.setTextColor(
                        ContextCompat.getColor(
                            applicationContext,
                            R.color.color_0c5d91
                        )
                    )
                }
            }
        }

        // A pending security auto-login state is written back through the instance setter, unless
        // the screen is the forget page or the security dialog is already visible.
        if (titleNameId != R.string.forget_title && AutoLoginUtil.autoLoginState is AutoLoginState.AutoLoginSecurity) {
            if (securityLoginDialog != null && securityLoginDialog!!.visibility != View.VISIBLE) {
                Constant.LOGGER.debug("Index Check AutoLoginState:{}", AutoLoginUtil.autoLoginState)
                AutoLoginUtil.getInstance().autoLoginState = AutoLoginUtil.autoLoginState
            }
        }
    }

}
