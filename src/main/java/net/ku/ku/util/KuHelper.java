/*
 * Turns API error responses and failed API calls into what the user sees. Every onApiStatusCode
 * overload ends in the three-argument form. That form hands a job to the JobManager pool, which
 * offers the error to an optional caller callback on the main thread and waits up to 10 seconds
 * for its answer. If the callback does not claim the error, the status code chooses a blocking
 * dialog, the maintenance or restricted screen, or a failure report. onTaskFailure handles
 * exceptions instead: it dismisses the loading dialog, reports the failure and shows a timeout
 * dialog tagged with the API code.
 */
package net.ku.ku.util;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Html;
import android.text.Spanned;

import androidx.core.text.HtmlCompat;

import java.util.concurrent.atomic.AtomicReference;

import net.ku.ku.AppApplication;
import net.ku.ku.R;
import net.ku.ku.activity.main.KuCache;
import net.ku.ku.activity.maintain.MaintainActivityKt;
import net.ku.ku.base.RestrictedActivity;
import net.ku.ku.data.api.response.ErrorResp;
import net.ku.ku.exception.ApiResponseParseException;
import net.ku.ku.module.common.jobScheduler.JobManager;
import net.ku.ku.service.newrs.KURs;
import net.ku.ku.util.common.Function1;
import net.ku.ku.value.ApiFailure;
import net.ku.ku.value.Config;
import net.ku.ku.value.Constant;
import net.ku.ku.value.Key;
import net.ku.ku.value.StatusCode;

public class KuHelper {

    /**
     * Bound to the main looper so the caller's callback runs on the UI thread while the pool
     * thread waits for its result.
     */
    public static final Handler mainThreadHandler = new Handler(Looper.getMainLooper());

    public static void onApiStatusCode(ErrorResp errorRsData) {
        // With no callback and no UI object, the dialogs use Behave2UI(null, 0) and default
        // handling always runs.
        onApiStatusCode(errorRsData, new Behave2UI(null, 0), null);
    }

    public static <T> void onApiStatusCode(ErrorResp errorRsData, T object) {
        onApiStatusCode(errorRsData, new Behave2UI(object), null);
    }

    public static void onApiStatusCode(ErrorResp errorRsData, Behave2UI behave2UiConfig) {
        onApiStatusCode(errorRsData, behave2UiConfig, null);
    }

    public static void onApiStatusCode(ErrorResp errorRsData, Function1<ErrorResp, Boolean> func) {
        onApiStatusCode(errorRsData, new Behave2UI(null, 0), func);
    }

    public static <T> void onApiStatusCode(ErrorResp errorRsData, T object, Function1<ErrorResp, Boolean> func) {
        onApiStatusCode(errorRsData, new Behave2UI(object), func);
    }

    public static void onApiStatusCode(ErrorResp errorRsData, Behave2UI behave2UiConfig, Function1<ErrorResp, Boolean> func) {
        // The token is read and handed to KuDialogHelper on the calling thread, before the job is
        // queued, so it is set before any dialog from this error is shown.
        String token = MxSharedPreferences.getSpString(AppApplication.applicationContext, Key.Token.toString());

        KuDialogHelper.setAppCurrentToken(token);
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                long startTime = SystemClock.elapsedRealtime();
                // A null value means the main thread has not answered yet. The posted task sets
                // true (the callback handled it, so skip the defaults) or false. AtomicReference
                // makes a value written on the main thread visible to the pool thread.
                AtomicReference<Boolean> isCustomHandle = new AtomicReference<>();
                if (func != null) {
                    mainThreadHandler.post(() -> {
                        try {
                            // If the callback returns null, the slot stays null, so the wait below
                            // runs until the timeout and the error is then treated as handled.
                            isCustomHandle.set(func.call(errorRsData));
                            Constant.LOGGER.debug("Custom handled:{}", isCustomHandle.get());
                        } catch (Throwable e) {
                            Constant.LOGGER.warn("Handle statusCode error", e);
                            // A throwing callback counts as not handled, so the default dialog
                            // still appears.
                            isCustomHandle.set(false);
                        }
                    });
                } else {
                    // Even without a callback, the answer goes through the main queue, so default
                    // handling starts only after earlier queued main-thread work has run.
                    mainThreadHandler.post(() -> isCustomHandle.set(false));
                }
                // Polls without sleeping. For example, if the main thread is busy for 12 s, the
                // 10000 ms check fires at 10 s, marks the error as handled and no dialog is shown.
                while (isCustomHandle.get() == null) {
                    long endTime = SystemClock.elapsedRealtime();
                    long pastTime = endTime - startTime;
                    if (pastTime >= 10000L) {
                        Constant.LOGGER.warn("Custom handle method is work too long on main thread. Skip show dialog.");
                        isCustomHandle.set(true);
                        break;
                    }
                }
                Constant.LOGGER.debug("isHandle:{}", isCustomHandle.get());
                if (isCustomHandle.get()) {
                    return;
                }

                // The error code is mapped to a StatusCode. Its message text is reused by most
                // branches as dialog text, maintenance time or client IP.
                StatusCode statusCode = StatusCode.getEnum(errorRsData.getError().getCode());
                final String message = errorRsData.getError().getMessage();

                switch (statusCode) {
                    case SC4000:
                        if (checkTokenTimeOut()) {
                            KuDialogHelper.INSTANCE.showAndBlock(new DialogMessage(R.string.ku_main_reject_ban, true));
                        } else {
                            KuDialogHelper.INSTANCE.showAndBlock(new DialogMessage(R.string.ku_main_reject_ban, true));
                        }
                        break;
                    // No dialog here. The loading dialog is dismissed only when both the logged-in
                    // info and the competence config are cached; the failure is always reported.
                    case TSC6002:
                        KuCache kuCache = KuCache.getInstance();
                        if (kuCache.checkHasLoggedInInfo() && kuCache.checkHasCompetenceAppConfig()) {
                            KuDialogHelper.INSTANCE.dismissLoadingDialog();
                        }
                        Report.addApiFailureLog(StatusCode.TSC6002.getCode(), message);
                        break;
                    case TSC4000:
                        // If more than an hour has passed since the stored pause time, the
                        // reject/ban message is shown; otherwise the idle message is shown.
                        if (checkTokenTimeOut()) {
                            KuDialogHelper.INSTANCE.showAndBlock(new DialogMessage(R.string.ku_main_reject_ban, true));
                        } else {
                            KuDialogHelper.INSTANCE.showAndBlock(new DialogMessage(R.string.ku_main_idle, true));
                        }
                        break;
                    case SC4002:
                        KuDialogHelper.INSTANCE.showAndBlock(new DialogMessage(R.string.ku_main_ban, true));
                        break;
                    case SC4005:
                    case SC4004:
                        // These codes carry HTML in their message, so it is rendered in compact
                        // mode before display.
                        Spanned spanMsg = HtmlCompat.fromHtml(message, HtmlCompat.FROM_HTML_MODE_COMPACT);
                        KuDialogHelper.INSTANCE.showAndBlock(new DialogMessage(spanMsg, true));
                        break;
                    case SC4014:
                        // The message is passed on as the maintenance time shown by the
                        // maintenance screen.
                        onMaintain(message);
                        break;
                    case SC4001:
                        // The message is passed on as the client IP shown by the restricted
                        // screen.
                        onRestricted(message);
                        break;
                    case SC4018:
                        KuDialogHelper.INSTANCE.showAndBlock(new DialogMessage(HtmlCompat.fromHtml(message, HtmlCompat.FROM_HTML_MODE_COMPACT), true));
                        break;
                    case SC5999:
                        Report.addApiFailureLog(StatusCode.SC5999.getCode(), message);
                        kuCache = KuCache.getInstance();
                        if (kuCache.checkHasLoggedInInfo() && kuCache.checkHasCompetenceAppConfig()) {
                            KuDialogHelper.INSTANCE.dismissLoadingDialog();
                        }
                        break;
                    case TSC5999:
                        Report.addApiFailureLog(StatusCode.TSC5999.getCode(), message);
                        KuDialogHelper.INSTANCE.showAndBlock(new DialogMessage(behave2UiConfig, message));
                        break;
                    default:
                        // Only messages containing a br tag are parsed as HTML and shown with
                        // behave2UiConfig. A plain message is shown through the single-argument
                        // DialogMessage, which does not receive behave2UiConfig.
                        if (message.contains("</br>") || message.contains("<br>")) {
                            // 帶換行的字串 需要使用 fromHtml()
                            spanMsg = Html.fromHtml(message);
                            KuDialogHelper.INSTANCE.showAndBlock(new DialogMessage(behave2UiConfig, spanMsg));
                        } else {
                            // 一般字串
                            KuDialogHelper.INSTANCE.showAndBlock(new DialogMessage(message));
                        }
                }
            }
        };
        // 调用线程池
        JobManager.INSTANCE.getService()
                .execute(runnable);
    }

    /**
     * Opens the maintenance screen from whichever activity is current and finishes that activity.
     * With no current activity it only logs; any failure to start the screen is logged and
     * swallowed.
     */
    public static void onMaintain(String maintainTime) {
        Activity activity = AppApplication.currentActivity().get();
        if (activity == null) {
            Constant.LOGGER.warn("Activity is null");
            return;
        }

        try {
            Intent intent = new Intent(activity, MaintainActivityKt.class);
            intent.putExtra(Key.MaintainTime.toString(), maintainTime);
            activity.startActivity(intent);
            activity.finish();
        } catch (Throwable e) {
            Constant.LOGGER.warn("error", e);
        }
    }

    public static void onRestricted(String ip) {
        Activity activity = AppApplication.currentActivity().get();
        if (activity == null) {
            Constant.LOGGER.warn("Activity is null");
            return;
        }

        // Returning early when the restricted screen is already in front keeps a second copy from
        // being stacked by repeated errors.
        if (activity instanceof RestrictedActivity) {
            Constant.LOGGER.warn("Activity is RestrictedActivity");
            return;
        }

        try {
            Intent intent = new Intent(activity, RestrictedActivity.class);
            intent.putExtra(Key.ClientIP.toString(), ip);
            // NEW_TASK with CLEAR_TASK empties the back stack, so the user cannot navigate back
            // past the restricted screen.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            activity.startActivity(intent);
            activity.finish();
        } catch (Throwable e) {
            Constant.LOGGER.warn("error", e);
        }
    }


    // 距離上次暫停是否已超過一小時
    private static boolean checkTokenTimeOut() {
        // Wall-clock now minus the stored pause time; 3600000 ms is one hour, so 3600001 ms after
        // the pause returns true.
        long instance_time = System.currentTimeMillis();
        long cache_time = MxSharedPreferences.getSpLong(AppApplication.applicationContext, Key.PauseTime.toString());
        return (instance_time - cache_time) > 3600000L;
    }

    public static void onTaskFailure(ApiFailure api, Throwable throwable) {
        // Reports the failure and shows the dialog with a default Behave2UI.
        onTaskFailure(api, throwable, false);
    }

    public static <E> void onTaskFailure(ApiFailure api, Throwable throwable, E obj) {
        // obj is wrapped in Behave2UI for the dialog, and the dialog is always shown.
        onTaskFailure(api, throwable, new Behave2UI(obj), false);
    }

    public static void onTaskFailure(ApiFailure api, Throwable throwable, boolean isNotShowDialog) {
        onTaskFailure(api, throwable, new Behave2UI(), isNotShowDialog);
    }

    private static void onTaskFailure(ApiFailure api, Throwable throwable, Behave2UI behave2UiConfig, boolean isNotShowDialog) {
        Constant.LOGGER.warn("Api Exception", throwable);
        KuCache kuCache = KuCache.getInstance();
        // && binds tighter than ||, so the dialog is dismissed when login is not required by
        // Config, or when both cache checks pass.
        if (!Config.KU_LOGIN || kuCache.checkHasLoggedInInfo() && kuCache.checkHasCompetenceAppConfig()) {
            KuDialogHelper.INSTANCE.dismissLoadingDialog();
        }
        // With no ApiFailure there is nothing to report or label, so only the log and the
        // dismissal above take place.
        if (api == null) {
            return;
        }
        KURs kuRs = KURs.getInstance(AppApplication.applicationContext);
        //log 上報 -------------------------
        Report.addApiFailureLog(api.getName(), throwable);
        //log 上報 -------------------------
        if (!isNotShowDialog) {
            if (throwable instanceof ApiResponseParseException) {
                ApiResponseParseException apiResponseParseException = (ApiResponseParseException) throwable;
                // The text is the timeout string, a space, the CDN code for the failing request,
                // then "#" and the API code. The other branch drops the CDN code, giving for
                // example "<timeout text> #12" for code 12.
                KuDialogHelper.INSTANCE.showAndBlock(new DialogMessage(behave2UiConfig, AppApplication.applicationContext.getString(R.string.dialog_api_timeout) + " " + kuRs.getCdnCode(apiResponseParseException.api) + "#" + api.getCode()));
            } else {
                Constant.LOGGER.debug("not ApiResponseParseException");
                KuDialogHelper.INSTANCE.showAndBlock(new DialogMessage(behave2UiConfig, AppApplication.applicationContext.getString(R.string.dialog_api_timeout) + " #" + api.getCode()));
            }
        }
    }
}
