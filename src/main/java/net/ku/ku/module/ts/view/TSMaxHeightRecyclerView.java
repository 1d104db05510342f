/*
 * A RecyclerView whose height is capped by a dimension resource. On each measure pass the given
 * height spec is replaced by AT_MOST that value, so the list grows with its content up to the cap.
 */
package net.ku.ku.module.ts.view;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import net.ku.ku.R;

public class TSMaxHeightRecyclerView extends RecyclerView {
    private Context context;

    public TSMaxHeightRecyclerView(@NonNull Context context) {
        super(context);
        init(context);
    }

    public TSMaxHeightRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public TSMaxHeightRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context){
        // Kept so that onMeasure can read the dimension resource.
        this.context = context;
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        Resources r = context.getResources();
        int height = (int) r.getDimension(R.dimen.game_info_dialog_multi_recycle_height);
        // The incoming heightSpec is ignored, so only the resource value limits the height.
        super.onMeasure(widthSpec, MeasureSpec.makeMeasureSpec(height, MeasureSpec.AT_MOST));
    }
}
