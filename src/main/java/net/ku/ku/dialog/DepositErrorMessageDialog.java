/*
 * Shows an error message in a fixed-width dimmed dialog with a bold title and a single confirm
 * button whose click handler the caller supplies. One constructor leaves the message empty and
 * labels the button as close, so setDialogValue is expected to fill in the text later. The other
 * constructor sets the message and the forceLogout flag up front. When forceLogout is true, back
 * and outside touch cannot dismiss the dialog, leaving the confirm button as the only way out.
 */
package net.ku.ku.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.text.Spanned;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.text.HtmlCompat;
import androidx.core.widget.TextViewCompat;

import net.ku.ku.AppApplication;
import net.ku.ku.R;

public class DepositErrorMessageDialog extends Dialog {

    private Context context;
    /**
     * Stored by setListener; the confirm button itself uses the View.OnClickListener passed to the
     * constructor.
     */
    private DepositErrorMessageDialog.OnDialogClickListener listener = null;

    private AppCompatTextView tvErrorTitle;
    private AppCompatTextView tvErrorMessage;

    private boolean forceLogout;

    public void setListener(DepositErrorMessageDialog.OnDialogClickListener listener) {
        this.listener = listener;
    }

    public void setDialogValue(String msg, boolean forceLogout) {
        // A null or empty string falls back to the generic error text; anything else is parsed as
        // compact HTML.
        if (msg == null || msg.isEmpty()) {
            tvErrorMessage.setText(context.getString(R.string.ku_all_error_message));
        } else {
            tvErrorMessage.setText(HtmlCompat.fromHtml(msg, HtmlCompat.FROM_HTML_MODE_COMPACT));
        }
        this.forceLogout = forceLogout;
        setCancelable(!forceLogout);
        setCanceledOnTouchOutside(!forceLogout);
    }

    public void setDialogValue(Spanned msg, boolean forceLogout) {
        // Only null falls back here; an empty Spanned is shown as it is.
        if (msg == null) {
            tvErrorMessage.setText(context.getString(R.string.ku_all_error_message));
        } else {
            tvErrorMessage.setText(msg);
        }
        this.forceLogout = forceLogout;
        setCancelable(!forceLogout);
        setCanceledOnTouchOutside(!forceLogout);
    }

    public DepositErrorMessageDialog(Context context, View.OnClickListener listener) {
        super(context, R.style.defaultDialogStyle);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // Width is the screen width minus 20 dp, capped at 320 dp. If those convert to 60 px and
        // 960 px, a 1080 px screen gives 960 px and a 900 px screen gives 840 px.
        params.width = context.getResources().getDisplayMetrics().widthPixels - AppApplication.convertDpToPixel(context, 20) > AppApplication.convertDpToPixel(context, 320) ? AppApplication.convertDpToPixel(context, 320) : context.getResources().getDisplayMetrics().widthPixels - AppApplication.convertDpToPixel(context, 20);
        View root = View.inflate(context, R.layout.dialog_simple_message, null);
        setContentView(root, params);

        this.context = context;
        tvErrorTitle = findViewById(R.id.tvErrorTitle);
        tvErrorMessage = findViewById(R.id.tvErrorMessage);

        tvErrorTitle.setTypeface(Typeface.createFromAsset(context.getAssets(), "helvetica bold.ttf"));
        AppCompatButton btnConfirm = findViewById(R.id.btnConfirm);
        btnConfirm.setText(R.string.dialog_close);
        btnConfirm.setOnClickListener(listener);

        Window window = this.getWindow();
        if (window != null) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            window.setDimAmount(0.5f);
        }
    }

    public DepositErrorMessageDialog(Context context, String msg, boolean forceLogout, View.OnClickListener listener) {
        super(context, R.style.defaultDialogStyle);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        params.width = context.getResources().getDisplayMetrics().widthPixels - AppApplication.convertDpToPixel(context, 20) > AppApplication.convertDpToPixel(context, 320) ? AppApplication.convertDpToPixel(context, 320) : context.getResources().getDisplayMetrics().widthPixels - AppApplication.convertDpToPixel(context, 20);
        View root = View.inflate(context, R.layout.dialog_simple_message, null);
        setContentView(root, params);

        this.context = context;
        setCancelable(!forceLogout);
        setCanceledOnTouchOutside(!forceLogout);
        tvErrorTitle = findViewById(R.id.tvErrorTitle);
        tvErrorMessage = findViewById(R.id.tvErrorMessage);

        tvErrorTitle.setTypeface(Typeface.createFromAsset(context.getAssets(), "helvetica bold.ttf"));
        // This constructor sets the message as plain text without HTML parsing and does not change
        // the button label.
        tvErrorMessage.setText(msg);

        AppCompatButton btnConfirm = findViewById(R.id.btnConfirm);
        btnConfirm.setOnClickListener(listener);
        Window window = this.getWindow();
        if (window != null) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            window.setDimAmount(0.5f);
        }
    }

    public void setMaxLines(int lines) {
        // Uniform auto-size lets the text shrink to fit while the line count is capped.
        TextViewCompat.setAutoSizeTextTypeWithDefaults(tvErrorMessage, TextViewCompat.AUTO_SIZE_TEXT_TYPE_UNIFORM);
        tvErrorMessage.setMaxLines(lines);
    }

    public interface OnDialogClickListener {
        void onDialogClick(boolean forceLogout);
    }
}
