/*
 * Marks a failure to parse an API response; besides the inherited ErrorResp, callers may fill the
 * public responseStr, requestStr and api fields for diagnostics.
 */
package net.ku.ku.exception;

import net.ku.ku.data.api.response.ErrorResp;

public class ApiResponseParseException extends ApiResponseException {
    public ApiResponseParseException(String s, ErrorResp respErrorInfo) {
        super(s, respErrorInfo);
    }

    public ApiResponseParseException(String s, Throwable throwable, ErrorResp respErrorInfo) {
        super(s, throwable, respErrorInfo);
    }

    public String responseStr, requestStr, api;

}
