/*
 * Fills the four RQS buttons of a game row, suffixed 01, 23, 46 and 7, from the first detail in
 * the list. bindData picks the sc_0 or sc_1 stub by that detail's cc and reads each button's odds
 * from its ZqPData. setRqsBtnBets subtracts the data center's AB adjustment, formats the result,
 * tags the button with a team key of l_rqs plus the suffix, and lets the base class mark selection
 * and updates.
 */
package net.ku.ku.module.ts.adapter.viewHolder;

import android.content.Context;
import android.view.View;
import android.view.ViewStub;
import android.widget.TextView;

import java.util.List;

import net.ku.ku.R;
import net.ku.ku.module.ts.data.TSOddsDetail;
import net.ku.ku.module.ts.data.ZqPData;

/**
 * 主要用來獲取賠率
 */
public class RQSViewHolder extends BetBaseViewHolder {
    private ViewStub vsContentTypeRqsSc0;
    private ViewStub vsContentTypeRqsSc1;

    public RQSViewHolder(View itemView, Context context, OnItemClickListener onItemClickListener) {
        super(itemView, context, onItemClickListener);

        vsContentTypeRqsSc0 = itemView.findViewById(R.id.vsContentTypeRqsSc0);
        vsContentTypeRqsSc1 = itemView.findViewById(R.id.vsContentTypeRqsSc1);
    }

    public void bindData(List<TSOddsDetail> oddsDetailList) {
        // Only the first detail is used, so the list must hold at least one.
        TSOddsDetail oddsDetail = oddsDetailList.get(0);

        View linearContentType = null;
        // cc 0 picks the sc_0 stub and any other value picks sc_1; making a stub visible inflates
        // it, which is why the content lookup comes after.
        if (oddsDetail.getCc() == 0) {
            vsContentTypeRqsSc0.setVisibility(View.VISIBLE);
            vsContentTypeRqsSc1.setVisibility(View.GONE);
            linearContentType = itemView.findViewById(R.id.linearContentType_rqs_sc_0);
        }else{
            vsContentTypeRqsSc0.setVisibility(View.GONE);
            vsContentTypeRqsSc1.setVisibility(View.VISIBLE);
            linearContentType = itemView.findViewById(R.id.linearContentType_rqs_sc_1);
        }

        ZqPData zqPData = oddsDetail.getPData();

        View viewBtn_0_1 = linearContentType.findViewById(R.id.btnTsBet_rqs01);
        setRqsBtnBets(viewBtn_0_1, "01", oddsDetail, zqPData.getRqs01());

        View viewBtn_2_3 = linearContentType.findViewById(R.id.btnTsBet_rqs23);
        setRqsBtnBets(viewBtn_2_3, "23", oddsDetail, zqPData.getRqs23());

        View viewBtn_4_6 = linearContentType.findViewById(R.id.btnTsBet_rqs46);
        setRqsBtnBets(viewBtn_4_6, "46", oddsDetail, zqPData.getRqs46());

        View viewBtn_goe_7 = linearContentType.findViewById(R.id.btnTsBet_rqs7);
        setRqsBtnBets(viewBtn_goe_7, "7", oddsDetail, zqPData.getRqs7());
    }

    /**
     * for 球數盤 (RQS_0_1, RQS_2_3, ...)
     * @param view
     * @param playSuffix
     * @param oddsDetail
     * @param pl
     */
    private void setRqsBtnBets(View view, String playSuffix, TSOddsDetail oddsDetail, String pl) {
        if(view == null || oddsDetail.getL() == 0)
            return;

        // Missing odds become "0"; after the subtraction this ends at or below zero whenever the
        // adjustment is non-negative, so the button is hidden below.
        if(pl == null || pl.length() == 0)
            pl = "0";

        // For example, rqs "3.50" with an adjustment of 0.05 gives 3.45 before sdf formats it, and
        // that formatted string is both shown and stored in the tag.
        pl = sdf.format(Double.parseDouble(pl) - tsGamesDataCenter.getABPlCj());
        view.setTag(R.id.ts_btn_bet_tag_odds, oddsDetail);
        view.setTag(R.id.ts_btn_bet_tag_team, "l_rqs" + playSuffix);
        view.setTag(R.id.ts_btn_bet_tag_pl, pl);

        TextView textView = view.findViewById(R.id.tvTsGameBetCenter);
        textView.setText(pl);

        // The selection result is passed on, so the update check knows whether this button is
        // currently selected.
        boolean selected = checkTargetViewIsSelect(view, oddsDetail, "l_rqs" + playSuffix, pl);

        checkTargetViewIsUpdate(selected, view, oddsDetail, "l_rqs" + playSuffix, pl);

        if(oddsDetail.getL() == 0 || Double.parseDouble(pl) <= 0){
            view.setVisibility(View.INVISIBLE);
            view.setClickable(false);
        } else {
            view.setVisibility(View.VISIBLE);
            view.setClickable(true);
        }
    }
}
