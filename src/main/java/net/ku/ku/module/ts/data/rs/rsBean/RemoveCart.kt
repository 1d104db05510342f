/*
 * Wraps a LinkedHashMap, which keeps TSCartItem entries in insertion order.
 */
package net.ku.ku.module.ts.data.rs.rsBean

import java.util.LinkedHashMap

import net.ku.ku.module.ts.data.TSCartItem

data class RemoveCart(
    var map: LinkedHashMap<String, TSCartItem>
)
