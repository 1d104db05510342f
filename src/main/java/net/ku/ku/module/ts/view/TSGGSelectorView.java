/*
 * Wraps an existing view holding a message text and cancel and confirm buttons, without being a
 * View itself. The constructor looks up those children and registers itself on both buttons, and
 * onClick forwards each press to the matching ViewListener method.
 */
package net.ku.ku.module.ts.view;

import android.text.Html;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;

import net.ku.ku.R;

public class TSGGSelectorView implements View.OnClickListener {

    private AppCompatTextView tvTsSelectorMessage;
    private ViewListener listener;

    public interface ViewListener {
        void doSelectorConfirm();
        void doSelectorCancel();
    }

    public TSGGSelectorView(View view, ViewListener listener) {
        this.listener = listener;

        tvTsSelectorMessage = view.findViewById(R.id.tvTsSelectorMessage);
        view.findViewById(R.id.btnTsSelectorCancel).setOnClickListener(this);
        view.findViewById(R.id.btnTsSelectorConfirm).setOnClickListener(this);
    }

    public void setSelectorMessage(String message) {
        // The message is parsed as HTML, so markup in it shows as styled text rather than literal
        // tags.
        tvTsSelectorMessage.setText(Html.fromHtml(message));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnTsSelectorCancel:
                // With no listener set, a button press is ignored.
                if (listener == null) return;
                listener.doSelectorCancel();
                break;
            case R.id.btnTsSelectorConfirm:
                if (listener == null) return;
                listener.doSelectorConfirm();
                break;
        }
    }
}
