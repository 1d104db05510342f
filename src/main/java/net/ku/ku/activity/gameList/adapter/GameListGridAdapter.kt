/*
 * Fills a RecyclerView grid with game tiles for one category and sizes each part of every tile by
 * hand from the screen size. onChange hands in the item list and category index; getItemViewType
 * sorts items into four types (CoolInLive animation tile, TSCinemas split tile, two-cell tile for
 * spanSize 2, one-cell tile otherwise) and onCreateViewHolder builds the matching holder.
 * onBindViewHolder sets each tile's height from the attached RecyclerView's measured height and
 * the item's itemCountByColumn, sets margins, and runs the init method for the holder type, which
 * places title, icon, logo, sub logos and badge through ConstraintSet biases and view translations
 * picked by screen width and height in dp, then ends in bind, which attaches click and touch
 * listeners from the GameListGridAdapterBindClosure classes. categoryIndex, itemHeight and
 * recyclerView are shared by these steps, and heights stay 0 until the adapter is attached and the
 * list measured.
 */
package net.ku.ku.activity.gameList.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.utils.widget.ImageFilterView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.constraintlayout.widget.Group
import androidx.constraintlayout.widget.Guideline
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import com.airbnb.lottie.LottieAnimationView
import kotlin.math.max
import kotlin.math.min
import net.ku.ku.AppApplication
import net.ku.ku.R
import net.ku.ku.activity.main.fragment.IndexFragmentKt
import net.ku.ku.data.bean.GameItem
import net.ku.ku.module.common.util.ClickType
import net.ku.ku.module.common.util.setCustomClickListener
import net.ku.ku.util.AppCompatTextViewExtensions.Companion.customTextOfHtml
import net.ku.ku.util.CornerRadiusConstraintLayout
import net.ku.ku.util.GAME_REMARK_TYPE_HOT
import net.ku.ku.util.GAME_REMARK_TYPE_NEW
import net.ku.ku.util.GAME_REMARK_TYPE_NONE
import net.ku.ku.util.MxAliveGameParse
import net.ku.ku.util.SmImgChangeView
import net.ku.ku.value.Game

private const val normal_type_span1 = 1

private const val normal_type_span2 = 2

/**
 * View type for CoolInLive tiles, built as an AnimationViewHolder; its value differs from
 * GAME_ITEM_VIEW (1) and GAME_ITEM_VIEW_WEB (2), which getItemViewType also returns, so
 * onCreateViewHolder can tell them apart.
 */
private const val normal_type_span_animation = 3

/**
 * View type for TSCinemas tiles, built as a SplitViewHolder; it too must stay clear of 1, 2 and 3.
 */
private const val split_type_span_animation = 31

class GameListGridAdapter(
    context: Context?,
    private val listener: OnItemClickListener,
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    companion object {
        /**
         * GAME_ITEM_VIEW gets the one-cell layout; GAME_ITEM_VIEW_WEB is returned for items with
         * spanSize 2 and gets the two-cell layout.
         */
        const val GAME_ITEM_VIEW = 1
        const val GAME_ITEM_VIEW_WEB = 2
    }

    /**
     * Set to the RecyclerView's context on attach; the constructor context only feeds
     * layoutInflater.
     */
    private var context: Context? = null
    private var recyclerView: RecyclerView? = null

    private var gameItemList: List<GameItem> = arrayListOf()
    /**
     * Screen size in pixels, read once when the adapter is made; most sizes below are fractions of
     * these, e.g. sw * 0.4 on a 1080 px wide screen is 432 px.
     */
    private val sw = AppApplication.applicationContext.resources.displayMetrics.widthPixels // 螢幕寬度
    private val sh = AppApplication.applicationContext.resources.displayMetrics.heightPixels // 螢幕高度
    /**
     * Screen size in dp, pixels divided by density, used to pick a size bucket: 1080 px at density
     * 2.625 gives about 411 dp, which falls in the 400..529 and 400..767 ranges used below. Being
     * vals, they keep the size from construction time.
     */
    private val wdp = (AppApplication.applicationContext.resources.displayMetrics.widthPixels / AppApplication.applicationContext.resources.displayMetrics.density) // 螢幕寬度dp
    private val hdp = (AppApplication.applicationContext.resources.displayMetrics.heightPixels / AppApplication.applicationContext.resources.displayMetrics.density) // 螢幕高度dp

    /**
     * Set by onChange and compared with the IndexFragmentKt GAME_TYPE constants; it changes
     * titles, icons and heights for every tile, so all tiles must be rebound when it changes.
     */
    private var categoryIndex: Int = 0 // 分類

    private val layoutInflater: LayoutInflater = LayoutInflater.from(context)

    private fun isHottest(): Boolean = categoryIndex == IndexFragmentKt.GAME_TYPE_HOT // 熱門

    // 目前綁定item的高度
    private var itemHeight: Int = 0

    /**
     * Stores the RecyclerView so getItemHeight can read its measured height. The cast needs the
     * list's item animator to be a SimpleItemAnimator and throws otherwise, including when it is
     * null.
     */
    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)

        this.context = recyclerView.context
        val itemAnimator = recyclerView.itemAnimator as SimpleItemAnimator
        // 不要收到notifyItemChange (payload)時的animation
        itemAnimator.supportsChangeAnimations = false
        this.recyclerView = recyclerView
    }

    /**
     * Swaps in a new list and category. With refresh, positions 0 until the new size are rebound
     * in place, and because change animations are off they redraw without a fade; otherwise the
     * whole list is reset. The list is kept by reference, so later changes the caller makes to it
     * show up on the next bind.
     */
    @SuppressLint("NotifyDataSetChanged")
    fun onChange(gameItemList: List<GameItem>, categoryIndex: Int, refresh: Boolean) {
        this.gameItemList = gameItemList
        this.categoryIndex = categoryIndex
        if (refresh) {
            notifyItemRangeChanged(0, gameItemList.size)
        }
        else {
            // 自己會更新可視界範圍內的item
            notifyDataSetChanged()
        }
    }

    /**
     * The game checks come before the spanSize check, so CoolInLive and TSCinemas items get their
     * own type whatever their spanSize.
     */
    override fun getItemViewType(position: Int): Int {

        return when {
            gameItemList[position].game == Game.CoolInLive -> normal_type_span_animation // AnimationViewHolder
            gameItemList[position].game == Game.TSCinemas -> split_type_span_animation // SplitViewHolder
            gameItemList[position].spanSize == 2 -> GAME_ITEM_VIEW_WEB // 跨兩格
            else -> GAME_ITEM_VIEW
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            // normal_type_span_animation builds its view in code rather than inflating a layout, so the holder looks
            // up its children inside SmImgChangeView.
            normal_type_span_animation -> { // AnimationViewHolder
                val smImgChangeView = SmImgChangeView(parent.context)
                AnimationViewHolder(smImgChangeView)
            }
            split_type_span_animation -> { // SplitViewHolder
                // The split layout holds two halves, each with its own background, icon and title.
                val binding = LayoutInflater.from(parent.context).inflate(R.layout.itemview_game_list_grid_span_1_split, parent, false)
                SplitViewHolder(binding)
            }
            else -> { // NormalViewHolder (other)
                // Every type other than the animation and split ones ends here; GAME_ITEM_VIEW gets the one-cell
                // layout and any other value gets the two-cell layout.
                val binding = when (viewType) {
                    GAME_ITEM_VIEW -> { // 跨一格
                        LayoutInflater.from(parent.context).inflate(R.layout.itemview_game_list_grid_span_1, parent, false)
                    }
                    else -> { // 跨兩格
                        LayoutInflater.from(parent.context).inflate(R.layout.itemview_game_list_grid_span_2, parent, false)
                    }
                }
                NormalViewHolder(binding)
            }
        }
    }

    /**
     * Each bind resets height, margins and every child's size, bias and translation, because a
     * recycled holder keeps whatever an earlier item set.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = gameItemList[position]
        // True for tiles in the bottom row: a one-cell tile among the last two positions or a
        // two-cell tile at the last position. With 10 items, one-cell tiles at 8 and 9 count and 7
        // does not; these tiles get the larger bottom margin.
        val isBottom = when {
            item.spanSize == 1 && position > gameItemList.size - 3 -> true
            item.spanSize == 2 && position == gameItemList.size - 1 -> true
            else -> false
        }

        // 更新高度
        itemHeight = getItemHeight(position)

        // The itemHeight field set just above must be current before the init methods run, because
        // checkVerticalBias reads it during the same bind.
        val itemViewLayoutParams = ConstraintLayout.LayoutParams(
            ConstraintLayout.LayoutParams.MATCH_PARENT,
            itemHeight
        )

        val marginVertical = AppApplication.applicationContext.resources.getDimensionPixelSize(R.dimen.game_category_margin)
        val marginHorizontal = AppApplication.applicationContext.resources.getDimensionPixelSize(R.dimen.game_list_grid_divide)
        // spanGravity 2 puts half the divide on the left and 1 puts it on the right, so two
        // one-cell tiles side by side end up one full divide apart; any other value gives no side
        // margin.
        itemViewLayoutParams.setMargins(
            if (gameItemList[position].spanGravity == 2) marginHorizontal / 2 else 0,
            0,
            if (gameItemList[position].spanGravity == 1) marginHorizontal / 2 else 0,
            if (isBottom) AppApplication.applicationContext.resources.getDimensionPixelSize(R.dimen.game_list_grid_margin_bottom) else marginVertical
        )
        holder.itemView.layoutParams = itemViewLayoutParams

        // Each holder type has its own init path, and each of them ends by calling bind.
        if (holder is NormalViewHolder) {
            initNormalViewHolder(holder, position, item)
        }
        else if (holder is AnimationViewHolder) {
            initAnimationViewHolder(holder, position, item)
        }
        else if (holder is SplitViewHolder) {
            initSplitViewHolder(holder, position, item)
        }
    }

    override fun getItemCount(): Int {
        return gameItemList.size
    }

    private fun initNormalViewHolder(holder: NormalViewHolder, position: Int, item: GameItem) {
        holder.imgBackground.setImageResource(item.bgId)

        // 設定title
        setTitleLayout(holder.tvTitle, position, item)

        // 寬螢幕非熱門時，手動重設title約束
        if (!isHottest() && getItemViewType(position) == GAME_ITEM_VIEW && wdp > 570f) {
            // Moves the title's start to the end of the start guideline, then requests a layout so
            // the new constraint takes effect.
            val params = holder.tvTitle.layoutParams as ConstraintLayout.LayoutParams
            params.startToEnd = holder.startLine.id
            holder.tvTitle.requestLayout()
        }

        // The main icon is found by name from the game's site code, e.g. a code X gives
        // img_game_list_X; in the hot category the four listed games use that name with _hot
        // appended.
        val iconName = "img_game_list_${item.game.gameSiteCode}"
        val iconId = if (isHottest() && (item.game == Game.BB_LiveGame || item.game == Game.NBBSport || item.game == Game.DDD || item.game == Game.BB_Ball))
            "${iconName}_hot"
        else iconName

        // 設定主要icon
        holder.imgIcon1.setImageResource(AppApplication.getResourceId(iconId, R.drawable::class.java))
        // setIconLayout runs after the image is set, because several of its branches size the view
        // from the drawable's intrinsic width and height.
        setIconLayout(holder.imgIcon1, position, item, holder.rootView)

        setLogoLayout(holder.imgIcon2, position, item)

        // Runs after setLogoLayout; bias 0 pins the logo to the start side in the hot category, or
        // for NBBSport on screens wider than 529 dp, and 0.5 centres it elsewhere.
        setHorizontalBias(holder.rootView, holder.imgIcon2.id, if (isHottest() || (item.game == Game.NBBSport && wdp > 529)) 0f else 0.5f)

        // The sub logos copy the logo's translationY, so they are laid out after setLogoLayout.
        setSubLogoLayout(position, item, holder)
        setRemark(holder.imgTag, item)

        // 維護Icon:處理ITEM資料
        holder.maintain.visibility = if (!item.isMaintain && item.isEntrance && (item.isSportEntrance || MxAliveGameParse.build().isServiceInBlack(item.game.ID))) View.GONE else View.VISIBLE

        // The maintenance overlay set above is hidden only when the item is not in maintenance, is
        // an entrance, and is a sport entrance or reported true by
        // MxAliveGameParse.build().isServiceInBlack for its ID. bind runs last to wire this item's
        // listeners.
        bind(holder, item, listener, position)
    }

    /**
     * Same order as the normal path, but the main icon is a Lottie view, accepted by the
     * four-argument setIconLayout as an AppCompatImageView, and the logo is always pinned to the
     * start with bias 0.
     */
    private fun initAnimationViewHolder(holder: AnimationViewHolder, position: Int, item: GameItem) {
        holder.imgBackground.setImageResource(item.bgId)

        // 設定title
        setTitleLayout(holder.tvTitle, position, item)

        // 設定主要icon
        setIconLayout(holder.imgIcon1, position, item, holder.rootView)

        // 設定logo
        setLogoLayout(holder.imgIcon2, position, item)

        // 設定bias
        setHorizontalBias(holder.rootView, holder.imgIcon2.id, 0f)

        // 調整尺寸
        holder.imgIcon3.layoutParams.height = AppApplication.applicationContext.resources.getDimensionPixelSize(R.dimen.game_list_grid_span_1_lottie_sub_icon_height)
        // imgIcon3 gets fixed sizes from dimens; only its vertical shift depends on the width
        // bucket below.
        holder.imgIcon3.layoutParams.width = AppApplication.applicationContext.resources.getDimensionPixelSize(R.dimen.game_list_grid_span_1_lottie_sub_icon_width)

        // Under 400 dp it moves up 6 dp, 400..767 dp up 3 dp, over 768 dp up 1 dp; a width above
        // 767 and up to exactly 768 dp matches none of these and takes the else value, 7 dp up.
        when {
            wdp < 400f -> holder.imgIcon3.translationY = AppApplication.convertDpToPixelF(holder.imgIcon3.context, -6f)
            wdp in 400f .. 767f -> holder.imgIcon3.translationY = AppApplication.convertDpToPixelF(holder.imgIcon3.context, -3f)
            wdp > 768f -> holder.imgIcon3.translationY = AppApplication.convertDpToPixelF(holder.imgIcon3.context, -1f)
            else -> holder.imgIcon3.translationY = AppApplication.convertDpToPixelF(holder.imgIcon3.context, -7f)
        }

        setRemark(holder.imgTag, item)

        // 維護Icon:處理ITEM資料
        holder.maintain.visibility = if (!item.isMaintain && item.isEntrance) View.GONE else View.VISIBLE

        bind(holder, item, listener, position)
    }

    private fun initSplitViewHolder(holder: SplitViewHolder, position: Int, item: GameItem) {
        // Both halves start from the item's bgId; the touch listeners in bind swap each half's
        // background on its own.
        holder.imgBackground.setImageResource(item.bgId)
        holder.imgBackground2.setImageResource(item.bgId)

        // 設定title
        setTitleLayout(holder.tvTitle, position, item)

        // 設定主要icon
        holder.imgIcon1.setImageResource(item.iconId)
        // setIconLayout treats TSCinemas and OSASUNA alike: FIT_CENTER, and in the hot category a
        // wrap-content width with a height capped at 60% of the tile height.
        setIconLayout(holder.imgIcon1, position, item, holder.rootView)

        // The second half is drawn from this GameItem for Game.OSASUNA, built on every bind, so
        // its game, logo and hot background come from here and not from gameItemList.
        val secondItem = GameItem(
            Game.OSASUNA,
            GAME_REMARK_TYPE_NONE,
            R.drawable.logo_laliga,
            false,
            hotBkgId = R.drawable.game_list_hot_default
        )

        // setTitleLayout uses the position of the split cell, so the second title gets the same
        // split layout, which leaves its margins untouched.
        setTitleLayout(holder.tvTitle2, position, secondItem)
        // The second icon is laid out with the split tile's position, so getItemHeight answers for
        // the split tile's row.
        holder.imgIcon3.setImageResource(secondItem.iconId)
        setIconLayout(holder.imgIcon3, position, secondItem, holder.rootView)

        setRemark(holder.imgTag, item)

        // 維護Icon:處理ITEM資料
        holder.maintain.visibility = if (!item.isMaintain && item.isEntrance) View.GONE else View.VISIBLE

        bind(holder, item, listener, position)
    }

    /**
     * Wires listeners for any holder type. A tap on the whole tile reports event 1 and a tap on
     * the view with id imgIcon reports event 2; the whole-tile handler ignores TSCinemas, so split
     * tiles report through their halves, 1 for group1 and 2 for group2. isLast uses the same
     * bottom-row rule as onBindViewHolder.
     */
    fun bind(holder: RecyclerView.ViewHolder, item: GameItem, listener: OnItemClickListener, position: Int) {
        val isLast = when {
            item.spanSize == 1 && position > gameItemList.size - 3 -> true
            item.spanSize == 2 && position == gameItemList.size - 1 -> true
            else -> false
        }

        // Both ids are looked up in the bound view, so every layout this adapter inflates must
        // contain rlGameItem and imgIcon; a null result assigned to these non-null types throws.
        val rlGameItem: ImageFilterView = holder.itemView.findViewById(R.id.rlGameItem)
        val imgIcon: AppCompatImageView = holder.itemView.findViewById(R.id.imgIcon)

        holder.itemView.setCustomClickListener(ClickType(GameListGridAdapterBindClosure(item, listener, holder, isLast)))

        imgIcon.setCustomClickListener(ClickType(GameListGridAdapterBindClosure2(listener, item, holder, isLast)))

        // The touch listener only swaps the background to a highlight on press and back on release
        // or cancel; it returns false so the click listeners still get the tap.
        holder.itemView.setOnTouchListener(GameListGridAdapterBindClosure3(item, rlGameItem))

        if (holder is SplitViewHolder) {
            val group1: CornerRadiusConstraintLayout = holder.itemView.findViewById(R.id.group1)
            val group2: Group = holder.itemView.findViewById(R.id.group2)
            val rlGameItem2: ImageFilterView = holder.itemView.findViewById(R.id.rlGameItem2)

            // Split halves report the tapped group as view and the whole tile as spiltItemView.
            group1.setCustomClickListener(ClickType(GameListGridAdapterBindClosure4(listener, item, isLast, holder)))

            group2.setCustomClickListener(ClickType(GameListGridAdapterBindClosure5(listener, item, isLast, holder)))

            // group1's highlight changes rlGameItem, the first half's background, and is skipped
            // during maintenance unless the account is a test account.
            group1.setOnTouchListener(GameListGridAdapterBindClosure6(item, rlGameItem))

            // group2 highlights rlGameItem2 through an inline listener with no maintenance check;
            // it also returns false, leaving the tap to the click listener.
            group2.setOnTouchListener { _, motionEvent ->
                when (motionEvent.action) {
                    MotionEvent.ACTION_UP,
                    MotionEvent.ACTION_CANCEL -> {
                        rlGameItem2.setImageResource(item.bgId)
                    }
                    MotionEvent.ACTION_DOWN -> {
                        rlGameItem2.setImageResource(R.color.color_ebf5fe)
                    }
                    else -> {}
                }
                false
            }
        }
    }

    /**
     * Sizes a Lottie icon from screen size alone. Branches are tested in order and the first match
     * wins: a 600 x 800 dp screen passes the first four and takes the wdp < 650 branch. The X
     * shift is a raw pixel value while Y is converted from dp, and the shift is reset first so a
     * recycled view drops its old one.
     */
    private fun setIconLayout(lottieIcon: LottieAnimationView) {
        setTranslation(lottieIcon, 0f, 0f)
        val layoutParams = lottieIcon.layoutParams

        when {
            // Example: a 360 x 640 dp screen that is 1080 px wide gives 388 x 324 px.
            wdp < 400f && hdp < 692f -> {
                layoutParams.width = (sw * 0.36).toInt()
                layoutParams.height = (sw * 0.3).toInt()
                setTranslation(lottieIcon, 43f, (AppApplication.convertDpToPixelF(lottieIcon.context, 35f)))
            }
            wdp < 400f -> {
                layoutParams.width = (sw * 0.42).toInt()
                layoutParams.height = (sw * 0.38).toInt()
                setTranslation(lottieIcon, 70f, AppApplication.convertDpToPixelF(lottieIcon.context, 40f))
            }
            wdp in 400f..529f-> {
                layoutParams.width = (sw * 0.39).toInt()
                layoutParams.height = (sw * 0.38).toInt()
                setTranslation(lottieIcon, 55f, AppApplication.convertDpToPixelF(lottieIcon.context, 48f))
            }
            wdp > 680f && hdp < 900f -> {
                layoutParams.width = (sw * 0.26).toInt()
                layoutParams.height = (sw * 0.24).toInt()
                setTranslation(lottieIcon, 20f, (AppApplication.convertDpToPixelF(lottieIcon.context, 70f)))
            }
            wdp < 650f -> {
                layoutParams.width = (sw * 0.32).toInt()
                layoutParams.height = (sw * 0.3).toInt()
                setTranslation(lottieIcon, 62f, AppApplication.convertDpToPixelF(lottieIcon.context, 53f))
            }
            wdp == 768f && hdp > 1000f -> {
                layoutParams.width = (sw * 0.28).toInt()
                layoutParams.height = (sw * 0.26).toInt()
                setTranslation(lottieIcon, 20f, (AppApplication.convertDpToPixelF(lottieIcon.context, 63f)))
            }
            wdp > 680f -> {
                layoutParams.width = (sw * 0.26).toInt()
                layoutParams.height = (sw * 0.24).toInt()
                setTranslation(lottieIcon, 20f, (AppApplication.convertDpToPixelF(lottieIcon.context, 50f)))
            }
            else -> {
                layoutParams.width = (sw * 0.26).toInt()
                layoutParams.height = (sw * 0.24).toInt()
                setTranslation(lottieIcon, 20f, (AppApplication.convertDpToPixelF(lottieIcon.context, 63f)))
            }
        }
    }

    /**
     * Sets the title text and, for one-cell and animation tiles, gravity, margins, minimum width
     * and text size; two-cell tiles only get a top margin and their own text size, and split tiles
     * keep their inflated layout. In the hot category the four listed games use their own title
     * strings; every other case uses the game's gameTitle resource.
     */
    private fun setTitleLayout(view: AppCompatTextView, position: Int, item: GameItem) {
        view.customTextOfHtml(
            if (isHottest()) {
                when (item.game) {
                    Game.BB_LiveGame -> AppApplication.applicationContext.getString(R.string.game_alive_ku_title)
                    Game.NBBSport -> AppApplication.applicationContext.getString(R.string.game_sport_ku_title)
                    Game.DDD -> AppApplication.applicationContext.getString(R.string.game_elect_3d_title)
                    Game.BB_Ball -> AppApplication.applicationContext.getString(R.string.game_lottery_ball_title)
                    else -> AppApplication.applicationContext.getString(item.game.gameTitle)
                }
            }
            else {
                AppApplication.applicationContext.getString(item.game.gameTitle)
            }
        )

        // Only TSCinemas is forced to two lines; other titles keep the line setting the view
        // already has.
        if (item.game == Game.TSCinemas) {
            view.setLines(2)
        }

        when (getItemViewType(position)) {
            GAME_ITEM_VIEW, // NormalViewHolder -> itemview_game_list_grid_span_1
            normal_type_span_animation -> { // AnimationViewHolder
                // The one-cell and animation layouts share this block; the split type is left as
                // inflated.
                view.gravity = Gravity.CENTER or Gravity.CENTER_HORIZONTAL

                // margin sets the top margin and, for widths outside the listed ranges, the start
                // margin too: 411 dp gives 10 dp, while 800 dp gives 3% of sw. On a 768 dp wide,
                // over 1000 dp tall screen, a hot one-cell title also switches to start gravity.
                val margin = when {
                    wdp < 400f -> AppApplication.convertDpToPixel(view.context, 5)
                    wdp in 400f .. 767f -> AppApplication.convertDpToPixel(view.context, 10)
                    wdp == 768f && hdp > 1000f -> {
                        if (getItemViewType(position) == GAME_ITEM_VIEW && isHottest()) {
                            view.gravity = Gravity.START or Gravity.CENTER_HORIZONTAL
                        }
                        AppApplication.convertDpToPixel(view.context, 10)
                    }
                    else -> {
                        (sw * 0.03).toInt()
                    }
                }

                (view.layoutParams as? ConstraintLayout.LayoutParams)?.let {
                    // Example: a 411 dp wide screen gives 15 dp in the hot category and 9 dp
                    // otherwise.
                    it.marginStart = when {
                        wdp < 400f -> AppApplication.convertDpToPixel(view.context, 10)
                        wdp in 400f .. 570f -> if (isHottest()) AppApplication.convertDpToPixel(view.context, 15) else AppApplication.convertDpToPixel(view.context, 9)
                        wdp in 571f .. 767f -> if (isHottest()) AppApplication.convertDpToPixel(view.context, 15) else AppApplication.convertDpToPixel(view.context, 30)
                        wdp == 768f && hdp > 1000f -> if (isHottest()) AppApplication.convertDpToPixel(view.context, 15) else AppApplication.convertDpToPixel(view.context, 40)
                        else -> margin
                    }
                    it.topMargin = margin
                }

                // NBBSport outside the hot category on screens over 529 dp gets room for two sub
                // icon widths on top of 55 dp; 400..529 dp screens get 59 dp and all remaining
                // cases 55 dp.
                view.minWidth = when {
                    wdp in 400f .. 529f -> {
                        AppApplication.convertDpToPixel(view.context, 59)
                    }
                    wdp > 529f && item.game == Game.NBBSport && !isHottest() -> {
                        AppApplication.convertDpToPixel(view.context, 55) + AppApplication.applicationContext.resources.getDimensionPixelSize(R.dimen.game_list_grid_sub_icon_width) * 2
                    }
                    wdp > 767f -> {
                        AppApplication.convertDpToPixel(view.context, 55)
                    }
                    else -> {
                        AppApplication.convertDpToPixel(view.context, 55)
                    }
                }

                // The size comes from a dimen already in pixels, so COMPLEX_UNIT_PX keeps it from
                // being scaled again.
                view.setTextSize(TypedValue.COMPLEX_UNIT_PX, view.context.resources.getDimension(R.dimen.game_list_title_text_size))
            }
            split_type_span_animation -> { // SplitViewHolder
            }
            else -> { // NormalViewHolder -> itemview_game_list_grid_span_2
                (view.layoutParams as? ConstraintLayout.LayoutParams)?.topMargin =
                    if (wdp < 767f) AppApplication.convertDpToPixel(view.context, 10) else (sw * 0.03).toInt()
                view.setTextSize(TypedValue.COMPLEX_UNIT_PX, view.context.resources.getDimension(R.dimen.game_list_title_span_2_text_size))
            }
        }
    }

    /**
     * Sizes and places the main icon of a tile. It first resets translation and biases (bottom,
     * plus centre for two-cell or end for one-cell) so each bind starts from the same state, then
     * picks a scale type, then a size and shift in one of four groups: the hot category by game,
     * or other categories with at most two, exactly three, or more tiles per column. Branches
     * computing height as width * intrinsicHeight / intrinsicWidth keep the drawable's aspect
     * ratio and need a drawable already on the view.
     */
    private fun setIconLayout(view: AppCompatImageView, position: Int, item: GameItem, rootView: ConstraintLayout) {
        val itemCountByColumn = item.itemCountByColumn
        val isSpanTwo = (item.spanSize == 2)

        setTranslation(view, 0f, 0f)

        setVerticalBias(rootView, view.id, 1f)

        val layoutParams = view.layoutParams

        if (isSpanTwo) {
            setHorizontalBias(rootView, view.id, 0.5f)
        }
        else {
            setHorizontalBias(rootView, view.id, 1f)
            setVerticalBias(rootView, view.id, 1f)
        }

        // FIT_CENTER keeps the whole image visible; it is used when a column holds at most 3 tiles
        // and the adapter holds at most 3 items, and for TSCinemas and OSASUNA whatever the
        // counts; every other tile is cropped to fill.
        view.scaleType = if ((itemCountByColumn <= 3 && itemCount <= 3) || item.game == Game.TSCinemas || item.game == Game.OSASUNA) {
            ImageView.ScaleType.FIT_CENTER
        }
        else {
            ImageView.ScaleType.CENTER_CROP
        }

        // 主推 Start
        if (isHottest()) {
            // item by item
            if (wdp < 530f) {
                // Hot category under 530 dp, sized per game from screen height; e.g. sh 2340 px
                // gives the default 526 x 362 px.
                when (item.game) {
                    Game.OSASUNA, Game.TSCinemas -> {
                        layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT

                        // Example: sw 1080 gives 97 px, and a 300 px tall tile caps it at 180 px,
                        // so 97 px is used.
                        val height = (sw * 0.09).toInt()
                        val maxHeight = (getItemHeight(position) * 0.6).toInt()

                        layoutParams.height = min(height, maxHeight)
                    }
                    Game.BB_Ball, Game.BB_LiveGame -> {
                        layoutParams.width = min((sh * 0.225).toInt(), AppApplication.convertDpToPixel(view.context, 184))
                        // Example: with 184 dp being 483 px at density 2.625 and sh 2340, width is
                        // min(526, 483) = 483, and a 400 x 300 drawable gives height 483 * 300 /
                        // 400 = 362.
                        layoutParams.height = layoutParams.width * view.drawable.intrinsicHeight / view.drawable.intrinsicWidth
                    }
                    Game.DDD -> {
                        layoutParams.width = (sh * 0.225).toInt()
                        layoutParams.height = (sh * 0.162).toInt()
                    }
                    Game.CoolInLive -> {
                        // Takes the larger of 21% of screen height and 142 dp, so short screens
                        // still get at least 142 dp.
                        layoutParams.width = max((sh * 0.21).toInt(), AppApplication.convertDpToPixel(view.context, 142))
                        layoutParams.height = layoutParams.width * view.drawable.intrinsicHeight / view.drawable.intrinsicWidth
                    }
                    else -> {
                        layoutParams.width = (sh * 0.225).toInt()
                        layoutParams.height = (sh * 0.155).toInt()
                    }
                }
            }
            else {
                when (item.game) {
                    Game.OSASUNA, Game.TSCinemas -> {
                        layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT

                        val height = (sw * 0.09).toInt()
                        val maxHeight = (getItemHeight(position) * 0.6).toInt()

                        layoutParams.height = min(height, maxHeight)
                    }
                    Game.BB_Ball, Game.BB_LiveGame -> {
                        layoutParams.width = max((sh * 0.21).toInt(), AppApplication.convertDpToPixel(view.context, 178))
                        layoutParams.height = layoutParams.width * view.drawable.intrinsicHeight / view.drawable.intrinsicWidth
                    }
                    Game.CoolInLive -> {
                        layoutParams.width = (sh * 0.2).toInt()
                        layoutParams.height = layoutParams.width * view.drawable.intrinsicHeight / view.drawable.intrinsicWidth
                    }
                    else -> {
                        layoutParams.width = (sh * 0.21).toInt()
                        layoutParams.height = (sh * 0.14).toInt()
                    }
                }
            }

            // Translation
            if (wdp < 530f) {
                // In the hot category OSASUNA and TSCinemas are centred with bias 0.5 on both axes
                // instead of shifted; DDD's Y shift uses rootView.height, the last laid-out
                // height, which is 0 before the first layout.
                when (item.game) {
                    Game.DDD -> {
                        setTranslation(view, AppApplication.convertDpToPixelF(view.context, 20f), rootView.height * -0.03f)
                    }
                    Game.OSASUNA, Game.TSCinemas -> {
                        setBias(rootView, view.id, 0.5f)
                    }
                    else -> {
                        setTranslation(view, AppApplication.convertDpToPixelF(view.context, 20f), layoutParams.height * 0.07f)
                    }
                }
            }
            else {
                when (item.game) {
                    Game.DDD -> {
                        setTranslation(view, layoutParams.width * -0.02f, layoutParams.height * 0.02f)
                    }
                    Game.OSASUNA, Game.TSCinemas -> {
                        setBias(rootView, view.id, 0.5f)
                    }
                    Game.CoolInLive -> {
                        setTranslation(view, 0f, layoutParams.height * 0.08f)
                    }
                    else -> {
                        setTranslation(view, 0f, layoutParams.height * 0.05f)
                    }
                }
            }
        } // 主推 End
        else { // 其他主題 start
            // Other categories with at most two tiles per column: needOffset says whether a
            // second, width-based shift is still due. BB_Ball skips every branch that returns
            // false, so it always gets that shift; other games get their shift inside the branch.
            when {
                itemCountByColumn <= 2 -> {
                    // 是否需要再依寬度位移
                    val needOffset = when {
                        wdp < 420f && item.game != Game.BB_Ball -> {
                            layoutParams.width = (sw * 0.56).toInt()
                            layoutParams.height = (sw * 0.54).toInt()
                            setTranslation(view, 0f, 2f)
                            false
                        }
                        wdp in 420f .. 529f && item.game != Game.BB_Ball -> {
                            layoutParams.width = (sw * 0.57).toInt()
                            layoutParams.height = (sw * 0.55).toInt()
                            setTranslation(view, 0f, (AppApplication.convertDpToPixelF(view.context, 10f)))
                            false
                        }
                        wdp < 530f && item.game != Game.BB_Ball -> {
                            layoutParams.width = (sw * 0.62).toInt()
                            layoutParams.height = (sw * 0.6).toInt()
                            setTranslation(view, 0f, (AppApplication.convertDpToPixelF(view.context, 18f)))
                            false
                        }
                        wdp < 530f -> {
                            layoutParams.width = (sw * 0.557).toInt()
                            // BB_Ball under 530 dp: the height is also capped by the root's layout
                            // height.
                            layoutParams.height = min((sw * 0.54).toInt(), rootView.layoutParams.height)
                            true
                        }
                        wdp < 610f && hdp < 940f && item.game != Game.BB_Ball -> {
                            layoutParams.width = (sw * 0.4).toInt()
                            layoutParams.height = (sw * 0.38).toInt()
                            setTranslation(view, -(sw * 0.08).toFloat(), 5f)
                            false
                        }
                        else -> {
                            layoutParams.width = (sw * 0.4).toInt()
                            layoutParams.height = (sw * 0.38).toInt()
                            true
                        }
                    }

                    // Example: BB_Ball on a 411 dp screen with sw 1080 is 601 px wide and moves
                    // right by 601 * 0.13, about 78 px.
                    if (needOffset) {
                        if (item.game == Game.BB_Ball) {
                            when {
                                wdp < 400f -> setTranslation(view, layoutParams.width * 0.12f, 0f)
                                wdp in 400f .. 529f -> setTranslation(view, layoutParams.width * 0.13f, layoutParams.width * 0f)
                                else -> setTranslation(view, layoutParams.width * 0.07f, layoutParams.width * 0f)
                            }
                        }
                        else {
                            when {
                                wdp < 400f -> setTranslation(view, layoutParams.width * 0.04f, layoutParams.width * 0.06f)
                                wdp in 400f .. 529f -> setTranslation(view, layoutParams.width * 0.05f, 0f)
                                else -> setTranslation(view, layoutParams.width * 0.07f, 0f)
                            }
                        }
                    }
                }
                // Three per column: narrower screens use larger fractions of sw, and
                // checkVerticalBias then moves the icon to the top when it is taller than the
                // tile.
                itemCountByColumn == 3 -> {
                    if(wdp < 530){
                        layoutParams.width = (sw * 0.56).toInt()
                        layoutParams.height = (sw * 0.54).toInt()
                    }else{
                        layoutParams.width = (sw * 0.4).toInt()
                        layoutParams.height = (sw * 0.38).toInt()
                    }

                    checkVerticalBias(view, layoutParams.height, rootView)

                    if(wdp < 530){
                        setTranslation(view, 0f, 0f)
                    }else{
                        setTranslation(view, -(sw * 0.08f), layoutParams.width * 0.02f)
                    }
                }
                else -> {
                    // Four or more per column: the named games keep the drawable's aspect ratio,
                    // others use fixed fractions of sh.
                    if (wdp < 530f) {
                        when (item.game) {
                            Game.BB_LiveGame -> {
                                layoutParams.width = min((sh * 0.225).toInt(), AppApplication.convertDpToPixel(view.context, 184))
                                layoutParams.height = layoutParams.width * view.drawable.intrinsicHeight / view.drawable.intrinsicWidth
                            }
                            Game.NBBSport, Game.DDD -> {
                                layoutParams.width = min((sh * 0.225).toInt(), AppApplication.convertDpToPixel(view.context, 201))
                                layoutParams.height = layoutParams.width * view.drawable.intrinsicHeight / view.drawable.intrinsicWidth
                            }
                            else -> {
                                layoutParams.width = (sh * 0.225).toInt()
                                layoutParams.height = (sh * 0.155).toInt()
                            }
                        }
                    }
                    else {
                        when (item.game) {
                            Game.BB_LiveGame, Game.NBBSport, Game.DDD -> {
                                layoutParams.width = max((sh * 0.21).toInt(), AppApplication.convertDpToPixel(view.context, 178))
                                layoutParams.height = layoutParams.width * view.drawable.intrinsicHeight / view.drawable.intrinsicWidth
                            }
                            else -> {
                                layoutParams.width = (sh * 0.21).toInt()
                                layoutParams.height = (sh * 0.14).toInt()
                            }
                        }
                    }

                    // Two-cell tiles are only shifted under 400 dp or within 400..529 dp; any
                    // other width keeps the zero translation set at the start.
                    if (isSpanTwo) {
                        when {
                            wdp < 400f -> {
                                when {
                                    categoryIndex == IndexFragmentKt.GAME_TYPE_FISH -> setTranslation(view, AppApplication.convertDpToPixelF(view.context, -35f), AppApplication.convertDpToPixelF(view.context, layoutParams.height * 0.02f))

                                    item.game == Game.DDDSharkLegend || item.game == Game.DSFishing || item.game == Game.NBBSport -> setTranslation(view, AppApplication.convertDpToPixelF(view.context, -35f), AppApplication.convertDpToPixelF(view.context, layoutParams.height * 0.02f))

                                    else -> setTranslation(view, AppApplication.convertDpToPixelF(view.context, 5f), AppApplication.convertDpToPixelF(view.context, layoutParams.height * 0.02f))
                                }
                            }
                            wdp in 400f .. 529f -> {
                                when {
                                    categoryIndex == IndexFragmentKt.GAME_TYPE_FISH -> setTranslation(view, AppApplication.convertDpToPixelF(view.context, -35f), AppApplication.convertDpToPixelF(view.context, layoutParams.height * 0.02f))

                                    item.game == Game.DDDSharkLegend || item.game == Game.DSFishing || item.game == Game.NBBSport -> setTranslation(view, AppApplication.convertDpToPixelF(view.context, -40f), AppApplication.convertDpToPixelF(view.context, layoutParams.height * 0.02f))

                                    else -> setTranslation(view, AppApplication.convertDpToPixelF(view.context, 0f), AppApplication.convertDpToPixelF(view.context, layoutParams.height * 0.03f))
                                }
                            }
                        }
                    }
                    else {
                        // One-cell tiles: CQNineFishing is checked first, so it gets the same
                        // shift on every width. Under 530 dp, the sport category (except NBBSport)
                        // and BB_LiveGame then have their Y overwritten with 16 dp.
                        when {
                            item.game == Game.CQNineFishing -> setTranslation(view, AppApplication.convertDpToPixelF(view.context, 20f), layoutParams.height * 0.06f)
                            wdp < 530f -> {
                                setTranslation(view, AppApplication.convertDpToPixelF(view.context, 20f), layoutParams.height * 0.06f)
                                if ((item.game != Game.NBBSport && categoryIndex == IndexFragmentKt.GAME_TYPE_SPORT) || item.game == Game.BB_LiveGame) {
                                    view.translationY = AppApplication.convertDpToPixelF(view.context, 16f)
                                    if (item.game == Game.NewBBINBall) view.translationX = AppApplication.convertDpToPixelF(view.context, 13f)
                                }
                                else {
                                    if (item.game == Game.NBBSport) view.translationX = AppApplication.convertDpToPixelF(view.context, 13f)
                                }
                            }
                            else -> {
                                if ((item.game != Game.NBBSport && categoryIndex == IndexFragmentKt.GAME_TYPE_SPORT) || item.game == Game.BB_LiveGame) {
                                    setTranslation(view, AppApplication.convertDpToPixelF(view.context, 0f), AppApplication.convertDpToPixelF(view.context, 18f))
                                }
                                else {
                                    setTranslation(view, 0f, layoutParams.height * 0.06f)
                                }
                            }
                        }

                    }
                }
            }
        } // 其他主題 end
    }

    /**
     * Sets the logo image, its size and its shift. An iconId of 0 hides the view and clears its
     * image. Animation tiles size by width bucket and take width from the drawable's ratio; other
     * tiles only set height, with isSpecial games getting a smaller logo unless NBBSport is in a
     * two-cell tile. Example: a 411 x 797 dp screen outside the hot category gives 43 dp for KA,
     * 55 dp for a two-cell NBBSport and 55 dp for any game not in isSpecial.
     */
    private fun setLogoLayout(view: AppCompatImageView, position: Int, item: GameItem) {
        val itemViewType = getItemViewType(position)
        val isSpanTwo = (item.spanSize == 2)

        if (item.iconId == 0) {
            view.visibility = View.GONE
            view.setImageResource(0)
        }
        else {
            view.visibility = View.VISIBLE
            view.setImageResource(item.iconId)
        }

        val isSpecial = (item.game == Game.NBBSport || item.game == Game.EVOLive || item.game == Game.DS || item.game == Game.KA || item.game == Game.JOKER || item.game == Game.DDD || item.game == Game.DSFishing || item.game == Game.KAFishing)

        // set size
        if ((itemViewType == normal_type_span_animation)) {
            view.layoutParams.height = when {
                wdp < 400f -> {
                    if (item.game == Game.CoolInLive) {
                        AppApplication.convertDpToPixel(view.context, 16)
                    }
                    else {
                        AppApplication.convertDpToPixel(view.context, 18)
                    }
                }
                wdp in 400f .. 767f -> AppApplication.convertDpToPixel(view.context, 20)
                wdp > 768f -> min((sh * 0.03).toInt(), AppApplication.convertDpToPixel(view.context, 23))
                else -> min((sh * 0.03).toInt(), AppApplication.convertDpToPixel(view.context, 23))
            }
            // Width follows the drawable's aspect ratio, so this needs a drawable on the view: a
            // 20 dp tall logo whose drawable is 200 x 50 becomes 80 dp wide.
            view.layoutParams.width = view.layoutParams.height * view.drawable.intrinsicWidth / view.drawable.intrinsicHeight
        }
        else {
            view.layoutParams.height = if (isHottest()) {
                when {
                    wdp < 400f && hdp < 724f -> AppApplication.convertDpToPixel(view.context, 40)
                    wdp in 350f .. 399f && hdp >= 724f -> AppApplication.convertDpToPixel(view.context, 47)
                    wdp in 400f .. 767f && hdp < 774f -> AppApplication.convertDpToPixel(view.context, 47)
                    wdp in 400f .. 767f -> AppApplication.convertDpToPixel(view.context, 55)
                    else -> AppApplication.convertDpToPixel(view.context, 57)
                }
            }
            else {
                when {
                    wdp < 400f && hdp < 724f -> {
                        if (isSpecial) {
                            if (isSpanTwo && item.game == Game.NBBSport) AppApplication.convertDpToPixel(view.context, 40) else AppApplication.convertDpToPixel(view.context, 37)
                        }
                        else {
                            AppApplication.convertDpToPixel(view.context, 47)
                        }
                    }
                    wdp in 350f .. 399f && hdp >= 724f -> {
                        if (isSpecial) {
                            if (isSpanTwo && item.game == Game.NBBSport) AppApplication.convertDpToPixel(view.context, 47) else AppApplication.convertDpToPixel(view.context, 37)
                        }
                        else {
                            AppApplication.convertDpToPixel(view.context, 47)
                        }
                    }
                    wdp in 400f .. 767f && hdp < 774f -> {
                        if (isSpecial) {
                            if (isSpanTwo && item.game == Game.NBBSport) AppApplication.convertDpToPixel(view.context, 47) else AppApplication.convertDpToPixel(view.context, 43)
                        }
                        else {
                            AppApplication.convertDpToPixel(view.context, 55)
                        }
                    }
                    wdp in 400f .. 767f -> {
                        if (isSpecial) {
                            if (isSpanTwo && item.game == Game.NBBSport) AppApplication.convertDpToPixel(view.context, 55) else AppApplication.convertDpToPixel(view.context, 43)
                        }
                        else {
                            AppApplication.convertDpToPixel(view.context, 55)
                        }
                    }
                    else -> {
                        if (isSpecial) {
                            if (isSpanTwo && item.game == Game.NBBSport) min((sw * 0.075).toInt(), AppApplication.convertDpToPixel(view.context, 57)) else min((sw * 0.065).toInt(), AppApplication.convertDpToPixel(view.context, 57))
                        }
                        else {
                            min((sw * 0.075).toInt(), AppApplication.convertDpToPixel(view.context, 57))
                        }
                    }
                }
            }
        }

        // set translation
        setTranslation(view, 0f, AppApplication.convertDpToPixelF(view.context, -8f))

        // Every path starts from the 8 dp upward shift set just above, and later calls overwrite
        // earlier ones, so the last matching call wins.
        when (itemViewType) {
            normal_type_span_animation -> { // AnimationViewHolder
                when {
                    wdp < 400f -> setTranslation(view, 0f, AppApplication.convertDpToPixelF(view.context, -7f))
                    wdp in 400f .. 767f -> setTranslation(view, 0f, AppApplication.convertDpToPixelF(view.context, -5f))
                    wdp > 768f -> setTranslation(view, 0f, AppApplication.convertDpToPixelF(view.context, -3f))
                    else -> setTranslation(view, 0f, AppApplication.convertDpToPixelF(view.context, -7f))
                }
            }
            GAME_ITEM_VIEW_WEB -> { // NormalViewHolder -> itemview_game_list_grid_span_2
                when {
                    wdp < 400f -> setTranslation(view, 0f, AppApplication.convertDpToPixelF(view.context, -6f))
                    else -> setTranslation(view, 0f, AppApplication.convertDpToPixelF(view.context, -2f))
                }
            }
            else -> { // NormalViewHolder -> itemview_game_list_grid_span_1
                if (item.game == Game.DSFishing || item.game == Game.DDDSharkLegend || item.game == Game.DSFishing || item.game == Game.KYFishing || item.game == Game.KAFishing) {
                    setTranslation(view, AppApplication.convertDpToPixelF(view.context, 5f), AppApplication.convertDpToPixelF(view.context, -3f))
                }

                // Example: a hot NBBSport on a 411 dp screen is first moved 6 dp up here, then 3
                // dp up by the width check below, and ends 3 dp up.
                if (isHottest() && (item.game == Game.NBBSport || item.game == Game.BB_LiveGame || item.game == Game.BB_Ball || item.game == Game.DDD)) {
                    setTranslation(view, 0f, AppApplication.convertDpToPixelF(view.context, -6f))
                }
                else if (item.game == Game.NBBSport && isHottest()) {
                    when {
                        wdp < 400f -> setTranslation(view, AppApplication.convertDpToPixelF(view.context, -2f), AppApplication.convertDpToPixelF(view.context, -2f))
                        else -> setTranslation(view, AppApplication.convertDpToPixelF(view.context, -7f), AppApplication.convertDpToPixelF(view.context, -2f))
                    }
                }

                // Outside the hot category BB_LiveGame and DDD, and EVOLive, DS and KA in any
                // category, are moved 3 dp up.
                if ((!isHottest() && (item.game == Game.BB_LiveGame || item.game == Game.DDD)) || item.game == Game.EVOLive || item.game == Game.DS || item.game == Game.KA) {
                    setTranslation(view, 0f, AppApplication.convertDpToPixelF(view.context, -3f))
                }

                when {
                    wdp in 400f .. 767f -> {
                        if (item.game == Game.SABASport) {
                            setTranslation(view, 0f, AppApplication.convertDpToPixelF(view.context, -6f))
                        }

                        // Hottest
                        if (isHottest() && (item.game == Game.BB_LiveGame || item.game == Game.NBBSport || item.game == Game.DDD || item.game == Game.BB_Ball)) {
                            setTranslation(view, 0f, AppApplication.convertDpToPixelF(view.context, -3f))
                        }
                    }
                }
            }
        }
    }

    /**
     * Shows the two sub logos only for NBBSport items that have both sub icon ids. Otherwise it
     * clears their images, hides them and zeroes their translation, so a recycled holder drops
     * another item's sub logos. Both views copy the logo's translationY, which is why this runs
     * after setLogoLayout.
     */
    private fun setSubLogoLayout(position: Int, item: GameItem, holder: NormalViewHolder) {
        if (item.game == Game.NBBSport && item.subIconId_1 != 0 && item.subIconId_2 != 0) {
            // 設定副標Icon1
            holder.imgSubIcon.setImageResource(item.subIconId_1)
            // 設定副標Icon2
            holder.imgSubIcon2.setImageResource(item.subIconId_2)

            holder.imgSubIcon.visibility = View.VISIBLE
            holder.imgSubIcon2.visibility = View.VISIBLE

            // clone copies the root's current constraints, so only the sub logo links change when
            // applyTo writes them back.
            val constraintSet = ConstraintSet()
            val root = holder.rootView

            setSubLogoSize(holder.imgSubIcon)
            setSubLogoSize(holder.imgSubIcon2)

            when (getItemViewType(position)) {
                GAME_ITEM_VIEW_WEB -> { // GAME_ITEM_VIEW_WEB -> itemview_game_list_grid_span_2
                    val margin = (sw * 0.01).toInt()
                    (holder.imgSubIcon.layoutParams as? ConstraintLayout.LayoutParams)?.let {
                        it.marginStart = margin
                    }
                    (holder.imgSubIcon2.layoutParams as? ConstraintLayout.LayoutParams)?.let {
                        it.marginStart = margin
                    }
                    setTranslation(holder.imgSubIcon, translationY = holder.imgIcon2.translationY)
                    setTranslation(holder.imgSubIcon2, translationY = holder.imgIcon2.translationY)
                }
                else -> { // GAME_ITEM_VIEW -> itemview_game_list_grid_span_1
                    // Wide screens outside the hot category chain the sub logos to the right of
                    // the logo, aligned with its top and bottom and 1% of sw apart; otherwise they
                    // sit below the logo, spread between its start and end, and are lifted by 2%
                    // of sw.
                    if (wdp >= 530f && !isHottest()) {
                        constraintSet.clone(root)

                        holder.imgSubIcon.id.also { imgSubIconId ->
                            constraintSet.clear(imgSubIconId, ConstraintSet.END)
                            constraintSet.connect(imgSubIconId, ConstraintSet.START, holder.imgIcon2.id, ConstraintSet.END, (sw * 0.01).toInt())
                            constraintSet.connect(imgSubIconId, ConstraintSet.TOP, holder.imgIcon2.id, ConstraintSet.TOP)
                            constraintSet.connect(imgSubIconId, ConstraintSet.BOTTOM, holder.imgIcon2.id, ConstraintSet.BOTTOM)
                        }

                        holder.imgSubIcon2.id.also { imgSubIcon2Id ->
                            constraintSet.clear(imgSubIcon2Id, ConstraintSet.END)
                            constraintSet.connect(imgSubIcon2Id, ConstraintSet.START, holder.imgSubIcon.id, ConstraintSet.END, (sw * 0.01).toInt())
                            constraintSet.connect(imgSubIcon2Id, ConstraintSet.TOP, holder.imgSubIcon.id, ConstraintSet.TOP)
                            constraintSet.connect(imgSubIcon2Id, ConstraintSet.BOTTOM, holder.imgSubIcon.id, ConstraintSet.BOTTOM)
                        }

                        constraintSet.applyTo(root)

                        setTranslation(holder.imgSubIcon, translationY = holder.imgIcon2.translationY)
                        setTranslation(holder.imgSubIcon2, translationY = holder.imgIcon2.translationY)
                    }
                    else {
                        constraintSet.clone(root)

                        holder.imgSubIcon.id.also { imgSubIconId ->
                            constraintSet.clear(imgSubIconId, ConstraintSet.END)
                            constraintSet.clear(imgSubIconId, ConstraintSet.BOTTOM)
                            constraintSet.connect(imgSubIconId, ConstraintSet.START, holder.imgIcon2.id, ConstraintSet.START)
                            constraintSet.connect(imgSubIconId, ConstraintSet.TOP, holder.imgIcon2.id, ConstraintSet.BOTTOM)
                            constraintSet.connect(imgSubIconId, ConstraintSet.END, holder.imgSubIcon2.id, ConstraintSet.START)
                        }

                        holder.imgSubIcon2.id.also { imgSubIcon2Id ->
                            constraintSet.clear(imgSubIcon2Id, ConstraintSet.END)
                            constraintSet.connect(imgSubIcon2Id, ConstraintSet.START, holder.imgSubIcon.id, ConstraintSet.END, (sw * 0.01).toInt())
                            constraintSet.connect(imgSubIcon2Id, ConstraintSet.TOP, holder.imgSubIcon.id, ConstraintSet.TOP)
                            constraintSet.connect(imgSubIcon2Id, ConstraintSet.BOTTOM, holder.imgSubIcon.id, ConstraintSet.BOTTOM)
                            constraintSet.connect(imgSubIcon2Id, ConstraintSet.END, holder.imgIcon2.id, ConstraintSet.END)
                        }

                        constraintSet.applyTo(root)

                        // Example: with sw 1080 and a logo translationY of -21 px, both sub logos
                        // end at -21 - 21.6 = -42.6 px.
                        setTranslation(holder.imgSubIcon, translationY = holder.imgIcon2.translationY + sw * -0.02f)
                        setTranslation(holder.imgSubIcon2, translationY = holder.imgIcon2.translationY + sw * -0.02f)
                    }
                }
            }
        }
        else {
            holder.imgSubIcon.setImageResource(0)
            holder.imgSubIcon2.setImageResource(0)
            holder.imgSubIcon.visibility = View.GONE
            holder.imgSubIcon2.visibility = View.GONE
            setTranslation(holder.imgSubIcon, 0f, 0f)
            setTranslation(holder.imgSubIcon2, 0f, 0f)
        }
    }

    /**
     * Uses the same width and height ranges as setLogoLayout; e.g. 411 x 797 dp gives 25.5 x 34
     * dp, and every bucket keeps a 3:4 width to height ratio.
     */
    private fun setSubLogoSize(view: AppCompatImageView) {
        val layoutParams = view.layoutParams

        when {
            wdp < 400f && hdp < 724f -> {
                layoutParams.width = AppApplication.convertDpToPixelF(view.context, 18.75f).toInt()
                layoutParams.height = AppApplication.convertDpToPixel(view.context, 25)
            }
            wdp in 350f .. 399f && hdp >= 724f -> {
                layoutParams.width = AppApplication.convertDpToPixelF(view.context, 21.75f).toInt()
                layoutParams.height = AppApplication.convertDpToPixel(view.context, 29)
            }
            wdp in 400f .. 767f && hdp < 774f -> {
                layoutParams.width = AppApplication.convertDpToPixel(view.context, 21)
                layoutParams.height = AppApplication.convertDpToPixel(view.context, 28)
            }
            wdp in 400f .. 767f -> {
                layoutParams.width = AppApplication.convertDpToPixelF(view.context, 25.5f).toInt()
                layoutParams.height = AppApplication.convertDpToPixel(view.context, 34)
            }
            else -> {
                layoutParams.width = AppApplication.convertDpToPixel(view.context, 27)
                layoutParams.height = AppApplication.convertDpToPixel(view.context, 36)
            }
        }
    }

    /**
     * Resource 0 clears the badge, so a recycled holder does not keep an earlier item's hot or new
     * mark.
     */
    private fun setRemark(view: AppCompatImageView, item: GameItem) {
        when (item.remarkType) {
            GAME_REMARK_TYPE_HOT -> view.setImageResource(R.drawable.icon_gl_hot)
            GAME_REMARK_TYPE_NEW -> view.setImageResource(R.drawable.icon_gl_new)
            else -> view.setImageResource(0)
        }
    }

    /**
     * Each bias helper clones the whole layout's constraints, changes one value and applies them
     * all back; setBias does this twice.
     */
    private fun setHorizontalBias(view: ConstraintLayout, targetViewId: Int, bias: Float) {
        with(ConstraintSet()) {
            clone(view)
            setHorizontalBias(targetViewId, bias)
            applyTo(view)
        }
    }

    private fun setVerticalBias(view: ConstraintLayout, targetViewId: Int, bias: Float) {
        with(ConstraintSet()) {
            clone(view)
            setVerticalBias(targetViewId, bias)
            applyTo(view)
        }
    }

    private fun setBias(view: ConstraintLayout, targetViewId: Int, bias: Float) {
        setHorizontalBias(view, targetViewId, bias)
        setVerticalBias(view, targetViewId, bias)
    }

    // null 代表不變更該方向的位移
    private fun setTranslation(view: AppCompatImageView, translationX: Float? = null, translationY: Float? = null) {
        // Named arguments let callers change one axis only, as setSubLogoLayout does with
        // translationY.
        if (translationX != null) {
            view.translationX = translationX
        }
        if (translationY != null) {
            view.translationY = translationY
        }
    }

    /**
     * Only moves the icon to the top with bias 0 when it is taller than the tile height stored in
     * itemHeight; setIconLayout sets the bias back to 1 at its start, so nothing carries over
     * between binds.
     */
    private fun checkVerticalBias(view: AppCompatImageView, iconHeight: Int, rootView: ConstraintLayout) {
        if (iconHeight > itemHeight) {
            setVerticalBias(rootView, view.id, 0f)
        }
    }

    /**
     * Splits the RecyclerView's measured height among the tiles of one column after taking off the
     * gaps between them and the bottom margin. Example: 1600 px tall, 20 px margin, 40 px bottom
     * margin and three per column outside the hot category gives (1600 - (2 * 20 + 40)) / 3 = 506
     * px. Without a position it returns the full height, and it returns 0 while no RecyclerView is
     * attached.
     */
    private fun getItemHeight(position: Int = RecyclerView.NO_POSITION): Int {
        var itemHeight = 0

        val margin = AppApplication.applicationContext.resources.getDimensionPixelSize(R.dimen.game_category_margin)

        if (position == RecyclerView.NO_POSITION) {
            itemHeight = recyclerView?.measuredHeight ?: 0
        }
        else {
            val itemCountByColumn = gameItemList[position].itemCountByColumn

            when (itemCountByColumn) {
                2 -> {
                    recyclerView?.let { limitedView ->
                        itemHeight = (limitedView.measuredHeight - (margin + AppApplication.applicationContext.resources.getDimensionPixelSize(R.dimen.game_list_grid_margin_bottom))) / 2
                    }
                }
                3 -> {
                    // The hot category scales by a float ratio read from a dimen instead of
                    // splitting evenly, with a separate ratio for CoolInLive and TSCinemas tiles.
                    if (isHottest()) {
                        val ratio = TypedValue()
                        if (gameItemList[position].game == Game.CoolInLive || gameItemList[position].game == Game.TSCinemas) {
                            AppApplication.applicationContext.resources.getValue(R.dimen.game_list_grid_hot_category_anim_ratio, ratio, true)
                        }
                        else {
                            AppApplication.applicationContext.resources.getValue(R.dimen.game_list_grid_hot_category_ratio, ratio, true)
                        }
                        recyclerView?.let { limitedView ->
                            itemHeight = ((limitedView.measuredHeight - (margin * 2 + AppApplication.applicationContext.resources.getDimensionPixelSize(R.dimen.game_list_grid_margin_bottom))) * ratio.float).toInt()
                        }
                    }
                    else {
                        recyclerView?.let { limitedView ->
                            itemHeight = (limitedView.measuredHeight - (margin * 2 + AppApplication.applicationContext.resources.getDimensionPixelSize(R.dimen.game_list_grid_margin_bottom))) / 3
                        }
                    }
                }
                4 -> {
                    recyclerView?.let { limitedView ->
                        itemHeight = (limitedView.measuredHeight - (margin * 3 + AppApplication.applicationContext.resources.getDimensionPixelSize(R.dimen.game_list_grid_margin_bottom))) / 4
                    }
                }
                else -> {
                    // Any count other than 2, 3 or 4 is split as if four tiles were in the column.
                    recyclerView?.let { limitedView ->
                        itemHeight = (limitedView.measuredHeight - (margin * 3 + AppApplication.applicationContext.resources.getDimensionPixelSize(R.dimen.game_list_grid_margin_bottom))) / 4
                    }
                }
            }
        }

        return itemHeight
    }

    /**
     * Finds every child once per created view; both the one-cell and two-cell layouts must contain
     * all these ids.
     */
    open class NormalViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val rootView: ConstraintLayout = itemView.findViewById(R.id.game_grid_layout)
        val imgBackground: ImageFilterView = itemView.findViewById(R.id.rlGameItem)
        val imgIcon1: AppCompatImageView = itemView.findViewById(R.id.imgLeft)
        val imgIcon2: AppCompatImageView = itemView.findViewById(R.id.imgIcon)

        val imgSubIcon: AppCompatImageView = itemView.findViewById(R.id.imgSubIcon)
        val imgSubIcon2: AppCompatImageView = itemView.findViewById(R.id.imgSubIcon2)
        val tvTitle: AppCompatTextView = itemView.findViewById(R.id.tvGameTitle)
        val imgTag: AppCompatImageView = itemView.findViewById(R.id.imgHotNew)
        val maintain: Group = itemView.findViewById(R.id.rlMaintain)

        val startLine: Guideline = itemView.findViewById(R.id.start)
    }

    /**
     * Wraps the SmImgChangeView built in onCreateViewHolder and finds its children by the same ids
     * the normal layouts use; imgIcon1 is a Lottie view and imgIcon3 is a text view.
     */
    open class AnimationViewHolder(itemView: SmImgChangeView) : RecyclerView.ViewHolder(itemView) {
        val rootView: ConstraintLayout = itemView.findViewById(R.id.game_grid_layout)
        val imgBackground: ImageFilterView = itemView.findViewById(R.id.rlGameItem)
        val imgIcon1: LottieAnimationView = itemView.findViewById(R.id.imgLeft)
        val imgIcon2: AppCompatImageView = itemView.findViewById(R.id.imgIcon)
        val imgIcon3: AppCompatTextView = itemView.findViewById(R.id.imgSubIcon)
        val tvTitle: AppCompatTextView = itemView.findViewById(R.id.tvGameTitle)
        val imgTag: AppCompatImageView = itemView.findViewById(R.id.imgHotNew)
        val maintain: Group = itemView.findViewById(R.id.rlMaintain)
    }

    /**
     * Holds both halves of a split tile: the first group of fields belongs to the first half, the
     * last four to the second half.
     */
    open class SplitViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val rootView: ConstraintLayout = itemView.findViewById(R.id.game_grid_layout)
        val group1: CornerRadiusConstraintLayout = itemView.findViewById(R.id.group1)
        val imgBackground: ImageFilterView = itemView.findViewById(R.id.rlGameItem)
        val imgIcon1: AppCompatImageView = itemView.findViewById(R.id.imgLeft)
        val tvTitle: AppCompatTextView = itemView.findViewById(R.id.tvGameTitle)
        val imgTag: AppCompatImageView = itemView.findViewById(R.id.imgHotNew)
        val maintain: Group = itemView.findViewById(R.id.rlMaintain)

        val group2: Group = itemView.findViewById(R.id.group2)
        val imgBackground2: ImageFilterView = itemView.findViewById(R.id.rlGameItem2)
        val imgIcon3: AppCompatImageView = itemView.findViewById(R.id.imgLeft2)
        val tvTitle2: AppCompatTextView = itemView.findViewById(R.id.tvGameTitle2)
    }

    /**
     * event is 1 for a tap on a tile or first half and 2 for a tap on the logo or second half.
     * view is the whole tile for normal tiles and the tapped half for split tiles, where
     * spiltItemView carries the whole tile; it is null otherwise. isLast marks a tile in the
     * bottom row.
     */
    interface OnItemClickListener {
        fun onItemClick(event: Int, gameItem: GameItem, view: View, isLast: Boolean, spiltItemView: View?)
    }

}
