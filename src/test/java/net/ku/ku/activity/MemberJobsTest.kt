/*
 * Robolectric tests that drive the member centre's pages from a signed-in main shell and check
 * both what the screens show and what standIn recorded. setUp seeds member01 before every test,
 * and each test reaches the pages either through memberCentre or, for the platform transfer,
 * through signedInShell directly. The shared helpers split the work: shown finds the page in the
 * main container, verifyWithdrawalPassword passes the check that guards the profile and password
 * pages, and dialogText, dialogTexts and confirmMessage read or close whichever dialog is showing.
 * Assertions read standIn's tables and the requests it received, so a page's effect is checked
 * where it lands rather than only on screen.
 */
package net.ku.ku.activity

import android.Manifest
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import java.math.BigDecimal
import net.ku.ku.R
import net.ku.ku.StandInTest
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.RecyclerView
import net.ku.ku.activity.main.MainActivityKt
import net.ku.ku.activity.member.memberTransfer.fragment.MemberTransferFragment
import net.ku.ku.activity.member.memberProfile.fragment.ContactInformationFragmentId
import net.ku.ku.clickIn
import net.ku.ku.clickText
import net.ku.ku.module.common.crypto.KeyStoreHelper
import net.ku.ku.signedInShell
import net.ku.ku.standin.AccountArea
import net.ku.ku.standin.Flow
import net.ku.ku.standin.LoginArea
import net.ku.ku.standin.MemberArea
import net.ku.ku.standin.MoneyArea
import net.ku.ku.dialog.VerifyWithdrawalDialog
import net.ku.ku.util.patternlock.QuickLoginLockHelper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** The member centre's jobs, each from the main shell against the stand-in. */
@RunWith(RobolectricTestRunner::class)
class MemberJobsTest : StandInTest() {
    /**
     * Runs before every test. The balance of 1000 is the base for the transfer sums below (1000 -
     * 300 = 700 and 1000 - 200 = 800), and 246810 is the withdrawal password that
     * verifyWithdrawalPassword and the member transfer form type.
     */
    @Before
    fun setUp() {
        standIn.addMember("member01", "pass1234", BigDecimal(1000), "0812345601")
        MoneyArea.state(standIn).withdrawalPasswords["member01"] = "246810"
        AccountArea.state(standIn).accountNames["member01"] = "Member One"
    }

    /**
     * The fragment now in the flMain container, or null when there is none; tests compare its type
     * to tell which page a menu tap opened.
     */
    private fun shown(main: MainActivityKt): Fragment? = main.supportFragmentManager.findFragmentById(R.id.flMain)

    /**
     * Signs member01 in, then taps the member footer; every caller clicks menu texts on the
     * returned activity, so the member page must be up first.
     */
    private fun memberCentre(): MainActivityKt {
        val main = signedInShell("member01", "pass1234")
        main.findViewById<View>(R.id.llFooterMember).performClick()
        // The predicate is never true, so the call only lets 2000 ms pass for the member page to
        // load.
        Flow.runUntil(2_000) { false }
        return main
    }

    @Test
    fun memberCentreShowsNameAndLevelAndOpensItsPages() {
        // The level is set before the centre opens, so its first load already reads Gold.
        MemberArea.state(standIn).levels["member01"] = "Gold"
        val main = memberCentre()
        assertTrue(Flow.runUntil { main.findViewById<TextView>(R.id.tvMemberLevel)?.text.toString() == "Gold" })
        assertTrue(main.findViewById<TextView>(R.id.tvMemberName).text.contains("member01"))
        clickText(main, app.getString(R.string.member_profile_main_profile))
        // Only checks that the profile page lands in the container, not that its fields have
        // loaded.
        assertTrue(Flow.runUntil { shown(main) is ContactInformationFragmentId })
    }

    /** The text of the dialog showing now, closed after reading. */
    private fun dialogText(): String {
        // Waits up to 3 s for a dialog that has at least one text; the == true turns "no dialog"
        // (null) into false.
        Flow.runUntil(3_000) { Flow.dialog()?.let { d -> Flow.texts(d.window!!.decorView).isNotEmpty() } == true }
        // The texts are joined with spaces so callers can test with contains; with no dialog the
        // result is the empty string.
        val text = Flow.dialog()?.let { Flow.texts(it.window!!.decorView).joinToString(" ") } ?: ""
        // The dialog is dismissed and 300 ms pass, so a later dialogText call does not read this
        // same dialog again.
        Flow.dialog()?.dismiss()
        Flow.runUntil(300) { false }
        return text
    }

    /** The profile and password pages first ask for the withdrawal password. */
    private fun verifyWithdrawalPassword() {
        // Takes the last VerifyWithdrawalDialog still showing, so a closed one left in the shown
        // list is not picked.
        fun shownDialog() = ShadowDialog.getShownDialogs().lastOrNull { it is VerifyWithdrawalDialog && it.isShowing }
        assertTrue(Flow.runUntil { shownDialog() != null })
        val dialog = shownDialog()!!
        // The same withdrawal password that setUp stored for member01.
        dialog.findViewById<EditText>(R.id.editPWD).setText("246810")
        dialog.findViewById<View>(R.id.btnSubmit).performClick()
        // Gives the check 1000 ms to answer and the guarded page time to open.
        Flow.runUntil(1_000) { false }
    }

    /** Taps the page's submit button by its word. */
    private fun submit(page: View) {
        // Lets 1100 ms pass before each tap, so back-to-back submits in one test are spaced apart.
        Flow.runUntil(1_100) { false }
        // clickIn looks for the confirm-edit label only inside the given page view.
        clickIn(page, app.getString(R.string.member_profile_confirm_edit))
    }

    @Test
    fun profileSavesANewNicknameAndEmailAndRefusesABadEmailOrNoChange() {
        // An email is seeded so the mail field starts filled and an unchanged submit has something
        // to compare against.
        MemberArea.state(standIn).emails["member01"] = "one@example.com"
        val main = memberCentre()
        clickText(main, app.getString(R.string.member_profile_main_profile))
        verifyWithdrawalPassword()
        // No nickname is seeded, and the test expects the nickname field to read the account name
        // member01 once the profile has loaded.
        assertTrue(Flow.runUntil { (shown(main) as? ContactInformationFragmentId)?.view?.findViewById<EditText>(R.id.edtNickname)?.text.toString() == "member01" })
        Flow.runUntil(1_000) { false }
        // requireView throws if the fragment has no view yet.
        val page = shown(main)!!.requireView()
        // The mail suggestions show only while the mail field is being typed in.
        assertEquals("one@example.com", page.findViewById<EditText>(R.id.edtMail).text.toString())
        assertTrue(!page.findViewById<View>(R.id.rvMailSuggest).isShown)
        // The first submit leaves the form as loaded, so the page must answer with the
        // nothing-changed warning.
        submit(page)
        assertTrue(dialogText().contains(app.getString(R.string.member_profile_warning_nothingChange)))
        // This address has no dot after the @, and it must be refused with the format warning.
        page.findViewById<EditText>(R.id.edtMail).setText("lucky@nowhere")
        submit(page)
        assertTrue(dialogText().contains(app.getString(R.string.dialog_email_format_wroning)))
        // With both fields changed and valid, the save should reach standIn.
        page.findViewById<EditText>(R.id.edtNickname).setText("Lucky7")
        page.findViewById<EditText>(R.id.edtMail).setText("lucky@example.com")
        submit(page)
        assertTrue(Flow.runUntil { MemberArea.state(standIn).nickNames["member01"] == "Lucky7" })
        // The email is read only after the nickname has arrived, so both are expected from the
        // same save.
        assertEquals("lucky@example.com", MemberArea.state(standIn).emails["member01"])
    }

    /** The texts of the dialog showing now. */
    private fun dialogTexts(): List<String> = Flow.dialog()?.let { Flow.texts(it.window!!.decorView) }.orEmpty()

    /** Waits for a dialog that says [message], then closes it with its confirm button. */
    private fun confirmMessage(message: String) {
        // The dialog's texts are the failure message, so a wrong message shows what was on screen.
        assertTrue(dialogTexts().toString(), Flow.runUntil { dialogTexts().contains(message) })
        // The !! fails the test if no dialog is showing when the message is confirmed.
        Flow.dialog()!!.findViewById<View>(R.id.btnConfirm).performClick()
        Flow.runUntil(500) { false }
    }

    @Test
    fun changePasswordRefusesShortAccountAndEasyPasswordsAndChangesItOnTheStandIn() {
        val main = memberCentre()
        // Like the profile page, the password page first asks for the withdrawal password.
        clickText(main, app.getString(R.string.main_modify_psd))
        verifyWithdrawalPassword()
        val page = shown(main)!!.requireView()
        val password = page.findViewById<EditText>(R.id.edtNewPassword)
        val error = page.findViewById<TextView>(R.id.tvPWDError)
        // Each pair is a typed password and the error it must raise at once, without a submit:
        // "ab12" is too short, "MEMBER01" matches the account member01 apart from case, and
        // "abcdef" is an easy password.
        for ((typed, message) in listOf("ab12" to R.string.member_profile_member_ppwd_waring,
                "MEMBER01" to R.string.member_profile_member_sec_same_as_account_id, "abcdef" to R.string.register_alert_easy_password)) {
            password.setText(typed)
            assertEquals(app.getString(message), error.text.toString())
            assertTrue(error.isShown)
        }
        // Qwe7813 passes all three checks, and the confirm field matches it, so the error label
        // hides.
        password.setText("Qwe7813")
        page.findViewById<EditText>(R.id.edtCheckNewPassword).setText("Qwe7813")
        assertTrue(!error.isShown)
        submit(page)
        // Waits until standIn's member record holds the new password.
        assertTrue(dialogTexts().toString(), Flow.runUntil { standIn.members["member01"]!!.password == "Qwe7813" })
        confirmMessage(app.getString(R.string.dialog_update_successfully))
        // The member logs out through the app and signs in with the new password.
        val login = net.ku.ku.logOut(main)
        net.ku.ku.signIn(login, "member01", "Qwe7813")
        assertTrue(Flow.next() is MainActivityKt)
        // Two MemberSignIn requests: one from signedInShell and one from this sign-in with the new
        // password.
        assertEquals(2, standIn.received("MemberSignIn").size)
    }

    @Test
    fun memberTransferMovesTheAmountToAKnownAccountAndRefusesAnUnknownOne() {
        // member02 starts at 50, so a transfer of 300 should leave it at 350.
        standIn.addMember("member02", "pass5678", BigDecimal(50), "0812345602")
        MemberArea.state(standIn).nickNames["member02"] = "Two"
        val main = memberCentre()
        // The transfer row is the sixth: below the 56dp footer it lies past the test's short screen.
        main.findViewById<RecyclerView>(R.id.rvMember).scrollToPosition(5)
        Flow.runUntil(500) { false }
        clickText(main, app.getString(R.string.member_menu_member_transfer))
        // The llPwd row showing is taken as the transfer form being ready.
        assertTrue(Flow.runUntil { shown(main) is MemberTransferFragment && main.findViewById<View>(R.id.llPwd)?.isShown == true })
        val page = shown(main)!!.requireView()
        // The verified mark shows only once the code is verified, not before it is sent.
        assertTrue(page.findViewById<View>(R.id.imgCheckCaptcha).visibility != View.VISIBLE)
        // The default verification asks for the withdrawal password and the SMS code sent to the member's phone.
        shadowOf(app).grantPermissions(Manifest.permission.RECEIVE_SMS)
        page.findViewById<View>(R.id.btnCaptchaSend).performClick()
        // Waits for both the code standIn stored under member01's phone and the code entry dialog.
        assertTrue(Flow.runUntil { AccountArea.state(standIn).codes["0812345601"] != null && Flow.dialog()?.findViewById<View>(R.id.tvCaptchaMain) != null })
        // Types standIn's stored code into the dialog's field.
        Flow.dialog()!!.findViewById<TextView>(R.id.tvCaptchaMain).text = AccountArea.state(standIn).codes["0812345601"]
        assertTrue(Flow.runUntil { page.findViewById<View>(R.id.imgCheckCaptcha).visibility == View.VISIBLE })
        assertTrue(!page.findViewById<View>(R.id.tvCaptchaSend).isShown)
        // Waits up to 15 s for the code dialog to close by itself.
        assertTrue(Flow.runUntil(15_000) { Flow.dialog() == null })
        // Fills the form with the recipient account, the name "Two" given to member02, the
        // withdrawal password and 300 points, waits 1200 ms, then submits.
        fun send(account: String) {
            page.findViewById<EditText>(R.id.editAccount).setText(account)
            page.findViewById<EditText>(R.id.editName).setText("Two")
            page.findViewById<EditText>(R.id.editPwd).setText("246810")
            page.findViewById<TextView>(R.id.tvPoint).text = "300"
            Flow.runUntil(1_200) { false }
            page.findViewById<View>(R.id.btnSubmit).performClick()
        }
        // The unknown account must bring the nothing-found message, and no
        // CreateMemberFundTransferLog request may reach standIn.
        send("nobody9")
        confirmMessage(app.getString(R.string.member_transfer_account_nothing))
        assertTrue(standIn.received("CreateMemberFundTransferLog").isEmpty())
        send("member02")
        // compareTo ignores BigDecimal scale, so 700 and 700.00 count as equal, while equals would
        // not.
        assertTrue(Flow.runUntil { standIn.members["member01"]!!.balance.compareTo(BigDecimal(700)) == 0 })
        // 50 + 300 = 350 on the receiving side.
        assertEquals(0, standIn.members["member02"]!!.balance.compareTo(BigDecimal(350)))
    }

    @Test
    fun bonusRecordsListTheMembersBalanceChangesPageByPage() {
        // Adds twelve deposits, B1 to B12, with amounts 1 to 12, all stamped with the current
        // local time in the yyyy-MM-ddTHH:mm:ss pattern.
        val member = standIn.members["member01"]!!
        val records = MoneyArea.records(MoneyArea.state(standIn), member)
        val now = java.text.SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", java.util.Locale.US).format(java.util.Date())
        for (i in 1..12) records += MoneyArea.Record("B$i", MoneyArea.DEPOSIT, 1, BigDecimal(i), member.balance, now, "member01", "")
        val main = memberCentre()
        clickText(main, app.getString(R.string.member_menu_account_record))
        clickText(main, app.getString(R.string.member_menu_points))
        val list = { shown(main)?.view?.findViewById<RecyclerView>(R.id.rvBonus) }
        // The first page holds 10 of the 12 records.
        assertTrue(Flow.runUntil { list()?.adapter?.itemCount == 10 })
        assertTrue(Flow.texts(list()!!).contains("B12"))
        val scroll = shown(main)!!.requireView().findViewById<NestedScrollView>(R.id.scrollView)
        // The child's height minus the viewport's height is the furthest scroll offset; reaching
        // the bottom must load the remaining 2 records, making 12.
        scroll.scrollTo(0, scroll.getChildAt(0).measuredHeight - scroll.measuredHeight)
        assertTrue(Flow.runUntil { list()?.adapter?.itemCount == 12 })
    }

    /** Drags across the dots [dots] (row * 3 + column) of the pattern view. */
    private fun draw(view: View, vararg dots: Int) {
        // Touches the middle of a dot's cell in a 3 by 3 grid. For dot 5, the column is 5 % 3 = 2
        // and the row is 5 / 3 = 1, so x = 2.5 * width / 3 and y = 1.5 * height / 3.
        fun at(action: Int, dot: Int) = view.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action,
            (dot % 3 + 0.5f) * view.width / 3, (dot / 3 + 0.5f) * view.height / 3, 0))
        // DOWN on the first dot, MOVE through every later dot including the last, then UP on the
        // last dot.
        at(MotionEvent.ACTION_DOWN, dots.first())
        dots.drop(1).forEach { at(MotionEvent.ACTION_MOVE, it) }
        at(MotionEvent.ACTION_UP, dots.last())
        Flow.runUntil(300) { false }
    }

    @Test
    fun quickLoginPatternIsSavedWhenDrawnTwiceAlikeAndRefusedWhenTheDrawingsDiffer() {
        val main = memberCentre()
        clickText(main, app.getString(R.string.member_menu_quick_login))
        assertTrue(Flow.runUntil { main.findViewById<View>(R.id.quickloginsetting_patternlock_usage) != null })
        val usage = main.findViewById<ImageView>(R.id.quickloginsetting_patternlock_usage)
        // The drawable before the tap, kept so the tick can be seen to change.
        val unticked = usage.drawable?.current
        clickText(main, app.getString(R.string.login_kind_pattern))
        assertTrue("the pattern check box shows its tick", usage.isSelected && usage.drawable?.current != unticked)
        assertTrue(Flow.runUntil { Flow.dialog()?.findViewById<View>(R.id.quickloginsetting_patterndialog_patternlock) != null })
        val dialog = Flow.dialog()!!
        val lock = dialog.findViewById<View>(R.id.quickloginsetting_patterndialog_patternlock)
        val title = dialog.findViewById<TextView>(R.id.quickloginsetting_patterndialog_title)
        val confirm = dialog.findViewById<View>(R.id.quickloginsetting_patterndialog_confirm)
        // draw computes its points from the view's size, so with a width of 0 every touch would
        // land at x = 0.
        assertTrue(Flow.runUntil { lock.width > 0 })
        // Two different drawings (0,1,2,5 and then 0,3,6,7) must give the mismatch title and save
        // no pattern for member01.
        draw(lock, 0, 1, 2, 5)
        confirm.performClick()
        draw(lock, 0, 3, 6, 7)
        confirm.performClick()
        assertEquals(app.getString(R.string.quickLoginSetting_pattern_confirm_errorr), title.text.toString())
        assertTrue(!QuickLoginLockHelper(app).haveLockProfileByAcc("member01", QuickLoginLockHelper.Type.PATTERNLOCK))
        // Lets 2500 ms pass after the mismatch before drawing again.
        Flow.runUntil(2_500) { false }
        // This drawing matches the first one, so the pattern is saved.
        draw(lock, 0, 1, 2, 5)
        confirm.performClick()
        confirmMessage(app.getString(R.string.quickLoginSetting_setComplete))
        val helper = QuickLoginLockHelper(app)
        // The saved pattern is checked against the SHA-1 of the dot indices joined by dashes, here
        // "0-1-2-5".
        assertTrue(helper.isLockPatternCorrect("member01", QuickLoginLockHelper.Type.PATTERNLOCK, KeyStoreHelper.toSha1("0-1-2-5")))
    }

    @Test
    fun theAutoTransferSettingIsSavedOnTheStandIn() {
        val main = memberCentre()
        clickText(main, app.getString(R.string.member_menu_transfer_setting))
        assertTrue(Flow.runUntil { main.findViewById<View>(R.id.imgKu)?.isShown == true })
        Flow.runUntil(1_000) { false }
        val ku = main.findViewById<View>(R.id.imgKu)
        // The saved GameII flag must be the opposite of imgKu's state before the tap, whichever
        // state it started in.
        val before = ku.isSelected
        ku.performClick()
        main.findViewById<View>(R.id.btnSettingSubmit).performClick()
        assertTrue(dialogTexts().toString(), Flow.runUntil { MoneyArea.state(standIn).transferSettings["member01"] != null })
        assertEquals(!before, MoneyArea.state(standIn).transferSettings["member01"]!!.get("GameII").asBoolean)
    }

    @Test
    fun platformTransferMovesAnAmountToAGameAndAllBackAndTheRecordsShowBoth() {
        // member01 starts with an empty SPORT wallet, so the 200 moved there can be read back
        // exactly.
        LoginArea.state(standIn).wallets["member01"] = java.util.concurrent.ConcurrentHashMap(mapOf("SPORT" to BigDecimal.ZERO))
        val main = signedInShell("member01", "pass1234")
        main.findViewById<View>(R.id.llFooterTransfer).performClick()
        assertTrue(Flow.runUntil { main.findViewById<View>(R.id.rlTransferOutput)?.isShown == true })
        Flow.runUntil(2_000) { false }
        main.findViewById<View>(R.id.rlTransferOutput).performClick()
        // Waits until the selector dialog's target list shows SPORT.
        assertTrue(Flow.runUntil { Flow.dialog()?.findViewById<RecyclerView>(R.id.rvTransferIn)?.let { Flow.texts(it).contains("SPORT") } == true })
        val dialog = Flow.dialog()!!
        Flow.runUntil(1_000) { false }
        // The source is the member wallet and the target is SPORT, then the selection is finished.
        clickIn(dialog.findViewById(R.id.rvTransferOut), app.getString(R.string.fast_trans_service_member), settle = 500)
        clickIn(dialog.findViewById(R.id.rvTransferIn), "SPORT", settle = 500)
        clickIn(dialog.window!!.decorView, app.getString(R.string.platform_trans_selector_finish), settle = 1_500)
        // The amount is set straight on the text view instead of being typed.
        main.findViewById<TextView>(R.id.tvTransAmount).text = "200"
        clickText(main, app.getString(R.string.platform_trans_submit))
        val member = standIn.members["member01"]!!
        val sport = { LoginArea.state(standIn).wallets["member01"]!!["SPORT"]!! }
        // The stand-in lowers the balance, then fills the game wallet: wait for both.
        assertTrue(dialogTexts().toString(), Flow.runUntil { member.balance.compareTo(BigDecimal(800)) == 0 && sport().signum() > 0 })
        assertEquals(0, sport().compareTo(BigDecimal(200)))
        Flow.runUntil(1_000) { false }
        // The ?. calls do nothing when no result dialog is showing.
        Flow.dialog()?.findViewById<View>(R.id.btnConfirm)?.performClick()
        clickText(main, app.getString(R.string.fast_trans_dialog_all_back_to_member))
        // The all-back action must return the 200 and bring the balance back to 1000.
        assertTrue(dialogTexts().toString(), Flow.runUntil { member.balance.compareTo(BigDecimal(1000)) == 0 })
        Flow.runUntil(1_000) { false }
        Flow.dialog()?.findViewById<View>(R.id.btnConfirm)?.performClick()
        Flow.runUntil(1_500) { false }
        main.findViewById<View>(R.id.vHistory).performClick()
        val history = { main.findViewById<android.view.ViewGroup>(R.id.linearHistoryItems) }
        // Two history rows are expected, one for the transfer out and one for the transfer back;
        // the failure message carries the row count, the number of history requests and the dialog
        // texts.
        assertTrue("${history()?.childCount} ${standIn.received("GetPlatformTransactionLogByConditionSimple").size} ${dialogTexts()}",
            Flow.runUntil { history()?.childCount == 2 })
    }

    /** A deposit and a withdrawal among the member's records, then the member centre's trade records page once its tabs show. */
    private fun tradeRecords(): MainActivityKt {
        val member = standIn.members["member01"]!!
        val now = java.text.SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", java.util.Locale.US).format(java.util.Date())
        // A deposit of 100 through BCA and a withdrawal of -50 through BRI, both dated now.
        MoneyArea.records(MoneyArea.state(standIn), member) += listOf(
            MoneyArea.Record("D1", MoneyArea.DEPOSIT, 1, BigDecimal(100), member.balance, now, "member01", "BCA"),
            MoneyArea.Record("W1", MoneyArea.WITHDRAWAL, 1, BigDecimal(-50), member.balance, now, "member01", "BRI"))
        val main = memberCentre()
        clickText(main, app.getString(R.string.member_menu_account_record))
        clickText(main, app.getString(R.string.main_record))
        // The vNow tab existing is taken as the page being ready.
        assertTrue(Flow.runUntil { shown(main)?.view?.findViewById<View>(R.id.vNow) != null })
        Flow.runUntil(1_500) { false }
        return main
    }

    @Test
    fun tradeRecordsListTheMembersDepositsAndWithdrawals() {
        // The page opens on the unfinished records (none here), then the finished tab lists both.
        val main = tradeRecords()
        // Gives null when there is no list or adapter yet; the next line counts that as 0.
        val trades = { shown(main)?.view?.findViewById<RecyclerView>(R.id.rvTrade)?.adapter?.itemCount }
        assertEquals(0, trades() ?: 0)
        shown(main)!!.requireView().findViewById<View>(R.id.vNow).performClick()
        assertTrue("${shown(main)} ${trades()} ${dialogTexts()}", Flow.runUntil { trades() == 2 })
        // The test expects exactly two wallet-sum requests by this point.
        assertEquals(2, standIn.received("GetMemberWalletSumLogByCondition").size)
    }

    /** The member's gallery: content://net.ku.ku.test.gallery/<name> is a picture of that name. */
    class Gallery : android.content.ContentProvider() {
        /**
         * Each query returns one row whose display name is the URI's last path segment and whose
         * size is 100, so only the name's extension tells pictures apart; writes change nothing.
         */
        override fun onCreate() = true
        override fun query(uri: android.net.Uri, p: Array<String>?, s: String?, a: Array<String>?, o: String?) =
            android.database.MatrixCursor(arrayOf(android.provider.OpenableColumns.DISPLAY_NAME, android.provider.OpenableColumns.SIZE))
                .apply { addRow(arrayOf<Any?>(uri.lastPathSegment, 100L)) }
        override fun getType(uri: android.net.Uri) = "image/*"
        override fun insert(uri: android.net.Uri, v: android.content.ContentValues?): android.net.Uri? = null
        override fun delete(uri: android.net.Uri, s: String?, a: Array<String>?) = 0
        override fun update(uri: android.net.Uri, v: android.content.ContentValues?, s: String?, a: Array<String>?) = 0
    }

    @Test
    fun aTradeRecordUploadAcceptsOnlyJpgPngOrJpeg() {
        val main = tradeRecords()
        shown(main)!!.requireView().findViewById<View>(R.id.vNow).performClick()
        val rows = { shown(main)?.view?.findViewById<RecyclerView>(R.id.rvTrade) }
        // Finds the first shown upload label among the list's laid-out children, or null if none
        // is shown.
        val upload = { rows()?.let { rv -> (0 until rv.childCount).firstNotNullOfOrNull { rv.getChildAt(it).findViewById<View>(R.id.tvUploadAccount)?.takeIf { it.isShown } } } }
        assertTrue(Flow.runUntil { rows()?.adapter?.itemCount == 2 })
        Flow.runUntil(1_000) { false }
        // Under Robolectric the list in its scroll view gets no layout pass of its own: lay its rows out.
        val rv = rows()!!
        // Measures at an exact width of 1080 with an unspecified height, so every row fits, then
        // lays the list out at that size.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED))
        rv.layout(rv.left, rv.top, rv.left + 1080, rv.top + rv.measuredHeight)
        assertTrue(Flow.runUntil { upload() != null })
        // Registers Gallery under the authority that pick's URIs use.
        org.robolectric.Robolectric.buildContentProvider(Gallery::class.java).create("net.ku.ku.test.gallery")
        upload()!!.performClick()
        assertTrue(Flow.runUntil { ShadowDialog.getShownDialogs().any { it is net.ku.ku.dialog.UploadDetailsDialog && it.isShowing } })
        val dialog = ShadowDialog.getShownDialogs().last { it is net.ku.ku.dialog.UploadDetailsDialog }
        // Taps the album button, then answers the activity it started with RESULT_OK and a Gallery
        // URI for the given name.
        fun pick(name: String) {
            Flow.runUntil(1_100) { false }
            dialog.findViewById<View>(R.id.tvAlbum).performClick()
            val started = shadowOf(main).nextStartedActivityForResult
            shadowOf(main).receiveResult(started.intent, android.app.Activity.RESULT_OK,
                android.content.Intent().setData(android.net.Uri.parse("content://net.ku.ku.test.gallery/$name")))
            Flow.runUntil(500) { false }
        }
        val shownTexts = { ShadowDialog.getShownDialogs().filter { it.isShowing }.flatMap { Flow.texts(it.window!!.decorView) } }
        // A .gif must bring the upload limit message and leave submit disabled.
        pick("receipt.gif")
        assertTrue(shownTexts().toString(), shownTexts().contains(app.getString(R.string.dialog_upload_limit)))
        assertTrue(!dialog.findViewById<View>(R.id.btnSubmit).isEnabled)
        // A .png must enable submit.
        pick("receipt.png")
        assertTrue(Flow.runUntil { dialog.findViewById<View>(R.id.btnSubmit).isEnabled })
    }

    @Test
    fun aBonusTabKeepsItsOwnWeekWhenTheOtherTabsAnswerComesLate() {
        // Each answer is one record named after the week asked for; the first (this week's) waits for the gate.
        val gate = java.util.concurrent.CountDownLatch(1)
        // getAndSet makes only the first request wait on the gate, for at most 20 s; later
        // requests answer at once.
        val first = java.util.concurrent.atomic.AtomicBoolean(true)
        standIn.api("GetMemberBalanceSummaryChangeRecord") { call ->
            if (first.getAndSet(false)) gate.await(20, java.util.concurrent.TimeUnit.SECONDS)
            standIn.data(mapOf("Data" to listOf(mapOf("ChangeType" to 1, "CreateTime" to call.str("RecordTimeStart") + "T10:00:00", "AccountID" to "member01",
                "Balance_BeforeTransaction" to 0, "Balance_AfterTransaction" to 1, "Balance_GapValue" to 1, "TransactionNo" to "From " + call.str("RecordTimeStart"),
                "SourceServiceID" to "", "TargetServiceID" to "", "Note" to "", "Description" to "")),
                "Pager" to mapOf("PageNumber" to 1, "PageCount" to 1, "HasNextPage" to false, "IsLastPage" to true)))
        }
        val main = memberCentre()
        clickText(main, app.getString(R.string.member_menu_account_record))
        clickText(main, app.getString(R.string.member_menu_points))
        // The record names to expect, one per request in the order they arrived.
        val asked = { standIn.received("GetMemberBalanceSummaryChangeRecord").map { "From " + it.str("RecordTimeStart") } }
        assertTrue(Flow.runUntil { shown(main)?.view?.findViewById<View>(R.id.vLastWeek) != null && asked().isNotEmpty() })
        // Switches to last week while the first request is still held at the gate.
        shown(main)!!.requireView().findViewById<View>(R.id.vLastWeek).performClick()
        val listed = { shown(main)?.view?.findViewById<RecyclerView>(R.id.rvBonus)?.let { Flow.texts(it) }.orEmpty().filter { it.startsWith("From ") } }
        // The second request's record must be the only one listed.
        assertTrue(Flow.runUntil { asked().size == 2 && listed() == listOf(asked()[1]) })
        // This week's answer arrives now, while last week's tab is shown.
        gate.countDown()
        Flow.runUntil(2_000) { false }
        // After the late answer, the list must still show only last week's record.
        assertEquals(listOf(asked()[1]), listed())
    }

    /** The member centre closes while the member is in it. */
    private fun closeTheMemberCentre() = standIn.api("GetMemberCenterSwitch") { call ->
        standIn.data(AccountArea.registration(standIn, call.member!!) + mapOf("IsMemberCenter" to false,
            "IsBankAccountIdentityVerify" to true, "IsIdentityVerifyOverMax" to false, "IsBankAccountAttribution" to true,
            "CellPhone" to call.member!!.cellPhone, "AdditionallyStatus" to 1))
    }

    @Test
    fun thePasswordPageShowsTheMaintenanceNoticeWhenTheMemberCentreIsClosed() {
        // The centre opens before the switch is replaced, so only the later page opening sees it
        // closed.
        val main = memberCentre()
        closeTheMemberCentre()
        clickText(main, app.getString(R.string.main_modify_psd))
        assertTrue(Flow.runUntil { Flow.texts(main.findViewById(R.id.rlContentDialog)).contains(app.getString(R.string.main_memberCenter_tip_message)) })
    }

    @Test
    fun theProfilePageShowsTheMaintenanceNoticeWhenTheMemberCentreIsClosed() {
        val main = memberCentre()
        closeTheMemberCentre()
        clickText(main, app.getString(R.string.member_profile_main_profile))
        // The profile page still asks for the withdrawal password before the notice shows.
        verifyWithdrawalPassword()
        assertTrue(Flow.runUntil { Flow.texts(main.findViewById(R.id.rlContentDialog)).contains(app.getString(R.string.main_memberCenter_tip_message)) })
    }
}
