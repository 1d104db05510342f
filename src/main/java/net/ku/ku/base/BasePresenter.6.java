package net.ku.ku.base;

import androidx.core.util.Pair;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.concurrent.Callable;

import net.ku.ku.AppApplication;
import net.ku.ku.R;
import net.ku.ku.activity.main.KuCache;
import net.ku.ku.data.api.request.CheckIsForcedToVerifyReq;
import net.ku.ku.data.api.request.CheckMemberFundTransferAccountReq;
import net.ku.ku.data.api.request.CheckPwdAndWithdrawalPWDReq;
import net.ku.ku.data.api.request.RegisterMemberAdditionallyReq;
import net.ku.ku.data.api.request.RegisterMemberReq;
import net.ku.ku.data.api.request.UpdateMemberContactInfoReq;
import net.ku.ku.data.api.request.UpdateMemberIndexIDVerifiedReq;
import net.ku.ku.data.api.request.UpdateMemberPWDReq;
import net.ku.ku.data.api.request.WarmupReq;
import net.ku.ku.data.api.response.CheckIsForcedToVerifyResp;
import net.ku.ku.data.api.response.DataMessageResp;
import net.ku.ku.data.api.response.DataResp;
import net.ku.ku.data.api.response.ErrorResp;
import net.ku.ku.data.api.response.GetBalanceResp;
import net.ku.ku.data.api.response.GetLoggedInInfoResp;
import net.ku.ku.data.api.response.GetMemberCenterSwitchResp;
import net.ku.ku.data.api.response.GetMemberFrontendInfoResp;
import net.ku.ku.data.api.response.GetMemberFundTransferLogSummaryResp;
import net.ku.ku.data.api.response.GetMemberFundTransferOutSettingResp;
import net.ku.ku.data.api.response.GetMemberTransferVerifySettingResp;
import net.ku.ku.data.api.response.GetMemberWithdrawalSwitchResp;
import net.ku.ku.data.api.response.RegisterMemberAdditionallyResp;
import net.ku.ku.data.api.response.RegisterMemberResp;
import net.ku.ku.data.api.response.UpdateMemberIndexIDVerifiedResp;
import net.ku.ku.module.common.jobScheduler.JobManager;
import net.ku.ku.network.ApiRequest;
import net.ku.ku.util.MxSharedPreferences;
import net.ku.ku.value.Constant;
import net.ku.ku.value.Key;
import org.jdeferred2.DeferredManager;
import org.jdeferred2.DonePipe;
import org.jdeferred2.Promise;
import org.jdeferred2.impl.DefaultDeferredManager;
import org.jdeferred2.impl.DeferredObject;

/**
 * This is the base for presenters. Its two nested classes wrap each endpoint in a deferred
 * callable and return a promise of an error/response pair. No network work happens until the
 * manager runs the callable.
 */
public abstract class BasePresenter implements BaseContract.Presenter {

    // api
    public BaseModel baseModel = new BaseModel();

    // variable
    private String languageCode;

    /**
     * This is the group of member fund-transfer endpoints. Its manager runs the callables on the
     * executor returned by JobManager.INSTANCE.getService(). Its baseModel is never assigned in
     * this class.
     */
    public static class ApiMemberTransfer {
        /**
         * This manager is created once per instance when the field is initialised, so every call
         * on one instance shares the same executor.
         */
        DeferredManager deferredManager = new DefaultDeferredManager(JobManager.INSTANCE.getService());

        BaseModel baseModel;

        /**
         * This call sends no request body, only the stored token.
         */
        public Promise<Pair<ErrorResp, DataMessageResp>, Throwable, Void> ApiUpdateMemberRisksInfoTransferOutStatusByAccountID(){
            // return a method, but this method do not run NOW
            // wait to run too
            Callable<Pair<ErrorResp,DataMessageResp>> cal = () -> {
                // The token is read inside the callable, not when the method is called. A token
                // saved between those two moments, for example by a registration that has just
                // finished, is the one that gets sent.
                String token = MxSharedPreferences.getSpString(AppApplication.applicationContext, Key.Token.toString());
                // A null request body is passed on as it is. What it serialises to depends on
                // getJson.
                ApiRequest<Object> request = new ApiRequest<>(R.string.ApiUpdateMemberRisksInfoTransferOutStatusByAccountID, null, token);
                // return is return function result, not exit Callable
                return (Pair<ErrorResp, DataMessageResp>) cacheOrFunc(request, (req)->{
                    String url = urlDate(req.urlID);
                    String requestJson = baseModel.getJson(req.requestObj);

                    return baseModel.doPost2DefaultResponse(url, requestJson, req.token, DataMessageResp.class);
                });
            };

            // when() submits the callable and returns at once. The promise settles only after the
            // request finishes, and an exception thrown by the callable becomes a rejection.
            return deferredManager.when(cal);
        }

        public Promise<Pair<ErrorResp, GetMemberTransferVerifySettingResp>, Throwable, Void> ApiGetMemberTransferVerifySetting(){
            // return a method, but this method do not run NOW
            // wait to run too
            Callable<Pair<ErrorResp, GetMemberTransferVerifySettingResp>> cal = () -> {
                String token = MxSharedPreferences.getSpString(AppApplication.applicationContext, Key.Token.toString());
                ApiRequest<Object> request = new ApiRequest<>(R.string.ApiGetMemberTransferVerifySetting, null, token);
                // return is return function result, not exit Callable
                return (Pair<ErrorResp, GetMemberTransferVerifySettingResp>) cacheOrFunc(request, (req)->{
                    String url = urlDate(req.urlID);
                    String requestJson = baseModel.getJson(req.requestObj);

                    return baseModel.doPost2DefaultResponse(url, requestJson, req.token, GetMemberTransferVerifySettingResp.class);
                });
            };

            return deferredManager.when(cal);
        }

        public Promise<Pair<ErrorResp, GetMemberFundTransferLogSummaryResp>, Throwable, Void> ApiGetMemberFundTransferLogSummary(){
            // return a method, but this method do not run NOW
            // wait to run too
            Callable<Pair<ErrorResp, GetMemberFundTransferLogSummaryResp>> cal = () -> {
                String token = MxSharedPreferences.getSpString(AppApplication.applicationContext, Key.Token.toString());
                ApiRequest<Object> request = new ApiRequest<>(R.string.ApiGetMemberFundTransferLogSummary, null, token);
                // return is return function result, not exit Callable
                return (Pair<ErrorResp, GetMemberFundTransferLogSummaryResp>) cacheOrFunc(request, (req)->{
                    String url = urlDate(req.urlID);
                    String requestJson = baseModel.getJson(req.requestObj);

                    return baseModel.doPost2DefaultResponse(url, requestJson, req.token, GetMemberFundTransferLogSummaryResp.class);
                });
            };

            return deferredManager.when(cal);
        }

        public Promise<Pair<ErrorResp, DataResp<Double>>, Throwable, Void> ApiGetMemberFundTransferTurnoverSettingMinRate(){
            // return a method, but this method do not run NOW
            // wait to run too
            Callable<Pair<ErrorResp, DataResp<Double>>> cal = () -> {
                String token = MxSharedPreferences.getSpString(AppApplication.applicationContext, Key.Token.toString());
                ApiRequest<Object> request = new ApiRequest<>(R.string.ApiGetMemberFundTransferTurnoverSettingMinRate, null, token);
                // return is return function result, not exit Callable
                return (Pair<ErrorResp, DataResp<Double>>) cacheOrFunc(request, (req)->{
                    String url = urlDate(req.urlID);
                    String requestJson = baseModel.getJson(req.requestObj);

                    // Gson needs a TypeToken subclass to keep the generic argument
                    // DataResp<Double>. A bare DataResp.class would lose the Double type at
                    // runtime.
                    final Type type = new TypeToken<DataResp<Double>>() {}.getType();
                    return baseModel.doPost2DefaultResponse(url, requestJson, req.token, type);
                });
            };

            return deferredManager.when(cal);
        }

        public Promise<Pair<ErrorResp, DataResp<Integer>>, Throwable, Void> ApiCheckMemberFundTransferAccount(CheckMemberFundTransferAccountReq req){
            // return a method, but this method do not run NOW
            // wait to run too
            Callable<Pair<ErrorResp, DataResp<Integer>>> cal = () -> {
                String token = MxSharedPreferences.getSpString(AppApplication.applicationContext, Key.Token.toString());
                // The caller's request object goes in as the body. It is read when the callable
                // runs, so changes the caller makes before then are sent.
                ApiRequest<Object> request = new ApiRequest<>(R.string.ApiCheckMemberFundTransferAccount, req, token);
                // return is return function result, not exit Callable
                return (Pair<ErrorResp, DataResp<Integer>>) cacheOrFunc(request, (reqq)->{
                    String url = urlDate(reqq.urlID);
                    String requestJson = baseModel.getJson(reqq.requestObj);

                    // The TypeToken keeps the Integer argument of DataResp. Without it, Gson has
                    // no element type to decode the data field into.
                    final Type type = new TypeToken<DataResp<Integer>>() {}.getType();
                    return baseModel.doPost2DefaultResponse(url, requestJson, reqq.token, type);
                });
            };

            return deferredManager.when(cal);
        }

        /**
         * The warmup call sends the given request with the current token and returns the full pair
         * with a DataMessageResp.
         */
        public Promise<Pair<ErrorResp, DataMessageResp>, Throwable, Void> ApiWarmup(WarmupReq req){
            // return a method, but this method do not run NOW
            // wait to run too
            Callable<Pair<ErrorResp, DataMessageResp>> cal = () -> {
                String token = MxSharedPreferences.getSpString(AppApplication.applicationContext, Key.Token.toString());
                ApiRequest<Object> request = new ApiRequest<>(R.string.ApiWarmup, req, token);
                // return is return function result, not exit Callable
                return (Pair<ErrorResp, DataMessageResp>) cacheOrFunc(request, (reqq)->{
                    String url = urlDate(reqq.urlID);
                    String requestJson = baseModel.getJson(reqq.requestObj);

                    return baseModel.doPost2DefaultResponse(url, requestJson, reqq.token, DataMessageResp.class);
                });
            };

            return deferredManager.when(cal);
        }

        public Promise<Pair<ErrorResp, DataResp<GetMemberFundTransferOutSettingResp>>, Throwable, Void> ApiGetMemberFundTransferOutSetting(){
            // return a method, but this method do not run NOW
            // wait to run too
            Callable<Pair<ErrorResp, DataResp<GetMemberFundTransferOutSettingResp>>> cal = () -> {
                String token = MxSharedPreferences.getSpString(AppApplication.applicationContext, Key.Token.toString());
                ApiRequest<Object> request = new ApiRequest<>(R.string.ApiGetMemberFundTransferOutSetting, null, token);
                // return is return function result, not exit Callable
                return (Pair<ErrorResp, DataResp<GetMemberFundTransferOutSettingResp>>) cacheOrFunc(request, (reqq)->{
                    String url = urlDate(reqq.urlID);
                    String requestJson = baseModel.getJson(reqq.requestObj);

                    // The nested generic type is captured so that the data field is decoded as
                    // GetMemberFundTransferOutSettingResp and not as a generic map.
                    final Type type = new TypeToken<DataResp<GetMemberFundTransferOutSettingResp>>() {}.getType();
                    return baseModel.doPost2DefaultResponse(url, requestJson, reqq.token, type);
                });
            };

            return deferredManager.when(cal);
        }
    }
    /**
     * This is the group of member account endpoints. It keeps the model and the language code
     * passed to the constructor, and the language code is used only for registration.
     */
    public static class ApiMemberInfo {
        DeferredManager deferredManager;
        final BaseModel baseModel;
        final String languageCode;

        /**
         * The manager is built here rather than at the field, but it uses the same JobManager
         * executor as the transfer group.
         */
        public ApiMemberInfo(BaseModel baseModel, String languageCode) {
            this.baseModel = baseModel;
            deferredManager = new DefaultDeferredManager(JobManager.INSTANCE.getService());
            this.languageCode = languageCode;
        }

        public Promise<Pair<ErrorResp, RegisterMemberResp>, Throwable, Void> ApiRegisterMember(RegisterMemberReq req) {
            // This reset runs at once on the calling thread when the method is called, before the
            // deferred callable starts. It happens even if the registration later fails or returns
            // no response.
            MxSharedPreferences.putSpLong(AppApplication.applicationContext, Key.PauseTime.toString(), 0L);

            // return a method, but this method do not run NOW
            // wait to run too
            Callable<Pair<ErrorResp, RegisterMemberResp>> cal = () -> {
                // The language code is the one given to the constructor. It is written into the
                // caller's request object when the callable runs, so the caller's object is
                // changed as a side effect.
                req.setLanguageCode(languageCode);

                // No token is passed here, unlike the other calls. Registration is the step that
                // produces a token, so none is read from preferences for it.
                ApiRequest<Object> request = new ApiRequest<>(R.string.ApiRegisterMember, req);
                // return is return function result, not exit Callable
                return (Pair<ErrorResp, RegisterMemberResp>) cacheOrFunc(request, (reqq)->{
                    String url = urlDate(reqq.urlID);
                    String requestJson = baseModel.getJson(reqq.requestObj);
                    return baseModel.doPost2DefaultResponse(url, requestJson, reqq.token, RegisterMemberResp.class);
                });
            };

            // The pipe runs after the callable's result arrives and hands that same pair on
            // unchanged, so callers see exactly what the request returned. Its only job is to save
            // the new session when the pair carries a response.
            return deferredManager.when(cal).then(new DonePipe<Pair<ErrorResp, RegisterMemberResp>, Pair<ErrorResp, RegisterMemberResp>, Throwable, Void>() {
                @Override
                public Promise<Pair<ErrorResp, RegisterMemberResp>, Throwable, Void> pipeDone(Pair<ErrorResp, RegisterMemberResp> result) {
                    // The session is stored only when the response side of the pair is present.
                    // When it is null, nothing is written and any earlier token, account and AID
                    // values stay as they were.
                    if (result.second != null) {
                        // The start time is written before the token itself, so every stored token
                        // has a start time that is no later than the moment the token was saved.
                        long tokenStartTime = System.currentTimeMillis();
                        MxSharedPreferences.putSpLong(AppApplication.applicationContext, Key.TokenStartTime.toString(), tokenStartTime);

                        // Token, account id and AID are all read from the same response data. If
                        // getData() returns null, the first write throws before any of the three
                        // values is stored.
                        MxSharedPreferences.putSpString(AppApplication.applicationContext, Key.Token.toString(), result.second.getData().getToken());
                        MxSharedPreferences.putSpString(AppApplication.applicationContext, Key.RealAccount.toString(), result.second.getData().getAccountID());
                        MxSharedPreferences.putSpString(AppApplication.applicationContext, Key.AID.toString(), result.second.getData().getAID());

                        Constant.LOGGER.info("update token, AID");

                        // The phone number goes into the in-memory cache tag, not into shared
                        // preferences, so it lasts only as long as that cache does.
                        KuCache.getInstance().tag().put(R.string.CellPhoneKey, result.second.getData().getCellPhone());
                    }
                    // The pipe wraps the pair in an already-resolved deferred, so the chain
                    // continues without waiting again.
                    return new DeferredObject<Pair<ErrorResp, RegisterMemberResp>, Throwable, Void>().resolve(result);
                }
            });
        }

        public Promise<Pair<ErrorResp, GetLoggedInInfoResp>,Throwable, Void> ApiGetLoggedinInfo(){
            // return a method, but this method do not run NOW
            // wait to run too
            Callable<Pair<ErrorResp, GetLoggedInInfoResp>> cal = () -> {
                String token = MxSharedPreferences.getSpString(AppApplication.applicationContext, Key.Token.toString());
                ApiRequest<Object> request = new ApiRequest<>(R.string.ApiGetLoggedinInfo, null, token);
                // return is return function result, not exit Callable
                return (Pair<ErrorResp, GetLoggedInInfoResp>) cacheOrFunc(request, (reqq)->{
                    String url = urlDate(reqq.urlID);
                    String requestJson = baseModel.getJson(reqq.requestObj);
                    return baseModel.doPost2DefaultResponse(url, requestJson, reqq.token, GetLoggedInInfoResp.class);
                });
            };

            return deferredManager.when(cal);
        }

        public Promise<Pair<ErrorResp, DataResp<String>>, Throwable, Void> ApiGetMaskIdentity(){
            // return a method, but this method do not run NOW
            // wait to run too
            Callable<Pair<ErrorResp, DataResp<String>>> cal = () -> {
                String token = MxSharedPreferences.getSpString(AppApplication.applicationContext, Key.Token.toString());
                ApiRequest<Object> request = new ApiRequest<>(R.string.ApiGetMaskIdentity, null, token);
                // return is return function result, not exit Callable
                return (Pair<ErrorResp, DataResp<String>>) cacheOrFunc(request, (reqq)->{
                    String url = urlDate(reqq.urlID);
                    String requestJson = baseModel.getJson(reqq.requestObj);

                    // The String type argument is kept through the TypeToken so the masked value
                    // is decoded as text.
                    final Type type = new TypeToken<DataResp<String>>() {}.getType();
                    return baseModel.doPost2DefaultResponse(url, requestJson, reqq.token, type);
                });
            };

            return deferredManager.when(cal);
        }

        public Promise<Pair<ErrorResp, DataResp<GetBalanceResp>>, Throwable, Void> ApiGetMemberBalanceInfo(){
            // return a method, but this method do not run NOW
            // wait to run too
            Callable<Pair<ErrorResp, DataResp<GetBalanceResp>>> cal = () -> {
                String token = MxSharedPreferences.getSpString(AppApplication.applicationContext, Key.Token.toString());
                // This request alone passes two extra arguments, 300 and 1000L, to ApiRequest.
                // Every other call here uses the shorter constructor, so these values only affect
                // balance lookups.
                ApiRequest<Object> request = new ApiRequest<>(R.string.ApiGetMemberBalanceInfo, null, token, 300, 1000L);
                // return is return function result, not exit Callable
                return (Pair<ErrorResp, DataResp<GetBalanceResp>>) cacheOrFunc(request, (reqq)->{
                    String url = urlDate(reqq.urlID);
                    String requestJson = baseModel.getJson(reqq.requestObj);

                    final Type type = new TypeToken<DataResp<GetBalanceResp>>() {}.getType();
                    return baseModel.doPost2DefaultResponse(url, requestJson, reqq.token, type);
                });
            };

            return deferredManager.when(cal);
        }

        /**
         * Only the error side of the pair reaches the caller. The DataMessageResp is read and then
         * dropped, so a caller can tell success from failure only by whether the resolved
         * ErrorResp is null.
         */
        public Promise<ErrorResp, Throwable, Void> ApiUpdateMemberPWD(UpdateMemberPWDReq updatePwdReq){
            // return a method, but this method do not run NOW
            // wait to run too
            Callable<ErrorResp> cal = () -> {
                String token = MxSharedPreferences.getSpString(AppApplication.applicationContext, Key.Token.toString());
                ApiRequest<Object> request = new ApiRequest<>(R.string.ApiUpdateMemberPWD, updatePwdReq, token);
                // return is return function result, not exit Callable
                return ((Pair<ErrorResp, DataMessageResp>)cacheOrFunc(request, (reqq)->{
                    String url = urlDate(reqq.urlID);
                    String requestJson = baseModel.getJson(reqq.requestObj);

                    return baseModel.doPost2DefaultResponse(url, requestJson, reqq.token, DataMessageResp.class);
                })).first;
            };

            return deferredManager.when(cal);
        }

        public Promise<Pair<ErrorResp, CheckIsForcedToVerifyResp>, Throwable, Void> ApiCheckIsForcedToVerify(CheckIsForcedToVerifyReq checkIsForcedToVerifyReq){
            // return a method, but this method do not run NOW
            // wait to run too
            Callable<Pair<ErrorResp, CheckIsForcedToVerifyResp>> cal = () -> {
                String token = MxSharedPreferences.getSpString(AppApplication.applicationContext, Key.Token.toString());
                ApiRequest<Object> request = new ApiRequest<>(R.string.ApiCheckIsForcedToVerify, checkIsForcedToVerifyReq, token);
                // return is return function result, not exit Callable
                return (Pair<ErrorResp, CheckIsForcedToVerifyResp>) cacheOrFunc(request, (reqq)->{
                    String url = urlDate(reqq.urlID);
                    String requestJson = baseModel.getJson(reqq.requestObj);

                    return baseModel.doPost2DefaultResponse(url, requestJson, reqq.token, CheckIsForcedToVerifyResp.class);
                });
            };

            return deferredManager.when(cal);
        }

        public Promise<Pair<ErrorResp, DataResp<Boolean>>,Throwable, Void> ApiGetIsDepositSuccessed(){
            // return a method, but this method do not run NOW
            // wait to run too
            Callable<Pair<ErrorResp, DataResp<Boolean>>> cal = () -> {
                String token = MxSharedPreferences.getSpString(AppApplication.applicationContext, Key.Token.toString());
                ApiRequest<Object> request = new ApiRequest<>(R.string.ApiGetIsDepositSuccessed, null, token);
                // return is return function result, not exit Callable
                return (Pair<ErrorResp, DataResp<Boolean>>) cacheOrFunc(request, (reqq)->{
                    String url = urlDate(reqq.urlID);
                    String requestJson = baseModel.getJson(reqq.requestObj);

                    // A Boolean TypeToken is built on every call. It is not cached, so each
                    // request creates a new anonymous subclass instance.
                    final Type type = new TypeToken<DataResp<Boolean>>() {}.getType();
                    return baseModel.doPost2DefaultResponse(url, requestJson, reqq.token, type);
                });
            };

            return deferredManager.when(cal);
        }

        public Promise<Pair<ErrorResp, DataResp<GetMemberCenterSwitchResp>>, Throwable, Void> ApiGetMemberCenterSwitch(){
            // return a method, but this method do not run NOW
            // wait to run too
            Callable<Pair<ErrorResp, DataResp<GetMemberCenterSwitchResp>>> cal = () -> {
                String token = MxSharedPreferences.getSpString(AppApplication.applicationContext, Key.Token.toString());
                ApiRequest<Object> request = new ApiRequest<>(R.string.ApiGetMemberCenterSwitch, null, token);
                // return is return function result, not exit Callable
                return (Pair<ErrorResp, DataResp<GetMemberCenterSwitchResp>>) cacheOrFunc(request, (reqq)->{
                    String url = urlDate(reqq.urlID);
                    String requestJson = baseModel.getJson(reqq.requestObj);

                    final Type type = new TypeToken<DataResp<GetMemberCenterSwitchResp>>() {}.getType();
                    return baseModel.doPost2DefaultResponse(url, requestJson, reqq.token, type);
                });
            };

            return deferredManager.when(cal);
        }

        public Promise<Pair<ErrorResp, GetMemberFrontendInfoResp>, Throwable, Void> ApiGetMemberFrontendInfo(){
            // return a method, but this method do not run NOW
            // wait to run too
            Callable<Pair<ErrorResp, GetMemberFrontendInfoResp>> cal = () -> {
                String token = MxSharedPreferences.getSpString(AppApplication.applicationContext, Key.Token.toString());
                ApiRequest<Object> request = new ApiRequest<>(R.string.ApiGetMemberFrontendInfo, null, token);
                // return is return function result, not exit Callable
                return (Pair<ErrorResp, GetMemberFrontendInfoResp>) cacheOrFunc(request, (reqq)->{
                    String url = urlDate(reqq.urlID);
                    String requestJson = baseModel.getJson(reqq.requestObj);

                    return baseModel.doPost2DefaultResponse(url, requestJson, reqq.token, GetMemberFrontendInfoResp.class);
                });
            };

            return deferredManager.when(cal);
        }

        /**
         * Like the password update, only the ErrorResp is kept from the pair, so callers get no
         * response body.
         */
        public Promise<ErrorResp, Throwable, Void> ApiUpdateMemberContactInfo(UpdateMemberContactInfoReq updateMemberContactInfoReq){
            // return a method, but this method do not run NOW
            // wait to run too
            Callable<ErrorResp> cal = () -> {
                String token = MxSharedPreferences.getSpString(AppApplication.applicationContext, Key.Token.toString());
                ApiRequest<Object> request = new ApiRequest<>(R.string.ApiUpdateMemberContactInfo, updateMemberContactInfoReq, token);
                // return is return function result, not exit Callable
                return ((Pair<ErrorResp, DataMessageResp>) cacheOrFunc(request, (reqq)->{
                    String url = urlDate(reqq.urlID);
                    String requestJson = baseModel.getJson(reqq.requestObj);

                    return baseModel.doPost2DefaultResponse(url, requestJson, reqq.token, DataMessageResp.class);
                })).first;
            };

            return deferredManager.when(cal);
        }

        public Promise<Pair<ErrorResp, DataResp<Boolean>>,Throwable, Void>  ApiCheckPwdAndWithdrawalPWD(CheckPwdAndWithdrawalPWDReq req){
			// return a method, but this method do not run NOW
			// wait to run too
			Callable<Pair<ErrorResp,DataResp<Boolean>>> cal = () -> {
                String token = MxSharedPreferences.getSpString(AppApplication.applicationContext, Key.Token.toString());
                // The password check sends the caller's request as the body and decodes the result
                // as DataResp<Boolean>.
                ApiRequest<Object> request = new ApiRequest<>(R.string.ApiCheckPwdAndWithdrawalPWD, req, token);
				// return is return function result, not exit Callable
                return (Pair<ErrorResp, DataResp<Boolean>>)cacheOrFunc(request, (reqq)->{
					String url = urlDate(reqq.urlID);
					String requestJson = baseModel.getJson(reqq.requestObj);

                    final Type type = new TypeToken<DataResp<Boolean>>() {}.getType();
					return baseModel.doPost2DefaultResponse(url, requestJson, reqq.token, type);
				});
			};

			return deferredManager.when(cal);
		}

        public Promise<Pair<ErrorResp, DataResp<GetMemberWithdrawalSwitchResp>>,Throwable, Void>  ApiGetMemberWithdrawalSwitch(){
			// return a method, but this method do not run NOW
			// wait to run too
			Callable<Pair<ErrorResp,DataResp<GetMemberWithdrawalSwitchResp>>> cal = () -> {
                String token = MxSharedPreferences.getSpString(AppApplication.applicationContext, Key.Token.toString());
                ApiRequest<Object> request = new ApiRequest<>(R.string.ApiGetMemberWithdrawalSwitch, null, token);
				// return is return function result, not exit Callable
                return (Pair<ErrorResp, DataResp<GetMemberWithdrawalSwitchResp>>)cacheOrFunc(request, (reqq)->{
					String url = urlDate(reqq.urlID);
					String requestJson = baseModel.getJson(reqq.requestObj);

                    final Type type = new TypeToken<DataResp<GetMemberWithdrawalSwitchResp>>() {}.getType();
					return baseModel.doPost2DefaultResponse(url, requestJson, reqq.token, type);
				});
			};

			return deferredManager.when(cal);
		}

        public Promise<Pair<ErrorResp, RegisterMemberAdditionallyResp>,Throwable, Void>  ApiRegisterMemberAdditionally(RegisterMemberAdditionallyReq req, int activityNameId) {
			// return a method, but this method do not run NOW
			// wait to run too
			Callable<Pair<ErrorResp,RegisterMemberAdditionallyResp>> cal = () -> {
                String token = MxSharedPreferences.getSpString(AppApplication.applicationContext, Key.Token.toString());
				// This starts as null but is always replaced by one branch below. It can still end
				// up null only if the chosen getter returns null.
				Object reqObj = null;
				// Only the value 1 sends the additional-registration body. Every other id,
				// including 0 and negative values, sends the bind-bank-card body instead. Both go
				// to the same endpoint and use the same response type.
				if (activityNameId == 1) {
					reqObj = req.getAdditionallyReq();
				} else {
					reqObj = req.getBindBankCardReq();
				}
                // The request carries whichever body was chosen above. The wrapping request object
                // is otherwise the same for both branches.
                ApiRequest<Object> request = new ApiRequest<>(R.string.ApiRegisterMemberAdditionally, reqObj, token);
				// return is return function result, not exit Callable
                return (Pair<ErrorResp, RegisterMemberAdditionallyResp>)cacheOrFunc(request, (reqq)->{
					String url = urlDate(reqq.urlID);
					String requestJson = baseModel.getJson(reqq.requestObj);
					return baseModel.doPost2DefaultResponse(url, requestJson, reqq.token, RegisterMemberAdditionallyResp.class);
				});
			};

			return deferredManager.when(cal);
		}

        public Promise<Pair<ErrorResp, DataResp<Boolean>>,Throwable, Void>  ApiGetMemberIsUseWithdrawalPWD(){
			// return a method, but this method do not run NOW
			// wait to run too
			Callable<Pair<ErrorResp,DataResp<Boolean>>> cal = () -> {
                String token = MxSharedPreferences.getSpString(AppApplication.applicationContext, Key.Token.toString());
                ApiRequest<Object> request = new ApiRequest<>(R.string.ApiGetMemberIsUseWithdrawalPWD, null, token);
				// return is return function result, not exit Callable
                return (Pair<ErrorResp, DataResp<Boolean>>)cacheOrFunc(request, (reqq)->{
					String url = urlDate(reqq.urlID);
					String requestJson = baseModel.getJson(reqq.requestObj);

                    final Type type = new TypeToken<DataResp<Boolean>>() {}.getType();
					return baseModel.doPost2DefaultResponse(url, requestJson, reqq.token, type);
				});
			};

			return deferredManager.when(cal);
		}

        public Promise<Pair<ErrorResp, UpdateMemberIndexIDVerifiedResp>, Throwable, Void> ApiUpdateMemberIndexIDVerified(UpdateMemberIndexIDVerifiedReq req) {
            // return a method, but this method do not run NOW
            // wait to run too
            Callable<Pair<ErrorResp, UpdateMemberIndexIDVerifiedResp>> cal = () -> {
                String token = MxSharedPreferences.getSpString(AppApplication.applicationContext, Key.Token.toString());
                // The identity-verification update passes the caller's request through unchanged
                // and returns the full pair, unlike the password and contact updates.
                ApiRequest<Object> request = new ApiRequest<>(R.string.ApiUpdateMemberIndexIDVerified, req, token);
                // return is return function result, not exit Callable
                return (Pair<ErrorResp, UpdateMemberIndexIDVerifiedResp>)cacheOrFunc(request, (reqq) -> {
                    String url = urlDate(reqq.urlID);
                    String requestJson = baseModel.getJson(reqq.requestObj);

                    return baseModel.doPost2DefaultResponse(url, requestJson, reqq.token, UpdateMemberIndexIDVerifiedResp.class);
                });
            };

            return deferredManager.when(cal);
        }

        /**
         * This method follows the same pattern as the others: it reads the token when the callable
         * runs, sends no body, and decodes a DataResp<Boolean>.
         */
        public Promise<Pair<ErrorResp, DataResp<Boolean>>, Throwable, Void> ApiGetIsMemberAlertGiftCashFlow() {
            Callable<Pair<ErrorResp, DataResp<Boolean>>> cal = () -> {
                String token = MxSharedPreferences.getSpString(AppApplication.applicationContext, Key.Token.toString());

                ApiRequest<Object> request = new ApiRequest<>(R.string.ApiGetIsMemberAlertGiftCashFlow, null, token);
                // return is return function result, not exit Callable
                return (Pair<ErrorResp, DataResp<Boolean>>)cacheOrFunc(request, (reqq) -> {
                    String url = urlDate(reqq.urlID);
                    String requestJson = baseModel.getJson(reqq.requestObj);

                    final Type type = new TypeToken<DataResp<Boolean>>() {}.getType();
                    return baseModel.doPost2DefaultResponse(url, requestJson, reqq.token, type);
                });
            };

            return deferredManager.when(cal);
        }
    }
}
