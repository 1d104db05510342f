/*
 * Binds the DY and DS odds of one game row into one of three inner layouts. bindData first checks
 * whether any detail has a positive C value. For the listed ball types and modes it then picks
 * layout 1_1 (when such a C value exists) or 1_2, and for every other game type it picks 1_3;
 * titleType 0 shows the matching sub-title row and any other value hides both. It then clears the
 * DY and DS buttons of the chosen layout, fills them through the base class's setDyDsBtnBets, and
 * hides the layout when titleType is above zero and no detail has a positive A or B.
 */
package net.ku.ku.module.ts.adapter.viewHolder;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import java.util.List;

import net.ku.ku.R;
import net.ku.ku.module.ts.data.TSGamesDataCenter.Mode;
import net.ku.ku.module.ts.data.TSOddsDetail;
import net.ku.ku.module.ts.value.BallTyp;
import net.ku.ku.module.ts.value.PlayType;
import net.ku.ku.value.Constant;

public class DYDSViewHolder extends BetBaseViewHolder {
    private LinearLayout linearSubContentTypeTitle_1_1;
    private LinearLayout linearSubContentTypeTitle_1_2;
    private LinearLayout linearContentType_1_1;
    private LinearLayout linearContentType_1_2;
    private LinearLayout linearContentType_1_3;

    public DYDSViewHolder(View itemView, Context context, OnItemClickListener onItemClickListener) {
        super(itemView, context, onItemClickListener);

        linearSubContentTypeTitle_1_1 = itemView.findViewById(R.id.linearSubContentTypeTitle_1_1);
        linearSubContentTypeTitle_1_2 = itemView.findViewById(R.id.linearSubContentTypeTitle_1_2);
        linearContentType_1_1 = itemView.findViewById(R.id.linearContentType_1_1);
        linearContentType_1_2 = itemView.findViewById(R.id.linearContentType_1_2);
        linearContentType_1_3 = itemView.findViewById(R.id.linearContentType_1_3);
    }
    /**
     * Layout and title visibility are set before the null check below, so a null list still shows
     * the right layout but leaves its buttons as an earlier bind filled them.
     */
    public void bindData(List<TSOddsDetail> oddDetailList, int titleType) {
        LinearLayout contentView = null;
        boolean isHasCc = false; // 是否包含加時
        if(oddDetailList != null){
            Constant.LOGGER_TS.debug("set DYDSView, oddDetailList: {}", oddDetailList.size());

            for(TSOddsDetail oddsDetail : oddDetailList){
                // A null or empty C counts as absent and anything else is parsed, so "0" leaves
                // isHasCc false while "2" sets it and stops the scan.
                if(oddsDetail.getC() != null && oddsDetail.getC().length() > 0 && Double.parseDouble(oddsDetail.getC()) > 0){
                    isHasCc = true;
                    break;
                }
            }
        }
        // Basketball and WorldCupBasketBall take this branch only outside Mode.ZD; in ZD they fall
        // through to the 1_3 layout like any unlisted game type.
        if(tsGamesDataCenter.getGameType().equals(BallTyp.Baseball.toString()) ||
                tsGamesDataCenter.getGameType().equals(BallTyp.Football.toString()) ||
                (tsGamesDataCenter.getGameType().equals(BallTyp.Basketball.toString()) && tsGamesDataCenter.getMode() != Mode.ZD) ||
                (tsGamesDataCenter.getGameType().equals(BallTyp.WorldCupBasketBall.toString()) && tsGamesDataCenter.getMode() != Mode.ZD) ||
                tsGamesDataCenter.getGameType().equals(BallTyp.Soccer.toString()) ||
                tsGamesDataCenter.getGameType().equals(BallTyp.ChampionsLeague.toString()) ||
                tsGamesDataCenter.getGameType().equals(BallTyp.FiveBigLeague.toString()) ||
                tsGamesDataCenter.getGameType().equals(BallTyp.WorldCup.toString())){
            if (isHasCc) {
                linearContentType_1_1.setVisibility(View.VISIBLE);
                linearContentType_1_2.setVisibility(View.GONE);
                linearContentType_1_3.setVisibility(View.GONE);
                contentView = linearContentType_1_1;
            }else {
                linearContentType_1_1.setVisibility(View.GONE);
                linearContentType_1_2.setVisibility(View.VISIBLE);
                linearContentType_1_3.setVisibility(View.GONE);
                contentView = linearContentType_1_2;
            }
            if (titleType == 0) {
                linearSubContentTypeTitle_1_1.setVisibility(View.VISIBLE);
                linearSubContentTypeTitle_1_2.setVisibility(View.GONE);
            } else {
                linearSubContentTypeTitle_1_1.setVisibility(View.GONE);
                linearSubContentTypeTitle_1_2.setVisibility(View.GONE);
            }

        }else {
            linearContentType_1_1.setVisibility(View.GONE);
            linearContentType_1_2.setVisibility(View.GONE);
            linearContentType_1_3.setVisibility(View.VISIBLE);
            contentView = linearContentType_1_3;
            if (titleType == 0) {
                linearSubContentTypeTitle_1_1.setVisibility(View.GONE);
                linearSubContentTypeTitle_1_2.setVisibility(View.VISIBLE);
            } else {
                linearSubContentTypeTitle_1_1.setVisibility(View.GONE);
                linearSubContentTypeTitle_1_2.setVisibility(View.GONE);
            }
        }

        // From here contentView is non-null, since both branches above assign it.
        if (oddDetailList == null) return;

        // Both play types are cleared before filling, so buttons with no matching detail in this
        // list don't keep values from a previous bind.
        cleanViewBetsWithPlayType(contentView, PlayType.DY);
        cleanViewBetsWithPlayType(contentView, PlayType.DS);

        // Starts true and turns false on the first detail with a positive A or B; an empty list
        // keeps it true.
        boolean isClosedAddTime = true; // 是否加時盤關閉
        for(TSOddsDetail oddsDetail : oddDetailList) {

            Integer cc = oddsDetail.getCc();
            setDyDsBtnBets(contentView, cc, oddsDetail);

            if (Double.parseDouble(oddsDetail.getA()) > 0 || Double.parseDouble(oddsDetail.getB()) > 0) {
                isClosedAddTime = false;
            }

        }

        // Only rows with titleType above zero are hidden this way. For example, titleType 1 with
        // every A and B at "0" hides the layout, while a single B of "1.9" keeps it shown. The
        // layout was made VISIBLE above, so each bind decides this again.
        if (titleType > 0 && isClosedAddTime) {
            contentView.setVisibility(View.GONE); //關閉加時
        }

    }
}
