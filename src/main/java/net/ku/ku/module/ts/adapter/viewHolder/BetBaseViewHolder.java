/*
 * Fills the bet buttons of one list row with odds from a TSOddsDetail, marks buttons that match a
 * cart entry, and colors buttons whose handicap or payout changed since the last render. The
 * play-specific setters find buttons by building resource names of the form
 * "btnTsBet_<index>_<play>_<a|b|h>", write handicap text into the left label, and pass each button
 * to setCommonBtnBet. That method computes the payout with getSelectedPl, stores odds, team and
 * formatted payout as view tags, writes the text, then runs checkTargetViewIsSelect followed by
 * checkTargetViewIsUpdate. All cross-render state (cart, previous handicap and payout, countdown
 * entries) lives in the TSGamesDataCenter singleton, keyed per button. The click and touch
 * listeners read back the same three tags, so a button only works once setCommonBtnBet has tagged
 * it.
 */
package net.ku.ku.module.ts.adapter.viewHolder;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import java.text.DecimalFormat;
import java.util.LinkedHashMap;
import java.util.Map;

import net.ku.ku.AppApplication;
import net.ku.ku.R;
import net.ku.ku.module.ts.data.BetUpdateItem;
import net.ku.ku.module.ts.data.PkPlItem;
import net.ku.ku.module.ts.data.TSCartItem;
import net.ku.ku.module.ts.data.TSGamesDataCenter;
import net.ku.ku.module.ts.data.TSGamesDataCenter.Mode;
import net.ku.ku.module.ts.data.TSOddsDetail;
import net.ku.ku.module.ts.value.BallTyp;
import net.ku.ku.module.ts.value.PlayType;

public class BetBaseViewHolder extends RecyclerView.ViewHolder{
    /**
     * 賠率資料
     */
    public static final int BTN_BET_TAG_KEY_ODDS = R.id.ts_btn_bet_tag_odds;
    /**
     * 隊伍
     */
    public static final int BTN_BET_TAG_KEY_TEAM = R.id.ts_btn_bet_tag_team;
    /**
     * 賠率
     */
    public static final int BTN_BET_TAG_KEY_PL = R.id.ts_btn_bet_tag_pl;
    /**
     * 賠率用
     */
    public DecimalFormat df = new DecimalFormat("##0.00#");
    /**
     * 球頭捲曲用
     */
    public DecimalFormat sdf = new DecimalFormat("###0.###");

    /**
     * TS 資料
     */
    public TSGamesDataCenter tsGamesDataCenter = TSGamesDataCenter.getInstance();
    /**
     * Context
     */
    public Context context;
    /**
     * 點擊職
     */
    public OnItemClickListener listener;

    /**
     * The context is used for every color lookup below, and the listener receives each bet tap
     * through btnBetOnClick.
     */
    public BetBaseViewHolder(View itemView, Context context, OnItemClickListener listener) {
        super(itemView);

        this.context = context;
        this.listener = listener;
    }

    /**
     * 點擊事件處理(介面)
     * */
    public interface OnItemClickListener{
        /**
         * 點擊事件
         * @param odds 賠率細節資料
         * @param team 隊伍 (1、2、可能是3)
         * @param pl 賠率 (顯示在按鈕上的賠率)
         * */
        void BetBtnClickListener(View view, TSOddsDetail odds, String team, String pl);
    }

    /**
     * 下注點擊事件
     * */
    public View.OnClickListener btnBetOnClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Reads the three tags written by setCommonBtnBet and forwards the odds, the team
            // ("1", "2" or "3") and the payout string exactly as it was shown on the button.
            listener.BetBtnClickListener(view, (TSOddsDetail) view.getTag(BTN_BET_TAG_KEY_ODDS), view.getTag(BTN_BET_TAG_KEY_TEAM).toString(), view.getTag(BTN_BET_TAG_KEY_PL).toString());
        }
    };


    /**
     * 下注觸控事件
     * */
    public View.OnTouchListener btnBetOnTouch = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            // Down and move show a pressed look. Every other action, such as up or cancel, falls
            // to the else branch, which rebuilds the normal look from the cart and change-tracking
            // state.
            if(motionEvent.getAction() == MotionEvent.ACTION_DOWN || motionEvent.getAction() == MotionEvent.ACTION_MOVE){
                ((TextView)view.findViewById(R.id.tvTsGameBetRight)).setTextColor(ContextCompat.getColor(context, R.color.colorBlack));
                ((TextView)view.findViewById(R.id.tvTsGameBetCenter)).setTextColor(ContextCompat.getColor(context, R.color.colorBlack));
                ((TextView)view.findViewById(R.id.tvTsGameBetLeft)).setTextColor(ContextCompat.getColor(context, R.color.color_888));

                // The pressed background depends on the data center mode: ZD uses color_fff7b9 and
                // every other mode uses color_c5f7ff.
                if(tsGamesDataCenter.getMode() == Mode.ZD){
                    view.setBackgroundColor(ContextCompat.getColor(context, R.color.color_fff7b9));
                }else {
                    view.setBackgroundColor(ContextCompat.getColor(context, R.color.color_c5f7ff));
                }
            }else{
                // checkTargetViewIsSelect re-attaches the listeners, resets text colors and
                // returns whether the button matches a cart entry. That flag then decides whether
                // checkTargetViewIsUpdate reapplies the change colors or leaves the cart highlight
                // in place.
                checkTargetViewIsUpdate(checkTargetViewIsSelect(view, (TSOddsDetail) view.getTag(BTN_BET_TAG_KEY_ODDS), view.getTag(BTN_BET_TAG_KEY_TEAM).toString(), view.getTag(BTN_BET_TAG_KEY_PL).toString()), view, (TSOddsDetail) view.getTag(BTN_BET_TAG_KEY_ODDS), view.getTag(BTN_BET_TAG_KEY_TEAM).toString(), view.getTag(BTN_BET_TAG_KEY_PL).toString());
            }
            // Returning false leaves the event unconsumed, so the view still runs its own handling
            // and the click listener fires after ACTION_UP.
            return false;
        }
    };

    /**
     * 滾球 (讓球、大小球) 賠率按賠設定
     * */
    public void setRfDxBtnBets(View view, int position, TSOddsDetail odds){
        // An l of 0 skips the whole row. setCommonBtnBet also requires l == 1, so for any other
        // value the handicap labels may still be set below, but no payout, tags or listeners are
        // attached.
        if(odds.getL() == 0){
            return;
        }

        int tmpRqlCode;

        View viewOddBtn;
        View viewEvenBtn;

        // Builds the id name from the row position and the lower-cased play. For example, position
        // 3 with play "DX" looks up "btnTsBet_3_dx_a", and the second line looks up
        // "btnTsBet_3_dx_b".
        viewOddBtn = view.findViewById(AppApplication.getResourceId("btnTsBet_" + position + "_" + odds.getPlay().toLowerCase() + "_a", R.id.class));
        viewEvenBtn = view.findViewById(AppApplication.getResourceId("btnTsBet_" + position + "_" + odds.getPlay().toLowerCase() + "_b", R.id.class));
        // For DX only the a-button shows the handicap text, and only when its a value parses above
        // zero.
        if(odds.getPlay().equals(PlayType.DX.toString())){
            if(viewOddBtn != null && Double.parseDouble(odds.getA()) > 0){
                ((TextView)viewOddBtn.findViewById(R.id.tvTsGameBetLeft)).setText(odds.getRfpk());
            }
        }else{
            // rf0 is parsed as a double and truncated to int, so "-1.0" becomes -1. The codes -1
            // and -2 replace the handicap with fixed label pairs on both buttons instead of
            // placing rfpk on one side.
            tmpRqlCode = (int) Double.parseDouble(odds.getRf0());

            if(tmpRqlCode == -1){
                ((TextView)viewOddBtn.findViewById(R.id.tvTsGameBetLeft)).setText(R.string.ts_multi_record_yes);
                ((TextView)viewEvenBtn.findViewById(R.id.tvTsGameBetLeft)).setText(R.string.ts_multi_record_no);
            }else if(tmpRqlCode == -2){
                ((TextView)viewOddBtn.findViewById(R.id.tvTsGameBetLeft)).setText(R.string.ts_multi_record_exist);
                ((TextView)viewEvenBtn.findViewById(R.id.tvTsGameBetLeft)).setText(R.string.ts_multi_record_nix);
            }else if(odds.getZc() == 1 || odds.getZc() == 2){
                if(odds.getRf3() != null && odds.getRf3().equals("0")){
                    if(viewOddBtn != null && Double.parseDouble(odds.getA()) > 0){
                        ((TextView)viewOddBtn.findViewById(R.id.tvTsGameBetLeft)).setText(odds.getRfpk());
                    }
                }else{
                    if(viewEvenBtn != null && Double.parseDouble(odds.getB()) > 0){
                        ((TextView)viewEvenBtn.findViewById(R.id.tvTsGameBetLeft)).setText(odds.getRfpk());
                    }
                }
            }else{
                if(odds.getRf3() != null && odds.getRf3().equals("1")){
                    if(viewOddBtn != null && Double.parseDouble(odds.getA()) > 0){
                        ((TextView)viewOddBtn.findViewById(R.id.tvTsGameBetLeft)).setText(odds.getRfpk());
                    }
                }else{
                    if(viewEvenBtn != null && Double.parseDouble(odds.getB()) > 0){
                        ((TextView)viewEvenBtn.findViewById(R.id.tvTsGameBetLeft)).setText(odds.getRfpk());
                    }
                }
            }
        }
        // Both buttons are filled in main mode, so the payout lands in the right label. The
        // a-button bets team "1" and the b-button bets team "2".
        setCommonBtnBet(viewOddBtn, odds, "1", true);
        setCommonBtnBet(viewEvenBtn, odds, "2", true);
    }

    /**
     * 滾球 (單雙、主和客) 賠率按賠設定
     * */
    public void setDyDsBtnBets(View view, int position, TSOddsDetail odds){
        // Same row guard as setRfDxBtnBets: an l of 0 leaves every button untouched.
        if(odds.getL() == 0){
            return;
        }

        View viewOddBtn;
        View viewEvenBtn;
        View viewMiddleBtn;

        viewOddBtn = view.findViewById(AppApplication.getResourceId("btnTsBet_" + position + "_" + odds.getPlay().toLowerCase() + "_a", R.id.class));
        // The a side is filled only when its value is present, non-empty and positive. DY puts the
        // payout in the centre (non-main), while every other play puts it on the right and labels
        // the left side with the odd string.
        if(viewOddBtn != null && (odds.getA() != null && odds.getA().length() > 0) && Double.parseDouble(odds.getA()) > 0){
            if(odds.getPlay().equals(PlayType.DY.toString())){
                setCommonBtnBet(viewOddBtn, odds, "1", false);
            }else{
                setCommonBtnBet(viewOddBtn, odds, "1", true);
                ((TextView)viewOddBtn.findViewById(R.id.tvTsGameBetLeft)).setText(R.string.ts_multi_record_odd);
            }
        }

        viewEvenBtn = view.findViewById(AppApplication.getResourceId("btnTsBet_" + position + "_" + odds.getPlay().toLowerCase() + "_b", R.id.class));
        // Mirror of the a side for team "2", using the b value. Non-DY plays label the left side
        // with the even string.
        if(viewEvenBtn != null && (odds.getB() != null && odds.getB().length() > 0) && Double.parseDouble(odds.getB()) > 0){
            if(odds.getPlay().equals(PlayType.DY.toString())){
                setCommonBtnBet(viewEvenBtn, odds, "2", false);
            }else{
                setCommonBtnBet(viewEvenBtn, odds, "2", true);
                ((TextView)viewEvenBtn.findViewById(R.id.tvTsGameBetLeft)).setText(R.string.ts_multi_record_even);
            }
        }

        // Only DY gets a third, draw button, and only when c is present and positive.
        if(odds.getPlay().equals(PlayType.DY.toString())){
            if(odds.getC() != null && (odds.getC().length() > 0) && Double.parseDouble(odds.getC()) > 0){
                // The index in this id is fixed at 0 rather than taken from position, so every row
                // resolves "btnTsBet_0_<play>_h". The button bets team "3".
                viewMiddleBtn = view.findViewById(AppApplication.getResourceId("btnTsBet_" + 0 + "_" + odds.getPlay().toLowerCase() + "_h", R.id.class));
                setCommonBtnBet(viewMiddleBtn, odds, "3", false); //和局
            }
        }
    }

    /**
     * 上半場、下半場 賠率按賠設定
     * */
    public void setSyBtnBets(View view, TSOddsDetail odds){
        // Same guard as the other setters. Here the button index comes from cc instead of a row
        // position.
        if(odds.getL() == 0){
            return;
        }

        View viewOddBtn;
        View viewEvenBtn;

        // For example, cc 1 with play "DX" looks up "btnTsBet_1_dx_a".
        viewOddBtn = view.findViewById(AppApplication.getResourceId("btnTsBet_" + odds.getCc() + "_" + odds.getPlay().toLowerCase() + "_a", R.id.class));
        viewEvenBtn = view.findViewById(AppApplication.getResourceId("btnTsBet_" + odds.getCc() + "_" + odds.getPlay().toLowerCase() + "_b", R.id.class));

        // Uses the same zc and rf3 side rule as setRfDxBtnBets to decide which button shows rfpk.
        if(odds.getZc() == 1 || odds.getZc() == 2){
            if(odds.getRf3() != null && odds.getRf3().equals("0")){
                if(viewOddBtn != null && Double.parseDouble(odds.getA()) > 0){
                    ((TextView)viewOddBtn.findViewById(R.id.tvTsGameBetLeft)).setText(odds.getRfpk());
                }
            }else{
                if(viewEvenBtn != null && Double.parseDouble(odds.getB()) > 0){
                    ((TextView)viewEvenBtn.findViewById(R.id.tvTsGameBetLeft)).setText(odds.getRfpk());
                }
            }
        }else{
            if(odds.getRf3() != null && odds.getRf3().equals("1")){
                if(viewOddBtn != null && Double.parseDouble(odds.getA()) > 0){
                    ((TextView)viewOddBtn.findViewById(R.id.tvTsGameBetLeft)).setText(odds.getRfpk());
                }
            }else{
                if(viewEvenBtn != null && Double.parseDouble(odds.getB()) > 0){
                    ((TextView)viewEvenBtn.findViewById(R.id.tvTsGameBetLeft)).setText(odds.getRfpk());
                }
            }
        }
        // Both buttons use main mode, so the payout goes into the right label.
        setCommonBtnBet(viewOddBtn, odds, "1", true);
        setCommonBtnBet(viewEvenBtn, odds, "2", true);
    }


    /**
     * 賠率按賠設定
     * */
    public void setCommonBtnBet(View view, TSOddsDetail odds, String team, boolean isMain){
        // Returns -1 unless both adjusted a and b payouts are positive (see getSelectedPl), which
        // the check below then treats as "not bettable".
        double selectedPl = getSelectedPl(odds, team);

        if(view == null){
            return;
        }

        // Only rows with l == 1 get a payout, tags and listeners.
        if(odds.getL() != 1){
            return;
        }

        // A zero or negative payout empties the left label and returns before tagging, so nothing
        // is written to the payout labels here.
        if(selectedPl <= 0){
            ((TextView)view.findViewById(R.id.tvTsGameBetLeft)).setText("");
            return;
        }

        // The pattern "##0.00#" shows two or three decimals: 1.9 becomes "1.90", 2.125 stays
        // "2.125" and 12.0 becomes "12.00". This string is both displayed and later parsed back in
        // checkTargetViewIsUpdate.
        String plText = df.format(selectedPl);

        // These three keyed tags are what btnBetOnClick and btnBetOnTouch read back, so they must
        // be set before the listeners are attached further down.
        view.setTag(BTN_BET_TAG_KEY_ODDS, odds);
        view.setTag(BTN_BET_TAG_KEY_TEAM, team);
        view.setTag(BTN_BET_TAG_KEY_PL, plText);

        // Main buttons show the payout in the right label. Non-main DY buttons put it in the DY
        // centre label and fill the plain centre label with two ideographic spaces (U+3000). Other
        // non-main plays use the plain centre label and empty the DY one.
        if(isMain){
            if(odds.getPlay().equals(PlayType.DS.toString())){
                ((TextView)view.findViewById(R.id.tvTsGameBetRight)).setText(plText);
            }else{
                ((TextView)view.findViewById(R.id.tvTsGameBetRight)).setText(plText);
            }
        }else{
            if(odds.getPlay().equals(PlayType.DY.toString())){
                ((TextView)view.findViewById(R.id.tvTsGameBetCenter)).setText("\u3000\u3000");
                ((TextView)view.findViewById(R.id.tvTsGameBetDyCenter)).setText(plText);
            }else{
                ((TextView)view.findViewById(R.id.tvTsGameBetCenter)).setText(plText);
                ((TextView)view.findViewById(R.id.tvTsGameBetDyCenter)).setText("");
            }
        }

        // The selection check must run first because a selected button skips change highlighting
        // entirely.
        checkTargetViewIsUpdate(checkTargetViewIsSelect(view, odds, team, plText), view, odds, team, plText);
    }

    /**
     * 檢查是不是點選狀態
     * */
    public boolean checkTargetViewIsSelect(View view, TSOddsDetail odds, String team, String plText){
        // Listeners are attached on every render and text colors are reset to the defaults.
        // Outside multi-pass the background is left as it is and false is returned.
        boolean isSelect = false;

        view.setOnClickListener(btnBetOnClick);
        view.setOnTouchListener(btnBetOnTouch);

        ((TextView)view.findViewById(R.id.tvTsGameBetRight)).setTextColor(ContextCompat.getColor(context, R.color.colorBlack));
        ((TextView)view.findViewById(R.id.tvTsGameBetCenter)).setTextColor(ContextCompat.getColor(context, R.color.colorBlack));
        ((TextView)view.findViewById(R.id.tvTsGameBetDyCenter)).setTextColor(ContextCompat.getColor(context, R.color.colorBlack));
        ((TextView)view.findViewById(R.id.tvTsGameBetLeft)).setTextColor(ContextCompat.getColor(context, R.color.color_888));

        if(!tsGamesDataCenter.IsMultiPass()){
            return isSelect;
        }

        // The cart is keyed by gid, so a game holds at most one entry. The button counts as
        // selected only if team, aid, id, play and cc all match that entry.
        LinkedHashMap<String, TSCartItem> cartItems = tsGamesDataCenter.getCartMap();

        if(cartItems.containsKey(odds.getGid())){
            TSCartItem item = cartItems.get(odds.getGid());

            if(item.getBetTeam().equals(team)
                    && item.getOddDetail().getAid().equals(odds.getAid())
                    && item.getOddDetail().getId().equals(odds.getId())
                    && item.getOddDetail().getPlay().equals(odds.getPlay())
                    && (item.getOddDetail().getCc() == odds.getCc())){

                // A matching button gets the color_ffdc9c highlight. It is also stored on the cart
                // item as its target view, which replaces any view stored by an earlier render.
                view.setBackgroundColor(ContextCompat.getColor(context, R.color.color_ffdc9c));
                item.setTargetView(view);
                isSelect = true;
            }else{
                view.setBackgroundColor(ContextCompat.getColor(context, R.color.colorWhite));
            }
        }else{
            view.setBackgroundColor(ContextCompat.getColor(context, R.color.colorWhite));
        }

        // Writes the same map back to the data center, which now includes any target view just
        // stored on a cart item.
        tsGamesDataCenter.putCartMap(cartItems);

        return isSelect;
    }

    /**
     * 檢查是否刷新
     * 有無更新賠率 boolean isUpdate;
     * 有無更新盤口 boolean isUpdatePk;
     * 賠率是否上升 boolean isPlUp;
     * */
    public void checkTargetViewIsUpdate(boolean isSetLsit, View view, TSOddsDetail odds, String team, String plText){
        //有選中狀態就不指亮燈
        if(isSetLsit){
            // A selected button keeps its cart highlight. Its stored previous values are also not
            // refreshed here.
            return;
        }

        boolean isUpdate = false;
        boolean isUpdatePk = false;
        boolean isPlUp = false;
        Map<String, PkPlItem> oldPkPlItems = tsGamesDataCenter.getOldPkPlMap();
        // The key joins aid, gid, id, play, team, the current mode and the multi-pass flag as
        // strings. The same button is therefore tracked separately per mode and per multi-pass
        // setting.
        String key = odds.getAid() + odds.getGid() + odds.getId() + odds.getPlay() + team + tsGamesDataCenter.getMode() + tsGamesDataCenter.IsMultiPass();

        if(oldPkPlItems.containsKey(key)){
            //檢查有無更新盤口
            PkPlItem item = oldPkPlItems.get(key);

            // A handicap change counts only when the new rfpk is non-empty, differs from the
            // stored one, and the left label currently shows text. When it counts, the payout
            // comparison below is skipped.
            if(odds.getRfpk() != null && !odds.getRfpk().isEmpty() && !item.getPk().equals(odds.getRfpk())){ //有盤口更新
                if(((TextView)view.findViewById(R.id.tvTsGameBetLeft)).getText().length() > 0){
                    view.setBackgroundColor(ContextCompat.getColor(context, R.color.color_ffdc9c));

                    isUpdatePk = true;
                    isUpdate = true;
                }
            }

            if(!isUpdatePk){
                //檢查有無更新賠率
                Double oldPl = Double.parseDouble(item.getPl()); //舊賠率
                Double newPl = Double.parseDouble(plText); //新賠率

                // A lower payout gives a color_70c26d background with white text. A higher payout
                // restores the default white background and text colors but only sets isPlUp, so
                // isUpdate stays false for a rise.
                if(oldPl > newPl){ //賠率下降
                    view.setBackgroundColor(ContextCompat.getColor(context, R.color.color_70c26d));
                    ((TextView)view.findViewById(R.id.tvTsGameBetRight)).setTextColor(ContextCompat.getColor(context, R.color.colorWhite));
                    ((TextView)view.findViewById(R.id.tvTsGameBetCenter)).setTextColor(ContextCompat.getColor(context, R.color.colorWhite));
                    ((TextView)view.findViewById(R.id.tvTsGameBetDyCenter)).setTextColor(ContextCompat.getColor(context, R.color.colorWhite));
                    ((TextView)view.findViewById(R.id.tvTsGameBetLeft)).setTextColor(ContextCompat.getColor(context, R.color.colorWhite));

                    isUpdate = true;
                }else if(oldPl < newPl){ //賠率上升
                    view.setBackgroundColor(ContextCompat.getColor(context, R.color.colorWhite));
                    ((TextView)view.findViewById(R.id.tvTsGameBetRight)).setTextColor(ContextCompat.getColor(context, R.color.colorBlack));
                    ((TextView)view.findViewById(R.id.tvTsGameBetCenter)).setTextColor(ContextCompat.getColor(context, R.color.colorBlack));
                    ((TextView)view.findViewById(R.id.tvTsGameBetDyCenter)).setTextColor(ContextCompat.getColor(context, R.color.colorBlack));
                    ((TextView)view.findViewById(R.id.tvTsGameBetLeft)).setTextColor(ContextCompat.getColor(context, R.color.color_888));

                    isPlUp = true;
                }else{ //賠率沒改變

                    // Equal payouts reset the background to white, clearing a highlight from an
                    // earlier render.
                    if(oldPl.equals(newPl)){
                        view.setBackgroundColor(ContextCompat.getColor(context, R.color.colorWhite));
                    }
                }
            }

            //賠率有更新 存入背景更新排程
            if(isUpdate){
                // isUpdate is set only by a handicap change or a payout drop. In that case a
                // countdown entry of 10 holding the new values is added once per key, and the
                // stored previous values stay unchanged, so later renders keep comparing against
                // the same old values.
                Map<String, BetUpdateItem> betCountDownItems = tsGamesDataCenter.getBetCountDownMap();

                if(!isPlUp){
                    if(!betCountDownItems.containsKey(key)){
                        betCountDownItems.put(key, new BetUpdateItem(new PkPlItem(odds.getRfpk(), plText), 10));
                        tsGamesDataCenter.putBetCountDownMap(betCountDownItems);
                    }
                }else{
                    betCountDownItems.remove(key);
                    tsGamesDataCenter.putBetCountDownMap(betCountDownItems);
                }
            }else{
                // When the payout rose or did not change, the stored values are replaced, so the
                // next render compares against what is shown now.
                oldPkPlItems.put(key, new PkPlItem(odds.getRfpk(), plText));
                tsGamesDataCenter.putOldPkPlMap(oldPkPlItems);
            }
        }else{
            // The first time a key is seen it is only recorded, with no highlight.
            oldPkPlItems.put(key, new PkPlItem(odds.getRfpk(), plText));
            tsGamesDataCenter.putOldPkPlMap(oldPkPlItems);
        }
    }

    /**
     * 清除指定 PlayType 賠率
     * */
    public void cleanViewBetsWithPlayType(View view, PlayType playType){
        View viewOddBtn;
        View viewEvenBtn;

        // Covers indices 0 through 13. For each index it resets the a and b buttons of the given
        // play to a white background, empty labels and no listeners.
        for(int i = 0; i < 14; i++){
            viewOddBtn = view.findViewById(AppApplication.getResourceId("btnTsBet_" + i + "_" + playType.toString().toLowerCase() + "_a", R.id.class));
            viewEvenBtn = view.findViewById(AppApplication.getResourceId("btnTsBet_" + i + "_" + playType.toString().toLowerCase() + "_b", R.id.class));

            if(viewOddBtn != null){
                viewOddBtn.setBackgroundColor(ContextCompat.getColor(context, R.color.colorWhite));
                ((TextView)viewOddBtn.findViewById(R.id.tvTsGameBetRight)).setText("");
                ((TextView)viewOddBtn.findViewById(R.id.tvTsGameBetLeft)).setText("");
                ((TextView)viewOddBtn.findViewById(R.id.tvTsGameBetCenter)).setText("");
                ((TextView)viewOddBtn.findViewById(R.id.tvTsGameBetDyCenter)).setText("");
                viewOddBtn.setOnClickListener(null);
                viewOddBtn.setOnTouchListener(null);
                viewOddBtn.setTag(null);
            }

            if(viewEvenBtn != null){
                viewEvenBtn.setBackgroundColor(ContextCompat.getColor(context, R.color.colorWhite));
                ((TextView)viewEvenBtn.findViewById(R.id.tvTsGameBetRight)).setText("");
                ((TextView)viewEvenBtn.findViewById(R.id.tvTsGameBetLeft)).setText("");
                ((TextView)viewEvenBtn.findViewById(R.id.tvTsGameBetCenter)).setText("");
                ((TextView)viewEvenBtn.findViewById(R.id.tvTsGameBetDyCenter)).setText("");
                viewEvenBtn.setOnClickListener(null);
                viewEvenBtn.setOnTouchListener(null);
                viewEvenBtn.setTag(null);
            }
        }
    }

    /**
     * Payout for one side. Missing or empty a, b and c count as "0", ab001 from the data center is
     * subtracted from each side, and in multi-pass ga, gb and gc are added first. Team "1" gives
     * a, "2" gives b and anything else gives c. The result is -1 unless both a and b end up
     * positive.
     */
    public double getSelectedPl(TSOddsDetail odds, String team){
        double ab001 = tsGamesDataCenter.getABPlCj();
        double selectedPl = -1;
        String oddA = "0";
        String oddB = "0";
        String oddC = "0";

        //足球冠軍 先單獨賠率設定
        if(odds.getPlay().equals(PlayType.DY.toString())){
            // DY odds for these four ball types skip the ab001 deduction, so their payout is the
            // raw value (plus the g value in multi-pass).
            if(odds.getBt().equals(BallTyp.WorldCup.toString())
                    || odds.getBt().equals(BallTyp.Soccer.toString())
                    || odds.getBt().equals(BallTyp.FiveBigLeague.toString())
                    || odds.getBt().equals(BallTyp.ChampionsLeague.toString())){
                ab001 = 0;
            }
        }

        if(odds.getA() != null && !odds.getA().isEmpty()){
            oddA = odds.getA();
        }

        if(odds.getB() != null && !odds.getB().isEmpty()){
            oddB = odds.getB();
        }

        if(odds.getC() != null && !odds.getC().isEmpty()){
            oddC = odds.getC();
        }

        if(tsGamesDataCenter.IsMultiPass()){
            String gaValue = "0";
            String gbValue = "0";
            String gcValue = "0";

            if(odds.getGa() != null && !odds.getGa().isEmpty()){
                gaValue = odds.getGa();
            }

            if(odds.getGb() != null && !odds.getGb().isEmpty()){
                gbValue = odds.getGb();
            }

            if(odds.getGc() != null && !odds.getGc().isEmpty()){
                gcValue = odds.getGc();
            }

            // Example: a "1.95", ga "0.05" and ab001 0.02 give 1.95 + 0.05 - 0.02 = 1.98. Without
            // multi-pass the same input gives 1.93.
            double a = Double.parseDouble(oddA) + Double.parseDouble(gaValue) - ab001;
            double b = Double.parseDouble(oddB) + Double.parseDouble(gbValue) - ab001;
            double c = Double.parseDouble(oddC) + Double.parseDouble(gcValue) - ab001;

            // Both a and b must be positive even when team "3" is asked for, while c itself may be
            // zero or negative and is left to the caller's check.
            if(a > 0 && b > 0){
                selectedPl = team.equals("1") ? a : team.equals("2") ? b : c;
            }
        }else{
            // Non-multi-pass path: only the ab001 deduction is applied to each side.
            double a = Double.parseDouble(oddA) - ab001;
            double b = Double.parseDouble(oddB) - ab001;
            double c = Double.parseDouble(oddC) - ab001;

            if(a > 0 && b > 0){
                selectedPl = team.equals("1") ? a : team.equals("2") ? b : c;
            }
        }

        return selectedPl;
    }

    /**
     * Removes yes/no, has/none and over/under suffixes, in both Chinese character variants and in
     * English, from a long name. For example, "Total-大" becomes "Total" and "Team (YES)" becomes
     * "Team " with its space kept.
     */
    public String formatSpeSubTitle(String speLongName){
       return speLongName.replace("-是", "").replace("-否", "").replace("-有", "").replace("-无", "")
               .replace("-無", "").replace("-大", "").replace("-小", "").replace("- UNDER", "")
               .replace("- OVER", "").replace("(YES)", "").replace("(NO)", "");
    }
}
