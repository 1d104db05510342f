/*
 * Base for the app's fragments that forwards view-level actions to the host activity: loading and
 * network dialogs, fragment changes, keyboard, sign-out and restriction. The host is kept twice,
 * as `fragmentListener` for those calls and as `baseListener` for action-bar updates. Only
 * `baseListener` is cleared on detach. The lifecycle adds a `reloadFinish` call after activity
 * creation and a host `checkSelfIP` call on each resume. `dismissLoadingSwitch` counts callbacks
 * so a loading dialog closes only once the last of several expected calls arrives.
 */
package net.ku.ku.base

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment

import net.ku.ku.module.common.appstate.IFragmentPresenterDelegate
import net.ku.ku.util.FragmentOnBack
import net.ku.ku.util.KuDialogHelper
import net.ku.ku.value.Constant

abstract class BaseFragment : Fragment(), BaseContract.View, FragmentOnBack,
    IFragmentPresenterDelegate {
    /**
     * Set in `onAttach`; calling any forwarding method before attach throws
     * `UninitializedPropertyAccessException`.
     */
    lateinit var fragmentListener: BaseContract.View
    /**
     * Number of callbacks `dismissLoadingSwitch` has counted without dismissing; reset to 0 in
     * `onDestroyView`.
     */
    var callBackCount = 0
    var baseListener: OnFragmentInteractionListener? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The host must implement both interfaces: the check tests `BaseContract.View`, while the
        // cast needs `OnFragmentInteractionListener` and throws `ClassCastException` otherwise.
        if (context is BaseContract.View) {
            baseListener = context as OnFragmentInteractionListener
            fragmentListener = context
        } else {
            throw RuntimeException("$context must implement OnFragmentInteractionListener")
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Constant.LOGGER.debug("onCreate")
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        Constant.LOGGER.debug("onCreateView")
        return super.onCreateView(inflater, container, savedInstanceState)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // Reports `reloadFinish` to the host each time the activity is created for this fragment.
        reloadFinish()
    }

    /**
     * No-op here; `onResume` calls the host's `checkSelfIP`, not this one.
     */
    override fun checkSelfIP() {
    }

    override fun onStart() {
        super.onStart()
        Constant.LOGGER.debug("onStart")
    }

    override fun onResume() {
        super.onResume()
        fragmentListener.checkSelfIP()
    }

    override fun onPause() {
        super.onPause()
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Restarts counting so a recreated view does not inherit callbacks from the previous one.
        callBackCount = 0
    }

    override fun onDetach() {
        super.onDetach()
        baseListener = null
    }

    override fun onBackPressed(): Boolean {
        // False means the back press was not consumed; subclasses override this to intercept it.
        return false
    }

    /**
     * Synchronized so concurrent callbacks cannot lose increments. With sum 3, the first two calls
     * raise the count to 1 and 2, and the third sees 2 >= 2 and dismisses. The count is not reset
     * there, so later calls keep dismissing until `onDestroyView`; sum 1 dismisses on the first
     * call.
     */
    @Synchronized
    fun dismissLoadingSwitch(sum: Int) {
        //判斷個數 然後決定要不要去dismiss
        if (callBackCount >= sum - 1) {
            KuDialogHelper.dismissLoadingDialog()
        } else {
            callBackCount += 1
        }
    }

    interface OnFragmentInteractionListener {
        fun updateActionBar(title: Int)
        /**
         * Callers may omit `isNeedToCheckVisibility`, which then defaults to false.
         */
        fun updateActionBar(title: String, isNeedToCheckVisibility: Boolean = false)

    }

    override fun showSmallLoadingDialog() {
        fragmentListener.showSmallLoadingDialog()
    }

    override fun dismissSmallLoadingDialog() {
        fragmentListener.dismissSmallLoadingDialog()
    }

    override fun showNetworkDialog() {
        fragmentListener.showNetworkDialog()
    }

    override fun showConnectionDialog() {
        fragmentListener.showConnectionDialog()
    }

    override fun changeFragment(needBack: Boolean, fragment: Fragment, tag: String) {
        fragmentListener.changeFragment(needBack, fragment, tag)
    }

    override fun changeFragmentWithoutAnim(needBack: Boolean, fragment: Fragment, tag: String) {
        fragmentListener.changeFragmentWithoutAnim(needBack, fragment, tag)
    }

    override fun addFragment(needBack: Boolean, fragment: Fragment, tag: String) {
        fragmentListener.addFragment(needBack, fragment, tag)
    }

    override fun hideKeyboard() {
        fragmentListener.hideKeyboard()
    }

    override fun goHome() {
        fragmentListener.goHome()
    }

    /**
     * Hides the keyboard before asking the host to pop, and reports true whatever the host does.
     */
    override fun popFragmentWithList(): Boolean {
        hideKeyboard()
        fragmentListener.popFragmentWithList()
        return true
    }

    override fun memberSignOut() {
        fragmentListener.memberSignOut()
    }

    override fun onRestricted(ip: String) {
        fragmentListener.onRestricted(ip)
    }

    override fun reloadFinish() {
        fragmentListener.reloadFinish()
    }
}
