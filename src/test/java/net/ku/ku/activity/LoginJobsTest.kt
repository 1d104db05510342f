package net.ku.ku.activity

import android.Manifest
import android.view.View
import android.widget.TextView
import java.math.BigDecimal
import net.ku.ku.R
import net.ku.ku.activity.login.LoginActivity
import net.ku.ku.activity.main.MainActivityKt
import net.ku.ku.loginScreen
import net.ku.ku.mainAfterQuickLoginPrompt
import net.ku.ku.signIn
import net.ku.ku.standin.AndroidKeyStoreStandIn
import net.ku.ku.standin.Flow
import net.ku.ku.standin.StandIn
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The login screen's and the main shell's jobs, from the launcher against the stand-in. */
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
    fun aHeldAccountSignsInAWrongPasswordStaysAndAnEmptyFieldIsRefused() {
        val login = loginScreen()
        signIn(login, "", "secret1")
        val accountError = login.findViewById<TextView>(R.id.tvAccountError)
        assertEquals(View.VISIBLE, accountError.visibility)
        assertEquals(app.getString(R.string.ku_login_required), accountError.text.toString())
        assertTrue(standIn.received("MemberSignIn").isEmpty())

        signIn(login, "tester", "wrong12")
        assertTrue(Flow.runUntil { Flow.dialog()?.let { Flow.texts(it.window!!.decorView) }.orEmpty().contains("Wrong account or password") })
        assertNull(shadowOf(app).peekNextStartedActivity())
        Flow.dialog()!!.dismiss()

        signIn(login, "tester", "secret1")
        val main = mainAfterQuickLoginPrompt()
        assertTrue(Flow.runUntil { Flow.texts(main.window.decorView).let { "1.234" in it && it.any { t -> "tester" in t } } })
    }
}
