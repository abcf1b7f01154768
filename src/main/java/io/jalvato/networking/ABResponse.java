/*
 * Holds the status and body of one HTTP answer.
 */
package io.jalvato.networking;

public class ABResponse {
    public int status;
    public String body;

    public ABResponse(int status) {
        this(status, null);
    }

    public ABResponse(int status, String body) {
        this.status = status;
        this.body = body;
    }

    public boolean isFailed() {
        // Any status outside 200 to 299 counts as failed, such as 404 or 1000; 204 does not.
        return status < 200 || status >= 300;
    }
}
