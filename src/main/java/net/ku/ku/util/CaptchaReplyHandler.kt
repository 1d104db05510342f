package net.ku.ku.util

import android.os.Handler
import android.os.Looper
import android.os.Message
import android.text.Html
import androidx.fragment.app.Fragment
import java.lang.ref.WeakReference
import net.ku.ku.R
import net.ku.ku.data.newrs.request.CaptchaReq
import net.ku.ku.data.newrs.response.YourCaptchaResp
import net.ku.ku.dialog.PhoneVerificationDialog
import net.ku.ku.service.newrs.KURs
import net.ku.ku.value.RsAction

/**
 * The KURs reply (304) to a screen's captcha send (message 200): the reply that carries the
 * screen's last sendSN goes to its yourCaptcha; a send the channel could not make shows
 * sms_sending_fail.
 */
class CaptchaReplyHandler(sender: Sender) : Handler(Looper.getMainLooper()) {

    interface Sender {
        /** The sendSN of the send waiting for its reply, -1 when none. */
        var lastSN: Int
        /** The dialog the captcha is typed into. */
        val phoneVerificationDialog: PhoneVerificationDialog?
        /** The mode (SMS or voice) the dialog counts down in. */
        val verifyMode: Int

        /**
         * Sends [req] (its phone, uid and verify usage set) to KURs as message 200, under a new
         * sendSN that lastSN keeps for the reply.
         */
        fun sendCaptchaReq(kurs: KURs?, req: CaptchaReq) {
            req.action = RsAction.Captcha.action
            req.t = kurs?.getT()
            req.random = false
            lastSN = ++KURs.sendSN
            req.sendSN = lastSN
            req.lang = 1
            kurs?.sendToServiceMessage(Message.obtain(null, KURs.KU_ACTION_CAPTCHA, req))
        }

        /**
         * A send taken (200) counts down in the dialog; a refused one shows the server's reason,
         * hides the dialog and is undone like a send the channel could not make.
         */
        fun yourCaptcha(resp: YourCaptchaResp) {
            if (resp.code == 200) {
                phoneVerificationDialog?.showAndCountDown(verifyMode)
            } else {
                KuDialogHelper.showAndBlock(DialogMessage(this, Html.fromHtml(resp.reason ?: "")))
                phoneVerificationDialog?.hide()
                captchaSendFail()
            }
        }

        fun captchaSendFail() {}

        /** An SMS receiver for [fragment] (this sender's screen) that types the code it reads into the dialog. */
        fun smsCodeReceiver(fragment: Fragment): SMSReceiver = SMSReceiver(fragment, fragment.requireContext()).apply {
            setOnReceivedMessageListener(object : SMSReceiver.MessageListener {
                override fun onReceived(message: String) {
                    phoneVerificationDialog?.setSmsCode(message)
                }
            })
        }
    }

    private val weakReference = WeakReference(sender)

    override fun handleMessage(msg: Message) {
        val sender = weakReference.get()
        when (msg.what) {
            KURs.KU_ACTION_YOUR_CAPTCHA -> if (msg.arg1 == KURs.KU_ACTION_FAIL) {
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
