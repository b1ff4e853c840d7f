package com.game.offerwall;

/**
 * Receives the taps of OfferWallDialog.
 */
public interface OfferWallDialogListener {
	/** The offer image or the download button was tapped. */
	void onDownloadClicked();

	/** The dialog was dismissed, by any means. */
	void onCloseClicked();
}
