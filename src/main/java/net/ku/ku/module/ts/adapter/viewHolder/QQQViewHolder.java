/*
 * Shows the per-quarter Q1, Q2 and Q3 odds buttons for one game row. bindData picks layout 6_0
 * when an open Q3 detail exists and 6_1 otherwise, then clears the three play types in it. It
 * finds each detail's A and B buttons by an id name built from the detail's play and fills them
 * through setQQQBtnBets, which takes the shown odds from the base class's getSelectedPl and marks
 * selection with checkTargetViewIsSelect.
 */
package net.ku.ku.module.ts.adapter.viewHolder;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import net.ku.ku.AppApplication;
import net.ku.ku.R;
import net.ku.ku.module.ts.data.TSOddsDetail;
import net.ku.ku.module.ts.value.PlayType;

/**
 * 主要用來獲取賠率
 */
public class QQQViewHolder extends BetBaseViewHolder {
    private LinearLayout linearContentType_6_0;//有第三節賠率
    private LinearLayout linearContentType_6_1;//沒有第三節賠率

    public QQQViewHolder(View itemView, Context context, OnItemClickListener onItemClickListener) {
        super(itemView, context, onItemClickListener);

        linearContentType_6_0 = itemView.findViewById(R.id.linearContnetType_6_0);
        linearContentType_6_1 = itemView.findViewById(R.id.linearContnetType_6_1);
    }

    public void bindData(List<TSOddsDetail> oddsDetailList) {

        // A null list returns before any visibility change, so the layouts stay as the previous
        // bind set them.
        if(oddsDetailList == null) return;

        boolean isHas3Q = false;
        for(TSOddsDetail oddsDetail : oddsDetailList) {
            if(oddsDetail.getPlay() != null && oddsDetail.getPlay().equals(PlayType.Q3.toString())) {
                // A Q3 detail counts only when L is 1 and both A and B are non-empty; their values
                // are not parsed here.
                if(oddsDetail.getL() == 1 && !oddsDetail.getA().isEmpty() && !oddsDetail.getB().isEmpty()) {
                    isHas3Q = true;
                    break;
                }
            }
        }

        View linearContentType = null;
        if (isHas3Q) {
            linearContentType_6_0.setVisibility(View.VISIBLE);
            linearContentType_6_1.setVisibility(View.GONE);
            linearContentType = linearContentType_6_0;
        }else{
            linearContentType_6_0.setVisibility(View.GONE);
            linearContentType_6_1.setVisibility(View.VISIBLE);
            linearContentType = linearContentType_6_1;
        }
        cleanViewBetsWithPlayType(linearContentType, PlayType.Q1);
        cleanViewBetsWithPlayType(linearContentType, PlayType.Q2);
        cleanViewBetsWithPlayType(linearContentType, PlayType.Q3);

        for(TSOddsDetail oddsDetail : oddsDetailList) {
            // The id name comes from the play, for example play "Q2" gives btnTsBet_8_q2_a,
            // resolved against R.id and searched only inside the chosen layout; when no view is
            // found the button is skipped.
            View viewBtnA = linearContentType.findViewById(AppApplication.getResourceId("btnTsBet_8_" + oddsDetail.getPlay().toLowerCase() + "_a", R.id.class));
            if (viewBtnA != null) {
                setQQQBtnBets(viewBtnA, "1", oddsDetail, oddsDetail.getA());

                // The PK label is written whenever L is 1 and A parses to zero or more, even if
                // setQQQBtnBets returned early for this button.
                if (oddsDetail.getL() == 1) {
                    //賠率>=0時顯示PK
                    if (Double.parseDouble(oddsDetail.getA()) >= 0) {
                        TextView tvLeft = viewBtnA.findViewById(R.id.tvTsGameBetLeft);
                        tvLeft.setText("PK");

                    }
                }
            }

            // The B button is tagged as team "2" and never gets the PK label.
            View viewBtnB = linearContentType.findViewById(AppApplication.getResourceId("btnTsBet_8_" + oddsDetail.getPlay().toLowerCase() + "_b", R.id.class));
            if (viewBtnB != null) {
                setQQQBtnBets(viewBtnB, "2", oddsDetail, oddsDetail.getB());
            }
        }

    }

    /**
     * 設定單節盤按鈕的賠率與標籤
     * @param view
     * @param teamId
     * @param oddsDetail
     * @param pl
     */
    private void setQQQBtnBets(View view, String teamId, TSOddsDetail oddsDetail, String pl) {

        // The shown odds come from getSelectedPl for this team, not from the pl argument, which is
        // overwritten below; a result of zero or less returns without touching the button.
        double selected_pl = getSelectedPl(oddsDetail, teamId);
        if(selected_pl <= 0)
            return;

        if(view == null || oddsDetail.getL() == 0)
            return;

        pl = df.format(selected_pl);
        view.setTag(R.id.ts_btn_bet_tag_odds, oddsDetail);
        view.setTag(R.id.ts_btn_bet_tag_team, teamId);
        view.setTag(R.id.ts_btn_bet_tag_pl, pl);

        TextView textView = view.findViewById(R.id.tvTsGameBetRight);
        textView.setText(pl);

        checkTargetViewIsSelect(view, oddsDetail, teamId, pl);

        // Reaching this point means L is non-zero and selected_pl is positive, so the button is
        // hidden only if the formatted pl parses to zero or less.
        if(oddsDetail.getL() == 0 || Double.parseDouble(pl) <= 0){
            view.setVisibility(View.INVISIBLE);
            view.setClickable(false);
        } else {
            view.setVisibility(View.VISIBLE);
            view.setClickable(true);
        }
    }
}
