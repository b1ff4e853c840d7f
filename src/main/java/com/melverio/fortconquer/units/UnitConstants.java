/*
 * Static lookup tables that turn a race number and a part number into motion file names, display
 * names, elite enemy formulas and per-race features such as mouth and tail. A race splits into a
 * camp (0 bipeds, 1 quadrupeds, 2 dragons) and an index within that camp by subtracting
 * CAMP_RACE_START[camp], and that index picks the name in the camp's row of sCampRaceNames. A part
 * number indexes the camp's row of sCampPartNames and the display part tables. All part tables
 * share their first 22 entries, so parts 0-21 mean the same in every camp, while part 22 is the
 * weapon for bipeds and the left front foot for the others.
 */
package com.melverio.fortconquer.units;

/**
 * Race and part tables. Races 0-7 are bipeds (camp 0), 8-15 quadrupeds (camp 1) and 16-19
 * dragons (camp 2); a part number indexes the part name tables.
 */
public final class UnitConstants {

	/**
	 * First race of each camp.
	 */
	public static final int[] CAMP_RACE_START = { 0, 8, 16 };

	/**
	 * Elite units as {head race, chest race, limbs race}, all three from one camp. Row r becomes
	 * available from stage 10 * (r - 1) + 1 (rows 0 and 1 from the first stage) and uses only races
	 * that ordinary enemies of that stage already have, so later rows are harder.
	 */
	public static final int[][] ENEMY_FORMULA = {
			{ 0, 1, 2 },
			{ 8, 9, 10 },
			{ 2, 3, 1 },
			{ 10, 9, 11 },
			{ 4, 3, 2 },
			{ 12, 11, 10 },
			{ 5, 4, 2 },
			{ 13, 12, 11 },
			{ 6, 5, 4 },
			{ 14, 13, 12 },
			{ 7, 6, 5 },
			{ 15, 14, 13 } };

	/**
	 * Races without a mouth part (1), sorted ascending for Arrays.binarySearch: the bipeds.
	 */
	public static final int[] UNIT_RACE_NO_MOUTH = { 0, 1, 2, 3, 4, 5, 6, 7 };

	/**
	 * Tail of each biped race: 0 none, 1 a still tail, 2 an animated tail.
	 */
	public static final int[] sBipudTailType = { 0, 0, 2, 0, 1, 1, 2, 0 };

	/**
	 * Motion file names: gfx/xml/<race>/<race>_<part>.xml, per camp and race within the camp.
	 */
	public static final String[][] sCampRaceNames = {
			{ "Foot", "Infantry", "Hero", "Spear", "Crossbow", "Archer", "Bandit", "Brawler" },
			{ "SaberBear", "PanzerBear", "Wolf", "Tank", "DogWhite", "WolfWhite", "DemoSabre", "GoldenLion" },
			{ "Hestia", "Hera", "Athena", "Testa" } };

	/**
	 * Motion file part names per camp, indexed by part number.
	 */
	public static final String[][] sCampPartNames = {
			{ "head", "mouth", "chest", "tail", "lfleg_1", "lfleg_2", "rfleg_1", "rfleg_2",
					"lbleg_1", "lbleg_2", "lbfoot", "rbleg_1", "rbleg_2", "rbfoot", "shadow",
					"attack_1", "attack_2", "attack_3", "blood", "ghost", "die_effect", "die_blood",
					"weapon" },
			{ "head", "mouth", "chest", "tail", "lfleg_1", "lfleg_2", "rfleg_1", "rfleg_2",
					"lbleg_1", "lbleg_2", "lbfoot", "rbleg_1", "rbleg_2", "rbfoot", "shadow",
					"attack_1", "attack_2", "attack_3", "blood", "ghost", "die_effect", "die_blood",
					"lffoot", "rffoot", "lwing", "rwing", "nose" },
			{ "head", "mouth", "chest", "tail", "lfleg_1", "lfleg_2", "rfleg_1", "rfleg_2",
					"lbleg_1", "lbleg_2", "lbfoot", "rbleg_1", "rbleg_2", "rbfoot", "shadow",
					"attack_1", "attack_2", "attack_3", "blood", "ghost", "die_effect", "die_blood",
					"lffoot", "rffoot", "lwing", "rwing", "nose", "neck_1", "neck_2", "neck_3",
					"neck_4", "neck_5" } };

	/**
	 * Display names of the biped races (0-7) and the quadruped races (8-15, indexed by race - 8).
	 */
	public static final String[] sBipedNames = { "Foot", "Infantry", "Hero", "Spear", "Crossbow",
			"Archer", "Bandit", "Brawler" };
	/**
	 * Indexed by race - 8, so race 8 maps to index 0 and race 15 to index 7; this class holds no
	 * display names for the dragon races 16-19.
	 */
	public static final String[] sQuadNames = { "Saber Bears", "Panzer Bear", "Wolf", "Tank",
			"DogWhite", "WolfWhite", "DemoSabre", "GoldenLion" };

	/**
	 * Display names of the parts, indexed by part number; buildings index the biped table by part
	 * number - 100.
	 */
	public static final String[] sBipedPartNames = { "head", "mouth", "chest", "tail",
			"left upper arm", "left lower arm", "right upper arm", "right lower arm",
			"left thigh", "left shank", "left foot", "right thigh", "right shank", "right foot",
			"shadow", "attack effect 1", "attack effect 2", "attack effect 3", "blood", "ghost",
			"die effect", "die blood", "weapon" };
	/**
	 * Follows the quadruped row of sCampPartNames entry for entry, so one part number gives both
	 * the file part and its display name, e.g. part 24 is lwing and left wing; its 27 entries stop
	 * at part 26, so the dragon neck parts 27-31 have no display name here.
	 */
	public static final String[] sQuadPartNames = { "head", "mouth", "chest", "tail",
			"left front leg 1", "left front leg 2", "right front leg 1", "right front leg 2",
			"left back leg 1", "left back leg 2", "left back foot", "right back leg 1",
			"right back leg 2", "right back foot", "shadow", "attack effect 1", "attack effect 2",
			"attack effect 3", "blood", "ghost", "die effect", "die blood", "left front foot",
			"right front foot", "left wing", "right wing", "nose" };

	/**
	 * No instances: the class only holds the static tables.
	 */
	private UnitConstants() {
	}
}
