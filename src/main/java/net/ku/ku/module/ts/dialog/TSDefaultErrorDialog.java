/*
 * Shows an error message in a dialog whose confirm button and close icon both dismiss it. Callers
 * fill it with setMessage, can check needShow to avoid showing it twice or empty, and register a
 * listener. On dismiss the texts are cleared and the listener is told whether a forced logout was
 * requested, then dropped so it fires once per registration.
 */
package net.ku.ku.module.ts.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;

import net.ku.ku.AppApplication;
import net.ku.ku.R;

public class TSDefaultErrorDialog extends Dialog implements View.OnClickListener {

    public interface OnDialogListener {
        void dismissListener(boolean forceLogout);
    }

    private AppCompatTextView tvTitle, tvMessage;
    private OnDialogListener listener;
    private boolean forceLogout;

    public TSDefaultErrorDialog(Context context) {
        super(context, R.style.customDialogStyle);
        setContentView(View.inflate(context, R.layout.ts_dialog_default_error, null));

        findViewById(R.id.imgClose).setOnClickListener(this);
        findViewById(R.id.btnConfirm).setOnClickListener(this);

        tvTitle = findViewById(R.id.tvTitle);
        tvMessage = findViewById(R.id.tvMessage);

        // Starts non-cancelable; only the three-argument setMessage with forceLogout false
        // re-enables back-button and outside-touch cancel.
        setCanceledOnTouchOutside(false);
        setCancelable(false);

        // Clearing the texts here is what makes needShow return false again until the next
        // setMessage.
        setOnDismissListener(dialog -> {
            // 關閉就清除內容
            tvTitle.setText("");
            tvMessage.setText("");

            if (listener != null) {
                listener.dismissListener(forceLogout);
                // Because the listener is dropped, a later dismiss without a new setListener call
                // notifies no one.
                listener = null;
            }
        });

    }

    public void setMessage(String title, String message) {
        if (message == null || message.isEmpty()) {
            message = AppApplication.applicationContext.getString(R.string.ts_error_dialog_default_message);
        }
        title = AppApplication.applicationContext.getString(R.string.ts_error_dialog_bet_fail_title);

        tvTitle.setText(title);
        tvMessage.setText(message);

        // This variant resets forceLogout but leaves cancelability unchanged, so a dialog made
        // uncancelable by an earlier forceLogout call stays that way.
        forceLogout = false;
    }

    public void setMessage(String title, String message, boolean forceLogout) {
        if (message == null || message.isEmpty()) {
            message = AppApplication.applicationContext.getString(R.string.ts_error_dialog_default_message);
        }
        title = AppApplication.applicationContext.getString(R.string.ts_error_dialog_bet_fail_title);

        tvTitle.setText(title);
        tvMessage.setText(message);

        this.forceLogout = forceLogout;
        // With forceLogout true, back-button and outside-touch cancel are both blocked, leaving
        // only the two buttons to close it; false enables both.
        setCancelable(!forceLogout);
        setCanceledOnTouchOutside(!forceLogout);
    }

    /**
     * True only while the dialog is hidden and the message view holds non-empty text.
     */
    public boolean needShow() {
        return !isShowing() &&
                tvMessage != null &&
                tvMessage.getText() != null &&
                !tvMessage.getText().toString().isEmpty();
    }

    public void setListener(OnDialogListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        if (id == R.id.btnConfirm) {
            dismiss();

        } else if (id == R.id.imgClose) {
            dismiss();

        }
    }
}
