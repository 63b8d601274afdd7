/*
 * Static helpers for Robolectric host tests: one drives the main looper until a condition holds,
 * the other two read or write a class's static field by reflection.
 */
package com.dalrolio.nextgp;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

/** Helpers of the game host tests. */
public final class HostTests {
	private HostTests() {
	}

	/** Runs the main looper until done holds (work of other threads posts to it), at most 5 s. */
	public static void idleUntil(Callable<Boolean> done) throws Exception {
		// The condition is checked before each idle, and the 2 ms sleep lets background threads
		// post; the final assertTrue fails the test if 5 s pass first.
		long end = System.currentTimeMillis() + 5000;
		while (!done.call() && System.currentTimeMillis() < end) {
			shadowOf(getMainLooper()).idle();
			Thread.sleep(2);
		}
		assertTrue("timed out", done.call());
	}

	/**
	 * Works only on static fields, private or not, because get and set are called with a null
	 * receiver.
	 */
	public static Object field(Class<?> type, String name) throws Exception {
		Field f = type.getDeclaredField(name);
		f.setAccessible(true);
		return f.get(null);
	}

	public static void setField(Class<?> type, String name, Object value) throws Exception {
		Field f = type.getDeclaredField(name);
		f.setAccessible(true);
		f.set(null, value);
	}
}
