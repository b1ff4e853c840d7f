/*
 * Models a battlefield unit assembled from a head, chest and limbs part, each carrying its own
 * race. It derives the unit's combat stats from those parts and drives all of their sprites as one
 * animated body. The constructor picks the parts and builds the shared sprite containers; on the
 * game scene it also builds the health bar, radar point, shadow and death sprites, then computes
 * the stats. createModifiers, or a deepCopy of a unit that ran it, must come before dead or
 * showHurtEffect, because those index the move, hurt and die modifier arrays directly.
 * attachToScene layers part sprites into back, main and top containers, and move, attack, stand,
 * celebrate and dead fan out to the parts and switch mState. deepCopy recycles finished dead
 * copies from a pool, and reset returns a recycled unit to its pre-spawn state.
 */
package com.melverio.fortconquer.units;

import android.opengl.GLES10;

import com.melverio.andplugin.ComposedAnimatedSprite;
import com.melverio.andplugin.PlistComposedTextureRegion;
import com.melverio.fortconquer.AppContext;
import com.melverio.fortconquer.GameActivity;
import com.melverio.fortconquer.scenes.GameScene;
import com.melverio.fortconquer.scenes.GameSceneTextureMgr;
import com.melverio.fortconquer.scenes.SmartEntity;
import com.melverio.fortconquer.scenes.SmartSpriteGroup;
import com.melverio.fortconquer.sounds.SoundPlayer;
import com.melverio.fortconquer.stages.StageData;
import com.melverio.fortconquer.stages.StageDataConstants;

import java.util.ArrayList;
import java.util.Arrays;

import org.anddev.andengine.entity.Entity;
import org.anddev.andengine.entity.IEntity;
import org.anddev.andengine.entity.modifier.AlphaModifier;
import org.anddev.andengine.entity.modifier.ColorModifier;
import org.anddev.andengine.entity.modifier.DelayModifier;
import org.anddev.andengine.entity.modifier.IEntityModifier;
import org.anddev.andengine.entity.modifier.MoveByModifier;
import org.anddev.andengine.entity.modifier.ParallelEntityModifier;
import org.anddev.andengine.entity.modifier.ScaleModifier;
import org.anddev.andengine.entity.modifier.SequenceEntityModifier;
import org.anddev.andengine.entity.sprite.AnimatedSprite;
import org.anddev.andengine.entity.sprite.BaseSprite;
import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.opengl.texture.region.TextureRegion;
import org.anddev.andengine.util.MathUtils;
import org.anddev.andengine.util.modifier.IModifier;

/*
 * A unit composed of three parts: head, chest and limbs.
 */
public class Unit extends UnitPart {

	/**
	 * Weight of damage per second in calcValue; the unit value is round(dps * 5 + health * 0.2),
	 * so dps 40 and health 500 give 200 + 100 = 300.
	 */
	public static final float ATTACK_RATIO = 5.0f;
	public static final int DISTANCE_BASE = 25;
	public static final float HEALTH_RATIO = 0.2f;
	/**
	 * Used by getStoneCost: each RSC_BASE of value above VALUE_SUB adds one stone to the base
	 * cost, so a value of 610 adds (610 - 250) / 180 = 2.
	 */
	public static final float RSC_BASE = 180.0f;
	/**
	 * Per-frame time in milliseconds for the tail and wing loops; it is multiplied by the chest
	 * part's mDurationMakeup so faster units flap and swish faster.
	 */
	protected static final int UNIT_ANIMATION_TIME = 80;//ms
	public static final int VALUE_SUB = 250;

	/**
	 * Vertical spawn adjustment, indexed by the limbs race in setPos; with 20 entries, the race
	 * index must stay within 0 to 19.
	 */
	protected int[] sUnitPosOffsetY = { 9, 4, 4, 0, 7, 4, 8, 6, -3, 1, -3, -3,
			1, 0, 4, 4, -15, -15, -15, -15 };//20 races
	/**
	 * Shadow vertical adjustment, indexed by the chest race when createSprites computes mOffsetY.
	 */
	protected int[] sShadowOffsetY = { 1, 0, 0, 2, 2, 0, 1, 0, -4, -4, -5, -7,
			-7, -10, -6, -5, -10, -10, -10, -6 };//20 races

	/**
	 * The last point passed to setSpritePos; it is the scale center of all four containers, the
	 * anchor for attack, blood and death effects, and the only input to hashCode.
	 */
	protected float mChestCenterX = 0f;
	protected float mChestCenterY = 0f;
	/**
	 * mInitX holds the shadow x from the first setPos once mbShadowSaved is set; later setPos
	 * calls put the shadow back at that x.
	 */
	protected boolean mbShadowSaved = false;
	protected float mInitX = -200f;
	/**
	 * Only stored and returned through getSelectedLink and setSelectedLink; nothing else in this
	 * class reads it.
	 */
	protected int mSelectedLink = 0;

	public UnitPartHead mUnitPartHead = null;
	public UnitPartChest mUnitPartChest = null;
	public UnitPartLimbs mUnitPartLimbs = null;

	public Sprite mRadarPointSprite;
	protected Sprite mHealthSprite;
	protected Sprite mHealthBgSprite;
	protected ComposedAnimatedSprite mGhostSprite;
	protected ComposedAnimatedSprite mDieEffectSprite;
	protected ComposedAnimatedSprite mDieBloodSprite;

	/**
	 * The main container shares one texture for all body-part sprites; the effect container goes
	 * on GameScene.mEffectLayer, and the back and top layers sandwich the body between them in
	 * attachToScene.
	 */
	protected Entity mUnitContainer;
	protected Entity mEffectContainer;
	protected Entity mUnitBackLayer;//background, animations that looks behind the unit
	protected Entity mUnitTopLayer;

	/**
	 * Built by createDieModifier and may be null when the camp and race have no frames for that
	 * motion.
	 */
	protected IEntityModifier mGhostModifier;
	protected IEntityModifier mDieEffectModifier;
	protected IEntityModifier mDieBloodModifier;
	protected SequenceEntityModifier mRadarFlashModifier;
	/**
	 * Three entries, one per container in the order main, back, top, as showHurtEffect and dead
	 * index them.
	 */
	protected IEntityModifier[] mHurtModifier;
	/**
	 * Four copies of one walking step, one per container (main, effect, back, top), so every layer
	 * moves by the same amount in lockstep.
	 */
	protected MoveByModifier[] mMoveByModifier;

	protected Lane mLane;

	/**
	 * Set true by setPos; setSpritePos positions the shadow and health bar only while it is true.
	 */
	private boolean bAlive;
	protected boolean bElite;
	/**
	 * Set by attack from column 5 of UNIT_BASE_PROPS for the head race; attackDone deals mDpa1
	 * when it is 0 and mDpa2 otherwise.
	 */
	protected int mCurAttackMod;

	/**
	 * Pool of units built by deepCopy from this unit as a prototype; it stays null until the first
	 * deepCopy call.
	 */
	protected ArrayList<Unit> mCopyList;

	/**
	 * Queued through runOnUpdateThread so the detaching happens on the engine's update thread. The
	 * effect container stays attached, so the ghost, flash and blood sprites on it can keep
	 * playing after death.
	 */
	protected Runnable mUnitDeadRunnable = new Runnable() {

		@Override
		public void run() {
			mRadarPointSprite.detachSelf();
			mUnitContainer.detachSelf();
			mUnitBackLayer.detachSelf();
			mUnitTopLayer.detachSelf();
			mHealthBgSprite.detachSelf();
			mHealthSprite.detachSelf();
		}
	};

	/**
	 * The effect container and radar point are detached only on the game scene, matching
	 * attachToScene, which attaches them only there.
	 */
	protected Runnable mDetachUnitRunnable = new Runnable() {

		@Override
		public void run() {
			mUnitContainer.detachSelf();
			mUnitBackLayer.detachSelf();
			mUnitTopLayer.detachSelf();

			if (GameActivity.sCurrentScene == GameActivity.mGameScene) {
				mEffectContainer.detachSelf();
				mRadarPointSprite.detachSelf();
			}
		}
	};

	/**
	 * Leaves every part, container and sprite null; a unit built this way must set them itself
	 * before any other method is used.
	 */
	public Unit() {
	}

	/**
	 * Builds the three parts from their race indices; rHead also becomes the unit's own race,
	 * mRace.
	 */
	public Unit(int rHead, int rChest, int rLimbs, boolean left) {
		mUnitPartHead = new UnitPartHead(rHead, left);
		mUnitPartChest = new UnitPartChest(rChest, left);
		mUnitPartLimbs = new UnitPartLimbs(rLimbs, left, this);
		// getCamp reads the head, so the head's camp is authoritative; a chest or limbs part from
		// another camp is rebuilt using the head race, which makes all three parts share one camp.
		if (mUnitPartChest.getCamp() != mUnitPartHead.getCamp()) {
			mUnitPartChest = new UnitPartChest(rHead, left);
		}
		if (mUnitPartLimbs.getCamp() != mUnitPartHead.getCamp()) {
			mUnitPartLimbs = new UnitPartLimbs(rHead, left);
		}

		mbLeftSide = left;
		mRace = rHead;

		// shared sprite for all layer, multiply textures
		if (mbLeftSide) {
			// The container texture is picked by side and camp, so each side-and-camp pair draws
			// its parts from its own sheet.
			mUnitContainer = new SmartSpriteGroup(
					GameSceneTextureMgr.mLeftUnitTextures[getCamp()],
					26);
		} else {
			mUnitContainer = new SmartSpriteGroup(
					GameSceneTextureMgr.mEnemyTextures[getCamp()],
					26);
		}

		mEffectContainer = new SmartEntity();
		mUnitBackLayer = new SmartEntity();
		mUnitTopLayer = new SmartEntity();

		// Off the game scene, the health, radar, shadow and death sprites stay null; methods that
		// touch them either check the scene or must only run on it.
		if (GameActivity.sCurrentScene == GameActivity.mGameScene) {
			createSprites();
			setScaleAlive(0.6f);
		}

		// init part's props: cd, health, speed, etc.
		setNewUnitProps(mUnitPartHead, mUnitPartChest, mUnitPartLimbs, false,
				false);
		// Starting in STAND_WALKING means the first move call registers the walking-step
		// modifiers.
		mState = UnitPart.UnitState.UNIT_STAND_WALKING;
	}

	/**
	 * Loads sprites by race and texture slot from GameSceneTextureMgr and parks them at -200, off
	 * screen, until setPos places the unit. The same slot numbers 19, 20 and 21 serve as motion
	 * ids in createDieModifiers.
	 */
	protected void createSprites() {
		TextureRegion textureRegion = (TextureRegion) GameSceneTextureMgr
				.getUnitTextureRegion(mRace, 34, mbLeftSide);
		mHealthSprite = new Sprite(-200, -200, textureRegion);
		mHealthSprite.setScale(1.6f);

		textureRegion = (TextureRegion) GameSceneTextureMgr
				.getUnitTextureRegion(mRace, 35, mbLeftSide);
		mHealthBgSprite = new Sprite(-200, -200, textureRegion);
		mHealthBgSprite.setScale(1.6f);

		// radar texture and modifier
		textureRegion = (TextureRegion) GameSceneTextureMgr
				.getUnitTextureRegion(mRace, 36, mbLeftSide);
		mRadarPointSprite = new Sprite(-200f, -200f, textureRegion);
		// The radar flash grows from scale 1 to 1.5 and back, 0.5 s each way; flashRadarPoint
		// restarts it only when the scale is back at 1.
		ScaleModifier scaleUp = new ScaleModifier(0.5f, 1f, 1.5f);
		ScaleModifier scaleDown = new ScaleModifier(0.5f, 1.5f, 1f);
		mRadarFlashModifier = new SequenceEntityModifier(scaleUp, scaleDown);

		// unit kill effect
		PlistComposedTextureRegion regions = (PlistComposedTextureRegion) GameSceneTextureMgr
				.getUnitTextureRegion(mRace, 19, mbLeftSide);
		mGhostSprite = new ComposedAnimatedSprite(-200f, -200f, regions);
		regions = (PlistComposedTextureRegion) GameSceneTextureMgr
				.getUnitTextureRegion(mRace, 20, mbLeftSide);
		mDieEffectSprite = new ComposedAnimatedSprite(-200f, -200f, regions);
		regions = (PlistComposedTextureRegion) GameSceneTextureMgr
				.getUnitTextureRegion(mRace, 21, mbLeftSide);
		mDieBloodSprite = new ComposedAnimatedSprite(-200f, -200f, regions);
		// Alpha blending lets the AlphaModifier fade-in in createDieModifier show on these
		// sprites.
		mGhostSprite.setBlendFunction(GLES10.GL_SRC_ALPHA,
				GLES10.GL_ONE_MINUS_SRC_ALPHA);
		mDieEffectSprite.setBlendFunction(GLES10.GL_SRC_ALPHA,
				GLES10.GL_ONE_MINUS_SRC_ALPHA);
		mDieBloodSprite.setBlendFunction(GLES10.GL_SRC_ALPHA,
				GLES10.GL_ONE_MINUS_SRC_ALPHA);

		// load shadow
		regions = (PlistComposedTextureRegion) GameSceneTextureMgr
				.getUnitTextureRegion(mRace, 14, mbLeftSide);
		mBaseSprite = new ComposedAnimatedSprite(-200, -200, regions);
		// Camp 0 shrinks the whole shadow, while camps 1 and 2 only widen it.
		if (getCamp() == 0)
		{
			mBaseSprite.setScale(0.7f);
		} else if (getCamp() == 1) {
			mBaseSprite.setScaleX(1.1f);
		} else if (getCamp() == 2) {
			mBaseSprite.setScaleX(1.3f);
		}

		UnitPartChest chest = mUnitPartChest;
		BaseSprite chestSprite = chest.mChest.mBaseSprite;
		BaseSprite footSprite = mUnitPartLimbs.mLBFoot.mBaseSprite;

		// Centers the shadow under the chest's scaled width, nudged 1 px toward the unit's own
		// side; a chest 60 wide and a shadow 40 wide give 30 - 20 + 1 = 11 on the left side.
		mOffsetX = chestSprite.getWidthScaled() / 2 - mBaseSprite.getWidth()
				/ 2 + (mbLeftSide ? 1 : -1);
		// Places the shadow relative to the back foot's bottom edge measured from the chest top,
		// raised by 80 and shifted by the chest race's entry; setSpritePos adds this offset to the
		// chest position.
		mOffsetY = (footSprite.getY() + footSprite.getHeightScaled()) //
				- chestSprite.getY() - 80 + sShadowOffsetY[chest.mRace];

		// Camp 2 gets an extra shift back toward its own side and 40 px lower.
		if (getCamp() == 2) {
			mOffsetX += (mbLeftSide ? -25 : 25);
			mOffsetY += 40;
		}
	}

	/**
	 * Order matters: the parts' modifiers and the move step use mSpeed and mDurationMakeup, so the
	 * stats must already be set. The animation gap comes from column 6 of UNIT_BASE_PROPS for the
	 * head race.
	 */
	protected void createModifiers() {
		// create move modifier used in walking state:
		createMoveModifier();

		// create die modifier: sprite(ghost, die, blood)
		createDieModifiers();

		// create attacked modifier for body parts
		createHurtModifier();

		// create modifier for parts
		float animationGap = StageDataConstants.UNIT_BASE_PROPS[mUnitPartHead.mRace][6];
		mUnitPartHead.createModifiers(mSpeed, false, animationGap);
		mUnitPartChest.createModifiers(mSpeed, false, animationGap);
		mUnitPartLimbs.createModifiers(mSpeed, false, animationGap);
	}

	/**
	 * Each entry runs a 0.4 s tint, with red held at 1 and green and blue rising from 0.3 to 1, in
	 * parallel with a shake. The shake steps 3 px back and forward twice, 0.04 s per step, so the
	 * net move is zero.
	 */
	protected void createHurtModifier() {
		mHurtModifier = new IEntityModifier[3];
		for (int i = 0; i < 3; i++) {
			mHurtModifier[i] = new ColorModifier(0.4f, 1f, 1f, 0.3f, 1f, 0.3f,
					1f);
			MoveByModifier moveBack = new MoveByModifier(0.04f,
					(mbLeftSide ? -3f : 3f), 0f);
			MoveByModifier moveForward = new MoveByModifier(0.04f, (mbLeftSide ? 3f
					: -3f), 0f);
			// Deep copies are used because each modifier instance keeps its own elapsed time and
			// cannot stand twice in one sequence.
			SequenceEntityModifier shake = new SequenceEntityModifier(moveBack, moveForward,
					moveBack.deepCopy(), moveForward.deepCopy());

			mHurtModifier[i] = new ParallelEntityModifier(mHurtModifier[i], shake);
		}
	}

	protected void createDieModifiers() {
		// ghost, die flash and blood effects
		mGhostModifier = createDieModifier(19, 5);
		// The second argument is the start delay in frames: 5 for the ghost, 1 for the flash and
		// 13 for the blood, so the three effects start staggered.
		mDieEffectModifier = createDieModifier(20, 1);
		mDieBloodModifier = createDieModifier(21, 13);

	}

	/**
	 * One walking step spans 23 frames scaled by mDurationMakeup and moves UNIT_STEP_LEN toward
	 * the opposing side; camp 2 steps are scaled by SPEED_MAKEUP_DRAGON. move re-registers the
	 * step each walk cycle.
	 */
	protected void createMoveModifier() {
		float destX = 0f;
		float destY = 0f;// move horizontally
		if (mbLeftSide) {
			destX = StageDataConstants.UNIT_STEP_LEN;
		} else {
			destX = -StageDataConstants.UNIT_STEP_LEN;
		}
		if (getCamp() == 2) {
			destX = destX * StageDataConstants.SPEED_MAKEUP_DRAGON;
		}

		// Recomputed here because deepCopy calls this on a copy whose speed was just overwritten.
		mDurationMakeup = getDurationMakeup();

		mMoveByModifier = new MoveByModifier[4];
		mMoveByModifier[0] = new MoveByModifier(mDurationMakeup * (23f / UnitMotion.FRAME_RATE), destX, destY) {

			@Override
			protected void onChangeValues(float secondsElapsed, IEntity pEntity,
					float pValueChange, float pPercentageDone) {
				// Refreshes the radar point on every tick of this step, so the minimap tracks the
				// unit during the move.
				super.onChangeValues(secondsElapsed, pEntity, pValueChange,
						pPercentageDone);
				updateRadarPosition();
			}
		};

		mMoveByModifier[1] = mMoveByModifier[0].deepCopy();
		mMoveByModifier[2] = mMoveByModifier[0].deepCopy();
		mMoveByModifier[3] = mMoveByModifier[0].deepCopy();
	}

	/**
	 * Builds the frames for this camp and the race's offset within the camp, at time scale 1, and
	 * returns null when there are none. The sequence is the start delay first, then the motion
	 * frames; the outer listener hides the sprite and rewinds it to frame 0 once all have played.
	 */
	protected IEntityModifier createDieModifier(final int motionID,
			int lenAddup) {

		IEntityModifier[][] modifiers = UnitMotion.initCampModifiersWithSpeed(
				getCamp(), mRace - UnitConstants.CAMP_RACE_START[getCamp()], motionID, 1f, false);// time scale:1
		if (modifiers[0] == null || modifiers[0].length <= 0) {
			return null;
		}

		// The delay's start sets full alpha; its end makes the sprite visible and, for multi-frame
		// sprites, starts a 125 ms-per-frame loop.
		final DelayModifier delay = new DelayModifier(lenAddup / UnitMotion.FRAME_RATE,
				new IEntityModifier.IEntityModifierListener() {

					@Override
					public void onModifierStarted(
							IModifier<IEntity> pModifier, IEntity pItem) {
						pItem.setAlpha(1f);
					}

					@Override
					public void onModifierFinished(
							IModifier<IEntity> pModifier, IEntity pItem) {
						pItem.setVisible(true);
						ComposedAnimatedSprite sprite = (ComposedAnimatedSprite) pItem;
						if (sprite.getFrameCount() > 1) {
							sprite.animate(125L);
						}
					}
				});

		// The ghost (delay 5) fades over 5 frames from alpha 0.15, and the blood (delay 13) over 2
		// frames from 0.3, both up to 0.6. The flash (delay 1) never uses the fade, because only
		// delays of 5 or more wrap the first frame with it.
		int fadeFrames = 1;
		if (lenAddup == 5) {
			fadeFrames = 5;
		} else if (lenAddup == 1) {
			fadeFrames = 1;
		} else {
			fadeFrames = 2;
		}
		float fadeDuration = fadeFrames / UnitMotion.FRAME_RATE;
		float fromAlpha = 0.3f;
		if (lenAddup == 5) {
			fromAlpha = 0.15f;
		}
		AlphaModifier alpha = new AlphaModifier(fadeDuration, fromAlpha, 0.6f);

		// The array is one slot longer than the motion list, because the delay takes index 0.
		IEntityModifier[] sequenceModifiers = new IEntityModifier[modifiers[0].length + 1];
		sequenceModifiers[0] = delay;
		for (int i = 0; i < modifiers[0].length; i++) {
			if (i == 0 && lenAddup >= 5) {
				sequenceModifiers[i + 1] = new ParallelEntityModifier(alpha, modifiers[0][i]);
			} else {
				sequenceModifiers[i + 1] = modifiers[0][i];
			}

		}

		return new SequenceEntityModifier(

		new IEntityModifier.IEntityModifierListener() {

			@Override
			public void onModifierStarted(IModifier<IEntity> pModifier,
					IEntity pItem) {
			}

			@Override
			public void onModifierFinished(IModifier<IEntity> pModifier,
					IEntity pItem) {
				pItem.setVisible(false);
				ComposedAnimatedSprite sprite = (ComposedAnimatedSprite) pItem;
				if (sprite.getFrameCount() > 1) {
					((AnimatedSprite) pItem).stopAnimation(0);// first frame
				}
			}
		}, sequenceModifiers);

	}

	protected void setNewUnitProps(UnitPart head, UnitPart chest,
			UnitPart limbs, boolean bFixedMulticators, boolean bOffensive) {
		// Attack range comes from the head part alone.
		mAttackDistance = head.mAttackDistance;

		// Speed is head/limbs + limbs + chest/limbs. Head 2, limbs 4 and chest 8 give 0.5 + 4 + 2
		// = 6.5, then an integer from -1 to 1 is added unless multipliers are fixed, and the
		// result is capped at MAX_SPEED.
		mSpeed = head.mSpeed / limbs.mSpeed + limbs.mSpeed + chest.mSpeed
				/ limbs.mSpeed;
		if (!bFixedMulticators) {
			mSpeed += MathUtils.random(-1, 1);// fine tuning speed.
		}
		if (mSpeed > StageDataConstants.MAX_SPEED) {
			mSpeed = StageDataConstants.MAX_SPEED;
		}

		// Must follow the speed change, since both damage-per-attack values below depend on it.
		mDurationMakeup = getDurationMakeup();

		// health and dps
		mHealth = getNewValue(head.mHealth, chest.mHealth, limbs.mHealth,
				head.mRace, chest.mRace, limbs.mRace, bFixedMulticators,
				bOffensive, 0);
		// Health and dps each take the strongest part's value, plus a bonus when multipliers are
		// fixed; the random jitter here applies in both modes. mInitHealth is the reference for
		// the health bar's width.
		mHealth += MathUtils.random(-20, 20);
		mInitHealth = mHealth;

		mDps = getNewValue(head.mDps, chest.mDps, limbs.mDps, head.mRace,
				chest.mRace, limbs.mRace, bFixedMulticators, bOffensive,
				1);
		mDps += MathUtils.random(-1, 2);

		// Damage per attack equals dps times the attack animation's length in seconds: the camp's
		// attack frame count plus the head race's gap, scaled by mDurationMakeup and divided by
		// FRAME_RATE. With 20 attack frames, a gap of 4 and a makeup of 1, it is dps times the
		// duration of 24 frames.
		mDpa1 = mDps * mDurationMakeup
				* (UnitMotion.ATTACK_RATE_LEN_1[getCamp()] + StageDataConstants.UNIT_BASE_PROPS[head.mRace][6])
				/ UnitMotion.FRAME_RATE;
		mDpa2 = mDps * mDurationMakeup
				* (UnitMotion.ATTACK_RATE_LEN_2[getCamp()] + StageDataConstants.UNIT_BASE_PROPS[head.mRace][6])
				/ UnitMotion.FRAME_RATE;

		// cd
		mCoolDown = StageDataConstants.COOL_DOWN_BASE;
		// Camp 2 uses its own cooldown; past stage 60 it also gains 5% dps and health, and
		// mInitHealth is resynced so the bar starts full.
		if (getCamp() == 2)
		{
			mCoolDown = StageDataConstants.COOL_DOWN_DRAGON;
			if (GameActivity.sCurrentStage > 60) {
				mDps *= 1.05f;
				mHealth *= 1.05f;
				mInitHealth = mHealth;
			}
		}

		// Quality is derived only for fixed multipliers, from how far the unit's level sits above
		// or below the standard card level.
		if (bFixedMulticators) {
			setQuality(Card
					.getQualifyViaLevelDelta(calcLevelFromAttr()
							- Card.getCardStandardLevel()));
		}
	}

	/**
	 * Keeps the largest of the three values and remaps the race arguments so that rHead and rChest
	 * name the two other parts. If the head is strictly largest, they become the chest and limbs
	 * races; if the chest wins, they become head and limbs; otherwise head and chest. Ties fall to
	 * the later branches, which return the same value.
	 */
	protected float getNewValue(float value, float chestValue, float limbsValue,//
			int rHead, int rChest, int rLimbs, //
			boolean bFixedMulticators, boolean bOffensive, int field) {
		// keep the highest value, the races of the other two parts are used below
		if (value > chestValue && value > limbsValue) {
			rHead = rChest;
			rChest = rLimbs;
		} else if (chestValue > limbsValue) {
			value = chestValue;
			rChest = rLimbs;
		} else {
			value = limbsValue;
		}

		// Without fixed multipliers, only the strongest part's value is used and the races are
		// ignored.
		if (!bFixedMulticators) {
			return value;
		}

		// Scale factor for the current stage, applied to both bonus factors below.
		float fixedScale = StageDataConstants
				.getCureentIncrSpeed(GameActivity.sCurrentStage);

		// add random fluctuation 1.0-4.0
		float random0 = 0f;
		// Offensive units always take the top factor of 4; others draw each factor as a random
		// float from 1 to 4.
		float random1 = 0f;
		if (bOffensive) {// fixed value
			random0 = fixedScale * 4f;
			random1 = fixedScale * 4f;
		} else {
			random0 = fixedScale * MathUtils.random(1f, 4f);
			random1 = fixedScale * MathUtils.random(1f, 4f);
		}

		// Bonus = base prop of each remaining race × a factor in [fixedScale, 4 × fixedScale]. For
		// example max 100, bases 20 and 30, scale 1 and bOffensive set give 100 + 80 + 120 = 300.
		float bonus = StageDataConstants.UNIT_BASE_PROPS[rHead][field] * random0
				+ StageDataConstants.UNIT_BASE_PROPS[rChest][field] * random1;

		// The remapped races feed the bonus so the two weaker parts add to the strongest part's
		// value.
		return value + bonus;
	}

	/**
	 * Sets stats directly, without part formulas or random jitter, then recomputes mDurationMakeup
	 * and both damage-per-attack values from the head race. Cooldown and quality are left
	 * unchanged.
	 */
	public void setKeyValues(float health, float dps, float speed) {
		mHealth = health;
		mInitHealth = mHealth;
		mSpeed = speed;
		if (mSpeed > StageDataConstants.MAX_SPEED) {
			mSpeed = StageDataConstants.MAX_SPEED;
		}

		mDurationMakeup = getDurationMakeup();
		mDps = dps;
		mDpa1 = mDps * mDurationMakeup
				* (UnitMotion.ATTACK_RATE_LEN_1[getCamp()] + StageDataConstants.UNIT_BASE_PROPS[mUnitPartHead.mRace][6])
				/ UnitMotion.FRAME_RATE;
		mDpa2 = mDps * mDurationMakeup
				* (UnitMotion.ATTACK_RATE_LEN_2[getCamp()] + StageDataConstants.UNIT_BASE_PROPS[mUnitPartHead.mRace][6])
				/ UnitMotion.FRAME_RATE;
	}

	/**
	 * Reuses a pooled copy when one is dead and its death effects are done or never started;
	 * otherwise it builds a new unit. The stats are copied over, replacing the constructor's
	 * random rolls, so the copy matches this prototype exactly.
	 */
	public Unit deepCopy() {
		if (mCopyList == null) {
			mCopyList = new ArrayList<Unit>();
		} else {
			int size = mCopyList.size();
			for (int i = 0; i < size; i++) {
				Unit unit = mCopyList.get(i);
				// Only the blood effect is checked, because it has the longest start delay of the
				// three death effects.
				if (unit.mState == UnitPart.UnitState.UNIT_DEAD
						&& (unit.mDieBloodModifier.isFinished() || unit.mDieBloodModifier
								.getSecondsElapsed() <= 0)) {
					unit.reset();
					return unit;
				}
			}
		}

		Unit unit = new Unit(mUnitPartHead.mRace, mUnitPartChest.mRace,
				mUnitPartLimbs.mRace, mbLeftSide);
		unit.mAttackDistance = mAttackDistance;
		unit.mSpeed = mSpeed;
		unit.mDurationMakeup = getDurationMakeup();
		unit.mHealth = mHealth;
		unit.mInitHealth = mInitHealth;
		unit.mDps = mDps;
		unit.mDpa1 = mDpa1;
		unit.mDpa2 = mDpa2;
		unit.mCoolDown = mCoolDown;
		unit.setQuality(getQuality());
		unit.bElite = bElite;

		// common set
		unit.mUnitPartHead.setSpeed(mSpeed);
		unit.mUnitPartChest.setSpeed(mSpeed);
		unit.mUnitPartLimbs.setSpeed(mSpeed);
		unit.mUnitPartHead.deepCopy(mUnitPartHead);
		unit.mUnitPartChest.deepCopy(mUnitPartChest);
		unit.mUnitPartLimbs.deepCopy(mUnitPartLimbs);

		// reset duration for MoveByModifier
		if (mMoveByModifier != null) {
			// Rebuilt rather than copied, so the step duration follows the copied speed.
			unit.createMoveModifier();
		}

		if (mHurtModifier != null) {
			unit.mHurtModifier = new IEntityModifier[mHurtModifier.length];
			for (int i = 0; i < mHurtModifier.length; i++) {
				unit.mHurtModifier[i] = mHurtModifier[i].deepCopy();
			}
		}
		// Built fresh for the copy, even when this prototype has none.
		unit.createDieModifiers();

		if (mCopyList != null) {
			mCopyList.add(unit);
		}
		return unit;
	}

	/**
	 * Places the unit on the grid and marks it alive; columns are 10 px apart. For camp 1 on the
	 * right side, column 5 gives x = 50 + 100 + 80 = 230. Each camp and side has its own shift.
	 */
	public void setPos(int col, int lane, Lane host) {
		mState = UnitState.UNIT_STAND_WALKING;
		mPosCol = col;
		mPosLane = lane;
		mLane = host;
		this.setAlive(true);

		// Lanes are 58 px apart with a 100 px top margin; the back foot's height and offset are
		// subtracted so the feet rest on the lane line, then the limbs race adjustment is added.
		float offsetY = 58 * (mPosLane + 1)
				+ 100
				- mUnitPartLimbs.mRBFoot.mBaseSprite.getHeight()
				- mUnitPartLimbs.mRBFoot.mOffsetY
				+ sUnitPosOffsetY[mUnitPartLimbs.mRace];

		if (getCamp() == 0 && mbLeftSide) {
			setSpritePos(mPosCol * 10f + 100f - 20f,
					offsetY);
		} else if (getCamp() == 0 && !mbLeftSide) {
			setSpritePos(mPosCol * 10f + 100f + 40f,
					offsetY);
		} else if (getCamp() == 1 && mbLeftSide) {
			setSpritePos(mPosCol * 10f + 100f - 40f,
					offsetY);
		} else if (getCamp() == 1 && !mbLeftSide) {
			setSpritePos(mPosCol * 10f + 100f + 80f,
					offsetY);
		} else if (getCamp() == 2 && mbLeftSide) {
			setSpritePos(mPosCol * 10f + 100f - 80f,
					offsetY);
		} else if (getCamp() == 2 && !mbLeftSide) {
			setSpritePos(mPosCol * 10f + 100f + 80f,
					offsetY);
		}

		// Only the first call records the shadow's x; later calls restore that x and keep the new
		// y.
		if (mbShadowSaved) {
			mBaseSprite.setPosition(mInitX, mBaseSprite.getY());
		} else {
			mInitX = mBaseSprite.getX();
			mbShadowSaved = true;
		}
	}

	/**
	 * Setting the scale center to this point makes setScale shrink the containers around the
	 * chest. The shadow and health bar move only on the game scene while the unit is alive, since
	 * only then do those sprites exist and matter.
	 */
	@Override
	public void setSpritePos(float x, float y) {
		mChestCenterX = x;
		mChestCenterY = y;

		mUnitContainer.setScaleCenter(x, y);
		mEffectContainer.setScaleCenter(x, y);
		mUnitBackLayer.setScaleCenter(x, y);
		mUnitTopLayer.setScaleCenter(x, y);

		mUnitPartHead.setSpritePos(x, y);
		mUnitPartChest.setSpritePos(x, y);
		mUnitPartLimbs.setSpritePos(x, y);

		if (GameActivity.sCurrentScene == GameActivity.mGameScene && bAlive) {
			// shadow follows the chest
			UnitPartChest chest = mUnitPartChest;
			mBaseSprite.setPosition(chest.mChest.getX() + mOffsetX,
					chest.mChest.getY() + mOffsetY);

			setHealthBarPos();
		}
	}

	/**
	 * Centers the bar horizontally over the chest, 15 px above its top edge. Camp 0 puts it 15 px
	 * above the head instead, chest race 19 puts it 20 px below the chest top, and camp 2 puts it
	 * at the chest top. The background sits 1 px up and left so it frames the bar.
	 */
	protected void setHealthBarPos() {
		mHealthSprite.setPosition(
				mUnitPartChest.mChest.getSprite().getX()
						+ mUnitPartChest.mChest.getSprite().getBaseWidth() / 2
						- mHealthSprite.getBaseWidth() / 2, mUnitPartChest.mChest
						.getSprite().getY() - 15);
		if (getCamp() == 0) {
			mHealthSprite
					.setPosition(
							mHealthSprite.getX(),
							mUnitPartHead.mHead.getSprite().getY() - 15);
		} else if (mUnitPartChest.mRace == 19) {
			mHealthSprite.setPosition(mHealthSprite.getX(),
					mUnitPartChest.mChest.getSprite().getY() + 20);
		} else if (getCamp() == 2) {
			mHealthSprite.setPosition(mHealthSprite.getX(),
					mUnitPartChest.mChest.getSprite().getY());
		}
		mHealthBgSprite.setPosition(mHealthSprite.getX() - 1,
				mHealthSprite.getY() - 1);
	}

	/**
	 * Recenters only x over the chest and keeps the current y; move calls it on each step.
	 */
	protected void resetHealthBarPos() {
		mHealthSprite.setPosition(
				mUnitPartChest.mChest.getSprite().getX()
						+ mUnitPartChest.mChest.getSprite().getBaseWidth() / 2
						- mHealthSprite.getBaseWidth() / 2,
				mHealthSprite.getY());
		mHealthBgSprite.setPosition(mHealthSprite.getX() - 1,
				mHealthSprite.getY() - 1);
	}

	/**
	 * Extra shrink applies only to downscaling: camp 2 multiplies by 0.6 and chest race 12 by
	 * 0.85, so a dragon with chest 12 at 0.5 ends at 0.5 * 0.6 * 0.85 = 0.255.
	 */
	public void setScaleRate(float rate) {
		if (rate < 1) {
			if (getCamp() == 2) {
				rate = rate * 0.6f;
			}
			if (mUnitPartChest.mRace == 12) {
				rate = rate * 0.85f;
			}
		}
		setScaleAlive(rate);
	}

	protected void setScaleAlive(float scale) {
		mScale = scale;
		mUnitContainer.setScale(scale);
		mEffectContainer.setScale(scale);
		mUnitTopLayer.setScale(scale);
		mUnitBackLayer.setScale(scale);
	}

	public float getScaleRate() {
		return mScale;
	}

	/**
	 * Picks a per-camp anchor on the chest or head sprite, then moves a fixed fraction of the way
	 * toward the chest center and adds the container's x. The container's x is needed because the
	 * walking steps move the container, not the part sprites. For camp 0, a chest at 100 that is
	 * 60 wide with its center at 150 gives 130 + 20 * 0.39999998, about 138, plus the container x.
	 */
	@Override
	public float getX() {
		BaseSprite chest = mUnitPartChest.mChest.getSprite();
		BaseSprite head = mUnitPartHead.mHead.getSprite();
		float anchorX = 0f;
		if (getCamp() == 0) {
			anchorX = chest.getX() + chest.getWidthScaled() / 2;
		} else if (getCamp() == 1) {
			if (mbLeftSide) {
				anchorX = chest.getX() + chest.getWidthScaled() - 20;
			} else {
				anchorX = chest.getX() + 20;
			}
		} else if (getCamp() == 2) {
			anchorX = mbLeftSide ? head.getX() : head.getX()
					+ head.getWidthScaled();
			if (mUnitPartHead.mRace == 17 || mUnitPartHead.mRace == 19) {
				anchorX = anchorX + (mbLeftSide ? 20 : -20);
			}
		}

		float deltaX = (mChestCenterX - anchorX) * 0.39999998f;
		return anchorX + deltaX + mUnitContainer.getX();
	}

	/**
	 * The head's vertical center plus the container's y, for the same reason as getX.
	 */
	@Override
	public float getY() {
		return mUnitPartHead.mHead.getSprite().getY()
				+ mUnitPartHead.mHead.getSprite().getHeightScaled() / 2
				+ mUnitContainer.getY();
	}

	@Override
	protected void resume() {

	}

	@Override
	protected void pause() {

	}

	/**
	 * Attach order is draw order, so later children appear on top. The body is built from the far
	 * legs to the near legs, with the back layer behind the main container and the top layer in
	 * front.
	 */
	public void attachToScene(SmartEntity layer) {
		// 1. unit container:
		layer.attachChild(mUnitBackLayer);
		layer.attachChild(mUnitContainer);
		layer.attachChild(mUnitTopLayer);

		// 2. left front leg
		if (mUnitPartLimbs.mRace == 18) {
			// Limbs race 18 attaches foot, lower and upper leg in reverse, so the foot is drawn
			// beneath the legs; other races draw the foot last, above the legs. The front foot is
			// drawn only for limbs race 8 and up.
			mUnitContainer.attachChild(mUnitPartLimbs.mLFFoot.mBaseSprite);
			mUnitContainer.attachChild(mUnitPartLimbs.mLFLeg_2.mBaseSprite);
			mUnitContainer.attachChild(mUnitPartLimbs.mLFLeg_1.mBaseSprite);
		} else {
			mUnitContainer.attachChild(mUnitPartLimbs.mLFLeg_1.mBaseSprite);
			mUnitContainer.attachChild(mUnitPartLimbs.mLFLeg_2.mBaseSprite);
			if (mUnitPartLimbs.mRace >= 8) {// foot should be above the leg (if
											// exist)
				mUnitContainer.attachChild(mUnitPartLimbs.mLFFoot.mBaseSprite);
			}
		}

		// left back leg
		if (mUnitPartLimbs.mRace == 18) {
			mUnitContainer.attachChild(mUnitPartLimbs.mLBFoot.mBaseSprite);
			mUnitContainer.attachChild(mUnitPartLimbs.mLBLeg_2.mBaseSprite);
			mUnitContainer.attachChild(mUnitPartLimbs.mLBLeg_1.mBaseSprite);
		} else {
			mUnitContainer.attachChild(mUnitPartLimbs.mLBLeg_1.mBaseSprite);
			mUnitContainer.attachChild(mUnitPartLimbs.mLBLeg_2.mBaseSprite);
			mUnitContainer.attachChild(mUnitPartLimbs.mLBFoot.mBaseSprite);
		}

		// back layer: tail, wings
		if (getCamp() == 0 && UnitConstants.sBipudTailType[mUnitPartChest.mRace] != 0
				|| getCamp() != 0 && mUnitPartChest.mRace != 15) {
			// Camp 0 shows a tail only when its chest race has a nonzero tail type; other camps
			// show one unless the chest race is 15.
			mUnitBackLayer.attachChild(mUnitPartChest.mTail.mBaseSprite);
		}

		// Animated tails loop while alive; on a dead unit they hold frame 0, and camp 1 tails are
		// also tilted by -30 degrees.
		if (mUnitPartChest.mRace <= 7
				&& UnitConstants.sBipudTailType[mUnitPartChest.mRace] == 2//
				|| mUnitPartChest.mRace >= 8 && mUnitPartChest.mRace <= 14
				|| mUnitPartLimbs.mRace >= 16) {
			AnimatedSprite tail = (AnimatedSprite) mUnitPartChest.mTail.mBaseSprite;
			if (isAlive()) {
				tail.animate((long) (UNIT_ANIMATION_TIME * mUnitPartChest.mDurationMakeup));
			} else {
				tail.stopAnimation(0);
				if (getCamp() == 1) {
					tail.setRotation(-30f);
				}
			}
		}

		// The left wing goes to the back layer and the right wing to the top layer, so the body
		// sits between them. A dead chest race 12 rests on frame 3; other races rest on frame 0.
		if (mUnitPartChest.mRace == 12 || mUnitPartLimbs.mRace >= 16) {
			mUnitBackLayer.attachChild(mUnitPartChest.mLeftWing.mBaseSprite);
			if (isAlive()) {
				((AnimatedSprite) mUnitPartChest.mLeftWing.mBaseSprite)
						.animate((long) (UNIT_ANIMATION_TIME * mUnitPartChest.mDurationMakeup));
			} else {
				if (mUnitPartChest.mRace == 12) {
					((AnimatedSprite) mUnitPartChest.mLeftWing.mBaseSprite)
							.stopAnimation(3);
				} else {
					((AnimatedSprite) mUnitPartChest.mLeftWing.mBaseSprite)
							.stopAnimation(0);
				}
			}
		}

		// 3. chest, neck and head
		mUnitContainer.attachChild(mUnitPartChest.mChest.mBaseSprite);

		// lower neck, above body
		if (mUnitPartLimbs.mRace >= 16) {
			// Neck segments are attached from 4 down to 0, so segment 0 is drawn on top, nearest
			// the head.
			mUnitContainer.attachChild(mUnitPartHead.mNeck[4].mBaseSprite);
			mUnitContainer.attachChild(mUnitPartHead.mNeck[3].mBaseSprite);
			mUnitContainer.attachChild(mUnitPartHead.mNeck[2].mBaseSprite);
			mUnitContainer.attachChild(mUnitPartHead.mNeck[1].mBaseSprite);
			mUnitContainer.attachChild(mUnitPartHead.mNeck[0].mBaseSprite);
		}
		// binarySearch needs UNIT_RACE_NO_MOUTH to be sorted; a negative result means the head
		// race is not listed and so has a mouth. Head race 12's mouth sits in the main container,
		// while the others go to the back layer behind the body.
		if (Arrays.binarySearch(UnitConstants.UNIT_RACE_NO_MOUTH, mUnitPartHead.mRace) < 0) {
			if (mUnitPartHead.mRace == 12) {
				mUnitContainer.attachChild(mUnitPartHead.mMouth.mBaseSprite);
			} else {
				mUnitBackLayer.attachChild(mUnitPartHead.mMouth.mBaseSprite);
			}
		}
		if (mRace == 15) {
			mUnitContainer.attachChild(mUnitPartHead.mNose.mBaseSprite);
		}

		mUnitContainer.attachChild(mUnitPartHead.mHead.mBaseSprite);

		// right back leg
		if (mUnitPartLimbs.mRace == 18) {
			mUnitContainer.attachChild(mUnitPartLimbs.mRBFoot.mBaseSprite);
			mUnitContainer.attachChild(mUnitPartLimbs.mRBLeg_2.mBaseSprite);
			mUnitContainer.attachChild(mUnitPartLimbs.mRBLeg_1.mBaseSprite);
		} else {
			mUnitContainer.attachChild(mUnitPartLimbs.mRBLeg_1.mBaseSprite);
			mUnitContainer.attachChild(mUnitPartLimbs.mRBLeg_2.mBaseSprite);
			mUnitContainer.attachChild(mUnitPartLimbs.mRBFoot.mBaseSprite);
		}

		// right front leg
		if (mUnitPartLimbs.mRace == 18) {
			mUnitContainer.attachChild(mUnitPartLimbs.mRFFoot.mBaseSprite);
			mUnitContainer.attachChild(mUnitPartLimbs.mRFLeg_2.mBaseSprite);
			mUnitContainer.attachChild(mUnitPartLimbs.mRFLeg_1.mBaseSprite);
		} else {
			mUnitContainer.attachChild(mUnitPartLimbs.mRFLeg_1.mBaseSprite);
			if (mUnitPartLimbs.mRace == 3) {
				// Limbs race 3 moves its weapon and lower front leg onto the top layer so they
				// draw over the whole body and back wing.
				mUnitTopLayer.attachChild(mUnitPartLimbs.mWeapon.mBaseSprite);
				mUnitTopLayer.attachChild(mUnitPartLimbs.mRFLeg_2.mBaseSprite);
			} else {
				mUnitContainer.attachChild(mUnitPartLimbs.mRFLeg_2.mBaseSprite);
			}

			if (mUnitPartLimbs.mRace >= 8) {// foot should be above the leg (if
											// exist)
				mUnitContainer.attachChild(mUnitPartLimbs.mRFFoot.mBaseSprite);
			}
		}

		if (mUnitPartChest.mRace == 12 || mUnitPartLimbs.mRace >= 16) {
			mUnitTopLayer.attachChild(mUnitPartChest.mRightWing.mBaseSprite);
			if (isAlive()) {
				((AnimatedSprite) mUnitPartChest.mRightWing.mBaseSprite)
						.animate((long) (UNIT_ANIMATION_TIME * mUnitPartChest.mDurationMakeup));
			} else {
				if (mUnitPartChest.mRace == 12) {
					((AnimatedSprite) mUnitPartChest.mRightWing.mBaseSprite)
							.stopAnimation(3);
				} else {
					((AnimatedSprite) mUnitPartChest.mRightWing.mBaseSprite)
							.stopAnimation(0);
				}
			}
		}

		// effects
		if (GameActivity.sCurrentScene == GameActivity.mGameScene) {
			// Alive units get a shadow, health bar and radar point, all hidden at first;
			// flashRadarPoint reveals the radar point and shadow, and showHurtEffect reveals the
			// bar. Death effects are attached for every unit so that playDieEffect can show them.
			GameScene.mEffectLayer.attachChild(mEffectContainer);
			if (isAlive() == true) {
				mUnitBackLayer.attachChild(mBaseSprite);
				mBaseSprite.setVisible(false);

				mEffectContainer.attachChild(mHealthBgSprite);
				mHealthBgSprite.setVisible(false);

				mEffectContainer.attachChild(mHealthSprite);
				mHealthSprite.setVisible(false);

				// radar point on top UI
				GameScene.mTopUILayer.attachChild(mRadarPointSprite);
				mRadarPointSprite.setVisible(false);
			}

			attachAttackEffects(mEffectContainer);

			mEffectContainer.attachChild(mUnitPartChest.mBloodEffect.mBaseSprite);
			mUnitPartChest.mBloodEffect.mBaseSprite.setVisible(false);

			mEffectContainer.attachChild(mGhostSprite);
			mGhostSprite.setVisible(false);

			mEffectContainer.attachChild(mDieEffectSprite);
			mDieEffectSprite.setVisible(false);

			mEffectContainer.attachChild(mDieBloodSprite);
			mDieBloodSprite.setVisible(false);
		}
	}

	/**
	 * The conditions here match getAttackSprite and updateAttackEffectPosition, so each sprite
	 * that is positioned or returned was attached. Race 3 inserts its second-stage sprites at
	 * index 0, drawing them beneath the other effects.
	 */
	public void attachAttackEffects(Entity layer) {
		// attack effect for each part
		if (getCamp() == 2 || mRace == 3) {
			layer.attachChild(mUnitPartHead.mAttackEffect_1.mBaseSprite);
			mUnitPartHead.mAttackEffect_1.mBaseSprite.setVisible(false);
		}

		if (getCamp() != 2
				&& UnitMotion.unitPartExist(getCamp(),
						mUnitPartHead.mRace,
						16)) {
			layer.attachChild(mUnitPartHead.mAttackEffect_2_2.mBaseSprite);
			mUnitPartHead.mAttackEffect_2_2.mBaseSprite.setVisible(false);
		}

		if (getCamp() != 2
				&& UnitMotion.unitPartExist(getCamp(),
						mUnitPartHead.mRace,
						17)) {
			if (mRace == 3)
			{
				layer.attachChild(mUnitPartHead.mAttackEffect_2_3.mBaseSprite,
						0);
			} else {
				layer.attachChild(mUnitPartHead.mAttackEffect_2_3.mBaseSprite);
			}
			mUnitPartHead.mAttackEffect_2_3.mBaseSprite.setVisible(false);
		}

		// duplicated effect sprites
		if (mRace == 3) {
			// Race 3 also attaches two duplicate sprites of each second-stage effect, all hidden,
			// with the second-stage ones again placed at index 0.
			layer.attachChild(mUnitPartHead.mAttackEffect_2_2.mDupSprite);
			mUnitPartHead.mAttackEffect_2_2.mDupSprite.setVisible(false);
			layer.attachChild(mUnitPartHead.mAttackEffect_2_3.mDupSprite, 0);
			mUnitPartHead.mAttackEffect_2_3.mDupSprite.setVisible(false);

			layer.attachChild(mUnitPartHead.mAttackEffect_2_2.mDupSprite3);
			mUnitPartHead.mAttackEffect_2_2.mDupSprite3.setVisible(false);
			layer.attachChild(mUnitPartHead.mAttackEffect_2_3.mDupSprite3, 0);
			mUnitPartHead.mAttackEffect_2_3.mDupSprite3.setVisible(false);
		}
	}

	/**
	 * Returns the first effect that applies, using the same tests as attachAttackEffects, and null
	 * when none applies.
	 */
	public BaseSprite getAttackSprite() {
		if (getCamp() == 2 || mRace == 3) {
			return mUnitPartHead.mAttackEffect_1.mBaseSprite;
		}

		if (getCamp() != 2
				&& UnitMotion.unitPartExist(getCamp(),
						mUnitPartHead.mRace,
						16)) {
			return mUnitPartHead.mAttackEffect_2_2.mBaseSprite;
		}

		return null;
	}

	/**
	 * Camp 2 never has one; race 3 uses the 2_2 effect, while others use the 2_3 effect when the
	 * head race has that part.
	 */
	public BaseSprite getExplodeSprite() {
		if (getCamp() == 2) {
			return null;
		}

		if (mRace == 3) {
			return mUnitPartHead.mAttackEffect_2_2.mBaseSprite;
		}

		if (UnitMotion.unitPartExist(getCamp(),
				mUnitPartHead.mRace,
				17)) {
			return mUnitPartHead.mAttackEffect_2_3.mBaseSprite;
		}
		return null;
	}

	/*
	 * Remove from current entity.
	 */
	public void detachFromScene(SmartEntity layer) {
		// Detaches right away on the calling thread, unlike detachUnit, which defers the work to
		// the update thread.
		layer.detachChild(mUnitContainer);
		layer.detachChild(mUnitBackLayer);
		layer.detachChild(mUnitTopLayer);

		if (GameActivity.sCurrentScene == GameActivity.mGameScene) {
			GameScene.mEffectLayer.detachChild(mEffectContainer);
			mRadarPointSprite.detachSelf();
		}
	}

	public void detachUnit() {
		AppContext.getActivity().runOnUpdateThread(mDetachUnitRunnable);
	}

	// Overriding methods
	@Override
	public void move() {
		// parts
		mUnitPartHead.move();
		// Each part starts its walk animation first, then the containers start a step.
		mUnitPartChest.move();
		mUnitPartLimbs.move();

		// move
		if (mMoveByModifier != null) {
			// Steps are registered only when coming from STAND_WALKING, that is, at the start of a
			// walk after stand. A repeated move while already walking changes only the animation
			// and does not stack another step.
			if (mState == UnitState.UNIT_STAND_WALKING) {
				mMoveByModifier[0].reset();
				mUnitContainer.registerEntityModifier(mMoveByModifier[0]);

				mMoveByModifier[1].reset();
				mEffectContainer.registerEntityModifier(mMoveByModifier[1]);

				mMoveByModifier[2].reset();
				mUnitBackLayer.registerEntityModifier(mMoveByModifier[2]);

				mMoveByModifier[3].reset();
				mUnitTopLayer.registerEntityModifier(mMoveByModifier[3]);
			}
		}
		mState = UnitState.UNIT_WALK;

		resetHealthBarPos();
		mHealthSprite.setVisible(false);
		mHealthBgSprite.setVisible(false);

		// Camp 2 restarts both wing loops from frame 0 at a period scaled by the chest's
		// mDurationMakeup, keeping wingbeats in sync with the step.
		if (getCamp() == 2) {
			((AnimatedSprite) mUnitPartChest.mLeftWing.getSprite())
					.stopAnimation(0);
			((AnimatedSprite) mUnitPartChest.mLeftWing.getSprite()).animate(
					(long) (mUnitPartChest.mDurationMakeup * 79.86));

			((AnimatedSprite) mUnitPartChest.mRightWing.getSprite())
					.stopAnimation(0);
			((AnimatedSprite) mUnitPartChest.mRightWing.getSprite()).animate(
					(long) (mUnitPartChest.mDurationMakeup * 79.86));
		}

		// Elite units pulse their radar point on every step, so they stay visible on the minimap.
		if (bElite == true) {
			flashRadarPoint();
		}
	}

	/**
	 * The attack mode comes from the head race, so all three parts play the same variant and
	 * attackDone picks the matching damage. The target's health bar is hidden when it has no live
	 * attacker.
	 */
	@Override
	public void attack(int actionIndex) {
		mCurAttackMod = (int) StageDataConstants.UNIT_BASE_PROPS[mUnitPartHead.mRace][5];
		mUnitPartHead.attack(mCurAttackMod);
		mUnitPartChest.attack(mCurAttackMod);
		mUnitPartLimbs.attack(mCurAttackMod);
		updateAttackEffectPosition();
		mState = UnitState.UNIT_ATTACK;

		flashRadarPoint();

		if (mAttackHost == null || mAttackHost.mState == UnitState.UNIT_DEAD) {
			mHealthSprite.setVisible(false);
			mHealthBgSprite.setVisible(false);
		}
	}

	/**
	 * Places the attack effects at the chest center before they are shown, so that they do not
	 * flash at their last position.
	 */
	protected void updateAttackEffectPosition() {
		if (getCamp() == 2 || mRace == 3) {
			mUnitPartHead.mAttackEffect_1.setSpritePos(mChestCenterX,
					mChestCenterY);
		}

		if (getCamp() != 2
				&& UnitMotion.unitPartExist(getCamp(),
						mUnitPartHead.mRace,
						16)) {
			mUnitPartHead.mAttackEffect_2_2.setSpritePos(mChestCenterX,
					mChestCenterY);
			// When a camp 0 unit, other than head race 3, hits a camp 1 target, the projectile is
			// moved vertically to the target's center.
			if (mAttackTarget != null && mAttackTarget.getCamp() == 1 && getCamp() == 0
					&& mUnitPartHead.mRace != 3) {// follow enemy
				mUnitPartHead.mAttackEffect_2_2
						.getSprite()
						.setPosition(
								mUnitPartHead.mAttackEffect_2_2.getSprite()
										.getX(), mAttackTarget.getY()
										- mUnitPartHead.mAttackEffect_2_2
												.getSprite().getHeight() / 2);
			}

			// Records the target and its x on the effect, which uses them after launch.
			mUnitPartHead.mAttackEffect_2_2.mTargetX = mAttackTarget.getX();
			mUnitPartHead.mAttackEffect_2_2.mAttackTarget = mAttackTarget;
		}

		// Re-attaching moves the sprite to the end of the effect container's child list, so it
		// draws above the other effects.
		if (getCamp() != 2
				&& UnitMotion.unitPartExist(getCamp(),
						mUnitPartHead.mRace,
						17)) {
			// adjust z order
			mEffectContainer
					.attachChild(mUnitPartHead.mAttackEffect_2_3.mBaseSprite);

			// set position before set visible, or instant visible at last pos:
			mUnitPartHead.mAttackEffect_2_3.setSpritePos(mChestCenterX,
					mChestCenterY);
			// dx1 is the target's x and dx2 an offset scaled at the end. Against a fort, dx2 is
			// the distance to it plus one effect length toward the unit's side. Otherwise it is
			// the target distance in 10 px columns plus half a length, 40 more for camps other
			// than 0, and a walking target is led by its speed times the effect delay. A left-side
			// camp 0 unit 5 columns away with a 60 px effect gets dx2 = 50 + 30 = 80.
			float length = mUnitPartHead.mAttackEffect_2_3.getSprite()
					.getWidth();
			float dx1 = mAttackTarget.getX();
			float dx2 = 0f;
			if (mAttackTarget instanceof Fort) {
				dx2 = mAttackTarget.getX() - getX()
						+ (mbLeftSide ? length : -length);
			} else {
				// adjust: add 1/2 sprite length
				if (mbLeftSide) {
					dx2 = mUnitPartHead.mAttackEffect_2_3.mTargetDist
							* 10f + length / 2;
					if (getCamp() != 0) {
						dx2 += 40f;
					}

					if (mAttackTarget.mState == UnitState.UNIT_WALK) {
						dx1 -= mAttackTarget.mSpeed
								* mUnitPartHead.mAttackEffect_2_3.mAttackDelay;
						dx2 -= mAttackTarget.mSpeed
								* mUnitPartHead.mAttackEffect_2_3.mAttackDelay;
					}
				} else {
					dx2 = -mUnitPartHead.mAttackEffect_2_3.mTargetDist
							* 10f - length / 2;
					if (getCamp() != 0) {
						dx2 -= 40f;
					}
					if (mAttackTarget.mState == UnitState.UNIT_WALK) {
						dx1 += mAttackTarget.mSpeed
								* mUnitPartHead.mAttackEffect_2_3.mAttackDelay;
						dx2 += mAttackTarget.mSpeed
								* mUnitPartHead.mAttackEffect_2_3.mAttackDelay;
					}
				}
			}

			// The final x subtracts the container's x, because the sprite is a child of the moving
			// effect container. Camp 0 against camp 1 also centers the effect on the target
			// vertically, except for race 1 and head race 3; in other cases head race 3 keeps its
			// position unchanged.
			if (getCamp() == 0 && mAttackTarget.getCamp() == 1 && mRace != 1
					&& mUnitPartHead.mRace != 3) {
				mUnitPartHead.mAttackEffect_2_3.getSprite()
						.setPosition(
								dx1 - length / 2 - mUnitContainer.getX()
										+ dx2 * 0.39999998f,
								mAttackTarget.getY()
										- mUnitPartHead.mAttackEffect_2_3
												.getSprite().getHeight() / 2);
			} else {
				if (mUnitPartHead.mRace != 3) {
					mUnitPartHead.mAttackEffect_2_3.getSprite()
							.setPosition(
									dx1 - length / 2 - mUnitContainer.getX()
											+ dx2 * 0.39999998f,
									mUnitPartHead.mAttackEffect_2_3.getSprite()
											.getY());
				}
			}
		}
	}

	protected void updateBloodEffectPosition() {
		mUnitPartChest.mBloodEffect.setSpritePos(mChestCenterX, mChestCenterY);
	}

	/**
	 * Switching targets hides the old target's health bar and clears its attacker link. The new
	 * target must not be null, since it is dereferenced to link back; a fort also takes this unit
	 * as its own target.
	 */
	@Override
	protected void setAttackTarget(UnitPart target, int targetDist) {
		if (mAttackTarget != null && mAttackTarget != target
				&& mAttackTarget instanceof Unit) {
			((Unit) mAttackTarget).mHealthBgSprite.setVisible(false);
			((Unit) mAttackTarget).mHealthSprite.setVisible(false);
			((Unit) mAttackTarget).mAttackHost = null;
		}

		mAttackTarget = target;
		mTargetDist = targetDist;

		// cross link attack
		if (mAttackTarget instanceof Fort) {
			mAttackTarget.mAttackTarget = this;
		}
		mAttackTarget.mAttackHost = this;

		mUnitPartHead.setAttackTarget(target, targetDist);
		mUnitPartChest.setAttackTarget(target, targetDist);
		mUnitPartLimbs.setAttackTarget(target, targetDist);
	}

	/**
	 * Dragons pass their damage to the lane, which applies it; other camps hit only their linked
	 * target, if it is still alive. A killed target has its links cleared so the next target can
	 * be assigned.
	 */
	@Override
	protected void attackDone() {
		float dpa;
		if (mCurAttackMod == 0) {
			dpa = mDpa1;
		} else {
			dpa = mDpa2;
		}

		if (getCamp() == 2) {// dragon
			mLane.handleDragonAttackDone(this, dpa);
		} else {
			if (mAttackTarget == null
					|| mAttackTarget.mState == UnitPart.UnitState.UNIT_DEAD) {
				return;
			}
			mAttackTarget.beAttacked(dpa);

			if (mAttackTarget.mHealth <= 0f) {
				mAttackTarget.mAttackHost = null;
				mAttackTarget = null;
			}
		}
	}

	/**
	 * Damage of zero or less still removes 1 health. The bar width follows the remaining share:
	 * base width 40 at 300 of 600 health gives 20. It returns the damage applied, or 0 when the
	 * unit is already dead.
	 */
	@Override
	protected float beAttacked(float hurt) {
		if (mState == UnitPart.UnitState.UNIT_DEAD) {
			return 0f;
		}

		showHurtEffect();

		if (hurt <= 0) {
			hurt = 1;
		}
		mHealth -= hurt;
		mBeAttackedNum++;
		mHealthSprite.setWidth(mHealthSprite.getBaseWidth()
				* (mHealth / mInitHealth));

		flashRadarPoint();

		return hurt;
	}

	/**
	 * The health bar shows only while a live unit is attacking this one.
	 */
	@Override
	protected void showHurtEffect() {
		if (mState == UnitPart.UnitState.UNIT_DEAD) {
			return;
		}

		updateBloodEffectPosition();

		if (mAttackHost != null && mAttackHost.mState != UnitPart.UnitState.UNIT_DEAD) {
			mHealthSprite.setVisible(true);
			mHealthBgSprite.setVisible(true);
		}

		// reset to white before the hurt flash
		if (mUnitContainer != null) {
			// Each layer is reset to white and its hurt modifier restarted, so repeated hits
			// replay the flash from the start.
			mUnitContainer.setColor(1f, 1f, 1f);
			mHurtModifier[0].reset();
			mUnitContainer.registerEntityModifier(mHurtModifier[0]);
		}

		if (mUnitBackLayer != null) {
			mUnitBackLayer.setColor(1f, 1f, 1f);
			mHurtModifier[1].reset();
			mUnitBackLayer.registerEntityModifier(mHurtModifier[1]);
		}

		if (mUnitTopLayer != null) {
			mUnitTopLayer.setColor(1f, 1f, 1f);
			mHurtModifier[2].reset();
			mUnitTopLayer.registerEntityModifier(mHurtModifier[2]);
		}
	}

	/**
	 * Walking becomes STAND_WALKING, so the next move registers a new step; attacking and
	 * celebrating both become STAND_ATTACKING.
	 */
	@Override
	public void stand() {
		mUnitPartHead.stand();
		mUnitPartChest.stand();
		mUnitPartLimbs.stand();

		if (mState == UnitState.UNIT_WALK) {
			mState = UnitState.UNIT_STAND_WALKING;
		} else if (mState == UnitState.UNIT_ATTACK) {
			mState = UnitState.UNIT_STAND_ATTACKING;
		} else if (mState == UnitState.UNIT_CELE) {
			mState = UnitState.UNIT_STAND_ATTACKING;
		}
	}

	/**
	 * Detaching is queued for the update thread. The step and hurt modifiers are reset and
	 * unregistered so a recycled copy starts clean.
	 */
	@Override
	public void dead() {
		mUnitPartHead.dead();
		mUnitPartChest.dead();
		mUnitPartLimbs.dead();

		AppContext.getActivity().runOnUpdateThread(mUnitDeadRunnable);
		mState = UnitState.UNIT_DEAD;
		for (int i = 0; i < 4; i++) {
			mMoveByModifier[i].reset();
		}
		mUnitContainer.unregisterEntityModifier(mMoveByModifier[0]);
		mEffectContainer.unregisterEntityModifier(mMoveByModifier[1]);
		mUnitBackLayer.unregisterEntityModifier(mMoveByModifier[2]);
		mUnitTopLayer.unregisterEntityModifier(mMoveByModifier[3]);

		// hurt effect
		mUnitContainer.unregisterEntityModifier(mHurtModifier[0]);
		mUnitBackLayer.unregisterEntityModifier(mHurtModifier[1]);
		mUnitTopLayer.unregisterEntityModifier(mHurtModifier[2]);

		// Death effects play only on the game scene, and only once StageData.mTotalTimeSlot
		// exceeds 10.
		if (GameActivity.sCurrentScene == GameActivity.mGameScene
				&& StageData.mTotalTimeSlot > 10) {
			playDieEffect();
		}

		// Only right-side deaths count as kills, and only the first 60 kills of a stage earn
		// coins, one hundredth of the sell price each.
		if (mbLeftSide == false)
		{
			Player.updateLastStageKill();
			if (Player.getLastStageKill() <= 60) {
				Player.updateLastStageCoins(getSellPrice() / 100);
			}

		}

		if (mAttackTarget != null && mAttackTarget instanceof Unit) {
			((Unit) mAttackTarget).mHealthBgSprite.setVisible(false);
			((Unit) mAttackTarget).mHealthSprite.setVisible(false);
		}
	}

	/**
	 * Positions the three death sprites at fixed offsets from the chest center, with camp 2's
	 * blood set lower, then restarts their modifiers. The die sound plays only while fewer than
	 * two have played for this camp, and only while the game is running.
	 */
	protected void playDieEffect() {
		// reset position:

		mGhostSprite.setPosition(mChestCenterX - 187f, mChestCenterY - 185f);
		mDieEffectSprite
				.setPosition(mChestCenterX - 170f, mChestCenterY - 185f);

		if (getCamp() == 2) {
			mDieBloodSprite
					.setPosition(mChestCenterX - 187f, mChestCenterY - 130f);
		} else {
			mDieBloodSprite
					.setPosition(mChestCenterX - 187f, mChestCenterY - 165f);
		}

		mGhostModifier.reset();
		mGhostSprite.registerEntityModifier(mGhostModifier);

		mDieEffectModifier.reset();
		mDieEffectSprite.registerEntityModifier(mDieEffectModifier);

		mDieBloodModifier.reset();
		mDieBloodSprite.registerEntityModifier(mDieBloodModifier);

		if (GameScene.sDieSoundCount[getCamp()] < 2//
				&& GameActivity.sCurrentScene == GameActivity.mGameScene
				&& GameScene.mState == GameScene.GameSceneState.GAME_RUNNING) {
			GameActivity.sSoundPlayer.playSound(SoundPlayer.BIPED_DIE + getCamp());
			GameScene.sDieSoundCount[getCamp()]++;
		}
	}

	/**
	 * Switches to UNIT_CELE, which stand later maps to STAND_ATTACKING.
	 */
	@Override
	public void celebrate() {
		mUnitPartHead.celebrate();
		mUnitPartChest.celebrate();
		mUnitPartLimbs.celebrate();
		mState = UnitState.UNIT_CELE;
	}

	/**
	 * Pauses the tail loop when the game pauses and resumes it when the game runs again; the
	 * isAnimationRunning checks keep a running loop from being restarted on every update.
	 */
	@Override
	public void update() {
		// tail animation follows the game state
		if (mUnitPartChest.mTail != null
				&& mUnitPartChest.mTail.getSprite() instanceof AnimatedSprite) {
			if (GameScene.mState == GameScene.GameSceneState.GAME_PAUSE
					&& ((AnimatedSprite) mUnitPartChest.mTail.getSprite())
							.isAnimationRunning()) {
				((AnimatedSprite) mUnitPartChest.mTail.getSprite())
						.stopAnimation();
			} else if (GameScene.mState == GameScene.GameSceneState.GAME_RUNNING//
					&& !((AnimatedSprite) mUnitPartChest.mTail.getSprite())
							.isAnimationRunning()) {
				((AnimatedSprite) mUnitPartChest.mTail.getSprite())
						.animate((long) (UNIT_ANIMATION_TIME * mUnitPartChest.mDurationMakeup));
			}
		}
	}

	/**
	 * The head part is the single source of the camp for every method that branches on it.
	 */
	@Override
	public int getCamp() {
		return (mUnitPartHead.mHead).getCamp();
	}

	public float getCD() {
		return mCoolDown;
	}

	public float getAttack() {
		return mDps;
	}

	public float getSpeed() {
		return mSpeed;
	}

	/**
	 * Below VALUE_SUB the cost is STONE_COST_BASE, and each RSC_BASE above that adds one stone,
	 * capped at STONE_COST_MAX. Camp 2 divides its value by 1.7 first, then multiplies the cost by
	 * 1.8, and by a further 1.05 past stage 60. A non-dragon value of 610 costs the base plus 2,
	 * truncated.
	 */
	public int getStoneCost() {
		int value = getBasicValue();
		if (getCamp() == 2) {
			value = (int) (value / 1.7f);
		}
		float stone = StageDataConstants.STONE_COST_BASE;

		if (value >= VALUE_SUB) {
			stone = (StageDataConstants.STONE_COST_BASE + (value - VALUE_SUB)
					/ RSC_BASE);
		}
		if (stone > StageDataConstants.STONE_COST_MAX) {
			stone = StageDataConstants.STONE_COST_MAX;
		}

		if (getCamp() == 2) {
			stone *= 1.8f;

			if (GameActivity.sCurrentStage > 60) {
				stone *= 1.05f;
			}
		}

		return (int) stone;
	}

	/**
	 * Each part re-derives its defaults for the stage, then the unit stats are recomputed with
	 * random jitter and without fixed multipliers.
	 */
	public void rebuildAttributes(int stage) {
		mUnitPartHead.setStageMatched(stage);
		mUnitPartHead.initDefaultValues();

		mUnitPartChest.setStageMatched(stage);
		mUnitPartChest.initDefaultValues();

		mUnitPartLimbs.setStageMatched(stage);
		mUnitPartLimbs.initDefaultValues();

		setNewUnitProps(mUnitPartHead, mUnitPartChest, mUnitPartLimbs, false,
				false);
	}

	public int getBasicValue() {
		return calcValue(getCamp(), getAttack(), getInitHealth());
	}

	private static int calcValue(int camp, float dps, float health) {
		return Math.round(dps * ATTACK_RATIO + health
				* HEALTH_RATIO);
	}

	/**
	 * The unit level from calcLevelFromAttr picks a coin factor, which scales CARD_PRICE_BASE; the
	 * product is truncated.
	 */
	public int getSellPrice() {
		return (int) (StageDataConstants
				.getCoinIncrSpeed(calcLevelFromAttr()) * StageDataConstants.CARD_PRICE_BASE);
	}

	/**
	 * Divides the unit's value by the average unit power, using the dragon average for camp 2, and
	 * maps the ratio to a level.
	 */
	public int calcLevelFromAttr() {
		return StageDataConstants.getLevelFromIncrFactor(
				getBasicValue() / (getCamp() == 2 //
						? StageDataConstants.UNIT_POWER_AVERAGE_DRAGON
						: StageDataConstants.UNIT_POWER_AVERAGE));
	}

	public int getAttackDistance() {
		return mAttackDistance;
	}

	public int getLimbRace() {
		return mUnitPartLimbs.mRace;
	}

	public int getChestRace() {
		return mUnitPartChest.mRace;
	}

	public int getSelectedLink() {
		return mSelectedLink;
	}

	public void setSelectedLink(int link) {
		mSelectedLink = link;
	}

	/**
	 * The minimap shows world x at one fifth scale, offset by 280, with lanes 10 px apart; x = 600
	 * lands at 400. Dead units keep their last point.
	 */
	public void updateRadarPosition() {
		if (getHealth() > 0) {
			mRadarPointSprite.setPosition(
					getX() / 5f + 280f,
					mPosLane * 10 + 6);
		}
	}

	/**
	 * The flash restarts only when the scale is back at 1, so calls during a flash do not cut it
	 * short; reset sets the scale to 1. The shadow is revealed here too.
	 */
	public void flashRadarPoint() {
		// play instant effect and modifier
		mRadarPointSprite.setVisible(true);
		if (mRadarPointSprite.getScaleX() == 1.0f) {
			mRadarFlashModifier.reset();
			mRadarPointSprite.registerEntityModifier(mRadarFlashModifier);
		}

		mBaseSprite.setVisible(true);
	}

	public boolean isAlive() {
		return bAlive;
	}

	public void setAlive(boolean alive) {
		bAlive = alive;
	}

	public boolean isElite() {
		return bElite;
	}

	/**
	 * Hashes only the chest position, so the hash changes whenever the unit moves.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + Float.floatToIntBits(mChestCenterX);
		result = prime * result + Float.floatToIntBits(mChestCenterY);
		return result;
	}

	/**
	 * Compares stats and part races, not position or state, and only between objects of the same
	 * class.
	 */
	public boolean isPropertyEq(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		Unit other = (Unit) obj;
		if (Float.floatToIntBits(mDps) != Float.floatToIntBits(other.mDps))
			return false;
		if (Float.floatToIntBits(mInitHealth) != Float
				.floatToIntBits(other.mInitHealth))
			return false;
		if (Float.floatToIntBits(mSpeed) != Float.floatToIntBits(other.mSpeed))
			return false;
		if (Float.floatToIntBits(mCoolDown) != Float
				.floatToIntBits(other.mCoolDown))
			return false;
		if (Float.floatToIntBits(mCoolDown) != Float
				.floatToIntBits(other.mCoolDown))
			return false;
		if (Float.floatToIntBits(mCoolDown) != Float
				.floatToIntBits(other.mCoolDown))
			return false;
		if (mUnitPartChest.mRace != other.mUnitPartChest.mRace)
			return false;
		if (mUnitPartHead.mRace != other.mUnitPartHead.mRace)
			return false;
		if (mUnitPartLimbs.mRace != other.mUnitPartLimbs.mRace)
			return false;
		return true;
	}

	/**
	 * Restores health and a full bar, and breaks the attack links in both directions. The
	 * containers return to the origin, undoing the walking steps, and the death effects are hidden
	 * and rewound.
	 */
	@Override
	public void reset() {
		mHealth = mInitHealth;
		mHealthSprite.setWidth(mHealthSprite.getBaseWidth());

		if (mAttackTarget != null) {
			mAttackTarget.mAttackHost = null;
			mAttackTarget = null;
		}

		if (mAttackHost != null) {
			mAttackHost.mAttackTarget = null;
			mAttackHost = null;
		}

		// move back to origin
		mUnitContainer.setPosition(0f, 0f);
		// All four containers return together, since the walking steps moved each one by the same
		// amount.
		mEffectContainer.setPosition(0f, 0f);
		mUnitBackLayer.setPosition(0f, 0f);
		mUnitTopLayer.setPosition(0f, 0f);

		// reset color
		mUnitContainer.setColor(1f, 1f, 1f);
		mEffectContainer.setColor(1f, 1f, 1f);
		mUnitBackLayer.setColor(1f, 1f, 1f);
		mUnitTopLayer.setColor(1f, 1f, 1f);

		// reset effects
		mGhostSprite.setVisible(false);
		mGhostModifier.reset();

		// The part resets and modifier removal are queued on the update thread when an activity
		// exists; otherwise they are skipped.
		GameActivity activity = AppContext.getActivity();
		if (activity != null) {
			activity.runOnUpdateThread(unregisterModifiersTask);
		}

		mDieEffectSprite.setVisible(false);
		mDieEffectModifier.reset();

		mDieBloodSprite.setVisible(false);
		mDieBloodModifier.reset();

		// Scale 1 lets the next flashRadarPoint start a new flash.
		mRadarPointSprite.setScale(1.0f);

		mBaseSprite.setVisible(false);
	}

	/*
	 * Resets the parts and unregisters the die effect modifiers.
	 */
	private final Runnable unregisterModifiersTask = new Runnable() {

		// The null checks let the task run on a unit built off the game scene, where the death
		// sprites were never created.
		@Override
		public void run() {
			// parts
			if (mUnitPartHead != null && mUnitPartChest != null
					&& mUnitPartLimbs != null && mGhostSprite != null
					&& mDieEffectSprite != null && mDieBloodSprite != null) {
				mUnitPartHead.reset();
				mUnitPartChest.reset();
				mUnitPartLimbs.reset();

				// effects
				mGhostSprite.unregisterEntityModifier(mGhostModifier);
				mDieEffectSprite.unregisterEntityModifier(mDieEffectModifier);
				mDieBloodSprite.unregisterEntityModifier(mDieBloodModifier);
			}

		}

	};

	/**
	 * Calls dead on every pooled copy, which queues their detaching and stops their step and hurt
	 * modifiers.
	 */
	public void resetCopylist() {
		if (mCopyList != null) {
			int size = mCopyList.size();
			for (int i = 0; i < size; i++) {
				mCopyList.get(i).dead();
			}
		}
	}
}
