/*
 * Small extensions used by UI code: an in-place RenderScript blur for bitmaps, touch listeners
 * that react to press and release, suppression of EditText text action menus, a per-corner radius
 * setter for GradientDrawable and a URL join that keeps one slash. Each helper stands alone. The
 * touch helpers replace any touch listener already set on the view.
 */
package net.ku.sm.util.extensions

import android.graphics.Bitmap
import android.graphics.drawable.GradientDrawable
import android.os.Build
import android.renderscript.Allocation
import android.renderscript.Element
import android.renderscript.RenderScript
import android.renderscript.ScriptIntrinsicBlur
import android.view.ActionMode
import android.view.Menu
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View
import android.widget.EditText

import net.ku.sm.SmApp

/**
 * 這邊主要都是拜託別的 UI 類建立內部延伸的方法
 */

/**
 * 模糊化
 * @param radius 強度
 */
fun Bitmap.blur(
    radius: Float
) {
    // The blur reads this bitmap into one allocation and writes a separate same-size allocation.
    // That result is then copied back over the receiver, so the call changes this bitmap in place.
    val renderScript: RenderScript = RenderScript.create(SmApp.appContext)
    val blurInput = Bitmap.createBitmap(width, height, config)
    val allocationInput = Allocation.createFromBitmap(renderScript, this)
    val allocationOutput = Allocation.createFromBitmap(renderScript, blurInput)
    val scriptIntrinsicBlur = ScriptIntrinsicBlur.create(renderScript, Element.U8_4(renderScript))
    scriptIntrinsicBlur.setRadius(radius)
    scriptIntrinsicBlur.setInput(allocationInput)
    scriptIntrinsicBlur.forEach(allocationOutput)
    allocationOutput.copyTo(this)
    renderScript.destroy()
}

fun View.touchChangeSetting(touchDown: () -> Unit, touchUp: () -> Unit) {
    setOnTouchListener { _, event ->

        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                touchDown()
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                touchUp()
            }
        }

        // Returning false leaves the event unconsumed, so the view's own touch handling still runs
        // after the callbacks.
        false
    }
}

fun View.addTouchAlphaEffect(target: List<View>, touchAlpha: Float = 0.5F, normalAlpha: Float = 1F) {
    setOnTouchListener { _, event ->

        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                target.forEach { it.alpha = touchAlpha }
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                target.forEach { it.alpha = normalAlpha }
            }
        }

        false
    }
}

fun View.addTouchAlphaEffect(target: View? = null, touchAlpha: Float = 0.5F, normalAlpha: Float = 1F) {
    // With no target the view fades itself.
    addTouchAlphaEffect(listOf(target ?: this), touchAlpha, normalAlpha)
}

fun View.scale(ratio: Float) {
    scaleX = ratio
    scaleY = ratio
}

/**
 * 關閉 EditText 複製貼上選單
 */
fun EditText.closeCopyPasteMenu() {
    isLongClickable = false
    setTextIsSelectable(false)
    // Returning false from onCreateActionMode stops the action mode from starting, so no copy or
    // paste menu appears.
    val callback = object : ActionMode.Callback {
        override fun onPrepareActionMode(mode: ActionMode?, menu: Menu?): Boolean {
            return false
        }

        override fun onActionItemClicked(mode: ActionMode?, item: MenuItem?): Boolean {
            return true
        }

        override fun onCreateActionMode(mode: ActionMode?, menu: Menu?): Boolean {
            return false
        }

        override fun onDestroyActionMode(mode: ActionMode?) {}
    }
    // The insertion callback, used for the cursor handle menu, exists only from API 23.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
        this.customInsertionActionModeCallback = callback
    }
    this.customSelectionActionModeCallback = callback
}

fun GradientDrawable.setCornerRadiiExt(
    lt: Float = 0F,
    rt: Float = 0F,
    lb: Float = 0F,
    rb: Float = 0F
) {
    // GradientDrawable expects an x and y radius per corner in top-left, top-right, bottom-right,
    // bottom-left order, so the two bottom arguments swap places relative to the parameter list.
    cornerRadii = floatArrayOf(
        lt, lt,
        rt, rt,
        rb, rb,
        lb, lb
    )
}

/**
 * merge url
 * @param path another url path
 * @return merged url:
 *  a trailing "/" of self and a leading "/" of path are dropped, then both are joined with a single "/".
 */
fun String.mergePath(
    path: String
): String {
    return mergePath(this, path)
}

@JvmName("mergeUrl")
fun mergePath(
    host: String,
    path: String
): String {
    // Example: host "a.com/" and path "/v1" give "a.com/v1", while an empty path gives "a.com/".
    return try {
        "${if (host.isNotEmpty() && host.endsWith("/")) host.dropLast(1) else host}/${
            if (path.isNotEmpty() && path.startsWith("/")) path.drop(1) else path
        }"
    } catch (t: Throwable) {
        host + path
    }
}
