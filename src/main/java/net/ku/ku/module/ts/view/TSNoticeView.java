/*
 * Shows a list of notices filtered by a row of category tabs, with a back button and the account
 * balance in the header. The constructor wires both RecyclerViews and then requests the first
 * tab's notices. Each tab click requests the notices for that tab's type code through TSApi.
 * getNotices shows loading through the listener, and its done and fail handlers dismiss it on the
 * UI thread. A successful or failed request ends in updateView, which replaces the adapter's list,
 * scrolls to the top and switches between the list and the empty-state text.
 */
package net.ku.ku.module.ts.view;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import net.ku.ku.R;
import net.ku.ku.module.ts.adapter.TSMainTitleAdapter;
import net.ku.ku.module.ts.adapter.TSNoticeAdapter;
import net.ku.ku.module.ts.data.api.response.GetNoticesResp;
import net.ku.ku.module.ts.data.rs.rsBean.SportMenu;
import net.ku.ku.module.ts.presenter.TSApi;
import net.ku.ku.module.ts.util.TSErrorUtil;
import net.ku.ku.module.ts.util.TSExpandable;
import net.ku.ku.module.ts.util.TSUpdateMemberInfoUtil;
import net.ku.ku.module.ts.value.TSApiFailure;
import net.ku.ku.module.ts.value.TSErrorCode;
import net.ku.ku.util.HLLayoutManager;
import net.ku.ku.value.Constant;

public class TSNoticeView extends RelativeLayout implements View.OnClickListener {
    private RecyclerView tsRVNotice;
    private TextView tvTSNoData;

    private TSMainTitleAdapter adapter;
    private TSNoticeAdapter noticeAdapter;

    private OnNoticeClickListener listener;
    private Context context;

    private TSApi tsApi;
    /**
     * Type code of the last requested tab. It starts at "0", the type of the first entry built by
     * getList, so the first load matches the first tab.
     */
    private String currentType = "0";

    public TSNoticeView(final Context context, OnNoticeClickListener listener) {
        super(context);
        View view = LayoutInflater.from(context).inflate(R.layout.ts_layout_notice, this);
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        this.listener = listener;
        this.context = context;

        tsApi = TSApi.getInstance();

        view.findViewById(R.id.llTSBack).setOnClickListener(this);

        tsRVNotice = view.findViewById(R.id.tsRVNotice);
        tsRVNotice.setHasFixedSize(true);
        tsRVNotice.setLayoutManager(new LinearLayoutManager(context));
        // The adapter reports row actions by adapter position. close resolves the position to the
        // row's current view holder, which findViewHolderForAdapterPosition returns as null when
        // that row is not laid out. expand hands both positions to TSExpandable so it can scroll
        // tsRVNotice.
        noticeAdapter = new TSNoticeAdapter(new TSNoticeAdapter.OnItemClickListener() {
            @Override
            public void close(int position) {
                noticeAdapter.closeView(tsRVNotice.findViewHolderForAdapterPosition(position));
            }

            @Override
            public void expand(int position, int lastPosition) {
                TSExpandable.onClickScroll(position, lastPosition, 10, tsRVNotice);
            }
        });

        ((TextView) view.findViewById(R.id.tvTSSelectLeft)).setText(R.string.ts_notice_title);
        view.findViewById(R.id.rlTSBalance).setVisibility(View.VISIBLE);
        TSUpdateMemberInfoUtil.getInstance().updatePoint(((TextView) view.findViewById(R.id.tvTSAccountBalance)));

        RecyclerView rvType = view.findViewById(R.id.rvType);
        rvType.setHasFixedSize(true);
        rvType.setLayoutManager(new HLLayoutManager());
        // On a tab click, the tab's type is stored and notices for it are reloaded, then the
        // adapter is asked to scroll the tab strip.
        adapter= new TSMainTitleAdapter(getList(), new TSMainTitleAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(SportMenu data) {
                currentType = data.getType();
                getNotices(data.getType());
                adapter.scrollToSelect(rvType);
            }
        });
        rvType.setAdapter(adapter);

        tvTSNoData = view.findViewById(R.id.tvTSNoData);

        tsRVNotice.setAdapter(noticeAdapter);

        // tvTSNoData is looked up before this first request starts, because the request's
        // completion reaches NoData, which toggles that view.
        getNotices(currentType);
    }

    /**
     * Shows the list when the adapter has at least one item and the empty-state text otherwise. It
     * must run after updateList so the count is current.
     */
    private void NoData() {
        if (noticeAdapter.getItemCount() > 0) {
            tsRVNotice.setVisibility(View.VISIBLE);
            tvTSNoData.setVisibility(GONE);
        } else {
            tsRVNotice.setVisibility(View.GONE);
            tvTSNoData.setVisibility(VISIBLE);
        }
    }

    /**
     * Tabs in display order. Each type code is sent unchanged to TSApiGetNotices when its tab is
     * clicked.
     */
    private List<SportMenu> getList() {
        List<SportMenu> list = new ArrayList<>();
        list.add(new SportMenu("0", getString(R.string.ts_all)));
        list.add(new SportMenu("16", getString(R.string.ts_system)));
        list.add(new SportMenu("10", getString(R.string.ts_soccer)));
        list.add(new SportMenu("13", getString(R.string.ts_baseball)));
        list.add(new SportMenu("6", getString(R.string.ts_basketball)));
        list.add(new SportMenu("9", getString(R.string.ts_tennis)));
        list.add(new SportMenu("5", getString(R.string.ts_ice_hockey)));
        list.add(new SportMenu("8", getString(R.string.ts_football)));
        list.add(new SportMenu("14", getString(R.string.ts_other)));
        list.add(new SportMenu("15", getString(R.string.ts_game)));
        return list;
    }

    private String getString(int id) {
        return context.getString(id);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.llTSBack:
                listener.onBack();
                break;
        }
    }

    public interface OnNoticeClickListener {
        void showLoading();
        void dismissLoading();
        void onBack();
    }

    /**
     * Resets the list to its top, then replaces the items. A null response or a null notice list
     * becomes an empty list, so the view falls back to the no-data text.
     */
    public void updateView(GetNoticesResp data) {
        tsRVNotice.scrollToPosition(0);

        if(data!=null && data.getNotices()!=null)
            noticeAdapter.updateList(data.getNotices());
        else
            noticeAdapter.updateList(new ArrayList<>());
        NoData();
    }

    /**
     * Loading is shown before the call. The done and fail handlers post their UI work with
     * runOnUiThread, which requires the context to be an Activity.
     */
    private void getNotices(String type) {
        listener.showLoading();
        tsApi.TSApiGetNotices(type)
                .done(result -> {
                    // A response carrying an error code is reported through TSErrorUtil. The
                    // return then skips updateView, so the notices from the previous request stay
                    // on screen.
                    if (result.getSErrorCode() != null) {

                        if (context != null) {
                            ((Activity) context).runOnUiThread(() -> {
                                TSErrorUtil.sendError(result.getSErrorCode());
                                listener.dismissLoading();
                            });
                            return;
                        }
                    }
                    if (context != null)
                        ((Activity) context).runOnUiThread(() -> {
                            listener.dismissLoading();
                            updateView(result);
                        });
                })
                .fail(exception -> {
                    // On failure, the error is logged and reported both as an unknown error code
                    // and as a TSApiGetNotices task failure. updateView(null) then clears the list
                    // to show the empty state.
                    exception.printStackTrace();
                    Constant.LOGGER_TS.error("TSApiGetMemberInfo Fail: {}", exception.getMessage());
                    Constant.LOGGER_TS.error("TS取得公告失敗");
                    if (context != null)
                        ((Activity) context).runOnUiThread(() -> {
                            TSErrorUtil.sendError(TSErrorCode.UnKNOW.toString());
                            TSErrorUtil.onTaskFailure(TSApiFailure.TSApiGetNotices, exception, false, false);
                            listener.dismissLoading();
                            updateView(null);
                        });
                });
    }
}
