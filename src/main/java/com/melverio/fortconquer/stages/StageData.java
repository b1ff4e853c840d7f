/*
 * Runs a stage's clock: a Timer task ticks every 100 ms while the scene is running, advances the
 * scene each tick, and each second may send an enemy wave or team at scheduled seconds, posting
 * unit sends every two seconds to the engine's update thread. updateStage starts or restarts the
 * clock; stopTimer or a pass or fail state ends it. The time counters are static and shared by
 * every StageData.
 */
package com.melverio.fortconquer.stages;

import com.melverio.fortconquer.GameActivity;
import com.melverio.fortconquer.scenes.GameScene;

import java.util.Timer;
import java.util.TimerTask;

import org.anddev.andengine.util.MathUtils;

public class StageData {

	protected GameScene mGameScene;
	public int mStage;

	// timer parameters
	protected Timer mStageTimer;

	protected TimeUpdater mTimeUpdater;

	protected static int mNextWaveTime;
	protected static int mTotalTime;
	public static int mTotalTimeSlot;
	protected int mWavesSent;
	protected int mTeamsSent;

	protected int mNextTeamTime;

	public StageData(GameScene scene, int stage) {
		mGameScene = scene;
		mStage = stage;
		mStageTimer = new Timer();
		mWavesSent = 0;
	}

	public void updateStage() {
		resetStageTimer();

		GameActivity.sSoundPlayer.playBGMusic();
	}

	protected void resetStageTimer() {
		mWavesSent = 0;
		mTotalTime = 0;
		mTotalTimeSlot = 0;
		mNextWaveTime = StageDataConstants.WAVE_START_TIME;
		mNextTeamTime = StageDataConstants.TEAM_START_TIME;

		if (mTimeUpdater != null) {
			mTimeUpdater.cancel();
		}

		// A cancelled TimerTask cannot be rescheduled, so a fresh one replaces the old one, which
		// is cancelled first so two tasks never advance the shared counters.
		mTimeUpdater = new TimeUpdater();
		mStageTimer.scheduleAtFixedRate(mTimeUpdater, 100, 100);
	}

	public void stopTimer () {
		mTotalTimeSlot = mTotalTime = 0;
		if (mTimeUpdater != null) {
			mTimeUpdater.cancel();
		}
	}
	
	public static int getTotalTime() {
		return mTotalTime;
	}

	public void enemyWaveCheck(int totalTime) {
		// Exact equality works because mTotalTime rises by one each second.
		if (mGameScene.mEnemy != null && totalTime == mNextWaveTime) {
			mGameScene.mEnemy.createAWave();
			mWavesSent++;
			// The gap grows 5 s per four waves: after wave 3 it is WAVE_INTERVAL, after wave 4
			// WAVE_INTERVAL + 5, after wave 8 WAVE_INTERVAL + 10.
			mNextWaveTime += (mWavesSent / 4) * 5 + StageDataConstants.WAVE_INTERVAL;
		}
	}

	public void enemyTeamCheck(int totalTime) {
		if (mGameScene.mEnemy != null && totalTime == mNextTeamTime) {
			mGameScene.mEnemy.createATeam(0, null);
			mTeamsSent++;
			mNextTeamTime += MathUtils.random(StageDataConstants.TEAM_INTERVAL_MIN, StageDataConstants.TEAM_INTERVAL_MAX);
			// Stages 36 to 60 add 2 s to each team gap, 61 to 100 add 1 s.
			if (mStage > 35 && mStage <= 60) {
				mNextTeamTime += 2;
			} else if (mStage > 60 && mStage <=100) {
				mNextTeamTime += 1;
			}
		}
	}

	class TimeUpdater extends TimerTask {

		@Override
		public void run() {
			if (mGameScene == null
					|| GameScene.mState == GameScene.GameSceneState.GAME_PASS
					|| GameScene.mState == GameScene.GameSceneState.GAME_FAIL) {
				cancel();
			} else {
				if (GameScene.mState == GameScene.GameSceneState.GAME_RUNNING) {
					// one time slot every 100 ms
					mTotalTimeSlot++;
					
					mGameScene.updateGameScene(mTotalTimeSlot);
					if (mTotalTimeSlot % 10 == 0) {//1s
						mTotalTime = mTotalTimeSlot / 10; //1s
						// On stage 1 past 90 s the scene still updates, but no waves, teams or
						// unit sends follow.
						if (mStage == 1 && mTotalTime > 90) {
							return;
						}
						enemyWaveCheck(mTotalTime);
						enemyTeamCheck(mTotalTime);
						if (mTotalTime > 0 && mTotalTime % 2 == 0) {//2s
							mGameScene.mGameActivity.runOnUpdateThread(mSendUnitTask);
						}
					}
					
				}
			}
		}
	}
	
	final Runnable mSendUnitTask = new Runnable() {
		@Override
		public void run() {
			if (mGameScene != null && mGameScene.mEnemy != null) {
				mGameScene.mEnemy.sendUnits();
			}
		}
	};
}
