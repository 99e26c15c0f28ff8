/*
 * Tests Util's non-network helpers: input dialogs, hashes, the date number, JSON getters, string
 * encoding, the regex check, the tablet rule, file saving, cache removal and analytics events. A
 * fresh Main is launched before each test, and its files and cache directories are used as file
 * locations. For dialogs, typeInto idles the main looper so the dialog Util shows is displayed,
 * then writes into its EditText. press clicks a button and idles again so the click's results
 * reach Util's polls.
 */
package unbalance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Looper;
import android.widget.EditText;

import com.appsflyer.AFInAppEventType;
import com.appsflyer.AppsFlyerLib;
import com.google.firebase.analytics.FirebaseAnalytics;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class UtilTest {
    private Main app;

    @Before
    public void startGame() {
        app = Robolectric.buildActivity(Main.class).setup().get();
    }

    private static AlertDialog typeInto(String text) {
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText(text);
        return dialog;
    }

    private static void press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void inputDialogsGiveTrimmedTextCutToTheirLength() {
        // While the dialog is open it reports busy and result code -2. OK then gives code 0.
        Util.startInputNameChange("Name", "Your name");
        assertTrue(Util.isInputNameChangeBusy());
        assertEquals(-2, Util.getInputNameChangeResCode());
        // Sixteen letters are cut to the first 10.
        press(typeInto("ABCDEFGHIJKLMNOP"), AlertDialog.BUTTON_POSITIVE);
        assertFalse(Util.isInputNameChangeBusy());
        assertEquals("ABCDEFGHIJ", Util.getInputNameChangeText());
        assertEquals(0, Util.getInputNameChangeResCode());

        Util.startInputGameid("Game ID", "");
        // Twelve digits are cut to 9.
        press(typeInto("123456789012"), AlertDialog.BUTTON_POSITIVE);
        assertEquals("123456789", Util.getInputNameChangeText());

        Util.startInputTakeoverPassword("Password", "");
        // The text has a leading ideographic space and a trailing no-break space, neither of which
        // String.trim removes, yet the test expects "pw12".
        press(typeInto("\u3000 pw12\u00a0 "), AlertDialog.BUTTON_POSITIVE);
        assertEquals("pw12", Util.getInputNameChangeText());
        Util.startInputTakeoverPassword("Password", "");
        // Eleven characters are cut to 8. All three dialogs report through the same name-change
        // getters.
        press(typeInto("abcdefghijk"), AlertDialog.BUTTON_POSITIVE);
        assertEquals("abcdefgh", Util.getInputNameChangeText());
    }

    @Test
    public void inputDialogCancelGivesNullAndAnEmptyFieldGivesEmptyText() {
        Util.startInputNameChange("Name", "");
        // Cancel gives null text, and the result code stays at -2.
        press(typeInto("Taro"), AlertDialog.BUTTON_NEGATIVE);
        assertFalse(Util.isInputNameChangeBusy());
        assertNull(Util.getInputNameChangeText());
        assertEquals(-2, Util.getInputNameChangeResCode());

        Util.startInputGameid("Game ID", "");
        press(typeInto(""), AlertDialog.BUTTON_POSITIVE);
        assertEquals("", Util.getInputNameChangeText());
        assertEquals(0, Util.getInputNameChangeResCode());
    }

    @Test
    public void hashesAndDateNumber() {
        // These are the standard SHA-256 and MD5 digests of "abc", written in lowercase hex.
        assertEquals("ba7816bf8f01cfea414140de5dae2223b00361a396177a9cb410ff61f20015ad", Util.getSha256("abc"));
        assertEquals("900150983cd24fb0d6963f7d28e17f72", Util.getHashValue("MD5", "abc"));
        int today = Integer.parseInt(new SimpleDateFormat("yyyyMMdd").format(new Date()));
        // The date number is today's yyyyMMdd read as an int.
        assertEquals(today, Util.getDateNum());
    }

    @Test
    public void jsonGettersAnswerMinusOneOrNullWhenAValueIsMissing() {
        String json = "{\"score\":120,\"name\":\"Taro\",\"user\":{\"rank\":3}}";
        assertEquals(120, Util.getJsonValueInt(json, "score"));
        assertEquals(-1, Util.getJsonValueInt(json, "missing"));
        // A value that is not an int gives -1, just as a missing key or invalid JSON does.
        assertEquals(-1, Util.getJsonValueInt(json, "name"));
        assertEquals(-1, Util.getJsonValueInt("not json", "score"));
        assertEquals(3, Util.getJsonValueInt2(json, "user", "rank"));
        // "score" holds a number, not an object, so the nested read gives -1.
        assertEquals(-1, Util.getJsonValueInt2(json, "score", "rank"));
        assertEquals("Taro", Util.getJsonValueString(json, "name"));
        assertNull(Util.getJsonValueString(json, "missing"));
    }

    @Test
    public void aesAndBase64RoundTripsAndTheRegexCheck() {
        String key = "0123456789abcdef";
        String enc = Util.getEncodeString("{\"uuid\":\"u-1\"}", key);
        // The encoded text must not contain the plain field name. Decoding with the same
        // 16-character key must restore the original.
        assertFalse(enc.contains("uuid"));
        assertEquals("{\"uuid\":\"u-1\"}", Util.getDecodeString(enc, key));
        // An empty key gives null instead of encoded text.
        assertNull(Util.getEncodeString("text", ""));

        // Round-trips non-ASCII text along with "/" and "?", characters that matter in URL paths.
        String b64 = Util.getEncodeToStringBase64("\u82b1\u672d/score?");
        assertEquals("\u82b1\u672d/score?", Util.getDecodeToStringBase64(b64));

        // "user_42" matches "[0-9]+" without the whole string matching, so the check searches for
        // a match. Anchors make it require the whole string.
        assertTrue(Util.isStringCheck("user_42", "[0-9]+"));
        assertFalse(Util.isStringCheck("user", "^[0-9]+$"));
    }

    @Test
    public void theTabletRuleCountsTheShortSideInDp() {
        // At xhdpi one dp is 2 px. A short side of 1200 px is 600 dp, which counts as a tablet,
        // while 1198 px is 599 dp, which does not.
        RuntimeEnvironment.setQualifiers("xhdpi");
        assertTrue(Util.isTablet(1920, 1200));
        assertFalse(Util.isTablet(1920, 1198));
    }

    @Test
    public void savesTextAndRemovesCacheFiles() throws Exception {
        String path = new File(app.getFilesDir(), "cache/log/a.txt").getPath();
        // The cache/log folders are created by this call, since the test never makes them.
        assertTrue(Util.saveText(path, "one", "UTF-8"));
        assertTrue(Util.saveText(path, "+two", "UTF-8", true));
        assertEquals("one+two", new String(java.nio.file.Files.readAllBytes(new File(path).toPath()), "UTF-8"));
        // An unknown charset gives false instead of throwing.
        assertFalse(Util.saveText(path, "x", "no-such-charset"));

        File inCache = new File(app.getCacheDir(), "page.html");
        assertTrue(inCache.createNewFile());
        File inFiles = new File(app.getFilesDir(), "cache/b.txt");
        // This works only because saveText above already created filesDir/cache.
        assertTrue(inFiles.createNewFile());
        // Both calls are made, and a file in each location must be gone.
        Util.removeCache();
        Util.removeCacheFiles();
        assertFalse(inCache.exists());
        assertFalse(inFiles.exists());
    }

    @Test
    public void selectContentReachesAnalyticsAndThePurchaseEventReachesAppsFlyer() throws Exception {
        Util.fbaLogEventSelectContent("card", "matsu");
        List<Map.Entry<String, Bundle>> events = FirebaseAnalytics.getInstance(app).getEvents();
        Map.Entry<String, Bundle> last = events.get(events.size() - 1);
        // The newest recorded event must be SELECT_CONTENT, carrying both parameters.
        assertEquals(FirebaseAnalytics.Event.SELECT_CONTENT, last.getKey());
        assertEquals("card", last.getValue().getString(FirebaseAnalytics.Param.CONTENT_TYPE));
        assertEquals("matsu", last.getValue().getString(FirebaseAnalytics.Param.ITEM_ID));

        AppsFlyerLib.getInstance().setDebugLog(true);
        Util.appsFlyerSendEventPurchase();
        // Turning on debug logging lets the purchase be seen in the log. The test waits up to 20 s
        // for the matching line.
        UtilServerTest.waitWhile(() -> ShadowLog.getLogs().stream()
                .noneMatch(log -> log.msg.endsWith("sendTrackingWithEvent: " + AFInAppEventType.PURCHASE)));
    }
}
