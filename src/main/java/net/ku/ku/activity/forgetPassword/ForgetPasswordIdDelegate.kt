/*
 * Builds the ID forget-password fragment by passing forgetTypes and from unchanged to the
 * companion's newInstance, and returns it typed as a plain Fragment.
 */
package net.ku.ku.activity.forgetPassword

import androidx.fragment.app.Fragment

class ForgetPasswordIdDelegate {

    fun forgetPasswordFragmentNewInstance(forgetTypes: Int, from: String): Fragment {
        return ForgetPasswordIdFragment.Companion.newInstance(forgetTypes, from)
    }
}
