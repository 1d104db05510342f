/*
 * Renders a list of game results, one row per entry of a result list, in one of three row layouts.
 * changeDataList copies the result rows and a play-name list from an alliance response, keeps that
 * response, and refreshes the whole list. Each row's getViewType picks the holder class, and that
 * holder's bind fills its date, score and name views through shared helpers: the string whoWin
 * decides the winner, the two colouring methods colour scores and names, and setTeamName builds
 * the name text. The helpers read the context field, which is set only in
 * onAttachedToRecyclerView, so rows must not be bound before the adapter is attached. Type-1 rows
 * report clicks to the listener.
 */
package net.ku.ku.module.ts.adapter;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import net.ku.ku.AppApplication;
import net.ku.ku.R;
import net.ku.ku.module.ts.data.api.response.GetGameResultResp;
import net.ku.ku.module.ts.presenter.TSApi;
import net.ku.ku.module.ts.util.TSGetResourcesUtil;
import net.ku.ku.module.ts.value.TSLanguageCode;

/**
 * 赛果内容列表
 */
public class TSGameResultContentAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

  /**
   * These view type values come from each row's getViewType. onCreateViewHolder and
   * onBindViewHolder switch on the same value, and both send unknown values to type 1, so the cast
   * in bind always matches the holder that was created.
   */
  public static final int GAME_RESULT_VIEW_TYPE1 = 1;
  public static final int GAME_RESULT_VIEW_TYPE2 = 2;
  public static final int GAME_RESULT_VIEW_TYPE3 = 3;
  /**
   * contentList has one entry per row, and getItemCount is its size. playList is a lookup table
   * from play id to play name, used by setTeamName and by the special-play branch of
   * ViewHolderType3.
   */
  private List<GetGameResultResp.ListGameResultInfo> contentList = new ArrayList<>();
  private List<GetGameResultResp.ListPlayInfos> playList = new ArrayList<>();
  private OnItemClickListener listener;
  /**
   * Both formatters are shared by every bind. changeDateFormat parses with oriSdf and formats with
   * tarSdf.
   */
  private SimpleDateFormat oriSdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
  private SimpleDateFormat tarSdf = new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA);
  /**
   * Holds the alliance passed to the latest changeDataList. Type-1 click handlers read this field
   * when the click happens, so they send whichever alliance is held at that time.
   */
  private GetGameResultResp.ListGameResultAllianceInfo info;
  private Context context;

  /**
   * The listener is used only by the click handler that ViewHolderType1.bind installs.
   */
  TSGameResultContentAdapter(OnItemClickListener listener) {

    this.listener = listener;
  }

  /**
   * 修改 data list
   *
   * @param dataList 資料清單
   */
  public void changeDataList(GetGameResultResp.ListGameResultAllianceInfo dataList) {

    // A null content or play list leaves the matching list as it was, so the old rows stay. info
    // is still replaced below, so the old rows can end up paired with the new alliance.
    if (dataList.getContentList() != null) {
      this.contentList.clear();
      this.contentList.addAll(dataList.getContentList());
    }
    if (dataList.getPlayList() != null) {
      this.playList.clear();
      this.playList.addAll(dataList.getPlayList());
    }
    info = dataList;
    // Every visible row is rebound, which runs each holder's bind again with the new lists.
    notifyDataSetChanged();
  }

  @Override
  public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {

    super.onAttachedToRecyclerView(recyclerView);
    // This is the only place context is set. Until attachment it is null, and every helper that
    // reads colours or strings depends on it.
    context = recyclerView.getContext();
  }

  @NonNull
  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

    // The layout id must provide the view ids that the matching holder looks up, including the
    // names built at runtime in bind.
    switch (viewType) {
      case GAME_RESULT_VIEW_TYPE1:
        View view1 = LayoutInflater.from(parent.getContext())
            .inflate(R.layout.ts_itemview_game_result_content_type_1, parent, false);
        return new ViewHolderType1(view1);
      case GAME_RESULT_VIEW_TYPE2:
        View view2 = LayoutInflater.from(parent.getContext())
            .inflate(R.layout.ts_itemview_game_result_content_type_2, parent, false);
        return new ViewHolderType2(view2);
      case GAME_RESULT_VIEW_TYPE3:
        View view3 = LayoutInflater.from(parent.getContext())
            .inflate(R.layout.ts_itemview_game_result_content_type_3, parent, false);
        return new ViewHolderType3(view3);
      default:
        View defaultView = LayoutInflater.from(parent.getContext())
            .inflate(R.layout.ts_itemview_game_result_content_type_1, parent, false);
        return new ViewHolderType1(defaultView);
    }
  }

  @Override
  public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

    // getViewType is read again here, not taken from holder.getItemViewType. The cast is still
    // correct as long as a row's type does not change between create and bind.
    switch (contentList.get(position).getViewType()) {
      case GAME_RESULT_VIEW_TYPE1:
        ((ViewHolderType1) holder).bind(contentList.get(position));
        break;
      case GAME_RESULT_VIEW_TYPE2:
        ((ViewHolderType2) holder).bind(contentList.get(position));
        break;
      case GAME_RESULT_VIEW_TYPE3:
        ((ViewHolderType3) holder).bind(contentList.get(position));
        break;
      default:
        ((ViewHolderType1) holder).bind(contentList.get(position));
        break;
    }
  }

  @Override
  public int getItemViewType(int position) {

    return contentList.get(position).getViewType();
  }

  @Override
  public int getItemCount() {

    return contentList.size();
  }

  /**
   * 轉換日期格式 yyyy-MM-dd HH:mm:ss >> MM-dd HH:mm
   */
  private String changeDateFormat(String date) {

    // Parses a value in the form yyyy-MM-dd HH:mm:ss and reformats it as MM-dd HH:mm, dropping the
    // year and the seconds. If parsing fails, the input string is returned unchanged and shown as
    // it is.
    try {
      Date d = oriSdf.parse(date);
      date = tarSdf.format(d);
    } catch (ParseException e) {
      e.printStackTrace();
    }
    return date;
  }

  /**
   * 判斷輸贏 A / B / X / 待定
   */
  private String whoWin(String teamAScore, String teamBScore) {

    // Both scores are parsed as ints. The larger one gives "A" or "B". Equal scores give "待定" only
    // when both are -2, otherwise "X". Examples: ("3","1") gives A, ("1","1") gives X, ("-2","-2")
    // gives 待定, and ("-2","0") gives B because the comparison runs first. Null or non-numeric
    // input makes parseInt throw, and the catch returns X.
    try {
      if (Integer.parseInt(teamAScore) > Integer.parseInt(teamBScore)) {
        return "A";
      } else if (Integer.parseInt(teamAScore) < Integer.parseInt(teamBScore)) {
        return "B";
      } else if (Integer.parseInt(teamAScore) == -2
          || Integer.parseInt(teamBScore) == -2) {
        return "待定";
      } else {
        return "X";
      }
    } catch (Exception e) {
      return "X";
    }
  }

  /**
   * 設置顏色
   */
  private void whoWin(TextView teamA, TextView teamB, int teamColor, String winner) {

    // Colours score views. The winner gets teamColor and the loser black. For 待定, both texts are
    // replaced with the pending string and both views get teamColor. Binds call this after setting
    // the score text, so the pending text overwrites the raw -2 scores.
    switch (winner) {
      case "A":
        teamA.setTextColor(ContextCompat.getColor(context, teamColor));
        teamB.setTextColor(ContextCompat.getColor(context, R.color.colorBlack));
        break;
      case "B":
        teamA.setTextColor(ContextCompat.getColor(context, R.color.colorBlack));
        teamB.setTextColor(ContextCompat.getColor(context, teamColor));
        break;
      case "待定":
        teamA.setText(context.getString(R.string.ts_multi_record_score_dd));
        teamB.setText(context.getString(R.string.ts_multi_record_score_dd));
        teamA.setTextColor(ContextCompat.getColor(context, teamColor));
        teamB.setTextColor(ContextCompat.getColor(context, teamColor));
        break;
      default:
        teamA.setTextColor(ContextCompat.getColor(context, R.color.colorBlack));
        teamB.setTextColor(ContextCompat.getColor(context, R.color.colorBlack));
        break;
    }
  }

  /**
   * 設置贏家隊伍顏色
   */
  private void whichTeamWin(TextView teamA, TextView teamB, int teamColor, String winner) {

    // Colours name views. Unlike the score overload, a pending result leaves both names black and
    // does not change their text.
    switch (winner) {
      case "A":
        teamA.setTextColor(ContextCompat.getColor(context, teamColor));
        teamB.setTextColor(ContextCompat.getColor(context, R.color.colorBlack));
        break;
      case "B":
        teamA.setTextColor(ContextCompat.getColor(context, R.color.colorBlack));
        teamB.setTextColor(ContextCompat.getColor(context, teamColor));
        break;
      case "待定":
        teamA.setTextColor(ContextCompat.getColor(context, R.color.colorBlack));
        teamB.setTextColor(ContextCompat.getColor(context, R.color.colorBlack));
        break;
      default:
        teamA.setTextColor(ContextCompat.getColor(context, R.color.colorBlack));
        teamB.setTextColor(ContextCompat.getColor(context, R.color.colorBlack));
        break;
    }
  }

  /**
   * 設置隊伍名稱
   *
   * @param teamA teamA 的名字
   * @param teamB teamB 的名字
   */
  private void setTeamName(TextView teamA, TextView teamB, GetGameResultResp.ListGameResultInfo info) {

    // Starts from the raw team names. For each play whose id equals playtmid1 or playtmid2, the
    // play name is appended to team A or team B. Vietnamese uses spaced joins: "Alpha" with "Over"
    // gives "Alpha - Over", and with "(1H)" gives "Alpha (1H)". Other languages give "Alpha-Over"
    // and "Alpha(1H)".
    String teamAName = info.getTeamA();
    String teamBName = info.getTeamB();
    for (GetGameResultResp.ListPlayInfos play : playList) {
      // The language is checked again on each play, and TSApi.lanageCode must be non-null here.
      if (TSLanguageCode.VI.toString().equals(TSApi.lanageCode.toLowerCase())) {
        if (play.getS_playid().equals(info.getS_f_playtmid1())) {
          if (play.getS_playName().startsWith("(")) {
            teamAName += " " + play.getS_playName();
          } else {
            teamAName += " - " + play.getS_playName();
          }
        }
        if (play.getS_playid().equals(info.getS_f_playtmid2())) {
          if (play.getS_playName().startsWith("(")) {
            teamBName += " " + play.getS_playName();
          } else {
            teamBName += " - " + play.getS_playName();
          }
        }
      } else {
        if (play.getS_playid().equals(info.getS_f_playtmid1())) {
          if (play.getS_playName().startsWith("(")) {
            teamAName += play.getS_playName();
          } else {
            teamAName += "-" + play.getS_playName();
          }
        }
        if (play.getS_playid().equals(info.getS_f_playtmid2())) {
          if (play.getS_playName().startsWith("(")) {
            teamBName += play.getS_playName();
          } else {
            teamBName += "-" + play.getS_playName();
          }
        }
      }

      // 特殊玩法
      if (info.getS_f_rrf0() != null && (info.getS_f_rrf0().equals("-1") || info.getS_f_rrf0()
          .equals("-2"))) {
        if (play.getS_playid().equals(info.getS_f_playtmid1())) {
          teamAName = info.getTeamA();
        }
        if (play.getS_playid().equals(info.getS_f_playtmid2())) {
          teamBName = checkSpecialPlay(play.getS_playName());
        }
      }
    }

    // The same builders are handed to checkCountry along with the views. The neutral suffix below
    // is appended to team A's builder afterwards and set on teamA again.
    SpannableStringBuilder aTeamSpanbale = new SpannableStringBuilder(teamAName);
    SpannableStringBuilder bTeamSpanbale = new SpannableStringBuilder(teamBName);
    TSGetResourcesUtil.checkCountry(teamA, teamAName, aTeamSpanbale);
    TSGetResourcesUtil.checkCountry(teamB, teamBName, bTeamSpanbale);
    // 设置中立
    if (Integer.parseInt(getValue(info.getS_f_zc())) == 2) {
      SpannableString text = new SpannableString(
          context.getString(R.string.ts_multi_record_team_mid));
      text.setSpan(
          new ForegroundColorSpan(ContextCompat.getColor(context, R.color.color_F00)), 0,
          context.getString(R.string.ts_multi_record_team_mid).length(),
          Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
      aTeamSpanbale.append(text);
      teamA.setText(aTeamSpanbale);
    }
  }

  /**
   * 去掉特殊玩法文字
   */
  private String checkSpecialPlay(String playName) {
    // Strips only the first marker kind found, checked in the order shown, and removes every
    // occurrence of that marker. For example "X-是" becomes "X". A name with no marker comes back
    // unchanged.
    if (playName.contains("-是")) {
      playName = playName.replace("-是", "");
    } else if (playName.contains("-否")) {
      playName = playName.replace("-否", "");
    } else if (playName.contains("-有")) {
      playName = playName.replace("-有", "");
    } else if (playName.contains("-无")) {
      playName = playName.replace("-无", "");
    } else if (playName.contains("(YES)")) {
      playName = playName.replace("(YES)", "");
    } else if (playName.contains("(NO)")) {
      playName = playName.replace("(NO)", "");
    }
    return playName;
  }

  /**
   * 取得特殊'玩法的文字是放 A - B
   */
  private Pair<String, String> getSpecialPlay(String play) {
    // Picks a pair of result labels from the words the play name contains: the localized yes/no,
    // the localized exist/nix, or the literal "(YES)"/"(NO)". Otherwise it returns two empty
    // strings. ViewHolderType3 shows first for a team-A win pattern and second for any other case.
    Pair<String, String> pair;
    if (play.contains(context.getString(R.string.ts_multi_record_yes)) || play
        .contains(context.getString(R.string.ts_multi_record_no))) {
      pair = new Pair<>(context.getString(R.string.ts_multi_record_yes),
          context.getString(R.string.ts_multi_record_no));
    } else if (play.contains(context.getString(R.string.ts_multi_record_exist)) || play
        .contains(context.getString(R.string.ts_multi_record_nix))) {
      pair = new Pair<>(context.getString(R.string.ts_multi_record_exist),
          context.getString(R.string.ts_multi_record_nix));
    } else if (play.contains("(YES)") || play.contains("(NO)")) {
      pair = new Pair<>("(YES)", "(NO)");
    } else {
      pair = new Pair<>("", "");
    }
    return pair;
  }

  /**
   * 备注文字换行处理
   */
  public static String getRemarkString(String remark) {

    // The text is measured without its parentheses. When exactly four characters remain, a newline
    // is inserted before the third one, at the position of that character's first occurrence in
    // the original. "(ABCD)" becomes "(AB\nCD)", while "(ACCD)" becomes "(A\nCCD)" because the
    // first 'C' is found first. remark must be non-null.
    String remarkText = remark.replace("(", "").replace(")", "");
    SpannableStringBuilder builder = new SpannableStringBuilder(remark);
    //去掉括号后长度为4，在第3个字符前拼接换行
    if (remarkText.length() == 4) {
      builder.insert(remark.indexOf(remarkText.charAt(2)), "\n");
    }
    return builder.toString();
  }

  /**
   * 检测数据当前值
   */
  private String getValue(String str) {
    // Stands in "0" for missing values. Score fields then show "0", and a missing s_f_zc counts as
    // 0, which swaps the sides in every bind.
    if (str != null) {
      return str;
    } else {
      return "0";
    }
  }

  /**
   * Holder for a date, two names, two scores, and either a detail arrow or a remark.
   */
  public class ViewHolderType1 extends RecyclerView.ViewHolder {

    private TextView tvDate, tvTeamAName, tvTeamAScore, tvTeamBName, tvTeamBScore;
    private AppCompatImageView imgMore;
    private AppCompatTextView tvRemarks;
    private LinearLayout llMore;

    ViewHolderType1(View itemView) {
      super(itemView);
      // These lookups are only initial values. bind looks up the name and score views again each
      // time.
      tvDate = itemView.findViewById(R.id.tvDate);
      tvTeamAName = itemView.findViewById(R.id.tvTeamAName);
      tvTeamAScore = itemView.findViewById(R.id.tvTeamAScore);
      tvTeamBName = itemView.findViewById(R.id.tvTeamBName);
      tvTeamBScore = itemView.findViewById(R.id.tvTeamBScore);
      imgMore = itemView.findViewById(R.id.imgMore);
      llMore = itemView.findViewById(R.id.llMore);
      tvRemarks = itemView.findViewById(R.id.tvRemarks);
    }

    void bind(final GetGameResultResp.ListGameResultInfo content) {

      // When s_f_zc is 0 or missing, team A's data goes into the views whose ids say B, and the
      // other way round. The lookup is redone on every bind, so a recycled holder never keeps the
      // mapping from its previous row.
      String teamA = "A", teamB = "B";
      if (Integer.parseInt(getValue(content.getS_f_zc())) == 0) {
        teamA = "B";
        teamB = "A";
      }
      tvTeamAName = itemView.findViewById(AppApplication.getResourceId("tvTeam" + teamA + "Name",
          R.id.class));
      tvTeamAScore = itemView.findViewById(
          AppApplication.getResourceId("tvTeam" + teamA + "Score", R.id.class));
      tvTeamBName = itemView.findViewById(AppApplication.getResourceId("tvTeam" + teamB + "Name",
          R.id.class));
      tvTeamBScore = itemView.findViewById(
          AppApplication.getResourceId("tvTeam" + teamB + "Score", R.id.class));

      tvDate.setText(changeDateFormat(content.getS_f_gamedate()));
      tvTeamAScore.setText(getValue(content.getTaQc()));
      tvTeamBScore.setText(getValue(content.getTbQc()));
      // Score views use the red winner colour and name views the blue one. setTeamName runs after
      // both, so it sets the name text without changing those colours.
      whoWin(tvTeamAScore, tvTeamBScore, R.color.color_FF0000,
          whoWin(content.getTaQc(), content.getTbQc()));
      whichTeamWin(tvTeamAName, tvTeamBName, R.color.color_005ffc,
          whoWin(content.getTaQc(), content.getTbQc()));
      setTeamName(tvTeamAName, tvTeamBName, content);

      // jsMode "6" shows the remark in place of the detail arrow and removes the click handler.
      // Both branches set visibility and the listener, because holders are reused across rows with
      // different modes.
      if (content.getJsMode() != null && content.getJsMode().equals("6")) {
        llMore.setOnClickListener(null);
        imgMore.setVisibility(View.GONE);
        tvRemarks.setVisibility(View.VISIBLE);
        tvRemarks.setText(getRemarkString(content.getS_f_bz()));
      } else {
        llMore.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View view) {

            // Sends this row together with the adapter's current alliance, read at click time.
            listener.showDetail(content, info);
          }
        });
        imgMore.setVisibility(View.VISIBLE);
        tvRemarks.setVisibility(View.GONE);
      }
    }
  }

  /**
   * Holder like type 1 but without the detail arrow. It always shows the remark and has no click
   * handling.
   */
  public class ViewHolderType2 extends RecyclerView.ViewHolder {

    private TextView tvDate, tvTeamAName, tvTeamAScore, tvTeamBName, tvTeamBScore;
    private AppCompatTextView tvRemarks;

    ViewHolderType2(View itemView) {
      super(itemView);
      tvDate = itemView.findViewById(R.id.tvDate);
      tvTeamAName = itemView.findViewById(R.id.tvTeamAName);
      tvTeamAScore = itemView.findViewById(R.id.tvTeamAScore);
      tvTeamBName = itemView.findViewById(R.id.tvTeamBName);
      tvTeamBScore = itemView.findViewById(R.id.tvTeamBScore);
      tvRemarks = itemView.findViewById(R.id.tvRemarks);
    }

    /**
     * Uses the same side swap, score colouring and name building as type 1. The remark is set
     * before the scores and is always shown.
     */
    void bind(final GetGameResultResp.ListGameResultInfo content) {

      String teamA = "A", teamB = "B";
      if (Integer.parseInt(getValue(content.getS_f_zc())) == 0) {
        teamA = "B";
        teamB = "A";
      }
      tvTeamAName = itemView.findViewById(AppApplication.getResourceId("tvTeam" + teamA + "Name",
          R.id.class));
      tvTeamAScore = itemView.findViewById(
          AppApplication.getResourceId("tvTeam" + teamA + "Score", R.id.class));
      tvTeamBName = itemView.findViewById(AppApplication.getResourceId("tvTeam" + teamB + "Name",
          R.id.class));
      tvTeamBScore = itemView.findViewById(
          AppApplication.getResourceId("tvTeam" + teamB + "Score", R.id.class));

      tvDate.setText(changeDateFormat(content.getS_f_gamedate()));
      tvRemarks.setText(getRemarkString(content.getS_f_bz()));
      tvTeamAScore.setText(getValue(content.getTaQc()));
      tvTeamBScore.setText(getValue(content.getTbQc()));
      whoWin(tvTeamAScore, tvTeamBScore, R.color.color_FF0000,
          whoWin(content.getTaQc(), content.getTbQc()));
      whichTeamWin(tvTeamAName, tvTeamBName, R.color.color_005ffc,
          whoWin(content.getTaQc(), content.getTbQc()));
      setTeamName(tvTeamAName, tvTeamBName, content);
    }
  }

  /**
   * 主要型別 : 独赢全场上下
   */
  public class ViewHolderType3 extends RecyclerView.ViewHolder {

    private TextView tvDate, tvTeamAName, tvTeamAScore, tvTeamATop, tvTeamABot, tvTeamBName,
        tvTeamBScore, tvTeamBTop, tvTeamBBot;
    private AppCompatTextView tvRemarks;
    private TextView tvTeamQc, tvTeamSbc, tvTeamXbc;

    ViewHolderType3(View itemView) {
      super(itemView);
      tvDate = itemView.findViewById(R.id.tvDate);
      tvTeamAName = itemView.findViewById(R.id.tvTeamAName);
      tvTeamAScore = itemView.findViewById(R.id.tvTeamAScore);
      tvTeamATop = itemView.findViewById(R.id.tvTeamATop);
      tvTeamABot = itemView.findViewById(R.id.tvTeamABot);
      tvTeamBName = itemView.findViewById(R.id.tvTeamBName);
      tvTeamBScore = itemView.findViewById(R.id.tvTeamBScore);
      tvTeamBTop = itemView.findViewById(R.id.tvTeamBTop);
      tvTeamBBot = itemView.findViewById(R.id.tvTeamBBot);
      tvRemarks = itemView.findViewById(R.id.tvRemarks);
      tvTeamQc = itemView.findViewById(R.id.tvTeamQc);
      tvTeamSbc = itemView.findViewById(R.id.tvTeamSbc);
      tvTeamXbc = itemView.findViewById(R.id.tvTeamXbc);
    }

    /**
     * Holder with three score columns per team: full time (Qc), first half (Sbc) and second half
     * (Xbc). It also has three result-label views used only for special plays.
     */
    void bind(GetGameResultResp.ListGameResultInfo content) {

      int team = Integer.parseInt(getValue(content.getS_f_zc()));
      String teamA = "A";
      String teamB = "B";
      if (team == 0) {
        teamA = "B";
        teamB = "A";
      }
      // jsMode "5" rotates the id suffixes. Full-time scores go into the Bot views, first-half
      // scores into the Score views, and second-half scores into the Top views. Other modes keep
      // Score, Top and Bot.
      String mode = "Score", topA = "Top", botA = "Bot";
      if (content.getJsMode() != null && content.getJsMode().equals("5")) {
        mode = "Bot";
        topA = "Score";
        botA = "Top";
      }
      tvTeamAName = itemView.findViewById(AppApplication.getResourceId("tvTeam" + teamA + "Name",
          R.id.class));
      tvTeamAScore = itemView.findViewById(
          AppApplication.getResourceId("tvTeam" + teamA + mode, R.id.class));
      tvTeamATop = itemView.findViewById(
          AppApplication.getResourceId("tvTeam" + teamA + topA, R.id.class));
      tvTeamABot = itemView.findViewById(
          AppApplication.getResourceId("tvTeam" + teamA + botA, R.id.class));
      tvTeamBName = itemView.findViewById(AppApplication.getResourceId("tvTeam" + teamB + "Name",
          R.id.class));
      tvTeamBScore = itemView.findViewById(
          AppApplication.getResourceId("tvTeam" + teamB + mode, R.id.class));
      tvTeamBTop = itemView.findViewById(
          AppApplication.getResourceId("tvTeam" + teamB + topA, R.id.class));
      tvTeamBBot = itemView.findViewById(
          AppApplication.getResourceId("tvTeam" + teamB + botA, R.id.class));

      tvDate.setText(changeDateFormat(content.getS_f_gamedate()));
      tvTeamAScore.setText(getValue(content.getTaQc()));
      tvTeamBScore.setText(getValue(content.getTbQc()));
      tvTeamATop.setText(getValue(content.getTaSbc()));
      tvTeamBTop.setText(getValue(content.getTbSbc()));
      tvTeamABot.setText(getValue(content.getTaXbc()));
      tvTeamBBot.setText(getValue(content.getTbXbc()));
      tvRemarks.setText(getRemarkString(content.getS_f_bz()));

      // The full-time winner colours the names and the full-time scores. The two halves are then
      // coloured separately, each by its own scores.
      whichTeamWin(tvTeamAName, tvTeamBName, R.color.color_005ffc,
          whoWin(content.getTaQc(), content.getTbQc()));
      whoWin(tvTeamAScore, tvTeamBScore, R.color.color_FF0000,
          whoWin(content.getTaQc(), content.getTbQc()));
      setTeamName(tvTeamAName, tvTeamBName, content);
      whoWin(tvTeamATop, tvTeamBTop, R.color.color_FF0000,
          whoWin(content.getTaSbc(), content.getTbSbc()));
      whoWin(tvTeamABot, tvTeamBBot, R.color.color_FF0000,
          whoWin(content.getTaXbc(), content.getTbXbc()));
      // 特殊玩法
      if (content.getS_f_rrf0() != null && (content.getS_f_rrf0().equals("-1") || content
          .getS_f_rrf0().equals("-2"))) {
        Pair<String, String> specialPlay = new Pair<>("", "");
        for (GetGameResultResp.ListPlayInfos play : playList) {
          if (play.getS_playid().equals(content.getS_f_playtmid2())) {
            specialPlay = getSpecialPlay(play.getS_playName());
          }
        }
        String qcValue, sbcValue, xbcValue;
        // Each period is decided the same way. Team A scoring "1" or "2" against "0" gives the
        // first label, either side empty gives "", and anything else gives the second. For example
        // taQc "1" and tbQc "0" with the localized yes/no pair shows the yes label.
        if ((content.getTaQc().equals("1") || content.getTaQc().equals("2")) && content.getTbQc().equals("0")) {
          qcValue = specialPlay.first;
        } else if (content.getTaQc().equals("") || content.getTbQc().equals("")) {
          qcValue = "";
        } else {
          qcValue = specialPlay.second;
        }

        if ((content.getTaSbc().equals("1") || content.getTaSbc().equals("2")) && content.getTbSbc().equals("0")) {
          sbcValue = specialPlay.first;
        } else if (content.getTaSbc().equals("") || content.getTbSbc().equals("")) {
          sbcValue = "";
        } else {
          sbcValue = specialPlay.second;
        }

        if ((content.getTaXbc().equals("1") || content.getTaXbc().equals("2")) && content.getTbXbc().equals("0")) {
          xbcValue = specialPlay.first;
        } else if (content.getTaXbc().equals("") || content.getTbXbc().equals("")) {
          xbcValue = "";
        } else {
          xbcValue = specialPlay.second;
        }
        // 隐藏多余的投注内容容器，独赢全场上下的'全场比分，上半场比分，下半场比分'
        tvTeamAScore.setVisibility(View.GONE);
        tvTeamBScore.setVisibility(View.GONE);
        tvTeamATop.setVisibility(View.GONE);
        tvTeamBTop.setVisibility(View.GONE);
        tvTeamABot.setVisibility(View.GONE);
        tvTeamBBot.setVisibility(View.GONE);

        tvTeamQc.setVisibility(View.VISIBLE);
        tvTeamSbc.setVisibility(View.VISIBLE);
        tvTeamXbc.setVisibility(View.VISIBLE);

        tvTeamQc.setText(qcValue);
        // Each label is red when it equals the localized yes or exist word and black otherwise, so
        // the literal "(YES)" label stays black.
        tvTeamQc.setTextColor(
            (qcValue.equals(context.getString(R.string.ts_multi_record_yes)) || qcValue
                .equals(context.getString(R.string.ts_multi_record_exist))) ? ContextCompat
                .getColor(context, R.color.color_FF0000)
                : ContextCompat.getColor(context, R.color.colorBlack));

        tvTeamSbc.setText(sbcValue);
        tvTeamSbc.setTextColor(
            (sbcValue.equals(context.getString(R.string.ts_multi_record_yes)) || sbcValue
                .equals(context.getString(R.string.ts_multi_record_exist))) ? ContextCompat
                .getColor(context, R.color.color_FF0000)
                : ContextCompat.getColor(context, R.color.colorBlack));

        tvTeamXbc.setText(xbcValue);
        tvTeamXbc.setTextColor(
            (xbcValue.equals(context.getString(R.string.ts_multi_record_yes)) || xbcValue
                .equals(context.getString(R.string.ts_multi_record_exist))) ? ContextCompat
                .getColor(context, R.color.color_FF0000)
                : ContextCompat.getColor(context, R.color.colorBlack));

        // These name colours override whichTeamWin. Team A is blue whenever the full-time label is
        // not empty, and team B is always black.
        tvTeamAName.setTextColor(qcValue.equals("") ? ContextCompat
            .getColor(context, R.color.colorBlack) : ContextCompat
            .getColor(context, R.color.color_005ffc));
        tvTeamBName.setTextColor(ContextCompat.getColor(context, R.color.colorBlack));

      } else {
        // 显示多余的投注内容容器
        tvTeamAScore.setVisibility(View.VISIBLE);
        tvTeamBScore.setVisibility(View.VISIBLE);
        tvTeamATop.setVisibility(View.VISIBLE);
        tvTeamBTop.setVisibility(View.VISIBLE);
        tvTeamABot.setVisibility(View.VISIBLE);
        tvTeamBBot.setVisibility(View.VISIBLE);

        // 隐藏独赢全场上下的'全场比分，上半场比分，下半场比分'
        tvTeamQc.setVisibility(View.GONE);
        tvTeamSbc.setVisibility(View.GONE);
        tvTeamXbc.setVisibility(View.GONE);
      }
    }
  }

  /**
   * Implemented by the host. It receives a clicked type-1 row along with the alliance the adapter
   * held at click time.
   */
  public interface OnItemClickListener {

    void showDetail(GetGameResultResp.ListGameResultInfo info, GetGameResultResp.ListGameResultAllianceInfo allianceInfo);
  }
}
