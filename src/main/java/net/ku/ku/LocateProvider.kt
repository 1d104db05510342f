/*
 * Keeps one shared set of screen delegates in a companion object, so any screen can reach the same
 * deposit, card, member, registration, password-recovery and game-list delegate. It also declares
 * the callback interfaces that fragments use to ask their host for keyboard, navigation, dialog
 * and footer actions.
 */
package net.ku.ku

import android.view.View
import net.ku.ku.activity.deposit.DepositIdDelegate
import net.ku.ku.activity.forgetPassword.ForgetPasswordIdDelegate
import net.ku.ku.activity.gameList.GameListIdDelegate
import net.ku.ku.activity.main.KuCache
import net.ku.ku.activity.member.memberProfile.fragment.MemberIdDelegate
import net.ku.ku.activity.registeredAdditionally.fragment.RegisteredDelegate
import net.ku.ku.activity.withdrawals.AddCreditCardIdDelegate
import net.ku.ku.base.BaseFragment
import net.ku.ku.data.api.response.GetCompetenceAppConfigResp

class LocateProvider {

    companion object {
        var gameListDelegate: GameListIdDelegate = GameListIdDelegate()
        @JvmField
        var depositDelegate: DepositIdDelegate = DepositIdDelegate()
        @JvmField
        var addCardDelegate: AddCreditCardIdDelegate = AddCreditCardIdDelegate()
        var memberDelegate: MemberIdDelegate = MemberIdDelegate()
        @JvmField
        var registeredDelegate: RegisteredDelegate = RegisteredDelegate()
        @JvmField
        var forgetPasswordDelegate: ForgetPasswordIdDelegate = ForgetPasswordIdDelegate()

        /**
         * True only when depositType equals the depositType of the entry that KuCache returns for
         * key 7; any other value gives false.
         */
        fun isDepositTypeWebBank(depositType: Int): Boolean {
            return depositType == KuCache.getInstance().getDepositTypeValue(7).depositType
        }
    }

    /**
     * The host implements this so registration fragments can ask for keyboard changes and ask for
     * login info and app config to be fetched.
     */
    interface OnRegisteredFragmentInteractionListener {
        fun openKeyboard()

        fun hideKeyboard()

        fun getLoggedInInfo()

        fun getCompetenceAppConfig()
    }

    interface OnFragmentInteractionListener {
        fun replaceFragment(fragment: BaseFragment)
    }

    interface OnMemberFragmentInteractionListener {
        fun showContentDialogWithView(view: View)
        fun hideContentDialogAndClear()
        fun whichRegisteredFragment(index: String): BaseFragment?
        fun updateFooterBar(resp: GetCompetenceAppConfigResp?)
    }
}
