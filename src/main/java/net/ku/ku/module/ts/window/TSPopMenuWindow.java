/*
 * Shows a content bubble with an arrow next to an anchor view, inside a full-screen dialog, over a
 * translucent mask that dismisses the dialog when tapped. init builds a FrameLayout holding the
 * mask and then the bubble, and installs it as the dialog content. show toggles the dialog. When
 * opening, it first moves the window below the status bar and records the anchor's screen
 * rectangle. It recomputes the bubble size only when needed, then sets margins on the bubble and
 * the mask before showing. Touches that reach the dialog itself are shifted by the status bar
 * height and passed to the activity.
 */
package net.ku.ku.module.ts.window;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import net.ku.ku.AppApplication;
import net.ku.ku.R;
import net.ku.ku.util.android.BubbleArrowLayout;
import net.ku.ku.value.Constant;

public class TSPopMenuWindow extends Dialog {

    protected Activity activity;
    protected DisplayMetrics displayMetrics;
    protected PopupDecorView mDecorView;
    protected PopupMaskView mMaskView;
    /**
     * When true, show moves the window below the status bar and onTouchEvent shifts touch
     * coordinates back by the same amount.
     */
    protected boolean applyWindowBelowStatusBar = true;
    /**
     * Top of the activity's visible display frame as last read; it is subtracted from screen
     * coordinates because the window starts at this y.
     */
    int statusBarHeight = 0;
    /**
     * Last computed bubble size used for positioning; after show recomputes it, the height
     * includes the bubble's top and bottom padding.
     */
    private int mContentHeight = 0;
    private int mContentWidth = 0;
    protected View mContentView;
    /**
     * Requested bubble size; WRAP_CONTENT means the measured size is used instead.
     */
    protected int contentHeight = ViewGroup.LayoutParams.WRAP_CONTENT;
    protected int contentWidth = ViewGroup.LayoutParams.WRAP_CONTENT;
    protected final int[] tmpAnchorLocation = new int[2];
    /**
     * Anchor rectangle in screen coordinates from the last size computation; show compares against
     * it to detect that the anchor moved.
     */
    private final Rect anchorRect = new Rect(0, 0, 0, 0);
    private boolean isContentChange = false;

    public TSPopMenuWindow(Activity activity) {
        super(activity, R.style.TSTheme_PopMenuDialog);
        this.activity = activity;
        init(activity);
    }

    /**
     * displayMetrics must be set before initMergeContent, because createBubbleArrowLayout converts
     * dp through it. The mask is added first, so the bubble is drawn above it.
     */
    void init(Context context) {
        displayMetrics = context.getResources().getDisplayMetrics();

        mDecorView = new PopupDecorView(context);
        mMaskView = new PopupMaskView(context);
        mMaskView.setBackgroundColor(Color.parseColor("#59000000"));

        mMaskView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        mDecorView.addView(mMaskView);
        // Must run before setContentView, whose override measures mContentView.
        initMergeContent(context);

        setContentView(mDecorView);
    }

    /**
     * Adds the bubble above the mask and makes it mContentView, the view that show sizes and
     * positions.
     */
    public void initMergeContent(Context context) {
        BubbleArrowLayout bubbleArrowLayout = createBubbleArrowLayout(context);

        mDecorView.addView(bubbleArrowLayout);
        mContentView = bubbleArrowLayout;
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        final Window window = getWindow();
        if (window != null) {
            // The window is stretched to match its parent and laid out in screen, so the decor
            // FrameLayout can position the bubble by margins across the whole display.
            WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
            layoutParams.copyFrom(window.getAttributes());
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
            layoutParams.flags |= WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
            window.setAttributes(layoutParams);
        }

        mContentView.measure(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mContentHeight = mContentView.getMeasuredHeight();
        mContentWidth = mContentView.getMeasuredWidth();
    }

    public BubbleArrowLayout createBubbleArrowLayout(final Context context) {
        BubbleArrowLayout bubbleArrowLayout = new BubbleArrowLayout(context);
        // Padding of 5dp and an arrow of 8dp, converted to pixels; at density 2 these are 10px and
        // 16px.
        bubbleArrowLayout.setContentPadding((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, displayMetrics));
        bubbleArrowLayout.setArrowSize((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, displayMetrics));
        bubbleArrowLayout.setBackgroundColor(Color.TRANSPARENT);
        bubbleArrowLayout.setOrientation(LinearLayout.VERTICAL);
        bubbleArrowLayout.setBubbleShadowColor(Color.TRANSPARENT);
        return bubbleArrowLayout;
    }

    @Override
    public void create() {
        super.create();
        Constant.LOGGER_TS.debug("create");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Constant.LOGGER_TS.debug("onCreate");
    }

    /**
     * 弹出窗口内容的对齐方式
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface ContentGravity {
        /**
         * 内容从x偏移量处靠左显示
         */
        int Content_Gravity_Left = 1;
        /**
         * 内容靠屏幕右边对齐
         */
        int Content_Gravity_Right = 1 << 1;
    }

    /**
     * 在指定view的上方弹出,箭头朝下
     *
     * @param anchor
     */
    public void showAsDropUp(View anchor) {
        // Bubble above the anchor with the arrow at its bottom, right edge on the screen edge, and
        // no offsets.
        this.show(anchor, 0, 0
                , BubbleArrowLayout.BubbleLegOrientation.BOTTOM, 0, TSPopMenuWindow.ContentGravity.Content_Gravity_Right, 0);
    }

    /***
     * 在指定view的下方弹出,箭头朝上
     * @param anchor
     */
    public void showAsDropDown(View anchor) {
        // Bubble below the anchor with the arrow at its top, right-aligned, and no offsets.
        this.show(anchor, 0, 0
                , BubbleArrowLayout.BubbleLegOrientation.TOP, 0, TSPopMenuWindow.ContentGravity.Content_Gravity_Right, 0);
    }

    public void show(final View anchor,
                     final int paddingAnchorViewSide,
                     final int ui
            , BubbleArrowLayout.BubbleLegOrientation orientation
            , final int contentPaddingSide, @ContentGravity int gravity) {
        show(anchor, paddingAnchorViewSide, ui, orientation, contentPaddingSide, gravity, 0);
    }

    /**
     * 在指定的view旁显示弹出窗口,已显示时则关闭
     *
     * @param anchor                锚点view
     * @param paddingAnchorViewSide x轴的偏移量
     * @param ui                    y轴的偏移量
     * @param orientation           箭头方向,决定显示在view的上方或下方
     * @param contentPaddingSide    箭头位置的偏移量
     * @param gravity               对齐方式
     * @param reserved              未使用
     */
    public void show(final View anchor,
                     final int paddingAnchorViewSide,
                     final int ui
            , BubbleArrowLayout.BubbleLegOrientation orientation
            , final int contentPaddingSide, @ContentGravity int gravity, int reserved) {
        // A call while already showing only closes the dialog. Nothing is repositioned on that
        // call.
        if (this.isShowing()) {
            dismiss();
            return;
        }
        // This must come before positioning, because setContentPosition subtracts the
        // statusBarHeight that this step updates.
        if (applyWindowBelowStatusBar) {
            applyWindowBelowStatusBar();
        }
        Constant.LOGGER_TS.debug("mDecorView width:{} height:{}", mDecorView.getWidth(), mDecorView.getHeight());
        Constant.LOGGER_TS.debug("displayMetrics width:{} height:{}", displayMetrics.widthPixels, displayMetrics.heightPixels);
        final Window window = getWindow();
        if (window != null) {
            Constant.LOGGER_TS.debug("WindowDecorView width:{} height:{}", window.getDecorView().getWidth(), window.getDecorView().getHeight());
        }
        Constant.LOGGER_TS.debug("mContentHeight:{} mContentWidth:{}", mContentHeight, mContentWidth);
        Constant.LOGGER_TS.debug("mContentView:" + mContentView.getMeasuredWidth() + ", h:" + mContentView.getMeasuredHeight());

        final Rect tmpAnchorRect = new Rect();
        // With a null anchor the rectangle stays empty, which equals the initial anchorRect. In
        // that case the size is recomputed only if notifyContentChange was called.
        if (anchor != null) {
            anchor.getLocationOnScreen(tmpAnchorLocation);
            final int left = tmpAnchorLocation[0];
            tmpAnchorRect.set(left, tmpAnchorLocation[1], left + anchor.getWidth(), tmpAnchorLocation[1] + anchor.getHeight());
        }
        Constant.LOGGER_TS.debug("tmpAnchorRect:{}", tmpAnchorRect.toString());
        // The size is recomputed only when the anchor moved or notifyContentChange was called.
        // Otherwise the previous size is reused, so content resized without that call keeps
        // its old size. The position is recomputed on every show.
        if (isContentChange || !anchorRect.equals(tmpAnchorRect)) {
            anchorRect.set(tmpAnchorRect);
            isContentChange = false;
            // A WRAP_CONTENT size is replaced by a fresh measurement each time the size is
            // recomputed.
            mContentView.measure(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            int height = this.contentHeight;
            if (ViewGroup.LayoutParams.WRAP_CONTENT == height) {
                height = mContentView.getMeasuredHeight();
            }
            this.mContentHeight = height + mContentView.getPaddingTop() + mContentView.getPaddingBottom();

            int width = this.contentWidth;
            if (ViewGroup.LayoutParams.WRAP_CONTENT == width) {
                width = mContentView.getMeasuredWidth();
            }
            this.mContentWidth = width;

            Constant.LOGGER_TS.debug("mContentHeight:{} mContentWidth:{}", mContentHeight, mContentWidth);
        }
        // The arrow side is set before positioning; setContentPosition may later pass a different
        // side to setBubbleParams.
        if (mContentView instanceof BubbleArrowLayout) {
            ((BubbleArrowLayout) mContentView).setBubbleOrientation(orientation);
        }
        setContentPosition(anchorRect, mContentWidth, mContentHeight, orientation, paddingAnchorViewSide, ui
                , gravity, contentPaddingSide);
        super.show();
    }

    /**
     * @param anchorViewRect     基于屏幕的绝对坐标以及尺寸
     * @param width
     * @param height
     * @param orientation
     * @param offsetAnchorViewX  x轴的偏移量
     * @param offsetAnchorViewY  y轴的偏移量
     * @param gravity            左对齐或右对齐
     * @param contentPaddingSide 箭头位置的偏移量
     */
    void setContentPosition(Rect anchorViewRect, final int width, final int height
            , BubbleArrowLayout.BubbleLegOrientation orientation
            , int offsetAnchorViewX, int offsetAnchorViewY, @ContentGravity int gravity
            , final int contentPaddingSide) {
        // The method does nothing unless the bubble has margin layout params. A FrameLayout child
        // gets FrameLayout.LayoutParams, which qualifies.
        ViewGroup.LayoutParams layoutParams = mContentView.getLayoutParams();
        if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) layoutParams;
            marginLayoutParams.width = width;
            marginLayoutParams.height = height;

            int x = offsetAnchorViewX;
            // Right gravity puts the bubble's right edge on the screen edge; with a screen width
            // of 1080, a width of 400 and an offset of 0, x is 680. Left gravity uses the offset
            // alone.
            if (ContentGravity.Content_Gravity_Right == gravity) {
                x += displayMetrics.widthPixels - width;
            }
            int y = 0;
            if (BubbleArrowLayout.BubbleLegOrientation.BOTTOM == orientation) {
                // The bubble sits above the anchor. With an anchor top of 1500, a status bar of 60
                // and a height of 300, y is 1140. The mask's bottom margin ends it 1dp above the
                // anchor's top, so the anchor stays uncovered.
                y = offsetAnchorViewY + anchorViewRect.top - statusBarHeight - height;
                Constant.LOGGER_TS.debug("anchorRect:{}", anchorViewRect.toString());
                setMaskMargin(0, 0, 0, displayMetrics.heightPixels - anchorViewRect.top
                        + AppApplication.convertDpToPixel(activity, 1));
            } else {
                // Every orientation other than BOTTOM is treated as TOP: the bubble starts at the
                // anchor's bottom in window coordinates. The mask starts at that same y, so it
                // covers only the area below.
                y = offsetAnchorViewY + anchorViewRect.top - statusBarHeight + anchorViewRect.height();
                orientation = BubbleArrowLayout.BubbleLegOrientation.TOP;
                setMaskMargin(0, y, 0, 0);
            }

            Constant.LOGGER_TS.debug("x:{} y:{}", x, y);
            marginLayoutParams.setMargins(x, y, 0, 0);

            if (mContentView instanceof BubbleArrowLayout) {
                ((BubbleArrowLayout) mContentView).setBubbleParams(orientation, anchorViewRect.left - x
                        + anchorViewRect.width() / 2 + contentPaddingSide);
            }
        }
    }

    void setMaskMargin(int left, int top, int right, int bottom) {
        // Margins mark the area the mask leaves uncovered; without margin layout params nothing
        // changes.
        ViewGroup.LayoutParams layoutParams = mMaskView.getLayoutParams();
        if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) layoutParams;
            marginLayoutParams.setMargins(left, top, right, bottom);
        }
    }

    protected static class PopupMaskView extends View {

        public PopupMaskView(Context context) {
            super(context);
        }
    }

    protected static class PopupDecorView extends FrameLayout {

        public PopupDecorView(Context context) {
            super(context);
        }
    }


    /**
     * 设置窗口在屏幕上的位置和尺寸
     *
     * @param x      窗口在屏幕上的x的绝对位置坐标
     * @param y      窗口在屏幕上的y的绝对位置坐标
     * @param width  窗口的宽
     * @param height 窗口的高
     */
    void setWindowPosition(int x, int y, int width, int height) {
        Window window = getWindow();
        if (window != null) {
            WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
            layoutParams.copyFrom(window.getAttributes());
            // LEFT|TOP gravity makes x and y absolute offsets from the screen's top-left corner.
            layoutParams.gravity = Gravity.LEFT | Gravity.TOP;
            layoutParams.x = x;
            layoutParams.y = y;
            layoutParams.width = width;
            layoutParams.height = height;
            window.setAttributes(layoutParams);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {
        // The dialog receives events here that none of its views consumed, such as taps where the
        // mask leaves a gap. Adding statusBarHeight converts them back to activity coordinates
        // before forwarding.
        if (applyWindowBelowStatusBar) {
            motionEvent.offsetLocation(0, statusBarHeight);
        }
        return activity.dispatchTouchEvent(motionEvent);
    }

    @Override
    protected void onStop() {
        super.onStop();
        Constant.LOGGER_TS.debug("onStop");
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        Constant.LOGGER_TS.debug("onDetachedFromWindow");
    }

    public int getNavigationBarHeight() {
        Resources resources = activity.getResources();
        // The system dimension is looked up by name in the "android" package.
        int resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android");
        return resources.getDimensionPixelSize(resourceId);
    }

    // 获取 dimen 文件内状态栏高度
    public int getStatusBarHeight() {
        int statusBarHeight = 0;
        // Reads the id through reflection on the platform's internal R class and returns 0 if any
        // step throws. In this class it is used only in a log line.
        try {
            Class<?> dimenClass = Class.forName("com.android.internal.R$dimen");
            Object dimenInstance = dimenClass.newInstance();
            int resourceId = Integer.parseInt(dimenClass.getField("status_bar_height")
                    .get(dimenInstance).toString());
            statusBarHeight = activity.getResources().getDimensionPixelSize(resourceId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return statusBarHeight;
    }

    void applyWindowBelowStatusBar() {
        Rect frame = new Rect();
        // The top of the visible display frame is taken as the status bar height.
        activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
        int statusBarHeightTmp = frame.top;
        // The window is moved only when that height changed. For example, with a screen height of
        // 2400 and a status bar of 80, the window is placed at y 80 and is 2320 tall, at full
        // width (-1).
        if (statusBarHeight != statusBarHeightTmp) {
            statusBarHeight = frame.top;
            Constant.LOGGER_TS.debug("statusBarHeight:{} getStatusBarHeight:{}"
                    , statusBarHeight, getStatusBarHeight());
            setWindowPosition(0, statusBarHeight, -1
                    , displayMetrics.heightPixels - statusBarHeight);
        }


    }

    /**
     * 当你构建完自己的布局,或者想对已经构建完成的布局做变大或缩小时,记得调用此方法
     */
    public void notifyContentChange() {
        // This makes the next show remeasure the bubble even if the anchor has not moved.
        isContentChange = true;
    }
}
