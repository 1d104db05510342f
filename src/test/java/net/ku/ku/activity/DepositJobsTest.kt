package net.ku.ku.activity

import android.Manifest
import android.view.View
import androidx.fragment.app.Fragment
import java.math.BigDecimal
import net.ku.ku.R
import net.ku.ku.activity.deposit.fragment.DepositFragment
import net.ku.ku.activity.main.MainActivityKt
import net.ku.ku.signedInShell
import net.ku.ku.standin.AccountArea
import net.ku.ku.standin.AndroidKeyStoreStandIn
import net.ku.ku.standin.DepositArea
import net.ku.ku.standin.Flow
import net.ku.ku.standin.MoneyArea
import net.ku.ku.standin.StandIn
import org.junit.After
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
        net.ku.ku.clickText(main, app.getString(R.string.deposit_atm_pay))
        assertTrue(Flow.runUntil { Flow.dialog()?.let { Flow.texts(it.window!!.decorView).contains("ATM news") } == true })
    }
}
