/*
 * Checks ABRequest against the local server. A nested Param arrives as a JSON object, and a
 * refused token is reported as status 1000 with one failure counted. toJson and fromJson keep the
 * method, URL and parameters.
 */
package io.jalvato.networking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import io.jalvato.JalvaTo;
import io.jalvato.ServerTest;
import io.jalvato.SyncInstallFetched;

import org.json.JSONException;
import org.junit.Test;

public class ABRequestTest extends ServerTest {

    @Test
    public void postSendsNestedParamAsJson() throws Exception {
        // No host activities are added and the install is fetched, so the test expects this
        // request to be the first the server records.
        start(true);
        ABResponse response = call(new ABRequest("POST", ROUTINGS)
                .setParameter(new Param().put("app", new Param().put("id", 7))));

        assertEquals(200, response.status);
        // JalvaToServer answers a POST to routings with 200 and {}.
        assertEquals("{}", response.body);
        assertEquals(7, body(0).getJSONObject("app").getInt("id"));
    }

    @Test
    public void wrongTokenFailsWithStatus1000() throws Exception {
        SyncInstallFetched.getInstance().setInstallFetch(app, true);
        // JalvaToServer answers 401 to this token, but the callback is expected to see 1000
        // instead.
        JalvaTo.init(app, "wrong-token");
        ABRequest request = new ABRequest("POST", ROUTINGS);

        assertEquals(1000, call(request).status);
        // One failed call raises the fail count to 1.
        assertEquals(1, request.getFailCount());
    }

    @Test
    public void jsonRoundTripNeedsParam() throws Exception {
        ABRequest request = new ABRequest("PUT", ROUTINGS).setParameter(new Param().put("k", "v"));
        ABRequest copy = ABRequest.fromJson(request.toJson().toString());

        assertEquals("PUT", copy.getMethod());
        assertEquals(ROUTINGS, copy.getUrl());
        assertEquals("{\"k\":\"v\"}", copy.getParam());
        // A saved request with no param key cannot be read back.
        assertThrows(JSONException.class, () -> ABRequest.fromJson("{\"method\":\"GET\",\"url\":\"u\"}"));
    }
}
