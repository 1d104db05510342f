/*
 * Shows a record-detail dialog whose table is built in the constructor by inflating a row layout
 * fifteen times and appending each row to llTable.
 */
package net.ku.ku.module.lg.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.ku.ku.R;

public class LGRecordDialog extends Dialog {
    private Context context;

    public LGRecordDialog(Context context) {
        super(context);
        this.context = context;
        setContentView(R.layout.lg_dialog_record_detail);

        LinearLayout llTable = findViewById(R.id.llTable);

        for (int i=0;i<15;i++) {
            // With a null parent, the row root's layout_ attributes are ignored, so addView gives
            // it LinearLayout default params.
            ViewGroup group = (ViewGroup)getLayoutInflater().inflate(R.layout.lg_layout_record_table, null);
            TextView tvA = group.findViewById(R.id.tvA);

            TextView tvB = group.findViewById(R.id.tvB);
            TextView tvC = group.findViewById(R.id.tvC);
            TextView tvD = group.findViewById(R.id.tvD);
            TextView tvE = group.findViewById(R.id.tvE);

            llTable.addView(group);
        }
    }
}
