/*
 * Shows one match result as a dialog: a header with date, team names and headline scores, a
 * per-period table on top and a summary table with a remark below. setData drives the whole flow:
 * it formats the date, picks the headline pair with getJushuQc, fills both tables through
 * addTopTable and addBotTable, and calls show() last, so it should be called once the dialog is
 * constructed. Each score pair is compared by the String overload of whoWin, and the TextView
 * overload turns that result into colours or a placeholder text. The s_f_zc value decides sides:
 * when it is 0, team A's values land in the views whose ids carry the "b" letter and team B's in
 * the "a" ones, in the header and in both tables.
 */
package net.ku.ku.module.ts.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.Pair;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

import net.ku.ku.AppApplication;
import net.ku.ku.R;
import net.ku.ku.module.ts.data.api.response.GetGameResultResp;
import net.ku.ku.module.ts.util.TSGetResourcesUtil;
import net.ku.ku.module.ts.value.BallTyp;

/**
 * Implements View.OnClickListener so the constructor can wire the close control straight to the
 * dialog itself.
 */
public class TSGameResultDetailDialog extends Dialog implements View.OnClickListener {
    /**
     * Parses the incoming game date; the fixed locale keeps parsing and formatting independent of
     * the device's default locale.
     */
    private SimpleDateFormat oriSdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
    /**
     * Output pattern for the header: the year and the seconds are dropped, leaving month, day,
     * hours and minutes.
     */
    private SimpleDateFormat tarSdf = new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA);

    /**
     * Held for colour and string lookups in setData and both whoWin overloads; it is the same
     * context passed to the Dialog constructor.
     */
    private Context context;
    /**
     * Containers that addTopTable and addBotTable clear and refill on each setData call.
     */
    private LinearLayout llTopTable, llBotTable;
    /**
     * setData reassigns the four team name and score fields according to s_f_zc, so after that
     * call they may point at the opposite side's views; code outside setData should not assume
     * tvTitleTaName holds the view with id tvTitleTaName.
     */
    private TextView tvTitleDate, tvTitleTaName, tvTitleTaScore, tvTitleTbName, tvTitleTbScore;

    /**
     * Builds the view tree at once, so the findViewById calls below work before the dialog is
     * shown; nothing is displayed until setData calls show().
     */
    public TSGameResultDetailDialog(Context context) {
        super(context, R.style.defaultDialogStyle);
        this.context = context;
        setContentView(R.layout.ts_dialog_game_result_detail);
        // Touches outside the window are ignored, so the close control wired below is the visible
        // way to dismiss it.
        setCanceledOnTouchOutside(false);
        Window window = getWindow();
        if (null != window) {
            // Dims the screen behind the dialog to half strength; getWindow() can return null,
            // hence the guard.
            window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            window.setDimAmount(0.5f);
        }

        // Looked up once here and reused; only their children are replaced on later setData calls.
        llTopTable = findViewById(R.id.llTopTable);
        llBotTable = findViewById(R.id.llBotTable);
        tvTitleDate = findViewById(R.id.tvTitleDate);
        // onClick dismisses when it sees this id.
        findViewById(R.id.rlDialogClose).setOnClickListener(this);

        // Default mapping; setData overwrites these four fields on every call with either this
        // mapping or the swapped one.
        tvTitleTaName = findViewById(R.id.tvTitleTaName);
        tvTitleTaScore = findViewById(R.id.tvTitleTaScore);
        tvTitleTbName = findViewById(R.id.tvTitleTbName);
        tvTitleTbScore = findViewById(R.id.tvTitleTbScore);
    }

    /**
     * Fills the header and both tables from one result row and then shows the dialog. level
     * selects the column set for sports without a dedicated case in the table builders. s_f_zc
     * must be a numeric string, because Integer.parseInt here throws NumberFormatException on null
     * or non-numeric input before anything is shown.
     */
    public void setData(String ballTyp, GetGameResultResp.ListGameResultInfo data, String level) {
        // Reformatted from the full timestamp to month, day, hour and minute; an unparsable value
        // is shown as received, as changeDateFormat explains.
        tvTitleDate.setText(changeDateFormat(data.getS_f_gamedate()));
        // With s_f_zc 0 the team A fields are bound to the views whose ids say Tb, and the team B
        // fields to the Ta ones. Both branches reassign all four fields, so a swap from an earlier
        // call does not carry into the next one when the dialog is reused.
        if (Integer.parseInt(data.getS_f_zc())==0) {
            tvTitleTaName = findViewById(R.id.tvTitleTbName);
            tvTitleTaScore = findViewById(R.id.tvTitleTbScore);
            tvTitleTbName = findViewById(R.id.tvTitleTaName);
            tvTitleTbScore = findViewById(R.id.tvTitleTaScore);
        } else {
            tvTitleTaName = findViewById(R.id.tvTitleTaName);
            tvTitleTaScore = findViewById(R.id.tvTitleTaScore);
            tvTitleTbName = findViewById(R.id.tvTitleTbName);
            tvTitleTbScore = findViewById(R.id.tvTitleTbScore);
        }

        // Raw team names; further down they become span builders for checkCountry and for the
        // marker appended when s_f_zc is 2.
        String sTeamA = data.getTeamA();
        String sTeamB = data.getTeamB();
        // pair.first is team A's value and pair.second team B's; the swap above changes only which
        // views receive them.
        Pair<String, String> pair = getJushuQc(ballTyp, data, level);
        tvTitleTaScore.setText(pair.first);
        tvTitleTbScore.setText(pair.second);
        // Colours the higher score red and the other black; if both parse to -2, the placeholder
        // text replaces both scores. The String overload is evaluated again for the name colours
        // below and gives the same result, since the inputs are unchanged.
        whoWin(tvTitleTaScore, tvTitleTbScore, R.color.color_FF0000, whoWin(pair.first, pair.second));

        // The name of the higher-scoring side gets color_005ffc; the "待定" tag and every other
        // result, such as a tie or unparsable scores ("X"), leave both names black.
        switch (whoWin(pair.first, pair.second)) {
            case "A":
                tvTitleTaName.setTextColor(ContextCompat.getColor(context, R.color.color_005ffc));
                tvTitleTbName.setTextColor(ContextCompat.getColor(context, R.color.colorBlack));
                break;
            case "B":
                tvTitleTaName.setTextColor(ContextCompat.getColor(context, R.color.colorBlack));
                tvTitleTbName.setTextColor(ContextCompat.getColor(context, R.color.color_005ffc));
                break;
            case "待定":
                tvTitleTaName.setTextColor(ContextCompat.getColor(context, R.color.colorBlack));
                tvTitleTbName.setTextColor(ContextCompat.getColor(context, R.color.colorBlack));
                break;
            default:
                tvTitleTaName.setTextColor(ContextCompat.getColor(context, R.color.colorBlack));
                tvTitleTbName.setTextColor(ContextCompat.getColor(context, R.color.colorBlack));
                break;
        }

        // Each builder starts with its team's plain name and is passed to checkCountry along with
        // the matching name view; what that helper writes into the view is decided there.
        SpannableStringBuilder contentT1 = new SpannableStringBuilder(sTeamA);
        SpannableStringBuilder contentT2 = new SpannableStringBuilder(sTeamB);
        TSGetResourcesUtil.checkCountry(tvTitleTaName, sTeamA, contentT1);
        TSGetResourcesUtil.checkCountry(tvTitleTbName, sTeamB, contentT2);

        // Only for s_f_zc 2: the ts_multi_record_team_mid string is coloured red over its full
        // length, appended to team A's builder, and the builder is set on team A's name view,
        // replacing what that view held. This branch never meets the swap, which needs s_f_zc 0.
        if (Integer.parseInt(data.getS_f_zc())==2) {
            SpannableString sp = new SpannableString(context.getString(R.string.ts_multi_record_team_mid));
            sp.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.color_F00)), 0, context.getString(R.string.ts_multi_record_team_mid).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            contentT1.append(sp);
            tvTitleTaName.setText(contentT1);
        }

        // Both tables are rebuilt from scratch, so calling setData again on the same dialog
        // replaces the rows rather than stacking them.
        addTopTable(ballTyp, data, level);
        addBotTable(ballTyp, data, level);

        // Called last so the dialog appears with all text and colours already set.
        show();
    }

    /**
     * Inflates one per-period score table, chosen by sport or, for sports without a case, by
     * level, and fills it pair by pair. Each pair gets its text first and then its colours through
     * whoWin, and that order matters because the placeholder case overwrites the text just set. In
     * the default branch level must be numeric: Integer.parseInt throws on null or text, and a
     * number other than 1 to 4 leaves llTopTable empty.
     */
    private void addTopTable(String ballType, GetGameResultResp.ListGameResultInfo data, String level) {
        // Removes the table from any previous call before the new one is added.
        llTopTable.removeAllViews();
        String a = "", b = "";

        // Parsed strictly here, unlike addBotTable, which goes through getInt.
        int who = Integer.parseInt(data.getS_f_zc());

        // a and b are id letters, not teams: team A's data always goes into views whose ids are
        // built from a. Example: who 0 gives a = "b", so tvPa1 resolves the id named "tvTb1" and
        // shows getTaDyj(); any other value, such as 1 or 2, keeps "tvTa1".
        if(who==0){
            a="b";
            b="a";
        }else{
            a="a";
            b="b";
        }

        // Each case inflates a layout whose cell ids follow the pattern tvT + letter + column
        // number; every column read here must exist in the chosen layout, because findViewById
        // returns null for an id it cannot find.
        switch (BallTyp.getEnum(ballType)) {
            case Tennis: {
                // Five period columns filled from the Dyj, Dej, Dsj, Dsij and Dwj pairs in that
                // order; level 2 in the default branch uses the same layout and fields.
                View inflate = View.inflate(context, R.layout.ts_dialog_game_result_top_table_type_5_3, null);
                TextView tvPa1 = inflate.findViewById(AppApplication.getResourceId("tvT"+a+"1", R.id.class));
                TextView tvPa2 = inflate.findViewById(AppApplication.getResourceId("tvT"+a+"2", R.id.class));
                TextView tvPa3 = inflate.findViewById(AppApplication.getResourceId("tvT"+a+"3", R.id.class));
                TextView tvPa4 = inflate.findViewById(AppApplication.getResourceId("tvT"+a+"4", R.id.class));
                TextView tvPa5 = inflate.findViewById(AppApplication.getResourceId("tvT"+a+"5", R.id.class));
                TextView tvPb1 = inflate.findViewById(AppApplication.getResourceId("tvT"+b+"1", R.id.class));
                TextView tvPb2 = inflate.findViewById(AppApplication.getResourceId("tvT"+b+"2", R.id.class));
                TextView tvPb3 = inflate.findViewById(AppApplication.getResourceId("tvT"+b+"3", R.id.class));
                TextView tvPb4 = inflate.findViewById(AppApplication.getResourceId("tvT"+b+"4", R.id.class));
                TextView tvPb5 = inflate.findViewById(AppApplication.getResourceId("tvT"+b+"5", R.id.class));
                tvPa1.setText(data.getTaDyj());
                tvPb1.setText(data.getTbDyj());
                // Example: taDyj "6" and tbDyj "4" give "A", so tvPa1 turns red and tvPb1 black.
                whoWin(tvPa1, tvPb1, R.color.color_FF0000, whoWin(data.getTaDyj(),data.getTbDyj()));
                tvPa2.setText(data.getTaDej());
                tvPb2.setText(data.getTbDej());
                whoWin(tvPa2, tvPb2, R.color.color_FF0000, whoWin(data.getTaDej(),data.getTbDej()));
                tvPa3.setText(data.getTaDsj());
                tvPb3.setText(data.getTbDsj());
                whoWin(tvPa3, tvPb3, R.color.color_FF0000, whoWin(data.getTaDsj(),data.getTbDsj()));
                tvPa4.setText(data.getTaDsij());
                tvPb4.setText(data.getTbDsij());
                whoWin(tvPa4, tvPb4, R.color.color_FF0000, whoWin(data.getTaDsij(),data.getTbDsij()));
                tvPa5.setText(data.getTaDwj());
                tvPb5.setText(data.getTbDwj());
                whoWin(tvPa5, tvPb5, R.color.color_FF0000, whoWin(data.getTaDwj(),data.getTbDwj()));
                // The view was inflated without a parent and is attached only here, after every
                // cell is filled.
                llTopTable.addView(inflate);
            }
            break;
            case Baseball: {
                // Nine columns, extending the five-column sequence with the Dlj, Dqj, Dbj and Djj
                // pairs for columns 6 to 9.
                View inflate = View.inflate(context, R.layout.ts_dialog_game_result_top_table_type_9, null);
                TextView tvPa1 = inflate.findViewById(AppApplication.getResourceId("tvT"+a+"1", R.id.class));
                TextView tvPa2 = inflate.findViewById(AppApplication.getResourceId("tvT"+a+"2", R.id.class));
                TextView tvPa3 = inflate.findViewById(AppApplication.getResourceId("tvT"+a+"3", R.id.class));
                TextView tvPa4 = inflate.findViewById(AppApplication.getResourceId("tvT"+a+"4", R.id.class));
                TextView tvPa5 = inflate.findViewById(AppApplication.getResourceId("tvT"+a+"5", R.id.class));
                TextView tvPa6 = inflate.findViewById(AppApplication.getResourceId("tvT"+a+"6", R.id.class));
                TextView tvPa7 = inflate.findViewById(AppApplication.getResourceId("tvT"+a+"7", R.id.class));
                TextView tvPa8 = inflate.findViewById(AppApplication.getResourceId("tvT"+a+"8", R.id.class));
                TextView tvPa9 = inflate.findViewById(AppApplication.getResourceId("tvT"+a+"9", R.id.class));

                TextView tvPb1 = inflate.findViewById(AppApplication.getResourceId("tvT"+b+"1", R.id.class));
                TextView tvPb2 = inflate.findViewById(AppApplication.getResourceId("tvT"+b+"2", R.id.class));
                TextView tvPb3 = inflate.findViewById(AppApplication.getResourceId("tvT"+b+"3", R.id.class));
                TextView tvPb4 = inflate.findViewById(AppApplication.getResourceId("tvT"+b+"4", R.id.class));
                TextView tvPb5 = inflate.findViewById(AppApplication.getResourceId("tvT"+b+"5", R.id.class));
                TextView tvPb6 = inflate.findViewById(AppApplication.getResourceId("tvT"+b+"6", R.id.class));
                TextView tvPb7 = inflate.findViewById(AppApplication.getResourceId("tvT"+b+"7", R.id.class));
                TextView tvPb8 = inflate.findViewById(AppApplication.getResourceId("tvT"+b+"8", R.id.class));
                TextView tvPb9 = inflate.findViewById(AppApplication.getResourceId("tvT"+b+"9", R.id.class));

                tvPa1.setText(data.getTaDyj());
                tvPb1.setText(data.getTbDyj());
                whoWin(tvPa1, tvPb1, R.color.color_FF0000, whoWin(data.getTaDyj(),data.getTbDyj()));
                tvPa2.setText(data.getTaDej());
                tvPb2.setText(data.getTbDej());
                whoWin(tvPa2, tvPb2, R.color.color_FF0000, whoWin(data.getTaDej(),data.getTbDej()));
                tvPa3.setText(data.getTaDsj());
                tvPb3.setText(data.getTbDsj());
                whoWin(tvPa3, tvPb3, R.color.color_FF0000, whoWin(data.getTaDsj(),data.getTbDsj()));
                tvPa4.setText(data.getTaDsij());
                tvPb4.setText(data.getTbDsij());
                whoWin(tvPa4, tvPb4, R.color.color_FF0000, whoWin(data.getTaDsij(),data.getTbDsij()));
                tvPa5.setText(data.getTaDwj());
                tvPb5.setText(data.getTbDwj());
                whoWin(tvPa5, tvPb5, R.color.color_FF0000, whoWin(data.getTaDwj(),data.getTbDwj()));
                tvPa6.setText(data.getTaDlj());
                tvPb6.setText(data.getTbDlj());
                whoWin(tvPa6, tvPb6, R.color.color_FF0000, whoWin(data.getTaDlj(),data.getTbDlj()));
                tvPa7.setText(data.getTaDqj());
                tvPb7.setText(data.getTbDqj());
                whoWin(tvPa7, tvPb7, R.color.color_FF0000, whoWin(data.getTaDqj(),data.getTbDqj()));
                tvPa8.setText(data.getTaDbj());
                tvPb8.setText(data.getTbDbj());
                whoWin(tvPa8, tvPb8, R.color.color_FF0000, whoWin(data.getTaDbj(),data.getTbDbj()));
                tvPa9.setText(data.getTaDjj());
                tvPb9.setText(data.getTbDjj());
                whoWin(tvPa9, tvPb9, R.color.color_FF0000, whoWin(data.getTaDjj(),data.getTbDjj()));
                llTopTable.addView(inflate);
            }
            break;
            case Basketball:
            case WorldCupBasketBall: {
                // Four period columns with the Jj pair in column 5.
                View inflate = View.inflate(context, R.layout.ts_dialog_game_result_top_table_type_5_1, null);
                TextView tvPa1 = inflate.findViewById(AppApplication.getResourceId("tvT"+a+"1", R.id.class));
                TextView tvPa2 = inflate.findViewById(AppApplication.getResourceId("tvT"+a+"2", R.id.class));
                TextView tvPa3 = inflate.findViewById(AppApplication.getResourceId("tvT"+a+"3", R.id.class));
                TextView tvPa4 = inflate.findViewById(AppApplication.getResourceId("tvT"+a+"4", R.id.class));
                TextView tvPa5 = inflate.findViewById(AppApplication.getResourceId("tvT"+a+"5", R.id.class));

                TextView tvPb1 = inflate.findViewById(AppApplication.getResourceId("tvT"+b+"1", R.id.class));
                TextView tvPb2 = inflate.findViewById(AppApplication.getResourceId("tvT"+b+"2", R.id.class));
                TextView tvPb3 = inflate.findViewById(AppApplication.getResourceId("tvT"+b+"3", R.id.class));
                TextView tvPb4 = inflate.findViewById(AppApplication.getResourceId("tvT"+b+"4", R.id.class));
                TextView tvPb5 = inflate.findViewById(AppApplication.getResourceId("tvT"+b+"5", R.id.class));

                tvPa1.setText(data.getTaDyj());
                tvPb1.setText(data.getTbDyj());
                whoWin(tvPa1, tvPb1, R.color.color_FF0000, whoWin(data.getTaDyj(),data.getTbDyj()));
                tvPa2.setText(data.getTaDej());
                tvPb2.setText(data.getTbDej());
                whoWin(tvPa2, tvPb2, R.color.color_FF0000, whoWin(data.getTaDej(),data.getTbDej()));
                tvPa3.setText(data.getTaDsj());
                tvPb3.setText(data.getTbDsj());
                whoWin(tvPa3, tvPb3, R.color.color_FF0000, whoWin(data.getTaDsj(),data.getTbDsj()));
                tvPa4.setText(data.getTaDsij());
                tvPb4.setText(data.getTbDsij());
                whoWin(tvPa4, tvPb4, R.color.color_FF0000, whoWin(data.getTaDsij(),data.getTbDsij()));
                tvPa5.setText(data.getTaJj()); // 加時
                tvPb5.setText(data.getTbJj());
                whoWin(tvPa5, tvPb5, R.color.color_FF0000, whoWin(data.getTaJj(),data.getTbJj()));
                llTopTable.addView(inflate);
            }
            break;
            case IceHockey: {
                // Three period columns, then the Jj pair in column 4 and the Qc pair in column 5.
                View inflate = View.inflate(context, R.layout.ts_dialog_game_result_top_table_type_5_2, null);
                TextView tvPa1 = inflate.findViewById(AppApplication.getResourceId("tvT"+a+"1", R.id.class));
                TextView tvPa2 = inflate.findViewById(AppApplication.getResourceId("tvT"+a+"2", R.id.class));
                TextView tvPa3 = inflate.findViewById(AppApplication.getResourceId("tvT"+a+"3", R.id.class));
                TextView tvPa4 = inflate.findViewById(AppApplication.getResourceId("tvT"+a+"4", R.id.class));
                TextView tvPa5 = inflate.findViewById(AppApplication.getResourceId("tvT"+a+"5", R.id.class));

                TextView tvPb1 = inflate.findViewById(AppApplication.getResourceId("tvT"+b+"1", R.id.class));
                TextView tvPb2 = inflate.findViewById(AppApplication.getResourceId("tvT"+b+"2", R.id.class));
                TextView tvPb3 = inflate.findViewById(AppApplication.getResourceId("tvT"+b+"3", R.id.class));
                TextView tvPb4 = inflate.findViewById(AppApplication.getResourceId("tvT"+b+"4", R.id.class));
                TextView tvPb5 = inflate.findViewById(AppApplication.getResourceId("tvT"+b+"5", R.id.class));

                tvPa1.setText(data.getTaDyj());
                tvPb1.setText(data.getTbDyj());
                whoWin(tvPa1, tvPb1, R.color.color_FF0000, whoWin(data.getTaDyj(),data.getTbDyj()));
                tvPa2.setText(data.getTaDej());
                tvPb2.setText(data.getTbDej());
                whoWin(tvPa2, tvPb2, R.color.color_FF0000, whoWin(data.getTaDej(),data.getTbDej()));
                tvPa3.setText(data.getTaDsj());
                tvPb3.setText(data.getTbDsj());
                whoWin(tvPa3, tvPb3, R.color.color_FF0000, whoWin(data.getTaDsj(),data.getTbDsj()));
                tvPa4.setText(data.getTaJj());
                tvPb4.setText(data.getTbJj());
                whoWin(tvPa4, tvPb4, R.color.color_FF0000, whoWin(data.getTaJj(),data.getTbJj()));
                tvPa5.setText(data.getTaQc());
                tvPb5.setText(data.getTbQc());
                whoWin(tvPa5, tvPb5, R.color.color_FF0000, whoWin(data.getTaQc(),data.getTbQc()));
                llTopTable.addView(inflate);
            }
            break;
            default:
                // Sports without their own case fall back to level, which picks the column count;
                // levels outside 1 to 4 match nothing, so no table is added.
                switch (Integer.parseInt(level)) {
                    case 1: {
                        // Same fields as the basketball case: four periods followed by the Jj
                        // pair.
                        View inflate = View.inflate(context, R.layout.ts_dialog_game_result_top_table_type_4, null);

                        TextView tvPa1 = inflate.findViewById(AppApplication.getResourceId("tvT"+a+"1", R.id.class));
                        TextView tvPa2 = inflate.findViewById(AppApplication.getResourceId("tvT"+a+"2", R.id.class));
                        TextView tvPa3 = inflate.findViewById(AppApplication.getResourceId("tvT"+a+"3", R.id.class));
                        TextView tvPa4 = inflate.findViewById(AppApplication.getResourceId("tvT"+a+"4", R.id.class));
                        TextView tvPa5 = inflate.findViewById(AppApplication.getResourceId("tvT"+a+"5", R.id.class));

                        TextView tvPb1 = inflate.findViewById(AppApplication.getResourceId("tvT"+b+"1", R.id.class));
                        TextView tvPb2 = inflate.findViewById(AppApplication.getResourceId("tvT"+b+"2", R.id.class));
                        TextView tvPb3 = inflate.findViewById(AppApplication.getResourceId("tvT"+b+"3", R.id.class));
                        TextView tvPb4 = inflate.findViewById(AppApplication.getResourceId("tvT"+b+"4", R.id.class));
                        TextView tvPb5 = inflate.findViewById(AppApplication.getResourceId("tvT"+b+"5", R.id.class));

                        tvPa1.setText(data.getTaDyj());
                        tvPb1.setText(data.getTbDyj());
                        whoWin(tvPa1, tvPb1, R.color.color_FF0000, whoWin(data.getTaDyj(),data.getTbDyj()));
                        tvPa2.setText(data.getTaDej());
                        tvPb2.setText(data.getTbDej());
                        whoWin(tvPa2, tvPb2, R.color.color_FF0000, whoWin(data.getTaDej(),data.getTbDej()));
                        tvPa3.setText(data.getTaDsj());
                        tvPb3.setText(data.getTbDsj());
                        whoWin(tvPa3, tvPb3, R.color.color_FF0000, whoWin(data.getTaDsj(),data.getTbDsj()));
                        tvPa4.setText(data.getTaDsij());
                        tvPb4.setText(data.getTbDsij());
                        whoWin(tvPa4, tvPb4, R.color.color_FF0000, whoWin(data.getTaDsij(),data.getTbDsij()));
                        tvPa5.setText(data.getTaJj());
                        tvPb5.setText(data.getTbJj());
                        whoWin(tvPa5, tvPb5, R.color.color_FF0000, whoWin(data.getTaJj(),data.getTbJj()));
                        llTopTable.addView(inflate);
                    }
                    break;
                    case 2: {
                        // Same layout and fields as the tennis case.
                        View inflate = View.inflate(context, R.layout.ts_dialog_game_result_top_table_type_5_3, null);

                        TextView tvPa1 = inflate.findViewById(AppApplication.getResourceId("tvT"+a+"1", R.id.class));
                        TextView tvPa2 = inflate.findViewById(AppApplication.getResourceId("tvT"+a+"2", R.id.class));
                        TextView tvPa3 = inflate.findViewById(AppApplication.getResourceId("tvT"+a+"3", R.id.class));
                        TextView tvPa4 = inflate.findViewById(AppApplication.getResourceId("tvT"+a+"4", R.id.class));
                        TextView tvPa5 = inflate.findViewById(AppApplication.getResourceId("tvT"+a+"5", R.id.class));

                        TextView tvPb1 = inflate.findViewById(AppApplication.getResourceId("tvT"+b+"1", R.id.class));
                        TextView tvPb2 = inflate.findViewById(AppApplication.getResourceId("tvT"+b+"2", R.id.class));
                        TextView tvPb3 = inflate.findViewById(AppApplication.getResourceId("tvT"+b+"3", R.id.class));
                        TextView tvPb4 = inflate.findViewById(AppApplication.getResourceId("tvT"+b+"4", R.id.class));
                        TextView tvPb5 = inflate.findViewById(AppApplication.getResourceId("tvT"+b+"5", R.id.class));

                        tvPa1.setText(data.getTaDyj());
                        tvPb1.setText(data.getTbDyj());
                        whoWin(tvPa1, tvPb1, R.color.color_FF0000, whoWin(data.getTaDyj(),data.getTbDyj()));
                        tvPa2.setText(data.getTaDej());
                        tvPb2.setText(data.getTbDej());
                        whoWin(tvPa2, tvPb2, R.color.color_FF0000, whoWin(data.getTaDej(),data.getTbDej()));
                        tvPa3.setText(data.getTaDsj());
                        tvPb3.setText(data.getTbDsj());
                        whoWin(tvPa3, tvPb3, R.color.color_FF0000, whoWin(data.getTaDsj(),data.getTbDsj()));
                        tvPa4.setText(data.getTaDsij());
                        tvPb4.setText(data.getTbDsij());
                        whoWin(tvPa4, tvPb4, R.color.color_FF0000, whoWin(data.getTaDsij(),data.getTbDsij()));
                        tvPa5.setText(data.getTaDwj());
                        tvPb5.setText(data.getTbDwj());
                        whoWin(tvPa5, tvPb5, R.color.color_FF0000, whoWin(data.getTaDwj(),data.getTbDwj()));
                        llTopTable.addView(inflate);
                    }
                    break;
                    case 3:
                    case 4: {
                        // Levels 3 and 4 share a seven-column layout filled with the Dyj through
                        // Dqj pairs.
                        View inflate = View.inflate(context, R.layout.ts_dialog_game_result_top_table_type_7, null);

                        TextView tvPa1 = inflate.findViewById(AppApplication.getResourceId("tvT"+a+"1", R.id.class));
                        TextView tvPa2 = inflate.findViewById(AppApplication.getResourceId("tvT"+a+"2", R.id.class));
                        TextView tvPa3 = inflate.findViewById(AppApplication.getResourceId("tvT"+a+"3", R.id.class));
                        TextView tvPa4 = inflate.findViewById(AppApplication.getResourceId("tvT"+a+"4", R.id.class));
                        TextView tvPa5 = inflate.findViewById(AppApplication.getResourceId("tvT"+a+"5", R.id.class));
                        TextView tvPa6 = inflate.findViewById(AppApplication.getResourceId("tvT"+a+"6", R.id.class));
                        TextView tvPa7 = inflate.findViewById(AppApplication.getResourceId("tvT"+a+"7", R.id.class));

                        TextView tvPb1 = inflate.findViewById(AppApplication.getResourceId("tvT"+b+"1", R.id.class));
                        TextView tvPb2 = inflate.findViewById(AppApplication.getResourceId("tvT"+b+"2", R.id.class));
                        TextView tvPb3 = inflate.findViewById(AppApplication.getResourceId("tvT"+b+"3", R.id.class));
                        TextView tvPb4 = inflate.findViewById(AppApplication.getResourceId("tvT"+b+"4", R.id.class));
                        TextView tvPb5 = inflate.findViewById(AppApplication.getResourceId("tvT"+b+"5", R.id.class));
                        TextView tvPb6 = inflate.findViewById(AppApplication.getResourceId("tvT"+b+"6", R.id.class));
                        TextView tvPb7 = inflate.findViewById(AppApplication.getResourceId("tvT"+b+"7", R.id.class));


                        tvPa1.setText(data.getTaDyj());
                        tvPb1.setText(data.getTbDyj());
                        whoWin(tvPa1, tvPb1, R.color.color_FF0000, whoWin(data.getTaDyj(),data.getTbDyj()));
                        tvPa2.setText(data.getTaDej());
                        tvPb2.setText(data.getTbDej());
                        whoWin(tvPa2, tvPb2, R.color.color_FF0000, whoWin(data.getTaDej(),data.getTbDej()));
                        tvPa3.setText(data.getTaDsj());
                        tvPb3.setText(data.getTbDsj());
                        whoWin(tvPa3, tvPb3, R.color.color_FF0000, whoWin(data.getTaDsj(),data.getTbDsj()));
                        tvPa4.setText(data.getTaDsij());
                        tvPb4.setText(data.getTbDsij());
                        whoWin(tvPa4, tvPb4, R.color.color_FF0000, whoWin(data.getTaDsij(),data.getTbDsij()));
                        tvPa5.setText(data.getTaDwj());
                        tvPb5.setText(data.getTbDwj());
                        whoWin(tvPa5, tvPb5, R.color.color_FF0000, whoWin(data.getTaDwj(),data.getTbDwj()));
                        tvPa6.setText(data.getTaDlj());
                        tvPb6.setText(data.getTbDlj());
                        whoWin(tvPa6, tvPb6, R.color.color_FF0000, whoWin(data.getTaDlj(),data.getTbDlj()));
                        tvPa7.setText(data.getTaDqj());
                        tvPb7.setText(data.getTbDqj());
                        whoWin(tvPa7, tvPb7, R.color.color_FF0000, whoWin(data.getTaDqj(),data.getTbDqj()));
                        llTopTable.addView(inflate);
                    }
                    break;
                }
                break;
        }
    }

    /**
     * Inflates the summary table beneath the period table, chosen by sport and then level as in
     * addTopTable, and writes the league remark into it through getRemarkString. Unlike
     * addTopTable, both s_f_zc and level go through getInt, so null or non-numeric values become
     * -1 instead of throwing: s_f_zc -1 keeps the unswapped letters and level -1 adds no table.
     */
    private void addBotTable(String ballType, GetGameResultResp.ListGameResultInfo data, String level) {
        // Removes the previous summary table so repeated setData calls do not add a second one.
        llBotTable.removeAllViews();

        String a = "", b = "";

        // A missing value becomes -1 and takes the else branch, so team A stays on the a ids.
        int who = getInt(data.getS_f_zc());

        if(who==0){
            a="b";
            b="a";
        }else{
            a="a";
            b="b";
        }

        // Every case reads tvRemark and llRemark from its layout, so each bottom layout needs both
        // ids.
        switch (BallTyp.getEnum(ballType)) {
            case Tennis:{
                // Two pairs: the jushu pair goes in the Point cells and the panshu pair in the
                // Game cells.
                View inflate = View.inflate(context, R.layout.ts_dialog_game_result_bot_table_type_2_2, null);

                TextView tvPa1 = inflate.findViewById(AppApplication.getResourceId("tvT" + a + "Point", R.id.class));
                TextView tvPa2 = inflate.findViewById(AppApplication.getResourceId("tvT" + a + "Game", R.id.class));
                TextView tvPb1 = inflate.findViewById(AppApplication.getResourceId("tvT" + b + "Point", R.id.class));
                TextView tvPb2 = inflate.findViewById(AppApplication.getResourceId("tvT" + b + "Game", R.id.class));

                TextView tvRemark = inflate.findViewById(R.id.tvRemark);
                LinearLayout llRemark = inflate.findViewById(R.id.llRemark);

                tvPa1.setText(data.getS_f_bsjg1_jushu());
                tvPb1.setText(data.getS_f_bsjg2_jushu());
                whoWin(tvPa1, tvPb1, R.color.color_FF0000, whoWin(data.getS_f_bsjg1_jushu(),data.getS_f_bsjg2_jushu()));
                tvPa2.setText(data.getS_f_bsjg1_panshu());
                tvPb2.setText(data.getS_f_bsjg2_panshu());
                whoWin(tvPa2, tvPb2, R.color.color_FF0000, whoWin(data.getS_f_bsjg1_panshu(),data.getS_f_bsjg2_panshu()));

                // getRemarkString splits s_f_bz onto two lines and may change llRemark's layout
                // params; a null s_f_bz throws there.
                tvRemark.setText(getRemarkString(data.getS_f_bz(), llRemark));
                llBotTable.addView(inflate);
            }
            break;
            case Baseball:{
                // Fills the Jj, Sbc, Qc, Qsf and Qwf pairs into the cells named in the comments
                // beside each lookup.
                View inflate = View.inflate(context, R.layout.ts_dialog_game_result_bot_table_type_5_1, null);

                TextView tvPa1 = inflate.findViewById(AppApplication.getResourceId("tvT" + a + "Add", R.id.class)); // 加時賽
                TextView tvPa2 = inflate.findViewById(AppApplication.getResourceId("tvT" + a + "TopHalf", R.id.class)); // 上半
                TextView tvPa3 = inflate.findViewById(AppApplication.getResourceId("tvT" + a + "All", R.id.class)); // 全場
                TextView tvPa4 = inflate.findViewById(AppApplication.getResourceId("tvT" + a + "First", R.id.class)); // 前5局
                TextView tvPa5 = inflate.findViewById(AppApplication.getResourceId("tvT" + a + "Last", R.id.class)); // 後4局

                TextView tvRemark = inflate.findViewById(R.id.tvRemark);
                LinearLayout llRemark = inflate.findViewById(R.id.llRemark);

                TextView tvPb1 = inflate.findViewById(AppApplication.getResourceId("tvT" + b + "Add", R.id.class)); // 加時賽
                TextView tvPb2 = inflate.findViewById(AppApplication.getResourceId("tvT" + b + "TopHalf", R.id.class)); // 上半
                TextView tvPb3 = inflate.findViewById(AppApplication.getResourceId("tvT" + b + "All", R.id.class)); // 全場
                TextView tvPb4 = inflate.findViewById(AppApplication.getResourceId("tvT" + b + "First", R.id.class)); // 前5局
                TextView tvPb5 = inflate.findViewById(AppApplication.getResourceId("tvT" + b + "Last", R.id.class)); // 後4局

                tvPa1.setText(data.getTaJj());
                tvPb1.setText(data.getTbJj());
                whoWin(tvPa1, tvPb1, R.color.color_FF0000, whoWin(data.getTaJj(),data.getTbJj()));
                tvPa2.setText(data.getTaSbc());
                tvPb2.setText(data.getTbSbc());
                whoWin(tvPa2, tvPb2, R.color.color_FF0000, whoWin(data.getTaSbc(),data.getTbSbc()));
                tvPa3.setText(data.getTaQc());
                tvPb3.setText(data.getTbQc());
                whoWin(tvPa3, tvPb3, R.color.color_FF0000, whoWin(data.getTaQc(),data.getTbQc()));
                tvPa4.setText(data.getTaQsf());
                tvPb4.setText(data.getTbQsf());
                whoWin(tvPa4, tvPb4, R.color.color_FF0000, whoWin(data.getTaQsf(),data.getTbQsf()));
                tvPa5.setText(data.getTaQwf());
                tvPb5.setText(data.getTbQwf());
                whoWin(tvPa5, tvPb5, R.color.color_FF0000, whoWin(data.getTaQwf(),data.getTbQwf()));

                tvRemark.setText(getRemarkString(data.getS_f_bz(), llRemark));
                llBotTable.addView(inflate);
            }
            break;
            case Basketball:
            case WorldCupBasketBall: {
                // Level 1 in the default branch reuses this layout and field set.
                View inflate = View.inflate(context, R.layout.ts_dialog_game_result_bot_table_type_5_2, null);

                TextView tvPa1 = inflate.findViewById(AppApplication.getResourceId("tvT" + a + "TopHalf", R.id.class)); // 上半
                TextView tvPa2 = inflate.findViewById(AppApplication.getResourceId("tvT" + a + "BotHalf", R.id.class)); // 下半
                TextView tvPa3 = inflate.findViewById(AppApplication.getResourceId("tvT" + a + "All", R.id.class)); // 全場
                TextView tvPa4 = inflate.findViewById(AppApplication.getResourceId("tvT" + a + "First", R.id.class)); // 兩節
                TextView tvPa5 = inflate.findViewById(AppApplication.getResourceId("tvT" + a + "Last", R.id.class)); // 兩節

                TextView tvPb1 = inflate.findViewById(AppApplication.getResourceId("tvT" + b + "TopHalf", R.id.class)); // 上半
                TextView tvPb2 = inflate.findViewById(AppApplication.getResourceId("tvT" + b + "BotHalf", R.id.class)); // 下半
                TextView tvPb3 = inflate.findViewById(AppApplication.getResourceId("tvT" + b + "All", R.id.class)); // 全場
                TextView tvPb4 = inflate.findViewById(AppApplication.getResourceId("tvT" + b + "First", R.id.class)); // 兩節
                TextView tvPb5 = inflate.findViewById(AppApplication.getResourceId("tvT" + b + "Last", R.id.class)); // 兩節

                TextView tvRemark = inflate.findViewById(R.id.tvRemark);
                LinearLayout llRemark = inflate.findViewById(R.id.llRemark);

                tvPa1.setText(data.getTaSbc());
                tvPb1.setText(data.getTbSbc());
                whoWin(tvPa1, tvPb1, R.color.color_FF0000, whoWin(data.getTaSbc(),data.getTbSbc()));
                tvPa2.setText(data.getTaXbc());
                tvPb2.setText(data.getTbXbc());
                whoWin(tvPa2, tvPb2, R.color.color_FF0000, whoWin(data.getTaXbc(),data.getTbXbc()));
                tvPa3.setText(data.getTaQc());
                tvPb3.setText(data.getTbQc());
                whoWin(tvPa3, tvPb3, R.color.color_FF0000, whoWin(data.getTaQc(),data.getTbQc()));
                tvPa4.setText(data.getTaQsf());
                tvPb4.setText(data.getTbQsf());
                whoWin(tvPa4, tvPb4, R.color.color_FF0000, whoWin(data.getTaQsf(),data.getTbQsf()));
                tvPa5.setText(data.getTaQwf());
                tvPb5.setText(data.getTbQwf());
                whoWin(tvPa5, tvPb5, R.color.color_FF0000, whoWin(data.getTaQwf(),data.getTbQwf()));

                tvRemark.setText(getRemarkString(data.getS_f_bz(), llRemark));
                llBotTable.addView(inflate);
            }
            break;
            case IceHockey: {
                // Shows only the Qsf and Qwf pairs, in the First and Last cells.
                View inflate = View.inflate(context, R.layout.ts_dialog_game_result_bot_table_type_2_3, null);

                TextView tvPa1 = inflate.findViewById(AppApplication.getResourceId("tvT" + a + "First", R.id.class)); // 前段
                TextView tvPa2 = inflate.findViewById(AppApplication.getResourceId("tvT" + a + "Last", R.id.class)); // 後段

                TextView tvRemark = inflate.findViewById(R.id.tvRemark);
                LinearLayout llRemark = inflate.findViewById(R.id.llRemark);

                TextView tvPb1 = inflate.findViewById(AppApplication.getResourceId("tvT" + b + "First", R.id.class)); // 前段
                TextView tvPb2 = inflate.findViewById(AppApplication.getResourceId("tvT" + b + "Last", R.id.class)); // 後段

                tvPa1.setText(data.getTaQsf());
                tvPb1.setText(data.getTbQsf());
                whoWin(tvPa1, tvPb1, R.color.color_FF0000, whoWin(data.getTaQsf(),data.getTbQsf()));
                tvPa2.setText(data.getTaQwf());
                tvPb2.setText(data.getTbQwf());
                whoWin(tvPa2, tvPb2, R.color.color_FF0000, whoWin(data.getTaQwf(),data.getTbQwf()));

                tvRemark.setText(getRemarkString(data.getS_f_bz(), llRemark));
                llBotTable.addView(inflate);
            }
            break;
            default:
                // getInt turns a missing or non-numeric level into -1, which matches no case and
                // leaves llBotTable empty.
                switch (getInt(level)) {
                    case 1: {
                        View inflate = View.inflate(context, R.layout.ts_dialog_game_result_bot_table_type_5_2, null);

                        TextView tvPa1 = inflate.findViewById(AppApplication.getResourceId("tvT" + a + "TopHalf", R.id.class)); // 上半
                        TextView tvPa2 = inflate.findViewById(AppApplication.getResourceId("tvT" + a + "BotHalf", R.id.class)); // 下半
                        TextView tvPa3 = inflate.findViewById(AppApplication.getResourceId("tvT" + a + "All", R.id.class)); // 全場
                        TextView tvPa4 = inflate.findViewById(AppApplication.getResourceId("tvT" + a + "First", R.id.class)); // 兩節
                        TextView tvPa5 = inflate.findViewById(AppApplication.getResourceId("tvT" + a + "Last", R.id.class)); // 兩節

                        TextView tvPb1 = inflate.findViewById(AppApplication.getResourceId("tvT" + b + "TopHalf", R.id.class)); // 上半
                        TextView tvPb2 = inflate.findViewById(AppApplication.getResourceId("tvT" + b + "BotHalf", R.id.class)); // 下半
                        TextView tvPb3 = inflate.findViewById(AppApplication.getResourceId("tvT" + b + "All", R.id.class)); // 全場
                        TextView tvPb4 = inflate.findViewById(AppApplication.getResourceId("tvT" + b + "First", R.id.class)); // 兩節
                        TextView tvPb5 = inflate.findViewById(AppApplication.getResourceId("tvT" + b + "Last", R.id.class)); // 兩節

                        TextView tvRemark = inflate.findViewById(R.id.tvRemark);
                        LinearLayout llRemark = inflate.findViewById(R.id.llRemark);

                        tvPa1.setText(data.getTaSbc());
                        tvPb1.setText(data.getTbSbc());
                        whoWin(tvPa1, tvPb1, R.color.color_FF0000, whoWin(data.getTaSbc(),data.getTbSbc()));
                        tvPa2.setText(data.getTaXbc());
                        tvPb2.setText(data.getTbXbc());
                        whoWin(tvPa2, tvPb2, R.color.color_FF0000, whoWin(data.getTaXbc(),data.getTbXbc()));
                        tvPa3.setText(data.getTaQc());
                        tvPb3.setText(data.getTbQc());
                        whoWin(tvPa3, tvPb3, R.color.color_FF0000, whoWin(data.getTaQc(),data.getTbQc()));
                        tvPa4.setText(data.getTaQsf());
                        tvPb4.setText(data.getTbQsf());
                        whoWin(tvPa4, tvPb4, R.color.color_FF0000, whoWin(data.getTaQsf(),data.getTbQsf()));
                        tvPa5.setText(data.getTaQwf());
                        tvPb5.setText(data.getTbQwf());
                        whoWin(tvPa5, tvPb5, R.color.color_FF0000, whoWin(data.getTaQwf(),data.getTbQwf()));

                        tvRemark.setText(getRemarkString(data.getS_f_bz(), llRemark));
                        llBotTable.addView(inflate);
                    }
                    break;
                    case 2:
                    case 3: {
                        // Levels 2 and 3 show the Qc pair under Score and the jushu pair under
                        // Point.
                        View inflate = View.inflate(context, R.layout.ts_dialog_game_result_bot_table_type_2_1, null);

                        TextView tvPa1 = inflate.findViewById(AppApplication.getResourceId("tvT" + a + "Score", R.id.class));
                        TextView tvPa2 = inflate.findViewById(AppApplication.getResourceId("tvT" + a + "Point", R.id.class));
                        TextView tvPb1 = inflate.findViewById(AppApplication.getResourceId("tvT" + b + "Score", R.id.class));
                        TextView tvPb2 = inflate.findViewById(AppApplication.getResourceId("tvT" + b + "Point", R.id.class));

                        TextView tvRemark = inflate.findViewById(R.id.tvRemark);
                        LinearLayout llRemark = inflate.findViewById(R.id.llRemark);

                        tvPa1.setText(data.getTaQc());
                        tvPb1.setText(data.getTbQc());
                        whoWin(tvPa1, tvPb1, R.color.color_FF0000, whoWin(data.getTaQc(),data.getTbQc()));
                        tvPa2.setText(data.getS_f_bsjg1_jushu());
                        tvPb2.setText(data.getS_f_bsjg2_jushu());
                        whoWin(tvPa2, tvPb2, R.color.color_FF0000, whoWin(data.getS_f_bsjg1_jushu(),data.getS_f_bsjg2_jushu()));

                        tvRemark.setText(getRemarkString(data.getS_f_bz(), llRemark));
                        llBotTable.addView(inflate);
                    }
                    break;
                    case 4: {
                        // Level 4 shows only the jushu pair.
                        View inflate = View.inflate(context, R.layout.ts_dialog_game_result_bot_table_type_1, null);

                        TextView tvPa1 = inflate.findViewById(AppApplication.getResourceId("tvT"+a+"Point", R.id.class));
                        TextView tvPb1 = inflate.findViewById(AppApplication.getResourceId("tvT"+b+"Point", R.id.class));

                        TextView tvRemark = inflate.findViewById(R.id.tvRemark);
                        LinearLayout llRemark = inflate.findViewById(R.id.llRemark);

                        tvPa1.setText(data.getS_f_bsjg1_jushu());
                        tvPb1.setText(data.getS_f_bsjg2_jushu());
                        whoWin(tvPa1, tvPb1, R.color.color_FF0000, whoWin(data.getS_f_bsjg1_jushu(),data.getS_f_bsjg2_jushu()));

                        tvRemark.setText(getRemarkString(data.getS_f_bz(), llRemark));
                        llBotTable.addView(inflate);
                    }
                    break;
                }
                break;
        }

    }

    /**
     * Chooses which score pair appears in the header. The default is the Qc pair. Tennis, Soccer,
     * PingPong, Badminton, Esports and Billiardball always use the bsjg "jushu" pair. Olympic uses
     * it for levels 2 to 4, and Volleyball for level 2. Any level not listed keeps the Qc default,
     * because teamAScore and teamBScore are set before the switch.
     */
    private Pair<String, String> getJushuQc(String ballType, GetGameResultResp.ListGameResultInfo data, String level) {
        String teamAScore = data.getTaQc(), teamBScore = data.getTbQc();

        switch (BallTyp.getEnum(ballType)) {
            case Tennis:
            case Soccer:
            case PingPong:
            case Badminton:
            case Esports:
            case Billiardball: {
                teamAScore = data.getS_f_bsjg1_jushu();
                teamBScore = data.getS_f_bsjg2_jushu();
            }
            break;
            case Olympic:
                // getInt maps a missing level to -1, which matches neither inner case.
                switch (getInt(level)) {
                    case 1:
                        teamAScore = data.getTaQc();
                        teamBScore = data.getTbQc();
                        break;
                    case 2:
                    case 3:
                    case 4:
                        teamAScore = data.getS_f_bsjg1_jushu();
                        teamBScore = data.getS_f_bsjg2_jushu();
                        break;
                }
                break;
            case Volleyball: {
                switch (getInt(level)) {
                    case 1: {
                        teamAScore = data.getTaQc();
                        teamBScore = data.getTbQc();
                    }
                    break;
                    case 2: {
                        teamAScore = data.getS_f_bsjg1_jushu();
                        teamBScore = data.getS_f_bsjg2_jushu();
                    }
                    break;
                }
            }
            break;
        }

        return new Pair<>(teamAScore, teamBScore);
    }

    /**
     * Compares two scores as integers and returns a tag: "A" when the first is higher, "B" when
     * the second is higher, "待定" when they are equal and both are -2, and "X" otherwise. Unequal
     * values return before the -2 test, so "待定" needs both sides at -2. Examples: "5","3" gives
     * "A"; "2","2" gives "X"; "-2","-2" gives "待定".
     */
    private String whoWin(String score1, String score2) {
        try {
            // Any parse failure, including null or an empty string, is caught below and reported
            // as "X", so callers treat a missing score like a tie and leave both cells black.
            int pa1 = Integer.parseInt(score1);
            int pb1 = Integer.parseInt(score2);
            if (pa1 > pb1) {
                return "A";
            } else if(pa1 < pb1) {
                return "B";
            }else if(pa1 == -2 || pb1 == -2){
                return "待定";
            }
            return "X";
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "X";
    }
    /**
     * Applies a tag from the String overload to a pair of views: the higher side gets the given
     * colour and the other black; "X" or any unknown tag makes both black.
     */
    private void whoWin(TextView tvA, TextView tvB, int color, String who) {
        switch (who) {
            case "A":
                tvA.setTextColor(ContextCompat.getColor(context, color));
                tvB.setTextColor(ContextCompat.getColor(context, R.color.colorBlack));
                break;
            case "B":
                tvA.setTextColor(ContextCompat.getColor(context, R.color.colorBlack));
                tvB.setTextColor(ContextCompat.getColor(context, color));
                break;
            // Both cells lose the score text the caller set and show ts_multi_record_score_dd
            // instead, both in the highlight colour; callers therefore set text before this call,
            // or the placeholder would be overwritten.
            case "待定":
                tvA.setText(context.getString(R.string.ts_multi_record_score_dd));
                tvB.setText(context.getString(R.string.ts_multi_record_score_dd));
                tvA.setTextColor(ContextCompat.getColor(context, color));
                tvB.setTextColor(ContextCompat.getColor(context, color));
                break;
            default:
                tvA.setTextColor(ContextCompat.getColor(context, R.color.colorBlack));
                tvB.setTextColor(ContextCompat.getColor(context, R.color.colorBlack));
                break;
        }
    }

    /**
     * Lenient parse used for level and s_f_zc in addBotTable and getJushuQc: null, empty or
     * non-numeric input returns -1, which no switch case in this class matches. Examples: "3"
     * gives 3, "" gives -1, and "3a" gives -1 after printing the stack trace.
     */
    private int getInt(String data) {
        try {
            if (data != null && !data.isEmpty()) {
                return Integer.parseInt(data);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return -1;
    }
    /**
     * Converts a "yyyy-MM-dd HH:mm:ss" timestamp into "MM-dd HH:mm" by parsing with oriSdf and
     * formatting with tarSdf. On a ParseException the input is returned unchanged, so a value in
     * another format appears in the header as received. SimpleDateFormat.parse reads from the
     * start and ignores trailing text, so a longer string that begins with the expected pattern
     * still converts.
     */
    private String changeDateFormat(String type) {
        try {
            type = tarSdf.format(oriSdf.parse(type));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return type;
    }

    /**
     * Prepares a league remark for two-line display by inserting one line break, and sets
     * wrap_content params on llRemark for the longer names. Parentheses are removed only to
     * measure the length and pick the split character; the break goes into the original string at
     * the first index of that character. Public and static, so it can be called without a dialog
     * instance; leagueName must not be null.
     */
    public static String getRemarkString(String leagueName, LinearLayout llRemark) {
        LinearLayout.LayoutParams llRemarkParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // Stripped copy used only for counting and for choosing the character to break before.
        String leagueStr2 = leagueName.replace("(", "").replace(")", "");
        SpannableStringBuilder leagueStr = new SpannableStringBuilder(leagueName);
        // Example: "ABCDEF" has 6 characters, so charAt(3) is 'D', found at index 3, giving
        // "ABC\nDEF" and wrap_content params on llRemark.
        if (leagueStr2.length() > 5) {
            // indexOf returns the first occurrence, so if the chosen character also appears
            // earlier in the name, the break goes at that earlier position.
            leagueStr.insert(leagueName.indexOf(leagueStr2.charAt(3)), "\n");
            llRemark.setLayoutParams(llRemarkParams);
        } else if (leagueStr2.length() > 4) {
            // Example with parentheses: "(ABCDE)" strips to 5 characters, charAt(2) is 'C', found
            // at index 3 of the original, giving "(AB\nCDE)".
            leagueStr.insert(leagueName.indexOf(leagueStr2.charAt(2)), "\n");
            llRemark.setLayoutParams(llRemarkParams);
        } else if (leagueStr2.length() > 2) {
            // Names of three or four characters also break before the third character but leave
            // llRemark's layout params as they were; two or fewer characters come back with no
            // break.
            leagueStr.insert(leagueName.indexOf(leagueStr2.charAt(2)), "\n");
        }

        // Only the inserted line break matters to callers; the result is plain text set with
        // setText.
        return leagueStr.toString();
    }

    @Override
    public void onClick(View view) {
        // Any other view that uses this listener falls through without effect.
        if (view.getId() == R.id.rlDialogClose) {
            dismiss();
        }
    }
}
