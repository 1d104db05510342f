/*
 * Shows an alert with a title, a message and a confirm button in the AppTheme_TitleBarDialog
 * style, sized to 85% of the screen width. The public constructors run init(), which inflates the
 * layout and looks up the views. The protected three-argument constructor skips init, so the views
 * stay null and the null-checking setters do nothing. Clicking confirm never dismisses the dialog
 * on its own.
 */
package net.ku.ku.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import net.ku.ku.R;

public class TitleBarAlert extends Dialog {
    TextView titlebar_alert_title;
    TextView titlebar_alert_msg;
    Button titlebar_alert_confirm;

    public TitleBarAlert(@NonNull Context context) {
        // Delegates so that both public constructors go through init().
        this(context, 0);
    }

    public TitleBarAlert(@NonNull Context context, int themeResId) {
        super(context, R.style.AppTheme_TitleBarDialog);
        init(context);
    }

    protected TitleBarAlert(@NonNull Context context, boolean cancelable, @Nullable DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    void init(@NonNull Context context) {
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // 85% of the screen width; e.g. a 1080px-wide screen gives 918px.
        layoutParams.width = (int) (context.getResources().getDisplayMetrics().widthPixels * 0.85);
        setContentView(View.inflate(getContext(), R.layout.dialog_titlebar_alert, null), layoutParams);

        titlebar_alert_title = findViewById(R.id.titlebar_alert_title);
        titlebar_alert_msg = findViewById(R.id.titlebar_alert_msg);
        titlebar_alert_confirm = findViewById(R.id.titlebar_alert_confirm);
    }

    public void setMessage(int resMessage) {
        if (titlebar_alert_msg != null) {
            titlebar_alert_msg.setText(resMessage);
        }
    }

    public void setOnConfirmClickListener(@Nullable View.OnClickListener onConfirmClickListener) {
        if (titlebar_alert_confirm != null) {
            // Always installs a wrapper, so passing null replaces any earlier listener with a
            // no-op; the click does not dismiss the dialog.
            titlebar_alert_confirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (onConfirmClickListener != null) {
                        onConfirmClickListener.onClick(view);
                    }
                }
            });
        }
    }

    @Override
    public void setCanceledOnTouchOutside(boolean cancel) {
        super.setCanceledOnTouchOutside(cancel);
    }
}
