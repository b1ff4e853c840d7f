/*
 * Command-line entry point that runs PlaySession through JUnitCore, prints each failure's stack
 * trace to standard error and exits with 0 on success or 1 otherwise.
 */
package com.melverio.fortconquer.launcher;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

/**
 * The README's start command: runs the interactive session (PlaySession) inside Robolectric's
 * JUnit runner, which alone sets up the Android sandbox. The session's GameDriver starts the
 * game-server stand-in on a free loopback port and points both server URL settings at it.
 */
public class Play {

	public static void main(String[] args) throws Exception {
		Result result = new JUnitCore().run(PlaySession.class);
		for (Failure failure : result.getFailures()) {
			System.err.println(failure.getTrace());
		}
		// Flushes before System.exit ends the JVM, so the last printed lines are not lost.
		System.out.flush();
		// The game's background threads (HTTP executors, timers) would keep the JVM alive.
		System.exit(result.wasSuccessful() ? 0 : 1);
	}
}
