package server;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static server.Backend.Fail;
import static server.Backend.Req;
import static server.Backend.age;
import static server.Backend.map;
import static server.Backend.now;
import static server.Backend.random;
import static server.Backend.token;

/** Accounts, codes, passwords, profiles, labels, certification, invites, feedback, version. */
final class Accounts {

    private static final long CODE_TTL = 10 * 60 * 1000;

    static boolean phoneOk(String p) {
        return p.matches("1\\d{10}");
    }

    /** Checks the SMS code last sent to the phone; a used code is spent. */
    static void code(Store st, String phone, String msg, String failCode, boolean spend) {
        String[] c = st.codes.get(phone.trim());
        if (c == null || !c[0].equals(msg.trim()) || System.currentTimeMillis() - Long.parseLong(c[1]) > CODE_TTL) throw new Fail(failCode);
        if (spend) st.codes.remove(phone.trim());
    }

    static Store.User byPhone(Store st, String phone) {
        for (Store.User u : st.users.values()) if (u.phone.equals(phone.trim())) return u;
        return null;
    }

    static Map<String, Object> session(Store.User u) {
        u.token = token();
        u.lastActive = System.currentTimeMillis();
        return map("u_id", u.id, "token", u.token, "u_vstatus", u.certified ? "1" : "0",
                "set", u.payPassword == null ? "0" : "1", "chat_token", u.chatToken);
    }

    /** A JSON array of {cate_id,cate_title,cate_type} as sent by the app; empty entries are dropped. */
    static List<Map<String, String>> labels(String json) {
        List<Map<String, String>> out = new ArrayList<>();
        try {
            List<Map<String, Object>> in = new Gson().fromJson(json, new TypeToken<List<Map<String, Object>>>() {}.getType());
            if (in != null) for (Map<String, Object> m : in) {
                String id = String.valueOf(m.get("cate_id") == null ? "" : m.get("cate_id"));
                if (id.isEmpty()) continue;
                Map<String, String> l = new LinkedHashMap<>();
                l.put("cate_id", id);
                l.put("cate_title", String.valueOf(m.get("cate_title") == null ? "" : m.get("cate_title")));
                l.put("cate_type", String.valueOf(m.get("cate_type") == null ? "" : m.get("cate_type")));
                out.add(l);
            }
        } catch (RuntimeException ignored) {
        }
        return out;
    }

    /** Birth date "yyyy-MM-dd" and sex "1"/"2" read from an 18-digit resident ID number, or null. */
    static String[] fromIdNo(String id) {
        if (!id.matches("\\d{17}[\\dXx]")) return null;
        try {
            LocalDate d = LocalDate.parse(id.substring(6, 10) + "-" + id.substring(10, 12) + "-" + id.substring(12, 14));
            return new String[]{d.toString(), (id.charAt(16) - '0') % 2 == 1 ? "1" : "2"};
        } catch (Exception e) {
            return null;
        }
    }

    static String constellation(String birth) {
        try {
            LocalDate d = LocalDate.parse(birth);
            int md = d.getMonthValue() * 100 + d.getDayOfMonth();
            int[] ends = {120, 219, 321, 420, 521, 622, 723, 823, 923, 1024, 1123, 1222, 1231};
            String[] names = {"摩羯座", "水瓶座", "双鱼座", "白羊座", "金牛座", "双子座", "巨蟹座", "狮子座", "处女座", "天秤座", "天蝎座", "射手座", "摩羯座"};
            for (int i = 0; i < ends.length; i++) if (md < ends[i] || i == ends.length - 1) return names[i];
        } catch (Exception ignored) {
        }
        return "";
    }

    static void routes(Backend b) {
        b.on("appapi/register/sendMsg", r -> {
            String phone = r.s("u_mobile").trim();
            if (!phoneOk(phone)) throw new Fail("401");
            String code = random(6);
            r.st.codes.put(phone, new String[]{code, String.valueOf(System.currentTimeMillis())});
            b.sms(phone, code);
            return "";
        });
        b.on("appapi/register/judge_mobile", r -> {
            String phone = r.s("u_mobile").trim();
            if (!phoneOk(phone)) throw new Fail("401");
            if (byPhone(r.st, phone) != null) throw new Fail("402");
            return "";
        });
        b.on("appapi/register/do_register", r -> {
            String phone = r.s("u_mobile").trim();
            if (!phoneOk(phone) || r.s("u_password").isEmpty()) throw new Fail("40006");
            if (byPhone(r.st, phone) != null) throw new Fail("402");
            code(r.st, phone, r.s("msg"), "403", true);
            Store.User u = new Store.User();
            u.id = r.st.next();
            u.phone = phone;
            u.password = r.s("u_password");
            u.district = r.s("u_district");
            u.chatToken = u.id + "_" + token(); // the chat service's token names the user it was issued to
            do u.rcode = random(6); while (byCode(r.st, u.rcode) != null);
            r.st.users.put(u.id, u);
            Map<String, Object> s = session(u);
            return map("u_id", u.id, "token", s.get("token"), "chat_token", u.chatToken);
        });
        b.on("appapi/login/do_login", r -> {
            String phone = r.s("u_mobile").trim();
            if (!phoneOk(phone)) throw new Fail("405");
            Store.User u = byPhone(r.st, phone);
            if (u == null) throw new Fail("406");
            if (u.banned) throw new Fail("408");
            if (!u.password.equals(r.s("u_password"))) throw new Fail("403");
            return session(u);
        });
        b.on("appapi/login/speed_login", r -> {
            Store.User u = byPhone(r.st, r.s("u_mobile"));
            if (u == null) throw new Fail("402");
            code(r.st, u.phone, r.s("msg"), "401", true);
            if (u.banned) throw new Fail("408");
            return session(u);
        });
        b.on("appapi/login/push_clientid", r -> {
            Store.User u = r.me();
            u.cid = r.s("u_clientid");
            return "";
        });
        b.on("appapi/login/quit_clientid", r -> {
            Store.User u = r.me();
            u.cid = "";
            u.token = "";
            return "";
        });
        b.on("appapi/register/tags", r -> {
            Map<String, Object> out = new LinkedHashMap<>();
            for (Map.Entry<String, String[]> g : r.st.labels.entrySet()) {
                List<Map<String, Object>> l = new ArrayList<>();
                for (int i = 0; i < g.getValue().length; i++)
                    l.add(map("cate_id", g.getKey() + String.format("%02d", i + 1), "cate_title", g.getValue()[i], "cate_type", g.getKey()));
                out.put(g.getKey(), l);
            }
            return out;
        });
        b.on("appapi/register/binding_tags", r -> {
            Store.User u = r.me();
            u.name = r.s("u_name");
            u.sex = r.s("u_sex");
            u.birth = r.s("u_birth");
            u.constellation = r.s("u_constellation");
            u.character = labels(r.s("u_character"));
            u.hobby = labels(r.s("u_hobby"));
            u.mission = labels(r.s("u_mission"));
            u.hometown = r.s("u_hometown");
            u.company = r.s("u_company");
            String img = r.save("u_headimg");
            if (!img.isEmpty()) u.headimg = img;
            return "";
        });
        b.on("appapi/member/update_tags", r -> {
            Store.User u = r.me();
            List<Map<String, String>> l = labels(r.s("tags"));
            switch (r.s("type")) {
                case "1": u.mission = l; break;
                case "2": u.character = l; break;
                case "3": u.hobby = l; break;
                default: throw new Fail("402");
            }
            return l;
        });
        b.on("appapi/member/my_info", r -> {
            Store.User u = r.me();
            int follows = u.follows.size(), fans = b.fans(u);
            return map("u_id", u.id, "u_age", age(u.birth), "u_score", b.score(u), "u_headimg", r.abs(u.headimg), "u_name", u.name,
                    "u_sex", u.sex, "u_constellation", u.constellation, "u_hometown", u.hometown, "u_signature", u.signature,
                    "u_aylid", aylid(u), "u_delstatus", u.hidden ? "3" : "1", "follow_count", String.valueOf(follows),
                    "follower_count", String.valueOf(fans), "u_company", u.company, "u_birth", u.birth, "u_mobile", u.phone,
                    "u_vstatus", u.certified ? "1" : "0", "set", u.payPassword == null ? "0" : "1",
                    "u_character", u.character, "u_hobby", u.hobby, "u_mission", u.mission);
        });
        b.on("appapi/member/revise_info", r -> {
            Store.User u = r.me();
            String v = r.s("u_value");
            switch (r.s("u_key")) {
                case "u_name": u.name = r.need("u_value", "402"); break;
                case "u_company": u.company = v; break;
                case "u_signature": u.signature = v; break;
                case "u_hometown": u.hometown = v; break;
                case "u_sex":
                    if (u.certified) throw new Fail("403");
                    if (!v.equals("1") && !v.equals("2")) throw new Fail("402");
                    u.sex = v;
                    break;
                case "u_age":
                    if (u.certified) throw new Fail("403");
                    if (age(v).isEmpty()) throw new Fail("402");
                    u.birth = v.trim().substring(0, 10);
                    u.constellation = constellation(u.birth);
                    return map("age", age(u.birth), "constellation", u.constellation);
                case "u_delstatus":
                    if (!v.equals("1") && !v.equals("2")) throw new Fail("402");
                    u.hidden = v.equals("1");
                    return map("u_delstatus", u.hidden ? "3" : "1");
                default: throw new Fail("402");
            }
            return map(r.s("u_key"), v);
        });
        b.on("appapi/member/updateheadimg", r -> {
            Store.User u = r.me();
            String img = r.save("pic1");
            if (img.isEmpty()) throw new Fail("402");
            u.headimg = img;
            return map("u_headimg", r.abs(img));
        });
        b.on("appapi/member/userunameandheadimg_per", r -> {
            Store.User u = r.user("u_id", "403");
            return map("name", u.name, "portraitUri", r.abs(u.headimg));
        });
        b.on("appapi/member/notification_status", r -> {
            String v = r.s("u_ring_vibrate");
            if (!v.matches("[1-4]")) throw new Fail("402");
            r.me().ringVibrate = v;
            return "";
        });
        b.on("appapi/member/revise_pwd", r -> {
            Store.User u = byPhone(r.st, r.s("u_mobile"));
            if (u == null) throw new Fail("402");
            code(r.st, u.phone, r.s("msg"), "403", true);
            if (r.s("u_password").isEmpty()) throw new Fail("402");
            u.password = r.s("u_password");
            return "";
        });
        b.on("appapi/member/check_msg", r -> {
            Store.User u = r.user("u_id", "403");
            code(r.st, u.phone, r.s("msg"), "403", false);
            return "";
        });
        b.on("appapi/member/set_pay_password", r -> {
            Store.User u = r.me();
            if (u.payPassword != null) throw new Fail("402");
            if (r.s("u_password").isEmpty() || !r.s("u_password").equals(r.s("reu_password"))) throw new Fail("403");
            u.payPassword = r.s("u_password");
            return "";
        });
        b.on("appapi/member/find_pay_password", r -> {
            Store.User u = r.me();
            code(r.st, u.phone, r.s("msg"), "403", false);
            if (r.s("u_password").isEmpty() || !r.s("u_password").equals(r.s("reu_password"))) throw new Fail("404");
            code(r.st, u.phone, r.s("msg"), "403", true);
            u.payPassword = r.s("u_password");
            return "";
        });
        b.on("appapi/member/reset_pay_password", r -> {
            Store.User u = r.me();
            code(r.st, u.phone, r.s("msg"), "403", false);
            if (r.s("u_password").isEmpty() || !r.s("u_password").equals(r.s("reu_password"))) throw new Fail("404");
            if (u.payPassword == null || !u.payPassword.equals(r.s("old_password"))) throw new Fail("402");
            code(r.st, u.phone, r.s("msg"), "403", true);
            u.payPassword = r.s("u_password");
            return "";
        });
        b.on("appapi/member/update_version", r -> {
            if (Social.num(r.s("v_code"), 0) >= r.st.versionCode) throw new Fail("402");
            return map("url", r.st.versionUrl);
        });

        // ---- certification: no OCR or face service here ----
        b.on("appapi/verify/ocrcard", r -> {
            r.me();
            String img = r.save("front_photo");
            if (img.isEmpty()) throw new Fail("403");
            // No OCR service here: the card in front of the camera is the one the setting
            // ocr.card gives ("name,ID number,address,nation"); sex and birthday come from its number.
            String[] c = System.getProperty("ocr.card", "张三,11010519491231002X,北京市东城区,汉").split(",", 4);
            String[] bs = fromIdNo(c[1]);
            LocalDate d = LocalDate.parse(bs[0]);
            return map("front_photo", img, "data", map("name", c[0], "certid", c[1], "sex", "1".equals(bs[1]) ? "男" : "女",
                    "birthday", d.getYear() + "年" + d.getMonthValue() + "月" + d.getDayOfMonth() + "日", "address", c[2], "fork", c[3]));
        });
        b.on("appapi/verify/allcompare", r -> {
            Store.User u = r.me();
            if (u.certifyFails >= 5) throw new Fail("403");
            // The live photo is only checked for being non-empty; nothing compares it with the
            // card photo, so the outcome rests on frontPhotoKept and certify alone.
            boolean arrived = frontPhotoKept(r) && r.s("live_photo").trim().length() > 0;
            if (!arrived || !certify(u, r)) {
                u.certifyFails++;
                throw new Fail(u.certifyFails >= 5 ? "403" : "402");
            }
            b.message(u.id, "3", "", "", "", "认证成功", "您的实名认证已通过");
            return "";
        });
        b.on("appapi/verify/card3verify", r -> {
            Store.User u = r.me();
            // Needs no live photo and keeps no failure count: a kept front photo and certify's
            // checks are enough.
            if (!frontPhotoKept(r) || !certify(u, r)) throw new Fail("403");
            b.message(u.id, "3", "", "", "", "认证成功", "您的实名认证已通过");
            return "";
        });

        // ---- invites ----
        b.on("appapi/invite", r -> {
            Store.User u = r.me();
            int n = 0;
            for (Store.User o : r.st.users.values()) if (u.rcode.equals(o.pcode)) n++;
            java.math.BigDecimal earned = java.math.BigDecimal.ZERO;
            for (Store.Txn t : r.st.txns) if (t.uid.equals(u.id) && "6".equals(t.type)) earned = earned.add(new java.math.BigDecimal(t.cost));
            return map("u_rcode", u.rcode, "num", String.valueOf(n), "money", Backend.yuan(earned), "p_code", u.pcode);
        });
        b.on("appapi/invite/binding_code", r -> {
            Store.User u = r.me();
            if (!u.pcode.isEmpty()) throw new Fail("403");
            Store.User inviter = byCode(r.st, r.s("code").trim());
            if (inviter == null || inviter == u) throw new Fail("404");
            u.pcode = inviter.rcode;
            return "";
        });
        b.on("appapi/invite/link", r -> map("url", "http://" + r.host + "/appapi/invite/page?code=" + r.me().rcode));

        // ---- feedback ----
        b.on("appapi/feedback", r -> {
            Store.User u = r.me();
            if (r.s("f_content").trim().isEmpty()) throw new Fail("408");
            Store.Feedback f = new Store.Feedback();
            f.id = r.st.next();
            f.uid = u.id;
            f.content = r.s("f_content");
            f.time = now();
            r.st.feedbacks.put(f.id, f);
            return "";
        });
        b.on("appapi/feedback/feedback_list", r -> {
            Store.User u = r.me();
            List<Object> l = new ArrayList<>();
            for (Store.Feedback f : r.st.feedbacks.values())
                if (f.uid.equals(u.id)) l.add(0, map("f_id", f.id, "gmt_create", f.time, "f_response", f.response, "f_content", f.content));
            return r.page(l, 5);
        });
        b.on("appapi/feedback/delete_feedback", r -> {
            Store.User u = r.me();
            Store.Feedback f = r.st.feedbacks.get(r.s("f_id"));
            if (f == null || !f.uid.equals(u.id)) throw new Fail("403");
            r.st.feedbacks.remove(f.id);
            return "";
        });
    }

    static String aylid(Store.User u) {
        return String.valueOf(10000000L + Long.parseLong(u.id));
    }

    static Store.User byCode(Store st, String code) {
        for (Store.User u : st.users.values()) if (code.equals(u.rcode)) return u;
        return null;
    }

    /** Whether front_photo names a picture that ocrcard kept. */
    private static boolean frontPhotoKept(Req r) {
        // Only the name after any leading path up to /uploads/ is looked up among the store's
        // uploads; the picture itself is never examined.
        return r.st.uploads.containsKey(r.s("front_photo").replaceFirst("^.*/uploads/", ""));
    }

    /** Marks the user certified when the typed name and ID number are sound; birth and sex are taken from the number. */
    private static boolean certify(Store.User u, Req r) {
        String name = r.s("strName").trim(), id = r.s("strId").trim().toUpperCase();
        String[] bs = fromIdNo(id);
        // The name is not matched against the number, and the final check character is not
        // verified. For example, any non-empty name with 11010519491231002X passes: its date
        // 1949-12-31 parses, and index 16 holds '2', which is even, so sex becomes "2".
        if (name.isEmpty() || bs == null) return false;
        u.certified = true;
        u.birth = bs[0];
        u.sex = bs[1];
        u.constellation = constellation(u.birth);
        return true;
    }
}
