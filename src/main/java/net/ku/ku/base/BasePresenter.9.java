package net.ku.ku.base;

import androidx.core.util.Pair;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;
import java.util.concurrent.Callable;

import net.ku.ku.AppApplication;
import net.ku.ku.R;
import net.ku.ku.data.api.request.CreateMemberDWAliPayInfoReq;
import net.ku.ku.data.api.request.CreateMemberDepositLogAliPayReq;
import net.ku.ku.data.api.request.CreateMemberDepositLogReq;
import net.ku.ku.data.api.request.CreateMemberDepositLogUnionPayReq;
import net.ku.ku.data.api.request.CreateMemberDepositLogZaloPayReq;
import net.ku.ku.data.api.request.CreateOnlinePayLogReq;
import net.ku.ku.data.api.request.GetATMCardInfoByAccountIDReq;
import net.ku.ku.data.api.request.GetMemberDepositLogAccountBookReq;
import net.ku.ku.data.api.request.GetMemberDepositLogOnlinePayByAccountIDReq;
import net.ku.ku.data.api.request.GetMemberDepositLogWeixinReq;
import net.ku.ku.data.api.request.UpdateMemberDepositLogCancelReq;
import net.ku.ku.data.api.response.CreateMemberDepositLogAliPAyResp;
import net.ku.ku.data.api.response.CreateMemberDepositLogResp;
import net.ku.ku.data.api.response.CreateMemberDepositLogZaloPayResp;
import net.ku.ku.data.api.response.DataMessageResp;
import net.ku.ku.data.api.response.DataResp;
import net.ku.ku.data.api.response.ErrorResp;
import net.ku.ku.data.api.response.GetAmCardInfoByAccountIDResp;
import net.ku.ku.data.api.response.GetDepositBounsSettingAllResp;
import net.ku.ku.data.api.response.GetMemberDWAliPayInfoByAccountIDResp;
import net.ku.ku.data.api.response.GetMemberDepositInfoByAccountIDResp;
import net.ku.ku.data.api.response.GetMemberDepositLogAccountBookResp;
import net.ku.ku.data.api.response.GetMemberDepositLogAilPayToBankCardByAccountIDResp;
import net.ku.ku.data.api.response.GetMemberDepositLogAliPayByAccountIDResp;
import net.ku.ku.data.api.response.GetMemberDepositLogWeixinResp;
import net.ku.ku.data.api.response.MemberGlobalDepositSettingBonusResp;
import net.ku.ku.data.api.response.SuccessGetOnlinePayLogResp;
import net.ku.ku.module.common.jobScheduler.JobManager;
import net.ku.ku.network.ApiRequest;
import net.ku.ku.util.MxSharedPreferences;
import net.ku.ku.value.Key;
import org.jdeferred2.DeferredManager;
import org.jdeferred2.Promise;
import org.jdeferred2.impl.DefaultDeferredManager;

/**
 * Base for presenters; the ApiDeposit wrappers below build on a BaseModel to serialize requests
 * and post them.
 */
public abstract class BasePresenter implements BaseContract.Presenter {
    public BaseModel baseModel = new BaseModel();

    /*
     * Wraps each deposit-related API call in a deferred promise.
     */
    public static class ApiDeposit {
        /**
         * Declared final yet left unassigned here, so every constructor must assign it. It is used
         * inside each request lambda for JSON serialization and the POST.
         */
        final BaseModel baseModel;
        /**
         * Every callable handed to when() runs on the executor from
         * JobManager.INSTANCE.getService(), so each request body runs off the caller's thread. The
         * promise resolves with the callable's return value and rejects with whatever it throws.
         */
        DeferredManager deferredManager = new DefaultDeferredManager(JobManager.INSTANCE.getService());


        public Promise<Pair<ErrorResp, DataResp<GetMemberDepositLogAccountBookResp>>, Throwable, Void> ApiCreateMemberDepositLog(CreateMemberDepositLogReq createMemberDepositLogReq) {

            // The token is read inside the callable, not when the method is called. A token saved
            // between building the promise and running it is the one sent.
            final Callable<Pair<ErrorResp, DataResp<GetMemberDepositLogAccountBookResp>>> callable = () -> {
                String token = MxSharedPreferences.getSpString(AppApplication.applicationContext, Key.Token.toString());
                ApiRequest<CreateMemberDepositLogReq> request = new ApiRequest<>(R.string.ApiCreateMemberDepositLog, createMemberDepositLogReq, token);
                // cacheOrFunc gets the built request and a fallback lambda. The lambda reads
                // request from the outer scope rather than its own parameter r, so it always posts
                // this call's request.
                return cacheOrFunc(request, r -> {
                    String url = BasePresenter.urlDate(request.urlID);
                    String jsonReq = baseModel.getJson(request.requestObj);
                    // The anonymous TypeToken subclass keeps the full generic type
                    // DataResp<GetMemberDepositLogAccountBookResp> at runtime. A plain
                    // DataResp.class would lose the type argument, so the payload would not parse
                    // into the typed class.
                    Type type = new TypeToken<DataResp<GetMemberDepositLogAccountBookResp>>() {
                    }.getType();
                    // The result is a pair. The first element carries an ErrorResp and the second
                    // the parsed body, and callers unpack both.
                    return baseModel.doPost2DefaultResponse(url, jsonReq, request.token, type);
                });
            };
            return deferredManager.when(callable);
        }

        /**
         * This is the only wrapper that resolves with the ErrorResp alone rather than the full
         * pair. Any success body is dropped.
         */
        public Promise<ErrorResp, Throwable, Void> ApiCreateMemberDWAliPayInfo(CreateMemberDWAliPayInfoReq createMemberDWAliPayInfoReq) {

            final Callable<ErrorResp> callable = () -> {
                String token = MxSharedPreferences.getSpString(AppApplication.applicationContext, Key.Token.toString());
                ApiRequest<CreateMemberDWAliPayInfoReq> request = new ApiRequest<>(R.string.ApiCreateMemberDWAliPayInfo, createMemberDWAliPayInfoReq, token);
                return cacheOrFunc(request, r -> {
                    String url = BasePresenter.urlDate(request.urlID);
                    String jsonReq = baseModel.getJson(request.requestObj);
                    // This call parses into the plain DataMessageResp class, since the response
                    // has no generic payload type.
                    return baseModel.doPost2DefaultResponse(url, jsonReq, request.token, DataMessageResp.class);
                }).first;
            };
            return deferredManager.when(callable);
        }

        public Promise<Pair<ErrorResp, DataResp<CreateMemberDepositLogAliPAyResp>>, Throwable, Void> ApiCreateMemberDepositLogAliPay(CreateMemberDepositLogAliPayReq createMemberDepositLogAliPayReq) {

            final Callable<Pair<ErrorResp, DataResp<CreateMemberDepositLogAliPAyResp>>> callable = () -> {
                String token = MxSharedPreferences.getSpString(AppApplication.applicationContext, Key.Token.toString());
                ApiRequest<CreateMemberDepositLogAliPayReq> request = new ApiRequest<>(R.string.ApiCreateMemberDepositLogAliPay, createMemberDepositLogAliPayReq, token);
                return cacheOrFunc(request, r -> {
                    String url = BasePresenter.urlDate(request.urlID);
                    String jsonReq = baseModel.getJson(request.requestObj);
                    Type type = new TypeToken<DataResp<CreateMemberDepositLogAliPAyResp>>() {
                    }.getType();
                    return baseModel.doPost2DefaultResponse(url, jsonReq, request.token, type);
                });
            };
            return deferredManager.when(callable);
        }

        /**
         * This shares CreateMemberDepositLogReq with ApiCreateMemberDepositLog. Only the endpoint
         * resource and the list-shaped response differ.
         */
        public Promise<Pair<ErrorResp, DataResp<List<CreateMemberDepositLogResp>>>, Throwable, Void> ApiCreateMemberDepositLogWeixin(CreateMemberDepositLogReq createMemberDepositLogReq) {

            final Callable<Pair<ErrorResp, DataResp<List<CreateMemberDepositLogResp>>>> callable = () -> {
                String token = MxSharedPreferences.getSpString(AppApplication.applicationContext, Key.Token.toString());
                ApiRequest<CreateMemberDepositLogReq> request = new ApiRequest<>(R.string.ApiCreateMemberDepositLogWeixin, createMemberDepositLogReq, token);
                return cacheOrFunc(request, r -> {
                    String url = BasePresenter.urlDate(request.urlID);
                    String jsonReq = baseModel.getJson(request.requestObj);
                    // The response data is a list here, so the token nests List inside DataResp to
                    // keep the element type.
                    Type type = new TypeToken<DataResp<List<CreateMemberDepositLogResp>>>() {
                    }.getType();
                    return baseModel.doPost2DefaultResponse(url, jsonReq, request.token, type);
                });
            };
            return deferredManager.when(callable);
        }

        /**
         * There is no request body, so the ApiRequest is typed String and holds null. getJson then
         * serializes that null object as the body.
         */
        public Promise<Pair<ErrorResp, DataResp<List<GetMemberDWAliPayInfoByAccountIDResp>>>, Throwable, Void> ApiGetMemberDWAliPayInfoByAccountID() {

            final Callable<Pair<ErrorResp, DataResp<List<GetMemberDWAliPayInfoByAccountIDResp>>>> callable = () -> {
                String token = MxSharedPreferences.getSpString(AppApplication.applicationContext, Key.Token.toString());
                // A null requestObj is passed on purpose. The endpoint is identified only by the
                // string resource and the token.
                ApiRequest<String> request = new ApiRequest<>(R.string.ApiGetMemberDWAliPayInfoByAccountID, null, token);
                return cacheOrFunc(request, r -> {
                    String url = BasePresenter.urlDate(request.urlID);
                    // jsonReq comes from a null requestObj. What getJson sends for null decides
                    // the POST body for every argument-free endpoint in this class.
                    String jsonReq = baseModel.getJson(request.requestObj);
                    Type type = new TypeToken<DataResp<List<GetMemberDWAliPayInfoByAccountIDResp>>>() {
                    }.getType();
                    return baseModel.doPost2DefaultResponse(url, jsonReq, request.token, type);
                });
            };
            return deferredManager.when(callable);
        }

        public Promise<Pair<ErrorResp, DataResp<List<GetMemberDepositLogAliPayByAccountIDResp>>>, Throwable, Void> ApiGetMemberDepositLogAliPayByAccountID() {

            final Callable<Pair<ErrorResp, DataResp<List<GetMemberDepositLogAliPayByAccountIDResp>>>> callable = () -> {
                String token = MxSharedPreferences.getSpString(AppApplication.applicationContext, Key.Token.toString());
                // This takes no arguments, like the other getters, and relies on the token to pick
                // the account.
                ApiRequest<String> request = new ApiRequest<>(R.string.ApiGetMemberDepositLogAliPayByAccountID, null, token);
                return cacheOrFunc(request, r -> {
                    String url = BasePresenter.urlDate(request.urlID);
                    String jsonReq = baseModel.getJson(request.requestObj);
                    Type type = new TypeToken<DataResp<List<GetMemberDepositLogAliPayByAccountIDResp>>>() {
                    }.getType();
                    return baseModel.doPost2DefaultResponse(url, jsonReq, request.token, type);
                });
            };
            return deferredManager.when(callable);
        }

        /**
         * The method name ends in ByAccountID, yet it takes a request object and sends it as the
         * body.
         */
        public Promise<Pair<ErrorResp, DataResp<List<GetMemberDepositLogWeixinResp>>>, Throwable, Void> ApiGetMemberDepositLogWeixinByAccountID(GetMemberDepositLogWeixinReq getMemberDepositLogWeixinReq) {

            final Callable<Pair<ErrorResp, DataResp<List<GetMemberDepositLogWeixinResp>>>> callable = () -> {
                String token = MxSharedPreferences.getSpString(AppApplication.applicationContext, Key.Token.toString());
                ApiRequest<GetMemberDepositLogWeixinReq> request = new ApiRequest<>(R.string.ApiGetMemberDepositLogWeixinByAccountID, getMemberDepositLogWeixinReq, token);
                return cacheOrFunc(request, r -> {
                    String url = BasePresenter.urlDate(request.urlID);
                    String jsonReq = baseModel.getJson(request.requestObj);
                    Type type = new TypeToken<DataResp<List<GetMemberDepositLogWeixinResp>>>() {
                    }.getType();
                    return baseModel.doPost2DefaultResponse(url, jsonReq, request.token, type);
                });
            };
            return deferredManager.when(callable);
        }

        public Promise<Pair<ErrorResp, DataResp<GetDepositBounsSettingAllResp>>, Throwable, Void> ApiGetMemberDepositBonusSettingBackendAll() {

            final Callable<Pair<ErrorResp, DataResp<GetDepositBounsSettingAllResp>>> callable = () -> {
                String token = MxSharedPreferences.getSpString(AppApplication.applicationContext, Key.Token.toString());
                // This fetches the full bonus settings with no body. Compare the Personal variant,
                // which resolves to a Boolean.
                ApiRequest<String> request = new ApiRequest<>(R.string.ApiGetMemberDepositBonusSettingBackendAll, null, token);
                return cacheOrFunc(request, r -> {
                    String url = BasePresenter.urlDate(request.urlID);
                    String jsonReq = baseModel.getJson(request.requestObj);
                    Type type = new TypeToken<DataResp<GetDepositBounsSettingAllResp>>() {
                    }.getType();
                    return baseModel.doPost2DefaultResponse(url, jsonReq, request.token, type);
                });
            };
            return deferredManager.when(callable);
        }

        /**
         * This sends a request object. The ForVN variant below posts to a separate resource with
         * no body and parses the same list type.
         */
        public Promise<Pair<ErrorResp, DataResp<List<GetMemberDepositLogAccountBookResp>>>, Throwable, Void> ApiGetMemberDepositLogAccountBookByAccountID(GetMemberDepositLogAccountBookReq getMemberDepositLogAccountBookReq) {

            final Callable<Pair<ErrorResp, DataResp<List<GetMemberDepositLogAccountBookResp>>>> callable = () -> {
                String token = MxSharedPreferences.getSpString(AppApplication.applicationContext, Key.Token.toString());
                ApiRequest<GetMemberDepositLogAccountBookReq> request = new ApiRequest<>(R.string.ApiGetMemberDepositLogAccountBookByAccountID, getMemberDepositLogAccountBookReq, token);
                return cacheOrFunc(request, r -> {
                    String url = BasePresenter.urlDate(request.urlID);
                    String jsonReq = baseModel.getJson(request.requestObj);
                    Type type = new TypeToken<DataResp<List<GetMemberDepositLogAccountBookResp>>>() {
                    }.getType();
                    return baseModel.doPost2DefaultResponse(url, jsonReq, request.token, type);
                });
            };
            return deferredManager.when(callable);
        }

        public Promise<Pair<ErrorResp, DataResp<Boolean>>, Throwable, Void> ApiGetMemberDepositBonusSettingBackendPersonal() {

            final Callable<Pair<ErrorResp, DataResp<Boolean>>> callable = () -> {
                String token = MxSharedPreferences.getSpString(AppApplication.applicationContext, Key.Token.toString());
                // The result is a Boolean flag, so the TypeToken must be DataResp<Boolean> and not
                // a raw DataResp.
                ApiRequest<String> request = new ApiRequest<>(R.string.ApiGetMemberDepositBonusSettingBackendPersonal, null, token);
                return cacheOrFunc(request, r -> {
                    String url = BasePresenter.urlDate(request.urlID);
                    String jsonReq = baseModel.getJson(request.requestObj);
                    Type type = new TypeToken<DataResp<Boolean>>() {
                    }.getType();
                    return baseModel.doPost2DefaultResponse(url, jsonReq, request.token, type);
                });
            };
            return deferredManager.when(callable);
        }

        /**
         * A cancel resolves with the full pair parsed as DataMessageResp, unlike
         * ApiCreateMemberDWAliPayInfo, which drops the body.
         */
        public Promise<Pair<ErrorResp, DataMessageResp>, Throwable, Void> ApiUpdateMemberDepositLogCancel(UpdateMemberDepositLogCancelReq updateMemberDepositLogCancelReq) {

            final Callable<Pair<ErrorResp, DataMessageResp>> callable = () -> {
                String token = MxSharedPreferences.getSpString(AppApplication.applicationContext, Key.Token.toString());
                ApiRequest<UpdateMemberDepositLogCancelReq> request = new ApiRequest<>(R.string.ApiUpdateMemberDepositLogCancel, updateMemberDepositLogCancelReq, token);
                return cacheOrFunc(request, r -> {
                    String url = BasePresenter.urlDate(request.urlID);
                    String jsonReq = baseModel.getJson(request.requestObj);
                    // The class literal is enough here because DataMessageResp has no type
                    // parameter to keep.
                    return baseModel.doPost2DefaultResponse(url, jsonReq, request.token, DataMessageResp.class);
                });
            };
            return deferredManager.when(callable);
        }

        /**
         * The method name and the string resource it uses are spelled differently. Both must stay
         * as written, since callers bind to the method name and the resource ID selects the URL.
         */
        public Promise<Pair<ErrorResp, DataResp<Boolean>>, Throwable, Void> ApiGetAppDatectAlipayQRCodeSetting() {
            final Callable<Pair<ErrorResp, DataResp<Boolean>>> callable = () -> {
                String token = MxSharedPreferences.getSpString(AppApplication.applicationContext, Key.Token.toString());
                // The resource name differs from the method name. The resource ID is what urlDate
                // resolves to a URL.
                ApiRequest<String> request = new ApiRequest<>(R.string.ApiGetAppDetectAlipayQRCodeSetting, null, token);
                return cacheOrFunc(request, r -> {
                    String url = BasePresenter.urlDate(request.urlID);
                    String jsonReq = baseModel.getJson(request.requestObj);
                    Type type = new TypeToken<DataResp<Boolean>>() {
                    }.getType();
                    return baseModel.doPost2DefaultResponse(url, jsonReq, request.token, type);
                });
            };
            return deferredManager.when(callable);

        }

        /**
         * This is the no-argument counterpart of ApiGetMemberDepositLogAccountBookByAccountID. It
         * uses its own endpoint resource but parses the same list type.
         */
        public Promise<Pair<ErrorResp, DataResp<List<GetMemberDepositLogAccountBookResp>>>, Throwable, Void> ApiGetMemberDepositLogAccountBookByAccountIDForVN() {
            final Callable<Pair<ErrorResp, DataResp<List<GetMemberDepositLogAccountBookResp>>>> callable = () -> {
                String token = MxSharedPreferences.getSpString(AppApplication.applicationContext, Key.Token.toString());
                ApiRequest<String> request = new ApiRequest<>(R.string.ApiGetMemberDepositLogAccountBookByAccountIDForVN, null, token);
                return cacheOrFunc(request, r -> {
                    String url = BasePresenter.urlDate(request.urlID);
                    String jsonReq = baseModel.getJson(request.requestObj);
                    Type type = new TypeToken<DataResp<List<GetMemberDepositLogAccountBookResp>>>() {
                    }.getType();
                    return baseModel.doPost2DefaultResponse(url, jsonReq, request.token, type);
                });
            };
            return deferredManager.when(callable);
        }

        /**
         * The request type names ATMCard while the response type is spelled
         * GetAmCardInfoByAccountIDResp. The names are used as they stand.
         */
        public Promise<Pair<ErrorResp, DataResp<GetAmCardInfoByAccountIDResp>>, Throwable, Void> ApiGetATMCardInfoByAccountID(GetATMCardInfoByAccountIDReq getATMCardInfoByAccountIDReq) {
            final Callable<Pair<ErrorResp, DataResp<GetAmCardInfoByAccountIDResp>>> callable = () -> {
                String token = MxSharedPreferences.getSpString(AppApplication.applicationContext, Key.Token.toString());
                ApiRequest<GetATMCardInfoByAccountIDReq> request = new ApiRequest<>(R.string.ApiGetATMCardInfoByAccountID, getATMCardInfoByAccountIDReq, token);
                return cacheOrFunc(request, r -> {
                    String url = BasePresenter.urlDate(request.urlID);
                    String jsonReq = baseModel.getJson(request.requestObj);
                    Type type = new TypeToken<DataResp<GetAmCardInfoByAccountIDResp>>() {
                    }.getType();
                    return baseModel.doPost2DefaultResponse(url, jsonReq, request.token, type);
                });
            };
            return deferredManager.when(callable);
        }

        public Promise<Pair<ErrorResp, DataResp<CreateMemberDepositLogZaloPayResp>>, Throwable, Void> ApiCreateMemberDepositLogZaloPay(CreateMemberDepositLogZaloPayReq createMemberDepositLogZaloPayReq) {
            final Callable<Pair<ErrorResp, DataResp<CreateMemberDepositLogZaloPayResp>>> callable = () -> {
                String token = MxSharedPreferences.getSpString(AppApplication.applicationContext, Key.Token.toString());
                ApiRequest<CreateMemberDepositLogZaloPayReq> request = new ApiRequest<>(R.string.ApiCreateMemberDepositLogZaloPay, createMemberDepositLogZaloPayReq, token);
                return cacheOrFunc(request, r -> {
                    String url = BasePresenter.urlDate(request.urlID);
                    String jsonReq = baseModel.getJson(request.requestObj);
                    Type type = new TypeToken<DataResp<CreateMemberDepositLogZaloPayResp>>() {
                    }.getType();
                    return baseModel.doPost2DefaultResponse(url, jsonReq, request.token, type);
                });
            };
            return deferredManager.when(callable);
        }

        /**
         * This parses into GetMemberDepositLogAccountBookResp, the same response type as
         * ApiCreateMemberDepositLog, though it posts to the UnionPay resource.
         */
        public Promise<Pair<ErrorResp, DataResp<GetMemberDepositLogAccountBookResp>>, Throwable, Void> ApiCreateMemberDepositLogUnionPay(CreateMemberDepositLogUnionPayReq createMemberDepositLogUnionPayReq) {
            final Callable<Pair<ErrorResp, DataResp<GetMemberDepositLogAccountBookResp>>> callable = () -> {
                String token = MxSharedPreferences.getSpString(AppApplication.applicationContext, Key.Token.toString());
                ApiRequest<CreateMemberDepositLogUnionPayReq> request = new ApiRequest<>(R.string.ApiCreateMemberDepositLogUnionPay, createMemberDepositLogUnionPayReq, token);
                return cacheOrFunc(request, r -> {
                    String url = BasePresenter.urlDate(request.urlID);
                    String jsonReq = baseModel.getJson(request.requestObj);
                    Type type = new TypeToken<DataResp<GetMemberDepositLogAccountBookResp>>() {
                    }.getType();
                    return baseModel.doPost2DefaultResponse(url, jsonReq, request.token, type);
                });
            };
            return deferredManager.when(callable);
        }

        /**
         * This resolves to a Boolean telling callers whether the new deposit flow applies. The
         * server decides it from the token alone.
         */
        public Promise<Pair<ErrorResp, DataResp<Boolean>>, Throwable, Void> ApiGetIsNewDeposit() {
            final Callable<Pair<ErrorResp, DataResp<Boolean>>> callable = () -> {
                String token = MxSharedPreferences.getSpString(AppApplication.applicationContext, Key.Token.toString());
                ApiRequest<String> request = new ApiRequest<>(R.string.ApiGetIsNewDeposit, null, token);
                return cacheOrFunc(request, r -> {
                    String url = BasePresenter.urlDate(request.urlID);
                    String jsonReq = baseModel.getJson(request.requestObj);
                    Type type = new TypeToken<DataResp<Boolean>>() {
                    }.getType();
                    return baseModel.doPost2DefaultResponse(url, jsonReq, request.token, type);
                });
            };
            return deferredManager.when(callable);
        }

        public Promise<Pair<ErrorResp, DataResp<List<MemberGlobalDepositSettingBonusResp>>>, Throwable, Void> ApiGetMemberGlobalDepositSettingBonus() {
            final Callable<Pair<ErrorResp, DataResp<List<MemberGlobalDepositSettingBonusResp>>>> callable = () -> {
                String token = MxSharedPreferences.getSpString(AppApplication.applicationContext, Key.Token.toString());
                ApiRequest<String> request = new ApiRequest<>(R.string.ApiGetMemberGlobalDepositSettingBonus, null, token);
                return cacheOrFunc(request, r -> {
                    String url = BasePresenter.urlDate(request.urlID);
                    String jsonReq = baseModel.getJson(request.requestObj);
                    Type type = new TypeToken<DataResp<List<MemberGlobalDepositSettingBonusResp>>>() {
                    }.getType();
                    return baseModel.doPost2DefaultResponse(url, jsonReq, request.token, type);
                });
            };
            return deferredManager.when(callable);
        }

        public Promise<Pair<ErrorResp, DataResp<GetMemberDepositInfoByAccountIDResp>>, Throwable, Void> ApiGetMemberDepositInfoByAccountID() {
            final Callable<Pair<ErrorResp, DataResp<GetMemberDepositInfoByAccountIDResp>>> callable = () -> {
                String token = MxSharedPreferences.getSpString(AppApplication.applicationContext, Key.Token.toString());
                ApiRequest<String> request = new ApiRequest<>(R.string.ApiGetMemberDepositInfoByAccountID, null, token);
                return cacheOrFunc(request, r -> {
                    String url = BasePresenter.urlDate(request.urlID);
                    String jsonReq = baseModel.getJson(request.requestObj);
                    Type type = new TypeToken<DataResp<GetMemberDepositInfoByAccountIDResp>>() {
                    }.getType();
                    return baseModel.doPost2DefaultResponse(url, jsonReq, request.token, type);
                });
            };
            return deferredManager.when(callable);
        }

        /**
         * The Ail spelling in this method, its string resource and its response class must match
         * each other exactly. Correcting one name alone breaks compilation or the resource lookup.
         */
        public Promise<Pair<ErrorResp, DataResp<GetMemberDepositLogAilPayToBankCardByAccountIDResp>>, Throwable, Void> ApiGetMemberDepositLogAilPayToBankCardByAccountID() {
            final Callable<Pair<ErrorResp, DataResp<GetMemberDepositLogAilPayToBankCardByAccountIDResp>>> callable = () -> {
                String token = MxSharedPreferences.getSpString(AppApplication.applicationContext, Key.Token.toString());
                ApiRequest<String> request = new ApiRequest<>(R.string.ApiGetMemberDepositLogAilPayToBankCardByAccountID, null, token);
                return cacheOrFunc(request, r -> {
                    String url = BasePresenter.urlDate(request.urlID);
                    String jsonReq = baseModel.getJson(request.requestObj);
                    Type type = new TypeToken<DataResp<GetMemberDepositLogAilPayToBankCardByAccountIDResp>>() {
                    }.getType();
                    return baseModel.doPost2DefaultResponse(url, jsonReq, request.token, type);
                });
            };
            return deferredManager.when(callable);
        }

        /**
         * This shares its response type SuccessGetOnlinePayLogResp with ApiCreateOnlinePayLog, so
         * both can feed the same handler.
         */
        public Promise<Pair<ErrorResp, DataResp<SuccessGetOnlinePayLogResp>>, Throwable, Void> ApiGetMemberDepositLogOnlinePayByAccountID(GetMemberDepositLogOnlinePayByAccountIDReq getMemberDepositLogOnlinePayByAccountIDReq) {
            final Callable<Pair<ErrorResp, DataResp<SuccessGetOnlinePayLogResp>>> callable = () -> {
                String token = MxSharedPreferences.getSpString(AppApplication.applicationContext, Key.Token.toString());
                ApiRequest<GetMemberDepositLogOnlinePayByAccountIDReq> request = new ApiRequest<>(R.string.ApiGetMemberDepositLogOnlinePayByAccountID, getMemberDepositLogOnlinePayByAccountIDReq, token);
                return cacheOrFunc(request, r -> {
                    String url = BasePresenter.urlDate(request.urlID);
                    String jsonReq = baseModel.getJson(request.requestObj);
                    Type type = new TypeToken<DataResp<SuccessGetOnlinePayLogResp>>() {
                    }.getType();
                    return baseModel.doPost2DefaultResponse(url, jsonReq, request.token, type);
                });
            };
            return deferredManager.when(callable);
        }

        /**
         * This creates an online-pay log and gets back the same payload shape that the query
         * endpoint above returns.
         */
        public Promise<Pair<ErrorResp, DataResp<SuccessGetOnlinePayLogResp>>, Throwable, Void> ApiCreateOnlinePayLog(CreateOnlinePayLogReq createOnlinePayLogReq) {
            final Callable<Pair<ErrorResp, DataResp<SuccessGetOnlinePayLogResp>>> callable = () -> {
                String token = MxSharedPreferences.getSpString(AppApplication.applicationContext, Key.Token.toString());
                ApiRequest<CreateOnlinePayLogReq> request = new ApiRequest<>(R.string.ApiCreateOnlinePayLog, createOnlinePayLogReq, token);
                return cacheOrFunc(request, r -> {
                    String url = BasePresenter.urlDate(request.urlID);
                    String jsonReq = baseModel.getJson(request.requestObj);
                    Type type = new TypeToken<DataResp<SuccessGetOnlinePayLogResp>>() {
                    }.getType();
                    return baseModel.doPost2DefaultResponse(url, jsonReq, request.token, type);
                });
            };
            return deferredManager.when(callable);
        }
    }

}
