/*
 * Builds a popup inflated from window_suggestion that spans the parent's width, sizes to its
 * content and hosts a vertical RecyclerView. Callers supply rows through setAdapter. The popup
 * takes no focus and does not close on outside touches. Its input modes mark the keyboard as
 * needed and keep it visible while the list shows.
 */
package net.ku.ku.util.android;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import net.ku.ku.R;

public class KuListPopWindow extends PopupWindow {
    public KuListPopWindow(Context context) {
        super(context);
        init(context);
    }

    RecyclerView recyclerView;

    void init(Context context) {
        View view = View.inflate(context, R.layout.window_suggestion, null);
        setContentView(view);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setOutsideTouchable(false);
        // Without focus, key input keeps going to the underlying window rather than to the popup.
        setFocusable(false);

        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);

        setBackgroundDrawable(null);

        recyclerView = view.findViewById(R.id.window_suggestion_recycleview);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
    }

    /**
     * The adapter is dropped silently if the RecyclerView was not found in the inflated layout.
     */
    public void setAdapter(RecyclerView.Adapter adapter) {
        if (recyclerView != null) recyclerView.setAdapter(adapter);
    }


    public RecyclerView getRecyclerView() {
        return recyclerView;
    }
}
