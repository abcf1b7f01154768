/*
 * Builds request parameters as a chainable wrapper around one JSONObject.
 */
package io.jalvato.networking;

import io.jalvato.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class Param {
    private final JSONObject json = new JSONObject();

    /**
     * A Param value is nested as a JSON object.
     */
    public Param put(String key, Object value) {
        try {
            // A nested Param is stored as its JSONObject, so it serializes as an object, e.g.
            // {"app":{"id":7}}. Putting a key again replaces its value.
            json.put(key, value instanceof Param ? ((Param) value).toJson() : value);
        } catch (JSONException e) {
            // A rejected entry is logged and left out, and the chain goes on.
            Logger.e("Failed to put parameter " + key, e);
        }
        return this;
    }

    public JSONObject toJson() {
        return json;
    }
}
