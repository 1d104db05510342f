/*
 * Wraps an already-inflated player view and action bar, looks up their child views once in the
 * constructor, and serves as the one click handler for all of them. Most clicks flip a boolean
 * flag, then a show method redraws the matching views from that flag. Collapsing the action bar
 * also forces the line bar closed. The odds and mode toggles keep no flag and read their state
 * from the text they currently show. The supplied listener is only called for the heart icon,
 * which opens chat.
 */
package net.ku.ku.module.lg.playerView;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.Transformation;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import net.ku.ku.module.lg.adapter.LGPlayerViewLineBtnAdapter;

/**
 * Registers itself as the OnClickListener of each clickable child, so every click is routed
 * through onClick by view id.
 */
public class LGPlayerView implements View.OnClickListener{

    private Context context;

    private String path;

    private RelativeLayout rlPlayViewCloseVideo;
    private RelativeLayout rlPlayViewVideoLoading;

    private RelativeLayout rlPlayViewGameCount;
    private AppCompatImageView imgPlayViewGameCount;
    private TextView tvPlayViewGameCount;

    private RelativeLayout rlPlayViewRec;
    private AppCompatImageView imgPlayViewGameSetup,imgPlayViewLine,imgPlayViewHeart,imgPlayViewRec;
    private LinearLayout llPlayViewGameActionBar,llPlayViewLineBar;
    private TextView tvPlayViewGameType,tvPlayViewGameName,tvPlayViewGameNum,tvPlayViewTableLimit,tvPlayViewOdds;
    private Button btnPlayViewMode;
    private View vPlayViewLine;

    /**
     * Assigned last in the constructor; used only by the heart-icon click.
     */
    private OnClickListener listener;

    /**
     * isRecShow starts true, and showRec flips it before reading it, so the first click on the
     * record or close area takes the not-recording branch and reveals the close-video area.
     */
    private boolean isPlay = false, // 是否在播放
            isActionBarShow = false, // 顯示上方actionBar
            isLineBarShow = false, // 顯示換台bar
            isRecShow = true; // 顯示視頻錄製按鈕

    public LGPlayerView(Context context,View playerView,View actionBar, OnClickListener listener) {
        this.context = context;

        // Both init methods must run before any click can arrive, because onClick and the show
        // methods use the fields they fill without null checks.
        initPlayerView(playerView);

        initActionBar(actionBar);

        this.listener = listener;

    }

    private void initPlayerView(View playerView) {
        // The close-video area shares the record handler through a fall-through case in onClick.
        rlPlayViewCloseVideo = playerView.findViewById(net.ku.ku.R.id.rlPlayViewCloseVideo);
        rlPlayViewCloseVideo.setOnClickListener(this);

        // 設置播放讀取圖示
        rlPlayViewVideoLoading = playerView.findViewById(net.ku.ku.R.id.rlPlayViewVideoLoading);
        AppCompatImageView imgPlayViewVideoLoading = playerView.findViewById(net.ku.ku.R.id.imgPlayViewVideoLoading);
        // Spins the loading icon a full turn around its own centre (pivot 0.5 of its width and
        // height) every 1500 ms, at constant speed and forever. setAnimation only attaches the
        // animation, which plays once the view is drawn.
        RotateAnimation anim = new RotateAnimation(0,360,Animation.RELATIVE_TO_SELF,0.5f,Animation.RELATIVE_TO_SELF,0.5f);
        anim.setRepeatCount(Animation.INFINITE);
        anim.setDuration(1500);
        anim.setInterpolator(new LinearInterpolator());
        imgPlayViewVideoLoading.setAnimation(anim);

        rlPlayViewGameCount = playerView.findViewById(net.ku.ku.R.id.rlPlayViewGameCount);
        imgPlayViewGameCount = playerView.findViewById(net.ku.ku.R.id.imgPlayViewGameCount);
        tvPlayViewGameCount = playerView.findViewById(net.ku.ku.R.id.tvPlayViewGameCount);
        // A separate instance with the same 1500 ms spin, so the game-count icon runs
        // independently of the loading icon.
        RotateAnimation anim2 = new RotateAnimation(0,360,Animation.RELATIVE_TO_SELF,0.5f,Animation.RELATIVE_TO_SELF,0.5f);
        anim2.setRepeatCount(Animation.INFINITE);
        anim2.setDuration(1500);
        anim2.setInterpolator(new LinearInterpolator());
        imgPlayViewGameCount.setAnimation(anim2);

    }

    private void initActionBar(View actionBar){

        // The container takes the click, while its inner image is kept so showActionBar can swap
        // the open and off icons.
        actionBar.findViewById(net.ku.ku.R.id.rlPlayViewGameSetup).setOnClickListener(this);
        imgPlayViewGameSetup = actionBar.findViewById(net.ku.ku.R.id.imgPlayViewGameSetup);

        rlPlayViewRec = actionBar.findViewById(net.ku.ku.R.id.rlPlayViewRec);
        rlPlayViewRec.setOnClickListener(this);
        imgPlayViewRec = actionBar.findViewById(net.ku.ku.R.id.imgPlayViewRec);

        imgPlayViewLine = actionBar.findViewById(net.ku.ku.R.id.imgPlayViewLine);
        imgPlayViewLine.setOnClickListener(this);

        llPlayViewGameActionBar = actionBar.findViewById(net.ku.ku.R.id.llPlayViewGameActionBar);
        llPlayViewGameActionBar.setOnClickListener(this);

        // No click listener here; the line bar's visibility is driven only by showLineBar.
        llPlayViewLineBar = actionBar.findViewById(net.ku.ku.R.id.llPlayViewLineBar);


        tvPlayViewGameType = actionBar.findViewById(net.ku.ku.R.id.tvPlayViewGameType);
        tvPlayViewGameName = actionBar.findViewById(net.ku.ku.R.id.tvPlayViewGameName);
        tvPlayViewGameNum = actionBar.findViewById(net.ku.ku.R.id.tvPlayViewGameNum);
        tvPlayViewTableLimit = actionBar.findViewById(net.ku.ku.R.id.tvPlayViewTableLimit);
        tvPlayViewOdds = actionBar.findViewById(net.ku.ku.R.id.tvPlayViewOdds);
        // The odds toggle stores its on/off state only in its displayed text.
        tvPlayViewOdds.setOnClickListener(this);

        btnPlayViewMode = actionBar.findViewById(net.ku.ku.R.id.btnPlayViewMode);
        btnPlayViewMode.setOnClickListener(this);

        vPlayViewLine = actionBar.findViewById(net.ku.ku.R.id.vPlayViewLine);

        imgPlayViewHeart = actionBar.findViewById(net.ku.ku.R.id.imgPlayViewHeart);
        imgPlayViewHeart.setOnClickListener(this);
        Glide.with(context).load(net.ku.ku.R.drawable.lg_icon_video).into(imgPlayViewHeart);

        // Must run after context is set, since the grid layout manager and the adapter are built
        // with it.
        initLinBar(actionBar);

    }

    private void initLinBar(View actionBar) {
        RecyclerView rvPlayViewLine = actionBar.findViewById(net.ku.ku.R.id.rvPlayViewLine);
        rvPlayViewLine.setHasFixedSize(false);
        // Lays the line buttons out in seven columns; setHasFixedSize(false) lets the list
        // re-measure itself when the adapter's contents change.
        rvPlayViewLine.setLayoutManager(new GridLayoutManager(context,7));
        LGPlayerViewLineBtnAdapter adapter = new LGPlayerViewLineBtnAdapter(context, new LGPlayerViewLineBtnAdapter.OnItemListener() {
            @Override
            public void changeLine(int position) {



            }
        });
        rvPlayViewLine.setAdapter(adapter);

    }

    @Override
    public void onClick(View v) {
        // rlPlayViewCloseVideo has no break, so it falls through and, like the record area, calls
        // showRec.
        switch (v.getId()) {
            case net.ku.ku.R.id.rlPlayViewCloseVideo :
            case net.ku.ku.R.id.rlPlayViewRec :
                showRec();
                break;
            case net.ku.ku.R.id.rlPlayViewGameSetup :
                // Flips the flag first, then renders; showActionBar reads only the new value.
                isActionBarShow = !isActionBarShow;
                showActionBar();
                break;
            case net.ku.ku.R.id.imgPlayViewLine :
                isLineBarShow = !isLineBarShow;
                showLineBar();
                break;
            case net.ku.ku.R.id.imgPlayViewHeart :
                listener.showChat();
                break;
            case net.ku.ku.R.id.tvPlayViewOdds :
                // If the text equals the "on" string it switches to the plain text and background,
                // otherwise to the "on" ones. Any other starting text therefore counts as off, and
                // the first click turns it on.
                if(tvPlayViewOdds.getText().toString().equals(context.getString(net.ku.ku.R.string.lg_player_view_odds_on))) {
                    tvPlayViewOdds.setText(context.getString(net.ku.ku.R.string.lg_player_view_odds));
                    tvPlayViewOdds.setBackgroundResource(net.ku.ku.R.drawable.lg_btn_odds_background);
                }else{
                    tvPlayViewOdds.setText(context.getString(net.ku.ku.R.string.lg_player_view_odds_on));
                    tvPlayViewOdds.setBackgroundResource(net.ku.ku.R.drawable.lg_btn_odds_on_background);
                }
                break;
            case net.ku.ku.R.id.btnPlayViewMode :
                // The check is the reverse of the odds toggle: only the plain mode text counts as
                // off. Any other text is treated as on and goes back to plain.
                if(btnPlayViewMode.getText().toString().equals(context.getString(net.ku.ku.R.string.lg_player_view_mode))) {
                    btnPlayViewMode.setText(context.getString(net.ku.ku.R.string.lg_player_view_mode_on));
                    btnPlayViewMode.setBackgroundResource(net.ku.ku.R.drawable.lg_btn_game_mode_on);
                }else{
                    btnPlayViewMode.setText(context.getString(net.ku.ku.R.string.lg_player_view_mode));
                    btnPlayViewMode.setBackgroundResource(net.ku.ku.R.drawable.lg_btn_game_mode);
                }
                break;
        }
    }

    /**
     * Opening swaps the icon and plays the width animation. Closing hides the bar at once, with no
     * animation, and resets isLineBarShow before redrawing, so the line bar can never stay visible
     * under a collapsed action bar.
     */
    private void showActionBar() {

        if(isActionBarShow) {
            Glide.with(context).load(net.ku.ku.R.drawable.lg_svg_ic_btn_gamesetup_open).into(imgPlayViewGameSetup);
            expand(llPlayViewGameActionBar);
        }else {
            Glide.with(context).load(net.ku.ku.R.drawable.lg_svg_ic_btn_gamesetup_off).into(imgPlayViewGameSetup);
            llPlayViewGameActionBar.setVisibility(View.GONE);
            imgPlayViewLine.setBackgroundResource(net.ku.ku.R.drawable.lg_btn_title_background);

            isLineBarShow = false;
            showLineBar();
        }



    }

    /**
     * The divider vPlayViewLine always follows the line bar's visibility, and the line icon's
     * background marks which state is active.
     */
    private void showLineBar() {
        if(isLineBarShow){
            imgPlayViewLine.setBackgroundResource(net.ku.ku.R.drawable.lg_btn_rec_background);
            llPlayViewLineBar.setVisibility(View.VISIBLE);
            vPlayViewLine.setVisibility(View.VISIBLE);
        }else{
            imgPlayViewLine.setBackgroundResource(net.ku.ku.R.drawable.lg_btn_title_background);
            llPlayViewLineBar.setVisibility(View.GONE);
            vPlayViewLine.setVisibility(View.GONE);
        }
    }

    /**
     * Flips, then renders. Example: starting from true, the first click gives false, which shows
     * the title background, the other record icon and the close-video area. Clicking that close
     * area flips it back to true and hides the area again.
     */
    private void showRec() {
        isRecShow = !isRecShow;
        if(isRecShow){
            rlPlayViewRec.setBackgroundResource(net.ku.ku.R.drawable.lg_btn_rec_background);
            Glide.with(context).load(net.ku.ku.R.drawable.lg_svg_ic_btn_rec).into(imgPlayViewRec);
            rlPlayViewCloseVideo.setVisibility(View.GONE);

        } else{
            rlPlayViewRec.setBackgroundResource(net.ku.ku.R.drawable.lg_btn_title_background);
            Glide.with(context).load(net.ku.ku.R.drawable.lg_svg_ic_btn_recn).into(imgPlayViewRec);
            rlPlayViewCloseVideo.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Measures the view's natural width, shrinks it to 1 px, makes it visible, then widens it
     * linearly over 300 ms. Example: with targetWidth 600, at interpolatedTime 0.5 the width is
     * 300. The last frame sets MATCH_PARENT instead of the measured number.
     */
    private void expand(final View v) {

        v.measure(android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
        final int targetWidth = v.getMeasuredWidth();

        // Collapsed before it becomes visible, so the bar does not flash at full width before the
        // first animation frame.
        v.getLayoutParams().width = 1;
        v.setVisibility(View.VISIBLE);
        Animation a = new Animation() {

            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                v.getLayoutParams().width = interpolatedTime == 1
                        ? LinearLayout.LayoutParams.MATCH_PARENT
                        : (int) (targetWidth * interpolatedTime);
                // requestLayout is needed on every frame, because changing the LayoutParams width
                // alone does not re-lay the view out.
                v.requestLayout();
            }

            @Override
            public boolean willChangeBounds() {
                // Tells the framework that this animation changes layout bounds, not only how the
                // view is drawn.
                return true;
            }
        };

        a.setInterpolator(new LinearInterpolator());
        a.setDuration(300);
        v.startAnimation(a);
    }

    /**
     * Callbacks into the host screen; in this class only showChat is invoked.
     */
    public interface OnClickListener{
        void changeMode();
        void changeOdds();
        void showChat();

    }

}
