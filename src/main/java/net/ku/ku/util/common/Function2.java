package net.ku.ku.util.common;

/**
 * Can process value with a result.
 */
public interface Function2<T1, T2, R> {
    /**
     * Maps two values to a result.
     */
    R call(T1 t1, T2 t2);
}
