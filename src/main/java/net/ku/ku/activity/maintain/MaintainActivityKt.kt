/*
 * Hosts the maintenance screen: it wraps the context to adjust font scale, reads the
 * maintenance-time string from the launching intent, and puts a maintenance fragment in the
 * container. Action-bar updates are ignored. A back press is first offered to a customer fragment
 * on top, then pops the back stack, then falls back to default handling. Coming back to the
 * activity after it was stopped sends the user to the start activity and finishes this one, unless
 * restart was cleared or exactly one back-stack entry exists.
 */
package net.ku.ku.activity.maintain

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.FragmentManager
import net.ku.ku.R
import net.ku.ku.activity.update.StartActivity
import net.ku.ku.base.BaseActivity
import net.ku.ku.base.BaseFragment
import net.ku.ku.module.common.appstate.ActivityPresenter
import net.ku.ku.util.KuConfigurationWrapper
import net.ku.ku.value.Constant
import net.ku.ku.value.Key

class MaintainActivityKt : BaseActivity(), BaseFragment.OnFragmentInteractionListener {
    private val activityPresenterDelegates: Array<ActivityPresenter<*>> = initLifecycleDelegates()
    override fun getActivityPresenterDelegates() = activityPresenterDelegates

    var fm: FragmentManager? = null
    /**
     * When false, the next onRestart only sets it back to true and skips the return to the start
     * activity.
     */
    var restart = true

    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(KuConfigurationWrapper.wrapFontScale(newBase))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_maintain)

        fm = supportFragmentManager

        val maintainTime = intent.getStringExtra(Key.MaintainTime.toString())

        try {
            // If the commit is rejected after state was saved, it is retried with
            // commitAllowingStateLoss, whose result can be lost if the activity is later restored.
            fm?.beginTransaction()?.add(R.id.flMaintain, MaintainFragmentKt.newInstance(maintainTime))?.commit()
        } catch (e: IllegalStateException) {
            Constant.LOGGER.debug("Fragment may called onSaveInstanceState.", e)

            fm?.beginTransaction()?.add(R.id.flMaintain, MaintainFragmentKt.newInstance(maintainTime))?.commitAllowingStateLoss()
        }
    }

    override fun updateActionBar(title: String, isNeedToCheckVisibility: Boolean) {
        // do nothing
    }

    override fun updateActionBar(title: Int) {
        // do nothing
    }

    override fun onBackPressed() {
        // When the top fragment is a CustomerFragmentKt, its left dialog is shown with a doOnBack
        // callback and the back press ends there.
        if ((fm?.fragments?.last() as? CustomerFragmentKt)?.also { it.showLeftDialog { it.doOnBack() } } != null) {
        } else if ((fm?.backStackEntryCount ?: 0) > 1)
            // Pops only the top entry, right away; with one entry or none, default handling takes
            // over.
            fm?.popBackStackImmediate(null, 0)
        else
            super.onBackPressed()
    }

    override fun onRestart() {
        super.onRestart()
        // A cleared flag absorbs exactly one restart; a single back-stack entry means the customer
        // page is open, so the activity stays.
        if (!restart) {
            restart = true
        } else if (fm?.backStackEntryCount == 1) {
            // keep this activity while a fragment is on the back stack
        } else {
            startActivity(Intent(this, StartActivity::class.java))
            finish()
        }
    }
}
