/*
 * Draws two overlays on top of the image that the parent view renders: a corner badge in the
 * top-left and an optional filled circle with a one-line label near the bottom. init converts the
 * fixed dp and sp sizes to pixels once. setTrangle paints the badge a single time into a square
 * bitmap from Glide's bitmap pool, and onDraw then only copies that bitmap. The label's position
 * depends on the circle centre, and that centre depends on the view size. For that reason both
 * setCenterText and onSizeChanged rebuild the label layout, and onDraw translates to the stored
 * corner before drawing it.
 */
package net.ku.ku.module.lg;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.BoringLayout;
import android.text.Layout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;

import androidx.appcompat.widget.AppCompatImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;

public class LGCardImageView extends AppCompatImageView {
    private final Rect rect = new Rect();
    /**
     * Only left and top are used, holding the circle centre's x and y; right and bottom stay 0.
     */
    private final Rect centerCircleRect = new Rect();
    /**
     * Only left and top are used: the corner the label layout is translated to before it is drawn.
     */
    private final Rect centerTextRect = new Rect();

    final int TEXTSIZE_SP_TRANGLE = 20;

    Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    int centerColor = Color.TRANSPARENT;
    int trangleColor = Color.TRANSPARENT;

    Path trianglePath = new Path();
    String trangleText;
    Bitmap trangleIcon;
    String centerText;
    Bitmap cacheBitmap = null;

    DisplayMetrics displayMetrics;

    /**
     * Placeholders only; every constructor calls init, which overwrites all four with pixel sizes.
     */
    float centerRadius = -1;
    float trangleLength = -1;
    float trangleTextSize = -1;
    float centerTextSize = -1;

    private BoringLayout titleLayout;
    private BoringLayout.Metrics boringLayoutMetrics;

    public LGCardImageView(Context context) {
        super(context);
        init(context);
    }

    public LGCardImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public LGCardImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    void init(Context context) {
        // Assigns displayMetrics inline so the next three conversions reuse it. Example: at
        // density 2, 28dp gives a 56px badge square and 16dp gives a 32px radius.
        trangleLength = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 28, displayMetrics = context.getResources().getDisplayMetrics());
        trangleTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, TEXTSIZE_SP_TRANGLE, displayMetrics);
        centerRadius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, displayMetrics);
        centerTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 22, displayMetrics);
    }

    /**
     * 設定角落圖標
     *
     * @param trangleColor 角落背景顏色
     * @param trangleText  角落文字
     * @param trangleIcon  角落圖示
     */
    public void setTrangle(int trangleColor, String trangleText, Bitmap trangleIcon) {
        this.trangleColor = trangleColor;
        this.trangleText = trangleText;
        this.trangleIcon = trangleIcon;
        cacheTrangleBitmap();
    }

    /**
     * Renders the badge into a square bitmap whose side is trangleLength. The layers go in order:
     * triangle, then text, then icon, so the icon covers the text where they overlap.
     */
    void cacheTrangleBitmap () {
        BitmapPool bitmapPool = Glide.get(getContext()).getBitmapPool();
        cacheBitmap = bitmapPool.get((int) trangleLength, (int) trangleLength, Bitmap.Config.ARGB_8888);
        Canvas cacheCanvas = new Canvas(cacheBitmap);
        if (trangleColor != Color.TRANSPARENT) {
            // A right triangle with its legs on the top and left edges, filling the half of the
            // square above the diagonal.
            trianglePath.moveTo(0, 0);
            trianglePath.lineTo(trangleLength, 0);
            trianglePath.lineTo(0, trangleLength);
            trianglePath.lineTo(0, 0);
            paint.setColor(trangleColor);
            paint.setStyle(Paint.Style.FILL);
            cacheCanvas.drawPath(trianglePath, paint);
        }
        if (trangleText != null) { //設置角落文字
            paint.setTextSize(trangleTextSize);
            paint.setTypeface(Typeface.DEFAULT_BOLD);
            paint.setColor(Color.WHITE);
            Rect rect = new Rect();
            paint.getTextBounds(trangleText, 0, trangleText.length(), rect);
            // rect.top is negative (the ascent above the baseline), so a baseline at -rect.top + 4
            // puts the glyph tops 4px below the bitmap's top edge; x sits 2px right of the glyphs'
            // left bound.
            cacheCanvas.drawText(trangleText, rect.left + 2, -rect.top + 4, paint);
        }
        if (trangleIcon != null) { //設置角落icon
            // Drawn at the origin at its own pixel size; it is not scaled to fit the badge square.
            cacheCanvas.drawBitmap(trangleIcon, 0, 0, paint);
        }
        cacheCanvas.save();
    }

    /**
     * 設定中間文字
     *
     * @param centerColor 背景顏色
     * @param centerText  文字
     */
    public void setCenterText(int centerColor, String centerText) {
        this.centerColor = centerColor;
        this.centerText = centerText;
        // The layout width is the circle diameter; the cast happens before doubling, so a 32.5px
        // radius gives 64.
        setCenterTextLayout((int) (centerRadius) * 2);
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        rect.set(0, 0, w, h);
        // Centred horizontally, with the circle's bottom edge at 80% of the height. Example: a
        // 300x400 view with a 32px radius gives centre (150, 288).
        centerCircleRect.set(w / 2, (int) (h * 0.8f - centerRadius), 0, 0);
        // Rebuilt because the label's position is derived from the centre just computed; until the
        // first size change that centre is (0, 0).
        setCenterTextLayout((int) (centerRadius) * 2);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Drawn after super.onDraw, so the badge sits above the image content.
        if (cacheBitmap!=null)
            canvas.drawBitmap(cacheBitmap, 0, 0, paint);
        if (centerColor != Color.TRANSPARENT) {//設置中心圓
            canvas.save();
            paint.setColor(centerColor);
            canvas.drawCircle(centerCircleRect.left, centerCircleRect.top, centerRadius, paint);
            canvas.restore();//避免原本canvas的translate影所影響最後該圖片會顯示不正確
        }
        if (centerText != null) {
            canvas.save();
            canvas.translate(centerTextRect.left, centerTextRect.top);
            // Non-null here because setCenterText builds the layout whenever it stores non-null
            // text.
            titleLayout.draw(canvas);
            canvas.restore();//避免原本canvas的translate影所影響最後該圖片會顯示不正確
        }
    }

    /**
     * Builds a single-line, centre-aligned layout that is ellipsized at its end to the given
     * width, then places it so that box spans the circle horizontally.
     */
    private void setCenterTextLayout(int width) {
        if (centerText==null) return;
        TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextSize(centerTextSize);
        textPaint.setTypeface(Typeface.DEFAULT_BOLD);
        // Passes the previous metrics object so that isBoring can refill it.
        boringLayoutMetrics = BoringLayout.isBoring(centerText, textPaint, boringLayoutMetrics);
        if (titleLayout == null) {
            titleLayout = BoringLayout.make(centerText, textPaint, width, Layout.Alignment.ALIGN_CENTER, 1, 0, boringLayoutMetrics, false, TextUtils.TruncateAt.END, width);
        } else {
            // Reuses the existing layout object where it can instead of allocating a new one.
            titleLayout.replaceOrMake(centerText, textPaint, width, Layout.Alignment.ALIGN_CENTER, 1, 0, boringLayoutMetrics, false, TextUtils.TruncateAt.END, width);
        }
        centerTextRect.left = (int) (centerCircleRect.left - centerRadius);
        // Centres a band as tall as the text size inside the diameter: with centre y 288, radius
        // 32 and 44px text, top = 288 - 32 + (64 - 44) / 2 = 266.
        centerTextRect.top = centerCircleRect.top - (int) centerRadius + (int) (centerRadius*2 - centerTextSize)/2;
    }
}
