/*
 * Shows a dimmed transfer dialog whose amount text view is driven by an in-layout KeyboardVIew.
 * The constructor finds the views and binds the keyboard to the amount field once. dismiss then
 * hides the keyboard again.
 */
package net.ku.ku.module.lg.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import net.ku.ku.R;
import net.ku.ku.util.KuKeyboardTextView;
import net.ku.ku.util.android.KeyboardVIew;

public class LgTransferDialog extends Dialog {

    private Context context;
    private LinearLayout llAmount;
    private final KuKeyboardTextView tvInputAmount;
    private KeyboardVIew softKeyboard;

    public LgTransferDialog(Context context) {
        super(context, R.style.defaultDialogStyle);
        this.context = context;
        setContentView(R.layout.dialog_lg_transfer);
        Window dialogWindow = getWindow();
        if (dialogWindow != null) {
            dialogWindow.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            dialogWindow.setDimAmount(0.5f);
        }

        softKeyboard = findViewById(R.id.softKeyboard);
        tvInputAmount = findViewById(R.id.tvInputAmount);
        llAmount = findViewById(R.id.llAmount);

        // Binding must come after both findViewById calls, or a null view would be passed.
        softKeyboard.bindView(tvInputAmount);
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // Runs after super.dismiss, so the keyboard is hidden off screen. If the same dialog is
        // shown again, the keyboard stays gone until something makes it visible.
        softKeyboard.setVisibility(View.GONE);
    }


}
