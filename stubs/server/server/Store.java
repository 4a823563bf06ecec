package server;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The backend's whole state, kept in memory while it runs. Every request runs locked on this object. The settings
 * update.version and update.apk (a file) publish a newer version than the app's.
 */
public final class Store {

    // ---- operator's configuration (the only seed data) ----

    /** Label tags by group: "1" help/skills, "2" character, "3" hobby. */
    public final Map<String, String[]> labels = new LinkedHashMap<>();
    /** Banners of the discover tab. */
    public final List<Banner> banners = new ArrayList<>();
    /** The agreement and help pages by type, as ProtocolActivity names them: {title, text}. */
    public final Map<String, String[]> agreements = new LinkedHashMap<>();
    /** The newest app version the operator has published, and where its apk lies. */
    public int versionCode = 1;
    public String versionUrl = "/uploads/app.apk";
    /** Merchant ids used to build WeChat/Alipay prepay orders. */
    public String wxAppId = "WX_APP_ID_PLACEHOLDER", wxMchId = "WX_MCH_ID_PLACEHOLDER";
    /** Withdrawals a user may make per week, and the fee per withdrawal. */
    public int withdrawalsPerWeek = 3;
    public BigDecimal withdrawFee = new BigDecimal("2");

    Store() {
        labels.put("1", new String[]{"跑腿", "代购", "取快递", "修电脑", "搬家", "陪练", "家教", "遛狗"});
        labels.put("2", new String[]{"开朗", "安静", "幽默", "热心", "耐心", "细心", "直率", "温柔"});
        labels.put("3", new String[]{"运动", "音乐", "电影", "旅行", "读书", "美食", "游戏", "摄影"});
        agreements.put("1", new String[]{"用户协议", "注册即表示同意遵守本平台的用户协议。"});
        agreements.put("2", new String[]{"一元约使用协议", "一元约的费用在任务完成后结算给接单人。"});
        agreements.put("3", new String[]{"保险规则", "任务期间的意外由平台投保的保险承担。"});
        agreements.put("4", new String[]{"使用帮助", "在附近页发布任务，在发现页写日记。"});
        agreements.put("5", new String[]{"关于提现", "每周可提现" + withdrawalsPerWeek + "次，每次手续费" + withdrawFee + "元。"});
        agreements.put("6", new String[]{"分成规则", "邀请的好友完成任务后，你可获得分成。"});
        String version = System.getProperty("update.version", ""), apk = System.getProperty("update.apk", "");
        if (!version.isEmpty()) versionCode = Integer.parseInt(version.trim());
        if (!apk.isEmpty()) {
            Upload u = new Upload();
            u.type = "application/vnd.android.package-archive";
            try {
                u.bytes = java.nio.file.Files.readAllBytes(java.nio.file.Paths.get(apk));
            } catch (java.io.IOException e) {
                throw new java.io.UncheckedIOException(e);
            }
            uploads.put(versionUrl.substring(9), u);
        }
    }

    // ---- state posted by clients ----

    public final Map<String, User> users = new LinkedHashMap<>();
    public final Map<String, String[]> codes = new LinkedHashMap<>();   // phone -> {code, millis}
    public final Map<String, Mission> missions = new LinkedHashMap<>();
    /** Orders waiting for payment. A WeChat/Alipay one is paid only when a test sets {@link Pay#paid}. */
    public final Map<String, Pay> pays = new LinkedHashMap<>();
    public final Map<String, Enrol> enrols = new LinkedHashMap<>();
    public final List<Txn> txns = new ArrayList<>();
    public final Map<String, Card> cards = new LinkedHashMap<>();
    public final Map<String, Withdraw> withdraws = new LinkedHashMap<>();
    public final Map<String, Feedback> feedbacks = new LinkedHashMap<>();
    public final List<Encounter> encounters = new ArrayList<>();
    public final List<Report> reports = new ArrayList<>();
    public final Map<String, Diary> diaries = new LinkedHashMap<>();
    public final Map<String, Note> notes = new LinkedHashMap<>();
    public final Map<String, Message> messages = new LinkedHashMap<>();
    public final Map<String, Group> groups = new LinkedHashMap<>();
    public final Map<String, Upload> uploads = new LinkedHashMap<>();
    public final Map<String, Video> videos = new LinkedHashMap<>();
    public final Map<String, Long> stsTokens = new LinkedHashMap<>();

    private long seq = 1000;

    String next() {
        return String.valueOf(++seq);
    }

    public static final class Banner {
        public String id, type, url, pic, bfee, gfee;
    }

    public static final class User {
        public String id, phone, password, payPassword, token = "", chatToken, cid = "";
        public String name = "", sex = "", birth = "", constellation = "", hometown = "", company = "", signature = "";
        public String headimg = "", bgimg = "", district = "", ringVibrate = "1";
        public String rcode, pcode = "";
        public List<Map<String, String>> character = new ArrayList<>(), hobby = new ArrayList<>(), mission = new ArrayList<>();
        public boolean hidden, certified;
        /** The operator's ban: login answers "408". */
        public boolean banned;
        public int certifyFails;
        public BigDecimal balance = BigDecimal.ZERO.setScale(2);
        public Double lat, lng;
        public long posTime, lastActive;
        public final Set<String> follows = new LinkedHashSet<>(), blacks = new LinkedHashSet<>();
        public final Map<String, String[]> remarks = new LinkedHashMap<>();  // uid -> {nickname, mobile}
    }

    public static final class Mission {
        /** mo_type: "1" task, "4" task asked of one person, "2" lucky red packet, "3" bean packet for one person. */
        public String id, type, uid, cateId = "", cateTitle = "", area = "", start = "", detail = "", toUid = "";
        /** "0" unpaid, "1" open, "2" taken (to review), "3" approved (to confirm), "4" done (to rate), "5" rated, "6" cancelled. */
        public String status = "0", acceptor = "", star = "", created, accepted = "", completed = "";
        public BigDecimal commission = BigDecimal.ZERO, cost = BigDecimal.ZERO;
        public List<String> imgs = new ArrayList<>();
        public int num;
        public final List<BigDecimal> shares = new ArrayList<>();
        public final List<String[]> grabs = new ArrayList<>();  // {uid, money, time}

        BigDecimal total() {
            return commission.add(cost);
        }
    }

    public static final class Pay {
        /** type: "1" task or red packet (ref = mission id), "4" enrolment (ref = enrol id), "5" wallet top-up. */
        public String id, type, uid, ref;
        public BigDecimal amount;
        /** Set only by test code, standing in for the payment provider's notice. The server never sets it. */
        public volatile boolean paid;
        public boolean settled;
    }

    public static final class Enrol {
        public String id, uid, bannerId;
        public boolean paid;
    }

    public static final class Txn {
        /** t_type: "1" task, "2" red packet, "3" top-up, "4" withdrawal, "5" enrolment. t_inout: "1" in, "2" out. */
        public String id, uid, moId, title, inout, commission, cost, type, time;
    }

    public static final class Card {
        public String id, uid, bank, code;
    }

    public static final class Withdraw {
        public String id, uid, money, del, have, time;
        public long millis;
    }

    public static final class Feedback {
        public String id, uid, content, response = "", time;
    }

    public static final class Encounter {
        public String uid, other, time;
        public long millis;
    }

    public static final class Report {
        public String reporter, target, type, content;
        public List<String> pics = new ArrayList<>();
    }

    public static final class Diary {
        public String id, uid, content = "", show = "1", type = "1", anonymous = "0", to = "", forName = "", video = "", videoPic = "", created;
        public Double lat, lng;
        public final List<Object[]> pics = new ArrayList<>();  // {path, width, height}
        public final Set<String> praises = new LinkedHashSet<>();
        public final List<String[]> comments = new ArrayList<>(); // {c_id, uid, ruid, content, time}
    }

    /** One line of "replies and praises on my diaries". */
    public static final class Note {
        public String id, owner, dyId, uid, type, content, time;
    }

    public static final class Message {
        /** m_type: "1" order, "2" red packet, "3" system, "4" encounter. */
        public String id, uid, type, cate = "", title, content, oid = "", from = "", time;
        public boolean read;
    }

    public static final class Group {
        public String id, title, pic, owner;
        public final Set<String> members = new LinkedHashSet<>();
    }

    public static final class Upload {
        public byte[] bytes;
        public String type;
        public int width, height;
    }

    public static final class Video {
        public String id, video, image;
    }
}
