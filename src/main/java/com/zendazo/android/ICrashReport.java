package com.zendazo.android;

/**
 * Receives exceptions that AndroidUtil catches instead of rethrowing.
 */
public interface ICrashReport
{
/**
 * callback when catch a exception
 * @param e catched exception
 */
	void postCatchedException(Throwable e);
}
