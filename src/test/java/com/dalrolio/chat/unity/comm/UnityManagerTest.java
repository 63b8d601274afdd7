/*
 * Checks that the UnityFunAPI from UnityManager forwards each call to the installed UnityFunCall
 * under its own name with its argument as a string, and returns the proxy's result. The fake
 * records "name:param" for every call, and its one-argument overloads pass a null param, which
 * shows as "null" in the log.
 */
package com.dalrolio.chat.unity.comm;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class UnityManagerTest {

	@Test
	public void chatCallsReachTheGameProxyUnderTheirOwnNames() {
		final List<String> calls = new ArrayList<>();
		UnityManager.getInstance().setFunCall(new UnityFunCall() {
			public String callStringFun(String funName) {
				return callStringFun(funName, null);
			}

			public String callStringFun(String funName, String param) {
				calls.add(funName + ":" + param);
				return "dialog";
			}

			public void callVoidFun(String funName) {
				callVoidFun(funName, null);
			}

			public void callVoidFun(String funName, String param) {
				calls.add(funName + ":" + param);
			}
		});
		UnityFunAPI api = UnityManager.getInstance().getAPI();
		api.showPlayer("{\"uid\":\"7\"}");
		// The int tab index reaches the proxy as the string "2".
		api.notifyCurrentChatTab(2);
		api.notifyChatInitFinish();
		// Idling the main looper runs anything the void calls posted to it before
		// getDialogFromGame is called, so the recorded order matches the call order.
		shadowOf(Looper.getMainLooper()).idle();
		// The fake returns "dialog" for every string call, so this shows the result is handed back
		// unchanged.
		assertEquals("dialog", api.getDialogFromGame("K1"));
		assertEquals("[showPlayer:{\"uid\":\"7\"}, notifyCurrentChatTab:2, notifyChatInitFinish:null, getDialogFromGame:K1]",
				calls.toString());
	}
}
