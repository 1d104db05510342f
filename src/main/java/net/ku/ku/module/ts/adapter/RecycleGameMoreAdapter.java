/*
 * Builds a list of collapsible sections from the TSGamesDataCenter singleton: each entry of
 * getOddsMoreItemList becomes a header whose title is derived from the entry's key, plus a nested
 * RecyclerView driven by a RecycleGameMoreDetailAdapter over getOddsMoreMap().get(key). The
 * adapter keeps no copy of that data and reads the singleton on every call, so the list and map
 * must be filled before the adapter is shown and kept consistent with each other. When the list is
 * null or empty the adapter shows a single placeholder row instead. Each section's expanded state
 * is kept on its item in the data center, so it survives recycling and rebinding.
 */
package net.ku.ku.module.ts.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.ku.ku.AppApplication;
import net.ku.ku.R;
import net.ku.ku.module.ts.TSMainActivity;
import net.ku.ku.module.ts.adapter.viewHolder.BetBaseViewHolder;
import net.ku.ku.module.ts.data.TSGameDetail;
import net.ku.ku.module.ts.data.TSGamesDataCenter;
import net.ku.ku.module.ts.data.TSGamesDataCenter.Mode;
import net.ku.ku.module.ts.data.TSOddsDetail;
import net.ku.ku.module.ts.util.TsLinearLayoutManager;
import net.ku.ku.module.ts.value.BallTyp;
import net.ku.ku.module.ts.value.PlayType;
import net.ku.ku.module.ts.view.TSGameMoreView;

public class RecycleGameMoreAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

    /**
     * Converts timestamps with a literal T between date and time into month-day hour:minute,
     * dropping year and seconds; SimpleDateFormat instances are not thread-safe, so these should
     * only be used from one thread.
     */
    private SimpleDateFormat oriSdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.CHINA);
    private SimpleDateFormat tarSdf = new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA);
    private TSGameMoreView tsGameMoreView;
    private Context context;
    private String aid;
    private BetBaseViewHolder.OnItemClickListener listener;
    private TSGamesDataCenter tsGamesDataCenter;
    private LayoutInflater layoutInflater;
    private TSGameDetail tsGameDetail;
    private LinearSmoothScroller smoothScroller;
    private int midViewType = MID_TYPE_NONE;
    private RecyclerView recyclerView;

    private static final int MID_TYPE_NONE = 0;
    private static final int MID_TYPE_WEB = 1;
    private static final int MID_TYPE_INFO = 2;
    private static final int MID_TYPE_LIVE = 3;
    private static final int MID_TYPE_SCORE = 4;

    /**
     * The rows come from the TSGamesDataCenter singleton, not from the constructor arguments; aid
     * and tsGameDetail are only stored.
     */
    public RecycleGameMoreAdapter(Context context, String aid, TSGameDetail tsGameDetail, BetBaseViewHolder.OnItemClickListener listener) {
        this.context = context;
        this.aid = aid;
        this.listener = listener;
        this.tsGameDetail = tsGameDetail;
        layoutInflater = LayoutInflater.from(context);
        tsGamesDataCenter = TSGamesDataCenter.getInstance();

        // SNAP_TO_START makes a smooth scroll stop with the target row's top aligned to the top of
        // the list.
        smoothScroller = new LinearSmoothScroller(context) {
            @Override
            protected int getVerticalSnapPreference() {
                return LinearSmoothScroller.SNAP_TO_START;
            }
        };
    }

    @Override
    public int getItemViewType(int position) {
        // 0: play type row, -1: empty placeholder row
        if (tsGamesDataCenter.getOddsMoreItemList() != null && tsGamesDataCenter.getOddsMoreItemList().size() > 0) {
            tsGamesDataCenter.getOddsMoreItemList().get(position).getItemKey();

            // Every real position shares view type 0; the header title and the nested adapter, not
            // the view type, tell play types apart.
            return 0;
        } else {
            // This branch goes with getItemCount returning 1 for a null or empty list, so exactly
            // one placeholder row is shown at position 0.
            return -1;
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Only the two types produced by getItemViewType are handled; any other value would return
        // null.
        RecyclerView.ViewHolder viewHolder = null;

        if (viewType == 0) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.ts_item_view_game_sub_top, parent, false);
            viewHolder = new PlayTypeViewHolder(itemView);
        } else if (viewType == -1) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.ts_item_view_game_null_top, parent, false);
            viewHolder = new NullTypeViewHolder(itemView);
        }

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Placeholder rows get no binding; when the list has items, getItemViewType returned 0 for
        // every position, so every holder here is a PlayTypeViewHolder and the cast holds.
        if (tsGamesDataCenter.getOddsMoreItemList() != null && tsGamesDataCenter.getOddsMoreItemList().size() > 0) {
            String key = tsGamesDataCenter.getOddsMoreItemList().get(position).getItemKey();

            setPlayTypeViewHolder(position, key, (PlayTypeViewHolder) holder);
        }
    }

    private void setPlayTypeViewHolder(final int position, String key, final PlayTypeViewHolder holder) {
        // The bottom spacer is shown only under the last section: with 5 sections only position 4
        // shows it.
        if (position == tsGamesDataCenter.getOddsMoreItemList().size() - 1) {
            holder.llSpace.setVisibility(View.VISIBLE);
        } else {
            holder.llSpace.setVisibility(View.GONE);
        }


        // The key is a "<@>"-separated record: field 0 is the play type (lowercased), 1 the game
        // name, 2 shkey and 5 t_tag. Fields beyond the split length stay empty, e.g. "A<@>B" gives
        // playType "a", gameName "B", shkey "" and t_tag "".
        String[] playKeyInfo = key.split("<@>");
        String playType = playKeyInfo[0].toLowerCase();
        String shkey = "";
        String gameName = "";
        String t_tag = "";
        if (playKeyInfo.length >= 3) {
            shkey = playKeyInfo[2];
        }
        if (playKeyInfo.length >= 2) {
            gameName = playKeyInfo[1];
        }

        if (playKeyInfo.length >= 6) {
            t_tag = playKeyInfo[5];
        }
        // A non-empty game name other than the literal "null" becomes the base of the title;
        // otherwise the title comes from the play type's string resource alone in the final else
        // branch.
        if (gameName != null && gameName.length() > 0 && !gameName.equals("null")) {
            // The game name can hold several language versions separated by "||"; with at least
            // two parts INDEX_OF_MULTI_LAUNAGE picks one (index 1 turns "X||Y" into "Y"), and a
            // name without "||" is kept whole.
            String[] gamrName = gameName.split("\\|\\|");
            if (gamrName.length >= 2) {
                gameName = gamrName[TSMainActivity.INDEX_OF_MULTI_LAUNAGE];
            }
            if (playType.equals(PlayType.QQQ.toString().toLowerCase())) {
                holder.tvTsGameSubTitle.setText(gameName + " - " + context.getResources().getString(R.string.ts_play_type_qqq));
            } else if (playType.equals(PlayType.SC0.toString().toLowerCase()) ||
                    playType.equals(PlayType.SC1.toString().toLowerCase()) ||
                    playType.equals(PlayType.SC2.toString().toLowerCase()) ||
                    playType.equals(PlayType.SC11.toString().toLowerCase()) ||
                    playType.equals(PlayType.SC12.toString().toLowerCase()) ||
                    playType.equals(PlayType.SC13.toString().toLowerCase()) ||
                    playType.equals(PlayType.SC14.toString().toLowerCase())) {
                // The suffix is looked up by resource name, "ts_play_type_" plus the lowercased
                // play type, e.g. "sc1" gives ts_play_type_sc1.
                int id = AppApplication.getResourceId("ts_play_type_" + playType, R.string.class);
                String typeSctitle = context.getString(id);
                if (tsGamesDataCenter.getGameType().equals(BallTyp.Esports.toString())) {
                    // For Esports, a t_tag of "t_dzjj_tbtz" shows the game name without the play
                    // type suffix.
                    if (t_tag.equals("t_dzjj_tbtz")) {
                        holder.tvTsGameSubTitle.setText(gameName);
                    } else {
                        if (!gameName.equals("null")) {
                            holder.tvTsGameSubTitle.setText(gameName + " - " + typeSctitle);
                        } else {
                            holder.tvTsGameSubTitle.setText(typeSctitle);
                        }
                    }
                } else {
                    if (!gameName.equals("null")) {
                        holder.tvTsGameSubTitle.setText(gameName + " - " + typeSctitle);
                    } else {
                        holder.tvTsGameSubTitle.setText(typeSctitle);
                    }
                }
            } else if ((tsGamesDataCenter.getGameType().equals(BallTyp.Soccer.toString()) || tsGamesDataCenter.getGameType().equals(BallTyp.FiveBigLeague.toString()) || tsGamesDataCenter.getGameType().equals(BallTyp.ChampionsLeague.toString()) || tsGamesDataCenter.getGameType().equals(BallTyp.WorldCup.toString())) && shkey.length() > 0) {
                if (gameName.contains(context.getString(R.string.ts_play_type_spe_1)) || gameName.contains(context.getString(R.string.ts_play_type_spe_2)) || gameName.contains(context.getString(R.string.ts_play_type_spe_3))) {
                    holder.tvTsGameSubTitle.setText(gameName);
                } else {
                    if (playType.equals(PlayType.BD_0.toString().toLowerCase()) || playType.equals(PlayType.BD_1.toString().toLowerCase()) || playType.equals(PlayType.BQC.toString().toLowerCase()) || playType.equals(PlayType.RQS.toString().toLowerCase())) {
                        int id = AppApplication.getResourceId("ts_play_type_" + playType, R.string.class);
                        String typeSctitle = context.getString(id);
                        holder.tvTsGameSubTitle.setText(gameName + " - " + typeSctitle);
                    } else {
                        holder.tvTsGameSubTitle.setText(gameName);
                    }
                }
            } else {
                // Other game types, or soccer-family types without shkey, apply the same suffix
                // rule without the ts_play_type_spe check.
                if (playType.equals(PlayType.BD_0.toString().toLowerCase()) || playType.equals(PlayType.BD_1.toString().toLowerCase()) || playType.equals(PlayType.BQC.toString().toLowerCase()) || playType.equals(PlayType.RQS.toString().toLowerCase())) {
                    int id = AppApplication.getResourceId("ts_play_type_" + playType, R.string.class);
                    String typeSctitle = context.getString(id);
                    holder.tvTsGameSubTitle.setText(gameName + " - " + typeSctitle);
                } else {
                    holder.tvTsGameSubTitle.setText(gameName);
                }
            }
        } else {
            // If the resource lookup or getString throws, the exception is printed and the title
            // keeps whatever text the holder had, which on a recycled holder is another section's
            // title.
            try {
                int id = AppApplication.getResourceId("ts_play_type_" + playType, R.string.class);

                // "dyds" switches to the ts_play_type_ds string except for the listed game types;
                // Basketball and WorldCupBasketBall are excluded only outside Mode.ZD. Example:
                // Basketball in Mode.ZD gets ts_play_type_ds, Basketball in another mode and
                // Baseball in any mode keep ts_play_type_dyds.
                if (playType.equals("dyds") &&
                        !tsGamesDataCenter.getGameType().equals(BallTyp.Baseball.toString()) &&
                        !tsGamesDataCenter.getGameType().equals(BallTyp.Football.toString()) &&
                        !(tsGamesDataCenter.getGameType().equals(BallTyp.Basketball.toString()) && tsGamesDataCenter.getMode() != Mode.ZD) &&
                        !(tsGamesDataCenter.getGameType().equals(BallTyp.WorldCupBasketBall.toString()) && tsGamesDataCenter.getMode() != Mode.ZD) &&
                        !tsGamesDataCenter.getGameType().equals(BallTyp.Soccer.toString()) &&
                        !tsGamesDataCenter.getGameType().equals(BallTyp.ChampionsLeague.toString()) &&
                        !tsGamesDataCenter.getGameType().equals(BallTyp.FiveBigLeague.toString()) &&
                        !tsGamesDataCenter.getGameType().equals(BallTyp.WorldCup.toString()))
                    id = AppApplication.getResourceId("ts_play_type_ds", R.string.class);

                String tmpString = context.getString(id);
                holder.tvTsGameSubTitle.setText(tmpString);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        // The toggle updates the shared item's flag and the views directly without notifying the
        // adapter; storing the flag lets the block below restore the same state on later binds.
        // The position captured here is the one of this bind.
        holder.rlTsGameSub.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (tsGamesDataCenter.getOddsMoreItemList().get(position).getShowChilds()) {
                    tsGamesDataCenter.getOddsMoreItemList().get(position).setShowChilds(false);
                    holder.scrollViewGames.setVisibility(View.GONE);
                    holder.imgTsGameSubTitleArrow.setImageResource(R.drawable.icon_arrow_expand);
                } else {
                    tsGamesDataCenter.getOddsMoreItemList().get(position).setShowChilds(true);
                    holder.scrollViewGames.setVisibility(View.VISIBLE);
                    holder.imgTsGameSubTitleArrow.setImageResource(R.drawable.icon_arrow_collapse);
                }

            }
        });

        // Holders are recycled, so the expanded or collapsed state has to be reapplied from the
        // item on every bind.
        if (tsGamesDataCenter.getOddsMoreItemList().get(position).getShowChilds()) {
            holder.imgTsGameSubTitleArrow.setImageResource(R.drawable.icon_arrow_collapse);
            holder.scrollViewGames.setVisibility(View.VISIBLE);
        } else {
            holder.imgTsGameSubTitleArrow.setImageResource(R.drawable.icon_arrow_expand);
            holder.scrollViewGames.setVisibility(View.GONE);
        }

        // The detail adapter iterates this map, so a key missing from
        // getOddsMoreMap throws there.
        Map<String, List<TSOddsDetail>> oddsMap = tsGamesDataCenter.getOddsMoreMap().get(key);

        // A new layout manager and detail adapter are created on every bind of the section.
        LinearLayoutManager layoutManager = new TsLinearLayoutManager(context);
        layoutManager.setSmoothScrollbarEnabled(true);
        layoutManager.setAutoMeasureEnabled(true);
        holder.recyclerGames.setLayoutManager(layoutManager);
        // With nested scrolling off, the inner list doesn't scroll on its own and the enclosing
        // scroll containers handle the gestures.
        holder.recyclerGames.setNestedScrollingEnabled(false);
        holder.recyclerGames.setHasFixedSize(true);
        // playType is passed in lowercase; the detail adapter uppercases it before matching its
        // play type names.
        holder.recyclerGames.setAdapter(new RecycleGameMoreDetailAdapter(context, key, playType, oddsMap, listener));
    }

    @Override
    public int getItemCount() {
        // Returns the section count, or 1 for the placeholder row when the list is null or empty.
        if (tsGamesDataCenter.getOddsMoreItemList() != null && tsGamesDataCenter.getOddsMoreItemList().size() > 0) {
            return tsGamesDataCenter.getOddsMoreItemList().size();
        } else {
            return 1;
        }
    }

    /**
     * Holds one section's header (title and arrow), the collapsible container with its nested
     * list, and the bottom spacer.
     */
    public static class PlayTypeViewHolder extends RecyclerView.ViewHolder {
        private RelativeLayout rlTsGameSub;
        private TextView tvTsGameSubTitle;
        private AppCompatImageView imgTsGameSubTitleArrow;
        private NestedScrollView scrollViewGames;
        private RecyclerView recyclerGames;
        private LinearLayout llSpace;

        public PlayTypeViewHolder(@NonNull View itemView) {
            super(itemView);

            rlTsGameSub = itemView.findViewById(R.id.rlTsGameSub);
            tvTsGameSubTitle = itemView.findViewById(R.id.tvTsGameSubTitle);
            imgTsGameSubTitleArrow = itemView.findViewById(R.id.imgTsGameSubTitleArrow);
            scrollViewGames = itemView.findViewById(R.id.scrollViewGames);
            recyclerGames = itemView.findViewById(R.id.recyclerGames);
            llSpace = itemView.findViewById(R.id.llSpace);
        }
    }

    /**
     * Used for the single placeholder row; nothing is bound to it.
     */
    public static class NullTypeViewHolder extends RecyclerView.ViewHolder {
        public NullTypeViewHolder(@NonNull View itemView) {
            super(itemView);
        }
    }

    /**
     * Returns the input unchanged when it doesn't match oriSdf's pattern, after printing the
     * ParseException.
     */
    private String changeDateFormat(String oriDateString) {
        String reString = oriDateString;

        try {
            Date oriDate = oriSdf.parse(oriDateString);
            reString = tarSdf.format(oriDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return reString;
    }

    /**
     * Only stores the value; no rows are refreshed here.
     */
    public void updateMidViewType(int midViewType) {
        this.midViewType = midViewType;
    }

    public void setRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    public void setTsGameMoreView(TSGameMoreView tsGameMoreView) {
        this.tsGameMoreView = tsGameMoreView;
    }
}
