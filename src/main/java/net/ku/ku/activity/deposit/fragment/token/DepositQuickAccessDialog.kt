/*
 * Shows a modal quick-access dialog that lists deposit platform entries in a two-column grid and
 * passes the link of a tapped entry to the listener callback. The constructor sizes the window,
 * inflates the layout and wires the views through initView. Assigning list later asks the deposit
 * delegate for entries, sorts them by sort and swaps in a new adapter. Tapping the help entry
 * instead opens QuickAccessHelpDialog and closes this dialog.
 */
package net.ku.ku.activity.deposit.fragment.token

import android.app.Dialog
import android.content.Context
import android.text.SpannableString
import android.text.style.UnderlineSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.WindowManager
import android.widget.LinearLayout

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide

import net.ku.ku.AppApplication
import net.ku.sm.util.extensions.toPxFloat
import net.ku.ku.LocateProvider
import net.ku.ku.R
import net.ku.ku.data.api.response.GetDigitalPlatformListResp
import net.ku.ku.util.KResourceUtil
import net.ku.ku.util.recycleView.GridSpaceDecoration

class DepositQuickAccessDialog(context: Context, val listener: (link: String) -> Unit) : Dialog(context, R.style.defaultDialogStyle) {
    private val ctx: Context = context
    /**
     * Holds the entries from the last list assignment, sorted ascending by sort; getList reports
     * its size.
     */
    private var arrayList= arrayListOf<QuickAccessData>()
    private var ivClose: AppCompatImageView? = null
    private var rvQuickAccess: RecyclerView? = null
    data class QuickAccessData(val link:String,val imgDrawable: Int,val sort:Int)

    init {
        val params = LinearLayout.LayoutParams(
            MATCH_PARENT,
            MATCH_PARENT
        )
        /**
         * Checks the screen width in dp to choose 70% of the pixel width for wide screens and 88%
         * otherwise; for example, 1080px at density 2.625 is about 411dp, so the width is 0.88 ×
         * 1080 = 950px.
         */
        val paramsWidth = ((if (AppApplication.applicationContext.resources.displayMetrics.widthPixels / AppApplication.applicationContext.resources.displayMetrics.density >= 768) context.resources.displayMetrics.widthPixels * 0.7 else context.resources.displayMetrics.widthPixels * 0.88).toInt())
        /**
         * Caps the width at 600dp in pixels. At density 2.625 the cap is 1575px, so 950px stays; a
         * 2560px screen at density 2 gives 1792px, which is capped to 1200px.
         */
        params.width =
            if (paramsWidth > (AppApplication.convertDpToPixel(this.context, 600))) (AppApplication.convertDpToPixel(this.context,
                600
            )) else paramsWidth
        setContentView(View.inflate(this.context, R.layout.dialog_deposit_quick_access, null), params)
        window?.apply {

            addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
            setDimAmount(0.5f)
        }
        /**
         * Neither outside touches nor back close the dialog, so it closes only through ivClose or
         * the item click handlers.
         */
        setCanceledOnTouchOutside(false)
        setCancelable(false)
        initView()
    }

    private fun initView() {
        ivClose = findViewById(R.id.ivClose)
        ivClose?.setOnClickListener { this.dismiss() }
        rvQuickAccess = findViewById(R.id.rvQuickAccess)
        rvQuickAccess?.layoutManager = GridLayoutManager(context, 2)
        rvQuickAccess?.setHasFixedSize(true)
        // This first adapter is replaced each time list is assigned.
        rvQuickAccess?.adapter = QuickAccessAdapter(getQuickAccessList())
        // The decoration needs the measured width, so it is added after layout
        rvQuickAccess?.post {
            rvQuickAccess?.addItemDecoration(
                GridSpaceDecoration(
                    rvQuickAccess?.measuredWidth ?:0,
                    AppApplication.convertDpToPixel(AppApplication.applicationContext, 7)
                )
            )
        }
    }

    var list: List<GetDigitalPlatformListResp> = emptyList()
        set(list) {
        field = list
        val pair= LocateProvider.depositDelegate.getQuickAccessList(list)
        arrayList = pair.first
        // sortBy is stable, so entries with equal sort keep the delegate's order.
        arrayList.sortBy { it.sort }
        val isHaveOkFlag = pair.second
        rvQuickAccess?.adapter = QuickAccessAdapter(arrayList)
    }

    fun getList() :Int{
        return arrayList.size
    }

    private fun getQuickAccessList() :  ArrayList<QuickAccessData>{
        return arrayListOf<QuickAccessData>()
    }

    /**
     * Keeps the list it is given, which for the setter path is arrayList itself.
     */
    inner class QuickAccessAdapter(val itemList: ArrayList<QuickAccessData>) : RecyclerView.Adapter<QuickAccessAdapter.ViewHolder>() {
        inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            val ivRmbBank: AppCompatImageView = itemView.findViewById(R.id.ivRmbBank)
            val tvHelp: AppCompatTextView = itemView.findViewById(R.id.tvHelp)
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.itemview_quick_access, parent, false)
            return ViewHolder(view)
        }

        override fun getItemCount(): Int {
            return itemList.size
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            val data = itemList[position]
            // An item with sort 99 is the help entry
            if(data.sort != 99){
                // Normal entries get a framed background, and Glide loads the image from its
                // drawable resource id.
                holder.ivRmbBank.background = KResourceUtil.getSimpleBackground(R.color.colorWhite, R.color.color_DDDDDD, 5.toPxFloat())
                Glide.with(holder.itemView.context).load(data.imgDrawable).into(holder.ivRmbBank)
                // The link goes to the listener, and the dialog stays open.
                holder.itemView.setOnClickListener {
                    listener.invoke(data.link)
                }
                // Visibility is set in both branches because holders are recycled, so a reused
                // help holder would otherwise keep showing its text.
                holder.tvHelp.visibility =View.GONE
            }else{
                // The help entry loads no image and opens the help dialog, then dismisses this
                // one.
                holder.itemView.setOnClickListener {
                    QuickAccessHelpDialog(ctx).show()
                    dismiss()
                }
                val text = AppApplication.applicationContext.getText(R.string.deposit_token_quick_access_okx_help)
                holder.tvHelp.text = SpannableString(text).apply {
                    // The underline spans the whole text, from 0 to its length.
                    setSpan(UnderlineSpan(), 0, this.length, 0)
                }
                holder.tvHelp.visibility =View.VISIBLE
            }
        }
    }
}
