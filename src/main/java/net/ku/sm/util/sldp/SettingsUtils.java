/*
 * Helpers for a streaming player: checking and rewriting stream URLs by scheme, opening an output
 * stream for a new timestamped image in a DCIM/SLDP folder, reading the display size, and
 * classifying schemes. toRegisteredScheme checks URLs against the supported-scheme list.
 * newImageFile writes to a plain file before Android Q and inserts a MediaStore entry from Q on.
 * Both paths name the image through createImageFilename, whose extension comes from EXT_MAP.
 * UriResult holds parsed URI parts, and its scheme checks reuse the scheme lists declared here.
 */
package net.ku.sm.util.sldp;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.WindowManager;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class SettingsUtils {

    private static final String TAG = "SettingsUtils";
    private static final Logger LOGGER = LoggerFactory.getLogger(SettingsUtils.class);

    /**
     * Subfolder name under DCIM, used both by getDirectory and by the MediaStore relative path, so
     * the two storage paths land in the same place.
     */
    public static final String folder = "SLDP";
    public static final int TYPE_AUTO = 0;
    public static final int TYPE_HLS = 1;
    public static final int TYPE_DASH = 2;

    /**
     * The list toRegisteredScheme checks against; it is wrapped unmodifiable so callers cannot
     * widen the accepted schemes.
     */
    private static final List<String> SUPPORTED_SCHEMES = createSchemesList();
    public static final List<String> HTTP_SCHEMES = createHttpSchemesList();
    public static final List<String> SLDP_SCHEMES = Arrays.asList("sldp", "sldps", "ws", "wss");

    private static List<String> createSchemesList() {
        List<String> list = new ArrayList<>();
        list.add("rtmp");
        list.add("rtmps");
        list.add("sldp");
        list.add("sldps");
        list.add("ws");
        list.add("wss");
        list.add("http");
        list.add("https");
        list.add("srt");
        return Collections.unmodifiableList(list);
    }

    private static List<String> createHttpSchemesList() {
        List<String> list = new ArrayList<>();
        list.add("http");
        list.add("https");
        return Collections.unmodifiableList(list);
    }

    public static String toRegisteredScheme(String url) {
        Uri uri = Uri.parse(url);
        if (uri.getHost() != null && uri.getScheme() != null) {
            String scheme = uri.getScheme().toLowerCase();
            if (!SUPPORTED_SCHEMES.contains(scheme)) {
                return null;
            }
            // websocket schemes are rewritten to their sldp counterparts
            if (scheme.equals("ws")) {
                int i = url.indexOf("://");
                if (i != -1) {
                    url = "sldp" + url.substring(i);
                }
            }
            if (scheme.equals("wss")) {
                int i = url.indexOf("://");
                if (i != -1) {
                    url = "sldps" + url.substring(i);
                }
            }
            return url;
        }
        return null;
    }

    /**
     * Returns an open stream the caller must close, or null when the directory is unavailable, the
     * insert yields no URI, or opening throws FileNotFoundException. When filename is non-null,
     * the absolute path or the content URI string is appended to it, not written over it.
     */
    public static OutputStream newImageFile(Context context, Bitmap.CompressFormat format, StringBuilder filename) {
        try {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                File dir = getDirectory();
                if (dir != null) {
                    File file = new File(dir, createImageFilename(format));
                    if (filename != null)
                        filename.append(file.getAbsolutePath());
                    return new FileOutputStream(file);
                }
            } else {
                ContentResolver resolver = context.getContentResolver();
                ContentValues values = new ContentValues();
                values.put(MediaStore.MediaColumns.DISPLAY_NAME, createImageFilename(format));
                // Places the MediaStore entry under DCIM/SLDP, the same location the pre-Q branch
                // writes to.
                values.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_DCIM.concat("/").concat(folder));
                values.put(MediaStore.Video.Media.IS_PENDING, 1);
                Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                if (uri != null) {
                    if (filename != null)
                        filename.append(uri.toString());
                    return resolver.openOutputStream(uri);
                }
            }
        } catch (FileNotFoundException e) {
            LOGGER.error("Failed to open file ");
        }
        return null;
    }

    /**
     * Returns null when external storage is not mounted; otherwise returns DCIM/SLDP, calling
     * mkdirs first if it is absent.
     */
    public static File getDirectory() {
        File dir = null;
        if (isExternalStorageWritable()) {
            dir = new File(Environment.getExternalStoragePublicDirectory(
                    Environment.DIRECTORY_DCIM), SettingsUtils.folder);
            if (!dir.exists()) {
                dir.mkdirs();
            }
        }
        return dir;
    }

    public static boolean isExternalStorageWritable() {
        String state = Environment.getExternalStorageState();
        // Only the read-write mounted state counts; a read-only mount returns false.
        return Environment.MEDIA_MOUNTED.equals(state);
    }

    /**
     * The name is "IMG_" plus a yyyyMMdd_HHmmss stamp plus the extension, with Locale.US keeping
     * the digits ASCII. Only JPEG, PNG and WEBP have entries, and any other format makes concat
     * receive null and throw NullPointerException.
     */
    public static String createImageFilename(Bitmap.CompressFormat format) {
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
        return "IMG_".concat(timeStamp).concat(EXT_MAP.get(format));
    }

    /**
     * Static fields initialise in textual order, so this map is filled during class
     * initialisation, before any outside caller can reach createImageFilename.
     */
    private static final Map<Bitmap.CompressFormat, String> EXT_MAP = createExtMap();

    private static Map<Bitmap.CompressFormat, String> createExtMap() {
        Map<Bitmap.CompressFormat, String> map = new HashMap<>();
        map.put(Bitmap.CompressFormat.JPEG, ".jpg");
        map.put(Bitmap.CompressFormat.PNG, ".png");
        map.put(Bitmap.CompressFormat.WEBP, ".webp");
        return Collections.unmodifiableMap(map);
    }

    private static Class<?> getSystemPropertiesClass() {
        try {
            return Class.forName("android.os.SystemProperties");
        } catch (ClassNotFoundException e) {
            return null;
        }
    }

    /**
     * Calls the static get(String) through reflection with a null receiver. Any failure, including
     * a null class from the lookup above, is logged and turned into null.
     */
    private static String getSystemProperty(String name) {
        try {
            Class<?> propertiesClass = getSystemPropertiesClass();
            Method get = propertiesClass.getMethod("get", String.class);
            return (String) get.invoke(null, name);
        } catch (Exception ex) {
            LOGGER.error("Failed to read system property " + name, ex);
            return null;
        }
    }

    public static Point getDisplaySize(Context context) {
        Point size = new Point();
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        windowManager.getDefaultDisplay().getSize(size);
        return size;
    }

    /**
     * Public fields filled in by the caller. isRtmp and isSrt use equalsIgnoreCase, so a null
     * scheme yields false. isSldp and isHttp lowercase first, so they throw on a null scheme.
     */
    public static class UriResult {

        public String uri;
        public String scheme;
        public String host;
        public String username;
        public String password;
        public String error;

        public static boolean isRtmp(String scheme) {
            return "rtmp".equalsIgnoreCase(scheme) || "rtmps".equalsIgnoreCase(scheme);
        }

        public static boolean isSrt(String scheme) {
            return "srt".equalsIgnoreCase(scheme);
        }

        public static boolean isSldp(String scheme) {
            return SLDP_SCHEMES.contains(scheme.toLowerCase());
        }

        public static boolean isHttp(String scheme) {
            return HTTP_SCHEMES.contains(scheme.toLowerCase());
        }

        public boolean isRtmp() {
            return isRtmp(scheme);
        }

        public boolean isSrt() {
            return isSrt(scheme);
        }

        public boolean isSldp() {
            return isSldp(scheme);
        }
    }
}
