// Stand-in for Firebase Remote Config's settings (not served by any registry).
package com.google.firebase.remoteconfig;

public final class FirebaseRemoteConfigSettings {
	final long minimumFetchIntervalInSeconds;

	private FirebaseRemoteConfigSettings(Builder builder) {
		minimumFetchIntervalInSeconds = builder.minimumFetchIntervalInSeconds;
	}

	public static final class Builder {
		/**
		 * A builder whose interval is never set yields 0 in this stub, unlike Firebase, where the
		 * default minimum fetch interval is 12 hours.
		 */
		private long minimumFetchIntervalInSeconds;

		public Builder setMinimumFetchIntervalInSeconds(long seconds) {
			minimumFetchIntervalInSeconds = seconds;
			return this;
		}

		public FirebaseRemoteConfigSettings build() {
			return new FirebaseRemoteConfigSettings(this);
		}
	}
}
