package net.ku.ku.util.webview;

public interface OnScrollChangedCallback {

    /**
     * 滚动回调的方法
     *
     * @param deltaX   Distance to scroll in pixels
     * @param deltaY   Distance to scroll in pixels
     * @param scrollX  The new X position of the view
     * @param scrollY  The new Y position of the view
     */
    void onScroll(int deltaX, int deltaY, int scrollX, int scrollY);
}
