package net.ku.ku.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;

import com.caverock.androidsvg.SVG;
import com.caverock.androidsvg.SVGParseException;

import java.io.InputStream;

import net.ku.ku.value.Constant;

public class ViewHelper {

    /**
     *
     * @param inputStream 圖片Stream
     * @return 要顯示的bitmap，失敗時為null
     */
    public static Bitmap imageFromStream(InputStream inputStream) throws SVGParseException {
        try {
            Constant.LOGGER.debug("imageFromStream....");

            //create a new SVG object built from an input stream containing SVG document
            SVG svg = SVG.getFromInputStream(inputStream);

            // The SVG library reports -1 for a dimension the document does not define; such a
            // dimension falls back to 500 pixels.
            float width = svg.getDocumentWidth();
            float height = svg.getDocumentHeight();
            width = width != -1 ? svg.getDocumentWidth(): 500;
            height = height != -1 ? svg.getDocumentHeight(): 500;

            //create a canvas to draw onto
            Bitmap newBM = Bitmap.createBitmap(Math.round(width), Math.round(height), Bitmap.Config.ARGB_8888);
            Canvas bmcanvas = new Canvas(newBM);
            // Fills white first so transparent SVG areas render on white instead of transparent
            // black.
            bmcanvas.drawRGB(255, 255, 255);

            //render the SVG to the newly created canvas
            svg.renderToCanvas(bmcanvas);

            return newBM;
        } catch (Throwable throwable) {
            throwable.printStackTrace();
            return null;
        }
    }

    /**
     *
     * @param parent 父View
     * @param target 子View
     * @return target在parent座標系中的範圍
     */
    public static Rect locationInParent(ViewGroup parent, View target) {
        Rect frame = new Rect();
        target.getDrawingRect(frame);
        // Converts the target's own drawing rect into parent coordinates; target must be a
        // descendant of parent or the call throws.
        parent.offsetDescendantRectToMyCoords(target, frame);
       return frame;
    }
}
