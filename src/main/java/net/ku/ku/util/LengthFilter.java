package net.ku.ku.util;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * A length limit that also tells whether an input went past it, e.g. to show a tip.
 */
public class LengthFilter extends InputFilter.LengthFilter {

    public interface OverLength {
        void overLength();

        void notOverLength();
    }

    private final OverLength listener;

    public LengthFilter(int max, OverLength listener) {
        super(max);
        this.listener = listener;
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        CharSequence result = super.filter(source, start, end, dest, dstart, dend);
        if (listener != null) {
            // LengthFilter returns null only when the whole input fits.
            if (result == null) {
                listener.notOverLength();
            } else {
                listener.overLength();
            }
        }
        return result;
    }
}
