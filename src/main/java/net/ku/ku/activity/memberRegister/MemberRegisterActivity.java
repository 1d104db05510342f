/*
 * Hosts the member registration flow, swapping fragments inside flMemberRegister, starting with
 * NewMemberRegisterFragment. The action-bar title and menu icon follow the current step. While the
 * activity lives, it registers a Messenger with the KURs service under its LocationName, asks for
 * the current version on every resume and passes version-start messages to ReleaseHelper. System
 * back, the action-bar back area and a rightward edge fling all go through onBackPressed. That
 * method asks before returning to LoginActivity, unless TermsFragment is showing, in which case it
 * pops the back stack.
 */
package net.ku.ku.activity.memberRegister;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.view.GestureDetectorCompat;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.lang.ref.SoftReference;

import net.ku.ku.R;
import net.ku.ku.activity.login.LoginActivity;
import net.ku.ku.activity.main.MainSwipeRefreshLayout;
import net.ku.ku.activity.main.fragment.IndexFragmentKt;
import net.ku.ku.activity.memberRegister.fragment.NewMemberRegisterFragment;
import net.ku.ku.activity.memberRegister.fragment.TermsFragment;
import net.ku.ku.base.BaseActivity;
import net.ku.ku.base.BaseFragment;
import net.ku.ku.dialog.ConfirmDialog;
import net.ku.ku.dialog.SimpleMessageDialog;
import net.ku.ku.module.common.appstate.ActivityPresenter;
import net.ku.ku.service.newrs.KURs;
import net.ku.ku.util.DialogMessage;
import net.ku.ku.util.KuDialogHelper;
import net.ku.ku.util.MxSharedPreferences;
import net.ku.ku.util.ReleaseHelper;
import net.ku.ku.value.Key;
import net.ku.ku.value.LocationName;

public class MemberRegisterActivity extends BaseActivity implements BaseFragment.OnFragmentInteractionListener, MemberRegisterContract.View, View.OnClickListener, GestureDetector.OnGestureListener, SwipeRefreshLayout.OnRefreshListener {
  private TextView tvTitleName;
  private AppCompatImageView imgMainMenu;

  private KURs mKURs;
  private Messenger mMessenger;
  static class IncomingHandler extends Handler {
    /**
     * Held softly so this handler, which the Messenger registered with KURs keeps, does not keep
     * the activity strongly reachable.
     */
    private SoftReference<MemberRegisterActivity> weakReference;

    IncomingHandler(MemberRegisterActivity weakReference) {
      this.weakReference = new SoftReference<>(weakReference);
    }

    @Override
    public void handleMessage(Message msg) {
      MemberRegisterActivity mActivity = weakReference.get();
      switch (msg.what) {
        // Only version-start messages are handled here; every other code falls through to the base
        // Handler.
        case KURs.KU_ACTION_START_VERSION:
          new ReleaseHelper().parse(msg);
          break;
        default:
          super.handleMessage(msg);
          break;
      }
    }
  }

  private MainSwipeRefreshLayout swipeLayout;

  private GestureDetectorCompat gestureDetectorCompat;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_member_register);

    mMessenger = new Messenger(new IncomingHandler(this));
    mKURs = KURs.getInstance(getApplicationContext());
    // The Messenger is registered under this activity's LocationName, and onDestroy must
    // unregister the same pair.
    mKURs.registerClient(mMessenger, LocationName.MemberRegisterActivity);

    init();

    // Only on a fresh start, because after recreation the fragment manager already holds the
    // restored fragment, and adding another would stack a duplicate.
    if (savedInstanceState == null) {
      // 加載 NewMemberRegisterFragment
      changeFragment(true, NewMemberRegisterFragment.newInstance(), "KU_INDEX_OTHER");
    }

    gestureDetectorCompat = new GestureDetectorCompat(this, this);
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    mKURs.unregisterClient(mMessenger, LocationName.MemberRegisterActivity);
  }

  @Override
  protected void onResume() {
    super.onResume();
    // Sent on every resume, not only the first, so returning to this screen asks for the version
    // again.
    mKURs.sendToServiceMessage(Message.obtain(null, KURs.KU_ACTION_NOW_VERSION));
  }

  @Override
  public ActivityPresenter<?>[] getActivityPresenterDelegates() {
    // An empty array, so this activity hands no presenters to the base class.
    return new ActivityPresenter[0];
  }

  // 初始化 View
  private void init() {
    // 下拉刷新
    swipeLayout = findViewById(R.id.swipeLayout);
    swipeLayout.setOnRefreshListener(this);

    tvTitleName = findViewById(R.id.tvTitleName);
    imgMainMenu = findViewById(R.id.imgMainMenu);
    // Hidden at start; updateActionBar shows it again for titles other than the registration and
    // terms ones.
    imgMainMenu.setVisibility(View.GONE);

    findViewById(R.id.rlBack).setOnClickListener(this);
  }

  // 設定按下返回鍵時
  @Override
  public void onBackPressed() {
    // Reads whatever fragment fills the container now; a null result and any fragment other than
    // TermsFragment both lead to the leave confirmation.
    Fragment fragment = fragmentManager.findFragmentById(R.id.flMemberRegister);

    //  是否為 TermsFragment
    boolean isTermsFragment = false;
    if (fragment != null) {
      if (fragment instanceof TermsFragment) {
        isTermsFragment = true;
      }
    }

    if (!isTermsFragment) {
      // 詢問是否離開開戶流程
      final ConfirmDialog dialog = new ConfirmDialog(this, getString(R.string.register_exist_dialog_message), null);

      // The cancel button carries the exit text and leaves for LoginActivity, while the confirm
      // button carries the continue text and only closes the dialog, keeping the user in the flow.
      dialog.setBtnCancelText(getString(R.string.register_exist_dialog_exist));
      dialog.setBtnConfirmText(getString(R.string.register_exist_dialog_continue));
      // Touching outside cannot dismiss it, so the user must pick one of the two buttons.
      dialog.setCanceledOnTouchOutside(false);
      dialog.setConfirmListener(v -> {
                dialog.dismiss();
              }
      );

      dialog.setCancelListener(v -> {
        dialog.dismiss();
        backActivity(LoginActivity.class);
      });

      dialog.show();
    } else {
      // On the terms page, back returns to the previous step instead of asking to quit.
      fragmentManager.popBackStack();
    }
  }

  @Override
  public void onBackLoginActivity(String msg, Boolean saveStatusTime) {
    // KuDialogHelper builds the dialog through this factory. Its callback sends the user to login
    // and, when saveStatusTime is true, stores the current time in milliseconds under
    // MemberRegisterStatusTime. saveStatusTime is unboxed, so it must not be null.
    KuDialogHelper.INSTANCE.showAndBlock(new DialogMessage(this, msg), activity -> {
      SimpleMessageDialog simpleMessageDialog = new SimpleMessageDialog(activity);
      simpleMessageDialog.setListener(isDone -> {
        backActivity(LoginActivity.class);
        if (saveStatusTime) {
          MxSharedPreferences.putSpLong(this, Key.MemberRegisterStatusTime.toString(), System.currentTimeMillis());
        }
      });
      return simpleMessageDialog;
    });
  }

  /**
   * Fragment 通訊框架介面
   */
  @Override
  public void changeFragment(boolean isAnim, Fragment fragment, String TAG) {
    // Every change targets flMemberRegister with slide animations: in from the right and out to
    // the left going forward, and the reverse pair when popping.
    fragmentHelper.changeFragment(R.id.flMemberRegister, fragment, isAnim, TAG, R.anim.slide_in_right,
        R.anim.slide_out_left, R.anim.slide_in_left, R.anim.slide_out_right);
  }

  @Override
  public void changeActivity(Intent intent) {
    startActivity(intent);
    // Finishing drops the registration screen, so back from the new screen does not return here;
    // the loading dialog is dismissed afterwards.
    finish();

    KuDialogHelper.INSTANCE.dismissLoadingDialog();
  }

  // 返回 MemberRegisterFragment
  @Override
  public void backToMemberRegisterFragment() {
    if (getCurrentFragment() instanceof NewMemberRegisterFragment) {
      // onResume is called directly to make the registration fragment refresh itself; nothing
      // happens if another fragment is current.
      getCurrentFragment().onResume();
    }
  }

  /**
   * 自訂 ActionBar
   */
  @Override
  public void updateActionBar(int msgResId) {
    tvTitleName.setText(msgResId);
    // The registration and terms titles hide the menu icon, and any other title shows it.
    switch (msgResId) {
      case R.string.register_title:  // 會員開戶
        imgMainMenu.setVisibility(View.GONE);
        break;
      case R.string.register_terms:  // 開戶條款
        imgMainMenu.setVisibility(View.GONE);
        break;
      default:
        imgMainMenu.setVisibility(View.VISIBLE);
        break;
    }
  }

  @Override
  public void updateActionBar(String msg, boolean hasImg) {

  }

  /**
   * View.OnClickListener 介面
   */
  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.rlBack:  // ActionBar 回上頁
        onBackPressed();
        break;
    }
  }

  /**
   * GestureDetector.OnGestureListener 介面
   */
  @Override
  public boolean onDown(MotionEvent motionEvent) {
    return false;
  }

  @Override
  public void onShowPress(MotionEvent motionEvent) {

  }

  @Override
  public boolean onSingleTapUp(MotionEvent motionEvent) {
    return false;
  }

  @Override
  public boolean onScroll(MotionEvent motionEvent, MotionEvent motionEvent1, float v, float v1) {
    return false;
  }

  @Override
  public void onLongPress(MotionEvent motionEvent) {

  }

  /**
   * SwipeRefreshLayout.OnRefreshListener 介面
   */
  @Override
  public void onRefresh() {
    // Refresh reloads nothing; the spinner is simply hidden 2000 ms after the pull.
    swipeLayout.postDelayed(() -> {
      // 重新整理完後關閉 MainSwipeRefreshLayout
      swipeLayout.setRefreshing(false);
    }, 2000);
  }

  /**
   * 向右滑動，返回上一頁功能
   */
  @Override
  public boolean dispatchTouchEvent(MotionEvent ev) {
    if (gestureDetectorCompat != null) {
      // The detector sees each event first, but its result is ignored, so super still dispatches
      // every touch to the views. The null check covers events that arrive before onCreate builds
      // the detector.
      gestureDetectorCompat.onTouchEvent(ev);
    }

    return super.dispatchTouchEvent(ev);
  }

  @Override
  public boolean onFling(MotionEvent motionEvent, MotionEvent motionEvent1, float v, float v1) {
    try {
      float mMinStartX = 80;
      float mMinTriggerX = 120;

      float mMaxAngle = 80;
      // Thresholds are in pixels: a back fling must start within 80 of the left edge, travel right
      // more than 120 and drift vertically under 80. For a press at x 50, y 300 released at x 200,
      // y 330: 50 < 80, 50 - 200 = -150 < -120 and |300 - 330| = 30 < 80, so it goes back unless
      // IndexFragmentKt is current.
      if (motionEvent.getX() < mMinStartX
          && (motionEvent.getX() - motionEvent1.getX() < -mMinTriggerX) && Math.abs(motionEvent.getY() - motionEvent1.getY()) < mMaxAngle) {

        if (! (getCurrentFragment() instanceof IndexFragmentKt )) {
          flingRight();
        }

        // The fling counts as consumed even when the index fragment blocks the back step.
        return true;
      } else if ((motionEvent.getX() - motionEvent1.getX()) > mMinTriggerX && Math.abs(motionEvent.getY() - motionEvent1.getY()) < mMaxAngle) {
        return true;
      }
    } catch (Exception ignored) {
    }

    // Reached for flings that are too short or too vertical, and when an exception above was
    // swallowed.
    return false;
  }

  public void flingRight() {
    // Goes through the same confirmation as the back key.
    onBackPressed();
  }

}
