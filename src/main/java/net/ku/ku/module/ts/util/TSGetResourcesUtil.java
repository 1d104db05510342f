/*
 * Turns codes and strings from data into display values. Sport, bet-type, scene and pjbj codes go
 * through the BallTyp, BellingPlayType, BellingScene and BellingPjbj enums to a drawable id or a
 * localized string. Numeric and date strings are parsed with fallback values instead of thrown
 * exceptions. Other helpers pick a color from a number's sign, pick a level icon from a numeric
 * string, and style bracketed tags in a TextView. Every method is static and keeps no state, and
 * the string lookups read AppApplication.applicationContext, so it must be set before they are
 * called.
 */
package net.ku.ku.module.ts.util;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import net.ku.ku.AppApplication;
import net.ku.ku.R;
import net.ku.ku.module.ts.value.BallTyp;
import net.ku.ku.module.ts.value.BellingPjbj;
import net.ku.ku.module.ts.value.BellingPlayType;
import net.ku.ku.module.ts.value.BellingScene;

public class TSGetResourcesUtil {

    public static int getBallDrawable(String gameType) {
        // The generic drawable is the starting value. BasketTennis, Golf and WaterPolo keep it
        // because their cases assign nothing.
        int ballRes = R.drawable.ts_svg_game_other;

        switch (BallTyp.getEnum(gameType)) {
            case Football:
                ballRes = R.drawable.ts_svg_game_football;
                break;
            case Soccer:
                ballRes = R.drawable.ts_svg_game_soccer;
                break;
            case FiveBigLeague:
                ballRes = R.drawable.ts_svg_game_five1;
                break;
            case ChampionsLeague:
                ballRes = R.drawable.ts_svg_game_champion;
                break;
            case MultiPass:
                ballRes = R.drawable.ts_svg_game_complex;
                break;
            case BasketTennis:

                break;
            case Esports:
                ballRes = R.drawable.ts_svg_game_game;
                break;
            case Basketball:
                ballRes = R.drawable.ts_svg_game_basketball;
                break;
            case Badminton:
                ballRes = R.drawable.ts_svg_game_badminton;
                break;
            case Tennis:
                ballRes = R.drawable.ts_svg_game_tennis;
                break;
            case Baseball:
                ballRes = R.drawable.ts_svg_game_baseball;
                break;
            case Olympic:
                ballRes = R.drawable.ts_svg_game_olympics;
                break;
            case IceHockey:
                ballRes = R.drawable.ts_svg_game_hockey;
                break;
            case Handball:
                ballRes = R.drawable.ts_svg_game_handball;
                break;
            case Billiardball:
                ballRes = R.drawable.ts_svg_game_billiard;
                break;
            case Boxing:
                ballRes = R.drawable.ts_svg_game_boxing;
                break;
            case Golf:
                break;
            case PingPong:
                ballRes = R.drawable.ts_svg_game_pingpong;
                break;
            case WaterPolo:
                break;
            case Volleyball:
                ballRes = R.drawable.ts_svg_game_volleyball;
                break;
            case WorldCup:
                ballRes = R.drawable.ts_icon_game_worder_cup;
                break;
            // A constant with no case above, such as ZHGG or WorldCupBasketBall, returns -1 here.
            // Callers must check for -1 before using the result as a resource id.
            default:
                ballRes = -1;
        }
        return ballRes;
    }

    public static String getGameName(String gameType) {
        // A null code returns an empty string before the enum lookup. A constant with no case
        // below also leaves the result empty.
        if (gameType == null) {
            return "";
        }

        String gameName = "";
        switch (BallTyp.getEnum(gameType)) {
            case Football:
                gameName = AppApplication.applicationContext.getString(R.string.ts_football);
                break;
            case Soccer:
                gameName = AppApplication.applicationContext.getString(R.string.ts_soccer);
                break;
            case FiveBigLeague:
                gameName = AppApplication.applicationContext.getString(R.string.ts_five_big_league);
                break;
            case ChampionsLeague:
                gameName = AppApplication.applicationContext.getString(R.string.ts_champions_league);
                break;
            case MultiPass:
                gameName = AppApplication.applicationContext.getString(R.string.ts_multi_pass);
                break;
            case Esports:
                gameName = AppApplication.applicationContext.getString(R.string.ts_e_sport);
                break;
            case Basketball:
                gameName = AppApplication.applicationContext.getString(R.string.ts_basketball);
                break;
            case Badminton:
                gameName = AppApplication.applicationContext.getString(R.string.ts_badminton);
                break;
            case Tennis:
                gameName = AppApplication.applicationContext.getString(R.string.ts_tennis);
                break;
            case Baseball:
                gameName = AppApplication.applicationContext.getString(R.string.ts_baseball);
                break;
            case Olympic:
                gameName = AppApplication.applicationContext.getString(R.string.ts_olympic);
                break;
            case IceHockey:
                gameName = AppApplication.applicationContext.getString(R.string.ts_ice_hockey);
                break;
            case Handball:
                gameName = AppApplication.applicationContext.getString(R.string.ts_hand_ball);
                break;
            case Billiardball:
                gameName = AppApplication.applicationContext.getString(R.string.ts_billiard_ball);
                break;
            case Boxing:
                gameName = AppApplication.applicationContext.getString(R.string.ts_boxing);
                break;
            case Golf:
                gameName = AppApplication.applicationContext.getString(R.string.ts_golf);
                break;
            case PingPong:
                gameName = AppApplication.applicationContext.getString(R.string.ts_table_tennis);
                break;
            case WaterPolo:
                gameName = AppApplication.applicationContext.getString(R.string.ts_water_polo);
                break;
            case Volleyball:
                gameName = AppApplication.applicationContext.getString(R.string.ts_volleyball);
                break;
            case BasketTennis:
                gameName = AppApplication.applicationContext.getString(R.string.ts_basket_tennis);
                break;
            // ZHGG shows the same label as MultiPass.
            case ZHGG:
                gameName = AppApplication.applicationContext.getString(R.string.ts_multi_pass);
                break;
            case WorldCup:
                gameName = AppApplication.applicationContext.getString(R.string.ts_world_cup);
                break;
            case WorldCupBasketBall:
                gameName = AppApplication.applicationContext.getString(R.string.ts_world_cup_basketball);
                break;
            case BaseBallBJ:
                gameName = AppApplication.applicationContext.getString(R.string.ts_b_bj);
                break;
            case BaseBallBY:
                gameName = AppApplication.applicationContext.getString(R.string.ts_b_by);
                break;
            case BaseBallBB:
                gameName = AppApplication.applicationContext.getString(R.string.ts_b_bb);
                break;
            case BaseBallHB:
                gameName = AppApplication.applicationContext.getString(R.string.ts_b_hb);
                break;
            case Other:
                gameName = AppApplication.applicationContext.getString(R.string.ts_other);
                break;
        }
        return gameName;
    }

    public static String getScoresType(String gameType) {
        // "13" is the fallback for any ordinal without a case, meaning position 10 or later.
        String scoresType = "13";
        // 依 BallTyp 的順序對應比分類型
        switch (BallTyp.getEnum(gameType).ordinal()) {
            case 0:
            case 1:
            case 2:
            case 3:
                scoresType = "10";
                break;
            case 4:
            case 5:
                scoresType = "6";
                break;
            case 6:
                scoresType = "8";
                break;
            case 7:
                scoresType = "4";
                break;
            case 8:
                scoresType = "5";
                break;
            case 9:
                scoresType = "9";
                break;
        }
        return scoresType;
    }

    public static String getBellingType(String playType) {
        // A null code returns an empty string. A BellingPlayType constant with no case below also
        // leaves playName empty.
        if (playType == null) {
            return "";
        }

        String playName = "";
        switch (BellingPlayType.getEnum(playType)) {
            case RF:
                playName = AppApplication.applicationContext.getString(R.string.ts_belling_type_name_rf);
                break;
            case DX:
                playName = AppApplication.applicationContext.getString(R.string.ts_belling_type_name_dx);
                break;
            case DS:
                playName = AppApplication.applicationContext.getString(R.string.ts_belling_type_name_ds);
                break;
            case DY:
                playName = AppApplication.applicationContext.getString(R.string.ts_belling_type_name_dy);
                break;
            case YE:
                playName = AppApplication.applicationContext.getString(R.string.ts_belling_type_name_ye);
                break;
            case QSF:
                playName = AppApplication.applicationContext.getString(R.string.ts_belling_type_name_qsf);
                break;
            case QWF:
                playName = AppApplication.applicationContext.getString(R.string.ts_belling_type_name_qwf);
                break;
            case BD:
                playName = AppApplication.applicationContext.getString(R.string.ts_belling_type_name_bd);
                break;
            case RQS:
                playName = AppApplication.applicationContext.getString(R.string.ts_belling_type_name_rqs);
                break;
            case BQC:
                playName = AppApplication.applicationContext.getString(R.string.ts_belling_type_name_bqc);
                break;
            case DJZGDF:
                playName = AppApplication.applicationContext.getString(R.string.ts_belling_type_name_djzgdf);
                break;
            case ZDRF:
                playName = AppApplication.applicationContext.getString(R.string.ts_belling_type_name_zdrf);
                break;
            case ZDDX:
                playName = AppApplication.applicationContext.getString(R.string.ts_belling_type_name_zddx);
                break;
            case ZDDS:
                playName = AppApplication.applicationContext.getString(R.string.ts_belling_type_name_zdds);
                break;
            case ZDDY:
                playName = AppApplication.applicationContext.getString(R.string.ts_belling_type_name_zddy);
                break;
            case ZDYE:
                playName = AppApplication.applicationContext.getString(R.string.ts_belling_type_name_zdye);
                break;
            case ZDQSF:
                playName = AppApplication.applicationContext.getString(R.string.ts_belling_type_name_zdqsf);
                break;
            case ZDQWF:
                playName = AppApplication.applicationContext.getString(R.string.ts_belling_type_name_zdqwf);
                break;
            case ZDBD:
                playName = AppApplication.applicationContext.getString(R.string.ts_belling_type_name_zdbd);
                break;
            case ZDRQS:
                playName = AppApplication.applicationContext.getString(R.string.ts_belling_type_name_zdrqs);
                break;
            case ZDBQC:
                playName = AppApplication.applicationContext.getString(R.string.ts_belling_type_name_zdbqc);
                break;
            case ZDDJZGDF:
                playName = AppApplication.applicationContext.getString(R.string.ts_belling_type_name_zddjzgdf);
                break;
        }
        return playName;
    }

    public static String getBellingSceneName(String sceneType) {
        // A null code returns an empty string. An unmatched BellingScene constant leaves sceneName
        // empty.
        if (sceneType == null) {
            return "";
        }

        String sceneName = "";
        switch (BellingScene.getEnum(sceneType)) {
            case SCENE_0:
                sceneName = AppApplication.applicationContext.getString(R.string.ts_belling_scene_name_0);
                break;
            case SCENE_1:
                sceneName = AppApplication.applicationContext.getString(R.string.ts_belling_scene_name_1);
                break;
            case SCENE_2:
                sceneName = AppApplication.applicationContext.getString(R.string.ts_belling_scene_name_2);
                break;
            case SCENE_8:
                sceneName = AppApplication.applicationContext.getString(R.string.ts_belling_scene_name_8);
                break;
            case SCENE_11:
                sceneName = AppApplication.applicationContext.getString(R.string.ts_belling_scene_name_11);
                break;
            case SCENE_12:
                sceneName = AppApplication.applicationContext.getString(R.string.ts_belling_scene_name_12);
                break;
            case SCENE_13:
                // SCENE_13 reads the SCENE_12 string resource, so the two scenes show the same
                // label.
                sceneName = AppApplication.applicationContext.getString(R.string.ts_belling_scene_name_12);
                break;
            case SCENE_14:
                sceneName = AppApplication.applicationContext.getString(R.string.ts_belling_scene_name_14);
                break;
            case SCENE_15:
                sceneName = AppApplication.applicationContext.getString(R.string.ts_belling_scene_name_15);
                break;
            case SCENE_21:
                sceneName = AppApplication.applicationContext.getString(R.string.ts_belling_scene_name_21);
                break;
            case SCENE_22:
                sceneName = AppApplication.applicationContext.getString(R.string.ts_belling_scene_name_22);
                break;
            case SCENE_23:
                sceneName = AppApplication.applicationContext.getString(R.string.ts_belling_scene_name_23);
                break;
            case SCENE_24:
                sceneName = AppApplication.applicationContext.getString(R.string.ts_belling_scene_name_24);
                break;
            case SCENE_25:
                sceneName = AppApplication.applicationContext.getString(R.string.ts_belling_scene_name_25);
                break;
        }
        return sceneName;
    }

    public static String getBellingPjbjName(String pjbjType) {
        // A null code returns an empty string. An unmatched BellingPjbj constant leaves pjbjName
        // empty.
        if (pjbjType == null) {
            return "";
        }

        String pjbjName = "";
        switch (BellingPjbj.getEnum(pjbjType)) {
            case PJBJ_10:
                pjbjName = AppApplication.applicationContext.getString(R.string.ts_belling_pjbj_name_10);
                break;
            case PJBJ_20:
                pjbjName = AppApplication.applicationContext.getString(R.string.ts_belling_pjbj_name_20);
                break;
            case PJBJ_30:
                pjbjName = AppApplication.applicationContext.getString(R.string.ts_belling_pjbj_name_30);
                break;
            case PJBJ_40:
                pjbjName = AppApplication.applicationContext.getString(R.string.ts_belling_pjbj_name_40);
                break;
            case PJBJ_50:
                pjbjName = AppApplication.applicationContext.getString(R.string.ts_belling_pjbj_name_50);
                break;
            case PJBJ_60:
                pjbjName = AppApplication.applicationContext.getString(R.string.ts_belling_pjbj_name_60);
                break;
            case PJBJ_70:
                pjbjName = AppApplication.applicationContext.getString(R.string.ts_belling_pjbj_name_70);
                break;
            case PJBJ_101:
                pjbjName = AppApplication.applicationContext.getString(R.string.ts_belling_pjbj_name_101);
                break;
            case PJBJ_102:
                pjbjName = AppApplication.applicationContext.getString(R.string.ts_belling_pjbj_name_102);
                break;
            case PJBJ_103:
                pjbjName = AppApplication.applicationContext.getString(R.string.ts_belling_pjbj_name_103);
                break;
            case PJBJ_104:
                pjbjName = AppApplication.applicationContext.getString(R.string.ts_belling_pjbj_name_104);
                break;
            case PJBJ_105:
                pjbjName = AppApplication.applicationContext.getString(R.string.ts_belling_pjbj_name_105);
                break;
            case PJBJ_106:
                pjbjName = AppApplication.applicationContext.getString(R.string.ts_belling_pjbj_name_106);
                break;
            case PJBJ_107:
                pjbjName = AppApplication.applicationContext.getString(R.string.ts_belling_pjbj_name_107);
                break;
            case PJBJ_108:
                pjbjName = AppApplication.applicationContext.getString(R.string.ts_belling_pjbj_name_108);
                break;
        }
        return pjbjName;
    }

    /**
     * The sign picks the color: positive gives colorUp and negative gives colorDown. Zero gives
     * colorZero, or colorUp when colorZero is null. NaN is neither above nor below zero, so it
     * also takes the zero branch, and -0.0f counts as zero.
     */
    public static int getPointColor(float value, int colorUp, int colorDown, Integer colorZero) {
        if (value > 0) {
            return colorUp;
        } else if (value < 0) {
            return colorDown;
        } else if (colorZero != null) {
            return colorZero;
        } else {
            return colorUp;
        }
    }

    public static int getPointColor(BigDecimal value, int colorUp, int colorDown, Integer colorZero) {
        // compareTo ignores scale, so 0.00 and 0 both count as zero. value must not be null,
        // because compareTo is called on it directly.
        if (value.compareTo(BigDecimal.ZERO) > 0) {
            return colorUp;
        } else if (value.compareTo(BigDecimal.ZERO) < 0) {
            return colorDown;
        } else if (colorZero != null) {
            return colorZero;
        } else {
            return colorUp;
        }
    }

    /**
     * Any failure returns 0f, whether the input is null (Float.parseFloat throws
     * NullPointerException) or text such as "abc". Callers cannot tell a real 0 from a failed
     * parse.
     */
    public static float StringToFloat(String value) {
        try {
            return Float.parseFloat(value);
        } catch (Exception e) {
            return 0f;
        }
    }

    /**
     * new BigDecimal throws on null or non-numeric text, and both cases give zero. Valid text
     * keeps its scale, so "1.50" stays at scale 2.
     */
    public static BigDecimal StringToBigDecimal(String value) {
        try {
            return new BigDecimal(value);
        } catch (Exception e) {
            return BigDecimal.valueOf(0);
        }
    }

    /**
     * On failure the stack trace is printed and 0 is returned, so a bad value shows up in the log
     * but not to the caller.
     */
    public static double StringToDouble(String value) {
        try {
            return Double.parseDouble(value);
        } catch (Exception ex) {
            ex.printStackTrace();
            return 0;
        }
    }

    /**
     * Parses dateString with input, formats the date with output, then appends a full-width space
     * and the localized weekday name. A ParseException gives an empty string instead.
     */
    public static String getDateWithWeek(String dateString, SimpleDateFormat input, SimpleDateFormat output) {
        String resultDate;
        try {
            Date date = input.parse(dateString);
            resultDate = output.format(date);
            // Pattern "u" yields the ISO day number, 1 for Monday through 7 for Sunday, and the
            // cases below map each number to a weekday string. For example, a Wednesday formatted
            // by an output of "MM/dd" becomes that date, the full-width space, and the
            // ts_select_date_wed string.
            SimpleDateFormat fm = new SimpleDateFormat("u", Locale.CHINA);
            switch (fm.format(date)) {
                case "1":
                    resultDate = resultDate + "　" + AppApplication.applicationContext.getString(R.string.ts_select_date_mon);
                    break;
                case "2":
                    resultDate = resultDate + "　" + AppApplication.applicationContext.getString(R.string.ts_select_date_tue);
                    break;
                case "3":
                    resultDate = resultDate + "　" + AppApplication.applicationContext.getString(R.string.ts_select_date_wed);
                    break;
                case "4":
                    resultDate = resultDate + "　" + AppApplication.applicationContext.getString(R.string.ts_select_date_thu);
                    break;
                case "5":
                    resultDate = resultDate + "　" + AppApplication.applicationContext.getString(R.string.ts_select_date_fri);
                    break;
                case "6":
                    resultDate = resultDate + "　" + AppApplication.applicationContext.getString(R.string.ts_select_date_sat);
                    break;
                case "7":
                    resultDate = resultDate + "　" + AppApplication.applicationContext.getString(R.string.ts_select_date_sun);
                    break;
            }
        } catch (ParseException ex) {
            ex.printStackTrace();
            resultDate = "";
        }
        return resultDate;
    }
    /**
     * Returns only the two-digit day of the month, for example "05" for the fifth, or an empty
     * string when input cannot parse dateString.
     */
    public static String getDate(String dateString, SimpleDateFormat input) {
        String resultDate;
        try {
            Date date = input.parse(dateString);
            SimpleDateFormat formatDate = new SimpleDateFormat("dd", Locale.CHINA);
            resultDate = formatDate.format(date);
        } catch (ParseException ex) {
            ex.printStackTrace();
            resultDate = "";
        }
        return resultDate;
    }

    /**
     * 根據數值回傳等級圖示
     */
    public static int getUserLevelIcon(String ankgil_sub_txt) {
        // Text that is null or not numeric counts as 0. From 1000 to 8999, steps of 2000 give
        // level2 to level5 (4500 gives level3), and 9000 to 999999 give -1. From 3000000 to
        // 6999999, steps of 1000000 give level2 to level5 (5200000 gives level4), and 7000000 or
        // more gives -1. Every other value, including negatives, 0 to 999 and 1000000 to 2999999,
        // gets level1.
        int level;
        try {
            level = Integer.parseInt(ankgil_sub_txt);
        } catch (Exception e) {
            level = 0;
        }
        if (level < 1000000) {
            if (level >= 1000) {
                if (level < 3000) {
                    return R.drawable.svg_ic_icon_level2;
                } else if (level < 5000) {
                    return R.drawable.svg_ic_icon_level3;
                } else if (level < 7000) {
                    return R.drawable.svg_ic_icon_level4;
                } else if (level < 9000) {
                    return R.drawable.svg_ic_icon_level5;
                } else {
                    return -1;
                }
            }
        } else if (level >= 3000000) {
            if (level < 4000000) {
                return R.drawable.svg_ic_icon_level2;
            } else if (level < 5000000) {
                return R.drawable.svg_ic_icon_level3;
            } else if (level < 6000000) {
                return R.drawable.svg_ic_icon_level4;
            } else if (level < 7000000) {
                return R.drawable.svg_ic_icon_level5;
            } else {
                return -1;
            }
        }
        return R.drawable.svg_ic_icon_level1;
    }

    public static void checkCountry(TextView textView, String content, SpannableStringBuilder builder) {
        try {
            // If there is no "[", the builder is neither cleared nor refilled, so the TextView
            // shows whatever the caller's builder already holds.
            if (content.contains("[")) {
                builder.clear();
                String main_content;
                String second_content = content;
                int count = 0;
                // Each pass cuts the text up to and including the next "]" into main_content. It
                // colors that segment's bracketed tag with color_777, shrinks it to 0.8 size and
                // appends the segment. count stops the loop after two segments. Example:
                // "A[x]B[y]C[z]" appends "A[x]" and "B[y]" only. Anything after the last processed
                // "]" is never appended.
                while (second_content.contains("[")) {
                    if (count < 2) {
                        main_content = second_content.substring(0, second_content.indexOf("]") + 1);
                        second_content = second_content.substring(main_content.length());
                        // If a "[" has no later "]", or a "]" comes before the first "[", an
                        // indexOf returns -1. The substring then throws, and the catch below shows
                        // the raw content instead.
                        String tagContent = main_content.substring(main_content.indexOf("["));
                        tagContent = tagContent.substring(0, tagContent.indexOf("]") + 1);
                        SpannableString span = new SpannableString(main_content);
                        span.setSpan(new ForegroundColorSpan(ContextCompat.getColor(AppApplication.applicationContext, R.color.color_777)),
                                main_content.indexOf(tagContent), main_content.indexOf(tagContent) + tagContent.length(),
                                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        span.setSpan(new RelativeSizeSpan(0.8f), main_content.indexOf(tagContent), main_content.indexOf(tagContent) + tagContent.length(),
                                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        builder.append(span);
                    } else {
                        break;
                    }
                    count++;
                }
            }
            textView.setText(builder);
        } catch (Exception e) {
            // Any exception falls back to the unstyled content, and this includes a null content,
            // where contains throws.
            textView.setText(content);
        }
    }

    public static boolean isInt(String str) {
        // matches must match the whole string, so only a single digit character passes: "7" is
        // true, while "12" and "" are false. A null str throws NullPointerException.
        return str.matches("[0-9]");
    }
}
