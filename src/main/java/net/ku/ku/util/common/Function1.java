package net.ku.ku.util.common;

/**
 * Can process a value with a result.
 */
public interface Function1<T, R> {
    /**
     * Maps one value to a result.
     */
    R call(T t);
}
