/*
 * Wraps the ModifyPsdFragmentId, ContactInformationFragmentId and ComplainBoxFragment factory
 * calls and returns each result as a plain Fragment. Callers therefore depend on this class rather
 * than on the concrete fragment types.
 */
package net.ku.ku.activity.member.memberProfile.fragment

import androidx.fragment.app.Fragment
import net.ku.ku.activity.complainBox.fragment.ComplainBoxFragment

class MemberIdDelegate {
    fun ModifyPsdFragmentNewInstance(): Fragment{
        return ModifyPsdFragmentId.newInstance()
    }

    fun ContactInformationFragmentNewInstance(): Fragment{
        return ContactInformationFragmentId.newInstance()
    }

    fun ComplainFragmentNewInstance(): Fragment{
        return ComplainBoxFragment.getInstance()
    }
}
