/*
 * Shows the lobby screen: a top bar, three icon tabs and a list of placeholder rows, plus a frame
 * that lays fragments over that content. onCreate puts LGSmartFragment in the frame. When the
 * activity starts, the presenter fetches game info, verifies the login and calls startLGRs, whose
 * speed test callback removes that fragment and reveals the real content. Record and introduction
 * screens are later added to the same frame with back stack entries, and onBackPressed swaps the
 * visibility of frame and content to match the stack before popping.
 */
package net.ku.ku.module.lg;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import net.ku.ku.R;
import net.ku.ku.activity.main.MainActivityKt;
import net.ku.ku.data.api.response.GetLoggedInInfoResp;
import net.ku.ku.data.bean.Menu;
import net.ku.ku.module.lg.adapter.TopBarMenuAdapter;
import net.ku.ku.module.lg.dialog.LGBaseSettingDialog;
import net.ku.ku.module.lg.dialog.LgTransferDialog;
import net.ku.ku.module.lg.fragment.LGSmartFragment;
import net.ku.ku.module.lg.service.LGRs;
import net.ku.ku.value.Constant;
import net.ku.ku.value.Key;

public class LGMainActivity extends AppCompatActivity implements View.OnClickListener {
  /**
   * Created with the activity and shown in the frame from onCreate; it is added without a back
   * stack entry, so only the speed test callback in startLGRs removes it.
   */
  LGSmartFragment lgSmartFragment = LGSmartFragment.newInstance();
  /**
   * Holds both the loading fragment and every screen added by changeFragment.
   */
  int containerViewId = R.id.lg_lgmain_frame;
  FragmentManager fragmentManager;
  FrameLayout lg_lgmain_frame;
  LinearLayout lg_lgmain_real;
  LGTopBarView lgTopBarView;
  AppCompatTextView lg_lgmain_tab_first;
  TextView lg_lgmain_tab_eye;
  TextView lg_lgmain_tab_cow;
  RecyclerView lg_lgmain_list;
  FirstAdapter firstAdapter;
  LGRs mLGRs;
  /**
   * Built with this activity during field initialisation, before onCreate; the presenter calls
   * back into startLGRs and onTabClick.
   */
  LGMainPresenter lgMainPresenter = new LGMainPresenter(this);
  /**
   * Registered in onResume and unregistered in onPause, so broadcasts on the LGRs action are only
   * handled while the activity is resumed; it logs the string stored under Key.Tag in the intent
   * extras.
   */
  private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
    @Override
    public void onReceive(Context context, Intent intent) {
      Bundle bundle = intent.getExtras();
      Constant.LOGGER.debug(bundle.getString(Key.Tag.toString()));
    }
  };
  Runnable test = new Runnable() {
    @Override
    public void run() {

    }
  };

  @Override
  protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.lg_activity_lgmain);

    // setView must run before the fragment transaction and before onStart, since every later
    // callback reads the views it looks up.
    setView();

    fragmentManager = getSupportFragmentManager();
    // Committed without addToBackStack, so the back stack count stays zero while this fragment is
    // showing.
    fragmentManager.beginTransaction().add(containerViewId, lgSmartFragment).commit();
  }

  void setView() {
    lg_lgmain_frame = findViewById(R.id.lg_lgmain_frame);
    lg_lgmain_frame.setVisibility(View.VISIBLE);
    lg_lgmain_real = findViewById(R.id.lg_lgmain_real);

    GetLoggedInInfoResp accountInfo = new GetLoggedInInfoResp();
    // The activity is passed as click listener, so the top bar's back, record and menu buttons
    // arrive in onClick below; the account info is an empty response object.
    lgTopBarView = new LGTopBarView(this, findViewById(R.id.lg_top_bar), this, true);
    lgTopBarView.setAccountInfo(accountInfo);

    lg_lgmain_tab_first = findViewById(R.id.lg_lgmain_tab_first);
    lg_lgmain_tab_eye = findViewById(R.id.lg_lgmain_tab_eye);
    lg_lgmain_tab_cow = findViewById(R.id.lg_lgmain_tab_cow);
    lg_lgmain_list = findViewById(R.id.lg_lgmain_list);
    lg_lgmain_tab_first.setOnClickListener(this);
    lg_lgmain_tab_eye.setOnClickListener(this);
    lg_lgmain_tab_cow.setOnClickListener(this);
    lg_lgmain_list.setHasFixedSize(true);
    lg_lgmain_list.setLayoutManager(new LinearLayoutManager(this));
    firstAdapter = new FirstAdapter();
    List<FirstAdapter.Datas> mDatas = new ArrayList<>();
    // Runs for i = 1 through 9, giving nine empty rows, and a tap on any row opens LGRoomActivity.
    for (int i = 1; i < 10; i++) {
      mDatas.add(new FirstAdapter.Datas());
    }
    firstAdapter.updateDatas(mDatas);
    firstAdapter.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        Intent intent = new Intent(LGMainActivity.this, LGRoomActivity.class);
        startActivity(intent);
      }
    });
    lg_lgmain_list.setAdapter(firstAdapter);
  }

  /**
   * Called by the presenter after login verification, with the Login object serialised to JSON; it
   * configures the shared LGRs instance and starts its speed test.
   */
  void startLGRs(String login) {
    mLGRs = LGRs.getInstance().with(this).setLogin(login);
    mLGRs.startSpeedTest(new LGRs.SpeedTestListener() {
      @Override
      public void onFinish() {
        Constant.LOGGER.debug("onFinish");
        // runOnUiThread posts the swap to the main thread, where fragment transactions and view
        // changes are made, whichever thread the listener is called on.
        LGMainActivity.this.runOnUiThread(new Runnable() {
          @Override
          public void run() {
            fragmentManager.beginTransaction().remove(lgSmartFragment).commit();
            lg_lgmain_frame.setVisibility(View.GONE);
            lg_lgmain_real.setVisibility(View.VISIBLE);
          }
        });
      }
    });
  }

  @Override
  protected void onStart() {
    super.onStart();
    // Runs on every start, including returns from other screens, so the game info and login chain
    // restarts and on success calls startLGRs again.
    lgMainPresenter.getForwardGameInfo();
  }

  @Override
  protected void onResume() {
    super.onResume();
    LocalBroadcastManager.getInstance(this).registerReceiver(broadcastReceiver, new IntentFilter("net.ku.ku.module.lg.service.LGRs.ACTION"));
    Constant.LOGGER.debug("test...");
    // Schedules test on the tab view's handler 5000 ms after each resume.
    lg_lgmain_tab_first.postDelayed(test, 5000);
  }

  @Override
  protected void onPause() {
    super.onPause();
    LocalBroadcastManager.getInstance(this).unregisterReceiver(broadcastReceiver);
  }

  /**
   * Back first unwinds the overlay frame. With one entry left, content is revealed before popping,
   * because the pop empties the frame; with no entries, as while the loading fragment shows, the
   * frame is only hidden and its fragment stays added. Example: after opening the record screen
   * twice the count is 2, so the first back pops with the frame still visible and the second sees
   * 1, reveals content and pops. Only when the frame is already hidden does back open
   * MainActivityKt and finish this activity.
   */
  @Override
  public void onBackPressed() {
    if (lg_lgmain_frame.getVisibility() == View.VISIBLE) {
      if (fragmentManager.getBackStackEntryCount() > 0) {
        if(fragmentManager.getBackStackEntryCount() == 1){
          lg_lgmain_frame.setVisibility(View.GONE);
          lg_lgmain_real.setVisibility(View.VISIBLE);
        }
        fragmentManager.popBackStack();
      } else {
        lg_lgmain_frame.setVisibility(View.GONE);
        lg_lgmain_real.setVisibility(View.VISIBLE);
      }
    } else {
      startActivity(new Intent(this, MainActivityKt.class));
      finish();
    }
  }

  @Override
  public void onClick(View v) {
    // Serves both the top bar header buttons and the three tabs, since both register this activity
    // as listener; other ids are ignored.
    switch (v.getId()) {
      case R.id.lg_header_back:
        onBackPressed();
        break;
      case R.id.lg_header_record:
        showRecordFragment();
        break;
      case R.id.lg_header_menu:
        showMenuPopup();
        break;
      case R.id.lg_lgmain_tab_first:
        onTabClick(R.id.lg_lgmain_tab_first);
        break;
      case R.id.lg_lgmain_tab_eye:
        onTabClick(R.id.lg_lgmain_tab_eye);
        break;
      case R.id.lg_lgmain_tab_cow:
        onTabClick(R.id.lg_lgmain_tab_cow);
        break;
    }
  }

  public void showRecordFragment() {
    changeFragment(LGRecordFragment.newInstance());
  }

  public void showMenuPopup() {
    // Menu number 1002 adds the introduction screen to the frame, 1003 shows the base settings
    // dialog and 1001 shows a transfer dialog that closes on an outside touch; any other number
    // does nothing but close the popup, which is dismissed after every item.
    lgTopBarView.showMenuPopup(new TopBarMenuAdapter.OnItemClickListener() {
      @Override
      public void onItemClick(Menu item) {
        switch (item.getNo()) {
          case 1002:
            changeFragment(LGIntroductionFragment.newInstance());
            break;
          case 1003:
            new LGBaseSettingDialog(LGMainActivity.this).show();
            break;
          case 1001:
            LgTransferDialog lgTransferDialog = new LgTransferDialog(LGMainActivity.this);
            lgTransferDialog.setCanceledOnTouchOutside(true);
            lgTransferDialog.show();
            break;
        }
        lgTopBarView.dismissMenuPopup();
      }
    });
  }

  /**
   * Each call adds a new fragment on top of whatever the frame holds, with an unnamed back stack
   * entry that onBackPressed pops; two calls stack two entries.
   */
  private void changeFragment(Fragment targetFragment) {
    fragmentManager.beginTransaction()
        .add(this.containerViewId, targetFragment)
        .addToBackStack("")
        .commit();
    lg_lgmain_frame.setVisibility(View.VISIBLE);
    lg_lgmain_real.setVisibility(View.GONE);
  }

  /**
   * The tab whose id equals index gets its own highlight colour (color_008aff, color_ffd100 or
   * colorWhite) and the others get color_666; an index matching no tab id leaves all three at
   * color_666.
   */
  void onTabClick(int index) {
    changeTextViewDrawableColor(lg_lgmain_tab_first, getResources().getColor(R.id.lg_lgmain_tab_first == index ? R.color.color_008aff : R.color.color_666));
    changeTextViewDrawableColor(lg_lgmain_tab_eye, getResources().getColor(R.id.lg_lgmain_tab_eye == index ? R.color.color_ffd100 : R.color.color_666));
    changeTextViewDrawableColor(lg_lgmain_tab_cow, getResources().getColor(R.id.lg_lgmain_tab_cow == index ? R.color.colorWhite : R.color.color_666));
  }

  /**
   * getCompoundDrawables gives the left, top, right and bottom slots, and empty slots are null and
   * skipped. Each present drawable is wrapped so DrawableCompat tinting applies, tinted with
   * SRC_IN so only its opaque pixels take the colour, and the four are set back at their intrinsic
   * bounds.
   */
  void changeTextViewDrawableColor(TextView textView, int color) {
    Drawable[] drawables = textView.getCompoundDrawables();
    if (drawables.length == 0) return;
    for (int i = 0, len = drawables.length; i < len; i++) {
      Drawable drawable = drawables[i];
      if (drawable != null) {
        drawable = DrawableCompat.wrap(drawable);
        DrawableCompat.setTint(drawable, color);
        DrawableCompat.setTintMode(drawable, PorterDuff.Mode.SRC_IN);
        drawables[i] = drawable;
        textView.setCompoundDrawablesWithIntrinsicBounds(drawables[0], drawables[1], drawables[2], drawables[3]);
      }
    }
  }
}
