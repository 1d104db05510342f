/*
 * Builds and immediately shows styled message dialogs. Each factory inflates one of several
 * layouts, fills the title and message views, and wires the buttons to caller listeners. It then
 * wraps the view in a Dialog with the cs_MsgDialog style, shows it and returns it. No button
 * handler added here closes the dialog, so a caller's listener has to dismiss the returned Dialog
 * itself; only messageNoButton installs its own dismiss.
 */
package com.ob.cslive.base

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.text.Spannable
import android.text.SpannableString
import android.text.method.ScrollingMovementMethod
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import com.ob.cslive.R

class MsgDialog {
    companion object{
        /**
         * These are resource ids, not strings; each default label is resolved with
         * context.getString at call time, against whichever context is passed in.
         */
        val yesResId = com.ob.cslive.R.string.cs_btn_yes
        val noResId = com.ob.cslive.R.string.cs_btn_no

        @JvmOverloads
        fun dialogNoTitle(
            context: Context,
            strMessage: CharSequence?,
            onPositiveList: View.OnClickListener?,
            onNegativeList: View.OnClickListener?,
            sPositive: String? = context.getString(com.ob.cslive.base.MsgDialog.Companion.yesResId),
            sNegative: String? = context.getString(com.ob.cslive.base.MsgDialog.Companion.noResId)
        ): Dialog{
            val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            // The view is inflated with no parent; it is attached only later, by setContentView.
            val dialogView = inflater.inflate(R.layout.cs_dialog_two_button_no_title, null)

            val tvDialogContent = dialogView.findViewById<TextView>(R.id.dialog_text)
            tvDialogContent.text = strMessage
            // Lets a message taller than the text view scroll inside it instead of being cut off.
            tvDialogContent.movementMethod = ScrollingMovementMethod()
            val btPositive = dialogView.findViewById<Button>(R.id.btPositive)
            val btNegative = dialogView.findViewById<Button>(R.id.btNegative)
            btPositive.text = sPositive
            btNegative.text = sNegative
            // The listeners run on click, but the dialog stays open, so a listener that should
            // close it needs a reference to the Dialog returned below.
            btPositive.setOnClickListener(onPositiveList)
            btNegative.setOnClickListener(onNegativeList)

            val dialog = Dialog(context, R.style.cs_MsgDialog)
            dialog.setContentView(dialogView)
            // show is called before returning, so callers always receive an already visible
            // dialog.
            dialog.show()
            return dialog
        }

        @JvmOverloads
        fun dialogWithTitle(
            context: Context,
            strTitle: CharSequence?,
            strMessage: CharSequence?,
            onPositiveList: View.OnClickListener?,
            onNegativeList: View.OnClickListener?,
            sPositive: String? = context.getString(com.ob.cslive.base.MsgDialog.Companion.yesResId),
            sNegative: String? = context.getString(com.ob.cslive.base.MsgDialog.Companion.noResId)
        ): Dialog{
            val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            // Same flow as dialogNoTitle, with a layout that also has the dialog_Title view,
            // filled from strTitle.
            val dialogView = inflater.inflate(R.layout.cs_dialog_two_button_with_title, null)

            val tvDialogTitle = dialogView.findViewById<TextView>(R.id.dialog_Title)
            val tvDialogContent = dialogView.findViewById<TextView>(R.id.dialog_text)
            tvDialogTitle.text = strTitle
            tvDialogContent.text = strMessage
            tvDialogContent.movementMethod = ScrollingMovementMethod()
            val btPositive = dialogView.findViewById<Button>(R.id.btPositive)
            val btNegative = dialogView.findViewById<Button>(R.id.btNegative)
            btPositive.text = sPositive
            btNegative.text = sNegative
            btPositive.setOnClickListener(onPositiveList)
            btNegative.setOnClickListener(onNegativeList)

            val dialog = Dialog(context, R.style.cs_MsgDialog)
            dialog.setContentView(dialogView)
            dialog.show()
            return dialog
        }

        @JvmOverloads
        fun messageNoTitle(
            context: Context,
            strMessage: CharSequence?,
            onPositiveList: View.OnClickListener?,
            sPositive: String? = context.getString(com.ob.cslive.base.MsgDialog.Companion.yesResId)
        ): Dialog{
            val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            // This layout has only btPositive, so the only default label is the yes string.
            val dialogView = inflater.inflate(R.layout.cs_dialog_one_button_no_title, null)

            val tvDialogContent = dialogView.findViewById<TextView>(R.id.dialog_text)
            tvDialogContent.text = strMessage
            tvDialogContent.movementMethod = ScrollingMovementMethod()
            val btPositive = dialogView.findViewById<Button>(R.id.btPositive)
            btPositive.text = sPositive
            btPositive.setOnClickListener(onPositiveList)

            val dialog = Dialog(context, R.style.cs_MsgDialog)
            dialog.setContentView(dialogView)
            dialog.show()
            return dialog
        }

        fun messageWithTitle(
            context: Context,
            strTitle: CharSequence?,
            strMessage: CharSequence?,
            onPositiveList: View.OnClickListener?
        ): Dialog{
            // This overload supplies the yes string as the label; because the two forms are
            // separate overloads, Java callers can call both.
            return messageWithTitle(
                context,
                strTitle,
                strMessage,
                onPositiveList,
                context.getString(com.ob.cslive.base.MsgDialog.Companion.yesResId)
            )
        }

        fun messageWithTitle(
            context: Context,
            strTitle: CharSequence?,
            strMessage: CharSequence?,
            onPositiveList: View.OnClickListener?,
            sPositive: String?
        ): Dialog{
            val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            val dialogView = inflater.inflate(R.layout.cs_dialog_one_button_with_title, null)

            val tvDialogTitle = dialogView.findViewById<TextView>(R.id.dialog_Title)
            val tvDialogContent = dialogView.findViewById<TextView>(R.id.dialog_text)
            tvDialogTitle.text = strTitle
            tvDialogContent.text = strMessage
            tvDialogContent.movementMethod = ScrollingMovementMethod()
            val btPositive = dialogView.findViewById<Button>(R.id.btPositive)
            btPositive.text = sPositive
            btPositive.setOnClickListener(onPositiveList)

            val dialog = Dialog(context, R.style.cs_MsgDialog)
            // Only this factory turns off cancelling, so neither back press nor touches outside
            // close it. The positive listener, or a dismiss in code, is the only way to close it.
            dialog.setCancelable(false)
            dialog.setContentView(dialogView)
            dialog.show()
            return dialog
        }

        /**
         * Title-and-message dialog with no buttons; cancelable is left at its default, so back
         * press also closes it.
         */
        fun messageNoButton(
            context: Context,
            strTitle: CharSequence?,
            strMessage: CharSequence?
        ): Dialog{
            val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            val dialogView = inflater.inflate(R.layout.cs_dialog_no_button, null)

            val tvDialogTitle = dialogView.findViewById<TextView>(R.id.dialog_Title)
            val tvDialogContent = dialogView.findViewById<TextView>(R.id.dialog_text)
            val btnClose = dialogView.findViewById<ImageView>(R.id.ivClose)
            tvDialogTitle.text = strTitle
            tvDialogContent.text = strMessage
            tvDialogContent.movementMethod = ScrollingMovementMethod()

            val dialog = Dialog(context, R.style.cs_MsgDialog)
            dialog.setContentView(dialogView)
            dialog.show()
            // The dismiss handler captures the dialog created above, which is why it is attached
            // only after the Dialog exists.
            btnClose.setOnClickListener {
                dialog.dismiss()
            }
            return dialog
        }
        /**
         * Shows msg in a buttonless dialog, passing the plain text as the title and a copy colored
         * with color (black by default) as the message.
         */
        fun showMsgDialog(context:Context,msg:String,color:Int = Color.BLACK):Dialog{
            val msgSpannable = SpannableString(msg)
            // The span runs from 0 to length, so every character takes the color.
            msgSpannable.setSpan(
                ForegroundColorSpan(color), 0, msgSpannable.length,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            return com.ob.cslive.base.MsgDialog.Companion.messageNoButton(
                context,
                msg,
                msgSpannable
            )
        }

        fun messageWithTitleX(
            context: Context,
            strTitle: CharSequence?,
            strMessage: CharSequence?,
            onCloseList: View.OnClickListener?,
        ): Dialog{
            val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            // The img_close image is the only control and is wired to onCloseList; as with the
            // button variants, that listener must dismiss the returned dialog.
            val dialogView = inflater.inflate(R.layout.cs_dialog_x_button_with_title, null)

            val tvDialogTitle = dialogView.findViewById<TextView>(R.id.dialog_Title)
            val tvDialogContent = dialogView.findViewById<TextView>(R.id.dialog_text)
            tvDialogContent.movementMethod = ScrollingMovementMethod()
            val imgClose = dialogView.findViewById<ImageView>(R.id.img_close)
            imgClose.setOnClickListener(onCloseList)

            val dialog = Dialog(context, R.style.cs_MsgDialog)
            dialog.setContentView(dialogView)
            dialog.show()
            return dialog
        }
    }
}
