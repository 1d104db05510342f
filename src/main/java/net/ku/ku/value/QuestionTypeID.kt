package net.ku.ku.value

/**
 * 會員密碼理由設定
 */
enum class QuestionTypeID(val value: Int) {
    /** 會員註冊 */
    MemberRegister(7),
    /** 設置安全問題 */
    SetProtectSec(8),
    /** 會員轉帳 */
    MemberTransfer(9),
    /** 忘記密碼 */
    ForgetPassword(10),
    /** 忘記提款密碼 */
    ForgetWithdrawalPassword(11),
    /** 忘記密碼和提款密碼 */
    ForgetPasswordAndWithdrawalPassword(12),
    /** 注册添加 */
    RegisteredAdditionally(13),
    /** 添加銀行卡安全 */
    BankCardAdd(14),
    /** 添加加密货币钱包 */
    CryptoWallet(15),
    /** 短訊轉帳 */
    MemberTransferWithSMS(16),
    /** RCoin 地址验证*/
    RCoinAddress(17)
}
