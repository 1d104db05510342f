/*
 * Collects a password of 6 to 10 characters in a centred, dimmed dialog and keeps the form above
 * the on-screen keyboard. Submit and close taps only forward to the OnDialogListener, while
 * getEditPsd and isError give the caller the input and its validation, and btnSubmitSending and
 * btnSubmitInit switch the button's look. The dialog registers itself as a global-layout listener
 * on the scroll container at construction. dismiss removes that listener, so
 * addOnGlobalLayoutListener must be called again before the dialog is reused, and refreshDialog
 * reruns the keyboard check by hand.
 */
package net.ku.ku.dialog

import android.app.Dialog
import android.content.Context
import android.graphics.Rect
import android.os.Build
import android.text.Editable
import android.text.TextWatcher
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.WindowManager
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.widget.NestedScrollView
import net.ku.ku.R
import net.ku.ku.module.common.util.setCustomClickListener
import net.ku.ku.util.ClickUtil
import net.ku.ku.util.android.KeyboardShowListener

class LobbyGameVerifyDialog(
    context: Context,
    private val listener: OnDialogListener
) : Dialog(context, R.style.customDialogStyle), ViewTreeObserver.OnGlobalLayoutListener {
    private val imgClose: ImageView
    private val btnSubmit: Button
    private val editPsd: EditText
    private val tvPsdWaring: TextView
    private val lobbyGameVerifyDialog: LinearLayout
    private val vLobbyGameBg: ImageView
    private val vLobbyGameLayout: NestedScrollView
    private val rlLobbyGameLayout: RelativeLayout
    private val keyboardShowListener = KeyboardShowListener()
    /**
     * Set once a length check fails. After that, an emptied field shows the empty-field warning
     * while typing, not only on submit; btnSubmitInit does not reset it.
     */
    private var hadInput: Boolean = false

    // 密碼隱碼
    private var isMaskPsd = true

    init {
        val params = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        val view = View.inflate(context, R.layout.dialog_lobby_game_verify, null)
        setContentView(view, params)

        imgClose = view.findViewById(R.id.imgClose)
        btnSubmit = view.findViewById(R.id.btnSubmit)
        editPsd = view.findViewById(R.id.editPsd)
        tvPsdWaring = view.findViewById(R.id.tvPsdWaring)
        lobbyGameVerifyDialog = view.findViewById(R.id.lobbyGameVerifyDialog)
        vLobbyGameBg = view.findViewById(R.id.vLobbyGameBg)
        vLobbyGameLayout = view.findViewById(R.id.vLobbyGameLayout)
        rlLobbyGameLayout = view.findViewById(R.id.rlLobbyGameLayout)

        // The card is 85% of the screen width, e.g. 918 px on a 1080 px screen.
        lobbyGameVerifyDialog.layoutParams.width = (
            context.resources.displayMetrics.widthPixels * 0.85
            ).toInt()
        // Posted so that the background has been laid out and has real dimensions. Its width is
        // then capped at height / 1.77: a 1000 px tall image wider than 564 px becomes 564 px
        // wide, and a narrower one keeps WRAP_CONTENT.
        vLobbyGameBg.post {
            val width = vLobbyGameBg.width
            val height = vLobbyGameBg.height
            val params = RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
            val validWidth = height / 1.77
            if (width > validWidth) {
                params.width = validWidth.toInt()
            }
            vLobbyGameBg.layoutParams = params
        }
        vLobbyGameLayout.viewTreeObserver.addOnGlobalLayoutListener(this)
        // Touching the scroll area drops focus from the password field, and returning true
        // consumes the touch, so the container does not handle it.
        vLobbyGameLayout.setOnTouchListener { _, _ ->
            editPsd.clearFocus()
            true
        }

        btnSubmit.setCustomClickListener(
            ClickUtil.KClickType(object : ClickUtil.OnKCustomClickListener {
                override fun mainEvent(view: View) {
                    listener.btnSubmitOnclick()
                }

                override fun clickTooFast() {}
                override fun doBeforeNetwork(view: View): Boolean {
                    return true
                }
            }).setNetWorkCheck(ClickUtil.NetWorkMode.Default)
        )

        imgClose.setCustomClickListener(
            ClickUtil.KClickType(object : ClickUtil.OnKCustomClickListener {
                override fun mainEvent(view: View) {
                    listener.imgCloseOnclick()
                }

                override fun clickTooFast() {}
                override fun doBeforeNetwork(view: View): Boolean {
                    return true
                }
            }).setNetWorkCheck(ClickUtil.NetWorkMode.Default)
        )

        editPsd.requestFocus()
        editPsd.onFocusChangeListener = keyboardShowListener
        editPsd.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int) {}
            override fun onTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int) {}
            override fun afterTextChanged(editable: Editable) {
                // Live validation runs only while the field has focus, and an emptied field is
                // checked only after hadInput is set, so typing never reports emptiness before the
                // first failed length check.
                if (editPsd.isFocused &&
                    (editPsd.text.isNotEmpty() || hadInput)
                ) {
                    isError(false)
                }
            }
        })

        window?.let {
            it.setGravity(Gravity.CENTER)
            it.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
            it.setDimAmount(0.5f)
        }
    }

    /**
     * Hides the warning first, so a valid value clears an earlier message, then returns true and
     * shows a warning on invalid input. With fromSubmit true an empty field always fails; "abc"
     * fails the length check (3 is not in 6..10) and sets hadInput, while "abcdef" passes.
     */
    fun isError(fromSubmit: Boolean = true): Boolean {
        tvPsdWaring.visibility = View.INVISIBLE

        if (editPsd.text.isEmpty() && (fromSubmit || hadInput)) {
            tvPsdWaring.setText(R.string.ku_common_field_noEmpty)
            tvPsdWaring.visibility = View.VISIBLE
            return true
        }

        if (editPsd.text.length !in 6..10) {
            hadInput = true
            tvPsdWaring.setText(R.string.dialog_withdrawal_pwd_input_size_err)
            tvPsdWaring.visibility = View.VISIBLE
            return true
        }
        return false
    }

    fun getEditPsd(): String {
        return editPsd.text.toString()
    }

    fun btnSubmitSending() {
        btnSubmit.setBackgroundResource(R.drawable.dialog_bg_color_bbbaba_bottom_center)
        btnSubmit.setText(R.string.register_verifying)
    }

    /**
     * Also clears the password and the warning, ready for another attempt.
     */
    fun btnSubmitInit() {
        editPsd.setText("")
        tvPsdWaring.visibility = View.INVISIBLE
        btnSubmit.setBackgroundResource(R.drawable.ts_dialog_game_info_wait_bottom)
        btnSubmit.setText(R.string.deposit_submit)
    }

    fun addOnGlobalLayoutListener() {
        vLobbyGameLayout.viewTreeObserver.addOnGlobalLayoutListener(this)
    }

    /**
     * Removing the listener stops keyboard layout callbacks after close; reuse needs
     * addOnGlobalLayoutListener.
     */
    override fun dismiss() {
        super.dismiss()
        removeOnGlobalLayoutListener()
    }

    override fun onGlobalLayout() {
        val rect = Rect()
        // The visible frame leaves out the area covered by the keyboard, so decor height minus
        // frame height gives the covered height.
        window?.decorView?.getWindowVisibleDisplayFrame(rect)

        val windowHeight = window?.decorView?.height
        windowHeight?.let {
            // height covered by keyboard
            var keyboardHeight = it - rect.height()
            // subtract navigation bar height
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                // getIdentifier returns 0 when the system resource does not exist, so the
                // navigation bar height is subtracted only when config_showNavigationBar is
                // defined.
                val navigation = context.resources.getIdentifier("config_showNavigationBar", "bool", "android")
                if (navigation != 0) {
                    val bottomHeight = context.resources.getIdentifier("navigation_bar_height", "dimen", "android")
                    keyboardHeight -= context.resources.getDimensionPixelSize(bottomHeight)
                }
            }

            // 判斷虛擬鍵盤是否顯示
            if (keyboardHeight > it * 0.15) {
                val remainingHeight = (vLobbyGameLayout.measuredHeight - lobbyGameVerifyDialog.measuredHeight) / 2
                val scroll = keyboardHeight - remainingHeight
                if (scroll > 0) {
                    rlLobbyGameLayout.scrollTo(0, keyboardHeight / 2)
                }
            } else {
                rlLobbyGameLayout.scrollTo(0, 0)
            }
        }
    }

    private fun removeOnGlobalLayoutListener() {
        if (vLobbyGameLayout.viewTreeObserver.isAlive) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                vLobbyGameLayout.viewTreeObserver.removeOnGlobalLayoutListener(this)
            }
            // SDK 版本 Jelly Bean 以下無法呼叫此方法，會出現 @NoSuchMethodError，
            else {
                @Suppress("DEPRECATION")
                vLobbyGameLayout.viewTreeObserver.removeGlobalOnLayoutListener(this)
            }
        }
    }

    fun refreshDialog() {
        onGlobalLayout()
    }

    /**
     * Neither callback dismisses or validates; the dialog leaves both to the implementer.
     */
    interface OnDialogListener {
        fun imgCloseOnclick()
        fun btnSubmitOnclick()
    }
}
