/*
 * Turns a RecyclerView into a six-column on-screen keypad that edits one bound TextView. An
 * ordinary key appends its text when released. A held Backspace runs a background loop that posts
 * shortened text to a Handler on the UI thread, and isStop and mHandler are the state shared
 * between the touch callback and that loop. bindView ties the keypad's visibility to the
 * TextView's focus, bindScroll chooses the scroll container, and onDraw keeps that container
 * scrolled toward the keypad. bindView should run before any key is pressed, since both key paths
 * edit the bound TextView.
 */
package net.ku.ku.module.ts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import net.ku.ku.AppApplication;
import net.ku.ku.R;
import net.ku.ku.module.ts.adapter.TSCalculatorKeyboardAdapter;
import net.ku.ku.module.ts.util.TSCalculatorKeyboardDecoration;

public class TSCalculatorKeyboardView extends RecyclerView {

    protected TextView textView;
    protected ScrollViewWrapper scrollViewWrapper;
    protected Rect hintRect = new Rect();

    public TSCalculatorKeyboardView(Context context) {
        super(context);
    }

    public TSCalculatorKeyboardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TSCalculatorKeyboardView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Setup happens only when the view is inflated from XML. A keypad built in code gets no layout
     * manager, adapter or decoration.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        setFocusableInTouchMode(true);
        setHasFixedSize(true);
        setLayoutManager(new GridLayoutManager(getContext(), 6));
        setAdapter(new TSCalculatorKeyboardAdapter(new TSCalculatorKeyboardAdapter.OnItemTouchListener() {
            @Override
            public void onItemTouch(final String key, MotionEvent motionEvent) {
                // 首先处理delete键
                switch (key) {
                    // Backspace works only on press and release. ACTION_DOWN starts a worker
                    // thread that deletes one character every 200 ms. ACTION_UP or ACTION_CANCEL
                    // clears isStop so that worker ends after its next pass.
                    case "Backspace":
                        switch (motionEvent.getAction()) {
                            case MotionEvent.ACTION_DOWN:
                                // Despite its name, isStop being true means keep deleting, and the
                                // worker loop exits once it turns false.
                                isStop = true;
                                // A new Handler is made on every press. Because it is created in
                                // the touch callback on the UI thread, it binds to that thread's
                                // Looper, so setText runs where views may be changed.
                                mHandler = getHandler(TSCalculatorKeyboardView.this.textView);
                                // 按住时每200ms删除一个字符，直到松开或内容为空
                                new Thread() {
                                    public void run() {
                                        try {
                                            // Trace of a tap released at 100 ms: the loop sleeps
                                            // until 200 ms, removes one character (e.g. "1234"
                                            // becomes "123"), sees isStop false and stops. Holding
                                            // the key for one second removes about five
                                            // characters.
                                            while (true) {
                                                Thread.sleep(200);
                                                String oldText = TSCalculatorKeyboardView.this.textView.getText().toString();
                                                if (oldText.length() == 0) {
                                                    break;
                                                }
                                                String newText = oldText.substring(0, oldText.length() - 1);

                                                Message m = mHandler.obtainMessage();
                                                m.obj = newText;
                                                m.sendToTarget();

                                                if (!isStop) {
                                                    break;
                                                }
                                            }

                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }.start();
                                break;
                            case MotionEvent.ACTION_UP:
                            case MotionEvent.ACTION_CANCEL:
                                isStop = false;
                                break;
                        }
                        break;
                    default:
                        // Other keys act only on ACTION_UP, so ACTION_CANCEL inserts nothing. For
                        // example, text "12" with key "3" becomes "123". If no TextView is bound,
                        // the key is ignored.
                        switch (motionEvent.getAction()) {
                            case MotionEvent.ACTION_UP:
                                if (TSCalculatorKeyboardView.this.textView != null) {
                                    String oldText = TSCalculatorKeyboardView.this.textView.getText().toString();
                                    String newText = oldText + key;
                                    TSCalculatorKeyboardView.this.textView.setText(newText);
                                }
                                break;
                        }
                }
            }
        }));
        addItemDecoration(new TSCalculatorKeyboardDecoration(ContextCompat.getColor(getContext(), R.color.color_2782d7),
                AppApplication.convertDpToPixel(getContext(), 1),
                AppApplication.convertDpToPixel(getContext(), 5)));
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Runs on every draw. getHitRect gives the keypad's bounds in its parent's coordinates,
        // and their top becomes the scroll target. hintRect is reused so that no Rect is allocated
        // per frame.
        getHitRect(hintRect);
        if (scrollViewWrapper != null) {
            scrollViewWrapper.smoothScrollTo(0, hintRect.top);
        }
    }

    private OnFocusChangeListener oldOnFocusChangeListener;

    /**
     * Saves the TextView's earlier focus listener and calls it after the visibility change, so the
     * earlier focus behaviour still runs. Returns this so that binds can be chained.
     */
    public TSCalculatorKeyboardView bindView(TextView textView) {
        this.textView = textView;
        if (textView != null) {
            oldOnFocusChangeListener = textView.getOnFocusChangeListener();

            textView.setClickable(true);
            textView.setFocusableInTouchMode(true);
            textView.setOnFocusChangeListener(new OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    TSCalculatorKeyboardView.this.setVisibility(hasFocus ? View.VISIBLE : View.GONE);
                    if (oldOnFocusChangeListener != null) {
                        oldOnFocusChangeListener.onFocusChange(v, hasFocus);
                    }
                }
            });

            textView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A click while the keypad is hidden shows it and reruns the installed focus
                    // listener with hasFocus true, which also forwards true to the saved listener.
                    // Clicks while the keypad is shown do nothing.
                    if (TSCalculatorKeyboardView.this.getVisibility() == View.GONE) {
                        TSCalculatorKeyboardView.this.setVisibility(View.VISIBLE);
                        TSCalculatorKeyboardView.this.textView.getOnFocusChangeListener().onFocusChange(TSCalculatorKeyboardView.this.textView, true);
                    }
                }
            });
        }

        return this;
    }

    /**
     * Each bindScroll call replaces the wrapper, so only the most recently bound container is
     * scrolled.
     */
    public TSCalculatorKeyboardView bindScroll(ScrollView scrollView) {
        scrollViewWrapper = new ScrollViewWrapper(scrollView);
        return this;
    }

    public TSCalculatorKeyboardView bindScroll(NestedScrollView scrollView) {
        scrollViewWrapper = new ScrollViewWrapper(scrollView);
        return this;
    }

    /**
     * Written by the touch callback on the UI thread and read by the Backspace worker thread.
     */
    private boolean isStop = false;
    private Handler mHandler = null;

    private Handler getHandler(final TextView content) {

        return new Handler() {

            @Override
            public void handleMessage(Message msg) {

                content.setText((String) msg.obj);

                super.handleMessage(msg);
            }

        };
    }

    /**
     * Holds whichever of the two container types was bound, and each constructor sets only one
     * field. smoothScrollTo tries the ScrollView first and does nothing if neither field is set.
     */
    static class ScrollViewWrapper {
        ScrollView scrollView;

        NestedScrollView nestedScrollView;

        ScrollViewWrapper(ScrollView scrollView) {
            this.scrollView = scrollView;
        }

        ScrollViewWrapper(NestedScrollView nestedScrollView) {
            this.nestedScrollView = nestedScrollView;
        }

        void smoothScrollTo(int scrollX, int scrollY) {
            if (scrollView != null) {
                scrollView.smoothScrollTo(scrollX, scrollY);
            } else if (nestedScrollView != null) {
                nestedScrollView.smoothScrollTo(scrollX, scrollY);
            }
        }
    }
}
