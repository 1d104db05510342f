/*
 * Creates the forget-password fragment by passing the forget type and source string straight to
 * ForgetPasswordFragment.newInstance.
 */
package net.ku.ku.activity.forgetPassword

import androidx.fragment.app.Fragment

class ForgetPasswordDelegate {

    fun forgetPasswordFragmentNewInstance(forgetTypes: Int, from: String): Fragment {
        return ForgetPasswordFragment.newInstance(forgetTypes, from)
    }
}
