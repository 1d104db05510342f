/*
 * Builds the game catalogue shown by category: eight category labels, and for each category type a
 * list of GameItem tiles whose maintenance and entrance flags are read from the MxAliveGameParse
 * helper when the list is built. A caller asks getCategoryLabel for the tab labels and
 * getCategoryList with a type constant for the tiles. Each of these replaces its backing field
 * with a new list, and the private builder then appends to that field and returns the same
 * instance. getGameTypeFirstPosition and getItemLabel map between a category and a position in one
 * flattened list of all categories by rebuilding category lists through
 * LocateProvider.gameListDelegate and summing their sizes. Flags are captured at build time, so a
 * rebuild is needed to see changed service states.
 */
package net.ku.ku.activity.gameList

import net.ku.ku.AppApplication
import net.ku.ku.LocateProvider
import net.ku.ku.R
import net.ku.ku.activity.main.fragment.IndexFragmentKt
import net.ku.ku.data.bean.GameCategoryItem
import net.ku.ku.data.bean.GameItem
import net.ku.ku.util.GAME_REMARK_TYPE_HOT
import net.ku.ku.util.GAME_REMARK_TYPE_NEW
import net.ku.ku.util.GAME_REMARK_TYPE_NONE
import net.ku.ku.util.MxAliveGameParse
import net.ku.ku.value.Game

/**
 * Apart from the parse helper, state is only the two output lists. The position helpers below read
 * from the LocateProvider instance, not from this, so calling them on another delegate still
 * reflects and mutates that shared one.
 */
class GameListDelegate {
    /**
     * Created once per delegate and shared by every builder. All isServiceMaintain,
     * isServiceEntrance and isSportEntrance queries in this class go through it.
     */
    private val mxAliveGameParse = MxAliveGameParse.build()

    /**
     * Backing list for the most recent getCategoryList call. It is reassigned rather than cleared,
     * so a list returned earlier keeps its items, while anyone reading this field sees whichever
     * category was built last.
     */
    var list: MutableList<GameItem> = mutableListOf()
    /**
     * Backing list for getCategoryLabel, reassigned in the same way as list, so an earlier
     * returned label list is not altered by a later call.
     */
    var categoryList: MutableList<GameCategoryItem> = mutableListOf()

    /**
     * The reset must come first because getCategoryLabelList only appends. Without it, a second
     * call would return sixteen labels, each one duplicated.
     */
    fun getCategoryLabel(): MutableList<GameCategoryItem> {
        categoryList = mutableListOf()
        return getCategoryLabelList()
    }

    // Number of items in all categories before the given one
    fun getGameTypeFirstPosition(category: Int): Int {
        // Loop indices are passed straight to getCategoryList as gameType values, so the sum
        // follows the numeric order of the GAME_TYPE constants. An index that matches no constant
        // falls to the else branch and adds 0. For category 0 or any negative value the range is
        // empty and the result is 0.
        var total = 0
        for (i in 0 until category) {
            // Each step rebuilds a full category list on the shared delegate, overwrites its list
            // field and queries every service state again. Only the size is used, and the
            // toMutableList copy is discarded.
            total += LocateProvider.gameListDelegate.getCategoryList(i).toMutableList().size
        }
        return total
    }

    // Category that contains the item at the given overall position
    fun getItemLabel(position: Int): Int {
        // Keeps a running total over the fixed indices 0 to 7 and returns the first index whose
        // total exceeds position. For example, with sizes 6 and 10 at indices 0 and 1, position 5
        // gives 0, position 6 gives 1 because 6 < 16, and position 16 moves on to index 2.
        var total = 0
        for (i in 0..7) {
            total += LocateProvider.gameListDelegate.getCategoryList(i).toMutableList().size
            if (position < total) {
                return i
            }
        }
        // Reached only when position is at or past the combined size of all eight lists, so an
        // out-of-range position is reported as index 0, the same as a position in the first list.
        // A negative position also yields 0, but from the first iteration.
        return 0
    }

    /**
     * Each call starts from an empty list so the builder's appends do not pile onto the previous
     * category. The list returned is this.list itself until the next call replaces it.
     */
    fun getCategoryList(gameType: Int): MutableList<GameItem> {
        list = mutableListOf()
        // A gameType matching no branch returns the freshly emptied list, never null, so callers
        // that only read the size get 0.
        return when (gameType) {
            IndexFragmentKt.GAME_TYPE_HOT -> getHotList()
            IndexFragmentKt.GAME_TYPE_LIVE -> getPeopleList()
            // The mapping relies on the IndexFragmentKt constants having distinct values. If two
            // branches had equal values, only the first matching branch would run.
            IndexFragmentKt.GAME_TYPE_SPORT -> getSportList()
            IndexFragmentKt.GAME_TYPE_BALL -> getBallList()
            IndexFragmentKt.GAME_TYPE_ELECT -> getGameList()
            IndexFragmentKt.GAME_TYPE_CHESS -> getChessList()
            IndexFragmentKt.GAME_TYPE_FISH -> getFishList()
            IndexFragmentKt.GAME_TYPE_ESPORT -> getESportList()
            else -> list
        }
    }

    /**
     * Label order is hot, live, sport, elect, ball, chess, fish, esport, which differs from the
     * branch order in getCategoryList. Each label carries its type constant, and that constant,
     * not the label's index, is what getCategoryList expects. Strings are resolved through the
     * application context on every call.
     */
    private fun getCategoryLabelList(): MutableList<GameCategoryItem> {
        // Each GameCategoryItem pairs a localized string, an icon resource and the GAME_TYPE
        // constant for its tiles.
        categoryList.add(GameCategoryItem(AppApplication.applicationContext.getString(R.string.game_category_hot), R.drawable.ic_icon_hot, IndexFragmentKt.GAME_TYPE_HOT))
        categoryList.add(GameCategoryItem(AppApplication.applicationContext.getString(R.string.game_category_people), R.drawable.ic_icon_live, IndexFragmentKt.GAME_TYPE_LIVE))
        categoryList.add(GameCategoryItem(AppApplication.applicationContext.getString(R.string.game_category_sport), R.drawable.ic_icon_sport, IndexFragmentKt.GAME_TYPE_SPORT))
        categoryList.add(GameCategoryItem(AppApplication.applicationContext.getString(R.string.game_category_elect), R.drawable.ic_icon_slot, IndexFragmentKt.GAME_TYPE_ELECT))
        categoryList.add(GameCategoryItem(AppApplication.applicationContext.getString(R.string.game_category_ball), R.drawable.ic_icon_loto, IndexFragmentKt.GAME_TYPE_BALL))
        categoryList.add(GameCategoryItem(AppApplication.applicationContext.getString(R.string.game_category_chess), R.drawable.ic_icon_chess, IndexFragmentKt.GAME_TYPE_CHESS))
        categoryList.add(GameCategoryItem(AppApplication.applicationContext.getString(R.string.game_category_fish), R.drawable.ic_icon_fish, IndexFragmentKt.GAME_TYPE_FISH))
        categoryList.add(GameCategoryItem(AppApplication.applicationContext.getString(R.string.game_category_esport), R.drawable.ic_icon_esport, IndexFragmentKt.GAME_TYPE_ESPORT))

        // Returns the field itself, holding eight labels after one reset.
        return categoryList
    }

    /**
     * Mixes entries from several categories, and every entry here uses GAME_REMARK_TYPE_NONE. Four
     * of these services also appear in their own category lists with other backgrounds, so a
     * serviceID alone does not identify one position in the flattened list.
     */
    private fun getHotList(): MutableList<GameItem> {
        // isMaintenance and isEntrance are read once here. The item keeps those values even if the
        // service state changes after the list is built.
        list.add(
            GameItem(
                serviceID = Game.BB_LiveGame,
                group = GAME_REMARK_TYPE_NONE,
                logo = R.drawable.ic_img_kulogo,
                isMaintenance = mxAliveGameParse.isServiceMaintain(Game.BB_LiveGame),
                bg = R.drawable.img_game_list_hot_live_bg,
                isEntrance = mxAliveGameParse.isServiceEntrance(Game.BB_LiveGame),
            ),
        )
        // This entry and the first two entries of getSportList are the only ones that set
        // isSportEntrance, which is queried with the constant's serviceID rather than the constant
        // itself. Every other entry leaves it at GameItem's default.
        list.add(
            GameItem(
                serviceID = Game.NBBSport,
                group = GAME_REMARK_TYPE_NONE,
                logo = R.drawable.ic_img_kulogo,
                isMaintenance = mxAliveGameParse.isServiceMaintain(Game.NBBSport),
                bg = R.drawable.img_game_list_hot_sport_bg,
                isEntrance = mxAliveGameParse.isServiceEntrance(Game.NBBSport),
                isSportEntrance = mxAliveGameParse.isSportEntrance(Game.NBBSport.serviceID),
            ),
        )
        list.add(
            GameItem(
                serviceID = Game.DDD,
                group = GAME_REMARK_TYPE_NONE,
                logo = R.drawable.ic_img_kulogo,
                isMaintenance = mxAliveGameParse.isServiceMaintain(Game.DDD),
                bg = R.drawable.img_game_list_hot_slot_bg,
                isEntrance = mxAliveGameParse.isServiceEntrance(Game.DDD),
            ),
        )
        list.add(
            GameItem(
                serviceID = Game.BB_Ball,
                group = GAME_REMARK_TYPE_NONE,
                logo = R.drawable.ic_img_kulogo,
                isMaintenance = mxAliveGameParse.isServiceMaintain(Game.BB_Ball),
                bg = R.drawable.img_game_list_hot_loto_bg,
                isEntrance = mxAliveGameParse.isServiceEntrance(Game.BB_Ball),
            ),
        )
        // Uses its own logo resource rather than the shared one used by the four entries above.
        list.add(
            GameItem(
                serviceID = Game.CoolInLive,
                group = GAME_REMARK_TYPE_NONE,
                logo = R.drawable.ic_icon_ci,
                isMaintenance = mxAliveGameParse.isServiceMaintain(Game.CoolInLive),
                bg = R.drawable.img_game_list_hot_sm_bg,
                isEntrance = mxAliveGameParse.isServiceEntrance(Game.CoolInLive),
            ),
        )
        // Uses a generic default background instead of a hot-specific image like the entries
        // above.
        list.add(
            GameItem(
                serviceID = Game.TSCinemas,
                group = GAME_REMARK_TYPE_NONE,
                logo = R.drawable.svg_ic_icon_18,
                isMaintenance = mxAliveGameParse.isServiceMaintain(Game.TSCinemas),
                bg = R.drawable.game_list_hot_default,
                isEntrance = mxAliveGameParse.isServiceEntrance(Game.TSCinemas),
            ),
        )

        // Returns six items, and that count feeds the position arithmetic of
        // getGameTypeFirstPosition and getItemLabel.
        return list
    }

    /**
     * Seven sport entries that all share one background. The append order is both the display
     * order and the order in which positions are counted.
     */
    private fun getSportList(): MutableList<GameItem> {
        list.add(
            GameItem(
                serviceID = Game.NBBSport,
                group = GAME_REMARK_TYPE_NONE,
                logo = R.drawable.ic_img_kulogo,
                isMaintenance = mxAliveGameParse.isServiceMaintain(Game.NBBSport),
                bg = R.drawable.img_game_list_sport_bg,
                isEntrance = mxAliveGameParse.isServiceEntrance(Game.NBBSport),
                isSportEntrance = mxAliveGameParse.isSportEntrance(Game.NBBSport.serviceID),
            ),
        )
        // isSportEntrance is set here and on the entry above, but not on the five sport services
        // that follow.
        list.add(
            GameItem(
                serviceID = Game.TS_Sport,
                group = GAME_REMARK_TYPE_NONE,
                logo = R.drawable.icon_game_jiuzhou,
                isMaintenance = mxAliveGameParse.isServiceMaintain(Game.TS_Sport),
                bg = R.drawable.img_game_list_sport_bg,
                isEntrance = mxAliveGameParse.isServiceEntrance(Game.TS_Sport),
                isSportEntrance = mxAliveGameParse.isSportEntrance(Game.TS_Sport.serviceID),
            ),
        )
        list.add(
            GameItem(
                serviceID = Game.AGSport,
                group = GAME_REMARK_TYPE_NONE,
                logo = R.drawable.icon_game_ag,
                isMaintenance = mxAliveGameParse.isServiceMaintain(Game.AGSport),
                bg = R.drawable.img_game_list_sport_bg,
                isEntrance = mxAliveGameParse.isServiceEntrance(Game.AGSport),
            ),
        )
        list.add(
            GameItem(
                serviceID = Game.SABASport,
                group = GAME_REMARK_TYPE_NONE,
                logo = R.drawable.icon_game_saba,
                isMaintenance = mxAliveGameParse.isServiceMaintain(Game.SABASport),
                bg = R.drawable.img_game_list_sport_bg,
                isEntrance = mxAliveGameParse.isServiceEntrance(Game.SABASport),
            ),
        )
        list.add(
            GameItem(
                serviceID = Game.AISport,
                group = GAME_REMARK_TYPE_NONE,
                logo = R.drawable.icon_game_ai,
                isMaintenance = mxAliveGameParse.isServiceMaintain(Game.AISport),
                bg = R.drawable.img_game_list_sport_bg,
                isEntrance = mxAliveGameParse.isServiceEntrance(Game.AISport),
            ),
        )
        list.add(
            GameItem(
                serviceID = Game.CMDSport,
                group = GAME_REMARK_TYPE_NONE,
                logo = R.drawable.icon_game_cmd,
                isMaintenance = mxAliveGameParse.isServiceMaintain(Game.CMDSport),
                bg = R.drawable.img_game_list_sport_bg,
                isEntrance = mxAliveGameParse.isServiceEntrance(Game.CMDSport),
            ),
        )
        list.add(
            GameItem(
                serviceID = Game.PMSport,
                group = GAME_REMARK_TYPE_NONE,
                logo = R.drawable.icon_game_pm_sport,
                isMaintenance = mxAliveGameParse.isServiceMaintain(Game.PMSport),
                bg = R.drawable.img_game_list_sport_bg,
                isEntrance = mxAliveGameParse.isServiceEntrance(Game.PMSport),
            ),
        )
        // Returns seven items.
        return list
    }

    /**
     * Ten live entries. The first is flagged hot and has its own background variant, the second is
     * flagged new, and the rest use NONE with a shared background.
     */
    private fun getPeopleList(): MutableList<GameItem> {
        list.add(
            GameItem(
                serviceID = Game.BB_LiveGame,
                group = GAME_REMARK_TYPE_HOT,
                logo = R.drawable.ic_img_kulogo,
                isMaintenance = mxAliveGameParse.isServiceMaintain(Game.BB_LiveGame),
                bg = R.drawable.img_game_list_live_bg_1,
                isEntrance = mxAliveGameParse.isServiceEntrance(Game.BB_LiveGame),
            ),
        )
        // The only entry in any list flagged GAME_REMARK_TYPE_NEW.
        list.add(
            GameItem(
                serviceID = Game.XG,
                group = GAME_REMARK_TYPE_NEW,
                logo = R.drawable.logo_xg,
                isMaintenance = mxAliveGameParse.isServiceMaintain(Game.XG),
                bg = R.drawable.img_game_list_live_bg,
                isEntrance = mxAliveGameParse.isServiceEntrance(Game.XG),
            ),
        )
        list.add(
            GameItem(
                serviceID = Game.AGIN,
                group = GAME_REMARK_TYPE_NONE,
                logo = R.drawable.icon_game_ag,
                isMaintenance = mxAliveGameParse.isServiceMaintain(Game.AGIN),
                bg = R.drawable.img_game_list_live_bg,
                isEntrance = mxAliveGameParse.isServiceEntrance(Game.AGIN),
            ),
        )
        list.add(
            GameItem(
                serviceID = Game.DGLiveGame,
                group = GAME_REMARK_TYPE_NONE,
                logo = R.drawable.logo_dg,
                isMaintenance = mxAliveGameParse.isServiceMaintain(Game.DGLiveGame),
                bg = R.drawable.img_game_list_live_bg,
                isEntrance = mxAliveGameParse.isServiceEntrance(Game.DGLiveGame),
            ),
        )
        list.add(
            GameItem(
                serviceID = Game.NewBBINLiveGame,
                group = GAME_REMARK_TYPE_NONE,
                logo = R.drawable.icon_game_bbin,
                isMaintenance = mxAliveGameParse.isServiceMaintain(Game.NewBBINLiveGame),
                bg = R.drawable.img_game_list_live_bg,
                isEntrance = mxAliveGameParse.isServiceEntrance(Game.NewBBINLiveGame),
            ),
        )
        list.add(
            GameItem(
                serviceID = Game.AllBetLiveGame,
                group = GAME_REMARK_TYPE_NONE,
                logo = R.drawable.icon_game_allbet,
                isMaintenance = mxAliveGameParse.isServiceMaintain(Game.AllBetLiveGame),
                bg = R.drawable.img_game_list_live_bg,
                isEntrance = mxAliveGameParse.isServiceEntrance(Game.AllBetLiveGame),
            ),
        )
        list.add(
            GameItem(
                serviceID = Game.EVOLive,
                group = GAME_REMARK_TYPE_NONE,
                logo = R.drawable.logo_evo,
                isMaintenance = mxAliveGameParse.isServiceMaintain(Game.EVOLive),
                bg = R.drawable.img_game_list_live_bg,
                isEntrance = mxAliveGameParse.isServiceEntrance(Game.EVOLive),
            ),
        )
        list.add(
            GameItem(
                serviceID = Game.OOG,
                group = GAME_REMARK_TYPE_NONE,
                logo = R.drawable.icon_game_og,
                isMaintenance = mxAliveGameParse.isServiceMaintain(Game.OOG),
                bg = R.drawable.img_game_list_live_bg,
                isEntrance = mxAliveGameParse.isServiceEntrance(Game.OOG),
            ),
        )
        list.add(
            GameItem(
                serviceID = Game.WM,
                group = GAME_REMARK_TYPE_NONE,
                logo = R.drawable.logo_wm,
                isMaintenance = mxAliveGameParse.isServiceMaintain(Game.WM),
                bg = R.drawable.img_game_list_live_bg,
                isEntrance = mxAliveGameParse.isServiceEntrance(Game.WM),
            ),
        )
        list.add(
            GameItem(
                serviceID = Game.PMLive,
                group = GAME_REMARK_TYPE_NONE,
                logo = R.drawable.icon_game_pm_live,
                isMaintenance = mxAliveGameParse.isServiceMaintain(Game.PMLive),
                bg = R.drawable.img_game_list_live_bg,
                isEntrance = mxAliveGameParse.isServiceEntrance(Game.PMLive),
            ),
        )
        // Returns ten items, the largest of the eight categories.
        return list
    }

    /**
     * Built for GAME_TYPE_ELECT. It has nine entries, the first flagged hot, all on the same slot
     * background.
     */
    private fun getGameList(): MutableList<GameItem> {
        list.add(
            GameItem(
                serviceID = Game.DDD,
                group = GAME_REMARK_TYPE_HOT,
                logo = R.drawable.ic_img_kulogo,
                isMaintenance = mxAliveGameParse.isServiceMaintain(Game.DDD),
                bg = R.drawable.img_game_list_slot_bg,
                isEntrance = mxAliveGameParse.isServiceEntrance(Game.DDD),
            ),
        )
        list.add(
            GameItem(
                serviceID = Game.PG,
                group = GAME_REMARK_TYPE_NONE,
                logo = R.drawable.icon_game_pg,
                isMaintenance = mxAliveGameParse.isServiceMaintain(Game.PG),
                bg = R.drawable.img_game_list_slot_bg,
                isEntrance = mxAliveGameParse.isServiceEntrance(Game.PG),
            ),
        )
        list.add(
            GameItem(
                serviceID = Game.CQNineEgame,
                group = GAME_REMARK_TYPE_NONE,
                logo = R.drawable.icon_game_cq9,
                isMaintenance = mxAliveGameParse.isServiceMaintain(Game.CQNineEgame),
                bg = R.drawable.img_game_list_slot_bg,
                isEntrance = mxAliveGameParse.isServiceEntrance(Game.CQNineEgame),
            ),
        )
        list.add(
            GameItem(
                serviceID = Game.RK5,
                group = GAME_REMARK_TYPE_NONE,
                logo = R.drawable.icon_game_rk5,
                isMaintenance = mxAliveGameParse.isServiceMaintain(Game.RK5),
                bg = R.drawable.img_game_list_slot_bg,
                isEntrance = mxAliveGameParse.isServiceEntrance(Game.RK5),
            ),
        )
        list.add(
            GameItem(
                serviceID = Game.DT,
                group = GAME_REMARK_TYPE_NONE,
                logo = R.drawable.icon_game_dt,
                isMaintenance = mxAliveGameParse.isServiceMaintain(Game.DT),
                bg = R.drawable.img_game_list_slot_bg,
                isEntrance = mxAliveGameParse.isServiceEntrance(Game.DT),
            ),
        )
        list.add(
            GameItem(
                serviceID = Game.PLS,
                group = GAME_REMARK_TYPE_NONE,
                logo = R.drawable.icon_game_pls,
                isMaintenance = mxAliveGameParse.isServiceMaintain(Game.PLS),
                bg = R.drawable.img_game_list_slot_bg,
                isEntrance = mxAliveGameParse.isServiceEntrance(Game.PLS),
            ),
        )
        list.add(
            GameItem(
                serviceID = Game.DS,
                group = GAME_REMARK_TYPE_NONE,
                logo = R.drawable.icon_game_ds,
                isMaintenance = mxAliveGameParse.isServiceMaintain(Game.DS),
                bg = R.drawable.img_game_list_slot_bg,
                isEntrance = mxAliveGameParse.isServiceEntrance(Game.DS),
            ),
        )
        list.add(
            GameItem(
                serviceID = Game.KA,
                group = GAME_REMARK_TYPE_NONE,
                logo = R.drawable.icon_game_ka,
                isMaintenance = mxAliveGameParse.isServiceMaintain(Game.KA),
                bg = R.drawable.img_game_list_slot_bg,
                isEntrance = mxAliveGameParse.isServiceEntrance(Game.KA),
            ),
        )
        list.add(
            GameItem(
                serviceID = Game.FTG,
                group = GAME_REMARK_TYPE_NONE,
                logo = R.drawable.icon_game_ftg,
                isMaintenance = mxAliveGameParse.isServiceMaintain(Game.FTG),
                bg = R.drawable.img_game_list_slot_bg,
                isEntrance = mxAliveGameParse.isServiceEntrance(Game.FTG),
            ),
        )
        // Returns nine items.
        return list
    }

    /**
     * Eight fishing entries, the first flagged hot, all sharing the fish background.
     */
    private fun getFishList(): MutableList<GameItem> {
        list.add(
            GameItem(
                serviceID = Game.DDDSharkLegend,
                group = GAME_REMARK_TYPE_HOT,
                logo = R.drawable.ic_img_kulogo,
                isMaintenance = mxAliveGameParse.isServiceMaintain(Game.DDDSharkLegend),
                bg = R.drawable.img_game_list_fish_bg,
                isEntrance = mxAliveGameParse.isServiceEntrance(Game.DDDSharkLegend),
            ),
        )
        list.add(
            GameItem(
                serviceID = Game.DSFishing,
                group = GAME_REMARK_TYPE_NONE,
                logo = R.drawable.icon_game_ds,
                isMaintenance = mxAliveGameParse.isServiceMaintain(Game.DSFishing),
                bg = R.drawable.img_game_list_fish_bg,
                isEntrance = mxAliveGameParse.isServiceEntrance(Game.DSFishing),
            ),
        )
        list.add(
            GameItem(
                serviceID = Game.AGFishing,
                group = GAME_REMARK_TYPE_NONE,
                logo = R.drawable.icon_game_ag,
                isMaintenance = mxAliveGameParse.isServiceMaintain(Game.AGFishing),
                bg = R.drawable.img_game_list_fish_bg,
                isEntrance = mxAliveGameParse.isServiceEntrance(Game.AGFishing),
            ),
        )
        list.add(
            GameItem(
                serviceID = Game.KAFishing,
                group = GAME_REMARK_TYPE_NONE,
                logo = R.drawable.icon_game_ka,
                isMaintenance = mxAliveGameParse.isServiceMaintain(Game.KAFishing),
                bg = R.drawable.img_game_list_fish_bg,
                isEntrance = mxAliveGameParse.isServiceEntrance(Game.KAFishing),
            ),
        )
        list.add(
            GameItem(
                serviceID = Game.KSFishing,
                group = GAME_REMARK_TYPE_NONE,
                logo = R.drawable.icon_game_ks,
                isMaintenance = mxAliveGameParse.isServiceMaintain(Game.KSFishing),
                bg = R.drawable.img_game_list_fish_bg,
                isEntrance = mxAliveGameParse.isServiceEntrance(Game.KSFishing),
            ),
        )
        list.add(
            GameItem(
                serviceID = Game.KYFishing,
                group = GAME_REMARK_TYPE_NONE,
                logo = R.drawable.icon_game_ky,
                isMaintenance = mxAliveGameParse.isServiceMaintain(Game.KYFishing),
                bg = R.drawable.img_game_list_fish_bg,
                isEntrance = mxAliveGameParse.isServiceEntrance(Game.KYFishing),
            ),
        )
        list.add(
            GameItem(
                serviceID = Game.CQNineFishing,
                group = GAME_REMARK_TYPE_NONE,
                logo = R.drawable.icon_game_cq9,
                isMaintenance = mxAliveGameParse.isServiceMaintain(Game.CQNineFishing),
                bg = R.drawable.img_game_list_fish_bg,
                isEntrance = mxAliveGameParse.isServiceEntrance(Game.CQNineFishing),
            ),
        )
        // The only fish entry with an explicit logo size. It is 56 by 49 dp, converted to pixels
        // by AppApplication.convertDpToPixel each time the list is built. Other entries keep
        // GameItem's default size.
        list.add(
            GameItem(
                serviceID = Game.LCFishing,
                group = GAME_REMARK_TYPE_NONE,
                logo = R.drawable.icon_game_lc,
                isMaintenance = mxAliveGameParse.isServiceMaintain(Game.LCFishing),
                bg = R.drawable.img_game_list_fish_bg,
                isEntrance = mxAliveGameParse.isServiceEntrance(Game.LCFishing),
                logoWidth = AppApplication.convertDpToPixel(AppApplication.applicationContext, 56),
                logoHeight = AppApplication.convertDpToPixel(AppApplication.applicationContext, 49),
            ),
        )
        // Returns eight items.
        return list
    }

    /**
     * Three entries. The first is flagged hot and gets its own background variant, following the
     * same pattern as the live list.
     */
    private fun getBallList(): MutableList<GameItem> {
        list.add(
            GameItem(
                serviceID = Game.BB_Ball,
                group = GAME_REMARK_TYPE_HOT,
                logo = R.drawable.ic_img_kulogo,
                isMaintenance = mxAliveGameParse.isServiceMaintain(Game.BB_Ball),
                bg = R.drawable.img_game_list_loto_bg_1,
                isEntrance = mxAliveGameParse.isServiceEntrance(Game.BB_Ball),
            ),
        )
        list.add(
            GameItem(
                serviceID = Game.VRLottery,
                group = GAME_REMARK_TYPE_NONE,
                logo = R.drawable.icon_game_vr,
                isMaintenance = mxAliveGameParse.isServiceMaintain(Game.VRLottery),
                bg = R.drawable.img_game_list_loto_bg,
                isEntrance = mxAliveGameParse.isServiceEntrance(Game.VRLottery),
            ),
        )
        list.add(
            GameItem(
                serviceID = Game.NewBBINLottery,
                group = GAME_REMARK_TYPE_NONE,
                logo = R.drawable.icon_game_bbin,
                isMaintenance = mxAliveGameParse.isServiceMaintain(Game.NewBBINLottery),
                bg = R.drawable.img_game_list_loto_bg,
                isEntrance = mxAliveGameParse.isServiceEntrance(Game.NewBBINLottery),
            ),
        )
        // Returns three items.
        return list
    }

    /**
     * Three entries, with the first flagged hot.
     */
    private fun getChessList(): MutableList<GameItem> {
        list.add(
            GameItem(
                serviceID = Game.DDDChessGame,
                group = GAME_REMARK_TYPE_HOT,
                logo = R.drawable.ic_img_kulogo,
                isMaintenance = mxAliveGameParse.isServiceMaintain(Game.DDDChessGame),
                bg = R.drawable.img_game_list_chess_bg,
                isEntrance = mxAliveGameParse.isServiceEntrance(Game.DDDChessGame),
            ),
        )
        list.add(
            GameItem(
                serviceID = Game.KY,
                group = GAME_REMARK_TYPE_NONE,
                logo = R.drawable.icon_game_ky,
                isMaintenance = mxAliveGameParse.isServiceMaintain(Game.KY),
                bg = R.drawable.img_game_list_chess_bg,
                isEntrance = mxAliveGameParse.isServiceEntrance(Game.KY),
            ),
        )
        // Same 56 by 49 dp logo override as the matching fish entry, computed again on each build.
        list.add(
            GameItem(
                serviceID = Game.LC,
                group = GAME_REMARK_TYPE_NONE,
                logo = R.drawable.icon_game_lc,
                isMaintenance = mxAliveGameParse.isServiceMaintain(Game.LC),
                bg = R.drawable.img_game_list_chess_bg,
                isEntrance = mxAliveGameParse.isServiceEntrance(Game.LC),
                logoWidth = AppApplication.convertDpToPixel(AppApplication.applicationContext, 56),
                logoHeight = AppApplication.convertDpToPixel(AppApplication.applicationContext, 49),
            ),
        )
        // Returns three items.
        return list
    }

    /**
     * Three entries, none flagged, so this category has no hot badge.
     */
    private fun getESportList(): MutableList<GameItem> {
        list.add(
            GameItem(
                serviceID = Game.IMEsport,
                group = GAME_REMARK_TYPE_NONE,
                logo = R.drawable.icon_game_im,
                isMaintenance = mxAliveGameParse.isServiceMaintain(Game.IMEsport),
                bg = R.drawable.img_game_list_esports_bg,
                isEntrance = mxAliveGameParse.isServiceEntrance(Game.IMEsport),
            ),
        )
        // Only the width is overridden, to 64 dp; the height stays at GameItem's default.
        list.add(
            GameItem(
                serviceID = Game.SABAESport,
                group = GAME_REMARK_TYPE_NONE,
                logo = R.drawable.icon_game_saba,
                isMaintenance = mxAliveGameParse.isServiceMaintain(Game.SABAESport),
                bg = R.drawable.img_game_list_esports_bg,
                isEntrance = mxAliveGameParse.isServiceEntrance(Game.SABAESport),
                logoWidth = AppApplication.convertDpToPixel(AppApplication.applicationContext, 64),
            ),
        )
        list.add(
            GameItem(
                serviceID = Game.PMESport,
                group = GAME_REMARK_TYPE_NONE,
                logo = R.drawable.icon_game_pm_esport,
                isMaintenance = mxAliveGameParse.isServiceMaintain(Game.PMESport),
                bg = R.drawable.img_game_list_esports_bg,
                isEntrance = mxAliveGameParse.isServiceEntrance(Game.PMESport),
            ),
        )
        // Returns three items. Across all eight builders there are 6+10+7+3+9+3+8+3 = 49 items.
        // The position helpers cover all 49 only when the eight type constants take the values 0
        // to 7 that their loops visit.
        return list
    }
}
