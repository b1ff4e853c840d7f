// Stand-in for AndEngine GLES1 (org.anddev.andengine): horizontal alignment of text lines.
package org.anddev.andengine.util;

public enum HorizontalAlign {
	LEFT, CENTER, RIGHT;
}
