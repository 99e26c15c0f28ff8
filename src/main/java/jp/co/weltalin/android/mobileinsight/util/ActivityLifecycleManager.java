package jp.co.weltalin.android.mobileinsight.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.os.Bundle;

import jp.co.weltalin.android.mobileinsight.core.SdkContext;

/**
 * Reports the app coming to the foreground (its first started activity) and going to the
 * background (its last activity stopped).
 */
public class ActivityLifecycleManager {

    public interface ActivityLifecycleListener {
        void onResume();

        void onPause();
    }

    /**
     * Registration runs after init, off the main thread; when the app is already in the
     * foreground by then, that is reported at once.
     */
    public static void register(ActivityLifecycleListener listener) {
        Application application = SdkContext.getInstance().getApplication();
        Callbacks callbacks = new Callbacks(listener);
        application.registerActivityLifecycleCallbacks(callbacks);

        ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo();
        ActivityManager.getMyMemoryState(info);
        if (info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
            callbacks.enterForeground();
        }
    }

    private static class Callbacks implements Application.ActivityLifecycleCallbacks {
        private final ActivityLifecycleListener listener;
        private int started;
        private boolean foreground;

        Callbacks(ActivityLifecycleListener listener) {
            this.listener = listener;
        }

        synchronized void enterForeground() {
            if (!foreground) {
                foreground = true;
                listener.onResume();
            }
        }

        @Override
        public synchronized void onActivityStarted(Activity activity) {
            started++;
            enterForeground();
        }

        @Override
        public synchronized void onActivityStopped(Activity activity) {
            if (started > 0) {
                started--;
            }
            if (started == 0 && foreground && !activity.isChangingConfigurations()) {
                foreground = false;
                listener.onPause();
            }
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }
    }
}
