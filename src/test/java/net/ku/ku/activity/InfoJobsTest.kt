/*
 * Drives the app's information screens under Robolectric: an HTML text renderer, bulletins,
 * personal messages, the complaint box, the service hub with its call-back form, web pages opened
 * from the login menu and the shell, the web deposit page, and game lobbies. Each test first seeds
 * state in the standIn areas (LoginArea, InfoArea, MoneyArea), signs a member in through member()
 * or the login helpers, then taps real views. It then polls with Flow.runUntil until the screen or
 * the requests the standIn recorded match. Fixed waits with a never-true condition let the app's
 * timed guards and caches lapse before a repeated tap.
 */
package net.ku.ku.activity

import android.content.Intent
import android.os.Bundle
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import androidx.fragment.app.FragmentActivity
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import android.text.style.ImageSpan
import android.text.style.URLSpan
import androidx.appcompat.widget.AppCompatTextView
import net.ku.ku.R
import net.ku.ku.StandInTest
import net.ku.ku.activity.announcement.bulletin.BulletinAdapter
import net.ku.ku.activity.announcement.personalMessage.OnlineMessageFragmentKt
import net.ku.ku.activity.complainBox.fragment.ComplainBoxFragment
import net.ku.ku.activity.gameList.fragment.GameLobbyFragment
import net.ku.ku.activity.main.MainActivityKt
import net.ku.ku.activity.main.fragment.IndexFragmentKt
import net.ku.ku.activity.webView.NewWebViewActivity
import net.ku.ku.value.Game
import net.ku.ku.activity.sub.fragment.NewsWebFragmentKt
import net.ku.ku.activity.sub.fragment.ReCallFragment
import net.ku.ku.activity.sub.fragment.ServiceFragment
import net.ku.ku.activity.webView.fragment.WebDepositDialogFragment
import net.ku.ku.confirmDialog
import net.ku.ku.loginScreen
import net.ku.ku.mainAfterQuickLoginPrompt
import net.ku.ku.signIn
import net.ku.ku.signedInShell
import net.ku.ku.standin.Flow
import net.ku.ku.standin.InfoArea
import net.ku.ku.standin.LoginArea
import net.ku.ku.util.AppCompatTextViewExtensions.Companion.customTextOfHtml
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** The jobs of the information screens and the HTML renderer they share, against the stand-in. */
@RunWith(RobolectricTestRunner::class)
class InfoJobsTest : StandInTest() {
    /**
     * The member has to exist on the standIn before signedInShell signs in with the same account
     * and password, so these two steps keep this order.
     */
    private fun member(): MainActivityKt {
        standIn.addMember("infoman", "secret12")
        return signedInShell("infoman", "secret12")
    }

    /**
     * True once any text under the activity's whole window contains the substring, not only an
     * exact match, within the time Flow.runUntil allows.
     */
    private fun shows(main: MainActivityKt, text: String) = Flow.runUntil { Flow.texts(main.window.decorView).any { text in it } }

    /**
     * Depth-first search of the view tree that returns the first WebView met, or null when the
     * tree holds none; a WebView is returned before its own children are looked at.
     */
    private fun web(v: View): WebView? =
        v as? WebView ?: (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { web(g.getChildAt(it)) } }

    /** The showing dialog that says [text] (a loading dialog may show above it). */
    private fun dialogSaying(text: String): android.app.Dialog? {
        // Filled by the polling block below and read after it, so it lives outside the lambda.
        var found: android.app.Dialog? = null
        Flow.runUntil {
            // lastOrNull picks the most recently shown dialog that is still showing and carries
            // the text, so a loading dialog above it is passed over because its text does not
            // match.
            found = ShadowDialog.getShownDialogs().lastOrNull { d -> d.isShowing && Flow.texts(d.window!!.decorView).any { text in it } }
            found != null
        }
        // Null when Flow.runUntil gives up before such a dialog appears.
        return found
    }

    /**
     * Boolean form of dialogSaying for assertions that only need to know the dialog appeared.
     */
    private fun dialogSays(text: String) = dialogSaying(text) != null

    /**
     * Inline and reified so that the is T check can be made at run time; it passes only for a
     * fragment that is both added and visible, not one merely in the back stack.
     */
    private inline fun <reified T> showing(main: MainActivityKt) =
        Flow.runUntil { main.supportFragmentManager.fragments.any { it is T && it.isVisible } }

    @Test
    fun htmlShowsAsStyledTextWithAClickableLinkAndATable() {
        // Rendered into a bare AppCompatTextView that is never attached to an activity, so only
        // the renderer's own output is checked.
        val view = AppCompatTextView(app)
        // The img source points at a path on the standIn, and the link keeps a relative href,
        // which is expected back unchanged.
        view.customTextOfHtml("<p>Hello members</p><a href=\"/news/1\">Read more</a>" +
            "<img src=\"${standIn.url}/none.png\"/><table><tr><td>Cell one</td></tr></table>")
        // The text is polled for rather than read at once, which allows the renderer to set it
        // after the call returns.
        assertTrue(Flow.runUntil { view.text.contains("Hello members") })
        val text = view.text as Spanned
        // single() also asserts that the anchor gives exactly one URLSpan in the result.
        val link = text.getSpans(0, text.length, URLSpan::class.java).single()
        assertEquals("Read more", text.subSequence(text.getSpanStart(link), text.getSpanEnd(link)).toString())
        assertEquals("/news/1", link.url)
        // The table's rows are drawn as images in the text.
        assertTrue(text.getSpans(0, text.length, ImageSpan::class.java).isNotEmpty())
    }

    @Test
    fun bulletinsListFromTheStandInExpandAndTheirLinksOpenTheNewsPageAndTheLinksUrl() {
        // The shared news list is filled before the member signs in, so both bulletins are there
        // when the app asks for them.
        val news = LoginArea.state(standIn).news
        news += LoginArea.News("N1", "Bank rest hours", "Banks rest at night.")
        // The body holds two kinds of link: the app's own ###LINK## form, which the test later
        // finds as a plain ClickableSpan that opens the news page, and an HTML anchor, which
        // becomes a URLSpan.
        news += LoginArea.News("N2", "New promotion", "Join now: ###LINK##/Promotion/Detail##See the promotion##color:#ff0000### <a href=\"https://promo.example/rules\">Rules</a>")
        val main = member()
        // The mail icon opens the bulletins from the home page (and a page change waits 650 ms after the last).
        showing<IndexFragmentKt>(main)
        // The condition never holds, so this only lets 700 ms pass, clearing the 650 ms guard with
        // some margin.
        Flow.runUntil(700) { false }
        main.findViewById<View>(R.id.rlIconMail).performClick()
        assertTrue(shows(main, "New promotion"))
        val rv = main.findViewById<RecyclerView>(R.id.rvBulletin)
        // Adapter positions follow the order of the news list, so position 1 is N2, "New
        // promotion".
        val second = rv.findViewHolderForAdapterPosition(1) as BulletinAdapter.ViewHolder
        // The first row opens by itself; a tap on the second opens it and closes the first.
        assertTrue(Flow.runUntil { (rv.findViewHolderForAdapterPosition(0) as BulletinAdapter.ViewHolder).llListContent.isShown })
        second.llListTitle.performClick()
        assertTrue(Flow.runUntil { second.llListContent.isShown && !(rv.findViewHolderForAdapterPosition(0) as BulletinAdapter.ViewHolder).llListContent.isShown })
        val content = second.itemView.findViewById<TextView>(R.id.tvListContent)
        // Polled because the row's content text is rendered after the row opens.
        assertTrue(Flow.runUntil { content.text.contains("See the promotion") })
        val text = content.text as Spanned
        // Clicking the URLSpan starts an ACTION_VIEW intent; nextStartedActivity reads and removes
        // that intent from Robolectric's record.
        text.getSpans(0, text.length, URLSpan::class.java).single().onClick(content)
        assertEquals(Intent.ACTION_VIEW to "https://promo.example/rules", shadowOf(app).nextStartedActivity?.let { it.action to it.dataString })
        // URLSpan is itself a ClickableSpan, so it is filtered out to reach the one span made from
        // the ###LINK## markup.
        text.getSpans(0, text.length, ClickableSpan::class.java).single { it !is URLSpan }.onClick(content)
        assertTrue(showing<NewsWebFragmentKt>(main))
    }

    @Test
    fun personalMessagesPageMarkReadDeleteAndANewMessageIsSentOrRefused() {
        val st = InfoArea.state(standIn)
        // addMessage returns each message object, so messages[20] is "Message 21", the newest one,
        // and its read and deleted flags can be checked later.
        val messages = (1..21).map { st.addMessage("infoman", "Message $it", "Text $it") }
        val main = member()
        main.findViewById<View>(R.id.rlIconMail).performClick()
        assertTrue(shows(main, "Bulletins"))
        main.findViewById<View>(R.id.vPersonalMessage).performClick()
        // Newest first, 20 a page; the first row opens and is marked read on the stand-in.
        assertTrue(shows(main, "Message 21"))
        // Polled on the standIn's own flag, so this shows the app told the server, not only that
        // the row looks read.
        assertTrue(Flow.runUntil { messages[20].read })
        val rv = main.findViewById<RecyclerView>(R.id.rvPersonal)
        // With 21 messages and 20 a page, the first page holds Messages 21 down to 2.
        assertEquals(20, rv.adapter!!.itemCount)
        val scroll = main.findViewById<androidx.core.widget.NestedScrollView>(R.id.scrollView)
        // The scroll offset is the content height minus the visible height, the very bottom, which
        // makes the list load its second page; that page holds one row, for 20 + 1 = 21.
        scroll.scrollTo(0, scroll.getChildAt(0).measuredHeight - scroll.measuredHeight)
        assertTrue(Flow.runUntil { rv.adapter!!.itemCount == 21 })
        // Select the newest and delete it after the confirmation, once the app's one-second cache
        // of the pages has lapsed (the reload would show the cached list again).
        Flow.runUntil(1_500) { false }
        // The select-and-delete bar shows only once a row is checked.
        val delete = main.findViewById<View>(R.id.btnDelete)
        assertTrue(!delete.isShown)
        // Position 0 is the newest row, Message 21, the one whose deleted flag is checked below.
        rv.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.imgCheckBox).performClick()
        assertTrue(Flow.runUntil { delete.isShown })
        delete.performClick()
        confirmDialog(R.id.btnConfirm)
        // Both sides must agree: the standIn marks the message deleted and the list drops back
        // from 21 to 20 rows.
        assertTrue(Flow.runUntil { messages[20].deleted && rv.adapter!!.itemCount == 20 })
        // A new message (at most 1000 characters): while the stand-in refuses new ones the form does not open, then it is sent.
        st.refuseNewMessage = "Only one message every five minutes"
        main.findViewById<View>(R.id.btnSubmit).performClick()
        // Flow.dialog() may be null before the dialog appears; orEmpty() then gives an empty list,
        // so the poll keeps going instead of failing.
        assertTrue(Flow.runUntil { Flow.dialog()?.let { Flow.texts(it.window!!.decorView) }.orEmpty().contains(app.getString(R.string.personal_message_5min_limit)) })
        confirmDialog(R.id.btnConfirm)
        // Clearing the refusal lets the next tap open the form.
        st.refuseNewMessage = null
        // Once the app's one-second cache of the answer has lapsed.
        Flow.runUntil(1_500) { false }
        main.findViewById<View>(R.id.btnSubmit).performClick()
        assertTrue(showing<OnlineMessageFragmentKt>(main))
        val form = main.supportFragmentManager.fragments.first { it is OnlineMessageFragmentKt }.requireView()
        // One character over the 1000 limit.
        form.findViewById<EditText>(R.id.edtMessage).setText("x".repeat(1001))
        form.findViewById<View>(R.id.btnSubmit).performClick()
        confirmDialog(R.id.btnConfirm)
        // singleOrNull proves exactly one message was sent, so the refused attempt sent nothing,
        // and that its text was cut from 1001 to 1000 characters.
        assertTrue(Flow.runUntil { st.sent.singleOrNull() == ("infoman" to "x".repeat(1000)) })
    }

    @Test
    fun theComplaintBoxRefusesEachMissingFieldAndSendsAComplaintAboutListedStaff() {
        // The staff map ties the name a member types to the account ID sent in the complaint:
        // "Anna" sends "cs01".
        InfoArea.state(standIn).staff["cs01"] = "Anna"
        val main = member()
        // Opened by its page key; the boolean is passed on every such call made from the signed-in
        // shell in these tests.
        main.changeFragment("KU_INDEX_COMPLAINT", true)
        assertTrue(showing<ComplainBoxFragment>(main))
        // Waits until the app has asked for the staff list, so the name check below has the list
        // to compare against.
        assertTrue(Flow.runUntil { standIn.received("GetEnableBEAccountList").isNotEmpty() })
        Flow.runUntil(1_000) { false }
        val box = main.supportFragmentManager.fragments.first { it is ComplainBoxFragment }.requireView()
        // Taps submit, expects the refusal dialog with the given message, confirms it, then lets
        // 1.5 s pass before the next attempt.
        fun submitRefused(message: Int) {
            box.findViewById<View>(R.id.btnSubmit).performClick()
            dialogSaying(app.getString(message))!!.findViewById<View>(R.id.btnConfirm).performClick()
            Flow.runUntil(1_500) { false }
        }
        val person = box.findViewById<EditText>(R.id.autoCompleteComplainPerson)
        // "Bob" is not in the staff map, so the person check refuses first.
        person.setText("Bob")
        submitRefused(R.string.complain_person_not_null)
        person.setText("Anna")
        // With a listed name the next field checked is the attitude choice, which is still empty.
        submitRefused(R.string.complain_attitude_not_null)
        box.findViewById<View>(R.id.tvComplainAttitude).performClick()
        Flow.runUntil(500) { false }
        // Picks the third entry of the attitude list; its position 2 is the
        // CustServicePerformanceID expected below.
        Flow.dialog()!!.findViewById<RecyclerView>(R.id.rvSelectClass).findViewHolderForAdapterPosition(2)!!.itemView.performClick()
        submitRefused(R.string.complain_recommend_not_null)
        box.findViewById<EditText>(R.id.editComplainRecommend).setText("Slow answers")
        // Every field is now filled, so this submit goes through without a refusal dialog.
        box.findViewById<View>(R.id.btnSubmit).performClick()
        assertTrue(Flow.runUntil { InfoArea.state(standIn).complaints.isNotEmpty() })
        val complaint = InfoArea.state(standIn).complaints.single()
        // The complaint names the staff member by account ID, not by the typed name.
        assertEquals("cs01", complaint.get("CustServiceAccountID").asString)
        assertEquals(2, complaint.get("CustServicePerformanceID").asInt)
        assertEquals("Slow answers", complaint.get("ComplaintContent").asString)
        // The success dialog appears after the complaint is stored.
        assertTrue(dialogSays(app.getString(R.string.complain_complain_success)))
    }

    @Test
    fun theServiceHubShowsHotlineAndLineOpensTheChatAndSendsACallBackRequest() {
        // The chat link opened from the hub is taken from this standIn value.
        InfoArea.state(standIn).lineUrl = "https://line.example/ti/p/service"
        val main = member()
        main.findViewById<View>(R.id.llFooterService).performClick()
        assertTrue(showing<ServiceFragment>(main))
        val hub = main.supportFragmentManager.fragments.first { it is ServiceFragment }.requireView()
        assertEquals(app.getString(R.string.service_callphone_number), hub.findViewById<TextView>(R.id.tvHotline).text.toString())
        val started = shadowOf(app)
        hub.findViewById<View>(R.id.tvLineService).performClick()
        // peekNextStartedActivity only looks at the intent; the next line removes it so later
        // checks start clean.
        assertTrue(Flow.runUntil { started.peekNextStartedActivity()?.data?.toString() == "https://line.example/ti/p/service" })
        started.nextStartedActivity
        // The call-back request: a phone of fewer than 8 digits is refused.
        hub.findViewById<View>(R.id.tvReCallService).performClick()
        assertTrue(showing<ReCallFragment>(main))
        val form = main.supportFragmentManager.fragments.first { it is ReCallFragment }.requireView()
        Flow.runUntil(1_000) { false }
        // The two taps choose the question type and the call-back language sent as QuestionTypeID
        // 6 and CallbackLanguageID 3; no field for them is set directly.
        form.findViewById<View>(R.id.rlGame).performClick()
        form.findViewById<View>(R.id.btnL1).performClick()
        val phone = form.findViewById<TextView>(R.id.tvPhoneNumberContent)
        // Seven digits, one fewer than the 8 needed.
        phone.text = "0812345"
        form.findViewById<View>(R.id.btnSubmit).performClick()
        // Checked at once, without polling, because the refusal is shown on the form itself.
        assertEquals(app.getString(R.string.service_recall_phone_number_too_short), form.findViewById<TextView>(R.id.tvPhoneTip).text.toString())
        // Eleven digits pass the length check.
        phone.text = "08123456789"
        form.findViewById<View>(R.id.btnSubmit).performClick()
        assertTrue(Flow.runUntil { InfoArea.state(standIn).callbacks.isNotEmpty() })
        val request = InfoArea.state(standIn).callbacks.single()
        assertEquals("08123456789", request.get("Phone").asString)
        assertEquals(6, request.get("QuestionTypeID").asInt)
        assertEquals(3, request.get("CallbackLanguageID").asInt)
    }

    @Test
    fun newsHelpAndAboutPagesOpenFromTheLoginMenuAndTheShell() {
        standIn.addMember("infoman", "secret12")
        // Opens a page, waits one second, then reads the URL last loaded into the WebView of the
        // last visible fragment; it fails if that fragment holds no WebView.
        fun loaded(activity: FragmentActivity, open: () -> Unit): String? {
            open()
            Flow.runUntil(1_000) { false }
            val page = activity.supportFragmentManager.fragments.last { it.isVisible }
            return shadowOf(web(page.requireView())!!).lastLoadedUrl
        }
        val login = loginScreen()
        // Both the signed-out and the signed-in pages are expected to start with the standIn's
        // address followed by the redirect path.
        val site = standIn.url + InfoArea.REDIRECT_PAGE
        // The help page is a local asset, so it is the same whether or not a member is signed in.
        val help = "file:/android_asset/Html/Help/help01.html"
        // startsWith is used because more query parameters may follow; signed-out URLs carry no
        // token.
        assertTrue(loaded(login) { login.changeFragment("KU_INDEX_GIFT") }!!.startsWith("$site?ctrl=BonusCenter&act=LatestOffers"))
        assertTrue(loaded(login) { login.changeFragment("KU_INDEX_ABOUT") }!!.startsWith("$site?ctrl=Home&act=AboutUs"))
        assertEquals(help, loaded(login) { login.changeFragment("KU_INDEX_HELP") })
        login.goHome()
        Flow.runUntil(1_000) { false }
        // Sign-in happens on the same login screen used for the signed-out pages.
        signIn(login, "infoman", "secret12")
        val main = mainAfterQuickLoginPrompt()
        Flow.runUntil(2_000) { false }
        // single() asserts there is exactly one session on the standIn, so its key is the token
        // the pages must carry.
        val token = standIn.tokens.keys.single()
        // Signed in, the same pages add &token= with the session's token right after act.
        assertTrue(loaded(main) { main.changeFragment("KU_INDEX_GIFT", true) }!!.startsWith("$site?ctrl=BonusCenter&act=LatestOffers&token=$token"))
        assertTrue(loaded(main) { main.changeFragment("KU_INDEX_ABOUT", true) }!!.startsWith("$site?ctrl=Home&act=AboutUs&token=$token"))
        assertEquals(help, loaded(main) { main.changeFragment("KU_INDEX_HELP", true) })
    }

    @Test
    fun theWebDepositPageAndTheRecordExamplePageLoadOnTheWebDomain() {
        val main = member()
        // Token is the only session's key, as in the page test above.
        main.goDepositWebPage(Bundle().apply {
            putString("Amt", "100"); putString("DepositType", "1"); putString("FunctionType", "1"); putString("Token", standIn.tokens.keys.single())
        })
        // The page is posted (form fields) to the web domain once its speed test is done.
        assertTrue(Flow.runUntil {
            // Returning false keeps the poll going until the fragment with this tag has been
            // added.
            val page = main.supportFragmentManager.findFragmentByTag("depositTranscationPage") ?: return@runUntil false
            // Reads the fragment's private webUrl field by reflection to check both the target URL
            // and the load state.
            val url = page.javaClass.getDeclaredField("webUrl").apply { isAccessible = true }.get(page) as WebDepositDialogFragment.WebUrl
            url.url == standIn.url + InfoArea.DEPOSIT_PAGE && url.webUrlState == WebDepositDialogFragment.WebUrlState.WebviewCallLoadUrl
        })
        // The upload dialog of a record opens the example page with its path on the web domain.
        val intent = Intent(main, TransRecordExampleActivity::class.java).putExtra("url", InfoArea.EXAMPLE_PAGE)
        val example = Robolectric.buildActivity(TransRecordExampleActivity::class.java, intent).setup().get()
        // The loaded URL is the standIn address followed by that path.
        assertEquals(standIn.url + InfoArea.EXAMPLE_PAGE, shadowOf(example.findViewById<WebView>(R.id.webView)).lastLoadedUrl)
    }

    @Test
    fun theGameLobbyListsACategoryOpensAGameAndAsksForTheLobbyPassword() {
        val st = InfoArea.state(standIn)
        // The lobby's games are keyed by the string the app asks for; the single game has ID mg01.
        st.lobbyGames["MGEgame"] = listOf(InfoArea.LobbyGame("mg01", "Lucky Star", "slot"))
        val main = member()
        main.goNextPage(Game.MG, null)
        assertTrue(showing<GameLobbyFragment>(main))
        assertTrue(shows(main, "Lucky Star"))
        val lobby = main.supportFragmentManager.fragments.first { it is GameLobbyFragment }.requireView()
        // Lets the lobby finish its layout before its tab bar and rows are read.
        Flow.runUntil(1_000) { false }
        // MG's lobby has no tabs: no tab bar.
        assertTrue(!lobby.findViewById<View>(R.id.rvGameLobbyTabBar).isShown)
        // Tapping the first and only row, Lucky Star, starts a web game activity.
        lobby.findViewById<RecyclerView>(R.id.recyclerView).findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        val game = Flow.next() as NewWebViewActivity
        // The path opened is built from the game's ID, giving /lobby/mg01.
        assertTrue(Flow.runUntil { net.ku.ku.opensGame(standIn.url, "/lobby/mg01", web(game.window.decorView)?.let { shadowOf(it).lastLoadedUrl }) })
        // Finishing the game activity returns to the shell for the next lobby.
        game.finish()
        // A protected lobby (KY) first needs a withdrawal password: a member without one is sent to set it.
        main.goNextPage(Game.KY, null)
        // This member has no withdrawal password on MoneyArea, so the protected lobby stops at
        // this dialog.
        assertTrue(dialogSays(app.getString(R.string.dialog_sysInfo_no_protect_sec_msg1)))
    }

    @Test
    fun aProtectedLobbyAsksAMemberWithAWithdrawalPasswordForTheLobbyPasswordAndThenListsItsGames() {
        InfoArea.state(standIn).lobbyGames["KY"] = listOf(InfoArea.LobbyGame("ky01", "Dragon Poker", "1"))
        InfoArea.state(standIn).lobbyPasswords["infoman"] = "lobby77"
        // With a withdrawal password set, the app goes on to ask for the lobby password instead of
        // sending the member to set one.
        net.ku.ku.standin.MoneyArea.state(standIn).withdrawalPasswords["infoman"] = "246810"
        val main = member()
        main.goNextPage(Game.KY, null)
        var verify: android.app.Dialog? = null
        // also() keeps the dialog it found in verify, so it can be used after the poll ends.
        assertTrue(Flow.runUntil { ShadowDialog.getShownDialogs().lastOrNull { it is net.ku.ku.dialog.LobbyGameVerifyDialog && it.isShowing }.also { verify = it } != null })
        val password = verify!!.findViewById<android.widget.EditText>(R.id.editPsd)
        // Too short a password is refused by the dialog itself.
        password.setText("123")
        verify!!.findViewById<View>(R.id.btnSubmit).performClick()
        Flow.runUntil(1_000) { false }
        assertTrue(verify!!.findViewById<View>(R.id.tvPsdWaring).isShown)
        // No VerifyLobbyProtectCode request reached the standIn, so the refusal came from the
        // dialog alone.
        assertTrue(standIn.received("VerifyLobbyProtectCode").isEmpty())
        password.setText("lobby77")
        // Lets 1.5 s pass before the second submit, as after other refusals in these tests.
        Flow.runUntil(1_500) { false }
        verify!!.findViewById<View>(R.id.btnSubmit).performClick()
        // Exactly one check is sent, for the valid password; the short one sent none.
        assertTrue(Flow.runUntil { standIn.received("VerifyLobbyProtectCode").size == 1 })
        // After the password is verified, the lobby lists the KY game added above.
        assertTrue(shows(main, "Dragon Poker"))
    }
}
