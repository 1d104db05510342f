/*
 * Fills two count text views and a detail link inside a given view and keeps the latest DDZ and
 * YSC strings, so a later bindView shows them again. setValue copies values from a
 * GetGQBillCountResp and records visibility as whether the parsed total count is above zero. The
 * detail link opens a TSZDRecordDialog and asks the listener to restart the count timer, and the
 * dialog's loading callbacks pass straight through to the same listener.
 */
package net.ku.ku.module.ts.view;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;

import net.ku.ku.AppApplication;
import net.ku.ku.R;
import net.ku.ku.module.ts.data.api.response.GetGQBillCountResp;
import net.ku.ku.module.ts.dialog.TSZDRecordDialog;
import net.ku.ku.module.ts.util.TSGetResourcesUtil;

public class TSZDBillCountView {
    private boolean visible = false;
    private AppCompatTextView tvDDZ, tvYSC;
    private String ddz, ysc;
    private TSZDRecordDialog recordDialog;
    private ViewListener listener;

    public interface ViewListener {
        void reStartGQBillCountTimer();
        void showLoading();
        void dismissLoading();
    }

    /**
     * The dialog's callbacks capture the listener parameter, so creating the dialog before
     * this.listener is set is fine.
     */
    public TSZDBillCountView(View view, Context context, ViewListener listener) {
        recordDialog = new TSZDRecordDialog(context, new TSZDRecordDialog.DialogListener() {
            @Override
            public void showLoading() {
                listener.showLoading();
            }

            @Override
            public void dismissLoading() {
                listener.dismissLoading();
            }
        });
        this.listener = listener;
        bindView(view);
    }

    /**
     * Can be called again for a new layout; the cached ddz and ysc refill the values, which are
     * null before the first setValue.
     */
    public void bindView(View view) {
        TextView tvDDZTitle = view.findViewById(R.id.tvDDZTitle);
        tvDDZTitle.setText(AppApplication.applicationContext.getString(R.string.ts_zd_bill_count_ddz_title));
        tvDDZ = view.findViewById(R.id.tvDDZ);
        tvDDZ.setText(ddz);

        TextView tvYSCTitle = view.findViewById(R.id.tvYSCTitle);
        tvYSCTitle.setText(AppApplication.applicationContext.getString(R.string.ts_zd_bill_count_ysc_title));
        tvYSC = view.findViewById(R.id.tvYSC);
        tvYSC.setText(ysc);

        TextView tvDetail = view.findViewById(R.id.tvDetail);
        tvDetail.setText(AppApplication.applicationContext.getString(R.string.ts_zd_bill_count_detail));
        tvDetail.setOnClickListener(view1 -> {
            // The guard keeps a second tap from reopening the dialog or restarting the timer
            // again.
            if (recordDialog != null && !recordDialog.isShowing()) {
                recordDialog.show();
                listener.reStartGQBillCountTimer();
            }
        });
    }

    public void setValue(GetGQBillCountResp result) {
        // Only records whether the total parses above zero; no view is shown or hidden here, and
        // callers read it through getVisible.
        visible = TSGetResourcesUtil.StringToFloat(result.getGQBillCount().getTotalCount()) > 0;

        ddz = result.getGQBillCount().getDDZ();
        ysc = result.getGQBillCount().getYSC();
        if (tvDDZ != null) {
            tvDDZ.setText(ddz);
        }
        if (tvYSC != null) {
            tvYSC.setText(ysc);
        }
    }

    public boolean getVisible() {
        return visible;
    }

    public boolean recordDialogIsShowing() {
        return recordDialog != null && recordDialog.isShowing();
    }
}
