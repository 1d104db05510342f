package net.ku.ku.base;

import androidx.core.util.Pair;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;
import java.util.concurrent.Callable;

import net.ku.ku.AppApplication;
import net.ku.ku.R;
import net.ku.ku.data.api.request.CheckSurchargeAndIsOverWithdrawalAmountReq;
import net.ku.ku.data.api.request.CheckSurchargeAndIsOverWithdrawalCryptoAmountReq;
import net.ku.ku.data.api.request.CreateMemberWithdrawalCryptoInfoReq;
import net.ku.ku.data.api.request.CreateMemberWithdrawalLogDigiPayReq;
import net.ku.ku.data.api.request.CreateMemberWithdrawalLogRCoinReq;
import net.ku.ku.data.api.request.CreateMemberWithdrawalLogRebateReq;
import net.ku.ku.data.api.request.DeleteMemberWithdrawalCryptoInfoReq;
import net.ku.ku.data.api.request.GetCryptoCurrencyRateReq;
import net.ku.ku.data.api.request.UpdateMemberWithdrawalBankInfoPayeeCardNoReq;
import net.ku.ku.data.api.request.UpdateMemberWithdrawalLogAccountBookDealTypeCancelReq;
import net.ku.ku.data.api.request.UpdateMemberWithdrawalLogDigitalPaymentDealTypeCancelReq;
import net.ku.ku.data.api.request.UpdateMemberWithdrawalLogRebateDealTypeCancelReq;
import net.ku.ku.data.api.response.CheckSurchargeAndIsOverWithdrawalAmountResp;
import net.ku.ku.data.api.response.CheckSurchargeAndIsOverWithdrawalCryptoAmountResp;
import net.ku.ku.data.api.response.CreateMemberWithdrawalLogRebateResp;
import net.ku.ku.data.api.response.DataMessageResp;
import net.ku.ku.data.api.response.DataResp;
import net.ku.ku.data.api.response.ErrorResp;
import net.ku.ku.data.api.response.GetCryptoCurrencyRateResp;
import net.ku.ku.data.api.response.GetCryptoCurrencyWalletSettingResp;
import net.ku.ku.data.api.response.GetMemberWithdrawalCryptoInfoByAccountIDResp;
import net.ku.ku.data.api.response.GetMemberWithdrawalCryptoLimitSurchargeSettingResp;
import net.ku.ku.data.api.response.GetMemberWithdrawalLogRebateResp;
import net.ku.ku.data.api.response.GetRebateWithdrawalSettingResp;
import net.ku.ku.data.api.response.GetWithdrawalGasFeeSettingResp;
import net.ku.ku.module.common.jobScheduler.JobManager;
import net.ku.ku.network.ApiRequest;
import net.ku.ku.util.MxSharedPreferences;
import net.ku.ku.value.Key;
import org.jdeferred2.DeferredManager;
import org.jdeferred2.Promise;
import org.jdeferred2.impl.DefaultDeferredManager;

/**
 * Base for presenters. Each instance gets its own BaseModel, created with the presenter.
 */
public abstract class BasePresenter implements BaseContract.Presenter {
    public BaseModel baseModel = new BaseModel();

    /**
     * Withdrawal API calls. Every method follows the same steps: wrap the work in a Callable, read
     * the token inside it, build an ApiRequest keyed by a string resource ID, send it through
     * cacheOrFunc, and return a jdeferred Promise. Nothing goes over the network until the
     * deferred manager runs the Callable.
     */
    public static class ApiWithdrawal {
        /**
         * Callables run on the executor from JobManager.INSTANCE.getService(), not on the calling
         * thread. Promise callbacks must not assume they run on the UI thread unless the listener
         * switches threads itself.
         */
        DeferredManager deferredManager = new DefaultDeferredManager(JobManager.INSTANCE.getService());
        BaseModel baseModel;

        /**
         * Resolves with a Pair of ErrorResp and DataMessageResp. Unlike the other cancel calls in
         * this class, the body is parsed as a bare DataMessageResp, not wrapped in DataResp. Keep
         * the declared type and the parse target in step if either changes.
         */
        public Promise<Pair<ErrorResp, DataMessageResp>, Throwable, Void> ApiUpdateMemberWithdrawalLogAccountBookDealTypeCancel(UpdateMemberWithdrawalLogAccountBookDealTypeCancelReq req) {
            Callable<Pair<ErrorResp, DataMessageResp>> callable =
                    () -> {
                        // The token is read when the Callable runs, not when this method is
                        // called. A login or logout in between changes which token is sent.
                        String token = MxSharedPreferences.getSpString(AppApplication.applicationContext, Key.Token.toString());
                        ApiRequest<UpdateMemberWithdrawalLogAccountBookDealTypeCancelReq> apiRequest = new ApiRequest<>(R.string.ApiUpdateMemberWithdrawalLogAccountBookDealTypeCancel, req, token);
                        // The lambda gets the built ApiRequest as r and reads the URL ID, body and
                        // token from r, not from the outer variables. Use r here so the send
                        // matches whatever request cacheOrFunc passes in.
                        return cacheOrFunc(apiRequest, (r) -> {
                            String url = urlDate(r.urlID);
                            String json = baseModel.getJson(r.requestObj);
                            // A plain Class is enough here because DataMessageResp has no type
                            // parameters. Generic response types below need a TypeToken.
                            return baseModel.doPost2DefaultResponse(url, json, r.token, DataMessageResp.class);
                        });
                    };
            return deferredManager.when(callable);
        }

        public Promise<Pair<ErrorResp, DataResp<CheckSurchargeAndIsOverWithdrawalAmountResp>>, Throwable, Void> ApiCheckSurchargeAndIsOverWithdrawalAmount(CheckSurchargeAndIsOverWithdrawalAmountReq req) {
            Callable<Pair<ErrorResp, DataResp<CheckSurchargeAndIsOverWithdrawalAmountResp>>> callable =
                    () -> {
                        String token = MxSharedPreferences.getSpString(AppApplication.applicationContext, Key.Token.toString());
                        ApiRequest<CheckSurchargeAndIsOverWithdrawalAmountReq> apiRequest = new ApiRequest<>(R.string.ApiCheckSurchargeAndIsOverWithdrawalAmount, req, token);
                        return cacheOrFunc(apiRequest, (r) -> {
                            String url = urlDate(r.urlID);
                            String json = baseModel.getJson(r.requestObj);

                            // The anonymous TypeToken subclass keeps the full generic type at
                            // runtime. Passing DataResp.class would lose the element type to
                            // erasure, and Gson would not build the inner response object.
                            Type type = new TypeToken<DataResp<CheckSurchargeAndIsOverWithdrawalAmountResp>>() {
                            }.getType();
                            return baseModel.doPost2DefaultResponse(url, json, r.token, type);
                        });
                    };
            return deferredManager.when(callable);
        }

        public Promise<Pair<ErrorResp, DataResp<Boolean>>, Throwable, Void> ApiGetPayeeAccountCardSetting() {
            Callable<Pair<ErrorResp, DataResp<Boolean>>> callable =
                    () -> {
                        String token = MxSharedPreferences.getSpString(AppApplication.applicationContext, Key.Token.toString());
                        // This endpoint takes no request body, so requestObj is null. The body
                        // JSON is whatever baseModel.getJson makes of null.
                        ApiRequest<Object> apiRequest = new ApiRequest<>(R.string.ApiGetPayeeAccountCardSetting, null, token);
                        return cacheOrFunc(apiRequest, (r) -> {
                            String url = urlDate(r.urlID);
                            String json = baseModel.getJson(r.requestObj);

                            Type type = new TypeToken<DataResp<Boolean>>() {
                            }.getType();
                            return baseModel.doPost2DefaultResponse(url, json, r.token, type);
                        });
                    };
            return deferredManager.when(callable);
        }

        public Promise<Pair<ErrorResp, DataMessageResp>, Throwable, Void> ApiUpdateMemberWithdrawalBankInfoPayeeCardNo(UpdateMemberWithdrawalBankInfoPayeeCardNoReq req) {
            Callable<Pair<ErrorResp, DataMessageResp>> callable =
                    () -> {
                        String token = MxSharedPreferences.getSpString(AppApplication.applicationContext, Key.Token.toString());
                        ApiRequest<UpdateMemberWithdrawalBankInfoPayeeCardNoReq> apiRequest = new ApiRequest<>(R.string.ApiUpdateMemberWithdrawalBankInfoPayeeCardNo, req, token);
                        return cacheOrFunc(apiRequest, (r) -> {
                            String url = urlDate(r.urlID);
                            String json = baseModel.getJson(r.requestObj);

                            // DataMessageResp is not generic, so this TypeToken gives the same
                            // Type as DataMessageResp.class. The result is wrapped only in Pair,
                            // not in DataResp, matching the declared return type.
                            Type type = new TypeToken<DataMessageResp>() {
                            }.getType();
                            return baseModel.doPost2DefaultResponse(url, json, r.token, type);
                        });
                    };
            return deferredManager.when(callable);
        }

        public Promise<Pair<ErrorResp, DataResp<GetMemberWithdrawalCryptoLimitSurchargeSettingResp>>, Throwable, Void> ApiGetMemberWithdrawalCryptoLimitSurchargeSetting() {
            Callable<Pair<ErrorResp, DataResp<GetMemberWithdrawalCryptoLimitSurchargeSettingResp>>> callable =
                    () -> {
                        String token = MxSharedPreferences.getSpString(AppApplication.applicationContext, Key.Token.toString());
                        // No request body; the server identifies the member from the token alone.
                        ApiRequest<Object> apiRequest = new ApiRequest<>(R.string.ApiGetMemberWithdrawalCryptoLimitSurchargeSetting, null, token);
                        return cacheOrFunc(apiRequest, (r) -> {
                            String url = urlDate(r.urlID);
                            String json = baseModel.getJson(r.requestObj);
                            Type type = new TypeToken<DataResp<GetMemberWithdrawalCryptoLimitSurchargeSettingResp>>() {
                            }.getType();
                            return baseModel.doPost2DefaultResponse(url, json, r.token, type);
                        });
                    };
            return deferredManager.when(callable);
        }

        public Promise<Pair<ErrorResp, DataResp<List<GetCryptoCurrencyWalletSettingResp>>>, Throwable, Void> ApiGetCryptoCurrencyWalletSetting() {
            Callable<Pair<ErrorResp, DataResp<List<GetCryptoCurrencyWalletSettingResp>>>> callable =
                    () -> {
                        String token = MxSharedPreferences.getSpString(AppApplication.applicationContext, Key.Token.toString());
                        ApiRequest<Object> apiRequest = new ApiRequest<>(R.string.ApiGetCryptoCurrencyWalletSetting, null, token);
                        return cacheOrFunc(apiRequest, (r) -> {
                            String url = urlDate(r.urlID);
                            String json = baseModel.getJson(r.requestObj);

                            // A List element type also needs the TypeToken. Without it, Gson would
                            // fill the list with generic maps instead of
                            // GetCryptoCurrencyWalletSettingResp objects.
                            Type type = new TypeToken<DataResp<List<GetCryptoCurrencyWalletSettingResp>>>() {
                            }.getType();
                            return baseModel.doPost2DefaultResponse(url, json, r.token, type);
                        });
                    };
            return deferredManager.when(callable);
        }

        public Promise<Pair<ErrorResp, DataResp<List<GetMemberWithdrawalCryptoInfoByAccountIDResp>>>, Throwable, Void> ApiGetMemberWithdrawalCryptoInfoByAccountID() {
            Callable<Pair<ErrorResp, DataResp<List<GetMemberWithdrawalCryptoInfoByAccountIDResp>>>> callable =
                    () -> {
                        String token = MxSharedPreferences.getSpString(AppApplication.applicationContext, Key.Token.toString());
                        // No request body; the account is taken from the token, despite the method
                        // name.
                        ApiRequest<Object> apiRequest = new ApiRequest<>(R.string.ApiGetMemberWithdrawalCryptoInfoByAccountID, null, token);
                        return cacheOrFunc(apiRequest, (r) -> {
                            String url = urlDate(r.urlID);
                            String json = baseModel.getJson(r.requestObj);
                            Type type = new TypeToken<DataResp<List<GetMemberWithdrawalCryptoInfoByAccountIDResp>>>() {
                            }.getType();
                            return baseModel.doPost2DefaultResponse(url, json, r.token, type);
                        });
                    };

            return deferredManager.when(callable);
        }

        public Promise<Pair<ErrorResp, DataResp<Boolean>>, Throwable, Void> ApiGetWalletIsDeleteSetting() {
            Callable<Pair<ErrorResp, DataResp<Boolean>>> callable =
                    () -> {
                        String token = MxSharedPreferences.getSpString(AppApplication.applicationContext, Key.Token.toString());
                        ApiRequest<Object> apiRequest = new ApiRequest<>(R.string.ApiGetWalletIsDeleteSetting, null, token);
                        return cacheOrFunc(apiRequest, (r) -> {
                            String url = urlDate(r.urlID);
                            String json = baseModel.getJson(r.requestObj);

                            Type type = new TypeToken<DataResp<Boolean>>() {
                            }.getType();
                            return baseModel.doPost2DefaultResponse(url, json, r.token, type);
                        });
                    };
            return deferredManager.when(callable);
        }

        /**
         * Resolves with DataResp wrapping DataMessageResp. The response shape differs from
         * ApiUpdateMemberWithdrawalBankInfoPayeeCardNo even though both return a DataMessageResp
         * payload.
         */
        public Promise<Pair<ErrorResp, DataResp<DataMessageResp>>, Throwable, Void> ApiCreateMemberWithdrawalCryptoInfo(CreateMemberWithdrawalCryptoInfoReq req) {
            Callable<Pair<ErrorResp, DataResp<DataMessageResp>>> callable =
                    () -> {
                        String token = MxSharedPreferences.getSpString(AppApplication.applicationContext, Key.Token.toString());
                        ApiRequest<CreateMemberWithdrawalCryptoInfoReq> apiRequest = new ApiRequest<>(R.string.ApiCreateMemberWithdrawalCryptoInfo, req, token);
                        return cacheOrFunc(apiRequest, (r) -> {
                            String url = urlDate(r.urlID);
                            String json = baseModel.getJson(r.requestObj);

                            Type type = new TypeToken<DataResp<DataMessageResp>>() {
                            }.getType();
                            return baseModel.doPost2DefaultResponse(url, json, r.token, type);
                        });
                    };
            return deferredManager.when(callable);
        }

        public Promise<Pair<ErrorResp, DataResp<DataMessageResp>>, Throwable, Void> ApiCreateMemberWithdrawalLogDigiPay(CreateMemberWithdrawalLogDigiPayReq req) {
            Callable<Pair<ErrorResp, DataResp<DataMessageResp>>> callable =
                    () -> {
                        String token = MxSharedPreferences.getSpString(AppApplication.applicationContext, Key.Token.toString());
                        ApiRequest<CreateMemberWithdrawalLogDigiPayReq> apiRequest = new ApiRequest<>(R.string.ApiCreateMemberWithdrawalLogDigiPay, req, token);
                        return cacheOrFunc(apiRequest, (r) -> {
                            String url = urlDate(r.urlID);
                            String json = baseModel.getJson(r.requestObj);

                            Type type = new TypeToken<DataResp<DataMessageResp>>() {
                            }.getType();
                            return baseModel.doPost2DefaultResponse(url, json, r.token, type);
                        });
                    };
            return deferredManager.when(callable);
        }

        /**
         * Same request and response shape as the create calls, but with the delete endpoint's
         * resource ID.
         */
        public Promise<Pair<ErrorResp, DataResp<DataMessageResp>>, Throwable, Void> ApiDeleteMemberWithdrawalCryptoInfo(DeleteMemberWithdrawalCryptoInfoReq req) {
            Callable<Pair<ErrorResp, DataResp<DataMessageResp>>> callable =
                    () -> {
                        String token = MxSharedPreferences.getSpString(AppApplication.applicationContext, Key.Token.toString());
                        ApiRequest<DeleteMemberWithdrawalCryptoInfoReq> apiRequest = new ApiRequest<>(R.string.ApiDeleteMemberWithdrawalCryptoInfo, req, token);
                        return cacheOrFunc(apiRequest, (r) -> {
                            String url = urlDate(r.urlID);
                            String json = baseModel.getJson(r.requestObj);

                            Type type = new TypeToken<DataResp<DataMessageResp>>() {
                            }.getType();
                            return baseModel.doPost2DefaultResponse(url, json, r.token, type);
                        });
                    };
            return deferredManager.when(callable);
        }

        /**
         * Cancel for digital payment logs. It parses into DataResp of DataMessageResp, unlike the
         * account book cancel above, which parses a bare DataMessageResp.
         */
        public Promise<Pair<ErrorResp, DataResp<DataMessageResp>>, Throwable, Void> ApiUpdateMemberWithdrawalLogDigitalPaymentDealTypeCancel(UpdateMemberWithdrawalLogDigitalPaymentDealTypeCancelReq req) {
            Callable<Pair<ErrorResp, DataResp<DataMessageResp>>> callable =
                    () -> {
                        String token = MxSharedPreferences.getSpString(AppApplication.applicationContext, Key.Token.toString());
                        ApiRequest<UpdateMemberWithdrawalLogDigitalPaymentDealTypeCancelReq> apiRequest = new ApiRequest<>(R.string.ApiUpdateMemberWithdrawalLogDigitalPaymentDealTypeCancel, req, token);
                        return cacheOrFunc(apiRequest, (r) -> {
                            String url = urlDate(r.urlID);
                            String json = baseModel.getJson(r.requestObj);

                            Type type = new TypeToken<DataResp<DataMessageResp>>() {
                            }.getType();
                            return baseModel.doPost2DefaultResponse(url, json, r.token, type);
                        });
                    };
            return deferredManager.when(callable);
        }

        public Promise<Pair<ErrorResp, DataResp<GetCryptoCurrencyRateResp>>, Throwable, Void> ApiGetCryptoCurrencyRate(GetCryptoCurrencyRateReq req) {
            Callable<Pair<ErrorResp, DataResp<GetCryptoCurrencyRateResp>>> callable =
                    () -> {
                        String token = MxSharedPreferences.getSpString(AppApplication.applicationContext, Key.Token.toString());
                        // The resource ID name differs from the method name
                        // (ApiWithdrawalGetCryptoCurrencyRate). Rename the resource and this
                        // reference together.
                        ApiRequest<GetCryptoCurrencyRateReq> apiRequest = new ApiRequest<>(R.string.ApiWithdrawalGetCryptoCurrencyRate, req, token);
                        return cacheOrFunc(apiRequest, (r) -> {
                            String url = urlDate(r.urlID);
                            String json = baseModel.getJson(r.requestObj);

                            Type type = new TypeToken<DataResp<GetCryptoCurrencyRateResp>>() {
                            }.getType();
                            return baseModel.doPost2DefaultResponse(url, json, r.token, type);
                        });
                    };
            return deferredManager.when(callable);
        }

        /**
         * Crypto amount check. ApiCheckSurchargeAndIsOverWithdrawalRCoinAmount below reuses the
         * same request and response classes. Changing these classes affects both endpoints.
         */
        public Promise<Pair<ErrorResp, DataResp<CheckSurchargeAndIsOverWithdrawalCryptoAmountResp>>, Throwable, Void> ApiCheckSurchargeAndIsOverWithdrawalCryptoAmount(CheckSurchargeAndIsOverWithdrawalCryptoAmountReq req) {
            Callable<Pair<ErrorResp, DataResp<CheckSurchargeAndIsOverWithdrawalCryptoAmountResp>>> callable =
                    () -> {
                        String token = MxSharedPreferences.getSpString(AppApplication.applicationContext, Key.Token.toString());
                        ApiRequest<CheckSurchargeAndIsOverWithdrawalCryptoAmountReq> apiRequest = new ApiRequest<>(R.string.ApiCheckSurchargeAndIsOverWithdrawalCryptoAmount, req, token);
                        return cacheOrFunc(apiRequest, (r) -> {
                            String url = urlDate(r.urlID);
                            String json = baseModel.getJson(r.requestObj);

                            Type type = new TypeToken<DataResp<CheckSurchargeAndIsOverWithdrawalCryptoAmountResp>>() {
                            }.getType();
                            return baseModel.doPost2DefaultResponse(url, json, r.token, type);
                        });
                    };
            return deferredManager.when(callable);
        }

        public Promise<Pair<ErrorResp, DataResp<GetWithdrawalGasFeeSettingResp>>, Throwable, Void> ApiGetWithdrawalGasFeeSetting() {
            Callable<Pair<ErrorResp, DataResp<GetWithdrawalGasFeeSettingResp>>> callable =
                    () -> {
                        String token = MxSharedPreferences.getSpString(AppApplication.applicationContext, Key.Token.toString());
                        ApiRequest<Object> apiRequest = new ApiRequest<>(R.string.ApiGetWithdrawalGasFeeSetting, null, token);
                        return cacheOrFunc(apiRequest, (r) -> {
                            String url = urlDate(r.urlID);
                            String json = baseModel.getJson(r.requestObj);

                            Type type = new TypeToken<DataResp<GetWithdrawalGasFeeSettingResp>>() {
                            }.getType();
                            return baseModel.doPost2DefaultResponse(url, json, r.token, type);
                        });
                    };
            return deferredManager.when(callable);
        }

        /**
         * No request body; returns the rebate withdrawal settings wrapped in DataResp.
         */
        public Promise<Pair<ErrorResp, DataResp<GetRebateWithdrawalSettingResp>>, Throwable, Void> ApiGetRebateWithdrawalSetting() {
            Callable<Pair<ErrorResp, DataResp<GetRebateWithdrawalSettingResp>>> callable =
                    () -> {
                        String token = MxSharedPreferences.getSpString(AppApplication.applicationContext, Key.Token.toString());
                        ApiRequest<Object> apiRequest = new ApiRequest<>(R.string.ApiGetRebateWithdrawalSetting, null, token);
                        return cacheOrFunc(apiRequest, (r) -> {
                            String url = urlDate(r.urlID);
                            String json = baseModel.getJson(r.requestObj);

                            Type type = new TypeToken<DataResp<GetRebateWithdrawalSettingResp>>() {
                            }.getType();
                            return baseModel.doPost2DefaultResponse(url, json, r.token, type);
                        });
                    };
            return deferredManager.when(callable);
        }

        /**
         * Unlike the other create calls, this one parses a dedicated
         * CreateMemberWithdrawalLogRebateResp rather than DataMessageResp.
         */
        public Promise<Pair<ErrorResp, DataResp<CreateMemberWithdrawalLogRebateResp>>, Throwable, Void> ApiCreateMemberWithdrawalLogRebate(CreateMemberWithdrawalLogRebateReq req) {
            Callable<Pair<ErrorResp, DataResp<CreateMemberWithdrawalLogRebateResp>>> callable =
                    () -> {
                        String token = MxSharedPreferences.getSpString(AppApplication.applicationContext, Key.Token.toString());
                        ApiRequest<CreateMemberWithdrawalLogRebateReq> apiRequest = new ApiRequest<>(R.string.ApiCreateMemberWithdrawalLogRebate, req, token);
                        return cacheOrFunc(apiRequest, (r) -> {
                            String url = urlDate(r.urlID);
                            String json = baseModel.getJson(r.requestObj);

                            Type type = new TypeToken<DataResp<CreateMemberWithdrawalLogRebateResp>>() {
                            }.getType();
                            return baseModel.doPost2DefaultResponse(url, json, r.token, type);
                        });
                    };
            return deferredManager.when(callable);
        }

        /**
         * Returns a list of rebate withdrawal logs. No request body, so no filtering or paging
         * parameters are sent.
         */
        public Promise<Pair<ErrorResp, DataResp<List<GetMemberWithdrawalLogRebateResp>>>, Throwable, Void> ApiGetMemberWithdrawalLogRebate() {
            Callable<Pair<ErrorResp, DataResp<List<GetMemberWithdrawalLogRebateResp>>>> callable =
                    () -> {
                        String token = MxSharedPreferences.getSpString(AppApplication.applicationContext, Key.Token.toString());
                        ApiRequest<Object> apiRequest = new ApiRequest<>(R.string.ApiGetMemberWithdrawalLogRebate, null, token);
                        return cacheOrFunc(apiRequest, (r) -> {
                            String url = urlDate(r.urlID);
                            String json = baseModel.getJson(r.requestObj);

                            Type type = new TypeToken<DataResp<List<GetMemberWithdrawalLogRebateResp>>>() {
                            }.getType();
                            return baseModel.doPost2DefaultResponse(url, json, r.token, type);
                        });
                    };
            return deferredManager.when(callable);
        }

        public Promise<Pair<ErrorResp, DataResp<DataMessageResp>>, Throwable, Void> ApiUpdateMemberWithdrawalLogRebateDealTypeCancel(UpdateMemberWithdrawalLogRebateDealTypeCancelReq req) {
            Callable<Pair<ErrorResp, DataResp<DataMessageResp>>> callable =
                    () -> {
                        String token = MxSharedPreferences.getSpString(AppApplication.applicationContext, Key.Token.toString());
                        ApiRequest<UpdateMemberWithdrawalLogRebateDealTypeCancelReq> apiRequest = new ApiRequest<>(R.string.ApiUpdateMemberWithdrawalLogRebateDealTypeCancel, req, token);
                        return cacheOrFunc(apiRequest, (r) -> {
                            String url = urlDate(r.urlID);
                            String json = baseModel.getJson(r.requestObj);

                            Type type = new TypeToken<DataResp<DataMessageResp>>() {
                            }.getType();
                            return baseModel.doPost2DefaultResponse(url, json, r.token, type);
                        });
                    };
            return deferredManager.when(callable);
        }

        /**
         * RCoin amount check. It uses the crypto request and response types and differs from the
         * crypto check only in the resource ID passed to ApiRequest.
         */
        public Promise<Pair<ErrorResp, DataResp<CheckSurchargeAndIsOverWithdrawalCryptoAmountResp>>, Throwable, Void> ApiCheckSurchargeAndIsOverWithdrawalRCoinAmount(CheckSurchargeAndIsOverWithdrawalCryptoAmountReq req) {
            Callable<Pair<ErrorResp, DataResp<CheckSurchargeAndIsOverWithdrawalCryptoAmountResp>>> callable =
                    () -> {
                        String token = MxSharedPreferences.getSpString(AppApplication.applicationContext, Key.Token.toString());
                        // The resource ID is the only thing that routes this to the RCoin endpoint
                        // instead of the crypto one.
                        ApiRequest<CheckSurchargeAndIsOverWithdrawalCryptoAmountReq> apiRequest = new ApiRequest<>(R.string.ApiCheckSurchargeAndIsOverWithdrawalRCoinAmount, req, token);
                        return cacheOrFunc(apiRequest, (r) -> {
                            String url = urlDate(r.urlID);
                            String json = baseModel.getJson(r.requestObj);

                            Type type = new TypeToken<DataResp<CheckSurchargeAndIsOverWithdrawalCryptoAmountResp>>() {
                            }.getType();
                            return baseModel.doPost2DefaultResponse(url, json, r.token, type);
                        });
                    };
            return deferredManager.when(callable);
        }

        /**
         * Resolves with DataResp of DataMessageResp, like the DigiPay create call.
         */
        public Promise<Pair<ErrorResp, DataResp<DataMessageResp>>, Throwable, Void> ApiCreateMemberWithdrawalLogRCoin(CreateMemberWithdrawalLogRCoinReq req) {
            Callable<Pair<ErrorResp, DataResp<DataMessageResp>>> callable =
                    () -> {
                        String token = MxSharedPreferences.getSpString(AppApplication.applicationContext, Key.Token.toString());
                        ApiRequest<CreateMemberWithdrawalLogRCoinReq> apiRequest = new ApiRequest<>(R.string.ApiCreateMemberWithdrawalLogRCoin, req, token);
                        return cacheOrFunc(apiRequest, (r) -> {
                            String url = urlDate(r.urlID);
                            String json = baseModel.getJson(r.requestObj);

                            Type type = new TypeToken<DataResp<DataMessageResp>>() {
                            }.getType();
                            return baseModel.doPost2DefaultResponse(url, json, r.token, type);
                        });
                    };
            return deferredManager.when(callable);
        }
    }
}
