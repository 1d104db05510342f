/*
 * Shows and stores, for each account, a quick-login choice between a pattern lock and a simple
 * password lock, and runs the setup dialogs for each. Clicks on a usage icon or its label go
 * through onClick to viewSelectOne. If the account already has a saved lock profile, viewSelectOne
 * toggles the option; if not, it opens a setup dialog. It then writes both flags to the account's
 * preferences and calls onOneUsageSelect to refresh the stored login info. The pattern dialog runs
 * a draw-then-confirm flow tracked by setCount and lastSettingSha1, while the simple dialog hashes
 * the typed password. isDialogShowing keeps a second dialog from opening, and initView must run
 * first because it loads the account that keys every preference and profile lookup.
 */
package net.ku.ku.activity.member

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.Button
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat

import com.andrognito.patternlockview.PatternLockView
import com.andrognito.patternlockview.listener.PatternLockViewListener

import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger

import net.ku.ku.AppApplication
import net.ku.ku.R
import net.ku.ku.activity.main.KuCache
import net.ku.ku.base.BaseFragment
import net.ku.ku.base.CrashHandlerKt
import net.ku.ku.dialog.EasyPasswordDialog
import net.ku.ku.module.common.appstate.FragmentPresenter
import net.ku.ku.module.common.crypto.DecryptException
import net.ku.ku.module.common.crypto.KeyStoreHelper
import net.ku.ku.module.common.jobScheduler.PromiseD
import net.ku.ku.util.AutoLoginLockHelper
import net.ku.ku.util.DialogMessage
import net.ku.ku.util.KuDialogHelper
import net.ku.ku.util.MxSharedPreferences
import net.ku.ku.util.Report
import net.ku.ku.util.patternlock.QuickLoginLockHelper
import net.ku.ku.value.Constant
import net.ku.ku.value.Key
import net.ku.ku.value.StatusCode

class QuickLoginSettingFragment : BaseFragment(), View.OnClickListener {

    /**
     * Read from shared preferences in initView; it selects the per-account preferences wrapper and
     * is passed to every profile lookup and save. While it is null, the setup paths return without
     * opening a dialog.
     */
    private var args_account: String? = null
    /**
     * Taken from KuCache in initView; both setup dialogs need it, and a null value makes them
     * return before showing.
     */
    private var args_cellPhone: String? = null
    private val fragmentPresenterDelegates = initLifecycleDelegates()
    /**
     * Built lazily on first access, so it is only created when a usage view is clicked or a lock
     * profile is saved.
     */
    val quickLoginLockHelper : QuickLoginLockHelper by lazy(QuickLoginSettingFragmentQuickLoginLockHelperClosure2)


    //isDialogShowing
    var isDialogShowing = false

    //layout
    var quickloginsetting_patternlock_usage: AppCompatImageView? = null
    /**
     * Each usage icon and its text label are separate click targets for the same toggle. The
     * icons' selected state is what gets written to preferences.
     */
    var quickloginsetting_patternlock_usage_text: TextView? = null
    var quickloginsetting_patternlock_edit: TextView? = null
    var quickloginsetting_simplelock_usage: AppCompatImageView? = null
    var quickloginsetting_simplelock_usage_text: TextView? = null
    var quickloginsetting_simplelock_edit: TextView? = null

    /**
     * Cached results of the profile checks, refreshed on every usage click in viewSelectOne and
     * not read anywhere else.
     */
    var haveSimpleProfile = false
    var havePatternProfile = false

    /**
     * Returns the delegates created once when the fragment is constructed.
     */
    override fun getFragmentPresenterDelegates(): Array<FragmentPresenter<*>> {
        return fragmentPresenterDelegates
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    /**
     * The view is inflated without attaching to the container; initView then binds and restores
     * state before the view is returned.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_quickloginsetting, container, false)

        initView(view)
        return view
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

    }


    override fun onResume() {
        super.onResume()
        // The title is set again on every resume, so it comes back when the user returns to this
        // screen.
        baseListener?.updateActionBar(R.string.quick_login_setting_title)
    }

    /**
     * Binds the six views and makes this fragment the click listener for all of them. It then
     * loads the account and phone and restores both toggles from stored flags. Example: if
     * PatternLock is true and SimpleLock is false, the pattern icon is selected with its edit link
     * visible, and the simple edit link is INVISIBLE, which keeps its layout space.
     */
    fun initView(root: View) {
        quickloginsetting_patternlock_usage = root.findViewById(R.id.quickloginsetting_patternlock_usage)
        quickloginsetting_patternlock_usage_text = root.findViewById(R.id.quickloginsetting_patternlock_usage_text)
        quickloginsetting_patternlock_edit = root.findViewById(R.id.quickloginsetting_patternlock_edit)
        quickloginsetting_simplelock_usage = root.findViewById(R.id.quickloginsetting_simplelock_usage)
        quickloginsetting_simplelock_usage_text = root.findViewById(R.id.quickloginsetting_simplelock_usage_text)
        quickloginsetting_simplelock_edit = root.findViewById(R.id.quickloginsetting_simplelock_edit)
        quickloginsetting_patternlock_usage?.setOnClickListener(this@QuickLoginSettingFragment)
        quickloginsetting_patternlock_usage_text?.setOnClickListener(this@QuickLoginSettingFragment)
        quickloginsetting_patternlock_edit?.setOnClickListener(this@QuickLoginSettingFragment)
        quickloginsetting_simplelock_usage?.setOnClickListener(this@QuickLoginSettingFragment)
        quickloginsetting_simplelock_usage_text?.setOnClickListener(this@QuickLoginSettingFragment)
        quickloginsetting_simplelock_edit?.setOnClickListener(this@QuickLoginSettingFragment)


        // The account has to be loaded before the wrapper below, because it chooses which
        // preferences store is read; a missing flag reads as false.
        args_account = MxSharedPreferences.getSpString(context, Key.RealAccount.toString())
        args_cellPhone = KuCache.getInstance().cellPhone//mobile phone

        //previous checkbox state
        val wrapper = MxSharedPreferences.wrapper(context, args_account)

        val enablePatternLock = wrapper.sharedPreferences.getBoolean(Key.QuickLogin_PatternLock.toString(), false)
        quickloginsetting_patternlock_usage?.setSelected(enablePatternLock)
        quickloginsetting_patternlock_edit?.setVisibility(if (enablePatternLock) View.VISIBLE else View.INVISIBLE)

        val enableSimpleLock = wrapper.sharedPreferences.getBoolean(Key.QuickLogin_SimpleLock.toString(), false)
        quickloginsetting_simplelock_usage?.setSelected(enableSimpleLock)
        quickloginsetting_simplelock_edit?.setVisibility(if (enableSimpleLock) View.VISIBLE else View.INVISIBLE)
    }

    /**
     * Repeats the restore step of initView without binding views again, so it relies on
     * args_account already being set.
     */
    fun update(){
        //previous checkbox state
        val wrapper = MxSharedPreferences.wrapper(context, args_account)

        val enablePatternLock = wrapper.sharedPreferences.getBoolean(Key.QuickLogin_PatternLock.toString(), false)
        quickloginsetting_patternlock_usage?.setSelected(enablePatternLock)
        quickloginsetting_patternlock_edit?.setVisibility(if (enablePatternLock) View.VISIBLE else View.INVISIBLE)

        val enableSimpleLock = wrapper.sharedPreferences.getBoolean(Key.QuickLogin_SimpleLock.toString(), false)
        quickloginsetting_simplelock_usage?.setSelected(enableSimpleLock)
        quickloginsetting_simplelock_edit?.setVisibility(if (enableSimpleLock) View.VISIBLE else View.INVISIBLE)
    }

    /**
     * Given a null view, this only syncs the icons with the stored flags, which is how a setup
     * dialog closed without saving undoes the pending selection. Given a usage view or its label,
     * it either toggles that option or opens setup. isViewAssignSelect=true forces the option on,
     * which is used after a successful save. After a toggle it stores both flags and calls
     * onOneUsageSelect; any other view id has no effect.
     */
    private fun viewSelectOne(view:View? , isViewAssignSelect:Boolean){

        val wrapper = MxSharedPreferences.wrapper(AppApplication.applicationContext, args_account)

        val enablePatternLock = wrapper.sharedPreferences.getBoolean(Key.QuickLogin_PatternLock.toString(), false)
        val enableSimpleLock = wrapper.sharedPreferences.getBoolean(Key.QuickLogin_SimpleLock.toString(), false)

        // Only the UI is changed here, and pattern wins when both flags are stored true. Example:
        // Pattern=true and Simple=true selects pattern and deselects simple, but leaves both
        // preferences as they were.
        if(null == view){
            when {
                enablePatternLock -> {
                    quickloginsetting_patternlock_usage?.setSelected(true)
                    quickloginsetting_patternlock_edit?.setVisibility(View.VISIBLE)
                    quickloginsetting_simplelock_usage?.setSelected(false)
                    quickloginsetting_simplelock_edit?.setVisibility(View.INVISIBLE)
                }
                enableSimpleLock -> {
                    quickloginsetting_simplelock_usage?.setSelected(true)
                    quickloginsetting_simplelock_edit?.setVisibility(View.VISIBLE)
                    quickloginsetting_patternlock_usage?.setSelected(false)
                    quickloginsetting_patternlock_edit?.setVisibility(View.INVISIBLE)
                }
                else -> {
                    quickloginsetting_patternlock_usage?.setSelected(false)
                    quickloginsetting_simplelock_usage?.setSelected(false)
                    quickloginsetting_patternlock_edit?.setVisibility(View.INVISIBLE)
                    quickloginsetting_simplelock_edit?.setVisibility(View.INVISIBLE)
                }
            }
            return
        }



        when (view.getId()) {
            R.id.quickloginsetting_patternlock_usage, R.id.quickloginsetting_patternlock_usage_text, R.id.quickloginsetting_simplelock_usage, R.id.quickloginsetting_simplelock_usage_text -> {

                // Asked again on each click, so a profile saved in a dialog is seen on the next
                // click.
                havePatternProfile = quickLoginLockHelper.haveLockProfileByAcc(args_account, "_pLock")
                haveSimpleProfile = quickLoginLockHelper.haveLockProfileByAcc(args_account, "_sLock")

                when (view.getId()) {
                    R.id.quickloginsetting_patternlock_usage, R.id.quickloginsetting_patternlock_usage_text -> if (havePatternProfile) {
                        Constant.LOGGER.error("isViewAssignSelect:$isViewAssignSelect ,quickloginsetting_patternlock_usage?.isSelected:"+(quickloginsetting_patternlock_usage?.isSelected())+" ")
                        // New state = force OR not current. Example: a normal click on a selected
                        // icon gives false || !true = false, which turns it off; after a save,
                        // force=true gives true whatever the current state.
                        quickloginsetting_patternlock_usage?.setSelected(isViewAssignSelect || !(quickloginsetting_patternlock_usage?.isSelected() ?: false))
                        quickloginsetting_simplelock_usage?.setSelected(false)
                        quickloginsetting_patternlock_edit?.setVisibility( if(quickloginsetting_patternlock_usage?.isSelected() ?: false) View.VISIBLE else View.INVISIBLE)
                        quickloginsetting_simplelock_edit?.setVisibility( if(quickloginsetting_simplelock_usage?.isSelected() ?: false) View.VISIBLE else View.INVISIBLE)

                    } else {
                        // With no saved profile, the icon is marked selected before setup opens
                        // and nothing is written to preferences. The dialog's close button calls
                        // viewSelectOne(null) to return to the stored state.
                        quickloginsetting_patternlock_usage?.setSelected(true)
                        quickloginsetting_simplelock_usage?.setSelected(false)
                        quickloginsetting_simplelock_edit?.setVisibility(View.INVISIBLE)
                        showPatternLockSetting(args_account ?: return, args_cellPhone ?: return)
                        return
                    }
                    R.id.quickloginsetting_simplelock_usage, R.id.quickloginsetting_simplelock_usage_text -> if (haveSimpleProfile) {
                        quickloginsetting_patternlock_usage?.setSelected(false)
                        quickloginsetting_simplelock_usage?.setSelected(isViewAssignSelect || !(quickloginsetting_simplelock_usage?.isSelected() ?: false))
                        quickloginsetting_patternlock_edit?.setVisibility( if(quickloginsetting_patternlock_usage?.isSelected() ?: false) View.VISIBLE else View.INVISIBLE)
                        quickloginsetting_simplelock_edit?.setVisibility( if(quickloginsetting_simplelock_usage?.isSelected() ?: false) View.VISIBLE else View.INVISIBLE)
                    } else {
                        // Same flow as the pattern branch: mark simple as pending, clear pattern,
                        // and open setup without writing preferences.
                        quickloginsetting_simplelock_usage?.setSelected(true)
                        quickloginsetting_patternlock_usage?.setSelected(false)
                        quickloginsetting_patternlock_edit?.setVisibility(View.INVISIBLE)
                        showSimpleLockSetting(args_account ?: return, args_cellPhone ?: return)
                        return
                    }
                }

                // Both flags come from the icons' selected state, so turning one option on also
                // writes the other as false.
                wrapper.editor.putBoolean(Key.QuickLogin_PatternLock.toString(), quickloginsetting_patternlock_usage?.isSelected() ?: false).apply()
                wrapper.editor.putBoolean(Key.QuickLogin_SimpleLock.toString(), quickloginsetting_simplelock_usage?.isSelected() ?: false).apply()

                onOneUsageSelect()
            }
        }


    }

    /**
     * Decrypts the saved auto-login info for the account to get its password. It then refreshes
     * login info only in the profile of the selected lock, and only if that profile exists. A
     * DecryptException is logged and the method goes on with the starting value of
     * lastTryLogin_pwd.
     */
    fun onOneUsageSelect(){
        var lastTryLogin_pwd = ""
        val helper = AutoLoginLockHelper(context)
        try {
            val decryptInfo = helper.getDecryptInfo(context, args_account)
            lastTryLogin_pwd = decryptInfo.pwd
        } catch (e: DecryptException) {
            Constant.LOGGER.warn("Key not found.")
            e.printStackTrace()
        }


        // This branch deselects the simple icon, so the simple branch below cannot also run in the
        // same call.
        if(quickloginsetting_patternlock_usage?.isSelected() ?: false){
            //uncheck the other option
            quickloginsetting_simplelock_usage?.setSelected(false)

            //update patternlock usage state into file
            if (quickLoginLockHelper.haveLockProfileByAcc(args_account, "_pLock")) {
                quickLoginLockHelper.updateLoinInfo(AppApplication.applicationContext,
                        "_pLock",
                        args_account,
                        lastTryLogin_pwd,
                        args_cellPhone)
            }
        }

        if(quickloginsetting_simplelock_usage?.isSelected() ?: false){
            //uncheck the other option
            quickloginsetting_patternlock_usage?.setSelected(false)

            //update simplelock usage state into file
            if (quickLoginLockHelper.haveLockProfileByAcc(args_account, "_sLock")) {
                quickLoginLockHelper.updateLoinInfo(AppApplication.applicationContext,
                        "_sLock",
                        args_account,
                        lastTryLogin_pwd,
                        args_cellPhone)
            }

        }
    }

    /**
     * Usage icons and labels call viewSelectOne with force=false, so a click toggles the option.
     * Edit links reopen setup to replace the lock, and return with no action if the account or
     * phone is null.
     */
    override fun onClick(v: View) {

        when (v.getId()) {
            R.id.quickloginsetting_patternlock_usage, R.id.quickloginsetting_patternlock_usage_text -> {
                viewSelectOne(v , false)
                return
            }
            R.id.quickloginsetting_patternlock_edit -> {
                showPatternLockSetting(args_account ?: return, args_cellPhone ?: return)
                return
            }
            R.id.quickloginsetting_simplelock_usage, R.id.quickloginsetting_simplelock_usage_text -> {
                viewSelectOne(v , false)
                return
            }
            R.id.quickloginsetting_simplelock_edit -> {
                showSimpleLockSetting(args_account ?: return, args_cellPhone ?: return)
                return
            }
        }

    }

    /**
     * Holds the hash of the first pattern drawn; it is reset each time the pattern dialog opens,
     * compared against the confirmation, and saved on success.
     */
    var lastSettingSha1: String? = null
    /**
     * Opens a full-screen dialog in which the user draws a pattern and then draws it again to
     * confirm. The PatternLockView listener records hashes, Clear restarts the current step, and
     * Confirm hands the shared state to onPatternConfirm. It returns without showing anything if a
     * dialog is already open or the fragment has no context.
     */
    private fun showPatternLockSetting(accountID: String, cellPhone: String) {

        if (isDialogShowing) return

        lastSettingSha1 = null
        // A small state machine. Example: draw A at 0 and its hash is stored; Confirm moves to 1;
        // draw B≠A and it becomes -1; Confirm shows the error and sets 1 again; draw A, press
        // Confirm, and it saves.
        val setCount = AtomicInteger(0)//0:first setting, 1: confirm setting, -1:'fail'
        val dialog = Dialog(context ?: return, R.style.AppTheme_FullScreenDimDialog)
        dialog.setContentView(R.layout.dialog_pattern)
        val window = dialog.window
        // The dialog window is stretched to match its parent in both width and height.
        if (null != window) {
            val lp = WindowManager.LayoutParams()
            lp.copyFrom(window.attributes)
            lp.width = WindowManager.LayoutParams.MATCH_PARENT
            lp.height = WindowManager.LayoutParams.MATCH_PARENT
            window.attributes = lp
        }

        // Touching outside does not close the dialog; the dismiss listener clears the guard flag
        // however the dialog ends.
        dialog.setCanceledOnTouchOutside(false)
        dialog.setOnDismissListener(DialogInterface.OnDismissListener { dialog1 -> isDialogShowing = false })


        val quickloginsetting_patterndialog_close = dialog.findViewById<AppCompatImageView>(R.id.quickloginsetting_patterndialog_close)
        val quickloginsetting_patterndialog_title = dialog.findViewById<TextView>(R.id.quickloginsetting_patterndialog_title)
        val quickloginsetting_patterndialog_patternlock = dialog.findViewById<PatternLockView>(R.id.quickloginsetting_patterndialog_patternlock)
        val quickloginsetting_patterndialog_clear = dialog.findViewById<Button>(R.id.quickloginsetting_patterndialog_clear)
        val quickloginsetting_patterndialog_confirm= dialog.findViewById<Button>(R.id.quickloginsetting_patterndialog_confirm)
        val tvTitle = dialog.findViewById<TextView>(R.id.tvTitle)


        // Closing undoes the pending icon selection made by viewSelectOne, going back to the
        // stored flags.
        quickloginsetting_patterndialog_close.setOnClickListener(View.OnClickListener { v ->
            viewSelectOne(null , false)
            dialog.dismiss()
        })

        // True between onStarted and onComplete; the delayed reset in onPatternConfirm checks it
        // so it does not clear a pattern the user is drawing.
        val isOnStartedPattern = AtomicBoolean(false)

        quickloginsetting_patterndialog_patternlock.addPatternLockListener(object : PatternLockViewListener {
            // Both buttons are disabled while a pattern is being drawn, so Confirm cannot run on a
            // half-drawn pattern.
            override fun onStarted() {
                isOnStartedPattern.set(true)
                quickloginsetting_patterndialog_title.setText(R.string.quickLoginSetting_patternLock_conned_msg)
                quickloginsetting_patterndialog_title.setTextColor(ContextCompat.getColor(AppApplication.applicationContext, R.color.color_FF3B30))
                quickloginsetting_patterndialog_clear.isEnabled = false
                quickloginsetting_patterndialog_confirm.isEnabled = false
            }

            override fun onProgress(progressPattern: List<PatternLockView.Dot>?) {

            }

            // Turns the buttons back on and records the hash. At step 0 it stores the first hash;
            // at step 1 a different hash sets -1, while a matching one leaves 1. Example: dots
            // with ids 0, 4, 8 are hashed as "0-4-8".
            override fun onComplete(pattern: List<PatternLockView.Dot>?) {
                isOnStartedPattern.set(false)

                quickloginsetting_patterndialog_clear.isEnabled = true
                quickloginsetting_patterndialog_confirm.isEnabled = true

                // the dot ids joined by "-" are hashed as the pattern password
                val patternString = pattern?.joinToString("-") { it.id.toString() } ?: ""
                val patternSha1 = KeyStoreHelper.toSha1(patternString)
                if (0 == setCount.get()) {
                    lastSettingSha1 = patternSha1
                } else if (1 == setCount.get() && patternSha1 != lastSettingSha1) {
                    // confirmation differs from the first pattern
                    setCount.set(-1)
                }
            }
            override fun onCleared() {

            }
        })

        // At step 0 this restores the first prompt; at 1 or -1 it goes back to 1, so a mismatch is
        // dropped and the confirmation is drawn again. The buttons stay disabled until the next
        // pattern is complete.
        quickloginsetting_patterndialog_clear.setOnClickListener(View.OnClickListener { v ->
            quickloginsetting_patterndialog_patternlock.isEnabled = true
            if (0 == setCount.get()) {
                quickloginsetting_patterndialog_title.setText(R.string.quickLoginSetting_patternLock_msg)
                quickloginsetting_patterndialog_title.setTextColor(ContextCompat.getColor(AppApplication.applicationContext, R.color.color_C6C6C9))

            } else {
                setCount.set(1)//set confirm setting flag

                quickloginsetting_patterndialog_title.setText(R.string.quickLoginSetting_patternLock_msg_confirm)
                quickloginsetting_patterndialog_title.setTextColor(ContextCompat.getColor(AppApplication.applicationContext, R.color.color_C6C6C9))
            }
            quickloginsetting_patterndialog_clear.setEnabled(false)
            quickloginsetting_patterndialog_confirm.setEnabled(false)
            quickloginsetting_patterndialog_patternlock.clearPattern()
        })
        quickloginsetting_patterndialog_confirm.setOnClickListener(View.OnClickListener { v ->
            onPatternConfirm(
                quickloginsetting_patterndialog_patternlock,
                setCount,
                quickloginsetting_patterndialog_title,
                quickloginsetting_patterndialog_clear,
                quickloginsetting_patterndialog_confirm,
                accountID,
                cellPhone,
                isOnStartedPattern,
                dialog,
                v
            )
        })

        // Both buttons start disabled until the first pattern is complete.
        quickloginsetting_patterndialog_clear.setEnabled(false)
        quickloginsetting_patterndialog_confirm.setEnabled(false)


        dialog.show()
        isDialogShowing = true
    }

    /**
     * Moves the pattern flow on by setCount. At 0 it switches to the confirmation step. At -1 it
     * shows the mismatch in WRONG mode and goes back to 1. At 1 the confirmation matched, so it
     * saves lastSettingSha1 as the pattern profile and force-selects pattern. If the save throws,
     * it reports the failure and calls viewSelectOne without forcing.
     */
    private fun onPatternConfirm(
        quickloginsetting_patterndialog_patternlock: PatternLockView,
        setCount: AtomicInteger, quickloginsetting_patterndialog_title: TextView,
        quickloginsetting_patterndialog_clear: Button,
        quickloginsetting_patterndialog_confirm: Button,
        accountID: String,
        cellPhone: String,
        isOnStartedPattern: AtomicBoolean,
        dialog: Dialog,
        view: View
    ) {
        quickloginsetting_patterndialog_patternlock.isEnabled = true
        // The first press after the first drawing starts the confirmation step.
        if (0 == setCount.get()) {
            setCount.set(1)//set confirm setting flag

            quickloginsetting_patterndialog_title.setText(R.string.quickLoginSetting_patternLock_msg_confirm)
            quickloginsetting_patterndialog_title.setTextColor(ContextCompat.getColor(AppApplication.applicationContext, R.color.color_C6C6C9))
            quickloginsetting_patterndialog_clear.setEnabled(false)
            quickloginsetting_patterndialog_confirm.setEnabled(false)
            quickloginsetting_patterndialog_patternlock.clearPattern()
            return
        }
        if (-1 == setCount.get()) {
            // Set back to 1 at once, so the next drawing is again checked against the first hash.
            setCount.set(1)

            quickloginsetting_patterndialog_title.setText(R.string.quickLoginSetting_pattern_confirm_errorr)
            quickloginsetting_patterndialog_title.setTextColor(ContextCompat.getColor(AppApplication.applicationContext, R.color.color_FF3B30))
            quickloginsetting_patterndialog_clear.isEnabled = false
            quickloginsetting_patterndialog_confirm.isEnabled = false
            quickloginsetting_patterndialog_patternlock.setViewMode(PatternLockView.PatternViewMode.WRONG)
            // After 2000 ms, unless the user has started a new pattern, the wrong pattern is
            // cleared and the confirmation prompt comes back.
            quickloginsetting_patterndialog_patternlock.postDelayed( Runnable {
                if (!isOnStartedPattern.get()) {
                    quickloginsetting_patterndialog_patternlock.clearPattern()
                    if (0 == setCount.get()) {
                        quickloginsetting_patterndialog_title.setText(R.string.quickLoginSetting_patternLock_msg_confirm)
                        quickloginsetting_patterndialog_title.setTextColor(ContextCompat.getColor(AppApplication.applicationContext, R.color.color_C6C6C9))

                    } else if (1 == setCount.get()) {
                        quickloginsetting_patterndialog_title.setText(R.string.quickLoginSetting_patternLock_msg_confirm)
                        quickloginsetting_patterndialog_title.setTextColor(ContextCompat.getColor(AppApplication.applicationContext, R.color.color_C6C6C9))

                    }
                }
            } , 2000)
            return
        }


        // The confirm button is made unclickable before saving so repeat presses do not start a
        // second save.
        quickloginsetting_patterndialog_confirm.setClickable(false)
        try {
            // At this point the confirmation matched the first drawing, so the stored first hash
            // is the one saved.
            quickLoginLockHelper.saveLockProfile("_pLock", accountID, lastSettingSha1 ?: "", cellPhone)

            KuDialogHelper.showAndBlock(DialogMessage(this@QuickLoginSettingFragment ,
                    AppApplication.applicationContext.getString(R.string.quickLoginSetting_setComplete)),
                    QuickLoginSettingFragmentShowPatternLockSettingClosure5x2(this@QuickLoginSettingFragment, dialog))

            // Forcing selection stores Pattern=true and Simple=false and refreshes the profile's
            // login info through onOneUsageSelect.
            viewSelectOne(quickloginsetting_patternlock_usage, true)

        } catch (e : Exception){
            // Besides the synchronous report below, a failure entry with an I/O test result is
            // queued through PromiseD.
            PromiseD.of { Report.addApiFailureLog("SavePLockError", "ioTest:"+Report.ioTest("SavePLockError")) }
            KuDialogHelper.showAndBlock(DialogMessage(this@QuickLoginSettingFragment ,
                    AppApplication.applicationContext.getString(R.string.quickLoginSetting_set_error)),
                    QuickLoginSettingFragmentShowPatternLockSettingClosure5x4(this@QuickLoginSettingFragment, dialog))

            // A call without forcing works out the selection again from the profile state as it is
            // now.
            viewSelectOne(quickloginsetting_patternlock_usage, false)
            Constant.LOGGER.error("PATTERNLOCK saveLockProfile error:{}", e)
            Report.addApiFailureLog(StatusCode.PSC4003.code, e)
            CrashHandlerKt.writeMemberErrorLog()
        }


    }

    /**
     * Opens the simple-password dialog; its callback gets the typed password and saves its hash
     * under the simple profile. On success it force-selects the simple option; on failure it
     * reports the error and calls viewSelectOne without forcing. It returns without showing
     * anything if a dialog is already open or the fragment has no context.
     */
    private fun showSimpleLockSetting(accountID: String, cellPhone: String) {

        if (isDialogShowing) return

        val dialog = EasyPasswordDialog(context ?: return) { dialog, pwd ->
            dialog.setConfirmClickable(false)
            try {
                quickLoginLockHelper.saveLockProfile("_sLock", accountID, KeyStoreHelper.toSha1(pwd), cellPhone)

                KuDialogHelper.showAndBlock(DialogMessage(this@QuickLoginSettingFragment ,
                                            AppApplication.applicationContext.getString(R.string.quickLoginSetting_setComplete)),
                    QuickLoginSettingFragmentShowSimpleLockSettingDialogClosure1x1(this@QuickLoginSettingFragment, dialog))

                viewSelectOne(quickloginsetting_simplelock_usage, true)

            } catch (e : Exception){
                PromiseD.of { Report.addApiFailureLog("SaveSLockError", "ioTest:"+Report.ioTest("SaveSLockError")) }
                KuDialogHelper.showAndBlock(DialogMessage(this@QuickLoginSettingFragment , AppApplication.applicationContext.getString(R.string.quickLoginSetting_set_error)),
                    QuickLoginSettingFragmentShowSimpleLockSettingDialogClosure1x3(this@QuickLoginSettingFragment, dialog))

                viewSelectOne(quickloginsetting_simplelock_usage, false)

                Constant.LOGGER.error("SIMPLELOCK saveLockProfile error:{}", e)
                Report.addApiFailureLog(StatusCode.PSC4003.code, e)
                CrashHandlerKt.writeMemberErrorLog()
            }
        }
        // Closing undoes the pending selection made before setup and clears the guard flag.
        dialog.setCloseListener {
            viewSelectOne(null , false)
            isDialogShowing = false
        }
        dialog.setOnDismissListener {
            isDialogShowing = false
        }
        dialog.show()
        isDialogShowing = true
    }

    /**
     * Takes no arguments; the account and phone are read in initView instead.
     */
    companion object {
        @JvmStatic
        fun newInstance(): QuickLoginSettingFragment {
            return QuickLoginSettingFragment()
        }
    }
}
