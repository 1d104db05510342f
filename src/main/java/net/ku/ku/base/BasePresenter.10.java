package net.ku.ku.base;

import androidx.core.util.Pair;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;
import java.util.concurrent.Callable;

import net.ku.ku.AppApplication;
import net.ku.ku.R;
import net.ku.ku.data.api.request.BankCodeInfoListReq;
import net.ku.ku.data.api.request.BaseReq;
import net.ku.ku.data.api.request.CheckAllowNewServiceCenterCallbackReq;
import net.ku.ku.data.api.request.CheckCryptoCurrencyRateReq;
import net.ku.ku.data.api.request.CheckExistTransactionRecordsReq;
import net.ku.ku.data.api.request.CreateCallbackReq;
import net.ku.ku.data.api.request.CreateComplaintReq;
import net.ku.ku.data.api.request.CreateMemberDepositLogRebateReq;
import net.ku.ku.data.api.request.GetBranchInfoReq;
import net.ku.ku.data.api.request.GetCryptoCurrencyRateReq;
import net.ku.ku.data.api.request.GetMemberDepositLogOnlinePayByAccountIDReq;
import net.ku.ku.data.api.request.GetMemberDepositLogRebateByTransactionNumberReq;
import net.ku.ku.data.api.response.BankCodeInfoListResp;
import net.ku.ku.data.api.response.CheckCryptoCurrencyRateResp;
import net.ku.ku.data.api.response.CheckExistTransactionRecordsResp;
import net.ku.ku.data.api.response.CheckQRCodeOrderReq;
import net.ku.ku.data.api.response.CreateCallbackResp;
import net.ku.ku.data.api.response.CreateComplaintResp;
import net.ku.ku.data.api.response.CreateMemberDepositLogRebateResp;
import net.ku.ku.data.api.response.DataMessageResp;
import net.ku.ku.data.api.response.DataResp;
import net.ku.ku.data.api.response.ErrorResp;
import net.ku.ku.data.api.response.GetBranchInfoResp;
import net.ku.ku.data.api.response.GetCryptoCurrencyRateResp;
import net.ku.ku.data.api.response.GetCustomerServiceStatusSettingResp;
import net.ku.ku.data.api.response.GetDepositBankModeResp;
import net.ku.ku.data.api.response.GetEnableBEAccountListResp;
import net.ku.ku.data.api.response.GetMemberDepositDeleteTimesInfoResp;
import net.ku.ku.data.api.response.GetMemberDepositLogRebateResp;
import net.ku.ku.data.api.response.GetOnlineCSQQNumberResp;
import net.ku.ku.data.api.response.GetPaywayAutoMessageSettingResp;
import net.ku.ku.data.api.response.GetRebateDepositSettingResp;
import net.ku.ku.exception.ApiResponseParseException;
import net.ku.ku.module.common.jobScheduler.JobManager;
import net.ku.ku.network.ApiRequest;
import net.ku.ku.util.MxSharedPreferences;
import net.ku.ku.value.Config;
import net.ku.ku.value.Key;
import net.ku.ku.value.StatusCode;
import org.jdeferred2.DeferredManager;
import org.jdeferred2.Promise;
import org.jdeferred2.impl.DefaultDeferredManager;

public abstract class BasePresenter implements BaseContract.Presenter{

    public BaseModel baseModel = new BaseModel();
    private String languageCode;

    /**
     * Wraps an error check in a promise so that error responses can be chained into the same
     * done/fail flow as the API calls below.
     */
    public static class ApiDefaultPromise {
        DeferredManager deferredManager;
        /**
         * Each instance builds its own DeferredManager, but all of them share the executor taken
         * from JobManager.INSTANCE.
         */
        public ApiDefaultPromise(){
            deferredManager = new DefaultDeferredManager(JobManager.INSTANCE.getService());
        }

        // Turns a non-null error response into a rejected promise; resolves with null otherwise.
        public Promise<ErrorResp, Throwable, Void> promise(ErrorResp baseResp) {
            Callable<ErrorResp> aCallable = () -> {
                if (baseResp != null) {
                    // Reading the code assumes a non-null ErrorResp always carries a non-null
                    // error; the status code is looked up from that nested value.
                    StatusCode statusCode = StatusCode.getEnum(baseResp.getError().getCode());
                    // TSC6001 rejects with a plain Exception that does not carry the response, so
                    // failure handlers cannot read the error body for this code.
                    if (statusCode == StatusCode.TSC6001)  {
                        throw new Exception("addObjectToMemoryCache Fail");
                    } else if (statusCode == StatusCode.TSC6002)  {
                        throw new ApiResponseParseException("Token 不是最新的", baseResp);
                    } else {
                        throw new ApiResponseParseException("Api Request Fail", baseResp);
                    }
                }
                // A null argument is the only path that resolves, and it resolves with null rather
                // than an ErrorResp.
                return null;
            };
            // The callable runs on the JobManager service executor, so the resolve or reject
            // reaches callbacks after this method has returned.
            return deferredManager.when(aCallable);
        }
    }

    /**
     * Customer service API calls. Each method builds its request inside a Callable, so the token
     * is read from shared preferences when the job runs, not when the method is called.
     */
    public static class ApiCustomer {
        DeferredManager deferredManager;
        final BaseModel baseModel;
        final String languageCode;
        BaseReq baseReq;
        /**
         * The language code is fixed at construction; baseReq is built once from it and reused by
         * every call that sends a BaseReq body.
         */
        public ApiCustomer(BaseModel baseModel,String languageCode){
            deferredManager = new DefaultDeferredManager(JobManager.INSTANCE.getService());
            this.baseModel = baseModel;
            this.languageCode = languageCode;
            baseReq = new BaseReq(languageCode);
        }

        /**
         * The caller supplies the third ApiRequest argument here instead of the stored login
         * token, and the body is null.
         */
        public Promise<Pair<ErrorResp,DataResp<String>>, Throwable, Void> ApiGetOnlineCSUrl(String onlineCSUrl) {
            Callable<Pair<ErrorResp,DataResp<String>>> aCallable = () -> {

                ApiRequest<Object> request = new ApiRequest<>(R.string.ApiGetOnlineCSUrl, null, onlineCSUrl);

                // Every call goes through cacheOrFunc; the lambda holds only the network step and
                // is given the ApiRequest back to read the url id, body and token.
                return cacheOrFunc(request,(apiRequest)->{
                    String urlDate = urlDate(apiRequest.urlID);
                    String json = baseModel.getJson(apiRequest.requestObj);
                    // The TypeToken keeps the generic DataResp<String> type, which a plain Class
                    // literal would lose when the JSON is parsed.
                    Type type = new TypeToken<DataResp<String>>() {}.getType();
                    return baseModel.<String>doPost2DefaultResponse(urlDate, json, apiRequest.token, type);
                });
            };
            return deferredManager.when(aCallable);
        }

        public Promise<Pair<ErrorResp,DataResp<GetOnlineCSQQNumberResp>>, Throwable, Void>ApiGetOnlineCSQQNumber() {

            Callable<Pair<ErrorResp,DataResp<GetOnlineCSQQNumberResp>>> aCallable = () -> {

                // The shared baseReq is sent as the body, so this request always uses the language
                // code given at construction.
                ApiRequest<BaseReq> request = new ApiRequest<>(R.string.ApiGetOnlineCSQQNumber, baseReq);

                return cacheOrFunc(request,(apiRequest)->{
                    String urlDate = urlDate(apiRequest.urlID);
                    String json = baseModel.getJson(apiRequest.requestObj);
                    Type type = new TypeToken<DataResp<GetOnlineCSQQNumberResp>>() {}.getType();
                    return baseModel.<GetOnlineCSQQNumberResp>doPost2DefaultResponse(urlDate, json, apiRequest.token, type);
                });
            };
            return deferredManager.when(aCallable);
        }

        /**
         * The stored token is sent with a null body; if no token is saved, getSpString decides
         * what value is passed.
         */
        public Promise<Pair<ErrorResp,DataResp<Boolean>>, Throwable, Void>ApiCheckAllowNewComplaint() {
            Callable<Pair<ErrorResp,DataResp<Boolean>>> aCallable = () -> {
                String token = MxSharedPreferences.getSpString(AppApplication.applicationContext,Key.Token.toString());
                ApiRequest<Object> request = new ApiRequest<>(R.string.ApiCheckAllowNewComplaint ,null ,token);

                return cacheOrFunc(request,(apiRequest)->{
                    String urlDate = urlDate(apiRequest.urlID);
                    String json = baseModel.getJson(apiRequest.requestObj);
                    Type type = new TypeToken<DataResp<Boolean>>() {}.getType();
                    return baseModel.doPost2DefaultResponse(urlDate, json, apiRequest.token, type);
                });
            };
            return deferredManager.when(aCallable);
        }

        /**
         * The response class is passed directly because GetEnableBEAccountListResp is not wrapped
         * in DataResp.
         */
        public Promise<Pair<ErrorResp, GetEnableBEAccountListResp>, Throwable, Void> ApiGetEnableBEAccountList() {
            Callable<Pair<ErrorResp, GetEnableBEAccountListResp>> aCallable = () -> {
                String token = MxSharedPreferences.getSpString(AppApplication.applicationContext,Key.Token.toString());
                ApiRequest<Object> request = new ApiRequest<>(R.string.ApiGetEnableBEAccountList ,null ,token);

                return cacheOrFunc(request,(apiRequest)->{
                    String urlDate = urlDate(apiRequest.urlID);
                    String json = baseModel.getJson(apiRequest.requestObj);
                    return baseModel.doPost2DefaultResponse(urlDate, json, apiRequest.token, GetEnableBEAccountListResp.class);
                });
            };
            return deferredManager.when(aCallable);
        }

        public Promise<Pair<ErrorResp, CreateCallbackResp>, Throwable, Void> ApiCreateMemberServiceCenterCallback(CreateCallbackReq createCallbackReq) {
            Callable<Pair<ErrorResp, CreateCallbackResp>> aCallable = () -> {
                // The token stays null unless Config.KU_LOGIN is set, so the callback request can
                // be built without a login token.
                String token = null;
                if (Config.KU_LOGIN) {
                    token = MxSharedPreferences.getSpString(AppApplication.applicationContext,Key.Token.toString());
                }
                ApiRequest<CreateCallbackReq> request = new ApiRequest<>(R.string.ApiCustomerCreateMemberServiceCenterCallback ,createCallbackReq ,token);

                return cacheOrFunc(request,(apiRequest)->{
                    String urlDate = urlDate(apiRequest.urlID);
                    String json = baseModel.getJson(apiRequest.requestObj);
                    return baseModel.doPost2DefaultResponse(urlDate, json, apiRequest.token, CreateCallbackResp.class);
                });
            };
            return deferredManager.when(aCallable);
        }

        /**
         * Unlike the callback creation above, this always reads the stored token, whatever
         * Config.KU_LOGIN holds.
         */
        public Promise<Pair<ErrorResp, CreateComplaintResp>, Throwable, Void> ApiCreateCustomerServiceComplaintList(CreateComplaintReq createComplaintReq) {
            Callable<Pair<ErrorResp, CreateComplaintResp>> aCallable = () -> {
                String token = MxSharedPreferences.getSpString(AppApplication.applicationContext,Key.Token.toString());
                ApiRequest<CreateComplaintReq> request = new ApiRequest<>(R.string.ApiCreateCustomerServiceComplaintList ,createComplaintReq ,token);

                return cacheOrFunc(request,(apiRequest)->{
                    String urlDate = urlDate(apiRequest.urlID);
                    String json = baseModel.getJson(apiRequest.requestObj);
                    return baseModel.doPost2DefaultResponse(urlDate, json, apiRequest.token, CreateComplaintResp.class);
                });
            };
            return deferredManager.when(aCallable);
        }


        /**
         * When withoutToken is true the two-argument ApiRequest constructor is used, so no token
         * is attached even though one was read from preferences.
         */
        public Promise<Pair<ErrorResp, DataResp<DataMessageResp>>, Throwable, Void> ApiCheckAllowNewServiceCenterCallback(CheckAllowNewServiceCenterCallbackReq req,boolean withoutToken) {
            Callable<Pair<ErrorResp, DataResp<DataMessageResp>>> aCallable = () -> {
                // The token is read in both cases; only the withoutToken flag decides whether it
                // goes into the request.
                String token = MxSharedPreferences.getSpString(AppApplication.applicationContext,Key.Token.toString());
                ApiRequest<CheckAllowNewServiceCenterCallbackReq> request = withoutToken ?
                        new ApiRequest<>(R.string.ApiCheckAllowNewServiceCenterCallback, req)
                        : new ApiRequest<>(R.string.ApiCheckAllowNewServiceCenterCallback, req, token);

                return cacheOrFunc(request,(apiRequest)->{
                    String urlDate = urlDate(apiRequest.urlID);
                    String json = baseModel.getJson(apiRequest.requestObj);
                    Type type = new TypeToken<DataResp<DataMessageResp>>(){}.getType();
                    return baseModel.doPost2DefaultResponse(urlDate, json, apiRequest.token, type);
                });
            };
            return deferredManager.when(aCallable);
        }

        /**
         * Same token rule as the callback creation: a token is sent only when Config.KU_LOGIN is
         * set.
         */
        public Promise<Pair<ErrorResp, DataResp<GetCustomerServiceStatusSettingResp>>, Throwable, Void> ApiGetCustomerServiceStatusSetting() {
            Callable<Pair<ErrorResp, DataResp<GetCustomerServiceStatusSettingResp>>> aCallable = () -> {
                String token = null;
                if (Config.KU_LOGIN) {
                    token = MxSharedPreferences.getSpString(AppApplication.applicationContext,Key.Token.toString());
                }
                ApiRequest<Object> request = new ApiRequest<>(R.string.ApiGetCustomerServiceStatusSetting ,null ,token);

                return cacheOrFunc(request,(apiRequest)->{
                    String urlDate = urlDate(apiRequest.urlID);
                    String json = baseModel.getJson(apiRequest.requestObj);
                    Type type = new TypeToken<DataResp<GetCustomerServiceStatusSettingResp>>() {}.getType();
                    return baseModel.<GetCustomerServiceStatusSettingResp>doPost2DefaultResponse(urlDate, json, apiRequest.token, type);
                });
            };
            return deferredManager.when(aCallable);
        }
    }


    /**
     * Common lookups that need no language code; every call reads the stored token when its job
     * runs.
     */
    public static class ApiCommon {
        DeferredManager deferredManager;
        final BaseModel baseModel;
        public ApiCommon(BaseModel baseModel){
            deferredManager = new DefaultDeferredManager(JobManager.INSTANCE.getService());
            this.baseModel = baseModel;
        }

        /**
         * The response is a list wrapped in DataResp, so the full nested generic type must be
         * given through a TypeToken.
         */
        public Promise<Pair<ErrorResp,DataResp<List<BankCodeInfoListResp>>>,Throwable, Void> ApiGetBankCodeInfoList(BankCodeInfoListReq bankCodeInfoListReq) {
            Callable<Pair<ErrorResp,DataResp<List<BankCodeInfoListResp>>>> aCallable = () -> {
                String token = MxSharedPreferences.getSpString(AppApplication.applicationContext,Key.Token.toString());
                ApiRequest<BankCodeInfoListReq> request = new ApiRequest<>(R.string.ApiGetBankCodeInfoList, bankCodeInfoListReq, token);

                return cacheOrFunc(request,(apiRequest)->{
                    String urlDate = urlDate(apiRequest.urlID);
                    String json = baseModel.getJson(apiRequest.requestObj);
                    Type type = new TypeToken<DataResp<List<BankCodeInfoListResp>>>() {}.getType();
                    return baseModel.<List<BankCodeInfoListResp>>doPost2DefaultResponse(urlDate, json, apiRequest.token, type);
                });

            };
            return deferredManager.when(aCallable);
        }

        /**
         * Same pattern as the bank code list: a request body plus stored token, and a list of
         * branch entries in the response.
         */
        public Promise<Pair<ErrorResp,DataResp<List<GetBranchInfoResp>>>,Throwable, Void> ApiGetBranchInfoByBankCodeID(GetBranchInfoReq getBranchInfoReq) {
            Callable<Pair<ErrorResp,DataResp<List<GetBranchInfoResp>>>> aCallable = () -> {
                String token = MxSharedPreferences.getSpString(AppApplication.applicationContext,Key.Token.toString());
                ApiRequest<GetBranchInfoReq> request = new ApiRequest<>(R.string.ApiGetBranchInfoByBankCodeID, getBranchInfoReq, token);

                return cacheOrFunc(request,(apiRequest)->{
                    String urlDate = urlDate(apiRequest.urlID);
                    String json = baseModel.getJson(apiRequest.requestObj);
                    Type type = new TypeToken<DataResp<List<GetBranchInfoResp>>>() {}.getType();
                    return baseModel.<List<GetBranchInfoResp>>doPost2DefaultResponse(urlDate, json, apiRequest.token, type);
                });
            };
            return deferredManager.when(aCallable);
        }

        /**
         * The response class is passed directly because this endpoint's result is not wrapped in
         * DataResp.
         */
        public Promise<Pair<ErrorResp,GetPaywayAutoMessageSettingResp>,Throwable, Void> ApiGetPaywayAutoMessageSetting() {

            Callable<Pair<ErrorResp,GetPaywayAutoMessageSettingResp>> aCallable = () -> {

                String token = MxSharedPreferences.getSpString(AppApplication.applicationContext,Key.Token.toString());
                ApiRequest<Object> request = new ApiRequest<>(R.string.ApiGetPaywayAutoMessageSetting, null, token);


                return cacheOrFunc(request,(apiRequest)->{
                    String urlDate = urlDate(apiRequest.urlID);
                    String json = baseModel.getJson(apiRequest.requestObj);
                    return baseModel.<GetPaywayAutoMessageSettingResp>doPost2DefaultResponse(urlDate, json, apiRequest.token, GetPaywayAutoMessageSettingResp.class);
                });

            };
            return deferredManager.when(aCallable);
        }

    }

    /**
     * Deposit-related API calls; each sends the stored token and returns a Pair whose first value
     * holds the error response.
     */
    public static class ApiDeposit {
        DeferredManager deferredManager;
        final BaseModel baseModel;
        public ApiDeposit(BaseModel baseModel){
            deferredManager = new DefaultDeferredManager(JobManager.INSTANCE.getService());
            this.baseModel = baseModel;
        }

        /**
         * The request type is shared with the online pay lookup by account id; only the url id
         * tells the endpoints apart.
         */
        public Promise<Pair<ErrorResp,DataResp<GetMemberDepositDeleteTimesInfoResp>>,Throwable, Void> ApiGetMemberDepositDeleteTimesInfo(GetMemberDepositLogOnlinePayByAccountIDReq getMemberDepositLogOnlinePayByAccountIDReq) {

            Callable<Pair<ErrorResp,DataResp<GetMemberDepositDeleteTimesInfoResp>>> aCallable = () -> {

                String token = MxSharedPreferences.getSpString(AppApplication.applicationContext,Key.Token.toString());
                ApiRequest<GetMemberDepositLogOnlinePayByAccountIDReq> request = new ApiRequest<>(R.string.ApiGetMemberDepositDeleteTimesInfo, getMemberDepositLogOnlinePayByAccountIDReq, token);

                return cacheOrFunc(request,(apiRequest)->{
                    String urlDate = urlDate(apiRequest.urlID);
                    String json = baseModel.getJson(apiRequest.requestObj);
                    Type type = new TypeToken<DataResp<GetMemberDepositDeleteTimesInfoResp>>() {}.getType();
                    return baseModel.<GetMemberDepositDeleteTimesInfoResp>doPost2DefaultResponse(urlDate, json, apiRequest.token, type);
                });

            };
            return deferredManager.when(aCallable);
        }

        /**
         * No request body is sent; the server is given only the url id and the token.
         */
        public Promise<Pair<ErrorResp,DataResp<GetDepositBankModeResp>>,Throwable, Void> ApiGetDepositBankMode() {
            Callable<Pair<ErrorResp,DataResp<GetDepositBankModeResp>>> aCallable = () -> {
                String token = MxSharedPreferences.getSpString(AppApplication.applicationContext,Key.Token.toString());

                ApiRequest<Object> request = new ApiRequest<>(R.string.ApiGetDepositBankMode,null,token);
                return cacheOrFunc(request,(apiRequest)->{
                    String urlDate = urlDate(apiRequest.urlID);
                    String json = baseModel.getJson(apiRequest.requestObj);
                    Type type = new TypeToken<DataResp<GetDepositBankModeResp>>() {}.getType();
                    return baseModel.<GetDepositBankModeResp>doPost2DefaultResponse(urlDate, json, apiRequest.token , type);
                });
            };
            return deferredManager.when(aCallable);
        }

        /**
         * Rate lookups use their own request type; the reply is parsed as DataResp with the rate
         * payload.
         */
        public Promise<Pair<ErrorResp, DataResp<GetCryptoCurrencyRateResp>>,Throwable, Void> ApiGetCryptoCurrencyRate(GetCryptoCurrencyRateReq getCryptoCurrencyRateReq) {
            Callable<Pair<ErrorResp, DataResp<GetCryptoCurrencyRateResp>>> aCallable = () -> {
                String token = MxSharedPreferences.getSpString(AppApplication.applicationContext,Key.Token.toString());

                ApiRequest<GetCryptoCurrencyRateReq> request = new ApiRequest<>(R.string.ApiGetCryptoCurrencyRate,getCryptoCurrencyRateReq,token);
                return cacheOrFunc(request,(apiRequest)->{
                    String urlDate = urlDate(apiRequest.urlID);
                    String json = baseModel.getJson(apiRequest.requestObj);
                    Type type = new TypeToken<DataResp<GetCryptoCurrencyRateResp>>() {}.getType();
                    return baseModel.<GetCryptoCurrencyRateResp>doPost2DefaultResponse(urlDate, json, apiRequest.token , type);
                });
            };
            return deferredManager.when(aCallable);
        }

        /**
         * Same shape as the rate lookup but against the check endpoint, with its own request and
         * response types.
         */
        public Promise<Pair<ErrorResp,DataResp<CheckCryptoCurrencyRateResp>>,Throwable, Void> ApiCheckCryptoCurrencyRate(CheckCryptoCurrencyRateReq checkCryptoCurrencyRateReq) {
            Callable<Pair<ErrorResp,DataResp<CheckCryptoCurrencyRateResp>>> aCallable = () -> {
                String token = MxSharedPreferences.getSpString(AppApplication.applicationContext,Key.Token.toString());

                ApiRequest<CheckCryptoCurrencyRateReq> request = new ApiRequest<>(R.string.ApiCheckCryptoCurrencyRate,checkCryptoCurrencyRateReq,token);
                return cacheOrFunc(request,(apiRequest)->{
                    String urlDate = urlDate(apiRequest.urlID);
                    String json = baseModel.getJson(apiRequest.requestObj);
                    Type type = new TypeToken<DataResp<CheckCryptoCurrencyRateResp>>() {}.getType();
                    return baseModel.<CheckCryptoCurrencyRateResp>doPost2DefaultResponse(urlDate, json, apiRequest.token , type);
                });
            };
            return deferredManager.when(aCallable);
        }

        /**
         * Returns DataResp<CheckExistTransactionRecordsResp>; the type argument of the TypeToken
         * must match the Pair type or the cast is unchecked at runtime.
         */
        public Promise<Pair<ErrorResp, DataResp<CheckExistTransactionRecordsResp>>,Throwable, Void> ApiCheckExistTransactionRecords(CheckExistTransactionRecordsReq checkExistTransactionRecordsReq) {
            Callable<Pair<ErrorResp, DataResp<CheckExistTransactionRecordsResp>>> aCallable = () -> {
                String token = MxSharedPreferences.getSpString(AppApplication.applicationContext,Key.Token.toString());

                ApiRequest<CheckExistTransactionRecordsReq> request = new ApiRequest<>(R.string.ApiCheckExistTransactionRecords,checkExistTransactionRecordsReq,token);

                return cacheOrFunc(request,(apiRequest)->{
                    String urlDate = urlDate(apiRequest.urlID);
                    String json = baseModel.getJson(apiRequest.requestObj);
                    Type type = new TypeToken<DataResp<CheckExistTransactionRecordsResp>>() {}.getType();
                    return baseModel.<CheckExistTransactionRecordsResp>doPost2DefaultResponse(urlDate, json, apiRequest.token , type);
                });
            };
            return deferredManager.when(aCallable);
        }

        /**
         * This call parses its reply with the same response type as the transaction record check,
         * so both endpoints must keep that JSON shape.
         */
        public Promise<Pair<ErrorResp, DataResp<CheckExistTransactionRecordsResp>>,Throwable, Void> ApiCheckQRCodeOrder(CheckQRCodeOrderReq checkQRCodeOrderReq) {
            Callable<Pair<ErrorResp, DataResp<CheckExistTransactionRecordsResp>>> aCallable = () -> {
                String token = MxSharedPreferences.getSpString(AppApplication.applicationContext,Key.Token.toString());

                ApiRequest<CheckQRCodeOrderReq> request = new ApiRequest<>(R.string.ApiCheckQRCodeOrder,checkQRCodeOrderReq,token);

                return cacheOrFunc(request,(apiRequest)->{
                    String urlDate = urlDate(apiRequest.urlID);
                    String json = baseModel.getJson(apiRequest.requestObj);
                    Type type = new TypeToken<DataResp<CheckExistTransactionRecordsResp>>() {}.getType();
                    return baseModel.<CheckExistTransactionRecordsResp>doPost2DefaultResponse(urlDate, json, apiRequest.token , type);
                });
            };
            return deferredManager.when(aCallable);
        }

        /**
         * The payload is a bare Integer inside DataResp; the TypeToken keeps Gson from reading it
         * as a different number type.
         */
        public Promise<Pair<ErrorResp, DataResp<Integer>>,Throwable, Void> ApiGetQRTimeLimit() {
            Callable<Pair<ErrorResp, DataResp<Integer>>> aCallable = () -> {
                String token = MxSharedPreferences.getSpString(AppApplication.applicationContext,Key.Token.toString());

                ApiRequest<Object> request = new ApiRequest<>(R.string.ApiGetQRTimeLimit,null,token);

                return cacheOrFunc(request,(apiRequest)->{
                    String urlDate = urlDate(apiRequest.urlID);
                    String json = baseModel.getJson(apiRequest.requestObj);
                    Type type = new TypeToken<DataResp<Integer>>() {}.getType();
                    return baseModel.<Integer>doPost2DefaultResponse(urlDate, json, apiRequest.token , type);
                });
            };
            return deferredManager.when(aCallable);
        }

        /**
         * Reads the rebate deposit setting with a null body and the stored token.
         */
        public Promise<Pair<ErrorResp, DataResp<GetRebateDepositSettingResp>>,Throwable, Void> ApiGetRebateDepositSetting() {
            Callable<Pair<ErrorResp,DataResp<GetRebateDepositSettingResp>>> aCallable = () -> {
                String token = MxSharedPreferences.getSpString(AppApplication.applicationContext,Key.Token.toString());
                ApiRequest<Object> request = new ApiRequest<>(R.string.ApiGetRebateDepositSetting, null,token);

                return cacheOrFunc(request,(apiRequest)->{
                    String urlDate = urlDate(apiRequest.urlID);
                    String json = baseModel.getJson(apiRequest.requestObj);
                    Type type = new TypeToken<DataResp<GetRebateDepositSettingResp>>() {}.getType();
                    return baseModel.<GetRebateDepositSettingResp>doPost2DefaultResponse(urlDate, json, apiRequest.token , type);
                });
            };
            return deferredManager.when(aCallable);
        }

        /**
         * The request object is serialized to JSON by baseModel before posting; null fields follow
         * whatever rules getJson applies.
         */
        public Promise<Pair<ErrorResp, DataResp<CreateMemberDepositLogRebateResp>>,Throwable, Void> ApiCreateMemberDepositLogRebate(CreateMemberDepositLogRebateReq createMemberDepositLogRebateReq) {
            Callable<Pair<ErrorResp, DataResp<CreateMemberDepositLogRebateResp>>> aCallable = () -> {

                String token = MxSharedPreferences.getSpString(AppApplication.applicationContext,Key.Token.toString());

                ApiRequest<CreateMemberDepositLogRebateReq> request = new ApiRequest<>(R.string.ApiCreateMemberDepositLogRebate, createMemberDepositLogRebateReq, token);

                return cacheOrFunc(request,(apiRequest)->{
                    String urlDate = urlDate(apiRequest.urlID);
                    String json = baseModel.getJson(apiRequest.requestObj);
                    Type type = new TypeToken<DataResp<CreateMemberDepositLogRebateResp>>() {}.getType();
                    return baseModel.<CreateMemberDepositLogRebateResp>doPost2DefaultResponse(urlDate, json, apiRequest.token , type);
                });
            };
            return deferredManager.when(aCallable);
        }

        /**
         * Returns a list of rebate log entries wrapped in DataResp, so the list type is given
         * through a TypeToken.
         */
        public Promise<Pair<ErrorResp, DataResp<List<GetMemberDepositLogRebateResp>>>,Throwable, Void> ApiGetMemberDepositLogRebate() {
            Callable<Pair<ErrorResp, DataResp<List<GetMemberDepositLogRebateResp>>>> aCallable = () -> {
                String token = MxSharedPreferences.getSpString(AppApplication.applicationContext,Key.Token.toString());
                ApiRequest<Object> request = new ApiRequest<>(R.string.ApiGetMemberDepositLogRebate, null,token);

                return cacheOrFunc(request,(apiRequest)->{
                    String urlDate = urlDate(apiRequest.urlID);
                    String json = baseModel.getJson(apiRequest.requestObj);
                    Type type = new TypeToken<DataResp<List<GetMemberDepositLogRebateResp>>>() {}.getType();
                    return baseModel.<List<GetMemberDepositLogRebateResp>>doPost2DefaultResponse(urlDate, json, apiRequest.token , type);
                });
            };
            return deferredManager.when(aCallable);
        }

        /**
         * The reply is parsed straight into DataMessageResp without a DataResp wrapper, unlike the
         * other deposit calls.
         */
        public Promise<Pair<ErrorResp,DataMessageResp>,Throwable, Void> ApiUpdateMemberDepositLogRebateDealTypeCancel(  GetMemberDepositLogRebateByTransactionNumberReq getMemberDepositLogRebateByTransactionNumberReq) {

            Callable<Pair<ErrorResp,DataMessageResp>> aCallable = () -> {
                String token = MxSharedPreferences.getSpString(AppApplication.applicationContext,Key.Token.toString());
                ApiRequest<GetMemberDepositLogRebateByTransactionNumberReq> request = new ApiRequest<>(R.string.ApiUpdateMemberDepositLogRebateDealTypeCancel, getMemberDepositLogRebateByTransactionNumberReq, token);

                return cacheOrFunc(request,(apiRequest)->{
                    String urlDate = urlDate(apiRequest.urlID);
                    String json = baseModel.getJson(apiRequest.requestObj);
                    return baseModel.<DataMessageResp>doPost2DefaultResponse(urlDate, json, apiRequest.token , DataMessageResp.class);
                });

            };
            return deferredManager.when(aCallable);
        }
    }

}
