/*
 * Repeatedly prints the executor's pool size, core size, active, completed and total task counts
 * and shutdown state to standard output at background thread priority, pausing between reports,
 * for as long as the run flag stays true.
 */
package com.lordalin.conexion;

import java.util.concurrent.ThreadPoolExecutor;

public class SpeedTestWork implements Runnable {
        private ThreadPoolExecutor executor = null;
        private int seconds;
        private boolean run;

        public void shutdown() {
            // The loop only sees this between passes, so it stops after the current sleep ends.
            this.run = false;
        }

        @Override
        public void run() {
        	android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
            while (run) {
                System.out.println(String.format("[monitor] [%d/%d] Active: %d, Completed: %d, Task: %d, isShutdown: %s, isTerminated: %s",
                    this.executor.getPoolSize(),
                    this.executor.getCorePoolSize(),
                    this.executor.getActiveCount(),
                    this.executor.getCompletedTaskCount(),
                    this.executor.getTaskCount(),
                    this.executor.isShutdown(),
                    this.executor.isTerminated()));
                try {
                    // Seconds become milliseconds, e.g. 5 gives 5000; an interrupt is just printed
                    // and the loop continues.
                    Thread.sleep(seconds * 1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }
