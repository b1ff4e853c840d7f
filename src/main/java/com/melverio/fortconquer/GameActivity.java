/*
 * Hosts the game on an AndEngine activity: it builds the engine and camera, shows a logo scene,
 * then on a background thread builds every scene, texture manager, pool and the player, and
 * finally hands control to the start menu on the update thread. Alongside the game loop it wires
 * in-app purchases, a points service, an offer wall and ad banners, and turns their callbacks into
 * coin or crystal grants persisted through CCPrefs. Scenes and shared state sit in static fields
 * that other classes reach through sInstance. sBoughtCoin drives the ad rules: zero or less means
 * banners are shown. onDestroy clears those statics reflectively.
 */
package com.melverio.fortconquer;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.melverio.fortconquer.component.Guide;
import com.melverio.fortconquer.kits.AppInfoHelper;
import com.melverio.fortconquer.kits.DiscountManager;
import com.melverio.fortconquer.kits.DiscountManager.DiscountType;
import com.melverio.fortconquer.kits.GreedPool;
import com.melverio.fortconquer.kits.ObjectPool;
import com.melverio.fortconquer.kits.StatisticsManager;
import com.melverio.fortconquer.layer.ComfirmDlg;
import com.melverio.fortconquer.layer.GameDlg;
import com.melverio.fortconquer.scenes.ArenaScene;
import com.melverio.fortconquer.scenes.CoinStoreScene;
import com.melverio.fortconquer.scenes.GameScene;
import com.melverio.fortconquer.scenes.GameSceneTextureMgr;
import com.melverio.fortconquer.scenes.LogoScene;
import com.melverio.fortconquer.scenes.ShopScene;
import com.melverio.fortconquer.scenes.SmartScene;
import com.melverio.fortconquer.scenes.StartMenuScene;
import com.melverio.fortconquer.scenes.StatusScene;
import com.melverio.fortconquer.scenes.UICommonTextureMgr;
import com.melverio.fortconquer.scenes.UnitEvolveScene;
import com.melverio.fortconquer.scenes.UnitSelectScene;
import com.melverio.fortconquer.scenes.UpgradeScene;
import com.melverio.fortconquer.sounds.SoundPlayer;
import com.melverio.fortconquer.stages.StageData;
import com.melverio.fortconquer.units.BlankCard;
import com.melverio.fortconquer.units.Mineral;
import com.melverio.fortconquer.units.Player;
import com.melverio.fortconquer.units.UnitMotion;
import com.melverio.framework.billing.DataProvider;
import com.melverio.framework.billing.ItemPurchaseListener;
import com.melverio.framework.billing.PurchaseManager;
import com.game.featured.FeaturedHelper;
import com.game.featured.Interstitial;
import com.gamepromote.offerwall.AdData;
import com.gamepromote.offerwall.OfferWall;
import com.gamepromote.offerwall.Reward;
import com.gamepromote.offerwall.RewardCallback;
import com.google.android.gms.ads.AdView;
import com.moreexchange.MoreExchange;
import com.moreexchange.model.Icon;
import com.moreexchange.util.RateUtil;
import com.tapjoy.TapjoyConnect;
import com.tapjoy.TapjoyConnectNotifier;
import com.tapjoy.TapjoyEarnedPointsNotifier;
import com.tapjoy.TapjoyNotifier;
import com.tapjoy.TapjoyViewNotifier;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;

import org.anddev.andengine.engine.Engine;
import org.anddev.andengine.engine.camera.SmoothCamera;
import org.anddev.andengine.engine.options.EngineOptions;
import org.anddev.andengine.engine.options.resolutionpolicy.FillResolutionPolicy;
import org.anddev.andengine.entity.IEntity;
import org.anddev.andengine.entity.scene.Scene;
import org.anddev.andengine.opengl.texture.atlas.ITextureAtlas;
import org.anddev.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlas;

public class GameActivity extends MelverioGameActivity implements RewardCallback{
	protected BitmapTextureAtlas mFontTexture;

	/**
	 * The camera is fixed at 800x480; initializeGame compares the device's aspect ratio against
	 * this 800/480 ratio.
	 */
	public static final int CAMERA_HEIGHT = 480;
	public static final int CAMERA_WIDTH = 800;

	public static final String GA_ID = "YOUR_GA_TRACKING_ID";

	protected SmoothCamera mCamera;
	protected int TextureCount = 0;

	private LogoScene mLogoScene;
	public static StartMenuScene mStartMenuScene;
	public static GameScene mGameScene;
	public static ArenaScene mArenaScene;
	public UnitSelectScene mUnitSelectScene;
	public UnitEvolveScene mUnitEvolveScene;
	public UpgradeScene mUpgradeScene;
	public CoinStoreScene mCoinStoreScene;
	public ShopScene mShopScene;
	public static StatusScene mStatusScene;

	/**
	 * Starts true so the back key is swallowed until initActivity clears it; onPause sets it again
	 * and onResume clears it.
	 */
	private boolean bGameTexturesUnloaded = true;
	/**
	 * Makes the onPause and onResume bodies run only once per real pause/resume cycle.
	 */
	private boolean bActivityPaused = false;

	public static SoundPlayer sSoundPlayer;

	private int _promoteIndex = 1;


	private static final String tapjoyAppID = "YOUR_TAPJOY_APP_ID";
	private static final String tapjoySecretKey = "YOUR_TAPJOY_SECRET_KEY";

	//cached for TapJoy
	private static final String TAPJOY_TOTAL_POINTS_FIELD_NAME = "tapjoy_total_points";
	// Googleplay store items and coin number
	public static final boolean[] mIsCoins = {true, true, true, false, false, false};
	/**
	 * Parallel arrays share one index: mIsCoins picks coins or crystals, mStoreCoins gives the
	 * amount, and mStoreItems and mDiscountItems name the regular and discount SKUs, so
	 * "discount_fortconquer5" and "fortconquer5" both map to index 4, which grants 200 crystals.
	 */
	public static final int[] mStoreCoins = {10000, 40000, 240000, 50, 200, 1200};
	public static final String[] mStoreItems = {"fortconquer1", "fortconquer2", "fortconquer3", "fortconquer4", "fortconquer5", "fortconquer6"};
	public static final String[] mDiscountItems = {"discount_fortconquer1", "discount_fortconquer2", "discount_fortconquer3", "discount_fortconquer4", "discount_fortconquer5", "discount_fortconquer6"};
	/**
	 * Running total of store pack amounts, persisted under "bought_coin"; any positive value hides
	 * banners and lengthens the exchange interval.
	 */
	public static int sBoughtCoin = 0;
	public static int[] sBestScore;
	public static int sTotalCoin = 0;

	public static int sCurrentStage = 1;
	public static int sCurrentWorld = 0;
	public static SmartScene sCurrentScene = null;
	public static int mCurrentScore = 0;

	public static boolean bHasRecord = true;

	public static GameActivity sInstance = null;
	public Player mPlayer;
	public StageData mStageData;

	public void showInterstitial() {
		Interstitial.showInterstitial();
	}

	/** Called when the activity is first created. */
	@SuppressLint("NewApi")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The activity is registered with AppContext first, ahead of super.onCreate and of every
		// later call that reads AppContext.getActivity().
		AppContext.setActivity(this);
		AppInfoHelper.init(this);
		super.onCreate(savedInstanceState);

		// Prefs load before the sound player and the exchange interval below, because the interval
		// choice reads sBoughtCoin.
		loadPrefs();
		sSoundPlayer = new SoundPlayer(this);
		sSoundPlayer.setSoundEnabled(CCPrefs.isSoundEnabled(this));
		sSoundPlayer.setMusicEnabled(CCPrefs.isMusicEnabled(this));
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		sInstance = this;

		//for TapJoy
		{
			// Throwable is caught so that any failure of the points service, Errors included,
			// never aborts onCreate; its connect callbacks route to onConnectSuccess and
			// onConnectFail.
			try{
				Hashtable<String, String> flags = new Hashtable<String, String>();
				flags.put("enable_logging", "true");
				TapjoyConnect.requestTapjoyConnect(this.getApplicationContext(),
						tapjoyAppID, tapjoySecretKey, flags
						, new TapjoyConnectNotifier() {
							public void connectFail() { onConnectFail(); }
							public void connectSuccess() { onConnectSuccess(); }
						});
			} catch (Throwable e){
				e.printStackTrace();
			}
		}


		//for Google Play
		DataProvider.init(this);
		initPurchase();

		MoreExchange.register(getApplicationContext());
		// Non-payers get a 1200 interval and payers 3600; saveBoughtRecord applies the same rule
		// after a purchase.
		if(GameActivity.sBoughtCoin <= 0) {
			MoreExchange.setInterval(1200);
		}
		else {
			MoreExchange.setInterval(3600);
		}

		// Both discount kinds are refreshed at startup; storeBuyCoin later reads the DST_PURCHASE
		// rate.
		DiscountManager.getInstance(DiscountType.DST_FREE).updateDiscountRate();
		DiscountManager.getInstance(DiscountType.DST_PURCHASE).updateDiscountRate();

		Interstitial.init(this, "YOUR_ADMOB_AD_UNIT_ID");
		Interstitial.addAd("mm", "YOUR_MM_APP_ID");
		
		mOfferWallInstance = OfferWall.getInstance(this);
		List<String> userIDList=new ArrayList<String>();
		userIDList.add(CCPrefs.getUserId(this));
		// Offer wall rewards for this user id come back through getRewardFinished.
		mOfferWallInstance.getAd(CCPrefs.getUserId(this));
		UMengHelper.init(this);
	}
	@Override
	public void onStart() {
		super.onStart();

		// Opens a statistics session tagged with the device id and the stage the player has
		// reached.
		StatisticsManager.getInstance().onStart(AppContext.getDeviceId(), "",
				sCurrentStage);
		FeaturedHelper.getInstance().retrieveFeaturedInfo(this, R.drawable.self);
		//for Tap Jion
		updateTapjoyReward();
	}
	@Override
	public Engine onLoadEngine() {
		bActivityPaused = false;

		// Camera covers 0..800 by 0..480, with camera speeds of 1000 and a zoom-change factor of
		// 1.
		mCamera = new SmoothCamera(0, 0, CAMERA_WIDTH, CAMERA_HEIGHT, 1000, 1000, 1);
		// FillResolutionPolicy stretches 800x480 over the whole screen; initializeGame measures
		// that stretch as the scale-Y makeup.
		final EngineOptions engineOptions = new EngineOptions(true, EngineOptions.ScreenOrientation.LANDSCAPE, new FillResolutionPolicy(), this.mCamera);
		engineOptions.setNeedsSound(true);
		engineOptions.setNeedsMusic(true);
		// Touch events run on the update thread, so scene touch handlers never race the game
		// logic.
		engineOptions.getTouchOptions().setRunOnUpdateThread(true);
		engineOptions.getRenderOptions().disableExtensionVertexBufferObjects();
		return new Engine(engineOptions);
	}

	@Override
	public void onLoadResources() {
		// Runs before onLoadScene, which loads the logo textures, starts the animation and returns
		// the logo as the first scene.
		mLogoScene = new LogoScene(this);
		mLogoScene.init();
	}

	@Override
	public Scene onLoadScene() {

		mLogoScene.loadTexture();
		mLogoScene.animate();

		return mLogoScene;
	}

	/**
	 * Adds a full-screen RelativeLayout overlay on top of the render view on the UI thread;
	 * AdController places the banner in it, and adView is kept so onResume can restore it.
	 */
	protected void createAds() {
		runOnUiThread(new Runnable() {		
			@Override
			public void run() {
				adLayout = new RelativeLayout(GameActivity.this);
				ViewGroup.LayoutParams adParams = new ViewGroup.LayoutParams(
						ViewGroup.LayoutParams.FILL_PARENT,
						ViewGroup.LayoutParams.FILL_PARENT);
				GameActivity.this.addContentView(GameActivity.adLayout, adParams);
				AdController.showAdInLayout(GameActivity.this, adLayout);
				adView = AdController.getADview();
			}
		});
	}

	@Override
	public void onLoadComplete() {
	}

	/**
	 * Runs initializeGame on a new thread so this call returns at once while the game's heavy
	 * setup proceeds.
	 */
	public void startInitThread() {
		new Thread(
				new Runnable() {
					@Override
					public void run() {
						initializeGame();
					}
				}).start();
	}

	public SmoothCamera getCamera() {
		return mCamera;
	}

	@Override
	public Engine getEngine() {
		return mEngine;
	}

	protected void initializeGame() {
		DisplayMetrics met = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(met);
		// Long side over short side, divided by 800/480; a 1920x1080 screen gives 1.778/1.667 ≈
		// 1.067, and an 800x480 screen gives 1.0.
		float scaleY = met.widthPixels > met.heightPixels ? (float) met.widthPixels
				/ (float) met.heightPixels
				: (float) met.heightPixels / (float) met.widthPixels;
				scaleY /= CAMERA_WIDTH * 1.0f / CAMERA_HEIGHT;

				AppContext.setScaleYMakeup(scaleY);

				initLocale();
		GameDlg.initTexture();
		ComfirmDlg.initTexture();
		mStartMenuScene = new StartMenuScene(this);
		mUnitSelectScene = new UnitSelectScene(this);
		mUnitEvolveScene = new UnitEvolveScene(this);
		mGameScene = new GameScene(this);
		mCoinStoreScene = new CoinStoreScene(this);
		mUpgradeScene = new UpgradeScene(this);
		mShopScene = new ShopScene(this);
		mStatusScene = new StatusScene(this);
		mArenaScene = new ArenaScene(this);
		// Pools are emptied before BlankCard and Mineral refill them, so a repeat run starts from
		// fresh pools.
		ObjectPool._pools.clear();
		BlankCard.initPool();
		Mineral.initPool();
		Guide.reinit();
		GameSceneTextureMgr.mTexturesAL = null;
		UICommonTextureMgr.init();
		ComfirmDlg.reinit();
		// StageData needs mGameScene, and createPlayer needs both, so these constructions must
		// come first.
		mStageData = new StageData(mGameScene, sCurrentStage);
		initActivity();

		mStartMenuScene.init();

		// The texture manager receives the activity before its init calls run.
		GameSceneTextureMgr.mGameActivity = this;

		GameSceneTextureMgr.initUnitTextures();
		GameSceneTextureMgr.createUnitTextureRegions();
		GameSceneTextureMgr.initTextures();
		GameSceneTextureMgr.initTextureRegions();
		UnitMotion.init(this);
		createPlayer();


		 // Re-read after the scenes are set up; banners are created only for players who have not
		 // bought anything.
		 sBoughtCoin = CCPrefs.getSafeInt(this,
		 "bought_coin");
		 
		 if (sBoughtCoin <= 0) {
			 createAds();
		 }

		// Detaching the logo and setting up the menu change the scene graph, so they are posted to
		// the engine's update thread instead of running on this background thread.
		this.runOnUpdateThread(new Runnable() {
			@Override
			public void run() {
				mLogoScene.detachChildren();
				mLogoScene.unloadResource();

				mStartMenuScene.setupScene();
			}
		});

	}

	/**
	 * Locale.equals also compares the country, so only ko_KR maps to 1 and only in_ID (the Java
	 * language code for Indonesian) maps to 2; plain "ko" or any other locale maps to 0.
	 */
	public void initLocale() {
		Locale curLocale = getResources().getConfiguration().locale;

		if(curLocale.equals(Locale.KOREA)) {
			AppContext.setLocale(1);
		}
		else if (curLocale.equals(new Locale("in", "ID"))) {
			AppContext.setLocale(2);
		}
		else {
			AppContext.setLocale(0);
		}
	}

	public void createPlayer() {
		mPlayer = new Player(mGameScene, mStageData);
		mPlayer.genCards();
	}
	/**
	 * Clearing the flag lets the back key reach scenes; the camera is then centered at 400,240.
	 */
	private void initActivity() {
		bGameTexturesUnloaded = false;
		mCamera.setCenterDirect(CAMERA_WIDTH / 2, CAMERA_HEIGHT / 2);
	}

	private synchronized void loadPrefs() {

		sBoughtCoin = CCPrefs.getSafeInt(this, "bought_coin");
		bHasRecord = CCPrefs.getRecord(this);

		// Stage is the number of levels passed in world 0 plus one, so 4 passed gives stage 5.
		sCurrentStage = (CCPrefs.getLevelPassed(this, 0) + 1);

		Player.loadPrefs();
	}

	/**
	 * On back-key down: the key is swallowed while textures are marked unloaded; otherwise it goes
	 * to the current scene (cast to SmartScene), and if the scene does not consume it the featured
	 * dialog opens. Back returns false only when the engine has no scene; other keys go to super.
	 */
	@Override
	public boolean onKeyDown(final int pKeyCode, final KeyEvent pEvent) {
		boolean result = false;
		if (pKeyCode == KeyEvent.KEYCODE_BACK
				&& pEvent.getAction() == KeyEvent.ACTION_DOWN) {

			if (bGameTexturesUnloaded)
				return true;

			if (mEngine.getScene() != null) {
				result = ((SmartScene) mEngine.getScene()).onKeyDown(pKeyCode, pEvent);

				if (result)
					return true;

				FeaturedHelper.getInstance().showFeaturedDialogAtUIThread(0);
				return true;
			}

		} else {
			return super.onKeyDown(pKeyCode, pEvent);
		}
		return result;
	}

	private static RelativeLayout adLayout = null;
	private static AdView adView = null;
	public static AdData sAdData = null;
	public static Icon sGameIcon = null;
	private static OfferWall mOfferWallInstance;
	/**
	 * Re-checks sBoughtCoin when it runs, so a purchase made between posting and running hides the
	 * banner.
	 */
	public static final Runnable showAdRunnable = new Runnable() {
		@Override
		public void run() {

			if (GameActivity.sBoughtCoin <= 0) {
				AdController.showAD();
			} else {
				AdController.hideAD();
			}
		}
	};

	private static final Runnable hideAdRunnable = new Runnable() {
		@Override
		public void run() {
			AdController.hideAD();
		}
	};
	
	/**
	 * Moves the overlay built by createAds so the banner sits bottom-left, and only for
	 * non-payers.
	 */
	private static final Runnable setAdLBRunnable = new Runnable() {
		@Override
		public void run() {
			if (GameActivity.sBoughtCoin <= 0) {
				adLayout.setGravity(Gravity.BOTTOM | Gravity.LEFT);
			}
		}
	};

	private static final Runnable showMore = new Runnable() {
		@Override
		public void run() {
			// The second argument is true once the player has bought something.
			MoreExchange.showCatalog(AppContext.getActivity(),GameActivity.sBoughtCoin > 0);
		}
	};
	
	private static final Runnable showMoreInterval = new Runnable() {
		@Override
		public void run() {
			AppContext.getActivity().showInterstitial();
		}
	};

	/**
	 * Stops all sounds and plays the button click, then shows the interstitial on the UI thread
	 * through the AppContext activity.
	 */
	public void openMoreGameInterval() {
		sSoundPlayer.stopAllSounds();
		sSoundPlayer.playSound(SoundPlayer.BUTTON);
		
		runOnUiThread(showMoreInterval);
	}

	public void openMoreGameScreen() {
		sSoundPlayer.stopAllSounds();
		sSoundPlayer.playSound(SoundPlayer.BUTTON);
		
		runOnUiThread(showMore);

	}

	public void openRateScreen() {
		sSoundPlayer.stopAllSounds();
		sSoundPlayer.playSound(SoundPlayer.BUTTON);
		// Called directly on the calling thread, unlike the catalog and interstitial, which are
		// posted to the UI thread.
		RateUtil.Rate(this);
	}

	public void setADLeftBottom() {
		this.runOnUiThread(setAdLBRunnable);
	}

	public void CheckAndShowAD() {
		this.runOnUiThread(showAdRunnable);
	}

	public void CheckAndHideAD() {
		this.runOnUiThread(hideAdRunnable);
	}

	/**
	 * Release order: ads, the current scene's textures, the statics of the listed classes, the
	 * sound player, the player, this activity's own fields, the pools, and AppContext last,
	 * because AppContext.unloadTextures is used earlier in the method.
	 */
	@Override
	protected void onDestroy() {
		AdController.destroyAD();

		if (SmartScene.sCurrentTexturesAL != null) {

			for (int i = 0; i < SmartScene.sCurrentTexturesAL.size(); i++) {
				AppContext.unloadTextures(SmartScene.sCurrentTexturesAL.get(i));
			}
		}

		cleanStatic(SmartScene.class);

		cleanStatic(UICommonTextureMgr.class);
		cleanStatic(GameSceneTextureMgr.class);
		cleanStatic(UnitMotion.class);
		cleanStatic(BlankCard.class);

		cleanInstance(sSoundPlayer, true);

		cleanInstance(mPlayer, true);

		cleanInstance(this, true);

		GreedPool.resetAll();

		DiscountManager.clean();
		ObjectPool._pools.clear();
		Guide.clear();

		cleanStatic(AppContext.class);

		super.onDestroy();
	}

	/**
	 * Touches only static, non-final, non-primitive fields declared directly on cls, not inherited
	 * ones. Each value gets a shallow cleanInstance and is then nulled; an exception is printed
	 * and the loop moves on. Primitive statics keep their values.
	 */
	private void cleanStatic(Class<?> cls) {
		if (cls == null) {
			return;
		}

		Field[] fields = cls.getDeclaredFields();
		for (Field field : fields) {
			if (Modifier.isStatic(field.getModifiers())
					&& !Modifier.isFinal(field.getModifiers())) {
				field.setAccessible(true);
				try {
					Class<?> type = field.getType();
					if (!type.isPrimitive()) {
						Object child = field.get(null);
						cleanInstance(child, false);

						field.set(null, null);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Clears every non-final, non-primitive field declared on obj's runtime class, statics
	 * included; superclass fields are left alone. Each child is cleaned non-recursively and then
	 * nulled.
	 */
	private void cleanChildren(Object obj) {
		if (obj == null) {
			return;
		}
		Class<?> cls = obj.getClass();
		Field[] fields = cls.getDeclaredFields();
		for (Field field : fields) {
			if (Modifier.isFinal(field.getModifiers())) {
				continue;
			}
			field.setAccessible(true);
			try {
				Class<?> type = field.getType();
				if (!type.isPrimitive()) {
					Object child = field.get(obj);
					cleanInstance(child, false);

					field.set(obj, null);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Releases obj by type, then walks its fields one level if cleanRecursive is set. Children are
	 * always cleaned with false, so the walk stays shallow, except that a SmartScene with textures
	 * also has its own fields cleared.
	 */
	private void cleanInstance(Object obj, boolean cleanRecursive) {
		if (obj == null) {
			return;
		}

		// Checked before IEntity so that scenes get the full release rather than only detachSelf.
		if (obj instanceof SmartScene) {
			SmartScene scene = (SmartScene) obj;

			scene.detachChildren();
			scene.clearChildScene();
			scene.clearTouchAreas();
			scene.clearUpdateHandlers();
			scene.clearEntityModifiers();

			// Each atlas has its sources cleared and is unloaded through the engine's texture
			// manager; the scene's own fields are cleared only when it holds a texture list.
			if (scene.mTexturesAL != null) {
				for (int i = 0; i < scene.mTexturesAL.size(); i++) {
					scene.mTexturesAL.get(i).clearTextureAtlasSources();
					mEngine.getTextureManager().unloadTexture(
							scene.mTexturesAL.get(i));
				}

				cleanChildren(scene);
			}
		} else if (obj instanceof IEntity) {
			IEntity e = (IEntity) obj;
			e.detachSelf();
		} else if (obj instanceof ITextureAtlas<?>) {
			ITextureAtlas<?> texture = (ITextureAtlas<?>) obj;
			texture.clearTextureAtlasSources();
		} else if (obj instanceof List<?>) {
			List<?> list = (List<?>) obj;

			for (int i = 0; i < list.size(); i++) {
				Object value = list.get(i);
				cleanInstance(value, false);
			}
			// Each element is released first, then the list is emptied.
			list.clear();
		} else if (obj instanceof Object[]) {
			Object[] objs = (Object[]) obj;

			for (int i = 0; i < objs.length; i++) {
				Object value = objs[i];
				cleanInstance(value, false);

				// Array slots are nulled, but the array itself stays referenced.
				objs[i] = null;
			}
		}

		if (cleanRecursive)
			cleanChildren(obj);
	}



	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	protected void onPause() {
		// Sounds stop on every pause; the block below runs only on the first pause of a cycle.
		sSoundPlayer.stopAllSounds();
		if (!bActivityPaused) {
			bActivityPaused = true;

			bGameTexturesUnloaded = true;
			// The game scene is paused only when a stage timeline exists (mTotalTimeSlot above
			// zero).
			if (mGameScene != null && StageData.mTotalTimeSlot > 0) {
				mGameScene.onPause();

			}
		}

		super.onPause();
		
		// umeng analysis:
		UMengHelper.onPause(this);
		//for TapJoy
		try {
			// Wrapped so that a failure in the points service never stops onPause from completing.
			TapjoyConnect.getTapjoyConnectInstance().appPause();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * API 14+ gets low profile; on API 19+ a second call replaces that with the immersive sticky
	 * flags, since setSystemUiVisibility sets the whole flag set rather than adding to it.
	 */
	private void hideSystemUI() {
        // This snippet hides the system bars.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            mRenderSurfaceView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            mRenderSurfaceView.setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                  | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                  | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                  | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                  | View.SYSTEM_UI_FLAG_FULLSCREEN
                  | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }
	}

	    Handler mHandler = new Handler();

	    /**
	     * Same value as the request code passed in initPurchase.
	     */
	    final int RC_PURCHASE = 9956;

    @Override
    protected void onResume() {
        super.onResume();        
        

        // Reapplied on every resume, as the system bars can come back while the activity is away.
        hideSystemUI();
        
        //for TapJoy
        try {
        	TapjoyConnect.getTapjoyConnectInstance().appResume();
        	updateTapjoyReward();
        } catch (Exception e) {
        	e.printStackTrace();
        }
		// Only after a real pause: restores the banner view, lets the back key through again and
		// resets the greed pools.
		if (bActivityPaused) {
			bActivityPaused = false;

			AdController.restoreADview(adView);
			bGameTexturesUnloaded = false;
			GreedPool.resetAll();
		}
		
		UMengHelper.onResume(this);
	}

	//////////////////////////////////////////////////////////////////
	////////////    Purchase For GooglePlay ///////////////////
	//////////////////////////////////////////////////////////////////
	public void requestPurchaseItem(String strSku, String extra) {
		// The result arrives through the ItemPurchaseListener set in initPurchase, which calls
		// storeBuyCoin.
		PurchaseManager.instance().buyItemInMainThread(strSku, extra);
	}

	/**
	 * Regular SKUs are searched first, then discount SKUs, which map to the same index; an unknown
	 * SKU yields -1.
	 */
	private int getIDByItemName(String sku) {
		for (int i = 0; i < mStoreItems.length; i++) {
			if (mStoreItems[i].equals(sku))
				return i;
		}

		for (int i = 0; i < mDiscountItems.length; i++) {
			if (mDiscountItems[i].equals(sku)) {
				return i;
			}
		}

		return -1;
	}

	public void storeBuyCoin(String productId, String extra) {
		int id = getIDByItemName(productId);
		// An unknown SKU is treated as a gift package by the coin store scene, and nothing else
		// here runs.
		if (id < 0) { mCoinStoreScene.buyGiftPackage(productId); return; }
		if (id >= 0) {
			saveBoughtRecord(id);

			int extraPercent = 0;
			long coin = 0;

			// A non-numeric extra is ignored and leaves the bonus at 0.
			if (extra != null && extra.length() > 0) {
				try {
					extraPercent = Integer.parseInt(extra);
				} catch (NumberFormatException e) {
				}
			}
			// During a purchase discount, the larger of the discount rate and the extra percent
			// applies.
			if (DiscountManager.getInstance(DiscountType.DST_PURCHASE).inDiscountTime()) {
				extraPercent = Math.max(
						DiscountManager.getInstance(DiscountType.DST_PURCHASE).getDiscountRate(), extraPercent);
			}

			// Integer math truncates: id 1 with 25% gives 40000 + 1000000/100 = 50000 coins, and
			// id 3 with 15% gives 50 + 750/100 = 57 crystals.
			coin = mStoreCoins[id] + mStoreCoins[id] * extraPercent / 100;

			if (mIsCoins[id])
				Player.changeCoins((int) coin);
			else
				Player.changeCrystals((int) coin);

			if (sSoundPlayer != null)
				sSoundPlayer.playSound(0);

			// umeng analysis:
			UMengHelper.onPurcharse(this, CoinStoreScene.PRICE[id], productId, (int)coin);
			// Hidden on the UI thread because the player now counts as a payer.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					AdController.hideAD();
				}
			});
		}
	}

	/**
	 * Reads the persisted total first so the static field stays in step with prefs, then adds the
	 * pack's base amount, crystal packs included, so any purchase makes the total positive.
	 */
	public void saveBoughtRecord(int id){
		GameActivity.sBoughtCoin = CCPrefs.getSafeInt(this, "bought_coin");
		GameActivity.sBoughtCoin += mStoreCoins[id];
		CCPrefs.setSafeInt(GameActivity.this, "bought_coin", GameActivity.sBoughtCoin);
		// Call More Exchange interval
		if (GameActivity.sBoughtCoin <= 0) {
			MoreExchange.setInterval(1200);
		}
		else {
			MoreExchange.setInterval(3600);
		}
		// End of MoreExchange
	}
	
	// The Google Play's public key in Base64 format
	protected void initPurchase() {
		String base64EncodedPublicKey = "YOUR_BASE64_PUBLIC_KEY";
		// Request code 9956; onActivityResult hands results to PurchaseManager.
		int requestCode = 9956; // user-defined request code

		PurchaseManager.instance().initPurchase(this, base64EncodedPublicKey, requestCode, new ItemPurchaseListener() {

			@Override
			public void buyItemFinished(String productId, String orderId, String extra) {
				storeBuyCoin(productId, extra);
			}
		});
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
			
		// PurchaseManager consumes the results it recognizes; anything else goes to super.
		if (!PurchaseManager.instance().onActivityResult(requestCode, resultCode, data)) {
			super.onActivityResult(requestCode, resultCode, data);
		}
		
	}

	/////////////////////////////////////////////////////
	// For TapJoy
	////////////////////////////////////////////////////
	public void onConnectSuccess() {
		// Notifiers are registered with empty bodies; points are credited only by polling in
		// updateTapjoyReward.
		TapjoyConnect.getTapjoyConnectInstance().setEarnedPointsNotifier(new TapjoyEarnedPointsNotifier(){
			public void earnedTapPoints(int amount){

			}
		});

		TapjoyConnect.getTapjoyConnectInstance().setTapjoyViewNotifier(new TapjoyViewNotifier(){

			public void viewWillOpen(int viewType) {
			}

			public void viewWillClose(int viewType) {
			}

			public void viewDidOpen(int viewType) {
			}

			public void viewDidClose(int viewType) {

			}
		});

	}

	public void onConnectFail() {

	}

	public void addTapjoyReward(int amount){
		// Points from the points service are granted as crystals.
		Player.changeCrystals(amount);
	}

	public void updateTapjoyReward() {
		try {
			TapjoyConnect
			.getTapjoyConnectInstance()
			.getTapPoints(
					new TapjoyNotifier() {

						@Override
						public void getUpdatePoints(String currencyName,
								int pointTotal) {
							// The cache holds the last server total already credited; a negative
							// cached value counts as 0.
							int total = CCPrefs
									.getInt(AppContext.getActivity(),
											TAPJOY_TOTAL_POINTS_FIELD_NAME, 0);
							if (total < 0) {
								total = 0;
							}
							// Only the growth is credited: cached 120 and server 150 grants 30
							// crystals and caches 150. A lower server total grants nothing and
							// keeps the higher cache.
							int newpoints = pointTotal - total;
							if (newpoints > 0) {

								addTapjoyReward(newpoints);
								CCPrefs.saveInt(AppContext.getActivity(),
										TAPJOY_TOTAL_POINTS_FIELD_NAME,
										pointTotal);
							}

						}

						@Override
						public void getUpdatePointsFailed(String error) {

						}
					});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	@Override
	public void getRewardFinished(List<Reward> rewardList) {
		Log.d("fort", "addOfferWall2Reward() entered");
		// Each reward's coin count is added as crystals and logged.
		for (int i = 0; i < rewardList.size(); i++) {
			Reward aReward =rewardList.get(i);
			Log.d("fort", "reward:rewardgame:" + aReward.getRewardGame() + ",reason:"  + aReward.getRewardReason() + ", count:" + aReward.getRewardCoin() + ", userid:" + aReward.getUid());
			Player.changeCrystals(aReward.getRewardCoin());
		}
		
	}


}
