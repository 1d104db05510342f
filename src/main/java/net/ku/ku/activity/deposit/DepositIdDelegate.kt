/*
 * Routes deposit screens and keeps the cached deposit type list in step with the server app
 * config. updateDataList rewrites each entry's status from a GetCompetenceAppConfigResp and stores
 * the list back in KuCache. depositList and getNewsOrder then read that same cache, so they see
 * the statuses from the last update. Every method here indexes the list by position 0 to 4,
 * matching the order initDepositTypeValueList builds. The cached list must therefore hold at least
 * five entries in that order.
 */
package net.ku.ku.activity.deposit

import android.util.Pair
import android.view.View
import androidx.fragment.app.Fragment
import net.ku.ku.AppApplication
import net.ku.ku.R
import net.ku.ku.activity.deposit.fragment.DepositDetailIdFragment
import net.ku.ku.activity.deposit.fragment.DepositFragment
import net.ku.ku.activity.deposit.fragment.DepositRecordFragment
import net.ku.ku.activity.deposit.fragment.token.DepositQuickAccessDialog
import net.ku.ku.activity.main.KuCache
import net.ku.ku.base.BaseActivity
import net.ku.ku.data.api.response.GetCompetenceAppConfigResp
import net.ku.ku.data.api.response.GetDigitalPlatformListResp
import net.ku.ku.data.bean.Deposit
import net.ku.ku.data.bean.DepositTypeValue
import net.ku.ku.data.bean.DepositWebAccountData

class DepositIdDelegate {
    /**
     * With no web account data, the detail fragment for the tapped position is shown under
     * KU_INDEX_DEPOSIT_DETAIL. With data, the bank record fragment built from that data is shown
     * instead, under its own tag. isBack is passed to changeFragment unchanged.
     */
    fun goDepositDetailFragment(
        baseActivity: BaseActivity,
        depositList: ArrayList<Deposit>,
        position: Int,
        data: DepositWebAccountData?,
        isBack: Boolean = true,
    ) {
        val fragment: Fragment?
        val tag: String
        if (data == null) {
            fragment = null
            tag = "KU_INDEX_DEPOSIT_DETAIL"
        } else {
            fragment = DepositRecordFragment.newInstanceByData(data)
            tag = "KU_INDEX_DEPOSIT_BANK_RECORD"
        }

        baseActivity.changeFragment(
            isBack,
            fragment ?: DepositDetailIdFragment.newInstance(depositList, position),
            tag
        )
    }

    /**
     * The method works on a copy of the cached list, but toMutableList copies only references.
     * setStatus therefore changes the same DepositTypeValue objects the cache already holds, and
     * the put then stores the new list under R.string.DepositTypeValue. If fewer than five entries
     * are cached, an IndexOutOfBoundsException is thrown before anything is stored.
     */
    fun updateDataList(resp: GetCompetenceAppConfigResp) {
        val depositTypeValueData = KuCache.getInstance().depositTypeValueList.toMutableList()
        depositTypeValueData[0].setStatus(
            resp.onlinePay,
            DepositFragment.checkPersonalDepositStatus(depositTypeValueData[0]),
            DepositFragment.getDepositTypeLimits(depositTypeValueData[0])
        )

        depositTypeValueData[1].setStatus(
            resp.promptPay,
            DepositFragment.checkPersonalDepositStatus(depositTypeValueData[1]),
            DepositFragment.getDepositTypeLimits(depositTypeValueData[1])
        )
        // For entries 2 to 4, the personal status passed in is 0 unless isAccountBookDeposit_P is
        // set. Entries 0 and 1 always use the computed personal status.
        depositTypeValueData[2].setStatus(
            resp.getATMTransAccount(),
            if (resp.isAccountBookDeposit_P) DepositFragment.checkPersonalDepositStatus(depositTypeValueData[2]) else 0,
            DepositFragment.getDepositTypeLimits(depositTypeValueData[2])
        )
        depositTypeValueData[3].setStatus(
            resp.webBankTransAccount,
            if (resp.isAccountBookDeposit_P) DepositFragment.checkPersonalDepositStatus(depositTypeValueData[3]) else 0,
            DepositFragment.getDepositTypeLimits(depositTypeValueData[3])
        )
        depositTypeValueData[4].setStatus(
            resp.wireTransfer,
            if (resp.isAccountBookDeposit_P) DepositFragment.checkPersonalDepositStatus(depositTypeValueData[4]) else 0,
            DepositFragment.getDepositTypeLimits(depositTypeValueData[4])
        )
        KuCache.getInstance().put(R.string.DepositTypeValue, depositTypeValueData)
    }

    fun checkIsDepositDetailFragment(fragment: Fragment?):Boolean{
        return fragment is DepositDetailIdFragment
    }

    fun refreshDepositDetailFragment(
        fragment: Fragment?,
        depositNo: Int
    ) {
    }

    fun getQuickAccessList(list: List<GetDigitalPlatformListResp>): Pair<ArrayList<DepositQuickAccessDialog.QuickAccessData>, Boolean> {
       return Pair(ArrayList<DepositQuickAccessDialog.QuickAccessData>(), false)
    }

    /**
     * Only a DepositDetailIdFragment receives the log call; any other fragment, or null, is
     * ignored.
     */
    fun createOnlinePayLog(fragment: Fragment?, bankCodeId: String, depositType: String) {
        if (fragment is DepositDetailIdFragment) {
            fragment.createOnlinePayLog(bankCodeId, depositType)
        }
    }

    fun setBonus(view: View, depositType: Int) {
        DepositTermUtil.setBonus(view, depositType)
    }

    /**
     * The order of these adds sets the positions the other methods index. Moving one changes which
     * config flag updateDataList applies to it and which icon and label depositList gives it.
     */
    fun initDepositTypeValueList(): List<DepositTypeValue> {
        val depositValueInfo: MutableList<DepositTypeValue> = mutableListOf()
        depositValueInfo.add(
            DepositTypeValue(
                3,
                101,
                106,
                "/Mobile/Home/DepositEbankingExample"
            )
        )
        depositValueInfo.add(
            DepositTypeValue(
                4,
                107,
                115,
                "/Mobile/Home/DepositQRcodeExample"
            )
        )
        depositValueInfo.add(
            DepositTypeValue(
                4,
                104,
                104,
                "/Mobile/Home/DepositWebAtmExample"
            )
        )
        depositValueInfo.add(
            DepositTypeValue(
                4,
                101,
                101,
                "/Mobile/Home/DepositEBankExample"
            )
        )
        depositValueInfo.add(
            DepositTypeValue(
                4,
                103,
                103,
                "/Mobile/Home/DepositBankExample"
            )
        )


        return depositValueInfo
    }

    /**
     * Returns a one-element list holding the cached entry for the given deposit type, or an empty
     * list when the type matches no branch. For example, type 115 picks the entry at position 1.
     */
    fun getNewsOrder(depositType: Int): List<DepositTypeValue> {
        val list = mutableListOf<DepositTypeValue>()
        val depositValueInfo = KuCache.getInstance().depositTypeValueList
        // maps a deposit type to its entry in the cached deposit type list
        when (depositType) {
            DepositTypeValue.DEPOSIT_TYPE_WEB_BANK_TRANS_ACCOUNT -> list.add(depositValueInfo[3])
            115 -> list.add(depositValueInfo[1])
            DepositTypeValue.DEPOSIT_TYPE_ATM_TRANS_ACCOUNT -> list.add(depositValueInfo[2])
            DepositTypeValue.DEPOSIT_TYPE_WIRE_TRANSFER -> list.add(depositValueInfo[4])
            DepositTypeValue.DEPOSIT_TYPE_ONLINE_PAY -> list.add(depositValueInfo[0])
        }
        return list
    }

    /**
     * Adds one Deposit for each cached entry whose status is nonzero, keeps position order, and
     * uses the position as the Deposit's first argument. For example, statuses 1, 0, 2, 0, 0 give
     * two items, built from positions 0 and 2. If all five statuses are 0, the list is empty.
     */
    fun depositList() = arrayListOf<Deposit>().apply {
        val depositType = KuCache.getInstance().depositTypeValueList
        with(depositType){
            if (get(0).status != 0) {
                add(
                    Deposit(
                        0,
                        R.drawable.icon_online,
                        AppApplication.applicationContext.getString(R.string.deposit_online),
                        get(0)
                    )
                )
            }
            if (get(1).status != 0) {
                add(
                    Deposit(
                        1,
                        R.drawable.icon_qrcode,
                        AppApplication.applicationContext.getString(R.string.deposit_scan_qr_code),
                        get(1)
                    )
                )
            }
            if (get(2).status != 0) {
                add(
                    Deposit(
                        2,
                        R.drawable.icon_atm,
                        AppApplication.applicationContext.getString(R.string.deposit_atm_pay),
                        get(2)
                    )
                )
            }
            if (get(3).status != 0) {
                add(
                    Deposit(
                        3,
                        R.drawable.icon_netbank,
                        AppApplication.applicationContext.getString(R.string.deposit_net_bank),
                        get(3)
                    )
                )
            }
            if (get(4).status != 0) {
                add(
                    Deposit(
                        4,
                        R.drawable.icon_webbank,
                        AppApplication.applicationContext.getString(R.string.deposit_wire_trans_pay),
                        get(4)
                    )
                )
            }
        }
    }
}
