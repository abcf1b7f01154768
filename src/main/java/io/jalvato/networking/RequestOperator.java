/*
 * Drains RequestQueue's pending requests on background threads, holding them back until the
 * install step ends. installAndNextRunning has to run first: it waits for the install referrer,
 * then flushes what was queued. After that, each enqueue starts a new drain thread. Every drain
 * locks requestQueue, so only one empties it at a time, and Stop(true) ends a drain after the
 * request in hand.
 */
package io.jalvato.networking;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.SystemClock;

import io.jalvato.JalvaTo;
import io.jalvato.DeferredChecker;
import io.jalvato.Logger;
import io.jalvato.SyncInstallFetched;

public class RequestOperator {
    RequestQueue rq = RequestQueue.getInstance();
    private boolean isInstallFinished = false;
    private boolean stoping = false;
    private boolean isStoped = false;
    private final Object syncStop = new Object();
    private static RequestOperator instance=null;
    private Context context = JalvaTo.getContext();
    private SharedPreferences prefs = context.getSharedPreferences("ab_session", Context.MODE_PRIVATE);

    public static RequestOperator getInstance() {
        if (instance==null) {
            instance = new RequestOperator();
        }
        return instance;
    }

    private RequestOperator(){
    }

    /**
     * Only sets the flag. A running drain checks it after each dispatched request, and run()
     * clears it when it starts.
     */
    public void Stop(boolean value) {
        synchronized (syncStop) {
            stoping = value;
        }
    }

    public void installAndNextRunning(final int mWaitReferrerCheck){
        new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    int mCount = 0;
                    boolean isReferrerFinished;
                    // Polls every 100 ms until the referrer fetch is done or the wait is used up,
                    // e.g. 3000 gives at most 30 sleeps before going on.
                    while(true){
                        isReferrerFinished = SyncInstallFetched.getInstance().getInstallFetch(context);
                        if(mCount >= mWaitReferrerCheck || isReferrerFinished){
                            break;
                        }
                        mCount = mCount + 100;
                        SystemClock.sleep(100l);
                    }

                    // Set before draining, so requests enqueued from now on start their own drain
                    // thread, which waits on the same lock.
                    isInstallFinished = true;
                    isReferrerFinished = SyncInstallFetched.getInstance().getInstallFetch(context);
                    // The referrer is still missing after the wait, so the deferred check runs
                    // instead.
                    if(!isReferrerFinished)
                        DeferredChecker.check(context);

                    ABRequest next;
                    synchronized (rq.requestQueue) {
                        while ((next = rq.requestQueue.poll()) != null) {
                            // execute only dispatches the request or parks it offline. The lock is
                            // held while requests are handed off, not while they complete.
                            rq.execute(next);
                            if (stoping) {
                                isStoped = true;
                                break;
                            }
                        } // while
                    } // sync
                } catch (Exception e) {
                    Logger.d("[QUEUE STOPPED]Queue Stopped with Exception " + e.getMessage());
                }
            }
        }).start(); // thread
        // end func
    }


    public void enqueue(final ABRequest mRequest){
        if(mRequest != null) {
            rq.requestQueue.add(mRequest);
            // Before install finishes, requests wait in the queue for installAndNextRunning to
            // flush them.
            if (isInstallFinished) {
                run();
            } // (if)installFetch
        } // (if)Null Check
        //end func
    }

    private void run(){
        new Thread(new Runnable() {
            @Override
            public void run() {
                synchronized (rq.requestQueue) {
                    try {
                        ABRequest next;
                        stoping = false;
                        isStoped = false;
                        while ((next = rq.requestQueue.poll()) != null) {
                            rq.execute(next);
                            if (stoping) {
                                isStoped = true;
                                break;
                            }
                        } // while
                    } catch (Exception e) {
                        Logger.d("[QUEUE STOPPED]Queue Stopped with Exception " + e.getMessage());
                    }
                } // sync
            }
        }).start();
    }
}
