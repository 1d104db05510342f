/*
 * Serves either as a leaf entry with a title, image URL and website, or as a group with a type and
 * a nested list of ScoreCompare entries. Each constructor fills only its own fields and leaves the
 * others null.
 */
package net.ku.ku.module.ts.data;

import java.util.List;

public class ScoreCompare {
    private String title;
    private String imageUrl;
    private String webSite;

    private String type;
    /**
     * Nested entries; null for leaves built with the three-string constructor.
     */
    private List<ScoreCompare> list;

    public ScoreCompare(String type, List<ScoreCompare> list) {
        this.type = type;
        this.list = list;
    }

    public ScoreCompare(String title, String imageUrl, String webSite) {
        this.title = title;
        this.imageUrl = imageUrl;
        this.webSite = webSite;
    }

    public String getType() {
        return type;
    }

    public String getImageUrl() {
        return this.imageUrl;
    }

    public String getTitle() {
        return title;
    }

    public String getWebSite() {
        return webSite;
    }

    public List<ScoreCompare> getList() {
        return list;
    }
}
