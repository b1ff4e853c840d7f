/*
 * Builds the limb group of a unit: ten leg and foot parts (4-13) for every race, then either the
 * race-3 weapon or the two front feet, each made through addChild so mChildParts and mChildNum
 * grow together.
 */
package com.melverio.fortconquer.units;

import java.util.ArrayList;

/**
 * Legs, feet and weapon of a unit. Children 0-3 are parts 4-7 in that order: the right front leg
 * 2 (part 7, the biped's right arm) is child 3, which hosts the weapon and reports the end of an
 * attack to the parent. mChildNum equals the number of entries in mChildParts.
 */
public class UnitPartLimbs extends UnitPart {

	UnitPart mLFLeg_1 = null;
	UnitPart mLFLeg_2 = null;
	UnitPart mLFFoot = null;
	UnitPart mRFLeg_1 = null;
	UnitPart mRFLeg_2 = null;
	UnitPart mRFFoot = null;
	UnitPart mLBLeg_1 = null;
	UnitPart mLBLeg_2 = null;
	UnitPart mLBFoot = null;
	UnitPart mRBLeg_1 = null;
	UnitPart mRBLeg_2 = null;
	UnitPart mRBFoot = null;

	UnitPart mWeapon = null;

	/**
	 * Limbs with no parent unit; the end of their attacks reaches no unit.
	 */
	public UnitPartLimbs(int race, boolean bLeftSide) {
		this(race, bLeftSide, null);
	}

	/**
	 * parent gets attackDone when an attack motion of the right front leg 2 ends.
	 */
	public UnitPartLimbs(int race, boolean bLeftSide, Unit parent) {
		mParent = parent;
		mRace = race;
		mbLeftSide = bLeftSide;

		super.initDefaultValues();

		mChildParts = new ArrayList<UnitPart>();

		// The order of these calls fixes each part's child index; part 7 must stay the fourth call
		// to remain child 3.
		mLFLeg_1 = addChild(4);
		mLFLeg_2 = addChild(5);
		mRFLeg_1 = addChild(6);
		mRFLeg_2 = addChild(7);
		mLBLeg_1 = addChild(8);
		mLBLeg_2 = addChild(9);
		mLBFoot = addChild(10);
		mRBLeg_1 = addChild(11);
		mRBLeg_2 = addChild(12);
		mRBFoot = addChild(13);

		// Part 22 is a weapon in camp 0 and a left front foot in the other camps, matching the two
		// part name tables.
		if (getCamp() == 0) {
			// Only race 3 carries a weapon (part 22), held by the right arm.
			if (mRace == 3) {
				mWeapon = addChild(22);
			}
		} else {
			// Quadrupeds and dragons have front feet, parts 22 (left) and 23 (right).
			mLFFoot = addChild(22);
			mRFFoot = addChild(23);
		}
	}

	/**
	 * Creates a part of this unit's race and side with this group as parent, appends it and counts
	 * it, and returns it for the field.
	 */
	private UnitPart addChild(int partType) {
		UnitPart part = new UnitPart(mRace, partType, mbLeftSide, this);
		mChildNum++;
		mChildParts.add(part);
		return part;
	}

}
