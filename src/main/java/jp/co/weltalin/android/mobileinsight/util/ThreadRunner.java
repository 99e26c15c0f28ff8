/*
 * execute, runInBackground and runAsync all hand tasks to one cached pool. post and
 * runOnMainThread queue tasks on the main looper, and isMainThread tells which side the caller is
 * on.
 */
package jp.co.weltalin.android.mobileinsight.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Background work runs on a shared pool of worker threads; main-thread work is posted to the main
 * looper.
 */
public class ThreadRunner {
    /**
     * A cached pool makes a new thread whenever none is idle, so many tasks at once mean many
     * threads; nothing here shuts it down.
     */
    private static final ExecutorService background = Executors.newCachedThreadPool();

    public static void execute(Runnable task) {
        background.execute(task);
    }

    public static void runInBackground(Runnable task) {
        background.execute(task);
    }

    public static void runAsync(Runnable task) {
        background.execute(task);
    }

    public static void post(Runnable task) {
        // The task is always queued, so even a call made on the main thread runs the task later,
        // not inline.
        new Handler(Looper.getMainLooper()).post(task);
    }

    public static void runOnMainThread(Runnable task) {
        post(task);
    }

    public static boolean isMainThread(Context context) {
        return context.getMainLooper().getThread() == Thread.currentThread();
    }
}
