/*
 * Hands out new member-profile fragments by calling the newInstance factories of ModifyPsdFragment
 * and ContactInformationFragment.
 */
package net.ku.ku.activity.member.memberProfile.fragment;

import androidx.fragment.app.Fragment;

public class MemberCnDelegate {
    public Fragment ModifyPsdFragmentNewInstance() {
        return ModifyPsdFragment.newInstance();
    }

    public Fragment ContactInformationFragmentNewInstance() {
        return ContactInformationFragment.newInstance();
    }

}
