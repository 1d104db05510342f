/*
 * Keeps SDK configuration in a process-wide singleton of mutable fields. init parses the given
 * URL, stores its token and refer query parameters and the language code, classifies the host, and
 * picks siteNum and apiDomainList by language. For hosts outside the preset domain it builds three
 * API URLs from the host's suffix; otherwise it picks one of the preset lists. openCsLive only
 * starts MainActivity. Because every field is public and shared, a second init call overwrites the
 * first, and an unknown language code leaves siteNum and apiDomainList as they were.
 */
package com.ob.cslive.base

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.util.Log

import com.ob.cslive.MainActivity

import org.slf4j.LoggerFactory

import java.util.Locale

object CSLiveSdk {

    private val logger = LoggerFactory.getLogger(CSLiveSdk::class.java)
    val TAG: String = "CSLiveSdk"

    /**
     * Empty until init matches one of the four language codes, and kept from an earlier call
     * otherwise.
     */
    var apiDomainList = mutableListOf<String>()
    /**
     * The preset lists below are used only when the host counts as alpha. init assigns the list
     * object itself, so later changes made through apiDomainList also alter the preset.
     */
    var cnApiDomainList = mutableListOf(
        "https://mdapi1.support.example",
        "https://mdapi2.support.example",
        "https://mdapi3.support.example"
    )
    var cnApiDomainList2 = mutableListOf(
        "https://md2api1.support.example",
        "https://md2api2.support.example",
        "https://md2api3.support.example"
    )
    var cnApiDomainList3 = mutableListOf(
        "https://cnmdapi1.support.example",
        "https://cnmdapi2.support.example",
        "https://cnmdapi3.support.example"
    )
    var viApiDomainList = mutableListOf(
        "https://vnmdapi1.support.example",
        "https://vnmdapi2.support.example",
        "https://vnmdapi3.support.example"
    )
    var thApiDomainList = mutableListOf(
        "https://thmdapi1.support.example",
        "https://thmdapi2.support.example",
        "https://thmdapi3.support.example"
    )
    var idApiDomainList = mutableListOf(
        "https://idMdAPI1.support.example",
        "https://idMdAPI2.support.example",
        "https://idMdAPI3.support.example"
    )

    /**
     * Compared with the whole lowercased host, not as a substring.
     */
    var netcoreDomainList = mutableListOf(
        "cncustomer.support.example"
    )
    var isNetcore: Boolean = false
    var isAlpha: Boolean = false
    var isShowChatRoomTopbar: Boolean = false //顯示是否使用預設topbar title

    var appKey = ""
    var appToken = ""
    var type = "1"
    var refer = ""
    var languageCode = "cn" // || cn | vi  | th | id
    /**
     * Stays 0 until init sees a known language code.
     */
    var siteNum = 0
    var topbarColorString: String? = null //ex:#666666
    var bulletinBackgroundColorString = "#0F548B" //ex:#666666
    var topbarTitle: String? = null
    /**
     * Nothing in this object calls it; it only holds the reference.
     */
    var csLiveCallback: CSLiveCallback? = null

    /** CSLive setup */
    fun init(csUrl: String, languageCode: String = "cn") {
        logger.debug("CSLiveSDK version:1.16")
        // the query part carries the token, so it is left out of the log
        logger.debug("CSLiveUrl:${csUrl.substringBefore('?')}, lang:$languageCode")

        val uri = Uri.parse(csUrl)
        val csToken: String? = uri.getQueryParameter("token")
        val refer: String? = uri.getQueryParameter("refer")
        // The token is masked as *** when present, while refer is logged in full.
        Log.i(TAG, "csToken:${if (csToken != null) "***" else null} ,refer:$refer")

        // Missing query parameters become empty strings, not null.
        appToken = csToken ?: ""
        this.refer = refer ?: ""
        this.languageCode = languageCode

        Log.d(TAG, "host:${uri.host}")
        // A URL without a host yields an empty string here.
        val host = (uri.host ?: "").lowercase(Locale.getDefault())
        isNetcore = netcoreDomainList.contains(host.lowercase(Locale.getDefault()))
        // This is a substring test, so any host containing the preset domain counts as alpha.
        isAlpha = host.contains("support.example")

        when (languageCode) {
            "cn" -> {
                siteNum = 16
                if (!isAlpha) {
                    val index = host.indexOf(".")
                    val sub = host.substring(0, index) // subdomain
                    val domainSuffix = host.substring(index)

                    apiDomainList = mutableListOf(
                        "https://mdapi1$domainSuffix",
                        "https://mdapi2$domainSuffix",
                        "https://mdapi3$domainSuffix"
                    )

                } else {
                    // Order matters: cncustomer is tested before alpha2, and only this branch
                    // forces isNetcore to true, even when the exact-host check failed.
                    apiDomainList = if (host.contains("cncustomer")) {
                        isNetcore = true
                        cnApiDomainList3
                    } else if (host.contains("alpha2")) {
                        cnApiDomainList2
                    } else
                        cnApiDomainList
                }
            }
            "vi" -> {
                siteNum = 18
                if (!isAlpha) {
                    // Same suffix rule as the cn branch, without splitting off the subdomain.
                    val domainSuffix = host.substring(host.indexOf("."))
                    apiDomainList = mutableListOf(
                        "https://mdapi1$domainSuffix",
                        "https://mdapi2$domainSuffix",
                        "https://mdapi3$domainSuffix"
                    )
                } else
                    apiDomainList = viApiDomainList
            }
            "th" -> {
                siteNum = 19
                if (!isAlpha) {
                    val domainSuffix = host.substring(host.indexOf("."))
                    apiDomainList = mutableListOf(
                        "https://mdapi1$domainSuffix",
                        "https://mdapi2$domainSuffix",
                        "https://mdapi3$domainSuffix"
                    )
                } else
                    apiDomainList = thApiDomainList
            }
            "id" -> {
                siteNum = 20
                if (!isAlpha) {
                    val domainSuffix = host.substring(host.indexOf("."))
                    apiDomainList = mutableListOf(
                        "https://mdapi1$domainSuffix",
                        "https://mdapi2$domainSuffix",
                        "https://mdapi3$domainSuffix"
                    )
                } else
                    apiDomainList = idApiDomainList
            }
        }
        Log.d(TAG, "apiDomainList:$apiDomainList")
    }

    /** Open the CSLive screen */
    fun openCsLive(context: Context) {
        logger.debug("CSLiveSDK openCsLive")
        context.startActivity(Intent(context, MainActivity::class.java))
    }

}
