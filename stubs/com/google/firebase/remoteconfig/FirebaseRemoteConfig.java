// Stand-in for Firebase Remote Config (not served by any registry). There is no console here:
// fetchAndActivate activates the values that a test's own setFetchedValue call gave it, and each
// key without one answers its default.
package com.google.firebase.remoteconfig;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashMap;
import java.util.Map;

public final class FirebaseRemoteConfig {
	private static final FirebaseRemoteConfig instance = new FirebaseRemoteConfig();
	private final Map<String, Object> defaults = new HashMap<>();
	private final Map<String, Object> fetched = new HashMap<>();
	private final Map<String, Object> active = new HashMap<>();
	private FirebaseRemoteConfigSettings settings;

	public static FirebaseRemoteConfig getInstance() {
		return instance;
	}

	public synchronized Task<Void> setConfigSettingsAsync(FirebaseRemoteConfigSettings settings) {
		this.settings = settings;
		return Tasks.forResult(null);
	}

	public synchronized Task<Void> setDefaultsAsync(Map<String, Object> defaults) {
		this.defaults.clear();
		this.defaults.putAll(defaults);
		return Tasks.forResult(null);
	}

	/** A null value takes the key back to its default at the next fetch. */
	public synchronized void setFetchedValue(String key, Object value) {
		if (value == null) fetched.remove(key);
		else fetched.put(key, value);
	}

	/**
	 * Ignores the settings' minimum fetch interval, which Firebase obeys by reusing a recent
	 * fetch.
	 */
	public synchronized Task<Boolean> fetchAndActivate() {
		boolean changed = !active.equals(fetched);
		active.clear();
		active.putAll(fetched);
		return Tasks.forResult(changed);
	}

	public synchronized long getLong(String key) {
		Object value = active.containsKey(key) ? active.get(key) : defaults.get(key);
		if (value == null) return 0;
		return value instanceof Number ? ((Number) value).longValue() : Long.parseLong(value.toString());
	}
}
