/*
 * Draws a non-negative integer with one AnimatedSprite per digit slot, each showing a tile from a
 * ten-frame digit strip. setNumberDirect fills slots from the right and hides leading zero slots,
 * then records the drawn width. With left alignment, it moves the visible digits so they start at
 * x 0.
 */
package com.melverio.fortconquer.kits;

import com.melverio.andplugin.PlistTexture;
import com.melverio.andplugin.PlistTextureRegionFactory;
import com.melverio.fortconquer.scenes.SmartEntity;

import org.anddev.andengine.entity.sprite.AnimatedSprite;
import org.anddev.andengine.opengl.texture.region.TiledTextureRegion;

public class NumberSprite extends SmartEntity {
	protected TiledTextureRegion[] mNumberTextureRegion;
	protected AnimatedSprite[] mNumberSprite;
	
	private float sOffsetX = 6;
	
	protected float mWidth = 0; //no scale on the width
	protected boolean mbAlignLeft; 
	
	public NumberSprite(float x, float y,TiledTextureRegion textureRegion,
			int maxNumber, boolean alignLeft) {
		super(x, y);
		
		// Scaling pivots on the left edge at the digit height.
		setScaleCenter(0, textureRegion.getHeight());
		
		mNumberTextureRegion = new TiledTextureRegion[maxNumber];
		mNumberSprite = new AnimatedSprite[maxNumber];
		for(int i = 0; i < maxNumber; i++)
		{
			mNumberTextureRegion[i] = textureRegion.deepCopy();
			// Each region is copied so every slot can show its own tile. Slots are spaced by one
			// digit width (strip width / 10) minus sOffsetX, so neighbouring digits overlap
			// slightly.
			mNumberSprite[i] = new AnimatedSprite((mNumberTextureRegion[i].getWidth() / 10 - sOffsetX) * i, 0, mNumberTextureRegion[i]);		
		}
		mbAlignLeft = alignLeft;
		
		setNumberDirect(0);
		for (int i = 0; i < mNumberSprite.length; i++) {
			attachChild(mNumberSprite[i]);
		}
	}
	
	public NumberSprite(float x, float y, PlistTexture sceneTex, String digitFrameNamePrefix, int maxNumber, boolean alignLeft){
		this(x, y, PlistTextureRegionFactory.createTiledFromAsset(sceneTex, digitFrameNamePrefix, 10, 1), maxNumber, alignLeft);
	}
	
	public void attachToLayer(SmartEntity layer){
		layer.attachChild(this);
	}
	
	public void setNumberDirect(int value){
		mWidth = 0;
		// With n slots the largest value is 10^n - 1, e.g. 3 slots hold 999, and larger values are
		// clamped to it.
		int capacity = (int) (Math.pow(10, mNumberSprite.length)-1);
		if (value > capacity) {
			value = capacity;
		}
		
		int size = 0;
		
		for(int i = mNumberSprite.length - 1; i >= 0; i--)
		{
			// The rightmost slot always shows a digit, so 0 still draws "0". For example, 42 in 3
			// slots: slot 2 shows 2, slot 1 shows 4, and slot 0 is hidden, giving size 2.
			if((value == 0 && i < mNumberSprite.length - 1)){
				mNumberSprite[i].setVisible(false);
			}
			else{
				mNumberSprite[i].setCurrentTileIndex(value % 10);
				mNumberSprite[i].setVisible(true);
				mWidth += mNumberSprite[i].getWidth();
				value = value / 10;
				size++;
			}
		}

		// Removes the overlap once per visible digit, so getWidth reports the drawn width.
		mWidth = mWidth - sOffsetX * size;
		
		if(mbAlignLeft){
			for(int i = 0; i < mNumberSprite.length; i++)
				mNumberSprite[i].setPosition((i - (mNumberSprite.length - size)) * (mNumberSprite[i].getWidth() - sOffsetX), 0);
		}
	}
	
	public float getWidth(){
		return mWidth;
	}
	
	public float getHeight(){
		return mNumberSprite[0].getHeight();
	}
	
	public void setOffsetX(float x){
		sOffsetX = x;
	}
	
	@Deprecated
	public void setText(String text) {
		if(text != null && text.length() > 0)
			setNumberDirect(Integer.valueOf(text));
		else 
			setNumberDirect(0);
	}
}
