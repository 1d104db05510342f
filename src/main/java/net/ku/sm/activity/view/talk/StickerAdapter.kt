/*
 * Drives an emoji/sticker keyboard made of a tab strip (stickerMenu), a content grid (stickerList)
 * and a toggle button (imgVisible). updateStickerMenuList parses the emoji config JSON read from
 * SMKey.EmojiConfig and keeps the tab types listed for the current mode. update() then pushes
 * those tabs into the menu adapter and shows the first tab's contents. Clicking a tab scrolls it
 * to the left edge and swaps the grid's data and span count. The toggle switches the menu between
 * a one-row strip and a full-width grid. All sizes come from maxWidth split into menu spans, and
 * updateStick recomputes them when the width changes.
 */
package net.ku.sm.activity.view.talk

import android.content.Context
import android.content.res.Resources
import android.graphics.Color
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.google.gson.reflect.TypeToken

import net.ku.sm.R
import net.ku.sm.SmApp
import net.ku.sm.data.Sticker
import net.ku.sm.data.StickerMenu
import net.ku.sm.data.emojiAll
import net.ku.sm.data.putEmojiMap
import net.ku.sm.util.extensions.toPxInt
import net.ku.sm.util.extensions.touchChangeSetting
import net.ku.sm.util.json.gson
import net.ku.sm.util.json.toValidJson
import net.ku.sm.value.SMKey

/**
 * [context] 上下文
 * [stickerMenu] 標籤選單
 * [stickerList] 表情選單
 * [imgVisible] 是否顯示所有表情標籤按鈕
 * [defaultColor] 預設顏色
 * [mode] 使用Mode
 */
class StickerAdapter(
    val context: Context,
    val mode: StickerMenuMode,
    private val stickerMenu: RecyclerView,
    private val stickerList: RecyclerView,
    private val imgVisible: AppCompatImageView,
    val defaultColor: Int = ContextCompat.getColor(context, R.color.sm_color_white)
) {
    /**
     * Only updateStickerMenuList replaces this list. If the config fails to parse, the previous
     * list is kept, and update() does nothing while the list is empty.
     */
    var stickerMenuList: List<StickerMenu> = emptyList()
        private set

    private val stickerMenuAdapter: StickerMenuAdapter = StickerMenuAdapter(mode)
    private val stickerListAdapter: StickerListAdapter = StickerListAdapter(defaultColor)

    /**
     * Starts with the emoji span count. Tab clicks, update() and updateStick later change it to
     * match the kind of content shown.
     */
    private val stickerListManager: GridLayoutManager = GridLayoutManager(context, getSpanCount(true))
    /**
     * Used while imgVisible is selected (the collapsed one-row strip).
     */
    private val linearLayoutManager = LinearLayoutManager(
        context,
        LinearLayoutManager.HORIZONTAL,
        false
    )
    /**
     * Used while the menu is expanded. updateMenuWidth keeps its span count equal to the menu span
     * count.
     */
    private val gridLayoutManager: GridLayoutManager =
        GridLayoutManager(context, getMenuSpanCount())

    /**
     * Starts as the screen width in px, and updateStick may replace it. For example, 1080 px at
     * density 3 is 360 dp, which gives 7 spans and an itemWidth of 154.
     */
    private var maxWidth = context.resources.displayMetrics.widthPixels

    //等分標籤欄(最少7等分)的標籤按鈕寬度
    private var itemWidth = maxWidth / getMenuSpanCount()

    //標籤欄(stickerMenu與imgVisible)共同的高度
    private val itemHeight = TypedValue.applyDimension(
        TypedValue.COMPLEX_UNIT_DIP,
        45F,
        Resources.getSystem().displayMetrics
    ).toInt()

    /**
     * A parse error is logged and swallowed, so a bad or missing config leaves the current tabs
     * unchanged.
     */
    fun updateStickerMenuList(notifyData: Boolean = false) {
        val configData = try {
            gson.fromJson<EmojiConfigData>(
                SMKey.EmojiConfig.spString.toValidJson(true),
                object : TypeToken<EmojiConfigData>() {}.type
            )
        } catch (e: Throwable) {
            SmApp.logger.warn(e.message.toString())
            null
        }
        configData?.apply {
            val typeNames = when (mode) {
                StickerMenuMode.Live -> liveRoomKeyboardEmojiTypes
                StickerMenuMode.Sport -> sportRoomKeyboardEmojiTypes
                StickerMenuMode.Show -> programRoomKeyboardEmojiTypes
                StickerMenuMode.Activity -> activityRoomKeyboardEmojiTypes
            }
            // Tab order follows the mode's type list. Names with no matching prefix are dropped,
            // and a repeated name yields a repeated tab because find returns the first match each
            // time.
            stickerMenuList = typeNames.mapNotNull { typeName ->
                allEmojiTypeInfos.find { it.prefix == typeName }
            }.mapNotNull {
                StickerMenu(it.prefix, it).apply { updateContent() }
            }
        }
        // Without notifyData the adapters keep their old data until update() is called.
        if (notifyData) {
            update()
        }
    }

    /**
     * The list is loaded here but not yet given to the menu adapter; callers must still call
     * update().
     */
    init {
        updateStickerMenuList()
        stickerMenu.setHasFixedSize(true)
        stickerMenu.layoutManager = linearLayoutManager
        stickerMenu.adapter = stickerMenuAdapter
        updateMenuWidth()
        stickerMenu.measure(
            View.MeasureSpec.makeMeasureSpec(
                View.MeasureSpec.EXACTLY,
                View.MeasureSpec.EXACTLY
            ),
            View.MeasureSpec.makeMeasureSpec(
                View.MeasureSpec.EXACTLY,
                View.MeasureSpec.EXACTLY
            )
        )
        // Order of steps: move the selected tab into view, stop the grid and jump it to the top,
        // set the span for emoji or sticker content, then swap in the data.
        stickerMenuAdapter.setOnItemClickListener(object : StickerMenuAdapter.OnItemClickListener {
            override fun onItemClick(data: List<Sticker>, isEmoji: Boolean) {//更新顯示表情
                scrollToSelectMenuPosition(stickerMenuAdapter.selectPosition)
                stickerList.stopScroll()
                (stickerList.layoutManager as GridLayoutManager).scrollToPosition(0)
                stickerListManager.spanCount = getSpanCount(isEmoji)
                stickerListAdapter.update(data, isEmoji)
            }
        })
        // The global layout listener fires on every layout pass, so it only acts when visibility
        // actually changes. Hiding the grid clears its selection.
        var preVisibility = stickerList.visibility
        stickerList.viewTreeObserver.addOnGlobalLayoutListener {
            if (preVisibility != stickerList.visibility) {
                preVisibility = stickerList.visibility
                if (stickerList.visibility != View.VISIBLE) {
                    stickerListAdapter.resetSelect()
                }
            }
        }
        stickerList.setHasFixedSize(true)
        stickerList.layoutManager = stickerListManager
        stickerList.adapter = stickerListAdapter
        putEmojiMap(emojiAll)
        // Press feedback: Live mode dims the icon to half alpha, while other modes tint the
        // background. Releasing restores both.
        imgVisible.touchChangeSetting(
            {
                if (StickerMenuMode.Live == mode) {
                    imgVisible.drawable?.alpha = 128
                } else {
                    imgVisible.setBackgroundColor(ContextCompat.getColor(imgVisible.context, R.color.sm_color_16000000))
                }
            },
            {
                if (StickerMenuMode.Live == mode) {
                    imgVisible.drawable?.alpha = 255
                } else {
                    imgVisible.setBackgroundColor(Color.TRANSPARENT)
                }
            })
        // Selected means collapsed (strip layout, open-list icon). This matches the linear manager
        // set above.
        imgVisible.isSelected = true
        Glide.with(imgVisible.context)
            .load(R.drawable.sm_btn_openlist)
            .into(imgVisible)
        // Collapsing constrains the menu's end to the button's start, so the strip sits beside it.
        // Expanding stretches the menu to the parent's end. The listener receives true when the
        // menu is expanded.
        imgVisible.setOnClickListener {
            imgVisible.isSelected = !this@StickerAdapter.imgVisible.isSelected
            stickerMenuAdapter.expand = !imgVisible.isSelected
            if (imgVisible.isSelected) {
                Glide.with(imgVisible.context)
                    .load(R.drawable.sm_btn_openlist).into(imgVisible)
                if (StickerMenuMode.Live == mode) {
                    imgVisible.setBackgroundColor(ContextCompat.getColor(imgVisible.context, R.color.sm_color_black))
                }
                stickerMenu.layoutManager = linearLayoutManager
                stickerMenu.layoutParams = stickerMenu.layoutParams.apply {
                    (this as? ConstraintLayout.LayoutParams)?.apply {
                        endToStart = imgVisible.id
                        endToEnd = ConstraintLayout.LayoutParams.UNSET
                    }
                }
                scrollToSelectMenuPosition(stickerMenuAdapter.selectPosition)
            } else {
                Glide.with(imgVisible.context)
                    .load(R.drawable.sm_btn_closelist).into(imgVisible)
                if (StickerMenuMode.Live == mode) {
                    imgVisible.setBackgroundColor(Color.TRANSPARENT)
                }
                stickerMenu.layoutManager = gridLayoutManager
                stickerMenu.layoutParams = stickerMenu.layoutParams.apply {
                    (this as? ConstraintLayout.LayoutParams)?.apply {
                        endToStart = ConstraintLayout.LayoutParams.UNSET
                        endToEnd = ConstraintLayout.LayoutParams.PARENT_ID
                    }
                }
            }
            mListener?.expand(!imgVisible.isSelected)
        }
    }

    /**
     * Returns early when there are no tabs. Otherwise it forces the collapsed state through
     * performClick, which also calls the listener with false. It then shows the first tab's
     * contents as emoji with the emoji span count.
     */
    fun update() {
        if (stickerMenuList.isEmpty()) {
            return
        }
        stickerMenu.stopScroll()
        stickerMenuAdapter.update(stickerMenuList)
        updateMenuWidth()
        if (!imgVisible.isSelected) {
            imgVisible.performClick()
        }
        (stickerMenu.layoutManager as LinearLayoutManager).scrollToPosition(0)
        stickerListAdapter.update(stickerMenuList[0].contents, true)
        (stickerList.layoutManager as GridLayoutManager).scrollToPosition(0)
        stickerListManager.spanCount = getSpanCount(true)
    }

    /**
     * Works from the system screen width in dp. Above 660 dp it uses 15 emoji or 5 sticker
     * columns, otherwise 10 or 4. For example, 360 dp gives 10 emoji columns.
     */
    private fun getSpanCount(isEmoji: Boolean): Int {
        val displayMetrics = Resources.getSystem().displayMetrics
        val width = displayMetrics.widthPixels / displayMetrics.density
        return if (isEmoji) {
            if (width > 660f) 15 else 10
        } else {
            if (width > 660f) 5 else 4
        }
    }

    /**
     * Uses maxWidth, which updateStick may reduce, divided by density. For example, 1080 px at
     * density 3 is 360 dp, below 600, so 7 spans.
     */
    private fun getMenuSpanCount(): Int {//取得標籤欄分的等分
        return if (maxWidth / Resources.getSystem().displayMetrics.density < 600) 7 else 9
    }

    /**
     * A one-shot flag: the next updateStick clears it and re-scrolls to the selected tab.
     */
    var focusScrollMenu = false

    /**
     * [maxWidth]裝置寬度(需要扣掉icon顯示/隱藏的按鈕)
     * [stickerItemHeight] 表情按鈕高度
     */
    fun updateStick(maxWidth: Int? = null, stickerItemHeight: Int? = 80.toPxInt()) {
        maxWidth?.let { this.maxWidth = it }
        stickerItemHeight?.let { stickerListAdapter.updateStickerItemHeight(it) }
        updateMenuWidth()
        stickerMenuAdapter.notifyDataSetChanged()
        stickerListManager.spanCount = getSpanCount(stickerListAdapter.isEmoji)
        stickerListAdapter.updateEmojiItemSize()
        stickerListAdapter.notifyDataSetChanged()
        if (focusScrollMenu) {
            focusScrollMenu = false
            scrollToSelectMenuPosition(stickerMenuAdapter.selectPosition)
        }
    }

    /**
     * Returns without calling func when no tab contains the code. Otherwise it runs func, then
     * either selects that tab or, if it is already selected, only scrolls it back into view.
     */
    fun onStickerClick(code: String, func: () -> Unit) {
        val pos = stickerMenuAdapter.findMenuPositionByCode(code) ?: return
        func()
        if (stickerMenuAdapter.selectPosition != pos) {
            stickerMenuAdapter.updateSelectPosition(pos)
        } else {
            scrollToSelectMenuPosition(pos)
        }
    }

    //將標籤欄位置移到顯示範圍的左邊
    private fun scrollToSelectMenuPosition(selectPos: Int) {
        // Waits for the next layout when the menu is hidden, has no laid-out item (first visible
        // is -1) or has no linear manager, so offsets are not read from an empty layout.
        stickerMenu.stopScroll()
        val needWait = if (stickerMenu.visibility == View.VISIBLE) {
            (stickerMenu.layoutManager as? LinearLayoutManager)
                ?.findFirstVisibleItemPosition()
                ?.run { this < 0 } ?: true
        } else {
            true
        }
        val event = {
            (stickerMenu.layoutManager as? LinearLayoutManager)?.let { layoutManager ->
                if (selectPos == 0) {
                    stickerMenu.scrollToPosition(selectPos)
                } else {
                    val firstIndex = layoutManager.findFirstVisibleItemPosition()
                    val firstView =
                        stickerMenu.findViewHolderForLayoutPosition(firstIndex)
                    val firsX =
                        firstView?.itemView?.x?.toInt() ?: 0
                    // Scrolls so the selected tab's left edge lands at x 0. Example: itemWidth
                    // 154, first visible tab 2 at x -40, select 5: 154*3 - 40 = 422 px. Tab 5's
                    // left edge sits at -40 + 462 = 422, so it moves to 0.
                    stickerMenu.scrollBy(
                        (stickerMenuAdapter.itemWidth * (selectPos - firstIndex)) + firsX,
                        0
                    )
                }
            } ?: stickerMenu.scrollToPosition(selectPos)
        }
        if (!needWait) {
            event()
        } else {
            stickerMenu.post {
                event()
            }
        }
    }

    //設定表情清單的OnItemClickListener
    fun setOnItemClickListener(listener: StickerListAdapter.OnItemClickListener) {
        stickerListAdapter.setOnItemClickListener(listener)
    }

    //設定StickerListener，callback:整體選單開關動作
    fun setStickerListener(listener: StickerListener) {
        this.mListener = listener
    }

    private var mListener: StickerListener? = null

    //更新StickerMenu與SwitchButton尺寸
    private fun updateMenuWidth() {
        val spanCount = getMenuSpanCount()
        gridLayoutManager.spanCount = spanCount
        itemWidth = maxWidth / spanCount
        val btnWidth = maxWidth - itemWidth * (spanCount - 1)
        val visParams = imgVisible.layoutParams
        visParams.width = btnWidth
        visParams.height = itemHeight
        val pSize = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            14f,
            Resources.getSystem().displayMetrics
        ).toInt()
        val pX = (btnWidth - pSize) / 2
        val pY = (itemHeight - pSize) / 2
        imgVisible.setPadding(pX, pY, pX, pY)
        imgVisible.layoutParams = visParams
        stickerMenuAdapter.itemWidth = itemWidth
        stickerMenuAdapter.itemHeight = itemHeight
    }

    /**
     * Receives true when the tab menu expands into the grid and false when it collapses back into
     * the strip.
     */
    interface StickerListener {
        fun expand(isExpand: Boolean)
    }
}
