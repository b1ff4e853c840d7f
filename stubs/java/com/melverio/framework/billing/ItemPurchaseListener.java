// Stand-in for the maker's framework (com.melverio.framework.billing.ItemPurchaseListener): told
// of each completed purchase.
package com.melverio.framework.billing;

public interface ItemPurchaseListener {
	void buyItemFinished(String productId, String orderId, String extra);
}
