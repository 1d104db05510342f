package net.ku.ku.activity

import android.Manifest
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.Fragment
import java.math.BigDecimal
import net.ku.ku.R
import net.ku.ku.StandInTest
import net.ku.ku.activity.main.MainActivityKt
import net.ku.ku.activity.withdrawals.fragment.AddCreditCardIdFragment
import net.ku.ku.activity.withdrawals.fragment.BaseWithdrawalsFragmentKt
import net.ku.ku.activity.withdrawals.fragment.WithdrawalsFragmentKt
import net.ku.ku.clickIn
import net.ku.ku.confirmDialog
import net.ku.ku.signedInShell
import net.ku.ku.standin.AccountArea
import net.ku.ku.standin.Flow
import net.ku.ku.standin.MoneyArea
import net.ku.ku.standin.StandIn
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The withdrawal jobs, each from the main shell's withdrawal entry against the stand-in. */
@RunWith(RobolectricTestRunner::class)
class WithdrawalJobsTest : StandInTest() {
    private lateinit var member: StandIn.Member
    private val money get() = MoneyArea.state(standIn)

    @Before
    fun setUp() {
        member = standIn.addMember("payout01", "pass1234", BigDecimal(1000), "0812345602")
        money.withdrawalPasswords["payout01"] = "246810"
        AccountArea.state(standIn).accountNames["payout01"] = "Payout One"
    }

    private fun page(main: MainActivityKt): Fragment? =
        (main.supportFragmentManager.findFragmentById(R.id.flMain) as? BaseWithdrawalsFragmentKt)?.childFragmentManager?.findFragmentById(R.id.flWithdrawals)

    private fun withdrawals(): MainActivityKt {
        val main = signedInShell("payout01", "pass1234")
        main.findViewById<View>(R.id.llFooterNewWithdrawal).performClick()
        assertTrue(Flow.runUntil { page(main)?.isResumed == true })
        Flow.runUntil(2_000) { false }
        return main
    }

    private fun submit(main: MainActivityKt, amount: String, password: String) {
        Flow.runUntil(1_100) { false }
        val form = page(main)!!.requireView()
        form.findViewById<TextView>(R.id.tvWithdrawalAmount).text = amount
        form.findViewById<EditText>(R.id.editWithdrawalPWD).setText(password)
        form.findViewById<View>(R.id.btnSubmit).performClick()
        Flow.runUntil(1_000) { false }
    }

    private fun addCard() {
        money.cards.getOrPut("payout01") { java.util.concurrent.CopyOnWriteArrayList() } +=
            MoneyArea.Card("card-1", "BCA", "1234567890", "payout01", "Jakarta")
    }

    private fun dialogShows(text: String) = Flow.runUntil(15_000) { Flow.dialog()?.let { Flow.texts(it.window!!.decorView) }.orEmpty().any { text in it } }

    @Test
    fun bankCardWithdrawalLowersTheBalance() {
        addCard()
        val main = withdrawals()
        assertTrue(page(main) is WithdrawalsFragmentKt)
        submit(main, "300", "246810")
        assertTrue(Flow.runUntil { standIn.received("CreateMemberWithdrawalLogAccountBook").isNotEmpty() })
        assertTrue(Flow.runUntil { member.balance.compareTo(BigDecimal(700)) == 0 })
        assertTrue(dialogShows(app.getString(R.string.withdrawals_dialog_create_account_book_success)))
    }

    @Test
    fun withdrawalFormRefusesNoPasswordOrAnAmountOutsideTheLimitsAndOffersTheWholeBalanceWhenOver() {
        addCard()
        val main = withdrawals()
        submit(main, "300", "")
        assertTrue(dialogShows(app.getString(R.string.dialog_withdrawal_pwd_is_null)))
        Flow.dialog()!!.dismiss()
        // Below the level's lowest amount (50): nothing is sent.
        submit(main, "10", "246810")
        assertTrue(standIn.received("CheckSurchargeAndIsOverWithdrawalAmount").isEmpty())
        // More than the balance: the stand-in answers 2020 and the confirm withdraws the whole balance.
        submit(main, "5000", "246810")
        fun offer() = org.robolectric.shadows.ShadowDialog.getShownDialogs().lastOrNull { d -> d.isShowing && Flow.texts(d.window!!.decorView).any { "more than your balance" in it } }
        assertTrue(Flow.runUntil(15_000) { offer() != null })
        offer()!!.findViewById<View>(R.id.btnConfirm).performClick()
        assertTrue(Flow.runUntil { member.balance.signum() == 0 })
    }

    @Test
    fun aRebateWithdrawalIsCreatedAndItsPollingPageFollowsItToPaidOut() {
        addCard()
        // Bank-card withdrawals closed: the withdrawal entry opens the rebate page.
        money.accountBookWithdrawal = false
        val main = withdrawals()
        val form = (page(main) as net.ku.ku.activity.withdrawals.fragment.WithdrawalsRebateFragmentKt).requireView()
        val amounts = form.findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.rvRebateTopUpItem)
        assertTrue(Flow.runUntil { amounts.childCount == 3 })
        // Submit stays off until an amount is chosen and the withdrawal password is given.
        val submit = form.findViewById<View>(R.id.btnSubmit)
        assertFalse(submit.isClickable)
        (0 until 3).map { amounts.getChildAt(it) }.first { Flow.texts(it).contains("200") }.findViewById<View>(R.id.rootView).performClick()
        assertFalse(submit.isClickable)
        form.findViewById<EditText>(R.id.editWithdrawalPWD).setText("246810")
        assertTrue(submit.isClickable)
        Flow.runUntil(1_100) { false }
        form.findViewById<View>(R.id.btnSubmit).performClick()
        Flow.runUntil(500) { false }
        confirmDialog(R.id.btnOk)
        confirmDialog(R.id.btnSend)
        assertTrue(Flow.runUntil { money.rebateWithdrawals.isNotEmpty() })
        val sent = standIn.received("CreateMemberWithdrawalLogRebate").single().body
        assertEquals("card-1", sent.get("Guid").asString)
        assertEquals(0, sent.get("WithdrawalAmount").asBigDecimal.compareTo(BigDecimal(200)))
        assertEquals(0, member.balance.compareTo(BigDecimal(800)))
        // The polling page follows the order as the stand-in moves it: matched, then paid out.
        val polling = { main.supportFragmentManager.findFragmentByTag("goWithdrawalRebatePage")?.view }
        fun text(id: Int) = polling()?.findViewById<TextView>(id)?.takeIf { it.isShown }?.text?.toString()
        assertTrue(Flow.runUntil(15_000) { text(R.id.tvTip) == app.getString(R.string.deposit_rebate_process_order) })
        // The payer-name confirmation belongs to dealType 8 only.
        assertFalse(polling()!!.findViewById<View>(R.id.btnConfirmOrder).isShown)
        assertTrue(Flow.runUntil(15_000) { text(R.id.tvStatusTip) == app.getString(R.string.deposit_rebate_success) })
        assertEquals(3, money.rebateWithdrawals.single().dealType)
    }

    /** Clicks, in [root], the clickable view that holds [text], after the app's double-click guard has passed. */
    private fun tap(root: View, text: String) {
        Flow.runUntil(1_100) { false }
        clickIn(root, text)
    }

    private fun tap(view: View) {
        Flow.runUntil(1_100) { false }
        view.performClick()
        Flow.runUntil(1_000) { false }
    }

    @Test
    fun addingABankCardRefusesAShortNumberSavesTheCardAndListsIt() {
        val main = withdrawals()
        // No card yet: the page says so and its confirm opens the add-card form.
        assertTrue(dialogShows(app.getString(R.string.withdrawals_dialog_is_null)))
        tap(Flow.dialog()!!.findViewById(R.id.btnConfirm))
        assertTrue(Flow.runUntil { (page(main) as? AddCreditCardIdFragment)?.isResumed == true })
        val form = page(main)!!.requireView()
        tap(form.findViewById(R.id.tvBankName))
        tap(Flow.dialog()!!.window!!.decorView, "Bank Mandiri")
        assertEquals("Bank Mandiri", form.findViewById<TextView>(R.id.tvBankName).text.toString())
        // The SMS code the stand-in sends to the member's phone (the app may read incoming SMS).
        shadowOf(app).grantPermissions(Manifest.permission.RECEIVE_SMS)
        tap(form.findViewById(R.id.btnCaptchaSend))
        assertTrue(Flow.runUntil { AccountArea.state(standIn).codes["0812345602"] != null && Flow.dialog()?.findViewById<View>(R.id.tvCaptchaMain) != null })
        Flow.dialog()!!.findViewById<TextView>(R.id.tvCaptchaMain).text = AccountArea.state(standIn).codes["0812345602"]
        assertTrue(Flow.runUntil { form.findViewById<View>(R.id.imgCellphoneNumberVerifySuccess).visibility == View.VISIBLE })
        Flow.runUntil(1_000) { false }
        val account = form.findViewById<TextView>(R.id.tvBankAccount)
        val submit = form.findViewById<View>(R.id.btnSubmit)
        // A tap on the field opens the app's keypad, a second tap closes it and checks the number.
        fun enter(number: String) {
            account.performClick()
            account.text = number
            account.performClick()
            Flow.runUntil(1_500) { false }
        }
        // Fewer than 5 digits: marked wrong, not sent.
        enter("1234")
        assertEquals(View.VISIBLE, form.findViewById<View>(R.id.tvBankAccountError).visibility)
        assertTrue(standIn.received("VerifyBankAccountExist").isEmpty())
        enter("1234567890")
        assertTrue(Flow.runUntil { standIn.received("VerifyBankAccountExist").isNotEmpty() && submit.isEnabled })
        tap(submit)
        tap(Flow.dialog()!!.findViewById(R.id.btnDialogConfirm))
        assertTrue(Flow.runUntil { money.cards["payout01"].orEmpty().any { it.accountNo == "1234567890" && it.bankCodeID == "MANDIRI" } })
        // The success note closes by itself and the withdrawal page lists the new card.
        assertTrue(dialogShows(app.getString(R.string.withdrawals_dialog_add_wallet_success_content)))
        assertTrue(Flow.runUntil(15_000) { page(main) is WithdrawalsFragmentKt && Flow.texts(page(main)!!.requireView()).any { "7890" in it } })
    }

    @Test
    fun aUsdtWalletIsAddedAndAUsdtWithdrawalLowersTheBalance() {
        // Bank-card and rebate withdrawals closed: the withdrawal entry opens the USDT page.
        money.accountBookWithdrawal = false
        net.ku.ku.standin.LoginArea.state(standIn).rewardWithdrawal = false
        val main = withdrawals()
        // No wallet yet: the page says so; an add-wallet row of the wallet list opens the add-wallet form.
        assertTrue(dialogShows(app.getString(R.string.withdrawals_dialog_wallet_is_null)))
        tap(Flow.dialog()!!.findViewById(R.id.btnConfirm))
        val usdt = page(main) as net.ku.ku.activity.withdrawals.fragment.UsdtFragment
        tap(usdt.requireView().findViewById(R.id.llCreditCardAdd))
        // Under Robolectric the wallet list gets no layout pass of its own: lay its rows out.
        val rv = usdt.requireView().findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.rvBank)
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED))
        rv.layout(rv.left, rv.top, rv.left + 1080, rv.top + rv.measuredHeight)
        tap(rv, app.getString(R.string.withdrawals_add_wallet))
        assertTrue(Flow.runUntil { (page(main) as? net.ku.ku.activity.withdrawals.fragment.AddWalletFragment)?.isResumed == true })
        val form = page(main)!!.requireView()
        form.findViewById<android.widget.RadioGroup>(R.id.rgProtocol).getChildAt(0).performClick()
        form.findViewById<EditText>(R.id.edtWalletAddress).setText("TQn9Y2khEsLJW1ChVWFMSMeRDow5KcbLSE")
        shadowOf(app).grantPermissions(Manifest.permission.RECEIVE_SMS)
        tap(form.findViewById(R.id.btnCaptchaSend))
        assertTrue(Flow.runUntil { AccountArea.state(standIn).codes["0812345602"] != null && Flow.dialog()?.findViewById<View>(R.id.tvCaptchaMain) != null })
        Flow.dialog()!!.findViewById<TextView>(R.id.tvCaptchaMain).text = AccountArea.state(standIn).codes["0812345602"]
        assertTrue(Flow.runUntil { form.findViewById<View>(R.id.imgCellphoneNumberVerifySuccess).visibility == View.VISIBLE })
        // The "verified" note closes by itself after 2 s, as a person would wait for it.
        assertTrue(dialogShows(app.getString(R.string.member_transfer_verify_successful)))
        assertTrue(Flow.runUntil(15_000) { Flow.dialog() == null })
        tap(form.findViewById(R.id.btnSubmit))
        assertTrue(Flow.runUntil { money.cryptoWallets["payout01"].orEmpty().any { it.address.endsWith("KcbLSE") && it.protocol == "TRC20" } })
        // The success note leads back to the USDT page, which lists the new wallet; a withdrawal to it takes the amount.
        assertTrue(dialogShows(app.getString(R.string.withdrawals_dialog_add_wallet_success_content)))
        Flow.dialog()?.findViewById<View>(R.id.btnConfirm)?.performClick()
        assertTrue(Flow.runUntil(15_000) { (page(main) as? net.ku.ku.activity.withdrawals.fragment.UsdtFragment)?.view?.let { v -> Flow.texts(v).any { "KcbLSE" in it } } == true })
        submit(main, "300", "246810")
        assertTrue(Flow.runUntil { standIn.received("CreateMemberWithdrawalLogDigiPay").isNotEmpty() })
        assertTrue(Flow.runUntil { member.balance.compareTo(BigDecimal(700)) == 0 })
        val shown = main.findViewById<TextView>(R.id.tvAccountBalance)
        assertTrue("shell shows ${shown.text}", Flow.runUntil(15_000) { shown.text.toString().startsWith("700") })
    }

    @Test
    fun theUsdtPageShowsTheWalletsGasFeeWhenTheFeeSettingAnswersLast() {
        money.accountBookWithdrawal = false
        net.ku.ku.standin.LoginArea.state(standIn).rewardWithdrawal = false
        money.cryptoWallets["payout01"] = java.util.concurrent.CopyOnWriteArrayList(listOf(MoneyArea.Wallet("w-1", "USDT", "TRC20", "TQn9Y2khEsLJW1ChVWFMSMeRDow5KcbLSE")))
        // A gas fee of 1.5 on TRC20, its setting answered 3 s after the page's other settings.
        standIn.api("GetWithdrawalGasFeeSetting") {
            Thread.sleep(3_000)
            standIn.data(mapOf("GasFeeEnable" to true, "ERC20GasFee" to 0, "TRC20GasFee" to 1.5, "OMNIGasFee" to 0, "RCoinGasFee" to 0))
        }
        val main = withdrawals()
        // The only wallet is chosen for the member, and its fee shows.
        assertTrue(Flow.runUntil(15_000) { page(main)?.view?.findViewById<TextView>(R.id.tvFee)?.let { it.isShown && "1.50" in it.text } == true })
    }
}
