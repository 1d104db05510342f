/*
 * Binds a list of bet records (BillNotesDetailsInfo) into a RecyclerView with three kinds of row:
 * multi-leg bills with a nested list of legs, single bills, and one placeholder row when the list
 * is empty. changeData fills the shared bill list and two lookup maps. Games are keyed by type
 * plus id and play names by play id, and every bind step reads them to build titles, scores, team
 * labels and amounts as styled spans. Expand state lives in expandPos and expandID: a title tap
 * records the new open row and calls OnMainItemListener, while onExpand and onClose are the public
 * hooks that show or hide a given holder's content. getBottomValue totals the same list for a
 * summary, and the context taken in onAttachedToRecyclerView must be set before any bind.
 */
package net.ku.ku.module.ts.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.Pair;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.ku.ku.R;
import net.ku.ku.module.ts.data.BillNotesDateResult;
import net.ku.ku.module.ts.data.api.response.BillNotesDetailsInfo;
import net.ku.ku.module.ts.data.api.response.GameInfo;
import net.ku.ku.module.ts.data.api.response.PlayInfo;
import net.ku.ku.module.ts.presenter.TSApi;
import net.ku.ku.module.ts.util.RoundBackgroundColorSpan;
import net.ku.ku.module.ts.util.TSDeleteLineTextView;
import net.ku.ku.module.ts.util.TSGetResourcesUtil;
import net.ku.ku.module.ts.util.TSImageSpan;
import net.ku.ku.module.ts.value.BallTyp;
import net.ku.ku.module.ts.value.BellingPlayType;
import net.ku.ku.module.ts.value.TSLanguageCode;
import net.ku.ku.util.GroupSpan;
import net.ku.ku.util.ClickUtil;
import net.ku.ku.util.android.VerticalShiftSpan;
import net.ku.ku.value.Constant;

import static net.ku.ku.AppApplication.convertDpToPixel;
import static net.ku.ku.module.ts.util.TSGetResourcesUtil.StringToBigDecimal;
import static net.ku.ku.module.ts.util.TSGetResourcesUtil.StringToFloat;
import static net.ku.ku.module.ts.util.TSGetResourcesUtil.getBellingPjbjName;
import static net.ku.ku.module.ts.util.TSGetResourcesUtil.getBellingSceneName;
import static net.ku.ku.module.ts.util.TSGetResourcesUtil.getPointColor;

public class MultiRecordAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * View-type codes returned by getItemViewType and switched on in onCreateViewHolder;
     * noDataType is used only while dataList is empty.
     */
    private static final int multiType = 1;
    private static final int normalType = 2;
    private static final int noDataType = 3;
    /**
     * Receives expand, collapse and detail-icon events. It is set once in the constructor and
     * called without a null check, so it must not be null.
     */
    private OnMainItemListener listener;
    /**
     * Assigned in onAttachedToRecyclerView and used for every string, colour, dp conversion and
     * Glide call during binding.
     */
    private Context context;
    /**
     * Adapter position of the open row, or -1 when none is open. Each bind re-derives it from
     * expandID, so it follows the bill when rows shift after a reload.
     */
    private int expandPos = -1;
    /**
     * Bill id (s_f_id) of the open row, or empty when none is open. It survives changeData, so the
     * same bill reopens after a refresh if it is still in the list. Only clearData, setNoDataTip
     * and a collapsing tap reset it.
     */
    private String expandID = "";
    /**
     * Rows shown by the adapter; getItemCount, getItemViewType and onBindViewHolder all branch on
     * its size and on each bill's sub-bill list.
     */
    private List<BillNotesDetailsInfo> dataList = new ArrayList<>();
    /**
     * Game details keyed by the ball-type string followed by the game id, as built in getGameInfo.
     */
    private Map<String, GameInfo> gameInfoMap = new HashMap<>();
    /**
     * Play records keyed by play id. Team and pick labels look up playid, playtmid1 and playtmid2
     * here and fall back to empty text when a key is absent.
     */
    private Map<String, PlayInfo> playInfoMap = new HashMap<>();
    /**
     * Text for the placeholder row. It is cleared together with the data, so it shows only when
     * set through setNoDataTip after the last load.
     */
    private String noDataTip = "";

    /**
     * Annotation type used only as a holder for compile-time String constants, which is what lets
     * getPassMessage use them as switch case labels. Each is compared with the part of the pass
     * content before " x ".
     */
    public @interface passMessage {
        public final static String pm2x1 = "2xi\u00EAn1",
                pm3x1 = "3xi\u00EAn1",
                pm3x4 = "3xi\u00EAn4",
                pm4x1 = "4xi\u00EAn1",
                pm4x11 = "4xi\u00EAn11",
                pm5x1 = "5xi\u00EAn1",
                pm5x26 = "5xi\u00EAn26",
                pm6x1 = "6xi\u00EAn1",
                pm6x57 = "6xi\u00EAn57",
                pm7x1 = "7xi\u00EAn1",
                pm7x120 = "7xi\u00EAn120",
                pm8x1 = "8xi\u00EAn1",
                pm8x247 = "8xi\u00EAn247",
                pm9x1 = "9xi\u00EAn1",
                pm9x502 = "9xi\u00EAn502",
                pm10x1 = "10xi\u00EAn1",
                pm10x1013 = "10xi\u00EAn1013";
    }

    /**
     * Only stores the listener; the context arrives later, when the adapter is attached.
     */
    public MultiRecordAdapter(OnMainItemListener listener) {
        this.listener = listener;
    }

    /***
     * 更新資料
     *
     * @param billList  注單資料
     * @param gameMap   賽事陣列
     * @param playInfos 玩法別名
     */
    public void changeData(List<BillNotesDetailsInfo> billList, Map<String, GameInfo> gameMap, Map<String, PlayInfo> playInfos) {
        // Replaces all three collections instead of merging, so entries from an earlier load
        // cannot survive. clearAdapterData also blanks noDataTip, while expandID is kept so an
        // open bill stays open if still present. All three arguments must be non-null because
        // addAll and putAll are called on them.
        clearAdapterData(); //先清除之前資料
        dataList.addAll(billList);
        gameInfoMap.putAll(gameMap);
        playInfoMap.putAll(playInfos);
        notifyDataSetChanged();
    }

    /***
     * 清除資料
     */
    public void clearData() {
        // Notifies only when rows existed, since an empty list already shows the placeholder row
        // and needs no redraw; the expand state is cleared either way.
        boolean hasData = clearAdapterData();
        expandPos = -1;
        expandID = "";
        if (hasData)
            notifyDataSetChanged();
    }

    /***
     * 清除資料，並回傳舊資料是否是有資料的
     *
     * @return 回傳舊資料是否是有資料的
     */
    private boolean clearAdapterData() {
        // Records whether rows existed before clearing so clearData can skip a needless notify.
        // The maps are cleared with the list because bind looks up games and plays only from the
        // current load.
        boolean hasData = (dataList.size() > 0);
        dataList.clear();
        gameInfoMap.clear();
        playInfoMap.clear();
        noDataTip = "";
        return hasData;
    }

    /**
     * Always notifies, even when already empty, because the placeholder text itself changes; the
     * expand state is dropped since no bill row remains.
     */
    public void setNoDataTip(String tip) {
        clearAdapterData(); //先清除之前資料
        expandPos = -1;
        expandID = "";
        noDataTip = tip;
        notifyDataSetChanged();
    }

    /**
     * Hides the content block of whichever row kind is given and resets its arrow to the downward
     * icon. When the holder is neither kind (for example null), a non-negative position is rebound
     * instead, and bind then applies the expand state held in expandID.
     */
    public void onClose(RecyclerView.ViewHolder viewHolder, int position) {
        if (viewHolder instanceof MultiRecordAdapter.MultiViewHolder) {
            MultiRecordAdapter.MultiViewHolder holder = (MultiRecordAdapter.MultiViewHolder) viewHolder;
            holder.llContent.setVisibility(View.GONE);
            Glide.with(context).load(R.drawable.ts_svg_ic_icon_arrow_bottom).into(holder.imgTitleArrow);
        } else if (viewHolder instanceof MultiRecordAdapter.NormalViewHolder) {
            MultiRecordAdapter.NormalViewHolder holder = (MultiRecordAdapter.NormalViewHolder) viewHolder;
            holder.llSubContent.setVisibility(View.GONE);
            Glide.with(context).load(R.drawable.ts_svg_ic_icon_arrow_bottom).into(holder.imgTitleArrow);
        } else {
            Constant.LOGGER_TS.error("viewHolder = null!!:{}", position);
            if (position >= 0)
                notifyItemChanged(position);   //有需要的話再刷新
        }
    }

    /**
     * Shows the given holder's content and reports the open position to the listener with group 0.
     * For multi-leg rows the two checkTextLine calls run here because MultiViewHolder.bind runs
     * them only for a row that was already open when bound.
     */
    public void onExpand(RecyclerView.ViewHolder viewHolder) {
        if (viewHolder instanceof MultiRecordAdapter.MultiViewHolder) {
            MultiRecordAdapter.MultiViewHolder holder = (MultiRecordAdapter.MultiViewHolder) viewHolder;
            holder.llContent.setVisibility(View.VISIBLE);

            //紀錄展開位置
            listener.onExpand(0, expandPos);

            //檢查是否有兩行要對齊
            checkTextLine(holder.llBack, holder.llBack2, holder.tvLastPoint, holder.tvBack);
            checkTextLine(holder.llTy, holder.llTy2, holder.tvBettingPoint, holder.tvTy);
        } else if (viewHolder instanceof MultiRecordAdapter.NormalViewHolder) {
            MultiRecordAdapter.NormalViewHolder holder = (MultiRecordAdapter.NormalViewHolder) viewHolder;
            holder.llSubContent.setVisibility(View.VISIBLE);

            //紀錄展開位置
            listener.onExpand(0, expandPos);
        } else {
            Constant.LOGGER_TS.error("viewHolder = null!!");
        }
    }

    /***
     * 統計目前注單的金額
     *
     * @return 下注總金額、盈利總金額、派彩總金額
     */
    public BillNotesDateResult getBottomValue() {
        // Sums the whole list into bet, profit and payout totals with BigDecimal, so no rounding
        // happens before display except the gg division. Bet money counts for every bill outside
        // the seven delete codes, whichever settle branch is taken. Payout counts only for settled
        // bills on the first branch. Profit uses its own PureDel rule and ignores the delete
        // codes.
        BigDecimal betTotal = BigDecimal.valueOf(0),
                profitTotal = BigDecimal.valueOf(0),
                resultTotal = BigDecimal.valueOf(0);
        for (BillNotesDetailsInfo info : dataList) {
            String booleanDCinfoDelete = "",
                    s_f_js = info.getS_f_js(),
                    s_f_PureDel = info.getS_f_PureDel(),
                    s_f_BillType = info.getS_f_BillType(),
                    s_f_del = info.getS_f_del();
            // Flags bills carrying one of the seven s_f_del codes that the bind methods also
            // strike through; a flagged bill adds nothing to bet or payout.
            if (s_f_del != null)
                if (s_f_del.equals("YSC") ||
                        s_f_del.equals("JQDQX") ||
                        s_f_del.equals("TLDQX") ||
                        s_f_del.equals("TTXZQX") ||
                        s_f_del.equals("YCZDQX") ||
                        s_f_del.equals("TZJJ") ||
                        s_f_del.equals("HKQX")) {

                    booleanDCinfoDelete = "1";
                }

            //下注總金額、派彩總金額（已刪除的注單不計入）
            if ((s_f_PureDel != null && !s_f_PureDel.equals("1")) || (s_f_BillType != null && s_f_BillType.equals("ds"))) {
                // js values 1, 2 and 3 are treated as settled throughout the adapter; any other
                // value, including null, counts as unsettled here.
                if (s_f_js != null && (s_f_js.equals("1") || s_f_js.equals("2") || s_f_js.equals("3"))) {
                    //已结算注单
                    if (booleanDCinfoDelete.isEmpty()) {
                        resultTotal = resultTotal.add(TSGetResourcesUtil.StringToBigDecimal(info.getS_f_result()));
                        betTotal = betTotal.add(TSGetResourcesUtil.StringToBigDecimal(info.getS_f_money()));
                    }
                } else {//未结算注单
                    if (booleanDCinfoDelete.isEmpty())
                        betTotal = betTotal.add(TSGetResourcesUtil.StringToBigDecimal(info.getS_f_money()));
                }
            } else {
                if (booleanDCinfoDelete.isEmpty())
                    betTotal = betTotal.add(TSGetResourcesUtil.StringToBigDecimal(info.getS_f_money()));
            }

            //盈利總金額
            if (s_f_PureDel == null || s_f_PureDel.equals("0")) {
                // Profit for a ds bill is mresult minus result, so 120 minus 100 gives 20. For a
                // gg bill it is mo5 times ty divided by 10000 at two places half-up, so 1500 times
                // 25 gives 3.75. Other bill types, and bills whose PureDel is neither null nor 0,
                // add nothing.
                if (s_f_BillType != null) {
                    if (s_f_BillType.equals("ds")) //单式
                        profitTotal = profitTotal.add(StringToBigDecimal(info.getS_f_mresult()).subtract(StringToBigDecimal(info.getS_f_result())));
                    else if (s_f_BillType.equals("gg")) //混合过关
                        profitTotal = profitTotal.add(StringToBigDecimal(info.getS_f_mo5()).multiply(StringToBigDecimal(info.getS_f_ty())).divide(BigDecimal.valueOf(10000), 2, BigDecimal.ROUND_HALF_UP));
                }
            }
        }
        return new BillNotesDateResult(betTotal, profitTotal, resultTotal);
    }

    /**
     * Keeps the RecyclerView's context for binding; getString, getColor, dp conversion and Glide
     * all read it.
     */
    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        context = recyclerView.getContext();
    }

    @Override
    public int getItemCount() {
        // Reports one row when empty so the placeholder appears. getItemViewType and
        // onBindViewHolder use the same empty test and must stay in step with it.
        if (dataList.size() > 0)
            return dataList.size();
        else
            return 1;
    }

    @Override
    public int getItemViewType(int position) {
        // A non-null sub-bill list, even an empty one, makes the row a multi-leg row.
        if (dataList.size() > 0)
            return (dataList.get(position).getSubBillList() != null) ? multiType : normalType;
        else
            return noDataType;
    }

    /**
     * Inflates one of three layouts; any view type other than multiType and normalType falls to
     * the placeholder layout.
     */
    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder;
        if (viewType == multiType) { //過關
            View multiView = LayoutInflater.from(parent.getContext()).inflate(R.layout.ts_itemview_multi_record_type1, parent, false);
            viewHolder = new MultiViewHolder(multiView);
        } else if (viewType == normalType) { //普通單注
            View normalView = LayoutInflater.from(parent.getContext()).inflate(R.layout.ts_itemview_multi_record_type2, parent, false);
            viewHolder = new NormalViewHolder(normalView);
        } else { //無資料
            View noDataView = LayoutInflater.from(parent.getContext()).inflate(R.layout.ts_itemview_multi_record_type3, parent, false);
            viewHolder = new NoDataViewHolder(noDataView);
        }
        return viewHolder;
    }

    /**
     * Casts by repeating the sub-bill test from getItemViewType, so the cast matches the created
     * holder only while both tests stay identical.
     */
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (dataList.size() > 0) {
            if (dataList.get(position).getSubBillList() != null) {
                MultiViewHolder multiViewHolder = (MultiViewHolder) holder;
                multiViewHolder.bind(dataList.get(position), position);
            } else {
                NormalViewHolder normalViewHolder = (NormalViewHolder) holder;
                normalViewHolder.bind(dataList.get(position), position);
            }
        } else {
            NoDataViewHolder noDataViewHolder = (NoDataViewHolder) holder;
            noDataViewHolder.tvTips.setText(noDataTip);
        }
    }

    /***
     * 過關注單
     */
    private class MultiViewHolder extends RecyclerView.ViewHolder {
        /**
         * Views of the multi-leg card: title bar, status, collapsed summary and the expandable
         * llContent with the nested leg list and amount rows. Each amount row exists in a one-line
         * form (llTy, llBack) and a two-line form (llTy2, llBack2), and checkTextLine picks
         * between them.
         */
        private RelativeLayout rlTitle;
        private TextView tvStatus, tvTitle, tvBottomLeft,
                tvBettingTitle, tvBettingTime, tvBettingNumber, tvBettingPointTitle, tvTy, tvTy2, tvLastPoint, tvBack, tvBack2;
        private TSDeleteLineTextView tvBetting, tvBettingPoint;
        private AppCompatImageView imgTitleArrow;
        private LinearLayout llContent, llTy, llTy2, llBack, llBack2;
        private RecyclerView rvContent;

        MultiViewHolder(View itemView) {
            super(itemView);
            rlTitle = itemView.findViewById(R.id.rlTitle);
            tvStatus = itemView.findViewById(R.id.tvStatus);
            tvTitle = itemView.findViewById(R.id.tvTitle);
            tvBottomLeft = itemView.findViewById(R.id.tvBottomLeft);
            tvBettingTitle = itemView.findViewById(R.id.tvBettingTitle);
            tvBetting = itemView.findViewById(R.id.tvBetting);
            tvBettingTime = itemView.findViewById(R.id.tvBettingTime);
            tvBettingNumber = itemView.findViewById(R.id.tvBettingNumber);
            tvBettingPointTitle = itemView.findViewById(R.id.tvBettingPointTitle);
            tvBettingPoint = itemView.findViewById(R.id.tvBettingPoint);
            tvTy = itemView.findViewById(R.id.tvTy);
            tvTy2 = itemView.findViewById(R.id.tvTy2);
            tvLastPoint = itemView.findViewById(R.id.tvLastPoint);
            tvBack = itemView.findViewById(R.id.tvBack);
            tvBack2 = itemView.findViewById(R.id.tvBack2);
            imgTitleArrow = itemView.findViewById(R.id.imgTitleArrow);
            llContent = itemView.findViewById(R.id.llContent);
            llTy = itemView.findViewById(R.id.llTy);
            llTy2 = itemView.findViewById(R.id.llTy2);
            llBack = itemView.findViewById(R.id.llBack);
            llBack2 = itemView.findViewById(R.id.llBack2);
            rvContent = itemView.findViewById(R.id.rvContent);
        }

        /**
         * Builds the whole multi-leg card from one bill. The title and leg list come first,
         * because the status text is taken from the leg adapter's getStates; amounts,
         * strike-through, pass summary, expand state and click handler follow. Flags such as the
         * strike-through are reset on the other path too, because recycled holders keep what the
         * previous bill left.
         */
        public void bind(BillNotesDetailsInfo info, int position) {
            String s_f_js = info.getS_f_js(),
                    s_f_PureDel = info.getS_f_PureDel(),
                    s_f_BillType = info.getS_f_BillType(),
                    tempSTyp = null;

            // A fresh leg adapter is made on each bind so its js, jxstatus and subTyp belong to
            // this bill only.
            rvContent.setHasFixedSize(true);
            rvContent.setLayoutManager(new LinearLayoutManager(itemView.getContext()));
            SubMultiRecordAdapter subMultiRecordAdapter = new SubMultiRecordAdapter();
            rvContent.setAdapter(subMultiRecordAdapter);

            String leftTitle = "";  //上方標題左側文字
            //設置過關的標題
            String[] typArray = (info.getS_f_typ() == null) ? null : info.getS_f_typ().split("\\|");
            // s_f_typ holds ball types separated by '|'. With no non-empty second part, as in "X"
            // or "X|" (split drops trailing empty strings), the card is titled as one game type
            // and tempSTyp pins every leg to that first type. With "X|Y" it gets the pass title
            // and tempSTyp stays null, so each leg uses its own s_f_typ. A null s_f_gameid leaves
            // the title empty.
            if (typArray == null || typArray.length <= 1 || typArray[1].isEmpty()) {
                if (typArray != null && typArray.length > 0) {
                    String[] gameIDArray = (info.getS_f_gameid() == null) ? null : info.getS_f_gameid().split("\\|");
                    if (gameIDArray != null) {
                        tempSTyp = typArray[0];
                        GameInfo gameInfo = null;
                        if (gameIDArray.length > 0)
                            gameInfo = getGameInfo(gameIDArray[0], tempSTyp);
                        leftTitle = getTitleGameName(gameInfo, typArray[0]) + "-" + context.getString(R.string.ts_header_select_right);
                    }
                }
            } else { //過關
                leftTitle = context.getString(R.string.ts_multi_pass);
            }
            tvTitle.setText(leftTitle);
            // Must run before getStates below, which reads the legs stored here.
            subMultiRecordAdapter.changeData(info.getSubBillList(), s_f_js, info.getS_f_jxstatus(), tempSTyp);

            //右上方狀態文字
            String s_f_del = info.getS_f_del(),
                    rightTitle = subMultiRecordAdapter.getStates();
            // A non-empty leg status from getStates is shown red and an empty one keeps black. The
            // s_f_del switch below overrides both for DDZ and the seven delete codes.
            int statusColor = rightTitle.isEmpty() ? R.color.colorBlack : R.color.color_FF0000;
            if (s_f_del != null) {
                switch (s_f_del) {
                    case "DDZ":
                        rightTitle = context.getString(R.string.ts_multi_record_status_ddz);
                        statusColor = R.color.color_4169e1;
                        break;
                    // YQR breaks without changes, so the leg status and its colour from getStates
                    // stay; unknown codes do the same.
                    case "YQR":
                        break;
                    case "YSC":
                        rightTitle = context.getString(R.string.ts_multi_record_status_ysc);
                        statusColor = R.color.color_FF0000;
                        break;
                    case "JQDQX":
                        rightTitle = context.getString(R.string.ts_multi_record_status_jqdqx);
                        statusColor = R.color.color_FF0000;
                        break;
                    case "TLDQX":
                        rightTitle = context.getString(R.string.ts_multi_record_status_tldqx);
                        statusColor = R.color.color_FF0000;
                        break;
                    case "TTXZQX":
                        rightTitle = context.getString(R.string.ts_multi_record_status_ttxzqx);
                        statusColor = R.color.color_FF0000;
                        break;
                    case "YCZDQX":
                        rightTitle = context.getString(R.string.ts_multi_record_status_yczdqx);
                        statusColor = R.color.color_FF0000;
                        break;
                    case "TZJJ":
                        rightTitle = context.getString(R.string.ts_multi_record_status_tzjj);
                        statusColor = R.color.color_FF0000;
                        break;
                    case "HKQX":
                        rightTitle = context.getString(R.string.ts_multi_record_status_hkqx);
                        statusColor = R.color.color_FF0000;
                        break;
                }
            }
            tvStatus.setText(rightTitle);
            tvStatus.setTextColor(getColor(statusColor));

            //時間
            tvBettingTime.setText(changeDateFormat(info.getS_f_time()));

            //注單編號
            tvBettingNumber.setText(info.getS_f_id());

            int bettingPointColor;  //未来可赢或派彩金额内容文字颜色
            //未来可赢或派彩
            String bettingPointTitle;   //未来可赢或派彩金额标题
            // The title, colour and money of this amount row switch between the settled (js 1, 2
            // or 3) and unsettled forms. The colour is reused later for the strike-through line.
            if (s_f_js != null && (s_f_js.equals("1") || s_f_js.equals("2") || s_f_js.equals("3"))) {
                bettingPointTitle = context.getString(R.string.ts_multi_record_betting_title);
                bettingPointColor = R.color.color_005ffc;
            } else {
                bettingPointTitle = context.getString(R.string.ts_record_betting_will_win_title);
                bettingPointColor = R.color.color_FF0000;
            }
            tvBettingPointTitle.setText(bettingPointTitle);
            //未来可赢或派彩金额Money
            BigDecimal bettingPointMoney;
            // Settled bills show s_f_money when PureDel is present and not 1, or when the bill is
            // gg; every other case shows s_f_yssy.
            if ((s_f_PureDel != null && !s_f_PureDel.equals("1")) || (s_f_BillType != null && s_f_BillType.equals("gg")))
                if (s_f_js != null && (s_f_js.equals("1") || s_f_js.equals("2") || s_f_js.equals("3")))
                    bettingPointMoney = StringToBigDecimal(info.getS_f_money());
                else
                    bettingPointMoney = StringToBigDecimal(info.getS_f_yssy());
            else
                bettingPointMoney = StringToBigDecimal(info.getS_f_yssy());
            tvBettingPoint.setText(getPoint2(bettingPointMoney));
            tvBettingPoint.setTextColor(getColor(bettingPointColor));

            //輸贏結果數字
            BigDecimal resultMoney = BigDecimal.valueOf(0.0);
            // Same formula as the profit in getBottomValue, so card and footer agree. A zero
            // result on an unsettled bill (js 0) shows the unsettled label instead of 0.00.
            if (s_f_PureDel == null || s_f_PureDel.equals("0")) {
                if (s_f_BillType != null) {
                    if (s_f_BillType.equals("ds")) //单式
                        resultMoney = StringToBigDecimal(info.getS_f_mresult()).subtract(StringToBigDecimal(info.getS_f_result()));
                    else if (s_f_BillType.equals("gg")) //混合过关
                        resultMoney = StringToBigDecimal(info.getS_f_mo5()).multiply(StringToBigDecimal(info.getS_f_ty())).divide(BigDecimal.valueOf(10000), 2, BigDecimal.ROUND_HALF_UP);
                }
            }

            //輸贏結果
            String resultPoint;
            if (resultMoney.compareTo(BigDecimal.ZERO) == 0 && s_f_js != null && s_f_js.equals("0"))
                resultPoint = context.getString(R.string.ts_record_betting_select_unsettle_title);  //未结算
            else
                resultPoint = getPoint2(resultMoney);
            tvTy.setText(resultPoint);
            tvTy2.setText(resultPoint);

            //剩余结果
            BigDecimal lastPoint;
            // Remaining amount. When PureDel is present and not 0 it shows s_f_money; js 0 or 4
            // shows zero; otherwise it is money plus mresult, so 100 and -40 give 60.00. tvBack
            // and tvBack2 get the same text and colour because checkTextLine shows only one of
            // their layouts.
            if ((s_f_PureDel != null && !s_f_PureDel.equals("0"))) {
                lastPoint = StringToBigDecimal(info.getS_f_money());
            } else {
                if (s_f_js != null && (s_f_js.equals("0") || s_f_js.equals("4"))) {
                    lastPoint = BigDecimal.valueOf(0.0);
                } else {
                    lastPoint = StringToBigDecimal(info.getS_f_money()).add(StringToBigDecimal(info.getS_f_mresult()));
                }
            }
            tvBack.setText(getPoint2(lastPoint));
            tvBack.setTextColor(getColor(getPointColor(lastPoint, R.color.color_22b700, R.color.color_FF0000, R.color.colorBlack)));
            tvBack2.setText(getPoint2(lastPoint));
            tvBack2.setTextColor(getColor(getPointColor(lastPoint, R.color.color_22b700, R.color.color_FF0000, R.color.colorBlack)));

            //剩余结果文字
            BigDecimal mhdPoint = TSGetResourcesUtil.StringToBigDecimal(info.getS_f_SurplusMoney());
            // Surplus money is coloured by the same getPointColor call, with green, red and black
            // as the candidates.
            tvLastPoint.setText(getPoint2(mhdPoint));
            tvLastPoint.setTextColor(getColor(TSGetResourcesUtil.getPointColor(mhdPoint, R.color.color_22b700, R.color.color_FF0000, R.color.colorBlack)));

            //投注金額標題
            String bettingTitle = context.getString(R.string.ts_record_betting_title);
            // For ds the title switches to the result label once settled. For gg it does so only
            // when PureDel is also present and not 1. Any other bill type keeps the betting label.
            if (s_f_BillType != null && s_f_BillType.equals("ds")) { //单式
                bettingTitle = (s_f_js != null && (s_f_js.equals("1") || s_f_js.equals("2") || s_f_js.equals("3"))) ?
                        context.getString(R.string.ts_record_betting_result_title) : context.getString(R.string.ts_record_betting_title);
            } else if (s_f_BillType != null && s_f_BillType.equals("gg")) { //混合過關
                bettingTitle = (s_f_PureDel != null && !s_f_PureDel.equals("1")) ?
                        ((s_f_js != null && (s_f_js.equals("1") || s_f_js.equals("2") || s_f_js.equals("3"))) ? context.getString(R.string.ts_record_betting_result_title)
                                : context.getString(R.string.ts_record_betting_title)) : context.getString(R.string.ts_record_betting_title);
            }
            tvBettingTitle.setText(bettingTitle);

            //結算完的投注金額（決定文字顏色）
            BigDecimal bettingMoney;    //投注金額
            // Settled bills show s_f_result under the same PureDel-or-ds rule used in
            // getBottomValue; all others show the stake s_f_money.
            if ((s_f_PureDel != null && !s_f_PureDel.equals("1")) || (s_f_BillType != null && s_f_BillType.equals("ds"))) {
                if (s_f_js != null && (s_f_js.equals("1") || s_f_js.equals("2") || s_f_js.equals("3")))
                    bettingMoney = StringToBigDecimal(info.getS_f_result());    //投注结果
                else
                    bettingMoney = StringToBigDecimal(info.getS_f_money());    //投注金額
            } else {
                bettingMoney = StringToBigDecimal(info.getS_f_money());    //投注金額
            }

            int textColor;
            // getPointColor picks green, red or blue only for settled bills with PureDel present
            // and not 1. PureDel 1 forces green, and the rest stay black.
            if (s_f_js != null && (s_f_js.equals("1") || s_f_js.equals("2") || s_f_js.equals("3")) && (s_f_PureDel != null && !s_f_PureDel.equals("1")))
                textColor = getPointColor(bettingMoney, R.color.color_22b700, R.color.color_FF0000, R.color.color_005ffc);
            else if (s_f_PureDel != null && s_f_PureDel.equals("1"))
                textColor = R.color.color_22b700;
            else
                textColor = R.color.colorBlack;
            tvBetting.setText(getPoint2(bettingMoney));

            //刪除的注單
            if (s_f_del != null && !s_f_del.equals("") && !s_f_del.equals("YQR") && !s_f_del.equals("DDZ") && !rightTitle.isEmpty()
                    && !rightTitle.equals(context.getString(R.string.ts_multi_record_status_dd))
                    && !rightTitle.equals(context.getString(R.string.ts_multi_record_status_jxstatus))) {
                // A bill whose s_f_del is not empty, YQR or DDZ, and whose status is not one of
                // the two leg statuses, shows 0 in green. The switch above writes a status for
                // each of the seven delete codes, so those land here; an unknown code does only
                // when getStates returned text.
                tvBetting.setText("0");
                textColor = R.color.color_22b700;
            }
            // Colour is applied after the override above so the zero amount takes the override
            // colour.
            tvBetting.setTextColor(getColor(textColor));
            //盤口刪除
            if (s_f_del != null && (s_f_del.equals("YSC") || s_f_del.equals("JQDQX") || s_f_del.equals("TLDQX") ||
                    s_f_del.equals("TTXZQX") || s_f_del.equals("YCZDQX") || s_f_del.equals("TZJJ") || s_f_del.equals("HKQX"))) {

                // The strike-through width is a tenth of the text size, e.g. 4 px for 40 px text,
                // drawn in the same colour as the amount it crosses.
                tvBettingPoint.setShowDeleteLine(true);
                tvBettingPoint.setDeleteLineColor(getColor(bettingPointColor));
                tvBettingPoint.setDeleteLineWidth(tvBettingPoint.getTextSize() / 10);

                tvBetting.setShowDeleteLine(true);
                tvBetting.setDeleteLineColor(getColor(textColor));
                tvBetting.setDeleteLineWidth(tvBetting.getTextSize() / 10);
            } else {
                // Turned off explicitly because a recycled holder may still carry the line from a
                // bill with a delete code.
                tvBettingPoint.setShowDeleteLine(false);
                tvBetting.setShowDeleteLine(false);
            }

            //投注項數量與過關內容
            int playGameCount = subMultiRecordAdapter.getItemCount();
            // The leg count comes from the leg adapter filled above; with no legs the summary is
            // blanked rather than left over from a recycled row.
            if (playGameCount > 0)
                tvBottomLeft.setText(getPassMessage(playGameCount, info.getS_f_StrDemo()));
            else
                tvBottomLeft.setText("");

            //是否展開
            if (expandID.equals(info.getS_f_id())) {
                // Matching by bill id instead of position keeps the right row open after reloads
                // and refreshes expandPos to the row's current position. checkTextLine runs here
                // only for the open bill; onExpand runs it when a row is opened later.
                expandPos = position;
                llContent.setVisibility(View.VISIBLE);
                Glide.with(context).load(R.drawable.ts_svg_ic_icon_arrow_up).into(imgTitleArrow);

                //檢查是否有兩行要對齊
                checkTextLine(llBack, llBack2, tvLastPoint, tvBack);
                checkTextLine(llTy, llTy2, tvBettingPoint, tvTy);
            } else {
                llContent.setVisibility(View.GONE);
                Glide.with(context).load(R.drawable.ts_svg_ic_icon_arrow_bottom).into(imgTitleArrow);
            }

            //展開收合
            rlTitle.setOnClickListener(v -> {
                // The lambda captures this bind's position and compares it with expandPos at tap
                // time. Tapping the open row collapses it and clears both expand fields. Tapping
                // another row first asks the listener to close the previous one (expandPos may be
                // -1), then records this row and calls expand.
                if (position == expandPos) {
                    expandPos = -1;
                    expandID = "";
                    collapse(llContent, imgTitleArrow, position);
                } else {
                    listener.close(expandPos);   //讓之前展開的關閉
                    expandPos = position;
                    expandID = info.getS_f_id();
                    Glide.with(context).load(R.drawable.ts_svg_ic_icon_arrow_up).into(imgTitleArrow);
                    listener.expand(expandPos);
                }
            });

            //設置底邊距
            LinearLayout.LayoutParams itemViewParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // Every card gets 12 dp side and 15 dp top margins; only the last row also gets a 10
            // dp bottom margin.
            if ((position + 1) < getItemCount())
                itemViewParams.setMargins(convertDpToPixel(context, 12), convertDpToPixel(context, 15), convertDpToPixel(context, 12), 0);
            else
                itemViewParams.setMargins(convertDpToPixel(context, 12), convertDpToPixel(context, 15), convertDpToPixel(context, 12), convertDpToPixel(context, 10));
            itemView.setLayoutParams(itemViewParams);
        }
    }

    /***
     * 檢查文字是否需要兩行
     *
     * @param layoutWin 單行顯示的區塊
     * @param layoutHor 兩行顯示的區塊
     * @param textTitle 單行區塊中檢查行數的文字
     * @param textPoint 兩行區塊中檢查行數的文字
     */
    private void checkTextLine(LinearLayout layoutWin, LinearLayout layoutHor, TextView textTitle, TextView textPoint) {
        //如果舊TextView中的文字還跟現在的文字相同，就顯示舊的即可
        if (layoutWin.getTag() != null && layoutWin.getTag().toString().equals(textTitle.getText().toString())) {
            // checkTextLine picks between the one-line layout (layoutWin) and the two-line layout
            // (layoutHor) and caches the choice in view tags holding the text measured last time.
            // A tag equal to the current text means the earlier measurement still applies, so the
            // cached layout is shown at once with no post.
            layoutWin.setVisibility(View.VISIBLE);
            layoutHor.setVisibility(View.GONE);
        } else if (layoutHor.getTag() != null && layoutHor.getTag().toString().equals(textPoint.getText().toString())) {
            layoutHor.setVisibility(View.VISIBLE);
            layoutWin.setVisibility(View.GONE);
        } else {
            // No cached match. layoutWin is made INVISIBLE rather than GONE so it still takes part
            // in layout, letting the posted check read real line counts after the next layout
            // pass.
            layoutWin.setVisibility(View.INVISIBLE);
            layoutHor.setVisibility(View.GONE);
            //檢查是否需要兩行
            layoutWin.post(() -> {
                // If either text wraps, the two-line form wins and its tag stores textPoint's
                // text; otherwise the one-line form's tag stores textTitle's text. Only one tag is
                // left non-null, so a later match selects just one layout.
                if (textTitle.getLineCount() > 1 || textPoint.getLineCount() > 1) { //是兩行就換行顯示
                    layoutWin.setVisibility(View.GONE);
                    layoutHor.setVisibility(View.VISIBLE);
                    layoutWin.setTag(null);
                    layoutHor.setTag(textPoint.getText().toString());
                } else {
                    layoutWin.setVisibility(View.VISIBLE);
                    layoutHor.setVisibility(View.GONE);
                    layoutWin.setTag(textTitle.getText().toString());
                    layoutHor.setTag(null);
                }
            });
        }
    }

    /***
     * 把數字四捨五入至小數第二位
     *
     * @param point 數字
     * @return 至小數第二位的數字
     */
    private String getPoint2(BigDecimal point) {
        // Rounds half-up to two places before formatting, so 1.005 shows 1.01 and 2 shows 2.00;
        // the DecimalFormat uses the default locale's number symbols.
        point = point.setScale(2, BigDecimal.ROUND_HALF_UP);
        return new DecimalFormat("0.00").format(point);
    }

    /***
     * 把過關內容文字轉換
     *
     * @param count   有幾單數字
     * @param content 過關內容
     * @return 轉換後的文字
     */
    private SpannableStringBuilder getPassMessage(int count, String content) {
        // Builds the pass summary as a count word plus a suffix in black, followed by the pass
        // content in blue.
        SpannableStringBuilder stringBuilder = new SpannableStringBuilder();
        //設置過關的標題內容
        String countStr = intToChinese(count);
        // The count is spelled with intToChinese, so 3 legs give 三 followed by the
        // ts_multi_record_xing text.
        countStr = countStr + context.getString(R.string.ts_multi_record_xing);

        // With no content from the server, the text falls back to the leg count followed by the
        // 1x1 pass message.
        if (content == null || content.isEmpty()) {
            content = count + context.getString(R.string.ts_multi_record_pass_message1x1);
        } else if (TSLanguageCode.VI.toString().equals(TSApi.lanageCode.toLowerCase())) { //越南語系
            // Only for the Vietnamese code, compared after lowercasing TSApi.lanageCode. The
            // content is split on " x ", and the first part is matched against the passMessage
            // constants and replaced by its localized prefix; the second part is appended
            // unchanged. Matched cases read messageArray[1], so the content must contain " x ". An
            // unmatched first part empties the content, and other languages keep the server text.
            String[] messageArray = content.split(" x ");
            switch (messageArray[0]) {
                case passMessage.pm2x1:
                    content = context.getString(R.string.ts_multi_record_pass_message2x) + messageArray[1];
                    break;
                case passMessage.pm3x1:
                    content = context.getString(R.string.ts_multi_record_pass_message3x) + messageArray[1];
                    break;
                case passMessage.pm3x4:
                    content = context.getString(R.string.ts_multi_record_pass_message3x4) + messageArray[1];
                    break;
                case passMessage.pm4x1:
                    content = context.getString(R.string.ts_multi_record_pass_message4x) + messageArray[1];
                    break;
                case passMessage.pm4x11:
                    content = context.getString(R.string.ts_multi_record_pass_message4x11) + messageArray[1];
                    break;
                case passMessage.pm5x1:
                    content = context.getString(R.string.ts_multi_record_pass_message5x) + messageArray[1];
                    break;
                case passMessage.pm5x26:
                    content = context.getString(R.string.ts_multi_record_pass_message5x26) + messageArray[1];
                    break;
                case passMessage.pm6x1:
                    content = context.getString(R.string.ts_multi_record_pass_message6x) + messageArray[1];
                    break;
                case passMessage.pm6x57:
                    content = context.getString(R.string.ts_multi_record_pass_message6x57) + messageArray[1];
                    break;
                case passMessage.pm7x1:
                    content = context.getString(R.string.ts_multi_record_pass_message7x) + messageArray[1];
                    break;
                case passMessage.pm7x120:
                    content = context.getString(R.string.ts_multi_record_pass_message7x120) + messageArray[1];
                    break;
                case passMessage.pm8x1:
                    content = context.getString(R.string.ts_multi_record_pass_message8x) + messageArray[1];
                    break;
                case passMessage.pm8x247:
                    content = context.getString(R.string.ts_multi_record_pass_message8x247) + messageArray[1];
                    break;
                case passMessage.pm9x1:
                    content = context.getString(R.string.ts_multi_record_pass_message9x) + messageArray[1];
                    break;
                case passMessage.pm9x502:
                    content = context.getString(R.string.ts_multi_record_pass_message9x502) + messageArray[1];
                    break;
                case passMessage.pm10x1:
                    content = context.getString(R.string.ts_multi_record_pass_message10x) + messageArray[1];
                    break;
                case passMessage.pm10x1013:
                    content = context.getString(R.string.ts_multi_record_pass_message10x1013) + messageArray[1];
                    break;
                default:
                    content = "";
                    break;
            }
        }

        //組合數字與文字
        SpannableString spannableCountStr = new SpannableString(countStr);
        // Each span covers exactly its own segment with EXCLUSIVE_EXCLUSIVE, so appending the
        // content after the count does not stretch the black span over it.
        spannableCountStr.setSpan(new ForegroundColorSpan(getColor(R.color.colorBlack)), 0, spannableCountStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        stringBuilder.append(spannableCountStr);

        SpannableString spannableContent = new SpannableString(content);
        spannableContent.setSpan(new ForegroundColorSpan(getColor(R.color.color_4169e1)), 0, spannableContent.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        stringBuilder.append(spannableContent);
        return stringBuilder;
    }

    /***
     * 把數值轉換為中文
     *
     * @param num 數字
     * @return 中文
     */
    private String intToChinese(int num) {
        // Numbers 1 to 10 map straight to digits, so 10 gives 十. Larger values are walked from the
        // lowest digit upward, each non-zero digit being prepended with its place unit. 12 gives
        // 二, then 一十 in front, for 一十二. A zero in the ones or tens place only keeps or prefixes
        // the unit, so 20 gives 二十. 0 returns an empty string.
        String[] units = new String[]{"", "十", "百", "千", "万", "十万", "百万", "千万", "亿", "十亿"};
        String[] digits = new String[]{"一", "二", "三", "四", "五", "六", "七", "八", "九", "十"};
        if (num <= 10 && num > 0)
            return digits[num - 1];

        StringBuilder builder = new StringBuilder();
        int nextNo;
        int Count = 0;
        while (true) {
            Constant.LOGGER_TS.error("Count: {} nextNo: {}", Count, num);
            nextNo = num % 10;
            if (nextNo > 0) {   //有值
                builder.insert(0, digits[nextNo - 1] + units[Count]);
            } else {
                builder = (Count > 1) ? new StringBuilder(digits[0]) : new StringBuilder(units[Count] + builder);
            }

            // The exit test follows the digit handling, so the most significant digit is written
            // before the loop stops.
            if (num < 10)
                break;
            Count++;
            Constant.LOGGER_TS.error("Count: {}", Count);
            num = num / 10;
        }
        return builder.toString();
    }

    /***
     * 把賽事的玩法別名取出
     *
     * @param gameInfo 賽事
     * @return 玩法別名
     */
    private String getPlayName(GameInfo gameInfo) {
        // Returns the play name with a leading dash so callers can append it directly, or empty
        // when the game, its play id or the map entry is missing.
        if (gameInfo != null) {
            String playID = gameInfo.getS_f_playid();
            if (playID != null && playInfoMap.containsKey(playID))
                return "-" + playInfoMap.get(playID).getS_playName();
        }
        return "";
    }

    /***
     * 賽事標題文字
     *
     * @param gameInfo 賽事
     * @param sTyp     賽事類型
     * @return 賽事標題文字
     */
    private String getTitleGameName(GameInfo gameInfo, String sTyp) {
        String gameName;
        // For the Other ball type the name comes from the game's own s_f_balltype, empty when the
        // game is unknown; every other type uses the resource name for sTyp.
        if (sTyp != null && sTyp.equals(BallTyp.Other.toString())) {   //其他
            if (gameInfo == null)
                gameName = "";
            else
                gameName = gameInfo.getS_f_balltype();
        } else {
            gameName = TSGetResourcesUtil.getGameName(sTyp);
        }
        return gameName;
    }

    /**
     * Holder for the placeholder row; only tvTips is filled, from noDataTip.
     */
    private class NoDataViewHolder extends RecyclerView.ViewHolder {
        private AppCompatTextView tvTips;

        NoDataViewHolder(View itemView) {
            super(itemView);
            tvTips = itemView.findViewById(R.id.tvTips);
        }
    }

    /***
     * 普通下注紀錄
     */
    private class NormalViewHolder extends RecyclerView.ViewHolder {
        /**
         * Views of a single-bill card: a header with status and detail icon, team and league
         * lines, and the expandable llSubContent with amount rows. It has the same
         * one-line/two-line pairs as the multi-leg card.
         */
        private RelativeLayout rlTitle;
        private TextView tvStatus, tvTitle, tvBottomLeft,
                tvBettingTitle, tvBettingTime, tvBettingNumber, tvBettingPointTitle, tvBack, tvBack2, tvTy, tvTy2, tvLastPoint,
                tvLeague, tvTeamName, tvGameStartTime;
        private TSDeleteLineTextView tvBetting, tvBettingPoint;
        private AppCompatImageView imgTitleArrow, imgDCinfoID;
        private LinearLayout llStatus, llSubContent, llTy, llTy2, llBack, llBack2, llBettingPoint, llLastPoint, llContent;

        NormalViewHolder(View itemView) {
            super(itemView);
            rlTitle = itemView.findViewById(R.id.rlTitle);
            tvStatus = itemView.findViewById(R.id.tvStatus);
            llStatus = itemView.findViewById(R.id.llStatus);
            tvTitle = itemView.findViewById(R.id.tvTitle);
            tvBottomLeft = itemView.findViewById(R.id.tvBottomLeft);
            tvBettingTitle = itemView.findViewById(R.id.tvBettingTitle);
            tvBetting = itemView.findViewById(R.id.tvBetting);
            tvBettingTime = itemView.findViewById(R.id.tvBettingTime);
            tvBettingNumber = itemView.findViewById(R.id.tvBettingNumber);
            tvBettingPointTitle = itemView.findViewById(R.id.tvBettingPointTitle);
            tvBettingPoint = itemView.findViewById(R.id.tvBettingPoint);
            tvTy = itemView.findViewById(R.id.tvTy);
            tvTy2 = itemView.findViewById(R.id.tvTy2);
            tvLastPoint = itemView.findViewById(R.id.tvLastPoint);
            tvBack = itemView.findViewById(R.id.tvBack);
            tvBack2 = itemView.findViewById(R.id.tvBack2);
            tvLeague = itemView.findViewById(R.id.tvLeague);
            tvTeamName = itemView.findViewById(R.id.tvTeamName);
            tvGameStartTime = itemView.findViewById(R.id.tvGameStartTime);
            imgTitleArrow = itemView.findViewById(R.id.imgTitleArrow);
            llSubContent = itemView.findViewById(R.id.llSubContent);
            imgDCinfoID = itemView.findViewById(R.id.imgDCinfoID);
            llTy = itemView.findViewById(R.id.llTy);
            llTy2 = itemView.findViewById(R.id.llTy2);
            llBack = itemView.findViewById(R.id.llBack);
            llBack2 = itemView.findViewById(R.id.llBack2);
            llBettingPoint = itemView.findViewById(R.id.llBettingPoint);
            llLastPoint = itemView.findViewById(R.id.llLastPoint);
            llContent = itemView.findViewById(R.id.llContent);
        }

        /**
         * Builds a single-bill card, looking up the game from s_f_gameid and s_f_typ. When the
         * game is missing, the league shows the game_del label, team text is blank, scores are
         * empty and the start time is blank, while amounts and status still come from the bill.
         */
        public void bind(BillNotesDetailsInfo info, int position) {
            GameInfo gameInfo = getGameInfo(info.getS_f_gameid(), info.getS_f_typ());
            String playType = info.getS_f_type();
            String SS_f_rrf3 = info.getS_f_rrf3();
            String DSAndGQPk = info.getS_f_DSAndGQPk();
            String s_f_rrf0 = info.getS_f_rrf0();
            String s_f_typ = info.getS_f_typ();
            String TeamANTeamBName = info.getS_f_team();
            String s_f_js = info.getS_f_js();

            // Scores are computed once up front because both the baseball status rule and the
            // x-score override of the amount read them.
            Pair<String, String> pair = getTeamANTeamBScore(gameInfo, playType, SS_f_rrf3, s_f_js, info.getS_f_jxstatus(), false);

            // BQC and ZDBQC carry their own half and full labels in the team text, so they get no
            // scene segment; a null play type also skips it.
            String scene = ((playType == null) || playType.equals(BellingPlayType.BQC.toString()) || playType.equals(BellingPlayType.ZDBQC.toString())) ?
                    "" : ("-" + TSGetResourcesUtil.getBellingSceneName(info.getS_f_scene()));

            //上方標題
            String bellingTyp = TSGetResourcesUtil.getBellingType(playType);
            // The title is the game name, then "-scene" and "-bet type", each only when present.
            String title = getTitleGameName(gameInfo, info.getS_f_typ()) +
                    scene + (bellingTyp.isEmpty() ? "" : ("-" + bellingTyp));
            tvTitle.setText(title);

            String s_f_del = info.getS_f_del();

            //單注狀態文字
            String status = "";
            String s_f_bz = (gameInfo == null) ? "" : gameInfo.getS_f_bz();
            String s_f_pdsy = (gameInfo == null) ? "" : gameInfo.getS_f_pdsy();
            int dataStatusColor = R.color.colorBlack;
            // First status pass, from game data. When the game is judged (pdsy 1) and the play is
            // not DY, RF, ZDDY or ZDRF, a bill with s_f_del empty or YQR gets the jsbz status. An
            // unjudged game with a note shows the note. Both use red.
            if (s_f_pdsy != null) {
                if (s_f_pdsy.equals("1")) {
                    if (!(playType != null && (playType.equals(BellingPlayType.DY.toString()) || playType.equals(BellingPlayType.RF.toString()) || playType.equals(BellingPlayType.ZDDY.toString()) || playType.equals(BellingPlayType.ZDRF.toString())))
                            && s_f_del != null && (s_f_del.equals("") || s_f_del.equals("YQR"))) {
                        status = context.getString(R.string.ts_multi_record_status_jsbz);
                        dataStatusColor = R.color.color_FF0000;
                    }
                } else if (s_f_bz != null && !s_f_bz.isEmpty()) {
                    status = s_f_bz;
                    dataStatusColor = R.color.color_FF0000;
                }
            }

            // The s_f_del code then overrides: DDZ in blue and the seven delete codes in red. YQR
            // shows the game note or, for a non-gg unsettled bill, the yqr label in green. Other
            // codes keep the first-pass status.
            switch (s_f_del) {
                case "DDZ":
                    status = context.getString(R.string.ts_multi_record_status_ddz);
                    dataStatusColor = R.color.color_4169e1;
                    break;
                case "YQR":
                    // With a note present, green is used only if the first pass produced nothing;
                    // a note replacing an earlier status stays red.
                    if (s_f_bz != null && !s_f_bz.isEmpty()) {
                        if (status.isEmpty())
                            dataStatusColor = R.color.color_22b700;
                        status = s_f_bz;
                    } else {
                        String billType = (info.getS_f_BillType() == null) ? "" : info.getS_f_BillType();
                        if (!billType.equals("gg") && s_f_js != null && s_f_js.equals("0")) {
                            status = context.getString(R.string.ts_multi_record_status_yqr);
                            dataStatusColor = R.color.color_22b700;
                        } else {
                            status = "";
                        }
                    }
                    break;
                case "YSC":
                    status = context.getString(R.string.ts_multi_record_status_ysc);
                    dataStatusColor = R.color.color_FF0000;
                    break;
                case "JQDQX":
                    status = context.getString(R.string.ts_multi_record_status_jqdqx);
                    dataStatusColor = R.color.color_FF0000;
                    break;
                case "TLDQX":
                    status = context.getString(R.string.ts_multi_record_status_tldqx);
                    dataStatusColor = R.color.color_FF0000;
                    break;
                case "TTXZQX":
                    status = context.getString(R.string.ts_multi_record_status_ttxzqx);
                    dataStatusColor = R.color.color_FF0000;
                    break;
                case "YCZDQX":
                    status = context.getString(R.string.ts_multi_record_status_yczdqx);
                    dataStatusColor = R.color.color_FF0000;
                    break;
                case "TZJJ":
                    status = context.getString(R.string.ts_multi_record_status_tzjj);
                    dataStatusColor = R.color.color_FF0000;
                    break;
                case "HKQX":
                    status = context.getString(R.string.ts_multi_record_status_hkqx);
                    dataStatusColor = R.color.color_FF0000;
                    break;
            }

            // Fallback: a bill still without status shows the game note in red, which is empty
            // when the game is missing.
            if (status.isEmpty()) {
                status = s_f_bz;
                dataStatusColor = R.color.color_FF0000;
            }
            // The detail icon starts visible whenever the bill has a DCinfoID1; the baseball rule
            // below may hide it again.
            imgDCinfoID.setVisibility(info.getS_f_DCinfoID1().isEmpty() ? View.GONE : View.VISIBLE);

            // Baseball rule for RF, ZDRF, DY and ZDDY plays with a game note. Because && binds
            // tighter than ||, the pdsy 1 test applies only to the HB ball type, while BJ, BY and
            // BB qualify without it. When s_f_bsjg1_qc is not -1 or -2 and s_f_del is empty, YQR
            // or DDZ, the status is dropped. The icon then shows only if the score is the x text
            // and DCinfoID1 is present.
            if (gameInfo != null && s_f_bz != null && !s_f_bz.isEmpty()) {
                String s_balltype = (gameInfo.getS_balltype() == null) ? "" : gameInfo.getS_balltype();
                if ((s_balltype.equals(BallTyp.BaseBallBJ.toString()) || s_balltype.equals(BallTyp.BaseBallBY.toString())
                        || s_balltype.equals(BallTyp.BaseBallBB.toString())
                        || s_balltype.equals(BallTyp.BaseBallHB.toString()) && s_f_pdsy.equals("1")) && playType != null
                        && (playType.equals(BellingPlayType.RF.toString()) || playType.equals(BellingPlayType.ZDRF.toString()) || playType.equals(BellingPlayType.DY.toString()) || playType.equals(BellingPlayType.ZDDY.toString()))) {

                    String s_f_bsjg1_qc = gameInfo.getS_f_bsjg1_qc();
                    if (!(s_f_bsjg1_qc.equals("-1") || s_f_bsjg1_qc.equals("-2")) && (s_f_del.isEmpty() || s_f_del.equals("YQR") || s_f_del.equals("DDZ"))) {
                        if (pair.first.equals(context.getString(R.string.ts_multi_record_score_x)) && !info.getS_f_DCinfoID1().isEmpty()) {
                            imgDCinfoID.setVisibility(View.VISIBLE);
                            status = "";
                        } else {
                            imgDCinfoID.setVisibility(View.GONE);
                            status = "";
                        }
                    }
                }
            }

            tvStatus.setText(status);
            tvStatus.setTextColor(getColor(dataStatusColor));

            // A visible icon turns the status area into a button that asks the listener for the
            // detail content. Otherwise the status area toggles the row exactly like the title
            // bar.
            if (imgDCinfoID.getVisibility() == View.VISIBLE) {
                llStatus.setOnClickListener(v ->
                        listener.getBillDCinfoContent(playType, info.getS_f_DCinfoID1()));
            } else {
                llStatus.setOnClickListener(v -> {
                    if (position == expandPos) {
                        expandPos = -1;
                        expandID = "";
                        collapse(llSubContent, imgTitleArrow, position);
                    } else {
                        listener.close(expandPos);   //讓之前展開的關閉
                        expandPos = position;
                        expandID = info.getS_f_id();
                        Glide.with(context).load(R.drawable.ts_svg_ic_icon_arrow_up).into(imgTitleArrow);
                        listener.expand(expandPos);
                    }
                });
            }

            //對戰資料文字
            String leagueText;
            // A missing game shows the game_del label as league text and blanks the team line.
            if (gameInfo == null) {
                leagueText = context.getString(R.string.ts_multi_record_game_del);
                tvTeamName.setText("");
            } else {
                leagueText = ((info.getS_f_alliance() == null) ? "" : info.getS_f_alliance());

                //對戰隊伍文字
                final SpannableStringBuilder stringBuilder = new SpannableStringBuilder();
                // BQC and ZDBQC get two lines, half-time scores with the sbc label and then full
                // scores with the qc label; ZDBQC uses the zd variants of both labels.
                if ((playType != null && playType.equals(BellingPlayType.BQC.toString())) || playType.equals(BellingPlayType.ZDBQC.toString())) {
                    SpannableString sbc, qc;
                    if (playType.equals(BellingPlayType.BQC.toString())) {
                        sbc = new SpannableString("[" + context.getString(R.string.ts_multi_record_type_sbc) + "]");
                        qc = new SpannableString("[" + context.getString(R.string.ts_multi_record_type_qc) + "]");
                    } else {
                        sbc = new SpannableString("[" + context.getString(R.string.ts_multi_record_type_zdsbc) + "]");
                        qc = new SpannableString("[" + context.getString(R.string.ts_multi_record_type_zdqc) + "]");
                    }

                    sbc.setSpan(new ForegroundColorSpan(getColor(R.color.color_999)), 0, sbc.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    qc.setSpan(new ForegroundColorSpan(getColor(R.color.color_999)), 0, qc.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                    // Both calls pass the same arguments except isHalfTime, so only the score
                    // bubbles differ between the two lines.
                    stringBuilder.append(getTeamName(gameInfo, playType, DSAndGQPk, s_f_rrf0, SS_f_rrf3, s_f_typ, TeamANTeamBName, s_f_js, info.getS_f_jxstatus(), true))
                            .append(sbc)
                            .append("\n")
                            .append(getTeamName(gameInfo, playType, DSAndGQPk, s_f_rrf0, SS_f_rrf3, s_f_typ, TeamANTeamBName, s_f_js, info.getS_f_jxstatus(), false))
                            .append(qc);
                } else {
                    stringBuilder.append(getTeamName(gameInfo, playType, DSAndGQPk, s_f_rrf0, SS_f_rrf3, s_f_typ, TeamANTeamBName, s_f_js, info.getS_f_jxstatus(), false));
                }
                tvTeamName.setText(stringBuilder);

                // Only the first bind of each TextView does this. It is hidden and the text is set
                // again after the first layout pass, while the tag marks the view at once so later
                // binds skip the post.
                if (tvTeamName.getTag() == null) {
                    tvTeamName.setVisibility(View.INVISIBLE);
                    //第一次顯示時等排版完成後再重設文字
                    tvTeamName.post(new Runnable() {
                        @Override
                        public void run() {
                            tvTeamName.setText(stringBuilder);
                            tvTeamName.setVisibility(View.VISIBLE);
                        }
                    });

                    tvTeamName.setTag("true");
                }
            }
            tvLeague.setText(leagueText);

            String s_f_PureDel = info.getS_f_PureDel();
            String s_f_BillType = info.getS_f_BillType();

            // Same profit formula as getBottomValue and the multi-leg card.
            BigDecimal subLastPoint = BigDecimal.valueOf(0.0);
            if ((s_f_PureDel == null || s_f_PureDel.equals("0")) && s_f_BillType != null) {
                if (s_f_BillType.equals("ds")) //单式
                    subLastPoint = StringToBigDecimal(info.getS_f_mresult()).subtract(StringToBigDecimal(info.getS_f_result()));
                else if (s_f_BillType.equals("gg")) //混合过关
                    subLastPoint = StringToBigDecimal(info.getS_f_mo5()).multiply(StringToBigDecimal(info.getS_f_ty())).divide(BigDecimal.valueOf(10000), 2, BigDecimal.ROUND_HALF_UP);
            }

            // A zero result with js 0 shows the unsettled label in both forms instead of 0.00.
            if (subLastPoint.compareTo(BigDecimal.ZERO) == 0 && s_f_js != null && s_f_js.equals("0")) {
                String unsettled = context.getString(R.string.ts_record_betting_select_unsettle_title);
                tvTy.setText(unsettled);
                tvTy2.setText(unsettled);
            } else {
                tvTy.setText(getPoint2(subLastPoint));
                tvTy2.setText(getPoint2(subLastPoint));
            }

            //剩余结果
            BigDecimal lastPoint;
            // Remaining amount follows the same three-way rule as the multi-leg card.
            if ((s_f_PureDel != null && !s_f_PureDel.equals("0"))) {
                lastPoint = StringToBigDecimal(info.getS_f_money());
            } else {
                if (s_f_js != null && (s_f_js.equals("0") || s_f_js.equals("4"))) {
                    lastPoint = BigDecimal.valueOf(0.0);
                } else {
                    lastPoint = StringToBigDecimal(info.getS_f_money()).add(StringToBigDecimal(info.getS_f_mresult()));
                }
            }
            tvBack.setText(getPoint2(lastPoint));
            tvBack.setTextColor(getColor(getPointColor(lastPoint, R.color.color_22b700, R.color.color_FF0000, R.color.colorBlack)));
            tvBack2.setText(getPoint2(lastPoint));
            tvBack2.setTextColor(getColor(getPointColor(lastPoint, R.color.color_22b700, R.color.color_FF0000, R.color.colorBlack)));

            //剩余结果文字
            BigDecimal mhdPoint = TSGetResourcesUtil.StringToBigDecimal(info.getS_f_SurplusMoney());
            tvLastPoint.setText(getPoint2(mhdPoint));
            tvLastPoint.setTextColor(getColor(TSGetResourcesUtil.getPointColor(mhdPoint, R.color.color_22b700, R.color.color_FF0000, R.color.colorBlack)));

            int bettingPointColor;  //未来可赢或派彩金额内容文字颜色
            String bettingPointTitle;   //未来可赢或派彩金额标题
            if (s_f_js != null && (s_f_js.equals("1") || s_f_js.equals("2") || s_f_js.equals("3"))) {
                bettingPointTitle = context.getString(R.string.ts_multi_record_betting_title);
                bettingPointColor = R.color.color_005ffc;
            } else {
                bettingPointTitle = context.getString(R.string.ts_record_betting_will_win_title);
                bettingPointColor = R.color.color_FF0000;
            }
            tvBettingPointTitle.setText(bettingPointTitle);
            //未来可赢或派彩金额Money
            BigDecimal bettingPointMoney;
            // Unlike the multi-leg card, the settled branch here is entered when PureDel is
            // present and not 1, or when the bill is ds rather than gg.
            if ((s_f_PureDel != null && !s_f_PureDel.equals("1")) || (s_f_BillType != null && s_f_BillType.equals("ds")))
                if (s_f_js != null && (s_f_js.equals("1") || s_f_js.equals("2") || s_f_js.equals("3")))
                    bettingPointMoney = StringToBigDecimal(info.getS_f_money());
                else
                    bettingPointMoney = StringToBigDecimal(info.getS_f_yssy());
            else
                bettingPointMoney = StringToBigDecimal(info.getS_f_yssy());
            tvBettingPoint.setText(getPoint2(bettingPointMoney));
            tvBettingPoint.setTextColor(getColor(bettingPointColor));

            //左下方投注內容與賠率
            Pair<SpannableString, SpannableStringBuilder> bottomPair = getLeftBottom(gameInfo, playType, TeamANTeamBName, s_f_rrf0, SS_f_rrf3, DSAndGQPk, info.getS_f_pl(), info.getS_f_jzf(), true);
            // The pick text returned first is put in front of the odds part, and the GroupSpan
            // covers only the odds part after it.
            bottomPair.second.insert(0, bottomPair.first);
            GroupSpan bottomTextSpan = new GroupSpan(tvBottomLeft);
            bottomPair.second.setSpan(bottomTextSpan, bottomPair.first.length(), bottomPair.second.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            tvBottomLeft.setText(bottomPair.second);

            //投注金額標題
            String bettingTitle = context.getString(R.string.ts_record_betting_title);
            // For gg this card uses different labels than the multi-leg card: settled shows the
            // betting title and unsettled shows ts_multi_record_betting.
            if (s_f_BillType != null && s_f_BillType.equals("ds")) { //单式
                bettingTitle = (s_f_js != null && (s_f_js.equals("1") || s_f_js.equals("2") || s_f_js.equals("3"))) ?
                        context.getString(R.string.ts_record_betting_result_title) : context.getString(R.string.ts_record_betting_title);
            } else if (s_f_BillType != null && s_f_BillType.equals("gg")) { //混合過關
                bettingTitle = (s_f_PureDel != null && !s_f_PureDel.equals("1")) ?
                        ((s_f_js != null && (s_f_js.equals("1") || s_f_js.equals("2") || s_f_js.equals("3"))) ? context.getString(R.string.ts_record_betting_title)
                                : context.getString(R.string.ts_multi_record_betting)) : context.getString(R.string.ts_record_betting_title);
            }
            tvBettingTitle.setText(bettingTitle);

            //結算完的投注金額（決定文字顏色）
            BigDecimal bettingMoney;    //投注金額
            if ((s_f_PureDel != null && !s_f_PureDel.equals("1")) || (s_f_BillType != null && s_f_BillType.equals("ds"))) {
                if (s_f_js != null && (s_f_js.equals("1") || s_f_js.equals("2") || s_f_js.equals("3")))
                    bettingMoney = StringToBigDecimal(info.getS_f_result());    //投注结果
                else
                    bettingMoney = StringToBigDecimal(info.getS_f_money());    //投注金額
            } else {
                bettingMoney = StringToBigDecimal(info.getS_f_money());    //投注金額
            }

            int textColor = R.color.colorBlack;
            // The base colour follows the multi-leg rule. The overrides below run in order, and
            // the last one that matches decides both text and colour.
            if (s_f_js != null && (s_f_js.equals("1") || s_f_js.equals("2") || s_f_js.equals("3")) && (s_f_PureDel != null && !s_f_PureDel.equals("1"))) {
                textColor = getPointColor(bettingMoney, R.color.color_22b700, R.color.color_FF0000, R.color.color_005ffc);
            } else if (s_f_PureDel != null && s_f_PureDel.equals("1")) {
                textColor = R.color.color_22b700;
            }

            tvBetting.setText(getPoint2(bettingMoney));
            //比分為x時
            if (pair.first.toLowerCase().equals("x") || pair.second.toLowerCase().equals("x")) {
                // Either score equal to "x" after lowercasing shows 0.00 in blue.
                tvBetting.setText("0.00");
                textColor = R.color.color_005ffc;
            }
            //刪除的注單
            if ((s_f_del != null && !s_f_del.equals("") && (!s_f_del.equals("YQR") && !s_f_del.equals("DDZ")))) {
                // Any s_f_del other than empty, YQR and DDZ shows 0 in green, overriding the
                // x-score rule.
                tvBetting.setText("0");
                textColor = R.color.color_22b700;
            }
            //已判定的注單（獨贏、讓分除外）
            if (gameInfo != null && gameInfo.getS_f_pdsy() != null && gameInfo.getS_f_pdsy().equals("1")) {
                // Judged games (pdsy 1) with a play other than RF, DY, ZDRF and ZDDY, and s_f_del
                // empty or YQR, show 0.00 in blue. This runs last, so it wins over the x-score
                // rule.
                if ((playType != null && !(playType.equals(BellingPlayType.RF.toString()) || playType.equals(BellingPlayType.DY.toString()) || playType.equals(BellingPlayType.ZDRF.toString()) || playType.equals(BellingPlayType.ZDDY.toString())))
                        && (s_f_del != null && (s_f_del.equals("") || s_f_del.equals("YQR")))) {
                    tvBetting.setText("0.00");
                    textColor = R.color.color_005ffc;
                }
            }
            // The colour is set once after all overrides so it matches the final text.
            tvBetting.setTextColor(getColor(textColor));

            //盤口刪除
            if (s_f_del != null && (s_f_del.equals("YSC") || s_f_del.equals("JQDQX") || s_f_del.equals("TLDQX") ||
                    s_f_del.equals("TTXZQX") || s_f_del.equals("YCZDQX") || s_f_del.equals("TZJJ") || s_f_del.equals("HKQX"))) {

                // Same delete-code strike-through as the multi-leg card, each line taking the
                // final colour of the amount it crosses.
                tvBettingPoint.setShowDeleteLine(true);
                tvBettingPoint.setDeleteLineColor(getColor(bettingPointColor));
                tvBettingPoint.setDeleteLineWidth(tvBettingPoint.getTextSize() / 10);

                tvBetting.setShowDeleteLine(true);
                tvBetting.setDeleteLineColor(getColor(textColor));
                tvBetting.setDeleteLineWidth(tvBetting.getTextSize() / 10);
            } else {
                tvBettingPoint.setShowDeleteLine(false);
                tvBetting.setShowDeleteLine(false);
            }

            //下注時間
            tvBettingTime.setText(changeDateFormat(info.getS_f_time()));
            //注單編號
            tvBettingNumber.setText(info.getS_f_id());

            //開賽時間
            String timeFormatText = (gameInfo == null) ? "" : changeDateFormat(gameInfo.getS_f_gamedate());
            tvGameStartTime.setText(timeFormatText);

            //是否展開
            if (expandID.equals(info.getS_f_id())) {
                // Same id-based expand restore as the multi-leg card; here the toggle hides
                // llSubContent.
                expandPos = position;
                llSubContent.setVisibility(View.VISIBLE);
                Glide.with(context).load(R.drawable.ts_svg_ic_icon_arrow_up).into(imgTitleArrow);
            } else {
                llSubContent.setVisibility(View.GONE);
                Glide.with(context).load(R.drawable.ts_svg_ic_icon_arrow_bottom).into(imgTitleArrow);
            }

            // The title tap uses the same toggle as the status area above.
            rlTitle.setOnClickListener(v -> {
                if (position == expandPos) {
                    expandPos = -1;
                    expandID = "";
                    collapse(llSubContent, imgTitleArrow, position);
                } else {
                    listener.close(expandPos);   //讓之前展開的關閉
                    expandPos = position;
                    expandID = info.getS_f_id();
                    Glide.with(context).load(R.drawable.ts_svg_ic_icon_arrow_up).into(imgTitleArrow);
                    listener.expand(expandPos);
                }
            });

            LinearLayout.LayoutParams itemViewParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            if ((position + 1) < getItemCount())
                itemViewParams.setMargins(convertDpToPixel(context, 12), convertDpToPixel(context, 15), convertDpToPixel(context, 12), 0);
            else
                itemViewParams.setMargins(convertDpToPixel(context, 12), convertDpToPixel(context, 15), convertDpToPixel(context, 12), convertDpToPixel(context, 10));
            itemView.setLayoutParams(itemViewParams);

            //檢查文字是否需要兩行
            checkTextLine(llBack, llBack2, tvLastPoint, tvBack);
            // Runs on every bind, open or not, after all amount texts are final, since the cached
            // tags are compared with them.
            checkTextLine(llTy, llTy2, tvBettingPoint, tvTy);
        }
    }

    /***
     * 子下注記錄
     */
    private class SubMultiRecordAdapter extends RecyclerView.Adapter<SubMultiRecordAdapter.SubViewHolder> {
        /**
         * Settle status, goal-status bit mask and shared ball type of the parent bill, set in
         * changeData and read by every leg. subTyp is null for mixed-type passes, so each leg then
         * uses its own s_f_typ.
         */
        private String js, subTyp, jxstatus;
        private List<BillNotesDetailsInfo.SubBillInfo> subDataList = new ArrayList<>();

        /**
         * Stores the parent's values before refilling, so the notify binds legs with the new
         * parent state; dataList must be non-null.
         */
        void changeData(List<BillNotesDetailsInfo.SubBillInfo> dataList, String js, String jxstatus, String subTyp) {
            this.js = js;
            this.jxstatus = jxstatus;
            this.subTyp = subTyp;
            subDataList.clear();
            subDataList.addAll(dataList);
            notifyDataSetChanged();
        }

        @NonNull
        @Override
        public SubViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int i) {
            View subItemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.ts_itemview_sub_multi_record_type1, parent, false);
            return new SubViewHolder(subItemView);
        }

        @Override
        public void onBindViewHolder(@NonNull SubViewHolder subViewHolder, int position) {
            subViewHolder.bind(subDataList.get(position), position);
        }

        @Override
        public int getItemCount() {
            return subDataList.size();
        }

        /***
         * 依子項目的比分與進球狀態取得整張過關注單的狀態文字
         *
         * @return 狀態文字，沒有特殊狀態時為空字串
         */
        public String getStates() {
            //遍歷子項目確認狀態
            int pos = 0;
            // Scans the legs in order and returns on the first that yields a status. For legs
            // outside RF, ZDRF, DY and ZDDY, a dd score gives the dd status on an unjudged game
            // and the jxstatus status on a judged one. Then, for every leg, bit pos of jxstatus,
            // the x score and the dd score are tested. With no score marks on legs 0 and 1,
            // jxstatus 4 (binary 100) returns at leg 2.
            for (BillNotesDetailsInfo.SubBillInfo info : subDataList) {
                String typ = info.getS_f_type(),
                        rrf3 = info.getS_f_rrf3(),
                        ssTyp = subTyp;
                // The parent's shared type wins; a leg's own s_f_typ is used only for mixed
                // passes.
                if (ssTyp == null)
                    ssTyp = info.getS_f_typ();

                GameInfo itemInfo = getGameInfo(info.getS_f_gameid(), ssTyp);
                Pair<String, String> pair = getTeamANTeamBScore(itemInfo, typ, rrf3, js, jxstatus, false);
                //獨贏、讓分以外的玩法
                if (typ != null && (!typ.equals(BellingPlayType.RF.toString()) && !typ.equals(BellingPlayType.ZDRF.toString()) && !typ.equals(BellingPlayType.DY.toString()) && !typ.equals(BellingPlayType.ZDDY.toString()))) {
                    // A null pdsy skips the judged/unjudged test, while a missing game counts as
                    // unjudged because its pdsy becomes empty.
                    String s_f_pdsy = (itemInfo == null) ? "" : itemInfo.getS_f_pdsy();
                    if (s_f_pdsy != null)
                        if (!s_f_pdsy.equals("1")) {
                            if (pair.first.equals(context.getString(R.string.ts_multi_record_score_dd))) {
                                return context.getString(R.string.ts_multi_record_status_dd);
                            }
                        } else if (pair.first.equals(context.getString(R.string.ts_multi_record_score_dd))) {
                            return context.getString(R.string.ts_multi_record_status_jxstatus);
                        }
                }
                //依jxstatus的位元判斷該項狀態
                if (((int) StringToFloat(jxstatus) & (int) Math.pow(2, pos)) > 0) {
                    // Bit pos of jxstatus, read through StringToFloat and cast to int, flags this
                    // leg whatever its play type.
                    return context.getString(R.string.ts_multi_record_status_jxstatus);
                }

                //根據比分判斷
                if (pair.first.equals(context.getString(R.string.ts_multi_record_score_x))) {
                    return context.getString(R.string.ts_multi_record_status_jxstatus);
                }
                if (pair.first.equals(context.getString(R.string.ts_multi_record_score_dd))) {
                    return context.getString(R.string.ts_multi_record_status_dd);
                }
                // pos advances only after all tests, so it equals the leg index, matching the bit
                // getSubTeamName tests for the same row.
                pos++;
            }

            return "";
        }

        /**
         * Holder for one leg: a header with bet type and game context, the team line, the odds
         * line and the start time.
         */
        class SubViewHolder extends RecyclerView.ViewHolder {
            private TextView tvTitle, tvTeamName, tvOdds, tvGameStartTime;

            SubViewHolder(View itemView) {
                super(itemView);
                tvTitle = itemView.findViewById(R.id.tvTitle);
                tvTeamName = itemView.findViewById(R.id.tvTeamName);
                tvOdds = itemView.findViewById(R.id.tvOdds);
                tvGameStartTime = itemView.findViewById(R.id.tvGameStartTime);
            }

            /**
             * Builds one leg row. The header reads bet type, two tabs, then "[
             * game-league-play-pjbj-scene ]", each piece skipped when empty. The scene is added
             * only when the pjbj name is empty. A missing game shows the game_del label and blanks
             * the team line.
             */
            private void bind(BillNotesDetailsInfo.SubBillInfo info, int position) {
                String typ = info.getS_f_type(),
                        rrf3 = info.getS_f_rrf3(),
                        rrf2 = info.getS_f_DSAndGQPk(),
                        rrf0 = info.getS_f_rrf0(),
                        ssTyp = (subTyp == null) ? info.getS_f_typ() : subTyp,
                        team = info.getS_f_team();
                // Each leg looks up its game with the parent's shared type when set, otherwise
                // with its own.
                GameInfo itemInfo = getGameInfo(info.getS_f_gameid(), ssTyp);
                String itemTitle;

                //上方標題
                if (itemInfo == null) {
                    itemTitle = context.getString(R.string.ts_multi_record_game_del);
                    tvTeamName.setText("");
                } else {
                    String subLeague = itemInfo.getS_f_alliance() + getPlayName(itemInfo),
                            s_f_pjbj = getBellingPjbjName(itemInfo.getS_f_pjbj()),
                            betScene = s_f_pjbj.isEmpty() ? getBellingSceneName(itemInfo.getS_f_scene()) : "";

                    itemTitle = TSGetResourcesUtil.getBellingType(typ) +
                            "\t\t[ " + getTitleGameName(itemInfo, ssTyp) +
                            (subLeague.isEmpty() ? "" : ("-" + subLeague)) +
                            (s_f_pjbj.isEmpty() ? "" : ("-" + s_f_pjbj)) +
                            (betScene.isEmpty() ? "" : ("-" + betScene)) + " ] ";

                    tvTeamName.setText(getSubTeamName(itemInfo, info, ssTyp, js, jxstatus, position));
                }

                final SpannableStringBuilder stringBuilder = new SpannableStringBuilder(itemTitle);

                //投注內容與賠率
                String itemOdds = info.getS_f_pl();
                // Legs call getLeftBottom with no score data and isSingleBetting false, so no
                // score suffix is added and the RF and YE handicap details are left out.
                Pair<SpannableString, SpannableStringBuilder> subPair = getLeftBottom(itemInfo, typ, team, rrf0, rrf3, rrf2, itemOdds, null, false);
                subPair.second.insert(0, subPair.first);
                GroupSpan bottomTextSpan = new GroupSpan(tvOdds);
                subPair.second.setSpan(bottomTextSpan, subPair.first.length(), subPair.second.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                tvOdds.setText(subPair.second);

                //下方開賽時間文字
                String itemTime = (itemInfo == null) ? "" : itemInfo.getS_f_gamedate();
                itemTime = changeDateFormat(itemTime);
                tvGameStartTime.setText(itemTime);

                String itemBz = ((itemInfo == null) ? "" : itemInfo.getS_f_bz());
                // The delete-info icon is shown for any leg with a DCinfoID1 unless the baseball
                // rule below removes it.
                boolean isYQR = !info.getS_f_DCinfoID1().isEmpty();
                String s_f_pdsy = (itemInfo == null) ? "" : itemInfo.getS_f_pdsy();
                Pair<String, String> itemPair = getTeamANTeamBScore(itemInfo, typ, rrf3, js, jxstatus, false);
                //特此备注
                if (itemInfo != null && itemBz != null && !itemBz.isEmpty()) {
                    String s_balltype = (itemInfo.getS_balltype() == null) ? "" : itemInfo.getS_balltype();
                    // Applies to BJ, BY, BB and HB games that are judged and carry an RF, ZDRF, DY
                    // or ZDDY pick. When s_f_bsjg1_qc is not -1 or -2, the red note is dropped and
                    // the icon is kept only when the score is the x text.
                    if ((s_balltype.equals(BallTyp.BaseBallBJ.toString()) || s_balltype.equals(BallTyp.BaseBallBY.toString()) || s_balltype.equals(BallTyp.BaseBallBB.toString()) ||
                            s_balltype.equals(BallTyp.BaseBallHB.toString())) && s_f_pdsy.equals("1")) {
                        if (typ != null && ((typ.equals(BellingPlayType.RF.toString()) || typ.equals(BellingPlayType.ZDRF.toString())) || typ.equals(BellingPlayType.DY.toString()) || typ.equals(BellingPlayType.ZDDY.toString()))) {
                            String s_f_bsjg1_qc = itemInfo.getS_f_bsjg1_qc();
                            if (!(s_f_bsjg1_qc.equals("-1") || s_f_bsjg1_qc.equals("-2"))) {
                                isYQR = itemPair.first.equals(context.getString(R.string.ts_multi_record_score_x)) && isYQR;
                                itemBz = "";
                            }
                        }
                    }
                }

                //刪除資訊圖示
                if (isYQR) {
                    // A space, then U+FFFC (the object replacement character), gives the image
                    // span one character to draw over; the same one-character range also gets the
                    // ClickableSpan.
                    stringBuilder.append(" ");
                    int startSpan = stringBuilder.length();
                    stringBuilder.append('\ufffc');
                    int endSpan = stringBuilder.length();
                    Drawable drawable = AppCompatResources.getDrawable(context, R.drawable.ts_svg_icon_deleteinfo);
                    int imgSize = convertDpToPixel(context, 20);
                    // The image span sizes itself from the drawable bounds, so they are set here
                    // to 20 dp square.
                    drawable.setBounds(0, 0, imgSize, imgSize);
                    stringBuilder.setSpan(new TSImageSpan(drawable), startSpan, endSpan, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    stringBuilder.setSpan(new ClickableSpan() {
                        @Override
                        public void onClick(@NonNull View widget) {
                            // Taps reach the listener only when ClickUtil.isFastRequest(1000)
                            // returns true.
                            if (ClickUtil.isFastRequest(1000))
                                listener.getBillDCinfoContent(typ, info.getS_f_DCinfoID1());
                        }
                    }, startSpan, endSpan, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }

                // The note is inserted right after the title, before the icon, and
                // SpannableStringBuilder shifts the icon's spans along with it. The red colour and
                // the opposite-aligned GroupSpan then cover the note and icon together. A
                // 20-character title with a 3-character note and the icon gives spans from 20 to
                // 25.
                if (((itemBz != null) && !itemBz.isEmpty()) || isYQR) {
                    Constant.LOGGER_TS.debug("GroupSpan title: {}", tvTitle.getText());
                    stringBuilder.insert(itemTitle.length(), itemBz);
                    stringBuilder.setSpan(new GroupSpan(tvTitle, Layout.Alignment.ALIGN_OPPOSITE, true), itemTitle.length(), stringBuilder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    stringBuilder.setSpan(new ForegroundColorSpan(getColor(R.color.color_FF0000)), itemTitle.length(), stringBuilder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                // LinkMovementMethod routes taps on the ClickableSpan to onClick; it is set on
                // every bind, even without an icon.
                tvTitle.setMovementMethod(LinkMovementMethod.getInstance());
                tvTitle.setText(stringBuilder);
            }
        }
    }

    /***
     * 子注單的隊伍文字
     *
     * @param gameInfo  賽事
     * @param info      子注單
     * @param typ       球類
     * @param jsStatus  結算狀態
     * @param jxStatus  進球狀態
     * @param unReadPos 子注單位置
     * @return 隊伍文字
     */
    private SpannableStringBuilder getSubTeamName(GameInfo gameInfo,
                                                  BillNotesDetailsInfo.SubBillInfo info,
                                                  String typ,
                                                  String jsStatus,
                                                  String jxStatus,
                                                  int unReadPos) {
        // Builds the leg's team line: left score, left name, optional label, centre text, right
        // name, optional label, right score. typ here is the ball type, compared with Tennis to
        // hide the home label.
        String bjStatu = info.getS_f_rrf3(),
                zc = (gameInfo == null) ? "" : gameInfo.getS_f_zc();
        SpannableString rScoreLeft = null,
                rScoreRight = null;

        // Labels start from s_f_zc. 1 puts the home label on the left and 0 on the right, both
        // skipped for tennis; 2 puts the mid label on the left for every ball type.
        if (zc != null) {
            if (zc.equals("1") && !typ.equals(BallTyp.Tennis.toString())) {
                rScoreLeft = new SpannableString(context.getString(R.string.ts_multi_record_team_home));
                rScoreLeft.setSpan(new ForegroundColorSpan(getColor(R.color.color_C66900)), 0, rScoreLeft.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else if (zc.equals("0") && !typ.equals(BallTyp.Tennis.toString())) {
                rScoreRight = new SpannableString(context.getString(R.string.ts_multi_record_team_home));
                rScoreRight.setSpan(new ForegroundColorSpan(getColor(R.color.color_C66900)), 0, rScoreRight.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else if (zc.equals("2")) {
                rScoreLeft = new SpannableString(context.getString(R.string.ts_multi_record_team_mid));
                rScoreLeft.setSpan(new ForegroundColorSpan(getColor(R.color.color_FF0000)), 0, rScoreLeft.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }

        //依隊伍順序決定標示放在左隊或右隊之後
        CharSequence middleLeft, middleRight;
        // rrf3 0 keeps team A on the left, so the labels stay where they were set. Otherwise
        // getTeamLNTeamRName puts team A on the right, so a left label moves right and a right
        // label moves left, staying beside the same team. For example, zc 1 with rrf3 1 prints the
        // home label after the right-hand name.
        if (bjStatu != null && bjStatu.equals("0")) {
            middleLeft = rScoreLeft;
            middleRight = rScoreRight;
        } else {
            if (rScoreLeft != null) {
                middleLeft = null;
                middleRight = rScoreLeft;
            } else if (rScoreRight != null) {
                middleLeft = rScoreRight;
                middleRight = null;
            } else {
                middleLeft = null;
                middleRight = null;
            }
        }

        //中間需要顯示的VS...etc
        String type = info.getS_f_type();
        BellingPlayType bellingPlayType = BellingPlayType.getEnum(type);
        SpannableString VSText = null;
        // Centre text by play type. RF and ZDRF show the handicap padded with spaces in red, or
        // nothing when it is null. DX, ZDDX, DS and ZDDS show the grey vs text, YE and ZDYE a
        // fixed red 1.5, and every other type the grey pk text.
        switch (bellingPlayType) {
            case RF:
            case ZDRF:
                String rfText = info.getS_f_DSAndGQPk();
                if (rfText != null) {
                    VSText = new SpannableString(" " + rfText + " ");
                    VSText.setSpan(new ForegroundColorSpan(getColor(R.color.color_FF0000)), 0, VSText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                break;
            case DX:
            case ZDDX:
            case DS:
            case ZDDS:
                VSText = new SpannableString(context.getString(R.string.ts_multi_record_reace_vs));
                VSText.setSpan(new ForegroundColorSpan(getColor(R.color.color_999)), 0, VSText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                break;
            case YE:
            case ZDYE:
                VSText = new SpannableString(" 1.5 ");
                VSText.setSpan(new ForegroundColorSpan(getColor(R.color.color_FF0000)), 0, VSText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                break;
            default:
                VSText = new SpannableString(context.getString(R.string.ts_multi_record_reace_pk));
                VSText.setSpan(new ForegroundColorSpan(getColor(R.color.color_999)), 0, VSText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                break;
        }

        //左右文字
        Pair<SpannableStringBuilder, SpannableStringBuilder> pair = getTeamLNTeamRName(gameInfo, null, bjStatu);

        //左右比分
        Pair<String, String> subPair;
        SpannableString leftScore, rightScore;
        // The unReadPos parameter is reused to hold the masked bit. When bit unReadPos of jxStatus
        // is set, both scores show the x text, so jxStatus 2 marks leg 1 only; otherwise the
        // scores come from getTeamANTeamBScore.
        unReadPos = (int) StringToFloat(jxStatus) & (int) Math.pow(2, unReadPos);
        if (unReadPos > 0) {
            leftScore = new SpannableString(context.getString(R.string.ts_multi_record_score_x));
            rightScore = new SpannableString(context.getString(R.string.ts_multi_record_score_x));
        } else {
            subPair = getTeamANTeamBScore(gameInfo, type, bjStatu, jsStatus, jxStatus, false);
            leftScore = new SpannableString(subPair.first);
            rightScore = new SpannableString(subPair.second);
        }

        // Both scores get a rounded blue background with white text, with 3 dp and 6 dp passed as
        // the span's sizes.
        leftScore.setSpan(new RoundBackgroundColorSpan(getColor(R.color.color_4169e1), getColor(R.color.colorWhite), convertDpToPixel(context, 3), convertDpToPixel(context, 6)), 0, leftScore.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        rightScore.setSpan(new RoundBackgroundColorSpan(getColor(R.color.color_4169e1), getColor(R.color.colorWhite), convertDpToPixel(context, 3), convertDpToPixel(context, 6)), 0, rightScore.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        SpannableStringBuilder stringBuilder = new SpannableStringBuilder();
        stringBuilder.append(leftScore).append(pair.first);
        if (middleLeft == null)
            stringBuilder.append("");
        else
            stringBuilder.append(middleLeft);
        stringBuilder.append(VSText == null ? "" : VSText);
        stringBuilder.append(pair.second);
        if (middleRight == null)
            stringBuilder.append("");
        else
            stringBuilder.append(middleRight);
        stringBuilder.append(rightScore);
        return stringBuilder;
    }

    /***
     * 注單的隊伍文字
     *
     * @param gameInfo   賽事
     * @param playType   玩法
     * @param dsAndGQPk  盤口文字
     * @param rrf0       注單rrf0(-1/-2 為特殊狀態)
     * @param rrf3       注單rrf3(隊伍順序)
     * @param sTyp       球類
     * @param scoreCode  注單投注項(波膽比分代碼)
     * @param resultFlag 結算狀態
     * @param jxStatus   進球狀態
     * @param isHalfTime 是否取半場比分
     * @return 隊伍文字
     */
    private SpannableStringBuilder getTeamName(@Nullable GameInfo gameInfo,
                                               @Nullable String playType,
                                               @Nullable String dsAndGQPk,
                                               @Nullable String rrf0,
                                               @Nullable String rrf3,
                                               @Nullable String sTyp,
                                               @Nullable String scoreCode,
                                               @Nullable String resultFlag,
                                               @Nullable String jxStatus,
                                               boolean isHalfTime) {
        // Builds the single-bill team line in the order left score, left name, left label, centre
        // text, right name, right label, right score. A missing game or play type, or a play type
        // outside the listed cases, leaves only the two scores.
        SpannableStringBuilder resultBuilder = new SpannableStringBuilder();
        SpannableString spWinLeft = null, spWinRight = null, spVs = null;
        Pair<SpannableStringBuilder, SpannableStringBuilder> teamNamePair = null;    //左右隊伍名稱
        if (gameInfo != null && playType != null) {
            BellingPlayType bellingPlayType = BellingPlayType.getEnum(playType);
            switch (bellingPlayType) {
                case QSF:
                case ZDQSF:
                case QWF:
                case ZDQWF:
                case DJZGDF:
                case ZDDJZGDF:
                case BD:
                case RQS:
                case ZDBD:
                case ZDRQS:
                case BQC:
                case ZDBQC: {
                    // For score-type and BQC plays the names are always team A left and team B
                    // right (rrf3 fixed to 0). The label follows s_f_zc directly: 1 home and 2 mid
                    // on the left, 0 home on the right.
                    teamNamePair = getTeamLNTeamRName(gameInfo, null, "0");
                    String teamMarkFlag = gameInfo.getS_f_zc();
                    if (teamMarkFlag != null) {
                        if (teamMarkFlag.equals("1")) {  //主
                            spWinLeft = new SpannableString(context.getString(R.string.ts_multi_record_team_home));
                            spWinLeft.setSpan(new ForegroundColorSpan(getColor(R.color.color_C66900)), 0, spWinLeft.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        } else if (teamMarkFlag.equals("2")) {   //中
                            spWinLeft = new SpannableString(context.getString(R.string.ts_multi_record_team_mid));
                            spWinLeft.setSpan(new ForegroundColorSpan(getColor(R.color.color_FF0000)), 0, spWinLeft.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        }

                        if (teamMarkFlag.equals("0")) {  //主
                            spWinRight = new SpannableString(context.getString(R.string.ts_multi_record_team_home));
                            spWinRight.setSpan(new ForegroundColorSpan(getColor(R.color.color_C66900)), 0, spWinRight.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        }
                    }

                    // scoreCode is the bill's pick (s_f_team). Anything not three characters long
                    // shows pk for the QSF, QWF and DJZGDF families and vs otherwise, and 155
                    // shows the other label. A leading 1 reads digits two and three as left:right
                    // and a leading 2 reverses them, so 132 gives 3:2 and 232 gives 2:3, each
                    // between tabs. Other leading digits give empty text.
                    if (scoreCode == null || scoreCode.length() != 3) {
                        if (bellingPlayType == BellingPlayType.QSF || bellingPlayType == BellingPlayType.ZDQSF ||
                                bellingPlayType == BellingPlayType.QWF || bellingPlayType == BellingPlayType.ZDQWF ||
                                bellingPlayType == BellingPlayType.DJZGDF || bellingPlayType == BellingPlayType.ZDDJZGDF)
                            scoreCode = context.getString(R.string.ts_multi_record_reace_pk);
                        else
                            scoreCode = context.getString(R.string.ts_multi_record_reace_vs);
                    } else if (scoreCode.equals("155")) {   //其他
                        scoreCode = context.getString(R.string.ts_multi_record_reace_other);
                    } else if (scoreCode.substring(0, 1).equals("1")) {
                        scoreCode = "\t" + scoreCode.substring(1, 2) + ":" + scoreCode.substring(2, 3) + "\t";
                    } else if (scoreCode.substring(0, 1).equals("2")) {
                        scoreCode = "\t" + scoreCode.substring(2, 3) + ":" + scoreCode.substring(1, 2) + "\t";
                    } else {
                        scoreCode = "";
                    }

                    spVs = new SpannableString(scoreCode);
                    spVs.setSpan(new ForegroundColorSpan(getColor(R.color.color_808080)), 0, spVs.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    break;
                }
                // These cases fall through with no break, and each fills spVs only while it is
                // still null. RF and ZDRF keep a non-null handicap in red; YE and ZDYE get a red
                // 1.5, as does RF with a null handicap; DY and ZDDY get pk; DX, ZDDX, DS and ZDDS
                // get vs. A special rrf0 of -1 or -2 replaces any of them with vs.
                case RF:
                case ZDRF:
                    if (dsAndGQPk != null) {
                        spVs = new SpannableString("\t" + dsAndGQPk + "\t");
                        spVs.setSpan(new ForegroundColorSpan(getColor(R.color.color_FF0000)), 0, spVs.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                case YE:
                case ZDYE:
                    if (spVs == null) {
                        spVs = new SpannableString("\t1.5\t");
                        spVs.setSpan(new ForegroundColorSpan(getColor(R.color.color_FF0000)), 0, spVs.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                case DY:
                case ZDDY:
                    if (spVs == null) {
                        spVs = new SpannableString(context.getString(R.string.ts_multi_record_reace_pk));
                        spVs.setSpan(new ForegroundColorSpan(getColor(R.color.color_999)), 0, spVs.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                case DX:
                case ZDDX:
                case DS:
                case ZDDS: {
                    if (spVs == null || rrf0 != null && (rrf0.equals("-1") || rrf0.equals("-2"))) {
                        spVs = new SpannableString(context.getString(R.string.ts_multi_record_reace_vs));
                        spVs.setSpan(new ForegroundColorSpan(getColor(R.color.color_999)), 0, spVs.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }

                    String teamMarkFlag = gameInfo.getS_f_zc();
                    // Normal bills: the home label goes beside the team the zc flag names,
                    // wherever rrf3 places it. Team A is on the left when rrf3 is 0, so zc 1 with
                    // rrf3 0 labels the left side and zc 1 with rrf3 1 the right. zc 2 adds the
                    // mid label on the side matching rrf3. Tennis gets an empty label instead of
                    // home, and a null rrf3 gets no labels.
                    if (rrf0 == null || !(rrf0.equals("-1") || rrf0.equals("-2"))) {
                        if (teamMarkFlag != null) {
                            //左隊標示
                            if (rrf3 != null && (rrf3.equals("0") && teamMarkFlag.equals("1") || !rrf3.equals("0") && teamMarkFlag.equals("0"))) {
                                if (sTyp != null && sTyp.equals(BallTyp.Tennis.toString())) {   //網球不顯示主字
                                    spWinLeft = new SpannableString("");
                                } else {
                                    spWinLeft = new SpannableString(context.getString(R.string.ts_multi_record_team_home));
                                    spWinLeft.setSpan(new ForegroundColorSpan(getColor(R.color.color_C66900)), 0, spWinLeft.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                }
                            } else if (rrf3 != null && rrf3.equals("0") && teamMarkFlag.equals("2")) {
                                spWinLeft = new SpannableString(context.getString(R.string.ts_multi_record_team_mid));
                                spWinLeft.setSpan(new ForegroundColorSpan(getColor(R.color.color_FF0000)), 0, spWinLeft.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            }

                            //右隊標示
                            if (rrf3 != null && (!rrf3.equals("0") && teamMarkFlag.equals("1") || rrf3.equals("0") && teamMarkFlag.equals("0"))) {
                                if (sTyp != null && sTyp.equals(BallTyp.Tennis.toString())) {
                                    spWinRight = new SpannableString("");
                                } else {
                                    spWinRight = new SpannableString(context.getString(R.string.ts_multi_record_team_home));
                                    spWinRight.setSpan(new ForegroundColorSpan(getColor(R.color.color_C66900)), 0, spWinRight.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                }
                            } else if (rrf3 != null && !rrf3.equals("0") && teamMarkFlag.equals("2")) {
                                spWinRight = new SpannableString(context.getString(R.string.ts_multi_record_team_mid));
                                spWinRight.setSpan(new ForegroundColorSpan(getColor(R.color.color_FF0000)), 0, spWinRight.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            }
                        }
                    } else {
                        // Special rrf0 bills set only a left label: mid when zc is neither 0 nor
                        // 1, empty for tennis, home otherwise.
                        if (teamMarkFlag != null) {
                            if (!teamMarkFlag.equals("0") && !teamMarkFlag.equals("1")) {
                                spWinLeft = new SpannableString(context.getString(R.string.ts_multi_record_team_mid));
                                spWinLeft.setSpan(new ForegroundColorSpan(getColor(R.color.color_FF0000)), 0, spWinLeft.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            } else if (sTyp != null && sTyp.equals(BallTyp.Tennis.toString())) {   //網球不顯示主字
                                spWinLeft = new SpannableString("");
                            } else {
                                spWinLeft = new SpannableString(context.getString(R.string.ts_multi_record_team_home));
                                spWinLeft.setSpan(new ForegroundColorSpan(getColor(R.color.color_C66900)), 0, spWinLeft.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            }
                        }
                    }

                    // Names are ordered by rrf3; for special rrf0 the right side carries only the
                    // stripped sub-play name.
                    teamNamePair = getTeamLNTeamRName(gameInfo, rrf0, rrf3);
                    break;
                }
                default:
                    break;
            }
        }

        //比分
        Pair<String, String> teamABScore = getTeamANTeamBScore(gameInfo, playType, rrf3, resultFlag, jxStatus, isHalfTime);
        // Scores are fetched for every play type, including those without names, and styled like
        // the leg scores.
        SpannableString spWinLScore = new SpannableString(teamABScore.first),
                spWinRScore = new SpannableString(teamABScore.second);

        spWinLScore.setSpan(new RoundBackgroundColorSpan(getColor(R.color.color_4169e1), getColor(R.color.colorWhite), convertDpToPixel(context, 3), convertDpToPixel(context, 6)), 0, spWinLScore.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spWinRScore.setSpan(new RoundBackgroundColorSpan(getColor(R.color.color_4169e1), getColor(R.color.colorWhite), convertDpToPixel(context, 3), convertDpToPixel(context, 6)), 0, spWinRScore.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        resultBuilder.append(spWinLScore);
        resultBuilder.append(teamNamePair == null ? "" : teamNamePair.first);
        resultBuilder.append(spWinLeft == null ? "" : spWinLeft);
        resultBuilder.append(spVs == null ? "" : spVs);
        resultBuilder.append(teamNamePair == null ? "" : teamNamePair.second);
        resultBuilder.append(spWinRight == null ? "" : spWinRight);
        resultBuilder.append(spWinRScore);
        return resultBuilder;
    }

    /***
     * 把賽事比分文字取出
     *
     * @param gameInfo   賽事
     * @param playType   玩法
     * @param bjStatu    隊伍順序(對應 S_f_rrf3)
     * @param resultFlag 結算狀態
     * @param jxStatus   進球狀態
     * @param isHalfTime 是否取半場比分
     * @return 左右比分
     */
    private Pair<String, String> getTeamANTeamBScore(@Nullable GameInfo gameInfo,
                                                     @Nullable String playType,
                                                     @Nullable String bjStatu,
                                                     @Nullable String resultFlag,
                                                     @Nullable String jxStatus,
                                                     boolean isHalfTime) {
        // Picks left and right score strings from the game by play type, then maps markers. Either
        // side -1 turns both into the x text, and either side -2 into the dd text. A judged game
        // (pdsy 1) outside DY, RF, ZDDY and ZDRF also shows x on both sides. A missing game or
        // play type gives two empty strings.
        String TeamAScore = "", TeamBScore = "";
        if (gameInfo != null && playType != null) {
            BellingPlayType bellingPlayType = BellingPlayType.getEnum(playType);
            switch (bellingPlayType) {
                case QSF:
                case ZDQSF:
                    // QSF-type plays, like the QWF and DJZGDF cases below, return empty scores at
                    // once for unsettled bills (js 0), skipping the marker mapping. bjStatu 1
                    // swaps the scores so team B's is on the left, and a null bjStatu leaves both
                    // empty.
                    if (resultFlag != null && resultFlag.equals("0")) {
                        return Pair.create("", "");
                    } else if (bjStatu == null) {
                        TeamAScore = "";
                        TeamBScore = "";
                    } else if (bjStatu.equals("1")) {
                        TeamAScore = gameInfo.getS_f_bsjg2_qsf();
                        TeamBScore = gameInfo.getS_f_bsjg1_qsf();
                    } else {
                        TeamAScore = gameInfo.getS_f_bsjg1_qsf();
                        TeamBScore = gameInfo.getS_f_bsjg2_qsf();
                    }
                    break;
                case QWF:
                case ZDQWF:
                    if (resultFlag != null && resultFlag.equals("0")) {
                        return Pair.create("", "");
                    } else if (bjStatu == null) {
                        TeamAScore = "";
                        TeamBScore = "";
                    } else if (bjStatu.equals("1")) {
                        TeamAScore = gameInfo.getS_f_bsjg2_qwf();
                        TeamBScore = gameInfo.getS_f_bsjg1_qwf();
                    } else {
                        TeamAScore = gameInfo.getS_f_bsjg1_qwf();
                        TeamBScore = gameInfo.getS_f_bsjg2_qwf();
                    }
                    break;
                case DJZGDF:
                case ZDDJZGDF:
                    if (resultFlag != null && resultFlag.equals("0")) {
                        return Pair.create("", "");
                    } else if (bjStatu == null) {
                        TeamAScore = "";
                        TeamBScore = "";
                    } else if (bjStatu.equals("1")) {
                        TeamAScore = gameInfo.getS_f_bsjg2_djzgdf();
                        TeamBScore = gameInfo.getS_f_bsjg1_djzgdf();
                    } else {
                        TeamAScore = gameInfo.getS_f_bsjg1_djzgdf();
                        TeamBScore = gameInfo.getS_f_bsjg2_djzgdf();
                    }
                    break;
                case BD:
                case RQS:
                    // BD and RQS always use the qc scores in team A, team B order, ignoring
                    // bjStatu.
                    TeamAScore = gameInfo.getS_f_bsjg1_qc();
                    TeamBScore = gameInfo.getS_f_bsjg2_qc();
                    break;
                case ZDBD:
                case ZDRQS:
                    // The zd variants order by s_f_zc instead: 1 or 2 keeps team A left, any other
                    // value swaps the scores, and a null zc gives empty scores.
                    String zdZC = gameInfo.getS_f_zc();
                    if (zdZC == null) {
                        TeamAScore = "";
                        TeamBScore = "";
                    } else if (zdZC.equals("1") || zdZC.equals("2")) {
                        TeamAScore = gameInfo.getS_f_bsjg1_qc();
                        TeamBScore = gameInfo.getS_f_bsjg2_qc();
                    } else {
                        TeamAScore = gameInfo.getS_f_bsjg2_qc();
                        TeamBScore = gameInfo.getS_f_bsjg1_qc();
                    }
                    break;
                case BQC:
                case ZDBQC:
                    // BQC uses the same zc ordering, reading the sbc scores for the half-time line
                    // and qc for the other.
                    String zc = gameInfo.getS_f_zc();
                    if (zc == null) {
                        TeamAScore = "";
                        TeamBScore = "";
                    } else if (zc.equals("1") || zc.equals("2")) {
                        if (isHalfTime) {
                            TeamAScore = gameInfo.getS_f_bsjg1_sbc();
                            TeamBScore = gameInfo.getS_f_bsjg2_sbc();
                        } else {
                            TeamAScore = gameInfo.getS_f_bsjg1_qc();
                            TeamBScore = gameInfo.getS_f_bsjg2_qc();
                        }
                    } else {
                        if (isHalfTime) {
                            TeamAScore = gameInfo.getS_f_bsjg2_sbc();
                            TeamBScore = gameInfo.getS_f_bsjg1_sbc();
                        } else {
                            TeamAScore = gameInfo.getS_f_bsjg2_qc();
                            TeamBScore = gameInfo.getS_f_bsjg1_qc();
                        }
                    }
                    break;
                default:
                    // Every other play orders the qc scores by bjStatu, matching the rrf3 ordering
                    // used for names when rrf3 is 0 or 1.
                    if (bjStatu == null) {
                        TeamAScore = "";
                        TeamBScore = "";
                    } else if (bjStatu.equals("1")) {
                        TeamAScore = gameInfo.getS_f_bsjg2_qc();
                        TeamBScore = gameInfo.getS_f_bsjg1_qc();
                    } else {
                        TeamAScore = gameInfo.getS_f_bsjg1_qc();
                        TeamBScore = gameInfo.getS_f_bsjg2_qc();
                    }
                    break;
            }

            String pdsy = (gameInfo.getS_f_pdsy() == null) ? "" : gameInfo.getS_f_pdsy();

            // -1 is tested before -2, so a pair holding both shows x; scores 2 and -1 show x on
            // both sides.
            if (TeamAScore.equals("-1") || TeamBScore.equals("-1")) {
                TeamAScore = context.getString(R.string.ts_multi_record_score_x);
                TeamBScore = context.getString(R.string.ts_multi_record_score_x);
            } else if (TeamAScore.equals("-2") || TeamBScore.equals("-2")) {
                TeamAScore = context.getString(R.string.ts_multi_record_score_dd);
                TeamBScore = context.getString(R.string.ts_multi_record_score_dd);
            } else if (pdsy.equals("1") && !playType.equals(BellingPlayType.DY.toString()) && !playType.equals(BellingPlayType.RF.toString())
                    && !playType.equals(BellingPlayType.ZDDY.toString()) && !playType.equals(BellingPlayType.ZDRF.toString())) {
                TeamAScore = context.getString(R.string.ts_multi_record_score_x);
                TeamBScore = context.getString(R.string.ts_multi_record_score_x);
            }
        }
        return Pair.create(TeamAScore, TeamBScore);
    }

    /***
     * 把賽事用ID、球類取出
     *
     * @param id   賽事ID
     * @param sTyp 球類
     * @return 賽事
     */
    private GameInfo getGameInfo(String id, String sTyp) {
        // Games are keyed by type plus id, so type T with id 7 looks up "T7". Only for type b_ot
        // is a bare-id key tried as a fallback. A null id or type returns null, which callers
        // treat as a missing game.
        if (id != null && sTyp != null)
            if (gameInfoMap.containsKey(sTyp + id))
                return gameInfoMap.get(sTyp + id);
            else if (sTyp.equals("b_ot") && gameInfoMap.containsKey(id))
                return gameInfoMap.get(id);
        return null;
    }

    /***
     * 取得投注內容與賠率文字
     *
     * @param gameInfo        賽事
     * @param playType        玩法
     * @param team            投注項
     * @param rrf0            注單rrf0(-1/-2 為特殊狀態)
     * @param rrf3            注單rrf3(隊伍順序)
     * @param dsAndGQPk       盤口文字
     * @param odds            賠率
     * @param jzf             比分資料(以|分隔)
     * @param isSingleBetting 是否為單注
     * @return 投注項文字與盤口、賠率文字
     */
    private Pair<SpannableString, SpannableStringBuilder> getLeftBottom(@Nullable GameInfo gameInfo,
                                                                        @Nullable String playType,
                                                                        @Nullable String team,
                                                                        @Nullable String rrf0,
                                                                        @Nullable String rrf3,
                                                                        @Nullable String dsAndGQPk,
                                                                        @Nullable String odds,
                                                                        @Nullable String jzf,
                                                                        boolean isSingleBetting) {
        // Returns the pick text and the odds part separately, so callers can join them and span
        // only the odds part. For BQC plays the first item is the outcome details instead of the
        // pick.
        String ratioTitle = "";             //投注項文字
        String oddsValue = (odds == null) ? "" : odds;
        String ratioDetails;                //盤口內容
        String currentRatioDetails;         //格式化後的賠率
        int color;
        if (playType != null) {
            BellingPlayType bellingPlayType = BellingPlayType.getEnum(playType);
            boolean showTeamTitle = false;  //是否依投注項顯示隊伍文字
            // Branches are chosen by BellingPlayType ordinal, so reordering that enum's constants
            // changes which branch runs. Two groups format the odds, using "0.00#" for a
            // fractional value and "0.###" for a whole one: 0.85 shows 0.85, 2 shows 2, and -0.5
            // takes the whole-value pattern because -0.5 % 1 is negative. One of the groups also
            // turns on the team title. Two more label big/small or odd/even by team 1 versus
            // anything else.
            switch (bellingPlayType.ordinal()) {
                case 7:
                case 18:
                case 9:
                case 20: {
                    float floatOdds = StringToFloat(oddsValue);
                    if (floatOdds % 1 > 0)
                        currentRatioDetails = new DecimalFormat("0.00#").format(floatOdds);
                    else
                        currentRatioDetails = new DecimalFormat("0.###").format(floatOdds);
                    showTeamTitle = true;
                    break;
                }
                case 8:
                case 19: {
                    float floatOdds = StringToFloat(oddsValue);
                    if (floatOdds % 1 > 0)
                        currentRatioDetails = new DecimalFormat("0.00#").format(floatOdds);
                    else
                        currentRatioDetails = new DecimalFormat("0.###").format(floatOdds);
                    break;
                }
                case 1:
                case 12:
                    currentRatioDetails = null;
                    ratioTitle = (team != null && team.equals("1")) ? context.getString(R.string.ts_multi_record_big) : context.getString(R.string.ts_multi_record_small);
                    break;
                case 2:
                case 13:
                    currentRatioDetails = null;
                    ratioTitle = (team != null && team.equals("1")) ? context.getString(R.string.ts_multi_record_odd) : context.getString(R.string.ts_multi_record_even);
                    break;
                default:
                    currentRatioDetails = null;
                    showTeamTitle = true;
                    break;
            }

            // Team titles. Picks 1 and 2 name team A or B with bracketed segments removed, plus
            // the matching sub-play name, dashed unless the play name equals spe_5 or the sub name
            // starts with "(". A special rrf0 shows yes/no in Vietnamese; in other languages it
            // shows yes/no for -1 and exist/nix for -2. Pick 3 shows nix only when both sub-plays
            // carry the same fixed team-marking code, and the peace-game label otherwise.
            if (showTeamTitle && team != null) {
                String rrf0Text = (rrf0 == null) ? "" : rrf0;
                switch (team) {
                    case "1":
                        if (!rrf0Text.equals("-1") && !rrf0Text.equals("-2")) {
                            if (gameInfo != null) {
                                String playName = playInfoMap.containsKey(gameInfo.getS_f_playid()) ?
                                        playInfoMap.get(gameInfo.getS_f_playid()).getS_playName() : "";
                                String subPlayName;
                                if (playInfoMap.containsKey(gameInfo.getS_f_playtmid1()))
                                    subPlayName = playInfoMap.get(gameInfo.getS_f_playtmid1()).getS_playName();
                                else
                                    subPlayName = "";
                                if (!playName.equals(context.getString(R.string.ts_play_type_spe_5))) {
                                    if (!subPlayName.isEmpty() && !subPlayName.startsWith("("))
                                        subPlayName = "-" + subPlayName;
                                }

                                String TeamANTeamBName = gameInfo.getS_f_teama();
                                int startIdx = TeamANTeamBName.indexOf("[");
                                int endIdx = TeamANTeamBName.indexOf("]");
                                // Removes every [...] segment from first to last, so "A[x]B[y]"
                                // becomes "AB". The loop stops once no "[" is left or the first
                                // "]" comes before it.
                                while (startIdx != -1 && startIdx <= endIdx) {
                                    TeamANTeamBName = TeamANTeamBName.substring(0, startIdx) + ((endIdx + 1) > TeamANTeamBName.length() ? "" : TeamANTeamBName.substring(endIdx + 1));
                                    startIdx = TeamANTeamBName.indexOf("[");
                                    endIdx = TeamANTeamBName.indexOf("]");
                                }
                                ratioTitle = TeamANTeamBName + subPlayName;
                            } else {
                                ratioTitle = "";
                            }
                        } else if (TSLanguageCode.VI.toString().equals(TSApi.lanageCode.toLowerCase())) {
                            ratioTitle = context.getString(R.string.ts_multi_record_yes);
                        } else {
                            ratioTitle = rrf0Text.equals("-1") ? context.getString(R.string.ts_multi_record_yes) : context.getString(R.string.ts_multi_record_exist);
                        }
                        break;
                    case "2":
                        if (!rrf0Text.equals("-1") && !rrf0Text.equals("-2")) {
                            if (gameInfo != null) {
                                String playName = playInfoMap.containsKey(gameInfo.getS_f_playid()) ?
                                        playInfoMap.get(gameInfo.getS_f_playid()).getS_playName() : "";
                                String subPlayNameB;
                                if (playInfoMap.containsKey(gameInfo.getS_f_playtmid2()))
                                    subPlayNameB = playInfoMap.get(gameInfo.getS_f_playtmid2()).getS_playName();
                                else
                                    subPlayNameB = "";
                                if (!playName.equals(context.getString(R.string.ts_play_type_spe_5))) {
                                    if (!subPlayNameB.isEmpty() && !subPlayNameB.startsWith("("))
                                        subPlayNameB = "-" + subPlayNameB;
                                }

                                String TeamBName = gameInfo.getS_f_teamb();
                                int startIdx = TeamBName.indexOf("[");
                                int endIdx = TeamBName.indexOf("]");
                                while (startIdx != -1 && startIdx <= endIdx) {
                                    TeamBName = TeamBName.substring(0, startIdx) + ((endIdx + 1) > TeamBName.length() ? "" : TeamBName.substring(endIdx + 1));
                                    startIdx = TeamBName.indexOf("[");
                                    endIdx = TeamBName.indexOf("]");
                                }
                                ratioTitle = TeamBName + subPlayNameB;
                            } else {
                                ratioTitle = "";
                            }
                        } else if (TSLanguageCode.VI.toString().equals(TSApi.lanageCode.toLowerCase())) {
                            ratioTitle = context.getString(R.string.ts_multi_record_no);
                        } else {
                            ratioTitle = rrf0Text.equals("-1") ? context.getString(R.string.ts_multi_record_no) : context.getString(R.string.ts_multi_record_nix);
                        }
                        break;
                    case "3": {
                        String playType1 = playInfoMap.containsKey(gameInfo.getS_f_playtmid1()) ?
                                playInfoMap.get(gameInfo.getS_f_playtmid1()).getS_teammarking() : "";

                        String playType2 = playInfoMap.containsKey(gameInfo.getS_f_playtmid2()) ?
                                playInfoMap.get(gameInfo.getS_f_playtmid2()).getS_teammarking() : "";

                        ratioTitle = (playType1.equals("t_zq_dngjq") && playType2.equals("t_zq_dngjq")) ?
                                context.getString(R.string.ts_multi_record_nix) : context.getString(R.string.ts_multi_record_peace_game);
                        break;
                    }
                    default:
                        ratioTitle = "";
                        break;
                }
            }

            // sign is the first character of the raw handicap, so RF can tell whether the server
            // already supplied + or -.
            ratioDetails = (dsAndGQPk == null) ? "" : dsAndGQPk;
            String sign = (ratioDetails.length() > 0) ? ratioDetails.substring(0, 1) : "";
            String gameScene = (gameInfo == null || gameInfo.getS_f_scene() == null) ? "" : gameInfo.getS_f_scene();
            String teamCode = (team == null) ? "" : team;
            switch (bellingPlayType) {
                case BD:
                case ZDBD:
                    color = R.color.color_FF0000;
                    // BD pick codes. 155 shows the other label in blue; a leading 1 reads "( d2 :
                    // d3 )" and a leading 2 swaps the two, so 203 gives "( 3 : 0 )". Anything else
                    // is blank.
                    if (teamCode.length() == 3 && teamCode.equals("155")) {   //其他
                        ratioDetails = context.getString(R.string.ts_multi_record_reace_other);
                        color = R.color.color_005ffc;
                    } else if (teamCode.length() == 3 && teamCode.substring(0, 1).equals("1")) {
                        ratioDetails = "( " + teamCode.substring(1, 2) + " : " + teamCode.substring(2, 3) + " )";
                    } else if (teamCode.length() == 3 && teamCode.substring(0, 1).equals("2")) {
                        ratioDetails = "( " + teamCode.substring(2, 3) + " : " + teamCode.substring(1, 2) + " )";
                    } else {
                        ratioDetails = "";
                    }
                    break;
                case RQS:
                case ZDRQS: {
                    String rqsTitle = context.getString(R.string.ts_multi_record_rqs);
                    // RQS pick codes 1, 23 and 46 give the rqs title plus a range when the game's
                    // scene is 0 and plus a single number otherwise, so 23 gives 2-3 or 1. Code 7
                    // uses one of two whole resources, and other codes give blank.
                    switch (teamCode) {
                        case "1":
                            ratioDetails = rqsTitle + (gameScene.equals("0") ? "0-1" : "0");
                            break;
                        case "7":
                            ratioDetails = context.getString(gameScene.equals("0") ? R.string.ts_game_detail_sub_rqs_7 : R.string.ts_game_detail_sub_rqs_3);
                            break;
                        case "23":
                            ratioDetails = rqsTitle + (gameScene.equals("0") ? "2-3" : "1");
                            break;
                        case "46":
                            ratioDetails = rqsTitle + (gameScene.equals("0") ? "4-6" : "2");
                            break;
                        default:
                            ratioDetails = "";
                            break;
                    }
                    color = R.color.color_005ffc;
                    break;
                }
                case BQC:
                case ZDBQC: {
                    String zc = (gameInfo == null) ? "" : gameInfo.getS_f_zc();
                    String SZth = "";   //第一隊
                    String TXth = "";   //第二隊
                    // For BQC only the first [...] segment of each name is removed. SZth and TXth
                    // are the two sides with their sub-play names, and zc 0 swaps them so team B
                    // comes first. Each pick digit selects a side: 1 first side, 2 second, 3
                    // peace, joined with "/". So 12 is first/second and 31 is peace/first.
                    if (gameInfo != null && zc != null) {
                        String teamA = gameInfo.getS_f_teama();
                        int startIdx = teamA.indexOf("[");
                        int endIdx = teamA.indexOf("]");
                        if (startIdx > -1 && startIdx < endIdx)
                            teamA = teamA.substring(0, startIdx) + ((endIdx + 1) > teamA.length() ? "" : teamA.substring(endIdx + 1));

                        String teamB = gameInfo.getS_f_teamb();
                        startIdx = teamB.indexOf("[");
                        endIdx = teamB.indexOf("]");
                        if (startIdx > -1 && startIdx < endIdx)
                            teamB = teamB.substring(0, startIdx) + ((endIdx + 1) > teamB.length() ? "" : teamB.substring(endIdx + 1));

                        String p1Title = playInfoMap.containsKey(gameInfo.getS_f_playtmid1()) ?
                                ("-" + playInfoMap.get(gameInfo.getS_f_playtmid1()).getS_playName()) : "";
                        String p2Title = playInfoMap.containsKey(gameInfo.getS_f_playtmid2()) ?
                                ("-" + playInfoMap.get(gameInfo.getS_f_playtmid2()).getS_playName()) : "";

                        if (zc.equals("0")) {
                            SZth = teamB + p2Title;
                            TXth = teamA + p1Title;
                        } else {
                            SZth = teamA + p1Title;
                            TXth = teamB + p2Title;
                        }
                    }

                    // An empty pick gives no details; BQC details are blue either way.
                    if (teamCode.isEmpty())
                        ratioDetails = "";
                    else {
                        switch (teamCode) {
                            case "11":
                                ratioDetails = SZth + "/" + SZth;
                                break;
                            case "12":
                                ratioDetails = SZth + "/" + TXth;
                                break;
                            case "13":
                                ratioDetails = SZth + "/" + context.getString(R.string.ts_multi_record_peace);
                                break;
                            case "21":
                                ratioDetails = TXth + "/" + SZth;
                                break;
                            case "22":
                                ratioDetails = TXth + "/" + TXth;
                                break;
                            case "23":
                                ratioDetails = TXth + "/" + context.getString(R.string.ts_multi_record_peace);
                                break;
                            case "31":
                                ratioDetails = context.getString(R.string.ts_multi_record_peace) + "/" + SZth;
                                break;
                            case "32":
                                ratioDetails = context.getString(R.string.ts_multi_record_peace) + "/" + TXth;
                                break;
                            case "33":
                                ratioDetails = context.getString(R.string.ts_multi_record_peace) + "/" + context.getString(R.string.ts_multi_record_peace);
                                break;
                            default:
                                ratioDetails = "";
                                break;
                        }
                    }
                    color = R.color.color_005ffc;
                    break;
                }
                case RF:
                case ZDRF:
                    // Single bills give an unsigned, non-zero handicap a sign. It gets "-" for
                    // team 2 with rrf3 1 or team 1 with rrf3 0, and "+" for the other two
                    // pairings, so 0.5 on team 1 with rrf3 0 becomes -0.5. Legs drop the handicap.
                    if (isSingleBetting) {
                        if ((teamCode.equals("2") && rrf3.equals("1") || teamCode.equals("1") && rrf3.equals("0"))
                                && !(sign.equals("-") || sign.equals("+")) && !ratioDetails.equals("0"))
                            ratioDetails = "-" + ratioDetails;
                        else if ((teamCode.equals("2") && rrf3.equals("0") || teamCode.equals("1") && rrf3.equals("1"))
                                && !(sign.equals("-") || sign.equals("+")) && !ratioDetails.equals("0"))
                            ratioDetails = "+" + ratioDetails;
                    } else {
                        ratioDetails = "";
                    }
                    color = R.color.color_FF0000;
                    break;
                case YE:
                case ZDYE:
                    if (isSingleBetting) {
                        // YE uses a fixed 1.5 with the same sign pairing, left unsigned when team
                        // and rrf3 match neither pairing.
                        if (teamCode.equals("2") && rrf3.equals("1") || teamCode.equals("1") && rrf3.equals("0"))
                            ratioDetails = "-1.5";
                        else if (teamCode.equals("2") && rrf3.equals("0") || teamCode.equals("1") && rrf3.equals("1"))
                            ratioDetails = "+1.5";
                        else
                            ratioDetails = "1.5";
                    } else {
                        ratioDetails = "";
                    }
                    color = R.color.color_FF0000;
                    break;
                case DX:
                case ZDDX:
                    color = R.color.color_FF0000;
                    break;
                default:
                    ratioDetails = "";
                    color = R.color.color_FF0000;
                    break;
            }

            // Special rrf0 bills never show handicap details, whatever the play type.
            if (rrf0 != null && (rrf0.equals("-1") || rrf0.equals("-2")))
                ratioDetails = "";
        } else {
            ratioDetails = "";
            currentRatioDetails = null;
            color = R.color.color_FF0000;
        }

        //單注的比分
        SpannableString s_f_Zou_Result;
        if (isSingleBetting) {
            String[] s_f_Zou_Reresult = (jzf == null) ? (new String[]{}) : jzf.split("\\|");
            // Single bills may append a score from jzf in the form "flag|a|b". It shows only for
            // flag 1 with both scores present, in rrf3 order, so "1|2|0" with rrf3 1 gives " 0:2".
            // A special rrf0, another flag or another shape gives empty text. Legs get null here
            // and append nothing.
            if (rrf0 != null && (rrf0.equals("-1") || rrf0.equals("-2"))) {
                s_f_Zou_Result = new SpannableString("");
            } else if (s_f_Zou_Reresult.length == 3 && !s_f_Zou_Reresult[0].equals("0") && !s_f_Zou_Reresult[0].equals("")
                    && !s_f_Zou_Reresult[1].equals("") && !s_f_Zou_Reresult[2].equals("")) {
                if (s_f_Zou_Reresult[0].equals("1")) {
                    if (rrf3 != null && rrf3.equals("0")) {
                        s_f_Zou_Result = new SpannableString(" " + s_f_Zou_Reresult[1] + ":" + s_f_Zou_Reresult[2]);
                    } else {
                        s_f_Zou_Result = new SpannableString(" " + s_f_Zou_Reresult[2] + ":" + s_f_Zou_Reresult[1]);
                    }
                    s_f_Zou_Result.setSpan(new ForegroundColorSpan(getColor(R.color.color_999)), 0, s_f_Zou_Result.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                } else {
                    s_f_Zou_Result = new SpannableString("");
                }
            } else {
                s_f_Zou_Result = new SpannableString("");
            }
        } else {
            s_f_Zou_Result = null;
        }

        //投注項
        SpannableString ratioTitleText;

        // An empty pick becomes one zero-width space, so the pick text is never an empty string.
        // The colour span covers only the title, not the trailing space.
        if (ratioTitle.isEmpty())
            ratioTitleText = new SpannableString("\u200B"); //零寬空格
        else
            ratioTitleText = new SpannableString(ratioTitle + " ");

        ratioTitleText.setSpan(new ForegroundColorSpan(getColor(R.color.color_005ffc)), 0, ratioTitle.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        //盤口內容
        SpannableString ratioDetailsText;
        if (ratioDetails.isEmpty())
            ratioDetailsText = new SpannableString("");
        else
            ratioDetailsText = new SpannableString(ratioDetails + " ");

        String firstChar = ratioDetails.length() > 0 ? ratioDetails.substring(0, 1) : "";
        int bdLen = 0;
        // A leading + or - is bolded and left out of the colour span, which starts at bdLen. For
        // "-0.5 " the minus is bold and "0.5 " is coloured.
        if (firstChar.equals("+") || firstChar.equals("-")) {
            ratioDetailsText.setSpan(new StyleSpan(Typeface.BOLD), 0, firstChar.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            bdLen = 1;
        }
        ratioDetailsText.setSpan(new ForegroundColorSpan(getColor(color)), bdLen, ratioDetailsText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        //@
        SpannableString currentRatioDetailsText;
        currentRatioDetailsText = new SpannableString("@ ");
        currentRatioDetailsText.setSpan(new ForegroundColorSpan(getColor(R.color.color_999)), 0, currentRatioDetailsText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // "@ " is shifted by -2.5 dp converted to whole pixels: -5 px at density 2, and -7 px at
        // density 3 because the cast drops the fraction.
        float textSize = -2.5f;
        int textSizeDP = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, textSize, context.getResources().getDisplayMetrics());
        currentRatioDetailsText.setSpan(new VerticalShiftSpan(textSizeDP), 0, currentRatioDetailsText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        //賠率
        SpannableString oddsText = new SpannableString((currentRatioDetails == null) ? (new DecimalFormat("0.00#").format(StringToFloat(oddsValue))) : currentRatioDetails);
        // Odds always show; groups without preformatted odds use "0.00#", so 2 shows 2.00.
        oddsText.setSpan(new ForegroundColorSpan(getColor(R.color.color_FF0000)), 0, oddsText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        //組合
        SpannableStringBuilder spWellTitle = new SpannableStringBuilder();

        SpannableString returnResult;
        // Non-BQC plays return the pick text and "details @ odds score"; BQC returns the details
        // first and "@ odds score" second.
        if (!playType.equals(BellingPlayType.BQC.toString()) && !playType.equals(BellingPlayType.ZDBQC.toString())) {
            returnResult = ratioTitleText;
            spWellTitle.append(ratioDetailsText).append(currentRatioDetailsText).append(oddsText).append(s_f_Zou_Result == null ? "" : s_f_Zou_Result);
        } else { //半全場或是滾球的半全場
            returnResult = ratioDetailsText;
            spWellTitle.append(currentRatioDetailsText).append(oddsText).append(s_f_Zou_Result == null ? "" : s_f_Zou_Result);
        }

        return Pair.create(returnResult, spWellTitle);
    }

    /***
     * 把賽事隊伍文字取出
     *
     * @param gameInfo 賽事
     * @param rrf0     注單rrf0(-1/-2 為特殊狀態)
     * @param rrf3     隊伍順序(0 時第一隊置左)
     * @return 隊名置左與隊名置右的文字
     */
    private Pair<SpannableStringBuilder, SpannableStringBuilder> getTeamLNTeamRName(
            @Nullable GameInfo gameInfo,
            @Nullable String rrf0,
            @Nullable String rrf3) {
        // Returns the left and right name builders for a team line. Both names lose all [...]
        // segments. For tennis, basketball and world-cup basketball the first 【...】 run is greyed.
        // In a name holding "-大" or "-小" (the first found), the character after the dash is
        // coloured blue.
        SpannableStringBuilder TeamALeftName = new SpannableStringBuilder();
        SpannableStringBuilder TeamARightName = new SpannableStringBuilder();
        if (gameInfo != null) {
            String subPlayNameA = "", subPlayNameB = "";
            if (playInfoMap.containsKey(gameInfo.getS_f_playtmid1()))
                subPlayNameA = playInfoMap.get(gameInfo.getS_f_playtmid1()).getS_playName();
            if (playInfoMap.containsKey(gameInfo.getS_f_playtmid2()))
                subPlayNameB = playInfoMap.get(gameInfo.getS_f_playtmid2()).getS_playName();

            String playName = "";
            if (playInfoMap.containsKey(gameInfo.getS_f_playid()))
                playName = playInfoMap.get(gameInfo.getS_f_playid()).getS_playName();
            String TeamANTeamBName1 = gameInfo.getS_f_teama();
            String TeamANTeamBName2 = gameInfo.getS_f_teamb();
            int startIdx = TeamANTeamBName1.indexOf("[");
            int endIdx = TeamANTeamBName1.indexOf("]");
            while (startIdx != -1 && startIdx <= endIdx) {
                TeamANTeamBName1 = TeamANTeamBName1.substring(0, startIdx) + ((endIdx + 1) > TeamANTeamBName1.length() ? "" : TeamANTeamBName1.substring(endIdx + 1));
                startIdx = TeamANTeamBName1.indexOf("[");
                endIdx = TeamANTeamBName1.indexOf("]");
            }

            startIdx = TeamANTeamBName2.indexOf("[");
            endIdx = TeamANTeamBName2.indexOf("]");
            while (startIdx != -1 && startIdx <= endIdx) {
                TeamANTeamBName2 = TeamANTeamBName2.substring(0, startIdx) + ((endIdx + 1) > TeamANTeamBName2.length() ? "" : TeamANTeamBName2.substring(endIdx + 1));
                startIdx = TeamANTeamBName2.indexOf("[");
                endIdx = TeamANTeamBName2.indexOf("]");
            }

            SpannableString TeamANTeamBName1Sp, TeamANTeamBName2Sp;
            TeamANTeamBName1Sp = new SpannableString(TeamANTeamBName1);
            TeamANTeamBName2Sp = new SpannableString(TeamANTeamBName2);
            String s_balltype = gameInfo.getS_balltype();
            if (s_balltype != null && (s_balltype.equals(BallTyp.Tennis.toString()) || s_balltype.equals(BallTyp.Basketball.toString()) || s_balltype.equals(BallTyp.WorldCupBasketBall.toString()))) {
                startIdx = TeamANTeamBName1.indexOf("\u3010");   //【
                endIdx = TeamANTeamBName1.indexOf("\u3011");   //】
                if (startIdx > -1 && startIdx < endIdx) {
                    TeamANTeamBName1Sp.setSpan(new ForegroundColorSpan(getColor(R.color.color_999)), startIdx, endIdx + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }

                startIdx = TeamANTeamBName2.indexOf("\u3010");   //【
                endIdx = TeamANTeamBName2.indexOf("\u3011");   //】
                if (startIdx > -1 && startIdx < endIdx) {
                    TeamANTeamBName2Sp.setSpan(new ForegroundColorSpan(getColor(R.color.color_999)), startIdx, endIdx + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }

            if (TeamANTeamBName1.contains("-大") || TeamANTeamBName1.contains("-小")) {
                int si = TeamANTeamBName1.indexOf("-大");
                if (si == -1) {
                    si = TeamANTeamBName1.indexOf("-小");
                }
                TeamANTeamBName1Sp.setSpan(new ForegroundColorSpan(getColor(R.color.color_005ffc)), si + 1, si + 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }

            if (TeamANTeamBName2.contains("-大") || TeamANTeamBName2.contains("-小")) {
                int si = TeamANTeamBName2.indexOf("-大");
                if (si == -1) {
                    si = TeamANTeamBName2.indexOf("-小");
                }
                TeamANTeamBName2Sp.setSpan(new ForegroundColorSpan(getColor(R.color.color_005ffc)), si + 1, si + 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }

            // Special rrf0: team A sits left, and the right side is only sub-play B with the
            // yes/no suffixes removed, with no team B name.
            if (rrf0 != null && (rrf0.equals("-1") || rrf0.equals("-2"))) {
                TeamALeftName.append(TeamANTeamBName1Sp);
                TeamARightName.append(subPlayNameB.replace("-是", "").replace("-有", "").replace("-否", "")
                        .replace("-无", "").replace("-無", "").replace("(YES)", "").replace("(NO)", ""));
            } else {
                // Sub-play names get a leading dash unless empty, starting with "(", or the play
                // name equals spe_5. The first "-大", "-小", "-是" or "-否" in each name has its
                // marker character coloured blue.
                if (!subPlayNameA.isEmpty() && (!playName.equals(context.getString(R.string.ts_play_type_spe_5)) && !subPlayNameA.startsWith("(")))
                    subPlayNameA = "-" + subPlayNameA;
                if (!subPlayNameB.isEmpty() && !playName.equals(context.getString(R.string.ts_play_type_spe_5)) && !subPlayNameB.startsWith("("))
                    subPlayNameB = "-" + subPlayNameB;

                SpannableString playName1Sp = new SpannableString(subPlayNameA);
                SpannableString playName2Sp = new SpannableString(subPlayNameB);
                String[] markArray = {"-大", "-小", "-是", "-否"};
                for (String mark : markArray) {
                    if (subPlayNameA.contains(mark)) {
                        int si = subPlayNameA.indexOf(mark);
                        playName1Sp.setSpan(new ForegroundColorSpan(getColor(R.color.color_005ffc)), si + 1, si + 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                }
                for (String mark : markArray) {
                    if (subPlayNameB.contains(mark)) {
                        int si = subPlayNameB.indexOf(mark);
                        playName2Sp.setSpan(new ForegroundColorSpan(getColor(R.color.color_005ffc)), si + 1, si + 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                }

                // rrf3 0 puts team A left; any other value, null included, puts team B left.
                if (rrf3 != null && rrf3.equals("0")) {
                    TeamALeftName.append(TeamANTeamBName1Sp).append(playName1Sp);
                    TeamARightName.append(TeamANTeamBName2Sp).append(playName2Sp);
                } else {
                    TeamARightName.append(TeamANTeamBName1Sp).append(playName1Sp);
                    TeamALeftName.append(TeamANTeamBName2Sp).append(playName2Sp);
                }
            }
        }

        //先左再右
        return Pair.create(TeamALeftName, TeamARightName);
    }

    /**
     * Callbacks into the screen that hosts the list.
     */
    public interface OnMainItemListener {
        /**
         * Called from onExpand with group 0 and the open row's position.
         */
        void onExpand(int group, int pos);

        /**
         * Called from collapse with the position of the row just closed.
         */
        void onCollapse(int group);

        /**
         * Called after a tap records a new open row; the position is already stored in expandPos.
         */
        void expand(int pos);

        /**
         * Called before a new row opens, with the previous expandPos, which is -1 when nothing was
         * open.
         */
        void close(int pos);

        /**
         * Called with the play type and DCinfoID1 when a detail icon or an icon-bearing status
         * area is tapped.
         */
        void getBillDCinfoContent(String type, String dcInfoID);
    }

    /***
     * 取得顏色值
     *
     * @param color 顏色資源ID
     * @return 顏色值
     */
    private int getColor(int color) {
        // Resolves a colour resource against the context set in onAttachedToRecyclerView.
        return ContextCompat.getColor(context, color);
    }

    /***
     * 收合
     *
     * @param llContent    內容
     * @param imgTitleArro 內容上的標題的箭頭
     * @param position     在第幾個
     */
    private void collapse(View llContent, AppCompatImageView imgTitleArro, int position) {
        // Resets the arrow and hides the content before telling the listener. Clearing expandPos
        // and expandID is left to the caller, which does it first.
        Glide.with(context).load(R.drawable.ts_svg_ic_icon_arrow_bottom).into(imgTitleArro);
        llContent.setVisibility(View.GONE);
        listener.onCollapse(position);
    }

    /***
     * 更換時間格式
     *
     * @param time 日期
     * @return 更換格式後的時間字
     */
    private String changeDateFormat(String time) {
        // Reformats "yyyy-MM-dd HH:mm:ss" into "MM-dd HH:mm", dropping year and seconds. Text that
        // does not parse, such as an empty string, is returned unchanged after the stack trace is
        // printed.
        try {
            SimpleDateFormat oldFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA),
                    newFormat = new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA);
            Date parse = oldFormat.parse(time);
            time = newFormat.format(parse);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return time;
    }
}
