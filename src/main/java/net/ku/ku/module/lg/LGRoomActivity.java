/*
 * Runs a game room screen: onCreate builds a presenter and then setView binds the layout, wrapping
 * parts of it in helper objects for the video player, the top bar, four road map views with their
 * adapters, and the bet panel. A single overlay frame hosts the chat, record and introduction
 * fragments; it is made visible whenever one of them is shown, and hidden again by back presses or
 * by the chat fragment's close callback. Clicks on the top bar's back, record and menu buttons
 * come back here through onClick, and the presenter follows the activity's onStart and onStop.
 */
package net.ku.ku.module.lg;

import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import net.ku.ku.R;
import net.ku.ku.data.api.response.GetLoggedInInfoResp;
import net.ku.ku.data.bean.Menu;
import net.ku.ku.module.lg.adapter.TopBarMenuAdapter;
import net.ku.ku.module.lg.dialog.LGBaseSettingDialog;
import net.ku.ku.module.lg.dialog.LgTransferDialog;
import net.ku.ku.module.lg.fragment.LGLiveFragment;
import net.ku.ku.module.lg.fragment.LGSmartFragment;
import net.ku.ku.module.lg.playerView.LGPlayerView;
import net.ku.ku.module.lg.road.BigEyeRoadAdapter;
import net.ku.ku.module.lg.road.BigRoadAdapter;
import net.ku.ku.module.lg.road.CockroachRoadAdapter;
import net.ku.ku.module.lg.road.RoadMapView;
import net.ku.ku.module.lg.road.SmallRoadAdapter;
import net.ku.ku.module.lg.view.bet.LGBetSetView;
import net.ku.ku.value.Constant;

public class LGRoomActivity extends AppCompatActivity implements View.OnClickListener, LGLiveFragment.OnFragmentInteractionListener{

    //Presenter
    LGRoomPresenter lgRoomPresenter;

    FragmentManager fragmentManager;
    FrameLayout lg_lgroom_frame;
    /**
     * Views that the four road adapters created in setView each draw into.
     */
    RoadMapView lg_lgroom_bigroad, lg_lgroom_bigEyeRoad, lg_lgroom_smallRoad, lg_lgroom_cockroachRoad;
    LGBetSetView lg_lgroom_bet_set;
    LGSmartFragment lgSmartFragment = LGSmartFragment.newInstance();
    private LGPlayerView playerView;
    /**
     * Stays null until the first showChat; after that the same instance is only shown or hidden in
     * this class, so later taps reuse it.
     */
    private LGLiveFragment lgLiveFragment;
    LGTopBarView lg_top_bar;

    BigEyeRoadAdapter bigEyeRoadAdapter;
    BigRoadAdapter bigRoadAdapter;
    CockroachRoadAdapter cockroachRoadAdapter;
    SmallRoadAdapter smallRoadAdapter;
    /**
     * Same id as lg_lgroom_frame, so record and introduction pages stack in the same frame that
     * hosts the chat fragment.
     */
    int containerViewId = R.id.lg_lgroom_frame;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lg_activity_lgroom);

        fragmentManager = getSupportFragmentManager();

        // Must exist before onStart, which forwards to it.
        lgRoomPresenter = new LGRoomPresenter(this);

        setView();
    }

    void setView() {
        lg_lgroom_frame = findViewById(R.id.lg_lgroom_frame);
        lg_lgroom_bigroad = findViewById(R.id.lg_lgroom_bigroad);
        lg_lgroom_bigEyeRoad = findViewById(R.id.lg_lgroom_bigEyeRoad);
        lg_lgroom_smallRoad = findViewById(R.id.lg_lgroom_smallRoad);
        lg_lgroom_cockroachRoad = findViewById(R.id.lg_lgroom_cockroachRoad);
        // The player helper gets the video view, its action bar and callbacks; only showChat has a
        // body here.
        playerView = new LGPlayerView(this, findViewById(R.id.lg_lgroom_mov), findViewById(R.id.lg_playerViewActionBar), new LGPlayerView.OnClickListener() {
            @Override
            public void changeMode() {

            }

            @Override
            public void changeOdds() {

            }

            @Override
            public void showChat() {
                // The first tap adds the chat fragment with slide animations; later taps just show
                // the existing instance.
                if (lgLiveFragment == null) {
                    lgLiveFragment = new LGLiveFragment();
                    // commit throws IllegalStateException once the activity's state has been
                    // saved; the catch repeats the same change in a new transaction with
                    // commitAllowingStateLoss, accepting that it may be lost if the activity is
                    // recreated.
                    try {
                        fragmentManager.beginTransaction()
                                .setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_in_left, R.anim.slide_out_right)
                                .add(R.id.lg_lgroom_frame, lgLiveFragment)
                                .commit();
                    }catch (IllegalStateException e){
                        Constant.LOGGER.debug("Fragment may called onSaveInstanceState.", e);
                        fragmentManager.beginTransaction()
                                .setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_in_left, R.anim.slide_out_right)
                                .add(R.id.lg_lgroom_frame, lgLiveFragment)
                                .commitAllowingStateLoss();
                    }
                }else {
                    try {
                        fragmentManager.beginTransaction()
                                .show(lgLiveFragment)
                                .commit();
                    }catch (IllegalStateException e){
                        Constant.LOGGER.debug("Fragment may called onSaveInstanceState.", e);
                        fragmentManager.beginTransaction()
                                .show(lgLiveFragment)
                                .commitAllowingStateLoss();
                    }

                }
                // The frame's visibility is managed apart from the fragment, so back handling and
                // close() must hide it again.
                lg_lgroom_frame.setVisibility(View.VISIBLE);
            }
        });

        GetLoggedInInfoResp resp = new GetLoggedInInfoResp();
        // Passing true makes the top bar include menu entry 1003; this activity is also the click
        // listener for the bar's back, record and menu buttons.
        lg_top_bar = new LGTopBarView(this, findViewById(R.id.lg_top_bar), this, true);
        lg_top_bar.setAccountInfo(resp);
        // Each adapter is bound to its own road view, so these must follow the findViewById calls
        // above.
        bigRoadAdapter = new BigRoadAdapter(lg_lgroom_bigroad);
        bigEyeRoadAdapter = new BigEyeRoadAdapter(lg_lgroom_bigEyeRoad);
        smallRoadAdapter = new SmallRoadAdapter(lg_lgroom_smallRoad);
        cockroachRoadAdapter = new CockroachRoadAdapter(lg_lgroom_cockroachRoad);
        lg_lgroom_bet_set = new LGBetSetView(this, findViewById(R.id.lg_lgroom_bet_set));
    }

    @Override
    protected void onStart() {
        super.onStart();
        lgRoomPresenter.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
        lgRoomPresenter.onStop();
    }

    @Override
    public void onBackPressed() {
        // Trace: with the frame visible and one back stack entry, the frame is hidden and the
        // entry popped; with two entries only the top one is popped and the frame stays visible;
        // with none, as when only the chat fragment (added without back stack) is open, the frame
        // is just hidden. With the frame hidden the activity finishes.
        if(lg_lgroom_frame.getVisibility() == View.VISIBLE) {
            if(fragmentManager.getBackStackEntryCount() > 0){
                if(fragmentManager.getBackStackEntryCount() == 1){
                    lg_lgroom_frame.setVisibility(View.GONE);
                }
                fragmentManager.popBackStack();
            }else {
                lg_lgroom_frame.setVisibility(View.GONE);
            }
        }else{
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.lg_header_back: // 回上一層
                onBackPressed();
                break;
            case R.id.lg_header_menu: // 功能選單[轉帳, 遊戲說明, (基本設置)]
                showMenuPopup();
                break;
            case R.id.lg_header_record:{
                showRecordFragment();
                break;
            }
        }
    }

    public void showRecordFragment(){
        changeFragment(LGRecordFragment.newInstance());
    }

    public void showMenuPopup(){
        lg_top_bar.showMenuPopup(new TopBarMenuAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(Menu menu) {
                // Numbers match the Menu entries built in LGTopBarView.initMenuPopupWindow; 1003
                // is listed only when the bar was built with isLobby true. Any other number does
                // nothing but still closes the popup.
                switch (menu.getNo()){
                    case 1001:{
                        LgTransferDialog dialog = new LgTransferDialog(LGRoomActivity.this);
                        dialog.setCanceledOnTouchOutside(true);
                        dialog.show();
                        break;
                    }
                    case 1002:{
                        changeFragment(LGIntroductionFragment.newInstance());
                        break;
                    }
                    case 1003:{
                        LGBaseSettingDialog baseSettingDialog = new LGBaseSettingDialog(LGRoomActivity.this);
                        baseSettingDialog.show();
                        break;
                    }
                }
                // Dismissing also resets the menu icon tint through the popup's dismiss listener.
                lg_top_bar.dismissMenuPopup();
            }
        });
    }

    /**
     * Unlike showChat, this adds to the back stack so onBackPressed can pop it, and uses plain
     * commit with no state-loss fallback, so it throws if called after the activity's state is
     * saved.
     */
    private void changeFragment(Fragment fragment){
        fragmentManager.beginTransaction()
                .add(containerViewId, fragment)
                .addToBackStack("")
                .commit();
        lg_lgroom_frame.setVisibility(View.VISIBLE);
    }

    /**
     * Called back by the chat fragment; it hides rather than removes the fragment so showChat can
     * show it again, and it needs showChat to have created lgLiveFragment first.
     */
    @Override
    public void close() {
        try {
            fragmentManager.beginTransaction().hide(lgLiveFragment).commit();
        }catch (IllegalStateException e){
            Constant.LOGGER.debug("Fragment may called onSaveInstanceState.", e);
            fragmentManager.beginTransaction().hide(lgLiveFragment).commitAllowingStateLoss();
        }
        lg_lgroom_frame.setVisibility(View.GONE);
    }
}
