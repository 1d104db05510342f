/*
 * Shows score-comparison groups as a vertical list where each row has a header (sport icon and
 * name chosen from the group's type code) and a collapsible three-column grid of entries filled by
 * an inner adapter. At most one row is open, tracked by expandPosition. changeData picks the open
 * row, and header taps update expandPosition and report to the listener through onClose and
 * onExpand. Hiding a previously open row happens only when close is called with its holder.
 * isFirst keeps the open row from being shown until onLayoutFinished runs, which then hands that
 * row to the listener's onOpen.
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
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;
import java.util.List;

import net.ku.ku.R;
import net.ku.ku.module.ts.data.ScoreCompare;
import net.ku.ku.module.ts.util.TSExpandable;
import net.ku.ku.util.MxSharedPreferences;
import net.ku.ku.value.Key;

public class  TSScoresCompareAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Set in onAttachedToRecyclerView. The holder constructor, the Glide calls and the inner grid
     * all read it, so the adapter must be attached before any holder is created or bound.
     */
    private Context context;
    private List<ScoreCompare> dataList = new ArrayList<>();
    private onItemClickListener listener;
    /**
     * Disk-cache policy applied only to the remote entry images in the inner grid; the arrow and
     * sport drawables load without it.
     */
    private RequestOptions options;
    /**
     * While true, bind leaves the expanded row's content visibility untouched, so the first layout
     * shows no expansion; onLayoutFinished clears it and asks the listener to open the row.
     */
    private boolean isFirst = true;//第一次開始時 不可出現動畫

    public interface onItemClickListener {
        void goToWebView(String url);

        void onExpand(int contentHeight, int position);

        void onClose(int closePosition);

        void onOpen(int expandPosition);
    }

    /**
     * Index of the single open row, or -1 when none is open; every holder's bind and click handler
     * reads and writes it.
     */
    private int expandPosition = -1;

    public TSScoresCompareAdapter(onItemClickListener listener) {
        this.listener = listener;
        options = new RequestOptions().diskCacheStrategy(DiskCacheStrategy.AUTOMATIC);
    }

    /**
     * Once the first layout is done, bind shows the open row itself, and the open index, if any,
     * is passed to onOpen.
     */
    public void onLayoutFinished() {
        isFirst = false;
        if (expandPosition != -1) {
            listener.onOpen(expandPosition);
        }
    }

    /**
     * Shows a row's content at once, with no animation, and turns the arrow up; it ignores holders
     * of any other class and leaves expandPosition unchanged.
     */
    public void open(RecyclerView.ViewHolder holder) {
        if (holder instanceof ViewHolder) {
            ViewHolder viewHolder = (ViewHolder) holder;
            viewHolder.llTSScoreContent.setVisibility(View.VISIBLE);
            /* 箭頭變化 */
            Glide.with(context).load(R.drawable.ts_svg_ic_icon_arrow_up).into(viewHolder.imgTSArrow);
        }
    }

    /**
     * Hides the content and points the arrow down without touching expandPosition. Unlike open, it
     * casts without checking, so only this adapter's holders may be passed.
     */
    public void close(RecyclerView.ViewHolder holder) {
        ((ViewHolder) holder).onCollapse();
    }

    /**
     * Opens the first group whose type equals the given type; for example, "6" against groups
     * "4","6","6" sets expandPosition to 1. If nothing matches, expandPosition keeps its earlier
     * value. type must not be null, because equals is called on it.
     */
    public void changeData(List<ScoreCompare> dataList, String type) {
        this.dataList = dataList;
        for (int i = 0; i < dataList.size(); i++) {
            if (type.equals(dataList.get(i).getType())) {
                expandPosition = i;
                break;
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        context = recyclerView.getContext();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.ts_itemview_scores_compare_type, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ((ViewHolder) holder).bind(dataList.get(position), position);
    }

    @Override
    public int getItemViewType(int position) {
        if (position == dataList.size()) {
            return 2;
        }
        return 1;
    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        private AppCompatImageView imgTSBall;
        private AppCompatImageView imgTSArrow;
        private TextView tvTSBallType;
        private RelativeLayout rlTop;
        private LinearLayout llTSScoreContent;
        private RecyclerView tvRVScoresContent;
        private ScoresContentAdapter contentAdapter;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            imgTSBall = itemView.findViewById(R.id.imgTSBall);
            imgTSArrow = itemView.findViewById(R.id.imgTSArrow);
            tvTSBallType = itemView.findViewById(R.id.tvTSBallType);
            rlTop = itemView.findViewById(R.id.rlTop);
            llTSScoreContent = itemView.findViewById(R.id.llTSScoreContent);
            tvRVScoresContent = itemView.findViewById(R.id.tvRVScoresContent);
            tvRVScoresContent.setHasFixedSize(true);
            // Each holder builds its own three-column grid and inner adapter once; every bind
            // refills that adapter through changeData.
            tvRVScoresContent.setLayoutManager(new GridLayoutManager(context, 3));
            contentAdapter = new ScoresContentAdapter();
            tvRVScoresContent.setAdapter(contentAdapter);
        }

        private void bind(ScoreCompare data, int position) {
            switch (data.getType()) {
                case "4"://棒球
                    setTitle(R.drawable.ts_svg_game_baseball, R.string.ts_baseball);
                    break;
                case "5"://冰上曲棍球
                    setTitle(R.drawable.ts_svg_game_hockey, R.string.ts_ice_hockey);
                    break;
                case "6"://籃球
                    setTitle(R.drawable.ts_svg_game_basketball, R.string.ts_basketball);
                    break;
                case "8"://美式足球
                    setTitle(R.drawable.ts_svg_game_football, R.string.ts_football);
                    break;
                case "9"://網球
                    setTitle(R.drawable.ts_svg_game_tennis, R.string.ts_tennis);
                    break;
                case "10"://足球
                    setTitle(R.drawable.ts_svg_game_soccer, R.string.ts_soccer);
                    break;
                case "13"://其他
                    setTitle(R.drawable.ts_svg_game_other, R.string.ts_other);
                    break;
                // An unknown code sets nothing, so a recycled holder keeps the icon and title of
                // the group it showed before.
                default:
                    break;
            }
            contentAdapter.changeData(data.getList());
            // While isFirst is true, even the open row is left as inflated, and onLayoutFinished
            // opens it later. Every other row is hidden with a down arrow, which also resets
            // recycled holders that were open.
            if (position == expandPosition) {
                if (!isFirst) {
                    llTSScoreContent.setVisibility(View.VISIBLE);
                    /* 箭頭變化 */
                    Glide.with(context).load(R.drawable.ts_svg_ic_icon_arrow_up).into(imgTSArrow);
                }
            } else {
                llTSScoreContent.setVisibility(View.GONE);
                /* 箭頭變化 */
                Glide.with(context).load(R.drawable.ts_svg_ic_icon_arrow_bottom).into(imgTSArrow);
            }
            // Any open row is reported to onClose first. Tapping that same row leaves no row open,
            // while tapping another row makes it the open one and animates it. For example, with
            // row 2 open, tapping row 4 calls onClose(2), sets expandPosition to 4 and expands it;
            // tapping row 4 again calls onClose(4) and sets -1.
            rlTop.setOnClickListener(view -> {
                if (expandPosition != -1) {
                    listener.onClose(expandPosition);
                }
                if (expandPosition == position) {
                    expandPosition = -1;
                } else {
                    expandPosition = position;
                    onExpand();
                }
            });
        }

        private void setTitle(int ball, int name) {
            Glide.with(context).load(ball).into(imgTSBall);
            tvTSBallType.setText(name);
        }

        /**
         * When TSExpandable calls back with a height, the header's measured height is added to it
         * and the sum goes to onExpand with the current expandPosition; for example, a 40px header
         * plus 300 reports 340.
         */
        private void onExpand() {
            /* 箭頭變化 */
            Glide.with(context).load(R.drawable.ts_svg_ic_icon_arrow_up).into(imgTSArrow);
            /* 打開View */
            TSExpandable.expand(llTSScoreContent, headHeight -> {
                rlTop.measure(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                int barHeight = rlTop.getMeasuredHeight();
                listener.onExpand(barHeight + headHeight, expandPosition);
            });
        }

        private void onCollapse() {
            llTSScoreContent.setVisibility(View.GONE);
            /* 箭頭變化 */
            Glide.with(context).load(R.drawable.ts_svg_ic_icon_arrow_bottom).into(imgTSArrow);
        }

    }

    /**
     * Fills one group's grid: each entry shows a remote image and a title, and a tap passes the
     * entry's web address to the outer listener, whose context and options it shares.
     */
    private class ScoresContentAdapter extends RecyclerView.Adapter<ScoresContentAdapter.ViewHolder> {

        private List<ScoreCompare> dataList = new ArrayList<>();

        private void changeData(List<ScoreCompare> list) {
            this.dataList = list;
            notifyDataSetChanged();
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.ts_itemview_scores_compare_content, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull ScoresContentAdapter.ViewHolder holder, int position) {
            holder.bind(dataList.get(position), position);
        }

        @Override
        public int getItemCount() {
            return dataList.size();
        }

        public class ViewHolder extends RecyclerView.ViewHolder {

            private AppCompatImageView imgTSScoreContent;
            private TextView tvTSScoreContent;

            public ViewHolder(@NonNull View itemView) {
                super(itemView);
                imgTSScoreContent = itemView.findViewById(R.id.imgTSScoreContent);
                tvTSScoreContent = itemView.findViewById(R.id.tvTSScoreContent);
            }

            void bind(ScoreCompare scoreCompare, int position) {
                // The image address is the live-score base address, read from preferences on every
                // bind, followed by the entry's image path.
                String url = MxSharedPreferences.getSpString(context, Key.TSLiveScoreUrl.toString());
                Glide.with(context).load(url + scoreCompare.getImageUrl()).apply(options).into(imgTSScoreContent);
                tvTSScoreContent.setText(scoreCompare.getTitle());

                itemView.setOnClickListener(view -> {
                    listener.goToWebView(scoreCompare.getWebSite());
                });

                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                // Margins depend on the column (position % 3), with d = _7sdp. The left cell gets
                // 2d/3 on its right, the middle cell d/3 on each side, the right cell 2d/3 on its
                // left, and every cell gets d below. Each cell therefore loses the same 2d/3 of
                // width and neighbours sit d apart. For example, d = 21px gives 0/14, 7/7 and
                // 14/0, with gaps 14+7 and 7+14, both 21. The int casts truncate the float
                // results.
                switch (position % 3) {
                    case 0://第一個
                        params.setMargins(0, 0, (int) (context.getResources().getDimension(R.dimen._7sdp) / 3 * 2), (int) context.getResources().getDimension(R.dimen._7sdp));
                        break;
                    case 1://中間
                        params.setMargins((int) (context.getResources().getDimension(R.dimen._7sdp) / 3), 0, (int) (context.getResources().getDimension(R.dimen._7sdp) / 3), (int) context.getResources().getDimension(R.dimen._7sdp));
                        break;
                    case 2://最後一個
                        params.setMargins((int) (context.getResources().getDimension(R.dimen._7sdp) / 3 * 2), 0, 0, (int) context.getResources().getDimension(R.dimen._7sdp));
                        break;
                    default:
                        break;
                }
                // New params are set on every bind, so a recycled cell that moves to another
                // column takes that column's margins.
                itemView.setLayoutParams(params);
            }

        }

    }

}
