package net.ku.ku.value;

/**
 * What a verification is for: sent as "VerifyUsage" with SMS captcha requests, verify-mode queries
 * and identity checks. BindBankCardFragment tells the replies of 9 (name and bank card) and 10 (bank
 * card address) apart by these values.
 */
public enum VerifyUsage {
    RegisterPhoneNumber(1),
    ForgetPassword(2),
    ForgetWithdrawalPassword(3),
    ForgetPasswordAndWithdrawalPassword(4),
    MemberTransfer(5),
    ChangePhoneNumber(6),
    BankCardAdd(7),
    Id(8),
    BankCardIdTwo(9),
    BankCardAddress(10),
    BankCardIdThree(11),
    BindAlipay(12),
    CryptoWallet(13),
    MemberTransferWithSMS(14),
    RCoinAddress(15),
    SetProtectPasswordSendCaptcha(16);

    private final int value;

    VerifyUsage(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
