package net.ku.ku.module.lg.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;

import net.ku.ku.R;

public class LGBaseSettingDialog extends Dialog implements View.OnClickListener {
    private Context context;
    private boolean isMute = false; //true 是慧音 false 開聲音
    private RelativeLayout rlDialogClose;
    private SeekBar seekBarVolume;
    private RelativeLayout rlUseConfirm; //使用確認聲音
    private RelativeLayout rlNotUseConfirm; //不使用確認聲音
    private AppCompatImageView imgIsMute;
    private AppCompatImageView imgUseConfirm;
    private AppCompatImageView imgNotUseConfirm;
    private TextView tvUseConfirmContent;
    private TextView tvNotUseConfirmContent;
    private Button btnConfirmChange;

    public LGBaseSettingDialog(Context context) {
        super(context, R.style.defaultDialogStyle);
        this.context = context;
        setContentView(R.layout.lg_dialog_base_setting);
        Window dialogWindow = getWindow();
        if (dialogWindow != null) {
            dialogWindow.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            dialogWindow.setDimAmount(0.5f);
        }
        setCanceledOnTouchOutside(true);
        setCancelable(true);

        rlDialogClose = findViewById(R.ViewIds.rlDialogClose);
        rlDialogClose.setOnClickListener(this);

        seekBarVolume = findViewById(R.ViewIds.seekBarVolume);

        rlUseConfirm = findViewById(R.ViewIds.rlUseConfirm);
        rlUseConfirm.setOnClickListener(this);

        rlNotUseConfirm = findViewById(R.ViewIds.rlNotUseConfirm);
        rlNotUseConfirm.setOnClickListener(this);

        imgIsMute = findViewById(R.ViewIds.imgIsMute);
        imgIsMute.setOnClickListener(this);

        imgUseConfirm = findViewById(R.ViewIds.imgUseConfirm);
        imgNotUseConfirm = findViewById(R.ViewIds.imgNotUseConfirm);

        tvUseConfirmContent = findViewById(R.ViewIds.tvUseConfirmContent);
        tvUseConfirmContent.setText(Html.fromHtml(context.getString(R.string.lg_setting_use_confirm_content)));

        tvNotUseConfirmContent = findViewById(R.ViewIds.tvNotUseConfirmContent);
        tvNotUseConfirmContent.setText(Html.fromHtml(context.getString(R.string.lg_setting_not_use_confirm_content)));

        btnConfirmChange = findViewById(R.ViewIds.btnConfirm);

        imgUseConfirm.setSelected(true);
        imgNotUseConfirm.setSelected(false);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.ViewIds.rlDialogClose:
                dismiss();
                break;

            case R.ViewIds.rlUseConfirm:
                changeSelect(view);
                break;

            case R.ViewIds.rlNotUseConfirm:
                changeSelect(view);
                break;

            case R.ViewIds.imgIsMute:
                isMute = !isMute;
                if (isMute) {
                    imgIsMute.setImageResource(R.drawable.lg_svg_ic_icon_mute);
                } else {
                    imgIsMute.setImageResource(R.drawable.lg_svg_ic_icon_sound);
                }
                break;
        }
    }

    private void changeSelect(View view) {
        imgUseConfirm.setSelected(false);
        imgNotUseConfirm.setSelected(false);

        if (view.getId() == R.ViewIds.rlUseConfirm) {
            imgUseConfirm.setSelected(true);
        } else {
            imgNotUseConfirm.setSelected(true);
        }
    }
}
