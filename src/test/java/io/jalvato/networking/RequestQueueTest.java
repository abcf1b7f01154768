/*
 * Checks the retry queue with ensureRequestMode on. Failed or offline requests go into failQueue
 * and are saved as a JSON array under queue in ab_session, the same preferences file that holds
 * the install flag. A saved array is read back when the queue is created, and reconnecting sends
 * what was kept. Requests that failed more than five times are dropped on retry.
 */
package io.jalvato.networking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import io.jalvato.JalvaTo;
import io.jalvato.ServerTest;

import java.util.Collections;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;

public class RequestQueueTest extends ServerTest {

    @Before
    public void ensureRequests() {
        // Set after reset, which turns it off, because a superclass @Before runs first.
        JalvaTo.ensureRequestMode = true;
    }

    private SharedPreferences prefs() {
        return app.getSharedPreferences("ab_session", Context.MODE_PRIVATE);
    }

    private static ABRequest request(int n) {
        return new ABRequest("POST", ROUTINGS).setParameter(new Param().put("n", n));
    }

    @Test
    public void offlineRequestIsSavedAndSentOnReconnect() throws Exception {
        start(true);
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Kept so the network can be restored after going offline.
        NetworkInfo online = cm.getActiveNetworkInfo();
        // A null active network makes the device read as offline.
        shadowOf(cm).setActiveNetworkInfo(null);
        ABRequest request = request(1);
        RequestQueue.getInstance().execute(request);

        assertTrue(RequestQueue.getInstance().failQueue.contains(request));
        // The request is saved to preferences as well as held in memory.
        assertTrue(prefs().getString("queue", "").contains("\"n\":1"));

        shadowOf(cm).setActiveNetworkInfo(online);
        // The test relies on this connectivity broadcast to prompt the resend.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        waitUntil(() -> server.requests.contains("/mobile/apps/routings {\"n\":1}"));
        // Once sent, the saved list is written back empty.
        assertEquals("[]", prefs().getString("queue", ""));
    }

    @Test
    public void failedResponseIsSaved() throws Exception {
        start(true);
        // JalvaToServer answers 404 to /missing, a failed status, so the request is kept.
        RequestQueue.getInstance().execute(new ABRequest("POST", "https://core.jalvato.io/missing"));

        // Waited for, because the call completes asynchronously.
        waitUntil(() -> prefs().getString("queue", "").contains("/missing"));
    }

    @Test
    public void savedQueueIsLoadedWhenCreated() throws Exception {
        // commit writes at once, so the array is stored before start creates the queue.
        prefs().edit().putString("queue", new JSONArray().put(request(2).toJson()).toString()).commit();
        start(true);

        // reset cleared the singleton, so this queue was built during start and read the stored
        // array.
        assertEquals("{\"n\":2}", RequestQueue.getInstance().failQueue.peek().getParam());
    }

    @Test
    public void retryDropsRequestsFailedMoreThanFiveTimes() throws Exception {
        start(true);
        ABRequest failing = new ABRequest("POST", "https://core.jalvato.io/missing");
        // Each failed call raises the request's fail count by one, leaving it at 6.
        for (int i = 0; i < 6; i++) {
            call(failing);
        }
        RequestQueue queue = RequestQueue.getInstance();
        queue.failQueue.add(failing);
        queue.failQueue.add(request(3));
        // 6 is more than five, so the test expects the failing request to be dropped while n=3 is
        // sent.
        queue.retrySending();

        waitUntil(() -> server.requests.contains("/mobile/apps/routings {\"n\":3}"));
        // Exactly six /missing records mean the retry did not send it a seventh time.
        assertEquals(6, Collections.frequency(server.requests, "/missing {}"));
    }

    @Test
    public void enqueueSendsAfterInstallCheckAndStopLeavesTheRestQueued() throws Exception {
        start(true);
        RequestOperator operator = RequestOperator.getInstance();
        operator.enqueue(request(4));
        waitUntil(() -> server.requests.contains("/mobile/apps/routings {\"n\":4}"));

        // Stopping holds the next two requests in requestQueue until the operator runs again.
        operator.Stop(true);
        RequestQueue queue = RequestQueue.getInstance();
        ABRequest rest = request(6);
        queue.enqueue(request(5));
        queue.enqueue(rest);
        operator.installAndNextRunning(0);

        waitUntil(() -> server.requests.contains("/mobile/apps/routings {\"n\":5}"));
        // The test expects only n=5 to go out on this run, leaving n=6 queued.
        assertTrue(queue.requestQueue.contains(rest));
    }
}
