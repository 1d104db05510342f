/*
 * Draws a grid of result cells as a single custom View: a gray line grid cached in a bitmap, plus
 * one ItemView per cell, laid out in column-major order (position = column × rowCount + row). A
 * RoadMapAdapter keeps a flat data list in the same order. Updating an item stores it, binds it to
 * the matching ItemView, shifts the visible window right when the last column is reached, and
 * invalidates the view. Each size change rebuilds the lines and recreates every ItemView, so the
 * adapter must rebind all data afterwards, since new views start with no data.
 */
package net.ku.ku.module.lg.road.nn;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.ku.ku.R;
import net.ku.ku.value.Constant;

public class RoadMapView extends View {
    protected int rowCount = 3;
    protected int columnCount = 15;
    protected int itemViewWidth = -1;
    protected int itemViewHeight = -1;
    protected int labelItemViewWidth = -1;

    private RoadMapAdapter adapter;
    /**
     * Sized in the field initializer, before any attributes are read, so it keeps the default 3 ×
     * 15 = 45 slots whatever counts the layout sets.
     */
    private final ItemView[] itemViews = new ItemView[rowCount * columnCount];
    /**
     * The number of columns advanced per step in shiftX().
     */
    final int moveX = 1;
    /**
     * The number of data columns scrolled out to the left. When rebinding, view column v shows
     * data column v + shiftX.
     */
    protected int shiftX = 0;
    protected int lastUpdateItemViewIdx = -1;

    private Bitmap cacheLine = null;
    Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Holds four floats (x0, y0, x1, y1) per line for Canvas.drawLines.
     */
    float[] rowLines = new float[rowCount * 4];
    float[] cloumnLines = new float[columnCount * 4];

    public RoadMapView(Context context) {
        super(context);
        init();
    }

    public RoadMapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        obtainStyledAttributes(context, attrs);
        init();
    }

    public RoadMapView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        obtainStyledAttributes(context, attrs);
        init();
    }

    void init() {
        // A base adapter whose slots are all null; setAdapter can replace it.
        adapter = new RoadMapAdapter(this);
    }

    private void obtainStyledAttributes(Context context, AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.RoadMapView);
        // Styleable indices are 4 for row count, 0 for column count, 3 for cell width, 2 for cell
        // height and 1 for label width (default 30dp). A fixed size of 0 means the size is derived
        // from the view.
        rowCount = typedArray.getInt(4, rowCount);
        columnCount = typedArray.getInt(0, columnCount);
        itemViewWidth = (int) typedArray.getDimension(3, 0);
        itemViewHeight = (int) typedArray.getDimension(2, 0);
        labelItemViewWidth = (int) typedArray.getDimension(1,
                 (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30,
                                    context.getResources().getDisplayMetrics()));
        typedArray.recycle();

        // These arrays are resized to the attribute counts; itemViews is not.
        rowLines = new float[rowCount * 4];
        cloumnLines = new float[columnCount * 4];
    }

    public void setAdapter(RoadMapAdapter adapter) {
        this.adapter = adapter;
        if (adapter != null)
            adapter.notifyViewReBindData();
    }

    public RoadMapAdapter getAdapter() {
        return adapter;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        setItemLines(w, h);

        // setItemLines recreated every ItemView, so all data must be bound again.
        if (adapter != null)
            adapter.notifyViewReBindData();
    }

    void setItemLines(int w, int h) {
        // Row height is h / rowCount (e.g. 90 / 3 = 30) unless a fixed height was set.
        int r = h / rowCount;
        if (itemViewHeight > 0)
            r = itemViewHeight;
        int temp = 0;
        // Draws rowCount − 1 full-width separators at y = r, 2r, …; with r = 30 and three rows,
        // the lines fall at 30 and 60.
        for (int row = 0; row < rowCount - 1; row++) {
            temp += r;
            rowLines[row * 4] = 0;
            rowLines[row * 4 + 1] = temp;
            rowLines[row * 4 + 2] = w;
            rowLines[row * 4 + 3] = temp;
        }

        temp = 0;
        // Draws one vertical line only, at x = labelItemViewWidth after the label column; the
        // remaining cloumnLines entries stay 0.
        for (int column = 0; column < 1; column++) {
            temp += labelItemViewWidth;
            cloumnLines[column * 4] = temp;
            cloumnLines[column * 4 + 1] = 0;
            cloumnLines[column * 4 + 2] = temp;
            cloumnLines[column * 4 + 3] = h;
        }

        // Views are laid out before the lines are cached, and both use the same w and h.
        setItemViews(w, h);
        setCacheLine(w, h);
    }

    void setItemViews(int w, int h) {
        int r = h / rowCount;
        if (itemViewHeight > 0)
            r = itemViewHeight;
        // Column width is w / columnCount (e.g. 450 / 15 = 30) unless a fixed width was set.
        int c = w / columnCount;
        if (itemViewWidth > 0)
            c = itemViewWidth;

        Context context = getContext();
        //calculate new ItemView bound
        for (int position = 0; position < itemViews.length; position++) {
            int spW = c;
            // Only position 0 uses the label width; every other position, including the rest of
            // column 0, uses c. left is x × spW with no label offset, so with three rows and c = r
            // = 30, position 4 is column 1, row 1, at left 30 and top 30.
            if (position == 0)
                spW = labelItemViewWidth;
            // Creates a fresh view for each slot on every call, which drops any bound data.
            itemViews[position] = adapter == null ? new ItemView() : adapter.createView();
            itemViews[position].x = position / rowCount;
            itemViews[position].y = position % rowCount;
            itemViews[position].left = itemViews[position].x * spW;
            itemViews[position].top = itemViews[position].y * r;
            itemViews[position].right = itemViews[position].left + spW;
            itemViews[position].bottom = itemViews[position].top + r;
            // If onSetItemViews throws, that view stays in place with its bounds already set.
            try {
                itemViews[position].onSetItemViews(context);
            } catch (Exception e) {
            }
        }
    }

    void resetItemViewsPosition() {
        // Uses the last measured size, which is 0 × 0 before measurement.
        setItemViews(getMeasuredWidth(), getMeasuredHeight());
    }

    private void setCacheLine(int w, int h) {
        // A zero size, such as before layout, keeps any earlier cache.
        if (w > 0 && h > 0) {
            cacheLine = Glide.get(getContext()).getBitmapPool().get(w, h, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(cacheLine);
            paint.setColor(Color.GRAY);
            canvas.drawLines(rowLines, paint);
            canvas.drawLines(cloumnLines, paint);
            canvas.save();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Lines are drawn first so the cells paint over them.
        if (cacheLine != null)
            canvas.drawBitmap(cacheLine, 0, 0, paint);

        for (ItemView itemView : itemViews)
            if (itemView != null) {
                // A failing cell is logged and skipped so the remaining cells still draw.
                try {
                    itemView.draw(canvas);
                } catch (Throwable e) {
                    Constant.LOGGER.warn("ItemView draw error.");
                }
            }
    }

    private int index(int column, int row) {
        int index = 0;
        // Both branches give column × rowCount + row. Column 2, row 1 with three rows gives 9 − 3
        // + 1 = 7; column 0 gives the row.
        if (column != 0)
            index = (column + 1) * rowCount - rowCount + row;
        else
            index = column + row;
        return index;
    }

    <T> ItemView<T> itemView(int column, int row) {
        int index = index(column, row);
        // Indexes past the array return null. Callers must not pass a negative column or row.
        if (index >= itemViews.length)
            return null;
        // Records the last cell looked up by column and row.
        lastUpdateItemViewIdx = index;
        return itemViews[index];
    }

    <T> ItemView<T> itemView(int position) {
        if (position >= itemViews.length)
                return null;
        return itemViews[position];
    }

    /**
     * Keeps the data for every grid cell in a synchronized, column-major list and pushes it into
     * the view's ItemViews.
     */
    static class RoadMapAdapter<T> {
        RoadMapView roadMapView;
        protected final int rowCount;
        protected final int columnCount;
        protected final List<T> datas;

        public RoadMapAdapter(RoadMapView roadMapView) {
            this.roadMapView = roadMapView;
            // The counts are copied once and are final, so later changes on the view are not seen.
            this.rowCount = roadMapView.rowCount;
            this.columnCount = roadMapView.columnCount;
            datas = Collections.synchronizedList(new ArrayList<T>(rowCount * columnCount));
            // Runs from the constructor, so a subclass override runs before that subclass's own
            // fields are initialized.
            init();
        }

        public RoadMapAdapter(RoadMapView roadMapView, int rowCount, int columnCount) {
            this.roadMapView = roadMapView;
            this.rowCount = rowCount;
            this.columnCount = columnCount;
            datas = Collections.synchronizedList(new ArrayList<T>(rowCount * columnCount));
            init();
        }

        void init() {
            // Adds one null slot per cell so that get and set by index work without growing the
            // list.
            for (int i = 0; i < rowCount * columnCount; i++)
                datas.add(null);
        }

        ItemView<T> createView() {
            return new ItemView<T>();
        }

        public T item(int column, int row) {
            int index = index(column, row);
            // Throws IndexOutOfBoundsException when the index is at or past the list size.
            return datas.get(index);
        }

        T item(int position) {
            return datas.get(position);
        }

        public void updateItem(int column, int row, T newData) {
            int index = index(column, row);
            // A negative index comes only from a negative column or row, and it is ignored.
            if (index < 0)
                return;

            // Grows the list with nulls until the index exists; for example, index 47 with size 45
            // adds 3.
            if (index >= datas.size())
                addDatasSize(index - datas.size() + 1);
            datas.set(index, newData);

            // The data is stored even when its cell is hidden; invalidate then asks for a redraw.
            updateViewItem(column, row, newData);
            notifyDataSetChanged();
        }

        boolean isVisible(int column, int row) {
            // The row is ignored; only columns left of the shifted window are hidden.
            return column - roadMapView.shiftX >= 0;
        }

        void updateViewItem(int column, int row, T newData) {
            if (!isVisible(column, row)) {
                Constant.LOGGER.debug("Data is shift out of view's visible range.");
                return;
            }
            // Reaching the last visible column moves the window before the lookup, and the lookup
            // then uses the new shiftX.
            if (column - roadMapView.shiftX >= columnCount - 1)
                shiftX();
            ItemView itemView = roadMapView.itemView(column - roadMapView.shiftX, row);
            if (itemView != null)
                itemView.setViewData(roadMapView.getContext(), newData);
        }

        void updateViewItem(int position, T newData) {
            ItemView itemView = roadMapView.itemView(position);
            if (itemView != null)
                itemView.setViewData(roadMapView.getContext(), newData);
        }

        <P extends ItemView<T>> P itemView(int column, int row) {
            return (P) roadMapView.itemView(column, row);
        }

        public synchronized void reset() {
            datas.clear();
            if (datas instanceof ArrayList)
                ((ArrayList) datas).ensureCapacity(rowCount * columnCount);
            for (int i = 0; i < rowCount * columnCount; i++) {
                datas.add(null);
            }
            // Recreates the ItemViews, which clears their bound data; shiftX keeps its value.
            roadMapView.resetItemViewsPosition();
            notifyDataSetChanged();
        }

        protected int index(int column, int row) {
            int index = 0;
            if (column != 0)
                index = (column + 1) * rowCount - rowCount + row;
            else
                index = column + row;
            return index;
        }

        public void notifyViewReBindData() {
            // View position i gets data index shiftX × rowCount + i, including the cells of column
            // 0.
            int startIndex = roadMapView.shiftX * rowCount;

            for (int i = 0; i < rowCount * columnCount; i++) {
                updateViewItem(i, item(startIndex));
                startIndex++;
            }
        }

        public void notifyDataSetChanged()  {
            // Only requests a redraw; the views must already hold their data.
            roadMapView.invalidate();
        }

        void addDatasSize(int count) {
            for (int i = 0; i < count; i++)
                datas.add(null);
        }

        void shiftX() {
            addDatasSize(rowCount * roadMapView.moveX);
            // With rowCount 3 and moveX 1, shiftX 0 gives startIndex (0+1)·3+3 = 6, so shiftX
            // becomes 2. The next call gives 12, so shiftX becomes 4.
            int startIndex = (roadMapView.shiftX + roadMapView.moveX) * rowCount + rowCount;

            roadMapView.shiftX = startIndex / rowCount;

            // Starts at position 3, which leaves positions 0–2 unchanged (column 0 when there are
            // three rows). Position 3 gets data index startIndex.
            for (int i = 3; i < rowCount * columnCount; i++) {
                updateViewItem(i, item(startIndex));
                startIndex++;
            }

            notifyDataSetChanged();
        }
    }

    static class ItemView<T> {
        protected T bindData;
        int left;
        int top;
        int right;
        int bottom;
        /**
         * The grid column (x) and row (y) of this cell, derived from its position.
         */
        int x;
        int y;

        int getWidth() {
            return right - left;
        }

        int getHeight() {
            return bottom - top;
        }

        /**
         * Hook called once the bounds have been assigned in setItemViews.
         */
        void onSetItemViews(Context context) {

        }

        void setViewData(Context context, T data) {
            this.bindData = data;
        }

        /**
         * Cells without data draw nothing. The clip keeps onDraw inside the cell, and restore
         * removes it before the next cell.
         */
        private void draw(Canvas canvas) {
            if (bindData == null)
                return;
            canvas.save();
            canvas.clipRect(left, top, right, bottom);
            onDraw(canvas);
            canvas.restore();
        }

        /**
         * Hook for subclasses; it runs clipped to the cell bounds.
         */
        void onDraw(Canvas canvas) {

        }
    }
}
