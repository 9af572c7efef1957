package com.prinolor;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The chosen Google account name and its OAuth token, kept in SharedPreferences.
 * Both getters return null while nothing is stored.
 */
public class AuthPref {
	private static final String KEY_USER = "user";
	private static final String KEY_TOKEN = "token";

	private final SharedPreferences preferences;

	public AuthPref(Context context) {
		preferences = context.getSharedPreferences("auth", Context.MODE_PRIVATE);
	}

	public String getUser() {
		return preferences.getString(KEY_USER, null);
	}

	public void setUser(String user) {
		preferences.edit().putString(KEY_USER, user).apply();
	}

	public String getToken() {
		return preferences.getString(KEY_TOKEN, null);
	}

	public void setToken(String token) {
		preferences.edit().putString(KEY_TOKEN, token).apply();
	}
}
