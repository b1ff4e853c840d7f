// Stand-in for AndEngine GLES1 (org.anddev.andengine): the Activity that creates the engine, loads the game on first resume and takes touches.
package org.anddev.andengine.ui.activity;

import org.anddev.andengine.engine.Engine;
import org.anddev.andengine.entity.scene.Scene;
import org.anddev.andengine.ui.IGameInterface;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup.LayoutParams;

/**
 * There is no update thread: whoever hosts the activity ticks {@link Engine#onUpdate(long)}.
 * Touches reach the engine through {@link #mRenderSurfaceView}'s touch listener.
 */
public abstract class BaseGameActivity extends Activity implements IGameInterface {
	protected Engine mEngine;
	protected View mRenderSurfaceView;
	private boolean mGameLoaded;

	@Override
	protected void onCreate(final Bundle pSavedInstanceState) {
		super.onCreate(pSavedInstanceState);
		this.mEngine = this.onLoadEngine();
		this.mRenderSurfaceView = new View(this);
		this.mRenderSurfaceView.setOnTouchListener(this.mEngine);
		this.setContentView(this.mRenderSurfaceView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	/** The first time: loads resources and the scene, hands the scene to the engine; then starts the engine. */
	@Override
	protected void onResume() {
		super.onResume();
		// The game loads on the first resume here, while GLES1 waits until the activity is both
		// resumed and holds window focus.
		if(!this.mGameLoaded) {
			this.onLoadResources();
			final Scene scene = this.onLoadScene();
			this.mEngine.onLoadComplete(scene);
			this.onLoadComplete();
			this.mGameLoaded = true;
		} else {
			this.onResumeGame();
		}
		this.mEngine.start();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Only the engine is stopped here, whereas GLES1 also releases its wake lock and pauses
		// its render surface view.
		this.mEngine.stop();
		this.onPauseGame();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		this.mEngine.stop();
		this.onUnloadResources();
	}

	public Engine getEngine() {
		return this.mEngine;
	}

	/** Runs pRunnable at the start of the next engine tick; callable from any thread. */
	public void runOnUpdateThread(final Runnable pRunnable) {
		this.mEngine.runOnUpdateThread(pRunnable);
	}

	public void onPauseGame() {
	}

	public void onResumeGame() {
	}

	/** Releases the music and sounds the engine was asked for. */
	public void onUnloadResources() {
		if(this.mEngine.getEngineOptions().needsMusic()) {
			this.mEngine.getMusicManager().releaseAll();
		}
		if(this.mEngine.getEngineOptions().needsSound()) {
			this.mEngine.getSoundManager().releaseAll();
		}
	}
}
