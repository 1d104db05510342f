/*
 * Shows a list of game entries as a grid of tiles, each tile reporting taps to the supplied
 * listener. getItemViewType picks a row type from the current game's sub-type and, for MGEgame,
 * from each item's group code. onCreateViewHolder inflates the layout chosen by getLayout into one
 * of two holder classes. onBindViewHolder then sets that row's size and margins before the
 * holder's bind wires the click. The list's RecyclerView, stored when the adapter is attached, and
 * the screen size read at construction size the 2×1 rows.
 */
package net.ku.ku.activity.gameList.adapter

import android.content.Context
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.Priority
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.Target

import net.ku.ku.AppApplication
import net.ku.ku.R
import net.ku.ku.data.api.response.GetGameListResp
import net.ku.ku.util.ClickUtil
import net.ku.ku.value.Game
import net.ku.ku.value.Platform

class GameLobbyListAdapterKt(
    private val context: Context?,
    private val currentGame: Game?,
    private var gameItemList: ArrayList<GetGameListResp>,
    private val spanCount: Int,
    private val listener: OnItemClickListener
) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * One set of Glide options shared by every image request in NormalViewHolder: high priority
     * with automatic disk caching.
     */
    private val options: RequestOptions = RequestOptions()
        .priority(Priority.HIGH)
        .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)

    interface OnItemClickListener {
        fun onItemClick(gameItem: GetGameListResp)
    }

    /**
     * Null until onAttachedToRecyclerView runs; initTwoByOneViewHolder then treats the list height
     * as 0.
     */
    private var recyclerView: RecyclerView? = null

    // 螢幕寬高
    private val wpx = AppApplication.applicationContext.resources.displayMetrics.widthPixels
    /**
     * Both sizes are read once when the adapter is built, so a later change in screen size does
     * not reach the 2×1 size math.
     */
    private val hpx = AppApplication.applicationContext.resources.displayMetrics.heightPixels

    /**
     * Keeps the caller's list object as given rather than a copy, then redraws every row, since
     * any row may have changed.
     */
    fun update(gameItemList: ArrayList<GetGameListResp>) {
        this.gameItemList = gameItemList
        notifyDataSetChanged()
    }

    // region RecyclerView Functions
    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        // Kept so initTwoByOneViewHolder can size each row from the list's measured height.
        this.recyclerView = recyclerView
    }

    override fun getItemCount(): Int {
        return gameItemList.size
    }

    enum class ViewType(val value: Int) {
        NORMAL(0),
        KS(1),
        MG(2)
    }

    /**
     * A KSFishing game makes every row KS whatever the item is. An MGEgame game makes only items
     * with gameGroupCode "1" MG, and its other items NORMAL. Any other or null game gives NORMAL
     * for all rows.
     */
    override fun getItemViewType(position: Int): Int {
        return if (currentGame?.subGameType == Game.KSFishing.subGameType) {
            ViewType.KS.value
        } else if (currentGame?.subGameType == Game.MGEgame.subGameType && gameItemList[position].gameGroupCode == "1") {
            ViewType.MG.value
        } else {
            ViewType.NORMAL.value
        }
    }

    /**
     * Only KS rows get TwoByOneViewHolder. NORMAL and MG rows share NormalViewHolder and differ
     * only in the layout getLayout returns.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        var holderContainer: RecyclerView.ViewHolder
        if (viewType == ViewType.KS.value) {
            val view = LayoutInflater.from(parent.context).inflate(getLayout(viewType), parent, false)
            holderContainer = TwoByOneViewHolder(view)
        } else {
            val view = LayoutInflater.from(parent.context).inflate(getLayout(viewType), parent, false)
            holderContainer = NormalViewHolder(view)
        }
        return holderContainer
    }

    /**
     * MG is the final else branch, so any view type other than NORMAL or KS gets the large MG
     * layout, using the tablet variant when isTablet is set.
     */
    private fun getLayout(viewType: Int): Int {
        return if (viewType == ViewType.NORMAL.value) {
            R.layout.itemview_game_lobby_list
        } else if (viewType == ViewType.KS.value) {
            R.layout.itemview_game_lobby_list_large
        } else {
            if (AppApplication.isTablet) {
                R.layout.itemview_game_lobby_list2_tablet_large
            } else {
                R.layout.itemview_game_lobby_list2_large
            }
        }
    }

    private var itemHeight = 0

    /**
     * Dispatches on the holder's class rather than the view type, so MG rows go through
     * initNormalViewHolder too.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is NormalViewHolder) {
            initNormalViewHolder(holder, position)
        } else if (holder is TwoByOneViewHolder) {
            initTwoByOneViewHolder(holder, position)
        }
    }

    /**
     * Positions below spanCount form the grid's first row and get the game_lobby_margin_top top
     * margin; all later rows get none. For example, with spanCount 3, positions 0–2 get the top
     * margin and position 3 does not. Every row gets game_lobby_divide_size side margins and a
     * 10dp bottom margin. New params are built on each bind, so a recycled holder never keeps
     * another row's margins.
     */
    private fun initNormalViewHolder(holder: NormalViewHolder, position: Int) {
        // 底部間距設定
        val params = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)

        // 根據是否為第一行（根據實際列數調整）
        if (position < spanCount) {
            // 第一行的間距 (左、上、右、下)
            params.setMargins(
                AppApplication.applicationContext.resources.getDimension(R.dimen.game_lobby_divide_size)
                    .toInt(),
                AppApplication.applicationContext.resources.getDimension(R.dimen.game_lobby_margin_top)
                    .toInt(),
                AppApplication.applicationContext.resources.getDimension(R.dimen.game_lobby_divide_size)
                    .toInt(),
                AppApplication.convertDpToPixel(AppApplication.applicationContext, 10)
            )
            holder.itemView.layoutParams = params
        } else {
            // 其他行的间距
            params.setMargins(
                AppApplication.applicationContext.resources.getDimension(R.dimen.game_lobby_divide_size)
                    .toInt(),
                AppApplication.convertDpToPixel(AppApplication.applicationContext, 0),
                AppApplication.applicationContext.resources.getDimension(R.dimen.game_lobby_divide_size)
                    .toInt(),
                AppApplication.convertDpToPixel(AppApplication.applicationContext, 10)
            )
            holder.itemView.layoutParams = params
        }

        // 特例修正
        // RK5 logo使用專用尺寸
        if (currentGame == Game.RK5) {
            // currentGame cannot change for this adapter, so every normal row gets the RK5 logo
            // size and no branch is needed to restore it.
            val layoutParams = holder.rlImgGameLogo.layoutParams
            layoutParams.width =
                AppApplication.applicationContext.resources.getDimension(R.dimen.game_lobby_logo_width_for_rk5)
                    .toInt()
            layoutParams.height =
                AppApplication.applicationContext.resources.getDimension(R.dimen.game_lobby_logo_height_for_rk5)
                    .toInt()
            holder.rlImgGameLogo.layoutParams = layoutParams
        }

        // Bind data
        holder.bind(gameItemList[position])
    }

    /**
     * Child views are looked up once when the holder is created and reused on each bind.
     */
    inner class NormalViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var rlImgGameLogo: RelativeLayout = itemView.findViewById(R.id.rlImgGameLogo)
        var imgGameLogo: AppCompatImageView = itemView.findViewById(R.id.imgGameLogo)
        var imgGameLoadingLogo: AppCompatImageView = itemView.findViewById(R.id.imgGameLoadingLogo)
        var tvGameTitle: TextView = itemView.findViewById(R.id.tvGameTitle)

        /**
         * The loading placeholder is set first. A local drawable (imageRes > 0) is applied as the
         * background and clears the placeholder at once. Otherwise Glide loads gameItem.image, and
         * the placeholder is cleared only when that load succeeds.
         */
        fun bind(gameItem: GetGameListResp) {
            // 設定暫時的icon
            imgGameLoadingLogo.setImageResource(R.drawable.svg_ic_icon_ku_logo_game_lobby_loading)
            // PS圖片直接填滿
            if (currentGame?.platform == Platform.PS) {
                // For PS the image is stretched to fill the logo area without keeping its aspect
                // ratio.
                imgGameLogo.scaleType = ImageView.ScaleType.FIT_XY
            } else if (currentGame?.platform == Platform.KY) {
                // KY圖片高度自適應
                imgGameLogo.layoutParams.height = ConstraintLayout.LayoutParams.WRAP_CONTENT
                // For KY both the image and its container wrap their content, so the tile height
                // follows the loaded image.
                rlImgGameLogo.layoutParams.height = ConstraintLayout.LayoutParams.WRAP_CONTENT
            }

            if (gameItem.imageRes > 0) {
                imgGameLogo.setBackgroundResource(gameItem.imageRes)
                imgGameLoadingLogo.setImageDrawable(null)
            } else {
                // With a null context no request is made, and the tile keeps only the placeholder.
                context?.let { ctx ->
                    Glide
                        .with(ctx)
                        .load(gameItem.image)
                        .listener(object : RequestListener<Drawable?> {
                            // Returning false leaves failure handling to Glide, and the
                            // placeholder stays visible.
                            override fun onLoadFailed(
                                e: GlideException?,
                                model: Any?,
                                target: Target<Drawable?>,
                                isFirstResource: Boolean
                            ): Boolean {
                                // image failed to load
                                return false
                            }

                            override fun onResourceReady(
                                resource: Drawable?,
                                model: Any?,
                                target: Target<Drawable?>,
                                dataSource: DataSource?,
                                isFirstResource: Boolean
                            ): Boolean {
                                // image ready, hide progress now
                                imgGameLoadingLogo.setImageDrawable(null)
                                // Returning false lets Glide still put the drawable into
                                // imgGameLogo itself; this callback only clears the placeholder.
                                return false
                            }
                        })
                        .apply(options)
                        .into(imgGameLogo)
                }
            }

            tvGameTitle.text = gameItem.name

            // The listener is set again on each bind so a recycled holder reports its current
            // item. The isFastClick check drops rapid repeat taps.
            itemView.setOnClickListener {
                if (ClickUtil.isFastClick) return@setOnClickListener
                listener.onItemClick(gameItem)
            }
        }
    }
    // endregion

    // region TwoByOne
    inner class TwoByOneViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val imgBackground: AppCompatImageView = itemView.findViewById(R.id.imgBackground)
        val imgGameIcon: AppCompatImageView = itemView.findViewById(R.id.imgGameIcon)
        val imgGameLogo: AppCompatImageView = itemView.findViewById(R.id.imgGameLogo)
        val tvGameTitle: TextView = itemView.findViewById(R.id.tvGameTitle)

        /**
         * Only wires the click; initTwoByOneViewHolder draws the row before calling this.
         */
        fun bind(gameItem: GetGameListResp) {
            itemView.setOnClickListener {
                if (ClickUtil.isFastClick) return@setOnClickListener
                listener.onItemClick(gameItem)
            }
        }
    }

    /**
     * Row height is half of the list height minus 14.5% of the screen width. For example, with a
     * list 1000px high and wpx 1080: (1000 − 156.6) / 2 = 421.7, which gives 421px, so about two
     * rows fill the list.
     */
    private fun initTwoByOneViewHolder(holder: TwoByOneViewHolder, position: Int) {
        val params = ConstraintLayout.LayoutParams(
            ConstraintLayout.LayoutParams.MATCH_PARENT,
            (((recyclerView?.measuredHeight ?: 0) - wpx * 0.145) / 2).toInt()
        )
        // Every row gets a top margin of 4% of wpx. The last row also gets a 6.5% bottom margin;
        // with wpx 1080 that is 43px at the top and 70px at the bottom.
        if (position < itemCount - 1) {
            params.setMargins((0).toInt(), (wpx * 0.04).toInt(), 0, 0)
        } else {
            params.setMargins((0).toInt(), (wpx * 0.04).toInt(), 0, (wpx * 0.065).toInt())
        }
        holder.itemView.layoutParams = params

        holder.imgBackground.setImageResource(R.drawable.img_lobby_game_ks_bg)

        // With no current game, the icon, logo and title are not set here.
        currentGame?.let {
            val imgGameIcon = holder.imgGameIcon
            // The drawable name is built from the game's site code and the item code, then looked
            // up by name in R.drawable through getResourceId.
            val resourceName = "img_game_list_" + Game.getEnum(it.subGameType).gameSiteCode +
                    "_" +
                    gameItemList[position].code
            val resourceId = AppApplication.getResourceId(resourceName, R.drawable::class.java)
            imgGameIcon.setImageResource(resourceId)

            // 依螢幕高度設定圖示尺寸
            val layoutParams = imgGameIcon.layoutParams
            // The icon is sized from screen height; with hpx 2000 it comes to 840×820px.
            layoutParams.width = (hpx * 0.42).toInt()
            layoutParams.height = (hpx * 0.41).toInt()
            imgGameIcon.layoutParams = layoutParams

            val imgGameLogo = holder.imgGameLogo
            val logoResourceName = "icon_lobby_game_" + gameItemList[position].code
            val logoResourceId = AppApplication.getResourceId(logoResourceName, R.drawable::class.java)
            imgGameLogo.setImageResource(logoResourceId)

            val layoutParams1 = imgGameLogo.layoutParams
            // The logo is 19% of screen width wide, and its height follows the image.
            layoutParams1.width = (wpx * 0.19).toInt()
            layoutParams1.height = ViewGroup.LayoutParams.WRAP_CONTENT
            imgGameLogo.layoutParams = layoutParams1

            val tvTitle = holder.tvGameTitle
            // game name
            tvTitle.text = gameItemList[position].name
        }

        holder.bind(gameItemList[position])
    }

    // endregion
}
