/*
 * Registers the handlers for nearby search, encounters, profiles, follows, remarks, blacklist,
 * reports, groups and system messages, all reading and changing the shared Store through Req.
 * Nearby search sorts visible users by great-circle distance from the posted position. The
 * encounter route looks for users within 0.5 km whose position is under ten minutes old and skips
 * pairs already met within a day; for each pair it finds, it records two Encounter entries and
 * sends both users a message. Group routes go through member(), which fails with 403 for an
 * unknown group and with 404 for a non-member, or for a non-owner when the owner is required.
 */
package server;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static server.Backend.Fail;
import static server.Backend.Req;
import static server.Backend.age;
import static server.Backend.ago;
import static server.Backend.dbl;
import static server.Backend.km;
import static server.Backend.kmText;
import static server.Backend.map;
import static server.Backend.now;

/** Nearby people, encounters, profiles of others, follows, remarks, blacklist, reports, groups, system messages. */
final class Social {

    /** Two users this close (km) with positions this fresh meet each other, at most once a day a pair. */
    private static final double ENCOUNTER_KM = 0.5;
    private static final long FRESH = 10 * 60 * 1000, DAY = 24 * 3600 * 1000;

    static int num(String s, int dflt) {
        try {
            return (int) Double.parseDouble(s.trim());
        } catch (Exception e) {
            return dflt;
        }
    }

    static boolean blocked(Store.User a, Store.User b) {
        return a != null && (a.blacks.contains(b.id) || b.blacks.contains(a.id));
    }

    static List<String> ids(String json) {
        List<String> out = new ArrayList<>();
        try {
            List<?> l = new Gson().fromJson(json, List.class);
            if (l != null) for (Object o : l) out.add(o instanceof Double && (Double) o == Math.rint((Double) o) ? String.valueOf(((Double) o).longValue()) : String.valueOf(o));
        } catch (RuntimeException ignored) {
        }
        return out;
    }

    static void position(Req r, Store.User u, String latKey, String lngKey) {
        Double lat = dbl(r.s(latKey)), lng = dbl(r.s(lngKey));
        if (lat == null || lng == null) throw new Fail("402");
        if (u != null) {
            u.lat = lat;
            u.lng = lng;
            u.posTime = System.currentTimeMillis();
        }
    }

    static Map<String, Object> group(Req r, Store.Group g, Store.User me) {
        List<Object> users = new ArrayList<>();
        for (String id : g.members) {
            Store.User u = r.st.users.get(id);
            users.add(map("u_id", u.id, "u_name", u.name, "u_headimg", r.abs(u.headimg)));
        }
        boolean mine = me != null && me.id.equals(g.owner);
        return map("groupId", g.id, "gc_title", g.title, "gc_pic", r.abs(g.pic), "mine", mine, "users", users);
    }

    static Store.Group member(Req r, Store.User me, boolean owner) {
        Store.Group g = r.st.groups.get(r.s("gc_id"));
        if (g == null) throw new Fail("403");
        if (!g.members.contains(me.id) || owner && !g.owner.equals(me.id)) throw new Fail("404");
        return g;
    }

    static void routes(Backend b) {
        b.on("appapi/nearby", r -> {
            Store.User me = r.viewer();
            position(r, me, "u_latitude", "u_longitude");
            double lat = dbl(r.s("u_latitude")), lng = dbl(r.s("u_longitude"));
            String sex = r.s("u_sex");
            int a1 = num(r.s("u_age_front"), 1), a2 = num(r.s("u_age_back"), 99);
            Double hours = dbl(r.s("time"));
            long now = System.currentTimeMillis();
            List<Store.User> found = new ArrayList<>();
            for (Store.User u : r.st.users.values()) {
                if (u == me || u.lat == null || u.hidden || u.banned || blocked(me, u)) continue;
                if (!sex.isEmpty() && !sex.equals(u.sex)) continue;
                if (a1 > 1 || a2 < 99) {
                    int a = num(age(u.birth), -1);
                    if (a < a1 || a > a2) continue;
                }
                if (hours != null && hours > 0 && now - u.posTime > hours * 3600 * 1000) continue;
                found.add(u);
            }
            found.sort(Comparator.comparingDouble(u -> km(lat, lng, u.lat, u.lng)));
            List<Object> rows = new ArrayList<>();
            for (Store.User u : "1".equals(r.s("type")) ? found : r.page("num", found, 5)) {
                Map<String, Object> row = b.brief(r, u);
                row.put("u_degree", "");
                row.put("logintime", ago(u.posTime));
                row.put("u_logintime", ago(u.lastActive));
                row.put("dis", kmText(km(lat, lng, u.lat, u.lng)));
                row.put("u_latitude", u.lat);
                row.put("u_longitude", u.lng);
                rows.add(row);
            }
            return rows;
        });
        b.on("appapi/nearby/encounter", r -> {
            Store.User me = r.me();
            position(r, me, "u_latitude", "u_longitude");
            long now = System.currentTimeMillis();
            for (Store.User u : r.st.users.values()) {
                if (u == me || u.lat == null || u.hidden || u.banned || blocked(me, u) || now - u.posTime > FRESH) continue;
                if (km(me.lat, me.lng, u.lat, u.lng) > ENCOUNTER_KM) continue;
                boolean recent = false;
                for (Store.Encounter e : r.st.encounters) recent |= e.uid.equals(me.id) && e.other.equals(u.id) && now - e.millis < DAY;
                if (recent) continue;
                for (Store.User[] p : new Store.User[][]{{me, u}, {u, me}}) {
                    Store.Encounter e = new Store.Encounter();
                    e.uid = p[0].id;
                    e.other = p[1].id;
                    e.time = now();
                    e.millis = now;
                    r.st.encounters.add(e);
                    b.message(p[0].id, "4", "", p[1].id, p[1].id, "偶遇提醒", "你与" + p[1].name + "擦肩而过");
                }
            }
            return "";
        });
        b.on("appapi/member/records", r -> {
            Store.User me = r.me();
            Map<String, Object[]> byOther = new LinkedHashMap<>();  // other -> {count, last time}
            for (Store.Encounter e : r.st.encounters)
                if (e.uid.equals(me.id)) {
                    Object[] c = byOther.remove(e.other);
                    byOther.put(e.other, new Object[]{c == null ? 1 : (int) c[0] + 1, e.time});
                }
            List<Object> rows = new ArrayList<>();
            for (Map.Entry<String, Object[]> e : byOther.entrySet()) {
                Store.User u = r.st.users.get(e.getKey());
                Map<String, Object> row = b.brief(r, u);
                row.put("u_company", u.company);
                row.put("num", String.valueOf(e.getValue()[0]));
                row.put("er_gmt_create", e.getValue()[1]);
                rows.add(0, row);
            }
            return r.page(rows, 4);
        });
        b.on("appapi/nearby/person_info", r -> {
            Store.User me = r.viewer();
            Store.User u = r.user("u_mid", "403");
            int fans = b.fans(u);
            List<String> diary = new ArrayList<>(), bdiary = new ArrayList<>();
            for (Store.Diary d : Backend.newestFirst(new ArrayList<>(r.st.diaries.values()))) {
                if (!d.uid.equals(u.id) || d.anonymous.equals("1") && me != u) continue;
                String pic = d.type.equals("3") ? r.abs(d.videoPic) : d.pics.isEmpty() ? "" : (String) d.pics.get(0)[0];
                if (!pic.isEmpty()) (d.anonymous.equals("0") ? diary : bdiary).add(pic);
            }
            String[] remark = me == null ? null : me.remarks.get(u.id);
            Map<String, Object> m = b.brief(r, u);
            m.putAll(map("u_degree", "", "follower_count", String.valueOf(fans), "logintime", ago(u.lastActive),
                    "dis", me == null ? "" : kmText(km(me.lat, me.lng, u.lat, u.lng)), "concern", me != null && me.follows.contains(u.id),
                    "oname", remark == null ? "" : remark[0], "omobile", remark == null ? "" : remark[1],
                    "diary", diary, "bdiary", bdiary, "u_mission", u.mission, "u_character", u.character, "u_hobby", u.hobby,
                    "u_hometown", u.hometown, "u_company", u.company, "u_district", u.district, "u_aylid", Accounts.aylid(u)));
            return m;
        });

        // ---- follows, friends, remarks ----
        b.on("appapi/diary/do_concern", r -> {
            Store.User me = r.me();
            Store.User u = r.user("cn_buid", "403");
            if (u == me) throw new Fail("403");
            if (!me.follows.remove(u.id)) me.follows.add(u.id);
            return map("is_concern", me.follows.contains(u.id) ? "2" : "1");
        });
        b.on("appapi/friend/relation_count", r -> {
            Store.User me = r.me();
            int friends = 0, fans = 0, groups = 0;
            for (Store.User o : r.st.users.values())
                if (o.follows.contains(me.id)) {
                    fans++;
                    if (me.follows.contains(o.id)) friends++;
                }
            for (Store.Group g : r.st.groups.values()) if (g.members.contains(me.id)) groups++;
            return map("friends_count", String.valueOf(friends), "follow_count", String.valueOf(me.follows.size()),
                    "follower_count", String.valueOf(fans), "group_count", String.valueOf(groups));
        });
        b.on("appapi/friend/friend_list", r -> {
            Store.User me = r.me();
            List<Object> rows = new ArrayList<>();
            for (String id : me.follows) {
                Store.User u = r.st.users.get(id);
                if (!u.follows.contains(me.id)) continue;
                String[] remark = me.remarks.get(id);
                rows.add(map("u_id", u.id, "u_headimg", r.abs(u.headimg), "u_name", remark != null && !remark[0].isEmpty() ? remark[0] : u.name));
            }
            return rows;
        });
        b.on("appapi/friend/follow_list", r -> {
            Store.User me = r.me();
            List<Object> rows = new ArrayList<>();
            if (r.s("type").equals("2")) {
                for (Store.User u : r.st.users.values())
                    if (u.follows.contains(me.id)) rows.add(0, map("cn_buid", u.id, "u_headimg", r.abs(u.headimg), "u_name", u.name, "already_concern", me.follows.contains(u.id)));
            } else {
                for (String id : me.follows) {
                    Store.User u = r.st.users.get(id);
                    rows.add(0, map("cn_buid", u.id, "u_headimg", r.abs(u.headimg), "u_name", u.name, "already_concern", true));
                }
            }
            return r.page(rows, 10);
        });
        b.on("appapi/friend/set_remarks", r -> {
            Store.User me = r.me();
            Store.User u = r.user("friend_id", "403");
            if (r.s("nickname").trim().isEmpty() && r.s("mobile").trim().isEmpty()) throw new Fail("402");
            me.remarks.put(u.id, new String[]{r.s("nickname").trim(), r.s("mobile").trim()});
            return "";
        });

        // ---- blacklist ----
        b.on("appapi/rongchat/black_user", r -> {
            Store.User me = r.me();
            Store.User u = r.st.users.get(r.s("black_uid"));
            if (u == null || u == me) throw new Fail("406");
            if (!me.blacks.add(u.id)) throw new Fail("405");
            return "";
        });
        b.on("appapi/rongchat/unblack_user", r -> {
            Store.User me = r.me();
            Store.User u = r.st.users.get(r.s("black_uid"));
            if (u == null) throw new Fail("404");
            if (u == me) throw new Fail("406");
            if (!me.blacks.remove(u.id)) throw new Fail("405");
            return "";
        });
        b.on("appapi/rongchat/black_list", r -> {
            List<Object> rows = new ArrayList<>();
            for (String id : r.me().blacks) {
                Store.User u = r.st.users.get(id);
                rows.add(map("u_id", u.id, "u_headimg", r.abs(u.headimg), "u_name", u.name));
            }
            return rows;
        });

        // ---- reports ----
        b.on("appapi/report/do_report", r -> {
            Store.User me = r.me("u_rid");
            Store.User u = r.user("u_bid", "403");
            if (u == me) throw new Fail("403");
            Store.Report rep = new Store.Report();
            rep.pics = r.pics();
            if (rep.pics.isEmpty() || r.s("r_type").trim().isEmpty()) throw new Fail("402");
            rep.reporter = me.id;
            rep.target = u.id;
            rep.type = r.s("r_type");
            rep.content = r.s("r_content");
            r.st.reports.add(rep);
            return "";
        });

        // ---- groups ----
        b.on("appapi/rongchat/create_group", r -> {
            Store.User me = r.me();
            String title = r.s("gc_title").trim();
            if (title.length() < 2) throw new Fail("402");
            Store.Group g = new Store.Group();
            g.members.add(me.id);
            for (String id : ids(r.s("gc_uid"))) {
                if (!r.st.users.containsKey(id)) throw new Fail("403");
                g.members.add(id);
            }
            if (g.members.size() < 2) throw new Fail("402");
            g.id = r.st.next();
            g.title = title;
            g.owner = me.id;
            g.pic = r.save("gc_pic");
            r.st.groups.put(g.id, g);
            return group(r, g, me);
        });
        b.on("appapi/rongchat/group_info", r -> {
            Store.User me = r.me();
            return group(r, member(r, me, false), me);
        });
        b.on("appapi/rongchat/join_group", r -> {
            Store.User me = r.me();
            Store.Group g = member(r, me, false);
            for (String id : ids(r.s("gc_uid"))) if (r.st.users.containsKey(id)) g.members.add(id);
            return group(r, g, me);
        });
        b.on("appapi/rongchat/unjoin_user", r -> {
            Store.User me = r.me();
            Store.Group g = member(r, me, true);
            for (String id : ids(r.s("gc_uid"))) if (!id.equals(g.owner)) g.members.remove(id);
            return group(r, g, me);
        });
        b.on("appapi/rongchat/quite_group", r -> {
            Store.User me = r.me();
            Store.Group g = member(r, me, false);
            if (g.owner.equals(me.id)) throw new Fail("405");
            g.members.remove(me.id);
            return "";
        });
        b.on("appapi/rongchat/dismiss_group", r -> {
            r.st.groups.remove(member(r, r.me(), true).id);
            return "";
        });
        b.on("appapi/rongchat/edit_group_title", r -> {
            Store.User me = r.me();
            Store.Group g = member(r, me, true);
            String t = r.s("gc_title").trim();
            if (t.length() < 2 || t.length() > 10) throw new Fail("402");
            g.title = t;
            return group(r, g, me);
        });
        b.on("appapi/rongchat/allgroup", r -> {
            Store.User me = r.me();
            List<Object> rows = new ArrayList<>();
            for (Store.Group g : r.st.groups.values())
                if (g.members.contains(me.id)) rows.add(map("gc_id", g.id, "gc_title", g.title, "gc_pic", r.abs(g.pic)));
            return rows;
        });

        // ---- system messages ----
        b.on("appapi/message", r -> {
            Store.User me = r.me();
            String type = r.s("type").equals("5") ? "3" : r.s("type");
            List<Store.Message> mine = new ArrayList<>();
            for (Store.Message m : r.st.messages.values())
                if (m.uid.equals(me.id) && (type.isEmpty() || type.equals("0") || type.equals(m.type))) mine.add(0, m);
            List<Object> rows = new ArrayList<>();
            for (Store.Message m : r.page(mine, 10)) {
                m.read = true;
                Store.User from = r.st.users.get(m.from);
                Store.Mission mo = r.st.missions.get(m.oid);
                Map<String, Object> row = map("m_id", m.id, "m_title", m.title, "m_content", m.content, "gmt_create", m.time,
                        "m_type", m.type, "m_cate", m.cate, "o_id", m.oid, "mo_status", mo == null ? "" : Missions.status(mo));
                if (from != null) row.put("user", b.brief(r, from));
                rows.add(row);
            }
            return rows;
        });
        b.on("appapi/message/check_new_message", r -> {
            Store.User me = r.me();
            for (Store.Message m : r.st.messages.values()) if (m.uid.equals(me.id) && !m.read) return "1";
            return "0";
        });
        b.on("appapi/message/delete_message", r -> {
            Store.User me = r.me();
            Store.Message m = r.st.messages.get(r.s("m_id"));
            if (m == null || !m.uid.equals(me.id)) throw new Fail("403");
            r.st.messages.remove(m.id);
            return "";
        });
        b.on("appapi/message/delete_multi", r -> {
            Store.User me = r.me();
            List<String> ids = ids(r.s("ids"));
            if (ids.isEmpty()) throw new Fail("402");
            for (String id : ids) {
                Store.Message m = r.st.messages.get(id);
                if (m != null && m.uid.equals(me.id)) r.st.messages.remove(id);
            }
            return "";
        });
    }
}
