/*
 * Shows a horizontal bar made of a fixed left cap, a croppable middle and a fixed right cap; its
 * length eases toward a target. onManagedUpdate moves curLen toward length and calls update to lay
 * the sprites out again. Once the bar has settled, a task given to setPercent is handed to the
 * activity's update thread, optionally after a minimum delay.
 */
package com.melverio.fortconquer.component;

import com.melverio.fortconquer.AppContext;
import com.melverio.fortconquer.layer.Layer;

import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.opengl.texture.region.TextureRegion;

public class TripleBarEntity extends Layer {
	private static final float SPEED_BASE = 6f;
	private static final float DECEL_RATIO = 0.85f;

	private float length;

	private float minLen;
	private float totalLen;

	private float curLen;

	private Sprite sLeft;
	private Sprite sMiddle;
	private Sprite sRight;
	private final float SPEED;
	
	private float speedScale = 1.f;
	

	private long mMinAffectMs = 0;
	private long mStartStamp = 0;
	private Runnable mTask = null;

	public TripleBarEntity(float x, float y, TextureRegion texture,
			int leftTextureWidth, int rightTextureWidth) {
		TextureRegion l = new TextureRegion(texture.getTexture(),
				texture.getTexturePositionX(), texture.getTexturePositionY(),
				leftTextureWidth, texture.getHeight());
		TextureRegion c = new TextureRegion(texture.getTexture(),
				texture.getTexturePositionX() + leftTextureWidth,
				texture.getTexturePositionY(), texture.getWidth()
						- leftTextureWidth - rightTextureWidth,
				texture.getHeight());
		TextureRegion r = new TextureRegion(texture.getTexture(),
				texture.getTexturePositionX() + texture.getWidth() - rightTextureWidth,
				texture.getTexturePositionY(), rightTextureWidth,
				texture.getHeight());

		init(l, c, r);
		// Here the base speed covers the whole length in SPEED_BASE seconds; the three-region
		// constructors use only the middle's length.
		SPEED = totalLen / SPEED_BASE;
		setPosition(x, y);
	}

	public TripleBarEntity(float x, float y, TextureRegion textureLeft,
			TextureRegion textureMiddle, TextureRegion textureRight) {
		init(textureLeft, textureMiddle, textureRight);
		SPEED = (totalLen - minLen) / SPEED_BASE;
		setPosition(x, y);
	}

	public TripleBarEntity(TextureRegion texture, int leftTextureWidth,
			int rightTextureWidth) {
		TextureRegion l = new TextureRegion(texture.getTexture(),
				texture.getTexturePositionX(), texture.getTexturePositionY(),
				leftTextureWidth, texture.getHeight());
		TextureRegion c = new TextureRegion(texture.getTexture(),
				texture.getTexturePositionX() + leftTextureWidth,
				texture.getTexturePositionY(), texture.getWidth()
						- leftTextureWidth - rightTextureWidth,
				texture.getHeight());
		TextureRegion r = new TextureRegion(texture.getTexture(),
				texture.getTexturePositionX() + texture.getWidth() - rightTextureWidth,
				texture.getTexturePositionY(), rightTextureWidth,
				texture.getHeight());

		init(l, c, r);
		SPEED = totalLen / SPEED_BASE;
	}

	public TripleBarEntity(TextureRegion left, TextureRegion center,
			TextureRegion right) {
		init(left, center, right);
		SPEED = (totalLen - minLen) / SPEED_BASE;
	}

	private void init(TextureRegion left, TextureRegion center,
			TextureRegion right) {
		sLeft = new Sprite(0, 0, left);
		sMiddle = new Sprite(sLeft.getWidth(), 0, center.deepCopy());
		sRight = new Sprite(sLeft.getWidth() + sMiddle.getWidth(), 0, right);
		minLen = sLeft.getWidth() + sRight.getWidth();
		totalLen = minLen + sMiddle.getWidth();
		// length starts at 0, so unless a length or percent is set, the bar eases from full down
		// to just its caps.
		curLen = totalLen;
		attachChild(sMiddle);
		attachChild(sRight);
		attachChild(sLeft);

	}

	private void update() {
		// Example: curLen 100 with 20-pixel caps gives a 60-pixel middle, and the right cap moves
		// to x 80.
		float middleLen = curLen - sLeft.getBaseWidth() - sRight.getBaseWidth();
		if (middleLen <= 0) {
			middleLen = 0;
		}
		sMiddle.setWidth(middleLen);
		// When shorter than its base, the middle crops its region instead of squashing it. The
		// bar's own copy of the region is changed in place.
		if (middleLen < sMiddle.getBaseWidth()) {
			sMiddle.getTextureRegion().setWidth((int) middleLen);
		} else {
			sMiddle.getTextureRegion().setWidth((int) sMiddle.getBaseWidth());
		}

		sRight.setPosition(sLeft.getBaseWidth() + sMiddle.getWidth(), 0);
	}

	@Override
	public void onAttached() {
		update();
	}

	@Override
	public void onDetached() {
	}

	@Override
	protected void onManagedUpdate(float secondsElapsed) {
		// Exact bit comparison: motion stops only once curLen has been snapped to length, which
		// both branches below do when close enough.
		if (Float.floatToIntBits(length) != Float.floatToIntBits(curLen)) {
			float diff = Math.abs(length - curLen);
			float sign = (length - curLen) / diff;
			float move = 0;
			// Snap when one step at base speed would cover the gap; speedScale is not applied to
			// this test.
			if (diff < secondsElapsed * SPEED) {
				curLen = length;
			} else {
				// With SPEED 26.7, a gap of 100 and a 0.016 s frame: (26.7 + 85) × 0.016 ≈ 1.8
				// pixels. The move > diff check stops overshoot when speedScale is large.
				move = (SPEED + DECEL_RATIO * diff) * secondsElapsed * speedScale;				
				if(move > diff){
					curLen = length;
				}else{
					curLen = curLen + sign * move;
				}
			}

			update();
		} else {
			if (mTask != null) {
				// The task waits for the bar to settle. If minTimeMs was positive, it also waits
				// that many milliseconds after setPercent. It runs once and is then cleared.
				if (mMinAffectMs <= 0
						|| mMinAffectMs + mStartStamp <= System
								.currentTimeMillis()) {
					AppContext.getActivity().runOnUpdateThread(mTask);
					mTask = null;
					mMinAffectMs = 0;
				}
			}
		}
		
		super.onManagedUpdate(secondsElapsed);
	}

	public void setLength(float pLen) {
		length = pLen;
	}

	public void setPercent(float percent) {
		// Maps 0 to caps only and 100 to full length. With caps of 40 and a full length of 200, 50
		// gives 120. Values outside 0–100 pass through as they are.
		setLength(minLen + (totalLen - minLen) * percent / 100);
	}

	public void setPercent(float percent, Runnable task) {
		setPercent(percent, task, 0);
	}

	public void setPercent(float percent, Runnable task, long minTimeMs) {
		// Replaces any task still pending from an earlier call, and that earlier task then never
		// runs.
		mStartStamp = System.currentTimeMillis();
		mTask = task;
		mMinAffectMs = minTimeMs;
		this.setPercent(percent);
	}

	public void setLengthDirect(float pLen) {
		length = pLen;
		// Skips the easing. The next update sees the bar as settled, so a pending task can run
		// then.
		curLen = length;
		update();
	}

	public void setPercentDirect(float percent) {
		setLengthDirect(minLen + (totalLen - minLen) * percent / 100);
	}

	public float getSpeedScale() {
		return speedScale;
	}

	public void setSpeedScale(float speedScale) {
		this.speedScale = speedScale;
	}

}
