/*
 * Function object that, when invoked, paints the given ImageFilterView's background with a fixed
 * color resource resolved through that view's own context.
 */
package net.ku.sm.activity.view.talk

import androidx.constraintlayout.utils.widget.ImageFilterView
import androidx.core.content.ContextCompat
import net.ku.sm.R

// ===============================================================================
// 更換底部至 #9FDAFF 顏色
// ===============================================================================

internal class ChatViewInitChatToBottomClosure1x3(
    private val view: ImageFilterView
) : () -> Unit {

    override fun invoke() {
        // The color comes from the view's context, so its resources and configuration decide the
        // value.
        view.setBackgroundColor(ContextCompat.getColor(view.context, R.color.sm_color_9fdaff))
    }
}
