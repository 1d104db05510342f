/*
 * Mutable holder of a result code, a response ID and five untyped values, p1 to p5.
 */
package com.ob.cslive.conn;

//此物件用於 Proxy 收到資料時帶入回呼
public class ReturnObj {

    public int resultCode;
    public String responseID;

    //p1~p5 代表可能的參數或物件型態不同，在此宣告然後自行轉型
    public Object p1;
    public Object p2;
    public Object p3;
    public Object p4;
    public Object p5;

}
