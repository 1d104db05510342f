/*
 * Shows a settings dialog with a mute toggle and a two-way confirm option. The constructor
 * inflates the layout, dims the screen behind it, wires the click listeners and preselects the
 * "use" choice. After that, onClick routes each tap by view id. State lives only in the views'
 * selected flags and in isMute, and nothing here saves or reports it.
 */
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
        // getWindow can be null, and dimming is skipped in that case rather than failing.
        if (dialogWindow != null) {
            dialogWindow.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            dialogWindow.setDimAmount(0.5f);
        }
        // Both back-press and tapping outside close the dialog without going through
        // rlDialogClose.
        setCanceledOnTouchOutside(true);
        setCancelable(true);

        rlDialogClose = findViewById(R.id.rlDialogClose);
        rlDialogClose.setOnClickListener(this);

        seekBarVolume = findViewById(R.id.seekBarVolume);

        rlUseConfirm = findViewById(R.id.rlUseConfirm);
        rlUseConfirm.setOnClickListener(this);

        rlNotUseConfirm = findViewById(R.id.rlNotUseConfirm);
        rlNotUseConfirm.setOnClickListener(this);

        imgIsMute = findViewById(R.id.imgIsMute);
        imgIsMute.setOnClickListener(this);

        imgUseConfirm = findViewById(R.id.imgUseConfirm);
        imgNotUseConfirm = findViewById(R.id.imgNotUseConfirm);

        tvUseConfirmContent = findViewById(R.id.tvUseConfirmContent);
        tvUseConfirmContent.setText(Html.fromHtml(context.getString(R.string.lg_setting_use_confirm_content)));

        tvNotUseConfirmContent = findViewById(R.id.tvNotUseConfirmContent);
        tvNotUseConfirmContent.setText(Html.fromHtml(context.getString(R.string.lg_setting_not_use_confirm_content)));

        btnConfirmChange = findViewById(R.id.btnConfirm);

        // Starts with exactly one option selected, the same one-of-two rule that changeSelect
        // keeps afterwards.
        imgUseConfirm.setSelected(true);
        imgNotUseConfirm.setSelected(false);
    }

    @Override
    public void onClick(View view) {
        // Only views registered with this listener in the constructor reach this switch. Any other
        // id falls through with no effect.
        switch (view.getId()) {
            case R.id.rlDialogClose:
                dismiss();
                break;

            // Both option rows share changeSelect, which tells them apart by id.
            case R.id.rlUseConfirm:
                changeSelect(view);
                break;

            case R.id.rlNotUseConfirm:
                changeSelect(view);
                break;

            // isMute starts false, so the first tap turns it true and shows the mute icon, and the
            // second tap shows the sound icon. The icon before any tap comes from the layout.
            case R.id.imgIsMute:
                isMute = !isMute;
                if (isMute) {
                    imgIsMute.setImageResource(R.drawable.lg_svg_ic_icon_mute);
                } else {
                    imgIsMute.setImageResource(R.drawable.lg_svg_ic_icon_sound);
                }
                break;
        }
    }

    /**
     * Clears both marks, then sets one, so exactly one option is selected like a radio pair. Any
     * view other than rlUseConfirm selects the "not use" option.
     */
    private void changeSelect(View view) {
        imgUseConfirm.setSelected(false);
        imgNotUseConfirm.setSelected(false);

        if (view.getId() == R.id.rlUseConfirm) {
            imgUseConfirm.setSelected(true);
        } else {
            imgNotUseConfirm.setSelected(true);
        }
    }
}
