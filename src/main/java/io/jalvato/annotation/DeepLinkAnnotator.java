/*
 * Finds manifest activities that carry @DeepLink. Each of their URLs is registered with the shared
 * Router, and a Route is recorded per URL for later reporting. scanAndRegister fills the static
 * list that getScannedRoutes returns, and calling it again appends again.
 */
package io.jalvato.annotation;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import io.jalvato.Logger;
import io.jalvato.routing.Route;
import io.jalvato.routing.Router;

import java.util.ArrayList;
import java.util.List;

public class DeepLinkAnnotator {
    private static List<Route> scannedRoutes = new ArrayList<>();

    public static void scanAndRegister(Context context) {
        Router router = Router.getInstance();

        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES);
            for (ActivityInfo activityInfo : packageInfo.activities) {
                // Loads the class with initialize set to false, so reading the annotation does not
                // run its static initializers. Any exception ends the whole scan, because the try
                // surrounds the loop.
                Class<?> cls = Class.forName(activityInfo.name, false, context.getClassLoader());
                DeepLink annotation = cls.getAnnotation(DeepLink.class);
                if (annotation == null || annotation.value() == null) continue;

                for (String url : annotation.value()) {
                    router.register(url, cls);
                    scannedRoutes.add(new Route(url, annotation.desc(), cls));
                    Logger.d("Found @DeepLink activity : %s => %s", url, cls.getSimpleName());
                }
            }
        } catch (Exception e) {
            Logger.e("Failed to register an activity.", e);
        }
    }

    public static List<Route> getScannedRoutes() {
        return scannedRoutes;
    }
}
