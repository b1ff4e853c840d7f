// Replacement for the add-on library com.melverio.andplugin: the cache of Flash motions (key frames of unit parts) read from XML.
package com.melverio.andplugin;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import android.content.res.AssetManager;
import android.util.Log;
import android.util.Xml;

/**
 * Motions keyed by bare file name. A motion file looks like:
 * <pre>
 * &lt;Motion&gt;
 * &lt;Source x="0" y="0" scaleX="1" scaleY="1" rotation="0" left="0" top="0" width="40" height="40" pointX="0.5" pointY="0.5"/&gt;
 * &lt;Keyframe index="0"/&gt;
 * &lt;Keyframe index="12" x="0" y="-2" rotation="5" scaleX="1" scaleY="1" blank="false"/&gt;
 * &lt;/Motion&gt;
 * </pre>
 * Absent Source attributes are 0, except scaleX and scaleY (1). Absent Keyframe attributes are 0,
 * except rotation (360, no rotation step) and blank (false). Key frames keep the file order.
 */
public enum FlashMotionCache {
	INSTANCE;

	private static final String TAG = "FlashMotionCache";

	private final HashMap<String, MotionInfo> mMotionInfos = new HashMap<String, MotionInfo>();

	/** The motion of one part: its source (base) transform, bounds and key frames. */
	public static class MotionInfo implements Serializable {
		private static final long serialVersionUID = 1L;

		/** Sorted by index; element 0 is the rest pose at index 0. */
		public List<KeyFrameInfo> keyFrameCache = new ArrayList<KeyFrameInfo>();
		public float pX;
		public float pY;
		public float pRotation;
		public float pScaleX = 1;
		public float pScaleY = 1;
		public float width;
		public float height;
		public float left;
		public float top;
		/** Transformation point as a fraction of width and height. */
		public float geomPointX;
		public float geomPointY;
	}

	/** One key frame: offsets from the source, scale factors (0 = unset) and rotation (360 = none). */
	public static class KeyFrameInfo implements Serializable {
		private static final long serialVersionUID = 1L;

		/** Flash frame number at 24 fps. */
		public int index;
		public float pX;
		public float pY;
		public float pScaleX;
		public float pScaleY;
		public float rotation = 360;
		public boolean bBlank;
	}

	/**
	 * Reads pDir+pFile and caches it under pFile, unless pFile is already cached. A missing file
	 * is logged and skipped.
	 */
	public void initMotionInfos(final AssetManager pAssetManager, final String pDir, final String pFile) {
		if (this.mMotionInfos.containsKey(pFile)) {
			return;
		}
		InputStream in = null;
		try {
			in = pAssetManager.open(pDir + pFile);
		} catch (final IOException e) {
			Log.w(TAG, "No motion file " + pDir + pFile);
			return;
		}
		try {
			this.mMotionInfos.put(pFile, readMotion(in));
		} catch (final IOException e) {
			throw new IllegalStateException("Cannot read " + pDir + pFile, e);
		} catch (final XmlPullParserException e) {
			throw new IllegalStateException("Bad motion file " + pDir + pFile, e);
		} catch (final NumberFormatException e) {
			throw new IllegalStateException("Bad number in " + pDir + pFile, e);
		} finally {
			PlistTexture.closeQuietly(in);
		}
	}

	/** The motion cached under the bare file name, or null. */
	public MotionInfo getMotionInfos(final String pFile) {
		return this.mMotionInfos.get(pFile);
	}

	/** Writes the whole cache with Java serialization. */
	public void saveMotionData(final OutputStream pOut) throws IOException {
		final ObjectOutputStream out = new ObjectOutputStream(pOut);
		out.writeObject(this.mMotionInfos);
		out.flush();
	}

	/** Adds the motions written by saveMotionData; fails with IOException on any bad data. */
	public void restoreMotionData(final InputStream pIn) throws IOException {
		final Object data;
		try {
			data = new ObjectInputStream(pIn).readObject();
		} catch (final ClassNotFoundException e) {
			throw new IOException("Bad motion data", e);
		}
		if (!(data instanceof Map)) {
			throw new IOException("Bad motion data: " + data);
		}
		final HashMap<String, MotionInfo> motionInfos = new HashMap<String, MotionInfo>();
		for (final Map.Entry<?, ?> entry : ((Map<?, ?>) data).entrySet()) {
			if (!(entry.getKey() instanceof String) || !(entry.getValue() instanceof MotionInfo)) {
				throw new IOException("Bad motion data entry " + entry.getKey());
			}
			final MotionInfo motionInfo = (MotionInfo) entry.getValue();
			if (motionInfo.keyFrameCache == null) {
				throw new IOException("No key frames in " + entry.getKey());
			}
			for (final Object keyFrame : motionInfo.keyFrameCache) {
				if (!(keyFrame instanceof KeyFrameInfo)) {
					throw new IOException("Bad key frame in " + entry.getKey());
				}
			}
			motionInfos.put((String) entry.getKey(), motionInfo);
		}
		this.mMotionInfos.putAll(motionInfos);
	}

	private static MotionInfo readMotion(final InputStream pIn) throws IOException, XmlPullParserException {
		final MotionInfo motionInfo = new MotionInfo();
		final XmlPullParser parser = Xml.newPullParser();
		parser.setInput(pIn, "UTF-8");
		for (int event = parser.next(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
			if (event != XmlPullParser.START_TAG) {
				continue;
			}
			if ("Source".equals(parser.getName())) {
				motionInfo.pX = attribute(parser, "x", 0);
				motionInfo.pY = attribute(parser, "y", 0);
				motionInfo.pScaleX = attribute(parser, "scaleX", 1);
				motionInfo.pScaleY = attribute(parser, "scaleY", 1);
				motionInfo.pRotation = attribute(parser, "rotation", 0);
				motionInfo.left = attribute(parser, "left", 0);
				motionInfo.top = attribute(parser, "top", 0);
				motionInfo.width = attribute(parser, "width", 0);
				motionInfo.height = attribute(parser, "height", 0);
				motionInfo.geomPointX = attribute(parser, "pointX", 0);
				motionInfo.geomPointY = attribute(parser, "pointY", 0);
			} else if ("Keyframe".equals(parser.getName())) {
				final KeyFrameInfo keyFrame = new KeyFrameInfo();
				keyFrame.index = (int) attribute(parser, "index", 0);
				keyFrame.pX = attribute(parser, "x", 0);
				keyFrame.pY = attribute(parser, "y", 0);
				keyFrame.pScaleX = attribute(parser, "scaleX", 0);
				keyFrame.pScaleY = attribute(parser, "scaleY", 0);
				keyFrame.rotation = attribute(parser, "rotation", 360);
				keyFrame.bBlank = "true".equals(parser.getAttributeValue(null, "blank"));
				motionInfo.keyFrameCache.add(keyFrame);
			}
		}
		return motionInfo;
	}

	private static float attribute(final XmlPullParser pParser, final String pName, final float pDefault) {
		final String value = pParser.getAttributeValue(null, pName);
		return value == null ? pDefault : Float.parseFloat(value);
	}
}
