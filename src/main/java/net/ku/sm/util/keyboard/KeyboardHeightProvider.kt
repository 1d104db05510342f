/*
 * Measures the soft keyboard height with an invisible popup that has zero width and full height,
 * shown over the activity's content view, which shrinks when the keyboard opens. On each global
 * layout of the popup, the code compares the decor view's visible frame with the popup's. It then
 * waits 200 ms, measures again, and reports only a value that has stayed the same, to a single
 * observer held weakly. start needs the content view to have a window token, and close detaches
 * the observer and dismisses the popup.
 */
package net.ku.sm.util.keyboard

import android.app.Activity
import android.content.res.Configuration
import android.graphics.Color
import android.graphics.Point
import android.graphics.Rect
import android.graphics.drawable.ColorDrawable
import android.os.Handler
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.LinearLayout
import android.widget.PopupWindow
import java.lang.ref.WeakReference
import org.slf4j.LoggerFactory

class KeyboardHeightProvider(private val activity: Activity) : PopupWindow(activity) {
    private val logger = LoggerFactory.getLogger(javaClass)

    private val popupView: View = LinearLayout(activity).apply {
        layoutParams = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.MATCH_PARENT
        )
    }

    private val parentView: View = activity.findViewById(android.R.id.content)

    /**
     * Held weakly so the provider does not keep the observer alive. A cleared reference turns
     * notifications into no-ops.
     */
    private var observerRef: WeakReference<KeyboardHeightObserver>? = null

    private var keyboardLandscapeHeight = 0
    private var keyboardPortraitHeight = 0

    init {
        contentView = popupView
        // ADJUST_RESIZE together with INPUT_METHOD_NEEDED makes the popup window resize around the
        // keyboard instead of being covered by it, and the height measurement depends on that
        // resize.
        softInputMode = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE or WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE
        inputMethodMode = INPUT_METHOD_NEEDED

        // With zero width the popup takes no visible area, and with full height its visible frame
        // follows the keyboard's top edge.
        width = 0
        height = WindowManager.LayoutParams.MATCH_PARENT

        popupView.viewTreeObserver.addOnGlobalLayoutListener {
            if (popupView != null) handleOnGlobalLayout()
        }
    }

    fun start() {
        // Before the content view is attached, windowToken is null and the call does nothing, so
        // start must be called again later. A popup that is already showing is not shown twice.
        if (!isShowing && parentView.windowToken != null) {
            setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            showAtLocation(parentView, Gravity.NO_GRAVITY, 0, 0)
        }
    }

    fun close() {
        observerRef?.clear()
        observerRef = null
        dismiss()
    }

    fun setKeyboardHeightObserver(observer: KeyboardHeightObserver) {
        // Setting the same observer again only gives it a fresh reference.
        if (observerRef?.get() != observer) observerRef?.clear()
        observerRef = WeakReference(observer)
    }

    fun removeKeyboardHeightObserver(observer: KeyboardHeightObserver) {
        // A different observer that is currently set is left in place.
        if (observerRef?.get() == observer) observerRef?.clear()
    }

    fun clearKeyboardHeightObserver() {
        observerRef?.clear()
    }

    private fun getScreenOrientation(): Int {
        return activity.resources.configuration.orientation
    }

    private fun handleOnGlobalLayout() {
        val screenSize = Point()
        activity.windowManager.defaultDisplay.getSize(screenSize)

        //获取popup可视区域
        val popupRect = Rect()
        popupView.getWindowVisibleDisplayFrame(popupRect)

        val orientation = getScreenOrientation()
        val rect = Rect()
        activity.window.decorView.getWindowVisibleDisplayFrame(rect)

        // The keyboard's space is how much shorter the popup's visible frame is than the decor
        // view's. Example: 2000 minus 1200 gives 800.
        var height = rect.height() - popupRect.height()
        // If the popup frame has collapsed to zero height, its bottom edge is used instead.
        if (popupRect.top == popupRect.bottom) {
            height = rect.height() - popupRect.bottom
        }

        //依据keyboard的height 來判斷開啟與否
        //200ms 後再量一次，高度穩定才通知，否則重新計算
        val handler = Handler()
        handler.postDelayed({
            //当前可视区域
            popupView.getWindowVisibleDisplayFrame(popupRect)
            activity.window.decorView.getWindowVisibleDisplayFrame(rect)

            val currentHeight = if (popupRect.top == popupRect.bottom) {
                rect.height() - popupRect.bottom
            } else {
                rect.height() - popupRect.height()
            }

            // A mismatch means the height is still changing, so measurement starts over and posts
            // another 200 ms check.
            if (height == currentHeight) {
                // A height of 0 or 1 is reported as a closed keyboard.
                if (height <= 1) {
                    notifyKeyboardHeightChanged(0, orientation)
                } else {
                    if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                        //直向時只接受合理範圍內的高度
                        if (height > screenSize.y * 0.15 && height < screenSize.y * 0.7) {
                            keyboardPortraitHeight = height

                            notifyKeyboardHeightChanged(keyboardPortraitHeight, orientation)
                        }
                    } else {
                        // Landscape accepts any height above 1 with no range check.
                        keyboardLandscapeHeight = height
                        notifyKeyboardHeightChanged(keyboardLandscapeHeight, orientation)
                    }
                }
            } else {
                handleOnGlobalLayout()
            }
        }, 200)
    }

    private fun notifyKeyboardHeightChanged(height: Int, orientation: Int) {
        // Nothing is sent or logged when no observer is set or it has been collected. The callback
        // uses the interface's defaults for isRotationChange and the follow-up function.
        observerRef?.get()?.let { observer ->
            observer.onKeyboardHeightChanged(
                height,
                orientation
            )
            logger.debug("keyboardHeightProvider.notifyKeyboardHeightChange: $height, orientation: $orientation")
        }
    }

    companion object {
        private const val TAG = "sample_KeyboardHeightProvider"
    }

}
