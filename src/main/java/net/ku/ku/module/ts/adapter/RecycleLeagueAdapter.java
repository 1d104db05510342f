/*
 * Feeds a RecyclerView with a flat list of league, game and odds rows copied from the
 * TSGamesDataCenter singleton, where tapping a league row inserts or removes that league's
 * sub-items in place. setDatas copies the data center's current item list into the synchronized
 * datas list, and the caller then notifies the adapter. Each row's view type comes from its
 * TSOddsItem. Binding looks up league and game details in the data center by the row's item key,
 * while odds rows hand the key to OddsViewHolder. Game header rows change their colours, time
 * text, score, red cards and icon according to the data center's mode and game type. Bet buttons,
 * the more-odds row and the video/live icon all report through one OnItemClickListener.
 */
package net.ku.ku.module.ts.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import net.ku.ku.R;
import net.ku.ku.module.ts.TSMainActivity;
import net.ku.ku.module.ts.adapter.viewHolder.BetBaseViewHolder;
import net.ku.ku.module.ts.adapter.viewHolder.OddsViewHolder;
import net.ku.ku.module.ts.data.TSGameDetail;
import net.ku.ku.module.ts.data.TSGamesDataCenter;
import net.ku.ku.module.ts.data.TSGamesDataCenter.Mode;
import net.ku.ku.module.ts.data.TSLeagueDetail;
import net.ku.ku.module.ts.data.TSOddsDetail;
import net.ku.ku.module.ts.data.TSOddsItem;
import net.ku.ku.module.ts.value.BallTyp;
import net.ku.ku.value.Constant;

public class RecycleLeagueAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The rows on screen, in display order. Besides setDatas, it changes on each league expand or
     * collapse, which inserts a league's sub-items right after it or removes them. The
     * synchronized wrapper locks single calls such as get, add, removeAll and addAll, but not a
     * sequence of them.
     */
    private final List<TSOddsItem> datas = Collections.synchronizedList(new ArrayList<>(0));
    private Context context;

    private RecyclerView recyclerView;
    private LayoutInflater layoutInflater;
    private OnItemClickListener listener;
    private TSGamesDataCenter tsGamesDataCenter;
    /**
     * oriSdf parses incoming start times and tarSdf rewrites them as month-day, a line break, then
     * hour:minute. Only changeDateFormat uses them.
     */
    private SimpleDateFormat oriSdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.CHINA);
    private SimpleDateFormat tarSdf = new SimpleDateFormat("MM-dd\nHH:mm", Locale.CHINA);
    public RecycleLeagueAdapter(Context context, RecyclerView recyclerView) {
        this.context = context;
        this.recyclerView = recyclerView;
        this.layoutInflater = LayoutInflater.from(context);
        tsGamesDataCenter = TSGamesDataCenter.getInstance();
    }

    /**
     * The stored listener receives bet, more-odds and web-view callbacks. The bet path in
     * onCreateViewHolder calls it without a null check, so it must be set before any odds row can
     * be tapped.
     */
    public void setItemClickListener(OnItemClickListener listener_, OnExpandListener expandListener) {
        listener = listener_;
    }

    @Override
    public int getItemViewType(int position) {
        // With an empty list the adapter still reports one row, and that placeholder row has view
        // type ITEM_TYPE_NULL, which inflates the empty-state layout.
        if (datas.size() > 0) {
            // RecyclerView only asks for positions below getItemCount, which equals datas.size()
            // once the list is non-empty. A null entry falls back to the empty-state type.
            TSOddsItem tsOddsItem = datas.get(position);
            if (tsOddsItem != null) {
                return tsOddsItem.getItemType();
            }
        }
        return TSOddsItem.ITEM_TYPE_NULL;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Maps each view type to its layout and holder. The empty-state layout reuses
        // LeagueViewHolder; findViewById returns null for any id that layout lacks, and
        // onBindViewHolder never binds league content into that row.
        RecyclerView.ViewHolder holder = null;
        View view;
        switch (viewType) {
            case TSOddsItem.ITEM_TYPE_LEAGUE:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.ts_item_view_alliance, parent, false);
                holder = new LeagueViewHolder(view);
                break;
            case TSOddsItem.ITEM_TYPE_GAME:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.ts_item_view_game_top, parent, false);
                holder = new GameViewHolder(view);
                break;
            case TSOddsItem.ITEM_TYPE_ODDS:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.ts_item_view_game_content_normal, parent, false);
                // Bet taps inside an odds row are forwarded unchanged to the adapter-level
                // listener.
                holder = new OddsViewHolder(view, context, new BetBaseViewHolder.OnItemClickListener() {
                    @Override
                    public void BetBtnClickListener(View view, TSOddsDetail tsOddsDetail, String ptype, String wtype) {
                        listener.BetBtnClickListener(view, tsOddsDetail, ptype, wtype);
                    }
                });
                break;
            case TSOddsItem.ITEM_TYPE_NULL:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.ts_item_view_null, parent, false);
                holder = new LeagueViewHolder(view);
                break;
            default:
                break;
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
        // Stays empty for the placeholder row or a null entry, and the bind helpers then find no
        // league or game for it.
        String itemKey = "";
        if (datas.size() > 0) {
            TSOddsItem tsOddsItem = datas.get(position);
            if (tsOddsItem != null) {
                itemKey = tsOddsItem.getItemKey();
                tsOddsItem.getShowChilds();
            }
        }
        // Switches on the holder's own view type, so each cast matches the holder class that
        // onCreateViewHolder created for that type.
        switch (viewHolder.getItemViewType()) {
            case TSOddsItem.ITEM_TYPE_LEAGUE:
                setLeagueViewContent((LeagueViewHolder) viewHolder, position, itemKey);
                break;
            case TSOddsItem.ITEM_TYPE_GAME:
                setGameViewContent((GameViewHolder) viewHolder, itemKey);
                break;
            case TSOddsItem.ITEM_TYPE_ODDS:
                ((OddsViewHolder) viewHolder).bindData(itemKey);
                // Only the last row of the list shows the extra bottom space. Because llSpace is
                // set in both branches, a recycled holder that moves away from the end hides it
                // again.
                if (position == datas.size() -1) {
                    ((OddsViewHolder)viewHolder).llSpace.setVisibility(View.VISIBLE);
                } else {
                    ((OddsViewHolder)viewHolder).llSpace.setVisibility(View.GONE);
                }
                break;
            case TSOddsItem.ITEM_TYPE_NULL:
                break;
            default:
                break;
        }

    }

    @Override
    public int getItemCount() {
        if (datas.size() > 0) {
            return datas.size();
        }
        return 1;
    }


    /**
     * Takes the league name from the data center's league map by item key and shows an empty
     * string when the key is unknown. The click lambda captures this bind's position. That stays
     * correct because every expand or collapse calls notifyDataSetChanged, which rebinds every row
     * and recaptures positions.
     */
    public void setLeagueViewContent(LeagueViewHolder holder, int position, String itemKey) {
        TSLeagueDetail tsLeagueDetail = tsGamesDataCenter.getLeagueDetailMap().get(itemKey);
        String name = "";
        if (tsLeagueDetail != null) {
            name = tsLeagueDetail.getAnqc();
        }
        holder.tvTsAllianceName.setText(name);

        holder.rlTsGameListAllianceMain.setOnClickListener((v) -> {
            clickTsGameListAllianceMain(holder, position);
        });

        // The arrow image follows the item's showChilds flag on every bind, so recycled holders
        // don't keep another league's arrow state.
        if (position >= 0 && position < datas.size()) {
            TSOddsItem tsOddsItem = datas.get(position);
            if (tsOddsItem == null) {
                return;
            }
            if (holder.imgArrow != null) {
                holder.imgArrow.setImageResource(tsOddsItem.getShowChilds() ? R.drawable.icon_arrow_collapse : R.drawable.icon_arrow_expand);
            }
            // A league row with no name is hidden, but it still keeps its slot in the list.
            if(name == null || name.isEmpty()){
                holder.itemView.setVisibility(View.GONE);
            }else{
                holder.itemView.setVisibility(View.VISIBLE);
            }
        }
    }

    // click
    public void clickTsGameListAllianceMain(LeagueViewHolder holder, int position) {
        // Toggles a league between expanded and collapsed. For example, a league at position 3
        // with four sub-items puts them at positions 4 to 7 when expanded; collapsing removes them
        // again. notifyDataSetChanged is used because every later position shifts. Indexes outside
        // the list and null entries are ignored.
        if (position >= 0 && position < datas.size()) {
            TSOddsItem tsOddsItem = datas.get(position);
            if (tsOddsItem == null) {
                return;
            }
            Constant.LOGGER_TS.debug("tsOddsItem:{} position:{} getChildCount:{} itemkey:{}",
                    tsOddsItem, position, tsOddsItem.getChildCount(), tsOddsItem.getItemKey());
            if (tsOddsItem.getShowChilds()) {
                tsOddsItem.setShowChilds(false);
                if (holder != null && holder.imgArrow != null) {
                    holder.imgArrow.setImageResource(R.drawable.icon_arrow_expand);
                }
                // removeAll drops every element equal to one in the sub-list, wherever it sits in
                // datas.
                List<TSOddsItem> subList = tsOddsItem.getSubList();
                if (subList != null) {
                    datas.removeAll(subList);
                }
                notifyDataSetChanged();
            } else {
                tsOddsItem.setShowChilds(true);
                if (holder != null && holder.imgArrow != null) {
                    holder.imgArrow.setImageResource(R.drawable.icon_arrow_collapse);
                }
                List<TSOddsItem> subList = tsOddsItem.getSubList();
                if (subList != null) {
                    // Inserting at position + 1 puts the sub-items directly under their league
                    // row.
                    datas.addAll(position + 1, subList);
                }
                notifyDataSetChanged();
            }
        }
    }

    private void setGameViewContent(GameViewHolder holder, String itemKey) {
        // If the key resolves to no game, the method returns before touching any view, so the
        // holder keeps whatever it showed last.
        TSGameDetail tsGameDetail = tsGamesDataCenter.getGameByItemKey(itemKey);
        if (tsGameDetail == null) {
            return;
        }
        Integer moreCount = tsGameDetail.getMore(); //隱藏盤
        List<TSOddsDetail> tsOddsDetails = tsGameDetail.getOdds(); //原始盤

        if (0 == tsOddsDetails.size() && 0 == moreCount) {

        }

        final String gameId = tsGameDetail.getGid();

        // The header background colour depends only on whether the data center is in ZD mode.
        if (TSGamesDataCenter.getInstance().getMode() == Mode.ZD) {
            holder.linearTsGameListTopBackground.setBackgroundColor(ContextCompat.getColor(context, R.color.color_ffeeee));
        } else {
            holder.linearTsGameListTopBackground.setBackgroundColor(ContextCompat.getColor(context, R.color.color_d5ebff));
        }

        holder.tvTsGameListTopTime.setTextColor(ContextCompat.getColor(context, R.color.color_777));


        // Outside ZD mode the time line shows the formatted start time from getGd. In ZD mode it
        // shows the live status, which is read differently for each ball type.
        if (TSGamesDataCenter.getInstance().getMode() != Mode.ZD) {
            holder.tvTsGameListTopTime.setText(changeDateFormat(tsGameDetail.getGd()));
            holder.tvTsGameListTopTime.setTextColor(ContextCompat.getColor(context, R.color.color_777));
        } else {

            // The ball type is resolved from the data center's game type string, not from the game
            // itself.
            BallTyp ballTyp = BallTyp.getEnum(TSGamesDataCenter.getInstance().getGameType());
            Constant.LOGGER_TS.debug("get ballType: {}", TSGamesDataCenter.getInstance().getGameType());

            switch (ballTyp) {
                case Soccer:
                case WorldCup:
                case FiveBigLeague:
                case ChampionsLeague:
                    holder.tvTsGameListTopTime.setTextColor(ContextCompat.getColor(context, R.color.color_FF0000));
                    Constant.LOGGER_TS.debug("tsGameTime: {}, sts: {}", tsGameDetail.getGtg(), tsGameDetail.getGqsj());
                    String zbw = tsGameDetail.getGtg();
                    // Text is set only for codes "0" to "3" (see the existing comments). Any other
                    // code leaves the text from the previous bind but still applies the red colour
                    // set above.
                    switch (zbw) {
                        case "0": //***滾球
                            holder.tvTsGameListTopTime.setText(R.string.ts_game_detail_header_rollball);
                            break;
                        case "1": //***上半場   xx分，sts為分鐘.
                            holder.tvTsGameListTopTime.setText(context.getString(R.string.ts_game_detail_header_up) + " " + tsGameDetail.getGqsj() + "'");
                            break;
                        case "2": //***下半場   xx分
                            holder.tvTsGameListTopTime.setText(context.getString(R.string.ts_game_detail_header_down) + " " + tsGameDetail.getGqsj() + "'");
                            break;
                        case "3": //***中場
                            holder.tvTsGameListTopTime.setText(R.string.ts_game_detail_header_zhongchang);
                            break;
                        default:
                            break;
                    }
                    break;
                case Baseball:
                    Constant.LOGGER_TS.debug("tsGameTime: {}", tsGameDetail.getGtg());
                    String zbw_100 = tsGameDetail.getGtg();
                    if (zbw_100 != null) {
                        // getGtg is parsed as a half-inning count. For example, 5 gives ceil(5 /
                        // 2.0) = 3 and 5 % 2 = 1, so the line shows "3" plus the up string; 4
                        // gives 2 and 0, so it shows "2" plus the down string. Zero or a negative
                        // value shows the roll-ball text instead.
                        int inning = Integer.parseInt(tsGameDetail.getGtg());
                        if (inning > 0) {
                            int i = (int) Math.ceil(inning / 2.0);
                            int j = inning % 2;
                            holder.tvTsGameListTopTime.setTextColor(ContextCompat.getColor(context, R.color.color_FF0000));
                            holder.tvTsGameListTopTime.setText(i + " " + (j == 1 ? context.getString(R.string.ts_game_detail_header_up) : context.getString(R.string.ts_game_detail_header_down)));
                        } else {
                            holder.tvTsGameListTopTime.setTextColor(ContextCompat.getColor(context, R.color.color_FF0000));
                            holder.tvTsGameListTopTime.setText(R.string.ts_game_detail_header_rollball);
                        }
                    } else {
                        holder.tvTsGameListTopTime.setTextColor(ContextCompat.getColor(context, R.color.color_FF0000));
                        holder.tvTsGameListTopTime.setText(R.string.ts_game_detail_header_rollball);
                    }

                    break;
                case Basketball:
                case WorldCupBasketBall:
                    // A null sta means there is no live state, so the start time is shown in grey.
                    String sta = tsGameDetail.getSta();

                    if (sta == null) {
                        holder.tvTsGameListTopTime.setTextColor(ContextCompat.getColor(context, R.color.color_777));
                        holder.tvTsGameListTopTime.setText(changeDateFormat(tsGameDetail.getGd()));
                    } else {
                        String Sts_300 = tsGameDetail.getRmt(); //籃球/美式足球/籃足球 專有時間資訊

                        // A clock value of "00:00" is replaced by the end string, and a value
                        // already equal to the end string is kept as it is.
                        if (Sts_300.equals("00:00")) { //籃球. 標準賽程與滾球賽程 Sts為00:00時，顯示完場
                            Sts_300 = context.getString(R.string.ts_game_detail_header_end);
                        } else if (Sts_300.equals(context.getString(R.string.ts_game_detail_header_end))) { //美式足球
                            Sts_300 = context.getString(R.string.ts_game_detail_header_end);
                        }

                        // An empty sta also falls back to the grey start time. Otherwise the code
                        // is mapped to a label, and codes not listed fall to the roll-ball text.
                        if (!tsGameDetail.getSta().isEmpty()) {
                            String gameTime = "";

                            switch (tsGameDetail.getSta()) {
                                case "1": //中場
                                    gameTime = context.getString(R.string.ts_game_detail_header_zhongchang);
                                    break;
                                case "2": //中斷
                                    gameTime = context.getString(R.string.ts_game_detail_header_zhongduan);
                                    break;
                                case "11": //时段 上半场
                                    gameTime = "1H\n" + Sts_300;
                                    break;
                                case "12": //时段 下半场
                                    gameTime = "2H\n" + Sts_300;
                                    break;
                                case "21": //时段 第一节
                                    gameTime = "Q1\n" + Sts_300;
                                    break;
                                case "22": //时段 第二节
                                    gameTime = "Q2\n" + Sts_300;
                                    break;
                                case "23": //时段 第三节
                                    gameTime = "Q3\n" + Sts_300;
                                    break;
                                case "24": //时段 第四节
                                    gameTime = "Q4\n" + Sts_300;
                                    break;
                                default:
                                    gameTime = context.getString(R.string.ts_game_detail_header_rollball);
                                    break;
                            }

                            // Only the first two characters are coloured red. For "Q1\n" followed
                            // by the clock, that is the "Q1" prefix, and the clock keeps the
                            // default colour.
                            SpannableString spannableString = new SpannableString(gameTime);
                            spannableString.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.color_FF0000)), 0, 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            holder.tvTsGameListTopTime.setText(spannableString);
                        } else {
                            holder.tvTsGameListTopTime.setTextColor(ContextCompat.getColor(context, R.color.color_777));
                            holder.tvTsGameListTopTime.setText(changeDateFormat(tsGameDetail.getGd()));
                        }
                    }
                    break;

                default:
                    holder.tvTsGameListTopTime.setTextColor(ContextCompat.getColor(context, R.color.color_777));
                    holder.tvTsGameListTopTime.setText(changeDateFormat(tsGameDetail.getGd()));
                    break;
            }

        }

        //主客隊伍名稱
        SpannableString teamA;
        SpannableString teamB;
        boolean teamAisSpt = false;
        boolean teamBisSpt = false;

        // When getZc() is 2, the ts_multi_record_team_mid string is appended to the home name, and
        // convertTeamNameStr later colours that string red.
        if (tsGameDetail.getZc() == 2) { //負的圖
            teamA = new SpannableString(tsGameDetail.getTa() + context.getString(R.string.ts_multi_record_team_mid));
        } else {
            teamA = new SpannableString(tsGameDetail.getTa());
        }

        teamB = new SpannableString(tsGameDetail.getTb());

        // Decides which team name is drawn in blue. If getZc() is 1 or 2, the home team is blue
        // when getRf3() is 0. For any other getZc(), the home team is blue when getRf3() is
        // non-zero.
        if (tsGameDetail.getZc() == 1 || tsGameDetail.getZc() == 2) {
            if (tsGameDetail.getRf3() == 0) {
                teamAisSpt = true;
            }
        } else if (tsGameDetail.getRf3() != 0) {
            teamAisSpt = true;
        }

        // The guest flag is always the opposite of the home flag, so exactly one team name is
        // drawn in blue.
        teamBisSpt = !teamAisSpt;

        holder.tvTsGameListTopMasterTeam.setText(convertTeamNameStr(teamA, teamAisSpt));
        holder.tvTsGameListTopGuestTeam.setText(convertTeamNameStr(teamB, teamBisSpt));

        //主客隊投手
        holder.tvTsGameListTopMasterPitcher.setVisibility(View.GONE);
        holder.tvTsGameListTopMasterPitcher.setText("");

        holder.tvTsGameListTopGuestPitcher.setVisibility(View.GONE);
        holder.tvTsGameListTopGuestPitcher.setText("");

        // Pitchers are shown only for baseball, after the lines above have hidden and cleared both
        // pitcher views for recycled holders. Each value is split on the literal "||" (escaped
        // because split takes a regex) and needs at least two parts. The part at
        // TSMainActivity.INDEX_OF_MULTI_LAUNAGE is shown only when it is non-empty.
        if (tsGamesDataCenter.getGameType().equals(BallTyp.Baseball.toString())) {
            if (tsGameDetail.getNc() != null && !tsGameDetail.getNc().isEmpty()) {
                String[] spValue = tsGameDetail.getNc().split("\\|\\|");
                if (spValue.length >= 2 && !spValue[TSMainActivity.INDEX_OF_MULTI_LAUNAGE].isEmpty()) {
                    holder.tvTsGameListTopMasterPitcher.setText(spValue[TSMainActivity.INDEX_OF_MULTI_LAUNAGE]);
                    holder.tvTsGameListTopMasterPitcher.setVisibility(View.VISIBLE);
                }
            }

            if (tsGameDetail.getNd() != null && !tsGameDetail.getNd().isEmpty()) {
                String[] spValue = tsGameDetail.getNd().split("\\|\\|");
                if (spValue.length >= 2 && !spValue[TSMainActivity.INDEX_OF_MULTI_LAUNAGE].isEmpty()) {
                    holder.tvTsGameListTopGuestPitcher.setText(spValue[TSMainActivity.INDEX_OF_MULTI_LAUNAGE]);
                    holder.tvTsGameListTopGuestPitcher.setVisibility(View.VISIBLE);
                }
            }
        }

        // 紅牌
        if (tsGamesDataCenter.getMode() == Mode.ZD &&
                (tsGamesDataCenter.getGameType().equals(BallTyp.Soccer.toString()) ||
                        tsGamesDataCenter.getGameType().equals(BallTyp.ChampionsLeague.toString()) ||
                        tsGamesDataCenter.getGameType().equals(BallTyp.FiveBigLeague.toString()) ||
                        tsGamesDataCenter.getGameType().equals(BallTyp.WorldCup.toString()))) {

            // Red-card counts default to "0" when the field is null or empty. For example, getRa()
            // "2" and getRb() "0" draw two icons on the home side and leave the guest container
            // visible but empty.
            String zjhp = "0";
            String yjhp = "0";

            if (tsGameDetail.getRa() != null && tsGameDetail.getRa().length() != 0) {
                zjhp = tsGameDetail.getRa();
            }

            if (tsGameDetail.getRb() != null && tsGameDetail.getRb().length() != 0) {
                yjhp = tsGameDetail.getRb();
            }

            if (Integer.parseInt(zjhp) > 0 || Integer.parseInt(yjhp) > 0) {

                holder.linearRedCardMaster.setVisibility(View.VISIBLE);
                holder.linearRedCardGuest.setVisibility(View.VISIBLE);

                // Both containers are emptied before icons are added, so rebinding a recycled
                // holder does not stack new icons on top of old ones.
                holder.linearRedCardMaster.removeAllViews();
                holder.linearRedCardGuest.removeAllViews();

                // Each card icon is a square whose side comes from the _6sdp dimension, converted
                // to whole pixels.
                int w = (int) (context.getResources().getDimension(R.dimen._6sdp));
                for (int j = 0; j < Integer.parseInt(zjhp); j++) {
                    AppCompatImageView imageView = new AppCompatImageView(context);
                    imageView.setImageResource(R.drawable.ts_svg_ic_icon_fraction);
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(w, w);
                    imageView.setLayoutParams(layoutParams);

                    holder.linearRedCardMaster.addView(imageView);
                }

                for (int j = 0; j < Integer.parseInt(yjhp); j++) {
                    AppCompatImageView imageView = new AppCompatImageView(context);
                    imageView.setImageResource(R.drawable.ts_svg_ic_icon_fraction);
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(w, w);
                    imageView.setLayoutParams(layoutParams);

                    holder.linearRedCardGuest.addView(imageView);
                }

            } else {
                holder.linearRedCardMaster.setVisibility(View.GONE);
                holder.linearRedCardGuest.setVisibility(View.GONE);
            }

        } else {
            holder.linearRedCardMaster.setVisibility(View.GONE);
            holder.linearRedCardGuest.setVisibility(View.GONE);
        }

        // 比分和vs
        holder.tvTsGameListTopCenterVS.setVisibility(View.VISIBLE);
        // The default state is VS shown and score hidden, set on every bind so a recycled holder
        // doesn't keep another game's score. Only the ZD branches below switch to the score.
        holder.rlTsGameListTopCenterScore.setVisibility(View.GONE);

        if (TSGamesDataCenter.getInstance().getMode() == Mode.ZD) {

            // Soccer-type games show a score only when getJzf() is 1. Otherwise the VS default
            // stays.
            if (tsGameDetail.getJzf() == 1 && // 即時比分
                    (tsGamesDataCenter.getGameType().equals(BallTyp.Soccer.toString()) ||
                    tsGamesDataCenter.getGameType().equals(BallTyp.WorldCup.toString()) ||
                    tsGamesDataCenter.getGameType().equals(BallTyp.FiveBigLeague.toString()) ||
                    tsGamesDataCenter.getGameType().equals(BallTyp.ChampionsLeague.toString()))) {

                holder.tvTsGameListTopCenterVS.setVisibility(View.GONE);
                holder.rlTsGameListTopCenterScore.setVisibility(View.VISIBLE);

                // getFg() is passed to getScore as the colour choice: 1 colours the home score, 2
                // colours the guest score, and any other value colours neither.
                int fg = 0;
                if (tsGameDetail.getFg() == 1) {
                    fg = 1;
                } else if (tsGameDetail.getFg() == 2) {
                    fg = 2;
                }

                String zjzf = "0";
                String yjzf = "0";

                if (tsGameDetail.getZjzf() != null) {
                    zjzf = "" + tsGameDetail.getZjzf();
                }

                if (tsGameDetail.getYjzf() != null) {
                    yjzf = "" + tsGameDetail.getYjzf();
                }

                // Negative scores are shown as 0; for example, "-1" becomes "0". A non-numeric
                // value makes Integer.parseInt throw here.
                if (Integer.parseInt(zjzf) < 0) {
                    zjzf = "0";
                }

                if (Integer.parseInt(yjzf) < 0) {
                    yjzf = "0";
                }

                holder.tvScoreLeft.setText(getScore(zjzf, yjzf, fg));

            } else if (tsGamesDataCenter.getGameType().equals(BallTyp.Baseball.toString())) {
                String zjzf = "0";
                String yjzf = "0";

                if (tsGameDetail.getZjzf() != null && tsGameDetail.getZjzf().length() > 0) {
                    zjzf = tsGameDetail.getZjzf();
                }

                if (tsGameDetail.getYjzf() != null && tsGameDetail.getYjzf().length() > 0) {
                    yjzf = tsGameDetail.getYjzf();
                }

                if (Integer.parseInt(zjzf) < 0) {
                    zjzf = "0";
                }

                if (Integer.parseInt(yjzf) < 0) {
                    yjzf = "0";
                }

                holder.tvTsGameListTopCenterVS.setVisibility(View.GONE);
                holder.rlTsGameListTopCenterScore.setVisibility(View.VISIBLE);

                // The higher score is coloured. For example, home "3" and guest "5" give 2, which
                // colours the guest side; equal scores give 0 and colour nothing.
                int colorResult = 0;
                if (Integer.parseInt(zjzf) > Integer.parseInt(yjzf))
                    colorResult = 1;

                if (Integer.parseInt(zjzf) < Integer.parseInt(yjzf))
                    colorResult = 2;
                holder.tvScoreLeft.setText(getScore(zjzf, yjzf, colorResult));

            } else if (tsGamesDataCenter.getGameType().equals(BallTyp.Basketball.toString()) ||
                    tsGamesDataCenter.getGameType().equals(BallTyp.WorldCupBasketBall.toString())) {

                // Basketball shows a score only when both sca and scb are non-empty. Otherwise it
                // sets the VS default again.
                if (tsGameDetail.getSca() != null && tsGameDetail.getSca().length() > 0 &&
                        tsGameDetail.getScb() != null && tsGameDetail.getScb().length() > 0) {

                    holder.tvTsGameListTopCenterVS.setVisibility(View.GONE);
                    holder.rlTsGameListTopCenterScore.setVisibility(View.VISIBLE);

                    String zjzf = "0";
                    String yjzf = "0";

                    if (tsGameDetail.getSca() != null) {
                        zjzf = tsGameDetail.getSca();
                    }

                    if (tsGameDetail.getScb() != null) {
                        yjzf = tsGameDetail.getScb();
                    }

                    if (Integer.parseInt(zjzf) < 0) {
                        zjzf = "0";
                    }

                    if (Integer.parseInt(yjzf) < 0) {
                        yjzf = "0";
                    }

                    int colorResult = 0;
                    if (Integer.parseInt(zjzf) > Integer.parseInt(yjzf))
                        colorResult = 1;

                    if (Integer.parseInt(zjzf) < Integer.parseInt(yjzf))
                        colorResult = 2;

                    holder.tvScoreLeft.setText(getScore(zjzf, yjzf, colorResult));

                } else {
                    holder.tvTsGameListTopCenterVS.setVisibility(View.VISIBLE);
                    holder.rlTsGameListTopCenterScore.setVisibility(View.GONE);
                }
            }

        }

        //多盤tag
        String activitiesTag = tsGameDetail.getZbw();

        boolean isTvImg_100 = false;
        boolean isSingleTv_200 = false;

        //多盤字串 + 單/雙tv or 直播（數據直播）
        int padding = (int) context.getResources().getDimension(R.dimen._8sdp);
        int padding2 = (int) context.getResources().getDimension(R.dimen._5sdp);
        // In DS mode, outside multi-pass, one icon is chosen from three inputs: TV availability,
        // live-data availability and the activity tag.
        if (TSGamesDataCenter.getInstance().getMode() == Mode.DS && !TSGamesDataCenter.getInstance().IsMultiPass()) {

            boolean isTv = false;
            boolean isLive = false;

            // TV requires getRte() to be positive with its lowest bit set. For example, 5 gives 5
            // & 1 = 1, so TV is true; 4 gives 0, so TV is false.
            if (tsGameDetail.getRte() != null && (tsGameDetail.getRte() > 0 && (tsGameDetail.getRte() & 1) == 1)) {
                isTv = true;
            }
            isTvImg_100 = isTv;

            if (tsGameDetail.getKzdp() == 1) { //看直播按鈕,結合數據直播的ICON
                isLive = true;
            }

            // A tag of "ys" or "zd" sets its own icon and clears the single-TV flag. Any other
            // non-empty tag except "none" sets the single-TV flag.
            if (activitiesTag != null && !"none".equals(activitiesTag) && !activitiesTag.isEmpty()) {
                switch (activitiesTag) {
                    case "ys": //ys
                        holder.imgTsGameInfo.setImageResource(R.drawable.ts_svg_ic_icon_data_umbrella);
                        holder.imgTsGameInfo.setPadding(padding, 0, padding, 0);
                        isSingleTv_200 = false;
                        break;
                    case "zd": //zd
                        holder.imgTsGameInfo.setImageResource(R.drawable.ts_svg_ic_icon_data_icgpsautooff);
                        holder.imgTsGameInfo.setPadding(padding, 0, padding, 0);
                        isSingleTv_200 = false;
                        break;
                    default:
                        isSingleTv_200 = true;
                        break;
                }
            } else {
                isSingleTv_200 = false;
            }

            // The chain below sets the final image in this order: TV with single-TV, TV with live,
            // TV alone, single-TV, then live. Glide's load replaces any resource set by the tag
            // switch. When no case matches, the icon is hidden.
            holder.imgTsGameInfo.setVisibility(View.VISIBLE);
            if (isTv && isSingleTv_200) {
                Glide.with(context).load(R.drawable.ts_svg_ic_icon_data_tv).into(holder.imgTsGameInfo);
                holder.imgTsGameInfo.setPadding(0, 0, 0, 0);
            } else if (isTv && isLive) {
                Glide.with(context).load(R.drawable.ts_svg_ic_icon_data_blue_live).into(holder.imgTsGameInfo);
                holder.imgTsGameInfo.setPadding(0, 0, 0, 0);
            } else if (isTv) {
                Glide.with(context).load(R.drawable.ts_svg_ic_icon_data_blue).into(holder.imgTsGameInfo);
                holder.imgTsGameInfo.setPadding(padding2, 0, padding2, 0);
            } else if (isSingleTv_200) {
                Glide.with(context).load(R.drawable.ts_svg_ic_icon_singletv).into(holder.imgTsGameInfo);
                holder.imgTsGameInfo.setPadding(padding2, 0, padding2, 0);
            } else if (isLive) {
                Glide.with(context).load(R.drawable.ts_svg_ic_icon_data_live).into(holder.imgTsGameInfo);
                holder.imgTsGameInfo.setPadding(padding2, 0, padding2, 0);
            } else {
                holder.imgTsGameInfo.setVisibility(View.GONE);
            }
        } else if (TSGamesDataCenter.getInstance().getMode() == Mode.ZD) {
            // In ZD mode only the activity tag decides the icon: "ys" and "zd" get their orange
            // icons, and any other non-empty tag except "none" gets the orange single-TV icon and
            // sets the single-TV flag.
            if (activitiesTag != null && !"none".equals(activitiesTag) && !activitiesTag.isEmpty()) {
                switch (activitiesTag) {
                    case "ys": //ys
                        holder.imgTsGameInfo.setVisibility(View.VISIBLE);
                        holder.imgTsGameInfo.setImageResource(R.drawable.ts_svg_ic_icon_data_umbrella_orange);
                        holder.imgTsGameInfo.setPadding(padding2, 0, padding2, 0);
                        isSingleTv_200 = false;
                        break;
                    case "zd": //zd
                        holder.imgTsGameInfo.setVisibility(View.VISIBLE);
                        holder.imgTsGameInfo.setImageResource(R.drawable.ts_svg_ic_icon_data_icgpsautooff_orange);
                        holder.imgTsGameInfo.setPadding(padding2, 0, padding2, 0);
                        isSingleTv_200 = false;
                        break;
                    default:
                        holder.imgTsGameInfo.setVisibility(View.VISIBLE);
                        holder.imgTsGameInfo.setImageResource(R.drawable.ts_svg_ic_icon_singletv_orange);
                        holder.imgTsGameInfo.setPadding(padding2, 0, padding2, 0);
                        isSingleTv_200 = true;
                        break;
                }
            } else {
                holder.imgTsGameInfo.setVisibility(View.GONE);
                isSingleTv_200 = false;
            }
        } else {
            holder.imgTsGameInfo.setVisibility(View.GONE);
            isSingleTv_200 = false;
        }


        // isTvImg_100 is set only in the DS branch, so in ZD mode a click is enabled only by the
        // single-TV flag and always passes false to GotoWebView.
        if ((isTvImg_100 && TSGamesDataCenter.getInstance().getMode() == Mode.DS) || ((isTvImg_100 || isSingleTv_200) && TSGamesDataCenter.getInstance().getMode() == Mode.ZD)) {
            // 以下連結在webView顯示
            boolean finalIsTvImg = isTvImg_100;
            holder.imgTsGameInfo.setOnClickListener(view -> {
                if (finalIsTvImg) {
                    if (listener != null) {
                        listener.GotoWebView(finalIsTvImg, tsGameDetail);
                    }
                } else {
                    if (listener != null) {
                        listener.GotoWebView(finalIsTvImg, tsGameDetail);
                    }
                }
            });
        } else {
            // The click listener is cleared so a recycled icon can't open the web view for a game
            // bound earlier.
            holder.imgTsGameInfo.setOnClickListener(null);
        }

        //更多盤
        holder.tvTsGameListTopMore.setText(tsGameDetail.getMore() + "+");

        if (TSGamesDataCenter.getInstance().getMode() == Mode.ZD) {
            holder.tvTsGameListTopMore.setBackgroundResource(R.drawable.ts_game_list_top_more_rollball_background_selector);
        } else {
            holder.tvTsGameListTopMore.setBackgroundResource(R.drawable.ts_game_list_top_more_background_selector);
        }

        if (TSGamesDataCenter.getInstance().getMode() == Mode.ZD) {
            holder.tvTsGameListTopMore.setTextColor(ContextCompat.getColor(context, R.color.color_ff686a));
        } else {
            holder.tvTsGameListTopMore.setTextColor(ContextCompat.getColor(context, R.color.color_2680e0));
        }

        // Tapping anywhere on the game row asks the listener for more odds, but only when
        // getMore() is positive.
        holder.tvTsGameListTopMore.setTag(gameId);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null && tsGameDetail.getMore() > 0) {
                    // The item key is split on "<@>". Its first and second parts become the
                    // leagueId and gameId arguments, so the key must contain at least one
                    // separator.
                    String[] split = itemKey.split("<@>");
                    listener.MoreClickListener(split[0], split[1]);
                }
            }
        });

    }

    /**
     * Builds "home - guest" and colours one side red. For example, "12" and "7" give "12 - 7":
     * choice 1 colours indexes 0 to 2 ("12"), and choice 2 colours from 2 + 3 = 5 to the end
     * ("7"). The 3 is the length of " - ".
     */
    private SpannableString getScore(String zjzf, String yjzf, int colorResult) {
        SpannableString content = new SpannableString(zjzf + " - " + yjzf);
        switch (colorResult) {
            case 0:
                break;
            case 1:
                content.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.color_FF0000)),
                        0, zjzf.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                break;
            case 2:
                content.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.color_FF0000)),
                        zjzf.length() + 3, content.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                break;
            default:
                break;
        }
        return content;
    }

    /**
     * Turns a time in oriSdf's pattern into tarSdf's two-line form. On any failure, including a
     * null or malformed input, it logs a warning and returns the input unchanged.
     */
    private String changeDateFormat(String datetime) {
        try {
            datetime = tarSdf.format(oriSdf.parse(datetime));
        } catch (Throwable tr) {
            Constant.LOGGER_TS.warn("date format error", tr);
        }
        return datetime;
    }

    /**
     * Colours the whole name blue when the flag is set and black otherwise. It then paints the
     * team-mid string red and greys and shrinks each bracketed part. The spans are set on the
     * SpannableString passed in, which is also the object returned.
     */
    private SpannableString convertTeamNameStr(SpannableString spannableString, boolean Isspt) {
        String name = spannableString.toString();

        if (Isspt) { //負的圖 藍色
            spannableString.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.color_005ffc)),
                    0, name.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else {
            spannableString.setSpan(new ForegroundColorSpan(Color.BLACK), 0, name.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        // The red span covers three characters starting at the first place the
        // ts_multi_record_team_mid string appears in the name.
        int tempHead = name.indexOf(context.getString(R.string.ts_multi_record_team_mid));
        if (tempHead != -1)
            spannableString.setSpan(new ForegroundColorSpan(Color.RED), tempHead, tempHead+3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);


        //處理名稱[ ]
        int start = name.indexOf("[", 0);
        int end = name.indexOf("]", 0);
        // Walks the bracket pairs from left to right. For example, in "A [x] B [y]" it marks 2 to
        // 5, then 8 to 11. It stops when no "[" remains, when a "[" has no "]" after the last
        // match, or when a "]" comes before the next "[".
        while (start != -1) {
            if (start != -1 && end != -1) {
                if (start > end) {
                    break;
                }
                spannableString.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.color_777)),
                        start, end + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                spannableString.setSpan(new RelativeSizeSpan(0.90f), start, end + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                // The next "[" is searched from the last "]", and the next "]" from one past it,
                // so each pair lies after the previous one.
                start = name.indexOf("[", end);
                end = name.indexOf("]", end + 1);
            } else {
                break;
            }
        }
        return spannableString;
    }

    /**
     * Replaces the rows with a copy of the data center's current item list; a null list leaves the
     * adapter empty. It does not notify RecyclerView, so the caller must call a notify method
     * afterwards. Any failure while copying is logged, and datas stays as much as was added before
     * the failure.
     */
    public synchronized void setDatas() {
        this.datas.clear();

        List<TSOddsItem> tsOddsItemList = tsGamesDataCenter.getOddsItemList();
        if (tsOddsItemList != null) {
            try {
                datas.addAll(tsOddsItemList);
            } catch (Throwable tr) {
                Constant.LOGGER_TS.error("set data error", tr);
            }
        }

    }

    /**
     * Returns null for any index outside the current rows, including any index while the list is
     * empty.
     */
    public TSOddsItem getTSOddsItem(int index) {
        if (index >= 0 && index < this.datas.size()) {
            return this.datas.get(index);
        }
        return null;
    }

    /**
     * Returns -1 for null or for an item not currently displayed, for example a sub-item of a
     * collapsed league. Matching uses equals.
     */
    public int indexOf(TSOddsItem tsOddsItem) {
        if (tsOddsItem == null) {
            return -1;
        }
        return this.datas.indexOf(tsOddsItem);
    }

    /**
     * Returns a snapshot copy, so changing it does not change the adapter's rows.
     */
    public List<TSOddsItem> getDatas() {
        return new ArrayList<>(datas);
    }

    /**
     * Holder for league rows and also for the empty-state row. In the empty-state layout, any of
     * these views whose id is absent is null.
     */
    public static class LeagueViewHolder extends RecyclerView.ViewHolder {
        public RelativeLayout rlTsGameListAllianceMain;
        private AppCompatImageView imgArrow;
        public TextView tvTsAllianceName;

        public LeagueViewHolder(@NonNull View itemView) {
            super(itemView);
            rlTsGameListAllianceMain = itemView.findViewById(R.id.rlTsGameListAllianceMain);
            imgArrow = itemView.findViewById(R.id.imgArrow);
            tvTsAllianceName = itemView.findViewById(R.id.tvTsAllianceName);
        }
    }

    /**
     * Holder for game header rows. setGameViewContent sets every view here on each bind, apart
     * from the VS/score container.
     */
    public static class GameViewHolder extends RecyclerView.ViewHolder {
        private LinearLayout linearTsGameListTopBackground;
        private AppCompatImageView imgTsGameInfo; // 影片直播
        private TextView tvTsGameListTopTime; // 開賽時間 賽事進行分鐘
        private TextView tvTsGameListTopMasterTeam; // A隊
        private TextView tvTsGameListTopMasterPitcher; // 主隊投手
        private RelativeLayout rlTsGameListTopCenterUnit; // 對戰數值 or 比分
        private TextView tvTsGameListTopCenterVS; // 對戰數值
        private RelativeLayout rlTsGameListTopCenterScore; // 比分
        private AppCompatTextView tvScoreLeft; // 比分左
        private TextView tvTsGameListTopGuestTeam; // B隊
        private TextView tvTsGameListTopGuestPitcher; // 客隊投手
        private TextView tvTsGameListTopMore; // 增加盤口
        private LinearLayout linearRedCardMaster;
        private LinearLayout linearRedCardGuest;

        public GameViewHolder(@NonNull View itemView) {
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
            tvTsGameListTopGuestTeam = itemView.findViewById(R.id.tvTsGameListTopGuestTeam);
            tvTsGameListTopGuestPitcher = itemView.findViewById(R.id.tvTsGameListTopGuestPitcher);
            tvTsGameListTopMore = itemView.findViewById(R.id.tvTsGameListTopMore);
            linearRedCardMaster = itemView.findViewById(R.id.linearRedCardMaster);
            linearRedCardGuest = itemView.findViewById(R.id.linearRedCardGuest);
        }
    }

    /**
     * MoreClickListener receives the first two "<@>" parts of a game's item key. GotoWebView is
     * told whether the icon came from a TV-enabled game in DS mode. BetBtnClickListener passes
     * through odds-row bet taps.
     */
    public interface OnItemClickListener {
        void MoreClickListener(String leagueId, String gameId);

        void GotoWebView(boolean isTv, TSGameDetail tsGameDetail);

        void BetBtnClickListener(View view, TSOddsDetail tsOddsDetail, String ptype, String wtype);
    }

    public interface OnExpandListener {
        void onExpand(int groupPosition);
    }

}
