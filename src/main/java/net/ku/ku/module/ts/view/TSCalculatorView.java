/*
 * Builds a calculator screen by inflating a layout into this view, showing a title and the account
 * balance, binding a keyboard to the amount text and listing calculator rows in a RecyclerView fed
 * by TSCalculatorAdapter. All clicks pass through one onClick switch: back goes to the nested
 * OnClickListener, tapping the amount opens the keyboard, submit asks the adapter to calculate
 * from the amount text and shows the result, and clear resets the screen. The adapter calls
 * closeKeyboard back through ViewListener, and this view calls adapter.closeKeyboard when it opens
 * its own keyboard.
 */
package net.ku.ku.module.ts.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.math.BigDecimal;
import java.text.DecimalFormat;

import net.ku.ku.R;
import net.ku.ku.dialog.SimpleMessageDialog;
import net.ku.ku.module.ts.TSCalculatorKeyboardView;
import net.ku.ku.module.ts.adapter.TSCalculatorAdapter;
import net.ku.ku.module.ts.util.TSUpdateMemberInfoUtil;

public class TSCalculatorView extends RelativeLayout implements View.OnClickListener, TSCalculatorAdapter.ViewListener {

    private Context context;
    private RelativeLayout rlAmount;
    private LinearLayout llSubmit;
    private LinearLayout llClear;
    private LinearLayout llKeyboard;
    private TextView tvAmount;
    private TextView tvTotal;
    private TSCalculatorKeyboardView keyboardView;
    private RecyclerView rvCalculator;
    private TSCalculatorAdapter adapter;
    private OnClickListener clickListener;
    private SimpleMessageDialog dialog;

    public TSCalculatorView(Context context,TSCalculatorView.OnClickListener clickListener) {
        super(context);
        // Passing this as the root attaches the layout to this view and returns this same view, so
        // every findViewById below searches this view's children.
        View calculatorView = LayoutInflater.from(context).inflate(R.layout.ts_layout_calculator, this);
        // MATCH_PARENT in both directions, so the inflated calculator fills this view.
        calculatorView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        this.context = context;
        this.clickListener = clickListener;

        //back 上一頁
        calculatorView.findViewById(R.id.llTSBack).setOnClickListener(this);
        //設定標題、餘額可見
        ((TextView) calculatorView.findViewById(R.id.tvTSSelectLeft)).setText(R.string.ts_more_calc);
        calculatorView.findViewById(R.id.rlTSBalance).setVisibility(VISIBLE);
        // The balance text is filled in by the shared TSUpdateMemberInfoUtil instance rather than
        // by this view.
        TSUpdateMemberInfoUtil.getInstance().updatePoint((TextView) calculatorView.findViewById(R.id.tvTSAccountBalance));
        //綁定view
        llKeyboard = calculatorView.findViewById(R.id.llKeyboard);
        tvAmount = calculatorView.findViewById(R.id.tvAmount);
        tvTotal = calculatorView.findViewById(R.id.tvTotal);
        keyboardView = calculatorView.findViewById(R.id.keyboardView);
        // Links the keyboard to the amount text that submit later reads.
        keyboardView.bindView(tvAmount);
        rlAmount = calculatorView.findViewById(R.id.rlAmount);
        rlAmount.setOnClickListener(this);
        tvAmount.setOnClickListener(this); //點金額跳出鍵盤
        // The keyboard container's id has no case in onClick, so a tap on it reaches default and
        // does nothing beyond being consumed by this now clickable view.
        llKeyboard.setOnClickListener(this);

        //綁定計算器
        rvCalculator = calculatorView.findViewById(R.id.rvCalculator);
        adapter = new TSCalculatorAdapter();
        rvCalculator.setLayoutManager(new LinearLayoutManager(context));
        rvCalculator.setHasFixedSize(true);
        rvCalculator.setAdapter(adapter);
        //總額&清空按鈕
        llSubmit = calculatorView.findViewById(R.id.llSubmit);
        llSubmit.setOnClickListener(this);
        llClear = calculatorView.findViewById(R.id.llClear);
        llClear.setOnClickListener(this);
        // Lets the adapter call closeKeyboard on this view.
        adapter.setViewListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.llTSBack:
                clickListener.onBack();
                break;
            case R.id.rlAmount:
            case R.id.tvAmount:
                openKeyboard();
                break;
            case R.id.llSubmit:
                String  sequenceStr = tvAmount.getText().toString();
                if(!sequenceStr.equals("")){
                    // The raw amount text goes to the adapter unchanged; a null result blanks the
                    // total instead of showing a number.
                    BigDecimal item = adapter.calculate(sequenceStr);
                    if(item != null){
                        // The pattern keeps at most two fraction digits and drops trailing zeros,
                        // e.g. 3.456 shows as 3.46 and 10.00 as 10.
                        DecimalFormat df = new DecimalFormat("##.##");
                        tvTotal.setText(df.format(item));
                    }else {
                        tvTotal.setText("");
                    }
                }else {
                    // The dialog is kept in a field so the lambda can dismiss that same instance.
                    dialog = new SimpleMessageDialog(context, context.getString(R.string.ts_calculator_no_total),false, v1 -> dialog.dismiss());
                    dialog.show();
                }
                break;
            case R.id.llClear:
                clearView();
                break;
            default:
                break;
        }
    }

    /**
     * Shows this view's keyboard, asks the adapter to close its own, and switches the amount box
     * to its other stroke background.
     */
    private void openKeyboard() {// 開啟鍵盤
        llKeyboard.setVisibility(VISIBLE);
        adapter.closeKeyboard();
        rlAmount.setBackgroundResource(R.drawable.ts_bg_stroke_color_2682d5);
    }

    /**
     * Unlike closeKeyboard, also empties the amount and the total and resets the adapter rows
     * through initView.
     */
    private void clearView(){
        llKeyboard.setVisibility(GONE); // 關閉鍵盤
        tvAmount.setText("");
        tvTotal.setText("");
        adapter.initView();
        rlAmount.setBackgroundResource(R.drawable.ts_bg_stroke_color_d0cecf);
    }

    @Override
    public void closeKeyboard() {
        llKeyboard.setVisibility(GONE);
        rlAmount.setBackgroundResource(R.drawable.ts_bg_stroke_color_d0cecf);
    }

    /**
     * Takes the nested OnClickListener type, so it overloads View.setOnClickListener rather than
     * overriding it, and replaces the listener given to the constructor.
     */
    public void setOnClickListener(OnClickListener listener) {
        this.clickListener = listener;
    }

    public interface OnClickListener {
        void onBack();
    }
}
