/*
 * Runs one arena fight between the player's chosen cards on the left and a rival's cards received
 * over the network on the right. startBattle lays out the player cards and asks ArenaAgent for a
 * rival. receiveNetworkData or receiveNetworkError hands the answer to the update thread, which
 * then shows either the start button or a retry/cancel panel. Pressing start seats both lineups,
 * drops in the V and S letters, then repeats startNextBattleStep, bothSideBeAttacked, the death
 * checks and scrollCards, one card dying per exchange, until checkWinLose sets STEP_WIN or
 * STEP_LOSE and shows the result dialog. Modifiers are built once in attachEverything and reset
 * before each reuse, and most steps return early unless mCurrentAttackStep and the engine's
 * current scene allow them.
 */
package com.melverio.fortconquer.scenes;

import android.graphics.Color;
import android.view.KeyEvent;

import com.melverio.andplugin.ComposedAnimatedButton;
import com.melverio.andplugin.PlistComposedTextureRegion;
import com.melverio.andplugin.PlistTexture;
import com.melverio.andplugin.PlistTextureRegionFactory;
import com.melverio.andplugin.modifier.DelayCallModifier;
import com.melverio.fortconquer.AppContext;
import com.melverio.fortconquer.GameActivity;
import com.melverio.fortconquer.R;
import com.melverio.fortconquer.component.LoadingCircle;
import com.melverio.fortconquer.kits.ArenaAgent;
import com.melverio.fortconquer.layer.ComfirmDlg;
import com.melverio.fortconquer.layer.GameDlg;
import com.melverio.fortconquer.sounds.SoundPlayer;
import com.melverio.fortconquer.stages.StageDataConstants;
import com.melverio.fortconquer.units.Card;
import com.melverio.fortconquer.units.Player;
import com.melverio.fortconquer.units.Unit;

import java.util.ArrayList;

import org.anddev.andengine.entity.IEntity;
import org.anddev.andengine.entity.modifier.ColorModifier;
import org.anddev.andengine.entity.modifier.DelayModifier;
import org.anddev.andengine.entity.modifier.IEntityModifier;
import org.anddev.andengine.entity.modifier.MoveByModifier;
import org.anddev.andengine.entity.modifier.MoveModifier;
import org.anddev.andengine.entity.modifier.MoveXModifier;
import org.anddev.andengine.entity.modifier.ParallelEntityModifier;
import org.anddev.andengine.entity.modifier.RotationByModifier;
import org.anddev.andengine.entity.modifier.ScaleAtModifier;
import org.anddev.andengine.entity.modifier.ScaleModifier;
import org.anddev.andengine.entity.modifier.SequenceEntityModifier;
import org.anddev.andengine.entity.primitive.Rectangle;
import org.anddev.andengine.entity.scene.background.SpriteBackground;
import org.anddev.andengine.entity.sprite.AnimatedSprite;
import org.anddev.andengine.entity.sprite.BaseSprite;
import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.entity.text.ChangeableText;
import org.anddev.andengine.opengl.font.Font;
import org.anddev.andengine.opengl.texture.TextureOptions;
import org.anddev.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlas;
import org.anddev.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlasTextureRegionFactory;
import org.anddev.andengine.opengl.texture.region.TextureRegion;
import org.anddev.andengine.util.modifier.IModifier;

public class ArenaScene extends ButtonSupportScene{
	
	/**
	 * Values of mCurrentAttackStep, in the order a fight passes through them; WIN and LOSE stay
	 * set until startBattle sets PREPARING again.
	 */
	protected final int STEP_PREPARING = 0;
	protected final int STEP_DATA_RECEIVED = 1;
	protected final int STEP_BATTLE = 2;
	protected final int STEP_WIN = 3;
	protected final int STEP_LOSE = 4;
	
	/**
	 * Static, so the arena atlas and the player-info font are shared by every instance;
	 * initTextures reassigns them.
	 */
	protected static PlistTexture mArenaTexture;
	protected BitmapTextureAtlas mArenaBgTexture;
	
	protected static BitmapTextureAtlas mFontInfoTexture;
	protected static Font mFontPlayerInfo;
	
	protected BitmapTextureAtlas mFontErrorTextureAtlas;
	protected Font mFontError;
	
	protected BitmapTextureAtlas mFontWhiteTextureAtlas;
	protected BitmapTextureAtlas mFontGreenTextureAtlas;
	protected static Font mFontWhite;
	protected static Font mFontGreen;
	
	protected TextureRegion mBgTextureRegion;
	protected TextureRegion mBattleEyeTR;
	protected PlistComposedTextureRegion mBattleStartTR;
	protected TextureRegion mErrorIconTR;
	protected PlistComposedTextureRegion mRetryTR;
	protected PlistComposedTextureRegion mCancelTR;
	
	protected Rectangle sGrayCover;
	protected SpriteBackground mSpriteBackground;
	protected Sprite mFortIconLeftSprite;
	protected Sprite mFortIconRightSprite;
	protected Sprite mBattleEyeSprite;
	protected ComposedAnimatedButton mBattleStartButton;
	
	protected TextureRegion mVTextureRegion;
	protected TextureRegion mSTextureRegion;
	protected ScaleAtModifier mVScaleAtModifier;
	protected ScaleAtModifier mSScaleAtModifier;
	protected Sprite mVSprite;
	protected Sprite mSSprite;
	
	protected Sprite mErrorIconSprite;
	protected ChangeableText mErrorText;
	protected ComposedAnimatedButton mRetryButton;
	protected ComposedAnimatedButton mCancelButton;
	
	protected String mPlayerInfoLeft;
	protected ChangeableText mPlayerText;
	protected String mEnemyInfoRight;
	protected ChangeableText mEnemyText;
	
	protected ArrayList<Card> mPlayerCards;
	protected ArrayList<Card> mEnemyCards;
	/**
	 * Starting layout of the left lineup, indexed [card count - 1][card index] to {x, y};
	 * right-side positions are mirrored from these across the 800 px width. Its six rows allow at
	 * most six cards per side.
	 */
	protected final int[][][] CARD_POS_LEFT = 
		{
			{ {55, 122} },
			{ {75, 34}, {75, 296} },
			{ {162, 34}, {31, 158}, {162, 296} },
			{ {193, 9}, {37, 75}, {37, 252}, {193, 307} },
			{ {236, 10}, {11, 10}, {123, 156}, {236, 302}, {11, 302} },
			{ {236, 10}, {123, 40}, {10, 75}, {10, 252}, {123, 280}, {236, 302} }
		};
	/**
	 * Battle seats by queue position: entry 0 is the front attacker at (126, 147), and later
	 * entries step further left at y 172 or 185.
	 */
	protected final int[][] CARD_SEAT_LEFT = 
		{ {126, 147}, {90, 172}, {73, 185}, {59, 185}, {45, 185}, {31, 185} };
	
	protected float mPlayerTotalHP;
	protected float mEnemyTotalHP;
	protected float mPlayerHP;
	protected float mEnemyHP;
	/**
	 * Set to PREPARING by startBattle, DATA_RECEIVED by handleNetworkData, BATTLE by the start
	 * button and WIN or LOSE by checkWinLose.
	 */
	protected int mCurrentAttackStep = 0;
	protected int mCurrentDragonIndex = 0;
	protected float mCurrentTotalDamage = 0;
	protected int mErrorCode;
	/**
	 * Seating animations indexed [card count - 1][card index], built once by createSeatModifiers
	 * and reset before each use.
	 */
	protected IEntityModifier[][] mLeftSeatModifiers;
	protected IEntityModifier[][] mRightSeatModifiers;
	/**
	 * Index in mPlayerCards or mEnemyCards of the card in that side's front seat;
	 * bothSideBeAttacked and the death checks read them, showVSandStart zeroes them and
	 * scrollCards advances them.
	 */
	protected int mLeftAttackIndex;
	protected int mRightAttackIndex;
	protected IEntityModifier mLeftAttackModifiers;
	protected IEntityModifier mRightAttackModifiers;
	protected IEntityModifier mLeftAttackDelayModifier;
	protected IEntityModifier mLeftDeadModifier;
	protected IEntityModifier mRightDeadModifier;
	protected IEntityModifier mLeftColorModifiers;
	protected IEntityModifier mRightColorModifiers;
	protected IEntityModifier mLeftBeAttackedModifiers;
	protected IEntityModifier mRightBeAttackedModifiers;
	protected BaseSprite mLeftAttackSprite;
	protected BaseSprite mRightAttackSprite;
	protected BaseSprite mLeftExplodeSprite;
	protected BaseSprite mRightExplodeSprite;
	
	protected SmartEntity mAttackEffectLayer;
	protected ArenaCompleteDlg mArenaCompleteDlg;
	
	protected PlistComposedTextureRegion mAttackExplodeTR;
	
	public static boolean bArenaFinished = false;
	
	protected int mEnemyLevel;
	
	public String mEnemyName;
	
	public GameActivity mGameActivity;
	private ChangeableText mLoadingText;
	private LoadingCircle mLoadingCircle;
	
	public ArenaScene(GameActivity activity)
	{
		super(activity);
		mGameActivity = activity;
	}
	
	@Override
	protected void createBGAndSprites() {
		// Offset by -20 and sized 840 wide, so the translucent cover overhangs the 800 px layout
		// by 20 px on the left and right.
		sGrayCover = UICommonTextureMgr.spGrayCoverPool.get();
		sGrayCover.setPosition(-20, -20);
		sGrayCover.setSize(840, 520);
		sGrayCover.setAlpha(0.6f);
		
		mSpriteBackground = new SpriteBackground(new Sprite(0, 0, mBgTextureRegion));
		mFortIconLeftSprite = new Sprite(12, 11, GameSceneTextureMgr.mFortIconLeftTextureRegion);
		mFortIconRightSprite = new Sprite(710, 386, GameSceneTextureMgr.mFortIconRightTextureRegion);
		mFortIconLeftSprite.setScaleY(AppContext.getScaleYMakeup());
		mFortIconRightSprite.setScaleY(AppContext.getScaleYMakeup());
		mBattleEyeSprite = new Sprite(222, 127, mBattleEyeTR);
		// Start-button action. It does nothing until handleNetworkData has attached a nonempty
		// enemy lineup with HP above 0, so an early tap cannot start a fight without a rival.
		Runnable r = new Runnable() {
			
			@Override
			public void run() {
				GameActivity.sSoundPlayer.playSound(SoundPlayer.BUTTON);
				if (mEnemyCards != null && mEnemyCards.size() > 0 && mEnemyHP > 0) {
					mCurrentAttackStep = STEP_BATTLE;
					mBattleStartButton.setVisible(false);
					unregisterTouchArea(mBattleStartButton);
					mBattleEyeSprite.setVisible(false);
					// V and S are attached hidden here and shown by showVSandStart once seating
					// ends.
					attachChild(mVSprite);
					mVSprite.setVisible(false);
					attachChild(mSSprite);
					mSSprite.setVisible(false);
					// Seats both lineups at once; the seat modifier of the larger side's last card
					// then calls showVSandStart.
					getNextCardSeated(true);
					getNextCardSeated(false);
				}
			}
		};
		mBattleStartButton = new ComposedAnimatedButton(350.5f, 194, mBattleStartTR, r);
		mVSprite = new Sprite(328, 186, mVTextureRegion);
		mSSprite = new Sprite(404, 210, mSTextureRegion);
		// Both letters shrink from 3x to 1x in 0.2 s, V about its right edge and S about its left
		// edge, so they close in on the gap between them; only S's listener moves the fight on.
		mVScaleAtModifier = new ScaleAtModifier(0.2f, 3f, 1f, mVSprite.getWidth(), mVSprite.getScaleCenterY());
		mSScaleAtModifier = new ScaleAtModifier(0.2f, 3f, 1f, 0f, mSSprite.getScaleCenterY(), new IEntityModifier.IEntityModifierListener() {
			
			@Override
			public void onModifierStarted(IModifier<IEntity> modifier, IEntity entity) {
			}
			
			@Override
			public void onModifierFinished(IModifier<IEntity> modifier, IEntity entity) {
				// Moving the letters to child index 0 puts them behind the cards and effects
				// before the first exchange.
				setChildIndex(mVSprite, 0);
				setChildIndex(mSSprite, 0);
				startNextBattleStep();
			}
		});
		mErrorIconSprite = new Sprite(377, 120, mErrorIconTR);
		mErrorText = new ChangeableText(310, 180, mFontError, getString(R.string.arena_net_err), 20);
		// Centers the text on x = 400, the middle of the 800 px layout; the x of 310 given to the
		// constructor is replaced.
		float x = 400 - mErrorText.getWidth() / 2;
		mErrorText.setPosition(x, 180);
		// Retry restarts the request through startBattle; cancel shares mUnitSelRunnable with the
		// back key.
		mRetryButton = new ComposedAnimatedButton(416, 225, mRetryTR, mRetryRunnable);
		mCancelButton = new ComposedAnimatedButton(262, 225, mCancelTR, mUnitSelRunnable);
	
		mAttackEffectLayer = new SmartEntity();
		mArenaCompleteDlg = new ArenaCompleteDlg(this);
		mLoadingCircle = new LoadingCircle(360, 180,
				PlistTextureRegionFactory.createFromAsset(mArenaTexture,
						"waiting_point.png"), 40, 16);
		// The loading circle and text stay until handleNetworkData or handleNetworkError detaches
		// them.
		mLoadingCircle.animate(0.1f);
		mLoadingText = new ChangeableText(310, 180, mFontError,
				getString(R.string.arena_loading), 20);
		x = 400 - mLoadingText.getWidth() / 2;
		mLoadingText.setPosition(x, 270);
	}

	@Override
	protected void initTextureRegions() {
		// Uses atlases that initTextures creates; the cancel button graphics come from
		// ComfirmDlg's atlas rather than the arena sheet.
		mBgTextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(mArenaBgTexture, mGameActivity, "gfx/bg/arena_bg.jpg", 0, 0);
		mBattleEyeTR = PlistTextureRegionFactory.createFromAsset(mArenaTexture, "light_eye.png");
		mBattleStartTR = PlistTextureRegionFactory.createComposedFromAsset(mArenaTexture, "btn_attack_up.png", "btn_attack_down.png");
		mErrorIconTR = PlistTextureRegionFactory.createFromAsset(mArenaTexture, "arena_error.png");
		mRetryTR = PlistTextureRegionFactory.createComposedFromAsset(mArenaTexture, "btn_retry_up.png", "btn_retry_down.png");
		mCancelTR = PlistTextureRegionFactory.createComposedFromAsset(ComfirmDlg.tDlg, "btn_cancel_up.png", "btn_cancel_down.png");
		mVTextureRegion = PlistTextureRegionFactory.createFromAsset(mArenaTexture, "font_v.png");
		mSTextureRegion = PlistTextureRegionFactory.createFromAsset(mArenaTexture, "font_s.png");
	}

	@Override
	protected void initTextures() {
		mArenaBgTexture = new BitmapTextureAtlas(1024, 512, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		mFontErrorTextureAtlas = new BitmapTextureAtlas(256, 256, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		mFontWhiteTextureAtlas = new BitmapTextureAtlas(128, 128, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		mFontGreenTextureAtlas = new BitmapTextureAtlas(128, 128, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		
		mFontInfoTexture = new BitmapTextureAtlas(256, 256, TextureOptions.BILINEAR);
		mFontPlayerInfo = new Font(mFontInfoTexture, AppContext.getTypeFace(0,
				false), 22, true, Color.rgb(19, 12, 0));

		mFontError = new Font(mFontErrorTextureAtlas, AppContext
				.getTypeFace(2, true), 36, true, Color.WHITE);
		mFontWhite = new Font(mFontWhiteTextureAtlas, AppContext
				.getTypeFace(2, false), 24, true, Color.WHITE);
		mFontGreen = new Font(mFontGreenTextureAtlas, AppContext
				.getTypeFace(2, false), 20, true, Color.GREEN);
		AppContext.loadTextures(mFontInfoTexture, mFontErrorTextureAtlas, mFontGreenTextureAtlas, mFontWhiteTextureAtlas);
		AppContext.loadFonts(mFontPlayerInfo, mFontError, mFontGreen, mFontWhite);
		// AppContext.getLocale() indexes both arrays, so it must return 0, 1 or 2, and each PNG
		// stays paired with the plist at the same position.
		String[] tempPNG = {"arena.png", "arena_kr.png", "arena_yn.png"};  
		String[] tempPlist = {"arena.plist", "arena_kr.plist", "arena_yn.plist"};  
		
		mArenaTexture = PlistTexture.getPlistTexture(
				mGameActivity.getAssets(),
				"gfx/game_common/", 
				tempPNG[(AppContext.getLocale())], 
				tempPlist[(AppContext.getLocale())], 
				TextureOptions.BILINEAR_PREMULTIPLYALPHA
			);
		
		// Textures this scene needs; onSwitchIn later strips the game background textures from
		// this list.
		mTexturesAL = new ArrayList<>();
		mTexturesAL.add(GameSceneTextureMgr.mMainUITexture);
		mTexturesAL.add(UICommonTextureMgr.tUICommon);
		mTexturesAL.add(GameDlg.tGameDlg);
		mTexturesAL.add(ComfirmDlg.tDlg);
		mTexturesAL.add(mArenaTexture);
		mTexturesAL.add(mArenaBgTexture);
	}

	@Override
	public boolean IsTexturesLoaded() {
		return false;
	}
	
	@Override
	protected void registerHandlers() {
		
	}

	@Override
	protected void registerTouchAreas() {
	}
	
	@Override
	protected void attachEverything() {
		// Seating and attack modifiers are built here once and reused for every battle through
		// reset().
		setBackground(mSpriteBackground);
		createSeatModifiers();
		createAttackModifiers();
	}

	protected void createSeatModifiers() {
		mLeftSeatModifiers = new IEntityModifier[Card.SELECTED_CARD_MAX][];
		mRightSeatModifiers = new IEntityModifier[Card.SELECTED_CARD_MAX][];
		createOneSideSeatModifiers(true, mLeftSeatModifiers);
		createOneSideSeatModifiers(false, mRightSeatModifiers);
	}
	
	/**
	 * Builds one row per possible card count for one side; the right side reuses the left layout
	 * mirrored.
	 */
	protected void createOneSideSeatModifiers(boolean bLeft, IEntityModifier[][] Modifiers) {
		for (int i = 0; i < Card.SELECTED_CARD_MAX; i++) {
			// Row i serves a lineup of i + 1 cards, so it holds exactly i + 1 modifiers, and
			// getNextCardSeated picks row len - 1.
			Modifiers[i] = new IEntityModifier[i + 1];
			for (int j = 0; j <= i; j++) {
				float fromScale = 1;
				float toScale = 1;
				// Matches attachPlayerCards: a lone card starts at full size and any larger lineup
				// at 0.72.
				if (i == 0) {
					fromScale = 1.0f;
				} else {
					fromScale = 0.72f;
				}
				// Front seat full size, second 0.8, the rest 0.7, the same scales scrollCards
				// uses.
				if (j == 0) {
					toScale = 1;
				} else if (j == 1) {
					toScale = 0.8f;
				} else {
					toScale = 0.7f;
				}
				ScaleModifier scaleM = new ScaleModifier(0.25f, fromScale,
						toScale);
				float fromX = CARD_POS_LEFT[i][j][0];
				float fromY = CARD_POS_LEFT[i][j][1];
				// Each card first travels to the front seat's x at its own seat's y, then slides
				// sideways to its seat x. Example, second of two cards on the left: from (75, 296)
				// at 0.72 to (126, 172) at 0.8, then x slides to 90.
				float toX = CARD_SEAT_LEFT[0][0];
				float toY = CARD_SEAT_LEFT[j][1];
				float targetX = CARD_SEAT_LEFT[j][0];
				float fromWidth = 156f * fromScale;
				float toWidth = 156f * toScale;
				if (!bLeft) {
					// mirror the left-side layout onto the right side of the 800px screen
					fromX = 800f - fromX - fromWidth;
					// Mirroring uses each phase's own scaled width. The same card on the right:
					// fromX = 800 - 75 - 112.32 = 612.68, toX = 800 - 126 - 124.8 = 549.2, targetX
					// = 800 - 90 - 124.8 = 585.2.
					toX = 800f - toX - toWidth;
					targetX = 800f - targetX - toWidth;
				}
				MoveModifier moveM = new MoveModifier(0.25f, 
						fromX, 
						toX, 
						fromY, 
						toY);
				IEntityModifier.IEntityModifierListener listen = new IEntityModifier.IEntityModifierListener() {
					
					@Override
					public void onModifierStarted(IModifier<IEntity> modifier,
							IEntity entity) {
						// The listener sits on the final sideways slide. Left seats lie under x
						// 400 and mirrored right seats above it, so the x test tells the sides
						// apart; here it picks out the player's first card for the sound.
						if (entity.getX() < 400f && (mPlayerCards.indexOf(entity) == 0)) {
							GameActivity.sSoundPlayer.playSound(SoundPlayer.EVOLVE);
						}
					}
					
					@Override
					public void onModifierFinished(IModifier<IEntity> modifier,
							IEntity entity) {
						int len = mPlayerCards.size();
						int lenRight = mEnemyCards.size();
						if (entity.getX() < 400f) {
							// A higher j waits longer (0.25 + 0.05 j s) and finishes later, so the
							// last card of the longer lineup, the left one on a tie, calls
							// showVSandStart once all cards are seated. Example: with 3 player
							// cards against 5 enemy cards, enemy card 4 triggers it.
							if ((len >= lenRight) && (len == mPlayerCards.indexOf(entity) + 1)) {
								showVSandStart();
							}
						} else {
							if ((len < lenRight) && (lenRight == mEnemyCards.indexOf(entity) + 1)) {
								showVSandStart();
							}
						}
					}
				};
				ParallelEntityModifier pModifier = new ParallelEntityModifier(scaleM, moveM);
				DelayModifier delayM0 = new DelayModifier(0.25f + 0.05f * j);
				DelayModifier delayM1 = new DelayModifier(0.25f);
				MoveXModifier xModifier = new MoveXModifier(0.25f, toX, targetX, listen);
				// Order: staggered wait, scale and move together for 0.25 s, hold for 0.25 s, then
				// slide to the seat x.
				SequenceEntityModifier seqModifier = new SequenceEntityModifier(delayM0, pModifier, delayM1, xModifier);
				Modifiers[i][j] = seqModifier;
			}
		}
	}
	
	protected void createAttackModifiers() {
		// Red stays at 1 while green and blue rise from 0.3 back to 1 over 0.1 s, a red tint on
		// the hit card's frame that fades out.
		mLeftColorModifiers = new ColorModifier(0.1f, 1f, 1f, 0.3f, 1f, 0.3f, 1f);
		mRightColorModifiers = new ColorModifier(0.1f, 1f, 1f, 0.3f, 1f, 0.3f, 1f);
		createOneSideModifiers(true);
		createOneSideModifiers(false);
	}
	
	protected void createOneSideModifiers(boolean bLeft) {
		//create ATTACK & SCRATCH modifiers
		IEntityModifier.IEntityModifierListener doubleAttackListen = new IEntityModifier.IEntityModifierListener() {

			@Override
			public void onModifierStarted(IModifier<IEntity> modifier,
					IEntity entity) {}

			@Override
			public void onModifierFinished(IModifier<IEntity> modifier,
					IEntity entity) {
				bothSideBeAttacked();
			}
		};
		DelayModifier dModifier = new DelayModifier(0.4f);
		// Carries the attack sprite 236 px across, from a center at 282 to 518 on the left and the
		// reverse on the right, which are each side's starting points in startNextBattleStep.
		MoveByModifier mbModifier = new MoveByModifier(0.25f, bLeft ? 236f : -236f, 0f, new IEntityModifier.IEntityModifierListener() {
			
			@Override
			public void onModifierStarted(IModifier<IEntity> modifier,
					IEntity entity) {
				entity.setVisible(true);
				if (entity instanceof AnimatedSprite) {
					((AnimatedSprite) entity).animate(50, 1);
				}
			}
			
			@Override
			public void onModifierFinished(IModifier<IEntity> modifier,
					IEntity entity) {
				entity.setVisible(false);
			}
		});
		if (bLeft) {
			mLeftAttackModifiers = new SequenceEntityModifier(doubleAttackListen, dModifier, mbModifier);
			// A left attacker without an attack sprite still lands the exchange after the same
			// 0.4s + 0.25s, from the scene.
			mLeftAttackDelayModifier = new DelayModifier(0.65f, doubleAttackListen);
		} else {
			mRightAttackModifiers = new SequenceEntityModifier(dModifier, mbModifier);
		}
		// Hit shake: 10 px one way and back over 0.1 s, leaving the card where it was.
		MoveByModifier bothBeAttackedByModifier = new MoveByModifier(0.05f, 0f, bLeft ? -10f : 10f); 
		MoveByModifier bothBeAttacked2ByModifier = new MoveByModifier(0.05f, 0f, bLeft ? 10f : -10f); 
		if (bLeft) {
			mLeftBeAttackedModifiers = new SequenceEntityModifier(bothBeAttackedByModifier, bothBeAttacked2ByModifier);
		} else {
			mRightBeAttackedModifiers = new SequenceEntityModifier(bothBeAttackedByModifier, bothBeAttacked2ByModifier);
		}
		// A dead card spins two full turns while flying 300 px outward over 0.4 s.
		RotationByModifier rotationM = new RotationByModifier(0.4f, bLeft ? -720f : 720f);
		MoveByModifier moveM = new MoveByModifier(0.4f, bLeft ? -300f : 300f, 0f);
		if (bLeft) {
			mLeftDeadModifier =  new ParallelEntityModifier(rotationM, moveM);
		} else {
			mRightDeadModifier = new ParallelEntityModifier(rotationM, moveM);
		}
	}
	
	/**
	 * Resets the scene for a new fight and asks for a rival; this is also the retry path. The
	 * reply comes back through receiveNetworkData or receiveNetworkError.
	 */
	public void startBattle() {
		swithToScene();
		mCurrentAttackStep = STEP_PREPARING;
		mGameActivity.CheckAndHideAD();
		// Drops the cards, dialog and effects of any earlier fight before the new layout is
		// attached.
		detachChildren();
		mArenaCompleteDlg.clear();
		mBattleEyeSprite.setVisible(true);
		attachChild(mBattleEyeSprite);
		mPlayerCards = mGameActivity.mPlayer.getChosenCards();
		// Restores each player unit to its initial health and returns their sum, which becomes the
		// starting mPlayerHP.
		mPlayerTotalHP = attachPlayerCards(true, mPlayerCards);
		// The cards were attached at index 0, so moving the eye to index 0 afterwards puts it
		// behind them.
		setChildIndex(mBattleEyeSprite, 0);
		mPlayerHP = mPlayerTotalHP;
		mCurrentDragonIndex = 0;
		
		attachChild(mLoadingCircle);
		attachChild(mLoadingText);
		
		mGameActivity.CheckAndHideAD();
		
		ArenaAgent.getInstance().requestBattle();  
	}

	/**
	 * Calls requestBattle(i) for i from 1 to 500, 300 times over, sleeping 500 ms before each
	 * call, so it holds its calling thread for roughly 75,000 s.
	 */
	public void uploadFakeData()
	{
		for (int r = 0; r < 300; r++)
		{
			 for(int i = 1; i <= 500; i++)
			{
		 		try {
					Thread.sleep(500);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
		 		ArenaAgent.getInstance().requestBattle(i); 
			}
		}
	}
	/**
	 * Network callbacks arrive off the update thread; these runnables carry their work onto it.
	 */
	Runnable mNetworkDataRunnable = new Runnable() {

		@Override
		public void run() {
			handleNetworkData();
		}
	};
	Runnable mNetworkErrorRunnable = new Runnable() {

		@Override
		public void run() {
			handleNetworkError();
		}
	};
	/**
	 * Leaves the arena: stops modifiers and music, clears the scene and sets up the status scene.
	 * Used by the cancel button and the back key.
	 */
	Runnable mUnitSelRunnable = new Runnable() {
		
		@Override
		public void run() {
			ArenaScene.this.clearModifiers();
			ArenaScene.this.detachChildren();
			ArenaScene.this.detachNetworkError();
			GameActivity.sSoundPlayer.stopBGMusic();
			GameActivity.mStatusScene.setupScene();
			
		}
	};
	Runnable mRetryRunnable = new Runnable() {
		
		@Override
		public void run() {
			ArenaScene.this.detachNetworkError();
			startBattle();
		}
	};
	/**
	 * Handed to setHPercent together with the new HP in bothSideBeAttacked; each one leads to that
	 * side's death check.
	 */
	Runnable mRightDamageDoneRunnable = new Runnable() {
		
		@Override
		public void run() {
			checkRightCardDead();
		}
	};
	Runnable mLeftDamageDoneRunnable = new Runnable() {
		
		@Override
		public void run() {
			checkLeftCardDead();
		}
	};
	/**
	 * Shows the result dialog and enables its button, without the sound handling that
	 * mShowDlgRunnable adds.
	 */
	Runnable mArenaCompleteRunnable = new Runnable() {
		
		@Override
		public void run() {
			mArenaCompleteDlg.showArenaCompleteDlg();
			attachChild(mArenaCompleteDlg);

			registerTouchArea(mArenaCompleteDlg.sBtnR);
		}
	};
	Runnable mAttachInfoRunnable = new Runnable() {
		
		@Override
		public void run() {
			attachPlayersInfo();
		}
	};
	
	/**
	 * Shows the result dialog, stops the music and all sounds, then plays the pass or fail sound
	 * according to mCurrentAttackStep.
	 */
	Runnable mShowDlgRunnable = new Runnable() {
		
		@Override
		public void run() {
			mArenaCompleteDlg.showArenaCompleteDlg();
			attachChild(mArenaCompleteDlg);
			GameActivity.sSoundPlayer.stopBGMusic();
			GameActivity.sSoundPlayer.stopAllSounds();
			if (ArenaScene.this.mCurrentAttackStep == STEP_WIN) {
				GameActivity.sSoundPlayer.playSound(SoundPlayer.LEVEL_PASS);
			} else {
				GameActivity.sSoundPlayer.playSound(SoundPlayer.LEVEL_FAIL);
			}
		}
	};
	
	/**
	 * Run by the 1.2 s DelayCallModifier from checkWinLose; the dialog itself is built on the
	 * update thread.
	 */
	Runnable mDelayShowRunnable = new Runnable() {

		@Override
		public void run() {
			mGameActivity.runOnUpdateThread(mShowDlgRunnable);
			registerTouchArea(ArenaScene.this.mArenaCompleteDlg.sBtnR);
		}
	};
	
	/**
	 * Posted by showVSandStart, so it may run later; the guards skip it if the fight has already
	 * ended or the scene was left.
	 */
	public void attachPlayersInfo() {
		if (mCurrentAttackStep == STEP_WIN || mCurrentAttackStep == STEP_LOSE) {
			return;
		}
		if (mGameActivity.getEngine().getScene() != ArenaScene.this) {
			return;
		}
		attachChild(mFortIconLeftSprite);
		attachChild(mFortIconRightSprite);
		mPlayerInfoLeft = "Lv." + Player.getPlayerLevel() + "  " + Player.getPlayerName();
		
		mPlayerText = new ChangeableText(95, 22, mFontPlayerInfo, mPlayerInfoLeft, 30);
		attachChild(mPlayerText);
		int level = mEnemyLevel;
		String name = mEnemyName;
		// Enemy names are cut to 12 characters, which keeps "Lv." plus the level, two spaces and
		// the name inside the 30-character text.
		name = name.substring(0, name.length() > 12 ? 12 : name.length());
		mEnemyInfoRight = "Lv." + level + "  " + name;
		mEnemyText = new ChangeableText(650 - name.length() * 12, 430, mFontPlayerInfo, mEnemyInfoRight, 30);
		// Right-aligns the label to end at x = 700; the x given to the constructor is replaced
		// once the width is known.
		mEnemyText.setPosition(700 - mEnemyText.getWidth(), 430);
		attachChild(mEnemyText);
	}
	
	/**
	 * Sums only the health above 0, so the total reaches 0 exactly when no player unit has health
	 * left.
	 */
	protected void updateLeftHealthBar() {
		float health = 0;
		for (int i = 0; i < mPlayerCards.size(); i++) {
			if (mPlayerCards.get(i).getUnit().getHealth() > 0) {
				health += mPlayerCards.get(i).getUnit().getHealth();
			}
		}
		mPlayerHP = health;
	}
	
	protected void updateRightHealthBar() {
		float health = 0;
		for (int i = 0; i < mEnemyCards.size(); i++) {
			if (mEnemyCards.get(i).getUnit().getHealth() > 0) {
				health += mEnemyCards.get(i).getUnit().getHealth();
			}
		}
		mEnemyHP = health;
	}
	
	/**
	 * Stores the rival's level, name and cards, then leaves all scene changes to the update
	 * thread.
	 */
	public void receiveNetworkData(int level, String name, ArrayList<Card> enemyCards)
	{
		mEnemyLevel = level;
		mEnemyName = name;
		mEnemyCards = enemyCards;
		mGameActivity.runOnUpdateThread(mNetworkDataRunnable);
	}
	
	/**
	 * Acts only while STEP_PREPARING on this scene, so a late or repeated delivery is ignored;
	 * arena stamina is charged here, once per rival received.
	 */
	public synchronized void handleNetworkData()
	{
		if (mGameActivity.getEngine().getScene() != ArenaScene.this) {
			return;
		}
		if (mCurrentAttackStep != STEP_PREPARING) {
			return;
		}
		mCurrentAttackStep = STEP_DATA_RECEIVED;
		GameActivity.sSoundPlayer.playSound(SoundPlayer.BUTTON);
		
		ArrayList<Card> enemyCard;
		enemyCard = mEnemyCards;
		Player.payArenaStam();
		GameActivity.sSoundPlayer.playBGMusic();
		mEnemyCards = enemyCard;
		// Enemy units are reset to full health and laid out mirrored on the right; their total
		// becomes mEnemyHP.
		mEnemyTotalHP = attachPlayerCards(false, mEnemyCards);
		mEnemyHP = mEnemyTotalHP;
		
		mLoadingCircle.detachSelf();
		mLoadingText.detachSelf();
		
		setChildIndex(mBattleEyeSprite, 0);
		// Removes the cover an earlier error left, since detachNetworkError keeps it attached.
		detachChild(sGrayCover);
		attachChild(mBattleStartButton);
		registerTouchArea(mBattleStartButton);
		mBattleStartButton.setVisible(true);
		// Attached after all cards, so attack effects draw above them.
		attachChild(mAttackEffectLayer);
	}
	
	public void receiveNetworkError(int code)
	{
		mErrorCode = code;
		mGameActivity.runOnUpdateThread(mNetworkErrorRunnable);
	}
	
	/**
	 * Unlike handleNetworkData, this runs whatever mCurrentAttackStep is.
	 */
	public void handleNetworkError()
	{
		if (mGameActivity.getEngine().getScene() != ArenaScene.this) {
			return;
		}
		mBattleStartButton.setVisible(false);
		unregisterTouchArea(mBattleStartButton);
		GameActivity.sSoundPlayer.playSound(SoundPlayer.BUTTON);
		attachChild(sGrayCover);
		attachChild(mErrorIconSprite);
		
		// Codes above 4 show the network error text; 4 or lower show the no-rival text.
		if (mErrorCode > 4) {
			mErrorText.setText(getString(R.string.arena_net_err));
		} else {
			mErrorText.setText(getString(R.string.arena_no_rival));
		}
		
		attachChild(mErrorText);
		attachChild(mRetryButton);
		attachChild(mCancelButton);
		registerTouchArea(mRetryButton);
		registerTouchArea(mCancelButton);
		
		mLoadingCircle.detachSelf();
		mLoadingText.detachSelf();
	}
	
	/**
	 * Leaves the gray cover attached; handleNetworkData or startBattle's detachChildren removes
	 * it.
	 */
	protected void detachNetworkError() {
		if (mGameActivity.getEngine().getScene() != ArenaScene.this) {
			return;
		}
		detachChild(mErrorIconSprite);
		detachChild(mErrorText);
		detachChild(mRetryButton);
		detachChild(mCancelButton);
		unregisterTouchArea(mRetryButton);
		unregisterTouchArea(mCancelButton);
	}
	/**
	 * With len cards, card i goes to CARD_POS_LEFT[len - 1][i]. A right-side x is 800 - x - width;
	 * e.g. first of two cards: 800 - 75 - 112.32 = 612.68, truncated to 612.
	 */
	protected float attachPlayerCards(boolean bLeft, ArrayList<Card> playerCards) {
		if (mCurrentAttackStep == STEP_WIN || mCurrentAttackStep == STEP_LOSE) {
			return 0;
		}
		if (mGameActivity.getEngine().getScene() != ArenaScene.this) {
			return 0;
		}
		int len = playerCards.size();
		float totalHealth = 0;
		for (int i = 0; i < len; i++) {
			if (playerCards != null) {
				int[] position = CARD_POS_LEFT[len - 1][i];
				float x = position[0];
				Card card = playerCards.get(i);
				float width = 156f;
				card.setIsSmall(false);
				card.updateView();
				if (len == 1 && i == 0) {
					card.setScale(1);
				} else {
					card.setScale(0.72f);
					width = 156f * 0.72f;
				}
				if (!bLeft) {
					x = (int) (800 - x - width);
				}
				card.setPosition(x, position[1]);
				card.showHPBar();
				card.setHPercentDirect(100);
				Unit unit = card.getUnit();
				// Health is restored here, so a card kept from an earlier fight starts full.
				unit.setHealth(unit.getInitHealth());
				totalHealth += unit.getInitHealth();
				// Child index 0 puts each card behind whatever is already attached.
				attachChild(card, 0);
				card.setVisible(true);
				// Each unit's attack effects go onto the shared effect layer, which
				// handleNetworkData attaches to the scene.
				unit.attachAttackEffects(mAttackEffectLayer);
			}
		}
		return totalHealth;
	}
	
	/**
	 * Starts the seating animation of every card on one side from row len - 1, so the side needs
	 * at least one card.
	 */
	protected synchronized void getNextCardSeated(boolean bLeft) {
		if (mCurrentAttackStep == STEP_WIN || mCurrentAttackStep == STEP_LOSE) {
			return;
		}
		if (mGameActivity.getEngine().getScene() != ArenaScene.this) {
			return;
		}
		ArrayList<Card> cards = bLeft ? mPlayerCards : mEnemyCards;
		int len = cards.size();
		IEntityModifier[][] modifiers = bLeft ? mLeftSeatModifiers : mRightSeatModifiers;
		for (int i = 0; i < len; i++) {
			Card card = cards.get(i);
			modifiers[len - 1][i].reset();
			card.registerEntityModifier(modifiers[len - 1][i]);
			if (i == 0 && bLeft) {
				GameActivity.sSoundPlayer.playSound(SoundPlayer.EVOLVE);
			}
		}
	}
	
	/**
	 * Both front indices go back to 0, since seating put card 0 in the front seat on each side.
	 */
	public void showVSandStart() {
		if (mGameActivity.getEngine().getScene() != ArenaScene.this) {
			return;
		}
		mGameActivity.runOnUpdateThread(mAttachInfoRunnable);
		GameActivity.sSoundPlayer.playSound(SoundPlayer.STAGE_START);
		mLeftAttackIndex = 0;
		mRightAttackIndex = 0;
		mVSprite.setVisible(true);
		mVScaleAtModifier.reset();
		mVSprite.registerEntityModifier(mVScaleAtModifier);
		mSSprite.setVisible(true);
		mSScaleAtModifier.reset();
		mSSprite.registerEntityModifier(mSScaleAtModifier);
	}
	
	/**
	 * Runs only for the side whose front card died; the surviving side keeps its seats.
	 */
	protected void scrollCards(boolean bLeft) {
		if (mCurrentAttackStep == STEP_WIN || mCurrentAttackStep == STEP_LOSE) {
			return;
		}
		if (mGameActivity.getEngine().getScene() != ArenaScene.this) {
			return;
		}
		GameActivity.sSoundPlayer.playSound(SoundPlayer.EVOLVE);
		ArrayList<Card> cards = bLeft ? mPlayerCards : mEnemyCards;
		int attackIndex = bLeft ? mLeftAttackIndex : mRightAttackIndex;
		int aliveCount = 0;
		for (int i = 0; i < cards.size(); i++) {
			if (cards.get(i).getUnit().getHealth() > 0) {
				aliveCount++;
			}
		}
		// walk the cards circularly after the current attacker and give each living one the next seat
		int i = 0;
		// Seat i goes to the i-th living card after the current attacker, wrapping past the end,
		// and the first one found becomes the new attacker. Example: five cards, card 1 (attacker)
		// and card 3 dead: card 2 takes seat 0, card 4 seat 1, card 0 seat 2. With no card alive
		// the loop does nothing and checkWinLose ends the fight.
		while (i < aliveCount) {
			int j = attackIndex + 1;
			while (true) {
				j = j % cards.size();
				if (j >= cards.size()) {
					break;
				}
				Card card = cards.get(j);
				if (card.getUnit().getHealth() > 0) {
					float startScale = card.getScaleX();
					float endScale = 0;
					if (i == 0) {
						endScale = 1;
					} else if (i == 1) {
						endScale = 0.8f;
					} else {
						endScale = 0.7f;
					}
					ScaleModifier scaleM = new ScaleModifier(0.2f, startScale, endScale);
					float startX = card.getX();
					float startY = card.getY();
					float endX = CARD_SEAT_LEFT[i][0];
					float endY = CARD_SEAT_LEFT[i][1];
					// Right seats are mirrored using the seat's scaled width, e.g. seat 0: 800 -
					// 126 - 156 = 518.
					float targetX = bLeft ? endX : 800f - endX - 156f * endScale;
					MoveModifier moveM = new MoveModifier(0.2f, startX, targetX, startY, endY);
					IEntityModifier.IEntityModifierListener listen = new IEntityModifier.IEntityModifierListener() {
						
						@Override
						public void onModifierStarted(
								IModifier<IEntity> modifier, IEntity entity) {
							
						}
						
						@Override
						public void onModifierFinished(
								IModifier<IEntity> modifier, IEntity entity) {
							// Only the card that became the attacker moves the fight on when its
							// move ends; the others just settle.
							if (entity.getX() < 400f) {
								if (mPlayerCards.indexOf(entity) == mLeftAttackIndex) {
									startNextBattleStep();
								}
							} else {
								if (mEnemyCards.indexOf(entity) == mRightAttackIndex) {
									startNextBattleStep();
								}
							}
						}
					};
					
					// The listener covers the whole sequence, so it fires after the 0.2 s scale
					// and then the 0.2 s move.
					card.registerEntityModifier(new SequenceEntityModifier(listen, scaleM, moveM));
					
					if (i == 0) {
						if (bLeft) {
							mLeftAttackIndex = j;
						} else {
							mRightAttackIndex = j;
						}
					}
					if (++i == aliveCount) {
						break;
					}
				}
				j++;
			}
		}
	}
	
	/**
	 * Launches one exchange. Each front card's attack sprite flies across, but only the left
	 * side's finish, or a 0.65 s scene delay when the left unit has no attack sprite, calls
	 * bothSideBeAttacked.
	 */
	protected void startNextBattleStep() {
		if (mCurrentAttackStep == STEP_WIN || mCurrentAttackStep == STEP_LOSE) {
			return;
		}
		if (mGameActivity.getEngine().getScene() != ArenaScene.this) {
			return;
		}
		ArrayList<Card> cards = mPlayerCards;
		int len = cards.size();
		int[] POSITION;
		if (mLeftAttackIndex < len) {
			Card card = cards.get(mLeftAttackIndex);
			mLeftAttackSprite = card.getUnit().getAttackSprite();
			// units without an attack sprite skip the attack animation
			if (mLeftAttackSprite != null)
			{
				// Attack sprites are centered at (282, 240); race 17 keeps that x but uses y 250
				// as its top edge.
				POSITION = new int[] { 282, 240 };
				mLeftAttackSprite.setPosition(POSITION[0] - mLeftAttackSprite.getWidth() / 2, POSITION[1] - mLeftAttackSprite.getHeight() / 2);
				if (card.getUnit().mUnitPartHead.mRace == 17) {
					mLeftAttackSprite.setPosition(POSITION[0] - mLeftAttackSprite.getWidth() / 2, 250);
				}
				mLeftAttackModifiers.reset();
				mLeftAttackSprite.registerEntityModifier(mLeftAttackModifiers);
				// Column 7 of the race's UNIT_BASE_PROPS row is used as the sound id.
				GameActivity.sSoundPlayer.playSound((int) StageDataConstants.UNIT_BASE_PROPS[card.getUnit().mUnitPartHead.mRace][7]);
			} else {
				mLeftAttackDelayModifier.reset();
				registerEntityModifier(mLeftAttackDelayModifier);
			}
		}
		
	    cards = mEnemyCards;
		len = cards.size();
		if (mRightAttackIndex < len) {
			Card card = cards.get(mRightAttackIndex);
			mRightAttackSprite = card.getUnit().getAttackSprite();
			if (mRightAttackSprite != null)
			{
				// The right sprite is flipped and centered at the mirrored x, 518, which is where
				// the left one ends its flight.
				mRightAttackSprite.setFlippedHorizontal(true);
				POSITION = new int[] { 800 - 282, 240 };
				mRightAttackSprite.setPosition(POSITION[0] - mRightAttackSprite.getWidth() / 2, POSITION[1] - mRightAttackSprite.getHeight() / 2);
				if (card.getUnit().mUnitPartHead.mRace == 17) {
					mRightAttackSprite.setPosition(POSITION[0] - mRightAttackSprite.getWidth() / 2, 250);
				}
				mRightAttackModifiers.reset();
				mRightAttackSprite.registerEntityModifier(mRightAttackModifiers);

				GameActivity.sSoundPlayer.playSound((int) StageDataConstants.UNIT_BASE_PROPS[card.getUnit().mUnitPartHead.mRace][7]);
			}
		}
	}

	/**
	 * Enemy defeat is tested first, so if both totals are 0 the fight counts as a win.
	 */
	public synchronized void checkWinLose() {
		if (mCurrentAttackStep == STEP_WIN || mCurrentAttackStep == STEP_LOSE) {
			return;
		}
		if (mGameActivity.getEngine().getScene() != ArenaScene.this) {
			return;
		}
		if (mEnemyHP <= 0) {
			mCurrentAttackStep = STEP_WIN;
			// The dialog waits 1.2 s so the last death animation can play; from now on every
			// guarded step returns early.
			registerEntityModifier(new DelayCallModifier(1.2f, mDelayShowRunnable)); 
			return ;
		}
		if (mPlayerHP <= 0) {
			mCurrentAttackStep = STEP_LOSE;
			registerEntityModifier(new DelayCallModifier(1.2f, mDelayShowRunnable));
		}
	}
	
	protected void bothSideBeAttacked() {
		if (mCurrentAttackStep == STEP_WIN || mCurrentAttackStep == STEP_LOSE) {
			return;
		}
		if (mGameActivity.getEngine().getScene() != ArenaScene.this) {
			return;
		}
		Card leftCard = mPlayerCards.get(mLeftAttackIndex);
		Card rightCard = mEnemyCards.get(mRightAttackIndex);
		
		float leftAttack = leftCard.getUnit().getAttack();
		float rightAttack = rightCard.getUnit().getAttack();
		// Camp 2 units hit 1.5 times harder.
		if (leftCard.getUnit().getCamp() == 2) {
			leftAttack *= 1.5f; 
		}
		if (rightCard.getUnit().getCamp() == 2) {
			rightAttack *= 1.5f;
		}
		// Each side's time to die is its health divided by the other side's attack, and both take
		// damage for the shorter time. Example: left 100 HP / 20 attack, right 60 HP / 30 attack:
		// durationLeft = 100 / 30 ≈ 3.33, durationRight = 60 / 20 = 3, so the right card dies and
		// the left takes 30 × 3 = 90, keeping 10.
		float durationLeft = leftCard.getUnit().getHealth() / rightAttack;
		float durationRight = rightCard.getUnit().getHealth() / leftAttack;
		float duration = Math.min(durationLeft, durationRight);
		float leftDamage = rightAttack * duration;
		float rightDamage = leftAttack * duration;
		
		mRightColorModifiers.reset();
		rightCard.getCardFrame().registerEntityModifier(mRightColorModifiers);
		// The card that would fall first is set to exactly 0; on equal times that is the right
		// card, and the left card keeps its health minus the damage.
		if (durationLeft >= durationRight) {
			rightCard.getUnit().setHealth(0);
		} else {
			rightCard.getUnit().setHealth(rightCard.getUnit().getHealth() - rightDamage);
		}
		// The HP bar receives the new percentage along with the runnable that checks this card for
		// death.
		rightCard.setHPercent(rightCard.getUnit().getHealth() / rightCard.getUnit().getInitHealth() * 100, mRightDamageDoneRunnable, 1000);
		mRightBeAttackedModifiers.reset();
		rightCard.registerEntityModifier(mRightBeAttackedModifiers);
		
		mLeftColorModifiers.reset();
		leftCard.getCardFrame().registerEntityModifier(mLeftColorModifiers);
		if (durationLeft < durationRight) {
			leftCard.getUnit().setHealth(0);
		} else {
			leftCard.getUnit().setHealth(leftCard.getUnit().getHealth() - leftDamage);
		}
		leftCard.setHPercent(leftCard.getUnit().getHealth() / leftCard.getUnit().getInitHealth() * 100, mLeftDamageDoneRunnable, 1000);
		mLeftBeAttackedModifiers.reset();
		leftCard.registerEntityModifier(mLeftBeAttackedModifiers);
		
		// Side totals are refreshed here, before the death checks pass them to checkWinLose.
		updateLeftHealthBar();
		updateRightHealthBar();
		if (mLeftAttackSprite != null) {
			mLeftAttackSprite.setVisible(false);
		}
		if (mRightAttackSprite != null) {
			mRightAttackSprite.setVisible(false);
		}
		
		playExplode(leftCard, rightCard);
	}
	
	/**
	 * A dead front card spins away about (78, 116), 78 being half the 156 px card width, and the
	 * next living card is seated. When the front card survived nothing happens here; the other
	 * side's scroll starts the next exchange.
	 */
	public void checkLeftCardDead() {
		Card card = mPlayerCards.get(mLeftAttackIndex);
		if (card.getUnit().getHealth() <= 0) {
			card.setRotationCenter(78f, 116f);
			mLeftDeadModifier.reset();
			card.registerEntityModifier(mLeftDeadModifier);
			scrollCards(true);
			checkWinLose();
		}
	}
	
	public void checkRightCardDead() {
		Card card = mEnemyCards.get(mRightAttackIndex);
		if (card.getUnit().getHealth() <= 0) {
			card.setRotationCenter(78f, 116f);
			mRightDeadModifier.reset();
			card.registerEntityModifier(mRightDeadModifier);
			scrollCards(false);
			checkWinLose();
		}
	}
	

	AnimatedSprite.IAnimationListener mExplodeListener = new AnimatedSprite.IAnimationListener() {
		
		@Override
		public void onAnimationEnd(AnimatedSprite sprite) {
			// Hides the finished explosion and moves it to (900, 500), beyond the 800 px width.
			sprite.setVisible(false);
			// park the sprite off-screen
			sprite.setPosition(900, 500);
		}
	};
	
	/**
	 * Each unit's explode sprite lands on the opponent: the left one centered at x 596 and the
	 * right one, flipped, at x 204; race 1 uses y 250 as the top. One explosion sound plays if
	 * either sprite exists.
	 */
	public void playExplode(Card leftCard, Card rightCard) {
		if (mCurrentAttackStep == STEP_WIN || mCurrentAttackStep == STEP_LOSE) {
			return;
		}
		if (mGameActivity.getEngine().getScene() != ArenaScene.this) {
			return;
		}
		mLeftExplodeSprite = leftCard.getUnit().getExplodeSprite();
		mRightExplodeSprite = rightCard.getUnit().getExplodeSprite();
		boolean attackSound = false;
		if (mLeftExplodeSprite != null) {
			final int[] POSITION = new int[]{596,240};
			mLeftExplodeSprite.setPosition(POSITION[0] - mLeftExplodeSprite.getWidth() / 2, POSITION[1] - mLeftExplodeSprite.getHeight() / 2);
			if (leftCard.getUnit().mUnitPartHead.mRace == 1) {
				mLeftExplodeSprite.setPosition(POSITION[0] - mLeftExplodeSprite.getWidth() / 2, 250);
			}
			mLeftExplodeSprite.setVisible(true);
			if (mLeftExplodeSprite instanceof AnimatedSprite) {
				((AnimatedSprite) mLeftExplodeSprite).animate(83, 1, mExplodeListener);
			}
			attackSound = true;
		}
		if (mRightExplodeSprite != null) {
			mRightExplodeSprite.setFlippedHorizontal(true);
			final int[] POSITION = new int[]{204,240};
			mRightExplodeSprite.setPosition(POSITION[0] - mRightExplodeSprite.getWidth() / 2, POSITION[1] - mRightExplodeSprite.getHeight() / 2);
			if (rightCard.getUnit().mUnitPartHead.mRace == 1) {
				mRightExplodeSprite.setPosition(POSITION[0] - mRightExplodeSprite.getWidth() / 2, 250);
			}
			mRightExplodeSprite.setVisible(true);
			if (mRightExplodeSprite instanceof AnimatedSprite) {
				((AnimatedSprite) mRightExplodeSprite).animate(83, 1, mExplodeListener);
			}
			attackSound = true;
		} 
		if (attackSound) {
			GameActivity.sSoundPlayer.playSound(SoundPlayer.FORT_EXPLODE);
		}
	}

	/**
	 * Hides and stops the attack, explosion and V/S sprites and clears all card modifiers before
	 * the scene is left.
	 */
	protected void clearModifiers() {
		clearModifier(mLeftAttackSprite);
		clearModifier(mRightAttackSprite);
		clearModifier(mLeftExplodeSprite);
		clearModifier(mRightExplodeSprite);
		clearModifier(mVSprite);
		clearModifier(mSSprite);
		clearCardModifiers(mPlayerCards);
		clearCardModifiers(mEnemyCards);
	}
	
	public void clearCardModifiers(ArrayList<Card> cards) {
		if (cards == null || cards.size() == 0) {
			return;
		}
		for (int i = 0, len = cards.size(); i < len; i++) {
			Card card = cards.get(i);
			card.clearEntityModifiers();
			// Rotation is reset because dead cards were spun by the dead modifiers.
			card.setRotation(0);
		}
	}
	/**
	 * Null sprites are skipped, as for a fight in which a unit had no attack or explode sprite.
	 */
	protected void clearModifier(BaseSprite sprite) {
		if (sprite != null) {
			sprite.setVisible(false);
			sprite.clearEntityModifiers();
			if (sprite instanceof AnimatedSprite) {
				((AnimatedSprite) sprite).stopAnimation(0);
			}
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is swallowed during STEP_BATTLE; in any other step it stops the music and leaves
		// for the status scene.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			if (mCurrentAttackStep == STEP_BATTLE) {
				return true;
			}
			GameActivity.sSoundPlayer.stopBGMusic();
			mGameActivity.runOnUpdateThread(mUnitSelRunnable);
			return true;
		} else {
			return false;
		}
	}
	
	@Override
	public boolean onSwitchIn(SmartScene lastScene) {
		// drop the game background textures from this scene's texture list
		for (int i = 0; i < GameSceneTextureMgr.mBgNameStrings.length; i++) {
			for (int j = 0; j < GameSceneTextureMgr.mBgNameExtStrings.length; j++) {
				// mBgTexture holds each name with every extension in turn: index = extension count
				// × i + j, e.g. with 3 extensions, name 1 with extension 2 is index 5.
				int index = GameSceneTextureMgr.mBgNameExtStrings.length * i + j;
				BitmapTextureAtlas texture = GameSceneTextureMgr.mBgTexture[index];
				mTexturesAL.remove(texture);
			}
		}
		return super.onSwitchIn(lastScene);
	}
}
