/*
 * Glide listener that logs load failures and sets a loaded drawable on the head dialog's icon
 * view, but only if that head icon is still the dialog's nowSelect.
 */
package net.ku.sm.dialog

import android.graphics.drawable.Drawable
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import net.ku.sm.SmApp

class SelectHeadDialogSetIconClosure internal constructor(
    private val headIcon: SelectHeadDialog.HeadIcon,
    private val dialog: SelectHeadDialog,
) : RequestListener<Drawable> {
    override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>?, isFirstResource: Boolean): Boolean {
        SmApp.logger.error("headIcon onLoadFailed: ", e)
        // Returning false lets Glide carry on with its default handling.
        return false
    }

    override fun onResourceReady(resource: Drawable, model: Any?, target: Target<Drawable>?, dataSource: DataSource?, isFirstResource: Boolean): Boolean {
        // The identity check drops images that arrive after nowSelect has moved to another icon.
        if (headIcon === dialog.nowSelect) {
            dialog.imgIcon.setImageDrawable(resource)
        }
        return false
    }
}
