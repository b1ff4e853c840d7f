/*
 * Holds balancing numbers for stages, units, towers, the fort, resources and prices, plus a
 * piecewise-linear growth curve over the stage number. INCREASE_CHANGE_STAGE gives the curve's
 * breakpoints and INCREASE_VALUE_STEP the slope of each segment, and the static block turns them
 * into the curve's value at each breakpoint. getIncrFactorFromLevel reads the curve,
 * getLevelFromIncrFactor inverts it, and getCureentIncrSpeed returns the slope in force at a
 * stage.
 */
package com.melverio.fortconquer.stages;

public class StageDataConstants {
	// general props
	public static final int PLAYER_FORT_X = 50;
	public static final int PLAYER_FORT_Y = 16;
	public static final float UNIT_STEP_LEN = 12 * 3;// in pixel

	public static final float MAX_SPEED = 45f;

	public static final float ATTACK_RATIO = 5f;
	public static final float HEALTH_RATIO = 0.2f;
	public static final int MAX_BAG_NUM = 6;

	// enemy towers
	public static final int TOWER_DAMAGE_BASE = 20;
	public static final int TOWER_DAMAGE_STEP = 10;

	public static final int ENEMY_FORT_X = 642;// in pixel
	public static final int ENEMY_FORT_Y = 16;// in tile pos
	public static final int ENEMY_FORT_STEP = 5;
	public static final float TOWER_HEALTH_BASE = 200f;
	public static final int TOWER_ATTACK_DIST = 12;
	public static final float TOWER_ATTACK_DURA = 0.3f;// in second

	// Fortress
	public static final int FORT_BASE_HEALTH = 3000;
	public static final int FORT_HEALTH_STEP = 500;
	public static final int WAVE_START_TIME = 30; // in second
	public static final int TEAM_START_TIME = 4;
	public static final int WAVE_INTERVAL = 20;
	public static final int TEAM_INTERVAL_MIN = 14;
	public static final int TEAM_INTERVAL_MAX = 16;
	public static final int TEAM_MEMBER_MIN = 1;
	public static final int TEAM_MEMBER_MAX = 3;

	// helper structure
	public static final float FURY_UNIT_INCREASE = 1.2f;
	public static final float UNIT_SPEED_BASE = 30f; // in pixel/sec
	public static final float COMMON_BONUS_BASE = 80f;
	public static final float UNIT_PRICE_INCR_RATE = 8f;
	public static final float DRAGON_PRICE_INCR_RATE = 8f;
	public static final int UNIT_PRICE_FIREBALL = 4;
	public static final float COOL_DOWN_BASE = 9f;
	public static final float COOL_DOWN_DRAGON = 15f;

	// camp props
	public static final int CAMP_UNIT_CHOSE_BASE = 4;// stage 1
	public static final int REWARD_BASE_CRYSTAL_MAX = 10;

	// resources
	public static final float COINP_INCREASE_STEP = 30;

	public static final int STONE_COST_BASE = 10;
	public static final int STONE_COST_MAX = 30;
	public static final int RSC_EXPIRE = 400;

	public static final int RESOURCE_INCR_LV_STEP = 10;
	public static final int RESOURCE_LV_MAX = 60;
	public static final int RESOURCE_INCR_RATE = 60;
	public static final float CARD_PRICE_BASE = 250;
	public static final int RSC_PER_KILL = 4;
	public static final int RSC_PER_KILL_MAX = 8;
	public static final float SPEED_MAKEUP = 1.3f;
	public static final float SPEED_MAKEUP_DRAGON = 1.1f;

	public static final int FORT_LV_MAX = 999;
	public static final int CAMP_UNIT_CHOSE_MAX = 10;

	public static final int ENEMY_UNIT_INCR_STAGES = 15;
	/**
	 * A float, so Enemy.createAWave divides the stage by it in floating point: stage 10 gives a
	 * team scale of 1.4 rather than 1.
	 */
	public static final float WAVE_UNIT_INCR_STAGES = 25;
	
	public static final int ARENA_UNLOCK_STAGE = 5;
	
	public static final int INIT_UNLOCK_NUMBER = 6;
	public static final float INIT_DECK_INCREASE = 1.2f;
	public static int CATAPULT_HEALTH_BASE = 50;
	public static int CATAPULT_HEALTH_STEP = 10;
	public static float CATAPULT_ATTACK_BASE = 20f;
	public static float CATAPULT_ATTACK_STEP = 20f;
	public static int CATAPULT_MONEY_STEP = 500;
	// unit props: [0]Health [1]Speed [2]Range [3]Attack [4]Interval [5]Element
	// [6]State [7]Cost
	public static final float[][] UNIT_BASE_PROPS = { { 480, 25, 6*3, 21, 6, 1f, 4, 5 }, // Foot
			{ 460, 26, 6*3, 29, 7, 1f, 2, 4 },// Infantry
			{ 420, 29, 6*3, 24, 8, 1f, 3, 6 },// Hero
			{ 435, 26, 6*3, 24, 6, 0f, 5, 5 },// Spear
			{ 480, 26, 6*3, 20, 9, 1f, 5, 4 },// Crossbow
			{ 468, 27, 6*3, 23, 8, 1f, 3, 4 },// Archer
			{ 400, 30, 6*3, 27, 10, 1f, 3, 7 },// Bandit
			{ 450, 28, 6*3, 30, 9, 1f, 2, 5 },// Brawler
			{ 530, 22, 6*3, 22, 6, 1f, 6, 5 },// Saber Bears
			{ 495, 25, 6*3, 31, 8, 1f, 4, 5 },// Panzer Bear
			{ 510, 24, 6*3, 20, 7, 1f, 7, 5 },// Wolf
			{ 500, 27, 6*3, 33, 7, 1f, 4, 5 }, // Tank
			{ 480, 25, 6*3, 26, 9, 1f, 3, 6 },// DogWhite
			{ 520, 25, 6*3, 23, 10, 1f, 6, 7 }, // WolfWhite
			{ 470, 27, 6*3, 25, 7, 1f, 6, 5 }, // DemoSabre
			{ 550, 24, 6*3, 20, 6, 1f, 8, 8 }, // GoldenLion
			{ 800, 44, 6*3, 30, 8, 0f, 4, 4 }, // Hestia
			{ 750, 47, 6*3, 30, 8, 0f, 4, 5 }, // Hera
			{ 825, 44, 6*3, 30, 8, 0f, 4, 7 }, // Athena
			{ 800, 47, 6*3, 30, 8, 0f, 4, 9 } // Testa
	};

	// { health, speed }
	public static float[] UNIT_PROPS_AVARAGE_BIPED = { 449.125f, 27.125f };
	/**
	 * The average arrays are literals matching UNIT_BASE_PROPS: biped is the mean health and speed
	 * of rows 0 to 7 (3593 / 8 = 449.125), quadruped of rows 8 to 15 and dragon of rows 16 to 19,
	 * so they must be redone by hand when those rows change.
	 */
	public static float[] UNIT_PROPS_AVARAGE_QUADRUPED = { 506.875f, 24.875f };
	public static float[] UNIT_PROPS_AVARAGE_DRAGON = { 793.75f, 45.5f };

	public static float UNIT_POWER_AVERAGE = 225.6f;
	public static float UNIT_POWER_AVERAGE_DRAGON = 386.3f;

	/**
	 * Both arrays need the same length: breakpoint i opens the segment that uses slope i, and the
	 * last slope holds for every stage past the last breakpoint.
	 */
	public static final float[] INCREASE_VALUE_STEP = { 1f / 30, 1 / 25f, 1 / 20f, 1 / 15f, 1f / 10 };
	public static final int[] INCREASE_CHANGE_STAGE = { 0, 60, 160, 320, 560 };

	/**
	 * real value for the special stage
	 */
	private static final float[] QUICK_CALC_VALUE = new float[INCREASE_CHANGE_STAGE.length];
	static {
		// Curve value at each breakpoint, starting from 1 at stage 0 and adding segment length
		// times slope: 1, then 1 + 60/30 = 3, 3 + 100/25 = 7, 7 + 160/20 = 15, 15 + 240/15 = 31.
		QUICK_CALC_VALUE[0] = 1;
		for (int i = 1; i < INCREASE_CHANGE_STAGE.length; i++) {
			QUICK_CALC_VALUE[i] = QUICK_CALC_VALUE[i - 1] + (INCREASE_CHANGE_STAGE[i] - INCREASE_CHANGE_STAGE[i - 1])
					* INCREASE_VALUE_STEP[i - 1];
		}
	}

	/**
	 * Stops at the first breakpoint above the stage and returns the slope just before it: stage
	 * 100 stops at 160 and gives 1/25, while a stage of 560 or more runs the loop out to i = 5 and
	 * gives 1/10.
	 */
	public static float getCureentIncrSpeed(int stage) {
		int i = 1;
		for (i = 1; i < INCREASE_CHANGE_STAGE.length; i++) {
			if (stage < INCREASE_CHANGE_STAGE[i]) {
				break;
			}
		}

		return INCREASE_VALUE_STEP[i - 1];
	}

	/**
	 * Picks the last segment starting at or below the stage and adds slope times distance into it:
	 * stage 100 gives 3 + 40 / 25 = 4.6. Negative stages stay in the first segment and give values
	 * under 1.
	 */
	public static float getIncrFactorFromLevel(int stage) {
		int i = 0;
		for (i = 0; i < INCREASE_CHANGE_STAGE.length; i++) {
			if (i == INCREASE_CHANGE_STAGE.length - 1 || stage < INCREASE_CHANGE_STAGE[i + 1]) {
				break;
			}
		}
		return QUICK_CALC_VALUE[i] + (stage - INCREASE_CHANGE_STAGE[i]) * INCREASE_VALUE_STEP[i];
	}

	/**
	 * Same search, but over the breakpoint values instead of the stages, with the level truncated:
	 * 4.6 falls between 3 and 7 and gives 60 + (1.6 / 0.04) = 100 in exact arithmetic. Factors
	 * under 1 map to level 1.
	 */
	public static int getLevelFromIncrFactor(float factor) {
		if (factor < 1) {
			return 1;
		}

		int i = 0;
		for (i = 0; i < INCREASE_CHANGE_STAGE.length; i++) {
			if (i == INCREASE_CHANGE_STAGE.length - 1 || factor < QUICK_CALC_VALUE[i + 1]) {
				break;
			}
		}

		return INCREASE_CHANGE_STAGE[i] + (int) ((factor - QUICK_CALC_VALUE[i]) / INCREASE_VALUE_STEP[i]);
	}

	/**
	 * Linear with no breakpoints, and computed in float because the step is a float: stage 45
	 * gives 1 + 45 / 30 = 2.5.
	 */
	public static float getCoinIncrSpeed(int stage) {
		return 1 + stage / COINP_INCREASE_STEP;
	}
}
