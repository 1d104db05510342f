/*
 * Adapter for roads whose view cells each show a 2 by 2 block of data cells, so the data grid is
 * twice the view's rows and columns. updateViewItem maps a data cell to its view cell. When the
 * last visible column is reached, shiftX scrolls one view column and redraws every visible cell.
 * item never returns null, so callers detect an empty cell by its type of -1.
 */
package net.ku.ku.module.lg.road;

import net.ku.ku.value.Constant;

public class OtherRoadAdapter extends RoadMapView.RoadMapAdapter<OtherRoadAdapter.Data> {

    final int dataInViewRow;
    final int dataInViewColumn;
    int startX = -1;
    int startY = -1;

    public OtherRoadAdapter(RoadMapView roadMapView) {
        super(roadMapView, roadMapView.rowCount * 2, roadMapView.columnCount * 2);

        this.dataInViewRow = 2;
        this.dataInViewColumn = 2;
    }

    @Override
    RoadMapView.ItemView<Data> createView() {
        return new OtherRoadItemView();
    }

    @Override
    public Data item(int x, int y) {
        Data temp = super.item(x, y);
        return temp == null ? new Data() : temp;
    }

    @Override
    Data item(int idx) {
        Data temp = super.item(idx);
        return temp == null ? new Data() : temp;
    }

    @Override
    boolean isVisible(int idxX, int idxY) {
        // Only the column matters: data columns left of shiftX * 2 are scrolled out.
        return 0 <= (idxX - roadMapView.shiftX * dataInViewColumn);
    }

    @Override
    void updateViewItem(int idxX, int idxY, Data data) {
        if (!isVisible(idxX, idxY)) {
            Constant.LOGGER.debug("Data is shift out of view's visible range.");
            return;
        }

        int viewX = idxX / dataInViewColumn;
        int viewY = idxY / dataInViewRow;

        // With columnCount 20, view column shiftX + 9 triggers a shift; shiftX is read again
        // afterwards so the relative column reflects the scroll.
        if (viewX - roadMapView.shiftX >= ((columnCount / dataInViewColumn) - 1)) {
            shiftX();
        }

        roadMapView.itemView(viewX - roadMapView.shiftX, viewY).setViewData(roadMapView.getContext(), data);
    }

    @Override
    void shiftX() {
        // Calls addDatasSize with one view column's cell count and advances shiftX by one: with
        // rowCount 12 and shiftX 0, dataStartIdx is 24 and shiftX becomes 24 / 2 / 12 = 1.
        addDatasSize(1 * rowCount * dataInViewColumn);

        int extraIdx = roadMapView.shiftX + 1;
        int dataStartIdx = rowCount * dataInViewColumn * extraIdx;

        roadMapView.shiftX = (dataStartIdx / dataInViewColumn) / (rowCount);

        Constant.LOGGER.debug("dataStartIdx:" + dataStartIdx + ", shiftX:" + roadMapView.shiftX);

        roadMapView.resetItemViewsPosition();

        int subIdx = 0;

        // Data is read column by column from dataStartIdx, and each cell is sent to the view cell
        // at half its column and half its row.
        for (int column = 0; column < columnCount; column++) {

            int col_type = column / dataInViewColumn;

            for (int row = 0; row < rowCount; row++) {
                int row_type = row / dataInViewRow;
                OtherRoadItemView itemView = (OtherRoadItemView) itemView(col_type, row_type);

                Data data = item(dataStartIdx + subIdx);

                itemView.setViewData(roadMapView.getContext(), data);
                subIdx++;
            }
        }

        notifyDataSetChanged();
    }

    static class Data {
        public final static int TYPE_RED = 1;
        public final static int TYPE_BLUE = 2;

        public Data() {
        }

        public Data(Data pre) {
            this.pre = pre;
            this.x = pre.x;
            this.y = pre.y;
            this.type = pre.type;
            this.initPoint_x = pre.initPoint_x;
            this.inflectionPoint_x = pre.inflectionPoint_x;
            this.inflectionPoint_y = pre.inflectionPoint_y;
        }

        int x = -1;
        int y = -1;
        int type = -1;
        int initPoint_x = -1;
        int inflectionPoint_x = -1;
        int inflectionPoint_y = -1;

        Data pre;
    }
}
