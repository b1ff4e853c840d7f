/*
 * Models one body part of a battle unit, or a whole unit when it holds child parts, as a tree in
 * which most calls on a container are forwarded to each child. Construction builds the part's
 * sprite and places it against a chest anchor from motion data. createModifiers then builds the
 * part's animation sequences, merging in a host part's motion for some part types. Later, move,
 * attack, celebrate, dead and stand swap the running animation and the state. Each animation's
 * listener calls stand() when it finishes, and stand() spreads up to the parent and down to the
 * children, so one finished animation returns the whole tree to a standing state.
 */
package com.melverio.fortconquer.units;

import com.melverio.andplugin.ComposedAnimatedSprite;
import com.melverio.andplugin.FlashMotionCache;
import com.melverio.andplugin.PlistComposedTextureRegion;
import com.melverio.fortconquer.GameActivity;
import com.melverio.fortconquer.scenes.GameSceneTextureMgr;
import com.melverio.fortconquer.scenes.SpriteFreeRotation;
import com.melverio.fortconquer.stages.StageDataConstants;

import java.util.ArrayList;
import java.util.Arrays;

import org.anddev.andengine.entity.IEntity;
import org.anddev.andengine.entity.modifier.DelayModifier;
import org.anddev.andengine.entity.modifier.IEntityModifier;
import org.anddev.andengine.entity.modifier.ParallelEntityModifier;
import org.anddev.andengine.entity.modifier.SequenceEntityModifier;
import org.anddev.andengine.entity.sprite.AnimatedSprite;
import org.anddev.andengine.entity.sprite.BaseSprite;
import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.opengl.texture.region.BaseTextureRegion;
import org.anddev.andengine.opengl.texture.region.TextureRegion;
import org.anddev.andengine.opengl.texture.region.TiledTextureRegion;
import org.anddev.andengine.util.modifier.IModifier;

/**
 * A node with mChildNum > 0 acts as a container that only forwards most calls, while a leaf owns a
 * sprite and its animation modifiers.
 */
public class UnitPart {

	/**
	 * Starts as UNIT_STAND_WALKING; move, attack, celebrate and dead set UNIT_WALK, UNIT_ATTACK,
	 * UNIT_CELE and UNIT_DEAD, and stand() maps the first three back to a standing state.
	 */
	public UnitState mState;
	/**
	 * Set to 1 by the constructor; setSpritePos reads it only for dragon parts 24 and 25.
	 */
	protected float mScale;

	protected String mDescriptionString;

	protected int mLevel;
	/**
	 * beAttacked can drive this below zero; getHealth and setHealth clamp what is seen or stored
	 * to 0.
	 */
	protected float mHealth;

	protected float mInitHealth;
	/**
	 * These three are captured at the end of setInitSpritePosition and restored by reset().
	 */
	protected float mInitRotation;
	protected float mBaseScaleX;
	protected float mBaseScaleY;
	/**
	 * Capped at MAX_SPEED in initDefaultValues, but createModifiers overwrites it with its
	 * argument without the cap.
	 */
	protected float mSpeed;
	/**
	 * 0..7 are bipeds, 8..15 quadrupeds, 16..19 dragons and 100 a building; getCamp derives the
	 * camp from these ranges.
	 */
	public int mRace;
	protected int mCamp;
	protected float mDps;
	protected float mDpa1;// the Dps for the first anttack motion
	protected float mDpa2;// the Dps for the second attack motion

	/**
	 * Twice the rounded base-table value; for example, a table value of 2.6 rounds to 3 and gives
	 * 6.
	 */
	protected int mAttackDistance;
	protected int mPartType;
	/**
	 * Owner in the part tree; stand() and attackDone() walk up through it.
	 */
	protected UnitPart mParent;
	/**
	 * The part whose motion is merged into this part's motions; createWalkModifier sets it, and
	 * the attack and action builders read it afterwards.
	 */
	protected UnitPart mHost;

	/**
	 * Loops run to mChildNum, not to mChildParts.size(), so the count must match the list.
	 */
	protected int mChildNum;
	protected ArrayList<UnitPart> mChildParts;

	/**currently attacking target distance*/	
	protected int mTargetDist;

	public int mPosCol;// the col it attacks or at lane
	protected int mPosLane;

	/**
	 * The sprite's position relative to the chest anchor, computed in setInitSpritePosition;
	 * setSpritePos adds the unit position to it.
	 */
	protected float mOffsetX;
	protected float mOffsetY;

	protected String mUnitPartName;

	/**
	 * Multiplier for animation durations, from getDurationMakeup; a faster unit gets a smaller
	 * value and so shorter motions and attack delays.
	 */
	protected float mDurationMakeup;


	/*battle props*/
	protected UnitPart mAttackTarget;
	/**
	 * reset() clears this part's mAttackTarget before dropping the reference.
	 */
	protected UnitPart mAttackHost;
	protected float mCoolDown;

	protected int mBeAttackedNum;

	/**
	 * Rotation pivot in sprite-local pixels, taken from the motion info's geometric point.
	 */
	private float rotationCenterX;
	private float rotationCenterY;

	/**
	 * Leaves every field at its Java default: there is no sprite, mState is null and mScale is 0.
	 */
	public UnitPart() {

	}

	/**
	 * Same as the four-argument form with no parent, which suits only part types whose placement
	 * never reads mParent.
	 */
	public UnitPart(int race, int part, boolean left){
		this(race, part, left, null);
	}

	/**
	 * The parent must be passed here for part types 1, 3 and 26 and for race 3 part 22, because
	 * createSprite runs inside the constructor and their placement reads the parent's first child
	 * sprite.
	 */
	public UnitPart(int race, int part, boolean left, UnitPart parent){
		mParent = parent;
		mRace = race;
		mPartType = part;
		mbLeftSide = left;

		// Races 16..19, and any race above 15 other than 100, match no branch and leave
		// mUnitPartName null, so toString returns null for them.
		if (race <= 7){
			mUnitPartName = UnitConstants.sBipedNames[mRace] + "'s "
					+ UnitConstants.sBipedPartNames[mPartType];
		}else if(race <= 15){
			mUnitPartName = UnitConstants.sQuadNames[mRace - 8] + "'s "
					+ UnitConstants.sQuadPartNames[mPartType];
		}else if(race == 100){//building
			// Building part types are offset by 100, so part 100 maps to biped part name 0.
			mUnitPartName = "building: " + UnitConstants.sBipedPartNames[mPartType - 100];
		}

		// Buildings and any race above 19 get no sprite, so mBaseSprite stays null and the sprite
		// methods skip their sprite work.
		if(mRace <= 19){//only for dragon or bipud or quadruped
			createSprite();
		}
		
		mScale = 1;

		mState = UnitState.UNIT_STAND_WALKING;
	}

	/**
	 * Derives level-1 stats from the matched stage; if setStageMatched was not called first,
	 * mStageMatch is still -1 and falls back to the current stage.
	 */
	protected void initDefaultValues() {


		//get the initial props according to its level

		if(mStageMatch <= 0){
			mStageMatch = GameActivity.sCurrentStage;
		}
		mLevel = 1;				

		// From the columns read here, UNIT_BASE_PROPS rows hold health at 0, dps at 1, speed at 3
		// and attack distance at 4.
		mSpeed = StageDataConstants.UNIT_BASE_PROPS[mRace][3];
		if(mSpeed > StageDataConstants.MAX_SPEED){
			mSpeed = StageDataConstants.MAX_SPEED; 
		}

		mAttackDistance = Math.round(StageDataConstants.UNIT_BASE_PROPS[mRace][4]) * 2;

		float[] avarageProp = null;
		boolean hasAvarageProps = false;
		float fromBase = 0;
		// Camp 3 units, which include buildings, get zero averages and are never damped below.
		switch(getCamp()){
		case 0:
			avarageProp = StageDataConstants.UNIT_PROPS_AVARAGE_BIPED;
			hasAvarageProps = true;
			break;
		case 1:
			avarageProp = StageDataConstants.UNIT_PROPS_AVARAGE_QUADRUPED;
			hasAvarageProps = true;
			break;
		case 2:
			avarageProp = StageDataConstants.UNIT_PROPS_AVARAGE_DRAGON;
			hasAvarageProps = true;
			break;
		default:
			avarageProp = new float[]{0, 0};
			break;	
		}

		float incrProps = StageDataConstants.getIncrFactorFromLevel(mStageMatch);

		//above a factor of 5, the growth is damped and the rest is taken from the camp's average props
		if(hasAvarageProps && incrProps > 5){
			float tempProps = incrProps;
			// Example: a factor of 13 becomes sqrt(9)+4 = 7, so fromBase = 6 and health = base*7 +
			// average*6; the total weight stays 13, but 6 of it now comes from the camp average.
			incrProps = (float)Math.sqrt(incrProps - 4) + 4;
			fromBase = tempProps - incrProps;
		}

		mInitHealth = mHealth = StageDataConstants.UNIT_BASE_PROPS[mRace][0] * incrProps +  avarageProp[0] * fromBase;
		mDps = StageDataConstants.UNIT_BASE_PROPS[mRace][1] * incrProps + avarageProp[1] * fromBase;


		// Computed after the speed cap, so it reflects the capped speed.
		mDurationMakeup = getDurationMakeup();
		mCoolDown = StageDataConstants.COOL_DOWN_BASE;

		if(getCamp() == 2){
			mCoolDown = StageDataConstants.COOL_DOWN_DRAGON;  
		}

		// Each call to initDefaultValues resets quality to 0.
		setQuality(0);
	}

	/**
	 * Dragons divide by their raw speed and the other camps by speed*SPEED_MAKEUP; a speed of 0
	 * gives an infinite float rather than an exception.
	 */
	protected float getDurationMakeup(){
		return   StageDataConstants.UNIT_SPEED_BASE / (getCamp() == 2 ? mSpeed : mSpeed * StageDataConstants.SPEED_MAKEUP);
	}	

	public int getPartType(){
		return mPartType;
	}

	public float getHealth(){
		return mHealth > 0 ? mHealth : 0;
	}

	/**
	 * Shares the object lock with beAttacked, so a hit and a direct set do not interleave.
	 */
	public synchronized void setHealth(float health){
		mHealth = health;
		if(mHealth < 0){
			mHealth = 0;
		}
	}

	public float getInitHealth(){
		return mInitHealth > 0 ? mInitHealth : 0;
	}

	/**
	 * Takes a Unit, which must be a UnitPart subtype for this assignment to compile.
	 */
	protected void setParentItem(Unit parent){
		mParent = parent;
	}

	protected UnitPart getParentItem(){
		return mParent;
	}

	public String getDescriptionString() {
		return mDescriptionString;
	}

	public String toString(){
		return mUnitPartName;
	}

	/**
	 * Stores the speed on this node and each child but rebuilds neither mDurationMakeup nor the
	 * modifiers; only createModifiers does that.
	 */
	protected void setSpeed(float speed){
		mSpeed = speed;
		if (mChildNum > 0) {
			for (int i = 0; i < mChildNum; i++) {
				mChildParts.get(i).setSpeed(speed);
			}
			return;
		}
	}

	/**
	 * Every child receives the same posX and posY, so each part places itself from one shared unit
	 * anchor plus its own offset.
	 */
	public void setSpritePos(float posX, float posY) {
		if (mBaseSprite == null) {
		} else {
			if(getCamp() == 2 && (mPartType == 25|| mPartType == 24) ){
				if(mScale == 1){
					mBaseSprite.setPosition(mOffsetX + posX, mOffsetY + posY);
				}else{
					// Example: width 100, height 50 and scale 2 put the sprite at (posX-120,
					// posY-68), which is 60% of the scaled size up and to the left, then 8 more
					// up.
					mBaseSprite.setPosition(posX - mBaseSprite.getWidth() * mScale * 0.6f, posY - (mBaseSprite.getHeight() * mScale) * 0.6f  - 8);
				}
			}else{
				// This is a reference comparison; outside the game scene the offsets are scaled by
				// the sprite's own scale.
				if(GameActivity.sCurrentScene == GameActivity.mGameScene){
					mBaseSprite.setPosition(mOffsetX + posX, mOffsetY + posY);
				}else{
					mBaseSprite.setPosition(mOffsetX * mBaseSprite.getScaleX() + posX, mOffsetY * mBaseSprite.getScaleY() + posY);		
				}
			}
		}

		if (mChildNum > 0) {
			for (int i = 0; i < mChildNum; i++) {
				mChildParts.get(i).setSpritePos(posX, posY);
			}
		}
	}

	protected void pause() {
	}

	protected void resume() {
	}

	/**
	 * Damage of zero or less becomes 1, so every hit costs at least 1; health is not clamped here,
	 * and the amount applied is returned.
	 */
	protected synchronized float beAttacked(float damage){
		if (damage <= 0) {
			damage = 1f;
		}

		mHealth -= damage;

		return damage;
	}

	protected void setAttackTarget(UnitPart attackTarget, int targetDist) {

		mAttackTarget = attackTarget;
		mTargetDist = targetDist;


		if (mChildNum > 0) {
			for (int i = 0; i < mChildNum; i++) {
				mChildParts.get(i).setAttackTarget(attackTarget, targetDist);
			}
		}

	}

	/**
	 * At this level the call only climbs toward the root; the climb stops at the first part
	 * without a parent.
	 */
	protected void attackDone() {
		if (mParent != null) {
			mParent.attackDone();
		}

	}

	protected void stand(){
		// Only the walk, attack and celebrate states are mapped here, and a dead part stays dead.
		// The state is changed before recursing, so when a child calls back into this parent, the
		// parent returns at the check above instead of recursing again.
		if (mState == UnitState.UNIT_STAND_WALKING || mState == UnitState.UNIT_STAND_ATTACKING
				|| mState == UnitState.UNIT_DEAD) {
			return;
		}
		// Celebration ends in the attacking stand, so a later move() plays the attack-to-walk
		// transition.
		if (mState == UnitState.UNIT_WALK) {
			mState = UnitState.UNIT_STAND_WALKING;			
		} else if (mState == UnitState.UNIT_ATTACK) {
			mState = UnitState.UNIT_STAND_ATTACKING;
		} else if (mState == UnitState.UNIT_CELE) {
			mState = UnitState.UNIT_STAND_ATTACKING;
		}


		// Both the parent and the children are notified, so one leaf's finished animation turns
		// the whole tree to a standing state.
		if (mParent != null) {
			mParent.stand();
		}
		if (mChildNum > 0) {
			for (int i = 0; i < mChildNum; i++) {
				mChildParts.get(i).stand();
			}
		}		
	}

	/**
	 * Buildings ignore this. In the walking stand it plays the walk loop, and in the attacking
	 * stand it plays the attack-to-walk transition; if the walk loop is missing it returns before
	 * changing state or reaching the children.
	 */
	protected void move() {

		if(mRace == 100) return;//if it's building

		if (mBaseSprite != null) {
			mBaseSprite.setColor(1, 1, 1);// reset its color
			mBaseSprite.clearEntityModifiers();
			if (mState == UnitState.UNIT_STAND_WALKING ) {
				if (mWalkModifier == null) {
					return;
				}
				// Modifiers are kept and reused, so each is reset before being registered again,
				// to start from its first frame.
				mWalkModifier.reset();
				mBaseSprite.registerEntityModifier(mWalkModifier);
			}
			else if (mState == UnitState.UNIT_STAND_ATTACKING) {
				// The combined (Paral) variant, which includes the host's motion, is preferred
				// when it exists.
				if (mA2WParalModifier != null) {
					mA2WParalModifier.reset();
					mBaseSprite.registerEntityModifier(mA2WParalModifier);
				} else if (mA2WModifier != null) {
					mA2WModifier.reset();
					mBaseSprite.registerEntityModifier(mA2WModifier);
				}

			}
		}

		mState = UnitState.UNIT_WALK;


		if (mChildNum > 0) {
			for (int i = 0; i < mChildNum; i++) {
				mChildParts.get(i).move();
			}
		}
	}

	/**
	 * Unlike move and attack, the sprite's current modifiers are not cleared before the new one is
	 * registered.
	 */
	protected void celebrate() {
		if(mRace == 100) return;//if it's building

		if (mBaseSprite != null) {
			mBaseSprite.setColor(1, 1, 1);// reset its color
			// From the walking stand it plays only the walk-to-attack transition; its listener's
			// stand() then maps UNIT_CELE to the attacking stand.
			if (mState == UnitState.UNIT_STAND_WALKING) {
				if (mW2AParalModifier != null) {
					mW2AParalModifier.reset();
					mBaseSprite.registerEntityModifier(mW2AParalModifier);
				} else {
					if(mW2AModifier!=null){
						mW2AModifier.reset();
						mBaseSprite.registerEntityModifier(mW2AModifier);
					}
				}
			}
			else if (mState == UnitState.UNIT_STAND_ATTACKING) {
				if (mCeleParalModifier != null) {
					mCeleParalModifier.reset();
					mBaseSprite.registerEntityModifier(mCeleParalModifier);
				} else {
					if(mCeleModifier!=null){
						mCeleModifier.reset();
						mBaseSprite.registerEntityModifier(mCeleModifier);			
					}
				}

			}
		}

		mState = UnitState.UNIT_CELE;


		if (mChildNum > 0) {
			for (int i = 0; i < mChildNum; i++) {
				mChildParts.get(i).celebrate();
			}
		}
	}

	/**
	 * direction 1 selects the second attack motion and any other value the first. From the walking
	 * stand only the walk-to-attack transition plays, so the attack motion itself needs a later
	 * call once the state is UNIT_STAND_ATTACKING.
	 */
	protected void attack(int direction) {
		if (mBaseSprite != null) {
			mBaseSprite.setColor(1, 1, 1);// reset its color
			mBaseSprite.clearEntityModifiers();
			if (mState == UnitState.UNIT_STAND_ATTACKING) {

				if (mAttackParalModifier != null) {
					if(direction == 1){// second attack motion
						mAttackParalModifier2.reset();
						mBaseSprite.registerEntityModifier(mAttackParalModifier2);
					}else{
						mAttackParalModifier.reset();
						mBaseSprite.registerEntityModifier(mAttackParalModifier);
					}					
				} else {
					if(mAttackModifier != null){
						if(direction == 1){
							mAttackModifier2.reset();
							mBaseSprite.registerEntityModifier(mAttackModifier2);
						}else{
							mAttackModifier.reset();
							mBaseSprite.registerEntityModifier(mAttackModifier);
						}
					}
				}

			} else if (mState == UnitState.UNIT_STAND_WALKING) {
				if (mW2AParalModifier != null) {
					mW2AParalModifier.reset();
					mBaseSprite.registerEntityModifier(mW2AParalModifier);
				} else {
					if(mW2AModifier != null){
						mW2AModifier.reset();
						mBaseSprite.registerEntityModifier(mW2AModifier);	
					}
				}

			}
		}

		mState = UnitState.UNIT_ATTACK;


		if (mChildNum > 0) {
			for (int i = 0; i < mChildNum; i++) {
				mChildParts.get(i).attack(direction);
			}
		}
	}

	/**
	 * Parts 15..17 are hidden; other parts stop where they are and stay visible. stand() ignores a
	 * dead part afterwards.
	 */
	protected void dead() {
		if (mBaseSprite != null) {
			if (mPartType >= 15 && mPartType <= 17) {
				mBaseSprite.setVisible(false);
			} else {
				mBaseSprite.clearEntityModifiers();
				mBaseSprite.setColor(1, 1, 1);
			}
		}

		mState = UnitState.UNIT_DEAD;


		if (mChildNum > 0) {
			for (int i = 0; i < mChildNum; i++) {
				mChildParts.get(i).dead();
			}
		}
	}

	/**
	 * -1 marks it unset; initDefaultValues replaces any value of 0 or less with the current stage.
	 */
	private int mStageMatch = -1;

	public void update() {


	}



	// //////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
	// Sprite
	// //////////////////////////////////////////////////////////////////////////////////////////////////////////////////////

	protected BaseSprite mBaseSprite;
	/**
	 * Left parts play the normal motion arrays and right parts the reversed ones; isEnemy treats
	 * right-side parts as enemies.
	 */
	protected boolean mbLeftSide;

	/**
	 * Each action has a plain sequence and a Paral variant that runs alongside the host's motion;
	 * playback prefers the Paral variant when present.
	 */
	protected IEntityModifier mWalkModifier;
	protected IEntityModifier mAttackModifier;
	protected IEntityModifier mAttackParalModifier;
	protected IEntityModifier mAttackModifier2;
	protected IEntityModifier mAttackParalModifier2;
	protected IEntityModifier mW2AModifier;
	protected IEntityModifier mW2AParalModifier;
	protected IEntityModifier mA2WModifier;
	protected IEntityModifier mA2WParalModifier;
	protected IEntityModifier mCeleModifier;
	protected IEntityModifier mCeleParalModifier;

	/**
	 * Filled in createModifiers: 0 holds the walk loop, 2/3 the first attack, 4/5 the second, 6/7
	 * the celebration, 8/9 walk-to-attack and 10/11 attack-to-walk, with the even slot plain and
	 * the odd slot combined with the host.
	 */
	protected IEntityModifier[] mAllActionModifiers;

	/**
	 * Created per part by createModifierListeners, so each listener calls stand() on the part that
	 * built it.
	 */
	IEntityModifier.IEntityModifierListener mMoveListener;
	IEntityModifier.IEntityModifierListener mAttackListener;
	IEntityModifier.IEntityModifierListener mW2AListener;
	IEntityModifier.IEntityModifierListener mA2WListener;


	public float getX(){
		if (mBaseSprite.hasParent()) {	
			// Example: sprite x 10, parent x 100 and parent scale centre x 60 give
			// 10+100+(60-10)*0.39999998, about 130.
			return mBaseSprite.getX() + mBaseSprite.getParent().getX() + (mBaseSprite.getParent().getScaleCenterX() - mBaseSprite.getX()) * 0.39999998f;
		}
		return mBaseSprite.getX();
	}
	
	public float getY(){
		if (mBaseSprite.hasParent()) {	
			// Unlike getX, no scale-centre correction is applied.
			return mBaseSprite.getY() + mBaseSprite.getParent().getY();
		}
		return mBaseSprite.getY();
	}

	/**
	 * Parts with no mouth or tail art for their race get no sprite. The sprite class follows the
	 * texture region type, except part 1 and race 3 part 22, which use SpriteFreeRotation so they
	 * can follow a host sprite.
	 */
	public void createSprite() {
		if (mPartType == 1) {
			// binarySearch is only correct if UNIT_RACE_NO_MOUTH is sorted ascending.
			boolean mouthLess = Arrays.binarySearch(UnitConstants.UNIT_RACE_NO_MOUTH, mRace) >= 0;

			if (mouthLess) {
				return;
			}
		} else if (mRace < 8 && mPartType == 3
				&& UnitConstants.sBipudTailType[mRace] == 0) {
			return;
		}
		BaseTextureRegion textureRegion = GameSceneTextureMgr.getUnitTextureRegion(mRace, mPartType, mbLeftSide);
		
		if(mPartType == 1 || (mPartType == 22 && mRace == 3)){
			mBaseSprite = new SpriteFreeRotation(0, 0, (TextureRegion)textureRegion);
		}else if (textureRegion instanceof PlistComposedTextureRegion) {
			if(!mbLeftSide){
				if(mPartType >= 15 && mPartType <= 17){
					// Right-side parts 15..17 mirror the texture itself instead of using reversed
					// motion for their placement.
					textureRegion.setFlippedHorizontal(true);
				}
			}
			mBaseSprite = new ComposedAnimatedSprite(0, 0,
					(PlistComposedTextureRegion) textureRegion);
		} else if (textureRegion instanceof TiledTextureRegion) {
			if(!mbLeftSide){
				if(mPartType >= 15 && mPartType <= 17){
					textureRegion.setFlippedHorizontal(true);
				}
			}
			mBaseSprite = new AnimatedSprite(0, 0, (TiledTextureRegion) textureRegion);
		} else {
			mBaseSprite = new Sprite(0, 0, (TextureRegion) textureRegion);
		}

		// The race is shifted by 8 or 16 to index the camp's own position tables.
		if(getCamp() == 0){
			setInitSpritePosition(mRace, UnitMotion.sBipedHeadPosition, UnitMotion.sBipedHeadCenter, UnitMotion.sBipedChestPosition, UnitMotion.sBipedChestCenter);
		}else if(getCamp() == 1){
			setInitSpritePosition(mRace - 8, UnitMotion.sQuadHeadPosition, UnitMotion.sQuadHeadCenter, UnitMotion.sQuadChestPosition, UnitMotion.sQuadChestCenter);
		}else if(getCamp() == 2){
			setInitSpritePosition(mRace - 16, UnitMotion.sDragonHeadPosition, UnitMotion.sDragonHeadCenter, UnitMotion.sDragonChestPosition, UnitMotion.sDragonChestCenter);
		}
	}

	/**
	 * Places the sprite so that its rotation pivot lands on the motion info's pivot point, and
	 * applies the initial rotation and scale. It then stores the offset from the chest anchor and
	 * the baseline rotation and scale that reset() restores.
	 */
	protected void setInitSpritePosition(int race, Vector2[] headPositions, Vector2[] headCenterPositions, Vector2[] chestPositions, Vector2[] chestCenterPositions) {

		String[] raceNames = UnitConstants.sCampRaceNames[getCamp()];
		String[] partNames = UnitConstants.sCampPartNames[getCamp()];		

		// The motion index is taken from mRace minus the camp start, not from the race parameter.
		FlashMotionCache.MotionInfo mi = UnitMotion.getMotionInfo(getCamp(), mRace - UnitConstants.CAMP_RACE_START[getCamp()],mPartType);


		// Example: geomPointX 0.5, width 40 and left 3 give a pivot x of 23.
		rotationCenterX = mi.geomPointX * mi.width + mi.left;
		rotationCenterY = mi.geomPointY * mi.height + mi.top;
		float pRotation = mi.pRotation;

		// Part 1, and dragon parts 4..26, drop the left/top trim from the pivot.
		if(mPartType == 1){
			rotationCenterX = mi.geomPointX * mi.width;			
			rotationCenterY = mi.geomPointY * mi.height;	
		}else if(getCamp() == 2){
			if(mPartType >= 4 && mPartType <= 26){
				rotationCenterX = mi.geomPointX * mi.width;			
				rotationCenterY = mi.geomPointY * mi.height;	
			}
		}

		// Subtracting the pivot turns the pivot's position into the sprite origin's position.
		float pX = mi.pX - rotationCenterX;
		float pY= mi.pY - rotationCenterY;


		float pOffsetX, pOffsetY;


		if(mPartType == 18){
			if(getCamp() == 1){
				pX -= 156;
				pY +=  30;
			}else if(getCamp() == 2){
				pX -= 50;
				pY +=  40;
			}else{
				pX -= 10;
				pY +=  20;
			}
		}



		// Requires a parent whose child 0 already has a sprite; its scale is applied to the offset
		// and copied into part 1's scale.
		if((mPartType == 1 || mPartType == 26) && mRace != 12){
			pX *= mParent.mChildParts.get(0).mBaseSprite.getScaleX();
			pY *= mParent.mChildParts.get(0).mBaseSprite.getScaleY();

			pX += (headPositions[race].x - headCenterPositions[race].x );
			pY += (headPositions[race].y - headCenterPositions[race].y );

			setCombinedCenter(race, 0, headPositions,raceNames,  partNames, chestPositions,pX, pY);

			if(mPartType == 1){
				((SpriteFreeRotation)mBaseSprite).setHostSprite(mParent.mChildParts.get(0).mBaseSprite);
				mBaseSprite.setScale(mParent.mChildParts.get(0).mBaseSprite.getScaleX() * mi.pScaleX, mParent.mChildParts.get(0).mBaseSprite.getScaleY() * mi.pScaleY);			
			}

		}else if(mPartType == 3){

			pX *= mParent.mChildParts.get(0).mBaseSprite.getScaleX();
			pY *= mParent.mChildParts.get(0).mBaseSprite.getScaleY();

			pX += (chestPositions[race].x - chestCenterPositions[race].x + mi.left);
			pY += (chestPositions[race].y - chestCenterPositions[race].y + mi.top);

			setCombinedCenter(race, 2, chestPositions, raceNames, partNames, chestPositions, pX, pY);

			mBaseSprite.setScale(mParent.mChildParts.get(0).mBaseSprite.getScaleX() * mi.pScaleX, mParent.mChildParts.get(0).mBaseSprite.getScaleY() * mi.pScaleY);	
		}else if(mRace == 3 && mPartType == 22){
			pX += (UnitMotion.sBipedRArmPosition[race].x - UnitMotion.sBipedRArmCenter[race].x + mi.left);
			pY += (UnitMotion.sBipedRArmPosition[race].y - UnitMotion.sBipedRArmCenter[race].y + mi.top);

			setCombinedCenter(race, 7, UnitMotion.sBipedRArmPosition, raceNames, partNames, chestPositions, pX, pY);

			((SpriteFreeRotation)mBaseSprite).setHostSprite(mParent.mChildParts.get(3).mBaseSprite);
		}

		// Parts 3 and 26 get their rotation from setCombinedCenter instead. A right-side part
		// mirrors the pivot x and negates the angle.
		if(mPartType != 3 &&  mPartType != 26){
			if(!mbLeftSide){
				rotationCenterX = mBaseSprite.getWidth() - rotationCenterX;
				pRotation = -pRotation;
			}

			mBaseSprite.setRotationCenter(rotationCenterX, rotationCenterY);
			mBaseSprite.setRotation(pRotation);
		}

		// Scaling uses the same pivot as rotation.
		mBaseSprite.setScaleCenter(mBaseSprite.getRotationCenterX(), mBaseSprite.getRotationCenterY());

		// Parts already scaled from their host keep that scale instead of the motion's own.
		if(mBaseSprite.getScaleX() == 1 && mBaseSprite.getScaleY() == 1){
			mBaseSprite.setScale(mi.pScaleX, mi.pScaleY);
		}


		if(!mbLeftSide){//right side, we need flip horizontally

			// Mirrors about the chest x. Example: chest x 50, pX 30 and width 20 give 50, so a
			// span of 30..50 becomes 50..70.
			pOffsetX = chestPositions[race].x * 2 - pX - mBaseSprite.getWidth();
			pOffsetY = pY;

		}else{
			pOffsetX = pX;
			pOffsetY = pY;
		}
		
		mBaseSprite.setPosition(pOffsetX, pOffsetY);

		// setSpritePos adds the unit position to these offsets.
		mOffsetX = pOffsetX - chestPositions[race].x;
		mOffsetY = pOffsetY - chestPositions[race].y;
		
		mInitRotation = mBaseSprite.getRotation();
		mBaseScaleX = mBaseSprite.getScaleX();
		mBaseScaleY = mBaseSprite.getScaleY();

	}

	/**
	 * The pivot's position minus this part's position gives the pivot in sprite-local coordinates,
	 * mirrored for right-side parts.
	 */
	protected void setCombinedCenter(int race, int pivotPartType,  Vector2[] pivotPartPositiones, String[] raceNames, String[] partNames, Vector2[] chestPositions, float pX, float pY) {

		float centerX = pivotPartPositiones[race].x - pX;
		if(!mbLeftSide){
			centerX = mBaseSprite.getWidth() - centerX;

		}
		// && binds tighter than ||, so this reads as (part 1 and race not 12) or (part 22 and race
		// 3).
		if(mPartType == 1 && !(mRace == 12) || (mPartType == 22 && mRace == 3)){

			((SpriteFreeRotation)mBaseSprite).setRotationCenter2(centerX, pivotPartPositiones[race].y - pY);

		}else if(mPartType == 3 || mPartType == 26){
			mBaseSprite.setRotationCenter(centerX, pivotPartPositiones[race].y - pY);		
			// Starts the part at the same angle as the parent's first child.
			mBaseSprite.setRotation(mParent.mChildParts.get(0).mBaseSprite.getRotation());
		}

	}

	/**
	 * source is the part being copied from. It must have the same child layout, because
	 * children are matched by index.
	 */
	public void deepCopy(UnitPart source) {
		// Containers recurse by index into the source's children. Leaves deep-copy each non-null
		// modifier and attach this part's own new listener, in the same mapping as
		// addModifierListeners.
		if (mChildNum > 0) {
			for (int i = 0; i < mChildNum; i++) {
				mChildParts.get(i).deepCopy(source.mChildParts.get(i));
			}
			return;
		}

		// New listeners are needed so that the copies call stand() on this part, not on the
		// source.
		createModifierListeners();

		if(source.mWalkModifier != null){
			mWalkModifier = source.mWalkModifier.deepCopy();
			mWalkModifier.addModifierListener(mMoveListener);
		}

		if(source.mAttackModifier != null){
			mAttackModifier = source.mAttackModifier.deepCopy();
			mAttackModifier.addModifierListener(mAttackListener);
		}

		if(source.mAttackParalModifier != null){
			mAttackParalModifier = source.mAttackParalModifier.deepCopy();
			mAttackParalModifier.addModifierListener(mAttackListener);
		}

		if(source.mAttackModifier2 != null){
			mAttackModifier2 = source.mAttackModifier2.deepCopy();
			mAttackModifier2.addModifierListener(mAttackListener);
		}

		if(source.mAttackParalModifier2 != null){
			mAttackParalModifier2 = source.mAttackParalModifier2.deepCopy();
			mAttackParalModifier2.addModifierListener(mAttackListener);
		}

		if(source.mW2AModifier != null){
			mW2AModifier = source.mW2AModifier.deepCopy();
			mW2AModifier.addModifierListener(mW2AListener);
		}

		if(source.mW2AParalModifier != null){
			mW2AParalModifier = source.mW2AParalModifier.deepCopy();
			mW2AParalModifier.addModifierListener(mW2AListener);
		}

		if(source.mA2WModifier != null){
			mA2WModifier = source.mA2WModifier.deepCopy();
			mA2WModifier.addModifierListener(mA2WListener);
		}

		if(source.mA2WParalModifier != null){
			mA2WParalModifier = source.mA2WParalModifier.deepCopy();
			mA2WParalModifier.addModifierListener(mA2WListener);
		}

		if(source.mCeleModifier != null){
			mCeleModifier = source.mCeleModifier.deepCopy();
			mCeleModifier.addModifierListener(mMoveListener);
		}

		if(source.mCeleParalModifier != null){
			mCeleParalModifier = source.mCeleParalModifier.deepCopy();
			mCeleParalModifier.addModifierListener(mMoveListener);
		}
	}


	/**
	 * createModifiers attaches no listeners apart from the one passed into part 6's attack
	 * sequence, so this must follow it for stand() to fire when animations end.
	 */
	public void addModifierListeners(){
		if (mChildNum > 0) {
			for (int i = 0; i < mChildNum; i++) {
				mChildParts.get(i).addModifierListeners();
			}
			return;
		}


		if(mWalkModifier != null){
			mWalkModifier.addModifierListener(mMoveListener);
		}

		if(mAttackModifier != null){
			mAttackModifier.addModifierListener(mAttackListener);
		}

		if(mAttackParalModifier != null){
			mAttackParalModifier.addModifierListener(mAttackListener);
		}

		if(mAttackModifier2 != null){
			mAttackModifier2.addModifierListener(mAttackListener);
		}

		if(mAttackParalModifier2 != null){
			mAttackParalModifier2.addModifierListener(mAttackListener);
		}

		if(mW2AModifier != null){
			mW2AModifier.addModifierListener(mW2AListener);
		}

		if(mW2AParalModifier != null){
			mW2AParalModifier.addModifierListener(mW2AListener);
		}

		if(mA2WModifier != null){
			mA2WModifier.addModifierListener(mA2WListener);
		}

		if(mA2WParalModifier != null){
			mA2WParalModifier.addModifierListener(mA2WListener);
		}

		if(mCeleModifier != null){
			mCeleModifier.addModifierListener(mMoveListener);
		}

		if(mCeleParalModifier != null){
			mCeleParalModifier.addModifierListener(mMoveListener);
		}
	}

	/**
	 * Containers pass baseUnit=false to each child in list order. That order matters because part
	 * 3 reads child 0's walk modifier, which must already be built.
	 */
	public void createModifiers(float speed, boolean baseUnit, float animationGap) {
		if(mChildNum > 0){
			for(int i=0; i<mChildNum; ++i){
				mChildParts.get(i).createModifiers(speed, false, animationGap);
			}
			return;
		}

		mSpeed = speed;
		mDurationMakeup = getDurationMakeup();

		// Returns pairs of arrays, the normal one at the even index and the reversed one at the
		// odd index, in the same slot order as mAllActionModifiers.
		IEntityModifier[][] mAllModifiers = UnitMotion.initCampModifiersWithSpeed(getCamp(), mRace - UnitConstants.CAMP_RACE_START[getCamp()], mPartType, mDurationMakeup, baseUnit);

		createModifierListeners();

		// A new array on each call, so nothing from an earlier build is kept.
		mAllActionModifiers = new IEntityModifier[13];

		// Must run before the attack and action builders, because it sets the mHost they read.
		createWalkModifier(mRace, mAllModifiers[0], mAllModifiers[1], animationGap);//move

		createAttackModifier(mRace, mAllModifiers[2], mAllModifiers[3], 2, animationGap);//first attack motion
		mAttackModifier = mAllActionModifiers[2];
		mAttackParalModifier = mAllActionModifiers[3];

		if(getCamp() != 2){//dragon has only first attack, others have second attak
			createAttackModifier(mRace, mAllModifiers[4], mAllModifiers[5], 4, animationGap);//second attack motion
			mAttackModifier2 = mAllActionModifiers[4];
			mAttackParalModifier2 = mAllActionModifiers[5];
		}

		createActionModifier(mRace, mAllModifiers[6], mAllModifiers[7], 6);//celebrate motion
		mCeleModifier = mAllActionModifiers[6];
		mCeleParalModifier = mAllActionModifiers[7];

		createActionModifier(mRace, mAllModifiers[8], mAllModifiers[9], 8);//w2a
		mW2AModifier = mAllActionModifiers[8];
		mW2AParalModifier = mAllActionModifiers[9];

		createActionModifier(mRace, mAllModifiers[10], mAllModifiers[11], 10);//a2w
		mA2WModifier = mAllActionModifiers[10];
		mA2WParalModifier = mAllActionModifiers[11];


		// Stores the walk loop in slot 0; being protected, it can be overridden to add more
		// entries.
		fillModiferlist();
	}  

	protected void fillModiferlist(){
		mAllActionModifiers[0] = mWalkModifier;
	}

	/**
	 * The plain sequence is built only when a first modifier exists. For a hosted part with no
	 * motion of its own, the combined slot gets just the host's copy.
	 */
	protected void createActionModifier(int race, IEntityModifier[] mModifiers, IEntityModifier[] reverseMModifiers, int startPos){

		IEntityModifier[] sideModifiers ;

		if(mModifiers != null && mModifiers.length != 0 && mModifiers[0] != null){//as some unit's part has no attack motion

			if(!mbLeftSide){//right side uses the flipped motion
				sideModifiers = reverseMModifiers;
			}else{
				sideModifiers = mModifiers;
			}
			mAllActionModifiers[startPos] = new SequenceEntityModifier(sideModifiers);
		}

		//combine with the host's motion
		if(mRace == 3 && mPartType == 22) {
			// A deep copy gives this part its own running instance instead of sharing the host's.
			IEntityModifier hostModifier = mHost.mAllActionModifiers[startPos].deepCopy();

			mAllActionModifiers[startPos + 1] = createCombinedModifier(hostModifier, mAllActionModifiers[startPos]);

		}

		if(mPartType == 3) {
			IEntityModifier hostModifier = mHost.mAllActionModifiers[startPos].deepCopy();
			mAllActionModifiers[startPos + 1] = createCombinedModifier(hostModifier, mAllActionModifiers[startPos]);
		}

		if((mPartType == 1 || mPartType == 26  || mPartType == 26) && !(mRace == 12)) {
			IEntityModifier hostModifier = mHost.mAllActionModifiers[startPos].deepCopy();
			mAllActionModifiers[startPos + 1] = createCombinedModifier(hostModifier, mAllActionModifiers[startPos]);
		}

	}

	/**
	 * Unlike createActionModifier, this checks only the array length. Parts 15..17 start at once;
	 * other parts get a leading delay.
	 */
	protected void createAttackModifier(int race, IEntityModifier[] mModifiers, IEntityModifier[] reverseMModifiers, int startPos, float animationGap){
		IEntityModifier[] sideModifiers ;

		if(mModifiers != null && mModifiers.length != 0){//as some unit's part has no attack motion
			if(mPartType >= 15 && mPartType <= 17){
				sideModifiers = !mbLeftSide ? reverseMModifiers : mModifiers;
			}else{

				IEntityModifier[] mModifiersWithDelay = new IEntityModifier[mModifiers.length + 1];
				// Example, taking FRAME_RATE as 30: a gap of 6 frames with a makeup of 1.5 gives a
				// delay of 0.3 s.
				float gap = animationGap / UnitMotion.FRAME_RATE * mDurationMakeup;
				DelayModifier delay = new DelayModifier(gap);

				mModifiersWithDelay[0] = delay;

				for(int i=0; i<mModifiers.length; ++i){
					if(mbLeftSide){
						mModifiersWithDelay[i+1] = mModifiers[i];
					}else{//right side uses the flipped motion
						// Indexes the reversed array with the normal array's index, so both arrays
						// must be the same length.
						mModifiersWithDelay[i+1] = reverseMModifiers[i];
					}
				}

				sideModifiers = mModifiersWithDelay;
			}

			if(mPartType == 6){
				// Part 6's attack sequence carries the attack listener directly.
				mAllActionModifiers[startPos] = new SequenceEntityModifier(mAttackListener, sideModifiers);
			}else{
				mAllActionModifiers[startPos] = new SequenceEntityModifier(sideModifiers);
			}
		}
		//combine with the host's motion
		if(mRace == 3 && mPartType == 22) {
			IEntityModifier hostModifier = mHost.mAllActionModifiers[startPos].deepCopy();

			mAllActionModifiers[startPos + 1] = createCombinedModifier(hostModifier, mAllActionModifiers[startPos]);

		}

		if(mPartType == 3) {
			IEntityModifier hostModifier = mHost.mAllActionModifiers[startPos].deepCopy();
			mAllActionModifiers[startPos + 1] = createCombinedModifier(hostModifier, mAllActionModifiers[startPos]);
		}

		if((mPartType == 1 || mPartType == 26|| mPartType == 26) && !(mRace == 12)) {
			IEntityModifier hostModifier = mHost.mAllActionModifiers[startPos].deepCopy();
			mAllActionModifiers[startPos + 1] = createCombinedModifier(hostModifier, mAllActionModifiers[startPos]);
		}
	}

	/**
	 * Without a motion of its own, the part plays only the host's motion.
	 */
	protected IEntityModifier createCombinedModifier(IEntityModifier hostModifier, IEntityModifier myModifier){
		if(myModifier == null){
			return hostModifier;
		}
		return new ParallelEntityModifier(myModifier, hostModifier);
	}

	/**
	 * Returns early, leaving both mWalkModifier and mHost unchanged, when the part has no walk
	 * motion. Race 3 part 22 and parts 1/26 build a standalone host part, while part 3 uses the
	 * parent's child 0 as host.
	 */
	protected void createWalkModifier(int race, IEntityModifier[] mModifiers, IEntityModifier[] reverseMModifiers, float animationGap) {
		IEntityModifier[] sideModifiers ;
		if(mModifiers ==null || mModifiers.length == 0)
			return;


		if(!mbLeftSide){//right side uses the flipped motion
			sideModifiers = reverseMModifiers;
		}else{
			sideModifiers = mModifiers;
		}

		mWalkModifier = new SequenceEntityModifier(sideModifiers);

		//combine with the host's walk motion
		if (mRace == 3 && mPartType == 22) {
			mHost = new UnitPart(mRace, 7,
					mbLeftSide);
			// Building the host's full modifier set here lets the attack and action builders later
			// read mHost.mAllActionModifiers.
			mHost.createModifiers(mSpeed, true, animationGap);
			IEntityModifier hostModifier = mHost.mWalkModifier
					.deepCopy();
			mWalkModifier = createCombinedWalkModifier(hostModifier);
		}

		else if(mPartType == 3) {
			mHost = mParent.mChildParts.get(0);

			IEntityModifier hostModifier = mHost.mWalkModifier.deepCopy();
			mWalkModifier = createCombinedWalkModifier(hostModifier);

		}

		else if(mPartType == 1 || mPartType == 26 || mPartType == 26) {
			mHost = new UnitPart(mRace, 0, mbLeftSide);
			if(mPartType == 26 ){
				mHost.createModifiers(mSpeed, false, animationGap);
			}else{
				mHost.createModifiers(mSpeed, true, animationGap);
			}

			IEntityModifier hostModifier = mHost.mWalkModifier.deepCopy();
			mWalkModifier = createCombinedWalkModifier(hostModifier);
		}
	}

	/**
	 * Every listener ends by calling stand() when its modifier finishes.
	 */
	protected void createModifierListeners(){
		mMoveListener = new IEntityModifier.IEntityModifierListener() {

			@Override
			public void onModifierFinished(
					IModifier<IEntity> pEntityModifier, IEntity pEntity) {
				stand();
			}

			@Override
			public void onModifierStarted(
					IModifier<IEntity> pEntityModifier, IEntity pEntity) {

			}
		};

		mAttackListener =  new IEntityModifier.IEntityModifierListener() {

			@Override
			public void onModifierFinished(
					IModifier<IEntity> pEntityModifier, IEntity pEntity) {

				// Only part 7 reports a finished attack to its parent, so each attack is reported
				// once per part 7.
				if(mPartType == 7){
					if(mParent != null)mParent.attackDone();
				}

				stand();
			}

			@Override
			public void onModifierStarted(
					IModifier<IEntity> pEntityModifier, IEntity pEntity) {

			}
		};

		mA2WListener =  new IEntityModifier.IEntityModifierListener() {

			@Override
			public void onModifierFinished(
					IModifier<IEntity> pEntityModifier, IEntity pEntity) {
				stand();
			}

			@Override
			public void onModifierStarted(
					IModifier<IEntity> pEntityModifier, IEntity pEntity) {

			}
		};

		mW2AListener =  new IEntityModifier.IEntityModifierListener() {

			@Override
			public void onModifierFinished(
					IModifier<IEntity> pEntityModifier, IEntity pEntity) {
				stand();
			}

			@Override
			public void onModifierStarted(
					IModifier<IEntity> pEntityModifier, IEntity pEntity) {

			}
		};
	}

	protected IEntityModifier createCombinedWalkModifier(IEntityModifier hostModifier) {
		if(mWalkModifier == null){
			// Returns a copy, so the caller's host modifier is not installed directly.
			return hostModifier.deepCopy();
		}
		return new ParallelEntityModifier(hostModifier, mWalkModifier);
	}

	public boolean isEnemy() {
		return !mbLeftSide;
	}

	public enum UnitState {
		UNIT_WALK, UNIT_STAND_WALKING, UNIT_STAND_ATTACKING, UNIT_ATTACK,UNIT_CELE, UNIT_DEAD
	}

	public BaseSprite getSprite(){
		return mBaseSprite;
	}

	protected void showHurtEffect() {


	}

	/**
	 * Negative races fall into camp 0, and anything above 19, including buildings (100), into camp
	 * 3.
	 */
	public int getCamp(){
		if(mRace <= 7){
			return 0;
		}else if(mRace <= 15){
			return 1;
		}else if(mRace <= 19){
			return 2;
		}else{
			return 3;
		}
	}

	/**
	 * Takes effect only if it is called before initDefaultValues; a value of 0 or less is replaced
	 * there.
	 */
	public void setStageMatched(int stage){
		mStageMatch = stage;
	}

	/**
	 * Restores the baseline rotation and scale and stops animations for the whole tree. Health,
	 * position and visibility are left as they are, so parts 15..17 hidden by dead() stay hidden.
	 */
	protected void reset() {

		mState = UnitState.UNIT_STAND_WALKING;

		mAttackTarget = null;
		if(mAttackHost != null)mAttackHost.mAttackTarget = null;
		mAttackHost = null;

		if(mBaseSprite != null){	
			mBaseSprite.setRotation(mInitRotation);
			mBaseSprite.setScaleX(mBaseScaleX);
			mBaseSprite.setScaleY(mBaseScaleY);
			mBaseSprite.clearEntityModifiers();	
		}


		if (mChildNum > 0) {
			for (int i = 0; i < mChildNum; i++) {
				mChildParts.get(i).reset();
			}
		}	
	}

	public int getQuality() {
		return mQuality;
	}

	/**
	 * initDefaultValues resets this to 0.
	 */
	public void setQuality(int qulity) {
		mQuality = qulity;
	}

	private int mQuality;	

}
