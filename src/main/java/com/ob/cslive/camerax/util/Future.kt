package com.ob.cslive.camerax.util

/**
 * A result that arrives later; FutureListener is told when it is done.
 */
interface Future<T>
