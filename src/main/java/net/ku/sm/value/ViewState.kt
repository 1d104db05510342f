package net.ku.sm.value

import android.view.View
import java.lang.ref.WeakReference

/**
 * UI更新方式
 */
data class ViewState(
    val view: WeakReference<View>,
    @LiveTag val tag: String,
    val tagData: Any?
)
