/*
 * Pairs each calculator result with its text value. getEnum maps a value back to its constant.
 */
package net.ku.ku.module.ts.value;

/**
 * Calculator value
 */

public enum TSCalculatorValue {

    allWin("\u5168\u8d62"),
    allLose("\u5168\u8f93"),
    peace("\u5e73"),
    add("+"),
    del("-"),
    other(""),
    ;

    String value;

    TSCalculatorValue(String value) {
        this.value = value;
    }

    /**
     * Exact match on the value, so "+" gives add. Null and any value not listed both give null.
     */
    public static TSCalculatorValue getEnum(String value) {
        if (value == null) return null;

        for (TSCalculatorValue key : TSCalculatorValue.values()) {
            if (key.value.equals(value)) return key;
        }
        return null;
    }
}
