/*
 * Gives every screen test a fresh stub server and the shared moves needed to talk to it. Before
 * each test the server starts, the app's HOST is pointed at it and the cached user info is set up;
 * after the test the server stops. Tests log in through the real login screen, follow started
 * intents, and wait on the main looper for answers that arrive from other threads. call and the
 * helpers built on it reach the server directly, to read state or arrange it as another user
 * would.
 */
package com.syvaren.cps.shopping;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.syvaren.cps.shopping.Constant.AppConfig;
import com.syvaren.cps.shopping.utils.CacheInfo;
import com.syvaren.cps.shopping.view.activity.LoginActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import stubserver.BountyServer;

/** Robolectric tests of the app's screens against the server replacement, started fresh for each test. */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTestBase {
    /**
     * Mobiles of the seed users; every login path here sends the same password with them.
     */
    public static final String XIAOMING = "13800000001", XIAOHONG = "13800000002", XIAOGANG = "13800000003";
    protected BountyServer server;

    @Before
    public void startServer() {
        // Port 0 is passed and the actual port is read back into HOST, so both the app's requests
        // and call reach this instance.
        server = BountyServer.start(0);
        AppConfig.HOST = "https://127.0.0.1:" + server.port();
        // Runs after HOST is set, so it sees this test's server.
        CacheInfo.setInitUserInfo();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Logs in through LoginActivity, as a person would. */
    protected void login(String mobile) {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.login_mobile)).setText(mobile);
        ((EditText) activity.findViewById(R.id.login_password)).setText("123456");
        activity.findViewById(R.id.login_btn).performClick();
        // Login is done once the activity finishes itself; a rejected login never finishes it, and
        // the wait times out.
        waitFor(activity::isFinishing);
    }

    /** Opens the activity the given one started last, as the system would. */
    protected static <T extends Activity> T follow(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        // Fails if the last started activity is of another class; if nothing was started the
        // intent is null and this line throws.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Runs the main looper until the condition holds (answers arrive from other threads). */
    protected static void waitFor(BooleanSupplier condition) {
        // Ten seconds overall: each pass first runs pending main-looper tasks, then checks, then
        // sleeps 10 ms so that other threads can post answers.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) fail("timed out waiting");
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** All the texts shown below a view, one string. */
    protected static String texts(View view) {
        StringBuilder sb = new StringBuilder();
        // An invisible or gone view contributes nothing, and neither do its children.
        if (view.getVisibility() != View.VISIBLE) return "";
        // Each TextView, including buttons and edit fields, adds its text and a newline, depth
        // first in child order.
        if (view instanceof TextView) sb.append(((TextView) view).getText()).append('\n');
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) sb.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return sb.toString();
    }

    /** Arranges server state directly (another user's side of a job): answers the envelope's data. */
    protected JsonObject call(String method, String path, String token, String jsonBody) {
        try {
            // Returns the whole parsed answer object; callers pick data out of it.
            HttpURLConnection con = (HttpURLConnection) new URL(AppConfig.HOST + path).openConnection();
            con.setRequestMethod(method);
            if (token != null) con.setRequestProperty("token", token);
            if (jsonBody != null) {
                con.setDoOutput(true);
                con.setRequestProperty("Content-Type", "application/json");
                try (OutputStream out = con.getOutputStream()) {
                    out.write(jsonBody.getBytes(StandardCharsets.UTF_8));
                }
            }
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            // A status of 400 or above makes getInputStream throw, which surfaces as a
            // RuntimeException.
            try (InputStream in = con.getInputStream()) {
                in.transferTo(buf);
            }
            return JsonParser.parseString(buf.toString("UTF-8")).getAsJsonObject();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** The token of a seed user, by logging in on the server. */
    protected String tokenOf(String mobile) {
        // Logs in on the server on every call rather than keeping a token.
        return call("POST", "/shd/api/login", null, "{\"mobile\":\"" + mobile + "\",\"password\":\"123456\"}")
                .getAsJsonObject("data").get("token").getAsString();
    }

    /** The id of a seed user. */
    protected String userIdOf(String mobile) {
        return call("POST", "/shd/api/login", null, "{\"mobile\":\"" + mobile + "\",\"password\":\"123456\"}")
                .getAsJsonObject("data").getAsJsonObject("user").get("id").getAsString();
    }

    /** Publishes a task on the server as a seed user (the other side of a job): a screenshot step, then an info step. */
    protected String publish(String mobile, String title, String categoryId, String unitPrice, int volume) {
        // Values are spliced into the JSON without escaping, so the title, categoryId and
        // unitPrice must not contain quotes or backslashes.
        String body = "{\"name\":\"某某App\",\"title\":\"" + title + "\",\"description\":\"按步骤完成\",\"categoryId\":\"" + categoryId
                + "\",\"unitPrice\":\"" + unitPrice + "\",\"volume\":\"" + volume + "\",\"submitDeadline\":\"1\",\"auditedDeadline\":\"2\","
                + "\"securityDeposit\":\"\",\"canRepeat\":0,\"taskSteps\":["
                + "{\"rank\":1,\"stepId\":\"297e0fb6681837c101681837d5040000\",\"stepDatas\":[{\"type\":1,\"value\":\"上传截图\",\"rank\":1},{\"type\":2,\"value\":\"x\",\"rank\":2}]},"
                + "{\"rank\":2,\"stepId\":\"297e0fb66818383f0168183851eb0000\",\"stepDatas\":[{\"type\":1,\"value\":\"填写手机号\",\"rank\":1}]}]}";
        // Logs in twice, once for the id in the path and once for the token header, and answers
        // the new task's id.
        return call("POST", "/shd/api/tasks/add/" + userIdOf(mobile), tokenOf(mobile), body)
                .getAsJsonObject("data").get("id").getAsString();
    }
}
