/*
 * Shows a fixed row of fourteen chip amounts and lets the user toggle which of them are selected,
 * keeping between one and five selected. The selection is held in nowSelectedBetAmountList. Each
 * tap on an item edits that list and then redraws every item, so selected amounts show their own
 * chip image and the others share an off image. getNowSelectedBetAmountArray turns the selection
 * into a five-slot array padded with "0" and sorted by value, and setNowSelectedBetAmountList
 * loads such an array back, dropping the "0" slots.
 */
package net.ku.ku.module.lg.view.bet;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import net.ku.ku.AppApplication;
import net.ku.ku.R;

/**
 * LG 下注區Adapter(選擇籌碼)
 */
public class LGSelectBetAmountAdapter extends RecyclerView.Adapter<LGSelectBetAmountAdapter.ViewHolder> {
    private Context context;
    private OnItemClickListener listener;
    /**
     * The amounts shown, one per item in this order. Selection checks compare by exact text, so a
     * selected value must be spelled as it is here ("1k", not "1000").
     */
    private final String[] fullBeyAmountArray = {"10", "20", "30", "40", "50", "100", "200", "500", "1k", "2k", "5k", "10k", "50k", "100k"};
    /**
     * The click handler keeps this list at one to five entries, and getNowSelectedBetAmountArray
     * relies on it holding no more than five.
     */
    private List<String> nowSelectedBetAmountList;//目前已選籌碼陣列

    public LGSelectBetAmountAdapter(Context context, String[] nowSelectedBetAmountArray, OnItemClickListener listener) {
        this.context = context;
        this.listener = listener;
        setNowSelectedBetAmountList(nowSelectedBetAmountArray);
    }

    /**
     * Rebuilds the selection from an array, skipping "0" placeholders; the array and its entries
     * must not be null. It does not redraw, so when it is called after the views exist the caller
     * must trigger a refresh.
     */
    public void setNowSelectedBetAmountList(String[] nowSelectedBetAmountArray) {
        nowSelectedBetAmountList = new ArrayList<>();
        for (String betAmount : nowSelectedBetAmountArray) {
            if (!betAmount.equals("0")) {
                nowSelectedBetAmountList.add(betAmount);
            }
        }
    }

    /**
     * 回傳已選的籌碼陣列(按照大小排列)
     */
    public String[] getNowSelectedBetAmountArray() {
        // Unused slots stay "0". More than five selected entries would overrun this array.
        String[] nowSelectedBetAmountArray = {"0", "0", "0", "0", "0"};
        // 更新nowSelectedBetAmountArray
        for (int i = 0; i < nowSelectedBetAmountList.size(); i++) {
            nowSelectedBetAmountArray[i] = nowSelectedBetAmountList.get(i);
        }
        //按照大小排列
        for (int i = 0; i < 4; i++) {
            for (int j = i + 1; j < 5; j++) {
                String betAmount1 = nowSelectedBetAmountArray[i].replace("k", "000");
                String betAmount2 = nowSelectedBetAmountArray[j].replace("k", "000");
                if (betAmount1.equals("0")) {
                    betAmount1 = "99999999";
                }
                if (betAmount2.equals("0")) {
                    betAmount2 = "99999999";
                }
                if (Integer.parseInt(betAmount1) > Integer.parseInt(betAmount2)) {
                    String temp = nowSelectedBetAmountArray[i];
                    nowSelectedBetAmountArray[i] = nowSelectedBetAmountArray[j];
                    nowSelectedBetAmountArray[j] = temp;
                }
            }
        }
        return nowSelectedBetAmountArray;
    }

    @Override
    public LGSelectBetAmountAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.lg_itemview_bet_amount, parent, false);
        return new LGSelectBetAmountAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(LGSelectBetAmountAdapter.ViewHolder holder, int position) {
        String betAmount = fullBeyAmountArray[position];
        holder.bind(betAmount);
        int betAmountResourceID;
        if (nowSelectedBetAmountList.contains(betAmount)) {
            // A selected chip uses a drawable whose name ends with the amount text, looked up by
            // name.
            betAmountResourceID = AppApplication.getResourceId("lg_icon_chip_select" + betAmount, R.drawable.class);
        } else {
            betAmountResourceID = AppApplication.getResourceId("lg_icon_chip_off", R.drawable.class);
        }
        holder.imgBetAmount.setImageResource(betAmountResourceID);
        // Labels are shown in upper case, so "10k" reads "10K".
        holder.tvBetAmount.setText(betAmount.toUpperCase());
    }

    @Override
    public int getItemCount() {
        return fullBeyAmountArray.length;
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        private ImageView imgBetAmount;
        private TextView tvBetAmount;


        ViewHolder(View itemView) {
            super(itemView);
            imgBetAmount = itemView.findViewById(R.id.imgBetAmount);
            tvBetAmount = itemView.findViewById(R.id.tvBetAmount);
            tvBetAmount.setScaleY(0.7f);//縮小字
        }

        void bind(final String item) {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping a selected chip removes it unless it is the only one left. Tapping
                    // an unselected chip adds it only while fewer than five are selected. Together
                    // these keep the list within one to five entries.
                    if (nowSelectedBetAmountList.size() <= 5) {
                        if (nowSelectedBetAmountList.contains(item)) {
                            if (nowSelectedBetAmountList.size() > 1) {
                                nowSelectedBetAmountList.remove(item);
                            }
                        } else {
                            if (nowSelectedBetAmountList.size() < 5) {
                                nowSelectedBetAmountList.add(item);
                            }
                        }
                    }
                    // Runs even when the tap changed nothing, so every item's image is rebound
                    // from the current list.
                    notifyDataSetChanged();
                }
            });
        }
    }

    public interface OnItemClickListener {
        void onItemClick(String item);
    }
}
