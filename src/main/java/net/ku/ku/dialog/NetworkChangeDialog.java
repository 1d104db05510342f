/*
 * Shows a non-cancelable dialog while the network is down and polls for connectivity. show()
 * resets the dialog to a loading state with a transparent background, a visible spinner and a
 * hidden message panel, then checkNetwork() starts a 10-second CountDownTimer with a 3-second
 * interval. A tick that finds Config.isConnected() true dismisses the dialog and calls the
 * listener's onConnected. If the timer runs out first, the dialog switches to a dimmed background
 * with the message panel, whose confirm button dismisses it. dismiss() cancels the timer, so no
 * later tick or finish runs after the dialog closes.
 */
package net.ku.ku.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.CountDownTimer;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;

import net.ku.ku.AppApplication;
import net.ku.ku.R;
import net.ku.ku.activity.login.LoginActivity;
import net.ku.ku.value.Config;
import net.ku.ku.value.Constant;

public class NetworkChangeDialog extends Dialog implements View.OnClickListener {
    private Context ctx;

    private RelativeLayout rlBackground;
    private LinearLayout llNetwork;
    private ImageView imgLoading;
    /**
     * Holds the timer started by the latest checkNetwork call; dismiss cancels this one.
     */
    private CountDownTimer countDownTimer;
    private DialogListener listener;

    public interface DialogListener {
        void onConnected();
    }

    public NetworkChangeDialog(@NonNull Context ctx, @NonNull DialogListener dialogListener) {
        super(ctx, R.style.networkDialogStyle);
        setContentView(View.inflate(ctx, R.layout.dialog_network, null));
        setCancelable(false);
        setCanceledOnTouchOutside(false);

        this.ctx = ctx;
        rlBackground = findViewById(R.id.rlBackground);
        llNetwork = findViewById(R.id.llNetwork);
        imgLoading = findViewById(R.id.imgLoading);
        Glide.with(ctx).load(R.drawable.new_loading).into(imgLoading);

        findViewById(R.id.btnConfirm).setOnClickListener(this);

        {
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // The panel width is the smaller of 288dp and 70% of the screen width; e.g. on a
            // 360px-wide screen at density 1, min(288, 252) gives 252px.
            int fixedWidth = AppApplication.convertDpToPixel(getContext(), 288);
            float percentWidth = AppApplication.applicationContext.getResources().getDisplayMetrics().widthPixels * 0.7f;
            layoutParams.width = (int) Math.min(fixedWidth, percentWidth);
            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            llNetwork.setLayoutParams(layoutParams);
        }

        this.listener = dialogListener;
    }

    public void checkNetwork() {
        // Total 10 seconds, checked about every 3 seconds, so a connection is noticed within about
        // 3 seconds of coming back.
        countDownTimer = new CountDownTimer(10 * 1000, 3 * 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                try {
                    if (Config.isConnected()) {
                        // dismiss also cancels this timer, so after a successful check there are
                        // no further ticks and onFinish does not run.
                        dismiss();

                        if (listener != null) {
                            listener.onConnected();
                        }
                    }
                } catch (Exception e) {
                    // Errors from the check are logged and swallowed, so the timer keeps running
                    // until it finishes.
                    Constant.LOGGER.error("checkNetwork onTick error : " + e);
                }
            }

            @Override
            public void onFinish() {
                // Reached only if no tick saw a connection: the spinner is hidden and the message
                // panel appears over a dim background.
                rlBackground.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.color_64000000));
                llNetwork.setVisibility(View.VISIBLE);
                imgLoading.setVisibility(View.INVISIBLE);
            }
        }.start();
    }

    @Override
    public void show() {
        super.show();
        // Reset to the loading state on every show, because an earlier showing may have ended in
        // the failure state.
        llNetwork.setVisibility(View.INVISIBLE);
        imgLoading.setVisibility(View.VISIBLE);
        rlBackground.setBackgroundColor(Color.TRANSPARENT);

        // The shadow covers the screen only when the owning context is a LoginActivity.
        if (this.ctx instanceof LoginActivity) {
            findViewById(R.id.vShadow).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.vShadow).setVisibility(View.GONE);
        }

        checkNetwork();
    }

    @Override
    public void dismiss() {
        super.dismiss();
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnConfirm:
                // A manual dismiss also stops polling, and onConnected is not called in that case.
                this.dismiss();
                break;
        }
    }
}
