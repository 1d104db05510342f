package net.ku.ku.activity

import android.Manifest
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import net.ku.ku.R
import net.ku.ku.StandInTest
import net.ku.ku.clickIn
import net.ku.ku.activity.login.LoginActivity
import net.ku.ku.activity.main.MainActivityKt
import net.ku.ku.activity.memberRegister.MemberRegisterActivity
import net.ku.ku.activity.setProtectPassword.SetProtectPasswordFragment
import net.ku.ku.loginScreen
import net.ku.ku.mainAfterQuickLoginPrompt
import net.ku.ku.signIn
import net.ku.ku.signedInShell
import net.ku.ku.confirmDialog
import net.ku.ku.standin.AccountArea
import net.ku.ku.standin.Flow
import net.ku.ku.standin.MoneyArea
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The account jobs (register, forgot password, protect password, supplementary registration, phone and ID), against the stand-in. */
@RunWith(RobolectricTestRunner::class)
class AccountJobsTest : StandInTest(Manifest.permission.READ_SMS, Manifest.permission.RECEIVE_SMS) {
    /** Waits for [done]; on failure names the calls the stand-in got and the dialog showing. */
    private fun waitFor(done: () -> Boolean) = Flow.runUntil(done = done).let {
        // Flow.runUntil returns whether done became true in time; a false result turns into this
        // failing assertion.
        assertTrue("calls ${standIn.received.map { c -> c.name }}, dialog ${Flow.dialog()?.let { d -> Flow.texts(d.window!!.decorView) }}", it)
    }

    /**
     * Sets the text directly, as typing would, on an EditText found under this view.
     */
    private fun View.type(id: Int, text: String) = findViewById<EditText>(id).setText(text)

    /** Types into the open code dialog the code the stand-in sent to [phone]. */
    private fun enterSentCode(phone: String) {
        waitFor { AccountArea.state(standIn).codes[phone] != null && Flow.dialog()?.findViewById<View>(R.id.tvCaptchaMain) != null }
        // Written into the dialog's field as a member would type it. The following second lets the
        // dialog act on it.
        Flow.dialog()!!.findViewById<TextView>(R.id.tvCaptchaMain).text = AccountArea.state(standIn).codes[phone]
        Flow.runUntil(1_000) { false }
    }

    @Test
    fun registerFromTheLoginScreenCreatesAndSignsInTheMember() {
        standIn.addMember("taken1", "secret77")
        val login = loginScreen()
        login.findViewById<View>(R.id.tvRegister).performClick()
        val register = Flow.next() as MemberRegisterActivity
        Flow.runUntil(1_000) { false }
        val form = register.findViewById<View>(R.id.flMemberRegister)
        // The form's own checks: a short account, a password typed twice differently.
        form.type(R.id.edtAccount, "ab")
        form.type(R.id.edtPassword, "Qw1234x")
        form.type(R.id.edtCheckPassword, "Qw1234y")
        form.type(R.id.edtPhone, "0812345678")
        // No request is needed for these errors: they appear on the form right after the press.
        form.findViewById<View>(R.id.btnSubmit).performClick()
        assertEquals(app.getString(R.string.register_account_error), form.findViewById<TextView>(R.id.tvAccountError).text.toString())
        assertEquals(app.getString(R.string.forget_new_password_not_the_same), form.findViewById<TextView>(R.id.tvPasswordError).text.toString())
        // A taken account is refused; the server's free names are offered.
        form.type(R.id.edtAccount, "taken1")
        // Leaving the account field is what asks the server about the name, so its focus listener
        // is called directly with focus lost.
        form.findViewById<View>(R.id.edtAccount).onFocusChangeListener.onFocusChange(form.findViewById(R.id.edtAccount), false)
        // The list of suggested names turning visible marks the server's reply.
        waitFor { form.findViewById<View>(R.id.rvAccount).visibility == View.VISIBLE }
        assertEquals(app.getString(R.string.register_account_exists), form.findViewById<TextView>(R.id.tvAccountError).text.toString())
        // A new account, the phone's code, the terms: registered and signed in.
        form.type(R.id.edtAccount, "newbie9")
        // Only the repeat needs changing; the first password is still Qw1234x.
        form.type(R.id.edtCheckPassword, "Qw1234x")
        // Asks for a code to be sent to the phone typed earlier.
        form.findViewById<View>(R.id.btnCaptcha).performClick()
        enterSentCode("0812345678")
        waitFor { form.findViewById<View>(R.id.imgCheckCaptcha).visibility == View.VISIBLE }
        form.findViewById<CheckBox>(R.id.cbTerms).isChecked = true
        form.findViewById<View>(R.id.btnSubmit).performClick()
        // The register screen goes straight to the main shell, without the quick-login offer.
        assertTrue(Flow.next() is MainActivityKt)
        assertEquals("Qw1234x", standIn.members["newbie9"]!!.password)
    }

    /** The login screen's forgot password, by account: [account] and [phone] typed and the code asked for. */
    private fun forgotPasswordCodeAsked(account: String, phone: String): LoginActivity {
        val login = loginScreen()
        login.findViewById<View>(R.id.tvForgetPassword).performClick()
        Flow.runUntil(1_000) { false }
        // Opens a dialog with the choice of reset way, where the account way is picked.
        login.findViewById<View>(R.id.tvPasswordType).performClick()
        Flow.runUntil(500) { false }
        clickIn(Flow.dialog()!!.window!!.decorView, app.getString(R.string.forget_type_account))
        login.findViewById<EditText>(R.id.edtAccount).setText(account)
        login.findViewById<TextView>(R.id.edtPhone).text = phone
        // Asks for the code; waiting for the result is left to the caller.
        login.findViewById<View>(R.id.btnCaptchaSend).performClick()
        return login
    }

    @Test
    fun forgotPasswordSetsANewPasswordThatSignsIn() {
        standIn.addMember("forgot1", "OldPass9", cellPhone = "0811111111")
        val login = forgotPasswordCodeAsked("forgot1", "0811111111")
        enterSentCode("0811111111")
        waitFor { login.findViewById<View>(R.id.imgCheckCaptcha).visibility == View.VISIBLE }
        // The check mark replaces the send button, its word included.
        assertTrue(!login.findViewById<View>(R.id.tvCaptchaSend).isShown)
        // Opens the new-password step.
        login.findViewById<View>(R.id.btnSubmit).performClick()
        Flow.runUntil(1_000) { false }
        // The rules: the account itself is refused on the form and the button stays off.
        login.findViewById<EditText>(R.id.edtNewPassword).setText("forgot1")
        assertEquals(app.getString(R.string.member_profile_member_sec_same_as_account_id), login.findViewById<TextView>(R.id.tvNewPasswordError).text.toString())
        // The button stays off while the form shows the error.
        assertTrue(!login.findViewById<View>(R.id.btnReceive).isEnabled)
        login.findViewById<EditText>(R.id.edtNewPassword).setText("Fresh2026x")
        login.findViewById<EditText>(R.id.edtCheckPassword).setText("Fresh2026x")
        login.findViewById<View>(R.id.btnReceive).performClick()
        waitFor { standIn.members["forgot1"]!!.password == "Fresh2026x" }
        // Gives the screen time to settle before the launcher is started again.
        Flow.runUntil(3_000) { false }
        // Signs in with the new password from a fresh start.
        signIn(loginScreen(), "forgot1", "Fresh2026x")
        assertTrue(mainAfterQuickLoginPrompt() is MainActivityKt)
    }

    @Test
    fun forgotPasswordRefusesAnotherPhoneAndAWrongCode() {
        standIn.addMember("forgot2", "OldPass9", cellPhone = "0815555555")
        // The phone typed is not the member's.
        val login = forgotPasswordCodeAsked("forgot2", "0819999999")
        // The server's reason: the phone is not the account's.
        waitFor { Flow.dialog()?.let { Flow.texts(it.window!!.decorView) }.orEmpty().any { "does not match" in it } }
        // Closes the server's message so the form can be used again.
        Flow.dialog()!!.dismiss()
        login.findViewById<TextView>(R.id.edtPhone).text = "0815555555"
        // Waits past the second in which the send button takes no further tap.
        Flow.runUntil(1_100) { false }
        login.findViewById<View>(R.id.btnCaptchaSend).performClick()
        waitFor { AccountArea.state(standIn).codes["0815555555"] != null && Flow.dialog()?.findViewById<View>(R.id.tvCaptchaMain) != null }
        val code = Flow.dialog()!!.findViewById<TextView>(R.id.tvCaptchaMain)
        // Picks whichever of the two codes differs from the one sent, so the code entered is
        // wrong.
        code.text = if (AccountArea.state(standIn).codes["0815555555"] == "0000") "1111" else "0000"
        // A wrong code is cleared from the dialog and the next page stays closed.
        waitFor { code.text.isEmpty() }
        assertTrue(login.findViewById<View>(R.id.imgCheckCaptcha).visibility != View.VISIBLE)
        assertTrue(!login.findViewById<View>(R.id.btnSubmit).isEnabled)
    }

    @Test
    fun protectPasswordIsSetAfterThePhoneCode() {
        standIn.addMember("guard1", "Login77x", cellPhone = "0822222222")
        val main = signedInShell("guard1", "Login77x")
        // Opens the protect-password page by its fragment key rather than through the menus.
        main.changeFragment("KU_INDEX_SET_PROTECT_PASSWORD")
        Flow.runUntil(1_000) { false }
        main.findViewById<View>(R.id.btnSendCaptcha).performClick()
        enterSentCode("0822222222")
        // The protect-password field opens only once the phone code is accepted.
        waitFor { main.findViewById<EditText>(R.id.edtProtectSec).isEnabled }
        main.findViewById<EditText>(R.id.edtProtectSec).setText("Shield88")
        main.findViewById<View>(R.id.btnSubmit).performClick()
        waitFor { AccountArea.state(standIn).protectCodes["guard1"] == "Shield88" }
        // The shell goes on from the protect-password page.
        waitFor { main.supportFragmentManager.fragments.none { it is SetProtectPasswordFragment } }
    }

    @Test
    fun supplementaryRegistrationSavesTheNameAndWithdrawalPassword() {
        standIn.addMember("extra1", "Login77x", cellPhone = "0833333333")
        val main = signedInShell("extra1", "Login77x")
        // Opens the supplementary-registration page by its key.
        main.changeFragment("KU_INDEX_MODIFY_PSD")
        Flow.runUntil(1_000) { false }
        val name = main.findViewById<EditText>(R.id.editAccount)
        val pwd = main.findViewById<EditText>(R.id.editWithdrawalPWD)
        // The rules: a name with a double space; the login password as withdrawal password (the server says so).
        name.setText("BUDI  SANTOSO")
        pwd.setText("Login77x")
        // The server's verdict on the withdrawal password comes back as this error text.
        waitFor { main.findViewById<TextView>(R.id.tvPWDError).text.toString() == app.getString(R.string.registered_additionally_pwd_same_to_withdrawals_pwd) }
        main.findViewById<View>(R.id.btnSubmit).performClick()
        // With the errors present, submit shows the error line and opens no confirm dialog.
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.tvError).visibility)
        assertTrue(Flow.dialog() == null)
        name.setText("BUDI SANTOSO")
        pwd.setText("Cash2026q")
        // Lets the checks on the corrected fields finish before submitting again.
        Flow.runUntil(1_500) { false }
        main.findViewById<View>(R.id.btnSubmit).performClick()
        // The confirm button, too, takes no second tap within a second.
        Flow.runUntil(1_100) { false }
        confirmDialog(R.id.btnConfirm)
        val st = AccountArea.state(standIn)
        waitFor { st.accountNames["extra1"] == "BUDI SANTOSO" && MoneyArea.state(standIn).withdrawalPasswords["extra1"] == "Cash2026q" }
    }

    @Test
    fun aPhoneIsAddedAndVerifiedAnotherMembersIsRefusedThenTheForcedIdCheckRefusesAWrongNumber() {
        standIn.addMember("nophone1", "Login77x")
        // A second member already holds the number that the first member will try.
        standIn.addMember("phone2", "Login88x", cellPhone = "0833333333")
        // Its supplementary registration is done and asks for the ID.
        AccountArea.state(standIn).accountNames["nophone1"] = "BUDI SANTOSO"
        AccountArea.state(standIn).additionalStatus["nophone1"] = 4
        val main = signedInShell("nophone1", "Login77x")
        main.changeFragment("KU_INDEX_MODIFY_PSD")
        Flow.runUntil(1_000) { false }
        // This is another member's number, so it is refused before any code is sent.
        main.findViewById<EditText>(R.id.tvPhoneNumber).setText("0833333333")
        main.findViewById<View>(R.id.btnSendCaptcha).performClick()
        waitFor { main.findViewById<TextView>(R.id.tvPhoneError).text.toString() == app.getString(R.string.register_phone_registered) }
        // Waits past the send button's one-second block.
        Flow.runUntil(1_100) { false }
        main.findViewById<EditText>(R.id.tvPhoneNumber).setText("0844444444")
        main.findViewById<View>(R.id.btnSendCaptcha).performClick()
        enterSentCode("0844444444")
        waitFor { standIn.members["nophone1"]!!.cellPhone == "0844444444" }
        Flow.runUntil(2_000) { false }
        // Reopens the page, which now asks for the ID number.
        main.changeFragment("KU_INDEX_MODIFY_PSD")
        Flow.runUntil(1_000) { false }
        val id = main.findViewById<EditText>(R.id.editIDName)
        // The test expects this number to be refused on the form as it is typed. The next number
        // is accepted and the error is hidden.
        id.setText("110101199003071234")
        assertEquals(app.getString(R.string.force_verify_id_error), main.findViewById<TextView>(R.id.tvError).text.toString())
        id.setText("110101199003071233")
        assertEquals(View.GONE, main.findViewById<View>(R.id.tvError).visibility)
        Flow.runUntil(1_100) { false }
        main.findViewById<View>(R.id.btnSubmit).performClick()
        waitFor { AccountArea.state(standIn).identities["nophone1"] == "110101199003071233" }
    }
}
