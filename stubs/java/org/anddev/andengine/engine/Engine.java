// Stand-in for AndEngine GLES1 (org.anddev.andengine): holds scene, camera and managers and advances them when ticked (no threads, nothing drawn).
package org.anddev.andengine.engine;

import java.util.ArrayList;

import org.anddev.andengine.audio.music.MusicManager;
import org.anddev.andengine.audio.sound.SoundManager;
import org.anddev.andengine.engine.camera.Camera;
import org.anddev.andengine.engine.camera.hud.HUD;
import org.anddev.andengine.engine.options.EngineOptions;
import org.anddev.andengine.entity.scene.Scene;
import org.anddev.andengine.input.touch.TouchEvent;
import org.anddev.andengine.opengl.font.FontManager;
import org.anddev.andengine.opengl.texture.TextureManager;

import android.view.MotionEvent;
import android.view.View;

/**
 * The caller drives time: each {@link #onUpdate(long)} runs the posted runnables, the queued touch
 * events, the camera with its HUD, then the scene tree, and finally completes pending texture loads.
 */
public class Engine implements View.OnTouchListener {
	private final EngineOptions mEngineOptions;
	private final Camera mCamera;
	private Scene mScene;
	private boolean mRunning;

	private final TextureManager mTextureManager = new TextureManager();
	private final FontManager mFontManager = new FontManager();
	private final SoundManager mSoundManager;
	private final MusicManager mMusicManager;

	private final ArrayList<Runnable> mRunnables = new ArrayList<Runnable>();
	private final ArrayList<TouchEvent> mTouchEvents = new ArrayList<TouchEvent>();

	public Engine(final EngineOptions pEngineOptions) {
		this.mEngineOptions = pEngineOptions;
		this.mCamera = pEngineOptions.getCamera();
		this.mSoundManager = pEngineOptions.needsSound() ? new SoundManager() : null;
		this.mMusicManager = pEngineOptions.needsMusic() ? new MusicManager() : null;
	}

	public void start() {
		// Only sets the flag, so ticks come only from callers of onUpdate, whereas AndEngine's
		// start runs the update loop on a thread of its own.
		this.mRunning = true;
	}

	public void stop() {
		this.mRunning = false;
	}

	public EngineOptions getEngineOptions() {
		return this.mEngineOptions;
	}

	public Camera getCamera() {
		return this.mCamera;
	}

	public Scene getScene() {
		return this.mScene;
	}

	public void setScene(final Scene pScene) {
		this.mScene = pScene;
	}

	/** Called by the activity once the first scene is loaded: it becomes the current scene. */
	public void onLoadComplete(final Scene pScene) {
		this.setScene(pScene);
	}

	public TextureManager getTextureManager() {
		return this.mTextureManager;
	}

	public FontManager getFontManager() {
		return this.mFontManager;
	}

	public SoundManager getSoundManager() throws IllegalStateException {
		if(this.mSoundManager == null) {
			throw new IllegalStateException("To enable the SoundManager, check the EngineOptions!");
		}
		return this.mSoundManager;
	}

	public MusicManager getMusicManager() throws IllegalStateException {
		if(this.mMusicManager == null) {
			throw new IllegalStateException("To enable the MusicManager, check the EngineOptions!");
		}
		return this.mMusicManager;
	}

	/** Queues pRunnable for the next tick; callable from any thread. */
	public void runOnUpdateThread(final Runnable pRunnable) {
		synchronized(this.mRunnables) {
			this.mRunnables.add(pRunnable);
		}
	}

	/**
	 * The surface view's touch listener: the MotionEvent's x and y are taken as screen coordinates of
	 * the camera. With touch on the update thread the event waits for the next tick, else it is handled now.
	 */
	public boolean onTouch(final View pView, final MotionEvent pMotionEvent) {
		if(!this.mRunning) {
			return false;
		}
		final TouchEvent touchEvent = TouchEvent.obtain(MotionEvent.obtain(pMotionEvent));
		if(this.mEngineOptions.getTouchOptions().isRunOnUpdateThread()) {
			synchronized(this.mTouchEvents) {
				this.mTouchEvents.add(touchEvent);
			}
		} else {
			this.onTouchEvent(touchEvent);
		}
		return true;
	}

	/** Offers a touch in screen coordinates to the camera's HUD, then (moved by the camera offset) to the scene. */
	public boolean onTouchEvent(final TouchEvent pSurfaceTouchEvent) {
		final HUD hud = this.mCamera.getHUD();
		if(hud != null && hud.onSceneTouchEvent(pSurfaceTouchEvent)) {
			return true;
		}
		if(this.mScene == null) {
			return false;
		}
		// Only the camera's top-left corner is added; AndEngine also scales surface pixels to the
		// camera's size, so the two agree only when the surface is as large as the camera.
		pSurfaceTouchEvent.offset(this.mCamera.getMinX(), this.mCamera.getMinY());
		return this.mScene.onSceneTouchEvent(pSurfaceTouchEvent);
	}

	/** One engine tick of pNanosecondsElapsed; does nothing while the engine is stopped. */
	public void onUpdate(final long pNanosecondsElapsed) {
		if(!this.mRunning) {
			return;
		}
		final float secondsElapsed = pNanosecondsElapsed / 1000000000f;

		final Runnable[] runnables;
		synchronized(this.mRunnables) {
			runnables = this.mRunnables.toArray(new Runnable[this.mRunnables.size()]);
			this.mRunnables.clear();
		}
		for(final Runnable runnable : runnables) {
			runnable.run();
		}

		final TouchEvent[] touchEvents;
		synchronized(this.mTouchEvents) {
			touchEvents = this.mTouchEvents.toArray(new TouchEvent[this.mTouchEvents.size()]);
			this.mTouchEvents.clear();
		}
		for(final TouchEvent touchEvent : touchEvents) {
			this.onTouchEvent(touchEvent);
		}

		this.mCamera.onUpdate(secondsElapsed);
		if(this.mScene != null) {
			this.mScene.onUpdate(secondsElapsed);
		}
		// Texture loads complete here on the tick, whereas AndEngine completes them on the GL
		// thread when it draws a frame.
		this.mTextureManager.updateTextures();
	}
}
