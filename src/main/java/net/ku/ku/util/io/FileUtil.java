package net.ku.ku.util.io;

import java.io.File;
import java.io.IOException;

import net.ku.ku.AppApplication;

public class FileUtil {

    private FileUtil() {
    }

    /** A new empty file in the app's cache folder, removed when the process ends. */
    public static File createTempFile(String prefix, String suffix) throws IOException {
        File file = File.createTempFile(prefix, suffix, AppApplication.applicationContext.getCacheDir());
        file.deleteOnExit();
        return file;
    }
}
