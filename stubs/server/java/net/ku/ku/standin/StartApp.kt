/*
 * The start command (README, "Start"): runs the stand-in server, launches the app from its
 * manifest under Robolectric, follows the app's own flow from the launcher activity, prints each
 * screen it reaches and saves its screenshot under target/. Not a test (surefire runs it only
 * when named): mvn -B -o test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
package net.ku.ku.standin

import android.Manifest
import android.app.Activity
import android.content.Intent
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {
    @Test
    fun start() {
        val app = RuntimeEnvironment.getApplication()
        val standIn = StandIn().start(app)
        AndroidKeyStoreStandIn.install()
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE)
        println("Stand-in server: ${standIn.url}")
        val launcher: Intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        var activity: Activity? = Robolectric.buildActivity(
            Class.forName(launcher.component!!.className).asSubclass(Activity::class.java), launcher).setup().get()
        var n = 1
        while (activity != null) {
            Flow.runUntil(1_000) { false }
            Flow.show(activity, "start-${n++}-${activity.javaClass.simpleName}")
            activity = Flow.next(15_000)
        }
        standIn.shutdown()
    }
}
