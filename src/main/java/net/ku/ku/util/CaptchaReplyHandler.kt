package net.ku.ku.util

import android.os.Handler
import android.os.Looper
import android.os.Message
import java.lang.ref.WeakReference
import net.ku.ku.R
import net.ku.ku.data.newrs.response.YourCaptchaResp

/**
 * The KURs reply (304) to a screen's captcha send (message 200): the reply that carries the
 * screen's last sendSN goes to its yourCaptcha; a send the channel could not make shows
 * sms_sending_fail.
 */
class CaptchaReplyHandler(sender: Sender) : Handler(Looper.getMainLooper()) {

    interface Sender {
        /** The sendSN of the send waiting for its reply, -1 when none. */
        var lastSN: Int
        fun yourCaptcha(resp: YourCaptchaResp)
        fun captchaSendFail() {}
    }

    private val weakReference = WeakReference(sender)

    override fun handleMessage(msg: Message) {
        val sender = weakReference.get()
        when (msg.what) {
            304 -> if (msg.arg1 == -1) {
                sender?.lastSN = -1
                sender?.captchaSendFail()
                KuDialogHelper.showAndBlock(DialogMessage(sender, R.string.sms_sending_fail))
            } else {
                KuDialogHelper.dismissLoadingDialog()
                val resp = msg.obj as YourCaptchaResp
                if (sender == null || resp.sendSN == null || resp.sendSN != sender.lastSN) return
                sender.lastSN = -1
                sender.yourCaptcha(resp)
            }
            else -> super.handleMessage(msg)
        }
    }
}
