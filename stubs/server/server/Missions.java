package server;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static server.Backend.Fail;
import static server.Backend.Req;
import static server.Backend.age;
import static server.Backend.map;
import static server.Backend.md5;
import static server.Backend.now;
import static server.Backend.token;
import static server.Backend.yuan;

/** Tasks and their orders, red packets, payments (balance, WeChat, Alipay), wallet, cards, withdrawals, enrolment. */
final class Missions {

    static boolean packet(Store.Mission m) {
        return m.type.equals("2") || m.type.equals("3");
    }

    /** mo_status as readers see it: a red packet is "1" while shares are left, then "5". */
    static String status(Store.Mission m) {
        return packet(m) && !m.status.equals("0") ? (m.shares.isEmpty() ? "5" : "1") : m.status;
    }

    static BigDecimal amount(String s, String code) {
        if (s.trim().isEmpty()) return BigDecimal.ZERO.setScale(2);
        try {
            BigDecimal m = new BigDecimal(s.trim()).setScale(2, java.math.RoundingMode.DOWN);
            if (m.signum() < 0) throw new Fail(code);
            return m;
        } catch (NumberFormatException e) {
            throw new Fail(code);
        }
    }

    static Store.Mission mission(Req r, String... types) {
        Store.Mission m = r.st.missions.get(r.s("mo_id"));
        if (m == null || m.status.equals("0") || !java.util.Arrays.asList(types).contains(m.type)) throw new Fail("403");
        return m;
    }

    /** A new order waiting for payment; its id and type are what the pay paths take. */
    static Map<String, Object> pay(Req r, Store.User u, String type, String ref, BigDecimal amount) {
        Store.Pay p = new Store.Pay();
        p.id = r.st.next();
        p.uid = u.id;
        p.type = type;
        p.ref = ref;
        p.amount = amount;
        r.st.pays.put(p.id, p);
        return map("id", p.id, "type", p.type, "mo_id", ref, "money", yuan(amount));
    }

    static Store.Pay order(Req r, Store.User me) {
        Store.Pay p = r.st.pays.get(r.s("id"));
        if (p == null || !p.uid.equals(me.id) || !p.type.equals(r.s("type"))) throw new Fail("403");
        return p;
    }

    /** The order is paid: what it bought takes effect. */
    static void settle(Backend b, Store.Pay p) {
        p.settled = true;
        Store st = b.store;
        Store.User u = st.users.get(p.uid);
        if (p.type.equals("1")) {
            Store.Mission m = st.missions.get(p.ref);
            m.status = "1";
            m.created = now();
            b.txn(u.id, m.id, packet(m) ? "2" : "1", "2", packet(m) ? "发红包" : "发布任务：" + m.cateTitle, m.commission, m.cost);
            if (m.type.equals("3")) b.message(m.toUid, "2", "6", m.id, u.id, "红包提醒", u.name + "向你抛了豆");
            if (m.type.equals("4")) b.message(m.toUid, "1", "", m.id, u.id, "订单动态", u.name + "请你帮忙：" + m.cateTitle);
        } else if (p.type.equals("4")) {
            st.enrols.get(p.ref).paid = true;
            b.txn(u.id, p.ref, "5", "2", "活动报名", BigDecimal.ZERO, p.amount);
        } else if (p.type.equals("5")) {
            u.balance = u.balance.add(p.amount);
            b.txn(u.id, "", "3", "1", "余额充值", BigDecimal.ZERO, p.amount);
            b.message(u.id, "3", "", "", "", "充值成功", "您已成功充值" + yuan(p.amount) + "元");
        }
    }

    /** The prepay answer for WeChat ("1") or Alipay ("2"). The order stays unpaid until the provider says so. */
    static Map<String, Object> prepay(Req r, Store.Pay p, String payway) {
        if (!payway.equals("1") && !payway.equals("2")) throw new Fail("402");
        // The nonce, prepay_id and sign are all made up locally, and no payment provider is
        // contacted. Real WeChat Pay issues the prepay_id from its own unified-order call and
        // signs with the merchant key, so these values would not be accepted by a real WeChat or
        // Alipay client SDK.
        String nonce = token(), prepayId = "wx" + p.id + token().substring(0, 12);
        String sign = payway.equals("1")
                ? md5("appid=" + r.st.wxAppId + "&mch_id=" + r.st.wxMchId + "&nonce_str=" + nonce + "&prepay_id=" + prepayId).toUpperCase()
                : "out_trade_no=" + p.id + "&amp;total_amount=" + yuan(p.amount) + "&amp;subject=order" + p.id + "&amp;sign=" + md5(p.id + yuan(p.amount) + nonce);
        return map("id", p.id, "type", p.type, "return_code", "SUCCESS", "return_msg", "OK", "appid", r.st.wxAppId,
                "mch_id", r.st.wxMchId, "prepay_id", prepayId, "nonce_str", nonce, "sign", sign);
    }

    static Map<String, Object> order(Backend b, Req r, Store.Mission m) {
        Store.User u = r.st.users.get(m.uid), a = r.st.users.get(m.acceptor.isEmpty() ? m.toUid : m.acceptor);
        return map("mo_id", m.id, "mo_type", m.type, "mo_status", status(m), "cate_title", m.cateTitle, "mo_detail", m.detail,
                "mo_area", m.area, "mo_gmt_start", m.start, "money", yuan(m.total()), "u_id", u.id, "username", u.name,
                "headimg", r.abs(u.headimg), "acc_uid", a == null ? "" : a.id, "acc_name", a == null ? "" : a.name,
                "acc_headimg", a == null ? "" : r.abs(a.headimg), "acc_sex", a == null ? "" : a.sex,
                "acc_birth", a == null ? "" : age(a.birth), "acc_score", a == null ? "" : b.score(a));
    }

    /** Splits an amount into n random shares of at least 0.01 each. */
    static List<BigDecimal> split(BigDecimal total, int n) {
        List<BigDecimal> out = new ArrayList<>();
        long left = total.movePointRight(2).longValue();
        for (int i = n; i > 1; i--) {
            long max = Math.max(1, Math.min(left - (i - 1), 2 * left / i));
            long c = 1 + (long) (Backend.RANDOM.nextDouble() * (max - 1));
            out.add(BigDecimal.valueOf(c, 2));
            left -= c;
        }
        out.add(BigDecimal.valueOf(left, 2));
        return out;
    }

    static void routes(Backend b) {
        // ---- tasks ----
        b.on("appapi/mission/do_mission", r -> {
            Store.User me = r.me();
            Store.Mission m = new Store.Mission();
            m.cateId = r.s("cate_id");
            m.cateTitle = r.need("cate_title", "402");
            m.detail = r.need("mo_detail", "402");
            m.area = r.need("mo_area", "402");
            m.start = r.need("mo_gmt_start", "402");
            m.commission = amount(r.s("mo_commision"), "402");
            m.cost = amount(r.s("mo_cost"), "402");
            m.toUid = r.s("accu_id").trim();
            if (!m.toUid.isEmpty() && (!r.st.users.containsKey(m.toUid) || m.toUid.equals(me.id))) throw new Fail("403");
            m.type = m.toUid.isEmpty() ? "1" : "4";
            m.imgs = r.pics();
            m.id = r.st.next();
            m.uid = me.id;
            m.created = now();
            r.st.missions.put(m.id, m);
            return pay(r, me, "1", m.id, m.total());
        });
        b.on("appapi/mission/mission_list", r -> {
            Store.User me = r.viewer();
            Set<String> cates = new HashSet<>(Social.ids(r.s("cate_id")));
            BigDecimal min = r.s("min").trim().isEmpty() ? null : amount(r.s("min"), "402");
            BigDecimal max = r.s("max").trim().isEmpty() || r.s("max").trim().equals("max") ? null : amount(r.s("max"), "402");
            boolean filter = !cates.isEmpty() || min != null || max != null;
            List<Object> rows = new ArrayList<>();
            for (Store.Mission m : r.st.missions.values()) {
                boolean party = me != null && (me.id.equals(m.uid) || me.id.equals(m.toUid));
                if (packet(m)) {
                    if (m.status.equals("0") || filter || m.type.equals("3") && !party) continue;
                } else {
                    if (!m.status.equals("1") || m.type.equals("4") && !party) continue;
                    if (!cates.isEmpty() && !cates.contains(m.cateId)) continue;
                    if (min != null && m.total().compareTo(min) < 0 || max != null && m.total().compareTo(max) > 0) continue;
                }
                boolean grabbed = false;
                for (String[] g : m.grabs) grabbed |= me != null && g[0].equals(me.id);
                Store.User u = r.st.users.get(m.uid);
                rows.add(0, map("mo_id", m.id, "mo_type", m.type, "opened", me != null && me.id.equals(m.uid) ? "1" : grabbed ? "2" : "3",
                        "headimg", r.abs(u.headimg), "username", u.name, "u_id", u.id, "mo_gmt_create", m.created,
                        "cate_title", m.cateTitle, "mo_detail", m.detail, "mo_area", m.area, "money", yuan(m.total())));
            }
            return r.page(rows, 5);
        });
        b.on("appapi/mission/mission_detail", r -> {
            r.viewer();
            Store.Mission m = mission(r, "1", "4");
            Store.User u = r.st.users.get(m.uid);
            Map<String, Object> o = order(b, r, m);
            o.putAll(map("mo_sn", "MO" + m.id, "mo_img", String.join("|", m.imgs), "mo_commision", yuan(m.commission),
                    "mo_cost", yuan(m.cost), "mo_gmt_accept", m.accepted, "mo_gmt_complete", m.completed, "mo_gmt_create", m.created,
                    "u_sex", u.sex, "u_birth", age(u.birth), "u_score", b.score(u), "u_vstatus", u.certified ? "1" : "0",
                    "accu_id", o.get("acc_uid"), "accu_name", o.get("acc_name"), "accu_headimg", o.get("acc_headimg"),
                    "accu_sex", o.get("acc_sex"), "accu_birth", o.get("acc_birth"), "accu_score", o.get("acc_score"), "star", m.star));
            return o;
        });
        b.on("appapi/mission/accept_mission", r -> {
            Store.User me = r.me();
            Store.Mission m = mission(r, "1", "4");
            if (!m.status.equals("1")) throw new Fail("403");
            if (m.uid.equals(me.id) || m.type.equals("4") && !m.toUid.equals(me.id)) throw new Fail("404");
            m.acceptor = me.id;
            m.status = "2";
            m.accepted = now();
            b.message(m.uid, "1", "", m.id, me.id, "订单动态", me.name + "接了你的任务：" + m.cateTitle);
            return map("mo_status", m.status);
        });
        b.on("appapi/mission/deal_mission", r -> {
            Store.User me = r.me();
            Store.Mission m = mission(r, "1", "4");
            if (!m.uid.equals(me.id)) throw new Fail("404");
            String accept = r.s("accept"), was = m.acceptor;
            if (accept.equals("1") && m.status.equals("2")) {
                m.status = "3";
                b.message(was, "1", "", m.id, me.id, "订单动态", "你接的任务已被同意：" + m.cateTitle);
            } else if (accept.equals("2") && m.status.equals("2")) {
                m.status = "1";
                m.acceptor = "";
                m.accepted = "";
                b.message(was, "1", "", m.id, me.id, "订单动态", "你接的任务被拒绝了：" + m.cateTitle);
            } else if (accept.equals("3") && m.status.equals("1")) {
                m.status = "6";
                me.balance = me.balance.add(m.total());
                b.txn(me.id, m.id, "1", "1", "取消任务退款", m.commission, m.cost);
            } else {
                throw new Fail("404");
            }
            return map("mo_status", m.status);
        });
        b.on("appapi/mission/sure", r -> {
            Store.User me = r.me();
            Store.Mission m = mission(r, "1", "4");
            if (!m.uid.equals(me.id) || !m.status.equals("3")) throw new Fail("403");
            m.status = "4";
            m.completed = now();
            Store.User a = r.st.users.get(m.acceptor);
            a.balance = a.balance.add(m.total());
            b.txn(a.id, m.id, "1", "1", "任务收入：" + m.cateTitle, m.commission, m.cost);
            b.message(a.id, "1", "", m.id, me.id, "订单动态", "任务已确认完成，报酬已到账：" + m.cateTitle);
            return map("mo_status", m.status);
        });
        b.on("appapi/mission/evaluate", r -> {
            Store.User me = r.me();
            Store.Mission m = mission(r, "1", "4");
            if (!m.uid.equals(me.id) || !m.status.equals("4")) throw new Fail("403");
            Double star = Backend.dbl(r.s("star"));
            if (star == null || star <= 0 || star > 5) throw new Fail("40006");
            m.star = String.valueOf(star);
            m.status = "5";
            return map("mo_status", m.status);
        });
        b.on("appapi/mission/orders", r -> {
            Store.User me = r.me();
            String status = r.s("status");
            boolean accepted = r.s("type").equals("2");
            List<Object> rows = new ArrayList<>();
            for (Store.Mission m : r.st.missions.values()) {
                if (packet(m) || !(accepted ? me.id.equals(m.acceptor) : me.id.equals(m.uid))) continue;
                if (m.status.equals(status) || accepted && status.equals("4") && m.status.equals("5")) rows.add(0, order(b, r, m));
            }
            return r.page(rows, 5);
        });

        // ---- red packets ----
        b.on("appapi/mission/do_packet", r -> {
            Store.User me = r.me();
            BigDecimal cost = r.money("mo_cost", "402");
            int n = Social.num(r.s("mo_num"), 0);
            if (n < 1 || n > 100 || cost.compareTo(BigDecimal.valueOf(n, 2)) < 0) throw new Fail("402");
            Store.Mission m = new Store.Mission();
            m.type = "2";
            m.cost = cost;
            m.num = n;
            m.shares.addAll(split(cost, n));
            m.id = r.st.next();
            m.uid = me.id;
            m.created = now();
            r.st.missions.put(m.id, m);
            return pay(r, me, "1", m.id, cost);
        });
        b.on("appapi/mission/indicate", r -> {
            Store.User me = r.me();
            BigDecimal cost = r.money("mo_cost", "402");
            Store.User to = r.user("u_toid", "403");
            if (to == me) throw new Fail("403");
            Store.Mission m = new Store.Mission();
            m.type = "3";
            m.cost = cost;
            m.num = 1;
            m.shares.add(cost);
            m.toUid = to.id;
            m.detail = r.s("mo_detail");
            m.id = r.st.next();
            m.uid = me.id;
            m.created = now();
            r.st.missions.put(m.id, m);
            return pay(r, me, "1", m.id, cost);
        });
        for (String[] kind : new String[][]{{"appapi/mission/open_packet", "2"}, {"appapi/mission/open_indicate", "3"}})
            b.on(kind[0], r -> {
                Store.User me = r.me();
                Store.Mission m = mission(r, kind[1]);
                if (m.uid.equals(me.id)) throw new Fail("404");
                if (m.type.equals("3") && !m.toUid.equals(me.id)) throw new Fail("403");
                for (String[] g : m.grabs) if (g[0].equals(me.id)) throw new Fail("405");
                if (m.shares.isEmpty()) throw new Fail("406");
                BigDecimal got = m.shares.remove(0);
                m.grabs.add(new String[]{me.id, yuan(got), now()});
                me.balance = me.balance.add(got);
                b.txn(me.id, m.id, "2", "1", "领取红包", BigDecimal.ZERO, got);
                if (m.shares.isEmpty()) b.message(m.uid, "2", "7", m.id, me.id, "红包提醒", "你的红包已被领完");
                return map("money", yuan(got));
            });
        b.on("appapi/mission/packet_detail", r -> {
            r.me();
            Store.Mission m = mission(r, "2", "3");
            Store.User u = r.st.users.get(m.uid);
            BigDecimal taken = BigDecimal.ZERO;
            List<Object> list = new ArrayList<>();
            for (String[] g : m.grabs) {
                Store.User gu = r.st.users.get(g[0]);
                taken = taken.add(new BigDecimal(g[1]));
                list.add(map("u_id", gu.id, "u_headimg", r.abs(gu.headimg), "u_name", gu.name, "rp_gmt_create", g[2], "rp_money", g[1]));
            }
            return map("host", map("u_id", u.id, "u_headimg", r.abs(u.headimg), "u_name", u.name, "remarks", m.detail,
                    "taken", String.valueOf(m.grabs.size()), "total", String.valueOf(m.num), "takenMoney", yuan(taken),
                    "totalMoney", yuan(m.cost)), "list", list);
        });
        b.on("appapi/mission/packet_history", r -> {
            Store.User me = r.me();
            boolean sent = r.s("type").equals("2");
            BigDecimal total = BigDecimal.ZERO;
            List<Object> rows = new ArrayList<>();
            for (Store.Mission m : r.st.missions.values()) {
                if (!packet(m) || m.status.equals("0")) continue;
                String cate = m.type.equals("2") ? "1" : "2";
                BigDecimal used = BigDecimal.ZERO;
                for (String[] g : m.grabs) used = used.add(new BigDecimal(g[1]));
                if (sent && m.uid.equals(me.id)) {
                    total = total.add(m.cost);
                    rows.add(0, map("mo_id", m.id, "date", m.created, "cost", yuan(m.cost), "send_name", me.name, "cate", cate,
                            "mo_use", yuan(used), "mo_num", String.valueOf(m.num), "taken_num", String.valueOf(m.grabs.size())));
                } else if (!sent) {
                    for (String[] g : m.grabs)
                        if (g[0].equals(me.id)) {
                            total = total.add(new BigDecimal(g[1]));
                            rows.add(0, map("mo_id", m.id, "date", g[2], "cost", g[1], "send_name", r.st.users.get(m.uid).name, "cate", cate,
                                    "mo_use", yuan(used), "mo_num", String.valueOf(m.num), "taken_num", String.valueOf(m.grabs.size())));
                        }
                }
            }
            return map("host", map("host_name", me.name, "host_headimg", r.abs(me.headimg), "total_num", String.valueOf(rows.size()),
                    "total_money", yuan(total)), "list", r.page(rows, 5));
        });

        // ---- paying an order ----
        b.on("appapi/mission/yuepay", r -> {
            Store.User me = r.me();
            Store.Pay p = order(r, me);
            if (p.settled || p.type.equals("5")) throw new Fail("403");
            if (me.balance.compareTo(p.amount) < 0) throw new Fail("404");
            return "";
        });
        b.on("appapi/mission/changestate", r -> {
            Store.User me = r.me();
            Store.Pay p = order(r, me);
            if (p.settled || p.type.equals("5")) throw new Fail("403");
            if (me.payPassword == null || !me.payPassword.equals(r.s("payword"))) throw new Fail("402");
            if (me.balance.compareTo(p.amount) < 0) throw new Fail("404");
            me.balance = me.balance.subtract(p.amount);
            settle(b, p);
            return "";
        });
        b.on("appapi/mission/otherpay", r -> {
            Store.User me = r.me();
            Store.Pay p = order(r, me);
            if (p.settled) throw new Fail("403");
            return prepay(r, p, r.s("payway"));
        });
        b.on("appapi/wallet/charge", r -> {
            Store.User me = r.me();
            Store.Pay p = r.st.pays.get((String) pay(r, me, "5", "", r.money("money", "402")).get("id"));
            return prepay(r, p, r.s("payway"));
        });
        b.on("appapi/mission/check_res", r -> {
            Store.Pay p = order(r, r.me());
            if (!p.settled) {
                if (!p.paid) throw new Fail("401");
                settle(b, p);
            }
            return "";
        });

        // ---- wallet ----
        b.on("appapi/wallet", r -> map("u_wallet", yuan(r.me().balance)));
        b.on("appapi/mission/transaction", r -> {
            Store.User me = r.me();
            String type = r.s("type");
            List<Object> rows = new ArrayList<>();
            for (Store.Txn t : r.st.txns)
                if (t.uid.equals(me.id) && (type.isEmpty() || type.equals("0") || type.equals(t.type)))
                    rows.add(0, map("t_id", t.id, "u_id", t.uid, "mo_id", t.moId, "t_title", t.title, "t_inout", t.inout,
                            "t_commision", t.commission, "t_cost", t.cost, "t_type", t.type, "t_gmt_create", t.time));
            return r.page(rows, 10);
        });
        b.on("appapi/bank/add_bank", r -> {
            Store.User me = r.me();
            if (!me.certified) throw new Fail("404");
            String bank = r.s("b_bank").trim(), code = r.s("b_code").replace(" ", "");
            if (bank.isEmpty() || !code.matches("\\d{12,19}")) throw new Fail("405");
            for (Store.Card c : r.st.cards.values()) if (c.uid.equals(me.id) && c.code.equals(code)) throw new Fail("405");
            Store.Card c = new Store.Card();
            c.id = r.st.next();
            c.uid = me.id;
            c.bank = bank;
            c.code = code;
            r.st.cards.put(c.id, c);
            return "";
        });
        b.on("appapi/bank/bank_list", r -> {
            Store.User me = r.me();
            List<Object> rows = new ArrayList<>();
            for (Store.Card c : r.st.cards.values()) if (c.uid.equals(me.id)) rows.add(map("b_id", c.id, "b_bank", c.bank, "b_code", c.code));
            return rows;
        });
        b.on("appapi/bank/delete_bank", r -> {
            Store.User me = r.me();
            Store.Card c = r.st.cards.get(r.s("b_id"));
            if (c == null || !c.uid.equals(me.id)) throw new Fail("403");
            r.st.cards.remove(c.id);
            return "";
        });
        b.on("appapi/wallet/withdraw", r -> {
            Store.User me = r.me();
            Store.Card c = r.st.cards.get(r.s("b_id"));
            if (c == null || !c.uid.equals(me.id)) throw new Fail("405");
            BigDecimal money = amount(r.s("wo_money"), "402"), del = amount(r.s("wo_money_del"), "402"), have = amount(r.s("wo_money_have"), "402");
            if (money.compareTo(new BigDecimal("100")) < 0 || money.compareTo(new BigDecimal("10000")) > 0
                    || del.compareTo(r.st.withdrawFee) != 0 || money.subtract(del).compareTo(have) != 0) throw new Fail("402");
            if (me.balance.compareTo(money) < 0) throw new Fail("404");
            long now = System.currentTimeMillis();
            int week = 0;
            for (Store.Withdraw w : r.st.withdraws.values()) if (w.uid.equals(me.id) && now - w.millis < 7L * 24 * 3600 * 1000) week++;
            if (week >= r.st.withdrawalsPerWeek) throw new Fail("403");
            me.balance = me.balance.subtract(money);
            Store.Withdraw w = new Store.Withdraw();
            w.id = r.st.next();
            w.uid = me.id;
            w.money = yuan(money);
            w.del = yuan(del);
            w.have = yuan(have);
            w.time = now();
            w.millis = now;
            r.st.withdraws.put(w.id, w);
            b.txn(me.id, "", "4", "2", "提现到" + c.bank, BigDecimal.ZERO, money);
            b.message(me.id, "3", "", "", "", "提现申请", "您已申请提现" + w.money + "元，请等待转账结果");
            return "";
        });
        b.on("appapi/wallet/do_withdraw", r -> {
            Store.User me = r.me();
            Store.Withdraw w = r.st.withdraws.get(r.s("wo_id"));
            if (w == null || !w.uid.equals(me.id)) throw new Fail("403");
            return "";
        });
        b.on("appapi/wallet/withdraw_list", r -> {
            Store.User me = r.me();
            List<Object> rows = new ArrayList<>();
            for (Store.Withdraw w : r.st.withdraws.values())
                if (w.uid.equals(me.id)) rows.add(0, map("wo_id", w.id, "wo_money", w.money, "wo_money_del", w.del, "wo_money_have", w.have, "gmt_create", w.time));
            return r.page(rows, 10);
        });

        // ---- enrolment in a banner's event ----
        b.on("appapi/mission/check_enlist", r -> {
            Store.User me = r.me();
            for (Store.Enrol e : r.st.enrols.values()) if (e.uid.equals(me.id) && e.bannerId.equals(r.s("id")) && e.paid) return map("can_enlist", "2");
            return map("can_enlist", "1");
        });
        b.on("appapi/mission/enlist", r -> {
            Store.User me = r.me();
            Store.Banner ban = null;
            for (Store.Banner x : r.st.banners) if (x.id.equals(r.s("id")) && x.type.equals("4")) ban = x;
            if (ban == null) throw new Fail("403");
            String sex = r.s("sex");
            if (!sex.equals("1") && !sex.equals("2") || r.s("name").trim().isEmpty() || !Accounts.phoneOk(r.s("mobile").trim())) throw new Fail("402");
            BigDecimal fee = new BigDecimal(sex.equals("1") ? ban.bfee : ban.gfee).setScale(2);
            if (amount(r.s("money"), "402").compareTo(fee) != 0) throw new Fail("402");
            for (Store.Enrol e : r.st.enrols.values()) if (e.uid.equals(me.id) && e.bannerId.equals(ban.id) && e.paid) throw new Fail("405");
            Store.Enrol e = new Store.Enrol();
            e.id = r.st.next();
            e.uid = me.id;
            e.bannerId = ban.id;
            r.st.enrols.put(e.id, e);
            return pay(r, me, "4", e.id, fee);
        });
    }
}
