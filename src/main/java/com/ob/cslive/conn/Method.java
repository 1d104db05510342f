/*
 * Holds a method name, an ark name, a handler type and a notify flag. Neither constructor sets
 * isRemoveSubscription, so it stays false until assigned directly.
 */
package com.ob.cslive.conn;

/**
 * 各控制端可用的方法
 */
public class Method {
    public String methodName;
    public String arkName;
    public int handlerType;
    public boolean isNotify;
    public boolean isRemoveSubscription;

    public Method(String methodName, String arkName, int handlerType) {
        // Defaults isNotify to false, as every request entry in MethodList relies on.
        this(methodName,arkName,handlerType,false);
    }

    public Method(String methodName, String arkName, int handlerType, boolean isNotify) {
        this.methodName = methodName;
        this.arkName = arkName;
        this.handlerType = handlerType;
        this.isNotify = isNotify;
    }
}
