/*
 * Joins all nine SignalrQueryData fields into one query string in a fixed order, inserting each
 * value as its raw text.
 */
package com.ob.cslive.model

fun getSignalrQueryString(d: SignalrQueryData) =
    "Token=${d.Token}&AppKey=${d.AppKey}&UserType=${d.UserType}&LoginID=${d.LoginID}&UserID=${d.UserID}&ExpiredToken=${d.ExpiredToken}&Tunnel=${d.Tunnel}&ResponseID=${d.ResponseID}&Source=${d.Source}"
