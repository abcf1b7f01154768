/*
 * Checks three things: route registration from @DeepLink scanning, how Router picks an activity
 * and its extras, and how Layer matches URLs against patterns segment by segment.
 */
package io.jalvato.routing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;

import io.jalvato.ServerTest;
import io.jalvato.annotation.DeepLinkAnnotator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

public class RouterTest extends ServerTest {

    @Test
    public void scanRegistersEachUrlOfAnnotatedActivities() {
        addHostActivities();
        // Scanning also registers the routes with Router, as the last assertion shows.
        DeepLinkAnnotator.scanAndRegister(app);

        List<String> routes = new ArrayList<>();
        for (Route route : DeepLinkAnnotator.getScannedRoutes()) {
            // A route with no description prints as null.
            routes.add(route.route + " " + route.description + " " + route.cls.getSimpleName());
        }
        // Sorted so the assertion does not depend on scan order.
        Collections.sort(routes);
        assertEquals(Arrays.asList("app://item/{{id}} An item ItemActivity",
                "app://shop/* null UndescribedActivity", "app://undescribed null UndescribedActivity"), routes);
        assertTrue(Router.getInstance().route(app, "app://shop/7"));
    }

    @Test
    public void routeStartsMatchingActivityWithParams() {
        Router router = Router.getInstance();
        router.register("app://item/{{id}}", ItemActivity.class);

        // A URL that no pattern fits returns false and starts nothing.
        assertFalse(router.route(app, "app://other/42"));
        assertNull(shadowOf(app).getNextStartedActivity());

        assertTrue(router.route(app, "app://Item/42/"));
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(ItemActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("42", started.getStringExtra("id"));
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test
    public void layerMatchesSegmentBySegment() {
        Bundle params = new Bundle();
        // The literal info does not match other. The id captured before it is not left in params.
        assertNull(new Layer("app://item/{{id}}/info", "item").match("app://item/7/other", params));
        assertTrue(params.isEmpty());
        // An extra segment fails the match, so the pattern and URL must have the same number of
        // segments.
        assertNull(new Layer("app://item/{{id}}", "item").match("app://item/42/more", params));
        // match returns whatever handler the Layer was given, here the string shop.
        assertEquals("shop", new Layer("app://shop/*", "shop").match("app://shop/any", params));
        // * stands for exactly one segment.
        assertNull(new Layer("app://shop/*", "shop").match("app://shop/any/more", params));
    }
}
