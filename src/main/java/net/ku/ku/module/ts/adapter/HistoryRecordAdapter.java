/*
 * Shows betting history as a two-level list: each outer row carries a week title, and a nested
 * SubAdapter lists that week's daily entries, with the last entry drawn as a totals row. expandPos
 * marks the single open row (-1 for none), and isFirst keeps every row drawn closed until open()
 * is called. A tapped title tells the listener which row was open before, so it can be shut,
 * typically through close(). When the data list is empty, one tips row shows noDataTip instead.
 * Inner holders use the context stored in onAttachedToRecyclerView, so binding relies on the
 * adapter being attached first.
 */
package net.ku.ku.module.ts.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.ku.ku.R;
import net.ku.ku.module.ts.data.BillNotesDateInfo;
import net.ku.ku.module.ts.data.api.response.GetHistoryBillInfoResp;
import net.ku.ku.module.ts.util.TSGetResourcesUtil;
import net.ku.ku.util.MxExpandable;

/**
 * 下注記錄歷史
 */
public class HistoryRecordAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * View type for week rows; getItemViewType returns it whenever the data list is non-empty.
     */
    private int normalType = 0;
    /**
     * View type for the single tips row shown when the data list is empty.
     */
    private int nodataType = -1;
    /**
     * Set only in onAttachedToRecyclerView and read by both holder levels for colours, strings and
     * the nested layout manager; it is null before attachment.
     */
    private Context context;
    public interface OnMainItemListener {
        /**
         * Receives the position that was open before a different title was tapped; the adapter
         * does not shut that row itself, so the receiver has to.
         */
        void onClose(int expandLastPos);
        /**
         * Fired by a sub-row's result cell, which is never the totals row because that row clears
         * its click listener.
         */
        void onSubItemResultClick(GetHistoryBillInfoResp.BillNotesDateInfo billNotesDateInfo);
    }

    private OnMainItemListener listener;
    private List<BillNotesDateInfo> dataList = new ArrayList<>();
    /**
     * -1 means no row is open; starting at 0 with isFirst true leaves row 0 selected but drawn
     * closed.
     */
    private int expandPos = 0;              //紀錄展開item位置
    /**
     * Together with tarSdf, used by changeDateFormat to cut a full timestamp down to month and day
     * only.
     */
    private SimpleDateFormat oriSdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
    private SimpleDateFormat tarSdf = new SimpleDateFormat("MM-dd", Locale.CHINA);
    /**
     * While true, bind draws even the expandPos row closed; open() clears it and resetExpandPos
     * sets it again.
     */
    private boolean isFirst = true;
    public HistoryRecordAdapter(OnMainItemListener listener) {
        this.listener = listener;
    }

    private String noDataTip = "";

    /**
     * Replaces the rows and clears any tip but leaves expandPos as it was, so callers that want
     * row 0 pending again call resetExpandPos. An empty list here shows the tips row with an empty
     * text.
     */
    public void changeList(List<BillNotesDateInfo> list) {
        dataList.clear();
        dataList.addAll(list);
        noDataTip = "";
        notifyDataSetChanged();
    }

    /**
     * Marks row 0 as the selected row and closed until the next open() call; nothing is redrawn
     * until the next notify.
     */
    public void resetExpandPos() {
        expandPos = 0;
        isFirst = true;
    }

    /**
     * Setting expandPos to -1 makes the next title tap open its row without asking the listener to
     * close a stale position.
     */
    public void setNoDataTip(String text) {
        dataList.clear();
        expandPos = -1;
        noDataTip = text;
        notifyDataSetChanged();
    }

    /**
     * Hides the nested list at once without animation and leaves expandPos untouched; the holder
     * must be a week-row holder or the cast fails.
     */
    public void close(RecyclerView.ViewHolder holder) {
        ((ViewHolder) holder).onClose();
    }

    /**
     * Clearing isFirst makes later binds draw the expandPos row open; expandPos itself is not
     * changed here.
     */
    public void open(RecyclerView.ViewHolder holder) {
        isFirst = false;
        ((ViewHolder) holder).onExpand();
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        context = recyclerView.getContext();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == normalType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.ts_itemview_history_record_title, parent, false);
            return new HistoryRecordAdapter.ViewHolder(view);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.ts_itemview_multi_record_type3, parent, false);
            return new HistoryRecordAdapter.NoDataViewHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Uses the same size test as getItemViewType, so each holder cast matches the view type it
        // was created for.
        if (dataList.size() > 0) {
            ((ViewHolder) holder).bind(dataList.get(position), position);
        } else {
            ((NoDataViewHolder) holder).tvTips.setText(noDataTip);
        }
    }

    @Override
    public int getItemViewType(int position) {
        if (dataList.size() > 0) {
            return normalType;
        } else {
            return nodataType;
        }
    }

    @Override
    public int getItemCount() {
        // Returns 1 for an empty list so the tips row still appears.
        if (dataList.size() > 0) {
            return dataList.size();
        } else {
            return 1;
        }
    }

    class ViewHolder extends RecyclerView.ViewHolder implements View.OnTouchListener {
        private LinearLayout llTitle;
        private AppCompatImageView imgArrow;
        private TextView tvTitle;
        private RecyclerView rvContent;

        public ViewHolder(View itemView) {
            super(itemView);
            llTitle = itemView.findViewById(R.id.llTitle);
            imgArrow = itemView.findViewById(R.id.imgArrow);
            tvTitle = itemView.findViewById(R.id.tvTitle);
            rvContent = itemView.findViewById(R.id.rvContent);
        }

        public void bind(BillNotesDateInfo item, int position) {
            tvTitle.setText(item.getWeekTitle());

            // A new SubAdapter is built on every bind from the week's own list, so a recycled
            // holder never shows another week's entries.
            SubAdapter adapter = new SubAdapter(item.getList());
            rvContent.setHasFixedSize(true);
            rvContent.setLayoutManager(new LinearLayoutManager(context));
            rvContent.setAdapter(adapter);
            // Restores the open or closed look on rebind; only expandPos together with a cleared
            // isFirst shows the list.
            if (expandPos == position && !isFirst) {
                rvContent.setVisibility(View.VISIBLE);
                Glide.with(itemView.getContext())
                        .load(R.drawable.ts_svg_ic_icon_arrow_up)
                        .into(imgArrow);
            } else {
                rvContent.setVisibility(View.GONE);
                Glide.with(itemView.getContext())
                        .load(R.drawable.ts_svg_ic_icon_arrow_bottom)
                        .into(imgArrow);
            }

            // Uses the position captured at bind time. With row 2 open, tapping row 2 sets
            // expandPos to -1 and collapses it; tapping row 4 instead reports 2 through onClose,
            // then opens row 4.
            llTitle.setOnClickListener(view -> {
                if (expandPos == position) {
                    expandPos = -1;
                    onCollapse();
                } else {
                    if (expandPos != -1) {
                        listener.onClose(expandPos);
                    }
                    expandPos = position;
                    onExpand();
                }
            });

            // The touch listener only tints the title; it returns false so the click above still
            // fires.
            llTitle.setOnTouchListener(this);
        }

        //展開
        private void onExpand() {
            // Animated opening through MxExpandable, whereas onClose hides the list at once.
            MxExpandable.expand(rvContent);
            Glide.with(itemView.getContext())
                    .load(R.drawable.ts_svg_ic_icon_arrow_up)
                    .into(imgArrow);
        }

        //收合
        private void onCollapse() {
            Glide.with(itemView.getContext())
                    .load(R.drawable.ts_svg_ic_icon_arrow_bottom)
                    .into(imgArrow);
            MxExpandable.collapse(rvContent);
        }

        //直接關閉
        private void onClose() {
            Glide.with(itemView.getContext())
                    .load(R.drawable.ts_svg_ic_icon_arrow_bottom)
                    .into(imgArrow);
            rvContent.setVisibility(View.GONE);
        }

        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            // Tints the pressed title and restores it on release or cancel; returning false leaves
            // the event to the click handler.
            switch (motionEvent.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    view.setBackgroundColor(ContextCompat.getColor(view.getContext(), R.color.color_c5f7ff));
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    view.setBackgroundColor(ContextCompat.getColor(view.getContext(), R.color.color_f3f3f3));
                    break;
                default:
                    break;
            }

            return false;
        }
    }

    /**
     * Lists one week's entries; the final element of the list is always treated as the totals row.
     */
    class SubAdapter extends RecyclerView.Adapter<SubAdapter.ViewHolder> {
        private List<GetHistoryBillInfoResp.BillNotesDateInfo>  subList;

        SubAdapter(List<GetHistoryBillInfoResp.BillNotesDateInfo> subList) {
            // Copies the entries, so later changes to the week item's list do not reach this
            // adapter.
            this.subList = new ArrayList<>();
            this.subList.clear();
            this.subList.addAll(subList);
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.ts_itemview_history_record_content, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            holder.bind(subList.get(position), position);
        }

        @Override
        public int getItemCount() {
            return subList.size();
        }

        public class ViewHolder extends RecyclerView.ViewHolder implements View.OnTouchListener {
            private LinearLayout llContent;
            private TextView tvDate, tvMoney, tvTy, tvResult, tvMaintain;
            private View vLine2, vLine3;

            public ViewHolder(@NonNull View itemView) {
                super(itemView);
                tvDate = itemView.findViewById(R.id.tsTvDate);
                tvMoney = itemView.findViewById(R.id.tvMoney);
                tvTy = itemView.findViewById(R.id.tvTy);
                tvResult = itemView.findViewById(R.id.tvResult);
                tvMaintain = itemView.findViewById(R.id.tvMaintain);
                llContent = itemView.findViewById(R.id.llContent);
                vLine2 = itemView.findViewById(R.id.vLine2);
                vLine3 = itemView.findViewById(R.id.vLine3);
            }

            public void bind(GetHistoryBillInfoResp.BillNotesDateInfo item, int position) {
                String date;
                String week;
                String result; //下注結果
                int resultColor;
                int tyColor;
                int llContentBgColor;
                BigDecimal backResult = TSGetResourcesUtil.StringToBigDecimal(item.getSumResult());    //下注結果
                BigDecimal bigTy = TSGetResourcesUtil.StringToBigDecimal(item.getTy());    //退水

                tyColor = TSGetResourcesUtil.getPointColor(bigTy, R.color.color_22b700, R.color.color_FF0000, R.color.colorBlack);

                // Every position except the last is a day row, with a formatted date, a weekday
                // line, an underlined clickable result and a white background.
                if (position != subList.size() - 1) {
                    //不是最後一項
                    date = changeDateFormat(item.getDate());
                    week = getWeekString(item.getWeekday());

                    // The date cell shows two lines, the month-day first and the weekday text
                    // below it.
                    date = date + "\n" + week;

                    DecimalFormat dec = new DecimalFormat("#0.00");
                    // "#0.00" always keeps two decimals, e.g. 12.5 gives "12.50"; the <u> tag
                    // underlines the value once Html.fromHtml renders it below.
                    result = "<u>" + dec.format(backResult) + "</u>";
                    resultColor = TSGetResourcesUtil.getPointColor(backResult, R.color.color_22b700, R.color.color_FF0000, null);
                    llContentBgColor = R.color.colorWhite;

                    // The listener is the outer adapter's, so taps on a day's result reach the
                    // same OnMainItemListener as the title rows.
                    tvResult.setOnClickListener(view -> {
                        if (listener != null) {
                            listener.onSubItemResultClick(item);
                        }
                    });

                    tvResult.setOnTouchListener(this);
                } else {
                    // 總計
                    date = item.getDate();
                    DecimalFormat dec = new DecimalFormat("#0.00");
                    String total = dec.format(backResult);
                    result = total;
                    resultColor = TSGetResourcesUtil.getPointColor(backResult, R.color.color_22b700, R.color.color_FF0000, R.color.colorBlack);
                    llContentBgColor = R.color.color_f3f3f3;

                    // Holders are recycled, so a holder that showed a day row would otherwise keep
                    // that row's click and touch handlers here.
                    tvResult.setOnClickListener(null);
                    tvResult.setOnTouchListener(null);
                }

                // Sets the result cell's background as well, since the touch handler recolours
                // that cell to white on release.
                tvResult.setBackgroundColor(ContextCompat.getColor(context, llContentBgColor));
                llContent.setBackgroundColor(ContextCompat.getColor(context, llContentBgColor));

                tvDate.setText(date);

                // A gzing value of "1" shows only the date and the maintenance label, hiding
                // amounts, results and their divider lines.
                if (item.getGzing() != null && "1".equals(item.getGzing())){
                    tvMaintain.setVisibility(View.VISIBLE);
                    tvMoney.setVisibility(View.GONE);
                    tvTy.setVisibility(View.GONE);
                    tvResult.setVisibility(View.GONE);
                    vLine2.setVisibility(View.GONE);
                    vLine3.setVisibility(View.GONE);
                } else {
                    tvMaintain.setVisibility(View.GONE);
                    tvMoney.setVisibility(View.VISIBLE);
                    tvTy.setVisibility(View.VISIBLE);
                    tvResult.setVisibility(View.VISIBLE);
                    vLine2.setVisibility(View.VISIBLE);
                    vLine3.setVisibility(View.VISIBLE);

                    // "#.##" drops trailing zeros, e.g. 100 shows as "100" and 12.5 as "12.5",
                    // while the rebate and the result keep two decimals.
                    DecimalFormat df = new DecimalFormat("#.##");
                    tvMoney.setText(df.format(TSGetResourcesUtil.StringToBigDecimal(item.getSumMoney())));
                    DecimalFormat dec = new DecimalFormat("#0.00");
                    tvTy.setText(dec.format(bigTy));
                    tvTy.setTextColor(ContextCompat.getColor(context, tyColor));
                    tvResult.setText(Html.fromHtml(result));
                    tvResult.setTextColor(ContextCompat.getColor(context, resultColor));
                }
            }

            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        view.setBackgroundColor(ContextCompat.getColor(view.getContext(), R.color.color_c5f7ff));
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        // Only day rows install this listener, so restoring white matches their
                        // background; the grey totals row is never touched.
                        view.setBackgroundColor(ContextCompat.getColor(view.getContext(), R.color.colorWhite));
                        break;
                    default:
                        break;
                }
                return false;
            }
        }

        //轉換星期文字
        private String getWeekString(String week) {
            String weekTxt = week;
            switch (week.toLowerCase()) {
                case "monday":
                    weekTxt = context.getString(R.string.ts_select_date_mon);
                    break;
                case "tuesday":
                    weekTxt = context.getString(R.string.ts_select_date_tue);
                    break;
                case "wednesday":
                    weekTxt = context.getString(R.string.ts_select_date_wed);
                    break;
                case "thursday":
                    weekTxt = context.getString(R.string.ts_select_date_thu);
                    break;
                case "friday":
                    weekTxt = context.getString(R.string.ts_select_date_fri);
                    break;
                case "saturday":
                    weekTxt = context.getString(R.string.ts_select_date_sat);
                    break;
                case "sunday":
                    weekTxt = context.getString(R.string.ts_select_date_sun);
                    break;
                default:
                    break;
            }
            return weekTxt;
        }

        //轉換日期格式
        private String changeDateFormat(String oriDate) {
            String tarDate = oriDate;
            try {
                tarDate = tarSdf.format(oriSdf.parse(oriDate));
            } catch (ParseException e) {
                e.printStackTrace();
            }
            return tarDate;
        }
    }

    /**
     * Holder for the single tips row; onBindViewHolder sets its text to noDataTip.
     */
    class NoDataViewHolder extends RecyclerView.ViewHolder {
        private TextView tvTips;

        NoDataViewHolder(View view) {
            super(view);
            tvTips = view.findViewById(R.id.tvTips);
        }
    }
}
