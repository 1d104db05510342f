package net.ku.ku.activity.login

import android.Manifest
import android.app.Activity
import android.os.SystemClock
import android.util.Base64
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.andrognito.patternlockview.PatternLockView
import java.math.BigDecimal
import net.ku.ku.R
import net.ku.ku.activity.main.MainActivityKt
import net.ku.ku.activity.update.StartActivity
import net.ku.ku.dialog.SliderCaptchaVerifyDialog
import net.ku.ku.module.common.crypto.KeyStoreHelper
import net.ku.ku.standin.AndroidKeyStoreStandIn
import net.ku.ku.standin.Flow
import net.ku.ku.standin.LoginArea
import net.ku.ku.standin.StandIn
import net.ku.ku.util.MxSharedPreferences
import net.ku.ku.util.patternlock.QuickLoginLockHelper
import net.ku.ku.value.Key
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * The jobs of the login screen and the main shell, each from the launcher against the stand-in:
 * sign-in, the slider captcha the stand-in asks for, the pattern quick login, the shell (balances,
 * pages, session keeper), the home page, sign-out and the unread mail.
 */
@RunWith(RobolectricTestRunner::class)
class LoginJobsTest {
    private lateinit var standIn: StandIn
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        standIn = StandIn().start(app)
        AndroidKeyStoreStandIn.install()
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE)
        standIn.addMember("tester", "secret1", BigDecimal("1234"), "0912345678")
    }

    @After
    fun tearDown() = standIn.shutdown()

    @Test
    fun signInChecksTheFormAndOpensTheShellWithAccountAndBalance() {
        val login = loginScreen()
        signIn(login, "", "")
        assertEquals(View.VISIBLE, login.findViewById<View>(R.id.tvAccountError).visibility)
        assertTrue(standIn.received("MemberSignIn").isEmpty())

        signIn(login, "tester", "wrong12")
        assertTrue(Flow.runUntil { Flow.dialog()?.let { Flow.texts(it.window!!.decorView) }.orEmpty().any { "Wrong account or password" in it } })
        confirmDialog(R.id.btnConfirm)
        assertTrue(!login.isFinishing)

        signIn(login, "tester", "secret1")
        val main = mainAfterQuickLoginPrompt()
        assertTrue(Flow.runUntil { main.findViewById<TextView>(R.id.tvAccountBalance).text.contains("1.234") })
        assertEquals("tester", main.findViewById<TextView>(R.id.tvAccountID).text.toString())
    }

    @Test
    fun afterWrongPasswordsTheSliderCaptchaIsCheckedBeforeSignIn() {
        val login = loginScreen()
        repeat(LoginArea.CAPTCHA_AFTER_FAILURES) {
            signIn(login, "tester", "wrong12")
            assertTrue(Flow.runUntil { Flow.dialog() != null })
            confirmDialog(R.id.btnConfirm)
        }
        signIn(login, "tester", "secret1")
        assertTrue(Flow.runUntil { Flow.dialog() is SliderCaptchaVerifyDialog })
        val dialog = Flow.dialog() as SliderCaptchaVerifyDialog
        assertNotNull(dialog.findViewById<android.widget.ImageView>(R.id.imgBackground).drawable)

        // A wrong answer is refused and a new image is fetched.
        slide(dialog, 0)
        assertTrue(Flow.runUntil { standIn.received("GetSliderCaptchaImage").size == 2 })
        // The answer at the gap passes, and the held sign-in goes out with its key.
        slide(dialog, LoginArea.state(standIn).gaps.values.single())
        assertNotNull(mainAfterQuickLoginPrompt())
        assertTrue(standIn.received("MemberSignIn").last().str("IdyKey").isNotEmpty())
    }

    @Test
    fun aPatternSetForTheLastAccountIsOfferedAndSignsIn() {
        // What the member centre leaves after a pattern was set: the lock profile and the login info.
        MxSharedPreferences.putSpString(app, Key.LoginAccount.toString(), "tester")
        QuickLoginLockHelper(app).apply {
            saveLockProfile(QuickLoginLockHelper.Type.PATTERNLOCK, "tester", KeyStoreHelper.toSha1("0-1-2-5-8"), "0912345678")
            updateLoinInfo(app, QuickLoginLockHelper.Type.PATTERNLOCK, "tester",
                Base64.encodeToString("secret1".toByteArray(), Base64.NO_WRAP), "0912345678")
        }
        val login = loginScreen()
        val pattern = login.findViewById<PatternLockView>(R.id.patternLockView)
        assertTrue(pattern.isShown)
        draw(pattern, listOf(0, 1, 2, 5, 8))
        assertNotNull(Flow.next())
        assertEquals("tester", standIn.received("MemberSignIn").single().str("AccountID"))
    }

    @Test
    fun theShellShowsBalancesOpensPagesAndSignsOutWhenTheSessionIsGone() {
        LoginArea.state(standIn).wallets["tester"] = mutableMapOf("NBB" to BigDecimal("100"))
        val main = signedInShell()
        main.findViewById<View>(R.id.llBalance).performClick()
        assertTrue(Flow.runUntil { Flow.texts(main.window.decorView).isNotEmpty() && standIn.received("GetBalance").isNotEmpty() })
        main.findViewById<View>(R.id.llFooterService).performClick()
        assertTrue(Flow.runUntil { main.currentFragment is net.ku.ku.activity.sub.fragment.ServiceFragment })

        standIn.tokens.clear()
        assertTrue(Flow.runUntil(45_000) { Flow.dialog() != null })
        confirmDialog(R.id.btnConfirm)
        assertTrue(Flow.next() is LoginActivity)
    }

    @Test
    fun theHomePageShowsBannerMaintenanceAndNewsAndStartsAWebGame() {
        LoginArea.state(standIn).apply {
            banners += mapOf("ImgURL" to "//localhost/banner.png", "Url" to "/Mobile/Home/News", "Act" to "News", "Ctrl" to "Home", "QS" to "", "BannerOpenStatus" to 5)
            banners += mapOf("ImgURL" to "//localhost/banner2.png", "Url" to "/Mobile/Home/Event", "Act" to "Event", "Ctrl" to "Home", "QS" to "", "BannerOpenStatus" to 5)
            maintained += "NBB"
            news += LoginArea.News("1", "Notice", "Maintenance tonight")
        }
        val main = signedInShell()
        assertTrue(Flow.runUntil { main.findViewById<android.widget.ViewFlipper>(R.id.vfBanner).childCount == 2 })
        assertTrue(Flow.runUntil { main.findViewById<TextView>(R.id.tvContent).text.contains("Maintenance tonight") })
        assertTrue(net.ku.ku.util.MxAliveGameParse.build().isServiceMaintain(net.ku.ku.value.Game.NBBSport))

        val index = main.currentFragment as net.ku.ku.activity.main.fragment.IndexFragmentKt
        index.presenter.startGameForType(1, net.ku.ku.value.Game.DGLiveGame)
        val started = shadowOf(app).nextStartedActivity
        assertEquals(net.ku.ku.activity.webView.NewWebViewActivity::class.java.name, started.component?.className)
    }

    @Test
    fun signOutFromTheMemberMenuReturnsToLogin() {
        val main = signedInShell()
        main.findViewById<View>(R.id.llFooterMember).performClick()
        assertTrue(Flow.runUntil { Flow.texts(main.window.decorView).contains(main.getString(R.string.member_menu_logout)) })
        clickText(main, main.getString(R.string.member_menu_logout))
        assertTrue(Flow.next() is LoginActivity)
        assertEquals(1, standIn.received("MemberSignOut").size)
    }

    @Test
    fun aNewMessageShowsOnTheMailIcon() {
        val main = signedInShell()
        val badge = main.findViewById<View>(R.id.imgBadge)
        assertTrue(Flow.runUntil { standIn.received("GetNotifyMessageUnreadCount").isNotEmpty() })
        assertEquals(View.GONE, badge.visibility)
        LoginArea.state(standIn).newMessage("tester")
        assertTrue(Flow.runUntil { badge.visibility == View.VISIBLE })
    }

    private fun signedInShell(): MainActivityKt {
        val login = loginScreen()
        signIn(login, "tester", "secret1")
        val main = mainAfterQuickLoginPrompt()
        Flow.runUntil(2_000) { false }
        return main
    }

    private fun clickText(activity: Activity, text: String) {
        fun find(v: View): View? = when {
            v is TextView && v.text.toString() == text -> v
            v is android.view.ViewGroup -> (0 until v.childCount).firstNotNullOfOrNull { find(v.getChildAt(it)) }
            else -> null
        }
        var v = find(activity.window.decorView)
        while (v != null && !v.hasOnClickListeners()) v = v.parent as? View
        v!!.performClick()
        Flow.runUntil(1_000) { false }
    }

    /** From the launcher to the login screen, as the app goes there. */
    private fun loginScreen(): LoginActivity {
        Robolectric.buildActivity(StartActivity::class.java, app.packageManager.getLaunchIntentForPackage(app.packageName)).setup()
        val login = Flow.next(30_000) as LoginActivity
        Flow.runUntil(1_000) { false }
        return login
    }

    private fun signIn(login: Activity, account: String, password: String) {
        login.findViewById<EditText>(R.id.edtAccount).setText(account)
        login.findViewById<EditText>(R.id.edtPassword).setText(password)
        login.findViewById<View>(R.id.btnLogin).performClick()
        Flow.runUntil(1_000) { false }
    }

    private fun confirmDialog(buttonId: Int) {
        Flow.dialog()!!.findViewById<View>(buttonId).performClick()
        Flow.runUntil(500) { false }
    }

    /** The first sign-in of an account offers quick login: declined, the shell opens. */
    private fun mainAfterQuickLoginPrompt(): MainActivityKt {
        assertTrue(Flow.runUntil { Flow.dialog()?.findViewById<View>(R.id.btnLeft) != null })
        confirmDialog(R.id.btnLeft)
        return Flow.next() as MainActivityKt
    }

    /** Ends a drag of the slider at [x] (in the image's units) with a short vertical track. */
    private fun slide(dialog: SliderCaptchaVerifyDialog, x: Int) {
        val listener = SliderCaptchaVerifyDialog::class.java.getDeclaredField("listener").apply { isAccessible = true }
            .get(dialog) as SliderCaptchaVerifyDialog.OnDialogListener
        listener.sliderDone(x, 1f, arrayListOf(0, 1, 1, 0))
        Flow.runUntil(1_000) { false }
    }

    /** Drags over the given dots (ids row * 3 + column) of a laid-out pattern view. */
    private fun draw(view: PatternLockView, dots: List<Int>) {
        view.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY))
        view.layout(0, 0, 300, 300)
        val time = SystemClock.uptimeMillis()
        dots.forEachIndexed { i, id ->
            val action = when (i) {
                0 -> MotionEvent.ACTION_DOWN
                dots.lastIndex -> MotionEvent.ACTION_UP
                else -> MotionEvent.ACTION_MOVE
            }
            view.dispatchTouchEvent(MotionEvent.obtain(time, time + i * 50, action, (id % 3 + 0.5f) * 100, (id / 3 + 0.5f) * 100, 0))
        }
        Flow.runUntil(1_000) { false }
    }
}
