/*
 * Shows a non-cancelable loading dialog whose animated image is loaded with Glide, and decides on
 * each show whether the shadow view covers the screen. The shadow is shown when the owning context
 * is a BaseActivity whose current fragment is a LoginFragmentKt, or when useLoadingMask() was
 * called before show(). When the dialog leaves its window, the optional callback receives the
 * dialog and the mask flag is cleared, so one mask request covers one showing.
 */
package net.ku.ku.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import net.ku.ku.R;
import net.ku.ku.activity.login.fragment.LoginFragmentKt;
import net.ku.ku.base.BaseActivity;
import net.ku.ku.util.common.Function;

public class LoadingDialog extends Dialog {

    private Context ctx;
    private Function<LoadingDialog> onDetachedFromWindowListener;
    /**
     * Set by useLoadingMask() and cleared in onDetachedFromWindow; only show() reads it.
     */
    private boolean useLoadingMask = false;

    public LoadingDialog(Context ctx) {
        super(ctx, R.style.networkDialogStyle);
        this.ctx = ctx;
        setContentView(R.layout.dialog_new_loading);
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        ImageView imgLoading = findViewById(R.id.imgLoading);
        Glide.with(ctx).load(R.drawable.new_loading).into(imgLoading);
    }

    @Override
    public void show() {
        View vShadow = findViewById(R.id.vShadow);

        //過場遮罩狀態
        if ((ctx instanceof BaseActivity && (((BaseActivity) ctx).getCurrentFragment() instanceof LoginFragmentKt)) || useLoadingMask) {
            vShadow.setVisibility(View.VISIBLE);
        } else {
            vShadow.setVisibility(View.GONE);
        }
        super.show();
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (onDetachedFromWindowListener != null) {
            onDetachedFromWindowListener.call(this);
        }
        // Cleared after the callback has run, so a mask requested for one showing does not carry
        // into the next.
        this.useLoadingMask = false;
    }

    public void setOnDetachedFromWindowListener(Function<LoadingDialog> onDetachedFromWindowListener) {
        this.onDetachedFromWindowListener = onDetachedFromWindowListener;
    }

    /**
     * Compares references, so this is true only for the same Context instance.
     */
    public boolean isContextEquals(Context ctx) {
        return this.ctx == ctx;
    }

    public void useLoadingMask() {
        this.useLoadingMask = true;
    }
}
