// Stand-in for the GamePromote offer wall SDK (com.gamepromote.offerwall.AdData): an offered game
// and the crystals its install earns.
package com.gamepromote.offerwall;

public class AdData {
	private final String mGame;
	private final String mPackageName;
	private final int mReward;

	AdData(String game, String packageName, int reward) {
		mGame = game;
		mPackageName = packageName;
		mReward = reward;
	}

	public String getGame() {
		return mGame;
	}

	public int getReward() {
		return mReward;
	}

	String getPackageName() {
		return mPackageName;
	}
}
