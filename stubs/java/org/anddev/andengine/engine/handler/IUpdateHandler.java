// Stand-in for AndEngine GLES1 (org.anddev.andengine): something updated on every engine tick.
package org.anddev.andengine.engine.handler;

public interface IUpdateHandler {
	public void onUpdate(final float pSecondsElapsed);

	public void reset();
}
