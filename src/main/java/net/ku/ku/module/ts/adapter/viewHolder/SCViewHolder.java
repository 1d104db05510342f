/*
 * Fills a game row's A and B buttons for each odds detail, finding each button by an id name built
 * from the detail's play. setSCBtnBets tags each button with the detail, a team key and the
 * formatted odds, and lets the base class mark selection. It then writes labels by play: RF and DX
 * show the odds on the right with handicap text on one side, DY shows the odds in the centre, and
 * any other play shows the odds with an odd or even label. Buttons whose detail has L 0, or odds
 * at or below zero, are made invisible and unclickable.
 */
package net.ku.ku.module.ts.adapter.viewHolder;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import java.util.List;

import net.ku.ku.AppApplication;
import net.ku.ku.R;
import net.ku.ku.module.ts.data.TSOddsDetail;
import net.ku.ku.module.ts.value.PlayType;

/**
 * 主要用來獲取賠率
 */
public class SCViewHolder extends BetBaseViewHolder {

    public SCViewHolder(View itemView, Context context, OnItemClickListener onItemClickListener) {
        super(itemView, context, onItemClickListener);
    }

    public void bindData(List<TSOddsDetail> oddsDetailList) {
        for(TSOddsDetail oddsDetail : oddsDetailList) {
            // For example, play "DX" looks up btnTsBet_dx_a across the whole row; a play with no
            // matching button is skipped.
            View viewBtnA = itemView.findViewById(AppApplication.getResourceId("btnTsBet_" + oddsDetail.getPlay().toLowerCase() + "_a", R.id.class));
            if (viewBtnA != null) {
                // The A button is passed isBTeam true and so is tagged team "1"; the B button gets
                // false and team "2".
                setSCBtnBets(viewBtnA, oddsDetail, oddsDetail.getA(), true);
            }

            View viewBtnB = itemView.findViewById(AppApplication.getResourceId("btnTsBet_" + oddsDetail.getPlay().toLowerCase() + "_b", R.id.class));
            if (viewBtnB != null) {
                setSCBtnBets(viewBtnB, oddsDetail, oddsDetail.getB(), false);
            }
        }

    }

    /**
     * for 大小盤或勝負盤
     *
     * @param view
     * @param oddsDetail
     * @param oddPl
     * @param isBTeam
     */
    private void setSCBtnBets(View view, TSOddsDetail oddsDetail, String oddPl, boolean isBTeam) {
        view.setTag(R.id.ts_btn_bet_tag_odds, oddsDetail);
        if (isBTeam) {
            view.setTag(R.id.ts_btn_bet_tag_team, "1");
        } else {
            view.setTag(R.id.ts_btn_bet_tag_team, "2");
        }

        // There is no L check before parsing, so A and B must be numeric strings even for closed
        // details, or parseDouble throws.
        String pl = df.format(Double.parseDouble(oddPl));
        view.setTag(R.id.ts_btn_bet_tag_pl, pl);

        if (isBTeam) {
            checkTargetViewIsSelect(view, oddsDetail, "1", pl);
        } else {
            checkTargetViewIsSelect(view, oddsDetail, "2", pl);
        }

        if (oddsDetail.getPlay().equals(PlayType.RF.toString()) || oddsDetail.getPlay().equals(PlayType.DX.toString())) {
            TextView textView = view.findViewById(R.id.tvTsGameBetRight);
            textView.setText(pl);
            // Rf3 "0" puts the Rfpk text on the A button and "1" puts it on the B button; null or
            // any other value leaves both left labels unchanged.
            if (oddsDetail.getRf3() != null && oddsDetail.getRf3().equals("0") && isBTeam) {
                TextView tvLeft = view.findViewById(R.id.tvTsGameBetLeft);
                tvLeft.setText(oddsDetail.getRfpk());
            } else if (oddsDetail.getRf3() != null && oddsDetail.getRf3().equals("1") && !isBTeam) {
                TextView tvLeft = view.findViewById(R.id.tvTsGameBetLeft);
                tvLeft.setText(oddsDetail.getRfpk());
            }

        } else if (oddsDetail.getPlay().equals(PlayType.DY.toString())) {
            TextView textView = view.findViewById(R.id.tvTsGameBetCenter);
            textView.setText(pl);
        } else {
            TextView textView = view.findViewById(R.id.tvTsGameBetRight);
            textView.setText(pl);
            if (isBTeam) {
                TextView tvLeft = view.findViewById(R.id.tvTsGameBetLeft);
                // For other plays, DS among them, the A button gets ts_multi_record_odd and the B
                // button gets ts_multi_record_even.
                tvLeft.setText(R.string.ts_multi_record_odd);
            } else {
                TextView tvLeft = view.findViewById(R.id.tvTsGameBetLeft);
                tvLeft.setText(R.string.ts_multi_record_even);
            }
        }

        // INVISIBLE keeps the button's space in the row, so the layout doesn't shift when odds
        // close.
        if (oddsDetail.getL() == 0 || Double.parseDouble(pl) <= 0) {
            view.setVisibility(View.INVISIBLE);
            view.setClickable(false);
        } else {
            view.setVisibility(View.VISIBLE);
            view.setClickable(true);
        }
    }
}
