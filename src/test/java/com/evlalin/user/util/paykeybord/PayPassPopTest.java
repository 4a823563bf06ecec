/*
 * Drives the pay-password keypad of PayPassPop through its GridView. Digits build the password,
 * and the backspace cell removes the last digit. Nothing reaches sureOnClick until the sixth
 * digit, which hands on the whole password and dismisses the popup.
 */
package com.evlalin.user.util.paykeybord;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.GridView;
import android.widget.PopupWindow;

import com.evlalin.user.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PayPassPopTest {

    @Test
    public void keypadHandsOnTheSixDigitsAtTheSixth() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final List<String> passwords = new ArrayList<>();
        PopupWindow pop = PayPassPop.getInstance().with(activity).showPayPop(activity.getWindow().getDecorView(),
                new OnPayKeyClick() {
                    @Override
                    public void cancelOnClick() {
                    }

                    @Override
                    public void sureOnClick(String password) {
                        passwords.add(password);
                    }
                });
        GridView keys = (GridView) pop.getContentView().findViewById(R.id.pay_keybord);

        // 1, 2, backspace, 3, 4, 5, 0: five digits so far, nothing handed on
        for (int position : new int[]{0, 1, 11, 2, 3, 4, 10}) {
            // The grid position is passed as both position and id, with no cell view; positions 0
            // to 8 are the digits 1 to 9, 10 is 0 and 11 is backspace.
            keys.performItemClick(null, position, position);
        }
        assertTrue(passwords.isEmpty());
        assertTrue(pop.isShowing());

        // Position 8 is the key 9, the sixth digit after 1, 3, 4, 5 and 0 remain from the
        // backspace, so the password is 134509.
        keys.performItemClick(null, 8, 8);
        assertEquals("[134509]", passwords.toString());
        assertFalse(pop.isShowing());
    }
}
