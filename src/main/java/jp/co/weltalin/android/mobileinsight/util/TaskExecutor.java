/*
 * Runs submitted Runnables on a single low-priority background thread named MobileInsight, which
 * exits after ten idle seconds and is recreated on the next submission. Failures are logged in
 * three places: SafeRunnable around each worker, an uncaught-exception handler on the thread, and
 * LoggingExecutor.afterExecute, which reads each finished Future so that exceptions captured by
 * submit are not lost. A rejected task is only logged as a warning.
 */
package jp.co.weltalin.android.mobileinsight.util;

import java.util.concurrent.CancellationException;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class TaskExecutor {
    private ScheduledThreadPoolExecutor executor;
    /**
     * One core thread, so submitted tasks run one at a time.
     */
    private static int poolSize = 1;
    private static long keepAliveSeconds = 10;

    public TaskExecutor() {
        executor = new LoggingExecutor(poolSize,
                new ThreadFactory() {
                    @Override
                    public Thread newThread(Runnable runnable) {
                        // The Runnable passed here is the pool's worker loop, not a single task,
                        // so SafeRunnable catches whatever escapes that loop.
                        Thread thread = Executors.defaultThreadFactory().newThread(new SafeRunnable(runnable));
                        thread.setPriority(Thread.MIN_PRIORITY);
                        thread.setName("MobileInsight");
                        thread.setUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
                            @Override
                            public void uncaughtException(Thread thread, Throwable ex) {
                                Logger.verbose("Exception on worker thread", ex);
                            }
                        });
                        return thread;
                    }
                },
                new RejectedExecutionHandler() {
                    @Override
                    public void rejectedExecution(Runnable r, ThreadPoolExecutor executor) {
                        Logger.warn("Runnable rejected");
                    }
                });
        // The keep-alive must be positive before allowCoreThreadTimeOut(true), which throws
        // IllegalArgumentException otherwise. Together these settings let the only core thread die
        // when idle.
        executor.setKeepAliveTime(keepAliveSeconds, TimeUnit.SECONDS);
        executor.allowCoreThreadTimeOut(true);
    }

    /**
     * submit wraps the task in a Future, so an exception the task throws is stored in the Future
     * instead of being thrown on the worker.
     */
    public Future<?> execute(Runnable task) {
        return executor.submit(task);
    }

    // Runs the task and logs anything it throws instead of letting it escape
    private class SafeRunnable implements Runnable {
        private Runnable task;

        public SafeRunnable(Runnable task) {
            this.task = task;
        }

        @Override
        public void run() {
            try {
                task.run();
            } catch (Throwable t) {
                Logger.debug("Runnable error", t);
            }
        }
    }

    private static class LoggingExecutor extends ScheduledThreadPoolExecutor {

        public LoggingExecutor(int poolSize,
                               ThreadFactory threadFactory,
                               RejectedExecutionHandler handler) {
            super(poolSize, threadFactory, handler);
        }

        @Override
        protected void afterExecute(Runnable r, Throwable t) {
            super.afterExecute(r, t);
            // t is null for submitted tasks because their Future holds the exception. get() on the
            // finished Future returns at once and rethrows that exception wrapped in
            // ExecutionException, which the generic catch logs.
            if (t == null && r instanceof Future<?>) {
                try {
                    ((Future<?>) r).get();
                } catch (CancellationException e) {
                    Logger.verbose("Thread cancelled.", e);
                } catch (InterruptedException e) {
                    Logger.verbose("Thread interrupted.", e);
                } catch (Exception e) {
                    Logger.warn("Error occurred in Thread.", e);
                }
            }
        }
    }
}
