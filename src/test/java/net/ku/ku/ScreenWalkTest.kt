package net.ku.ku

import android.app.Activity
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintHelper
import java.math.BigDecimal
import net.ku.ku.activity.main.MainActivityKt
import net.ku.ku.standin.AccountArea
import net.ku.ku.standin.Flow
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/**
 * The screens within a few touches of the start, on a phone of 360 by 740 dp, followed by touches as a member
 * goes: each control and text that a screen shows has a size, lies on the screen and takes the touch at its middle.
 * Each screen is printed (views, sizes, places) and saved as target/walk-<n>-<screen>.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h740dp")
class ScreenWalkTest : StandInTest() {
    private val faults = mutableListOf<String>()
    private var shots = 0

    private fun name(v: View) = if (v.id > 0) runCatching { v.resources.getResourceEntryName(v.id) }.getOrDefault("${v.id}") else v.javaClass.simpleName

    private fun ViewGroup.all(): List<View> = (0 until childCount).map { getChildAt(it) }.flatMap { listOf(it) + ((it as? ViewGroup)?.all() ?: emptyList()) }

    private fun scrolls(v: View): Boolean = generateSequence(v.parent as? View) { it.parent as? View }.any { it.canScrollVertically(1) || it.canScrollVertically(-1) || it.canScrollHorizontally(1) || it.canScrollHorizontally(-1) }

    /** A touch at the middle of [v] (down, then up or cancel): whether it reached [v] or a view inside it. */
    private fun touch(root: View, v: View, up: Boolean): Boolean {
        val at = IntArray(2).also { v.getLocationInWindow(it) }
        val x = at[0] + v.width / 2f
        val y = at[1] + v.height / 2f
        val t = SystemClock.uptimeMillis()
        root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0))
        // The view that took the down: each group's first touch target, down to the last.
        var target: View = root
        while (target is ViewGroup) {
            val first = field(ViewGroup::class.java, "mFirstTouchTarget").get(target) ?: break
            target = field(first.javaClass, "child").get(first) as View
        }
        root.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), if (up) MotionEvent.ACTION_UP else MotionEvent.ACTION_CANCEL, x, y, 0))
        return generateSequence(target) { it.parent as? View }.contains(v)
    }

    private fun field(type: Class<*>, name: String) = type.getDeclaredField(name).apply { isAccessible = true }

    /** Prints and saves the screen, and notes each shown control or text that is 0 px, off the screen or not reached by a touch. */
    private fun look(activity: Activity, screen: String) {
        Flow.runUntil(1_500) { false }
        Flow.show(activity, "walk-${++shots}-$screen")
        val root = Flow.dialog()?.window?.decorView ?: activity.window.decorView
        // Constraint helpers (a Group) are neither drawn nor touched: they only show, hide or place other views.
        for (v in (root as ViewGroup).all().filter { it.isShown && it !is ConstraintHelper }) {
            val control = v.isClickable && v.hasOnClickListeners() || v is EditText
            if (!control && !(v is TextView && v.text.isNotBlank())) continue
            val at = IntArray(2).also { v.getLocationInWindow(it) }
            println("  ${name(v)} ${v.javaClass.simpleName} ${v.width}x${v.height} at ${at[0]},${at[1]}")
            val fault = when {
                v.width == 0 || v.height == 0 -> "is ${v.width}x${v.height} px"
                scrolls(v) -> null
                at[0] < 0 || at[1] < 0 || at[0] + v.width > root.width || at[1] + v.height > root.height -> "lies off the ${root.width}x${root.height} screen at ${at[0]},${at[1]} (${v.width}x${v.height})"
                control && !touch(root, v, false) -> "takes no touch at its middle"
                else -> null
            }
            if (fault != null) faults += "$screen: ${name(v)} $fault".also { println("  FAULT $it") }
        }
    }

    /** A touch on [v] of [activity] (or of its dialog), as a finger gives it. */
    private fun tap(activity: Activity, v: View?) {
        val root = Flow.dialog()?.window?.decorView ?: activity.window.decorView
        if (v == null || !v.isShown || !touch(root, v, true)) faults += "${v?.let { name(it) }} took no touch".also { println("  FAULT $it") }
        Flow.runUntil(1_000) { false }
    }

    private fun tap(activity: Activity, id: Int) = tap(activity, (Flow.dialog()?.window?.decorView ?: activity.window.decorView).findViewById(id))

    @Test
    fun theScreensNearTheStartShowEachControlOnThePhoneAndTakeTouches() {
        standIn.addMember("member01", "pass1234", BigDecimal(1000), "0812345601")
        AccountArea.state(standIn).accountNames["member01"] = "Member One"
        val login = loginScreen()
        look(login, "login")
        tap(login, R.id.tvForgetPassword)
        look(login, "forgot-password")
        login.onBackPressed()
        Flow.runUntil(1_000) { false }
        tap(login, R.id.tvRegister)
        Flow.next(5_000)?.let { look(it, "register"); it.finish() }
        login.findViewById<EditText>(R.id.edtAccount).setText("member01")
        login.findViewById<EditText>(R.id.edtPassword).setText("pass1234")
        tap(login, R.id.btnLogin)
        assertTrue(Flow.runUntil(60_000) { Flow.dialog()?.findViewById<View>(R.id.btnLeft) != null })
        look(login, "quick-login-offer")
        tap(login, R.id.btnLeft)
        val main = Flow.next() as MainActivityKt
        look(main, "home")
        tap(main, R.id.rlIconMail)
        look(main, "mail")
        val dw = listOf(R.id.llFooterTransfer, R.id.llFooterNewDeposit, R.id.llFooterNewWithdrawal)
        for ((id, screen) in listOf(R.id.llFooterGift to "news", R.id.llFooterTransfer to "transfer", R.id.llFooterNewDeposit to "deposit",
                R.id.llFooterNewWithdrawal to "withdrawal", R.id.llFooterTrade to "records", R.id.llFooterMember to "member", R.id.llFooterService to "service")) {
            // The pages out of the home page show a home tab in place of the news tab; the deposit/withdrawal tab opens a popup of three.
            if (id == R.id.llFooterGift) tap(main, R.id.llFooterHome)
            if (id in dw) tap(main, R.id.llFooterDW)
            tap(main, id)
            look(main, screen)
            // A page may open with a message (withdrawal without a bank card): confirmed, as a member does.
            Flow.dialog()?.findViewById<View>(R.id.btnConfirm)?.let { tap(main, it) }
        }
        tap(main, R.id.llFooterHome)
        tap(main, R.id.llBalance)
        look(main, "balance")
        assertEquals(emptyList<String>(), faults)
    }
}
