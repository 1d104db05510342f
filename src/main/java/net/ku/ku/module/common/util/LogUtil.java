/*
 * Static logging helpers that send messages to SLF4J at info, error, warn and debug levels, plus a
 * helper that turns a Throwable into one string and a routine that restarts stopped logback
 * rolling file appenders. Each level method first checks the shared isDebug switch, then replaces
 * a null message with NULL. It sends a message longer than LOGCAT_MAX_LENGTH as consecutive
 * fixed-size chunks and any other message as one call. restartLoggerAppender works on the root
 * logger's appenders, which are separate from the single class logger that the other methods use.
 */
package net.ku.ku.module.common.util;

import android.content.Context;
import android.os.Build;
import android.os.Environment;

import ch.qos.logback.classic.spi.ILoggingEvent;
import ch.qos.logback.core.Appender;
import ch.qos.logback.core.rolling.RollingFileAppender;

import java.io.File;
import java.util.Arrays;
import java.util.Iterator;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LogUtil {
    /**
     * Every level method writes through this one logger, so all output carries this class's logger
     * name.
     */
    private final static Logger LOGGER = LoggerFactory.getLogger(LogUtil.class);

    /**
     * A null message is replaced by this text, so the length and substring steps never receive
     * null.
     */
    public static final String NULL = "NULL";
    public static final String OPENPARENTHESES = "(";//左括號
    public static final String CLOSEPARENTHESES = ")";//右括號

    /**
     * Shared, mutable gate: while false, every i, e, w and d overload returns without logging
     * anything, and any caller can flip it at runtime.
     */
    public static boolean isDebug = true;
    /**
     * Chunk size in characters; a message of exactly this length is still logged in one call,
     * because the split happens only when the length is strictly greater.
     */
    private static final int LOGCAT_MAX_LENGTH = 3000;//超過此長度時分段輸出

    /**
     * Logs at info level, splitting long text into chunks that are logged in order, so one message
     * may show up as several consecutive log lines.
     */
    public static void i(String tag, String info) {
        if (isDebug) {
            String strInfo = info != null ? info : NULL;
            int strLength = strInfo.length();
            if (strLength > LOGCAT_MAX_LENGTH) {
                int remainder = strLength % LOGCAT_MAX_LENGTH;
                // Ceiling division: 7000 characters gives remainder 1000 and count 3, while 6000
                // gives remainder 0 and count 2, so no empty trailing chunk is logged.
                int count = remainder == 0 ? strLength / LOGCAT_MAX_LENGTH : (strLength / LOGCAT_MAX_LENGTH + 1);
                for (int i = 0; i < count; i++) {
                    int currentIndex = i * LOGCAT_MAX_LENGTH;
                    // Clamps the last chunk's end to the string length: with 7000 characters the
                    // chunks are [0,3000), [3000,6000) and [6000,7000).
                    int nextIndex = (i + 1) * LOGCAT_MAX_LENGTH > strLength ? strLength : (i + 1) * LOGCAT_MAX_LENGTH;
                    String currentLine = strInfo.substring(currentIndex, nextIndex);
                    LOGGER.info(currentLine);
                }
            } else {
                LOGGER.info(strInfo);
            }
        }
    }

    /**
     * Same chunked info logging as the two-argument overload.
     */
    public static void i(String info) {
        if (isDebug) {
            String strInfo = info != null ? info : NULL;
            int strLength = strInfo.length();
            if (strLength > LOGCAT_MAX_LENGTH) {
                int remainder = strLength % LOGCAT_MAX_LENGTH;
                int count = remainder == 0 ? strLength / LOGCAT_MAX_LENGTH : (strLength / LOGCAT_MAX_LENGTH + 1);
                for (int i = 0; i < count; i++) {
                    int currentIndex = i * LOGCAT_MAX_LENGTH;
                    int nextIndex = (i + 1) * LOGCAT_MAX_LENGTH > strLength ? strLength : (i + 1) * LOGCAT_MAX_LENGTH;
                    String currentLine = strInfo.substring(currentIndex, nextIndex);
                    LOGGER.info(currentLine);
                }
            } else {
                LOGGER.info(strInfo);
            }
        }
    }

    /**
     * Error-level variant of the chunked logging; it maps null to NULL before the isDebug check,
     * which does not change what is logged.
     */
    public static void e(String tag, String info) {
        String strInfo = info != null ? info : NULL;
        if (isDebug) {
            int strLength = strInfo.length();
            if (strLength > LOGCAT_MAX_LENGTH) {
                int remainder = strLength % LOGCAT_MAX_LENGTH;
                int count = remainder == 0 ? strLength / LOGCAT_MAX_LENGTH : (strLength / LOGCAT_MAX_LENGTH + 1);
                for (int i = 0; i < count; i++) {
                    int currentIndex = i * LOGCAT_MAX_LENGTH;
                    int nextIndex = (i + 1) * LOGCAT_MAX_LENGTH > strLength ? strLength : (i + 1) * LOGCAT_MAX_LENGTH;
                    String currentLine = strInfo.substring(currentIndex, nextIndex);
                    LOGGER.error(currentLine);
                }
            } else {
                LOGGER.error(strInfo);
            }
        }
    }

    /**
     * Same chunked error logging as the two-argument overload.
     */
    public static void e(String info) {
        String strInfo = info != null ? info : NULL;
        if (isDebug) {
            int strLength = strInfo.length();
            if (strLength > LOGCAT_MAX_LENGTH) {
                int remainder = strLength % LOGCAT_MAX_LENGTH;
                int count = remainder == 0 ? strLength / LOGCAT_MAX_LENGTH : (strLength / LOGCAT_MAX_LENGTH + 1);
                for (int i = 0; i < count; i++) {
                    int currentIndex = i * LOGCAT_MAX_LENGTH;
                    int nextIndex = (i + 1) * LOGCAT_MAX_LENGTH > strLength ? strLength : (i + 1) * LOGCAT_MAX_LENGTH;
                    String currentLine = strInfo.substring(currentIndex, nextIndex);
                    LOGGER.error(currentLine);
                }
            } else {
                LOGGER.error(strInfo);
            }
        }
    }

    /**
     * Warn-level variant of the chunked logging, with the same split rules as the info methods.
     */
    public static void w(String tag, String info) {
        String strInfo = info != null ? info : NULL;
        if (isDebug) {
            int strLength = strInfo.length();
            if (strLength > LOGCAT_MAX_LENGTH) {
                int remainder = strLength % LOGCAT_MAX_LENGTH;
                int count = remainder == 0 ? strLength / LOGCAT_MAX_LENGTH : (strLength / LOGCAT_MAX_LENGTH + 1);
                for (int i = 0; i < count; i++) {
                    int currentIndex = i * LOGCAT_MAX_LENGTH;
                    int nextIndex = (i + 1) * LOGCAT_MAX_LENGTH > strLength ? strLength : (i + 1) * LOGCAT_MAX_LENGTH;
                    String currentLine = strInfo.substring(currentIndex, nextIndex);
                    LOGGER.warn(currentLine);
                }
            } else {
                LOGGER.warn(strInfo);
            }
        }
    }

    /**
     * Same chunked warn logging as the two-argument overload.
     */
    public static void w(String info) {
        String strInfo = info != null ? info : NULL;
        if (isDebug) {
            int strLength = strInfo.length();
            if (strLength > LOGCAT_MAX_LENGTH) {
                int remainder = strLength % LOGCAT_MAX_LENGTH;
                int count = remainder == 0 ? strLength / LOGCAT_MAX_LENGTH : (strLength / LOGCAT_MAX_LENGTH + 1);
                for (int i = 0; i < count; i++) {
                    int currentIndex = i * LOGCAT_MAX_LENGTH;
                    int nextIndex = (i + 1) * LOGCAT_MAX_LENGTH > strLength ? strLength : (i + 1) * LOGCAT_MAX_LENGTH;
                    String currentLine = strInfo.substring(currentIndex, nextIndex);
                    LOGGER.warn(currentLine);
                }
            } else {
                LOGGER.warn(strInfo);
            }
        }
    }

    /**
     * Debug-level variant of the chunked logging; the logging backend's own level settings can
     * still drop these lines.
     */
    public static void d(String tag, String info) {
        if (isDebug) {
            String strInfo = info != null ? info : NULL;
            int strLength = strInfo.length();
            if (strLength > LOGCAT_MAX_LENGTH) {
                int remainder = strLength % LOGCAT_MAX_LENGTH;
                int count = remainder == 0 ? strLength / LOGCAT_MAX_LENGTH : (strLength / LOGCAT_MAX_LENGTH + 1);
                for (int i = 0; i < count; i++) {
                    int currentIndex = i * LOGCAT_MAX_LENGTH;
                    int nextIndex = (i + 1) * LOGCAT_MAX_LENGTH > strLength ? strLength : (i + 1) * LOGCAT_MAX_LENGTH;
                    String currentLine = strInfo.substring(currentIndex, nextIndex);
                    LOGGER.debug(currentLine);
                }
            } else {
                LOGGER.debug(strInfo);
            }
        }
    }

    /**
     * Same chunked debug logging as the two-argument overload.
     */
    public static void d(String info) {
        if (isDebug) {
            String strInfo = info != null ? info : NULL;
            int strLength = strInfo.length();
            if (strLength > LOGCAT_MAX_LENGTH) {
                int remainder = strLength % LOGCAT_MAX_LENGTH;
                int count = remainder == 0 ? strLength / LOGCAT_MAX_LENGTH : (strLength / LOGCAT_MAX_LENGTH + 1);
                for (int i = 0; i < count; i++) {
                    int currentIndex = i * LOGCAT_MAX_LENGTH;
                    int nextIndex = (i + 1) * LOGCAT_MAX_LENGTH > strLength ? strLength : (i + 1) * LOGCAT_MAX_LENGTH;
                    String currentLine = strInfo.substring(currentIndex, nextIndex);
                    LOGGER.debug(currentLine);
                }
            } else {
                LOGGER.debug(strInfo);
            }
        }
    }

    /**
     * Builds one string holding the calling thread's name and the throwable's text and frames; it
     * never throws on null input and notes the missing throwable instead.
     */
    public static String getStackTrace(Throwable throwable) {
        StringBuilder build = new StringBuilder();
        build.append("ThreadName:").append(Thread.currentThread().getName());
        if (null != throwable) {
            build.append(",\n").append(throwable.toString());
            // Arrays.toString joins the frames into one bracketed, comma-separated run instead of
            // one line per frame, and the frames of any cause are not included.
            build.append(",\n").append("at:").append(Arrays.toString(throwable.getStackTrace()));
        } else {
            build.append(",\n").append(" Throwable is NULL.");
        }
        return build.toString();
    }

    /**
     * Finds root-logger appenders that are not running and, for each rolling file appender, stops
     * it, starts its triggering policy and starts it again. On Android Q and later it first
     * creates the log file's parent directories when the file lies under the app's external files
     * directory.
     */
    public static void restartLoggerAppender(Context context) {
        Logger loggerSystem = LoggerFactory.getLogger(Logger.ROOT_LOGGER_NAME);
        // Only the logback classic logger exposes its appenders; with any other SLF4J binding the
        // method does nothing.
        if (loggerSystem instanceof ch.qos.logback.classic.Logger) {
            ch.qos.logback.classic.Logger logger = (ch.qos.logback.classic.Logger) loggerSystem;
            try {
                Iterator<Appender<ILoggingEvent>> appender = logger.iteratorForAppenders();
                while (appender.hasNext()) {
                    Appender<ILoggingEvent> app = appender.next();
                    LOGGER.debug("appender name:{} start:{}", app.getName(), app.isStarted());
                    // Running appenders are left alone; only stopped ones are restarted.
                    if (!app.isStarted()) {
                        try {
                            if (app instanceof RollingFileAppender) {
                                RollingFileAppender<ILoggingEvent> rollingAppender = (RollingFileAppender<ILoggingEvent>) app;
                                // On Q and later the log directory under app-specific external
                                // storage may be missing, so it is created before the restart.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                                    String logFile = rollingAppender.getFile();
                                    String externalStorageState = Environment.getExternalStorageState();
                                    LOGGER.debug("ExternalStorageState:{}", externalStorageState);
                                    //check logFile path == context path
                                    if (Environment.MEDIA_MOUNTED.equals(externalStorageState) && null != logFile) {
                                        File path = context.getExternalFilesDir(null);
                                        String apkPath = path.getAbsolutePath();
                                        // With an app directory of /x/files and a log file of
                                        // /x/files/log/a.log, the relative part is /log/a.log, the
                                        // rebuilt file is /x/files/log/a.log and mkdirs creates
                                        // /x/files/log.
                                        if (logFile.startsWith(apkPath)) {
                                            File file = new File(path, logFile.replace(apkPath, ""));
                                            // mkdirs returns false when the directory already
                                            // exists, so a false result here does not by itself
                                            // mean failure.
                                            LOGGER.error("try make path result:{}", file.getParentFile().mkdirs());
                                        }
                                    }
                                }
                                // The appender is stopped first and its triggering policy is
                                // started before the appender, so the policy is running when the
                                // appender resumes writing.
                                rollingAppender.stop();
                                rollingAppender.getTriggeringPolicy().start();
                                rollingAppender.start();
                                if (rollingAppender.isStarted()) {
                                    LOGGER.debug("Appender[{}] is start", rollingAppender.getName());
                                }
                            }
                        } catch (Throwable thrown) {
                            LOGGER.debug("restart appender error");
                        }
                    }
                }
            } catch (Throwable throwable) {
                LOGGER.debug("restart error");
            }
        }
    }
}
