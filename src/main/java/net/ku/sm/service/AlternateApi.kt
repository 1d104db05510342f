/*
 * Sends an action as an HTTP form post to a configured API endpoint, authorised by a short-lived
 * HMAC-signed JWT built from cached account info and the action's metadata. post() builds the form
 * body and takes its bearer token from jwtToken. It requires HTTP 200 and a Base64-encoded
 * compressed body, and accepts only response Type 1001. For actions other than diffPack, it raises
 * the shared sn counter to any larger sn in the content. The init block starts a 30-second
 * schedule that calls the supplied diffPackFunc only while enableDiffpackSchedule is true.
 */
package net.ku.sm.service

import android.util.Base64
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import io.jsonwebtoken.Jwts
import io.jsonwebtoken.security.Keys
import net.ku.sm.SmApp
import net.ku.sm.api.SmApiDataException
import net.ku.sm.data.SmCache
import net.ku.sm.service.req.MetaData
import net.ku.sm.service.req.SMWsAction
import net.ku.sm.util.MXSchedule
import net.ku.sm.util.MxIO
import net.ku.sm.util.extensions.mergePath
import net.ku.sm.util.json.gson as mxGson
import net.ku.sm.util.okhttp.MxOkHttp
import net.ku.sm.value.SMKey
import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONObject
import org.slf4j.Logger
import org.slf4j.LoggerFactory
import java.nio.charset.StandardCharsets
import java.util.Date
import java.util.Locale
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicLong
import javax.crypto.SecretKey

class AlternateApi(private val diffPackFunc: () -> Unit) {
    val logger: Logger = LoggerFactory.getLogger(this::class.java)
    private val mxSchedule = MXSchedule("AApi")
    private var client: OkHttpClient = MxOkHttp.client
    /**
     * serializeNulls keeps null payload fields such as watchingAnchorChannelId in the JSON as
     * null, and any OneValueSerializer subtype is written through OneValueSerializerAdapter.
     */
    private val gson: Gson = GsonBuilder()
        .serializeNulls()
        .registerTypeHierarchyAdapter(
            OneValueSerializer::class.java,
            OneValueSerializerAdapter()
        )
        .create()

    /**
     * Highest sn seen in responses so far; it starts at 1 and post() only ever moves it upward.
     */
    var sn = AtomicLong(1L)
    /**
     * Read on every scheduled tick; it starts false, so diffPackFunc does not run until a caller
     * sets it.
     */
    var enableDiffpackSchedule = AtomicBoolean(false)

    /**
     * Any failure, such as a null SmCache.accountInfo, is caught and gives an empty string, so
     * post() still sends the request with an empty bearer token.
     */
    private fun jwtToken(action: SMWsAction): String {
        return try {
            val key: SecretKey =
                Keys.hmacShaKeyFor("CLIENT_SECRET_PLACEHOLDER_32BYTE".toByteArray(StandardCharsets.UTF_8))
            val accountInfo = SmCache.accountInfo ?: throw RuntimeException("AccountInfo is null")
            // Actions without metadata fall back to page None, mode Live and type None instead of
            // failing.
            val metaData = action.metaData ?: run {
                logger.warn("action:${action.action} metaData is null!")
                MetaData(UserLocatePage.None, ProgramMode.Live, ProgramType.None)
            }
            // account is the member name uppercased with the English locale, then a hyphen and the
            // site. exp is in epoch seconds, 10 s ahead: at 5,000 ms it is (5,000 + 10,000) / 1000
            // = 15.
            val payload = Payload(
                account = "${accountInfo.member.uppercase(Locale.ENGLISH)}-${accountInfo.site}",
                programMode = metaData.programMode,
                programType = metaData.programType,
                userType = UserType.GM,
                watchingAnchorChannelId = null,
                roomId = "",
                site = accountInfo.site,
                modeId = 1,
                location = metaData.userLocatePage,
                device = 3,
                exp = (Date(System.currentTimeMillis() + 10000).time) / 1000,
                isPrivateAnchorRoom = false,
            )
            val payloadJson = try {
                gson.toJson(payload)
            } catch (e: Throwable) {
                SmApp.logger.warn(e.message.toString())
                ""
            }
            logger.error("payload:$payloadJson")
            Jwts.builder().setHeaderParam("tpy", "JWT")
                .setPayload(
                    try {
                        gson.toJson(payload)
                    } catch (e: Throwable) {
                        SmApp.logger.warn(e.message.toString())
                        ""
                    }
                )
                .signWith(key)
                .compact()
        } catch (t: Throwable) {
            logger.error(t.message.toString(), t)
            ""
        }
    }

    fun post(action: SMWsAction): AlternateApiResp {
        logger.warn("action:$action")

        // content carries the whole action serialized with the shared mxGson; if serialization
        // throws, an empty string is sent instead.
        val body = FormBody.Builder()
            .add("action", action.action)
            .add(
                "content",
                try {
                    mxGson.toJson(action)
                } catch (e: Throwable) {
                    SmApp.logger.warn(e.message.toString())
                    ""
                }
            )
            .build()

        val url = mergePath(SMKey.ApiUrl2.spString, "/api/Calle")
        val request = Request.Builder()
            .addHeader("Authorization", "Bearer ${jwtToken(action)}")
            .url(url)
            .post(body)
        // use closes the response. A non-200 code throws before the body is read, and a missing
        // body falls through to the null check below.
        val responseString: String = client.newCall(request.build()).execute().use { response ->
            if (response.code != 200) {
                throw SmApiDataException("SM Api Response code error:${response.code}")
            }
            response.body?.byteString()?.let { byteString ->
                byteString.toByteArray().let {
                    // The body is Base64 text; it is decoded first and then decompressed by MxIO
                    // into the response string.
                    MxIO.decompress(Base64.decode(it, Base64.DEFAULT))
                }
            }
        } ?: throw SmApiDataException("SM Api Response string is null")

        val jsonObject = JSONObject(responseString)
        // A missing or non-integer Type becomes -1, which hits the else branch and throws.
        val type = jsonObject.optInt("Type", -1)
        when (type) {
            1001 -> {}
            else -> throw SmApiDataException("SM Api Response error. Type($type)")
        }
        if ("diffPack" == action.action) {
            //diff pack 不用處理
        } else {
            //其他action有 sn 就需要更新
            try {
                // If Content is not a JSON object, the exception is only logged and the response
                // is still returned. A missing sn reads as -1, which never exceeds sn, so it is
                // ignored. With sn at 5, a content sn of 7 sets it to 7, while 3 leaves it at 5.
                jsonObject.optString("Content").let {
                    JSONObject(it).let { contentObj ->
                        contentObj.optLong("sn", -1).let {
                            if (it > sn.get()) {
                                sn.set(it)
                            }
                        }
                    }
                }
            } catch (e: Exception) {
                logger.warn("${action.action} response 'content' is not json object.(${e.message})")
            }
        }
        // type is always 1001 here; content is the raw Content string, left unparsed for the
        // caller.
        return AlternateApiResp(type,
            jsonObject.optString("Content"))
    }

    init {
        // The task runs on each tick after a 30000 ms initial delay and a 30000 ms delay, but does
        // nothing while the flag is false.
        mxSchedule.scheduleWithFixedDelay(30000, 30000) {
            if (enableDiffpackSchedule.get()) {
                diffPackFunc.invoke()
            }
        }
        mxSchedule.start()
    }
}
