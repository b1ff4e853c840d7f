/*
 * Builds the chest group of a unit: the constructor creates the chest part, then a tail, the two
 * wings and the hurt-blood effect when the race has them, appending each to mChildParts and
 * counting it in mChildNum.
 */
package com.melverio.fortconquer.units;

import java.util.ArrayList;

/**
 * Chest of a unit with its tail, wings and hurt blood. The chest itself is child 0, because the
 * tail is scaled and turned with it. mChildNum equals the number of entries in mChildParts.
 */
public class UnitPartChest extends UnitPart {

	UnitPart mChest = null;
	UnitPart mTail = null;
	UnitPart mLeftWing = null;
	UnitPart mRightWing = null;

	/**
	 * Always created, as the last child after the optional tail and wings; for race 12, a
	 * quadruped with a tail under the rule below and with wings, the children are chest, tail,
	 * left wing, right wing, blood: 5 in all.
	 */
	UnitPartAttackEffect mBloodEffect;

	public UnitPartChest(int race, boolean bLeftSide) {
		mRace = race;
		mbLeftSide = bLeftSide;

		super.initDefaultValues();

		mChest = new UnitPart(mRace, 2, bLeftSide, this);
		mChildNum++;
		mChildParts = new ArrayList<UnitPart>();
		mChildParts.add(mChest);

		// Bipeds have a tail only when their tail type is not 0, quadrupeds other than race 15
		// always, and dragons always.
		if (UnitMotion.unitPartExist(getCamp(), mRace - UnitConstants.CAMP_RACE_START[getCamp()], 3)) {
			mTail = new UnitPart(mRace, 3, bLeftSide, this);
			mChildNum++;
			mChildParts.add(mTail);
		}

		// Wings: parts 24 (left) and 25 (right), for race 12 and the dragons.
		if (mRace == 12 || getCamp() == 2) {
			mLeftWing = new UnitPart(mRace, 24, bLeftSide, this);
			mRightWing = new UnitPart(mRace, 25, bLeftSide, this);
			mChildNum += 2;
			mChildParts.add(mLeftWing);
			mChildParts.add(mRightWing);
		}

		// The blood shown when the unit is hurt.
		mBloodEffect = new UnitPartAttackEffect(mRace, 18, bLeftSide, this);
		mChildNum++;
		mChildParts.add(mBloodEffect);
	}

}
