/*
 * Keeps an in-memory copy of recent log calls alongside Android logging. Each v, d, i or e
 * overload records a map of message, level, tag and, if given, the exception's stack trace. It
 * pushes that map onto the front of a shared static list, then forwards the call to
 * android.util.Log. getLogs drains that list, while println forwards without recording. The lazily
 * built singleton reached through o() only carries the flag that gates out1 printing.
 */
package com.miraro.chatbot.utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.NoSuchElementException;

public class Log {
	private static final int LIMIT = 100;
	private static final String ELVA_LOG = "ElvaLog";
	/**
	 * Newest entry first, and every access goes through synchronized static methods. The oldest
	 * entry is dropped only when the size already exceeds LIMIT, so the list settles at 101
	 * entries.
	 */
	private static LinkedList<HashMap> logs = new LinkedList<HashMap>();
	private boolean allow1 = false;
	// don't let other class call new log
	private Log() {
	}

	/**
	 * The holder class loads on the first o() call, so the instance is created lazily and only
	 * once.
	 */
	private static class LogHolder {
		private static final Log INSTANCE = new Log();
	}

	public static Log o() {// use o() replace getInstance
		return LogHolder.INSTANCE;
	}

	private static synchronized void updateLogs(HashMap log) {
		if (logs.size() > LIMIT) {
			try {
				logs.removeLast();
			} catch (NoSuchElementException e) {
				android.util.Log.d(ELVA_LOG, "Exception No Such Element", e);
			}
		}
		logs.addFirst(log);
	}

	/**
	 * Moves every entry into a new list in newest-first order and leaves the store empty. Returns
	 * null, not an empty list, when nothing is stored.
	 */
	public static synchronized ArrayList<HashMap> getLogs() {
		if (logs.size() == 0)
			return null;
		ArrayList<HashMap> result = new ArrayList<HashMap>();
		int len = logs.size();
		for (int i = 0; i < len; i++) {
			try {
				result.add(logs.removeFirst());
			} catch (NoSuchElementException e) {
				android.util.Log.d(ELVA_LOG, "Exception No Such Element", e);
			}
		}
		logs.clear();
		return result;
	}

	private static void appendLog(Integer level, String tag, String msg) {
		HashMap map = new HashMap();
		map.put("message", msg);
		map.put("level", level);
		map.put("tag", tag);
		updateLogs(map);
	}

	private static void appendLog(Integer level, String tag, String msg, Throwable e) {
		HashMap map = new HashMap();
		map.put("message", msg);
		map.put("level", level);
		map.put("tag", tag);
		map.put("exception", getStackTraceString(e));
		updateLogs(map);
	}

	public static int v(String tag, String msg) {
		appendLog(android.util.Log.VERBOSE, tag, msg);
		return android.util.Log.v(tag, msg);
	}

	public static int v(String tag, String msg, Throwable tr) {
		appendLog(android.util.Log.VERBOSE, tag, msg, tr);
		return android.util.Log.v(tag, msg, tr);
	}

	public static int d(String tag, String msg) {
		appendLog(android.util.Log.DEBUG, tag, msg);
		return android.util.Log.d(tag, msg);
	}

	public static int d(String tag, String msg, Throwable tr) {
		appendLog(android.util.Log.DEBUG, tag, msg, tr);
		return android.util.Log.d(tag, msg, tr);
	}

	public static int i(String tag, String msg) {
		appendLog(android.util.Log.INFO, tag, msg);
		return android.util.Log.i(tag, msg);
	}

	public static int i(String tag, String msg, Throwable tr) {
		appendLog(android.util.Log.INFO, tag, msg, tr);
		return android.util.Log.i(tag, msg, tr);
	}

	public static int e(String tag, String msg) {
		appendLog(android.util.Log.ERROR, tag, msg);
		return android.util.Log.e(tag, msg);
	}

	public static int e(String tag, String msg, Throwable tr) {
		appendLog(android.util.Log.ERROR, tag, msg, tr);
		return android.util.Log.e(tag, msg, tr);
	}

	public static String getStackTraceString(Throwable tr) {
		return android.util.Log.getStackTraceString(tr);
	}

	public static int println(int priority, String tag, String msg) {
		return android.util.Log.println(priority, tag, msg);
	}

	/**
	 * Sets whether out1(String) prints; the flag lives on the shared instance.
	 */
	public void out1(boolean flag) {
		if (flag) {
			o().allow1 = true;
		} else {
			o().allow1 = false;
		}
	}

	public void out1(String txt) {
		if (o().allow1) {
			System.out.println(txt);
		}
	}

	public static synchronized void clearLog() {
		logs.clear();
	}

}
