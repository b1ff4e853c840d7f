// Stand-in for AndEngine GLES1 (org.anddev.andengine): loads sounds from the assets.
package org.anddev.andengine.audio.sound;

import java.io.IOException;

import android.content.Context;
import android.content.res.AssetFileDescriptor;

public class SoundFactory {
	/** Loads the asset at pAssetPath into the manager's SoundPool. */
	public static Sound createSoundFromAsset(final SoundManager pSoundManager, final Context pContext, final String pAssetPath) throws IOException {
		final AssetFileDescriptor assetFileDescriptor = pContext.getAssets().openFd(pAssetPath);
		final int soundID = pSoundManager.getSoundPool().load(assetFileDescriptor, 1);
		assetFileDescriptor.close();
		final Sound sound = new Sound(pSoundManager, soundID);
		pSoundManager.add(sound);
		return sound;
	}
}
