// Stand-in for AndEngine GLES1 (org.anddev.andengine): owns the SoundPool the sounds play through.
package org.anddev.andengine.audio.sound;

import java.util.ArrayList;

import android.media.AudioManager;
import android.media.SoundPool;

public class SoundManager {
	private static final int MAX_SIMULTANEOUS_STREAMS_DEFAULT = 5;

	private final SoundPool mSoundPool;
	private final ArrayList<Sound> mSounds = new ArrayList<Sound>();

	public SoundManager() {
		this(MAX_SIMULTANEOUS_STREAMS_DEFAULT);
	}

	@SuppressWarnings("deprecation")
	public SoundManager(final int pMaxSimultaneousStreams) {
		this.mSoundPool = new SoundPool(pMaxSimultaneousStreams, AudioManager.STREAM_MUSIC, 0);
	}

	SoundPool getSoundPool() {
		return this.mSoundPool;
	}

	void add(final Sound pSound) {
		this.mSounds.add(pSound);
	}

	/** Stops every sound and frees the pool. */
	public void releaseAll() {
		for(final Sound sound : this.mSounds) {
			sound.stop();
		}
		this.mSounds.clear();
		this.mSoundPool.release();
	}
}
