/*
 * Checks that init reports only described routes, sends no deferred request once the install is
 * fetched, and still registers every URL with Router.
 */
package io.jalvato;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import io.jalvato.networking.ABRequest;
import io.jalvato.networking.RequestOperator;
import io.jalvato.routing.Router;

import org.json.JSONObject;
import org.junit.Test;

public class JalvaToTest extends ServerTest {

    @Test
    public void initReportsDescribedRoutesAndRegistersAll() throws Exception {
        addHostActivities();
        start(true);
        // Sent after the routes, so once it arrives nothing else is on its way.
        RequestOperator.getInstance().enqueue(new ABRequest("POST", "https://core.jalvato.io/flush"));
        // JalvaToServer records /flush before answering 404, because the token matches.
        waitUntil(() -> server.requests.contains("/flush {}"));

        // Only the described route, with the token, and no deferred check on a later start.
        assertEquals(2, server.requests.size());
        assertTrue(server.requests.get(0).startsWith("/mobile/apps/routings "));
        // Routes are reported under an android object that holds the deeplink and its description.
        JSONObject android = body(0).getJSONObject("android");
        assertEquals("app://item/{{id}}", android.getString("deeplink"));
        assertEquals("An item", android.getString("description"));
        assertTrue(Router.getInstance().route(app, "app://item/7"));
        // This URL is not reported, but it is still routable.
        assertTrue(Router.getInstance().route(app, "app://undescribed"));
    }
}
