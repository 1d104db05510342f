/*
 * Declares the presenter and view contracts for the base screens: View lists the navigation,
 * dialog, keyboard, sign-out and access-check operations that BaseActivity implements, while
 * Presenter declares no methods.
 */
package net.ku.ku.base;

import androidx.fragment.app.Fragment;

public interface BaseContract {
    interface Presenter {

    }

    interface View {
        void checkSelfIP();

        void showNetworkDialog();

        void showConnectionDialog();

        void reloadFinish();

        void changeFragment(boolean addToBackStack, Fragment fragment, String tagName);

        void changeFragmentWithoutAnim(boolean addToBackStack, Fragment fragment, String tagName);

        void addFragment(boolean addToBackStack, Fragment fragment, String tagName);

        void hideKeyboard();

        void goHome();

        boolean popFragmentWithList();

        void memberSignOut();

        void showSmallLoadingDialog();

        void dismissSmallLoadingDialog();

        void onRestricted(String clientIP);
    }
}
