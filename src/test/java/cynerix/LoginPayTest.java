package cynerix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.widget.EditText;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stubs.BackEnd;

public class LoginPayTest extends GameTest {

    private static final String MAIN_ONLY =
            "{'channelId':'and_test','sdks':[{'name':'cynerix.Plugin','version':'1.0','args':{}}]}";

    private HttpServer backEnd;

    @Before
    public void startBackEnd() throws Exception {
        backEnd = BackEnd.start(0, "key");
    }

    @After
    public void stopBackEnd() {
        backEnd.stop(0);
    }

    private String address(HttpServer server, String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    /** Fills the dev login dialog and clicks its button. */
    private Dialog fillAndClick(String account, String password) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(id("dev_account"))).setText(account);
        ((EditText) dialog.findViewById(id("dev_password"))).setText(password);
        dialog.findViewById(id("dev_button")).performClick();
        return dialog;
    }

    private int id(String name) {
        return activity.getResources().getIdentifier(name, "id", activity.getPackageName());
    }

    /** What the game hears after a dev login checked with this appKey at this address. */
    private String devLogin(String appKey, String loginCheckAddress) throws Exception {
        cyneRix.init(activity, "7", appKey, loginCheckAddress);
        got.clear();
        cyneRix.login();
        fillAndClick("alice", "secret");
        await(() -> !got.isEmpty());
        return String.join("|", got);
    }

    @Test
    public void devLoginIsCheckedByTheBackEnd() throws Exception {
        cyneRix.initApplication(RuntimeEnvironment.getApplication());
        cyneRix.init(activity, "7", "key", address(backEnd, "/login"));
        got.clear();
        cyneRix.login();

        Dialog dialog = fillAndClick("alice", "");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(dialog.isShowing());
        assertEquals(List.of(), got);

        fillAndClick("alice", "secret");
        assertFalse(dialog.isShowing());
        await(() -> !got.isEmpty());
        assertEquals(1, got.size());
        assertTrue(got.get(0), got.get(0).matches(CyneRixEnum.LOGIN_SUCCESS + " \\S+"));
        assertEquals("alice", cyneRix.getUserId());
    }

    @Test
    public void failedLoginChecksGiveLoginFailed() throws Exception {
        cyneRix.initApplication(RuntimeEnvironment.getApplication());
        assertEquals("112 login sign mismatch", devLogin("otherKey", address(backEnd, "/login")));

        int closedPort;
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        assertEquals("112 loginHandler is empty", devLogin("key", "http://127.0.0.1:" + closedPort + "/login"));

        HttpServer notJson = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        notJson.createContext("/", exchange -> {
            byte[] body = "<html>".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        notJson.start();
        try {
            assertEquals("112 [login] json decode failed.", devLogin("key", address(notJson, "/login")));
        } finally {
            notJson.stop(0);
        }
    }

    @Test
    public void accountSwitchFromTheChannelIsCheckedAndReported() throws Exception {
        cyneRix.initApplication(appWithChannel(MAIN_ONLY));
        cyneRix.init(activity, "7", "key", address(backEnd, "/login"));

        Plugin.made.get("cynerix.Plugin").report(CyneRixEnum.ACCOUNTSWITCH_SUCCESS, "{\"userId\":\"bob\"}");
        await(() -> !got.isEmpty());
        assertTrue(got.get(0), got.get(0).matches(CyneRixEnum.ACCOUNTSWITCH_SUCCESS + " \\S+"));
        assertEquals("bob", cyneRix.getUserId());
    }

    @Test
    public void payHandsTheBackEndsOrderToTheMainPlugin() throws Exception {
        cyneRix.initApplication(appWithChannel(MAIN_ONLY));
        Plugin main = Plugin.made.get("cynerix.Plugin");
        cyneRix.init(activity, "7", "key", address(backEnd, "/login"));

        cyneRix.pay(order());
        await(() -> main.paid != null);
        assertNotEquals("", main.paid.get("orderId"));
        assertNotEquals("g-1", main.paid.get("orderId"));
        assertEquals(address(backEnd, "/notify"), main.paid.get("notifyUrl"));
        assertEquals("{\"gift\": \"a bag of gold\"}", main.paid.get("extraData"));

        main.paid = null;
        cyneRix.init(activity, "7", "otherKey", address(backEnd, "/login"));
        cyneRix.pay(order());
        await(() -> !got.isEmpty());
        assertEquals(List.of(CyneRixEnum.PAY_FAILED + " order sign mismatch"), got);
        assertEquals(null, main.paid);

        cyneRix.init(activity, "7", "key", address(backEnd, "/login"));
        Map<String, String> first = order();
        Map<String, String> second = order();
        second.put("extraData", "second");
        cyneRix.pay(first);
        cyneRix.pay(second);
        await(() -> !"g-1".equals(first.get("orderId")) && !"g-1".equals(second.get("orderId")));
        assertNotEquals("g-1", first.get("orderId"));
        assertNotEquals(first.get("orderId"), second.get("orderId"));
        assertEquals("{\"gift\": \"a bag of gold\"}", first.get("extraData"));
        assertEquals("second", second.get("extraData"));
    }

    private Map<String, String> order() {
        Map<String, String> order = new HashMap<>();
        order.put("payGetOrderAddresss", address(backEnd, "/order"));
        order.put("userId", "alice");
        order.put("serverId", "1");
        order.put("serverName", "First Server");
        order.put("playerId", "p1");
        order.put("playerName", "Alice");
        order.put("productId", "gold");
        order.put("productPrice", "600");
        order.put("currency", "CNY");
        order.put("orderId", "g-1");
        order.put("extraData", "{\"gift\": \"a bag of gold\"}");
        return order;
    }
}
