/*
 * Shows the deposit page for exclusive Alipay transfers. It reads deposit type values from the
 * arguments, builds the layout with optional bonus text and a list of terms, and on start queues a
 * payment lookup through the presenter. The result arrives in updatePayment, which fills in the
 * account, the name and the QR image and enables the next button, which stays disabled until then.
 * The next button hands the shown account to the parent fragment, which must implement
 * OnFragmentInteractionListener, and the Alipay button opens a web view on the Alipay login page.
 */
package net.ku.ku.activity.deposit.fragment.alipay;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.util.List;

import net.ku.ku.AppApplication;
import net.ku.ku.R;
import net.ku.ku.activity.deposit.adapter.TermsAdapter;
import net.ku.ku.activity.deposit.fragment.DepositFragment;
import net.ku.ku.activity.main.KuCache;
import net.ku.ku.activity.webView.NewWebViewActivity;
import net.ku.ku.base.BaseFragment;
import net.ku.ku.data.api.response.GetPaymentResItem;
import net.ku.ku.data.bean.DepositTypeValue;
import net.ku.ku.module.common.appstate.FragmentPresenter;
import net.ku.ku.util.KResourceUtil;
import net.ku.ku.util.KuAppStateUtilKt;
import net.ku.ku.value.Key;

public class DepositAlipayExclusiveFragment extends BaseFragment implements View.OnClickListener {

    private RecyclerView rvTerms; /* 条款 */
    private LinearLayout llDepositBouns;
    private TextView tvDepositBounsContent;
    private DepositAlipayExclusiveFragmentPresenter presenter;

    /**
     * These type values are static, so all instances share them; every onCreate that has arguments
     * overwrites them, and the defaults here apply only until arguments have been read once.
     */
    private static int FUNCTION_TYPE = 1, CASH_FLOW_TYPE = 1;
    private static String DEPOSIT_TYPE = "5";
    private AppCompatButton btnNext;
    private ImageView imgQRCode;
    private TextView tvAccount;
    private TextView tvName;
    private OnFragmentInteractionListener mListener;
    private static final String STR_FUNCTION_TYPE = "FUNCTION_TYPE";
    private static final String STR_CASH_FLOW_TYPE = "CASH_FLOW_TYPE";
    private static final String STR_DEPOSIT_TYPE = "DEPOSIT_TYPE";

    /**
     * Packs the three type numbers from the DepositTypeValue into the argument bundle under the
     * STR_ keys, so onCreate can read them back, including when the fragment is recreated.
     */
    public static DepositAlipayExclusiveFragment newInstance(DepositTypeValue depositTypeValue) {
        DepositAlipayExclusiveFragment fragment = new DepositAlipayExclusiveFragment();
        Bundle args = new Bundle();
        args.putInt(STR_FUNCTION_TYPE, depositTypeValue.getFunctionType());
        args.putInt(STR_CASH_FLOW_TYPE, depositTypeValue.getCashFlowType());
        args.putInt(STR_DEPOSIT_TYPE, depositTypeValue.getDepositType());
        fragment.setArguments(args);
        return fragment;
    }

    public DepositAlipayExclusiveFragment() {
        // The presenter is built in the constructor so it already exists when
        // getFragmentPresenterDelegates and onStart use it.
        presenter = new DepositAlipayExclusiveFragmentPresenter(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Uses the parent fragment as the listener; if the parent does not implement
        // OnFragmentInteractionListener, onAttachFragment throws and creation fails.
        onAttachFragment(getParentFragment());
        if (getArguments() != null) {
            FUNCTION_TYPE = getArguments().getInt(STR_FUNCTION_TYPE);
            CASH_FLOW_TYPE = getArguments().getInt(STR_CASH_FLOW_TYPE);
            // The deposit type is kept as a string because isHasBouns and getDepositSetting take
            // it in that form; an argument of 5 becomes "5".
            DEPOSIT_TYPE = getArguments().getInt(STR_DEPOSIT_TYPE) + "";
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_deposit_alipay_exclusive, container, false);
        initView(view);
        return view;
    }

    //region #實作
    //region 初始View
    private void initView(View view) {
        KuCache kuCache = KuCache.getInstance();

        tvAccount = view.findViewById(R.id.tvAccount);
        tvName = view.findViewById(R.id.tvName);
        imgQRCode = view.findViewById(R.id.imgQRCode);
        view.findViewById(R.id.btnAlipay).setBackground(KResourceUtil.getSimpleBackground(R.color.color_ff9c00, null, 2.5f));
        view.findViewById(R.id.btnAlipay).setOnClickListener(this);
        btnNext = view.findViewById(R.id.btnNext);
        btnNext.setOnClickListener(this);
        // The button starts disabled with the disabled drawable, and only updatePayment with a
        // non-empty list switches it on.
        btnNext.setEnabled(false);
        btnNext.setBackgroundResource(R.drawable.btn_default_disable);
        rvTerms = view.findViewById(R.id.rvTerms);
        llDepositBouns = view.findViewById(R.id.llDepositBouns);
        tvDepositBounsContent = view.findViewById(R.id.tvDepositBounsContent);

        // The bonus block is made visible only when the personal bonus setting is on and the
        // deposit type has a bonus; otherwise llDepositBouns keeps the visibility set by the
        // layout.
        if (kuCache.getDepositBounsSettingPersonal()) {
            if (DepositFragment.isHasBouns(DEPOSIT_TYPE)) {
                llDepositBouns.setVisibility(View.VISIBLE);

                String strBounsLimitAmount = kuCache.getDepositSetting(DEPOSIT_TYPE).getLimitAmount();
                int bounsLimitDayCount = kuCache.getDepositSetting(DEPOSIT_TYPE).getLimitDayCount();
                String bounsAmount = kuCache.getDepositSetting(DEPOSIT_TYPE).getBonusAmount();

                // Picks one of four format strings by whether the limit amount is "0" and whether
                // the day count is zero. For example, a limit of "0" with 3 days uses content_b
                // with the bonus amount plus "%" and 3, then appends the renew text; only the
                // content_d case, with no amount limit and no day limit, leaves the renew text
                // off.
                if (strBounsLimitAmount.equals("0") && bounsLimitDayCount == 0) {
                    tvDepositBounsContent.setText(Html.fromHtml(String.format(AppApplication.applicationContext.getString(R.string.deposit_wechat_offer_content_d), bounsAmount + "%")));
                } else if (strBounsLimitAmount.equals("0") && bounsLimitDayCount != 0) {
                    tvDepositBounsContent.setText(Html.fromHtml(String.format(AppApplication.applicationContext.getString(R.string.deposit_wechat_offer_content_b), bounsAmount + "%", bounsLimitDayCount)) + AppApplication.applicationContext.getString(R.string.deposit_wechat_renew));
                } else if (!strBounsLimitAmount.equals("0") && (bounsLimitDayCount == 0)) {
                    tvDepositBounsContent.setText(Html.fromHtml(String.format(AppApplication.applicationContext.getString(R.string.deposit_wechat_offer_content_c), bounsAmount + "%", strBounsLimitAmount)) + AppApplication.applicationContext.getString(R.string.deposit_wechat_renew));
                } else if (!strBounsLimitAmount.equals("0") && bounsLimitDayCount != 0) {
                    tvDepositBounsContent.setText(Html.fromHtml(String.format(AppApplication.applicationContext.getString(R.string.deposit_wechat_offer_content_a), bounsAmount + "%", bounsLimitDayCount, strBounsLimitAmount)) + AppApplication.applicationContext.getString(R.string.deposit_wechat_renew));
                }
            }
        }
    }
    //endregion

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Only the layout manager is set here; the adapter is attached later, in
        // onActivityCreated.
        rvTerms.setHasFixedSize(true);
        rvTerms.setLayoutManager(new LinearLayoutManager(getContext()));
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Terms come from the string array, and the bonus term is appended last only when
        // isHasBouns holds for this deposit type, the same check initView uses for the bonus
        // block.
        TermsAdapter adapter = new TermsAdapter(getContext().getResources().getStringArray(R.array.deposit_alipay_exclusive_terms));
        rvTerms.setAdapter(adapter);
        if (DepositFragment.isHasBouns(DEPOSIT_TYPE)) {
            adapter.addTerm(getContext().getString(R.string.deposit_bonus_term));
        }
    }

    //region 使用者動作
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnAlipay:
                Intent intent = new Intent();
                intent.setClass(getContext(), NewWebViewActivity.class); //Send initUrl
                intent.putExtra("webUrl", "https://auth.alipay.com/login/index.htm");
                intent.putExtra(Key.From.toString(), "KU_INDEX_COMMON_WEB");
                // Launches the in-app web view on the Alipay login page with a source tag under
                // Key.From, passing 102 as the request code.
                startActivityForResult(intent, 102);
                break;
            case R.id.btnNext:
                // Sends the account text to a new apply fragment; the button becomes enabled only
                // after updatePayment has set this text.
                mListener.goDepositAlipayExclusiveApplyFragment(DepositAlipayExclusiveApplyFragment.newInstance(1002, tvAccount.getText().toString()));
                break;
        }
    }
    //endregion
    //endregion

    //region #繼承、代理
    @Override
    public void onAttachFragment(Fragment childFragment) {
        super.onAttachFragment(childFragment);
        if (!(childFragment instanceof OnFragmentInteractionListener)) {
            throw new RuntimeException(childFragment.toString() + " must implement OnFragmentInteractionListener");
        }
        // The parent is stored only after the instanceof check passes, so the cast cannot fail
        // here.
        mListener = (OnFragmentInteractionListener) childFragment;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Drops the reference to the parent once the fragment is detached.
        mListener = null;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Queues the payment request through the app-state utility under this class's key instead
        // of calling the presenter directly; onDestroyView calls removeQueue with the same class
        // key.
        KuAppStateUtilKt.getInstance().addQueue(() -> presenter.getPayment(5, 0), getClass(), "onStart");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        KuAppStateUtilKt.getInstance().removeQueue(getClass());
    }
    //endregion

    //region #內部、外部監聽
    //interface
    public interface OnFragmentInteractionListener {
        void goDepositAlipayExclusiveApplyFragment(DepositAlipayExclusiveApplyFragment fragment);
    }
    //endregion

    //region #聯網提供的方法
    public void updatePayment(List<GetPaymentResItem> dataBeans){
        // Only the first item is used. A null or empty list leaves the account, name, QR image and
        // disabled button unchanged, and the QR image is loaded with Glide from getParameter1.
        if (dataBeans != null && dataBeans.size() != 0) {
            GetPaymentResItem dataBean = dataBeans.get(0);
            tvAccount.setText(dataBean.getPaymentID());
            tvName.setText(dataBean.getDescription());
            Glide.with(getContext()).load(dataBean.getParameter1()).into(imgQRCode);
            btnNext.setEnabled(true);
            btnNext.setBackgroundResource(R.drawable.btn_default_enable);
        }
    }
    //endregion

    @Override
    public FragmentPresenter<?>[] getFragmentPresenterDelegates() {
        // Passes the single presenter to initLifecycleDelegates and returns its result as this
        // fragment's presenter delegates.
        return initLifecycleDelegates(presenter);
    }
}
