/*
 * Shows a loading popup with the ts_loading drawable drawn by Glide; neither touches nor the back
 * key close it, so code must dismiss it.
 */
package net.ku.ku.module.ts.dialog;

import android.app.Dialog;
import android.content.Context;

import androidx.appcompat.widget.AppCompatImageView;

import com.bumptech.glide.Glide;

import net.ku.ku.R;

public class TSLoadingDialog extends Dialog {

    public TSLoadingDialog(Context context) {
        super(context, R.style.defaultDialogStyle);
        setContentView(R.layout.ts_dialog_loading);

        AppCompatImageView imgTsLoading = findViewById(R.id.imgTsLoading);
        Glide
                .with(context)
                .load(R.drawable.ts_loading)
                .into(imgTsLoading);

        setCanceledOnTouchOutside(false);
        setCancelable(false);
    }

}
