/*
 * Shows a full-screen dialog that collects a four-digit verification code and manages a resend
 * countdown for a phone number. Digits come from a custom on-screen keyboard bound to one hidden
 * main text view; a watcher copies each character into four separate cells and reports the full
 * code to the listener once the fourth arrives. The single bottom button is greyed out during a
 * 30-second timer, then either becomes a resend button or hands control to an over-limit callback.
 * The host drives the screen through public methods that share verifyMode, phone and
 * sendCaptchaTimes. verifyMode must be set by showAndCountDown or changeVerifyMode before
 * setPhone-calling methods run, because setPhone reads it to choose its texts.
 */
package net.ku.ku.dialog

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.os.CountDownTimer
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.text.HtmlCompat
import androidx.fragment.app.Fragment
import java.util.concurrent.TimeUnit
import net.ku.ku.AppApplication
import net.ku.ku.R
import net.ku.ku.module.common.util.setCustomClickListener
import net.ku.ku.util.ClickUtil
import net.ku.ku.util.DialogMessage
import net.ku.ku.util.KResourceUtil
import net.ku.ku.util.KuDialogHelper
import net.ku.ku.util.KuKeyboardTextView
import net.ku.ku.util.android.KeyboardVIew

@Suppress("DEPRECATION", "UNUSED_PARAMETER")
class PhoneVerificationDialog(val ctx: Context, val listener: OnPhoneVerificationListener) : Dialog(ctx, R.style.AppTheme_FullScreenDimDialog) {

    companion object {
        const val VERIFICATION_MODE_MESSAGE_VI_TH = 0 // 試用於 越南，泰國。发送短信，界面以短信为主
        const val VERIFICATION_MODE_MESSAGE = 1    // 試用於 除了越南，泰國。发送短信，界面以短信为主
        const val VERIFICATION_MODE_CELL = 2       // 發送語音，界面以呼叫電話為主
    }

    private var vBackground: View? = null
    private var tvCaptchaType: AppCompatTextView? = null
    private var tvSendNumberTips: AppCompatTextView? = null
    private var llTakeCareOfCall: LinearLayout? = null
    private var tvCaptcha1: AppCompatTextView? = null
    private var tvCaptcha2: AppCompatTextView? = null
    private var tvCaptcha3: AppCompatTextView? = null
    private var tvCaptcha4: AppCompatTextView? = null
    private var tvCaptchaMain: KuKeyboardTextView? = null
    private var softKeyboardCaptcha: KeyboardVIew? = null
    private var ivClose: AppCompatImageView? = null
    private var btnSubmit: AppCompatButton? = null

    /**
     * Set to true on every tick and cleared only in onFinish.
     */
    var isCountDown = false
    /**
     * Comes from the caller through showAndCountDown and is never incremented here. When the timer
     * ends it is compared with SEND_CAPTCHA_MAX_TIME, so passing 3 means the over-limit path runs.
     */
    private var sendCaptchaTimes = 0
    private val delay = 30000
    private val radius: Float = AppApplication.applicationContext.resources.getDimensionPixelSize(R.dimen.phone_verification_dialog_btn_radius).toFloat()
    private var SEND_CAPTCHA_MAX_TIME = 3

    //超过发送验证码的最大次数时调用
    private var funOverLimit: (() -> Unit)? = null

    private var verifyMode = VERIFICATION_MODE_MESSAGE
    private var phone = ""

    init {
        setContentView(View.inflate(ctx, R.layout.dialog_phone_verification, null))
        vBackground = findViewById(R.id.vBackground)
        tvCaptchaType = findViewById(R.id.tvCaptchaType)
        tvSendNumberTips = findViewById(R.id.tvSendNumberTips)
        llTakeCareOfCall = findViewById(R.id.llTakeCareOfCall)
        tvCaptcha1 = findViewById(R.id.tvCaptcha1)
        tvCaptcha2 = findViewById(R.id.tvCaptcha2)
        tvCaptcha3 = findViewById(R.id.tvCaptcha3)
        tvCaptcha4 = findViewById(R.id.tvCaptcha4)
        tvCaptchaMain = findViewById(R.id.tvCaptchaMain)
        softKeyboardCaptcha = findViewById(R.id.softKeyboardCaptcha)
        ivClose = findViewById(R.id.ivClose)
        btnSubmit = findViewById(R.id.btnSubmit)
        initView()
    }

    /**
     * Only VERIFICATION_MODE_CELL shows the call notice and the voice texts; the other two modes
     * share the SMS texts. The number is stored so disableCustomerService can redraw the tips
     * later.
     */
    private fun setPhone(value: String) {
        if (verifyMode == VERIFICATION_MODE_CELL) {
            llTakeCareOfCall?.visibility = View.VISIBLE
            tvCaptchaType?.setText(R.string.phone_verification_voice)
            tvSendNumberTips?.text = String.format(
                AppApplication.applicationContext.getString(R.string.phone_verification_send_number_tips2),
                value
            )
        } else {
            llTakeCareOfCall?.visibility = View.GONE
            tvCaptchaType?.setText(R.string.phone_verification_message)
            tvSendNumberTips?.text = String.format(
                AppApplication.applicationContext.getString(R.string.phone_verification_send_number_tips1),
                value
            )
        }
        this.phone = value
    }

    // 倒数计时
    private val captchaTimer: CountDownTimer = object : CountDownTimer(delay.toLong() + 500, 1000) {
        // The listener is notified after either branch, so onCountDown fires whether the button
        // re-enables or the limit callback runs.
        override fun onFinish() {
            isCountDown = false
            if (isSendCaptchaOverLimit()) {
                funOverLimit?.invoke()
            } else {
                refreshBtnByVerifyMode()
            }
            listener.onCountDown()
        }

        override fun onTick(millisUntilFinished: Long) {
            isCountDown = true
            // Ticks under one second are skipped, so the button never shows 0 before onFinish
            // replaces the label.
            if (millisUntilFinished < 1000) return
            val second = TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished)
            btnSubmit?.isEnabled = false
            btnSubmit?.run {
                val formatCommit =
                    String.format(AppApplication.applicationContext.getString(R.string.phone_verification_resend), second)
                text = HtmlCompat.fromHtml(formatCommit, HtmlCompat.FROM_HTML_MODE_COMPACT)
            }
            btnSubmit?.background = KResourceUtil.getSimpleBackground(R.color.color_a7aebb, null, radius)
        }
    }

    private fun initView() {
        ivClose?.run {
            setOnClickListener {
                listener.onDialogClose()
                // hide() does not go through the overridden dismiss, so the countdown keeps
                // running while the dialog is hidden.
                hide()
            }
        }

        vBackground?.run {
            setOnClickListener {
                //攔截事件去向
            }
        }

        tvCaptchaMain?.run {
            // Keyboard input goes into tvCaptchaMain; disableInput later unbinds it.
            softKeyboardCaptcha?.bindView(this, true)
        }

        btnSubmit?.run {
            // Posting waits until layout is done, so btnSubmit has a measured width that the
            // keyboard's width can copy.
            softKeyboardCaptcha?.post {
                val lpToolbar = softKeyboardCaptcha?.layoutParams
                lpToolbar?.width = this.width
            }
        }

        tvCaptcha1?.addCaptchaTextChangeListener()
        tvCaptcha2?.addCaptchaTextChangeListener()
        tvCaptcha3?.addCaptchaTextChangeListener()
        tvCaptcha4?.addCaptchaTextChangeListener()

        tvCaptchaMain?.setTextType(0)
        tvCaptchaMain?.run {
            addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

                }

                // All four cells are cleared first, so deleting a digit empties its cell. Then
                // each character fills the cell at its position. For "12", cells 3 and 4 stay
                // empty; for "1234", the fourth character also sends "1234" to onCaptcha.
                // Characters past the fourth are ignored by the when. A null value leaves the
                // cells unchanged.
                override fun afterTextChanged(s: Editable?) {
                    s?.run {
                        tvCaptcha1?.text = ""
                        tvCaptcha2?.text = ""
                        tvCaptcha3?.text = ""
                        tvCaptcha4?.text = ""
                    }
                    var index = 0
                    s?.forEach {
                        when (index++) {
                            0 -> tvCaptcha1?.text = "$it"
                            1 -> tvCaptcha2?.text = "$it"
                            2 -> tvCaptcha3?.text = "$it"
                            3 -> {
                                tvCaptcha4?.text = "$it"
                                listener.onCaptcha(s.toString())
                            }
                        }

                    }
                }
            })
        }
        // The button starts in the grey look used for every disabled state.
        btnSubmit?.background = KResourceUtil.getSimpleBackground(R.color.color_a7aebb, null, radius)
        // One handler serves every button label, including the customer-service one, so the
        // listener must tell those states apart itself.
        btnSubmit?.setCustomClickListener(ClickUtil.KClickType(object : ClickUtil.OnKCustomClickListener {
            override fun mainEvent(view: View) {
                listener.resendCaptcha()
            }
        }).setNetWorkCheck(ClickUtil.NetWorkMode.Default))
    }

    fun AppCompatTextView.addCaptchaTextChangeListener() {
        addTextChangedListener(PhoneVerificationDialogAddCaptchaTextChangeListenerClosure(this@addCaptchaTextChangeListener))
    }


    /**
     * Ignored when null or when the dialog is not showing. Otherwise the text watcher fills the
     * cells and reports the code if it has four characters.
     */
    fun setSmsCode(captcha: String? = null) {
        if (captcha != null && isShowing) tvCaptchaMain?.setText(captcha)
    }

    //是否超过申请验证码的最大次数
    fun isSendCaptchaOverLimit() = sendCaptchaTimes >= SEND_CAPTCHA_MAX_TIME

    /**
     * Cancelling before start makes a repeat call restart the countdown from the full 30 seconds.
     * The phone texts are not refreshed here; they change only when a setPhone-calling method
     * runs.
     */
    fun showAndCountDown(
        verifyMode: Int = VERIFICATION_MODE_MESSAGE,
        sendCaptchaTimes: Int = 0,
        funOverLimit: (() -> Unit)? = null
    ) {
        this.verifyMode = verifyMode
        this.sendCaptchaTimes = sendCaptchaTimes
        this.funOverLimit = funOverLimit
        tvCaptchaMain?.setText("")
        captchaTimer.cancel()
        captchaTimer.start()
        show()
    }

    /**
     * Resets the send count to 0 and clears any earlier over-limit callback.
     */
    fun showAndCountDown(verifyMode: Int = VERIFICATION_MODE_MESSAGE) {
        showAndCountDown(verifyMode, 0)
    }

    /**
     * Clears any typed code and leaves the button grey and disabled; only the timer or another
     * state method changes it again.
     */
    fun captchaSending(phone: String) {
        setPhone(phone)
        tvCaptchaMain?.setText("")
        btnSubmit?.isEnabled = false
        btnSubmit?.setText(R.string.register_sending)
        btnSubmit?.background = KResourceUtil.getSimpleBackground(R.color.color_a7aebb, null, radius)
        listener.onCaptchaSending()
    }

    /**
     * With isSmsAllClose set, the keyboard is unbound and nothing in this class binds it again, so
     * no more digits can be typed. The button is enabled and turns green.
     */
    fun contactCustomerService(phone: String, isSmsAllClose: Boolean) {
        setPhone(phone)
        if (isSmsAllClose) {
            disableInput()
        }
        btnSubmit?.isEnabled = true
        btnSubmit?.setText(R.string.phone_verification_contact_customer_service)
        btnSubmit?.background = KResourceUtil.getSimpleBackground(R.color.color_149300, null, radius)
    }

    fun contactCustomerService(phone: String) {
        contactCustomerService(phone, true)
    }

    /**
     * Redraws the tips from the stored phone, which picks up a mode set earlier through
     * changeVerifyMode.
     */
    fun disableCustomerService() {
        setPhone(this.phone)
        btnSubmit?.isEnabled = false
        btnSubmit?.setText(R.string.phone_verification_contact_customer_service)
        btnSubmit?.background = KResourceUtil.getSimpleBackground(R.color.color_a7aebb, null, radius)
    }

    /**
     * Only stores the mode; the visible texts change on the next setPhone call.
     */
    fun changeVerifyMode(verifyMode: Int = VERIFICATION_MODE_MESSAGE) {
        this.verifyMode = verifyMode
    }

    /**
     * Sets the same blue, enabled resend state whatever verifyMode is.
     */
    fun refreshBtnByVerifyMode() {
        btnSubmit?.background = KResourceUtil.getSimpleBackground(R.color.color_2782d7, null, radius)
        btnSubmit?.setText(R.string.register_resend)
        btnSubmit?.isEnabled = true
    }

    fun captchaError() {
        tvCaptchaMain?.setText("")
    }

    /**
     * dismiss() runs first and cancels the timer. Clearing the text then empties the cells without
     * calling onCaptcha, because the empty string never reaches a fourth character.
     */
    fun captchaSuccess(fragment: Fragment? = null) {
        dismiss()
        tvCaptchaMain?.setText("")
        AppApplication.currentActivity().get()?.let {
            KuDialogHelper.dismissDialogOnNewActivityStart(it)
        }
        KuDialogHelper.showAndBlock(
            DialogMessage(fragment, R.string.member_transfer_verify_successful),
            PhoneVerificationDialogCaptchaSuccessClosure2,
            0.46f
        )
    }

    private fun disableInput() {
        softKeyboardCaptcha?.unBindView()
    }

    /**
     * Cancelling here stops onFinish from running its limit callback or re-enabling the button
     * after the dialog has closed.
     */
    override fun dismiss() {
        super.dismiss()
        captchaTimer.cancel()
    }

    /**
     * Only resendCaptcha and onCaptcha must be implemented; the other callbacks do nothing by
     * default.
     */
    interface OnPhoneVerificationListener {
        fun resendCaptcha()
        fun onCaptcha(captcha: String)
        fun onCaptchaSending() {}
        fun onCountDown() {}
        fun onDialogClose() {}
    }
}
