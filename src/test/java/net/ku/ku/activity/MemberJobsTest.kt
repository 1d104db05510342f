package net.ku.ku.activity

import android.Manifest
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.Fragment
import java.math.BigDecimal
import net.ku.ku.R
import net.ku.ku.activity.main.MainActivityKt
import net.ku.ku.activity.member.memberProfile.fragment.ContactInformationFragmentId
import net.ku.ku.clickText
import net.ku.ku.signedInShell
import net.ku.ku.standin.AccountArea
import net.ku.ku.standin.AndroidKeyStoreStandIn
import net.ku.ku.standin.Flow
import net.ku.ku.standin.MemberArea
import net.ku.ku.standin.MoneyArea
import net.ku.ku.dialog.VerifyWithdrawalDialog
import net.ku.ku.standin.StandIn
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** The member centre's jobs, each from the main shell against the stand-in. */
@RunWith(RobolectricTestRunner::class)
class MemberJobsTest {
    private lateinit var standIn: StandIn
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        standIn = StandIn().start(app)
        AndroidKeyStoreStandIn.install()
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE)
        standIn.addMember("member01", "pass1234", BigDecimal(1000), "0812345601")
        MoneyArea.state(standIn).withdrawalPasswords["member01"] = "246810"
        AccountArea.state(standIn).accountNames["member01"] = "Member One"
    }

    @After
    fun tearDown() = standIn.shutdown()

    private fun shown(main: MainActivityKt): Fragment? = main.supportFragmentManager.findFragmentById(R.id.flMain)

    private fun memberCentre(): MainActivityKt {
        val main = signedInShell("member01", "pass1234")
        main.findViewById<View>(R.id.llFooterMember).performClick()
        Flow.runUntil(2_000) { false }
        return main
    }

    @Test
    fun memberCentreShowsNameAndLevelAndOpensItsPages() {
        MemberArea.state(standIn).levels["member01"] = "Gold"
        val main = memberCentre()
        assertTrue(Flow.runUntil { main.findViewById<TextView>(R.id.tvMemberLevel)?.text.toString() == "Gold" })
        assertTrue(main.findViewById<TextView>(R.id.tvMemberName).text.contains("member01"))
        clickText(main, app.getString(R.string.member_profile_main_profile))
        assertTrue(Flow.runUntil { shown(main) is ContactInformationFragmentId })
    }

    /** The text of the dialog showing now, closed after reading. */
    private fun dialogText(): String {
        Flow.runUntil(3_000) { Flow.dialog()?.let { d -> Flow.texts(d.window!!.decorView).isNotEmpty() } == true }
        val text = Flow.dialog()?.let { Flow.texts(it.window!!.decorView).joinToString(" ") } ?: ""
        Flow.dialog()?.dismiss()
        Flow.runUntil(300) { false }
        return text
    }

    /** The profile and password pages first ask for the withdrawal password. */
    private fun verifyWithdrawalPassword() {
        fun shownDialog() = ShadowDialog.getShownDialogs().lastOrNull { it is VerifyWithdrawalDialog && it.isShowing }
        assertTrue(Flow.runUntil { shownDialog() != null })
        val dialog = shownDialog()!!
        dialog.findViewById<EditText>(R.id.editPWD).setText("246810")
        dialog.findViewById<View>(R.id.btnSubmit).performClick()
        Flow.runUntil(1_000) { false }
    }

    private fun submit(page: View) {
        Flow.runUntil(1_100) { false }
        page.findViewById<View>(R.id.btnSubmit).performClick()
        Flow.runUntil(1_000) { false }
    }

    @Test
    fun profileSavesANewNicknameAndEmailAndRefusesABadEmailOrNoChange() {
        val main = memberCentre()
        clickText(main, app.getString(R.string.member_profile_main_profile))
        verifyWithdrawalPassword()
        assertTrue(Flow.runUntil { (shown(main) as? ContactInformationFragmentId)?.view?.findViewById<EditText>(R.id.edtNickname)?.text.toString() == "member01" })
        Flow.runUntil(1_000) { false }
        val page = shown(main)!!.requireView()
        submit(page)
        assertTrue(dialogText().contains(app.getString(R.string.member_profile_warning_nothingChange)))
        page.findViewById<EditText>(R.id.edtMail).setText("lucky@nowhere")
        submit(page)
        assertTrue(dialogText().contains(app.getString(R.string.dialog_email_format_wroning)))
        page.findViewById<EditText>(R.id.edtNickname).setText("Lucky7")
        page.findViewById<EditText>(R.id.edtMail).setText("lucky@example.com")
        submit(page)
        assertTrue(Flow.runUntil { MemberArea.state(standIn).nickNames["member01"] == "Lucky7" })
        assertEquals("lucky@example.com", MemberArea.state(standIn).emails["member01"])
    }
}
