/*
 * Part of the start command and the tests (stubs/server): runs the app under Robolectric as
 * Android would, in step with real time, follows the activities it starts, and shows each screen
 * (activity, fragments, visible texts, a PNG screenshot).
 */
package net.ku.ku.standin

import android.app.Activity
import android.app.Dialog
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import java.io.File
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

object Flow {
    private val started = mutableListOf<org.robolectric.android.controller.ActivityController<out Activity>>()

    /** Runs the main looper, its clock in step with real time, until [done] holds or [timeoutMs] passes. */
    fun runUntil(timeoutMs: Long = 30_000, done: () -> Boolean): Boolean {
        val end = System.currentTimeMillis() + timeoutMs
        var clock = System.currentTimeMillis()
        while (System.currentTimeMillis() < end) {
            if (done()) return true
            Thread.sleep(20)
            // The looper's clock moves by the real time that passed, however slow the machine is.
            val now = System.currentTimeMillis()
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(now - clock))
            clock = now
        }
        return done()
    }

    /** The next activity the app asked to start, launched as Android launches it; null if none in [timeoutMs]. */
    fun next(timeoutMs: Long = 30_000): Activity? {
        val app = shadowOf(RuntimeEnvironment.getApplication())
        var intent: android.content.Intent? = null
        runUntil(timeoutMs) { app.nextStartedActivity?.also { intent = it } != null }
        val cls = Class.forName(intent?.component?.className ?: return null).asSubclass(Activity::class.java)
        return Robolectric.buildActivity(cls, intent).setup().also { started += it }.get()
    }

    /** Ends the activities [next] started, last first, as Android ends a closed app's (their sockets and timers stop). */
    fun closeAll() {
        started.asReversed().forEach { c -> runCatching { c.pause() }; runCatching { c.stop() }; runCatching { c.destroy() } }
        started.clear()
    }

    /** The dialog showing now, if any. */
    fun dialog(): Dialog? = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }

    /** The visible texts under [view]. */
    fun texts(view: View): List<String> = when {
        !view.isShown -> emptyList()
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        view is TextView && view.text.isNotBlank() -> listOf(view.text.toString())
        else -> emptyList()
    }

    /** Prints the screen (activity, fragments, dialog, texts) and saves its screenshot as target/<name>.png. */
    fun show(activity: Activity, name: String) {
        val fragments = (activity as? FragmentActivity)?.supportFragmentManager?.fragments.orEmpty().flatMap { all(it) }
        println("Screen: ${activity.javaClass.simpleName}")
        println("  fragments: ${fragments.filter { it.isVisible }.map { it.javaClass.simpleName }}")
        println("  texts: ${texts(activity.window.decorView)}")
        val dialog = dialog()
        dialog?.window?.decorView?.let { println("  dialog ${dialog.javaClass.simpleName}: ${texts(it)}") }
        val root = dialog?.window?.decorView ?: activity.window.decorView
        val bitmap = Bitmap.createBitmap(root.width.coerceAtLeast(1), root.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        File("target").mkdirs()
        File("target/$name.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("  screenshot: target/$name.png")
    }

    private fun all(f: Fragment): List<Fragment> = listOf(f) + f.childFragmentManager.fragments.flatMap { all(it) }
}
