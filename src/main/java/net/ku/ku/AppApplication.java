/*
 * Sets up process-wide state when the app starts and exposes it to the rest of the program through
 * static fields and helpers. onCreate registers activity and process lifecycle observers and
 * network monitoring, and tags the logging context. It then computes the user agent, screen facts,
 * the tablet and long-phone flags, a shared typeface and the cache, and finally registers itself
 * and a dialog helper as app-state listeners. The user agent gets a quick value at once, and a
 * background job later replaces it with the web view's own agent. Static helpers convert units,
 * build request headers from USERAGENT and stored preferences, and query an X5 service binding.
 */
package net.ku.ku;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Build;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.util.DisplayMetrics;
import android.util.TypedValue;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.lifecycle.ProcessLifecycleOwner;

import ch.qos.logback.classic.LoggerContext;

import com.obestseed.ku.IX5Interface;
import com.tencent.smtt.sdk.QbSdk;

import java.io.File;
import java.io.RandomAccessFile;
import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.nio.channels.FileLock;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import net.ku.ku.activity.main.KuCache;
import net.ku.ku.activity.update.StartActivity;
import net.ku.ku.base.CrashHandlerKt;
import net.ku.ku.module.common.ComAAR;
import net.ku.ku.module.common.appstate.ActivityPresenterLifecycleControl;
import net.ku.ku.module.common.appstate.AppBackgroundObserver;
import net.ku.ku.module.common.appstate.AppStateObserver;
import net.ku.ku.module.common.jobScheduler.JobManager;
import net.ku.ku.service.PreLoadX5Service;
import net.ku.ku.service.newrs.KURs;
import net.ku.ku.util.BuildVariantsUtil;
import net.ku.ku.util.KuAppStateUtilKt;
import net.ku.ku.util.KuDialogHelper;
import net.ku.ku.util.MeasureUtil;
import net.ku.ku.util.MxSharedPreferences;
import net.ku.ku.util.NetworkStatus;
import net.ku.ku.util.ScreenHelper;
import net.ku.ku.value.Config;
import net.ku.ku.value.Constant;
import net.ku.ku.value.Key;

import okhttp3.Request;

import org.slf4j.LoggerFactory;

public class AppApplication extends Application implements net.ku.ku.module.common.appstate.AppStateListener {

    public static final boolean SAFE_MODE = false;

    /**
     * Whether the application has access to a network and is online
     */
    public static final AtomicBoolean isNetworkConnected = new AtomicBoolean(true);

    /**
     * Screen Information
     */
    public static Map<String, Object> screenInformationMap = new HashMap<>();

    //flag showing if app is in background or not
    public static AtomicBoolean isAppOnBackground = new AtomicBoolean(false);
    @Nullable
    public static Typeface decimalTypeface;
    /**
     * App restart
     */
    public static boolean isAppRestart = true;
    /**
     * user agent
     */
    public static String USERAGENT = "";
    @SuppressLint("StaticFieldLeak")
    public static Context applicationContext;
    /**
     * 是否為平板
     */
    public static boolean isTablet;
    /**
     * 是否為長型手機
     */
    public static boolean isLongSizePhone;
    /**
     * Empty until setChromeVersion stores a value.
     */
    public static String ChromeVersion = "";
    private static boolean isBindPreLoadX5Ser = false;
    /**
     * Holds the remote interface from the latest service connection and is reset to null when the
     * connection drops.
     */
    private static IX5Interface ix5Interface;
    private static ServiceConnection serviceConnection;
    /**
     * Caches only a positive result, so once it becomes true checkCanLoadX5 stops asking the
     * service or the SDK.
     */
    private static boolean isCanLoadX5 = false;
    private int reConnectTbsCount = 0;

    @Override
    public void onCreate() {
        super.onCreate();
        // Must be set before the steps below that read the static context, such as
        // setScreenInformationMap and the typeface load.
        applicationContext = this;
        isAppRestart = true;

        ComAAR.init(this);

        // 監聽所有 Activity 的生命週期
        registerActivityLifecycleCallbacks(AppStateObserver.INSTANCE);

        // 協助 Activity 管理其內部的 Presenter 生命週期
        registerActivityLifecycleCallbacks(ActivityPresenterLifecycleControl.INSTANCE);

        // 監聽「整個 App 是否進入前景／背景」的狀態變化
        ProcessLifecycleOwner.get().getLifecycle().addObserver(AppBackgroundObserver.INSTANCE);
        // 監聽所有 Activity 的生命週期變化
        registerActivityLifecycleCallbacks(AppStateObserver.INSTANCE);

        // 啟動 Presenter 的生命週期管理
        registerActivityLifecycleCallbacks(ActivityPresenterLifecycleControl.INSTANCE);

        // 綁定 App Process 的生命週期事件，以處理整個 App 是否在前景或背景運行
        ProcessLifecycleOwner.get().getLifecycle().addObserver(AppBackgroundObserver.INSTANCE);

        // 註冊 網路狀態監聽器
        NetworkStatus.INSTANCE.registerNetworkCallBack();

        // Throwable is caught so that any failure here cannot abort start-up, including a
        // ClassCastException when the logger factory is not a logback LoggerContext.
        try {
            LoggerContext lc = (LoggerContext) LoggerFactory.getILoggerFactory();
            String pid = String.valueOf(android.os.Process.myPid());
            // Stores the process id as a logback context property, so logging configuration that
            // refers to pid can pick it up.
            lc.putProperty("pid", pid);
            Constant.LOGGER.info("\n{} StartApp\nApp(pid:{}) VName-Code:{}-{}\nOS Version: {}\nQualifier: {}",
                    Constant.FORMAT_DATE1.format(System.currentTimeMillis()),
                    pid,
                    BuildConfig.VERSION_NAME,
                    BuildConfig.VERSION_CODE,
                    Build.VERSION.RELEASE,
                    this.getString(R.string.qualifier)
            );
        } catch (Throwable e) {
            Constant.LOGGER.error("Log app info error.", e);
        }
        CrashHandlerKt.getInstance().onAttach(getApplicationContext());
        // Runs early so that requests built during start-up already have a non-empty agent to
        // send.
        setUserAgent();
        setScreenInformationMap();
        // Must run before isLongSizePhone, which reads this static flag; reversing the two lines
        // would use the stale value.
        isTablet = isTablet(this);
        isLongSizePhone = isLongSizePhone(this);
        // Loads the bold font from the APK assets once; a missing asset makes createFromAsset
        // throw during onCreate.
        decimalTypeface = Typeface.createFromAsset(AppApplication.applicationContext.getAssets(),
                "helvetica bold.ttf");
        KuCache.getInstance().build();

        AppStateObserver.INSTANCE.registerAppStateListener(this);
        AppStateObserver.INSTANCE.registerAppStateListener(KuDialogHelper.INSTANCE);
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        Constant.LOGGER.debug("onTerminate...");
    }

    public static int convertDpToPixel(Context context, int dp){
        Resources r = context.getResources();
        // applyDimension multiplies by the display density and the cast truncates, so 10 dp at
        // density 2.625 gives 26.25, returned as 26.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics());
    }

    public static float convertDpToPixelF(Context context, float dp){
        Resources r = context.getResources();
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics());
    }

    public static float convertPixelToDp(Context context, int px){
        Resources r = context.getResources();
        DisplayMetrics metrics = r.getDisplayMetrics();
        // Divides by density without rounding, so 105 px at density 2.625 gives 40.0.
        return px / metrics.density;
    }

    public static String getExternalFilesDirE(String dirName){
        // Strips a single leading slash so that "/logs" and "logs" resolve to the same
        // subdirectory.
        if (dirName.startsWith("/")){
            dirName = dirName.substring(1);
        }
        try {
            // getExternalFilesDir can return null when shared storage is unavailable; the
            // resulting NullPointerException, like any other exception, leads to the fixed
            // fallback path below.
            return AppApplication.applicationContext.getExternalFilesDir(dirName).getAbsolutePath();
        }catch (Exception e){
            Constant.LOGGER.debug("getExternalFilesDirE Exception:" + e);
            return "/storage/emulated/0/Android/data/com.obestseed.ku.id/files/" + dirName;
        }
    }

    /**
     * Binds PreLoadX5Service, rebinding on unexpected disconnect.
     *
     * @param context context
     * @return boolean
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private boolean startServiceBind(final Context context) {
        // clean
        stopServiceBind(context);
        serviceConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                Constant.LOGGER.info("onServiceConnected");
                ix5Interface = IX5Interface.Stub.asInterface(service);
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                Constant.LOGGER.error("Service has unexpectedly disconnected");
                ix5Interface = null;
                stopServiceBind(context);

                // 重新連線次數
                if (!checkCanLoadX5(context) && reConnectTbsCount < 3) {
                    Constant.LOGGER.debug("check can load x5 == false, reconnection service");
                    startServiceBind(context);
                    reConnectTbsCount++;
                }
            }
        };
        return context.bindService(new Intent(context, PreLoadX5Service.class), serviceConnection, BIND_AUTO_CREATE);
    }

    private void setUserAgent() {
        // A previously stored agent takes precedence; the system agent plus the info suffix is
        // used only when nothing is stored.
        USERAGENT = MxSharedPreferences.getSpString(this, Constant.HTTPAGENT);
        if (USERAGENT.isEmpty()) {
            //set user agent
            USERAGENT = Config.getSysUserAgent() + this.getInfo();
        }
        //replace to real user agent from webview
        JobManager.INSTANCE.getService().submit(() -> {
            final String TAG_SLOG = "WebViewProcessIssue";
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                //multi-directory data issue
                String processName = Application.getProcessName();
                Constant.LOGGER.debug("processName:{}, APPLICATION_ID:{}", processName, BuildConfig.APPLICATION_ID);
                // Only logs a warning when the current process name differs from the application
                // id, which marks a secondary process that would share web view data.
                if (!BuildConfig.APPLICATION_ID.equals(processName)) {
                    Constant.LOGGER.warn(TAG_SLOG);
                }
            }
            boolean isPreWebViewProcessNotStop = false;
            try {
                // Probes the web view data lock: a lock that is obtained is released at once, and
                // any exception while opening or locking the file is taken to mean an earlier web
                // view process still holds it.
                File lockFile = new File(getDataDir(), "app_webview/webview_data.lock");
                FileLock lock = null;
                if (lockFile.exists()) {
                    lock = new RandomAccessFile(lockFile, "rw").getChannel().tryLock();
                }
                if (lock != null) {
                    try {
                        lock.release();
                    } catch (Exception e) {
                        Constant.LOGGER.warn("LockRelease fail.", e);
                    }
                }
            } catch (Exception e) {
                isPreWebViewProcessNotStop = true;
                Constant.LOGGER.warn("PreWebViewProcessNotStop", e);
            }
            Constant.LOGGER.warn("isPreWebViewProcessNotStop:{}", isPreWebViewProcessNotStop);

            long sleepTime = 800;
            // A web view process that is still held raises the wait from 800 ms to 10 s before the
            // web agent is read.
            if (isPreWebViewProcessNotStop) {
                sleepTime = 10000;
            }

            try {
                // An interrupt only shortens the wait; the web agent is still read afterwards.
                Thread.sleep(sleepTime);
            } catch (InterruptedException e) {
            }
            final String ua = Config.getWebUserAgent(this);
            // An empty web agent leaves the earlier value in place; otherwise the web agent gets
            // the same KInfo suffix as the fallback.
            if (!ua.isEmpty()) {
                USERAGENT = ua.concat(this.getInfo());
            }
        });
    }

    /**
     * Device type, Android version, AppVersion
     *
     * @return String
     */
    private String getInfo() {
        // The result has the form " KInfo/<device type>,Android <release>,1.0.279", with a leading
        // space so it can be appended directly to an agent string.
        return " KInfo/" + Config.getDeviceTypeForService() + ",Android " + Build.VERSION.RELEASE + "," +
                BuildConfig.VERSION_NAME;
    }

    public static void setChromeVersion(String version) {
        ChromeVersion = version;
    }

    private void setScreenInformationMap() {
        // Writes into the shared static map rather than replacing it.
        MeasureUtil.getScreenInformation(applicationContext, screenInformationMap);
    }

    private static void stopServiceBind(Context context) {
        if (serviceConnection != null && isBindPreLoadX5Ser) {
            context.getApplicationContext().unbindService(serviceConnection);
            serviceConnection = null;
        }
        isBindPreLoadX5Ser = false;
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public static boolean checkCanLoadX5(Context context) {
        if (isCanLoadX5) {
            return true;
        }
        if (ix5Interface != null) {
            try {
                isCanLoadX5 = ix5Interface.canLoadX5();
                if (isCanLoadX5) {
                    isCanLoadX5 = QbSdk.canLoadX5(context);
                    return isCanLoadX5;
                } else {
                    return false;
                }
            } catch (RemoteException e) {
                Constant.LOGGER.warn("Check x5 error", e);
            }
        }
        return false;
    }

    @Deprecated
    private boolean checkIsTablet() {
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        float heightInches = metrics.heightPixels / metrics.ydpi;
        float widthInches = metrics.widthPixels / metrics.xdpi;
        double diagonalInches = Math.sqrt(widthInches * widthInches + heightInches * heightInches);
        return diagonalInches >= 6.5;
    }

    /**
     * 確認是否為平板(xlarge 與 Large)
     */
    private static boolean isTablet(Context context) {
        // Masks the size bits of screenLayout and compares them with >=, so both the large and the
        // xlarge size classes count as tablets.
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >=
                Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    @NonNull
    public static String getScreenSize(Context context) {
        if ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) ==
                Configuration.SCREENLAYOUT_SIZE_XLARGE) {
            return "xlarge";
        }
        if ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) ==
                Configuration.SCREENLAYOUT_SIZE_LARGE) {
            return "large";
        }
        if ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) ==
                Configuration.SCREENLAYOUT_SIZE_NORMAL) {
            return "normal";
        }
        if ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) ==
                Configuration.SCREENLAYOUT_SIZE_SMALL) {
            return "small";
        }
        return "undefined";
    }

    private static boolean isLongSizePhone(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // Converts pixels to physical inches using the per-axis dpi rather than the density, so
        // the ratio reflects the real shape of the panel.
        float heightInches = metrics.heightPixels / metrics.ydpi;
        float widthInches = metrics.widthPixels / metrics.xdpi;

        // For example, 2400 px at 400 ydpi is 6 in and 1080 px at 400 xdpi is 2.7 in, a ratio of
        // about 2.22. In landscape, height is smaller than width, so the ratio falls below 1 and
        // the result is false.
        float aspectRatio = heightInches / widthInches;
        Constant.LOGGER.debug("isLongSize: y: {}, x: {}, is>1.8 : {}", heightInches, widthInches, aspectRatio > 1.8F);

        //如果高寬比大於1.8則為長型
        return aspectRatio > 1.8F && !isTablet;
    }

    static public WeakReference<Activity> currentActivity() {
        // The reference is weak, so get() may return null once the activity has been collected,
        // and callers must allow for that.
        return AppStateObserver.INSTANCE.currentActivity();
    }

    static public int getResourceId(String variableName, Class<?> className) {
        // Looks up a static field by name through reflection; an unknown name or any other
        // reflection failure yields -1 instead of throwing.
        try {
            Field f = className.getDeclaredField(variableName);
            return f.getInt(f);
        } catch (Exception e) {
            return -1;
        }
    }

    public static Request.Builder addKUWsHeader(Request.Builder requestBuilder) {
        //UserAgent
        requestBuilder.addHeader("UserAgent", USERAGENT);

        // Values are read from preferences on every call, so a change to the stored account or
        // GUID affects the next request. This overload always sends the fixed SK "RSAPI" and takes
        // Site from BuildVariantsUtil, while the other overload reads Site from a string resource.
        return requestBuilder.addHeader(Key.DeviceToken.toString(), MxSharedPreferences.getSpString(applicationContext, Key.GUID.toString())).
                addHeader(Key.Device.toString(), Key.Android.toString()).
                addHeader(Key.DeviceType.toString(), Config.getDeviceType()).
                addHeader(Key.SystemVersion.toString(), Build.VERSION.RELEASE).
                addHeader(Key.Site.toString(), BuildVariantsUtil.INSTANCE.getUpdateSite()).
                addHeader(Key.AppVersion.toString(), BuildConfig.VERSION_NAME).
                addHeader(Key.AID.toString(), MxSharedPreferences.getSpString(applicationContext, Key.RealAccount.toString())).//帳號ID
                addHeader(Key.SK.toString(), "RSAPI");
    }

    //包含 SK 與 BodySize
    public static Request.Builder addKUWsHeader(Request.Builder requestBuilder, Integer bodySize, String SK) {

        // Stays empty if extracting the customer service id throws, so the AID header is then sent
        // as an empty string.
        String aid = "";
        // 判断是否是 电子客服
        if (MxSharedPreferences.getSpString(applicationContext, Key.RealAccount.toString()).isEmpty()) {
            try {
                // With no real account stored, the account id comes from the customer service id:
                // the part before the first "-", with non-digits removed. For example, "ab12-34"
                // becomes "12".
                aid = MxSharedPreferences.getSpString(applicationContext, Key.CustomerServiceId.toString()).split("-")[0].replaceAll("[^0-9]", "");//帳號ID <<<< 電子客服
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            aid = MxSharedPreferences.getSpString(applicationContext, Key.RealAccount.toString());
        }


        //UserAgent
        requestBuilder.addHeader("UserAgent", USERAGENT);

        return requestBuilder.addHeader(Key.DeviceToken.toString(), MxSharedPreferences.getSpString(applicationContext, Key.GUID.toString())).
                addHeader(Key.Device.toString(), Key.Android.toString()).
                addHeader(Key.DeviceType.toString(), Config.getDeviceType()).
                addHeader(Key.SystemVersion.toString(), Build.VERSION.RELEASE).
                addHeader(Key.Site.toString(), applicationContext.getString(R.string.ku_site)).
                addHeader(Key.AppVersion.toString(), BuildConfig.VERSION_NAME).
                addHeader(Key.AID.toString(), aid).//帳號ID
                addHeader(Key.SK.toString(), SK).
                addHeader(Key.BodySize.toString(), bodySize.toString());
    }

    @Override
    public void onAppForeground2Background() {

        // Saves the moment the app left the foreground in preferences, where later background-time
        // checks can read it.
        MxSharedPreferences.putSpLong(applicationContext, Key.PauseTime.toString(), System.currentTimeMillis());

        // A null current activity is not a StartActivity, so the token status is also reset when
        // no activity is available.
        if(!(currentActivity().get() instanceof StartActivity)){
            Config.TOKEN_STATUS = Config.KU_LOGIN;
        }
        // App may in background.
        Constant.LOGGER.info("AppStateListener App may in background.");
        isAppOnBackground.set(true);
        KuAppStateUtilKt.getInstance(currentActivity().get()).stopBackgroundCheck();
    }

    @Override
    public void onAppOnBack2Resume() {
        Constant.LOGGER.info("AppStateListener App resume from background.");
        isAppOnBackground.set(false);
        Activity activity = currentActivity().get();
        // An activity that implements the listener runs its own background-time check. Otherwise
        // the shared utility checks, but only when the user is logged in.
        if (activity instanceof KuAppStateUtilKt.AppStateEventListener) {
            ((KuAppStateUtilKt.AppStateEventListener) activity).checkOnBackgroundTime();
        }
        else if (Config.KU_LOGIN) {
            KuAppStateUtilKt.getInstance().checkOnBackgroundTime(activity);
        }

        // Sent on every resume, whichever branch above was taken.
        KURs.getInstance(getApplicationContext()).sendToServiceMessage(Message.obtain(null,KURs.KU_ACTION_CHECK_SPECIFIC_LOG));

    }

    @Override
    public void onAppOnRestore(Activity activity) {
        Constant.LOGGER.info("AppStateListener App onRestore by system.");
        // The flag is set before relaunching, so code reached during the restart can tell that it
        // is recovering from a restore by the system.
        KuAppStateUtilKt.getInstance(this).setAppOnRestoring(true);
        Intent intent = getPackageManager().getLaunchIntentForPackage(getPackageName());
        // NEW_TASK together with CLEAR_TASK discards the restored task, so the app restarts from
        // its launcher activity instead of the screen the system recreated.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(intent);
    }

    @Override
    public void onAppStateChange(int oldAppState, int newAppState) {

        Constant.LOGGER.debug("AppStateListener applicationStates oldState:{} newState:{}", oldAppState, newAppState);
    }

    @Override
    public void onCurrentActivityChange(Activity activity) {
        // Applied to each activity as it becomes current, so every screen receives the same
        // always-display setting.
        ScreenHelper.alwaysDisplay(activity, true);
    }
}
