/*
 * Holds the detailed result of one game as plain strings: a start time, a play id, and two
 * mirrored blocks of seventeen fields, Ta-prefixed for team A and Tb-prefixed for team B. Each
 * block holds a name followed by sixteen further values in the same order for both teams, so every
 * team A accessor has a team B twin, such as getTaQc and getTbQc. Nothing is parsed or validated;
 * values are stored and returned exactly as given.
 */
package net.ku.ku.module.ts.data;

public class GameResultDetail {
    // 開賽時間
    private String gameDate = "";
    /**
     * Every field in this class starts as an empty string, so a getter returns "" rather than null
     * until its setter runs; a setter given null stores null.
     */
    private String playId = "";

    // A 隊名
    private String TaName = "";
    /**
     * Team A's values are strings even where they look numeric, so any totals or comparisons built
     * from them must parse first and allow for the empty default.
     */
    private String TaDyj = "";
    private String TaDej = "";
    private String TaDsj = "";
    private String TaDsij = "";
    private String TaDwj = "";
    private String TaDlj = "";
    private String TaDqj = "";
    private String TaDbj = "";
    private String TaDjj = "";
    private String TaJj = "";
    private String TaQc = "";
    private String TaSbc = "";
    private String TaXbc = "";
    private String TaQsf = "";
    private String TaQwf = "";
    private String TaJuShu = "";

    // B 隊名
    private String TbName = "";
    /**
     * Team B's block repeats team A's field list in the same order; when adding a field to one
     * side, add the matching field, getter and setter to the other so code reading both teams side
     * by side keeps working.
     */
    private String TbDyj = "";
    private String TbDej = "";
    private String TbDsj = "";
    private String TbDsij = "";
    private String TbDwj = "";
    private String TbDlj = "";
    private String TbDqj = "";
    private String TbDbj = "";
    private String TbDjj = "";
    private String TbJj = "";
    private String TbQc = "";
    private String TbSbc = "";
    private String TbXbc = "";
    private String TbQsf = "";
    private String TbQwf = "";
    private String TbJuShu = "";

    /**
     * Returns the start time exactly as stored; no date parsing or formatting happens here, so
     * callers must handle whatever format was set, including the empty default.
     */
    public String getGameDate() {
        return gameDate;
    }

    public void setGameDate(String gameDate) {
        this.gameDate = gameDate;
    }

    /**
     * Accessors follow field order: all team A getters and setters come first, then team B's
     * starting at getTbName.
     */
    public String getTaName() {
        return TaName;
    }

    public void setTaName(String taName) {
        TaName = taName;
    }

    public String getTaDyj() {
        return TaDyj;
    }

    public void setTaDyj(String taDyj) {
        TaDyj = taDyj;
    }

    public String getTaDej() {
        return TaDej;
    }

    public void setTaDej(String taDej) {
        TaDej = taDej;
    }

    public String getTaDsj() {
        return TaDsj;
    }

    public void setTaDsj(String taDsj) {
        TaDsj = taDsj;
    }

    public String getTaDsij() {
        return TaDsij;
    }

    public void setTaDsij(String taDsij) {
        TaDsij = taDsij;
    }

    public String getTaDwj() {
        return TaDwj;
    }

    public void setTaDwj(String taDwj) {
        TaDwj = taDwj;
    }

    public String getTaDlj() {
        return TaDlj;
    }

    public void setTaDlj(String taDlj) {
        TaDlj = taDlj;
    }

    public String getTaDqj() {
        return TaDqj;
    }

    public void setTaDqj(String taDqj) {
        TaDqj = taDqj;
    }

    public String getTaDbj() {
        return TaDbj;
    }

    public void setTaDbj(String taDbj) {
        TaDbj = taDbj;
    }

    public String getTaDjj() {
        return TaDjj;
    }

    public void setTaDjj(String taDjj) {
        TaDjj = taDjj;
    }

    public String getTaJj() {
        return TaJj;
    }

    public void setTaJj(String taJj) {
        TaJj = taJj;
    }

    public String getTaQc() {
        return TaQc;
    }

    public void setTaQc(String taQc) {
        TaQc = taQc;
    }

    public String getTaSbc() {
        return TaSbc;
    }

    public void setTaSbc(String taSbc) {
        TaSbc = taSbc;
    }

    public String getTaXbc() {
        return TaXbc;
    }

    public void setTaXbc(String taXbc) {
        TaXbc = taXbc;
    }

    public String getTaQsf() {
        return TaQsf;
    }

    public void setTaQsf(String taQsf) {
        TaQsf = taQsf;
    }

    public String getTaQwf() {
        return TaQwf;
    }

    public void setTaQwf(String taQwf) {
        TaQwf = taQwf;
    }

    public String getTaJuShu() {
        return TaJuShu;
    }

    public void setTaJuShu(String taJuShu) {
        TaJuShu = taJuShu;
    }

    /**
     * From here on, each accessor reads or writes the team B field with the same suffix as the
     * team A accessor above it.
     */
    public String getTbName() {
        return TbName;
    }

    public void setTbName(String tbName) {
        TbName = tbName;
    }

    public String getTbDyj() {
        return TbDyj;
    }

    public void setTbDyj(String tbDyj) {
        TbDyj = tbDyj;
    }

    public String getTbDej() {
        return TbDej;
    }

    public void setTbDej(String tbDej) {
        TbDej = tbDej;
    }

    public String getTbDsj() {
        return TbDsj;
    }

    public void setTbDsj(String tbDsj) {
        TbDsj = tbDsj;
    }

    public String getTbDsij() {
        return TbDsij;
    }

    public void setTbDsij(String tbDsij) {
        TbDsij = tbDsij;
    }

    public String getTbDwj() {
        return TbDwj;
    }

    public void setTbDwj(String tbDwj) {
        TbDwj = tbDwj;
    }

    public String getTbDlj() {
        return TbDlj;
    }

    public void setTbDlj(String tbDlj) {
        TbDlj = tbDlj;
    }

    public String getTbDqj() {
        return TbDqj;
    }

    public void setTbDqj(String tbDqj) {
        TbDqj = tbDqj;
    }

    public String getTbDbj() {
        return TbDbj;
    }

    public void setTbDbj(String tbDbj) {
        TbDbj = tbDbj;
    }

    public String getTbDjj() {
        return TbDjj;
    }

    public void setTbDjj(String tbDjj) {
        TbDjj = tbDjj;
    }

    public String getTbJj() {
        return TbJj;
    }

    public void setTbJj(String tbJj) {
        TbJj = tbJj;
    }

    public String getTbQc() {
        return TbQc;
    }

    public void setTbQc(String tbQc) {
        TbQc = tbQc;
    }

    public String getTbSbc() {
        return TbSbc;
    }

    public void setTbSbc(String tbSbc) {
        TbSbc = tbSbc;
    }

    public String getTbXbc() {
        return TbXbc;
    }

    public void setTbXbc(String tbXbc) {
        TbXbc = tbXbc;
    }

    public String getTbQsf() {
        return TbQsf;
    }

    public void setTbQsf(String tbQsf) {
        TbQsf = tbQsf;
    }

    public String getTbQwf() {
        return TbQwf;
    }

    public void setTbQwf(String tbQwf) {
        TbQwf = tbQwf;
    }

    public String getTbJuShu() {
        return TbJuShu;
    }

    public void setTbJuShu(String tbJuShu) {
        TbJuShu = tbJuShu;
    }
}
