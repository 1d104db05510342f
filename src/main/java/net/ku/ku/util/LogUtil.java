/*
 * Static logging helpers send text to the shared Constant.LOGGER at info, error, warn or debug
 * level, and do nothing while the public isDebug flag is false. Each level has a tag overload and
 * a tagless one; the tag argument is never read, so both give identical output. A null message
 * becomes the literal NULL, and a message longer than LOGCAT_MAX_LENGTH is cut into consecutive
 * slices, each logged as its own entry. Two further helpers turn a throwable into one string
 * prefixed with the calling thread's name, and restart stopped rolling file appenders on the
 * logback root logger.
 */
package net.ku.ku.util;

import ch.qos.logback.classic.spi.ILoggingEvent;
import ch.qos.logback.core.Appender;
import ch.qos.logback.core.rolling.RollingFileAppender;

import java.util.Arrays;
import java.util.Iterator;

import net.ku.ku.value.Constant;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LogUtil {


    /**
     * Checked on every call: setting it to false silences all eight level methods, including error
     * and warn. It is a plain static field with no synchronization, so a change made on one thread
     * is not guaranteed to be seen at once by others.
     */
    public static boolean isDebug = true;
    /**
     * Slice size in characters, counted as UTF-16 code units because String.length and substring
     * count those, so a slice boundary can fall between the two halves of a surrogate pair.
     */
    private final static int LOGCAT_MAX_LENGTH = 3000;

    public static final String OPENPARENTHESES = "(";
    public static final String CLOSEPARENTHESES = ")";
    /**
     * Logged in place of a null message so that the length and substring calls never receive null.
     */
    public static final String NULL = "NULL";

    public LogUtil() {
    }

    public static void i(String tag, String msg) {
        if (isDebug) {
            msg = msg == null ? NULL : msg;
            int strLength = msg.length();
            int start = 0;
            int end = LOGCAT_MAX_LENGTH;
            // Ceiling division giving the number of slices: 7000 characters is 2 with remainder
            // 1000, so 3 slices; 6000 characters is exactly 2.
            int count = (strLength % LOGCAT_MAX_LENGTH == 0 ? (strLength / LOGCAT_MAX_LENGTH) : (strLength / LOGCAT_MAX_LENGTH) + 1);
            // A message of 3000 characters or fewer, including an empty one, skips the loop and is
            // logged whole; the start and end defaults above matter only inside the loop.
            if (strLength > LOGCAT_MAX_LENGTH) {
                for (int i = 0; i < count; i++) {
                    start = i * LOGCAT_MAX_LENGTH;
                    end = start + LOGCAT_MAX_LENGTH;
                    // Clamps the last slice: for 7000 characters the third pass has start 6000 and
                    // end 9000, which is cut back to 7000 so substring stays in range.
                    if (end > strLength) {
                        end = strLength;
                    }
                    String tmpMsg = msg.substring(start, end);
                    // Each slice becomes a separate entry, with nothing marking that it continues
                    // the one before.
                    Constant.LOGGER.info(tmpMsg);
                }
            } else {
                Constant.LOGGER.info(msg);
            }
        }
    }

    /**
     * Same slicing as the tagged overload, at info level.
     */
    public static void i(String msg) {
        if (isDebug) {
            msg = msg == null ? NULL : msg;
            int strLength = msg.length();
            int start = 0;
            int end = LOGCAT_MAX_LENGTH;
            int count = (strLength % LOGCAT_MAX_LENGTH == 0 ? (strLength / LOGCAT_MAX_LENGTH) : (strLength / LOGCAT_MAX_LENGTH) + 1);
            if (strLength > LOGCAT_MAX_LENGTH) {
                for (int i = 0; i < count; i++) {
                    start = i * LOGCAT_MAX_LENGTH;
                    end = start + LOGCAT_MAX_LENGTH;
                    if (end > strLength) {
                        end = strLength;
                    }
                    String tmpMsg = msg.substring(start, end);
                    Constant.LOGGER.info(tmpMsg);
                }
            } else {
                Constant.LOGGER.info(msg);
            }
        }
    }

    /**
     * Error-level counterpart of i(tag, msg); here null is replaced before the isDebug check,
     * which makes no difference to the output.
     */
    public static void e(String tag, String msg) {
        msg = msg == null ? NULL : msg;
        if (isDebug) {

            int strLength = msg.length();
            int start = 0;
            int end = LOGCAT_MAX_LENGTH;
            int count = (strLength % LOGCAT_MAX_LENGTH == 0 ? (strLength / LOGCAT_MAX_LENGTH) : (strLength / LOGCAT_MAX_LENGTH) + 1);
            if (strLength > LOGCAT_MAX_LENGTH) {
                for (int i = 0; i < count; i++) {
                    start = i * LOGCAT_MAX_LENGTH;
                    end = start + LOGCAT_MAX_LENGTH;
                    if (end > strLength) {
                        end = strLength;
                    }
                    String tmpMsg = msg.substring(start, end);
                    Constant.LOGGER.error(tmpMsg);
                }
            } else {
                Constant.LOGGER.error(msg);
            }
        }
    }

    /**
     * Tagless error-level variant with the same slicing.
     */
    public static void e(String msg) {
        msg = msg == null ? NULL : msg;
        if (isDebug) {

            int strLength = msg.length();
            int start = 0;
            int end = LOGCAT_MAX_LENGTH;
            int count = (strLength % LOGCAT_MAX_LENGTH == 0 ? (strLength / LOGCAT_MAX_LENGTH) : (strLength / LOGCAT_MAX_LENGTH) + 1);
            if (strLength > LOGCAT_MAX_LENGTH) {
                for (int i = 0; i < count; i++) {
                    start = i * LOGCAT_MAX_LENGTH;
                    end = start + LOGCAT_MAX_LENGTH;
                    if (end > strLength) {
                        end = strLength;
                    }
                    String tmpMsg = msg.substring(start, end);
                    Constant.LOGGER.error(tmpMsg);
                }
            } else {
                Constant.LOGGER.error(msg);
            }
        }
    }

    /**
     * Warn-level counterpart; tag is ignored.
     */
    public static void w(String tag, String msg) {
        msg = msg == null ? NULL : msg;
        if (isDebug) {

            int strLength = msg.length();
            int start = 0;
            int end = LOGCAT_MAX_LENGTH;
            int count = (strLength % LOGCAT_MAX_LENGTH == 0 ? (strLength / LOGCAT_MAX_LENGTH) : (strLength / LOGCAT_MAX_LENGTH) + 1);
            if (strLength > LOGCAT_MAX_LENGTH) {
                for (int i = 0; i < count; i++) {
                    start = i * LOGCAT_MAX_LENGTH;
                    end = start + LOGCAT_MAX_LENGTH;
                    if (end > strLength) {
                        end = strLength;
                    }
                    String tmpMsg = msg.substring(start, end);
                    Constant.LOGGER.warn(tmpMsg);
                }
            } else {
                Constant.LOGGER.warn(msg);
            }
        }
    }

    /**
     * Tagless warn-level variant.
     */
    public static void w(String msg) {
        msg = msg == null ? NULL : msg;
        if (isDebug) {

            int strLength = msg.length();
            int start = 0;
            int end = LOGCAT_MAX_LENGTH;
            int count = (strLength % LOGCAT_MAX_LENGTH == 0 ? (strLength / LOGCAT_MAX_LENGTH) : (strLength / LOGCAT_MAX_LENGTH) + 1);
            if (strLength > LOGCAT_MAX_LENGTH) {
                for (int i = 0; i < count; i++) {
                    start = i * LOGCAT_MAX_LENGTH;
                    end = start + LOGCAT_MAX_LENGTH;
                    if (end > strLength) {
                        end = strLength;
                    }
                    String tmpMsg = msg.substring(start, end);
                    Constant.LOGGER.warn(tmpMsg);
                }
            } else {
                Constant.LOGGER.warn(msg);
            }
        }
    }

    /**
     * Debug-level counterpart; whether an entry appears also depends on the logger's own
     * configured level, which applies after isDebug.
     */
    public static void d(String tag, String msg) {
        if (isDebug) {
            msg = msg == null ? NULL : msg;
            int strLength = msg.length();
            int start = 0;
            int end = LOGCAT_MAX_LENGTH;
            int count = (strLength % LOGCAT_MAX_LENGTH == 0 ? (strLength / LOGCAT_MAX_LENGTH) : (strLength / LOGCAT_MAX_LENGTH) + 1);
            if (strLength > LOGCAT_MAX_LENGTH) {
                for (int i = 0; i < count; i++) {
                    start = i * LOGCAT_MAX_LENGTH;
                    end = start + LOGCAT_MAX_LENGTH;
                    if (end > strLength) {
                        end = strLength;
                    }
                    String tmpMsg = msg.substring(start, end);
                    Constant.LOGGER.debug(tmpMsg);
                }
            } else {
                Constant.LOGGER.debug(msg);
            }
        }
    }

    /**
     * Tagless debug-level variant.
     */
    public static void d(String msg) {
        if (isDebug) {
            msg = msg == null ? NULL : msg;
            int strLength = msg.length();
            int start = 0;
            int end = LOGCAT_MAX_LENGTH;
            int count = (strLength % LOGCAT_MAX_LENGTH == 0 ? (strLength / LOGCAT_MAX_LENGTH) : (strLength / LOGCAT_MAX_LENGTH) + 1);
            if (strLength > LOGCAT_MAX_LENGTH) {
                for (int i = 0; i < count; i++) {
                    start = i * LOGCAT_MAX_LENGTH;
                    end = start + LOGCAT_MAX_LENGTH;
                    if (end > strLength) {
                        end = strLength;
                    }
                    String tmpMsg = msg.substring(start, end);
                    Constant.LOGGER.debug(tmpMsg);
                }
            } else {
                Constant.LOGGER.debug(msg);
            }
        }
    }

    /**
     * Produces ThreadName:, the caller's thread name, then on new lines the throwable's toString
     * and at: followed by the frames as Arrays.toString prints them, bracketed and
     * comma-separated. The thread named is the caller, not necessarily the one that raised the
     * throwable, and the cause chain is not followed.
     */
    public static String getStackTrace(Throwable aThrowable) {
        StringBuilder errorMsg = new StringBuilder();
        errorMsg.append("ThreadName:");
        errorMsg.append(Thread.currentThread().getName());
        if (aThrowable != null) {
            errorMsg.append(",\n").append(aThrowable.toString()).append(",\n")
                    .append("at:").append(Arrays.toString(aThrowable.getStackTrace()));
        } else {
            // A null throwable still yields a string with the thread name rather than an
            // exception.
            errorMsg.append(",\n Throwable is NULL.");
        }
        return errorMsg.toString();
    }

    /**
     * Walks the root logger's appenders and tries to bring stopped rolling file appenders back up;
     * running appenders and stopped appenders of other types are left as they are.
     */
    public static void restartLoggerAppender() {
        Logger logger = LoggerFactory.getLogger(Logger.ROOT_LOGGER_NAME);
        // Acts only when SLF4J is bound to logback classic; with any other binding the method does
        // nothing.
        if (logger instanceof ch.qos.logback.classic.Logger) {
            ch.qos.logback.classic.Logger slf4jLogger = (ch.qos.logback.classic.Logger) logger;
            try {
                Iterator<Appender<ILoggingEvent>> appenders =
                        slf4jLogger.iteratorForAppenders();
                while (appenders.hasNext()) {
                    Appender<ILoggingEvent> appender = appenders.next();
                    Constant.LOGGER.debug("appender name:{} start:{}", appender.getName(), appender.isStarted());
                    if (!appender.isStarted()){
                        try {
                            if (appender instanceof RollingFileAppender) {
                                RollingFileAppender<ILoggingEvent> rollingFileAppender = (RollingFileAppender<ILoggingEvent>) appender;
                                // Order is stop, then start the triggering policy, then start the
                                // appender, so the policy is running before the appender resumes.
                                rollingFileAppender.stop();
                                rollingFileAppender.getTriggeringPolicy().start();
                                rollingFileAppender.start();
                                if (rollingFileAppender.isStarted())
                                    Constant.LOGGER.debug("Appender[{}] is start", rollingFileAppender.getName());
                            }
                        } catch (Throwable t){
                            // Catching per appender lets the loop carry on to the remaining
                            // appenders; the outer catch covers failures while getting or walking
                            // the iterator.
                            Constant.LOGGER.debug("restart appender error");
                        }
                    }
                }
            } catch (Throwable t) {
                Constant.LOGGER.debug("restart error");
            }
        }
    }

}
