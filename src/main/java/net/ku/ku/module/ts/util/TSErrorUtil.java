/*
 * Shows API error messages and logs task failures through a dialog callback registered by
 * constructing the class. sendError maps a TS error code to a message and an auto-dismiss choice,
 * onTaskFailureKU logs and reports a failure and then shows a timeout message tagged with the
 * failure code, and onTaskFailure only logs. Every call goes through one static contract, so an
 * instance must be created before any static method is used.
 */
package net.ku.ku.module.ts.util;

import net.ku.ku.AppApplication;
import net.ku.ku.R;
import net.ku.ku.exception.ApiResponseParseException;
import net.ku.ku.module.ts.value.TSApiFailure;
import net.ku.ku.module.ts.value.TSErrorCode;
import net.ku.ku.service.newrs.KURs;
import net.ku.ku.util.Report;
import net.ku.ku.value.ApiFailure;
import net.ku.ku.value.Constant;

public class TSErrorUtil {

    /**
     * Set by the constructor, so the most recently constructed TSErrorUtil decides where every
     * message goes.
     */
    private static TSErrorUtilContract contract;

    public interface TSErrorUtilContract{
        void dismissLoading();
        void showMessageDialog(String message, boolean autoDismiss);
        void showMessageDialog(int messageResId, boolean autoDismiss);
    }

    public TSErrorUtil(TSErrorUtilContract contract){
        TSErrorUtil.contract = contract;
    }

    public static void sendError(String code) {

        // The timeout message is the fallback for any enum value that has no case of its own.
        int msgID = R.string.dialog_api_timeout;
        //是否自動消失
        boolean autoDismiss = false;
        //是否顯示代碼 (僅未知錯誤碼時顯示)
        boolean showCode = false;

        // Each listed code picks its own message, and some of them also make the dialog close by
        // itself.
        switch (TSErrorCode.getEnum(code)) {
            case SEC101:
                msgID = R.string.ts_api_error_code_101;
                break;
            case SEC102:
                msgID = R.string.ts_api_error_code_102;
                autoDismiss = true;
                break;
            case SEC103:
                msgID = R.string.ts_api_error_code_103;
                break;
            case SEC104:
                msgID = R.string.ts_api_error_code_104;
                autoDismiss = true;
                break;
            case SEC105:
                msgID = R.string.ts_api_error_code_105;
                break;
            case SEC106:
                msgID = R.string.ts_api_error_code_106;
                autoDismiss = true;
                break;
            case SEC108:
                msgID = R.string.ts_api_error_code_108;
                break;
            case SEC109:
                msgID = R.string.ts_your_logout_message4;
                autoDismiss = true;
                break;
            case SEC111:
                msgID = R.string.ts_your_logout_message7;
                autoDismiss = true;
                break;
            case SEC112:
                msgID = R.string.ts_sys_upgrade_message;
                autoDismiss = true;
                break;
            case SEC113:
                msgID = R.string.ts_your_account_locked_message;
                autoDismiss = true;
                break;
            case SEC114:
                msgID = R.string.ts_api_error_code_114;
                autoDismiss = true;
                break;
            case SEC115:
                msgID = R.string.ts_your_logout_message5;
                autoDismiss = true;
                break;
            case SEC116:
                msgID = R.string.ts_api_error_code_116;
                break;
            default:
                // Unknown codes show the fallback message with the raw code appended after a tab,
                // for example "<timeout text>\tSEC999".
                showCode = true;
                break;
        }

        contract.showMessageDialog(AppApplication.applicationContext.getString(msgID) + (showCode ? "\t" + code : ""), autoDismiss);
    }

    /**
     * This only logs and hides the loading indicator, and shows no dialog whatever the flags are.
     */
    public static void onTaskFailure(TSApiFailure failure, Throwable throwable, boolean isAutoDismiss, boolean isIgnoreError) {
        Constant.LOGGER_TS.warn("JZApi: {} ,Exception: {}", failure.getCode(), throwable);
        contract.dismissLoading();
    }

    public static void onTaskFailureKU(ApiFailure apiFailure, Throwable throwable, boolean isAutoDismiss, boolean isIgnoreError) {
        Constant.LOGGER_TS.warn("KUApi: {} ,Exception: {}", apiFailure.getCode(), throwable);
        // rs is used only to look up the CDN code for a parse failure.
        KURs rs = KURs.getInstance(AppApplication.applicationContext);
        // api error report log
        Report.addApiFailureLog(apiFailure.getName(), throwable);

        // The loading indicator is hidden before any dialog appears, even when the error is
        // ignored.
        contract.dismissLoading();

        if (!isIgnoreError) {
            // A parse failure adds the CDN code of the failing API before "#code"; other failures
            // show " #code" alone.
            if (throwable instanceof ApiResponseParseException) {
                ApiResponseParseException ape = (ApiResponseParseException) throwable;

                contract.showMessageDialog(AppApplication.applicationContext.getString(R.string.dialog_api_timeout) + " " + rs.getCdnCode(ape.api) + "#" + apiFailure.getCode(), isAutoDismiss);
            } else {
                contract.showMessageDialog(AppApplication.applicationContext.getString(R.string.dialog_api_timeout) + " #" + apiFailure.getCode(), isAutoDismiss);
            }
        }
    }
    
    /**
     * A direct pass-through to the registered contract, for callers with a ready-made message or
     * resource id.
     */
    public static void sendMessage(String message, boolean isAutoDismiss){
        contract.showMessageDialog(message, isAutoDismiss);
    }

    public static void sendMessage(int resId, boolean isAutoDismiss){
        contract.showMessageDialog(resId, isAutoDismiss);
    }
}
