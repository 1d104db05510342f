/*
 * Lets the user type a message of up to 1000 characters, shows a live character count, and submits
 * the message after a confirmation step. initView sets up the input filters, a text watcher that
 * updates the count tip, and the submit and clear buttons. Submit goes through checkSubmit to a
 * ConfirmDialog, whose callback passes the text to the presenter's createMessage. The presenter
 * calls createMessageSuccess on the main thread, which shows a success dialog, clears the field
 * and closes the loading dialog opened before the request.
 */
package net.ku.ku.activity.announcement.personalMessage

import android.content.ClipboardManager
import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.widget.AppCompatButton
import net.ku.ku.AppApplication
import net.ku.ku.R
import net.ku.ku.base.BaseFragment
import net.ku.ku.dialog.ConfirmDialog
import net.ku.ku.dialog.SimpleMessageDialog
import net.ku.ku.module.common.appstate.FragmentPresenter
import net.ku.ku.module.common.util.exts.findViewF
import net.ku.ku.util.DialogMessage
import net.ku.ku.util.KuDialogHelper
import net.ku.ku.util.KuRegexUtil
import net.ku.ku.util.android.KeyboardShowListener
import net.ku.ku.util.copyTextToClipboard
import net.ku.ku.value.Constant

class OnlineMessageFragmentKt : BaseFragment() {

    /**
     * The presenter keeps a reference to this fragment and is registered through
     * initLifecycleDelegates, whose result is returned from getFragmentPresenterDelegates.
     */
    private val presenter = OnlineMessageFragmentPresenterKt(this)
    private val fragmentPresenterDelegates = initLifecycleDelegates(presenter)
    private var confirmDialog: ConfirmDialog? = null
    /**
     * View references are nullable, so every access below goes through ?. and does nothing when a
     * view is absent.
     */
    private val btnSubmit: AppCompatButton? by R.id.btnSubmit.findViewF()
    private val edtMessage: EditText? by R.id.edtMessage.findViewF()
    private val btnClear: AppCompatButton? by R.id.btnClear.findViewF()
    private val tvTip: TextView? by R.id.tvTip.findViewF()
    private val keyboardShowListener = KeyboardShowListener()
    /**
     * LengthFilter caps the field at this value, so the count shown in tvTip never goes above
     * 1000.
     */
    private val wordLimit: Int = 1000

    override fun getFragmentPresenterDelegates(): Array<FragmentPresenter<*>> {
        return fragmentPresenterDelegates
    }

    companion object {
        @JvmStatic
        fun newInstance(): OnlineMessageFragmentKt {
            return OnlineMessageFragmentKt()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_online_message, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Views are wired here, after the fragment's view exists. spaceFilter is a property set up
        // at construction, so it is ready when initView uses it.
        initView()
    }

    override fun onResume() {
        super.onResume()
        baseListener?.updateActionBar(R.string.announcement_title_online_message)
    }

    private fun initView() {
        tvTip?.text = (String.format(getString(R.string.online_message_tip), "0"))
        edtMessage?.onFocusChangeListener = keyboardShowListener
        edtMessage?.apply {
            // Filters run in array order: LengthFilter first cuts input beyond the limit, then
            // spaceFilter may drop what is left.
            filters = arrayOf<InputFilter>(InputFilter.LengthFilter(wordLimit), spaceFilter)
        }
        edtMessage?.addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                // A field whose whole content is one space or one newline is emptied. For example,
                // typing a space into an empty field clears it, and the setText call fires this
                // watcher again with empty text, which resets the count to 0.
                if (s.toString() == " " || s.toString() == "\n") {
                    edtMessage?.setText("")
                }
                if (s.isNotEmpty()) {
                    // The tip shows the current character count. context!! throws if the fragment
                    // is detached when the text changes.
                    tvTip?.text = (String.format(context!!.getString(R.string.online_message_tip), s.length.toString()))
                } else {
                    tvTip?.text = (String.format(context!!.getString(R.string.online_message_tip), "0"))
                }
            }

            override fun beforeTextChanged(charSequence: CharSequence, start: Int, count: Int, after: Int) {}
            override fun afterTextChanged(editable: Editable) {}
        })
        btnSubmit?.setOnClickListener { checkSubmit() }
        btnClear?.setOnClickListener { edtMessage?.setText("") }
    }

    /**
     * Rejects a whole inserted chunk when KuRegexUtil.checkComplainContent matches it, by
     * returning an empty replacement. Returning null accepts the chunk unchanged. A pasted string
     * is judged as one piece, so a single match drops all of it.
     */
    private val spaceFilter = InputFilter { source, _, _, _, _, _ ->
        if (KuRegexUtil.checkComplainContent(source.toString())) {
            ""
        } else {
            null
        }
    }

    // Puts the clipboard text back onto the clipboard with all spaces removed
    private fun onMessageLongClick(fragment: OnlineMessageFragmentKt, view: View): Boolean {
        val clipboard = (AppApplication.applicationContext.getSystemService(Context.CLIPBOARD_SERVICE) as? ClipboardManager)
        if (clipboard?.hasPrimaryClip() == true) {
            // A missing clip counts as zero items, so nothing is copied.
            if ((clipboard.primaryClip?.itemCount ?: 0) > 0) {
                val str = clipboard.primaryClip?.getItemAt(0)?.text.toString()
                copyTextToClipboard(str.replace(" ".toRegex(), ""), fragment, false)
            }
        }
        return false
    }

    private fun checkSubmit() {
        val str = (edtMessage?.text ?: "").toString()
        // Text that is empty or whitespace only after trimming gets the input-null dialog and is
        // never sent.
        if (str.trim().length>0) {
            if (str.all { it == '\n' }) {
                KuDialogHelper.showAndBlock(DialogMessage(this, R.string.personal_message_input_null))
            } else {
                // The untrimmed text captured here is what gets sent. Edits made while the confirm
                // dialog is open are not included.
                confirmDialog = ConfirmDialog(
                    context,
                    getString(R.string.personal_message_submit_confirm)
                ) {
                    // The loading dialog opened here is closed in createMessageSuccess once the
                    // request succeeds.
                    KuDialogHelper.showLoadingDialog()
                    confirmDialog?.dismiss()
                    presenter.createMessage(str)
                }
                confirmDialog?.show()
            }
        } else {
            KuDialogHelper.showAndBlock(DialogMessage(this, R.string.personal_message_input_null))
        }
    }

    /**
     * The presenter calls this on the main thread after a successful create. Closing the success
     * dialog pops this fragment.
     */
    fun createMessageSuccess(messageId: String) {
        Constant.LOGGER.info("createMessageSuccess, messageId:{}", messageId)
        KuDialogHelper.showAndBlock(DialogMessage(R.string.personal_message_submit_success)) { activity ->
            SimpleMessageDialog(activity).apply {
                setListener { _ -> popFragmentWithList() }
            }
        }
        // The field is cleared at once, and through the text watcher this also resets the count
        // tip to 0.
        edtMessage?.setText("")
        KuDialogHelper.dismissLoadingDialog()
    }
}
