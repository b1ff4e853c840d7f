// Stand-in for AndEngine GLES1 (org.anddev.andengine): a shape covering the local rectangle (0,0)-(width,height).
package org.anddev.andengine.entity.shape;

public abstract class RectangularShape extends Shape {
	protected float mBaseWidth;
	protected float mBaseHeight;
	protected float mWidth;
	protected float mHeight;

	/** Scale and rotation centre default to the middle of the rectangle. */
	public RectangularShape(final float pX, final float pY, final float pWidth, final float pHeight) {
		super(pX, pY);
		this.mBaseWidth = pWidth;
		this.mBaseHeight = pHeight;
		this.mWidth = pWidth;
		this.mHeight = pHeight;
		this.mScaleCenterX = pWidth * 0.5f;
		this.mScaleCenterY = pHeight * 0.5f;
		this.mRotationCenterX = this.mScaleCenterX;
		this.mRotationCenterY = this.mScaleCenterY;
	}

	public float getWidth() {
		return this.mWidth;
	}

	public float getHeight() {
		return this.mHeight;
	}

	public float getBaseWidth() {
		return this.mBaseWidth;
	}

	public float getBaseHeight() {
		return this.mBaseHeight;
	}

	public void setWidth(final float pWidth) {
		this.mWidth = pWidth;
	}

	public void setHeight(final float pHeight) {
		this.mHeight = pHeight;
	}

	public void setSize(final float pWidth, final float pHeight) {
		this.mWidth = pWidth;
		this.mHeight = pHeight;
	}

	public float getWidthScaled() {
		return this.getWidth() * this.mScaleX;
	}

	public float getHeightScaled() {
		return this.getHeight() * this.mScaleY;
	}

	/** Whether the scene point lies in the rectangle, through the full local-to-scene transform; visibility is ignored. */
	public boolean contains(final float pX, final float pY) {
		final float[] local = this.convertSceneToLocalCoordinates(pX, pY);
		return local[0] >= 0 && local[0] <= this.getWidth() && local[1] >= 0 && local[1] <= this.getHeight();
	}

	/** Whether the scene-space bounding boxes of the two shapes overlap. */
	public boolean collidesWith(final IShape pOtherShape) {
		// Compares axis-aligned boxes around the corners, so two rotated shapes can collide here
		// while AndEngine, which tests the rotated rectangles themselves, reports no collision.
		final float[] a = RectangularShape.getSceneBounds(this);
		final float[] b = RectangularShape.getSceneBounds(pOtherShape);
		return a[0] <= b[2] && b[0] <= a[2] && a[1] <= b[3] && b[1] <= a[3];
	}

	private static float[] getSceneBounds(final IShape pShape) {
		final float[] bounds = {Float.MAX_VALUE, Float.MAX_VALUE, -Float.MAX_VALUE, -Float.MAX_VALUE};
		for(int i = 0; i < 4; i++) {
			final float[] corner = pShape.convertLocalToSceneCoordinates((i & 1) == 0 ? 0 : pShape.getWidth(), (i & 2) == 0 ? 0 : pShape.getHeight());
			bounds[0] = Math.min(bounds[0], corner[0]);
			bounds[1] = Math.min(bounds[1], corner[1]);
			bounds[2] = Math.max(bounds[2], corner[0]);
			bounds[3] = Math.max(bounds[3], corner[1]);
		}
		return bounds;
	}
}
