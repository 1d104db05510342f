/*
 * Groups GameResultContent rows under one league type and name. The constructor sets only the type
 * and name, so getContentList returns null until setContentList is called. The list reference is
 * stored as given, so later changes the caller makes to it show through.
 */
package net.ku.ku.module.ts.data;

import java.util.List;

public class GameResultLeague {
    private List<GameResultContent> contentList;
    private String LeagueType;
    private String LeagueName;

    public GameResultLeague(String leagueType, String leagueName) {
        LeagueType = leagueType;
        LeagueName = leagueName;
    }

    public String getLeagueType() {
        return LeagueType;
    }

    public void setLeagueType(String leagueType) {
        LeagueType = leagueType;
    }

    public String getLeagueName() {
        return LeagueName;
    }

    public void setLeagueName(String leagueName) {
        LeagueName = leagueName;
    }

    public List<GameResultContent> getContentList() {
        return contentList;
    }

    public void setContentList(List<GameResultContent> contentList) {
        this.contentList = contentList;
    }
}
