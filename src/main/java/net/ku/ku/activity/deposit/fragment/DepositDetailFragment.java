/*
 * Shows one deposit method at a time: a header with the selected method's icon and name, a
 * collapsible two-column grid of every method, and a child container (flDeposit) holding that
 * method's own fragment. Arguments are read in onCreate, views are bound in onCreateView, and the
 * adapter and first child are set up in onActivityCreated, so later steps rely on the fields the
 * earlier ones fill. Picking method 1 or 5 first asks the presenter for an existing log. The
 * presenter then calls back into goOnlinePayLogPage, checkWebBankDeposit or goWebTransPage, which
 * show either a DepositRecordFragment or the method's form. Every swap of the child goes through
 * replaceFragment, and swaps made after a pick also go through resetView.
 */
package net.ku.ku.activity.deposit.fragment;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Space;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

import net.ku.ku.R;
import net.ku.ku.activity.deposit.DepositDetailFragmentPresenter;
import net.ku.ku.activity.deposit.adapter.DepositDetailAdapter;
import net.ku.ku.activity.deposit.fragment.alipay.DepositAlipayFragment;
import net.ku.ku.activity.deposit.fragment.astropay.DepositAstropayFragment;
import net.ku.ku.activity.deposit.fragment.cloudpass.DepositCloudPassFragment;
import net.ku.ku.activity.deposit.fragment.fastpay.DepositFastpayFragment;
import net.ku.ku.activity.deposit.fragment.online.DepositOnlineFragmentKt;
import net.ku.ku.activity.deposit.fragment.qq.DepositQQFragment;
import net.ku.ku.activity.deposit.fragment.rebate.DepositRebateFragment;
import net.ku.ku.activity.deposit.fragment.thirdpart.DepositThirdpartFragment;
import net.ku.ku.activity.deposit.fragment.token.DepositCryptoFragment;
import net.ku.ku.activity.deposit.fragment.web.DepositWebFragment;
import net.ku.ku.activity.deposit.fragment.wechat.DepositWechatFragment;
import net.ku.ku.activity.main.KuCache;
import net.ku.ku.activity.main.MainActivityKt;
import net.ku.ku.base.BaseFragment;
import net.ku.ku.data.api.request.GetMemberDepositLogAccountBookReq;
import net.ku.ku.data.api.request.GetMemberDepositLogOnlinePayByAccountIDReq;
import net.ku.ku.data.api.response.GetBranchInfoResp;
import net.ku.ku.data.api.response.GetMemberDepositDeleteTimesInfoResp;
import net.ku.ku.data.api.response.GetMemberDepositLogAccountBookResp;
import net.ku.ku.data.api.response.SuccessGetOnlinePayLogResp;
import net.ku.ku.data.bean.Deposit;
import net.ku.ku.data.bean.DepositTypeValue;
import net.ku.ku.data.bean.DepositWebAccountData;
import net.ku.ku.module.common.appstate.FragmentPresenter;
import net.ku.ku.util.KuDialogHelper;
import net.ku.ku.util.MxExpandable;
import net.ku.ku.value.Constant;

/**
 * Hosts the per-method deposit screens and serves as their listener, so child fragments can route
 * navigation back through this fragment.
 */
public class DepositDetailFragment extends BaseFragment implements View.OnClickListener, DepositWebFragment.OnFragmentInteractionListener, DepositRebateFragment.OnFragmentInteractionListener {

    /**
     * Bundle keys for the method list, the selected index and the optional record data, written by
     * newInstance and read back in onCreate.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private static final String ARG_PARAM3 = "param3";
    /**
     * Methods shown in the grid; after onCreate only the selected entry has its flag set.
     */
    private List<Deposit> depositList;
    /**
     * When non-null, the screen opens on the record page and onResume titles the action bar with
     * the method's name; goDepositOnlinePayFragment clears it.
     */
    private DepositWebAccountData depositWebAccountData;
    private FragmentManager fragmentManager;
    /**
     * Built with this fragment as its view; it is handed to the lifecycle delegates in
     * getFragmentPresenterDelegates.
     */
    private DepositDetailFragmentPresenter presenter = new DepositDetailFragmentPresenter(this);

    private TextView tvName;
    private AppCompatImageView imgArrow, imgIcon;
    private Deposit deposit;
    private Typeface tf;
    private DepositDetailAdapter depositDetailAdapter;
    /*
     * define view
     * */
    private LinearLayout llPayType, llPayList, linearDepositDetailContent;
    private RecyclerView rvDeposit;
    private NestedScrollView nestedScrollView;
    private Space spTop;

    /**
     * selected is an index into depositList, not a method number; the third argument may be null.
     */
    public static DepositDetailFragment newInstance(ArrayList<Deposit> depositList, int selected, DepositWebAccountData
            withdrawWebAccountData) {
        DepositDetailFragment fragment = new DepositDetailFragment();
        Bundle args = new Bundle();
        args.putParcelableArrayList(ARG_PARAM1, depositList);
        args.putInt(ARG_PARAM2, selected);
        args.putParcelable(ARG_PARAM3, withdrawWebAccountData);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {

            getArguments().setClassLoader(Deposit.class.getClassLoader());
            getArguments().setClassLoader(DepositWebAccountData.class.getClassLoader());

            depositList = getArguments().getParcelableArrayList(ARG_PARAM1);
            int selected = getArguments().getInt(ARG_PARAM2);
            depositWebAccountData = getArguments().getParcelable(ARG_PARAM3);

            // Clears every flag so that only the selected method ends up flagged; selected must be
            // a valid index or get throws.
            for (int i = 0; i < depositList.size(); i++) {
                depositList.get(i).setFlag(false);
            }
            deposit = depositList.get(selected);
            deposit.setFlag(true);
        }
        fragmentManager = getChildFragmentManager();
        tf = Typeface.createFromAsset(getContext().getAssets(), "helvetica bold.ttf");


    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_deposit_detail, container, false);
        initView(view);
        return view;
    }

    /**
     * Binds the views once per inflation; the header row reuses the llBulletinType id, and its
     * clicks are handled in onClick.
     */
    private void initView(View view) {

        nestedScrollView = view.findViewById(R.id.nestedScrollView);

        imgIcon = view.findViewById(R.id.imgIcon);
        tvName = view.findViewById(R.id.tvName);
        imgArrow = view.findViewById(R.id.imgArrow);
        rvDeposit = view.findViewById(R.id.rvCategory);

        llPayType = view.findViewById(R.id.llBulletinType);
        llPayType.setOnClickListener(this);

        llPayList = view.findViewById(R.id.llBulletinList);
        linearDepositDetailContent = view.findViewById(R.id.linearDepositDetailContent);
        spTop = view.findViewById(R.id.spTop);

    }


    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Lays the methods out two per row.
        rvDeposit.setHasFixedSize(true);
        rvDeposit.setLayoutManager(new GridLayoutManager(getContext(), 2));
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // A pick first updates the header. Methods 1 and 5 show the loading dialog and query the
        // presenter, passing the method number through so the fallback form can be built later.
        // The 9 and 1 request arguments match the values set on the record data in
        // goOnlinePayLogPage and goWebTransPage. Every other method swaps straight to its form.
        depositDetailAdapter = new DepositDetailAdapter(depositList, new DepositDetailAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(Deposit deposit) {
                updateSubTitle(deposit);
                switch (deposit.getNo()) {
                    case 1:
                        KuDialogHelper.INSTANCE.showLoadingDialog();
                        presenter.getMemberDepositLogOnlinePayByAccountID(new GetMemberDepositLogOnlinePayByAccountIDReq(9), deposit.getNo());

                        break;
                    case 5:
                        KuDialogHelper.INSTANCE.showLoadingDialog();
                        presenter.getMemberDepositLogAccountBookByAccountID(new GetMemberDepositLogAccountBookReq(1), deposit.getNo());
                        break;
                    default:
                        resetView(getFragment(deposit.getNo()));
                        break;
                }
            }

            @Override
            public void onMaintainClick(int postion) {
                if (getContext() instanceof MainActivityKt) {
                    ((MainActivityKt) getContext()).showDepositNewsDialog(depositList.get(postion));
                }
            }
        });
        rvDeposit.setAdapter(depositDetailAdapter);
        // The opening child is the record page when record data came in the arguments; otherwise
        // it is the form for the adapter's current selection.
        if (depositWebAccountData != null) {
            replaceFragment(DepositRecordFragment.newInstanceByData(depositWebAccountData));
        } else {
            replaceFragment(getFragment(depositDetailAdapter.getCurrentSelectItem().getNo()));
        }
        updateSubTitle(depositDetailAdapter.getCurrentSelectItem());

    }

    @Override
    public void onResume() {
        super.onResume();
        // Action bar title: the selected method's name while record data is held, the generic
        // deposit title otherwise.
        if (getBaseListener() != null) {
            if (depositWebAccountData != null) {
                getBaseListener().updateActionBar(deposit.getName(), false);
            } else {
                getBaseListener().updateActionBar(R.string.main_action_bar_deposit);
            }
        }

    }

    /**
     * The record page needs both responses. If either is null, this falls back to the plain form
     * for PayType; for example, PayType 1 gives DepositOnlineFragmentKt.
     */
    public void goOnlinePayLogPage(SuccessGetOnlinePayLogResp onlinePayLogResp, GetMemberDepositDeleteTimesInfoResp getMemberDepositDeleteTimesInfoResp, int PayType) {
        if (onlinePayLogResp != null && getMemberDepositDeleteTimesInfoResp != null) {
            // Bank fields and amount come from the pay log, deletion limits from the delete-times
            // response; the empty strings and false values fill slots this flow has no data for.
            DepositWebAccountData data = new DepositWebAccountData(
                    onlinePayLogResp.getBankName(),
                    onlinePayLogResp.getBankBranchName(),
                    onlinePayLogResp.getAccountName(),
                    onlinePayLogResp.getBankAccount(),
                    "",
                    false,
                    "",
                    onlinePayLogResp.getAmount(),
                    false,
                    9,
                    onlinePayLogResp.getTransactionNumber(),
                    onlinePayLogResp.getExpiredTime(),
                    onlinePayLogResp.getTimeLimit(),
                    getMemberDepositDeleteTimesInfoResp.getCanDelete(),
                    getMemberDepositDeleteTimesInfoResp.getCycleValue());
            resetView(DepositRecordFragment.newInstanceByData(data));
        } else {
            resetView(getFragment(PayType));
        }
    }

    /**
     * An existing account book is not shown directly: the presenter first looks up the branch,
     * because goWebTransPage needs a GetBranchInfoResp alongside the book. Without a book, the
     * form for payType is shown.
     */
    public void checkWebBankDeposit(GetMemberDepositLogAccountBookResp accountBook, int payType) {
        if (accountBook != null) {
            presenter.getBranchName(accountBook);
        } else {
            resetView(getFragment(payType));
        }

    }

    public void goWebTransPage(GetMemberDepositLogAccountBookResp accountBook, GetBranchInfoResp getBranchInfoResp) {
        // The bank name is resolved through KuCache from the payee bank code ID, and the amount is
        // formatted with Constant.decimalFormat before it is passed on.
        DepositRecordFragment depositRecordFragment = DepositRecordFragment.newInstance(KuCache.getInstance().getBankCodeName(accountBook.getPayeeBankCodeID()),
                getBranchInfoResp.getBranchName(),
                accountBook.getPayeeAccountName(),
                accountBook.getPayeeAccountNo(),
                accountBook.getPayeeBankCodeID(),
                accountBook.isDisplayEmail(),
                accountBook.getAccountBookEMail(),
                Constant.decimalFormat(accountBook.getDepositAmount()),
                false,
                1,
                accountBook.getTransactionNumber()
        );
        resetView(depositRecordFragment);
    }

    /**
     * Used after a pick. It runs the header click handler, which collapses the list if it is
     * showing and expands it otherwise. It also blocks focus inside the content so a focused field
     * cannot pull the scroll away from the top, then closes the loading dialog. replaceFragment
     * restores normal focus afterwards.
     */
    private void resetView(Fragment fragment) {
        llPayType.performClick();
        linearDepositDetailContent.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        nestedScrollView.requestFocus();
        nestedScrollView.scrollTo(0, 0);
        KuDialogHelper.INSTANCE.dismissLoadingDialog();
        replaceFragment(fragment);
    }

    /**
     * Maps a method number (1 to 11) to a new form fragment, with the KuCache type value each form
     * needs; for example, 5 gives DepositWebFragment with type value 7. Any other number returns
     * null. Cases 1 and 8 also hide the top spacer, and nothing here shows it again.
     */
    private Fragment getFragment(int selected) {
        switch (selected) {
            case 1:
                spTop.setVisibility(View.GONE);
                return DepositOnlineFragmentKt.Companion.newInstance(KuCache.getInstance().getDepositTypeValue(5));
            case 2:
                return DepositWechatFragment.newInstance("", "");
            case 3:
                return DepositQQFragment.newInstance(KuCache.getInstance().getDepositTypeValue(8));
            case 4:
                return DepositThirdpartFragment.newInstance("", "");
            case 5:
                return DepositWebFragment.newInstance(KuCache.getInstance().getDepositTypeValue(7));
            case 6:
                return DepositFastpayFragment.newInstance(KuCache.getInstance().getDepositTypeValue(6));
            case 7:
                return DepositAlipayFragment.newInstance("", "");
            case 8:
                spTop.setVisibility(View.GONE);
                return DepositAstropayFragment.newInstance(KuCache.getInstance().getDepositTypeValue(12));
            case 9:
                return DepositCloudPassFragment.newInstance();
            case 10:
                return DepositCryptoFragment.newInstance("", "");
            case 11:
                return DepositRebateFragment.newInstance(KuCache.getInstance().getDepositTypeValue(18));

        }
        return null;
    }

    /**
     * commit() throws IllegalStateException once the fragment's state has been saved; the retry
     * with commitAllowingStateLoss still performs the swap, at the risk of losing it if the state
     * is restored.
     */
    private void replaceFragment(Fragment fragment) {
        try {
            fragmentManager.beginTransaction().replace(R.id.flDeposit, fragment).commit();
        } catch (IllegalStateException e) {
            Constant.LOGGER.debug("Fragment may called onSaveInstanceState.", e);
            fragmentManager.beginTransaction().replace(R.id.flDeposit, fragment).commitAllowingStateLoss();
        }
        hideKeyboard();
        // Undoes the focus block set by resetView, so fields in the new child can take focus.
        linearDepositDetailContent.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
    }

    /**
     * Glide ties the icon load to this fragment's lifecycle, so a load still running stops when
     * the fragment goes away.
     */
    private void updateSubTitle(Deposit deposit) {
        Glide.with(this).load(deposit.getIcon()).into(imgIcon);
        tvName.setText(deposit.getName());

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();

    }

    /**
     * Only the header row is handled. A GONE list expands with an up arrow and hides the keyboard;
     * any other visibility collapses it with a down arrow.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.llBulletinType:
                if (llPayList.getVisibility() == View.GONE) {
                    imgArrow.setImageResource(R.drawable.svg_ic_icon_arrow_up);
                    MxExpandable.expand(llPayList);
                    hideKeyboard();
                } else {
                    imgArrow.setImageResource(R.drawable.svg_ic_icon_arrow_down);
                    MxExpandable.collapse(llPayList);
                }
                break;
        }
    }

    /**
     * Called by the web and rebate children. It bypasses resetView, so the list is not toggled and
     * the loading dialog is left as it is.
     */
    @Override
    public void goDepositRecordFragment(DepositRecordFragment fragment) {
        replaceFragment(fragment);
    }

    /**
     * Clearing the record data makes the next onResume use the generic title.
     */
    public void goDepositOnlinePayFragment() {
        depositWebAccountData = null;
        replaceFragment(getFragment(1));
    }

    @Override
    public void hideKeyboard() {
        super.hideKeyboard();
    }

    /**
     * Passes the order number to each online-pay child currently attached; if there is none,
     * nothing happens.
     */
    public void createOnlinePayLog(String orderNo, String amount) {
        List<Fragment> fragments = fragmentManager.getFragments();
        for (Fragment fragment : fragments) {
            if (fragment instanceof DepositOnlineFragmentKt) {
                ((DepositOnlineFragmentKt) fragment).createOnlinePayLog(orderNo);
            }
        }
    }

    /**
     * Leaves the deposit screen by asking the host activity to switch to its record page; other
     * hosts ignore the call.
     */
    public void goTradeRecord() {
        FragmentActivity activity = getActivity();
        if (activity instanceof MainActivityKt) {
            ((MainActivityKt) activity).changeFragment("KU_INDEX_RECORD");
        }

    }

    @NonNull
    @Override
    public FragmentPresenter<?>[] getFragmentPresenterDelegates() {
        // Ties the presenter to this fragment's lifecycle through the base class.
        return initLifecycleDelegates(presenter);
    }

    @Override
    public void goDepositExampleActivity() {
        FragmentActivity activity = getActivity();
        if (activity instanceof MainActivityKt) {
            Bundle args = new Bundle();
            args.putString("url", KuCache.getInstance().getDepositTypeValue(18).getUrl());
            ((MainActivityKt) activity).goDepositExampleActivity(args, getOpenExampleList());
        }
    }

    /**
     * Works on a copy of the cached list. It keeps the type of each entry whose status is 1 and
     * whose URL is not empty, in cache order.
     */
    private ArrayList<Integer> getOpenExampleList() {
        List<DepositTypeValue> list = new ArrayList<>(KuCache.getInstance().getDepositTypeValueList());
        ArrayList<Integer> openDepositList = new ArrayList<>();
        for (DepositTypeValue value : list) {
            if (value.getStatus() == 1 && !value.getUrl().isEmpty()) {
                openDepositList.add(replaceType(value.getDepositType()));
            }
        }
        return openDepositList;
    }

    /**
     * Maps 111 to 109 and leaves every other type unchanged, so 111 and 109 show up as the same
     * example entry; 5 stays 5.
     */
    private int replaceType(int depositType) {
        return depositType == 111 ? 109 : depositType;
    }
}
