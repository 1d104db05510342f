/*
 * Fills one game row's RF, DX, DY, DS and SY odds buttons from the odds list that the data center
 * holds for a game id. Four ViewStubs host the layouts: a normal set and a rolling set, chosen by
 * the data center's title group type, each with an optional SY extension. bindData clears any
 * content already inflated, resets the stubs and decides whether the SY extension is shown. It
 * then clears the chosen layouts and sends each detail to the base class's setRfDxBtnBets,
 * setDyDsBtnBets or setSyBtnBets according to its play type.
 */
package net.ku.ku.module.ts.adapter.viewHolder;

import android.content.Context;
import android.view.View;
import android.view.ViewStub;
import android.widget.LinearLayout;

import java.util.List;

import net.ku.ku.R;
import net.ku.ku.module.ts.data.TSOddsDetail;
import net.ku.ku.module.ts.value.PlayType;

/**
 * 主要用來獲取賠率
 */
public class OddsViewHolder extends BetBaseViewHolder {
    /**
     * A stub inflates its layout the first time it is made visible, and only then can its content
     * be found by id, so every content lookup here follows a setVisibility call.
     */
    private ViewStub vsNormalSet;//一般盤
    private ViewStub vsRollballSet;//滾球盤
    private ViewStub vsNormalSYSet;//一般延伸盤，特殊盤:有讓分且有全場
    private ViewStub vsRollballSYSet;//滾球延伸盤，特殊盤:有讓分且有全場

    /**
     * Public; it is looked up here but not used by this class.
     */
    public LinearLayout llSpace;

    public OddsViewHolder(View itemView, Context context, OnItemClickListener onItemClickListener) {
        super(itemView, context, onItemClickListener);

        vsNormalSet = itemView.findViewById(R.id.vsNormalSet);
        vsRollballSet = itemView.findViewById(R.id.vsRollballSet);

        vsNormalSYSet = itemView.findViewById(R.id.vsNormalSYSet);
        vsRollballSYSet = itemView.findViewById(R.id.vsRollballSYSet);

        llSpace = itemView.findViewById(R.id.llSpace);
    }

    public void bindData(String gameId) {
        List<TSOddsDetail> odds = tsGamesDataCenter.getOddsById(gameId);

        // findViewById returns null until the stub has been inflated, so this clears only layouts
        // inflated by earlier binds, including one that is about to be hidden.
        if (itemView.findViewById(R.id.ts_item_view_game_content_rfds_sc_0_sc_1_content) != null) {
            View normalView = itemView.findViewById(R.id.ts_item_view_game_content_rfds_sc_0_sc_1_content);
            cleanViewBetsWithPlayType(normalView, PlayType.RF);
            cleanViewBetsWithPlayType(normalView, PlayType.DX);
            cleanViewBetsWithPlayType(normalView, PlayType.DY);
            cleanViewBetsWithPlayType(normalView, PlayType.DS);
        }
        if (itemView.findViewById(R.id.ts_item_view_game_content_rfdydxds_sc_0_content) != null) {
            View rollBallView = itemView.findViewById(R.id.ts_item_view_game_content_rfdydxds_sc_0_content);
            cleanViewBetsWithPlayType(rollBallView, PlayType.RF);
            cleanViewBetsWithPlayType(rollBallView, PlayType.DX);
            cleanViewBetsWithPlayType(rollBallView, PlayType.DY);
            cleanViewBetsWithPlayType(rollBallView, PlayType.DS);
        }

        // The reset runs before the null checks, so with no odds the normal layout is shown and
        // inflated even when the title group type would pick the rolling one.
        vsNormalSet.setVisibility(View.VISIBLE);
        vsRollballSet.setVisibility(View.GONE);
        vsNormalSYSet.setVisibility(View.GONE);
        vsRollballSYSet.setVisibility(View.GONE);

        if(odds == null) return;
        if(gameId.isEmpty()) return;

        // 用來判斷有沒有讓分盤且有加全場
        boolean iSSYVisible = false;
        // First pass: look for an RF detail at cc 0 with positive A and B and L equal to 1.
        for(TSOddsDetail oddsDetail : odds) {
            if (oddsDetail.getPlay().equals(PlayType.RF.toString())) {
                if (oddsDetail.getCc() == 0) {
                    Double oddA = Double.parseDouble(oddsDetail.getA());
                    Double oddB = Double.parseDouble(oddsDetail.getB());
                    if (oddA > 0 && oddB > 0 && oddsDetail.getL() == 1) {
                        iSSYVisible = true;
                        break;
                    }
                }
            }
        }

        // The second pass resets the flag and needs an SY detail that passes the same A, B and L
        // test, so the extension shows only when both lines qualify. For example, RF with A 0.9, B
        // 0.95 and L 1, plus SY with A 0 and B 1.8, leaves it hidden.
        if (iSSYVisible) {
            iSSYVisible = false;
            for(TSOddsDetail oddsDetail : odds) {
                if (oddsDetail.getPlay().equals(PlayType.SY.toString())) {
                    Double oddA = Double.parseDouble(oddsDetail.getA());
                    Double oddB = Double.parseDouble(oddsDetail.getB());
                    if (oddA > 0 && oddB > 0 && oddsDetail.getL() == 1) {
                        iSSYVisible = true;
                        break;
                    }
                }
            }
        }

        View contentView = null; // 要找尋賠率位置的ViewGroup
        View syView = null; // 全場賠率Layout
        // Title group type 0 selects the normal stubs; any other value selects the rolling ones.
        if (tsGamesDataCenter.getTitleGroupType() == 0) {
            vsNormalSet.setVisibility(View.VISIBLE);
            vsRollballSet.setVisibility(View.GONE);
            contentView = itemView.findViewById(R.id.ts_item_view_game_content_rfds_sc_0_sc_1_content);

            if (iSSYVisible) {
                vsNormalSYSet.setVisibility(View.VISIBLE);
                syView = itemView.findViewById(R.id.ts_item_view_game_content_sy_sc_0_sc_1_content);
            }else{
                vsNormalSYSet.setVisibility(View.GONE);
            }
        }else {
            vsNormalSet.setVisibility(View.GONE);
            vsRollballSet.setVisibility(View.VISIBLE);
            contentView = itemView.findViewById(R.id.ts_item_view_game_content_rfdydxds_sc_0_content);

            if (iSSYVisible) {
                vsRollballSYSet.setVisibility(View.VISIBLE);
                syView = itemView.findViewById(R.id.ts_item_view_game_content_sy_sc_0_content);
            } else {
                vsRollballSYSet.setVisibility(View.GONE);
            }
        }

        // 清空欄位
        cleanViewBetsWithPlayType(contentView, PlayType.RF);
        cleanViewBetsWithPlayType(contentView, PlayType.DX);
        cleanViewBetsWithPlayType(contentView, PlayType.DY);
        cleanViewBetsWithPlayType(contentView, PlayType.DS);
        // syView is looked up only when the extension is shown, so SY buttons are cleared only in
        // that case.
        if (syView != null) {
            cleanViewBetsWithPlayType(syView, PlayType.SY);
        }

        if (odds != null) {
            // Each detail goes to the filler for its play type, with cc passed to the RF/DX and
            // DY/DS fillers. SY details are skipped while the extension is hidden, and details of
            // any other play are ignored.
            for (TSOddsDetail oddsDetail : odds) {
                if(oddsDetail.getPlay().equals(PlayType.RF.toString()) || oddsDetail.getPlay().equals(PlayType.DX.toString())) {
                    setRfDxBtnBets(contentView, oddsDetail.getCc(), oddsDetail);
                }else if(oddsDetail.getPlay().equals(PlayType.DY.toString()) || oddsDetail.getPlay().equals(PlayType.DS.toString())) {
                    setDyDsBtnBets(contentView, oddsDetail.getCc(), oddsDetail);
                }else if (iSSYVisible && oddsDetail.getPlay().equals(PlayType.SY.toString())) {
                    setSyBtnBets(syView, oddsDetail);
                }

            }
        }

    }
}
