/*
 * Lists a day's bill totals for each ball type, showing the game name, money, a ty value and a
 * result value, with the last two colored according to their sign. changeData supplies both the
 * rows and the date they belong to. Tapping the underlined result passes that row and the stored
 * date back through OnItemClickListener, and a touch listener highlights the result while it is
 * pressed.
 */
package net.ku.ku.module.ts.adapter;

import android.text.Html;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import net.ku.ku.R;
import net.ku.ku.module.ts.data.api.response.GetHistoryBillInfoResp;
import net.ku.ku.module.ts.util.TSGetResourcesUtil;

public class HistoryDateRecordAdapter extends RecyclerView.Adapter<HistoryDateRecordAdapter.ViewHolder> {

    private List<GetHistoryBillInfoResp.BillNotesBallTypeInfo> dataList;
    private OnItemClickListener listener;
    /**
     * Starts as an empty string until changeData runs, and is passed unchanged into each result
     * click.
     */
    private String currentDate;

    public HistoryDateRecordAdapter(OnItemClickListener listener) {
        dataList = new ArrayList<>();
        currentDate = "";
        this.listener = listener;
    }

    /**
     * Keeps the caller's list itself rather than a copy, so changing that list later changes what
     * is shown.
     */
    public void changeData(List<GetHistoryBillInfoResp.BillNotesBallTypeInfo> list, String currentDate) {
        dataList = list;
        this.currentDate = currentDate;
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int position) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.ts_itemview_history_date_record, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.bind(dataList.get(position));
    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnTouchListener {

        private TextView tvTitle;
        private TextView tvMoney;
        private TextView tvTy;
        private TextView tvResult;

        public ViewHolder(View itemView) {
            super(itemView);
            tvTitle = itemView.findViewById(R.id.tvTitle);
            tvMoney = itemView.findViewById(R.id.tvMoney);
            tvTy = itemView.findViewById(R.id.tvTy);
            tvResult = itemView.findViewById(R.id.tvResult);
        }

        public void bind(GetHistoryBillInfoResp.BillNotesBallTypeInfo data) {

            tvTitle.setText(TSGetResourcesUtil.getGameName(data.getBallType()));
            DecimalFormat df = new DecimalFormat("#.##");
            // "#.##" drops trailing zeros and shows at most two decimals: 12.50 shows as "12.5"
            // and 12 as "12".
            tvMoney.setText(df.format(TSGetResourcesUtil.StringToBigDecimal(data.getMoney())));

            BigDecimal p = TSGetResourcesUtil.StringToBigDecimal(data.getTy());
            // getPointColor picks between the two color ids from the value of p; the resulting id
            // is then resolved to a color.
            tvTy.setTextColor(ContextCompat.getColor(itemView.getContext(), TSGetResourcesUtil.getPointColor(p, R.color.color_22b700, R.color.color_FF0000, null)));

            // "0.00" always shows two decimals: 3 shows as "3.00" and 1.005 rounds half-even to
            // "1.00".
            DecimalFormat dfTy = new DecimalFormat("0.00");
            tvTy.setText(dfTy.format(p));


            BigDecimal p2 = TSGetResourcesUtil.StringToBigDecimal(data.getResult());
            tvResult.setTextColor(ContextCompat.getColor(itemView.getContext(), TSGetResourcesUtil.getPointColor(p2, R.color.color_22b700, R.color.color_FF0000, null)));

            DecimalFormat dfResult = new DecimalFormat("0.00");
            // Wrapped in an underline tag and parsed as HTML, so the value looks like a link.
            String temp = "<u>" + dfResult.format(p2) + "</u>";
            tvResult.setText(Html.fromHtml(temp));

            // The click sends the date saved by the last changeData, not one stored with the row.
            tvResult.setOnClickListener(view -> {
                listener.onItemResultClick(data, currentDate);
            });
            // The holder acts as the touch listener so that pressing the result changes its
            // background.
            tvResult.setOnTouchListener(this);

        }

        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            switch (motionEvent.getAction()) {
                case MotionEvent.ACTION_DOWN: {
                    view.setBackgroundColor(ContextCompat.getColor(view.getContext(), R.color.color_c5f7ff));
                    break;
                }
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                    view.setBackgroundColor(ContextCompat.getColor(view.getContext(), R.color.colorWhite));
            }
            // Returns false so the event still reaches the view's own handling and the click
            // listener set in bind fires.
            return false;
        }
    }

    public interface OnItemClickListener {
        void onItemResultClick(GetHistoryBillInfoResp.BillNotesBallTypeInfo item, String date);
    }

}
