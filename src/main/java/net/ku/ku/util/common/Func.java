package net.ku.ku.util.common;

/**
 * Returns a value for the given input.
 */
public interface Func {

    <T, R> R call(T t);
}
