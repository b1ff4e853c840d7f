/*
 * Runs one battle stage. It builds the battlefield layers, the background and fort sprites, the
 * bottom card bar and the top radar, then drives play from touch, key and per-frame update
 * callbacks. startNextStage resets the lanes, the enemy and the player, then queues an intro
 * (texture wait, stage banner, camera pan) whose last step shows the card bar and sets the shared
 * mState to GAME_RUNNING. While the game runs, dragging a card onto a lane spends minerals and
 * places a copy of that card's unit in the lane, and dragging the fireball icon spends crystals to
 * fire on a lane. The update handler ticks every lane and moves the radar view; when the stage is
 * won or lost it pays coins and crystals, plays the fort collapse and opens the result dialog.
 * Many fields are static, so other classes can reach the current layers, HUD and state.
 */
package com.melverio.fortconquer.scenes;

import android.opengl.GLES20;
import android.view.KeyEvent;

import com.melverio.andplugin.ComposedAnimatedSprite;
import com.melverio.andplugin.PlistComposedTextureRegion;
import com.melverio.andplugin.modifier.AcceleratedMoveModifier;
import com.melverio.andplugin.modifier.LoopModifier;
import com.melverio.andplugin.modifier.SeqModifier;
import com.melverio.andplugin.modifier.TriggerCondition;
import com.melverio.fortconquer.AppContext;
import com.melverio.fortconquer.CCPrefs;
import com.melverio.fortconquer.EffectUtil;
import com.melverio.fortconquer.GameActivity;
import com.melverio.fortconquer.R;
import com.melverio.fortconquer.UMengHelper;
import com.melverio.fortconquer.component.Guide;
import com.melverio.fortconquer.kits.NumberSprite;
import com.melverio.fortconquer.layer.GameDlg;
import com.melverio.fortconquer.sounds.SoundPlayer;
import com.melverio.fortconquer.stages.StageData;
import com.melverio.fortconquer.stages.StageDataConstants;
import com.melverio.fortconquer.units.Card;
import com.melverio.fortconquer.units.Enemy;
import com.melverio.fortconquer.units.Fort;
import com.melverio.fortconquer.units.Lane;
import com.melverio.fortconquer.units.Player;
import com.melverio.fortconquer.units.Unit;

import java.util.ArrayList;
import java.util.TimerTask;

import org.anddev.andengine.engine.camera.Camera;
import org.anddev.andengine.engine.camera.SmoothCamera;
import org.anddev.andengine.engine.camera.hud.HUD;
import org.anddev.andengine.engine.handler.IUpdateHandler;
import org.anddev.andengine.entity.IEntity;
import org.anddev.andengine.entity.modifier.AlphaModifier;
import org.anddev.andengine.entity.modifier.DelayModifier;
import org.anddev.andengine.entity.modifier.FadeOutModifier;
import org.anddev.andengine.entity.modifier.IEntityModifier;
import org.anddev.andengine.entity.modifier.LoopEntityModifier;
import org.anddev.andengine.entity.modifier.MoveByModifier;
import org.anddev.andengine.entity.modifier.MoveModifier;
import org.anddev.andengine.entity.modifier.ScaleAtModifier;
import org.anddev.andengine.entity.modifier.SequenceEntityModifier;
import org.anddev.andengine.entity.scene.Scene;
import org.anddev.andengine.entity.sprite.AnimatedSprite;
import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.entity.text.ChangeableText;
import org.anddev.andengine.input.touch.TouchEvent;
import org.anddev.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlas;
import org.anddev.andengine.util.MathUtils;
import org.anddev.andengine.util.modifier.IModifier;

/**
 * Registers itself as both the scene touch listener and the area touch listener. Scene touches
 * drive card dragging and map scrolling, while onAreaTouched declines every area.
 */
public class GameScene extends SmartScene implements Scene.IOnSceneTouchListener,
        Scene.IOnAreaTouchListener {

    /**
     * Top y of the radar highlight for lane 0; each further lane sits 10 pixels lower, so lane 2
     * is at 28.
     */
    public static final int RADAR_LANE_START_Y = 8;
    /**
     * Static HUD, rebuilt each time the constructor runs. playStartShow installs it on the camera,
     * and the stage banner layer and the main UI layer are attached to it.
     */
    public static HUD mHUD;

    /**
     * Static state read by touch, key, pause and update code. Scene touches and the result checks
     * act only in GAME_RUNNING, and the update handler sets GAME_PASS or GAME_FAIL when a result
     * is reached.
     */
    public static GameSceneState mState;

    /**
     * GAME_PAUSE is also the state during the stage intro, from startNextStage until
     * mStartRunnable runs.
     */
    public enum GameSceneState {
        GAME_RUNNING,

        GAME_PAUSE,

        GAME_PASS,

        GAME_FAIL;
    }

    /**
     * Units placed per card slot during this stage; each one raises that slot's price in
     * getUnitStoneCost. startNextStage clears it, and handleUnitDrag increments it after the price
     * has been charged.
     */
    public int[] mUnitAliveNum;

    public GameActivity mGameActivity;

    public Camera mCamera;

    /**
     * Per-frame handler. registerHandlers removes it before adding it, so repeated stage starts
     * leave a single registration.
     */
    protected gameSceneUpdateHandler mIUpdateHandler;

    /**
     * Camera centre x captured by the first nudge of a shake sweep.
     */
    protected float mCameraX;

    /**
     * Camera centre y captured together with mCameraX.
     */
    protected float mCameraY;

    public Enemy mEnemy;

    public Lane[] mLanes;

    /**
     * Three per-second death sound counters, zeroed by updateGameScene on each whole second.
     */
    public static int sDieSoundCount[];

    /**
     * Zeroed together with sDieSoundCount on each whole second in updateGameScene.
     */
    public static int sAttackSoundCount = 0;

    /**
     * Smog positions: entries 0 to 3 sit at the left fort and entries 4 to 7 at the right fort.
     * playFortExplode reuses the same points for the explosion sprites.
     */
    int[] sSmogX = new int[] { -20, -50, -50, -20, 1080, 1060, 1080, 1060 };

    /**
     * y values, paired index by index with sSmogX.
     */
    int[] sSmogY = new int[] { 0, 90, 190, 290, -10, 300, 80, 180 };

    /**
     * Background sprites for every world, indexed as world * mBgNameExtStrings.length + part;
     * attachBackground picks the current world's run of parts.
     */
    protected Sprite[] mSpriteBg;

    // main UI layer
    public static SmartEntity mMainUILayer;

    /**
     * Static effect layer. initBattlefield and cleanBattleField clear it, and it receives the smog
     * sprites once a fort drops below half health.
     */
    public static SmartEntity mEffectLayer;

    /**
     * Lowest battlefield layer. It also holds the lane highlight, so the highlight draws under the
     * units.
     */
    public SmartEntity mMineralLayer;

    /**
     * Attached last in initBattlefield, so it draws over the units. It holds the odd-index fort
     * sprites and the explosion sprites, and it carries the intro effect queue.
     */
    public SmartEntity mFrontBgLayer;

    /**
     * Holds each lane's fireball circles and unit layers. It is also the target of the result
     * effect queue, whose modifiers mUnitSelRunnable clears.
     */
    public SmartEntity mAnimalLayer;

    // top UI
    public static SmartSpriteGroup mTopUILayer;

    protected GamePauseDlg mGamePauseDlg;

    protected StageCompleteDlg mStageCompleteDlg;

    protected Sprite mMainUIBottomSprite;

    protected Sprite mStageSprite;

    protected NumberSprite mStageNumberSprite;

    public static SmartEntity mStageStartLayer;

    protected Sprite mStageStartSprite;

    protected NumberSprite mStageStartNumberSprite;

    /**
     * Stage banner motion; mStageNumberRunnable resets it and replays it on mStageStartLayer.
     */
    protected SequenceEntityModifier mStageStartModifier;

    protected ComposedAnimatedSprite mMineSprite;

    protected NumberSprite mMineralNumberSprite;

    /**
     * One lock sprite per card slot. Slots without a chosen card show tile 0 or tile 1, depending
     * on the bag size checked in addPlayerUI.
     */
    protected ComposedAnimatedSprite[] mCardLockSprite;

    protected Sprite mTotalCrystalSprite;

    protected NumberSprite mTotalCrystalNumberSprite;

    protected Sprite mFireBallIconSprite;

    protected Sprite mFBCrystalSprite;

    protected NumberSprite mFBCrystalNumberSprite;

    protected Sprite mFortIconLeftSprite;

    protected Sprite mFortIconRightSprite;

    protected Sprite mFortHealthBoxLeftSprite;

    protected Sprite mFortHealthBoxRightSprite;

    protected Sprite mRadarMapSprite;

    protected Sprite mRadarViewSprite;

    protected Sprite mPauseIconSprite;

    /**
     * Lane highlight. playDragGuide also positions it while the drag guide is shown.
     */
    public Sprite mLaneHLSprite;

    protected Sprite mRadarHLSprite;

    /**
     * Camera shake, built once in the constructor. Its listeners move the camera rather than the
     * entity the shake is registered on.
     */
    public SequenceEntityModifier mCameraShakeModifier;

    /**
     * Fort wobble reused for each result; playDialog unregisters it, resets it and registers it
     * again.
     */
    public LoopEntityModifier mFortShakeModifier;

    /**
     * Per-slot overlay that shrinks while the card's cooldown runs.
     */
    protected Sprite[] mCoolDownSprite;

    /**
     * Per-slot overlay shown while the card is unaffordable or the guide is before step 4. It uses
     * the same texture region as the cooldown overlay.
     */
    protected Sprite[] mDeactiveSprite;

    /**
     * Cooldown animations, one per chosen card, rebuilt by addPlayerUI. A slot can be picked only
     * when its modifier has finished or has not yet run.
     */
    protected ScaleAtModifier[] mCDScaleAtModifier;

    /**
     * Price number shown in each card slot.
     */
    protected NumberSprite[] mRscText;

    protected ChangeableText mRscLvText;

    protected AlphaModifier mRadarHLModifier;

    protected AlphaModifier mLaneHLModifier;

    /**
     * Eight smog sprites: the first four for the left fort, the last four for the right fort.
     */
    protected AnimatedSprite[] mSmogSprites;

    /**
     * Copy of the card's unit that is being dragged. It is null when nothing is dragged and after
     * a successful drop.
     */
    protected Unit mUserSelUnit;

    /**
     * Slot being dragged. For a fireball drag it is set past the end of the cooldown array, so the
     * cooldown restart skips it.
     */
    protected int mUserSelIndex;

    /**
     * Fireball icon that follows the finger during a fireball drag.
     */
    protected Sprite mUserSelFireBall;

    /**
     * Fort sprites: 0 and 1 are the left (player) fort, 2 and 3 the right (enemy) fort, and the
     * odd ones go on mFrontBgLayer. Each shows tile 0 at stage start, tile 1 once its fort's
     * health is below half, and tile 2 when the FORT_RUIN sound plays.
     */
    public ComposedAnimatedSprite[] mFortSprites;

    /**
     * Four explosion sprites, reused by playFortExplode for whichever fort falls.
     */
    public ComposedAnimatedSprite[] mFortExplodeSprite;

    /**
     * Reused buffer for the m:ss time label built in updateGameScene.
     */
    protected StringBuffer mStringBuffer;

    /**
     * Current nudge size of the camera shake. On a first run it counts 5, 4, 3, 2, and the value
     * carries over between runs.
     */
    protected int mShakeRange = 0;

    /**
     * True while the slide-in in showMainUI runs; the update handler leaves the radar view still
     * during that time.
     */
    private boolean isInAnimated = false;

    /**
     * Builds only the HUD, the camera reference, the update handler and the two shake modifiers.
     * Sprites and layers are made later in createBGAndSprites, createGameUI and attachEverything.
     */
    public GameScene(final GameActivity context) {
        super(context);
        mHUD = new HUD() {
            // an entity is always taken from its previous parent before being attached here
            @Override
            public synchronized void attachChild(final IEntity pEntity) {
                pEntity.detachSelf();
                super.attachChild(pEntity);
            }
        };
        mGameActivity = context;
        mCamera = mGameActivity.getEngine().getCamera();

        mIUpdateHandler = new gameSceneUpdateHandler();
        mStringBuffer = new StringBuffer();
        // Three counters, matching the three that updateGameScene zeroes.
        sDieSoundCount = new int[3];
        // Sized to the maximum card count, so any slot index from the card bar is valid.
        mUnitAliveNum = new int[Card.SELECTED_CARD_MAX];
        createCameraShakeModifier();
        createFortShakeModifier();
    }

    /**
     * Builds the shake as nine timed steps: a 0.25 s pause, then four nudge/return pairs of 0.1 s
     * each, 1.05 s in all. On a first run the nudges move the centre left by 5, 4, 3 and 2 and up
     * by 5, 1, 1 and 1. Each return moves it right by the same x and down by 2, so both x and y
     * end where they started.
     */
    protected void createCameraShakeModifier() {
        final IEntityModifier.IEntityModifierListener nudgeListener = new IEntityModifier.IEntityModifierListener() {

            @Override
            public void onModifierStarted(final IModifier<IEntity> pModifier, final IEntity pItem) {
                // A range of 0 or 1 starts a new sweep at 5; otherwise the range shrinks by one
                // per nudge.
                if (mShakeRange <= 1) {
                    mShakeRange = 5;
                } else {
                    mShakeRange--;
                }
                // Start of a sweep: remember the camera centre.
                if (mShakeRange == 5) {
                    mCameraX = mCamera.getCenterX();
                    mCameraY = mCamera.getCenterY();
                }
                ((SmoothCamera) mCamera).setMaxVelocity(50f, 50f);
                // The smooth camera's speed is cut to 50, so the shift is eased rather than
                // applied as a jump. The first nudge of a sweep also moves up by the full range,
                // and later nudges move up by 1.
                mCamera.setCenter(mCamera.getCenterX() - mShakeRange,
                        mCamera.getCenterY() - (mShakeRange == 5 ? mShakeRange : 1));
            }

            @Override
            public void onModifierFinished(final IModifier<IEntity> pModifier, final IEntity pItem) {
            }
        };

        final IEntityModifier.IEntityModifierListener returnListener = new IEntityModifier.IEntityModifierListener() {

            @Override
            public void onModifierStarted(final IModifier<IEntity> pModifier, final IEntity pItem) {
                // Moves back right by the same range and down by 2.
                mCamera.setCenter(mCamera.getCenterX() + mShakeRange, mCamera.getCenterY() + 2f);
            }

            // When a return step ends, the camera speed goes back to 1000, so ordinary camera
            // moves are quick again.
            @Override
            public void onModifierFinished(final IModifier<IEntity> pModifier, final IEntity pItem) {
                ((SmoothCamera) mCamera).setMaxVelocity(1000f, 1000f);
            }
        };

        // One leading delay plus two steps per nudge: 1 + 4 * 2 = 9 slots.
        final DelayModifier[] steps = new DelayModifier[8 * 1 + 1];
        steps[0] = new DelayModifier(0.25f);
        for (int i = 0; i < 4; i++) {
            steps[i * 2 + 1] = new DelayModifier(0.1f, nudgeListener);
            steps[i * 2 + 2] = new DelayModifier(0.1f, returnListener);
        }
        mCameraShakeModifier = new SequenceEntityModifier(new IEntityModifier.IEntityModifierListener() {

            @Override
            public void onModifierStarted(final IModifier<IEntity> pModifier, final IEntity pItem) {

            }

            @Override
            public void onModifierFinished(final IModifier<IEntity> pModifier, final IEntity pItem) {
                // At the end the centre y is forced to 240, the y that every other camera move in
                // this scene uses.
                mCamera.setCenter(mCamera.getCenterX(), 240f);
            }
        }, steps);
    }

    /**
     * Wobble for a fort sprite. One pass moves +5 and back in x, then +3 and back in y, at 0.05 s
     * per move, so it ends where it started; six passes last 1.2 s.
     */
    protected void createFortShakeModifier() {
        final IEntityModifier[] moves = { new MoveByModifier(0.05f, 5, 0),
                new MoveByModifier(0.05f, -5, 0), new MoveByModifier(0.05f, 0, 3),
                new MoveByModifier(0.05f, 0, -3) };
        final SequenceEntityModifier pass = new SequenceEntityModifier(moves);
        mFortShakeModifier = new LoopEntityModifier(pass, 3 * 2) {

            @Override
            public void reset() {
                super.reset();
                // mFinished is cleared after the base reset, so the reused loop runs again when
                // playDialog registers it.
                mFinished = false;
            }

        };

    }

    @Override
    protected void registerHandlers() {
        // Removed before it is added, so a second call from startNextStage does not register the
        // handler twice.
        unregisterUpdateHandler(mIUpdateHandler);
        registerUpdateHandler(mIUpdateHandler);
        this.setOnSceneTouchListener(this);
        this.setOnAreaTouchListener(this);
    }

    @Override
    protected void initTextureRegions() {

    }

    @Override
    protected void initTextures() {
        // Starts from the texture manager's shared atlas list and appends the common UI and dialog
        // atlases; onSwitchIn later swaps the background atlases in this same list.
        mTexturesAL = GameSceneTextureMgr.mTexturesAL;
        mTexturesAL.add(UICommonTextureMgr.tUICommon);
        mTexturesAL.add(GameDlg.tGameDlg);
    }

    @Override
    protected void createBGAndSprites() {
        // One sprite per world/part pair; mBgTextureRegion is indexed the same way.
        mSpriteBg = new Sprite[GameSceneTextureMgr.mBgNameStrings.length
                * GameSceneTextureMgr.mBgNameExtStrings.length];

        for (int i = 0; i < GameSceneTextureMgr.mBgNameStrings.length
                * GameSceneTextureMgr.mBgNameExtStrings.length; i++) {
            // Parts in the first half of each world's run go at the left edge (x -5) and the rest
            // at x 1014. With two parts per world, index 6 is part 0 on the left and index 7 is
            // part 1 on the right.
            if (i % GameSceneTextureMgr.mBgNameExtStrings.length < GameSceneTextureMgr.mBgNameExtStrings.length / 2) {
                mSpriteBg[i] = new Sprite(-5, -5, GameSceneTextureMgr.mBgTextureRegion[i]);
            } else {
                mSpriteBg[i] = new Sprite(1014, -5,
                        GameSceneTextureMgr.mBgTextureRegion[i]);
            }
            mSpriteBg[i].setIgnoreUpdate(true);
        }

        mSmogSprites = new AnimatedSprite[8];
        for (int i = 0; i < 8; i++) {
            // Smog starts unattached; the update handler attaches each group of four when its fort
            // falls below half health.
            mSmogSprites[i] = new ComposedAnimatedSprite(sSmogX[i], sSmogY[i],
                    GameSceneTextureMgr.mSmogTextureRegion[i]);
            mSmogSprites[i].setScale(1.3f);
        }

        mFortSprites = new ComposedAnimatedSprite[GameSceneTextureMgr.mFortTextureRegion.length];
        // x for each fort sprite: the first two at the left edge, the last two near the right
        // edge.
        int sPosX[] = new int[] { -5, -5, 1046, 1036 };
        for (int i = 0; i < mFortSprites.length; i++) {
            mFortSprites[i] = new ComposedAnimatedSprite(sPosX[i], 0,
                    GameSceneTextureMgr.mFortTextureRegion[i]);
        }

        mFortExplodeSprite = new ComposedAnimatedSprite[4];
        for (int i = 0; i < 4; i++) {
            // Explosion sprites start off-screen at -200, -200 until playFortExplode places them.
            mFortExplodeSprite[i] = new ComposedAnimatedSprite(-200, -200,
                    (PlistComposedTextureRegion) GameSceneTextureMgr.getUnitTextureRegion(0, 41,
                            true));
        }

        mGamePauseDlg = new GamePauseDlg(this);
        mStageCompleteDlg = new StageCompleteDlg(this);

        mMineSprite = new ComposedAnimatedSprite(80, 404, GameSceneTextureMgr.mMineRegion);
        // The mine animates at 180 ms per frame. onPause stops its updates and the end of
        // showMainUI resumes them.
        mMineSprite.animate(180L);

        // Builds the layers and the card bar and radar sprites that startNextStage later attaches.
        createGameUI();
    }

    @Override
    protected void attachEverything() {
        // One Lane per row; each lane owns the unit and fireball circle layers that
        // initBattlefield attaches.
        mLanes = new Lane[Lane.sLaneNumber];
        for (int i = 0; i < Lane.sLaneNumber; i++) {
            mLanes[i] = new Lane(this, i);
        }
        mRscText = new NumberSprite[Card.SELECTED_CARD_MAX];
        for (int i = 0; i < Card.SELECTED_CARD_MAX; i++) {
            // Price text for slot i sits 26 pixels right of the slot's left edge at 75 * i + 237,
            // so slot 2 is at x 413.
            mRscText[i] = new NumberSprite(
                    (75 * i) + 237 + 26, 392,
                    GameSceneTextureMgr.mMainUITexture, "mine_spend_number.png", 3, false);
        }
    }

    @Override
    public boolean IsTexturesLoaded() {
        // Treats the list as loaded once its last atlas is on the hardware. After onSwitchIn, that
        // atlas is the guide atlas when the guide is needed, and otherwise the current world's
        // last background atlas.
        return mTexturesAL.get(mTexturesAL.size() - 1).isLoadedToHardware();
    }

    /**
     * Last scene touch position, kept for onSceneScrolled and for the drags that the pause button
     * forwards.
     */
    protected float curX = 0;

    protected float curY = 0;

    /**
     * Touch x where the scroll grab began.
     */
    protected float mGrabbedX;

    /**
     * Camera centre x when the grab began; scrolling moves relative to it.
     */
    protected float mInitCameraX;

    /**
     * Set by a touch-down above the card bar (y < 397).
     */
    protected boolean bGrabbed;

    /**
     * Set once the finger has moved 30 pixels sideways from the grab point. It stays set until
     * touch-up, so small moves after that keep scrolling.
     */
    protected boolean bXScrolled;

    /**
     * The touch position is recorded even when the game is not running, so the pause button's
     * forwarded events use the latest point; while not running, the event is declined. Drag
     * handling runs before scrolling, so on touch-up a drop is processed before the scroll flags
     * reset.
     */
    @Override
    public boolean onSceneTouchEvent(final Scene pScene, final TouchEvent pSceneTouchEvent) {
        // Any scene touch hides the guide at step 3.
        if (Guide.getCurrentStep() == 3) {
            Guide.hide();
        }
        curX = pSceneTouchEvent.getX();
        curY = pSceneTouchEvent.getY();

        if (mState != GameSceneState.GAME_RUNNING) {
            return false;
        }
        handleUnitDrag(pSceneTouchEvent, curX, curY);
        handleSceneScroll(pSceneTouchEvent);

        return true;
    }

    protected void handleSceneScroll(final TouchEvent pTouchEvent) {
        if (pTouchEvent.isActionDown()) {
            // A touch-down on the card bar does not grab, so picking a card never scrolls the map.
            if (curY < 397) {
                bGrabbed = true;
                mGrabbedX = curX;
                mInitCameraX = mCamera.getCenterX();
            }
        } else if (pTouchEvent.isActionMove()) {
            if (bGrabbed) {
                if (bXScrolled || curX >= mGrabbedX + 30 || curX <= mGrabbedX - 30) {
                    bXScrolled = true;
                    onSceneScrolled();
                }
            }
        } else if (pTouchEvent.isActionUp()) {
            if (bGrabbed && bXScrolled) {
                onSceneScrolled();
            }
            bGrabbed = false;
            bXScrolled = false;
            // A touch-up lower than y 480 drops the current selection and fades out both
            // highlights.
            if (curY > 480) {
                clearUserUnit();
                mLaneHLModifier.reset();
                mLaneHLSprite.registerEntityModifier(mLaneHLModifier);
                mRadarHLModifier.reset();
                mRadarHLSprite.registerEntityModifier(mRadarHLModifier);
            }
        }
    }

    /**
     * The map moves 1.2 pixels for each pixel dragged, opposite to the finger, with the centre
     * clamped to 400..800. For example, a grab at x 300 with centre 600 and the finger at 400
     * gives 600 - 100 * 1.2 = 480; the finger at 100 gives 840, which is clamped to 800.
     */
    private void onSceneScrolled() {
        if (mState != GameSceneState.GAME_RUNNING) {
            return;
        }
        // update map
        float centerX = mInitCameraX - (curX - mGrabbedX) * 1.2f;
        float centerY = 240f;
        if (centerX <= 400f) {
            mCamera.setCenter(400f, centerY);

        } else if (centerX >= 800f) {
            mCamera.setCenter(800f, centerY);
        } else {
            mCamera.setCenter(centerX, centerY);
        }
    }

    /**
     * Builds each layer and UI sprite once. addGameMenuSprites attaches them for each stage, and
     * showMainUI and addPlayerUI finish the card bar.
     */
    protected void createGameUI() {
        mMainUILayer = new SmartEntity(0, 0);

        mEffectLayer = new SmartEntity(0, 0);
        mMineralLayer = new SmartEntity(0, 0);
        mFrontBgLayer = new SmartEntity(0, 0);
        mAnimalLayer = new SmartEntity(0, 0);
        mStageStartLayer = new SmartEntity(0, 0);

        mTopUILayer = new SmartSpriteGroup(GameSceneTextureMgr.mMainUITexture, 200);

        // game UI
        createMainUIBottom();
        mStageSprite = new Sprite(4, 393, UICommonTextureMgr.rLStage);

        mStageNumberSprite = new NumberSprite(29, 425, UICommonTextureMgr.tUICommon,
                "stage_number.png", 4, true);

        // addGameMenuSprites later moves the banner and its number to y 170.
        mStageStartSprite = new Sprite(0, 140, GameSceneTextureMgr.mStageStartTextureRegion);
        mStageStartNumberSprite = new NumberSprite(270.0f, 140f,
                GameSceneTextureMgr.mMainUITexture, "stage_start_number.png", 4, true);

        // Banner path: in from x -100 to 230 over 0.6 s, a 1.9 s hold, then out to x 800 over 0.3
        // s, 2.8 s in all. The listener shows the banner at full alpha when it starts and hides it
        // at the end.
        final IEntityModifier moveIn = new MoveModifier(0.6f, -100.0f, 230f, 0f, 0f);
        final IEntityModifier delayTime = new DelayModifier(1.9f);
        final IEntityModifier moveOut = new MoveModifier(0.3f, 230f, 800.0f, 0f, 0f);
        mStageStartModifier = new SequenceEntityModifier(new IEntityModifier.IEntityModifierListener() {

            @Override
            public void onModifierStarted(final IModifier<IEntity> pModifier, final IEntity pItem) {
                pItem.setAlpha(1.0f);
                pItem.setVisible(true);
            }

            @Override
            public void onModifierFinished(final IModifier<IEntity> pModifier, final IEntity pItem) {
                pItem.setVisible(false);
            }
        }, moveIn, delayTime, moveOut);

        mMineralNumberSprite = new NumberSprite(134, 416, GameSceneTextureMgr.mMainUITexture,
                "mine_number.png", 5, false);
        mCardLockSprite = new ComposedAnimatedSprite[Card.SELECTED_CARD_MAX];
        for (int i = 0; i < Card.SELECTED_CARD_MAX; i++) {
            // Lock sprites share the slot grid, slot i at x 75 * i + 237, and each is built from a
            // deepCopy of the slot region.
            mCardLockSprite[i] = new ComposedAnimatedSprite((75 * i) + 237, 397,
                    UICommonTextureMgr.mrCardSlot.deepCopy());
        }
        mFireBallIconSprite = new Sprite(697, 417,
                GameSceneTextureMgr.mFireballIconTextureRegion);
        mFBCrystalSprite = new Sprite(752, 434, UICommonTextureMgr.rIconCrystalBig);

        mTotalCrystalSprite = new Sprite(690, 386, UICommonTextureMgr.rIconCrystal);
        mTotalCrystalSprite.setScale(0.8f);
        mTotalCrystalNumberSprite = new NumberSprite(718, 390,
                GameSceneTextureMgr.mMainUITexture, "mine_number.png", 5, true);

        // addGameMenuSprites moves it to y 434, or to x 753 for two-digit prices.
        mFBCrystalNumberSprite = new NumberSprite(748, 447, GameSceneTextureMgr.mMainUITexture,
                "crystal_number.png", 2, false);
        // top ui
        mFortIconLeftSprite = new Sprite(2, 1, GameSceneTextureMgr.mFortIconLeftTextureRegion);
        mFortIconRightSprite = new Sprite(720, 1,
                GameSceneTextureMgr.mFortIconRightTextureRegion);
        mFortIconLeftSprite.setScaleY(AppContext.getScaleYMakeup());
        mFortIconRightSprite.setScaleY(AppContext.getScaleYMakeup());
        mFortHealthBoxLeftSprite = new Sprite(58, 4,
                GameSceneTextureMgr.mFortHealthBoxLeftTextureRegion);
        mFortHealthBoxRightSprite = new Sprite(532, 4,
                GameSceneTextureMgr.mFortHealthBoxRightTextureRegion);
        mRadarMapSprite = new Sprite(240, 5, GameSceneTextureMgr.mRadarMapTextureRegion);
        mRadarViewSprite = new Sprite(275, 4, GameSceneTextureMgr.mRadarViewTextureRegion);
        mRadarViewSprite.setScaleY(1.02f);
        // The radar highlight starts at the radar map's x; its y is set per lane from
        // RADAR_LANE_START_Y.
        mRadarHLSprite = new Sprite(240, 8, GameSceneTextureMgr.mRadarHLTextureRegion);
        mRadarHLSprite.setBlendFunction(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);

        final IEntityModifier.IEntityModifierListener radarHLListener = new IEntityModifier.IEntityModifierListener() {

            @Override
            public void onModifierStarted(final IModifier<IEntity> pModifier, final IEntity pItem) {
            }

            @Override
            public void onModifierFinished(final IModifier<IEntity> pModifier, final IEntity pItem) {
                pItem.setVisible(false);
            }
        };
        // Fades over 1 s and then hides; handleUnitDrag and handleSceneScroll reset it and
        // register it again after each drag.
        mRadarHLModifier = new FadeOutModifier(1f, radarHLListener);

        createPauseButton();

        // Lane highlight, scaled 1.5 wide about its top-left corner; its y is set to the top of
        // the lane under the finger.
        mLaneHLSprite = new Sprite(0, 100, GameSceneTextureMgr.mLanesHLTextureRegion);
        mLaneHLSprite.setScaleCenter(0, 0);
        mLaneHLSprite.setScaleX(1.5f);
        mLaneHLSprite.setBlendFunction(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);

        final IEntityModifier.IEntityModifierListener laneHLListener = new IEntityModifier.IEntityModifierListener() {

            @Override
            public void onModifierStarted(final IModifier<IEntity> pModifier, final IEntity pItem) {
            }

            @Override
            public void onModifierFinished(final IModifier<IEntity> pModifier, final IEntity pItem) {
                pItem.setVisible(false);
            }
        };
        mLaneHLModifier = new FadeOutModifier(1f, laneHLListener);

        mCoolDownSprite = new Sprite[Card.SELECTED_CARD_MAX];
        mDeactiveSprite = new Sprite[Card.SELECTED_CARD_MAX];
        for (int i = 0; i < Card.SELECTED_CARD_MAX; i++) {

            // Both overlays start off-screen; addPlayerUI places them 4 pixels inside the slot at
            // y 401.
            mCoolDownSprite[i] = new Sprite(-200, -200,
                    GameSceneTextureMgr.mCoolDownTextureRegion[i]);
            mDeactiveSprite[i] = new Sprite(-200, -200,
                    GameSceneTextureMgr.mCoolDownTextureRegion[i]);
            // The overlays are enlarged to 1.04 wide and 1.2 tall; the cooldown modifier later
            // animates only the height of the cooldown overlay.
            mCoolDownSprite[i].setScaleY(1.2f);
            mCoolDownSprite[i].setScaleX(1 + 0.04f);
            mDeactiveSprite[i].setScaleY(1.2f);
            mDeactiveSprite[i].setScaleX(1 + 0.04f);
        }

    }

    protected void createMainUIBottom() {
        // Bottom bar background; its area handler returns false for every touch.
        mMainUIBottomSprite = new Sprite(0f, 374f, GameSceneTextureMgr.mMainUIBottomTextureRegion) {
            @Override
            public boolean onAreaTouched(final TouchEvent pSceneTouchEvent,
                    final float pTouchAreaLocalX, final float pTouchAreaLocalY) {
                return false;
            }
        };
    }

    /**
     * Handles one touch phase of a drag from the card bar. Touch-down picks a card slot or the
     * fireball icon, touch-move follows the finger and highlights the lane under it, and touch-up
     * places the unit or fires the fireball on the lane under the finger. Anything still held
     * after touch-up is dropped by clearUserUnit, so a drop outside every lane costs nothing.
     */
    protected void handleUnitDrag(final TouchEvent pSceneTouchEvent, final float pTouchX,
            final float pTouchY) {
        float right, bottom, top, left;

        if (pSceneTouchEvent.isActionDown()) {
            // clear
            mUserSelUnit = null;
            mUserSelFireBall = null;

            // card bar check
            left = 237;
            right = 790;
            top = 397;
            bottom = 480;
            // Touches outside the bar rectangle (x 237..790, y from 397 up to but not including
            // 480) start nothing.
            if (pTouchX < left || pTouchX > right || pTouchY < top
                    || pTouchY >= bottom) {
                return;
            }

            // select unit check
            final ArrayList<Card> chosenCards = mGameActivity.mPlayer.getChosenCards();
            if (chosenCards == null || chosenCards.size() == 0) {
                return;
            } else {
                // Slot i covers x from 75 * i + 237 up to the start of the next slot, so a touch
                // at x 400 falls in slot 2 (387..462).
                for (int i = 0; i < chosenCards.size(); i++) {
                    final int stoneCost = getUnitStoneCost(i);
                    left = 75 * i + 237;
                    right = 75 * (i + 1) + 237;
                    top = 397;
                    bottom = 480;
                    // A slot can be picked only if its cooldown has finished or never started, the
                    // player can pay its current price, and the guide has reached step 4.
                    if (mGameActivity.mPlayer.getChosenCards() != null && pTouchX >= left
                            && pTouchX < right && pTouchY >= top
                            && pTouchY < bottom && mCDScaleAtModifier != null
                            && i < mCDScaleAtModifier.length && mCDScaleAtModifier[i] != null
                            && ((mCDScaleAtModifier[i].isFinished())
                            || (mCDScaleAtModifier[i].getSecondsElapsed() <= 0))
                            && mGameActivity.mPlayer.getResource() >= stoneCost
                            && Guide.getCurrentStep() >= 4) {// cd finished

                        mUserSelUnit = mGameActivity.mPlayer.getChosenCards().get(i).getUnit()
                                .deepCopy();
                        // Camp 0 units are drawn at the finger and other camps are offset by -50,
                        // -25; the move and up phases repeat the same rule.
                        if (mUserSelUnit.getCamp() == 0) {
                            mUserSelUnit.setSpritePos(pTouchX, pTouchY);
                        } else {
                            mUserSelUnit.setSpritePos(pTouchX - 50,
                                    pTouchY - 25);
                        }
                        mUserSelUnit.setAlive(true);
                        mUserSelUnit.attachToScene(mMainUILayer);
                        mUserSelIndex = i;
                        // The slot is also stored on the unit; getSelectedLink is read on drop to
                        // price the unit and count it.
                        mUserSelUnit.setSelectedLink(i);
                        break;
                    }
                }

                // select fireball check
                left = 695;
                right = 790;
                // The fireball is picked only when no card was picked, the touch is within x
                // 695..790, and the crystals cover getFBCrystal().
                if (pTouchX >= left && pTouchX <= right
                        && Player.getCrystals() >= getFBCrystal()
                        && mUserSelUnit == null) {
                    mUserSelFireBall = new Sprite(pTouchX - 44, pTouchY - 50,
                            GameSceneTextureMgr.mFireballIconTextureRegion);
                    mMainUILayer.attachChild(mUserSelFireBall);
                    // An index past the end of mCDScaleAtModifier, which has one entry per chosen
                    // card.
                    mUserSelIndex = mGameActivity.mPlayer.getChosenCards().size() + 1;
                } else {
                    return;
                }

            }
        } else if (pSceneTouchEvent.isActionMove()) {
            // move selected unit
            if (mUserSelUnit != null) {
                if (mUserSelUnit.getCamp() == 0) {
                    mUserSelUnit.setSpritePos(pTouchX, pTouchY);
                } else {
                    mUserSelUnit.setSpritePos(pTouchX - 50, pTouchY - 25);
                }

            } else if (mUserSelFireBall != null) {
                mUserSelFireBall.setPosition(pTouchX - 44, pTouchY - 50);
            } else {
                return;
            }

            // check each line
            for (int i = 0; i < Lane.sLaneNumber; i++) {
                final int y = i * Lane.sCellHeight + Lane.sCellYStart;
                if (pTouchY > y
                        && pTouchY < (i + 1) * Lane.sCellHeight + Lane.sCellYStart) {
                    // while the drag guide is showing, the lane highlight is left to the guide
                    if (Guide.getCurrentStep() == 4 && !Guide.isHide()) {
                        // not highlight
                    } else {
                        mLaneHLSprite.setPosition(0, y);
                        mLaneHLSprite.setAlpha(1f);
                        mLaneHLSprite.setVisible(true);
                    }

                    // The radar highlight follows the lane even while the guide controls the lane
                    // highlight.
                    mRadarHLSprite.setPosition(240, RADAR_LANE_START_Y + i * 10);
                    mRadarHLSprite.setAlpha(1f);
                    mRadarHLSprite.setVisible(true);
                    if (mUserSelFireBall != null) {
                        mLanes[i].showFBCircle(true);
                    }
                } else {
                    // Fireball circles show only on the lane under the finger, and only during a
                    // fireball drag.
                    mLanes[i].showFBCircle(false);
                }
            }
            // Above y 100 or over the card bar (y > 390) no lane is targeted, so both highlights
            // are hidden; over the bar they stay while the drag guide is visible.
            if (pTouchY < 100 || (pTouchY > 390// check range
                    && (Guide.getCurrentStep() != 4 || Guide.isHide()))) {
                mLaneHLSprite.setVisible(false);
                mRadarHLSprite.setVisible(false);
            }
        } else if (pSceneTouchEvent.isActionUp()) {
            if (mUserSelUnit != null) {
                if (mUserSelUnit.getCamp() == 0) {
                    mUserSelUnit.setSpritePos(pTouchX, pTouchY);
                } else {
                    mUserSelUnit.setSpritePos(pTouchX - 50, pTouchY - 25);
                }
            } else if (mUserSelFireBall != null) {
                mUserSelFireBall.setPosition(pTouchX - 44, pTouchY - 50);
            } else {
                return;
            }

            // check each line
            for (int i = 0; i < Lane.sLaneNumber; i++) {
                if (mUserSelUnit != null) {
                    // For a unit drop, lane 0 starts at y 60 instead of sCellYStart; the other
                    // lanes use the same bounds as the move phase.
                    final int y = i * Lane.sCellHeight + (i == 0 ? 60 : Lane.sCellYStart);
                    if (pTouchY > y
                            && pTouchY < (i + 1) * Lane.sCellHeight + Lane.sCellYStart) {

                        // While the drag guide is showing, a drop outside the highlighted lane is
                        // refused: the loop stops and clearUserUnit drops the unit.
                        if (Guide.getCurrentStep() == 4 && !Guide.isHide()
                                && !mLaneHLSprite.contains(pTouchX, pTouchY)) {
                            break;
                        }

                        // while the drag guide is showing, the lane highlight is left to the guide
                        if (Guide.getCurrentStep() == 4 && !Guide.isHide()) {
                            // not highlight
                        } else {
                            mLaneHLSprite.setPosition(0, i * Lane.sCellHeight + Lane.sCellYStart);
                        }
                        mRadarHLSprite.setPosition(240, RADAR_LANE_START_Y + i * 10);
                        if (mUserSelUnit != null) {
                            // The unit is placed at column 0 of the lane, then moved from the UI
                            // layer to the lane's biped layer for camp 0 or to its quad layer for
                            // other camps.
                            mUserSelUnit.setPos(0, i, mLanes[i]);
                            mLanes[i].addUnit(mUserSelUnit, 0);
                            mUserSelUnit.detachFromScene(mMainUILayer);
                            if (mUserSelUnit.getCamp() == 0) {
                                mUserSelUnit.attachToScene(mLanes[i].mBipedLayer);
                            } else {
                                mUserSelUnit.attachToScene(mLanes[i].mQuadLayer);
                            }

                            mUserSelUnit.updateRadarPosition();
                            mUserSelUnit.flashRadarPoint();

                            // cost rsc
                            final int stoneCost = getUnitStoneCost(mUserSelUnit.getSelectedLink());
                            // The price is read before the alive count below is raised, so the
                            // player pays the price the slot showed.
                            mGameActivity.mPlayer.updateResource(-stoneCost);
                            // more units of this kind alive make the next one dearer
                            mUnitAliveNum[mUserSelUnit.getSelectedLink()]++;

                            if (Guide.getCurrentStep() == 4) {
                                Guide.hide();
                            }
                            // Refreshes the slot prices and the unaffordable overlays using the
                            // new count and the reduced resource.
                            updateCDBoxes();
                            updateTotalMineral();
                            // set cd
                            if (mUserSelIndex < mCDScaleAtModifier.length) {
                                // Restarts the slot's cooldown; until it finishes, the slot cannot
                                // be picked on touch-down.
                                mCDScaleAtModifier[mUserSelIndex].reset();
                                mCoolDownSprite[mUserSelIndex].setVisible(true);
                                mCoolDownSprite[mUserSelIndex]
                                        .registerEntityModifier(mCDScaleAtModifier[mUserSelIndex]);
                            }
                            // Cleared so that clearUserUnit below does not detach the placed unit.
                            mUserSelUnit = null;
                        }
                        // A drop inside a lane's bounds ends the search whether or not the unit
                        // was placed.
                        break;
                    }
                } else if (mUserSelFireBall != null) {
                    final int y = i * Lane.sCellHeight + Lane.sCellYStart;
                    if (pTouchY > y
                            && pTouchY < (i + 1) * Lane.sCellHeight + Lane.sCellYStart) {
                        mLaneHLSprite.setPosition(0, y);
                        mRadarHLSprite.setPosition(240, RADAR_LANE_START_Y + i * 10);
                        mUserSelFireBall.detachSelf();

                        // Fires on that lane and charges the crystals; nulling the icon keeps
                        // clearUserUnit from posting another detach.
                        mLanes[i].startFireball();
                        Player.changeCrystals(-getFBCrystal());
                        updateTotalCrystalText();
                        mUserSelFireBall = null;
                        mLanes[i].showFBCircle(false);
                        break;
                    }
                }
            }
            // Drops whatever is still held and hides the fireball circles.
            clearUserUnit();
            if (Guide.getCurrentStep() == 4 && !Guide.isHide()) {

            } else {
                // The highlight fade-out starts on each release unless the drag guide is holding
                // the lane highlight.
                mLaneHLModifier.reset();
                mLaneHLSprite.registerEntityModifier(mLaneHLModifier);
            }
            mRadarHLModifier.reset();
            mRadarHLSprite.registerEntityModifier(mRadarHLModifier);
        }
    }

    /**
     * Price of a slot: the unit's base stone cost scaled by 1 plus its alive count over a rate,
     * with camp 2 units using DRAGON_PRICE_INCR_RATE. The result is rounded and capped at 999.
     * index must be a position in the chosen card list.
     */
    protected int getUnitStoneCost(final int index) {
        final Unit u = mGameActivity.mPlayer.getChosenCards().get(index).getUnit();
        int ret;
        if (u.getCamp() == 2) {
            ret = Math.round(u.getStoneCost() * (1 + mUnitAliveNum[index] / StageDataConstants.DRAGON_PRICE_INCR_RATE));
        } else {
            ret = Math.round(u.getStoneCost() * (1 + mUnitAliveNum[index] / StageDataConstants.UNIT_PRICE_INCR_RATE));
        }
        if (ret > 999) {
            ret = 999;
        }
        return ret;
    }

    /**
     * Pause button on the HUD. A release pauses only when the touch began on the button with a
     * touch-down, the game is running, and the stage timer has started.
     */
    protected void createPauseButton() {
        mPauseIconSprite = new Sprite(15, 95, GameSceneTextureMgr.mPauseIconTextureRegion) {
            boolean bClicked = false;

            @Override
            public boolean onAreaTouched(final TouchEvent pSceneTouchEvent,
                    final float pTouchAreaLocalX, final float pTouchAreaLocalY) {
                if (pSceneTouchEvent.isActionDown()) {
                    bClicked = true;
                } else if (pSceneTouchEvent.isActionUp() && bClicked) {
                    if (((mState == GameSceneState.GAME_RUNNING)) && StageData.mTotalTimeSlot > 0) {
                        // The pause is applied on the update thread through mPauseRunnable.
                        mGameActivity.runOnUpdateThread(mPauseRunnable);
                    }
                } else {
                    // any other touch over the button is handled as a unit drag
                    handleUnitDrag(pSceneTouchEvent, curX, curY);
                    return true;
                }
                return true;
            }
        };
        mPauseIconSprite.setScaleY(AppContext.getScaleYMakeup());
    }

    /**
     * Resets the scene for the stage in mStageData and starts its intro. The state is set to
     * GAME_PAUSE first, so touches and result checks stay idle until mStartRunnable sets
     * GAME_RUNNING.
     */
    public void startNextStage() {
        UMengHelper.startLevel(GameActivity.sCurrentStage);

        mGameActivity.mStageData.stopTimer();
        mState = GameSceneState.GAME_PAUSE;
        swithToScene();

        GameActivity.sSoundPlayer.stopAllSounds();
        mGameActivity.CheckAndHideAD();
        // Removes every layer from the scene. attachBackground and initBattlefield add them back
        // in draw order: background parts and even fort sprites first, then the mineral, animal,
        // effect and front layers.
        detachChildren();

        clearTouchAreas();

        attachBackground();

        hideMainUI();

        initBattlefield(mGameActivity.mStageData);
        // A new Enemy for each stage, built from the stage data.
        mEnemy = new Enemy(this, mGameActivity.mStageData);

        // player
        mGameActivity.mPlayer.reset();
        // Runs after the player reset, so the mineral count it shows is the reset value.
        addGameMenuSprites();
        // Prices start again from the base each stage.
        for (int i = 0; i < Card.SELECTED_CARD_MAX; i++) {
            mUnitAliveNum[i] = 0;
        }

        registerHandlers();

        GameActivity.mCurrentScore = 0;
        mUserSelUnit = null;
        mUserSelFireBall = null;

        // Both forts go back to tile 0.
        for (int i = 0; i < mFortSprites.length; i++) {
            mFortSprites[i].setCurrentTileIndex(0);
        }

        // Runs last, once the layers, units and handlers are ready.
        playStartShow();
    }

    /**
     * Lets the intro queue wait until the scene's textures are on the hardware.
     */
    TriggerCondition mStartTrigger = new TriggerCondition() {

        @Override
        public boolean satisfied() {
            return IsTexturesLoaded();
        }
    };

    /**
     * Queues the intro on mFrontBgLayer: wait for textures with 2000 as the limit, show the stage
     * banner, pause 200, pan the camera, then run mStartRunnable. The HUD is installed and emptied
     * first, so nothing from the last stage remains on it.
     */
    private void playStartShow() {
        if (mCamera.getHUD() != mHUD) {
            mCamera.setHUD(mHUD);
        }
        GameScene.mHUD.detachChildren();

        EffectUtil.startQueue(mFrontBgLayer);
        EffectUtil.blockUntil(mFrontBgLayer, 2000, mStartTrigger);
        EffectUtil.delayCall(mAnimalLayer, mStageNumberRunnable, 0);
        EffectUtil.blank(mFrontBgLayer, 200);
        EffectUtil.moveCamera(mFrontBgLayer, 800f, 240f, 300f);
        EffectUtil.moveCamera(mFrontBgLayer, 800f, 240f, 400f, 240f, 750f);
        EffectUtil.delayCall(mAnimalLayer, mStartRunnable, 10);
        EffectUtil.executeQueue();
    }

    /**
     * Shows the banner layer on the HUD and replays its slide, with the stage-start sound.
     */
    Runnable mStageNumberRunnable = new Runnable() {
        @Override
        public void run() {
            mHUD.attachChild(GameScene.mStageStartLayer);
            mStageStartModifier.reset();
            GameScene.mStageStartLayer.registerEntityModifier(mStageStartModifier);

            GameActivity.sSoundPlayer.playSound(SoundPlayer.STAGE_START);
        }
    };

    /**
     * Last intro step. On the update thread it shows the card bar, sets GAME_RUNNING and lets the
     * stage data continue.
     */
    Runnable mStartRunnable = new Runnable() {
        @Override
        public void run() {
            mGameActivity.runOnUpdateThread(new Runnable() {

                @Override
                public void run() {
                    showMainUI();
                    mState = GameSceneState.GAME_RUNNING;
                    mGameActivity.mStageData.updateStage();
                }
            });
        }
    };

    /**
     * Attaches the current world's background parts and the forts. Odd fort sprites go on the
     * front layer so they draw over units, and even ones go directly on the scene behind them. The
     * front layer is emptied first because it also holds the previous stage's explosion sprites.
     */
    protected void attachBackground() {
        mFrontBgLayer.detachChildren();
        for (int i = 0; i < GameSceneTextureMgr.mBgNameExtStrings.length; i++) {
            attachChild(mSpriteBg[GameActivity.sCurrentWorld
                    * GameSceneTextureMgr.mBgNameExtStrings.length + i]);
        }
        for (int i = 0; i < mFortSprites.length; i++) {
            if (i % 2 == 1) {
                mFrontBgLayer.attachChild(mFortSprites[i]);
            } else {
                attachChild(mFortSprites[i]);
            }
        }
    }

    /**
     * Empties the effect, mineral and animal layers and resets each lane. Each layer may be null,
     * and the lanes are reset only when all of them exist.
     */
    void cleanBattleField() {
        if (mEffectLayer != null) {
            mEffectLayer.detachChildren();
        }
        if (mMineralLayer != null) {
            mMineralLayer.detachChildren();
        }
        if (mAnimalLayer != null) {
            mAnimalLayer.detachChildren();
        }
        if (mLanes != null && mLanes.length == Lane.sLaneNumber) {
            for (int line = 0; line < Lane.sLaneNumber; line++) {
                mLanes[line].reset();
            }
        }
    }

    /**
     * Clears the same layers and lanes as cleanBattleField, then re-adds each lane's fireball
     * circles and unit layers to mAnimalLayer. The ...Right layers go in before mBipedLayer and
     * mQuadLayer, so those two draw over them. The four layers are attached to the scene last, in
     * draw order.
     */
    void initBattlefield(final StageData stage) {
        mEffectLayer.detachChildren();
        mMineralLayer.detachChildren();
        mAnimalLayer.detachChildren();

        if (mLanes != null && mLanes.length == Lane.sLaneNumber) {
            for (int line = 0; line < Lane.sLaneNumber; line++) {
                mLanes[line].reset();
                mLanes[line].showFBCircle(false);
                for (int b = 0; b < Lane.sFireballNum; b++) {
                    mAnimalLayer.attachChild(mLanes[line].mFireballCircleSprite[b]);
                }
                mAnimalLayer.attachChild(mLanes[line].mBipedLayerRight);
                mAnimalLayer.attachChild(mLanes[line].mQuadLayerRight);
                mAnimalLayer.attachChild(mLanes[line].mBipedLayer);
                mAnimalLayer.attachChild(mLanes[line].mQuadLayer);

            }
        }
        attachChild(mMineralLayer);
        attachChild(mAnimalLayer);
        attachChild(mEffectLayer);
        attachChild(mFrontBgLayer);
    }

    /**
     * Hides the fireball circle on every lane; does nothing before all lanes exist.
     */
    void hideFBCircle() {
        if (mLanes != null && mLanes.length == Lane.sLaneNumber) {
            for (int i = 0; i < Lane.sLaneNumber; i++) {
                mLanes[i].showFBCircle(false);
            }
        }
    }

    /**
     * Re-attaches the bottom bar, the top bar and the fort icons for a new stage, and sets the
     * stage, mineral and fireball numbers. Static sprites get setIgnoreUpdate(true), so their
     * per-frame update is skipped. The chosen cards themselves are added later by addPlayerUI.
     */
    private void addGameMenuSprites() {
        mMainUILayer.detachChildren();
        mMainUILayer.attachChild(mMainUIBottomSprite);
        mMainUIBottomSprite.setIgnoreUpdate(true);

        mMainUILayer.attachChild(mStageSprite);
        mStageSprite.setIgnoreUpdate(true);

        mStageNumberSprite.setNumberDirect(mGameActivity.mStageData.mStage);
        // Shifts the number 8 pixels left per extra digit: stage 7 sits at x 25, stage 12 at 17,
        // stage 150 at 9.
        mStageNumberSprite.setPosition(25 - (int) Math.log10(mGameActivity.mStageData.mStage) * 8,
                425);
        mStageNumberSprite.attachToLayer(mMainUILayer);
        mStageNumberSprite.setIgnoreUpdate(true);

        mStageStartLayer.attachChild(mStageStartSprite);
        this.mStageStartNumberSprite.setNumberDirect(mGameActivity.mStageData.mStage);
        mStageStartNumberSprite.attachToLayer(mStageStartLayer);
        // The banner and its number are both moved to y 170.
        mStageStartSprite.setPosition(mStageStartSprite.getX(), 170f);
        mStageStartNumberSprite.setPosition(mStageStartNumberSprite.getX(), 170f);

        mMineralNumberSprite.setNumberDirect((int) mGameActivity.mPlayer.getResource());
        mMineralNumberSprite.attachToLayer(mMainUILayer);

        for (int i = 0; i < Card.SELECTED_CARD_MAX; i++) {
            mMainUILayer.attachChild(mCardLockSprite[i]);
            mCardLockSprite[i].setIgnoreUpdate(true);
        }
        mMainUILayer.attachChild(mFireBallIconSprite);
        mFireBallIconSprite.setIgnoreUpdate(true);

        mMainUILayer.attachChild(mFBCrystalSprite);
        mFBCrystalSprite.setIgnoreUpdate(true);

        mMainUILayer.attachChild(mTotalCrystalSprite);
        mTotalCrystalSprite.setIgnoreUpdate(true);
        mTotalCrystalNumberSprite.attachToLayer(mMainUILayer);

        final int crystal = getFBCrystal();
        mFBCrystalNumberSprite.setNumberDirect(crystal);
        // crystal right-aligned
        if (crystal >= 10) {
            mFBCrystalNumberSprite.setPosition(753, 434);
        } else {
            mFBCrystalNumberSprite.setPosition(748, 434);
        }

        mFBCrystalNumberSprite.attachToLayer(mMainUILayer);
        mFBCrystalNumberSprite.setIgnoreUpdate(true);

        // The top bar group is itself a child of the main UI layer and is refilled here.
        mMainUILayer.attachChild(mTopUILayer);
        mTopUILayer.detachChildren();
        mTopUILayer.attachChild(mRadarMapSprite);
        mRadarMapSprite.setIgnoreUpdate(true);
        mTopUILayer.attachChild(mRadarViewSprite);

        mMainUILayer.attachChild(mFortHealthBoxLeftSprite);
        mFortHealthBoxLeftSprite.setIgnoreUpdate(true);
        mMainUILayer.attachChild(mFortHealthBoxRightSprite);
        mFortHealthBoxRightSprite.setIgnoreUpdate(true);

        mMainUILayer.attachChild(mFortIconLeftSprite);
        mFortIconLeftSprite.setIgnoreUpdate(true);
        mMainUILayer.attachChild(mFortIconRightSprite);
        mFortIconRightSprite.setIgnoreUpdate(true);

        mMainUILayer.attachChild(mPauseIconSprite);

        // The lane highlight goes on the mineral layer under the units and the radar highlight on
        // the top bar; both start hidden.
        mMineralLayer.attachChild(mLaneHLSprite);
        mLaneHLSprite.setVisible(false);
        mTopUILayer.attachChild(mRadarHLSprite);
        mRadarHLSprite.setVisible(false);
        mMainUILayer.attachChild(mMineSprite);
    }

    /**
     * Fireball price in crystals: UNIT_PRICE_FIREBALL plus 2 for every full 50 stages before the
     * current one, capped at 20. Stages 1 to 50 pay the base price and stages 51 to 100 pay base +
     * 2.
     */
    private int getFBCrystal() {
        final int cry = (GameActivity.sCurrentStage - 1) / 50 * 2 + StageDataConstants.UNIT_PRICE_FIREBALL;
        if (cry > 20) {
            return 20;
        }
        return cry;
    }

    /**
     * Declines every area touch; touches are handled by onSceneTouchEvent and by the pause
     * button's own handler.
     */
    @Override
    public boolean onAreaTouched(final TouchEvent pSceneTouchEvent, final Scene.ITouchArea pTouchArea,
            final float pTouchAreaLocalX, final float pTouchAreaLocalY) {
        return false;
    }

    /**
     * Sets GAME_PAUSE. The menu and ad appear only if this scene is still the engine's scene, so a
     * pause posted during a scene change shows nothing.
     */
    Runnable mPauseRunnable = new Runnable() {

        @Override
        public void run() {
            mState = GameSceneState.GAME_PAUSE;
            if (mGameActivity.getEngine().getScene() == GameActivity.mGameScene) {
                clearTouchAreas();
                mGamePauseDlg.setupGamePauseMenu();
                mGameActivity.CheckAndShowAD();
            }

        }
    };

    /**
     * Per-frame logic. Lanes update on every frame whatever the state, while the radar, the result
     * checks and the fort damage visuals run only in GAME_RUNNING.
     */
    private class gameSceneUpdateHandler implements IUpdateHandler {

        public void onUpdate(final float pSecondsElapsed) {

            for (int i = 0; i < Lane.sLaneNumber; i++) {
                // At guide step 3, once the guide is hidden and a lane holds a unit, the drag
                // guide starts for that lane.
                if (Guide.getCurrentStep() == 3 && Guide.isHide()
                        && mLanes[i].hasUnit()) {
                    playDragGuide(i);
                }

                mLanes[i].onUpdata();
            }

            if (mState != GameSceneState.GAME_RUNNING) {
                return;
            }

            if (!isInAnimated) {
                // Radar view x follows the camera at a fifth of its travel: centre 400 gives 276
                // and centre 800 gives 356.
                mRadarViewSprite.setPosition((mCamera.getCenterX() - 400f) / 5f + 276, 4);

            }

            // check stage complete
            if (StageData.getTotalTime() > 10
                    && mEnemy.lost()) {
                // Win: more than 10 of stage time has passed and the enemy is beaten. Coins are
                // the stage's collected coins plus a base reward b and a bonus of b times the
                // player fort's remaining health share; with b at 100 and 0.6 health left, the
                // bonus is 60 and 160 is earned.
                UMengHelper.endLevel(GameActivity.sCurrentStage, true);
                GameActivity.sSoundPlayer.pauseBGMusic();
                GameActivity.sSoundPlayer.stopAllSounds();
                GameActivity.sSoundPlayer.playSound(SoundPlayer.LEVEL_PASS);

                mState = GameSceneState.GAME_PASS;
                // With GAME_PASS set, the handler returns early from the next frame on, so a
                // second result cannot fire.
                clearTouchAreas();
                clearUserUnit();
                int a = Player.getLastStageCoins();
                // Reward slots for the result dialog: 0 collected coins, 1 health bonus, 2 base
                // reward, 3 stage coin total, 4 crystal bonus, 5 base crystals, 6 stage crystal
                // total.
                Player.sLastStageReward[0] = a;
                int b = (int) (StageDataConstants.COMMON_BONUS_BASE * (StageDataConstants
                        .getCoinIncrSpeed(GameActivity.sCurrentStage)));
                Player.sLastStageReward[2] = b;

                final Fort fort = mGameActivity.mPlayer.getFort();
                final float rate = fort.getHealth() / fort.getInitHealth();
                final int bonus = (int) (rate * b);
                Player.sLastStageReward[1] = bonus;

                final int earned = b + bonus;
                Player.updateLastStageCoins(earned);
                Player.changeCoins(a + earned);
                Player.sLastStageReward[3] = Player.getLastStageCoins();
                a = getBaseCrystal(GameActivity.sCurrentStage);
                Player.sLastStageReward[5] = a;
                // The crystal bonus applies only at half health or more: (rate - 0.5) / 0.5 of the
                // base plus one, capped at the base. A base of 2 at rate 0.8 gives 1 + 1 = 2, so 4
                // crystals in all; at exactly 0.5 the bonus is 1.
                if (rate >= 0.5f) {
                    b = (int) ((rate - 0.5f) / 0.5f * a);
                    b = Math.min(b + 1, a);
                    Player.sLastStageReward[4] = b;
                    a += b;
                }

                Player.setLastStageCrystals(a);
                Player.changeCrystals(a);
                Player.sLastStageReward[6] = Player.getLastStageCrystals();
                // The passed stage number is saved before sCurrentStage moves on to the next
                // stage.
                mGameActivity.mStageData.mStage++;
                CCPrefs.setLevelPassed(mGameActivity,
                        0, GameActivity.sCurrentStage);
                GameActivity.sCurrentStage++;
                Player.updatePlayerExp(5);
                // mStage - 1 is the stage just passed, so the shop is cleared after every tenth
                // stage (10, 20, ...).
                if (((mGameActivity.mStageData.mStage - 1) % 10) == 0) {
                    mGameActivity.mShopScene.clearGoods();
                    if (GameActivity.sCurrentStage > 10) {
                        CCPrefs.setNewChecked(mGameActivity, false);
                    }
                }

                playDialog(true);
            } else if (StageData.getTotalTime() > 10
                    && mGameActivity.mPlayer.lost()) {
                // Loss: coins come from half the base reward, scaled by the damage done to the
                // enemy fort. If anything was killed, a further share of up to the same half-base
                // is added, growing with time until 150. With a half-base of 50, the enemy fort at
                // 0.6 and a time of 75, that is 20 + 25 = 45.
                UMengHelper.endLevel(GameActivity.sCurrentStage, false);
                int a = Player.getLastStageCoins();
                int b = (int) (StageDataConstants.COMMON_BONUS_BASE * 0.5f * (StageDataConstants
                        .getCoinIncrSpeed(GameActivity.sCurrentStage)));

                final Fort fort = mEnemy.getFort();
                final float rate = fort.getHealth() / fort.getInitHealth();
                int earned = (int) ((1 - rate) * b);
                if (Player.getLastStageKill() > 0) {
                    final float bonus = StageData.getTotalTime() / 150f;
                    earned += (int) (b * (bonus > 1 ? 1 : bonus));
                }
                Player.updateLastStageCoins(earned);
                Player.changeCoins(a + earned);
                a = getBaseCrystal(GameActivity.sCurrentStage);
                // A crystal chance needs a kill. b = time - 60, capped at 120, and r is random in
                // 0..1200. With a time of 100, b = 40: r < 40 keeps the full base, r < 120 gives
                // half, r < 360 gives a quarter (at least 1 in both cases), and anything higher
                // gives none. When time - 60 truncates to 0 or less, no share can be won.
                if (Player.getLastStageKill() > 0) {
                    b = Math.min((int) (StageData.getTotalTime() - 60f), 120);
                    final int r = MathUtils.random(0, 40 * 30);
                    if (r < b) {

                    } else if (r < (b * 3)) {
                        a = Math.max(a / 2, 1);
                    } else if (r < (b * 9)) {
                        a = Math.max(a / 4, 1);
                    } else {
                        a = 0;
                    }
                } else {
                    a = 0;
                }
                if (a > 0) {
                    Player.setLastStageCrystals(a);
                    Player.changeCrystals(a);
                } else {
                    Player.setLastStageCrystals(0);
                }
                GameActivity.sSoundPlayer.pauseBGMusic();
                GameActivity.sSoundPlayer.stopAllSounds();
                GameActivity.sSoundPlayer.playSound(SoundPlayer.LEVEL_FAIL);

                mState = GameSceneState.GAME_FAIL;
                clearTouchAreas();
                clearUserUnit();
                playDialog(false);
            }

            // Enemy fort below half health switches sprites 2 and 3 to tile 1 and starts the
            // right-hand smog once; checking hasParent on the group's first sprite keeps it from
            // being attached again.
            if (mEnemy.getFort().getHealth() < mEnemy.getFort().getInitHealth()
                    * 0.5f) {
                mFortSprites[2].setCurrentTileIndex(1);
                mFortSprites[3].setCurrentTileIndex(1);
                if (!mSmogSprites[4].hasParent()) {
                    for (int i = 0; i < 4; i++) {
                        mEffectLayer.attachChild(mSmogSprites[i + 4]);
                        // Frame times of 40, 50, 60 and 70 ms for the four plumes.
                        mSmogSprites[i + 4].animate((i * 10) + 40);
                    }
                }
            }

            // The same for the player fort, using sprites 0 and 1 and smog 0 to 3.
            if (mGameActivity.mPlayer.getFort().getHealth()
                    < mGameActivity.mPlayer.getFort().getInitHealth()
                    * 0.5f) {
                mFortSprites[0].setCurrentTileIndex(1);
                mFortSprites[1].setCurrentTileIndex(1);
                if (!mSmogSprites[0].hasParent()) {
                    for (int i = 0; i < 4; i++) {
                        mEffectLayer.attachChild(mSmogSprites[i]);
                        mSmogSprites[i].animate((i * 10) + 40);
                    }
                }
            }
        }

        public void reset() {

        }
    }

    public static int getBaseCrystal(final int stage) {
        // Base crystals are stage / 50 + 1, capped at 10. Stages 0–49 give 1, stages 50–99 give 2,
        // and stage 450 and later give 10. The step falls one stage earlier than in getFBCrystal.
        return Math.min((stage / 50) + 1, StageDataConstants.REWARD_BASE_CRYSTAL_MAX);
    }

    /**
     * Plays the end of a stage and opens the result dialog. On a win the camera moves to 800 and
     * the right fort collapses; on a loss it moves to 400 and the left fort collapses. The steps
     * run in queue order on mAnimalLayer: wobble, explosions, ruin tiles with sound, then the
     * dialog.
     */
    protected void playDialog(final boolean win) {
        // A player still in the tutorial is moved to step 5 with its hint hidden; progress is
        // saved only on a win.
        if (Guide.getCurrentStep() < 5) {
            Guide.jump(4);
            Guide.showGuide(5);
            Guide.hide();// force finished for no animation
            if (win) {
                Guide.saveProgress();
            }
        }
        // camera
        EffectUtil.startQueue(mAnimalLayer);
        EffectUtil.moveCamera(mAnimalLayer, win ? 800f : 400f, 240f, 650f);
        EffectUtil.delayCall(mAnimalLayer, new Runnable() {

            @Override
            public void run() {
                mFortSprites[win ? 3 : 1].unregisterEntityModifier(mFortShakeModifier);
                mFortShakeModifier.reset();
                mFortSprites[win ? 3 : 1].registerEntityModifier(mFortShakeModifier);
            }
        }, 500);
        EffectUtil.delayCall(mAnimalLayer, new Runnable() {

            @Override
            public void run() {
                // left is true on a loss, so the player's own fort explodes.
                playFortExplode(!win);
            }
        }, 1200);
        EffectUtil.delayCall(mAnimalLayer, new Runnable() {

            @Override
            public void run() {
                GameActivity.sSoundPlayer.playSound(SoundPlayer.FORT_RUIN);
                mFortSprites[win ? 2 : 0].setCurrentTileIndex(2);
                mFortSprites[win ? 3 : 1].setCurrentTileIndex(2);
            }
        }, 1000);
        EffectUtil.delayCall(mAnimalLayer, mSetupDlgTask, 500);
        EffectUtil.executeQueue();
    }

    /**
     * Places the four explosion sprites near one fort's smog points (0..3 left, 4..7 right) with a
     * random offset of up to 5 pixels each way, and starts each after a random delay of 0 to 1 s.
     * When its delay ends, a sprite appears with the explosion sound, plays once at 42 ms per
     * frame, and hides at the end.
     */
    protected void playFortExplode(final boolean left) {
        int spos = left ? 0 : 4;
        for (int i = 0; i < 4; i++) {
            final int offX = MathUtils.random(-5, 5);
            final int offY = MathUtils.random(-5, 5);
            mFortExplodeSprite[i].setPosition(sSmogX[i + spos] + offX, sSmogY[i + spos] + offY);
            mFortExplodeSprite[i].setVisible(false);
            mFrontBgLayer.attachChild(mFortExplodeSprite[i]);
            // Milliseconds, converted to seconds for the DelayModifier: 650 becomes 0.65 s.
            final int delay = MathUtils.random(0, 1000);

            final IEntityModifier m = new DelayModifier(delay / 1000f,
                    new IEntityModifier.IEntityModifierListener() {

                @Override
                public void onModifierStarted(final IModifier<IEntity> pModifier, final IEntity pItem) {

                }

                @Override
                public void onModifierFinished(final IModifier<IEntity> pModifier, final IEntity pItem) {
                    GameActivity.sSoundPlayer.playSound(SoundPlayer.FORT_EXPLODE);
                    pItem.setVisible(true);
                    ((AnimatedSprite) pItem).animate(42L, false, new AnimatedSprite.IAnimationListener() {

                        @Override
                        public void onAnimationEnd(final AnimatedSprite pAnimatedSprite) {
                            pAnimatedSprite.setVisible(false);
                        }
                    });
                }
            });
            mFortExplodeSprite[i].registerEntityModifier(m);

        }
    }

    /**
     * Posts the result dialog setup to the update thread.
     */
    Runnable mSetupDlgTask = new Runnable() {
        @Override
        public void run() {
            mGameActivity.runOnUpdateThread(new Runnable() {
                public void run() {
                    mStageCompleteDlg.setupLevelCompleteMenu();
                }
            });
        }
    };

    /**
     * Called once per tenth-of-a-second slot. Besides the label, each call refreshes the crystal
     * and mineral counts and the card bar.
     */
    public void updateGameScene(final int timeSlot) {
        // timeSlot counts tenths of a second: 735 gives seconds = 73 and tenths = 5. The label
        // and the sound counters change once per whole second.
        final int seconds = timeSlot / 10;
        final int tenths = timeSlot % 10;

        if (tenths == 0) {
            mStringBuffer.setLength(0);
            mStringBuffer.append(seconds / 60).append(':');
            final int sec = seconds % 60;
            if (sec >= 10) {
                mStringBuffer.append(sec);
            } else {
                mStringBuffer.append("0").append(sec);
            }
            // At second 12 of the stage, the step-3 guide is hidden.
            if (seconds == 12 && Guide.getCurrentStep() == 3) {
                Guide.hide();
            }
        }
        updateTotalCrystalText();
        // Mineral income per slot is a six-hundredth of the per-minute rate, since a minute holds
        // 600 tenths: 120 a minute gives 0.2 a slot.
        mGameActivity.mPlayer.updateResource(mGameActivity.mPlayer.getMineralsPerMin() / 600f);
        updateCDBoxes();
        updateTotalMineral();

        if (tenths == 0) {
            sAttackSoundCount = 0;
            sDieSoundCount[0] = 0;
            sDieSoundCount[1] = 0;
            sDieSoundCount[2] = 0;
        }
    }

    protected void updateTotalMineral() {
        mMineralNumberSprite.setNumberDirect((int) mGameActivity.mPlayer.getResource());
    }

    public void updateTotalCrystalText() {
        mTotalCrystalNumberSprite.setNumberDirect(Player.getCrystals());
    }

    /**
     * For each chosen card, updates the shown price and shows the dark overlay when the resource
     * is below it or the guide is before step 4. The same two tests gate picking a slot in
     * handleUnitDrag.
     */
    public void updateCDBoxes() {
        final ArrayList<Card> chosenCards = mGameActivity.mPlayer.getChosenCards();
        final int size = chosenCards.size();
        for (int i = 0; i < size; i++) {
            if (chosenCards != null) {
                final int stoneCost = getUnitStoneCost(i);
                mRscText[i].setNumberDirect(stoneCost);
                if (mGameActivity.mPlayer.getResource() < stoneCost
                        || Guide.getCurrentStep() < 4) {
                    mDeactiveSprite[i].setVisible(true);
                } else {
                    mDeactiveSprite[i].setVisible(false);
                }
            }
        }
    }

    @Override
    public void afterSwitchIn(final SmartScene from) {
    }

    /**
     * Acts only when this scene is showing and the stage timer has started: a running game is
     * paused through mPauseRunnable, the ad is hidden, and the mine animation stops updating.
     */
    public void onPause() {
        if (mGameActivity.getEngine().getScene() == this && StageData.mTotalTimeSlot > 0) {
            if (mState == GameSceneState.GAME_RUNNING) {
                mState = GameSceneState.GAME_PAUSE;
                mGameActivity.runOnUpdateThread(mPauseRunnable);
            }
            mGameActivity.CheckAndHideAD();
            mMineSprite.setIgnoreUpdate(true);
        }
    }

    /**
     * Routes scene touches to the pause dialog when paused and drops any half-finished drag. If
     * the game is not running, it posts a request to show the ad.
     */
    public void onResume() {
        if (GameSceneState.GAME_PAUSE == mState) {
            setOnSceneTouchListener(mGamePauseDlg);
        } else {
            setOnSceneTouchListener(this);
        }
        clearUserUnit();
        if (mGameActivity.getEngine().getScene() == this
                && mState != GameSceneState.GAME_RUNNING && StageData.mTotalTimeSlot > 0) {
            mGameActivity.runOnUpdateThread(new Runnable() {
                @Override
                public void run() {
                    // check again, the state may have changed in the meantime
                    if (mGameActivity.getEngine().getScene() == GameActivity.mGameScene
                            && mState != GameSceneState.GAME_RUNNING
                            && StageData.mTotalTimeSlot > 0) {
                        mGameActivity.CheckAndShowAD();
                    }
                }
            });

        }
    }

    /**
     * Cancels a drag. The dragged unit copy is detached at once, while the fireball icon is
     * detached by a runnable posted to the update thread. The lane highlight stays while the drag
     * guide is shown.
     */
    protected void clearUserUnit() {
        if (mUserSelUnit != null) {
            // return select card
            mUserSelUnit.detachUnit();
            mUserSelUnit = null;
        }
        if (mUserSelFireBall != null) {
            mGameActivity.runOnUpdateThread(mDetachFBRunnable);
        }
        if (Guide.getCurrentStep() == 4 && !Guide.isHide()) {

        } else if (mLaneHLSprite != null) {
            mLaneHLSprite.setVisible(false);
            mRadarHLSprite.setVisible(false);
        }
        hideFBCircle();

    }

    /**
     * Leaves the stage for unit selection, first clearing the queued effects on mAnimalLayer
     * unless the game is paused. sCurrentStage has already advanced after a win, so 11 here means
     * stage 10 was just passed; that case pops the new card dialog once before anything else.
     */
    Runnable mUnitSelRunnable = new Runnable() {

        @Override
        public void run() {
            if (mAnimalLayer != null && mState != GameSceneState.GAME_PAUSE) {
                mAnimalLayer.clearEntityModifiers();
            }

            if (GameActivity.sCurrentStage == 11 && mEnemy != null && mEnemy.lost() && !mStageCompleteDlg.isNewCardPoped()) {
                mStageCompleteDlg.popNewCard(AppContext.getActivity().mUnitSelectScene);
            } else {
                GameActivity.sSoundPlayer.pauseBGMusic();
                mGameActivity.mUnitSelectScene.setupUnitSelectScene();
            }

        }
    };

    /**
     * Detaches the dragged fireball icon on the update thread; the null check makes a second
     * posted copy do nothing.
     */
    Runnable mDetachFBRunnable = new Runnable() {

        @Override
        public void run() {
            if (mUserSelFireBall != null) {
                mUserSelFireBall.detachSelf();
                mUserSelFireBall = null;
            }
        }
    };

    /**
     * Tears down the stage UI when another scene takes over. It hides the card bar, empties the
     * HUD, puts the camera straight at 400, 240 without smoothing, stops the per-frame handler and
     * the stage timer, and reloads the guide step while the player is still in the tutorial.
     */
    @Override
    public void onSwitchOut(final SmartScene to) {
        hideMainUI();
        mHUD.detachChildren();

        ((SmoothCamera) mCamera).setCenterDirect(400f, 240f);
        this.unregisterUpdateHandler(mIUpdateHandler);
        Player.changeCoins(0);// update mMainUI
        mGameActivity.mStageData.stopTimer();
        if (Guide.getCurrentStep() <= 5) {
            Guide.reloadStep();
        }
    }

    /**
     * Removes every world's background atlases from the texture list, then adds back only the
     * current world's atlases at the end. The guide atlas is added or removed before the base
     * switch-in runs.
     */
    @Override
    public boolean onSwitchIn(final SmartScene from) {
        for (int i = 0; i < GameSceneTextureMgr.mBgNameStrings.length; i++) {
            for (int j = 0; j < GameSceneTextureMgr.mBgNameExtStrings.length; j++) {
                final BitmapTextureAtlas ta = GameSceneTextureMgr.mBgTexture[i
                        * GameSceneTextureMgr.mBgNameExtStrings.length + j];
                mTexturesAL.remove(ta);
            }
        }

        for (int j = 0; j < GameSceneTextureMgr.mBgNameExtStrings.length; j++) {
            final BitmapTextureAtlas ta = GameSceneTextureMgr.mBgTexture[GameActivity.sCurrentWorld
                    * GameSceneTextureMgr.mBgNameExtStrings.length + j];
            mTexturesAL.add(ta);
        }

        if (Guide.shouldLoadTexture(this)) {
            mTexturesAL.add(UICommonTextureMgr.getGuideTexture());
        } else if (UICommonTextureMgr.getGuideTexture() != null) {
            mTexturesAL.remove(UICommonTextureMgr.getGuideTexture());
        }

        return super.onSwitchIn(from);
    }

    /**
     * Detaches the card bar layer and stops HUD touches until showMainUI restores them.
     */
    protected void hideMainUI() {
        mMainUILayer.detachSelf();
        mHUD.clearTouchAreas();
        mHUD.setOnSceneTouchListener(null);
    }

    /**
     * Slides the card bar in from a stretched layout. A java.util.Timer task runs every 10 ms and
     * sets each child's y to (initialY - 200) * scale + 200, with scale going from 1.5 down by
     * 0.015 per tick. A child with initial y 400 starts at 500 and reaches 400 after about 34
     * ticks, when every child snaps to its initial y. The task runs off the update thread, so the
     * follow-up work is posted to that thread.
     */
    private void showMainUI() {
        mMainUILayer.detachSelf();
        // When this is not the current scene, the layer stays detached.
        if (GameActivity.sCurrentScene != this) {
            return;
        }
        mMainUILayer.setScaleCenter(400f, 240f);
        isInAnimated = true;
        final TimerTask tk = new TimerTask() {
            float scale = 1.5f;
            float scaleStep = -0.015f;

            @Override
            public void run() {
                for (int i = 0; i < mMainUILayer.getChildCount(); i++) {
                    final IEntity entity = mMainUILayer.getChild(i);
                    entity.setPosition(entity.getX(), (entity.getInitialY() - 200) * scale + 200);
                }
                if (scale <= 1f) {
                    for (int i = 0; i < mMainUILayer.getChildCount(); i++) {
                        final IEntity entity = mMainUILayer.getChild(i);
                        entity.setPosition(entity.getX(), entity.getInitialY());
                    }

                    mGameActivity.runOnUpdateThread(mAddPlayerUITask);
                    if (Guide.isConcerned()) {
                        mGameActivity.runOnUpdateThread(mShowStopeGuide);
                    }
                    isInAnimated = false;
                    mMineSprite.setIgnoreUpdate(false);
                    this.cancel();
                }
                scale += scaleStep;

            }
        };
        // The HUD attach and the pause touch area are set at once, while the slide is still
        // running.
        EffectUtil.timer.schedule(tk, 0L, 10L);
        mHUD.attachChild(mMainUILayer);
        mHUD.registerTouchArea(mPauseIconSprite);
        mHUD.setOnSceneTouchListener(this);
    }

    private final Runnable mAddPlayerUITask = new Runnable() {
        @Override
        public void run() {
            addPlayerUI();
        }
    };

    Runnable mShowStopeGuide = new Runnable() {

        @Override
        public void run() {
            Guide.showGuide(3);
        }
    };

    /**
     * Puts each chosen card into its slot with its overlays, price text and a new cooldown
     * modifier, and sets lock tiles for the empty slots. It then attaches the minerals level text
     * and both forts' sprites. Does nothing if the game scene is no longer showing.
     */
    private void addPlayerUI() {
        if (mGameActivity.getEngine().getScene() != GameActivity.mGameScene) {
            return;
        }
        final ArrayList<Card> chosenCards = mGameActivity.mPlayer.getChosenCards();
        final int size = chosenCards.size();
        mCDScaleAtModifier = new ScaleAtModifier[size];
        for (int i = 0; i < size; i++) {
            if (chosenCards != null) {
                final float cardX = i * 75f + 237f;
                chosenCards.get(i).setPosition(cardX, 397);
                final float cdx = cardX + 4;
                chosenCards.get(i).setIsSmall(true);
                chosenCards.get(i).setScale(0.84f);
                final Unit u = chosenCards.get(i).getUnit();
                mMainUILayer.attachChild(chosenCards.get(i));
                mCoolDownSprite[i].setPosition(cdx, 401);
                mDeactiveSprite[i].setPosition(cdx, 401);
                mMainUILayer.attachChild(mCoolDownSprite[i]);
                mCoolDownSprite[i].setVisible(false);
                mMainUILayer.attachChild(mDeactiveSprite[i]);
                mRscText[i].attachToLayer(mMainUILayer);
                // The cooldown lasts the unit's CD. The overlay keeps a width of 1.04 and shrinks
                // in height from 1.1 to 0 about the middle of its top edge, so the shadow shortens
                // toward the top.
                mCDScaleAtModifier[i] = new ScaleAtModifier(i < size ? u.getCD() : 1f, 1.04f,
                        1.04f, 1.1f, 0f, mCoolDownSprite[i].getBaseWidth() / 2f,
                        0f, new IEntityModifier.IEntityModifierListener() {
                    @Override
                    public void onModifierStarted(final IModifier<IEntity> pModifier, final IEntity pItem) {
                        pItem.setVisible(true);
                    }

                    @Override
                    public void onModifierFinished(final IModifier<IEntity> pModifier, final IEntity pItem) {
                        pItem.setVisible(false);
                    }
                });

            }
        }

        // Slots past the chosen cards show tile 0 below getBagNumber() and tile 1 from there up.
        for (int i = size; i < Card.SELECTED_CARD_MAX; i++) {
            if (i < AppContext.getActivity().mPlayer.getBagNumber()) {
                mCardLockSprite[i].setCurrentTileIndex(0);
            } else {
                mCardLockSprite[i].setCurrentTileIndex(1);
            }
        }

        updateRscLv();
        mMainUILayer.attachChild(mRscLvText);

        mEnemy.getFort().attachSprites(mMainUILayer);
        mGameActivity.mPlayer.getFort().attachSprites(mMainUILayer);
    }

    /**
     * Creates the level text on first use with room for 6 characters, then shows the minerals
     * level. Single-digit levels move 10 pixels right, to x 174.
     */
    protected void updateRscLv() {
        if (mRscLvText == null) {
            mRscLvText = new ChangeableText(164, 398, GameSceneTextureMgr.mFontRsc, "Lv.1", 6);
        }
        mRscLvText.setText(AppContext.getString(R.string.common_lv_dot_s,
                mGameActivity.mPlayer.getMineralsLevel()));
        if (mGameActivity.mPlayer.getMineralsLevel() >= 10) {
            mRscLvText.setPosition(164, 398);
        } else {
            mRscLvText.setPosition(174, 398);
        }
    }

    /**
     * Back is always consumed, but it acts only after the timer has started and while nothing is
     * being dragged: a running game pauses, and any other state goes to unit selection.
     */
    @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent event) {
        // back pauses a running game, otherwise returns to unit select
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            if (StageData.mTotalTimeSlot > 0 && mUserSelUnit == null && mUserSelFireBall == null) {

                if (mState == GameSceneState.GAME_RUNNING) {
                    mState = GameSceneState.GAME_PAUSE;
                    mHUD.clearTouchAreas();
                    mGameActivity.runOnUpdateThread(mPauseRunnable);

                } else {
                    mGameActivity.runOnUpdateThread(mUnitSelRunnable);
                }
            }
            return true;
        }
        return false;
    }

    /**
     * Starts guide step 4 for a lane: the hand loops between its current spot and the lane's
     * centre, and the lane highlight is placed on that lane. The state is checked again inside a
     * lock on Guide.class, because the update handler calls this every frame for each lane that
     * holds units.
     */
    public void playDragGuide(final int lane) {
        if (Guide.getCurrentStep() == 3 && Guide.isHide()) {
            synchronized (Guide.class) {
                if (Guide.getCurrentStep() == 3 && Guide.isHide()) {

                    AppContext.getActivity().runOnUpdateThread(new Runnable() {
                        @Override
                        public void run() {
                            Guide.showGuide(4);
                            final float y = (lane + 0.5f) * Lane.sCellHeight + Lane.sCellYStart;

                            final float off = Guide.instance.sHand.getY() - y;

                            // du is the hand's vertical distance divided by 150, so 150 pixels
                            // give 1; moveBack uses it as its duration.
                            final float du = off / 150;
                            final AcceleratedMoveModifier moveToLane = new AcceleratedMoveModifier(Guide.instance.sHand.getX(),
                                    y, du, 50);
                            final MoveByModifier moveBack = new MoveByModifier(du, 0, off);
                            final SeqModifier roundTrip = new SeqModifier(moveToLane, moveBack);
                            final LoopModifier roundTripLoop = new LoopModifier(roundTrip,
                                    -1);
                            Guide.instance.sHand.registerEntityModifier(roundTripLoop);
                            GameActivity.mGameScene.mLaneHLSprite.setPosition(0, lane
                                    * Lane.sCellHeight + Lane.sCellYStart);
                            GameActivity.mGameScene.mLaneHLSprite.setAlpha(1);
                            GameActivity.mGameScene.mLaneHLSprite.setVisible(true);
                        }
                    });
                }

            }
        }
    }

    /**
     * Finds the lane, other than the excluded one, whose unit is closest to the enemy fort.
     */
    public int findNextFortEnemy(final int excludeLine) {
        int closestLine = -1;
        Unit closestUnit = null;
        for (int i = 0; i < Lane.sLaneNumber; i++) {
            if (i == excludeLine) {
                continue;
            }
            final Unit u = mLanes[i].getFortEnemy();
            if (u != null) {
                // A unit at column 80 or more returns its lane at once, so the lowest such lane
                // wins. Otherwise the largest column wins, with the first lane taking ties, and -1
                // means no lane has a fort enemy.
                if (u.mPosCol >= 80) {
                    return i;
                }
                if (closestUnit == null || u.mPosCol > closestUnit.mPosCol) {
                    closestUnit = u;
                    closestLine = i;
                }
            }
        }
        return closestLine;
    }

    /**
     * No touch areas are registered here; showMainUI adds the pause button to the HUD.
     */
    @Override
    protected void registerTouchAreas() {

    }
}
