/*
 * Gives every activity in the app shared navigation, sign-out and access-check behavior. Fragment
 * swaps go through a FragmentHelper bound to the support fragment manager and to the container id
 * fragID, with most swaps first handed to KuNetworkUtil.run, and the helper's stack is written to
 * and read from the saved-instance bundle. Activity switches start the next screen and finish this
 * one, while sign-out or a restricted response restarts the task at the login or restricted
 * screen. A Messenger is registered with the KURs singleton between onCreate and onDestroy.
 */
package net.ku.ku.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import java.io.IOException;
import java.lang.ref.WeakReference;

import net.ku.ku.AppApplication;
import net.ku.ku.R;
import net.ku.ku.activity.forgetPassword.ForgetPasswordFragment;
import net.ku.ku.activity.login.LoginActivity;
import net.ku.ku.activity.main.KuCache;
import net.ku.ku.activity.main.fragment.IndexFragmentKt;
import net.ku.ku.activity.sub.fragment.AboutUsFragment;
import net.ku.ku.activity.sub.fragment.NewHelpCenterFragment;
import net.ku.ku.data.api.response.ErrorResp;
import net.ku.ku.module.common.appstate.ActivityPresenter;
import net.ku.ku.module.common.appstate.IActivityPresenterDelegate;
import net.ku.ku.module.common.fragmentHelper.FragmentHelper;
import net.ku.ku.module.common.fragmentHelper.FragmentState;
import net.ku.ku.service.newrs.KURs;
import net.ku.ku.util.AutoLoginLockHelper;
import net.ku.ku.util.ClickUtil;
import net.ku.ku.util.KuAppStateUtilKt;
import net.ku.ku.util.KuConfigurationWrapper;
import net.ku.ku.util.KuNetworkUtil;
import net.ku.ku.util.MxSharedPreferences;
import net.ku.ku.value.Config;
import net.ku.ku.value.Constant;
import net.ku.ku.value.Key;
import net.ku.ku.value.LocationName;
import net.ku.ku.value.StatusCode;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public abstract class BaseActivity extends AppCompatActivity implements BaseContract.View, IActivityPresenterDelegate {

    private static final String KU_FRAGMENT_LIST_KEY = "KUFragmentList";
    /**
     * Container view id used by every fragment transaction below; it stays 0 unless a subclass
     * assigns it.
     */
    public int fragID;
    protected FragmentManager fragmentManager;
    public BaseModel baseModel = new BaseModel();

    /**
     * Set to false by memberSignOut before it leaves for the login screen.
     */
    public boolean dialogFlag = true;

    public String KU_INDEX = "NONE";

    /**
     * Task that onDestroy removes from mHandler's queue, so a pending post of it doesn't run after
     * destruction.
     */
    public Runnable mRunnable;
    public Handler mHandler = new Handler();

    public boolean isLogOutFlag = false;

    /**
     * True between onResume and onPause.
     */
    public boolean isResume = false;
    /**
     * Set once memberSignOut has run, so later calls return without repeating it.
     */
    public boolean hasSignOut = false;

    private Messenger baseMessenger;
    private KURs baseKURs;
    /**
     * IP last sent to the access check; it is empty until checkSelfIP first runs, which forces the
     * first request.
     */
    public String lastIP = "";

    public WebView currentWebView;

    /**
     * Built at field initialization, so it exists before onCreate and before any saved state is
     * restored into it.
     */
    protected FragmentHelper fragmentHelper = new FragmentHelper(getSupportFragmentManager());


    @Override
    protected void attachBaseContext(Context context) {
        super.attachBaseContext(KuConfigurationWrapper.wrapFontScale(context));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
        super.onCreate(savedInstanceState);
        this.fragmentManager = getSupportFragmentManager();
        this.baseMessenger = new Messenger(new BaseIncomingHandler(this));
        this.baseKURs = KURs.getInstance(getApplicationContext());
        // This registration pairs with the unregister in onDestroy, which uses the same messenger
        // and location name.
        this.baseKURs.registerClient(this.baseMessenger, LocationName.BaseActivity);
    }

    @Override
    protected void onDestroy() {
        this.baseKURs.unregisterClient(this.baseMessenger, LocationName.BaseActivity);
        if (mRunnable != null) {
            mHandler.removeCallbacks(mRunnable);
        }
        super.onDestroy();
    }

    /**
     * Holds the activity weakly so a message still queued on this handler doesn't keep a destroyed
     * activity in memory; the switch has no cases, so each message goes straight to the default
     * Handler handling.
     */
    static class BaseIncomingHandler extends Handler {

        private WeakReference<BaseActivity> weakReference;

        BaseIncomingHandler(BaseActivity activity) {
            this.weakReference = new WeakReference(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            BaseActivity baseActivity = this.weakReference.get();
            switch (msg.what) {
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    }

    /**
     * Each goActivity variant starts the target and then finishes this activity, so the user can't
     * navigate back to it.
     */
    public void goActivity(Intent intent) {
        startActivity(intent);
        finish();
    }

    public void goActivity(Class<? extends Activity> tClass) {
        Intent intent = new Intent(this, tClass);
        startActivity(intent);
        finish();
    }

    public void goActivity(Class<? extends Activity> tClass, Bundle bundle) {
        Intent intent = new Intent(this, tClass);
        intent.putExtras(bundle);
        startActivity(intent);
        finish();
    }

    /**
     * Like goActivity but with a transition: the alpha animation pair for an explicit intent, the
     * slide_in_left and slide_out_right pair for the class variants; overridePendingTransition
     * applies to the startActivity just made.
     */
    public void backActivity(Intent intent) {
        startActivity(intent);
        overridePendingTransition(R.anim.alpha_in, R.anim.alpha_out);
        finish();
    }

    public void backActivity(Class<? extends Activity> tClass) {
        Intent intent = new Intent(this, tClass);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
        finish();
    }

    public void backActivity(Class<? extends Activity> tClass, Bundle bundle) {
        Intent intent = new Intent(this, tClass);
        intent.putExtras(bundle);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
        finish();
    }

    @Override
    public void checkSelfIP() {
        String nowIP = MxSharedPreferences.getSpString(AppApplication.applicationContext, Key.ClientIP.toString());
        // A request is sent on the first call (lastIP empty), when the stored client IP differs
        // from lastIP, or when the ClickUtil time check returns true; with the same IP and a false
        // check the call does nothing.
        if (lastIP.isEmpty() || !lastIP.equals(nowIP) || ClickUtil.checkSelfIPLastRequestTime()) {
            // lastIP is updated before the request, so a repeat call with the same IP won't start
            // a second one even if this one fails.
            lastIP = nowIP;
            String webUrl = MxSharedPreferences.getSpString(AppApplication.applicationContext, Key.Api.toString()) + AppApplication.applicationContext.getString(R.string.ApiCheckClientIPAddressIsAllowAccess);
            this.baseModel.newTask(webUrl, this.baseModel.getJson(null), null, new Callback() {
                // Network failures are ignored; since lastIP is already updated, only a new IP or
                // the time check starts another request.
                @Override
                public void onFailure(Call call, IOException e) {

                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // HTTP 200 means access is allowed; any other code is parsed as an ErrorResp,
                    // and only the SC4001 code sends the user to the restricted screen, passing
                    // the error message.
                    if (response.code() == 200) {
                        return;
                    }
                    ErrorResp errorResp = baseModel.getBean(response.body().string(), ErrorResp.class);
                    if (errorResp.getError().getCode().equals(StatusCode.SC4001.getCode())) {
                        onRestricted(errorResp.getError().getMessage());
                    }
                }
            });
        }
    }

    @Override
    protected void onResume() {
        isResume = true;
        super.onResume();
    }

    @Override
    protected void onPause() {
        isResume = false;
        super.onPause();
    }

    /**
     * Empty in this class; the dialog, reload and loading hooks do nothing unless a subclass
     * overrides them.
     */
    @Override
    public void showConnectionDialog() {
    }

    @Override
    public synchronized void showNetworkDialog() {
    }

    @Override
    public void reloadFinish() {
    }

    @Override
    public void changeFragment(boolean addToBackStack, Fragment fragment, String tagName) {
        // These three fragment types are swapped directly; every other fragment's swap is handed
        // to KuNetworkUtil.run with this activity as a callback.
        if (fragment instanceof ForgetPasswordFragment || fragment instanceof AboutUsFragment || fragment instanceof NewHelpCenterFragment){
            doChangeFragment(addToBackStack, fragment, tagName, true);
        } else {
            KuNetworkUtil.getInstance().run(this, () -> doChangeFragment(addToBackStack, fragment, tagName, true));
        }
    }

    @Override
    public void changeFragmentWithoutAnim(boolean addToBackStack, Fragment fragment, String tagName) {
        if (fragment instanceof ForgetPasswordFragment || fragment instanceof AboutUsFragment || fragment instanceof NewHelpCenterFragment){
            doChangeFragment(addToBackStack, fragment, tagName, false);
        } else {
            KuNetworkUtil.getInstance().run(this, () -> doChangeFragment(addToBackStack, fragment, tagName, false));
        }
    }

    @Override
    public void addFragment(boolean addToBackStack, Fragment fragment, String tagName) {
        if (fragment instanceof ForgetPasswordFragment || fragment instanceof AboutUsFragment || fragment instanceof NewHelpCenterFragment){
            doAddFragment(addToBackStack, fragment, tagName);
        } else {
            KuNetworkUtil.getInstance().run(this, () -> doAddFragment(addToBackStack, fragment, tagName));
        }
    }

    /**
     * Hides the keyboard before the swap and records the swap time in ClickUtil afterwards; with
     * useAnim the right-to-left slide pair is passed first and the left-to-right pair second.
     */
    protected void doChangeFragment(boolean addToBackStack, Fragment fragment, String tagName, boolean useAnim) {
        Constant.LOGGER.debug("doChangeFragmentTag :{}", tagName);
        hideKeyboard();
        if (useAnim) {
            fragmentHelper.changeFragment(fragID, fragment, addToBackStack, tagName, R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_in_left, R.anim.slide_out_right);
        } else {
            fragmentHelper.changeFragment(fragID, fragment, addToBackStack, tagName);
        }

        ClickUtil.setLastFragmentChangeTime(System.currentTimeMillis());
    }

    protected void doAddFragment(boolean addToBackStack, Fragment fragment, String tagName) {
        hideKeyboard();
        fragmentHelper.addFragment(fragID, fragment, addToBackStack, tagName, R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_in_left, R.anim.slide_out_right);

        ClickUtil.setLastFragmentChangeTime(System.currentTimeMillis());
    }

    @Override
    public void hideKeyboard() {
        // With no focused view a new, unattached View stands in, so getWindowToken can be called
        // without a null check.
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        View view = getCurrentFocus();

        if (view == null) {
            view = new View(this);
        }
        if (null != imm) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    @Override
    public void goHome() {
        Constant.LOGGER.debug("goHome");
        hideKeyboard();
        // The back stack is cleared before the index fragment goes in, so it becomes the only
        // entry, under tag KU_INDEX_INDEX.
        fragmentHelper.clearBackStack();
        fragmentHelper.changeFragment(fragID, IndexFragmentKt.Companion.newInstance(true), true, "KU_INDEX_INDEX", R.anim.slide_in_left, R.anim.slide_out_right, R.anim.slide_in_left, R.anim.slide_out_right);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        Constant.LOGGER.debug("onSaveInstanceState...");

        super.onSaveInstanceState(outState);
        // The helper's state goes into the same bundle after super has saved the activity's, and
        // onRestoreInstanceState reads it back after super before calling dump.
        fragmentHelper.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(@NonNull Bundle savedInstanceState) {
        Constant.LOGGER.debug("onRestoreInstanceState...");

        super.onRestoreInstanceState(savedInstanceState);
        fragmentHelper.onRestoreInstanceState(savedInstanceState);
        fragmentHelper.dump();
    }

    @Override
    public boolean popFragmentWithList() {
        // Returns true at once whatever happens; the pop itself runs through KuNetworkUtil.run.
        KuNetworkUtil.getInstance().run(this, this::doPopFragmentWithList);
        return true;
    }

    private synchronized void doPopFragmentWithList() {
        fragmentHelper.pop(R.anim.slide_in_left, R.anim.slide_out_right, R.anim.slide_in_left, R.anim.slide_out_right);
    }

    @Override
    public synchronized void memberSignOut() {
        // The synchronized method and the hasSignOut flag let only the first call take effect; the
        // flag is set after the login screen is started, and the NEW_TASK and CLEAR_TASK flags
        // clear every activity from the current task.
        if (!hasSignOut) {
            Constant.LOGGER.info("memberSignOut");
            dialogFlag = false;
            clearCache();

            Intent intent = new Intent(this, LoginActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            backActivity(intent);

            hasSignOut = true;

            KuAppStateUtilKt.getInstance(this).reset();
        }
    }

    @Override
    public void showSmallLoadingDialog() {
    }

    @Override
    public void dismissSmallLoadingDialog() {
    }

    public void clearCache() {
        Constant.LOGGER.info("clearCache");
        KuCache.getInstance().clear();
        Config.KU_LOGIN = false;

        // The stored account is lowercased before its auto-login lock profile is deleted, so the
        // lookup uses the lowercase form.
        final String realAcc = MxSharedPreferences.getSpString(this, Key.RealAccount.toString()).toLowerCase();
        final AutoLoginLockHelper autoLoginLockHelper = new AutoLoginLockHelper(this);
        autoLoginLockHelper.deleteLockProfileByAcc(realAcc);
    }

    @Override
    public void onRestricted(final String clientIP) {
        // Like sign-out, this clears the task and finishes the activity; checkSelfIP passes the
        // server's error message as the clientIP extra.
        Intent intent = new Intent(this, RestrictedActivity.class);
        intent.putExtra(Key.ClientIP.toString(), clientIP);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    public Fragment getCurrentFragment() {
        FragmentState state = fragmentHelper.currentFragment();
        // Null when the helper has no current state or its weakly held fragment has been
        // collected.
        return state == null ? null : state.getWrFragment().get();
    }

    public String getCurrentFragmentTag() {
        // Null when the helper has no current fragment.
        return fragmentHelper.currentFragment() == null ? null : fragmentHelper.currentFragment().getTag();
    }

    @Override
    public ActivityPresenter<?>[] initLifecycleDelegates(ActivityPresenter<?>... activityPresenterDelegates) {
        // Returns the given presenters unchanged; no delegates are added here.
        return activityPresenterDelegates;
    }
}
