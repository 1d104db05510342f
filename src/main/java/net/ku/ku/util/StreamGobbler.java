/*
 * Reads an input stream to its end as text and returns the lines joined with the platform line
 * separator. As a Callable it can run on an executor, with a read failure turned into a returned
 * message rather than a thrown exception.
 */
package net.ku.ku.util;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Writer;
import java.util.concurrent.Callable;

import net.ku.ku.util.io.StreamUtil;

public class StreamGobbler implements Callable<String> {

    private final InputStream _inputStream;
    private String _result;
    private Writer _outWriter;

    boolean shouldRun = true;

    StreamGobbler(InputStream inputStream) {
        this._inputStream = inputStream;
    }

    StreamGobbler(InputStream inputStream, Writer writer) {
        this._inputStream = inputStream;
        this._outWriter = writer;
    }

    /**
     * Set only when reading fails; after a successful call it stays null because the text is
     * returned without being stored.
     */
    public String getResult() {
        return this._result;
    }

    @Override
    public String call() throws Exception {
        InputStreamReader inReader = null;
        BufferedReader reader = null;
        try {
            inReader = new InputStreamReader(_inputStream);
            reader = new BufferedReader(inReader);

            StringBuilder sb = new StringBuilder();
            String line;
            // Every line, the last included, gets a separator appended, so input "a" then "b" with
            // no final newline gives "a\nb\n" on Unix-like systems.
            String lineSeparator = System.getProperty("line.separator");
            while ((line = reader.readLine()) != null) {
                sb.append(line).append(lineSeparator);
            }
            return sb.toString();
        } catch (Exception ex) {
            // The failure is not rethrown: the exception message, possibly null, becomes the value
            // returned below.
            _result = ex.getMessage();
        } finally {
            // Runs on success and failure alike; either reader may still be null if construction
            // threw.
            StreamUtil.closeReader(inReader);
            StreamUtil.closeReader(reader);
        }
        return _result;
    }
}
