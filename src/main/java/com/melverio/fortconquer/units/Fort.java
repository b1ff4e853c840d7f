/*
 * Models a side's fort as a UnitPart with level-scaled health, an HP bar, current and total health
 * numbers, and hit feedback on the matching scene fort sprite. The constructor builds every visual
 * and modifier, then calls reset, which fills in health and numbers from mLevel. attachSprites
 * puts the visuals on a layer. Each hit goes through beAttacked, which flashes and shakes the
 * sprite, lets the parent apply damage, then updates the bar, the dead state and the health
 * number.
 */
package com.melverio.fortconquer.units;

import com.melverio.andplugin.ComposedAnimatedSprite;
import com.melverio.fortconquer.component.TripleBarEntity;
import com.melverio.fortconquer.kits.NumberSprite;
import com.melverio.fortconquer.scenes.GameScene;
import com.melverio.fortconquer.scenes.GameSceneTextureMgr;
import com.melverio.fortconquer.scenes.SmartEntity;

import org.anddev.andengine.entity.modifier.ColorModifier;
import org.anddev.andengine.entity.modifier.LoopEntityModifier;
import org.anddev.andengine.entity.modifier.MoveByModifier;
import org.anddev.andengine.entity.modifier.SequenceEntityModifier;
import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.opengl.texture.region.TextureRegion;

public class Fort extends UnitPart {
	
	protected LoopEntityModifier mFortShakeModifier;
	protected MoveByModifier mFortMoveModifier1;
	protected MoveByModifier mFortMoveModifier2;
	protected ColorModifier mHurtModifier;
	
	protected NumberSprite mHealthNumberSprite;
	protected NumberSprite mHealthTotalNumberSprite;
	protected Sprite mFortSlashSprite;
	
	private TripleBarEntity mHPBar;

	protected GameScene mGameScene;
	
	protected StringBuffer mStringBuffer;
	public Fort() {
		
	}
	
	public Fort(GameScene gamescene, int level, boolean bleftSide) {
		super(100, 100, bleftSide);
		
		mGameScene = gamescene;
		
		mHPBar = new TripleBarEntity((TextureRegion)GameSceneTextureMgr.getUnitTextureRegion(100, 100, bleftSide), 0, 0);
		mHPBar.setPosition(
				bleftSide ? 76 : 558,
				19);
	
		mFortSlashSprite = new Sprite(
				bleftSide ? 150 : 640, 
				100-84, 
				GameSceneTextureMgr.mFortSlashTextureRegion);
		
		mHealthNumberSprite = new NumberSprite(bleftSide? 88 : 578, 17, GameSceneTextureMgr.mMainUITexture, "health_number.png", 6, false);
		mHealthTotalNumberSprite = new NumberSprite(bleftSide? 160 : 650, 17, GameSceneTextureMgr.mMainUITexture, "health_number.png", 6, true);
		// ColorModifier takes a duration, then from/to pairs for red, green and blue: red stays at
		// 1 while green and blue rise from 0.3 to 1 over 0.2 s, so the sprite shows a red tint
		// that fades back to white.
		mHurtModifier = new ColorModifier(0.2f, 1.0f, 1.0f, 0.3f, 1.0f, 0.3f, 1.0f);
		createFortShakeModifier();

		mLevel = level;
		// Levels below 1 are raised to 1, so reset never yields less than 3000 health.
		if (mLevel < 1)
			mLevel = 1;

		mStringBuffer = new StringBuffer();
				
		reset();
	}

	public void reset()
	{
		// Example: level 5 gives 3000 + 4 * 500 = 5000; the 99999 cap first applies at level 195
		// (3000 + 194 * 500 = 100000).
		mHealth = 3000 + (mLevel - 1) * 500;
		if(mHealth > 99999){
			mHealth = 99999;
		}

		mInitHealth = mHealth;

		mHealthNumberSprite.setNumberDirect((int)mHealth);
		mHealthTotalNumberSprite.setNumberDirect((int)mInitHealth);
		mHPBar.setPercentDirect(100f);
		updateHealthText();
		mAttackTarget = null;
		mState = UnitState.UNIT_STAND_ATTACKING;
		// Columns -1 and 100 sit just outside the lane's cells 0..99, so Lane.canAttack measures
		// unit-to-fort distance past the last cell: a left unit at column 97 is 3 from the right
		// fort.
		mPosCol = mbLeftSide ? -1 : 100;
	}
	
	@Override
	protected float beAttacked(float attack) {
		showHurtEffect();
		
		mBeAttackedNum++;
		float attackedHealth = super.beAttacked(attack);
		// The bar is set from health after super.beAttacked applies this hit. mInitHealth is at
		// least 3000, so the division never sees zero.
		mHPBar.setPercent(mHealth * 100 / mInitHealth);
		
		if(mHealth <= 0)
			mState = UnitState.UNIT_DEAD;
		updateHealthText();
		
		return attackedHealth;
	}
	
	@Override
	protected void showHurtEffect() {
		if (mGameScene.mFortSprites == null || mGameScene.mFortSprites.length <= 0)
			return;

		ComposedAnimatedSprite sprite;
		if (mbLeftSide) {
			sprite = mGameScene.mFortSprites[1];
		} else {
			sprite = mGameScene.mFortSprites[3];
		}
		// Blue below 0.5 means the previous flash is still near its start, so a quick second hit
		// does not restart it.
		if (sprite.getBlue() >= 0.5) {
			sprite.setColor(1.0f, 1.0f, 1.0f);
			mHurtModifier.reset();
			sprite.registerEntityModifier(mHurtModifier);
		}
		// The shake restarts only when idle or done; unregistering first keeps it from being
		// registered on the sprite twice.
		if (mFortShakeModifier.isFinished() || mFortShakeModifier.getSecondsElapsed() == 0) {
			mFortShakeModifier.reset();
			sprite.unregisterEntityModifier(mFortShakeModifier);
			sprite.registerEntityModifier(mFortShakeModifier);
		}
	}	
	
	protected void updateHealthText() {
		mHealthNumberSprite.setNumberDirect(Math.round(this.getHealth()));
	}
	
	public void attachSprites(SmartEntity layer) {	
		layer.attachChild(mHPBar);
		layer.attachChild(mFortSlashSprite);	
		
		mHealthNumberSprite.attachToLayer(layer);
		mHealthTotalNumberSprite.attachToLayer(layer);
	}


	public float getX() {
		 
		return mbLeftSide ? 80 : 1120; 
	}
	
	protected void createFortShakeModifier() {

		// Each step moves 1 px along x in 0.05 s. The left fort moves left first and the right
		// fort right first; two loops make a 0.2 s shake that ends where it began.
		mFortMoveModifier1 = new MoveByModifier(0.05f, -1.0f, 0.0f); 		
		mFortMoveModifier2 = new MoveByModifier(0.05f, 1.0f, 0.0f); 
		SequenceEntityModifier seqModifier = null;
		if (mbLeftSide) 
			seqModifier = new SequenceEntityModifier(mFortMoveModifier1, mFortMoveModifier2);
		else
			seqModifier = new SequenceEntityModifier(mFortMoveModifier2, mFortMoveModifier1);
		mFortShakeModifier = new LoopEntityModifier(seqModifier, 2) {
			@Override
			public void reset() {
				super.reset();
				// Clearing mFinished after the parent reset makes isFinished report false again,
				// which the check in showHurtEffect relies on.
				mFinished = false;
			}
		};	
	}
}
