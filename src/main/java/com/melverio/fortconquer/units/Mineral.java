/*
 * Pairs one pooled sprite with a delay modifier that times how long a dropped mineral lies on the
 * ground, plus an amount that depends on the enemy's camp. Callers take one with getMineral,
 * attach and place it, and poll isExpire. Then they call animateAdd and, once it has arrived, read
 * getAmount and call release. initPool must run before getMineral, and a reused mineral gets its
 * sprite reset there.
 */
package com.melverio.fortconquer.units;

import com.melverio.fortconquer.kits.GreedPool;
import com.melverio.fortconquer.kits.ObjectGenerator;
import com.melverio.fortconquer.kits.ObjectPool;
import com.melverio.fortconquer.scenes.GameSceneTextureMgr;
import com.melverio.fortconquer.scenes.SmartEntity;
import com.melverio.fortconquer.stages.StageDataConstants;

import org.anddev.andengine.entity.IEntity;
import org.anddev.andengine.entity.modifier.AlphaModifier;
import org.anddev.andengine.entity.modifier.DelayModifier;
import org.anddev.andengine.entity.modifier.IEntityModifier;
import org.anddev.andengine.entity.modifier.MoveModifier;
import org.anddev.andengine.entity.modifier.ParallelEntityModifier;
import org.anddev.andengine.entity.modifier.ScaleModifier;
import org.anddev.andengine.entity.modifier.SequenceEntityModifier;
import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.util.modifier.IModifier;

/**
 * Minerals dropped by a dead enemy. One lies on its lane for RSC_EXPIRE ms of game time, then
 * flies to the mineral counter, Lane.MINERAL.FLY_TO_X/Y on the HUD, where the lane credits it to
 * the player and releases it back to the pool.
 */
public class Mineral {

	/**
	 * Seconds of the fly-in.
	 */
	private static final float FLY_TIME = 0.5f;

	/**
	 * Rebuilt by initPool; release() puts a mineral into whichever pool is current, even if it
	 * came from an older one.
	 */
	private static ObjectPool<Mineral> sPool;

	private final Sprite mSprite;
	private final DelayModifier mExpireModifier;
	private int mAmount;

	/**
	 * Builds a new pool; GameActivity clears the pool registry just before.
	 */
	public static void initPool() {
		sPool = new GreedPool<Mineral>(new ObjectGenerator<Mineral>() {
			@Override
			public Mineral newObject() {
				return new Mineral();
			}
		}, 0);
	}

	/**
	 * A mineral from the pool for an enemy of camp: RSC_PER_KILL (4) for a biped, 6 for a
	 * quadruped and RSC_PER_KILL_MAX (8) for a dragon. Its lying time starts now.
	 */
	public static Mineral getMineral(int camp) {
		Mineral m = sPool.get();
		// Multiplies before the integer divide, so camp 1 gives 4 * 1 / 2 = 2 extra, not 0.
		m.mAmount = StageDataConstants.RSC_PER_KILL
				+ (StageDataConstants.RSC_PER_KILL_MAX - StageDataConstants.RSC_PER_KILL) * camp / 2;
		// Clears the scale, alpha and modifiers a previous fly-in left, then resets the expire
		// delay before registering it again, so the lying time starts from zero.
		m.mSprite.clearEntityModifiers();
		m.mSprite.setScale(1);
		m.mSprite.setAlpha(1);
		m.mExpireModifier.reset();
		m.mSprite.registerEntityModifier(m.mExpireModifier);
		return m;
	}

	/**
	 * Built only through the pool.
	 */
	private Mineral() {
		mSprite = new Sprite(0, 0, GameSceneTextureMgr.mMineralTextureRegion);
		// RSC_EXPIRE is in milliseconds and DelayModifier takes seconds, hence the division by
		// 1000f.
		mExpireModifier = new DelayModifier(StageDataConstants.RSC_EXPIRE / 1000f);
	}

	public void attachTo(SmartEntity layer) {
		layer.attachChild(mSprite);
	}

	public void setPosition(float x, float y) {
		mSprite.setPosition(x, y);
	}

	public float getX() {
		return mSprite.getX();
	}

	public float getY() {
		return mSprite.getY();
	}

	public float getHeight() {
		return mSprite.getHeight();
	}

	/**
	 * True once the mineral has lain RSC_EXPIRE ms.
	 */
	public boolean isExpire() {
		return mExpireModifier.isFinished();
	}

	public Sprite getSprite() {
		return mSprite;
	}

	/**
	 * Flies from where the mineral is to the counter, growing to SCALE_TO and shrinking to
	 * SCALE_DOWN while it fades to ALPHA_TO. It ends exactly on (FLY_TO_X, FLY_TO_Y), which is what
	 * the lane waits for.
	 */
	public void animateAdd() {
		// The move, the two-step scale and the fade run together over FLY_TIME; the scale goes
		// from 1 to SCALE_TO in the first 0.25 s and from SCALE_TO to SCALE_DOWN in the second.
		IEntityModifier fly = new ParallelEntityModifier(
				new MoveModifier(FLY_TIME, getX(), Lane.MINERAL.FLY_TO_X, getY(), Lane.MINERAL.FLY_TO_Y),
				new SequenceEntityModifier(
						new ScaleModifier(FLY_TIME / 2, 1, Lane.MINERAL.SCALE_TO),
						new ScaleModifier(FLY_TIME / 2, Lane.MINERAL.SCALE_TO, Lane.MINERAL.SCALE_DOWN)),
				new AlphaModifier(FLY_TIME, 1, Lane.MINERAL.ALPHA_TO));
		// The sequence carries the listener that snaps the sprite onto the target when the fly-in
		// ends.
		mSprite.registerEntityModifier(new SequenceEntityModifier(
				new IEntityModifier.IEntityModifierListener() {
					@Override
					public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) {
					}

					@Override
					public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem) {
						// A float move may stop a hair short of the target.
						pItem.setPosition(Lane.MINERAL.FLY_TO_X, Lane.MINERAL.FLY_TO_Y);
					}
				}, fly));
	}

	/**
	 * Amount of minerals the player gets.
	 */
	public int getAmount() {
		return mAmount;
	}

	/**
	 * Detaches the mineral and returns it to the pool.
	 */
	public void release() {
		// Clearing modifiers after detaching leaves no fly-in running when getMineral hands the
		// mineral out again.
		mSprite.detachSelf();
		mSprite.clearEntityModifiers();
		sPool.put(this);
	}
}
