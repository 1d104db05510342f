/*
 * Connects the forced identity-verification fragment to the member-info and verification API
 * wrappers. Most public methods read the wrapper's session, send one request, and check in the
 * done callback that the fragment still exists. An error response (result.first) goes to
 * KuHelper.onApiStatusCode, sometimes with a handler for particular status codes. A success
 * payload (result.second) is posted to the fragment through runOnMainThreadInLifecycle with that
 * session. Task failures go to KuHelper.onTaskFailure with a matching ApiFailure tag, except in
 * the registration-status call, which logs the failure and shows the data error itself.
 */
package net.ku.ku.activity.registeredAdditionally;

import kotlin.Unit;

import net.ku.ku.AppApplication;
import net.ku.ku.R;
import net.ku.ku.activity.main.KuCache;
import net.ku.ku.activity.registeredAdditionally.fragment.ForceVerifyIDFragment;
import net.ku.ku.base.BaseModel;
import net.ku.ku.base.BasePresenter;
import net.ku.ku.data.api.request.CheckIdentityExistReq;
import net.ku.ku.data.api.request.RegisterMemberAdditionallyReq;
import net.ku.ku.data.api.request.VerifyIdentityInRegisterAdditionallyReq;
import net.ku.ku.data.api.request.VerifyIdentityReq;
import net.ku.ku.data.api.response.CheckIdentityExistResp;
import net.ku.ku.data.api.response.DataResp;
import net.ku.ku.data.api.response.ErrorResp;
import net.ku.ku.data.api.response.GetRegisterMemberAdditionallyStatusResp;
import net.ku.ku.data.api.response.RegisterMemberAdditionallyResp;
import net.ku.ku.data.api.response.VerifyIdentityResp;
import net.ku.ku.exception.ApiResponseException;
import net.ku.ku.module.common.appstate.FragmentPresenter;
import net.ku.ku.util.KuDialogHelper;
import net.ku.ku.util.KuHelper;
import net.ku.ku.util.Report;
import net.ku.ku.value.ApiFailure;
import net.ku.ku.value.StatusCode;

/**
 * 注册会员追加相关逻辑
 */
public class ForceVerifyIDFragmentPresenter extends FragmentPresenter<ForceVerifyIDFragment> {
    /**
     * One model instance is shared by both API wrappers below.
     */
    private BaseModel baseModel = new BaseModel();
    /**
     * The language code is read from the application context when the field is initialised, so
     * AppApplication.applicationContext must already be set when this presenter is constructed.
     */
    private BasePresenter.ApiMemberInfo apiMemberInfo = new BasePresenter.ApiMemberInfo(baseModel, AppApplication.applicationContext.getString(R.string.LanguageCode));
    private BasePresenter.ApiVerify apiVerify = new BasePresenter.ApiVerify(baseModel, AppApplication.applicationContext.getString(R.string.LanguageCode));

    public ForceVerifyIDFragmentPresenter(ForceVerifyIDFragment fragment) {
        super(fragment);
    }

    /* 核实身分  */
    public void verifyIdentityInRegisterAdditionally(String id, String realName) {
        VerifyIdentityInRegisterAdditionallyReq request = new VerifyIdentityInRegisterAdditionallyReq(id, realName);
        // The session is taken before the request is sent, so every later UI post is tied to the
        // session that issued it.
        Session session = getWrapper().getSession();

        apiVerify.ApiVerifyIdentityInRegisterAdditionally(request).done(result -> {
            ForceVerifyIDFragment view = fragment();
            if (view == null) return;

            // The error part and the success part are checked independently; a handler returning
            // true marks the code as handled, and returning false leaves it to onApiStatusCode.
            if (result.first != null) {
                KuHelper.onApiStatusCode(result.first, view, error -> {
                    // Only SC1332 gets special treatment here, and it switches the view to the
                    // over-limit state; every other code returns false.
                    if (StatusCode.getEnum(error.getError().getCode()) == StatusCode.SC1332) {
                        runOnMainThreadInLifecycle(() -> {
                            view.identityVerifyOverMax();
                            return Unit.INSTANCE;
                        }, session);
                        return true;
                    }
                    return false;
                });
            }

            if (result.second != null) {
                runOnMainThreadInLifecycle(() -> {
                    view.verifySuccessful(result.second.getData());
                    return Unit.INSTANCE;
                }, session);
            }
        }).fail(error -> KuHelper.onTaskFailure(ApiFailure.ApiVerifyIdentityInRegisterAdditionally, error, fragment()));
    }

    // 注册会员追加
    public void registerMemberAdditionally(RegisterMemberAdditionallyReq registerMemberAdditionallyReq, int authAccountType) {
        Session session = getWrapper().getSession();
        apiMemberInfo.ApiRegisterMemberAdditionally(registerMemberAdditionallyReq, authAccountType).done(result -> {
            ForceVerifyIDFragment view = fragment();
            if (view == null) return;
            if (result.first != null) {
                KuHelper.onApiStatusCode(result.first, view, error -> {
                    if (StatusCode.getEnum(error.getError().getCode()) == StatusCode.SC1322) {
                        // SC1322  資料已存在
                        runOnMainThreadInLifecycle(() -> {
                            // The message comes from result.first, which is the same response that
                            // onApiStatusCode passes in as error.
                            view.dataAlreadyExist(result.first.getError().getMessage());
                            return Unit.INSTANCE;
                        }, session);
                        return true;
                    }
                    return false;
                });
            }
            if (result.second != null) {
                runOnMainThreadInLifecycle(() -> {
                    // Only the message string of the success data is passed on, not the whole
                    // payload.
                    view.updateSuccessful(result.second.getData().getMessage());
                    return Unit.INSTANCE;
                }, session);
            }
        }).fail(error -> KuHelper.onTaskFailure(ApiFailure.ApiRegisterMemberAdditionally, error, fragment()));
    }

    public void getMemberIsUseWithdrawalPWD() {
        Session session = getWrapper().getSession();

        apiMemberInfo.ApiGetMemberIsUseWithdrawalPWD()
                .done(result -> {
                    ForceVerifyIDFragment view = fragment();
                    if (view == null) {
                        return;
                    }
                    if (result.first != null) {
                        KuHelper.onApiStatusCode(result.first, view, error -> {
                            // On TSC6002 the method calls itself to send the same request again
                            // and logs an ApiResponseException built from this response each time
                            // it does.
                            if (StatusCode.getEnum(error.getError().getCode()) == StatusCode.TSC6002) {
                                getMemberIsUseWithdrawalPWD();
                                Report.addApiFailureLog(ApiFailure.ApiGetMemberIsUseWithdrawalPWD.getName(), new ApiResponseException("ApiError", result.first));
                                return true;
                            }
                            return false;
                        });
                    }
                    if (result.second != null) {
                        runOnMainThreadInLifecycle(() -> {
                            view.setUseWithdrawalPWD(result.second.getData());
                            return Unit.INSTANCE;
                        }, session);
                    }
                }).fail(error -> KuHelper.onTaskFailure(ApiFailure.ApiGetMemberIsUseWithdrawalPWD, error, fragment()));
    }


    public void verifyIndentity(VerifyIdentityReq verifyIdentityReq) {
        Session session = getWrapper().getSession();
        apiVerify.ApiVerifyIdentity(verifyIdentityReq).done(result -> {
            ForceVerifyIDFragment view = fragment();
            if (view == null) return;

            if (result.first != null) {
                KuHelper.onApiStatusCode(result.first, view, error -> {
                    // SC1332 goes to the over-limit view, and SC2001, SC1002 and SC5999 show the
                    // server's message as a failed result; any other code returns false.
                    switch (StatusCode.getEnum(error.getError().getCode())) {
                        case SC1332:
                            // SC1332 核實身分失敗已達上限
                            runOnMainThreadInLifecycle(() -> {
                                view.identityVerifyOverMax();
                                return Unit.INSTANCE;
                            }, session);
                            return true;
                        case SC2001:
                        case SC1002:
                        case SC5999:
                            runOnMainThreadInLifecycle(() -> {
                                view.updateIndentityResultFail(result.first.getError().getMessage());
                                return Unit.INSTANCE;
                            }, session);
                            return true;
                    }
                    return false;
                });
            }
            if (result.second != null) {
                runOnMainThreadInLifecycle(() -> {
                    view.updateIndentityResult(result.second.getData());
                    return Unit.INSTANCE;
                }, session);
            }
        }).fail(error -> KuHelper.onTaskFailure(ApiFailure.ApiVerifyIdentity, error, fragment()));
    }

    public void checkIdentityExist(String identity) {
        CheckIdentityExistReq request = new CheckIdentityExistReq(identity);
        Session session = getWrapper().getSession();

        apiVerify.ApiCheckIdentityExist(request).done(result -> {
            ForceVerifyIDFragment view = fragment();
            if (view == null) return;

            if (result.first != null) {
                // No custom handler is given, so every error code is left to onApiStatusCode.
                KuHelper.onApiStatusCode(result.first, view);
            }

            if (result.second != null) {
                runOnMainThreadInLifecycle(() -> {
                    view.checkIdentityExist(result.second.isIdExist());
                    return Unit.INSTANCE;
                }, session);
            }

        }).fail(error -> KuHelper.onTaskFailure(ApiFailure.ApiCheckIdentityExist, error, fragment()));
    }


    /**
     * 取得留存的遮罩身分試證號碼
     */
    public void getMaskIdentity() {
        Session session = getWrapper().getSession();
        apiMemberInfo.ApiGetMaskIdentity().done(result -> {
            ForceVerifyIDFragment view = fragment();
            if (view == null) {
                return;
            }
            if (result.first != null) {
                KuHelper.onApiStatusCode(result.first, view, error -> {
                    // SC1002 and SC1343 only dismiss the loading dialog, and the fragment is never
                    // told about the error.
                    switch (StatusCode.getEnum(error.getError().getCode())) {
                        case SC1002:
                        case SC1343:
                            runOnMainThreadInLifecycle(() -> {
                                KuDialogHelper.INSTANCE.dismissLoadingDialog();
                                return Unit.INSTANCE;
                            }, session);
                            return true;
                    }
                    return false;
                });
            }
            if (result.second != null) {
                runOnMainThreadInLifecycle(() -> {
                    view.getMaskIdentity(result.second.getData());
                    return Unit.INSTANCE;
                }, session);
            }
        }).fail(error -> KuHelper.onTaskFailure(ApiFailure.ApiGetMaskIdentity, error, fragment()));
    }

    /**
     * 注册会员追加页 - 取得會員追加註冊狀態
     */
    public void getRegisterMemberAdditionallyStatus() {
        final Session session = getWrapper().getSession();

        apiMemberInfo.ApiGetRegisterMemberAdditionallyStatus()
                .done(result -> {
                    ForceVerifyIDFragment view = fragment();
                    if (view == null) {
                        return;
                    }
                    if (result.first != null) {
                        KuHelper.onApiStatusCode(result.first, view, error -> {
                            // TSC6002 repeats the request and logs it, the same way
                            // getMemberIsUseWithdrawalPWD does.
                            if (StatusCode.getEnum(error.getError().getCode()) == StatusCode.TSC6002) {
                                getRegisterMemberAdditionallyStatus();
                                Report.addApiFailureLog(ApiFailure.ApiGetRegisterMemberAdditionallyStatus.getName(), new ApiResponseException("ApiError", result.first));
                                return true;
                            }
                            // Any code other than TSC6002 is reported through getDataError and
                            // returns true, so this handler claims every error code.
                            runOnMainThreadInLifecycle(() -> {
                                view.getDataError(error);
                                return Unit.INSTANCE;
                            }, session);
                            return true;
                        });
                    }

                    if (result.second != null) {
                        runOnMainThreadInLifecycle(() -> {
                            // The status reaches the view only if KuCache's setter returns true;
                            // otherwise the view gets getDataError(null), the same as for a failed
                            // task.
                            if (KuCache.getInstance().setRegisterMemberAdditionallyStatus(result.second.getData())) {
                                view.getRegisterMemberAdditionallyStatus(result.second.getData());
                            } else {
                                view.getDataError(null);
                            }
                            return Unit.INSTANCE;
                        }, session);
                    }
                }).fail(error -> {
            // The task failure is logged before the fragment check, so it is recorded even when
            // the view is gone.
            Report.addApiFailureLog(ApiFailure.ApiGetRegisterMemberAdditionallyStatus.getName(), error);
            ForceVerifyIDFragment view = fragment();
            if (view == null) {
                return;
            }
            // This call passes no session, unlike the other UI posts in this presenter.
            runOnMainThreadInLifecycle(() -> {
                view.getDataError(null);
                return Unit.INSTANCE;
            });});
    }

    /**
     * 回報提款密碼為空
     */
    public void sendBugReport() {
        // A new Throwable is logged under a fixed label; no request is made.
        Report.addApiFailureLog("Empty WithdrawalPWD", new Throwable());
    }

}
