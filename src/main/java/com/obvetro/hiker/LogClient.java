package com.obvetro.hiker;

/**
 * Updated as text is apended to a logging service.
 */
public interface LogClient {
	/**
	 * Receives each piece of text appended to the log.
	 */
	void append(String text);
	/**
	 * Signals a fresh log has started.
	 */
	void newLog();
}
