/*
 * Decides, for one numbered entry in a downloaded JSON config, whether to show a multi screen, a
 * single screen, an ad slot or nothing, then reports that choice through a Delegate. startDownload
 * fetches the config at most once a day per URL and hands it to a DownloadFilesTask. startSetting
 * calls prepare() and reads "settings" and "skip" from m_json. It then rolls percentage dice,
 * presents a screen and ends with exactly one onStart or onStop call. obj() returns one shared
 * instance, and m_skipCount carries over between calls so that a shown result is followed by
 * "skip" silent calls.
 */
package jp.co.daldaro.android.unbads;

import android.app.Activity;
import android.content.Context;

import java.util.Date;
import java.util.Random;

import org.json.JSONObject;

public class UnbAds extends UnbAdsUtil {
	// ------------------------------------------------------------------------
	// CONST
	// ------------------------------------------------------------------------
	public enum DelegateType {
		/**
		 * Each constant holds an id that toInt returns and fromInt maps back; None (0) is also the
		 * fallback for unknown ids.
		 */
		None(0),
		Multi(1),
		Single(2),
		Ads(3),

		/**
		 * All is reached only when a setting's "type" is 4. It presents nothing, still counts as
		 * shown for the skip reset, and triggers onStart with a null Activity.
		 */
		All(4),

		Max(5);

		int id;

		DelegateType(int n) {
			id = n;
		}

		public int toInt() {
			return id;
		}

		/**
		 * Returns None for an id with no constant, such as a "type" value of 7.
		 */
		public static DelegateType fromInt(int n) {
			for (DelegateType v : values()) {
				if (v.toInt() == n) {
					return v;
				}
			}
			return None;
		}
	}

	public enum DelegateWhich {
		None(0),
		Close(1),
		Next(2),
		Max(3);

		int id;

		DelegateWhich(int n) {
			id = n;
		}

		public int toInt() {
			return id;
		}

		/**
		 * Unlike DelegateType.fromInt, this returns null rather than None for an unmatched id.
		 */
		public static DelegateWhich fromInt(int n) {
			for (DelegateWhich v : values()) {
				if (v.toInt() == n) {
					return v;
				}
			}
			return null;
		}
	}

	public interface Delegate {
		public void onStart(Activity activity, DelegateType delegateType);

		public void onStop(Activity activity, DelegateWhich delegateWhich);

	}

	// ------------------------------------------------------------------------
	// static public Method
	// ------------------------------------------------------------------------

	public static void start(Context context) {
		// Only stores the context in a static field; it does no other setup.
		_context = context;
	}

	/**
	 * Created on the first call and reused by every later call.
	 */
	public static UnbAds obj() {
		if (UnbAds._unbAds == null) {
			UnbAds._unbAds = new UnbAds();
			LOG("_unbAds=%s", UnbAds._unbAds);
		}
		return UnbAds._unbAds;
	}

	public void startDownload(String jsonUrl) {
		// While a download is in progress, further calls return at once, so only one task runs at
		// a time.
		if (isReceiving()) {
			return;
		}
		{
			String pre = loadLastLoadedUrl();
			// For the URL saved last time, a new download waits one day from m_lastLoadedTime. For
			// example, last=1000 s and now=80000 s gives 80000 < 87400, so the call returns.
			if (jsonUrl.equals(pre)) {
				double now = System.currentTimeMillis() / 1000.0;
				double last = m_lastLoadedTime / 1000.0;

				// 1day
				if (now < last + 1.0 * 24.0 * 60.0 * 60.0) {
					LOG("m_lastLoadedTime=%s", new Date(m_lastLoadedTime));
					return;
				}
			} else {
				LOG("loadLastLoadedUrl=%s", loadLastLoadedUrl());
				// For a new URL, the cached master.json is removed and the URL is saved, so the
				// next call with it takes the one-day branch.
				removeFile(getPathForMaster("master.json"));

				saveLastLoadedUrl(jsonUrl);
			}
		}

		// The timestamp is set before the task starts, so the one-day window counts from when the
		// attempt began.
		m_lastLoadedTime = System.currentTimeMillis();
		m_srcJsonUrl = jsonUrl;
		m_srcJsonFile = getLastPathComponent(m_srcJsonUrl);
		_language = getLanguageFromPath(m_srcJsonUrl);

		prepare();
		m_data.mode = 1;

		DownloadFilesTask task = new DownloadFilesTask();
		task.execute(jsonUrl);
	}

	public void startSetting(int settingID, Delegate delegate, Activity activity) {
		LOG("settingID=%d", settingID);

		DelegateType type = DelegateType.None;

		if (prepare()) {
			// Valid ids run from 0 to settings length minus one. Negative ids force Multi as a
			// "more app" view, and ids too large only log and leave the result None.
			if (0 <= settingID && settingID < m_json.optJSONArray("settings").length()) {

				// While m_skipCount is positive, each call just decrements it and ends as None,
				// which gives onStop(null, Next).
				if (0 < m_skipCount) {
					LOG("skipCount=%d", m_skipCount);
					m_skipCount--;
				} else {
					JSONObject setting = m_json.optJSONArray("settings").optJSONObject(settingID);

					int unb = setting.optInt("unb");
					int ads = setting.optInt("ads");

					// A roll from 0 to 99 splits by percentage. With unb=30 and ads=20, a roll of
					// 10 takes the unb branch, 40 gives Ads, and 70 gives None.
					Random rand = new Random();
					int num = rand.nextInt(100);
					if (num < unb) {
						type = DelegateType.fromInt(setting.optInt("type"));

						// "typesel" overrides "type" with a second roll. With multi=50 and
						// single=30, 0–49 gives Multi, 50–79 gives Single, and 80–99 keeps the
						// "type" value.
						JSONObject typesel = setting.optJSONObject("typesel");
						if (typesel != null) {
							int selMulti = typesel.optInt("multi");
							int selSingle = typesel.optInt("single");

							Random rand2 = new Random();
							int num2 = rand2.nextInt(100);
							if (num2 < selMulti) {
								type = DelegateType.Multi;
							} else if (num2 < selMulti + selSingle) {
								type = DelegateType.Single;
							}
						}

						// A Multi or Single that is already completed drops to None, and then to
						// Ads if this setting has ads above 0.
						switch (type) {
						case Multi:
							if (isMultiCompleted()) {
								LOG("isMultiCompleted");
								type = DelegateType.None;
							}
							break;
						case Single:
							if (isSingleCompleted()) {
								LOG("isSingleCompleted");
								type = DelegateType.None;
							}
							break;
						default:
							break;
						}

						if (type == DelegateType.None) {
							if (0 < ads) {
								type = DelegateType.Ads;
							}
						}
					} else if (num < unb + ads) {
						type = DelegateType.Ads;
					}

					// Any shown result resets the counter to the JSON "skip", so that many
					// following calls show nothing.
					if (type != DelegateType.None) {
						m_skipCount = m_json.optInt("skip");
					}

					m_isMoreApp = false;

					LOG("type=%s num=%d unb=%d ads=%d", type, num, unb, ads);
				}

			} else if (settingID < 0) {
				type = DelegateType.Multi;
				m_isMoreApp = true;

				LOG("type=%s isMoreApp=%s", type, m_isMoreApp);

			} else {
				LOG("[ERROR] settingID=%d json.settings.count=%d", settingID, m_json.optJSONArray("settings").length());
			}
		} else {
			LOG("[ERROR] prepare");
		}

		// Stored even when the id was out of range or prepare failed.
		m_settingID = settingID;

		// a stays null for None, Ads and All. Only Multi and Single pass the Activity their
		// present method returns.
		Activity a = null;
		switch (type) {
		case None:
			break;
		case Multi:
			a = presentMulti(delegate, activity);
			break;
		case Single:
			a = presentSingle(delegate, activity);
			break;
		case Ads:
		case All:
			break;
		default:
			break;
		}

		// delegate is dereferenced on every path, so a null delegate throws NullPointerException.
		switch (type) {
		case None:
			delegate.onStop(a, DelegateWhich.Next);
			break;
		default:
			delegate.onStart(a, type);
			break;
		}
	}

	// ------------------------------------------------------------------------
	// public Method
	// ------------------------------------------------------------------------
	public int getVersion() {
		// Returns -1 if prepare fails, and 0 if "version" is absent, since optInt defaults to 0.
		if (prepare()) {
			return m_json.optInt("version");
		}
		return -1;
	}

	/**
	 * The same "skip" value that startSetting loads into m_skipCount after a shown result.
	 */
	public int getMaxSkipCount() {
		if (prepare()) {
			return m_json.optInt("skip");
		}
		return 0;
	}

	public int m_settingID;

	public boolean m_isStatusBarVisible = true;
}
