/*
 * Shows a withdrawals screen that displays the stored Telegram and Viber IDs and offers a submit
 * button that switches the hosting main activity to the fragment tagged KU_INDEX_SERVICE. The
 * title resource given to newInstance moves through the arguments bundle into onCreate and reaches
 * the action bar on every resume. onCreateView inflates the layout and hands it to initView, which
 * looks up the views, builds the two colored ID texts from shared preferences and wires the
 * button.
 */
package net.ku.ku.activity.withdrawals.fragment;

import android.content.Context;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.appcompat.widget.AppCompatButton;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import net.ku.ku.AppApplication;
import net.ku.ku.LocateProvider;
import net.ku.ku.R;
import net.ku.ku.activity.main.MainActivityKt;
import net.ku.ku.base.BaseFragment;
import net.ku.ku.module.common.appstate.FragmentPresenter;
import net.ku.ku.util.MxSharedPreferences;
import net.ku.ku.value.Key;

public class WithdrawalsToServiceViFragment extends BaseFragment {

    private OnFragmentInteractionListener mListener;

    private AppCompatButton btnSubmit;
    private TextView tvTelegram, tvViber;

    private int title = 0;

    /**
     * Use this factory rather than the constructor, since onCreate unboxes the "Title" int from
     * the arguments and getArguments() is null when none were set.
     */
    public static WithdrawalsToServiceViFragment newInstance(@StringRes int pTitle){
        WithdrawalsToServiceViFragment fragment = new WithdrawalsToServiceViFragment();
        Bundle bundlePassedInfo = new Bundle();
        bundlePassedInfo.putInt("Title", pTitle);
        fragment.setArguments(bundlePassedInfo);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        title = getArguments().getInt("Title");
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
    }

    /**
     * Every attached child has to pass the listener check or a RuntimeException is thrown;
     * onDetach drops the stored reference.
     */
    @Override
    public void onAttachFragment(Fragment childFragment) {
        super.onAttachFragment(childFragment);
        if (childFragment instanceof LocateProvider.OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) childFragment;
        }
        else {
            throw new RuntimeException(childFragment.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_withdrawals_to_service_vi, container, false);
        initView(view);
        return view;
    }

    private void initView(View view){
        btnSubmit = view.findViewById(R.id.btnSubmit);
        tvTelegram = view.findViewById(R.id.tvTelegram);
        tvViber = view.findViewById(R.id.tvViber);

        //TG ID
        SpannableStringBuilder spBuilderTG = new SpannableStringBuilder();
        // The span runs from 0 to the stored ID's own length, so only the ID is tinted; the "ID："
        // prefix appended before it into the builder keeps the TextView's default color.
        SpannableString spTG = new SpannableString(MxSharedPreferences.getSpString(getContext(), Key.TelegramNumber.toString()));
        spTG.setSpan(new ForegroundColorSpan(ContextCompat.getColor(AppApplication.applicationContext, R.color.color_2782d7)), 0, spTG.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spBuilderTG.append("ID：");
        spBuilderTG.append(spTG);
        tvTelegram.setText(spBuilderTG);

        //Viber ID
        SpannableStringBuilder spBuilderViber = new SpannableStringBuilder();
        SpannableString spViber = new SpannableString(MxSharedPreferences.getSpString(getContext(), Key.ViberNumber.toString()));
        // Same pattern as the Telegram text, reading the Viber key instead; both take the color
        // through the application context while the stored string is read with the fragment's
        // context.
        spViber.setSpan(new ForegroundColorSpan(ContextCompat.getColor(AppApplication.applicationContext, R.color.color_2782d7)), 0, spViber.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spBuilderViber.append("ID：");
        spBuilderViber.append(spViber);
        tvViber.setText(spBuilderViber);

        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A detached fragment has no activity, so the click is ignored; an attached host
                // that isn't a MainActivityKt makes the cast throw ClassCastException.
                FragmentActivity activity = getActivity();
                if (activity != null) {
                    ((MainActivityKt) activity).changeFragment("KU_INDEX_SERVICE");
                }
            }
        });
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Skips the action bar update when no title resource was passed (0) or no base listener is
        // set.
        if (getBaseListener() != null && title != 0) {
            getBaseListener().updateActionBar(title);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    public FragmentPresenter<?>[] getFragmentPresenterDelegates() {
        // No presenters take part in this fragment's lifecycle.
        return new FragmentPresenter[0];
    }

    public interface OnFragmentInteractionListener {
        void replaceFragment(BaseFragment fragment);
    }
}
