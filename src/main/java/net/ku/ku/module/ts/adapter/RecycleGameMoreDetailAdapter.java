/*
 * Fills the nested list of one section from a map of odds key to TSOddsDetail lists. The
 * constructor turns each key into a TSMoreKeyItem carrying sort values from the first detail of
 * its list and sorts these items with TSMoreKeyItem's own ordering; row i then shows the map entry
 * for the i-th sorted key. The uppercased play type chooses one layout and view holder class for
 * every row of the adapter, with the SC play types reusing the RFDXDYDS layout and holder. Each
 * holder gets the shared context and click listener.
 */
package net.ku.ku.module.ts.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import net.ku.ku.R;
import net.ku.ku.module.ts.adapter.viewHolder.BDViewHolder;
import net.ku.ku.module.ts.adapter.viewHolder.BQCViewHolder;
import net.ku.ku.module.ts.adapter.viewHolder.BetBaseViewHolder;
import net.ku.ku.module.ts.adapter.viewHolder.DYDSViewHolder;
import net.ku.ku.module.ts.adapter.viewHolder.QQQViewHolder;
import net.ku.ku.module.ts.adapter.viewHolder.RFDXDYDSViewHolder;
import net.ku.ku.module.ts.adapter.viewHolder.RQSViewHolder;
import net.ku.ku.module.ts.data.TSGamesDataCenter;
import net.ku.ku.module.ts.data.TSMoreKeyItem;
import net.ku.ku.module.ts.data.TSOddsDetail;

public class RecycleGameMoreDetailAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * The constructor iterates this map, so it must be non-null there, and every list in it must
     * be non-empty because its first element is read.
     */
    private Map<String, List<TSOddsDetail>> oddsMap;
    private String playType;
    private Context context;
    private BetBaseViewHolder.OnItemClickListener listener;
    private LayoutInflater layoutInflater;
    private TSGamesDataCenter tsGamesDataCenter;
    private List<TSMoreKeyItem> keyList;
    private String playKey;

    public RecycleGameMoreDetailAdapter(Context context, String playKey, String playType, Map<String, List<TSOddsDetail>> oddsMap, BetBaseViewHolder.OnItemClickListener listener) {
        this.context = context;
        this.oddsMap = oddsMap;
        this.listener = listener;
        // Uppercasing lets the switches match the lowercased play type passed in, e.g. "sc1"
        // becomes "SC1".
        this.playType = playType.toUpperCase();
        this.playKey = playKey;
        layoutInflater = LayoutInflater.from(context);

        keyList = new ArrayList<>();
        for (String oddsKey : oddsMap.keySet()) {
            List<TSOddsDetail> oddsDetailList = oddsMap.get(oddsKey);
            // The first detail of each list supplies the sort values for that key; a null tpx
            // counts as 0.
            TSOddsDetail tmpTSOddsDetail = oddsDetailList.get(0);

            int tpx = 0;
            if (tmpTSOddsDetail.getTpx() != null) {
                tpx = tmpTSOddsDetail.getTpx();
            }

            TSMoreKeyItem tsMoreKeyItem = new TSMoreKeyItem(oddsKey, tpx);
            tsMoreKeyItem.setSortValue(tmpTSOddsDetail.getT(),
                    tmpTSOddsDetail.getNa(),
                    tmpTSOddsDetail.getNb(),
                    tmpTSOddsDetail.getId(),
                    tmpTSOddsDetail.getApn(),
                    tmpTSOddsDetail.getCc(),
                    tmpTSOddsDetail.getDy(),
                    tmpTSOddsDetail.getDs(),
                    tmpTSOddsDetail.getHasSwitch(),
                    tmpTSOddsDetail.getGrp());
            keyList.add(tsMoreKeyItem);
        }
        // Rows follow this sorted order: positions index keyList, not the map's iteration order.
        Collections.sort(keyList);

        tsGamesDataCenter = TSGamesDataCenter.getInstance();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;

        // The viewType argument is ignored; every row uses the holder chosen by playType, and a
        // play type not listed here returns null.
        switch (playType) {
            case "RFDXDYDS": {
                View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.ts_item_view_game_sub_content_type_rfdxdyds, parent, false);
                viewHolder = new RFDXDYDSViewHolder(itemView, context, listener);
                break;
            }
            case "RQS": {
                View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.ts_item_view_game_sub_content_type_rqs, parent, false);
                viewHolder = new RQSViewHolder(itemView, context, listener);
                break;
            }
            case "DYDS": {
                View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.ts_item_view_game_sub_content_type_dyds, parent, false);
                viewHolder = new DYDSViewHolder(itemView, context, listener);
                break;
            }
            case "BQC": {
                View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.ts_item_view_game_sub_content_type_bqc, parent, false);
                viewHolder = new BQCViewHolder(itemView, context, listener);
                break;
            }
            case "QQQ": {
                View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.ts_item_view_game_sub_content_type_qqq, parent, false);
                viewHolder = new QQQViewHolder(itemView, context, listener);
                break;
            }
            case "BD_0":
            case "BD_1": {
                View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.ts_item_view_game_sub_content_type_bd, parent, false);
                viewHolder = new BDViewHolder(itemView, context, listener);
                break;
            }
            case "SC0":
            case "SC1":
            case "SC2":
            case "SC11":
            case "SC12":
            case "SC13":
            case "SC14": {
                View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.ts_item_view_game_sub_content_type_rfdxdyds, parent, false);
                viewHolder = new RFDXDYDSViewHolder(itemView, context, listener);
                break;
            }
        }

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        List<TSOddsDetail> oddsDetailList = null;
        // With an empty map the list stays null; this happens for DYDS, which still reports one
        // row, so DYDSViewHolder receives null at position 0.
        if (oddsMap.size() > 0) {
            oddsDetailList = oddsMap.get(keyList.get(position).getKey());
        }


        switch (playType) {
            case "RFDXDYDS": {
                RFDXDYDSViewHolder rfdxdydsViewHolder = (RFDXDYDSViewHolder) holder;
                // The last argument, from isSingleTitle, is passed to the holder for this row.
                rfdxdydsViewHolder.bindData(oddsDetailList, keyList.get(position).getKey(), position, isSingleTitle(position, rfdxdydsViewHolder));
                break;
            }
            case "RQS": {
                RQSViewHolder rqsViewHolder = (RQSViewHolder) holder;
                rqsViewHolder.bindData(oddsDetailList);
                break;
            }
            case "DYDS": {
                DYDSViewHolder dydsViewHolder = (DYDSViewHolder) holder;
                dydsViewHolder.bindData(oddsDetailList, position);
                break;
            }
            case "BQC": {
                BQCViewHolder bqcViewHolder = (BQCViewHolder) holder;
                bqcViewHolder.bindData(oddsDetailList);
                break;
            }
            case "QQQ": {
                QQQViewHolder qqqViewHolder = (QQQViewHolder) holder;
                qqqViewHolder.bindData(oddsDetailList);
                break;
            }
            case "BD_0":
            case "BD_1": {
                BDViewHolder bdViewHolder = (BDViewHolder) holder;
                bdViewHolder.bindData(oddsDetailList);
                break;
            }
            case "SC0":
            case "SC1":
            case "SC2":
            case "SC11":
            case "SC12":
            case "SC13":
            case "SC14": {
                RFDXDYDSViewHolder sc0ViewHolder = (RFDXDYDSViewHolder) holder;
                // SC rows reuse the RFDXDYDS holder but always pass true instead of calling
                // isSingleTitle.
                sc0ViewHolder.bindData(oddsDetailList, keyList.get(position).getKey(), position, true);
                break;
            }
        }
    }

    @Override
    public int getItemCount() {
        // DYDS reports at least one row so that an empty map still shows a row; other play types
        // show one row per map entry, or none when the map is null.
        if (!playType.equals("DYDS")) {
            if (oddsMap != null) {
                return oddsMap.size();
            }else{
                return 0;
            }
        } else {
            if (oddsMap != null && oddsMap.size() > 0) {
                return oddsMap.size();
            } else {
                return 1;
            }
        }
    }

    /**
     * Decides the flag passed to RFDXDYDSViewHolder.bindData from the row's grp value and, for grp
     * 3, by comparing its subtitle with the row above.
     */
    private boolean isSingleTitle(int level, RFDXDYDSViewHolder viewHolder){
        if(oddsMap!= null && oddsMap.size() != 0) {

            // The first row and an empty map give false.
            if (level == 0 || viewHolder == null)
                return false;

            TSOddsDetail tsOddsDetail = oddsMap.get(keyList.get(level).getKey()).get(0);
            // A null grp counts as 1, so it takes the true branch below.
            int grp = tsOddsDetail.getGrp() == null ? 1 : tsOddsDetail.getGrp();

            // Any grp other than 3, or a play key containing "t_yxhd", gives true without
            // comparing subtitles.
            if (grp != 3 || playKey.contains("t_yxhd"))
                return true;

            // For grp 3 the result is true only when this row's subtitle equals the previous
            // row's, e.g. rows 1 and 2 both titled the same make row 2 true.
            String title = viewHolder.getSubTitle(oddsMap.get(keyList.get(level).getKey()));
            String lastTtitle = viewHolder.getSubTitle(oddsMap.get(keyList.get(level - 1).getKey()));
            return lastTtitle.equals(title);
        }else{
            return false;
        }
    }
}
