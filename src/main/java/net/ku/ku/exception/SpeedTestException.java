/*
 * Reports a speed-test failure with an optional code and URL; after the message-only constructor,
 * both getters return null.
 */
package net.ku.ku.exception;

public class SpeedTestException extends RuntimeException {
    private Integer code;
    private String url;

    public SpeedTestException(String message, Integer code, String url) {
        super(message);
        this.code = code;
        this.url = url;
    }

    public SpeedTestException(String message) {
        super(message);
    }

    public Integer getCode() {
        return code;
    }

    public String getUrl() {
        return url;
    }
}
