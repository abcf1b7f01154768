/*
 * Sends requests when the device has a connection and otherwise keeps them in a fail queue, stored
 * as JSON in shared preferences under queue. Failed responses return through responseCallback into
 * the same fail queue. That queue is resent on the next online execute, or when the connectivity
 * receiver sees a reconnect. Loading stored entries and retrying both require ensureRequestMode.
 * requestQueue itself is drained by RequestOperator.
 */
package io.jalvato.networking;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import io.jalvato.JalvaTo;
import io.jalvato.Logger;

import java.util.Queue;
import java.util.concurrent.LinkedBlockingQueue;

import org.json.JSONArray;

public class RequestQueue {
    private static final IntentFilter RECONNECT_INTENT = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
    private static RequestQueue instance = null;
    private Context context;
    private SharedPreferences prefs;
    public static RequestQueue getInstance() {
        if (instance==null) {
            instance = new RequestQueue();
        }
        return instance;
    }

    /**
     * Requests not yet dispatched. Other classes add to and poll it directly and lock on it while
     * draining.
     */
    public Queue<ABRequest> requestQueue = new LinkedBlockingQueue<ABRequest>();
    /**
     * Requests that were made offline or got a failed response. Each add rewrites the copy in
     * prefs.
     */
    public Queue<ABRequest> failQueue = new LinkedBlockingQueue<ABRequest>();
    private ConnectivityManager cm;
    private boolean stoping = false;
    private boolean isStoped = false;
    private final Object syncStop = new Object();

    public void Stop(boolean value) {
        synchronized (syncStop) {
            stoping = value;
        }
    }

    private RequestQueue() {
        context = JalvaTo.getContext();
        prefs = context.getSharedPreferences("ab_session", Context.MODE_PRIVATE);
        cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        loadOfflineQueue();
    }

    public void execute(ABRequest request) {
        if (isNetworkConnected()) {
            request.callAsync(responseCallback);

            if (!failQueue.isEmpty()) {
                retrySending();
            }
        } else {
            addToFailQueue(request);
            // The receiver unregisters itself on the first broadcast that finds a connection.
            context.registerReceiver(reconnectReceiver, RECONNECT_INTENT);
            Logger.d("Internet is not connected - pending request. [waitingQueueLength=%d]", failQueue.size());
        }
    }

    private void loadOfflineQueue() {
        if (!JalvaTo.ensureRequestMode) return;

        try {
            JSONArray jsonQueue = new JSONArray(prefs.getString("queue", "[]"));

            int length = jsonQueue.length();
            for (int i = 0; i < length; i++) {
                // Restored requests start with failCount 0, since the count is not stored.
                failQueue.add(ABRequest.fromJson(jsonQueue.get(i).toString()));
            }
        } catch (Exception e) {
            Logger.e("Failed to load offline request queue", e);
        }
    }

    void retrySending() {
        if (!JalvaTo.ensureRequestMode) return;

        ABRequest request;
        while ((request = failQueue.poll()) != null) {
            // Requests with more than five failures, i.e. six or more, are polled but not resent,
            // so they drop out of the queue and out of the next save.
            if (request.getFailCount() > 5) continue;
            request.callAsync(responseCallback);
        }

        // The queue was just emptied; responseCallback adds failures back and saves them again.
        saveQueueToOffline();

        Logger.d("Retry sending all request");
    }

    public void enqueue(ABRequest request) {
        requestQueue.add(request);
    }

    private void addToFailQueue(ABRequest request) {
        failQueue.add(request);
        saveQueueToOffline();
    }

    private void saveQueueToOffline() {
        JSONArray jsonQueue = new JSONArray();
        for (ABRequest req : failQueue) {
            jsonQueue.put(req.toJson());
        }
        // apply writes in the background, and the whole queue replaces the stored value each time.
        prefs.edit().putString("queue", jsonQueue.toString()).apply();
    }

    private boolean isNetworkConnected() {
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();

        return activeNetwork != null && activeNetwork.isConnectedOrConnecting();
    }

    private final ABRequest.Callback responseCallback = new ABRequest.Callback() {
        @Override
        public void done(ABRequest request, ABResponse response) {
            if (response.isFailed()) {
                addToFailQueue(request);
            }
        }
    };

    private final BroadcastReceiver reconnectReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context c, Intent intent) {
            if (isNetworkConnected()) {
                Logger.d("Internet reconnected!");
                retrySending();

                context.unregisterReceiver(this);
            }
        }
    };
}
