/*
 * Runnable that first initializes UserAgent with the stored context and only then hands the
 * wrapped task to ThreadRunner, so the task is queued after user-agent setup has finished.
 */
package jp.co.weltalin.android.mobileinsight.eventpost;

import android.content.Context;

import jp.co.weltalin.android.mobileinsight.util.ThreadRunner;
import jp.co.weltalin.android.mobileinsight.util.UserAgent;

public final class ContextTask implements Runnable {

    private Context context;
    private Runnable task;

    public ContextTask(Context context, Runnable task) {
        this.context = context;
        this.task = task;
    }

    @Override
    public void run() {
        UserAgent.initialize(context);
        ThreadRunner.execute(task);
    }
}
