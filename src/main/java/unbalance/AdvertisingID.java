/*
 * Fetches the device advertising ID on a background thread and hands it, or null on failure, to a
 * Callback. A static helper hex-encodes a message digest of a string.
 */
package unbalance;

import android.app.Activity;
import android.os.AsyncTask;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class AdvertisingID extends AsyncTask<Void, Void, String> {
	private Activity m_activity;
	private Callback m_cb;
	
	public AdvertisingID( Activity activity, Callback cb ) {
		m_activity = activity;
		m_cb = cb;
	}
	
	@Override
	protected String doInBackground(Void... voids) {
		String advertId = null;
		// Each listed failure, such as Play services being unavailable, yields null instead of an
		// exception, so onFinished must handle null.
		try{
			advertId = AdvertisingIdClient.getAdvertisingIdInfo(m_activity).getId();
		}catch(	 IllegalStateException
				|GooglePlayServicesRepairableException
				|IOException
				|GooglePlayServicesNotAvailableException
				ex){
			return null;
		}
		
		return advertId;
	}

	@Override
	protected void onPostExecute(String result) {
		// AsyncTask runs this on the main thread.
		m_cb.onFinished(this, result);
	}

	public static String hash(String src, String algorithm) {

		StringBuffer buff = new StringBuffer();
		byte[] bytSource = null;

		try {
			MessageDigest md = MessageDigest.getInstance(algorithm);
			md.update(src.getBytes());
			bytSource = md.digest();
		} catch (NoSuchAlgorithmException ne) {
			// An unsupported algorithm name returns an empty string instead of throwing.
			return "";
		}
		buff.append(byte2HexString(bytSource));
		return buff.toString();
	}

	private static String byte2HexString(byte[] buff) {
		StringBuffer hexValue = new StringBuffer();
		for (byte bt : buff) {
			// Each byte becomes two lowercase hex digits, high nibble first; masking with 0x0F
			// drops sign extension, so byte -1 gives "ff" and 10 gives "0a".
			hexValue.append(Integer.toHexString((bt >> 4) & 0x0F));
			hexValue.append(Integer.toHexString(bt & 0x0F));
		}
		return hexValue.toString();
	}
	
	interface Callback{
		public void onFinished(AdvertisingID task, String adid);
	}
}
