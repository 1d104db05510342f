package net.ku.ku.activity

import android.Manifest
import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import java.math.BigDecimal
import net.ku.ku.R
import net.ku.ku.activity.deposit.fragment.DepositDetailIdFragment
import net.ku.ku.activity.deposit.fragment.DepositFragment
import net.ku.ku.activity.main.MainActivityKt
import net.ku.ku.clickText
import net.ku.ku.signedInShell
import net.ku.ku.standin.AccountArea
import net.ku.ku.standin.AndroidKeyStoreStandIn
import net.ku.ku.standin.DepositArea
import net.ku.ku.standin.Flow
import net.ku.ku.standin.MoneyArea
import net.ku.ku.standin.StandIn
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The deposit jobs, each from the main shell's deposit entry against the stand-in. */
@RunWith(RobolectricTestRunner::class)
class DepositJobsTest {
    private lateinit var standIn: StandIn
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        standIn = StandIn().start(app)
        AndroidKeyStoreStandIn.install()
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE)
        // A member who has done the registration steps: a phone and the supplementary registration.
        standIn.addMember("depo01", "pass1234", BigDecimal(1000), "0812345678")
        AccountArea.state(standIn).accountNames["depo01"] = "Depo Member"
    }

    @After
    fun tearDown() = standIn.shutdown()

    private inline fun <reified F : Fragment> shown(main: MainActivityKt): F? =
        main.supportFragmentManager.fragments.filterIsInstance<F>().firstOrNull { it.isVisible }

    /** The shell, then its footer's deposit entry: the deposit page once its data has loaded. */
    private fun depositPage(): Pair<MainActivityKt, DepositFragment> {
        val main = signedInShell("depo01", "pass1234")
        main.findViewById<View>(R.id.llFooterNewDeposit).performClick()
        assertTrue(Flow.runUntil { shown<DepositFragment>(main)?.let { Flow.texts(it.requireView()).isNotEmpty() } == true })
        Flow.runUntil(2_000) { false }
        return main to shown<DepositFragment>(main)!!
    }

    @Test
    fun depositHomeListsTheOfferedMethodsAndShowsAMethodsNews() {
        MoneyArea.state(standIn).methods.removeIf { it.type == 103 }
        DepositArea.state(standIn).news += DepositArea.News("N1", "ATM news", "Banks are slow today", listOf(104))
        val (main, page) = depositPage()
        val texts = Flow.texts(page.requireView())
        for (name in listOf(R.string.deposit_online, R.string.deposit_scan_qr_code, R.string.deposit_atm_pay, R.string.deposit_net_bank))
            assertTrue(texts.contains(app.getString(name)))
        assertFalse(texts.contains(app.getString(R.string.deposit_wire_trans_pay)))
        clickText(main, app.getString(R.string.deposit_atm_pay))
        assertTrue(Flow.runUntil { Flow.dialog()?.let { Flow.texts(it.window!!.decorView).contains("ATM news") } == true })
    }

    @Test
    fun anAtmDepositCreatesTheOrderWithinTheLimitsAndShowsItsPayeeAndAmount() {
        MoneyArea.state(standIn).cards["depo01"] = mutableListOf(MoneyArea.Card("card-1", "BRI", "1234567890", "Depo Member", ""))
        val (main, _) = depositPage()
        clickText(main, app.getString(R.string.deposit_atm_pay))
        assertTrue(Flow.runUntil { shown<DepositDetailIdFragment>(main)?.view?.findViewById<View>(R.id.rlBankType) != null })
        val form = shown<DepositDetailIdFragment>(main)!!.requireView()
        Flow.runUntil(1_000) { false }
        form.findViewById<View>(R.id.rlBankType).performClick()
        assertTrue(Flow.runUntil(5_000) { Flow.dialog()?.let { Flow.texts(it.window!!.decorView).contains("BCA") } == true })
        clickIn(Flow.dialog()!!.window!!.decorView, "BCA")
        assertEquals("Payee 104", form.findViewById<TextView>(R.id.tvAccount).text.toString())
        assertEquals("77000104", form.findViewById<TextView>(R.id.tvAccountID).text.toString())
        val amount = form.findViewById<TextView>(R.id.tvDepositAmount)
        val submit = form.findViewById<View>(R.id.btnBankAccountSubmit)
        // Empty, then above the method's limit of 50000: the form refuses both.
        assertFalse(submit.isEnabled)
        amount.text = "60000"
        assertFalse(submit.isEnabled)
        amount.text = "100"
        assertTrue(submit.isEnabled)
        submit.performClick()
        assertTrue(Flow.runUntil { MoneyArea.state(standIn).orders.isNotEmpty() })
        val sent = standIn.received("CreateMemberDepositLog").single().body
        assertEquals(104, sent.get("DepositType").asInt)
        assertEquals("1234567890", sent.get("PayerAccountNo").asString)
        assertEquals(0, MoneyArea.state(standIn).orders.single().amount.compareTo(BigDecimal(100)))
        // The submitted-order panel shows the order's amount.
        assertTrue(Flow.runUntil { main.findViewById<TextView>(R.id.tvAmount)?.let { it.isShown && it.text.toString() == "100" } == true })
    }

    private fun clickIn(root: View, text: String) {
        fun find(v: View): View? = when {
            v is TextView && v.text.toString() == text -> v
            v is android.view.ViewGroup -> (0 until v.childCount).firstNotNullOfOrNull { find(v.getChildAt(it)) }
            else -> null
        }
        var v = find(root)
        while (v != null && !v.hasOnClickListeners()) v = v.parent as? View
        v!!.performClick()
        Flow.runUntil(500) { false }
    }
}
