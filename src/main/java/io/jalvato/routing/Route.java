/*
 * Pairs a deep link URL with its description and the activity class it opens.
 */
package io.jalvato.routing;

public class Route {
    public String route;
    public String description;
    public Class<?> cls;

    /**
     * description must not be null, since isEmpty is called on it.
     */
    public Route(String route, String description, Class<?> cls) {
        this.route = route;
        // An empty description, the @DeepLink default, means none.
        this.description = description.isEmpty() ? null : description;
        this.cls = cls;
    }
}
