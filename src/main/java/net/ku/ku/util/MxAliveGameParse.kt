/*
 * Turns platform status responses into lookup maps kept in KuCache's tag store, and answers
 * per-game questions about maintenance, entrance, blacklist and sport entrance. Each update method
 * builds a fresh HashMap from its response list and puts it under a string-resource key; a failure
 * is logged and reported as false, or swallowed for the blacklist. Query methods read the maps
 * KuCache exposes and fall back to a fixed answer when an entry is missing: false for maintenance
 * and blacklist, true for entrance. getMaintainTime turns a maintenance end time into display
 * text.
 */
package net.ku.ku.util

import java.text.SimpleDateFormat
import java.util.Locale
import net.ku.ku.LocateProvider
import net.ku.ku.R
import net.ku.ku.activity.main.KuCache
import net.ku.ku.data.api.response.BlackListResp
import net.ku.ku.data.api.response.GetAllPlatformAccessRuleResp
import net.ku.ku.data.api.response.GetPlatformEntranceTypeEnableResp
import net.ku.ku.data.api.response.GetPlatformMaintainSettingNowResp
import net.ku.ku.value.Constant
import net.ku.ku.value.Game
import net.ku.sm.value.SMLocale

const val SLOT = "2"
const val FISH = "3"
const val CHESS = "1"

const val GAME_REMARK_TYPE_NONE = 0
const val GAME_REMARK_TYPE_HOT = 1
const val GAME_REMARK_TYPE_NEW = 2
const val GAME_REMARK_TYPE_FAVORIT = 3

const val KUIM = "KUIM"
const val PSS = "PSS"
const val PSTM = "PSTM"

class MxAliveGameParse {

    /**
     * 平台維護狀態
     */
    fun updateStatus(maintainGameList: List<GetPlatformMaintainSettingNowResp>): Boolean {
        try {
            // Two-level map of gameID to subItemID to response; a later item with the same gameID
            // and subItemID replaces the earlier one.
            val gameMaintainMap = HashMap<String, MutableMap<String, GetPlatformMaintainSettingNowResp>>()
            maintainGameList.forEach {
                val subGameMaintainMap = if (gameMaintainMap.containsKey(it.gameID)) {
                    gameMaintainMap[it.gameID]!!
                } else {
                    HashMap()
                }
                subGameMaintainMap[it.subItemID] = it
                gameMaintainMap[it.gameID] = subGameMaintainMap
            }
            KuCache.getInstance().tag().put(R.string.GameMaintainMap, gameMaintainMap)
        } catch (e: Exception) {
            Constant.LOGGER.debug("updateGameStatus error : {}", e)
            return false
        }
        return true
    }

    /**
     * 平台維護狀態時間
     */
    fun getMaintainTime(game: Game): String {
        var date = ""
        val gameMaintainMap = KuCache.getInstance().gameMaintainMap
        // Returns "" unless an entry exists for both game.ID and game.subGameType.
        if (gameMaintainMap.containsKey(game.ID)) {
            if (gameMaintainMap[game.ID]!!
                    .containsKey(game.subGameType)
            ) {
                val maintainTime = gameMaintainMap[game.ID]!![game.subGameType]!!
                val dateStr = maintainTime.endTime
                // An end year of 2999 gives an empty string. If endTime does not parse, the helper
                // returns it unchanged, the year check fails, and the raw string is returned as
                // the text.
                return if (getDateStrByFormat("yyyy-MM-dd'T'HH:mm:ss", "yyyy", dateStr) == "2999") {
                    ""
                } else {
                    date = getDateStrByFormat(
                        "yyyy-MM-dd'T'HH:mm:ss",
                        "'Tanggal' dd 'Bulan' MM 'Waktu' HH:mm",
                        dateStr
                    )
                    date
                }
            }
        }
        return date
    }

    /**
     * 平台進場狀態
     */
    fun updateEntranceStatus(accessGameList: List<GetPlatformEntranceTypeEnableResp>): Boolean {
        try {
            val gameEntranceMap = HashMap<String, GetPlatformEntranceTypeEnableResp>()
            accessGameList.forEach {
                // Keyed by serviceID only, so when serviceIDs repeat, the last item in the list
                // wins.
                gameEntranceMap[it.serviceID] = it
            }
            KuCache.getInstance().tag().put(R.string.GameEntranceMap, gameEntranceMap)
        } catch (e: Exception) {
            Constant.LOGGER.debug("updateGameEntranceStatus error : {}", e)
            return false
        }
        return true
    }

    /**
     * 平台黑名單狀態
     */
    fun updateBlackList(resp: List<BlackListResp>) {
        try {
            val blackListMap = HashMap<String, BlackListResp>()
            resp.forEach {
                blackListMap[it.serviceID] = it
            }
            KuCache.getInstance().tag().put(R.string.AliveGameBlackListMap, blackListMap)
        } catch (e: Exception) {
            Constant.LOGGER.debug("updateGameBlackList error : {}", e)
        }
    }

    /**
     * Parses oldDate with oldPattern and reformats it with newPattern, both in the default locale;
     * returns defaultMessage (oldDate unless given) when parsing yields null or anything throws.
     */
    private fun getDateStrByFormat(
        oldPattern: String,
        newPattern: String,
        oldDate: String,
        defaultMessage: String = oldDate
    ): String {
        var date = defaultMessage
        try {
            val parsedDate = SimpleDateFormat(oldPattern, Locale.getDefault()).parse(oldDate) ?: return defaultMessage
            date = SimpleDateFormat(newPattern, Locale.getDefault()).format(parsedDate)
        } catch (e: Throwable) {
            Constant.LOGGER.warn("Parse maintain error", e)
        }
        return date
    }

    /**
     * 平台黑名單
     */
    fun isServiceInBlack(gameID: String): Boolean {
        var isBlack = false
        try {
            // A missing entry throws on !! and is caught, leaving false; any blackStatus other
            // than "0" counts as blacklisted.
            val serviceID = KuCache.getInstance().blackListMap[gameID]!!.blackStatus
            isBlack = serviceID != "0"
        } catch (e: Exception) {
            Constant.LOGGER.debug("isServiceInBlack error : $e")
        }
        return isBlack
    }

    /**
     * 遊戲是否維護
     */
    fun isServiceMaintain(game: Game): Boolean {
        return try {
            // Any missing level of the map throws and is caught, so an unknown game counts as not
            // in maintenance.
            KuCache.getInstance().gameMaintainMap[game.ID]!![game.subGameType]!!.isMaintain
        } catch (ignore: Exception) {
            false
        }
    }

    /**
     * 遊戲是否有開放進場
     */
    fun isServiceEntrance(game: Game): Boolean {
        // With no entry for the serviceID, entry is treated as open.
        return KuCache.getInstance().gameEntranceMap[game.serviceID]?.entranceType ?: true
    }

    /**
     * 遊戲是否有開放進場
     */
    fun isServiceEntrance(serviceId: String): Boolean {
        return KuCache.getInstance().gameEntranceMap[serviceId]?.entranceType ?: true
    }

    /**
     * 取得遊戲整體維護狀態
     */
    fun getGameListStatus(gameType: Int): Boolean {
        // True only when every category of this type is in maintenance; an empty category list
        // also gives true.
        LocateProvider.gameListDelegate.getCategoryList(gameType).forEach {
            if (!it.isMaintain) return false
        }
        return true
    }

    /**
     * 遊戲是否有開放進場
     */
    fun isSportEntrance(serviceId: String): Boolean {
        // Unknown services count as enabled.
        return KuCache.getInstance().sportEntranceMap[serviceId]?.isEnabled ?: true
    }

    /**
     * 體育進場
     */
    fun updateSportEntranceStatus(ruleGameList: List<GetAllPlatformAccessRuleResp>): Boolean {
        // Replaces the stored map only when some incoming rule is new or its isEnabled differs
        // from the cached one, and returns true only then. A service dropped from the list does
        // not set hasDiff, so an empty list leaves the cache untouched and returns false.
        try {
            var hasDiff = false
            val sportEntranceMap = HashMap<String, GetAllPlatformAccessRuleResp>()
            ruleGameList.forEach {
                val cachedRule = KuCache.getInstance().sportEntranceMap[it.serviceID]
                if (cachedRule == null || cachedRule.isEnabled != it.isEnabled) hasDiff = true
                sportEntranceMap[it.serviceID] = it
            }
            if (hasDiff) {
                KuCache.getInstance().tag().put(R.string.SportEntranceMap, sportEntranceMap)
                return true
            }
        } catch (e: Exception) {
            Constant.LOGGER.debug("updateSportEntranceStatus error : {}", e)
        }
        return false
    }

    companion object {

        fun build(): MxAliveGameParse {
            // The lazy delegate is local and is read right away on return, so each call creates a
            // new instance.
            val mxAliveGameParseV2 by lazy { MxAliveGameParse() }
            return mxAliveGameParseV2
        }

        // 還未選中的語系(加入繁中語系時, 此處需再新增分支選擇)
        @JvmStatic
        fun getSMLocale(): SMLocale {
            // Always ID whatever the device language.
            return SMLocale.ID
        }
    }
}
