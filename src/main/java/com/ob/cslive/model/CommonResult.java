package com.ob.cslive.model;

/**
 * Base for every result; IsSuccess is a Boolean wrapper, so null means the field was absent, which
 * is not the same as false.
 */
public class CommonResult  {

    // IsSuccess=true: 執行結果成功。
    // IsSuccess=false: 執行結果失敗，請參考 Message 。
    public Boolean IsSuccess;

    //IsSuccess=false 時狀況訊息內容。
    public String Message;

    //若無法與 BE 連線時， SDK 回報錯誤回覆碼。
    //若 Client 收到IsSuccess=false 時，狀況碼 0:無效對話、1: 沒有客服人員在線上、2: 其他訊息、3: 表示請重試、4: 黑名單、5: 商家的客服人員已經結束服務、6: 顧客自已中斷客服服務。
    public int ResultCode;

    //與此回應物件相對應的請求 ID。
    public String ResponseID;

    public Boolean getIsSuccess() {
        return IsSuccess;
    }

    public void setIsSuccess(Boolean IsSuccess) {
        this.IsSuccess = IsSuccess;
    }

    public String getMessage() {
        return Message;
    }

    public void setMessage(String Message) {
        this.Message = Message;
    }

    public int getResultCode() {
        return ResultCode;
    }

    public void setResultCode(int ResultCode) {
        this.ResultCode = ResultCode;
    }

    public String getResponseID() {
        return ResponseID;
    }

    public void setResponseID(String ResponseID) {
        this.ResponseID = ResponseID;
    }
}
