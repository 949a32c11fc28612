/*
 * Gives edit fields an input filter that drops a typed lone space or newline, together with a
 * 20-character length cap.
 */
package com.meta.android.mpg.mix.util3;

import android.text.InputFilter;
import android.text.Spanned;
import android.widget.EditText;

public class EditTextFilter {

    public static void addFilters(EditText... fields) {
        for (EditText editText : fields) {
            editText.setFilters(
                    new InputFilter[]{createFilter(), new InputFilter.LengthFilter(20)});
        }
    }

    public static InputFilter createFilter() {
        return new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest,
                    int dstart, int dend) {
                // Only an inserted chunk that is exactly one space or one newline is rejected;
                // pasted text like "a b" keeps its space. Returning null accepts the input
                // unchanged.
                if (source.toString().equals(" ") || source.toString().contentEquals("\n")) {
                    return "";
                }
                return null;
            }
        };
    }
}
