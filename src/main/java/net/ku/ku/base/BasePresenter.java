/*
 * Defines the presenter base and its API call groups. Each group is a static nested class that
 * holds a BaseModel and a jdeferred DeferredManager running on the JobManager executor. A call
 * method wraps its work in a Callable that, when run, reads the stored token, wraps the body in an
 * ApiRequest keyed by a string resource ID and hands it to cacheOrFunc. cacheOrFunc throttles
 * duplicates, waits out a running auto login and lets doCacheOrFunc choose between a stored
 * response and the network. All its keys are tagged with the lowercased RealAccount preference, so
 * saved login state shapes every request. URLs come from urlDate, which joins the saved Api base,
 * the resource path and a time stamp. Failures surface as ApiResponseParseException, and sign-in
 * and registration write the new token and account back to preferences.
 */
package net.ku.ku.base;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

import androidx.core.util.Pair;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import net.ku.ku.AppApplication;
import net.ku.ku.R;
import net.ku.ku.activity.main.KuCache;
import net.ku.ku.data.api.request.BankCodeInfoListReq;
import net.ku.ku.data.api.request.BaseReq;
import net.ku.ku.data.api.request.BonusReq;
import net.ku.ku.data.api.request.BulletinLoginReq;
import net.ku.ku.data.api.request.BulletinReq;
import net.ku.ku.data.api.request.CheckAccountReq;
import net.ku.ku.data.api.request.CheckAllowNewServiceCenterCallbackReq;
import net.ku.ku.data.api.request.CheckCaptchaReq;
import net.ku.ku.data.api.request.CheckCellPhoneIsExistReq;
import net.ku.ku.data.api.request.CheckCellPhoneIsVerifiedOrOverLimitReq;
import net.ku.ku.data.api.request.CheckCellPhoneIsVerifiedOrOverLimitResp;
import net.ku.ku.data.api.request.CheckCryptoCurrencyRateReq;
import net.ku.ku.data.api.request.CheckDepositRecordDetailExistReq;
import net.ku.ku.data.api.request.CheckDisposableServiceCallBackReturnCaptchaCodeReq;
import net.ku.ku.data.api.request.CheckExistTransactionRecordsReq;
import net.ku.ku.data.api.request.CheckIdentityExistReq;
import net.ku.ku.data.api.request.CheckIsForcedToVerifyReq;
import net.ku.ku.data.api.request.CheckMemberFundTransferAccountReq;
import net.ku.ku.data.api.request.CheckNeedAdditionallyAttachFileReq;
import net.ku.ku.data.api.request.CheckPlatformTransactionMaintainSettingEnableReq;
import net.ku.ku.data.api.request.CheckProtectCodeCellPhoneOverLimitReq;
import net.ku.ku.data.api.request.CheckProtectCodeServiceCallBackReturnCaptchaCodeReq;
import net.ku.ku.data.api.request.CheckPwdAndWithdrawalPWDReq;
import net.ku.ku.data.api.request.CheckServiceCallBackReturnCaptchaCodeReq;
import net.ku.ku.data.api.request.CheckSliderCaptchaReq;
import net.ku.ku.data.api.request.CheckSurchargeAndIsOverWithdrawalAmountReq;
import net.ku.ku.data.api.request.CheckSurchargeAndIsOverWithdrawalCryptoAmountReq;
import net.ku.ku.data.api.request.CheckTodaySendCountWithIPAddressReq;
import net.ku.ku.data.api.request.CreateCallbackReq;
import net.ku.ku.data.api.request.CreateCardPayLogReq;
import net.ku.ku.data.api.request.CreateComplaintReq;
import net.ku.ku.data.api.request.CreateMemberDWAliPayInfoReq;
import net.ku.ku.data.api.request.CreateMemberDepositLogAliPayReq;
import net.ku.ku.data.api.request.CreateMemberDepositLogRebateReq;
import net.ku.ku.data.api.request.CreateMemberDepositLogReq;
import net.ku.ku.data.api.request.CreateMemberDepositLogUnionPayReq;
import net.ku.ku.data.api.request.CreateMemberDepositLogZaloPayReq;
import net.ku.ku.data.api.request.CreateMemberFundTransferLogReq;
import net.ku.ku.data.api.request.CreateMemberWithdrawalBankInfoReq;
import net.ku.ku.data.api.request.CreateMemberWithdrawalCryptoInfoReq;
import net.ku.ku.data.api.request.CreateMemberWithdrawalLogAccountBookReq;
import net.ku.ku.data.api.request.CreateMemberWithdrawalLogDigiPayReq;
import net.ku.ku.data.api.request.CreateMemberWithdrawalLogRCoinReq;
import net.ku.ku.data.api.request.CreateMemberWithdrawalLogRebateReq;
import net.ku.ku.data.api.request.CreateMemberWithdrawalRCoinInfoReq;
import net.ku.ku.data.api.request.CreateMessageReq;
import net.ku.ku.data.api.request.CreateOnlinePayLogReq;
import net.ku.ku.data.api.request.CreateOrderReq;
import net.ku.ku.data.api.request.DeleteMemberFundTransferAccountListReq;
import net.ku.ku.data.api.request.DeleteMemberWithdrawalBankInfoReq;
import net.ku.ku.data.api.request.DeleteMemberWithdrawalCryptoInfoReq;
import net.ku.ku.data.api.request.GetATMCardInfoByAccountIDReq;
import net.ku.ku.data.api.request.GetBalanceReq;
import net.ku.ku.data.api.request.GetBranchInfoByBankBranchIDReq;
import net.ku.ku.data.api.request.GetBranchInfoReq;
import net.ku.ku.data.api.request.GetCryptoCurrencyRateReq;
import net.ku.ku.data.api.request.GetForwardGameInfoReq;
import net.ku.ku.data.api.request.GetForwardGameUrlReq;
import net.ku.ku.data.api.request.GetForwardLobbyGameUrlReq;
import net.ku.ku.data.api.request.GetForwardTSOnliveUrlReq;
import net.ku.ku.data.api.request.GetGameListReq;
import net.ku.ku.data.api.request.GetImageDataReq;
import net.ku.ku.data.api.request.GetMemberDepositLogAccountBookReq;
import net.ku.ku.data.api.request.GetMemberDepositLogOnlinePayByAccountIDReq;
import net.ku.ku.data.api.request.GetMemberDepositLogRebateByTransactionNumberReq;
import net.ku.ku.data.api.request.GetMemberDepositLogWeixinReq;
import net.ku.ku.data.api.request.GetMemberPersonalSettingReq;
import net.ku.ku.data.api.request.GetMemberWithdrawalLogRebateByTransactionNumberReq;
import net.ku.ku.data.api.request.GetMessageByAccountIDWithDeleteReq;
import net.ku.ku.data.api.request.GetOrderReq;
import net.ku.ku.data.api.request.GetPersonalMessageReq;
import net.ku.ku.data.api.request.GetPlatformTransactionLogReq;
import net.ku.ku.data.api.request.GetSliderCaptchaImageReq;
import net.ku.ku.data.api.request.GetVerifyModeReq;
import net.ku.ku.data.api.request.MemberAdditionallyVerifyUploadReq;
import net.ku.ku.data.api.request.MemberIndexCheckVerifyStatusReq;
import net.ku.ku.data.api.request.MemberSignInReq;
import net.ku.ku.data.api.request.PlatformTransferReq;
import net.ku.ku.data.api.request.QueryWithdrawalSurchargeReq;
import net.ku.ku.data.api.request.RegisterMemberAdditionallyReq;
import net.ku.ku.data.api.request.RegisterMemberReq;
import net.ku.ku.data.api.request.ResetOTPReq;
import net.ku.ku.data.api.request.SetProtectCodeReq;
import net.ku.ku.data.api.request.TradeReq;
import net.ku.ku.data.api.request.TransferGamesAllPointToMainReq;
import net.ku.ku.data.api.request.UpdateAccountInfoReq;
import net.ku.ku.data.api.request.UpdateCaptchaTextReq;
import net.ku.ku.data.api.request.UpdateForgetPwdReq;
import net.ku.ku.data.api.request.UpdateIDNumberReq;
import net.ku.ku.data.api.request.UpdateLoginOTPReq;
import net.ku.ku.data.api.request.UpdateMemberContactInfoReq;
import net.ku.ku.data.api.request.UpdateMemberDepositLogCancelReq;
import net.ku.ku.data.api.request.UpdateMemberIndexIDVerifiedReq;
import net.ku.ku.data.api.request.UpdateMemberInfoAttachFileUrlReq;
import net.ku.ku.data.api.request.UpdateMemberInfoCellPhoneVerifiedReq;
import net.ku.ku.data.api.request.UpdateMemberPWDReq;
import net.ku.ku.data.api.request.UpdateMemberWalletReq;
import net.ku.ku.data.api.request.UpdateMemberWithdrawalBankInfoPayeeCardNoReq;
import net.ku.ku.data.api.request.UpdateMemberWithdrawalLogAccountBookDealTypeCancelReq;
import net.ku.ku.data.api.request.UpdateMemberWithdrawalLogDigitalPaymentDealTypeCancelReq;
import net.ku.ku.data.api.request.UpdateMemberWithdrawalLogRCoinDealTypeCancelReq;
import net.ku.ku.data.api.request.UpdateMemberWithdrawalLogRebateDealTypeCancelReq;
import net.ku.ku.data.api.request.UpdateOTPReq;
import net.ku.ku.data.api.request.UpdateRebatePayerAccountNameReq;
import net.ku.ku.data.api.request.UpdateSelectedAccountNumberReq;
import net.ku.ku.data.api.request.UpdateSelectedPhoneNumberReq;
import net.ku.ku.data.api.request.UploadFilesReq;
import net.ku.ku.data.api.request.VerifyAccountIDIsExistReq;
import net.ku.ku.data.api.request.VerifyBankAccountExistReq;
import net.ku.ku.data.api.request.VerifyBankCardNoExistReq;
import net.ku.ku.data.api.request.VerifyCaptchaForgetPwdReq;
import net.ku.ku.data.api.request.VerifyCaptchaProtectCodeReq;
import net.ku.ku.data.api.request.VerifyCaptchaRegisterReq;
import net.ku.ku.data.api.request.VerifyCaptchaReq;
import net.ku.ku.data.api.request.VerifyCryptoCurrencyWalletExistReq;
import net.ku.ku.data.api.request.VerifyIdentityInRegisterAdditionallyReq;
import net.ku.ku.data.api.request.VerifyIdentityReq;
import net.ku.ku.data.api.request.VerifyLobbyProtectCodeReq;
import net.ku.ku.data.api.request.VerifyLobbyProtectCypherReq;
import net.ku.ku.data.api.request.VerifyWithdrawPwdReq;
import net.ku.ku.data.api.request.WarmupReq;
import net.ku.ku.data.api.response.BankCodeInfoListResp;
import net.ku.ku.data.api.response.BlackListResp;
import net.ku.ku.data.api.response.BonusResp;
import net.ku.ku.data.api.response.BulletinResp;
import net.ku.ku.data.api.response.CheckClientIPAddressIsAllowAccessResp;
import net.ku.ku.data.api.response.CheckCryptoCurrencyRateResp;
import net.ku.ku.data.api.response.CheckDepositRecordDetailExistResp;
import net.ku.ku.data.api.response.CheckExistTransactionRecordsResp;
import net.ku.ku.data.api.response.CheckIdentityExistResp;
import net.ku.ku.data.api.response.CheckIsForcedToVerifyResp;
import net.ku.ku.data.api.response.CheckProtectCodeCellPhoneOverLimitResp;
import net.ku.ku.data.api.response.CheckQRCodeOrderReq;
import net.ku.ku.data.api.response.CheckSurchargeAndIsOverWithdrawalAmountResp;
import net.ku.ku.data.api.response.CheckSurchargeAndIsOverWithdrawalCryptoAmountResp;
import net.ku.ku.data.api.response.CreateCallbackResp;
import net.ku.ku.data.api.response.CreateCardPayLogResp;
import net.ku.ku.data.api.response.CreateComplaintResp;
import net.ku.ku.data.api.response.CreateMemberDepositLogAliPAyResp;
import net.ku.ku.data.api.response.CreateMemberDepositLogRebateResp;
import net.ku.ku.data.api.response.CreateMemberDepositLogResp;
import net.ku.ku.data.api.response.CreateMemberDepositLogZaloPayResp;
import net.ku.ku.data.api.response.CreateMemberWithdrawalBankInfoResp;
import net.ku.ku.data.api.response.CreateMemberWithdrawalLogAccountBookResp;
import net.ku.ku.data.api.response.CreateMemberWithdrawalLogRebateResp;
import net.ku.ku.data.api.response.DataMessageResp;
import net.ku.ku.data.api.response.DataResp;
import net.ku.ku.data.api.response.DeleteMemberWithdrawalBankInfoResp;
import net.ku.ku.data.api.response.ErrorResp;
import net.ku.ku.data.api.response.GetAllPlatformAccessRuleResp;
import net.ku.ku.data.api.response.GetAmCardInfoByAccountIDResp;
import net.ku.ku.data.api.response.GetAmountDisplayMemberGlobalDepositSettingResp;
import net.ku.ku.data.api.response.GetAnchorBalanceResp;
import net.ku.ku.data.api.response.GetBalanceResp;
import net.ku.ku.data.api.response.GetBankAccountLengthSettingResp;
import net.ku.ku.data.api.response.GetBankAccountVerifySettingResp;
import net.ku.ku.data.api.response.GetBranchInfoResp;
import net.ku.ku.data.api.response.GetCompetenceAppConfigImmediatelyResp;
import net.ku.ku.data.api.response.GetCompetenceAppConfigResp;
import net.ku.ku.data.api.response.GetCryptoCurrencyRateResp;
import net.ku.ku.data.api.response.GetCryptoCurrencyWalletSettingResp;
import net.ku.ku.data.api.response.GetCustomerServiceStatusSettingResp;
import net.ku.ku.data.api.response.GetDepositBankModeResp;
import net.ku.ku.data.api.response.GetDepositBounsSettingAllResp;
import net.ku.ku.data.api.response.GetDigitalPlatformListResp;
import net.ku.ku.data.api.response.GetEnableBEAccountListResp;
import net.ku.ku.data.api.response.GetForwardGameUrlResp;
import net.ku.ku.data.api.response.GetForwardLobbyGameUrlResp;
import net.ku.ku.data.api.response.GetGameEventDataListResp;
import net.ku.ku.data.api.response.GetGameListResp;
import net.ku.ku.data.api.response.GetGiftEventSettingByAccountIDResp;
import net.ku.ku.data.api.response.GetImageDataResp;
import net.ku.ku.data.api.response.GetInstantTransferBankRuleResp;
import net.ku.ku.data.api.response.GetInstantTransferSettingResp;
import net.ku.ku.data.api.response.GetLoggedInInfoResp;
import net.ku.ku.data.api.response.GetMemberCellPhoneByAccountIDResp;
import net.ku.ku.data.api.response.GetMemberCenterSwitchResp;
import net.ku.ku.data.api.response.GetMemberDWAliPayInfoByAccountIDResp;
import net.ku.ku.data.api.response.GetMemberDepositDeleteTimesInfoResp;
import net.ku.ku.data.api.response.GetMemberDepositInfoByAccountIDResp;
import net.ku.ku.data.api.response.GetMemberDepositInfoResp;
import net.ku.ku.data.api.response.GetMemberDepositLogAccountBookResp;
import net.ku.ku.data.api.response.GetMemberDepositLogAilPayToBankCardByAccountIDResp;
import net.ku.ku.data.api.response.GetMemberDepositLogAliPayByAccountIDResp;
import net.ku.ku.data.api.response.GetMemberDepositLogRebateByTransactionNumberResp;
import net.ku.ku.data.api.response.GetMemberDepositLogRebateResp;
import net.ku.ku.data.api.response.GetMemberDepositLogWeixinResp;
import net.ku.ku.data.api.response.GetMemberFrontendInfoResp;
import net.ku.ku.data.api.response.GetMemberFundTransferAccountListByAccountIDResp;
import net.ku.ku.data.api.response.GetMemberFundTransferLogSummaryResp;
import net.ku.ku.data.api.response.GetMemberFundTransferOutSettingResp;
import net.ku.ku.data.api.response.GetMemberGlobalWithdrawalLevelSettingRespKt;
import net.ku.ku.data.api.response.GetMemberInfoByDepositVerifyResp;
import net.ku.ku.data.api.response.GetMemberIsUseWithdrawalPWDResp;
import net.ku.ku.data.api.response.GetMemberPersonalSettingResp;
import net.ku.ku.data.api.response.GetMemberPlatfromTransferSwitchResp;
import net.ku.ku.data.api.response.GetMemberTransferVerifySettingResp;
import net.ku.ku.data.api.response.GetMemberWithdrawalCryptoInfoByAccountIDResp;
import net.ku.ku.data.api.response.GetMemberWithdrawalCryptoLimitSurchargeSettingResp;
import net.ku.ku.data.api.response.GetMemberWithdrawalLimitSurchargeSettingResp;
import net.ku.ku.data.api.response.GetMemberWithdrawalLogRebateByTransactionNumberResp;
import net.ku.ku.data.api.response.GetMemberWithdrawalLogRebateResp;
import net.ku.ku.data.api.response.GetMemberWithdrawalSwitchResp;
import net.ku.ku.data.api.response.GetNotifyMessageUnreadCountResp;
import net.ku.ku.data.api.response.GetOnlineCSQQNumberResp;
import net.ku.ku.data.api.response.GetPaymentResItem;
import net.ku.ku.data.api.response.GetPaywayAutoMessageSettingResp;
import net.ku.ku.data.api.response.GetPersonalMessageResp;
import net.ku.ku.data.api.response.GetPlatformCinemaAccessSettingGetAllResp;
import net.ku.ku.data.api.response.GetPlatformEntranceTypeEnableResp;
import net.ku.ku.data.api.response.GetPlatformMaintainSettingNowResp;
import net.ku.ku.data.api.response.GetPlatformTransferGamesStatusResp;
import net.ku.ku.data.api.response.GetPlatformTransferMainSettingResp;
import net.ku.ku.data.api.response.GetPlatformTransferSettingByGameAccountIDResp;
import net.ku.ku.data.api.response.GetRebateDepositSettingResp;
import net.ku.ku.data.api.response.GetRebateWithdrawalSettingResp;
import net.ku.ku.data.api.response.GetRegisterMemberAdditionallyStatusResp;
import net.ku.ku.data.api.response.GetShowDrawPageCategoryResp;
import net.ku.ku.data.api.response.GetSliderCaptchaImageResp;
import net.ku.ku.data.api.response.GetTransactionRecordUploadSettingResp;
import net.ku.ku.data.api.response.GetWithdrawalGasFeeSettingResp;
import net.ku.ku.data.api.response.MemberAdditionallyVerifyUploadResp;
import net.ku.ku.data.api.response.MemberCashFlowLimitResp;
import net.ku.ku.data.api.response.MemberGlobalDepositSettingBonusResp;
import net.ku.ku.data.api.response.MemberIndexVerifyPassResp;
import net.ku.ku.data.api.response.MemberSignInResp;
import net.ku.ku.data.api.response.MemberSignOutResp;
import net.ku.ku.data.api.response.OrderResp;
import net.ku.ku.data.api.response.PlatformTransferResp;
import net.ku.ku.data.api.response.RegisterMemberAdditionallyResp;
import net.ku.ku.data.api.response.RegisterMemberResp;
import net.ku.ku.data.api.response.SetProtectCodeResp;
import net.ku.ku.data.api.response.SuccessGetOnlinePayLogResp;
import net.ku.ku.data.api.response.TradeRespKt;
import net.ku.ku.data.api.response.TransactionLogResp;
import net.ku.ku.data.api.response.TransferGamesListResp;
import net.ku.ku.data.api.response.UpdateMemberIndexIDVerifiedResp;
import net.ku.ku.data.api.response.UpdateMessageStatusResp;
import net.ku.ku.data.api.response.UploadFilesResp;
import net.ku.ku.data.api.response.VerifyAccountIDIsExistResp;
import net.ku.ku.data.api.response.VerifyBankAccountExistResp;
import net.ku.ku.data.api.response.VerifyCaptchaForgetPwdResp;
import net.ku.ku.data.api.response.VerifyCaptchaMemberTransferReq;
import net.ku.ku.data.api.response.VerifyIdentityResp;
import net.ku.ku.data.api.response.VerifyWithdrawPwdResp;
import net.ku.ku.data.api.response.WithdrawalBankInfoResp;
import net.ku.ku.data.bean.MessageStatus;
import net.ku.ku.exception.ApiResponseParseException;
import net.ku.ku.module.common.jobScheduler.JobManager;
import net.ku.ku.module.lg.data.GetForwardGameInfoResp;
import net.ku.ku.network.ApiRequest;
import net.ku.ku.network.AutoLoginLock;
import net.ku.ku.service.newrs.KURs;
import net.ku.ku.util.LogUtil;
import net.ku.ku.util.MeasureUtil;
import net.ku.ku.util.MxIOKt;
import net.ku.ku.util.MxSharedPreferences;
import net.ku.ku.util.Report;
import net.ku.ku.util.common.Function1;
import net.ku.ku.util.okhttp.HttpLoggingInterceptor;
import net.ku.ku.util.okhttp.MxOkHttp;
import net.ku.ku.util.speed.SpeedHelper;
import net.ku.ku.util.speed.SpeedTask;
import net.ku.ku.util.speed.SpeedTaskException;
import net.ku.ku.value.Config;
import net.ku.ku.value.Constant;
import net.ku.ku.value.Key;
import net.ku.ku.value.StatusCode;

import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import org.jdeferred2.DeferredCallable;
import org.jdeferred2.DeferredManager;
import org.jdeferred2.DonePipe;
import org.jdeferred2.Promise;
import org.jdeferred2.impl.DefaultDeferredManager;
import org.jdeferred2.impl.DeferredObject;

/**
 * Base for presenters. Each instance gets its own BaseModel, created with the presenter.
 * Groups the endpoint calls into nested classes that share one BaseModel. Each call returns a
 * jdeferred Promise that resolves to a Pair of ErrorResp and the typed response.
 */
public abstract class BasePresenter implements BaseContract.Presenter {

    /**
     * Context given to the constructor. The context-only constructor also casts it to the view,
     * which throws ClassCastException unless the object implements BaseContract.View.
     */
    public Context context;

    /**
     * Base API address. One constructor receives it directly and the other reads it once from the
     * Api preference. The static URL helpers ignore this field and reread the preference on every
     * request.
     */
    public String api;
    /**
     * Created during field initialization, before either constructor body runs, so all the groups
     * built in the constructors can share this one model.
     */
    public BaseModel baseModel = new BaseModel();

    /**
     * Second model, built in each constructor over MxOkHttp.INSTANCE.getClientByLong(). Uploads,
     * member sign-in, the game point transfers and, in the context-only constructor, the game
     * group post through it instead of baseModel.
     */
    public BaseModel baseModel4TP;
    /**
     * Filled only by the context-only constructor. With the api-string constructor it stays null.
     */
    public BaseContract.View baseView;

    /**
     * Call groups filled in by the constructors. Each receives the model it posts through, and the
     * groups that write a language code into request bodies also receive languageCode.
     */
    protected ApiCommon apiCommon;
    protected ApiUpload apiUpload;
    protected ApiMemberInfo apiMemberInfo;
    protected ApiMemberBonusRecords apiMemberBonusRecords;
    protected ApiWithdrawal apiWithdrawal;
    protected ApiDeposit apiDeposit;
    protected ApiCustomer apiCustomer;
    protected ApiAnnouncement apiAnnouncement;
    protected ApiAuthorize apiAuthorize;

    /**
     * Holds both models: its lookups and setting update post through baseModel, while its transfer
     * calls post through baseModel4TP.
     */
    protected ApiPlatformTransfer apiPlatformTransfer;

    protected ApiGame apiGame;
    protected ApiEvents apiEvents;
    protected ApiMessage apiMessage;
    protected ApiTransactionRecords apiTransactionRecords;
    protected ApiMemberTransfer apiMemberTransfer;
    protected ApiPolling apiPolling;
    protected ApiVerify apiVerify;

    /**
     * Singleton obtained with the application context in both constructors.
     */
    private KURs mKURs;

    /**
     * Read once from the LanguageCode string resource. The groups copy it into final fields, so
     * each keeps the value it was built with for its whole life.
     */
    private String languageCode;

    /**
     * Bound to the main looper when the presenter is created, so runOnMainThread reaches the UI
     * thread from whatever thread calls it.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Builds a presenter for an explicit API base and binds no view. languageCode must be read
     * before ApiAuthorize, ApiCustomer, ApiMemberInfo and ApiVerify are created, because they copy
     * it. Here apiGame is built on baseModel, whereas the context-only constructor builds it on
     * baseModel4TP.
     */
    public BasePresenter(Context context, String api) {
        this.context = context;
        this.api = api;

        // The singleton receives the application context, not this presenter's own context object.
        mKURs = KURs.getInstance(this.context.getApplicationContext());

        // Each presenter instance gets its own second model over the client returned by
        // getClientByLong().
        baseModel4TP = new BaseModel(MxOkHttp.INSTANCE.getClientByLong());

        languageCode = context.getString(R.string.LanguageCode);

        // The groups need languageCode and both models to exist first; their order relative to
        // each other has no other effect.
        apiAnnouncement = new ApiAnnouncement(baseModel);
        apiDeposit = new ApiDeposit(baseModel);
        apiAuthorize = new ApiAuthorize(baseModel, languageCode, baseModel4TP);
        apiGame = new ApiGame(baseModel);
        apiPlatformTransfer = new ApiPlatformTransfer(baseModel, baseModel4TP);
        apiCustomer = new ApiCustomer(baseModel, languageCode);
        apiMemberInfo = new ApiMemberInfo(baseModel, languageCode);
        apiMemberBonusRecords = new ApiMemberBonusRecords(baseModel);
        apiEvents = new ApiEvents(baseModel);
        apiMemberTransfer = new ApiMemberTransfer(baseModel);
        apiMessage = new ApiMessage(baseModel);
        apiCommon = new ApiCommon(baseModel);
        apiWithdrawal = new ApiWithdrawal(baseModel);
        apiTransactionRecords = new ApiTransactionRecords(baseModel);
        apiUpload = new ApiUpload(baseModel4TP);
        apiVerify = new ApiVerify(baseModel, languageCode);

    }

    /**
     * Builds a presenter whose view is the context itself and whose API base is the saved Api
     * preference. The cast comes first, so a context that does not implement BaseContract.View
     * fails before anything else is set up. apiGame here is built on baseModel4TP.
     */
    public BasePresenter(Context context) {
        this.context = context;

        this.baseView = (BaseContract.View) this.context;

        // Read once. A later change to the preference does not update this field, but requests
        // still pick the change up because urlDate and urlNoDate reread it.
        api = MxSharedPreferences.getSpString(context, Key.Api.toString());

        mKURs = KURs.getInstance(this.context.getApplicationContext());

        baseModel4TP = new BaseModel(MxOkHttp.INSTANCE.getClientByLong());

        languageCode = context.getString(R.string.LanguageCode);

        apiAnnouncement = new ApiAnnouncement(baseModel);
        apiDeposit = new ApiDeposit(baseModel);
        apiAuthorize = new ApiAuthorize(baseModel, languageCode, baseModel4TP);
        apiPlatformTransfer = new ApiPlatformTransfer(baseModel, baseModel4TP);
        apiCustomer = new ApiCustomer(baseModel, languageCode);
        apiMemberInfo = new ApiMemberInfo(baseModel, languageCode);
        apiMemberBonusRecords = new ApiMemberBonusRecords(baseModel);
        apiEvents = new ApiEvents(baseModel);
        apiMemberTransfer = new ApiMemberTransfer(baseModel);
        apiMessage = new ApiMessage(baseModel);
        apiCommon = new ApiCommon(baseModel);
        apiWithdrawal = new ApiWithdrawal(baseModel);
        apiTransactionRecords = new ApiTransactionRecords(baseModel);
        apiUpload = new ApiUpload(baseModel4TP);
        // In this constructor the game calls post through baseModel4TP; the api-string constructor
        // gives them baseModel.
        apiGame = new ApiGame(baseModel4TP);
        apiVerify = new ApiVerify(baseModel, languageCode);

    }

    /**
     * Reads the token from preferences on every call, so a token saved after sign-in is seen
     * without rebuilding the presenter.
     */
    private String getToken() {
        return MxSharedPreferences.getSpString(context, Key.Token.toString());
    }

    /**
     * Passes the message and the throwable to Report.addApiFailureLog as they are.
     */
    public void sendApiFailureReport(String message, Throwable t) {
        Report.addApiFailureLog(message, t);
    }

    /**
     * Issues a GET through baseModel, with null as the second argument, and leaves the result to
     * the OkHttp callback. It bypasses cacheOrFunc, so no throttling, auto-login wait, response
     * caching or failure handling applies to it.
     */
    protected void ApiSpeedCheck(String url, okhttp3.Callback cb) {
        baseModel.get(url, null, cb);
    }

    /**
     * Posts the task to the main thread wrapped in MainThreadRunnable, which catches and reports
     * anything the task throws so the exception never reaches the looper.
     */
    protected void runOnMainThread(Runnable runnable) {
        handler.post(new MainThreadRunnable(runnable));
    }

    /**
     * Delayed variant with the delay in milliseconds: 500 runs the task about half a second after
     * posting, and 0 runs it on the next pass of the main looper.
     */
    protected void runOnMainThread(Runnable runnable, long delay) {
        handler.postDelayed(new MainThreadRunnable(runnable), delay);
    }

    /**
     * Builds the request URL at the moment the network lambda runs: the saved Api base, then the
     * text of the urlId string resource, then ?time= and the current time formatted by
     * Constant.FORMAT_DATE2. For a base B and a resource holding P, the result is B + P + ?time= +
     * the formatted time. The base is reread on every call, so a new Api preference takes effect
     * on the next request.
     */
    private static String urlDate(int urlId) {
        return MxSharedPreferences.getSpString(AppApplication.applicationContext, Key.Api.toString())
                + AppApplication.applicationContext.getString(urlId) + "?time="
                + Constant.FORMAT_DATE2.format(System.currentTimeMillis());
    }

    /**
     * Same join without the time parameter. cacheOrFunc uses it to label a failure with its
     * endpoint.
     */
    private static String urlNoDate(int urlId) {
        return MxSharedPreferences.getSpString(AppApplication.applicationContext, Key.Api.toString())
                + AppApplication.applicationContext.getString(urlId);
    }

    /**
     * Compares a caller's token with the one saved in preferences. Returns null when the given
     * token is null or equals the saved one. Otherwise it returns ErrorResp.DEF_6002 after
     * appending ', url : ' and the URL to its error message. Example: token a, saved b and url X
     * give DEF_6002 whose message ends in ', url : X'.
     */
    public static ErrorResp checkToken(String token, String url) {
        String savedToken = MxSharedPreferences.getSpString(AppApplication.applicationContext, Key.Token.toString());
        if (token != null && !token.equals(savedToken)) {
            ErrorResp resp = ErrorResp.DEF_6002;
            String message = resp.getError().getMessage() + ", url : " + url;
            resp.getError().setMessage(message);
            return resp;
        }
        return null;
    }

    /**
     * Single entry point for every JSON API request in this file. It stamps the request time, then
     * runs three guarded pre-steps: a warning for a repeat within 500 ms, a wait while an
     * identical strategy-300 request is inside its window, and a wait while an auto login runs.
     * Only then does doCacheOrFunc choose between cache and network. A failure is reported, may
     * start a speed test, and is rethrown as ApiResponseParseException. The finally step releases
     * any auto-login lock this request took.
     */
    private static <P, R> R cacheOrFunc(ApiRequest<P> request, Function1<ApiRequest<P>, R> function) {
        // Stamped before the pre-steps so the first one can compare it with the stored previous
        // request and the second can store this request with its own time.
        request.requestMilliSec = System.currentTimeMillis();
        // The throttle, lock and response-cache keys are all tagged with this lowercased
        // RealAccount value, so different accounts keep separate entries. Sign-in and registration
        // rewrite the preference, which changes the tag for every later request.
        String account = MxSharedPreferences.getSpString(AppApplication.applicationContext, Key.RealAccount.toString())
                .toLowerCase();

        // warn when the same request is sent again too soon
        beforeDoCacheOrFunc(() -> {
            // Request-side key from reqkeyVal(). Response caching in doCacheOrFunc builds its key
            // from keyVal() instead.
            String key = KuCache.getInstance().tag(account).appendTagName(request.reqkeyVal());
            if (KuCache.getInstance().isCacheExist(key)) {
                KuCache.CacheObj cacheObj = KuCache.getInstance().get(key);
                if (cacheObj != null && cacheObj.object != null) {
                    // The stored object is still the previous identical request, because the next
                    // step has not yet stored this one. Example: a previous requestMilliSec of
                    // 10000 and a current one of 10300 give diff 300, which is at most 500, so a
                    // warning naming the API is logged. The request is not held back here.
                    long diff = request.requestMilliSec - ((ApiRequest) cacheObj.object).requestMilliSec;
                    if (diff <= 500L) {
                        String apiName = AppApplication.applicationContext.getString(request.urlID);
                        Constant.LOGGER.warn("ApiRequestTooFast:{} diffTime:{}", apiName, diff);
                    }
                }
            }
        });

        // wait until the previous identical request has left its cache window
        beforeDoCacheOrFunc(() -> {
            String key = KuCache.getInstance().tag(account).appendTagName(request.reqkeyVal());
            // Loops until this request has been stored in the slot. Each pass either waits out a
            // duplicate and rereads, or stores this request and returns.
            while (true) {
                KuCache.CacheObj cacheObj;
                // The class-wide lock makes reading the slot and claiming an empty one a single
                // step, so when two identical requests arrive together only one of them finds the
                // slot empty.
                synchronized (BasePresenter.class) {
                    cacheObj = KuCache.getInstance().get(key);
                    Constant.LOGGER.debug("reqKey:{} hasObj:{}", key, cacheObj.hasObj());
                    if (!cacheObj.hasObj()) {
                        // Claims the empty slot at once so a concurrent duplicate sees this
                        // request.
                        KuCache.getInstance().put(key, request);
                    }
                }
                // cacheObj is the entry read under the lock. It can be another thread's request,
                // an older request, or an empty entry that this thread has just replaced.
                if (cacheObj.hasObj()) {
                    long elapsed = System.currentTimeMillis() - cacheObj.updateTime;
                    Constant.LOGGER.debug("cache time:{} key:{}", elapsed, key);
                    // Holds back only strategy-300 requests, and only while elapsed is above zero
                    // and at most cacheExpireMilliSec. Example: a window of 1500 and elapsed 400
                    // give waitMillis 1100; after sleeping, the loop reads the slot again. Elapsed
                    // 0, elapsed past the window, or any other strategy falls through, and this
                    // request takes the slot.
                    if (elapsed > 0L && elapsed <= request.cacheExpireMilliSec && 300 == request.strategy) {
                        long waitMillis = request.cacheExpireMilliSec - elapsed;
                        Constant.LOGGER.debug("Too fast with pre exe, wait {} millis", waitMillis);
                        // A sign-in that has to wait is reported as a repeated call. The trace
                        // captured on the request is flattened into Class.method(line) pieces,
                        // logged as a warning, sent as an API failure report and written to the
                        // member error log.
                        if (request.requestObj instanceof MemberSignInReq) {
                            Throwable trace = ((MemberSignInReq) request.requestObj).trace;
                            StringBuilder builder = new StringBuilder();
                            StackTraceElement[] stackTrace = trace.getStackTrace();
                            for (int i = 0; i < stackTrace.length; i++) {
                                builder.append(stackTrace[i].getClassName());
                                builder.append(".");
                                builder.append(stackTrace[i].getMethodName());
                                builder.append("(");
                                builder.append(stackTrace[i].getLineNumber());
                                builder.append(")");
                            }
                            Constant.LOGGER.warn("MemberSignInCallTimes!! Please check!!!:{}", builder);
                            Report.addApiFailureLog("MemberSignInCallTimes",
                                    new RuntimeException(builder.toString()));
                            CrashHandlerKt.writeMemberErrorLog();
                        }
                        // An interrupted or failed sleep is ignored. The loop still rereads the
                        // slot instead of dropping the request.
                        try {
                            Thread.sleep(waitMillis);
                        } catch (Throwable ignored) {
                        }
                        continue;
                    }
                }
                // Stores this request so the next duplicate compares against it. This runs both
                // after a wait and when the slot was empty and already claimed under the lock.
                KuCache.getInstance().put(key, request);
                return;
            }
        });

        // hold other requests while an auto login is running
        beforeDoCacheOrFunc(() -> {
            // The auto-login lock sits under a fixed autoLogin tag per account, not under the
            // request key, so every request for the account checks the same lock.
            String key = KuCache.getInstance().tag(account).appendTagName("autoLogin");
            KuCache.CacheObj cacheObj = KuCache.getInstance().get(key);
            // If a lock object exists and reports an auto login in progress, this thread blocks in
            // currentThreadWait until the lock releases it. With no lock object, nothing waits.
            if (cacheObj.object != null && ((AutoLoginLock) cacheObj.object).isProcessAutoLogin()) {
                ((AutoLoginLock) cacheObj.object).currentThreadWait();
            }
            // A sign-in with loginStatus 2 starts a new auto login. Any old lock is marked not in
            // progress, and a new lock already marked in progress replaces it, so requests that
            // check afterwards wait until this sign-in's finally step clears it. The sign-in
            // itself passed the check against the old lock before installing its own.
            if (request.requestObj instanceof MemberSignInReq
                    && 2 == ((MemberSignInReq) request.requestObj).getLoginStatus()) {
                if (cacheObj.object != null) {
                    ((AutoLoginLock) cacheObj.object).setProcessAutoLogin(false);
                }
                KuCache.getInstance().put(key, new AutoLoginLock(true));
            }
        });

        R result;
        try {
            // Returns the cached or fresh result unchanged when nothing throws.
            result = doCacheOrFunc(request, function);
        } catch (Throwable e) {
            afterDoCacheOrFunc(() -> {
                long currentTimeMillis = System.currentTimeMillis();
                // Reacts to failures at most once per 5000 ms. When the stored FailureTime is more
                // than 5000 ms old, it saves the current time, asks the KURs service to refresh
                // its URL list and starts a speed test of the API task with ban set. Example:
                // after a reaction at time t, a failure at t+3000 is ignored and one at t+6000
                // reacts again.
                if (currentTimeMillis - MxSharedPreferences.getSpLong(AppApplication.applicationContext,
                        Key.FailureTime.toString()) > 5000L) {
                    MxSharedPreferences.putSpLong(AppApplication.applicationContext, Key.FailureTime.toString(),
                            currentTimeMillis);
                    KURs.getInstance(AppApplication.applicationContext)
                            .sendToServiceMessage(Message.obtain(null, KURs.KU_ACTION_URL_LIST));
                    SpeedHelper speedHelper = SpeedHelper.Companion.getInstance(AppApplication.applicationContext);
                    SpeedTask.Req task = speedHelper.getTaskForKuKuApi();
                    task.setBan(true);
                    // Only onFailure acts: it shows a short timeout toast ending in ' 0#' on the
                    // current activity. Any error while doing so is logged and swallowed.
                    speedHelper.speedTest(task, new SpeedHelper.SpeedTestListener.Full() {
                        @Override
                        public void onFailure(int index, SpeedTask.Resp resp, SpeedTaskException exception) {
                            try {
                                Toast.makeText((Context) AppApplication.currentActivity().get(),
                                        AppApplication.applicationContext.getString(net.ku.ku.R.string.dialog_api_timeout)
                                        + " 0#", 0).show();
                            } catch (Throwable t) {
                                Constant.LOGGER.error("SpeedHelper t:{}", t.getMessage());
                            }
                        }

                        @Override
                        public void onFinish() {}

                        @Override
                        public void onResponse(int index, SpeedTask.Resp resp) {}
                    }, false);
                }
            });
            // Parse exceptions pass through with their own ErrorResp. Anything else is wrapped
            // below with ErrorResp.DEF_5999 and the original throwable as cause.
            if (e instanceof ApiResponseParseException) {
                throw e;
            }
            ApiResponseParseException parseException = new ApiResponseParseException(e.getMessage(), e, ErrorResp.DEF_5999);
            try {
                // Labels the wrapper with the endpoint URL without the time stamp. If that lookup
                // fails, the exception is still thrown, just without the label.
                parseException.api = urlNoDate(request.urlID);
            } catch (Throwable ignored) {
            }
            throw parseException;
        } finally {
            // release the auto login lock once a sign-in request is done
            afterDoCacheOrFunc(() -> {
                // Runs whether the call returned or threw, so the lock an auto sign-in installed
                // is marked not in progress in both cases.
                String key = KuCache.getInstance().tag(account).appendTagName("autoLogin");
                if (request.requestObj instanceof MemberSignInReq
                        && 2 == ((MemberSignInReq) request.requestObj).getLoginStatus()) {
                    KuCache.CacheObj cacheObj = KuCache.getInstance().get(key);
                    if (cacheObj.object != null) {
                        ((AutoLoginLock) cacheObj.object).setProcessAutoLogin(false);
                    }
                }
            });
        }
        return result;
    }

    /**
     * Runs a pre-step and only logs what it throws, so a failing cache lookup or lock check does
     * not stop the request.
     */
    private static void beforeDoCacheOrFunc(Runnable runnable) {
        try {
            runnable.run();
        } catch (Throwable e) {
            Constant.LOGGER.warn("beforeAction occur error", e);
        }
    }

    /**
     * Runs a post-step with the same guard, so a failing cleanup cannot replace the call's own
     * result or exception.
     */
    private static void afterDoCacheOrFunc(Runnable runnable) {
        try {
            runnable.run();
        } catch (Throwable e) {
            Constant.LOGGER.warn("beforeAction occur error", e);
        }
    }

    /**
     * Chooses between the network lambda and a stored response, under the account-tagged key from
     * keyVal(). Strategy 100 calls straight through and stores nothing. With no stored entry, the
     * lambda's result is stored and returned. With an entry, strategy 200 returns the stored
     * object while it is no older than cacheExpireMilliSec; every other case calls again and
     * overwrites the entry.
     */
    private static <P, R> R doCacheOrFunc(ApiRequest<P> request, Function1<ApiRequest<P>, R> function) {
        String account = MxSharedPreferences.getSpString(AppApplication.applicationContext, Key.RealAccount.toString())
                .toLowerCase();
        String key = KuCache.getInstance().tag(account).appendTagName(request.keyVal());
        // Strategy 100 neither reads nor writes the response cache.
        if (100 == request.strategy) {
            return function.call(request);
        }
        KuCache.CacheObj cacheObj;
        // Checked first so an absent key leaves cacheObj null and sends the request to the
        // network.
        if (KuCache.getInstance().isCacheExist(key)) {
            cacheObj = KuCache.getInstance().get(key);
        } else {
            cacheObj = null;
        }
        if (cacheObj == null) {
            R result = function.call(request);
            // The result is stored exactly as returned, including a Pair that carries an error, so
            // a strategy-200 repeat inside the window receives that same Pair.
            KuCache.getInstance().put(key, result);
            return result;
        }
        long elapsed = System.currentTimeMillis() - cacheObj.updateTime;
        Constant.LOGGER.debug("response cache time:{} key:{}", elapsed, key);
        // Example: strategy 200, a 1000 ms window and an entry stored 300 ms ago return the stored
        // Pair. At 1200 ms, with strategy 300, or with a negative elapsed, the lambda runs again
        // and its result replaces the entry.
        if (elapsed >= 0L && elapsed <= request.cacheExpireMilliSec && cacheObj.hasObj() && 200 == request.strategy) {
            Constant.LOGGER.debug("use cache~~");
            // Unchecked cast. The entry holds whatever an earlier call under this key returned, so
            // each key has to map to a single result type.
            return (R) cacheObj.object;
        }
        R result = function.call(request);
        KuCache.getInstance().put(key, result);
        return result;
    }

    /**
     * Wraps a task posted to the main thread so that anything it throws is logged and reported
     * with its stack trace, then dropped.
     */
    public static class MainThreadRunnable implements Runnable {

        final Runnable runnable;

        public MainThreadRunnable(final Runnable runnable) {
            this.runnable = runnable;
        }

        @Override
        public void run() {
            try {
                runnable.run();
            } catch (Throwable e) {
                Constant.LOGGER.error("API callback on UI Thread! Please checkout!", e);
                Report.addApiFailureLog("MainThreadRunnableError",
                        "API callback on UI Thread! Please checkout!\n" + LogUtil.getStackTrace(e));

            }
        }
    }

    /**
     * Withdrawal API calls. Every method follows the same steps: wrap the work in a Callable, read
     * the token inside it, build an ApiRequest keyed by a string resource ID, send it through
     * cacheOrFunc, and return a jdeferred Promise. Nothing goes over the network until the
     * deferred manager runs the Callable.
     *
     * Note:
     * 1. "提款"相關的API歸這裡
     * 2. Bind Presenter Type use 3 param paradigm
     */
    public static class ApiWithdrawal {

        /**
         * Each API call runs as a Callable on the JobManager executor and returns a jdeferred
         * Promise of an error and data pair.
         *
         * Callables run on the executor from JobManager.INSTANCE.getService(), not on the calling
         * thread. Promise callbacks must not assume they run on the UI thread unless the listener
         * switches threads itself.
         */
        DeferredManager deferredManager = new DefaultDeferredManager(JobManager.INSTANCE.getService());
        /**
         * Passed in by the presenter and shared with its other groups. Every call in this class
         * serializes its body and posts through this model.
         */
        BaseModel baseModel;

        public ApiWithdrawal(BaseModel baseModel) {
            this.baseModel = baseModel;
        }

        /**
         * Posts the bank details in postParams and resolves with the Pair holding
         * DataResp<CreateMemberWithdrawalBankInfoResp>. The token is read when the executor runs
         * the callable, not when this method is called, so a token saved in between is the one
         * sent.
         */
        public Promise<Pair<ErrorResp, DataResp<CreateMemberWithdrawalBankInfoResp>>, Throwable, Void> ApiCreateMemberWithdrawalBankInfo(CreateMemberWithdrawalBankInfoReq postParams) {

            // Only defines the work; when() at the end of the method submits it to the executor.
            Callable<Pair<ErrorResp, DataResp<CreateMemberWithdrawalBankInfoResp>>> tsk = () -> {
                String token = MxSharedPreferences.getSpString(AppApplication.applicationContext, Key.Token.toString());

                ApiRequest<CreateMemberWithdrawalBankInfoReq> request = new ApiRequest<CreateMemberWithdrawalBankInfoReq>(R.string.ApiCreateMemberWithdrawalBankInfo, postParams, token);

                return cacheOrFunc(request,
                        (reqData) -> {
                            String url = urlDate(reqData.urlID);
                            String json = baseModel.getJson(reqData.requestObj);
                            // The anonymous TypeToken subclass keeps the type argument of
                            // DataResp<CreateMemberWithdrawalBankInfoResp>, which a class literal
                            // cannot express, so the model can parse the nested payload.
                            Type dataType = new TypeToken<DataResp<CreateMemberWithdrawalBankInfoResp>>() {
                            }.getType();

                            return this.baseModel.doPost2DefaultResponse(url, json, reqData.token, dataType);
                        }
                );
            };

            // Resolves with the Pair from cacheOrFunc, or rejects with the
            // ApiResponseParseException it throws.
            return this.deferredManager.when(tsk);
        }

        /**
         * Deletes a saved withdrawal bank entry and resolves with
         * DataResp<DeleteMemberWithdrawalBankInfoResp>. The flow matches the create call, with the
         * same token timing.
         */
        public Promise<Pair<ErrorResp, DataResp<DeleteMemberWithdrawalBankInfoResp>>, Throwable, Void> ApiDeleteMemberWithdrawalBankInfo(DeleteMemberWithdrawalBankInfoReq postParams) {

            Callable<Pair<ErrorResp, DataResp<DeleteMemberWithdrawalBankInfoResp>>> tsk = () -> {
                String token = MxSharedPreferences.getSpString(AppApplication.applicationContext, Key.Token.toString());

                ApiRequest<DeleteMemberWithdrawalBankInfoReq> request = new ApiRequest<DeleteMemberWithdrawalBankInfoReq>(R.string.ApiDeleteMemberWithdrawalBankInfo, postParams, token);

                return cacheOrFunc(request,
                        (reqData) -> {
                            String url = urlDate(reqData.urlID);
                            String json = baseModel.getJson(reqData.requestObj);
                            Type dataType = new TypeToken<DataResp<DeleteMemberWithdrawalBankInfoResp>>() {
                            }.getType();

                            return this.baseModel.doPost2DefaultResponse(url, json, reqData.token, dataType);
                        }
                );
            };
            return this.deferredManager.when(tsk);
        }

        /**
         * Submits an account-book withdrawal and resolves with
         * DataResp<CreateMemberWithdrawalLogAccountBookResp>.
         */
        public Promise<Pair<ErrorResp, DataResp<CreateMemberWithdrawalLogAccountBookResp>>, Throwable, Void> ApiCreateMemberWithdrawalLogAccountBook(CreateMemberWithdrawalLogAccountBookReq postParams) {

            Callable<Pair<ErrorResp, DataResp<CreateMemberWithdrawalLogAccountBookResp>>> tsk = () -> {
                String token = MxSharedPreferences.getSpString(AppApplication.applicationContext, Key.Token.toString());

                ApiRequest<CreateMemberWithdrawalLogAccountBookReq> request = new ApiRequest<CreateMemberWithdrawalLogAccountBookReq>(R.string.ApiCreateMemberWithdrawalLogAccountBook, postParams, token);

                return cacheOrFunc(request,
                        (reqData) -> {
                            String url = urlDate(reqData.urlID);
                            String json = baseModel.getJson(reqData.requestObj);
                            Type dataType = new TypeToken<DataResp<CreateMemberWithdrawalLogAccountBookResp>>() {
                            }.getType();

                            return this.baseModel.doPost2DefaultResponse(url, json, reqData.token, dataType);
                        }
                );
            };
            return this.deferredManager.when(tsk);
        }

        /**
         * Lists the member's withdrawal bank entries as DataResp<List<WithdrawalBankInfoResp>>.
         * There is no request body: requestObj is null, so getJson receives null and the model
         * posts whatever it produces for that.
         */
        public Promise<Pair<ErrorResp, DataResp<List<WithdrawalBankInfoResp>>>, Throwable, Void> ApiGetMemberWithdrawalBankInfoByAccountID() {

            Callable<Pair<ErrorResp, DataResp<List<WithdrawalBankInfoResp>>>> tsk = () -> {
                String token = MxSharedPreferences.getSpString(AppApplication.applicationContext, Key.Token.toString());

                ApiRequest<Void> request = new ApiRequest<Void>(R.string.ApiGetMemberWithdrawalBankInfoByAccountID, null, token);

                return cacheOrFunc(request,
                        (reqData) -> {
                            String url = urlDate(reqData.urlID);
                            String json = this.baseModel.getJson(reqData.requestObj);
                            Type dataType = new TypeToken<DataResp<List<WithdrawalBankInfoResp>>>() {
                            }.getType();

                            return this.baseModel.doPost2DefaultResponse(url, json, reqData.token, dataType);
                        }
                );
            };
            return this.deferredManager.when(tsk);
        }

        /**
         * Fetches the withdrawal limit and surcharge settings. There is no request body; the
         * payload is DataResp<GetMemberWithdrawalLimitSurchargeSettingResp>.
         */
        public Promise<Pair<ErrorResp, DataResp<GetMemberWithdrawalLimitSurchargeSettingResp>>, Throwable, Void> ApiGetMemberWithdrawalLimitSurchargeSetting() {

            Callable<Pair<ErrorResp, DataResp<GetMemberWithdrawalLimitSurchargeSettingResp>>> tsk = () -> {
                String token = MxSharedPreferences.getSpString(AppApplication.applicationContext, Key.Token.toString());

                ApiRequest<Void> request = new ApiRequest<Void>(R.string.ApiGetMemberWithdrawalLimitSurchargeSetting, null, token);

                return cacheOrFunc(request,
                        (reqData) -> {
                            String url = urlDate(reqData.urlID);
                            String json = this.baseModel.getJson(reqData.requestObj);
                            Type dataType = new TypeToken<DataResp<GetMemberWithdrawalLimitSurchargeSettingResp>>() {
                            }.getType();

                            return this.baseModel.doPost2DefaultResponse(url, json, reqData.token, dataType);
                        }
                );
            };
            return this.deferredManager.when(tsk);
        }

        /**
         * Posts a QueryWithdrawalSurchargeReq and resolves with DataResp<Double>, a single number
         * rather than a structured object.
         */
        public Promise<Pair<ErrorResp, DataResp<Double>>, Throwable, Void> ApiQueryMemberWithdrawalLogAccountBookSurcharge(QueryWithdrawalSurchargeReq postParams) {
            Callable<Pair<ErrorResp, DataResp<Double>>> tsk = () -> {
                String token = MxSharedPreferences.getSpString(AppApplication.applicationContext, Key.Token.toString());

                ApiRequest<QueryWithdrawalSurchargeReq> request = new ApiRequest<QueryWithdrawalSurchargeReq>(R.string.ApiQueryMemberWithdrawalLogAccountBookSurcharge, postParams, token);

                return cacheOrFunc(request,
                        (reqData) -> {
                            String url = urlDate(reqData.urlID);
                            String json = baseModel.getJson(reqData.requestObj);
                            Type dataType = new TypeToken<DataResp<Double>>() {
                            }.getType();

                            return this.baseModel.doPost2DefaultResponse(url, json, reqData.token, dataType);
                        }
                );
            };
            return this.deferredManager.when(tsk);
        }

        /**
         * Cancels an account-book withdrawal. The response is a plain DataMessageResp not wrapped
         * in DataResp, so the class literal is enough and no TypeToken is built.
         */
        public Promise<Pair<ErrorResp, DataMessageResp>, Throwable, Void> ApiUpdateMemberWithdrawalLogAccountBookDealTypeCancel(UpdateMemberWithdrawalLogAccountBookDealTypeCancelReq req) {
            Callable<Pair<ErrorResp, DataMessageResp>> callable =
                    () -> {
                        String token = MxSharedPreferences.getSpString(AppApplication.applicationContext, Key.Token.toString());
                        ApiRequest<UpdateMemberWithdrawalLogAccountBookDealTypeCancelReq> apiRequest = new ApiRequest<>(R.string.ApiUpdateMemberWithdrawalLogAccountBookDealTypeCancel, req, token);
                        return cacheOrFunc(apiRequest, (r) -> {
                            String url = urlDate(r.urlID);
                            String json = baseModel.getJson(r.requestObj);
                            return baseModel.doPost2DefaultResponse(url, json, r.token, DataMessageResp.class);
                        });
                    };
            return deferredManager.when(callable);
        }

        /**
         * Sends an amount for checking and resolves with
         * DataResp<CheckSurchargeAndIsOverWithdrawalAmountResp>.
         */
        public Promise<Pair<ErrorResp, DataResp<CheckSurchargeAndIsOverWithdrawalAmountResp>>, Throwable, Void> ApiCheckSurchargeAndIsOverWithdrawalAmount(CheckSurchargeAndIsOverWithdrawalAmountReq req) {
            Callable<Pair<ErrorResp, DataResp<CheckSurchargeAndIsOverWithdrawalAmountResp>>> callable =
                    () -> {
                        String token = MxSharedPreferences.getSpString(AppApplication.applicationContext, Key.Token.toString());
                        ApiRequest<CheckSurchargeAndIsOverWithdrawalAmountReq> apiRequest = new ApiRequest<>(R.string.ApiCheckSurchargeAndIsOverWithdrawalAmount, req, token);
                        return cacheOrFunc(apiRequest, (r) -> {
                            String url = urlDate(r.urlID);
                            String json = baseModel.getJson(r.requestObj);

                            Type type = new TypeToken<DataResp<CheckSurchargeAndIsOverWithdrawalAmountResp>>() {
                            }.getType();
                            return baseModel.doPost2DefaultResponse(url, json, r.token, type);
                        });
                    };
            return deferredManager.when(callable);
        }

        /**
         * No request body. Resolves with DataResp<Boolean> for the payee account card setting.
         */
        public Promise<Pair<ErrorResp, DataResp<Boolean>>, Throwable, Void> ApiGetPayeeAccountCardSetting() {
            Callable<Pair<ErrorResp, DataResp<Boolean>>> callable =
                    () -> {
                        String token = MxSharedPreferences.getSpString(AppApplication.applicationContext, Key.Token.toString());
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

        /**
         * Updates the payee card number. A TypeToken of the non-generic DataMessageResp yields the
         * same Type as DataMessageResp.class, so this parses the same way as the cancel call.
         */
        public Promise<Pair<ErrorResp, DataMessageResp>, Throwable, Void> ApiUpdateMemberWithdrawalBankInfoPayeeCardNo(UpdateMemberWithdrawalBankInfoPayeeCardNoReq req) {
            Callable<Pair<ErrorResp, DataMessageResp>> callable =
                    () -> {
                        String token = MxSharedPreferences.getSpString(AppApplication.applicationContext, Key.Token.toString());
                        ApiRequest<UpdateMemberWithdrawalBankInfoPayeeCardNoReq> apiRequest = new ApiRequest<>(R.string.ApiUpdateMemberWithdrawalBankInfoPayeeCardNo, req, token);
                        return cacheOrFunc(apiRequest, (r) -> {
                            String url = urlDate(r.urlID);
                            String json = baseModel.getJson(r.requestObj);

                            Type type = new TypeToken<DataMessageResp>() {
                            }.getType();
                            return baseModel.doPost2DefaultResponse(url, json, r.token, type);
                        });
                    };
            return deferredManager.when(callable);
        }

        /**
         * Fetches the crypto withdrawal limit and surcharge settings with no request body.
         */
        public Promise<Pair<ErrorResp, DataResp<GetMemberWithdrawalCryptoLimitSurchargeSettingResp>>, Throwable, Void> ApiGetMemberWithdrawalCryptoLimitSurchargeSetting() {
            Callable<Pair<ErrorResp, DataResp<GetMemberWithdrawalCryptoLimitSurchargeSettingResp>>> callable =
                    () -> {
                        String token = MxSharedPreferences.getSpString(AppApplication.applicationContext, Key.Token.toString());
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

        /**
         * Fetches the wallet settings as DataResp<List<GetCryptoCurrencyWalletSettingResp>>; no
         * request body.
         */
        public Promise<Pair<ErrorResp, DataResp<List<GetCryptoCurrencyWalletSettingResp>>>, Throwable, Void> ApiGetCryptoCurrencyWalletSetting() {
            Callable<Pair<ErrorResp, DataResp<List<GetCryptoCurrencyWalletSettingResp>>>> callable =
                    () -> {
                        String token = MxSharedPreferences.getSpString(AppApplication.applicationContext, Key.Token.toString());
                        ApiRequest<Object> apiRequest = new ApiRequest<>(R.string.ApiGetCryptoCurrencyWalletSetting, null, token);
                        return cacheOrFunc(apiRequest, (r) -> {
                            String url = urlDate(r.urlID);
                            String json = baseModel.getJson(r.requestObj);

                            Type type = new TypeToken<DataResp<List<GetCryptoCurrencyWalletSettingResp>>>() {
                            }.getType();
                            return baseModel.doPost2DefaultResponse(url, json, r.token, type);
                        });
                    };
            return deferredManager.when(callable);
        }

        /**
         * Fetches the member's saved crypto withdrawal entries as a list; no request body.
         */
        public Promise<Pair<ErrorResp, DataResp<List<GetMemberWithdrawalCryptoInfoByAccountIDResp>>>, Throwable, Void> ApiGetMemberWithdrawalCryptoInfoByAccountID() {
            Callable<Pair<ErrorResp, DataResp<List<GetMemberWithdrawalCryptoInfoByAccountIDResp>>>> callable =
                    () -> {
                        String token = MxSharedPreferences.getSpString(AppApplication.applicationContext, Key.Token.toString());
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

        /**
         * No request body. Resolves with DataResp<Boolean> for the wallet delete setting.
         */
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
         * Creates a crypto withdrawal entry from req. The payload is a DataMessageResp nested
         * inside DataResp.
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

        /**
         * Submits a digital-payment withdrawal log and resolves with DataResp<DataMessageResp>.
         */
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
         * Deletes a crypto withdrawal entry; same response shape as the create call.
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
         * Cancels a digital-payment withdrawal and resolves with DataResp<DataMessageResp>.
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

        /**
         * Queries a crypto rate through the ApiWithdrawalGetCryptoCurrencyRate resource.
         * ApiDeposit has a method with the same name bound to a different resource ID.
         */
        public Promise<Pair<ErrorResp, DataResp<GetCryptoCurrencyRateResp>>, Throwable, Void> ApiGetCryptoCurrencyRate(GetCryptoCurrencyRateReq req) {
            Callable<Pair<ErrorResp, DataResp<GetCryptoCurrencyRateResp>>> callable =
                    () -> {
                        String token = MxSharedPreferences.getSpString(AppApplication.applicationContext, Key.Token.toString());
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
         * Checks the surcharge and limit for a crypto amount. The RCoin check further down reuses
         * these request and response types against its own endpoint.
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

        /**
         * Fetches the gas fee setting; no request body.
         */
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
         * Fetches the rebate withdrawal setting; no request body.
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
         * Creates a rebate withdrawal log and resolves with
         * DataResp<CreateMemberWithdrawalLogRebateResp>.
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
         * Lists rebate withdrawal logs. There is no request body, so the token is the only
         * per-call input.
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

        /**
         * Cancels a rebate withdrawal and resolves with DataResp<DataMessageResp>.
         */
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
         * RCoin amount check. It uses the same request and response types as the crypto check but
         * posts to the ApiCheckSurchargeAndIsOverWithdrawalRCoinAmount resource.
         */
        public Promise<Pair<ErrorResp, DataResp<CheckSurchargeAndIsOverWithdrawalCryptoAmountResp>>, Throwable, Void> ApiCheckSurchargeAndIsOverWithdrawalRCoinAmount(CheckSurchargeAndIsOverWithdrawalCryptoAmountReq req) {
            Callable<Pair<ErrorResp, DataResp<CheckSurchargeAndIsOverWithdrawalCryptoAmountResp>>> callable =
                    () -> {
                        String token = MxSharedPreferences.getSpString(AppApplication.applicationContext, Key.Token.toString());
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
         * Creates an RCoin withdrawal log and resolves with DataResp<DataMessageResp>.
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

        /**
         * Builds a new manager on the JobManager executor, replacing the one from the field
         * initializer.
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
            // Same flow as ApiCreateMemberWithdrawalCryptoInfo, posted to the RCoin resource with
            // its own request type.
            Callable<Pair<ErrorResp, DataResp<DataMessageResp>>> callable = () -> {
                String token = MxSharedPreferences.getSpString(AppApplication.applicationContext, Key.Token.toString());
                ApiRequest<CreateMemberWithdrawalRCoinInfoReq> apiRequestObj = new ApiRequest<>(R.string.ApiCreateMemberWithdrawalRCoinInfo, req, token);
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
         * Delete RCoin Withdrawal info
         *
         * @return DataResp<DataMessageResp>
         */
        public Promise<Pair<ErrorResp, DataResp<DataMessageResp>>, Throwable, Void> ApiDeleteMemberWithdrawalRCoinInfo(DeleteMemberWithdrawalCryptoInfoReq req) {
            Callable<Pair<ErrorResp, DataResp<DataMessageResp>>> callable = () -> {
                String token = MxSharedPreferences.getSpString(AppApplication.applicationContext, Key.Token.toString());
                // Reuses DeleteMemberWithdrawalCryptoInfoReq as the body; only the resource ID
                // differs from ApiDeleteMemberWithdrawalCryptoInfo.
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
                // No request body. The payload type is shared with
                // ApiGetMemberWithdrawalCryptoLimitSurchargeSetting, but the resource is the RCoin
                // one.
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
                // No request body. Parses into the same list type as
                // ApiGetMemberWithdrawalCryptoInfoByAccountID, from the RCoin resource.
                ApiRequest<Object> apiRequestObj = new ApiRequest<>(R.string.ApiGetMemberWithdrawalRCoinInfoByAccountID, null, token);
                return cacheOrFunc(apiRequestObj, (request) -> {
                    String url = urlDate(request.urlID);
                    String json = baseModel.getJson(request.requestObj);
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
                // Sends the stored token with the cancel request and resolves with
                // DataResp<DataMessageResp>.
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
     *
     * Wraps verification endpoints. languageCode is fixed when this class is built and is not
     * reread for each call.
     */
    public static class ApiVerify {


        /**
         * Set here and again in the constructor; the instance from the constructor is the one the
         * calls use.
         */
        DeferredManager deferredManager = new DefaultDeferredManager(JobManager.INSTANCE.getService());
        final BaseModel baseModel;
        final String languageCode;

        public ApiVerify(BaseModel _baseModel, String _languageCode) {
            this.deferredManager = new DefaultDeferredManager(JobManager.INSTANCE.getService());
            this.baseModel = _baseModel;
            this.languageCode = _languageCode;
        }

        /**
         * Check Captcha
         */
        public Promise<ErrorResp, Throwable, Void> ApiCheckCaptcha(CheckCaptchaReq req) {
            // Writes languageCode into the caller's req when the job runs, then posts without a
            // token through the two-argument ApiRequest. Only the ErrorResp half of the Pair is
            // returned; the DataMessageResp is dropped.
            Callable<ErrorResp> callable = () -> {
                req.setLanguageCode(languageCode);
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
            // Sends the stored token. Like the captcha check, it resolves with only the ErrorResp
            // half.
            Callable<ErrorResp> callable = () -> {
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
            // Sends the stored token and parses DataResp<VerifyIdentityResp>.
            // ApiVerifyIdentityInRegisterAdditionally parses the same class without the DataResp
            // wrapper.
            Callable<Pair<ErrorResp, DataResp<VerifyIdentityResp>>> callable = () -> {
                String token = MxSharedPreferences.getSpString(AppApplication.applicationContext, Key.Token.toString());
                ApiRequest<VerifyIdentityReq> apiRequestObj = new ApiRequest<>(R.string.ApiVerifyIdentity, req, token);
                return cacheOrFunc(apiRequestObj, (request) -> {
                    String url = urlDate(request.urlID);
                    String json = baseModel.getJson(request.requestObj);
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
            // The response parses straight into VerifyWithdrawPwdResp, without a DataResp wrapper.
            Callable<Pair<ErrorResp, VerifyWithdrawPwdResp>> callable = () -> {
                String token = MxSharedPreferences.getSpString(AppApplication.applicationContext, Key.Token.toString());
                ApiRequest<VerifyWithdrawPwdReq> apiRequestObj = new ApiRequest<>(R.string.ApiVerifyWithdrawPWD, req, token);
                return cacheOrFunc(apiRequestObj, (request) -> {
                    String url = urlDate(request.urlID);
                    String json = baseModel.getJson(request.requestObj);
                    return baseModel.doPost2DefaultResponse(url, json, request.token, VerifyWithdrawPwdResp.class);
                });
            };
            return deferredManager.when(callable);
        }

        /**
         * Check if identity exists
         */
        public Promise<Pair<ErrorResp, CheckIdentityExistResp>, Throwable, Void> ApiCheckIdentityExist(CheckIdentityExistReq req) {
            // Sends the stored token; the response parses straight into CheckIdentityExistResp.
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
            // No token and no language code: the two-argument ApiRequest posts only req. Resolves
            // with only the ErrorResp half.
            Callable<ErrorResp> callable = () -> {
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
            // Fills in languageCode, posts without a token and keeps only the ErrorResp half.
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
            // Fills in languageCode and posts without a token, but resolves with the full Pair of
            // VerifyAccountIDIsExistResp.
            Callable<Pair<ErrorResp, VerifyAccountIDIsExistResp>> callable = () -> {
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
            // Sends the stored token; the payload is DataResp<VerifyBankAccountExistResp>.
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
            // Sends the stored token. Here languageCode is set on req after the ApiRequest is
            // built, still inside the job and before cacheOrFunc runs.
            Callable<Pair<ErrorResp, VerifyCaptchaForgetPwdResp>> callable = () -> {
                String token = MxSharedPreferences.getSpString(AppApplication.applicationContext, Key.Token.toString());
                ApiRequest<VerifyCaptchaForgetPwdReq> apiRequestObj = new ApiRequest<>(R.string.ApiVerifyCaptchaForgetPwd, req, token);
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
            // The body is a new BaseReq holding languageCode, built each time the job runs.
            // Resolves with DataResp<Boolean>.
            Callable<Pair<ErrorResp, DataResp<Boolean>>> callable = () -> {
                String token = MxSharedPreferences.getSpString(AppApplication.applicationContext, Key.Token.toString());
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
            // Takes the caller's request, fills its languageCode and sends the stored token; same
            // payload type as the variant without a request argument.
            Callable<Pair<ErrorResp, DataResp<Boolean>>> callable = () -> {
                String token = MxSharedPreferences.getSpString(AppApplication.applicationContext, Key.Token.toString());
                req.setLanguageCode(languageCode);
                ApiRequest<CheckTodaySendCountWithIPAddressReq> apiRequestObj = new ApiRequest<>(R.string.ApiCheckTodaySendCountWithIPAddressV1_1, req, token);
                return cacheOrFunc(apiRequestObj, (request) -> {
                    String url = urlDate(request.urlID);
                    String json = baseModel.getJson(request.requestObj);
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
            // Fills languageCode and sends the stored token; the payload is
            // DataResp<CheckCellPhoneIsVerifiedOrOverLimitResp>.
            Callable<Pair<ErrorResp, DataResp<CheckCellPhoneIsVerifiedOrOverLimitResp>>> callable = () -> {
                String token = MxSharedPreferences.getSpString(AppApplication.applicationContext, Key.Token.toString());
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
            // Sends the stored token and parses VerifyIdentityResp directly, without DataResp.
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
                // The token is passed as null explicitly, so the slider check goes out without a
                // session token.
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
                // No token; the payload is DataResp<GetSliderCaptchaImageResp>.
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
                // No token. The response parses as a plain DataMessageResp through a TypeToken
                // equal to that class.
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
            // The body is a new BaseReq with languageCode, sent with the stored token.
            Callable<Pair<ErrorResp, DataResp<GetBankAccountVerifySettingResp>>> callable = () -> {
                String token = MxSharedPreferences.getSpString(AppApplication.applicationContext, Key.Token.toString());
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
            // Fills languageCode, sends the stored token and keeps only the ErrorResp half.
            Callable<ErrorResp> callable = () -> {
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

        /**
         * Parses DataResp<CheckProtectCodeCellPhoneOverLimitResp>; var infers
         * ApiRequest<CheckProtectCodeCellPhoneOverLimitReq> from the arguments.
         */
        public Promise<Pair<ErrorResp, DataResp<CheckProtectCodeCellPhoneOverLimitResp>>, Throwable, Void> ApiCheckProtectCodeCellPhoneOverLimit(CheckProtectCodeCellPhoneOverLimitReq req) {
            Callable<Pair<ErrorResp, DataResp<CheckProtectCodeCellPhoneOverLimitResp>>> callable = () -> {
                // sent without a token
                var apiRequest = new ApiRequest<>(R.string.ApiCheckProtectCodeCellPhoneOverLimit, req, null);

                return cacheOrFunc(apiRequest, (request) -> {
                    var urlStr = urlDate(request.urlID);
                    var json = baseModel.getJson(request.requestObj);
                    final Type type = new TypeToken<DataResp<CheckProtectCodeCellPhoneOverLimitResp>>() {
                    }.getType();
                    return baseModel.doPost2DefaultResponse(urlStr, json, request.token, type);
                });
            };
            return deferredManager.when(callable);
        }

        /**
         * Sends the stored token; the payload is DataResp<DataMessageResp>.
         */
        public Promise<Pair<ErrorResp, DataResp<DataMessageResp>>, Throwable, Void> ApiVerifyCryptoCurrencyWalletExist(VerifyCryptoCurrencyWalletExistReq req) {
            Callable<Pair<ErrorResp, DataResp<DataMessageResp>>> callable = () -> {
                String token = MxSharedPreferences.getSpString(AppApplication.applicationContext, Key.Token.toString());
                var apiRequest = new ApiRequest<>(R.string.ApiVerifyCryptoCurrencyWalletExist, req, token);

                return cacheOrFunc(apiRequest, (request) -> {
                    var urlStr = urlDate(request.urlID);
                    var json = baseModel.getJson(request.requestObj);
                    final Type type = new TypeToken<DataResp<DataMessageResp>>() {
                    }.getType();
                    return baseModel.doPost2DefaultResponse(urlStr, json, request.token, type);
                });
            };
            return deferredManager.when(callable);
        }

        /**
         * Sets languageCode on the caller's thread at call time, before the job is queued, unlike
         * the other calls here, which set it inside the job.
         */
        public Promise<Pair<ErrorResp, DataMessageResp>, Throwable, Void> ApiVerifyCaptchaMemberTransfer(VerifyCaptchaMemberTransferReq req) {
            req.setLanguageCode(languageCode);
            Callable<Pair<ErrorResp, DataMessageResp>> callable = () -> {
                String token = MxSharedPreferences.getSpString(AppApplication.applicationContext, Key.Token.toString());
                var apiRequest = new ApiRequest<>(R.string.ApiVerifyCaptchaMemberTransfer, req, token);

                return cacheOrFunc(apiRequest, (request) -> {
                    var urlStr = urlDate(request.urlID);
                    var json = baseModel.getJson(request.requestObj);
                    return baseModel.doPost2DefaultResponse(urlStr, json, request.token, DataMessageResp.class);
                });
            };
            return deferredManager.when(callable);
        }

        /**
         * Same body type as the crypto wallet check, posted to the RCoin resource.
         */
        public Promise<Pair<ErrorResp, DataResp<DataMessageResp>>, Throwable, Void> ApiVerifyRCoinWalletExist(VerifyCryptoCurrencyWalletExistReq req) {
            Callable<Pair<ErrorResp, DataResp<DataMessageResp>>> callable = () -> {
                String token = MxSharedPreferences.getSpString(AppApplication.applicationContext, Key.Token.toString());
                var apiRequest = new ApiRequest<>(R.string.ApiVerifyRCoinWalletExist, req, token);

                return cacheOrFunc(apiRequest, (request) -> {
                    var urlStr = urlDate(request.urlID);
                    var json = baseModel.getJson(request.requestObj);
                    final Type type = new TypeToken<DataResp<DataMessageResp>>() {
                    }.getType();
                    return baseModel.doPost2DefaultResponse(urlStr, json, request.token, type);
                });
            };
            return deferredManager.when(callable);
        }
    }

    /**
     * Wraps order, OTP, account and instant-transfer endpoints. Each method builds a Callable and
     * hands it to its own DeferredManager, so the request runs on the JobManager service, not on
     * the caller's thread.
     *
     * Groups the withdrawal-rebate, payer-name, ID-number and login-OTP calls. Every method
     * follows the same steps: read the token, build an ApiRequest, pass it through cacheOrFunc,
     * and run the whole Callable on the JobManager service. No network work happens on the calling
     * thread.
     */
    public static class ApiPolling {

        /**
         * Set once by the constructor; every call in this group posts through it.
         */
        final BaseModel baseModel;
        /**
         * Each nested class creates its own manager, but all of them take their executor from
         * JobManager.INSTANCE.getService(). Building one of these classes before JobManager is
         * ready hands the manager whatever getService() returns at that moment.
         *
         * Promises from this manager run their callables on the executor supplied by JobManager.
         * That executor's threading decides whether calls can run in parallel. Done and fail
         * callbacks are not routed back to the main thread by anything shown here.
         */
        DeferredManager deferredManager = new DefaultDeferredManager(JobManager.INSTANCE.getService());

        public ApiPolling(BaseModel baseModel) {
            this.baseModel = baseModel;
        }

        /**
         * Fetches an order for req with the stored token. The payload is DataResp<OrderResp>, the
         * same shape ApiCreateOrder returns.
         */
        public Promise<Pair<ErrorResp, DataResp<OrderResp>>, Throwable, Void> ApiGetOrder(GetOrderReq req) {
            Callable<Pair<ErrorResp, DataResp<OrderResp>>> callable = () -> {
                var token = MxSharedPreferences.getSpString(AppApplication.applicationContext, Key.Token.toString());
                var apiRequest = new ApiRequest<>(R.string.ApiGetOrder, req, token);

                return cacheOrFunc(apiRequest, (request) -> {
                    var urlStr = urlDate(request.urlID);
                    var json = baseModel.getJson(request.requestObj);
                    final Type type = new TypeToken<DataResp<OrderResp>>() {
                    }.getType();
                    return baseModel.doPost2DefaultResponse(urlStr, json, request.token, type);
                });
            };
            return deferredManager.when(callable);
        }

        /**
         * Posts a ResetOTPReq and resolves with DataResp<DataMessageResp>.
         */
        public Promise<Pair<ErrorResp, DataResp<DataMessageResp>>, Throwable, Void> ApiResetOTP(ResetOTPReq req) {
            Callable<Pair<ErrorResp, DataResp<DataMessageResp>>> callable = () -> {
                var token = MxSharedPreferences.getSpString(AppApplication.applicationContext, Key.Token.toString());
                var apiRequest = new ApiRequest<>(R.string.ApiResetOTP, req, token);

                return cacheOrFunc(apiRequest, (request) -> {
                    var urlStr = urlDate(request.urlID);
                    var json = baseModel.getJson(request.requestObj);
                    final Type type = new TypeToken<DataResp<DataMessageResp>>() {
                    }.getType();
                    return baseModel.doPost2DefaultResponse(urlStr, json, request.token, type);
                });
            };
            return deferredManager.when(callable);
        }

        /**
         * Posts an UpdateOTPReq; same response shape as the reset.
         */
        public Promise<Pair<ErrorResp, DataResp<DataMessageResp>>, Throwable, Void> ApiUpdateOTP(UpdateOTPReq req) {
            Callable<Pair<ErrorResp, DataResp<DataMessageResp>>> callable = () -> {
                var token = MxSharedPreferences.getSpString(AppApplication.applicationContext, Key.Token.toString());
                var apiRequest = new ApiRequest<>(R.string.ApiUpdateOTP, req, token);

                return cacheOrFunc(apiRequest, (request) -> {
                    var urlStr = urlDate(request.urlID);
                    var json = baseModel.getJson(request.requestObj);
                    final Type type = new TypeToken<DataResp<DataMessageResp>>() {
                    }.getType();
                    return baseModel.doPost2DefaultResponse(urlStr, json, request.token, type);
                });
            };
            return deferredManager.when(callable);
        }

        /**
         * Creates an order and resolves with DataResp<OrderResp>.
         */
        public Promise<Pair<ErrorResp, DataResp<OrderResp>>, Throwable, Void> ApiCreateOrder(CreateOrderReq req) {
            Callable<Pair<ErrorResp, DataResp<OrderResp>>> callable = () -> {
                var token = MxSharedPreferences.getSpString(AppApplication.applicationContext, Key.Token.toString());
                var apiRequest = new ApiRequest<>(R.string.ApiCreateOrder, req, token);

                return cacheOrFunc(apiRequest, (request) -> {
                    var urlStr = urlDate(request.urlID);
                    var json = baseModel.getJson(request.requestObj);
                    final Type type = new TypeToken<DataResp<OrderResp>>() {
                    }.getType();
                    return baseModel.doPost2DefaultResponse(urlStr, json, request.token, type);
                });
            };
            return deferredManager.when(callable);
        }

        /**
         * Updates account info and resolves with DataResp<DataMessageResp>.
         */
        public Promise<Pair<ErrorResp, DataResp<DataMessageResp>>, Throwable, Void> ApiUpdateAccountInfo(UpdateAccountInfoReq req) {
            Callable<Pair<ErrorResp, DataResp<DataMessageResp>>> callable = () -> {
                String token = MxSharedPreferences.getSpString(AppApplication.applicationContext, Key.Token.toString());
                var apiRequest = new ApiRequest<>(R.string.ApiUpdateAccountInfo, req, token);
                return cacheOrFunc(apiRequest, (request) -> {
                    String urlStr = urlDate(request.urlID);
                    String json = baseModel.getJson(request.requestObj);
                    final Type type = new TypeToken<DataResp<DataMessageResp>>() {
                    }.getType();
                    return baseModel.doPost2DefaultResponse(urlStr, json, request.token, type);
                });
            };
            return deferredManager.when(callable);
        }

        /**
         * No request body; fetches DataResp<GetInstantTransferSettingResp>.
         */
        public Promise<Pair<ErrorResp, DataResp<GetInstantTransferSettingResp>>, Throwable, Void> ApiGetInstantTransferSetting() {
            Callable<Pair<ErrorResp, DataResp<GetInstantTransferSettingResp>>> callable = () -> {
                String token = MxSharedPreferences.getSpString(AppApplication.applicationContext, Key.Token.toString());
                var apiRequest = new ApiRequest<>(R.string.ApiGetInstantTransferSetting, null, token);
                return cacheOrFunc(apiRequest, (request) -> {
                    String urlStr = urlDate(request.urlID);
                    var json = baseModel.getJson(request.requestObj);
                    final Type type = new TypeToken<DataResp<GetInstantTransferSettingResp>>() {
                    }.getType();
                    return baseModel.doPost2DefaultResponse(urlStr, json, request.token, type);
                });
            };
            return deferredManager.when(callable);
        }

        /**
         * Posts the selected account number and resolves with DataResp<DataMessageResp>.
         */
        public Promise<Pair<ErrorResp, DataResp<DataMessageResp>>, Throwable, Void> ApiUpdateSelectedAccountNumber(UpdateSelectedAccountNumberReq req) {
            Callable<Pair<ErrorResp, DataResp<DataMessageResp>>> callable = () -> {
                String token = MxSharedPreferences.getSpString(AppApplication.applicationContext, Key.Token.toString());
                var apiRequest = new ApiRequest<>(R.string.ApiUpdateSelectedAccountNumber, req, token);

                return cacheOrFunc(apiRequest, (request) -> {
                    String urlStr = urlDate(request.urlID);
                    var json = baseModel.getJson(request.requestObj);
                    final Type type = new TypeToken<DataResp<DataMessageResp>>() {
                    }.getType();
                    return baseModel.doPost2DefaultResponse(urlStr, json, request.token, type);
                });
            };
            return deferredManager.when(callable);
        }

        /**
         * No request body; fetches a list of GetInstantTransferBankRuleResp.
         */
        public Promise<Pair<ErrorResp, DataResp<List<GetInstantTransferBankRuleResp>>>, Throwable, Void> ApiGetInstantTransferBankRule() {
            Callable<Pair<ErrorResp, DataResp<List<GetInstantTransferBankRuleResp>>>> callable = () -> {
                String token = MxSharedPreferences.getSpString(AppApplication.applicationContext, Key.Token.toString());
                var apiRequest = new ApiRequest<>(R.string.ApiGetInstantTransferBankRule, null, token);
                return cacheOrFunc(apiRequest, (request) -> {
                    String urlStr = urlDate(request.urlID);
                    var json = baseModel.getJson(request.requestObj);
                    final Type type = new TypeToken<DataResp<List<GetInstantTransferBankRuleResp>>>() {}.getType();
                    return baseModel.doPost2DefaultResponse(urlStr, json, request.token, type);
                });
            };
            return deferredManager.when(callable);
        }

        /**
         * Posts the selected phone number and resolves with DataResp<DataMessageResp>.
         */
        public Promise<Pair<ErrorResp, DataResp<DataMessageResp>>, Throwable, Void> ApiUpdateSelectedPhoneNumber(UpdateSelectedPhoneNumberReq req) {
            Callable<Pair<ErrorResp, DataResp<DataMessageResp>>> callable = () -> {
                String token = MxSharedPreferences.getSpString(AppApplication.applicationContext, Key.Token.toString());
                var apiRequest = new ApiRequest<>(R.string.ApiUpdateSelectedPhoneNumber, req, token);

                return cacheOrFunc(apiRequest, (request) -> {
                    String urlStr = urlDate(request.urlID);
                    var json = baseModel.getJson(request.requestObj);
                    final Type type = new TypeToken<DataResp<DataMessageResp>>() {
                    }.getType();
                    return baseModel.doPost2DefaultResponse(urlStr, json, request.token, type);
                });
            };
            return deferredManager.when(callable);
        }

        /**
         * Posts UpdateCaptchaTextReq and resolves with DataResp<DataMessageResp>.
         */
        public Promise<Pair<ErrorResp, DataResp<DataMessageResp>>, Throwable, Void> ApiUpdateCaptchaText(UpdateCaptchaTextReq req) {
            Callable<Pair<ErrorResp, DataResp<DataMessageResp>>> callable = () -> {
                String token = MxSharedPreferences.getSpString(AppApplication.applicationContext, Key.Token.toString());
                var apiRequest = new ApiRequest<>(R.string.ApiUpdateCaptchaText, req, token);

                return cacheOrFunc(apiRequest, (request) -> {
                    String urlStr = urlDate(request.urlID);
                    var json = baseModel.getJson(request.requestObj);
                    final Type type = new TypeToken<DataResp<DataMessageResp>>() {
                    }.getType();
                    return baseModel.doPost2DefaultResponse(urlStr, json, request.token, type);
                });
            };
            return deferredManager.when(callable);
        }

        /**
         * Looks up a rebate deposit log by transaction number, with the stored token.
         */
        public Promise<Pair<ErrorResp, DataResp<GetMemberDepositLogRebateByTransactionNumberResp>>, Throwable, Void> ApiGetMemberDepositLogRebateByTransactionNumber(GetMemberDepositLogRebateByTransactionNumberReq req) {
            Callable<Pair<ErrorResp, DataResp<GetMemberDepositLogRebateByTransactionNumberResp>>> callable = () -> {
                String token = MxSharedPreferences.getSpString(AppApplication.applicationContext, Key.Token.toString());
                var apiRequest = new ApiRequest<>(R.string.ApiGetMemberDepositLogRebateByTransactionNumber, req, token);

                return cacheOrFunc(apiRequest, (request) -> {
                    String urlStr = urlDate(request.urlID);
                    var json = baseModel.getJson(request.requestObj);
                    final Type type = new TypeToken<DataResp<GetMemberDepositLogRebateByTransactionNumberResp>>() {}.getType();
                    return baseModel.doPost2DefaultResponse(urlStr, json, request.token, type);
                });
            };
            return deferredManager.when(callable);
        }

        /**
         * Reuses the lookup request type as the body; the response is a plain DataMessageResp.
         */
        public Promise<Pair<ErrorResp, DataMessageResp>, Throwable, Void> ApiUpdateMemberDepositLogRebateTransferred(GetMemberDepositLogRebateByTransactionNumberReq req) {
            Callable<Pair<ErrorResp, DataMessageResp>> callable = () -> {
                String token = MxSharedPreferences.getSpString(AppApplication.applicationContext, Key.Token.toString());
                var apiRequest = new ApiRequest<>(R.string.ApiUpdateMemberDepositLogRebateTransferred, req, token);

                return cacheOrFunc(apiRequest, (request) -> {
                    String urlStr = urlDate(request.urlID);
                    var json = baseModel.getJson(request.requestObj);
                    return baseModel.doPost2DefaultResponse(urlStr, json, request.token, DataMessageResp.class);
                });
            };
            return deferredManager.when(callable);
        }

        /**
         * Looks up a rebate withdrawal log by transaction number.
         */
        public Promise<Pair<ErrorResp, DataResp<GetMemberWithdrawalLogRebateByTransactionNumberResp>>, Throwable, Void>
        ApiGetMemberWithdrawalLogRebateByTransactionNumber(GetMemberWithdrawalLogRebateByTransactionNumberReq req) {
            Callable<Pair<ErrorResp, DataResp<GetMemberWithdrawalLogRebateByTransactionNumberResp>>> callable = () -> {
                String token = MxSharedPreferences.getSpString(AppApplication.applicationContext, Key.Token.toString());
                ApiRequest<GetMemberWithdrawalLogRebateByTransactionNumberReq> request = new ApiRequest<>(R.string.ApiGetMemberWithdrawalLogRebateByTransactionNumber, req, token);
                return cacheOrFunc(request, (r) -> {
                    String urlDate = urlDate(r.urlID);
                    String json = baseModel.getJson(r.requestObj);
                    Type type = new TypeToken<DataResp<GetMemberWithdrawalLogRebateByTransactionNumberResp>>() {
                    }.getType();
                    return baseModel.doPost2DefaultResponse(urlDate, json, r.token, type);
                });
            };
            return deferredManager.when(callable);
        }

        /**
         * Updates the rebate payer account name and resolves with a plain DataMessageResp.
         */
        public Promise<Pair<ErrorResp, DataMessageResp>, Throwable, Void>
        ApiUpdateRebatePayerAccountName(UpdateRebatePayerAccountNameReq req) {
            Callable<Pair<ErrorResp, DataMessageResp>> callable = () -> {
                String token = MxSharedPreferences.getSpString(AppApplication.applicationContext, Key.Token.toString());
                ApiRequest<UpdateRebatePayerAccountNameReq> request = new ApiRequest<>(R.string.ApiUpdateRebatePayerAccountName, req, token);
                return cacheOrFunc(request, (r) -> {
                    String urlDate = urlDate(r.urlID);
                    String json = baseModel.getJson(r.requestObj);
                    return baseModel.doPost2DefaultResponse(urlDate, json, r.token, DataMessageResp.class);
                });
            };
            return deferredManager.when(callable);
        }

        /**
         * Updates the ID number and resolves with DataResp<DataMessageResp>.
         */
        public Promise<Pair<ErrorResp, DataResp<DataMessageResp>>, Throwable, Void>
        ApiUpdateIDNumber(UpdateIDNumberReq req) {
            Callable<Pair<ErrorResp, DataResp<DataMessageResp>>> callable = () -> {
                String token = MxSharedPreferences.getSpString(AppApplication.applicationContext, Key.Token.toString());
                ApiRequest<UpdateIDNumberReq> request = new ApiRequest<>(R.string.ApiUpdateIDNumber, req, token);
                return cacheOrFunc(request, (r) -> {
                    String urlDate = urlDate(r.urlID);
                    String json = baseModel.getJson(r.requestObj);
                    Type type = new TypeToken<DataResp<DataMessageResp>>() {
                    }.getType();
                    return baseModel.doPost2DefaultResponse(urlDate, json, r.token, type);
                });
            };
            return deferredManager.when(callable);
        }

        /**
         * Updates the login OTP and resolves with DataResp<DataMessageResp>.
         */
        public Promise<Pair<ErrorResp, DataResp<DataMessageResp>>, Throwable, Void>
        ApiUpdateLoginOTP(UpdateLoginOTPReq req) {
            Callable<Pair<ErrorResp, DataResp<DataMessageResp>>> callable = () -> {
                String token = MxSharedPreferences.getSpString(AppApplication.applicationContext, Key.Token.toString());
                ApiRequest<UpdateLoginOTPReq> request = new ApiRequest<>(R.string.ApiUpdateLoginOTP, req, token);
                return cacheOrFunc(request, (r) -> {
                    String urlDate = urlDate(r.urlID);
                    String json = baseModel.getJson(r.requestObj);
                    Type type = new TypeToken<DataResp<DataMessageResp>>() {
                    }.getType();
                    return baseModel.doPost2DefaultResponse(urlDate, json, r.token, type);
                });
            };
            return deferredManager.when(callable);
        }
    }

    /**
     * Transaction record calls. Each reads the stored token when its job runs and posts through
     * the one model given to the constructor.
     */
    public static class ApiTransactionRecords {

        final BaseModel baseModel;
        DeferredManager deferredManager = new DefaultDeferredManager(JobManager.INSTANCE.getService());

        public ApiTransactionRecords(BaseModel baseModel) {
            this.baseModel = baseModel;
        }

        /**
         * Queries wallet sum logs by condition; the response parses straight into TradeRespKt.
         */
        public Promise<Pair<ErrorResp, TradeRespKt>, Throwable, Void> ApiGetMemberWalletSumLogByCondition(TradeReq req) {
            Callable<Pair<ErrorResp, TradeRespKt>> callable = () -> {
                String token = MxSharedPreferences.getSpString(AppApplication.applicationContext, Key.Token.toString());
                var apiRequest = new ApiRequest<>(R.string.ApiGetMemberWalletSumLogByCondition, req, token);

                return cacheOrFunc(apiRequest, (request) -> {
                    String urlStr = urlDate(request.urlID);
                    var json = baseModel.getJson(request.requestObj);
                    return baseModel.doPost2DefaultResponse(urlStr, json, request.token, TradeRespKt.class);
                });
            };
            return deferredManager.when(callable);
        }

        /**
         * Posts UpdateMemberWalletReq and resolves with a plain DataMessageResp.
         */
        public Promise<Pair<ErrorResp, DataMessageResp>, Throwable, Void> ApiUpdateMemberWalletSumLogShowForMember(UpdateMemberWalletReq req) {
            Callable<Pair<ErrorResp, DataMessageResp>> callable = () -> {
                String token = MxSharedPreferences.getSpString(AppApplication.applicationContext, Key.Token.toString());
                var apiRequest = new ApiRequest<>(R.string.ApiUpdateMemberWalletSumLogShowForMember, req, token);

                return cacheOrFunc(apiRequest, (request) -> {
                    String urlStr = urlDate(request.urlID);
                    var json = baseModel.getJson(request.requestObj);
                    return baseModel.doPost2DefaultResponse(urlStr, json, request.token, DataMessageResp.class);
                });
            };
            return deferredManager.when(callable);
        }

        /**
         * Fetches image data for req as DataResp<GetImageDataResp>.
         */
        public Promise<Pair<ErrorResp, DataResp<GetImageDataResp>>, Throwable, Void> ApiGetImageData(GetImageDataReq req) {
            Callable<Pair<ErrorResp, DataResp<GetImageDataResp>>> callable = () -> {
                String token = MxSharedPreferences.getSpString(AppApplication.applicationContext, Key.Token.toString());
                var apiRequest = new ApiRequest<>(R.string.ApiGetImageData, req, token);

                return cacheOrFunc(apiRequest, (request) -> {
                    String urlStr = urlDate(request.urlID);
                    var json = baseModel.getJson(request.requestObj);
                    final Type type = new TypeToken<DataResp<GetImageDataResp>>() {
                    }.getType();
                    return baseModel.doPost2DefaultResponse(urlStr, json, request.token, type);
                });
            };
            return deferredManager.when(callable);
        }

        /**
         * Checks whether a deposit record detail exists and resolves with
         * DataResp<CheckDepositRecordDetailExistResp>.
         */
        public Promise<Pair<ErrorResp, DataResp<CheckDepositRecordDetailExistResp>>, Throwable, Void> ApiCheckDepositRecordDetailExist(CheckDepositRecordDetailExistReq req) {
            Callable<Pair<ErrorResp, DataResp<CheckDepositRecordDetailExistResp>>> callable = () -> {
                String token = MxSharedPreferences.getSpString(AppApplication.applicationContext, Key.Token.toString());
                var apiRequest = new ApiRequest<>(R.string.ApiCheckDepositRecordDetailExist, req, token);

                return cacheOrFunc(apiRequest, (request) -> {
                    String urlStr = urlDate(request.urlID);
                    var json = baseModel.getJson(request.requestObj);
                    final Type type = new TypeToken<DataResp<CheckDepositRecordDetailExistResp>>() {
                    }.getType();
                    return baseModel.doPost2DefaultResponse(urlStr, json, request.token, type);
                });
            };
            return deferredManager.when(callable);
        }
    }

    /**
     * Upload calls. The presenter builds this group on baseModel4TP, so uploads go through the
     * second client.
     */
    public static class ApiUpload {

        final BaseModel baseModel;
        DeferredManager deferredManager = new DefaultDeferredManager(JobManager.INSTANCE.getService());

        public ApiUpload(BaseModel baseModel) {
            this.baseModel = baseModel;
        }

        /**
         * The third promise type is Integer, which carries progress values to progress listeners.
         */
        public Promise<Pair<ErrorResp, DataResp<List<UploadFilesResp>>>, Throwable, Integer> ApiUploadFiles(UploadFilesReq req) {
            // A DeferredCallable instead of a plain Callable, so the job can call notify to report
            // progress.
            return deferredManager.when(new DeferredCallable<Pair<ErrorResp, DataResp<List<UploadFilesResp>>>, Integer>() {
                @Override
                public Pair<ErrorResp, DataResp<List<UploadFilesResp>>> call() throws Exception {
                    // progress is reported as a percentage
                    notify(50);
                    var token = MxSharedPreferences.getSpString(AppApplication.applicationContext, Key.Token.toString());
                    var apiRequest = new ApiRequest<>(R.string.ApiUploadFiles, req, token);
                    // Second progress step, sent once the request has been built.
                    notify(60);
                    return cacheOrFunc(apiRequest, (request) -> {
                        var urlStr = urlDate(request.urlID);
                        var json = baseModel.getJson(request.requestObj);
                        final Type type = new TypeToken<DataResp<List<UploadFilesResp>>>() {
                        }.getType();
                        // Sent only when cacheOrFunc actually runs the lambda; a cached result
                        // skips it. No final 100 is sent, so completion shows only as resolution.
                        notify(80);
                        return baseModel.doPost2DefaultResponse(urlStr, json, request.token, type);
                    });
                }
            });
        }

        /**
         * Posts the additional verification upload with the stored token, without progress
         * reporting.
         */
        public Promise<Pair<ErrorResp, DataResp<MemberAdditionallyVerifyUploadResp>>, Throwable, Void> ApiMemberAdditionallyVerifyUpload(MemberAdditionallyVerifyUploadReq req) {
            Callable<Pair<ErrorResp, DataResp<MemberAdditionallyVerifyUploadResp>>> callable = () -> {
                var token = MxSharedPreferences.getSpString(AppApplication.applicationContext, Key.Token.toString());
                var apiRequest = new ApiRequest<>(R.string.ApiMemberAdditionallyVerifyUpload, req, token);

                return cacheOrFunc(apiRequest, (request) -> {
                    var urlStr = urlDate(request.urlID);
                    var json = baseModel.getJson(request.requestObj);
                    final Type type = new TypeToken<DataResp<MemberAdditionallyVerifyUploadResp>>() {
                    }.getType();
                    return baseModel.doPost2DefaultResponse(urlStr, json, request.token, type);
                });
            };
            return deferredManager.when(callable);
        }
    }

    /**
     * Game platform transfer calls holding both presenter models. The three transfer calls post
     * through baseModel4TP; the lookups and the setting update post through baseModel.
     */
    public static class ApiPlatformTransfer {

        DeferredManager deferredManager = new DefaultDeferredManager(JobManager.INSTANCE.getService());
        final BaseModel baseModel;
        final BaseModel baseModel4TP;

        public ApiPlatformTransfer(BaseModel baseModel, BaseModel baseModel4TP) {
            this.baseModel = baseModel;
            this.baseModel4TP = baseModel4TP;
        }

        /**
         * Transfers points as described by req through baseModel4TP; the payload is
         * DataResp<PlatformTransferResp>.
         */
        public Promise<Pair<ErrorResp, DataResp<PlatformTransferResp>>, Throwable, Void> ApiTransferGamePoint(PlatformTransferReq req) {
            Callable<Pair<ErrorResp, DataResp<PlatformTransferResp>>> callable = () -> {
                String token = MxSharedPreferences.getSpString(AppApplication.applicationContext, Key.Token.toString());
                ApiRequest<PlatformTransferReq> apiRequest = new ApiRequest<>(R.string.ApiTransferGamePoint, req, token);
                return cacheOrFunc(apiRequest, (r) -> {
                    String url = urlDate(r.urlID);
                    String json = baseModel4TP.getJson(r.requestObj);
                    Type type = new TypeToken<DataResp<PlatformTransferResp>>() {
                    }.getType();
                    return baseModel4TP.doPost2DefaultResponse(url, json, r.token, type);
                });
            };
            return deferredManager.when(callable);
        }

        /**
         * No request body. Posts through baseModel4TP and parses the same payload as
         * ApiTransferGamePoint.
         */
        public Promise<Pair<ErrorResp, DataResp<PlatformTransferResp>>, Throwable, Void> ApiTransferGamesPointToMain() {
            Callable<Pair<ErrorResp, DataResp<PlatformTransferResp>>> callable = () -> {
                String token = MxSharedPreferences.getSpString(AppApplication.applicationContext, Key.Token.toString());
                ApiRequest<Object> req = new ApiRequest<>(R.string.ApiTransferGamesPointToMain, null, token);
                return cacheOrFunc(req, (r) -> {
                    String url = urlDate(r.urlID);
                    String json = baseModel4TP.getJson(r.requestObj);
                    Type type = new TypeToken<DataResp<PlatformTransferResp>>() {
                    }.getType();
                    return baseModel4TP.doPost2DefaultResponse(url, json, r.token, type);
                });
            };
            return deferredManager.when(callable);
        }

        /**
         * Through baseModel; lists GetPlatformTransferGamesStatusResp.
         */
        public Promise<Pair<ErrorResp, DataResp<List<GetPlatformTransferGamesStatusResp>>>, Throwable, Void> ApiGetPlatformTransferGamesStatus() {
            Callable<Pair<ErrorResp, DataResp<List<GetPlatformTransferGamesStatusResp>>>> callable = () -> {
                String token = MxSharedPreferences.getSpString(AppApplication.applicationContext, Key.Token.toString());
                ApiRequest<Object> apiRequest = new ApiRequest<>(R.string.ApiGetPlatformTransferGamesStatus, null, token);
                return cacheOrFunc(apiRequest, (r) -> {
                    String url = urlDate(r.urlID);
                    String json = baseModel.getJson(r.requestObj);
                    Type type = new TypeToken<DataResp<List<GetPlatformTransferGamesStatusResp>>>() {
                    }.getType();
                    return baseModel.doPost2DefaultResponse(url, json, r.token, type);
                });
            };
            return deferredManager.when(callable);
        }

        /**
         * Through baseModel; lists TransferGamesListResp.
         */
        public Promise<Pair<ErrorResp, DataResp<List<TransferGamesListResp>>>, Throwable, Void> ApiGetPlatformTransferRecordsGamesList() {
            Callable<Pair<ErrorResp, DataResp<List<TransferGamesListResp>>>> callable = () -> {
                String token = MxSharedPreferences.getSpString(AppApplication.applicationContext, Key.Token.toString());
                ApiRequest<Object> apiRequest = new ApiRequest<>(R.string.ApiGetPlatformTransferRecordsGamesList, null, token);
                return cacheOrFunc(apiRequest, (r) -> {
                    String url = urlDate(r.urlID);
                    String json = baseModel.getJson(r.requestObj);
                    Type type = new TypeToken<DataResp<List<TransferGamesListResp>>>() {
                    }.getType();
                    return baseModel.doPost2DefaultResponse(url, json, r.token, type);
                });
            };
            return deferredManager.when(callable);
        }

        /**
         * Posts the log query and resolves with DataResp<TransactionLogResp>.
         */
        public Promise<Pair<ErrorResp, DataResp<TransactionLogResp>>, Throwable, Void> ApiGetPlatformTransactionLogByConditionSimple(GetPlatformTransactionLogReq req) {
            Callable<Pair<ErrorResp, DataResp<TransactionLogResp>>> callable = () -> {
                String token = MxSharedPreferences.getSpString(AppApplication.applicationContext, Key.Token.toString());
                ApiRequest<GetPlatformTransactionLogReq> apiRequest = new ApiRequest<>(R.string.ApiGetPlatformTransactionLogByConditionSimple, req, token);
                return cacheOrFunc(apiRequest, (r) -> {
                    String url = urlDate(r.urlID);
                    String json = baseModel.getJson(r.requestObj);
                    Type type = new TypeToken<DataResp<TransactionLogResp>>() {
                    }.getType();
                    return baseModel.doPost2DefaultResponse(url, json, r.token, type);
                });
            };
            return deferredManager.when(callable);
        }

        /**
         * Posts TransferGamesAllPointToMainReq through baseModel4TP.
         */
        public Promise<Pair<ErrorResp, DataResp<PlatformTransferResp>>, Throwable, Void> ApiTransferGameAllPointToMain(TransferGamesAllPointToMainReq req) {
            Callable<Pair<ErrorResp, DataResp<PlatformTransferResp>>> callable = () -> {
                String token = MxSharedPreferences.getSpString(AppApplication.applicationContext, Key.Token.toString());
                ApiRequest<TransferGamesAllPointToMainReq> apiRequest = new ApiRequest<>(R.string.ApiTransferGameAllPointToMain, req, token);
                return cacheOrFunc(apiRequest, (r) -> {
                    String url = urlDate(r.urlID);
                    String json = baseModel4TP.getJson(r.requestObj);
                    Type type = new TypeToken<DataResp<PlatformTransferResp>>() {
                    }.getType();
                    return baseModel4TP.doPost2DefaultResponse(url, json, r.token, type);
                });
            };
            return deferredManager.when(callable);
        }

        /**
         * No request body; fetches the setting object that ApiUpdatePlatformTransferSetting can
         * post back.
         */
        public Promise<Pair<ErrorResp, DataResp<GetPlatformTransferSettingByGameAccountIDResp>>, Throwable, Void> ApiGetPlatformTransferSettingByGameAccountID() {
            Callable<Pair<ErrorResp, DataResp<GetPlatformTransferSettingByGameAccountIDResp>>> callable = () -> {
                String token = MxSharedPreferences.getSpString(AppApplication.applicationContext, Key.Token.toString());
                ApiRequest<Object> apiRequest = new ApiRequest<>(R.string.ApiGetPlatformTransferSettingByGameAccountID, null, token);
                return cacheOrFunc(apiRequest, (r) -> {
                    String url = urlDate(r.urlID);
                    String json = baseModel.getJson(r.requestObj);
                    Type type = new TypeToken<DataResp<GetPlatformTransferSettingByGameAccountIDResp>>() {
                    }.getType();
                    return baseModel.doPost2DefaultResponse(url, json, r.token, type);
                });
            };
            return deferredManager.when(callable);
        }

        /**
         * Posts a GetPlatformTransferSettingByGameAccountIDResp as the request body, so an object
         * fetched by ApiGetPlatformTransferSettingByGameAccountID can be changed and sent back
         * directly.
         */
        public Promise<Pair<ErrorResp, DataResp<DataMessageResp>>, Throwable, Void> ApiUpdatePlatformTransferSetting(GetPlatformTransferSettingByGameAccountIDResp resp) {
            Callable<Pair<ErrorResp, DataResp<DataMessageResp>>> callable = () -> {
                String token = MxSharedPreferences.getSpString(AppApplication.applicationContext, Key.Token.toString());
                ApiRequest<GetPlatformTransferSettingByGameAccountIDResp> apiRequest = new ApiRequest<>(R.string.ApiUpdatePlatformTransferSetting, resp, token);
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
         * No request body; fetches DataResp<GetPlatformTransferMainSettingResp>.
         */
        public Promise<Pair<ErrorResp, DataResp<GetPlatformTransferMainSettingResp>>, Throwable, Void> ApiGetPlatformTransferMainSetting() {
            Callable<Pair<ErrorResp, DataResp<GetPlatformTransferMainSettingResp>>> callable = () -> {
                String token = MxSharedPreferences.getSpString(AppApplication.applicationContext, Key.Token.toString());
                ApiRequest<Object> apiRequest = new ApiRequest<>(R.string.ApiGetPlatformTransferMainSetting, null, token);
                return cacheOrFunc(apiRequest, (r) -> {
                    String url = urlDate(r.urlID);
                    String json = baseModel.getJson(r.requestObj);
                    Type type = new TypeToken<DataResp<GetPlatformTransferMainSettingResp>>() {
                    }.getType();
                    return baseModel.doPost2DefaultResponse(url, json, r.token, type);
                });
            };
            return deferredManager.when(callable);
        }
    }

    /**
     * Personal message calls, each sending the stored token through the one model from the
     * constructor.
     */
    public static class ApiMessage {

        DeferredManager deferredManager = new DefaultDeferredManager(JobManager.INSTANCE.getService());
        final BaseModel baseModel;

        public ApiMessage(BaseModel baseModel) {
            this.baseModel = baseModel;
        }

        /**
         * Fetches messages for req as DataResp<GetPersonalMessageResp>.
         */
        public Promise<Pair<ErrorResp, DataResp<GetPersonalMessageResp>>, Throwable, Void> ApiGetMessages(GetPersonalMessageReq req) {
            Callable<Pair<ErrorResp, DataResp<GetPersonalMessageResp>>> callable = () -> {
                String token = MxSharedPreferences.getSpString(AppApplication.applicationContext, Key.Token.toString());
                ApiRequest<GetPersonalMessageReq> request = new ApiRequest<>(R.string.ApiGetMessages, req, token);
                return cacheOrFunc(request, (r) -> {
                    String urlDate = urlDate(r.urlID);
                    String json = baseModel.getJson(r.requestObj);
                    Type type = new TypeToken<DataResp<GetPersonalMessageResp>>() {
                    }.getType();
                    return baseModel.doPost2DefaultResponse(urlDate, json, r.token, type);
                });
            };
            return deferredManager.when(callable);
        }

        /**
         * Creates a message; the payload is DataResp<String>.
         */
        public Promise<Pair<ErrorResp, DataResp<String>>, Throwable, Void>
        ApiCreateMessage(CreateMessageReq req) {
            Callable<Pair<ErrorResp, DataResp<String>>> callable = () -> {
                String token = MxSharedPreferences.getSpString(AppApplication.applicationContext, Key.Token.toString());
                ApiRequest<CreateMessageReq> request = new ApiRequest<>(R.string.ApiCreateMessage, req, token);
                return cacheOrFunc(request, (r) -> {
                    String urlDate = urlDate(r.urlID);
                    String json = baseModel.getJson(r.requestObj);
                    Type type = new TypeToken<DataResp<String>>() {
                    }.getType();
                    return baseModel.doPost2DefaultResponse(urlDate, json, r.token, type);
                });
            };
            return deferredManager.when(callable);
        }

        /**
         * No request body; resolves with DataResp<Boolean>.
         */
        public Promise<Pair<ErrorResp, DataResp<Boolean>>, Throwable, Void>
        ApiCheckAllowNewMessage() {
            Callable<Pair<ErrorResp, DataResp<Boolean>>> callable = () -> {
                String token = MxSharedPreferences.getSpString(AppApplication.applicationContext, Key.Token.toString());
                ApiRequest<Object> apiRequest = new ApiRequest<>(R.string.ApiCheckAllowNewMessage, null, token);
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
         * The body is the list itself, serialized by getJson; resolves with
         * DataResp<UpdateMessageStatusResp>.
         */
        public Promise<Pair<ErrorResp, DataResp<UpdateMessageStatusResp>>, Throwable, Void> ApiUpdateMessageStatusByList(ArrayList<MessageStatus> req) {
            Callable<Pair<ErrorResp, DataResp<UpdateMessageStatusResp>>> callable = () -> {
                String token = MxSharedPreferences.getSpString(AppApplication.applicationContext, Key.Token.toString());
                ApiRequest<ArrayList<MessageStatus>> apiRequest = new ApiRequest<>(R.string.ApiUpdateMessageStatusByList, req, token);
                return cacheOrFunc(apiRequest, (r) -> {
                    String url = urlDate(r.urlID);
                    String json = baseModel.getJson(r.requestObj);
                    Type type = new TypeToken<DataResp<UpdateMessageStatusResp>>() {
                    }.getType();
                    return baseModel.doPost2DefaultResponse(url, json, r.token, type);
                });
            };
            return deferredManager.when(callable);
        }

        /**
         * No request body; parses GetNotifyMessageUnreadCountResp directly.
         */
        public Promise<Pair<ErrorResp, GetNotifyMessageUnreadCountResp>, Throwable, Void> ApiGetNotifyMessageUnreadCount() {
            Callable<Pair<ErrorResp, GetNotifyMessageUnreadCountResp>> callable = () -> {
                String token = MxSharedPreferences.getSpString(AppApplication.applicationContext, Key.Token.toString());
                ApiRequest<Object> apiRequest = new ApiRequest<>(R.string.ApiGetNotifyMessageUnreadCount, null, token);
                return cacheOrFunc(apiRequest, (r) -> {
                    String url = urlDate(r.urlID);
                    String json = baseModel.getJson(r.requestObj);
                    return baseModel.doPost2DefaultResponse(url, json, r.token, GetNotifyMessageUnreadCountResp.class);
                });
            };
            return deferredManager.when(callable);
        }

        /**
         * Same payload type as ApiGetMessages, fetched from the with-delete resource.
         */
        public Promise<Pair<ErrorResp, DataResp<GetPersonalMessageResp>>, Throwable, Void> ApiGetMessageByAccountIDWithDelete(GetMessageByAccountIDWithDeleteReq req) {
            Callable<Pair<ErrorResp, DataResp<GetPersonalMessageResp>>> callable = () -> {
                String token = MxSharedPreferences.getSpString(AppApplication.applicationContext, Key.Token.toString());
                ApiRequest<GetMessageByAccountIDWithDeleteReq> request = new ApiRequest<>(R.string.ApiGetMessageByAccountIDWithDelete, req, token);
                return cacheOrFunc(request, (r) -> {
                    String urlDate = urlDate(r.urlID);
                    String json = baseModel.getJson(r.requestObj);
                    Type type = new TypeToken<DataResp<GetPersonalMessageResp>>() {
                    }.getType();
                    return baseModel.doPost2DefaultResponse(urlDate, json, r.token, type);
                });
            };
            return deferredManager.when(callable);
        }
    }

    /**
     * Groups the member fund-transfer calls. The baseModel field here is not final, unlike in the
     * other groups, so it can be replaced after construction. Callables read it when they run.
     *
     * This is the group of member fund-transfer endpoints. Its manager runs the callables on the
     * executor returned by JobManager.INSTANCE.getService().
     */
    public static class ApiMemberTransfer {


        DeferredManager deferredManager = new DefaultDeferredManager(JobManager.INSTANCE.getService());
        BaseModel baseModel;

        public ApiMemberTransfer(BaseModel baseModel) {
            this.baseModel = baseModel;
        }

        /**
         * Posts the transfer log and keeps only the ErrorResp half.
         */
        public Promise<ErrorResp, Throwable, Void> ApiCreateMemberFundTransferLog(CreateMemberFundTransferLogReq req) {
            Callable<ErrorResp> callable = () -> {
                String token = MxSharedPreferences.getSpString(AppApplication.applicationContext, Key.Token.toString());
                ApiRequest<CreateMemberFundTransferLogReq> request = new ApiRequest<>(R.string.ApiCreateMemberFundTransferLog, req, token);
                return cacheOrFunc(request, (r) -> {
                    String urlDate = urlDate(r.urlID);
                    String json = baseModel.getJson(r.requestObj);
                    return baseModel.doPost2DefaultResponse(urlDate, json, r.token, DataMessageResp.class);
                }).first;
            };
            return deferredManager.when(callable);
        }

        /**
         * Reduces the Pair to a success flag: (error, null) when the server reported an error,
         * (null, true) otherwise. The DataMessageResp is dropped.
         */
        public Promise<Pair<ErrorResp, Boolean>, Throwable, Void> ApiCreateMemberFundTransferLogCheck() {
            Callable<Pair<ErrorResp, Boolean>> callable = () -> {
                String token = MxSharedPreferences.getSpString(AppApplication.applicationContext, Key.Token.toString());
                ApiRequest<Object> request = new ApiRequest<>(R.string.ApiCreateMemberFundTransferLogCheck, null, token);
                Pair<ErrorResp, DataMessageResp> pair = cacheOrFunc(request, (r) -> {
                    String urlDate = urlDate(r.urlID);
                    String json = baseModel.getJson(r.requestObj);
                    return baseModel.doPost2DefaultResponse(urlDate, json, r.token, DataMessageResp.class);
                });
                // Example: a non-null first gives (error, null); a null first gives (null, true),
                // whatever the second holds.
                return pair.first != null ? new Pair<>(pair.first, null) : new Pair<>(null, true);
            };
            return deferredManager.when(callable);
        }

        /**
         * Keeps only the ErrorResp half.
         */
        public Promise<ErrorResp, Throwable, Void> ApiDeleteMemberFundTransferAccountList(DeleteMemberFundTransferAccountListReq req) {
            Callable<ErrorResp> callable = () -> {
                String token = MxSharedPreferences.getSpString(AppApplication.applicationContext, Key.Token.toString());
                ApiRequest<DeleteMemberFundTransferAccountListReq> request = new ApiRequest<>(R.string.ApiDeleteMemberFundTransferAccountList, req, token);
                return cacheOrFunc(request, (r) -> {
                    String urlDate = urlDate(r.urlID);
                    String json = baseModel.getJson(r.requestObj);
                    return baseModel.doPost2DefaultResponse(urlDate, json, r.token, DataMessageResp.class);
                }).first;
            };
            return deferredManager.when(callable);
        }

        /**
         * No request body; parses GetMemberFundTransferAccountListByAccountIDResp directly.
         */
        public Promise<Pair<ErrorResp, GetMemberFundTransferAccountListByAccountIDResp>, Throwable, Void> ApiGetMemberFundTransferAccountListByAccountID() {
            Callable<Pair<ErrorResp, GetMemberFundTransferAccountListByAccountIDResp>> callable = () -> {
                String token = MxSharedPreferences.getSpString(AppApplication.applicationContext, Key.Token.toString());
                ApiRequest<Object> request = new ApiRequest<>(R.string.ApiGetMemberFundTransferAccountListByAccountID, null, token);
                return cacheOrFunc(request, (r) -> {
                    String urlDate = urlDate(r.urlID);
                    String json = baseModel.getJson(r.requestObj);
                    return baseModel.doPost2DefaultResponse(urlDate, json, r.token, GetMemberFundTransferAccountListByAccountIDResp.class);
                });
            };
            return deferredManager.when(callable);
        }

        /**
         * No request body; resolves with a plain DataMessageResp.
         */
        public Promise<Pair<ErrorResp, DataMessageResp>, Throwable, Void> ApiUpdateMemberRisksInfoTransferOutStatusByAccountID(){
            // return a method, but this method do not run NOW
            // wait to run too
            Callable<Pair<ErrorResp,DataMessageResp>> cal = () -> {
                String token = MxSharedPreferences.getSpString(AppApplication.applicationContext, Key.Token.toString());
                ApiRequest<Object> request = new ApiRequest<>(R.string.ApiUpdateMemberRisksInfoTransferOutStatusByAccountID, null, token);
                // return is return function result, not exit Callable
                return cacheOrFunc(request, (req)->{
                    String url = urlDate(req.urlID);
                    String requestJson = baseModel.getJson(req.requestObj);

                    return baseModel.doPost2DefaultResponse(url, requestJson, req.token, DataMessageResp.class);
                });
            };

            return deferredManager.when(cal);
        }

        /**
         * No request body; parses GetMemberTransferVerifySettingResp directly.
         */
        public Promise<Pair<ErrorResp, GetMemberTransferVerifySettingResp>, Throwable, Void> ApiGetMemberTransferVerifySetting(){
            // return a method, but this method do not run NOW
            // wait to run too
            Callable<Pair<ErrorResp, GetMemberTransferVerifySettingResp>> cal = () -> {
                String token = MxSharedPreferences.getSpString(AppApplication.applicationContext, Key.Token.toString());
                ApiRequest<Object> request = new ApiRequest<>(R.string.ApiGetMemberTransferVerifySetting, null, token);
                // return is return function result, not exit Callable
                return cacheOrFunc(request, (req)->{
                    String url = urlDate(req.urlID);
                    String requestJson = baseModel.getJson(req.requestObj);

                    return baseModel.doPost2DefaultResponse(url, requestJson, req.token, GetMemberTransferVerifySettingResp.class);
                });
            };

            return deferredManager.when(cal);
        }

        /**
         * No request body; the summary parses directly into GetMemberFundTransferLogSummaryResp.
         */
        public Promise<Pair<ErrorResp, GetMemberFundTransferLogSummaryResp>, Throwable, Void> ApiGetMemberFundTransferLogSummary(){
            // return a method, but this method do not run NOW
            // wait to run too
            Callable<Pair<ErrorResp, GetMemberFundTransferLogSummaryResp>> cal = () -> {
                String token = MxSharedPreferences.getSpString(AppApplication.applicationContext, Key.Token.toString());
                ApiRequest<Object> request = new ApiRequest<>(R.string.ApiGetMemberFundTransferLogSummary, null, token);
                // return is return function result, not exit Callable
                return cacheOrFunc(request, (req)->{
                    String url = urlDate(req.urlID);
                    String requestJson = baseModel.getJson(req.requestObj);

                    return baseModel.doPost2DefaultResponse(url, requestJson, req.token, GetMemberFundTransferLogSummaryResp.class);
                });
            };

            return deferredManager.when(cal);
        }

        /**
         * No request body; resolves with DataResp<Double>.
         */
        public Promise<Pair<ErrorResp, DataResp<Double>>, Throwable, Void> ApiGetMemberFundTransferTurnoverSettingMinRate(){
            // return a method, but this method do not run NOW
            // wait to run too
            Callable<Pair<ErrorResp, DataResp<Double>>> cal = () -> {
                String token = MxSharedPreferences.getSpString(AppApplication.applicationContext, Key.Token.toString());
                ApiRequest<Object> request = new ApiRequest<>(R.string.ApiGetMemberFundTransferTurnoverSettingMinRate, null, token);
                // return is return function result, not exit Callable
                return cacheOrFunc(request, (req)->{
                    String url = urlDate(req.urlID);
                    String requestJson = baseModel.getJson(req.requestObj);

                    final Type type = new TypeToken<DataResp<Double>>() {}.getType();
                    return baseModel.doPost2DefaultResponse(url, requestJson, req.token, type);
                });
            };

            return deferredManager.when(cal);
        }

        /**
         * The body is req, typed as Object in the ApiRequest; resolves with DataResp<Integer>.
         */
        public Promise<Pair<ErrorResp, DataResp<Integer>>, Throwable, Void> ApiCheckMemberFundTransferAccount(CheckMemberFundTransferAccountReq req){
            // return a method, but this method do not run NOW
            // wait to run too
            Callable<Pair<ErrorResp, DataResp<Integer>>> cal = () -> {
                String token = MxSharedPreferences.getSpString(AppApplication.applicationContext, Key.Token.toString());
                ApiRequest<Object> request = new ApiRequest<>(R.string.ApiCheckMemberFundTransferAccount, req, token);
                // return is return function result, not exit Callable
                return cacheOrFunc(request, (apiRequest)->{
                    String url = urlDate(apiRequest.urlID);
                    String requestJson = baseModel.getJson(apiRequest.requestObj);

                    final Type type = new TypeToken<DataResp<Integer>>() {}.getType();
                    return baseModel.doPost2DefaultResponse(url, requestJson, apiRequest.token, type);
                });
            };

            return deferredManager.when(cal);
        }

        /**
         * Posts WarmupReq and resolves with a plain DataMessageResp.
         */
        public Promise<Pair<ErrorResp, DataMessageResp>, Throwable, Void> ApiWarmup(WarmupReq req){
            // return a method, but this method do not run NOW
            // wait to run too
            Callable<Pair<ErrorResp, DataMessageResp>> cal = () -> {
                String token = MxSharedPreferences.getSpString(AppApplication.applicationContext, Key.Token.toString());
                ApiRequest<Object> request = new ApiRequest<>(R.string.ApiWarmup, req, token);
                // return is return function result, not exit Callable
                return cacheOrFunc(request, (apiRequest)->{
                    String url = urlDate(apiRequest.urlID);
                    String requestJson = baseModel.getJson(apiRequest.requestObj);

                    return baseModel.doPost2DefaultResponse(url, requestJson, apiRequest.token, DataMessageResp.class);
                });
            };

            return deferredManager.when(cal);
        }

        /**
         * No request body; resolves with DataResp<GetMemberFundTransferOutSettingResp>.
         */
        public Promise<Pair<ErrorResp, DataResp<GetMemberFundTransferOutSettingResp>>, Throwable, Void> ApiGetMemberFundTransferOutSetting(){
            // return a method, but this method do not run NOW
            // wait to run too
            Callable<Pair<ErrorResp, DataResp<GetMemberFundTransferOutSettingResp>>> cal = () -> {
                String token = MxSharedPreferences.getSpString(AppApplication.applicationContext, Key.Token.toString());
                ApiRequest<Object> request = new ApiRequest<>(R.string.ApiGetMemberFundTransferOutSetting, null, token);
                // return is return function result, not exit Callable
                return cacheOrFunc(request, (apiRequest)->{
                    String url = urlDate(apiRequest.urlID);
                    String requestJson = baseModel.getJson(apiRequest.requestObj);

                    final Type type = new TypeToken<DataResp<GetMemberFundTransferOutSettingResp>>() {}.getType();
                    return baseModel.doPost2DefaultResponse(url, requestJson, apiRequest.token, type);
                });
            };

            return deferredManager.when(cal);
        }
    }

    /**
     * This is the group of member account endpoints. It keeps the model and the language code
     * passed to the constructor, and the language code is used only for registration.
     *
     * ApiMemberInfo holds member account calls. Each method reads the login token when the job
     * runs, builds an ApiRequest from a string resource ID, and lets cacheOrFunc decide whether to
     * run the network lambda.
     */
    public static class ApiMemberInfo {

        /**
         * Assigned in each constructor.
         */
        DeferredManager deferredManager;
        final BaseModel baseModel;
        /**
         * Null when the single-argument constructor built this group.
         */
        final String languageCode;

        public ApiMemberInfo(BaseModel baseModel, String languageCode) {
            this.baseModel = baseModel;
            deferredManager = new DefaultDeferredManager(JobManager.INSTANCE.getService());
            this.languageCode = languageCode;
        }

        /**
         * Registers a member and, on success, saves the new session in the same way sign-in does.
         * PauseTime is reset to 0 on the caller's thread at call time, before the job runs.
         */
        public Promise<Pair<ErrorResp, RegisterMemberResp>, Throwable, Void> ApiRegisterMember(RegisterMemberReq req) {
            MxSharedPreferences.putSpLong(AppApplication.applicationContext, Key.PauseTime.toString(), 0L);

            // return a method, but this method do not run NOW
            // wait to run too
            Callable<Pair<ErrorResp, RegisterMemberResp>> cal = () -> {
                // Written into the caller's req when the job runs.
                req.setLanguageCode(languageCode);

                // Two-argument ApiRequest, so the registration is posted without a token.
                ApiRequest<Object> request = new ApiRequest<>(R.string.ApiRegisterMember, req);
                // return is return function result, not exit Callable
                return cacheOrFunc(request, (apiRequest)->{
                    String url = urlDate(apiRequest.urlID);
                    String requestJson = baseModel.getJson(apiRequest.requestObj);
                    return baseModel.doPost2DefaultResponse(url, requestJson, apiRequest.token, RegisterMemberResp.class);
                });
            };

            // The pipe runs after the job resolves and passes the same Pair on. Callers chained on
            // the returned promise therefore see it only after the session fields are saved.
            return deferredManager.when(cal).pipe(new DonePipe<Pair<ErrorResp, RegisterMemberResp>, Pair<ErrorResp, RegisterMemberResp>, Throwable, Void>() {
                @Override
                public Promise<Pair<ErrorResp, RegisterMemberResp>, Throwable, Void> pipeDone(Pair<ErrorResp, RegisterMemberResp> result) {
                    // Success is judged by a non-null second. An error Pair passes through without
                    // touching preferences.
                    if (result.second != null) {
                        long tokenStartTime = System.currentTimeMillis();
                        MxSharedPreferences.putSpLong(AppApplication.applicationContext, Key.TokenStartTime.toString(), tokenStartTime);

                        MxSharedPreferences.putSpString(AppApplication.applicationContext, Key.Token.toString(), result.second.getData().getToken());
                        // RealAccount tags every cache key in cacheOrFunc, so later requests are
                        // throttled and cached under the new account.
                        MxSharedPreferences.putSpString(AppApplication.applicationContext, Key.RealAccount.toString(), result.second.getData().getAccountID());
                        MxSharedPreferences.putSpString(AppApplication.applicationContext, Key.AID.toString(), result.second.getData().getAID());

                        Constant.LOGGER.info("update token, AID");

                        // Caches the phone number under the CellPhoneKey resource in the default
                        // tag.
                        KuCache.getInstance().tag().put(R.string.CellPhoneKey, result.second.getData().getCellPhone());
                    }
                    // Wraps the unchanged Pair in an already resolved DeferredObject so the chain
                    // continues with it.
                    return new DeferredObject<Pair<ErrorResp, RegisterMemberResp>, Throwable, Void>().resolve(result);
                }
            });
        }

        /**
         * No request body; parses GetLoggedInInfoResp directly.
         */
        public Promise<Pair<ErrorResp, GetLoggedInInfoResp>,Throwable, Void> ApiGetLoggedinInfo(){
            // return a method, but this method do not run NOW
            // wait to run too
            Callable<Pair<ErrorResp, GetLoggedInInfoResp>> cal = () -> {
                String token = MxSharedPreferences.getSpString(AppApplication.applicationContext, Key.Token.toString());
                ApiRequest<Object> request = new ApiRequest<>(R.string.ApiGetLoggedinInfo, null, token);
                // return is return function result, not exit Callable
                return cacheOrFunc(request, (apiRequest)->{
                    String url = urlDate(apiRequest.urlID);
                    String requestJson = baseModel.getJson(apiRequest.requestObj);
                    return baseModel.doPost2DefaultResponse(url, requestJson, apiRequest.token, GetLoggedInInfoResp.class);
                });
            };

            return deferredManager.when(cal);
        }

        /**
         * No request body; resolves with DataResp<String>.
         */
        public Promise<Pair<ErrorResp, DataResp<String>>, Throwable, Void> ApiGetMaskIdentity(){
            // return a method, but this method do not run NOW
            // wait to run too
            Callable<Pair<ErrorResp, DataResp<String>>> cal = () -> {
                String token = MxSharedPreferences.getSpString(AppApplication.applicationContext, Key.Token.toString());
                ApiRequest<Object> request = new ApiRequest<>(R.string.ApiGetMaskIdentity, null, token);
                // return is return function result, not exit Callable
                return cacheOrFunc(request, (apiRequest)->{
                    String url = urlDate(apiRequest.urlID);
                    String requestJson = baseModel.getJson(apiRequest.requestObj);

                    final Type type = new TypeToken<DataResp<String>>() {}.getType();
                    return baseModel.doPost2DefaultResponse(url, requestJson, apiRequest.token, type);
                });
            };

            return deferredManager.when(cal);
        }

        /**
         * No request body; resolves with DataResp<GetBalanceResp>.
         */
        public Promise<Pair<ErrorResp, DataResp<GetBalanceResp>>, Throwable, Void> ApiGetMemberBalanceInfo(){
            // return a method, but this method do not run NOW
            // wait to run too
            Callable<Pair<ErrorResp, DataResp<GetBalanceResp>>> cal = () -> {
                String token = MxSharedPreferences.getSpString(AppApplication.applicationContext, Key.Token.toString());
                // Unlike most calls, this passes 300 and 1000L to ApiRequest. If they fill
                // strategy and cacheExpireMilliSec, cacheOrFunc makes a second balance call that
                // arrives within 1000 ms of the first wait until that window has passed.
                ApiRequest<Object> request = new ApiRequest<>(R.string.ApiGetMemberBalanceInfo, null, token, 300, 1000L);
                // return is return function result, not exit Callable
                return cacheOrFunc(request, (apiRequest)->{
                    String url = urlDate(apiRequest.urlID);
                    String requestJson = baseModel.getJson(apiRequest.requestObj);

                    final Type type = new TypeToken<DataResp<GetBalanceResp>>() {}.getType();
                    return baseModel.doPost2DefaultResponse(url, requestJson, apiRequest.token, type);
                });
            };

            return deferredManager.when(cal);
        }

        /**
         * Posts the password update and keeps only the ErrorResp half.
         */
        public Promise<ErrorResp, Throwable, Void> ApiUpdateMemberPWD(UpdateMemberPWDReq updatePwdReq){
            // return a method, but this method do not run NOW
            // wait to run too
            Callable<ErrorResp> cal = () -> {
                String token = MxSharedPreferences.getSpString(AppApplication.applicationContext, Key.Token.toString());
                ApiRequest<Object> request = new ApiRequest<>(R.string.ApiUpdateMemberPWD, updatePwdReq, token);
                // return is return function result, not exit Callable
                return cacheOrFunc(request, (apiRequest)->{
                    String url = urlDate(apiRequest.urlID);
                    String requestJson = baseModel.getJson(apiRequest.requestObj);

                    return baseModel.doPost2DefaultResponse(url, requestJson, apiRequest.token, DataMessageResp.class);
                }).first;
            };

            return deferredManager.when(cal);
        }

        /**
         * Posts the check and parses CheckIsForcedToVerifyResp directly.
         */
        public Promise<Pair<ErrorResp, CheckIsForcedToVerifyResp>, Throwable, Void> ApiCheckIsForcedToVerify(CheckIsForcedToVerifyReq checkIsForcedToVerifyReq){
            // return a method, but this method do not run NOW
            // wait to run too
            Callable<Pair<ErrorResp, CheckIsForcedToVerifyResp>> cal = () -> {
                String token = MxSharedPreferences.getSpString(AppApplication.applicationContext, Key.Token.toString());
                ApiRequest<Object> request = new ApiRequest<>(R.string.ApiCheckIsForcedToVerify, checkIsForcedToVerifyReq, token);
                // return is return function result, not exit Callable
                return cacheOrFunc(request, (apiRequest)->{
                    String url = urlDate(apiRequest.urlID);
                    String requestJson = baseModel.getJson(apiRequest.requestObj);

                    return baseModel.doPost2DefaultResponse(url, requestJson, apiRequest.token, CheckIsForcedToVerifyResp.class);
                });
            };

            return deferredManager.when(cal);
        }

        /**
         * No request body; resolves with DataResp<Boolean>.
         */
        public Promise<Pair<ErrorResp, DataResp<Boolean>>,Throwable, Void> ApiGetIsDepositSuccessed(){
            // return a method, but this method do not run NOW
            // wait to run too
            Callable<Pair<ErrorResp, DataResp<Boolean>>> cal = () -> {
                String token = MxSharedPreferences.getSpString(AppApplication.applicationContext, Key.Token.toString());
                ApiRequest<Object> request = new ApiRequest<>(R.string.ApiGetIsDepositSuccessed, null, token);
                // return is return function result, not exit Callable
                return cacheOrFunc(request, (apiRequest)->{
                    String url = urlDate(apiRequest.urlID);
                    String requestJson = baseModel.getJson(apiRequest.requestObj);

                    final Type type = new TypeToken<DataResp<Boolean>>() {}.getType();
                    return baseModel.doPost2DefaultResponse(url, requestJson, apiRequest.token, type);
                });
            };

            return deferredManager.when(cal);
        }

        /**
         * No request body; resolves with DataResp<GetMemberCenterSwitchResp>.
         */
        public Promise<Pair<ErrorResp, DataResp<GetMemberCenterSwitchResp>>, Throwable, Void> ApiGetMemberCenterSwitch(){
            // return a method, but this method do not run NOW
            // wait to run too
            Callable<Pair<ErrorResp, DataResp<GetMemberCenterSwitchResp>>> cal = () -> {
                String token = MxSharedPreferences.getSpString(AppApplication.applicationContext, Key.Token.toString());
                ApiRequest<Object> request = new ApiRequest<>(R.string.ApiGetMemberCenterSwitch, null, token);
                // return is return function result, not exit Callable
                return cacheOrFunc(request, (apiRequest)->{
                    String url = urlDate(apiRequest.urlID);
                    String requestJson = baseModel.getJson(apiRequest.requestObj);

                    final Type type = new TypeToken<DataResp<GetMemberCenterSwitchResp>>() {}.getType();
                    return baseModel.doPost2DefaultResponse(url, requestJson, apiRequest.token, type);
                });
            };

            return deferredManager.when(cal);
        }

        /**
         * No request body; parses GetMemberFrontendInfoResp directly.
         */
        public Promise<Pair<ErrorResp, GetMemberFrontendInfoResp>, Throwable, Void> ApiGetMemberFrontendInfo(){
            // return a method, but this method do not run NOW
            // wait to run too
            Callable<Pair<ErrorResp, GetMemberFrontendInfoResp>> cal = () -> {
                String token = MxSharedPreferences.getSpString(AppApplication.applicationContext, Key.Token.toString());
                ApiRequest<Object> request = new ApiRequest<>(R.string.ApiGetMemberFrontendInfo, null, token);
                // return is return function result, not exit Callable
                return cacheOrFunc(request, (apiRequest)->{
                    String url = urlDate(apiRequest.urlID);
                    String requestJson = baseModel.getJson(apiRequest.requestObj);

                    return baseModel.doPost2DefaultResponse(url, requestJson, apiRequest.token, GetMemberFrontendInfoResp.class);
                });
            };

            return deferredManager.when(cal);
        }

        /**
         * Posts the contact info and keeps only the ErrorResp half.
         */
        public Promise<ErrorResp, Throwable, Void> ApiUpdateMemberContactInfo(UpdateMemberContactInfoReq updateMemberContactInfoReq){
            // return a method, but this method do not run NOW
            // wait to run too
            Callable<ErrorResp> cal = () -> {
                String token = MxSharedPreferences.getSpString(AppApplication.applicationContext, Key.Token.toString());
                ApiRequest<Object> request = new ApiRequest<>(R.string.ApiUpdateMemberContactInfo, updateMemberContactInfoReq, token);
                // return is return function result, not exit Callable
                return cacheOrFunc(request, (apiRequest)->{
                    String url = urlDate(apiRequest.urlID);
                    String requestJson = baseModel.getJson(apiRequest.requestObj);

                    return baseModel.doPost2DefaultResponse(url, requestJson, apiRequest.token, DataMessageResp.class);
                }).first;
            };

            return deferredManager.when(cal);
        }

        /**
         * Posts the password check and resolves with DataResp<Boolean>.
         */
        public Promise<Pair<ErrorResp, DataResp<Boolean>>,Throwable, Void>  ApiCheckPwdAndWithdrawalPWD(CheckPwdAndWithdrawalPWDReq req){
			// return a method, but this method do not run NOW
			// wait to run too
			Callable<Pair<ErrorResp,DataResp<Boolean>>> cal = () -> {
                String token = MxSharedPreferences.getSpString(AppApplication.applicationContext, Key.Token.toString());
                ApiRequest<Object> request = new ApiRequest<>(R.string.ApiCheckPwdAndWithdrawalPWD, req, token);
				// return is return function result, not exit Callable
                return cacheOrFunc(request, (apiRequest)->{
					String url = urlDate(apiRequest.urlID);
					String requestJson = baseModel.getJson(apiRequest.requestObj);

                    final Type type = new TypeToken<DataResp<Boolean>>() {}.getType();
					return baseModel.doPost2DefaultResponse(url, requestJson, apiRequest.token, type);
				});
			};

			return deferredManager.when(cal);
		}

        /**
         * No request body; resolves with DataResp<GetMemberWithdrawalSwitchResp>.
         */
        public Promise<Pair<ErrorResp, DataResp<GetMemberWithdrawalSwitchResp>>,Throwable, Void>  ApiGetMemberWithdrawalSwitch(){
			// return a method, but this method do not run NOW
			// wait to run too
			Callable<Pair<ErrorResp,DataResp<GetMemberWithdrawalSwitchResp>>> cal = () -> {
                String token = MxSharedPreferences.getSpString(AppApplication.applicationContext, Key.Token.toString());
                ApiRequest<Object> request = new ApiRequest<>(R.string.ApiGetMemberWithdrawalSwitch, null, token);
				// return is return function result, not exit Callable
                return cacheOrFunc(request, (apiRequest)->{
					String url = urlDate(apiRequest.urlID);
					String requestJson = baseModel.getJson(apiRequest.requestObj);

                    final Type type = new TypeToken<DataResp<GetMemberWithdrawalSwitchResp>>() {}.getType();
					return baseModel.doPost2DefaultResponse(url, requestJson, apiRequest.token, type);
				});
			};

			return deferredManager.when(cal);
		}

        /**
         * Sends one of the two bodies carried by req, chosen when the job runs; the response
         * parses into RegisterMemberAdditionallyResp directly.
         */
        public Promise<Pair<ErrorResp, RegisterMemberAdditionallyResp>,Throwable, Void>  ApiRegisterMemberAdditionally(RegisterMemberAdditionallyReq req, int activityNameId) {
			// return a method, but this method do not run NOW
			// wait to run too
			Callable<Pair<ErrorResp,RegisterMemberAdditionallyResp>> cal = () -> {
                String token = MxSharedPreferences.getSpString(AppApplication.applicationContext, Key.Token.toString());
				Object reqObj = null;
				// An activityNameId of 1 sends getAdditionallyReq(); any other value, for example
				// 0 or 2, sends getBindBankCardReq().
				if (activityNameId == 1) {
					reqObj = req.getAdditionallyReq();
				} else {
					reqObj = req.getBindBankCardReq();
				}
                ApiRequest<Object> request = new ApiRequest<>(R.string.ApiRegisterMemberAdditionally, reqObj, token);
				// return is return function result, not exit Callable
                return cacheOrFunc(request, (apiRequest)->{
					String url = urlDate(apiRequest.urlID);
					String requestJson = baseModel.getJson(apiRequest.requestObj);
					return baseModel.doPost2DefaultResponse(url, requestJson, apiRequest.token, RegisterMemberAdditionallyResp.class);
				});
			};

			return deferredManager.when(cal);
		}

        /**
         * No request body; resolves with DataResp<Boolean>.
         */
        public Promise<Pair<ErrorResp, DataResp<Boolean>>,Throwable, Void>  ApiGetMemberIsUseWithdrawalPWD(){
			// return a method, but this method do not run NOW
			// wait to run too
			Callable<Pair<ErrorResp,DataResp<Boolean>>> cal = () -> {
                String token = MxSharedPreferences.getSpString(AppApplication.applicationContext, Key.Token.toString());
                ApiRequest<Object> request = new ApiRequest<>(R.string.ApiGetMemberIsUseWithdrawalPWD, null, token);
				// return is return function result, not exit Callable
                return cacheOrFunc(request, (apiRequest)->{
					String url = urlDate(apiRequest.urlID);
					String requestJson = baseModel.getJson(apiRequest.requestObj);

                    final Type type = new TypeToken<DataResp<Boolean>>() {}.getType();
					return baseModel.doPost2DefaultResponse(url, requestJson, apiRequest.token, type);
				});
			};

			return deferredManager.when(cal);
		}

        /**
         * Posts req and parses UpdateMemberIndexIDVerifiedResp directly.
         */
        public Promise<Pair<ErrorResp, UpdateMemberIndexIDVerifiedResp>, Throwable, Void> ApiUpdateMemberIndexIDVerified(UpdateMemberIndexIDVerifiedReq req) {
            // return a method, but this method do not run NOW
            // wait to run too
            Callable<Pair<ErrorResp, UpdateMemberIndexIDVerifiedResp>> cal = () -> {
                String token = MxSharedPreferences.getSpString(AppApplication.applicationContext, Key.Token.toString());
                ApiRequest<Object> request = new ApiRequest<>(R.string.ApiUpdateMemberIndexIDVerified, req, token);
                // return is return function result, not exit Callable
                return cacheOrFunc(request, (apiRequest) -> {
                    String url = urlDate(apiRequest.urlID);
                    String requestJson = baseModel.getJson(apiRequest.requestObj);

                    return baseModel.doPost2DefaultResponse(url, requestJson, apiRequest.token, UpdateMemberIndexIDVerifiedResp.class);
                });
            };

            return deferredManager.when(cal);
        }

        /**
         * No request body; resolves with DataResp<Boolean>.
         */
        public Promise<Pair<ErrorResp, DataResp<Boolean>>, Throwable, Void> ApiGetIsMemberAlertGiftCashFlow() {
            Callable<Pair<ErrorResp, DataResp<Boolean>>> cal = () -> {
                String token = MxSharedPreferences.getSpString(AppApplication.applicationContext, Key.Token.toString());

                ApiRequest<Object> request = new ApiRequest<>(R.string.ApiGetIsMemberAlertGiftCashFlow, null, token);
                // return is return function result, not exit Callable
                return cacheOrFunc(request, (apiRequest) -> {
                    String url = urlDate(apiRequest.urlID);
                    String requestJson = baseModel.getJson(apiRequest.requestObj);

                    final Type type = new TypeToken<DataResp<Boolean>>() {}.getType();
                    return baseModel.doPost2DefaultResponse(url, requestJson, apiRequest.token, type);
                });
            };

            return deferredManager.when(cal);
        }

        /**
         * Constructor without a language code. languageCode stays null, and only ApiRegisterMember
         * reads it.
         */
        public ApiMemberInfo(BaseModel baseModel) {
            deferredManager = new DefaultDeferredManager(JobManager.INSTANCE.getService());
            this.baseModel = baseModel;
            this.languageCode = null;
        }

        /**
         * No request body; resolves with DataResp<GetMemberInfoByDepositVerifyResp>.
         */
        public Promise<Pair<ErrorResp, DataResp<GetMemberInfoByDepositVerifyResp>>, Throwable, Void> ApiGetMemberInfoByDepositVerify() {
            Callable<Pair<ErrorResp, DataResp<GetMemberInfoByDepositVerifyResp>>> callable = () -> {
                final String token = MxSharedPreferences.getSpString(AppApplication.applicationContext, Key.Token.toString());
                return cacheOrFunc(new ApiRequest<>(R.string.ApiGetMemberInfoByDepositVerify, null, token), request -> {
                    String url = urlDate(request.urlID);
                    String reqJson = baseModel.getJson(request.requestObj);
                    Type type = new TypeToken<DataResp<GetMemberInfoByDepositVerifyResp>>() {
                    }.getType();
                    return baseModel.doPost2DefaultResponse(url, reqJson, request.token, type);
                });
            };
            return deferredManager.when(callable);
        }

        /**
         * No request body; parses GetMemberCellPhoneByAccountIDResp directly.
         */
        public Promise<Pair<ErrorResp, GetMemberCellPhoneByAccountIDResp>, Throwable, Void> ApiGetMemberCellPhoneByAccountID() {
            Callable<Pair<ErrorResp, GetMemberCellPhoneByAccountIDResp>> callable = () -> {
                final String token = MxSharedPreferences.getSpString(AppApplication.applicationContext, Key.Token.toString());
                return cacheOrFunc(new ApiRequest<>(R.string.ApiGetMemberCellPhoneByAccountID, null, token), request -> {
                    String url = urlDate(request.urlID);
                    String reqJson = baseModel.getJson(request.requestObj);
                    return baseModel.doPost2DefaultResponse(url, reqJson, request.token, GetMemberCellPhoneByAccountIDResp.class);
                });
            };
            return deferredManager.when(callable);
        }

        /**
         * No request body; resolves with DataResp<GetMemberPlatfromTransferSwitchResp>.
         */
        public Promise<Pair<ErrorResp, DataResp<GetMemberPlatfromTransferSwitchResp>>, Throwable, Void> ApiGetMemberPlatfromTransferSwitch() {
            Callable<Pair<ErrorResp, DataResp<GetMemberPlatfromTransferSwitchResp>>> callable = () -> {
                final String token = MxSharedPreferences.getSpString(AppApplication.applicationContext, Key.Token.toString());
                return cacheOrFunc(new ApiRequest<>(R.string.ApiGetMemberPlatfromTransferSwitch, null, token), request -> {
                    String url = urlDate(request.urlID);
                    String reqJson = baseModel.getJson(request.requestObj);
                    Type type = new TypeToken<DataResp<GetMemberPlatfromTransferSwitchResp>>() {
                    }.getType();
                    return baseModel.doPost2DefaultResponse(url, reqJson, request.token, type);
                });
            };
            return deferredManager.when(callable);
        }

        /**
         * No request body; resolves with DataResp<GetRegisterMemberAdditionallyStatusResp>.
         */
        public Promise<Pair<ErrorResp, DataResp<GetRegisterMemberAdditionallyStatusResp>>, Throwable, Void> ApiGetRegisterMemberAdditionallyStatus() {
            Callable<Pair<ErrorResp, DataResp<GetRegisterMemberAdditionallyStatusResp>>> callable = () -> {
                final String token = MxSharedPreferences.getSpString(AppApplication.applicationContext, Key.Token.toString());
                return cacheOrFunc(new ApiRequest<>(R.string.ApiGetRegisterMemberAdditionallyStatus, null, token), request -> {
                    String url = urlDate(request.urlID);
                    String reqJson = baseModel.getJson(request.requestObj);
                    Type type = new TypeToken<DataResp<GetRegisterMemberAdditionallyStatusResp>>() {
                    }.getType();
                    return baseModel.doPost2DefaultResponse(url, reqJson, request.token, type);
                });
            };
            return deferredManager.when(callable);
        }

        /**
         * Posts memberReq and parses MemberIndexVerifyPassResp directly.
         */
        public Promise<Pair<ErrorResp, MemberIndexVerifyPassResp>, Throwable, Void> ApiMemberIndexCheckVerifyStatusByVerifyType(final MemberIndexCheckVerifyStatusReq memberReq) {
            Callable<Pair<ErrorResp, MemberIndexVerifyPassResp>> callable = () -> {
                final String token = MxSharedPreferences.getSpString(AppApplication.applicationContext, Key.Token.toString());
                return cacheOrFunc(new ApiRequest<>(R.string.ApiMemberIndexCheckVerifyStatusByVerifyType, memberReq, token), request -> {
                    String url = urlDate(request.urlID);
                    String reqJson = baseModel.getJson(request.requestObj);
                    return baseModel.doPost2DefaultResponse(url, reqJson, request.token, MemberIndexVerifyPassResp.class);
                });
            };
            return deferredManager.when(callable);
        }

        /**
         * No request body; resolves with DataResp<GetMemberIsUseWithdrawalPWDResp>.
         */
        public Promise<Pair<ErrorResp, DataResp<GetMemberIsUseWithdrawalPWDResp>>, Throwable, Void> ApiGetMemberAccountNameWithIsUseWithdrawalPWD() {
            Callable<Pair<ErrorResp, DataResp<GetMemberIsUseWithdrawalPWDResp>>> callable = () -> {
                final String token = MxSharedPreferences.getSpString(AppApplication.applicationContext, Key.Token.toString());
                return cacheOrFunc(new ApiRequest<>(R.string.ApiGetMemberAccountNameWithIsUseWithdrawalPWD, null, token), request -> {
                    String url = urlDate(request.urlID);
                    String reqJson = baseModel.getJson(request.requestObj);
                    Type type = new TypeToken<DataResp<GetMemberIsUseWithdrawalPWDResp>>() {
                    }.getType();
                    return baseModel.doPost2DefaultResponse(url, reqJson, request.token, type);
                });
            };
            return deferredManager.when(callable);
        }

        public Promise<Pair<ErrorResp, DataResp<CreateCallbackResp>>, Throwable, Void> ApiCreateCallbackServiceWithNoSMS(CreateCallbackReq createCallbackReq) {
            Callable<Pair<ErrorResp, DataResp<CreateCallbackResp>>> callable = () -> {
                // With Config.KU_LOGIN set, the stored token is sent; otherwise the token is null
                // and the request goes out without one.
                final String token = Config.KU_LOGIN ? MxSharedPreferences.getSpString(AppApplication.applicationContext, Key.Token.toString()) : null;
                return cacheOrFunc(new ApiRequest<>(R.string.ApiCreateCallbackServiceWithNoSMS, createCallbackReq, token), request -> {
                    String url = urlDate(request.urlID);
                    String reqJson = baseModel.getJson(request.requestObj);
                    Type type = new TypeToken<DataResp<CreateCallbackResp>>() {
                    }.getType();
                    return baseModel.doPost2DefaultResponse(url, reqJson, request.token, type);
                });
            };
            return deferredManager.when(callable);
        }

        /**
         * Sends the stored token; resolves with DataResp<String>.
         */
        public Promise<Pair<ErrorResp, DataResp<String>>, Throwable, Void> ApiCheckServiceCallBackReturnCaptchaCodeV1_1(CheckServiceCallBackReturnCaptchaCodeReq checkServiceCodeReq) {
            Callable<Pair<ErrorResp, DataResp<String>>> callable = () -> {
                final String token = MxSharedPreferences.getSpString(AppApplication.applicationContext, Key.Token.toString());
                return cacheOrFunc(new ApiRequest<>(R.string.ApiCheckServiceCallBackReturnCaptchaCodeV1_1, checkServiceCodeReq, token), request -> {
                    String url = urlDate(request.urlID);
                    String reqJson = baseModel.getJson(request.requestObj);
                    Type type = new TypeToken<DataResp<String>>() {
                    }.getType();
                    return baseModel.doPost2DefaultResponse(url, reqJson, request.token, type);
                });
            };
            return deferredManager.when(callable);
        }

        /**
         * Sends the stored token; resolves with DataResp<Boolean>.
         */
        public Promise<Pair<ErrorResp, DataResp<Boolean>>, Throwable, Void> ApiCheckNeedAdditionallyAttachFile(CheckNeedAdditionallyAttachFileReq checkNeedAdditionallyAttachFileReq) {
            Callable<Pair<ErrorResp, DataResp<Boolean>>> callable = () -> {
                final String token = MxSharedPreferences.getSpString(AppApplication.applicationContext, Key.Token.toString());
                return cacheOrFunc(new ApiRequest<>(R.string.ApiCheckNeedAdditionallyAttachFile, checkNeedAdditionallyAttachFileReq, token), request -> {
                    String url = urlDate(request.urlID);
                    String reqJson = baseModel.getJson(request.requestObj);
                    Type type = new TypeToken<DataResp<Boolean>>() {
                    }.getType();
                    return baseModel.doPost2DefaultResponse(url, reqJson, request.token, type);
                });
            };
            return deferredManager.when(callable);
        }

        public Promise<Pair<ErrorResp, DataResp<String>>, Throwable, Void> ApiCheckProtectCodeServiceCallBackReturnCaptchaCode(CheckProtectCodeServiceCallBackReturnCaptchaCodeReq checkServiceRetrunClodeReq) {
            // Config.KU_LOGIN picks the ApiRequest form: with it, three arguments and the stored
            // token; without it, two arguments and no token. The choice is made when the job runs,
            // not at call time.
            Callable<Pair<ErrorResp, DataResp<String>>> callable = () -> cacheOrFunc(Config.KU_LOGIN ? new ApiRequest<>(R.string.ApiCheckProtectCodeServiceCallBackReturnCaptchaCode, checkServiceRetrunClodeReq, MxSharedPreferences.getSpString(AppApplication.applicationContext, Key.Token.toString()))
                    : new ApiRequest<>(R.string.ApiCheckProtectCodeServiceCallBackReturnCaptchaCode, checkServiceRetrunClodeReq), request -> {
                String url = urlDate(request.urlID);
                String reqJson = baseModel.getJson(request.requestObj);
                Type type = new TypeToken<DataResp<String>>() {
                }.getType();
                return baseModel.doPost2DefaultResponse(url, reqJson, request.token, type);
            });
            return deferredManager.when(callable);
        }

        public Promise<Pair<ErrorResp, DataResp<SetProtectCodeResp>>, Throwable, Void> ApiSetProtectCode(SetProtectCodeReq setProtectCodeReq
        ) {
            // Sends the stored token; resolves with DataResp<SetProtectCodeResp>.
            Callable<Pair<ErrorResp, DataResp<SetProtectCodeResp>>> callable = () -> {
                final String token = MxSharedPreferences.getSpString(AppApplication.applicationContext, Key.Token.toString());
                return cacheOrFunc(new ApiRequest<>(R.string.ApiSetProtectCode, setProtectCodeReq, token), request -> {
                    String url = urlDate(request.urlID);
                    String reqJson = baseModel.getJson(request.requestObj);
                    Type type = new TypeToken<DataResp<SetProtectCodeResp>>() {
                    }.getType();
                    return baseModel.doPost2DefaultResponse(url, reqJson, request.token, type);
                });
            };
            return deferredManager.when(callable);
        }

        public Promise<Pair<ErrorResp, DataResp<String>>, Throwable, Void> ApiUpdateMemberInfoAttachFileUrl(UpdateMemberInfoAttachFileUrlReq attachFileUrlReq
        ) {
            // Sends the stored token; resolves with DataResp<String>.
            Callable<Pair<ErrorResp, DataResp<String>>> callable = () -> {
                final String token = MxSharedPreferences.getSpString(AppApplication.applicationContext, Key.Token.toString());
                return cacheOrFunc(new ApiRequest<>(R.string.ApiUpdateMemberInfoAttachFileUrl, attachFileUrlReq, token), request -> {
                    String url = urlDate(request.urlID);
                    String reqJson = baseModel.getJson(request.requestObj);
                    Type type = new TypeToken<DataResp<String>>() {
                    }.getType();
                    return baseModel.doPost2DefaultResponse(url, reqJson, request.token, type);
                });
            };
            return deferredManager.when(callable);
        }

        public Promise<Pair<ErrorResp, DataMessageResp>, Throwable, Void> ApiUpdateMemberInfoCellPhoneVerified(UpdateMemberInfoCellPhoneVerifiedReq cellPhoneVerifiedReq
        ) {
            // Sends the stored token; the TypeToken of DataMessageResp parses it as a plain
            // DataMessageResp.
            Callable<Pair<ErrorResp, DataMessageResp>> callable = () -> {
                final String token = MxSharedPreferences.getSpString(AppApplication.applicationContext, Key.Token.toString());
                return cacheOrFunc(new ApiRequest<>(R.string.ApiUpdateMemberInfoCellPhoneVerified, cellPhoneVerifiedReq, token), request -> {
                    String url = urlDate(request.urlID);
                    String reqJson = baseModel.getJson(request.requestObj);
                    Type type = new TypeToken<DataMessageResp>() {
                    }.getType();
                    return baseModel.doPost2DefaultResponse(url, reqJson, request.token, type);
                });
            };
            return deferredManager.when(callable);
        }

        public Promise<Pair<ErrorResp, DataMessageResp>, Throwable, Void> ApiUpdateForgetPwd(UpdateForgetPwdReq updateForgetPwdReq
        ) {
            // Sends whatever token is stored, which may be none if the member is not signed in;
            // parses a plain DataMessageResp.
            Callable<Pair<ErrorResp, DataMessageResp>> callable = () -> {
                final String token = MxSharedPreferences.getSpString(AppApplication.applicationContext, Key.Token.toString());
                return cacheOrFunc(new ApiRequest<>(R.string.ApiUpdateForgetPwd, updateForgetPwdReq, token), request -> {
                    String url = urlDate(request.urlID);
                    String reqJson = baseModel.getJson(request.requestObj);
                    Type type = new TypeToken<DataMessageResp>() {
                    }.getType();
                    return baseModel.doPost2DefaultResponse(url, reqJson, request.token, type);
                });
            };
            return deferredManager.when(callable);
        }

        public Promise<Pair<ErrorResp, DataResp<String>>, Throwable, Void> ApiCheckDisposableServiceCallBackReturnCaptchaCode(CheckDisposableServiceCallBackReturnCaptchaCodeReq checkDisposableServiceCallBackReturnCaptchaCodeReq) {
            // Chooses between the token and no-token ApiRequest forms by Config.KU_LOGIN, as the
            // protect-code check does.
            Callable<Pair<ErrorResp, DataResp<String>>> callable = () -> cacheOrFunc(Config.KU_LOGIN ? new ApiRequest<>(R.string.ApiCheckDisposableServiceCallBackReturnCaptchaCode, checkDisposableServiceCallBackReturnCaptchaCodeReq, MxSharedPreferences.getSpString(AppApplication.applicationContext, Key.Token.toString()))
                    : new ApiRequest<>(R.string.ApiCheckDisposableServiceCallBackReturnCaptchaCode, checkDisposableServiceCallBackReturnCaptchaCodeReq), request -> {
                String url = urlDate(request.urlID);
                String reqJson = baseModel.getJson(request.requestObj);
                Type type = new TypeToken<DataResp<String>>() {
                }.getType();
                return baseModel.doPost2DefaultResponse(url, reqJson, request.token, type);
            });
            return deferredManager.when(callable);
        }
    }

    /**
     * Error log uploads that bypass cacheOrFunc and the JSON helpers. Each call compresses a
     * string, posts it as application/octet-stream to the address saved under CsApi, and resolves
     * with the response text; a failure at any step rejects the promise.
     */
    public static class ApiLog {


        final BaseModel baseModel;

        DeferredManager deferredManager;

        public ApiLog(BaseModel baseModel) {
            deferredManager = new DefaultDeferredManager(JobManager.INSTANCE.getService());
            this.baseModel = baseModel;
        }

        /**
         * Posts msg to the error log endpoint.
         */
        public Promise<String, Throwable, Void> postLog(String msg) {
            Callable<String> callable = new Callable<String>() {
                @Override
                public String call() throws Exception {
                    String domain = MxSharedPreferences.getSpString(AppApplication.applicationContext, Key.CsApi.toString());
                    // An empty CsApi preference rejects the promise before any compression or
                    // network work.
                    if (domain.isEmpty()) {
                        Constant.LOGGER.warn("Report domain is empty.");
                        throw new RuntimeException("Domain is empty.");
                    }
                    String url = domain + AppApplication.applicationContext.getString(R.string.ApiWriteErrorLog);
                    byte[] compressed = MxIOKt.INSTANCE.compress(msg);
                    RequestBody rb = RequestBody.create(MediaType.parse("application/octet-stream"), compressed);
                    // Rejects an empty message, or a compressed body whose length is 0 or 8,
                    // before posting.
                    if (msg.isEmpty() || rb.contentLength() == 0 || rb.contentLength() == 8) {
                        throw new RuntimeException("Msg is Null or compressed length is 0, msg:" + msg + "compressed.length:" + compressed.length);
                    }
                    // addKUWsHeader receives the builder, the compressed length and the
                    // ApiWriteErrorLog resource text.
                    Request request = AppApplication.addKUWsHeader(new Request.Builder(), compressed.length, AppApplication.applicationContext.getString(R.string.ApiWriteErrorLog))
                            .url(url)
                            .post(rb)
                            .build();
                    // Resolves with the raw text of the response body.
                    return baseModel.post(request).body().string();
                }
            };
            return deferredManager.when(callable);
        }

        /**
         * Posts to the same ApiWriteErrorLog URL as postLog. Only the resource name handed to
         * addKUWsHeader differs: ApiDuplicateLog here.
         */
        public Promise<String, Throwable, Void> postDuplicateLog(String msg) {
            Callable<String> callable = new Callable<String>() {
                @Override
                public String call() throws Exception {
                    String domain = MxSharedPreferences.getSpString(AppApplication.applicationContext, Key.CsApi.toString());
                    if (domain.isEmpty()) {
                        Constant.LOGGER.warn("Report domain is empty.");
                        throw new RuntimeException("Domain is empty.");
                    }
                    String url = domain + AppApplication.applicationContext.getString(R.string.ApiWriteErrorLog);
                    byte[] compressed = MxIOKt.INSTANCE.compress(msg);
                    RequestBody rb = RequestBody.create(MediaType.parse("application/octet-stream"), compressed);
                    if (msg.isEmpty() || rb.contentLength() == 0 || rb.contentLength() == 8) {
                        throw new RuntimeException("Msg is Null or compressed length is 0, msg:" + msg + "compressed.length:" + compressed.length);
                    }
                    Request request = AppApplication.addKUWsHeader(new Request.Builder(), compressed.length, AppApplication.applicationContext.getString(R.string.ApiDuplicateLog))
                            .url(url)
                            .post(rb)
                            .build();
                    return baseModel.post(request).body().string();
                }
            };
            return deferredManager.when(callable);
        }

        /**
         * Posts to the ApiWriteMemberErrorLog address and resolves with a summary of the server's
         * body and the local body size. Example: a server body of 120 and a 96-byte body give 'Cs
         * response Size:120 , App body Size:96'.
         */
        public Promise<String, Throwable, Void> ApiWriteMemberErrorLog(final String memberMsg) {
            Callable<String> callable = () -> {
                String domain = MxSharedPreferences.getSpString(AppApplication.applicationContext, Key.CsApi.toString());
                if (domain.isEmpty()) {
                    Constant.LOGGER.warn("Report domain is empty.");
                    throw new RuntimeException("Domain is empty.");
                }
                String url = domain + AppApplication.applicationContext.getString(R.string.ApiWriteMemberErrorLog);
                byte[] compressed = MxIOKt.INSTANCE.compress(memberMsg);
                RequestBody rb = RequestBody.create(MediaType.parse("application/octet-stream"), compressed);
                if (memberMsg.isEmpty() || rb.contentLength() == 0 || rb.contentLength() == 8) {
                    throw new RuntimeException("Msg is Null or compressed length is 0, msg:" + memberMsg + "compressed.length:" + compressed.length);
                }
                // The request is tagged with HttpLoggingInterceptor.Level.HEADERS, a tag that
                // interceptors can read back through Request.tag().
                Request request = AppApplication.addKUWsHeader(new Request.Builder(), compressed.length, AppApplication.applicationContext.getString(R.string.ApiWriteMemberErrorLog))
                        .url(url)
                        .post(rb)
                        .tag(HttpLoggingInterceptor.Level.HEADERS)
                        .build();
                return "Cs response Size:" + baseModel.post(request).body().string() + " , App body Size:" + rb.contentLength();
            };
            return deferredManager.when(callable);
        }
    }

    /**
     * Single-call group for balance change records.
     */
    public static class ApiMemberBonusRecords {

        final BaseModel baseModel;

        DeferredManager deferredManager;

        public ApiMemberBonusRecords(BaseModel baseModel) {
            deferredManager = new DefaultDeferredManager(JobManager.INSTANCE.getService());
            this.baseModel = baseModel;
        }

        /**
         * Posts bonusReq with the stored token and parses BonusResp directly.
         */
        public Promise<Pair<ErrorResp, BonusResp>, Throwable, Void> ApiGetMemberBalanceSummaryChangeRecord(BonusReq bonusReq) {
            Callable<Pair<ErrorResp, BonusResp>> callable = () -> {
                final String token = MxSharedPreferences.getSpString(AppApplication.applicationContext, Key.Token.toString());
                return cacheOrFunc(new ApiRequest<>(R.string.ApiGetMemberBalanceSummaryChangeRecord, bonusReq, token), request -> {
                    String url = urlDate(request.urlID);
                    String json = baseModel.getJson(request.requestObj);
                    return baseModel.doPost2DefaultResponse(url, json, request.token, BonusResp.class);
                });
            };
            return deferredManager.when(callable);
        }
    }

    /**
     * ApiGame wraps the game balance query.
     *
     * Game, platform and lobby endpoints, with the same request pattern as ApiEvents.
     */
    public static class ApiGame {

        /**
         * Set here and again in the constructor.
         */
        DeferredManager deferredManager = new DefaultDeferredManager(JobManager.INSTANCE.getService());
        final BaseModel baseModel;

        public ApiGame(BaseModel baseModel) {
            deferredManager = new DefaultDeferredManager(JobManager.INSTANCE.getService());
            this.baseModel = baseModel;
        }

        /**
         * Shorthand that passes 200 as tagApiId.
         */
        public Promise<Pair<ErrorResp, DataResp<GetBalanceResp>>, Throwable, Void> ApiGetBalance(GetBalanceReq gameBalanceReq) {
            return ApiGetBalance(gameBalanceReq, 200);
        }

        /**
         * tagApiId goes to the four-argument ApiRequest constructor as its last argument.
         */
        public Promise<Pair<ErrorResp, DataResp<GetBalanceResp>>, Throwable, Void> ApiGetBalance(
                GetBalanceReq gameBalanceReq, int tagApiId) {
            Callable<Pair<ErrorResp, DataResp<GetBalanceResp>>> callable = () -> {
                final String token = MxSharedPreferences.getSpString(AppApplication.applicationContext, Key.Token.toString());
                return cacheOrFunc(new ApiRequest<>(R.string.ApiGetBalance, gameBalanceReq, token, tagApiId), request -> {
                    String url = urlDate(request.urlID);
                    String reqJson = baseModel.getJson(request.requestObj);
                    Type type = new TypeToken<DataResp<GetBalanceResp>>() {
                    }.getType();
                    return baseModel.doPost2DefaultResponse(url, reqJson, request.token, type);
                });
            };
            return deferredManager.when(callable);
        }

        /**
         * 取得所有歸屬於大廳的遊戲平台
         */
        public Promise<Pair<ErrorResp, DataResp<GetGameListResp[]>>, Throwable, Void> ApiGetLobbyGames(GetGameListReq req) {
            // The cast fixes the lambda's target type to Callable, so the Callable overload of
            // when is chosen. The calls below use the same cast.
            return deferredManager.when((Callable<Pair<ErrorResp, DataResp<GetGameListResp[]>>>) () -> {
                String token = MxSharedPreferences.getSpString(AppApplication.applicationContext, Key.Token.toString());
                return cacheOrFunc(new ApiRequest<>(R.string.ApiGetLobbyGames, req, token), request -> {
                    String url = BasePresenter.urlDate(request.urlID);
                    String body = baseModel.getJson(request.requestObj);
                    // The payload is an array, GetGameListResp[], not a List.
                    Type type = new TypeToken<DataResp<GetGameListResp[]>>() {
                    }.getType();
                    return baseModel.doPost2DefaultResponse(url, body, request.token, type);
                });
            });
        }

        /**
         * 取得黑名單資料
         */
        public Promise<Pair<ErrorResp, BlackListResp>, Throwable, Void> ApiGetBlackGameList() {
            // No request body; parses BlackListResp directly.
            return deferredManager.when((Callable<Pair<ErrorResp, BlackListResp>>) () -> {
                String token = MxSharedPreferences.getSpString(AppApplication.applicationContext, Key.Token.toString());
                return cacheOrFunc(new ApiRequest<>(R.string.ApiGetBlackGameList, null, token), request -> {
                    String url = BasePresenter.urlDate(request.urlID);
                    String body = baseModel.getJson(request.requestObj);
                    return baseModel.doPost2DefaultResponse(url, body, request.token, BlackListResp.class);
                });
            });
        }

        /**
         * Posts req and resolves with DataResp<GetForwardGameUrlResp>.
         */
        public Promise<Pair<ErrorResp, DataResp<GetForwardGameUrlResp>>, Throwable, Void> ApiGetForwardGameUrl(GetForwardGameUrlReq req) {
            return deferredManager.when((Callable<Pair<ErrorResp, DataResp<GetForwardGameUrlResp>>>) () -> {
                String token = MxSharedPreferences.getSpString(AppApplication.applicationContext, Key.Token.toString());
                return cacheOrFunc(new ApiRequest<>(R.string.ApiGetForwardGameUrl, req, token), request -> {
                    String url = BasePresenter.urlDate(request.urlID);
                    String body = baseModel.getJson(request.requestObj);
                    Type type = new TypeToken<DataResp<GetForwardGameUrlResp>>() {
                    }.getType();
                    return baseModel.doPost2DefaultResponse(url, body, request.token, type);
                });
            });
        }

        /**
         * No request body; resolves with a list of GetGameEventDataListResp.
         */
        public Promise<Pair<ErrorResp, DataResp<List<GetGameEventDataListResp>>>, Throwable, Void> ApiGetGameEventDataList() {
            return deferredManager.when((Callable<Pair<ErrorResp, DataResp<List<GetGameEventDataListResp>>>>) () -> {
                String token = MxSharedPreferences.getSpString(AppApplication.applicationContext, Key.Token.toString());
                return cacheOrFunc(new ApiRequest<>(R.string.ApiGetGameEventDataList, null, token), request -> {
                    String url = BasePresenter.urlDate(request.urlID);
                    String body = baseModel.getJson(request.requestObj);
                    Type type = new TypeToken<DataResp<List<GetGameEventDataListResp>>>() {
                    }.getType();
                    return baseModel.doPost2DefaultResponse(url, body, request.token, type);
                });
            });
        }

        /**
         * Wraps productId in a new GetForwardTSOnliveUrlReq and parses the same payload as
         * ApiGetForwardGameUrl.
         */
        public Promise<Pair<ErrorResp, DataResp<GetForwardGameUrlResp>>, Throwable, Void> ApiGetForwardTSOnLiveUrl(String productId) {
            return deferredManager.when((Callable<Pair<ErrorResp, DataResp<GetForwardGameUrlResp>>>) () -> {
                String token = MxSharedPreferences.getSpString(AppApplication.applicationContext, Key.Token.toString());
                return cacheOrFunc(new ApiRequest<>(R.string.ApiGetForwardTSOnLiveUrl, new GetForwardTSOnliveUrlReq(productId), token), request -> {
                    String url = BasePresenter.urlDate(request.urlID);
                    String body = baseModel.getJson(request.requestObj);
                    Type type = new TypeToken<DataResp<GetForwardGameUrlResp>>() {
                    }.getType();
                    return baseModel.doPost2DefaultResponse(url, body, request.token, type);
                });
            });
        }

        /**
         * Posts req and resolves with DataResp<GetForwardLobbyGameUrlResp>.
         */
        public Promise<Pair<ErrorResp, DataResp<GetForwardLobbyGameUrlResp>>, Throwable, Void> ApiGetForwardLobbyGameUrl(GetForwardLobbyGameUrlReq req) {
            return deferredManager.when((Callable<Pair<ErrorResp, DataResp<GetForwardLobbyGameUrlResp>>>) () -> {
                String token = MxSharedPreferences.getSpString(AppApplication.applicationContext, Key.Token.toString());
                return cacheOrFunc(new ApiRequest<>(R.string.ApiGetForwardLobbyGameUrl, req, token), request -> {
                    String url = BasePresenter.urlDate(request.urlID);
                    String body = baseModel.getJson(request.requestObj);
                    Type type = new TypeToken<DataResp<GetForwardLobbyGameUrlResp>>() {
                    }.getType();
                    return baseModel.doPost2DefaultResponse(url, body, request.token, type);
                });
            });
        }

        /**
         * No request body; reuses the GetForwardGameUrlResp payload.
         */
        public Promise<Pair<ErrorResp, DataResp<GetForwardGameUrlResp>>, Throwable, Void> ApiGetForwardVideoForumUrl() {
            return deferredManager.when((Callable<Pair<ErrorResp, DataResp<GetForwardGameUrlResp>>>) () -> {
                String token = MxSharedPreferences.getSpString(AppApplication.applicationContext, Key.Token.toString());
                return cacheOrFunc(new ApiRequest<>(R.string.ApiGetForwardVideoForumUrl, null, token), request -> {
                    String url = BasePresenter.urlDate(request.urlID);
                    String body = baseModel.getJson(request.requestObj);
                    Type type = new TypeToken<DataResp<GetForwardGameUrlResp>>() {
                    }.getType();
                    return baseModel.doPost2DefaultResponse(url, body, request.token, type);
                });
            });
        }

        /**
         * 取得當前所有游戏平台維護時間
         */
        public Promise<Pair<ErrorResp, DataResp<List<GetPlatformMaintainSettingNowResp>>>, Throwable, Void> ApiGetPlatformMaintainSettingNow() {
            // No request body; resolves with a list of GetPlatformMaintainSettingNowResp.
            return deferredManager.when((Callable<Pair<ErrorResp, DataResp<List<GetPlatformMaintainSettingNowResp>>>>) () -> {
                String token = MxSharedPreferences.getSpString(AppApplication.applicationContext, Key.Token.toString());
                return cacheOrFunc(new ApiRequest<>(R.string.ApiGetPlatformMaintainSettingNow, null, token), request -> {
                    String url = BasePresenter.urlDate(request.urlID);
                    String body = baseModel.getJson(request.requestObj);
                    Type type = new TypeToken<DataResp<List<GetPlatformMaintainSettingNowResp>>>() {
                    }.getType();
                    return baseModel.doPost2DefaultResponse(url, body, request.token, type);
                });
            });
        }

        /**
         * The two ApiCheckAccount overloads post to the same resource and parse
         * DataResp<GetBalanceResp>; only the request body type differs.
         */
        public Promise<Pair<ErrorResp, DataResp<GetBalanceResp>>, Throwable, Void> ApiCheckAccount(GetBalanceReq req) {
            return deferredManager.when((Callable<Pair<ErrorResp, DataResp<GetBalanceResp>>>) () -> {
                String token = MxSharedPreferences.getSpString(AppApplication.applicationContext, Key.Token.toString());
                return cacheOrFunc(new ApiRequest<>(R.string.ApiCheckAccount, req, token), request -> {
                    String url = BasePresenter.urlDate(request.urlID);
                    String body = baseModel.getJson(request.requestObj);
                    Type type = new TypeToken<DataResp<GetBalanceResp>>() {
                    }.getType();
                    return baseModel.doPost2DefaultResponse(url, body, request.token, type);
                });
            });
        }

        /**
         * Overload taking CheckAccountReq; otherwise identical to the GetBalanceReq version.
         */
        public Promise<Pair<ErrorResp, DataResp<GetBalanceResp>>, Throwable, Void> ApiCheckAccount(CheckAccountReq req) {
            return deferredManager.when((Callable<Pair<ErrorResp, DataResp<GetBalanceResp>>>) () -> {
                String token = MxSharedPreferences.getSpString(AppApplication.applicationContext, Key.Token.toString());
                return cacheOrFunc(new ApiRequest<>(R.string.ApiCheckAccount, req, token), request -> {
                    String url = BasePresenter.urlDate(request.urlID);
                    String body = baseModel.getJson(request.requestObj);
                    Type type = new TypeToken<DataResp<GetBalanceResp>>() {
                    }.getType();
                    return baseModel.doPost2DefaultResponse(url, body, request.token, type);
                });
            });
        }

        /**
         * No request body; resolves with DataResp<GetAnchorBalanceResp>.
         */
        public Promise<Pair<ErrorResp, DataResp<GetAnchorBalanceResp>>, Throwable, Void> ApiGetAnchorBalance() {
            return deferredManager.when((Callable<Pair<ErrorResp, DataResp<GetAnchorBalanceResp>>>) () -> {
                String token = MxSharedPreferences.getSpString(AppApplication.applicationContext, Key.Token.toString());
                return cacheOrFunc(new ApiRequest<>(R.string.ApiGetAnchorBalance, null, token), request -> {
                    String url = BasePresenter.urlDate(request.urlID);
                    String body = baseModel.getJson(request.requestObj);
                    Type type = new TypeToken<DataResp<GetAnchorBalanceResp>>() {
                    }.getType();
                    return baseModel.doPost2DefaultResponse(url, body, request.token, type);
                });
            });
        }


        /**
         * Posts requestObj and parses a plain DataMessageResp.
         */
        public Promise<Pair<ErrorResp, DataMessageResp>, Throwable, Void> ApiCheckPlatformTransactionMaintainSettingEnable(CheckPlatformTransactionMaintainSettingEnableReq requestObj) {
            return deferredManager.when((Callable<Pair<ErrorResp, DataMessageResp>>) () -> {
                String token = MxSharedPreferences.getSpString(AppApplication.applicationContext, Key.Token.toString());
                return cacheOrFunc(new ApiRequest<>(R.string.ApiCheckPlatformTransactionMaintainSettingEnable, requestObj, token), request -> {
                    String url = BasePresenter.urlDate(request.urlID);
                    String body = baseModel.getJson(request.requestObj);
                    return baseModel.doPost2DefaultResponse(url, body, request.token, DataMessageResp.class);
                });
            });
        }


        /**
         * Posts req and resolves with DataResp<GetForwardGameInfoResp>.
         */
        public Promise<Pair<ErrorResp, DataResp<GetForwardGameInfoResp>>, Throwable, Void> ApiGetForwardGameInfo(GetForwardGameInfoReq req) {
            return deferredManager.when((Callable<Pair<ErrorResp, DataResp<GetForwardGameInfoResp>>>) () -> {
                String token = MxSharedPreferences.getSpString(AppApplication.applicationContext, Key.Token.toString());
                return cacheOrFunc(new ApiRequest<>(R.string.ApiGetForwardGameInfo, req, token), request -> {
                    String url = BasePresenter.urlDate(request.urlID);
                    String body = baseModel.getJson(request.requestObj);
                    Type type = new TypeToken<DataResp<GetForwardGameInfoResp>>() {
                    }.getType();
                    return baseModel.doPost2DefaultResponse(url, body, request.token, type);
                });

            });
        }


        /**
         * 取 得 當 前 所 有 會 員 入 口 開 啟 狀 態
         */
        public Promise<Pair<ErrorResp, DataResp<List<GetPlatformEntranceTypeEnableResp>>>, Throwable, Void> ApiGetPlatformEntranceTypeEnable() {
            // No request body; resolves with a list of GetPlatformEntranceTypeEnableResp.
            return deferredManager.when((Callable<Pair<ErrorResp, DataResp<List<GetPlatformEntranceTypeEnableResp>>>>) () -> {
                String token = MxSharedPreferences.getSpString(AppApplication.applicationContext, Key.Token.toString());
                return cacheOrFunc(new ApiRequest<>(R.string.ApiGetPlatformEntranceTypeEnable, null, token), request -> {
                    String url = BasePresenter.urlDate(request.urlID);
                    String body = baseModel.getJson(request.requestObj);
                    Type type = new TypeToken<DataResp<List<GetPlatformEntranceTypeEnableResp>>>() {
                    }.getType();
                    return baseModel.doPost2DefaultResponse(url, body, request.token, type);
                });
            });
        }

        /**
         * 密 碼 驗 證
         */
        public Promise<Pair<ErrorResp, DataMessageResp>, Throwable, Void> ApiVerifyLobbyProtectCode(VerifyLobbyProtectCodeReq requestObj) {
            // Posts requestObj and parses a plain DataMessageResp.
            return deferredManager.when((Callable<Pair<ErrorResp, DataMessageResp>>) () -> {
                String token = MxSharedPreferences.getSpString(AppApplication.applicationContext, Key.Token.toString());
                return cacheOrFunc(new ApiRequest<>(R.string.ApiVerifyLobbyProtectCode, requestObj, token), request -> {
                    String url = BasePresenter.urlDate(request.urlID);
                    String body = baseModel.getJson(request.requestObj);
                    return baseModel.doPost2DefaultResponse(url, body, request.token, DataMessageResp.class);
                });
            });
        }


        /**
         * 驗 證 密 碼
         */
        public Promise<Pair<ErrorResp, DataMessageResp>, Throwable, Void> ApiVerifyLobbyProtectCypher(VerifyLobbyProtectCypherReq verifyLobbyProtectCypherReq) {
            // Posts the request and parses a plain DataMessageResp.
            return deferredManager.when((Callable<Pair<ErrorResp, DataMessageResp>>) () -> {
                String token = MxSharedPreferences.getSpString(AppApplication.applicationContext, Key.Token.toString());
                return cacheOrFunc(new ApiRequest<>(R.string.ApiVerifyLobbyProtectCypher, verifyLobbyProtectCypherReq, token), request -> {
                    String url = BasePresenter.urlDate(request.urlID);
                    String body = baseModel.getJson(request.requestObj);
                    return baseModel.doPost2DefaultResponse(url, body, request.token, DataMessageResp.class);
                });
            });
        }

        /**
         * No request body; resolves with a list of GetPlatformCinemaAccessSettingGetAllResp.
         */
        public Promise<Pair<ErrorResp, DataResp<List<GetPlatformCinemaAccessSettingGetAllResp>>>, Throwable, Void> ApiGetPlatformCinemaAccessSettingGetAll() {
            return deferredManager.when((Callable<Pair<ErrorResp, DataResp<List<GetPlatformCinemaAccessSettingGetAllResp>>>>) () -> {
                String token = MxSharedPreferences.getSpString(AppApplication.applicationContext, Key.Token.toString());
                return cacheOrFunc(new ApiRequest<>(R.string.ApiGetPlatformCinemaAccessSettingGetAll, null, token), request -> {
                    String url = BasePresenter.urlDate(request.urlID);
                    String body = baseModel.getJson(request.requestObj);
                    Type type = new TypeToken<DataResp<List<GetPlatformCinemaAccessSettingGetAllResp>>>() {
                    }.getType();
                    return baseModel.doPost2DefaultResponse(url, body, request.token, type);
                });
            });
        }

        /**
         * 取 得 平 台 規 則 是 否 啟 動
         */
        public Promise<Pair<ErrorResp, DataResp<List<GetAllPlatformAccessRuleResp>>>, Throwable, Void> ApiGetAllPlatformAccessRule() {
            return deferredManager.when((Callable<Pair<ErrorResp, DataResp<List<GetAllPlatformAccessRuleResp>>>>) () -> {
                String token = MxSharedPreferences.getSpString(AppApplication.applicationContext, Key.Token.toString());
                // Uses R.string.GetAllPlatformAccessRule, which lacks the Api prefix the other
                // resources carry; the URL path is whatever that string holds.
                return cacheOrFunc(new ApiRequest<>(R.string.GetAllPlatformAccessRule, null, token), request -> {
                    String url = BasePresenter.urlDate(request.urlID);
                    String body = baseModel.getJson(request.requestObj);
                    Type type = new TypeToken<DataResp<List<GetAllPlatformAccessRuleResp>>>() {
                    }.getType();
                    return baseModel.doPost2DefaultResponse(url, body, request.token, type);
                });
            });
        }
    }

    /**
     * Event calls. Both send the stored token and parse their response classes directly.
     */
    public static class ApiEvents {

        DeferredManager deferredManager = new DefaultDeferredManager(JobManager.INSTANCE.getService());
        final BaseModel baseModel;

        public ApiEvents(BaseModel baseModel) {
            this.baseModel = baseModel;
        }

        /**
         * No request body; parses GetGiftEventSettingByAccountIDResp directly.
         */
        public Promise<Pair<ErrorResp, GetGiftEventSettingByAccountIDResp>, Throwable, Void> ApiGetGiftEventSettingByAccountID() {
            return deferredManager.when((Callable<Pair<ErrorResp, GetGiftEventSettingByAccountIDResp>>) () -> {
                String token = MxSharedPreferences.getSpString(AppApplication.applicationContext, Key.Token.toString());
                return cacheOrFunc(new ApiRequest<>(R.string.ApiGetGiftEventSettingByAccountID, null, token), request -> {
                    String url = BasePresenter.urlDate(request.urlID);
                    String body = baseModel.getJson(request.requestObj);
                    return baseModel.doPost2DefaultResponse(url, body, request.token, GetGiftEventSettingByAccountIDResp.class);
                });
            });
        }

        /**
         * 活動參加頁面設定取得
         */
        public Promise<Pair<ErrorResp, GetShowDrawPageCategoryResp>, Throwable, Void> ApiGetShowDrawPageCategory() {
            // No request body; parses GetShowDrawPageCategoryResp directly.
            return deferredManager.when((Callable<Pair<ErrorResp, GetShowDrawPageCategoryResp>>) () -> {
                String token = MxSharedPreferences.getSpString(AppApplication.applicationContext, Key.Token.toString());
                return cacheOrFunc(new ApiRequest<>(R.string.ApiGetShowDrawPageCategory, null, token), request -> {
                    String url = BasePresenter.urlDate(request.urlID);
                    String body = baseModel.getJson(request.requestObj);
                    return baseModel.doPost2DefaultResponse(url, body, request.token, GetShowDrawPageCategoryResp.class);
                });
            });
        }
    }

    /**
     * Deposit and payment endpoints, with the same request pattern as ApiEvents.
     *
     * Wraps each deposit-related API call in a deferred promise.
     *
     * Deposit-related API calls; each sends the stored token and returns a Pair whose first value
     * holds the error response.
     */
    public static class ApiDeposit {


        /**
         * Set here and again in the constructor.
         */
        DeferredManager deferredManager = new DefaultDeferredManager(JobManager.INSTANCE.getService());
        final BaseModel baseModel;

        public ApiDeposit(BaseModel baseModel){
            deferredManager = new DefaultDeferredManager(JobManager.INSTANCE.getService());
            this.baseModel = baseModel;
        }

        /**
         * 載入支付工具
         */
        public Promise<Pair<ErrorResp, DataResp<List<GetPaymentResItem>>>, Throwable, Void> ApiGetPayment(Map params, String paymentType) {
            // The body is the caller's raw Map, serialized by getJson; resolves with
            // DataResp<List<GetPaymentResItem>>.
            return deferredManager.when((Callable<Pair<ErrorResp, DataResp<List<GetPaymentResItem>>>>) () -> {
                String token = MxSharedPreferences.getSpString(AppApplication.applicationContext, Key.Token.toString());
                return cacheOrFunc(new ApiRequest<>(R.string.ApiGetPayment, params, token), request -> {
                    String url = BasePresenter.urlDate(request.urlID);
                    String body = baseModel.getJson(request.requestObj);
                    Type type = new TypeToken<DataResp<List<GetPaymentResItem>>>() {
                    }.getType();
                    return baseModel.doPost2DefaultResponse(url, body, request.token, type);
                });
            });
        }

        /**
         * 寫入卡片繳費紀錄
         */
        public Promise<Pair<ErrorResp, DataResp<CreateCardPayLogResp>>, Throwable, Void> ApiCreateCardPayLog(CreateCardPayLogReq createCardPayLogReq) {
            // Posts createCardPayLogReq and resolves with DataResp<CreateCardPayLogResp>.
            return deferredManager.when((Callable<Pair<ErrorResp, DataResp<CreateCardPayLogResp>>>) () -> {
                String token = MxSharedPreferences.getSpString(AppApplication.applicationContext, Key.Token.toString());
                return cacheOrFunc(new ApiRequest<>(R.string.ApiCreateCardPayLog, createCardPayLogReq, token), request -> {
                    String url = BasePresenter.urlDate(request.urlID);
                    String body = baseModel.getJson(request.requestObj);
                    Type type = new TypeToken<DataResp<CreateCardPayLogResp>>() {
                    }.getType();
                    return baseModel.doPost2DefaultResponse(url, body, request.token, type);
                });
            });
        }

        /**
         * 取得入款狀態
         */
        public Promise<Pair<ErrorResp, DataResp<GetMemberDepositInfoResp>>, Throwable, Void> ApiGetMemberDepositInfo() {
            // No request body; resolves with DataResp<GetMemberDepositInfoResp>.
            return deferredManager.when((Callable<Pair<ErrorResp, DataResp<GetMemberDepositInfoResp>>>) () -> {
                String token = MxSharedPreferences.getSpString(AppApplication.applicationContext, Key.Token.toString());
                return cacheOrFunc(new ApiRequest<>(R.string.ApiGetMemberDepositInfo, null, token), request -> {
                    String url = BasePresenter.urlDate(request.urlID);
                    String body = baseModel.getJson(request.requestObj);
                    Type type = new TypeToken<DataResp<GetMemberDepositInfoResp>>() {
                    }.getType();
                    return baseModel.doPost2DefaultResponse(url, body, request.token, type);
                });
            });
        }


        /**
         * Creates a deposit log and resolves with DataResp<GetMemberDepositLogAccountBookResp>.
         */
        public Promise<Pair<ErrorResp, DataResp<GetMemberDepositLogAccountBookResp>>, Throwable, Void> ApiCreateMemberDepositLog(CreateMemberDepositLogReq createMemberDepositLogReq) {

            final Callable<Pair<ErrorResp, DataResp<GetMemberDepositLogAccountBookResp>>> callable = () -> {
                String token = MxSharedPreferences.getSpString(AppApplication.applicationContext, Key.Token.toString());
                ApiRequest<CreateMemberDepositLogReq> request = new ApiRequest<>(R.string.ApiCreateMemberDepositLog, createMemberDepositLogReq, token);
                return cacheOrFunc(request, r -> {
                    // Reads the outer request rather than the lambda's parameter r. They are the
                    // same object, because doCacheOrFunc passes on the request it was given.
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
         * Creates a payment info entry and keeps only the ErrorResp half.
         */
        public Promise<ErrorResp, Throwable, Void> ApiCreateMemberDWAliPayInfo(CreateMemberDWAliPayInfoReq createMemberDWAliPayInfoReq) {

            final Callable<ErrorResp> callable = () -> {
                String token = MxSharedPreferences.getSpString(AppApplication.applicationContext, Key.Token.toString());
                ApiRequest<CreateMemberDWAliPayInfoReq> request = new ApiRequest<>(R.string.ApiCreateMemberDWAliPayInfo, createMemberDWAliPayInfoReq, token);
                return cacheOrFunc(request, r -> {
                    String url = BasePresenter.urlDate(request.urlID);
                    String jsonReq = baseModel.getJson(request.requestObj);
                    return baseModel.doPost2DefaultResponse(url, jsonReq, request.token, DataMessageResp.class);
                }).first;
            };
            return deferredManager.when(callable);
        }

        /**
         * Creates a deposit log for this payment route and resolves with
         * DataResp<CreateMemberDepositLogAliPAyResp>.
         */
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
         * Posts the same CreateMemberDepositLogReq body type as ApiCreateMemberDepositLog to a
         * different resource and parses a list of CreateMemberDepositLogResp.
         */
        public Promise<Pair<ErrorResp, DataResp<List<CreateMemberDepositLogResp>>>, Throwable, Void> ApiCreateMemberDepositLogWeixin(CreateMemberDepositLogReq createMemberDepositLogReq) {

            final Callable<Pair<ErrorResp, DataResp<List<CreateMemberDepositLogResp>>>> callable = () -> {
                String token = MxSharedPreferences.getSpString(AppApplication.applicationContext, Key.Token.toString());
                ApiRequest<CreateMemberDepositLogReq> request = new ApiRequest<>(R.string.ApiCreateMemberDepositLogWeixin, createMemberDepositLogReq, token);
                return cacheOrFunc(request, r -> {
                    String url = BasePresenter.urlDate(request.urlID);
                    String jsonReq = baseModel.getJson(request.requestObj);
                    Type type = new TypeToken<DataResp<List<CreateMemberDepositLogResp>>>() {
                    }.getType();
                    return baseModel.doPost2DefaultResponse(url, jsonReq, request.token, type);
                });
            };
            return deferredManager.when(callable);
        }

        /**
         * No request body; resolves with a list of GetMemberDWAliPayInfoByAccountIDResp.
         */
        public Promise<Pair<ErrorResp, DataResp<List<GetMemberDWAliPayInfoByAccountIDResp>>>, Throwable, Void> ApiGetMemberDWAliPayInfoByAccountID() {

            final Callable<Pair<ErrorResp, DataResp<List<GetMemberDWAliPayInfoByAccountIDResp>>>> callable = () -> {
                String token = MxSharedPreferences.getSpString(AppApplication.applicationContext, Key.Token.toString());
                ApiRequest<String> request = new ApiRequest<>(R.string.ApiGetMemberDWAliPayInfoByAccountID, null, token);
                return cacheOrFunc(request, r -> {
                    String url = BasePresenter.urlDate(request.urlID);
                    String jsonReq = baseModel.getJson(request.requestObj);
                    Type type = new TypeToken<DataResp<List<GetMemberDWAliPayInfoByAccountIDResp>>>() {
                    }.getType();
                    return baseModel.doPost2DefaultResponse(url, jsonReq, request.token, type);
                });
            };
            return deferredManager.when(callable);
        }

        /**
         * No request body; resolves with a list of deposit logs.
         */
        public Promise<Pair<ErrorResp, DataResp<List<GetMemberDepositLogAliPayByAccountIDResp>>>, Throwable, Void> ApiGetMemberDepositLogAliPayByAccountID() {

            final Callable<Pair<ErrorResp, DataResp<List<GetMemberDepositLogAliPayByAccountIDResp>>>> callable = () -> {
                String token = MxSharedPreferences.getSpString(AppApplication.applicationContext, Key.Token.toString());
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
         * Posts the log query and resolves with a list of GetMemberDepositLogWeixinResp.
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

        /**
         * No request body; resolves with DataResp<GetDepositBounsSettingAllResp>.
         */
        public Promise<Pair<ErrorResp, DataResp<GetDepositBounsSettingAllResp>>, Throwable, Void> ApiGetMemberDepositBonusSettingBackendAll() {

            final Callable<Pair<ErrorResp, DataResp<GetDepositBounsSettingAllResp>>> callable = () -> {
                String token = MxSharedPreferences.getSpString(AppApplication.applicationContext, Key.Token.toString());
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
         * Posts the query and resolves with a list of GetMemberDepositLogAccountBookResp.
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

        /**
         * No request body; resolves with DataResp<Boolean>.
         */
        public Promise<Pair<ErrorResp, DataResp<Boolean>>, Throwable, Void> ApiGetMemberDepositBonusSettingBackendPersonal() {

            final Callable<Pair<ErrorResp, DataResp<Boolean>>> callable = () -> {
                String token = MxSharedPreferences.getSpString(AppApplication.applicationContext, Key.Token.toString());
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
         * Posts the cancel request and parses a plain DataMessageResp.
         */
        public Promise<Pair<ErrorResp, DataMessageResp>, Throwable, Void> ApiUpdateMemberDepositLogCancel(UpdateMemberDepositLogCancelReq updateMemberDepositLogCancelReq) {

            final Callable<Pair<ErrorResp, DataMessageResp>> callable = () -> {
                String token = MxSharedPreferences.getSpString(AppApplication.applicationContext, Key.Token.toString());
                ApiRequest<UpdateMemberDepositLogCancelReq> request = new ApiRequest<>(R.string.ApiUpdateMemberDepositLogCancel, updateMemberDepositLogCancelReq, token);
                return cacheOrFunc(request, r -> {
                    String url = BasePresenter.urlDate(request.urlID);
                    String jsonReq = baseModel.getJson(request.requestObj);
                    return baseModel.doPost2DefaultResponse(url, jsonReq, request.token, DataMessageResp.class);
                });
            };
            return deferredManager.when(callable);
        }

        /**
         * No request body. The method name and the resource name differ in spelling; the resource
         * used is ApiGetAppDetectAlipayQRCodeSetting.
         */
        public Promise<Pair<ErrorResp, DataResp<Boolean>>, Throwable, Void> ApiGetAppDatectAlipayQRCodeSetting() {
            final Callable<Pair<ErrorResp, DataResp<Boolean>>> callable = () -> {
                String token = MxSharedPreferences.getSpString(AppApplication.applicationContext, Key.Token.toString());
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
         * No request body; parses the same list type as
         * ApiGetMemberDepositLogAccountBookByAccountID.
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
         * Posts the card query and resolves with DataResp<GetAmCardInfoByAccountIDResp>.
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

        /**
         * Posts the deposit request and resolves with DataResp<CreateMemberDepositLogZaloPayResp>.
         */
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
         * Parses the same payload type as ApiCreateMemberDepositLog, from its own resource.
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
         * No request body; resolves with DataResp<Boolean>.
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

        /**
         * No request body; resolves with a list of MemberGlobalDepositSettingBonusResp.
         */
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

        /**
         * No request body; resolves with DataResp<GetMemberDepositInfoByAccountIDResp>.
         */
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
         * No request body; resolves with
         * DataResp<GetMemberDepositLogAilPayToBankCardByAccountIDResp>.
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
         * Posts the query and resolves with DataResp<SuccessGetOnlinePayLogResp>.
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
         * Creates an online pay log; same payload type as the query above.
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

        /**
         * Reuses GetMemberDepositLogOnlinePayByAccountIDReq as the body and parses
         * DataResp<GetMemberDepositDeleteTimesInfoResp>.
         */
        public Promise<Pair<ErrorResp,DataResp<GetMemberDepositDeleteTimesInfoResp>>,Throwable, Void> ApiGetMemberDepositDeleteTimesInfo(GetMemberDepositLogOnlinePayByAccountIDReq getMemberDepositLogOnlinePayByAccountIDReq) {

            Callable<Pair<ErrorResp,DataResp<GetMemberDepositDeleteTimesInfoResp>>> aCallable = () -> {

                String token = MxSharedPreferences.getSpString(AppApplication.applicationContext,Key.Token.toString());
                ApiRequest<GetMemberDepositLogOnlinePayByAccountIDReq> request = new ApiRequest<>(R.string.ApiGetMemberDepositDeleteTimesInfo, getMemberDepositLogOnlinePayByAccountIDReq, token);

                return cacheOrFunc(request,(apiRequest)->{
                    String urlDate = urlDate(apiRequest.urlID);
                    String json = baseModel.getJson(apiRequest.requestObj);
                    Type type = new TypeToken<DataResp<GetMemberDepositDeleteTimesInfoResp>>() {}.getType();
                    return baseModel.doPost2DefaultResponse(urlDate, json, apiRequest.token, type);
                });

            };
            return deferredManager.when(aCallable);
        }

        /**
         * No request body; resolves with DataResp<GetDepositBankModeResp>.
         */
        public Promise<Pair<ErrorResp,DataResp<GetDepositBankModeResp>>,Throwable, Void> ApiGetDepositBankMode() {
            Callable<Pair<ErrorResp,DataResp<GetDepositBankModeResp>>> aCallable = () -> {
                String token = MxSharedPreferences.getSpString(AppApplication.applicationContext,Key.Token.toString());

                ApiRequest<Object> request = new ApiRequest<>(R.string.ApiGetDepositBankMode,null,token);
                return cacheOrFunc(request,(apiRequest)->{
                    String urlDate = urlDate(apiRequest.urlID);
                    String json = baseModel.getJson(apiRequest.requestObj);
                    Type type = new TypeToken<DataResp<GetDepositBankModeResp>>() {}.getType();
                    return baseModel.doPost2DefaultResponse(urlDate, json, apiRequest.token , type);
                });
            };
            return deferredManager.when(aCallable);
        }

        /**
         * Deposit-side rate query on the ApiGetCryptoCurrencyRate resource; ApiWithdrawal's method
         * of the same name uses a withdrawal resource.
         */
        public Promise<Pair<ErrorResp, DataResp<GetCryptoCurrencyRateResp>>,Throwable, Void> ApiGetCryptoCurrencyRate(GetCryptoCurrencyRateReq getCryptoCurrencyRateReq) {
            Callable<Pair<ErrorResp, DataResp<GetCryptoCurrencyRateResp>>> aCallable = () -> {
                String token = MxSharedPreferences.getSpString(AppApplication.applicationContext,Key.Token.toString());

                ApiRequest<GetCryptoCurrencyRateReq> request = new ApiRequest<>(R.string.ApiGetCryptoCurrencyRate,getCryptoCurrencyRateReq,token);
                return cacheOrFunc(request,(apiRequest)->{
                    String urlDate = urlDate(apiRequest.urlID);
                    String json = baseModel.getJson(apiRequest.requestObj);
                    Type type = new TypeToken<DataResp<GetCryptoCurrencyRateResp>>() {}.getType();
                    return baseModel.doPost2DefaultResponse(urlDate, json, apiRequest.token , type);
                });
            };
            return deferredManager.when(aCallable);
        }

        /**
         * Posts the rate check and resolves with DataResp<CheckCryptoCurrencyRateResp>.
         */
        public Promise<Pair<ErrorResp,DataResp<CheckCryptoCurrencyRateResp>>,Throwable, Void> ApiCheckCryptoCurrencyRate(CheckCryptoCurrencyRateReq checkCryptoCurrencyRateReq) {
            Callable<Pair<ErrorResp,DataResp<CheckCryptoCurrencyRateResp>>> aCallable = () -> {
                String token = MxSharedPreferences.getSpString(AppApplication.applicationContext,Key.Token.toString());

                ApiRequest<CheckCryptoCurrencyRateReq> request = new ApiRequest<>(R.string.ApiCheckCryptoCurrencyRate,checkCryptoCurrencyRateReq,token);
                return cacheOrFunc(request,(apiRequest)->{
                    String urlDate = urlDate(apiRequest.urlID);
                    String json = baseModel.getJson(apiRequest.requestObj);
                    Type type = new TypeToken<DataResp<CheckCryptoCurrencyRateResp>>() {}.getType();
                    return baseModel.doPost2DefaultResponse(urlDate, json, apiRequest.token , type);
                });
            };
            return deferredManager.when(aCallable);
        }

        /**
         * Posts the check and resolves with DataResp<CheckExistTransactionRecordsResp>.
         */
        public Promise<Pair<ErrorResp, DataResp<CheckExistTransactionRecordsResp>>,Throwable, Void> ApiCheckExistTransactionRecords(CheckExistTransactionRecordsReq checkExistTransactionRecordsReq) {
            Callable<Pair<ErrorResp, DataResp<CheckExistTransactionRecordsResp>>> aCallable = () -> {
                String token = MxSharedPreferences.getSpString(AppApplication.applicationContext,Key.Token.toString());

                ApiRequest<CheckExistTransactionRecordsReq> request = new ApiRequest<>(R.string.ApiCheckExistTransactionRecords,checkExistTransactionRecordsReq,token);

                return cacheOrFunc(request,(apiRequest)->{
                    String urlDate = urlDate(apiRequest.urlID);
                    String json = baseModel.getJson(apiRequest.requestObj);
                    Type type = new TypeToken<DataResp<CheckExistTransactionRecordsResp>>() {}.getType();
                    return baseModel.doPost2DefaultResponse(urlDate, json, apiRequest.token , type);
                });
            };
            return deferredManager.when(aCallable);
        }

        /**
         * Posts a CheckQRCodeOrderReq and parses the same payload type as
         * ApiCheckExistTransactionRecords.
         */
        public Promise<Pair<ErrorResp, DataResp<CheckExistTransactionRecordsResp>>,Throwable, Void> ApiCheckQRCodeOrder(CheckQRCodeOrderReq checkQRCodeOrderReq) {
            Callable<Pair<ErrorResp, DataResp<CheckExistTransactionRecordsResp>>> aCallable = () -> {
                String token = MxSharedPreferences.getSpString(AppApplication.applicationContext,Key.Token.toString());

                ApiRequest<CheckQRCodeOrderReq> request = new ApiRequest<>(R.string.ApiCheckQRCodeOrder,checkQRCodeOrderReq,token);

                return cacheOrFunc(request,(apiRequest)->{
                    String urlDate = urlDate(apiRequest.urlID);
                    String json = baseModel.getJson(apiRequest.requestObj);
                    Type type = new TypeToken<DataResp<CheckExistTransactionRecordsResp>>() {}.getType();
                    return baseModel.doPost2DefaultResponse(urlDate, json, apiRequest.token , type);
                });
            };
            return deferredManager.when(aCallable);
        }

        /**
         * No request body; resolves with DataResp<Integer>.
         */
        public Promise<Pair<ErrorResp, DataResp<Integer>>,Throwable, Void> ApiGetQRTimeLimit() {
            Callable<Pair<ErrorResp, DataResp<Integer>>> aCallable = () -> {
                String token = MxSharedPreferences.getSpString(AppApplication.applicationContext,Key.Token.toString());

                ApiRequest<Object> request = new ApiRequest<>(R.string.ApiGetQRTimeLimit,null,token);

                return cacheOrFunc(request,(apiRequest)->{
                    String urlDate = urlDate(apiRequest.urlID);
                    String json = baseModel.getJson(apiRequest.requestObj);
                    Type type = new TypeToken<DataResp<Integer>>() {}.getType();
                    return baseModel.doPost2DefaultResponse(urlDate, json, apiRequest.token , type);
                });
            };
            return deferredManager.when(aCallable);
        }

        /**
         * No request body; resolves with DataResp<GetRebateDepositSettingResp>.
         */
        public Promise<Pair<ErrorResp, DataResp<GetRebateDepositSettingResp>>,Throwable, Void> ApiGetRebateDepositSetting() {
            Callable<Pair<ErrorResp,DataResp<GetRebateDepositSettingResp>>> aCallable = () -> {
                String token = MxSharedPreferences.getSpString(AppApplication.applicationContext,Key.Token.toString());
                ApiRequest<Object> request = new ApiRequest<>(R.string.ApiGetRebateDepositSetting, null,token);

                return cacheOrFunc(request,(apiRequest)->{
                    String urlDate = urlDate(apiRequest.urlID);
                    String json = baseModel.getJson(apiRequest.requestObj);
                    Type type = new TypeToken<DataResp<GetRebateDepositSettingResp>>() {}.getType();
                    return baseModel.doPost2DefaultResponse(urlDate, json, apiRequest.token , type);
                });
            };
            return deferredManager.when(aCallable);
        }

        /**
         * Creates a rebate deposit log and resolves with
         * DataResp<CreateMemberDepositLogRebateResp>.
         */
        public Promise<Pair<ErrorResp, DataResp<CreateMemberDepositLogRebateResp>>,Throwable, Void> ApiCreateMemberDepositLogRebate(CreateMemberDepositLogRebateReq createMemberDepositLogRebateReq) {
            Callable<Pair<ErrorResp, DataResp<CreateMemberDepositLogRebateResp>>> aCallable = () -> {

                String token = MxSharedPreferences.getSpString(AppApplication.applicationContext,Key.Token.toString());

                ApiRequest<CreateMemberDepositLogRebateReq> request = new ApiRequest<>(R.string.ApiCreateMemberDepositLogRebate, createMemberDepositLogRebateReq, token);

                return cacheOrFunc(request,(apiRequest)->{
                    String urlDate = urlDate(apiRequest.urlID);
                    String json = baseModel.getJson(apiRequest.requestObj);
                    Type type = new TypeToken<DataResp<CreateMemberDepositLogRebateResp>>() {}.getType();
                    return baseModel.doPost2DefaultResponse(urlDate, json, apiRequest.token , type);
                });
            };
            return deferredManager.when(aCallable);
        }

        /**
         * No request body; resolves with a list of GetMemberDepositLogRebateResp.
         */
        public Promise<Pair<ErrorResp, DataResp<List<GetMemberDepositLogRebateResp>>>,Throwable, Void> ApiGetMemberDepositLogRebate() {
            Callable<Pair<ErrorResp, DataResp<List<GetMemberDepositLogRebateResp>>>> aCallable = () -> {
                String token = MxSharedPreferences.getSpString(AppApplication.applicationContext,Key.Token.toString());
                ApiRequest<Object> request = new ApiRequest<>(R.string.ApiGetMemberDepositLogRebate, null,token);

                return cacheOrFunc(request,(apiRequest)->{
                    String urlDate = urlDate(apiRequest.urlID);
                    String json = baseModel.getJson(apiRequest.requestObj);
                    Type type = new TypeToken<DataResp<List<GetMemberDepositLogRebateResp>>>() {}.getType();
                    return baseModel.doPost2DefaultResponse(urlDate, json, apiRequest.token , type);
                });
            };
            return deferredManager.when(aCallable);
        }

        /**
         * Reuses the lookup request type as the body and parses a plain DataMessageResp.
         */
        public Promise<Pair<ErrorResp,DataMessageResp>,Throwable, Void> ApiUpdateMemberDepositLogRebateDealTypeCancel(  GetMemberDepositLogRebateByTransactionNumberReq getMemberDepositLogRebateByTransactionNumberReq) {

            Callable<Pair<ErrorResp,DataMessageResp>> aCallable = () -> {
                String token = MxSharedPreferences.getSpString(AppApplication.applicationContext,Key.Token.toString());
                ApiRequest<GetMemberDepositLogRebateByTransactionNumberReq> request = new ApiRequest<>(R.string.ApiUpdateMemberDepositLogRebateDealTypeCancel, getMemberDepositLogRebateByTransactionNumberReq, token);

                return cacheOrFunc(request,(apiRequest)->{
                    String urlDate = urlDate(apiRequest.urlID);
                    String json = baseModel.getJson(apiRequest.requestObj);
                    // The explicit type witness pins the generic result type to DataMessageResp.
                    return baseModel.<DataMessageResp>doPost2DefaultResponse(urlDate, json, apiRequest.token , DataMessageResp.class);
                });

            };
            return deferredManager.when(aCallable);
        }
    }

    /**
     * Turns an ErrorResp the caller already holds into a promise, so it can join a jdeferred
     * chain.
     */
    public static class ApiDefaultPromise {

        DeferredManager deferredManager;
        public ApiDefaultPromise(){
            deferredManager = new DefaultDeferredManager(JobManager.INSTANCE.getService());
        }

        // Turns a non-null error response into a rejected promise; resolves with null otherwise.
        public Promise<ErrorResp, Throwable, Void> promise(ErrorResp baseResp) {
            Callable<ErrorResp> aCallable = () -> {
                if (baseResp != null) {
                    // TSC6001 rejects with a plain Exception, TSC6002 with a parse exception
                    // carrying baseResp and the token message, and any other code with a generic
                    // parse exception carrying baseResp.
                    StatusCode statusCode = StatusCode.getEnum(baseResp.getError().getCode());
                    if (statusCode == StatusCode.TSC6001)  {
                        throw new Exception("addObjectToMemoryCache Fail");
                    } else if (statusCode == StatusCode.TSC6002)  {
                        throw new ApiResponseParseException("Token 不是最新的", baseResp);
                    } else {
                        throw new ApiResponseParseException("Api Request Fail", baseResp);
                    }
                }
                // A null input resolves with null.
                return null;
            };
            return deferredManager.when(aCallable);
        }
    }

    /**
     * Customer service calls. Some send the stored token only under Config.KU_LOGIN, and one lets
     * the caller leave the token out.
     */
    public static class ApiCustomer {

        DeferredManager deferredManager;
        final BaseModel baseModel;
        final String languageCode;
        /**
         * Built once in the constructor from languageCode and reused by every
         * ApiGetOnlineCSQQNumber call.
         */
        BaseReq baseReq;
        public ApiCustomer(BaseModel baseModel,String languageCode){
            deferredManager = new DefaultDeferredManager(JobManager.INSTANCE.getService());
            this.baseModel = baseModel;
            this.languageCode = languageCode;
            baseReq = new BaseReq(languageCode);
        }

        /**
         * The string argument goes into the token slot of ApiRequest, so it travels as
         * request.token; the body is null.
         */
        public Promise<Pair<ErrorResp,DataResp<String>>, Throwable, Void> ApiGetOnlineCSUrl(String onlineCSUrl) {
            Callable<Pair<ErrorResp,DataResp<String>>> aCallable = () -> {

                ApiRequest<Object> request = new ApiRequest<>(R.string.ApiGetOnlineCSUrl, null, onlineCSUrl);

                return cacheOrFunc(request,(apiRequest)->{
                    String urlDate = urlDate(apiRequest.urlID);
                    String json = baseModel.getJson(apiRequest.requestObj);
                    Type type = new TypeToken<DataResp<String>>() {}.getType();
                    return baseModel.doPost2DefaultResponse(urlDate, json, apiRequest.token, type);
                });
            };
            return deferredManager.when(aCallable);
        }

        public Promise<Pair<ErrorResp,DataResp<GetOnlineCSQQNumberResp>>, Throwable, Void>ApiGetOnlineCSQQNumber() {

            Callable<Pair<ErrorResp,DataResp<GetOnlineCSQQNumberResp>>> aCallable = () -> {

                // Posts the shared baseReq through the two-argument ApiRequest, without a token.
                ApiRequest<BaseReq> request = new ApiRequest<>(R.string.ApiGetOnlineCSQQNumber, baseReq);

                return cacheOrFunc(request,(apiRequest)->{
                    String urlDate = urlDate(apiRequest.urlID);
                    String json = baseModel.getJson(apiRequest.requestObj);
                    Type type = new TypeToken<DataResp<GetOnlineCSQQNumberResp>>() {}.getType();
                    return baseModel.doPost2DefaultResponse(urlDate, json, apiRequest.token, type);
                });
            };
            return deferredManager.when(aCallable);
        }

        /**
         * No request body; resolves with DataResp<Boolean>.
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
         * No request body; parses GetEnableBEAccountListResp directly.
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

        /**
         * Sends the stored token only under Config.KU_LOGIN; otherwise the token stays null.
         */
        public Promise<Pair<ErrorResp, CreateCallbackResp>, Throwable, Void> ApiCreateMemberServiceCenterCallback(CreateCallbackReq createCallbackReq) {
            Callable<Pair<ErrorResp, CreateCallbackResp>> aCallable = () -> {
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
         * Posts the complaint with the stored token and parses CreateComplaintResp directly.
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
         * A withoutToken of true picks the two-argument form. The stored token is read either way
         * but is sent only when withoutToken is false.
         */
        public Promise<Pair<ErrorResp, DataResp<DataMessageResp>>, Throwable, Void> ApiCheckAllowNewServiceCenterCallback(CheckAllowNewServiceCenterCallbackReq req,boolean withoutToken) {
            Callable<Pair<ErrorResp, DataResp<DataMessageResp>>> aCallable = () -> {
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
         * Sends the stored token only under Config.KU_LOGIN; no request body.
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
                    return baseModel.doPost2DefaultResponse(urlDate, json, apiRequest.token, type);
                });
            };
            return deferredManager.when(aCallable);
        }
    }


    /**
     * Common lookups that need no language code; every call reads the stored token when its job
     * runs.
     *
     * Wraps shared lookups. Every call goes through the single baseModel given to the constructor.
     */
    public static class ApiCommon {

        /**
         * Set here and again in the constructor.
         */
        DeferredManager deferredManager = new DefaultDeferredManager(JobManager.INSTANCE.getService());
        final BaseModel baseModel;
        public ApiCommon(BaseModel baseModel){
            deferredManager = new DefaultDeferredManager(JobManager.INSTANCE.getService());
            this.baseModel = baseModel;
        }

        /**
         * Posts the bank code query and resolves with a list of BankCodeInfoListResp.
         */
        public Promise<Pair<ErrorResp,DataResp<List<BankCodeInfoListResp>>>,Throwable, Void> ApiGetBankCodeInfoList(BankCodeInfoListReq bankCodeInfoListReq) {
            Callable<Pair<ErrorResp,DataResp<List<BankCodeInfoListResp>>>> aCallable = () -> {
                String token = MxSharedPreferences.getSpString(AppApplication.applicationContext,Key.Token.toString());
                ApiRequest<BankCodeInfoListReq> request = new ApiRequest<>(R.string.ApiGetBankCodeInfoList, bankCodeInfoListReq, token);

                return cacheOrFunc(request,(apiRequest)->{
                    String urlDate = urlDate(apiRequest.urlID);
                    String json = baseModel.getJson(apiRequest.requestObj);
                    Type type = new TypeToken<DataResp<List<BankCodeInfoListResp>>>() {}.getType();
                    return baseModel.doPost2DefaultResponse(urlDate, json, apiRequest.token, type);
                });

            };
            return deferredManager.when(aCallable);
        }

        /**
         * Posts the branch query and resolves with a list of GetBranchInfoResp.
         */
        public Promise<Pair<ErrorResp,DataResp<List<GetBranchInfoResp>>>,Throwable, Void> ApiGetBranchInfoByBankCodeID(GetBranchInfoReq getBranchInfoReq) {
            Callable<Pair<ErrorResp,DataResp<List<GetBranchInfoResp>>>> aCallable = () -> {
                String token = MxSharedPreferences.getSpString(AppApplication.applicationContext,Key.Token.toString());
                ApiRequest<GetBranchInfoReq> request = new ApiRequest<>(R.string.ApiGetBranchInfoByBankCodeID, getBranchInfoReq, token);

                return cacheOrFunc(request,(apiRequest)->{
                    String urlDate = urlDate(apiRequest.urlID);
                    String json = baseModel.getJson(apiRequest.requestObj);
                    Type type = new TypeToken<DataResp<List<GetBranchInfoResp>>>() {}.getType();
                    return baseModel.doPost2DefaultResponse(urlDate, json, apiRequest.token, type);
                });
            };
            return deferredManager.when(aCallable);
        }

        public Promise<Pair<ErrorResp,GetPaywayAutoMessageSettingResp>,Throwable, Void> ApiGetPaywayAutoMessageSetting() {

            Callable<Pair<ErrorResp,GetPaywayAutoMessageSettingResp>> aCallable = () -> {

                String token = MxSharedPreferences.getSpString(AppApplication.applicationContext,Key.Token.toString());
                ApiRequest<Object> request = new ApiRequest<>(R.string.ApiGetPaywayAutoMessageSetting, null, token);


                return cacheOrFunc(request,(apiRequest)->{
                    String urlDate = urlDate(apiRequest.urlID);
                    String json = baseModel.getJson(apiRequest.requestObj);
                    // The explicit type witness pins the result type to
                    // GetPaywayAutoMessageSettingResp.
                    return baseModel.<GetPaywayAutoMessageSettingResp>doPost2DefaultResponse(urlDate, json, apiRequest.token, GetPaywayAutoMessageSettingResp.class);
                });

            };
            return deferredManager.when(aCallable);
        }

        /**
         * 取得銀行代碼
         *
         */
        public Promise<Pair<ErrorResp, DataResp<List<BankCodeInfoListResp>>>, Throwable, Void>
        ApiGetWithdrawalBankCodeInfoList(BankCodeInfoListReq request) {
            // Same request and response types as ApiGetBankCodeInfoList, against the withdrawal
            // bank code resource.
            return deferredManager.when((Callable<Pair<ErrorResp, DataResp<List<BankCodeInfoListResp>>>>) () -> {
                String token = MxSharedPreferences.getSpString(AppApplication.applicationContext, Key.Token.toString());
                ApiRequest<BankCodeInfoListReq> api = new ApiRequest<>(R.string.ApiGetWithdrawalBankCodeInfoList, request, token);
                return cacheOrFunc(api, req -> {
                    String url = urlDate(req.urlID);
                    String jsonRequest = baseModel.getJson(req.requestObj);
                    Type t = new TypeToken<DataResp<List<BankCodeInfoListResp>>>() {
                    }.getType();
                    return baseModel.doPost2DefaultResponse(url, jsonRequest, req.token, t);
                });
            });
        }

        /**
         * 檢查 IP 是否被拒絕服務
         *
         */
        public Promise<Pair<ErrorResp, DataResp<CheckClientIPAddressIsAllowAccessResp>>, Throwable, Void> ApiCheckClientIPAddressIsAllowAccess() {
            return deferredManager.when((Callable<Pair<ErrorResp, DataResp<CheckClientIPAddressIsAllowAccessResp>>>) () -> {
                // Single-argument ApiRequest: neither body nor token.
                ApiRequest<Object> api = new ApiRequest<>(R.string.ApiCheckClientIPAddressIsAllowAccess);
                return cacheOrFunc(api, req -> {
                    String url = urlDate(req.urlID);
                    String jsonRequest = baseModel.getJson(req.requestObj);
                    Type t = new TypeToken<DataResp<CheckClientIPAddressIsAllowAccessResp>>() {
                    }.getType();
                    return baseModel.doPost2DefaultResponse(url, jsonRequest, req.token, t);
                });
            });
        }

        /**
         * 取得會員現金流存款層級
         *
         */
        public Promise<Pair<ErrorResp, DataResp<List<MemberCashFlowLimitResp>>>, Throwable, Void> ApiGetMemberGlobalDepositLevelTypeSettingByLevelType() {
            // No request body; resolves with a list of MemberCashFlowLimitResp.
            return deferredManager.when((Callable<Pair<ErrorResp, DataResp<List<MemberCashFlowLimitResp>>>>) () -> {
                String token = MxSharedPreferences.getSpString(AppApplication.applicationContext, Key.Token.toString());
                ApiRequest<Object> api = new ApiRequest<>(R.string.ApiGetMemberGlobalDepositLevelTypeSettingByLevelType, null, token);
                return cacheOrFunc(api, req -> {
                    String url = urlDate(req.urlID);
                    String jsonRequest = baseModel.getJson(req.requestObj);
                    Type t = new TypeToken<DataResp<List<MemberCashFlowLimitResp>>>() {
                    }.getType();
                    return baseModel.doPost2DefaultResponse(url, jsonRequest, req.token, t);
                });
            });
        }

        /**
         * 取得會員現金流提款層級
         *
         */
        public Promise<Pair<ErrorResp, DataResp<List<GetMemberGlobalWithdrawalLevelSettingRespKt>>>, Throwable, Void> ApiGetMemberGlobalWithdrawalLevelTypeSettingByLevelType() {
            // No request body; resolves with a list of
            // GetMemberGlobalWithdrawalLevelSettingRespKt.
            return deferredManager.when((Callable<Pair<ErrorResp, DataResp<List<GetMemberGlobalWithdrawalLevelSettingRespKt>>>>) () -> {
                String token = MxSharedPreferences.getSpString(AppApplication.applicationContext, Key.Token.toString());
                ApiRequest<Object> api = new ApiRequest<>(R.string.ApiGetMemberGlobalWithdrawalLevelTypeSettingByLevelType, null, token);
                return cacheOrFunc(api, req -> {
                    String url = urlDate(req.urlID);
                    String jsonRequest = baseModel.getJson(req.requestObj);
                    Type t = new TypeToken<DataResp<List<GetMemberGlobalWithdrawalLevelSettingRespKt>>>() {
                    }.getType();
                    return baseModel.doPost2DefaultResponse(url, jsonRequest, req.token, t);
                });
            });
        }

        /**
         * 取得驗證身份顯示方式
         *
         */
        public Promise<Pair<ErrorResp, DataResp<Integer>>, Throwable, Void> ApiGetVerifyMode(GetVerifyModeReq request) {
            return deferredManager.when((Callable<Pair<ErrorResp, DataResp<Integer>>>) () -> {
                // The token is passed as null, so only the request body is sent.
                ApiRequest<GetVerifyModeReq> api = new ApiRequest<>(R.string.ApiGetVerifyMode, request, null);
                return cacheOrFunc(api, req -> {
                    String url = urlDate(req.urlID);
                    String jsonRequest = baseModel.getJson(req.requestObj);
                    Type t = new TypeToken<DataResp<Integer>>() {
                    }.getType();
                    return baseModel.doPost2DefaultResponse(url, jsonRequest, req.token, t);
                });
            });
        }

        /***
         * 取得銀行分行資訊
         */
        public Promise<Pair<ErrorResp, DataResp<List<GetBranchInfoResp>>>, Throwable, Void> ApiGetBranchInfoByBankBranchID(GetBranchInfoByBankBranchIDReq request) {
            // Parses the same list type as ApiGetBranchInfoByBankCodeID, from the branch ID
            // resource.
            return deferredManager.when((Callable<Pair<ErrorResp, DataResp<List<GetBranchInfoResp>>>>) () -> {
                String token = MxSharedPreferences.getSpString(AppApplication.applicationContext, Key.Token.toString());
                ApiRequest<GetBranchInfoByBankBranchIDReq> api = new ApiRequest<>(R.string.ApiGetBranchInfoByBankBranchID, request, token);
                return cacheOrFunc(api, req -> {
                    String url = urlDate(req.urlID);
                    String jsonRequest = baseModel.getJson(req.requestObj);
                    Type t = new TypeToken<DataResp<List<GetBranchInfoResp>>>() {
                    }.getType();
                    return baseModel.doPost2DefaultResponse(url, jsonRequest, req.token, t);
                });
            });
        }
        /**
         * 取得交易紀錄上傳設定
         *
         */
        public Promise<Pair<ErrorResp, DataResp<GetTransactionRecordUploadSettingResp>>, Throwable, Void> ApiGetTransactionRecordUploadSetting() {
            // No request body; resolves with DataResp<GetTransactionRecordUploadSettingResp>.
            return deferredManager.when((Callable<Pair<ErrorResp, DataResp<GetTransactionRecordUploadSettingResp>>>) () -> {
                String token = MxSharedPreferences.getSpString(AppApplication.applicationContext, Key.Token.toString());
                ApiRequest<Object> api = new ApiRequest<>(R.string.ApiGetTransactionRecordUploadSetting, null, token);
                return cacheOrFunc(api, req -> {
                    String url = urlDate(req.urlID);
                    String jsonRequest = baseModel.getJson(req.requestObj);
                    Type t = new TypeToken<DataResp<GetTransactionRecordUploadSettingResp>>() {
                    }.getType();
                    return baseModel.doPost2DefaultResponse(url, jsonRequest, req.token, t);
                });
            });
        }

        /***
         * 取得BankAccount長度
         */
        public Promise<Pair<ErrorResp, DataResp<List<GetBankAccountLengthSettingResp>>>, Throwable, Void> ApiGetBankAccountLengthSetting() {
            // No request body; resolves with a list of GetBankAccountLengthSettingResp.
            return deferredManager.when((Callable<Pair<ErrorResp, DataResp<List<GetBankAccountLengthSettingResp>>>>) () -> {
                String token = MxSharedPreferences.getSpString(AppApplication.applicationContext, Key.Token.toString());
                ApiRequest<Object> api = new ApiRequest<>(R.string.ApiGetBankAccountLengthSetting, null, token);
                return cacheOrFunc(api, req -> {
                    String url = urlDate(req.urlID);
                    String jsonRequest = baseModel.getJson(req.requestObj);
                    Type t = new TypeToken<DataResp<List<GetBankAccountLengthSettingResp>>>() {
                    }.getType();
                    return baseModel.doPost2DefaultResponse(url, jsonRequest, req.token, t);
                });
            });
        }

        public Promise<Pair<ErrorResp, DataResp<String>>, Throwable, Void> ApiGetShareAppDownloadUrl() {
            return deferredManager.when((Callable<Pair<ErrorResp, DataResp<String>>>) () -> {
                // Two-argument ApiRequest with a null body and no token.
                ApiRequest<Object> api = new ApiRequest<>(R.string.ApiGetShareAppDownloadUrl, null);
                return cacheOrFunc(api, req -> {
                    String url = urlDate(req.urlID);
                    String jsonRequest = baseModel.getJson(req.requestObj);
                    Type t = new TypeToken<DataResp<String>>() {
                    }.getType();
                    return baseModel.doPost2DefaultResponse(url, jsonRequest, req.token, t);
                });
            });
        }

        /**
         * No request body; resolves with a list of GetDigitalPlatformListResp.
         */
        public Promise<Pair<ErrorResp, DataResp<List<GetDigitalPlatformListResp>>>, Throwable, Void> ApiGetDigitalPlatformList() {
            return deferredManager.when((Callable<Pair<ErrorResp, DataResp<List<GetDigitalPlatformListResp>>>>) () -> {
                String token = MxSharedPreferences.getSpString(AppApplication.applicationContext, Key.Token.toString());
                ApiRequest<Object> api = new ApiRequest<>(R.string.ApiGetDigitalPlatformList, null, token);
                return cacheOrFunc(api, req -> {
                    String url = urlDate(req.urlID);
                    String jsonRequest = baseModel.getJson(req.requestObj);
                    Type t = new TypeToken<DataResp<List<GetDigitalPlatformListResp>>>() {
                    }.getType();
                    return baseModel.doPost2DefaultResponse(url, jsonRequest, req.token, t);
                });
            });
        }

        /**
         * No request body; resolves with a list of GetAmountDisplayMemberGlobalDepositSettingResp.
         */
        public Promise<Pair<ErrorResp, DataResp<List<GetAmountDisplayMemberGlobalDepositSettingResp>>>, Throwable, Void> ApiGetAmountDisplayMemberGlobalDepositSetting() {
            return deferredManager.when((Callable<Pair<ErrorResp, DataResp<List<GetAmountDisplayMemberGlobalDepositSettingResp>>>>) () -> {
                String token = MxSharedPreferences.getSpString(AppApplication.applicationContext, Key.Token.toString());
                ApiRequest<Object> api = new ApiRequest<>(R.string.ApiGetAmountDisplayMemberGlobalDepositSetting, null, token);
                return cacheOrFunc(api, req -> {
                    String url = urlDate(req.urlID);
                    String jsonRequest = baseModel.getJson(req.requestObj);
                    Type t = new TypeToken<DataResp<List<GetAmountDisplayMemberGlobalDepositSettingResp>>>() {
                    }.getType();
                    return baseModel.doPost2DefaultResponse(url, jsonRequest, req.token, t);
                });
            });
        }

        /**
         * Posts the request with the stored token and resolves with
         * DataResp<GetMemberPersonalSettingResp>.
         */
        public Promise<Pair<ErrorResp, DataResp<GetMemberPersonalSettingResp>>, Throwable, Void> ApiGetMemberPersonalSetting(GetMemberPersonalSettingReq request) {
            return deferredManager.when((Callable<Pair<ErrorResp, DataResp<GetMemberPersonalSettingResp>>>) () -> {
                String token = MxSharedPreferences.getSpString(AppApplication.applicationContext, Key.Token.toString());
                ApiRequest<GetMemberPersonalSettingReq> api = new ApiRequest<>(R.string.ApiGetMemberPersonalSetting, request, token);
                return cacheOrFunc(api, req -> {
                    String url = urlDate(req.urlID);
                    String jsonRequest = baseModel.getJson(req.requestObj);
                    Type t = new TypeToken<DataResp<GetMemberPersonalSettingResp>>() {
                    }.getType();
                    return baseModel.doPost2DefaultResponse(url, jsonRequest, req.token, t);
                });
            });
        }
    }

    ///////////////////////////////////////////////////////////////////////////
    ///////////////////////// 各 class 的 Request 處理////////////////////////
    public static class ApiAuthorize {


        /**
         * Session calls. Sign-in posts through baseModel4TP; the token check, keep-alive, sign-out
         * and app config calls post through baseModel.
         */
        final BaseModel baseModel;
        final BaseModel baseModel4TP;
        final String languageCode;
        DeferredManager deferredManager = new DefaultDeferredManager(JobManager.INSTANCE.getService());

        public ApiAuthorize(BaseModel baseModel, String languageCode, BaseModel baseModel4TP) {
            this.baseModel = baseModel;
            this.languageCode = languageCode;
            this.baseModel4TP = baseModel4TP;
        }

        /**
         * Posts with the stored token through doPostTimer2DefaultResponse, which only this call
         * and ApiMemberIsAlive use. Resolves with only the ErrorResp half.
         */
        public Promise<ErrorResp, Throwable, Void> ApiKPTK() {
            return deferredManager.when((Callable<ErrorResp>) () -> {
                String token = MxSharedPreferences.getSpString(AppApplication.applicationContext, Key.Token.toString());
                ApiRequest<Object> api = new ApiRequest<>(R.string.ApiKPTK, null, token);
                Pair<ErrorResp, DataMessageResp> resp = cacheOrFunc(api, req -> {
                    String url = urlDate(req.urlID);
                    String jsonRequest = baseModel.getJson(req.requestObj);
                    return baseModel.doPostTimer2DefaultResponse(url, jsonRequest, req.token, DataMessageResp.class);
                });
                return resp.first;
            });
        }

        /**
         * 會員登入
         *
         * @param request 帳號密碼
         */
        public Promise<Pair<ErrorResp, MemberSignInResp>, Throwable, Void> ApiMemberSignIn(MemberSignInReq request) {
            // Signs in and saves the new session. PauseTime is reset to 0 on the caller's thread,
            // and only when the app is not in the background at call time.
            Constant.LOGGER.info("ApiMemberSignIn isAppOnBackground:{}", AppApplication.isAppOnBackground.get());
            // 不在背景時, 登入須將 PauseTime 歸零
            if (!AppApplication.isAppOnBackground.get()) {
                MxSharedPreferences.putSpLong(AppApplication.applicationContext, Key.PauseTime.toString(), 0L);
            }
            return deferredManager.when((Callable<Pair<ErrorResp, MemberSignInResp>>) () -> {
                // Screen resolution and languageCode are written into the caller's request when
                // the job runs.
                String screenResolution = MeasureUtil.getRealDisplaySizePx(AppApplication.applicationContext);
                request.setScreenResolution(screenResolution);
                request.setLanguageCode(languageCode);
                // No token is passed, and 300 and 1500L go to ApiRequest. If these fill strategy
                // and cacheExpireMilliSec, a second sign-in within 1500 ms waits in cacheOrFunc
                // and is logged as a repeated call.
                ApiRequest<MemberSignInReq> api = new ApiRequest<>(R.string.ApiMemberSignIn, request, 300, 1500L);
                return cacheOrFunc(api, req -> {
                    String url = urlDate(req.urlID);
                    // Serialized and posted through baseModel4TP, not baseModel.
                    String jsonRequest = baseModel4TP.getJson(req.requestObj);
                    return baseModel4TP.doPost2DefaultResponse(url, jsonRequest, req.token, MemberSignInResp.class);
                });
            }).pipe((DonePipe<Pair<ErrorResp, MemberSignInResp>, Pair<ErrorResp, MemberSignInResp>, Throwable, Void>) result -> {
                // The pipe runs after the job resolves. Only a Pair with a non-null second updates
                // TokenStartTime, Token, RealAccount and AID, so callers on the returned promise
                // see the saved session.
                if (result.second != null) {
                    // refresh token
                    long refreshTime = System.currentTimeMillis();
                    MxSharedPreferences.putSpLong(AppApplication.applicationContext, Key.TokenStartTime.toString(), refreshTime);
                    MxSharedPreferences.putSpString(AppApplication.applicationContext, Key.Token.toString(), result.second.getData().getToken());
                    MxSharedPreferences.putSpString(AppApplication.applicationContext, Key.RealAccount.toString(), result.second.getData().getAccountID());
                    MxSharedPreferences.putSpString(AppApplication.applicationContext, Key.AID.toString(), result.second.getData().getAID());
                    Constant.LOGGER.info("update token, AID");
                    // 手機號碼快取
                    KuCache.getInstance().tag().put(R.string.CellPhoneKey, result.second.getData().getCellPhone());
                    // 通知 RS 服務
                    KURs kuRs = KURs.getInstance(AppApplication.applicationContext);
                    // Sends KU_ACTION_CHECK_SPECIFIC_LOG to the service after a successful
                    // sign-in; registration does not send it.
                    kuRs.sendToServiceMessage(Message.obtain(null, KURs.KU_ACTION_CHECK_SPECIFIC_LOG));
                }
                // Passes the unchanged Pair on through an already resolved DeferredObject.
                return new DeferredObject<Pair<ErrorResp, MemberSignInResp>, Throwable, Void>().resolve(result);
            });
        }


        /**
         * 會員存活
         */
        public Promise<ErrorResp, Throwable, Void> ApiMemberIsAlive() {
            // Keep-alive check through the timer variant; only the ErrorResp half is returned.
            return deferredManager.when((Callable<ErrorResp>) () -> {
                String token = MxSharedPreferences.getSpString(AppApplication.applicationContext, Key.Token.toString());
                ApiRequest<String> api = new ApiRequest<>(R.string.ApiMemberIsAlive, null, token);
                Pair<ErrorResp, DataMessageResp> resp = cacheOrFunc(api, req -> {
                    String url = urlDate(req.urlID);
                    String jsonRequest = baseModel.getJson(req.requestObj);
                    return baseModel.doPostTimer2DefaultResponse(url, jsonRequest, req.token, DataMessageResp.class);
                });
                return resp.first;
            });
        }

        /**
         * 會員登出
         *
         */
        public Promise<Pair<ErrorResp, MemberSignOutResp>, Throwable, Void> ApiMemberSignOut() {
            // Posts with the stored token and parses MemberSignOutResp directly. This method
            // itself does not clear the stored token.
            return deferredManager.when((Callable<Pair<ErrorResp, MemberSignOutResp>>) () -> {
                String token = MxSharedPreferences.getSpString(AppApplication.applicationContext, Key.Token.toString());
                ApiRequest<String> api = new ApiRequest<>(R.string.ApiMemberSignOut, null, token);
                return cacheOrFunc(api, req -> {
                    String url = urlDate(req.urlID);
                    String jsonRequest = baseModel.getJson(req.requestObj);
                    return baseModel.doPost2DefaultResponse(url, jsonRequest, req.token, MemberSignOutResp.class);
                });
            });
        }

        /**
         * No request body; resolves with DataResp<GetCompetenceAppConfigResp>.
         */
        public Promise<Pair<ErrorResp, DataResp<GetCompetenceAppConfigResp>>, Throwable, Void> ApiGetCompetenceAppConfig() {
            return deferredManager.when((Callable<Pair<ErrorResp, DataResp<GetCompetenceAppConfigResp>>>) () -> {
                String token = MxSharedPreferences.getSpString(AppApplication.applicationContext, Key.Token.toString());
                ApiRequest<String> api = new ApiRequest<>(R.string.ApiGetCompetenceAppConfig, null, token);
                return cacheOrFunc(api, req -> {
                    String url = urlDate(req.urlID);
                    String jsonRequest = baseModel.getJson(req.requestObj);
                    Type t = new TypeToken<DataResp<GetCompetenceAppConfigResp>>() {
                    }.getType();
                    return baseModel.doPost2DefaultResponse(url, jsonRequest, req.token, t);
                });
            });
        }


        /**
         * No request body; resolves with DataResp<GetCompetenceAppConfigImmediatelyResp>.
         */
        public Promise<Pair<ErrorResp, DataResp<GetCompetenceAppConfigImmediatelyResp>>, Throwable, Void> ApiGetCompetenceAppConfigImmediately() {
            return deferredManager.when((Callable<Pair<ErrorResp, DataResp<GetCompetenceAppConfigImmediatelyResp>>>) () -> {
                String token = MxSharedPreferences.getSpString(AppApplication.applicationContext, Key.Token.toString());
                ApiRequest<String> api = new ApiRequest<>(R.string.ApiGetCompetenceAppConfigImmediately, null, token);
                return cacheOrFunc(api, req -> {
                    String url = urlDate(req.urlID);
                    String jsonRequest = baseModel.getJson(req.requestObj);
                    Type t = new TypeToken<DataResp<GetCompetenceAppConfigImmediatelyResp>>() {
                    }.getType();
                    return baseModel.doPost2DefaultResponse(url, jsonRequest, req.token, t);
                });
            });
        }
    }

    /**
     * Bulletin calls. The condition-based lookups send the stored token, while the important-news
     * call goes out without one.
     */
    public static class ApiAnnouncement {

        /**
         * Not final, so it can be replaced after construction; the calls read it when they run.
         */
        BaseModel baseModel;
        DeferredManager deferredManager = new DefaultDeferredManager(JobManager.INSTANCE.getService());

        public ApiAnnouncement(BaseModel baseModel) {
            this.baseModel = baseModel;
        }

        /***
         * 取得待公布消息列表(指定分類+會員存續)
         */
        public Promise<Pair<ErrorResp, BulletinResp>, Throwable, Void> ApiGetRevealableNewsByCondition(BulletinReq request) {
            // Sends the stored token and parses BulletinResp directly.
            return deferredManager.when((Callable<Pair<ErrorResp, BulletinResp>>) () -> {
                String token = MxSharedPreferences.getSpString(AppApplication.applicationContext, Key.Token.toString());
                ApiRequest<BulletinReq> api = new ApiRequest<>(R.string.ApiGetRevealableNewsByCondition, request, token);
                return cacheOrFunc(api, req -> {
                    String url = urlDate(req.urlID);
                    String jsonRequest = baseModel.getJson(req.requestObj);
                    return baseModel.doPost2DefaultResponse(url, jsonRequest, req.token, BulletinResp.class);
                });
            });
        }

        /***
         * 取得重要優先的會員訊息列表且未登入
         */
        public Promise<Pair<ErrorResp, BulletinResp>, Throwable, Void> ApiGetImportantNewsWithoutLogin(BulletinLoginReq request) {
            return deferredManager.when((Callable<Pair<ErrorResp, BulletinResp>>) () -> {
                // Two-argument ApiRequest: no token, only the request body.
                ApiRequest<BulletinLoginReq> api = new ApiRequest<>(R.string.ApiGetImportantNewsWithoutLogin, request);
                return cacheOrFunc(api, req -> {
                    String url = urlDate(req.urlID);
                    String jsonRequest = baseModel.getJson(req.requestObj);
                    return baseModel.doPost2DefaultResponse(url, jsonRequest, req.token, BulletinResp.class);
                });
            });
        }

        /***
         * 取得待公布消息列表(多重分類+會員存續)
         */
        public Promise<Pair<ErrorResp, BulletinResp>, Throwable, Void> ApiGetRevealableNewsByMultipleCondition(BulletinReq request) {
            // Same flow and payload as the single-condition lookup, against the multiple-condition
            // resource.
            return deferredManager.when((Callable<Pair<ErrorResp, BulletinResp>>) () -> {
                String token = MxSharedPreferences.getSpString(AppApplication.applicationContext, Key.Token.toString());
                ApiRequest<BulletinReq> api = new ApiRequest<>(R.string.ApiGetRevealableNewsByMultipleCondition, request, token);
                return cacheOrFunc(api, req -> {
                    String url = urlDate(req.urlID);
                    String jsonRequest = baseModel.getJson(req.requestObj);
                    return baseModel.doPost2DefaultResponse(url, jsonRequest, req.token, BulletinResp.class);
                });
            });
        }
    }
}
