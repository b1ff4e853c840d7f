/*
 * Cuts one texture region into a 3×3 grid of sprites so a bordered panel can be resized without
 * stretching its corners. The constructor slices the region at its pixel coordinates and lays the
 * pieces out at natural size. setWidth, setHeight and setSize store the size and call
 * updateBlocks, which stretches the edge and centre pieces and moves the right and bottom ones.
 * Size queries answer from the stored values, not from the children.
 */
package com.melverio.fortconquer.component;

import com.melverio.andplugin.PlistTexture;
import com.melverio.andplugin.PlistTextureRegionFactory;
import com.melverio.fortconquer.scenes.SmartEntity;

import org.anddev.andengine.entity.shape.IShape;
import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.opengl.texture.region.TextureRegion;

public class RoundRectangle extends SmartEntity implements IShape {
	private Sprite[] blocks = new Sprite[9];
	private TextureRegion[] blockRegions = new TextureRegion[9];
	private float mBorderWidth = 0;
	private float mWidth = 0;
	private float mHeight = 0;
	private float mBaseWidth = 0;
	private float mBaseHeight = 0;

	public RoundRectangle(TextureRegion tr, int borderWidth) {
		mBorderWidth = borderWidth;

		// 转换纹理坐标
		int x1 = Math.round(tr.getTextureCoordinateX1()
				* tr.getTexture().getWidth());
		int y1 = Math.round(tr.getTextureCoordinateY1()
				* tr.getTexture().getHeight());
		int x2 = Math.round(tr.getTextureCoordinateX2()
				* tr.getTexture().getWidth());
		int y2 = Math.round(tr.getTextureCoordinateY2()
				* tr.getTexture().getHeight());
		// Inner border lines: a 40-pixel-wide region at x 100 with border 8 gives columns 100–108,
		// 108–132 and 132–140.
		int x3 = x1 + borderWidth;
		int x4 = x2 - borderWidth;
		int y3 = y1 + borderWidth;
		int y4 = y2 - borderWidth;

		// Blocks run row by row: 0–2 are top corner, edge and corner; 3–5 are left edge, centre
		// and right edge; 6–8 are the bottom row. updateBlocks depends on these indices.
		int[][] starts = { { x1, y1 }, { x3, y1 }, { x4, y1 }, { x1, y3 },
				{ x3, y3 }, { x4, y3 }, { x1, y4 }, { x3, y4 }, { x4, y4 } };
		int[][] ends = { { x3, y3 }, { x4, y3 }, { x2, y3 }, { x3, y4 },
				{ x4, y4 }, { x2, y4 }, { x3, y2 }, { x4, y2 }, { x2, y2 } };

		for (int i = 0; i < blocks.length; i++) {
			blockRegions[i] = new TextureRegion(tr.getTexture(), starts[i][0],
					starts[i][1], ends[i][0] - starts[i][0], ends[i][1]
							- starts[i][1]);
			// Positions are relative to the region's top-left, so at base size the pieces
			// reassemble the original image.
			blocks[i] = new Sprite(starts[i][0] - x1, starts[i][1] - y1, blockRegions[i]);
			this.attachChild(blocks[i]);
		}

		mWidth = mBaseWidth = tr.getWidth();
		mHeight = mBaseHeight = tr.getHeight();

	}

	public RoundRectangle(PlistTexture tex, String name, int borderWidth) {
		this(PlistTextureRegionFactory.createFromAsset(tex,name), borderWidth);
	}

	private void updateBlocks() {
		// Corners keep their region size. With width 100 and border 8, the top and bottom edges
		// become 84 wide and the right column moves to x 92. Nothing clamps a width under twice
		// the border.
		blocks[1].setWidth(mWidth - mBorderWidth * 2);
		blocks[3].setHeight(mHeight - mBorderWidth * 2);
		blocks[5].setHeight(mHeight - mBorderWidth * 2);
		blocks[7].setWidth(mWidth - mBorderWidth * 2);
		
		blocks[2].setPosition(mWidth - mBorderWidth, blocks[2].getY());		
		// Reads the x that block 2 was just given, so the line for block 2 must come first.
		// Likewise, block 8 follows blocks 2 and 6, and block 4 follows the edge resizes.
		blocks[5].setPosition(blocks[2].getX(), blocks[5].getY());
		blocks[6].setPosition(blocks[6].getX(), mHeight - mBorderWidth);
		blocks[7].setPosition(blocks[7].getX(), mHeight - mBorderWidth);
		blocks[8].setPosition(blocks[2].getX(), blocks[6].getY());
		blocks[4].setSize(blocks[1].getWidth(), blocks[3].getHeight());
	}

	public void setWidth(float width) {
		mWidth = width;
		updateBlocks();
	}

	public void setHeight(float height) {
		mHeight = height;
		updateBlocks();
	}

	@Override
	public float getWidth() {
		return mWidth;
	}

	@Override
	public float getHeight() {
		return mHeight;
	}

	@Override
	public float getBaseWidth() {
		return mBaseWidth;
	}

	@Override
	public float getBaseHeight() {
		return mBaseHeight;
	}

	@Override
	public float getWidthScaled() {
		return mWidth * getScaleX();
	}

	@Override
	public float getHeightScaled() {
		return mHeight * getScaleY();
	}

	/**
	 * Collision always reports false, and the culling and blend setters below ignore their
	 * arguments.
	 */
	@Override
	public boolean collidesWith(IShape pOtherShape) {
		return false;
	}

	@Override
	public boolean isCullingEnabled() {
		return false;
	}

	@Override
	public void setBlendFunction(int pDestinationBlendFunction,
			int pSourceBlendFunction) {
	}

	@Override
	public void setCullingEnabled(boolean pEnabled) {
	}

	public void setSize(float width, float height) {
		mWidth = width;
		mHeight = height;
		updateBlocks();
	}
}
