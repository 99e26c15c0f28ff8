// Stand-in for Firebase Cloud Messaging (not served by any registry): getToken answers a token
// made once per install and kept in the app's preferences; nothing is registered with a server.
package com.google.firebase.messaging;

import android.app.ActivityThread;
import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.UUID;

public final class FirebaseMessaging {
	private static final FirebaseMessaging instance = new FirebaseMessaging();

	public static FirebaseMessaging getInstance() {
		return instance;
	}

	public Task<String> getToken() {
		SharedPreferences prefs = ActivityThread.currentApplication()
				.getSharedPreferences("firebase_messaging", Context.MODE_PRIVATE);
		String token = prefs.getString("token", null);
		if (token == null) {
			token = UUID.randomUUID().toString();
			prefs.edit().putString("token", token).apply();
		}
		return Tasks.forResult(token);
	}
}
