/*
 * Shows a non-cancelable error dialog with retry and exit buttons, whose message is chosen by an
 * error-type constant passed to the constructor. Each button dismisses the dialog and then calls
 * the matching listener method, so the dialog is already closed when the listener runs.
 */
package net.ku.ku.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;

import net.ku.ku.R;

public class RetryDialog extends Dialog implements View.OnClickListener {
    /**
     * Error types accepted by the constructor; setText maps each one to a string resource.
     */
    public static final int NETWORK = 1;
    public static final int DOWNLOAD_FAIL = 2;
    public static final int DOWNLOAD_INCOMPLETE = 3;

    private AppCompatTextView tvErrorMessage;

    private DialogListener listener;

    public interface DialogListener {
        void onRetry();

        void onExit();
    }

    public RetryDialog(Context ctx, int errorType, DialogListener listener) {
        super(ctx, R.style.defaultDialogStyle);

        this.listener = listener;
        setContentView(R.layout.dialog_update_message);
        setCancelable(false);
        setCanceledOnTouchOutside(false);

        tvErrorMessage = findViewById(R.id.tvErrorMessage);
        findViewById(R.id.btnExit).setOnClickListener(this);
        findViewById(R.id.btnRetry).setOnClickListener(this);

        setText(errorType);
    }

    /**
     * Any other error type leaves the message text exactly as the layout defines it.
     */
    private void setText(int errorType) {
        switch (errorType) {
            case NETWORK:
                tvErrorMessage.setText(getContext().getString(R.string.dialog_retry_network_message));
                break;
            case DOWNLOAD_FAIL:
                tvErrorMessage.setText(getContext().getString(R.string.dialog_retry_download_fail));
                break;
            case DOWNLOAD_INCOMPLETE:
                tvErrorMessage.setText(getContext().getString(R.string.dialog_retry_download_incomplete));
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnRetry:
                // With a null listener neither button does anything, not even dismiss, and back or
                // outside taps cannot close the dialog either.
                if (listener != null) {
                    this.dismiss();
                    listener.onRetry();
                }
                break;
            case R.id.btnExit:
                if (listener != null) {
                    this.dismiss();
                    listener.onExit();
                }
                break;
        }
    }
}
