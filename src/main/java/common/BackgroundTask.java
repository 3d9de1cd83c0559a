/*
 * Base for one-off jobs. execute() calls onPreExecute() synchronously, runs doInBackground() on a
 * new thread, then posts onPostExecute() to the main looper.
 */
package common;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs doInBackground() on a thread of its own, between onPreExecute() on the calling thread and
 * onPostExecute() on the main thread. A cancelled task skips onPostExecute().
 */
public abstract class BackgroundTask {
    /**
     * volatile, so a cancel() from any thread is seen by the main-thread check.
     */
    private volatile boolean cancelled;

    public abstract void doInBackground();

    public void onPreExecute() {
    }

    public void onPostExecute() {
    }

    public void execute() {
        onPreExecute();
        Handler mainHandler = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            doInBackground();
            mainHandler.post(() -> {
                // Checked only when the post runs: cancel() never stops doInBackground(), it only
                // skips the result.
                if (!cancelled) onPostExecute();
            });
        }).start();
    }

    public void cancel() {
        cancelled = true;
    }

    public boolean isCancelled() {
        return cancelled;
    }
}
