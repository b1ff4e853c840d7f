/*
 * Drives one attack-effect sprite of a unit: a timed effect that waits, appears, animates and
 * moves, then hides again. createModifiers fetches per-side motion modifiers from UnitMotion, and
 * createAttackEffectModifiers puts a delay step in front of them. That delay sets when the effect
 * appears, plays a capped attack sound and starts the frame animation. The finished sequence hides
 * the sprite and returns the part to UNIT_STAND_ATTACKING. For race 3 parts 16 and 17, two extra
 * copies of the effect follow a few frames later, further ahead and larger. createModifiers must
 * run before attack so those modifiers exist.
 */
package com.melverio.fortconquer.units;

import com.melverio.andplugin.ComposedAnimatedSprite;
import com.melverio.andplugin.PlistComposedTextureRegion;
import com.melverio.fortconquer.AppContext;
import com.melverio.fortconquer.GameActivity;
import com.melverio.fortconquer.scenes.GameScene;
import com.melverio.fortconquer.scenes.GameSceneTextureMgr;
import com.melverio.fortconquer.stages.StageDataConstants;

import org.anddev.andengine.entity.IEntity;
import org.anddev.andengine.entity.modifier.DelayModifier;
import org.anddev.andengine.entity.modifier.IEntityModifier;
import org.anddev.andengine.entity.modifier.SequenceEntityModifier;
import org.anddev.andengine.entity.sprite.AnimatedSprite;
import org.anddev.andengine.entity.sprite.BaseSprite;
import org.anddev.andengine.opengl.texture.region.BaseTextureRegion;
import org.anddev.andengine.util.modifier.IModifier;

public class UnitPartAttackEffect extends UnitPart {

    // attack delay in frames, indexed by camp (3 for race 3) and part type - 15
    public static final int[][] sAttackDelay = {{13, 18, 25}, {14, 11, 15}, {15, 20, 20}, {13, 16, 16}};

    /**
     * Target x the effect travels toward; onUpdate compares the part's x against it to decide when
     * to show the target's hurt effect and when to hide.
     */
    protected float mTargetX;

    /**
     * Delay in seconds before the effect appears. createDupModifier overwrites it, so after race 3
     * setup it holds the timeConstant + 6 delay.
     */
    protected float mAttackDelay;

    /**
     * Copies of the effect, created only for race 3 parts 16 and 17 and null otherwise; attack
     * touches them only under that same condition.
     */
    protected BaseSprite mDupSprite;
    protected BaseSprite mDupSprite3;
    IEntityModifier mAttackModifier3;
    
    /**
     * Posted to the update thread by onUpdate rather than called directly, so the sprite leaves
     * the scene outside the modifier update that triggers it.
     */
    Runnable detachRunnable = new Runnable() {

        @Override
        public void run() {
            mBaseSprite.detachSelf();
        }
    };

    public UnitPartAttackEffect(int race, int partType, boolean bLeftSide, UnitPart parent) {
        super(race, partType, bLeftSide, parent);
        // race 3 shows parts 16 and 17 with two extra duplicate sprites
        if (mRace == 3) {
            if (mPartType == 16 || mPartType == 17) {
                BaseTextureRegion dupTR = GameSceneTextureMgr.getUnitTextureRegion(mRace, mPartType, mbLeftSide);

                // Right-side units get the region flipped horizontally, so the copies face the
                // same way as the unit.
                if (!mbLeftSide) {
                    dupTR.setFlippedHorizontal(true);
                }
                mDupSprite = new ComposedAnimatedSprite(0, 0, (PlistComposedTextureRegion)dupTR);
                // The copies start hidden and unattached; attack positions them and registers
                // their modifiers.
                mDupSprite.setVisible(false);
                mDupSprite3 = new ComposedAnimatedSprite(0, 0, (PlistComposedTextureRegion)dupTR);
                mDupSprite3.setVisible(false);
            }
        }
        // Attack reach comes from column 4 of the race's base properties, rounded to a whole
        // number.
        mAttackDistance = Math
                .round(StageDataConstants.UNIT_BASE_PROPS[mRace][4]);
    }

    @Override
    protected void move() {
        // Only the state changes; an effect part has no walking motion of its own.
        mState = UnitState.UNIT_WALK;
    }

    @Override
    protected void attack(int motionId) {
        // Part 18 never starts on attack; it plays only through showHurtEffect.
        if (mPartType == 18) {
            return;
        }
        // These part and motion pairs show no effect for this motion. Part 15 skips motion 1, and
        // parts 16 and 17 skip motion 0 unless the race is 3. The part just holds the
        // standing-attack state.
        if ((mPartType == 15 && motionId == 1)
                || (mPartType == 16 && motionId == 0 && mRace != 3)
                || (mPartType == 17 && motionId == 0 && mRace != 3)) {
            mState = UnitState.UNIT_STAND_ATTACKING;
            return;
        }

        // race 3 restarts its duplicate sprites while already standing in attack
        if (mState == UnitState.UNIT_STAND_ATTACKING && mRace == 3 && (mPartType == 16 || mPartType == 17)) {
            mDupSprite.setVisible(false);
            mAttackModifier2.reset();
            // Copies are placed 50 and 100 px ahead in the facing direction (+x on the left side,
            // -x on the right). Each is 0.1 larger in scale than the one behind, and each restarts
            // its own reset modifier.
            mDupSprite.setPosition(mBaseSprite.getX() + (mbLeftSide ? 50 : -50), mBaseSprite.getY());
            mDupSprite.setScale(mBaseSprite.getScaleX() + 0.1f);
            mDupSprite.registerEntityModifier(mAttackModifier2);
            
            mDupSprite3.setVisible(false);
            mAttackModifier3.reset();
            mDupSprite3.setPosition(mBaseSprite.getX() + (mbLeftSide ? 100 : -100), mBaseSprite.getY());
            mDupSprite3.setScale(mBaseSprite.getScaleX() + 0.2f);
            mDupSprite3.registerEntityModifier(mAttackModifier3);
        }
        // Hidden until the delay step's finish listener makes the effect visible.
        mBaseSprite.setVisible(false);
        super.attack(motionId);
    }

    @Override
    protected void showHurtEffect() {
        if (mPartType == 18) {
            // Reset so the sequence replays from its delay step each time a hit lands on this
            // part.
            mAttackModifier.reset();
            mBaseSprite.registerEntityModifier(mAttackModifier);
        }
    }

    @Override
    public void deepCopy(UnitPart other) {
        // `other` is not read; the copy rebuilds its own modifiers at the current speed, without
        // animation.
        createModifiers(mSpeed, false, 0);
    }

    @Override
    public void createModifiers(float speed, boolean bAnimate, float delta) {
        mSpeed = speed;
        mDurationMakeup = getDurationMakeup();
        // Subtracting the camp's first race gives the race's index within its camp. Row 0 of the
        // result holds left-side modifiers and row 1 right-side. bAnimate and delta are not used.
        IEntityModifier[][] modifiers = UnitMotion.initCampModifiersWithSpeed(getCamp(), mRace
                - UnitConstants.CAMP_RACE_START[getCamp()], mPartType, mDurationMakeup, false);
        createAttackEffectModifiers(modifiers[0], modifiers[1]);
    }

    
    protected void createAttackEffectModifiers(final IEntityModifier[] modifiersLeft,
            final IEntityModifier[] modifiersRight) {
        // No motion modifiers for this part means no attack modifier is built, and mAttackModifier
        // keeps its previous value.
        if (modifiersLeft == null || modifiersLeft.length == 0) {
            return;
        }

        // pre wait
        float timeConstant = 0.01f;
        // Part 18 keeps an almost-zero delay of 0.01 frames. Other parts add the table's delay for
        // their type to column 6 of the race's properties.
        if (mPartType != 18) {
            int camp = getCamp();
            if (mRace == 3) {
                camp = 3;
                timeConstant = sAttackDelay[camp][mPartType - 15] + StageDataConstants.UNIT_BASE_PROPS[mRace][6];
            } else {
                timeConstant = sAttackDelay[camp][mPartType - 15] + StageDataConstants.UNIT_BASE_PROPS[mRace][6];
            }
        }
        // Frames are scaled by the duration makeup and converted to seconds. For example, a table
        // value of 13 plus a property of 2, with a makeup of 1, gives 15 / FRAME_RATE seconds.
        mAttackDelay = (timeConstant * mDurationMakeup) / UnitMotion.FRAME_RATE;

        DelayModifier delayModifier = new DelayModifier(mAttackDelay, new IEntityModifier.IEntityModifierListener() {
            @Override
            public void onModifierStarted(IModifier<IEntity> modifier, IEntity entity) {
                entity.setAlpha(1.0f);
            }

            @Override
            public void onModifierFinished(IModifier<IEntity> modifier, IEntity entity) {
                // play audio
                if (GameScene.sAttackSoundCount < 2) {
                    // The sound ID is column 7 of the race's properties.
                    // GameScene.sAttackSoundCount limits how many attack sounds play.
                    GameActivity.sSoundPlayer.playSound((int)StageDataConstants.UNIT_BASE_PROPS[mRace][7]);
                    GameScene.sAttackSoundCount++;
                }
                // play motion
                if (mPartType != 17 || (mAttackTarget != null && mAttackTarget.mState != UnitState.UNIT_DEAD)) {
                    entity.setVisible(true);
                }


                // Frame times differ by part. Part 18 uses a fixed 83 ms per frame. Camp 2, and
                // part 16 of races 2 and 10, use 83 ms × makeup. All others use 41 ms × makeup.
                // For example, race 2, part 16, camp 0 fails the middle test and takes 83 ms.
                if (mPartType == 18) {
                    ((AnimatedSprite) entity).animate(83);
                } else if (getCamp() != 2 && (mRace != 10 && mRace != 2 || mPartType != 16)) {
                    if (entity instanceof AnimatedSprite) {
                        ((AnimatedSprite) entity).animate((long)(41 * mDurationMakeup));
                    }
                } else {
                    ((AnimatedSprite) entity).animate((long)(83 * mDurationMakeup));
                }
            }
        });

        // The delay step comes first, followed by the side's motion steps. The right-side array is
        // read with the left array's length, so it must be at least as long.
        IEntityModifier[] modifiers = new IEntityModifier[modifiersLeft.length + 1];
        modifiers[0] = delayModifier;
        for (int i = 0; i < modifiersLeft.length; i++) {
            if (mbLeftSide) {
                modifiers[i + 1] = modifiersLeft[i];
            } else {
                modifiers[i + 1] = modifiersRight[i];
            }
        }

        mAttackModifier = new SequenceEntityModifier(new IEntityModifier.IEntityModifierListener() {

            @Override
            public void onModifierStarted(IModifier<IEntity> modifier, IEntity entity) {
            }

            @Override
            public void onModifierFinished(IModifier<IEntity> modifier, IEntity entity) {
                // Stopping on tile 0 matters later: onUpdate treats tile 0 with no running
                // animation as idle.
                entity.setVisible(false);
                mState = UnitState.UNIT_STAND_ATTACKING;
                if (entity instanceof AnimatedSprite) {
                    ((AnimatedSprite) entity).stopAnimation(0);
                }
            }
        }, modifiers) {
            @Override
            public float onUpdate(float pSecondsElapsed, IEntity pEntity) {
                // show target hurt effect
                if (mPartType == 16 && mRace != 3) {
                    // For a camp 0 attack on a Fort, the hurt effect fires once the effect's
                    // leading edge is within 20 px of the target. On the left side that edge is x
                    // plus 60% of the scaled width. For example, with mTargetX 300 and width 100,
                    // this fires when x passes 220.
                    if (mAttackTarget != null && mAttackTarget instanceof Fort && getCamp() == 0) {
                        if (mbLeftSide && getX() + ((AnimatedSprite) pEntity).getWidthScaled() * 0.6f > (mTargetX - 20) && pEntity.isVisible()) {
                            mAttackTarget.showHurtEffect();
                        } else if (!mbLeftSide && getX() < (mTargetX + 20) && pEntity.isVisible()) {
                            mAttackTarget.showHurtEffect();
                        }
                    }

                    AnimatedSprite sprite = (AnimatedSprite) pEntity;
                    // The effect hides on impact only while it is animating or past tile 0. On the
                    // left it hides once the leading edge passes mTargetX (x > 240 in the example
                    // above); on the right, once x drops below mTargetX − 5.
                    if (sprite.getCurrentTileIndex() != 0 || sprite.isAnimationRunning()) {
                        // hide
                        if (mbLeftSide && getX() + sprite.getWidthScaled() * 0.6f > mTargetX && pEntity.isVisible()) {
                            pEntity.setVisible(false);
                            if (mAttackTarget != null) {
                                mAttackTarget.showHurtEffect();
                            }
                        } else if (!mbLeftSide && getX() < (mTargetX - 5) && pEntity.isVisible()) {
                            pEntity.setVisible(false);
                            if (mAttackTarget != null) {
                                mAttackTarget.showHurtEffect();
                            }
                        }
                    }
                }

                if(mPartType == 17){
                    if(mBaseSprite.hasParent()){
                        
                        // A part 17 effect whose target is gone or dead is removed from the scene.
                        if(mAttackTarget == null || (mAttackTarget != null && mAttackTarget.mState == UnitState.UNIT_DEAD)){
                            AppContext.getActivity().runOnUpdateThread(detachRunnable);
                            
                        }
                    }
                }
                return super.onUpdate(pSecondsElapsed, pEntity);
            }
        };
        
        // By default the restart in attack reuses the main modifier; only race 3 parts 16 and 17
        // get separate ones.
        mAttackModifier2 = mAttackModifier;

        if ((mRace == 3 && mPartType == 16)
                || (mRace == 3 && mPartType == 17)) {

            // The copies lag the main effect by 3 and 6 frames.
            mAttackModifier2 = createDupModifier(modifiersLeft, modifiersRight, timeConstant + 3);
            mAttackModifier3 = createDupModifier(modifiersLeft, modifiersRight, timeConstant + 6);
        }
    }
    
    protected IEntityModifier createDupModifier(final IEntityModifier[] modifiersLeft,
            final IEntityModifier[] modifiersRight, float ftimeConstant){
        // The delay is recomputed from the given frame count, so each copy starts at its own
        // offset.
        mAttackDelay = (ftimeConstant * mDurationMakeup) / UnitMotion.FRAME_RATE;
        DelayModifier delayModifier = new DelayModifier(mAttackDelay, new IEntityModifier.IEntityModifierListener() {
            @Override
            public void onModifierStarted(IModifier<IEntity> modifier, IEntity entity) {
                entity.setAlpha(1.0f);
            }

            @Override
            public void onModifierFinished(IModifier<IEntity> modifier, IEntity entity) {
                // play motion
                entity.setVisible(true);
                ((AnimatedSprite) entity).animate((long)(41 * mDurationMakeup));
            }
        });
        
        IEntityModifier[] modifiers = new IEntityModifier[modifiersLeft.length + 1];
        modifiers[0] = delayModifier;
        for (int i = 0; i < modifiersLeft.length; i++) {
            if (mbLeftSide) {
                // Each copy gets deep copies of the motion steps, because a modifier keeps its own
                // elapsed time and cannot drive two sprites at once.
                modifiers[i + 1] = modifiersLeft[i].deepCopy();
            } else {
                modifiers[i + 1] = modifiersRight[i].deepCopy();
            }
        }
        
        return new SequenceEntityModifier(new IEntityModifier.IEntityModifierListener() {

            @Override
            public void onModifierStarted(IModifier<IEntity> modifier, IEntity entity) {
            }

            @Override
            public void onModifierFinished(IModifier<IEntity> modifier, IEntity entity) {
                entity.setVisible(false);
                mState = UnitState.UNIT_STAND_ATTACKING;
                if (entity instanceof AnimatedSprite) {
                    ((AnimatedSprite) entity).stopAnimation(0);
                }
            }
        }, modifiers);
    }

    @Override
    public void setSpritePos(float x, float y) {
        // Positioning is skipped while the arena scene is current.
        if (GameActivity.sCurrentScene != GameActivity.mArenaScene ) {
            super.setSpritePos(x, y);
        }
    }
    
    /**
     * The empty override means none of the superclass listeners are set up for this part.
     */
    @Override
    protected void createModifierListeners() {

    }
    
}
