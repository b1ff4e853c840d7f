/*
 * Builds and feeds the computer-controlled army of one stage. The constructor creates the enemy
 * fort and, from the stage number, a fixed set of unit and dragon templates. createAWave sizes
 * each wave, and createATeam queues copies of random templates into per-lane lists, steering them
 * toward the fort's current attack target. sendUnits then moves the oldest queued unit of each
 * lane into play. The fort sits in a static field, so getFort and lost report the fort of the most
 * recently constructed Enemy.
 */
package com.melverio.fortconquer.units;

import com.melverio.fortconquer.GameActivity;
import com.melverio.fortconquer.scenes.GameScene;
import com.melverio.fortconquer.sounds.SoundPlayer;
import com.melverio.fortconquer.stages.StageData;
import com.melverio.fortconquer.stages.StageDataConstants;

import java.util.ArrayList;

import org.anddev.andengine.util.MathUtils;

public class Enemy {

	protected GameScene mGameScene;
	protected StageData mStageData;
	protected static Fort sFort;
	
	protected static int[] sRaceLevels;
	protected int mUnitChoNum;
	protected int mDragonChoNum;
	protected ArrayList<Unit> mUnitChosen;
	protected ArrayList<Unit> mDragonChosen;
	protected ArrayList<ArrayList<Unit>> mUnitCreated;
	protected int mWaveSent;
	protected int mTeamSent;
	protected int mUnitSent;
	protected float mDiffer;
	
	// deployment over lanes
	protected int mLastTeamNum;
	protected int mLastLaneIndex;
	
	
	protected int mTowerNum;

	public Enemy(GameScene scene, StageData stageData) {
		// Set before initUnitChosen runs, since reduceNewbieDifficulty reads the stage from here.
		mStageData = stageData;
		mGameScene = scene;
		
		mWaveSent = 0;
		mTeamSent = 0;
		mUnitSent = 0;
		mDiffer = 0;

		// Fort level rises every five stages: stages 1 to 5 give 1, and stage 6 gives 2.
		sFort = new Fort(mGameScene, (stageData.mStage - 1) / 5 + 1, false);
		mUnitCreated = new ArrayList<ArrayList<Unit>>();
		
		for (int i = 0; i < Lane.sLaneNumber; i++) {
			mUnitCreated.add(new ArrayList<Unit>());
		}

		initUnitChosen(stageData);
	}

	protected void initUnitChosen(StageData stageData) {

		int maxRace = 0;

		// Starts at 4 and gains one every 15 stages: stage 16 gives 5, and the cap of 10 is
		// reached at stage 91.
		mUnitChoNum = 4 + ((stageData.mStage - 1) / StageDataConstants.ENEMY_UNIT_INCR_STAGES);
		if (mUnitChoNum > StageDataConstants.CAMP_UNIT_CHOSE_MAX) {
			mUnitChoNum = StageDataConstants.CAMP_UNIT_CHOSE_MAX;
		}
		mUnitChosen = new ArrayList<Unit>();
		mDragonChosen = new ArrayList<Unit>();

		int specialNum = 1;
		if (stageData.mStage > 15) {
			specialNum = mUnitChoNum - 3;
		}

		// Specials never exceed half the count: stage 100 gives 10 - 3 = 7, which is cut to 5.
		// Bipeds take the rounded-up half and quadrupeds the rounded-down half, so the list ends
		// with count plus specials entries.
		specialNum = specialNum > (mUnitChoNum / 2) ? (mUnitChoNum / 2) : specialNum;
		int bipedNum = (mUnitChoNum + 1) / 2;

		for (int i = 0; i < bipedNum; i++) { // BIPEDS
			maxRace = UnitConstants.CAMP_RACE_START[0] + 8 - 1;
			// This ceiling follows GameActivity.sCurrentStage rather than the stage data; stage 1
			// gives CAMP_RACE_START[0] + 2, and MathUtils.random includes both bounds.
			if (GameActivity.sCurrentStage <= 100) {
				maxRace = UnitConstants.CAMP_RACE_START[0] + ((GameActivity.sCurrentStage - 1) / 10 + 5) / 2;
			}

			int race = MathUtils.random(0, maxRace);
			Unit newUnit = new Unit(race, race, race, false);
			reduceNewbieDifficulty(newUnit, false);
			newUnit.createModifiers();
			mUnitChosen.add(newUnit);
		}

		for (int i = 0; i < mUnitChoNum / 2; i++) { // QUADS
			maxRace = UnitConstants.CAMP_RACE_START[1] + 8 - 1;
			if (GameActivity.sCurrentStage <= 100) {
				maxRace = UnitConstants.CAMP_RACE_START[1] + ((GameActivity.sCurrentStage - 1) / 10 + 6) / 2 - 1;
			}
			int race = MathUtils.random(8, maxRace);
			Unit newUnit = new Unit(race, race, race, false);
			reduceNewbieDifficulty(newUnit, false);
			newUnit.createModifiers();
			mUnitChosen.add(newUnit);
		}

		for (int i = 0; i < specialNum; i++) { // Special Units
			int level = (stageData.mStage - 1) / 10 + 1;
			if (level >= UnitConstants.ENEMY_FORMULA.length)
				level = UnitConstants.ENEMY_FORMULA.length - 1;
			
			int pickLevel = MathUtils.random(0, level);
			Unit newUnit = new Unit(UnitConstants.ENEMY_FORMULA[pickLevel][0],
					UnitConstants.ENEMY_FORMULA[pickLevel][1],
					UnitConstants.ENEMY_FORMULA[pickLevel][2], false);
			newUnit.setNewUnitProps(newUnit, newUnit, newUnit, true, true);
			newUnit.bElite = true;
			reduceNewbieDifficulty(newUnit, false);
			newUnit.createModifiers();
			mUnitChosen.add(newUnit);
		}
		
		initialDragonNum(stageData);
		
		for (int i = 0; i < mDragonChoNum; i++) { // DRAGONS
			int DRAGON_START = 16;
			int[] dragons = new int[] { MathUtils.random(DRAGON_START, DRAGON_START + 3),
					MathUtils.random(DRAGON_START, DRAGON_START + 3),
					MathUtils.random(DRAGON_START, DRAGON_START + 3) };
			
			Unit dragon; 
			// The first dragon always uses one race for all parts. Later ones mix parts only when
			// the three draws do not sum to a multiple of 3, so 16, 17, 19 (sum 52) mixes while
			// 16, 16, 16 (sum 48) does not.
			if (i != 0 && ((dragons[0] + dragons[1] + dragons[2]) % 3) != 0) {
				dragon = new Unit(dragons[0], dragons[1], dragons[2], false);
			} else {
				dragon = new Unit(dragons[0], dragons[0], dragons[0], false);
			}

			dragon.setNewUnitProps(dragon, dragon, dragon, true, false);
			dragon.bElite = true;
			reduceNewbieDifficulty(dragon, true);
			dragon.createModifiers();
			mDragonChosen.add(dragon);
		}
	}

	protected void reduceNewbieDifficulty(Unit u, boolean isDragon) {
		// Health drops by 20, 10 or 5 percent by stage bracket through stage 20, and dragons also
		// lose 10 percent of attack up to stage 20.
		if (mStageData.mStage <= 5) {
			u.setKeyValues(u.getHealth() * 0.80f, u.getAttack(), u.getSpeed());
		} else if (mStageData.mStage <= 10) {
			u.setKeyValues(u.getHealth() * 0.90f, u.getAttack(), u.getSpeed());
		} else if (mStageData.mStage <= 15) {
			u.setKeyValues(u.getHealth() * 0.95f, u.getAttack(), u.getSpeed());
		} else if (mStageData.mStage <= 20) {
			u.setKeyValues(u.getHealth() * 0.95f, u.getAttack(), u.getSpeed());
		}
		if (isDragon) {
			if (mStageData.mStage <= 20) {
				u.setKeyValues(u.getHealth(), u.getAttack() * 0.90f, u.getSpeed());
			}
		}
	}

	protected void initialDragonNum(StageData stageData){
		// None before stage 10; one on multiples of 5 below 300; below 600, two on multiples of 10
		// and one on other multiples of 5; from 600 on, three, two or one by the same tests.
		if (stageData.mStage < 10) {
			mDragonChoNum = 0;
		} else if (stageData.mStage < 300){
			if (stageData.mStage % 5 == 0) {
				mDragonChoNum = 1;
			} else {
				mDragonChoNum = 0;
			}
		} else if (stageData.mStage < 600){
			if (stageData.mStage % 10 == 0) {
				mDragonChoNum = 2;
			} else if (stageData.mStage % 5 == 0) {
				mDragonChoNum = 1;
			} else {
				mDragonChoNum = 0;
			}
		} else {
			if (stageData.mStage % 10 == 0) {
				mDragonChoNum = 3;
			} else if (stageData.mStage % 5 == 0) {
				mDragonChoNum = 2;
			} else {
				mDragonChoNum = 1;
			}
		}
	}
	
	public void attachUnits(){
	}
	
	public void onUpdate(){
	}

	public void createAWave() {
		// The float divisor makes stage 50 give 1 + 50 / 25 = 3. Past stage 60 a slower slope
		// applies, stages 161 to 200 are pinned at 4.4, and the scale is capped at 8.
		float teamScale = 1 + mStageData.mStage / StageDataConstants.WAVE_UNIT_INCR_STAGES;
		if (mStageData.mStage > 60) {
			teamScale = 3.3f + (mStageData.mStage - 60f) / 90;
		}
		if (mStageData.mStage > 160 && mStageData.mStage <= 200) {
			teamScale = 4.4f;
		}
		
		if (teamScale > 8) teamScale = 8;

		// When mWaveSent is 1, 4, 7 and so on, all dragons are sent while any remain. A foot team
		// follows only on stages that are multiples of 10, and a size of exactly 0 there lets
		// createATeam choose its own.
		if(mWaveSent % 3 == 1 && mDragonChosen != null && mDragonChosen.size() > 0){
			GameActivity.sSoundPlayer.playSound(SoundPlayer.WAVE_HORN, 1);
			createATeam(mDragonChoNum, mDragonChosen);
			int teamSize = MathUtils.random(Math.round(teamScale * 1f), Math.round(teamScale * 1.25f));
			teamSize = teamSize - (int) (2.5 * mDragonChoNum);
			if(teamSize >= 0){
				if(GameActivity.sCurrentStage % 10 == 0){
					createATeam(teamSize, mUnitChosen);
				}
			}
			// On stage 10 the dragons are dropped after the first dragon wave, so later waves take
			// the foot branch.
			if(GameActivity.sCurrentStage == 10) mDragonChosen = null;
		} else {
			int teamSize = MathUtils.random(Math.round(teamScale * 1f), Math.round(teamScale * 1.25f));
			createATeam(teamSize, mUnitChosen);
			if(teamSize >= 2){
				GameActivity.sSoundPlayer.playSound(SoundPlayer.WAVE_HORN, 1);
			}
			// Adds the gap from the midpoint of the range, so scale 3 drawing 3 adds 3 - 3.5 =
			// -0.5; createATeam later spends this balance.
			mDiffer += teamSize - (Math.round(teamScale * 1f) + Math.round(teamScale * 1.25f))/2.0f;
		}

		mWaveSent++;
	}

	public void createATeam(int teamSize, ArrayList<Unit> pActiveElements) {
		int maxUnit;
		ArrayList<Unit> activeElements = pActiveElements;
		
		// Size 0 means choose automatically, from 1 up to maxUnit, lowered to 2 after a team of 3
		// or more, always drawing from mUnitChosen.
		if (teamSize == 0) {
			if (mStageData.mStage <= 35) {
				if (mTeamSent == 0 && mStageData.mStage <= 10) {
					maxUnit = 1;
				} else {
					maxUnit = 2;
				}
			} else if (mStageData.mStage <= 100 && mTeamSent == 0) {
				maxUnit = 2;
			} else {
				maxUnit = 3;
			}
			
			if (mLastTeamNum >= 3) {
				maxUnit = 2;
			}
	
			
			teamSize = MathUtils.random(1, maxUnit);
			mDiffer += teamSize - ((maxUnit + 1) / 2f);
			// Once the running gap reaches 2 either way, the team shrinks or grows by one and the
			// gap resets. Starting from 0 with maxUnit 2, each draw of 2 adds 0.5, so the fourth
			// such team drops to 1.
			if (mDiffer >= 2) {
				teamSize -= 1;
				mDiffer = 0;
			} else if (mDiffer <= -2) {
				teamSize += 1;
				mDiffer = 0;
			}
			activeElements = mUnitChosen;
		}
		
		Unit unit;
		int rndUnit;
		int index = 0;
		for (int i = 0; i < teamSize; i++) {
			rndUnit = MathUtils.random(0, activeElements.size() - 1);
			unit = activeElements.get(rndUnit).deepCopy();
			
			mUnitSent++;
			
			// deployment
			index  = MathUtils.random(0, 4);
			// A repeat of the previous lane moves one lane on, wrapping at the lane count.
			if (index == mLastLaneIndex) {
				index++;
				index %= Lane.sLaneNumber;
			}
			
			// follow the fort's current attack target unless the unit is of camp 2
			UnitPart tar = getFort().mAttackTarget;
			// If the target's lane is the one just used, still holds queued units, and the target
			// is not of camp 2, the scene's next fort-enemy lane is taken instead. When that index
			// is out of range, a lane 1 to 4 further on is used.
			if(tar != null && tar.mState != UnitPart.UnitState.UNIT_DEAD && unit.getCamp() != 2){
				index = tar.mPosLane;
				if(tar.mPosLane == mLastLaneIndex && mUnitCreated.get(index).size() > 0 && tar.getCamp() != 2){
					int idx = mGameScene.findNextFortEnemy(mLastLaneIndex);
					if(idx >= 0 && idx < Lane.sLaneNumber){
						index = idx;
					} else {
						index += MathUtils.random(1, 4);
					}
					index %= Lane.sLaneNumber;
				}
			}
		
			unit.setPos(99, index, mGameScene.mLanes[index]);
			
			mLastLaneIndex = index;

			mUnitCreated.get(index).add(unit);
		}
		// The final size, after any adjustment, feeds the maxUnit limit of the next automatic
		// team.
		mLastTeamNum = teamSize;
		mTeamSent++;
	}

	public void sendUnits() {
		Unit u = null;
		for (int index = 0; index < Lane.sLaneNumber; index++) {
			if (mUnitCreated.get(index).size() > 0) {
				// Each call releases at most one unit per lane, oldest first.
				u = mUnitCreated.get(index).remove(0);
				mGameScene.mLanes[index].addUnit(u, u.mPosCol);

				if(u.mUnitPartChest.mRace<=7){
					u.attachToScene( mGameScene.mLanes[index].mBipedLayerRight );
				} else {
					u.attachToScene( mGameScene.mLanes[index].mQuadLayerRight );
				}
				
				u.updateRadarPosition();
				u.flashRadarPoint();
				
				mGameScene.playDragGuide(index);
			}
		}
	}

	public Fort getFort() {
		return sFort;
	}

	public boolean lost() {
		return sFort.mHealth <= 0;
	}
}
