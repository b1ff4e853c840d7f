// Stand-in for the GamePromote offer wall SDK (com.gamepromote.offerwall.Reward): one reward for a
// player who installed an offered game.
package com.gamepromote.offerwall;

public class Reward {
	private final String mUid;
	private final String mRewardGame;
	private final String mRewardReason;
	private final int mRewardCoin;

	Reward(String uid, String rewardGame, String rewardReason, int rewardCoin) {
		mUid = uid;
		mRewardGame = rewardGame;
		mRewardReason = rewardReason;
		mRewardCoin = rewardCoin;
	}

	public String getUid() {
		return mUid;
	}

	public String getRewardGame() {
		return mRewardGame;
	}

	public String getRewardReason() {
		return mRewardReason;
	}

	/** The crystals granted. */
	public int getRewardCoin() {
		return mRewardCoin;
	}
}
