/*
 * Shows a full-screen dialog that lists the installed activities accepting plain-text ACTION_SEND
 * intents, and on a tap sends text straight to the chosen activity. Construction inflates the
 * layout, queries the package manager, sorts the results and hands them to ShareAdapter, which
 * lays them out in a horizontal row. A tap goes from the item view through the adapter's listener
 * back to the dialog, which builds an explicit intent from content followed by shareUrl. Callers
 * with their own link call setShareLink; otherwise the link is read from KuCache at the moment of
 * the tap.
 */
package net.ku.ku.dialog

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import java.util.Collections
import net.ku.ku.AppApplication
import net.ku.ku.R
import net.ku.ku.activity.main.KuCache
import net.ku.ku.value.Constant

class ShareAppListDialog(context: Context) : Dialog(context, R.style.AppTheme_FullScreenDimDialog) {

    companion object {
        const val IntentType = "text/plain"
        /**
         * In the Vn and Th pairs, each launcher entry is an activity class inside the package at
         * the same index of the matching Package array.
         */
        val CnPrioritizePackage = arrayOf(
            "com.tencent.mm", //WeChat
            "com.tencent.mobileqq", //QQ
            "com.sina.weibo" //Weibo
        )
        val CnPrioritizeLauncher = arrayOf(
            "com.whatsapp.ContactPicker",
            "com.tencent.mobileqq.activity.JumpActivity", //QQ
            "com.sina.weibo.composerinde.ComposerDispatchActivity" //Weibo
        )
        val VnPrioritizePackage = arrayOf(
            "com.zing.zalo",
            "com.viber.voip",
            "com.facebook.orca",
            "com.instagram.android",
            "com.skype.raider"
        )
        val VnPrioritizeLauncher = arrayOf(
            "com.zing.zalo.ui.TempShareViaActivity",
            "com.viber.voip.WelcomeShareActivity",
            "com.facebook.messenger.intents.ShareIntentHandler",
            "com.instagram.direct.share.handler.DirectShareHandlerActivity",
            "com.skype4life.MainActivity"
        )
        val ThPrioritizePackage = arrayOf(
            "jp.naver.line.android",
            "com.facebook.orca",
            "com.instagram.android",
            "com.skype.raider"
        )
        val ThPrioritizeLauncher = arrayOf(
            "jp.naver.line.android.activity.selectchat.SelectChatActivityLaunchActivity",
            "com.facebook.messenger.intents.ShareIntentHandler",
            "com.instagram.direct.share.handler.DirectShareHandlerActivity",
            "com.skype4life.MainActivity"
        )
    }

    private lateinit var btnCancel: AppCompatTextView

    /**
     * Lazy, so the adapter is first created when getShareApps calls setData during initView. The
     * listener reads shareUrl at click time, so a link cached later is still picked up unless
     * setShareLink has switched isFromFriend on.
     */
    private val appAdapter by lazy {
        ShareAdapter(object : ShareAdapter.OnItemClickListener {
            override fun onItemClick(info: AppInfo) {
                if (!isFromFriend) {
                    shareUrl = KuCache.getInstance().shareAppLink
                }
                shareToApp(info)
            }
        })
    }

    private lateinit var rvShareApp: RecyclerView

    var isFromFriend = false

    var content =
        AppApplication.applicationContext.getString(R.string.dialog_share_send_msg)
    var shareUrl = ""

    private lateinit var tvTips: AppCompatTextView

    init {
        setContentView(R.layout.dialog_share_app_list)
        // The dialog cannot be dismissed by back or an outside touch, so btnCancel is the only way
        // to close it. Sharing does not close it either.
        setCancelable(false)
        setCanceledOnTouchOutside(false)
        initView()
    }

    private fun initView() {
        btnCancel = findViewById(R.id.btnCancel)
        rvShareApp = findViewById(R.id.rvShareApp)
        tvTips = findViewById(R.id.tvTips)
        btnCancel.setOnClickListener {
            dismiss()
        }
        // The list is filled before the RecyclerView gets its layout manager and adapter. The
        // adapter already holds the data when it is attached.
        getShareApps(context)

        rvShareApp.layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
        rvShareApp.setHasFixedSize(true)
        rvShareApp.adapter = appAdapter
    }

    fun shareToApp(appInfo: AppInfo) {

        val share = Intent()
        share.component = ComponentName(
            appInfo.packageName,
            appInfo.launcherName
        )
        share.action = Intent.ACTION_SEND
        share.type = IntentType
        share.putExtra(Intent.EXTRA_TEXT, content + this.shareUrl)
        ContextCompat.startActivity(context, share, null)
    }

    /**
     * Empties the preset message so only the link is sent. It sets isFromFriend so the click
     * listener keeps this link instead of the cached one. It hides the tips text.
     */
    fun setShareLink(link: String) {
        content = ""
        this.shareUrl = link
        isFromFriend = true
        tvTips.visibility = View.GONE
    }

    private fun getShareApps(context: Context): List<AppInfo> {
        val mApps: MutableList<AppInfo> = ArrayList()
        val intent = Intent(Intent.ACTION_SEND, null)
        intent.type = IntentType
        val packageManager = context.packageManager
        // MATCH_DEFAULT_ONLY keeps only activities that declare the default category, which are
        // the ones an implicit send could reach.
        val resInfo = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY)
        // Packages listed here are sorted to the front, in array order
        val prioritizeArray: Array<String> = arrayOf()
        var packages = ""
        for (i in resInfo.indices) {
            val info = resInfo[i]
            val appName = info.loadLabel(packageManager).toString()
            val appIcon = info.loadIcon(packageManager)
            val packageName = info.activityInfo.packageName
            val launcherName = info.activityInfo.name
            mApps.add(
                AppInfo(
                    appName,
                    appIcon,
                    packageName,
                    launcherName
                )
            )
            packages += info.activityInfo.packageName + ","
        }
        Constant.LOGGER.debug("shareAPP all PackageName : $packages")
        // Collections.sort is stable, so apps outside prioritizeArray keep the package manager's
        // order. With prioritizeArray = ["x","y"] and apps z, y, x, the result is x, y, z: both
        // listed, so ordered by index, and z is unlisted, so it goes last.
        Collections.sort(mApps) { a: AppInfo, b: AppInfo ->
            when {
                prioritizeArray.contains(a.packageName) && prioritizeArray.contains(
                    b.packageName
                ) -> {
                    return@sort if (prioritizeArray.indexOf(a.packageName) == prioritizeArray.indexOf(b.packageName)) {
                        0
                    } else if (prioritizeArray.indexOf(a.packageName) > prioritizeArray.indexOf(b.packageName)) {
                        1
                    } else {
                        -1
                    }
                }
                prioritizeArray.contains(a.packageName) -> {
                    return@sort -1
                }
                prioritizeArray.contains(b.packageName) -> {
                    return@sort 1
                }
                else -> {
                    0
                }
            }
        }
        appAdapter.setData(mApps)
        return mApps
    }

    /**
     * One share target. packageName and launcherName together form the ComponentName used in
     * shareToApp.
     */
    data class AppInfo(
        val appName: String,
        val icon: Drawable,
        val packageName: String,
        val launcherName: String,
    )

    /**
     * Displays AppInfo rows and reports taps through the listener. It never starts activities
     * itself.
     */
    open class ShareAdapter(
        private val listener: OnItemClickListener
    ) : RecyclerView.Adapter<ShareAdapter.ViewHolder>() {

        private val dataList = ArrayList<AppInfo>()

        /**
         * Replaces the whole list with a copy of the given entries, so later changes to the
         * caller's list are not shown until setData is called again.
         */
        @SuppressLint("NotifyDataSetChanged")
        fun setData(list: List<AppInfo>) {
            dataList.clear()
            dataList.addAll(list)
            notifyDataSetChanged()
        }

        interface OnItemClickListener {
            fun onItemClick(info: AppInfo)
        }

        class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            val ivIcon: AppCompatImageView = itemView.findViewById(R.id.ivIcon)
            val tvContent: TextView = itemView.findViewById(R.id.tvContent)
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val dm = AppApplication.applicationContext.resources.displayMetrics
            // Splits the screen width, less 40 dp, into four equal columns. For example, if 40 dp
            // converts to 120 pixels on a 1080-pixel screen, each item is (1080 - 120) / 4 = 240
            // pixels wide. The horizontal row then shows about four apps at once.
            val itemWidth =
                (dm.widthPixels - AppApplication.convertDpToPixel(
                    AppApplication.applicationContext,
                    40
                )) / 4
            val itemView = LayoutInflater.from(parent.context)
                .inflate(R.layout.itemview_share_apps, parent, false)
            val params = LinearLayout.LayoutParams(
                itemWidth,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
            itemView.layoutParams = params
            return ViewHolder(itemView)
        }

        override fun getItemCount() = dataList.size

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            val appInfo = dataList[position]
            holder.ivIcon.setImageDrawable(appInfo.icon)
            holder.tvContent.text = appInfo.appName

            // The lambda captures this binding's appInfo, so a recycled holder reports the app it
            // was last bound to.
            holder.itemView.setOnClickListener {
                listener.onItemClick(appInfo)
            }
        }
    }
}
