/*
 * Lets a user who is recovering an account set a new login password, a new withdrawal password, or
 * both, chosen by the forgetTypeNo argument ("1", "2" or "3"). newInstance packs five strings into
 * the arguments bundle, and onCreate reads them back. initView hides the rows the type does not
 * use, then wires text watchers that pass each edit to UpdatePasswordFragmentPresenter and compare
 * each confirmation field with its new-password field. The public show, hide and clear methods
 * recolour rows and set error labels, and checkBtnReceiveEnable derives the submit button state
 * from which labels are VISIBLE. A tap on the button Base64-encodes the passwords for
 * updateForgetPwd, while a global layout listener pads the scroll view when the soft keyboard
 * covers it.
 */
package net.ku.ku.activity.forgetPassword;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;

import net.ku.ku.AppApplication;
import net.ku.ku.R;
import net.ku.ku.base.BaseFragment;
import net.ku.ku.dialog.SimpleMessageDialog;
import net.ku.ku.module.common.appstate.FragmentPresenter;
import net.ku.ku.util.ClickUtil;
import net.ku.ku.util.DialogMessage;
import net.ku.ku.util.KuDialogHelper;
import net.ku.ku.util.KuNetworkUtil;
import net.ku.ku.util.android.KeyboardShowListener;
import net.ku.ku.value.Constant;

public class UpdatePasswordFragment extends BaseFragment implements View.OnClickListener, ViewTreeObserver.OnGlobalLayoutListener {

    /**
     * Keys for the arguments bundle. initView also treats the literal text of FORGET_TYPE_NO,
     * received as a forgetTypeNo value, as invalid input and files a bug report.
     */
    private static final String FORGET_TYPE_NO = "forgetTypeNo";
    private static final String ACCOUNT_ID = "accountID";
    private static final String PHONE_NUMBER = "phoneNum";
    private static final String CAPTCHA_CODE = "captchaCode";
    private static final String FROM = "from";
    /**
     * Built with this at field initialisation, so it exists before onCreate runs;
     * getFragmentPresenterDelegates hands the same instance to initLifecycleDelegates.
     */
    private UpdatePasswordFragmentPresenter presenter = new UpdatePasswordFragmentPresenter(this);
    private NestedScrollView scrollView;
    /**
     * Filler view whose height onGlobalLayout sets to the window area hidden by the keyboard.
     */
    private View vFilling;
    /**
     * Error labels whose visibility is the state checkBtnReceiveEnable reads: only VISIBLE counts
     * as an error, while INVISIBLE and GONE both let the button be enabled.
     */
    private TextView tvNewPasswordError, tvNewWithdrawalPasswordError, tvCheckPasswordError, tvCheckWithdrawalPasswordError;
    private KeyboardShowListener keyboardShowListener = new KeyboardShowListener();
    private Button btnReceive;
    private EditText edtNewPassword, edtNewWithdrawalPassword, edtCheckPassword, edtCheckWithdrawalPassword;
    /**
     * Each input row is a top line, a body and a bottom line that are recoloured together: red
     * FE3C2E lines with an FFD7D5 body mark an error, and grey lines with a white body mark the
     * normal state.
     */
    private LinearLayout llNewPasswordTopLine, llNewPasswordBottomLine, llNewPassword, llNewWithdrawalPassword,
            llCheckPasswordTopLine, llCheckPasswordBottomLine, llCheckPassword, llCheckWithdrawalPassword,
            llNewWithdrawalPasswordTopLine, llNewWithdrawalPasswordBottomLine,
            llCheckWithdrawalPasswordTopLine, llCheckWithdrawalPasswordBottomLine;

    /**
     * captchaCode starts as an empty string and the other three start as null until onCreate
     * copies them from the arguments. forgetTypeNo must be non-null once the view is built,
     * because initView, showTipPwdTheSame and checkBtnReceiveEnable call equals or switch on it.
     */
    private String forgetTypeNo, accountID, phoneNum, captchaCode = "";
    private String from;



    /**
     * Posted 3000 ms after an easy, illegal or same-as-withdrawal error on the new login password,
     * and cancelled when the error is hidden. It empties both the new and the confirmation field,
     * and because setText fires the text watchers, the presenter checks run again on empty text.
     */
    private final Runnable edtNewPasswordClear = new Runnable() {
        @Override
        public void run() {
            edtNewPassword.setText("");
            edtCheckPassword.setText("");
        }
    };

    /**
     * Withdrawal counterpart of edtNewPasswordClear, scheduled by updateWithdrawalPasswordError
     * and cancelled by hideNewWithdrawalPasswordError and showNewWithdrawalPasswordNeed6.
     */
    private final Runnable edtWithdrawalPasswordClear = new Runnable() {
        @Override
        public void run() {
            edtNewWithdrawalPassword.setText("");
            edtCheckWithdrawalPassword.setText("");
        }
    };



    /**
     * Stores every value under its key, so onCreate can rebuild the same state after the system
     * recreates the fragment.
     */
    public static UpdatePasswordFragment newInstance(String forgetTypeNo, String accountID, String phoneNum, String captchaCode, String from) {

        UpdatePasswordFragment fragment = new UpdatePasswordFragment();
        Bundle args = new Bundle();
        args.putString(ACCOUNT_ID, accountID);
        args.putString(PHONE_NUMBER, phoneNum);
        args.putString(FORGET_TYPE_NO, forgetTypeNo);
        args.putString(CAPTCHA_CODE, captchaCode);
        args.putString(FROM, from);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments every field keeps its initial value, which leaves forgetTypeNo null
        // for initView.
        if (getArguments() != null) {
            forgetTypeNo = getArguments().getString(FORGET_TYPE_NO);
            accountID = getArguments().getString(ACCOUNT_ID);
            phoneNum = getArguments().getString(PHONE_NUMBER);
            captchaCode = getArguments().getString(CAPTCHA_CODE);
            from = getArguments().getString(FROM);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.fragment_update_password, container, false);
        initView(contentView);
        return contentView;
    }

    private void initView(View view) {
        // An empty or placeholder type only reports and logs here; execution continues. An empty
        // type then reaches the default branch of the switch below, which pops the fragment.
        if (forgetTypeNo.equals("") || forgetTypeNo.equals(FORGET_TYPE_NO)) {
            presenter.sendBugReport();
            Constant.LOGGER.debug("forgetTypeNo error:{}", forgetTypeNo);
        }
        scrollView = view.findViewById(R.id.scrollView);
        vFilling = view.findViewById(R.id.vFilling);
        tvNewPasswordError = view.findViewById(R.id.tvNewPasswordError);
        tvCheckPasswordError = view.findViewById(R.id.tvCheckPasswordError);
        tvNewWithdrawalPasswordError = view.findViewById(R.id.tvNewWithdrawalPasswordError);
        tvCheckWithdrawalPasswordError = view.findViewById(R.id.tvCheckWithdrawalPasswordError);
        edtNewPassword = view.findViewById(R.id.edtNewPassword);
        edtCheckPassword = view.findViewById(R.id.edtCheckPassword);
        llNewPasswordTopLine = view.findViewById(R.id.llNewPasswordTopLine);
        llCheckPasswordTopLine = view.findViewById(R.id.llCheckPasswordTopLine);
        llNewWithdrawalPassword = view.findViewById(R.id.llNewWithdrawalPassword);
        llCheckWithdrawalPassword = view.findViewById(R.id.llCheckWithdrawalPassword);
        llNewPasswordBottomLine = view.findViewById(R.id.llNewPasswordBottomLine);
        llCheckPasswordBottomLine = view.findViewById(R.id.llCheckPasswordBottomLine);
        llNewPassword = view.findViewById(R.id.llNewPassword);
        llCheckPassword = view.findViewById(R.id.llCheckPassword);
        llNewWithdrawalPasswordTopLine = view.findViewById(R.id.llNewWithdrawalPasswordTopLine);
        llCheckWithdrawalPasswordTopLine = view.findViewById(R.id.llCheckWithdrawalPasswordTopLine);
        llNewWithdrawalPasswordBottomLine = view.findViewById(R.id.llNewWithdrawalPasswordBottomLine);
        llCheckWithdrawalPasswordBottomLine = view.findViewById(R.id.llCheckWithdrawalPasswordBottomLine);
        edtNewWithdrawalPassword = view.findViewById(R.id.edtNewWithdrawalPassword);
        edtCheckWithdrawalPassword = view.findViewById(R.id.edtCheckWithdrawalPassword);
        btnReceive = view.findViewById(R.id.btnReceive);
        // The button starts disabled and stays so until checkBtnReceiveEnable finds a matching
        // confirmation with no visible error label.
        btnReceive.setOnClickListener(this);
        btnReceive.setEnabled(false);
        btnReceive.setBackgroundResource(R.drawable.btn_default_disable);

        // Hides the rows of the password the type does not change. For "1" the confirmation label
        // is INVISIBLE, which keeps its space, and for "2" and "3" it is GONE; showTipPwdTheSame
        // restores the same choice when it hides the label.
        switch (forgetTypeNo) {
            case "1":
                //單一密碼
            {
                llNewWithdrawalPassword.setVisibility(View.GONE);
                llNewWithdrawalPasswordTopLine.setVisibility(View.GONE);
                llNewWithdrawalPasswordBottomLine.setVisibility(View.GONE);
                llCheckWithdrawalPassword.setVisibility(View.GONE);
                llCheckWithdrawalPasswordTopLine.setVisibility(View.GONE);
                llCheckWithdrawalPasswordBottomLine.setVisibility(View.GONE);

                tvCheckPasswordError.setVisibility(View.INVISIBLE);
                tvCheckWithdrawalPasswordError.setVisibility(View.GONE);
            }
            break;
            // Withdrawal password only: all six login password rows are removed, and the
            // withdrawal confirmation label keeps its space as INVISIBLE.
            case "2":
                //提示密碼
            {
                tvCheckPasswordError.setVisibility(View.GONE);
                tvCheckWithdrawalPasswordError.setVisibility(View.INVISIBLE);

                llNewPasswordTopLine.setVisibility(View.GONE);
                llNewPasswordBottomLine.setVisibility(View.GONE);
                llNewPassword.setVisibility(View.GONE);
                llCheckPasswordTopLine.setVisibility(View.GONE);
                llCheckPasswordBottomLine.setVisibility(View.GONE);
                llCheckPassword.setVisibility(View.GONE);
            }
            break;
            // Both passwords: every row stays visible, and only the two confirmation labels are
            // adjusted.
            case "3": {
                //二者
                tvCheckPasswordError.setVisibility(View.GONE);
                tvCheckWithdrawalPasswordError.setVisibility(View.INVISIBLE);
            }
            break;
            // Any other value logs and pops the fragment, but the listener and watcher wiring
            // below still runs on the inflated view.
            default:
                Constant.LOGGER.debug("forgetTypeNo error");
                popFragmentWithList();
                break;

        }
        // Removed again in onDestroyView, so the observer does not call back after the view is
        // gone.
        scrollView.getViewTreeObserver().addOnGlobalLayoutListener(this);
        keyboardShowListener.setOnKeyboardfocusChangeListener(new KeyboardShowListener.OnKeyboardFocusChangeListener() {
            @Override
            public void onKeyboardFocusChange(final View v, boolean hasFocus) {
                final int[] v_location = new int[2];
                v.getLocationInWindow(v_location);

                // 確認是在第幾區塊開始 Focus 的
                final View focusBlock = (View) v.getParent().getParent();

                // 確認在是區塊內偏移值
                int offsetInBlock = v.getTop();


                // Sums the block's top and the field's top within its parent, then steps back by
                // one field height. Example: block top 600, field top 20, height 96 gives y = 524,
                // so the field appears about one field height below the top edge.
                int y = (focusBlock.getTop() + offsetInBlock) - v.getMeasuredHeight();
                scrollView.scrollTo(0, y);
            }
        });
        // All four fields share one focus listener, so the scroll rule above applies to each of
        // them.
        edtNewPassword.setOnFocusChangeListener(keyboardShowListener);
        edtCheckPassword.setOnFocusChangeListener(keyboardShowListener);
        edtNewWithdrawalPassword.setOnFocusChangeListener(keyboardShowListener);
        edtCheckWithdrawalPassword.setOnFocusChangeListener(keyboardShowListener);

        edtNewPassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Once set, the flag stays true even if the field is later emptied. It only
                // decides whether edits here also re-check the withdrawal password.
                if (s.length() > 0) {
                    newPasswordHasInput = true;
                }

                // When the withdrawal field has already had input, it is re-validated against the
                // new login text, passing false. The edited field itself is then checked with
                // true.
                if (newWithdrawalPasswordHasInput) {
                    //如果新提款密碼有輸入時，
                    presenter.checkNewWithdrawalPassword(s.toString(), edtNewWithdrawalPassword.getText().toString(), false, accountID);
                }

                presenter.checkNewPassword(s.toString(), edtNewWithdrawalPassword.getText().toString(), true, accountID);

                // secIsTheSame is false whenever the confirmation is empty, so the length test
                // keeps an untouched confirmation from turning red. The tip call also re-evaluates
                // the button.
                if (!secIsTheSame() && edtCheckPassword.length() >= 1) {
                    showTipPwdTheSame(true);
                } else {
                    showTipPwdTheSame(false);
                }


            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        edtCheckPassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Editing the confirmation only compares it with the new password; no presenter
                // check runs here.
                if (!secIsTheSame() && edtCheckPassword.length() >= 1) {
                    showTipPwdTheSame(true);
                } else {
                    showTipPwdTheSame(false);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        edtNewWithdrawalPassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Mirror of the login watcher: the flag stays true once set and gates a re-check
                // of the login password from this field.
                if (s.length() > 0) {
                    newWithdrawalPasswordHasInput = true;
                }

                // Re-validates the login password with the new withdrawal text, passing false,
                // before the withdrawal field's own check with true.
                if (newPasswordHasInput) {
                    //如果密碼有輸入時，
                    presenter.checkNewPassword(edtNewPassword.getText().toString(), s.toString(), false, accountID);
                }

                presenter.checkNewWithdrawalPassword(edtNewPassword.getText().toString(), s.toString(), true, accountID);
                // Same empty-confirmation rule as the login pair: the red mismatch tip needs at
                // least one character in the withdrawal confirmation.
                if (!wSecIsTheSame() && edtCheckWithdrawalPassword.length() >= 1) {
                    showTipWithdrawalPwdTheSame(true);
                } else {
                    showTipWithdrawalPwdTheSame(false);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        edtCheckWithdrawalPassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Re-runs only the withdrawal match test; the presenter is not called.
                if (!wSecIsTheSame() && edtCheckWithdrawalPassword.length() >= 1) {
                    showTipWithdrawalPwdTheSame(true);
                } else {
                    showTipWithdrawalPwdTheSame(false);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * Colours the login confirmation row red and shows the mismatch text, or restores grey E4E4E4
     * lines and black text.
     */
    private void showTipPwdTheSame(boolean isShow) {
        if (isShow) {
            llCheckPasswordTopLine.setBackgroundResource(R.color.color_FE3C2E);
            llCheckPassword.setBackgroundResource(R.color.color_FFD7D5);
            llCheckPasswordBottomLine.setBackgroundResource(R.color.color_FE3C2E);
            edtCheckPassword.setTextColor(ContextCompat.getColor(AppApplication.applicationContext, R.color.color_ff3b30));
            tvCheckPasswordError.setVisibility(View.VISIBLE);
            tvCheckPasswordError.setText(R.string.forget_new_password_not_the_same);

        } else {
            llCheckPasswordTopLine.setBackgroundResource(R.color.color_E4E4E4);
            llCheckPassword.setBackgroundResource(R.color.colorWhite);
            llCheckPasswordBottomLine.setBackgroundResource(R.color.color_E4E4E4);
            edtCheckPassword.setTextColor(ContextCompat.getColor(AppApplication.applicationContext, R.color.colorBlack));
            // Matches the visibility initView chose for this label, so a type "1" layout keeps its
            // spacing after the error clears.
            if (forgetTypeNo.equals("1")) {
                tvCheckPasswordError.setVisibility(View.INVISIBLE);
            } else {
                tvCheckPasswordError.setVisibility(View.GONE);
            }
        }
        // Every match-tip change ends by recomputing the button, which is how watcher edits reach
        // the enabled state.
        checkBtnReceiveEnable();
    }

    /**
     * Withdrawal counterpart of showTipPwdTheSame. When hiding, it always uses INVISIBLE whatever
     * the type, and INVISIBLE does not block the button.
     */
    private void showTipWithdrawalPwdTheSame(boolean isShow) {
        if (isShow) {
            llCheckWithdrawalPasswordTopLine.setBackgroundResource(R.color.color_FE3C2E);
            llCheckWithdrawalPassword.setBackgroundResource(R.color.color_FFD7D5);
            llCheckWithdrawalPasswordBottomLine.setBackgroundResource(R.color.color_FE3C2E);
            edtCheckWithdrawalPassword.setTextColor(ContextCompat.getColor(AppApplication.applicationContext, R.color.color_ff3b30));
            tvCheckWithdrawalPasswordError.setVisibility(View.VISIBLE);
            tvCheckWithdrawalPasswordError.setText(R.string.forget_new_withdrawal_password_not_the_same);
        } else {
            llCheckWithdrawalPasswordTopLine.setBackgroundResource(R.color.color_E4E4E4);
            llCheckWithdrawalPassword.setBackgroundResource(R.color.colorWhite);
            llCheckWithdrawalPasswordBottomLine.setBackgroundResource(R.color.color_E4E4E4);
            edtCheckWithdrawalPassword.setTextColor(ContextCompat.getColor(AppApplication.applicationContext, R.color.colorBlack));
            tvCheckWithdrawalPasswordError.setVisibility(View.INVISIBLE);
        }
        checkBtnReceiveEnable();
    }

    /**
     * Compares after toLowerCase, so case is ignored: "Abc123" against "abc123" is a match. An
     * empty confirmation never matches, even against an empty new password.
     */
    private boolean secIsTheSame() {
        return (edtCheckPassword.getText().toString().toLowerCase().equals(edtNewPassword.getText().toString().toLowerCase()) && edtCheckPassword.length() > 0);
    }

    private boolean wSecIsTheSame() {
        return (edtCheckWithdrawalPassword.getText().toString().toLowerCase().equals(edtNewWithdrawalPassword.getText().toString().toLowerCase()) && edtCheckWithdrawalPassword.length() > 0);
    }

    /**
     * Any VISIBLE error label disables the button. Otherwise the type decides which confirmations
     * must match: login for "1", withdrawal for "2", both for "3".
     */
    private void checkBtnReceiveEnable() {
        if (tvNewPasswordError.getVisibility() == View.VISIBLE || tvNewWithdrawalPasswordError.getVisibility() == View.VISIBLE
                || tvCheckPasswordError.getVisibility() == View.VISIBLE || tvCheckWithdrawalPasswordError.getVisibility() == View.VISIBLE) {
            btnReceive.setEnabled(false);
            btnReceive.setBackgroundResource(R.drawable.btn_default_disable);
        } else {
            // There is no default branch, so for any other type the button keeps whatever state it
            // already has, which is disabled from initView.
            switch (forgetTypeNo) {
                case "1":
                    if (secIsTheSame()) {
                        btnReceive.setEnabled(true);
                        btnReceive.setBackgroundResource(R.drawable.btn_login_background);
                    } else {
                        btnReceive.setEnabled(false);
                        btnReceive.setBackgroundResource(R.drawable.btn_default_disable);
                    }
                    break;
                case "2":
                    if (wSecIsTheSame()) {
                        btnReceive.setEnabled(true);
                        btnReceive.setBackgroundResource(R.drawable.btn_login_background);
                    } else {
                        btnReceive.setEnabled(false);
                        btnReceive.setBackgroundResource(R.drawable.btn_default_disable);
                    }
                    break;
                case "3":
                    if (secIsTheSame() && wSecIsTheSame()) {
                        btnReceive.setEnabled(true);
                        btnReceive.setBackgroundResource(R.drawable.btn_login_background);
                    } else {
                        btnReceive.setEnabled(false);
                        btnReceive.setBackgroundResource(R.drawable.btn_default_disable);
                    }
                    break;
            }
        }
    }

    /**
     * Shows the same-as-account-ID error on the login row. No clear is scheduled and
     * checkBtnReceiveEnable is not called here; the button changes on the next tip update.
     */
    public void showTipSecSameAsAccId() {
        llNewPasswordTopLine.setBackgroundResource(R.color.color_FE3C2E);
        llNewPassword.setBackgroundResource(R.color.color_FFD7D5);
        llNewPasswordBottomLine.setBackgroundResource(R.color.color_FE3C2E);
        edtNewPassword.setTextColor(ContextCompat.getColor(getContext(), R.color.color_ff3b30));
        tvNewPasswordError.setVisibility(View.VISIBLE);
        tvNewPasswordError.setText(R.string.member_profile_member_sec_same_as_account_id);
    }

    /**
     * Withdrawal counterpart of showTipSecSameAsAccId. Like it, it neither schedules a clear nor
     * recomputes the button.
     */
    public void showTipWsecSameAsAccId() {
        llNewWithdrawalPasswordTopLine.setBackgroundResource(R.color.color_FE3C2E);
        llNewWithdrawalPassword.setBackgroundResource(R.color.color_FFD7D5);
        llNewWithdrawalPasswordBottomLine.setBackgroundResource(R.color.color_FE3C2E);
        edtNewWithdrawalPassword.setTextColor(ContextCompat.getColor(AppApplication.applicationContext, R.color.color_ff3b30));
        tvNewWithdrawalPasswordError.setVisibility(View.VISIBLE);
        tvNewWithdrawalPasswordError.setText(R.string.member_profile_member_withdrawal_sec_same_as_account_id);
    }

    /**
     * Clears the login pair at once, unlike the delayed edtNewPasswordClear. The watchers fire for
     * both setText calls.
     */
    public void clearPassword() {
        edtNewPassword.setText("");
        edtCheckPassword.setText("");
    }

    /**
     * Immediate clear of the withdrawal pair; the text watchers run again on the empty text.
     */
    public void clearWithdrawalPassword() {
        edtNewWithdrawalPassword.setText("");
        edtCheckWithdrawalPassword.setText("");
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onGlobalLayout() {
        // Estimates keyboard visibility from the share of the decor view outside the visible
        // display frame. It requires the context to be an Activity, because it is cast to one.
        if (scrollView == null) {
            return;
        } else {
            if (getContext() == null) {
                return;
            }
            // 判断键盘状态
            Rect rect = new Rect();

            // 获取root在窗体的可视区域
            ((Activity) getContext()).getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);

            // 获取root在窗体的不可视区域高度(被其他View遮挡的区域高度)
            int rootInvisibleHeight = ((Activity) getContext()).getWindow().getDecorView()
                    .getHeight() - rect.height();

            // 若不可视区域高度大于窗体高度的15%，则键盘显示其他视为隐藏
            boolean keyboardShown = rootInvisibleHeight > ((Activity) getContext()).getWindow().getDecorView().getHeight() * 0.15;
            // Example: a decor height of 2000 and a visible frame of 1200 leave 800 hidden, which
            // is more than 300 (15%), so the filler is given a height of 800 and shown. When the
            // keyboard is judged hidden, nothing here changes the filler.
            if (keyboardShown) {
                vFilling.getLayoutParams().height = rootInvisibleHeight;
                vFilling.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public FragmentPresenter<?>[] getFragmentPresenterDelegates() {
        // Passes the fragment's single presenter to the base class's initLifecycleDelegates.
        return initLifecycleDelegates(presenter);
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Sets the action bar title on every resume, so returning to this screen restores it.
        getBaseListener().updateActionBar(R.string.forget_title);
    }


    public void clearVerification() {

    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // removeOnGlobalLayoutListener exists from API 16; older versions use the earlier
        // removeGlobalOnLayoutListener name for the same removal.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            scrollView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        } else {
            scrollView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    //NEW PASSWORD
    public void hideNewPasswordError() {
        // Restores the normal login row using DDDDDD lines, not the E4E4E4 used for confirmation
        // rows. Removing the pending clear means a password that is now valid is not wiped.
        llNewPasswordTopLine.setBackgroundResource(R.color.color_DDDDDD);
        llNewPassword.setBackgroundResource(R.color.colorWhite);
        llNewPasswordBottomLine.setBackgroundResource(R.color.color_DDDDDD);
        edtNewPassword.setTextColor(ContextCompat.getColor(getContext(), R.color.colorBlack));
        tvNewPasswordError.setVisibility(View.GONE);
        edtNewPassword.removeCallbacks(edtNewPasswordClear);

    }

    public void hideNewWithdrawalPasswordError() {
        // Withdrawal counterpart of hideNewPasswordError. It also cancels any pending
        // edtWithdrawalPasswordClear.
        llNewWithdrawalPasswordTopLine.setBackgroundResource(R.color.color_DDDDDD);
        llNewWithdrawalPassword.setBackgroundResource(R.color.colorWhite);
        llNewWithdrawalPasswordBottomLine.setBackgroundResource(R.color.color_DDDDDD);
        edtNewWithdrawalPassword.setTextColor(ContextCompat.getColor(AppApplication.applicationContext, R.color.colorBlack));
        tvNewWithdrawalPasswordError.setVisibility(View.GONE);
        edtNewWithdrawalPassword.removeCallbacks(edtWithdrawalPasswordClear);
    }


    /**
     * This error, the easy error and the illegal error all go through updatePasswordError, so the
     * typed login password is wiped 3000 ms later unless the error is hidden first.
     */
    public void showPasswordSameToNewWithdrawalPassword() {
        llNewPasswordTopLine.setBackgroundResource(R.color.color_FE3C2E);
        llNewPassword.setBackgroundResource(R.color.color_FFD7D5);
        llNewPasswordBottomLine.setBackgroundResource(R.color.color_FE3C2E);
        edtNewPassword.setTextColor(ContextCompat.getColor(getContext(), R.color.color_ff3b30));
        tvNewPasswordError.setVisibility(View.VISIBLE);
        tvNewPasswordError.setText(R.string.forget_password_cannot_same_as_withdrawal_password);
        updatePasswordError();
    }

    public void showNewPasswordEasyError() {
        llNewPasswordTopLine.setBackgroundResource(R.color.color_FE3C2E);
        llNewPassword.setBackgroundResource(R.color.color_FFD7D5);
        llNewPasswordBottomLine.setBackgroundResource(R.color.color_FE3C2E);
        edtNewPassword.setTextColor(ContextCompat.getColor(getContext(), R.color.color_ff3b30));
        tvNewPasswordError.setVisibility(View.VISIBLE);
        tvNewPasswordError.setText(R.string.register_alert_easy_password);
        updatePasswordError();
    }

    public void showNewPasswordIllegalError() {
        llNewPasswordTopLine.setBackgroundResource(R.color.color_FE3C2E);
        llNewPassword.setBackgroundResource(R.color.color_FFD7D5);
        llNewPasswordBottomLine.setBackgroundResource(R.color.color_FE3C2E);
        edtNewPassword.setTextColor(ContextCompat.getColor(getContext(), R.color.color_ff3b30));
        tvNewPasswordError.setVisibility(View.VISIBLE);
        tvNewPasswordError.setText(R.string.register_alert_illegal);
        updatePasswordError();
    }

    /**
     * Removing before posting keeps at most one pending clear and restarts the delay. Example:
     * errors at t = 0 ms and t = 2000 ms clear the fields once, at t = 5000 ms.
     */
    private void updatePasswordError() {
        edtNewPassword.removeCallbacks(edtNewPasswordClear);
        edtNewPassword.postDelayed(edtNewPasswordClear, 3000);
    }

    /**
     * Same restartable 3000 ms delay for the withdrawal pair.
     */
    private void updateWithdrawalPasswordError() {
        edtNewWithdrawalPassword.removeCallbacks(edtWithdrawalPasswordClear);
        edtNewWithdrawalPassword.postDelayed(edtWithdrawalPasswordClear, 3000);
    }

    /**
     * 0 clears both pairs, 1 clears only the login pair, 2 clears only the withdrawal pair, and
     * any other value does nothing.
     */
    public void cleanPassword(int type) {
        switch (type) {
            case 0:
                edtNewPassword.setText("");
                edtCheckPassword.setText("");

                edtNewWithdrawalPassword.setText("");
                edtCheckWithdrawalPassword.setText("");
                break;
            case 1:
                edtNewPassword.setText("");
                edtCheckPassword.setText("");
                break;
            case 2:
                edtNewWithdrawalPassword.setText("");
                edtCheckWithdrawalPassword.setText("");
                break;
        }
    }

    /**
     * Shows the message through KuDialogHelper.showAndBlock, building a dialog that dismisses
     * itself after 2000 ms and can be cancelled by touch. Its listener dismisses the dialog and
     * pops the fragment.
     */
    public void updateSuccess(String successStr) {
        DialogMessage message = new DialogMessage(this, successStr);
        KuDialogHelper.INSTANCE.showAndBlock(message, current -> {
            SimpleMessageDialog dialog = new SimpleMessageDialog(current);
            dialog.setAutoFrameVisible(successStr);
            dialog.setAutoDismissTime(2000L);
            dialog.setCancelable(true);
            dialog.setCanceledOnTouchOutside(true);
            dialog.setListener(sure -> {
                dialog.dismiss();
                popFragmentWithList();
            });
            return dialog;
        },0.46f);
    }

    public void show1310Msg(String msg) {

        // Builds a plain message dialog without a link; its listener, set after show, only
        // dismisses it.
        boolean isShowLink = false;
        SimpleMessageDialog dialog1310 = new SimpleMessageDialog(getContext());
        dialog1310.setDialogValue(msg, isShowLink);
        dialog1310.show();
        dialog1310.setListener(new SimpleMessageDialog.OnDialogClickListener() {
            @Override
            public void onDialogClick(boolean sure) {
                dialog1310.dismiss();
            }
        });
    }

    /**
     * Unlike the easy and illegal errors, a length error cancels any pending clear instead of
     * scheduling one, so a short password stays in the field.
     */
    public void showNewPasswordNeed6() {
        llNewPasswordTopLine.setBackgroundResource(R.color.color_FE3C2E);
        llNewPassword.setBackgroundResource(R.color.color_FFD7D5);
        llNewPasswordBottomLine.setBackgroundResource(R.color.color_FE3C2E);
        edtNewPassword.setTextColor(ContextCompat.getColor(getContext(), R.color.color_ff3b30));
        tvNewPasswordError.setVisibility(View.VISIBLE);
        tvNewPasswordError.setText(R.string.forget_account_need_6to10);
        edtNewPassword.removeCallbacks(edtNewPasswordClear);
    }


    //NEW WITHDRAWAL PASSWORD
    public void showNewWithdrawalPasswordNeed6() {
        llNewWithdrawalPasswordTopLine.setBackgroundResource(R.color.color_FE3C2E);
        llNewWithdrawalPassword.setBackgroundResource(R.color.color_FFD7D5);
        llNewWithdrawalPasswordBottomLine.setBackgroundResource(R.color.color_FE3C2E);
        edtNewWithdrawalPassword.setTextColor(ContextCompat.getColor(AppApplication.applicationContext, R.color.color_ff3b30));
        tvNewWithdrawalPasswordError.setVisibility(View.VISIBLE);
        tvNewWithdrawalPasswordError.setText(R.string.forget_account_need_6to10);
        edtNewWithdrawalPassword.removeCallbacks(edtWithdrawalPasswordClear);
    }

    /**
     * Shows the generic error text without scheduling or cancelling a clear, so any earlier
     * pending clear still runs.
     */
    public void showNewWithdrawalPasswordError() {
        llNewWithdrawalPasswordTopLine.setBackgroundResource(R.color.color_FE3C2E);
        llNewWithdrawalPassword.setBackgroundResource(R.color.color_FFD7D5);
        llNewWithdrawalPasswordBottomLine.setBackgroundResource(R.color.color_FE3C2E);
        edtNewWithdrawalPassword.setTextColor(ContextCompat.getColor(AppApplication.applicationContext, R.color.color_ff3b30));
        tvNewWithdrawalPasswordError.setVisibility(View.VISIBLE);
        tvNewWithdrawalPasswordError.setText(R.string.forget_account_error);
    }

    /**
     * Easy-password error for the withdrawal row; schedules the 3000 ms clear of the withdrawal
     * pair.
     */
    public void showNewWithdrawalPasswordEasyError() {
        llNewWithdrawalPasswordTopLine.setBackgroundResource(R.color.color_FE3C2E);
        llNewWithdrawalPassword.setBackgroundResource(R.color.color_FFD7D5);
        llNewWithdrawalPasswordBottomLine.setBackgroundResource(R.color.color_FE3C2E);
        edtNewWithdrawalPassword.setTextColor(ContextCompat.getColor(AppApplication.applicationContext, R.color.color_ff3b30));
        tvNewWithdrawalPasswordError.setVisibility(View.VISIBLE);
        tvNewWithdrawalPasswordError.setText(R.string.register_alert_easy_password);
        updateWithdrawalPasswordError();
    }

    /**
     * Illegal-character error for the withdrawal row, using the protect text; schedules the
     * withdrawal clear.
     */
    public void showNewWithdrawalPasswordIllegalError() {
        llNewWithdrawalPasswordTopLine.setBackgroundResource(R.color.color_FE3C2E);
        llNewWithdrawalPassword.setBackgroundResource(R.color.color_FFD7D5);
        llNewWithdrawalPasswordBottomLine.setBackgroundResource(R.color.color_FE3C2E);
        edtNewWithdrawalPassword.setTextColor(ContextCompat.getColor(AppApplication.applicationContext, R.color.color_ff3b30));
        tvNewWithdrawalPasswordError.setVisibility(View.VISIBLE);
        tvNewWithdrawalPasswordError.setText(R.string.register_alert_illegal_protect);
        updateWithdrawalPasswordError();
    }

    /**
     * Withdrawal password equals the login password: marks the withdrawal row and schedules its
     * clear.
     */
    public void showNewWithdrawalPasswordSameToPassword() {
        llNewWithdrawalPasswordTopLine.setBackgroundResource(R.color.color_FE3C2E);
        llNewWithdrawalPassword.setBackgroundResource(R.color.color_FFD7D5);
        llNewWithdrawalPasswordBottomLine.setBackgroundResource(R.color.color_FE3C2E);
        edtNewWithdrawalPassword.setTextColor(ContextCompat.getColor(AppApplication.applicationContext, R.color.color_ff3b30));
        tvNewWithdrawalPasswordError.setVisibility(View.VISIBLE);
        tvNewWithdrawalPasswordError.setText(R.string.forget_withdrawal_password_cannot_same_as_password);
        updateWithdrawalPasswordError();
    }


    /**
     * Set by the text watchers and read by the opposite field's watcher; both start false for each
     * new fragment instance.
     */
    private boolean newPasswordHasInput = false;
    private boolean newWithdrawalPasswordHasInput = false;

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnReceive) {
            // Taps that ClickUtil.isFastClick reports as too quick are ignored, so a double tap
            // does not submit twice.
            if (ClickUtil.isFastClick()) {
                return;
            }
            // The encoding and the presenter call both run inside the lambda given to
            // KuNetworkUtil.run with the current context.
            KuNetworkUtil.getInstance().run(getContext(), () -> {
                // Encodes the field bytes in the platform default charset as single-line Base64;
                // for example "abc123" becomes "YWJjMTIz".
                String newWithdrawalPassword = Base64.encodeToString(edtNewWithdrawalPassword.getText().toString().getBytes(), Base64.NO_WRAP);
                String newPassword = Base64.encodeToString(edtNewPassword.getText().toString().getBytes(), Base64.NO_WRAP);
                // The password a type does not change is sent as an empty string; a type outside
                // "1" to "3" sends nothing.
                switch (forgetTypeNo) {
                    //單一密碼
                    case "1":
                        presenter.updateForgetPwd(accountID, captchaCode, forgetTypeNo, newPassword, "");
                        break;
                    case "2":
                        presenter.updateForgetPwd(accountID, captchaCode, forgetTypeNo, "", newWithdrawalPassword);
                        break;
                    //二者
                    case "3":
                        presenter.updateForgetPwd(accountID, captchaCode, forgetTypeNo, newPassword, newWithdrawalPassword);
                        break;
                }
            });
        }
    }

}
