package net.ku.ku.util.io;

import java.io.Closeable;
import java.io.IOException;
import java.io.Reader;

public class StreamUtil {

    private StreamUtil() {
    }

    /** Closes a reader, if any, ignoring errors. */
    public static void closeReader(Reader reader) {
        closeStream(reader);
    }

    /** Closes a stream, if any, ignoring errors. */
    public static void closeStream(Closeable closeable) {
        if (closeable == null) return;
        try {
            closeable.close();
        } catch (IOException ignored) {
        }
    }
}
