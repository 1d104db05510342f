/*
 * Tests the login screen and the main shell under Robolectric: sign-in with field checks, wrong
 * passwords, the slider captcha, the security-phone dialog, logout with its confirmation, the
 * four-digit quick login and its lock, the shell's footer, balance window and session end, the
 * mail badge and the home page. Each test starts from the launcher or signedInShell against the
 * standIn, acts through real views and touch events, and checks both the screen and the requests
 * the standIn recorded. The private slide helper drags a captcha slider by trying every position
 * and keeping the one nearest the gap.
 */
package net.ku.ku.activity

import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import java.math.BigDecimal
import net.ku.ku.R
import net.ku.ku.StandInTest
import androidx.recyclerview.widget.RecyclerView
import net.ku.ku.activity.login.LoginActivity
import net.ku.ku.activity.main.MainActivityKt
import net.ku.ku.activity.member.MemberFragment
import net.ku.ku.dialog.SliderCaptchaVerifyDialog
import net.ku.ku.loginScreen
import net.ku.ku.mainAfterQuickLoginPrompt
import net.ku.ku.signIn
import net.ku.ku.signedInShell
import net.ku.ku.clickIn
import net.ku.ku.clickText
import net.ku.ku.logOut
import net.ku.ku.tapLogout
import net.ku.ku.util.AutoLoginLockHelper
import net.ku.ku.module.common.crypto.KeyStoreHelper
import net.ku.ku.util.patternlock.QuickLoginLockHelper
import net.ku.ku.standin.Flow
import net.ku.ku.standin.LoginArea
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The login screen's and the main shell's jobs, from the launcher against the stand-in. */
@RunWith(RobolectricTestRunner::class)
class LoginJobsTest : StandInTest() {
    @Before
    fun setUp() {
        // Every test here can sign in as tester; the balance 1234 is shown as "1.234" and the
        // phone is used again by the quick-login setup.
        standIn.addMember("tester", "secret1", BigDecimal("1234"), "0912345678")
    }

    @Test
    fun aHeldAccountSignsInAWrongPasswordStaysAndAnEmptyFieldIsRefused() {
        val login = loginScreen()
        // An empty account is refused on the screen itself: the field error shows and no
        // MemberSignIn request is sent.
        signIn(login, "", "secret1")
        val accountError = login.findViewById<TextView>(R.id.tvAccountError)
        assertEquals(View.VISIBLE, accountError.visibility)
        assertEquals(app.getString(R.string.ku_login_required), accountError.text.toString())
        assertTrue(standIn.received("MemberSignIn").isEmpty())

        signIn(login, "tester", "wrong12")
        // The dialog shows the standIn's own refusal text, and no activity is started, so the
        // member stays on the login screen.
        assertTrue(Flow.runUntil { Flow.dialog()?.let { Flow.texts(it.window!!.decorView) }.orEmpty().contains("Wrong account or password") })
        assertNull(shadowOf(app).peekNextStartedActivity())
        Flow.dialog()!!.dismiss()

        signIn(login, "tester", "secret1")
        val main = mainAfterQuickLoginPrompt()
        // The balance 1234 shows with a dot as the thousands separator, "1.234", next to the
        // account name.
        assertTrue(Flow.runUntil { Flow.texts(main.window.decorView).let { "1.234" in it && it.any { t -> "tester" in t } } })
    }

    @Test
    fun theSliderCaptchaShowsItsImageAndOnlyAnAnswerOnTheGapSignsIn() {
        val login = loginScreen()
        // After this many failed sign-ins the standIn demands a captcha on the next one; each
        // failure dialog is dismissed so the next attempt can be made.
        repeat(LoginArea.CAPTCHA_AFTER_FAILURES) {
            signIn(login, "tester", "wrong12")
            assertTrue(Flow.runUntil { Flow.dialog() != null })
            Flow.dialog()!!.dismiss()
        }
        signIn(login, "tester", "secret1")
        assertTrue(Flow.runUntil { Flow.dialog() is SliderCaptchaVerifyDialog })
        val dialog = Flow.dialog()!!
        assertTrue(dialog.findViewById<ImageView>(R.id.imgBackground).drawable != null)
        // A slide that stops short of the gap is refused and a new image is given.
        slide(dialog.window!!.decorView) { 0 }
        // A second image request shows the short slide was refused and a new image was fetched.
        assertTrue(Flow.runUntil { standIn.received("GetSliderCaptchaImage").size == 2 })
        // No sign-in has carried an IdyKey yet, so the refused slide never reached sign-in.
        assertTrue(standIn.received("MemberSignIn").none { it.str("IdyKey").isNotEmpty() })
        // single() asserts that exactly one gap is on record on the standIn; sliding to it lets
        // the sign-in go through.
        slide(dialog.window!!.decorView) { LoginArea.state(standIn).gaps.values.single() }
        mainAfterQuickLoginPrompt()
        // The sign-in that went through carries the captcha's IdyKey.
        assertTrue(standIn.received("MemberSignIn").last().str("IdyKey").isNotEmpty())
    }

    /** Drags the slider to where its piece lies nearest the gap's x (in image units) given by [target]. */
    private fun slide(dialog: View, target: () -> Int) {
        // Waits for the dialog's layout, so the bar's width and the piece's margin can be read.
        Flow.runUntil(500) { false }
        val bar = dialog.findViewById<View>(R.id.textSeekBar)
        val piece = dialog.findViewById<View>(R.id.imgSliderView)
        // The background's laid-out width over 280 gives the scale used to turn the piece's margin
        // in pixels into the units of the gap.
        val ratio = dialog.findViewById<View>(R.id.imgBackground).layoutParams.width / 280f
        // Each event is dispatched straight to the bar at height 1; only x changes between moves.
        fun touch(action: Int, x: Float) = bar.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, 1f, 0))
        val gap = target()
        touch(MotionEvent.ACTION_DOWN, 1f)
        // Tries every x across the bar and keeps the one whose piece margin, scaled back, lies
        // nearest the gap; for example a ratio of 2 and a margin of 100 compare 50 with the gap.
        val best = (0..bar.width).minBy { x ->
            touch(MotionEvent.ACTION_MOVE, 1f + x)
            Math.abs((piece.layoutParams as ViewGroup.MarginLayoutParams).marginStart / ratio - gap)
        }
        // The search leaves the piece at the bar's far end, so it is moved back to the best x
        // before the finger is lifted there.
        touch(MotionEvent.ACTION_MOVE, 1f + best)
        touch(MotionEvent.ACTION_UP, 1f + best)
        // Lets the captcha's check finish before the caller reads the result.
        Flow.runUntil(1_000) { false }
    }

    @Test
    fun anAccountHeldForTheSecurityPhoneGetsItsDialogAndItsAnswerSignsIn() {
        standIn.addMember("guard", "secret2", BigDecimal("10"), "0812345678")
        // An account in this set gets the security dialog on the login screen instead of a
        // sign-in.
        LoginArea.state(standIn).securityPhone += "guard"
        val login = loginScreen()
        signIn(login, "guard", "secret2")
        val dialog = login.findViewById<View>(R.id.securityLoginDialogView)
        assertTrue(Flow.runUntil { dialog.isShown && dialog.findViewById<ImageView>(R.id.imgBackground).drawable != null })
        // No activity was started, so the member is still on the login screen.
        assertNull(shadowOf(app).peekNextStartedActivity())
        dialog.findViewById<android.widget.EditText>(R.id.edtSecurityAccount).setText("guard")
        dialog.findViewById<android.widget.EditText>(R.id.edtSecurityPassword).setText("secret2")
        // The number is set on the text view directly, without any input step.
        dialog.findViewById<TextView>(R.id.tvSecurityNumber).text = "0812345678"
        slide(dialog) { LoginArea.state(standIn).gaps.values.single() }
        // The login button is enabled only once every field is filled and the slide has been
        // accepted, so it is polled for.
        assertTrue(Flow.runUntil { dialog.findViewById<View>(R.id.btnSecurityLogin).isEnabled })
        dialog.findViewById<View>(R.id.btnSecurityLogin).performClick()
        mainAfterQuickLoginPrompt()
        val sent = standIn.received("MemberSignIn").last()
        // A sign-in made through this dialog sends LoginStatus "1" and the given phone.
        assertEquals(listOf("1", "0812345678"), listOf(sent.str("LoginStatus"), sent.str("CellPhone")))
    }

    @Test
    fun theMenusLogoutAsksFirstACancelKeepsTheSessionAndTheConfirmEndsItAndReturnsToTheLoginScreen() {
        val main = signedInShell("tester", "secret1")
        tapLogout(main)
        assertTrue(Flow.texts(Flow.dialog()!!.window!!.decorView).contains(app.getString(R.string.main_logout_confirm)))
        // Cancel closes the dialog without sending MemberSignOut, and the session's token stays on
        // the standIn.
        clickIn(Flow.dialog()!!.window!!.decorView, app.getString(R.string.dialog_cancel))
        assertTrue(standIn.received("MemberSignOut").isEmpty() && standIn.tokens.isNotEmpty())
        assertNull(shadowOf(app).peekNextStartedActivity())
        // logOut goes through the same dialog and confirms it.
        logOut(main)
        // Exactly one sign-out is sent, and every token is removed on the standIn.
        assertEquals(1, standIn.received("MemberSignOut").size)
        assertTrue(standIn.tokens.isEmpty())
    }

    @Test
    fun aFourDigitCodeSetForTheAccountIsOfferedAfterLogoutLocksAfterFiveWrongCodesAndSignsInAfterTheNextStart() {
        val main = signedInShell("tester", "secret1")
        // Set as the member centre's quick-login page sets it, with the login kept by the sign-in.
        val password = AutoLoginLockHelper(app).getDecryptInfo(app, "tester").pwd
        QuickLoginLockHelper(app).apply {
            // The code is saved as the SHA-1 of "2468", together with the account and phone.
            saveLockProfile(QuickLoginLockHelper.Type.SIMPLELOCK, "tester", KeyStoreHelper.toSha1("2468"), "0912345678")
            updateLoinInfo(app, QuickLoginLockHelper.Type.SIMPLELOCK, "tester", password, "0912345678")
        }
        val login = logOut(main)
        Flow.runUntil(1_000) { false }
        // After logout the login screen offers the quick login for the saved profile.
        assertTrue(login.findViewById<View>(R.id.llSimpleLogin).isShown)
        // Taps keypad buttons by adapter position; positions 1, 3, 5 and 7 enter the code 2468 and
        // position 0 enters a wrong one.
        fun enter(login: LoginActivity, keys: List<Int>) {
            keys.forEach { login.findViewById<RecyclerView>(R.id.rvSimpleKey).findViewHolderForAdapterPosition(it)!!.itemView.performClick() }
            Flow.runUntil(1_000) { false }
        }
        val locked = app.getString(R.string.ku_login_quickLogin_pwd_error)
        // Five wrong codes, each with its error dialog dismissed, lock the quick login.
        repeat(5) { enter(login, listOf(0, 0, 0, 0)); Flow.dialog()!!.dismiss() }
        // Locked: the password form shows and the code, chosen again, is refused until the next start.
        assertTrue(login.findViewById<View>(R.id.llAccountLogin).isShown)
        // Choosing the quick login again only shows the locked message and keeps the password
        // form.
        clickText(login, app.getString(R.string.login_kind_easy_password))
        assertTrue(Flow.texts(Flow.dialog()!!.window!!.decorView).contains(locked))
        assertTrue(login.findViewById<View>(R.id.llAccountLogin).isShown)
        Flow.dialog()!!.dismiss()
        // A fresh login screen stands for the next app start, on which the quick login is offered
        // again.
        val restarted = loginScreen()
        assertTrue(restarted.findViewById<View>(R.id.llSimpleLogin).isShown)
        enter(restarted, listOf(1, 3, 5, 7))
        assertTrue(Flow.next() is MainActivityKt)
        // Two sign-ins: the one made by signedInShell and the quick login.
        assertEquals(2, standIn.received("MemberSignIn").size)
    }

    @Test
    fun theShellsFooterOpensPagesItsBalanceWindowShowsTheWalletsAndAnEndedSessionLogsOut() {
        // The wallets map is a ConcurrentHashMap; the one game wallet holds 55.
        LoginArea.state(standIn).wallets["tester"] = java.util.concurrent.ConcurrentHashMap(mapOf("SB" to BigDecimal("55")))
        val main = signedInShell("tester", "secret1")
        main.findViewById<View>(R.id.llFooterMember).performClick()
        Flow.runUntil(1_000) { false }
        assertTrue(main.supportFragmentManager.fragments.any { it is MemberFragment && it.isVisible })
        // Going back returns from the member page to the home page.
        main.onBackPressed()
        Flow.runUntil(1_000) { false }
        // The window opens once the sign-in's wallet list has come (an earlier tap only asks again).
        assertTrue(Flow.runUntil(15_000) { net.ku.ku.activity.main.KuCache.getInstance().platformTransferGamesStatusList.isNotEmpty() })
        main.findViewById<View>(R.id.llBalance).performClick()
        // The window lists the game wallet and adds it to the main balance.
        assertTrue(Flow.runUntil(15_000) { main.balanceWindow!!.isShowing && Flow.texts(main.balanceWindow!!.contentView).let { "55" in it && "1.289" in it } })
        main.balanceWindow!!.dismiss()
        // The session keeper asks every 30 s; once the stand-in has dropped the session, the shell logs out.
        standIn.tokens.clear()
        val ended = app.getString(R.string.ku_main_reject_ban)
        // 40 s covers at least one 30 s check by the session keeper.
        assertTrue(Flow.runUntil(40_000) { Flow.dialog()?.let { Flow.texts(it.window!!.decorView) }.orEmpty().contains(ended) })
        net.ku.ku.confirmDialog(R.id.btnConfirm)
        // Confirming the dialog returns to the login screen.
        assertTrue(Flow.next() is LoginActivity)
    }

    @Test
    fun aNewMessageFromTheStandInShowsOnTheMailIcon() {
        val main = signedInShell("tester", "secret1")
        val badge = main.findViewById<View>(R.id.imgBadge)
        // With no new message the badge is gone, which makes the later change visible.
        assertTrue(Flow.runUntil(15_000) { badge.visibility == View.GONE })
        LoginArea.state(standIn).newMessage("tester")
        // Up to 20 s allows the app's next check to see the new message.
        assertTrue(Flow.runUntil(20_000) { badge.visibility == View.VISIBLE })
    }

    @Test
    fun theHomePageShowsTheBannersTheNewsTheGridsMaintenanceFlagAndAWebGameOpensTheStandInsUrl() {
        // The game key added here is the one whose grid tile must show the maintenance layer.
        LoginArea.state(standIn).maintained += "DDD"
        LoginArea.state(standIn).news += LoginArea.News("N1", "Notice", "Servers are new")
        listOf("Promo", "Cup").forEach {
            // Two banners, each with an image, a news path and an open status of 1.
            LoginArea.state(standIn).banners += mapOf("ImgURL" to "//localhost/b/$it.png", "Url" to "/Mobile/News/$it", "BannerOpenStatus" to 1)
        }
        val main = signedInShell("tester", "secret1")
        assertTrue(Flow.runUntil { main.findViewById<TextView>(R.id.tvContent).text.toString() == "Servers are new" })
        // Closing the news dialog that opened with "Servers are new" uncovers the page behind it.
        main.findViewById<View>(R.id.llDialogClose).performClick()
        // One page and one dot a banner the stand-in sends, shown as the home page comes back from another page.
        main.findViewById<View>(R.id.llFooterMember).performClick()
        Flow.runUntil(1_000) { false }
        main.onBackPressed()
        fun banners() = main.findViewById<android.widget.ViewFlipper>(R.id.vfBanner)
        // Each banner gives one child in the flipper, so two banners give 2.
        assertTrue(Flow.runUntil { banners()?.childCount == 2 && main.findViewById<View>(R.id.rlBanner).isShown })
        // One dot a banner, so there are two dots as well.
        assertEquals(2, main.findViewById<ViewGroup>(R.id.llNavigation).childCount)
        val grid = main.findViewById<RecyclerView>(R.id.rvGameList)
        // Finds a tile by its title; every row must be bound, as !! fails on an unbound one.
        fun item(title: Int) = (0 until grid.adapter!!.itemCount).map { grid.findViewHolderForAdapterPosition(it)!!.itemView }
            .single { it.findViewById<TextView>(R.id.tvGameTitle).text.toString() == app.getString(title) }
        assertTrue(Flow.runUntil { item(R.string.game_elect_3d_title).findViewById<View>(R.id.rlMaintain).visibility == View.VISIBLE })
        assertEquals(View.GONE, item(R.string.game_alive_ku_title).findViewById<View>(R.id.rlMaintain).visibility)
        // A tap on the maintained game shows the maintenance note and opens nothing.
        item(R.string.game_elect_3d_title).performClick()
        Flow.runUntil(1_000) { false }
        // No activity was started by tapping the maintained game.
        assertNull(shadowOf(app).peekNextStartedActivity())
        assertTrue(Flow.texts(main.window.decorView).any { app.getString(R.string.game_elect_3d_maintain_title) in it })
        item(R.string.game_alive_ku_title).performClick()
        val web = Flow.next() as net.ku.ku.activity.webView.NewWebViewActivity
        // Gathers every WebView under a view group at any depth.
        fun ViewGroup.webViews(): List<android.webkit.WebView> = (0 until childCount).map { getChildAt(it) }.flatMap {
            if (it is android.webkit.WebView) listOf(it) else (it as? ViewGroup)?.webViews().orEmpty()
        }
        assertTrue(Flow.runUntil(20_000) { (web.window.decorView as ViewGroup).webViews().any { net.ku.ku.opensGame(standIn.url, "/game/BB_LiveGame", shadowOf(it).lastLoadedUrl) } })
        // Exactly one game-URL request was sent, with the tapped game's type.
        assertEquals("BB_LiveGame", standIn.received("GetForwardGameUrl").single().str("GameType"))
        // A tap on a banner opens its news page.
        banners().getChildAt(1).performClick()
        // Child 1 is the second banner, "Cup", so its news path is expected.
        assertTrue(Flow.runUntil { main.supportFragmentManager.fragments.any { it is net.ku.ku.activity.sub.fragment.NewsWebFragmentKt && it.requireArguments().getString("url") == "/Mobile/News/Cup" } })
    }
}
