package com.google.firebase.iid;

import java.util.UUID;

/**
 * Stand-in for Firebase's push token source (a push service, not rebuilt). It makes one random
 * token per process, as a fresh install would get.
 */
public class FirebaseInstanceId {
	private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();

	private final String token = UUID.randomUUID().toString().replace("-", "");

	public static FirebaseInstanceId getInstance() {
		return INSTANCE;
	}

	public String getToken() {
		return token;
	}
}
