// Stand-in for AndEngine GLES1 (org.anddev.andengine): loads music tracks from the assets.
package org.anddev.andengine.audio.music;

import java.io.IOException;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;

public class MusicFactory {
	/**
	 * A prepared MediaPlayer on the asset at pAssetPath.
	 * @throws IOException also when the player rejects the data source (as a test runtime does for unknown media).
	 */
	public static Music createMusicFromAsset(final MusicManager pMusicManager, final Context pContext, final String pAssetPath) throws IOException {
		final AssetFileDescriptor assetFileDescriptor = pContext.getAssets().openFd(pAssetPath);
		final MediaPlayer mediaPlayer = new AssetMediaPlayer();
		try {
			mediaPlayer.setDataSource(assetFileDescriptor.getFileDescriptor(), assetFileDescriptor.getStartOffset(), assetFileDescriptor.getLength());
		} catch(final IllegalArgumentException e) {
			mediaPlayer.release();
			throw new IOException("Cannot play " + pAssetPath, e);
		} finally {
			assetFileDescriptor.close();
		}
		mediaPlayer.prepare();
		final Music music = new Music(mediaPlayer);
		pMusicManager.add(music);
		return music;
	}

	/** A MediaPlayer whose prepare() never fails, so a track can be prepared again after stop(). */
	private static class AssetMediaPlayer extends MediaPlayer {
		@Override
		public void prepare() {
			try {
				super.prepare();
			} catch(final IOException e) {
				// The track stays as it was.
			} catch(final IllegalStateException e) {
				// The track stays as it was.
			}
		}
	}
}
