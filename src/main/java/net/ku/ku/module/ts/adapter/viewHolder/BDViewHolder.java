/*
 * Binds one correct-score betting row from the first odds detail in the list. bindData picks one
 * of two ViewStub layouts by the detail's getCc() value, inflates it and finds its root, then
 * calls setBdBtnBets once per score button. For each button, setBdBtnBets writes the score label
 * and takes the published odds minus the tsGamesDataCenter.getABPlCj() adjustment. Buttons with
 * positive odds get tags that identify the bet, and the shared base-class select/update checks run
 * on them. Other buttons are left unclickable.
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
 * @brief Holder類別-波膽
 */
public class BDViewHolder extends BetBaseViewHolder {
    private ViewStub vsContentTypeBdSc0;//ScoreType = 0
    private ViewStub vsContentTypeBdSc1;//ScoreType = 1

    /**
     * Both stubs are looked up once here. bindData later toggles the stubs rather than searching
     * for them again.
     */
    public BDViewHolder(View view, Context context, OnItemClickListener onItemClickListener) {
        super(view, context, onItemClickListener);

        vsContentTypeBdSc0 = view.findViewById(R.id.vsContentTypeBdSc0);
        vsContentTypeBdSc1 = view.findViewById(R.id.vsContentTypeBdSc1);
    }

    /**
     * Expects a non-empty list and reads only element 0, using its pData getters for every button.
     * The "k" buttons pass the larger score as homeScore, so getK21 is bound with homeScore 2 and
     * awayScore 1, and setBdBtnBets flips it back for display.
     */
    public void bindData(List<TSOddsDetail> oddsList) {
        ZqPData pData = oddsList.get(0).getPData();
        View bindView;

        //呈現不同的資料欄位
        if (oddsList.get(0).getCc() == 0) {//延伸加時  0: 没有
            // Setting a ViewStub to VISIBLE inflates its layout. The linearContentType lookup must
            // come after this line, because on a first bind it would return null before inflation
            // and every findViewById on bindView would fail.
            vsContentTypeBdSc0.setVisibility(View.VISIBLE);
            vsContentTypeBdSc1.setVisibility(View.GONE);
            bindView = itemView.findViewById(R.id.linearContentType_bd_sc_0);
        } else {//延伸加時  1: 有
            vsContentTypeBdSc0.setVisibility(View.GONE);
            vsContentTypeBdSc1.setVisibility(View.VISIBLE);
            bindView = itemView.findViewById(R.id.linearContentType_bd_sc_1);
        }

        //設定波膽[1-0]的賠率及資料
        setBdBtnBets(bindView.findViewById(R.id.btnTsBet_z10), "z", 1, 0, oddsList.get(0), pData.getZ10());
        //設定波膽[2-0]的賠率及資料
        setBdBtnBets(bindView.findViewById(R.id.btnTsBet_z20), "z", 2, 0, oddsList.get(0), pData.getZ20());
        //設定波膽[2-1]的賠率及資料
        setBdBtnBets(bindView.findViewById(R.id.btnTsBet_z21), "z", 2, 1, oddsList.get(0), pData.getZ21());
        //設定波膽[3-0]的賠率及資料
        setBdBtnBets(bindView.findViewById(R.id.btnTsBet_z30), "z", 3, 0, oddsList.get(0), pData.getZ30());
        //設定波膽[3-1]的賠率及資料
        setBdBtnBets(bindView.findViewById(R.id.btnTsBet_z31), "z", 3, 1, oddsList.get(0), pData.getZ31());
        //設定波膽[3-2]的賠率及資料
        setBdBtnBets(bindView.findViewById(R.id.btnTsBet_z32), "z", 3, 2, oddsList.get(0), pData.getZ32());
        //設定波膽[4-0]的賠率及資料
        setBdBtnBets(bindView.findViewById(R.id.btnTsBet_z40), "z", 4, 0, oddsList.get(0), pData.getZ40());
        //設定波膽[4-1]的賠率及資料
        setBdBtnBets(bindView.findViewById(R.id.btnTsBet_z41), "z", 4, 1, oddsList.get(0), pData.getZ41());
        //設定波膽[4-2]的賠率及資料
        setBdBtnBets(bindView.findViewById(R.id.btnTsBet_z42), "z", 4, 2, oddsList.get(0), pData.getZ42());
        //設定波膽[4-3]的賠率及資料
        setBdBtnBets(bindView.findViewById(R.id.btnTsBet_z43), "z", 4, 3, oddsList.get(0), pData.getZ43());
        //設定波膽[0-0]的賠率及資料
        setBdBtnBets(bindView.findViewById(R.id.btnTsBet_z00), "z", 0, 0, oddsList.get(0), pData.getZ00());
        //設定波膽[1-1]的賠率及資料
        setBdBtnBets(bindView.findViewById(R.id.btnTsBet_z11), "z", 1, 1, oddsList.get(0), pData.getZ11());
        //設定波膽[2-2]的賠率及資料
        setBdBtnBets(bindView.findViewById(R.id.btnTsBet_z22), "z", 2, 2, oddsList.get(0), pData.getZ22());
        //設定波膽[3-3]的賠率及資料
        setBdBtnBets(bindView.findViewById(R.id.btnTsBet_z33), "z", 3, 3, oddsList.get(0), pData.getZ33());
        //設定波膽[4-4]的賠率及資料
        setBdBtnBets(bindView.findViewById(R.id.btnTsBet_z44), "z", 4, 4, oddsList.get(0), pData.getZ44());
        //設定波膽[5-5]的賠率及資料
        setBdBtnBets(bindView.findViewById(R.id.btnTsBet_z55), "z", 5, 5, oddsList.get(0), pData.getZ55());
        //設定波膽[0-1]的賠率及資料
        setBdBtnBets(bindView.findViewById(R.id.btnTsBet_z01), "k", 1, 0, oddsList.get(0), pData.getK10());
        //設定波膽[0-2]的賠率及資料
        setBdBtnBets(bindView.findViewById(R.id.btnTsBet_z02), "k", 2, 0, oddsList.get(0), pData.getK20());
        //設定波膽[1-2]的賠率及資料
        setBdBtnBets(bindView.findViewById(R.id.btnTsBet_z12), "k", 2, 1, oddsList.get(0), pData.getK21());
        //設定波膽[0-3]的賠率及資料
        setBdBtnBets(bindView.findViewById(R.id.btnTsBet_z03), "k", 3, 0, oddsList.get(0), pData.getK30());
        //設定波膽[1-3]的賠率及資料
        setBdBtnBets(bindView.findViewById(R.id.btnTsBet_z13), "k", 3, 1, oddsList.get(0), pData.getK31());
        //設定波膽[2-3]的賠率及資料
        setBdBtnBets(bindView.findViewById(R.id.btnTsBet_z23), "k", 3, 2, oddsList.get(0), pData.getK32());
        //設定波膽[0-4]的賠率及資料
        setBdBtnBets(bindView.findViewById(R.id.btnTsBet_z04), "k", 4, 0, oddsList.get(0), pData.getK40());
        //設定波膽[1-4]的賠率及資料
        setBdBtnBets(bindView.findViewById(R.id.btnTsBet_z14), "k", 4, 1, oddsList.get(0), pData.getK41());
        //設定波膽[2-4]的賠率及資料
        setBdBtnBets(bindView.findViewById(R.id.btnTsBet_z24), "k", 4, 2, oddsList.get(0), pData.getK42());
        //設定波膽[3-4]的賠率及資料
        setBdBtnBets(bindView.findViewById(R.id.btnTsBet_z34), "k", 4, 3, oddsList.get(0), pData.getK43());
    }

    /**
     * @param view        波膽下注欄位
     * @param setBetStyle 客或主字頭
     * @param homeScore   主場分數
     * @param awayScore   客場分數
     * @param data        註單資料物件
     * @param didOdds     要設定的賠率
     */
    private void setBdBtnBets(View view, String setBetStyle, int homeScore, int awayScore, TSOddsDetail data, String didOdds) {
        // A button missing from the inflated layout is skipped; unpublished odds (getL() == 0)
        // make the button unclickable below.
        if (view == null) {//播放器賽事列表下注欄位動態呈現
            //資料有誤，不呈現
            return;
        }

        // Null or empty odds become "0". After the adjustment is subtracted, such a button ends up
        // at zero or below and is left unclickable.
        double odds_bd;
        if (didOdds == null || didOdds.length() == 0) {
            didOdds = "0";
        }
        // Example: odds "8.5" with an adjustment of 0.5 give 8.0.
        odds_bd = Double.parseDouble(didOdds) - tsGamesDataCenter.getABPlCj();

        // The 5-5 slot is the catch-all "other" button, so it shows a text resource instead of a
        // score.
        if (homeScore == 5 && awayScore == 5) {
            TextView plBdOtherLeft = view.findViewById(R.id.tvTsGameBetLeft);
            plBdOtherLeft.setText(R.string.ts_other);//波膽的其他
        } else {
            TextView plBdOthers = view.findViewById(R.id.tvTsGameBetLeft);//比分呈現
            // "z" shows home:away. "k" reverses the order, so homeScore 2 and awayScore 1 display
            // as "1:2".
            if (setBetStyle.equals("z")) {
                plBdOthers.setText(homeScore + ":" + awayScore);
            } else {
                plBdOthers.setText(awayScore + ":" + homeScore);
            }
        }

        //賠額是否小於零
        String odds = sdf.format(odds_bd);
        // The check uses the formatted text, not odds_bd. A small positive value that formats to
        // zero therefore also counts as not bettable.
        boolean isBdLess0 = Double.parseDouble(odds) <= 0;

        // In this branch the right-side odds text and the tags are not written. Only clickability
        // changes.
        if (data.getL() == 0 || isBdLess0) {
            view.setClickable(false);//賠率尚未發表 或 賠率小於或等於零
        } else {
            view.setTag(R.id.ts_btn_bet_tag_odds, data);
            // The bet key is "l_bd" + style + homeScore + awayScore, e.g. "l_bdz21" or "l_bdk21".
            // The same string is passed to both checks below and must match this tag.
            view.setTag(R.id.ts_btn_bet_tag_team, "l_bd" + setBetStyle + homeScore + awayScore);
            view.setTag(R.id.ts_btn_bet_tag_pl, odds);
            TextView tvTsGamePlBdRight = view.findViewById(R.id.tvTsGameBetRight);
            tvTsGamePlBdRight.setText(odds);
            view.setClickable(true);

            // The select check runs first, and its result is passed into the update check.
            boolean isSelect = checkTargetViewIsSelect(view, data, "l_bd" + setBetStyle + homeScore + awayScore, odds);
            checkTargetViewIsUpdate(isSelect, view, data, "l_bd" + setBetStyle + homeScore + awayScore, odds);
        }
    }
}
