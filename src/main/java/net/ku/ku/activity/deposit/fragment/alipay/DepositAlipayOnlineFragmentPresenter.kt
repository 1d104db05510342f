/*
 * Asks the deposit API whether the Alipay QR code link should be shown, and passes the yes/no
 * answer to DepositAlipayOnlineFragment. The request result is piped through two stages. The done
 * stage updates the fragment on the main thread under the session read at call time, then hands
 * the error part on through ApiDefaultPromise. The fail stage logs the failure with Report and
 * hides the link.
 */
package net.ku.ku.activity.deposit.fragment.alipay

import androidx.core.util.Pair
import net.ku.ku.base.BaseModel
import net.ku.ku.base.BasePresenter
import net.ku.ku.data.api.response.DataResp
import net.ku.ku.data.api.response.ErrorResp
import net.ku.ku.module.common.appstate.FragmentPresenter
import net.ku.ku.util.Report
import net.ku.ku.value.ApiFailure
import org.jdeferred2.DonePipe

class DepositAlipayOnlineFragmentPresenter(fragment: DepositAlipayOnlineFragment) : FragmentPresenter<DepositAlipayOnlineFragment>(fragment) {
    val baseModel: BaseModel = BaseModel()
    val apiDeposit: BasePresenter.ApiDeposit = BasePresenter.ApiDeposit(baseModel)

    /**
     * 是否顯示充值連結
     */
    fun getQrCodeSetting() {
        val session = wrapper.session
        apiDeposit.ApiGetAppDatectAlipayQRCodeSetting()
            .pipe(DonePipe<Pair<ErrorResp?, DataResp<Boolean>?>, ErrorResp, Throwable, Void> { result: Pair<ErrorResp?, DataResp<Boolean>?> ->
                runOnMainThreadInLifecycle({
                    // An error response hides the link. If a data part is also present, the next
                    // block runs afterwards, and its value is the one that ends up set.
                    if (result.first != null) {
                        if (fragment() != null) {
                            fragment()?.updateQrCodeSetting(false)
                        }
                    }
                    if (result.second != null) {
                        if (fragment() != null) {
                            val isAvailable = result.second!!.data
                            fragment()?.updateQrCodeSetting(isAvailable)
                        }
                    }
                }, session)
                // The fail handler is attached after this pipe, so it sees failures of the piped
                // promise as well as failures of the request itself.
                BasePresenter.ApiDefaultPromise().promise(result.first)
            })
            .fail { e: Throwable ->
                // 錯誤時回報
                Report.addApiFailureLog(ApiFailure.ApiGetAppDetectAlipayQRCodeSetting.getName(), e)

                // A failure falls back to false, the same as an error response.
                runOnMainThreadInLifecycle({
                    if (fragment() != null) {
                        // 預設false不顯示
                        fragment()?.updateQrCodeSetting(false)
                    }
                }, session)
            }
    }
}
