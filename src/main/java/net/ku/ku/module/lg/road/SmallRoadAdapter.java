/*
 * Derives small-road marks from big-road results and places them on this adapter's grid. For each
 * big-road item, the helper addSmallRoad decides whether a new mark is produced, what colour type
 * it gets, and where it lands. The public addSmallRoad then stores that mark through updateItem.
 * Each mark is built as a copy of the previous one, held in history_small, and then adjusted.
 */
package net.ku.ku.module.lg.road;

/**
 * Small Road DataSet built from Big Road data.
 */
public class SmallRoadAdapter extends OtherRoadAdapter {
    SmallRoadAdapter.Data history_small = new SmallRoadAdapter.Data();

    Data tmp;

    public SmallRoadAdapter(RoadMapView view) {
        super(view);
    }

    @Override
    RoadMapView.ItemView<Data> createView() {
        return new SmallRoadItemView();
    }

    void addItem(Data item) {
        super.updateItem(item.x, item.y, item);
    }

    /**
     * Add Small Road Data by Big Road Data.
     */
    public void addSmallRoad(BigRoadAdapter bigRoadAdapter, BigRoadDataItem bigRoadCurrentItem) {
        // The helper returns the very same last object whenever it skips an item, so an identity
        // check is enough to tell whether a new mark was produced.
        tmp = addSmallRoad(bigRoadAdapter, this, history_small, bigRoadCurrentItem);
        if (tmp != history_small) {
            history_small = tmp; //refresh SmallRoad data set
            addItem(history_small);
        }
    }

    Data addSmallRoad(BigRoadAdapter bigRoadAdapter, SmallRoadAdapter smallRoadAdapter, Data last_smallRoadItem, BigRoadDataItem bigRoadCurrentItem) {
        int index = bigRoadAdapter.index(bigRoadCurrentItem.x, bigRoadCurrentItem.y);
        // Big-road positions whose index is below 13 never yield a mark.
        if (index < 13)
            return last_smallRoadItem;
        if (index == 18) { // (3, 0)
            smallRoadAdapter.startX = 3;
            smallRoadAdapter.startY = 0;
        } else if (index == 13) { // (2, 1)
            smallRoadAdapter.startX = 2;
            smallRoadAdapter.startY = 1;
        }
        // Nothing is produced until one of the two trigger indices above has set both start
        // coordinates to non-negative values.
        if (smallRoadAdapter.startX < 0 || smallRoadAdapter.startY < 0)
            return last_smallRoadItem;
        /* 在滿排後開始統計新產生的路單線的分岔點資料 */
        if (bigRoadCurrentItem.x < smallRoadAdapter.startX && bigRoadCurrentItem.y < smallRoadAdapter.startY)
            return last_smallRoadItem;
        if (1 == bigRoadCurrentItem.group)// 如果當次開獎是和局，那便是直接略過不做統計
            return last_smallRoadItem;
        // Every later return hands back this copy, so the caller sees a new reference and stores
        // it, even on the first-line return below.
        Data current_smallRoadItem = new SmallRoadAdapter.Data(last_smallRoadItem);
        /* 全排後的每行的開頭與初始時一樣，直接用與兩個前的行長度就會知道該行是否分岔 */
        if (bigRoadCurrentItem.y == 0) {
            if (null == bigRoadCurrentItem.pre)
                return current_smallRoadItem; // the first line not set value;
            else if (bigRoadAdapter.getCacheLineLength(-1) == bigRoadAdapter.getCacheLineLength(-3))
                current_smallRoadItem.type = 1; // 大路前前的行長同 小路左紅（壞路）
            else
                current_smallRoadItem.type = 2;
        } else {
            // df compares the current line's length with the line two back; for example, lengths 4
            // and 2 give df = 2 and type 1, while 3 and 2 give df = 1 and type 2.
            int cacheLineL = bigRoadAdapter.getCacheLineLength(0);// 當前行長
            int df = cacheLineL - bigRoadAdapter.getCacheLineLength(-2);// 兩個前的行長
            int lastOfLine = cacheLineL - 1;// 該行中的最後一個
            if (df >= 2) {
                current_smallRoadItem.type = 1;
            } else if (df == 1) {
                current_smallRoadItem.type = 2;
            } else { // 在大路前前的行長同 當前行長 的時候 需要看下大路列尾兩項和 前前行末位置是否落在同一欄
                // 如果大路當前尾部與是前前該線末群組相同，便是在字典中為第二個群組，如果字典以藍為第一個，便是紅色，如果以紅為第一個便為藍色
                BigRoadDataItem current_lineLastValue = bigRoadAdapter.getCacheLineItem(-2, lastOfLine);
                BigRoadDataItem prevLine_firstGap = bigRoadAdapter.getCacheLineItem(-2, lastOfLine - 1);
                if (prevLine_firstGap.group == current_lineLastValue.group)
                    current_smallRoadItem.type = 1;
                else
                    current_smallRoadItem.type = 2;
            }
        }

        // When the colour flips, the mark scans right from initPoint_x until the next column whose
        // top cell has type -1. It starts a new column there at row 0 and clears both inflection
        // points.
        if (current_smallRoadItem.pre != null && current_smallRoadItem.pre.type != current_smallRoadItem.type) {
            // 如果不同
            while (-1 != smallRoadAdapter.item(current_smallRoadItem.initPoint_x + 1, 0).type)
                current_smallRoadItem.initPoint_x++;
            current_smallRoadItem.x = current_smallRoadItem.initPoint_x + 1;
            current_smallRoadItem.y = 0;
            current_smallRoadItem.initPoint_x = current_smallRoadItem.x;
            current_smallRoadItem.inflectionPoint_x = -1;
            current_smallRoadItem.inflectionPoint_y = -1;
        } else if (last_smallRoadItem.y < smallRoadAdapter.rowCount - 1) {
            /* 深入三列，第二列開始尊路單分岔規則 */
            if (-1 == smallRoadAdapter.item(last_smallRoadItem.x, last_smallRoadItem.y + 1).type) {
                // 與上次資料相同且無分岔點
                if (-1 == last_smallRoadItem.inflectionPoint_y)
                    current_smallRoadItem.y++;
                else {
                    // 整個恢復到初始訊號。
                    current_smallRoadItem.y = last_smallRoadItem.inflectionPoint_y;
                    // Once the mark has turned, it goes back to the recorded inflection row one
                    // column to the right instead of growing downward.
                    current_smallRoadItem.x++;
                }
            } else {
                // 與上次資料相同但是有分岔點
                current_smallRoadItem.inflectionPoint_y = last_smallRoadItem.y;
                // The cell below is taken, so the current row becomes the inflection row and the
                // column continues sideways.
                current_smallRoadItem.x++;
            }
        } else if (smallRoadAdapter.rowCount - 1 == last_smallRoadItem.y) {
            // At the bottom row there is nowhere lower to go, so the mark moves right along that
            // row.
            current_smallRoadItem.inflectionPoint_y = last_smallRoadItem.y;
            current_smallRoadItem.x++;
        } else {
            current_smallRoadItem.inflectionPoint_y = last_smallRoadItem.y;
            current_smallRoadItem.x++;
            current_smallRoadItem.y = 0;
        }
        return current_smallRoadItem;
    }
}
