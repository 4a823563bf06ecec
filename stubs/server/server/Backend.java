package server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;
import java.awt.image.BufferedImage;

import fi.iki.elonen.NanoHTTPD;

/**
 * Replacement for the app's server: the paths of ApiServer the app calls, on 127.0.0.1, state in {@link Store}.
 * As the JVM's HTTP proxy it answers a full address (the hosts the app names in code) by its path.
 * Replies are {"status":"success","data":...} or {"status":"error","data":"<code>"}.
 */
public final class Backend {

    /** Failure of a request; its code goes back as data. */
    static final class Fail extends RuntimeException {
        final String code;

        Fail(String code) {
            super(code, null, false, false);
            this.code = code;
        }
    }

    public final Store store = new Store();
    private final Map<String, Function<Req, Object>> routes = new HashMap<>();
    private final Map<String, String> smsLog = new HashMap<>();
    private final NanoHTTPD http;
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    static final SecureRandom RANDOM = new SecureRandom();

    private Backend(int port) {
        http = new NanoHTTPD("127.0.0.1", port) {
            @Override
            public Response serve(IHTTPSession session) {
                return Backend.this.serve(session);
            }
        };
        Accounts.routes(this);
        Social.routes(this);
        Missions.routes(this);
        Diaries.routes(this);
    }

    public static Backend start(int port) throws IOException {
        Backend b = new Backend(port);
        b.http.start(NanoHTTPD.SOCKET_READ_TIMEOUT, true);
        return b;
    }

    public int getPort() {
        return http.getListeningPort();
    }

    public void stop() {
        http.stop();
    }

    public static void main(String[] args) throws Exception {
        Backend b = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("backend listening on http://127.0.0.1:" + b.getPort() + "/");
        Thread.currentThread().join();
    }

    /** The last code the "SMS log" holds for this phone, or null. */
    public String lastSmsCode(String phone) {
        synchronized (store) {
            return smsLog.get(phone);
        }
    }

    void sms(String phone, String code) {
        smsLog.put(phone, code);
        System.out.println("[sms] to " + phone + ": your code is " + code);
    }

    void on(String path, Function<Req, Object> route) {
        routes.put(path, route);
    }

    private NanoHTTPD.Response serve(NanoHTTPD.IHTTPSession s) {
        String path = s.getUri().replaceFirst("^(https?://[^/]*)?/+", "");  // a proxy's request names the full address
        if (!s.getUri().startsWith("/")) System.out.println("[proxy] " + s.getMethod() + " " + s.getUri());
        try {
            if (path.startsWith("uploads/")) {
                Store.Upload u;
                synchronized (store) {
                    u = store.uploads.get(path.substring(8));
                }
                if (u == null) return NanoHTTPD.newFixedLengthResponse(NanoHTTPD.Response.Status.NOT_FOUND, "text/plain", "not found");
                return NanoHTTPD.newFixedLengthResponse(NanoHTTPD.Response.Status.OK, u.type, new ByteArrayInputStream(u.bytes), u.bytes.length);
            }
            if (path.equals("appapi/invite/page")) {  // the page an invite link or its QR code opens
                String code = s.getParms().getOrDefault("code", "").replaceAll("[^0-9A-Za-z]", "");
                return NanoHTTPD.newFixedLengthResponse(NanoHTTPD.Response.Status.OK, "text/html; charset=utf-8",
                        "<html><body><p>邀请码：" + code + "</p><p>下载应用，注册后填写邀请码。</p></body></html>");
            }
            if (path.equals("appapi/user_agreement")) {  // the agreement and help pages (ProtocolActivity)
                String[] page;
                synchronized (store) {
                    page = store.agreements.get(s.getParms().getOrDefault("type", ""));
                }
                if (page == null) return NanoHTTPD.newFixedLengthResponse(NanoHTTPD.Response.Status.NOT_FOUND, "text/plain", "no such page");
                return NanoHTTPD.newFixedLengthResponse(NanoHTTPD.Response.Status.OK, "text/html; charset=utf-8",
                        "<html><head><title>" + page[0] + "</title></head><body><h3>" + page[0] + "</h3><p>" + page[1] + "</p></body></html>");
            }
            Function<Req, Object> route = routes.get(path);
            if (route == null) return NanoHTTPD.newFixedLengthResponse(NanoHTTPD.Response.Status.NOT_FOUND, "text/plain", "no such path");
            // bodies without a charset (multipart text parts, forms) are UTF-8, as the app sends them
            String ct = s.getHeaders().get("content-type");
            if (ct != null && !ct.contains("charset")) s.getHeaders().put("content-type", ct + "; charset=UTF-8");
            Req r = new Req(this, s.getHeaders().get("host"));
            if (s.getMethod() == NanoHTTPD.Method.POST && ct != null && ct.startsWith("multipart/")) {
                // read here: NanoHTTPD 2.3.1 renames the second and later file parts
                byte[] body = new byte[Integer.parseInt(s.getHeaders().getOrDefault("content-length", "0"))];
                new java.io.DataInputStream(s.getInputStream()).readFully(body);
                multipart(body, ct.replaceFirst(".*boundary=\"?([^\";]+).*", "$1"), r);
            } else if (s.getMethod() == NanoHTTPD.Method.POST) {
                s.parseBody(new HashMap<>());
            }
            for (Map.Entry<String, List<String>> e : s.getParameters().entrySet())
                if (!e.getValue().isEmpty()) r.params.putIfAbsent(e.getKey(), e.getValue().get(0));
            Map<String, Object> reply = new LinkedHashMap<>();
            try {
                Object data;
                synchronized (store) {
                    data = route.apply(r);
                }
                reply.put("status", "success");
                reply.put("data", data == null ? "" : data);
            } catch (Fail f) {
                reply.put("status", "error");
                reply.put("data", f.code);
            }
            return NanoHTTPD.newFixedLengthResponse(NanoHTTPD.Response.Status.OK, "application/json; charset=utf-8", GSON.toJson(reply));
        } catch (Exception e) {
            e.printStackTrace();
            return NanoHTTPD.newFixedLengthResponse(NanoHTTPD.Response.Status.INTERNAL_ERROR, "text/plain", String.valueOf(e));
        }
    }

    private static final Pattern PART_NAME = Pattern.compile("(?<![A-Za-z])name=\"([^\"]*)\""), FILE_NAME = Pattern.compile("filename=\"([^\"]*)\"");

    /** Splits a multipart/form-data body into the request's fields and files. */
    private static void multipart(byte[] body, String boundary, Req r) {
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1), crlf2 = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length, head = indexOf(body, crlf2, start);
            if (head < 0) break;
            int next = indexOf(body, delim, head + 4);
            if (next < 0) break;
            String headers = new String(body, start, head - start, StandardCharsets.UTF_8);
            byte[] content = Arrays.copyOfRange(body, head + 4, Math.max(head + 4, next - 2));
            Matcher name = PART_NAME.matcher(headers), file = FILE_NAME.matcher(headers);
            if (name.find()) {
                if (file.find()) {
                    r.files.put(name.group(1), content);
                    r.params.put(name.group(1), file.group(1));
                } else {
                    r.params.put(name.group(1), new String(content, StandardCharsets.UTF_8));
                }
            }
            pos = next;
        }
    }

    private static int indexOf(byte[] a, byte[] b, int from) {
        outer:
        for (int i = Math.max(0, from); i <= a.length - b.length; i++) {
            for (int j = 0; j < b.length; j++) if (a[i + j] != b[j]) continue outer;
            return i;
        }
        return -1;
    }

    /** One request: its fields and files, and helpers to read them. */
    static final class Req {
        final Backend b;
        final Store st;
        final String host;
        final Map<String, String> params = new HashMap<>();
        final Map<String, byte[]> files = new HashMap<>();

        Req(Backend b, String host) {
            this.b = b;
            this.st = b.store;
            this.host = host == null ? "127.0.0.1" : host;
        }

        String s(String k) {
            String v = params.get(k);
            return v == null ? "" : v;
        }

        /** The field, or the failure code when it is blank. */
        String need(String k, String code) {
            String v = s(k).trim();
            if (v.isEmpty()) throw new Fail(code);
            return v;
        }

        /** A positive amount, or the failure code. */
        BigDecimal money(String k, String code) {
            BigDecimal m = Missions.amount(s(k), code);
            if (m.signum() <= 0) throw new Fail(code);
            return m;
        }

        /** The caller, checked by u_id (or idKey) and token. */
        Store.User me(String idKey) {
            Store.User u = st.users.get(s(idKey));
            if (u == null || u.token.isEmpty() || !u.token.equals(s("token"))) throw new Fail("400");
            u.lastActive = System.currentTimeMillis();
            return u;
        }

        Store.User me() {
            return me("u_id");
        }

        /** The caller if one is logged in (u_id sent), else null. */
        Store.User viewer() {
            return s("u_id").isEmpty() ? null : me();
        }

        Store.User user(String k, String code) {
            Store.User u = st.users.get(s(k));
            if (u == null) throw new Fail(code);
            return u;
        }

        /** Page {@code page} (0-based) of the list, {@code size} rows a page. */
        <T> List<T> page(String key, List<T> all, int size) {
            int p = Math.max(0, Social.num(s(key), 0));
            int from = Math.min(all.size(), p * size);
            return new ArrayList<>(all.subList(from, Math.min(all.size(), from + size)));
        }

        <T> List<T> page(List<T> all, int size) {
            return page("page", all, size);
        }

        /** Keeps the file part {@code part}, returns its server path "/uploads/<name>", or "" if none came. */
        String save(String part) {
            byte[] bytes = files.get(part);
            if (bytes == null || bytes.length == 0) return "";
            return b.keep(bytes, s(part));
        }

        /** The files pic1..picN, N = "number" (or as many as came). */
        List<String> pics() {
            List<String> out = new ArrayList<>();
            for (int i = 1; i <= 50; i++) {
                String p = save("pic" + i);
                if (p.isEmpty()) break;
                out.add(p);
            }
            return out;
        }

        /** A server path as a full URL, for readers that load it as is. */
        String abs(String path) {
            return path == null || path.isEmpty() || path.startsWith("http") ? (path == null ? "" : path) : "http://" + host + path;
        }
    }

    /** Stores bytes as an upload and returns its path. */
    String keep(byte[] bytes, String fileName) {
        String ext = fileName.contains(".") ? fileName.substring(fileName.lastIndexOf('.')).toLowerCase() : "";
        Store.Upload u = new Store.Upload();
        u.bytes = bytes;
        u.type = "application/octet-stream";
        try {
            BufferedImage img = ImageIO.read(new ByteArrayInputStream(bytes));
            if (img != null) {
                u.width = img.getWidth();
                u.height = img.getHeight();
                u.type = bytes.length > 1 && (bytes[0] & 0xff) == 0x89 ? "image/png" : "image/jpeg";
                if (ext.isEmpty() || !ext.matches("\\.(png|jpe?g|gif|webp)")) ext = u.type.equals("image/png") ? ".png" : ".jpg";
            } else if (ext.matches("\\.(mp4|3gp|mov)")) {
                u.type = "video/mp4";
            }
        } catch (IOException ignored) {
        }
        String name = store.next() + Long.toHexString(RANDOM.nextLong() & 0xffffffL) + ext;
        store.uploads.put(name, u);
        return "/uploads/" + name;
    }

    // ---- helpers shared by the handlers ----

    static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    static String yuan(BigDecimal m) {
        return m.setScale(2, RoundingMode.DOWN).toPlainString();
    }

    static String md5(String s) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte x : MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"))) sb.append(String.format("%02x", x));
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static String random(int digits) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < digits; i++) sb.append(RANDOM.nextInt(10));
        return sb.toString();
    }

    static String token() {
        return Long.toHexString(RANDOM.nextLong()) + Long.toHexString(RANDOM.nextLong());
    }

    /** Age in years from "yyyy-MM-dd", or "" when unknown. */
    static String age(String birth) {
        try {
            LocalDate b = LocalDate.parse(birth.trim().substring(0, 10));
            return String.valueOf(java.time.Period.between(b, LocalDate.now()).getYears());
        } catch (Exception e) {
            return "";
        }
    }

    /** Great-circle distance in km, or -1 when a position is missing. */
    static double km(Double lat1, Double lng1, Double lat2, Double lng2) {
        if (lat1 == null || lng1 == null || lat2 == null || lng2 == null) return -1;
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double a = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
        return 6371.0 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    static String kmText(double km) {
        if (km < 0) return "";
        return km < 1 ? Math.round(km * 1000) + "m" : String.format("%.2fkm", km);
    }

    static Double dbl(String s) {
        try {
            return Double.valueOf(s.trim());
        } catch (Exception e) {
            return null;
        }
    }

    /** "x分钟前" style text for a past moment. */
    static String ago(long millis) {
        if (millis == 0) return "";
        long min = (System.currentTimeMillis() - millis) / 60000;
        if (min < 1) return "刚刚";
        if (min < 60) return min + "分钟前";
        if (min < 1440) return min / 60 + "小时前";
        return min / 1440 + "天前";
    }

    /** The user's score: the mean of the stars given to orders they took. */
    String score(Store.User u) {
        double sum = 0;
        int n = 0;
        for (Store.Mission m : store.missions.values())
            if (u.id.equals(m.acceptor) && !m.star.isEmpty()) {
                sum += Double.parseDouble(m.star);
                n++;
            }
        return n == 0 ? "0.0" : String.format("%.1f", sum / n);
    }

    /** How many users follow this one. */
    int fans(Store.User u) {
        int n = 0;
        for (Store.User o : store.users.values()) if (o.follows.contains(u.id)) n++;
        return n;
    }

    /** The short description of a user that lists and popups read. u_birth carries the age, as those readers show it. */
    Map<String, Object> brief(Req r, Store.User u) {
        return map("u_id", u.id, "u_name", u.name, "u_headimg", r.abs(u.headimg), "u_sex", u.sex, "u_birth", age(u.birth),
                "u_age", age(u.birth), "u_score", score(u), "u_vstatus", u.certified ? "1" : "0", "u_signature", u.signature);
    }

    void message(String uid, String type, String cate, String oid, String from, String title, String content) {
        Store.Message m = new Store.Message();
        m.id = store.next();
        m.uid = uid;
        m.type = type;
        m.cate = cate;
        m.oid = oid;
        m.from = from;
        m.title = title;
        m.content = content;
        m.time = now();
        store.messages.put(m.id, m);
    }

    void txn(String uid, String moId, String type, String inout, String title, BigDecimal commission, BigDecimal cost) {
        Store.Txn t = new Store.Txn();
        t.id = store.next();
        t.uid = uid;
        t.moId = moId;
        t.type = type;
        t.inout = inout;
        t.title = title;
        t.commission = yuan(commission);
        t.cost = yuan(cost);
        t.time = now();
        store.txns.add(t);
    }

    static <T> List<T> newestFirst(List<T> l) {
        Collections.reverse(l);
        return l;
    }
}
