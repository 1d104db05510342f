/*
 * Shows the bank account to transfer to for an Alipay-to-bank deposit: bank, branch, account name
 * and number, and amount. The user can copy values, open a bank's app or jump to the deposit
 * record screen. Values arrive as arguments from newInstance and are read in onCreate; views are
 * found in onCreateView and filled, with the terms list, in onActivityCreated. onCreate also calls
 * onAttachFragment itself, which requires the host context to implement
 * OnFragmentInteractionListener. On the first visit only, that call asks the host to show the
 * deposit dialog.
 */
package net.ku.ku.activity.deposit.fragment.alipay;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import net.ku.ku.R;
import net.ku.ku.activity.deposit.adapter.TermsAdapter;
import net.ku.ku.activity.main.KuCache;
import net.ku.ku.activity.main.MainActivityKt;
import net.ku.ku.base.BaseFragment;
import net.ku.ku.module.common.appstate.FragmentPresenter;
import net.ku.ku.util.ClipboardUtilKt;

public class DepositAlipayTransferAccountFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Argument keys shared by newInstance and onCreate; a key changed in one place must change in
     * the other.
     */
    private static final String ARG_BANK_NAME = "bankName";
    private static final String ARG_ACCOUNT_NAME = "accountName";
    private static final String ARG_ACCOUNT_NO = "accountNo";
    private static final String ARG_AMOUNT = "amount";
    private static final String ARG_FIRST_TIME = "firstTime";
    private static final String ARG_BANK_CODE_ID = "bankCodeID";
    private static final String ARG_BRANCH_NAME = "branchName";

    /**
     * Set from the host context in onAttachFragment and cleared in onDetach, so it is non-null
     * only while attached.
     */
    private OnFragmentInteractionListener mListener;

    private String bankName;
    private String accountName;
    private String accountNo;
    private String amount;
    /**
     * True only until the first-visit dialog has been requested; it is then written back to the
     * arguments as false.
     */
    private boolean isFirstTime;
    private String bankCodeID;
    private String branchName;

    private TextView tvAmount;
    private TextView tvBranch;
    private TextView tvBank;
    private AppCompatButton btnInquire;
    private RecyclerView rvTerms;
    private AppCompatTextView tvName;
    private AppCompatTextView tvNumber;

    public static DepositAlipayTransferAccountFragment newInstance(String bankName, String branchName, String accountName, String accountNo, String amount,  String bankCodeID, boolean isFirstTime) {
        DepositAlipayTransferAccountFragment fragment = new DepositAlipayTransferAccountFragment();
        Bundle args = new Bundle();
        args.putString(ARG_BANK_NAME, bankName);
        args.putString(ARG_BRANCH_NAME, branchName);
        args.putString(ARG_ACCOUNT_NAME, accountName);
        args.putString(ARG_ACCOUNT_NO, accountNo);
        args.putString(ARG_AMOUNT, amount);
        args.putString(ARG_BANK_CODE_ID, bankCodeID);
        args.putBoolean(ARG_FIRST_TIME, isFirstTime);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            bankName = getArguments().getString(ARG_BANK_NAME);
            branchName = getArguments().getString(ARG_BRANCH_NAME);
            accountName = getArguments().getString(ARG_ACCOUNT_NAME);
            accountNo = getArguments().getString(ARG_ACCOUNT_NO);
            amount = getArguments().getString(ARG_AMOUNT);
            bankCodeID = getArguments().getString(ARG_BANK_CODE_ID);
            isFirstTime = getArguments().getBoolean(ARG_FIRST_TIME);
        }
        // Called directly so the listener check and first-visit dialog run during onCreate; the
        // parent fragment passed in is only forwarded to super.
        onAttachFragment(getParentFragment());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_deposit_alipay_transfer_account, container, false);

        initView(view);
        return view;
    }

    /**
     * Stores the text views the later steps fill. The copy buttons are wired here, while tvBank's
     * listener is set in onActivityCreated.
     */
    private void initView(View view) {
        tvBank = view.findViewById(R.id.tvBank);
        tvBranch = view.findViewById(R.id.tvBranch);
        tvName  = view.findViewById(R.id.tvName);
        tvNumber  = view.findViewById(R.id.tvNumber);
        tvAmount  = view.findViewById(R.id.tvAmount);
        view.findViewById(R.id.btnCopyName).setOnClickListener(this);
        view.findViewById(R.id.btnCopyNumber).setOnClickListener(this);
        view.findViewById(R.id.btnCopyAmount).setOnClickListener(this);

        btnInquire = view.findViewById(R.id.btnInquire);
        btnInquire.setOnClickListener(this);
        rvTerms = view.findViewById(R.id.rvTerms);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The layout manager is set here; the adapter follows in onActivityCreated.
        rvTerms.setHasFixedSize(true);
        rvTerms.setLayoutManager(new LinearLayoutManager(getContext()));
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Names for bank codes in the isOtherBank list are wrapped in <u> tags and rendered
        // underlined by Html.fromHtml: code "102" gives an underlined name, "999" plain text.
        // tvBank gets the click listener either way.
        String bankTxt = this.isOtherBank(bankCodeID)?bankName:"<u>" + bankName + "</u>";
        tvBank.setText(Html.fromHtml(bankTxt));
        tvBank.setOnClickListener(this);
        tvBranch.setText(branchName);
        tvName.setText(accountName);
        tvNumber.setText(accountNo);
        tvAmount.setText(amount);

        TermsAdapter adapter = new TermsAdapter(getContext().getResources().getStringArray(R.array.deposit_alipay_transfer_account_terms));
        // When KuCache reports upload as open, the upload tip is added to the terms with 2 passed
        // to addTerm.
        if(KuCache.getInstance().isUploadOpen()){
            adapter.addTerm(getContext().getResources().getString(R.string.deposit_upload_tip), 2);
        }
        rvTerms.setAdapter(adapter);
    }

    @Override
    public void onAttachFragment(Fragment childFragment) {
        super.onAttachFragment(childFragment);
        // A host that does not implement the listener fails fast with a RuntimeException naming
        // that context.
        if (getContext() instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) getContext();
        } else {
            throw new RuntimeException(getContext().toString()
                    + " must implement OnFragmentInteractionListener");
        }
        // 首次進入需顯示的彈窗
        if (isFirstTime && mListener != null) {
            mListener.showAlipayDepositDialog(amount);
            isFirstTime = false;
            // The cleared flag is stored in the arguments too, because onCreate rereads them on
            // recreation; without it the dialog would show again.
            getArguments().putBoolean(ARG_FIRST_TIME, isFirstTime);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropping the reference stops the fragment holding on to the host after detach.
        mListener = null;
    }

    @Override
    public void onClick(View view) {
        Activity activity = getActivity();
        switch (view.getId()) {
            case R.id.btnCopyName:
                // Runs of newlines are stripped before copying, e.g. "AB\nCD" becomes "ABCD"; all
                // three copy buttons do the same.
                ClipboardUtilKt.copyTextToClipboard(tvName.getText().toString().replaceAll("\n+", ""), this,true);
                break;
            case R.id.btnCopyNumber:
                ClipboardUtilKt.copyTextToClipboard(tvNumber.getText().toString().replaceAll("\n+", ""), this,true);
                break;
            case R.id.btnCopyAmount:
                ClipboardUtilKt.copyTextToClipboard(tvAmount.getText().toString().replaceAll("\n+", ""), this,true);
                break;
            case R.id.btnInquire:
                if (activity != null && activity instanceof MainActivityKt) {
                    ((MainActivityKt) activity).changeFragment("KU_INDEX_RECORD");
                }
                break;
            case R.id.tvBank:
                // Stays empty unless the shown text, with HTML tags already removed by fromHtml,
                // exactly matches one of the five listed bank names, and then the tap does
                // nothing.
                String packageId = "";
                switch (tvBank.getText().toString()) {
                    case "招商银行":packageId = "cmb.pb"; break;
                    case "中国建设银行":packageId = "com.chinamworld.main";break;
                    case "交通银行":packageId = "com.bankcomm.Bankcomm";break;
                    case "中国农业银行":packageId = "com.android.bankabc"; break;
                    case "中国工商银行":packageId = "com.icbc";break;
                }
                if(!packageId.equals("")) {
                    if (activity == null) {
                        return;
                    }
                    // getLaunchIntentForPackage gives null when the app is not installed, and the
                    // code then falls back to the app's store page.
                    Intent intent = activity.getPackageManager().getLaunchIntentForPackage(packageId);
                    if (intent != null) {
                        startActivity(intent);
                    } else {
                        launchAppDetail(packageId, "");
                    }

                }
                break;
        }
    }
    private String simplifyAccountName(String accountName) {
        String ret = accountName.substring(0,1);
        for(int i = 0;i < accountName.length()-1;i++){
            ret += "*";
        }
        return ret;
    }
    public void launchAppDetail(String ret_appPkg, String ret_marketPkg) {
        try {
            if (TextUtils.isEmpty(ret_appPkg))
                return;

            Uri uri = Uri.parse("market://details?id=" + ret_appPkg);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            if (TextUtils.isEmpty(ret_marketPkg) == false){
                intent.setPackage(ret_marketPkg);
            }
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);

        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Returns false only for the six listed codes and true for all others, including null, since
     * equals(null) is false.
     */
    private boolean isOtherBank(String bankCode) {
        String[] specialBankCodeID = new String[]{"102", "103", "104", "105", "301", "308"};
        for (String code : specialBankCodeID) {
            if (code.equals(bankCode)) {
                return false;
            }
        }
        return true;
    }

    @Override
    public FragmentPresenter<?>[] getFragmentPresenterDelegates() {
        // No presenter, so nothing is delegated through the lifecycle.
        return new FragmentPresenter<?>[0];
    }

    /**
     * Must be implemented by the host context; onAttachFragment throws otherwise.
     * showAlipayDepositDialog receives the amount string from the arguments.
     */
    public interface OnFragmentInteractionListener {
        void showAlipayDepositDialog(String amount);
    }
}
