/*
 * Holds a bulletin's title, integer category and boolean flag. All three are passed to the
 * constructor and each can be replaced through its setter; nothing in this class interprets the
 * category number or the flag.
 */
package net.ku.ku.data.bean;

public class BulletinItem {
    private String NewsTitle;
    private int NewsCategory;
    private boolean Flag;

    public BulletinItem(String NewsTitle, int NewsCategory, boolean Flag) {
        this.NewsTitle = NewsTitle;
        this.NewsCategory = NewsCategory;
        this.Flag = Flag;
    }

    public boolean isFlag() {
        return Flag;
    }

    public void setFlag(boolean flag) {
        Flag = flag;
    }

    public String getNewsTitle() {
        return NewsTitle;
    }

    public void setNewsTitle(String newsTitle) {
        NewsTitle = newsTitle;
    }

    public int getNewsCategory() {
        return NewsCategory;
    }

    public void setNewsCategory(int newsCategory) {
        NewsCategory = newsCategory;
    }
}
