/*
 * Reports either a built SpannableStringBuilder or an IOException to the caller.
 */
package com.ob.cslive.emoji;

import android.text.SpannableStringBuilder;

import java.io.IOException;

public interface EmojiCallback {
    void onSuccess(SpannableStringBuilder ssb);
    void onFailure(IOException e);
}
