/*
 * Shows parlay game entries four per page, each with a title, both teams, the bet side, a handicap
 * and odds, and marks how the handicap and odds changed since that game was last bound.
 * oldGameDataMap is keyed by game id: each bind compares the entry with the stored one, sets the
 * backgrounds, then stores the entry as the new baseline. The paging methods use the same
 * four-per-page index rules on gameDataList. setGameDataList swaps the list while keeping the page
 * in range. When cancelable, each row shows a delete icon whose taps go to OnDelectClickListner.
 */
package net.ku.ku.module.ts.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.ku.ku.R;
import net.ku.ku.module.ts.data.api.response.ParlayGameData;
import net.ku.ku.value.Constant;

public class GameInfoMultiInfoAdapter extends RecyclerView.Adapter<GameInfoMultiInfoAdapter.ItemViewHolder> {

    private OnDelectClickListner onDelectClickListner;
    /**
     * Holds the last bound entry for each game id. Changes are marked only against entries this
     * adapter has already bound or that came in the map passed to the constructor.
     */
    private Map<String, ParlayGameData> oldGameDataMap = new HashMap<>();

    private boolean cancelable = true;
    private int currentPage = 0;
    /**
     * Odds keep at least two and at most three decimals, e.g. 1.5 shows "1.50" and 2.125 shows
     * "2.125".
     */
    private DecimalFormat df = new DecimalFormat("##0.00#");

    private Context context;
    private List<ParlayGameData> gameDataList;

    /**
     * Stores the caller's map itself as the history, and leaves cancelable at true, so rows built
     * this way show the delete icon.
     */
    public GameInfoMultiInfoAdapter(Context context, List<ParlayGameData> gameDataList, Map<String, ParlayGameData> oldGameDataMap){
        this.context = context;
        this.gameDataList = gameDataList;
        this.oldGameDataMap = oldGameDataMap;
    }

    /**
     * Starts with an empty history map, so the first bind of each game shows transparent
     * backgrounds.
     */
    public GameInfoMultiInfoAdapter(Context context, List<ParlayGameData> gameDataList, boolean cancelable){
        this.context = context;
        this.gameDataList = gameDataList;
        this.cancelable = cancelable;
    }

    /**
     * notifyDataSetChanged is called only through prePage, so in the other cases the caller
     * refreshes the list. prePage runs when the current page would be empty (size <= currentPage *
     * 4), e.g. on page 2 a list shrunk to 8 items moves to page 1. It steps back one page at most.
     */
    public void setGameDataList(List<ParlayGameData> gameDataList){

        this.gameDataList = gameDataList;

        if(gameDataList.size() <= this.currentPage * 4){
            prePage();
        }
    }

    // ============================= item click methods ================================

    public void setDelectClickListener(OnDelectClickListner listener) {
        this.onDelectClickListner = listener;
    }

    // ============================= override  methods ================================

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate
                (R.layout.ts_item_view_game_info_multi, parent, false);
        return new ItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ItemViewHolder viewHolder, final int position) {

        final ParlayGameData parlayGameData = this.gameDataList.get(position + this.currentPage * 4);

        // In cancelable mode the delete icon is shown and tinted, and the title block takes weight
        // 4 to leave room for it. Otherwise the icon is gone and the title takes weight 5.
        if (this.cancelable) {
            viewHolder.imgTsItemDel.setVisibility(View.VISIBLE);
            viewHolder.imgTsItemDel.setColorFilter(ContextCompat.getColor(context, R.color.color_AAAAAA));
            ((LinearLayout.LayoutParams) viewHolder.linearTSGameInfoTitle.getLayoutParams()).weight = 4;

            viewHolder.imgTsItemDel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The listener is optional, so taps before setDelectClickListener do nothing.
                    // It receives the entry bound to this row.
                    if (onDelectClickListner != null) {

                        onDelectClickListner.onDelectClick(parlayGameData);
                    }
                }
            });
        } else {

            viewHolder.imgTsItemDel.setVisibility(View.GONE);
            ((LinearLayout.LayoutParams) viewHolder.linearTSGameInfoTitle.getLayoutParams()).weight = 5;
        }

        // The divider is hidden only under the last entry of the whole list.
        if (this.gameDataList.size() - 1 == position + this.currentPage * 4 ) {
            viewHolder.viewBotLine.setVisibility(View.GONE);
        } else {
            viewHolder.viewBotLine.setVisibility(View.VISIBLE);
        }

        // The title joins the combo ball type, "-", the scene and the bet type.
        viewHolder.tvTsGameInfoTitle.setText(parlayGameData.getS_BallTypeZHGG() + "-" + parlayGameData.getS_Scene() + parlayGameData.getS_BetType());
        viewHolder.tvTsGameInfoGameTeamA.setText(this.formatColorSpan(new SpannableString(parlayGameData.getS_Teama()), parlayGameData.getS_Teama()));
        viewHolder.tvTsGameInfoGameTeamB.setText(this.formatColorSpan(new SpannableString(parlayGameData.getS_Teamb()), parlayGameData.getS_Teamb()));
        viewHolder.tvTsGameInfoBetType.setText(parlayGameData.getS_BetSide());

        // Odds that went up since the last bind get color_ffdc9c, odds that went down get
        // color_9be89b, and unchanged odds get a transparent background. If either odds value is
        // null, the background stays as it was.
        if (this.oldGameDataMap.containsKey(parlayGameData.getS_GameID())) {

            ParlayGameData oldParlayGameData = this.oldGameDataMap.get(parlayGameData.getS_GameID());

            if (oldParlayGameData.getDec_BetPl() != null && parlayGameData.getDec_BetPl() != null) {

                if (oldParlayGameData.getDec_BetPl().compareTo(parlayGameData.getDec_BetPl()) < 0) {

                    viewHolder.tvTsGameInfoRate2.setBackgroundColor(ContextCompat.getColor(this.context, R.color.color_ffdc9c));
                } else if (oldParlayGameData.getDec_BetPl().compareTo(parlayGameData.getDec_BetPl()) > 0) {

                    viewHolder.tvTsGameInfoRate2.setBackgroundColor(ContextCompat.getColor(this.context, R.color.color_9be89b));
                } else if (oldParlayGameData.getDec_BetPl().compareTo(parlayGameData.getDec_BetPl()) == 0) {

                    viewHolder.tvTsGameInfoRate2.setBackgroundColor(Color.TRANSPARENT);
                }
            }

            // The handicap is compared only when both shown strings are non-empty. A different
            // shown string turns rate1 color_FFFF00 only if the raw handicap or the let-team value
            // also differs. An equal shown string clears the background.
            if(oldParlayGameData.getS_HandicapByShow() != null && oldParlayGameData.getS_HandicapByShow().length() > 0 && parlayGameData.getS_HandicapByShow()  != null && parlayGameData.getS_HandicapByShow().length() > 0){

                if (!oldParlayGameData.getS_HandicapByShow().equals(parlayGameData.getS_HandicapByShow())) {

                    Constant.LOGGER_TS.debug("handicap: {}:{}, rf3: {}:{}", parlayGameData.getS_Handicap(), oldParlayGameData.getS_Handicap(), parlayGameData.getDbl_HDPHandicapLetTeam(), oldParlayGameData.getDbl_HDPHandicapLetTeam());

                    if (!parlayGameData.getS_Handicap().equals(oldParlayGameData.getS_Handicap()) || !parlayGameData.getDbl_HDPHandicapLetTeam().equals(oldParlayGameData.getDbl_HDPHandicapLetTeam())) {
                        viewHolder.tvTsGameInfoRate1.setBackgroundColor(ContextCompat.getColor(this.context, R.color.color_FFFF00));
                    }
                } else {

                    viewHolder.tvTsGameInfoRate1.setBackgroundColor(Color.TRANSPARENT);
                }
            }
        } else {

            // A game with no stored entry gets both backgrounds cleared, so a recycled row does
            // not keep another game's marking.
            viewHolder.tvTsGameInfoRate1.setBackgroundColor(Color.TRANSPARENT);
            viewHolder.tvTsGameInfoRate2.setBackgroundColor(Color.TRANSPARENT);
        }


        String handicapShow = parlayGameData.getS_HandicapByShow();

        SpannableString spHandicapStr = new SpannableString(handicapShow);

        // A leading sign character is drawn in colorBlack, and the rest keeps the view's text
        // color.
        if (handicapShow.startsWith("+") || handicapShow.startsWith("-")) {

            spHandicapStr.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.colorBlack)), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        viewHolder.tvTsGameInfoRate1.setText(spHandicapStr);
        viewHolder.tvTsGameInfoRate2.setText(df.format(parlayGameData.getDec_BetPl().doubleValue()));

        // Storing the entry after the comparisons makes it the baseline for the next bind of the
        // same game id.
        this.oldGameDataMap.put(parlayGameData.getS_GameID(), parlayGameData);
    }

    @Override
    public int getItemCount() {

        // Rows on the current page: the remainder size - currentPage * 4 when it is 1 to 3, 4 when
        // it is larger, and 0 when nothing is left.
        if (this.gameDataList.size() - this.currentPage * 4> 0 && this.gameDataList.size() - this.currentPage * 4 < 4) {

            return this.gameDataList.size() - this.currentPage * 4;

        } else if (this.gameDataList.size() - this.currentPage * 4 >= 4) {

            return 4;
        } else {
            return 0;
        }
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    // ============================= using methods ================================

    public void nextPage() {

        // Moves forward only when at least one item lies beyond the current page.
        if ((this.currentPage + 1) * 4 < this.gameDataList.size()) {
            this.currentPage++;
            notifyDataSetChanged();
        }
    }

    public void prePage() {

        if (this.currentPage > 0) {
            this.currentPage--;
            notifyDataSetChanged();
        }
    }

    public boolean canGoNext() {

        if ((this.currentPage + 1) * 4 < this.gameDataList.size()) {
            return true;
        } else {
            return false;
        }
    }

    public boolean canGoPre() {

        if (this.currentPage > 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Colors the parts of a team name listed in the ts_team_name_color_blue array with
     * color_005ffc. For each listed string found in the name, the span covers only its first
     * occurrence and skips that occurrence's first character, e.g. a match of length 3 at index 2
     * colors indexes 3 and 4.
     */
    private SpannableString formatColorSpan(SpannableString gameTeamStr, String teamData) {
        String[] blueColorTeamName = this.context.getResources().getStringArray(R.array.ts_team_name_color_blue);

        for (String blueColorTeam : blueColorTeamName) {

            if (teamData.indexOf(blueColorTeam) != -1) {
                gameTeamStr.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this.context, R.color.color_005ffc)), teamData.indexOf(blueColorTeam) + 1, teamData.indexOf(blueColorTeam) + blueColorTeam.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }

        return gameTeamStr;
    }

    // ============================= interface ================================

    public interface OnDelectClickListner {

        void onDelectClick(ParlayGameData parlayGameData);
    }

    // ============================= internal class ================================

    // ItemView

    public static class ItemViewHolder extends RecyclerView.ViewHolder {

        public View viewBotLine;
        public LinearLayout linearTSGameInfoTitle;
        public AppCompatImageView imgTsItemDel;
        public TextView tvTsGameInfoTitle, tvTsGameInfoGameTeamA, tvTsGameInfoGameTeamB, tvTsGameInfoBetType, tvTsGameInfoRate1, tvTsGameInfoRate2;


        public ItemViewHolder(View view) {
            super(view);
            this.viewBotLine = view.findViewById(R.id.viewBotLine);
            this.linearTSGameInfoTitle = view.findViewById(R.id.linearTSGameInfoTitle);
            this.imgTsItemDel = view.findViewById(R.id.imgTsItemDel);
            this.tvTsGameInfoTitle = view.findViewById(R.id.tvTsGameInfoTitle);
            this.tvTsGameInfoGameTeamA = view.findViewById(R.id.tvTsGameInfoGameTeamA);
            this.tvTsGameInfoGameTeamB = view.findViewById(R.id.tvTsGameInfoGameTeamB);
            this.tvTsGameInfoBetType = view.findViewById(R.id.tvTsGameInfoBetType);
            this.tvTsGameInfoRate1 = view.findViewById(R.id.tvTsGameInfoRate1);
            this.tvTsGameInfoRate2 = view.findViewById(R.id.tvTsGameInfoRate2);
        }
    }
}
