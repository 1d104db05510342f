package net.ku.ku.activity.main

import androidx.core.util.Pair
import java.math.BigDecimal
import net.ku.ku.R
import net.ku.ku.data.api.response.DataResp
import net.ku.ku.data.api.response.ErrorResp
import net.ku.ku.data.api.response.PlatformTransferResp
import net.ku.ku.util.DialogMessage
import net.ku.ku.util.KuDialogHelper
import net.ku.ku.util.KuHelper
import net.ku.ku.value.Constant
import net.ku.ku.value.Platform
import net.ku.ku.value.StatusCode

/**
 * submit transaction action
 *
 */
internal class SubmitTransactionAction(
    private val pair: Pair<ErrorResp?, DataResp<PlatformTransferResp>?>,
    private val presenter: MainActivityPresenterKt,
    private val toGameType: String,
    private val isAutoReTrans: Boolean,
    private val transferAmount: BigDecimal,
    private val fromGameType: String
) : () -> Unit {
    /**
     * Error and success halves of the pair are checked on their own, so if both are set, both
     * branches run, error first.
     */
    override fun invoke() {
        pair.first?.let {
            // Each branch returns true when it has fully handled the code and false to let the
            // shared status handling carry on.
            KuHelper.onApiStatusCode(it, presenter.activity()) {
                when (StatusCode.getEnum(it.Error.code)) {
                    StatusCode.SC1002 -> {
                        presenter.activity()?.showErrorMsg(toGameType)
                        true
                    }

                    // Shows the system-busy dialog first, then marks the fast-transfer panel busy.
                    StatusCode.SC1216,
                    StatusCode.SC1217 -> {
                        KuDialogHelper.showAndBlock(
                            DialogMessage(presenter.activity(), R.string.fast_trans_dialog_system_busy)
                        )
                        presenter.activity()?.rlFastTransBusyForDDD(R.string.fast_trans_dialog_busy)
                        true
                    }

                    // Returns false after refreshing, so the shared handling still deals with this
                    // code.
                    StatusCode.SC1218 -> {
                        presenter.activity()?.updateBalance(null, StatusCode.SC1218)
                        false
                    }

                    // Marks the target platform's transfer as under maintenance; the success
                    // branch clears this flag again.
                    StatusCode.SC1222 -> {
                        KuCache.getInstance().setPlatformTransferMaintainEnableMap(
                            toGameType,
                            true
                        )
                        if (presenter.activity()
                                ?.isGameLobby() == true
                        ) presenter.activity()
                            ?.showDialogAndCloseRlFastTrans(it.Error.message)
                        else presenter.activity()
                            ?.showPlatformMaintain(it.Error.message)
                        true
                    }

                    StatusCode.SC1201,
                    StatusCode.SC1223 -> {
                        presenter.activity()?.showDialogAndCloseRlFastTrans(it.Error.message)
                        true
                    }

                    StatusCode.SC1231 -> {
                        // Any game type other than LC or AP falls back to the KY message.
                        val id: Int = when (toGameType) {
                            Platform.LC.gameType -> {
                                R.string.platform_trans_lc_balance_not_enough
                            }

                            Platform.AP.gameType -> {
                                R.string.platform_trans_ap_balance_not_enough
                            }

                            else -> {
                                R.string.platform_trans_ky_balance_not_enough
                            }
                        }
                        KuDialogHelper.showAndBlock(DialogMessage(presenter.activity(), id))
                        true
                    }

                    StatusCode.SC4002,
                    StatusCode.SC4005 -> { // 重複登入
                        KuDialogHelper.dismissLoadingDialog()
                        presenter.activity()?.showFastTransferMultiLogin()
                        true
                    }

                    // Always left to the shared handling, even during an automatic retransfer.
                    StatusCode.SC5999 -> {
                        false
                    }

                    else -> {
                        // During an automatic retransfer, unknown errors only close the loading
                        // dialog and show nothing else.
                        if (isAutoReTrans) {
                            KuDialogHelper.dismissLoadingDialog()
                            true
                        } else {
                            false
                        }
                    }
                }
            }
        }

        // A successful transfer clears the maintenance flag that an earlier SC1222 may have set
        // for this platform.
        pair.second?.let {
            Constant.LOGGER.info(
                "getTransferMaintainStatus:{} {}",
                toGameType,
                it.data.message
            )
            KuCache.getInstance().setPlatformTransferMaintainEnableMap(
                toGameType,
                false
            )
            if (!isAutoReTrans) {
                presenter.activity()?.updateTransactionResult(it.data, transferAmount)
            } else {
                presenter.activity()?.updateTransactionResultForAutoReTrans(
                    it.data,
                    transferAmount
                )
            }
            // The target balance is refreshed after every success; the member balance only when
            // the transfer came from "Member".
            presenter.balanceWindowGetBalance(toGameType, "")
            if (fromGameType == "Member") {
                presenter.getMemberBalanceInfo()
            }
        }
    }
}
