/*
 * Shows a dimmed, 288dp-wide message dialog with a title, a message and a confirm button, plus an
 * alternate auto-frame layout with a transparent background that dismisses on tap. The three
 * constructors inflate the same layout but wire confirm differently: the first dismisses and then
 * calls the OnDialogClickListener with the forceLogout field set by setDialogValue; the second
 * calls the listener with its own forceLogout argument and then dismisses; the third passes the
 * click to a View listener supplied by the caller. forceLogout also sets cancelability: when it is
 * true, back presses and outside taps do not close the dialog. The cancel flags are mirrored in
 * fields so callers can read them back.
 */
package net.ku.ku.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.widget.TextViewCompat;

import java.util.Timer;
import java.util.TimerTask;

import net.ku.ku.AppApplication;
import net.ku.ku.R;
import net.ku.ku.util.common.Function;

public class SimpleMessageDialog extends Dialog {

    /**
     * Assigned only by the first constructor; isContextEquals compares against it by reference.
     */
    private Context ctx;
    private AppCompatTextView tvErrorTitle;
    private AppCompatTextView tvErrorMessage;
    private OnDialogClickListener listener;
    private AppCompatButton btnConfirm;
    /**
     * Passed to the listener by the first constructor's confirm button and by auto-dismiss;
     * setDialogValue updates it.
     */
    private boolean forceLogout;
    private Function<SimpleMessageDialog> onDetachedFromWindowListener;
    private LinearLayout rootView;
    private LinearLayout llSimpleDialogLayout;
    private LinearLayout llSimpleDialogAutoFrame;
    private AppCompatTextView tvSimpleDialogContent;

    /**
     * Mirror the last values passed to the overridden setters, so isCancelable() and
     * isCancelOnTouchOutside() can report them; both are false until a setter runs.
     */
    private boolean isCancelable = false;
    private boolean isCancelOnTouchOutside = false;

    public interface OnDialogClickListener {
        void onDialogClick(boolean forceLogout);
    }

    public SimpleMessageDialog(Context ctx) {
        super(ctx, R.style.defaultDialogStyle);

        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // The width is fixed at 288dp, while the height stays MATCH_PARENT.
        layoutParams.width = AppApplication.convertDpToPixel(ctx, 288);
        setContentView(View.inflate(ctx, R.layout.dialog_simple_message, null), layoutParams);

        // ctx and the auto-frame views are assigned only in this constructor, so
        // setAutoFrameVisible, setAutoDismissTime and the fallback text in setDialogValue depend
        // on it.
        this.ctx = ctx;
        tvErrorTitle = findViewById(R.id.tvErrorTitle);
        tvErrorMessage = findViewById(R.id.tvErrorMessage);
        rootView = findViewById(R.id.ll_dialog_simple);
        llSimpleDialogLayout = findViewById(R.id.llSimpleDialogLayout);
        llSimpleDialogAutoFrame = findViewById(R.id.llSimpleDialogAutoFrame);
        tvSimpleDialogContent = findViewById(R.id.viewSimpleDialogContent);
        btnConfirm = findViewById(R.id.btnConfirm);//確認
        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // Dismisses before calling back, and only when a listener is set; without one
                    // the button does nothing.
                    SimpleMessageDialog.this.dismiss();
                    listener.onDialogClick(forceLogout);
                }
            }
        });

        Window window = SimpleMessageDialog.this.getWindow();
        if (window != null) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            window.setDimAmount(0.5f);
        }
    }

    public SimpleMessageDialog(Context ctx, String title, String message, boolean forceLogout) {
        super(ctx, R.style.defaultDialogStyle);

        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        layoutParams.width = AppApplication.convertDpToPixel(ctx, 288);
        setContentView(View.inflate(ctx, R.layout.dialog_simple_message, null), layoutParams);

        // When forceLogout is true, the confirm button is the only way to close the dialog.
        setCancelable(!forceLogout);
        setCanceledOnTouchOutside(!forceLogout);

        //標題
        tvErrorTitle = findViewById(R.id.tvErrorTitle);
        tvErrorTitle.setText(title);

        //內容
        tvErrorMessage = findViewById(R.id.tvErrorMessage);
        tvErrorMessage.setText(message);

        //確認
        AppCompatButton btnConfirm = findViewById(R.id.btnConfirm);
        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // Uses the constructor argument rather than the field, so a later
                    // setDialogValue call does not change what this button reports; the dialog is
                    // dismissed whether or not a listener is set.
                    listener.onDialogClick(forceLogout);
                }
                SimpleMessageDialog.this.dismiss();
            }
        });

        Window window = SimpleMessageDialog.this.getWindow();
        if (window != null) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            window.setDimAmount(0.5f);
        }
    }

    public SimpleMessageDialog(Context ctx, String message, boolean forceLogout, View.OnClickListener onConfirmClickListener) {
        super(ctx, R.style.defaultDialogStyle);

        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        layoutParams.width = AppApplication.convertDpToPixel(ctx, 288);
        setContentView(View.inflate(ctx, R.layout.dialog_simple_message, null), layoutParams);

        setCancelable(!forceLogout);
        setCanceledOnTouchOutside(!forceLogout);

        //標題
        tvErrorTitle = findViewById(R.id.tvErrorTitle);

        //內容
        tvErrorMessage = findViewById(R.id.tvErrorMessage);
        tvErrorMessage.setText(message);

        //確認
        btnConfirm = findViewById(R.id.btnConfirm);
        // The button does not dismiss by itself here, so the supplied listener has to close the
        // dialog; this constructor also leaves the title text as the layout defines it.
        btnConfirm.setOnClickListener(onConfirmClickListener);

        Window window = SimpleMessageDialog.this.getWindow();
        if (window != null) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            window.setDimAmount(0.5f);
        }
    }

    public void setListener(SimpleMessageDialog.OnDialogClickListener listener) {
        this.listener = listener;
    }

    public void setDialogValue(String message, boolean forceLogout) {
        //內容
        if (message == null || message.isEmpty()) {
            tvErrorMessage.setText(ctx.getString(R.string.ku_all_error_message));
        } else {
            tvErrorMessage.setText(Html.fromHtml(message));
        }
        this.forceLogout = forceLogout;
        this.setCancelable(!forceLogout);
        this.setCanceledOnTouchOutside(!forceLogout);
    }

    public void setMultiLineGravity(int gravity) {
        // Posted so it runs after layout, when getLineCount reflects the wrapped text; a message
        // that fits on one line keeps the layout's gravity.
        tvErrorMessage.post(new Runnable() {
            @Override
            public void run() {
                if (tvErrorMessage.getLineCount() > 1) {
                    tvErrorMessage.setGravity(gravity);
                }
            }
        });
    }

    public void setWidth(float widthRatio) {
        LinearLayout ll_dialog_simple = findViewById(R.id.ll_dialog_simple);
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) ll_dialog_simple.getLayoutParams();
        // widthRatio is a fraction of the screen width; e.g. 0.8 on a 1080px-wide screen gives
        // 864px. The cast requires the root's parent to be a FrameLayout.
        layoutParams.width = (int) (getContext().getResources().getDisplayMetrics().widthPixels * widthRatio);
        ll_dialog_simple.setLayoutParams(layoutParams);
    }

    public void setDialogValue(CharSequence message, boolean forceLogout) {
        //內容
        if (message == null) {
            tvErrorMessage.setText(ctx.getString(R.string.ku_all_error_message));
        } else {
            tvErrorMessage.setText(message);
        }
        this.forceLogout = forceLogout;
        this.setCancelable(!forceLogout);
        this.setCanceledOnTouchOutside(!forceLogout);
    }

    public void setBtnConfirmText(int resId) {
        btnConfirm.setText(resId);
    }

    public void setBtnConfirmText(String text) {
        btnConfirm.setText(text);
    }

    public void setAutoFrameVisible(int resId) {
        // Swaps the normal layout for the auto frame; a tap anywhere on the transparent root
        // dismisses the dialog without calling the listener.
        llSimpleDialogLayout.setVisibility(View.GONE);
        llSimpleDialogAutoFrame.setVisibility(View.VISIBLE);
        tvSimpleDialogContent.setText(resId);
        rootView.setBackgroundColor(Color.TRANSPARENT);
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SimpleMessageDialog.this.dismiss();
            }
        });
    }

    public void setAutoFrameVisible(String message) {
        llSimpleDialogLayout.setVisibility(View.GONE);
        llSimpleDialogAutoFrame.setVisibility(View.VISIBLE);
        tvSimpleDialogContent.setText(message);
        rootView.setBackgroundColor(Color.TRANSPARENT);
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SimpleMessageDialog.this.dismiss();
            }
        });
    }

    public void setMaxLines(int maxLines) {
        // Uniform auto-size lets the text shrink so the message fits within maxLines.
        TextViewCompat.setAutoSizeTextTypeWithDefaults(tvErrorMessage, TextViewCompat.AUTO_SIZE_TEXT_TYPE_UNIFORM);
        tvErrorMessage.setMaxLines(maxLines);
    }

    public void setAutoDismissTime(Long delayMillis) {
        // The daemon timer fires on a background thread, so the task switches to the UI thread
        // through the Activity; ctx must therefore be an Activity. After delayMillis it reports
        // the current forceLogout to the listener and then dismisses.
        final Timer timer = new Timer(true);
        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                ((Activity) ctx).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onDialogClick(forceLogout);
                        }
                        SimpleMessageDialog.this.dismiss();
                    }
                });
            }
        };
        timer.schedule(timerTask, delayMillis);
    }

    @Override
    public void onDetachedFromWindow() {
        // The callback runs after the framework's detach handling and receives this dialog.
        super.onDetachedFromWindow();
        if (onDetachedFromWindowListener != null) {
            onDetachedFromWindowListener.call(this);
        }
    }

    public void setOnDetachedFromWindowListener(Function<SimpleMessageDialog> onDetachedFromWindowListener) {
        this.onDetachedFromWindowListener = onDetachedFromWindowListener;
    }

    public OnDialogClickListener getConfirmListener() {
        return this.listener;
    }

    public Function<SimpleMessageDialog> getOnDetachedFromWindowListener() {
        return this.onDetachedFromWindowListener;
    }

    public boolean isContextEquals(Context ctx) {
        return this.ctx == ctx;
    }

    @Override
    public void setCancelable(boolean isCancelable) {
        // Forwards to Dialog, then records the value for isCancelable().
        super.setCancelable(isCancelable);
        this.isCancelable = isCancelable;
    }

    @Override
    public void setCanceledOnTouchOutside(boolean isCancelOnTouchOutside) {
        super.setCanceledOnTouchOutside(isCancelOnTouchOutside);
        this.isCancelOnTouchOutside = isCancelOnTouchOutside;
    }

    public boolean isCancelable() {
        return this.isCancelable;
    }

    public boolean isCancelOnTouchOutside() {
        return this.isCancelOnTouchOutside;
    }

    public boolean isForceLogout() {
        return forceLogout;
    }
}
