/*
 * Holds one big-road cell: its grid position, group and icon data, plus the run state that
 * bigRoadMap carries from each cell to the next. The copy constructor chains to the previous item
 * and advances lineIdx by one. calculateGroupRecord folds each new group into the running record,
 * and drawLines holds the segments the item view paints.
 */
package net.ku.ku.module.lg.road;

import android.util.ArraySet;

public class BigRoadDataItem {

	int x = 0;
	int y = 0;
	int type = -1;
	int group = -1;

	int initGroup = -1; // 紀錄大路起始值，用來判斷轉彎時要對應該色用
	int groupRecord = 1; // 紀錄大路轉彎值，轉彎即重設
	// 這區無論多少連莊規則由1乘即可知
	int initPoint_x = -1; // 起始x座標
	int inflectionPoint_x = -1; // 線段轉點的 x 座標
	int inflectionPoint_y = -1; // 線段轉點的 y 座標

	int lineIdx = 0; // 目前所在第幾線

	final ArraySet<LineType> drawLines = new ArraySet<>();

	/**
	 * The only link to the predecessor; push2Cache compares against it.
	 */
	transient BigRoadDataItem pre;

	public BigRoadDataItem() {
		super();
	}

	BigRoadDataItem(BigRoadDataItem pre) {
		this.pre = pre;
		this.lineIdx = pre.lineIdx + 1;
		this.x = pre.x;
		this.y = pre.y;
		this.type = pre.type;
		this.group = pre.group;
		this.initGroup = pre.initGroup;
		this.groupRecord = pre.groupRecord;
		this.initPoint_x = pre.initPoint_x;
		this.inflectionPoint_x = pre.inflectionPoint_x;
		this.inflectionPoint_y = pre.inflectionPoint_y;
	}

	/**
	 * 重置線條，再將資料加入
	 * @param lineTypes 資料 set
	 */
	void updateAllLines(ArraySet<LineType> lineTypes) {
		drawLines.clear();
		drawLines.addAll(lineTypes);
	}

	/**
	 * 取得目前紀錄
	 * @param iShow 本期的群組值
	 * @return 計算後的紀錄值
	 */
	int calculateGroupRecord(int iShow) {
		// Example: a record of 1 with iShow 3 gives 3; a record of 3 with iShow 1 gives 3, since 3
		// equals 3*1; a record of 3 with iShow 2 gives 6, which differs from 3, so it stays 3.
		if (-1 == iShow) {
			return -1;
		} else if (-1 == groupRecord) {
			return iShow;
		} else if (1 == groupRecord) {
			return groupRecord * iShow;
		} else if (groupRecord == groupRecord * iShow) {
			return groupRecord * iShow;
		}
		return groupRecord;
	}
}
