/*
 * Runs the start-up screen of a chat: it shows a loading animation, probes every configured API
 * domain in parallel and logs in against the first domain that answers successfully.
 * domainSpeedTest runs domainTest for each domain on a thread pool. The first success stores
 * apiDomain and starts loginCSLive, whose result goes to loginCSLiveResult on the main thread;
 * failures are counted until every domain has failed. connect then calls loginVisitor when no
 * login token exists, or startConnect otherwise, and shows a handshake animation that
 * hideSystemTransfer and networkError remove. Creation also clears upload and message state and
 * deletes cached conversation files older than three days.
 */
package com.ob.cslive

import android.app.Dialog
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.widget.NestedScrollView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.gif.GifDrawable
import com.google.gson.Gson
import com.ob.cslive.base.AutoGridView
import com.ob.cslive.base.CSLiveSdk
import com.ob.cslive.base.DragFloatButton
import com.ob.cslive.base.MActivity
import com.ob.cslive.base.MsgDialog
import com.ob.cslive.base.SLog
import com.ob.cslive.model.CSLiveLoginResponse
import com.ob.cslive.model.CSLiveRequest
import com.ob.cslive.model.IApiResult
import com.ob.cslive.model.LoginVisitorResponse
import com.ob.cslive.util.anko.doAsync
import java.io.File
import java.io.IOException
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.Request
import okhttp3.Response
import org.slf4j.Logger
import org.slf4j.LoggerFactory

class MainActivity : MActivity() {
    override val logger: Logger = LoggerFactory.getLogger(MainActivity::class.java)
    override val TAG = "MainActivity"
    /**
     * Shared HTTP client used by domainTest for the probe requests.
     */
    val client = okHttpUtils.mOkHttpClient

    lateinit var layoutLoading: View
    lateinit var layoutMain: NestedScrollView
    lateinit var rootView: RelativeLayout
    lateinit var ivLoadingDot: ImageView
    lateinit var tvBulletin: TextView
    lateinit var tvNoBulletin: TextView
    lateinit var layoutBulletin: LinearLayout
    lateinit var layoutNoBulletin: RelativeLayout
    lateinit var gvProblem: AutoGridView

    lateinit var layoutTansfer: LinearLayout
    lateinit var ivTransferL: ImageView
    lateinit var ivTransferR: ImageView
    var adapterProblem: ProblemAdapter? = null

    /**
     * Set in onCreate when the previous recorded access was at most ten seconds ago.
     */
    var isRepeatAccess = false
    /**
     * Latches once the first domain probe succeeds, so later successes do not overwrite apiDomain
     * or log in a second time.
     */
    var hasCheck = false
    /**
     * Counts failed probes; when it reaches the size of CSLiveSdk.apiDomainList, the network error
     * view is shown.
     */
    var domainTestErrorCount = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.cs_activity_main)
        isSignalrNotify = true

        // Views must be bound before setLoadingBg runs, because it reads layoutLoading, layoutMain
        // and ivLoadingDot.
        layoutLoading = findViewById(R.id.layoutLoading)
        layoutMain = findViewById(R.id.layoutMain)
        rootView = findViewById(R.id.rootView)
        ivLoadingDot = findViewById(R.id.ivLoadingDot)
        tvBulletin = findViewById(R.id.tvBulletin)
        tvNoBulletin = findViewById(R.id.tvNoBulletin)
        layoutBulletin = findViewById(R.id.layoutBulletin)
        layoutNoBulletin = findViewById(R.id.layoutNoBulletin)
        gvProblem = findViewById(R.id.gvProblem)
        layoutTansfer = findViewById(R.id.layoutTansfer)
        ivTransferL = findViewById(R.id.ivTransferL)
        ivTransferR = findViewById(R.id.ivTransferR)

        setLoadingBg()

        // A stored epoch-millis timestamp; the elapsed seconds are computed from it below. Zero
        // means no earlier access was recorded.
        val lastAccessTime = tinydb?.getLong("LAST_ACCESS_TIME", 0L) ?: 0L
        // Example: a stored time 5000 ms before now gives diffSecond 5, so isRepeatAccess becomes
        // true; 11000 ms gives 11 and leaves it false.
        if (lastAccessTime > 0) {
            val now = System.currentTimeMillis()
            val diffSecond = TimeUnit.MILLISECONDS.toSeconds(now - lastAccessTime)
            Log.d(TAG, "diffSecond:$diffSecond")
            isRepeatAccess = diffSecond <= 10L
        }

        // For the "cn" and "vi" language codes, the no-bulletin text is limited to a single line.
        if (CSLiveSdk.languageCode == "cn" || CSLiveSdk.languageCode == "vi") {
            tvNoBulletin.setLines(1)
        }
        // Starts the probes right away; login begins from the probe threads, not from onCreate.
        domainSpeedTest(CSLiveSdk.apiDomainList)

        // Clears per-session upload paths and submitted message ids, and resets SConnection, so
        // nothing carries over from an earlier chat session.
        uploadFilePathMap.clear()
        submitMessageIdList.clear()
        SConnection?.reset()
        val dragFloatButton = findViewById<DragFloatButton>(R.id.dragFloatButton)
        dragFloatButton.resetPosition()
        clearOldConversationFile()

        sendCrashLog()
    }

    /**
     * Shows the loading layout with an animated GIF and hides the main content until login
     * finishes.
     */
    private fun setLoadingBg() {
        layoutLoading.visibility = View.VISIBLE
        layoutMain.visibility = View.GONE

        Glide.with(this).asGif().load(R.drawable.cs_icon_loading_dot).into(ivLoadingDot)
    }

    override fun onStop() {
        super.onStop()
        // Stops the handshake GIFs and re-enables the problem grid whenever the screen leaves the
        // foreground.
        hideSystemTransfer()
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    /**
     * Resets the success latch and the failure counter, then gives each domain its own thread so
     * probes run at the same time. Executors.newFixedThreadPool throws IllegalArgumentException
     * for an empty list.
     */
    fun domainSpeedTest(list: List<String>) {
        hasCheck = false
        domainTestErrorCount = 0
        val fixedThreadPool = Executors.newFixedThreadPool(list.size)

        for (domain in list) {
            doAsync(null, fixedThreadPool) {
                domainTest(domain)
            }
        }
    }

    /**
     * Sends a plain GET to the domain and treats any exception or non-2xx status as failure. The
     * elapsed time is only logged; the first successful probe wins.
     */
    fun domainTest(domain: String) {
        val startTime = System.currentTimeMillis()
        var isSuccess = false
        try {
            val request = Request.Builder().url(domain).build()
            val response: Response = client.newCall(request).execute()
            if (!response.isSuccessful) throw IOException("Unexpected code $response")
            isSuccess = true
        } catch (e: Exception) {
            e.printStackTrace()
        }
        val elapsedTimeMillis = System.currentTimeMillis() - startTime
        Log.d(TAG, "domain:$domain,elapsedTimeMillis:$elapsedTimeMillis,isSuccess:$isSuccess")
        if (isSuccess && !hasCheck) {
            hasCheck = true
            apiDomain = domain
            Log.d(TAG, "use apiDomain:$domain")
            logger.debug("CSLiveSDK apiDomain:$apiDomain")
            loginCSLive()
        } else if (!isSuccess && ++domainTestErrorCount == CSLiveSdk.apiDomainList.size) {
            logger.debug("domainTest測速失敗")
            showErrorView(getString(R.string.cs_msg_error_network))
        }
    }

    /**
     * Makes at most two login attempts on a background coroutine. A 200 status stores
     * csLiveLoginData and stops the loop. A failed attempt is followed by a two-second sleep,
     * including after the last one. The outcome is always delivered on the main thread.
     */
    fun loginCSLive() {
        GlobalScope.launch(Dispatchers.Default) {
            // do in background
            var response: Response? = null
            var success = false
            // Neither error variable is reset between attempts, so an exception on the first try
            // and a non-200 on the second both reach loginCSLiveResult.
            var errorMessage: IApiResult.ErrorData? = null
            var networkErrorMessage: String? = null
            var responseString: String? = null
            for (i in 0..1) {
                try {
                    val cslr = CSLiveRequest(CSLiveSdk.appKey, CSLiveSdk.appToken, CSLiveSdk.type, CSLiveSdk.refer)
                    val gson = Gson()
                    val jsonString = gson.toJson(cslr)
                    logger.debug("login request:$jsonString")
                    val url = apiDomain + getString(R.string.cs_api_Login)
                    response = okHttpUtils.postSyncJSON(url, jsonString)

                    val responseBody = response?.body
                    responseString = responseBody!!.string()
                    logger.debug("login response:$responseString")
                    val loginResponse = Gson().fromJson(responseString, CSLiveLoginResponse::class.java)

                    // The body has already been parsed before the status is checked, so a non-JSON
                    // error body throws. It is then reported as a network error, not as
                    // loginResponse.error.
                    when (response!!.code) {
                        200 -> {
                            csLiveLoginData = loginResponse.data
                            success = true
                            break
                        }

                        else -> {
                            errorMessage = loginResponse.error
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    networkErrorMessage = getString(R.string.cs_msg_error_network)
                    // The app token is included in the logged failure text.
                    SLog.e("Login API failed: " + Log.getStackTraceString(e) + ", AppToken:" + CSLiveSdk.appToken)
                }
                Thread.sleep(2000L)
            }


            // update UI in UI thread
            withContext(Dispatchers.Main) {
                loginCSLiveResult(success, errorMessage, networkErrorMessage)
            }
        }
    }

    /**
     * Without internet, only the retry dialog is shown. Otherwise the handshake animation starts
     * before either login path runs.
     */
    internal fun connect() {
        if (!isInternetAvailable(this)) {
            networkError()
            return
        } else {
            showSystemTransfer()
        }

        // A null csLiveLoginData also counts as an empty token here and leads to loginVisitor.
        if (csLiveLoginData?.loginToken.isNullOrEmpty()) {
            loginVisitor()
        } else {
            startConnect()
        }
    }

    /**
     * Has the same two-attempt, two-second retry shape as loginCSLive. On a 200 status it copies
     * token, account id, real name and user id from accountDetail into csLiveLoginData. An
     * exception is only logged, so success stays false and no network message is passed on.
     */
    private fun loginVisitor() {
        Log.i(TAG, "loginVisitor------------")
        GlobalScope.launch(Dispatchers.Default) {
            // do in background
            var response: Response? = null
            var success = false
            var errorMessage: IApiResult.ErrorData? = null
            for (i in 0..1) {
                try {
                    val cslr = CSLiveRequest(CSLiveSdk.appKey, CSLiveSdk.appToken, CSLiveSdk.type, CSLiveSdk.refer)
                    val gson = Gson()
                    val jsonString = gson.toJson(cslr)
                    logger.debug("LoginVisitor request:$jsonString")
                    val url = apiDomain + getString(R.string.cs_api_LoginVisitor)
                    response = okHttpUtils.postSyncJSON(url, jsonString)

                    val responseBody = response?.body
                    val responseString = responseBody!!.string()
                    logger.debug("LoginVisitor response:$responseString")
                    val visitorResponse = Gson().fromJson(responseString, LoginVisitorResponse::class.java)

                    when (response!!.code) {
                        200 -> {
                            val account = visitorResponse.data?.accountDetail
                            csLiveLoginData?.loginToken = account?.token
                            csLiveLoginData?.accountID = account?.accountID
                            csLiveLoginData?.realName = account?.realName
                            csLiveLoginData?.userID = account?.userID
                            success = true
                            break
                        }

                        else -> {
                            errorMessage = visitorResponse.error
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    SLog.e("LoginVisitor API failed: " + Log.getStackTraceString(e))
                }
                Thread.sleep(2000L)
            }


            // update UI in UI thread
            withContext(Dispatchers.Main) {
                loginVisitorResult(success, errorMessage)
            }
        }
    }

    /**
     * Disables the problem grid while the handshake GIFs play, so no second connect can start from
     * it.
     */
    private fun showSystemTransfer() {
        layoutTansfer.visibility = View.VISIBLE
        Glide.with(this).asGif().load(R.drawable.cs_icon_hartshake_l).into(ivTransferL)
        Glide.with(this).asGif().load(R.drawable.cs_icon_hartshake_r).into(ivTransferR)

        gvProblem.isEnabled = false
    }

    /**
     * Stops each GIF only if Glide actually set a GifDrawable and it is running, then re-enables
     * the grid.
     */
    override fun hideSystemTransfer() {
        layoutTansfer.visibility = View.GONE
        if (ivTransferL.drawable is GifDrawable) {
            val gifDrawable = ivTransferL.drawable as GifDrawable
            if (gifDrawable.isRunning) {
                gifDrawable.stop()
            }
        }
        if (ivTransferR.drawable is GifDrawable) {
            val gifDrawable = ivTransferR.drawable as GifDrawable
            if (gifDrawable.isRunning) {
                gifDrawable.stop()
            }
        }

        gvProblem.isEnabled = true
    }

    override fun networkError() {
        hideSystemTransfer()
        // The retry button dismisses the dialog and runs connect again, which re-checks
        // connectivity; the other button only dismisses it.
        msgDialog = MsgDialog.dialogWithTitle(
            this,
            getString(R.string.cs_system_message),
            getString(R.string.cs_network_problem),
            View.OnClickListener {
                msgDialog?.dismiss()
                connect()
            },
            View.OnClickListener {
                msgDialog?.dismiss()
            },
            getString(R.string.cs_btn_retry)
        )
    }

    /**
     * After the base class ends the chat, the user gets the same retry dialog as for a network
     * loss.
     */
    override fun endChat() {
        super.endChat()
        hideSystemTransfer()
        networkError()
    }

    fun setImageUrl(url: String) {
        var url = url
        if (!url.lowercase(Locale.getDefault()).startsWith("https")) {
            // no scheme given, prepend https
            url = "https://$url"
        }
        imageUrl = url
        if (CSLiveSdk.isAlpha) return
        try {
            // insert the digit before the first dot of the api domain into the image host
            val index = apiDomain.indexOf(".")
            val no = apiDomain.substring(index - 1, index).toInt()
            val index2 = url.indexOf(".")
            val url1 = url.substring(0, index2)
            val url2 = url.substring(index2)
            imageUrl = url1 + no + url2
        } catch (e: Exception) {
            e.printStackTrace()
        }
        Log.i(TAG, "use ImageUrl:$imageUrl")
        logger.debug("CSLiveSDK ImageUrl:$imageUrl")
    }

    /**
     * Cleans the "conversation" subfolders of the Picture and File directories and the whole video
     * directory, then the temp files.
     */
    fun clearOldConversationFile() {
        var rootFile = File(getExternalFilesDir("Picture"), "conversation")
        clearOldFile(rootFile)
        rootFile = File(getExternalFilesDir("File"), "conversation")
        clearOldFile(rootFile)
        rootFile = File(getExternalFilesDir("video")?.absolutePath)
        clearOldFile(rootFile)

        clearTempFile()
    }

    /**
     * Only the direct entries of the folder are judged by age. The cutoff is recomputed as now
     * minus three days for each entry. Example: an entry modified four days ago is deleted, one
     * modified two days ago is kept. A stale directory is removed along with all its contents,
     * whatever their age.
     */
    fun clearOldFile(folder: File) {
        if (!folder.exists()) return
        folder.listFiles()?.let {
            for (f in it) {
                //Delete files last modified more than 3 days ago
                val calendar = Calendar.getInstance()
                calendar.add(Calendar.DAY_OF_YEAR, -3)
                val lastModified = Date(f.lastModified())
                Log.i(TAG, "name:${f.name} , lastModified:$lastModified")
                if (lastModified.before(calendar.time)) {
                    deleteRecursive(f)
                }
            }
        }
    }

    /**
     * Deletes children before their parent, because File.delete fails on a directory that is not
     * empty.
     */
    fun deleteRecursive(fileOrDirectory: File) {
        if (fileOrDirectory.isDirectory)
            for (child in fileOrDirectory.listFiles())
                deleteRecursive(child)

        fileOrDirectory.delete()
    }

    /**
     * The confirm button closes the dialog and finishes the activity. Because the dialog is
     * cancelable, back or an outside tap closes only the dialog.
     */
    fun showRepeatAccessDialog() {
        val inflater = this.getSystemService(LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val view = inflater.inflate(R.layout.cs_dialog_repeat_access, null)
        val dialog = Dialog(this, R.style.cs_MsgDialog)
        dialog.setCancelable(true)
        dialog.setContentView(view)

        val confirmTextView = dialog.findViewById<TextView>(R.id.dialog_confirm)
        confirmTextView.setOnClickListener {
            dialog.dismiss()
            finish()
        }

        dialog.show()
    }

    /**
     * The connection is stopped after the default back handling has run.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        stopConnect()
    }
}
