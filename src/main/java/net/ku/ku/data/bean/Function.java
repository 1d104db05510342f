/*
 * Holds an integer number, an integer icon value, a name and an optional extra string, each with a
 * getter and setter.
 */
package net.ku.ku.data.bean;

public class Function {
    private int No;
    private int Icon;
    private String Name;
    private String More;

    /**
     * Neither constructor sets No, so it reads 0 until setNo is called; this two-argument form
     * also leaves More null.
     */
    public Function(int Icon, String Name) {
        this.Icon = Icon;
        this.Name = Name;
    }

    public Function(int Icon, String Name, String More) {
        this.Icon = Icon;
        this.Name = Name;
        this.More = More;
    }

    public int getNo() {
        return No;
    }

    public void setNo(int no) {
        No = no;
    }

    public int getIcon() {
        return Icon;
    }

    public void setIcon(int icon) {
        Icon = icon;
    }

    public String getName() {
        return Name;
    }

    public void setName(String name) {
        Name = name;
    }

    public String getMore() {
        return More;
    }

    public void setMore(String more) {
        More = more;
    }


}
