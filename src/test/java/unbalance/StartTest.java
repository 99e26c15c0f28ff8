package unbalance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;

import jp.co.daldaro.android.hf_free.R;
import stubserver.StandInServer;

/**
 * The start: the app runs in Robolectric from the manifest's launcher as a phone would, with the
 * stand-in server up; each screen reached is printed with what the engine's stand-in received,
 * and drawn to target/screen-NAME.png.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "land")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {
    /**
     * The main looper is paused, so tasks posted to it run only on idle and idleFor calls.
     */
    private final ShadowLooper looper = shadowOf(Looper.getMainLooper());

    @Test
    public void startsFromTheLauncherThroughTheLogoToTheGame() throws Exception {
        StandInServer.start();
        App.setData(10, "YOUR_FIVE_APP_ID");
        Application application = RuntimeEnvironment.getApplication();
        assertTrue(application instanceof MyApplication);

        // Starts whatever activity the manifest marks as launcher, which is expected to be the
        // logo screen.
        Activity logo = reach(application.getPackageManager().getLaunchIntentForPackage(application.getPackageName()));
        View image = logo.findViewById(R.id.main_logo);
        // Sleeps in real time between idles so other threads can make progress. It gives up after
        // 1000 rounds, about ten seconds, and the test then goes on.
        for (int i = 0; i < 1000 && image.getVisibility() != View.VISIBLE; i++) {
            Thread.sleep(10);
            looper.idle();
        }
        looper.idleFor(Duration.ofMillis(500));
        save(logo);
        // Three more seconds of looper time, after which the logo screen is expected to be
        // finishing and to have started the next screen.
        looper.idleFor(Duration.ofSeconds(3));
        assertTrue(logo.isFinishing());

        Activity main = reach(shadowOf(logo).getNextStartedActivity());
        assertTrue(main instanceof Main);
        // The ad ID held by the application is expected to be handed through to Main.
        assertEquals(((MyApplication) application).getAdID(), ((Main) main).getAdID());
        assertTrue(App.initialized && AndroidView.initialized);
        assertEquals(1, App.direction);
        save(main);
    }

    private Activity reach(Intent intent) throws Exception {
        // Builds the class named in the intent's component, so the same helper reaches both
        // screens.
        Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(screen, intent).setup().get();
        looper.idle();
        // Only Main has an engine view, so only Main waits for the GL thread before printing.
        if (activity instanceof Main) {
            MainTest.awaitEngine((Main) activity);
        }
        System.out.println("Screen: " + screen.getSimpleName());
        System.out.println("  engine received: " + App.received());
        return activity;
    }

    private static void save(Activity activity) throws Exception {
        View root = activity.getWindow().getDecorView();
        // The decor view must already be laid out, since createBitmap rejects a zero width or
        // height.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory, so the target folder must exist or
        // opening the file throws.
        String name = "target/screen-" + activity.getClass().getSimpleName() + ".png";
        try (OutputStream out = new FileOutputStream(name)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("  drawn to " + name);
    }
}
