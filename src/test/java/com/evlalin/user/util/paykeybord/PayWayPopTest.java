/*
 * Checks PayWayPop's choice of payment way. Pressing sure before a row is picked shows a toast,
 * sends nothing and keeps the popup open. Picking rows and then pressing sure hands the last way
 * picked to sureOnClick once and closes the popup.
 */
package com.evlalin.user.util.paykeybord;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.PopupWindow;

import com.evlalin.user.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PayWayPopTest {

    @Test
    public void payWayPopGivesBackTheChosenWayAndRefusesNone() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final List<String> ways = new ArrayList<>();
        PopupWindow pop = PayWayPop.getInstance().with(activity, true).showPayPop(activity.getWindow().getDecorView(),
                new OnPayWayClick() {
                    @Override
                    public void sureOnClick(String payWay) {
                        ways.add(payWay);
                    }
                });
        View content = pop.getContentView();

        content.findViewById(R.id.pay_sure).performClick();
        // ShadowToast.getTextOfLatestToast gives the text of the newest toast shown in the
        // Robolectric run.
        assertEquals("请先选择支付方式", ShadowToast.getTextOfLatestToast());
        assertTrue(ways.isEmpty());
        assertTrue(pop.isShowing());

        content.findViewById(R.id.pay_wx_layout).performClick();
        // The second pick replaces the first: only PAY_ZF arrives, so a single way is kept, not
        // both.
        content.findViewById(R.id.pay_zf_layout).performClick();
        content.findViewById(R.id.pay_sure).performClick();
        assertEquals("[" + PayWayPop.PAY_ZF + "]", ways.toString());
        assertFalse(pop.isShowing());
    }
}
