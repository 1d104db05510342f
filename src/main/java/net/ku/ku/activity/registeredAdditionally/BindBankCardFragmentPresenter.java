/*
 * Presenter for the bank-card binding screen: each public method starts one request through an API
 * helper backed by a shared BaseModel and sends the asynchronous result back to the fragment.
 * Every done callback first fetches the fragment again and stops if it is gone. It then handles
 * the pair's error part (first) and data part (second) separately, scheduling UI work through
 * runOnMainThreadInLifecycle with the Session captured before the request. Task failures go to
 * KuHelper.onTaskFailure, except in the registration-status query, which logs them and shows a
 * data error itself.
 */
package net.ku.ku.activity.registeredAdditionally;

import kotlin.Unit;

import net.ku.ku.AppApplication;
import net.ku.ku.R;
import net.ku.ku.activity.main.KuCache;
import net.ku.ku.activity.registeredAdditionally.fragment.BindBankCardFragment;
import net.ku.ku.base.BaseModel;
import net.ku.ku.base.BasePresenter;
import net.ku.ku.data.api.request.BankCodeInfoListReq;
import net.ku.ku.data.api.request.CheckIsForcedToVerifyReq;
import net.ku.ku.data.api.request.CheckPwdAndWithdrawalPWDReq;
import net.ku.ku.data.api.request.RegisterMemberAdditionallyReq;
import net.ku.ku.data.api.request.VerifyBankAccountExistReq;
import net.ku.ku.data.api.request.VerifyIdentityReq;
import net.ku.ku.exception.ApiResponseException;
import net.ku.ku.module.common.appstate.FragmentPresenter;
import net.ku.ku.util.DialogMessage;
import net.ku.ku.util.KuDialogHelper;
import net.ku.ku.util.KuHelper;
import net.ku.ku.util.Report;
import net.ku.ku.value.ApiFailure;
import net.ku.ku.value.StatusCode;

public class BindBankCardFragmentPresenter extends FragmentPresenter<BindBankCardFragment> {
    /**
     * The three API helpers below all share this single BaseModel.
     */
    private BaseModel baseModel = new BaseModel();

    /**
     * The language code is read from resources once, when the presenter is built, and both
     * language-aware helpers use that value for the presenter's lifetime.
     */
    private BasePresenter.ApiMemberInfo apiMemberInfo = new BasePresenter.ApiMemberInfo(baseModel, AppApplication.applicationContext.getString(R.string.LanguageCode));
    private BasePresenter.ApiVerify apiVerify = new BasePresenter.ApiVerify(baseModel, AppApplication.applicationContext.getString(R.string.LanguageCode));

    /**
     * ApiCommon takes no language code; getWithdrawalBankCodeInfoList puts the language into its
     * request instead.
     */
    private BasePresenter.ApiCommon apiCommon = new BasePresenter.ApiCommon(baseModel);

    /**
     * The fragment goes to FragmentPresenter, and callbacks get it back through fragment(), which
     * can return null.
     */
    public BindBankCardFragmentPresenter(BindBankCardFragment fragment) {
        super(fragment);
    }

    /**
     * 會員新增銀行帳戶 - 檢查是否已存在
     */
    public void verifyBankAccountExist(VerifyBankAccountExistReq verifyBankAccountExistReq) {
        // Captured before the request so that each callback gives runOnMainThreadInLifecycle the
        // session that was current when the request began, not whichever one is current when the
        // response arrives.
        Session session = getWrapper().getSession(); // 獲得目前Session

        apiVerify.ApiVerifyBankAccountExist(verifyBankAccountExistReq)
                .done(pair -> {
                    BindBankCardFragment fragment = fragment();
                    // The fragment may be gone by the time the response arrives; then nothing
                    // runs, not even the error handling.
                    if (fragment == null) {
                        return;
                    }
                    if (pair.first != null) {   // ErrorResp
                        // The lambda returns true only for SC1660, after scheduling its own
                        // fragment update; every other code returns false.
                        KuHelper.onApiStatusCode(pair.first, fragment, errorResp -> {
                            StatusCode statusCode = StatusCode.getEnum(errorResp.getError().getCode());
                            switch (statusCode) {
                                case SC1660:
                                    runOnMainThreadInLifecycle(() -> {
                                        fragment.bankAccountExist(pair.first.getError().getMessage());
                                        return Unit.INSTANCE;
                                    }, session);
                                    return true;

                                default:
                                    return false;
                            }
                        });
                    }
                    // This is checked apart from the error part, so a pair that carried both would
                    // run both paths.
                    if (pair.second != null) {  // DataResp
                        runOnMainThreadInLifecycle(() -> {
                            fragment.updateBankAccountExistResult();
                            return Unit.INSTANCE;
                        }, session);
                    }
                }).fail(exception -> {
            // Unlike the done callback, this path passes fragment() on without a null check, so it
            // may pass null.
            KuHelper.onTaskFailure(ApiFailure.ApiVerifyBankAccountExist, exception, fragment());
        });
    }

    /**
     * 會員身份驗證
     */
    public void verifyIdentity(VerifyIdentityReq verifyIdentityReq, int cardType) {
        Session session = getWrapper().getSession(); // 獲得目前Session

        apiVerify.ApiVerifyIdentity(verifyIdentityReq)
                .done(pair -> {
                    BindBankCardFragment fragment = fragment();
                    if (fragment == null) {
                        return;
                    }
                    if (pair.first != null) {   // ErrorResp
                        KuHelper.onApiStatusCode(pair.first, fragment, errorResp -> {
                            StatusCode statusCode = StatusCode.getEnum(errorResp.getError().getCode());
                            // Cases match StatusCode ordinals, which are positions in the enum
                            // declaration, so adding or reordering enum constants changes which
                            // branch a given code takes.
                            switch (statusCode.ordinal()) { // 以 StatusCode 的序號判斷
                                // Ordinals 82 and 68 each schedule a different fragment method
                                // with the server's error message and return true.
                                case 82:
                                    runOnMainThreadInLifecycle(() -> {
                                        fragment.dataAlreadyExist(pair.first.getError().getMessage());
                                        return Unit.INSTANCE;
                                    }, session);
                                    return true;

                                case 68:
                                    runOnMainThreadInLifecycle(() -> {
                                        fragment.updateIdentityResultFail(pair.first.getError().getMessage());
                                        return Unit.INSTANCE;
                                    }, session);
                                    return true;

                                // Shows a blocking dialog with the server message, then returns
                                // false, the same as the three cases below.
                                case 178:
                                    KuDialogHelper.INSTANCE.showAndBlock(new DialogMessage(fragment, errorResp.getError().getMessage()));
                                    return false;

                                // These three ordinals schedule nothing and return false.
                                case 153:
                                case 154:
                                case 152:
                                    return false;

                                // Every ordinal not listed above schedules a failure update and
                                // returns true. A cardType of 10 gets notSupportedCard, and any
                                // other cardType gets the generic identity failure.
                                default:
                                    runOnMainThreadInLifecycle(() -> {
                                        if (cardType == 10) {
                                            fragment.notSupportedCard(pair.first.getError().getMessage());
                                        } else {
                                            fragment.updateIdentityResultFail(pair.first.getError().getMessage());
                                        }
                                        return Unit.INSTANCE;
                                    }, session);
                                    return true;
                            }
                        });
                    }
                    // The cardType the caller passed in is sent on to the fragment together with
                    // the data.
                    if (pair.second != null) {  // DataResp
                        runOnMainThreadInLifecycle(() -> {
                            fragment.updateIdentityResult(pair.second.getData(), cardType);
                            return Unit.INSTANCE;
                        }, session);
                    }
                }).fail(exception -> {
            KuHelper.onTaskFailure(ApiFailure.ApiVerifyIdentity, exception, fragment());
        });
    }

    /**
     * 檢查密碼是否與取款密碼相同
     */
    public void checkPwdAndWithdrawalPWD(String password) {
        // The password goes into the request unchanged. Errors get only KuHelper's default status
        // handling with no custom cases, and the data part reaches the fragment as it came.
        CheckPwdAndWithdrawalPWDReq checkPwdAndWithdrawalPWDReq = new CheckPwdAndWithdrawalPWDReq(password);
        Session session = getWrapper().getSession(); // 獲得目前Session

        apiMemberInfo.ApiCheckPwdAndWithdrawalPWD(checkPwdAndWithdrawalPWDReq)
                .done(pair -> {
                    BindBankCardFragment fragment = fragment();
                    if (fragment == null) {
                        return;
                    }
                    if (pair.first != null) {   // ErrorResp
                        KuHelper.onApiStatusCode(pair.first, fragment);
                    }
                    if (pair.second != null) {  // DataResp
                        runOnMainThreadInLifecycle(() -> {
                            fragment.pwdAndWithdrawalPWDNoSame(pair.second.getData());
                            return Unit.INSTANCE;
                        }, session);
                    }
                }).fail(exception -> {
            KuHelper.onTaskFailure(ApiFailure.ApiCheckPwdAndWithdrawalPWD, exception, fragment());
        });
    }

    /**
     * 檢查綁定銀行卡資料是否為強制審核
     */
    public void checkIsForcedToVerify(String bankCardInfoID, String withdrawalBankCode) {
        // This is the only request in the presenter that shows a loading dialog before it starts.
        KuDialogHelper.INSTANCE.showLoadingDialog();
        CheckIsForcedToVerifyReq checkIsForcedToVerifyReq = new CheckIsForcedToVerifyReq(bankCardInfoID, withdrawalBankCode);
        Session session = getWrapper().getSession(); // 獲得目前Session

        apiMemberInfo.ApiCheckIsForcedToVerify(checkIsForcedToVerifyReq)
                .done(pair -> {
                    BindBankCardFragment fragment = fragment();
                    if (fragment == null) {
                        return;
                    }
                    if (pair.first != null) {   // ErrorResp
                        KuHelper.onApiStatusCode(pair.first, fragment);
                    }
                    if (pair.second != null) {  // DataResp
                        runOnMainThreadInLifecycle(() -> {
                            // The returned data goes to the fragment unread; the presenter makes
                            // no decision about forced review.
                            fragment.needToForcedToVerify(pair.second.getData());
                            return Unit.INSTANCE;
                        }, session);
                    }
                }).fail(exception -> {
            KuHelper.onTaskFailure(ApiFailure.ApiCheckIsForcedToVerify, exception, fragment());
        });
    }

    /**
     * 取得銀行列表-取款銀行代碼資訊清單
     */
    public void getWithdrawalBankCodeInfoList() {
        // The CountryID integer and LanguageCode string come from app resources each time this is
        // called, not from the values cached in the fields.
        BankCodeInfoListReq bankCodeInfoListReq = new BankCodeInfoListReq(
                AppApplication.applicationContext.getResources().getInteger(R.integer.CountryID),
                AppApplication.applicationContext.getString(R.string.LanguageCode)
        );

        Session session = getWrapper().getSession(); // 獲得目前Session

        apiCommon.ApiGetWithdrawalBankCodeInfoList(bankCodeInfoListReq)
                .done(pair -> {
                    BindBankCardFragment fragment = fragment();
                    if (fragment == null) {
                        return;
                    }
                    if (pair.first != null) {   // ErrorResp
                        KuHelper.onApiStatusCode(pair.first, fragment);
                    }
                    if (pair.second != null) {  // DataResp
                        runOnMainThreadInLifecycle(() -> {
                            fragment.updateWithdrawalBankCodeInfoList(pair.second.getData());
                            return Unit.INSTANCE;
                        }, session);
                    }
                }).fail(exception -> {
            KuHelper.onTaskFailure(ApiFailure.ApiGetWithdrawalBankCodeInfoList, exception, fragment());
        });
    }

    /**
     * 會員補充註冊-新增銀行卡
     */
    public void registerMemberAdditionally(RegisterMemberAdditionallyReq registerMemberAdditionallyReq, int cardType) {
        Session session = getWrapper().getSession(); // 獲得目前Session

        // Unlike verifyIdentity, cardType goes to the API helper itself rather than being kept for
        // the callback.
        apiMemberInfo.ApiRegisterMemberAdditionally(registerMemberAdditionallyReq, cardType)
                .done(pair -> {
                    BindBankCardFragment fragment = fragment();
                    if (fragment == null) {
                        return;
                    }
                    if (pair.first != null) {   // ErrorResp
                        KuHelper.onApiStatusCode(pair.first, fragment, errorResp -> {
                            StatusCode statusCode = StatusCode.getEnum(errorResp.getError().getCode());
                            switch (statusCode) {
                                // Both codes lead to the same already-exists message; any other
                                // code returns false.
                                case SC1322:
                                case SC1352:
                                    runOnMainThreadInLifecycle(() -> {
                                        fragment.dataAlreadyExist(pair.first.getError().getMessage());
                                        return Unit.INSTANCE;
                                    }, session);
                                    return true;

                                default:
                                    return false;
                            }
                        });
                    }
                    if (pair.second != null) {  // DataResp
                        runOnMainThreadInLifecycle(() -> {
                            // On success the fragment shows the message text from the response
                            // data, not a local string.
                            fragment.updateSuccessful(pair.second.getData().getMessage());
                            return Unit.INSTANCE;
                        }, session);
                    }
                }).fail(exception -> {
            KuHelper.onTaskFailure(ApiFailure.ApiRegisterMemberAdditionally, exception, fragment());
        });
    }

    /**
     * 查詢會員補充註冊狀態
     */
    public void getRegisterMemberAdditionallyStatus() {
        Session session = getWrapper().getSession(); // 獲得目前Session

        apiMemberInfo.ApiGetRegisterMemberAdditionallyStatus()
                .done(pair -> {
                    BindBankCardFragment fragment = fragment();
                    if (fragment == null) {
                        return;
                    }
                    if (pair.first != null) {   // ErrorResp
                        KuHelper.onApiStatusCode(pair.first, fragment, errorResp -> {
                            StatusCode statusCode = StatusCode.getEnum(errorResp.getError().getCode());
                            // state records whether a retry took over the error. For any other
                            // code the fragment gets getDataError, and the lambda returns true
                            // either way.
                            boolean state = false;
                            switch (statusCode) {
                                case TSC6002:
                                    // On TSC6002 the same query is sent again and the error is
                                    // logged, and the fragment is not told about this response;
                                    // each further TSC6002 response repeats the same cycle.
                                    getRegisterMemberAdditionallyStatus();
                                    Report.addApiFailureLog(ApiFailure.ApiGetRegisterMemberAdditionallyStatus.getName(), new ApiResponseException("ApiError", pair.first));
                                    state = true;
                                    break;
                                default:
                                    state = false;
                                    break;
                            }

                            if (!state) {
                                runOnMainThreadInLifecycle(() -> {
                                    fragment.getDataError(errorResp);
                                    return Unit.INSTANCE;
                                }, session);
                            }

                            return true;
                        });
                    }
                    if (pair.second != null) {  // DataResp
                        runOnMainThreadInLifecycle(() -> {
                            // KuCache stores the status and reports whether that worked; a false
                            // result is shown as a data error with a null error response.
                            boolean isSuccess = KuCache.getInstance().setRegisterMemberAdditionallyStatus(pair.second.getData());

                            if (isSuccess) {
                                // This fragment call takes no arguments; here the data goes only
                                // into KuCache.
                                fragment.getRegisterMemberAdditionallyStatus();
                            } else {
                                fragment.getDataError(null);
                            }
                            return Unit.INSTANCE;
                        }, session);
                    }
                }).fail(exception -> {
            // Task failures of this query skip onTaskFailure. They are logged first, and then, if
            // the fragment still exists, it is shown a data error with null details.
            Report.addApiFailureLog(ApiFailure.ApiGetRegisterMemberAdditionallyStatus.getName(), exception);

            BindBankCardFragment fragment = fragment();
            if (fragment == null) {
                return;
            }

            runOnMainThreadInLifecycle(() -> {
                fragment.getDataError(null);
                return Unit.INSTANCE;
            }, session);
        });
    }

    /**
     * 從 API 取得身分證資料
     */
    public void getMaskIdentity() {
        Session session = getWrapper().getSession(); // 獲得目前Session

        apiMemberInfo.ApiGetMaskIdentity()
                .done(pair -> {
                    BindBankCardFragment fragment = fragment();
                    if (fragment == null) {
                        return;
                    }
                    if (pair.first != null) {   // ErrorResp
                        KuHelper.onApiStatusCode(pair.first, fragment, errorResp -> {
                            StatusCode statusCode = StatusCode.getEnum(errorResp.getError().getCode());
                            switch (statusCode) {
                                // For SC1002 and SC1343 the fragment gets an empty string in place
                                // of identity data rather than an error, and the lambda returns
                                // true.
                                case SC1002:
                                case SC1343:
                                    runOnMainThreadInLifecycle(() -> {
                                        fragment.getMaskIdentity("");
                                        return Unit.INSTANCE;
                                    }, session);
                                    return true;

                                default:
                                    return false;
                            }
                        });
                    }
                    if (pair.second != null) {  // DataResp
                        runOnMainThreadInLifecycle(() -> {
                            fragment.getMaskIdentity(pair.second.getData());
                            return Unit.INSTANCE;
                        }, session);
                    }
                }).fail(exception -> {
            KuHelper.onTaskFailure(ApiFailure.ApiGetMaskIdentity, exception, fragment());
        });
    }
}
