/*
 * Draws a translucent overlay over a width-by-height area but leaves one rectangular hole
 * uncovered. It builds the overlay from four rectangles around the hole and adds a rounded frame
 * image that outlines the hole. Every setter stores the new value and then calls updateCovers,
 * which rebuilds all four rectangles and the frame from the stored fields. Points inside a cover
 * count as touched and are consumed, while points in the hole are not reported as contained.
 */
package com.melverio.fortconquer.component;

import com.melverio.fortconquer.scenes.SmartEntity;
import com.melverio.fortconquer.scenes.UICommonTextureMgr;

import org.anddev.andengine.entity.primitive.Rectangle;
import org.anddev.andengine.input.touch.TouchEvent;

public class CoverWithHole extends SmartEntity {
	
	public RoundRectangle frame = null;
	
	/**
	 * Index 0 is the full-width band above the hole, 1 is left of it, 2 is right of it and 3 is
	 * the full-width band below; together they tile everything outside the hole.
	 */
	private Rectangle [] covers = new Rectangle[4];
	private float mWidth;
	private float mHeight;
	private float mHoleX;
	private float mHoleY;
	private float mHoleW;
	private float mHoleH;


	public CoverWithHole(float x, float y, float width, float height, 
			float holeX, float holeY, float holeWidth, float holeHeight){
		super(x, y);
		
		mWidth = width;
		mHeight = height;
		mHoleX = holeX;
		mHoleY = holeY;
		mHoleW = holeWidth;
		mHoleH = holeHeight;
		
		covers[0] = new Rectangle(0,0, width, holeY);
		covers[1] = new Rectangle(0, holeY, holeX, holeHeight);
		// The hole should lie inside the area; e.g. width 480, holeX 100, holeWidth 200 puts this
		// cover at x 300 with width 180.
		covers[2] = new Rectangle(holeX + holeWidth, holeY, width - holeX - holeWidth, holeHeight);
		covers[3] = new Rectangle(0, holeY + holeHeight, width, height - holeY - holeHeight);
		
		frame = new RoundRectangle(UICommonTextureMgr.getGuideTexture(), "frame.png", 17);
		
		
		for(int i = 0; i < covers.length; i ++){
			attachChild(covers[i]);
		}
		
		attachChild(frame);
		// Only the covers are tinted, not the frame; the default is half-transparent black.
		setColor(0f,0f,0f,0.5f);
		// Needed because the frame is created unsized and is placed only here.
		updateCovers();
	}
	
	@Override
	public void setColor(float r, float g, float b, float a) {
		for(int i = 0; i < covers.length; i ++){
			covers[i].setColor(r,g,b,a);
		}
	}
	
	private void updateCovers(){
		// The top cover always sits at the local origin, so only its size changes.
		covers[0].setSize(mWidth, mHoleY);
		
		covers[1].setPosition(0, mHoleY);
		covers[1].setSize(mHoleX, mHoleH);
		
		covers[2].setPosition(mHoleX + mHoleW, mHoleY);
		covers[2].setSize(mWidth - mHoleX - mHoleW, mHoleH);
		
		covers[3].setPosition(0, mHoleY + mHoleH);
		covers[3].setSize(mWidth, mHeight - mHoleY - mHoleH);
		
		// the frame surrounds the hole with an 11 pixel margin on each side
		frame.setSize(getHoleWidth() + 22f, getHoleHeight() + 22f);
		frame.setPosition(getHoleX() - 11f, getHoleY() - 11f);
	}
	
	
	public void setSeen(boolean seen){
		frame.setVisible(seen);
		// Hiding only zeroes the cover alpha and leaves the covers attached, so contains still
		// reports hits while the overlay itself is visible.
		this.setColor(0, 0, 0, seen? 0.5f : 0);
	}
	
	public void setWidth(float w){
		mWidth = w;
		updateCovers();
	}
	
	public void setHeight(float h){
		mHeight = h;
		updateCovers();
	}
	
	public void setSize(float w, float h){
		mWidth = w;
		mHeight = h;
		updateCovers();
	}
	
	public float getHoleWidth(){
		return mHoleW;
	}
	
	public void setHoleWidth(float w){
		mHoleW = w;
		updateCovers();
	}
	
	public float getHoleHeight(){
		return mHoleH;
	}
	
	public void setHoleHeight(float h){
		mHoleH = h;
		updateCovers();
	}
	
	public void setHoleSize(float w, float h){
		mHoleW = w;
		mHoleH = h;
		updateCovers();
	}
	
	public float getHoleX(){
		return mHoleX;
	}
	
	public void setHoleX(float x){
		mHoleX = x;
		updateCovers();
	}
	
	public float getHoleY(){
		return mHoleY;
	}
	
	public void setHoleY(float y){
		mHoleY = y;
		updateCovers();
	}
	
	public void setHolePosition(float x, float y){
		mHoleX = x;
		mHoleY = y;
		updateCovers();
	}
	
	public float getWidth(){
		return mWidth;
	}
	
	public float getHeight(){
		return mHeight;
	}
	
	@Override
	public boolean contains(float pX, float pY) {
		for(int i = 0; i < covers.length; i ++){
			if(covers[i].contains(pX, pY)){
				// A hit counts only while this overlay is visible and attached to a parent.
				return isVisible() && hasParent();
			}
		}
		return false;
	}

	@Override
	public boolean onAreaTouched(TouchEvent pSceneTouchEvent,
			float pTouchAreaLocalX, float pTouchAreaLocalY) {
		// Every touch that reaches here is consumed, so nothing beneath a cover reacts.
		return true;
	}
	
}
