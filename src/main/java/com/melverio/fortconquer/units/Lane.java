/*
 * Runs one horizontal lane of 100 cells between the two forts, holding units of both sides,
 * minerals dropped by fallen enemies, and a chain of four fireballs. onUpdata first settles
 * minerals, then updates each unit. For each unit it turns x into a column, decides whether the
 * unit attacks, walks, celebrates or dies, and points the enemy fort at the deepest player unit.
 * canAttack and handleDragonAttackDone pick targets by column distance. startFireball starts the
 * fireball chain, which then advances through delay-modifier callbacks and kills right-side units
 * as each explosion ends.
 */
package com.melverio.fortconquer.units;

import com.melverio.andplugin.ComposedAnimatedSprite;
import com.melverio.andplugin.PlistComposedTextureRegion;
import com.melverio.fortconquer.AppContext;
import com.melverio.fortconquer.GameActivity;
import com.melverio.fortconquer.scenes.GameScene;
import com.melverio.fortconquer.scenes.GameSceneTextureMgr;
import com.melverio.fortconquer.scenes.SmartEntity;
import com.melverio.fortconquer.sounds.SoundPlayer;

import java.util.ArrayList;
import java.util.List;

import org.anddev.andengine.entity.IEntity;
import org.anddev.andengine.entity.modifier.DelayModifier;
import org.anddev.andengine.entity.modifier.IEntityModifier;
import org.anddev.andengine.entity.sprite.AnimatedSprite;
import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.opengl.texture.region.TextureRegion;
import org.anddev.andengine.util.modifier.IModifier;

public class Lane {
	public final static int sCellXStart = 100;
	public final static int sCellYStart = 100;
	/**
	 * Column c spans pixels c * 10 + 100 to c * 10 + 110; onUpdata inverts this, so x 355 maps to
	 * column 25.
	 */
	public final static float sCellWidth = 10.0f;
	public final static int sCellHeight = 58;
	public final static int sLaneLength = 100; // fort to fort
	public final static int sLaneNumber = 5;
	public final static int sFireballNum = 4;
	protected final static int sFireRoadLen = 26;
	public SmartEntity mBipedLayer;
	public SmartEntity mQuadLayer;
	public SmartEntity mBipedLayerRight;
	public SmartEntity mQuadLayerRight;
	
	interface MINERAL {
		float ALPHA_TO = 0.2f;
		float SCALE_DOWN = 0.4f;
		float SCALE_TO = 1.2f;
		float JUDGE_SENSSTIVE = 0.05f;
		float FLY_TO_X = 130;
		float FLY_TO_Y = 368;
	}
	protected int mCurrentFireball = 0;
	
	ArrayList<Unit> mAllUnits = new ArrayList<Unit>();
	List<Mineral> mMinerals = new ArrayList<Mineral>();
	List<Mineral> mMineralsForRemove = new ArrayList<Mineral>();
	
	protected int mLaneIndex;
	protected GameScene mGameScene;
	public boolean bFireballUsed; // for fireball use
	public Sprite[] mFireballCircleSprite;
	public ComposedAnimatedSprite[] mFireballSprite;
	public ComposedAnimatedSprite[] mFireballExplodeSprite;
	protected DelayModifier[] mFireballDelayModifier;
	
    public Lane(GameScene gamescene, int laneIndex) {
    	mLaneIndex = laneIndex;
    	mGameScene = gamescene;
    	mBipedLayer = new SmartEntity(0, 0);
    	mQuadLayer = new SmartEntity(0, 0);
    	mBipedLayerRight = new SmartEntity(0, 0);
    	mQuadLayerRight = new SmartEntity(0, 0);
    	
    	bFireballUsed = true;
    	mFireballCircleSprite = new Sprite[sFireballNum];
    	mFireballSprite = new ComposedAnimatedSprite[sFireballNum];
    	mFireballExplodeSprite = new ComposedAnimatedSprite[sFireballNum];
    	mFireballDelayModifier = new DelayModifier[sFireballNum];
    	for (int i = 0; i < sFireballNum; ++i) {
    		// The four fireballs are spaced 100 px apart along x; the circle sits 3 px above the
    		// lane's top edge, e.g. y 213 for lane 2.
    		mFireballCircleSprite[i] = new Sprite(i * 100 + 49,mLaneIndex * sCellHeight + sCellYStart-3,(TextureRegion)GameSceneTextureMgr.getUnitTextureRegion(0,43,true));
    		mFireballSprite[i] = new ComposedAnimatedSprite(i * 100 - 50, mLaneIndex* sCellHeight - 70, (PlistComposedTextureRegion)GameSceneTextureMgr.getUnitTextureRegion(0,40,true));
    		mFireballSprite[i].setScale(1.5f);
    		mFireballExplodeSprite[i] = new ComposedAnimatedSprite(i * 100 + 40, mLaneIndex * sCellHeight + 30, (PlistComposedTextureRegion)GameSceneTextureMgr
						.getUnitTextureRegion(
								0,
								41, true));
    		// Each fireball waits 9/24 s after its delay is registered. On start, the camera shake
    		// restarts through the current fireball sprite unless a shake is running. On finish,
    		// the fireball hides, its explosion plays and the next fireball starts.
    		mFireballDelayModifier[i] = new DelayModifier(9f / 24f, new IEntityModifier.IEntityModifierListener() {
						@Override
						public void onModifierStarted(IModifier<IEntity> iEntityModifier, IEntity iEntity) {
							if ((mGameScene.mCameraShakeModifier.getSecondsElapsed() <= 0)
									|| (mGameScene.mCameraShakeModifier.getSecondsElapsed() >= mGameScene.mCameraShakeModifier.getDuration())
									|| mGameScene.mCameraShakeModifier
										.isFinished()) {
								mGameScene.mCameraShakeModifier.reset();
								mFireballSprite[mCurrentFireball].unregisterEntityModifier(mGameScene.mCameraShakeModifier);
								mFireballSprite[mCurrentFireball].registerEntityModifier(mGameScene.mCameraShakeModifier);
							}							
						}

						@Override
						public void onModifierFinished(IModifier<IEntity> iEntityModifier, IEntity iEntity) {							
							iEntity.setVisible(false);
							GameActivity.sSoundPlayer.playSound(SoundPlayer.FIRE_EXPLODE);
							mFireballExplodeSprite[mCurrentFireball].setVisible(true);
							// The index is copied because mCurrentFireball moves on before this
							// explosion animation ends.
							final int fireballIndex = mCurrentFireball;
							mFireballExplodeSprite[mCurrentFireball].animate(42L, false, new AnimatedSprite.IAnimationListener() {
									@Override
									public void onAnimationEnd(AnimatedSprite animatedsprite) {
										fireballKillUnits(fireballIndex);
										animatedsprite.setVisible(false);
									}});
							if(mCurrentFireball < sFireballNum - 1) {
								mCurrentFireball++;
								startNextFireball();
							}
						}
					});    		
    	}    	
    }
    
    /**
     * Kills each right-side unit whose column's left pixel edge lies left of this fireball's right
     * edge; with that edge at 300, columns 0..19 die. Iterating backwards keeps removal from
     * skipping units, and onUnitDead drops the mineral before removal.
     */
    public synchronized void fireballKillUnits(int fireballIndex)
   	{
   		ArrayList<Unit> allUnits = mAllUnits;
   		if (allUnits == null || allUnits.size() <= 0)
   			return;
   		for (int i = allUnits.size() - 1; i >= 0; i--) {
   			Unit unit = allUnits.get(i);
   			if (!unit.mbLeftSide && mFireballSprite[fireballIndex].getX() + mFireballSprite[fireballIndex].getWidth() > unit.mPosCol* sCellWidth + sCellXStart) {
   				onUnitDead(unit);
   				allUnits.remove(unit);	
   				unit.dead();
   			}
   		}
   	}
   	
	public synchronized boolean addUnit(Unit unit, int col) {
		if (col >= sLaneLength || col < 0)
			return false;
		
		unit.mPosCol = col;
		unit.mPosLane = mLaneIndex;
		mAllUnits.add(unit);
		return true;
	}

    public synchronized void clearUnits() {
		mAllUnits.clear();
	}
    
    
    public synchronized void onUpdata() {   
		checkMineralExpire();
		removeMineral();
		for (int i = mAllUnits.size() - 1; i >= 0; i--) {
			Unit unit = mAllUnits.get(i);
			unit.update();

			//update the position
			int col = (int)((unit.getX() - sCellXStart) / sCellWidth);
			// Clamps to 0..99: x 80 gives -2 and becomes 0, and x 1200 gives 110 and becomes 99.
			if (col < 0) col = 0;
			if (col >= sLaneLength) col = sLaneLength - 1;
			unit.mPosCol = col;
			
			if (mGameScene.mEnemy.lost() && !unit.mbLeftSide && unit.mState != UnitPart.UnitState.UNIT_DEAD) {
				// enemy fort lost, remove remaining enemy units
				mAllUnits.remove(unit);
				unit.dead();
			
			} else if (mGameScene.mGameActivity.mPlayer.lost() && unit.mbLeftSide && unit.mState != UnitPart.UnitState.UNIT_DEAD) {
				// my fort lost, remove remaining units of mine
				mAllUnits.remove(unit);
				unit.dead();
			}
							
			//check can attack
			if (((unit.mState == UnitPart.UnitState.UNIT_STAND_WALKING) || (unit.mState == UnitPart.UnitState.UNIT_STAND_ATTACKING))
				&& (GameScene.mState == GameScene.GameSceneState.GAME_RUNNING) && (canAttack(unit) >= 0)) {	
				// canAttack has already stored the chosen target on the unit through
				// setAttackTarget before attack runs.
				unit.attack(0);			
			} else if ((unit.mState == UnitPart.UnitState.UNIT_STAND_WALKING) || (unit.mState == UnitPart.UnitState.UNIT_STAND_ATTACKING)) {
				// With no target in reach, units walk while the game runs; after a win only left
				// units celebrate, and after a loss only right units do.
				if (GameScene.mState == GameScene.GameSceneState.GAME_RUNNING)
					unit.move();
				else if (GameScene.mState == GameScene.GameSceneState.GAME_PASS && unit.mbLeftSide) {
					unit.celebrate();
				}	else if(GameScene.mState == GameScene.GameSceneState.GAME_FAIL && !unit.mbLeftSide) {
					unit.celebrate();
				}
			}
			
			//check dead	
			if (unit.mHealth <= 0 && (GameScene.mState == GameScene.GameSceneState.GAME_RUNNING)) {
				mAllUnits.remove(unit);
				unit.dead();
				onUnitDead(unit);
				
				if (unit instanceof UnitPart) {
					// The link's alive count is lowered only while above zero, so it never goes
					// negative.
					if (unit.mbLeftSide && mGameScene.mUnitAliveNum[unit.getSelectedLink()] > 0) {
						mGameScene.mUnitAliveNum[unit.getSelectedLink()] -= 1; //將Link上的Unit 生存數量-1
						mGameScene.updateCDBoxes();
					}
				}				
			}
			
			//refresh fort attack player
			UnitPart attackTarget = mGameScene.mEnemy.getFort().mAttackTarget;
			// The enemy fort targets the player unit deepest past column 70, and switches when its
			// target is missing, dead or less advanced.
			if (unit.mbLeftSide && (unit.mPosCol > 70)
					&& (attackTarget == null
							|| attackTarget.mState == UnitPart.UnitState.UNIT_DEAD || unit.mPosCol > attackTarget.mPosCol))
				mGameScene.mEnemy.getFort().mAttackTarget = unit;
		}
	}
    
    /**
     * A mineral counts only once its position equals the FLY_TO point exactly; then its amount
     * goes to the player's resources and it is released.
     */
    private void removeMineral() {
		if (mMineralsForRemove.isEmpty()) {
			return;
		}
		for (int i = mMineralsForRemove.size() - 1; i >= 0; i--) {
			Mineral m = mMineralsForRemove.get(i);
			if (m.getX() == MINERAL.FLY_TO_X && m.getY() == MINERAL.FLY_TO_Y) {
				AppContext.getPlayer().updateResource(m.getAmount());
				mMineralsForRemove.get(i).release();
				mMineralsForRemove.remove(i);
			}
		}
	}
    
    /**
     * Expired minerals move from the mineral layer to the HUD, so x is shifted by 400 minus the
     * camera's center x: x 900 with center 600 becomes 700. animateAdd then starts their flight,
     * and they wait in mMineralsForRemove.
     */
    private void checkMineralExpire() {		
		int size = mMinerals.size();
		for (int i = size - 1; i >= 0; i--) {
			Mineral m = mMinerals.get(i);
			if (m.isExpire()) {
				m.getSprite().detachSelf();
				GameScene.mHUD.attachChild(m.getSprite());
				m.setPosition(
					m.getX() + 400- mGameScene.mGameActivity.getEngine().getCamera().getCenterX(),
					m.getY());
				
				m.animateAdd();

				mMineralsForRemove.add(m);
				mMinerals.remove(i);
				
			}
		}
		
	}
    
    /**
     * The mineral sits at the dying part's x, with its bottom 10 px below the lane's vertical
     * middle: lane 0 with a 20 px mineral gives y 100 + 29 - 20 + 10 = 119.
     */
    private void onUnitDead(UnitPart part) {
		if (part.isEnemy()) {
			Mineral m = Mineral.getMineral(part.getCamp());
			mMinerals.add(m);
			m.setPosition(
				part.getX(),
				mLaneIndex * sCellHeight + sCellYStart + sCellHeight/2 - m.getHeight() + 10);
			m.attachTo(mGameScene.mMineralLayer);
		}		
	}

    /**
     * Scans every unit, plus the opposing fort in the extra pass at i == lSize, and keeps the
     * nearest live opponent within mAttackDistance columns; ties keep the earlier one, and the
     * first match is taken whatever d holds. Example: an attacker at column 40 with reach 5 and
     * enemies at 43 and 44 picks 43, d = 3. Returns mTargetDist as set by setAttackTarget, or -1.
     */
    public synchronized int canAttack(UnitPart attacker) {
		UnitPart target = null;
		int l, d = 30;
		int lSize = mAllUnits.size();
		for (int i=0; i<=lSize; i++) {
			UnitPart part;
			
			if (i == lSize) {
				if (attacker.mbLeftSide) {
					part = mGameScene.mEnemy.getFort(); // right side fort
				} else {
					part = mGameScene.mGameActivity.mPlayer.getFort(); // left side fort
				}
			} else
				part = mAllUnits.get(i);

			l = Math.abs(attacker.mPosCol - part.mPosCol);

			if ((part.mbLeftSide != attacker.mbLeftSide) && (part.mState != UnitPart.UnitState.UNIT_DEAD)
					&& (attacker.mAttackDistance >= l)) {
				if ((d > l) || (target == null)) {
					d = l;
					target = part;
				}
			}
		}
		
		if (target != null && (target.mState != UnitPart.UnitState.UNIT_DEAD)) {
			// Precondition: once a target is found, attacker must be a Unit, or this cast throws.
			Unit unit = (Unit) attacker;
			unit.setAttackTarget(target, d);
			return attacker.mTargetDist;
		} else
			return -1;
	}

	public synchronized void handleDragonAttackDone(Unit src, float power) {
		// The hit cap starts at 3, grows by one every 70 stages and stops at 6: stage 1 gives 3,
		// stage 141 gives 5, and stage 211 or later gives 6.
		int maxNum = (GameActivity.sCurrentStage - 1) / 70 + 3;
		if (maxNum > 6)
			maxNum = 6;
		
		// a dragon targeting the opposing fort only hits that fort
		if ((src.mbLeftSide && (src.mAttackTarget == mGameScene.mEnemy.getFort()))) {
			// Attack enemy fort
			Fort fort = mGameScene.mEnemy.getFort();
			fort.beAttacked(power);
			fort.mAttackTarget = src;
			return;
		} else if (!src.mbLeftSide && (src.mAttackTarget == mGameScene.mGameActivity.mPlayer.getFort())) {
			// Attack player fort
			Fort fort = mGameScene.mGameActivity.mPlayer.getFort();	
			fort.beAttacked(power);
			fort.mAttackTarget = src;
			return;
		}
		
		int d, n = 0, num = mAllUnits.size();
		UnitPart who;
		// Units are hit in list order, not by nearness, until maxNum opponents in range have taken
		// damage.
		for (int i = 0; i < num; i++) {
			who = mAllUnits.get(i);
			d = Math.abs(src.mPosCol - who.mPosCol);
			// hit opposing units in range, up to maxNum of them
			if (who.mbLeftSide != src.mbLeftSide 
					&& (who.mState != UnitPart.UnitState.UNIT_DEAD) 
					&& (src.mAttackDistance >= d)) {
				who.mAttackHost = src;
				who.beAttacked(power);
				n++;
				if (n >= maxNum)
					return;
			}
		}
	}
	
	
    public void startFireball() {
    	mCurrentFireball = 0;
    	startNextFireball();
    }
    
    /**
     * Precondition: mCurrentFireball is below sFireballNum. The fireball replays from frame 0 at
     * 125 ms per frame without looping. Its delay modifier is reset before re-registering so the
     * timer starts over, and the explosion stays hidden until that delay ends.
     */
    public void startNextFireball() {    	
    	GameActivity.sSoundPlayer.playSound(SoundPlayer.HOLY_FIRE);
    	
		mFireballSprite[mCurrentFireball].setCurrentTileIndex(0);
		mFireballSprite[mCurrentFireball].setVisible(true);
		mFireballSprite[mCurrentFireball].animate(125L, false); 		
		mFireballDelayModifier[mCurrentFireball].reset();
		mFireballSprite[mCurrentFireball].registerEntityModifier(mFireballDelayModifier[mCurrentFireball]);
		mFireballExplodeSprite[mCurrentFireball].setCurrentTileIndex(0);
		mFireballExplodeSprite[mCurrentFireball].setVisible(false);		
		
		mQuadLayerRight.attachChild(mFireballSprite[mCurrentFireball]); 
		mQuadLayerRight.attachChild(mFireballExplodeSprite[mCurrentFireball]);
  		bFireballUsed = true;
    }
    
    /**
     * Detaching every layer's children also removes the fireball sprites that startNextFireball
     * attached to mQuadLayerRight.
     */
    public void reset() {
    	clearUnits();
    	mBipedLayerRight.detachChildren();
    	mQuadLayerRight.detachChildren();
    	mBipedLayer.detachChildren();
    	mQuadLayer.detachChildren();
		bFireballUsed = true;
		mMinerals.clear();
    }
    
    /**
     * Returns the left-side unit with the highest column past 60, or null. With equal columns, the
     * one later in the list wins because the scan runs backwards with a strict comparison.
     */
    public synchronized Unit getFortEnemy()
	{
		Unit result = null;
		int s = mAllUnits.size();
		Unit unit;
		for (int i = s - 1; i >= 0; i--)
		{
			unit = mAllUnits.get(i);
			if (unit.mbLeftSide && (unit.mPosCol> 60))
			{
				if ((result == null) || (unit.mPosCol > result.mPosCol))
					result = unit;
			}
		}
		return result;
	}
    
    public synchronized boolean hasUnit() {
    	return mAllUnits != null && mAllUnits.size() > 0;
    }
    
    public void showFBCircle(boolean visible) {
    	for(int i = 0;i < sFireballNum ;i++) {
    		mFireballCircleSprite[i].setVisible(visible);
    	}
    }
}
