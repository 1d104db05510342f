/*
 * Shows a dimmed dialog with a tip text, where both the confirm button and the close area only
 * dismiss it. Callers set the text and its size with setTip and may hide the close area with
 * setCancelVisibility; both rely on the views that the constructor looks up through init().
 */
package net.ku.ku.dialog;

import android.app.Dialog;
import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.ku.ku.R;

public class MaintainDialog extends Dialog implements View.OnClickListener {

    private TextView tvTip;
    private LinearLayout llDialogClose;

    public MaintainDialog(Context context) {
        super(context, R.style.defaultDialogStyle);
        setContentView(R.layout.dialog_main_tain);

        Window window = getWindow();
        // If getWindow returns null, the 0.5 dim is skipped and the dialog keeps its style's
        // background.
        if (window != null) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            window.setDimAmount(0.5f);
        }

        init();
    }

    private void init() {
        tvTip = findViewById(R.id.tvTip);
        llDialogClose = findViewById(R.id.llDialogClose);
        llDialogClose.setOnClickListener(this);
        findViewById(R.id.btnConfirm).setOnClickListener(this);
    }

    /**
     * textSize is read as scaled pixels (sp), so it follows the user's font-size setting.
     */
    public void setTip(String tip, int textSize) {
        tvTip.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        tvTip.setText(tip);
    }

    @Override
    public void onClick(View v) {
        // Both ids lead to the same dismiss; clicks from any other view are ignored.
        switch (v.getId()) {
            case R.id.btnConfirm:
                this.dismiss();
                break;
            case R.id.llDialogClose:
                this.dismiss();
                break;
        }
    }

    public void setCancelVisibility(int visibility) {
        llDialogClose.setVisibility(visibility);
    }
}
