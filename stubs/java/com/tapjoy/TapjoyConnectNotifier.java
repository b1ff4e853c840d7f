// Stand-in for the Tapjoy SDK, old API (com.tapjoy.TapjoyConnectNotifier).
package com.tapjoy;

public interface TapjoyConnectNotifier {
	void connectFail();

	void connectSuccess();
}
