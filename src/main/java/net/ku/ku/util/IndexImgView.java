/*
 * Draws one resource bitmap scaled to the view's height and positions it by the type string passed
 * to setImage. It is right-aligned by default and for "KU_INDEX_STUDIO". For "KU_INDEX_KUSPORT" it
 * is scaled up to fill the width when too narrow, and centered otherwise.
 */
package net.ku.ku.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.View;

public class IndexImgView extends View {
    private Bitmap picBitmap;
    private Matrix matrix=new Matrix();
    private String Type;
    int ivHeight, ivWidth;

    public IndexImgView(Context context) {
        super(context);
    }

    public IndexImgView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public IndexImgView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (picBitmap != null){

            // Example: a view 1000x200 with a bitmap 400x100 gives scale 2 and a width of 800, so
            // it is drawn at x 200; under KU_INDEX_KUSPORT, 800 is narrower than 1000, so the
            // scale becomes 2.5 and x becomes 0.
            float scale = (float) ivHeight / (float)picBitmap.getHeight();
            int ivs, ivO;
            ivs = (int) (picBitmap.getWidth() * scale);
            ivO = ivWidth - ivs;
            switch(Type){
                case "KU_INDEX_STUDIO":
                    ivO = ivWidth - ivs;
                    break;
                case "KU_INDEX_KUSPORT":
                    if (ivs < ivWidth) {
                        scale = (float) ivWidth / (float) picBitmap.getWidth();
                        ivO = 0;
                    }else{
                        ivO = (ivWidth - ivs)/2;
                    }
                    break;

            }
            /* 建立繪圖的轉換矩陣 */
            matrix.setScale(scale, scale);
            canvas.drawBitmap(Bitmap.createBitmap(picBitmap, 0, 0,picBitmap.getWidth(), picBitmap.getHeight(),matrix, true), ivO, 0, null);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // onDraw reads these values; both are 0 until the first size change.
        ivHeight = h;
        ivWidth = w;
    }

    /* 設定Bitmap 圖片 */
    public void setImage(String type, int resid){
        picBitmap = BitmapFactory.decodeResource(getResources(), resid);
        Type = type;
        invalidate();
    }
}
