/*
 * Builds a unit's head as an ordered list of child parts. A head part (type 0) is always added. A
 * mouth (type 1) is added unless the race is listed as mouthless, a nose (type 26) for race 15,
 * and five neck parts (types 27–31) for camp 2. Attack effect parts 15, 16 and 17 are added
 * depending on camp and race. Each addition bumps mChildNum and appends to mChildParts, keeping
 * the count equal to the list size.
 */
package com.melverio.fortconquer.units;

import java.util.ArrayList;
import java.util.Arrays;

public class UnitPartHead extends UnitPart {

    UnitPart mHead = null;
    UnitPart mMouth = null;
    UnitPart mNose = null;

    UnitPart mTonge = null;
    UnitPart[] mNeck;

    UnitPartAttackEffect mAttackEffect_1;
    UnitPartAttackEffect mAttackEffect_2;
    UnitPartAttackEffect mAttackEffect_2_2;
    UnitPartAttackEffect mAttackEffect_2_3;

    /**
     * Sets only the part type; no children are created.
     */
    public UnitPartHead() {
        mPartType = 0;
    }

    public UnitPartHead(int race, boolean bLeftSide) {
        mRace = race;
        mbLeftSide = bLeftSide;

        // Runs after race and side are set and before getCamp() is consulted below.
        super.initDefaultValues();

        mHead = new UnitPart(mRace, 0, bLeftSide, this);
        mChildNum++;
        mChildParts = new ArrayList<UnitPart>();
        mChildParts.add(mHead);

        // binarySearch requires UNIT_RACE_NO_MOUTH to be sorted ascending. A negative result means
        // the race is not listed, so it gets a mouth.
        if (Arrays.binarySearch(UnitConstants.UNIT_RACE_NO_MOUTH, mRace) < 0) {
            mMouth = new UnitPart(mRace, 1, bLeftSide, this);
            mChildNum++;
            mChildParts.add(mMouth);

        }
        if (mRace == 15)
            {
                mNose = new UnitPart(mRace, 26, bLeftSide, this);
                mChildNum++;
                mChildParts.add(mNose);

            }

        if (getCamp() == 2) {
            mNeck = new UnitPart[5];
            mNeck[0] = new UnitPart(mRace, 27, bLeftSide, this);
            mNeck[1] = new UnitPart(mRace, 28, bLeftSide, this);
            mNeck[2] = new UnitPart(mRace, 29, bLeftSide, this);
            mNeck[3] = new UnitPart(mRace, 30, bLeftSide, this);
            mNeck[4] = new UnitPart(mRace, 31, bLeftSide, this);

            mChildNum += 5;
            for (int i = 0; i < 5; i++) {
                mChildParts.add(mNeck[i]);
            }

        }

        // attack effect
        if (getCamp() == 2 || mRace == 3) {
            mAttackEffect_1 = new UnitPartAttackEffect(mRace, 15, bLeftSide, this);
            mChildNum++;
            mChildParts.add(mAttackEffect_1);
        }
        if (getCamp() != 2) {
            // Parts 16 and 17 are added only where UnitMotion reports motion data for them in this
            // camp and race.
            if (UnitMotion.unitPartExist(getCamp(), mRace, 16)) {
                mAttackEffect_2_2 = new UnitPartAttackEffect(mRace, 16, bLeftSide, this);
                mChildNum++;
                mChildParts.add(mAttackEffect_2_2);
            }

            if (UnitMotion.unitPartExist(getCamp(), mRace, 17)) {
                mAttackEffect_2_3 = new UnitPartAttackEffect(mRace, 17, bLeftSide, this);
                mChildNum++;
                mChildParts.add(mAttackEffect_2_3);
            }
        }

    }

}
