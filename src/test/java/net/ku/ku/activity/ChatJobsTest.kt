package net.ku.ku.activity

import android.Manifest
import android.app.Activity
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Intent
import android.database.MatrixCursor
import android.net.Uri
import android.os.ParcelFileDescriptor
import android.provider.OpenableColumns
import android.view.View
import android.widget.EditText
import androidx.work.Configuration
import androidx.work.WorkManager
import com.ob.cslive.ChatRoomActivity
import com.ob.cslive.DeviceInfoActivity
import com.ob.cslive.base.CSLiveSdk
import java.io.File
import net.ku.ku.R
import net.ku.ku.StandInTest
import net.ku.ku.activity.main.MainActivityKt
import net.ku.ku.signedInShell
import net.ku.ku.standin.ChatArea
import net.ku.ku.standin.Flow
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import com.ob.cslive.MainActivity as Lobby

/** The customer-service chat (com.ob.cslive), opened from the service hub, against the stand-in. */
@RunWith(RobolectricTestRunner::class)
class ChatJobsTest : StandInTest(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO) {
    /**
     * A getter, so every use looks up ChatArea's state from standIn again and nothing is cached in
     * the test instance.
     */
    private val chat get() = ChatArea.state(standIn)

    /**
     * Runs before each test; the member added here is the one lobby signs in with, so its name and
     * password must match the signedInShell call.
     */
    @Before
    fun setUp() {
        // What the manifest's androidx.startup provider does on a device (here androidx.tracing, which it
        // needs, is not on the class path): the chat's log uploads need WorkManager. Once per JVM.
        if (!workManager) WorkManager.initialize(app, Configuration.Builder().build()).also { workManager = true }
        standIn.addMember("chatuser1", "abc12345")
    }

    companion object {
        /**
         * Held in the companion object so it outlives each test instance, which is what lets setUp
         * initialize WorkManager only the first time in a JVM.
         */
        private var workManager = false
    }

    /**
     * Polls the activity's whole view tree for up to 15 s until any text contains text as a
     * substring, and returns whether it appeared, for callers to assert.
     */
    private fun shows(activity: Activity, text: String) =
        Flow.runUntil(15_000) { Flow.texts(activity.window.decorView).any { it.contains(text) } }

    /** The service hub's online chat: CSLiveSdk is set up from the URL the stand-in gives and the lobby opens. */
    private fun lobby(prepare: () -> Unit = {}): Lobby {
        val main: MainActivityKt = signedInShell("chatuser1", "abc12345")
        // Switches the shell to the service hub fragment by its tag; the one-second run with a
        // predicate that is never true lets the looper settle before the click.
        main.changeFragment("KU_INDEX_SERVICE")
        Flow.runUntil(1_000) { false }
        // The click must start the CSLive lobby; the started intent is only peeked, left in the
        // queue for Flow.next below.
        main.findViewById<View>(R.id.tvOnlineService).performClick()
        assertTrue(Flow.runUntil { shadowOf(app).peekNextStartedActivity()?.component?.className == Lobby::class.java.name })
        // The API domains come from the chat URL's host (mdapi1..3 beside it), which only DNS could
        // bring here: they are pointed at the stand-in's chat server.
        assertEquals("https://mdapi1.localhost", CSLiveSdk.apiDomainList[0])
        CSLiveSdk.apiDomainList = mutableListOf(standIn.url + ChatArea.BASE)
        prepare()
        return Flow.next() as Lobby
    }

    /** A question picked, the queue shows its place, the agent takes the chat: the chat room. */
    private fun chatRoom(): Pair<ActivityController<ChatRoomActivity>, ChatArea.Conversation> {
        val lobby = lobby()
        // The hot-question grid must hold two entries; position 1, the second, is clicked.
        assertTrue(Flow.runUntil { lobby.gvProblem.childCount == 2 })
        lobby.gvProblem.performItemClick(lobby.gvProblem.getChildAt(1), 1, 1)
        assertTrue(Flow.runUntil { lobby.waitingdialog.isShowing && lobby.waitingdialog.waitNumber.text.toString() == "1" })
        assertEquals(2, chat.queue.single().questionId)
        val conversation = chat.acceptNext()!!
        assertTrue(Flow.runUntil { shadowOf(app).peekNextStartedActivity() != null })
        // The room is built from the intent the lobby started and taken through its lifecycle with
        // setup().
        val room = Robolectric.buildActivity(ChatRoomActivity::class.java, shadowOf(app).nextStartedActivity).setup()
        // The agent's greeting marks the room as connected; the controller is returned with the
        // conversation so a test can drive the room's later lifecycle, as the closing test does.
        assertTrue(shows(room.get(), "Hello, how can I help?"))
        return room to conversation
    }

    /** The chat list holds [text] (its rows below the screen's fold are not laid out). */
    private fun listed(room: ChatRoomActivity, text: String, userType: String = "S") =
        Flow.runUntil(15_000) { room.msgCurrentArrayList.any { it.chatMessage == text && it.userType == userType && it.IsSuccess == true } }

    /**
     * Types into the emoji edit text and presses send, then runs 600 ms so the send is handled
     * before the caller checks or sends again.
     */
    private fun send(room: ChatRoomActivity, text: String) {
        room.findViewById<EditText>(R.id.emojiEditText).setText(text)
        room.findViewById<View>(R.id.chatbox_send).performClick()
        Flow.runUntil(600) { false }
    }

    @Test
    fun theServiceHubOpensTheLobbyWithTheBulletinAndTheHotQuestions() {
        val lobby = lobby()
        assertTrue(shows(lobby, "Welcome to the service centre"))
        assertTrue(shows(lobby, "Withdrawal question"))
        // layoutError, the lobby's error panel, stays hidden on a normal load, unlike in the
        // expired-link test.
        assertFalse(lobby.layoutError!!.isShown)
        assertEquals(1, chat.clients.size)
    }

    @Test
    fun aQueuedChatOpensTheRoomAndATextIsAcknowledgedAndAnsweredButABlankOneIsNotSent() {
        val (room, conversation) = chatRoom()
        send(room.get(), "Where is my deposit?")
        assertTrue(listed(room.get(), "You wrote: Where is my deposit?"))
        // The customer's own line, as acknowledged.
        assertTrue(listed(room.get(), "Where is my deposit?", "A"))
        send(room.get(), " \n ")
        assertEquals(listOf("Where is my deposit?"), conversation.sent.map { it.get("Message").asString })
    }

    @Test
    fun inSilenceModeASecondMessageWithinTheLimitIsNotSent() {
        val (room, conversation) = chatRoom()
        chat.silence(conversation, 30)
        Flow.runUntil(500) { false }
        send(room.get(), "First")
        assertTrue(listed(room.get(), "First", "A"))
        send(room.get(), "Second")
        assertTrue(listed(room.get(), room.get().getString(com.ob.cslive.R.string.cs_msg_speak_too_often), "A"))
        assertEquals(listOf("First"), conversation.sent.map { it.get("Message").asString })
    }

    @Test
    fun anExpiredChatLinkShowsItsErrorInTheLobby() {
        val lobby = lobby { chat.chatTokens.clear() }
        assertTrue(shows(lobby, lobby.getString(com.ob.cslive.R.string.cs_msg_error_930005)))
        assertTrue(lobby.layoutError!!.isShown)
    }

    /** The device's document picker: serves one file under its display name. */
    class Picker : ContentProvider() {
        override fun onCreate() = true
        /**
         * Answers every query with one row whose display name is the last segment of the uri's
         * path, so the chat sees the picked file's own name and extension.
         */
        override fun query(uri: Uri, p: Array<out String>?, s: String?, a: Array<out String>?, o: String?) =
            MatrixCursor(arrayOf(OpenableColumns.DISPLAY_NAME)).apply { addRow(arrayOf(File(uri.path!!).name)) }
        /**
         * The uri's path is the file's absolute path after the picker authority, as pick builds
         * it; the file is opened read-only.
         */
        override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor =
            ParcelFileDescriptor.open(File(uri.path!!), ParcelFileDescriptor.MODE_READ_ONLY)
        /**
         * No MIME type is reported, and the write operations below do nothing.
         */
        override fun getType(uri: Uri) = null
        override fun insert(uri: Uri, values: ContentValues?) = null
        override fun delete(uri: Uri, s: String?, a: Array<out String>?) = 0
        override fun update(uri: Uri, v: ContentValues?, s: String?, a: Array<out String>?) = 0
    }

    private fun pick(room: ChatRoomActivity, name: String, bytes: ByteArray) {
        // Writes the bytes under the cache's picked folder, creating the folder first; the file
        // name is what Picker reports as the display name.
        val file = File(app.cacheDir, "picked/$name").apply { parentFile!!.mkdirs(); writeBytes(bytes) }
        room.findViewById<View>(R.id.img_photo).performClick()
        // The room's picker request is taken from the activity's shadow, and the next entry on the
        // application's started-activity queue is consumed too.
        val request = shadowOf(room).nextStartedActivityForResult
        shadowOf(app).nextStartedActivity
        // The room asks for images only.
        assertEquals("image/*", request.intent.type)
        shadowOf(room).receiveResult(request.intent, Activity.RESULT_OK,
            Intent().setData(Uri.parse("content://picker" + file.absolutePath)))
    }

    @Test
    fun aPickedPngIsUploadedAndShownAndAnotherTypeIsRefused() {
        // Registers Picker under the authority picker before the room opens, so the uris built by
        // pick resolve to it.
        Robolectric.setupContentProvider(Picker::class.java, "picker")
        val (room, conversation) = chatRoom()
        // Ten bytes of 1 under a .gif name: the room refuses them with cs_upload_error instead of
        // sending.
        pick(room.get(), "notes.gif", ByteArray(10) { 1 })
        assertTrue(shows(room.get(), room.get().getString(com.ob.cslive.R.string.cs_upload_error)))
        pick(room.get(), "receipt.png", pngBytes())
        assertTrue(Flow.runUntil { conversation.sent.any { it.get("MessageType").asInt == 4 } })
        val sent = conversation.sent.single { it.get("MessageType").asInt == 4 }
        assertTrue(chat.uploads.containsKey(sent.get("Message").asString))
        assertTrue(shows(room.get(), room.get().getString(com.ob.cslive.R.string.cs_picture_upload_success)))
    }

    @Test
    fun theAgentsDeviceInfoRequestOpensTheFormAndItsSubmitSendsTheDeviceLine() {
        val (room, conversation) = chatRoom()
        // An agent message of type 16 makes the room show a device-info entry.
        chat.agentSays(conversation, "Please send your device info", 16)
        assertTrue(shows(room.get(), room.get().getString(com.ob.cslive.R.string.cs_view_device_info)))
        // Depth-first search for the first shown view with id left_device_layout; views not shown
        // are skipped, and null comes back if none is found, which the !! turns into a failure.
        fun find(v: View): View? = if (v.id == R.id.left_device_layout && v.isShown) v
            else (v as? android.view.ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it)) } }
        find(room.get().window.decorView)!!.performClick()
        // The click starts DeviceInfoActivity, which Flow.next returns.
        val form = Flow.next() as DeviceInfoActivity
        form.findViewById<View>(R.id.btSubmit).performClick()
        assertTrue(Flow.runUntil { conversation.sent.any { it.get("MessageType").asInt == 17 } })
        val line = conversation.sent.single { it.get("MessageType").asInt == 17 }.get("Message").asString
        // Only the field count is checked: five comma-separated parts, with their values left
        // unchecked.
        assertEquals(5, line.split(",").size)
        // The acknowledged answer marks the request as submitted.
        assertTrue(Flow.runUntil { room.get().msgCurrentArrayList.single { it.messageType == 16 }.isSubmit })
    }

    @Test
    fun closingAsksToConfirmAndTheStandInSeesTheConversationEnd() {
        val (room, conversation) = chatRoom()
        // The close button opens a confirm dialog; the 500 ms run lets it show before
        // Flow.dialog() picks it up.
        room.get().findViewById<View>(R.id.close).performClick()
        Flow.runUntil(500) { false }
        Flow.dialog()!!.findViewById<View>(R.id.dialog_confirm).performClick()
        // Confirming finishes the room before any lifecycle call is made.
        assertTrue(room.get().isFinishing)
        room.pause().stop().destroy()
        assertTrue(Flow.runUntil { conversation.ended })
    }

    /** A small real PNG (2x2, one colour). */
    private fun pngBytes(): ByteArray {
        // A 2x2 ARGB bitmap filled blue and compressed as PNG at quality 100 gives real PNG bytes,
        // unlike the gif case's filler.
        val bitmap = android.graphics.Bitmap.createBitmap(2, 2, android.graphics.Bitmap.Config.ARGB_8888)
        bitmap.eraseColor(android.graphics.Color.BLUE)
        return java.io.ByteArrayOutputStream().also { bitmap.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, it) }.toByteArray()
    }
}
