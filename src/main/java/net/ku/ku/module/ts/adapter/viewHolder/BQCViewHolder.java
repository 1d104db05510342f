/*
 * Binds one half-time/full-time betting row from the first odds detail in the list. Nine buttons
 * each get a two-letter code and the matching pData odds. setBqcBtnBets subtracts the
 * tsGamesDataCenter.getABPlCj() adjustment, shows the formatted value, tags the button and runs
 * the base-class select/update checks. It then hides the button when the odds are unpublished or
 * not positive.
 */
package net.ku.ku.module.ts.adapter.viewHolder;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import java.util.List;

import net.ku.ku.R;
import net.ku.ku.module.ts.data.TSOddsDetail;
import net.ku.ku.module.ts.data.ZqPData;

/**
 * @brief Holder類別-半全場
 */
public class BQCViewHolder extends BetBaseViewHolder {

    public BQCViewHolder(View view, Context context, OnItemClickListener onItemClickListener) {
        super(view, context, onItemClickListener);
    }

    /**
     * Reads only element 0, so the list must be non-empty. Codes combine half and full result,
     * e.g. "zh" for the getBdzh odds.
     */
    public void bindData(List<TSOddsDetail> oddsList) {
        ZqPData pData = oddsList.get(0).getPData();

        //設定半全場[主/主]的賠率及資料
        setBqcBtnBets(itemView.findViewById(R.id.btnTsBet_zz), "zz", oddsList.get(0), pData.getBdzz());
        //設定半全場[主/和]的賠率及資料
        setBqcBtnBets(itemView.findViewById(R.id.btnTsBet_zh), "zh", oddsList.get(0), pData.getBdzh());
        //設定半全場[主/客]的賠率及資料
        setBqcBtnBets(itemView.findViewById(R.id.btnTsBet_zk), "zk", oddsList.get(0), pData.getBdzk());
        //設定半全場[和/主]的賠率及資料
        setBqcBtnBets(itemView.findViewById(R.id.btnTsBet_hz), "hz", oddsList.get(0), pData.getBdhz());
        //設定半全場[和/和]的賠率及資料
        setBqcBtnBets(itemView.findViewById(R.id.btnTsBet_hh), "hh", oddsList.get(0), pData.getBdhh());
        //設定半全場[和/客]的賠率及資料
        setBqcBtnBets(itemView.findViewById(R.id.btnTsBet_hk), "hk", oddsList.get(0), pData.getBdhk());
        //設定半全場[客/主]的賠率及資料
        setBqcBtnBets(itemView.findViewById(R.id.btnTsBet_kz), "kz", oddsList.get(0), pData.getBdkz());
        //設定半全場[客/和]的賠率及資料
        setBqcBtnBets(itemView.findViewById(R.id.btnTsBet_kh), "kh", oddsList.get(0), pData.getBdkh());
        //設定半全場[客/客]的賠率及資料
        setBqcBtnBets(itemView.findViewById(R.id.btnTsBet_kk), "kk", oddsList.get(0), pData.getBdkk());
    }

    /**
     * @param view 半全場下注欄位
     * @param type 代碼(主/主、主/和、主/客...等)
     * @param data 註單資料物件
     * @param odds 半全場指定的賠率
     */
    private void setBqcBtnBets(View view, String type, TSOddsDetail data, String odds) {
        // A button missing from the layout is skipped; unpublished odds (getL() == 0) hide the
        // button below.
        if (view == null) {//播放器賽事列表下注欄位動態呈現
            //資料有誤，不呈現
            return;
        }

        // Null or empty odds become "0", which after the adjustment leads to the hidden branch
        // below.
        if (odds == null || odds.length() == 0) {
            odds = "0";
        }
        double odds_bdzz = Double.parseDouble(odds) - tsGamesDataCenter.getABPlCj();

        // Tags, text and the select/update checks are applied before visibility is decided, so
        // hidden buttons still carry the current tags.
        view.setTag(R.id.ts_btn_bet_tag_odds, data);
        view.setTag(R.id.ts_btn_bet_tag_team, "l_bqc" + type);
        String bqc_odds = sdf.format(odds_bdzz);
        view.setTag(R.id.ts_btn_bet_tag_pl, bqc_odds);
        TextView tvTsGamePl = view.findViewById(R.id.tvTsGameBetCenter);
        tvTsGamePl.setText(bqc_odds);

        // The key is "l_bqc" + type, e.g. "l_bqckh", and the same string is used for both checks.
        boolean isSelect = checkTargetViewIsSelect(view, data, "l_bqc" + type, bqc_odds);
        checkTargetViewIsUpdate(isSelect, view, data, "l_bqc" + type, bqc_odds);

        // The comparison uses the formatted text, so a value that formats to zero or below hides
        // the button.
        boolean isBdzzLess0 = Double.parseDouble(bqc_odds) <= 0;
        if (data.getL() == 0 || isBdzzLess0) {
            // INVISIBLE keeps the button's space, so the neighbouring buttons do not move.
            view.setVisibility(View.INVISIBLE);
            view.setClickable(false);//賠率尚未發表 或 賠率小於或等於零
        } else {
            view.setVisibility(View.VISIBLE);
            view.setClickable(true);
        }
    }
}
