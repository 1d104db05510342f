/*
 * Carries the parsed ErrorResp alongside the message, so catch sites can read the server's error
 * details from the public final field.
 */
package net.ku.ku.exception;

import net.ku.ku.data.api.response.ErrorResp;

public class ApiResponseException extends RuntimeException {
    public final ErrorResp errorResp;

    public ApiResponseException(String s, ErrorResp respErrorInfo) {
        super(s);
        this.errorResp = respErrorInfo;
    }

    public ApiResponseException(String s, Throwable throwable, ErrorResp respErrorInfo) {
        super(s, throwable);
        this.errorResp = respErrorInfo;
    }
}
