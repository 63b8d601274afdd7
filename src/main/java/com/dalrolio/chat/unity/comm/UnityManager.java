/*
 * A process-wide singleton holding the current UnityFunAPI; setFunCall swaps in a new
 * implementation around the given proxy, so references taken earlier from getAPI keep the old one.
 */
package com.dalrolio.chat.unity.comm;

import com.dalrolio.chat.unity.comm.impl.UnityFunAPIImpl;

/**
 * Holds the game's UnityFunCall proxy and hands out the UnityFunAPI that the chat code calls.
 * Until the game calls setFunCall, the API logs "please call setFunCall first!" and drops calls.
 */
public class UnityManager {
	private static final UnityManager INSTANCE = new UnityManager();

	/**
	 * Starts with a null proxy so getAPI never returns null.
	 */
	private UnityFunAPI mAPI = new UnityFunAPIImpl(null);

	private UnityManager() {
	}

	public static UnityManager getInstance() {
		return INSTANCE;
	}

	public void setFunCall(UnityFunCall funCall) {
		mAPI = new UnityFunAPIImpl(funCall);
	}

	public UnityFunAPI getAPI() {
		return mAPI;
	}
}
