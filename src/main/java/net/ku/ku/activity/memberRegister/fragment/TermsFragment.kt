/*
 * Shows the static terms layout. It has no presenter and sets the terms string as the action bar
 * title on every resume.
 */
package net.ku.ku.activity.memberRegister.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import net.ku.ku.R
import net.ku.ku.base.BaseFragment
import net.ku.ku.module.common.appstate.FragmentPresenter

/**
 * The registration terms, opened from NewMemberRegisterFragment; back returns to the form.
 */
class TermsFragment : BaseFragment() {

    companion object {
        @JvmStatic
        fun newInstance(): TermsFragment = TermsFragment()
    }

    /**
     * An empty array, because no presenter lifecycle delegates are needed.
     */
    override fun getFragmentPresenterDelegates(): Array<FragmentPresenter<*>> = emptyArray()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_terms, container, false)

    override fun onResume() {
        super.onResume()
        baseListener?.updateActionBar(R.string.register_terms)
    }
}
