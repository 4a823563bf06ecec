/*
 * Robolectric tests of the wallet, reached from the personal tab and checked against the backend's
 * Store. Before each test, setUp marks a new user as certified and has that user take and complete
 * another user's task, so the wallet opens showing 300.00. One test walks the whole flow: add a
 * card, withdraw, delete the card, attempt top-ups, and read both histories. The other checks that
 * bad input is stopped without changing the balance.
 */
package com.evlalin.user.personal.wallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.evlalin.user.TestSupport;
import com.evlalin.user.personal.orelease.PersonalTab;
import com.evlalin.user.run.AppDriver;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.Store;

/** The wallet, from the personal tab against the backend. */
@RunWith(RobolectricTestRunner.class)
public class WalletTest {
    private AppDriver app;
    private Store store;
    /**
     * The id of the user created in setUp, used to read that user's balance from the Store.
     */
    private String me;

    @Before
    public void setUp() {
        store = TestSupport.backend().store;
        app = new AppDriver();
        me = TestSupport.newUser();
        // Certification is set directly in the Store, not through the app.
        store.users.get(me).certified = true;
        // earns 300.00: a task of another user, taken, approved and confirmed
        Map<String, Object> other = TestSupport.otherUser();
        String[] pub = {(String) other.get("u_id"), (String) other.get("token")};
        Map<String, Object> taker = new HashMap<>();
        taker.put("u_id", me);
        taker.put("token", PersonalTab.me()[1]);
        String id = PersonalTab.taken(pub, taker, "搬家", "295");
        // The publisher approves the taker with accept 1, then confirms the task is done.
        PersonalTab.step(pub, "deal_mission", id, "accept", "1");
        PersonalTab.step(pub, "sure", id);
        PersonalTab.open(app, "personal_wallet");
        assertTrue(app.waitForScreen(WalletActivity.class));
        assertTrue(app.waitFor(() -> "300.00".equals(((TextView) app.find("wallet_balance")).getText().toString())));
    }

    /**
     * Waits for the card screen's result layout before pressing add. It returns with exactly one
     * card listed.
     */
    private void addCard() {
        app.click("wallet_withdraw");
        assertTrue(app.waitForScreen(CardActivity.class));
        assertTrue(app.waitFor(() -> app.find("card_result_layout").getVisibility() == View.VISIBLE));
        app.click("card_add");
        app.type("card_bank_input", "招商银行");
        app.type("card_number_input", "6225880012345678");
        app.click("card_add_btn");
        assertTrue(app.waitForToast("银行卡添加成功"));
        assertTrue(app.waitForScreen(CardActivity.class));
        assertTrue(app.waitFor(() -> ((ListView) app.find("card_list")).getAdapter().getCount() == 1));
    }

    @Test
    public void balanceCardsWithdrawalTopUpAndHistories() {
        addCard();
        app.clickItem("card_list", 0);
        assertTrue(app.waitForScreen(WithdrawActivity.class));
        // The masked number shows only the last four digits of the card number typed in addCard.
        assertEquals("＊＊＊＊ ＊＊＊＊ ＊＊＊＊ 5678", ((TextView) app.find("withdraw_card_number")).getText().toString());
        app.type("withdraw_money_input", "150");
        app.click("withdraw_btn");
        assertTrue(app.waitForToast("提现成功，请等待最终转账结果"));
        app.wait(1000);
        assertTrue(app.waitForScreen(WalletActivity.class));
        // Withdrawing 150 of the 300.00 leaves 150.00.
        assertTrue(app.waitFor(() -> "150.00".equals(((TextView) app.find("wallet_balance")).getText().toString())));

        app.click("wallet_withdraw");
        assertTrue(app.waitFor(() -> ((ListView) app.find("card_list")).getAdapter().getCount() == 1));
        // A long press on the card row opens the delete confirmation.
        app.clickChild("card_list", 0, null, true);
        app.click("btn_dialog_confirm");
        assertTrue(app.waitForToast("删除成功"));
        assertTrue(store.cards.isEmpty());
        app.back();

        app.click("wallet_recharge");
        assertTrue(app.waitForScreen(RechargeActivity.class));
        app.type("recharge_input", "50");
        app.click("recharge_btn");
        app.click("pay_zf_layout");
        app.click("pay_sure");
        // Neither payment choice completes, so the Store balance stays at 150.00.
        assertTrue(app.waitForToast("支付失败"));
        app.click("recharge_btn");
        app.click("pay_wx_layout");
        app.click("pay_sure");
        assertTrue(app.waitForToast("请先安装最新版微信"));
        assertEquals(new BigDecimal("150.00"), store.users.get(me).balance);
        app.back();

        app.click("wallet_income_detail");
        assertTrue(app.waitForScreen(IncomeDetailActivity.class));
        RecyclerView income = (RecyclerView) app.find("income_recycleview");
        // The income list holds two entries by now; filter option 4 leaves one, the withdrawal
        // shown as -150.0.
        assertTrue(app.waitFor(() -> ((IncomeAdapter) income.getAdapter()).getData().size() == 2));
        app.click("income_filter");
        app.clickItem("pop_zjmx_filter", 4);
        assertTrue(app.waitFor(() -> ((IncomeAdapter) income.getAdapter()).getData().size() == 1));
        // Not asserted: this only gives row 0 time to bind before its text is read.
        app.waitFor(() -> income.findViewHolderForAdapterPosition(0) != null);
        assertEquals("-150.0", ((TextView) income.findViewHolderForAdapterPosition(0).itemView.findViewById(com.evlalin.user.R.id.item_income)).getText().toString());
        app.back();

        app.click("wallet_withdraw_detail");
        assertTrue(app.waitForScreen(WithdrawDetailActivity.class));
        RecyclerView withdrawals = (RecyclerView) app.find("withdraw_recycleview");
        assertTrue(app.waitFor(() -> ((WithdrawAdapter) withdrawals.getAdapter()).getData().size() == 1));
        // The withdrawal record's wo_money_have is 148.00 for the 150 requested.
        assertEquals("148.00", ((WithdrawAdapter) withdrawals.getAdapter()).getData().get(0).getWo_money_have());
    }

    @Test
    public void walletChecksStopBadCardsAmountsAndEmptyTopUps() {
        app.click("wallet_withdraw");
        app.click("card_add");
        app.type("card_bank_input", "招商银行");
        app.click("card_add_btn");
        assertTrue(app.waitForToast("请输入您的银行账号"));
        app.back();
        // The next back must close the card screen, not a dialog, so this waits for any dialog to
        // go first.
        assertTrue(app.waitFor(() -> app.dialog() == null));
        app.back();
        addCard();
        app.clickItem("card_list", 0);
        // The amounts 99 and 301 each miss a limit when the balance is 300.00: a per-withdrawal
        // minimum, then the balance.
        app.type("withdraw_money_input", "99");
        app.click("withdraw_btn");
        assertTrue(app.waitForToast("单次提现不少于100元"));
        app.type("withdraw_money_input", "301");
        app.click("withdraw_btn");
        assertTrue(app.waitForToast("提现金额输入有误"));
        assertEquals(new BigDecimal("300.00"), store.users.get(me).balance);
        app.back();
        app.back();

        app.click("wallet_recharge");
        app.click("recharge_btn");
        // Pressing top-up with no amount must open no payment popup.
        assertNull(app.popup());
    }
}
