package server;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.time.Instant;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import static server.Backend.Fail;
import static server.Backend.Req;
import static server.Backend.dbl;
import static server.Backend.km;
import static server.Backend.kmText;
import static server.Backend.map;
import static server.Backend.now;
import static server.Backend.token;

/** Diaries and confessions, praises, comments, the replies on my diaries, banners, video upload credentials. */
final class Diaries {

    private static final long STS_TTL = 3600 * 1000;

    /** The operator's banners: an event page and an event one can enrol in (with the fees for men and women). */
    static void seedBanners(Backend b) {
        String[][] seed = {{"2", "http://agreement.example/appapi/user_agreement?type=2", "", "", "#E91E63"},
                {"4", "", "20", "10", "#3F51B5"}};
        for (String[] s : seed) {
            Store.Banner ban = new Store.Banner();
            ban.id = b.store.next();
            ban.type = s[0];
            ban.url = s[1];
            ban.bfee = s[2];
            ban.gfee = s[3];
            BufferedImage img = new BufferedImage(750, 300, BufferedImage.TYPE_INT_RGB);
            Graphics2D g = img.createGraphics();
            g.setColor(Color.decode(s[4]));
            g.fillRect(0, 0, 750, 300);
            g.dispose();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try {
                ImageIO.write(img, "png", out);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            ban.pic = b.keep(out.toByteArray(), "banner.png");
            b.store.banners.add(ban);
        }
    }

    static Store.Diary diary(Req r) {
        Store.Diary d = r.st.diaries.get(r.s("dy_id"));
        if (d == null) throw new Fail("403");
        return d;
    }

    /** One diary as list rows and the detail read it. An anonymous ("1") post hides its author from others. */
    static Map<String, Object> row(Backend b, Req r, Store.Diary d, Store.User viewer) {
        Store.User u = r.st.users.get(d.uid);
        boolean hide = d.anonymous.equals("1") && viewer != u;
        double dist = km(dbl(r.s("lat")), dbl(r.s("lng")), d.lat, d.lng);
        List<Object> pics = new ArrayList<>();
        for (Object[] p : d.pics) pics.add(map("pic", p[0], "width", p[1], "height", p[2]));
        Map<String, Object> m = hide ? map("u_id", "", "u_name", "", "u_headimg", "", "u_sex", "", "u_age", "", "u_birth", "", "u_score", "", "u_vstatus", "")
                : b.brief(r, u);
        m.remove("u_signature");
        m.putAll(map("dy_id", d.id, "is_concern", viewer != null && viewer.follows.contains(u.id) ? "2" : "1",
                "dy_content", d.content, "dy_anonymous", d.anonymous, "dy_to", d.to, "dy_for", d.forName, "dy_show", d.show,
                "mile_distance", d.show.equals("1") && dist >= 0 ? kmText(dist) : "empty", "dy_gmt_create", d.created,
                "dy_comment_num", String.valueOf(d.comments.size()), "dy_support_num", String.valueOf(d.praises.size()),
                "is_support", viewer != null && d.praises.contains(viewer.id) ? "2" : "1", "dy_type", d.type,
                "dy_video", r.abs(d.video), "dy_video_pic", r.abs(d.videoPic), "dy_detail_pic", pics));
        return m;
    }

    static Map<String, Object> page(Backend b, Req r, Store.User viewer, Store.User owner, java.util.function.Predicate<Store.Diary> keep) {
        List<Object> rows = new ArrayList<>();
        for (Store.Diary d : r.st.diaries.values()) if (keep.test(d)) rows.add(0, row(b, r, d, viewer));
        return map("user", owner == null ? map() : map("u_bgimg", r.abs(owner.bgimg), "u_headimg", r.abs(owner.headimg),
                "u_name", owner.name, "u_signature", owner.signature), "diary", r.page(rows, 3));
    }

    static boolean keep(Store.User u, String sex, int a1, int a2) {
        if ((sex.equals("1") || sex.equals("2")) && !sex.equals(u.sex)) return false;
        int a = Social.num(Backend.age(u.birth), -1);
        return a1 <= 18 && a2 >= 40 || a >= a1 && (a2 >= 40 || a <= a2);
    }

    static void note(Store st, Store.Diary d, Store.User from, String type, String content) {
        if (from.id.equals(d.uid)) return;
        Store.Note n = new Store.Note();
        n.id = st.next();
        n.owner = d.uid;
        n.dyId = d.id;
        n.uid = from.id;
        n.type = type;
        n.content = content;
        n.time = now();
        st.notes.put(n.id, n);
    }

    static Store.Video video(Req r, String id) {
        Store.Video v = r.st.videos.get(id);
        if (v == null || v.video == null) throw new Fail("403");
        return v;
    }

    static void routes(Backend b) {
        seedBanners(b);
        b.on("appapi/diary/banner", r -> {
            List<Object> rows = new ArrayList<>();
            for (Store.Banner x : r.st.banners)
                rows.add(map("b_id", x.id, "b_type", x.type, "b_url", x.url, "b_pic", x.pic, "b_bfee", x.bfee, "b_gfee", x.gfee));
            return rows;
        });
        b.on("appapi/diary/issue_diary", r -> {
            Store.User me = r.me();
            Store.Diary d = new Store.Diary();
            d.type = r.s("dy_type");
            d.anonymous = r.s("dy_anonymous").isEmpty() ? "0" : r.s("dy_anonymous");
            d.content = r.s("dy_content");
            d.show = r.s("dy_show").equals("0") ? "0" : "1";
            d.to = r.s("dy_to").trim();
            d.forName = r.s("dy_for").trim();
            d.video = r.s("dy_video");
            d.videoPic = r.s("dy_video_pic");
            d.lat = dbl(r.s("dy_latitude"));
            d.lng = dbl(r.s("dy_longitude"));
            for (String p : r.pics()) {
                Store.Upload up = r.st.uploads.get(p.substring(9));
                d.pics.add(new Object[]{p, (float) up.width, (float) up.height});
            }
            boolean ok = d.type.equals("1") ? !d.content.trim().isEmpty() : d.type.equals("2") ? !d.pics.isEmpty() && d.pics.size() <= 9
                    : d.type.equals("3") && !d.video.isEmpty();
            if (!ok || !d.anonymous.matches("[0-3]") || !d.anonymous.equals("0") && d.to.isEmpty() || d.anonymous.equals("2") && d.forName.isEmpty())
                throw new Fail("402");
            d.id = r.st.next();
            d.uid = me.id;
            d.created = now();
            r.st.diaries.put(d.id, d);
            return map("dy_id", d.id);
        });
        b.on("appapi/diary/diary_list", r -> {
            Store.User me = r.viewer();
            String type = r.s("type"), sex = r.s("sex");
            // The feed's filter: sex "1"/"2" (else all), concern "1" only followed authors, ages age1..age2 where 40 means 40 and up.
            boolean follows = type.equals("2") || r.s("concern").equals("1");
            int a1 = Social.num(r.s("age1"), 18), a2 = Social.num(r.s("age2"), 40);
            return page(b, r, me, me, d -> type.equals("3") ? !d.anonymous.equals("0")
                    : d.anonymous.equals("0") && (!follows || me != null && me.follows.contains(d.uid)) && keep(r.st.users.get(d.uid), sex, a1, a2));
        });
        b.on("appapi/diary/personal_diary", r -> {
            Store.User me = r.viewer();
            Store.User owner = r.user("other_uid", "403");
            boolean love = r.s("type").equals("2");
            return page(b, r, me, owner, d -> d.uid.equals(owner.id)
                    && (love ? !d.anonymous.equals("0") && (owner == me || !d.anonymous.equals("1")) : d.anonymous.equals("0")));
        });
        b.on("appapi/diary/diary_detail", r -> {
            Store.User me = r.viewer();
            Store.Diary d = diary(r);
            Store.User u = r.st.users.get(d.uid);
            Map<String, Object> m = row(b, r, d, me);
            if (!"".equals(m.get("u_id")))
                m.putAll(map("u_degree", "", "u_logintime", Backend.ago(u.lastActive), "u_latitude", String.valueOf(d.lat == null ? "" : d.lat),
                        "u_longitude", String.valueOf(d.lng == null ? "" : d.lng)));
            return m;
        });
        b.on("appapi/diary/delete_diary", r -> {
            Store.User me = r.me();
            Store.Diary d = diary(r);
            if (!d.uid.equals(me.id)) throw new Fail("404");
            r.st.diaries.remove(d.id);
            r.st.notes.values().removeIf(n -> n.dyId.equals(d.id));
            return "";
        });
        b.on("appapi/diary/do_support", r -> {
            Store.User me = r.me();
            Store.Diary d = diary(r);
            if (!d.praises.remove(me.id)) {
                d.praises.add(me.id);
                note(r.st, d, me, "2", "");
            }
            return map("is_support", d.praises.contains(me.id) ? "2" : "1", "dy_support_num", String.valueOf(d.praises.size()));
        });
        b.on("appapi/diary/support_list", r -> {
            r.viewer();
            Store.Diary d = diary(r);
            List<Object> rows = new ArrayList<>();
            for (String id : d.praises) {
                Store.User u = r.st.users.get(id);
                rows.add(0, map("u_id", u.id, "u_headimg", r.abs(u.headimg), "u_name", u.name, "c_id", d.id + "-" + u.id));
            }
            return r.page(rows, 10);
        });
        b.on("appapi/diary/do_comment", r -> {
            Store.User me = r.me();
            Store.Diary d = diary(r);
            String content = r.s("c_content"), ruid = r.s("c_ruid").trim();
            if (content.trim().isEmpty()) throw new Fail("402");
            if (!ruid.isEmpty() && !r.st.users.containsKey(ruid)) throw new Fail("403");
            d.comments.add(new String[]{r.st.next(), me.id, ruid, content, now()});
            note(r.st, d, me, "1", content);
            return "";
        });
        b.on("appapi/diary/comment_list", r -> {
            r.viewer();
            Store.Diary d = diary(r);
            List<Object> rows = new ArrayList<>();
            for (String[] c : d.comments) {
                Store.User su = r.st.users.get(c[1]), ru = r.st.users.get(c[2]);
                Map<String, Object> m = map("c_id", c[0], "c_gmt_create", c[4], "c_content", c[3], "su_id", su.id,
                        "su_headimg", r.abs(su.headimg), "su_name", su.name);
                if (ru != null) m.putAll(map("ru_id", ru.id, "ru_name", ru.name, "ru_headimg", r.abs(ru.headimg)));
                rows.add(0, m);
            }
            return r.page(rows, 10);
        });
        b.on("appapi/diary/part_list", r -> {
            Store.User me = r.me();
            List<Object> rows = new ArrayList<>();
            for (Store.Note n : r.st.notes.values()) {
                if (!n.owner.equals(me.id)) continue;
                Store.Diary d = r.st.diaries.get(n.dyId);
                Store.User u = r.st.users.get(n.uid);
                rows.add(0, map("dy_id", d.id, "c_id", n.id, "u_headimg", r.abs(u.headimg), "u_name", u.name, "c_type", n.type,
                        "c_content", n.content, "dy_type", d.type, "dy_content", d.content,
                        "dy_detail_pic", d.pics.isEmpty() ? "" : d.pics.get(0)[0], "dy_video_pic", r.abs(d.videoPic),
                        "c_gmt_create", n.time, "dy_anonymous", d.anonymous, "dy_to", d.to, "dy_for", d.forName));
            }
            return r.page(rows, 10);
        });
        b.on("appapi/diary/delete_history", r -> {
            Store.User me = r.me();
            Store.Note n = r.st.notes.get(r.s("c_id"));
            if (n == null || !n.owner.equals(me.id)) throw new Fail("403");
            r.st.notes.remove(n.id);
            return "";
        });
        b.on("appapi/diary/clearall_history", r -> {
            Store.User me = r.me();
            r.st.notes.values().removeIf(n -> n.owner.equals(me.id));
            return "";
        });
        b.on("appapi/diary/revise_bgimg", r -> {
            Store.User me = r.me();
            String img = r.save("pic1");
            if (img.isEmpty()) throw new Fail("402");
            me.bgimg = img;
            return map("u_bgimg", r.abs(img));
        });

        // ---- video: credentials for the upload client, the upload itself, play info ----
        b.on("appapi/video/assumerole", r -> {
            // SecurityToken is the only value kept, and vod/upload checks it against its expiry.
            // The AccessKeyId and AccessKeySecret are random strings that nothing here issues
            // through an STS service or ever verifies.
            String t = token();
            long exp = System.currentTimeMillis() + STS_TTL;
            r.st.stsTokens.put(t, exp);
            return map("AccessKeyId", "STS." + token().substring(0, 16), "AccessKeySecret", token(), "SecurityToken", t,
                    "Expiration", Instant.ofEpochMilli(exp).toString());
        });
        // where the upload client sends a video and its cover, with the SecurityToken of assumerole
        b.on("vod/upload", r -> {
            Long exp = r.st.stsTokens.get(r.s("token"));
            if (exp == null || exp < System.currentTimeMillis()) throw new Fail("403");
            String video = r.save("video"), image = r.save("image");
            if (video.isEmpty()) throw new Fail("402");
            if (!image.isEmpty()) {
                String name = image.substring(9), cover = name.replaceFirst("(\\.[a-z]+)?$", "_video$1");
                r.st.uploads.put(cover, r.st.uploads.get(name)); // the "_video" name tags a video cover; the plain one is its address
                image = "/uploads/" + cover;
            }
            Store.Video v = new Store.Video();
            v.id = token();
            r.st.videos.put(v.id, v);
            v.video = video;
            v.image = image;
            return map("videoId", v.id, "imageUrl", r.abs(image));
        });
        b.on("appapi/video/get_video_playinfo", r -> {
            Store.Video v = video(r, r.s("video_id"));
            return map("playurl", r.abs(v.video), "coverurl", r.abs(v.image));
        });
    }
}
