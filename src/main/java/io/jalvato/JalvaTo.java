/*
 * Holds the SDK's global settings and starts it. init keeps the context and token, registers
 * @DeepLink routes, reports them to the server and starts the request operator. init must run
 * before any request, because ABHttpClient reads the token and serverUrl on every call.
 */
package io.jalvato;

import android.content.Context;

import io.jalvato.annotation.DeepLinkAnnotator;
import io.jalvato.networking.RequestOperator;
import io.jalvato.routing.SmartRouteSender;

public class JalvaTo {
    /** When true, failed and offline requests are kept and sent again. */
    public static boolean ensureRequestMode = false;
    /** Replaces "https://core.jalvato.io" in every request URL, e.g. "http://127.0.0.1:8080". */
    public static String serverUrl = "https://core.jalvato.io";

    private static Context context;
    private static String appToken;

    public static void init(Context context, String appToken) {
        // The application context is kept rather than the caller's, so the static field does not
        // keep an activity alive.
        JalvaTo.context = context.getApplicationContext();
        JalvaTo.appToken = appToken;

        DeepLinkAnnotator.scanAndRegister(JalvaTo.context);
        SmartRouteSender.send(DeepLinkAnnotator.getScannedRoutes());
        RequestOperator.getInstance().installAndNextRunning(3000);
    }

    public static Context getContext() {
        return context;
    }

    public static String getAppToken() {
        return appToken;
    }
}
