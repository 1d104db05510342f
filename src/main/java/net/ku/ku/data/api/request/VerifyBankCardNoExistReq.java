/*
 * Wraps one payee card number; its JSON key follows Gson's field naming policy.
 */
package net.ku.ku.data.api.request;

public class VerifyBankCardNoExistReq {

    private String PayeeCardNo;

    public VerifyBankCardNoExistReq(String payeeCardNo) {
        PayeeCardNo = payeeCardNo;
    }
}
