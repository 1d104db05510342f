/*
 * Shows a full-screen dialog with two lists of transfer platforms: one picks the source ("out")
 * and one picks the target ("in"). It reports the two chosen titles through OnItemSelectListener.
 * updateList fills mainList and builds outPutList and inPutList from it, and updateBalance later
 * patches balance and maintenance state by title. Each row tap goes through resetInOutList, which
 * rebuilds both lists from mainList so a platform picked on one side drops out of the other, then
 * refreshes both adapters. The text of the two title views holds the current selection, and show()
 * syncs the lists to it before the dialog appears.
 */
package net.ku.ku.activity.platformTransfer.dialog

import android.app.Dialog
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Guideline
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import net.ku.ku.AppApplication
import net.ku.ku.R
import net.ku.ku.activity.main.KuCache
import net.ku.ku.data.bean.TransferItem
import net.ku.ku.module.common.util.setCustomClickListener
import net.ku.ku.util.ClickUtil
import net.ku.ku.util.MxAliveGameParse
import net.ku.ku.value.Constant

/**
 * The listener gets the output title first and the input title second. When nothing has been
 * picked, these are the placeholder strings set in updateList.
 */
class PlatformTransferSelectorDialog(context: Context, val listener: OnItemSelectListener) : Dialog(context, R.style.AppTheme_FullScreenDimDialog) {

    private var rvTransferIn: RecyclerView? = null
    private var rvTransferOut: RecyclerView? = null
    /**
     * After updateSelectItem runs, each adapter holds a reference to outPutList or inPutList
     * rather than a copy. That is why the in-place clear and refill in resetInOutList only needs a
     * notifyDataSetChanged call.
     */
    private var inputAdapter: PlatformTransferSelectorAdapter? = null
    private var outputAdapter: PlatformTransferSelectorAdapter? = null
    //主要数据
    private var mainList = arrayListOf<TransferItem>()
    //转出数据
    private var outPutList = arrayListOf<TransferItem>()
    //转入数据
    private var inPutList = arrayListOf<TransferItem>()
    /**
     * The texts of tvInPutTitle and tvOutPutTitle are the selection state. updateSelectItem and
     * resetInOutList find the selected rows by comparing item titles with these texts.
     */
    private var tvInPutTitle: TextView? = null
    private var tvInPut: TextView? = null
    private var tvOutPutTitle: TextView? = null
    private var tvOutPut: TextView? = null
    private var tvFinish: AppCompatTextView? = null
    private var vTop: View? = null
    private var vBottom: View? = null
    private var clLayout: ConstraintLayout? = null

    init {
        val lp = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        val view = View.inflate(context, R.layout.dialog_platform_transfer_selector, null)

        // Pushes the content down by the sum of three dimensions: action bar height, tab title
        // height and one transfer item height.
        val guideline = view.findViewById<Guideline>(R.id.top)
        guideline.setGuidelineBegin(
            AppApplication.applicationContext.resources.getDimensionPixelSize(R.dimen.index_action_bar_height) +
                    (AppApplication.applicationContext.resources.getDimensionPixelSize(R.dimen.main_tab_title_height)) +
                    (AppApplication.applicationContext.resources.getDimensionPixelSize(R.dimen.fragment_platform_transfer_item_height))
        )

        // Must run before initView, because Dialog.findViewById searches the content view and
        // would return null earlier.
        setContentView(view, lp)

        initView()
        initInOutRecycle(context)
    }

    private fun initView() {
        clLayout = findViewById(R.id.clLayout)
        vTop = findViewById(R.id.vTop)
        vBottom = findViewById(R.id.vBottom)
        tvInPut = findViewById(R.id.tvInPut)
        tvInPutTitle = findViewById(R.id.tvInPutTitle)
        tvOutPut = findViewById(R.id.tvOutPut)
        tvOutPutTitle = findViewById(R.id.tvOutPutTitle)
        tvFinish = findViewById(R.id.tvFinish)
        rvTransferIn = findViewById(R.id.rvTransferIn)
        rvTransferOut = findViewById(R.id.rvTransferOut)

        // Empty listeners make these views consume their own taps, so a tap there does not fall
        // through as a click to a view underneath.
        vTop?.setOnClickListener { }
        vBottom?.setOnClickListener { }

        // A tap on the container confirms the same way tvFinish does. It sends whatever the title
        // views show, which may still be the placeholders, and then dismisses.
        clLayout?.setCustomClickListener(ClickUtil.KClickType(object : ClickUtil.OnKCustomClickListener {
            override fun mainEvent(view: View) {
                if (tvOutPutTitle != null && tvInPutTitle != null) {
                    listener.onItemSelect(tvOutPutTitle?.text.toString(), tvInPutTitle?.text.toString())
                    dismiss()
                }
            }
        }))

        tvFinish?.setCustomClickListener(ClickUtil.KClickType(object : ClickUtil.OnKCustomClickListener {
            override fun mainEvent(view: View) {
                if (tvOutPutTitle != null && tvInPutTitle != null) {
                    listener.onItemSelect(tvOutPutTitle?.text.toString(), tvInPutTitle?.text.toString())
                    dismiss()
                }
            }
        }))
    }

    private fun initInOutRecycle(context: Context) {
        // An output tap always selects and never toggles, so once an output row is picked the
        // output side keeps a selection. The title is set before resetInOutList because that
        // method reads tvOutPutTitle when it marks the output side.
        outputAdapter = PlatformTransferSelectorAdapter(object : PlatformTransferSelectorAdapter.OnItemClickListener {
            override fun onItemClick(item: TransferItem) {
                tvOutPutTitle?.text = item.title
                tvOutPut?.text = Constant.decimalFormat(item.balance)

                // Both adapters are notified because resetInOutList clears and refills both lists.
                resetInOutList(outPutList, item)
                outputAdapter?.notifyDataSetChanged()
                inputAdapter?.notifyDataSetChanged()
            }
        })

        // The input side toggles. Tapping the row that is already selected clears the target back
        // to the placeholder and hides its balance.
        inputAdapter = PlatformTransferSelectorAdapter(object : PlatformTransferSelectorAdapter.OnItemClickListener {
            override fun onItemClick(item: TransferItem) {
                if (item.isSelect) {
                    // Passing false leaves every input row unselected and skips removing the item
                    // from outPutList, so that platform is offered as a source again.
                    resetInOutList(inPutList, item, false)
                    tvInPutTitle?.text = AppApplication.applicationContext.getString(R.string.fast_trans_service_null)
                    tvInPut?.visibility = View.GONE
                    inputAdapter?.notifyDataSetChanged()
                    outputAdapter?.notifyDataSetChanged()
                } else {
                    tvInPutTitle?.text = item.title
                    tvInPut?.visibility = View.VISIBLE
                    tvInPut?.text = Constant.decimalFormat(item.balance)

                    resetInOutList(inPutList, item)
                    inputAdapter?.notifyDataSetChanged()
                    outputAdapter?.notifyDataSetChanged()
                }
            }
        })
        rvTransferOut?.layoutManager = LinearLayoutManager(context)
        rvTransferOut?.adapter = outputAdapter
        rvTransferOut?.setHasFixedSize(true)
        rvTransferOut?.addItemDecoration(DividerItemDecoration(context, RecyclerView.VERTICAL))

        rvTransferIn?.layoutManager = LinearLayoutManager(context)
        rvTransferIn?.adapter = inputAdapter
        rvTransferIn?.setHasFixedSize(true)
        rvTransferIn?.addItemDecoration(DividerItemDecoration(context, RecyclerView.VERTICAL))
    }

    /**
     * The lists are resynced before super.show() so the first frame already reflects the current
     * titles and balances. Both lists are then scrolled back to the top.
     */
    override fun show() {
        updateSelectItem()
        rvTransferOut?.scrollToPosition(0)
        rvTransferIn?.scrollToPosition(0)
        super.show()
    }

    /**
     * When a title text matches no item, for example a placeholder, that branch is skipped and the
     * list keeps its current contents. The output branch runs second, and its resetInOutList
     * rebuilds inPutList again, so the input row marking comes from that final pass.
     */
    private fun updateSelectItem() {
        inPutList.find {
            it.title == tvInPutTitle?.text.toString()
        }?.let {
            tvInPut?.text = Constant.decimalFormat(it.balance)
            resetInOutList(inPutList, it)
        }
        outPutList.find {
            it.title == tvOutPutTitle?.text.toString()
        }?.let {
            tvOutPut?.text = Constant.decimalFormat(it.balance)
            resetInOutList(outPutList, it)
        }

        inputAdapter?.updateList(inPutList)
        outputAdapter?.updateList(outPutList)
    }

    /**
     * Does nothing until updateList has filled mainList. It shares the dialog's monitor with
     * updateList and resetInOutList, so these never interleave.
     */
    @Synchronized
    fun updateBalance(resp: TransferItem) {
        if (mainList.isNotEmpty()) {
            mainList.find {
                it.title == resp.title
            }?.let {
                // The mainList entry is replaced by resp itself. The matching rows in the two side
                // lists are instead patched field by field, which keeps their isSelect flags.
                mainList[mainList.indexOf(it)] = resp
            }
            inPutList.find {
                it.title == resp.title
            }?.let {
                it.isLoading = false
                it.balance = resp.balance
                it.isMaintain = resp.isMaintain
            }
            inputAdapter?.notifyDataSetChanged()

            outPutList.find {
                it.title == resp.title
            }?.let {
                it.isLoading = false
                it.balance = resp.balance
                it.isMaintain = resp.isMaintain
            }
            outputAdapter?.notifyDataSetChanged()
        }
    }

    /**
     * Resets both selections to the placeholder strings before reloading. Because of that, the
     * updateSelectItem call at the end usually finds no match and mainly hands the fresh lists to
     * the adapters.
     */
    @Synchronized
    fun updateList(list: List<TransferItem>) {
        tvInPutTitle?.setText(R.string.fast_trans_service_null)
        tvOutPutTitle?.setText(R.string.fast_trans_service_member)
        tvInPut?.visibility = View.GONE
        tvOutPut?.text = ""
        mainList.clear()
        outPutList.clear()
        inPutList.clear()
        mainList.addAll(list)
        outPutList.addAll(mainList)
        // An item is offered as a target only if it passes both entrance checks or testType equals
        // 2, and is not marked isOnlyOut.
        inPutList.addAll(mainList.filter { MxAliveGameParse.build().isServiceEntrance(it.gameType) && MxAliveGameParse.build().isSportEntrance(it.gameType) || KuCache.getInstance().testType == 2 }.filter { !it.isOnlyOut })
        updateSelectItem()
    }

    /**
     * Example: mainList is A, B, C, all input-eligible, and tvInPutTitle reads "B". The user picks
     * A as output. outPutList is rebuilt to A, B, C, loses B and becomes A, C, with A selected.
     * inPutList is rebuilt to A, B, C, loses A and becomes B, C, with B selected because it
     * matches tvInPutTitle.
     */
    @Synchronized
    private fun resetInOutList(list: ArrayList<TransferItem>, item: TransferItem, isSelect: Boolean = true) {
        val isOutPutSelect = list == outPutList
        val otherList = if (isOutPutSelect) inPutList else outPutList
        val otherTitle = if (isOutPutSelect) tvInPutTitle else tvOutPutTitle

        list.clear()
        // Because && binds tighter than ||, the output side keeps every mainList item. The input
        // side applies the same eligibility filter as updateList.
        list.addAll(mainList.filter { isOutPutSelect || (MxAliveGameParse.build().isServiceEntrance(it.gameType) && MxAliveGameParse.build().isSportEntrance(it.gameType) || KuCache.getInstance().testType == 2) && !it.isOnlyOut })
        // The row already chosen on the other side is removed, so one platform cannot be both
        // source and target.
        list.find {
            it.title == otherTitle?.text.toString()
        }?.let {
            list.remove(it)
        }
        list.forEach {
            if (it.title == item.title) {
                it.isSelect = isSelect
            } else {
                it.isSelect = false
            }
        }

        otherList.clear()
        otherList.addAll(mainList.filter { !isOutPutSelect || (MxAliveGameParse.build().isServiceEntrance(it.gameType) && MxAliveGameParse.build().isSportEntrance(it.gameType) || KuCache.getInstance().testType == 2) && !it.isOnlyOut })
        // Only a real selection hides the item from the other side. A deselect (false) leaves it
        // available there.
        if (isSelect) {
            otherList.remove(item)
        }
        otherList.forEach {
            if (it.title == otherTitle?.text.toString()) {
                it.isSelect = true
            } else {
                it.isSelect = false
            }
        }
    }

    /**
     * Rows are rendered in this priority: loading, then maintenance, then selected, then normal.
     */
    class PlatformTransferSelectorAdapter(val listener: OnItemClickListener) : RecyclerView.Adapter<PlatformTransferSelectorAdapter.ViewHolder>() {

        var dataList = arrayListOf<TransferItem>()

        /**
         * Keeps the reference that was passed in without copying it, so later changes to the
         * dialog's list show up here.
         */
        fun updateList(list: ArrayList<TransferItem>) {
            dataList = list
            notifyDataSetChanged()
        }
        
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            return ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.itemview_platform_transfer_selector, parent, false))
        }

        override fun getItemCount(): Int {
            return dataList.size
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            holder.bind(dataList[position])
        }

        inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {

            private val tvName: TextView = view.findViewById(R.id.tvName)
            private val tvBalance: TextView = view.findViewById(R.id.tvBalance)
            private val progressBarLoading: ProgressBar = view.findViewById(R.id.progressBarLoading)

            /**
             * Only the selected and normal branches attach a click listener. Loading and
             * maintenance rows set none in this method.
             */
            fun bind(item: TransferItem) {
                when {
                    item.isLoading -> {
                        // 开始刷新
                        tvName.text = item.title

                        tvName.setTextColor(ContextCompat.getColor(AppApplication.applicationContext, R.color.color_333))
                        tvBalance.visibility = View.GONE
                        progressBarLoading.visibility = View.VISIBLE
                    }
                    item.isMaintain -> {
                        //维护中
                        tvName.text = item.title

                        tvName.setTextColor(ContextCompat.getColor(AppApplication.applicationContext, R.color.color_FF7C80))
                        tvBalance.text = AppApplication.applicationContext.getString(R.string.fast_trans_dialog_maintain)

                        tvBalance.setTextColor(ContextCompat.getColor(AppApplication.applicationContext, R.color.color_FF7C80))
                        tvBalance.visibility = View.VISIBLE
                        progressBarLoading.visibility = View.GONE
                    }
                    item.isSelect -> {
                        //选中状态
                        tvName.text = item.title

                        tvName.setTextColor(ContextCompat.getColor(AppApplication.applicationContext, R.color.color_2882d8))
                        tvBalance.text = Constant.decimalFormat(item.balance)

                        tvBalance.setTextColor(ContextCompat.getColor(AppApplication.applicationContext, R.color.color_2882d8))
                        tvBalance.visibility = View.VISIBLE
                        progressBarLoading.visibility = View.GONE

                        // Selected rows stay clickable. The input side relies on this to toggle a
                        // selection off.
                        itemView.setOnClickListener {
                            listener.onItemClick(item)
                        }
                    }
                    else -> {
                        tvName.text = item.title

                        tvName.setTextColor(ContextCompat.getColor(AppApplication.applicationContext, R.color.color_333))
                        tvBalance.text = Constant.decimalFormat(item.balance)

                        tvBalance.setTextColor(ContextCompat.getColor(AppApplication.applicationContext, R.color.color_039612))
                        tvBalance.visibility = View.VISIBLE
                        progressBarLoading.visibility = View.GONE

                        itemView.setOnClickListener {
                            listener.onItemClick(item)
                        }
                    }
                }
            }
        }

        /**
         * Called with the row's item when a selected or normal row is tapped.
         */
        interface OnItemClickListener {
            fun onItemClick(item: TransferItem)
        }
    }

    /**
     * Receives the two title texts shown when the user confirms, and is called just before the
     * dialog dismisses.
     */
    interface OnItemSelectListener {
        fun onItemSelect(outPut: String, inPut: String)
    }
}
