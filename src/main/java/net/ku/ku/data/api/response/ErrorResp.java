/*
 * Models an error response as an ErrorInfo code and message under the Error key. The constructor
 * always builds a new ErrorInfo from its two strings. The DEF_ constants are prebuilt client-side
 * errors with negative codes, and three of their messages come from Constant.apiTimeout with a
 * suffix such as " #1".
 */
package net.ku.ku.data.api.response;

import com.google.gson.annotations.SerializedName;

import net.ku.ku.value.Constant;

public class ErrorResp {

    /**
     * These instances are shared, and ErrorInfo has setters, so calling setCode or setMessage on
     * one changes it for every holder of that constant.
     */
    public static final ErrorResp DEF_5999 = new ErrorResp("-5999", Constant.apiTimeout(" #1")); //網路不佳(API-1 request timeout)
    public static final ErrorResp DEF_6000 = new ErrorResp("-6000",Constant.apiTimeout(" #22")); //網路不佳(API-22 )
    public static final ErrorResp DEF_6001 = new ErrorResp("-6001",Constant.apiTimeout(" #20")); //網路不佳(API-20 )
    public static final ErrorResp DEF_6002 = new ErrorResp("-6002", "Token不是最新的"); //token吃舊金鑰
    public static final ErrorResp DEF_6003 = new ErrorResp("-6003", "数据加载失败，请重新开启#5"); //數據加載失敗，請重新開啟
    public static final ErrorResp DEF_6004 = new ErrorResp("-6004", "延長自動登入数据異常"); //延長自動登入數據異常

    @SerializedName("Error")
    public ErrorInfo Error;

    public ErrorInfo getError() {
        return Error;
    }

    public void setError(ErrorInfo error) {
        Error = error;
    }



    /**
     * As a non-static inner class, each instance needs an enclosing ErrorResp, which the ErrorResp
     * constructor supplies.
     */
    public class ErrorInfo {
        @SerializedName("Code")
        private String Code;

        @SerializedName("Message")
        private String Message;

        public String getCode() {
            return Code;
        }

        public void setCode(String code) {
            Code = code;
        }

        public String getMessage() {
            return Message;
        }

        public void setMessage(String message) {
            Message = message;
        }

        public ErrorInfo(String code, String message) {
            Code = code;
            Message = message;
        }
    }


    public ErrorResp(String code, String message) {
        Error = new ErrorInfo(code, message);
    }
}
