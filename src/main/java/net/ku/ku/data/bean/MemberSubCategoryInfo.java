/*
 * Holds a string index, a title and a bottom-line flag. Only the title has a setter, so the index
 * and the flag stay as the constructor received them.
 */
package net.ku.ku.data.bean;

public class MemberSubCategoryInfo {

    private String mIndex;
    private String mTitle;
    private boolean mIsShowBottomLine;

    public MemberSubCategoryInfo(String index, String title, boolean showBottomLine) {
        mIndex = index;
        mTitle = title;
        mIsShowBottomLine = showBottomLine;
    }

    public String getIndex() {
        return mIndex;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public boolean getBottomLineState() {
        return mIsShowBottomLine;
    }
}
