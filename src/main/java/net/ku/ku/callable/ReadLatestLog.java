/*
 * Reads the end of one log file from the app's internal "logs" directory and returns it as text,
 * as a Callable that can run off the calling thread. The file name is given to the constructor,
 * for example one of the ReadLogType names. A missing file makes it return a fixed message and
 * submit a background job that calls Report.INSTANCE.ioTest("noLog") and records that result
 * through Report.addApiFailureLog. An IOException while reading is logged and gives a different
 * fixed message.
 */
package net.ku.ku.callable;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.StringWriter;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Callable;

import net.ku.ku.AppApplication;
import net.ku.ku.module.common.jobScheduler.JobManager;
import net.ku.ku.util.Report;
import net.ku.ku.value.Constant;

public class ReadLatestLog implements Callable<String> {
    /**
     * SOURCE retention means the annotation is dropped at compile time, so it only serves as a
     * holder for the two file name constants.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface ReadLogType {
        String KU = "log-latest.txt";
        String TS = "tlog-latest.txt";
    }

    /**
     * Holds a bare file name, not a path; call() resolves it inside the logs directory.
     */
    String readLogType;

    public ReadLatestLog(String logName) {
        readLogType = logName;
    }

    @Override
    public String call() throws Exception {
        // The file is looked up under getFilesDir() of the application context, so that static
        // context must be set before call() runs.
        File logsDir = new File(AppApplication.applicationContext.getFilesDir(), "logs");
        File licenseFile = new File(logsDir, readLogType);
        if (licenseFile.exists()) {
            RandomAccessFile randomAccessFile = null;
            try {
                randomAccessFile = new RandomAccessFile(licenseFile, "r");
                byte[] buffer = new byte[8192];
                int bytesRead;
                StringWriter writer = new StringWriter();
                // Only the last 5 MB of the log are read
                if (licenseFile.length() > 1024 * 1024 * 5) {
                    // The limit is 5,242,880 bytes; for a 6 MB file (6,291,456 bytes) reading
                    // starts at byte 1,048,576, while smaller files are read from byte 0.
                    randomAccessFile.seek(licenseFile.length() - (1024 * 1024 * 5));
                }
                // read() returns -1 at end of file, which ends the loop; each chunk of up to 8192
                // bytes is decoded as UTF-8 and appended.
                while ((bytesRead = randomAccessFile.read(buffer, 0, buffer.length)) >= 0) {
                    writer.write(new String(buffer, 0, bytesRead, StandardCharsets.UTF_8));
                }
                return writer.toString();
            } catch (IOException e) {
                // The exception details are not logged, and control falls through to the "Read log
                // error." return once finally has run.
                Constant.LOGGER.warn("Read log error.");
            } finally {
                // The file is closed on both the success return and the error path, and a failure
                // while closing does not change the returned text.
                if (randomAccessFile != null) {
                    try {
                        randomAccessFile.close();
                    } catch (Throwable ignore) {
                    }
                }
            }
        } else {
            Constant.LOGGER.warn("MemberErrorLog file not exist");
            // The I/O test and the failure report run on JobManager's service, so call() returns
            // the message without waiting for them.
            JobManager.INSTANCE.getService().submit(() -> {
                String ioTest = Report.INSTANCE.ioTest("noLog");
                Report.addApiFailureLog("MemberErrorLog", "ioTest:" + ioTest);
            });
            return "MemberErrorLog file not exist";
        }
        return "Read log error.";
    }
}
