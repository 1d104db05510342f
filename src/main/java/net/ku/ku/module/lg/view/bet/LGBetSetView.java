/*
 * Drives a betting panel: five chip slots pick a stake, three bet-set pages (one shown at a time)
 * take taps, and each tap is stored as one undoable step in betActionList. Cancel, cancel-all,
 * repeat and double edit that step history and pass the same change to every set view, while
 * checkCanDoubleRepeat keeps the repeat/double button in line with it. Confirm locks the buttons
 * at once. After a delay the chips and pages lock, and the steps are merged per bet type, logged
 * as a bracketed string and kept in lastBetActionList for later repeat or double. A second delay
 * then unlocks everything and empties the table. The constructor must run setBetSetView and
 * setBetAmountButtonLists before the status updates, because those updates read the lists these
 * two create.
 */
package net.ku.ku.module.lg.view.bet;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.ku.ku.AppApplication;
import net.ku.ku.R;
import net.ku.ku.module.lg.view.bet.set.BaseBetSetView;
import net.ku.ku.module.lg.view.bet.set.LGItemViewBetType;
import net.ku.ku.module.lg.view.bet.set.LGViewBaccaratSet1;
import net.ku.ku.module.lg.view.bet.set.LGViewBaccaratSet2;
import net.ku.ku.module.lg.view.bet.set.LGViewBaccaratSet3;
import net.ku.ku.value.Constant;

/**
 * Bet Set 下注相關的 View
 */
public class LGBetSetView implements View.OnClickListener {

  /**
   * Chip values by slot. "0" marks an empty slot, which is hidden, and a trailing "k" is replaced
   * by "000" when the value is parsed. The constructor overwrites these defaults.
   */
  private String[] favoriteBetAmountArray = {"0", "0", "0", "0", "0"};
  /**
   * Text of the chosen chip, or "" when none is chosen. While it is empty, taps on bet types add
   * nothing.
   */
  private String nowSelectBetAmount = "";
  private List<View> betSetList;
  private List<BaseBetSetView> betSetViewList;
  /**
   * Undo history with the newest step last. Each inner list is one step: a single chip tap, or a
   * whole repeated or doubled submission. Cancel removes exactly one step.
   */
  private List<List<LGBetAction>> betActionList;
  /**
   * Merged totals of the last submission. It is null until the first submission, and repeat and
   * double reuse it.
   */
  private List<LGBetAction> lastBetActionList;
  /**
   * Index into betSetList of the one page shown; it must stay within 0 to size-1.
   */
  private int nowBetSetShowingIndex = 0;
  /**
   * Chooses whether confirm or cancel-all is shown. It also chooses whether the logged submission
   * lists each step or only the merged totals.
   */
  private boolean isUseConfirm = true;
  private Context context;

  // view
  private RelativeLayout rlFavoriteBetAmount1, rlFavoriteBetAmount2, rlFavoriteBetAmount3, rlFavoriteBetAmount4, rlFavoriteBetAmount5;
  private RelativeLayout rlSelectFavoriteBetAmount, rlNextBetSet, rlPreBetSet, rlSelectFavoriteBetAmountContent, rlSelectFavoriteBetAmountClose;
  private List<RelativeLayout> rlFavoriteBetAmountList;
  private LinearLayout linearBetSet, llBetSetCancelAll, llBetSetCancel, llBetSetDouble, llBetSetRepeat, llBetSetConfirm, llBetSetChangeTable;
  private TextView tvFavoriteBetAmount1, tvFavoriteBetAmount2, tvFavoriteBetAmount3, tvFavoriteBetAmount4, tvFavoriteBetAmount5;
  private List<TextView> tvFavoriteBetAmountList;
  private ImageView imgFavoriteBetAmount1, imgFavoriteBetAmount2, imgFavoriteBetAmount3, imgFavoriteBetAmount4, imgFavoriteBetAmount5;
  private List<ImageView> imgFavoriteBetAmountList;
  private RecyclerView rvBetAmount;
  private LGSelectBetAmountAdapter adapter;
  private Button btnSelectFavoriteBetAmountCommit;

  /**
   * Binds the views and registers this object as the click listener for every button. It then sets
   * the chip defaults and builds the pages, the chip lists and the first button states.
   */
  public LGBetSetView(Context c, View v) {
    context = c;
    favoriteBetAmountArray = new String[]{"10", "20", "30", "40", "10k"};
    linearBetSet = v.findViewById(R.id.linearBetSet);
    rlFavoriteBetAmount1 = v.findViewById(R.id.rlFavoriteBetAmount1);
    rlFavoriteBetAmount1.setOnClickListener(this);
    rlFavoriteBetAmount2 = v.findViewById(R.id.rlFavoriteBetAmount2);
    rlFavoriteBetAmount2.setOnClickListener(this);
    rlFavoriteBetAmount3 = v.findViewById(R.id.rlFavoriteBetAmount3);
    rlFavoriteBetAmount3.setOnClickListener(this);
    rlFavoriteBetAmount4 = v.findViewById(R.id.rlFavoriteBetAmount4);
    rlFavoriteBetAmount4.setOnClickListener(this);
    rlFavoriteBetAmount5 = v.findViewById(R.id.rlFavoriteBetAmount5);
    rlFavoriteBetAmount5.setOnClickListener(this);
    rlSelectFavoriteBetAmount = v.findViewById(R.id.rlSelectFavoriteBetAmount);
    rlSelectFavoriteBetAmount.setOnClickListener(this);
    imgFavoriteBetAmount1 = v.findViewById(R.id.imgFavoriteBetAmount1);
    imgFavoriteBetAmount2 = v.findViewById(R.id.imgFavoriteBetAmount2);
    imgFavoriteBetAmount3 = v.findViewById(R.id.imgFavoriteBetAmount3);
    imgFavoriteBetAmount4 = v.findViewById(R.id.imgFavoriteBetAmount4);
    imgFavoriteBetAmount5 = v.findViewById(R.id.imgFavoriteBetAmount5);
    tvFavoriteBetAmount1 = v.findViewById(R.id.tvFavoriteBetAmount1);
    tvFavoriteBetAmount2 = v.findViewById(R.id.tvFavoriteBetAmount2);
    tvFavoriteBetAmount3 = v.findViewById(R.id.tvFavoriteBetAmount3);
    tvFavoriteBetAmount4 = v.findViewById(R.id.tvFavoriteBetAmount4);
    tvFavoriteBetAmount5 = v.findViewById(R.id.tvFavoriteBetAmount5);
    llBetSetCancelAll = v.findViewById(R.id.llBetSetCancelAll);
    llBetSetCancelAll.setOnClickListener(this);
    llBetSetCancel = v.findViewById(R.id.llBetSetCancel);
    llBetSetCancel.setOnClickListener(this);
    llBetSetDouble = v.findViewById(R.id.llBetSetDouble);
    llBetSetDouble.setOnClickListener(this);
    llBetSetRepeat = v.findViewById(R.id.llBetSetRepeat);
    llBetSetRepeat.setOnClickListener(this);
    llBetSetConfirm = v.findViewById(R.id.llBetSetConfirm);
    llBetSetConfirm.setOnClickListener(this);
    llBetSetChangeTable = v.findViewById(R.id.llBetSetChangeTable);
    llBetSetChangeTable.setOnClickListener(this);
    rlNextBetSet = v.findViewById(R.id.rlNextBetSet);
    rlNextBetSet.setOnClickListener(this);
    rlPreBetSet = v.findViewById(R.id.rlPreBetSet);
    rlPreBetSet.setOnClickListener(this);
    rlSelectFavoriteBetAmountContent = v.findViewById(R.id.rlSelectFavoriteBetAmountContent);
    rlSelectFavoriteBetAmountClose = v.findViewById(R.id.rlSelectFavoriteBetAmountClose);
    rlSelectFavoriteBetAmountClose.setOnClickListener(this);
    rvBetAmount = v.findViewById(R.id.rvBetAmount);
    // Five columns, one for each chip slot.
    rvBetAmount.setLayoutManager(new GridLayoutManager(context, 5));
    // Picks made in the picker are read back from the adapter when the commit button is pressed.
    adapter = new LGSelectBetAmountAdapter(context, favoriteBetAmountArray, new LGSelectBetAmountAdapter.OnItemClickListener() {
      @Override
      public void onItemClick(String amount) {

      }
    });
    rvBetAmount.setAdapter(adapter);
    btnSelectFavoriteBetAmountCommit = v.findViewById(R.id.btnSelectFavoriteBetAmountCommit);
    btnSelectFavoriteBetAmountCommit.setOnClickListener(this);

    setBetSetView();
    setBetAmountButtonLists();
    updateBetAmountButtonStatus();
    checkCanDoubleRepeat();

    if (isUseConfirm) {//cancelAll改confirm
      llBetSetCancelAll.setVisibility(View.GONE);
      llBetSetConfirm.setVisibility(View.VISIBLE);
    } else {
      llBetSetCancelAll.setVisibility(View.VISIBLE);
      llBetSetConfirm.setVisibility(View.GONE);
    }
  }

  /**
   * set BetSet view
   */
  private void setBetSetView() {
    LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    betSetList = new ArrayList<>();
    betSetViewList = new ArrayList<>();
    betActionList = new ArrayList<>();

    // Shared by all three pages. When a chip is chosen, adds the chip's value to the tapped type's
    // current amount and records a one-action step. Example: chip "10k" becomes "10000", which
    // parses to 10000, so a type holding 500 goes to 10500.
    LGItemViewBetType.BetTypeOnClickListener betTypeListener = new LGItemViewBetType.BetTypeOnClickListener() {
      @Override
      public void onItemClick(LGItemViewBetType typeItem) {
        if (nowSelectBetAmount.length() > 0) {
          typeItem.setBetAmount(typeItem.getNowBetAmount() + Long.parseLong(nowSelectBetAmount.replace("k", "000")));
          List<LGBetAction> actions = new ArrayList<>();
          actions.add(new LGBetAction(typeItem.getKType(), typeItem.getBType(), Long.parseLong(nowSelectBetAmount.replace("k", "000"))));
          betActionList.add(actions);
          // A new step changes the newest entry in the history, which can lock the double button.
          checkCanDoubleRepeat();
        }
      }
    };

    // Each page is inflated without a parent and then added to linearBetSet. betSetList and
    // betSetViewList share index order, so page i belongs to set view i.
    View view0 = inflater.inflate(R.layout.lg_view_baccarat_set_1, null);
    View view1 = inflater.inflate(R.layout.lg_view_baccarat_set_2, null);
    View view2 = inflater.inflate(R.layout.lg_view_baccarat_set_3, null);
    linearBetSet.addView(view0);
    linearBetSet.addView(view1);
    linearBetSet.addView(view2);
    betSetList.add(view0);
    betSetList.add(view1);
    betSetList.add(view2);
    LGViewBaccaratSet1 betSetView0 = new LGViewBaccaratSet1(context, view0, betTypeListener);
    LGViewBaccaratSet2 betSetView1 = new LGViewBaccaratSet2(context, view1, betTypeListener);
    LGViewBaccaratSet3 betSetView2 = new LGViewBaccaratSet3(context, view2, betTypeListener);
    betSetViewList.add(betSetView0);
    betSetViewList.add(betSetView1);
    betSetViewList.add(betSetView2);
    // Shows only page 0 at start, since the index begins at 0.
    changeBetSetViewShowing();
  }

  /**
   * set betAmount buttons lists
   */
  private void setBetAmountButtonLists() {
    // Slots are added in order 1 to 5, so index i in each list matches favoriteBetAmountArray[i].
    rlFavoriteBetAmountList = new ArrayList<>();
    imgFavoriteBetAmountList = new ArrayList<>();
    tvFavoriteBetAmountList = new ArrayList<>();
    rlFavoriteBetAmountList.add(rlFavoriteBetAmount1);
    rlFavoriteBetAmountList.add(rlFavoriteBetAmount2);
    rlFavoriteBetAmountList.add(rlFavoriteBetAmount3);
    rlFavoriteBetAmountList.add(rlFavoriteBetAmount4);
    rlFavoriteBetAmountList.add(rlFavoriteBetAmount5);
    imgFavoriteBetAmountList.add(imgFavoriteBetAmount1);
    imgFavoriteBetAmountList.add(imgFavoriteBetAmount2);
    imgFavoriteBetAmountList.add(imgFavoriteBetAmount3);
    imgFavoriteBetAmountList.add(imgFavoriteBetAmount4);
    imgFavoriteBetAmountList.add(imgFavoriteBetAmount5);
    tvFavoriteBetAmountList.add(tvFavoriteBetAmount1);
    tvFavoriteBetAmountList.add(tvFavoriteBetAmount2);
    tvFavoriteBetAmountList.add(tvFavoriteBetAmount3);
    tvFavoriteBetAmountList.add(tvFavoriteBetAmount4);
    tvFavoriteBetAmountList.add(tvFavoriteBetAmount5);
  }

  /**
   * update betAmount button show, scale, background
   */
  private void updateBetAmountButtonStatus() {
    // For each slot with value "0", the slot is made INVISIBLE, which keeps its space. Other slots
    // get an upper-case label, shown as "10K" for "10k". The chosen slot gets full height and the
    // "up" image; every other slot gets 0.7 height and the "select" image. The image name is built
    // from the chip text, so a chosen "10k" gives "lg_icon_chip_up10k" and an unchosen "20" gives
    // "lg_icon_chip_select20".
    for (int i = 0; i < favoriteBetAmountArray.length; i++) {
      if (!favoriteBetAmountArray[i].equals("0")) {
        rlFavoriteBetAmountList.get(i).setVisibility(View.VISIBLE);
        tvFavoriteBetAmountList.get(i).setText(favoriteBetAmountArray[i].toUpperCase());
        String _btnDraw;
        if (favoriteBetAmountArray[i].equals(nowSelectBetAmount)) {
          _btnDraw = "lg_icon_chip_up" + favoriteBetAmountArray[i];
          tvFavoriteBetAmountList.get(i).setScaleY(1f);
        } else {
          _btnDraw = "lg_icon_chip_select" + favoriteBetAmountArray[i];
          tvFavoriteBetAmountList.get(i).setScaleY(0.7f);
        }
        int id = AppApplication.getResourceId(_btnDraw, R.drawable.class);
        imgFavoriteBetAmountList.get(i).setImageResource(id);
      } else {
        rlFavoriteBetAmountList.get(i).setVisibility(View.INVISIBLE);
      }
    }
  }

  /**
   * changeBetSetViewShowing
   */
  private void changeBetSetViewShowing() {
    // Hides every page, then shows the one at nowBetSetShowingIndex.
    for (View v : betSetList) {
      v.setVisibility(View.GONE);
    }
    betSetList.get(nowBetSetShowingIndex).setVisibility(View.VISIBLE);
  }

  /**
   * Hands the step to every set view's undo. The caller removes the step from the history
   * afterwards.
   */
  private void undoBetActions(List<LGBetAction> actions) {
    for (BaseBetSetView betSetView : betSetViewList) {
      betSetView.undo(actions);
    }
  }

  /**
   * Clears each set view and replays the last submission on it. It then resets the history to that
   * single step, so one cancel removes the whole repeat.
   */
  private void repeatBetActions() {
    for (BaseBetSetView betSetView : betSetViewList) {
      betSetView.clear();
      betSetView.repeat(lastBetActionList);
    }
    betActionList.clear();
    betActionList.add(lastBetActionList);
  }

  /**
   * Merges all steps into one list with one action per kType/bType pair, summing amounts in a map
   * keyed "kType_bType". Example: steps [(1,2,10)], [(1,2,20)] and [(1,3,10)] give one list
   * holding (1,2,30) and (1,3,10). Because a HashMap is used, the order of actions in the result
   * is not fixed.
   */
  private List<List<LGBetAction>> countBetActionsAmount() {
    Map<String, Long> countMap = new HashMap<>();
    for (List<LGBetAction> betActions : betActionList) {
      for (LGBetAction betAction : betActions) {
        String key = betAction.getkType() + "_" + betAction.getbType();
        if (countMap.containsKey(key)) {
          countMap.put(key, countMap.get(key) + betAction.getAmount());
        } else {
          countMap.put(key, betAction.getAmount());
        }
      }
    }
    List<LGBetAction> finalBetActions = new ArrayList<>();
    for (Map.Entry<String, Long> entry : countMap.entrySet()) {
      // Splits the key back into its two integer types.
      String[] types = entry.getKey().split("_");
      finalBetActions.add(new LGBetAction(Integer.parseInt(types[0]), Integer.parseInt(types[1]), entry.getValue()));
    }
    List<List<LGBetAction>> finalBetActionList = new ArrayList<>();
    finalBetActionList.add(finalBetActions);
    return finalBetActionList;
  }

  /**
   * submit betActionList
   */
  private void submitBetActions() {
    // An empty history submits nothing and leaves lastBetActionList unchanged.
    if (betActionList.size() > 0) {
      List<List<LGBetAction>> finalBetActionList = countBetActionsAmount();
      if (!isUseConfirm) {
        // Without confirm mode, the history itself is replaced by the merged totals, so the log
        // shows one step.
        betActionList = finalBetActionList;
      }
      // Joins the steps with commas and wraps the result once more. Example: steps [(1,2,10)] and
      // [(1,3,10)] give "[1,2,10],[1,3,10]", which becomes "[[1,2,10],[1,3,10]]".
      String submitStr = "";
      for (List<LGBetAction> betActions : betActionList) {
        if (submitStr.length() > 0) {
          submitStr += ",";
        }
        String actionStr = betActionStr(betActions);
        submitStr += actionStr;
      }
      submitStr = "[" + submitStr + "]";
      Constant.LOGGER.debug("submitBetActions: " + submitStr);
      // The merged totals become the source for repeat and double in both modes.
      lastBetActionList = finalBetActionList.get(0);
    }
  }

  /**
   * change betAction string
   */
  private String betActionStr(List<LGBetAction> betActionList) {
    // Renders each action as "[kType,bType,amount]" and joins them with commas; an empty list
    // gives "". checkCanDoubleRepeat also uses it to compare steps.
    String actionStr = "";
    for (LGBetAction betAction : betActionList) {
      if (actionStr.length() > 0) {
        actionStr += ",";
      }
      actionStr += "[" + betAction.getkType() + "," + betAction.getbType() + "," + betAction.getAmount() + "]";
    }
    return actionStr;
  }

  /**
   * check can double repeat
   */
  private void checkCanDoubleRepeat() {
    // This branch runs while double is shown. With an empty history it swaps back to repeat;
    // otherwise it decides whether double stays enabled.
    if (llBetSetDouble.getVisibility() == View.VISIBLE) {//nowDouble
      if (betActionList.size() == 0) {
        llBetSetRepeat.setVisibility(View.VISIBLE);
        llBetSetDouble.setVisibility(View.GONE);
        if (lastBetActionList == null || lastBetActionList.size() <= 0) {
          llBetSetRepeat.setEnabled(false);
          llBetSetRepeat.setBackgroundResource(R.drawable.lg_btn_bet_lock_background);
        } else {
          llBetSetRepeat.setEnabled(true);
          llBetSetRepeat.setBackgroundResource(R.drawable.lg_btn_bet_repeat_background);
        }
      } else {
        // Double stays enabled only while the newest step renders the same as the last submission,
        // as it does right after a repeat. A chip tap makes the newest step differ and locks
        // double until that tap is undone.
        String currentStr = betActionStr(betActionList.get(betActionList.size() - 1));
        String finalStr = betActionStr(lastBetActionList);
        if (currentStr.equals(finalStr)) {
          llBetSetDouble.setEnabled(true);
          llBetSetDouble.setBackgroundResource(R.drawable.lg_btn_bet_double_background);
        } else {
          llBetSetDouble.setEnabled(false);
          llBetSetDouble.setBackgroundResource(R.drawable.lg_btn_bet_lock_background);
        }
      }
    } else {
      // Repeat is shown, and enabled only when a previous submission exists. Double is reset to
      // enabled while hidden, so it is ready when repeat swaps it in.
      llBetSetRepeat.setVisibility(View.VISIBLE);
      llBetSetDouble.setVisibility(View.GONE);
      if (lastBetActionList == null || lastBetActionList.size() <= 0) {
        llBetSetRepeat.setEnabled(false);
        llBetSetRepeat.setBackgroundResource(R.drawable.lg_btn_bet_lock_background);
      } else {
        llBetSetRepeat.setEnabled(true);
        llBetSetRepeat.setBackgroundResource(R.drawable.lg_btn_bet_repeat_background);
      }
      llBetSetDouble.setEnabled(true);
      llBetSetDouble.setBackgroundResource(R.drawable.lg_btn_bet_double_background);
    }
  }

  /**
   * lockAllBetActions
   */
  private void lockAllBetActions() {
    // Disables every action button and gives it the lock background. Chips and pages are locked
    // later, in the delayed step.
    llBetSetConfirm.setBackgroundResource(R.drawable.lg_btn_bet_lock_background);
    llBetSetConfirm.setEnabled(false);
    llBetSetCancelAll.setBackgroundResource(R.drawable.lg_btn_bet_lock_background);
    llBetSetCancelAll.setEnabled(false);
    llBetSetCancel.setBackgroundResource(R.drawable.lg_btn_bet_lock_background);
    llBetSetCancel.setEnabled(false);
    llBetSetRepeat.setBackgroundResource(R.drawable.lg_btn_bet_lock_background);
    llBetSetRepeat.setEnabled(false);
    llBetSetDouble.setBackgroundResource(R.drawable.lg_btn_bet_lock_background);
    llBetSetDouble.setEnabled(false);
  }

  /**
   * unlockAllBetActions
   */
  private void unlockAllBetActions() {
    // Restores confirm, cancel-all and cancel. Repeat and double are left to checkCanDoubleRepeat,
    // because their state depends on the history.
    llBetSetConfirm.setBackgroundResource(R.drawable.lg_btn_bet_confirm_background);
    llBetSetConfirm.setEnabled(true);
    llBetSetCancelAll.setBackgroundResource(R.drawable.lg_btn_bet_cancel_all_background);
    llBetSetCancelAll.setEnabled(true);
    llBetSetCancel.setBackgroundResource(R.drawable.lg_btn_bet_cancel_background);
    llBetSetCancel.setEnabled(true);
    checkCanDoubleRepeat();
  }

  /**
   * lockBetAmounts
   */
  private void lockBetAmounts() {
    // Shrinks the label, shows the black chip image and disables each non-empty slot; empty slots
    // are already hidden.
    for (int i = 0; i < favoriteBetAmountArray.length; i++) {
      if (!favoriteBetAmountArray[i].equals("0")) {
        tvFavoriteBetAmountList.get(i).setScaleY(0.7f);
        imgFavoriteBetAmountList.get(i).setImageResource(R.drawable.lg_icon_chip_black);
        rlFavoriteBetAmountList.get(i).setEnabled(false);
      }
    }
    // After a second 5000 ms delay, buttons, chips and pages are unlocked and the table is
    // cleared. So a confirm takes about ten seconds from press to reset.
    new Handler().postDelayed(new Runnable() {
      @Override
      public void run() {
        unlockAllBetActions();
        unlockBetAmouns();
        unlockBetSetViews();
      }
    }, 5000);
  }

  /**
   * unlockBetAmouns
   */
  private void unlockBetAmouns() {
    // Redraws the chip images first, because lockBetAmounts replaced them with the black chip,
    // then re-enables every slot.
    updateBetAmountButtonStatus();
    for (RelativeLayout rl : rlFavoriteBetAmountList) {
      rl.setEnabled(true);
    }
  }

  /**
   * lockBetSetViews
   */
  private void lockBetSetViews() {
    for (BaseBetSetView betSetView : betSetViewList) {
      betSetView.lock();
    }
  }

  /**
   * unlockBetSetViews
   */
  private void unlockBetSetViews() {
    // After unlocking, clears the history and empties every page. lastBetActionList is kept.
    for (BaseBetSetView betSetView : betSetViewList) {
      betSetView.unlock();
    }
    betActionList.clear();
    for (BaseBetSetView betSetView : betSetViewList) {
      betSetView.clear();
    }
  }

  @Override
  public void onClick(View v) {
    // Chip slots 1 to 5 map to array indexes 0 to 4.
    switch (v.getId()) {
      case R.id.rlFavoriteBetAmount1:
        nowSelectBetAmount = favoriteBetAmountArray[0];
        updateBetAmountButtonStatus();
        break;
      case R.id.rlFavoriteBetAmount2:
        nowSelectBetAmount = favoriteBetAmountArray[1];
        updateBetAmountButtonStatus();
        break;
      case R.id.rlFavoriteBetAmount3:
        nowSelectBetAmount = favoriteBetAmountArray[2];
        updateBetAmountButtonStatus();
        break;
      case R.id.rlFavoriteBetAmount4:
        nowSelectBetAmount = favoriteBetAmountArray[3];
        updateBetAmountButtonStatus();
        break;
      case R.id.rlFavoriteBetAmount5:
        nowSelectBetAmount = favoriteBetAmountArray[4];
        updateBetAmountButtonStatus();
        break;
      case R.id.rlNextBetSet:
        // Wraps around: with three pages, next from index 2 goes to 0, and previous from 0 goes to
        // 2.
        if (++nowBetSetShowingIndex > betSetList.size() - 1) {
          nowBetSetShowingIndex = 0;
        }
        changeBetSetViewShowing();
        break;
      case R.id.rlPreBetSet:
        if (--nowBetSetShowingIndex < 0) {
          nowBetSetShowingIndex = betSetList.size() - 1;
        }
        changeBetSetViewShowing();
        break;
      case R.id.llBetSetCancelAll:
        // Drops every step and empties every page in one action.
        betActionList.clear();
        for (BaseBetSetView betSetView : betSetViewList) {
          betSetView.clear();
        }
        break;
      case R.id.llBetSetCancel:
        // Cancel does nothing on an empty history; otherwise it undoes and removes only the newest
        // step.
        if (betActionList.size() > 0) {
          List<LGBetAction> undoActions = betActionList.get(betActionList.size() - 1);
          undoBetActions(undoActions);
          betActionList.remove(betActionList.size() - 1);
          checkCanDoubleRepeat();
        }
        break;
      case R.id.llBetSetDouble:
        // Each page doubles from the last submission, and that submission is added as one more
        // step, so a later cancel undoes one doubling.
        for (BaseBetSetView betSetView : betSetViewList) {
          betSetView.doubleRepeat(lastBetActionList);
        }
        betActionList.add(lastBetActionList);
        break;
      case R.id.llBetSetRepeat:
        // Runs only when a previous submission exists. Replaces the table with it and swaps repeat
        // for an enabled double.
        if (lastBetActionList != null && lastBetActionList.size() > 0) {
          repeatBetActions();
          llBetSetRepeat.setVisibility(View.GONE);
          llBetSetDouble.setVisibility(View.VISIBLE);
          llBetSetDouble.setEnabled(true);
        }
        break;
      case R.id.llBetSetConfirm:
        // Confirm is ignored on an empty history. Otherwise the buttons lock at once, and after
        // 5000 ms the chips and pages lock and the bets are submitted.
        if (betActionList.size() > 0) {
          lockAllBetActions();
          new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
              lockBetAmounts();
              lockBetSetViews();
              submitBetActions();
            }
          }, 5000);
        }
        break;
      case R.id.rlSelectFavoriteBetAmount:
        // Loads the current chips into the picker before showing it, so the picker starts from
        // them.
        adapter.setNowSelectedBetAmountList(favoriteBetAmountArray);
        adapter.notifyDataSetChanged();
        rlSelectFavoriteBetAmountContent.setVisibility(View.VISIBLE);
        break;
      case R.id.rlSelectFavoriteBetAmountClose:
        rlSelectFavoriteBetAmountContent.setVisibility(View.GONE);
        break;
      case R.id.btnSelectFavoriteBetAmountCommit:
        // Takes the picker's array and redraws the slots, then clears the chip choice, since the
        // old value may no longer be in any slot.
        favoriteBetAmountArray = adapter.getNowSelectedBetAmountArray();
        updateBetAmountButtonStatus();
        nowSelectBetAmount = "";
        rlSelectFavoriteBetAmountContent.setVisibility(View.GONE);
        break;
    }
  }

}
