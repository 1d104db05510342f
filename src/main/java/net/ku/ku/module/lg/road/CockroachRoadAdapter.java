/*
 * Turns big road items into coloured cockroach road cells. The inner addCockroachRoad picks a
 * colour by comparing cached big road line lengths or groups, then places the cell after the
 * previous one. The public overload stores that cell and draws it. A repeated colour continues
 * down a column and turns right at the last row or at an occupied cell; a colour change opens the
 * next free column. Each new cell links back to history_cockroach through pre.
 */
package net.ku.ku.module.lg.road;

public class CockroachRoadAdapter extends OtherRoadAdapter {

    /**
     * Last placed cell; it starts blank with every field at -1.
     */
    Data history_cockroach = new Data();
    Data tmp;

    public CockroachRoadAdapter(RoadMapView roadMapView) {
        super(roadMapView);
    }

    @Override
    RoadMapView.ItemView<Data> createView() {
        return new CockroachRoadItemView();
    }

    void addItem(Data data) {
        super.updateItem(data.x, data.y, data);
    }

    /**
     * Getting history_cockroach back means the item produced nothing, so only a new object is
     * recorded and drawn.
     */
    public void addCockroachRoad(BigRoadAdapter bigRoadAdapter, BigRoadDataItem item) {
        Data data = addCockroachRoad(bigRoadAdapter, this, history_cockroach, item);
        tmp = data;
        if (data != history_cockroach) {
            history_cockroach = data;
            addItem(data);
        }
    }

    Data addCockroachRoad(BigRoadAdapter bigRoadAdapter, CockroachRoadAdapter cockroachRoadAdapter, Data fromData, BigRoadDataItem item) {
        int idx = bigRoadAdapter.index(item.x, item.y);

        // Nothing is produced before big road index 19, or until index 19 or 24 has set a start
        // cell; after that, items with group 1 and items both left of and above the start are
        // skipped.
        if (idx < 19) {
            return fromData;
        } else if (idx == 24) {
            cockroachRoadAdapter.startX = 4;
            cockroachRoadAdapter.startY = 0;
        } else if (idx == 19) {
            cockroachRoadAdapter.startX = 3;
            cockroachRoadAdapter.startY = 1;
        }

        if (cockroachRoadAdapter.startX < 0 || cockroachRoadAdapter.startY < 0) {
            return fromData;
        } else if (item.x < cockroachRoadAdapter.startX && item.y < cockroachRoadAdapter.startY) {
            return fromData;
        } else {
            if (1 == item.group) {
                return fromData;
            }

            Data currentData = new Data(fromData);

            // On the top row, equal lengths of cached lines -1 and -4 give red, otherwise blue.
            if (item.y == 0) {
                if (item.pre == null) {
                    return currentData;
                } else {
                    if (bigRoadAdapter.getCacheLineLength(-1) == bigRoadAdapter.getCacheLineLength(-4)) {
                        currentData.type = Data.TYPE_RED;
                    } else {
                        currentData.type = Data.TYPE_BLUE;
                    }
                }
            } else {
                int last_cacheXthLine_length = bigRoadAdapter.getCacheLineLength(0);
                int towPrevious_cache3rdLine_length = bigRoadAdapter.getCacheLineLength(-3);

                // Below the top row, a current line length exceeding the line -3 length by 2 or
                // more gives red and by exactly 1 gives blue. Otherwise the groups of the line -3
                // items at offset and offset - 1 decide: for example, with both lengths 3, items 2
                // and 1 are compared.
                int offset = last_cacheXthLine_length - 1;
                if ((last_cacheXthLine_length - towPrevious_cache3rdLine_length) >= 2) {
                    currentData.type = Data.TYPE_RED;
                } else if ((last_cacheXthLine_length - towPrevious_cache3rdLine_length) == 1) {
                    currentData.type = Data.TYPE_BLUE;
                } else {
                    BigRoadDataItem cacheItem_1 = bigRoadAdapter.getCacheLineItem(-3, offset);
                    BigRoadDataItem cacheItem_2 = bigRoadAdapter.getCacheLineItem(-3, offset - 1);

                    if (cacheItem_2.group == cacheItem_1.group) {
                        currentData.type = Data.TYPE_RED;
                    } else {
                        currentData.type = Data.TYPE_BLUE;
                    }
                }
            }

            // pre is always fromData here, so this is the repeated-colour case.
            if (currentData.pre != null && currentData.pre.type == currentData.type) {
                if (fromData.y >= cockroachRoadAdapter.rowCount - 1) {
                    //表示到状态一的底部,右移一位
                    if (cockroachRoadAdapter.rowCount - 1 == fromData.y) {
                        //sign inflection point
                        currentData.inflectionPoint_y = fromData.y;
                        currentData.x++;
                    } else {
                        //sign inflection point
                        currentData.inflectionPoint_y = fromData.y;
                        //go to next
                        currentData.x++;
                        currentData.y = 0;
                    }
                } else {
                    // A blank cell below (type -1) lets the cell drop one row. After a turn it
                    // moves right along the inflection row instead: previous (5, 3) with
                    // inflection row 3 gives (6, 3).
                    Data nextData = cockroachRoadAdapter.item(fromData.x, fromData.y + 1);
                    if (-1 == nextData.type) {
                        if (-1 == fromData.inflectionPoint_y) {
                            currentData.y++;
                        } else {
                            currentData.y = fromData.inflectionPoint_y;
                            currentData.x++;
                        }
                    } else {
                        //sign inflection point
                        currentData.inflectionPoint_y = fromData.y;
                        currentData.x++;
                    }
                }
            } else {
                // Scans row 0 rightwards for the first empty top cell: initPoint_x 2 with (3, 0)
                // filled and (4, 0) empty gives a cell at (4, 0). The inflection is cleared so the
                // next cell can drop straight down.
                Data lastData = cockroachRoadAdapter.item(currentData.initPoint_x + 1, 0);

                while (-1 != lastData.type) {
                    currentData.initPoint_x = currentData.initPoint_x + 1;
                    lastData = cockroachRoadAdapter.item(currentData.initPoint_x + 1, 0);
                }

                currentData.x = currentData.initPoint_x + 1;
                currentData.y = 0;
                currentData.initPoint_x = currentData.x;

                currentData.inflectionPoint_x = -1;
                currentData.inflectionPoint_y = -1;
            }

            return currentData;
        }
    }
}
