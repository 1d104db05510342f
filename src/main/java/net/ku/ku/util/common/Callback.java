/*
 * Receives either a success value of type T or an error of type E.
 */
package net.ku.ku.util.common;

public interface Callback<T, E> {

    public void onResult(T result);
    public void onError(E error);
}
