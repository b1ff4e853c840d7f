/*
 * Checks that the purchase discount served at start is in force and that its poster is shown on
 * unit select. The test waits until both the discount time and its picture are in place. It then
 * expects the poster to be the topmost child of the scene: a visible sprite on a texture atlas
 * that holds that picture, sized exactly like it.
 */
package com.melverio.fortconquer.scenes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.melverio.fortconquer.CCPrefs;
import com.melverio.fortconquer.GameDriver;
import com.melverio.fortconquer.kits.DiscountManager;

import org.anddev.andengine.entity.IEntity;
import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlas;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DiscountTest {
	private GameDriver mDriver;

	@After
	public void tearDown() {
		if (mDriver != null) {
			mDriver.finish();
		}
	}

	@Test
	public void servedCampaignIsInForceAndShowsItsPoster() {
		// Posters wait for the end of the tutorial.
		CCPrefs.saveInt(RuntimeEnvironment.getApplication(), "guide_step", 14);
		mDriver = GameDriver.startToMenu();
		final DiscountManager purchase = DiscountManager
				.getInstance(DiscountManager.DiscountType.DST_PURCHASE);
		// The campaign and its picture may arrive after the menu opens, so both are polled.
		mDriver.waitUntil("the campaign and its poster", new GameDriver.Condition() {
			@Override
			public boolean holds() {
				return purchase.inDiscountTime() && purchase.pic != null;
			}
		});

		mDriver.toUnitSelect();

		// The poster is expected as the last child added, so it draws above everything else.
		IEntity top = mDriver.scene().getChild(mDriver.scene().getChildCount() - 1);
		assertTrue(top instanceof Sprite && top.isVisible());
		Sprite poster = (Sprite) top;
		// The sprite's texture must be a bitmap atlas for this cast, and that atlas must list the
		// campaign's picture among its sources.
		assertTrue(((BitmapTextureAtlas) poster.getTextureRegion().getTexture())
				.getTextureAtlasSources().contains(purchase.pic));
		// Delta 0: the poster keeps the picture's size exactly, with no scaling.
		assertEquals(purchase.pic.getWidth(), poster.getWidth(), 0);
		assertEquals(purchase.pic.getHeight(), poster.getHeight(), 0);
	}
}
