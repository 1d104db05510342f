package net.ku.ku.activity

import android.Manifest
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.Fragment
import java.math.BigDecimal
import net.ku.ku.R
import net.ku.ku.activity.main.MainActivityKt
import net.ku.ku.activity.withdrawals.fragment.BaseWithdrawalsFragmentKt
import net.ku.ku.activity.withdrawals.fragment.WithdrawalsFragmentKt
import net.ku.ku.signedInShell
import net.ku.ku.standin.AccountArea
import net.ku.ku.standin.AndroidKeyStoreStandIn
import net.ku.ku.standin.Flow
import net.ku.ku.standin.MoneyArea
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

/** The withdrawal jobs, each from the main shell's withdrawal entry against the stand-in. */
@RunWith(RobolectricTestRunner::class)
class WithdrawalJobsTest {
    private lateinit var standIn: StandIn
    private lateinit var member: StandIn.Member
    private val app get() = RuntimeEnvironment.getApplication()
    private val money get() = MoneyArea.state(standIn)

    @Before
    fun setUp() {
        standIn = StandIn().start(app)
        AndroidKeyStoreStandIn.install()
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE)
        member = standIn.addMember("payout01", "pass1234", BigDecimal(1000), "0812345602")
        money.withdrawalPasswords["payout01"] = "246810"
        AccountArea.state(standIn).accountNames["payout01"] = "Payout One"
    }

    @After
    fun tearDown() = standIn.shutdown()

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

    @Test
    fun bankCardWithdrawalLowersTheBalance() {
        money.cards.getOrPut("payout01") { java.util.concurrent.CopyOnWriteArrayList() } +=
            MoneyArea.Card("card-1", "BCA", "1234567890", "payout01", "Jakarta")
        val main = withdrawals()
        assertTrue(page(main) is WithdrawalsFragmentKt)
        submit(main, "300", "246810")
        assertTrue(Flow.runUntil { standIn.received("CreateMemberWithdrawalLogAccountBook").isNotEmpty() })
        assertTrue(Flow.runUntil { member.balance.compareTo(BigDecimal(700)) == 0 })
        val success = app.getString(R.string.withdrawals_dialog_create_account_book_success)
        assertTrue(Flow.runUntil { Flow.dialog()?.let { Flow.texts(it.window!!.decorView) }.orEmpty().any { success in it } })
    }
}
