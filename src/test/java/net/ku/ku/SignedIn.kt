package net.ku.ku

import android.Manifest
import android.app.Activity
import android.view.View
import android.widget.EditText
import android.widget.TextView
import net.ku.ku.activity.login.LoginActivity
import net.ku.ku.activity.main.MainActivityKt
import net.ku.ku.activity.update.StartActivity
import net.ku.ku.standin.AndroidKeyStoreStandIn
import net.ku.ku.standin.Flow
import net.ku.ku.standin.StandIn
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Before
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/* The way the app reaches its login screen and its main shell, shared by the jobs' tests. */

/** Each job test's stand-in: started with the key store and the granted [permissions] before a test, shut down after it. */
abstract class StandInTest(private vararg val permissions: String) {
    protected lateinit var standIn: StandIn
    protected val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun startStandIn() {
        standIn = StandIn().start(app)
        AndroidKeyStoreStandIn.install()
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE, *permissions)
    }

    @After
    open fun tearDown() = standIn.shutdown()
}

/** From the launcher to the login screen, as the app goes there. */
fun loginScreen(): LoginActivity {
    val app = RuntimeEnvironment.getApplication()
    Robolectric.buildActivity(StartActivity::class.java, app.packageManager.getLaunchIntentForPackage(app.packageName)).setup()
    val login = Flow.next(30_000) as LoginActivity
    Flow.runUntil(1_000) { false }
    return login
}

fun signIn(login: Activity, account: String, password: String) {
    login.findViewById<EditText>(R.id.edtAccount).setText(account)
    login.findViewById<EditText>(R.id.edtPassword).setText(password)
    login.findViewById<View>(R.id.btnLogin).performClick()
    Flow.runUntil(1_000) { false }
}

fun confirmDialog(buttonId: Int) {
    Flow.dialog()!!.findViewById<View>(buttonId).performClick()
    Flow.runUntil(500) { false }
}

/** The first sign-in of an account offers quick login: declined, the shell opens. */
fun mainAfterQuickLoginPrompt(): MainActivityKt {
    assertTrue(Flow.runUntil(60_000) { Flow.dialog()?.findViewById<View>(R.id.btnLeft) != null })
    confirmDialog(R.id.btnLeft)
    return Flow.next() as MainActivityKt
}

/** Launcher, login screen, sign-in of an account the stand-in holds: the main shell. */
fun signedInShell(account: String, password: String): MainActivityKt {
    signIn(loginScreen(), account, password)
    val main = mainAfterQuickLoginPrompt()
    Flow.runUntil(2_000) { false }
    return main
}

/**
 * Whether the web container loaded the game at [path] of the stand-in [base]: through the member site's
 * redirect with the token, or straight once the start's member-site speed test has been reported failed
 * (its 10 s watchdog does so on the start page).
 */
fun opensGame(base: String, path: String, loaded: String?) = loaded == base + path || loaded.orEmpty().startsWith("$base/Mobile/Redirect?") &&
    String(java.util.Base64.getMimeDecoder().decode(loaded!!.substringAfter("&qs=").substringBefore("&"))) == "GameRedirect=" + java.net.URLEncoder.encode(base + path, "utf-8")

/** The clickable view under [root] that holds [text]: the view showing it, or its nearest parent that takes clicks. */
fun clickableWith(root: View, text: String): View? {
    fun find(v: View): View? = when {
        v is TextView && v.text.toString() == text -> v
        v is android.view.ViewGroup -> (0 until v.childCount).firstNotNullOfOrNull { find(v.getChildAt(it)) }
        else -> null
    }
    var v = find(root)
    while (v != null && !v.hasOnClickListeners()) v = v.parent as? View
    return v
}

/** Clicks the clickable view under [root] that holds [text] once it takes clicks (a list row may first show loading), then lets the app run for [settle] ms. */
fun clickIn(root: View, text: String, settle: Long = 1_000) {
    Flow.runUntil(10_000) { clickableWith(root, text) != null }
    checkNotNull(clickableWith(root, text)) { "no '$text' in ${Flow.texts(root)}" }.performClick()
    Flow.runUntil(settle) { false }
}

/** Clicks the clickable view that holds [text]. */
fun clickText(activity: Activity, text: String) = clickIn(activity.window.decorView, text)

/** The member centre's logout, confirmed: the stand-in ends the session and the login screen opens. */
fun logOut(main: MainActivityKt): LoginActivity {
    tapLogout(main)
    clickIn(Flow.dialog()!!.window!!.decorView, main.getString(R.string.dialog_confirm), 500)
    return Flow.next() as LoginActivity
}

/** A tap on the member centre's logout entry: it asks for confirmation. */
fun tapLogout(main: MainActivityKt) {
    fun android.view.ViewGroup.recyclerViews(): List<androidx.recyclerview.widget.RecyclerView> = (0 until childCount).map { getChildAt(it) }.flatMap {
        if (it is androidx.recyclerview.widget.RecyclerView) listOf(it) else (it as? android.view.ViewGroup)?.recyclerViews().orEmpty()
    }
    main.findViewById<View>(R.id.llFooterMember).performClick()
    Flow.runUntil(1_000) { false }
    main.findViewById<android.view.ViewGroup>(R.id.flMain).recyclerViews().forEach { it.scrollToPosition(it.adapter!!.itemCount - 1) }
    Flow.runUntil(500) { false }
    clickText(main, main.getString(R.string.member_menu_logout))
}
