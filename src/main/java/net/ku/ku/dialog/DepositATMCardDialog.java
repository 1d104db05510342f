/*
 * Collects ATM card details for a deposit: cardholder name always, card number unless the bank ID
 * turns it off, and a two-digit month and year only for a fixed set of bank IDs. Every edit runs
 * through afterTextChanged, which re-evaluates checkBtnStatus and restyles the submit button. On
 * submit the same check runs again, and if it passes the fields are joined into a parameter string
 * handed to nextEvent. The dialog cannot be cancelled by back or outside touch, only by its close
 * and cancel views.
 */
package net.ku.ku.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.res.ColorStateList;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import net.ku.ku.AppApplication;
import net.ku.ku.R;
import net.ku.ku.data.api.response.GetAmCardInfoByAccountIDResp;
import net.ku.ku.util.KuRegexUtil;

public class DepositATMCardDialog extends Dialog implements View.OnClickListener, TextWatcher {

    public DepositATMCardDialog.OnClickListener listener;

    /**
     * By default a card number is required and no expiry date is asked for; the bank ID switch in
     * the constructor may change either.
     */
    private boolean checkNumber = true, checkDate = false;

    private AppCompatEditText editAcn, editAccount, editMonth, editYear;
    private AppCompatButton btnSubmit;
    private String bankID;

    public DepositATMCardDialog(Context context, String bankID, GetAmCardInfoByAccountIDResp cardInfo, OnClickListener listener) {
        super(context, R.style.defaultDialogStyle);
        setContentView(R.layout.dialog_deposit_atm_card_information);
        this.bankID = bankID;
        this.listener = listener;
        // Any bank ID not listed keeps the defaults; "1035" drops the card number field and its
        // check.
        switch (bankID) {
            case "1001":
            case "1002":
            case "1006":
            case "1009":
            case "1011":
            case "1012":
            case "1013":
            case "1014":
            case "1015":
            case "1018":
            case "1019":
            case "1023":
            case "1025":
            case "1028":
                checkDate = true;
                break;
            case "1035":
                checkNumber = false;
                break;
        }

        findViewById(R.id.llDialogClose).setOnClickListener(this);
        findViewById(R.id.btnCancel).setOnClickListener(this);
        btnSubmit = findViewById(R.id.btnSubmit);
        btnSubmit.setOnClickListener(this);


        editYear = findViewById(R.id.editYear);
        editMonth = findViewById(R.id.editMonth);
        if (checkDate) {
            findViewById(R.id.llCardDate).setVisibility(View.VISIBLE);
            editYear.addTextChangedListener(this);
            // The filter runs before the new character is applied, so it moves focus to the year
            // once the month already holds two characters; the length filter then caps the month
            // at two.
            editMonth.setFilters(new InputFilter[]{(source, start, end, dest, dstart, dend) -> {
                if (editMonth.getText().toString().length() == 2) {
                    editYear.requestFocus();
                }
                return null;
            }, new InputFilter.LengthFilter(2)});
            editMonth.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {


                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Refreshes the submit button first, then hands focus to the year as soon as
                    // two month digits are present.
                    DepositATMCardDialog.this.afterTextChanged(s);
                    if (editMonth.getText().toString().length() == 2) {
                        editYear.requestFocus();
                    }
                }
            });
        }
        editAcn = findViewById(R.id.editCardNumber);
        editAcn.addTextChangedListener(this);
        // The hidden number field still has a watcher, but checkBtnStatus ignores it because
        // checkNumber is false.
        if (!checkNumber) findViewById(R.id.llCardNumber).setVisibility(View.GONE);
        editAccount = findViewById(R.id.editAccount);
        editAccount.addTextChangedListener(this);

        // 不可按 android 返回
        setCancelable(false);
        setCanceledOnTouchOutside(false);


        Window window = this.getWindow();
        if (window != null) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            window.setDimAmount(0.5f);
        }
        // 真正設定資料
        if (cardInfo != null) {
            // Runs after the watchers are attached, so each non-null value that is set also
            // restyles the submit button; if every value is null the button keeps its layout
            // style.
            setData(cardInfo);
        }
    }

    private void setData(GetAmCardInfoByAccountIDResp mGetAmCardInfoByAccountIDResp) {
        if (mGetAmCardInfoByAccountIDResp.getATMCardYear() != null) {
            editYear.setText(mGetAmCardInfoByAccountIDResp.getATMCardYear());
        }
        if (mGetAmCardInfoByAccountIDResp.getATMCardMonth() != null)
            editMonth.setText(mGetAmCardInfoByAccountIDResp.getATMCardMonth());
        if (mGetAmCardInfoByAccountIDResp.getAcn() != null)
            editAcn.setText(mGetAmCardInfoByAccountIDResp.getAcn());
        if (mGetAmCardInfoByAccountIDResp.getATMCardName() != null)
            editAccount.setText(mGetAmCardInfoByAccountIDResp.getATMCardName());
    }

    private boolean checkBtnStatus() {
        // Passes only when the name is non-empty, the card number matches the pattern or is not
        // required, and the date is valid or not required.
        return !editAccount.getText().toString().isEmpty() && (!checkNumber || KuRegexUtil.checkDepositATMCardNoForVI(editAcn.getText().toString())) && (!checkDate || checkDate(editYear.getText().toString(), editMonth.getText().toString()));
    }


    private boolean checkDate(String year, String month) {
        // Both parts must be exactly two characters, so a month typed as "3" fails here. Months
        // outside 1 to 12, or non-numeric ones such as "0a", return false before any date parsing.
        if (year.length() == 2 && month.length() == 2) {
            try {
                int intMonth = Integer.parseInt(month);
                if (intMonth <= 0 || intMonth > 12) return false;
            } catch (Exception e) {
                return false;
            }
            long dateInM;
            try {
                // The two-digit year is prefixed with "20" and parsed in the default locale,
                // giving the first moment of that month in epoch milliseconds.
                dateInM = new SimpleDateFormat("yyyy-MM", Locale.getDefault()).parse("20" + year + "-" + month).getTime();
            } catch (ParseException e) {
                e.printStackTrace();
                return false;
            }
            long TimeNow = System.currentTimeMillis();
            Calendar calendarNow = Calendar.getInstance();
            calendarNow.setTimeInMillis(TimeNow);
            Calendar calendarInput = Calendar.getInstance();
            calendarInput.setTimeInMillis(dateInM);
            // Bank "1015" needs the entered month to start after now; all other banks need it to
            // start before now.
            if (bankID.equals("1015")) {
                return calendarNow.before(calendarInput);
            }
            return calendarNow.after(calendarInput);
        }
        return false;
    }


    private String getCardMsg() {
        String msg = "";
        // Yields a string that begins with "&", e.g. "&ATMCardNo=<number>&ATMCardName=<name>" when
        // only the number is required, with the month and year pair appended last when checkDate
        // is set.
        if (checkNumber) msg += "&ATMCardNo=" + editAcn.getText();
        msg += "&ATMCardName=" + editAccount.getText();
        if (checkDate) msg += "&ATMCardMonth=" + editMonth.getText() + "&ATMCardYear=" + editYear.getText();
        return msg;
    }


    // 按鈕執行 click
    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.btnCancel || id == R.id.llDialogClose) {
            this.dismiss();
        } else if (id == R.id.btnSubmit) {
            // Re-checks the fields because the button's clickable flag only reflects the last text
            // change.
            if (checkBtnStatus() && listener != null) {
                listener.nextEvent(getCardMsg());
            }
        }
    }


    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2)
    {
    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2)
    {

    }

    @Override
    public void afterTextChanged(Editable editable) {
        if (checkBtnStatus()) {
            // Valid input gets a white tint with blue text; invalid input gets a gray tint with
            // white text and is made unclickable.
            btnSubmit.setClickable(true);
            ViewCompat.setBackgroundTintList(btnSubmit, ColorStateList.valueOf(ContextCompat.getColor(AppApplication.applicationContext, R.color.colorWhite)));
            btnSubmit.setTextColor(ContextCompat.getColor(AppApplication.applicationContext, R.color.color_2782d7));
        } else {
            btnSubmit.setClickable(false);
            ViewCompat.setBackgroundTintList(btnSubmit, ColorStateList.valueOf(ContextCompat.getColor(AppApplication.applicationContext, R.color.color_BBB)));
            btnSubmit.setTextColor(ContextCompat.getColor(AppApplication.applicationContext, R.color.colorWhite));
        }
    }

    public interface OnClickListener {
        void nextEvent(String cardInfo);
    }
}
