/*
 * Test harness that runs GameActivity under Robolectric and advances it step by step. One static
 * GameServer is started per JVM and its URL written into the two URL system properties; serve
 * restarts it on the same port with other data. Each instance builds the activity and moves it
 * through step, which calls engine.onUpdate with a fixed 1/60 s and then idles the main looper, so
 * game ticks and posted work alternate. Touches go to the engine's render surface view found by
 * reflection, waits poll a Condition between steps under a real-time limit, and the tests call
 * finish in their tearDown.
 */
package com.melverio.fortconquer;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.melverio.fortconquer.scenes.StartMenuScene;
import com.melverio.fortconquer.scenes.StatusScene;
import com.melverio.fortconquer.scenes.UnitSelectScene;
import com.melverio.server.GameServer;

import java.io.IOException;
import java.lang.reflect.Field;

import org.anddev.andengine.engine.Engine;
import org.anddev.andengine.entity.scene.Scene;
import org.anddev.andengine.ui.activity.BaseGameActivity;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * Drives GameActivity as the launcher does: fixed engine steps of 1/60 s with the main looper
 * idled after each, touches as MotionEvents on the engine's surface view, BACK through the
 * activity. The game-server stand-in runs on a free loopback port and both server URL settings
 * point at it.
 */
public class GameDriver {

	/** One engine step: 1/60 s. */
	public static final long STEP_NANOS = 1000000000L / 60;
	/** Moves of a drag between its down and its up. */
	private static final int DRAG_MOVES = 10;
	/** Real time a wait for the game's background threads may take. */
	private static final long WAIT_MILLIS = 60000;
	/** The game-server stand-in's usual data: campaigns and seed arena players. */
	public static final String SERVER_DATA = "stubs/server/data.properties";

	/**
	 * Shared by every driver in the JVM and guarded by the class lock through the synchronized
	 * methods; null until the first server call.
	 */
	private static GameServer sServer;

	public final ActivityController<GameActivity> controller;
	public final GameActivity activity;
	public final Engine engine;
	private final View mSurfaceView;
	/**
	 * Down time of the current gesture: touch sets it on ACTION_DOWN and reuses it for every later
	 * event until the next down.
	 */
	private long mDownTime;

	/** The game-server stand-in, started once; both URL settings point at it. */
	public static synchronized GameServer server() {
		if (sServer == null) {
			try {
				// Port 0 lets the server pick a free port; serve later reuses whatever port it
				// got.
				sServer = GameServer.start(SERVER_DATA, 0);
			} catch (IOException e) {
				throw new IllegalStateException(e);
			}
			System.setProperty("fortconquer.discount.url", sServer.getMainUrl());
			System.setProperty("fortconquer.arena.url", sServer.getMainUrl());
		}
		return sServer;
	}

	/**
	 * Restarts the game-server stand-in on its port with the data file pDataPath, so the game's
	 * URL settings reach it; SERVER_DATA brings the usual data back.
	 */
	public static synchronized GameServer serve(String pDataPath) {
		// Goes through server() so a call before any driver exists still starts the server and
		// sets the URLs; stop frees the port, then the new server takes it again.
		int port = server().getPort();
		sServer.stop();
		try {
			sServer = GameServer.start(pDataPath, port);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		return sServer;
	}

	/** Builds GameActivity (create, start, resume, visible) with music playable. */
	public GameDriver() {
		// Runs before the activity is built, so the URL properties are already set when the game
		// starts.
		server();
		// Robolectric's MediaPlayer plays only media it is told about.
		ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
			@Override
			public ShadowMediaPlayer.MediaInfo get(DataSource pDataSource) {
				// Every data source reports 1000 ms of media with no preparation delay, so any
				// music the game loads can play.
				return new ShadowMediaPlayer.MediaInfo(1000, 0);
			}
		});
		controller = Robolectric.buildActivity(GameActivity.class).create().start().resume()
				.visible();
		controller.windowFocusChanged(true);
		activity = controller.get();
		engine = activity.getEngine();
		try {
			// The surface view is a private field of BaseGameActivity, so it is read by
			// reflection; touches are dispatched to it.
			Field surface = BaseGameActivity.class.getDeclaredField("mRenderSurfaceView");
			surface.setAccessible(true);
			mSurfaceView = (View) surface.get(activity);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** Starts the game and waits until the logo has given way to the start menu. */
	public static GameDriver startToMenu() {
		GameDriver driver = new GameDriver();
		driver.waitForScene(StartMenuScene.class);
		return driver;
	}

	/** Start menu Play, then Later on the hub's offer-wall promotion: the status hub shows. */
	public void toHub() {
		// Fixed screen points: Play on the start menu, then Later on the promotion over the hub; a
		// layout change moves them.
		tap(400, 195);
		waitForScene(StatusScene.class);
		tap(510, 340);
	}

	/** From the start menu through the hub's Stage button to unit selection. */
	public UnitSelectScene toUnitSelect() {
		toHub();
		tap(323, 340);
		waitForScene(UnitSelectScene.class);
		return (UnitSelectScene) scene();
	}

	/** One fixed step: the engine tick, then the main looper's due work. */
	public void step() {
		// Game time advances by exactly STEP_NANOS per call; the looper idle then runs what the
		// tick posted to the main thread.
		engine.onUpdate(STEP_NANOS);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Advances pSeconds of game time in fixed steps. */
	public void tick(float pSeconds) {
		// Rounded to whole steps: 0.5 s gives 30 steps, while 0.005 s gives 0.3 and rounds to 0,
		// so nothing runs.
		long steps = Math.round(pSeconds * 60);
		for (long i = 0; i < steps; i++) {
			step();
		}
	}

	public Scene scene() {
		return engine.getScene();
	}

	/** A condition the game reaches through its own threads or ticks. */
	public interface Condition {
		boolean holds();
	}

	/**
	 * Steps until pCondition holds, letting real time pass for the background threads;
	 * fails after WAIT_MILLIS of real time.
	 */
	public void waitUntil(String pWhat, Condition pCondition) {
		// A real-time deadline, because the awaited work may run on background threads that steps
		// alone do not advance.
		long end = System.currentTimeMillis() + WAIT_MILLIS;
		while (!pCondition.holds()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting for " + pWhat + "; scene "
						+ scene().getClass().getName());
			}
			step();
			try {
				// A short real pause gives background threads time to run between steps.
				Thread.sleep(5);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
		}
	}

	/** Steps until the engine's scene is of pClass. */
	public void waitForScene(final Class<? extends Scene> pClass) {
		waitUntil(pClass.getSimpleName(), new Condition() {
			@Override
			public boolean holds() {
				// isInstance, so a subclass of pClass also ends the wait.
				return pClass.isInstance(scene());
			}
		});
	}

	/** One touch event on the surface view at screen point pX, pY, followed by a step. */
	public void touch(int pAction, float pX, float pY) {
		long now = SystemClock.uptimeMillis();
		if (pAction == MotionEvent.ACTION_DOWN) {
			mDownTime = now;
		}
		MotionEvent event = MotionEvent.obtain(mDownTime, now, pAction, pX, pY, 0);
		mSurfaceView.dispatchTouchEvent(event);
		event.recycle();
		step();
	}

	public void tap(float pX, float pY) {
		touch(MotionEvent.ACTION_DOWN, pX, pY);
		touch(MotionEvent.ACTION_UP, pX, pY);
	}

	/** Down at the first point, DRAG_MOVES moves to the second, up there. */
	public void drag(float pX1, float pY1, float pX2, float pY2) {
		touch(MotionEvent.ACTION_DOWN, pX1, pY1);
		for (int i = 1; i <= DRAG_MOVES; i++) {
			// Evenly spaced: from (0,0) to (100,50) the moves land at (10,5), (20,10) and on to
			// (100,50), so the last move already sits at the up point.
			touch(MotionEvent.ACTION_MOVE, pX1 + (pX2 - pX1) * i / DRAG_MOVES,
					pY1 + (pY2 - pY1) * i / DRAG_MOVES);
		}
		touch(MotionEvent.ACTION_UP, pX2, pY2);
	}

	/** The BACK key, down and up, through the activity; then a step runs what it posted. */
	public void back() {
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		// Idles before the step so work posted by the key handling runs ahead of the engine tick.
		shadowOf(Looper.getMainLooper()).idle();
		step();
	}

	/** Ends the activity (its onDestroy clears the game's statics). */
	public void finish() {
		controller.pause().stop().destroy();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Ends this activity and starts the game again, on the same preferences. */
	public GameDriver restart() {
		// The new driver keeps the static server and this test's stored preferences, so saved
		// progress carries over.
		finish();
		return startToMenu();
	}
}
