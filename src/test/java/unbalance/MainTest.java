package unbalance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.WindowManager;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowKeyguardManager;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import stubserver.StandInServer;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "land")
public class MainTest {
    /**
     * Each test gets its own controller, built but not yet created.
     */
    private final ActivityController<Main> controller = Robolectric.buildActivity(Main.class);

    @BeforeClass
    public static void startServer() {
        StandInServer.start();
    }

    @Test
    public void pauseResumeAndFinishReachTheEngine() throws Exception {
        Main main = controller.setup().get();
        awaitEngine(main);
        assertFalse(App.suspended);
        int gcCount = App.gcCount;
        // Pausing is expected to suspend the engine and call its collection once, without stopping
        // it.
        controller.pause();
        awaitEngine(main);
        assertTrue(App.suspended);
        assertEquals(gcCount + 1, App.gcCount);
        assertFalse(App.stopped);
        controller.resume();
        awaitEngine(main);
        assertFalse(App.suspended);
        // Only a pause after finish() is expected to count as a stop.
        main.finish();
        controller.pause();
        awaitEngine(main);
        assertTrue(App.stopped);
    }

    @Test
    public void aLockedScreenWaitsForTheUnlockBroadcast() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        ShadowKeyguardManager keyguard = shadowOf(context.getSystemService(KeyguardManager.class));
        keyguard.setinRestrictedInputMode(true);
        // Preset to true so the check after setup proves that start-up under a locked screen
        // leaves the engine suspended.
        App.suspended = true;
        Main main = controller.setup().get();
        awaitEngine(main);
        assertTrue(App.suspended);
        keyguard.setinRestrictedInputMode(false);
        main.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
        // The receiver runs on the main looper, so it has to be idled before the engine sees the
        // resume.
        shadowOf(Looper.getMainLooper()).idle();
        awaitEngine(main);
        assertFalse(App.suspended);
    }

    @Test
    public void orientationReachesTheEngineWithTheFullscreenFlag() throws Exception {
        Main main = controller.setup().get();
        awaitEngine(main);
        assertEquals(1, App.direction);
        assertTrue(isFullscreen(main));
        RuntimeEnvironment.setQualifiers("port");
        // Rebuilds the configuration after the qualifier switch, so the activity sees portrait.
        // The engine is then expected to get direction 0, directionInit cleared, and the
        // fullscreen flag dropped.
        controller.configurationChange(new Configuration(main.getResources().getConfiguration()));
        awaitEngine(main);
        assertEquals(Configuration.ORIENTATION_PORTRAIT, main.getResources().getConfiguration().orientation);
        assertEquals(0, App.direction);
        assertFalse(App.directionInit);
        assertFalse(isFullscreen(main));
    }

    @Test
    public void touchesAndTheMenuAndBackKeysReachTheEngine() throws Exception {
        Main main = controller.setup().get();
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL};
        for (int i = 0; i < actions.length; i++) {
            // Event time 2500 + i ms is expected to reach the engine in seconds, for example 2.5
            // for i = 0 and 2.501 for i = 1. The engine's event code is expected to equal the
            // index: down 0, move 1, up 2, cancel 3.
            main.view().dispatchTouchEvent(MotionEvent.obtain(1000, 2500 + i, actions[i], 10f, 20f, 0));
            awaitEngine(main);
            assertEquals(i, App.inputEvent);
            assertEquals(0, App.inputKey);
            assertEquals(10f, App.inputX, 0);
            assertEquals(20f, App.inputY, 0);
            assertEquals(2.5 + i / 1000.0, App.inputTime, 1e-9);
        }
        // Menu down is expected to arrive as event 0 with key 2. Back up is expected to arrive as
        // event 2 with key 1 and x set to -1.
        assertTrue(main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU)));
        awaitEngine(main);
        assertEquals(0, App.inputEvent);
        assertEquals(2, App.inputKey);
        assertTrue(main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK)));
        awaitEngine(main);
        assertEquals(2, App.inputEvent);
        assertEquals(1, App.inputKey);
        assertEquals(-1f, App.inputX, 0);
        // A sentinel, so an unchanged -1 afterwards shows that the A key was not forwarded.
        App.inputEvent = -1;
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A));
        awaitEngine(main);
        assertEquals(-1, App.inputEvent);
    }

    @Test
    public void aVersionCodeAboveTheAppsInRemoteConfigShowsTheStoreDialog() throws Exception {
        FirebaseRemoteConfig config = FirebaseRemoteConfig.getInstance();
        // With no fetched value, no dialog is expected.
        config.setFetchedValue("hf_free_and_vup", null);
        Main main = controller.setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(null, versionUpDialog());

        config.setFetchedValue("hf_free_and_vup", 48);
        // The value is checked again on resume, so pause and resume make the new value take
        // effect.
        controller.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
        versionUpDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("market://details?id=jp.co.daldaro.android.hf_free",
                shadowOf(main).getNextStartedActivity().getDataString());
        // Remote Config is a shared instance, so the value is cleared to keep it from leaking into
        // other tests.
        config.setFetchedValue("hf_free_and_vup", null);
    }

    /** The engine is called on the GL thread: waits until it has run what was queued so far. */
    static void awaitEngine(Main main) throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        main.view().queueEvent(done::countDown);
        // Fails the test after ten seconds instead of hanging when the GL thread never runs the
        // queue.
        assertTrue(done.await(10, TimeUnit.SECONDS));
    }

    private static boolean isFullscreen(Main main) {
        return (main.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0;
    }

    private static AlertDialog versionUpDialog() {
        // Looks among all dialogs shown so far for one that is still showing and whose message
        // starts with the fixed prefix; returns null when there is none.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof AlertDialog && dialog.isShowing()
                    && shadowOf((AlertDialog) dialog).getMessage().toString().startsWith("新しいバージョン")) {
                return (AlertDialog) dialog;
            }
        }
        return null;
    }
}
