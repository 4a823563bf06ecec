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

    private String type(String keys) {
        EditText input = new EditText(RuntimeEnvironment.getApplication());
        input.setFilters(new InputFilter[]{new CashierInputFilter()});
        for (char key : keys.toCharArray()) {
            input.append(String.valueOf(key));
        }
        return input.getText().toString();
    }

    @Test
    public void keepsTwoDecimalsAndOneDot() {
        assertEquals("12.34", type("12.345"));
        assertEquals("1.52", type("1..5.2"));
        assertEquals("5", type(".a5"));
    }
}
