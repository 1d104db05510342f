/*
 * CommonResult status plus an int queue position, zero when not set.
 */
package com.ob.cslive.model;

public class GetClientQueueSequenceResult extends CommonResult {
    //客戶排隊順序。

    public int QueueSequence;
}
