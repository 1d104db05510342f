/*
 * Controls a verification panel that is an already-inflated view inside another layout rather than
 * a window: show and dismiss only toggle its visibility between VISIBLE and GONE. The constructor
 * looks up the error label, identity field and account-name label, sends the identity field's
 * focus changes to a KeyboardShowListener, and makes the close icon clear the field and hide the
 * panel.
 */
package net.ku.ku.dialog;

import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import net.ku.ku.R;
import net.ku.ku.util.android.KeyboardShowListener;

public class VerifyAccountDialogView {
    private Context context;
    public View dialog;
    private TextView tvError;
    private EditText edtIDName;
    private TextView tvAccountName;
    private KeyboardShowListener keyboardShowListener = new KeyboardShowListener();

    public VerifyAccountDialogView(Context context, View view) {
        this.context = context;
        dialog = view;
        tvError = view.findViewById(R.id.tvError);
        edtIDName = view.findViewById(R.id.edtIDName);
        edtIDName.setOnFocusChangeListener(keyboardShowListener);
        tvAccountName = view.findViewById(R.id.tvAccountName);
        view.findViewById(R.id.imgClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing first means a reopened panel starts with an empty identity field.
                edtIDName.setText("");
                dismiss();
            }
        });
    }

    public void show() {
        dialog.setVisibility(View.VISIBLE);
    }

    public void dismiss() {
        dialog.setVisibility(View.GONE);
    }

    public void setTvAccountNameText(String text) {
        tvAccountName.setText(text);
    }

    /**
     * Fills the field with the given identity and disables it, greying text and background so it
     * reads as fixed; getInputText then returns this value.
     */
    public void setMaskIdentity(String identity) {
        edtIDName.setEnabled(false);
        edtIDName.setText(identity);
        edtIDName.setTextColor(ContextCompat.getColor(context,R.color.color_878787));
        edtIDName.setBackgroundColor(ContextCompat.getColor(context,R.color.color_bebebe));
    }

    public void clearEdtIDName() {
        edtIDName.setText("");
    }

    public String getInputText() {
        return edtIDName.getText().toString();
    }

    public TextView getTvError() {
        return tvError;
    }
}
