/*
 * Static helpers that work on a TextView's four compound drawables, in left, top, right, bottom
 * order.
 */
package net.ku.ku.util.android;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.widget.TextView;

import androidx.core.graphics.drawable.DrawableCompat;

public class ViewHelper {
    /**
     * colorId is passed to setTint as a color value, not as a resource id. Each present drawable
     * is wrapped, tinted with SRC_IN, and put back with its intrinsic bounds.
     */
    public static void changeTextViewDrawableColor(TextView textView,int colorId){
        Drawable [] drawable = textView.getCompoundDrawables();
        if(drawable.length == 0) return;
        for(int i = 0 , len = drawable.length ; i < len ; i++){
            Drawable item = drawable[i];

            if(item != null){
                item = DrawableCompat.wrap(item);
                DrawableCompat.setTint(item, colorId);
                DrawableCompat.setTintMode(item, PorterDuff.Mode.SRC_IN);
                drawable[i] = item;
            }
        }
        textView.setCompoundDrawablesWithIntrinsicBounds(drawable[0],drawable[1],drawable[2],drawable[3]);
    }

    /**
     * A null entry in the supplied array keeps the view's current drawable in that slot.
     */
    public static void setTextViewDrawable(TextView textView, Drawable[] drawable, int width, int height){
        if(drawable == null) return;
        Drawable [] drawables = textView.getCompoundDrawables();
        for(int i = 0 , len = drawable.length ; i < len ; i++){
            Drawable item = drawable[i];

            if(item != null){
                // Bounds must be set here because setCompoundDrawables uses each drawable's
                // existing bounds as they are.
                item.setBounds(0, 0, width, height);
                drawables[i] = item;
            }
        }
        textView.setCompoundDrawables(drawables[0],drawables[1],drawables[2],drawables[3]);
    }
}
