/*
 * Turns big-road entries into big-eye-road marks. Each new big-road item is compared with the
 * lengths and groups of the big-road columns to choose red (type 1) or blue (type 2), and the mark
 * is then placed on this adapter's grid. Placement continues from the last mark in history_bigEye.
 * The same colour moves down the column, or right when blocked or at the bottom row. A colour
 * change starts a new column at row 0. A mark is stored and drawn only when the computation
 * returns a different object from the history.
 */
package net.ku.ku.module.lg.road;

public class BigEyeRoadAdapter extends OtherRoadAdapter {

    Data history_bigEye = new Data();

    Data tmp;

    public BigEyeRoadAdapter(RoadMapView mapView) {
        super(mapView);
    }

    @Override
    RoadMapView.ItemView<Data> createView() {
        return new BigEyeRoadItemView();
    }

    void addItem(Data data) {
        super.updateItem(data.x, data.y, data);
    }


    public void addBigEyeRoad(BigRoadAdapter bigRoadAdapter,  BigRoadDataItem item) {
        Data data = addBigEyeRoad(bigRoadAdapter, this, history_bigEye, item);
        // tmp always holds the latest result, even when it is the unchanged history.
        tmp = data;
        // This is an identity check: every early exit returns the history object itself, and any
        // new Data counts as a change.
        if(data != history_bigEye){
            // 有數據變化
            history_bigEye = data;
            addItem(data);
        }

    }

    Data addBigEyeRoad(BigRoadAdapter bigRoadAdapter,BigEyeRoadAdapter bigEyeRoadAdapter,Data history_data,BigRoadDataItem item) {

        int index  = bigRoadAdapter.index(item.x, item.y);
        // Big-road items with an index below 7 never produce a mark. Indexes 7 and 12 set the grid
        // start to (1,1) and (2,0).
        if (index <7)  {
            //直接返回，不会添加大眼仔数据
            return history_data;
        }
        if (index == 12)   {
            bigEyeRoadAdapter.startX = 2;
            bigEyeRoadAdapter.startY = 0;
        }
        else if (index == 7)  {
            bigEyeRoadAdapter.startX = 1;
            bigEyeRoadAdapter.startY = 1;
        }

        // A negative start means no anchor index has set it yet, so no mark is placed.
        if (bigEyeRoadAdapter.startX < 0 || bigEyeRoadAdapter.startY < 0) {
            return history_data;
        }
        //小于start  不显示
        if (item.x < bigEyeRoadAdapter.startX && item.y < bigEyeRoadAdapter.startY) {
            return history_data;
        }
        //group 为 1 时直接忽略
        if ( 1 == item.group) {
            return history_data;
        }

        // Works on a new Data built from the history, so from here on the caller treats the result
        // as new.
        Data data = new Data(history_data);


        // In the first row the colour comes from comparing the previous two big-road columns
        // (offsets -1 and -2): lengths 3 and 3 give red, 3 and 2 give blue.
        if (item.y == 0) {
            if ( null == item. pre) {
                return data;
            }
            if ( bigRoadAdapter.getCacheLineLength(-1) ==  bigRoadAdapter.getCacheLineLength(-2) ) {
                data.type = 1;//红
            } else {
                data.type = 2;//蓝
            }
        } else {
            // In lower rows lenY is the current column's length minus the previous column's. For
            // example 4 and 2 give red, 3 and 2 give blue. At 0 or below, the result depends on
            // whether the previous column's items at rows y and y-1 share a group.
            int lastY = bigRoadAdapter.getCacheLineLength(0);
            //当前列与前一列的长度差
            int lenY = lastY -  bigRoadAdapter.getCacheLineLength(-1);
            //已经是最后一个y轴
            int y = lastY - 1;

            if (lenY >= 2) {
                data.type = 1; //红
            } else if (lenY == 1) {
                data.type = 2;//蓝
            }  else if( bigRoadAdapter.getCacheLineItem(-1, y).group ==  bigRoadAdapter.getCacheLineItem(-1, y - 1).group) {
                data.type = 1;//红
            }else {
                data.type = 2;//蓝
            }
        }

        // On a colour change it scans row 0 to the right from initPoint_x+1 until it finds an
        // empty cell (type -1), starts the new column there and clears the inflection point.
        if (   data.pre != null && data.pre.type != data.type) {
            while (-1 != bigEyeRoadAdapter.item(data.initPoint_x + 1, 0).type) {
                data.initPoint_x++;

            }
            data.x = data.initPoint_x + 1;
            data.y = 0;
            data.initPoint_x = data.x;
            data.inflectionPoint_x = -1;
            data.inflectionPoint_y = -1;
        } else {
            // With the same colour, the mark moves down if the cell below is empty and no
            // inflection row is recorded. Once an inflection row exists, it stays on that row and
            // steps right. At the bottom row it records that row and steps right.
            if (history_data.y < bigEyeRoadAdapter.rowCount - 1) {
                //下方为空时向下，否则右移
                if (-1 == bigEyeRoadAdapter.item(history_data.x, history_data.y + 1).type) {
                    if (-1 == history_data.inflectionPoint_y) {
                        data.y++;
                    } else {
                        data.y = history_data.inflectionPoint_y;
                        data.x++;
                    }
                } else {
                    //右1格
                    data.inflectionPoint_y = history_data.y;
                    data.x++;
                }
            } else if (bigEyeRoadAdapter.rowCount - 1 == history_data.y) {
                //右1格
                data.inflectionPoint_y = history_data.y;
                data.x++;
            } else {
                //右1格
                data.inflectionPoint_y = history_data.y;
                data.x++;
                data.y = 0;
            }
        }

        return data;


    }

}
