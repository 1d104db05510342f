package com.ob.cslive.base

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.ViewGroup
import android.view.animation.DecelerateInterpolator
import androidx.appcompat.widget.AppCompatImageView
import kotlin.math.abs

/**
 * Floating back button the user can drag; on release it docks to the nearer side edge and its
 * place is kept as "x_y" under FloatBtnPositionV, the key MActivity and CustomDialog use.
 */
class DragFloatButton @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) :
    AppCompatImageView(context, attrs, defStyle) {

    private var lastX = 0f
    private var lastY = 0f
    private var firstX = 0f
    private var firstY = 0f
    private var isDrag = false
    private val touchSlop = 10 * resources.displayMetrics.density

    override fun onTouchEvent(event: MotionEvent): Boolean {
        val parent = parent as? ViewGroup ?: return super.onTouchEvent(event)
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                isDrag = false
                parent.requestDisallowInterceptTouchEvent(true)
                firstX = event.rawX; firstY = event.rawY
                lastX = event.rawX; lastY = event.rawY
            }
            MotionEvent.ACTION_MOVE -> {
                if (!isDrag && abs(event.rawX - firstX) <= touchSlop && abs(event.rawY - firstY) <= touchSlop) {
                    return super.onTouchEvent(event)
                }
                isDrag = true
                x = (x + event.rawX - lastX).coerceIn(0f, (parent.width - width).toFloat().coerceAtLeast(0f))
                y = (y + event.rawY - lastY).coerceIn(0f, (parent.height - height).toFloat().coerceAtLeast(0f))
                lastX = event.rawX; lastY = event.rawY
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> if (isDrag) {
                isPressed = false
                val targetX = if (event.rawX >= parent.width / 2) (parent.width - width).toFloat() else 0f
                animate().setInterpolator(DecelerateInterpolator()).setDuration(500).x(targetX).start()
                savePosition("${targetX}_$y")
                return true
            }
        }
        return if (isDrag) true else super.onTouchEvent(event)
    }

    /** Back to the place the layout gives it, forgetting the kept position. */
    fun resetPosition() {
        translationX = 0f
        translationY = 0f
        savePosition("")
    }

    /**
     * Moves the button to the kept position; y is held inside screenHeight so a position kept on a
     * taller screen stays reachable.
     */
    fun setPositionCslive(screenHeight: Int) {
        val pos = prefs().getString(KEY, "") ?: ""
        val parts = pos.split("_")
        if (parts.size != 2) return
        val px = parts[0].toFloatOrNull() ?: return
        val py = parts[1].toFloatOrNull() ?: return
        x = px
        y = py.coerceIn(0f, (screenHeight - height).toFloat().coerceAtLeast(0f))
    }

    private fun prefs() = context.getSharedPreferences("KU", Context.MODE_PRIVATE)

    private fun savePosition(pos: String) {
        prefs().edit().putString(KEY, pos).apply()
    }

    companion object {
        private const val KEY = "FloatBtnPositionV"
    }
}
