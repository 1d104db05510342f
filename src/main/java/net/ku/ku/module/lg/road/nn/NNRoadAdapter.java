/*
 * Supplies the data for a road grid whose column 0 starts with three header cells (red, first
 * blue, second blue) and whose other cells start empty. Each Data holds its column in x, its row
 * in y, a group type and a type, and NNRoadItemView turns these into a drawable and a title.
 */
package net.ku.ku.module.lg.road.nn;

public class NNRoadAdapter extends RoadMapView.RoadMapAdapter<NNRoadAdapter.Data> {
    public NNRoadAdapter(RoadMapView roadMapView) {
        super(roadMapView);
    }

    @Override
    void init() {
        // Runs from the base constructor and fills positions 0–2, which index() maps to column 0,
        // rows 0–2, with header entries of type -1.
        datas.add(new Data(0, 0, Data.GROUPTYPE_RED, -1));
        datas.add(new Data(0, 1, Data.GROUPTYPE_BLUE_1, -1));
        datas.add(new Data(0, 2, Data.GROUPTYPE_BLUE_2, -1));
        for (int i = 3; i < rowCount * columnCount; i++)
            datas.add(null);
    }

    @Override
    RoadMapView.ItemView<Data> createView() {
        return new NNRoadItemView();
    }

    @Override
    public Data item(int column, int row) {
        Data data = super.item(column, row);
        // An empty cell yields a new Data with every field at -1, so callers of this form never
        // get null; the list itself keeps its null.
        if (data == null)
            data = new Data();
        return data;
    }

    public void updateItem(Data newData) {
        // x is the column and y the row. A Data left at -1, -1 gives index (−1+1)·3−3−1 = −4 with
        // three rows, so nothing is stored.
        super.updateItem(newData.x, newData.y, newData);
    }

    public static class Data {
        public static final int GROUPTYPE_RED = 100;
        public static final int GROUPTYPE_BLUE_1 = 200;
        public static final int GROUPTYPE_BLUE_2 = 300;

        public static final int TYPE_1 = 1;
        public static final int TYPE_2 = 2;
        public static final int TYPE_3 = 3;
        public static final int TYPE_4 = 4;
        public static final int TYPE_5 = 5;
        public static final int TYPE_6 = 6;
        public static final int TYPE_7 = 7;
        public static final int TYPE_8 = 8;
        public static final int TYPE_9 = 9;
        public static final int TYPE_10 = 10;
        public static final int TYPE_11 = 11;

        int groupType = -1;
        int type = -1;
        int x = -1;
        int y = -1;

        public Data() {

        }

        public Data(Data other) {
            this.x = other.x;
            this.y = other.y;
            this.type = other.type;
            this.groupType = other.groupType;
        }

        public Data(int x, int y, int groupType, int type) {
            this.x = x;
            this.y = y;
            this.groupType = groupType;
            this.type = type;
        }
    }
}
