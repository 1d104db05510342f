/*
 * Sorts league lists in place for display and returns the same list it was given. Each comparator
 * applies a chain of keys in turn and lets the first key that separates a pair decide.
 * getPopularSortList and getSortGamesLeagueList pick their chain from the sport type, while the
 * alphabetical and result sorts use fixed chains. Shared helpers rank nullable numbers, checked
 * flags and NBA prefixes, and sortByNEC compares codes and names one character at a time. The
 * live-play key looks up the dj of the first entry in the list being sorted that has the same
 * anqcpure, so those comparators read the list while they sort it.
 */
package net.ku.ku.module.ts.util;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import net.ku.ku.module.ts.data.League;
import net.ku.ku.module.ts.data.TSLeagueDetail;
import net.ku.ku.module.ts.data.api.response.GetGameResultResp;
import net.ku.ku.module.ts.value.BallTyp;

/**
 * 聯盟清單排序規則
 */
public class TSLeagueSortUtil {

    // 首頁分類球種聯盟群組清單及聯盟清單排序規則
    public static List<League> getPopularSortList(String typ, List<League> leagues) {

        // typ is turned into a BallTyp so the switch can pick the key chain; sports not named in
        // any case fall to default, which uses the same chain as the Tennis group.
        BallTyp ballType = BallTyp.getEnum(typ);
        switch (ballType) {
        // 籃球基本排序為：nba > 滾球lmdj > 聯盟清單排序top > 聯賽編號ANQCPURE > 玩法apx > 聯盟名稱anqc
        case Basketball:
        case WorldCupBasketBall:
            // Collections.sort is stable, so leagues equal on every key keep their incoming order.
            // Basketball ranks the checked flag first, then an al starting with NBA, then
            // live-play dj, top, anqcpure, apx and finally the anqc name.
            Collections.sort(leagues, new Comparator<League>() {
            @Override
            public int compare(League a, League b) {

                // 有勾選框的排在前面，未勾選的排在後面
                int checkCompare = checkLeagueIsCheck(a.getCheck(), b.getCheck());
                // Each key returns only when it separates the pair; a 0 passes the decision to the
                // next key, so the order of these blocks is the priority order.
                if (checkCompare != 0) {
                    return checkCompare;
                }

                // NBA前後排序
                int nbaSort = sortByNBA(a.getAl(), b.getAl());   // 若進NBA則return
                if (nbaSort != 0) {
                    return nbaSort;
                }

                // lmdj正在滾球球類
                int lmdjSort = sortByLmdj(getRealLmdj(a.getDj(), a.getAnqcpure(), leagues),
                        getRealLmdj(b.getDj(), b.getAnqcpure(), leagues));
                // getRealLmdj swaps each side's own dj for the dj of the first league in the list
                // that shares its anqcpure, so all leagues with one anqcpure get the same
                // live-play rank and stay together under this key.
                if (lmdjSort != 0) {
                    return lmdjSort;
                }

                // 有上傳聯盟清單排序
                int topSort = sortByTopXh(a.getTop(), b.getTop());
                if (topSort != 0) {
                    return topSort;
                }

                // anqcpure聯盟編號比較
                int idSort = sortByNEC(a.getAnqcpure(), b.getAnqcpure());
                if (idSort != 0) {
                    return idSort;
                }

                // 玩法
                int apxSort = sortByAlliancePlayXh(a.getApx(), b.getApx());
                if (apxSort != 0) {
                    return apxSort;
                }

                // ANQC聯盟名稱比較
                return sortByNEC(a.getAnqc(), b.getAnqc());
            }
           });
            break;
         // 足球基本排序為：滾球 > 聯盟清單排序top > 玩法apx > 聯賽編號ANQCPURE > 聯盟名稱anqc
        case Soccer:
        case WorldCup:
        case FiveBigLeague:
        case ChampionsLeague:
            // Soccer has no NBA key and ranks apx before anqcpure: two leagues with equal dj and
            // top but apx 1 and 3 are ordered by apx here, even when their anqcpure would order
            // them the other way.
            Collections.sort(leagues, new Comparator<League>() {
                @Override
                public int compare(League a, League b) {

                    // 有勾選框的排在前面，未勾選的排在後面
                    int checkCompare = checkLeagueIsCheck(a.getCheck(), b.getCheck());
                    if (checkCompare != 0) {
                        return checkCompare;
                    }

                    // With no NBA key, the checked flag is followed directly by the live-play
                    // rank.
                    int lmdjSort = sortByLmdj(getRealLmdj(a.getDj(), a.getAnqcpure(), leagues),
                            getRealLmdj(b.getDj(), b.getAnqcpure(), leagues));
                    if (lmdjSort != 0) {
                        return lmdjSort;
                    }

                    // 聯盟清單排序TOP
                    int topSort = sortByTopXh(a.getTop(), b.getTop());
                    if (topSort != 0) {
                        return topSort;
                    }

                    // 玩法
                    int apxSort = sortByAlliancePlayXh(a.getApx(), b.getApx());
                    if (apxSort != 0) {
                        return apxSort;
                    }

                    // anqcpure聯盟編號比較
                    int idSort = sortByNEC(a.getAnqcpure(), b.getAnqcpure());
                    if (idSort != 0) {
                        return idSort;
                    }

                    // ANQC聯盟名稱比較
                    return sortByNEC(a.getAnqc(), b.getAnqc());
                }
            });
            break;
        // 棒球基本排序為：bbx > 滾球 > 聯盟清單排序top > 聯盟順序ax > 聯賽編號ANQCPURE > 玩法apx > 聯盟名稱anqc
        case Baseball:
            // Baseball puts bbx right after the checked flag, highest bbx first, and adds the ax
            // order between top and anqcpure.
            Collections.sort(leagues, new Comparator<League>() {
                @Override
                public int compare(League a, League b) {

                    // 有勾選框的排在前面，未勾選的排在後面
                    int checkCompare = checkLeagueIsCheck(a.getCheck(), b.getCheck());
                    if (checkCompare != 0) {
                        return checkCompare;
                    }

                    // 比較棒球x,bbx值
                    int bbxSort = sortByBbx(a.getBbx(), b.getBbx());
                    if (bbxSort != 0) {
                        return bbxSort;
                    }

                    // 聯盟滾球lmdj
                    int lmdjSort = sortByLmdj(getRealLmdj(a.getDj(), a.getAnqcpure(), leagues),
                            getRealLmdj(b.getDj(), b.getAnqcpure(), leagues));
                    if (lmdjSort != 0) {
                        return lmdjSort;
                    }

                    // 聯盟清單排序TOP
                    int topSort = sortByTopXh(a.getTop(), b.getTop());
                    if (topSort != 0) {
                        return topSort;
                    }

                    // 聯盟順序：AX
                    int axSort = sortByAllianceXh(a.getAx(), b.getAx());
                    if (axSort != 0) {
                        return axSort;
                    }

                    // anqcpure聯盟編號比較
                    int idSort = sortByNEC(a.getAnqcpure(), b.getAnqcpure());
                    if (idSort != 0) {
                        return idSort;
                    }

                    // 玩法
                    int apxSort = sortByAlliancePlayXh(a.getApx(), b.getApx());
                    if(apxSort != 0) {
                        return apxSort;
                    }

                    // ANQC聯盟名稱比較
                    return sortByNEC(a.getAnqc(), b.getAnqc());
                }
            });
            break;

        // 其他球種基本排序為：滾球 > 聯盟清單排序top > 聯賽編號ANQCPURE > 玩法apx > 聯盟名稱anqc
        case Tennis:
        case Volleyball:
        case Badminton:
        case Billiardball:
        case PingPong:
        case Esports:
        case Olympic:
            // These sports use the shared chain: checked flag, live-play dj, top, anqcpure, apx,
            // anqc.
            Collections.sort(leagues, new Comparator<League>() {
                @Override
                public int compare(League a, League b) {

                    // 有勾選框的排在前面，未勾選的排在後面
                    int checkCompare = checkLeagueIsCheck(a.getCheck(), b.getCheck());
                    if (checkCompare != 0) {
                        return checkCompare;
                    }

                    // 聯盟滾球lmdj
                    int lmdjSort = sortByLmdj(getRealLmdj(a.getDj(), a.getAnqcpure(), leagues),
                            getRealLmdj(b.getDj(), b.getAnqcpure(), leagues));
                    if (lmdjSort != 0) {
                        return lmdjSort;
                    }

                    // 聯盟清單排序TOP
                    int topSort = sortByTopXh(a.getTop(), b.getTop());
                    if (topSort != 0) {
                        return topSort;
                    }

                    // anqcpure聯盟編號比較
                    int idSort = sortByNEC(a.getAnqcpure(), b.getAnqcpure());
                    if (idSort != 0) {
                        return idSort;
                    }

                    // 玩法
                    int apxSort = sortByAlliancePlayXh(a.getApx(), b.getApx());
                    if(apxSort != 0) {
                        return apxSort;
                    }

                    // ANQC聯盟名稱比較
                    return sortByNEC(a.getAnqc(), b.getAnqc());
                }
            });
            break;
        // Any other BallTyp value lands here with the same chain as the case above, so moving a
        // sport between the two groups does not change its order.
        default:
            Collections.sort(leagues, new Comparator<League>() {
                @Override
                public int compare(League a, League b) {

                    // 有勾選框的排在前面，未勾選的排在後面
                    int checkCompare = checkLeagueIsCheck(a.getCheck(), b.getCheck());
                    if (checkCompare != 0) {
                        return checkCompare;
                    }
                    // 聯盟滾球lmdj
                    int lmdjSort = sortByLmdj(getRealLmdj(a.getDj(), a.getAnqcpure(), leagues),
                            getRealLmdj(b.getDj(), b.getAnqcpure(), leagues));
                    if (lmdjSort != 0) {
                        return lmdjSort;
                    }

                    // 聯盟清單排序TOP
                    int topSort = sortByTopXh(a.getTop(), b.getTop());
                    if (topSort != 0) {
                        return topSort;
                    }

                    // anqcpure聯盟編號比較
                    int idSort = sortByNEC(a.getAnqcpure(), b.getAnqcpure());
                    if (idSort != 0) {
                        return idSort;
                    }

                    // 玩法
                    int apxSort = sortByAlliancePlayXh(a.getApx(), b.getApx());
                    if(apxSort != 0) {
                        return apxSort;
                    }

                    // ANQC聯盟名稱比較
                    return sortByNEC(a.getAnqc(), b.getAnqc());
                }
            });
            break;
        }
        // The list passed in is sorted in place and returned, so callers that hold it see the new
        // order.
        return leagues;
    }

    // 常用分類比賽結果排序
    public static List<GetGameResultResp.ListGameResultAllianceInfo> getPopularSortListForResult(List<GetGameResultResp.ListGameResultAllianceInfo> alliances) {
        // Results are ranked only by the checked flag and then by s_dj as a number; pairs equal on
        // both return 0 and, because the sort is stable, keep their input order.
        Collections.sort(alliances, new Comparator<GetGameResultResp.ListGameResultAllianceInfo>() {
            @Override
            public int compare(GetGameResultResp.ListGameResultAllianceInfo a, GetGameResultResp.ListGameResultAllianceInfo b) {

                // 有勾選框的排在前面，未勾選的排在後面
                int checkCompare = checkLeagueIsCheck(a.getCheck(), b.getCheck());
                if (checkCompare != 0) {
                    return checkCompare;
                }

                // 依s_dj由小到大排序
                int leagueCompare = sortBySdj(a.getS_dj(), b.getS_dj());
                if (leagueCompare != 0) {
                    return leagueCompare;
                }
                return 0;
            }
        });
        return alliances;
    }

    // 以英文聯盟名排序
    public static List<League> getAlphabeticallySortList(List<League> alliances) {
        // Ranks checked leagues first, then by al. A null al goes last, an al starting with a
        // digit goes after one starting with anything else, and two digit-led names compare by
        // that first digit before the whole names go to sortByNEC.
        Collections.sort(alliances, new Comparator<League>() {
            @Override
            public int compare(League a, League b) {

                // 有勾選框的排在前面，未勾選的排在後面
                int checkCompare = checkLeagueIsCheck(a.getCheck(), b.getCheck());
                if (checkCompare != 0) {
                    return checkCompare;
                }

                // Two null al values tie and keep their input order; a single null sorts after the
                // other league.
                if (a.getAl() == null && b.getAl() == null) {
                    return 0;
                }
                if (a.getAl() == null) {
                    return 1;
                }
                if (b.getAl() == null) {
                    return -1;
                }
                String first = a.getAl();
                String second = b.getAl();

                // An empty al skips the first-character test, because substring(0, 1) would throw
                // on an empty string, and goes straight to sortByNEC.
                if (!first.isEmpty() && !second.isEmpty()) { // 兩者皆非空字串才比較首字
                    // 先比數字大小，數字開頭的放後面
                    if (TSGetResourcesUtil.isInt(first.substring(0, 1)) && TSGetResourcesUtil.isInt(second.substring(0, 1))) {
                        int numberSort = first.substring(0, 1).compareTo(second.substring(0, 1));
                        if (numberSort != 0) {
                            return numberSort;
                        }
                    } else if (TSGetResourcesUtil.isInt(first.substring(0, 1))) {
                        return 1;
                    } else if (TSGetResourcesUtil.isInt(second.substring(0, 1))) {
                        return -1;
                    }
                }

                // 第二，以sortByNEC逐字比較
                int idSort = sortByNEC(first, second);
                if (idSort != 0) {
                    return idSort;
                }

                // 第三，比較字串大小，比較ASCII code
                return first.compareTo(second);
            }
        });
        return alliances;
    }

    // 以英文聯盟名排序
    public static List<GetGameResultResp.ListGameResultAllianceInfo> getAlphabeticallySortListForResult(List<GetGameResultResp.ListGameResultAllianceInfo> alliances) {
        // Ranks checked entries first. Next, an entry whose s_Letters starts with a digit goes
        // after the other entry, and otherwise the whole s_Letters strings decide through
        // String.compareTo. s_Letters must be non-null and non-empty, because substring(0, 1) is
        // taken on it.
        Collections.sort(alliances, new Comparator<GetGameResultResp.ListGameResultAllianceInfo>() {

            @Override
            public int compare(GetGameResultResp.ListGameResultAllianceInfo a, GetGameResultResp.ListGameResultAllianceInfo b) {

                // 有勾選框的排在前面，未勾選的排在後面
                int checkCompare = checkLeagueIsCheck(a.getCheck(), b.getCheck());
                if (checkCompare != 0) {
                    return checkCompare;
                }

                String first = a.getS_Letters().substring(0, 1);
                String second = b.getS_Letters().substring(0, 1);

                // 數字開頭的放後面
                if (TSGetResourcesUtil.isInt(first)) {
                    return 1;
                } else if (TSGetResourcesUtil.isInt(second)) {
                    return -1;
                }

                // 第二，比較字串大小，比較ASCII code
                return a.getS_Letters().compareTo(b.getS_Letters());
            }
        });
        return alliances;
    }

    // 比賽類別內聯盟列表
    public static List<TSLeagueDetail> getSortGamesLeagueList(String typ, List<TSLeagueDetail> leagueDetail) {

        // Uses the same sport grouping as getPopularSortList, but no checked-flag key is applied,
        // and only the soccer group uses the live-play dj.
        BallTyp ballType = BallTyp.getEnum(typ);
        switch (ballType) {
        // 籃球基本排序為：nba > 聯盟清單排序top > 聯賽編號ANQCPURE > 玩法apx > 聯盟名稱anqc
        case Basketball:
        case WorldCupBasketBall:
            // Basketball details: NBA-prefixed al first, then top, anqcpure, apx and anqc.
            Collections.sort(leagueDetail, new Comparator<TSLeagueDetail>() {
                @Override
                public int compare(TSLeagueDetail a, TSLeagueDetail b) {

                    // NBA前後排序
                    int nbaSort = sortByNBA(a.getAl(), b.getAl());
                    if (nbaSort != 0) {
                        return nbaSort;
                    }

                    // 聯盟清單排序TOP
                    int topSort = sortByTopXh(a.getTop(), b.getTop());
                    if (topSort != 0) {
                        return topSort;
                    }

                    // anqcpure聯盟編號比較
                    int idSort = sortByNEC(a.getAnqcpure(), b.getAnqcpure()); // 籃球以anqcpure作為順序
                    if (idSort != 0) {
                        return idSort;
                    }

                    // 玩法
                    int apxSort = sortByAlliancePlayXh(a.getApx(), b.getApx());
                    if(apxSort != 0) {
                        return apxSort;
                    }

                    // ANQC聯盟名稱比較
                    return sortByNEC(a.getAnqc(), b.getAnqc());
                }

            });
            break;
        // 足球基本排序為：滾球 dj > 聯盟清單排序top > 玩法apx > 聯賽編號ANQCPURE > 聯盟名稱anqc
        case Soccer:
        case WorldCup:
        case FiveBigLeague:
        case ChampionsLeague:
            Collections.sort(leagueDetail, new Comparator<TSLeagueDetail>() {
                @Override
                public int compare(TSLeagueDetail a, TSLeagueDetail b) {

                    // getRealLmdjByDetail gives every detail with one anqcpure the dj of the first
                    // matching detail in leagueDetail, which keeps those details together under
                    // this key.
                    int lmdjSort = sortByLmdj(getRealLmdjByDetail(a.getDj(), a.getAnqcpure(), leagueDetail),
                            getRealLmdjByDetail(b.getDj(), b.getAnqcpure(), leagueDetail));
                    if (lmdjSort != 0) {
                        return lmdjSort;
                    }

                    // 聯盟清單排序TOP
                    int topSort = sortByTopXh(a.getTop(), b.getTop());
                    if (topSort != 0) {
                        return topSort;
                    }

                    // 玩法
                    int apxSort = sortByAlliancePlayXh(a.getApx(), b.getApx());
                    if(apxSort != 0) {
                        return apxSort;
                    }

                    // anqcpure聯盟編號比較
                    int idSort = sortByNEC(a.getAnqcpure(), b.getAnqcpure());
                    if (idSort != 0) {
                        return idSort;
                    }

                    // ANQC聯盟名稱比較
                    return sortByNEC(a.getAnqc(), b.getAnqc());
                }
            });
            break;
        // 棒球以bbx/聯盟清單排序top/聯盟順序ax/聯賽編號AnqcPure/玩法/聯盟名ANQC排序
        case Baseball:
            // Baseball details: highest bbx first, then top, ax, anqcpure, apx and anqc, with no
            // live-play key.
            Collections.sort(leagueDetail, new Comparator<TSLeagueDetail>() {
                @Override
                public int compare(TSLeagueDetail a, TSLeagueDetail b) {

                    int bbxSort = sortByBbx(a.getBbx(), b.getBbx());
                    if (bbxSort != 0) {
                        return bbxSort;
                    }

                    // 聯盟清單排序TOP
                    int topSort = sortByTopXh(a.getTop(), b.getTop());
                    if (topSort != 0) {
                        return topSort;
                    }

                    // 聯盟順序：AX
                    int axSort = sortByAllianceXh(a.getAx(), b.getAx());
                    if (axSort != 0) {
                        return axSort;
                    }

                    // anqcpure聯盟編號比較
                    int idSort = sortByNEC(a.getAnqcpure(), b.getAnqcpure());
                    if (idSort != 0) {
                        return idSort;
                    }

                    // 玩法
                    int apxSort = sortByAlliancePlayXh(a.getApx(), b.getApx());
                    if(apxSort != 0) {
                        return apxSort;
                    }

                    // ANQC聯盟名稱比較
                    return sortByNEC(a.getAnqc(), b.getAnqc());
                }
            });
            break;
        case Tennis:
        case Volleyball:
        case Badminton:
        case Billiardball:
        case PingPong:
        case Esports:
        case Olympic:
            // These sports, like the default branch, use top, anqcpure, apx and anqc in that
            // order.
            Collections.sort(leagueDetail, new Comparator<TSLeagueDetail>() {
                @Override
                public int compare(TSLeagueDetail a, TSLeagueDetail b) {

                    // 聯盟清單排序TOP
                    int topSort = sortByTopXh(a.getTop(), b.getTop());
                    if (topSort != 0) {
                        return topSort;
                    }

                    // anqcpure聯盟編號比較
                    int idSort = sortByNEC(a.getAnqcpure(), b.getAnqcpure());
                    if (idSort != 0) {
                        return idSort;
                    }

                    // 玩法
                    int apxSort = sortByAlliancePlayXh(a.getApx(), b.getApx());
                    if(apxSort != 0) {
                        return apxSort;
                    }

                    // ANQC聯盟名稱比較
                    return sortByNEC(a.getAnqc(), b.getAnqc());
                }
            });
            break;
        default:
            Collections.sort(leagueDetail, new Comparator<TSLeagueDetail>() {
                @Override
                public int compare(TSLeagueDetail a, TSLeagueDetail b) {

                    // 聯盟清單排序TOP
                    int topSort = sortByTopXh(a.getTop(), b.getTop());
                    if (topSort != 0) {
                        return topSort;
                    }

                    // anqcpure聯盟編號比較
                    int idSort = sortByNEC(a.getAnqcpure(), b.getAnqcpure());
                    if (idSort != 0) {
                        return idSort;
                    }

                    // 玩法
                    int apxSort = sortByAlliancePlayXh(a.getApx(), b.getApx());
                    if(apxSort != 0) {
                        return apxSort;
                    }

                    // ANQC聯盟名稱比較
                    return sortByNEC(a.getAnqc(), b.getAnqc());
                }
            });
            break;
        }
        // The list is sorted in place, and the same list object is returned.
        return leagueDetail;
    }

    // 棒球bbx排序(數字大的在前面)
    private static int sortByBbx(Integer a, Integer b) {
        // Nulls go after any number and two nulls tie. Numbers run from high to low, so bbx 5
        // against 3 returns -1 and 5 comes first.
        if (a == null && b == null) {
            return 0;
        }
        if (a == null) {
            return 1;
        }
        if (b == null) {
            return -1;
        }
        if (a > b) {
            return -1;
        } else if (a < b) {
            return 1;
        }else {
            return 0;
        }
    }

    // NBA籃球聯盟清單首頁以NBA開頭優先排序
    private static int sortByNBA(String a, String b) {

        // A null al goes after a non-null one. Only the first three characters are tested,
        // ignoring case: "nba Summer" and "NBA" count as NBA, while "NB" is too short and does
        // not.
        if (a == null && b == null) {
            return 0;
        }
        if (a == null) {
            return 1;
        }
        if (b == null) {
            return -1;
        }

        boolean aIsNBA;
        if (a.length() >= 3) {
            aIsNBA = a.substring(0, 3).toUpperCase().equals("NBA");
        } else {
            aIsNBA = false;
        }
        boolean bIsNBA;
        if (b.length() >= 3) {
            bIsNBA = b.substring(0, 3).toUpperCase().equals("NBA");
        } else {
            bIsNBA = false;
        }

        // Two NBA names, or two non-NBA names, return 0 and leave their order to the next key.
        if (aIsNBA && !bIsNBA) {
            return -1;
        } else if (!aIsNBA && bIsNBA) {
            return 1;
        } else {
            return 0;
        }
    }

    // lmdj滾球排序(數字小的在前面)
    private static int sortByLmdj(Integer a, Integer b) {
        // Live-play dj runs ascending with nulls last: dj 1 against 2 returns -1.
        if (a == null && b == null) {
            return 0;
        }
        if (a == null) {
            return 1;
        }
        if (b == null) {
            return -1;
        }
        if (a < b) {
            return -1;
        } else if (a > b) {
            return 1;
        } else {
            return 0;
        }
    }

    // top清單排序(數字小的在前面)
    private static int sortByTopXh(Integer a, Integer b) {
        // top runs ascending with nulls last, so any league that carries a top value comes before
        // all that have none.
        if (a == null && b == null) {
            return 0;
        }
        if (a == null) {
            return 1;
        }
        if (b == null) {
            return -1;
        }
        if (a > b) {
            return 1;
        } else if (a < b) {
            return -1;
        } else {
            return 0;
        }
    }

    // 聯盟順序ax排序(數字小的在前面)
    private static int sortByAllianceXh(Integer a, Integer b) {
        // ax runs ascending with nulls last, in the same shape as the top and dj helpers.
        if (a == null && b == null) {
            return 0;
        }
        if (a == null) {
            return 1;
        }
        if (b == null) {
            return -1;
        }
        if (a < b) {
            return -1;
        } else if (a > b) {
            return 1;
        } else {
            return 0;
        }
    }

    // 聯盟編號anqcpure排序 & 聯盟名稱排序anqc
    public static int sortByNEC(String a, String b) {

        // A null a returns 1, and otherwise a null b returns -1, which places a null string after
        // a non-null one.
        if (a == null) {
            return 1;
        }
        if (b == null) {
            return -1;
        }

        // Only the first min(aLength, bLength) characters are compared one by one. The two
        // branches differ in which length bounds the loop and in the extra bracket rule of the
        // first branch.
        int aLength = a.length();
        int bLength = b.length();

        if (aLength > bLength) {
            for (int i = 0; i < bLength; i++) {
                // Each position is taken as a one-character string so that the regex and isInt
                // checks can run on it.
                String aStr = a.substring(i, i + 1);
                String bStr = b.substring(i, i + 1);

                // 以下邏輯最後都是回傳兩字字串比較的結果
                // 第一，先比數字大小
                if (TSGetResourcesUtil.isInt(aStr) && TSGetResourcesUtil.isInt(bStr)) {
                    int numberSort = aStr.compareTo(bStr);
                    if (numberSort != 0) {
                        return numberSort;
                    }
                } else if (TSGetResourcesUtil.isInt(aStr)) {
                    return -1;
                } else if (TSGetResourcesUtil.isInt(bStr)) {
                    return 1;
                }

                // 第二，再比英數字大小
                if (aStr.matches("[a-zA-Z]") && bStr.matches("[a-zA-Z]")) {
                    int enCompare = aStr.compareTo(bStr);
                    if (enCompare != 0) {
                        return enCompare;
                    }
                } else if (aStr.matches("[a-zA-Z]")) {
                    return -1;
                } else if (bStr.matches("[a-zA-Z]")) {
                    return 1;
                }

                // aStr = "-" and bStr = "(" push bStr to the front, aStr goes after bStr
                if (aStr.equals("-") && bStr.equals("(")) {
                    return 1;
                }

                // aStr = "(" and bStr = "-" push aStr to the front
                if (aStr.equals("(") && bStr.equals("-")) {
                    return -1;
                }

                // 第三，比較字串大小
                int compare = Collator.getInstance(Locale.CHINA).compare(aStr, bStr);
                if (compare != 0) {
                    return compare;
                }
            }
        } else {
            // Here a is no longer than b, so the loop stops at a's length and substring on b stays
            // in range.
            for (int i = 0; i < aLength; i++) {
                String aStr = a.substring(i, i + 1);
                String bStr = b.substring(i, i + 1);

                // 以下邏輯最後都是回傳兩字字串比較的結果
                // 第一，先比數字大小
                if (TSGetResourcesUtil.isInt(aStr) && TSGetResourcesUtil.isInt(bStr)) {
                    int numberSort = aStr.compareTo(bStr);
                    if (numberSort != 0) {
                        return numberSort;
                    }
                } else if (TSGetResourcesUtil.isInt(aStr)) {
                    return -1;
                } else if (TSGetResourcesUtil.isInt(bStr)) {
                    return 1;
                }

                // 第二，再比英數字大小
                if (aStr.matches("[a-zA-Z]") && bStr.matches("[a-zA-Z]")) {
                    int enCompare = aStr.compareTo(bStr);
                    if (enCompare != 0) {
                        return enCompare;
                    }
                } else if (aStr.matches("[a-zA-Z]")) {
                    return -1;
                } else if (bStr.matches("[a-zA-Z]")) {
                    return 1;
                }

                // 第三，比較字串大小
                int compare = Collator.getInstance(Locale.CHINA).compare(aStr, bStr);
                if (compare != 0) {
                    return compare;
                }
            }
        }
        // This is reached when every compared position tied. The whole strings then go to the
        // Collator, which puts "AB" before "ABC" because the shorter string is a prefix of the
        // longer.
        return Collator.getInstance(Locale.CHINA).compare(a, b);
    }

    // 玩法清單排序(數字小的在前面)
    private static int sortByAlliancePlayXh(Integer a, Integer b) {
        // apx runs ascending with nulls last: apx 1 against 4 returns -1.
        if (a == null && b == null) {
            return 0;
        }
        if (a == null) {
            return 1;
        }
        if (b == null) {
            return -1;
        }
        if (a > b) {
            return 1;
        } else if (a < b) {
            return -1;
        } else {
            return 0;
        }
    }

    // 玩法名稱排序
    private static int sortByAlliancePlayName(String a, String b) {
        if (a == null && b == null) {
            return 0;
        }
        if (a == null) {
            return 1;
        }
        if (b == null) {
            return -1;
        }

        return a.compareTo(b);
    }

    // pjbj排序(數字大的在前面)
    private static int sortByPjbj(Integer a, Integer b) {
        if (a == null && b == null) {
            return 0;
        }
        if (a == null) {
            return 1;
        }
        if (b == null) {
            return -1;
        }
        if (a > b) {
            return -1;
        } else if (a < b) {
            return 1;
        } else {
            return 0;
        }
    }

    // s_dj排序(數字小的在前面)
    private static int sortBySdj(String a, String b) {
        // s_dj arrives as text and is parsed so that "3" sorts before "12"; plain string
        // comparison would reverse those two.
        int aInt;
        int bInt;
        try
        {
            aInt = Integer.parseInt(a);
            bInt = Integer.parseInt(b);
        }
        catch (Exception e)
        {
            // If either value fails to parse, including a null (Integer.parseInt throws
            // NumberFormatException on it), the stack trace is printed and only nullness is
            // ranked. A null goes last, and two non-null values that tie this way return 0, so "x"
            // against "5" returns 0.
            e.printStackTrace(); // s_dj無法轉為數字時，只依是否為null排序
            if (a == null && b == null) {
                return 0;
            }
            if (a == null) {
                return 1;
            }
            if (b == null) {
                return -1;
            }
            return 0;
        }

        if (aInt < bInt) {
            return -1;
        } else if (aInt > bInt) {
            return 1;
        } else {
            return 0;
        }
    }

    // 有勾選框的排在前面，未勾選的排在後面
    private static int checkLeagueIsCheck(Boolean a, Boolean b) {

        // A null a returns 1 before b is looked at; otherwise a null b returns -1. TRUE against
        // FALSE returns -1, so checked entries lead, and equal flags return 0.
        if (a == null) {
            return 1;
        }
        if (b == null) {
            return -1;
        }

        if (a && !b) {
            return -1;
        } else if (!a && b) {
            return 1;
        } else {
            return 0;
        }
    }

    // &TA=常用熱門 獲取字母列表
    public static List<String> getLetterList(List<League> leagues) {

        // al第一個字進行排序
        Collections.sort(leagues, new Comparator<League>() {
            @Override
            public int compare(League a, League b) {

                // al must be non-null and non-empty here, because its first character is read
                // directly. Names compare only by their uppercased first character, so "ajax" and
                // "Arsenal" tie and keep their input order.
                String aLetter = a.getAl().substring(0, 1).toUpperCase();
                String bLetter = b.getAl().substring(0, 1).toUpperCase();

                // Digit-led names go after the others: "3rd" against "Bund" returns 1.
                if (TSGetResourcesUtil.isInt(aLetter)) {
                    return 1; // 數字放後面
                } else if (TSGetResourcesUtil.isInt(bLetter)) {
                    return -1; // 數字放後面
                } else {
                    return aLetter.compareTo(bLetter);
                }
            }
        });

        // 將排序好的第一個字取出來
        List<String> letterList = new ArrayList<>();
        // Walks the now reordered input list once. Each new uppercase A-Z initial is added in
        // sorted order, and a single "#" stands for all digit-led names; other initials, such as
        // non-Latin characters, add nothing. Example: al values "Bund", "3rd", "ajax" yield ["A",
        // "B", "#"].
        for (League league : leagues) {
            String anqc = league.getAl().substring(0, 1).toUpperCase();
            if (anqc.matches("[A-Z]") && !letterList.contains(anqc)) {
                letterList.add(anqc.toUpperCase());
            } else if (TSGetResourcesUtil.isInt(anqc) && !letterList.contains("#")) {
                letterList.add("#");
            }
        }

        return letterList;
    }

    // 比賽結果 常用熱門 取得英文字母
    public static List<String> getGameResultLetterList(List<GetGameResultResp.ListGameResultAllianceInfo> alliances) {

        // s_Letters第一個字進行排序
        Collections.sort(alliances, new Comparator<GetGameResultResp.ListGameResultAllianceInfo>() {
            @Override
            public int compare(GetGameResultResp.ListGameResultAllianceInfo a, GetGameResultResp.ListGameResultAllianceInfo b) {

                // Applies the same rules as getLetterList to s_Letters, which must be non-null and
                // non-empty. The alliances list is left reordered by first character.
                String aLetter = a.getS_Letters().substring(0, 1).toUpperCase();
                String bLetter = b.getS_Letters().substring(0, 1).toUpperCase();

                if (TSGetResourcesUtil.isInt(aLetter)) {
                    return 1; // 數字放後面
                } else if (TSGetResourcesUtil.isInt(bLetter)) {
                    return -1; // 數字放後面
                } else {
                    return aLetter.compareTo(bLetter);
                }
            }
        });

        // 將排序好的第一個字取出來
        List<String> letterList = new ArrayList<>();
        // Collects the distinct A-Z initials in sorted order, plus one "#" for all digit-led
        // entries.
        for (GetGameResultResp.ListGameResultAllianceInfo league : alliances) {
            String s_Letters = league.getS_Letters().substring(0, 1).toUpperCase();
            if (s_Letters.matches("[A-Z]") && !letterList.contains(s_Letters)) {
                letterList.add(s_Letters.toUpperCase());
            } else if (TSGetResourcesUtil.isInt(s_Letters) && !letterList.contains("#")) {
                letterList.add("#");
            }
        }

        return letterList;
    }

    // 取得個別聯盟滾球狀態
    private static Integer getRealLmdj(Integer lmdj, String anqcpure, List<League> leagues) {

        // The passed dj is kept only when no entry shares the anqcpure. A null anqcpure never
        // matches, because of the null guard and String.equals(null) being false, so that league
        // keeps its own dj. Each call scans the whole list, so every comparison costs a linear
        // lookup.
        for (League league : leagues) {
            if (league.getAnqcpure() != null && league.getAnqcpure().equals(anqcpure)) {
                lmdj = league.getDj(); // 以清單中第一個相同anqcpure聯盟的dj取代
                break;
            }
        }
        return lmdj;
    }

    /**
     * Detail counterpart of getRealLmdj: returns the dj of the first TSLeagueDetail whose anqcpure
     * equals the given one, or the passed dj when none matches or anqcpure is null.
     */
    private static Integer getRealLmdjByDetail(Integer dj, String anqcpure, List<TSLeagueDetail> tsLeagueDetails) {

        for (TSLeagueDetail detail : tsLeagueDetails) {
            if (detail.getAnqcpure() != null && detail.getAnqcpure().equals(anqcpure)) {
                dj = detail.getDj();
                break;
            }
        }
        return dj;
    }
}
