package net.ku.ku.module.lg.road;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.ku.ku.R;
import net.ku.ku.value.Constant;

/**
 * 路單的內容可以在 x, y 坐標中移動，而RoadMapView可視的部分則是移動部分的局部，外部可修改 RoadMapView 的shiftX 屬性讓路單呈現流動效果。<br>
 * Two-Dimensional row and column layout, it can be shift to show the map that is much larger than the area itself.<br>
 * It was designed to expand to more ItemView type in some access, if this is not the intention that can instantiate one of type.<br>
 * <p>
 * Following in usage :<br>
 * 1. override ItemView class.<br>
 * 2. override RoadMapAdapter class or instantiate one according to the type of ItemView. ( RoadMapAdapter<DataType> ) <br>
 * 3. set Adapter to RoadMapView with RoadMapView.setAdapter(adapter).<br>
 * 4. using RoadMapAdapter's methods to bind ItemView when the data is refresh.<br>
 */

@SuppressWarnings("rawtypes")
public class RoadMapView extends View {
    /* Row and Column count setting, change with xml attribute */
    protected int rowCount = 6; // default set rows count to 6
    protected int columnCount = 15; // default set columns count to 15
    final int moveX = 1;
    /**
     * 目前路圖中的第幾個column被顯示在View中，當新資料更新並超過columnCount的可見範圍時，RoadMapAdapter會自動遞增該值。
     */
    protected int shiftX = 0;
    /* item width, height  ,  if it is < 0 ,  it will set with view width and columnCount , height and rowCount. */
    protected int itemViewWidth = -1;
    protected int itemViewHeight = -1;
    /* itemViews record the ItemView which show in view, make the index start with 0 to columnCount * rowCount in order to draw it right away and be bind data . */
    /* itemViews 記錄已計算好的在View上將被畫出的樣子，以 上到下,左到右 0 ~ columnCount * rowCount 的順序排列。 */
    private final ItemView[] itemViews = new ItemView[rowCount * columnCount];
    private RoadMapAdapter adapter;
    /**
     * Index of the last ItemView looked up by position, just cache, it can't avoid multithreading call
     */
    protected int lastUpdateItemViewIdx = -1;
    private Bitmap cacheLine = null;  // Background RoadMap Line Paint
    Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * 4 arg to 1 line !!!!
     */
    float[] rowLines = new float[rowCount * 4];
    float[] cloumnLines = new float[columnCount * 4];

    public RoadMapView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        obtainStyledAttributes(context, attrs);
        init();
    }

    public RoadMapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        obtainStyledAttributes(context, attrs);
        init();
    }

    public RoadMapView(Context context) {
        super(context);
        init();
    }

    void init() {
        adapter = new RoadMapAdapter(this);
    }

    private void obtainStyledAttributes(Context context, AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.RoadMapView);

        // Attributes are read by styleable index, so the order of the RoadMapView
        // declare-styleable entries must match these indexes.
        rowCount = typedArray.getInt(4, rowCount);
        columnCount = typedArray.getInt(0, columnCount);
        itemViewWidth = (int) typedArray.getDimension(3, itemViewWidth);
        itemViewHeight = (int) typedArray.getDimension(2, itemViewHeight);

        typedArray.recycle();

        // Line arrays are reallocated here so they match the XML counts; each line takes four
        // floats (startX, startY, endX, endY).
        rowLines = new float[rowCount * 4];
        cloumnLines = new float[columnCount * 4];
    }

    /**
     * 儲存資料與資料顯示的設定 (bindView(), updateViewItem())<br>
     * 1. 只在一對一時才支援自動資料同步的功能。<br>
     */
    public void setAdapter(RoadMapAdapter adapter) {
        this.adapter = adapter;
        if (null != adapter)
            adapter.notifyViewReBindData();
    }

    public RoadMapAdapter getAdapter() {
        return adapter;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        setItemLines(w, h); // will also setItemViews(w, h);
        if (null != adapter)
            adapter.notifyViewReBindData();
    }

    /**
     * 在View尺寸改變時執行，計算格線位置並重建ItemView與格線快取
     */
    @SuppressWarnings("unchecked")
    void setItemLines(int w, int h) {
        /* Set Grid Lines variable */
        int row = h / rowCount;
        if (this.itemViewHeight > 0)
            row = this.itemViewHeight;
        int col = w / columnCount;
        if (this.itemViewWidth > 0)
            col = this.itemViewWidth;

        int lastY = 0;
        // Only count - 1 inner lines are filled, so the last four floats of each array stay zero
        // and drawLines draws a zero-length line for them.
        for (int r = 0; r < this.rowCount - 1; r++) {
            lastY += row;
            this.rowLines[r * 4] = 0;
            this.rowLines[r * 4 + 1] = lastY;
            this.rowLines[r * 4 + 2] = w;
            this.rowLines[r * 4 + 3] = lastY;
        }
        int lastX = 0;
        for (int c = 0; c < this.columnCount - 1; c++) {
            lastX += col;
            this.cloumnLines[c * 4] = lastX;
            this.cloumnLines[c * 4 + 1] = 0;
            this.cloumnLines[c * 4 + 2] = lastX;
            this.cloumnLines[c * 4 + 3] = h;
        }

        setItemViews(w, h);

        setCacheLine(w, h);
    }

    /**
     * 在View尺寸改變與重設位置時執行，重新建立每個ItemView並設定其位置
     */
    @SuppressWarnings("unchecked")
    void setItemViews(int w, int h) {
        int row = h / rowCount;
        if (this.itemViewHeight > 0)
            row = this.itemViewHeight;
        int col = w / columnCount;
        if (this.itemViewWidth > 0)
            col = this.itemViewWidth;

        final Context context = getContext();
        // ItemViews are recreated on every size change, so any state an ItemView holds other than
        // what the adapter rebinds is lost.
        for (int i = 0; i < this.itemViews.length; i++) {
            // 用column編號為第0編號的資料 做 ItemView 新增或重設位置和呈現的資料
            this.itemViews[i] = null != adapter ? adapter.createView() : new ItemView();
            // Cells are column-major: index i sits in column i / rowCount and row i % rowCount, so
            // with 6 rows index 13 is column 2, row 1.
            this.itemViews[i].x = i / rowCount;
            this.itemViews[i].y = i % rowCount;
            this.itemViews[i].left = this.itemViews[i].x * col;
            this.itemViews[i].top = this.itemViews[i].y * row;
            this.itemViews[i].right = this.itemViews[i].left + col;
            this.itemViews[i].bottom = this.itemViews[i].top + row;
            // A failing onSetItemViews is ignored so one cell cannot stop the rest of the grid
            // from being built.
            try {
                this.itemViews[i].onSetItemViews(context);
            } catch (Exception ignore) {
            }
        }
    }

    void resetItemViewsPosition() {
        setItemViews(getMeasuredWidth(), getMeasuredHeight());
    }


    private void setCacheLine(int width, int height) {
        if (width > 0 && height > 0) {
            /* 使用cache line bitmap優化繪圖策略 */
            cacheLine = Glide.get(getContext()).getBitmapPool().get(width, height, Bitmap.Config.ARGB_8888);
            Canvas c = new Canvas(cacheLine);// the canvas of  cache line bitmap
            paint.setColor(Color.GRAY);
            c.drawLines(rowLines, paint);
            c.drawLines(cloumnLines, paint);
            c.save();
        }
    }

    /**
     * draw view
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (null != this.cacheLine) {
            canvas.drawBitmap(this.cacheLine, 0, 0, paint);
        }

        // Each item is drawn separately and a Throwable from one item is logged so the remaining
        // items still draw.
        for (ItemView itemView : itemViews) {
            if (null != itemView) {
                try {
                    itemView.draw(canvas);
                } catch (Throwable e) {
                    Constant.LOGGER.warn("ItemView draw error.");
                }
            }
        }
    }

    /**
     * @param x Column, begin with 0 at the left of the view.
     * @param y Row, begin with 0 at the top of the view.
     */
    private int index(int x, int y) {
        // Both branches give x * rowCount + y, the column-major index; for x = 2, y = 1 with 6
        // rows that is 13.
        if (0 == x)
            return x + y;
        else
            return (x + 1) * rowCount - rowCount + y;
    }

    <T> ItemView<T> itemView(int x, int y) {
        int index = index(x, y);
        // Only the upper bound is checked, so callers must not pass negative coordinates.
        if (index < itemViews.length) {
            lastUpdateItemViewIdx = index;
            return itemViews[index];
        }
        return null;
    }

    <T> ItemView<T> itemView(int p) {
        if (p < itemViews.length)
            return itemViews[p];
        return null;
    }

    /**
     * adapt data to RoadMapView，just to update view data,no any change to the data you saved.
     */
    static class RoadMapAdapter<T> {

        private final List<T> datas;
        /* 記錄產生行與列時使用的數據 */
        protected final int rowCount;
        protected final int columnCount;
        RoadMapView roadMapView;

        public RoadMapAdapter(RoadMapView roadMapView) {
            this.roadMapView = roadMapView;
            this.rowCount = roadMapView.rowCount;
            this.columnCount = roadMapView.columnCount;
            // The list is pre-filled with nulls in init so set() by grid index works without
            // growing first.
            this.datas = Collections.synchronizedList(new ArrayList(rowCount * columnCount));
            init();
        }

        public RoadMapAdapter(RoadMapView roadMapView, int rowCount, int columnCount) {
            this.roadMapView = roadMapView;
            this.rowCount = rowCount;
            this.columnCount = columnCount;
            this.datas = Collections.synchronizedList(new ArrayList(rowCount * columnCount));
            init();
        }

        public RoadMapAdapter(int rowCount, int columnCount) {
            this.rowCount = rowCount;
            this.columnCount = columnCount;
            this.datas = Collections.synchronizedList(new ArrayList(rowCount * columnCount));
            init();
        }

        void init() {
            for (int i = 0; i < rowCount * columnCount; i++)
                this.datas.add(null);
        }

        /**
         * bind view , only one to one , or notifyViewReBindData() can't work ,
         * if row and column are not same with the view, it will set roadMapView = null
         *
         * @param view or other name like RoadMapView
         */
        public void bindView(RoadMapView view) {
            this.roadMapView = view;
            if (null != this.roadMapView) {
                // Automatic rebinding needs the adapter's grid size to equal the view's; on
                // mismatch the view is unbound and updates become no-ops.
                if (rowCount == this.roadMapView.rowCount && columnCount == this.roadMapView.columnCount)
                    notifyViewReBindData();
                else {
                    Constant.LOGGER.error("Init row and column are not same with view.");
                    this.roadMapView = null;
                }
            }
        }

        ItemView<T> createView() {
            return new ItemView<T>();
        }

        public T item(int x, int y) {
            int index = index(x, y);
            return datas.get(index);
        }

        T item(int index) {
            return datas.get(index);
        }

        /**
         * <p>
         * 加入xy點位置的資料做呈現設定與更新data陣列。
         * </p>
         */
        public void updateItem(int x, int y, T data) {
            int idx = index(x, y);
            if (idx < 0)
                return;
            else if (idx >= datas.size())
                addDatasSize(idx - datas.size() + 1);
            datas.set(idx, data);
            updateViewItem(x, y, data);
            notifyDataSetChanged();
        }

        /**
         * Return,when postion x,y visible true
         * <p>
         */
        boolean isVisible(int x, int y) {
            if (null == roadMapView)
                return false;
            else
                return x - roadMapView.shiftX >= 0;
        }

        /**
         * bind data to view
         * update the view's ItemView at <b>[x, y]</b> with data,
         * shift the view by one column when x reaches the last visible column.
         */
        @SuppressWarnings("unchecked")
        void updateViewItem(int x, int y, T data) {
            if (null == roadMapView) {
                Constant.LOGGER.debug("View has not bind");
                return;
            } else if (!isVisible(x, y)) {
                Constant.LOGGER.debug("Data is shift out of view's visible range.");
                return;
            }

            // Reaching the last visible column scrolls by one column first, so the new item lands
            // in column columnCount - 2 of the view.
            if (x - roadMapView.shiftX >= (columnCount - 1))// x, y
                shiftX();

            ItemView itemView = roadMapView.itemView(x - roadMapView.shiftX, y);
            if (null != itemView)
                itemView.setViewData(roadMapView.getContext(), data);
        }

        /**
         * bind data to view
         *
         * @param itemPosition index of the ItemView in the view
         * @param data         data to show
         */
        @SuppressWarnings("unchecked")
        void updateViewItem(int itemPosition, T data) {
            if (null == roadMapView) {
                Constant.LOGGER.debug("View has not bind");
                return;
            }

            ItemView<T> itemView = roadMapView.itemView(itemPosition);
            if (null != itemView)
                itemView.setViewData(roadMapView.getContext(), data);
        }

        <P extends ItemView<T>> P itemView(int x, int y) {
            if (null == roadMapView)
                return null;
            return (P) roadMapView.itemView(x, y);
        }

        /**
         * 清空datas並重設View中ItemView的位置，讓下一條數據重新在 0，0開始呈現。
         */
        public synchronized void reset() {
            this.datas.clear();
            // The list is a synchronized wrapper, so this instanceof test is false and
            // ensureCapacity is never called here.
            if (datas instanceof ArrayList)
                ((ArrayList) datas).ensureCapacity(rowCount * columnCount);
            for (int i = 0; i < rowCount * columnCount; i++)
                datas.add(null);
            if (null != roadMapView) {
                roadMapView.resetItemViewsPosition();
            }
            notifyDataSetChanged();
        }

        /**
         * @param x Column, begin with 0 at the left of the view.
         * @param y Row, begin with 0 at the top of the view.
         */
        protected int index(int x, int y) {
            if (0 == x)
                return x + y;
            else
                return (x + 1) * rowCount - rowCount + y;
        }

        /**
         * 讓View中每個以有紀錄在datas中的資料線重新綁定view的顯示內容
         */
        void notifyViewReBindData() {
            if (null == roadMapView) {
                Constant.LOGGER.debug("View has not bind");
                return;
            }
            // Rebinding starts at the first data cell of the shifted column, shiftX * rowCount,
            // and walks the visible cells in the same column-major order.
            int itemPosition = roadMapView.shiftX * rowCount;
            for (int i = 0; i < rowCount * columnCount; i++) {
                // item() throws if the data list is shorter than shiftX * rowCount + rowCount *
                // columnCount.
                updateViewItem(i, item(itemPosition));
                ++itemPosition;
            }
        }

        /**
         * RoadMapView update.
         */
        public void notifyDataSetChanged() {
            if (null == roadMapView) {
                Constant.LOGGER.debug("View has not bind");
                return;
            }
            roadMapView.invalidate();
        }

        /**
         * 增加datas的容量，讓porcess的函數可以不用在每次加載資料時耗費時間判斷是否設定過，只在資料超出先前設定的數量時，才重新設定。
         *
         * @param size 增加多少格空間
         */
        void addDatasSize(int size) {
            for (int i = 0; i < size; i++)
                datas.add(null);
        }


        @SuppressWarnings("unchecked")
        void shiftX() {
            if (null == roadMapView) {
                Constant.LOGGER.warn("View has not bind");
                return;
            }
            /* add size of one column's item */
            addDatasSize(rowCount * roadMapView.moveX);
            // This sets shiftX to shiftX + moveX... with moveX fixed at 1 it simply increments
            // shiftX by one.
            int datasIdx = (roadMapView.shiftX + 1) * rowCount;
            roadMapView.shiftX = datasIdx / rowCount;
            for (int i = 0; i < rowCount * columnCount; i++) {
                updateViewItem(i, item(datasIdx));
                ++datasIdx;
            }
            notifyDataSetChanged();
        }
    }

    /**
     * <p>
     * In order to manipulated the GameElement of this RoadMapView, the data it's show and to be set was bind with this class.<br>
     * </p><p>
     * 為了系統對表格中的遊戲內的元素與介面相關的資料做操作，此類別存在的目的 便是做為兩者的連接與容器。<br>
     * </p>
     *
     * @param <T>
     */
    static class ItemView<T> {
        int top;
        int left;
        int right;
        int bottom;
        /**
         * T data of this interface to show in view, it is a model object data.
         * 由於在提供給使用者的介面上，沒必要假設此介面工作只有一種資料來源，因此保留了將T物件實例直接給予程式來操作資料內容的機制。
         */
        protected T bindData;
        /**
         * Indicates the coordinates between the default path propagation.
         */
        int x;
        /**
         * Indicates the coordinates between the default path propagation.
         */
        int y;

        /**
         * draw view
         *
         * @param canvas canvas already clipped to this item's bounds
         */
        void onDraw(Canvas canvas) {

        }

        /**
         * call when the item view layout's param, position be set, do some init, set param.
         *
         * @param context
         */
        void onSetItemViews(Context context) {

        }

        int getWidth() {
            return right - left;
        }

        int getHeight() {
            return bottom - top;
        }

        /**
         * 儲存 ItemView當前呈現的bindData數據
         * Remember to set some param immediately, because the parameter position and dimension can't be set until
         * setItemViews().
         *
         * @param context
         * @param bindData data that use to set to itemView
         */
        void setViewData(Context context, T bindData) {
            this.bindData = bindData;
        }

        /**
         * Items with no bound data are skipped; otherwise drawing is clipped to the item's
         * rectangle and the canvas state is restored afterwards.
         */
        private void draw(Canvas canvas) {
            if (null == bindData)
                return;
            canvas.save();
            canvas.clipRect(left, top, right, bottom);
            onDraw(canvas);
            canvas.restore();
        }
    }
}
