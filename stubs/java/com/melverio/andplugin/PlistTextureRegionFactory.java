// Replacement for the add-on library com.melverio.andplugin: makes regions from the named frames of a PlistTexture.
package com.melverio.andplugin;

/**
 * Cuts regions out of a PlistTexture by frame name. An unknown name fails with an
 * IllegalArgumentException naming the frame and the plist.
 */
public class PlistTextureRegionFactory {

	private PlistTextureRegionFactory() {
	}

	/** The region of one frame. */
	public static PlistTextureRegion createFromAsset(final PlistTexture pTexture, final String pFrameName) {
		final int[] frame = pTexture.getFrame(pFrameName);
		return new PlistTextureRegion(pTexture, frame[0], frame[1], frame[2], frame[3]);
	}

	/** A region whose tile i is the frame named pFrameNames[i]. */
	public static PlistComposedTextureRegion createComposedFromAsset(final PlistTexture pTexture,
			final String... pFrameNames) {
		final int[][] frames = new int[pFrameNames.length][];
		for (int i = 0; i < pFrameNames.length; i++) {
			frames[i] = pTexture.getFrame(pFrameNames[i]);
		}
		return new PlistComposedTextureRegion(pTexture, frames);
	}

	/** One frame cut into pTileColumns x pTileRows equal tiles. */
	public static PlistTiledTextureRegion createTiledFromAsset(final PlistTexture pTexture,
			final String pFrameName, final int pTileColumns, final int pTileRows) {
		final int[] frame = pTexture.getFrame(pFrameName);
		return new PlistTiledTextureRegion(pTexture, frame[0], frame[1], frame[2], frame[3], pTileColumns,
				pTileRows);
	}
}
