package io.jalvato;

import android.content.Context;

import io.jalvato.networking.ABRequest;
import io.jalvato.networking.ABResponse;
import io.jalvato.networking.Param;
import io.jalvato.routing.Router;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks the server once per install for a deep link that was opened before the app was installed.
 */
public class DeferredChecker {
    private static final String URL = "https://core.jalvato.io/mobile/apps/deferred";

    public static void check(final Context context) {
        Param param = new Param().put("package", context.getPackageName());
        new ABRequest("POST", URL).setParameter(param).callAsync(new ABRequest.Callback() {
            @Override
            public void done(ABRequest request, ABResponse response) {
                // A failed answer returns before the flag is set, so getInstallFetch still reads
                // false afterwards.
                if (response.isFailed()) return;

                // This is set before parsing, so a 2xx body that is not JSON, or has no deeplink,
                // still counts as fetched.
                SyncInstallFetched.getInstance().setInstallFetch(context, true);
                try {
                    JSONObject body = new JSONObject(response.body);
                    if (body.has("deeplink")) {
                        Router.getInstance().route(context, body.getString("deeplink"));
                    }
                } catch (JSONException e) {
                    Logger.e("Failed to read the deferred deep link.", e);
                }
            }
        });
    }
}
