/*
 * Builds the body for completing a member's registration in one of two shapes, an info-completion
 * request or a bank-card binding request. Each shape is a nested class whose fields Gson writes
 * under fixed JSON keys. Every outer constructor creates exactly one of the two and leaves the
 * other null, so callers pick the shape by overload and read it back through the matching getter.
 * Both shapes carry the withdrawal password, its on/off flag, the time-verification flag, the
 * status number and a ModifyContentReq list. The bank-card shape adds bank, province, city and
 * payee fields, two attachment URLs and a usage number.
 */
package net.ku.ku.data.api.request;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import net.ku.ku.value.MaskTag;

public class RegisterMemberAdditionallyReq {

    /**
     * Set only by the first two constructors; null otherwise.
     */
    private AdditionallyReq additionallyReq; //补全信息
    /**
     * Set only by the last four constructors; null otherwise.
     */
    private BindBankCardReq bindBankCardReq; //绑定银行卡

    /**
     * Info-completion form with an identity card. payPwd and usePayPwd become WithdrawalPWD and
     * IsUseWithdrawalPWD, and verifyTime becomes IsVerifyTime.
     */
    public RegisterMemberAdditionallyReq(String accountName, String payPwd, boolean usePayPwd, String idcard, boolean verifyTime, int additionallyStatus, List<ModifyContentReq> modifyContent) {
        this.additionallyReq = new AdditionallyReq(accountName, payPwd, usePayPwd, idcard, verifyTime, additionallyStatus, modifyContent);
    }

    /**
     * Same as above but without an identity card, so Identitycard stays null and Gson's default
     * settings leave it out of the JSON.
     */
    public RegisterMemberAdditionallyReq(String accountName, String payPwd, boolean usePayPwd, boolean verifyTime, int additionallyStatus, List<ModifyContentReq> modifyContent) {
        this.additionallyReq = new AdditionallyReq(accountName, payPwd, usePayPwd, verifyTime, additionallyStatus, modifyContent);
    }

    /**
     * Bank-card form with an identity card. Arguments map by position: cardNo to BankCodeID,
     * bankAreaCode to BankProID, cityCode to BankCityID, accountHolder to PayeeAccountName and
     * accountNo to PayeeAccountNo. VerifyUsage stays 0.
     */
    public RegisterMemberAdditionallyReq(String accountName, String payPwd, boolean usePayPwd, String idcard, String cardNo, int bankAreaCode, int cityCode, String accountHolder, String accountNo, boolean verifyTime, int additionallyStatus, List<ModifyContentReq> modifyContent) {
        this.bindBankCardReq = new BindBankCardReq(accountName, payPwd, usePayPwd, idcard, cardNo, bankAreaCode, cityCode, accountHolder, accountNo, verifyTime, additionallyStatus, modifyContent);
    }

    /**
     * Bank-card form without an identity card. It differs from the one above only by the missing
     * idcard argument, so the overload is chosen by argument count, 11 against 12.
     */
    public RegisterMemberAdditionallyReq(String accountName, String payPwd, boolean usePayPwd, String cardNo, int bankAreaCode, int cityCode, String accountHolder, String accountNo, boolean verifyTime, int additionallyStatus, List<ModifyContentReq> modifyContent) {
        this.bindBankCardReq = new BindBankCardReq(accountName, payPwd, usePayPwd, cardNo, bankAreaCode, cityCode, accountHolder, accountNo, verifyTime, additionallyStatus, modifyContent);
    }

    /**
     * Adds the two attachment URLs to the form above; VerifyUsage still stays 0.
     */
    public RegisterMemberAdditionallyReq(String accountName, String payPwd, boolean usePayPwd, String cardNo, int bankAreaCode, int cityCode, String accountHolder, String accountNo, boolean verifyTime, int additionallyStatus, List<ModifyContentReq> modifyContent, String attachFileUrl1, String attachFileUrl2) {
        this.bindBankCardReq = new BindBankCardReq(accountName, payPwd, usePayPwd, cardNo, bankAreaCode, cityCode, accountHolder, accountNo, verifyTime, additionallyStatus, modifyContent, attachFileUrl1, attachFileUrl2);
    }

    /**
     * Bank-card form that takes a verifyUsage number in place of the ModifyContentReq list, so the
     * list stays null. Identitycard and both attachment URLs also stay null.
     */
    public RegisterMemberAdditionallyReq(String accountName, String withdrawalPWD, boolean isUseWithdrawalPWD, String cardNo, int bankAreaCode, int cityCode, String accountHolder, String accountNo, boolean verifyTime, int additionallyStatus, int verifyUsage) {
        this.bindBankCardReq = new BindBankCardReq(accountName, withdrawalPWD, isUseWithdrawalPWD, cardNo, bankAreaCode, cityCode, accountHolder, accountNo, verifyTime, additionallyStatus, verifyUsage);
    }

    /**
     * Returns null when a bank-card constructor was used.
     */
    public AdditionallyReq getAdditionallyReq() {
        return additionallyReq;
    }

    /**
     * Returns null when an info-completion constructor was used.
     */
    public BindBankCardReq getBindBankCardReq() {
        return bindBankCardReq;
    }

    /**
     * Requires a bank-card form: after either info-completion constructor bindBankCardReq is null,
     * and this call throws NullPointerException. It replaces any verifyUsage given to the
     * constructor.
     */
    public void setVerifyUsage(int verifyUsage){
        bindBankCardReq.setVerifyUsage(verifyUsage);
    }

    /**
     * Its constructors have no access modifier, so code outside this package gets instances only
     * through the outer class constructors. The list passed in is stored by reference.
     */
    public static class AdditionallyReq {
        @SerializedName("AccountName")
        private String AccountName;
        @SerializedName("WithdrawalPWD")
        @MaskTag
        private String WithdrawalPWD;
        @SerializedName("IsUseWithdrawalPWD")
        private boolean IsUseWithdrawalPWD;
        @SerializedName("Identitycard")
        private String Identitycard; //身份证
        @SerializedName("IsVerifyTime")
        private boolean IsVerifyTime;
        @SerializedName("AdditionallyStatus")
        private int AdditionallyStatus;
        /**
         * May be null or empty. Because the caller's list itself is stored, later changes to it by
         * the caller show up in what is sent.
         */
        @SerializedName("ModifyContent")
        private List<ModifyContentReq> ModifyContent;

        AdditionallyReq(String accountName, String withdrawalPWD, boolean isUseWithdrawalPWD, String identitycard, boolean verifyTime, int additionallyStatus, List<ModifyContentReq> modifyContent) {
            AccountName = accountName;
            WithdrawalPWD = withdrawalPWD;
            IsUseWithdrawalPWD = isUseWithdrawalPWD;
            Identitycard = identitycard;
            IsVerifyTime = verifyTime;
            AdditionallyStatus = additionallyStatus;
            ModifyContent = modifyContent;
        }

        /**
         * Leaves Identitycard null; setIdentitycard can fill it before sending.
         */
        AdditionallyReq(String accountName, String withdrawalPWD, boolean isUseWithdrawalPWD, boolean verifyTime, int additionallyStatus, List<ModifyContentReq> modifyContent) {
            AccountName = accountName;
            WithdrawalPWD = withdrawalPWD;
            IsUseWithdrawalPWD = isUseWithdrawalPWD;
            IsVerifyTime = verifyTime;
            AdditionallyStatus = additionallyStatus;
            ModifyContent = modifyContent;
        }

        public String getAccountName() {
            return AccountName;
        }

        public String getWithdrawalPWD() {
            return WithdrawalPWD;
        }

        /**
         * Overwrites the password given to the constructor; nothing here checks or transforms it.
         */
        public void setWithdrawalPWD(String withdrawalPWD) {
            WithdrawalPWD = withdrawalPWD;
        }

        public boolean isUseWithdrawalPWD() {
            return IsUseWithdrawalPWD;
        }

        public String getIdentitycard() {
            return Identitycard;
        }

        public void setIdentitycard(String identitycard) {
            Identitycard = identitycard;
        }

        public boolean isVerifyTime() {
            return IsVerifyTime;
        }

        public List<ModifyContentReq> getModifyContent() {
            return ModifyContent;
        }
    }

    /**
     * Bank-card payload. Its four constructors each set the shared fields and differ in their
     * extras: identity card, ModifyContentReq list, attachment URLs or verify usage. Fields a
     * constructor skips stay null or 0.
     */
    @MaskTag
    public static class BindBankCardReq {
        @SerializedName("AccountName")
        private String AccountName;
        @SerializedName("WithdrawalPWD")
        @MaskTag
        private String WithdrawalPWD;
        @SerializedName("IsUseWithdrawalPWD")
        private boolean IsUseWithdrawalPWD;
        @SerializedName("BankCodeID")
        private String BankCodeID;
        @SerializedName("BankProID")
        private int BankProID;
        @SerializedName("BankCityID")
        private int BankCityID;
        @SerializedName("PayeeAccountName")
        private String PayeeAccountName;
        @SerializedName("PayeeAccountNo")
        private String PayeeAccountNo;
        @SerializedName("IsVerifyTime")
        private boolean IsVerifyTime;
        @SerializedName("AdditionallyStatus")
        private int AdditionallyStatus;
        /**
         * Set only by the last constructor and by setVerifyUsage; otherwise it is 0, and as an int
         * Gson always writes it.
         */
        @SerializedName("VerifyUsage")
        private int VerifyUsage;
        @SerializedName("ModifyContent")
        private List<ModifyContentReq> ModifyContent;
        /**
         * Set only by the constructor that takes URLs or by the setters below; null otherwise.
         */
        @SerializedName("AttachFileUrl1")
        @MaskTag
        private String AttachFileUrl1;
        @SerializedName("AttachFileUrl2")
        @MaskTag
        private String AttachFileUrl2;
        /**
         * Set only by the first constructor or by setIdentitycard.
         */
        @SerializedName("Identitycard")
        private String Identitycard;

        BindBankCardReq(String accountName, String withdrawalPWD, boolean isUseWithdrawalPWD, String identitycard, String bankCodeID, int bankProID, int bankCityID, String payeeAccountName, String payeeAccountNo, boolean verifyTime, int additionallyStatus, List<ModifyContentReq> modifyContent) {
            AccountName = accountName;
            WithdrawalPWD = withdrawalPWD;
            IsUseWithdrawalPWD = isUseWithdrawalPWD;
            Identitycard = identitycard;
            BankCodeID = bankCodeID;
            BankProID = bankProID;
            BankCityID = bankCityID;
            PayeeAccountName = payeeAccountName;
            PayeeAccountNo = payeeAccountNo;
            IsVerifyTime = verifyTime;
            AdditionallyStatus = additionallyStatus;
            ModifyContent = modifyContent;
        }

        BindBankCardReq(String accountName, String withdrawalPWD, boolean isUseWithdrawalPWD, String bankCodeID, int bankProID, int bankCityID, String payeeAccountName, String payeeAccountNo, boolean verifyTime, int additionallyStatus, List<ModifyContentReq> modifyContent) {
            AccountName = accountName;
            WithdrawalPWD = withdrawalPWD;
            IsUseWithdrawalPWD = isUseWithdrawalPWD;
            BankCodeID = bankCodeID;
            BankProID = bankProID;
            BankCityID = bankCityID;
            PayeeAccountName = payeeAccountName;
            PayeeAccountNo = payeeAccountNo;
            IsVerifyTime = verifyTime;
            AdditionallyStatus = additionallyStatus;
            ModifyContent = modifyContent;
        }


        /**
         * The only form that takes both the list and the attachment URLs. Identitycard stays null
         * unless it is set later.
         */
        BindBankCardReq(String accountName, String withdrawalPWD, boolean isUseWithdrawalPWD, String bankCodeID, int bankProID, int bankCityID, String payeeAccountName, String payeeAccountNo, boolean verifyTime, int additionallyStatus, List<ModifyContentReq> modifyContent, String attachFileUrl1, String attachFileUrl2) {
            AccountName = accountName;
            WithdrawalPWD = withdrawalPWD;
            IsUseWithdrawalPWD = isUseWithdrawalPWD;
            BankCodeID = bankCodeID;
            BankProID = bankProID;
            BankCityID = bankCityID;
            PayeeAccountName = payeeAccountName;
            PayeeAccountNo = payeeAccountNo;
            IsVerifyTime = verifyTime;
            AdditionallyStatus = additionallyStatus;
            ModifyContent = modifyContent;

            AttachFileUrl1 = attachFileUrl1;
            AttachFileUrl2 = attachFileUrl2;
        }

        BindBankCardReq(String accountName, String withdrawalPWD, boolean isUseWithdrawalPWD, String bankCodeID, int bankProID, int bankCityID, String payeeAccountName, String payeeAccountNo, boolean verifyTime, int additionallyStatus, int verifyUsage) {
            AccountName = accountName;
            WithdrawalPWD = withdrawalPWD;
            IsUseWithdrawalPWD = isUseWithdrawalPWD;
            BankCodeID = bankCodeID;
            BankProID = bankProID;
            BankCityID = bankCityID;
            PayeeAccountName = payeeAccountName;
            PayeeAccountNo = payeeAccountNo;
            IsVerifyTime = verifyTime;
            AdditionallyStatus = additionallyStatus;
            VerifyUsage = verifyUsage;
        }

        public String getAccountName() {
            return AccountName;
        }

        public void setWithdrawalPWD(String withdrawalPWD) {
            WithdrawalPWD = withdrawalPWD;
        }

        public String getWithdrawalPWD() {
            return WithdrawalPWD;
        }

        public boolean isUseWithdrawalPWD() {
            return IsUseWithdrawalPWD;
        }

        public String getIdentitycard() {
            return Identitycard;
        }

        public void setIdentitycard(String identitycard) {
            Identitycard = identitycard;
        }

        public String getBankCodeID() {
            return BankCodeID;
        }

        public int getBankProID() {
            return BankProID;
        }

        public int getBankCityID() {
            return BankCityID;
        }

        public String getPayeeAccountName() {
            return PayeeAccountName;
        }

        public String getPayeeAccountNo() {
            return PayeeAccountNo;
        }

        public boolean isVerifyTime() {
            return IsVerifyTime;
        }

        public List<ModifyContentReq> getModifyContent() {
            return ModifyContent;
        }

        /**
         * Attachment URLs can be filled after construction on any bank-card form. The outer class
         * exposes them only through getBindBankCardReq.
         */
        public void setAttachFileUrl1(String attachFileUrl1) {
            AttachFileUrl1 = attachFileUrl1;
        }

        public void setAttachFileUrl2(String attachFileUrl2) {
            AttachFileUrl2 = attachFileUrl2;
        }

        /**
         * Called through the outer setVerifyUsage; overwrites any value from the constructor.
         */
        public void setVerifyUsage(int verifyUsage) {
            VerifyUsage = verifyUsage;
        }
    }
}
