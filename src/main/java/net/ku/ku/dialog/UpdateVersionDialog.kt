/*
 * Shows a version-update dialog whose version text is built from an integer version code; back and
 * outside touches are disabled, so the confirm button, which dismisses the dialog before invoking
 * the supplied callback, is the only way out.
 */
package net.ku.ku.dialog

import android.app.Dialog
import android.content.Context

import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatTextView

import net.ku.ku.AppApplication
import net.ku.ku.R
import net.ku.ku.util.KResourceUtil

class UpdateVersionDialog(context: Context, versionCode: Int, listener: () -> Unit) :
    Dialog(context, R.style.AppTheme_FullScreenDimDialog) {

    /**
     * Splits the decimal code into a head, two middle digits and the last three; codes 0..99999
     * get 100000 added so the head is 1, e.g. 10203 → "110203" → Ver 1.10.203, while 2010005 → Ver
     * 20.10.5 because Integer.valueOf drops leading zeros; a negative code of up to five digits
     * makes substring or valueOf throw, which is caught, leaving an empty string.
     */
    private fun getVersionName(versionCode: Int): String {
        var version = ""
        val versionCodeStr = if (versionCode in 0..99999) {
            (versionCode + 100000).toString()
        } else {
            versionCode.toString()
        }
        val strLength = versionCodeStr.length
        try {
            val head = versionCodeStr.substring(0, strLength - 5)
            val middle = versionCodeStr.substring(strLength - 5, strLength - 3)
            val tail = versionCodeStr.substring(strLength - 3, strLength)
            version = "Ver " + Integer.valueOf(head) + "." + Integer.valueOf(
                middle
            ) + "." + Integer.valueOf(tail)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return version
    }

    init {
        setContentView(R.layout.dialog_update_version)

        setCancelable(false)
        setCanceledOnTouchOutside(false)

        findViewById<AppCompatTextView>(R.id.tvVersion).text = getVersionName(versionCode)

        findViewById<AppCompatButton>(R.id.btnConfirm).apply {
            background = KResourceUtil.getSimpleBackground(
                R.color.color_419eda,
                null,
                AppApplication.applicationContext.resources.getDimensionPixelSize(R.dimen.update_version_dialog_button_radius)
                    .toFloat())
            setOnClickListener {
                dismiss()
                listener.invoke()
            }
        }

        // Set in code after the layout, so it replaces any title text the layout holds.
        findViewById<AppCompatTextView>(R.id.tvTitle).text = "Versi Baru"
    }
}
