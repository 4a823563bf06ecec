/*
 * Types keys and pastes into an EditText carrying CashierInputFilter and checks what stays: a
 * second dot, a leading dot, a letter and a third decimal are dropped.
 */
package com.evlalin.user.util;

import static org.junit.Assert.assertEquals;

import android.text.InputFilter;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CashierInputFilterTest {

    /** Each piece goes in as one edit: a key, or a pasted text. */
    private String type(String... pieces) {
        EditText input = new EditText(RuntimeEnvironment.getApplication());
        input.setFilters(new InputFilter[]{new CashierInputFilter()});
        for (String piece : pieces) {
            input.append(piece);
        }
        return input.getText().toString();
    }

    private String type(String keys) {
        // Each character becomes its own edit, so "12.345" is six key presses.
        return type(keys.split(""));
    }

    @Test
    public void keepsTwoDecimalsAndOneDot() {
        assertEquals("12.34", type("12.345"));
        assertEquals("1.52", type("1..5.2"));
        assertEquals("5", type(".a5"));
        // The pasted "3.4" holds a second dot, so the whole piece is refused, not cut to "3".
        assertEquals("1.2", type("1.2", "3.4"));
    }
}
