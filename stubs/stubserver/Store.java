/*
 * Working replacement of the app's backend, for runs and tests on this machine: its in-memory state
 * (users, tasks, signs with their submitted steps, reports and pleas, attachments, news, banners,
 * commodity categories, fee config), the seeds, and the rules derived on read (deadlines, free slots).
 * BountyServer serves it over HTTP.
 */
package stubserver;

import com.google.gson.JsonArray;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

public class Store {
    /** AppConfig.MIN_SCORE: the least bonus that can be converted. */
    public static final int MIN_SCORE = 100;
    static final long HOUR = 3600_000L;

    /** The ten task types, id -> name. */
    static final Map<String, String> TYPES = new LinkedHashMap<>();
    static {
        String[] t = {"297e0fb668177db50168177dc99b0000", "下载APP", "297e0fb668177e3f0168177e5dc10000", "账号注册",
                "297e0fb668177eae0168177ece740000", "认证绑卡", "297e0fb668177f130168177f27ec0000", "电商相关",
                "297e0fb66817805f0168178075f40000", "简单关注", "297e0fb66817830001681783118b0000", "简单转发",
                "297e0fb6681780c801681780dc0a0000", "简单投票", "297e0fb668178145016817815be80000", "简单采集",
                "297e0fb6681781af01681781c5900000", "社交分享", "297e0fb66817820001681782134f0000", "其他任务"};
        for (int i = 0; i < t.length; i += 2) TYPES.put(t[i], t[i + 1]);
    }
    /** Hall tab ids: 高价 = every type, 简单 = the four 简单 types, 其他 = the rest. */
    static final String TAB_HIGH = "297e0fb66815251801681525275f0002", TAB_EASY = "297e0fb66812a57c016812a5907c0000",
            TAB_OTHER = "297e0fb66811ae32016811ae438c0000";

    static boolean easyType(String categoryId) {
        String name = TYPES.get(categoryId);
        return name != null && name.startsWith("简单");
    }

    // Fee config: publish service fee in percent; bonus conversion fee (fraction) and yuan per point.
    double normalRate = 15, vipRate = 14, convertTip = 0.1, convertRate = 0.01;

    /** Test hook: milliseconds added to the wall clock, to make deadlines pass. */
    public volatile long clockOffset;

    public long now() {
        return System.currentTimeMillis() + clockOffset;
    }

    static class User {
        String id, mobile, password, nickname, avatarId;
        int score, vip;
        double balance;
    }

    static class Task {
        String id, createUser, name, title, description, categoryId, securityDeposit;
        int taskCode, volume, submitDeadline, auditedDeadline, canRepeat, state = 220, refundedSlots;
        double unitPrice, rate;
        long createTime;
        boolean deleted;
        JsonArray taskSteps;
    }

    /** One user's participation in one task (a "userTask"). */
    static class Sign {
        String id, taskId, userId;
        int state = 113;
        long signTime, submitTime, auditTime;
        JsonArray steps = new JsonArray(), auditDatas;
    }

    static class Report {
        String id, signId, taskId, reporter, reported, state = "1", winner;
        JsonArray reportDatas, pleaDatas;
        long reportTime, pleaTime;
    }

    static class Attachment {
        String id, name, contentType;
        byte[] bytes;
    }

    static class News {
        int id;
        String title, content;
    }

    static class Banner {
        String imageId, title, target;
        int urlType, position;
    }

    final Map<String, User> users = new LinkedHashMap<>();
    final Map<String, String> tokens = new HashMap<>();
    final Map<String, Task> tasks = new LinkedHashMap<>();
    final Map<String, Sign> signs = new LinkedHashMap<>();
    final Map<String, Report> reports = new LinkedHashMap<>();
    final Map<String, Attachment> attachments = new HashMap<>();
    final List<News> news = new ArrayList<>();
    final List<Banner> banners = new ArrayList<>();
    final Map<String, String> categories = new LinkedHashMap<>();
    int nextTaskCode = 10001;

    Store() {
        user("13800000001", "小明", 5000, 1000, 0, 0x4a90e2);
        user("13800000002", "小红", 300, 500, 1, 0xe24a7b);
        user("13800000003", "小刚", 0, 0, 0, 0x50b36b);
        String[][] n = {
                {"新手指南：如何领取第一笔赏金", "在大厅挑选任务，报名后按步骤提交截图或信息，发布者审核通过即发放赏金。"},
                {"发布任务须知", "发布任务时按单价×名额加收服务费，VIP 会员享受更低费率，余额不足时请先充值。"},
                {"bonus 兑换规则调整", "满 100 bonus 即可兑换余额，兑换收取 10% 手续费。"},
                {"举报与辩诉说明", "审核结果有异议时可在任务失败列表中举报，被举报方可提交辩诉，平台将公正评判。"},
                {"提现到账时间说明", "提现申请提交后一般在 1 至 3 个工作日内到账。"},
                {"平台维护公告", "本周日凌晨 2:00 至 4:00 系统维护，期间暂停任务提交。"}};
        for (String[] x : n) {
            News item = new News();
            item.id = news.size() + 1;
            item.title = x[0];
            item.content = x[1];
            news.add(item);
        }
        String guide = "<html><head><meta charset=\"UTF-8\"><title>赏金大厅</title></head><body><h2>赏金大厅新手指南</h2>"
                + "<p>挑选任务、报名、按步骤提交，审核通过即得赏金。</p></body></html>";
        banner(1, "赏金大厅新手指南", add("guide.html", "text/html;charset=UTF-8", guide.getBytes(StandardCharsets.UTF_8)).id,
                png(640, 240, 0xf5a623));
        banner(3, news.get(1).title, String.valueOf(news.get(1).id), png(640, 240, 0x7b61ff));
        String[] c = {"品质优选", "今日特价", "品牌好货", "9.9包邮", "居家日用", "数码家电"};
        for (int i = 0; i < c.length; i++) categories.put(String.valueOf(i + 1), c[i]);
    }

    private void user(String mobile, String nickname, int score, double balance, int vip, int color) {
        User u = new User();
        u.id = UUID.nameUUIDFromBytes(mobile.getBytes(StandardCharsets.UTF_8)).toString().replace("-", "");
        u.mobile = mobile;
        u.password = "123456";
        u.nickname = nickname;
        u.score = score;
        u.balance = balance;
        u.vip = vip;
        u.avatarId = add("avatar.png", "image/png", png(96, 96, color)).id;
        users.put(u.id, u);
    }

    private void banner(int urlType, String title, String target, byte[] image) {
        Banner b = new Banner();
        b.urlType = urlType;
        b.title = title;
        b.target = target;
        b.position = 1;
        b.imageId = add("banner.png", "image/png", image).id;
        banners.add(b);
    }

    static String newId() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    static String time(long millis) {
        return millis == 0 ? null : new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(millis));
    }

    static double round2(double v) {
        return Math.round(v * 100) / 100.0;
    }

    Attachment add(String name, String contentType, byte[] bytes) {
        Attachment a = new Attachment();
        a.id = newId();
        a.name = name;
        a.contentType = contentType;
        a.bytes = bytes;
        attachments.put(a.id, a);
        return a;
    }

    User byToken(String token) {
        String id = token == null ? null : tokens.get(token);
        return id == null ? null : users.get(id);
    }

    User byMobile(String mobile) {
        for (User u : users.values()) if (u.mobile.equals(mobile)) return u;
        return null;
    }

    String login(User u) {
        String token = newId();
        tokens.put(token, u.id);
        return token;
    }

    /** The sign's state with its deadlines applied: 113 -> 114 after submitDeadline, 121 -> 123 after auditedDeadline. */
    int state(Sign s) {
        Task t = tasks.get(s.taskId);
        if (s.state == 113 && now() > s.signTime + t.submitDeadline * HOUR) return 114;
        if (s.state == 121 && now() > s.submitTime + t.auditedDeadline * HOUR) return 123;
        return s.state;
    }

    List<Sign> signsOf(Task t) {
        List<Sign> out = new ArrayList<>();
        for (Sign s : signs.values()) if (s.taskId.equals(t.id)) out.add(s);
        return out;
    }

    int count(Task t, Integer... states) {
        int n = 0;
        for (Sign s : signsOf(t)) if (Arrays.asList(states).contains(state(s))) n++;
        return n;
    }

    /** Slots neither held by a live sign (113, 121), nor paid (120), nor refunded to the publisher. */
    int remainVolume(Task t) {
        return t.volume - count(t, 113, 121, 120) - t.refundedSlots;
    }

    /** Gives the publisher back the money of the free slots (unit price plus the fee charged at publish). */
    void refundFreeSlots(Task t) {
        int n = remainVolume(t);
        if (n <= 0) return;
        User owner = users.get(t.createUser);
        owner.balance = round2(owner.balance + n * t.unitPrice * (1 + t.rate / 100));
        t.refundedSlots += n;
    }

    Report reportOf(Sign s) {
        for (Report r : reports.values()) if (r.signId.equals(s.id)) return r;
        return null;
    }

    /** A small solid-colour PNG (for seeded avatars and banners). */
    static byte[] png(int w, int h, int rgb) {
        try {
            ByteArrayOutputStream raw = new ByteArrayOutputStream();
            try (DeflaterOutputStream z = new DeflaterOutputStream(raw)) {
                byte[] row = new byte[1 + 3 * w];
                for (int x = 0; x < w; x++) {
                    row[1 + 3 * x] = (byte) (rgb >> 16);
                    row[2 + 3 * x] = (byte) (rgb >> 8);
                    row[3 + 3 * x] = (byte) rgb;
                }
                for (int y = 0; y < h; y++) z.write(row);
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
            chunk(out, "IHDR", ByteBuffer.allocate(13).putInt(w).putInt(h).put(new byte[]{8, 2, 0, 0, 0}).array());
            chunk(out, "IDAT", raw.toByteArray());
            chunk(out, "IEND", new byte[0]);
            return out.toByteArray();
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        out.write(ByteBuffer.allocate(4).putInt(data.length).array(), 0, 4);
        out.write(t, 0, 4);
        out.write(data, 0, data.length);
        out.write(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array(), 0, 4);
    }
}
