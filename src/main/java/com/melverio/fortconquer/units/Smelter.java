/*
 * Unit part bound to a mine, with zero attack distance.
 */
package com.melverio.fortconquer.units;

public class Smelter extends UnitPart {
	
	protected Mine mMine;
	
	public Smelter(Mine mine, boolean left){
		
		super(100, 101, left);
		mAttackDistance = 0;
		mMine = mine;
		// Takes the mine's X as its column and Y as its lane.
		mPosCol = mMine.mPosX;
		mPosLane =  mMine.mPosY;
	}
	
	public Smelter(){
		
	}
	
	@Override
	public void createSprite() {
	}

}
