/*
 * Builds a modal dialog from a fixed layout with a title, message, close icon and cancel and
 * confirm buttons, and lets callers fill in text and attach click handlers. The public
 * constructors run init, which caches the five views in package-private fields; every setter then
 * writes to those cached views. Only the close icon dismisses the dialog itself; cancel and
 * confirm just forward the click, so closing after them is up to the caller's listener.
 */
package net.ku.ku.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;

import net.ku.ku.R;

public class TitleBarConfirmDialog extends Dialog {
    TextView titlebar_confirm_title;
    AppCompatImageView titlebar_confirm_close;
    TextView titlebar_confirm_msg;
    Button titlebar_confirm_cancel;
    Button titlebar_confirm_confirm;

    public TitleBarConfirmDialog(@NonNull Context context) {
        this(context, 0);
    }

    public TitleBarConfirmDialog(@NonNull Context context, int themeResId) {
        super(context, R.style.AppTheme_TitleBarDialog);
        init(context);
    }

    /**
     * Skips init, so the view fields stay null and the null-checked setters below do nothing on an
     * instance built this way.
     */
    protected TitleBarConfirmDialog(@NonNull Context context, boolean cancelable, @Nullable OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    void init(Context context) {
        setContentView(R.layout.dialog_titlebar_confirm);
        titlebar_confirm_title = findViewById(R.id.titlebar_confirm_title);
        titlebar_confirm_close = findViewById(R.id.titlebar_confirm_close);
        titlebar_confirm_msg = findViewById(R.id.titlebar_confirm_msg);
        titlebar_confirm_cancel = findViewById(R.id.titlebar_confirm_cancel);
        titlebar_confirm_confirm = findViewById(R.id.titlebar_confirm_confirm);
    }

    public void setTile(String title) {
        titlebar_confirm_title.setText(title);
    }

    /**
     * The id is a color resource id, resolved to a color value through the dialog's context before
     * it is applied.
     */
    public void setTileColor(int id) {
        titlebar_confirm_title.setTextColor(ContextCompat.getColor(getContext(), id));
    }

    public void setMessage(int msgId) {
        if (titlebar_confirm_msg != null) {
            titlebar_confirm_msg.setText(msgId);
        }
    }

    /**
     * The string is parsed as HTML, so tags such as bold are rendered and literal angle brackets
     * must be escaped; the int overload sets plain resource text.
     */
    public void setMessage(String msg) {
        if (titlebar_confirm_msg != null) {
            titlebar_confirm_msg.setText(Html.fromHtml(msg));
        }
    }

    public void setConfirmText(int text) {
        if (titlebar_confirm_confirm != null) {
            titlebar_confirm_confirm.setText(text);
        }
    }

    public void setConfirmText(String text) {
        if (titlebar_confirm_confirm != null) {
            titlebar_confirm_confirm.setText(text);
        }
    }

    /**
     * The wrapper checks the listener at click time, so passing null leaves a button that does
     * nothing when tapped.
     */
    public void setOnCancelClickListener(final View.OnClickListener onCancelClickListener) {
        if (titlebar_confirm_cancel != null) {
            titlebar_confirm_cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onCancelClickListener != null)
                        onCancelClickListener.onClick(v);
                }
            });
        }
    }

    public void setOnConfirmClickListener(final View.OnClickListener onConfirmClickListener) {
        if (titlebar_confirm_confirm != null) {
            titlebar_confirm_confirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onConfirmClickListener != null)
                        onConfirmClickListener.onClick(v);
                }
            });
        }
    }

    public void setOnCloseClickListener(final View.OnClickListener onCloseClickListener) {
        if (titlebar_confirm_close != null) {
            titlebar_confirm_close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismisses before the callback, so the caller's listener runs with the dialog
                    // already closing.
                    dismiss();
                    if (onCloseClickListener != null)
                        onCloseClickListener.onClick(v);
                }
            });
        }
    }
}
