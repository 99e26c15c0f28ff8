/*
 * Drives UnbAds under Robolectric to check which screen or callback startSetting chooses from a
 * master.json file. Each test starts from a new UnbAds bound to the application and records every
 * delegate callback as a short string. The master comes either from writeMaster, which writes the
 * file straight to the path UnbAds reads, or from download, which has UnbAds fetch it and reports
 * the paths StandInServer was asked for. A screen opened by a pick can then be built with screen,
 * so its buttons and views can be driven.
 */
package jp.co.daldaro.android.unbads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;

import stubserver.StandInServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UnbAdsTest {
    private final Application context = RuntimeEnvironment.getApplication();
    private final List<String> calls = new ArrayList<>();
    private Activity caller;

    /**
     * Turns each callback into one line of calls. A start reads "Multi caller" when it names the
     * test's caller activity, and has no suffix when the activity is null. A stop reads like "stop
     * Close MultiActivity", with the activity's simple class name when there is one.
     */
    private final UnbAds.Delegate delegate = new UnbAds.Delegate() {
        @Override
        public void onStart(Activity activity, UnbAds.DelegateType type) {
            calls.add(type + (activity == caller ? " caller" : activity == null ? "" : " other"));
        }

        @Override
        public void onStop(Activity activity, UnbAds.DelegateWhich which) {
            calls.add("stop " + which + (activity == null ? "" : " " + activity.getClass().getSimpleName()));
        }
    };

    @Before
    public void setUp() {
        // Dropping the held instance before start gives each test a new UnbAds rather than the one
        // the previous test left.
        UnbAdsUtil._unbAds = null;
        UnbAds.start(context);
        caller = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * Writes a version 4 master with the given skip count, the given setting objects in order, and
     * one app. The tests read setting ID n as the nth argument, counting from 0. Parent folders
     * are made first, since the master folder may not exist yet.
     */
    private void writeMaster(int skip, String... settings) throws IOException {
        File file = new File(UnbAds.obj().getPathForMaster("master.json"));
        file.getParentFile().mkdirs();
        try (Writer out = new FileWriter(file)) {
            out.write("{\"version\":4,\"skip\":" + skip + ",\"settings\":[" + String.join(",", settings)
                    + "],\"apps\":[{\"icon\":\"a.png\",\"url\":\"https://store.example/a\"}]}");
        }
    }

    /** Runs startSetting as Main does and returns the one delegate call and the screen it opened. */
    private String pick(int settingID) {
        // Cleared so that index 0 is this pick's own callback.
        calls.clear();
        UnbAds.obj().startSetting(settingID, delegate, caller);
        // Fails if startSetting reported no callback or more than one.
        assertEquals(1, calls.size());
        Intent started = shadowOf(caller).getNextStartedActivity();
        // A Multi pick returns "Multi caller -> MultiActivity". With no started activity, only the
        // callback string is returned, such as "Ads" or "stop Next".
        return calls.get(0) + (started == null ? "" : " -> " + started.getComponent().getClassName().replace("jp.co.daldaro.android.unbads.", ""));
    }

    private <T extends Activity> T screen(Class<T> type) {
        // Builds the screen through create, start and resume, with an intent from the caller like
        // the one a pick launches.
        return Robolectric.buildActivity(type, new Intent(caller, type)).setup().get();
    }

    private String download(String url) throws InterruptedException {
        // Returns the request paths joined by spaces, or "" when nothing was fetched.
        StandInServer.clear();
        UnbAds.obj().startDownload(url);
        // Polls at most 200 times at 50 ms, about 10 seconds. Idling the main looper each round
        // lets callbacks posted there run, so isReceiving can turn false.
        for (int i = 0; i < 200 && UnbAds.obj().isReceiving(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertFalse(UnbAds.obj().isReceiving());
        List<String> paths = new ArrayList<>();
        for (StandInServer.Request request : StandInServer.requests()) {
            paths.add(request.path);
        }
        return String.join(" ", paths);
    }

    @Test
    public void startDownloadFetchesOnceADayAndANewUrlDropsTheOldData() throws InterruptedException {
        StandInServer.start();
        String url = context.getString(jp.co.daldaro.android.hf_free.R.string.unb_ads_url);
        // The first fetch gets master.json and then each image it lists. The served master gives
        // version 1 and skip 2.
        assertEquals("/hf_free/master.json /hf_free/app01.png /hf_free/app02.png", download(url));
        assertEquals(1, UnbAds.obj().getVersion());
        assertEquals(2, UnbAds.obj().getMaxSkipCount());
        assertTrue(new File(UnbAds.obj().getPathForMaster("app02.png")).isFile());

        // A second download of the same url fetches nothing, and neither does a new UnbAds
        // instance.
        assertEquals("", download(url));
        UnbAdsUtil._unbAds = null;
        assertEquals("", download(url));
        // Moving the last load time back a full day (24*60*60*1000 = 86,400,000 ms) makes the next
        // download fetch everything again.
        UnbAds.obj().m_lastLoadedTime -= 24 * 60 * 60 * 1000;
        assertEquals("/hf_free/master.json /hf_free/app01.png /hf_free/app02.png", download(url));

        // A different url fetches only its master. Version and skip count then fall back to -1 and
        // 0, the same values seen with no master at all.
        assertEquals("/hf_free/none/master.json", download("https://unbads.data.example/hf_free/none/master.json"));
        assertEquals(-1, UnbAds.obj().getVersion());
        assertEquals(0, UnbAds.obj().getMaxSkipCount());
    }

    @Test
    public void startSettingPicksWhatTheSettingsMakeCertain() throws IOException {
        // With no master written, setting 0 gives stop Next.
        assertEquals("stop Next", pick(0));
        assertEquals(-1, UnbAds.obj().getVersion());
        assertEquals(0, UnbAds.obj().getMaxSkipCount());

        // Unb and ads are only 0 or 100 in these settings. Types 1 to 4 give Multi, Single, Ads
        // and All. Typesel overrides type in settings 4 and 5. Unb 0 with ads 100 gives Ads, both
        // at 0 give nothing, and setting 8 with type 7 gives Ads.
        writeMaster(0, "{\"unb\":100,\"ads\":0,\"type\":1}", "{\"unb\":100,\"type\":2}", "{\"unb\":100,\"type\":3}",
                "{\"unb\":100,\"type\":4}", "{\"unb\":100,\"type\":1,\"typesel\":{\"multi\":0,\"single\":100}}",
                "{\"unb\":100,\"type\":2,\"typesel\":{\"multi\":100,\"single\":0}}", "{\"unb\":0,\"ads\":100}",
                "{\"unb\":0,\"ads\":0,\"type\":1}", "{\"unb\":100,\"ads\":100,\"type\":7}");
        assertEquals("Multi caller -> MultiActivity", pick(0));
        // A setting pick leaves the more-apps flag off.
        assertFalse(UnbAds.obj().m_isMoreApp);
        assertEquals("Single caller -> SingleActivity", pick(1));
        assertEquals("Ads", pick(2));
        assertEquals("All", pick(3));
        assertEquals("Single caller -> SingleActivity", pick(4));
        assertEquals("Multi caller -> MultiActivity", pick(5));
        assertEquals("Ads", pick(6));
        assertEquals("stop Next", pick(7));
        assertEquals("Ads", pick(8));
        // ID 9 is past the nine settings, so it gives stop Next, yet the ID is still stored.
        assertEquals("stop Next", pick(9));
        assertEquals(9, UnbAds.obj().m_settingID);
        // ID -1 opens the more-apps list as Multi and turns the flag on.
        assertEquals("Multi caller -> MultiActivity", pick(-1));
        assertTrue(UnbAds.obj().m_isMoreApp);
    }

    @Test
    public void aPickIsFollowedBySkipShowingNothing() throws IOException {
        // With skip 2 and a setting that always gives Ads, each shown pick is followed by two that
        // show nothing, and the fourth shows Ads again.
        writeMaster(2, "{\"unb\":0,\"ads\":100}");
        assertEquals(2, UnbAds.obj().getMaxSkipCount());
        assertEquals(4, UnbAds.obj().getVersion());
        assertEquals("Ads", pick(0));
        assertEquals("stop Next", pick(0));
        assertEquals("stop Next", pick(0));
        assertEquals("Ads", pick(0));
    }

    @Test
    public void aScreenWhoseAppsWereAllOpenedGivesAdsOrNothing() throws IOException {
        writeMaster(0, "{\"unb\":100,\"ads\":1,\"type\":1}", "{\"unb\":100,\"ads\":0,\"type\":2}");
        assertEquals("Multi caller -> MultiActivity", pick(0));
        MultiActivity multi = screen(MultiActivity.class);
        // The master lists one app, so the second slot stays hidden.
        assertEquals(View.INVISIBLE, multi.findViewById(R.id.view02).getVisibility());
        multi.findViewById(R.id.view01).performClick();
        Intent store = shadowOf(multi).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("https://store.example/a", store.getDataString());

        // Once its only app is opened, setting 0 (ads 1) falls to Ads and setting 1 (ads 0) to
        // nothing. The Single screen also hides its app button.
        assertEquals("Ads", pick(0));
        assertEquals("stop Next", pick(1));
        assertEquals(View.INVISIBLE, screen(SingleActivity.class).findViewById(R.id.btn01).getVisibility());
        // More apps still opens Multi and shows the opened app.
        assertEquals("Multi caller -> MultiActivity", pick(-1));
        assertEquals(View.VISIBLE, screen(MultiActivity.class).findViewById(R.id.view01).getVisibility());
    }

    @Test
    public void screensEndWithCloseOrNextAndShowAllOpensTheMoreAppsList() throws IOException {
        writeMaster(0, "{\"unb\":100,\"type\":2}");
        // This pick's callback is calls.get(0), so each button's stop call follows at the next
        // index.
        pick(0);
        MultiActivity multi = screen(MultiActivity.class);
        multi.findViewById(R.id.btnClose).performClick();
        assertEquals("stop Close MultiActivity", calls.get(1));
        assertTrue(multi.isFinishing());

        SingleActivity single = screen(SingleActivity.class);
        single.findViewById(R.id.btnNext).performClick();
        assertEquals("stop Next SingleActivity", calls.get(2));
        assertTrue(single.isFinishing());

        single = screen(SingleActivity.class);
        // Show all closes the screen without a delegate call, turns more apps on and opens
        // MultiActivity.
        single.findViewById(R.id.btnShowAll).performClick();
        assertEquals(3, calls.size());
        assertTrue(single.isFinishing());
        assertTrue(UnbAds.obj().m_isMoreApp);
        assertEquals(MultiActivity.class.getName(), shadowOf(single).getNextStartedActivity().getComponent().getClassName());
    }
}
