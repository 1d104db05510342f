/*
 * Shows a fixed withdrawals screen whose only control is a submit button that switches the hosting
 * main activity to the fragment tagged KU_INDEX_SERVICE. A title string resource passed to
 * newInstance travels through the arguments bundle into onCreate and is pushed to the action bar
 * on each resume. onCreateView inflates the layout and hands it to initView, which wires the
 * button, and no presenters are attached.
 */
package net.ku.ku.activity.withdrawals.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.appcompat.widget.AppCompatButton;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import net.ku.ku.LocateProvider;
import net.ku.ku.R;
import net.ku.ku.activity.main.MainActivityKt;
import net.ku.ku.base.BaseFragment;
import net.ku.ku.module.common.appstate.FragmentPresenter;

public class WithdrawalsToServiceThFragment extends BaseFragment {

    private OnFragmentInteractionListener mListener;

    private AppCompatButton btnSubmit;

    private int title = 0;

    /**
     * Factory to use instead of the constructor: onCreate reads the "Title" int back from these
     * arguments, and getArguments() is null for a fragment built without them.
     */
    public static WithdrawalsToServiceThFragment newInstance(@StringRes int pTitle){
        WithdrawalsToServiceThFragment fragment = new WithdrawalsToServiceThFragment();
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
     * Each child fragment attached here must pass the listener check, or a RuntimeException ends
     * the attach; the stored listener is kept until onDetach clears it.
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
        View view = inflater.inflate(R.layout.fragment_withdrawals_to_service_th, container, false);
        initView(view);
        return view;
    }

    private void initView(View view){
        // Reads the button id from R.id, so the inflated layout must contain a view with that
        // id or the listener call throws.
        btnSubmit = view.findViewById(R.id.btnSubmit);
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // getActivity() is null once the fragment is detached, so a late click does
                // nothing; otherwise the host must be a MainActivityKt or the cast throws
                // ClassCastException.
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
        // A title of 0, the field default, means no resource was given, so the action bar is left
        // as it is; the update is also skipped when no base listener is set.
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
        return new FragmentPresenter[0];
    }

    public interface OnFragmentInteractionListener {
        void replaceFragment(BaseFragment fragment);
    }
}
