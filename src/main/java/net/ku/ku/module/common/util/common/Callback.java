/*
 * Generic callback: onResult receives a success value, onError an error code.
 */
package net.ku.ku.module.common.util.common;

public interface Callback<T,E> {
    void onResult(T result);
    void onError(E errorCode);
}
