/*
 * Single-method callback that receives a Future<T> through onFutureDone.
 */
package com.ob.cslive.camerax.util;

public interface FutureListener<T> {
    void onFutureDone(Future<T> future);
}
