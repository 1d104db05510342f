/*
 * Shows sports game results grouped by league. Each group pairs an Integer title type with one
 * alliance entry and takes a title row and a content row, found through the base class's mIndexMap
 * and mDataList. A tap on a title row goes through clickAlliance, which closes any open group and
 * asks the listener for the tapped group's results. addSubList then receives that response, stores
 * it in the group and expands the content row. One open group is tracked by expandGroup,
 * expandPosition and expandLetter, and setData uses expandLetter to find the same group again
 * after data is reloaded.
 */
package net.ku.ku.module.ts.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.util.List;

import net.ku.ku.R;
import net.ku.ku.module.ts.data.api.response.GetGameResultResp;
import net.ku.ku.module.ts.expand.ExpandGroupItemEntity;
import net.ku.ku.module.ts.expand.RecyclerExpandBaseAdapter;
import net.ku.ku.module.ts.util.TSGetResourcesUtil;
import net.ku.ku.module.ts.view.TSGameResultView;
import net.ku.ku.value.Constant;

/**
 * 新體育賽果-聯盟
 */
public class TSGameResultHeadAdapter extends RecyclerExpandBaseAdapter<Integer, GetGameResultResp.ListGameResultAllianceInfo, RecyclerView.ViewHolder> {

    /**
     * Title type codes held as each group's parent value. TitleItemHolder.bind picks the header
     * layout from them, and SXQ reuses the QSX layout with relabelled columns.
     */
    public static final int GAME_RESULT_TITLE_QC = 1;
    public static final int GAME_RESULT_TITLE_JUSHU = 2;
    public static final int GAME_RESULT_TITLE_FINAL = 3;
    public static final int GAME_RESULT_TITLE_QSX = 4;
    public static final int GAME_RESULT_TITLE_SXQ = 5;
    /**
     * Tag set on a title row that starts a new title type, so the sticky header logic can find
     * such rows by tag instead of by layout. Other title rows get tag 0.
     */
    public static final int HAS_STICKY_VIEW = 2;
    private OnItemClickListener listener;
    private RecyclerView recyclerView;
    /**
     * Taken from the RecyclerView in onAttachedToRecyclerView. Holders use it for layout managers,
     * inflation and Glide, so it is null before the adapter is attached.
     */
    private Context context;
    /**
     * Group index of the open group, or -1 when none is open.
     */
    private int expandGroup = -1;
    /**
     * Adapter position of the open group's title row, or -1. It is also the index passed to
     * listener.close and getSubList.
     */
    private int expandPosition = -1;
    /**
     * Key of the open group, built as S_Letters + JsMode. Unlike positions it survives a data
     * reload, so setData uses it to find the group to reopen; empty means none is open.
     */
    private String expandLetter = "";

    public TSGameResultHeadAdapter(RecyclerView recyclerView, OnItemClickListener listener) {
        this.listener = listener;
        this.recyclerView = recyclerView;
    }

    /**
     * Rest forgets the open group entirely. RestLeague clears its positions but keeps
     * expandLetter, and Refresh keeps all three. In both keep modes the search is posted to the
     * RecyclerView's queue so it runs after the new data is set. The first group whose key matches
     * is requested again with the same mode; if none matches, nothing is requested.
     */
    public void setData(List<ExpandGroupItemEntity<Integer, GetGameResultResp.ListGameResultAllianceInfo>> datas, TSGameResultView.RefreshMode dataMode) {
        switch (dataMode) {
            case Rest:
                expandGroup        = -1;
                expandPosition     = -1;
                expandLetter = "";
                super.setData(datas);
                break;
            case RestLeague:
                expandPosition     = -1;
                expandGroup        = -1;
                super.setData(datas);
                recyclerView.post(() -> {
                    for (int i = 0; i < datas.size(); i++) {
                        // 取得目前開啟的 (聯盟 + 分類)
                        String letter = datas.get(i).getChild().getS_Letters() + datas.get(i).getChild().getJsMode();
                        if (letter.equals(expandLetter)) {
                            // The title row of group i is taken as position i * 2, i.e. two rows
                            // per group. For i = 3 this is position 6, which mIndexMap maps back
                            // to the group index.
                            expandPosition = i * 2;
                            expandGroup = mIndexMap.get(expandPosition).getGroupIndex();
                            listener.getSubList(expandPosition, datas.get(expandGroup).getChild(), dataMode);
                            break;
                        }
                    }
                });
                break;
            case Refresh:
                // Unlike RestLeague, the old positions are not cleared first, so with no match
                // they keep their previous values.
                recyclerView.post(() -> {
                    for (int i = 0; i < datas.size(); i++) {
                        // 取得目前開啟的 (聯盟 + 分類)
                        String letter = datas.get(i).getChild().getS_Letters() + datas.get(i).getChild().getJsMode();
                        if (letter.equals(expandLetter)) {
                            expandPosition = i * 2;
                            expandGroup = mIndexMap.get(expandPosition).getGroupIndex();
                            listener.getSubList(expandPosition, datas.get(expandGroup).getChild(), dataMode);
                            break;
                        }
                    }
                });
                break;
        }
    }

    /**
     * Stores a fetched result list and play list in the group that owns position, then shows them.
     * A given holder must be the content row's ContentHolder, since it is cast as one. Without a
     * holder, the listener is told of the expansion and a full rebind lets ContentHolder.bind show
     * the content, because expandLetter already matches.
     */
    public void addSubList(RecyclerView.ViewHolder baseHolder, int position, GetGameResultResp response) {

        int groupPosition = mIndexMap.get(position).getGroupIndex();
        mDataList.get(groupPosition).getChild().setContentList(response.getListGameResultInfo());
        mDataList.get(groupPosition).getChild().setPlayList(response.getListPlayInfos());

        if (baseHolder != null) {
            ContentHolder holder = (ContentHolder) baseHolder;
            holder.expand(mDataList.get(groupPosition).getChild(), position);
        } else {
            listener.onExpand(position);
            notifyDataSetChanged();

            Constant.LOGGER_TS.error("holder=null");

        }

    }

    /**
     * Hides only the content area of the given content row; the expansion fields are left to
     * clickAlliance.
     */
    public void closeView(RecyclerView.ViewHolder holder) {

        if (holder != null) {
            ContentHolder viewHolder = (ContentHolder) holder;
            viewHolder.collapse();
        }
    }

    /**
     * Handles a tap on a title row and closes whatever group is open. A second tap on the same row
     * leaves every group closed; a tap on another row records that group and asks the listener for
     * its results with mode Rest.
     */
    public void clickAlliance(int position, RecyclerView.ViewHolder baseHolder) {

        // 取得item 所在的資料索引位置
        int groupPosition = mIndexMap.get(position).getGroupIndex();
        GetGameResultResp.ListGameResultAllianceInfo item = mDataList.get(groupPosition).getChild();

        if (baseHolder != null) {
            // 假使原本相同的位置也相同 重新繪製畫面
            if (expandGroup == groupPosition) {
                TitleItemHolder viewHolder = (TitleItemHolder) baseHolder;
                Glide.with(context).load(R.drawable.icon_arrow_expand).into(viewHolder.imgArrow);
            }
        } else {
            notifyItemChanged(position);
            Constant.LOGGER_TS.error("holder=null");
        }

        // 藏起舊的view
        if (expandPosition != -1) {
            // Runs before the fields change, so the listener receives the old position.
            listener.close(expandPosition);
        }

        // 假使目前要展開的View位置為已開啟的位置則收合
        if (expandPosition == position) {
            expandGroup        = -1;
            expandPosition     = -1;
            expandLetter = "";
        } else {
            // 紀錄展開的group
            // 紀錄展開的玩法小類型
            expandGroup = groupPosition;
            expandPosition = position;
            expandLetter = item.getS_Letters() + item.getJsMode();

            listener.getSubList(expandPosition, mDataList.get(expandGroup).getChild(), TSGameResultView.RefreshMode.Rest);
        }
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        context = recyclerView.getContext();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        // Title rows use the head layout, and every other view type uses the league layout with a
        // nested result list.
        if (viewType == VIEW_TYPE_TITLE) {
            View viewItem = LayoutInflater.from(parent.getContext()).inflate(R.layout.ts_itemview_game_result_head, parent, false);
            holder = new TitleItemHolder(viewItem);
        } else {
            View viewItem = LayoutInflater.from(parent.getContext()).inflate(R.layout.ts_itemview_game_result_league, parent, false);
            holder = new ContentHolder(viewItem);
        }
        return holder;
    }

    @Override
    public RecyclerView.ViewHolder onCreatePinnedViewHolder(ViewGroup parent, int viewType) {
        // The cast requires the base class's pinned holder to be a TitleItemHolder.
        return (TitleItemHolder) super.onCreatePinnedViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder baseHolder, int position) {
        int viewType = getItemViewType(position);
        if (viewType == VIEW_TYPE_TITLE) {
            TitleItemHolder holder = (TitleItemHolder) baseHolder;
            holder.bind(position, baseHolder);
        } else {
            ContentHolder holder = (ContentHolder) baseHolder;
            holder.bind(position);
        }
    }

    @Override
    public void onBindPinnedViewHolder(RecyclerView.ViewHolder baseHolder, int position) {
        super.onBindPinnedViewHolder(baseHolder, position);
    }

    public interface OnItemClickListener {
        void getSubList(int expandIndex, GetGameResultResp.ListGameResultAllianceInfo item, TSGameResultView.RefreshMode refreshMode);

        void showDetail(GetGameResultResp.ListGameResultInfo item, GetGameResultResp.ListGameResultAllianceInfo header);

        void onExpand(int expandIndex);

        void close(int collapseIndex);
    }

    public class TitleItemHolder extends RecyclerView.ViewHolder {

        public LinearLayout llView;
        private TextView tvTsLeagueName;
        private AppCompatImageView imgArrow;
        private RelativeLayout rlTsLeague;

        TitleItemHolder(View itemView) {
            super(itemView);
            llView = itemView.findViewById(R.id.llView);
            imgArrow = itemView.findViewById(R.id.imgArrow);
            tvTsLeagueName = itemView.findViewById(R.id.tvTsLeagueName);
            rlTsLeague = itemView.findViewById(R.id.rlTsLeague);
        }

        /**
         * Fills a title row with the title-type header, whether that header shows, the alliance
         * name and the arrow. It also sets the click handler, which passes the position from bind
         * time to clickAlliance.
         */
        void bind(final int position, final RecyclerView.ViewHolder holder) {

            int groupPosition = mIndexMap.get(position).getGroupIndex();
            Integer title = mDataList.get(groupPosition).getParent();
            itemView.setContentDescription(title.toString());
            // Old header views are removed first, because a recycled row may have been bound to
            // another title type.
            llView.removeAllViews();
            switch (title) {
                case GAME_RESULT_TITLE_QC:
                    llView.addView(View.inflate(context, R.layout.ts_game_result_top_view_type_1, null));
                    break;
                case GAME_RESULT_TITLE_JUSHU:
                    llView.addView(View.inflate(context, R.layout.ts_game_result_top_view_type_2, null));
                    break;
                case GAME_RESULT_TITLE_FINAL:
                    llView.addView(View.inflate(context, R.layout.ts_game_result_top_view_type_3, null));
                    break;
                case GAME_RESULT_TITLE_QSX:
                    llView.addView(View.inflate(context, R.layout.ts_game_result_top_view_type_4, null));
                    break;
                case GAME_RESULT_TITLE_SXQ:
                    // SXQ reuses the QSX layout, then relabels tvTSTopType3 to tvTSTopType5 as top
                    // half, bottom half and all.
                    llView.addView(View.inflate(context, R.layout.ts_game_result_top_view_type_4, null));
                    ((TextView) itemView.findViewById(R.id.tvTSTopType3)).setText(context.getString(R.string.ts_game_result_type_top_half));
                    ((TextView) itemView.findViewById(R.id.tvTSTopType4)).setText(context.getString(R.string.ts_game_result_type_bot_half));
                    ((TextView) itemView.findViewById(R.id.tvTSTopType5)).setText(context.getString(R.string.ts_game_result_type_all));
                    break;
            }

            itemView.setTag(0);

            // The header shows only where a new title type begins after the first group. For
            // parents 1,1,2,2,3 it shows at groups 2 and 4, and group 0 never shows it here.
            if (groupPosition == 0) {
                llView.setVisibility(View.GONE);
            } else if(title.intValue() == mDataList.get(groupPosition - 1).getParent().intValue()) {
                llView.setVisibility(View.GONE);
            } else {
                // The header is also hidden on the open row when the list is taller than its
                // viewport, that is, when it can scroll.
                if (expandPosition == position                                                      // 當前位置
                        && recyclerView.getMeasuredHeight() < recyclerView.computeVerticalScrollRange()) {  // 有滾動條
                    llView.setVisibility(View.GONE);
                } else {
                    llView.setVisibility(View.VISIBLE);
                }
                //  解決點擊因為吸頂 drawable & layout找不到問題，使用tag定位
                itemView.setTag(HAS_STICKY_VIEW);
            }

            GetGameResultResp.ListGameResultAllianceInfo item = mDataList.get(groupPosition).getChild();

            final String playDesc = item.getPlayName();
            String allianceName = item.getAllianceName();

            String letter = item.getS_Letters() + item.getJsMode();

            // A non-empty play name is added to the alliance name, directly if it starts with "("
            // and after "-" otherwise: "A" with "(B)" gives "A(B)", and with "B" gives "A-B". A
            // null play name would fail in this string switch.
            switch (playDesc) {
                case "":
                    break;
                default:

                    if (playDesc.startsWith("(")) {
                        allianceName += playDesc;
                    } else {
                        allianceName += "-" + playDesc;
                    }
                    break;
            }

            // For JsMode "6" with a non-empty name from getBellingPjbjName, the label is rebuilt
            // as alliance name + " - " + that name, which drops the play name.
            if(item.getJsMode() != null && item.getJsMode().equals("6")){
                if(item.getS_f_pjbj() != null) {
                    String name = TSGetResourcesUtil.getBellingPjbjName(item.getS_f_pjbj());
                    if(!name.isEmpty()) {
                        allianceName = item.getAllianceName() + " - " + name;
                    }
                }
            }

            tvTsLeagueName.setText(allianceName); // 玩法

            // 只有處在展開的view會呈現向上
            if (expandLetter.equals(letter)) {
                // The match is by string key, not position, so groups sharing the same key all
                // show as open.
                Glide.with(context).load(R.drawable.icon_arrow_collapse).into(imgArrow);
            } else {
                Glide.with(context).load(R.drawable.icon_arrow_expand).into(imgArrow);
            }

            rlTsLeague.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 取得所點擊的索引位置
                    clickAlliance(position, holder);
                }
            });
        }

        /**
         * Hides this row's header area.
         */
        public void expand(){
            llView.setVisibility(View.GONE);
        }
    }

    /**
     * Content row holding a nested list of one group's results; detail taps in that list go to the
     * outer listener.
     */
    public class ContentHolder extends RecyclerView.ViewHolder {
        private RecyclerView rvContent;
        private LinearLayout llContent;
        private LinearLayout llSpace;
        private TSGameResultContentAdapter contentAdapter;

        ContentHolder(View itemView) {
            super(itemView);
            rvContent = itemView.findViewById(R.id.rvContent);
            llContent = itemView.findViewById(R.id.llContent);
            llSpace = itemView.findViewById(R.id.llSpace);

            rvContent.setHasFixedSize(true);
            // Uses the adapter's context, so holders must be created after
            // onAttachedToRecyclerView.
            rvContent.setLayoutManager(new LinearLayoutManager(context));

            // 每個聯盟
            contentAdapter = new TSGameResultContentAdapter(new TSGameResultContentAdapter.OnItemClickListener() {
                @Override
                public void showDetail(GetGameResultResp.ListGameResultInfo item, GetGameResultResp.ListGameResultAllianceInfo header) {
                    listener.showDetail(item, header);
                }

            });
            rvContent.setAdapter(contentAdapter);
        }

        void bind(int position) {
            // 取得組別
            int groupPosition = mIndexMap.get(position).getGroupIndex();
            GetGameResultResp.ListGameResultAllianceInfo item = mDataList.get(groupPosition).getChild();
            String letter = item.getS_Letters() + item.getJsMode();

            // The nested list always gets the group's data, even while hidden, so a later expand
            // only has to show it.
            contentAdapter.changeDataList(item);

            if (expandLetter.equals(letter)) {
                llContent.setVisibility(View.VISIBLE);
            } else {
                llContent.setVisibility(View.GONE);
            }

            // 假使是最後一項需顯示間格
            if (groupPosition == mDataList.size() - 1) {
                llSpace.setVisibility(View.VISIBLE);
            } else {
                llSpace.setVisibility(View.GONE);
            }
        }

        /**
         * Replaces the nested data, tells the listener, shows the content, then rebinds every row
         * of this adapter so titles and arrows follow the new state.
         */
        public void expand(GetGameResultResp.ListGameResultAllianceInfo contentList, int position){
            contentAdapter.changeDataList(contentList);
            listener.onExpand(position);
            llContent.setVisibility(View.VISIBLE);
            notifyDataSetChanged();
        }

        public void collapse() {
            // Hides the content only; data and expansion fields stay as they are.
            llContent.setVisibility(View.GONE);
        }
    }
}
