/*
 * Wraps Android runtime permission checks for an Activity or a Fragment in one flow that reports
 * to a listener. A Builder collects the permission names, a parallel array of message resources
 * and the host. build() then calls the matching private constructor, which installs an
 * ActivityRequest or FragmentRequest that every check goes through. execute() stores the listener
 * and checks; if anything is missing the system prompt is raised, and the host must pass its
 * permission result and activity result to the two handlerResult overloads, which lead to
 * onGranted or, through the fragment dialog, onRefused.
 */
package net.ku.ku.util.permission

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.provider.Settings
import androidx.appcompat.app.AlertDialog
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import net.ku.ku.AppApplication
import net.ku.ku.R
import net.ku.ku.util.KuDialogHelper

/**
 * Request code for the system permission prompt, shared by every instance; only results with this
 * code are handled by the permission overload of handlerResult.
 */
const val PERMISSION_CODE = 1
private const val SETTING_CODE_START = 65000

class Permission private constructor(private val permissions: Array<String>, private val messages: Array<Int>){

    interface PermissionListener {
        fun onGranted()
        fun onRefused()
    }

    private interface PermissionRequest {
        fun isPermissionMissing(p: String): Boolean
        fun shouldShowRequestPermissionRationale(p: String): Boolean
        fun goSetting()
        fun requestPermissions()
    }

    /**
     * Read once per instance from the synchronized getter, so each Permission keeps its own code
     * and ignores settings results meant for another instance.
     */
    val settingCode = permissionSN

    private inner class ActivityRequest(private val activity: Activity): PermissionRequest{
        /**
         * True means the permission is not yet granted.
         */
        override fun isPermissionMissing(p: String) =
                ContextCompat.checkSelfPermission(activity , p) != PackageManager.PERMISSION_GRANTED

        override fun shouldShowRequestPermissionRationale(p: String) =
                ActivityCompat.shouldShowRequestPermissionRationale(activity , p)

        override fun goSetting(){
            val intent = Intent()
            intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
            val uri = Uri.fromParts("package" , AppApplication.applicationContext.packageName , null)
            intent.data = uri
            activity.startActivityForResult(intent , settingCode)
        }

        override fun requestPermissions(){
            ActivityCompat.requestPermissions(activity, permissions , PERMISSION_CODE)
        }
    }

    private inner class FragmentRequest(private val fragment: Fragment , private val ctx: Context): PermissionRequest {
        /**
         * As in the activity version, true means not granted.
         */
        override fun isPermissionMissing(p: String) = ContextCompat.checkSelfPermission(ctx, p) != PackageManager.PERMISSION_GRANTED

        override fun shouldShowRequestPermissionRationale(p: String) = fragment.shouldShowRequestPermissionRationale(p)

        override fun goSetting() {
            val intent = Intent()
            intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
            val uri = Uri.fromParts("package" , AppApplication.applicationContext.packageName , null)
            intent.data = uri
            fragment.startActivityForResult(intent , settingCode)
        }

        override fun requestPermissions() {
            fragment.requestPermissions(permissions , PERMISSION_CODE)
        }
    }


    /**
     * Always assigned by one of the secondary constructors; the primary constructor is private and
     * is only reached through them.
     */
    private lateinit var request: PermissionRequest


    private constructor(f: Fragment, ctx: Context, permissions: Array<String>, messages: Array<Int>) : this(permissions, messages){
        request = FragmentRequest(f, ctx)
    }

    private constructor(a: Activity, permissions: Array<String>, messages: Array<Int>) : this(permissions, messages){
        request = ActivityRequest(a)
    }


    /**
     * with() must be called before build(), or the lateinit permissionBuilder is read
     * uninitialized and throws; if with() is called twice, the later call wins.
     */
    open class Builder{
        private lateinit var permissionBuilder: PermissionBuilder
        private var permissions: Array<String> = arrayOf<String>()
        private var messages: Array<Int> = arrayOf()

        fun permissions(permissions: Array<String>): Builder {
            this.permissions = permissions
            return this
        }

        fun messages(messages: Array<Int>): Builder {
            this.messages = messages
            return this
        }

        fun with(f: Fragment, ctx: Context): Builder {
            permissionBuilder = FragmentPermissionBuilder(f, ctx)
            return this
        }

        fun with(a: Activity): Builder {
            permissionBuilder = ActivityPermissionBuilder(a)
            return this
        }

        fun build() = permissionBuilder.build()

        private interface PermissionBuilder {
            fun build(): Permission
        }

        /**
         * As an inner class it reads the Builder's permissions and messages when build() runs, so
         * setters called after with() still take effect.
         */
        private inner class FragmentPermissionBuilder(private val f: Fragment, private val ctx: Context) : PermissionBuilder {
            override fun build(): Permission {
                return Permission(f, ctx, permissions, messages)
            }
        }

        private inner class ActivityPermissionBuilder(private val a: Activity) : PermissionBuilder {
            override fun build(): Permission {
                return Permission(a, permissions, messages)
            }
        }

    }

    private var listener: PermissionListener? = null
    fun execute(listener: PermissionListener){
        this.listener = listener
        checkPermission()
    }

    private fun checkPermission(){
        // any() stops at the first missing permission; an empty permissions array counts as all
        // granted and calls onGranted at once.
        permissions.any { request.isPermissionMissing(it) }.let{
            if (it){
                // Requests the whole array, including permissions already granted, under
                // PERMISSION_CODE.
                request.requestPermissions()
            } else {
                listener?.onGranted()
            }
        }
    }

    /**
     * When shouldShowRationale is true the system dialog can still be shown, so the button asks
     * again. When false the user blocked further prompts, so it opens app settings and leaves this
     * dialog open.
     */
    private fun alert(shouldShowRationale :Boolean, msg: Int){
        KuDialogHelper.showAlertDialog {
            return@showAlertDialog AlertDialog.Builder(this).apply {
                setTitle(R.string.app_name)
                setMessage(msg)
                setCancelable(false)
                if(request is FragmentRequest){
                    // Only the fragment variant offers a way out; an activity user can only press
                    // the positive button, since the dialog cannot be cancelled.
                    setNegativeButton(R.string.dialog_exit){di, w -> di.dismiss(); listener?.onRefused() }
                }
                setPositiveButton(R.string.dialog_setting){di, w ->
                    if(shouldShowRationale){
                        di.dismiss()
                        checkPermission()
                    } else {
                        request.goSetting()
                    }
                }
            }
        }
    }

    /**
     * Decides by querying each permission's current status in this instance's own order rather
     * than reading the passed arrays.
     */
    fun handlerResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray){
        if (requestCode != PERMISSION_CODE) {
            return
        } else {
            this.permissions.forEachIndexed { i, s ->
                if (request.isPermissionMissing(s)){
                    // messages[i] is the text for permissions[i], so messages must be at least as
                    // long as permissions; returning here means only the first missing permission
                    // gets a dialog.
                    alert(request.shouldShowRequestPermissionRationale(s), messages[i])
                    return
                }
            }
            // Reached only when none is missing, so checkPermission ends in onGranted.
            checkPermission()
        }
    }

    fun handlerResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode != settingCode){
            return
        } else {
            // After the user returns from app settings, re-checks; any permission still missing is
            // requested again and comes back through the other overload.
            checkPermission()
        }
    }

    companion object {
        // Hands out request codes cycling through 500 values from SETTING_CODE_START
        private var permissionSN = 0
            @Synchronized
            get(){
                if ((field + 1) >= 500){
                    field = 0
                }
                // Returns the value before the increment: the first call gives 65000, the call
                // that finds field at 498 gives 65498, and the next call resets field to 0 and
                // gives 65000 again, so codes stay below 65536.
                return SETTING_CODE_START + field++
            }
    }
}
