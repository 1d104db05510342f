package net.ku.ku.util.android;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.CornerPathEffect;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import net.ku.ku.R;

/**
 * LinearLayout that draws a rounded speech bubble with a triangular leg on one side, plus a
 * shadow. Padding is adjusted so children stay clear of the leg.
 */
public class BubbleArrowLayout extends LinearLayout {

    /**
     * Where to draw the bubble leg.
     */
    public enum BubbleLegOrientation {
        TOP,
        LEFT,
        RIGHT,
        BOTTOM,
        NONE
    }

    // size of the bubbles arrow/leg/nib
    private int arrowSize = 30;
    // ratio of leg height to its width
    private float arrowWidthRatio = 1.0f;
    // ratio of leg width to its height
    private float arrowHeightRatio = 1.5f;
    // defaults for drawing the bubble
    private int LEG_HALF_BASE = 100; //leg size
    private float STROKE_WIDTH = 2;
    private float CORNER_RADIUS = 8;
    private int SHADOW_COLOR = Color.argb(100, 0, 0, 0);
    /**
     * Derived from the defaults: 30 + 100 = 130 px. init recomputes it after reading attributes,
     * so it stays in step with arrowSize and LEG_HALF_BASE.
     */
    private float MIN_LEG_DISTANCE = arrowSize + LEG_HALF_BASE;
    // bubble fill color
    private int bubbleColor = Color.WHITE;
    // default for padding
    private int contentPadding = 5;
    private Paint mFillPaint = null;
    // main bubble outline
    private final Path mPath = new Path();
    // outline of the speech bubble "talking stick"
    private final Path mBubbleLegPrototype = new Path();
    // base paint
    private final Paint mPaint = new Paint(Paint.DITHER_FLAG);
    /**
     * Used as a pixel distance from the start edge, not a fraction. renderBubbleLegMatrix raises
     * it to at least MIN_LEG_DISTANCE, so the 0.75 default always gives way to that minimum.
     */
    private float mBubbleLegOffset = .75f;
    private BubbleLegOrientation mBubbleOrientation = BubbleLegOrientation.LEFT;

    public BubbleArrowLayout(Context context) {
        this(context, null);
        // The delegated constructor already calls init, so init runs twice here. It also runs
        // twice in the two-argument constructor below.
        this.init(context, null);
    }

    public BubbleArrowLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.init(context, attrs);
    }

    public BubbleArrowLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        this.init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.bubble);

            try {

                // Index 7 is read both here and for SHADOW_COLOR below, so one attribute sets both
                // colours.
                bubbleColor = a.getColor(7, Color.WHITE);
                arrowSize = a.getDimensionPixelSize(0, arrowSize);
                contentPadding = a.getDimensionPixelSize(3, contentPadding);
                SHADOW_COLOR = a.getInt(7, SHADOW_COLOR);
                LEG_HALF_BASE = a.getDimensionPixelSize(5, LEG_HALF_BASE);
                MIN_LEG_DISTANCE = arrowSize + LEG_HALF_BASE;
                STROKE_WIDTH = a.getFloat(2, STROKE_WIDTH);
                CORNER_RADIUS = a.getFloat(4, CORNER_RADIUS);

            } finally {
                if (a != null) a.recycle();
            }
        }
        // Padding and paints must be set up after the attributes are read, because they depend on
        // arrowSize, contentPadding and the colours.
        calculatePadding();
        setPaint();
    }

    void setPaint() {
        mPaint.setColor(SHADOW_COLOR);
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setStrokeCap(Paint.Cap.BUTT);
        mPaint.setAntiAlias(true);
        mPaint.setStrokeWidth(STROKE_WIDTH);
        mPaint.setStrokeJoin(Paint.Join.MITER);
        mPaint.setPathEffect(new CornerPathEffect(CORNER_RADIUS));
        // The fill paint copies mPaint only once. Later calls change only its colour and shader,
        // so it keeps the stroke and corner settings taken at creation.
        if(mFillPaint==null) {
            mFillPaint = new Paint(mPaint);
            mFillPaint.setAntiAlias(true);
        }

        mFillPaint.setColor(bubbleColor);
        mFillPaint.setShader(
                new LinearGradient(100, 0, 100, 200, bubbleColor, bubbleColor, Shader.TileMode.CLAMP)
        );
        mPaint.setShadowLayer( //set shadow but hide actual object
                2, //radius
                2, //xOffset
                5, //yOffset
                SHADOW_COLOR  //color
        );

        // Each call rebuilds the leg prototype from the current arrow size and ratios.
        renderBubbleLegPrototype();
    }

    void calculatePadding() {
        // Leg clearance with defaults: (30 / 2) * 1.5 = 22 px. The halving is integer division, so
        // an odd size loses half a pixel before scaling.
        int padding =  (int) ((arrowSize / 2) * arrowHeightRatio);
        switch (mBubbleOrientation) {
            case LEFT:
                setPadding(padding, contentPadding, contentPadding, contentPadding);
                break;
            case BOTTOM:
                setPadding(contentPadding, contentPadding, contentPadding, padding);
                break;
            case RIGHT:
                setPadding(contentPadding, contentPadding, padding, contentPadding);
                break;
            case TOP:
                setPadding(contentPadding, padding, contentPadding, contentPadding);
                break;
            case NONE:
                break;
        }
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * The triangle's tip is at the origin and it opens toward +x. The matrix then rotates it for
     * each side and moves it to the edge.
     */
    private void renderBubbleLegPrototype() {
        //Render the shape prototype at the top left.
        mBubbleLegPrototype.reset();
        mBubbleLegPrototype.moveTo(0, 0);
        mBubbleLegPrototype.lineTo(arrowSize * arrowHeightRatio, -arrowSize * arrowWidthRatio);
        mBubbleLegPrototype.lineTo(arrowSize * arrowHeightRatio, arrowSize * arrowWidthRatio);
        mBubbleLegPrototype.close();
    }

    /**
     * Sets the orientation of the bubble leg.
     *
     * @param orientation the side to show the leg on
     */
    public void setBubbleOrientation(BubbleLegOrientation orientation) {
        mBubbleOrientation = orientation;

        calculatePadding();
    }

    /**
     * Sets the position of bubble, it's leg orientation.
     *
     * @param orientation the preferred orientation to show the leg
     * @param offset      the preferred offset from start
     */
    public void setBubbleParams(BubbleLegOrientation orientation,
                                final float offset) {
        mBubbleLegOffset = offset;
        mBubbleOrientation = orientation;

        calculatePadding();
    }

    /**
     * @param width  of the bubble
     * @param height of the bubble
     * @return the matrix for the bubble's leg.
     */
    private Matrix renderBubbleLegMatrix(float width, float height) {
        float x, y;
        // The leg offset is clamped to [MIN_LEG_DISTANCE, side length - MIN_LEG_DISTANCE], keeping
        // the leg off the corners. Each case picks the side to measure: height for LEFT and RIGHT,
        // width for TOP and BOTTOM.
        float legBase = Math.max(mBubbleLegOffset, MIN_LEG_DISTANCE);
        x = y = Math.min(legBase, (height - MIN_LEG_DISTANCE)); //x and y are continuously modified to be then used on translate!
        Matrix matrix = new Matrix();

        switch (mBubbleOrientation) {
            case BOTTOM:
                x = Math.min(legBase, (width - MIN_LEG_DISTANCE));
                y = height;
                matrix.postRotate(270);
                break;
            case RIGHT:
                x = width;
                y = Math.min(legBase, (height - MIN_LEG_DISTANCE));
                matrix.postRotate(180);
                break;
            case TOP:
                x = Math.min(legBase, (width - MIN_LEG_DISTANCE));
                y = 0;
                matrix.postRotate(90);
                break;
            default:
                x = 0;
                break;
        }

        matrix.postTranslate(x, y);
        return matrix;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float width = canvas.getWidth();
        float height = canvas.getHeight();
        // The path is rebuilt on every draw from the current canvas size.
        mPath.rewind();
        mPath.addRoundRect(
                new RectF(
                                arrowSize,
                                arrowSize,
                                width - arrowSize,
                                height- arrowSize
                ),
                CORNER_RADIUS, CORNER_RADIUS,
                Path.Direction.CW
        );
        // The shadow is drawn first, then the fill on top, so only the offset shadow edge shows
        // past the fill.
        if (mBubbleOrientation != BubbleLegOrientation.NONE) {
            mPath.addPath(mBubbleLegPrototype, renderBubbleLegMatrix(width, height));
        }
        canvas.drawPath(mPath, mPaint);
        canvas.drawPath(mPath, mFillPaint);
    }

    /**
     * @param color for the bubble. To remove shadow use, {@link #setBubbleShadowColor(int)}.
     */
    public void setBubbleColor(final int color) {
        bubbleColor = color;
        setPaint();
    }

    /**
     * @param preferredArrowSize size of the bubble-arrow in pixels
     */
    public void setArrowSize(final int preferredArrowSize) {
        arrowSize = preferredArrowSize;
        renderBubbleLegPrototype();
        calculatePadding();
    }

    /**
     * @param preferredArrowSize   size of the bubble-arrow in pixels
     * @param widthRatio  the ratio of the leg width from the connection to the bubble
     * @param heightRatio the ratio of the leg height
     */
    public void setArrowSize(final int preferredArrowSize,
                             final float widthRatio,
                             final float heightRatio) {
        arrowSize = preferredArrowSize;
        arrowWidthRatio = widthRatio;
        arrowHeightRatio = heightRatio;
        renderBubbleLegPrototype();
        calculatePadding();
    }

    /**
     * Bubble padding override: leaves room for the leg when it is drawn on top.
     */
    @Override
    public int getPaddingTop() {
        if(mBubbleOrientation == BubbleLegOrientation.TOP) {
            // Same formula as calculatePadding, using a fixed 1.5 rather than arrowHeightRatio.
            // With an arrowSize of 30 this gives 22.
            return (int) (arrowSize / 2 * 1.5);
        } else {
            return contentPadding;
        }
    }

    /**
     * Bubble padding override: leaves room for the leg when it is drawn at the bottom.
     */
    @Override
    public int getPaddingBottom() {
        if(mBubbleOrientation == BubbleLegOrientation.BOTTOM) {
            return (int) (arrowSize / 2 * 1.5);
        } else {
            return contentPadding;
        }
    }

    /**
     * Bubble padding override.
     *
     * @param preferredPadding the value set should exceed the arrow size divided by two.
     */
    public void setContentPadding(final int preferredPadding) {
        contentPadding = preferredPadding;
        calculatePadding();
    }

    /**
     * @param shadowColor color to be set
     */
    public void setBubbleShadowColor(final int shadowColor) {
        SHADOW_COLOR = shadowColor;
        setPaint();
    }
}
