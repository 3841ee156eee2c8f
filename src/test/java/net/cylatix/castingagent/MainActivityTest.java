/*
 * Robolectric tests that launch MainActivity as the launcher would, fetch the Nutaku plugin that
 * Cordova registered, and drive its execute method the way the page's cordova.exec does. Static
 * calls on the Nutaku SDK classes play the platform's sign-in and the buyer's actions in the
 * transaction dialog. Results are read in two places: the PluginResult caught by a capturing
 * CallbackContext, and the last javascript: URL loaded into the WebView, which is how the plugin
 * fires document events at the page. Plugin answers and events can arrive after execute returns,
 * so helpers pump the main looper until the awaited state appears or a deadline passes.
 */
package net.cylatix.castingagent;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.nutaku.game.sdk.NutakuSdk;
import com.nutaku.game.sdk.event.NutakuEventPayment;
import com.nutaku.game.sdk.osapi.NutakuApi;
import com.nutaku.game.sdk.osapi.model.NutakuPayment;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;
import java.util.concurrent.locks.LockSupport;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import net.cylatix.cordova.nutaku.Nutaku;
import net.cylatix.cordova.nutaku.NutakuApplication;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.PluginResult;
import org.apache.cordova.engine.SystemWebView;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/** Starts the app as the launcher does and plays the page against the plugin that Cordova created. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * PluginResult.getStatus returns the status ordinal as an int, so assertResult compares
     * against these ordinals.
     */
    private static final int OK = PluginResult.Status.OK.ordinal();
    private static final int ERROR = PluginResult.Status.ERROR.ordinal();

    /**
     * Rebuilt before each test; warnRestart expects the activity this controller returns to be
     * replaced.
     */
    private ActivityController<MainActivity> app;

    @Before
    public void launch() {
        // setup() runs the activity through create, start, resume and visible, so Cordova has
        // built the WebView and loaded its plugins before any test body runs.
        app = Robolectric.buildActivity(MainActivity.class).setup();
    }

    /** The page's WebView, which CordovaActivity gives the id 100. */
    private SystemWebView webView() {
        return app.get().findViewById(100);
    }

    private Nutaku plugin() {
        // The plugin is looked up by its service name; if another class were registered as
        // "Nutaku", the cast would throw ClassCastException.
        return (Nutaku) webView().getCordovaWebView().getPluginManager().getPlugin("Nutaku");
    }

    /** The URL that the page's WebView was last asked to load: the last document event. */
    private String page() {
        // Each event overwrites the last URL, so only the most recent event can be checked, and
        // any earlier one is lost.
        return shadowOf(webView()).getLastLoadedUrl();
    }

    private static String event(String name) {
        // The exact URL of an event without data; an event carrying data ends differently and
        // never equals this string.
        return "javascript:cordova.fireDocumentEvent('" + name + "');";
    }

    /** The data string of the last document event. */
    private String eventData() throws JSONException {
        String url = page();
        // Parses everything from the first '{' to the last '}' as JSON. For example, a URL ending
        // in ", {\"data\":\"checked 1\"});" yields "checked 1". A URL without braces makes
        // substring throw, and a missing "data" key makes getString throw.
        return new JSONObject(url.substring(url.indexOf('{'), url.lastIndexOf('}') + 1)).getString("data");
    }

    /** Runs the main looper until the condition holds, for at most the given time. */
    private static boolean waitFor(long millis, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + millis;
        // The condition is checked before the deadline, so a condition that already holds returns
        // true without idling the looper.
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) return false;
            // Runs the tasks posted to the main thread, where plugin callbacks and event loads
            // land. The 10 ms park then lets background threads make progress between checks.
            shadowOf(Looper.getMainLooper()).idle();
            LockSupport.parkNanos(10_000_000);
        }
        return true;
    }

    /** Plays the page's cordova.exec and waits for the plugin's answer. */
    private PluginResult call(String action, Object... args) throws JSONException {
        AtomicReference<PluginResult> result = new AtomicReference<>();
        // The context has no WebView; its overridden sendPluginResult only records the answer. The
        // assertion requires execute to return true, that is, to recognise the action.
        assertTrue(plugin().execute(action, new JSONArray(args), new CallbackContext("page", null) {
            @Override
            public void sendPluginResult(PluginResult pluginResult) {
                result.set(pluginResult);
            }
        }));
        // Ends at the first answer. A later answer would overwrite the reference, but it would no
        // longer be read.
        assertTrue(waitFor(5000, () -> result.get() != null));
        return result.get();
    }

    private static void assertResult(int status, String message, PluginResult result) {
        // The message is compared first, so a failing test shows the plugin's text rather than a
        // bare status number.
        assertEquals(message, result.getStrMessage());
        assertEquals(status, result.getStatus());
    }

    private static JSONObject product(String id, int price) throws JSONException {
        // Builds the keys that the page's product object carries; the price stays an int, which
        // the plugin copies as the item's unit price.
        return new JSONObject().put("callbackUrl", "https://game.test/paid/" + id).put("product_id", id)
                .put("product_name", id + " name").put("product_unitPrice", price)
                .put("product_imageUrl", id + ".png").put("product_description", id + " text");
    }

    /** Requests the payment until the player is loaded, then waits for its transaction dialog. */
    private NutakuPayment pay(JSONObject product) throws JSONException {
        // The dialog that is open now, if any, is remembered so that it is not taken for the
        // dialog of the new payment.
        NutakuPayment open = NutakuEventPayment.dialogPayment();
        long end = System.currentTimeMillis() + 5000;
        while (call("requestPayment", product).getStatus() != OK) assertTrue(System.currentTimeMillis() < end);
        // The dialog opens only after the OK answer, so the test waits for it.
        assertTrue(waitFor(5000, () -> NutakuEventPayment.dialogPayment() != open));
        return NutakuEventPayment.dialogPayment();
    }

    @Test
    public void start() {
        // No payment is kept under this id, because kept ids start at payment-1. The event still
        // reaching the page shows that the plugin's payment listener is already registered at
        // launch.
        NutakuEventPayment.cancelPayment("payment-0");
        assertEquals(event("onDestroyPayment"), page());
        assertTrue(RuntimeEnvironment.getApplication() instanceof NutakuApplication);
        System.out.println("Started " + RuntimeEnvironment.getApplication().getClass().getName() + ", "
                + app.get().getClass().getName() + " with the plugin " + plugin().getClass().getName());
    }

    @Test
    public void getCurrentPlayerData() throws JSONException {
        NutakuSdk.signIn(new JSONObject().put("id", "p-17").put("nickname", "Mira").put("country", "NL")
                .put("thumbnailUrlSmall", "mira.png").put("gender", "female").put("age", 31).put("hasApp", true)
                .put("grade", 4).put("languagesSpoken", "en,nl"));
        JSONObject user = new JSONObject(call("getCurrentPlayerData").getMessage());
        // Camel-case profile fields come back in snake case, such as thumbnailUrlSmall as
        // thumbnail_url_small. Fields that were never signed in come back as JSONObject.NULL, and
        // the country is read through the address.
        String[] keys = {"id", "nickname", "birthday", "country", "profileUrl", "thumbnail_url", "thumbnail_url_small",
                "thumbnail_url_large", "thumbnail_url_huge", "gender", "age", "hasApp", "userType", "grade",
                "languages_spoken"};
        Object[] values = {"p-17", "Mira", JSONObject.NULL, "NL", JSONObject.NULL, JSONObject.NULL, "mira.png",
                JSONObject.NULL, JSONObject.NULL, "female", 31, true, JSONObject.NULL, 4, "en,nl"};
        // Checking the count first catches extra keys, which the loop below would not notice.
        assertEquals(keys.length, user.length());
        for (int i = 0; i < keys.length; i++) assertEquals(keys[i], values[i], user.get(keys[i]));

        // Signing out leaves the profile request without a person, which the plugin answers with
        // an error.
        NutakuSdk.signIn(null);
        assertResult(ERROR, "Fail retrieve data.", call("getCurrentPlayerData"));
    }

    @Test
    public void requestPayment() throws JSONException {
        NutakuSdk.signIn(new JSONObject().put("id", "buyer-3"));
        JSONObject product = product("gem-pack", 120);
        // The first request right after signIn is refused, because the player is not loaded yet.
        assertResult(ERROR, "Player Data not loaded", call("requestPayment", product));
        // Reads what the SDK stored, to check that every product field was copied into the
        // payment.
        NutakuPayment payment = NutakuApi.keptPayment(pay(product).getPaymentId());
        assertEquals("https://game.test/paid/gem-pack", payment.getCallbackUrl());
        assertEquals("gem-pack", payment.getPaymentItem().getItemId());
        assertEquals("gem-pack name", payment.getPaymentItem().getItemName());
        assertEquals(120, payment.getPaymentItem().getUnitPrice());
        assertEquals("gem-pack.png", payment.getPaymentItem().getImageUrl());
        assertEquals("gem-pack text", payment.getPaymentItem().getDescription());
        // Status 1 is what ordered() sets: kept but unpaid.
        assertEquals(1, payment.getStatus());
        assertEquals(event("onCreatePayment"), page());

        product.remove("product_imageUrl");
        // Without an image URL the plugin still answers OK, but no new dialog opens within a
        // second.
        assertResult(OK, "OK", call("requestPayment", product));
        assertFalse(waitFor(1000, () -> NutakuEventPayment.dialogPayment() != payment));

        // A string where a product object is expected makes execute throw JSONException instead of
        // answering, so the null callback is never reached.
        assertThrows(JSONException.class, () -> plugin().execute("requestPayment", new JSONArray().put("gem-pack"), null));
    }

    @Test
    public void paymentCompletion() throws JSONException {
        NutakuSdk.signIn(new JSONObject().put("id", "buyer-4"));
        String id = pay(product("crown", 300)).getPaymentId();
        assertEquals(event("onCreatePayment"), page());

        // completePayment tells listeners of the completion, then closes the dialog, which fires
        // onDestroyPayment synchronously. The completion event reaches the page later, so the test
        // waits for it rather than reading the page at once.
        NutakuEventPayment.completePayment(id);
        assertTrue(waitFor(5000, () -> page().contains("onCompletePayment")));
        // The data holds the payment id, status 2 (paid) and one item with quantity 1.
        assertEquals("{\"id\":\"" + id + "\",\"status\":2,\"items\":[{\"name\":\"crown name\",\"id\":\"crown\","
                + "\"description\":\"crown text\",\"quantity\":1,\"unitPrice\":300,\"imageUrl\":\"crown.png\"}]}",
                eventData());
    }

    @Test
    public void paymentLifecycle() {
        NutakuEventPayment.cancelPayment("payment-0");
        assertEquals(event("onDestroyPayment"), page());
        // The cancel path and the error path both leave only onDestroyPayment on the page. What
        // they sent before that is checked in the log under the tag NUTAKU.
        NutakuEventPayment.failPayment(new Exception("card declined"));
        assertEquals(event("onDestroyPayment"), page());
        List<String> sent = ShadowLog.getLogsForTag("NUTAKU").stream().map(log -> log.msg).collect(Collectors.toList());
        assertTrue(sent.containsAll(List.of("EVENT SENT : onCancelPayment", "EVENT SENT : onErrorPayment")));
    }

    @Test
    public void requestTestTask() throws Exception {
        List<String> forms = new CopyOnWriteArrayList<>();
        // Port 0 lets the system pick a free port, which is read back below.
        HttpServer game = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        game.createContext("/nutaku/v1/gsk/", exchange -> {
            forms.add(new String(exchange.getRequestBody().readAllBytes(), UTF_8));
            // The reply counts the forms received, so "checked 1" proves that exactly one request
            // arrived.
            byte[] body = ("checked " + forms.size()).getBytes(UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        game.start();
        // The SDK swaps the scheme, host and port of the game's URL for this origin and keeps its
        // path, so the request reaches the local server.
        System.setProperty("nutaku.makeRequest.origin", "http://127.0.0.1:" + game.getAddress().getPort());
        NutakuSdk.signIn(new JSONObject().put("id", "p-6"));
        try {
            assertResult(OK, "OK", call("requestTestTask"));
            assertEquals(List.of("login_check=1"), forms);
            assertTrue(page().startsWith("javascript:cordova.fireDocumentEvent('onCompleteMakeRequest',"));
            assertEquals("checked 1", eventData());
        } finally {
            // The server is stopped before the next call, so that call's error carries the
            // IOException message "Connection refused".
            game.stop(0);
        }
        assertResult(ERROR, "Connection refused", call("requestTestTask"));

        NutakuSdk.signIn(null);
        assertResult(ERROR, "null", call("requestTestTask"));
    }

    @Test
    public void showMenu() throws JSONException {
        assertResult(OK, "OK", call("showMenu"));
    }

    @Test
    public void warnRestart() throws JSONException {
        MainActivity before = app.get();
        // The call gets no callback; the test passes once the controller holds a new activity and
        // the old one has been destroyed.
        assertTrue(plugin().execute("warnRestart", new JSONArray(), null));
        assertTrue(waitFor(5000, () -> app.get() != before));
        assertTrue(before.isDestroyed());
    }

    @Test
    public void unknownAction() throws JSONException {
        // A false return is how Cordova learns that the action is unknown; it then answers the
        // page with an invalid-action result.
        assertFalse(plugin().execute("openShop", new JSONArray(), null));
    }
}
