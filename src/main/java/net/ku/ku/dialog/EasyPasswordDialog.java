/*
 * Drives a four-digit quick-login password setup on a full-screen dialog. A three-column number
 * pad feeds digits into a StringBuilder and four slot views, and the current length decides
 * whether the confirm and cancel buttons are enabled. Setup takes two passes: the first confirm
 * stores the code and asks again, and the second confirm compares the new entry against it and
 * reports a match to OnConfirmListener. dismiss() resets slots, builder, stored code and tip text,
 * so the same instance starts over when shown again.
 */
package net.ku.ku.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import net.ku.ku.R;
import net.ku.ku.activity.member.EasyPasswordAdapter;

public class EasyPasswordDialog extends Dialog implements View.OnClickListener {
    private TextView tvTip;
    private TextView tvPWD1;
    private TextView tvPWD2;
    private TextView tvPWD3;
    private TextView tvPWD4;
    private Button btnCancel;
    private Button btnConfirm;
    private OnConfirmListener listener;
    /**
     * Digits typed so far, at most four, kept in step with the four slot views.
     */
    private StringBuilder easyPassword = new StringBuilder();
    /**
     * Null until the first pass is confirmed; from then on it holds that code until dismissal.
     */
    private String lastSetPassword = null;
    private View.OnClickListener closeListener;

    public EasyPasswordDialog(Context context, OnConfirmListener listener) {
        super(context, R.style.AppTheme_FullScreenDimDialog);
        setContentView(R.layout.dialog_digital);

        this.listener = listener;

        setCanceledOnTouchOutside(false);
        Window window = getWindow();
        if (window != null) {
            WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
            lp.copyFrom(window.getAttributes());
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.MATCH_PARENT;
            window.setAttributes(lp);
        }

        tvTip = findViewById(R.id.tvTip);
        tvPWD1 = findViewById(R.id.tvPWD1);
        tvPWD2 = findViewById(R.id.tvPWD2);
        tvPWD3 = findViewById(R.id.tvPWD3);
        tvPWD4 = findViewById(R.id.tvPWD4);

        findViewById(R.id.llDialogClose).setOnClickListener(EasyPasswordDialog.this);

        btnCancel = findViewById(R.id.btnCancel);
        btnCancel.setOnClickListener(this);
        // Both buttons start disabled and only the key handler re-enables them.
        btnCancel.setEnabled(false);

        btnConfirm = findViewById(R.id.btnConfirm);
        btnConfirm.setOnClickListener(this);
        btnConfirm.setEnabled(false);

        RecyclerView rvNumberKey = findViewById(R.id.rvNumberKey);
        rvNumberKey.setHasFixedSize(true);

        // The grid cannot scroll, so the whole keypad stays fixed in place.
        rvNumberKey.setLayoutManager(new GridLayoutManager(context, 3) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        });

        EasyPasswordAdapter adapter = new EasyPasswordAdapter(new EasyPasswordAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(String item) {
                int curPwdLen = easyPassword.length();
                // An empty item acts as a delete. It removes the last digit, disables both buttons
                // and drops curPwdLen to the index of the slot just emptied, so the switch below
                // blanks that slot. E.g. with "123" the builder becomes "12" and tvPWD3 is
                // cleared.
                if (item.isEmpty() && curPwdLen > 0) {
                    curPwdLen = (--curPwdLen) >= 0 ? curPwdLen : 0;
                    easyPassword.delete(easyPassword.length() - 1, easyPassword.length());
                    btnConfirm.setTextColor(ContextCompat.getColor(getContext(), R.color.color_C6C6C9));
                    btnConfirm.setEnabled(false);
                    btnCancel.setTextColor(ContextCompat.getColor(getContext(), R.color.color_C6C6C9));
                    btnCancel.setEnabled(false);
                }

                int resId = item.isEmpty() ? R.drawable.txt_easy_password_gray_background : R.drawable.txt_easy_password_black_background;
                // With four digits already present no case matches, so further digits are ignored;
                // an empty item at length 0 only re-blanks the first slot.
                switch (curPwdLen) {
                    case 0:
                        tvPWD1.setText(item);
                        tvPWD1.setBackgroundResource(resId);
                        easyPassword.append(item);
                        break;
                    case 1:
                        tvPWD2.setText(item);
                        tvPWD2.setBackgroundResource(resId);
                        easyPassword.append(item);
                        break;
                    case 2:
                        tvPWD3.setText(item);
                        tvPWD3.setBackgroundResource(resId);
                        easyPassword.append(item);
                        break;
                    case 3:
                        tvPWD4.setText(item);
                        tvPWD4.setBackgroundResource(resId);
                        easyPassword.append(item);
                        break;
                }

                int passwordLen = easyPassword.length();
                // Confirm turns on only at exactly four digits, while cancel turns on as soon as
                // one digit exists; after deleting from "12" to "1", cancel is re-enabled but
                // confirm stays off.
                if (4 == passwordLen) {
                    btnConfirm.setTextColor(ContextCompat.getColor(context, R.color.color_2782d7));
                    btnConfirm.setEnabled(true);
                }

                if (passwordLen > 0) {
                    btnCancel.setTextColor(ContextCompat.getColor(context, R.color.color_ff8300));
                    btnCancel.setEnabled(true);
                }
            }
        });
        adapter.setDeleteable(true);
        rvNumberKey.setAdapter(adapter);
    }

    /**
     * Resets views and buttons only; callers must also empty easyPassword.
     */
    private void clear() {
        tvPWD1.setText("");
        tvPWD1.setBackgroundResource(R.drawable.txt_easy_password_gray_background);
        tvPWD2.setText("");
        tvPWD2.setBackgroundResource(R.drawable.txt_easy_password_gray_background);
        tvPWD3.setText("");
        tvPWD3.setBackgroundResource(R.drawable.txt_easy_password_gray_background);
        tvPWD4.setText("");
        tvPWD4.setBackgroundResource(R.drawable.txt_easy_password_gray_background);

        btnConfirm.setTextColor(ContextCompat.getColor(getContext(), R.color.color_C6C6C9));
        btnConfirm.setEnabled(false);
        btnCancel.setTextColor(ContextCompat.getColor(getContext(), R.color.color_C6C6C9));
        btnCancel.setEnabled(false);
    }

    @Override
    public void dismiss() {
        super.dismiss();
        clear();//重置dialog顯示畫面
        tvTip.setText(R.string.easy_password_setting_msg);//重置為第一次被呼叫的情況
        easyPassword.delete(0, easyPassword.length());//清空數字鍵盤顯示之密碼內容
        lastSetPassword = null;//重置第一次確認之密碼
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.btnConfirm) {
            if (lastSetPassword == null) {
                lastSetPassword = easyPassword.toString();
                easyPassword.delete(0, easyPassword.length());
                clear();
                tvTip.setText(R.string.easy_password_setting_msg_again);
                tvTip.setTextColor(getContext().getResources().getColor(R.color.color_C6C6C9));
            } else if (easyPassword.toString().equals(lastSetPassword)) {
                // The dialog does not dismiss itself on a match; the listener receives it so it
                // can close it.
                listener.onConfirmPwdCorrect(this, lastSetPassword);
            } else {
                // On a mismatch lastSetPassword is kept, so the user only repeats the second
                // entry.
                clear();
                easyPassword.delete(0, easyPassword.length());
                tvTip.setText(R.string.quickLoginSetting_pwd_confirm_errorr);
                tvTip.setTextColor(getContext().getResources().getColor(R.color.color_FF3B30));
            }
        } else if (id == R.id.btnCancel) {
            // Clears the current entry but keeps any code stored from the first pass.
            clear();
            easyPassword.delete(0, easyPassword.length());
        } else if (id == R.id.llDialogClose) {
            if (this.closeListener != null) {
                this.closeListener.onClick(view);
            }
            this.dismiss();
        }
    }

    public void setCloseListener(View.OnClickListener listener) {
        this.closeListener = listener;
    }

    public void setConfirmClickable(boolean b) {
        // Sets only the clickable flag, apart from the enabled state managed during entry.
        btnConfirm.setClickable(b);
    }

    public interface OnConfirmListener {
        void onConfirmPwdCorrect(EasyPasswordDialog dlg, String password);
    }
}
