/*
 * Display-only text field for input typed through a bound KeyboardVIew. It draws its own blinking
 * cursor line after the last character. In TEXT_TYPE_NORMAL it rejects text that starts with 0 or
 * a dot, or that has a second dot. It shows a clear icon at the end edge while there is text, the
 * field is focused and enabled, and the keyboard is visible; a tap near that icon empties the
 * text. Styled attributes are read before initView, and the blink comes from onDraw flipping state
 * every 500 ms and re-scheduling itself.
 */
package net.ku.ku.util;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.widget.AppCompatTextView;

import com.andrognito.patternlockview.utils.ResourceUtils;

import net.ku.ku.AppApplication;
import net.ku.ku.R;
import net.ku.ku.util.android.KeyboardVIew;

public class KuKeyboardTextView extends AppCompatTextView {
    public static final int TEXT_TYPE_NONE = 0;    // 不限制輸入
    public static final int TEXT_TYPE_NORMAL = 1;    // 不可 0 或 . 開頭，且只能有一個小數點

    /**
     * Reused on every draw: mPaint draws the cursor and bounds receives the measured glyph box, so
     * no objects are allocated per frame.
     */
    protected Paint mPaint = new Paint();
    protected Rect bounds = new Rect();
    /**
     * Blink phase. onDraw flips it once at least 500 ms have passed since lastTime, and the cursor
     * is drawn only while it is true.
     */
    protected boolean show = true;
    private Context context;
    private Drawable mDrawable;
    private int Default_Cursor_Color = 0xFF008000;
    private int Black_Cursor_Color = 0xFF000000;
    /**
     * 0 means no fixed height, so onDraw derives the cursor height from the text size.
     */
    private int Default_Cursor_Height = 0;
    protected int cursorColor = Default_Cursor_Color;
    protected int cursorHeight = Default_Cursor_Height;
    /**
     * Side length in px of the square clear-icon bounds, applied in onMeasure.
     */
    protected int clnIconSize = 0;
    protected long lastTime = 0;
    private boolean isShowCursor = true;
    /**
     * When true, the cursor blinks even though the view is not focused.
     */
    private boolean isIgnoreFocusToShow = false;
    private boolean drawableVisible = false;
    private int textType = TEXT_TYPE_NORMAL;
    private float inputSize = 22;
    private float originalSize = 16;
    private boolean isUsedDrawable = true;
    /**
     * Coordinates of the last ACTION_DOWN, used for the clear-icon hit test.
     */
    private int actionX = 0;
    private int actionY = 0;
    private KeyboardVIew keyboardVIew;
    private OnCursorListener cursorChangeListener;

    public interface OnCursorListener {
        void onCursorChanged(boolean isShowCursor);
    }

    public KuKeyboardTextView(Context context) {
        super(context);
        this.context = context;
        initView();
    }

    public KuKeyboardTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        // Attributes are read before initView so that cursor colour, height and icon size are in
        // place before the first measure and draw.
        obtainStyledAttributes(context, attrs);
        initView();
    }

    public KuKeyboardTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        obtainStyledAttributes(context, attrs);
        initView();
    }

    public void setOnCursorListener(OnCursorListener cursorChangeListener) {
        this.cursorChangeListener = cursorChangeListener;
    }

    private void initView() {
        setBtnClear();
    }

    private void setBtnClear() {
        // Reserves end padding for the icon: if none was set, 17dp is used. Start, top and bottom
        // padding are kept as they were.
        mDrawable = AppCompatResources.getDrawable(context, R.drawable.svg_ic_icon_closebank);
        int padding = getPaddingEnd();
        if (padding == 0) {
            padding = AppApplication.convertDpToPixel(context, 17);
        }

        setPadding(getPaddingStart(), getPaddingTop(), padding, getPaddingBottom());
    }

    private void obtainStyledAttributes(Context context, AttributeSet attrs) {
        TypedArray arr = context.obtainStyledAttributes(attrs, R.styleable.KuKeyboardTextView);
        cursorColor = arr.getColor(R.styleable.KuKeyboardTextView_clnLineColor, Default_Cursor_Color);
        // Defaults to 0, which leaves the cursor height text-derived.
        cursorHeight = (int) arr.getDimension(R.styleable.KuKeyboardTextView_clnLineHeight, Default_Cursor_Height);
        clnIconSize = (int) arr.getDimension(R.styleable.KuKeyboardTextView_clnIconSize, ResourceUtils.getDimensionInPx(getContext(), R.dimen.keyboard_text_view_clnIcon_size_default));
        arr.recycle();
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        // Redraws so the cursor appears or disappears as soon as focus changes, since onDraw
        // checks isFocused.
        invalidate();
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        if (this.textType == TEXT_TYPE_NORMAL) {
            // 限制起頭 0. 無效輸入
            if (text.toString().startsWith("0") || text.toString().startsWith(".")) {
                setText("");
                return;
            }
            // 限制只能輸入一個小數點
            int index = text.toString().indexOf(".");
            // index > 0 because a leading dot was already rejected. With two dots, the last
            // character is dropped, so "1.2." becomes "1.2".
            if (index > 0) {
                int lastIndex = text.toString().lastIndexOf(".");
                if (index != lastIndex) {
                    setText(getText().toString().substring(0, getText().length() - 1));
                    return;
                }
            }
        }

        // 讓 clean 出現此功能
        if (lengthAfter > 0 && this.isEnabled() && keyboardVIew != null && keyboardVIew.getVisibility() == View.VISIBLE) {
            setDrawableVisible(true);
        } else {
            setDrawableVisible(false);
        }
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
    }

    public void setDrawableVisible(boolean visible) {
        // Does nothing once setDrawableInvisible was called, so whatever end drawable is attached
        // stays as it is.
        if (mDrawable == null || !isUsedDrawable) {
            return;
        }

        // The requested state is kept even when the icon is not attached for lack of focus.
        // onTouchEvent also checks that the icon is really attached.
        drawableVisible = visible;
        if (visible && hasFocus() && isEnabled()) {
            // Only the end slot changes; start, top and bottom drawables are put back as they
            // were.
            setCompoundDrawables(getCompoundDrawables()[0],
                    getCompoundDrawables()[1],
                    mDrawable,
                    getCompoundDrawables()[3]);
        } else {
            setCompoundDrawables(getCompoundDrawables()[0],
                    getCompoundDrawables()[1],
                    null,
                    getCompoundDrawables()[3]);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (mDrawable != null) {
            // setCompoundDrawables uses the drawable's existing bounds, so they are reset to
            // clnIconSize square on every measure.
            mDrawable.setBounds(0, 0, clnIconSize, clnIconSize);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            actionX = (int) event.getX();
            actionY = (int) event.getY();
            // The hit area is the icon bounds widened by 22dp on each side, over the full view
            // height. The touch x is turned into a distance from the right edge: width 300 and x
            // 280 gives 300 − 293 = 7, which lies inside when the icon bounds start at 0.
            if (mDrawable != null && drawableVisible && getCompoundDrawables()[2] == mDrawable) {
                Rect bounds = mDrawable.getBounds();
                Rect rect = new Rect();
                rect.set(bounds.left - AppApplication.convertDpToPixel(context, 22), 0,
                        bounds.right + AppApplication.convertDpToPixel(context, 22), getHeight());
                int x = actionX + 13;
                int y = actionY - 13;
                x = getWidth() - x;
                // A touch within 13px of the right edge gives x ≤ 0, so 13 is added back. y falls
                // back to the raw value when the 13px upward shift would go to 0 or below.
                x = x <= 0 ? x + 13 : x;
                y = y <= 0 ? actionY : y;
                if (rect.contains(x, y)) {
                    // With no text, the tap is passed on as an ordinary touch rather than
                    // clearing.
                    if (getText().toString().equals("")) {
                        return super.onTouchEvent(event);
                    }

                    setText("");
                    // The clear consumes the tap: the event is turned into a cancel and false is
                    // returned, so super never sees the down.
                    event.setAction(MotionEvent.ACTION_CANCEL);
                    return false;
                }
            }
        }

        return super.onTouchEvent(event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (isShowCursor) {
            long now = System.currentTimeMillis();
            if (now - lastTime >= 500) {
                lastTime = now;
                show = !show;
            }
            if ((this.isFocused() || isIgnoreFocusToShow) && show) {
                //畫光標線
                mPaint.setColor(cursorColor);
                mPaint.setStrokeWidth(AppApplication.convertDpToPixel(context, 2));
                mPaint.setTextSize(getTextSize());
                mPaint.setTypeface(getTypeface());

                // The glyph is used only to measure height: bounds.height() × 1.2 gives the cursor
                // length unless a fixed cursorHeight was set.
                String textH = "4";
                if (getText().length() > 0) {
                    textH = "4";
                } else {
                    textH = "请";
                }
                mPaint.getTextBounds(textH, 0, 1, bounds);
                float cursorHeightCopy = bounds.height() * 1.2f;

                if (cursorHeight != 0) {
                    cursorHeightCopy = cursorHeight;
                }

                if (getLayout() != null) {
                    // x is the position after the last character, plus the left padding. With
                    // height 100, cursor 30 and no padding, the line runs from (100−30)/2 = 35 to
                    // (100+33.3)/2 ≈ 66.7.
                    float x = getLayout().getSecondaryHorizontal(getText().length()) + getPaddingLeft();
                    canvas.drawLine(x, (getHeight() - cursorHeightCopy) / 2 + getPaddingTop(), x, (getHeight() + cursorHeightCopy / 9 * 10) / 2 - getPaddingBottom(), mPaint);
                }
            }
        }
        super.onDraw(canvas);
        if ((this.isFocused() || isIgnoreFocusToShow) && isShowCursor) {
            // Re-schedules itself every 500 ms while the cursor may show; this keeps the blink
            // going without a timer.
            postInvalidateDelayed(500);
        }
    }

    public void setShowCursor(boolean isShowCursor) {
        // Unlike changeShowCursor, this neither notifies the listener nor redraws.
        this.isShowCursor = isShowCursor;
    }

    public void changeShowCursor(boolean isShowCursor) {
        this.isShowCursor = isShowCursor;
        if (cursorChangeListener != null) {
            cursorChangeListener.onCursorChanged(isShowCursor);
        }
        invalidate();
    }

    public void setIgnoreFocusToShow(boolean isIgnoreFocusToShow) {
        this.isIgnoreFocusToShow = isIgnoreFocusToShow;
    }

    public void setTextType(int textType) {
        this.textType = textType;
    }

    public void bindKeyboardView(KeyboardVIew keyboardVIew) {
        // The keyboard's visibility decides, in onTextChanged, whether the clear icon may appear;
        // with none bound, the icon never appears.
        this.keyboardVIew = keyboardVIew;
    }

    public void setDrawableInvisible() {
        this.isUsedDrawable = false;
    }
}
