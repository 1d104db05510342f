/*
 * Sends taps on member menu entries and sub-entries to the hosting MemberFragment, chosen by the
 * entry's noStr or the sub-item type string. Most codes only ask the fragment's mListener to
 * change fragments. Transfer codes first check the cached isPlatformTransfer flag and show a tip
 * dialog instead when it is off. The share and transfer-setting codes also clear a stored hint
 * flag and refresh the footer before acting.
 */
package net.ku.ku.activity.member

import android.app.Activity
import android.content.Context
import net.ku.ku.AppApplication
import net.ku.ku.R
import net.ku.ku.activity.main.KuCache
import net.ku.ku.data.bean.Menu
import net.ku.ku.dialog.SimpleMessageDialog
import net.ku.ku.util.DialogMessage
import net.ku.ku.util.KuDialogHelper
import net.ku.ku.util.KuNetworkUtil
import net.ku.ku.util.MxSharedPreferences
import net.ku.ku.value.Key

class MemberFragmentInitAdapterClosure1x1 internal constructor(private val context: Context, private val memberFragment: MemberFragment) : MemberAdapter.OnItemListener {

    override fun onItemCheck(item: Menu, pos: Int) {
        when (item.noStr) {
            "KU_INDEX_TRANSFER_SETTING" -> with(memberFragment) {
                // When platform transfer is off, the tip is shown through
                // KuDialogHelper.showAndBlock in a dialog that cannot be cancelled, and no
                // fragment change happens.
                if (!KuCache.getInstance().isPlatformTransfer) {
                    KuDialogHelper.showAndBlock(
                        DialogMessage(activity, AppApplication.applicationContext.getString(R.string.main_platfromTransfe_tip_message))
                    ) { dialogActivity: Activity ->
                        SimpleMessageDialog(dialogActivity).apply {
                            setCancelable(false)
                            setCanceledOnTouchOutside(false)
                        }
                    }
                } else {
                    // Turns the auto-transfer hint flag off and updates the footer, then opens the
                    // transfer setting page.
                    MxSharedPreferences.putSpBoolean(
                        AppApplication.applicationContext,
                        Key.isShowMemberAutoTransferHint.toString(),
                        false
                    )
                    mListener.updateFooter()
                    mListener.changeFragment(item.noStr)
                }
            }

            "KU_INDEX_ACCOUNT_RECORD_SPINNER" -> with(memberFragment) {
                // This entry opens in place: it is marked expanded and the whole list is redrawn
                // instead of navigating.
                item.expand = true
                mainAdapter?.notifyDataSetChanged()
            }

            "KU_INDEX_SHARE" -> with(memberFragment) {
                MxSharedPreferences.putSpBoolean(
                    AppApplication.applicationContext,
                    Key.isShowMemberAppShareHint.toString(),
                    false
                )
                mListener.updateFooter()
                // Only the share row at pos is redrawn after its hint flag is cleared, then the
                // share dialog opens if it exists.
                mainAdapter?.notifyItemChanged(pos)
                shareAppDialog?.show()
            }

            "KU_INDEX_TURN" -> KuNetworkUtil.getInstance().run(context) {
                KuDialogHelper.showLoadingDialog()
                memberFragment.isBtnClick = true
                memberFragment.presenter.getCompetenceAppConfig(pos)
            }

            else -> with(memberFragment) { mListener.changeFragment(item.noStr) }
        }
    }

    /**
     * Unknown sub-item types do nothing; only KU_INDEX_RECORD passes the extra true to
     * changeFragment.
     */
    override fun onSubItemCheck(type: String, item: Menu) {
        when (type) {
            "KU_INDEX_HELP", "KU_INDEX_ABOUT", "KU_INDEX_COMPLAINT" -> with(memberFragment) { mListener.changeFragment(type) }

            "KU_INDEX_POINTS" -> with(memberFragment) { mListener.changeFragment(type) }

            "KU_INDEX_RECORD" -> with(memberFragment) { mListener.changeFragment(type, true) }

            "KU_INDEX_TRANSFER_RECORD" -> if (!KuCache.getInstance().isPlatformTransfer) {
                // Without platform transfer, a tip dialog built on the adapter's context is shown,
                // and its listener dismisses it.
                val dialog = SimpleMessageDialog(context)
                dialog.setDialogValue(AppApplication.applicationContext.getString(R.string.main_platfromTransfe_tip_message), false)
                dialog.setListener { dialog.dismiss() }
                dialog.show()
            } else {
                with(memberFragment) { mListener.changeFragment(type) }
            }
        }
    }
}
