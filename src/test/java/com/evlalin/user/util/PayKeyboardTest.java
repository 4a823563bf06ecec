package com.evlalin.user.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.GridView;
import android.widget.PopupWindow;

import com.evlalin.user.R;
import com.evlalin.user.util.paykeybord.OnPayKeyClick;
import com.evlalin.user.util.paykeybord.OnPayWayClick;
import com.evlalin.user.util.paykeybord.PayPassPop;
import com.evlalin.user.util.paykeybord.PayWayPop;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PayKeyboardTest {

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
            keys.performItemClick(null, position, position);
        }
        assertTrue(passwords.isEmpty());
        assertTrue(pop.isShowing());

        keys.performItemClick(null, 8, 8);
        assertEquals("[134509]", passwords.toString());
        assertFalse(pop.isShowing());
    }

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
        assertEquals("请先选择支付方式", ShadowToast.getTextOfLatestToast());
        assertTrue(ways.isEmpty());
        assertTrue(pop.isShowing());

        content.findViewById(R.id.pay_wx_layout).performClick();
        content.findViewById(R.id.pay_zf_layout).performClick();
        content.findViewById(R.id.pay_sure).performClick();
        assertEquals("[" + PayWayPop.PAY_ZF + "]", ways.toString());
        assertFalse(pop.isShowing());
    }
}
