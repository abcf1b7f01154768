/*
 * Queues one POST per scanned route that has a description, with the body {android: {deeplink,
 * description}}. Sending goes through RequestOperator, so it waits for the install step to finish.
 */
package io.jalvato.routing;

import io.jalvato.networking.ABRequest;
import io.jalvato.networking.Param;
import io.jalvato.networking.RequestOperator;

import java.util.List;

public class SmartRouteSender {
    private static final String URL = "https://core.jalvato.io/mobile/apps/routings";

    public static void send(List<Route> routes) {
        for (Route r : routes) {
            if (r.description == null) {
                continue;
            }

            Param param = new Param().put("android",
                new Param().put("deeplink", r.route)
                           .put("description", r.description));

            RequestOperator.getInstance().enqueue(new ABRequest("POST", URL).setParameter(param));
        }
    }
}
