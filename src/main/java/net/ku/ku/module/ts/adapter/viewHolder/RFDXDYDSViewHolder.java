/*
 * Binds one row of odds details into an item view, choosing among several lazily inflated ViewStub
 * layouts. The constructor caches the stubs. bindData reads the routing fields from the first
 * detail and, by rf0, takes one of two paths. The first path inflates a layout that can show RF,
 * DX, DY, DS and SY bets, plus header labels and an optional colored score. The second inflates a
 * yes/no layout that shows RF bets only. getSubTitle repeats bindData's branching to build the
 * subtitle text, and both use isInScoreType and isInScoreNameType. The bet buttons are filled
 * through the inherited setRfDxBtnBets and setDyDsBtnBets.
 */
package net.ku.ku.module.ts.adapter.viewHolder;

import android.content.Context;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.ViewStub;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import java.util.List;

import net.ku.ku.R;
import net.ku.ku.module.ts.TSMainActivity;
import net.ku.ku.module.ts.data.TSGamesDataCenter.Mode;
import net.ku.ku.module.ts.data.TSOddsDetail;
import net.ku.ku.module.ts.value.BallTyp;
import net.ku.ku.module.ts.value.PlayType;
import net.ku.ku.value.Constant;

/**
 * View holder for one odds row. It relies on the inherited itemView, context and tsGamesDataCenter
 * to choose and fill its layout.
 */
public class RFDXDYDSViewHolder extends BetBaseViewHolder{
    /**
     * Each stub is inflated the first time bindData sets it to VISIBLE. bindData later reads the
     * stub's own visibility to learn which layouts it inflated.
     */
    private ViewStub vsContentTypeRfdxdydsTitle;
    private ViewStub vsContentTypeRfdxdsTitle;
    private ViewStub vsContentTypeRfdxTitle;
    private ViewStub vsContentTypeRfdxdydsWithH;
    private ViewStub vsContentTypeRfdxdyds;
    private ViewStub vsContentTypeSy;
    private ViewStub vsContentTypeRfdxds;
    private ViewStub vsContentTypeRfdx;
    private ViewStub vsContentTypeSubTitle;
    private ViewStub vsContentTypeYesNoSc0;
    private ViewStub vsContentTypeYesNoSc0Sc1;
    /**
     * Looks up every stub once here, so bindData only toggles visibility and then finds views
     * inside the inflated layouts.
     */
    public RFDXDYDSViewHolder(View itemView, Context context, OnItemClickListener onItemClickListener) {
        super(itemView, context, onItemClickListener);
        vsContentTypeSubTitle = itemView.findViewById(R.id.vsContentTypeSubTitle);
        vsContentTypeRfdxdydsTitle = itemView.findViewById(R.id.vsContentTypeRfdxdydsTitle);
        vsContentTypeRfdxdsTitle = itemView.findViewById(R.id.vsContentTypeRfdxdsTitle);
        vsContentTypeRfdxTitle = itemView.findViewById(R.id.vsContentTypeRfdxTitle);
        vsContentTypeRfdxdydsWithH = itemView.findViewById(R.id.vsContentTypeRfdxdydsWithH);
        vsContentTypeRfdxdyds = itemView.findViewById(R.id.vsContentTypeRfdxdyds);
        vsContentTypeSy = itemView.findViewById(R.id.vsContentTypeSy);
        vsContentTypeRfdxds = itemView.findViewById(R.id.vsContentTypeRfdxds);
        vsContentTypeRfdx = itemView.findViewById(R.id.vsContentTypeRfdx);
        vsContentTypeYesNoSc0Sc1 = itemView.findViewById(R.id.vsContentTypeYesNoSc0Sc1);
        vsContentTypeYesNoSc0 = itemView.findViewById(R.id.vsContentTypeYesNoSc0);
    }

    /**
     * Fills the row from oddsDetailList, whose first element supplies every routing field. The
     * list must therefore be non-empty. groupIndex and isFirstItemInGroup only decide whether the
     * header rows stay shown at the end.
     */
    public void bindData(List<TSOddsDetail> oddsDetailList, String mapKey, int groupIndex, boolean isFirstItemInGroup){
        Constant.LOGGER_TS.debug("set RFDXDYDSView, mapKey: {}, oddsDetailList.size: {}", mapKey, oddsDetailList.size());
        // All five routing values come from element 0, so the whole row follows the first detail's
        // market codes. Later string calls on tap, amk, tmk and apn expect these values to be
        // non-null.
        String tap = oddsDetailList.get(0).getTap();
        String tmk = oddsDetailList.get(0).getTmk();
        String amk = oddsDetailList.get(0).getAmk();
        String apn = oddsDetailList.get(0).getApn();
        int grp = oddsDetailList.get(0).getGrp();
        // Everything below sits inside this block, including the final header hiding.
        if (oddsDetailList != null) {
            String rf0 ="0";
            if (oddsDetailList.size() > 0) {
                rf0 = oddsDetailList.get(0).getRf0();
            }
            // Set when any DY detail has a numeric c above 0 and l equal to 1. It selects the
            // layout with the extra H column and the 5_0 header views.
            boolean hasY = false;
            //有主客和逢單逢雙的賠率
            for (TSOddsDetail tsOddsDetail : oddsDetailList) {
                // 主客（1:2）
                if (tsOddsDetail.getPlay().equals(PlayType.DY.toString()) && tsOddsDetail.getC() != null && tsOddsDetail.getC().length() > 0 && Double.parseDouble(tsOddsDetail.getC()) > 0 && tsOddsDetail.getL() == 1) {
                    hasY = true;
                    Constant.LOGGER_TS.debug("rfdxdyds.c: {}", tsOddsDetail.getC());
                    break;
                }
            }
            // Truncates rf0 toward zero: "-1.0" becomes -1 and takes the yes/no path, while "0.5"
            // becomes 0 and takes the regular path. Only -1 and -2 take the yes/no path.
            int rf0Value = (int) Double.parseDouble(rf0);
            if(rf0Value != -1 && rf0Value != -2) {
                View contentLayout = null;
                TextView titleScore = null;

                // Exactly one content stub and its matching title stub are made visible here.
                // titleScore and contentLayout must point into that same pair, because later steps
                // check the stub visibility.
                if(hasY){
                    // 主客（1:2）
                    vsContentTypeRfdxdydsWithH.setVisibility(View.VISIBLE);
                    // The title stub here is the same one the non-H soccer layout uses, so
                    // tvRfDxDyDsTitleScore is shared by both.
                    vsContentTypeRfdxdydsTitle.setVisibility(View.VISIBLE);
                    titleScore = itemView.findViewById(R.id.tvRfDxDyDsTitleScore);
                    contentLayout = itemView.findViewById(R.id.linearContentType_rfdydxds_with_h);
                }else {
                    // Outside ZD mode the full RF/DX/DY/DS layout is always used. In ZD mode the
                    // game type chooses it: the soccer-family types get the full layout, the
                    // listed six types get RF/DX only, and every other type gets RF/DX/DS.
                    if (tsGamesDataCenter.getMode() == Mode.ZD) {
                        String gameType = tsGamesDataCenter.getGameType();
                        if(gameType.equals(BallTyp.Soccer.toString()) || gameType.equals(BallTyp.FiveBigLeague.toString()) || gameType.equals(BallTyp.ChampionsLeague.toString()) || gameType.equals(BallTyp.WorldCup.toString())){
                            vsContentTypeRfdxdyds.setVisibility(View.VISIBLE);
                            vsContentTypeRfdxdydsTitle.setVisibility(View.VISIBLE);
                            titleScore = itemView.findViewById(R.id.tvRfDxDyDsTitleScore);
                            contentLayout = itemView.findViewById(R.id.linearContentType_rfdydxds);
                        }else if(gameType.equals(BallTyp.IceHockey.toString()) || gameType.equals(BallTyp.Tennis.toString()) || gameType.equals(BallTyp.Volleyball.toString()) || gameType.equals(BallTyp.Football.toString()) || gameType.equals(BallTyp.Billiardball.toString()) || gameType.equals(BallTyp.Baseball.toString())){
                            vsContentTypeRfdxTitle.setVisibility(View.VISIBLE);
                            vsContentTypeRfdx.setVisibility(View.VISIBLE);
                            titleScore = itemView.findViewById(R.id.tvRfDxTitleScore);
                            contentLayout = itemView.findViewById(R.id.linearContentType_rfdx);
                        } else {
                            vsContentTypeRfdxdsTitle.setVisibility(View.VISIBLE);
                            vsContentTypeRfdxds.setVisibility(View.VISIBLE);
                            titleScore = itemView.findViewById(R.id.tvRfDxDsTitleScore);
                            contentLayout = itemView.findViewById(R.id.linearContentType_rfdxds);
                        }
                    } else {
                        vsContentTypeRfdxdyds.setVisibility(View.VISIBLE);
                        vsContentTypeRfdxdydsTitle.setVisibility(View.VISIBLE);
                        titleScore = itemView.findViewById(R.id.tvRfDxDyDsTitleScore);
                        contentLayout = itemView.findViewById(R.id.linearContentType_rfdydxds);
                    }
                }


                // Called for each of the five play types the dispatch loop below may bind, all on
                // the layout chosen above, before any new bets are set.
                cleanViewBetsWithPlayType(contentLayout, PlayType.RF);
                cleanViewBetsWithPlayType(contentLayout, PlayType.DY);
                cleanViewBetsWithPlayType(contentLayout, PlayType.DX);
                cleanViewBetsWithPlayType(contentLayout, PlayType.DS);
                cleanViewBetsWithPlayType(contentLayout, PlayType.SY);

                if(hasY){ //有主客逢單和雙
                    // Guards the 5_0 header views, which exist only after the with-H stub has been
                    // inflated.
                    if(vsContentTypeRfdxdydsWithH.getVisibility() == View.VISIBLE){
                        TextView tvContentType_5_0_teama = itemView.findViewById(R.id.tvContentType_5_0_teama);
                        TextView tvContentType_5_0_teamb = itemView.findViewById(R.id.tvContentType_5_0_teamb);
                        tvContentType_5_0_teama.setText(R.string.ts_game_detail_header_master);
                        tvContentType_5_0_teamb.setText(R.string.ts_game_detail_header_guest);
                        TextView tvContentType_5_0_teamh = itemView.findViewById(R.id.tvContentType_5_0_teamh);
                        // The H column shows the na label only for this exact amk and tmk pair;
                        // every other pair shows the h label.
                        if (amk.equals("t_zq_tbtz") && tmk.equals("t_zq_dngjq")) {
                            tvContentType_5_0_teamh.setText(R.string.ts_game_detail_header_na);
                        } else {
                            tvContentType_5_0_teamh.setText(R.string.ts_game_detail_header_h);
                        }
                    }
                }else {  //沒有主客逢單和雙
                    if(vsContentTypeRfdxdyds.getVisibility() == View.VISIBLE){
                        TextView tvContentType_5_1_teama = itemView.findViewById(R.id.tvContentType_5_1_teama);
                        TextView tvContentType_5_1_teamb = itemView.findViewById(R.id.tvContentType_5_1_teamb);
                        tvContentType_5_1_teama.setText(R.string.ts_game_detail_header_master);
                        tvContentType_5_1_teamb.setText(R.string.ts_game_detail_header_guest);
                    }
                }

                Constant.LOGGER_TS.debug("check tap: {}, speName: {}", tap, apn);
                // The subtitle section runs only for grp 3 rows with a non-empty tap. All other
                // rows hide the subtitle. tap is split on the literal "||", so "A||B" gives
                // ["A","B"], and indexing [1] needs at least one separator.
                if((tap.length() > 0) && (grp == 3)){
                    String[] tapArray = tap.split("\\|\\|");
                    if(tapArray[1].contains(context.getString(R.string.ts_play_type_spe_4))){
                        String tbp = oddsDetailList.get(0).getTbp();
                        String[] tbpArray = tbp.split("\\|\\|");
                        vsContentTypeSubTitle.setVisibility(View.VISIBLE);
                        // When tap and tbp hold the same text in the language slot, the headers
                        // read master/guest. When they differ, they read up/down. Either way the
                        // subtitle comes from getSubTitle, which builds the matching text.
                        if(tapArray[TSMainActivity.INDEX_OF_MULTI_LAUNAGE].equals(tbpArray[TSMainActivity.INDEX_OF_MULTI_LAUNAGE])){
                            ((TextView) itemView.findViewById(R.id.tvContentTypeSubTitle)).setText(getSubTitle(oddsDetailList));
                            if(hasY){
                                TextView tvContentType_5_0_teama = itemView.findViewById(R.id.tvContentType_5_0_teama);
                                TextView tvContentType_5_0_teamb = itemView.findViewById(R.id.tvContentType_5_0_teamb);
                                tvContentType_5_0_teama.setText(R.string.ts_game_detail_header_master);
                                tvContentType_5_0_teamb.setText(R.string.ts_game_detail_header_guest);
                            }else {
                                TextView tvContentType_5_1_teama = itemView.findViewById(R.id.tvContentType_5_1_teama);
                                TextView tvContentType_5_1_teamb = itemView.findViewById(R.id.tvContentType_5_1_teamb);
                                tvContentType_5_1_teama.setText(R.string.ts_game_detail_header_master);
                                tvContentType_5_1_teamb.setText(R.string.ts_game_detail_header_guest);
                            }
                        }else {
                            ((TextView) itemView.findViewById(R.id.tvContentTypeSubTitle)).setText(getSubTitle(oddsDetailList));
                            if(hasY){
                                TextView tvContentType_5_0_teama = itemView.findViewById(R.id.tvContentType_5_0_teama);
                                TextView tvContentType_5_0_teamb = itemView.findViewById(R.id.tvContentType_5_0_teamb);
                                tvContentType_5_0_teama.setText(R.string.ts_game_detail_header_up);
                                tvContentType_5_0_teamb.setText(R.string.ts_game_detail_header_down);
                            }else {
                                TextView tvContentType_5_1_teama = itemView.findViewById(R.id.tvContentType_5_1_teama);
                                TextView tvContentType_5_1_teamb = itemView.findViewById(R.id.tvContentType_5_1_teamb);
                                tvContentType_5_1_teama.setText(R.string.ts_game_detail_header_up);
                                tvContentType_5_1_teamb.setText(R.string.ts_game_detail_header_down);
                            }

                        }
                    }else if (apn.contains(context.getString(R.string.ts_play_type_spe_7)) || apn.contains(context.getString(R.string.ts_play_type_spe_6))){
                        // Both branches show the subtitle. getSubTitle itself decides whether T's
                        // text is prefixed.
                        if(oddsDetailList.get(0).getT() !=null && oddsDetailList.get(0).getT().length() >0){
                            String[] Tarray = oddsDetailList.get(0).getT().split("\\|\\|");
                            vsContentTypeSubTitle.setVisibility(View.VISIBLE);
                            ((TextView) itemView.findViewById(R.id.tvContentTypeSubTitle)).setText(getSubTitle(oddsDetailList));
                        }else {
                            vsContentTypeSubTitle.setVisibility(View.VISIBLE);
                            ((TextView) itemView.findViewById(R.id.tvContentTypeSubTitle)).setText(getSubTitle(oddsDetailList));
                        }
                    }else if(!isInScoreType(tap) && (!amk.equals("t_zq_fps") && !amk.equals("t_zq_jqs") || tmk.equals("t_zq_njqfp"))
                            && (!amk.equals("t_zq_td15") || tap.contains(context.getString(R.string.ts_play_type_sc0)) || tap.contains(context.getString(R.string.ts_play_type_half)))){
                        // The six record values listed here make getSubTitle return an empty
                        // string, so the subtitle row is hidden instead of showing blank text.
                        if(tapArray[1].equals(context.getString(R.string.ts_multi_record_big)) || tapArray[1].equals(context.getString(R.string.ts_multi_record_small))
                                || tapArray[1].equals(context.getString(R.string.ts_multi_record_exist)) || tapArray[1].equals(context.getString(R.string.ts_multi_record_nix))
                                || tapArray[1].equals(context.getString(R.string.ts_multi_record_yes)) || tapArray[1].equals(context.getString(R.string.ts_multi_record_no)) ){
                            vsContentTypeSubTitle.setVisibility(View.GONE);
                        }else{
                            vsContentTypeSubTitle.setVisibility(View.VISIBLE);
                            ((TextView) itemView.findViewById(R.id.tvContentTypeSubTitle)).setText(getSubTitle(oddsDetailList));
                        }
                    }else{
                        // Every branch here shows the subtitle. The text differences are handled
                        // inside getSubTitle.
                        if(isInScoreNameType(apn)){
                            if(oddsDetailList.get(0).getT() != null && oddsDetailList.get(0).getT().length()>0){
                                String[] tArray = oddsDetailList.get(0).getT().split("\\|\\|");
                                vsContentTypeSubTitle.setVisibility(View.VISIBLE);
                                ((TextView) itemView.findViewById(R.id.tvContentTypeSubTitle)).setText(getSubTitle(oddsDetailList));
                            }else {
                                vsContentTypeSubTitle.setVisibility(View.VISIBLE);
                                ((TextView) itemView.findViewById(R.id.tvContentTypeSubTitle)).setText(getSubTitle(oddsDetailList));
                            }
                        }else {
                            vsContentTypeSubTitle.setVisibility(View.VISIBLE);
                            ((TextView) itemView.findViewById(R.id.tvContentTypeSubTitle)).setText(getSubTitle(oddsDetailList));
                        }

                        // 顯示賽事比分.
                        Constant.LOGGER_TS.debug("check tap, result: {} , {}, {}, {}", titleScore!=null,  tsGamesDataCenter.getGameType().equals( BallTyp.Soccer.toString()), tsGamesDataCenter.getMode() == Mode.ZD, oddsDetailList.get(0).getJzf()  );
                        // The score is drawn only when a title stub was inflated, the game is in
                        // the soccer family, the mode is ZD and jzf is 1. titleScore is null only
                        // if none of the branches above assigned it.
                        if(  titleScore!=null && (tsGamesDataCenter.getGameType().equals( BallTyp.Soccer.toString()) || tsGamesDataCenter.getGameType().equals( BallTyp.ChampionsLeague.toString())|| tsGamesDataCenter.getGameType().equals( BallTyp.FiveBigLeague.toString() )|| tsGamesDataCenter.getGameType().equals( BallTyp.WorldCup.toString() ) ) &&   tsGamesDataCenter.getMode() == Mode.ZD && oddsDetailList.get(0).getJzf() ==1){

                            // A missing host or guest score counts as 0. A present one must parse
                            // as an integer.
                            int zjzf = 0;
                            if(oddsDetailList.get(0).getZjzf() !=null ){
                                zjzf = Integer.parseInt(oddsDetailList.get(0).getZjzf());
                            }

                            int yjzf = 0;
                            if(oddsDetailList.get(0).getYjzf() !=null ) {
                                yjzf = Integer.parseInt(oddsDetailList.get(0).getYjzf());
                            }

                            // For example, with zjzf 2 and yjzf 1 the text is "2 - 1". The host
                            // span covers index 0 to 1.
                            String hostString = zjzf + " - " + yjzf;

                            SpannableString spanString = new SpannableString(hostString);

                            int h_startIndex = hostString.indexOf(zjzf + "");
                            int h_endIndex = h_startIndex + (zjzf + "").length();

                            // The guest search starts at the dash, so "1 - 1" finds the guest
                            // digit at index 4 rather than matching the host digit at 0. In the "2
                            // - 1" case this gives a guest span of 4 to 5.
                            int g_startIndex = hostString.indexOf(yjzf + "", hostString.indexOf("-"));
                            int g_endIndex = g_startIndex + (yjzf + "").length();

                            //更換顏色
                            int Index = -1;
                            int Length = 0;
                            // fg 1 marks the host score red and fg 2 the guest score. Any other
                            // value leaves Index at -1 and no color is applied.
                            if(oddsDetailList.get(0).getFg() ==1){
                                Length = h_endIndex - h_startIndex;
                                Index = h_startIndex;
                            }else if(oddsDetailList.get(0).getFg() ==2){
                                Length = g_endIndex - g_startIndex;
                                Index = g_startIndex;
                            }

                            if(Index != -1 ){
                                spanString.setSpan(
                                        new ForegroundColorSpan(
                                                ContextCompat.getColor(context, R.color.color_FF0000)
                                        ),
                                        Index,
                                        Index + Length,
                                        Spanned.SPAN_INCLUSIVE_INCLUSIVE
                                );
                            }


                            //比分粗體化
                            spanString.setSpan(
                                    new StyleSpan(Typeface.BOLD),
                                    h_startIndex,
                                    h_endIndex,
                                    Spanned.SPAN_INCLUSIVE_INCLUSIVE
                            );

                            // Both scores are bolded whatever the fg value is, so the colored
                            // score is both red and bold.
                            spanString.setSpan(
                                    new StyleSpan(Typeface.BOLD),
                                    g_startIndex,
                                    g_endIndex,
                                    Spanned.SPAN_INCLUSIVE_INCLUSIVE
                            );

                            titleScore.setText(spanString);

                        }

                    }
                }else{
                    vsContentTypeSubTitle.setVisibility(View.GONE);
                }

                //rf
                boolean hasRf = false;
                // SY odds are shown only when some RF detail with cc 0 has positive a and b and l
                // equal to 1. This loop must finish before the dispatch loop, which reads the
                // flag.
                for (TSOddsDetail tsOddsDetail : oddsDetailList) {
                    if (tsOddsDetail.getPlay().equals(PlayType.RF.toString()) && tsOddsDetail.getCc() ==0) {
                        Double oddA = Double.parseDouble(tsOddsDetail.getA());
                        Double oddB = Double.parseDouble(tsOddsDetail.getB());
                        if(oddA > 0 && oddB > 0 && tsOddsDetail.getL()==1) {
                            hasRf = true;
                            break;
                        }
                    }
                }
                // Routes each detail by play type: RF and DX go to setRfDxBtnBets, DY and DS to
                // setDyDsBtnBets, both at index 0 of the chosen layout. Other play types are
                // skipped, and so is SY when hasRf is false.
                for (TSOddsDetail tsOddsDetail2 : oddsDetailList) {
                    if(tsOddsDetail2.getPlay().equals(PlayType.RF.toString()) || tsOddsDetail2.getPlay().equals(PlayType.DX.toString())){
                        setRfDxBtnBets(contentLayout,0,tsOddsDetail2);
                    }else if(tsOddsDetail2.getPlay().equals(PlayType.DY.toString()) || tsOddsDetail2.getPlay().equals(PlayType.DS.toString())){
                        setDyDsBtnBets(contentLayout,0,tsOddsDetail2);
                    }else if(hasRf && tsOddsDetail2.getPlay().equals(PlayType.SY.toString())){
                        // Empty or missing SY odds skip the row. Otherwise the SY stub is inflated
                        // only when both odds are positive and l is 1, and SY bets go into their
                        // own layout rather than contentLayout.
                        if (tsOddsDetail2.getA() != null && tsOddsDetail2.getA().length() > 0 && tsOddsDetail2.getB() != null && tsOddsDetail2.getB().length() > 0) {
                            Double oddA = Double.parseDouble(tsOddsDetail2.getA());
                            Double oddB = Double.parseDouble(tsOddsDetail2.getB());
                            if (oddA > 0 && oddB > 0 && tsOddsDetail2.getL()==1) {
                                vsContentTypeSy.setVisibility(View.VISIBLE);
                                View linearLayoutSY = itemView.findViewById(R.id.linearContentType_sy);
                                setRfDxBtnBets(linearLayoutSY,0,tsOddsDetail2);
                            }
                        }
                    }
                }
            }else {
                // A single detail with cc 1 is enough to pick the two-part yes/no layout.
                // Otherwise the single-part one is used.
                boolean hasSC0Sc1 = false;
                for (TSOddsDetail tsOddsDetail : oddsDetailList) {
                    if (tsOddsDetail.getCc() == 1) {
                        hasSC0Sc1 = true;
                        break;
                    }
                }
                View contentLayout;
                if(hasSC0Sc1){
                    vsContentTypeYesNoSc0Sc1.setVisibility(View.VISIBLE);
                    contentLayout = itemView.findViewById(R.id.linearContentType_yesno_sc_0_sc_1);
                }else {
                    vsContentTypeYesNoSc0.setVisibility(View.VISIBLE);
                    contentLayout = itemView.findViewById(R.id.linearContentType_yesno_sc_0);
                }

                // Only RF is cleared here because only RF details are bound in this path.
                cleanViewBetsWithPlayType(contentLayout, PlayType.RF);

                tap.split("\\|\\|");
                if (apn.contains(context.getString(R.string.ts_play_type_spe_7)) || apn.contains(context.getString(R.string.ts_play_type_spe_6))){
                    if(oddsDetailList.get(0).getT() !=null && oddsDetailList.get(0).getT().length() >0){
                        String[] Tarray = oddsDetailList.get(0).getT().split("\\|\\|");
                        vsContentTypeSubTitle.setVisibility(View.VISIBLE);
                        ((TextView) itemView.findViewById(R.id.tvContentTypeSubTitle)).setText(getSubTitle(oddsDetailList));
                    }else {
                        vsContentTypeSubTitle.setVisibility(View.VISIBLE);
                        ((TextView) itemView.findViewById(R.id.tvContentTypeSubTitle)).setText(getSubTitle(oddsDetailList));
                    }
                }else {
                    // In this path the subtitle is always shown, whatever the apn.
                    vsContentTypeSubTitle.setVisibility(View.VISIBLE);
                    ((TextView) itemView.findViewById(R.id.tvContentTypeSubTitle)).setText(getSubTitle(oddsDetailList));
                }

                //一般賠率
                for (TSOddsDetail oddsDetail : oddsDetailList) {
                    if (oddsDetail.getPlay().equals(PlayType.RF.toString())) {
                        // Unlike the other path, this passes cc as the second argument, so cc 0
                        // and cc 1 details are bound with different values.
                        setRfDxBtnBets(contentLayout,oddsDetail.getCc(),oddsDetail);
                    }
                }
            }


            //vs標題
            if(isFirstItemInGroup && (groupIndex != 0)){
                // For a group's first item, except in group 0, the header row inside each title
                // stub inflated so far is hidden, and so is the subtitle row. Group 0 keeps its
                // headers.
                if(vsContentTypeRfdxdydsTitle.getVisibility() == View.VISIBLE){
                    itemView.findViewById(R.id.linearRfDxDyDsTitle).setVisibility(View.GONE);
                }
                if(vsContentTypeRfdxdsTitle.getVisibility() == View.VISIBLE){
                    itemView.findViewById(R.id.linearRfDxDsTitle).setVisibility(View.GONE);
                }
                if(vsContentTypeRfdxTitle.getVisibility() == View.VISIBLE){
                    itemView.findViewById(R.id.linearRfDxTitle).setVisibility(View.GONE);
                }
                if(vsContentTypeSubTitle.getVisibility() == View.VISIBLE){
                    itemView.findViewById(R.id.linearContentTypeSubTitle).setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Returns true when the text contains any entry of the ts_show_score_type array. An empty
     * array yields false. bindData and getSubTitle pass tap here, not a play code.
     */
    private boolean isInScoreType(String play) {
        String[] stringArray = context.getResources().getStringArray(R.array.ts_show_score_type);
        for (String string : stringArray) {
            if(play.contains(string)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Same substring test against ts_show_score_type_name. Callers pass apn.
     */
    private boolean isInScoreNameType(String play) {
        String[] stringArray = context.getResources().getStringArray(R.array.ts_show_score_type_name);
        for (String string : stringArray) {
            if(play.contains(string)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Builds the subtitle with the same branching bindData uses to decide visibility. Returns an
     * empty string for a null or empty list, and for rows outside both handled cases. Null fields
     * fall back to "" and grp to 1, which skips the grp 3 branch.
     */
    public String getSubTitle(List<TSOddsDetail> oddsDetailList){
        String subTitle = "";
        String tap = "";
        String[] tapArray;
        int grp = 1;
        String tbp = "";
        String[] tbpArray;
        String apn = "";
        String amk = "";
        String[] tArray;
        int rf0Value;
        String tmk = "";

        if(oddsDetailList !=null){
            if(oddsDetailList.size() != 0){
                TSOddsDetail oddsDetail = oddsDetailList.get(0);

                if(oddsDetail.getTap() ==null){
                    tap = "";
                }else {
                    tap = oddsDetail.getTap();
                }

                if(oddsDetail.getGrp() == null){
                    grp = 1;
                }else {
                    grp = oddsDetail.getGrp();
                }

                if(oddsDetail.getApn() == null){
                    apn = "";
                }else {
                    apn = oddsDetail.getApn();
                }

                if(oddsDetail.getAmk() == null){
                    amk = "";
                }else {
                    amk = oddsDetail.getAmk();
                }

                if(oddsDetail.getTmk() == null){
                    tmk = "";
                }else {
                    tmk = oddsDetail.getTmk();
                }

                String rf0 ="0";

                if(oddsDetail.getRf0() == null){
                    rf0 = "0";
                }else {
                    rf0 = oddsDetail.getRf0();
                }

                 // The same truncation as bindData. -1 and -2 select the yes/no text, built from
                 // the tap piece at index 1, prefixed with T's language piece when apn holds spe_7
                 // or spe_6 and T is non-empty.
                 rf0Value = (int) Double.parseDouble(rf0);

                if((rf0Value == -1 || rf0Value == -2)){

                    tapArray = tap.split("\\|\\|");

                    if((apn.contains(context.getString(R.string.ts_play_type_spe_7)) || apn.contains(context.getString(R.string.ts_play_type_spe_6)))){
                        if(oddsDetail.getT() !=null && oddsDetail.getT().length() >0){
                            tArray = oddsDetail.getT().split("\\|\\|");
                            subTitle = tArray[TSMainActivity.INDEX_OF_MULTI_LAUNAGE] + "-" + formatSpeSubTitle(tapArray[TSMainActivity.INDEX_OF_MULTI_LAUNAGE]);
                        }else {
                            subTitle = formatSpeSubTitle(tapArray[1]);
                        }
                    }else{
                        subTitle = formatSpeSubTitle(tapArray[1]);
                    }
                }else {
                    // Regular rows get text only for grp 3 with a non-empty tap. Any other row
                    // returns an empty string.
                    if(tap.length() > 0 && grp == 3){
                        tapArray = tap.split("\\|\\|");
                        if(tapArray[1].contains(context.getString(R.string.ts_play_type_spe_4))){
                            if(oddsDetail.getTbp() != null){
                                tbp = oddsDetail.getTbp();
                            }
                            tbpArray = tbp.split("\\|\\|");
                            // Matching tap and tbp text gives just the tap piece. Otherwise the
                            // two pieces are joined with the vs string, for example "A" + vs +
                            // "B".
                            if(tapArray[TSMainActivity.INDEX_OF_MULTI_LAUNAGE].equals(tbpArray[TSMainActivity.INDEX_OF_MULTI_LAUNAGE])){
                                subTitle = tapArray[TSMainActivity.INDEX_OF_MULTI_LAUNAGE];
                            }else{
                                subTitle = tapArray[TSMainActivity.INDEX_OF_MULTI_LAUNAGE] + context.getString(R.string.ts_game_info_vs) + tbpArray[TSMainActivity.INDEX_OF_MULTI_LAUNAGE];
                            }
                        }else if ((apn.contains(context.getString(R.string.ts_play_type_spe_7)) || apn.contains(context.getString(R.string.ts_play_type_spe_6)))){
                            if(oddsDetail.getT() !=null && oddsDetail.getT().length() >0){
                                tArray = oddsDetail.getT().split("\\|\\|");
                                subTitle = tArray[TSMainActivity.INDEX_OF_MULTI_LAUNAGE] +"-"+formatSpeSubTitle(tapArray[TSMainActivity.INDEX_OF_MULTI_LAUNAGE]);
                                subTitle = checkIsNeedShowCC(subTitle, oddsDetailList.get(0));
                            }else {
                                subTitle = formatSpeSubTitle(tapArray[TSMainActivity.INDEX_OF_MULTI_LAUNAGE]);
                                subTitle = checkIsNeedShowCC(subTitle, oddsDetailList.get(0));
                            }
                        }else if(!isInScoreType(tap) && (!amk.equals("t_zq_fps") && !amk.equals("t_zq_jqs") || tmk.equals("t_zq_njqfp"))
                                && (!amk.equals("t_zq_td15") || tap.contains(context.getString(R.string.ts_play_type_sc0)) || tap.contains(context.getString(R.string.ts_play_type_half)))){
                            // The six record values leave subTitle empty. This is the same case
                            // where bindData hides the subtitle row.
                            if(!tapArray[1].equals(context.getString(R.string.ts_multi_record_big)) && !tapArray[1].equals(context.getString(R.string.ts_multi_record_small))
                                    && !tapArray[1].equals(context.getString(R.string.ts_multi_record_exist)) && !tapArray[1].equals(context.getString(R.string.ts_multi_record_nix))
                                    && !tapArray[1].equals(context.getString(R.string.ts_multi_record_yes)) && !tapArray[1].equals(context.getString(R.string.ts_multi_record_no))){
                                subTitle = formatSpeSubTitle(tapArray[TSMainActivity.INDEX_OF_MULTI_LAUNAGE]);
                                subTitle = checkIsNeedShowCC(subTitle, oddsDetailList.get(0));
                            }
                        }else if(isInScoreNameType(apn)){
                            if(oddsDetail.getT() !=null && oddsDetail.getT().length() >0){
                                tArray = oddsDetail.getT().split("\\|\\|");
                                subTitle = tArray[TSMainActivity.INDEX_OF_MULTI_LAUNAGE] + "-" + formatSpeSubTitle(tapArray[TSMainActivity.INDEX_OF_MULTI_LAUNAGE]);
                                subTitle = checkIsNeedShowCC(subTitle, oddsDetailList.get(0));
                            }else {
                                subTitle = formatSpeSubTitle(tapArray[TSMainActivity.INDEX_OF_MULTI_LAUNAGE]);
                                subTitle = checkIsNeedShowCC(subTitle, oddsDetailList.get(0));
                            }
                        }else {
                            // The final fallback skips checkIsNeedShowCC, so no period suffix is
                            // added here.
                            subTitle = formatSpeSubTitle(tapArray[1]);
                        }
                    }
                }
            }
        }
        return subTitle;
    }

    /**
     * Adds a period suffix unless the text already contains the sc0 or half string, or amk is
     * t_zq_td15. cc 0 appends "-" plus the all label, so "X" becomes "X-<all>". Any other cc
     * appends the top-half label.
     */
    private String checkIsNeedShowCC(String subTitle, TSOddsDetail oddsDetail){
        if (subTitle.contains(context.getString(R.string.ts_play_type_sc0)) || subTitle.contains(context.getString(R.string.ts_play_type_half))) {
            return subTitle;
        } else {
            if (oddsDetail.getAmk() != null && oddsDetail.getAmk().equals("t_zq_td15")) {
                return subTitle;
            } else {
                return subTitle = subTitle + "-" + (oddsDetail.getCc() == 0 ? context.getString(R.string.ts_game_result_table_all) : context.getString(R.string.ts_game_result_table_top_half));
            }
        }
    }
}
