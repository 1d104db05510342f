/*
 * Holds the state of the sports odds screens in the shared TSCache, stored under resource-id keys.
 * That state covers the menus, the current game type, mode and multi-pass date, the
 * league/game/odds tree, the "more" odds for one selected game, and the bet cart. Push responses
 * for update, add, delete, more and cart are first checked against the current date, mode, ball
 * and selected aid/gid. They are then merged into a map built from the stored league list and
 * written back through setLeagueDetailList or setLeagueDetailListForAdd.
 * convertCtDataToOddsItemList flattens the checked leagues into league, game and odds rows for
 * RecycleLeagueAdapter. convertMoreDataToOddsItemList builds the grouped "more" rows for the game
 * chosen by aid and gid. Every getter falls back to an empty list, map or string when its key is
 * absent, so callers see empty data rather than null.
 */
package net.ku.ku.module.ts.data;

import android.content.Context;
import android.util.Pair;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.ku.ku.R;
import net.ku.ku.module.ts.Cache.TSCache;
import net.ku.ku.module.ts.TSMainActivity;
import net.ku.ku.module.ts.adapter.RecycleLeagueAdapter;
import net.ku.ku.module.ts.data.rs.response.AddResp;
import net.ku.ku.module.ts.data.rs.response.CartResp;
import net.ku.ku.module.ts.data.rs.response.DelResp;
import net.ku.ku.module.ts.data.rs.response.MoreResp;
import net.ku.ku.module.ts.data.rs.response.UpdateGameResp;
import net.ku.ku.module.ts.data.rs.response.UpdateResp;
import net.ku.ku.module.ts.data.rs.rsBean.PassMenu;
import net.ku.ku.module.ts.data.rs.rsBean.SportMenu;
import net.ku.ku.module.ts.data.rs.rsBean.Update;
import net.ku.ku.module.ts.util.TSGetResourcesUtil;
import net.ku.ku.module.ts.util.TSLeagueSortUtil;
import net.ku.ku.module.ts.value.BallTyp;
import net.ku.ku.module.ts.value.PlayType;
import net.ku.ku.module.ts.value.PlayTypeSingle;
import net.ku.ku.value.Constant;

public class TSGamesDataCenter {

    /**
     * Only getGameOddsMore reads this, to look up the special play-type strings with getString;
     * setContext must run before any "more" conversion, or that call dereferences null.
     */
    private Context context;
    private TSCache tsCache;

    /**
     * Shared instance behind getInstance and newInstance; clear sets it back to null so the next
     * getInstance builds a new object.
     */
    private static TSGamesDataCenter tsGamesDataCenter;

    /**
     * Writes no cache keys; it only resets titleGroupType and takes the TSCache instance that
     * every getter and setter below goes through.
     */
    public TSGamesDataCenter() {
        titleGroupType = 0;
        tsCache = TSCache.getInstance();
    }

    /**
     * Tells the previous instance's cache to clear before creating the new object, so menus,
     * leagues, cart and mode from the earlier screen do not carry over; clear also nulls the
     * static, which is then reassigned here.
     */
    public static TSGamesDataCenter newInstance() {
        if (tsGamesDataCenter != null) tsGamesDataCenter.clear();
        tsGamesDataCenter = new TSGamesDataCenter();
        return tsGamesDataCenter;
    }

    /**
     * Creates an instance on the first call only and, unlike newInstance, clears nothing, so
     * existing cached state stays visible.
     */
    public static TSGamesDataCenter getInstance() {
        if (tsGamesDataCenter == null)
            tsGamesDataCenter = new TSGamesDataCenter();
        return tsGamesDataCenter;
    }

    /**
     * Clears the cache and drops the static reference; fields of this object such as context and
     * titleGroupType are left as they were on it.
     */
    public void clear() {
        tsCache.clear();
        tsGamesDataCenter = null;
    }

    /**
     * Separator between aid and gid in game-map keys, e.g. aid "A1" and gid "G9" give "A1<@>G9";
     * getGameOddsAll splits an item key on it, and getGameOddsMore uses it to join the fields of
     * group keys.
     */
    public static final String SPIRIT_UNIT = "<@>";
    /**
     * Kept on the object rather than in the cache, so it is lost when a new instance replaces this
     * one.
     */
    private int titleGroupType;

    /**
     * Mode values stored under ts_key_mode; setMode rejects anything below 1, and getMode reports
     * DS whenever multi-pass is on.
     */
    public @interface Mode {
        int DS = 1;
        int ZD = 2;
        int MultiPass = 3;
    }

    /**
     * 進入賽事頁時更新
     */
    public boolean updateFirst(List<TSLeagueDetail> leagueDetails, String gameType, @Mode int mode, boolean isNew) {
        // The && chain runs left to right: if saving the league list fails, the game type and mode
        // are not written; setMode also empties the old pk pl map.
        return setFirstLeagueDetails(leagueDetails, isNew) && setGameType(gameType) && setMode(mode);
    }

    /**
     * 切換盤口、滾球時更新
     */
    public boolean updateCt(List<TSLeagueDetail> leagueDetails, String gameType, @Mode int mode, boolean isNew) {
        // The mode read here is DS whenever multi-pass is on, so with multi-pass on a DS request
        // counts as the same mode.
        int preMode = getMode();
        if (mode == preMode) {
            // 盤口一樣
            String preGameType = getGameType();
            // 是否有賽事
            if (getCurrentSportMenu().size() > 0) {
                // 球種是否有更換
                boolean isSameGameType = gameType.equals(preGameType);
                // Same ball and same mode: the incoming leagues replace the stored list when isNew
                // is true, or are appended to it otherwise.
                if (isSameGameType)
                    return setFirstLeagueDetails(leagueDetails, isNew);
                // 球種有更換
                int key = -1;
                // Only DS and ZD choose a menu key; the menu read below is the full top menu for
                // that mode, not the multi-pass menu.
                switch (mode) {
                    case Mode.DS:
                        key = R.string.ts_key_top_ds_menu;
                        break;
                    case Mode.ZD:
                        key = R.string.ts_key_top_zd_menu;
                        break;
                }
                List<SportMenu> sportMenus = (tsCache.isCacheExist(key)) ? (List<SportMenu>) tsCache.get(key) : new ArrayList<>();
                // The flag starts true and turns false as soon as a menu entry's type equals the
                // previous game type, so it stays true only when the previous type is missing from
                // that menu.
                boolean isGameTypeExist = true;
                for (SportMenu sportMenu : sportMenus) {
                    if (sportMenu.getType().equals(preGameType)) {
                        isGameTypeExist = false;
                        break;
                    }
                }
                // When the flag is true, the new leagues are stored and the game type switches;
                // otherwise the league list is dropped and the game type is left unchanged for the
                // caller to reload.
                if (isGameTypeExist) {
                    // 原球種不存在菜單
                    return setFirstLeagueDetails(leagueDetails, isNew) && setGameType(gameType);
                } else {
                    // 原球種存在菜單
                    tsCache.remove(R.string.ts_key_league_detail_list);
                    return true;
                }
            } else {
                // 沒有賽事
                leagueDetails.clear();
                return setFirstLeagueDetails(leagueDetails, true);
            }
        } else {
            // 切換盤口
            tsCache.remove(R.string.ts_key_league_detail_list);
            return true;
        }

    }

    /**
     * Leagues are kept only when multi-pass is already on, the pass menu is non-empty, and both
     * game type and date equal the stored ones; a differing type or date falls through to the
     * removal at the end.
     */
    public boolean updateCtMultiPass(List<TSLeagueDetail> leagueDetails, String gameType, String currentMultiDate, boolean isNew) {
        if (IsMultiPass()) {
            if (getPassMenuList().size() > 0) {
                if (gameType.equals(getGameType()) && currentMultiDate.equals(getCurrentMultiDate()))
                    return setFirstLeagueDetails(leagueDetails, isNew);
            } else {
                // An empty pass menu empties the caller's list and stores an empty league list as
                // new.
                leagueDetails.clear();
                return setFirstLeagueDetails(leagueDetails, true);
            }
        }
        // 切換單過
        tsCache.remove(R.string.ts_key_league_detail_list);
        // Reached when multi-pass is off, or when the type or date changed; only the league list
        // is removed, and the flag, type and date are not written here.
        return true;
    }

    /**
     * ct 更新菜單時存更新前的菜單
     */
    public boolean updateMenu(List<SportMenu> dsMenuList, List<SportMenu> zdMenuList, List<PassMenu> multiPassMenuList) {
        // The current menus are snapshotted under the _pre keys before they are overwritten, so
        // getPreSportMenu can show the menu as it was before this update; swapping the two steps
        // would make both copies equal.
        tsCache.put(R.string.ts_key_top_ds_menu_pre, getTopDsMenuList());
        tsCache.put(R.string.ts_key_top_zd_menu_pre, getTopZdMenuList());
        tsCache.put(R.string.ts_key_pass_menu_pre, getPassMenuList());
        // A null list leaves that menu unchanged and counts as success; the chain stops at the
        // first put that returns false.
        return setTopDsMenu(dsMenuList) && setTopZdMenu(zdMenuList) && setPassMenuList(multiPassMenuList);
    }

    /**
     * 更多玩法時更新主資料
     */
    public boolean updateMore(MoreResp moreResp) {
        // The order matters: setAid blanks the gid, setGameByGid then checks the aid against the
        // value just stored, and setGid restores the gid last.
        boolean updateSuccess = true;
        updateSuccess = updateSuccess && setAid(moreResp.getAid());
        // Returns false when aid<@>gid is not in the game detail map, which stops the chain, so
        // the more-odds list and the gid are not saved.
        updateSuccess = updateSuccess && setGameByGid(moreResp.getAid(), moreResp.getGame().getGid(), moreResp.getGame());
        updateSuccess = updateSuccess && setMoreOddsList(moreResp.getGame().getOdds(), moreResp.getAid(), moreResp.getGame().getGid());
        updateSuccess = updateSuccess && setGid(moreResp.getGame().getGid());
        // The "more" rows are rebuilt only after all four steps succeed.
        if (updateSuccess)
            convertMoreDataToOddsItemList(moreResp.getAid(), moreResp.getGame().getGid());
        return updateSuccess;
    }

    /**
     * 刪除賽事時清除更多玩法資料
     */
    public boolean setDelGame(MoreResp moreResp) {
        boolean updateSuccess = true;
        String dateStr = moreResp.getDate();
        // A null date skips the check; in multi-pass the date must be non-empty and equal the
        // current date, otherwise it must be empty. Each mismatch forces the result to false.
        if (dateStr != null) {
            if (IsMultiPass()) {
                if (dateStr.isEmpty() || !dateStr.equals(getCurrentMultiDate())) updateSuccess = updateSuccess && false;
            } else {
                if (!dateStr.isEmpty()) updateSuccess = updateSuccess && false;
            }
        }
        // The aid, gid and mode must all match the selected game before the "more" data, including
        // the stored aid and gid, is cleared.
        updateSuccess = updateSuccess && moreResp.getAid().equals(getAid());
        updateSuccess = updateSuccess && moreResp.getGid().equals(getGid());
        updateSuccess = updateSuccess && moreResp.getMode() == getMode();
        if (updateSuccess) clearOddsMore();
        return updateSuccess;
    }

    /**
     * 刪除聯盟時清除更多玩法資料
     */
    public boolean setDelAlly(MoreResp moreResp) {
        // Same date and mode rules as setDelGame, but only the aid is compared, so deleting a
        // league clears "more" data for any game under it.
        boolean updateSuccess = true;
        String dateStr = moreResp.getDate();
        if (dateStr != null) {
            if (IsMultiPass()) {
                if (dateStr.isEmpty() || !dateStr.equals(getCurrentMultiDate())) updateSuccess = updateSuccess && false;
            } else {
                if (!dateStr.isEmpty()) updateSuccess = updateSuccess && false;
            }
        }
        updateSuccess = updateSuccess && moreResp.getAid().equals(getAid());
        updateSuccess = updateSuccess && moreResp.getMode() == getMode();
        if (updateSuccess) clearOddsMore();
        return updateSuccess;
    }

    /**
     * 購物車更新
     */
    public Pair<Boolean, LinkedHashMap<String, TSCartItem>> updateCart(CartResp cartResp) {
        // The cart map is keyed by gid, so a response entry only reaches an item whose key is that
        // gid.
        Map<String, TSCartItem> cartMap = tsCache.isCacheExist(R.string.ts_key_cart_map)
                ? (LinkedHashMap<String, TSCartItem>) tsCache.get(R.string.ts_key_cart_map)
                : new LinkedHashMap<>();
        boolean updateSuccess = false;
        LinkedHashMap<String, TSCartItem> errMap = new LinkedHashMap<>();
        try {
            // A null response date throws NullPointerException here; it is caught below, and since
            // nothing matched, the cart is not rewritten.
            if (cartResp.getDate().equals(getCurrentMultiDate()) && cartResp.getMode() == getMode()) {
                for (CartResp.CartData cartData : cartResp.getData()) {
                    if (cartMap.containsKey(cartData.getGid())) {
                        TSCartItem tsCartItem = cartMap.get(cartData.getGid());
                        TSOddsDetail oddsDetail = tsCartItem.getOddDetail();
                        // ball aid gid oid 都相符
                        if (cartData.getBall().equals(oddsDetail.getBt())
                                && cartData.getAid().equals(oddsDetail.getAid())
                                && cartData.getGid().equals(oddsDetail.getGid())
                                && cartData.getOid().equals(oddsDetail.getPlay() + "_" + oddsDetail.getId())) {

                            String gid = cartData.getGid();
                            // The odds are rejected when a or b parses below zero or l equals
                            // zero. For example a "-1" or l 0 moves the item into errMap and
                            // removes it from the cart, while a "0.95" with b "0.9" updates it in
                            // place. Unparsable text throws, and the catch keeps the changes made
                            // so far.
                            if ((cartData.getOdds().getA() != null && Double.parseDouble(cartData.getOdds().getA()) < 0)
                                    || (cartData.getOdds().getB() != null && Double.parseDouble(cartData.getOdds().getB()) < 0)
                                    || (cartData.getOdds().getL() != null && cartData.getOdds().getL() == 0 )) {
                                errMap.put(gid, cartMap.get(gid));
                                cartMap.remove(gid);
                            } else {
                                oddsDetail.updateOdds(cartData.getOdds());
                                cartMap.get(gid).setOddDetail(oddsDetail);
                            }
                            updateSuccess = true;
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The cart is written back only when at least one entry matched; if the put fails, the
        // result is false even though errMap may hold items.
        updateSuccess = updateSuccess && tsCache.put(R.string.ts_key_cart_map, cartMap);
        return Pair.create(updateSuccess, errMap);
    }

    /**
     * 從購物車移除回傳的項目
     */
    public Pair<Boolean, LinkedHashMap<String, TSCartItem>> delCart(CartResp cartResp) {
        Map<String, TSCartItem> cartMap = tsCache.isCacheExist(R.string.ts_key_cart_map)
                ? (LinkedHashMap<String, TSCartItem>) tsCache.get(R.string.ts_key_cart_map)
                : new LinkedHashMap<>();
        boolean updateSuccess = false;
        LinkedHashMap<String, TSCartItem> errMap = new LinkedHashMap<>();
        try {
            // Same matching as updateCart, but every matched item is removed from the cart and
            // returned in errMap, whatever its odds are.
            if (cartResp.getDate().equals(getCurrentMultiDate()) && cartResp.getMode() == getMode()) {
                for (CartResp.CartData cartData : cartResp.getData()) {
                    if (cartMap.containsKey(cartData.getGid())) {
                        TSCartItem tsCartItem = cartMap.get(cartData.getGid());
                        TSOddsDetail oddsDetail = tsCartItem.getOddDetail();
                        // ball aid gid oid 都相符
                        if (cartData.getBall().equals(oddsDetail.getBt())
                                && cartData.getAid().equals(oddsDetail.getAid())
                                && cartData.getGid().equals(oddsDetail.getGid())
                                && cartData.getOid().equals(oddsDetail.getPlay() + "_" + oddsDetail.getId())) {
                            String gid = cartData.getGid();
                            errMap.put(gid, cartMap.get(gid));
                            cartMap.remove(gid);
                            updateSuccess = true;
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // As in updateCart, the cart is saved only when at least one item was removed.
        updateSuccess = updateSuccess && tsCache.put(R.string.ts_key_cart_map, cartMap);
        return Pair.create(updateSuccess, errMap);
    }

    /**
     * 重新比對購物車
     */
    public Pair<Boolean, LinkedHashMap<String, TSCartItem>> updateReCard(CartResp cartResp) {
        // Unlike updateCart, this rebuilds the cart from scratch: only matched items with valid
        // odds are copied into cartReMap, and that map replaces the stored cart.
        Map<String, TSCartItem> cartMap = tsCache.isCacheExist(R.string.ts_key_cart_map)
                ? (LinkedHashMap<String, TSCartItem>) tsCache.get(R.string.ts_key_cart_map)
                : new LinkedHashMap<>();
        Map<String, TSCartItem> cartReMap = new LinkedHashMap<>();
        LinkedHashMap<String, TSCartItem> errMap = new LinkedHashMap<>();
        boolean updateSuccess = false;
        try {
            // When the date or mode differs, no item is copied, so the sweep below moves every
            // stored item into errMap. For example, a cart of 2 items yields an errMap of 2 and an
            // empty stored cart.
            if (cartResp.getDate().equals(getCurrentMultiDate()) && cartResp.getMode() == getMode()) {
                for (CartResp.CartData cartData : cartResp.getData()) {
                    if (cartMap.containsKey(cartData.getGid())) {
                        TSCartItem tsCartItem = cartMap.get(cartData.getGid());
                        TSOddsDetail oddsDetail = tsCartItem.getOddDetail();
                        // ball aid gid oid 都相符
                        if (cartData.getBall().equals(oddsDetail.getBt())
                                && cartData.getAid().equals(oddsDetail.getAid())
                                && cartData.getGid().equals(oddsDetail.getGid())
                                && cartData.getOid().equals(oddsDetail.getPlay() + "_" + oddsDetail.getId())) {

                            String gid = cartData.getGid();
                            if ((cartData.getOdds().getA() != null && Double.parseDouble(cartData.getOdds().getA()) < 0)
                                    || (cartData.getOdds().getB() != null && Double.parseDouble(cartData.getOdds().getB()) < 0)
                                    || (cartData.getOdds().getL() != null && cartData.getOdds().getL() == 0 )) {
                                updateSuccess = true;
                                // Items with negative or zero odds are skipped here but still
                                // count as a change; they reach errMap through the sweep below
                                // because they are absent from cartReMap.
                                continue;
                            }
                            oddsDetail.updateOdds(cartData.getOdds());
                            cartMap.get(gid).setOddDetail(oddsDetail);
                            cartReMap.put(cartData.getGid(), cartMap.get(gid));
                            updateSuccess = true;
                        }
                    }
                }
            }

            // 沒有重新比對成功的項目放入 errMap
            for (Map.Entry<String, TSCartItem> entry : cartMap.entrySet()) {
                String tsCartItemKey = entry.getKey();
                if (!cartReMap.containsKey(tsCartItemKey)) {
                    errMap.put(tsCartItemKey, entry.getValue());
                    updateSuccess = true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        updateSuccess = updateSuccess && tsCache.put(R.string.ts_key_cart_map, cartReMap);
        return Pair.create(updateSuccess, errMap);
    }

    /**
     * 賠率更新時更新主資料
     */
    public Pair<Boolean, List<Update>> setUpdate(UpdateResp updateRespP) {
        // Each notify entry names a league, optionally with a game and an odds id, so the caller
        // knows which rows to refresh.
        List<Update> notifyList = new ArrayList<>();
        // A new HashMap holding the same league objects; updateLeague changes those objects in
        // place.
        Map<String, TSLeagueDetail> leagueDetailMap = new HashMap<>(getLeagueDetailMap());
        boolean updateSuccess = false;
        try {
            String preGameType = getGameType();
            boolean dateMatch = true;
            // A null date skips the check. In multi-pass the date must equal the current date, and
            // an empty date passes when the current date is also empty. Outside multi-pass the
            // date must be empty.
            String updateP_date = updateRespP.getDate();
            if (updateP_date != null) {
                if (IsMultiPass()) {
                    if (!updateP_date.equals(getCurrentMultiDate()))
                        dateMatch = false;
                } else {
                    if (!updateP_date.isEmpty()) dateMatch = false;
                }
            }
            // Leagues the screen does not hold are ignored, and so are updates for another ball.
            if (dateMatch && updateRespP.getBall().equals(preGameType) && updateRespP.getData() != null) {
                for (TSLeagueDetail leagueDetail : updateRespP.getData()) {
                    String leagueId = leagueDetail.getAid();
                    if (leagueId != null && leagueDetailMap.containsKey(leagueId)) {
                        TSLeagueDetail preLeagueDetail = leagueDetailMap.get(leagueId);
                        List<Update> updates = preLeagueDetail.updateLeague(leagueDetail);
                        leagueDetailMap.put(leagueId, preLeagueDetail);
                        updateSuccess = true;
                        // When updateLeague reports no finer changes, a league-level entry (gid
                        // and odds id null) is still added so the league row is refreshed.
                        if (updates.size() == 0) {
                            notifyList.add(new Update(leagueId, null, null));
                        } else {
                            notifyList.addAll(updates);
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // setLeagueDetailList keeps the stored entries whose aid is still a key in the map and
        // takes nothing from its values, so only removals and in-place changes to league objects
        // reach the saved list.
        updateSuccess = updateSuccess && setLeagueDetailList(leagueDetailMap);
        return Pair.create(updateSuccess, notifyList);
    }

    /**
     * 賽事新增時更新主資料
     */
    public Pair<Boolean, List<Update>> setAdd(AddResp addResp) {
        // The response is merged into a map built from the stored list; new leagues are kept as
        // map values and appended by setLeagueDetailListForAdd.
        List<Update> notifyData = new ArrayList<>();
        Map<String, TSLeagueDetail> leagueDetailMap = new HashMap<>(getLeagueDetailMap());
        boolean updateSuccess = false;
        try {
            String preGameType = getGameType();
            boolean dateMatch = true;
            String addDate = addResp.getDate();
            if (addDate != null) {
                if (IsMultiPass()) {
                    if (!addDate.equals(getCurrentMultiDate()))
                        dateMatch = false;
                } else {
                    if (!addDate.isEmpty()) dateMatch = false;
                }
            }

            boolean modeMatch = true;
            int modeAdMi = addResp.getMode();
            int preMode = getMode();
            // A response mode of 0 applies to any mode; any other value must equal the current
            // mode.
            modeMatch = modeAdMi == 0 || modeAdMi == preMode;
            // checkCurrentGameTypeIsExist also passes when no game type is stored, so additions
            // are accepted before a type is chosen.
            if (checkCurrentGameTypeIsExist(getCurrentSportMenu()) && dateMatch && addResp.getBall().equals(preGameType) && modeMatch && addResp.getData() != null) {
                for (TSLeagueDetail leagueDetail : addResp.getData()) {
                    String leagueId = leagueDetail.getAid();
                    // An unknown league is inserted whole, with a single league-level notify entry
                    // and no per-game entries.
                    if (leagueId != null && !leagueDetailMap.containsKey(leagueId)) {
                        leagueDetailMap.put(leagueId, leagueDetail);
                        notifyData.add(new Update(leagueId, null, null));
                        updateSuccess = true;
                    } else if (leagueId != null && leagueDetailMap.containsKey(leagueId) && leagueDetail.getGame() != null) {
                        // 增加 賽事
                        List<TSGameDetail> gameDetailList = leagueDetailMap.get(leagueId).getGame();
                        // Incoming games without a gid are skipped; an existing game is matched by
                        // gid, and an unmatched one is appended as new.
                        for (TSGameDetail addGameDetail : leagueDetail.getGame()) {
                            if (addGameDetail.getGid() == null) continue;
                            boolean isAddNew = true;
                            // When the stored league has no game list, the whole incoming list is
                            // set on it for each game in the loop, and each game gets its own
                            // notify entry; the local gameDetailList stays null throughout that
                            // loop.
                            if (gameDetailList != null) {
                                for (TSGameDetail preGameDetail : gameDetailList) {
                                    if (addGameDetail.getGid().equals(preGameDetail.getGid())) {
                                        isAddNew = false;
                                        if (addGameDetail.getOdds() != null) {
                                            // 是 玩法新增 還是 單純 sort 資訊
                                            for (TSOddsDetail addOddsDetail : addGameDetail.getOdds()) {
                                                // Odds without both id and play cannot be matched
                                                // and are skipped; a stored odds with the same id
                                                // and play means the push only carried sort data.
                                                if (addOddsDetail.getId() == null
                                                        || addOddsDetail.getPlay() == null) continue;
                                                boolean isPlayAddNew = true;
                                                if (preGameDetail.getOdds() != null) {
                                                    for (TSOddsDetail preOddsDetail : preGameDetail.getOdds()) {
                                                        if (preOddsDetail.getId() != null && preOddsDetail.getPlay() != null) {
                                                            if (preOddsDetail.getId().equals(addOddsDetail.getId())
                                                                    && preOddsDetail.getPlay().equals(addOddsDetail.getPlay())
                                                            ) {
                                                                // 玩法沒有增加 單純sort
                                                                isPlayAddNew = false;
                                                                break;
                                                            }
                                                        }
                                                    }
                                                    // Only an odds with a new id and play pair is
                                                    // appended to the stored game, and it is notified
                                                    // with league, game and odds id.
                                                    if (isPlayAddNew) {
                                                        preGameDetail.getOdds().add(addOddsDetail);
                                                        notifyData.add(new Update(leagueId, addGameDetail.getGid(), addOddsDetail.getId()));
                                                        updateSuccess = true;
                                                    }
                                                } else {
                                                    // A stored game with no odds list gets a new list
                                                    // holding the first added odds.
                                                    preGameDetail.setOdds(new ArrayList<>());
                                                    preGameDetail.getOdds().add(addOddsDetail);
                                                    notifyData.add(new Update(leagueId, addGameDetail.getGid(), addOddsDetail.getId()));
                                                    updateSuccess = true;
                                                }
                                            }
                                        }
                                        break;
                                    }
                                }
                            } else {
                                // 原聯盟沒有賽程 直接放入新增的賽程
                                leagueDetailMap.get(leagueId).setGame(leagueDetail.getGame());
                                notifyData.add(new Update(leagueId, addGameDetail.getGid(), null));
                                updateSuccess = true;
                                continue;
                            }
                            // A gid not found in the league is appended at the end of its games;
                            // the list is set back on the league afterwards.
                            if (isAddNew) {
                                gameDetailList.add(addGameDetail);
                                notifyData.add(new Update(leagueId, addGameDetail.getGid(), null));
                                updateSuccess = true;
                            }
                            leagueDetailMap.get(leagueId).setGame(gameDetailList);
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


        // Uses the add-specific writer, so leagues that exist only in the map are appended before
        // sorting.
        updateSuccess = updateSuccess && setLeagueDetailListForAdd(leagueDetailMap);
        return Pair.create(updateSuccess, notifyData);
    }

    /**
     * 賽事移除時更新主資料
     */
    public Pair<Pair<Boolean, List<Update>>, Boolean> setDel(DelResp delResP) {
        // The outer Pair carries the success flag and the notify list; the outer second value
        // tells the caller that the selected "more" game or league was removed.
        List<Update> notifyData = new ArrayList<>();
        Map<String, TSLeagueDetail> leagueDetailMap = new HashMap<>(getLeagueDetailMap());
        boolean updateSuccess = false;
        // Set only when the removed league is the stored aid, or the removed whole game is the
        // stored aid and gid; removing single odds never sets it.
        boolean needRef = false;
        try {
            String preGameType = getGameType();
            boolean dateMatch = true;
            String delete_p_date = delResP.getDate();
            // Same date rule as setUpdate: in multi-pass the date must equal the current date, and
            // otherwise it must be empty, with null skipping the check.
            if (delete_p_date != null) {
                if (IsMultiPass()) {
                    if (!delete_p_date.equals(getCurrentMultiDate()))
                        dateMatch = false;
                } else {
                    if (!delete_p_date.isEmpty()) dateMatch = false;
                }
            }
            if (dateMatch && delResP.getBall().equals(preGameType) && delResP.getData() != null) {
                for (TSLeagueDetail leagueDetail : delResP.getData()) {
                    // Deletions for leagues the screen does not hold are ignored.
                    if (leagueDetail.getAid() == null || !leagueDetailMap.containsKey(leagueDetail.getAid()))
                        continue;
                    // A response league without a game list, or a stored league without games,
                    // removes the whole league from the map.
                    List<TSGameDetail> gameDetailList = leagueDetailMap.get(leagueDetail.getAid()).getGame();
                    // 賽程都沒了 刪除整個聯盟
                    if (leagueDetail.getGame() == null || gameDetailList == null) {
                        leagueDetailMap.remove(leagueDetail.getAid());
                        if (leagueDetail.getAid().equals(getAid())) needRef = true;
                        notifyData.add(new Update(leagueDetail.getAid(), null, null));
                        updateSuccess = true;
                        continue;
                    }
                    for (TSGameDetail deleteGameDetail : leagueDetail.getGame()) {
                        if (deleteGameDetail.getGid() == null) continue;
                        // Counts down from the end and reads index i - 1; the break after a
                        // whole-game removal stops the scan. For example, with games [g1, g2, g3]
                        // and g2 deleted without odds: i = 3 checks g3, i = 2 matches g2, and
                        // removing index 1 leaves [g1, g3].
                        for (int i = gameDetailList.size(); i > 0; i--) {
                            TSGameDetail preGameDetail = gameDetailList.get(i - 1);
                            if (preGameDetail.getGid() != null && preGameDetail.getGid().equals(deleteGameDetail.getGid())) {
                                List<TSOddsDetail> oddsDetailList = preGameDetail.getOdds();
                                // A delete with no odds list, or a stored game with no odds,
                                // removes the whole game; otherwise only the listed odds are
                                // removed.
                                if (deleteGameDetail.getOdds() == null || oddsDetailList == null) {
                                    gameDetailList.remove(i - 1);
                                    if (leagueDetail.getAid().equals(getAid()) && deleteGameDetail.getGid().equals(getGid()))
                                        needRef = true;
                                    notifyData.add(new Update(leagueDetail.getAid(), deleteGameDetail.getGid(), null));
                                    updateSuccess = true;
                                    break;
                                }
                                for (TSOddsDetail deleteOddsDetail : deleteGameDetail.getOdds()) {
                                    if (deleteOddsDetail.getId() == null || deleteOddsDetail.getPlay() == null)
                                        continue;
                                    // Also scans backwards and stops at the first odds with the
                                    // same id and play, so one entry is removed for each listed
                                    // odds.
                                    for (int j = oddsDetailList.size(); j > 0; j--) {
                                        TSOddsDetail preOddsDetail = oddsDetailList.get(j - 1);
                                        if (preOddsDetail.getId() != null && preOddsDetail.getPlay() != null) {
                                            if (preOddsDetail.getId().equals(deleteOddsDetail.getId())
                                                    && preOddsDetail.getPlay().equals(deleteOddsDetail.getPlay())
                                            ) {
                                                oddsDetailList.remove(j - 1);
                                                notifyData.add(new Update(leagueDetail.getAid(), deleteGameDetail.getGid(), deleteOddsDetail.getId()));
                                                updateSuccess = true;
                                                break;
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // As in setUpdate, the saved list loses the leagues removed from the map; games and odds
        // were already removed from the shared league objects.
        updateSuccess = updateSuccess && setLeagueDetailList(leagueDetailMap);
        return Pair.create(Pair.create(updateSuccess, notifyData), needRef);
    }

    /**
     * 更多玩法賠率更新
     */
    public boolean setUpdateMore(MoreResp moreResP) {
        // Updates the odds already in the "more" list in place and then rebuilds the more rows for
        // the selected game.
        boolean updateSuccess = false;
        // When the key is absent the list is a new empty one, so nothing can match and the method
        // returns false.
        List<TSOddsDetail> exludeList = tsCache.isCacheExist(R.string.ts_key_odds_more_list) ? getMoreOddsList() : new ArrayList<>();
        boolean dateMatch = true;
        String dateStr = moreResP.getDate();
        if (dateStr != null) {
            if (IsMultiPass()) {
                if (dateStr.isEmpty() || !dateStr.equals(getCurrentMultiDate())) dateMatch = false;
            } else {
                if (!dateStr.isEmpty()) dateMatch = false;
            }
        }
        // The strict date rule applies: in multi-pass the date must be non-empty and current.
        // Ball, aid and gid must also equal the stored selection.
        if (dateMatch && moreResP.getMode() == getMode() && moreResP.getBall().equals(getGameType())
                && moreResP.getAid().equals(getAid()) && moreResP.getGid().equals(getGid())) {
            for (TSOddsDetail updateOddsDetail : moreResP.getOdds()) {
                updateOddsDetail.setAid(moreResP.getAid());
                updateOddsDetail.setGid(moreResP.getGid());
                for (TSOddsDetail preOddsDetail : exludeList) {
                    // A null incoming id or play becomes "", so it matches only a stored odds
                    // whose id or play is the empty string, never one holding null.
                    String upDetailId = updateOddsDetail.getId() == null ? "" : updateOddsDetail.getId();
                    String upDetailPlay = updateOddsDetail.getPlay() == null ? "" : updateOddsDetail.getPlay();
                    if (upDetailId.equals(preOddsDetail.getId()) && upDetailPlay.equals(preOddsDetail.getPlay())) {
                        preOddsDetail.updateOdds(updateOddsDetail);
                        updateSuccess = true;
                        break;
                    }
                }
            }
        }

        // The row rebuild reads the more-odds list from the cache through getGameOddsMore, and it
        // runs before this method writes exludeList back.
        if (updateSuccess)
            convertMoreDataToOddsItemList(moreResP.getAid(), moreResP.getGid());

        updateSuccess = updateSuccess && tsCache.put(R.string.ts_key_odds_more_list, exludeList);
        return updateSuccess;
    }

    /**
     * 更多玩法賠率更新 DIF
     */
    public boolean setUpdateGame(UpdateGameResp updateGameResp) {
        // Unlike setUpdateMore, this replaces game-level data for the selected game in the game
        // detail map, not individual odds in the more list.
        boolean updateSuccess = false;
        boolean dateMatch = true;
        String dateStr = updateGameResp.getDate();
        if (dateStr != null) {
            if (IsMultiPass()) {
                if (dateStr.isEmpty() || !dateStr.equals(getCurrentMultiDate())) dateMatch = false;
            } else {
                if (!dateStr.isEmpty()) dateMatch = false;
            }
        }
        String aid = updateGameResp.getAid();
        boolean aidMatch = aid != null && aid.equals(getAid());
        boolean modeMatch = updateGameResp.getMode() == getMode();
        // Only the first game in the response is used, and its gid must equal the stored gid.
        if (dateMatch && aidMatch && modeMatch && updateGameResp.getGame() != null && updateGameResp.getGame().size() > 0) {
            String updateGid = updateGameResp.getGame().get(0).getGid();
            if (updateGid != null && updateGid.equals(getGid())) {
                Map<String, TSGameDetail> gameDetailMap = getGameDetailMap();
                // Built the same way as the keys convertCtDataToOddsItemList stores, so only games
                // that passed that filter can be updated.
                String gameMapKey = aid + SPIRIT_UNIT + updateGid;
                if (gameDetailMap.containsKey(gameMapKey)) {
                    TSGameDetail preGameDetail = gameDetailMap.get(gameMapKey);
                    // The stored game is changed in place and then the map is put back; the rows
                    // are rebuilt only if that put succeeds.
                    preGameDetail.updateGame(updateGameResp.getGame().get(0), aid);
                    if (tsCache.put(R.string.ts_key_game_detail_map, gameDetailMap)) {
                        updateSuccess = true;
                        convertMoreDataToOddsItemList(updateGameResp.getAid(), updateGid);
                    }
                }
            }
        }
        return updateSuccess;
    }

    /**
     * 更多玩法賠率更新 gid DIF
     */
    public boolean setGameByGid(String aid, String gid, TSGameDetail tsGameDetail) {
        // Checks only the aid against the stored aid, with no date, mode or gid check; updateMore
        // relies on this just after setAid.
        boolean updateSuccess = false;
        boolean aidMatch = aid != null && aid.equals(getAid());
        // A null game or a game key missing from the map returns false without writing anything.
        if (aidMatch && tsGameDetail != null) {
            Map<String, TSGameDetail> gameDetailMap = getGameDetailMap();
            String gameMapKey = aid + SPIRIT_UNIT + gid;
            if (gameDetailMap.containsKey(gameMapKey)) {
                TSGameDetail preGameDetail = gameDetailMap.get(gameMapKey);
                preGameDetail.updateGame(tsGameDetail, aid);
                updateSuccess = tsCache.put(R.string.ts_key_game_detail_map, gameDetailMap);
            }
        }
        return updateSuccess;
    }

    /**
     * 更多玩法玩法新增
     */
    public boolean setAddMore(MoreResp add_d_mo) {
        // Appends odds with a new id and play pair to the selected game's more list; existing
        // pairs are left untouched, even if their odds differ.
        boolean updateSuccess = false;
        List<TSOddsDetail> exludeList = tsCache.isCacheExist(R.string.ts_key_odds_more_list) ? getMoreOddsList() : new ArrayList<>();
        boolean dateMatch = true;
        String dateStr = add_d_mo.getDate();
        if (dateStr != null) {
            if (IsMultiPass()) {
                if (dateStr.isEmpty() || !dateStr.equals(getCurrentMultiDate())) dateMatch = false;
            } else {
                if (!dateStr.isEmpty()) dateMatch = false;
            }
        }
        // Same selection and strict date checks as setUpdateMore.
        if (dateMatch && add_d_mo.getMode() == getMode() && add_d_mo.getBall().equals(getGameType())
                && add_d_mo.getAid().equals(getAid()) && add_d_mo.getGid().equals(getGid())) {
            for (TSOddsDetail addOddsDetail : add_d_mo.getOdds()) {
                addOddsDetail.setAid(add_d_mo.getAid());
                addOddsDetail.setGid(add_d_mo.getGid());
                // Each added odds is stamped with the response aid and gid before it is compared,
                // so entries stored later carry them too.
                boolean shouldAdd = true;
                for (TSOddsDetail preOddsDetail : exludeList) {
                    String addDetailId = addOddsDetail.getId() == null ? "" : addOddsDetail.getId();
                    String addDetailPlay = addOddsDetail.getPlay() == null ? "" : addOddsDetail.getPlay();
                    if (addDetailId.equals(preOddsDetail.getId()) && addDetailPlay.equals(preOddsDetail.getPlay())) {
                        // 玩法已經存在
                        shouldAdd = false;
                        break;
                    }
                }
                if (shouldAdd) {
                    exludeList.add(addOddsDetail);
                    updateSuccess = true;
                }
            }
        }
        if (updateSuccess)
            convertMoreDataToOddsItemList(add_d_mo.getAid(), add_d_mo.getGid());

        updateSuccess = updateSuccess && tsCache.put(R.string.ts_key_odds_more_list, exludeList);
        return updateSuccess;
    }

    /**
     * 更多玩法玩法刪除
     */
    public boolean setDelMore(MoreResp del_d_mo) {
        // Removes odds from the selected game's more list by id and play pair, using the same
        // checks as setUpdateMore.
        boolean updateSuccess = false;
        List<TSOddsDetail> exludeList = tsCache.isCacheExist(R.string.ts_key_odds_more_list) ? getMoreOddsList() : new ArrayList<>();
        boolean dateMatch = true;
        String dateStr = del_d_mo.getDate();
        if (dateStr != null) {
            if (IsMultiPass()) {
                if (dateStr.isEmpty() || !dateStr.equals(getCurrentMultiDate())) dateMatch = false;
            } else {
                if (!dateStr.isEmpty()) dateMatch = false;
            }
        }
        if (dateMatch && del_d_mo.getMode() == getMode() && del_d_mo.getBall().equals(getGameType())
                && del_d_mo.getAid().equals(getAid()) && del_d_mo.getGid().equals(getGid())) {
            for (TSOddsDetail deleteOddsDetail : del_d_mo.getOdds()) {
                deleteOddsDetail.setAid(del_d_mo.getAid());
                deleteOddsDetail.setGid(del_d_mo.getGid());
                for (TSOddsDetail preOddsDetail : exludeList) {
                    String deleteDetailId = deleteOddsDetail.getId() == null ? "" : deleteOddsDetail.getId();
                    String deleteDetailPlay = deleteOddsDetail.getPlay() == null ? "" : deleteOddsDetail.getPlay();
                    if (deleteDetailId.equals(preOddsDetail.getId()) && deleteDetailPlay.equals(preOddsDetail.getPlay())) {
                        // Removing from the list being iterated is only tolerated because the
                        // break leaves the loop at once; without it the next step of the enhanced
                        // for would throw ConcurrentModificationException.
                        exludeList.remove(preOddsDetail);
                        updateSuccess = true;
                        break;
                    }
                }
            }
        }

        if (updateSuccess)
            convertMoreDataToOddsItemList(del_d_mo.getAid(), del_d_mo.getGid());

        updateSuccess = updateSuccess && tsCache.put(R.string.ts_key_odds_more_list, exludeList);
        return updateSuccess;
    }

    /**
     * 保存進賽事列表第一頁的全部賽事
     */
    public boolean setFirstLeagueDetails(List<TSLeagueDetail> leagueDetails, boolean isNew) {


        // With isNew the stored list is replaced; otherwise the incoming leagues are appended
        // after a copy of the stored ones, without removing duplicates.
        List<TSLeagueDetail> leagueDetailList = isNew ? new ArrayList<>() : new ArrayList<>(getLeagueDetailList());
        try {
            // A null leagueDetails throws here and is caught, so the stored or empty list is saved
            // unchanged and the result still reflects the put.
            leagueDetailList.addAll(leagueDetails);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Writes only the league list; the game detail map and the item rows stay stale until
        // convertCtDataToOddsItemList runs.
        return tsCache.put(R.string.ts_key_league_detail_list, leagueDetailList);
    }

    /**
     * 轉換基礎資料至 ItemList 供 Adapter 使用
     */
    public void convertCtDataToOddsItemList(RecycleLeagueAdapter recycleLeagueAdapter, boolean changeSortType) {
        // Rebuilds three cache entries from the checked leagues: the flat row list, the aid<@>gid
        // game map, and the map of odds groups for each row. Prior rows are read only to keep each
        // league's expanded or collapsed state.
        Constant.LOGGER_TS.debug("<<<<< convert ct data to odds item list start >>>>>");

        // 先清空 GameDetailMap
        tsCache.remove(R.string.ts_key_game_detail_map);

        // The game detail map was removed just before this, so it ends up holding only games that
        // pass the filter below; getGameByGid and setUpdateGame then find only displayed games.
        List<TSOddsItem> class3List = new ArrayList<>();
        Map<String, List<TSOddsDetail>> oddsDetailMapMore = new HashMap<>();

        List<TSOddsItem> oddsItemList = null;

        // Prior rows come from the adapter when one is given, else from the cache; they may be
        // null when neither exists.
        if (recycleLeagueAdapter == null) {
            oddsItemList = (List<TSOddsItem>) tsCache.get(R.string.ts_key_odds_item_list);
        } else {
            oddsItemList = recycleLeagueAdapter.getDatas();
        }
        // 紀錄原本的 ItemList 各 Item 是否收合或展開
        Map<String, Boolean> ItemShowMoreExpandMap = new HashMap<>();
        // A sort-type change discards the saved states, so every league is shown expanded again.
        if (!changeSortType && oddsItemList != null) {
            for (TSOddsItem tsOddsItem : oddsItemList) {
                if (tsOddsItem.getItemType() == TSOddsItem.ITEM_TYPE_LEAGUE) {
                    ItemShowMoreExpandMap.put(tsOddsItem.getItemKey(), tsOddsItem.getShowChilds());
                }
            }
        }

        // 將 聯盟 賽事 取出
        List<TSLeagueDetail> leagueDetails = getLeagues();
        // getLeagues returns only the leagues marked checked, in the order of the saved league
        // list; it also rewrites the league map through updateLeaguesList.
        for (TSLeagueDetail leagueDetail : leagueDetails) {
            // convert deg1
            TSOddsItem deg1 = new TSOddsItem(TSOddsItem.ITEM_TYPE_LEAGUE, leagueDetail.getAid(), null);
            if (ItemShowMoreExpandMap.containsKey(leagueDetail.getAid())) {
                deg1.setShowChilds(ItemShowMoreExpandMap.get(leagueDetail.getAid()));
            } else {
                deg1.setShowChilds(true);
            }
            List<TSOddsItem> deg2List = new ArrayList<>();
            // Returns the league's own game list, so the sort below reorders the stored games in
            // place.
            List<TSGameDetail> gameDetails = getGames(leagueDetail.getAid());

            int countGameDetail = 0;
            // 賽程sort
            Collections.sort(gameDetails);
            // Insertion-ordered, so game rows follow the sorted game order.
            Map<String, TSGameDetail> filteredGameDetailMap = new LinkedHashMap<>();
            String gameType = getGameType();

            for (TSGameDetail tsGameDetail : gameDetails) {
                // 過濾
                tsGameDetail.switchWithZc();
                // For these ball types a game is shown only when it has odds; for the others a
                // positive more count alone is enough.
                if (gameType.equals(BallTyp.IceHockey.toString()) || gameType.equals(BallTyp.Volleyball.toString()) || gameType.equals(BallTyp.Badminton.toString())
                        || gameType.equals(BallTyp.Tennis.toString()) || gameType.equals(BallTyp.Esports.toString()) || gameType.equals(BallTyp.PingPong.toString())
                        || gameType.equals(BallTyp.Billiardball.toString()) || gameType.equals(BallTyp.Boxing.toString()) || gameType.equals(BallTyp.Olympic.toString())) {
                    if (tsGameDetail.getOdds().size() > 0)
                        filteredGameDetailMap.put(leagueDetail.getAid() + SPIRIT_UNIT + tsGameDetail.getGid(), tsGameDetail);
                } else {
                    if ((tsGameDetail.getMore() != null && tsGameDetail.getMore() > 0) || (tsGameDetail.getOdds() != null && tsGameDetail.getOdds().size() > 0))
                        filteredGameDetailMap.put(leagueDetail.getAid() + SPIRIT_UNIT + tsGameDetail.getGid(), tsGameDetail);
                }
            }
            // 儲存聯盟下所有賽程
            Map<String, TSGameDetail> gameDetailMap = getGameDetailMap();
            // The map is read, extended and written back once for each league, so after the loop
            // it holds the games of all checked leagues.
            gameDetailMap.putAll(filteredGameDetailMap);
            tsCache.put(R.string.ts_key_game_detail_map, gameDetailMap);

            // Each game adds one game row followed by one odds row for each group from
            // getGameOddsNormal. For example, a league with two games, where the first has 3
            // groups and the second has none but more = 5, gets countGameDetail = (1 + 3) + (1 +
            // 1) = 6, with game child counts of 3 and 1.
            for (Map.Entry<String, TSGameDetail> entry : filteredGameDetailMap.entrySet()) {
                countGameDetail++;
                // Game and odds rows take the league row as parent, and odds rows do not point to
                // their game row.
                TSOddsItem deg2 = new TSOddsItem(TSOddsItem.ITEM_TYPE_GAME, entry.getKey(), deg1);

                deg2List.add(deg2);

                // deg3 convert
                Map<String, List<TSOddsDetail>> gameOddsMap = getGameOddsNormal(entry.getKey());
                // Collects the odds groups of every shown game; the collected map is stored under
                // ts_key_odds_detail_map and looked up by getOddsById.
                oddsDetailMapMore.putAll(gameOddsMap);
                int countDeg2 = 0;
                for (Map.Entry<String, List<TSOddsDetail>> entryList : gameOddsMap.entrySet()) {
                    countGameDetail++;
                    countDeg2++;
                    TSOddsItem deg3 = new TSOddsItem(TSOddsItem.ITEM_TYPE_ODDS, entryList.getKey(), deg1);
                    deg2List.add(deg3);
                }

                // A game with no normal groups but a positive more count gets one odds row with an
                // empty key.
                if (gameOddsMap.size() == 0 && entry.getValue().getMore() > 0) {
                    countGameDetail++;
                    countDeg2++;
                    TSOddsItem deg3 = new TSOddsItem(TSOddsItem.ITEM_TYPE_ODDS, "", deg1);
                    deg2List.add(deg3);
                }
                deg2.setChildCount(countDeg2);
            }
            // Leagues with no shown game are dropped; the children are always kept in the
            // sub-list, but they are added to the flat list only when the league is expanded,
            // which is what expandOddsItemListAtPosition relies on.
            if (countGameDetail > 0) {
                deg1.setChildCount(countGameDetail);
                deg1.setSubList(deg2List);
                class3List.add(deg1);
                if (deg1.getShowChilds())
                    class3List.addAll(deg2List);
            }


        }

        tsCache.put(R.string.ts_key_odds_item_list, class3List);

        // Prunes the old pk pl entries against the odds just grouped, before the odds map is
        // stored.
        updateOldPkMap(oddsDetailMapMore);

        tsCache.put(R.string.ts_key_odds_detail_map, oddsDetailMapMore);

        Constant.LOGGER_TS.debug("<<<<< convert ct data to odds item list end >>>>>");
    }

    /**
     * 更多玩法基礎資料轉換
     */
    public void convertMoreDataToOddsItemList(String aid, String gid) {
        // Builds one row per top-level group of the selected game's more odds, carries over each
        // row's expanded state by item key, and stores the sorted rows.
        List<TSOddsMoreItem> tsOddsMoreItems = new ArrayList<>();
        // getGameOddsMore regroups the stored more-odds list and also caches the result under
        // ts_key_odds_more_map.
        LinkedHashMap<String, Map<String, List<TSOddsDetail>>> tempMap = getGameOddsMore();
        // 對應主賽事
        getGameByGid(aid, gid);
        String TAG = "convertMoreDataToOddsItemList -----------";
        Constant.LOGGER_TS.debug(TAG);
        List<TSOddsMoreItem> tempTsOddsMoreItems = getOddsMoreItemList();
        for (Map.Entry<String, Map<String, List<TSOddsDetail>>> entry : tempMap.entrySet()) {
            TSOddsMoreItem tsOddsMoreItem = new TSOddsMoreItem(entry.getKey());

            // Linear search of the previous rows for each new group; keys that did not exist
            // before keep the default state of TSOddsMoreItem.
            for (TSOddsMoreItem tempOddsMoreItem : tempTsOddsMoreItems) {
                if (tempOddsMoreItem.getItemKey().equals(tsOddsMoreItem.getItemKey())) {
                    // 沿用原本的展開狀態
                    tsOddsMoreItem.setShowChilds(tempOddsMoreItem.getShowChilds());
                    break;
                }
            }
            tsOddsMoreItems.add(tsOddsMoreItem);
        }
        // Uses the natural ordering of TSOddsMoreItem, so row order does not depend on group
        // insertion order.
        Collections.sort(tsOddsMoreItems);
        tsCache.put(R.string.ts_key_odds_more_item_list, tsOddsMoreItems);
    }

    /**
     * 存全部單雙投注單
     */
    private boolean setTopDsMenu(List<SportMenu> sportMenuList) {
        // A null list means "no change" and returns true, so updateMenu's chain continues.
        if (sportMenuList == null) return true;
        try {
            return tsCache.put(R.string.ts_key_top_ds_menu, sportMenuList);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 存全部滾球投注單
     */
    private boolean setTopZdMenu(List<SportMenu> sportMenuList) {
        // Same null rule as setTopDsMenu, for the ZD menu.
        if (sportMenuList == null) return true;
        try {
            return tsCache.put(R.string.ts_key_top_zd_menu, sportMenuList);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 存串輯菜單列表
     */
    private boolean setPassMenuList(List<PassMenu> passMenuList) {
        // Same null rule, for the multi-pass menu, which is a list of per-date menus.
        if (passMenuList == null) return true;
        try {
            return tsCache.put(R.string.ts_key_pass_menu, passMenuList);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public List<PassMenu> getPassMenuList() {
        return tsCache.isCacheExist(R.string.ts_key_pass_menu) ? (List<PassMenu>) tsCache.get(R.string.ts_key_pass_menu) : new ArrayList<>();
    }

    /**
     * In multi-pass, returns the sports of the pass menu whose date equals the current date; no
     * matching date, or a mode other than DS or ZD, gives an empty list.
     */
    public List<SportMenu> getCurrentSportMenu() {
        // 是否是串輯
        boolean isMultiPass = IsMultiPass();
        if (isMultiPass) {
            for (PassMenu passMenu : getPassMenuList()) {
                if (passMenu.getDate().equals(getCurrentMultiDate())) {
                    return passMenu.getData();
                }
            }
        } else {
            int mode = getMode();
            if (mode == Mode.DS) {
                return getTopDsMenuList();
            } else if (mode == Mode.ZD) {
                return getTopZdMenuList();
            }
        }
        return new ArrayList<>();
    }

    /**
     * Same selection as getCurrentSportMenu, but over the snapshots taken by updateMenu before the
     * latest menu update.
     */
    public List<SportMenu> getPreSportMenu() {
        // 是否是串輯
        if (IsMultiPass()) {
            for (PassMenu passMenu : getPassMenuPreList()) {
                if (passMenu.getDate().equals(getCurrentMultiDate())) {
                    return passMenu.getData();
                }
            }
        } else {
            int mode = getMode();
            if (mode == Mode.DS) {
                return getTopDsMenuPreList();
            } else if (mode == Mode.ZD) {
                return getTopZdMenuPreList();
            }
        }
        return new ArrayList<>();
    }


    /**
     * 進賽事列表確保 History GameType 在已有的菜單中
     */
    public boolean checkCurrentGameTypeIsExist(List<SportMenu> menuList) {
        String gameType = getGameType();
        // No stored game type counts as existing; otherwise a null or empty menu means the type is
        // not there.
        if (gameType.isEmpty()) return true;
        boolean notExist = true;
        if (menuList != null && menuList.size() != 0) {
            for (SportMenu sportMenu : menuList) {
                if (sportMenu.getType().equals(gameType)) {
                    notExist = false;
                    break;
                }
            }
        }
        return !notExist;
    }

    /**
     * 進賽事列表更新前確保 History MultiPass date 在已有的菜單中
     */
    public boolean checkCurrentMultiPassDataIsExist() {
        // An empty current date (always the case outside multi-pass) counts as existing; otherwise
        // the date must appear in the pass menu.
        String multiDateStr = getCurrentMultiDate();
        if (multiDateStr.isEmpty()) return true;
        boolean notExist = true;
        for (PassMenu passMenu : getPassMenuList()) {
            if (passMenu.getDate().equals(multiDateStr)) {
                notExist = false;
                break;
            }
        }
        return !notExist;
    }

    /**
     * 保存更多玩法賠率列表
     */
    private boolean setMoreOddsList(List<TSOddsDetail> moreOddsList, String aid, String gid) {
        // Stamps each odds with the selected aid and gid so the grouping and matching later can
        // rely on them; a null list throws and is caught, returning false.
        try {
            for (TSOddsDetail tsOddsDetail : moreOddsList) {
                tsOddsDetail.setAid(aid);
                tsOddsDetail.setGid(gid);
            }
            return tsCache.put(R.string.ts_key_odds_more_list, moreOddsList);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Other methods read this list, change it and put it back, so any change must end with a put
     * to persist.
     */
    public List<TSOddsDetail> getMoreOddsList() {
        return tsCache.isCacheExist(R.string.ts_key_odds_more_list) ? (List<TSOddsDetail>) tsCache.get(R.string.ts_key_odds_more_list) : new ArrayList<>();
    }

    public boolean setMode(@Mode int mode) {
        // Any accepted mode, even the one already stored, empties the old pk pl map first.
        if (mode < 1) return false;
        Map<String, PkPlItem> pkPlItemMap = getOldPkPlMap();
        pkPlItemMap.clear();
        putOldPkPlMap(pkPlItemMap);
        return tsCache.put(R.string.ts_key_mode, mode);
    }

    @Mode
    public int getMode() {
        // Multi-pass overrides the stored value; for example, a stored ZD (2) with multi-pass on
        // reads back as DS (1).
        return (IsMultiPass()) ? Mode.DS : (tsCache.isCacheExist(R.string.ts_key_mode)) ? (int) tsCache.get(R.string.ts_key_mode) : Mode.DS;
    }

    public void setTempMode(@Mode int mode) {
        // Stored under its own key; getMode never reads it.
        tsCache.put(R.string.ts_key_temp_mode, mode);
    }

    /**
     * Defaults to DS when never set.
     */
    public int getTempMode() {
        return (tsCache.isCacheExist(R.string.ts_key_temp_mode)) ? (int) tsCache.get(R.string.ts_key_temp_mode) : Mode.DS;
    }

    /**
     * 存 aid 並清空 gid
     */
    public boolean setAid(String aid) {
        // A null or empty aid returns false and leaves the stored gid as it was; a valid aid
        // blanks the gid so a gid from another league is never paired with the new aid.
        if (aid == null || aid.isEmpty()) return false;
        // 清空 gid
        tsCache.put(R.string.ts_key_gid, "");
        return tsCache.put(R.string.ts_key_aid, aid);
    }

    /**
     * An empty string means no league is selected; the aid checks in the more handlers compare
     * against it.
     */
    public String getAid() {
        return tsCache.isCacheExist(R.string.ts_key_aid) ? (String) tsCache.get(R.string.ts_key_aid) : "";
    }

    /**
     * 存 gid
     */
    public boolean setGid(String gid) {
        // A null or empty gid is rejected, so the gid blanked by setAid stays "" until a real one
        // arrives.
        if (gid == null || gid.isEmpty()) return false;
        return tsCache.put(R.string.ts_key_gid, gid);
    }

    public String getGid() {
        return tsCache.isCacheExist(R.string.ts_key_gid) ? (String) tsCache.get(R.string.ts_key_gid) : "";
    }

    /**
     * A null or empty type is rejected and the previous type stays stored.
     */
    public boolean setGameType(String gameType) {
        if (gameType == null || gameType.isEmpty()) return false;
        return tsCache.put(R.string.ts_key_game_type, gameType);
    }

    /**
     * Stored without validation; an empty string makes getOtherGameType() fall back to the current
     * game type.
     */
    public void setOtherGameType(String oGameType) {
        tsCache.put(R.string.ts_key_other_game_type, oGameType);
    }

    /**
     * Plain field; not part of the cache.
     */
    public void setTitleGroupType(int titleGroupType) {
        this.titleGroupType = titleGroupType;
    }

    public int getTitleGroupType() {
        return titleGroupType;
    }

    /**
     * An empty string when unset; many checks above treat "" as "no type chosen".
     */
    public String getGameType() {
        return tsCache.isCacheExist(R.string.ts_key_game_type) ? (String) tsCache.get(R.string.ts_key_game_type) : "";
    }

    public String getOtherGameType() {
        if (tsCache.isCacheExist(R.string.ts_key_other_game_type)) {
            String gameType = (String) tsCache.get(R.string.ts_key_other_game_type);
            // An empty stored value is ignored in favour of the current game type.
            if (!gameType.equals("")) return gameType;
        }
        return getGameType();
    }

    /**
     * Returns the given type if the current menu lists it, else the first menu entry. For example,
     * a menu [X, Y] with "Y" gives "Y" and with "Z" gives "X"; an empty menu gives "".
     */
    public String getOtherGameType(String gameType) {
        List<SportMenu> menuList = new ArrayList<>(getCurrentSportMenu());
        String currentGameType = (menuList.size() > 0) ? menuList.get(0).getType() : "";
        if (!gameType.isEmpty()) {
            for (SportMenu sportMenu : menuList) {
                if (gameType.equals(sportMenu.getType())) {
                    currentGameType = gameType;
                    break;
                }
            }
        }
        return currentGameType;
    }

    public String getCurrentGameType(List<SportMenu> menuList) {
        String gameType = getGameType();
        // Defaults to the first menu entry, or to the stored type when the menu is empty; the
        // stored type wins only if the menu lists it.
        String currentGameType = (menuList.size() > 0) ? menuList.get(0).getType() : gameType;

        for (SportMenu sportMenu : menuList) {
            if (sportMenu.getType().equals(gameType)) {
                currentGameType = gameType;
                break;
            }
        }
        return currentGameType;
    }

    /**
     * Same rule as getCurrentGameType, applied to the sports of one pass menu.
     */
    public String getMultiGameType(PassMenu passMenu) {
        String gameType = getGameType();
        String currentGameType = (passMenu.getData().size() > 0) ? passMenu.getData().get(0).getType() : gameType;

        for (SportMenu sportMenu : passMenu.getData()) {
            if (gameType.equals(sportMenu.getType())) {
                currentGameType = gameType;
                break;
            }
        }
        return currentGameType;
    }


    public void setIsMultiPass(boolean isMultiPass) {
        tsCache.put(R.string.ts_key_is_multi_pass, isMultiPass);
        // Leaving multi-pass also blanks the stored date; entering it keeps whatever date was
        // stored before.
        if (!isMultiPass) tsCache.put(R.string.ts_key_multi_date, "");
    }

    /**
     * Defaults to false when never set.
     */
    public boolean IsMultiPass() {
        return (tsCache.isCacheExist(R.string.ts_key_is_multi_pass)) ? (boolean) tsCache.get(R.string.ts_key_is_multi_pass) : false;
    }

    public void setCurrentMultiDate(String date) {
        tsCache.put(R.string.ts_key_multi_date, date);
    }

    public String getCurrentMultiDate() {
        // Outside multi-pass this is "" even if a date is still stored, so date checks then expect
        // empty dates.
        return (IsMultiPass() && tsCache.isCacheExist(R.string.ts_key_multi_date)) ? (String) tsCache.get(R.string.ts_key_multi_date) : "";

    }

    /**
     * Full DS menu as last stored by updateMenu.
     */
    public List<SportMenu> getTopDsMenuList() {
        return tsCache.isCacheExist(R.string.ts_key_top_ds_menu) ? (List<SportMenu>) tsCache.get(R.string.ts_key_top_ds_menu) : new ArrayList<>();
    }

    public List<SportMenu> getTopZdMenuList() {
        return tsCache.isCacheExist(R.string.ts_key_top_zd_menu) ? (List<SportMenu>) tsCache.get(R.string.ts_key_top_zd_menu) : new ArrayList<>();
    }

    /**
     * The source for getLeagueDetailMap, setFirstLeagueDetails and both list writers.
     */
    private List<TSLeagueDetail> getLeagueDetailList() {
        return tsCache.isCacheExist(R.string.ts_key_league_detail_list) ? (List<TSLeagueDetail>) tsCache.get(R.string.ts_key_league_detail_list) : new ArrayList<>();
    }

    /**
     * Snapshot taken by updateMenu before the DS menu was replaced.
     */
    public List<SportMenu> getTopDsMenuPreList() {
        return tsCache.isCacheExist(R.string.ts_key_top_ds_menu_pre) ? (List<SportMenu>) tsCache.get(R.string.ts_key_top_ds_menu_pre) : new ArrayList<>();
    }

    public List<SportMenu> getTopZdMenuPreList() {
        return tsCache.isCacheExist(R.string.ts_key_top_zd_menu_pre) ? (List<SportMenu>) tsCache.get(R.string.ts_key_top_zd_menu_pre) : new ArrayList<>();
    }

    /**
     * Snapshot of the multi-pass menus taken by updateMenu.
     */
    public List<PassMenu> getPassMenuPreList() {
        return tsCache.isCacheExist(R.string.ts_key_pass_menu_pre) ? (List<PassMenu>) tsCache.get(R.string.ts_key_pass_menu_pre) : new ArrayList<>();
    }

    /**
     * 只保留仍在 leagueDetailMap 中的聯盟並排序後存回
     */
    private boolean setLeagueDetailList(Map<String, TSLeagueDetail> leagueDetailMap) {
        // Walks the stored list, so its order and objects are kept and map values are never added;
        // entries with a null aid are dropped.
        List<TSLeagueDetail> leagueDetailList = new ArrayList<>();
        List<TSLeagueDetail> preLeagueDetailList = getLeagueDetailList();
        for (TSLeagueDetail leagueDetail : preLeagueDetailList) {
            String aid = leagueDetail.getAid();
            if (aid == null) continue;
            if (!leagueDetailMap.containsKey(aid)) continue;
            leagueDetailList.add(leagueDetail);
        }
        // 排 sort
        List<TSLeagueDetail> sortedLeagueDetailList = TSLeagueSortUtil.getSortGamesLeagueList(getGameType(), leagueDetailList);
        // The filtered list is sorted by TSLeagueSortUtil for the current game type before it is
        // saved.
        return tsCache.put(R.string.ts_key_league_detail_list, sortedLeagueDetailList);
    }


    /**
     * 賽事新增後存回 leagueDetailList
     */
    private boolean setLeagueDetailListForAdd(Map<String, TSLeagueDetail> leagueDetailMap) {
        // Mutates the map it is given: leagues already stored are removed from it, so only new
        // leagues are left for the second pass.
        List<TSLeagueDetail> leagueDetailList = new ArrayList<>();
        List<TSLeagueDetail> preLeagueDetailList = getLeagueDetailList();
        // 確保原有的 League 順序
        for (TSLeagueDetail leagueDetail : preLeagueDetailList) {
            String aid = leagueDetail.getAid();
            if (aid == null) continue;
            if (!leagueDetailMap.containsKey(aid)) continue;
            leagueDetailList.add(leagueDetail);
            // Removing the aid here is what keeps the second loop from adding that league a second
            // time.
            leagueDetailMap.remove(aid);
        }
        // 再把新增的 加進來
        for (Map.Entry<String, TSLeagueDetail> entry : leagueDetailMap.entrySet()) {
            // New leagues come out in HashMap order, which has no fixed sequence; only the sort
            // below gives them a defined place.
            if (entry.getValue() != null)
                leagueDetailList.add(entry.getValue());
        }

        // 排 sort
        List<TSLeagueDetail> sortedLeagueDetailList = TSLeagueSortUtil.getSortGamesLeagueList(getGameType(), leagueDetailList);
        // Sorted with the same utility as setLeagueDetailList, so new and existing leagues end up
        // in one ordering.
        return tsCache.put(R.string.ts_key_league_detail_list, sortedLeagueDetailList);
    }

    /**
     * aid, LeagueDetail
     */
    public Map<String, TSLeagueDetail> getLeagueDetailMap() {
        // Keyed by aid; with duplicate aids the later entry wins, and a null aid becomes a null
        // key.
        List<TSLeagueDetail> leagueDetailList = new ArrayList<>(getLeagueDetailList());
        Map<String, TSLeagueDetail> leagueDetailMap = new HashMap<>();
        for (TSLeagueDetail leagueDetail : leagueDetailList) {
            leagueDetailMap.put(leagueDetail.getAid(), leagueDetail);
        }
        return leagueDetailMap;
    }

    /**
     * Order follows getLeaguesList, not the stored league list; only leagues whose check is true
     * and that are still stored are returned.
     */
    public List<TSLeagueDetail> getLeagues() {
        List<TSLeagueDetail> leagueDetailsNew = new ArrayList<>();
        Map<String, TSLeagueDetail> leagueDetailMap = getLeagueDetailMap();
        List<League> leagueList = getLeaguesList();
        for (League league : leagueList) {
            String aid = league.getAid();
            if (leagueDetailMap.containsKey(aid) && league.getCheck() != null && league.getCheck()) {
                leagueDetailsNew.add(leagueDetailMap.get(aid));
            }
        }
        return leagueDetailsNew;
    }

    /**
     * 轉換賽事初始資料
     */
    public List<League> updateLeaguesList() {
        // Builds the League entries for the stored leagues, reusing the saved entry for each aid
        // under the current key, and saves the result, so every call also writes the league map.
        List<League> leagueList = new ArrayList<>();
        List<TSLeagueDetail> leagueDetailList = new ArrayList<>(getLeagueDetailList());
        if (leagueDetailList.size() == 0) return leagueList;
        // For example, type "X" in mode 2 gives "X_2", while in multi-pass with date "d" the key
        // is "d_X"; each combination keeps its own saved list.
        String mapKey = (IsMultiPass()) ? getCurrentMultiDate() + "_" + getGameType() : getGameType() + "_" + getMode();
        Map<String, List<League>> sortLeagueMap = (tsCache.isCacheExist(R.string.ts_key_league_map)) ? (Map<String, List<League>>) tsCache.get(R.string.ts_key_league_map) : new HashMap<>();
        List<League> sortedLeagueList = sortLeagueMap.get(mapKey);
        // 過濾掉沒有賠率的賽事
        String gameType = getGameType();
        // No saved list for this key: every league with games is added as a fresh League.
        if (sortedLeagueList == null) {
            /**
             * 沒有第一次進來沒有 aid check 有的賽事全排
             */
            for (TSLeagueDetail leagueDetail : leagueDetailList) {
                // Leagues with a null game list are never listed.
                if (leagueDetail.getGame() == null) continue;
                // For these ball types a league is listed only if at least one game has odds; the
                // break stops after the first such game.
                if (gameType.equals(BallTyp.IceHockey.toString()) || gameType.equals(BallTyp.Volleyball.toString()) || gameType.equals(BallTyp.Badminton.toString())
                        || gameType.equals(BallTyp.Tennis.toString()) || gameType.equals(BallTyp.Esports.toString()) || gameType.equals(BallTyp.PingPong.toString())
                        || gameType.equals(BallTyp.Billiardball.toString()) || gameType.equals(BallTyp.Boxing.toString())|| gameType.equals(BallTyp.Olympic.toString())) {
                    for (TSGameDetail gameDetail : leagueDetail.getGame()) {
                        if (gameDetail.getOdds() == null || gameDetail.getOdds().size() <= 0) continue;
                        leagueList.add(new League().getLeague(leagueDetail));
                        break;
                    }
                } else {
                    // Other ball types list every league that has a game list, even when no game
                    // has odds.
                    leagueList.add(new League().getLeague(leagueDetail));
                }
            }
        } else {
            /**
             * 排序好有 Check 的賽事再加入 最新的賽事
             */
            for (TSLeagueDetail leagueDetail : leagueDetailList) {
                // A saved list exists: the order still follows the stored league list, and the
                // saved list only supplies the League object reused for each aid.
                if (leagueDetail.getGame() == null) continue;
                boolean isExist = true;
                // Same odds rule as the first pass; both branches break after the first game with
                // odds, so each league appears at most once.
                if (gameType.equals(BallTyp.IceHockey.toString()) || gameType.equals(BallTyp.Volleyball.toString()) || gameType.equals(BallTyp.Badminton.toString())
                        || gameType.equals(BallTyp.Tennis.toString()) || gameType.equals(BallTyp.Esports.toString()) || gameType.equals(BallTyp.PingPong.toString())
                        || gameType.equals(BallTyp.Billiardball.toString()) || gameType.equals(BallTyp.Boxing.toString()) || gameType.equals(BallTyp.Olympic.toString()) ) {
                    for (TSGameDetail gameDetail : leagueDetail.getGame()) {
                        if (gameDetail.getOdds() == null || gameDetail.getOdds().size() <= 0) continue;
                        isExist = true;
                        // getLeague on the saved object receives the fresh detail, so the reused
                        // entry is refreshed from the current data.
                        for (League league : sortedLeagueList) {
                            if (league.getAid() != null && league.getAid().equals(leagueDetail.getAid())) {
                                leagueList.add(league.getLeague(leagueDetail));
                                isExist = false;
                                break;
                            }
                        }
                        if (isExist) {
                            leagueList.add(new League().getLeague(leagueDetail));
                            break;
                        }
                        break;
                    }
                } else {
                    // For the other ball types each league with games is added once, reused if its
                    // aid was saved.
                    isExist = true;
                    for (League league : sortedLeagueList) {
                        if (league.getAid() != null && league.getAid().equals(leagueDetail.getAid())) {
                            leagueList.add(league.getLeague(leagueDetail));
                            isExist = false;
                            break;
                        }
                    }
                    if (isExist)
                        leagueList.add(new League().getLeague(leagueDetail));
                }
            }
        }

        // Overwrites the saved list for this key, so leagues that have disappeared are dropped
        // from it.
        setLeagueMap(leagueList);

        return leagueList;
    }

    public void setLeagueMap(List<League> leagueList) {
        // Uses the same key rule as updateLeaguesList, so both read and write the same slot.
        String mapKey = (IsMultiPass()) ? getCurrentMultiDate() + "_" + getGameType() : getGameType() + "_" + getMode();
        Map<String, List<League>> sortLeagueMap = (tsCache.isCacheExist(R.string.ts_key_league_map)) ? (Map<String, List<League>>) tsCache.get(R.string.ts_key_league_map) : new HashMap<>();
        sortLeagueMap.put(mapKey, leagueList);
        tsCache.put(R.string.ts_key_league_map, sortLeagueMap);
    }

    public List<League> getLeaguesList() {
        // Not a plain read: each call rebuilds the league list and rewrites the league map.
        return updateLeaguesList();
    }

    public List<TSGameDetail> getGames(String aid) {
        Map<String, TSLeagueDetail> leagueDetailMap = getLeagueDetailMap();
        // Returns an empty list for an unknown aid, but the league's own game list (possibly null)
        // for a known one.
        return (!leagueDetailMap.containsKey(aid)) ? new ArrayList<>() : leagueDetailMap.get(aid).getGame();
    }

    public TSGameDetail getGameByGid(String aid, String gid) {
        Map<String, TSGameDetail> gameDetailMap = getGameDetailMap();
        // Keyed as aid<@>gid; null means the game did not pass the last row conversion.
        String gameMapKey = aid + SPIRIT_UNIT + gid;
        if (gameDetailMap.containsKey(gameMapKey)) {
            return gameDetailMap.get(gameMapKey);
        }
        return null;
    }

    public TSGameDetail getGameByItemKey(String itemKey) {
        Map<String, TSGameDetail> gameDetailMap = getGameDetailMap();
        // Item keys of game rows are these same aid<@>gid strings.
        if (gameDetailMap.containsKey(itemKey)) {
            return gameDetailMap.get(itemKey);
        }
        return null;
    }

    /**
     * aid + <@> + gid, GameDetail
     */
    private Map<String, TSGameDetail> getGameDetailMap() {
        // Holds only games shown by the last convertCtDataToOddsItemList, plus updates from
        // setUpdateGame and setGameByGid.
        return tsCache.isCacheExist(R.string.ts_key_game_detail_map) ? (Map<String, TSGameDetail>) tsCache.get(R.string.ts_key_game_detail_map) : new HashMap<>();
    }

    public List<TSOddsDetail> getOddsById(String oddsId) {
        Map<String, List<TSOddsDetail>> oddsDetailMap = getOddsDetailMap();
        // Keys are the normal group keys built by groupByNaNbStr; null for an unknown key.
        if (oddsDetailMap.containsKey(oddsId)) {
            return oddsDetailMap.get(oddsId);
        }
        return null;
    }

    private Map<String, List<TSOddsDetail>> getOddsDetailMap() {
        // Written only at the end of convertCtDataToOddsItemList.
        return tsCache.isCacheExist(R.string.ts_key_odds_detail_map) ? (Map<String, List<TSOddsDetail>>) tsCache.get(R.string.ts_key_odds_detail_map) : new HashMap<>();
    }

    public List<TSOddsDetail> getGameOddsAll(String itemKey) {
        Map<String, TSGameDetail> gameDetailMap = getGameDetailMap();
        // Returns an empty list for an unknown item key.
        if (gameDetailMap.containsKey(itemKey)) {
            TSGameDetail game = gameDetailMap.get(itemKey);
            List<TSOddsDetail> odds = game.getOdds();
            // Sorts the game's own odds list in place, so the stored game keeps the new order.
            Collections.sort(odds);
            // For example, "A1<@>G9" splits into aid "A1" and gid "G9"; each odds is then stamped
            // with them and with the game's team and ct fields.
            String[] aidAndGid = itemKey.split(SPIRIT_UNIT);
            for (TSOddsDetail tsOddsDetail : odds) {
                tsOddsDetail.switchWithZc();
                tsOddsDetail.setAid(aidAndGid[0]);
                tsOddsDetail.setGid(aidAndGid[1]);
                tsOddsDetail.setTa(game.getTa());
                tsOddsDetail.setTb(game.getTb());
                tsOddsDetail.setCt(game.getCt());
            }
            return odds;
        }
        return new ArrayList<>();
    }

    public LinkedHashMap<String, List<TSOddsDetail>> getGameOddsNormal(String itemKey) {
        // The odds arrive sorted and stamped by getGameOddsAll, so each group key can use their
        // aid and gid.
        List<TSOddsDetail> allOddsDetailList = getGameOddsAll(itemKey);
        // aid + gid + NanbStr + index
        LinkedHashMap<String, List<TSOddsDetail>> oddsMap = new LinkedHashMap<>();
        // Every odds starts at index 0; groupByNaNbStr moves it to a higher index on a clash.
        for (TSOddsDetail tsOddsDetail : allOddsDetailList) {
            groupByNaNbStr(oddsMap, tsOddsDetail, 0);
        }
        // 移除只有單一 SY 玩法的分組
        Map<String, List<TSOddsDetail>> sYMap = new LinkedHashMap<>(oddsMap);
        // Iterates a copy so entries can be removed from oddsMap while looping.
        Iterator<Map.Entry<String, List<TSOddsDetail>>> iterator = sYMap.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, List<TSOddsDetail>> tmpEntry = iterator.next();
            // A group whose only odds is an SY play is dropped, so no row is made for it.
            if (tmpEntry.getValue().size() == 1 && tmpEntry.getValue().get(0).getPlay().equals(PlayType.SY.toString())) {
                oddsMap.remove(tmpEntry.getKey());
            }
        }
        return oddsMap;
    }

    private void groupById(LinkedHashMap<String, List<TSOddsDetail>> oddsMap, TSOddsDetail tsOddsDetail, int index) {
        // Key is aid_gid_id_index, e.g. "A_G_7_0" for id "7" at index 0.
        String matchId = tsOddsDetail.getAid() + "_" + tsOddsDetail.getGid() + "_" + tsOddsDetail.getId() + "_" + index;
        // Because the key already contains the id, any list found under it holds that id, so the
        // odds is appended to it.
        if (oddsMap.containsKey(matchId)) {
            boolean shouldNext = false;
            for (TSOddsDetail odds : oddsMap.get(matchId)) {
                if (odds.getId().equals(tsOddsDetail.getId())) {
                    shouldNext = true;
                    break;
                }
            }
            if (!shouldNext) {
                groupById(oddsMap, tsOddsDetail, index + 1);
            } else {
                oddsMap.get(matchId).add(tsOddsDetail);
            }

        } else {
            List<TSOddsDetail> tsOddsDetailList = new ArrayList<>();
            tsOddsDetailList.add(tsOddsDetail);
            oddsMap.put(matchId, tsOddsDetailList);
        }
    }

    private void groupByNaNbStr(LinkedHashMap<String, List<TSOddsDetail>> oddsMap, TSOddsDetail tsOddsDetail, int index) {
        // Key concatenates aid, gid, the NanbStr value and the index with no separator.
        String matchId = tsOddsDetail.getAid() + tsOddsDetail.getGid() + tsOddsDetail.getNanbStr() + index;
        if (oddsMap.containsKey(matchId)) {
            boolean shouldNext = false;
            for (TSOddsDetail odds : oddsMap.get(matchId)) {
                // A clash means the group already holds another odds with the same play and cc;
                // for example, two RF lines with cc 0 and ids 7 and 8 sharing a NanbStr land in
                // index 0 and index 1.
                if (odds.getPlay().equals(tsOddsDetail.getPlay()) && odds.getCc().equals(tsOddsDetail.getCc()) && !odds.getId().equals(tsOddsDetail.getId())) {
                    shouldNext = true;
                    break;
                }
            }
            // Tries the next index until it finds a free key or a group without a clash, so each
            // group holds at most one id per play and cc pair.
            if (shouldNext) {
                groupByNaNbStr(oddsMap, tsOddsDetail, index + 1);
            } else {
                oddsMap.get(matchId).add(tsOddsDetail);
            }

        } else {
            List<TSOddsDetail> tsOddsDetailList = new ArrayList<>();
            tsOddsDetailList.add(tsOddsDetail);
            oddsMap.put(matchId, tsOddsDetailList);
        }
    }

    private void groupByGameMapKey(LinkedHashMap<String, List<TSOddsDetail>> oddsMap, TSOddsDetail tsOddsDetail, String mapKey, int index) {
        // Key is the game map key followed by "_index_" and the index.
        String matchId = mapKey + "_index_" + index;
        if (oddsMap.containsKey(matchId)) {
            boolean shouldNext = false;
            for (TSOddsDetail odds : oddsMap.get(matchId)) {
                if (odds.getPlay().equals(tsOddsDetail.getPlay()) && odds.getCc().equals(tsOddsDetail.getCc()) && !odds.getId().equals(tsOddsDetail.getId())) {
                    shouldNext = true;
                    break;
                }
            }
            if (shouldNext) {
                groupByGameMapKey(oddsMap, tsOddsDetail, mapKey, index + 1);
            } else {
                // Joining an existing group requires a and b both non-empty and above zero, e.g.
                // "0.95" and "0.9"; the first odds of a new group is added without this check.
                if (!tsOddsDetail.getA().isEmpty() && Double.parseDouble(tsOddsDetail.getA()) > 0
                        && !tsOddsDetail.getB().isEmpty() && Double.parseDouble(tsOddsDetail.getB()) > 0)
                    oddsMap.get(matchId).add(tsOddsDetail);
            }
        } else {
            List<TSOddsDetail> tsOddsDetailList = new ArrayList<>();
            tsOddsDetailList.add(tsOddsDetail);
            oddsMap.put(matchId, tsOddsDetailList);
        }
    }

    /**
     * Map<PlayType + <@> + apn + <@> + pj + <@> + apx + <@> + grp + <@> + amk, Map<分組 key, List<OddsDetail>>>
     */
    public LinkedHashMap<String, Map<String, List<TSOddsDetail>>> getGameOddsMore() {
        // Groups the stored more-odds list into a two-level map, top-level row key to sub-group
        // key to odds. Each odds is routed by play, cc, pj and grp into the main groups, one of
        // nine per-cc maps, or the combined Q list.
        List<TSOddsDetail> adsQQQ = new ArrayList<>();
        LinkedHashMap<String, List<TSOddsDetail>> sc0OddsMapMore = new LinkedHashMap<>();
        LinkedHashMap<String, List<TSOddsDetail>> sc1OddsMapMore = new LinkedHashMap<>();
        LinkedHashMap<String, List<TSOddsDetail>> sc0speOddsMapMore = new LinkedHashMap<>();
        LinkedHashMap<String, List<TSOddsDetail>> sc1speOddsMapMore = new LinkedHashMap<>();
        LinkedHashMap<String, List<TSOddsDetail>> sc2OddsMapMore = new LinkedHashMap<>();
        LinkedHashMap<String, List<TSOddsDetail>> sc11OddsMapMore = new LinkedHashMap<>();
        LinkedHashMap<String, List<TSOddsDetail>> sc12OddsMapMore = new LinkedHashMap<>();
        LinkedHashMap<String, List<TSOddsDetail>> sc13OddsMapMore = new LinkedHashMap<>();
        LinkedHashMap<String, List<TSOddsDetail>> sc14OddsMapMore = new LinkedHashMap<>();

        LinkedHashMap<String, Map<String, List<TSOddsDetail>>> oddsMapMore = new LinkedHashMap<>();
        LinkedHashMap<String, Map<String, List<TSOddsDetail>>> oddsMapMoreReturn = new LinkedHashMap<>();

        // Each odds is switched in place through switchWithZc before it is classified.
        List<TSOddsDetail> exludeList = (tsCache.isCacheExist(R.string.ts_key_odds_more_list)) ? (List<TSOddsDetail>) tsCache.get(R.string.ts_key_odds_more_list) : new ArrayList<>();
        String gameType = getGameType();
        for (TSOddsDetail tsOddsDetail : exludeList) {
            tsOddsDetail.switchWithZc();
            String mapKey = tsOddsDetail.getPlay();
            int subCc = tsOddsDetail.getCc();
            int subPj = tsOddsDetail.getPj();
            String subApn = tsOddsDetail.getApn();
            // Null grp and apx become 0, so they show up as 0 in group keys.
            int subGr = 0;
            if (tsOddsDetail.getGrp() != null) {
                subGr = tsOddsDetail.getGrp();
            }
            int subApx = 0;
            if (tsOddsDetail.getApx() != null) {
                subApx = tsOddsDetail.getApx();
            }
            // 種類
            String subAmk = tsOddsDetail.getAmk();

            boolean isAdd = false;

            // A BD key gets its cc appended, e.g. BD with cc 3 becomes "BD_3", so each cc forms
            // its own group.
            if (mapKey.equals(PlayType.BD.toString())) {
                mapKey += "_" + tsOddsDetail.getCc();
            } else if (mapKey.equals(PlayType.Q1.toString()) && tsOddsDetail.getCc() == 8) {
                adsQQQ.add(tsOddsDetail);
                isAdd = true;
            } else if (mapKey.equals(PlayType.Q2.toString()) && tsOddsDetail.getCc() == 8) {
                adsQQQ.add(tsOddsDetail);
                isAdd = true;
            } else if (mapKey.equals(PlayType.Q3.toString()) && tsOddsDetail.getCc() == 8) {
                adsQQQ.add(tsOddsDetail);
                isAdd = true;
            } else if (
                    (
                            mapKey.equals(PlayType.RF.toString())
                                    || mapKey.equals(PlayType.DX.toString())
                                    || mapKey.equals(PlayType.DY.toString())
                                    || mapKey.equals(PlayType.DS.toString())
                                    || mapKey.equals(PlayType.SY.toString())
                    )
                            && (
                            subPj == 10
                                    || subPj == 20
                                    || subPj == 30
                                    || subPj == 40
                                    || subPj == 50
                                    || subPj == 60
                                    || subPj == 70
                                    || subPj == 101
                                    || subPj == 102
                                    || subPj == 103
                                    || subPj == 104
                                    || subPj == 105
                                    || subPj == 106
                                    || subPj == 107
                                    || subPj == 108
                    )
            ) {
                // For the listed pj values, the label is taken from the "||"-separated apn at
                // INDEX_OF_MULTI_LAUNAGE, with the pj name added after " - ", or the pj name alone
                // when apn is empty. Such odds share the "RFDXDYDS" key.
                if (subApn.length() > 0)
                    subApn = subApn.split("\\|\\|")[TSMainActivity.INDEX_OF_MULTI_LAUNAGE] + " - " + TSGetResourcesUtil.getBellingPjbjName(String.valueOf(subPj));
                else
                    subApn = TSGetResourcesUtil.getBellingPjbjName(String.valueOf(subPj));
                mapKey = "RFDXDYDS";
            } else if (
                    (
                            mapKey.equals(PlayType.RF.toString())
                                    || mapKey.equals(PlayType.DX.toString())
                                    || mapKey.equals(PlayType.DY.toString())
                                    || mapKey.equals(PlayType.DS.toString())
                                    || mapKey.equals(PlayType.SY.toString())
                    )
                            && (
                            subCc == 0
                                    || subCc == 1
                    )
                            && subApn.length() == 0
            ) {
                // RF/DX/DY/DS/SY with cc 0 or 1 and an empty apn go to the two cc maps; isAdd
                // keeps them out of the main grouping.
                if (subCc == 0) {
                    groupById(sc0OddsMapMore, tsOddsDetail, 0);
                } else if (subCc == 1) {
                    groupById(sc1OddsMapMore, tsOddsDetail, 0);
                }
                isAdd = true;
            } else if (
                    (
                            mapKey.equals(PlayType.RF.toString())
                                    || mapKey.equals(PlayType.DX.toString())
                                    || mapKey.equals(PlayType.DY.toString())
                                    || mapKey.equals(PlayType.DS.toString())
                                    || mapKey.equals(PlayType.SY.toString())
                    )
                            && (
                            subCc == 0
                                    || subCc == 1
                                    || subCc == 2
                                    || subCc == 11
                                    || subCc == 12
                                    || subCc == 13
                                    || subCc == 14
                    )
                            && subGr != 3
            ) {
                // Remaining RF/DX/DY/DS/SY odds whose cc is in the listed set and whose grp is not
                // 3 go to the per-cc maps, one map per cc value.
                switch (subCc) {
                    case 0:
                        groupById(sc0speOddsMapMore, tsOddsDetail, 0);
                        break;
                    case 1:
                        groupById(sc1speOddsMapMore, tsOddsDetail, 0);
                        break;
                    case 2:
                        groupById(sc2OddsMapMore, tsOddsDetail, 0);
                        break;
                    case 11:
                        groupById(sc11OddsMapMore, tsOddsDetail, 0);
                        break;
                    case 12:
                        groupById(sc12OddsMapMore, tsOddsDetail, 0);
                        break;
                    case 13:
                        groupById(sc13OddsMapMore, tsOddsDetail, 0);
                        break;
                    case 14:
                        groupById(sc14OddsMapMore, tsOddsDetail, 0);
                        break;
                }
                isAdd = true;
            } else if (
                    (
                            mapKey.equals(PlayType.RF.toString())
                                    || mapKey.equals(PlayType.DX.toString())
                                    || mapKey.equals(PlayType.DY.toString())
                                    || mapKey.equals(PlayType.DS.toString())
                    )
                            && subCc == 8
            ) {
                // RF DX DY DS 且 cc 為 8 的不呈現
                continue;
            } else if (
                    (
                            mapKey.equals(PlayType.RF.toString())
                                    || mapKey.equals(PlayType.DX.toString())
                                    || mapKey.equals(PlayType.DY.toString())
                                    || mapKey.equals(PlayType.DS.toString())
                                    || mapKey.equals(PlayType.SY.toString())
                    )
                            && subGr == 3
            ) {
                // With grp 3, these plays share the "RFDXDYDS" key and are grouped with the main
                // groups.
                mapKey = "RFDXDYDS";
            } else if (
                    (
                            mapKey.equals(PlayType.RF.toString())
                                    || mapKey.equals(PlayType.DX.toString())
                    )
                            && subGr != 3
            ) {
                // RF and DX odds that reach this point without grp 3 are not shown.
                continue;
            } else if (
                    mapKey.equals(PlayType.SY.toString())
                            && subGr != 3
            ) {
                // The same applies to SY without grp 3.
                continue;
            } else if (
                    (
                            mapKey.equals(PlayType.Q1.toString())
                                    || mapKey.equals(PlayType.Q2.toString())
                                    || mapKey.equals(PlayType.Q3.toString())
                    )
                            && subCc != 8
            ) {
                // Q1, Q2 and Q3 are shown only through the cc 8 list.
                continue;
            }
            // For example, grp 3, an empty apn, pj 0, apx 0 and amk "m" give
            // "RFDXDYDS<@><@>0<@>0<@>3<@>m".
            String matchMapKey = mapKey + SPIRIT_UNIT + subApn + SPIRIT_UNIT + subPj + SPIRIT_UNIT + subApx + SPIRIT_UNIT + subGr + SPIRIT_UNIT + subAmk;

            if (!isAdd) {
                LinkedHashMap<String, List<TSOddsDetail>> moreOddsDct = (oddsMapMore.containsKey(matchMapKey)) ? (LinkedHashMap<String, List<TSOddsDetail>>) oddsMapMore.get(matchMapKey) : new LinkedHashMap<>();
                // 同一種類玩法，不同賠率
                String gameOddsMapKey = tsOddsDetail.getGid();
                // The sub-group key starts as gid plus T when T is non-empty.
                if (tsOddsDetail.getT() != null && tsOddsDetail.getT().length() > 0)
                    gameOddsMapKey += tsOddsDetail.getT();
                // rf0 is parsed as a double and truncated, so "-1.0" counts as -1.
                int subRF0 = 0;
                if (tsOddsDetail.getRf0() != null && tsOddsDetail.getRf0().length() > 0) {
                    subRF0 = (int) Double.parseDouble(tsOddsDetail.getRf0());
                }
                // With rf0 -1 or -2, the key adds rf0, tap and tbp, and cc is never added.
                if (subRF0 == -1 || subRF0 == -2) {
                    // rf0 為 -1 或 -2 時不加 cc
                    gameOddsMapKey += tsOddsDetail.getRf0() + tsOddsDetail.getTap() + tsOddsDetail.getTbp();
                } else {
                    // 特別玩法的 gameOddsMapKey 不加 cc
                    if (!(gameOddsMapKey.contains(context.getString(R.string.ts_play_type_spe_1))
                            || gameOddsMapKey.contains(context.getString(R.string.ts_play_type_spe_2))
                            || gameOddsMapKey.contains(context.getString(R.string.ts_play_type_spe_3))
                            || gameOddsMapKey.contains(context.getString(R.string.ts_play_type_spe_4))
                            || gameOddsMapKey.contains(context.getString(R.string.ts_play_type_spe_5))
                            || gameOddsMapKey.contains(context.getString(R.string.ts_play_type_spe_6))
                    )) {
                        // cc is added unless the key contains one of the six special play-type
                        // strings, which needs context to be set.
                        gameOddsMapKey += tsOddsDetail.getCc();
                    }

                    // T 分成四段時只取第一段
                    String tPart = (tsOddsDetail.getT().split("\\|\\|").length == 4) ? tsOddsDetail.getT().split("\\|\\|")[0] : tsOddsDetail.getT();
                    // The prefix uses the first part of T when it has four "||" parts. For
                    // example, gid "G9", T "X", cc 0, id "7" and empty tap and tbp give "G9X",
                    // then "G9X0", then "X07<@>G9X0".
                    gameOddsMapKey = tPart + tsOddsDetail.getCc() + tsOddsDetail.getId() + SPIRIT_UNIT + gameOddsMapKey + tsOddsDetail.getTap() + tsOddsDetail.getTbp();
                }

                // groupByGameMapKey drops odds that clash or lack positive a and b, so a sub-group
                // can have fewer odds than were routed to it.
                groupByGameMapKey(moreOddsDct, tsOddsDetail, gameOddsMapKey, 0);

                // The sub-map is put back after every odds, which also registers a new top-level
                // key the first time it is seen.
                oddsMapMore.put(matchMapKey, moreOddsDct);
            }
        }
        // Main groups go in first; the per-cc groups follow in the order sc0, sc1, sc0spe, sc1spe,
        // sc2, 11, 12, 13, 14; the Q group comes last. The LinkedHashMap keeps this order.
        oddsMapMoreReturn.putAll(oddsMapMore);
        if (sc0OddsMapMore.size() > 0) {
            Iterator<Map.Entry<String, List<TSOddsDetail>>> iterator = sc0OddsMapMore.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, List<TSOddsDetail>> tmpEntry = iterator.next();
                if (tmpEntry.getValue().size() == 1 && tmpEntry.getValue().get(0).getPlay().equals(PlayType.SY.toString())) {
                    oddsMapMoreReturn.remove(tmpEntry.getKey());
                }
            }


            for (Map.Entry<String, List<TSOddsDetail>> entry : sc0OddsMapMore.entrySet()) {
                // The top-level key comes from the group's first odds, labelled with its cc map,
                // so groups sharing apn, pj, apx, grp and amk merge into one row.
                String mapKey = convertToMapKey(entry.getValue().get(0), "SC0");
                Constant.LOGGER_TS.debug("sc0Map add mapKey: {}", mapKey);
                addSubMapToResultMap(oddsMapMoreReturn, mapKey, entry);
            }
        }


        if (sc1OddsMapMore.size() > 0) {
            Iterator<Map.Entry<String, List<TSOddsDetail>>> iterator = sc1OddsMapMore.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, List<TSOddsDetail>> tmpEntry = iterator.next();
                if (tmpEntry.getValue().size() == 1 && tmpEntry.getValue().get(0).getPlay().equals(PlayType.SY.toString())) {
                    oddsMapMoreReturn.remove(tmpEntry.getKey());
                }
            }

            for (Map.Entry<String, List<TSOddsDetail>> entry : sc1OddsMapMore.entrySet()) {
                String mapKey = convertToMapKey(entry.getValue().get(0), "SC1");
                Constant.LOGGER_TS.debug("sc1Map add mapKey: {}", mapKey);
                addSubMapToResultMap(oddsMapMoreReturn, mapKey, entry);
            }
        }
        // The spe groups reuse the "SC0" and "SC1" labels, so they merge into the same rows as the
        // plain cc 0 and cc 1 groups whenever the other key fields agree.
        if (sc0speOddsMapMore.size() > 0) {
            for (Map.Entry<String, List<TSOddsDetail>> entry : sc0speOddsMapMore.entrySet()) {
                String mapKey = convertToMapKey(entry.getValue().get(0), "SC0");
                Constant.LOGGER_TS.debug("sc0speMap add mapKey: {}", mapKey);
                addSubMapToResultMap(oddsMapMoreReturn, mapKey, entry);
            }
        }
        if (sc1speOddsMapMore.size() > 0) {
            for (Map.Entry<String, List<TSOddsDetail>> entry : sc1speOddsMapMore.entrySet()) {
                String mapKey = convertToMapKey(entry.getValue().get(0), "SC1");
                Constant.LOGGER_TS.debug("sc1speMap add mapKey: {}", mapKey);
                addSubMapToResultMap(oddsMapMoreReturn, mapKey, entry);
            }
        }
        if (sc2OddsMapMore.size() > 0) {
            for (Map.Entry<String, List<TSOddsDetail>> entry : sc2OddsMapMore.entrySet()) {
                String mapKey = convertToMapKey(entry.getValue().get(0), "SC2");
                addSubMapToResultMap(oddsMapMoreReturn, mapKey, entry);
            }
        }
        if (sc11OddsMapMore.size() > 0) {
            for (Map.Entry<String, List<TSOddsDetail>> entry : sc11OddsMapMore.entrySet()) {
                String mapKey = convertToMapKey(entry.getValue().get(0), "SC11");
                addSubMapToResultMap(oddsMapMoreReturn, mapKey, entry);
            }
        }
        if (sc12OddsMapMore.size() > 0) {
            for (Map.Entry<String, List<TSOddsDetail>> entry : sc12OddsMapMore.entrySet()) {
                String mapKey = convertToMapKey(entry.getValue().get(0), "SC12");
                addSubMapToResultMap(oddsMapMoreReturn, mapKey, entry);
            }
        }
        if (sc13OddsMapMore.size() > 0) {
            for (Map.Entry<String, List<TSOddsDetail>> entry : sc13OddsMapMore.entrySet()) {
                String mapKey = convertToMapKey(entry.getValue().get(0), "SC13");
                addSubMapToResultMap(oddsMapMoreReturn, mapKey, entry);
            }
        }
        if (sc14OddsMapMore.size() > 0) {
            for (Map.Entry<String, List<TSOddsDetail>> entry : sc14OddsMapMore.entrySet()) {
                String mapKey = convertToMapKey(entry.getValue().get(0), "SC14");
                addSubMapToResultMap(oddsMapMoreReturn, mapKey, entry);
            }
        }

        if (adsQQQ.size() > 0) {
            // cc 為 8 的 Q1 Q2 Q3
            Collections.sort(adsQQQ);
            // The list is sorted first, so the key fields come from the first odds in natural
            // order.
            String subApn = adsQQQ.get(0).getApn();
            Map<String, List<TSOddsDetail>> adsMapMore = new HashMap<>();
            adsMapMore.put("qqq", adsQQQ);
            // All cc 8 Q odds sit under one sub-key "qqq" in one row.
            oddsMapMoreReturn.put("QQQ" + SPIRIT_UNIT + subApn + SPIRIT_UNIT + adsQQQ.get(0).getPj() + SPIRIT_UNIT + adsQQQ.get(0).getApx() + SPIRIT_UNIT + adsQQQ.get(0).getGrp() + SPIRIT_UNIT + adsQQQ.get(0).getAmk(), adsMapMore);
        }

        // Cached so getOddsMoreMap can read the groups without regrouping.
        tsCache.put(R.string.ts_key_odds_more_map, oddsMapMoreReturn);
        return oddsMapMoreReturn;
    }

    private String convertToMapKey(TSOddsDetail tsOddsDetail, String cc) {
        // For example, label "SC0", apn "", pj 0, apx 0, grp 0 and amk "m" give
        // "SC0<@><@>0<@>0<@>0<@>m".
        return cc + SPIRIT_UNIT + tsOddsDetail.getApn() + SPIRIT_UNIT + tsOddsDetail.getPj() + SPIRIT_UNIT + tsOddsDetail.getApx() + SPIRIT_UNIT + tsOddsDetail.getGrp() + SPIRIT_UNIT + tsOddsDetail.getAmk();
    }

    private void addSubMapToResultMap(LinkedHashMap<String, Map<String, List<TSOddsDetail>>> oddsMapMoreReturn, String mapKey, Map.Entry<String, List<TSOddsDetail>> entry) {
        // A sub-key already present under that row is overwritten by the new entry.
        if (oddsMapMoreReturn.containsKey(mapKey)) {
            oddsMapMoreReturn.get(mapKey).put(entry.getKey(), entry.getValue());
        } else {
            // New rows use a HashMap, so sub-groups inside a per-cc row have no fixed order.
            Map<String, List<TSOddsDetail>> matchMapKeyRFDXDYSM = new HashMap<>();
            matchMapKeyRFDXDYSM.put(entry.getKey(), entry.getValue());
            oddsMapMoreReturn.put(mapKey, matchMapKeyRFDXDYSM);
        }
    }

    public List<TSOddsItem> getOddsItemList() {
        // Rows from the last convertCtDataToOddsItemList; the expand and collapse methods below
        // work on this list.
        return tsCache.isCacheExist(R.string.ts_key_odds_item_list) ? (List<TSOddsItem>) tsCache.get(R.string.ts_key_odds_item_list) : new ArrayList<>();
    }

    public List<TSOddsMoreItem> getOddsMoreItemList() {
        return tsCache.isCacheExist(R.string.ts_key_odds_more_item_list) ? (List<TSOddsMoreItem>) tsCache.get(R.string.ts_key_odds_more_item_list) : new ArrayList<>();
    }

    // 清理賽事資料
    public void clearGameData() {
        // Leaves menus, the odds map, the cart and the "more" data in the cache.
        tsCache.remove(R.string.ts_key_odds_item_list);
        tsCache.remove(R.string.ts_key_league_detail_list);
        tsCache.remove(R.string.ts_key_game_detail_map);
    }

    public void clearOddsMore() {
        // Also removes the selected aid and gid, so later "more" pushes fail their aid checks
        // until updateMore runs again.
        tsCache.remove(R.string.ts_key_odds_more_item_list);
        tsCache.remove(R.string.ts_key_exclude_list);
        tsCache.remove(R.string.ts_key_odds_more_list);
        tsCache.remove(R.string.ts_key_odds_more_map);
        tsCache.remove(R.string.ts_key_aid);
        tsCache.remove(R.string.ts_key_gid);
    }

    public LinkedHashMap<String, Map<String, List<TSOddsDetail>>> getOddsMoreMap() {
        return tsCache.isCacheExist(R.string.ts_key_odds_more_map) ? (LinkedHashMap<String, Map<String, List<TSOddsDetail>>>) tsCache.get(R.string.ts_key_odds_more_map) : new LinkedHashMap<>();
    }

    /**
     * 保存 更多玩法排除清單陣列
     */
    public void setExcludeList(List<TSOddsDetail> exclude_list) {
        // Stored under its own key; the "more" handlers in this class read ts_key_odds_more_list
        // instead, and clearOddsMore removes both.
        tsCache.put(R.string.ts_key_exclude_list, exclude_list);
    }

    private List<TSOddsDetail> getExcludeList() {
        return (tsCache.isCacheExist(R.string.ts_key_exclude_list)) ? (List<TSOddsDetail>) tsCache.get(R.string.ts_key_exclude_list) : new ArrayList<>();
    }

    public void setContext(Context context) {
        // Needed before getGameOddsMore runs.
        this.context = context;
    }

    public LinkedHashMap<String, TSCartItem> getCartMap() {
        // Insertion-ordered map keyed by gid, as written by the cart methods above.
        return tsCache.isCacheExist(R.string.ts_key_cart_map) ? (LinkedHashMap<String, TSCartItem>) tsCache.get(R.string.ts_key_cart_map) : new LinkedHashMap<>();
    }

    public void putCartMap(LinkedHashMap<String, TSCartItem> betCartMap) {
        tsCache.put(R.string.ts_key_cart_map, betCartMap);
    }

    public void clearCartMap() {
        // Stores an empty map, leaving other cache keys alone.
        Map<String, TSCartItem> betCartMap = new LinkedHashMap<>(getCartMap());
        betCartMap.clear();
        putCartMap((LinkedHashMap<String, TSCartItem>) betCartMap);
    }

    /**
     * 更新購物車
     */
    public void removeCartItem(List<String> body) {
        Map<String, TSCartItem> betCartMap = new LinkedHashMap<>(getCartMap());
        Iterator<Map.Entry<String, TSCartItem>> iterator = betCartMap.entrySet().iterator();
        // Iterates a copy of the cart, so the removals below do not disturb the iteration.
        while (iterator.hasNext()) {
            Map.Entry<String, TSCartItem> tmpEntry = iterator.next();
            TSCartItem tsCartItem = tmpEntry.getValue();
            String betTeam = tsCartItem.getBetTeam();
            TSOddsDetail oddsDetail = tsCartItem.getOddDetail();

            // For switched odds, team "1" and "2" are swapped before matching, except for DX and
            // DS plays.
            if (oddsDetail.getPlay() != null && !oddsDetail.getPlay().equals(PlayType.DX.toString()) && !oddsDetail.getPlay().equals(PlayType.DS.toString()) && oddsDetail.getHasSwitch()) {
                if (betTeam.equals("1")) {
                    betTeam = "2";
                } else if (betTeam.equals("2")) {
                    betTeam = "1";
                }
            }

            // An unknown play leaves the code empty, so only a body field 1 that is also empty can
            // match.
            PlayTypeSingle playTypeSingle = PlayTypeSingle.getEnum(tsCartItem.getOddDetail().getPlay());
            String play = "";
            String bet_on = "";
            if (playTypeSingle != null) play = String.valueOf(playTypeSingle.getValue());
            // The "b_" prefix is stripped from bte before it is compared with field 6.
            if (tsCartItem.getOddDetail().getBte() != null)
                bet_on = tsCartItem.getOddDetail().getBte().replace("b_", "");

            for (String betString : body) {
                // Each body string has its "$" signs removed and is split on commas. For example,
                // id "7", play code 3, team "1" and bte "b_h" match "7,3,1,a,b,c,h"; fields 3 to 5
                // are not compared.
                String[] betInfo = betString.replace("$", "").split(",");
                // Strings with fewer than 7 fields are skipped.
                if (betInfo.length >= 7
                        && betInfo[0].equals(tmpEntry.getValue().getOddDetail().getId())
                        && betInfo[1].equals(play)
                        && betInfo[2].equals(betTeam)
                        && betInfo[6].equals(bet_on)
                ) {
                    // 刪除成功
                    getCartMap().remove(tmpEntry.getKey());
                    // The removal goes through getCartMap() rather than the copy being iterated;
                    // the break stops at the first matching body string.
                    break;
                }
            }
        }
    }

    public Map<String, PkPlItem> getOldPkPlMap() {
        // Keys are built in updateOldPkMap from odds fields, side, mode and the multi-pass flag.
        return tsCache.isCacheExist(R.string.ts_key_old_pkpl_map) ? (Map<String, PkPlItem>) tsCache.get(R.string.ts_key_old_pkpl_map) : new HashMap<>();
    }

    public void putOldPkPlMap(Map<String, PkPlItem> pkPlItemMap) {
        tsCache.put(R.string.ts_key_old_pkpl_map, pkPlItemMap);
    }

    /**
     * 只保留賠率仍大於 0 的舊 pk pl 資料
     */
    private void updateOldPkMap(Map<String, List<TSOddsDetail>> oddsDetailMapMore) {
        Map<String, PkPlItem> pkPlItemMap = getOldPkPlMap();
        // Nothing is pruned when the map is already empty.
        if (pkPlItemMap.isEmpty()) return;
        Map<String, PkPlItem> retainMap = new HashMap<>();
        // Rebuilds the map from scratch, so an entry is kept only if some odds produces its key
        // with a positive price on that side.
        for (Iterator<Map.Entry<String, List<TSOddsDetail>>> iter = oddsDetailMapMore.entrySet().iterator(); iter.hasNext(); ) {
            Map.Entry<String, List<TSOddsDetail>> childEntry = iter.next();
            for (TSOddsDetail tsOddsDetail : childEntry.getValue()) {
                // For example, aid "A", gid "G", id "7", play "RF", side 1, mode 1 and multi-pass
                // off give "AG7RF11false".
                String pkPlItemKeyMapId = tsOddsDetail.getAid() + tsOddsDetail.getGid() + tsOddsDetail.getId() + tsOddsDetail.getPlay();
                // 1
                if (pkPlItemMap.containsKey(pkPlItemKeyMapId + "1" + getMode() + IsMultiPass()) && TSGetResourcesUtil.StringToFloat(tsOddsDetail.getA()) > 0) {
                    // Side 1 is kept when a is above zero; side 2 below uses b in the same way.
                    String pkPlItemKeyMap = pkPlItemKeyMapId + "1" + getMode() + IsMultiPass();
                    retainMap.put(pkPlItemKeyMap, pkPlItemMap.get(pkPlItemKeyMap));
                }
                // 2
                if (pkPlItemMap.containsKey(pkPlItemKeyMapId + "2" + getMode() + IsMultiPass()) && TSGetResourcesUtil.StringToFloat(tsOddsDetail.getB()) > 0) {
                    String pkPlItemKey2 = pkPlItemKeyMapId + "2" + getMode() + IsMultiPass();
                    retainMap.put(pkPlItemKey2, pkPlItemMap.get(pkPlItemKey2));
                }

            }
        }
        // Replaces the stored map, so entries for odds that are no longer grouped are dropped.
        putOldPkPlMap(retainMap);
    }

    /**
     * Defaults to 0 when unset.
     */
    public int getGGMaxNumber() {
        if (tsCache.isCacheExist(R.string.ts_key_GGMaxNumber))
            return (int) tsCache.get(R.string.ts_key_GGMaxNumber);
        return 0;
    }

    public void setGGMaxNumber(int maxNumber) {
        tsCache.put(R.string.ts_key_GGMaxNumber, maxNumber);
    }

    /**
     * An empty map when unset; a change persists only through putBetCountDownMap.
     */
    public Map<String, BetUpdateItem> getBetCountDownMap() {
        return tsCache.isCacheExist(R.string.ts_key_count_down_map) ? (Map<String, BetUpdateItem>) tsCache.get(R.string.ts_key_count_down_map) : new HashMap<>();
    }

    public void putBetCountDownMap(Map<String, BetUpdateItem> betCountDownMap) {
        tsCache.put(R.string.ts_key_count_down_map, betCountDownMap);
    }

    /**
     * Defaults to 0 when unset; the stored value is read back as a double.
     */
    public double getABPlCj() {
        if (tsCache.isCacheExist(R.string.ts_key_ABPlCj))
            return (double) tsCache.get(R.string.ts_key_ABPlCj);
        return 0;
    }

    public void setABPlCj(double abPlCj) {
        tsCache.put(R.string.ts_key_ABPlCj, abPlCj);
    }

    public void putIsPopularSort(boolean isPopularSort8){
        tsCache.put(R.string.ts_key_is_popular_sort,isPopularSort8);
    }

    /**
     * Defaults to true when never set.
     */
    public boolean isPopularSort(){
        return (tsCache.isCacheExist(R.string.ts_key_is_popular_sort))?(boolean)tsCache.get(R.string.ts_key_is_popular_sort):true;
    }

    /**
     * 進入展開收合狀態處理
     */
    public void expandOddsItemListAtPosition(int position) {
        // 改變 ItemList 裡的狀態
        getOddsItemList().get(position).setShowChilds(true);
        // 加入 子成員
        List<TSOddsItem> subItems = getOddsItemList().get(position).getSubList();
        // Each step fetches the row list again; with no stored list the fresh empty list makes
        // get(position) throw. Call this only on a collapsed league row, because the children are
        // inserted after it without checking whether they are already present.
        if (subItems != null)
            getOddsItemList().addAll(position + 1, subItems);
    }

    /**
     * Marks the row collapsed and removes its children from the row list.
     */
    public void collapseOddsItemListAtPosition(int position) {
        // 改變 ItemList 裡的狀態
        getOddsItemList().get(position).setShowChilds(false);
        List<TSOddsItem> subItems = getOddsItemList().get(position).getSubList();
        // removeAll drops every element equal to any child, not only the block that follows this
        // row.
        if (subItems != null)
            getOddsItemList().removeAll(subItems);
    }
}
