/*
 * Shows the detail header for one game, found by aid and gid, and keeps it in step with the shared
 * TSGamesDataCenter. The constructor builds two TSGameMoreMidTopView instances, one in the layout
 * and one floating, whose listeners pass date formatting and type changes to each other. It then
 * sets up the RecyclerView with the given adapter and calls updateGame. updateGame reads the
 * stored game, refreshes both mid views and styles the team names through convertTeamNameStr; in
 * ZD mode it hands off to setRollballStatus for the sport-specific status text and score box.
 * Scroll changes on the NestedScrollView feed the floating view, and loadingFinish reveals the
 * list, which starts hidden.
 */
package net.ku.ku.module.ts.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.ReplacementSpan;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

import net.ku.ku.R;
import net.ku.ku.module.ts.TSMainActivity;
import net.ku.ku.module.ts.adapter.RecycleGameMoreAdapter;
import net.ku.ku.module.ts.data.TSGameDetail;
import net.ku.ku.module.ts.data.TSGamesDataCenter;
import net.ku.ku.module.ts.data.TSGamesDataCenter.Mode;
import net.ku.ku.module.ts.util.TSScrollControlLayoutManager;
import net.ku.ku.module.ts.value.BallTyp;
import net.ku.ku.util.MxSharedPreferences;
import net.ku.ku.value.Key;

public class TSGameMoreView implements View.OnClickListener{

    /**
     * Parses the game's gd timestamp. SimpleDateFormat is not thread-safe, and all three instances
     * are reached only through changeDateFormat.
     */
    private SimpleDateFormat oriSdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.CHINA);
    /**
     * Two-line output: month-day, a line break, then hour:minute. changeDateFormat uses it when
     * isWeb is false.
     */
    private SimpleDateFormat tarSdf = new SimpleDateFormat("MM-dd\nHH:mm", Locale.CHINA);
    /**
     * Same fields as tarSdf on one line, chosen when isWeb is true.
     */
    private SimpleDateFormat tarSingleLineSdf = new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA);

    private Context context;
    private OnGameMoreClickListener clickListener;
    private AppCompatImageView imgTSBack;
    private LinearLayout llTSHeader;
    private TextView tsGameMoreTopTeamMaster, tsGameMoreTopTeamMasterPitcher, tsGameMoreTopTeamGuest, tsGameMoreTopTeamGuestPitcher;
    private RecyclerView tsRecycleViewMain;
    private TextView tvTsGameMoreTitleTime;
    private LinearLayout llTsGameMoreTitleScore;
    private TextView tvScoreLeft;
    private TextView tvScoreRight;
    /**
     * Every read of game data goes through getGameByGid(aid, gid), so each refresh shows whatever
     * copy the singleton holds at that moment.
     */
    private TSGamesDataCenter tsGamesDataCenter = TSGamesDataCenter.getInstance();
    /**
     * These fields are set only near the end of the constructor. The anonymous listeners above
     * capture the constructor parameters of the same names instead, so they do not depend on that
     * order.
     */
    private String aid, gid;
    /**
     * Floating copy of the mid section drawn over the scroll view; tsMidTop is the copy placed
     * inside the scrolling layout.
     */
    private TSGameMoreMidTopView tsFloatMidTop;
    private TSGameMoreMidTopView tsMidTop;

    public TSGameMoreView(View view, Context context, String aid, String gid, RecycleGameMoreAdapter adapter, OnGameMoreClickListener clickListener) {
        // A type picked on the floating view is pushed to tsMidTop so both copies show the same
        // type; changeFloatType has no effect for this copy.
        tsFloatMidTop = new TSGameMoreMidTopView(view.findViewById(R.id.tsLinearFloatMidTop), aid, gid, new TSGameMoreMidTopView.OnClickListener() {
            @Override
            public String changeDateFormat(String date, boolean isWeb) {
                return TSGameMoreView.this.changeDateFormat(date, isWeb);
            }

            @Override
            public void updateMidViewType(int typ) {
                tsMidTop.updateFloatMidTypeView(tsGamesDataCenter.getGameByGid(aid, gid), typ);
            }

            @Override
            public void changeFloatType() {
            }
        });

        // Listener for the in-layout copy; its callbacks steer the floating copy.
        tsMidTop = new TSGameMoreMidTopView(view.findViewById(R.id.tsLinearMidTop), aid, gid, new TSGameMoreMidTopView.OnClickListener() {
            @Override
            public String changeDateFormat(String date, boolean isWeb) {
                return TSGameMoreView.this.changeDateFormat(date, isWeb);
            }

            @Override
            public void updateMidViewType(int typ) {
                // When the TS_isScoreBoardFix preference is true, the floating view is shown with
                // the new type; otherwise only its type view is updated and its visibility is left
                // alone.
                if(MxSharedPreferences.getSpBoolean(context, Key.TS_isScoreBoardFix.toString()))
                    tsFloatMidTop.showFloatMidView(tsGamesDataCenter.getGameByGid(aid, gid), typ);
                else
                    tsFloatMidTop.updateFloatMidTypeView(tsGamesDataCenter.getGameByGid(aid, gid), typ);
            }

            @Override
            public void changeFloatType() {
                // Switching the float type on the in-layout copy makes the floating copy visible.
                tsFloatMidTop.setVisibility(View.VISIBLE);
            }
        });
        // Only the in-layout copy gets a touch listener; the floating copy is driven by scroll
        // events and the callbacks above.
        tsMidTop.setTouchListener();

        this.context = context;
        this.clickListener = clickListener;

        // The whole back row is clickable; onClick forwards it to clickListener.onBack.
        view.findViewById(R.id.llTSBack).setOnClickListener(this);
        imgTSBack = view.findViewById(R.id.imgTSBack);
        imgTSBack.setColorFilter(ContextCompat.getColor(context, R.color.color_AAAAAA));
        llTSHeader = view.findViewById(R.id.llTSHeader);
        tsGameMoreTopTeamMaster = view.findViewById(R.id.tsGameMoreTopTeamMaster);
        tsGameMoreTopTeamMasterPitcher = view.findViewById(R.id.tsGameMoreTopTeamMasterPitcher);
        tsGameMoreTopTeamGuest = view.findViewById(R.id.tsGameMoreTopTeamGuest);
        tsGameMoreTopTeamGuestPitcher = view.findViewById(R.id.tsGameMoreTopTeamGuestPitcher);
        tsRecycleViewMain = view.findViewById(R.id.tsRecycleViewMain);
        tvTsGameMoreTitleTime = view.findViewById(R.id.tvTsGameMoreTitleTime);
        llTsGameMoreTitleScore = view.findViewById(R.id.llTsGameMoreTitleScore);
        tvScoreLeft = view.findViewById(R.id.tvScoreLeft);
        tvScoreRight = view.findViewById(R.id.tvScoreRight);

        // The cast requires the context to be an Activity; any other Context throws
        // ClassCastException here.
        DisplayMetrics dm = new DisplayMetrics();
        ((Activity)context).getWindowManager().getDefaultDisplay().getMetrics(dm);
        int extra = dm.heightPixels;    // RecyclerView預先渲染螢幕高度*3
        TSScrollControlLayoutManager layoutManager = new TSScrollControlLayoutManager(context);
        layoutManager.setSmoothScrollbarEnabled(true);
        layoutManager.setAutoMeasureEnabled(true);
        // On a screen 1920 px tall, the layout manager lays out 5760 px beyond the visible area.
        layoutManager.setExtraLayoutSpace(extra*3);
        tsRecycleViewMain.setLayoutManager(layoutManager);
        // Nested scrolling is off so the outer NestedScrollView does all the scrolling, and its
        // listener below can track the floating header.
        tsRecycleViewMain.setHasFixedSize(true);
        tsRecycleViewMain.setNestedScrollingEnabled(false);
        // Keeps up to 10 off-screen item views ready to reuse without rebinding.
        tsRecycleViewMain.setItemViewCacheSize(10);

        tsRecycleViewMain.setAdapter(adapter);
        // Hidden until loadingFinish makes it visible.
        tsRecycleViewMain.setVisibility(View.GONE);

        NestedScrollView scrollView = view.findViewById(R.id.scrollView);
        scrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                // Passes the vertical delta, which is positive when content moves up. A scroll
                // from 300 to 340 passes 40.
                tsFloatMidTop.onScrolled(scrollY-oldScrollY, tsMidTop);
            }
        });

        // Gives the adapter references back to the list and to this view.
        adapter.setRecyclerView(tsRecycleViewMain);
        adapter.setTsGameMoreView(this);

        this.aid = aid;
        this.gid = gid;

        // First fill; it returns at once if the data center has no game for this aid and gid yet.
        updateGame();
    }

    /**
     * Safe to call repeatedly: every widget it touches is set again from fresh data, except the
     * pitcher lines, which are only ever shown.
     */
    public void updateGame() {
        TSGameDetail game = tsGamesDataCenter.getGameByGid(aid, gid);
        if (game == null)
            return;
        tsFloatMidTop.updateGame();
        tsMidTop.updateGame();

        SpannableString tta, ttb;
        // For zc 2, the ts_multi_record_team_mid text is appended to ta; convertTeamNameStr later
        // finds it and colours it red.
        if(game.getZc().intValue() == 2) {
            tta = new SpannableString(game.getTa() + context.getString(R.string.ts_multi_record_team_mid));
        } else {
            tta = new SpannableString(game.getTa());
        }
        ttb = new SpannableString(game.getTb());

        // For zc 1 or 2, rf3 0 highlights the master name and any other rf3 highlights the guest;
        // other zc values swap that choice. The other name is reset to black, so a later call
        // leaves no stale blue.
        if(game.getZc().intValue() == 1 || game.getZc().intValue() == 2) {
            if(game.getRf3().intValue() == 0) {
                tsGameMoreTopTeamMaster.setTextColor(ContextCompat.getColor(context, R.color.color_005ffc));
                tsGameMoreTopTeamGuest.setTextColor(ContextCompat.getColor(context, R.color.colorBlack));
            } else {
                tsGameMoreTopTeamGuest.setTextColor(ContextCompat.getColor(context, R.color.color_005ffc));
                tsGameMoreTopTeamMaster.setTextColor(ContextCompat.getColor(context, R.color.colorBlack));
            }
        } else {
            if(game.getRf3().intValue() == 0) {
                tsGameMoreTopTeamGuest.setTextColor(ContextCompat.getColor(context, R.color.color_005ffc));
                tsGameMoreTopTeamMaster.setTextColor(ContextCompat.getColor(context, R.color.colorBlack));
            } else {
                tsGameMoreTopTeamMaster.setTextColor(ContextCompat.getColor(context, R.color.color_005ffc));
                tsGameMoreTopTeamGuest.setTextColor(ContextCompat.getColor(context, R.color.colorBlack));
            }
        }

        // Scores stay 0 unless the mode is ZD and the sport is soccer-like; a 0 makes
        // convertTeamNameStr add no score badge.
        int scoreTeamA = 0;
        int scoreTeamB = 0;

        boolean isBaseBall = tsGamesDataCenter.getGameType().equals(BallTyp.Baseball.toString());
        if(isBaseBall) {
            if(game.getNc() != null && !game.getNc().isEmpty()) {
                // nc is split on the literal "||" (the pipes are regex-escaped), so "A||B" gives
                // two entries. The text is shown only when there are at least two entries and the
                // chosen one is non-empty; otherwise the view keeps its previous text and
                // visibility.
                String[] indexz = game.getNc().split("\\|\\|");
                if (indexz.length >= 2 && !indexz[TSMainActivity.INDEX_OF_MULTI_LAUNAGE].isEmpty()) {
                    tsGameMoreTopTeamMasterPitcher.setText(indexz[TSMainActivity.INDEX_OF_MULTI_LAUNAGE]);
                    tsGameMoreTopTeamMasterPitcher.setVisibility(View.VISIBLE);
                }
            }

            if(game.getNd() != null && !game.getNd().isEmpty()) {
                String[] indexd = game.getNd().split("\\|\\|");
                if (indexd.length >= 2 && !indexd[TSMainActivity.INDEX_OF_MULTI_LAUNAGE].isEmpty()) {
                    tsGameMoreTopTeamGuestPitcher.setText(indexd[TSMainActivity.INDEX_OF_MULTI_LAUNAGE]);
                    tsGameMoreTopTeamGuestPitcher.setVisibility(View.VISIBLE);
                }
            }
        }

        // ZD mode gets the pink header and live status text; every other mode shows the formatted
        // start time with the score box hidden.
        if (tsGamesDataCenter.getMode() == Mode.ZD){
            setRollballStatus(game);
            llTSHeader.setBackgroundColor(ContextCompat.getColor(context, R.color.color_ffeeee));

            if(tsGamesDataCenter.getGameType().equals(BallTyp.Soccer.toString()) ||
                    tsGamesDataCenter.getGameType().equals(BallTyp.ChampionsLeague.toString())||
                    tsGamesDataCenter.getGameType().equals(BallTyp.FiveBigLeague.toString()) ||
                    tsGamesDataCenter.getGameType().equals(BallTyp.WorldCup.toString())){
                // Only null and empty values are guarded; a non-numeric ra or rb makes
                // Integer.parseInt throw NumberFormatException.
                if (game.getRa() != null && game.getRa().length() > 0)
                    scoreTeamA = Integer.parseInt(game.getRa());
                if (game.getRb() != null && game.getRb().length() > 0)
                    scoreTeamB = Integer.parseInt(game.getRb());
            }
        }else {
            tvTsGameMoreTitleTime.setText(changeDateFormat(game.getGd(), false));
            tvTsGameMoreTitleTime.setTextColor(ContextCompat.getColor(context, R.color.color_777));
            llTsGameMoreTitleScore.setVisibility(View.GONE);
            llTSHeader.setBackgroundColor(ContextCompat.getColor(context, R.color.color_d5ebff));
        }

        tsGameMoreTopTeamMaster.setText(convertTeamNameStr(tta, scoreTeamA));
        tsGameMoreTopTeamGuest.setText(convertTeamNameStr(ttb, scoreTeamB));

        // Rebinds every list row. The posted runnable then runs after the pending layout pass, so
        // getCurrentTop reflects the new layout when the floating copy is placed.
        tsRecycleViewMain.getAdapter().notifyDataSetChanged();
        tsRecycleViewMain.post(new Runnable() {
            @Override
            public void run() {
                tsFloatMidTop.onScrolled(tsMidTop.getCurrentTop(), tsMidTop);
            }
        });
    }

    /**
     * First makes the time label visible and hides the score box, then picks the status text by
     * sport, then decides which fields, if any, fill the score box and reveal it again.
     */
    private void setRollballStatus(TSGameDetail game) {
        BallTyp ballType = BallTyp.getEnum(tsGamesDataCenter.getGameType());
        tvTsGameMoreTitleTime.setVisibility(View.VISIBLE);
        llTsGameMoreTitleScore.setVisibility(View.GONE);

        int cpi = 0;
        switch (ballType) {
            case Tennis:
                tsFloatMidTop.updateFloatMidTypeView(game);
                tsMidTop.updateFloatMidTypeView(game);

                break;
            case Baseball:
                tvTsGameMoreTitleTime.setTextColor(ContextCompat.getColor(context, R.color.color_FF0000));
                if (game.getGtg() != null){
                    cpi = Integer.parseInt(game.getGtg());
                    if(cpi > 0) {
                        // gtg counts half-innings. cpi 5 gives inning ceil(2.5) = 3 with remainder
                        // 1, shown with the up string; cpi 6 gives inning 3 with remainder 0,
                        // shown with the down string. A zero or negative count shows the rollball
                        // string.
                        int inning = (int) Math.ceil(cpi / 2.0);
                        int status = (cpi % 2);
                        tvTsGameMoreTitleTime.setText(inning + " " + ((status == 1) ? (context.getString(R.string.ts_game_detail_header_up)) : (context.getString(R.string.ts_game_detail_header_down))));
                    } else {
                        tvTsGameMoreTitleTime.setText(R.string.ts_game_detail_header_rollball);
                    }
                } else {
                    tvTsGameMoreTitleTime.setText(R.string.ts_game_detail_header_rollball);
                }

                break;
            case Soccer:
            case WorldCup:
            case FiveBigLeague:
            case ChampionsLeague:
                tsFloatMidTop.updateFloatMidTypeView(game);
                tsMidTop.updateFloatMidTypeView(game);

                tvTsGameMoreTitleTime.setTextColor(ContextCompat.getColor(context, R.color.color_FF0000));
                // A switch on a null String throws NullPointerException. A value outside "0" to
                // "3" leaves the label with whatever text it had before. gqsj is appended with an
                // apostrophe after it.
                String gtg=game.getGtg();               		//足球單式狀態
                switch (gtg){
                    case "0":
                        tvTsGameMoreTitleTime.setText(R.string.ts_game_detail_header_rollball);
                        break;
                    case "1":
                        tvTsGameMoreTitleTime.setText(context.getString(R.string.ts_game_detail_header_up)+ " " + game.getGqsj() + "'");        //上半場
                        break;
                    case "2":
                        tvTsGameMoreTitleTime.setText(context.getString(R.string.ts_game_detail_header_down)+ " " + game.getGqsj() + "'");    //下半場
                        break;
                    case "3":
                        tvTsGameMoreTitleTime.setText(R.string.ts_game_detail_header_zhongchang);    //中場，半場
                        break;
                }

                break;
            case Basketball:
            case WorldCupBasketBall:
                tsFloatMidTop.updateFloatMidTypeView(game);
                tsMidTop.updateFloatMidTypeView(game);

                // Known sta codes map to fixed labels, and any other non-empty code shows the
                // rollball string, all in red. A null or empty sta falls back to the grey start
                // time.
                if (game.getSta() != null){
                    if (!game.getSta().isEmpty()){
                        String timeText;
                        switch (game.getSta()){
                            case "1":
                                timeText=context.getString(R.string.ts_game_detail_header_zhongchang);	//中場
                                break;
                            case "2":
                                timeText=context.getString(R.string.ts_game_detail_header_zhongduan);	//中段
                                break;
                            case "11":
                                timeText="1H";														//上半場
                                break;
                            case "12":
                                timeText="2H";														//下半場
                                break;
                            case "21":
                                timeText="Q1";
                                break;
                            case "22":
                                timeText="Q2";
                                break;
                            case "23":
                                timeText="Q3";
                                break;
                            case "24":
                                timeText="Q4";
                                break;
                            default:
                                timeText=context.getString(R.string.ts_game_detail_header_rollball);
                                break;
                        }
                        tvTsGameMoreTitleTime.setTextColor(ContextCompat.getColor(context, R.color.color_FF0000));
                        tvTsGameMoreTitleTime.setText(timeText);
                    } else {
                        tvTsGameMoreTitleTime.setTextColor(ContextCompat.getColor(context, R.color.color_777));
                        tvTsGameMoreTitleTime.setText(changeDateFormat(game.getGd(), false));

                    }
                } else
                {
                    tvTsGameMoreTitleTime.setTextColor(ContextCompat.getColor(context, R.color.color_777));
                    tvTsGameMoreTitleTime.setText(changeDateFormat(game.getGd(), false));
                }

                break;
            // Sports without a live status format show the grey start time even in ZD mode.
            default:
                tvTsGameMoreTitleTime.setTextColor(ContextCompat.getColor(context, R.color.color_777));
                tvTsGameMoreTitleTime.setText(changeDateFormat(game.getGd(), false));
                break;
        }

        // Soccer-like games show the score box only when jzf is 1. The + "" turns zjzf and yjzf
        // into strings, a missing value becomes "0", and a negative value is shown as "0", so -1
        // displays as 0. fg 1 reddens the left score and fg 2 the right.
        if (game.getJzf().intValue() == 1 &&
                (tsGamesDataCenter.getGameType().equals(BallTyp.Soccer.toString()) ||
                        tsGamesDataCenter.getGameType().equals(BallTyp.WorldCup.toString()) ||
                        tsGamesDataCenter.getGameType().equals(BallTyp.FiveBigLeague.toString()) ||
                        tsGamesDataCenter.getGameType().equals(BallTyp.ChampionsLeague.toString()))){

            String tempZ = game.getZjzf() != null?game.getZjzf() + "":"0";
            String tempY = game.getYjzf() != null?game.getYjzf() + "":"0";
            String scoreZ = Integer.parseInt(tempZ) >= 0?tempZ:"0";
            String scoreY = Integer.parseInt(tempY) >= 0?tempY:"0";

            tvScoreLeft.setText(scoreZ);
            tvScoreRight.setText(scoreY);
            llTsGameMoreTitleScore.setVisibility(View.VISIBLE);
            tvScoreLeft.setTextColor(Color.BLACK);
            tvScoreRight.setTextColor(Color.BLACK);

            if (game.getFg()==1){
                tvScoreLeft.setTextColor(Color.RED);
            }else if (game.getFg() == 2){
                tvScoreRight.setTextColor(Color.RED);
            }

        } else if(tsGamesDataCenter.getGameType().equals(BallTyp.Baseball.toString())) {
            // For baseball, a null or empty value counts as "0". The higher side turns red and a
            // tie leaves both black, so 3 against 5 reddens the right score.
            String tempZ = game.getZjzf() != null && game.getZjzf().length() > 0?game.getZjzf():"0";
            String tempY = game.getYjzf() != null && game.getYjzf().length() > 0?game.getYjzf():"0";
            String scoreZ = Integer.parseInt(tempZ) >= 0?tempZ:"0";
            String scoreY = Integer.parseInt(tempY) >= 0?tempY:"0";

            tvScoreLeft.setText(scoreZ);
            tvScoreRight.setText(scoreY);
            llTsGameMoreTitleScore.setVisibility(View.VISIBLE);
            tvScoreLeft.setTextColor(Color.BLACK);
            tvScoreRight.setTextColor(Color.BLACK);

            if (Integer.parseInt(scoreZ) > Integer.parseInt(scoreY))
                tvScoreLeft.setTextColor(Color.RED);
            else if (Integer.parseInt(scoreZ) < Integer.parseInt(scoreY))
                tvScoreRight.setTextColor(Color.RED);

        } else {
            // Basketball needs both sca and scb present or the box is hidden. Other sports, and
            // soccer-like games with jzf other than 1, keep the box hidden as set at the top of
            // this method.
            if (tsGamesDataCenter.getGameType().equals(BallTyp.Basketball.toString()) ||
                    tsGamesDataCenter.getGameType().equals(BallTyp.WorldCupBasketBall.toString())) {
                if (game.getSca() != null && game.getSca().length() > 0 &&
                        game.getScb() != null && game.getScb().length() > 0) {
                    String tmpScoreLeft = game.getSca();
                    String tmpScoreRight = game.getScb();
                    String scoreLeft = Integer.parseInt(tmpScoreLeft) >= 0 ? tmpScoreLeft : "0";
                    String scoreRight = Integer.parseInt(tmpScoreRight) >= 0 ? tmpScoreRight : "0";
                    tvScoreLeft.setText(scoreLeft);
                    tvScoreRight.setText(scoreRight);
                    llTsGameMoreTitleScore.setVisibility(View.VISIBLE);
                    tvScoreLeft.setTextColor(Color.BLACK);
                    tvScoreRight.setTextColor(Color.BLACK);

                    if (Integer.parseInt(game.getSca()) > Integer.parseInt(game.getScb()))
                        tvScoreLeft.setTextColor(Color.RED);
                    else if (Integer.parseInt(game.getSca()) < Integer.parseInt(game.getScb()))
                        tvScoreRight.setTextColor(Color.RED);
                } else
                    llTsGameMoreTitleScore.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Only the back row registers this listener, but the id check keeps other views from
        // triggering onBack.
        if (v.getId() == R.id.llTSBack) {
            clickListener.onBack();
        }
    }

    /**
     * Posting the runnable makes it run on the list's message queue after the visibility change,
     * not inside this call.
     */
    public void loadingFinish(Runnable invokeUpdate) {
        tsRecycleViewMain.setVisibility(View.VISIBLE);
        tsRecycleViewMain.post(invokeUpdate);
    }

    /**
     * If parsing fails, the stack trace is printed and the input string is returned unchanged, so
     * raw text reaches the label instead of an exception.
     */
    private String changeDateFormat(String date, boolean isWeb) {
        try {
            date = isWeb?tarSingleLineSdf.format(oriSdf.parse(date)):tarSdf.format(oriSdf.parse(date));
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return date;
    }

    /**
     * Implemented by the host screen to handle the back row.
     */
    public interface OnGameMoreClickListener {
        void onBack();
    }

    /**
     * Adds spans directly to the passed SpannableString, then copies it into a new builder. The
     * multi-record marker gets a red span over the three characters from its start. Each [..] pair
     * gets grey text at 90% size: in "Team [A] [B]" the spans cover index ranges 5 to 7 and 9 to
     * 11, and the next search from 12 finds nothing, so the loop ends. If a "]" comes before the
     * first "[", as in "A]x[B]", the loop stops before styling anything.
     */
    private SpannableStringBuilder convertTeamNameStr(SpannableString mTeamName, int mScore) {
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
        String mTeamNameString = mTeamName.toString();
        int mMultiRecordTeamStartIndex = mTeamNameString.indexOf(context.getString(R.string.ts_multi_record_team_mid));
        if(mMultiRecordTeamStartIndex != -1) {
            mTeamName.setSpan(new ForegroundColorSpan(Color.RED), mMultiRecordTeamStartIndex, mMultiRecordTeamStartIndex + 3, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        int startIndex = mTeamNameString.indexOf("[", 0);
        int endIndex = mTeamNameString.indexOf("]", 0);
        while(startIndex != -1) {
            if (startIndex != -1 && endIndex != -1){
                if(startIndex > endIndex) {
                    break;
                }
                ForegroundColorSpan colorSpan = new ForegroundColorSpan(ContextCompat.getColor(context, R.color.color_777));
                mTeamName.setSpan(colorSpan, startIndex, endIndex+1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                RelativeSizeSpan sizeSpan = new RelativeSizeSpan(0.9f);
                mTeamName.setSpan(sizeSpan, startIndex, endIndex+1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                startIndex = mTeamNameString.indexOf("[", endIndex+1);
                endIndex = mTeamNameString.indexOf("]", endIndex+1);
            } else {
                break;
            }
        }
        spannableStringBuilder.append(mTeamName);
        // A positive score is padded with spaces, so 2 becomes " 2 ", and the badge span covers
        // exactly those appended characters.
        if(mScore > 0){
            String scoreStr = " " + mScore + " ";
            spannableStringBuilder.append(scoreStr);
            spannableStringBuilder.setSpan(new RoundedBackgroundSpan(context), spannableStringBuilder.length() - scoreStr.length(), spannableStringBuilder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return spannableStringBuilder;

    }

    /**
     * Replaces the drawing of its range with a red rounded rectangle and white text. It reports
     * the text's own width, so the badge takes up no extra horizontal room.
     */
    public class RoundedBackgroundSpan extends ReplacementSpan {
        /**
         * Used as raw pixels for both corner radii, with no density scaling.
         */
        private int CORNER_RADIUS = 8; // 背景圆角的大小，可以根据需要进行调整

        private int backgroundColor=0;
        private int textColor=0;

        public RoundedBackgroundSpan(Context mcontext) {
            // Colours are read once, when the span is created.
            backgroundColor =mcontext.getResources().getColor(R.color.color_FF0000);
            textColor=mcontext.getResources().getColor(R.color.white);
        }

        @Override
        public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
            // The rectangle runs the full line height from top to bottom. Its width is the
            // unrounded text width, while getSize reports the rounded width.
            RectF rect = new RectF(x, top, x + measureText(paint, text, start, end), bottom); // 创建一个圆角矩形
            paint.setColor(backgroundColor); // 设置背景颜色
            canvas.drawRoundRect(rect, CORNER_RADIUS, CORNER_RADIUS, paint); // 在 Canvas 上绘制圆角矩形
            // The background is drawn first so the text sits on top of it.
            paint.setColor(textColor); // 设置文字颜色
            canvas.drawText(text, start, end, x, y, paint); // 在 Canvas 上绘制文本
        }
        @Override
        public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
            return Math.round(paint.measureText(text, start, end)); // 返回文本的宽度作为整个 SpannableString 的宽度
        }
        private float measureText(Paint paint, CharSequence text, int start, int end) {
            return paint.measureText(text, start, end); // 返回文本的宽度
        }
    }

}
