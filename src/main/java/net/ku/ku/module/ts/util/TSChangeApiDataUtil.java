/*
 * Turns API response lists into display lists and lookup maps. getScoreCompareList groups
 * consecutive live-goal entries by type, and getBillNotesDateInfo cuts daily bill rows into blocks
 * that each end at a "Monday" row, appending a total row to each block. getNewBillNotesDetailsInfo
 * splits pipe-joined multi-game bills into sub-bills. filterBillNotesDetailsInfoList then looks up
 * each bill's game in a map keyed the way getBillGameInfoMap builds it, and removes bills
 * according to that game's s_f_ballid. Every method is static and no state is shared, but the
 * sub-bill and filter steps modify the objects and list passed in.
 */
package net.ku.ku.module.ts.util;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.ku.ku.AppApplication;
import net.ku.ku.R;
import net.ku.ku.module.ts.data.BillNotesDateInfo;
import net.ku.ku.module.ts.data.ScoreCompare;
import net.ku.ku.module.ts.data.api.response.BillNotesDetailsInfo;
import net.ku.ku.module.ts.data.api.response.GameInfo;
import net.ku.ku.module.ts.data.api.response.GetHistoryBillInfoResp;
import net.ku.ku.module.ts.data.api.response.GetLiveScoresResp;
import net.ku.ku.module.ts.data.api.response.PlayInfo;
import net.ku.ku.module.ts.value.BallTyp;

public class TSChangeApiDataUtil {

    /**
     * 取得Score比較列表.
     */
    public static List<ScoreCompare> getScoreCompareList(List<GetLiveScoresResp.LiveGoalInfo> liveGoalInfoList) {
        // scoreCompareList gets one header entry per type group, and scoreCompares collects the
        // items of the group being built; that working list is cleared and reused, so each header
        // gets a copy of it.
        List<ScoreCompare> scoreCompareList = new ArrayList<>();
        List<ScoreCompare> scoreCompares = new ArrayList<>();
        String type = "";
        ScoreCompare scoreCompare = null;

        // 把相同type的項目集合成一個List，再以該type作為表頭加入
        for (GetLiveScoresResp.LiveGoalInfo liveGoalInfo : liveGoalInfoList) {
            // Only consecutive entries with the same type are merged, so a type that comes back
            // later starts a new group; for example, types A, A, B, A give groups A(2), B(1) and
            // A(1).
            if (!liveGoalInfo.getType().equals(type)) {
                // type is empty only before the first entry is seen, so no empty group is emitted
                // when the first item arrives.
                if (!type.isEmpty()) {
                    // scoreCompare is never read for its contents; it only marks that at least one
                    // group has been emitted.
                    scoreCompare = new ScoreCompare(type, new ArrayList<>(scoreCompares));
                    scoreCompareList.add(new ScoreCompare(type, new ArrayList<>(scoreCompares)));
                    scoreCompares.clear();
                }
                type = liveGoalInfo.getType();
            }
            scoreCompares.add(new ScoreCompare(liveGoalInfo.getTitle(), liveGoalInfo.getImageUrl(), liveGoalInfo.getWebSite()));
        }

        // The loop emits a group only when the type changes, so the final group is added here, but
        // only if scoreCompare was set; with types A, A the flag stays null and the result is
        // empty.
        if (scoreCompare != null && !type.isEmpty()) {
            // At this point the last entry's type equals type, so this header matches the group
            // still held in scoreCompares.
            scoreCompareList.add(new ScoreCompare(liveGoalInfoList.get(liveGoalInfoList.size() - 1).getType(), new ArrayList<>(scoreCompares)));
        }

        return scoreCompareList;
    }

    /**
     * 取得注單日期資訊.
     */
    public static List<BillNotesDateInfo> getBillNotesDateInfo(List<GetHistoryBillInfoResp.BillNotesDateInfo> responseList) {
        // billNotesDateInfoThisWeekList holds the rows of the block being built, while
        // billNotesDateInfoList receives each finished block.
        List<BillNotesDateInfo> billNotesDateInfoList = new ArrayList<>();
        List<GetHistoryBillInfoResp.BillNotesDateInfo> billNotesDateInfoThisWeekList = new ArrayList<>();
        String weekTitle = AppApplication.applicationContext.getString(R.string.ts_record_this_week_title);
        // Running sums for the current block, reset to zero each time a block is closed.
        BigDecimal sumMoney = BigDecimal.valueOf(0);
        BigDecimal sumResult = BigDecimal.valueOf(0);
        BigDecimal ty = BigDecimal.valueOf(0);

        for (GetHistoryBillInfoResp.BillNotesDateInfo billNotesDateInfo : responseList) {
            // Each row's text amounts are parsed through TSGetResourcesUtil.StringToBigDecimal
            // before they are summed.
            sumMoney = sumMoney.add(TSGetResourcesUtil.StringToBigDecimal(billNotesDateInfo.getSumMoney()));
            sumResult = sumResult.add(TSGetResourcesUtil.StringToBigDecimal(billNotesDateInfo.getSumResult()));
            ty = ty.add(TSGetResourcesUtil.StringToBigDecimal(billNotesDateInfo.getTy()));

            billNotesDateInfoThisWeekList.add(billNotesDateInfo);

            // A Monday row closes the block, including itself; for example, rows Wed 10, Tue 20,
            // Mon 30 give one block of those three rows plus a total row of 60. Rows after the
            // last Monday row are never emitted.
            if (billNotesDateInfo.getWeekday().equals("Monday")) {
                // 為了要顯示"總計"的字樣.
                GetHistoryBillInfoResp.BillNotesDateInfo totalInfo = new GetHistoryBillInfoResp.BillNotesDateInfo();
                // The total row puts its label in the date field, so it can be shown in the same
                // row layout as the daily rows.
                totalInfo.setDate(AppApplication.applicationContext.getString(R.string.ts_record_total));
                totalInfo.setSumMoney(String.valueOf(sumMoney));
                totalInfo.setSumResult(String.valueOf(sumResult));
                totalInfo.setTy(String.valueOf(ty));
                billNotesDateInfoThisWeekList.add(totalInfo);

                BillNotesDateInfo notesDateInfo = new BillNotesDateInfo();
                notesDateInfo.setWeekTitle(weekTitle);
                notesDateInfo.setList(new ArrayList<>(billNotesDateInfoThisWeekList));
                billNotesDateInfoList.add(notesDateInfo);

                weekTitle = AppApplication.applicationContext.getString(R.string.ts_record_last_week_title);
                sumMoney = BigDecimal.valueOf(0);
                sumResult = BigDecimal.valueOf(0);
                ty = BigDecimal.valueOf(0);

                billNotesDateInfoThisWeekList.clear();
            }
        }

        return billNotesDateInfoList;
    }

    /**
     * 取得注單顯示賽事資訊Map.
     */
    public static Map<String, GameInfo> getBillGameInfoMap(List<GameInfo> gameInfoList){
        // Key rule, for example with s_id "123": s_balltype "b_ot" with s_f_ballid "6" gives key
        // "123", while any other combination gives s_balltype + s_id, such as "b_ot123".
        Map<String, GameInfo> gameMap = new HashMap<>();
        if (gameInfoList != null) {
            for (GameInfo gameInfo : gameInfoList) {
                // Entries with a null id or ball type are skipped, and a later entry with the same
                // key replaces an earlier one.
                if (gameInfo.getS_id() != null && gameInfo.getS_balltype() != null) {
                    if (gameInfo.getS_f_ballid() != null && gameInfo.getS_f_ballid().equals("6") && gameInfo.getS_balltype().equals("b_ot")) {
                        gameMap.put(gameInfo.getS_id(), gameInfo);
                    } else {
                        gameMap.put(gameInfo.getS_balltype() + gameInfo.getS_id(), gameInfo);
                    }
                }
            }
        }
        return gameMap;
    }

    /**
     * 取得注單顯示投注資訊Map.
     */
    public static Map<String, PlayInfo> getBillPlayInfoMap(List<PlayInfo> playInfoList){
        // Keyed by play id; entries with a null id are skipped, a later duplicate replaces an
        // earlier one, and a null list gives an empty map.
        Map<String, PlayInfo> playMap = new HashMap<>();

        if (playInfoList != null) {
            for (PlayInfo playInfo : playInfoList) {
                if (playInfo.getS_playid() != null) {
                    playMap.put(playInfo.getS_playid(), playInfo);
                }
            }
        }
        return playMap;
    }

    /**
     * 取得注單顯示資訊.
     */
    public static List<BillNotesDetailsInfo> getNewBillNotesDetailsInfo(List<BillNotesDetailsInfo> billNotesDetailsInfoList) {
        // The returned list is new, but it holds the same bill objects, and those objects get
        // their sub-bill lists set in place.
        List<BillNotesDetailsInfo> newBillNotesDetailsInfoList = new ArrayList<>();

        if (billNotesDetailsInfoList != null) {
            for (BillNotesDetailsInfo billNotesDetailsInfo : billNotesDetailsInfoList) {

                if (billNotesDetailsInfo.getS_f_gameid() != null) {
                    // The pipe is escaped because split takes a regex, and a bare | would match at
                    // every position; an id with no pipe gives one segment, so that bill gets no
                    // sub-bills.
                    String[] split_s_f_gameid = billNotesDetailsInfo.getS_f_gameid().split("\\|");
                    if (split_s_f_gameid.length > 1) {
                        List<BillNotesDetailsInfo.SubBillInfo> subBilList = new ArrayList<>();
                        // Each parallel field is split the same way, and a null field stays null
                        // so its setter is skipped for every sub-bill.
                        String[] split_s_f_typ = billNotesDetailsInfo.getS_f_typ() != null ? billNotesDetailsInfo.getS_f_typ().split("\\|") : null;
                        String[] split_s_f_type = billNotesDetailsInfo.getS_f_type() != null ? billNotesDetailsInfo.getS_f_type().split("\\|") : null;
                        String[] split_s_f_team = billNotesDetailsInfo.getS_f_team() != null ? billNotesDetailsInfo.getS_f_team().split("\\|") : null;
                        String[] split_s_f_rrf0 = billNotesDetailsInfo.getS_f_rrf0() != null ? billNotesDetailsInfo.getS_f_rrf0().split("\\|") : null;
                        String[] split_s_f_rrf3 = billNotesDetailsInfo.getS_f_rrf3() != null ? billNotesDetailsInfo.getS_f_rrf3().split("\\|") : null;
                        String[] split_s_f_DSAndGQPk = billNotesDetailsInfo.getS_f_DSAndGQPk() != null ? billNotesDetailsInfo.getS_f_DSAndGQPk().split("\\|") : null;
                        String[] split_s_f_pl = billNotesDetailsInfo.getS_f_pl() != null ? billNotesDetailsInfo.getS_f_pl().split("\\|") : null;
                        String[] split_s_f_DCinfoID1 = billNotesDetailsInfo.getS_f_DCinfoID1() != null ? billNotesDetailsInfo.getS_f_DCinfoID1().split("\\|") : null;

                        // Index i pairs the i-th segment of every field; for example, gameid "a|b"
                        // with typ "x" gives sub-bill 0 typ "x" and leaves sub-bill 1 without a
                        // typ.
                        for (int i = 0; i < split_s_f_gameid.length; i++) {
                            BillNotesDetailsInfo.SubBillInfo subBillInfo = new BillNotesDetailsInfo.SubBillInfo();
                            // The loop stops at the first empty id segment; split drops trailing
                            // empty strings, so "a|b|" still yields two sub-bills, while "a||b"
                            // stops after "a".
                            if (split_s_f_gameid[i].isEmpty()) {
                                break;
                            }
                            subBillInfo.setS_f_gameid(split_s_f_gameid[i]);

                            if (split_s_f_typ != null && split_s_f_typ.length > i) {
                                subBillInfo.setS_f_typ(split_s_f_typ[i]);
                            }
                            if (split_s_f_type != null && split_s_f_type.length > i) {
                                subBillInfo.setS_f_type(split_s_f_type[i]);
                            }
                            if (split_s_f_team != null && split_s_f_team.length > i) {
                                subBillInfo.setS_f_team(split_s_f_team[i]);
                            }
                            if (split_s_f_rrf0 != null && split_s_f_rrf0.length > i) {
                                subBillInfo.setS_f_rrf0(split_s_f_rrf0[i]);
                            }
                            if (split_s_f_rrf3 != null && split_s_f_rrf3.length > i) {
                                subBillInfo.setS_f_rrf3(split_s_f_rrf3[i]);
                            }
                            if (split_s_f_DSAndGQPk != null && split_s_f_DSAndGQPk.length > i) {
                                subBillInfo.setS_f_DSAndGQPk(split_s_f_DSAndGQPk[i]);
                            }
                            if (split_s_f_pl != null && split_s_f_pl.length > i) {
                                subBillInfo.setS_f_pl(split_s_f_pl[i]);
                            }
                            if (split_s_f_DCinfoID1 != null && split_s_f_DCinfoID1.length > i) {
                                subBillInfo.setS_f_DCinfoID1(split_s_f_DCinfoID1[i]);
                            }
                            subBilList.add(subBillInfo);
                        }

                        // The sub-bills are set on the original object, so the input list sees
                        // them too.
                        billNotesDetailsInfo.setSubBillList(subBilList);
                    }

                }

                newBillNotesDetailsInfoList.add(billNotesDetailsInfo);
            }
        }
        return newBillNotesDetailsInfoList;
    }

    /**
     * 篩選注單顯示資訊列表.
     */
    public static List<BillNotesDetailsInfo> filterBillNotesDetailsInfoList(List<BillNotesDetailsInfo> billNotesDetailsInfoList, Map<String, GameInfo> gameInfoMap, String ballType) {

        // A null ballType returns the list unchanged, as does any ball type that falls to the
        // default case.
        if(ballType != null){
            BallTyp ballTyp = BallTyp.getEnum(ballType);

            // The same list is modified in place and returned.
            switch (ballTyp) {
                case Other:
                    // Walking from the end means a removal shifts only entries that have already
                    // been visited.
                    for (int i = billNotesDetailsInfoList.size(); i > 0; i--) {
                        int notesIndex = i - 1;
                        String s_f_gameid = billNotesDetailsInfoList.get(notesIndex).getS_f_gameid();
                        // In the Other case, ballType itself stands in as the type, unless
                        // sub-bills exist, in which case the first sub-bill's game id and type are
                        // used.
                        String s_f_typ = ballType;
                        List<BillNotesDetailsInfo.SubBillInfo> subBillList = billNotesDetailsInfoList.get(notesIndex).getSubBillList();
                        if(subBillList != null && subBillList.size() > 0){
                            s_f_gameid = subBillList.get(0).getS_f_gameid();
                            s_f_typ = subBillList.get(0).getS_f_typ();
                        }

                        GameInfo gameInfo = null;

                        if (s_f_typ != null && s_f_gameid != null) {

                            // This lookup mirrors the keys from getBillGameInfoMap: type + id
                            // first, then the bare id when the type is "b_ot".
                            if (gameInfoMap.containsKey(s_f_typ + s_f_gameid)) {
                                gameInfo = gameInfoMap.get(s_f_typ + s_f_gameid);
                            } else if (s_f_typ.equals("b_ot") && gameInfoMap.containsKey(s_f_gameid)) {
                                gameInfo = gameInfoMap.get(s_f_gameid);
                            }
                        }

                        // Bills whose game is not found in the map are kept.
                        if (gameInfo != null) {
                            String s_f_ballid = gameInfo.getS_f_ballid();
                            // The Other case removes bills whose game has s_f_ballid "6".
                            if (s_f_ballid != null && s_f_ballid.equals("6")) {
                                billNotesDetailsInfoList.remove(billNotesDetailsInfoList.get(notesIndex));
                            }
                        }
                    }
                    break;
                case Basketball:
                case WorldCupBasketBall:
                    for (int i = billNotesDetailsInfoList.size(); i > 0; i--) {
                        // 因為是由後面開始刪除，需要作一個index去作比較
                        int notesIndex = i - 1;
                        String s_f_gameid = billNotesDetailsInfoList.get(notesIndex).getS_f_gameid();
                        // Unlike the Other case, the bill's own s_f_typ is used here when there
                        // are no sub-bills.
                        String s_f_typ = billNotesDetailsInfoList.get(notesIndex).getS_f_typ();
                        List<BillNotesDetailsInfo.SubBillInfo> subBillList = billNotesDetailsInfoList.get(notesIndex).getSubBillList();
                        if(subBillList != null && subBillList.size() > 0){
                            s_f_gameid = subBillList.get(0).getS_f_gameid();
                            s_f_typ = subBillList.get(0).getS_f_typ();
                        }

                        GameInfo gameInfo = null;

                        if (s_f_typ != null && s_f_gameid != null) {

                            if (gameInfoMap.containsKey(s_f_typ + s_f_gameid)) {
                                gameInfo = gameInfoMap.get(s_f_typ + s_f_gameid);
                            } else if (s_f_typ.equals("b_ot") && gameInfoMap.containsKey(s_f_gameid)) {
                                gameInfo = gameInfoMap.get(s_f_gameid);
                            }
                        }

                        // 非籃球註單移除
                        if (gameInfo != null) {
                            // A bill is kept when its game has s_f_ballid "6", when the game's
                            // ballid is null, or when no game was found.
                            String s_f_ballid = gameInfo.getS_f_ballid();
                            if (s_f_ballid != null && !s_f_ballid.equals("6")) {
                                billNotesDetailsInfoList.remove(notesIndex);
                            }
                        }
                    }
                    break;
                default:
                    break;
            }
        }
        return billNotesDetailsInfoList;
    }

}
