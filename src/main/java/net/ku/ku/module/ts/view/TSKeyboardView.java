/*
 * Turns a RecyclerView into a numeric keypad that edits a bound KuKeyboardTextView.
 * onFinishInflate builds the two-row horizontal grid and the adapter, whose touch callback appends
 * a digit on release or deletes for backspace, where a press can start a background thread that
 * keeps posting shortened text to a Handler until release. bindView or bindViewWithoutShowKeyboard
 * has to be called first, because every edit is skipped while the text view is null. Binding
 * routes the text view's focus, and for bindView its clicks, into showing or hiding the keyboard.
 * A shared keyboard list keeps one keyboard visible, and a clip path rounds the drawn corners.
 */
package net.ku.ku.module.ts.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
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

import java.util.List;

import net.ku.ku.AppApplication;
import net.ku.ku.R;
import net.ku.ku.util.KuKeyboardTextView;
import net.ku.ku.util.android.KeyboardDecoration;

/**
 * 自定義RecyclerView實作小鍵盤
 **/
public class TSKeyboardView extends RecyclerView {

    /**
     * Filled with this view's bounds within its parent on each draw, then used as the scroll
     * target when the keyboard becomes visible.
     */
    protected Rect hintRect = new Rect();
    protected KuKeyboardTextView textView;
    protected ScrollViewWrapper scrollViewWrapper;

    /**
     * True while a repeating backspace press is active; the delete thread checks it after each
     * deletion and exits once an up or cancel clears it.
     */
    private boolean isStop = false;
    private boolean isDragOutSide = false;
    /**
     * Set by bindViewWithoutShowKeyboard; it switches backspace to deleting one character per
     * release instead of starting the repeating thread.
     */
    private boolean isSingleDelete = false;
    private Handler mHandler = null;
    /**
     * Screen-coordinate bounds of the backspace key taken at press time, compared by the delete
     * thread with the event's raw coordinates.
     */
    private Rect rect;

    private Path path;
    private RectF rectF;
    /**
     * A 5dp corner radius and a 1dp stroke, shared by the clip path and the KeyboardDecoration.
     */
    private int radius = AppApplication.convertDpToPixel(getContext(), 5);
    private int stroke = AppApplication.convertDpToPixel(getContext(), 1);

    private OnFocusChangeListener oldOnFocusChangeListener;

    private OnClickListener confirmClickListener;

    /**
     * Keyboards that share a screen; when this one gains focus the others in the list are hidden.
     */
    private List<TSKeyboardView> keyboardViewList;
    private OnShowListener showListener;

    public TSKeyboardView(Context context) {
        super(context);
        this.path = new Path();
        this.rectF = new RectF();
    }

    public TSKeyboardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.path = new Path();
        this.rectF = new RectF();
    }

    public TSKeyboardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.path = new Path();
        this.rectF = new RectF();
    }

    public void setConfirmClickListener(OnClickListener confirmClickListener) {
        this.confirmClickListener = confirmClickListener;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // All grid and adapter setup happens here, so the keyboard has to be inflated from layout
        // XML to get its keys.
        this.setFocusableInTouchMode(true);
        this.setHasFixedSize(true);
        // Two spans on a horizontal grid mean two rows, filled column by column.
        GridLayoutManager keyboardLayoutManager = new GridLayoutManager(this.getContext(), 2, RecyclerView.HORIZONTAL, false);

        // the backspace key (position 10) spans both rows
        keyboardLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return position == 10 ? 2 : 1;
            }
        });

        this.setLayoutManager(keyboardLayoutManager);
        this.setAdapter(new TSKeyboardAdapter(new TSKeyboardAdapter.OnItemTouchListener() {
            @Override
            public void onItemTouch(View v, String key, MotionEvent event) {
                switch(key) {
                    case TSKeyboardAdapter.BACKSPACE:
                        int action = event.getAction();
                        switch(action) {
                            case MotionEvent.ACTION_DOWN:
                                // In single-delete mode the press is ignored, and the deletion
                                // happens on release instead.
                                if(isSingleDelete) {
                                    break;
                                } else {
                                    isStop = true;
                                    View view = (View) v.getParent();

                                    int[] location = new int[2];
                                    v.getLocationOnScreen(location);

                                    // Screen coordinates, so the rectangle matches the raw X and Y
                                    // of the touch event.
                                    rect = new Rect(location[0], location[1], location[0] + v.getWidth(), location[1] + v.getHeight());
                                    if(textView != null) {
                                        // The Handler is created on the thread delivering the
                                        // touch, so its messages set the text on that thread
                                        // rather than on the worker.
                                        mHandler = getHandler(textView);
                                        // keep deleting while the key is held down
                                        new Thread() {
                                            @Override
                                            public void run() {
                                                try {
                                                    // Each pass waits 100ms, removes one character and
                                                    // posts the result, and only then checks isStop, so
                                                    // a release within the first 100ms still deletes one
                                                    // character. Example: holding on "1234" posts "123",
                                                    // "12", "1" and "" about 100ms apart, then the
                                                    // thread exits on the empty text.
                                                    while(true) {
                                                        if(rect.contains((int) event.getRawX(), (int) event.getRawY())) {
                                                            Thread.sleep(100);
                                                            String content = textView.getText().toString();
                                                            if(content.length() == 0) {
                                                                return;
                                                            }
                                                            content = content.substring(0, content.length() - 1);
                                                            Message m = mHandler.obtainMessage();
                                                            m.obj = content;
                                                            m.sendToTarget();
                                                            if(isStop == false) {
                                                                return;
                                                            }
                                                        } else {
                                                            return;
                                                        }
                                                    }
                                                } catch(Exception e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        }.start();
                                    }
                                    break;
                                }
                            case MotionEvent.ACTION_UP:

                                // Deletes one character directly; the empty check keeps substring
                                // from getting a negative end index.
                                if(isSingleDelete) {
                                    if(textView != null) {
                                        if(!textView.getText().toString().isEmpty()) {
                                            if(!textView.hasFocus())
                                                textView.requestFocus();
                                            String newString = textView.getText().toString();
                                            newString = newString.substring(0, newString.length() - 1);
                                            textView.setText(newString);
                                        }
                                    }
                                } else {
                                    // Clearing isStop makes the running delete thread exit after
                                    // its current pass.
                                    isStop = false;
                                    if(textView != null && !textView.hasFocus()) {
                                        textView.requestFocus();
                                    }
                                }
                                break;
                            case MotionEvent.ACTION_CANCEL:
                                isStop = false;
                                break;
                        }
                        break;
                    default:
                        // Digits are appended only on release, so a press that ends in cancel adds
                        // nothing; for example "12" plus key "3" becomes "123".
                        if(event.getAction() == MotionEvent.ACTION_UP && textView != null) {
                            if(!textView.hasFocus())
                                textView.requestFocus();
                            String newString = textView.getText().toString() + key;
                            textView.setText(newString);
                        }
                        break;
                }
            }
        }));
        this.addItemDecoration(new KeyboardDecoration(ContextCompat.getColor(getContext(), R.color.color_2782d7), stroke, radius, 1));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        path.reset();
        // The rectangle is inset by half the stroke, using integer division, so the outline falls
        // inside the view; for example stroke 3 on a 300×100 view gives 1,1,299,99.
        rectF.set(stroke / 2, stroke / 2, w - stroke / 2, h - stroke / 2);
        path.addRoundRect(rectF, radius, radius, Path.Direction.CCW);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        canvas.save();
        // Clipping the children to the rounded path hides the square corners of the key cells;
        // save and restore keep the clip from affecting later drawing.
        canvas.clipPath(path);
        super.dispatchDraw(canvas);
        canvas.restore();
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // Scrolls to the top edge recorded by the most recent onDraw, so the target reflects where
        // the keyboard was last drawn.
        if(scrollViewWrapper != null && visibility == View.VISIBLE) {
            scrollViewWrapper.smoothScrollTo(0, hintRect.top);
        }
    }

    @Override
    public void onDraw(Canvas c) {
        super.onDraw(c);
        this.getHitRect(hintRect);
    }

    /**
     * Keeps the text view's earlier focus listener so setOnFocusChange can chain to it, then
     * installs a wrapper that routes focus changes into this keyboard. A click toggles the
     * keyboard and calls that wrapper directly with true or false, so showing hides the other
     * keyboards and hiding fires the confirm listener.
     */
    public TSKeyboardView bindView(final KuKeyboardTextView view) {
        this.textView = view;
        if(textView != null) {
            this.oldOnFocusChangeListener = textView.getOnFocusChangeListener();
            this.textView.setClickable(true);
            this.textView.setFocusableInTouchMode(true);
            this.textView.setOnFocusChangeListener(new OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    setOnFocusChange(v, hasFocus);
                }
            });

            this.textView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(getVisibility() == View.GONE) {
                        setVisibility(View.VISIBLE);
                        textView.getOnFocusChangeListener().onFocusChange(textView, true);
                    } else {
                        setVisibility(View.GONE);
                        textView.getOnFocusChangeListener().onFocusChange(textView, false);
                    }
                }
            });
        }
        return this;
    }

    /**
     * Same focus wiring as bindView but with no click toggle, and it turns on single-delete
     * backspace.
     */
    public TSKeyboardView bindViewWithoutShowKeyboard(final KuKeyboardTextView view) {
        this.textView = view;
        isSingleDelete = true;
        if(textView != null) {
            this.oldOnFocusChangeListener = textView.getOnFocusChangeListener();
            this.textView.setClickable(true);
            this.textView.setFocusableInTouchMode(true);
            this.textView.setOnFocusChangeListener(new OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    setOnFocusChange(v, hasFocus);
                }
            });
        }
        return this;
    }

    /**
     * Clears the listeners and focusability set by binding; the saved earlier focus listener is
     * discarded, not put back.
     */
    public void unBindView() {
        if(this.textView != null) {
            this.oldOnFocusChangeListener = null;
            this.textView.setClickable(false);
            this.textView.setFocusableInTouchMode(false);
            this.textView.setOnFocusChangeListener(null);
            this.textView.setOnClickListener(null);
            this.textView = null;
        }
    }

    /**
     * On gaining focus, hides every other keyboard in the shared list and shows this one. The
     * earlier focus listener then runs in both cases, and losing focus also fires the confirm
     * listener with a null view.
     */
    public void setOnFocusChange(View v, boolean hasFocus) {
        if(hasFocus) {
            if(keyboardViewList != null) {
                for(TSKeyboardView temp : keyboardViewList) {
                    if(temp != this) {
                        temp.setVisibility(View.GONE);
                    }
                }
            }
            setVisibility(View.VISIBLE);
        }
        if(oldOnFocusChangeListener != null)
            oldOnFocusChangeListener.onFocusChange(v, hasFocus);
        if(!hasFocus && confirmClickListener != null)
            confirmClickListener.onClick(null);
    }

    public void addKeyboardViewList(List<TSKeyboardView> keyboardViewList) {
        this.keyboardViewList = keyboardViewList;
    }

    /**
     * Returns this for chaining; a later bindScroll replaces the earlier wrapper.
     */
    public TSKeyboardView bindScroll(ScrollView scrollView) {
        this.scrollViewWrapper = new ScrollViewWrapper(scrollView);
        return this;
    }

    public TSKeyboardView bindScroll(NestedScrollView nestedScrollView) {
        this.scrollViewWrapper = new ScrollViewWrapper(nestedScrollView);
        return this;
    }

    public void setOnShowListener(OnShowListener showListener) {
        this.showListener = showListener;
    }

    @Override
    public void setVisibility(int visibility) {
        // The visibility itself always changes, but the show listener fires only when a text view
        // is bound and the new value is VISIBLE.
        super.setVisibility(visibility);
        if(textView == null) {
            return;
        }
        if(showListener != null && visibility == View.VISIBLE) {
            showListener.show();
        }
    }

    public interface OnShowListener {

        public void show();
    }

    /**
     * Each message carries the whole shortened text as obj, which replaces the text view's
     * content.
     */
    private Handler getHandler(final TextView content) {
        Handler handler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                content.setText((String) msg.obj);
                super.handleMessage(msg);
            }
        };
        return handler;
    }

    /**
     * Holds whichever scroll container it was given; smoothScrollTo does nothing if neither is
     * set.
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

        void smoothScrollTo(int x, int y) {
            if(scrollView != null)
                scrollView.smoothScrollTo(x, y);
            else if(nestedScrollView != null)
                nestedScrollView.smoothScrollTo(x, y);
        }
    }

}
