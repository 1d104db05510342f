package net.ku.sm.util.glide

import androidx.annotation.DrawableRes
import com.bumptech.glide.load.Key
import java.security.MessageDigest
import net.ku.sm.SmApp
import net.ku.sm.value.SMLocale

/**
 * A drawable resource loaded through Glide in the module's locale (LocalizedResourceLoader).
 */
data class LocalizedResource(@DrawableRes val resId: Int, val locale: SMLocale = SmApp.appLocale) : Key {
    override fun updateDiskCacheKey(messageDigest: MessageDigest) {
        messageDigest.update("LocalizedResource:$resId:$locale".toByteArray(Key.CHARSET))
    }
}
