// Stand-in for the GamePromote offer wall SDK (com.gamepromote.offerwall.RewardCallback).
package com.gamepromote.offerwall;

import java.util.List;

public interface RewardCallback {
	void getRewardFinished(List<Reward> rewardList);
}
