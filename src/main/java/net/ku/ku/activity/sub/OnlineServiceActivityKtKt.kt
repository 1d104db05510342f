/*
 * Top-level string constant, exposed to Java through the class OnlineServiceActivityKtKt.
 */
@file:JvmName("OnlineServiceActivityKtKt")

package net.ku.ku.activity.sub

const val  SERVICE_URL = "serviceUrl"
