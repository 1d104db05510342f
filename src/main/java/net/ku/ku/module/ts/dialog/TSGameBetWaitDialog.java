/*
 * Shows a cancelable, dimmed popup that sums up one pending bet from a BetInfo: the league and
 * play title, a colour-marked matchup line, the chosen side, the handicap and the odds. The
 * constructor sizes the root layout and sets window dimming. It then calls initView, which binds
 * the views and calls setData, so all text is filled once, at construction. The confirm button and
 * the cancel image both close this dialog and also the parent dialog passed in, so the caller's
 * dialog goes away with it.
 */
package net.ku.ku.module.ts.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;

import java.text.DecimalFormat;

import net.ku.ku.AppApplication;
import net.ku.ku.R;
import net.ku.ku.module.ts.data.api.response.BetInfo;

public class TSGameBetWaitDialog extends Dialog implements View.OnClickListener  {

    private AppCompatTextView tvTsGameBetWaitTitle, tvTsGameBetWaitAllianceTitle, tvTsGameBetWaitGameTitle, tvTsGameInfoTeamName, tvTsGameBetWaitBetType, tvTsGameBetWaitRate1, tvTsGameBetWaitRate2;
    private AppCompatButton btnTsDialogGameBetWaitConfirm;
    private Context context;
    private Dialog parentDialog;
    private BetInfo betInfo;
    private DecimalFormat df;

    public TSGameBetWaitDialog(Context context, BetInfo betInfo, Dialog parentDialog) {
        super(context, R.style.customDialogStyle);

        this.betInfo = betInfo;
        this.context = context;
        // The pattern keeps at least one integer digit and two to three decimals: 1.9 gives
        // "1.90", 2.125 gives "2.125" and 12 gives "12.00".
        this.df = new DecimalFormat("##0.00#");
        this.parentDialog = parentDialog;

        //set dialog width
        setContentView(R.layout.ts_dialog_game_bet_wait);
        LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // The width is 80% of the screen width, capped at 550dp in pixels. For example, a
        // 1080px-wide screen gives 864px, which is kept unless 550dp converts to fewer pixels.
        linearParams.width = (int) (context.getResources().getDisplayMetrics().widthPixels*0.8f) > AppApplication.convertDpToPixel(context,550) ? AppApplication.convertDpToPixel(context,550) : (int) (context.getResources().getDisplayMetrics().widthPixels*0.8f);
        findViewById(R.id.llDialog).setLayoutParams(linearParams);

        //set dialog cancelable
        setCancelable(true);
        setCanceledOnTouchOutside(true);

        //set dialog background gray
        Window window = getWindow();
        if(window!=null) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            window.setDimAmount(0.5f);
        }

        // Must run after setContentView, because initView looks up views inside the inflated
        // layout.
        initView();
    }

    private void initView(){
        tvTsGameBetWaitTitle = findViewById(R.id.tvTsGameBetWaitTitle);
        tvTsGameBetWaitAllianceTitle = findViewById(R.id.tvTsGameBetWaitAllianceTitle);
        tvTsGameBetWaitGameTitle = findViewById(R.id.tvTsGameBetWaitGameTitle);
        tvTsGameInfoTeamName = findViewById(R.id.tvTsGameInfoTeamName);
        tvTsGameBetWaitBetType = findViewById(R.id.tvTsGameBetWaitBetType);
        tvTsGameBetWaitRate1 = findViewById(R.id.tvTsGameBetWaitRate1);
        tvTsGameBetWaitRate2 = findViewById(R.id.tvTsGameBetWaitRate2);

        btnTsDialogGameBetWaitConfirm = findViewById(R.id.btnTsDialogGameBetWaitConfirm);
        btnTsDialogGameBetWaitConfirm.setOnClickListener(this);
        findViewById(R.id.imgTsGameBetWaitCancel).setOnClickListener(this);

        setData();
    }

    private void setData() {

        tvTsGameBetWaitTitle.setText(R.string.ts_game_bet_wait_title);
        // Joins ball type and scene name with "-", then appends the play name with no separator.
        tvTsGameBetWaitAllianceTitle.setText((betInfo.getS_BallType())+"-"+(betInfo.getS_SceneName())+betInfo.getS_PlayName());
        tvTsGameBetWaitGameTitle.setText(betInfo.getS_AllianceName());

        //Set Team Name Color
        String TeamAName = betInfo.getS_TeamAName();
        String point;
        // Uses the bet's own point when it is non-empty. Otherwise the four listed play types show
        // the PK label and every other play type shows the VS label.
        if(betInfo.getS_Point()!=null&&betInfo.getS_Point().length()>0) {
            point = betInfo.getS_Point();
        }else {
            if(betInfo.getS_PlayName().equals(context.getResources().getString(R.string.ts_play_type_dy))||
                    betInfo.getS_PlayName().equals(context.getResources().getString(R.string.ts_play_type_q1))||
                    betInfo.getS_PlayName().equals(context.getResources().getString(R.string.ts_play_type_q2))||
                    betInfo.getS_PlayName().equals(context.getResources().getString(R.string.ts_play_type_q3))){
                point = context.getString(R.string.ts_game_info_pk);
            }else {
                point = context.getString(R.string.ts_game_info_vs);
            }
        }

        // Evaluates to TeamAName.length() + 1, the index where point starts after team A and one
        // space. For "Lakers" (6 characters) the point begins at index 7.
        int pointIndex = (TeamAName +" "+ point + " ").length() - point.length() - 1;
        String fullName = TeamAName +" "+ point + " " + betInfo.getS_TeamBName();
        SpannableString spannableString = new SpannableString(fullName);
        if (pointIndex >= 0) {
            // A PK or VS placeholder is drawn in grey (color_aaa), while a real point value is
            // drawn in red.
            if(point.equals(context.getString(R.string.ts_game_info_pk))||
                    point.equals(context.getString(R.string.ts_game_info_vs))) {
                spannableString.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.color_aaa)), pointIndex,
                        pointIndex+point.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }else {
                spannableString.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.color_FF0000)), pointIndex,
                        pointIndex+point.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }

        // Adds blue spans on top of the point span for any configured team names found in the full
        // line.
        spannableString = formatColorSpan(spannableString, fullName);
        tvTsGameInfoTeamName.setText(spannableString);
        tvTsGameBetWaitBetType.setText(betInfo.getS_BetTeamName());

        // The chosen side turns red only when the play name contains the bd type and the side is
        // not the bd "other" option.
        if (betInfo.getS_PlayName().contains(context.getString(R.string.ts_belling_type_name_bd)) && !betInfo.getS_BetTeamName().equals(context.getString(R.string.ts_game_info_bd_other))) {
            tvTsGameBetWaitBetType.setTextColor(ContextCompat.getColor(context, R.color.color_FF0000));
        }

        // The handicap row is filled only when a display value exists; otherwise the view keeps
        // its layout text.
        if(betInfo.getS_HandicapByShow()!=null) {
            SpannableString spannableString2 = new SpannableString(betInfo.getS_HandicapByShow());
            // Only the first character, the + or - sign, gets the black span; the digits keep the
            // view's colour.
            if(betInfo.getS_HandicapByShow().startsWith("+")||betInfo.getS_HandicapByShow().startsWith("-")) {
                //handicap sign
                spannableString2.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.colorBlack)), 0,
                        1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            tvTsGameBetWaitRate1.setText(spannableString2);
        }
        // Odds are formatted with df, so getDec_BetPl must be non-null when the dialog is built.
        tvTsGameBetWaitRate2.setText(df.format(betInfo.getDec_BetPl().doubleValue()));
    }

    @Override
    public void onClick(View v) {
        // Both buttons do the same thing: the parent dialog is dismissed first, then this one.
        switch (v.getId()) {
            case R.id.btnTsDialogGameBetWaitConfirm: {
                parentDialog.dismiss();
                dismiss();
                break;
            }
            case R.id.imgTsGameBetWaitCancel: {
                parentDialog.dismiss();
                dismiss();
                break;
            }
        }
    }

    /**
     * For each name in the blue-name array that occurs in text, the span covers only its first
     * occurrence and starts one character after the match. For example, "AB vs CD" with name "CD"
     * at index 6 gives span 7..8. The passed-in SpannableString is changed in place and returned.
     */
    private SpannableString formatColorSpan(SpannableString spannableString, String text) {
        for (String teamName : context.getResources().getStringArray(R.array.ts_team_name_color_blue)) {
            if (text.indexOf(teamName) != -1) {
                spannableString.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.color_005ffc)), text.indexOf(teamName) + 1, text.indexOf(teamName) + teamName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return spannableString;
    }
}
