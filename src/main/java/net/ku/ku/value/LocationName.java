package net.ku.ku.value;

/**
 * The screens that register a Messenger with the realtime channel (KURs) to receive its replies.
 */
public enum LocationName {
    StartActivity, LoginActivity, MainActivity, BaseActivity, IndexFragment, MemberRegisterActivity,
    ForgetPasswordFragment, AdditionalPhoneVerificationFragment, ForceVerifyIDFragment, BindBankCardFragment, AddCreditCardFragment,
    DepositAlipayExclusiveBindFragment, MemberTransferFragment, TransferVerifyFragment,
    KURsActivityDemo, KURsFragmentDemo;

    public String getName() {
        return name();
    }
}
