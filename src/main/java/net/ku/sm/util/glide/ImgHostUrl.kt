/*
 * Glide key for an image path that is either absolute (http or https) or relative to the app's
 * image host. url() builds the full URL and caches it. hashCode() caches that URL's hash, and
 * updateDiskCacheKey writes the URL bytes only once that hash exists, so a key whose URL was never
 * resolved adds nothing to the disk key.
 */
package net.ku.sm.util.glide

import android.net.Uri
import com.bumptech.glide.load.Key
import net.ku.sm.SmApp
import java.security.MessageDigest

class ImgHostUrl(
    private val imgPath: String
) : Key {

    companion object {
        private const val ALLOWED_URI_CHARS = "@#&=*+-_.,:!?()/~'%;$"
        private val regex = "^(http|https)://".toRegex()
    }

    private var hashCode = 0
    private var unsafeStringUrl = ""
    private var safeStringUrl = ""

    fun url(): String {
        val imgHost = SmApp.instance.imgHost()
        if (SmApp.instance.isFirstSetImgHost().not() && safeStringUrl.isEmpty() && regex.containsMatchIn(imgPath).not()) {
            // If the host has no http or https scheme, nothing is built and url() returns the
            // empty string.
            if (regex.containsMatchIn(imgHost)) {
                unsafeStringUrl = Uri.parse(imgHost).buildUpon()
                    .appendPath(imgPath)
                    .build()
                    .toString()
                safeStringUrl = Uri.decode(Uri.encode(unsafeStringUrl, ALLOWED_URI_CHARS))
            }
        } else {
            // An absolute path is used as-is and rebuilt on every call. A relative path whose host
            // is not yet set leaves the URL as it was.
            if (regex.containsMatchIn(imgPath)) {
                unsafeStringUrl = imgPath
                safeStringUrl = Uri.decode(Uri.encode(unsafeStringUrl, ALLOWED_URI_CHARS))
            }
        }
        return safeStringUrl
    }

    /**
     * Absolute paths never wait for the host.
     */
    fun isHostReady(): Boolean {
        if (regex.containsMatchIn(imgPath)) {
            return true
        }
        return SmApp.instance.isFirstSetImgHost().not()
    }

    override fun updateDiskCacheKey(messageDigest: MessageDigest) {
        // Writes nothing until hashCode() has cached a non-zero hash from a non-empty URL.
        if (hashCode != 0 && safeStringUrl.isNotEmpty()) {
            messageDigest.update(cacheKeyBytes())
        }
    }

    private fun cacheKeyBytes(): ByteArray {
        return safeStringUrl.toByteArray(Key.CHARSET)
    }

    override fun toString(): String {
        return imgPath.toString()
    }

    override fun equals(other: Any?): Boolean {
        return hashCode() == other.hashCode()
    }

    override fun hashCode(): Int {
        // The hash is computed lazily from the resolved URL. While the URL is still empty, the
        // identity hash is returned and not cached, so a later call can still pick up the URL
        // hash.
        if (hashCode == 0 && url().isNotEmpty()) {
            hashCode = safeStringUrl.hashCode()
            return hashCode
        }

        if (hashCode != 0) {
            return hashCode
        }
        return super.hashCode()
    }
}
