/*
 * Builds a road-map grid from a stream of results. bigRoadMap turns each result into a new
 * BigRoadDataItem placed after the previous one. addBigEyeRoad and addSmallRoad derive a type 1 or
 * 2 mark for two more grids by comparing big road column lengths or groups. Every new entry starts
 * as a copy of the previous entry with its coordinates moved, so callers must feed results in
 * order and pass back what the last call returned. All three grids place entries the same way: go
 * down while the cell below is free, otherwise turn right along the same row, and open a new
 * column at row 0 in the first free top cell when the value changes.
 */
package net.ku.ku.module.lg.road;

import android.util.ArraySet;

import net.ku.ku.value.Constant;

/**
 * Holds only static helpers; all grid state lives in the adapters and in the items passed in and
 * returned.
 */
public class RoadMapHelper {

    /**
     * Places result after preDataItem and returns a new item with its grid position; preDataItem
     * must have group -1 for the first result. Only the turning branches call updateDrawLine, so
     * only those store the item in the adapter inside this method.
     */
    public static BigRoadDataItem bigRoadMap(BigRoadAdapter bigRoadAdapter, BigRoadDataItem preDataItem, int result) {
        BigRoadDataItem currentDataItem = new BigRoadDataItem(preDataItem);

        int resultGroup = BigRoadType.group(result);

        // A group-1 result that arrives before any start group is known takes the previous item's
        // group as the column's start group.
        if (1 == resultGroup && -1 == currentDataItem.initGroup) {
            currentDataItem.initGroup = preDataItem.group;
        }

        currentDataItem.group = resultGroup;
        currentDataItem.groupRecord = currentDataItem.calculateGroupRecord(resultGroup);

        // An empty previous item means this is the first result, so it opens column 0 with its own
        // group as the start group.
        if (-1 == preDataItem.group) {
            // first card
            currentDataItem.initGroup = resultGroup;
            currentDataItem.initPoint_x = 0;
            currentDataItem.lineIdx = 0;
        } else {
            // A new column opens only when the result is not group 1 and differs from both the
            // recorded and the start group. It also must not belong to a run that began at x 0
            // with group 1.
            if (resultGroup != currentDataItem.groupRecord && 1 != resultGroup && currentDataItem.initGroup != resultGroup && !isBigRoadStartGreen(currentDataItem)) {
                // Skips top cells already filled by an earlier run that turned right along row 0;
                // e.g. with initPoint_x 3 and row 0 filled at x 4 and 5, the new column starts at
                // x 6.
                while (-1 != bigRoadAdapter.item(currentDataItem.initPoint_x + 1, 0).group) {
                    currentDataItem.initPoint_x++;
                }

                currentDataItem.x = currentDataItem.initPoint_x + 1;
                currentDataItem.y = 0;
                currentDataItem.initGroup = resultGroup;
                currentDataItem.groupRecord = resultGroup;
                currentDataItem.initPoint_x = currentDataItem.x;
                // Clearing the turn marks lets the next result move straight down again.
                currentDataItem.inflectionPoint_x = -1;
                currentDataItem.inflectionPoint_y = -1;
                currentDataItem.lineIdx = 0;
            } else if (preDataItem.y < bigRoadAdapter.rowCount - 1) {
                // If the cell below is free, move down, or keep moving right after an earlier
                // turn. If it is taken, the run turns right here and records its row so later
                // items stay on it.
                if (-1 == bigRoadAdapter.item(preDataItem.x, preDataItem.y + 1).group) {
                    if (-1 == preDataItem.inflectionPoint_y) {
                        currentDataItem.y++;
                    } else {
                        // After a turn the item stays on the row where the column turned and steps
                        // one cell right.
                        currentDataItem.y = preDataItem.inflectionPoint_y;
                        currentDataItem.x++;
                        updateDrawLine(bigRoadAdapter, currentDataItem);
                    }
                } else {
                    // 轉折ˊ ˇ
                    currentDataItem.inflectionPoint_y = preDataItem.y;
                    currentDataItem.x++;
                    updateDrawLine(bigRoadAdapter, currentDataItem);
                }
            } else if (bigRoadAdapter.rowCount - 1 == preDataItem.y) {
                // On the last row there is no room below, so the run turns right.
                currentDataItem.inflectionPoint_y = preDataItem.y;
                currentDataItem.x++;
                updateDrawLine(bigRoadAdapter, currentDataItem);
            } else {
                // Reached only when preDataItem.y is beyond rowCount - 1; the item moves one
                // column right and back to row 0.
                currentDataItem.inflectionPoint_y = preDataItem.y;
                currentDataItem.x++;
                currentDataItem.y = 0;
            }
        }
        return currentDataItem;
    }

    /**
     * Stores current at its cell, then rewrites the segments of every filled cell in its column
     * from row 0 to current.y. Next it does the same along row current.y from initPoint_x to
     * current.x, and finally asks the adapter to redraw. The vertical pass is skipped once the
     * cell at (initPoint_x, current.y) carries both turn coordinates, so later steps redraw only
     * the horizontal run.
     */
    static void updateDrawLine(BigRoadAdapter bigRoadAdapter, BigRoadDataItem current) {
        bigRoadAdapter.updateItem(current.x, current.y, current);

        BigRoadDataItem initDataItem = bigRoadAdapter.item(current.initPoint_x, current.y);

        // True when the run began at column 0 with group 1. The first cell of another group clears
        // it and becomes branchDataItem, whose color then applies to every later segment.
        Boolean startGreen = (current.initPoint_x == 0 && 1 == current.initGroup);

        BigRoadDataItem branchDataItem = null;
        if (-1 == initDataItem.inflectionPoint_x || -1 == initDataItem.inflectionPoint_y) {
            // Calculate and draw y line  , 計算並且劃y軸的線
            for (int y = 0; y <= current.y; y++) {
                BigRoadDataItem calculateDataItem = bigRoadAdapter.item(current.initPoint_x, y);

                if (-1 == calculateDataItem.group) {
                    Constant.LOGGER.warn("Warning try to update not set item. x:" + calculateDataItem.x + " y:" + calculateDataItem.y);
                } else {
                    // When the run has already moved right, the column's start cell on the current
                    // row is marked as the corner, so determineLineType draws a bend instead of a
                    // straight vertical.
                    if (y == current.y && calculateDataItem.x == calculateDataItem.initPoint_x && calculateDataItem.x != current.x) {
                        calculateDataItem.inflectionPoint_x = calculateDataItem.x;
                        calculateDataItem.inflectionPoint_y = calculateDataItem.y;
                    }

                    ArraySet<LineType> lines = determineLineType(calculateDataItem, false);

                    if (startGreen && 1 != calculateDataItem.group) {
                        // need create branch from begin point
                        startGreen = false;

                        // The cell above the first non-group-1 cell is split: the start group's
                        // color ends there and the branch color begins halfway down.
                        ArraySet<LineType> branchOldLineList = new ArraySet<>();
                        // A branch on row 1 has row 0 above it, and that cell gets only the lower
                        // half.
                        if (1 != calculateDataItem.y) {
                            // then y line not start point need create start y line
                            LineType startLoation = new LineType();
                            startLoation.type = LineType.VERTICAL_HALF_UP;
                            startLoation.color = BigRoadType.groupColor(current.initGroup);
                            branchOldLineList.add(startLoation);
                        }

                        // then create end line
                        LineType endLoation = new LineType();
                        endLoation.type = LineType.VERTICAL_HALF_DOWN;
                        endLoation.color = BigRoadType.groupColor(calculateDataItem.group);
                        branchOldLineList.add(endLoation);

                        BigRoadDataItem oldBranch = bigRoadAdapter.item(current.initPoint_x, calculateDataItem.y - 1);

                        oldBranch.updateAllLines(branchOldLineList);
                        bigRoadAdapter.updateItem(oldBranch.x, oldBranch.y, oldBranch);
                        branchDataItem = calculateDataItem;
                    }

                    // Every cell from the branch onward takes the branch group's color instead of
                    // the start group's.
                    if (branchDataItem != null) {
                        //Need change first reverse(green) log color
                        for (LineType line : lines) {
                            line.color = BigRoadType.groupColor(branchDataItem.group);
                        }
                    }

                    calculateDataItem.updateAllLines(lines);
                    bigRoadAdapter.updateItem(calculateDataItem.x, calculateDataItem.y, calculateDataItem);
                }
            }
        }

        // calculate and draw x line  , 計算並且劃x軸的線
        for (int x = current.initPoint_x; x <= current.x; x++) {
            BigRoadDataItem calculateDataItem = bigRoadAdapter.item(x, current.y);
            if (-1 == calculateDataItem.group) {
                Constant.LOGGER.warn("Warning try to update not set item. x:" + calculateDataItem.x + " y:" + calculateDataItem.y);
            } else {
                // Only the newest cell gets the left half that ends the run; earlier cells get the
                // shape determineLineType picks from their turn marks.
                ArraySet<LineType> lines = determineLineType(calculateDataItem, (x == current.x));

                if (startGreen && 1 != calculateDataItem.group) {
                    // need create branch from begin point
                    startGreen = false;
                    branchDataItem = calculateDataItem;
                }


                if (branchDataItem != null) {
                    // A branch at x 0 has no cell to its left to split.
                    if (branchDataItem.x != 0) {
                        // then update old line branch show start to end
                        BigRoadDataItem oldBranch = bigRoadAdapter.item(branchDataItem.x - 1, branchDataItem.y);

                        // The left neighbour keeps its upper half if it is a corner, otherwise its
                        // left half, in the start color. It also gains a right half in the branch
                        // color.
                        ArraySet<LineType> branchOldLineList = new ArraySet<>();

                        // then need add old branch point ~ ^ to begin point
                        LineType branchLineType = new LineType();

                        if (-1 != oldBranch.inflectionPoint_x && -1 != oldBranch.inflectionPoint_y) {
                            branchLineType.type = LineType.VERTICAL_HALF_UP;
                        } else {
                            // Consecutive same time --------...
                            branchLineType.type = LineType.HORIZONTAL_HALF_LEFT;
                        }

                        branchLineType.color = BigRoadType.groupColor(current.initGroup);
                        branchOldLineList.add(branchLineType);

                        // then add line form current item
                        LineType endBranchLineType = new LineType();
                        endBranchLineType.type = LineType.HORIZONTAL_HALF_RIGHT;
                        endBranchLineType.color = BigRoadType.groupColor(branchDataItem.group);
                        branchOldLineList.add(endBranchLineType);

                        oldBranch.updateAllLines(branchOldLineList);
                        bigRoadAdapter.updateItem(oldBranch.x, oldBranch.y, oldBranch);
                    }

                    //Need change first reverse(green) log color
                    for (LineType line : lines) {
                        line.color = BigRoadType.groupColor(branchDataItem.group);
                    }
                }

                calculateDataItem.updateAllLines(lines);
                bigRoadAdapter.updateItem(calculateDataItem.x, calculateDataItem.y, calculateDataItem);
            }
        }

        bigRoadAdapter.notifyDataSetChanged();
    }

    /**
     * Picks one cell's segments, all in the start group's color. The newest cell on the horizontal
     * pass gets a left half. A cell with a turn row gets a corner (upper half plus right half) if
     * it is the corner column, otherwise a full horizontal. A cell with no turn gets a lower half
     * on row 0 and a full vertical below that.
     */
    static ArraySet<LineType> determineLineType(BigRoadDataItem dataItem, Boolean isXLocation) {
        ArraySet<LineType> lines = new ArraySet<>();
        if (isXLocation) {

            LineType line = new LineType();
            line.type = LineType.HORIZONTAL_HALF_LEFT;
            line.color = BigRoadType.groupColor(dataItem.initGroup);

            lines.add(line);
            return lines;
        }

        // Only inflectionPoint_y decides whether the cell lies on a turned run; inflectionPoint_x
        // then tells the corner from the straight part.
        if (-1 != dataItem.inflectionPoint_y) {
            // under new section
            if (dataItem.inflectionPoint_x == dataItem.x) {
                {
                    LineType line = new LineType();
                    line.type = LineType.VERTICAL_HALF_UP;
                    line.color = BigRoadType.groupColor(dataItem.initGroup);
                    lines.add(line);
                }

                {
                    LineType line = new LineType();
                    line.type = LineType.HORIZONTAL_HALF_RIGHT;
                    line.color = BigRoadType.groupColor(dataItem.initGroup);
                    lines.add(line);
                }

            } else {
                // Consecutive same time --------
                LineType line = new LineType();
                line.type = LineType.HORIZONTAL_FULL;
                line.color = BigRoadType.groupColor(dataItem.initGroup);
                lines.add(line);
            }
        } else if (dataItem.y == 0) {
            //up line but end
            LineType line = new LineType();
            line.type = LineType.VERTICAL_HALF_DOWN;
            line.color = BigRoadType.groupColor(dataItem.initGroup);
            lines.add(line);
        } else {
            // still up going
            LineType line = new LineType();
            line.type = LineType.VERTICAL_FULL;
            line.color = BigRoadType.groupColor(dataItem.initGroup);
            lines.add(line);
        }
        return lines;
    }

    /**
     * True for a run that started at x 0 with group 1 and whose recorded group equals the current
     * one; bigRoadMap then keeps the result in the same column.
     */
    private static boolean isBigRoadStartGreen(BigRoadDataItem current) {
        return current.groupRecord == current.group && current.initPoint_x == 0 && 1 == current.initGroup;
    }

    /**
     * Derives the second grid's next mark from the big road item just placed and positions it
     * after preDataItem. Within a column, the current column is compared with the previous one; at
     * the top of a new column, the column that just ended is compared with the one before it.
     */
    public static OtherRoadAdapter.Data addBigEyeRoad(BigRoadAdapter bigRoadAdapter, BigEyeRoadAdapter bigEyeRoadAdapter, OtherRoadAdapter.Data preDataItem, BigRoadDataItem bigRoadCurrentDataItem) {
        OtherRoadAdapter.Data current = new OtherRoadAdapter.Data(preDataItem);

        int bigRoadPoint = bigRoadAdapter.index(bigRoadCurrentDataItem.x, bigRoadCurrentDataItem.y);

        // Below big road index 7 there are too few results: a copy with pre cleared is returned
        // and no type is set.
        if (bigRoadPoint < 7) {
            //need waiting more data
            current.pre = null;
            return current;
        }

        // The first qualifying index fixes where marks may start: 12 gives (2,0), 7 gives (1,1),
        // and other indices keep the earlier start.
        if (bigRoadPoint == 12) {
            bigEyeRoadAdapter.startX = 2;
            bigEyeRoadAdapter.startY = 0;
        } else if (bigRoadPoint == 7) {
            bigEyeRoadAdapter.startX = 1;
            bigEyeRoadAdapter.startY = 1;
        }

        // Before the start cell the copy is returned unplaced. A group-1 item returns preDataItem
        // itself, so it adds no mark.
        if (bigRoadCurrentDataItem.x < bigEyeRoadAdapter.startX && bigRoadCurrentDataItem.y < bigEyeRoadAdapter.startY) {
            return current;
        } else if (1 == bigRoadCurrentDataItem.group) {
            //ignore be tied big eye road
            return preDataItem;
        }

        // On row 0 a new big road column has just begun. The column that just ended (it ends at
        // pre) is compared with the column before it (ending at the pre of that column's top
        // cell), counting only non-group-1 items. Equal lengths give type 1, otherwise 2; e.g. 3
        // and 3 give 1, 3 and 2 give 2.
        if (bigRoadCurrentDataItem.y == 0) {
            if (bigRoadCurrentDataItem.pre == null) {
                //need waiting more data
                return current;
            }

            BigRoadDataItem long_current = bigRoadAdapter.item(bigRoadCurrentDataItem.pre.initPoint_x, 0);

            if (long_current == null || long_current.pre == null) {
                //need waiting more data
                return current;
            }

            int currentLineIdx = countLineWithoutGreen(bigRoadCurrentDataItem.pre);
            int preLineIdx = countLineWithoutGreen(long_current.pre);

            if (currentLineIdx == preLineIdx) {
                current.type = 1;
            } else {
                current.type = 2;
            }
        } else {
            // Inside a column, the current column's non-group-1 items so far are compared with the
            // whole previous column.
            BigRoadDataItem[] current_list = rebuildLineWithoutGreen(bigRoadCurrentDataItem);

            BigRoadDataItem[] pre_list = rebuildLineWithoutGreen(bigRoadAdapter.item(bigRoadCurrentDataItem.initPoint_x, 0).pre);

            int length_diff = current_list.length - pre_list.length;
            boolean needCheckColor = false;

            BigRoadDataItem current_lastPre = null;
            BigRoadDataItem pre_lastPre = null;

            // Being 2 or more longer gives 1 and exactly 1 longer gives 2; equal or shorter falls
            // back to comparing groups.
            if (length_diff >= 2) {
                current.type = 1;
            } else if (length_diff == 1) {
                current.type = 2;
            } else if (length_diff == 0) {
                needCheckColor = true;
                // The groups compared are pre_list entries at current_list.length - 1 and
                // current_list.length - 2; e.g. with 3 items so far, these are positions 2 and 1,
                // and matching groups give type 1.
                current_lastPre = pre_list[current_list.length - 1];
                pre_lastPre = pre_list[current_list.length - 1 - 1];
            } else {
                needCheckColor = true;
                current_lastPre = pre_list[current_list.length - 1];
                pre_lastPre = pre_list[current_list.length - 1 - 1];
            }

            if (needCheckColor) {
                if (pre_lastPre.group == current_lastPre.group) {
                    current.type = 1;
                } else {
                    current.type = 2;
                }
            }
        }

        //如果排版轉折
        if (current.pre == null || current.pre.type == current.type) {
            if (preDataItem.y < bigEyeRoadAdapter.rowCount - 1) {
                if (-1 == bigEyeRoadAdapter.item(preDataItem.x, preDataItem.y + 1).type) {
                    if (-1 == preDataItem.inflectionPoint_y) {
                        current.y++;
                    } else {
                        current.y = preDataItem.inflectionPoint_y;
                        current.x++;
                    }
                } else {
                    // 轉折ˊ ˇ
                    current.inflectionPoint_y = preDataItem.y;
                    current.x++;
                }
            } else if (bigEyeRoadAdapter.rowCount - 1 == preDataItem.y) {
                current.inflectionPoint_y = preDataItem.y;
                current.x++;
            } else {
                current.inflectionPoint_y = preDataItem.y;
                current.x++;
                current.y = 0;
            }
        } else {
            //重新定位座標
            while (-1 != bigEyeRoadAdapter.item(current.initPoint_x + 1, 0).type) {
                current.initPoint_x++;
            }

            current.x = current.initPoint_x + 1;
            current.y = 0;
            current.initPoint_x = current.x;

            current.inflectionPoint_x = -1;
            current.inflectionPoint_y = -1;
        }

        return current;
    }

    /**
     * Works like addBigEyeRoad for the third grid but compares against columns one place further
     * back. Below index 13 nothing is placed, and indices 18 and 13 set the start cell to (3,0)
     * and (2,1).
     */
    public static OtherRoadAdapter.Data addSmallRoad(BigRoadAdapter bigRoadAdapter, SmallRoadAdapter smallRoadAdapter, OtherRoadAdapter.Data preDataItem, BigRoadDataItem bigRoadCurrentDataItem) {
        OtherRoadAdapter.Data current = new OtherRoadAdapter.Data(preDataItem);

        int bigRoadPoint = bigRoadAdapter.index(bigRoadCurrentDataItem.x, bigRoadCurrentDataItem.y);

        if (bigRoadPoint < 13) {
            //need waiting more data
            current.pre = null;
            return current;
        }

        if (bigRoadPoint == 18) {
            smallRoadAdapter.startX = 3;
            smallRoadAdapter.startY = 0;
        } else if (bigRoadPoint == 13) {
            smallRoadAdapter.startX = 2;
            smallRoadAdapter.startY = 1;
        }


        if (bigRoadCurrentDataItem.x < smallRoadAdapter.startX && bigRoadCurrentDataItem.y < smallRoadAdapter.startY) {
            return current;
        } else if (1 == bigRoadCurrentDataItem.group) {
            //ignore be tied big eye road
            return preDataItem;
        }

        if (bigRoadCurrentDataItem.y == 0) {
            if (bigRoadCurrentDataItem.pre == null) {
                //need waiting more data
                return current;
            }

            // Top cell two columns left of this new column; its pre ends the column three back,
            // which is compared with the column that just ended.
            BigRoadDataItem long_current = bigRoadAdapter.item(bigRoadCurrentDataItem.initPoint_x - 2, 0);

            if (long_current == null || long_current.pre == null) {
                //need waiting more data
                return current;
            }

            int currentLineIdx = countLineWithoutGreen(bigRoadCurrentDataItem.pre);
            int preLineIdx = countLineWithoutGreen(long_current.pre);

            if (currentLineIdx == preLineIdx) {
                current.type = 1;
            } else {
                current.type = 2;
            }
        } else {
            BigRoadDataItem[] current_list = rebuildLineWithoutGreen(bigRoadCurrentDataItem);

            // Follows pre through two column heads to reach the end of the column two before the
            // current one.
            BigRoadDataItem[] pre_list = rebuildLineWithoutGreen(bigRoadAdapter.item(bigRoadAdapter.item(bigRoadCurrentDataItem.initPoint_x, 0).pre.initPoint_x, 0).pre);

            int length_diff = current_list.length - pre_list.length;
            boolean needCheckColor = false;

            BigRoadDataItem current_lastPre = null;
            BigRoadDataItem pre_lastPre = null;

            if (length_diff >= 2) {
                current.type = 1;
            } else if (length_diff == 1) {
                current.type = 2;
            } else if (length_diff == 0) {
                needCheckColor = true;
                current_lastPre = pre_list[current_list.length - 1];
                pre_lastPre = pre_list[current_list.length - 1 - 1];
            } else {
                needCheckColor = true;
                current_lastPre = pre_list[current_list.length - 1];
                pre_lastPre = pre_list[current_list.length - 1 - 1];
            }

            if (needCheckColor) {
                if (pre_lastPre.group == current_lastPre.group) {
                    current.type = 1;
                } else {
                    current.type = 2;
                }
            }
        }

        //如果排版轉折
        if (current.pre == null || current.pre.type == current.type) {
            if (preDataItem.y < smallRoadAdapter.rowCount - 1) {
                if (-1 == smallRoadAdapter.item(preDataItem.x, preDataItem.y + 1).type) {
                    if (-1 == preDataItem.inflectionPoint_y) {
                        current.y++;
                    } else {
                        current.y = preDataItem.inflectionPoint_y;
                        current.x++;
                    }
                } else {
                    // 轉折ˊ ˇ
                    current.inflectionPoint_y = preDataItem.y;
                    current.x++;
                }
            } else if (smallRoadAdapter.rowCount - 1 == preDataItem.y) {
                current.inflectionPoint_y = preDataItem.y;
                current.x++;
            } else {
                current.inflectionPoint_y = preDataItem.y;
                current.x++;
                current.y = 0;
            }
        } else {
            //重新定位座標
            while (-1 != smallRoadAdapter.item(current.initPoint_x + 1, 0).type) {
                current.initPoint_x++;
            }

            current.x = current.initPoint_x + 1;
            current.y = 0;
            current.initPoint_x = current.x;

            current.inflectionPoint_x = -1;
            current.inflectionPoint_y = -1;
        }

        return current;
    }

    /**
     * Walks pre links back from item until the item on row 0, counting items whose group is not 1,
     * with at most lineIdx + 1 counted. E.g. rows 0, 1, 2 with groups 2, 1, 2 and lineIdx 2 give
     * 2.
     */
    static int countLineWithoutGreen(BigRoadDataItem item) {
        int line = 0;
        int lineIdx = item.lineIdx;

        while (line <= lineIdx) {
            if (item.group != 1) {
                line++;
            }

            if (item.y == 0) {
                break;
            } else {
                BigRoadDataItem now = item.pre;
                item = now;
            }
        }
        return line;
    }

    /**
     * Collects the same non-group-1 items as countLineWithoutGreen, slotting each at its lineIdx,
     * then drops empty slots so they come out in lineIdx order. E.g. lineIdx 2 with a group-1 item
     * at index 1 yields the items at 0 and 2.
     */
    static BigRoadDataItem[] rebuildLineWithoutGreen(BigRoadDataItem item) {
        int lineIdx = item.lineIdx;
        BigRoadDataItem[] mTempArray = new BigRoadDataItem[lineIdx + 1];

        int line = 0;
        while (line <= lineIdx) {
            if (item.group != 1) {
                mTempArray[item.lineIdx] = item;
                line++;
            }

            if (item.y == 0) {
                break;
            } else {
                BigRoadDataItem now = item.pre;
                item = now;
            }
        }

        // Sized to the number of items actually counted.
        BigRoadDataItem[] mTempList = new BigRoadDataItem[line];

        int i = 0;

        for (int j = 0; j < mTempArray.length; ++j) {
            BigRoadDataItem data = mTempArray[j];

            if (data != null)
                mTempList[i++] = data;
        }
        return mTempList;
    }
}
