/*
 * Attaches a watcher that cuts everything beyond a set number of digits after the first '.' as the
 * user types; whole numbers pass untouched.
 */
package com.draletor.oil.util;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * Limits the decimals that a number field keeps.
 */
public class TextWatcherUtils {

    /**
     * At most two decimals.
     */
    public static void setPricePoint(EditText editText) {
        setPoint(editText, 2);
    }

    /**
     * At most one decimal: the percentages are sent ×10.
     */
    public static void setPctPoint(EditText editText) {
        setPoint(editText, 1);
    }

    private static void setPoint(final EditText editText, final int decimals) {
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Only the first '.' counts, so text after it is measured as decimals however it
                // looks.
                int point = s.toString().indexOf('.');
                // For "12.345" with 2 decimals, the point is at 2, and 6 - 2 - 1 = 3 is more than
                // 2, so delete(5, 6) leaves "12.34". The delete fires the watcher again, and 5 - 2
                // - 1 = 2 then stops it.
                if (point >= 0 && s.length() - point - 1 > decimals) {
                    s.delete(point + decimals + 1, s.length());
                }
            }
        });
    }
}
