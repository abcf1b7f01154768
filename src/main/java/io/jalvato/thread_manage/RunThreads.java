/*
 * Posts a runnable to the main looper and blocks the calling thread until the main thread has run
 * it. A second posted task sets a flag on a shared monitor and notifies the waiter. Interrupts
 * during the wait are recorded and restored afterwards.
 */
package io.jalvato.thread_manage;

import android.os.Handler;
import android.os.Looper;

/**
 * 메인스레드와 sync를 맞춰주는 함수
 */
public class RunThreads {

    private static class MainRunMonitor {
        private boolean mRunComplete = false;
    }

    public static void runThreadOnNextMainRunloop(Runnable runnable) {
        final MainRunMonitor lock = new MainRunMonitor();

        Handler mainHandler = new Handler(Looper.getMainLooper());

        mainHandler.post(runnable);
        // The main looper runs posts in order, so this marker runs only after the runnable
        // returns.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                synchronized (lock) {
                    lock.mRunComplete = true;
                    lock.notify();
                }
            }
        });

        boolean interrupted = false;
        try {
            synchronized (lock) {
                // Checking the flag handles spurious wakeups and a notify that happens before wait
                // starts.
                while (!lock.mRunComplete) {
                    try {
                        lock.wait();
                    } catch (InterruptedException e) {
                        // Keep waiting anyway; the interrupt status is restored in finally.
                        interrupted = true;
                    }
                }
            }
        } finally {
            if (interrupted) {
                Thread.currentThread().interrupt();
            }
        }
    }
}
