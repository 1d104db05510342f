/*
 * Shows one drawable resource in a dialog that closes from the close icon or a tap outside it;
 * setContentImage sets the picture after construction.
 */
package net.ku.ku.dialog

import android.app.Dialog
import android.content.Context
import androidx.appcompat.widget.AppCompatImageView
import net.ku.ku.R

class ImageDialog(context: Context) : Dialog(context) {

    /**
     * Nullable because findViewById returns null when the layout lacks the id, and the safe calls
     * then skip the click or image.
     */
    private var imgClose: AppCompatImageView? = null
    private var imgContent: AppCompatImageView? = null

    init {
        setContentView(R.layout.dialog_image)
        setCanceledOnTouchOutside(true)
        imgClose = findViewById(R.id.imgClose)
        imgContent = findViewById(R.id.imgContent)
        imgClose?.setOnClickListener { dismiss() }
    }

    fun setContentImage(imgRes: Int) {
        imgContent?.setImageResource(imgRes)
    }

}
