// Stand-in for AndEngine GLES1 (org.anddev.andengine): a rectangle of a texture, in texture pixels.
package org.anddev.andengine.opengl.texture.region;

import org.anddev.andengine.opengl.texture.ITexture;

public abstract class BaseTextureRegion {
	protected final ITexture mTexture;

	protected int mTexturePositionX;
	protected int mTexturePositionY;
	protected int mWidth;
	protected int mHeight;

	protected boolean mFlippedHorizontal;
	protected boolean mFlippedVertical;

	public BaseTextureRegion(final ITexture pTexture, final int pTexturePositionX, final int pTexturePositionY, final int pWidth, final int pHeight) {
		this.mTexture = pTexture;
		this.mTexturePositionX = pTexturePositionX;
		this.mTexturePositionY = pTexturePositionY;
		this.mWidth = pWidth;
		this.mHeight = pHeight;
	}

	public abstract BaseTextureRegion deepCopy();

	public ITexture getTexture() {
		return this.mTexture;
	}

	public int getTexturePositionX() {
		return this.mTexturePositionX;
	}

	public int getTexturePositionY() {
		return this.mTexturePositionY;
	}

	/**
	 * Only stores the new position; AndEngine's region also refreshes its texture-coordinate
	 * buffer when the position changes.
	 */
	public void setTexturePosition(final int pTexturePositionX, final int pTexturePositionY) {
		this.mTexturePositionX = pTexturePositionX;
		this.mTexturePositionY = pTexturePositionY;
	}

	public int getWidth() {
		return this.mWidth;
	}

	public int getHeight() {
		return this.mHeight;
	}

	public void setWidth(final int pWidth) {
		this.mWidth = pWidth;
	}

	public void setHeight(final int pHeight) {
		this.mHeight = pHeight;
	}

	public float getTextureCoordinateX1() {
		return (float) this.getTexturePositionX() / this.mTexture.getWidth();
	}

	public float getTextureCoordinateY1() {
		return (float) this.getTexturePositionY() / this.mTexture.getHeight();
	}

	public float getTextureCoordinateX2() {
		return (float) (this.getTexturePositionX() + this.getWidth()) / this.mTexture.getWidth();
	}

	public float getTextureCoordinateY2() {
		return (float) (this.getTexturePositionY() + this.getHeight()) / this.mTexture.getHeight();
	}

	public boolean isFlippedHorizontal() {
		return this.mFlippedHorizontal;
	}

	public void setFlippedHorizontal(final boolean pFlippedHorizontal) {
		this.mFlippedHorizontal = pFlippedHorizontal;
	}

	public boolean isFlippedVertical() {
		return this.mFlippedVertical;
	}

	public void setFlippedVertical(final boolean pFlippedVertical) {
		this.mFlippedVertical = pFlippedVertical;
	}
}
