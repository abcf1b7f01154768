/*
 * Holds one HTTP call as a method, a URL and JSON parameters. It runs off the main thread through
 * a shared static client and reports to a Callback on the main thread. fromJson and toJson
 * round-trip method, url and param so queued requests can be stored as text. failCount lives only
 * in memory.
 */
package io.jalvato.networking;

import android.os.AsyncTask;
import android.util.Log;

import io.jalvato.Logger;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class ABRequest {
    static ABHttpClient httpClient = new ABHttpClient();

    protected String method;
    protected String url;
    protected JSONObject param;
    /**
     * Failed attempts for this instance. RequestQueue reads it to stop retrying, and toJson does
     * not write it.
     */
    private int failCount;

    public static ABRequest fromJson(String json) throws JSONException {
        JSONObject jsonObject = new JSONObject(json);
        ABRequest request = new ABRequest(jsonObject.getString("method"), jsonObject.getString("url"));
        // getJSONObject throws when param is missing, so stored entries need all three keys.
        request.param = jsonObject.getJSONObject("param");

        return request;
    }

    public ABRequest(String method, String url) {
        this.method = method;
        this.url = url;
        this.param = new JSONObject();
    }

    public void callAsync(final Callback callback) {
        new AsyncTask<ABRequest, Void, ABResponse>() {

            @Override
            protected ABResponse doInBackground(ABRequest... params) {
                ABRequest self = params[0];

                Logger.d("Request    => %s %s", self.getUrl(), self.param);

                try {
                    ABResponse response = ABRequest.httpClient.call(self);
                    Logger.d("└ Response => HTTP %d, %s", response.status, response.body);

                    // 401 and 500 become exceptions, so they are logged and answered with the 1000
                    // response below. Other failed statuses are returned as received. Each counts
                    // once here, and the catch adds nothing more because these are not
                    // IOException.
                    if (response.isFailed()) {
                        failCount += 1;
                        if (response.status == 401) {
                            throw new Exception("Unauthorized Error. Please reissue the app token in Dashboard.");
                        }
                        else if (response.status == 500) {
                            throw new Exception("Internal Server Error. Retrying in minutes.");
                        }
                    }

                    return response;
                } catch (Exception e) {
                    // The call itself failed, e.g. no server; failed statuses were counted above.
                    if (e instanceof IOException) failCount += 1;
                    Logger.e("Request failed - " + self.param.toString(), e);
                    Log.e("JalvaTo", e.getMessage(), e);
                    // Any exception yields status 1000 instead of a server status, e.g. a 401
                    // reaches the callback as 1000.
                    return new ABResponse(1000);
                }
            }

            @Override
            protected void onPostExecute(ABResponse response) {
                // Runs on the main thread after doInBackground. The callback gets this same
                // instance, so it sees the updated failCount.
                callback.done(ABRequest.this, response);
            }
        }.execute(this);
    }

    public ABRequest setParameter(Param param) {
        this.param = param.toJson();
        return this;
    }

    public String getMethod() {
        return method;
    }

    public String getUrl() {
        return url;
    }

    public String getParam() {
        return param.toString();
    }

    public int getFailCount() {
        return failCount;
    }

    public JSONObject toJson() {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("method", method);
            jsonObject.put("url", url);
            jsonObject.put("param", param);

            return jsonObject;
        } catch (Exception e) {
            return new JSONObject();
        }
    }

    public String toString() {
        return param.toString();
    }

    public interface Callback {
        public void done(ABRequest request, ABResponse response);
    }
}
