/*
 * Working replacement of the app's backend (/shd/api/... and /attach/attachment/ajax/...): a small server for
 * runs and tests on this machine. JDK https server + Gson, bound to 127.0.0.1, state in memory (Store).
 * TLS with the key pair the build makes (scripts/android-resources.sh): target/stubserver.p12, or -Dstubserver.keystore.
 * Every JSON answer is the envelope {code, msg, data} (HTTP 200, UTF-8); code 0 = success, 701 = not logged in.
 * Run alone: java stubserver.BountyServer [port]   (default 8080). Tests: BountyServer.start(0), port(), stop().
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;
import static stubserver.Store.round2;
import static stubserver.Store.time;

public class BountyServer {
    /** The server's state; tests may move its clock (store.clockOffset). */
    public final Store store = new Store();
    private static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    private final HttpsServer http;
    private final ExecutorService pool;

    static { // answers go out at once (headers and body are two writes; without this each request waits ~40 ms)
        if (System.getProperty("sun.net.httpserver.nodelay") == null) System.setProperty("sun.net.httpserver.nodelay", "true");
    }

    private BountyServer(int port) throws IOException {
        http = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.setHttpsConfigurator(new HttpsConfigurator(tls()));
        pool = Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "bounty-server");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(pool);
        http.createContext("/", this::handle);
        http.start();
    }

    /** The TLS context of the server's own key pair. */
    private static SSLContext tls() throws IOException {
        char[] password = "changeit".toCharArray();
        try (InputStream in = new FileInputStream(System.getProperty("stubserver.keystore", "target/stubserver.p12"))) {
            KeyStore keys = KeyStore.getInstance("PKCS12");
            keys.load(in, password);
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(keys, password);
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(kmf.getKeyManagers(), null, null);
            return context;
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        }
    }

    /** Starts a server on 127.0.0.1:port (0 = a free port). */
    public static BountyServer start(int port) {
        try {
            return new BountyServer(port);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    public static void main(String[] args) {
        BountyServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("BountyServer listening on https://127.0.0.1:" + s.port());
    }

    /** One request: path, decoded query, body, token, and the base URL the client used (for image URLs). */
    static class Req {
        String path, token, base, contentType;
        final Map<String, String> q = new HashMap<>();
        byte[] body;
        Store.User user;

        int num(String key, int def) {
            String v = q.get(key);
            return v == null || v.trim().isEmpty() ? def : Integer.parseInt(v.trim());
        }

        JsonElement json() {
            return JsonParser.parseString(new String(body, UTF_8));
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            Req r = new Req();
            URI uri = ex.getRequestURI();
            r.path = uri.getPath();
            if (uri.getRawQuery() != null) {
                for (String kv : uri.getRawQuery().split("&")) {
                    int i = kv.indexOf('=');
                    r.q.put(URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), UTF_8),
                            i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), UTF_8));
                }
            }
            r.body = ex.getRequestBody().readAllBytes();
            r.token = ex.getRequestHeaders().getFirst("token");
            r.contentType = ex.getRequestHeaders().getFirst("Content-Type");
            String host = ex.getRequestHeaders().getFirst("Host");
            r.base = "https://" + (host != null ? host : "127.0.0.1:" + port());
            Object out;
            try {
                synchronized (store) {
                    r.user = store.byToken(r.token);
                    out = route(r);
                }
            } catch (RuntimeException e) { // a missing or malformed parameter or body
                out = fail(1, "参数错误");
            }
            int status = 200;
            byte[] bytes;
            String type;
            if (out instanceof Store.Attachment) {
                bytes = ((Store.Attachment) out).bytes;
                type = ((Store.Attachment) out).contentType;
            } else {
                if (Integer.valueOf(404).equals(((Map<?, ?>) out).get("code"))) status = 404;
                bytes = GSON.toJson(out).getBytes(UTF_8);
                type = "application/json;charset=UTF-8";
            }
            ex.getResponseHeaders().set("Content-Type", type);
            ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
            try (OutputStream os = ex.getResponseBody()) {
                os.write(bytes);
            }
        } finally {
            ex.close();
        }
    }

    private Object route(Req r) {
        String p = r.path;
        if ((p.startsWith("/shd/api/user/") || p.startsWith("/shd/api/personal/") || p.startsWith("/shd/api/tasks/add/")
                || p.startsWith("/shd/api/tasks/delete/")) && r.user == null) return fail(701, "请先登录");
        String[] a;
        if (m(p, "/shd/api/login") != null) return login(r);
        if (m(p, "/shd/api/personal/info") != null) return ok(user(r.user, r));
        if (m(p, "/shd/api/personal/convertScore") != null) return convert(r);
        if (m(p, "/shd/api/personal/score/transition") != null) return transfer(r);
        if (m(p, "/shd/api/tasks") != null) return hall(r);
        if ((a = m(p, "/shd/api/tasks/add/*")) != null) return publish(r, a[0]);
        if ((a = m(p, "/shd/api/tasks/delete/*")) != null) return deleteTask(r, a[0]);
        if ((a = m(p, "/shd/api/tasks/*")) != null) return taskDetail(r, a[0]);
        if (m(p, "/shd/api/user/task/public") != null) return myTasks(r);
        if ((a = m(p, "/shd/api/user/task/cancel/*")) != null) return cancelTask(r, a[0]);
        if ((a = m(p, "/shd/api/user/task/signed/*")) != null) return signedList(r, a[0]);
        if ((a = m(p, "/shd/api/user/task/detail/*")) != null) return signDetail(r, a[0]);
        if ((a = m(p, "/shd/api/user/task/verify/*/*")) != null) return verify(r, a[0], a[1]);
        if ((a = m(p, "/shd/api/user/task/sign/up/*")) != null) return signUp(r, a[0]);
        if ((a = m(p, "/shd/api/user/task/sign/cancel/signId/*")) != null) return cancelSign(r, a[0]);
        if ((a = m(p, "/shd/api/user/task/sign/delete/*")) != null) return deleteSign(r, a[0]);
        if ((a = m(p, "/shd/api/user/task/sign/*")) != null) return mySigns(r, a[0]);
        if ((a = m(p, "/shd/api/user/task/submit/taskId/*/signId/*")) != null) return submit(r, a[0], a[1]);
        if ((a = m(p, "/shd/api/user/task/report/user/*/sign/*")) != null) return report(r, a[0], a[1]);
        if ((a = m(p, "/shd/api/user/task/report/plea/*")) != null) return plea(r, a[0]);
        if (m(p, "/shd/api/user/task/report") != null) return reports(r, true);
        if (m(p, "/shd/api/user/task/plea") != null) return reports(r, false);
        if (m(p, "/shd/api/system/task/tip/rate") != null)
            return ok(obj("normal", num(store.normalRate), "vip", num(store.vipRate)));
        if (m(p, "/shd/api/system/score/convert/tip") != null) return ok(num(store.convertTip));
        if (m(p, "/shd/api/system/score/convert/rate") != null) return ok(num(store.convertRate));
        if (m(p, "/shd/api/news") != null)
            return ok(page(store.news, r, n -> obj("id", n.id, "title", n.title, "content", n.content)));
        if ((a = m(p, "/shd/api/news/*")) != null) return newsDetail(a[0]);
        if (m(p, "/shd/api/banner") != null) return banners(r);
        if (m(p, "/shd/api/commodity/special/categories") != null)
            return ok(page(new ArrayList<>(store.categories.entrySet()), r, e -> obj("id", e.getKey(), "name", e.getValue())));
        if (m(p, "/attach/attachment/ajax/upload") != null) return upload(r);
        if ((a = m(p, "/attach/attachment/ajax/visit/*")) != null || (a = m(p, "/attach/attachment/ajax/loadfile/*")) != null) {
            Store.Attachment att = store.attachments.get(a[0]);
            return att != null ? att : fail(404, "附件不存在");
        }
        return fail(404, "接口不存在");
    }

    /** Matches a path (a trailing slash allowed) against a pattern; returns the "*" segments, or null. */
    private static String[] m(String path, String pattern) {
        String[] ps = path.split("/"), pt = pattern.split("/");
        if (ps.length != pt.length) return null;
        List<String> got = new ArrayList<>();
        for (int i = 0; i < pt.length; i++) {
            if (pt[i].equals("*")) got.add(ps[i]);
            else if (!pt[i].equals(ps[i])) return null;
        }
        return got.toArray(new String[0]);
    }

    // ---- envelope and views ----

    static Map<String, Object> obj(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    static Map<String, Object> ok(Object data) {
        return ok("成功", data);
    }

    static Map<String, Object> ok(String msg, Object data) {
        return obj("code", 0, "msg", msg, "data", data);
    }

    static Map<String, Object> fail(int code, String msg) {
        return obj("code", code, "msg", msg, "data", null);
    }

    /** Money and rates as JSON numbers without a needless ".0" (the app shows them as text). */
    static Number num(double d) {
        return d == Math.rint(d) ? (Number) (long) d : (Number) d;
    }

    private static <T> Map<String, Object> page(List<T> all, Req r, Function<T, Object> view) {
        int page = Math.max(1, r.q.containsKey("current") ? r.num("current", 1) : r.num("page", 1));
        int size = Math.max(1, r.num("size", 10));
        List<Object> datas = new ArrayList<>();
        for (int i = (page - 1) * size; i < Math.min(all.size(), page * size); i++) datas.add(view.apply(all.get(i)));
        return obj("page", page, "size", size, "total", all.size(), "pages", (all.size() + size - 1) / size, "datas", datas);
    }

    private static String url(Req r, String attachmentId) {
        return attachmentId == null ? null : r.base + "/attach/attachment/ajax/visit/" + attachmentId;
    }

    private static Map<String, Object> customer(Store.User u, Req r) {
        return obj("id", u.id, "nickname", u.nickname, "headpicUrl", url(r, u.avatarId));
    }

    private static Map<String, Object> user(Store.User u, Req r) {
        Map<String, Object> m = customer(u, r);
        m.put("mobile", u.mobile);
        m.put("score", u.score);
        m.put("balance", num(u.balance));
        m.put("vip", u.vip);
        return m;
    }

    /** A task as the lists and the detail show it; customer = the publisher, taskState = the task's 2xx state. */
    private Map<String, Object> task(Store.Task t, Req r) {
        return obj("id", t.id, "taskCode", t.taskCode, "title", t.title, "name", t.name, "description", t.description,
                "categoryId", t.categoryId, "category", obj("id", t.categoryId, "name", Store.TYPES.get(t.categoryId)),
                "unitPrice", num(t.unitPrice), "volume", t.volume, "remainVolume", store.remainVolume(t),
                "submitDeadline", t.submitDeadline, "auditedDeadline", t.auditedDeadline, "createUser", t.createUser,
                "customer", customer(store.users.get(t.createUser), r), "taskState", t.state,
                "remainAuditTask", String.valueOf(store.count(t, 121)), "createTime", time(t.createTime));
    }

    private Map<String, Object> userTask(Store.Sign s) {
        Store.Task t = store.tasks.get(s.taskId);
        // labelled 提交时间 by the app: when it was submitted, else the submission deadline
        long submitted = s.submitTime != 0 ? s.submitTime : s.signTime + t.submitDeadline * Store.HOUR;
        return obj("id", s.id, "taskId", s.taskId, "userId", s.userId, "taskState", store.state(s),
                "signTime", time(s.signTime), "submitTime", time(s.submitTime), "auditTime", time(s.auditTime),
                "submitDeadLine", time(submitted), "auditDatas", s.auditDatas);
    }

    /** A task row seen through one sign: the sign's state at top level and under userTask, and its report. */
    private Map<String, Object> signRow(Store.Sign s, Store.User customer, Req r) {
        Map<String, Object> m = task(store.tasks.get(s.taskId), r);
        Store.Report rep = store.reportOf(s);
        m.put("customer", customer(customer, r));
        m.put("taskState", store.state(s));
        m.put("userTask", userTask(s));
        m.put("taskReport", rep == null ? null : report(rep, r));
        return m;
    }

    /** A report row; customer = the other party as seen by the caller. */
    private Map<String, Object> report(Store.Report rep, Req r) {
        Store.Task t = store.tasks.get(rep.taskId);
        String other = rep.reporter.equals(r.user.id) ? rep.reported : rep.reporter;
        return obj("id", rep.id, "signId", rep.signId, "taskId", rep.taskId,
                "task", obj("id", t.id, "createUser", t.createUser, "taskCode", t.taskCode, "title", t.title),
                "customer", customer(store.users.get(other), r), "reportUser", rep.reporter, "reportedUser", rep.reported,
                "reportTime", time(rep.reportTime), "reportDatas", rep.reportDatas, "state", rep.state,
                "pleaDatas", rep.pleaDatas, "pleaTime", time(rep.pleaTime), "winner", rep.winner);
    }

    // ---- request bodies ----

    private static String str(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : null;
    }

    /** A number sent as a JSON number or a string. */
    private static double dbl(JsonObject o, String key) {
        return Double.parseDouble(o.get(key).getAsString().trim());
    }

    private static JsonObject datum(JsonElement e) {
        JsonObject x = e.getAsJsonObject(), d = new JsonObject();
        d.addProperty("type", x.get("type").getAsInt());
        d.addProperty("value", str(x, "value"));
        if (x.has("rank") && !x.get("rank").isJsonNull()) d.addProperty("rank", x.get("rank").getAsInt());
        return d;
    }

    /** [{type, value}] as sent for fail reasons, reports and pleas. */
    private static JsonArray datas(JsonElement body) {
        JsonArray out = new JsonArray();
        for (JsonElement e : body.getAsJsonArray()) out.add(datum(e));
        return out;
    }

    /** Steps [{rank, stepId, stepDatas}] ordered by rank, ranks as ints (submit sends them as strings). */
    private static JsonArray steps(JsonElement body) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : body.getAsJsonArray()) {
            JsonObject o = e.getAsJsonObject(), st = new JsonObject();
            st.addProperty("rank", o.get("rank").getAsInt());
            st.addProperty("stepId", str(o, "stepId"));
            st.add("stepDatas", datas(o.get("stepDatas")));
            list.add(st);
        }
        list.sort(Comparator.comparingInt(o -> o.get("rank").getAsInt()));
        JsonArray out = new JsonArray();
        list.forEach(out::add);
        return out;
    }

    private static boolean empty(String s) {
        return s == null || s.trim().isEmpty();
    }

    // ---- users and points ----

    private Object login(Req r) {
        JsonObject b = r.json().getAsJsonObject();
        Store.User u = store.byMobile(str(b, "mobile"));
        if (u == null || !u.password.equals(str(b, "password"))) return fail(1, "手机号或密码错误");
        return ok("登录成功", obj("token", store.login(u), "user", user(u, r)));
    }

    private Object convert(Req r) {
        if (!r.user.id.equals(r.q.get("userId"))) return fail(1, "无权操作");
        int score = Integer.parseInt(r.q.get("score").trim());
        if (score < Store.MIN_SCORE) return fail(1, Store.MIN_SCORE + " bonus 起兑");
        if (score > r.user.score) return fail(1, "bonus不足");
        r.user.score -= score;
        r.user.balance = round2(r.user.balance + score * store.convertRate * (1 - store.convertTip));
        return ok("兑换bonus成功", user(r.user, r));
    }

    private Object transfer(Req r) {
        Store.User to = store.byMobile(r.q.get("mobile"));
        int score = Integer.parseInt(r.q.get("score").trim());
        if (to == null) return fail(1, "该手机号未注册");
        if (to == r.user) return fail(1, "不能转赠给自己");
        if (score <= 0) return fail(1, "请输入正确的bonus数量");
        if (score > r.user.score) return fail(1, "bonus不足");
        r.user.score -= score;
        to.score += score;
        return ok("转赠bonus成功", user(r.user, r));
    }

    // ---- tasks (publisher side) ----

    private Object hall(Req r) {
        String status = r.q.get("status"), category = r.q.get("category"), keyword = r.q.get("keyword");
        List<Store.Task> list = new ArrayList<>();
        for (Store.Task t : store.tasks.values()) {
            if (t.deleted || "0".equals(status) && (t.state != 220 || store.remainVolume(t) <= 0)) continue;
            if (!empty(category) && !inCategory(t, category)) continue;
            if (!empty(keyword) && !(has(t.title, keyword) || has(t.name, keyword) || has(t.description, keyword))) continue;
            list.add(t);
        }
        Collections.reverse(list); // newest first, then the sort asked for
        if ("unitPrice".equals(r.q.get("properties"))) {
            Comparator<Store.Task> c = Comparator.comparingDouble(t -> t.unitPrice);
            list.sort("desc".equalsIgnoreCase(r.q.get("direction")) ? c.reversed() : c);
        }
        return ok(page(list, r, t -> task(t, r)));
    }

    private static boolean inCategory(Store.Task t, String category) {
        switch (category) {
            case Store.TAB_HIGH: return true;
            case Store.TAB_EASY: return Store.easyType(t.categoryId);
            case Store.TAB_OTHER: return !Store.easyType(t.categoryId);
            default: return category.equals(t.categoryId);
        }
    }

    private static boolean has(String text, String keyword) {
        return text != null && text.toLowerCase().contains(keyword.trim().toLowerCase());
    }

    private Object taskDetail(Req r, String id) {
        Store.Task t = store.tasks.get(id);
        if (t == null) return fail(1, "任务不存在");
        String signId = r.q.get("signId");
        Store.Sign s = null; // the sign named, else the caller's latest on this task
        if (r.user != null) {
            for (Store.Sign x : store.signsOf(t))
                if (x.userId.equals(r.user.id) && (empty(signId) || x.id.equals(signId))) s = x;
        }
        Map<String, Object> m = task(t, r);
        m.put("taskSteps", t.taskSteps);
        m.put("taskState", s == null ? 0 : store.state(s));
        m.put("userTask", s == null ? null : userTask(s));
        m.put("userTaskSteps", s == null ? new JsonArray() : s.steps);
        return ok(m);
    }

    private Object publish(Req r, String userId) {
        Store.User u = r.user;
        if (!u.id.equals(userId)) return fail(1, "无权操作");
        JsonObject b = r.json().getAsJsonObject();
        Store.Task t = new Store.Task();
        t.name = str(b, "name");
        t.title = str(b, "title");
        t.description = str(b, "description");
        t.categoryId = str(b, "categoryId");
        t.unitPrice = round2(dbl(b, "unitPrice"));
        t.volume = (int) dbl(b, "volume");
        t.submitDeadline = (int) dbl(b, "submitDeadline");
        t.auditedDeadline = (int) dbl(b, "auditedDeadline");
        t.securityDeposit = str(b, "securityDeposit");
        t.canRepeat = b.has("canRepeat") ? b.get("canRepeat").getAsInt() : 0;
        if (empty(t.title) || !Store.TYPES.containsKey(t.categoryId) || t.unitPrice <= 0 || t.volume < 1
                || t.submitDeadline < 1 || t.auditedDeadline < 1) return fail(1, "任务信息不完整");
        t.taskSteps = steps(b.get("taskSteps"));
        t.rate = u.vip != 0 ? store.vipRate : store.normalRate;
        double total = round2(t.unitPrice * t.volume * (1 + t.rate / 100));
        if (u.balance < total) return fail(1, "余额不足");
        u.balance = round2(u.balance - total);
        t.id = Store.newId();
        t.createUser = u.id;
        t.taskCode = store.nextTaskCode++;
        t.createTime = store.now();
        store.tasks.put(t.id, t);
        return ok("发布任务成功", obj("id", t.id, "taskCode", t.taskCode, "total", num(total)));
    }

    /** The caller's own (not deleted) task, or null. */
    private Store.Task own(Req r, String id) {
        Store.Task t = store.tasks.get(id);
        return t != null && !t.deleted && t.createUser.equals(r.user.id) ? t : null;
    }

    private Object myTasks(Req r) {
        List<Store.Task> list = new ArrayList<>();
        for (Store.Task t : store.tasks.values()) if (own(r, t.id) != null) list.add(0, t);
        return ok(page(list, r, t -> task(t, r)));
    }

    private Object cancelTask(Req r, String id) {
        Store.Task t = own(r, id);
        if (t == null) return fail(1, "任务不存在");
        if (t.state == 240) return fail(1, "任务已取消");
        store.refundFreeSlots(t);
        t.state = 240;
        return ok("取消成功", null);
    }

    private Object deleteTask(Req r, String id) {
        Store.Task t = own(r, id);
        if (t == null) return fail(1, "任务不存在");
        if (store.count(t, 121) > 0) return fail(1, "全部审核完成才可删除任务");
        store.refundFreeSlots(t);
        t.deleted = true;
        return ok("删除成功", null);
    }

    private Object signedList(Req r, String taskId) {
        Store.Task t = own(r, taskId);
        if (t == null) return fail(1, "任务不存在");
        List<Store.Sign> list = store.signsOf(t);
        Collections.reverse(list);
        return ok(page(list, r, s -> signRow(s, store.users.get(s.userId), r)));
    }

    private Object signDetail(Req r, String signId) {
        Store.Sign s = store.signs.get(signId);
        Store.Task t = s == null ? null : store.tasks.get(s.taskId);
        if (t == null || !t.createUser.equals(r.user.id) && !s.userId.equals(r.user.id)) return fail(1, "报名记录不存在");
        Map<String, Object> m = signRow(s, store.users.get(s.userId), r);
        m.put("taskSteps", t.taskSteps);
        m.put("userTaskSteps", s.steps);
        return ok(m);
    }

    private Object verify(Req r, String signId, String result) {
        Store.Sign s = store.signs.get(signId);
        Store.Task t = s == null ? null : store.tasks.get(s.taskId);
        if (t == null || !t.createUser.equals(r.user.id)) return fail(1, "报名记录不存在");
        int state = store.state(s);
        if (state != 121) return fail(1, state == 123 ? "审核已超时" : "该提交不在待审核状态");
        if ("2".equals(result)) { // pass: pay the bounty
            Store.User worker = store.users.get(s.userId);
            worker.balance = round2(worker.balance + t.unitPrice);
            s.state = 120;
            if (t.state == 220 && store.count(t, 120) >= t.volume) t.state = 200;
        } else if ("3".equals(result)) {
            s.auditDatas = datas(r.json());
            s.state = 124;
        } else {
            return fail(1, "参数错误");
        }
        s.auditTime = store.now();
        return ok("审核意见已提交", null);
    }

    // ---- signs (worker side) ----

    private Object signUp(Req r, String taskId) {
        Store.Task t = store.tasks.get(taskId);
        if (t == null || t.deleted) return fail(1, "任务不存在");
        if (t.createUser.equals(r.user.id)) return fail(1, "不能报名自己发布的任务");
        if (t.state != 220) return fail(1, "任务已结束");
        boolean signedBefore = false;
        for (Store.Sign s : store.signsOf(t)) {
            if (!s.userId.equals(r.user.id)) continue;
            int state = store.state(s);
            if (state == 113 || state == 121) return fail(1, "您已报名该任务");
            signedBefore = true;
        }
        if (t.canRepeat == 1 && signedBefore) return fail(1, "该任务不能重复参与");
        if (store.remainVolume(t) <= 0) return fail(1, "名额已满");
        Store.Sign s = new Store.Sign();
        s.id = Store.newId();
        s.taskId = t.id;
        s.userId = r.user.id;
        s.signTime = store.now();
        store.signs.put(s.id, s);
        return ok("报名成功", obj("signId", s.id));
    }

    private Object submit(Req r, String taskId, String signId) {
        Store.Sign s = store.signs.get(signId);
        if (s == null || !s.userId.equals(r.user.id) || !s.taskId.equals(taskId)) return fail(1, "报名记录不存在");
        int state = store.state(s);
        if (state != 113) return fail(1, state == 114 ? "提交已超时" : "当前状态不能提交");
        if (store.tasks.get(taskId).deleted) return fail(1, "任务已删除");
        s.steps = steps(r.json());
        s.state = 121;
        s.submitTime = store.now();
        return ok("提交成功", null);
    }

    /** The caller's signs: 1 in progress (with the timed-out 114/123 MyMissioningAdapter offers to delete), 2 passed, 3 failed (124, and 114 MyMissionFailAdapter shows). */
    private Object mySigns(Req r, String listType) {
        List<Integer> states = "1".equals(listType) ? Arrays.asList(113, 121, 114, 123)
                : "2".equals(listType) ? Arrays.asList(110, 120) : "3".equals(listType) ? Arrays.asList(114, 124) : null;
        if (states == null) return fail(1, "参数错误");
        List<Store.Sign> list = new ArrayList<>();
        for (Store.Sign s : store.signs.values())
            if (s.userId.equals(r.user.id) && states.contains(store.state(s))) list.add(0, s);
        return ok(page(list, r, s -> signRow(s, store.users.get(store.tasks.get(s.taskId).createUser), r)));
    }

    private Object cancelSign(Req r, String signId) {
        Store.Sign s = store.signs.get(signId);
        if (s == null || !s.userId.equals(r.user.id)) return fail(1, "报名记录不存在");
        if (store.state(s) != 113) return fail(1, "当前状态不能取消报名");
        store.signs.remove(signId);
        return ok("取消报名成功", null);
    }

    /** Removes the caller's timed-out signs (114, 123) on that task (or the sign of that id). */
    private Object deleteSign(Req r, String id) {
        List<String> gone = new ArrayList<>();
        for (Store.Sign s : store.signs.values()) {
            int state = store.state(s);
            if (s.userId.equals(r.user.id) && (s.taskId.equals(id) || s.id.equals(id)) && (state == 114 || state == 123))
                gone.add(s.id);
        }
        if (gone.isEmpty()) return fail(1, "没有可删除的超时任务");
        store.signs.keySet().removeAll(gone);
        return ok("删除任务成功", null);
    }

    // ---- reports and pleas ----

    private Object report(Req r, String userId, String signId) {
        Store.Sign s = store.signs.get(signId);
        if (s == null) return fail(1, "报名记录不存在");
        String publisher = store.tasks.get(s.taskId).createUser;
        String other = r.user.id.equals(s.userId) ? publisher : r.user.id.equals(publisher) ? s.userId : null;
        if (other == null || !other.equals(userId)) return fail(1, "无权举报");
        if (store.reportOf(s) != null) return fail(1, "该任务已举报");
        JsonArray datas = datas(r.json());
        if (datas.size() < 2) return fail(1, "请填写举报原因并上传图片证明");
        Store.Report rep = new Store.Report();
        rep.id = Store.newId();
        rep.signId = s.id;
        rep.taskId = s.taskId;
        rep.reporter = r.user.id;
        rep.reported = other;
        rep.reportDatas = datas;
        rep.reportTime = store.now();
        store.reports.put(rep.id, rep);
        return ok("举报成功", obj("id", rep.id));
    }

    /** Reports the caller filed (mine) or reports against the caller; every state. */
    private Object reports(Req r, boolean mine) {
        List<Store.Report> list = new ArrayList<>();
        for (Store.Report rep : store.reports.values())
            if (r.user.id.equals(mine ? rep.reporter : rep.reported)) list.add(0, rep);
        return ok(page(list, r, rep -> report(rep, r)));
    }

    private Object plea(Req r, String reportId) {
        Store.Report rep = store.reports.get(reportId);
        if (rep == null || !rep.reported.equals(r.user.id)) return fail(1, "举报不存在");
        if (!"1".equals(rep.state)) return fail(1, "已经辩诉过了");
        JsonArray datas = datas(r.json());
        if (datas.size() < 2) return fail(1, "请填写辩诉信息并上传图片证明");
        rep.pleaDatas = datas;
        rep.pleaTime = store.now();
        rep.state = "2";
        return ok("辩诉成功", null);
    }

    // ---- news, banners, attachments ----

    private Object newsDetail(String id) {
        for (Store.News n : store.news)
            if (String.valueOf(n.id).equals(id)) return ok(obj("id", n.id, "title", n.title, "content", n.content));
        return fail(1, "新闻不存在");
    }

    private Object banners(Req r) {
        int position = r.num("position", 1);
        List<Object> out = new ArrayList<>();
        for (Store.Banner b : store.banners) {
            if (b.position != position) continue;
            out.add(obj("imageUrl", url(r, b.imageId), "urlType", b.urlType, "title", b.title,
                    "target", b.urlType == 1 ? url(r, b.target) : b.target, "position", b.position));
        }
        return ok(out);
    }

    private static final Pattern PART_NAME = Pattern.compile("[;\\s]name=\"([^\"]*)\""),
            FILE_NAME = Pattern.compile("filename=\"([^\"]*)\"");

    /** multipart/form-data: stores the part "upfile"; answers its id in "id" and in "data". */
    private Object upload(Req r) {
        int b = r.contentType == null ? -1 : r.contentType.indexOf("boundary=");
        if (b < 0) return fail(1, "没有上传文件");
        String boundary = r.contentType.substring(b + 9).split(";")[0].trim().replace("\"", "");
        byte[] body = r.body, delim = ("\r\n--" + boundary).getBytes(ISO_8859_1);
        int pos = indexOf(body, ("--" + boundary).getBytes(ISO_8859_1), 0);
        while (pos >= 0) {
            int head = pos + boundary.length() + 4; // past "--boundary\r\n"
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(ISO_8859_1), head);
            if (headEnd < 0) break;
            int end = indexOf(body, delim, headEnd + 4);
            if (end < 0) break;
            String headers = new String(body, head, headEnd - head, UTF_8);
            Matcher name = PART_NAME.matcher(headers), file = FILE_NAME.matcher(headers);
            if (name.find() && name.group(1).equals("upfile")) {
                byte[] bytes = Arrays.copyOfRange(body, headEnd + 4, end);
                String fileName = file.find() ? file.group(1) : "upfile";
                Store.Attachment a = store.add(fileName, contentType(fileName, bytes), bytes);
                Map<String, Object> m = ok("上传成功", a.id);
                m.put("id", a.id);
                return m;
            }
            pos = end + 2;
        }
        return fail(1, "没有上传文件");
    }

    /** From the bytes, else the file name (the part's own content type is not to be trusted). */
    private static String contentType(String name, byte[] b) {
        if (b.length > 3 && (b[0] & 0xff) == 0x89 && b[1] == 'P' && b[2] == 'N' && b[3] == 'G') return "image/png";
        if (b.length > 2 && (b[0] & 0xff) == 0xff && (b[1] & 0xff) == 0xd8) return "image/jpeg";
        if (b.length > 3 && b[0] == 'G' && b[1] == 'I' && b[2] == 'F') return "image/gif";
        String guess = URLConnection.guessContentTypeFromName(name);
        return guess != null ? guess : "application/octet-stream";
    }

    private static int indexOf(byte[] data, byte[] what, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - what.length; i++) {
            for (int j = 0; j < what.length; j++) if (data[i + j] != what[j]) continue outer;
            return i;
        }
        return -1;
    }
}
