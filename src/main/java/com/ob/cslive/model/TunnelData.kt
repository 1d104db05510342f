/*
 * Pairs a tunnel number with its URL and query string, all mutable.
 */
package com.ob.cslive.model

class TunnelData(var tunnel: Int, var tunnelUrl: String, var queryString: String)
