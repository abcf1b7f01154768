/*
 * Checks that runThreadOnNextMainRunloop runs its Runnable on the main looper and blocks the
 * calling thread until it has run.
 */
package io.jalvato.thread_manage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import io.jalvato.ServerTest;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;

public class RunThreadsTest extends ServerTest {

    @Test
    public void returnsOnlyAfterRunnableRanOnMainLooper() throws Exception {
        // A copy-on-write list, because both the worker and main threads add to it.
        final List<String> events = new CopyOnWriteArrayList<>();
        Thread worker = new Thread(new Runnable() {
            @Override
            public void run() {
                RunThreads.runThreadOnNextMainRunloop(new Runnable() {
                    @Override
                    public void run() {
                        events.add(Looper.myLooper() == Looper.getMainLooper() ? "main" : "other");
                    }
                });
                events.add("returned");
            }
        });
        worker.start();
        // The main looper turns busy once the worker has posted its Runnable. Robolectric does not
        // run that Runnable until the looper is idled.
        while (shadowOf(Looper.getMainLooper()).isIdle()) {
            Thread.sleep(10);
        }
        worker.join(100);
        // The worker is still blocked after 100 ms, because nothing has run the posted Runnable
        // yet.
        assertTrue(worker.isAlive());

        // waitUntil idles the main looper, so the Runnable runs and the worker returns.
        waitUntil(() -> !worker.isAlive());
        assertEquals(Arrays.asList("main", "returned"), events);
    }
}
