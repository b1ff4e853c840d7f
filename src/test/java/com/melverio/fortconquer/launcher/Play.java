package com.melverio.fortconquer.launcher;

import com.melverio.server.GameServer;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

/**
 * The README's start command: starts the game-server stand-in on a free loopback port, points
 * both server URL settings at it and runs the interactive session (PlaySession) inside
 * Robolectric's JUnit runner, which alone sets up the Android sandbox.
 */
public class Play {

	/** The game-server stand-in's data: campaigns and seed arena players. */
	private static final String SERVER_DATA = "stubs/server/data.properties";

	public static void main(String[] args) throws Exception {
		GameServer server = GameServer.start(SERVER_DATA, 0);
		System.setProperty("fortconquer.discount.url", server.getMainUrl());
		System.setProperty("fortconquer.arena.url", server.getMainUrl());

		Result result = new JUnitCore().run(PlaySession.class);
		server.stop();
		for (Failure failure : result.getFailures()) {
			System.err.println(failure.getTrace());
		}
		System.out.flush();
		// The game's background threads (HTTP executors, timers) would keep the JVM alive.
		System.exit(result.wasSuccessful() ? 0 : 1);
	}
}
