/*
 * Builds a login panel that collects an account, a password and a phone number, and pairs them
 * with a slider captcha whose images the caller supplies. Text edits and focus changes drive
 * validation. checkInput returns a string resource id or null, and updateView paints a field as
 * normal or in error. checkAllPass enables the login button only when all three fields pass and
 * verifySuccess is set. Dragging the slider moves the puzzle piece along a randomly skewed power
 * curve and records vertical offsets. On release it sends the x position, scalingRatio and those
 * offsets to OnDialogListener.sliderDone. The host calls showByRefresh to load images and show the
 * panel, then verifySuccess or verifyFailure with the result.
 */
package net.ku.ku.dialog

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import net.ku.ku.AppApplication
import net.ku.ku.R
import net.ku.ku.data.api.response.GetSliderCaptchaImageResp
import net.ku.ku.module.common.util.setCustomClickListener
import net.ku.ku.module.common.util.exts.findView
import net.ku.ku.util.ClickUtil
import net.ku.ku.util.KResourceUtil
import net.ku.ku.util.KuKeyboardTextView
import net.ku.ku.util.KuRegexUtil
import net.ku.ku.util.SecMaskEditText
import net.ku.ku.util.TextSeekBar
import net.ku.ku.util.android.KeyboardVIew
import kotlin.math.min
import kotlin.math.pow

/**
 * Each constructor inflates dialog_security_login into this layout before calling initView, so the
 * findView properties below are read only after the inflated children exist.
 */
class SecurityLoginDialog : ConstraintLayout {
    private var listener: OnDialogListener? = null
    /**
     * Set only by verifySuccess() and cleared by refresh(). It is the last gate checkAllPass
     * requires before the login button can be enabled.
     */
    private var verifySuccess = false
    /**
     * One instance serves all three inputs; onFocusChange tells them apart by comparing the view
     * it receives.
     */
    private val securityLoginKeyboardShowListener: SecurityLoginKeyboardShowListener = SecurityLoginKeyboardShowListener()
    /**
     * Selectors passed to checkInput and updateView; they are only compared for equality against
     * these fields.
     */
    private var INPUT_ACCOUNT = 0
    private val INPUT_PASSWORD = 1
    private val INPUT_NUMBER = 2
    /**
     * Displayed background width in pixels divided by the width the response reports. It stays 1
     * until showByRefresh computes it, and it is passed to sliderDone.
     */
    private var scalingRatio = 1f
    /**
     * Holds every movY reported during drags. It is cleared only in showByRefresh, so it covers
     * all drags made since the last image load.
     */
    private val movYList = ArrayList<Int>()
    /**
     * Lies in [0.1, 2.1); accelerateInterpolator uses twice this as an exponent, so the curve
     * exponent falls between 0.2 and 4.2. refresh draws a new value.
     */
    private var random = (Math.random() * 2 + 0.1)

    private val clRootView: ConstraintLayout by findView(R.id.clRootView)
    private val btnSecurityLogin: AppCompatButton by findView(R.id.btnSecurityLogin)
    private val tvSecurityNumber: KuKeyboardTextView by findView(R.id.tvSecurityNumber)
    private val edtSecurityAccount: EditText by findView(R.id.edtSecurityAccount)
    private val edtSecurityPassword: SecMaskEditText by findView(R.id.edtSecurityPassword)
    private val softKeyboardSecurityNumber: KeyboardVIew by findView(R.id.softKeyboardSecurityNumber)
    private val imgRefresh: AppCompatImageView by findView(R.id.imgRefresh)
    private val tvSecurityForgetSec: AppCompatTextView by findView(R.id.tvSecurityForgetSec)
    private val textSeekBar: TextSeekBar by findView(R.id.textSeekBar)
    private val scrollviewSecurityLogin: ConstraintLayout by findView(R.id.scrollviewSecurityLogin)
    private val llSecurityDialogClose: View by findView(R.id.llSecurityDialogClose)
    private val imgSliderView: AppCompatImageView by findView(R.id.imgSliderView)
    private val imgBackground: AppCompatImageView by findView(R.id.imgBackground)
    private val imgSecurityAccountIcon: AppCompatImageView by findView(R.id.imgSecurityAccountIcon)
    private val bottomLineSecurityAccount: View by findView(R.id.bottomLineSecurityAccount)
    private val tvSecurityAccountError: AppCompatTextView by findView(R.id.tvSecurityAccountError)
    private val imgSecurityPasswordIcon: AppCompatImageView by findView(R.id.imgSecurityPasswordIcon)
    private val bottomLineSecurityPassword: View by findView(R.id.bottomLineSecurityPassword)
    private val tvSecurityPasswordError: AppCompatTextView by findView(R.id.tvSecurityPasswordError)
    private val imgSecurityNumberIcon: AppCompatImageView by findView(R.id.imgSecurityNumberIcon)
    private val bottomLineSecurityNumber: View by findView(R.id.bottomLineSecurityNumber)
    private val tvSecurityNumberError: AppCompatTextView by findView(R.id.tvSecurityNumberError)

    constructor(context: Context) : super(context) {
        inflate(context, R.layout.dialog_security_login, this)
        initView()
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        inflate(context, R.layout.dialog_security_login, this)
        initView()
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        inflate(context, R.layout.dialog_security_login, this)
        initView()
    }

    /**
     * Panel width is the smaller of 88% of the screen width and 600dp. For example, a 1080px
     * screen at density 3 gives min(950, 1800) = 950px.
     */
    private fun initView() {
        val layoutParams = clRootView.layoutParams
        layoutParams?.width = min(
            (context.resources.displayMetrics.widthPixels * 0.88).toInt(),
            AppApplication.convertDpToPixel(context, 600)
        )
        clRootView.layoutParams = layoutParams
        // The button starts disabled; only checkAllPass can enable it.
        btnSecurityLogin.isEnabled = false
        tvSecurityNumber.setTextType(0)

        edtSecurityAccount.onFocusChangeListener = securityLoginKeyboardShowListener
        edtSecurityPassword.onFocusChangeListener = securityLoginKeyboardShowListener

        // The number field uses the in-app keyboard. Its focus is routed through the shared
        // listener, which hides the system keyboard and notifies this keyboard.
        softKeyboardSecurityNumber.bindView(tvSecurityNumber)
        tvSecurityNumber.onFocusChangeListener = securityLoginKeyboardShowListener

        // Resets the slider and clears verifySuccess first, so the following checkAllPass disables
        // the button before the host is asked for new images via onRefresh.
        imgRefresh.setCustomClickListener(
            ClickUtil.KClickType(object : ClickUtil.OnKCustomClickListener {
                override fun mainEvent(view: View) {
                    refresh()
                    checkAllPass()
                    listener?.onRefresh()
                }
            }).setNetWorkCheck(ClickUtil.NetWorkMode.Default)
        )

        // Hiding goes through the setVisibility override, which re-masks the password.
        tvSecurityForgetSec.setOnClickListener {
            listener?.goForgetPasswordFragment()
            visibility = GONE
        }

        // Letters typed into the account are uppercased, and the input is capped at 10 characters.
        val filterArray = arrayOfNulls<InputFilter>(2)
        filterArray[0] = InputFilter.AllCaps()
        filterArray[1] = InputFilter.LengthFilter(10)
        edtSecurityAccount.filters = filterArray
        // Each watcher reruns checkAllPass on every edit so the button tracks the current text.
        // Error styling is painted only when a field loses focus.
        edtSecurityAccount.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                checkAllPass()
            }
        })

        edtSecurityPassword.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                checkAllPass()
            }
        })

        // Caps the number field at 13 characters.
        val filterArray2 = arrayOfNulls<InputFilter>(1)
        filterArray2[0] = InputFilter.LengthFilter(13)
        tvSecurityNumber.filters = filterArray2
        tvSecurityNumber.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                checkAllPass()
            }
        })

        // Clears error styling on all three fields, then sends the raw texts unless
        // ClickUtil.isFastClick reports a repeat click.
        btnSecurityLogin.setOnClickListener {
            updateView(INPUT_ACCOUNT)
            updateView(INPUT_PASSWORD)
            updateView(INPUT_NUMBER)
            if (!ClickUtil.isFastClick) {
                listener?.doSecurityLogin(
                    edtSecurityAccount.text.toString(),
                    edtSecurityPassword.text.toString(),
                    tvSecurityNumber.text.toString()
                )
            }
        }

        textSeekBar.setOnTextSeekBarChangeListener(
            object : TextSeekBar.OnTextSeekBarChangeListener {
                // At the start of a drag, the in-app keyboard is hidden and focus is requested on
                // the container. Parents are told not to intercept touches so the drag is not
                // taken over by scrolling.
                override fun onStartTrackingTouch() {
                    textSeekBar.setThumb(R.drawable.image_verify_seek_bar_thumb_enable)
                    softKeyboardSecurityNumber.visibility = GONE
                    scrollviewSecurityLogin.requestFocus()
                    scrollviewSecurityLogin.requestDisallowInterceptTouchEvent(true)
                }

                // The seek bar is disabled so each image allows one drag. It is re-enabled only by
                // refresh. The x sent uses the same formula as slider, so it matches the drawn
                // margin. Example: background 300px, piece 60px, progress 50, random 0.5 gives
                // (240 × 0.5^1) = 120.
                override fun onStopTrackingTouch() {
                    textSeekBar.isEnabled = false
                    listener?.sliderDone(
                        ((imgBackground.width - imgSliderView.width)
                                * accelerateInterpolator(textSeekBar.progress, random)).toInt(),
                        scalingRatio,
                        movYList
                    )
                    scrollviewSecurityLogin.requestDisallowInterceptTouchEvent(false)
                }

                // Each progress step repositions the piece and records that step's vertical
                // offset.
                override fun onProgressChanged(progress: Int, movY: Int) {
                    slider(progress, random)
                    movYList.add(movY)
                }
            }
        )

        // Notifies the host, hides the panel and clears all inputs. The cleared text fires the
        // watchers, so checkAllPass disables the button.
        llSecurityDialogClose.setOnClickListener {
            listener?.onClose()
            visibility = GONE
            softKeyboardSecurityNumber.visibility = GONE

            edtSecurityAccount.setText("")
            edtSecurityPassword.setText("")
            tvSecurityNumber.text = ""
        }
    }

    @Suppress("MemberVisibilityCanBePrivate")
    fun setListener(listener: OnDialogListener) {
        this.listener = listener
    }

    /**
     * Conditions are evaluated left to right and stop at the first failure, so verifySuccess is
     * read only when all three fields pass.
     */
    private fun checkAllPass() {
        btnSecurityLogin.isEnabled = checkInput(INPUT_ACCOUNT) == null &&
                checkInput(INPUT_PASSWORD) == null &&
                checkInput(INPUT_NUMBER) == null &&
                verifySuccess
    }

    /**
     * Returns the string resource for the first rule the selected field breaks, or null if it
     * passes. A selector matching none of the three returns null.
     */
    private fun checkInput(view: Int): Int? {
        var error: Int? = null
        if (view == INPUT_ACCOUNT) {
            val account = edtSecurityAccount.text.toString()
            val  isAllDigits: Boolean = account.isAllDigit()
            error = when {
                account.isEmpty() -> R.string.ku_login_required
                // && binds tighter than ||. An account fails when it is shorter than 4 characters,
                // or when it is exactly 11 characters with any non-digit. For example, "ABC" fails
                // and "AB12" passes.
                account.length < 4 || !isAllDigits && account.length == 11 -> R.string.security_login_account_error
                else -> null
            }
        }

        if (view == INPUT_PASSWORD) {
            val password = edtSecurityPassword.text.toString()
            error = when {
                password.isEmpty() -> R.string.ku_login_required
                password.length < 6 -> R.string.ku_login_password_error
                else -> null
            }
        }

        if (view == INPUT_NUMBER) {
            val phoneNumber = tvSecurityNumber.text.toString()
            error = when {
                // A non-empty number passes only if KuRegexUtil.checkPhoneNumber accepts it.
                phoneNumber.isEmpty() -> R.string.ku_login_required
                KuRegexUtil.checkPhoneNumber(phoneNumber) -> null
                else -> R.string.register_phone_number_error_a
            }
        }

        return error
    }

    /**
     * Restores the normal icon, text colour and underline. INVISIBLE hides the error text but
     * keeps its space, so the layout does not shift.
     */
    private fun updateView(input: Int) {
        if (input == INPUT_ACCOUNT) {//帳號
            imgSecurityAccountIcon.setImageResource(R.drawable.svg_ic_icon_security_login_id)
            edtSecurityAccount.setTextColor(ContextCompat.getColor(context, R.color.colorBlack))
            bottomLineSecurityAccount.setBackgroundColor(ContextCompat.getColor(context, R.color.color_DDDDDD))
            tvSecurityAccountError.visibility = INVISIBLE
        }

        if (input == INPUT_PASSWORD) {//密碼
            imgSecurityPasswordIcon.setImageResource(R.drawable.svg_ic_icon_security_login_pw)
            edtSecurityPassword.setTextColor(ContextCompat.getColor(context, R.color.colorBlack))
            bottomLineSecurityPassword.setBackgroundColor(ContextCompat.getColor(context, R.color.color_DDDDDD))
            tvSecurityPasswordError.visibility = INVISIBLE
        }

        if (input == INPUT_NUMBER) {//手機號碼
            imgSecurityNumberIcon.setImageResource(R.drawable.svg_ic_icon_security_login_num)
            tvSecurityNumber.setTextColor(ContextCompat.getColor(context, R.color.colorBlack))
            bottomLineSecurityNumber.setBackgroundColor(ContextCompat.getColor(context, R.color.color_DDDDDD))
            tvSecurityNumberError.visibility = INVISIBLE
        }
    }

    /**
     * Error styling: red text and underline, the error icon, and the message from the given string
     * resource shown below the field.
     */
    private fun updateView(input: Int, text: Int) {
        if (input == INPUT_ACCOUNT) {//帳號
            imgSecurityAccountIcon.setImageResource(R.drawable.svg_ic_icon_security_login_id_error)
            edtSecurityAccount.setTextColor(ContextCompat.getColor(context, R.color.color_FF3B30))
            bottomLineSecurityAccount.setBackgroundColor(ContextCompat.getColor(context, R.color.color_FF3B30))
            tvSecurityAccountError.visibility = VISIBLE
            tvSecurityAccountError.setText(text)
        }

        if (input == INPUT_PASSWORD) {//密碼
            imgSecurityPasswordIcon.setImageResource(R.drawable.svg_ic_icon_security_login_pw_error)
            edtSecurityPassword.setTextColor(ContextCompat.getColor(context, R.color.color_FF3B30))
            bottomLineSecurityPassword.setBackgroundColor(ContextCompat.getColor(context, R.color.color_FF3B30))
            tvSecurityPasswordError.visibility = VISIBLE
            tvSecurityPasswordError.setText(text)
        }

        if (input == INPUT_NUMBER) {//手機號碼
            imgSecurityNumberIcon.setImageResource(R.drawable.svg_ic_icon_security_login_num_error)
            tvSecurityNumber.setTextColor(ContextCompat.getColor(context, R.color.color_FF3B30))
            bottomLineSecurityNumber.setBackgroundColor(ContextCompat.getColor(context, R.color.color_FF3B30))
            tvSecurityNumberError.visibility = VISIBLE
            tvSecurityNumberError.setText(text)
        }
    }

    /**
     * Returns true for an empty string, because all() on no characters is true. Char.isDigit
     * accepts any Unicode digit, not only ASCII ones.
     */
    private fun String.isAllDigit() = this.toCharArray().all { it.isDigit() }

    /**
     * 顯示驗證碼背景圖片
     */
    fun showByRefresh(resp: GetSliderCaptchaImageResp, isLoginError: Boolean) {
        // After a failed login, all fields are cleared and reset to normal styling. The isNotEmpty
        // checks skip setText when a field is already empty, so the watchers are not fired
        // needlessly.
        if (isLoginError) {
            edtSecurityAccount.text?.apply {
                if (this.isNotEmpty()) {
                    edtSecurityAccount.setText("")
                }
            }
            edtSecurityPassword.text?.apply {
                if (this.isNotEmpty()) {
                    edtSecurityPassword.setText("")
                }
            }
            tvSecurityNumber.text?.apply {
                if (this.isNotEmpty()) {
                    tvSecurityNumber.text = ""
                }
            }
            updateView(INPUT_ACCOUNT)
            updateView(INPUT_PASSWORD)
            updateView(INPUT_NUMBER)
        }

        // The slider is reset only if the last drag disabled it. Otherwise the current random
        // exponent and slider state are kept.
        if (!textSeekBar.isEnabled) {
            refresh()
        }

        // A new image pair starts with no recorded offsets and a neutral ratio.
        movYList.clear()
        scalingRatio = 1f

        // Both images arrive as base64 strings. A missing field leaves the previously shown bitmap
        // in place.
        val sliderAsBitmap: Bitmap? = resp.slider?.let { KResourceUtil.base64StrBitmap(it) }
        val backgroundAsBitmap: Bitmap? = resp.background?.let { KResourceUtil.base64StrBitmap(it) }

        val sliderViewLayoutParams: ViewGroup.LayoutParams? = imgSliderView.layoutParams
        val backgroundLayoutParams: ViewGroup.LayoutParams? = imgBackground.layoutParams
        // Sizes fall back to wrap content, then each optional response field below overrides them
        // in turn.
        sliderViewLayoutParams?.width = ViewGroup.LayoutParams.WRAP_CONTENT
        sliderViewLayoutParams?.height = ViewGroup.LayoutParams.WRAP_CONTENT
        backgroundLayoutParams?.width = ViewGroup.LayoutParams.WRAP_CONTENT
        backgroundLayoutParams?.height = ViewGroup.LayoutParams.WRAP_CONTENT

        // backgroundHeight is converted from dp and applied to both views; a background bitmap
        // later overrides it.
        resp.backgroundHeight?.let { backgroundHeight ->
            sliderViewLayoutParams?.height = AppApplication.convertDpToPixel(context, backgroundHeight)
            backgroundLayoutParams?.height = AppApplication.convertDpToPixel(context, backgroundHeight)
        }

        // Width is capped at the panel width minus 20dp, and the ratio is the final pixel width
        // over the reported width. Example: 300 at density 3 is 900px; the cap is 950 − 60 = 890,
        // so the width is 890 and the ratio is 890/300 ≈ 2.97.
        resp.backgroundWidth?.let { backgroundWidth ->
            val backgroundWidthPx: Int = AppApplication.convertDpToPixel(context, backgroundWidth)
            val maxProgressWidth = getWindowWidth() - AppApplication.convertDpToPixel(context, 20)
            backgroundLayoutParams?.width = if (backgroundWidthPx > maxProgressWidth) maxProgressWidth else backgroundWidthPx
            scalingRatio = (backgroundLayoutParams?.width ?: 0) / backgroundWidth.toFloat()
        }

        // Height becomes the bitmap's pixel height times scalingRatio, replacing the value from
        // backgroundHeight. For example, 150 × 2.97 gives 445.
        backgroundAsBitmap?.let {
            imgBackground.setImageBitmap(it)
            backgroundLayoutParams?.height = (scalingRatio * it.height).toInt()
        }

        // The piece is scaled by the same ratio in both dimensions so it stays in proportion with
        // the background.
        sliderAsBitmap?.let {
            imgSliderView.setImageBitmap(it)
            sliderViewLayoutParams?.width = (scalingRatio * it.width).toInt()
            sliderViewLayoutParams?.height = (scalingRatio * it.height).toInt()
        }

        // Reassigning the params is what applies the new sizes to the views.
        imgSliderView.layoutParams = sliderViewLayoutParams
        imgBackground.layoutParams = backgroundLayoutParams

        visibility = VISIBLE
    }

    /**
     * Marks the captcha as passed, switches the slider to success styling, and re-evaluates the
     * login button.
     */
    fun verifySuccess() {
        verifySuccess = true

        val progressDrawable: Drawable? = ContextCompat.getDrawable(context, R.drawable.image_verify_seek_bar_success_background)
        if (progressDrawable != null) {
            textSeekBar.setProgressDrawable(progressDrawable)
        }
        textSeekBar.setThumb(R.drawable.image_verify_seek_bar_thumb_success)
        checkAllPass()
    }

    /**
     * Only restyles the slider. verifySuccess is left as refresh set it, and the seek bar stays
     * disabled until refresh runs from imgRefresh or showByRefresh.
     */
    fun verifyFailure() {
        val progressDrawable: Drawable? = ContextCompat.getDrawable(context, R.drawable.image_verify_seek_bar_error_background)
        if (progressDrawable != null) {
            textSeekBar.setProgressDrawable(progressDrawable)
        }
        textSeekBar.setThumb(R.drawable.image_verify_seek_bar_thumb_error)
    }

    /**
     * Draws a new curve exponent, clears the pass flag, restores the default slider look and text,
     * moves the piece to the left edge, and re-enables dragging.
     */
    private fun refresh() {
        this.random = (Math.random() * 2 + 0.1)
        verifySuccess = false

        val progressDrawable: Drawable? = ContextCompat.getDrawable(context, R.drawable.image_verify_seek_bar_background)
        if (progressDrawable != null) {
            textSeekBar.setProgressDrawable(progressDrawable)
        }
        textSeekBar.setThumb(R.drawable.image_verify_seek_bar_thumb)

        val text = context.getString(R.string.security_verify_slide_re_try)
        textSeekBar.refresh(text)

        val params = imgSliderView.layoutParams as ConstraintLayout.LayoutParams
        params.marginStart = 0
        textSeekBar.isEnabled = true
    }

    private fun slider(progress: Int, random: Double) {
        // The margin is the available travel (background width minus piece width) times the curve
        // value for this progress.
        val params = imgSliderView.layoutParams as ConstraintLayout.LayoutParams
        params.marginStart = ((imgBackground.width - imgSliderView.width) * accelerateInterpolator(progress, random)).toInt()
        imgSliderView.layoutParams = params
    }

    /**
     * Repeats initView's width rule, so the background cap in showByRefresh matches the panel
     * width.
     */
    private fun getWindowWidth(): Int {
        val maxWidth = AppApplication.convertDpToPixel(context, 600)
        val fluidWidth = (context.resources.displayMetrics.widthPixels * 0.88).toInt()
        return if (fluidWidth <= maxWidth) fluidWidth else maxWidth
    }

    /**
     * Divides progress by 100 and raises it to 2 × random. A progress of 100 returns exactly 1, so
     * the far end always reaches full travel. Example: progress 50 with random 1.0 gives 0.5² =
     * 0.25.
     */
    private fun accelerateInterpolator(progress: Int, random: Double): Double {
        val progressDouble: Double = progress.toDouble() / 100
        return if (progressDouble == 1.0) progressDouble else progressDouble.pow(2 * random)
    }

    /**
     * Any hide, whether from close, the forget link or the host, puts the password back into
     * masked mode.
     */
    override fun setVisibility(visibility: Int) {
        super.setVisibility(visibility)
        if (visibility == GONE) {
            edtSecurityPassword.setIsMask(true)
        }
    }

    /**
     * 相關鍵盤開關控制 Listener
     */
    inner class SecurityLoginKeyboardShowListener: View.OnFocusChangeListener {
        /**
         * For the number field, the system keyboard is hidden on both focus gain and loss, the
         * field is validated on loss, and then the in-app keyboard is told of the change. For
         * account and password, the field is validated and the keyboard hidden on loss, and the
         * system keyboard is shown on gain.
         */
        override fun onFocusChange(v: View, hasFocus: Boolean) {
            var error: Int?

            if (v == tvSecurityNumber) {//手機號碼
                hideSoftKeyboard(v.context, v)

                if (!hasFocus) {
                    error = checkInput(INPUT_NUMBER)
                    if (error != null) {
                        updateView(INPUT_NUMBER, error)
                    }

                    if (error == null) {
                        updateView(INPUT_NUMBER)
                    }
                }

                softKeyboardSecurityNumber.setOnFocusChange(v, hasFocus)
            } else if (v == edtSecurityAccount) {//帳號
                if (!hasFocus) {
                    error = checkInput(INPUT_ACCOUNT)
                    if (error != null) {
                        updateView(INPUT_ACCOUNT, error)
                    }

                    if (error == null) {
                        updateView(INPUT_ACCOUNT)
                    }

                    hideSoftKeyboard(v.context, v)
                } else {
                    openSoftKeyboard(v.context, v)
                }
            } else if (v == edtSecurityPassword) {//密碼
                if (!hasFocus) {
                    error = checkInput(INPUT_PASSWORD)
                    if (error != null) {
                        updateView(INPUT_PASSWORD, error)
                    }

                    if (error == null) {
                        updateView(INPUT_PASSWORD)
                    }

                    hideSoftKeyboard(v.context, v)
                } else {
                    openSoftKeyboard(v.context, v)
                }
            }
        }

        private fun hideSoftKeyboard(context: Context, v: View) {
            val imm: InputMethodManager = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            // Uses the focused view's window token; flag 0 hides the keyboard regardless of how it
            // was opened.
            imm.hideSoftInputFromWindow(v.windowToken, 0)
        }

        private fun openSoftKeyboard(context: Context, v: View) {
            val imm: InputMethodManager = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            // SHOW_IMPLICIT only requests the keyboard; the system may decline to show it.
            imm.showSoftInput(v, InputMethodManager.SHOW_IMPLICIT)
        }
    }

    /**
     * onRefresh and onClose have empty defaults, so a host must implement only doSecurityLogin,
     * sliderDone and goForgetPasswordFragment.
     */
    interface OnDialogListener {
        fun doSecurityLogin(account: String, password: String, phoneNumber: String)
        fun sliderDone(sliderX: Int, scalingRatio: Float, movYList: ArrayList<Int>)
        fun onRefresh() {}
        fun onClose() {}
        fun goForgetPasswordFragment()
    }
}
