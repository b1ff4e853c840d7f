// Stand-in for the GamePromote offer wall SDK (com.gamepromote.offerwall.OfferWall): serves one
// placeholder offer; accepting it opens the game's store page with an ACTION_VIEW intent. Rewards
// reach the RewardCallback (the context given to getInstance, when it is one) only through
// grantReward, which tests call.
package com.gamepromote.offerwall;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;

import com.moreexchange.model.Icon;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class OfferWall {
	private static final String OFFER_GAME = "Sky Castle";
	private static final String OFFER_PACKAGE = "com.example.skycastle";
	private static final int OFFER_CRYSTALS = 30;

	private static OfferWall sInstance;

	private Context mContext;
	private RewardCallback mRewardCallback;

	private OfferWall() {
	}

	/** Keeps the context; a context that is a RewardCallback receives the rewards. */
	public static synchronized OfferWall getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new OfferWall();
		}
		sInstance.mContext = context;
		if (context instanceof RewardCallback) {
			sInstance.mRewardCallback = (RewardCallback) context;
		}
		return sInstance;
	}

	/** The offer for the player: always the one placeholder game. */
	public AdData getAd(String userId) {
		return new AdData(OFFER_GAME, OFFER_PACKAGE, OFFER_CRYSTALS);
	}

	/** Opens the offered game's store page; installing it grants nothing by itself. */
	public void acceptAd(String userId, Activity activity, AdData adData) {
		activity.startActivity(new Intent(Intent.ACTION_VIEW,
				Uri.parse("market://details?id=" + adData.getPackageName())));
	}

	/**
	 * The offered game's icon: a 128x128 placeholder PNG written to the cache dir of the kept
	 * context. Null when the file cannot be written.
	 */
	public Icon getGameIcon(AdData adData) {
		File file = new File(mContext.getCacheDir(), "offer_" + adData.getPackageName() + ".png");
		Bitmap bitmap = Bitmap.createBitmap(128, 128, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.rgb(0x3a, 0x8f, 0xd8));
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		} catch (IOException e) {
			return null;
		} finally {
			bitmap.recycle();
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
				}
			}
		}
		return new Icon(file.getPath());
	}

	/**
	 * Test-only: the player earned the placeholder offer's reward. The reward callback receives
	 * it (uid, the offered game, the reason "install", crystals) on the caller's thread.
	 */
	public static synchronized void grantReward(String userId, int crystals) {
		if (sInstance == null || sInstance.mRewardCallback == null) {
			return;
		}
		List<Reward> rewards = new ArrayList<Reward>();
		rewards.add(new Reward(userId, OFFER_GAME, "install", crystals));
		sInstance.mRewardCallback.getRewardFinished(rewards);
	}
}
