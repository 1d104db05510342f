package net.ku.ku.base;

import androidx.core.util.Pair;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;
import java.util.concurrent.Callable;

import net.ku.ku.AppApplication;
import net.ku.ku.R;
import net.ku.ku.data.api.request.BaseReq;
import net.ku.ku.data.api.request.CheckCaptchaReq;
import net.ku.ku.data.api.request.CheckCellPhoneIsExistReq;
import net.ku.ku.data.api.request.CheckCellPhoneIsVerifiedOrOverLimitReq;
import net.ku.ku.data.api.request.CheckCellPhoneIsVerifiedOrOverLimitResp;
import net.ku.ku.data.api.request.CheckIdentityExistReq;
import net.ku.ku.data.api.request.CheckSliderCaptchaReq;
import net.ku.ku.data.api.request.CheckTodaySendCountWithIPAddressReq;
import net.ku.ku.data.api.request.CreateMemberWithdrawalRCoinInfoReq;
import net.ku.ku.data.api.request.DeleteMemberWithdrawalCryptoInfoReq;
import net.ku.ku.data.api.request.GetSliderCaptchaImageReq;
import net.ku.ku.data.api.request.UpdateMemberWithdrawalLogRCoinDealTypeCancelReq;
import net.ku.ku.data.api.request.VerifyAccountIDIsExistReq;
import net.ku.ku.data.api.request.VerifyBankAccountExistReq;
import net.ku.ku.data.api.request.VerifyBankCardNoExistReq;
import net.ku.ku.data.api.request.VerifyCaptchaForgetPwdReq;
import net.ku.ku.data.api.request.VerifyCaptchaProtectCodeReq;
import net.ku.ku.data.api.request.VerifyCaptchaRegisterReq;
import net.ku.ku.data.api.request.VerifyCaptchaReq;
import net.ku.ku.data.api.request.VerifyIdentityInRegisterAdditionallyReq;
import net.ku.ku.data.api.request.VerifyIdentityReq;
import net.ku.ku.data.api.request.VerifyWithdrawPwdReq;
import net.ku.ku.data.api.response.CheckIdentityExistResp;
import net.ku.ku.data.api.response.DataMessageResp;
import net.ku.ku.data.api.response.DataResp;
import net.ku.ku.data.api.response.ErrorResp;
import net.ku.ku.data.api.response.GetBankAccountVerifySettingResp;
import net.ku.ku.data.api.response.GetMemberWithdrawalCryptoInfoByAccountIDResp;
import net.ku.ku.data.api.response.GetMemberWithdrawalCryptoLimitSurchargeSettingResp;
import net.ku.ku.data.api.response.GetSliderCaptchaImageResp;
import net.ku.ku.data.api.response.VerifyAccountIDIsExistResp;
import net.ku.ku.data.api.response.VerifyBankAccountExistResp;
import net.ku.ku.data.api.response.VerifyCaptchaForgetPwdResp;
import net.ku.ku.data.api.response.VerifyIdentityResp;
import net.ku.ku.data.api.response.VerifyWithdrawPwdResp;
import net.ku.ku.module.common.jobScheduler.JobManager;
import net.ku.ku.network.ApiRequest;
import net.ku.ku.util.MxSharedPreferences;
import net.ku.ku.value.Key;
import org.jdeferred2.DeferredManager;
import org.jdeferred2.Promise;
import org.jdeferred2.impl.DefaultDeferredManager;

/**
 * Base for presenters; baseModel is created per instance, and languageCode is declared here but is
 * not assigned by any code in this class.
 */
public abstract class BasePresenter implements BaseContract.Presenter {

    public BaseModel baseModel = new BaseModel();
    private String languageCode;

    /**
     * Note:
     * 1. "提款"相關的API歸這裡
     * 2. Bind Presenter Type use 3 param paradigm
     */
    public static class ApiWithdrawal {

        DeferredManager deferredManager;
        BaseModel baseModel;

        /**
         * Every ApiWithdrawal call dereferences baseModel inside the callable, so until a caller
         * assigns it each promise fails with a NullPointerException instead of sending a request.
         */
        public ApiWithdrawal() {
            this.deferredManager = new DefaultDeferredManager(JobManager.INSTANCE.getService());
            // baseModel is not assigned here; it must be assigned from outside this class
        }

        /**
         * Create RCoin Withdrawal info
         *
         * @return DataResp<DataMessageResp>
         */
        // 新增虛擬幣提款資料
        public Promise<Pair<ErrorResp, DataResp<DataMessageResp>>, Throwable, Void> ApiCreateMemberWithdrawalRCoinInfo(CreateMemberWithdrawalRCoinInfoReq req) {
            // The token is read inside the callable, on the JobManager service thread, so each
            // call uses the token stored when the job runs, not when the method was invoked.
            Callable<Pair<ErrorResp, DataResp<DataMessageResp>>> callable = () -> {
                String token = MxSharedPreferences.getSpString(AppApplication.applicationContext, Key.Token.toString());
                ApiRequest<CreateMemberWithdrawalRCoinInfoReq> apiRequestObj = new ApiRequest<>(R.string.ApiCreateMemberWithdrawalRCoinInfo, req, token);
                // cacheOrFunc receives the built request and a loader; the loader builds the URL
                // from urlID, serializes requestObj and posts it, returning the (error, response)
                // pair.
                return cacheOrFunc(apiRequestObj, (request) -> {
                    String url = urlDate(request.urlID);
                    String json = baseModel.getJson(request.requestObj);
                    // The anonymous TypeToken subclass keeps the full generic type
                    // DataResp<DataMessageResp>, which a plain .class literal would erase before
                    // Gson parses the body.
                    Type type = new TypeToken<DataResp<DataMessageResp>>() {}.getType();
                    return baseModel.doPost2DefaultResponse(url, json, request.token, type);
                });
            };
            // The promise resolves with the pair from cacheOrFunc and is rejected with whatever
            // the callable throws.
            return deferredManager.when(callable);
        }

        /**
         * Delete RCoin Withdrawal info
         *
         * @return DataResp<DataMessageResp>
         */
        public Promise<Pair<ErrorResp, DataResp<DataMessageResp>>, Throwable, Void> ApiDeleteMemberWithdrawalRCoinInfo(DeleteMemberWithdrawalCryptoInfoReq req) {
            Callable<Pair<ErrorResp, DataResp<DataMessageResp>>> callable = () -> {
                String token = MxSharedPreferences.getSpString(AppApplication.applicationContext, Key.Token.toString());
                ApiRequest<DeleteMemberWithdrawalCryptoInfoReq> apiRequestObj = new ApiRequest<>(R.string.ApiDeleteMemberWithdrawalRCoinInfo, req, token);
                return cacheOrFunc(apiRequestObj, (request) -> {
                    String url = urlDate(request.urlID);
                    String json = baseModel.getJson(request.requestObj);
                    Type type = new TypeToken<DataResp<DataMessageResp>>() {}.getType();
                    return baseModel.doPost2DefaultResponse(url, json, request.token, type);
                });
            };
            return deferredManager.when(callable);
        }

        /**
         * 查詢虛擬幣提款手續費設定
         *
         * @return DataResp<GetMemberWithdrawalCryptoLimitSurchargeSettingResp>
         */
        public Promise<Pair<ErrorResp, DataResp<GetMemberWithdrawalCryptoLimitSurchargeSettingResp>>, Throwable, Void> ApiGetMemberWithdrawalRCoinLimitSurchargeSetting() {
            Callable<Pair<ErrorResp, DataResp<GetMemberWithdrawalCryptoLimitSurchargeSettingResp>>> callable = () -> {
                String token = MxSharedPreferences.getSpString(AppApplication.applicationContext, Key.Token.toString());
                // This endpoint takes no body object, so null is passed as the request and
                // whatever getJson produces for null is posted.
                ApiRequest<Object> apiRequestObj = new ApiRequest<>(R.string.ApiGetMemberWithdrawalRCoinLimitSurchargeSetting, null, token);
                return cacheOrFunc(apiRequestObj, (request) -> {
                    String url = urlDate(request.urlID);
                    String json = baseModel.getJson(request.requestObj);
                    Type type = new TypeToken<DataResp<GetMemberWithdrawalCryptoLimitSurchargeSettingResp>>() {}.getType();
                    return baseModel.doPost2DefaultResponse(url, json, request.token, type);
                });
            };
            return deferredManager.when(callable);
        }

        /**
         * 查詢會員的虛擬幣提款資料
         *
         * @return DataResp<List<GetMemberWithdrawalCryptoInfoByAccountIDResp>>
         */
        public Promise<Pair<ErrorResp, DataResp<List<GetMemberWithdrawalCryptoInfoByAccountIDResp>>>, Throwable, Void> ApiGetMemberWithdrawalRCoinInfoByAccountID() {
            Callable<Pair<ErrorResp, DataResp<List<GetMemberWithdrawalCryptoInfoByAccountIDResp>>>> callable = () -> {
                String token = MxSharedPreferences.getSpString(AppApplication.applicationContext, Key.Token.toString());
                // No request object here either; the account is identified only by the stored
                // token.
                ApiRequest<Object> apiRequestObj = new ApiRequest<>(R.string.ApiGetMemberWithdrawalRCoinInfoByAccountID, null, token);
                return cacheOrFunc(apiRequestObj, (request) -> {
                    String url = urlDate(request.urlID);
                    String json = baseModel.getJson(request.requestObj);
                    // The list type must be kept in the TypeToken so Gson builds a List of
                    // GetMemberWithdrawalCryptoInfoByAccountIDResp elements rather than untyped
                    // maps.
                    Type type = new TypeToken<DataResp<List<GetMemberWithdrawalCryptoInfoByAccountIDResp>>>() {}.getType();
                    return baseModel.doPost2DefaultResponse(url, json, request.token, type);
                });
            };
            return deferredManager.when(callable);
        }

        /**
         * 取消提款申請
         *
         * @return DataResp<DataMessageResp>
         */
        public Promise<Pair<ErrorResp, DataResp<DataMessageResp>>, Throwable, Void> ApiUpdateMemberWithdrawalLogRCoinDealTypeCancel(UpdateMemberWithdrawalLogRCoinDealTypeCancelReq req) {
            Callable<Pair<ErrorResp, DataResp<DataMessageResp>>> callable = () -> {
                String token = MxSharedPreferences.getSpString(AppApplication.applicationContext, Key.Token.toString());
                ApiRequest<UpdateMemberWithdrawalLogRCoinDealTypeCancelReq> apiRequestObj = new ApiRequest<>(R.string.ApiUpdateMemberWithdrawalLogRCoinDealTypeCancel, req, token);
                return cacheOrFunc(apiRequestObj, (request) -> {
                    String url = urlDate(request.urlID);
                    String json = baseModel.getJson(request.requestObj);
                    Type type = new TypeToken<DataResp<DataMessageResp>>() {}.getType();
                    return baseModel.doPost2DefaultResponse(url, json, request.token, type);
                });
            };
            return deferredManager.when(callable);
        }

    }

    /**
     * API with JDeferred v2
     * Note:
     * 1. Constructor needs baseModel & languageCode
     * 2. Bind Presenter Type use 3 param paradigm
     */
    public static class ApiVerify {

        DeferredManager deferredManager;
        /**
         * Final and set only by the constructor, so the instance keeps the model and language it
         * was built with; a later language switch needs a new ApiVerify.
         */
        final BaseModel baseModel;
        final String languageCode;

        /**
         * Both arguments are stored as given; a null languageCode is copied into every request
         * that calls setLanguageCode or builds a BaseReq.
         */
        public ApiVerify(BaseModel _baseModel, String _languageCode) {
            this.deferredManager = new DefaultDeferredManager(JobManager.INSTANCE.getService());
            this.baseModel = _baseModel;
            this.languageCode = _languageCode;
        }

        /**
         * Check Captcha
         */
        public Promise<ErrorResp, Throwable, Void> ApiCheckCaptcha(CheckCaptchaReq req) {
            Callable<ErrorResp> callable = () -> {
                // The caller's request object is changed here, so after the call it carries this
                // instance's language code.
                req.setLanguageCode(languageCode);
                // The two-argument ApiRequest is built without a token read, so this check is sent
                // without the stored login token.
                ApiRequest<CheckCaptchaReq> apiRequestObj = new ApiRequest<>(R.string.ApiCheckCaptcha, req);
                return cacheOrFunc(apiRequestObj, (request) -> {
                    String url = urlDate(request.urlID);
                    String json = baseModel.getJson(request.requestObj);
                    return baseModel.doPost2DefaultResponse(url, json, request.token, DataMessageResp.class);
                }).first;
            };
            return deferredManager.when(callable);
        }

        /**
         * Verify captcha.
         */
        public Promise<ErrorResp, Throwable, Void> ApiVerifyCaptcha(VerifyCaptchaReq req) {
            Callable<ErrorResp> callable = () -> {
                // Unlike ApiCheckCaptcha this variant sends the stored token and does not set the
                // language code on the request.
                String token = MxSharedPreferences.getSpString(AppApplication.applicationContext, Key.Token.toString());
                ApiRequest<VerifyCaptchaReq> apiRequestObj = new ApiRequest<>(R.string.ApiVerifyCaptcha, req, token);
                return cacheOrFunc(apiRequestObj, (request) -> {
                    String url = urlDate(request.urlID);
                    String json = baseModel.getJson(request.requestObj);
                    return baseModel.doPost2DefaultResponse(url, json, request.token, DataMessageResp.class);
                }).first;
            };
            return deferredManager.when(callable);
        }

        /**
         * Verify identity
         *
         * @return DataResp<VerifyIdentityResp>
         */
        public Promise<Pair<ErrorResp, DataResp<VerifyIdentityResp>>, Throwable, Void> ApiVerifyIdentity(VerifyIdentityReq req) {
            Callable<Pair<ErrorResp, DataResp<VerifyIdentityResp>>> callable = () -> {
                String token = MxSharedPreferences.getSpString(AppApplication.applicationContext, Key.Token.toString());
                ApiRequest<VerifyIdentityReq> apiRequestObj = new ApiRequest<>(R.string.ApiVerifyIdentity, req, token);
                return cacheOrFunc(apiRequestObj, (request) -> {
                    String url = urlDate(request.urlID);
                    String json = baseModel.getJson(request.requestObj);
                    // DataResp's generic parameter must survive to Gson, so a TypeToken is used
                    // instead of VerifyIdentityResp.class.
                    Type type = new TypeToken<DataResp<VerifyIdentityResp>>() {}.getType();
                    return baseModel.doPost2DefaultResponse(url, json, request.token, type);
                });
            };
            return deferredManager.when(callable);
        }

        /**
         * Verify Withdrawal PWD
         */
        public Promise<Pair<ErrorResp, VerifyWithdrawPwdResp>, Throwable, Void> ApiVerifyWithdrawPWD(VerifyWithdrawPwdReq req) {
            Callable<Pair<ErrorResp, VerifyWithdrawPwdResp>> callable = () -> {
                String token = MxSharedPreferences.getSpString(AppApplication.applicationContext, Key.Token.toString());
                ApiRequest<VerifyWithdrawPwdReq> apiRequestObj = new ApiRequest<>(R.string.ApiVerifyWithdrawPWD, req, token);
                return cacheOrFunc(apiRequestObj, (request) -> {
                    String url = urlDate(request.urlID);
                    String json = baseModel.getJson(request.requestObj);
                    // A plain class is enough here because VerifyWithdrawPwdResp is not generic;
                    // the response is parsed straight into it without a DataResp wrapper.
                    return baseModel.doPost2DefaultResponse(url, json, request.token, VerifyWithdrawPwdResp.class);
                });
            };
            return deferredManager.when(callable);
        }

        /**
         * Check if identity exists
         */
        public Promise<Pair<ErrorResp, CheckIdentityExistResp>, Throwable, Void> ApiCheckIdentityExist(CheckIdentityExistReq req) {
            Callable<Pair<ErrorResp, CheckIdentityExistResp>> callable = () -> {
                String token = MxSharedPreferences.getSpString(AppApplication.applicationContext, Key.Token.toString());
                ApiRequest<CheckIdentityExistReq> apiRequestObj = new ApiRequest<>(R.string.ApiCheckIdentityExist, req, token);
                return cacheOrFunc(apiRequestObj, (request) -> {
                    String url = urlDate(request.urlID);
                    String json = baseModel.getJson(request.requestObj);
                    return baseModel.doPost2DefaultResponse(url, json, request.token, CheckIdentityExistResp.class);
                });
            };
            return deferredManager.when(callable);
        }

        /**
         * Verify CellPhone if is exist
         */
        public Promise<ErrorResp, Throwable, Void> ApiCheckCellPhoneIsExist(CheckCellPhoneIsExistReq req) {
            Callable<ErrorResp> callable = () -> {
                // Sent without a token, so the number can be checked before the user is logged in.
                ApiRequest<CheckCellPhoneIsExistReq> apiRequestObj = new ApiRequest<>(R.string.ApiCheckCellPhoneIsExist, req);
                return cacheOrFunc(apiRequestObj, (request) -> {
                    String url = urlDate(request.urlID);
                    String json = baseModel.getJson(request.requestObj);
                    return baseModel.doPost2DefaultResponse(url, json, request.token, DataMessageResp.class);
                }).first;
            };
            return deferredManager.when(callable);
        }

        /**
         * Verify Captcha for register
         */
        public Promise<ErrorResp, Throwable, Void> ApiVerifyCaptchaRegister(VerifyCaptchaRegisterReq req) {
            Callable<ErrorResp> callable = () -> {
                req.setLanguageCode(languageCode);
                ApiRequest<VerifyCaptchaRegisterReq> apiRequestObj = new ApiRequest<>(R.string.ApiVerifyCaptchaRegister, req);
                return cacheOrFunc(apiRequestObj, (request) -> {
                    String url = urlDate(request.urlID);
                    String json = baseModel.getJson(request.requestObj);
                    return baseModel.doPost2DefaultResponse(url, json, request.token, DataMessageResp.class);
                }).first;
            };
            return deferredManager.when(callable);
        }

        /**
         * 驗證帳號ID是否存在
         */
        public Promise<Pair<ErrorResp, VerifyAccountIDIsExistResp>, Throwable, Void> ApiVerifyAccountIDIsExist(VerifyAccountIDIsExistReq req) {
            Callable<Pair<ErrorResp, VerifyAccountIDIsExistResp>> callable = () -> {
                // The language code is written into the caller's object before serializing; no
                // token is sent, matching use before login.
                req.setLanguageCode(languageCode);
                ApiRequest<VerifyAccountIDIsExistReq> apiRequestObj = new ApiRequest<>(R.string.ApiVerifyAccountIDIsExist, req);
                return cacheOrFunc(apiRequestObj, (request) -> {
                    String url = urlDate(request.urlID);
                    String json = baseModel.getJson(request.requestObj);
                    return baseModel.doPost2DefaultResponse(url, json, request.token, VerifyAccountIDIsExistResp.class);
                });
            };
            return deferredManager.when(callable);
        }

        /**
         * 驗證銀行帳戶是否存在
         *
         * @return DataResp<VerifyBankAccountExistResp>
         */
        public Promise<Pair<ErrorResp, DataResp<VerifyBankAccountExistResp>>, Throwable, Void> ApiVerifyBankAccountExist(VerifyBankAccountExistReq req) {
            Callable<Pair<ErrorResp, DataResp<VerifyBankAccountExistResp>>> callable = () -> {
                String token = MxSharedPreferences.getSpString(AppApplication.applicationContext, Key.Token.toString());
                ApiRequest<VerifyBankAccountExistReq> apiRequestObj = new ApiRequest<>(R.string.ApiVerifyBankAccountExist, req, token);
                return cacheOrFunc(apiRequestObj, (request) -> {
                    String url = urlDate(request.urlID);
                    String json = baseModel.getJson(request.requestObj);
                    Type type = new TypeToken<DataResp<VerifyBankAccountExistResp>>() {}.getType();
                    return baseModel.doPost2DefaultResponse(url, json, request.token, type);
                });
            };
            return deferredManager.when(callable);
        }

        /**
         * 驗證忘記密碼的驗證碼
         */
        public Promise<Pair<ErrorResp, VerifyCaptchaForgetPwdResp>, Throwable, Void> ApiVerifyCaptchaForgetPwd(VerifyCaptchaForgetPwdReq req) {
            Callable<Pair<ErrorResp, VerifyCaptchaForgetPwdResp>> callable = () -> {
                String token = MxSharedPreferences.getSpString(AppApplication.applicationContext, Key.Token.toString());
                ApiRequest<VerifyCaptchaForgetPwdReq> apiRequestObj = new ApiRequest<>(R.string.ApiVerifyCaptchaForgetPwd, req, token);
                // The language code is set after the ApiRequest is built; that still reaches the
                // JSON only because the lambda serializes request.requestObj when it runs, so it
                // must stay before cacheOrFunc.
                req.setLanguageCode(languageCode);
                return cacheOrFunc(apiRequestObj, (request) -> {
                    String url = urlDate(request.urlID);
                    String json = baseModel.getJson(request.requestObj);
                    return baseModel.doPost2DefaultResponse(url, json, request.token, VerifyCaptchaForgetPwdResp.class);
                });
            };
            return deferredManager.when(callable);
        }

        /**
         * 檢查今日寄送次數
         */
        public Promise<Pair<ErrorResp, DataResp<Boolean>>, Throwable, Void> ApiCheckTodaySendCountWithIPAddress() {
            Callable<Pair<ErrorResp, DataResp<Boolean>>> callable = () -> {
                String token = MxSharedPreferences.getSpString(AppApplication.applicationContext, Key.Token.toString());
                // BaseReq carries only the language code, built fresh on each call so a reused
                // object is never changed.
                ApiRequest<BaseReq> apiRequestObj = new ApiRequest<>(R.string.ApiCheckTodaySendCountWithIPAddress, new BaseReq(languageCode), token);
                return cacheOrFunc(apiRequestObj, (request) -> {
                    String url = urlDate(request.urlID);
                    String json = baseModel.getJson(request.requestObj);
                    Type type = new TypeToken<DataResp<Boolean>>() {}.getType();
                    return baseModel.doPost2DefaultResponse(url, json, request.token, type);
                });
            };
            return deferredManager.when(callable);
        }

        /**
         * 檢查今日寄送次數
         */
        public Promise<Pair<ErrorResp, DataResp<Boolean>>, Throwable, Void> ApiCheckTodaySendCountWithIPAddressV1_1(CheckTodaySendCountWithIPAddressReq req) {
            Callable<Pair<ErrorResp, DataResp<Boolean>>> callable = () -> {
                String token = MxSharedPreferences.getSpString(AppApplication.applicationContext, Key.Token.toString());
                // Set before the ApiRequest is built so the serialized body carries this
                // instance's language.
                req.setLanguageCode(languageCode);
                ApiRequest<CheckTodaySendCountWithIPAddressReq> apiRequestObj = new ApiRequest<>(R.string.ApiCheckTodaySendCountWithIPAddressV1_1, req, token);
                return cacheOrFunc(apiRequestObj, (request) -> {
                    String url = urlDate(request.urlID);
                    String json = baseModel.getJson(request.requestObj);
                    // DataResp<Boolean> needs the TypeToken; with a raw class Gson could not tell
                    // the data field is a Boolean.
                    Type type = new TypeToken<DataResp<Boolean>>(){}.getType();
                    return baseModel.doPost2DefaultResponse(url,json, request.token, type);
                });
            };
            return deferredManager.when(callable);
        }

        /**
         * 手機已認證或今日超過次數
         */
        public Promise<Pair<ErrorResp, DataResp<CheckCellPhoneIsVerifiedOrOverLimitResp>>, Throwable, Void> ApiCheckCellPhoneIsVerifiedOrOverLimit(CheckCellPhoneIsVerifiedOrOverLimitReq req) {
            Callable<Pair<ErrorResp, DataResp<CheckCellPhoneIsVerifiedOrOverLimitResp>>> callable = () -> {
                String token = MxSharedPreferences.getSpString(AppApplication.applicationContext, Key.Token.toString());
                // The caller's request is changed in place to carry the language code before it is
                // wrapped.
                req.setLanguageCode(languageCode);
                ApiRequest<CheckCellPhoneIsVerifiedOrOverLimitReq> apiRequestObj = new ApiRequest<>(R.string.ApiCheckCellPhoneIsVerifiedOrOverLimit, req, token);
                return cacheOrFunc(apiRequestObj, (request) -> {
                    String url = urlDate(request.urlID);
                    String json = baseModel.getJson(request.requestObj);
                    Type type = new TypeToken<DataResp<CheckCellPhoneIsVerifiedOrOverLimitResp>>(){}.getType();
                    return baseModel.doPost2DefaultResponse(url,json, request.token, type);
                });
            };
            return deferredManager.when(callable);
        }

        /**
         * 驗證身份(補登身分證字號用)
         */
        public Promise<Pair<ErrorResp, VerifyIdentityResp>, Throwable, Void> ApiVerifyIdentityInRegisterAdditionally(VerifyIdentityInRegisterAdditionallyReq req) {
            Callable<Pair<ErrorResp, VerifyIdentityResp>> callable = () -> {
                String token = MxSharedPreferences.getSpString(AppApplication.applicationContext, Key.Token.toString());
                ApiRequest<VerifyIdentityInRegisterAdditionallyReq> apiRequestObj = new ApiRequest<>(R.string.ApiVerifyIdentityInRegisterAdditionally, req, token);
                return cacheOrFunc(apiRequestObj, (request) -> {
                    String url = urlDate(request.urlID);
                    String json = baseModel.getJson(request.requestObj);
                    return baseModel.doPost2DefaultResponse(url,json, request.token, VerifyIdentityResp.class);
                });
            };
            return deferredManager.when(callable);
        }

        /**
         * 檢查拼圖驗證
         */
        public Promise<Pair<ErrorResp, DataMessageResp>, Throwable, Void> ApiCheckSliderCaptcha(CheckSliderCaptchaReq req) {
            Callable<Pair<ErrorResp, DataMessageResp>> callable = () -> {
                // An explicit null token is passed, so the slider check is sent without the stored
                // login token.
                ApiRequest<CheckSliderCaptchaReq> apiRequestObj = new ApiRequest<>(R.string.ApiCheckSliderCaptcha, req, null);
                return cacheOrFunc(apiRequestObj, (request) -> {
                    String url = urlDate(request.urlID);
                    String json = baseModel.getJson(request.requestObj);
                    return baseModel.doPost2DefaultResponse(url,json, request.token, DataMessageResp.class);
                });
            };
            return deferredManager.when(callable);
        }

        /**
         * 取得拼圖驗證圖片
         */
        public Promise<Pair<ErrorResp, DataResp<GetSliderCaptchaImageResp>>, Throwable, Void> ApiGetSliderCaptchaImage(GetSliderCaptchaImageReq req) {
            Callable<Pair<ErrorResp, DataResp<GetSliderCaptchaImageResp>>> callable = () -> {
                // Fetching the slider image also passes a null token, so it can run before login.
                ApiRequest<GetSliderCaptchaImageReq> apiRequestObj = new ApiRequest<>(R.string.ApiGetSliderCaptchaImage, req, null);
                return cacheOrFunc(apiRequestObj, (request) -> {
                    String url = urlDate(request.urlID);
                    String json = baseModel.getJson(request.requestObj);
                    Type type = new TypeToken<DataResp<GetSliderCaptchaImageResp>>(){}.getType();
                    return baseModel.doPost2DefaultResponse(url,json, request.token, type);
                });
            };
            return deferredManager.when(callable);
        }

        /**
         * 驗證銀行卡號是否存在
         */
        public Promise<Pair<ErrorResp, DataMessageResp>, Throwable, Void> ApiVerifyBankCardNoExist(VerifyBankCardNoExistReq req) {
            Callable<Pair<ErrorResp, DataMessageResp>> callable = () -> {
                // An explicit null token is passed here as well; the non-generic DataMessageResp
                // is expressed through a TypeToken, which parses the same as the class literal.
                ApiRequest<VerifyBankCardNoExistReq> apiRequestObj = new ApiRequest<>(R.string.ApiVerifyBankCardNoExist, req, null);
                return cacheOrFunc(apiRequestObj, (request) -> {
                    String url = urlDate(request.urlID);
                    String json = baseModel.getJson(request.requestObj);
                    Type type = new TypeToken<DataMessageResp>(){}.getType();
                    return baseModel.doPost2DefaultResponse(url,json, request.token, type);
                });
            };
            return deferredManager.when(callable);
        }

        /**
         * Get bank account verify setting
         */
        public Promise<Pair<ErrorResp, DataResp<GetBankAccountVerifySettingResp>>, Throwable, Void> ApiGetBankAccountVerifySetting() {
            Callable<Pair<ErrorResp, DataResp<GetBankAccountVerifySettingResp>>> callable = () -> {
                String token = MxSharedPreferences.getSpString(AppApplication.applicationContext, Key.Token.toString());
                // Built with the instance's language code, like
                // ApiCheckTodaySendCountWithIPAddress.
                ApiRequest<BaseReq> apiRequestObj = new ApiRequest<>(R.string.ApiGetBankAccountVerifySetting, new BaseReq(languageCode), token);
                return cacheOrFunc(apiRequestObj, (request) -> {
                    String url = urlDate(request.urlID);
                    String json = baseModel.getJson(request.requestObj);
                    Type type = new TypeToken<DataResp<GetBankAccountVerifySettingResp>>(){}.getType();
                    return baseModel.doPost2DefaultResponse(url,json, request.token, type);
                });
            };
            return deferredManager.when(callable);
        }

        /**
         * 驗證ProtectCode驗證碼
         */
        public Promise<ErrorResp, Throwable, Void> ApiVerifyCaptchaProtectCode(VerifyCaptchaProtectCodeReq req) {
            Callable<ErrorResp> callable = () -> {
                // The language code is set before the token is read and the request wrapped, so
                // the serialized body always carries it.
                req.setLanguageCode(languageCode);
                String token = MxSharedPreferences.getSpString(AppApplication.applicationContext, Key.Token.toString());
                ApiRequest<VerifyCaptchaProtectCodeReq> apiRequestObj = new ApiRequest<>(R.string.ApiVerifyCaptchaProtectCode, req, token);
                return cacheOrFunc(apiRequestObj, (request) -> {
                    String url = urlDate(request.urlID);
                    String json = baseModel.getJson(request.requestObj);
                    return baseModel.doPost2DefaultResponse(url, json, request.token, DataMessageResp.class);
                }).first;
            };
            return deferredManager.when(callable);
        }

    }
}
