/*
 * Holds a deposit-creation result as plain fields with getter and setter pairs. It has no
 * SerializedName annotations, so any name-based JSON mapping must match the field names as
 * written, such as TransactionNumber and PayNumber.
 */
package net.ku.ku.data.api.response;

import java.math.BigDecimal;

public class CreateMemberDepositLogZaloPayResp {

    private String TransactionNumber;
    /**
     * A BigDecimal keeps a decimal amount such as 100.10 without binary rounding, unlike the float
     * amount in CreateMemberDepositLogResp.
     */
    private BigDecimal DepositAmount;
    private String PayNumber;
    private String PayerAccountNo;   //存款卡號
    private String PayeeAccountNo;   //收款卡號
    private String PayeeAccountName; //開戶姓名
    /**
     * This is kept alongside TransactionNumber, and each has its own accessors.
     */
    private String TransNo;


    public String getTransactionNumber() {
        return TransactionNumber;
    }

    public void setTransactionNumber(String transactionNumber) {
        TransactionNumber = transactionNumber;
    }

    public String getPayNumber() {
        return PayNumber;
    }

    public void setPayNumber(String payNumber) {
        PayNumber = payNumber;
    }

    public BigDecimal getDepositAmount() {
        return DepositAmount;
    }

    public void setDepositAmount(BigDecimal depositAmount) {
        DepositAmount = depositAmount;
    }

    public String getPayeeAccountName() {
        return PayeeAccountName;
    }

    public void setPayeeAccountName(String payeeAccountName) {
        PayeeAccountName = payeeAccountName;
    }

    public String getPayeeAccountNo() {
        return PayeeAccountNo;
    }

    public void setPayeeAccountNo(String payeeAccountNo) {
        PayeeAccountNo = payeeAccountNo;
    }

    public String getPayerAccountNo() {
        return PayerAccountNo;
    }

    public void setPayerAccountNo(String payerAccountNo) {
        PayerAccountNo = payerAccountNo;
    }

    public String getTransNo() {
        return TransNo;
    }

    public void setTransNo(String transNo) {
        TransNo = transNo;
    }
}
