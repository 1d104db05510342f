/*
 * Adds no fields; only the inherited CommonResult status is carried.
 */
package com.ob.cslive.model;

public class GetLogInfoReturnResult extends CommonResult {
}
