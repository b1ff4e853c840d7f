/*
 * Draws a ring of identical sprites whose alpha fades step by step around the ring, as a loading
 * indicator. The constructor places the points and sets their first alpha. Each next call shifts
 * the fade by one point. animate makes onManagedUpdate call next once per frame interval until
 * stopAnimate.
 */
package com.melverio.fortconquer.component;

import javax.microedition.khronos.opengles.GL10;

import com.melverio.fortconquer.layer.Layer;

import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.opengl.texture.region.TextureRegion;

public class LoadingCircle extends Layer {
	
	public final int count;
	
	protected final Sprite[] sprites;
	
	private int curIndex;
	
	private boolean inAnimation = false;
	private float frameTime;
	private float curFrameLeft;
	
	/**
	 * 
	 * @param x left of the circle's bounding box.
	 * @param y top of the circle's bounding box.
	 * @param textureRegion the region used for every point.
	 * @param circleRadius radius of the circle.
	 * @param circlePointCount number of points on the circle.
	 */
	public LoadingCircle(int x, int y, TextureRegion textureRegion, int circleRadius, int circlePointCount) {
		this.count = circlePointCount;
		sprites = new Sprite[circlePointCount];
			
		// Circle centre minus half the region's size, so each sprite is centred on its point
		// rather than hung from its corner.
		float offsetX = x + circleRadius - textureRegion.getWidth() / 2;
		float offsetY = y + circleRadius - textureRegion.getHeight() / 2;

		curIndex = 0;
		for (int i = 0; i< sprites.length; i++) {
			// With count 8, i 2 gives angle -π/2 (cos 0, sin -1), so that sprite sits one radius
			// above the centre.
			double angle = -2 * Math.PI / count * i;
			
			float csX = (float) Math.cos(angle);
			float csY = (float) Math.sin(angle);

			
			float newX = offsetX + csX * circleRadius;
			float newY = offsetY + csY * circleRadius;
			
			sprites[i] = new Sprite(newX, newY, textureRegion);
			attachChild(sprites[i]);
			
			sprites[i].setBlendFunction(GL10.GL_SRC_ALPHA, GL10.GL_DST_ALPHA);
		}
		
		updateAlpha();
	}
	
	private void updateAlpha() {
		for (int i = 0; i< sprites.length; i++) {
			// Count 8, curIndex 0: point 0 gets 8/8 and point 7 gets 1/8; after one next, point 7
			// is the opaque one.
			sprites[i].setAlpha(((float)(count - (curIndex + i) % count)) / count);
			attachChild(sprites[i]);
		}
	}

	public void next() {
		curIndex ++;
		updateAlpha();
	}

	@Override
	public void onAttached() {

	}

	@Override
	public void onDetached() {
	}
	
	public void animate(float frameTime) {
		this.frameTime = frameTime;
		this.curFrameLeft = frameTime;
		
		inAnimation = true;
	}
	
	public void stopAnimate() {
		inAnimation = false;
	}
	
	@Override
	protected void onManagedUpdate(float secondsElapsed) {
		if(inAnimation){
			curFrameLeft -= secondsElapsed;
			if(curFrameLeft <= 0){
				// Adding instead of resetting keeps the overshoot, so timing does not drift; at
				// most one step happens per update.
				curFrameLeft += frameTime;
				next();
			}
		}
		
		super.onManagedUpdate(secondsElapsed);
	}

}
