/*
 * Reads Android display, status bar and navigation bar sizes to estimate the soft keyboard's
 * height and to report the screen size in pixels and dp. The keypad height is the root view height
 * minus the visible window frame height, less the status bar height and, when the navigation bar
 * is judged visible, its height too; isKeyboardShowing compares that with 15% of the app screen
 * height. Several methods cast the Context to Activity and so need an Activity context, while
 * those using the WindowManager system service accept any Context. Screen details are also written
 * into a caller's map, computed here or copied from AppApplication.screenInformationMap.
 */
package net.ku.ku.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.os.Build;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import java.lang.reflect.Method;
import java.util.Map;

import net.ku.ku.AppApplication;
import net.ku.ku.R;
import net.ku.ku.value.Constant;

public class MeasureUtil {
    public static final String TAG = "MeasureUtil: ";

    /**
     * Keyboard height for the window holding the given view. Example: root height 2000 and visible
     * frame from 0 to 1200 give 800; with a status bar of 60 and a visible navigation bar of 120
     * the bars total 180, so 620 is returned. A difference not above the bar total gives 0, never
     * a negative value.
     */
    public static int getKeypadHeight(View switchLayoutContainer) {
        Context context = switchLayoutContainer.getContext();
        if (context == null) return 0;

        int navbarShow2statusbarHeight = 0;
        if (checkNavigationBarShow(context)) {
            navbarShow2statusbarHeight = getNavigationBarHeight(context) + getStatusBarHeight(context);
        }
        else {
            navbarShow2statusbarHeight = getStatusBarHeight(context);
        }

        Rect rct = new Rect();
        switchLayoutContainer.getWindowVisibleDisplayFrame(rct);
        // The visible frame shrinks when the keyboard or system bars cover the window, so this gap
        // holds both; the bar heights are taken off next.
        int keypadHeight = switchLayoutContainer.getRootView().getHeight() - (rct.bottom - rct.top);
        if (keypadHeight > navbarShow2statusbarHeight) {
            return keypadHeight - navbarShow2statusbarHeight;
        }
        else {
            return 0;
        }
    }


    /**
     * Same calculation on the Activity's decor view; a non-Activity context throws
     * ClassCastException at the cast.
     */
    public static int getKeypadHeight(Context context) {
        if (context == null) return 0;

        int navbarShow2statusbarHeight = 0;
        if (checkNavigationBarShow(context)) {
            navbarShow2statusbarHeight = getNavigationBarHeight(context) + getStatusBarHeight(context);
        }
        else {
            navbarShow2statusbarHeight = getStatusBarHeight(context);
        }

        Rect rct = new Rect();
        View decorView = ((Activity)context).getWindow().getDecorView();

        decorView.getWindowVisibleDisplayFrame(rct);
        int keypadHeight = decorView.getRootView().getHeight() - (rct.bottom - rct.top);
        if (keypadHeight > navbarShow2statusbarHeight) {
            return keypadHeight - navbarShow2statusbarHeight;
        }
        else {
            return 0;
        }
    }


    /**
     * Reads the platform dimen status_bar_height; if the name is not found getIdentifier returns 0
     * and getDimensionPixelSize throws Resources.NotFoundException.
     */
    public static int getStatusBarHeight(Context context) {
        int result = 0;
        Resources resources = context.getResources();
        int resourceId = resources.getIdentifier("status_bar_height", "dimen", "android");
        result = resources.getDimensionPixelSize(resourceId);

        return result;
    }


    /**
     * Platform dimen navigation_bar_height, added to the status bar height only when
     * checkNavigationBarShow reports a visible bar.
     */
    private static int getNavigationBarHeight(Context context) {
        Resources resources = context.getResources();
        int resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android");
        return resources.getDimensionPixelSize(resourceId);
    }


    /**
     * Starts from the platform bool config_showNavigationBar, false when that resource is absent,
     * then lets the system property qemu.hw.mainkeys, read by reflection on SystemProperties, and
     * the navigationbar_is_min setting override it.
     */
    private static boolean checkNavigationBarShow(Context context) {
        boolean showNavigationBar = false;
        Resources rs = context.getResources();
        int id = rs.getIdentifier("config_showNavigationBar", "bool", "android");
        if (id > 0) {
            showNavigationBar = rs.getBoolean(id);
        }

        try {
            Class systemPropertiesClass = Class.forName("android.os.SystemProperties");
            Method m = systemPropertiesClass.getMethod("get", String.class);
            // The class object is passed as receiver, which reflection ignores for a static
            // method.
            String navBarOverride = (String)m.invoke(systemPropertiesClass, "qemu.hw.mainkeys");

            int isMin;
            // The setting comes from Settings.System before Lollipop and from Settings.Global from
            // Lollipop on, with 0 when it is absent.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                isMin = Settings.System.getInt(context.getContentResolver(), "navigationbar_is_min", 0);
            } else {
                isMin = Settings.Global.getInt(context.getContentResolver(), "navigationbar_is_min", 0);
            }

            // A property of 1 or a minimised bar forces false, a property of 0 forces true; any
            // other property value keeps the resource value.
            if ("1".equals(navBarOverride) || 1 == isMin) {
                showNavigationBar = false;
            }
            else if ("0".equals(navBarOverride)) {
                showNavigationBar = true;
            }

        } catch (Exception e) {
            // On any exception the resource value is returned; if the failure comes before isMin
            // is read, that setting is never consulted.
            e.printStackTrace();
        }
        return showNavigationBar;
    }


    /**
     * Height in pixels from getMetrics on the Activity's default display; isKeyboardShowing
     * measures against this value.
     */
    public static int getAppScreenHeight(Context context) {

        WindowManager windowManager = ((Activity)context).getWindowManager();
        DisplayMetrics dm = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(dm);
        return dm.heightPixels;
    }


    /**
     * Strict comparison keeps the earliest view on ties, views not yet measured count as width 0,
     * and an empty argument list throws at v[0]. Each comparison is logged.
     */
    public static View getWidestView(View... v) {
        View vWider = v[0];
        for (View view : v) {
            Constant.LOGGER.info(TAG + "v width : {}", view.getMeasuredWidth());
            Constant.LOGGER.info(TAG + "vWider width : {}", vWider.getMeasuredWidth());
            if (view.getMeasuredWidth() > vWider.getMeasuredWidth()) {
                vWider = view;
            }
        }
        Constant.LOGGER.info(TAG + "return vWider  : {}", vWider.getMeasuredWidth());
        return vWider;
    }


    /**
     * Picks the TextView whose current text has the most characters, earliest on ties, and returns
     * its id, so the views need ids set; an empty argument list throws at v[0].
     */
    public static int getLongestTextViewID(TextView... v) {
        TextView tv = v[0];
        for (TextView tvGetLongest : v) {
            if (tvGetLongest.getText().length() > tv.getText().length()) {
                tv = tvGetLongest;
            }
        }

        return tv.getId();
    }


    /**
     * Logs width by height in pixels and returns the height; a null context gives 0, and a
     * non-Activity context throws at the cast.
     */
    public static int getDisplayHeightPx(Context context) {
        if (context == null) return 0;
        DisplayMetrics dm = new DisplayMetrics();
        ((Activity)context).getWindowManager().getDefaultDisplay().getMetrics(dm);
        int screenWidth = dm.widthPixels;
        int screenHeight = dm.heightPixels;
        Constant.LOGGER.info(TAG + "手機銀幕大小為(px) = {}", screenWidth + " X " + screenHeight);
        return dm.heightPixels;
    }


    /**
     * Width counterpart of getDisplayHeightPx, logging the same text.
     */
    public static int getDisplayWidthPx(Context context) {
        if (context == null) return 0;
        DisplayMetrics dm = new DisplayMetrics();
        ((Activity)context).getWindowManager().getDefaultDisplay().getMetrics(dm);
        int screenWidth = dm.widthPixels;
        int screenHeight = dm.heightPixels;
        Constant.LOGGER.info(TAG + "手機銀幕大小為(px) = {}", screenWidth + " X " + screenHeight);
        return dm.widthPixels;
    }


    /**
     * Example: a screen height of 2000 sets the limit at 300, so a keypad height of 620 returns
     * true and 0 returns false. A null context returns false after a warning.
     */
    public static boolean isKeyboardShowing(Context context) {
        if (context == null){
            Constant.LOGGER.warn("isKeyboardShowing: context is null");
            return false;
        }
        int keyboardHeight = getKeypadHeight(context);
        int screenHeight = getAppScreenHeight(context);
        double ratio = 0.15;
        if (keyboardHeight > screenHeight * ratio) {
            return true;
        }
        else {
            return false;
        }
    }


    /**
     * Converts pixels to dp by dividing by density and truncating: 2000 px at density 2.75 is
     * 727.27, so 727 is returned.
     */
    public static int getDisplayHeightDp(Context context) {
        if (context == null) return 0;
        DisplayMetrics dm = new DisplayMetrics();
        ((Activity)context).getWindowManager().getDefaultDisplay().getMetrics(dm);
        float density = dm.density;
        int screenWidth = dm.widthPixels;
        int screenHeight = dm.heightPixels;

        int screenWidthDp = (int)(screenWidth / density);
        int screenHeightDp = (int)(screenHeight / density);
        Constant.LOGGER.info(TAG + "手機銀幕大小為(dp) = {}", screenWidthDp + " X " + screenHeightDp);

        return screenHeightDp;
    }


    /**
     * Returns width*height in dp, not pixels, from getRealMetrics, which covers the whole display
     * rather than the app's area. Each side is rounded up: 1080 px at density 2.75 is 392.7,
     * giving 393. A null context or no WindowManager service gives an empty string.
     */
    public static String getRealDisplaySizePx(Context context) {
        if (context == null) return "";
        WindowManager windowManager = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
        if (windowManager != null) {
            DisplayMetrics displayMetrics = new DisplayMetrics();
            windowManager.getDefaultDisplay().getRealMetrics(displayMetrics);

            int mWidthPixels = displayMetrics.widthPixels;
            int mHeightPixels = displayMetrics.heightPixels;
            float density = displayMetrics.density;
            int widthDp = (int)Math.ceil(mWidthPixels / density);
            int heightDp = (int)Math.ceil(mHeightPixels / density);
            Constant.LOGGER.info(TAG + "手機屏幕大小(包含虛擬列)為(dp) = {}", widthDp + "*" + heightDp);
            return widthDp + "*" + heightDp;
        }

        return "";
    }


    /**
     * Width counterpart of getDisplayHeightDp, with the same truncation.
     */
    public static int getDisplayWidthDp(Context context) {
        if (context == null) return 0;
        DisplayMetrics dm = new DisplayMetrics();
        ((Activity)context).getWindowManager().getDefaultDisplay().getMetrics(dm);
        float density = dm.density;
        int screenWidth = dm.widthPixels;
        int screenHeight = dm.heightPixels;

        int screenWidthDp = (int)(screenWidth / density);
        int screenHeightDp = (int)(screenHeight / density);
        Constant.LOGGER.info(TAG + "手機銀幕大小為(dp) = {}", screenWidthDp + " X " + screenHeightDp);

        return screenWidthDp;
    }


    /**
     * Only writes to the log and returns nothing.
     */
    public static void logScreenRelatedInformation(Context pContext) {
        // pContext must be non-null; the block logs pixel sizes, density, densityDpi and dp sizes
        // truncated by the density division, and is skipped when no WindowManager service is
        // available.
        WindowManager windowManager = (WindowManager)pContext.getSystemService(Context.WINDOW_SERVICE);
        if (windowManager != null) {
            DisplayMetrics displayMetrics = new DisplayMetrics();
            windowManager.getDefaultDisplay().getMetrics(displayMetrics);

            int width = displayMetrics.widthPixels;
            int height = displayMetrics.heightPixels;
            int density = displayMetrics.densityDpi;
            float fdensity = displayMetrics.density;
            float scaleDensity = displayMetrics.scaledDensity;

            Constant.LOGGER.info(TAG + "\u5c4f\u5e55\u5bbd\u5ea6\uff08px\uff09\uff1a{}", width);
            Constant.LOGGER.info(TAG + "\u5c4f\u5e55\u9ad8\u5ea6\uff08px\uff09\uff1a{}", height);
            Constant.LOGGER.info(TAG + "\u5c4f\u5e55\u5bc6\u5ea6\uff080.75 / 1.0 / 1.5\uff09\uff1a{}", fdensity);
            Constant.LOGGER.info(TAG + "\u5c4f\u5e55\u5bc6\u5ea6dpi\uff08120 / 160 / 240\uff09\uff1a{}", density);
            Constant.LOGGER.info(TAG + "\u5c4f\u5e55\u5bbd\u5ea6\uff08dp\uff09\uff1a{}", (int)(width / fdensity));
            Constant.LOGGER.info(TAG + "\u5c4f\u5e55\u9ad8\u5ea6\uff08dp\uff09\uff1a{}", (int)(height / fdensity));
        }
    }


    /**
     * Writes six string values: ScreenPx and ScreenDpDpi as width*height in pixels and truncated
     * dp, ScreenXDpiYDpi as rounded physical x and y dpi, ScreenCategoryDpi as densityDpi, and
     * ScreenSize and ScreenDensity taken from AppApplication rather than these metrics. Existing
     * entries under these keys are replaced; nothing is written without a WindowManager service.
     */
    public static void getScreenInformation(Context context, Map<String, Object> parameters) {
        WindowManager windowManager = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
        if (windowManager != null) {
            DisplayMetrics displayMetrics = new DisplayMetrics();
            windowManager.getDefaultDisplay().getMetrics(displayMetrics);
            int scrnWPixels = displayMetrics.widthPixels;
            int scrnHPixels = displayMetrics.heightPixels;
            int dpiX = Math.round(displayMetrics.xdpi);
            int dpiY = Math.round(displayMetrics.ydpi);
            float density = displayMetrics.density;
            int densityDpi = displayMetrics.densityDpi;
            String pxWH = scrnWPixels + "*" + scrnHPixels;
            // Example: 1080*2400 px at density 2.75 gives 392*872 dp.
            String dpWH = (int)(scrnWPixels / density) + "*" + (int)(scrnHPixels / density);
            String dpiX_Y = dpiX + "*" + dpiY;

            parameters.put("ScreenPx", pxWH);
            parameters.put("ScreenDpDpi", dpWH);
            parameters.put("ScreenXDpiYDpi", dpiX_Y);
            parameters.put("ScreenCategoryDpi", "" + densityDpi);
            parameters.put("ScreenSize", "" + AppApplication.getScreenSize(AppApplication.applicationContext));
            parameters.put("ScreenDensity", "" + AppApplication.applicationContext.getString(R.string.density));
        }
    }


    /**
     * Copies every entry of AppApplication.screenInformationMap into parameters, replacing values
     * under matching keys; each key is cast to String, so a non-String key throws
     * ClassCastException.
     */
    public static void putScreenInformation(Map<String, Object> parameters) {

        for (Map.Entry entry : AppApplication.screenInformationMap.entrySet()) {
            parameters.put((String) entry.getKey(), entry.getValue());
        }
    }
}
