/*
 * Adds no fields; carries only the inherited CommonResult status fields.
 */
package com.ob.cslive.model;

public class ConfirmServiceEchoResult extends CommonResult {
}
