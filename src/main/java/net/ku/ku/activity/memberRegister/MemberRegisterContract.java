package net.ku.ku.activity.memberRegister;

import android.content.Intent;

import androidx.fragment.app.Fragment;

import net.ku.ku.base.BaseView;
import net.ku.ku.data.api.request.CheckCellPhoneIsExistReq;
import net.ku.ku.data.api.request.CheckCellPhoneIsVerifiedOrOverLimitReq;
import net.ku.ku.data.api.request.CheckSliderCaptchaReq;
import net.ku.ku.data.api.request.CreateCallbackReq;
import net.ku.ku.data.api.request.GetSliderCaptchaImageReq;
import net.ku.ku.data.api.request.GetVerifyModeReq;
import net.ku.ku.data.api.request.MemberSignInReq;
import net.ku.ku.data.api.request.RegisterMemberReq;
import net.ku.ku.data.api.request.VerifyCaptchaRegisterReq;
import net.ku.ku.data.api.response.ErrorResp;
import net.ku.ku.data.api.response.GetSliderCaptchaImageResp;
import net.ku.ku.data.api.response.MemberSignInResp;
import net.ku.ku.data.api.response.VerifyAccountIDIsExistResp;

/**
 * Contract between the registration screens and their presenter; the nested view interfaces are
 * deprecated.
 */
public interface MemberRegisterContract {
  interface View {
    /**
     * Same signature as Activity.onBackPressed, so the activity meets this method without extra
     * code.
     */
    void onBackPressed();

    /**
     * saveStatusTime decides whether the current time is stored under MemberRegisterStatusTime
     * when returning to login.
     */
    void onBackLoginActivity(String msg, Boolean saveStatusTime);

    void changeFragment(boolean isAnim, Fragment fragment, String TAG);

    void changeActivity(Intent intent);

    void backToMemberRegisterFragment();
  }

  /**
   * Each call starts a network request; results come back through the matching view callbacks.
   */
  interface Presenter {
    // 呼叫 API - 查詢客戶資料
    void getData();

    // 呼叫 API - 會員登入
    void memberSignIn(MemberSignInReq memberSignInReq);

    // 呼叫 API - 確認客戶代號是否可用
    void verifyAccountIDIsExist(String accountID);

    // 呼叫 API - 開戶程序建檔作業
    void registerMember(RegisterMemberReq registerMemberReq);

    // 呼叫 API - 檢查手機號碼是否已經存在
    void checkCellPhoneIsExist(CheckCellPhoneIsExistReq checkCellPhoneIsExistReq);

    // 呼叫 API - 檢查手機是否已被驗證或超過重試次數
    void checkCellPhoneIsVerifiedOrOverLimit(CheckCellPhoneIsVerifiedOrOverLimitReq checkCellPhoneIsVerifiedOrOverLimitReq, int convertVerificationMode);

    // 呼叫 API - 短信驗證碼發送
    void getVerifyMode(GetVerifyModeReq getVerifyModeReq, int convertVerificationMode);

    // 呼叫 API - 透過圖形驗證碼進行短信驗證
    void checkSliderCaptcha(CheckSliderCaptchaReq checkSliderCaptchaReq);

    // 呼叫 API - 產生圖形驗證碼圖形
    void getSliderCaptchaImage(GetSliderCaptchaImageReq getSliderCaptchaImageReq);

    // 呼叫 API - 客服來電並驗證
    void CreateMemberServiceCenterCallback(CreateCallbackReq createCallbackReq);

    // 客服來電並驗證 - API 回應驗證碼驗證
    void CheckServiceCallBackReturnCaptchaCode(String code, String phone, int converVerificationMode);

    void verifyCaptchaRegister(VerifyCaptchaRegisterReq req);
  }


  /**
   * Callbacks are named after the calls they answer; a failed data lookup arrives through
   * getDataError.
   */
  @Deprecated
  interface MemberRegisterView extends BaseView<MemberRegisterContract.Presenter> {
    // 呼叫 API - 查詢客戶資料
    void getData();

    // 顯示查詢客戶資料失敗
    void getDataError();

    // 呼叫 API - 會員登入結果
    void memberSignIn(MemberSignInResp memberSignInResp);

    // 呼叫 API - 開戶程序建檔作業
    void registerMember();

    // 呼叫 API - 確認客戶代號是否可用
    void verifyAccountIDIsExist(VerifyAccountIDIsExistResp verifyAccountIDIsExistResp, String accountID);
  }


  /**
   * 會員電話驗證流程的畫面介面，包括手機號碼的驗證、驗證碼的發送和輸入，
   * 以及依驗證結果更新畫面。
   */
  @Deprecated
  interface PhoneVerificationView extends BaseView<Presenter> {
    // 呼叫 API - 檢查手機號碼是否已經存在
    void checkCellPhoneIsExist();

    // 顯示手機號碼已註冊
    void phoneIsRegistered();

    // 呼叫 API - 檢查手機是否已被驗證或超過重試次數
    void checkCellPhoneIsVerifiedOrOverLimit();

    // 根據錯誤回應更新畫面
    void verifiedOrOverLimit(ErrorResp errorResp, int convertVerificationMode);

    // 未超過限制時更新畫面
    void NotOverLimitAndUpdateView();


    // 依驗證模式更新畫面
    void changeModeAndUpdateView(Integer convertVerificationMode);

    // 呼叫 API - 短信驗證碼發送，更新畫面
    void changeModeAndSendCaptcha(Integer convertVerificationMode);

    // 顯示客服將來電的提示
    void willContactYou();

    // 顯示 1310 訊息
    void show1310Msg(String confirmTip);

    // 重新發送驗證
    void changeMode(Integer convertVerificationMode);

    // 呼叫 API - 透過圖形驗證碼進行短信驗證
    void checkSliderCaptcha(String geeTestResult);

    /**
     * Called after a failed check so the captcha button can be used again.
     */
    void onFailAndResetBtnCaptcha();

    // 關閉 Geetest Dialog
    void dismissSliderCaptchaDialog();

    // 呼叫 API - 產生圖形驗證碼圖形 - 成功
    void getSliderCaptchaImage(GetSliderCaptchaImageResp getSliderCaptchaImageResp);

    // 呼叫 API - 產生圖形驗證碼圖形 - 失败
    void getSliderCaptchaImageFailure();

    // 呼叫 API - 檢查是否是有效圖形驗證碼 - 失敗
    void checkSliderCaptchaFailure();

    // 客服來電 API 回應
    void ServiceCenterCallback(String code);

    /**
     * isPass is the result of verifyCaptchaRegister in the presenter.
     */
    void verifyCaptchaRegister(boolean isPass);
  }

}
