/*
 * Checks the enemy wave times of StageData for stage 5. The scene's Enemy is swapped for one that
 * records the second of each createAWave, and the test feeds seconds 1 to 140 to enemyWaveCheck
 * itself.
 */
package com.melverio.fortconquer.stages;

import static org.junit.Assert.assertEquals;

import com.melverio.fortconquer.GameActivity;
import com.melverio.fortconquer.GameDriver;
import com.melverio.fortconquer.scenes.GameScene;
import com.melverio.fortconquer.units.Enemy;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StageDataTest {
	private GameDriver mDriver;

	@After
	public void tearDown() {
		if (mDriver != null) {
			// The recording Enemy sits on the shared static GameScene; clearing it keeps it out of
			// later tests.
			GameActivity.mGameScene.mEnemy = null;
			mDriver.finish();
		}
	}

	@Test
	public void wavesComeAt30sThenEvery20sAndLaterEvery25s() {
		mDriver = GameDriver.startToMenu();
		GameScene scene = GameActivity.mGameScene;
		final StageData data = new StageData(scene, 5);
		final List<Integer> waves = new ArrayList<Integer>();
		// A one-element array lets the anonymous Enemy read the loop's current second.
		final int[] now = new int[1];
		scene.mEnemy = new Enemy(scene, data) {
			@Override
			public void createAWave() {
				waves.add(now[0]);
			}
		};
		data.resetStageTimer();
		data.stopTimer();
		for (now[0] = 1; now[0] <= 140; now[0]++) {
			data.enemyWaveCheck(now[0]);
		}
		// The gaps are 30, then 20 three times, then 25 twice.
		assertEquals(Arrays.asList(30, 50, 70, 90, 115, 140), waves);
	}
}
