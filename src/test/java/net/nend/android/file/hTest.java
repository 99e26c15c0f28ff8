/*
 * Tests for the static helpers of h in this package, judged only by what each test expects back.
 * Text saved under a named folder should read back with its line breaks removed, and a missing
 * file should read as empty. Streams should copy byte for byte, and a folder tree should be
 * removed whole. A source string should map to a stable file name.
 */
package net.nend.android.file;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class hTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void writesIntoTheFolderAndReadsBackWithoutLineBreaks() {
        // The test expects "a\nb" to be stored under the "cache" folder, and then to be read back
        // through the File overload as "ab".
        h.a(context, "note.txt", "cache", "a\nb");
        File file = new File(h.b(context, "cache"), "note.txt");
        assertEquals("ab", h.b(file));
        // A file that was never written is expected to read as an empty string, not to throw.
        assertEquals("", h.b(new File(h.b(context, "cache"), "missing.txt")));
    }

    @Test
    public void copiesAStreamAndWritesAString() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // 3000 bytes with only the last one non-zero, so a copy that stopped early or dropped a
        // tail chunk would fail on size or on that final byte.
        byte[] data = new byte[3000];
        data[2999] = 7;
        h.a(new ByteArrayInputStream(data), out);
        assertEquals(3000, out.size());
        assertEquals(7, out.toByteArray()[2999]);

        File file = new File(context.getCacheDir(), "body.txt");
        // The second write must replace the first, because the read expects only the second,
        // non-ASCII string, with its characters intact.
        h.a("first", file);
        h.a("\u82b1\u672d", file);
        assertEquals("\u82b1\u672d", h.b(file));
    }

    @Test
    public void deletesAWholeFolderTree() {
        h.a(context, "x.txt", "tree", "x");
        File sub = new File(h.b(context, "tree"), "sub");
        assertTrue(sub.mkdirs());
        h.a("y", new File(sub, "y.txt"));
        // Removing the folder must also take the nested "sub" directory and its file, since the
        // check is that the folder itself no longer exists.
        h.a(context, "tree");
        assertFalse(h.b(context, "tree").exists());
    }

    @Test
    public void namesACacheFileFromItsSource() {
        // Expected form is 32 uppercase hex digits plus the path's extension, with the "?x=1"
        // query not carried into the extension.
        String name = h.a("https://img.example/a/b.png?x=1");
        assertTrue(name, name.matches("[0-9A-F]{32}\\.png"));
        assertEquals(name, h.a("https://img.example/a/b.png?x=1"));
        assertFalse(name.equals(h.a("https://img.example/a/c.png")));
        // A source without a dot gets the hex digits alone, with no extension.
        assertTrue(h.a("noextension").matches("[0-9A-F]{32}"));
    }
}
