package net.ku.ku.util.common;

/**
 * Can execute something with a value.
 */
public interface Function<T> {

    /**
     * Consumes a value and returns nothing.
     */
    void call(T t);
}
