package net.ku.sm.dialog

import android.app.Activity
import android.app.Dialog
import android.view.Gravity
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import net.ku.sm.R
import net.ku.sm.util.extensions.toPxInt

/**
 * The module's message box: a message and a confirm button. A locked message can't be closed by
 * back or a touch outside. A message saved with saveNextMessage waits for checkAndShow; one shown
 * while the activity is paused waits for setOnResume.
 */
class MessageDialog(private val activity: Activity) : Dialog(activity, R.style.sm_defaultDialogStyle) {

    fun interface OnDialogClickListener {
        fun onConfirm(it: View)
    }

    private class Message(
        val msg: String,
        val isLock: Boolean,
        val isLogout: Boolean,
        val listener: OnDialogClickListener?
    )

    private val tvMessage = TextView(activity).apply {
        gravity = Gravity.CENTER
        val padding = 20.toPxInt()
        setPadding(padding, padding, padding, padding)
    }
    private val btnConfirm = Button(activity).apply { setText(android.R.string.ok) }

    /** The message showing (or last shown) logs the member out. */
    var isLogout = false
        private set

    private var listener: OnDialogClickListener? = null
    private var nextMessage: Message? = null
    private var isPaused = false
    private var showOnResume = false

    init {
        setContentView(LinearLayout(activity).apply {
            orientation = LinearLayout.VERTICAL
            addView(tvMessage)
            addView(btnConfirm)
        })
        btnConfirm.setOnClickListener { v ->
            dismiss()
            listener?.onConfirm(v)
        }
    }

    fun setMessage(msg: String, isLock: Boolean, isLogout: Boolean, listener: OnDialogClickListener?) {
        tvMessage.text = msg
        this.isLogout = isLogout
        this.listener = listener
        setCancelable(!isLock)
        setCanceledOnTouchOutside(!isLock)
    }

    /** Keeps the message for checkAndShow; a later one replaces it. */
    fun saveNextMessage(msg: String, isLock: Boolean, isLogout: Boolean, listener: OnDialogClickListener?) {
        nextMessage = Message(msg, isLock, isLogout, listener)
    }

    /** Shows the saved message, if any. */
    fun checkAndShow() {
        val message = nextMessage ?: return
        nextMessage = null
        setMessage(message.msg, message.isLock, message.isLogout, message.listener)
        show()
    }

    override fun show() {
        if (isPaused || activity.isFinishing) {
            showOnResume = true
            return
        }
        super.show()
    }

    override fun dismiss() {
        showOnResume = false
        if (isShowing) super.dismiss()
    }

    fun setOnPause() {
        isPaused = true
    }

    fun setOnResume() {
        isPaused = false
        if (showOnResume) {
            showOnResume = false
            show()
        }
    }
}
