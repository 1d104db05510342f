/*
 * Turns a stream of result codes into big-road cells on a RoadMapView grid and keeps a small cache
 * of the most recent lines. addBigRoad passes each winType to bigRoadMap, which derives the next
 * cell's position from the previous item (history) and from what the grid already holds. addItem
 * then stores that cell and pushes it into a five-slot line cache. Whenever a run turns right,
 * updateDrawLine recomputes the connecting line segments for the cells of the current run and
 * notifies the view. Calls must come in order, because each new item copies its run state from the
 * one before it.
 */
package net.ku.ku.module.lg.road;

import android.util.ArraySet;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.ku.ku.value.Constant;

public class BigRoadAdapter extends RoadMapView.RoadMapAdapter<BigRoadDataItem> {
    // 快取最近五線，line 從 -4 到 0 起算
    private final int cahceLineCount = 5;
    /**
     * Slot 4 holds the newest line and slot 0 the oldest; each list keeps only items whose group
     * is neither -1 nor 1.
     */
    private final List<BigRoadDataItem>[] lineStackNoGreenCache = new List[cahceLineCount];
    /**
     * Last item produced. It starts as a blank item with group -1, which bigRoadMap treats as the
     * very first draw.
     */
    private BigRoadDataItem history = new BigRoadDataItem();

    public BigRoadAdapter(RoadMapView view) {
        super(view);
        for (int i = 0; i < cahceLineCount; i++) {
            // Each list is wrapped so that single add, get and clear calls are serialized; the
            // initial capacity of 15 is only a sizing hint.
            lineStackNoGreenCache[i] = Collections.synchronizedList(new ArrayList<>(15));
        }
    }

    @Override
    RoadMapView.ItemView createView() {
        return new BigRoadItemView();
    }

    @Override
    public BigRoadDataItem item(int x, int y) {
        // An empty grid cell comes back as a blank item with group -1, so callers such as
        // bigRoadMap can test the group without null checks.
        BigRoadDataItem item = super.item(x, y);
        if (item == null) {
            item = new BigRoadDataItem();
        }
        return item;
    }

    /**
     * The grid is written before the cache. push2Cache reads item.pre, so the item must have been
     * built with the copy constructor.
     */
    void addItem(BigRoadDataItem item) {
        super.updateItem(item.x, item.y, item);
        push2Cache(item);
    }

    /**
     * A change of groupRecord against the previous item starts a new line. The loop rotates the
     * slots, so [A,B,C,D,E] becomes [B,C,D,E,A], and the recycled list A is cleared to serve as
     * the new newest line. Otherwise the item is appended to slot 4.
     */
    private synchronized void push2Cache(BigRoadDataItem item) {
        // Items built with the no-arg constructor have no predecessor; they are logged and leave
        // the cache untouched.
        if (item.pre == null) {
            Constant.LOGGER.warn("Item's pre item should not be null.");
            return;
        }
        if (item.groupRecord == item.pre.groupRecord) {
            if (-1 != item.group && 1 != item.group) {
                lineStackNoGreenCache[cahceLineCount - 1].add(item);
            }
        } else {
            for (int i = 0; i < cahceLineCount - 1; i++) {
                List<BigRoadDataItem> temp;
                temp = lineStackNoGreenCache[i];
                lineStackNoGreenCache[i] = lineStackNoGreenCache[i + 1];
                lineStackNoGreenCache[i + 1] = temp;
            }
            lineStackNoGreenCache[cahceLineCount - 1].clear();
            if (-1 != item.group && 1 != item.group) {
                lineStackNoGreenCache[cahceLineCount - 1].add(item);
            }
        }
    }

    public int getCacheLineLength(int line) {
        int index = line + cahceLineCount - 1;
        if (index < 0 || index >= cahceLineCount) {
            Constant.LOGGER.warn("Index wrong, please check if is in cache line size.");
            return 0;
        }
        return lineStackNoGreenCache[index].size();
    }

    /**
     * Uses the same line mapping; an out-of-range line returns a blank item. The item index is
     * passed straight to List.get, so it must be below getCacheLineLength(line).
     */
    public synchronized BigRoadDataItem getCacheLineItem(int line, int item) {
        int index = line + cahceLineCount - 1;
        if (index < 0 || index >= cahceLineCount) {
            Constant.LOGGER.warn("Index wrong, please check if is in cache line size.");
            return new BigRoadDataItem();
        }
        return lineStackNoGreenCache[index].get(item);
    }

    public BigRoadDataItem addBigRoad(int winType) {
        // history is replaced before addItem runs, so the next call chains from this item.
        addItem(history = bigRoadMap(this, history, winType));
        return history;
    }

    /**
     * Copies lastItem, applies the new group and groupRecord, then picks one of three cases. The
     * first draw keeps the copied position (0,0). A new column start scans row 0 for the first
     * free column. Otherwise the run continues downward, or turns right when blocked or at the
     * bottom row.
     */
    static BigRoadDataItem bigRoadMap(BigRoadAdapter adapter, BigRoadDataItem lastItem, int winType) {
        BigRoadDataItem newItem = new BigRoadDataItem(lastItem);

        int currentGroupType = BigRoadType.group(winType);
        // The first group-1 result after the start records the previous group as initGroup. The
        // first-draw branch below overwrites it anyway.
        if (1 == currentGroupType && -1 == newItem.initGroup) {
            newItem.initGroup = lastItem.group;
        }

        newItem.group = currentGroupType;
        // groupRecord is derived from the value copied from lastItem, so it accumulates across the
        // run.
        newItem.groupRecord = newItem.calculateGroupRecord(currentGroupType);

        // 第一次畫圖
        if (-1 == lastItem.group) {
            newItem.initGroup = currentGroupType;
            newItem.initPoint_x = 0;
            newItem.lineIdx = 0;
            return newItem;
        } else if (currentGroupType != newItem.groupRecord
                && 1 != currentGroupType
                && newItem.initGroup != currentGroupType
                && !isBigRoadStartGreen(newItem)) {// 開始另一起始點
            // 1. 遇到非 Tie，假如 Tie 後出現「不連續」的顏色
            // 2. 出現別種顏色 且 不是 Tie 後的第一個顏色
            while (true) {
                // item() returns a blank item with group -1 for an empty cell, which ends the
                // scan. For example, with initPoint_x 2 and cells (3,0) and (4,0) taken,
                // initPoint_x stops at 4 and x becomes 5.
                if (-1 == adapter.item(newItem.initPoint_x + 1, 0).group) {
                    break;
                }
                newItem.initPoint_x = newItem.initPoint_x + 1;
            }
            // A new column always starts at row 0, with the inflection reset so that
            // determineLineType treats it as a straight line.
            newItem.x = newItem.initPoint_x + 1;
            newItem.y = 0;
            // 記錄此後的顏色，作為新起始點
            newItem.initGroup = currentGroupType;
            newItem.groupRecord = currentGroupType;
            newItem.initPoint_x = newItem.x;
            newItem.inflectionPoint_x = -1;
            newItem.inflectionPoint_y = -1;
            // 重新計算 lineIndex 到 0
            newItem.lineIdx = 0;
        } else {
            // 換線
            if (lastItem.y < (adapter.rowCount - 1)) {
                // The cell below is already taken, so the run stays on this row, moves one column
                // right and records the turning row.
                if (-1 != adapter.item(lastItem.x, lastItem.y + 1).group) {
                    // 下方已有資料，準備要換線
                    newItem.inflectionPoint_y = lastItem.y;
                    newItem.x = newItem.x + 1;
                    updateDrawLine(adapter, newItem);
                } else if (-1 == lastItem.inflectionPoint_y) {
                    // 直線
                    newItem.y = newItem.y + 1;
                } else {
                    // 換線（不是再同一線折返）
                    newItem.y = lastItem.inflectionPoint_y;
                    // Once a run has turned, every later item keeps moving right along the
                    // recorded row.
                    newItem.x = newItem.x + 1;
                    updateDrawLine(adapter, newItem);
                }
            } else if ((adapter.rowCount - 1) == lastItem.y) {
                // 到底的情況直接換線
                newItem.inflectionPoint_y = lastItem.y;
                // At the bottom row (y == rowCount - 1) the run can only continue to the right.
                newItem.x = newItem.x + 1;
                updateDrawLine(adapter, newItem);
            } else {
                // 到底要換線
                newItem.inflectionPoint_y = lastItem.y;
                // Reached only when lastItem.y is greater than rowCount - 1. It moves to row 0 of
                // the next column without redrawing lines.
                newItem.x = newItem.x + 1;
                newItem.y = 0;
            }
        }
        return newItem;
    }

    /**
     * 線條畫法之前的共通部分
     * @param item 目前的 Item
     */
    static void updateDrawLine(BigRoadAdapter adapter, BigRoadDataItem item) {
        // Stores the item first so the scans below see it. When the run's start cell at
        // (initPoint_x, item.y) has no inflection set, the start column is redrawn from row 0 down
        // to the turning row. The turning row is then redrawn from initPoint_x to item.x. After
        // the first non-1 cell of a run that began at column 0 with initGroup 1, lines take that
        // cell's group color.
        adapter.updateItem(item.x, item.y, item);
        int line = item.y;
        boolean isDrawGreen = false;
        BigRoadDataItem base = adapter.item(item.initPoint_x, item.y);
        // Only a run starting at column 0 with initGroup 1 can switch color partway.
        if (item.initPoint_x == 0 && 1 == item.initGroup) {
            isDrawGreen = true;
        }
        BigRoadDataItem prevGreen = null;
        if (-1 == base.inflectionPoint_x || -1 == base.inflectionPoint_y) {
            for (int i = 0; i <= line; i++) {
                BigRoadDataItem newbase = adapter.item(item.initPoint_x, i);
                if (-1 == newbase.group) {
                    Constant.LOGGER.warn("Warning try to update not set item. x:" + newbase.x + " y:" + newbase.y);
                    continue;
                }
                // 純色斜線轉彎處
                if (i == line
                        && newbase.x == newbase.initPoint_x
                        && newbase.x != item.x) {
                    // Marks the start column's cell on the turning row as the inflection point, so
                    // determineLineType gives it an upper-half and a right-half line.
                    newbase.inflectionPoint_x = newbase.x;
                    newbase.inflectionPoint_y = newbase.y;
                }
                ArraySet<LineType> lineTypes = determineLineType(newbase, false);
                if (isDrawGreen && 1 != newbase.group) {
                    // 和上一個不同色，代表進入轉彎起始點，又不是和弦時
                    isDrawGreen = false;
                    prevGreen = newbase;
                    // 把最後畫轉彎處再重作，和弦直線作轉接處
                    ArraySet<LineType> lsNB = new ArraySet<>();
                    // Row 0 has nothing above it, so the cell there gets only the lower half in
                    // the new color.
                    if (1 != newbase.y) {
                        LineType tp = new LineType();
                        tp.type = 5;
                        tp.color = BigRoadType.groupColor(item.initGroup);
                        lsNB.add(tp);
                    }
                    LineType type_turn = new LineType();
                    type_turn.type = 6;
                    type_turn.color = BigRoadType.groupColor(newbase.group);
                    lsNB.add(type_turn);
                    BigRoadDataItem changeItem = adapter.item(item.initPoint_x, newbase.y - 1);
                    changeItem.updateAllLines(lsNB);
                    adapter.updateItem(changeItem.x, changeItem.y, changeItem);
                }
                if (null != prevGreen) {
                    // 在轉彎起始點，除了第一個以外，全部都畫新顏色
                    for (LineType type : lineTypes) {
                        type.color = BigRoadType.groupColor(prevGreen.group);
                    }
                }
                newbase.updateAllLines(lineTypes);
                adapter.updateItem(newbase.x, newbase.y, newbase);
            }
        }

        for (int x = item.initPoint_x; x <= item.x; x++) {
            BigRoadDataItem h = adapter.item(x, item.y);
            if (-1 == h.group) {
                Constant.LOGGER.warn("Warning try to update not set item. x:" + h.x + " y:" + h.y);
                continue;
            }
            // Passing true for the last column makes that cell draw only the left half, ending the
            // line at its center.
            ArraySet<LineType> lsTp = determineLineType(h, x == item.x);
            if (isDrawGreen && 1 != h.group) {
                // 和上一個不同色，代表進入轉彎起始點，又不是和弦時
                isDrawGreen = false;
                prevGreen = h;
            }
            if (null != prevGreen) {
                // 在轉彎起始點，除了第一個以外，全部都畫新顏色
                if (0 != prevGreen.x) {
                    BigRoadDataItem changeItem = adapter.item(prevGreen.x - 1, prevGreen.y);
                    ArraySet<LineType> newLsTp = new ArraySet<>();
                    LineType tp = new LineType();
                    // A left neighbour that is itself a turning point keeps its upper half (5);
                    // otherwise it keeps its left half (2). Either way, its right half (3)
                    // switches to the new color. This runs for every cell after prevGreen is set,
                    // rewriting the same neighbour each time.
                    if (-1 != changeItem.inflectionPoint_x && -1 != changeItem.inflectionPoint_y) {
                        tp.type = 5;
                    } else {
                        tp.type = 2;
                    }
                    tp.color = BigRoadType.groupColor(item.initGroup);
                    newLsTp.add(tp);
                    LineType type_turn = new LineType();
                    type_turn.type = 3;
                    type_turn.color = BigRoadType.groupColor(prevGreen.group);
                    newLsTp.add(type_turn);

                    changeItem.updateAllLines(newLsTp);
                    adapter.updateItem(changeItem.x, changeItem.y, changeItem);
                }
                for (LineType type : lsTp) {
                    type.color = BigRoadType.groupColor(prevGreen.group);
                }
            }
            h.updateAllLines(lsTp);
            adapter.updateItem(h.x, h.y, h);
        }
        // A single full refresh happens after all cell updates, rather than one per cell.
        adapter.notifyDataSetChanged();
    }

    /**
     * 判斷繪製時使用的線條
     * @param pre 當前 Item
     * @param isTail 是否為最後一個
     * @return 須繪製的線條 set
     */
    static ArraySet<LineType> determineLineType(BigRoadDataItem pre, Boolean isTail) {
        // Picks one shape, always in the initGroup color. The tail gets a left half. A turning
        // cell in its own column gets an upper half plus a right half. A turned cell further right
        // gets a full horizontal. A straight cell gets a lower half at row 0, otherwise a full
        // vertical.
        ArraySet<LineType> ret = new ArraySet<>();

        if (isTail) {
            LineType type = new LineType();
            type.type = 2; // 左半橫線
            type.color = BigRoadType.groupColor(pre.initGroup);
            ret.add(type);
            return ret;
        }
        if (-1 != pre.inflectionPoint_y) { // 轉彎
            if (pre.inflectionPoint_x == pre.x) { // 同一線
                LineType type = new LineType();
                type.type = 5; // 上半直線
                type.color = BigRoadType.groupColor(pre.initGroup);
                ret.add(type);
                LineType type_turn = new LineType();
                type_turn.type = 3; // 右半橫線
                type_turn.color = BigRoadType.groupColor(pre.initGroup);
                ret.add(type_turn);
            } else {
                LineType type = new LineType();
                type.type = 1; // 橫線
                type.color = BigRoadType.groupColor(pre.initGroup);
                ret.add(type);
            }
        } else {
            if (pre.y == 0) {
                LineType type = new LineType();
                type.type = 6; // 下半直線
                type.color = BigRoadType.groupColor(pre.initGroup);
                ret.add(type);
            } else {
                LineType type = new LineType();
                type.type = 4; // 直線
                type.color = BigRoadType.groupColor(pre.initGroup);
                ret.add(type);
            }
        }
        return ret;
    }

    /**
     * True only when the run begins at column 0 with initGroup 1 and groupRecord equals the
     * current group.
     */
    private static boolean isBigRoadStartGreen(BigRoadDataItem item) {
        // 最開頭的和
        return item.groupRecord == item.group
                && item.initPoint_x == 0
                && 1 == item.initGroup;
    }
}
