/*
 * Checks the deferred deep link flow from init. A pending link for this package opens its activity
 * before the route report goes out. An answer with no link opens nothing but still marks the
 * install as fetched.
 */
package io.jalvato;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Before;
import org.junit.Test;

public class DeferredCheckerTest extends ServerTest {

    @Before
    public void addActivities() {
        // Host activities are added before init scans for @DeepLink routes.
        addHostActivities();
    }

    @Test
    public void firstStartOpensPendingLinkThenSendsQueuedRoutes() throws Exception {
        serve(app.getPackageName() + "=app://item/7");
        // With the install not yet fetched, the test expects init to ask for a deferred link
        // first.
        start(false);
        // The flag is set inside the callback, so once it is true the answer has been handled.
        waitUntil(() -> SyncInstallFetched.getInstance().getInstallFetch(app));

        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(ItemActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("7", started.getStringExtra("id"));
        // The route queued by init was held until the install check had asked the server.
        waitUntil(() -> server.requests.size() == 2);
        // The first request recorded is the deferred check, naming this package.
        assertEquals(app.getPackageName(), body(0).getString("package"));
        assertTrue(server.requests.get(1).startsWith("/mobile/apps/routings "));
    }

    @Test
    public void answerWithoutLinkOpensNothing() throws Exception {
        start(false);
        // JalvaToServer answers {} here, a 2xx, so the flag still turns true.
        waitUntil(() -> SyncInstallFetched.getInstance().getInstallFetch(app));

        assertTrue(server.requests.get(0).startsWith("/mobile/apps/deferred "));
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
