package net.ku.ku.activity

import android.view.View
import android.webkit.WebView
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import java.math.BigDecimal
import net.ku.ku.R
import net.ku.ku.StandInTest
import net.ku.ku.util.MxSharedPreferences
import net.ku.ku.value.Key
import net.ku.ku.activity.deposit.fragment.DepositDetailIdFragment
import net.ku.ku.activity.deposit.DepositExampleActivity
import net.ku.ku.activity.deposit.fragment.DepositBankSelectFragmentKt
import net.ku.ku.activity.deposit.fragment.DepositFragment
import net.ku.ku.activity.deposit.fragment.DepositQRDialogFragmentKt
import net.ku.ku.activity.deposit.fragment.DepositRecordFragment
import net.ku.ku.activity.deposit.dialogFragment.RebatePollingDialogFragment
import net.ku.ku.data.api.request.GetMemberDepositLogRebateByTransactionNumberReq
import net.ku.ku.dialog.UploadDetailsDialog
import net.ku.ku.activity.main.MainActivityKt
import net.ku.ku.clickIn
import net.ku.ku.clickText
import net.ku.ku.signedInShell
import net.ku.ku.standin.AccountArea
import net.ku.ku.standin.DepositArea
import net.ku.ku.standin.Flow
import net.ku.ku.standin.MoneyArea
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The deposit jobs, each from the main shell's deposit entry against the stand-in. */
@RunWith(RobolectricTestRunner::class)
class DepositJobsTest : StandInTest() {
    /**
     * Runs before each test; the rebate test expects the balance of 1000 given here to become 1500
     * once a 500 rebate is credited.
     */
    @Before
    fun setUp() {
        // A member who has done the registration steps: a phone and the supplementary registration.
        standIn.addMember("depo01", "pass1234", BigDecimal(1000), "0812345678")
        // Same name as the card holder in the ATM test's saved card.
        AccountArea.state(standIn).accountNames["depo01"] = "Depo Member"
    }

    /**
     * The first fragment of type F that is currently visible, or null; reified lets the filter use
     * F at run time, and attached fragments that are not visible are skipped.
     */
    private inline fun <reified F : Fragment> shown(main: MainActivityKt): F? =
        main.supportFragmentManager.fragments.filterIsInstance<F>().firstOrNull { it.isVisible }

    /** The shell, then its footer's deposit entry: the deposit page once its data has loaded. */
    private fun depositPage(): Pair<MainActivityKt, DepositFragment> {
        val main = signedInShell("depo01", "pass1234")
        main.findViewById<View>(R.id.llFooterNewDeposit).performClick()
        // Waits until the visible DepositFragment's view has any text, taken as its data having
        // loaded.
        assertTrue(Flow.runUntil { shown<DepositFragment>(main)?.let { Flow.texts(it.requireView()).isNotEmpty() } == true })
        // Then two more seconds with a predicate that is never true, so remaining loads finish
        // before tests read the page.
        Flow.runUntil(2_000) { false }
        // The !! fails the test if no deposit page is visible.
        return main to shown<DepositFragment>(main)!!
    }

    @Test
    fun depositHomeListsTheOfferedMethodsAndShowsAMethodsNews() {
        MoneyArea.state(standIn).methods.removeIf { it.type == 103 }
        // A news item tied to method 104; opening the ATM method must show its title in a dialog,
        // just as the ATM test's order carries DepositType 104.
        DepositArea.state(standIn).news += DepositArea.News("N1", "ATM news", "Banks are slow today", listOf(104))
        val (main, page) = depositPage()
        val texts = Flow.texts(page.requireView())
        // Each of the four remaining method names must appear among the page's texts.
        for (name in listOf(R.string.deposit_online, R.string.deposit_scan_qr_code, R.string.deposit_atm_pay, R.string.deposit_net_bank))
            assertTrue(texts.contains(app.getString(name)))
        assertFalse(texts.contains(app.getString(R.string.deposit_wire_trans_pay)))
        clickText(main, app.getString(R.string.deposit_atm_pay))
        assertTrue(Flow.runUntil { Flow.dialog()?.let { Flow.texts(it.window!!.decorView).contains("ATM news") } == true })
    }

    @Test
    fun anAtmDepositCreatesTheOrderWithinTheLimitsAndShowsItsPayeeAndAmount() {
        // The member's one saved card; its account number is what the order's PayerAccountNo must
        // carry.
        MoneyArea.state(standIn).cards["depo01"] = mutableListOf(MoneyArea.Card("card-1", "BRI", "1234567890", "Depo Member", ""))
        val (main, _) = depositPage()
        clickText(main, app.getString(R.string.deposit_atm_pay))
        assertTrue(Flow.runUntil { shown<DepositDetailIdFragment>(main)?.view?.findViewById<View>(R.id.rlBankType) != null })
        val form = shown<DepositDetailIdFragment>(main)!!.requireView()
        Flow.runUntil(1_000) { false }
        form.findViewById<View>(R.id.rlBankType).performClick()
        // The bank list dialog has up to 15 s to show BCA.
        assertTrue(Flow.runUntil(15_000) { Flow.dialog()?.let { Flow.texts(it.window!!.decorView).contains("BCA") } == true })
        clickIn(Flow.dialog()!!.window!!.decorView, "BCA", settle = 500)
        assertEquals("Payee 104", form.findViewById<TextView>(R.id.tvAccount).text.toString())
        assertEquals("77000104", form.findViewById<TextView>(R.id.tvAccountID).text.toString())
        val amount = form.findViewById<TextView>(R.id.tvDepositAmount)
        val submit = form.findViewById<View>(R.id.btnBankAccountSubmit)
        // Empty, then above the method's limit of 50000: the form refuses both.
        assertFalse(submit.isEnabled)
        // Setting the text alone re-evaluates the button: 60000 is above the limit of 50000 so
        // submit stays disabled, while 100 enables it.
        amount.text = "60000"
        assertFalse(submit.isEnabled)
        amount.text = "100"
        assertTrue(submit.isEnabled)
        submit.performClick()
        assertTrue(Flow.runUntil { MoneyArea.state(standIn).orders.isNotEmpty() })
        // single() fails if the create request was sent more than once.
        val sent = standIn.received("CreateMemberDepositLog").single().body
        assertEquals(104, sent.get("DepositType").asInt)
        assertEquals("1234567890", sent.get("PayerAccountNo").asString)
        // compareTo rather than equals, so a BigDecimal scale difference such as 100 against
        // 100.00 does not fail the check.
        assertEquals(0, MoneyArea.state(standIn).orders.single().amount.compareTo(BigDecimal(100)))
        // The submitted-order panel shows the order's amount.
        assertTrue(Flow.runUntil { main.findViewById<TextView>(R.id.tvAmount)?.let { it.isShown && it.text.toString() == "100" } == true })
        // Its confirm, once the member has transferred, tells them the deposit is on its way.
        clickText(main, app.getString(R.string.dialog_confirm))
        assertTrue(Flow.runUntil { Flow.dialog()?.let { Flow.texts(it.window!!.decorView).contains(app.getString(R.string.deposit_alipay_dialog_success_content)) } == true })
    }

    /** The deposit page, then the method [method] for [amount]: the payment list's first bank chosen and gone on with. */
    private fun payThroughTheFirstBank(method: Int, amount: String): MainActivityKt {
        val (main, _) = depositPage()
        clickText(main, app.getString(method))
        // Waits for the chosen method's detail form to be visible with its submit button.
        assertTrue(Flow.runUntil { shown<DepositDetailIdFragment>(main)?.view?.findViewById<View>(R.id.btnSubmit) != null })
        val form = shown<DepositDetailIdFragment>(main)!!.requireView()
        form.findViewById<TextView>(R.id.tvDepositAmount).text = amount
        form.findViewById<View>(R.id.btnSubmit).performClick()
        // The payment list (bank logo tiles): choose the first bank and go.
        val bankList = { main.supportFragmentManager.fragments.filterIsInstance<DepositBankSelectFragmentKt>().firstOrNull()?.view?.findViewById<RecyclerView>(R.id.rvBank) }
        // Passes once at least one bank tile is laid out.
        assertTrue(Flow.runUntil { (bankList()?.childCount ?: 0) > 0 })
        val banks = main.supportFragmentManager.fragments.filterIsInstance<DepositBankSelectFragmentKt>().first().requireView()
        // Go opens once a bank is chosen.
        assertFalse(banks.findViewById<View>(R.id.btnSubmit).isEnabled)
        // Clicking the first tile selects it, and go is then pressed without checking again
        // whether it is enabled.
        bankList()!!.getChildAt(0).performClick()
        banks.findViewById<View>(R.id.btnSubmit).performClick()
        return main
    }

    @Test
    fun anOnlinePayOrderOpensItsRecordPageAndCancelRemovesIt() {
        // An online payment of 200 ends on the record page; the test waits for its amount text.
        val main = payThroughTheFirstBank(R.string.deposit_online, "200")
        assertTrue(Flow.runUntil { shown<DepositRecordFragment>(main)?.view?.findViewById<TextView>(R.id.tvAmount)?.text?.isNotEmpty() == true })
        val order = MoneyArea.state(standIn).orders.single()
        assertEquals(106, order.type)
        val record = shown<DepositRecordFragment>(main)!!.requireView()
        assertEquals("BCA", record.findViewById<TextView>(R.id.tvBank).text.toString())
        assertTrue(record.findViewById<TextView>(R.id.tvAmount).text.contains("200"))
        // Cancel asks for confirmation; the 500 ms run lets the dialog appear before its confirm
        // is clicked.
        record.findViewById<View>(R.id.btnCancel).performClick()
        Flow.runUntil(500) { false }
        Flow.dialog()!!.findViewById<View>(R.id.btnConfirm).performClick()
        assertTrue(Flow.runUntil { MoneyArea.state(standIn).orders.isEmpty() })
        // The cancel request gives OBA as the Payway for this order.
        assertEquals("OBA", standIn.received("UpdateMemberDepositLogCancel").single().body.get("Payway").asString)
        // The cancel notice closes itself and the deposit detail page comes back.
        assertTrue(Flow.runUntil(15_000) { shown<DepositRecordFragment>(main) == null && shown<DepositDetailIdFragment>(main) != null })
    }

    @Test
    fun aQrDepositShowsTheCodeWithItsAmountAndCountdown() {
        // The QR method goes through the same bank choice and ends in the QR dialog fragment,
        // whose seconds text fills once the countdown runs.
        val main = payThroughTheFirstBank(R.string.deposit_scan_qr_code, "300")
        val qr = { main.supportFragmentManager.fragments.filterIsInstance<DepositQRDialogFragmentKt>().firstOrNull()?.view }
        assertTrue(Flow.runUntil { qr()?.findViewById<TextView>(R.id.tvSeconds)?.text?.isNotEmpty() == true })
        assertEquals(115, MoneyArea.state(standIn).orders.single().type)
        assertTrue(qr()!!.findViewById<TextView>(R.id.tvAmt).text.contains("300"))
        assertTrue(qr()!!.findViewById<View>(R.id.imgQRCode).isShown)
    }

    @Test
    fun theExampleOfAMethodOpensItsHelpPageOnTheWebDomain() {
        val (_, page) = depositPage()
        // The ATM row (third of the five methods on offer): its example icon.
        val tutorial = page.requireView().findViewById<RecyclerView>(R.id.rvCategory).getChildAt(2).findViewById<ImageView>(R.id.tvTutorial)
        // The message is shown only if the icon has no drawable.
        assertTrue("the example icon shows something", tutorial.drawable != null)
        tutorial.performClick()
        val example = Flow.next() as DepositExampleActivity
        // The help page is read from the WebView shadow's last loaded URL.
        val url = shadowOf(example.findViewById<WebView>(R.id.webView)).lastLoadedUrl
        // The URL must start with the web domain stored under Key.WebDomain; the URL itself is the
        // assertion message.
        assertTrue(url, url.startsWith(MxSharedPreferences.getSpString(app, Key.WebDomain.toString())) && url.contains("localhost"))
        // The query lists the offered method types in page order, 106, 115, 104, 101, 103: five,
        // with 104 third, matching the index 2 used for the ATM row.
        assertTrue(url, url.endsWith("/Mobile/Home/DepositWebAtmExample?Deposit=106,115,104,101,103"))
    }

    /** The member's open rebate order of 500 on the stand-in, its polling page opened as the deposit page opens it, once matched. */
    private fun matchedRebateOrder(): Triple<MainActivityKt, MoneyArea.Order, () -> View?> {
        val money = MoneyArea.state(standIn)
        val order = MoneyArea.Order(money.number("R"), "depo01", MoneyArea.REBATE, BigDecimal(500), "BCA", money.rebatePayee.payeeNo).also { money.orders += it }
        val (main, _) = depositPage()
        // Opens the polling page as the deposit page does, with a request under key REQ carrying
        // the order's number.
        main.goRebatePage(android.os.Bundle().apply { putParcelable("REQ", GetMemberDepositLogRebateByTransactionNumberReq(order.number)) })
        // Re-reads the fragment by tag goRebatePage on every call, so it sees the latest view, or
        // null before the fragment is added.
        val page = { (main.supportFragmentManager.findFragmentByTag("goRebatePage") as? RebatePollingDialogFragment)?.view }
        // No cancel button until the order is matched and the member may still cancel it.
        assertTrue(Flow.runUntil { page() != null })
        assertEquals(View.GONE, page()!!.findViewById<View>(R.id.btnCancelPay).visibility)
        // Nor the payee and its copy buttons (the rebate_polling_type7 group).
        assertTrue(Flow.runUntil { page()!!.findViewById<View>(R.id.btnPayNumber).visibility == View.GONE })
        // Matched on the stand-in's next poll: the payee to transfer to.
        assertTrue(Flow.runUntil(15_000) { shownText(page(), R.id.tvPayNumber) == "8800112233" })
        // The page is returned as the lambda, so callers keep re-reading the live view.
        return Triple(main, order, page)
    }

    /**
     * Text of the view with id under root, or null when root is null or the view is missing or not
     * shown, so a hidden field never equals an expected text.
     */
    private fun shownText(root: View?, id: Int) = root?.findViewById<TextView>(id)?.takeIf { it.isShown }?.text?.toString()

    @Test
    fun aRebateOrderIsFollowedFromMatchToCreditOnceItsScreenshotIsUploaded() {
        val (main, order, page) = matchedRebateOrder()
        fun text(id: Int) = shownText(page(), id)
        // Done waits for a screenshot.
        assertEquals("Rebate Payee", text(R.id.tvPayAccount))
        assertEquals("500", text(R.id.tvPoint))
        assertFalse(page()!!.findViewById<View>(R.id.btnDonePay).isEnabled)
        page()!!.findViewById<View>(R.id.btnUploadInfo).performClick()
        Flow.runUntil(500) { false }
        // The cast fails the test if a dialog other than UploadDetailsDialog is on top.
        val upload = Flow.dialog() as UploadDetailsDialog
        val resolver = shadowOf(app.contentResolver)
        // Simulates a gallery pick: the resolver shadow answers the uri's query with name and size
        // and serves the bytes as its stream, then the album button's ACTION_GET_CONTENT request
        // gets that uri back as its result.
        fun pick(name: String, bytes: ByteArray) {
            val uri = android.net.Uri.parse("content://gallery/$name")
            resolver.setCursor(uri, org.robolectric.fakes.RoboCursor().apply {
                setColumnNames(listOf(android.provider.OpenableColumns.DISPLAY_NAME, android.provider.OpenableColumns.SIZE))
                setResults(arrayOf(arrayOf<Any>(name, bytes.size.toLong())))
            })
            resolver.registerInputStreamSupplier(uri) { bytes.inputStream() }
            Flow.runUntil(1_100) { false }
            upload.findViewById<View>(R.id.tvAlbum).performClick()
            val asked = shadowOf(main).nextStartedActivityForResult
            assertEquals(android.content.Intent.ACTION_GET_CONTENT, asked.intent.action)
            shadowOf(main).receiveResult(asked.intent, android.app.Activity.RESULT_OK, android.content.Intent().setData(uri))
            Flow.runUntil(500) { false }
        }
        // An 8x8 RGB image written as PNG through javax.imageio on the JVM that runs the test.
        val png = java.io.ByteArrayOutputStream().also { javax.imageio.ImageIO.write(java.awt.image.BufferedImage(8, 8, java.awt.image.BufferedImage.TYPE_INT_RGB), "png", it) }.toByteArray()
        // A PNG screenshot is taken and sent.
        pick("slip.png", png)
        assertTrue(upload.findViewById<View>(R.id.btnSubmit).isEnabled)
        upload.findViewById<View>(R.id.btnSubmit).performClick()
        // Waits for both the UploadFiles request and done becoming enabled, as the test expects
        // done to open only after the upload.
        assertTrue(Flow.runUntil(15_000) { standIn.received("UploadFiles").isNotEmpty() && page()!!.findViewById<View>(R.id.btnDonePay).isEnabled })
        // The request's Files array carries the picked display name.
        assertEquals("slip.png", standIn.received("UploadFiles").single().body.getAsJsonArray("Files")[0].asJsonObject.get("FileName").asString)
        // Transfer reported: the stand-in confirms and credits it on a later poll.
        Flow.dialog()?.dismiss()
        page()!!.findViewById<View>(R.id.btnDonePay).performClick()
        assertTrue(Flow.runUntil(15_000) { text(R.id.tvStatusTip) == app.getString(R.string.deposit_rebate_success) })
        assertEquals(3, order.dealType)
        assertEquals(0, standIn.members["depo01"]!!.balance.compareTo(BigDecimal(1500)))
    }

    @Test
    fun aRebateOrderCancelledOnTheServerShowsAsFailedAndPollingStops() {
        val (_, order, page) = matchedRebateOrder()
        // The back office cancels the order: the next poll shows the failure and polling ends.
        order.dealType = 2
        assertTrue(Flow.runUntil(15_000) { shownText(page(), R.id.tvStatusTip) == app.getString(R.string.deposit_rebate_fail) })
        assertEquals(app.getString(R.string.deposit_rebate_error1), shownText(page(), R.id.tvTip))
        // Counts the polls made so far, runs 7 s more, and expects no new poll request, which
        // shows polling has stopped.
        val polls = standIn.received("GetMemberDepositLogRebateByTransactionNumber").size
        Flow.runUntil(7_000) { false }
        assertEquals(polls, standIn.received("GetMemberDepositLogRebateByTransactionNumber").size)
    }

    @Test
    fun aQrCodeOpenedWithoutAStartTimeLastsItsWholeTimeLimit() {
        // Signed in directly; the deposit page is never opened.
        val main = net.ku.ku.signedInShell("depo01", "pass1234")
        // The QR page for 300 with no start time: the limit of 300 s counts from its opening.
        main.goQrPage(android.os.Bundle().apply { putString("Amt", "300") })
        val qr = { main.supportFragmentManager.fragments.filterIsInstance<DepositQRDialogFragmentKt>().firstOrNull()?.view }
        assertTrue(Flow.runUntil { qr() != null })
        // Two seconds into the countdown the timer is still shown and the timeout tip is not.
        Flow.runUntil(2_000) { false }
        assertEquals(View.VISIBLE, qr()!!.findViewById<View>(R.id.rlTimer).visibility)
        assertFalse(qr()!!.findViewById<TextView>(R.id.tvTip).text.toString() == app.getString(R.string.deposit_qr_page_tip_timeout))
    }

    @Test
    fun aQrCodeWhoseTimeIsUpShowsTheTimeoutNotice() {
        val main = net.ku.ku.signedInShell("depo01", "pass1234")
        // A start time later than now counts as no time left, so the countdown ends at once.
        main.goQrPage(android.os.Bundle().apply { putString("Amt", "300"); putLong("QrTimeLimitInput", android.os.SystemClock.elapsedRealtime() + 600_000) })
        val qr = { main.supportFragmentManager.fragments.filterIsInstance<DepositQRDialogFragmentKt>().firstOrNull()?.view }
        // The timeout tip appears, and a second later the QR image is still shown.
        assertTrue(Flow.runUntil { qr()?.findViewById<TextView>(R.id.tvTip)?.text?.toString() == app.getString(R.string.deposit_qr_page_tip_timeout) })
        Flow.runUntil(1_000) { false }
        assertTrue(qr()!!.findViewById<View>(R.id.imgQRCode).isShown)
    }
}
