/*
 * Builds the menu data for a game list screen: eight category tabs, plus the game cards shown
 * under a chosen category id. Callers take the tabs from getCategoryLabel, then pass a tab's id to
 * getCategoryList, which dispatches to one private builder per category. Each builder appends
 * hard-coded GameItem entries to the shared list field and returns that same object, so the reset
 * at the top of getCategoryList must run before any builder. Maintenance and entrance flags are
 * read from mxAliveGameParse as each item is built, so a returned list shows that state only as of
 * the call.
 */
package net.ku.ku.activity.gameList

import net.ku.ku.AppApplication
import net.ku.ku.R
import net.ku.ku.activity.main.fragment.IndexFragmentKt.Companion.GAME_TYPE_BALL
import net.ku.ku.activity.main.fragment.IndexFragmentKt.Companion.GAME_TYPE_CHESS
import net.ku.ku.activity.main.fragment.IndexFragmentKt.Companion.GAME_TYPE_ELECT
import net.ku.ku.activity.main.fragment.IndexFragmentKt.Companion.GAME_TYPE_ESPORT
import net.ku.ku.activity.main.fragment.IndexFragmentKt.Companion.GAME_TYPE_FISH
import net.ku.ku.activity.main.fragment.IndexFragmentKt.Companion.GAME_TYPE_HOT
import net.ku.ku.activity.main.fragment.IndexFragmentKt.Companion.GAME_TYPE_LIVE
import net.ku.ku.activity.main.fragment.IndexFragmentKt.Companion.GAME_TYPE_SPORT
import net.ku.ku.data.bean.GameCategoryItem
import net.ku.ku.data.bean.GameItem
import net.ku.ku.util.GAME_REMARK_TYPE_HOT
import net.ku.ku.util.GAME_REMARK_TYPE_NONE
import net.ku.ku.util.MxAliveGameParse
import net.ku.ku.value.Game.*

class GameListIdDelegate {
    // Created once per delegate and queried for every GameItem built below, so every status flag
    // in every list comes from this one instance.
    private val mxAliveGameParse: MxAliveGameParse = MxAliveGameParse.build()
    // Holds the last list returned by getCategoryList. Each call replaces it with a new empty
    // list, so a list handed out earlier keeps its contents and is not cleared by a later call,
    // but it is also never refreshed.
    var list: MutableList<GameItem> = mutableListOf()
    // Holds the last tab list from getCategoryLabel and is replaced on each call the same way list
    // is.
    var categoryList: MutableList<GameCategoryItem> = mutableListOf()

    // Returns the eight category tabs. The field is reassigned before building, so calling this
    // twice yields two separate lists of eight items rather than one list of sixteen.
    fun getCategoryLabel(): List<GameCategoryItem> {
        // Without this reset, each call would append eight more tabs to the earlier ones, because
        // getCategoryLabelList only adds.
        categoryList = mutableListOf()
        return getCategoryLabelList()
    }

    // Returns the game cards for one category id. Any value that is not one of the eight GAME_TYPE
    // constants falls to the else branch and gets the freshly reset list, which is empty.
    fun getCategoryList(gameType: Int): List<GameItem> {
        // Must come before the dispatch. Every builder appends to this field, so skipping the
        // reset would stack a new category's cards on top of the previous category's. For the same
        // reason, calls must not overlap, or two builders would append into one object.
        list = mutableListOf()
        // A new category needs a branch here and a matching entry in getCategoryLabelList with the
        // same id, or its tab will show an empty list.
        return when (gameType) {
            GAME_TYPE_HOT -> getHotList()
            GAME_TYPE_LIVE -> getPeopleList()
            GAME_TYPE_SPORT -> getSportList()
            GAME_TYPE_BALL -> getBallList()
            GAME_TYPE_ELECT -> getGameList()
            GAME_TYPE_CHESS -> getChessList()
            GAME_TYPE_FISH -> getFishList()
            GAME_TYPE_ESPORT -> getESportList()
            else -> list
        }
    }

    // Appends one GameCategoryItem per category in tab order: hot, live, elect, sport, ball,
    // chess, fish, esport. This order is not the branch order in getCategoryList. Each label is
    // read from the application context at call time, so it follows the resources in effect then.
    // All eight tabs pass false as the last argument.
    private fun getCategoryLabelList(): List<GameCategoryItem> {
        categoryList.add(
            GameCategoryItem(
                AppApplication.applicationContext.getString(R.string.game_category_hot),
                R.drawable.ic_icon_hot,
                GAME_TYPE_HOT,
                false
            )
        )
        categoryList.add(
            GameCategoryItem(
                AppApplication.applicationContext.getString(R.string.game_category_people),
                R.drawable.ic_icon_live,
                GAME_TYPE_LIVE,
                false
            )
        )
        categoryList.add(
            GameCategoryItem(
                AppApplication.applicationContext.getString(R.string.game_category_elect),
                R.drawable.ic_icon_slot,
                GAME_TYPE_ELECT,
                false
            )
        )
        categoryList.add(
            GameCategoryItem(
                AppApplication.applicationContext.getString(R.string.game_category_sport),
                R.drawable.ic_icon_sport,
                GAME_TYPE_SPORT,
                false
            )
        )
        categoryList.add(
            GameCategoryItem(
                AppApplication.applicationContext.getString(R.string.game_category_ball),
                R.drawable.ic_icon_loto,
                GAME_TYPE_BALL,
                false
            )
        )
        categoryList.add(
            GameCategoryItem(
                AppApplication.applicationContext.getString(R.string.game_category_chess),
                R.drawable.ic_icon_chess,
                GAME_TYPE_CHESS,
                false
            )
        )
        categoryList.add(
            GameCategoryItem(
                AppApplication.applicationContext.getString(R.string.game_category_fish),
                R.drawable.ic_icon_fish,
                GAME_TYPE_FISH,
                false
            )
        )
        categoryList.add(
            GameCategoryItem(
                AppApplication.applicationContext.getString(R.string.game_category_esport),
                R.drawable.ic_icon_esport,
                GAME_TYPE_ESPORT,
                false
            )
        )
        // Returns the field itself, so the caller and this delegate share one object until the
        // next getCategoryLabel call replaces the field.
        return categoryList
    }

    // Six cards that mostly repeat games from other categories. Unlike the other category
    // builders, every entry here uses GAME_REMARK_TYPE_NONE. Five of the six take a background
    // with hot in its name, so a game can look different here than in its own tab.
    private fun getHotList(): List<GameItem> {
        // Uses the same image and background as the first card of the live list, so the only
        // difference between the two tabs is the remark type.
        list.add(
            GameItem(
                game = BB_LiveGame,
                type = GAME_REMARK_TYPE_NONE,
                image = R.drawable.ic_img_kulogo,
                isMaintenance = mxAliveGameParse.isServiceMaintain(BB_LiveGame),
                isEntrance = mxAliveGameParse.isServiceEntrance(BB_LiveGame),
                imageId = R.drawable.img_game_list_live_bg_1
            )
        )
        // The same game leads the elect list with GAME_REMARK_TYPE_HOT and img_game_list_slot_bg.
        // Here it carries no remark and uses img_game_list_hot_slot_bg instead.
        list.add(
            GameItem(
                game = DDD,
                type = GAME_REMARK_TYPE_NONE,
                image = R.drawable.ic_img_kulogo,
                isMaintenance = mxAliveGameParse.isServiceMaintain(DDD),
                isEntrance = mxAliveGameParse.isServiceEntrance(DDD),
                imageId = R.drawable.img_game_list_hot_slot_bg
            )
        )
        // One of only two cards in the class that also fill isSportEntrance, logoLive and
        // logoSport. Its sport check passes serviceID rather than the game object used by the
        // other two checks. Cards that leave these arguments out get GameItem's defaults.
        list.add(
            GameItem(
                game = NBBSport,
                type = GAME_REMARK_TYPE_NONE,
                image = R.drawable.ic_img_kulogo,
                isMaintenance = mxAliveGameParse.isServiceMaintain(NBBSport),
                isEntrance = mxAliveGameParse.isServiceEntrance(NBBSport),
                imageId = R.drawable.img_game_list_hot_sport_bg,
                isSportEntrance = mxAliveGameParse.isSportEntrance(NBBSport.serviceID),
                logoLive = R.drawable.logo_cao,
                logoSport = R.drawable.logo_osa,
            )
        )
        // Same game as the first card of the ball list, but with img_game_list_hot_loto_bg here
        // instead of img_game_list_loto_bg_1.
        list.add(
            GameItem(
                game = BB_Ball,
                type = GAME_REMARK_TYPE_NONE,
                image = R.drawable.ic_img_kulogo,
                isMaintenance = mxAliveGameParse.isServiceMaintain(BB_Ball),
                isEntrance = mxAliveGameParse.isServiceEntrance(BB_Ball),
                imageId = R.drawable.img_game_list_hot_loto_bg
            )
        )
        // This card and the next are the only hot-list cards whose games appear in no other
        // builder in this class.
        list.add(
            GameItem(
                game = CoolInLive,
                type = GAME_REMARK_TYPE_NONE,
                image = R.drawable.ic_icon_ci,
                isMaintenance = mxAliveGameParse.isServiceMaintain(CoolInLive),
                isEntrance = mxAliveGameParse.isServiceEntrance(CoolInLive),
                imageId = R.drawable.img_game_list_hot_sm_bg
            )
        )
        // Uses svg_ic_icon_18 as its small image and the generic game_list_hot_default background
        // instead of a category background.
        list.add(
            GameItem(
                game = TSCinemas,
                type = GAME_REMARK_TYPE_NONE,
                image = R.drawable.svg_ic_icon_18,
                isMaintenance = mxAliveGameParse.isServiceMaintain(TSCinemas),
                isEntrance = mxAliveGameParse.isServiceEntrance(TSCinemas),
                imageId = R.drawable.game_list_hot_default
            )
        )
        return list
    }

    // Three sport cards, with only the first marked GAME_REMARK_TYPE_HOT. The live, elect, ball,
    // chess and fish builders follow the same pattern, where the leading card carries the hot
    // remark.
    private fun getSportList(): List<GameItem> {
        // Same game as the hot list's sport card, with the same logos and sport-entrance check,
        // but with img_game_list_sport_bg and the hot remark.
        list.add(
            GameItem(
                game = NBBSport,
                type = GAME_REMARK_TYPE_HOT,
                image = R.drawable.ic_img_kulogo,
                isMaintenance = mxAliveGameParse.isServiceMaintain(NBBSport),
                isEntrance = mxAliveGameParse.isServiceEntrance(NBBSport),
                imageId = R.drawable.img_game_list_sport_bg,
                isSportEntrance = mxAliveGameParse.isSportEntrance(NBBSport.serviceID),
                logoLive = R.drawable.logo_cao,
                logoSport = R.drawable.logo_osa
            )
        )
        // The remaining sport cards share the leading card's background and differ only in game
        // and icon.
        list.add(
            GameItem(
                game = CMDSport,
                type = GAME_REMARK_TYPE_NONE,
                image = R.drawable.icon_game_cmd,
                isMaintenance = mxAliveGameParse.isServiceMaintain(CMDSport),
                isEntrance = mxAliveGameParse.isServiceEntrance(CMDSport),
                imageId = R.drawable.img_game_list_sport_bg
            )
        )
        list.add(
            GameItem(
                game = SABASport,
                type = GAME_REMARK_TYPE_NONE,
                image = R.drawable.icon_game_saba,
                isMaintenance = mxAliveGameParse.isServiceMaintain(SABASport),
                isEntrance = mxAliveGameParse.isServiceEntrance(SABASport),
                imageId = R.drawable.img_game_list_sport_bg
            )
        )
        return list
    }

    // Nine cards reached through GAME_TYPE_LIVE; the tab label for that id comes from the
    // game_category_people string.
    private fun getPeopleList(): List<GameItem> {
        // Keeps img_game_list_live_bg_1, while the other eight share img_game_list_live_bg, so the
        // leading hot card is the only one here with its own background.
        list.add(
            GameItem(
                game = BB_LiveGame,
                type = GAME_REMARK_TYPE_HOT,
                image = R.drawable.ic_img_kulogo,
                isMaintenance = mxAliveGameParse.isServiceMaintain(BB_LiveGame),
                isEntrance = mxAliveGameParse.isServiceEntrance(BB_LiveGame),
                imageId = R.drawable.img_game_list_live_bg_1
            )
        )
        // From here on, each live card uses its own logo drawable as image on the shared
        // img_game_list_live_bg.
        list.add(
            GameItem(
                game = WM,
                type = GAME_REMARK_TYPE_NONE,
                image = R.drawable.logo_wm,
                isMaintenance = mxAliveGameParse.isServiceMaintain(WM),
                isEntrance = mxAliveGameParse.isServiceEntrance(WM),
                imageId = R.drawable.img_game_list_live_bg
            )
        )
        list.add(
            GameItem(
                game = EVOLive,
                type = GAME_REMARK_TYPE_NONE,
                image = R.drawable.logo_evo,
                isMaintenance = mxAliveGameParse.isServiceMaintain(EVOLive),
                isEntrance = mxAliveGameParse.isServiceEntrance(EVOLive),
                imageId = R.drawable.img_game_list_live_bg
            )
        )
        list.add(
            GameItem(
                game = AGIN,
                type = GAME_REMARK_TYPE_NONE,
                image = R.drawable.icon_game_ag,
                isMaintenance = mxAliveGameParse.isServiceMaintain(AGIN),
                isEntrance = mxAliveGameParse.isServiceEntrance(AGIN),
                imageId = R.drawable.img_game_list_live_bg
            )
        )
        list.add(
            GameItem(
                game = SA,
                type = GAME_REMARK_TYPE_NONE,
                image = R.drawable.logo_sa,
                isMaintenance = mxAliveGameParse.isServiceMaintain(SA),
                isEntrance = mxAliveGameParse.isServiceEntrance(SA),
                imageId = R.drawable.img_game_list_live_bg
            )
        )
        list.add(
            GameItem(
                game = GPI,
                type = GAME_REMARK_TYPE_NONE,
                image = R.drawable.logo_gpi,
                isMaintenance = mxAliveGameParse.isServiceMaintain(GPI),
                isEntrance = mxAliveGameParse.isServiceEntrance(GPI),
                imageId = R.drawable.img_game_list_live_bg
            )
        )
        list.add(
            GameItem(
                game = OOG,
                type = GAME_REMARK_TYPE_NONE,
                image = R.drawable.icon_game_og,
                isMaintenance = mxAliveGameParse.isServiceMaintain(OOG),
                isEntrance = mxAliveGameParse.isServiceEntrance(OOG),
                imageId = R.drawable.img_game_list_live_bg
            )
        )
        list.add(
            GameItem(
                game = AllBetLiveGame,
                type = GAME_REMARK_TYPE_NONE,
                image = R.drawable.icon_game_allbet,
                isMaintenance = mxAliveGameParse.isServiceMaintain(AllBetLiveGame),
                isEntrance = mxAliveGameParse.isServiceEntrance(AllBetLiveGame),
                imageId = R.drawable.img_game_list_live_bg
            )
        )
        list.add(
            GameItem(
                game = XG,
                type = GAME_REMARK_TYPE_NONE,
                image = R.drawable.logo_xg,
                isMaintenance = mxAliveGameParse.isServiceMaintain(XG),
                isEntrance = mxAliveGameParse.isServiceEntrance(XG),
                imageId = R.drawable.img_game_list_live_bg
            )
        )
        return list
    }

    // Builds the GAME_TYPE_ELECT list of ten cards, all on img_game_list_slot_bg. The builder's
    // name differs from the category constant, so find it through the branch in getCategoryList
    // when editing.
    private fun getGameList(): List<GameItem> {
        // Like the first card of the sport, live, fish, ball and chess builders, it pairs
        // GAME_REMARK_TYPE_HOT with ic_img_kulogo.
        list.add(
            GameItem(
                game = DDD,
                type = GAME_REMARK_TYPE_HOT,
                image = R.drawable.ic_img_kulogo,
                isMaintenance = mxAliveGameParse.isServiceMaintain(DDD),
                isEntrance = mxAliveGameParse.isServiceEntrance(DDD),
                imageId = R.drawable.img_game_list_slot_bg
            )
        )
        // Every later card in this list uses its own icon drawable and GAME_REMARK_TYPE_NONE; only
        // the game, icon and status lookups change from card to card.
        list.add(
            GameItem(
                game = PG,
                type = GAME_REMARK_TYPE_NONE,
                image = R.drawable.icon_game_pg,
                isMaintenance = mxAliveGameParse.isServiceMaintain(PG),
                isEntrance = mxAliveGameParse.isServiceEntrance(PG),
                imageId = R.drawable.img_game_list_slot_bg
            )
        )
        list.add(
            GameItem(
                game = CQNineEgame,
                type = GAME_REMARK_TYPE_NONE,
                image = R.drawable.icon_game_cq9,
                isMaintenance = mxAliveGameParse.isServiceMaintain(CQNineEgame),
                isEntrance = mxAliveGameParse.isServiceEntrance(CQNineEgame),
                imageId = R.drawable.img_game_list_slot_bg
            )
        )
        list.add(
            GameItem(
                game = BNG,
                type = GAME_REMARK_TYPE_NONE,
                image = R.drawable.icon_game_bng,
                isMaintenance = mxAliveGameParse.isServiceMaintain(BNG),
                isEntrance = mxAliveGameParse.isServiceEntrance(BNG),
                imageId = R.drawable.img_game_list_slot_bg
            )
        )
        list.add(
            GameItem(
                game = JOKER,
                type = GAME_REMARK_TYPE_NONE,
                image = R.drawable.icon_game_joker,
                isMaintenance = mxAliveGameParse.isServiceMaintain(JOKER),
                isEntrance = mxAliveGameParse.isServiceEntrance(JOKER),
                imageId = R.drawable.img_game_list_slot_bg
            )
        )
        list.add(
            GameItem(
                game = DS,
                type = GAME_REMARK_TYPE_NONE,
                image = R.drawable.icon_game_ds,
                isMaintenance = mxAliveGameParse.isServiceMaintain(DS),
                isEntrance = mxAliveGameParse.isServiceEntrance(DS),
                imageId = R.drawable.img_game_list_slot_bg
            )
        )
        list.add(
            GameItem(
                game = PLS,
                type = GAME_REMARK_TYPE_NONE,
                image = R.drawable.icon_game_pls,
                isMaintenance = mxAliveGameParse.isServiceMaintain(PLS),
                isEntrance = mxAliveGameParse.isServiceEntrance(PLS),
                imageId = R.drawable.img_game_list_slot_bg
            )
        )
        list.add(
            GameItem(
                game = KA,
                type = GAME_REMARK_TYPE_NONE,
                image = R.drawable.icon_game_ka,
                isMaintenance = mxAliveGameParse.isServiceMaintain(KA),
                isEntrance = mxAliveGameParse.isServiceEntrance(KA),
                imageId = R.drawable.img_game_list_slot_bg
            )
        )
        list.add(
            GameItem(
                game = RK5,
                type = GAME_REMARK_TYPE_NONE,
                image = R.drawable.icon_game_rk5,
                isMaintenance = mxAliveGameParse.isServiceMaintain(RK5),
                isEntrance = mxAliveGameParse.isServiceEntrance(RK5),
                imageId = R.drawable.img_game_list_slot_bg
            )
        )
        list.add(
            GameItem(
                game = FTG,
                type = GAME_REMARK_TYPE_NONE,
                image = R.drawable.icon_game_ftg,
                isMaintenance = mxAliveGameParse.isServiceMaintain(FTG),
                isEntrance = mxAliveGameParse.isServiceEntrance(FTG),
                imageId = R.drawable.img_game_list_slot_bg
            )
        )
        return list
    }

    // Five fishing cards that all use img_game_list_fish_bg. Several reuse an icon from the elect
    // list, for example icon_game_ds, icon_game_cq9 and icon_game_ka, while their game constants
    // differ, so the status lookups query different games even where the artwork matches.
    private fun getFishList(): List<GameItem> {
        list.add(
            GameItem(
                game = DDDSharkLegend,
                type = GAME_REMARK_TYPE_HOT,
                image = R.drawable.ic_img_kulogo,
                isMaintenance = mxAliveGameParse.isServiceMaintain(DDDSharkLegend),
                isEntrance = mxAliveGameParse.isServiceEntrance(DDDSharkLegend),
                imageId = R.drawable.img_game_list_fish_bg
            )
        )
        list.add(
            GameItem(
                game = DSFishing,
                type = GAME_REMARK_TYPE_NONE,
                image = R.drawable.icon_game_ds,
                isMaintenance = mxAliveGameParse.isServiceMaintain(DSFishing),
                isEntrance = mxAliveGameParse.isServiceEntrance(DSFishing),
                imageId = R.drawable.img_game_list_fish_bg
            )
        )
        list.add(
            GameItem(
                game = CQNineFishing,
                type = GAME_REMARK_TYPE_NONE,
                image = R.drawable.icon_game_cq9,
                isMaintenance = mxAliveGameParse.isServiceMaintain(CQNineFishing),
                isEntrance = mxAliveGameParse.isServiceEntrance(CQNineFishing),
                imageId = R.drawable.img_game_list_fish_bg
            )
        )
        list.add(
            GameItem(
                game = KAFishing,
                type = GAME_REMARK_TYPE_NONE,
                image = R.drawable.icon_game_ka,
                isMaintenance = mxAliveGameParse.isServiceMaintain(KAFishing),
                isEntrance = mxAliveGameParse.isServiceEntrance(KAFishing),
                imageId = R.drawable.img_game_list_fish_bg
            )
        )
        list.add(
            GameItem(
                game = KSFishing,
                type = GAME_REMARK_TYPE_NONE,
                image = R.drawable.icon_game_ks,
                isMaintenance = mxAliveGameParse.isServiceMaintain(KSFishing),
                isEntrance = mxAliveGameParse.isServiceEntrance(KSFishing),
                imageId = R.drawable.img_game_list_fish_bg,
            )
        )
        return list
    }

    // Two ball cards. The hot card uses img_game_list_loto_bg_1 and the other uses
    // img_game_list_loto_bg, the same split the live list makes between a numbered background for
    // the leading card and a plain one for the rest.
    private fun getBallList(): List<GameItem> {
        list.add(
            GameItem(
                game = BB_Ball,
                type = GAME_REMARK_TYPE_HOT,
                image = R.drawable.ic_img_kulogo,
                isMaintenance = mxAliveGameParse.isServiceMaintain(BB_Ball),
                isEntrance = mxAliveGameParse.isServiceEntrance(BB_Ball),
                imageId = R.drawable.img_game_list_loto_bg_1
            )
        )
        list.add(
            GameItem(
                game = NewBBINLottery,
                type = GAME_REMARK_TYPE_NONE,
                image = R.drawable.icon_game_bbin,
                isMaintenance = mxAliveGameParse.isServiceMaintain(NewBBINLottery),
                isEntrance = mxAliveGameParse.isServiceEntrance(NewBBINLottery),
                imageId = R.drawable.img_game_list_loto_bg
            )
        )
        return list
    }

    // Two chess cards, with the hot remark on the first; both use img_game_list_chess_bg.
    private fun getChessList(): List<GameItem> {
        list.add(
            GameItem(
                game = DDDChessGame,
                type = GAME_REMARK_TYPE_HOT,
                image = R.drawable.ic_img_kulogo,
                isMaintenance = mxAliveGameParse.isServiceMaintain(DDDChessGame),
                isEntrance = mxAliveGameParse.isServiceEntrance(DDDChessGame),
                imageId = R.drawable.img_game_list_chess_bg
            )
        )
        // The icon resource name does not match the game constant's name, so check both when
        // swapping artwork for this card.
        list.add(
            GameItem(
                game = KY,
                type = GAME_REMARK_TYPE_NONE,
                image = R.drawable.icon_game_mp,
                isMaintenance = mxAliveGameParse.isServiceMaintain(KY),
                isEntrance = mxAliveGameParse.isServiceEntrance(KY),
                imageId = R.drawable.img_game_list_chess_bg
            )
        )
        return list
    }

    // Two esport cards, neither marked hot and neither using ic_img_kulogo. Unlike the other
    // category tabs, this one has no highlighted leading card.
    private fun getESportList(): List<GameItem> {
        list.add(
            GameItem(
                game = IMEsport,
                type = GAME_REMARK_TYPE_NONE,
                image = R.drawable.icon_game_im,
                isMaintenance = mxAliveGameParse.isServiceMaintain(IMEsport),
                isEntrance = mxAliveGameParse.isServiceEntrance(IMEsport),
                imageId = R.drawable.img_game_list_esports_bg
            )
        )
        // The only card in the class that sets logoPadding. The value comes from
        // AppApplication.convertDpToPixel with the application context and 64, and it is worked
        // out each time this list is built rather than stored.
        list.add(
            GameItem(
                game = SABAESport,
                type = GAME_REMARK_TYPE_NONE,
                image = R.drawable.icon_game_saba,
                isMaintenance = mxAliveGameParse.isServiceMaintain(SABAESport),
                isEntrance = mxAliveGameParse.isServiceEntrance(SABAESport),
                imageId = R.drawable.img_game_list_esports_bg,
                logoPadding =
                AppApplication.convertDpToPixel(
                    AppApplication.applicationContext,
                    64,
                ),
            )
        )
        return list
    }
}
