/*
 * Keeps an ordered list of URL patterns, each with the activity it opens, and starts the first one
 * that matches. register appends, so when two patterns fit a URL, the one registered first wins.
 */
package io.jalvato.routing;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

public class Router {
    private static Router instance = null;
    private final List<Layer> layers = new ArrayList<Layer>();

    public static Router getInstance() {
        if (instance==null) {
            instance = new Router();
        }
        return instance;
    }

    public void register(String url, Class<?> cls) {
        layers.add(new Layer(url, cls));
    }

    /**
     * Starts the activity of the first registered URL that matches, with the captured params as extras.
     */
    public boolean route(Context context, String uri) {
        Bundle params = new Bundle();
        for (Layer layer : layers) {
            Object handler = layer.match(uri, params);
            if (handler != null) {
                Intent intent = new Intent(context, (Class<?>) handler);
                intent.putExtras(params);
                // NEW_TASK lets the start succeed from a non-activity context, such as the
                // application context that init keeps.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
                return true;
            }
        }
        // When no pattern matches, nothing is started and the result is false.
        return false;
    }
}
