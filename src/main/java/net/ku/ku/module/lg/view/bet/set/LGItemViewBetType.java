/*
 * Wraps one bet area's view. It finds the area's child views, shows either a text title or an
 * image alongside a rate text, and tracks the amount placed there together with its kType and
 * bType. setBetAmount stores the amount and calls refreshAmountStatus, which shows or hides the
 * chip box and picks a chip image by amount band. Clicks on the root view are passed to a
 * BetTypeOnClickListener along with this object. lock and unlock enable or disable the root view,
 * and lock also blacks out the chip.
 */
package net.ku.ku.module.lg.view.bet.set;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;

import net.ku.ku.R;

/**
 * LG 下注區 (一個)
 */
public class LGItemViewBetType {
    /**
     * Color codes for getColorByType. Any other value gives the same color as gray.
     */
    public static final int COLOR_TYPE_RED = 1;
    public static final int COLOR_TYPE_GREEN = 2;
    public static final int COLOR_TYPE_BLUE = 3;
    public static final int COLOR_TYPE_GRAY = 4;
    //Component
    private View rootView;
    private RelativeLayout rlUserBetAmount;
    private TextView tvBetTypeTitle;
    private TextView tvBetTypeSubTitle;
    private TextView tvUserBetAmount;
    private TextView tvBetTypeRate;
    private AppCompatImageView imgBetTypeInfoLeft;
    private AppCompatImageView imgBetTypeInfoRight;
    private ImageView imgBetType;
    private ImageView imgUserBetAmount;
    //Data
    private Context context;
    /**
     * Starts at zero, so a new area shows no chip until an amount above zero is set.
     */
    private Long nowBetAmount = 0L;
    /**
     * kType and bType together are what BaseBetSetView matches bet actions against. Both are fixed
     * at construction.
     */
    private int kType;
    private int bType;
    /**
     * Points to this object so that the anonymous click listener can hand it to the callback.
     */
    private LGItemViewBetType lgItemViewBetType;

    public LGItemViewBetType(Context context, int kType, int bType, View rootView) {
        this.context = context;
        this.rootView = rootView;
        this.kType = kType;
        this.bType = bType;
        lgItemViewBetType = this;
        // Child views are looked up once here, so rootView must already contain them.
        setContentView();
    }

    private void setContentView() {
        tvBetTypeTitle = rootView.findViewById(R.id.tvBetTypeTitle);
        imgBetType = rootView.findViewById(R.id.imgBetType);
        tvBetTypeSubTitle = rootView.findViewById(R.id.tvBetTypeSubTitle);
        rlUserBetAmount = rootView.findViewById(R.id.rlUserBetAmount);
        imgUserBetAmount = rootView.findViewById(R.id.imgUserBetAmount);
        tvUserBetAmount = rootView.findViewById(R.id.tvUserBetAmount);
        tvBetTypeRate = rootView.findViewById(R.id.tvBetTypeRate);
        imgBetTypeInfoRight = rootView.findViewById(R.id.imgBetTypeInfoRight);
        imgBetTypeInfoLeft = rootView.findViewById(R.id.imgBetTypeInfoLeft);
    }

    /**
     * 設置文字類型
     *
     * @param title     標題
     * @param titleSize 標題字型大小
     * @param colorType 顏色代號
     * @param rate      賠率字串
     */
    public void setTitleAndRate(String title, int titleSize, int colorType, String rate) {
        tvBetTypeTitle.setText(title);
        // TextView.setTextSize with a single argument takes scaled pixels.
        tvBetTypeTitle.setTextSize(titleSize);
        // Only the image is hidden here; the title's own visibility is left as it is.
        imgBetType.setVisibility(View.GONE);
        tvBetTypeTitle.setTextColor(getColorByType(colorType));
        tvBetTypeRate.setText(rate);
    }

    /**
     * 設置圖片類型
     *
     * @param imgResourceID 圖片ID
     * @param rate          賠率字串
     */
    public void setImageAndRate(int imgResourceID, String rate) {
        // INVISIBLE keeps the title's space in the layout while the image shows in its place.
        tvBetTypeTitle.setVisibility(View.INVISIBLE);
        imgBetType.setVisibility(View.VISIBLE);
        imgBetType.setImageResource(imgResourceID);
        tvBetTypeRate.setText(rate);
    }

    /**
     * 設置subtitle
     */
    public void setSubTitle(String subTitle) {
        tvBetTypeSubTitle.setVisibility(View.VISIBLE);
        tvBetTypeSubTitle.setText(subTitle);
    }

    /**
     * 設置下注區view等OnClickListener
     *
     * @param onClickListener view onClickListener
     */
    public void setOnClickListener(BetTypeOnClickListener onClickListener) {
        // Replaces any earlier listener on the root view. Each click passes this bet area to the
        // callback.
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickListener.onItemClick(lgItemViewBetType);
            }
        });
    }

    public long getNowBetAmount() {
        // Unboxes the stored Long.
        return nowBetAmount;
    }

    public void setBetAmount(long betAmount) {
        // Overwrites the amount outright. Callers that add or subtract work out the new total
        // first, as BaseBetSetView does.
        nowBetAmount = betAmount;
        //刷新各區下注金額顯示
        refreshAmountStatus();
    }

    public int getKType() {
        return kType;
    }

    public int getBType() {
        return bType;
    }

    /**
     * 刷新各區下注金額顯示
     */
    public void refreshAmountStatus() {
        // Zero or a negative amount hides the chip box. Otherwise the text shows the raw number,
        // and the image is the largest chip band not above it: 2500 falls in 2000 to 4999 and gets
        // the 2k chip, and 150000 gets the 100k chip. Amounts from 1 to 9 match no band, so the
        // image keeps whatever was set before.
        if (nowBetAmount > 0) {
            rlUserBetAmount.setVisibility(View.VISIBLE);
            // Shows the full number, so 2500 reads "2500".
            tvUserBetAmount.setText(nowBetAmount + "");
            if (nowBetAmount >= 100000) {
                imgUserBetAmount.setImageResource(R.drawable.lg_icon_chip_table100k);
            } else {
                if (nowBetAmount >= 50000 && nowBetAmount < 100000) {
                    imgUserBetAmount.setImageResource(R.drawable.lg_icon_chip_table50k);
                } else {
                    if (nowBetAmount >= 10000 && nowBetAmount < 50000) {
                        imgUserBetAmount.setImageResource(R.drawable.lg_icon_chip_table10k);
                    } else {
                        if (nowBetAmount >= 5000 && nowBetAmount < 10000) {
                            imgUserBetAmount.setImageResource(R.drawable.lg_icon_chip_table5k);
                        } else {
                            if (nowBetAmount >= 2000 && nowBetAmount < 5000) {
                                imgUserBetAmount.setImageResource(R.drawable.lg_icon_chip_table2k);
                            } else {
                                if (nowBetAmount >= 1000 && nowBetAmount < 2000) {
                                    imgUserBetAmount.setImageResource(R.drawable.lg_icon_chip_table1k);
                                } else {
                                    if (nowBetAmount >= 500 && nowBetAmount < 1000) {
                                        imgUserBetAmount.setImageResource(R.drawable.lg_icon_chip_table500);
                                    } else {
                                        if (nowBetAmount >= 200 && nowBetAmount < 500) {
                                            imgUserBetAmount.setImageResource(R.drawable.lg_icon_chip_table200);
                                        } else {
                                            if (nowBetAmount >= 100 && nowBetAmount < 200) {
                                                imgUserBetAmount.setImageResource(R.drawable.lg_icon_chip_table100);
                                            } else {
                                                if (nowBetAmount >= 50 && nowBetAmount < 100) {
                                                    imgUserBetAmount.setImageResource(R.drawable.lg_icon_chip_table50);
                                                } else {
                                                    if (nowBetAmount >= 40 && nowBetAmount < 50) {
                                                        imgUserBetAmount.setImageResource(R.drawable.lg_icon_chip_table40);
                                                    } else {
                                                        if (nowBetAmount >= 30 && nowBetAmount < 40) {
                                                            imgUserBetAmount.setImageResource(R.drawable.lg_icon_chip_table30);
                                                        } else {
                                                            if (nowBetAmount >= 20 && nowBetAmount < 30) {
                                                                imgUserBetAmount.setImageResource(R.drawable.lg_icon_chip_table20);
                                                            } else {
                                                                if (nowBetAmount >= 10 && nowBetAmount < 20) {
                                                                    imgUserBetAmount.setImageResource(R.drawable.lg_icon_chip_table10);
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        } else {
            rlUserBetAmount.setVisibility(View.GONE);
        }
    }

    /**
     * 取得Color(根據顏色代號)
     *
     * @param colorType 顏色代號
     */
    public int getColorByType(int colorType) {
        // Default for codes outside the four constants.
        int color = ContextCompat.getColor(context, R.color.color_666);
        switch (colorType) {
            case COLOR_TYPE_RED:
                color = ContextCompat.getColor(context, R.color.color_fe0000);
                break;
            case COLOR_TYPE_GREEN:
                color = ContextCompat.getColor(context, R.color.color_01ab48);
                break;
            case COLOR_TYPE_BLUE:
                color = ContextCompat.getColor(context, R.color.color_0036ff);
                break;
            case COLOR_TYPE_GRAY:
                color = ContextCompat.getColor(context, R.color.color_666);
                break;
        }
        return color;
    }

    /**
     * 封鎖下注區
     */
    public void lock() {
        // A disabled root view no longer performs its click listener.
        rootView.setEnabled(false);
        // Only an area holding an amount gets the black chip. The chip returns to its band image
        // only when refreshAmountStatus runs again, since unlock does not touch it.
        if (getNowBetAmount() > 0) {
            imgUserBetAmount.setImageResource(R.drawable.lg_icon_chip_tableblack);
        }
    }

    /**
     * 解鎖下注區
     */
    public void unlock() {
        // Re-enables clicks only; the chip image and the amount are left as they were.
        rootView.setEnabled(true);
    }

    /**
     * Callback for taps on a bet area, given the area that was tapped.
     */
    public interface BetTypeOnClickListener {
        void onItemClick(LGItemViewBetType lgItemViewBetType);
    }
}
