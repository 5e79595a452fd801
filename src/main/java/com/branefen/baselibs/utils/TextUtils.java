/*
 * Lets a screen react to each edit of an EditText through a callback that takes no arguments, so
 * the callback must read the field itself to get the new text. Each call adds another watcher, so
 * two calls on one field fire two callbacks per change.
 */
package com.branefen.baselibs.utils;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

public class TextUtils {

    public interface Callback {
        void callback();
    }

    /** Calls back after every change of the field's text. */
    public static void addInputTextWatcher(EditText editText, final Callback callback) {
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                callback.callback();
            }
        });
    }
}
