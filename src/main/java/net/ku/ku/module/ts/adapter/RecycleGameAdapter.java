/*
 * Renders a flat list of TSOddsItem entries as two kinds of RecyclerView rows: a game header row
 * and an odds row. Each row looks up its data by the item's key in the shared TSGamesDataCenter
 * singleton, whose mode, game type, title group type and multi-pass flag choose colours, time
 * text, score display and which button set is shown. Odds buttons are found by building resource
 * id names from cc, play type and an a/b/h suffix; they are cleared first and then filled. Each
 * filled button carries its odds detail, team and price as view tags, which the shared click
 * listener hands to the OnItemClickListener. Header rows send "more" clicks and live/TV icon
 * clicks to the same listener.
 */
package net.ku.ku.module.ts.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.ku.ku.AppApplication;
import net.ku.ku.R;
import net.ku.ku.module.ts.TSMainActivity;
import net.ku.ku.module.ts.data.PkPlItem;
import net.ku.ku.module.ts.data.TSCartItem;
import net.ku.ku.module.ts.data.TSGameDetail;
import net.ku.ku.module.ts.data.TSGamesDataCenter;
import net.ku.ku.module.ts.data.TSGamesDataCenter.Mode;
import net.ku.ku.module.ts.data.TSOddsDetail;
import net.ku.ku.module.ts.data.TSOddsItem;
import net.ku.ku.module.ts.value.BallTyp;
import net.ku.ku.module.ts.value.PlayType;
import net.ku.ku.value.Constant;

/**
 * Holds no data of its own beyond formatters and cached references. Every bind reads the current
 * state of TSGamesDataCenter, so rebinding after that state changes is what refreshes the rows.
 */
public class RecycleGameAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

    /**
     * Resource ids used as keys for View.setTag, so one bet button can carry three values at once.
     * setCommonBtnBet writes all three before it attaches btnBetOnClick, which reads them back.
     */
    private static final int BTN_BET_TAG_KEY_ODDS = R.id.ts_btn_bet_tag_odds;
    private static final int BTN_BET_TAG_KEY_TEAM = R.id.ts_btn_bet_tag_team;
    private static final int BTN_BET_TAG_KEY_PL   = R.id.ts_btn_bet_tag_pl;
    private Context context;
    private RecyclerView recyclerView;
    private LayoutInflater layoutInflater;
    /**
     * Indexed directly by adapter position. getItemViewType and onBindViewHolder read it, and
     * getItemCount is its size, or 0 when it is null.
     */
    private List<TSOddsItem> subList;
    private OnItemClickListener listener;
    private TSGamesDataCenter tsGamesDataCenter;

    /**
     * At least one integer digit and two to three decimals. 0.9 shows as "0.90" and 0.955 as
     * "0.955", while 2.1234 is rounded to "2.123".
     */
    private DecimalFormat df = new DecimalFormat("##0.00#");
    /**
     * Parses server start times written as date, a literal T, then time to the second with no
     * zone. changeDateFormat feeds the result into tarSdf.
     */
    private SimpleDateFormat oriSdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.CHINA);
    /**
     * Puts month-day on the first line and hour:minute on the second, because the pattern embeds a
     * newline between them.
     */
    private SimpleDateFormat tarSdf = new SimpleDateFormat("MM-dd\nHH:mm", Locale.CHINA);

    /**
     * Shared by every bet button. The odds detail, team ("1", "2" or "3") and price string all
     * come from the tags that setCommonBtnBet stored on the tapped view, so the callback needs no
     * position lookup.
     */
    private View.OnClickListener btnBetOnClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            listener.BetBtnClickListener(v, (TSOddsDetail)v.getTag(BTN_BET_TAG_KEY_ODDS), v.getTag(BTN_BET_TAG_KEY_TEAM).toString(), v.getTag(BTN_BET_TAG_KEY_PL).toString());
        }
    };

    /**
     * Gives pressed feedback on bet buttons. It first restores the default text colours (black
     * price, grey label), then tints the background while the finger is down or moving. Any other
     * action, such as up or cancel, resets it to white.
     */
    private View.OnTouchListener btnBetOnTouch = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {

            ((TextView)v.findViewById(R.id.tvTsGameBetRight)).setTextColor(ContextCompat.getColor(context, R.color.colorBlack));
            ((TextView)v.findViewById(R.id.tvTsGameBetCenter)).setTextColor(ContextCompat.getColor(context, R.color.colorBlack));
            ((TextView)v.findViewById(R.id.tvTsGameBetLeft)).setTextColor(ContextCompat.getColor(context, R.color.color_888));

            if(event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE) {
                // The pressed tint depends on the data center's mode: one tint in ZD mode and
                // another in every other mode.
                if(tsGamesDataCenter.getMode() == Mode.ZD){
                    v.setBackgroundColor(ContextCompat.getColor(context, R.color.color_fff7b9));
                }
                else {
                    v.setBackgroundColor(ContextCompat.getColor(context, R.color.color_c5f7ff));
                }
            }
            else{
                v.setBackgroundColor(ContextCompat.getColor(context, R.color.colorWhite));
            }

            // Returning false leaves the event unconsumed, so the view's normal touch handling
            // still runs and btnBetOnClick still fires after the highlight.
            return false;
        }
    };

    /**
     * Keeps the caller's list reference rather than a copy, and caches the data center singleton
     * used by every bind.
     */
    public RecycleGameAdapter(Context con, RecyclerView rv, List<TSOddsItem> subList, OnItemClickListener ls){
        this.context = con;
        this.recyclerView = rv;
        this.subList = subList;
        this.listener = ls;
        this.layoutInflater = LayoutInflater.from(context);
        this.tsGamesDataCenter = TSGamesDataCenter.getInstance();
    }

    /**
     * The view type comes from the item itself. The ITEM_TYPE_NULL fallback covers a null list,
     * but then getItemCount reports 0, so no positions are requested.
     */
    @Override
    public int getItemViewType(int position) {
        if(subList != null) {
            return subList.get(position).getItemType();
        }
        else {
            return TSOddsItem.ITEM_TYPE_NULL;
        }
    }

    /**
     * Only ITEM_TYPE_GAME (header layout) and ITEM_TYPE_ODDS (odds content layout) are mapped to
     * holders. Any other view type leaves holder as null.
     */
    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        switch (viewType){
            case TSOddsItem.ITEM_TYPE_GAME:
                View headerView = LayoutInflater.from(parent.getContext()).inflate(R.layout.ts_item_view_game_top, parent, false);
                holder = new GameViewHolder(headerView);
                break;
            case TSOddsItem.ITEM_TYPE_ODDS:
                View oddView = LayoutInflater.from(parent.getContext()).inflate(R.layout.ts_item_view_game_content_normal, parent, false);
                holder = new OddsViewHolder(oddView);
                break;
        }
        return holder;
    }

    /**
     * Passes the item key, not the item, to the content setters. Those setters fetch fresh data
     * from TSGamesDataCenter, and an empty list yields an empty key.
     */
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int pos) {
        Constant.LOGGER_TS.debug("on bind view holder: {}", pos);
        String itemKey = subList.size() > 0 ? subList.get(pos).getItemKey() : "";
        if(subList.size() > 0){
            //Visibility info debug
            subList.get(pos).getVisibility();
        }

        // Dispatches on the holder's own view type, which was fixed in onCreateViewHolder, so each
        // cast matches the layout that was inflated.
        switch (viewHolder.getItemViewType()) {
            case TSOddsItem.ITEM_TYPE_GAME:
                setGameViewContent((GameViewHolder) viewHolder, itemKey);
                break;
            case TSOddsItem.ITEM_TYPE_ODDS:
                setOddsViewContent((OddsViewHolder) viewHolder, itemKey);
                break;
        }
    }

    @Override
    public int getItemCount() {
        return subList != null ? subList.size() : 0;
    }

    /**
     * The gid parameter is the full item key. It is used for the data center lookup and later
     * split on "<@>" for the more-click callback. When no game matches, the method returns without
     * touching the holder.
     */
    private void setGameViewContent(GameViewHolder viewHolder, String gid)
    {
        TSGameDetail gameDetail = tsGamesDataCenter.getGameByItemKey(gid);

        if(gameDetail == null){
            return;
        }
        Constant.LOGGER_TS.debug("setGameViewContent: {}, oddsSize: {}", gid, gameDetail.getOdds().size());

        //無賠率且無更多玩法時隱藏
        Boolean isGone=false;
        // A header with zero odds and zero extra plays is collapsed to nothing, but the rest of
        // the binding still runs so that the recycled holder's contents stay consistent.
        if(gameDetail.getOdds().size()==0&&gameDetail.getMore()==0){
            isGone=true;
            viewHolder.setVisibility(!isGone);
        }else{
            viewHolder.setVisibility(true);
        }

        boolean isTVLive = false;//Tv直播
        boolean isLive   = false; //动画直播
        boolean isMachine = false;//电子秀
        String gameId = gameDetail.getGid();

        // The header background colour depends on mode alone: one colour for ZD and another for
        // every other mode.
        if(TSGamesDataCenter.getInstance().getMode() == Mode.ZD){
            viewHolder.linearTsGameListTopBackground.setBackgroundColor(ContextCompat.getColor(context, R.color.color_ffeeee));
        }
        else{
            viewHolder.linearTsGameListTopBackground.setBackgroundColor(ContextCompat.getColor(context, R.color.color_d5ebff));
        }

        // Outside ZD mode the time slot shows the reformatted start time. In ZD mode it shows
        // in-play progress, worked out per ball type from the data center's current game type.
        if(TSGamesDataCenter.getInstance().getMode() != Mode.ZD) {
            viewHolder.tvTsGameListTopTime.setText(changeDateFormat(gameDetail.getGd()));
        }
        else{
            BallTyp ballType = BallTyp.getEnum(TSGamesDataCenter.getInstance().getGameType());
            Constant.LOGGER_TS.debug("get ballType: {}", TSGamesDataCenter.getInstance().getGameType());
            //滾球時間
            switch(ballType){
                case Soccer:
                case WorldCup:
                case FiveBigLeague:
                case ChampionsLeague:
                    viewHolder.tvTsGameListTopTime.setTextColor(ContextCompat.getColor(context, R.color.color_FF0000));
                    Constant.LOGGER_TS.debug("tsGameTime: {}, sts: {}", gameDetail.getGtg(), gameDetail.getGqsj());
                    switch (gameDetail.getGtg()) {
                        case "0":
                            viewHolder.tvTsGameListTopTime.setText(R.string.ts_game_detail_header_rollball);
                            break;
                        case "1":
                            viewHolder.tvTsGameListTopTime.setText(context.getString(R.string.ts_game_detail_header_up) + " " + gameDetail.getGqsj() + "'");
                            break;
                        case "2":
                            viewHolder.tvTsGameListTopTime.setText(context.getString(R.string.ts_game_detail_header_down) + " " + gameDetail.getGqsj() + "'");
                            break;
                        case "3":
                            viewHolder.tvTsGameListTopTime.setText(R.string.ts_game_detail_header_zhongchang);
                            break;
                        default:
                            break;
                    }
                    break;
                // Baseball reads gtg as a half-inning counter. For example, num 5 gives round
                // ceil(2.5) = 3 and 5 % 2 = 1, so the text is "3" + the upper-half string. num 6
                // gives round 3 with remainder 0, so it shows "3" + the lower-half string. A null
                // or non-positive gtg shows the in-play string.
                case Baseball:
                    Constant.LOGGER_TS.debug("tsGameTime: {}", gameDetail.getGtg());
                    if(gameDetail.getGtg()!=null){
                        int num = Integer.parseInt(gameDetail.getGtg());
                        if(num>0){
                            int round = (int) Math.ceil(num/2.0);//回合
                            int game = num % 2;//前後
                            viewHolder.tvTsGameListTopTime.setTextColor(ContextCompat.getColor(context, R.color.color_FF0000));
                            viewHolder.tvTsGameListTopTime.setText(round + ((game==1)?context.getString(R.string.ts_game_detail_header_up):context.getString(R.string.ts_game_detail_header_down)));
                        }
                        else{
                            viewHolder.tvTsGameListTopTime.setTextColor(ContextCompat.getColor(context, R.color.color_FF0000));
                            viewHolder.tvTsGameListTopTime.setText(R.string.ts_game_detail_header_rollball);
                        }
                    }
                    else {
                        viewHolder.tvTsGameListTopTime.setTextColor(ContextCompat.getColor(context, R.color.color_FF0000));
                        viewHolder.tvTsGameListTopTime.setText(R.string.ts_game_detail_header_rollball);
                    }

                    break;
                // Basketball maps the sta code to a period label plus the remaining time rmt on a
                // second line, for example "21" → "Q1\n" + rmt. Codes "1" and "2" show fixed
                // strings and any other non-empty code shows the in-play string. The first two
                // characters are then painted red with a span, and the text colour is not set in
                // this branch.
                case Basketball:
                case WorldCupBasketBall:

                    if(gameDetail.getSta()!=null){
                        if(!gameDetail.getSta().isEmpty()){
                            String gameEvent;
                            switch (gameDetail.getSta()) {
                                case "11":
                                    gameEvent = "1H" + "\n" + gameDetail.getRmt();
                                    break;
                                case "12":
                                    gameEvent = "2H" + "\n" + gameDetail.getRmt();
                                    break;
                                case "21":
                                    gameEvent = "Q1" + "\n" + gameDetail.getRmt();
                                    break;
                                case "22":
                                    gameEvent = "Q2" + "\n" + gameDetail.getRmt();
                                    break;
                                case "23":
                                    gameEvent = "Q3" + "\n" + gameDetail.getRmt();
                                    break;
                                case "24":
                                    gameEvent = "Q4" + "\n" + gameDetail.getRmt();
                                    break;
                                case "1":
                                    gameEvent = context.getString(R.string.ts_game_detail_header_zhongchang);
                                    break;
                                case "2":
                                    gameEvent = context.getString(R.string.ts_game_detail_header_zhongduan);
                                    break;
                                default:
                                    gameEvent = context.getString(R.string.ts_game_detail_header_rollball);
                                    break;
                            }
                            SpannableString gameTime = new SpannableString(gameEvent);
                            gameTime.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.color_FF0000)),
                                    0, 2, 33);
                            viewHolder.tvTsGameListTopTime.setText(gameTime);
                        }
                        else {
                            // An empty sta means the game has no live status, so the grey start
                            // time is shown just as for a null sta or an unlisted ball type.
                            viewHolder.tvTsGameListTopTime.setTextColor(ContextCompat.getColor(context, R.color.color_777));
                            viewHolder.tvTsGameListTopTime.setText(changeDateFormat(gameDetail.getGd()));
                        }
                    }
                    else {
                        viewHolder.tvTsGameListTopTime.setTextColor(ContextCompat.getColor(context, R.color.color_777));
                        viewHolder.tvTsGameListTopTime.setText(changeDateFormat(gameDetail.getGd()));
                    }
                    break;
                default:
                    viewHolder.tvTsGameListTopTime.setTextColor(ContextCompat.getColor(context, R.color.color_777));
                    viewHolder.tvTsGameListTopTime.setText(changeDateFormat(gameDetail.getGd()));
                    break;
            }
        }

        // When zc is 2, the team-mid string is appended to team A's name. convertTeamNameStr later
        // finds it and paints it red.
        SpannableString masterTeamText = gameDetail.getZc().intValue()==2 ?
                new SpannableString(gameDetail.getTa()+context.getString(R.string.ts_multi_record_team_mid)) :
                new SpannableString(gameDetail.getTa());
        SpannableString guestTeamText = new SpannableString(gameDetail.getTb());

        // rf3 chooses which team name is blue, and zc flips the mapping. With zc 1 or 2, rf3 0
        // highlights the master team and anything else highlights the guest. With any other zc it
        // is the reverse.
        if(gameDetail.getZc().intValue()==1 || gameDetail.getZc().intValue()==2) {
            if(gameDetail.getRf3().intValue() == 0) {
                viewHolder.tvTsGameListTopMasterTeam.setTextColor(ContextCompat.getColor(context, R.color.color_005ffc));
                viewHolder.tvTsGameListTopGuestTeam.setTextColor(ContextCompat.getColor(context, R.color.colorBlack));
            }
            else{
                viewHolder.tvTsGameListTopGuestTeam.setTextColor(ContextCompat.getColor(context, R.color.color_005ffc));
                viewHolder.tvTsGameListTopMasterTeam.setTextColor(ContextCompat.getColor(context, R.color.colorBlack));
            }
        }
        else{
            if(gameDetail.getRf3().intValue() == 0) {
                viewHolder.tvTsGameListTopGuestTeam.setTextColor(ContextCompat.getColor(context, R.color.color_005ffc));
                viewHolder.tvTsGameListTopMasterTeam.setTextColor(ContextCompat.getColor(context, R.color.colorBlack));
            }
            else{
                viewHolder.tvTsGameListTopMasterTeam.setTextColor(ContextCompat.getColor(context, R.color.color_005ffc));
                viewHolder.tvTsGameListTopGuestTeam.setTextColor(ContextCompat.getColor(context, R.color.colorBlack));
            }
        }

        //隊名中的[]以灰色小字顯示
        viewHolder.tvTsGameListTopMasterTeam.setText(convertTeamNameStr(masterTeamText));
        // Both names pass through convertTeamNameStr, which colours the appended team-mid marker
        // and shrinks and greys bracketed parts.
        viewHolder.tvTsGameListTopGuestTeam.setText(convertTeamNameStr(guestTeamText));

        //主投客投
        viewHolder.tvTsGameListTopMasterPitcher.setVisibility(View.GONE);
        // Both pitcher labels are hidden and emptied first, because a recycled holder may still
        // show a previous game's pitchers.
        viewHolder.tvTsGameListTopMasterPitcher.setText("");
        viewHolder.tvTsGameListTopGuestPitcher.setVisibility(View.GONE);
        viewHolder.tvTsGameListTopGuestPitcher.setText("");
        // For baseball only, nc and nd hold "||"-separated variants, for example "X||Y" →
        // ["X","Y"]. The label is shown only when at least two parts exist and the part at
        // TSMainActivity.INDEX_OF_MULTI_LAUNAGE is non-empty.
        if(tsGamesDataCenter.getGameType().equals(BallTyp.Baseball.toString())) {
            if (gameDetail.getNc() != null && !gameDetail.getNc().isEmpty()) {
                String[] strArray = gameDetail.getNc().split("\\|\\|");
                if(strArray.length>= 2 && !strArray[TSMainActivity.INDEX_OF_MULTI_LAUNAGE].isEmpty()){
                    viewHolder.tvTsGameListTopMasterPitcher.setText(strArray[TSMainActivity.INDEX_OF_MULTI_LAUNAGE]);
                    viewHolder.tvTsGameListTopMasterPitcher.setVisibility(View.VISIBLE);
                }
            }
            if (gameDetail.getNd() != null && !gameDetail.getNd().isEmpty()) {
                String[] strArray = gameDetail.getNd().split("\\|\\|");
                if(strArray.length>= 2 && !strArray[TSMainActivity.INDEX_OF_MULTI_LAUNAGE].isEmpty()){
                    viewHolder.tvTsGameListTopGuestPitcher.setText(strArray[TSMainActivity.INDEX_OF_MULTI_LAUNAGE]);
                    viewHolder.tvTsGameListTopGuestPitcher.setVisibility(View.VISIBLE);
                }
            }
        }

        //即時比分
        viewHolder.tvTsGameListTopCenterVS.setVisibility(View.VISIBLE);
        // The default is the plain VS marker. Only the ZD branches below swap it for the score
        // block.
        viewHolder.rlTsGameListTopCenterScore.setVisibility(View.GONE);
        if(TSGamesDataCenter.getInstance().getMode() == Mode.ZD) {
            // Soccer-type games show scores only when jzf is 1. A null zjzf or yjzf is shown as
            // "0". fg then paints one side red: 1 for the left score, 2 for the right.
            if(gameDetail.getJzf().intValue() ==1 && (tsGamesDataCenter.getGameType().equals(BallTyp.Soccer.toString()) || tsGamesDataCenter.getGameType().equals(BallTyp.WorldCup.toString())
                    || tsGamesDataCenter.getGameType().equals(BallTyp.FiveBigLeague.toString())|| tsGamesDataCenter.getGameType().equals(BallTyp.ChampionsLeague.toString()))) {

                viewHolder.tvScoreLeft.setText(gameDetail.getZjzf() == null ? "0" : gameDetail.getZjzf()+"");
                viewHolder.tvScoreRight.setText(gameDetail.getYjzf() == null ? "0" : gameDetail.getYjzf()+"");
                viewHolder.tvTsGameListTopCenterVS.setVisibility(View.GONE);
                viewHolder.rlTsGameListTopCenterScore.setVisibility(View.VISIBLE);

                //預設黑色顯示
                viewHolder.tvScoreLeft.setTextColor(Color.BLACK);
                viewHolder.tvScoreRight.setTextColor(Color.BLACK);

                //危險球
                if (gameDetail.getFg().intValue() == 1){
                    viewHolder.tvScoreLeft.setTextColor(Color.RED);
                }
                else if(gameDetail.getFg().intValue() == 2){
                    viewHolder.tvScoreRight.setTextColor(Color.RED);
                }
            }
            else if(tsGamesDataCenter.getGameType().equals(BallTyp.Baseball.toString())){

                // Baseball scores default to "0" when missing or empty, so the parseInt comparison
                // below always has a value. For example, "3" against "1" paints the left score
                // red, and equal scores stay black.
                String leftScore = "0";
                String rightScore= "0";

                if(gameDetail.getZjzf() != null && gameDetail.getZjzf().length()>0) {
                    leftScore = gameDetail.getZjzf();
                }

                if(gameDetail.getYjzf() != null && gameDetail.getYjzf().length()>0) {
                    rightScore = gameDetail.getYjzf();
                }

                viewHolder.tvScoreLeft.setText(""+leftScore);
                viewHolder.tvScoreRight.setText(""+rightScore);
                viewHolder.tvTsGameListTopCenterVS.setVisibility(View.GONE);
                viewHolder.rlTsGameListTopCenterScore.setVisibility(View.VISIBLE);

                //預設黑色顯示
                viewHolder.tvScoreLeft.setTextColor(Color.BLACK);
                viewHolder.tvScoreRight.setTextColor(Color.BLACK);

                //局數比分
                if(Integer.parseInt(leftScore) > Integer.parseInt(rightScore)){
                    viewHolder.tvScoreLeft.setTextColor(Color.RED);
                }
                else if(Integer.parseInt(leftScore) < Integer.parseInt(rightScore)){
                    viewHolder.tvScoreRight.setTextColor(Color.RED);
                }
            }
            else if(tsGamesDataCenter.getGameType().equals(BallTyp.Basketball.toString()) || tsGamesDataCenter.getGameType().equals(BallTyp.WorldCupBasketBall.toString())){
                // Basketball shows sca/scb scores only when sta is non-null. Without sta the VS
                // marker stays, matching the header time, which also falls back to the start time.
                if (gameDetail.getSta() != null){

                    String leftScore = "0";
                    String rightScore= "0";

                    if(gameDetail.getSca() != null && gameDetail.getSca().length()>0) {
                        leftScore = gameDetail.getSca();
                    }

                    if(gameDetail.getScb() != null && gameDetail.getScb().length()>0) {
                        rightScore = gameDetail.getScb();
                    }

                    viewHolder.tvScoreLeft.setText(leftScore);
                    viewHolder.tvScoreRight.setText(rightScore);
                    viewHolder.tvTsGameListTopCenterVS.setVisibility(View.GONE);
                    viewHolder.rlTsGameListTopCenterScore.setVisibility(View.VISIBLE);

                    //預設黑色顯示
                    viewHolder.tvScoreLeft.setTextColor(Color.BLACK);
                    viewHolder.tvScoreRight.setTextColor(Color.BLACK);

                    //局數比分
                    if(Integer.parseInt(leftScore) > Integer.parseInt(rightScore)){
                        viewHolder.tvScoreLeft.setTextColor(Color.RED);
                    }
                    else if(Integer.parseInt(leftScore) < Integer.parseInt(rightScore)){
                        viewHolder.tvScoreRight.setTextColor(Color.RED);
                    }
                }
                else{
                    viewHolder.tvTsGameListTopCenterVS.setVisibility(View.VISIBLE);
                    viewHolder.rlTsGameListTopCenterScore.setVisibility(View.GONE);
                }
            }
        }

        String zbw=gameDetail.getZbw();

        // In DS mode without multi-pass, a game counts as having live data when mid ends with A,
        // B, D, E or DH, or parses as an integer. For example, "12345" and "12A" are live, while
        // "X9" is not.
        if(tsGamesDataCenter.getMode() == Mode.DS && !tsGamesDataCenter.IsMultiPass()){
            String mid = gameDetail.getMid();
            if(mid.endsWith("A") || mid.endsWith("B") || mid.endsWith("D") || mid.endsWith("E") || mid.endsWith("DH") ){
                isLive = true;
            }
            else
            {
                try {
                    Integer.parseInt(mid);
                    isLive = true;
                }
                catch (Exception e){
                    isLive = false;
                }
            }

            //是否有電子秀
            if(gameDetail.getKzdp().intValue()==1){
                isMachine = true;
            }
            else{
                isMachine = false;
            }

            // Any zbw value other than "zd", "ys", "none" or empty marks a TV stream. A null zbw
            // skips the switch and leaves isTVLive false.
            if(zbw!=null){
                switch (zbw){
                    case "zd":
                        isTVLive = false;
                        viewHolder.imgTsGameInfo.setImageResource(R.drawable.ts_svg_ic_icon_data_icgpsautooff);
                        viewHolder.imgTsGameInfo.setPadding(AppApplication.convertDpToPixel(context, 8), 0, AppApplication.convertDpToPixel(context, 8), 0);
                        break;
                    case "ys":
                        isTVLive = false;
                        viewHolder.imgTsGameInfo.setImageResource(R.drawable.ts_svg_ic_icon_data_umbrella);
                        viewHolder.imgTsGameInfo.setPadding(AppApplication.convertDpToPixel(context, 8), 0, AppApplication.convertDpToPixel(context, 8), 0);
                        break;
                    case "none":
                        isTVLive = false;
                        break;
                    case "":
                        isTVLive = false;
                        break;
                    default:
                        isTVLive = true;
                        break;
                }
            }

            // The icon is chosen by priority. Live plus TV shows the TV icon with no padding. Live
            // plus machine shows the blue live icon. Live alone shows the blue data icon with 8dp
            // side padding. TV alone shows the single-TV icon. Machine alone shows the live data
            // icon with 5dp padding. Otherwise the icon is hidden. Every visible branch sets its
            // own image, so images set in the zbw switch are replaced here.
            viewHolder.imgTsGameInfo.setVisibility(View.VISIBLE);
            if (isLive) {
                if(isTVLive) {
                    viewHolder.imgTsGameInfo.setImageResource(R.drawable.ts_svg_ic_icon_data_tv);
                    viewHolder.imgTsGameInfo.setPadding(0, 0, 0, 0);
                } else if (isMachine) {//有數據也有電子秀時候
                    viewHolder.imgTsGameInfo.setImageResource(R.drawable.ts_svg_ic_icon_data_blue_live);
                    viewHolder.imgTsGameInfo.setPadding(0, 0, 0, 0);
                } else {
                    viewHolder.imgTsGameInfo.setImageResource(R.drawable.ts_svg_ic_icon_data_blue);
                    viewHolder.imgTsGameInfo.setPadding(AppApplication.convertDpToPixel(context, 8), 0, AppApplication.convertDpToPixel(context, 8), 0);
                }
            } else if (isTVLive) {
                viewHolder.imgTsGameInfo.setImageResource(R.drawable.ts_svg_ic_icon_singletv);
                viewHolder.imgTsGameInfo.setPadding(AppApplication.convertDpToPixel(context, 8), 0, AppApplication.convertDpToPixel(context, 8), 0);
            }else if (isMachine) {
                viewHolder.imgTsGameInfo.setImageResource(R.drawable.ts_svg_ic_icon_data_live);
                viewHolder.imgTsGameInfo.setPadding(AppApplication.convertDpToPixel(context, 5), 0, AppApplication.convertDpToPixel(context, 5), 0);
            } else {
                viewHolder.imgTsGameInfo.setVisibility(View.GONE);
            }
        }
        else{
            // In ZD mode only zbw decides the icon, using orange variants, and isLive stays false.
            // All other modes, including DS with multi-pass, hide the icon.
            if(tsGamesDataCenter.getMode() == Mode.ZD) {
                if(zbw!=null){
                    switch (zbw){
                        case "zd":
                            viewHolder.imgTsGameInfo.setVisibility(View.VISIBLE);
                            viewHolder.imgTsGameInfo.setImageResource(R.drawable.ts_svg_ic_icon_data_icgpsautooff_orange);
                            viewHolder.imgTsGameInfo.setPadding(AppApplication.convertDpToPixel(context, 8), 0, AppApplication.convertDpToPixel(context, 8), 0);
                            isTVLive = false;
                            break;
                        case "ys":
                            viewHolder.imgTsGameInfo.setVisibility(View.VISIBLE);
                            viewHolder.imgTsGameInfo.setImageResource(R.drawable.ts_svg_ic_icon_data_umbrella_orange);
                            viewHolder.imgTsGameInfo.setPadding(AppApplication.convertDpToPixel(context, 8), 0, AppApplication.convertDpToPixel(context, 8), 0);
                            isTVLive = false;
                            break;
                        case "none":
                            viewHolder.imgTsGameInfo.setVisibility(View.GONE);
                            isTVLive = false;
                            break;
                        case "":
                            viewHolder.imgTsGameInfo.setVisibility(View.GONE);
                            isTVLive = false;
                            break;
                        default:
                            viewHolder.imgTsGameInfo.setVisibility(View.VISIBLE);
                            viewHolder.imgTsGameInfo.setImageResource(R.drawable.ts_svg_ic_icon_singletv_orange);
                            viewHolder.imgTsGameInfo.setPadding(AppApplication.convertDpToPixel(context, 8), 0, AppApplication.convertDpToPixel(context, 8), 0);
                            isTVLive = true;
                            break;
                    }
                }
                else{
                    viewHolder.imgTsGameInfo.setVisibility(View.GONE);
                }
            }
            else{
                viewHolder.imgTsGameInfo.setVisibility(View.GONE);
            }
        }

        // The click handler is set only when there is something to open. Otherwise it is cleared,
        // so a recycled holder never keeps a previous game's handler. isLiveData is a final copy
        // so the anonymous class can capture it.
        if(isLive || isTVLive) {
            final boolean isLiveData = isLive;
            viewHolder.imgTsGameInfo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(listener!=null) {
                        listener.GotoWebView(isLiveData, gameDetail);
                    }
                }
            });
        }
        else{
            viewHolder.imgTsGameInfo.setOnClickListener(null);
        }

        //更多玩法
        Integer moreCount = gameDetail.getMore();
        // Shows the extra-play count followed by "+", for example 12 → "12+". The badge style is a
        // ZD variant or a default variant.
        viewHolder.tvTsGameListTopMore.setText(moreCount + "+");
        if(TSGamesDataCenter.getInstance().getMode() == Mode.ZD) {
            viewHolder.tvTsGameListTopMore.setBackgroundResource(R.drawable.ts_game_list_top_more_rollball_background_selector);
            viewHolder.tvTsGameListTopMore.setTextColor(ContextCompat.getColor(context, R.color.color_ff686a));
        }
        else{
            viewHolder.tvTsGameListTopMore.setBackgroundResource(R.drawable.ts_game_list_top_more_background_selector);
            viewHolder.tvTsGameListTopMore.setTextColor(ContextCompat.getColor(context, R.color.color_2680e0));
        }

        viewHolder.tvTsGameListTopMore.setTag(gameId);

        // The whole header row opens the extra plays, but only when the count is above zero. The
        // item key must contain "<@>", and its first two parts become the callback's two
        // arguments.
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null && gameDetail.getMore().intValue() > 0) {
                    String[] keys = gid.split("<@>");
                    listener.MoreClickListener(keys[0], keys[1]);
                }
            }
        });

    }

    /**
     * Fills one odds row from the data center's odds list for this item key. It picks the normal
     * or rollball button set, clears old texts, and then routes each odds entry to the filler for
     * its play type. When the list is null, the holder is left untouched.
     */
    private void setOddsViewContent(OddsViewHolder viewHolder, String gameId)
    {
        List<TSOddsDetail> gameOddsList = tsGamesDataCenter.getOddsById(gameId);

        if(gameOddsList==null){
            return;
        }

        // The SY block is shown only if some SY entry has a positive price on side A or side B.
        // For example, an SY entry with A "0" and B "1.8" is enough.
        boolean isSyExist = false;
        for(TSOddsDetail odd : gameOddsList){
            if(odd.getPlay().equals(PlayType.SY.toString()) && (Double.parseDouble(odd.getA()) > 0 || Double.parseDouble(odd.getB()) >0)) { isSyExist = true; break; }
        }

        LinearLayout targetLinearSet, targetSySet;
        viewHolder.linearNormalSYSet.setVisibility(View.GONE);
        viewHolder.linearRollballSYSet.setVisibility(View.GONE);

        Constant.LOGGER_TS.debug("listSize: {}, groupType: {}", gameOddsList.size(), tsGamesDataCenter.getTitleGroupType());

        // A title group type of 0 selects the normal set; any other value selects the rollball
        // set. Both SY sets are hidden first, so at most the one matching the chosen set becomes
        // visible.
        if(tsGamesDataCenter.getTitleGroupType() == 0) {
            viewHolder.linearNormalSet.setVisibility(View.VISIBLE);
            viewHolder.linearRollballSet.setVisibility(View.GONE);

            targetLinearSet = viewHolder.linearNormalSet;
            if(isSyExist) {
                viewHolder.linearNormalSYSet.setVisibility(View.VISIBLE);
                targetSySet = viewHolder.linearNormalSYSet;
            }
            else{
                viewHolder.linearNormalSYSet.setVisibility(View.GONE);
                targetSySet = null;
            }
        }
        else{
            viewHolder.linearNormalSet.setVisibility(View.GONE);
            viewHolder.linearRollballSet.setVisibility(View.VISIBLE);

            targetLinearSet = viewHolder.linearRollballSet;
            if(isSyExist){
                viewHolder.linearRollballSYSet.setVisibility(View.VISIBLE);
                targetSySet = viewHolder.linearRollballSYSet;
            }
            else{
                viewHolder.linearRollballSYSet.setVisibility(View.GONE);
                targetSySet = null;
            }
        }

        //清除Bet
        cleanViewBetsWithPlayType(targetLinearSet, PlayType.RF);
        cleanViewBetsWithPlayType(targetLinearSet, PlayType.DX);
        cleanViewBetsWithPlayType(targetLinearSet, PlayType.DY);
        cleanViewBetsWithPlayType(targetLinearSet, PlayType.DS);
        // targetSySet is non-null exactly when isSyExist is true. The SY dispatch below uses the
        // same flag, so it never receives null.
        if(targetSySet!=null){
            cleanViewBetsWithPlayType(targetSySet, PlayType.SY);
        }

        if(gameOddsList != null) {
            for (TSOddsDetail oddDetail : gameOddsList) {

                // RF and DX share one filler because both place a handicap label beside two
                // prices. DY and DS share another because their labels and the DY draw button are
                // fixed. SY goes to its own filler.
                if(oddDetail.getPlay().equals(PlayType.RF.toString()) || oddDetail.getPlay().equals(PlayType.DX.toString())) {
                    //讓分
                    setRfDxBtnBets(targetLinearSet, oddDetail);
                }
                else if (oddDetail.getPlay().equals(PlayType.DY.toString()) || oddDetail.getPlay().equals(PlayType.DS.toString())) {
                    //單雙
                    setDyDsBtnBets(targetLinearSet, oddDetail);
                }
                else if (isSyExist && oddDetail.getPlay().equals(PlayType.SY.toString())) {
                    //猜局比分
                    setSyBtnBets(targetSySet, oddDetail);
                }
            }
        }
    }

    /**
     * Clears texts for the a and b buttons of rows k = 0 and 1, for example btnTsBet_0_rf_a and
     * btnTsBet_1_rf_b. The ids are resolved by name through AppApplication.getResourceId, and
     * names absent from this set resolve to no view and are skipped. Only the three text fields
     * are cleared; the tags and listeners from earlier binds stay on the views, and "_h" buttons
     * are not touched.
     */
    private void cleanViewBetsWithPlayType(View targetView, @NonNull PlayType playType){
        for (int k=0; k<2; k++) {
            View teamA = targetView.findViewById(AppApplication.getResourceId("btnTsBet_" + k + "_" + playType.toString().toLowerCase() + "_a", R.id.class));
            View teamB = targetView.findViewById(AppApplication.getResourceId("btnTsBet_" + k + "_" + playType.toString().toLowerCase() + "_b", R.id.class));

            if (teamA != null) {
                ((TextView) teamA.findViewById(R.id.tvTsGameBetRight)).setText("");
                ((TextView) teamA.findViewById(R.id.tvTsGameBetLeft)).setText("");
                ((TextView) teamA.findViewById(R.id.tvTsGameBetCenter)).setText("");
            }

            if (teamB != null) {
                ((TextView) teamB.findViewById(R.id.tvTsGameBetRight)).setText("");
                ((TextView) teamB.findViewById(R.id.tvTsGameBetLeft)).setText("");
                ((TextView) teamB.findViewById(R.id.tvTsGameBetCenter)).setText("");
            }
        }
    }

    /**
     * Turns a server timestamp into the two-line month-day / hour-minute form. On a ParseException
     * the stack trace is printed and the input string is returned unchanged.
     */
    private String changeDateFormat(String date){

        try {
            date = tarSdf.format(oriSdf.parse(date));
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return  date;
    }

    /**
     * Entries whose L is 0 are skipped entirely, so their buttons keep the texts cleared earlier.
     * The button ids are built from cc and the lower-cased play name, for example cc 1 with play
     * "RF" → btnTsBet_1_rf_a and _b.
     */
    private void setRfDxBtnBets(View targetView, TSOddsDetail oddsDetail){
        if(oddsDetail.getL().intValue()!=0) {
            View rfDxTeam1Bet = targetView.findViewById(AppApplication.getResourceId("btnTsBet_" + oddsDetail.getCc() + "_" + oddsDetail.getPlay().toLowerCase() + "_a", R.id.class));
            View rfDxTeam2Bet = targetView.findViewById(AppApplication.getResourceId("btnTsBet_" + oddsDetail.getCc() + "_" + oddsDetail.getPlay().toLowerCase() + "_b", R.id.class));

            // For DX the line value always goes on side A's left label, and only when side A has a
            // positive price.
            if(oddsDetail.getPlay().equals(PlayType.DX.toString())){
                //盤口
                //大小在左邊且為盤口值
                if(rfDxTeam1Bet != null && Double.parseDouble(oddsDetail.getA()) >0) {
                    ((TextView) rfDxTeam1Bet.findViewById(R.id.tvTsGameBetLeft)).setText(oddsDetail.getRfpk());
                }
            }
            else{
                //RF
                if(oddsDetail.getZc().intValue()==1 || oddsDetail.getZc().intValue()==2){
                    //多球
                    if(oddsDetail.getRf3() != null && oddsDetail.getRf3().equals("0")){
                        if(rfDxTeam1Bet != null && Double.parseDouble(oddsDetail.getA()) >0) {
                            ((TextView) rfDxTeam1Bet.findViewById(R.id.tvTsGameBetLeft)).setText(oddsDetail.getRfpk());
                        }
                    }
                    else{
                        if(rfDxTeam2Bet != null && Double.parseDouble(oddsDetail.getB()) >0) {
                            ((TextView) rfDxTeam2Bet.findViewById(R.id.tvTsGameBetLeft)).setText(oddsDetail.getRfpk());
                        }
                    }
                }
                else{
                    if(oddsDetail.getRf3() != null && oddsDetail.getRf3().equals("1")){
                        if(rfDxTeam1Bet != null && Double.parseDouble(oddsDetail.getA()) >0) {
                            ((TextView) rfDxTeam1Bet.findViewById(R.id.tvTsGameBetLeft)).setText(oddsDetail.getRfpk());
                        }
                    }
                    else{
                        if(rfDxTeam2Bet != null && Double.parseDouble(oddsDetail.getB()) >0) {
                            ((TextView) rfDxTeam2Bet.findViewById(R.id.tvTsGameBetLeft)).setText(oddsDetail.getRfpk());
                        }
                    }
                }
            }

            // Prices for both sides go to the right-hand text because a left label may exist.
            // setCommonBtnBet itself skips a missing view or a non-positive price.
            setCommonBtnBet(rfDxTeam1Bet, oddsDetail, "1", true);
            setCommonBtnBet(rfDxTeam2Bet, oddsDetail, "2", true);
        }
    }

    /**
     * DY buttons show the price centred with no left label. DS buttons show the price on the right
     * with fixed odd and even labels on the left. A side is filled only when its button exists and
     * its price is above zero.
     */
    private void setDyDsBtnBets(View targetView, TSOddsDetail oddsDetail){
        if(oddsDetail.getL().intValue()!=0) {
            View dyDsTeam1Bet = targetView.findViewById(AppApplication.getResourceId("btnTsBet_" + oddsDetail.getCc() + "_" + oddsDetail.getPlay().toLowerCase() + "_a", R.id.class));
            if (dyDsTeam1Bet != null && Double.parseDouble(oddsDetail.getA()) > 0) {
                if(oddsDetail.getPlay().equals(PlayType.DY.toString())) {
                    setCommonBtnBet(dyDsTeam1Bet, oddsDetail, "1", false);
                }
                else{
                    setCommonBtnBet(dyDsTeam1Bet, oddsDetail, "1", true);
                    ((TextView) dyDsTeam1Bet.findViewById(R.id.tvTsGameBetLeft)).setText(R.string.ts_multi_record_odd);
                }
            }

            View dyDsTeam2Bet = targetView.findViewById(AppApplication.getResourceId("btnTsBet_" + oddsDetail.getCc() + "_" + oddsDetail.getPlay().toLowerCase() + "_b", R.id.class));
            if (dyDsTeam2Bet != null && Double.parseDouble(oddsDetail.getB()) > 0) {
                if(oddsDetail.getPlay().equals(PlayType.DY.toString())) {
                    setCommonBtnBet(dyDsTeam2Bet, oddsDetail, "2", false);
                }
                else{
                    setCommonBtnBet(dyDsTeam2Bet, oddsDetail, "2", true);
                    ((TextView) dyDsTeam2Bet.findViewById(R.id.tvTsGameBetLeft)).setText(R.string.ts_multi_record_even);
                }
            }

            // Only DY has a third outcome. Its "_h" button is filled from C when C is non-empty
            // and positive, for example C "3.2" → team "3" with a centred "3.20".
            if(oddsDetail.getPlay().equals(PlayType.DY.toString())) {
                if (oddsDetail.getC() != null && oddsDetail.getC().length() > 0 && Double.parseDouble(oddsDetail.getC()) > 0) {
                    View drawBet = targetView.findViewById(AppApplication.getResourceId("btnTsBet_" + oddsDetail.getCc() + "_" + oddsDetail.getPlay().toLowerCase() + "_h", R.id.class));
                    setCommonBtnBet(drawBet, oddsDetail, "3", false);
                }
            }
        }
    }

    /**
     * Unlike RF/DX, this filler does not check L. It places the rfpk label by the same zc/rf3 rule
     * as RF and then fills both prices on the right.
     */
    private void setSyBtnBets(View targetView, TSOddsDetail oddsDetail){
        View syTeam1Bet = targetView.findViewById(AppApplication.getResourceId("btnTsBet_" + oddsDetail.getCc() + "_" + oddsDetail.getPlay().toLowerCase() + "_a", R.id.class));
        View syTeam2Bet = targetView.findViewById(AppApplication.getResourceId("btnTsBet_" + oddsDetail.getCc() + "_" + oddsDetail.getPlay().toLowerCase() + "_b", R.id.class));

        if(oddsDetail.getZc().intValue()==1 || oddsDetail.getZc().intValue()==2){
            //多球
            if(oddsDetail.getRf3() != null && oddsDetail.getRf3().equals("0")){
                if(syTeam1Bet != null && Double.parseDouble(oddsDetail.getA()) >0) {
                    ((TextView) syTeam1Bet.findViewById(R.id.tvTsGameBetLeft)).setText(oddsDetail.getRfpk());
                }
            }
            else{
                if(syTeam2Bet != null && Double.parseDouble(oddsDetail.getB()) >0) {
                    ((TextView) syTeam2Bet.findViewById(R.id.tvTsGameBetLeft)).setText(oddsDetail.getRfpk());
                }
            }
        }else{
            if(oddsDetail.getRf3() != null && oddsDetail.getRf3().equals("1")){
                if(syTeam1Bet != null && Double.parseDouble(oddsDetail.getA()) >0) {
                    ((TextView) syTeam1Bet.findViewById(R.id.tvTsGameBetLeft)).setText(oddsDetail.getRfpk());
                }
            }
            else{
                if(syTeam2Bet != null && Double.parseDouble(oddsDetail.getB()) >0) {
                    ((TextView) syTeam2Bet.findViewById(R.id.tvTsGameBetLeft)).setText(oddsDetail.getRfpk());
                }
            }
        }

        setCommonBtnBet(syTeam1Bet, oddsDetail, "1", true);
        setCommonBtnBet(syTeam2Bet, oddsDetail, "2", true);
    }

    /**
     * Writes one button's price, tags and listeners. It returns early for a null view or when the
     * chosen side's price is zero or below, which leaves that button with its cleared texts.
     */
    private void setCommonBtnBet(View targetView, TSOddsDetail oddsDetail, String team, boolean hasLeftText){
        if(targetView != null){

            if(team.equals("1") && Double.parseDouble(oddsDetail.getA()) <=0){ return; }
            else if(team.equals("2") && Double.parseDouble(oddsDetail.getB()) <=0){ return; }
            else if(team.equals("3") && Double.parseDouble(oddsDetail.getC()) <=0){ return; }

            String commonPl = "0.0";
            double pl = 0, pm = 0;

            // In multi-pass mode the shown price is the base price plus the matching G value. For
            // example, A "0.95" with Ga "1" gives df.format(1.95) = "1.95", and an empty or null
            // part counts as 0. Otherwise the raw A, B or C string is used.
            if(tsGamesDataCenter.IsMultiPass()){

                if(team.equals("1")){
                    pl = (oddsDetail.getA()!=null && oddsDetail.getA().length()>0)?Double.parseDouble(oddsDetail.getA()) : 0;
                    pm = (oddsDetail.getGa()!=null && oddsDetail.getGa().length()>0)?Double.parseDouble(oddsDetail.getGa()) : 0;
                }
                else if(team.equals("2")){
                    pl = (oddsDetail.getB()!=null && oddsDetail.getB().length()>0)?Double.parseDouble(oddsDetail.getB()) : 0;
                    pm = (oddsDetail.getGb()!=null && oddsDetail.getGb().length()>0)?Double.parseDouble(oddsDetail.getGb()) : 0;
                }
                else{
                    pl = (oddsDetail.getC()!=null && oddsDetail.getC().length()>0)?Double.parseDouble(oddsDetail.getC()) : 0;
                    pm = (oddsDetail.getGc()!=null && oddsDetail.getGc().length()>0)?Double.parseDouble(oddsDetail.getGc()) : 0;
                }

                commonPl = df.format(pl + pm);
            }
            else{
                if(team.equals("1")){
                    commonPl =oddsDetail.getA();
                }
                else if(team.equals("2")){
                    commonPl =oddsDetail.getB();
                }
                else{
                    commonPl =oddsDetail.getC();
                }
            }

            // The tags are set before the listeners, so btnBetOnClick always finds all three
            // values on the view it receives.
            targetView.setTag(BTN_BET_TAG_KEY_ODDS, oddsDetail);
            targetView.setTag(BTN_BET_TAG_KEY_TEAM, team);
            targetView.setTag(BTN_BET_TAG_KEY_PL, commonPl);

            // hasLeftText decides whether the price goes to the right text, beside a label, or to
            // the centre. Either way the price is reformatted, for example "0.9" → "0.90".
            if(hasLeftText) {
                ((TextView) targetView.findViewById(R.id.tvTsGameBetRight)).setText(df.format(Double.parseDouble(commonPl)));
            }
            else{
                ((TextView) targetView.findViewById(R.id.tvTsGameBetCenter)).setText(df.format(Double.parseDouble(commonPl)));
            }

            targetView.setOnClickListener(btnBetOnClick);
            targetView.setOnTouchListener(btnBetOnTouch);
        }
    }

    /**
     * The cart map is keyed by game id, so only one cart entry per game is checked. The button
     * counts as selected when that entry matches team, aid, id, play and cc. A selected button
     * gets the selection background and is stored on the cart item. Text colours are reset first
     * in every case, and the same map is written back.
     */
    private boolean checkTargetViewIsSelect(View targetView, TSOddsDetail oddsDetail, String team, String pl){
        boolean isSelect = false;
        LinkedHashMap<String, TSCartItem> cartMap = tsGamesDataCenter.getCartMap();
        ((TextView)targetView.findViewById(R.id.tvTsGameBetRight)).setTextColor(ContextCompat.getColor(context, R.color.colorBlack));
        ((TextView)targetView.findViewById(R.id.tvTsGameBetCenter)).setTextColor(ContextCompat.getColor(context, R.color.colorBlack));
        ((TextView)targetView.findViewById(R.id.tvTsGameBetLeft)).setTextColor(ContextCompat.getColor(context, R.color.color_888));

        if(cartMap.containsKey(oddsDetail.getGid())){
            TSCartItem cartItem = cartMap.get(oddsDetail.getGid());
            if(cartItem.getBetTeam().equals(team)
                    && cartItem.getOddDetail().getAid().equals(oddsDetail.getAid())
                    && cartItem.getOddDetail().getId().equals(oddsDetail.getId())
                    && cartItem.getOddDetail().getPlay().equals(oddsDetail.getPlay())
                    && cartItem.getOddDetail().getCc() == oddsDetail.getCc()
            ){
                isSelect = true;
                targetView.setBackgroundColor(ContextCompat.getColor(context, R.color.color_ffdc9c));
                cartItem.setTargetView(targetView);
            }
            else{
                isSelect = false;
                targetView.setBackgroundColor(ContextCompat.getColor(context, R.color.colorWhite));
            }
        }
        else{
            targetView.setBackgroundColor(ContextCompat.getColor(context, R.color.colorWhite));
        }

        tsGamesDataCenter.putCartMap(cartMap);
        return isSelect;
    }

    /**
     * Compares this button's price with the last one stored under the key aid+gid+id+play+team. A
     * selected button is left alone. With the same rfpk, a lower price (for example "0.95" →
     * "0.90") turns the button green with white text, a higher price changes nothing, and an equal
     * price resets it to white. A changed rfpk highlights the button only if its left label has
     * text.
     */
    private void  checkTargetViewIsUpdate(Boolean isSelect, View targetView, TSOddsDetail oddsDetail, String team, String pl){
        if(isSelect) return;

        boolean isUpdate = false;
        Map<String, PkPlItem> oldParamMap = tsGamesDataCenter.getOldPkPlMap();
        String key = oddsDetail.getAid() + oddsDetail.getGid() + oddsDetail.getId() + oddsDetail.getPlay() + team;
        if(oldParamMap.containsKey(key)){
            PkPlItem oldItem = oldParamMap.get(key);
            if(oldItem.getPk().equals(oddsDetail.getRfpk())){
                Double oldPl = Double.parseDouble(oldItem.getPl());
                Double newPl = Double.parseDouble(pl);
                if(oldPl > newPl) {
                    isUpdate = true;
                    targetView.setBackgroundColor(ContextCompat.getColor(context, R.color.color_70c26d));
                    ((TextView) targetView.findViewById(R.id.tvTsGameBetRight)).setTextColor(ContextCompat.getColor(context, R.color.colorWhite));
                    ((TextView) targetView.findViewById(R.id.tvTsGameBetCenter)).setTextColor(ContextCompat.getColor(context, R.color.colorWhite));
                    ((TextView) targetView.findViewById(R.id.tvTsGameBetLeft)).setTextColor(ContextCompat.getColor(context, R.color.colorWhite));
                }
                else if(oldPl < newPl) {
                    isUpdate = false;
                }
                else{
                    isUpdate = false;
                    targetView.setBackgroundColor(ContextCompat.getColor(context, R.color.colorWhite));
                }
            }
            else{
                //盤值有改變
                //閃爍提示
                int leftTVTextSize = ((TextView) targetView.findViewById(R.id.tvTsGameBetLeft)).getText().length();
                if(leftTVTextSize>0){
                    targetView.setBackgroundColor(ContextCompat.getColor(context, R.color.color_ffdc9c));
                    isUpdate = true;
                }
            }

            // When a highlight was applied, pending callbacks and messages are removed from the
            // view's handler. A runnable is then posted that re-runs checkTargetViewIsSelect after
            // 10000 ms, which restores the normal or selected look.
            if(isUpdate){
                if(targetView.getHandler()!=null){
                    targetView.getHandler().removeCallbacksAndMessages(null);
                }

                targetView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        checkTargetViewIsSelect(targetView, oddsDetail, team, pl);
                    }
                }, 10000);
            }
        }

        // The current rfpk and price are stored on every call, including the first sighting of a
        // key, so the next call compares against this one.
        oldParamMap.put(key, new PkPlItem(oddsDetail.getRfpk(), pl));
        tsGamesDataCenter.putOldPkPlMap(oldParamMap);
    }

    /**
     * Styles a team name in place and returns the same SpannableString. The first team-mid marker
     * gets a red span three characters long. Each "[...]" pair, brackets included, gets grey text
     * at 0.9 size.
     */
    private SpannableString convertTeamNameStr(SpannableString teamText){
        String originTeamStr = teamText.toString();

        int middainIndexOf = originTeamStr.indexOf(context.getString(R.string.ts_multi_record_team_mid));

        if(middainIndexOf != -1){
            teamText.setSpan(new ForegroundColorSpan(Color.RED), middainIndexOf, middainIndexOf+3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        int leftQuotationIndexOf  = originTeamStr.indexOf("[", 0);
        int rightQuotationIndexOf = originTeamStr.indexOf("]", 0);

        // The loop walks bracket pairs in order. For "Team [A] [B]" it styles 5..8, then searches
        // '[' from 7 to find 9 and ']' from 8 to find 11, styles 9..12, and stops when no further
        // '[' exists. A ']' before the next '[' also ends the loop.
        while (leftQuotationIndexOf != -1){
            if(leftQuotationIndexOf != -1 && rightQuotationIndexOf != -1){
                if(leftQuotationIndexOf > rightQuotationIndexOf) break;
                teamText.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.color_777)),
                        leftQuotationIndexOf, rightQuotationIndexOf+1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                teamText.setSpan(new RelativeSizeSpan(0.9f),
                        leftQuotationIndexOf, rightQuotationIndexOf+1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                leftQuotationIndexOf = originTeamStr.indexOf("[", rightQuotationIndexOf);
                rightQuotationIndexOf = originTeamStr.indexOf("]", rightQuotationIndexOf+1);
            }
            else{
                //沒有對應的]時停止
                break;
            }
        }

        return teamText;
    }

    /**
     * Callbacks the hosting screen implements. MoreClickListener gets the two parts of the item
     * key, BetBtnClickListener gets the values read from the button tags, and GotoWebView gets the
     * live-data flag and the game.
     */
    public interface OnItemClickListener {
        void MoreClickListener(String gameId, String moreText);
        void BetBtnClickListener(View view, TSOddsDetail tsOddsDetail, String team, String pl);
        void GotoWebView(boolean isLive, TSGameDetail tsGameDetail);
    }

    /**
     * Looks up every header child view once per holder, so binds only set values and never search
     * the tree.
     */
    public static class GameViewHolder extends RecyclerView.ViewHolder {

        private LinearLayout linearTsGameListTopBackground;
        private AppCompatImageView imgTsGameInfo;
        private TextView tvTsGameListTopTime;
        private TextView tvTsGameListTopMasterTeam;
        private TextView tvTsGameListTopMasterPitcher;
        private RelativeLayout rlTsGameListTopCenterUnit;
        private TextView tvTsGameListTopCenterVS;
        private RelativeLayout rlTsGameListTopCenterScore;
        private TextView tvScoreLeft;
        private TextView tvScoreRight;
        private TextView tvTsGameListTopGuestTeam;
        private TextView tvTsGameListTopGuestPitcher;
        private TextView tvTsGameListTopMore;

        public GameViewHolder(@NonNull View itemView){

            super(itemView);

            linearTsGameListTopBackground = itemView.findViewById(R.id.linearTsGameListTopBackground);
            imgTsGameInfo = itemView.findViewById(R.id.imgTsGameInfo);
            tvTsGameListTopTime = itemView.findViewById(R.id.tvTsGameListTopTime);
            tvTsGameListTopMasterTeam = itemView.findViewById(R.id.tvTsGameListTopMasterTeam);
            tvTsGameListTopMasterPitcher = itemView.findViewById(R.id.tvTsGameListTopMasterPitcher);
            rlTsGameListTopCenterUnit = itemView.findViewById(R.id.rlTsGameListTopCenterUnit);
            tvTsGameListTopCenterVS = itemView.findViewById(R.id.tvTsGameListTopCenterVS);
            rlTsGameListTopCenterScore = itemView.findViewById(R.id.rlTsGameListTopCenterScore);
            tvScoreLeft = itemView.findViewById(R.id.tvScoreLeft);
            tvScoreRight = itemView.findViewById(R.id.tvScoreRight);
            tvTsGameListTopGuestTeam = itemView.findViewById(R.id.tvTsGameListTopGuestTeam);
            tvTsGameListTopGuestPitcher = itemView.findViewById(R.id.tvTsGameListTopGuestPitcher);
            tvTsGameListTopMore = itemView.findViewById(R.id.tvTsGameListTopMore);
        }

        /**
         * Hidden rows get GONE plus zero width and height, so they take no space. Showing a row
         * restores wrap-content height and full width. The cast relies on the row having
         * RecyclerView layout params, which it gets from being inflated against the RecyclerView
         * parent.
         */
        public void setVisibility(boolean visible){
            RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) itemView.getLayoutParams();

            if(visible){
                layoutParams.height = RecyclerView.LayoutParams.WRAP_CONTENT;
                layoutParams.width = RecyclerView.LayoutParams.MATCH_PARENT;
                itemView.setVisibility(View.VISIBLE);
            }else{
                itemView.setVisibility(View.GONE);
                layoutParams.width = 0;
                layoutParams.height = 0;
            }
            itemView.setLayoutParams(layoutParams);
        }
    }

    /**
     * Holds the normal and rollball button sets plus their SY blocks. setOddsViewContent shows at
     * most one main set and its matching SY block.
     */
    public static class OddsViewHolder extends RecyclerView.ViewHolder {

        private LinearLayout linearNormalSet;
        private LinearLayout linearRollballSet;
        private LinearLayout linearNormalSYSet;
        private LinearLayout linearRollballSYSet;

        public OddsViewHolder(@NonNull View itemView){
            super(itemView);
            linearNormalSet = itemView.findViewById(R.id.vsNormalSet);
            linearRollballSet = itemView.findViewById(R.id.vsRollballSet);
            linearNormalSYSet = itemView.findViewById(R.id.vsNormalSYSet);
            linearRollballSYSet = itemView.findViewById(R.id.vsRollballSYSet);
        }

        /**
         * Collapses or restores the odds row the same way GameViewHolder.setVisibility does for
         * headers.
         */
        public void setVisibility(boolean visible){
            RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) itemView.getLayoutParams();

            if(visible){
                layoutParams.height = RecyclerView.LayoutParams.WRAP_CONTENT;
                layoutParams.width = RecyclerView.LayoutParams.MATCH_PARENT;
                itemView.setVisibility(View.VISIBLE);
            }else{
                itemView.setVisibility(View.GONE);
                layoutParams.width = 0;
                layoutParams.height = 0;
            }
            itemView.setLayoutParams(layoutParams);
        }
    }
}
