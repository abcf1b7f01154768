/*
 * Gives each test a fresh local HTTP server, fresh SDK singletons, and helpers. The helpers start
 * the SDK, wait on asynchronous work and read what the server received. Robolectric runs the main
 * looper only when told to, so waitUntil idles it while polling; otherwise callbacks posted to the
 * main thread would never run. start runs init after setting whether the install counts as
 * fetched.
 */
package io.jalvato;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.os.Looper;

import io.jalvato.annotation.DeepLink;
import io.jalvato.annotation.DeepLinkAnnotator;
import io.jalvato.networking.ABRequest;
import io.jalvato.networking.ABResponse;
import io.jalvato.networking.RequestOperator;
import io.jalvato.networking.RequestQueue;
import io.jalvato.routing.Router;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.JalvaToServer;

/**
 * Runs each test against a fresh stand-in server and fresh SDK singletons, which otherwise outlive a test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTest {
    /**
     * Passed to both init and JalvaToServer, so the Authorization header matches and the server
     * records the requests.
     */
    protected static final String TOKEN = "test-token";
    protected static final String ROUTINGS = "https://core.jalvato.io/mobile/apps/routings";

    /**
     * Described, so it is reported to the server as well as registered.
     */
    @DeepLink(value = "app://item/{{id}}", desc = "An item")
    public static class ItemActivity extends Activity {
    }

    /**
     * Two URLs with no description, so both are registered and neither is reported.
     */
    @DeepLink({"app://shop/*", "app://undescribed"})
    public static class UndescribedActivity extends Activity {
    }

    public static class PlainActivity extends Activity {
    }

    protected final Application app = RuntimeEnvironment.getApplication();
    protected JalvaToServer server;

    @Before
    public void reset() throws Exception {
        // Nulling each static instance field makes the next getInstance build a new object. This
        // drops routes and queued requests left by earlier tests.
        for (Class<?> cls : new Class<?>[] {RequestQueue.class, RequestOperator.class, Router.class}) {
            Field instance = cls.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        // The scanned-route list is not among the singletons reset above, so it is emptied here.
        DeepLinkAnnotator.getScannedRoutes().clear();
        // Turned back off because RequestQueueTest turns it on.
        JalvaTo.ensureRequestMode = false;
        serve();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Restarts the stand-in server with the given PACKAGE=DEEPLINK pairs pending. */
    protected void serve(String... links) throws Exception {
        if (server != null) server.stop();
        // Port 0 lets the system pick a free port, which getPort reads back.
        server = new JalvaToServer(0, TOKEN, links);
        JalvaTo.serverUrl = "http://127.0.0.1:" + server.getPort();
    }

    /** Makes the test activities part of the host app, as its manifest would. */
    protected void addHostActivities() {
        for (Class<?> cls : new Class<?>[] {ItemActivity.class, UndescribedActivity.class, PlainActivity.class}) {
            shadowOf(app.getPackageManager()).addActivityIfNotPresent(new ComponentName(app, cls));
        }
    }

    protected void start(boolean installFetched) {
        // Set before init, so the install counts as fetched or not from init's first step.
        SyncInstallFetched.getInstance().setInstallFetch(app, installFetched);
        JalvaTo.init(app, TOKEN);
    }

    protected static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        // Runs up to 500 rounds of 10 ms, about five seconds. Each round runs whatever the main
        // looper has pending.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // Checked once more, so a timeout fails the test instead of returning quietly.
        assertTrue(condition.getAsBoolean());
    }

    protected static ABResponse call(ABRequest request) throws InterruptedException {
        // A one-element array, because the anonymous callback can only write into the contents of
        // a final variable.
        final ABResponse[] got = new ABResponse[1];
        request.callAsync(new ABRequest.Callback() {
            @Override
            public void done(ABRequest request, ABResponse response) {
                got[0] = response;
            }
        });
        waitUntil(() -> got[0] != null);
        return got[0];
    }

    /** The JSON body of the server's index-th request. */
    protected JSONObject body(int index) throws Exception {
        String request = server.requests.get(index);
        // Each record is PATH BODY and paths hold no space, so the JSON starts after the first
        // space; /flush {} gives {}.
        return new JSONObject(request.substring(request.indexOf(' ') + 1));
    }
}
