/*
 * Reads incoming SMS and passes the first four-digit run of each message part to a listener.
 * checkPermission() runs the Permission flow for RECEIVE_SMS; on grant it registers this receiver
 * and then runs the callback, and on refusal it only runs the callback. The host must forward its
 * permission results to the onRequestPermissionsResult overloads so that flow can finish, and call
 * unregisterReceiver() when done. isRegister records whether registration happened, so
 * unregistering is skipped when it did not.
 */
package net.ku.ku.util

import android.Manifest
import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.provider.Telephony
import android.telephony.SmsMessage
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import net.ku.ku.R
import net.ku.ku.util.permission.Permission
import net.ku.ku.value.Constant
import java.util.regex.Pattern

class SMSReceiver(fragment: Fragment, val context: Context) : BroadcastReceiver() {
    /**
     * While this is null, received codes are dropped.
     */
    var mMessageListener: MessageListener? = null
    /**
     * Calling Context.unregisterReceiver on a receiver that is not registered throws, so this flag
     * keeps unregisterReceiver() from doing that.
     */
    private var isRegister = false
    /**
     * Used only by the requestPermission overloads; the Permission object below asks for
     * RECEIVE_SMS alone.
     */
    private val smsPermissions = arrayOf(Manifest.permission.READ_SMS, Manifest.permission.RECEIVE_SMS)
    private val permission: Permission = Permission.Builder()
        .with(fragment, context)
        .permissions(arrayOf(Manifest.permission.RECEIVE_SMS))
        .messages(arrayOf(R.string.dialog_need_sms_permission))
        .build()

    fun registerReceiver() {
        if (PackageManager.PERMISSION_GRANTED != ContextCompat.checkSelfPermission(context, Manifest.permission.RECEIVE_SMS)) {
            // Without the permission it returns quietly and isRegister stays false, so
            // unregisterReceiver() will not try to unregister.
            return
        }
        Constant.LOGGER.debug("registerReceiver")
        isRegister = true
        val filter = IntentFilter()
        filter.addAction(Telephony.Sms.Intents.SMS_RECEIVED_ACTION)
        context.registerReceiver(this, filter)
    }

    override fun onReceive(context: Context, intent: Intent) {
        if (intent.action != null) {
            // This literal is the same action string as Telephony.Sms.Intents.SMS_RECEIVED_ACTION
            // registered in registerReceiver().
            if ("android.provider.Telephony.SMS_RECEIVED" == intent.action) {
                val extras = intent.extras ?: return
                val objects = extras["pdus"] as Array<*>
                val smsMessage = arrayOfNulls<SmsMessage>(objects.size)
                for (i in objects.indices) {
                    // Each PDU is decoded on its own, so a message that arrives in several parts
                    // is scanned part by part.
                    smsMessage[i] = SmsMessage.createFromPdu(objects[i] as ByteArray?)
                }
                for (message in smsMessage) {
                    if (message == null) continue
                    val messageText = message.messageBody ?: continue
                    // Called once per non-null part that has a body, with an empty result when the
                    // part has no four digits.
                    mMessageListener?.onReceived(getCaptcha(messageText)) ?: continue
                }
            }
        }
    }

    private fun getCaptcha(msg: String): String {
        // Finds the first run of four digits; a longer run yields its first four, so "code 123456"
        // gives "1234", and text with no such run gives "".
        val matcher = Pattern.compile("(\\d{4})").matcher(msg)
        return if (matcher.find()) matcher.group() else ""
    }


    /**
     * lambda runs whether the permission is granted or refused; on grant it runs only after
     * registerReceiver().
     */
    fun checkPermission(lambda: () -> Unit) {
        permission.execute(object : Permission.PermissionListener {
            override fun onGranted() {
                registerReceiver()
                lambda()
            }

            override fun onRefused() {
                lambda()
            }
        })
    }

    fun unregisterReceiver() {
        Constant.LOGGER.debug("registerReceiver. isRegister before:$isRegister")
        if (isRegister) {
            context.unregisterReceiver(this)
            isRegister = false
        }
    }

    fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        // Both overloads pass results to the Permission object so its granted or refused callback
        // can fire.
        permission.handlerResult(requestCode, permissions, grantResults)
    }

    fun onRequestPermissionsResult(requestCode: Int, resultCode: Int, data: Intent?) {
        permission.handlerResult(requestCode, resultCode, data)
    }

    fun requestPermission(activity: Activity) {
        // Both requestPermission overloads ask for READ_SMS and RECEIVE_SMS with request code 1,
        // and the result goes to the caller's own callback.
        ActivityCompat.requestPermissions(activity, smsPermissions, 1)
    }

    fun requestPermission(fragment: Fragment) {
        fragment.requestPermissions(smsPermissions, 1)
    }

    fun setOnReceivedMessageListener(messageListener: MessageListener) {
        // Replaces any earlier listener; only one is held.
        mMessageListener = messageListener
    }

    interface MessageListener {
        fun onReceived(message: String)
    }
}
