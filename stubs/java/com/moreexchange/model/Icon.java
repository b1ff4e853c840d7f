// Stand-in for the MoreExchange SDK (com.moreexchange.model.Icon): a promoted game's icon kept in
// an image file.
package com.moreexchange.model;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class Icon {
	private final String mFilePath;

	public Icon(String filePath) {
		mFilePath = filePath;
	}

	/** Decodes the file; null when it is missing or not an image. */
	public Bitmap getBitmapFromFile() {
		return BitmapFactory.decodeFile(mFilePath);
	}
}
