/*
 * Shows a strip of gift-combo tabs above a fixed-height list of that combo's gifts, both filled
 * from SmCache. updateList builds the tabs from the cached combo index list and info map. On the
 * UI thread it hands them to GiftPageTabView, rebuilds the gift list through notifyView and
 * reports the result to onItemClickListener. A tab click stores the tab id in currentGcId and
 * calls notifyView, which filters the cached gifts map down to that combo's giftIndex. notifyView
 * then picks a layout manager and an item style from the gift count. The adapter and layout
 * manager are reattached only when the combo or the chosen manager changes; otherwise only the
 * adapter's data and style are replaced.
 */
package net.ku.sm.activity.view.gift

import android.content.Context
import android.content.res.Configuration
import android.content.res.Resources
import android.graphics.Typeface
import android.graphics.drawable.ColorDrawable
import android.util.AttributeSet
import android.util.TypedValue
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.flexbox.AlignItems
import com.google.android.flexbox.FlexDirection
import com.google.android.flexbox.FlexWrap
import com.google.android.flexbox.FlexboxLayoutManager
import com.google.android.flexbox.JustifyContent
import net.ku.sm.R
import net.ku.sm.SmApp
import net.ku.sm.activity.LiveActivity
import net.ku.sm.activity.view.gift.GiftPageTabView.TabData
import net.ku.sm.data.SmCache
import net.ku.sm.data.ws.response.WsData
import net.ku.sm.data.ws.response.WsData.GiftData
import org.slf4j.Logger
import org.slf4j.LoggerFactory

class GiftView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    val logger: Logger = LoggerFactory.getLogger(this::class.java)
    private val mGiftView = RecyclerView(context)
    private val mGiftPageTabView: GiftPageTabView
    /**
     * Holds the selected combo's gifts and is refilled in place by notifyView. This same instance
     * goes to updateDone, so a receiver that keeps it sees later refills.
     */
    private val totalGiftDataList = mutableListOf<GiftData>()

    /**
     * Only sets up the grid that initGiftView installs before the first notifyView.
     */
    private val maxCol = 5
    /**
     * These three defaults are overridden by the view's XML attributes in init; setItemTextColor
     * can change the first two later.
     */
    private var nameTextColor: Int = ContextCompat.getColor(SmApp.appContext, R.color.sm_color_white)
    private var amountTextColor: Int = ContextCompat.getColor(SmApp.appContext, R.color.sm_color_ff8787)
    private var rvGiftBgColor: Int = ContextCompat.getColor(SmApp.appContext, R.color.sm_color_transparent)

    private var onItemClickListener: OnItemClickListener? = null
    private var tabListener: TabListener? = null
    private val giftAdapter: GiftAdapter = GiftAdapter()

    /**
     * Starts empty, so a notifyView before any tab click looks up the info map with key "" and
     * normally shows no gifts.
     */
    private var currentGcId = ""
    /**
     * lastGCid and lastLayoutManager record what was last attached to the recycler, so notifyView
     * can skip reattaching when neither has changed.
     */
    private var lastGCid = ""
    private var lastLayoutManager: RecyclerView.LayoutManager? = null

    /**
     * Used for one to three gifts: items flow in wrapping rows with equal space around them.
     */
    private val flexLM = FlexboxLayoutManager(context).apply {
        justifyContent = JustifyContent.SPACE_AROUND
        alignItems = AlignItems.CENTER
        flexDirection = FlexDirection.ROW
        flexWrap = FlexWrap.WRAP
    }
    /**
     * These grids are created once and reused, because notifyView compares layout managers by
     * identity.
     */
    private val grid2LM = GridLayoutManager(context, 2)
    private val grid4LM = GridLayoutManager(context, 4)
    private val grid5LM = GridLayoutManager(context, 5)

    init {
        // Created before the attributes are read because setResData styles it, and initGiftView
        // later needs its generated id.
        mGiftPageTabView = GiftPageTabView(context, attrs)

        val typedArray =
            context.theme.obtainStyledAttributes(attrs, R.styleable.GiftView, 0, 0)

        nameTextColor =
            typedArray.getColor(R.styleable.GiftView_nameTextColor, nameTextColor)
        amountTextColor =
            typedArray.getColor(R.styleable.GiftView_amountTextColor, amountTextColor)
        rvGiftBgColor =
            typedArray.getColor(R.styleable.GiftView_giftBgColor, rvGiftBgColor)

        // Tab text falls back to black and the tab background to white when these attributes are
        // absent.
        val selectedTextColor =
            typedArray.getColor(
                R.styleable.GiftView_selectedTextColor,
                ContextCompat.getColor(SmApp.appContext, R.color.sm_color_black)
            )
        val unselectedTextColor =
            typedArray.getColor(
                R.styleable.GiftView_unselectedTextColor,
                ContextCompat.getColor(SmApp.appContext, R.color.sm_color_black)
            )
        val selectedBgColor =
            typedArray.getColor(
                R.styleable.GiftView_selectedBgColor,
                ContextCompat.getColor(SmApp.appContext, R.color.sm_color_white)
            )
        val unselectedBgColor =
            typedArray.getColor(
                R.styleable.GiftView_unselectedBgColor,
                ContextCompat.getColor(SmApp.appContext, R.color.sm_color_white)
            )
        // getDrawable returns null for an absent attribute, so any of these four drawables may be
        // null in StyleData.
        val selectedSingleGiftDrawable =
            typedArray.getDrawable(R.styleable.GiftView_selectedSingleGiftDrawable)
        val unselectedSingleGiftDrawable =
            typedArray.getDrawable(R.styleable.GiftView_unselectedSingleGiftDrawable)
        val selectedMixGiftDrawable =
            typedArray.getDrawable(R.styleable.GiftView_selectedMixGiftDrawable)
        val unselectedMixGiftDrawable =
            typedArray.getDrawable(R.styleable.GiftView_unselectedMixGiftDrawable)
        val resStyleData = GiftPageTabView.StyleData(
            selectedBgColor,
            unselectedBgColor,
            selectedTextColor,
            unselectedTextColor,
            selectedSingleGiftDrawable,
            unselectedSingleGiftDrawable,
            selectedMixGiftDrawable,
            unselectedMixGiftDrawable
        )
        mGiftPageTabView.setResData(resStyleData)

        // Order matters: initGiftPageTabView assigns the tab view's id, and initGiftView
        // constrains the recycler below that id.
        addView(initGiftPageTabView())
        addView(initGiftView())
    }

    fun selectTab(index: Int) {
        mGiftPageTabView.setTabIndex(index)
    }

    fun updateList() {
        // The cached objects are cast without checks; a null object falls back to an empty
        // collection.
        val giftComboInfoMap = SmCache.get(GiftComboInfoMap).obj as Map<String, WsData.GiftComboInfoData>?
            ?: mutableMapOf()
        val giftComboIndexList = SmCache.get(GiftComboIndexList).obj as ArrayList<Int>? ?: arrayListOf()

        val tabDataList = mutableListOf<TabData>()
        // Tabs keep the order of the index list, and ids with no info entry are skipped. For
        // example, an index list of [3, 1] with info only for "1" gives one tab with id "1".
        giftComboIndexList.forEach {
            val gcId = it.toInt()
            val giftComboInfoData = giftComboInfoMap[gcId.toString()] ?: return@forEach
            runCatching {
                val tabData =
                    TabData(gcId.toString(), giftComboInfoData.gcName)
                tabDataList.add(tabData)
            }
        }

        (context as LiveActivity).runOnUiThread {
            mGiftPageTabView.updateData(ArrayList(tabDataList))
            notifyView()
            onItemClickListener?.updateDone(totalGiftDataList)
        }
    }

    fun updateViewByWindowWidth() {
        giftAdapter.updateViewByWindowWidth()
    }

    private fun notifyView() {
        val orientation = context.resources.configuration.orientation
        // Any exception while reading or filtering yields an empty list, for example a gifts-map
        // key that toInt cannot parse.
        val newDataList: List<GiftData> = try {
            val giftData = SmCache.get(GiftComboGiftsMap).obj as Map<String, GiftData>? ?: mutableMapOf()
            val giftInfoData = SmCache.get(GiftComboInfoMap).obj as Map<String, WsData.GiftComboInfoData>?
                ?: mutableMapOf()
            val data = giftInfoData[currentGcId]
            data?.giftIndex?.let {
                // Entries keep the gifts map's iteration order, not the order of giftIndex.
                val selectData = mutableMapOf<String, GiftData>()
                giftData.entries.filter { entry -> entry.key.toInt() in it }
                    .map { entry ->
                        selectData[entry.key] = entry.value
                    }
                selectData.values.toList()
            } ?: emptyList<GiftData>()
        } catch (ignore: Exception) {
            emptyList<GiftData>()
        }

        totalGiftDataList.clear()
        totalGiftDataList.addAll(newDataList)

        // This is the recycler's fixed height set in initGiftView, and every row size below is
        // derived from it.
        val rvSize = context.resources.getDimensionPixelSize(R.dimen.sm_gift_view_height)

        val nameTextColor = nameTextColor
        val amountTextColor = amountTextColor
        // Amount text is bold for every combo except the one with id "1".
        val typeface = if (currentGcId != "1") Typeface.DEFAULT_BOLD else Typeface.DEFAULT

        // These placeholder 1 values remain only when there are no gifts, in which case no layout
        // manager is chosen.
        var styleData = GiftAdapter.StyleData(
            textViewHeight = 1,
            bgSize = ViewGroup.LayoutParams.WRAP_CONTENT,
            imgWidth = 1,
            imgHeight = 1,
            amountTextSize = 1f,
            textColor = nameTextColor,
            amountTextColor = amountTextColor,
            amountTypeFace = typeface
        )

        // Layout and item size depend on how many gifts the selected combo holds
        val layoutManager: RecyclerView.LayoutManager?
        when (totalGiftDataList.size) {
            in 1..3 -> {
                // With 1 to 3 gifts, each item is as wide as the screen width divided by the
                // count. For example, 1080 px across 3 gifts gives 360 px. The item takes the full
                // recycler height less 10 dp.
                layoutManager = flexLM
                val textViewHeight = rvSize - TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP,
                    10f,
                    Resources.getSystem().displayMetrics
                ).toInt()
                // The count is at least 1 in this branch, so the division cannot divide by zero.
                val bgSize = context.resources.displayMetrics.widthPixels / totalGiftDataList.size
                val bigImgWidth =
                    context.resources.getDimensionPixelSize(R.dimen.sm_gift_item_big_preview_width)
                val bigImgHeight =
                    context.resources.getDimensionPixelSize(R.dimen.sm_gift_item_big_preview_height)

                styleData = styleData.copy(
                    textViewHeight = textViewHeight,
                    bgSize = bgSize,
                    imgWidth = bigImgWidth,
                    imgHeight = bigImgHeight,
                    amountTextSize = 14.4f
                )
            }

            4 -> {
                // Four gifts fit one row of big items in landscape; in portrait they form a 2 × 2
                // grid of mid-size items.
                if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    val textViewHeight = rvSize - TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP,
                        10f,
                        Resources.getSystem().displayMetrics
                    ).toInt()
                    val bigImgWidth =
                        context.resources.getDimensionPixelSize(R.dimen.sm_gift_item_big_preview_width)
                    val bigImgHeight =
                        context.resources.getDimensionPixelSize(R.dimen.sm_gift_item_big_preview_height)
                    layoutManager = grid4LM
                    styleData = styleData.copy(
                        textViewHeight = textViewHeight,
                        bgSize = ViewGroup.LayoutParams.FILL_PARENT,
                        imgWidth = bigImgWidth,
                        imgHeight = bigImgHeight,
                        amountTextSize = 14.4f
                    )
                } else {
                    // Each row gets half the recycler height less 10 dp. For example, with rvSize
                    // 300 px and a density of 3 (10 dp = 30 px), this gives 150 − 30 = 120 px.
                    val bgSize = (rvSize / 2) - TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP,
                        10f,
                        Resources.getSystem().displayMetrics
                    ).toInt()
                    val midImgWidth =
                        context.resources.getDimensionPixelSize(R.dimen.sm_gift_item_mid_preview_width)
                    val midImgHeight =
                        context.resources.getDimensionPixelSize(R.dimen.sm_gift_item_mid_preview_height)
                    layoutManager = grid2LM
                    styleData = styleData.copy(
                        textViewHeight = bgSize,
                        bgSize = ViewGroup.LayoutParams.FILL_PARENT,
                        imgWidth = midImgWidth,
                        imgHeight = midImgHeight,
                        amountTextSize = 14.4f
                    )
                }
            }

            in 5..Int.MAX_VALUE -> {
                // Five or more gifts use a five-column grid with half-height rows, small images
                // and smaller amount text.
                val smallImgWidth =
                    context.resources.getDimensionPixelSize(R.dimen.sm_gift_item_small_preview_width)
                val smallImgHeight =
                    context.resources.getDimensionPixelSize(R.dimen.sm_gift_item_small_preview_height)
                val bgSize = (rvSize / 2) - TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP,
                    10f,
                    Resources.getSystem().displayMetrics
                ).toInt()
                layoutManager = grid5LM
                styleData = styleData.copy(
                    textViewHeight = bgSize,
                    bgSize = ViewGroup.LayoutParams.FILL_PARENT,
                    imgWidth = smallImgWidth,
                    imgHeight = smallImgHeight,
                    amountTextSize = 12f
                )
            }

            else -> layoutManager = null
        }

        // With no gifts, layoutManager is null, and that null is attached to the recycler here.
        // Reattaching the adapter on a combo change rebinds the whole list even when the manager
        // stays the same.
        if (currentGcId != lastGCid || lastLayoutManager != layoutManager) {
            mGiftView.adapter = giftAdapter
            mGiftView.layoutManager = layoutManager
            lastLayoutManager = layoutManager
            lastGCid = currentGcId
        }

        // Runs on every call, so style changes such as new text colours apply without a reattach.
        giftAdapter.update(totalGiftDataList, styleData)
    }

    private fun initGiftPageTabView(): GiftPageTabView {
        with(mGiftPageTabView) {
            layoutParams = ConstraintLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            ).apply {
                topToTop = ConstraintLayout.LayoutParams.PARENT_ID
            }
            id = ViewCompat.generateViewId()
            setListener(object : GiftPageTabView.Listener {
                override fun onTabClick(id: String) {
                    // Clicking the tab that is already selected does not rebuild the list.
                    if (currentGcId == id) return
                    currentGcId = id
                    notifyView()
                }

                // Height and header-visibility changes pass straight to tabListener and are
                // dropped if none is set.
                override fun onHeightChanged() {
                    tabListener?.onTabHeightChanged()
                }

                override fun onIsShowTabHeaderChanged(isShow: Boolean) {
                    tabListener?.onIsShowTabHeaderChanged(isShow)
                }
            })
        }
        return mGiftPageTabView
    }

    private fun initGiftView(): RecyclerView {
        with(mGiftView) {
            val size =
                context.resources.getDimensionPixelSize(R.dimen.sm_gift_view_height)
            layoutParams = ConstraintLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                size
            ).apply {
                topToBottom = mGiftPageTabView.id
            }
            // Uses the giftBgColor attribute, which is transparent by default.
            background = ColorDrawable().apply {
                color = rvGiftBgColor
            }
            // Matches the fixed height in the layout params; item changes do not resize the
            // recycler.
            setHasFixedSize(true)
            layoutManager = GridLayoutManager(context, maxCol)

            // Taps on items reach onItemClickListener only if one has been set.
            giftAdapter.setListener(object : GiftAdapter.OnItemClickListener {
                override fun onItemClick(data: GiftData) {
                    onItemClickListener?.onItemClick(data)
                }
            })
            adapter = giftAdapter
            addItemDecoration(GiftItemDecoration())
        }
        return mGiftView
    }

    fun setItemTextColor(
        nameColor: Int, amountColor: Int
    ) {
        // The new colours take effect at once, because notifyView rebuilds the style and updates
        // the adapter.
        this.nameTextColor = nameColor
        this.amountTextColor = amountColor
        notifyView()
    }

    /**
     * Counts the gifts of the currently selected combo as of the last notifyView.
     */
    fun getGiftListSize(): Int {
        return totalGiftDataList.size
    }

    fun scrollToTop() {
        mGiftView.scrollToPosition(0)
    }

    fun setOnItemClickListener(listener: OnItemClickListener) {
        this.onItemClickListener = listener
    }

    fun setTabListener(listener: TabListener) {
        this.tabListener = listener
    }

    fun isShowTabHeader(): Boolean {
        return mGiftPageTabView.isShowHeader()
    }

    interface OnItemClickListener {
        fun onItemClick(data: GiftData)
        fun updateDone(dataList: List<GiftData>)
        fun hideSendView()
    }

    interface TabListener {
        fun onTabHeightChanged()
        fun onIsShowTabHeaderChanged(isShow: Boolean)
    }

    companion object {
        /**
         * SmCache keys read by updateList and notifyView; the combo index list is stored under
         * "GiftComboList".
         */
        const val GiftComboGiftsMap = "GiftComboGiftsMap"
        const val GiftComboIndexList = "GiftComboList"
        const val GiftComboInfoMap = "GiftComboInfoMap"
    }
}
