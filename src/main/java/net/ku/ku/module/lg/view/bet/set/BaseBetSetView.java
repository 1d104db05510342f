/*
 * Holds the bet areas of one betting layout and applies bulk changes to them. Undo, repeat, double
 * repeat and clear adjust each area's amount, and lock and unlock enable or disable the areas.
 * Subclasses fill lgItemViewBetTypeList in their constructors. Each action in a passed list is
 * matched to an area by its bType and kType pair, and each area's amount display is refreshed
 * after all of its matching actions have been applied.
 */
package net.ku.ku.module.lg.view.bet.set;

import java.util.ArrayList;
import java.util.List;

import net.ku.ku.module.lg.view.bet.LGBetAction;

/**
 * LG 百家樂下注區(不同局不同UI) -> Base
 */
public class BaseBetSetView {
    /**
     * Filled by subclass constructors. Each bType and kType pair should be unique within the list,
     * because an action changes every area that carries its pair.
     */
    public List<LGItemViewBetType> lgItemViewBetTypeList = new ArrayList<>();

    /**
     * 撤銷
     */
    public void undo(List<LGBetAction> undoLGBetActionList) {
        //依據undoLGBetActionList內容更新view
        for (LGItemViewBetType lgItemViewBetType : lgItemViewBetTypeList) {
            for (LGBetAction lgBetAction : undoLGBetActionList) {
                int bType = lgBetAction.getbType();
                int kType = lgBetAction.getkType();
                if (lgItemViewBetType.getBType() == bType && lgItemViewBetType.getKType() == kType) {
                    // Subtracts only while the area holds a positive amount. Several matching
                    // actions are taken off in turn, so 300 with actions of 100 and 50 ends at
                    // 150.
                    if (lgItemViewBetType.getNowBetAmount() > 0) {
                        lgItemViewBetType.setBetAmount(lgItemViewBetType.getNowBetAmount() - lgBetAction.getAmount());
                    }
                }
            }
            //刷新各區下注金額顯示
            lgItemViewBetType.refreshAmountStatus();
        }
    }

    /**
     * 重複
     */
    public void repeat(List<LGBetAction> repeatLGBetActionList) {
        //依據repeatLGBetActionList內容更新view
        for (LGItemViewBetType lgItemViewBetType : lgItemViewBetTypeList) {
            for (LGBetAction lgBetAction : repeatLGBetActionList) {
                int bType = lgBetAction.getbType();
                int kType = lgBetAction.getkType();
                if (lgItemViewBetType.getBType() == bType && lgItemViewBetType.getKType() == kType) {
                    // Overwrites rather than adds, so when several actions match, the last one in
                    // the list sets the amount.
                    lgItemViewBetType.setBetAmount(lgBetAction.getAmount());
                }
            }
            //刷新各區下注金額顯示
            lgItemViewBetType.refreshAmountStatus();
        }
    }

    /**
     * 加倍重複
     */
    public void doubleRepeat(List<LGBetAction> doubleRepeatLGBetActionList) {
        //依據doubleRepeatLGBetActionList內容更新view
        for (LGItemViewBetType lgItemViewBetType : lgItemViewBetTypeList) {
            for (LGBetAction lgBetAction : doubleRepeatLGBetActionList) {
                int bType = lgBetAction.getbType();
                int kType = lgBetAction.getkType();
                if (lgItemViewBetType.getBType() == bType && lgItemViewBetType.getKType() == kType) {
                    // Adds to the amount already placed: 200 plus an action of 200 gives 400.
                    lgItemViewBetType.setBetAmount(lgItemViewBetType.getNowBetAmount() + lgBetAction.getAmount());
                }
            }
            //刷新各區下注金額顯示
            lgItemViewBetType.refreshAmountStatus();
        }
    }

    /**
     * 清除
     */
    public void clear() {
        for (LGItemViewBetType lgItemViewBetType : lgItemViewBetTypeList) {
            // Setting zero hides the area's chip through refreshAmountStatus.
            lgItemViewBetType.setBetAmount(0L);
            //刷新各區下注金額顯示
            lgItemViewBetType.refreshAmountStatus();
        }
    }

    /**
     * 封盤
     */
    public void lock() {
        for (LGItemViewBetType lgItemViewBetType : lgItemViewBetTypeList) {
            //對所有下注區view封鎖
            lgItemViewBetType.lock();
        }
    }

    /**
     * 開盤
     */
    public void unlock() {
        for (LGItemViewBetType lgItemViewBetType : lgItemViewBetTypeList) {
            //對所有下注區view解鎖
            lgItemViewBetType.unlock();
        }
    }
}
