/*
 * Tests Util's asynchronous ranking-server calls against StandInServer, which records each request
 * it receives. Each call is started, then its busy flag is polled through waitWhile until it
 * clears, and its result text and status code are read from the matching getters. ranking() and
 * last() then check the method, path, headers and body of what was sent. One test also uses a
 * local JDK HttpServer to check responses that have no body.
 */
package unbalance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubserver.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class UtilServerTest {
    /**
     * Prefix of every ranking request path asserted here.
     */
    private static final String API = "/hanafuda/api/v1/";
    /**
     * ranking() keeps only requests sent to this host, and the third test uses it as the HTTPS
     * proxy host.
     */
    private static final String HOST = "sp.ranking-server.example";

    @Before
    public void startGame() {
        StandInServer.start();
        Robolectric.buildActivity(Main.class).setup();
        // Clearing after Main is set up drops any requests made during launch. As a result,
        // ranking() indices count only this test's calls, which the second test relies on when it
        // reads index 3.
        StandInServer.clear();
        // The third test sets this flag to true, so each test resets it to false first.
        Main.USE_UNB_RANKING_TEST_SERVER = false;
    }

    /**
     * Polls until busy is false and fails once 20 s have passed. Robolectric runs work posted to
     * the main looper only when that looper is idled, so each pass idles it before sleeping 10 ms.
     * UtilTest reuses this helper.
     */
    static void waitWhile(BooleanSupplier busy) {
        long end = System.currentTimeMillis() + 20000;
        while (busy.getAsBoolean()) {
            // The deadline is checked before each idle, so a flag that never clears fails the test
            // instead of hanging it.
            if (System.currentTimeMillis() > end) fail("still busy");
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // Rethrown unchecked so that an interrupt fails the test instead of being
                // swallowed.
                throw new RuntimeException(e);
            }
        }
    }

    private static List<StandInServer.Request> ranking() {
        List<StandInServer.Request> list = new ArrayList<>();
        // Requests to any other host are dropped, and recorded order is kept.
        for (StandInServer.Request r : StandInServer.requests()) if (r.host.equals(HOST)) list.add(r);
        return list;
    }

    private static StandInServer.Request last(String method, String path) {
        List<StandInServer.Request> list = ranking();
        // Takes the newest request. With no request recorded, get(-1) throws.
        StandInServer.Request r = list.get(list.size() - 1);
        // Method and path are joined into one string, such as "POST /hanafuda/api/v1/users/", so a
        // failure shows both.
        assertEquals(method + " " + path, r.method + " " + r.path);
        return r;
    }

    private static JSONObject users(Runnable call, int status) throws Exception {
        call.run();
        // Asserting busy straight after the call shows the call returns before its answer arrives.
        assertTrue(Util.isUsersBusy());
        waitWhile(Util::isUsersBusy);
        // The response text is the failure message, and the status is checked before parsing.
        // Error answers must be JSON too, as the 404 in the third test is.
        assertEquals(Util.getUsersText(), status, Util.getUsersResCode());
        return new JSONObject(Util.getUsersText());
    }

    @Test
    public void userCallsAnswerThroughTheUsersPolls() throws Exception {
        JSONObject user = users(() -> Util.sendUnbRankingUsersCreate("{\"uuid\":\"u-1\",\"name\":\"Taro\"}"), 200);
        assertEquals("{\"uuid\":\"u-1\",\"name\":\"Taro\"}", last("POST", API + "users/").bodyText());
        // The game_id returned on creation is used later for the takeover.
        String gameId = user.getString("game_id");

        users(() -> Util.sendUnbRankingUsersUpdate("{\"uuid\":\"u-1\",\"level\":3}"), 200);
        assertTrue(last("PUT", API + "users/").header("Content-Type").startsWith("application/json"));

        assertEquals("Hanako", users(() -> Util.sendUnbRankingUsersName("{\"uuid\":\"u-1\",\"name\":\"Hanako\"}"), 200)
                .getString("name"));
        last("PUT", API + "users/name/");

        assertEquals(7, users(() -> Util.sendAchievementData("{\"uuid\":\"u-1\",\"wins\":7}"), 200)
                .getJSONObject("extra").getInt("wins"));
        last("POST", API + "users/extra/");

        String password = users(() -> Util.sendTakeoverCodeGet("{\"uuid\":\"u-1\",\"savedata\":\"s1\"}"), 200)
                .getString("password");
        last("PUT", API + "users/savedata/");

        // The takeover is made as a new uuid, u-2, using the game id and password from the earlier
        // answers, and it should return the savedata "s1" stored by u-1.
        JSONObject saved = users(() -> Util.sendTakeoverReq("u-2", gameId, password), 200);
        assertEquals("s1", saved.getString("savedata"));
        String path = ranking().get(ranking().size() - 1).path;
        // The segment after users/savedata/ is taken from the recorded path instead of being
        // computed. The next line then checks that the whole path has the form
        // <segment>/<gameId>/<password>/.
        String b64 = path.substring((API + "users/savedata/").length()).split("/")[0];
        last("GET", API + "users/savedata/" + b64 + "/" + gameId + "/" + password + "/");
    }

    @Test
    public void rankingDataGoesOutOnEachSlotAndTheDailyRankingComesBackForEachColumn() throws Exception {
        // Creates users r-0, r-1 and r-2, in that order.
        for (int i = 0; i < 3; i++) {
            String json = "{\"uuid\":\"r-" + i + "\"}";
            users(() -> Util.sendUnbRankingUsersCreate(json), 200);
        }
        for (int slot = 0; slot < 3; slot++) {
            // The scores rise with the slot while win counts fall: slot 0 sends score 0 and 3
            // wins, and slot 2 sends score 200 and 1 win.
            Util.sendUnbRankingData("{\"uuid\":\"r-" + slot + "\",\"score\":" + (100 * slot)
                    + ",\"win_count\":" + (3 - slot) + ",\"mon_count\":1}", slot);
            // Each slot has its own busy flag, so all three uploads are in flight at once.
            assertTrue(Util.isDataBusy(slot));
        }
        waitWhile(() -> Util.isDataBusy(0) || Util.isDataBusy(1) || Util.isDataBusy(2));
        for (int slot = 0; slot < 3; slot++) {
            assertEquals(200, Util.getDataResCode(slot));
            // The test expects ids numbered from 1 in creation order, so r-2, sent on slot 2, gets
            // user_id 3.
            assertEquals(slot + 1, new JSONObject(Util.getDataText(slot)).getInt("user_id"));
        }
        // Indices 0–2 hold the three creates, so index 3 is the first ranking upload.
        assertEquals("PUT " + API + "ranking/", ranking().get(3).method + " " + ranking().get(3).path);

        String[] columns = {"score", "win_count", "mon_count"};
        for (int i = 0; i < 3; i++) {
            // The second argument picks the column: 0 gives score, 1 gives win_count and 2 gives
            // mon_count. There is only one busy flag, so each fetch is awaited before the next one
            // starts.
            Util.sendUnbRankingGetRanking("{\"color\":0}", i);
            assertTrue(Util.isGetRankBusy());
            waitWhile(Util::isGetRankBusy);
            assertEquals(200, Util.getGetRankResCode());
            JSONObject answer = new JSONObject(Util.getGetRankText());
            assertEquals(columns[i], answer.getString("column"));
            assertEquals(3, answer.getJSONArray("ranking").length());
            String path = ranking().get(ranking().size() - 1).path;
            // The path ends in one encoded segment made only of letters, digits and "_", "=" or
            // "-".
            assertTrue(path, path.matches(API + "ranking/daily/" + columns[i] + "/[A-Za-z0-9_=-]+/"));
        }
    }

    @Test
    public void anErrorStatusAndAnUnreachableServerSurfaceThroughThePolls() throws Exception {
        // A wrong password must give 404 with an "error" field in a JSON body.
        assertTrue(users(() -> Util.sendTakeoverReq("u-3", "100000001", "wrong"), 404).has("error"));

        Main.USE_UNB_RANKING_TEST_SERVER = true;
        // With the test-server flag on, HTTPS is routed through a proxy that the test expects not
        // to answer.
        System.setProperty("https.proxyHost", HOST);
        System.setProperty("https.proxyPort", "9");
        try {
            Util.sendUnbRankingData("{}", 1);
            waitWhile(() -> Util.isDataBusy(1));
            Util.sendUnbRankingGetRanking("{}", 2);
            waitWhile(Util::isGetRankBusy);
        } finally {
            // The proxy settings are cleared even if a wait fails, so they cannot reach later
            // tests.
            System.clearProperty("https.proxyHost");
            System.clearProperty("https.proxyPort");
        }
        assertNull(Util.getDataText(1));
        // An unreachable server shows up as null text and code -1 in both the slot polls and the
        // ranking polls.
        assertEquals(-1, Util.getDataResCode(1));
        assertNull(Util.getGetRankText());
        assertEquals(-1, Util.getGetRankResCode());

        // An error status with no body still answers.
        HttpServer bodiless = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        bodiless.createContext("/", ex -> {
            // In the JDK HttpServer API, a length of -1 means the response has no body.
            ex.sendResponseHeaders(404, -1);
            ex.close();
        });
        bodiless.start();
        try {
            String url = "http://127.0.0.1:" + bodiless.getAddress().getPort() + "/";
            Util.startPostJsonHeaderBasic(url, "dG9rZW4=", "{}");
            waitWhile(Util::isUacBusy);
            // The status still arrives, while the text stays null.
            assertEquals(404, Util.getUacRes());
            assertNull(Util.getUacStr());

            // The one-element array gives the lambda a holder it can write to. A value of 0 means
            // no answer yet, so the loop waits until the callback stores a code.
            int[] res = {0};
            new CSendUnbRanking(CSendUnbRanking.SEND_TYPE_GET, url, (task, text, code) -> res[0] = code).execute();
            waitWhile(() -> res[0] == 0);
            assertEquals(404, res[0]);
        } finally {
            // A delay of 0 stops the server at once.
            bodiless.stop(0);
        }
    }

    @Test
    public void jsonPostCarriesBasicAuthAndOnlyTheWaitingFormAnswersThroughThePolls() throws Exception {
        String url = "https://" + HOST + API + "users/";
        Util.startPostJsonHeaderBasic(url, "dXNlcjpwYXNz", "{\"uuid\":\"u-4\"}");
        assertTrue(Util.isUacBusy());
        waitWhile(Util::isUacBusy);
        StandInServer.Request r = last("POST", API + "users/");
        // The given string is sent after "Basic " unchanged, with no further encoding.
        assertEquals("Basic dXNlcjpwYXNz", r.header("Authorization"));
        assertTrue(r.header("Content-Type").startsWith("application/json"));
        assertEquals("{\"uuid\":\"u-4\"}", r.bodyText());
        assertEquals(200, Util.getUacRes());
        String text = Util.getUacStr();
        assertEquals("u-4", new JSONObject(text).getString("uuid"));

        Util.startPostJsonHeaderBasicNoWait(url, "dG9rZW4=", "{\"uuid\":\"u-4\"}");
        // The no-wait form is never busy, even right after it is started.
        assertFalse(Util.isUacBusy());
        // The first POST sits at index 0 after clear(), so a size of 2 means this request has
        // arrived.
        waitWhile(() -> ranking().size() < 2);
        // Gives any late result time to land before the polls are checked.
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Basic dG9rZW4=", last("POST", API + "users/").header("Authorization"));
        assertEquals(200, Util.getUacRes());
        // The polls still hold the first call's answer, which shows the no-wait form does not
        // write to them.
        assertEquals(text, Util.getUacStr());
    }
}
