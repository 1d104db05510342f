/*
 * Creates AddCreditCardIdFragment instances and checks fragments against that type; updateCardList
 * does nothing, and getFrom and getTitle always return 0.
 */
package net.ku.ku.activity.withdrawals

import android.content.Context

import androidx.fragment.app.Fragment

import net.ku.ku.activity.withdrawals.fragment.AddCreditCardIdFragment

class AddCreditCardIdDelegate {
    fun updateCardList(ctx: Context) {
    }

    /**
     * The from argument is ignored, and each call returns a new instance.
     */
    fun getAddCreditCardFragment(from: Int): AddCreditCardIdFragment {
        return AddCreditCardIdFragment.newInstance()
    }

    fun isAddCreditCardFragment(fragment: Fragment?): Boolean {
        return fragment is AddCreditCardIdFragment
    }

    fun getFrom(fragment: Fragment?): Int {
        return 0
    }

    fun getTitle(fragment: Fragment): Int {
        return 0
    }

}
