package unbalance;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES and Base64 for the ranking protocol. Cipher text is Base64 (no line breaks); the plain
 * Base64 helpers use the URL-safe alphabet so that their text stays one URL path segment.
 */
public class CAes {
	private static final int[] KEY_SIZES = {16, 24, 32};

	/**
	 * The key's UTF-8 bytes are zero-padded to the next AES key size; an empty key or one longer
	 * than 32 bytes is refused by the cipher.
	 */
	static SecretKeySpec getKeySpec(String key) {
		byte[] bytes = key.getBytes(StandardCharsets.UTF_8);
		int size = bytes.length;
		for (int keySize : KEY_SIZES) {
			// For example, 5 bytes become 16, 20 become 24 and 30 become 32; 0 or 40 bytes stay as
			// they are.
			if (size > 0 && size <= keySize) {
				size = keySize;
				break;
			}
		}
		return new SecretKeySpec(Arrays.copyOf(bytes, size), "AES");
	}

	public static String encrypt(String key, String text) throws Exception {
		// Plain "AES" takes the provider's default mode and padding; decrypt uses the same string,
		// so the two match.
		Cipher cipher = Cipher.getInstance("AES");
		cipher.init(Cipher.ENCRYPT_MODE, getKeySpec(key));
		byte[] encrypted = cipher.doFinal(text.getBytes(StandardCharsets.UTF_8));
		return Base64.encodeToString(encrypted, Base64.NO_WRAP);
	}

	public static String decrypt(String key, String text) throws Exception {
		Cipher cipher = Cipher.getInstance("AES");
		cipher.init(Cipher.DECRYPT_MODE, getKeySpec(key));
		// Expects the standard alphabet that encrypt writes, not the URL-safe one.
		byte[] decrypted = cipher.doFinal(Base64.decode(text, Base64.NO_WRAP));
		return new String(decrypted, StandardCharsets.UTF_8);
	}

	public static String getEncodeToStringBase64(String text) {
		return Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8), Base64.URL_SAFE | Base64.NO_WRAP);
	}

	public static String getDecodeToStringBase64(String text) {
		// Reads the URL-safe alphabet that getEncodeToStringBase64 writes.
		return new String(Base64.decode(text, Base64.URL_SAFE), StandardCharsets.UTF_8);
	}
}
