/*
 * Wraps a platform Dialog built from a confirm-message layout instead of subclassing it, and
 * exposes it through a public field. The constructor inflates the view, sizes it, renders the
 * message as HTML and wires both buttons; the setters later change texts and listeners on those
 * same views. A cancel button press and any cancellation (touch outside or back) both dismiss the
 * dialog and run the optional cancel callback. The confirm button runs only the caller's listener
 * and leaves the dialog open.
 */
package net.ku.ku.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Spanned;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.core.text.HtmlCompat;

import net.ku.ku.AppApplication;
import net.ku.ku.R;

public class ConfirmDialog {
    public Dialog dialog;
    private Context context;
    private AppCompatButton btnConfirm;
    private AppCompatButton btnCancel;
    private View.OnClickListener cancelListener;
    private TextView tvConfirmMessage;


    public ConfirmDialog(Context context, String message, View.OnClickListener listener) {
        this.context = context;
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // Width is the smaller of 288 dp converted to pixels and 70% of the screen width; e.g. a
        // 900 px wide screen caps it at 630 px.
        params.width = (int) Math.min(AppApplication.convertDpToPixel(context, 288), context.getResources().getDisplayMetrics().widthPixels * 0.7f);
        View view = View.inflate(context, R.layout.dialog_confirm_message, null);
        dialog = new Dialog(context, R.style.defaultDialogStyle);
        dialog.setContentView(view, params);
        dialog.setCanceledOnTouchOutside(true);


        Window window = dialog.getWindow();
        if (window != null) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            window.setDimAmount(0.5f);
        }
        dialog.setTitle(R.string.dialog_information);

        tvConfirmMessage = dialog.findViewById(R.id.tvConfirmMessage);
        // Only the constructor parses HTML; the setMessage overloads set the text as given.
        tvConfirmMessage.setText(HtmlCompat.fromHtml(message, HtmlCompat.FROM_HTML_MODE_COMPACT));
        btnCancel = dialog.findViewById(R.id.btnCancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                // The cancel listener is read at click time, so setCancelListener may be called
                // any time after construction.
                if (cancelListener != null) cancelListener.onClick(view);
            }
        });

        // 點外面也要執行 cancel
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                // Passing btnCancel gives the callback the same view it gets from a button press.
                // A plain dismiss() does not reach this listener.
                dialogInterface.dismiss();
                if (cancelListener != null) cancelListener.onClick(btnCancel);
            }
        });

        btnConfirm = dialog.findViewById(R.id.btnConfirm);
        // The caller's listener is attached directly, so it must dismiss the dialog itself if that
        // is wanted.
        btnConfirm.setOnClickListener(listener);
    }

    public void setBtnConfirmText(String text) {
        btnConfirm.setText(text);
    }

    public void setBtnCancelText(String text) {
        btnCancel.setText(text);
    }

    public void setMessage(String msg) {
        tvConfirmMessage.setText(msg);
    }


    public void setMessage(Spanned msg) {
        tvConfirmMessage.setText(msg);
    }

    public void show() {
        dialog.show();
    }

    public void dismiss() {
        dialog.dismiss();
    }

    public void setConfirmListener(View.OnClickListener listener) {
        btnConfirm.setOnClickListener(listener);
    }

    public void setCancelListener(View.OnClickListener listener_cancel) {
        cancelListener = listener_cancel;
    }

    public void setDismissListener(DialogInterface.OnDismissListener listener) {
        // Fires on every dismissal, including those from the cancel button and from cancellation.
        dialog.setOnDismissListener(listener);
    }

    public void setCanceledOnTouchOutside(boolean cancelable) {
        dialog.setCanceledOnTouchOutside(cancelable);
    }

}
