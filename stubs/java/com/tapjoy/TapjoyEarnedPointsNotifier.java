// Stand-in for the Tapjoy SDK, old API (com.tapjoy.TapjoyEarnedPointsNotifier).
package com.tapjoy;

public interface TapjoyEarnedPointsNotifier {
	void earnedTapPoints(int amount);
}
