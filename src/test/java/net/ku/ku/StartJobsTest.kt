package net.ku.ku

import android.app.Activity
import android.widget.TextView
import java.math.BigDecimal
import net.ku.ku.activity.login.LoginActivity
import net.ku.ku.activity.main.MainActivityKt
import net.ku.ku.activity.maintain.MaintainActivityKt
import net.ku.ku.activity.update.NewUpgradeActivity
import net.ku.ku.activity.update.StartActivity
import net.ku.ku.base.RestrictedActivity
import net.ku.ku.dialog.UpdateVersionDialog
import net.ku.ku.standin.Flow
import net.ku.ku.standin.StandIn
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The start's jobs, each from the launcher against the stand-in. */
@RunWith(RobolectricTestRunner::class)
class StartJobsTest : StandInTest() {
    /**
     * Returns the activity the start opens next within 30 s. It may be null, which fails the
     * is-checks.
     */
    private fun start(): Activity? {
        Robolectric.buildActivity(StartActivity::class.java, app.packageManager.getLaunchIntentForPackage(app.packageName)).setup()
        return Flow.next(30_000)
    }

    @Test
    fun startOpensTheLoginForm() {
        val login = start()
        assertTrue(login is LoginActivity)
        assertTrue(standIn.received("CheckClientIPAddressIsAllowAccess").isNotEmpty())
    }

    @Test
    fun aMirrorInMaintenanceOpensTheMaintenanceScreenWithItsTime() {
        // Puts localhost under maintenance in the given window; the screen shows that window.
        standIn.maintenance = "localhost@2026/12/15 02:00~04:00@x"
        val screen = start()
        assertTrue(screen is MaintainActivityKt)
        Flow.runUntil(1_000) { false }
        // The screen drops the year ("2026/") and names the zone.
        assertEquals("12/15 02:00~04:00 WITA", screen!!.findViewById<TextView>(R.id.tvMaintainTime).text.toString())
    }

    @Test
    fun aRestrictedAddressOpensTheRestrictedScreenWithTheAddress() {
        // Adds the test's own loopback address to the restricted list, so the start refuses it.
        standIn.restrictedIps += StandIn.LOOPBACK
        val screen = start()
        assertTrue(screen is RestrictedActivity)
        assertTrue(screen!!.findViewById<TextView>(R.id.tvClientIP).text.contains(StandIn.LOOPBACK))
    }

    /** Offers [apk] as a newer release whose reply states [md5]; the start's offer, taken, opens the upgrade screen. */
    private fun upgradeTo(apk: ByteArray, md5: String) {
        standIn.offerRelease(100999, apk, md5 = md5)
        // Built without the launcher intent. The update dialog must appear before its confirm
        // button is pressed.
        Robolectric.buildActivity(StartActivity::class.java).setup()
        assertTrue(Flow.runUntil { Flow.dialog() is UpdateVersionDialog })
        Flow.dialog()!!.findViewById<android.view.View>(R.id.btnConfirm).performClick()
        assertTrue(Flow.next() is NewUpgradeActivity)
    }

    @Test
    fun aNewerReleaseIsDownloadedAndOpenedForInstallAndAWrongMd5IsRefused() {
        val apk = "apk".toByteArray()
        upgradeTo(apk, StandIn.md5(apk))
        // The download matches the stated MD5: the app hands the downloaded apk to the installer.
        var install: android.content.Intent? = null
        // Polls nextStartedActivity until the download finishes and the installer intent is
        // recorded.
        assertTrue(Flow.runUntil { shadowOf(app).nextStartedActivity?.also { install = it } != null })
        assertEquals(android.content.Intent.ACTION_VIEW, install!!.action)
        // The apk is handed over as a content URI of the app's file provider, not as a file path.
        assertEquals("com.obestseed.ku.id.fileprovider", install!!.data!!.authority)
        assertTrue(install!!.data!!.path!!.endsWith(".apk"))
        // A second offer of the same bytes, this time with a stated MD5 that they do not match.
        upgradeTo(apk, "0".repeat(32))
        val fail = app.getString(R.string.ku_upgrade_fail)
        assertTrue(Flow.runUntil { Flow.dialog()?.let { Flow.texts(it.window!!.decorView) }.orEmpty().any { fail == it } })
    }

    @Test
    fun storedCredentialsThatTheStandInAcceptsOpenTheMainShell() {
        standIn.addMember("tester", "secret1", BigDecimal("1234"))
        // A sign-in stores the credentials; the next start signs in with them.
        signedInShell("tester", "secret1")
        assertTrue(start() is MainActivityKt)
        // Two sign-ins are counted: the one typed in signedInShell and the one the restarted start
        // makes with the stored credentials.
        assertEquals(2, standIn.received("MemberSignIn").size)
    }
}
