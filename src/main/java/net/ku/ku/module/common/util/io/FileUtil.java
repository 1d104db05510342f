/*
 * Writes a string to a file as UTF-8, replacing its contents and creating missing parent folders
 * first.
 */
package net.ku.ku.module.common.util.io;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

public class FileUtil {

    private FileUtil() {
    }

    /**
     * Writes content (UTF-8) to file, replacing what it held; missing parent folders are made.
     */
    public static void writeToFile(String content, File file) throws IOException {
        File parent = file.getParentFile();
        // A missing folder that cannot be made throws IOException; a bare file name has a null
        // parent and skips this check.
        if (parent != null && !parent.exists() && !parent.mkdirs()) {
            throw new IOException("Cannot create " + parent);
        }
        // Without append the file is truncated; the stream closes even if the write fails.
        try (OutputStream os = new FileOutputStream(file)) {
            os.write(content.getBytes(StandardCharsets.UTF_8));
            os.flush();
        }
    }
}
