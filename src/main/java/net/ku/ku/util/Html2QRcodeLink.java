/*
 * Reads barcode text with ZXing from an image given as Base64, as a URL or as a Bitmap. Each path
 * copies the bitmap's pixels into an RGBLuminanceSource, binarizes them with HybridBinarizer and
 * decodes them with a MultiFormatReader. Any failure, including finding no barcode, is logged and
 * returns null. Base64 images are first decoded at a reduced size by convertBase64toImg and
 * calculateInSampleSize.
 */
package net.ku.ku.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import net.ku.ku.value.Constant;

public class Html2QRcodeLink {

    /**
     * A hint map that lists 17 barcode formats as the possible formats; the static block below
     * fills it.
     */
    public static final Map<DecodeHintType, Object> HINTS = new EnumMap<>(DecodeHintType.class);
    static final List<BarcodeFormat> allFormats = new ArrayList<>();

    static {
        allFormats.add(BarcodeFormat.AZTEC);
        allFormats.add(BarcodeFormat.CODABAR);
        allFormats.add(BarcodeFormat.CODE_39);
        allFormats.add(BarcodeFormat.CODE_93);
        allFormats.add(BarcodeFormat.CODE_128);
        allFormats.add(BarcodeFormat.DATA_MATRIX);
        allFormats.add(BarcodeFormat.EAN_8);
        allFormats.add(BarcodeFormat.EAN_13);
        allFormats.add(BarcodeFormat.ITF);
        allFormats.add(BarcodeFormat.MAXICODE);
        allFormats.add(BarcodeFormat.PDF_417);
        allFormats.add(BarcodeFormat.QR_CODE);
        allFormats.add(BarcodeFormat.RSS_14);
        allFormats.add(BarcodeFormat.RSS_EXPANDED);
        allFormats.add(BarcodeFormat.UPC_A);
        allFormats.add(BarcodeFormat.UPC_E);
        allFormats.add(BarcodeFormat.UPC_EAN_EXTENSION);
        HINTS.put(DecodeHintType.POSSIBLE_FORMATS, allFormats);
    }

    public static Bitmap convertBase64toImg(String base64){

        byte[] base64Decoder;
        Bitmap bmp;
        try {
            base64Decoder = Base64.decode(base64, Base64.DEFAULT);
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            // The first pass reads only the image size into options. The second pass decodes with
            // the sample size computed from that size, using RGB_565 at 2 bytes per pixel.
            BitmapFactory.decodeByteArray(base64Decoder, 0, base64Decoder.length, options);
            options.inJustDecodeBounds = false;
            options.inPreferredConfig = Bitmap.Config.RGB_565;
            options.inSampleSize = calculateInSampleSize(options,64,64);
            bmp = BitmapFactory.decodeByteArray(base64Decoder, 0, base64Decoder.length, options);
            return bmp;
        } catch (Exception e) {
            // Input that is not valid Base64 ends here; bytes that do not form an image give a
            // null bitmap instead.
            Constant.LOGGER.error("Convert bas64 to Bitmap error." + e);
            return null;
        }
    }

    public static String qrcode2str(String base64) {
        try{
            Bitmap bitmap = convertBase64toImg(base64);
            // A null bitmap from convertBase64toImg makes this call throw, and the catch turns
            // that into a null result.
            int w = bitmap.getWidth(), h = bitmap.getHeight();
            int[] pixels = new int[w * h];
            bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
            RGBLuminanceSource source = new RGBLuminanceSource(w, h, pixels);
            MultiFormatReader multiFormatReader = new MultiFormatReader();
            multiFormatReader.setHints(HINTS);
            // decodeWithState throws when it finds no barcode, so that case also returns null.
            Result result = new MultiFormatReader().decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
            return result.getText();
        } catch (Exception e) {
            Constant.LOGGER.warn("Read text from QRcode fail." + e);
            return null;
        }
    }

    public static String qrcodeUrl2str(String url) {
        try {
            URL qrCodeURL = new URL(url);
            HttpURLConnection connection = (HttpURLConnection) qrCodeURL.openConnection();
            connection.setDoInput(true);
            connection.connect();

            InputStream input = connection.getInputStream();
            // The response is decoded at full size; a response that is not an image gives a null
            // bitmap and, through the catch, a null result.
            Bitmap bitmap = BitmapFactory.decodeStream(input);
            int w = bitmap.getWidth(), h = bitmap.getHeight();
            int[] pixels = new int[w * h];
            bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
            RGBLuminanceSource source = new RGBLuminanceSource(w, h, pixels);
            MultiFormatReader multiFormatReader = new MultiFormatReader();
            multiFormatReader.setHints(HINTS);
            Result result = new MultiFormatReader().decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
            return result.getText();
        } catch (Exception e) {
            Constant.LOGGER.warn("Read text from QRcode fail." + e);
            return null;
        }
    }

    public static String qrcodeBitmap2str(Bitmap bitmap) {
        try{
            int w = bitmap.getWidth(), h = bitmap.getHeight();
            int[] pixels = new int[w * h];
            bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
            RGBLuminanceSource source = new RGBLuminanceSource(w, h, pixels);
            MultiFormatReader multiFormatReader = new MultiFormatReader();
            multiFormatReader.setHints(HINTS);
            Result result = new MultiFormatReader().decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
            return result.getText();
        } catch (Exception e) {
            Constant.LOGGER.warn("Read text from QRcode fail." + e);
            return null;
        }
    }

    /**
     * Returns the largest power of two that keeps both halved sides at least the requested size.
     * For a 400x300 image against 64x64, the halves 200 and 150 divided by 1 and 2 stay at least
     * 64, but divided by 4 they give 50 and 37, so 4 is returned and the image decodes at about
     * 100x75.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;
        // An image already within the requested size keeps a sample size of 1.
        if (height > reqHeight || width > reqWidth) {
            final int halfHeight = height / 2;
            final int halfWidth = width / 2;

            while ((halfHeight / inSampleSize) >= reqHeight && (halfWidth / inSampleSize) >= reqWidth) {
                inSampleSize *= 2;
            }
        }
        return inSampleSize;
    }
}
