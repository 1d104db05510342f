/*
 * Backs a ten-row bet calculator list in which each row holds odds, a percentage and a match
 * result picked from a dialog, and calculate turns the rows plus a bet amount into a profit or
 * loss. Holders are added to viewList as they are created, and calculate reads the row text views
 * there rather than dataList. All rows share lastKeyboard and lastInputView, so only one custom
 * keyboard is shown and one input box is highlighted at a time. The context comes from
 * onAttachedToRecyclerView, so attachment must happen before holders are built, because each
 * holder makes its dialog with that context.
 */
package net.ku.ku.module.ts.adapter;

import android.app.Dialog;
import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import net.ku.ku.AppApplication;
import net.ku.ku.R;
import net.ku.ku.dialog.SimpleMessageDialog;
import net.ku.ku.module.ts.TSCalculatorKeyboardView;
import net.ku.ku.module.ts.value.TSCalculatorValue;
import net.ku.ku.module.ts.view.TSCalculatorView;

/**
 * 試算列表Adapter
 */
public class TSCalculatorAdapter extends RecyclerView.Adapter<TSCalculatorAdapter.ViewHolder> {
    /**
     * Set in onAttachedToRecyclerView and null until then; it is used for the dialogs, colours and
     * strings.
     */
    private Context context;
    private List<CalculatorItem> dataList;
    /**
     * Result labels loaded from a resource array; index 0 is the default result shown in every row
     * and the first choice in each select dialog.
     */
    private List<String> valueList;
    /**
     * Each validation failure in calculate replaces this with a new dialog that dismisses itself
     * when confirmed.
     */
    private SimpleMessageDialog simpleMessageDialog;
    /**
     * The keyboard container that was last shown, shared by all rows, so that opening one row's
     * keyboard hides the previous one.
     */
    private View lastKeyboard; // 上一個鍵盤
    // RecyclerView list
    private ArrayList<ViewHolder> viewList;
    /**
     * The odds and percentage click handlers call this directly, so it must be set before any
     * input box is tapped.
     */
    private ViewListener viewListener;

    public interface ViewListener {
        void closeKeyboard();
    }

    /**
     * Fills dataList with ten empty items, which fixes getItemCount at ten rows; the labels come
     * from the application context because no view context exists yet.
     */
    public TSCalculatorAdapter() {
        this.dataList = new ArrayList<>();
        this.viewList = new ArrayList();

        valueList = new ArrayList<>();
        valueList.addAll(Arrays.asList(AppApplication.applicationContext.getResources().getStringArray(R.array.ts_calc_select_list)));

        for (int i = 0; i < 10; i++) {
            dataList.add(new CalculatorItem());
        }
    }

    // 關閉鍵盤
    public void closeKeyboard() {
        // Hides the shown keyboard and gives the highlighted box the normal border again; both
        // references are kept, so the next tap hides and resets them once more.
        if (lastKeyboard != null) {
            lastKeyboard.setVisibility(View.GONE);
            lastInputView.setBackgroundResource(R.drawable.ts_bg_stroke_color_d0cecf);
        }
    }

    public void setViewListener(TSCalculatorView viewListener) {
        this.viewListener = viewListener;
    }

    /**
     * 絕對值大於0.004時向零扣除0.004，再格式化至小數兩位
     */
    private double parseDouble(double value) {
        if (value > 0) {
            if (value > 0.004) {
                value = value - (0.004f);
            }
        } else if (value < 0) {
            if (value < -0.004) {
                value = value + (0.004f);
            }
        }
        // Example: 1.236 becomes 1.232 and formats to "1.23"; 0.5 formats to ".50", which parses
        // back to 0.5.
        return Double.parseDouble(df.format(value));
    }

    /**
     * 試算
     */
    public BigDecimal calculate(String strbetamount) {
        // Returns the profit (positive) or loss (negative) with two decimals, rounded toward zero,
        // or null after showing a dialog when input is invalid; a bet amount that does not parse
        // becomes -1, so it fails the positive check below.
        BigDecimal moneyBetAmount;
        try {
            moneyBetAmount = new BigDecimal(strbetamount);
        } catch (Exception e) {
            moneyBetAmount = new BigDecimal("-1");
        }
        if (moneyBetAmount.compareTo(BigDecimal.ZERO) <= 0) {
            simpleMessageDialog = new SimpleMessageDialog(context);
            simpleMessageDialog.setDialogValue(context.getString(R.string.ts_calculator_input_less_zero), false);
            simpleMessageDialog.setListener(confirmed -> simpleMessageDialog.dismiss());
            simpleMessageDialog.show();
            return null;
        }

        // 整理輸入資料
        ArrayList list = new ArrayList<>(); // 存放輸入資料
        int count = 0; // 有輸入賠率的數量
        // Copies each row that has odds into list; a row with odds but an empty percentage stops
        // the calculation.
        for (int i = 0; i < viewList.size(); i++) {
            String odds = viewList.get(i).tvOdds.getText().toString();
            String percent = viewList.get(i).tvPercent.getText().toString();
            if (!odds.equals("")) {
                if (percent.equals("")) {
                    simpleMessageDialog = new SimpleMessageDialog(context);
                    simpleMessageDialog.setDialogValue(context.getString(R.string.ts_calculator_no_percent), false);
                    simpleMessageDialog.setListener(confirmed -> simpleMessageDialog.dismiss());
                    simpleMessageDialog.show();
                    return null;
                }

                CalculatorItem item = new CalculatorItem();
                item.odds = viewList.get(i).tvOdds.getText().toString();
                item.persent = viewList.get(i).tvPercent.getText().toString();
                item.status = viewList.get(i).tvStatus.getText().toString();
                list.add(item);
                count++;
            }
        }

        // Also rejects when the first row has no odds, so the first row must be filled even when
        // later rows hold odds.
        if (count == 0 || viewList.get(0).tvOdds.getText().toString().equals("")) {
            simpleMessageDialog = new SimpleMessageDialog(context);
            simpleMessageDialog.setDialogValue(context.getString(R.string.ts_calculator_no_odds), false);
            simpleMessageDialog.setListener(confirmed -> simpleMessageDialog.dismiss());
            simpleMessageDialog.show();
            return null;
        }

        BigDecimal result = null;
        // 單關運算
        if (count == 1) {
            // One row: a win pays bet × odds × percentage, e.g. bet 100, odds 0.9 and 50 gives
            // 45.00; a partial loss gives -(bet × percentage), so 50 gives -50.00; a full loss
            // gives -100.00 and a push 0.00.
            for (Iterator iterator = list.iterator(); iterator.hasNext(); ) {
                CalculatorItem data1 = (CalculatorItem) iterator.next();
                // The percentage text is scaled to a fraction, so "50" becomes 0.50.
                BigDecimal persent = new BigDecimal(data1.persent).multiply(new BigDecimal("0.01"));
                BigDecimal moneyOdds = null;
                try {
                    moneyOdds = new BigDecimal(data1.odds);
                } catch (Exception e) {
                }

                // 賠率輸入防呆
                if (moneyOdds == null || moneyOdds.compareTo(BigDecimal.ZERO) == 0) {
                    // Only odds that fail to parse or equal zero are stopped here.
                    simpleMessageDialog = new SimpleMessageDialog(context);
                    simpleMessageDialog.setDialogValue(context.getString(R.string.ts_calculator_odds_more_zero), false);
                    simpleMessageDialog.setListener(confirmed -> simpleMessageDialog.dismiss());
                    simpleMessageDialog.show();
                    return null;
                }

                // A status matching no case reaches default; the single-pass loop then ends and
                // the method returns the bet amount at its end.
                switch (TSCalculatorValue.getEnum(data1.status)) {
                    case add:
                        result = moneyBetAmount.multiply(moneyOdds).multiply(persent);
                        return result.setScale(2, BigDecimal.ROUND_DOWN);
                    case del:
                        result = moneyBetAmount.multiply(persent).multiply(new BigDecimal("-1.0"));
                        return result.setScale(2, BigDecimal.ROUND_DOWN);
                    case allWin:
                        result = moneyBetAmount.multiply(moneyOdds).multiply(new BigDecimal("1.0"));
                        return result.setScale(2, BigDecimal.ROUND_DOWN);
                    case allLose:
                        result = moneyBetAmount.multiply(new BigDecimal("-1.0"));
                        return result.setScale(2, BigDecimal.ROUND_DOWN);
                    case peace:
                        return BigDecimal.ZERO.setScale(2, BigDecimal.ROUND_DOWN);
                    default:
                        break;
                }
            }
        } else if (count > 1) {
            // 串關運算
            BigDecimal multiplier = new BigDecimal("1.0");
            // Parlay: each win leg multiplies the running multiplier by 1 + odds × percentage,
            // each partial loss by 1 − percentage, and a push leaves it unchanged; the result is
            // bet × multiplier − bet. Example: two full wins at odds 0.9 give 1.9 × 1.9 = 3.61, so
            // bet 100 returns 261.00.
            for (Iterator iterator = list.iterator(); iterator.hasNext(); ) {
                CalculatorItem data2 = (CalculatorItem) iterator.next();
                BigDecimal persent = new BigDecimal(data2.persent).multiply(new BigDecimal("0.01"));
                BigDecimal moneyOdds = null;
                try {
                    moneyOdds = new BigDecimal(data2.odds);
                } catch (Exception e) {
                }

                // 賠率輸入防呆
                if (moneyOdds == null || moneyOdds.compareTo(BigDecimal.ZERO) == 0) {
                    simpleMessageDialog = new SimpleMessageDialog(context);
                    simpleMessageDialog.setDialogValue(context.getString(R.string.ts_calculator_odds_more_zero), false);
                    simpleMessageDialog.setListener(confirmed -> simpleMessageDialog.dismiss());
                    simpleMessageDialog.show();
                    return null;
                }

                // 累乘各關倍率
                switch (TSCalculatorValue.getEnum(data2.status)) {
                    case add:
                        multiplier = multiplier.multiply(new BigDecimal("1.0").add(moneyOdds.multiply(persent)));
                        break;
                    case del:
                        multiplier = multiplier.multiply(new BigDecimal("1.0").subtract(persent));
                        break;
                    case allWin:
                        multiplier = multiplier.multiply(new BigDecimal("1.0").add(moneyOdds.multiply(new BigDecimal("1.0"))));
                        break;
                    case allLose:
                        // A fully lost leg loses the whole stake at once, so the remaining legs
                        // are neither multiplied nor checked.
                        return moneyBetAmount.multiply(new BigDecimal("-1")).setScale(2, BigDecimal.ROUND_DOWN);
                    case peace:
                        multiplier = multiplier.add(new BigDecimal("0.0"));
                        break;
                    default:
                        break;
                }
            }

            result = moneyBetAmount.multiply(multiplier).subtract(moneyBetAmount);
            return result.setScale(2, BigDecimal.ROUND_DOWN);
        }

        // Reached only when the single row's status matches none of the cases.
        return moneyBetAmount.setScale(2, BigDecimal.ROUND_DOWN);
    }

    /**
     * Resets every created row to its starting state: empty odds, keyboards hidden, first label in
     * blue, and 100 in a greyed, unclickable percentage box. Only the views change; the
     * CalculatorItem fields in dataList keep their values.
     */
    public void initView() {
        for (int i = 0; i < viewList.size(); i++) {
            viewList.get(i).tvOdds.setText("");
            viewList.get(i).llOddsKeyboard.setVisibility(View.GONE);
            viewList.get(i).llPercentKeyboard.setVisibility(View.GONE);
            viewList.get(i).tvStatus.setText(valueList.get(0));
            viewList.get(i).tvStatus.setTextColor(ContextCompat.getColor(context, R.color.color_005ffc));
            viewList.get(i).tvPercent.setText(String.valueOf(100));
            viewList.get(i).rlPercent.setBackgroundResource(R.drawable.ts_bg_color_ebebe4);
            viewList.get(i).rlPercent.setClickable(false);
        }
    }

    /**
     * Holds one row's views plus that row's own result dialog; it is built inside the adapter and
     * reads context, which must already be set.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView tvNumber;
        TextView tvOdds;
        TextView tvPercent;
        TextView tvStatus;
        RelativeLayout rlOdds;
        RelativeLayout rlSelected;
        RelativeLayout rlPercent;
        TSCalculatorKeyboardView keyboardViewOdds;
        TSCalculatorKeyboardView keyboardViewPersent;
        LinearLayout llOddsKeyboard;
        LinearLayout llPercentKeyboard;
        Dialog dialog;
        RecyclerView rvSelected;

        public ViewHolder(View itemView) {
            super(itemView);
            rlPercent = itemView.findViewById(R.id.rlPersent);
            tvPercent = itemView.findViewById(R.id.tvPersent);
            tvStatus = itemView.findViewById(R.id.tvStatus);
            tvNumber = itemView.findViewById(R.id.tvNumber);
            tvOdds = itemView.findViewById(R.id.tvOdds);
            rlOdds = itemView.findViewById(R.id.rlOdds);
            rlSelected = itemView.findViewById(R.id.rlSelected);
            keyboardViewOdds = itemView.findViewById(R.id.keyboardViewOdds);
            keyboardViewPersent = itemView.findViewById(R.id.keyboardViewPersent);
            llOddsKeyboard = itemView.findViewById(R.id.llOddsKeyboard);
            llPercentKeyboard = itemView.findViewById(R.id.llPersentKeyboard);
            dialog = new Dialog(context);
            dialog.setContentView(R.layout.dialog_password_type);
            // Ties each custom keyboard to the text view it writes into.
            keyboardViewOdds.bindView(tvOdds);
            keyboardViewPersent.bindView(tvPercent);
            rvSelected = dialog.findViewById(R.id.rvPasswordType);
            rvSelected.setHasFixedSize(true);
            rvSelected.setLayoutManager(new LinearLayoutManager(context));
        }
    }

    @Override
    public TSCalculatorAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Each new holder is added to viewList, and nothing shown removes it, so viewList grows
        // with every holder the RecyclerView creates.
        View itemview = LayoutInflater.from(parent.getContext()).inflate(R.layout.ts_item_view_calculator_item, parent, false);
        ViewHolder holder = new ViewHolder(itemview);
        viewList.add(holder);
        return holder;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // Taken from the RecyclerView so dialogs, colours and strings use its context.
        context = recyclerView.getContext();
    }

    /**
     * The input box, odds or percentage, that currently has the highlighted border; it is shared
     * across rows like lastKeyboard.
     */
    private View lastInputView;
    /**
     * Two-decimal pattern used by parseDouble.
     */
    private DecimalFormat df = new DecimalFormat("##.00");

    @Override
    public void onBindViewHolder(@NonNull TSCalculatorAdapter.ViewHolder holder, int position) {
        // Every bind resets the row to its defaults, so typed values are lost when a row is
        // rebound; data is the row's CalculatorItem, which the result choice writes to.
        CalculatorItem data = dataList.get(position);
        holder.tvNumber.setText(String.valueOf(position + 1));

        holder.tvOdds.setText("");

        holder.tvStatus.setText(valueList.get(0));
        holder.tvStatus.setTextColor(ContextCompat.getColor(context, R.color.color_005ffc));
        holder.tvPercent.setText(String.valueOf(100));

        holder.rlPercent.setBackgroundResource(R.drawable.ts_bg_color_ebebe4);
        holder.rlPercent.setClickable(false);

        // Hides whichever keyboard was open, shows this row's odds keyboard, moves the highlight
        // to this row's odds box, then notifies the listener.
        View.OnClickListener oddsListener = view -> {
            if (lastKeyboard == null) {
                lastKeyboard = holder.llOddsKeyboard;
                lastKeyboard.setVisibility(View.VISIBLE);
            } else {
                lastKeyboard.setVisibility(View.GONE);
                lastKeyboard = null;
                // 賠率輸入框
                lastKeyboard = holder.llOddsKeyboard;
                lastKeyboard.setVisibility(View.VISIBLE);
            }

            if (lastInputView == null) {
                lastInputView = holder.rlOdds;
                lastInputView.setBackgroundResource(R.drawable.ts_bg_stroke_color_2682d5);
            } else {
                lastInputView.setBackgroundResource(R.drawable.ts_bg_stroke_color_d0cecf);
                lastInputView = holder.rlOdds;
                lastInputView.setBackgroundResource(R.drawable.ts_bg_stroke_color_2682d5);
            }

            viewListener.closeKeyboard();
        };
        holder.tvOdds.setOnClickListener(oddsListener);
        holder.rlOdds.setOnClickListener(oddsListener);

        // 點選比賽結果
        holder.rlSelected.setOnClickListener(view -> holder.dialog.show());

        // 成數輸入框
        View.OnClickListener persentListener = view -> {
            // Does the same switching as the odds handler, but for this row's percentage keyboard
            // and box.
            if (lastKeyboard == null) {
                lastKeyboard = holder.llPercentKeyboard;
                lastKeyboard.setVisibility(View.VISIBLE);
            } else {
                lastKeyboard.setVisibility(View.GONE);
                lastKeyboard = null;
                lastKeyboard = holder.llPercentKeyboard;
                lastKeyboard.setVisibility(View.VISIBLE);
            }

            if (lastInputView == null) {
                lastInputView = holder.rlPercent;
                lastInputView.setBackgroundResource(R.drawable.ts_bg_stroke_color_2682d5);
            } else {
                lastInputView.setBackgroundResource(R.drawable.ts_bg_stroke_color_d0cecf);
                lastInputView = holder.rlPercent;
                lastInputView.setBackgroundResource(R.drawable.ts_bg_stroke_color_2682d5);
            }

            viewListener.closeKeyboard();
        };

        holder.rlPercent.setOnClickListener(persentListener);
        holder.tvPercent.setOnClickListener(persentListener);
        // The percentage box starts unclickable; only an add or del result makes it clickable,
        // through persentEnable.
        holder.rlPercent.setClickable(false);
        holder.tvPercent.setClickable(false);
        // Keeps the percentage an integer from 0 to 100: larger values become "100", a leading
        // zero is cut ("05" becomes "5"), and text that is not an integer, such as "1.5", is
        // replaced by the text from before the edit. Each setText runs this watcher again, so
        // "005" becomes "05" and then "5".
        holder.tvPercent.addTextChangedListener(new TextWatcher() {
            // Text captured in beforeTextChanged, restored when the new text does not parse.
            String before = "";

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                before = holder.tvPercent.getText().toString();
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String text = holder.tvPercent.getText().toString();
                // Empty text is allowed so the box can be cleared while typing; calculate rejects
                // it later if the row has odds.
                if (text.isEmpty()) {
                    return;
                }
                try {
                    int number = Integer.parseInt(text);
                    if (number > 100) {
                        holder.tvPercent.setText("100");
                    } else if (number < 0) {
                        holder.tvPercent.setText("0");
                    } else {
                        // 刪除到剩下數字0開頭的切除
                        if (text.length() > 1 && text.startsWith("0")) {
                            holder.tvPercent.setText(text.substring(1));
                        }
                    }
                } catch (Exception exception) {
                    holder.tvPercent.setText(before);
                }
            }
        });

        // 選擇比賽結果adapter
        holder.rvSelected.setAdapter(new SelectAdapter(valueList, item -> {
            // Applies the chosen result: add and del clear the percentage for the user to enter;
            // allWin and allLose set it to 100 and peace sets it to 0, each with the box greyed.
            // add and allWin show the label in blue, del and allLose in red, and peace and any
            // other label in black.
            int color = R.color.color_FF0000;
            switch (TSCalculatorValue.getEnum(item.selectName)) {
                case add:
                    data.persentEnable = true;
                    holder.tvPercent.setText("");
                    holder.rlPercent.setBackgroundResource(R.drawable.ts_bg_stroke_color_d0cecf);
                    color = R.color.color_005ffc;
                    break;
                case del:
                    data.persentEnable = true;
                    holder.tvPercent.setText("");
                    holder.rlPercent.setBackgroundResource(R.drawable.ts_bg_stroke_color_d0cecf);
                    break;
                case allWin:  //全贏
                    data.persentEnable = false;
                    holder.tvPercent.setText(String.valueOf(100));
                    holder.rlPercent.setBackgroundResource(R.drawable.ts_bg_color_ebebe4);
                    color = R.color.color_005ffc;
                    break;
                case allLose:  //全輸
                    data.persentEnable = false;
                    holder.tvPercent.setText(String.valueOf(100));
                    holder.rlPercent.setBackgroundResource(R.drawable.ts_bg_color_ebebe4);
                    break;
                case peace:  //走水
                    data.persentEnable = false;
                    holder.tvPercent.setText("0");
                    holder.rlPercent.setBackgroundResource(R.drawable.ts_bg_color_ebebe4);
                default:
                    color = R.color.colorBlack;
                    break;
            }

            // The label is stored in data.status and shown in tvStatus; calculate reads tvStatus.
            data.status = item.selectName;
            holder.tvStatus.setText(item.selectName);
            holder.tvStatus.setTextColor(ContextCompat.getColor(context, color));
            // Only add and del leave persentEnable true, so only they make the percentage box
            // tappable.
            holder.rlPercent.setClickable(data.persentEnable);
            holder.dialog.dismiss();
        }));
    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }

    /**
     * Lists the result labels as radio rows inside a row's dialog; selectPos marks the checked row
     * and starts at the first label. A tap reports the item and redraws all rows so only the
     * tapped radio stays checked; each bind of the parent row creates a new instance, which resets
     * the check.
     */
    public static class SelectAdapter extends RecyclerView.Adapter<SelectAdapter.ViewHolder> {
        List<Item> list = new ArrayList<>();
        int selectPos = 0;
        public SelectAdapter.OnItemClickListener listener;

        /**
         * 資料初始化
         */
        SelectAdapter(List<String> dataList, OnItemClickListener listener) {
            for (int i = 0; i < dataList.size(); i++) {
                list.add(new Item(dataList.get(i)));
            }
            this.listener = listener;
        }

        @Override
        public SelectAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemview = LayoutInflater.from(parent.getContext()).inflate(R.layout.itemview_passwrod_type, parent, false);
            return new SelectAdapter.ViewHolder(itemview);
        }

        class ViewHolder extends RecyclerView.ViewHolder {
            TextView tvName;
            RadioButton rbCheck;

            public ViewHolder(View itemView) {
                super(itemView);
                tvName = itemView.findViewById(R.id.tvName);
                rbCheck = itemView.findViewById(R.id.rbCheck);
            }
        }

        @Override
        public void onBindViewHolder(@NonNull SelectAdapter.ViewHolder holder, int position) {
            Item item = list.get(position);
            holder.tvName.setText(item.selectName);
            holder.rbCheck.setChecked(selectPos == position);
            // The radio button ignores taps so that the whole row handles them.
            holder.rbCheck.setClickable(false);
            holder.itemView.setOnClickListener(view -> {
                selectPos = position;
                // 回傳點擊事件
                listener.onItemClick(item);
                notifyDataSetChanged();
            });
        }

        @Override
        public int getItemCount() {
            return list.size();
        }

        // 版面事件回傳interface
        public interface OnItemClickListener {
            void onItemClick(Item item);
        }

        public class Item {
            private String selectName;

            public Item(String selectName) {
                this.selectName = selectName;
            }
        }
    }

    /**
     * Input filter that bounds an integer to a range given in either order. filter joins the
     * existing text with the new characters and accepts the change (null) when the number is in
     * range, drops the input (empty string) when it does not parse, and otherwise puts "100" in
     * place of the typed characters. Example with 0 and 100: existing "10" plus typed "5" parses
     * to 105, which is out of range, so "100" replaces the 5.
     */
    private class InputFilterMinMax implements InputFilter {
        private int min, max;

        InputFilterMinMax(int min, int max) {
            this.min = min;
            this.max = max;
        }

        public InputFilterMinMax(String min, String max) {
            this.min = Integer.parseInt(min);
            this.max = Integer.parseInt(max);
        }

        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            try {
                int input = Integer.parseInt(dest.toString() + source.toString());
                if (isInRange(min, max, input))
                    return null;
            } catch (Exception nfe) {
                return "";
            }
            return "100";
        }

        private boolean isInRange(int a, int b, int c) {
            // Works whichever bound is larger; for example, bounds 100 and 0 still accept 50.
            return b > a ? c >= a && c <= b : c >= b && c <= a;
        }
    }

    /**
     * Per-row values: calculate builds fresh instances from the row text views, while the
     * instances in dataList receive the result chosen in the dialog.
     */
    private class CalculatorItem {
        String odds = "";
        String persent = "";
        String status = "";
        boolean persentEnable = false;
    }

}
