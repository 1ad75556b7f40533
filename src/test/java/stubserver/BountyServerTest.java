/*
 * Exercises the server replacement end to end over real HTTP. Each test gets a new BountyServer
 * started with port 0 and reached through srv.port(), plus three users that setUp logs in. A thin
 * client (open, call, get, post) demands status 200 and a UTF-8 JSON body for every call, so
 * refusals show only in the reply's code field. data reads that field as 0, refused reads it as 1,
 * and the guard checks read it as 701. Helpers built on that client wrap single endpoints, and the
 * tests chain them through a task's life: publish, sign up, submit, audit, cancel, report and
 * plea, plus points, uploads and news. Deadlines are reached by setting srv.store.clockOffset
 * instead of waiting.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** The server replacement, through its HTTP interface. */
public class BountyServerTest {
    /**
     * Ids the server already knows: four task categories and three tab ids that each select a set
     * of them, as the hall test's counts show.
     */
    static final String DOWNLOAD = "297e0fb668177db50168177dc99b0000", REGISTER = "297e0fb668177e3f0168177e5dc10000",
            FOLLOW = "297e0fb66817805f0168178075f40000", VOTE = "297e0fb6681780c801681780dc0a0000",
            TAB_HIGH = "297e0fb66815251801681525275f0002", TAB_EASY = "297e0fb66812a57c016812a5907c0000",
            TAB_OTHER = "297e0fb66811ae32016811ae438c0000";
    /**
     * One hour in milliseconds; the deadline test sets clockOffset from it to pass the 1 h and 2 h
     * deadlines that publish sets.
     */
    static final long HOUR = 3600_000L;
    /**
     * Reasons body for failed audits and reports: a JSON array with one type 1 and one type 2
     * entry, the same shape submit's step data use; the failed-audit test reads its first value
     * back.
     */
    static final String REASON = "[{\"type\":1,\"value\":\"截图不符\"},{\"type\":2,\"value\":\"att\"}]";

    /**
     * Started anew in setUp and stopped in tearDown; the tests rely on the seeded balances at the
     * start, e.g. a at 1000 before any publish.
     */
    BountyServer srv;
    String a, aId, b, bId, c, cId; // tokens and user ids of 小明, 小红, 小刚

    @Before
    public void setUp() {
        srv = BountyServer.start(0);
        // The seeded accounts: 13800000001 (a) starts with balance 1000 and score 5000,
        // 13800000002 (b) is the vip with 500 and 300, and 13800000003 (c) has 0 of both, as the
        // balance and points tests show.
        JsonObject la = login("13800000001"), lb = login("13800000002"), lc = login("13800000003");
        a = la.get("token").getAsString();
        aId = la.getAsJsonObject("user").get("id").getAsString();
        b = lb.get("token").getAsString();
        bId = lb.getAsJsonObject("user").get("id").getAsString();
        c = lc.get("token").getAsString();
        cId = lc.getAsJsonObject("user").get("id").getAsString();
    }

    @After
    public void tearDown() {
        srv.stop();
    }

    // ---- a tiny client ----

    HttpURLConnection open(String method, String path, String token) throws IOException {
        // The token goes in a header named token and is left off entirely for null, so the 701
        // test covers both a missing header and an empty one.
        HttpURLConnection con = (HttpURLConnection) new URL("https://127.0.0.1:" + srv.port() + path).openConnection();
        con.setRequestMethod(method);
        if (token != null) con.setRequestProperty("token", token);
        return con;
    }

    /**
     * Asserts HTTP 200 even for refused requests, because these endpoints report failure in the
     * JSON code field and not in the status. An IOException becomes an AssertionError, so callers
     * need no throws clause.
     */
    JsonObject call(String method, String path, String token, String json) {
        try {
            HttpURLConnection con = open(method, path, token);
            // A body is written only when json is non-null; the convertScore and transfer posts
            // pass null and carry their arguments in the query string.
            if (json != null) {
                con.setDoOutput(true);
                con.setRequestProperty("Content-Type", "application/json");
                con.getOutputStream().write(json.getBytes(StandardCharsets.UTF_8));
            }
            // getResponseCode sends the request, so the body must already be written by this
            // point.
            assertEquals(200, con.getResponseCode());
            assertEquals("application/json;charset=UTF-8", con.getContentType());
            return JsonParser.parseReader(new InputStreamReader(con.getInputStream(), StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    JsonObject get(String path, String token) {
        return call("GET", path, token, null);
    }

    JsonObject post(String path, String token, String json) {
        return call("POST", path, token, json);
    }

    static JsonElement data(JsonObject r) {
        // The whole reply is the failure message, so a wrong code also shows the server's msg.
        assertEquals(r.toString(), 0, r.get("code").getAsInt());
        return r.get("data");
    }

    /** code 1, with that msg unless null. */
    static void refused(JsonObject r, String msg) {
        assertEquals(r.toString(), 1, r.get("code").getAsInt());
        if (msg != null) assertEquals(msg, r.get("msg").getAsString());
    }

    JsonObject login(String mobile) {
        // Every seeded account uses password 123456; any other password gives code 1, as
        // loginInfoAnd701 checks.
        return data(post("/shd/api/login", null, "{\"mobile\":\"" + mobile + "\",\"password\":\"123456\"}")).getAsJsonObject();
    }

    JsonObject me(String token) {
        return data(get("/shd/api/personal/info", token)).getAsJsonObject();
    }

    double balance(String token) {
        // Read as a double, so tests compare with a 0.001 tolerance to absorb sums like 500 -
        // 6.84.
        return me(token).get("balance").getAsDouble();
    }

    /** Publishes a task with one screenshot step and one info step; returns its id. */
    String publish(String token, String userId, String title, String category, String price, int volume) {
        // Steps go out rank 2 first, and the detail test expects them back with rank 1 first. The
        // deadlines are 1 and 2 hours, and every number travels as a string.
        String body = "{\"name\":\"某某App\",\"title\":\"" + title + "\",\"description\":\"按步骤完成\",\"categoryId\":\"" + category
                + "\",\"unitPrice\":\"" + price + "\",\"volume\":\"" + volume + "\",\"submitDeadline\":\"1\",\"auditedDeadline\":\"2\","
                + "\"securityDeposit\":\"\",\"canRepeat\":0,\"taskSteps\":["
                + "{\"rank\":2,\"stepId\":\"297e0fb66818383f0168183851eb0000\",\"stepDatas\":[{\"type\":1,\"value\":\"填写手机号\",\"rank\":1}]},"
                + "{\"rank\":1,\"stepId\":\"297e0fb6681837c101681837d5040000\",\"stepDatas\":[{\"type\":1,\"value\":\"上传截图\",\"rank\":1},{\"type\":2,\"value\":\"x\",\"rank\":2}]}]}";
        // The path carries the publisher's id, which must match the token's user: posting under
        // a's id with c's token is refused.
        return data(post("/shd/api/tasks/add/" + userId, token, body)).getAsJsonObject().get("id").getAsString();
    }

    JsonObject detail(String taskId, String signId, String token) {
        // signId is optional; without it the viewer's live sign still comes back, as
        // signUpSubmitPassAndFail shows.
        return data(get("/shd/api/tasks/" + taskId + (signId == null ? "" : "?signId=" + signId), token)).getAsJsonObject();
    }

    String signUp(String taskId, String token) {
        return data(get("/shd/api/user/task/sign/up/" + taskId, token)).getAsJsonObject().get("signId").getAsString();
    }

    JsonObject submit(String taskId, String signId, String token) {
        // Answers each of publish's steps by its stepId and rank. It returns the raw reply so that
        // tests can assert success or refusal themselves.
        return post("/shd/api/user/task/submit/taskId/" + taskId + "/signId/" + signId, token,
                "[{\"rank\":\"1\",\"stepId\":\"297e0fb6681837c101681837d5040000\",\"stepDatas\":[{\"type\":2,\"value\":\"img\"}]},"
                        + "{\"rank\":\"2\",\"stepId\":\"297e0fb66818383f0168183851eb0000\",\"stepDatas\":[{\"type\":1,\"value\":\"13800000000\"}]}]");
    }

    JsonArray list(String path, String token) {
        // Paged endpoints wrap their rows in data.datas.
        return data(get(path, token)).getAsJsonObject().getAsJsonArray("datas");
    }

    int remain(String taskId) {
        // Asked with no token, which works because task detail answers anyone.
        return detail(taskId, null, null).get("remainVolume").getAsInt();
    }

    int signState(String listPath, String token, String signId) {
        // Scans only the first page for the row whose userTask id equals signId. A result of -1
        // means the sign is absent, which the tests use to prove that a sign left a list.
        for (JsonElement e : list(listPath, token)) {
            JsonObject row = e.getAsJsonObject();
            if (row.getAsJsonObject("userTask").get("id").getAsString().equals(signId)) return row.get("taskState").getAsInt();
        }
        return -1;
    }

    // ---- tests ----

    @Test
    public void loginInfoAnd701() {
        refused(post("/shd/api/login", null, "{\"mobile\":\"13800000001\",\"password\":\"x\"}"), "手机号或密码错误");
        JsonObject u = me(b);
        assertEquals("小红", u.get("nickname").getAsString());
        assertEquals(300, u.get("score").getAsInt());
        assertEquals(500, u.get("balance").getAsDouble(), 0);
        assertEquals(1, u.get("vip").getAsInt());
        assertEquals(32, u.get("id").getAsString().length());
        // Every token-guarded path must answer code 701, inside an HTTP 200, for a missing header,
        // an empty token and an unknown one, and must still send a msg.
        for (String path : Arrays.asList("/shd/api/personal/info", "/shd/api/user/task/sign/1?current=1",
                "/shd/api/user/task/public/?page=1&size=10", "/shd/api/tasks/delete/x", "/shd/api/user/task/report?status=0&current=1")) {
            for (String token : Arrays.asList(null, "", "nope")) {
                JsonObject r = get(path, token);
                assertEquals(path, 701, r.get("code").getAsInt());
                assertTrue(r.get("msg").isJsonPrimitive());
            }
        }
        // POST routes are guarded too: getting 701 here, rather than a refusal of the empty body,
        // shows the token is checked first.
        assertEquals(701, post("/shd/api/tasks/add/" + aId, "", "{}").get("code").getAsInt());
        data(get("/shd/api/tasks?status=0&page=1&size=10&uid=", "")); // the hall stays open to anyone
        // The score tip also works with no header at all.
        data(get("/shd/api/system/score/convert/tip", null));
    }

    @Test
    public void hallPagesFiltersAndSorts() {
        // Seven tasks by a, two places each, spread across all four categories.
        String[][] seed = {{"注册领红包", REGISTER, "3"}, {"下载体验", DOWNLOAD, "1.5"}, {"关注公众号", FOLLOW, "0.5"},
                {"投票活动", VOTE, "2"}, {"关注微博", FOLLOW, "1"}, {"下载游戏", DOWNLOAD, "2.5"}, {"注册账号", REGISTER, "0.8"}};
        String[] ids = new String[seed.length];
        for (int i = 0; i < seed.length; i++) ids[i] = publish(a, aId, seed[i][0], seed[i][1], seed[i][2], 2);
        // b's only task, so it is row 0 of b's published list below; it is cancelled next.
        publish(b, bId, "已取消的任务", DOWNLOAD, "9", 2);
        String cancelled = list("/shd/api/user/task/public/?page=1&size=10", b).get(0).getAsJsonObject().get("id").getAsString();
        data(get("/shd/api/user/task/cancel/" + cancelled, b));
        // ids[1] is the 1.5 download; once both b and c sign, its remainVolume is 0 and the hall
        // hides it.
        signUp(ids[1], b); // fills ids[1] (2 places)
        signUp(ids[1], c);

        JsonObject p1 = data(get("/shd/api/tasks?status=0&size=4&direction=desc&properties=unitPrice&page=1", a)).getAsJsonObject();
        // ceil(6 / 4) = 2 pages.
        assertEquals(2, p1.get("pages").getAsInt()); // 6 open of 8: cancelled and full ones are left out
        assertEquals(1, p1.get("page").getAsInt());
        JsonArray rows = p1.getAsJsonArray("datas");
        assertEquals(4, rows.size());
        // Descending price over the six open tasks: 3, 2.5, 2, 1 on page 1 and 0.8, 0.5 on page 2.
        assertEquals("3", rows.get(0).getAsJsonObject().get("unitPrice").getAsString());
        assertEquals("2.5", rows.get(1).getAsJsonObject().get("unitPrice").getAsString());
        JsonObject row = rows.get(0).getAsJsonObject();
        assertEquals("账号注册", row.getAsJsonObject("category").get("name").getAsString());
        assertEquals(aId, row.getAsJsonObject("customer").get("id").getAsString());
        // Nobody has signed this one, so both places remain.
        assertEquals(2, row.get("remainVolume").getAsInt());
        JsonObject p2 = data(get("/shd/api/tasks?status=0&size=4&direction=desc&properties=unitPrice&page=2", a)).getAsJsonObject();
        assertEquals(2, p2.get("page").getAsInt());
        assertEquals(2, p2.getAsJsonArray("datas").size());
        assertEquals("0.5", p2.getAsJsonArray("datas").get(1).getAsJsonObject().get("unitPrice").getAsString());

        String q = "/shd/api/tasks?status=0&size=10&direction=desc&properties=unitPrice&page=1&category=";
        // REGISTER matches only the 3 and 0.8 tasks.
        assertEquals(2, list(q + REGISTER, a).size());
        assertEquals(6, list(q + TAB_HIGH, a).size());
        JsonArray easy = list(q + TAB_EASY, a);
        assertEquals(3, easy.size());
        assertEquals("投票活动", easy.get(0).getAsJsonObject().get("title").getAsString());
        assertEquals(3, list(q + TAB_OTHER, a).size());
        // An unknown category gives an empty list, not a refusal.
        assertEquals(0, list(q + "nope", a).size());
        JsonArray found = list("/shd/api/tasks?status=0&page=1&size=10&direction=desc&properties=unitPrice&keyword=%E5%85%B3%E6%B3%A8", null);
        assertEquals(2, found.size()); // 关注
        // publish gives every task the same description, so all six open tasks match.
        assertEquals(6, list("/shd/api/tasks?status=0&page=1&size=10&keyword=%E6%AD%A5%E9%AA%A4", null).size()); // description
        // No match gives 0 pages, not 1.
        assertEquals(0, data(get("/shd/api/tasks?status=0&page=1&size=10&keyword=zzz", null)).getAsJsonObject().get("pages").getAsInt());
    }

    @Test
    public void signUpSubmitPassAndFail() {
        String t = publish(a, aId, "注册领红包", REGISTER, "1.5", 2);
        refused(get("/shd/api/user/task/sign/up/" + t, a), "不能报名自己发布的任务");
        // 0 is the state for a viewer with no sign on the task.
        assertEquals(0, detail(t, null, b).get("taskState").getAsInt());
        String sb = signUp(t, b);
        // Each sign takes a place: 2 becomes 1.
        assertEquals(1, remain(t));
        refused(get("/shd/api/user/task/sign/up/" + t, b), "您已报名该任务");
        JsonObject d = detail(t, null, b); // the live sign comes back without a signId
        // 113: signed but not yet submitted.
        assertEquals(113, d.get("taskState").getAsInt());
        assertEquals(sb, d.getAsJsonObject("userTask").get("id").getAsString());
        assertEquals(aId, d.get("createUser").getAsString());
        // Published with rank 2 first, yet detail lists rank 1 first.
        assertEquals(1, d.getAsJsonArray("taskSteps").get(0).getAsJsonObject().get("rank").getAsInt());
        assertEquals(113, signState("/shd/api/user/task/sign/1?current=1", b, sb));

        data(submit(t, sb, b));
        // A second submit of the same sign is refused.
        refused(submit(t, sb, b), null);
        d = detail(t, sb, b);
        // 121: submitted and awaiting audit; the submitted steps also come back in rank order.
        assertEquals(121, d.get("taskState").getAsInt());
        assertEquals(2, d.getAsJsonArray("userTaskSteps").get(1).getAsJsonObject().get("rank").getAsInt());
        assertEquals(121, signState("/shd/api/user/task/sign/1?current=1", b, sb));
        // The publisher's list counts one submission to audit, as a string.
        assertEquals("1", list("/shd/api/user/task/public/?page=1&size=10", a).get(0).getAsJsonObject().get("remainAuditTask").getAsString());
        JsonObject signed = list("/shd/api/user/task/signed/" + t + "?current=1", a).get(0).getAsJsonObject();
        assertEquals(bId, signed.getAsJsonObject("customer").get("id").getAsString());
        assertEquals(121, signed.get("taskState").getAsInt());
        JsonObject sd = data(get("/shd/api/user/task/detail/" + sb + "?signId=" + sb, a)).getAsJsonObject();
        assertEquals(121, sd.get("taskState").getAsInt());
        assertNotNull(sd.getAsJsonObject("userTask").get("signTime").getAsString());
        refused(get("/shd/api/user/task/verify/" + sb + "/2", b), null); // only the publisher audits

        // Audit 2 passes: b goes from 500 to 500 + 1.5 = 501.5, the full unit price with no tip
        // taken.
        data(get("/shd/api/user/task/verify/" + sb + "/2", a));
        assertEquals(501.5, balance(b), 0.001);
        // 120: passed, shown in sign list 2.
        assertEquals(120, signState("/shd/api/user/task/sign/2?current=1", b, sb));
        assertEquals(1, remain(t)); // a paid place stays taken

        String sc = signUp(t, c);
        // c takes the last place: 1 becomes 0.
        assertEquals(0, remain(t));
        data(submit(t, sc, c));
        // Audit 3 fails, with REASON posted as the reasons.
        data(post("/shd/api/user/task/verify/" + sc + "/3", a, REASON));
        JsonObject failed = list("/shd/api/user/task/sign/3?current=1", c).get(0).getAsJsonObject();
        // 124: failed; the reasons come back as auditDatas.
        assertEquals(124, failed.get("taskState").getAsInt());
        assertEquals("截图不符", failed.getAsJsonObject("userTask").getAsJsonArray("auditDatas").get(0).getAsJsonObject().get("value").getAsString());
        assertNotNull(failed.getAsJsonObject("userTask").get("auditTime").getAsString());
        assertEquals(0, balance(c), 0);
        assertEquals(1, remain(t)); // a failed place is free again
    }

    @Test
    public void cancelDeadlinesAndDeleteTimedOut() {
        // Three places.
        String t = publish(a, aId, "下载体验", DOWNLOAD, "1", 3);
        String sb = signUp(t, b);
        assertEquals(2, remain(t));
        data(get("/shd/api/user/task/sign/cancel/signId/" + sb, b));
        // Cancelling returns the place (2 becomes 3), and the sign leaves list 1.
        assertEquals(3, remain(t));
        assertEquals(-1, signState("/shd/api/user/task/sign/1?current=1", b, sb));
        sb = signUp(t, b);
        // Both sign again, so only 1 place is left; c submits at once.
        String sc = signUp(t, c);
        data(submit(t, sc, c));
        refused(get("/shd/api/user/task/sign/cancel/signId/" + sc, c), null); // submitted: no cancel

        srv.store.clockOffset = HOUR + 1000; // submitDeadline (1 h) passed
        // b's unsubmitted sign becomes 114 and shows in both list 3 and list 1, while c's
        // submitted sign stays 121. b's place is freed: 3 - 1 = 2.
        assertEquals(114, signState("/shd/api/user/task/sign/3?current=1", b, sb));
        assertEquals(114, signState("/shd/api/user/task/sign/1?current=1", b, sb));
        assertEquals(121, signState("/shd/api/user/task/sign/1?current=1", c, sc));
        assertEquals(2, remain(t));
        refused(submit(t, sb, b), "提交已超时");

        srv.store.clockOffset = 3 * HOUR; // auditedDeadline (2 h after submit) passed
        // 123: audit timed out. c's sign stays in list 1, is absent from list 3, and shows in the
        // publisher's signed list too.
        assertEquals(123, signState("/shd/api/user/task/sign/1?current=1", c, sc));
        assertEquals(-1, signState("/shd/api/user/task/sign/3?current=1", c, sc));
        assertEquals(123, list("/shd/api/user/task/signed/" + t + "?current=1", a).get(0).getAsJsonObject().get("taskState").getAsInt());
        refused(get("/shd/api/user/task/verify/" + sc + "/2", a), "审核已超时");
        // A timed-out audit frees its place as well, so all 3 are back.
        assertEquals(3, remain(t));

        // Each worker clears its own ended signs for the task; a second delete by b finds nothing
        // and is refused.
        data(get("/shd/api/user/task/sign/delete/" + t, b));
        data(get("/shd/api/user/task/sign/delete/" + t, c));
        assertEquals(0, list("/shd/api/user/task/sign/3?current=1", b).size());
        refused(get("/shd/api/user/task/sign/delete/" + t, b), null);
        signUp(t, b); // may sign again
    }

    @Test
    public void publishChargesTheBalance() {
        JsonObject rate = data(get("/shd/api/system/task/tip/rate", a)).getAsJsonObject();
        // Tip rates in percent, sent as strings: 15 for normal users and 14 for vip.
        assertEquals("15", rate.get("normal").getAsString());
        assertEquals("14", rate.get("vip").getAsString());
        publish(a, aId, "下载体验", DOWNLOAD, "2", 10); // 2 x 10 x 1.15
        // 1000 - 2 x 10 x 1.15 = 1000 - 23 = 977.
        assertEquals(977, balance(a), 0.001);
        publish(b, bId, "投票活动", VOTE, "1.5", 4); // vip: 1.5 x 4 x 1.14
        // 500 - 6.84 = 493.16.
        assertEquals(493.16, balance(b), 0.001);
        // Here the numbers are JSON numbers rather than strings; c's cost of 1 x 2 x 1.15 = 2.3
        // exceeds its 0 balance.
        String body = "{\"name\":\"n\",\"title\":\"t\",\"description\":\"d\",\"categoryId\":\"" + DOWNLOAD
                + "\",\"unitPrice\":1,\"volume\":2,\"submitDeadline\":1,\"auditedDeadline\":1,\"securityDeposit\":\"\",\"canRepeat\":0,\"taskSteps\":[]}";
        refused(post("/shd/api/tasks/add/" + cId, c, body), "余额不足");
        // c's token with a's id in the path is refused even though a could pay.
        refused(post("/shd/api/tasks/add/" + aId, c, body), null);
        assertEquals(0, list("/shd/api/user/task/public/?page=1&size=10", c).size());
        // Only a's and b's tasks reached the hall.
        assertEquals(2, list("/shd/api/tasks?status=0&page=1&size=10", null).size());
    }

    @Test
    public void publisherCancelRefundsAndDeleteWaitsForAudit() {
        String t = publish(a, aId, "下载体验", DOWNLOAD, "1", 4); // 4.60
        // 1000 - 4.60 = 995.4.
        assertEquals(995.4, balance(a), 0.001);
        String sb = signUp(t, b);
        data(submit(t, sb, b));
        // c signs without submitting, so 2 of the 4 places are taken.
        signUp(t, c);
        // Refused while b's submission waits for audit.
        refused(get("/shd/api/tasks/delete/" + t, a), "全部审核完成才可删除任务");
        // Only the publisher can cancel.
        refused(get("/shd/api/user/task/cancel/" + t, b), null);
        data(get("/shd/api/user/task/cancel/" + t, a)); // 2 free places: 2 x 1.15 back
        // 995.4 + 2.3 = 997.7.
        assertEquals(997.7, balance(a), 0.001);
        JsonObject mine = list("/shd/api/user/task/public/?page=1&size=10", a).get(0).getAsJsonObject();
        // 240: cancelled by the publisher; no places remain and the hall is empty.
        assertEquals(240, mine.get("taskState").getAsInt());
        assertEquals(0, mine.get("remainVolume").getAsInt());
        assertEquals(0, list("/shd/api/tasks?status=0&page=1&size=10", null).size());
        refused(get("/shd/api/user/task/sign/up/" + t, c), "任务已结束");
        data(get("/shd/api/user/task/verify/" + sb + "/2", a)); // the waiting submission is still audited and paid
        assertEquals(501, balance(b), 0.001);
        // Deletion now succeeds even though c's unsubmitted sign remains, and it refunds nothing
        // more: the balance stays 997.7.
        data(get("/shd/api/tasks/delete/" + t, a));
        assertEquals(0, list("/shd/api/user/task/public/?page=1&size=10", a).size());
        assertEquals(997.7, balance(a), 0.001);
    }

    @Test
    public void reportsAndPleas() {
        String t = publish(a, aId, "下载体验", DOWNLOAD, "1", 2);
        String sb = signUp(t, b);
        data(submit(t, sb, b));
        data(post("/shd/api/user/task/verify/" + sb + "/3", a, REASON));
        // A report names the accused user and the sign it concerns.
        String path = "/shd/api/user/task/report/user/" + aId + "/sign/" + sb;
        refused(post(path, c, REASON), null); // not a party
        // b may accuse only the publisher of its own sign, not c.
        refused(post("/shd/api/user/task/report/user/" + cId + "/sign/" + sb, b, REASON), null);
        data(post(path, b, "[{\"type\":1,\"value\":\"对方恶意拒绝\",\"rank\":0},{\"type\":2,\"value\":\"img\",\"rank\":0}]"));
        refused(post(path, b, REASON), null); // one report per sign
        // The publisher's signed list now carries the report on that sign.
        assertFalse(list("/shd/api/user/task/signed/" + t + "?current=1", a).get(0).getAsJsonObject().get("taskReport").isJsonNull());

        JsonObject mine = list("/shd/api/user/task/report?status=0&current=1", b).get(0).getAsJsonObject();
        // State 1: reported, with no plea yet.
        assertEquals("1", mine.get("state").getAsString());
        assertEquals(aId, mine.getAsJsonObject("task").get("createUser").getAsString());
        assertEquals("对方恶意拒绝", mine.getAsJsonArray("reportDatas").get(0).getAsJsonObject().get("value").getAsString());
        assertNotNull(mine.get("reportTime").getAsString());
        assertEquals(0, list("/shd/api/user/task/plea?status=0&current=1", b).size());
        // The report appears in a's plea list under the same id as in b's report list.
        JsonObject against = list("/shd/api/user/task/plea?status=0&current=1", a).get(0).getAsJsonObject();
        String id = against.get("id").getAsString();
        assertEquals(mine.get("id").getAsString(), id);

        String plea = "[{\"type\":1,\"value\":\"截图确实不符\"},{\"type\":2,\"value\":\"img2\"}]";
        refused(post("/shd/api/user/task/report/plea/" + id, b, plea), null); // only the reported user pleads
        data(post("/shd/api/user/task/report/plea/" + id, a, plea));
        // One plea per report.
        refused(post("/shd/api/user/task/report/plea/" + id, a, plea), null);
        mine = list("/shd/api/user/task/report?status=0&current=1", b).get(0).getAsJsonObject();
        // State 2 after the plea, with the plea's entries stored as pleaDatas.
        assertEquals("2", mine.get("state").getAsString());
        assertEquals("截图确实不符", mine.getAsJsonArray("pleaDatas").get(0).getAsJsonObject().get("value").getAsString());
    }

    @Test
    public void convertAndTransferPoints() {
        assertEquals(0.1, data(get("/shd/api/system/score/convert/tip", null)).getAsDouble(), 0);
        assertEquals(0.01, data(get("/shd/api/system/score/convert/rate", null)).getAsDouble(), 0);
        // Converts 100 of a's points.
        data(post("/shd/api/personal/convertScore?userId=" + aId + "&score=100", a, null));
        JsonObject u = me(a);
        assertEquals(4900, u.get("score").getAsInt());
        // At rate 0.01, 100 points would be worth 1, but the balance rises by 0.9. With these
        // numbers, a flat 0.1 tip and a tenth of the value give the same result.
        assertEquals(1000.9, u.get("balance").getAsDouble(), 0.001);
        // 99 points are refused even though a holds 4900.
        refused(post("/shd/api/personal/convertScore?userId=" + aId + "&score=99", a, null), null);
        // b holds 300, so 301 is refused.
        refused(post("/shd/api/personal/convertScore?userId=" + bId + "&score=301", b, null), null);
        // a cannot convert b's points.
        refused(post("/shd/api/personal/convertScore?userId=" + bId + "&score=100", a, null), null);

        // Transfers go by the receiver's mobile: 200 points move from a to c (13800000003).
        data(post("/shd/api/personal/score/transition?mobile=13800000003&score=200", a, null));
        assertEquals(4700, me(a).get("score").getAsInt());
        assertEquals(200, me(c).get("score").getAsInt());
        // Refused, in order: an unknown mobile, a transfer to oneself, and more points than c
        // holds.
        refused(post("/shd/api/personal/score/transition?mobile=13900000000&score=1", a, null), null);
        refused(post("/shd/api/personal/score/transition?mobile=13800000001&score=1", a, null), null);
        refused(post("/shd/api/personal/score/transition?mobile=13800000001&score=201", c, null), null);
        assertEquals(200, me(c).get("score").getAsInt());
    }

    @Test
    public void uploadAndVisitRoundTrip() throws IOException {
        // The payload itself contains CR LF and a double dash, so the multipart parser must cut at
        // the real boundary and not at the first such bytes.
        byte[] png = {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n', 0, 1, 2, 3, '\r', '\n', '-', '-'};
        // Sent by hand because call would send a JSON content type.
        HttpURLConnection con = open("POST", "/attach/attachment/ajax/upload", a);
        con.setDoOutput(true);
        con.setRequestProperty("Content-Type", "multipart/form-data; boundary=XyZ");
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        body.write(("--XyZ\r\nContent-Disposition: form-data; name=\"upfile\"; filename=\"shot.jpg\"\r\n"
                + "Content-Type: multipart/form-data\r\n\r\n").getBytes(StandardCharsets.UTF_8));
        body.write(png);
        body.write("\r\n--XyZ--\r\n".getBytes(StandardCharsets.UTF_8));
        con.getOutputStream().write(body.toByteArray());
        // Read without call's checks; the upload reply carries the new id both as id and as data.
        JsonObject r = JsonParser.parseReader(new InputStreamReader(con.getInputStream(), StandardCharsets.UTF_8)).getAsJsonObject();
        String id = r.get("id").getAsString();
        assertEquals(id, data(r).getAsString());
        assertEquals(32, id.length());
        for (String kind : Arrays.asList("visit", "loadfile")) {
            // Fetched without a token; both routes must return the exact bytes.
            HttpURLConnection v = open("GET", "/attach/attachment/ajax/" + kind + "/" + id, null);
            // Expected as image/png even though the file name ends in .jpg.
            assertEquals("image/png", v.getContentType());
            assertArrayEquals(png, v.getInputStream().readAllBytes());
        }
        // An unknown id gets a real HTTP 404 here, unlike the JSON routes.
        assertEquals(404, open("GET", "/attach/attachment/ajax/visit/nope", null).getResponseCode());
    }

    @Test
    public void newsBannersAndCategories() throws IOException {
        JsonObject news = data(get("/shd/api/news?page=1&size=4", null)).getAsJsonObject();
        assertEquals(4, news.getAsJsonArray("datas").size());
        // 4 per page over 2 pages means between 5 and 8 items.
        assertEquals(2, news.get("pages").getAsInt());
        JsonArray banners = data(get("/shd/api/banner?position=1", null)).getAsJsonArray();
        assertEquals(2, banners.size());
        for (JsonElement e : banners) {
            JsonObject banner = e.getAsJsonObject();
            String image = banner.get("imageUrl").getAsString();
            // Every banner image URL must itself be reachable.
            assertEquals(200, ((HttpURLConnection) new URL(image).openConnection()).getResponseCode());
            // urlType 3 targets a news id whose title must match the banner's; every other banner
            // must be type 1, a web page.
            if (banner.get("urlType").getAsInt() == 3) {
                JsonObject item = data(get("/shd/api/news/" + Integer.parseInt(banner.get("target").getAsString()), null)).getAsJsonObject();
                assertEquals(banner.get("title").getAsString(), item.get("title").getAsString());
                assertFalse(item.get("content").getAsString().isEmpty());
            } else {
                assertEquals(1, banner.get("urlType").getAsInt());
                HttpURLConnection page = (HttpURLConnection) new URL(banner.get("target").getAsString()).openConnection();
                assertTrue(page.getContentType().startsWith("text/html"));
            }
        }
        // An unknown news id is refused with code 1.
        refused(get("/shd/api/news/999", null), null);
        JsonArray cats = data(get("/shd/api/commodity/special/categories?page=1&size=100", null)).getAsJsonObject().getAsJsonArray("datas");
        // At least four categories, with ids 1 and 4 fixed in first and fourth place.
        assertTrue(cats.size() >= 4);
        assertEquals("1", cats.get(0).getAsJsonObject().get("id").getAsString());
        assertEquals("品质优选", cats.get(0).getAsJsonObject().get("name").getAsString());
        assertEquals("4", cats.get(3).getAsJsonObject().get("id").getAsString());
        assertEquals("9.9包邮", cats.get(3).getAsJsonObject().get("name").getAsString());
    }
}
