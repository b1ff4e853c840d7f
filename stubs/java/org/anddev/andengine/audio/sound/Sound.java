// Stand-in for AndEngine GLES1 (org.anddev.andengine): one sound loaded into the SoundManager's SoundPool.
package org.anddev.andengine.audio.sound;

public class Sound {
	private final SoundManager mSoundManager;
	private final int mSoundID;
	private int mStreamID;
	private float mLeftVolume = 1;
	private float mRightVolume = 1;
	private int mLoopCount;
	private float mRate = 1;

	Sound(final SoundManager pSoundManager, final int pSoundID) {
		this.mSoundManager = pSoundManager;
		this.mSoundID = pSoundID;
	}

	public void setVolume(final float pVolume) {
		// Only the next play uses the new volume; AndEngine also applies it to a stream that is
		// already playing.
		this.mLeftVolume = pVolume;
		this.mRightVolume = pVolume;
	}

	/** pLoopCount extra plays after the first; -1 loops forever. */
	public void setLoopCount(final int pLoopCount) {
		this.mLoopCount = pLoopCount;
	}

	public void setLooping(final boolean pLooping) {
		this.mLoopCount = pLooping ? -1 : 0;
	}

	public void play() {
		this.mStreamID = this.mSoundManager.getSoundPool().play(this.mSoundID, this.mLeftVolume, this.mRightVolume, 1, this.mLoopCount, this.mRate);
	}

	public void stop() {
		if(this.mStreamID != 0) {
			this.mSoundManager.getSoundPool().stop(this.mStreamID);
		}
	}
}
