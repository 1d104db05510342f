/*
 * Acts as a focus listener for input views. Gaining focus asks the input method manager to show
 * the soft keyboard for that view, and losing focus hides it for the view's window. An optional
 * callback is then told of the change. The static helpers can also be called directly; both return
 * quietly on a null context or view, and the open helper also logs which argument was null.
 */
package net.ku.ku.util.android;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import net.ku.ku.value.Constant;

public class KeyboardShowListener implements View.OnFocusChangeListener {
    /**
     * on focus hide / show soft keyboard
     * */
    private OnKeyboardFocusChangeListener keyboardfocusChangeListener;

    @Override
    public void onFocusChange(View view, boolean focus) {
        if(focus){
            openSoftKeyboard(view.getContext(),view);
        }else{
            hideSoftKeyboard(view.getContext(),view);
        }
        // The callback runs after the show or hide request, and only when one has been set.
        if (null != keyboardfocusChangeListener) {
            keyboardfocusChangeListener.onKeyboardFocusChange(view, focus);
        }
    }

    public static void hideSoftKeyboard(Context context,View view) {
        if (context == null || view == null) return;
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            // Flag 0 hides the keyboard even if it was shown explicitly.
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static void openSoftKeyboard(Context context,View view) {
        if (context == null || view == null) {
            Constant.LOGGER.debug("openSoftKeyboard: context null = {}, view null = {}",context==null,view==null);
            return;
        }
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }


    public interface OnKeyboardFocusChangeListener {
        void onKeyboardFocusChange(View view, boolean focus);
    }

    public void setOnKeyboardfocusChangeListener(OnKeyboardFocusChangeListener keyboardfocusChangeListener) {
        this.keyboardfocusChangeListener = keyboardfocusChangeListener;
    }

}
