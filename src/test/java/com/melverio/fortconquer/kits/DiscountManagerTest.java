/*
 * Tests DiscountManager's purchase discount against the local GameServer. inForce writes a stored
 * window to preferences (start, end, local time of the last sync, server time then, rate), calls
 * updateDiscountRate and reads inDiscountTime; the server clock counts as the stored server time
 * plus the local time elapsed since the sync. setUp serves data with no campaign so only the
 * stored window counts, and tearDown waits for the request pool before finishing and restoring the
 * usual data.
 */
package com.melverio.fortconquer.kits;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.melverio.fortconquer.CCPrefs;
import com.melverio.fortconquer.GameDriver;

import java.lang.reflect.Field;
import java.util.concurrent.ExecutorService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBitmapFactory;

@RunWith(RobolectricTestRunner.class)
public class DiscountManagerTest {
	private GameDriver mDriver;

	@Before
	public void setUp() {
		// No campaign is served, so only the stored window counts.
		GameDriver.serve("src/test/resources/server/no-seed.properties");
	}

	@After
	public void tearDown() throws Exception {
		if (mDriver != null) {
			// The requests updateDiscountRate queued end on the data without a campaign.
			waitForRequests();
			mDriver.finish();
		}
		GameDriver.serve(GameDriver.SERVER_DATA);
	}

	private static void waitForRequests() throws Exception {
		// The private pool executor is reached by reflection; an empty task is submitted and its
		// get awaited, so the wait ends once the pool has reached that task.
		Field pool = DiscountManager.class.getDeclaredField("pool");
		pool.setAccessible(true);
		((ExecutorService) pool.get(DiscountManager
				.getInstance(DiscountManager.DiscountType.DST_PURCHASE))).submit(new Runnable() {
			@Override
			public void run() {
			}
		}).get();
	}

	@Test
	public void inForceOnlyStrictlyInsideTheWindowByTheServerClock() {
		mDriver = GameDriver.startToMenu();
		DiscountManager discount = DiscountManager
				.getInstance(DiscountManager.DiscountType.DST_PURCHASE);
		// Server time 1000 was read 10.5 s ago, so it is 1010 now.
		assertTrue(inForce(discount, 1005, 1015, 10500, 1000, 30));
		// With now at 1010, a window starting at 1010 is not strictly inside; the next line fails
		// because its end equals now, and the one after because the rate is 0.
		assertFalse(inForce(discount, 1010, 1020, 10500, 1000, 30));
		assertFalse(inForce(discount, 1000, 1010, 10500, 1000, 30));
		assertFalse(inForce(discount, 1005, 1015, 10500, 1000, 0));
		// Never synced with the server.
		assertFalse(inForce(discount, -5, 5, 0, 0, 30));
	}

	@Test
	public void aNoticeThatIsNoPictureIsNotKept() throws Exception {
		// As on a device, bytes that are no picture decode to no bitmap.
		ShadowBitmapFactory.setAllowInvalidImageData(false);
		GameDriver.serve("src/test/resources/server/broken-notice.properties");
		DiscountManager discount = DiscountManager
				.getInstance(DiscountManager.DiscountType.DST_PURCHASE);
		discount.pic = null;
		mDriver = GameDriver.startToMenu();
		waitForRequests();
		assertTrue(discount.inDiscountTime());
		assertNull(discount.pic);
		assertFalse(discount.loadPicSuccess);
	}

	/** Stores a window as a reply leaves it and reads it as the game does at start. */
	private boolean inForce(DiscountManager pDiscount, long pStart, long pEnd, long pAgeMillis,
			long pServerNow, int pRate) {
		CCPrefs.saveLong(mDriver.activity, "discount__start", pStart);
		CCPrefs.saveLong(mDriver.activity, "discount__end", pEnd);
		CCPrefs.saveLong(mDriver.activity, "discount__local",
				System.currentTimeMillis() - pAgeMillis);
		CCPrefs.saveLong(mDriver.activity, "discount__now", pServerNow);
		CCPrefs.saveInt(mDriver.activity, "discount__rate", pRate);
		pDiscount.updateDiscountRate();
		return pDiscount.inDiscountTime();
	}
}
