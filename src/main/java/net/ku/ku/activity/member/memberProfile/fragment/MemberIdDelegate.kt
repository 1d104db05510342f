package net.ku.ku.activity.member.memberProfile.fragment

import androidx.fragment.app.Fragment

/**
 * Returns new fragment instances so callers depend on Fragment, not concrete classes.
 */
class MemberIdDelegate {
    fun ModifyPsdFragmentNewInstance(): Fragment{
        return ModifyPsdFragmentId.newInstance()
    }

    fun ContactInformationFragmentNewInstance(): Fragment{
        return ContactInformationFragmentId.newInstance()
    }
}
