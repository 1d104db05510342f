/*
 * Shows the confirmation for a single bet and fills every field in one pass from one BetInfo. The
 * fields are the league and game titles, a colored "team A, separator, team B" line, the chosen
 * selection, handicap, odds, note count, amount and win amount. The constructor sets the layout,
 * sizes the root view, then initView binds the views and setData fills them; nothing refreshes
 * them afterward. Both the confirm and cancel buttons close this dialog together with the parent
 * dialog that opened it.
 */
package net.ku.ku.module.ts.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;

import java.math.BigDecimal;
import java.text.DecimalFormat;

import net.ku.ku.AppApplication;
import net.ku.ku.R;
import net.ku.ku.module.ts.data.api.response.BetInfo;

public class TSGameBetSuccessDialog extends Dialog implements
        View.OnClickListener {
    private BetInfo betInfo;
    private Context context;
    private AppCompatButton btnTsDialogGameBetSuccessConfirm;
    private AppCompatTextView tvTsGameBetSuccessTitle, tvTsGameBetSuccessAllianceTitle, tvTsGameBetSuccessGameTitle,
            tvTsGameInfoTeamName, tvTsGameBetSuccessBetType, tvTsGameBetSuccessRate1, tvTsGameBetSuccessRate2,
            tvTsGameBetSuccessAmount, tvTsGameBetWinAmount, tvTsGameBetNumber;
    /**
     * The dialog that opened this one. It is dismissed whenever this dialog is closed by a button.
     */
    private Dialog parentDialog;
    /**
     * The odds show at least two and at most three decimals, so 1.5 becomes "1.50" and 0.9567
     * becomes "0.957".
     */
    private DecimalFormat df = new DecimalFormat("##0.00#");

    public TSGameBetSuccessDialog(Context context, BetInfo betInfo, Dialog parentDialog) {
        super(context, R.style.customDialogStyle);
        this.betInfo = betInfo;
        this.context = context;
        this.parentDialog = parentDialog;
        setContentView(R.layout.ts_dialog_game_bet_success);
        LinearLayout.LayoutParams mParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);

        // The width is 80% of the screen width, capped at the pixel value
        // AppApplication.convertDpToPixel returns for 550. For example, a 1000 px screen gives 800
        // unless that cap is smaller.
        mParams.width = (int) ((context.getResources().getDisplayMetrics().widthPixels) * 0.8f) > AppApplication.convertDpToPixel(context, 550) ? AppApplication.convertDpToPixel(context, 550)
                : (int) ((context.getResources().getDisplayMetrics().widthPixels) * 0.8f);
        findViewById(R.id.llDialog).setLayoutParams(mParams);
        setCancelable(true);
        setCanceledOnTouchOutside(true);
        initView();
    }

    private void initView() {

        tvTsGameBetSuccessTitle = findViewById(R.id.tvTsGameBetSuccessTitle);
        tvTsGameBetSuccessAllianceTitle = findViewById(R.id.tvTsGameBetSuccessAllianceTitle);
        tvTsGameBetSuccessGameTitle = findViewById(R.id.tvTsGameBetSuccessGameTitle);
        tvTsGameInfoTeamName = findViewById(R.id.tvTsGameInfoTeamName);
        tvTsGameBetSuccessBetType = findViewById(R.id.tvTsGameBetSuccessBetType);
        tvTsGameBetSuccessRate1 = findViewById(R.id.tvTsGameBetSuccessRate1);
        tvTsGameBetSuccessRate2 = findViewById(R.id.tvTsGameBetSuccessRate2);
        tvTsGameBetSuccessAmount = findViewById(R.id.tvTsGameBetSuccessAmount);
        tvTsGameBetWinAmount = findViewById(R.id.tvTsGameBetWinAmount);
        tvTsGameBetNumber = findViewById(R.id.tvTsGameBetNumber);
        btnTsDialogGameBetSuccessConfirm = findViewById(R.id.btnTsDialogGameBetSuccessConfirm);
        btnTsDialogGameBetSuccessConfirm.setOnClickListener(this);
        findViewById(R.id.imgTsGameBetSuccessCancel).setOnClickListener(this);

        setData();
    }

    private void setData() {

        tvTsGameBetSuccessTitle.setText(R.string.ts_game_bet_confirm);
        // The first title line joins ball type and scene name with "-", and the play name follows
        // with no space.
        tvTsGameBetSuccessAllianceTitle.setText(betInfo.getS_BallType() + "-" + betInfo.getS_SceneName() + betInfo.getS_PlayName());
        tvTsGameBetSuccessGameTitle.setText(betInfo.getS_AllianceName());
        String teamAName = betInfo.getS_TeamAName();
        String point = "";
        // A non-empty point from the bet is shown as given. Otherwise the separator is the pk text
        // for the four play types compared below, and the vs text for every other play.
        if (betInfo.getS_Point() != null && betInfo.getS_Point().length() > 0) {
            point = betInfo.getS_Point();
        } else {
            if (betInfo.getS_PlayName().equals(context.getResources().getString(R.string.ts_play_type_dy)) ||
                    betInfo.getS_PlayName().equals(context.getResources().getString(R.string.ts_play_type_q1)) ||
                    betInfo.getS_PlayName().equals(context.getResources().getString(R.string.ts_play_type_q2))||
                    betInfo.getS_PlayName().equals(context.getResources().getString(R.string.ts_play_type_q3))) {
                point = context.getString(R.string.ts_game_info_pk);
            } else {
                point = context.getString(R.string.ts_game_info_vs);
            }
        }
        teamAName = teamAName + " " + point + " ";
        // startIndex is where the separator begins. "Lions" plus " vs " gives "Lions vs " (9
        // chars), and 9 - 2 - 1 = 6, which is the 'v' in "Lions vs Tigers".
        int startIndex = teamAName.length() - point.length() - 1;
        String teamBName = teamAName + betInfo.getS_TeamBName();
        SpannableString teamNameStr = new SpannableString(teamBName);
        if (startIndex >= 0) {
            // Placeholder separators are shown grey, and an actual point value is shown red.
            if (point.equals(context.getString(R.string.ts_game_info_pk)) ||
                    point.equals(context.getString(R.string.ts_game_info_vs))) {
                teamNameStr.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.color_aaa)), startIndex, startIndex + point.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else {
                teamNameStr.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.color_FF0000)), startIndex, startIndex + point.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        // The blue team-name coloring runs over the full line, after the separator span has been
        // added.
        SpannableString mSpannableString = formatColorSpan(teamNameStr, teamBName);
        tvTsGameInfoTeamName.setText(mSpannableString);
        tvTsGameBetSuccessBetType.setText(betInfo.getS_BetTeamName());
        //波膽類投注隊名顯示特別需求
        if (betInfo.getS_PlayName().contains(context.getString(R.string.ts_belling_type_name_bd))) {
            // Selections other than the "other" text turn red. Otherwise the text view keeps the
            // color from its layout.
            if (!betInfo.getS_BetTeamName().equals(context.getString(R.string.ts_game_info_bd_other))) {
                tvTsGameBetSuccessBetType.setTextColor(ContextCompat.getColor(context, R.color.color_FF0000));
            }
        }
        // The handicap is set only when it is non-empty. Otherwise the view keeps whatever text
        // its layout gives it.
        if (betInfo.getS_HandicapByShow() != null && betInfo.getS_HandicapByShow().length() > 0) {
            SpannableString point1SpannableString = new SpannableString(betInfo.getS_HandicapByShow());
            if (betInfo.getS_HandicapByShow().startsWith("+") || betInfo.getS_HandicapByShow().startsWith("-")) {
                //前方正負號顯示黑色
                point1SpannableString.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.colorBlack)), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            tvTsGameBetSuccessRate1.setText(point1SpannableString);
        }
        tvTsGameBetSuccessRate2.setText(df.format(betInfo.getDec_BetPl().doubleValue()));
        tvTsGameBetNumber.setText(betInfo.getS_SingleNoteNumber().toBigInteger().toString());
        // The amounts come from the bet-success value fields. The amount is cut to a whole number,
        // and the win amount is cut to two decimals toward zero.
        tvTsGameBetSuccessAmount.setText(betInfo.getDbl_BetSucBetValue().toBigInteger().toString());
        tvTsGameBetWinAmount.setText(betInfo.getDbl_BetSucWinValue().setScale(2, BigDecimal.ROUND_DOWN).toString());
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnTsDialogGameBetSuccessConfirm:
                parentDialog.dismiss();
                dismiss();
                break;
            case R.id.imgTsGameBetSuccessCancel:
                parentDialog.dismiss();
                dismiss();
                break;
        }
    }

    /**
     * For each name in the blue array resource, colors only its first occurrence in the text, from
     * one character after the match start through its end. For example, a 4-char name found at
     * index 10 is colored from 11 to 14. Names that are not found are skipped.
     */
    private SpannableString formatColorSpan(SpannableString mSpannableString, String teamName) {
        String[] blueTeamName = context.getResources().getStringArray(R.array.ts_team_name_color_blue);
        for (String blue : blueTeamName) {
            if (teamName.indexOf(blue) != -1) {
                mSpannableString.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.color_005ffc)), teamName.indexOf(blue) + 1, teamName.indexOf(blue) + blue.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return mSpannableString;

    }
}
