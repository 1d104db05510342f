/*
 * Empty CommonResult subtype typed for the RunUpdateCustomerServiceStatus notification.
 */
package com.ob.cslive.model;

public class RunUpdateCustomerServiceStatus extends CommonResult {
    /**
     *回傳狀態結果用
     * IsSuccess:回傳狀況,True:成功設定,False:失敗設定。
     * Message:回傳錯誤訊息
     * ResponseID:對應ResponseID
     */
}
