package com.zensatra.statistics.sdk.util;

import android.os.Handler;

/**
 * Runs a task repeatedly on one handler's thread.
 */
public class PollingUtil {
    public final Handler handler;

    public PollingUtil(Handler handler) {
        this.handler = handler;
    }

    /**
     * Runs the task every intervalMs on the handler, the first time at once when runNow is set,
     * otherwise after one interval. The next run is scheduled before the task runs, so a task that
     * throws does not stop the polling.
     */
    public void startPolling(final Runnable task, final long intervalMs, boolean runNow) {
        Runnable loop = new Runnable() {
            @Override
            public void run() {
                handler.postDelayed(this, intervalMs);
                task.run();
            }
        };
        if (runNow) {
            handler.post(loop);
        } else {
            handler.postDelayed(loop, intervalMs);
        }
    }
}
