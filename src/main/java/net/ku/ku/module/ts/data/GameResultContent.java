/*
 * Holds one game's result row as strings: type, date, the two team names and their scores, plus
 * Top and Bot score fields for each team. The six core fields are filled by the constructor and
 * can be changed through setters. GameResultLeague groups these rows in its content list.
 */
package net.ku.ku.module.ts.data;

public class GameResultContent {
    private String Type;
    private String Date;
    private String TeamA;
    private String TeamB;
    private String TeamAScore;
    private String TeamBScore;

    /**
     * These four fields start as empty strings, so their getters return "" until a setter runs.
     * The six constructor fields instead hold whatever was passed, which may be null.
     */
    private String TeamATopScore = "";
    private String TeamBTopScore = "";
    private String TeamABotScore = "";
    private String TeamBBotScore = "";

    /**
     * Leaves the four Top/Bot score fields at their empty-string defaults, so callers that need
     * them must call their setters after construction.
     */
    public GameResultContent(String type, String date, String teamA, String teamB, String teamAScore, String teamBScore) {
        this.Type = type;
        this.Date = date;
        this.TeamA = teamA;
        this.TeamB = teamB;
        this.TeamAScore = teamAScore;
        this.TeamBScore = teamBScore;
    }

    public String getType() {
        return Type;
    }

    public void setType(String type) {
        Type = type;
    }

    public String getDate() {
        return Date;
    }

    public void setDate(String date) {
        Date = date;
    }

    public String getTeamA() {
        return TeamA;
    }

    public void setTeamA(String teamA) {
        TeamA = teamA;
    }

    public String getTeamB() {
        return TeamB;
    }

    public void setTeamB(String teamB) {
        TeamB = teamB;
    }

    public String getTeamAScore() {
        return TeamAScore;
    }

    public void setTeamAScore(String teamAScore) {
        TeamAScore = teamAScore;
    }

    public String getTeamBScore() {
        return TeamBScore;
    }

    /**
     * Scores are kept as strings, so any comparison or arithmetic on them must parse first and
     * handle non-numeric or empty values.
     */
    public void setTeamBScore(String teamBScore) {
        TeamBScore = teamBScore;
    }

    public String getTeamATopScore() {
        return TeamATopScore;
    }

    public void setTeamATopScore(String teamATopScore) {
        TeamATopScore = teamATopScore;
    }

    public String getTeamBTopScore() {
        return TeamBTopScore;
    }

    public void setTeamBTopScore(String teamBTopScore) {
        TeamBTopScore = teamBTopScore;
    }

    public String getTeamABotScore() {
        return TeamABotScore;
    }

    public void setTeamABotScore(String teamABotScore) {
        TeamABotScore = teamABotScore;
    }

    public String getTeamBBotScore() {
        return TeamBBotScore;
    }

    public void setTeamBBotScore(String teamBBotScore) {
        TeamBBotScore = teamBBotScore;
    }
}
