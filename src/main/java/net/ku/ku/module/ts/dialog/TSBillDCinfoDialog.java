/*
 * Shows a scrollable message in a dimmed dialog sized to the screen, with a close control that
 * dismisses it. Before display, the "[wanfs]" placeholder in the message is replaced by the label
 * that TSGetResourcesUtil.getBellingType returns for the given type, and any remaining square
 * brackets are removed.
 */
package net.ku.ku.module.ts.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.ku.ku.AppApplication;
import net.ku.ku.R;
import net.ku.ku.module.ts.util.TSGetResourcesUtil;

public class TSBillDCinfoDialog extends Dialog {
    TSBillDCinfoDialog(Context context, String tvMsg, String type) {
        super(context, R.style.defaultDialogStyle);
        LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
        // Picks one of two fixed widths: if 70% of the screen width exceeds the pixel value
        // convertDpToPixel gives for 500, use 570dp, else 320dp. For a 1000px screen where 500dp
        // is 500px, 700 > 500 selects 570dp.
        if ((int)(context.getResources().getDisplayMetrics().widthPixels*0.7f) > AppApplication.convertDpToPixel(context, 500)) {
            linearParams.width = AppApplication.convertDpToPixel(context, 570);
        } else {
            linearParams.width = AppApplication.convertDpToPixel(context, 320);
        }

        View contentView = View.inflate(context, R.layout.ts_dialog_bill_dcinfo, null);
        setContentView(contentView, linearParams);

        Window window = getWindow();
        // 設定dialog的背景遮罩變深
        if (window != null) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            window.setDimAmount(0.5f);
        }

        TextView tvContent = findViewById(R.id.tvContent);
        // The placeholder must be replaced before the brackets are stripped; otherwise "[wanfs]"
        // would become "wanfs" and never match.
        tvContent.setText(tvMsg.replace("[wanfs]", TSGetResourcesUtil.getBellingType(type)).replace("[","").replace("]",""));
        // Lets long text scroll inside the TextView instead of being clipped.
        tvContent.setMovementMethod(ScrollingMovementMethod.getInstance());

        findViewById(R.id.llDialogClose).setOnClickListener(view -> {
            dismiss();
        });
    }
}
