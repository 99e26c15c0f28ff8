/*
 * Keeps files in a per-app folder: it writes text files into that folder, reads files back as one
 * string, deletes folders recursively, copies streams and builds an upper-cased name with its
 * extension kept. The folder is resolved by b(Context, String), which a(Context, String, String,
 * String) and a(Context, String) both use, so writing and clearing always target the same place.
 * Stream failures in the copy helpers are rethrown unchecked through throwUnchecked, while the
 * text read and write methods log through i.a and carry on.
 */
package net.nend.android.file;

import android.content.Context;
import android.os.Build;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

public class h {
    /**
     * Returns true when the directory already exists or mkdirs created it; a false result makes
     * the writer skip the write without logging.
     */
    private static boolean ensureDirectory(File file) {
        if (!file.exists()) {
            return file.mkdirs();
        }
        return true;
    }

    /**
     * Only resolves the path and does not create the folder; on Lollipop and later it sits under
     * getNoBackupFilesDir, so automatic backup leaves it out.
     */
    protected static File b(Context context, String folderName) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return new File(context.getNoBackupFilesDir().getPath(), folderName);
        }
        return new File(context.getFilesDir().getPath(), folderName);
    }

    /**
     * Deletes depth-first, because File.delete fails on a non-empty directory; delete results are
     * ignored, and a path that does not exist is a no-op.
     */
    @SuppressWarnings("ResultOfMethodCallIgnored")
    public static void c(File path) {
        if (!path.exists()) {
            return;
        }
        if (path.isDirectory()) {
            for (File child : path.listFiles()) {
                c(child);
            }
        }
        path.delete();
    }

    /**
     * Overwrites fileName with data using FileWriter's default charset; an IOException is logged
     * through i.a and swallowed, so the caller cannot tell that the write failed.
     */
    protected static void a(final Context context, final String fileName, final String dirName, final String data) {
        final File directory = b(context, dirName);
        if (ensureDirectory(directory)) {
            try (final FileWriter writer = new FileWriter(new File(directory, fileName))) {
                writer.write(data);
            } catch (IOException e) {
                i.a("Failed to write file.", e);
            }
        }
    }

    /**
     * Line separators are dropped, so a file holding "a\nb" reads back as "ab"; on any IOException
     * the partial text is discarded and "" is returned.
     */
    public static String b(final File file) {
        final StringBuilder text = new StringBuilder();
        try (BufferedReader br = new BufferedReader(new FileReader(file))) {
            String line;
            while ((line = br.readLine()) != null) {
                text.append(line);
            }
        } catch (IOException e) {
            i.a("Failed to read file.", e);
            return "";
        }
        return text.toString();
    }

    /**
     * Copies in 1024-byte chunks until read returns -1 and closes neither stream, so the caller
     * owns both; any Throwable, checked or not, propagates unchanged.
     */
    public static void a(InputStream input, OutputStream output) {
        try {
            int n;
            byte[] buffer = new byte[1024];
            while ((n = input.read(buffer)) != -1) {
                output.write(buffer, 0, n);
            }
            // カプセル化された各所で close しているので flush のみ行う
            output.flush();
        } catch (Throwable t) {
            // throwUnchecked always throws, so this throw is never reached and only satisfies the
            // compiler's flow check.
            throw throwUnchecked(t);
        }
    }

    /**
     * Writes body as UTF-8 over file, truncating any old contents; the finally block closes output
     * before input and ignores close errors.
     */
    public static void a(final String body, final File file) {
        try {
            InputStream input = null;
            OutputStream output = null;
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    input = new ByteArrayInputStream(body.getBytes(StandardCharsets.UTF_8));
                } else {
                    // Before KitKat StandardCharsets is unavailable, so the charset is named; its
                    // checked UnsupportedEncodingException reaches the outer catch.
                    input = new ByteArrayInputStream(body.getBytes("utf-8"));
                }
                output = new FileOutputStream(file);
                a(input, output);
            } finally {
                if (output != null) {
                    try {
                        output.close();
                        output = null;
                    } catch (IOException e) {
                    }
                }
                if (input != null) {
                    try {
                        input.close();
                        input = null;
                    } catch (IOException e) {
                    }
                }
            }
        } catch (Throwable t) {
            throw throwUnchecked(t);
        }

    }

    /**
     * Example: "img/a.png?v=2" gives ".png?v=2" from the last dot, which is cut at '?' to ".png";
     * a name with no dot gives "".
     */
    private static String extension(final String fullName) {
        final int dotPos = fullName.lastIndexOf(".");
        if (dotPos != -1) {
            final String extEtc = fullName.substring(dotPos);
            final int questionPos = extEtc.indexOf("?");
            if (questionPos != -1) {
                return extEtc.substring(0, questionPos);
            } else {
                return extEtc;
            }
        }
        return "";
    }

    /**
     * Removes the folder from b along with everything in it, the folder itself included.
     */
    protected static void a(Context context, String folderName) {
        c(b(context, folderName));
    }

    /**
     * Only the part from m.a is upper-cased; the extension keeps its case.
     */
    public static String a(String fullName) {
        // toUpperCase without a Locale uses the default locale; for "x.png?v=1" the appended part
        // is ".png".
        final String name = m.a(fullName);
        return name.toUpperCase() + extension(fullName);
    }

    // Rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException throwUnchecked(Throwable thrown) throws T {
        // The cast to T is erased at runtime, so the original throwable is rethrown unchanged
        // while callers that infer T as RuntimeException need no throws clause.
        throw (T) thrown;
    }
}
