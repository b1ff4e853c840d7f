/*
 * Fills the shared FlashMotionCache with key-frame motion data for every unit part of three camps,
 * then turns that data into AndEngine modifiers for animation. init stores the asset manager, then
 * fills the cache, then reads reference head, chest and arm positions back out of it, so the cache
 * must be filled before initRefPartPositions runs. The cache is filled either by restoring one
 * serialized bundle or, if that fails, by parsing each part's XML file and saving a new bundle.
 * initCampModifiersWithSpeed converts one part's key frames into phase-split modifier arrays, each
 * with a mirrored copy for the opposite facing.
 */
package com.melverio.fortconquer.units;

import android.content.Context;
import android.content.res.AssetManager;

import com.melverio.andplugin.FlashMotionCache;
import com.melverio.andplugin.FlashMotionCache.KeyFrameInfo;
import com.melverio.andplugin.FlashMotionCache.MotionInfo;
import com.melverio.fortconquer.GameActivity;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

import org.anddev.andengine.entity.IEntity;
import org.anddev.andengine.entity.modifier.DelayModifier;
import org.anddev.andengine.entity.modifier.FadeInModifier;
import org.anddev.andengine.entity.modifier.FadeOutModifier;
import org.anddev.andengine.entity.modifier.IEntityModifier;
import org.anddev.andengine.entity.modifier.IEntityModifier.IEntityModifierListener;
import org.anddev.andengine.entity.modifier.MoveByModifier;
import org.anddev.andengine.entity.modifier.ParallelEntityModifier;
import org.anddev.andengine.entity.modifier.RotationModifier;
import org.anddev.andengine.entity.modifier.ScaleModifier;
import org.anddev.andengine.util.modifier.IModifier;

/**
 * Holds only static state and helpers; every builder reads entries that init has already placed in
 * FlashMotionCache.
 */
public abstract class UnitMotion {

    /**
     * Key frames are counted at this rate.
     */
    public final static float FRAME_RATE = 24.0f;
    /**
     * First key frame of the attack phase, one second in at FRAME_RATE. Frames 1 to 23 form the
     * intro, and frame 24 itself becomes the single peak modifier.
     */
    public final static int ATTACK_FRAME_START = 24;

    /**
     * Stays null until init runs; both loading paths open files through it.
     */
    protected static AssetManager mAssetManager;

    /**
     * Indexed by race number within a camp: 8 entries for the biped and quadruped camps and 4 for
     * dragons, matching the race counts passed in initRefPartPositions.
     */
    protected static final Vector2[] sBipedHeadPosition = new Vector2[8];
    protected static final Vector2[] sBipedHeadCenter = new Vector2[8];
    protected static final Vector2[] sBipedChestPosition = new Vector2[8];
    protected static final Vector2[] sBipedChestCenter = new Vector2[8];
    protected static final Vector2[] sBipedRArmPosition = new Vector2[8];
    protected static final Vector2[] sBipedRArmCenter = new Vector2[8];

    protected static final Vector2[] sQuadHeadPosition = new Vector2[8];
    protected static final Vector2[] sQuadHeadCenter = new Vector2[8];
    protected static final Vector2[] sQuadChestPosition = new Vector2[8];
    protected static final Vector2[] sQuadChestCenter = new Vector2[8];

    protected static final Vector2[] sDragonHeadPosition = new Vector2[4];
    protected static final Vector2[] sDragonHeadCenter = new Vector2[4];
    protected static final Vector2[] sDragonChestPosition = new Vector2[4];
    protected static final Vector2[] sDragonChestCenter = new Vector2[4];

    /**
     * Attack length in frames, indexed by camp 0 to 2; the attack phase covers frames 25 through
     * 24 plus this value. For camp 0 that is 25 to 53, and frame 54 is left out of every phase.
     */
    public final static float[] ATTACK_RATE_LEN_1 = { 29, 21, 36 };
    public final static float[] ATTACK_RATE_LEN_2 = { 41, 21, 36 };
    /**
     * First celebration frame per camp. The mid phase runs from the frame after the skipped one up
     * to this value; for camp 0 that is 55 to 95.
     */
    public final static int[] CELE_FRAME_START = { 96, 68, 61 };

    /**
     * Scratch buffer shared by every name builder here; each one resets it with setLength(0) and
     * converts it to a String before the next reset.
     */
    protected static final StringBuffer sStringBuffer = new StringBuffer();

    /**
     * Order matters: initRefPartPositions reads cache entries that initMotionInfos creates.
     */
    public static void init(GameActivity gameActivity) {
        mAssetManager = gameActivity.getAssets();
        initMotionInfos(gameActivity);
        initRefPartPositions();
    }

    /**
     * Loads "gfx/xml/<race>/<race>_<part>.xml" for each existing race and part into the cache. The
     * part-number special cases here mirror getMotionInfo so the names stored match the names
     * looked up later. Part 14 is never loaded. Part 15 is loaded only for dragons (camp 2) and,
     * from a Gorilla file, for camp 0 race 3. Parts 18 to 21 use shared effect files from
     * gfx/xml/.
     */
    protected static void initCampMotionInfo(int camp, int raceNum, int partNum) {

        String[] raceNames = UnitConstants.sCampRaceNames[camp];
        String[] partNames = UnitConstants.sCampPartNames[camp];

        for (int raceNo = 0; raceNo < raceNum; ++raceNo) {
            for (int partNo = 0; partNo < partNum; ++partNo) {
                if (!unitPartExist(camp, raceNo, partNo)) {
                    continue;
                }
                // The directory is captured as a String before the buffer is reset for the file
                // name.
                sStringBuffer.setLength(0);
                sStringBuffer.append("gfx/xml/").append(raceNames[raceNo]).append("/");
                String basePath = sStringBuffer.toString();
                sStringBuffer.setLength(0);
                sStringBuffer.append(raceNames[raceNo]).append("_").append(partNames[partNo])
                        .append(".xml");
                String filename = sStringBuffer.toString();
                // Any change to these branches must be made in getMotionInfo as well, or lookups
                // will miss.
                if (partNo == 15) {
                    if (camp == 2) {
                        FlashMotionCache.INSTANCE.initMotionInfos(mAssetManager, basePath,
                                filename);
                    } else if (camp == 0 && raceNo == 3) {
                        FlashMotionCache.INSTANCE.initMotionInfos(mAssetManager,
                                "gfx/xml/Gorilla/", "Gorilla_attack_1.xml");
                    }
                } else if (partNo == 14) {
                    continue;
                } else if (partNo == 16) {
                    if (camp != 2) {
                        if (unitPartExist(camp, raceNo, partNo)) {
                            FlashMotionCache.INSTANCE.initMotionInfos(mAssetManager, basePath,
                                    filename);
                        }
                    }
                } else if (partNo == 17) {
                    if (camp != 2) {
                        if (unitPartExist(camp, raceNo, partNo)) {
                            FlashMotionCache.INSTANCE.initMotionInfos(mAssetManager, basePath,
                                    filename);
                        }
                    }
                } else if (partNo == 18) {
                    // These effect files do not depend on race, so the same file is requested once
                    // for every race of the camp.
                    FlashMotionCache.INSTANCE.initMotionInfos(mAssetManager, "gfx/xml/",
                            "Blood.xml");
                } else if (partNo == 19) {
                    FlashMotionCache.INSTANCE.initMotionInfos(mAssetManager, "gfx/xml/",
                            "ghost.xml");
                } else if (partNo == 20) {
                    FlashMotionCache.INSTANCE.initMotionInfos(mAssetManager, "gfx/xml/",
                            "die_effect.xml");
                } else if (partNo == 21) {
                    FlashMotionCache.INSTANCE.initMotionInfos(mAssetManager, "gfx/xml/",
                            "die_blood.xml");
                } else {
                    FlashMotionCache.INSTANCE.initMotionInfos(mAssetManager, basePath, filename);
                }
            }
        }
    }

    /**
     * Decides whether a race has a given part. The race index is turned into a global race number
     * by adding CAMP_RACE_START[camp]. In camp 1, parts 24 and 25 exist only for global race 12,
     * and part 26 only for global race 15; camp 2 never has part 26. Part 1 is absent for races
     * listed in UNIT_RACE_NO_MOUTH. Part 3 is absent for camp 0 races whose sBipudTailType is 0
     * and for global race 15. Part 22 exists only for camp 0 race 3. Every other combination
     * returns true.
     */
    public static boolean unitPartExist(int camp, int raceIndex, int partNo) {
        if (camp == 1
                && (partNo == 24 || partNo == 25)) {
            if (UnitConstants.CAMP_RACE_START[camp] + raceIndex != 12) {
                return false;
            }
        }
        if (camp == 1 && partNo == 26) {
            if (UnitConstants.CAMP_RACE_START[camp] + raceIndex != 15) {
                return false;
            }
        }
        if (partNo == 1) {
            // Arrays.binarySearch only gives a correct answer when UNIT_RACE_NO_MOUTH is sorted
            // ascending; a result of 0 or more means the race is listed.
            if (Arrays.binarySearch(UnitConstants.UNIT_RACE_NO_MOUTH, UnitConstants.CAMP_RACE_START[camp]
                    + raceIndex) >= 0) {
                return false;
            }
        }
        if (camp == 0 && partNo == 3) {
            if (UnitConstants.sBipudTailType[raceIndex] == 0) {
                return false;
            }
        }
        if (camp == 1 && partNo == 3) {
            if (UnitConstants.CAMP_RACE_START[camp] + raceIndex == 15) {
                return false;
            }
        }
        if (camp == 0 && partNo == 22) {
            if (raceIndex != 3) {
                return false;
            }
        }
        if (camp == 2 && partNo == 26) {
            return false;
        }

        return true;
    }

    /**
     * Fast path: restore the whole cache from one serialized asset. On an IOException it parses
     * every XML file, using camp, race-count and part-count triples of (0, 8, 23), (1, 8, 27) and
     * (2, 4, 32). It then writes the result with openFileOutput into the app's private files
     * directory, which is a different location from the asset opened here.
     */
    protected static void initMotionInfos(GameActivity gameActivity) {
        try {
            InputStream inputStream = mAssetManager.open("gfx/xml/AllMotions.oos");
            FlashMotionCache.INSTANCE.restoreMotionData(inputStream);
            inputStream.close();
        } catch (IOException ex) {
            ex.printStackTrace();
            // These part counts bound the partNo loop, so part numbers at or above the count are
            // never loaded for that camp.
            initCampMotionInfo(0, 8, 23);
            initCampMotionInfo(1, 8, 27);
            initCampMotionInfo(2, 4, 32);

            try {
                FileOutputStream fout = gameActivity.openFileOutput("AllMotions.oos",
                        Context.MODE_PRIVATE);
                FlashMotionCache.INSTANCE.saveMotionData(fout);
                fout.close();
            } catch (IOException e) {
                e.printStackTrace();
            }

        }

    }

    /**
     * For each race, reads the cached "<race>_<part>.xml" entry. Position is the entry's pX and
     * pY. The center is the geometry point scaled by the size and offset by the left and top
     * edges: a width of 40, a geomPointX of 0.5 and a left of -10 give a centerX of 10. The entry
     * must already be cached, because its fields are read without a null check. A null
     * centerVector fills positions only.
     */
    protected static void initCampPartPosition(int camp, int raceNum, int partNo,
            Vector2[] posVector, Vector2[] centerVector) {

        String[] raceNames = UnitConstants.sCampRaceNames[camp];
        String[] partNames = UnitConstants.sCampPartNames[camp];

        for (int raceNo = 0; raceNo < raceNum; ++raceNo) {
            sStringBuffer.setLength(0);
            sStringBuffer.append(raceNames[raceNo]).append("_").append(partNames[partNo])
                    .append(".xml");
            MotionInfo motionInfo = FlashMotionCache.INSTANCE.getMotionInfos(sStringBuffer
                    .toString());
            float centerX = motionInfo.width * motionInfo.geomPointX + motionInfo.left;
            float centerY = motionInfo.height * motionInfo.geomPointY + motionInfo.top;
            float posX = motionInfo.pX;
            float posY = motionInfo.pY;
            posVector[raceNo] = new Vector2();
            posVector[raceNo].x = posX;
            posVector[raceNo].y = posY;
            if (centerVector != null) {
                centerVector[raceNo] = new Vector2();
                centerVector[raceNo].x = centerX;
                centerVector[raceNo].y = centerY;
            }
        }

    }

    /**
     * Part 0 feeds the head arrays and part 2 the chest arrays for all three camps; part 7 feeds
     * the right-arm arrays for camp 0 only.
     */
    protected static void initRefPartPositions() {
        initCampPartPosition(0, 8, 0, sBipedHeadPosition, sBipedHeadCenter);
        initCampPartPosition(1, 8, 0, sQuadHeadPosition, sQuadHeadCenter);
        initCampPartPosition(2, 4, 0, sDragonHeadPosition, sDragonHeadCenter);
        initCampPartPosition(0, 8, 2, sBipedChestPosition, sBipedChestCenter);
        initCampPartPosition(1, 8, 2, sQuadChestPosition, sQuadChestCenter);
        initCampPartPosition(2, 4, 2, sDragonChestPosition, sDragonChestCenter);
        initCampPartPosition(0, 8, 7, sBipedRArmPosition, sBipedRArmCenter);
    }

    /**
     * Stores only the first six result slots (intro, attack and mid, each with a left and right
     * form) at speed 1 with rotation not fixed, as modifiers[slot][race][part]. Parts that do not
     * exist keep null, so the array must be at least 6 by raceNum by partNum.
     */
    protected static void initCampModifiers(int camp, int raceNum, int partNum,
            IEntityModifier[][][][] modifiers) {
        for (int raceNo = 0; raceNo < raceNum; ++raceNo) {
            for (int partNo = 0; partNo < partNum; ++partNo) {
                IEntityModifier[][] partModifiers = initCampModifiersWithSpeed(camp, raceNo, partNo,
                        1.0f, false);
                if (partModifiers != null) {
                    modifiers[0][raceNo][partNo] = partModifiers[0];
                    modifiers[1][raceNo][partNo] = partModifiers[1];
                    modifiers[2][raceNo][partNo] = partModifiers[2];
                    modifiers[3][raceNo][partNo] = partModifiers[3];
                    modifiers[4][raceNo][partNo] = partModifiers[4];
                    modifiers[5][raceNo][partNo] = partModifiers[5];
                }
            }
        }

    }

    /**
     * Builds twelve arrays: slots 0/1 intro, 2/3 attack, 4/5 mid, 6/7 late, 8/9 the single peak
     * modifier for frame 24, and 10/11 the single after-peak modifier. Even slots are as authored.
     * Odd slots are mirrored: rotation negated, x movement negated, y movement kept. speed
     * multiplies durations, and a value of 0 or below counts as 1. fixed suppresses rotation for
     * every part except part 1. Returns null when the part is absent or has no cached info.
     */
    protected static IEntityModifier[][] initCampModifiersWithSpeed(int camp, int raceNo,
            int partNo, float speed, boolean fixed) {
        if (speed <= 0) {
            speed = 1.0f;
        }

        IEntityModifier[][] modifiers = new IEntityModifier[12][];

        if (!unitPartExist(camp, raceNo, partNo)) {
            return null;
        }

        MotionInfo motionInfo = getMotionInfo(camp, raceNo, partNo);

        if (motionInfo == null) {
            return null;
        }

        int num = motionInfo.keyFrameCache.size();
        // Running rotation and scale start at the part's base pose; each new rotation or scale
        // modifier starts from these values.
        float rotation = motionInfo.pRotation;
        float scaleX = motionInfo.pScaleX;
        float scaleY = motionInfo.pScaleY;
        KeyFrameInfo keyFrameInfo;
        IEntityModifier[] modIntroL = null;
        IEntityModifier[] modIntroR = null;
        int nIntroNo = 0;
        IEntityModifier[] modAttackL = null;
        IEntityModifier[] modAttackR = null;
        int nAttackNo = 0;
        IEntityModifier[] modMidL = null;
        IEntityModifier[] modMidR = null;
        int nMidNo = 0;
        IEntityModifier[] modLateL = null;
        IEntityModifier[] modLateR = null;
        int nLateNo = 0;
        IEntityModifier[] modPeakL = null;
        IEntityModifier[] modPeakR = null;
        IEntityModifier[] modAfterPeakL = null;
        IEntityModifier[] modAfterPeakR = null;

        int nIntroStart = 0;
        int nAttackStart = 0;
        int nMidStart = 0;
        int nLateStart = 0;
        // Count the key frames of each motion phase and remember where each phase starts.
        for (int i = 0; i < num; ++i) {
            keyFrameInfo = motionInfo.keyFrameCache.get(i);
            // Frame index 0 is the base pose and belongs to no phase.
            if (keyFrameInfo.index == 0) {
                continue;
            }
            if (keyFrameInfo.index < ATTACK_FRAME_START) {
                ++nIntroNo;
                // A start of 0 means unset; whenever list position 0 holds frame 0, a phase's
                // first entry sits at position 1 or later. Worked example for camp 0 with frames
                // 0, 5, 12, 24, 40, 53, 54, 70, 96, 110: intro has 2 entries starting at position
                // 1; attack has 2 (40 and 53) starting at 4; mid has 1 (70) starting at 7; late
                // has 1 (110) starting at 9. Frames 24, 54 and 96 are not counted.
                if (nIntroStart == 0) {
                    nIntroStart = i;
                }

            } else if (keyFrameInfo.index == ATTACK_FRAME_START) {
                // The peak frame gets its own single-element array later, so it takes no attack
                // slot.
                continue;
            } else if (keyFrameInfo.index <= ATTACK_FRAME_START + ATTACK_RATE_LEN_1[camp]) {
                ++nAttackNo;
                if (nAttackStart == 0) {
                    nAttackStart = i;
                }
            } else if (keyFrameInfo.index == ATTACK_FRAME_START + ATTACK_RATE_LEN_1[camp] + 1) {
                continue;
            } else if (keyFrameInfo.index < CELE_FRAME_START[camp]) {
                ++nMidNo;
                if (nMidStart == 0) {
                    nMidStart = i;
                }
            } else if (keyFrameInfo.index == CELE_FRAME_START[camp]) {
                continue;
            } else if (keyFrameInfo.index <= 200) {
                ++nLateNo;
                if (nLateStart == 0) {
                    nLateStart = i;
                }
            }
        }

        if (nIntroNo > 0) {
            modIntroL = new IEntityModifier[nIntroNo];
            modIntroR = new IEntityModifier[nIntroNo];
        }
        if (nAttackNo > 0) {
            modAttackL = new IEntityModifier[nAttackNo];
            modAttackR = new IEntityModifier[nAttackNo];
        }
        if (nMidNo > 0) {
            modMidL = new IEntityModifier[nMidNo];
            modMidR = new IEntityModifier[nMidNo];
        }
        if (nLateNo > 0) {
            modLateL = new IEntityModifier[nLateNo];
            modLateR = new IEntityModifier[nLateNo];
        }

        IEntityModifier modRotation = null;
        IEntityModifier modRotationR = null;
        MoveByModifier modMove = null;
        MoveByModifier modMoveR = null;
        ScaleModifier modScale = null;
        ScaleModifier modScaleR = null;

        KeyFrameInfo keyFrameInfoPre = null;
        int nCurFrameNo = 0;
        int nPreFrameNo = 0;
        boolean bFirstCeleFrame = false;
        // Second pass: each frame is paired with the list entry before it, and its duration is the
        // frame-index gap divided by FRAME_RATE.
        for (int i = 1; i < num; ++i) {
            modRotation = null;
            modMove = null;
            modScale = null;
            modRotationR = null;
            modMoveR = null;
            modScaleR = null;

            keyFrameInfoPre = motionInfo.keyFrameCache.get(i - 1);
            keyFrameInfo = motionInfo.keyFrameCache.get(i);
            nCurFrameNo = keyFrameInfo.index;
            if (nCurFrameNo == 0) {
                continue;
            }

            // The first frame at or past the celebration start is built against key frame 0, so
            // the after-peak modifier returns the part to its base pose.
            if (!bFirstCeleFrame && nCurFrameNo >= CELE_FRAME_START[camp]) {
                keyFrameInfo = motionInfo.keyFrameCache.get(0);

            }

            // Zero scales are treated as 1 and written back into the cached KeyFrameInfo objects,
            // so every later build sees the corrected values.
            if (keyFrameInfo.pScaleX == 0) {
                keyFrameInfo.pScaleX = 1;
            }
            if (keyFrameInfo.pScaleY == 0) {
                keyFrameInfo.pScaleY = 1;
            }
            if (keyFrameInfoPre.pScaleX == 0) {
                keyFrameInfoPre.pScaleX = 1;
            }
            if (keyFrameInfoPre.pScaleY == 0) {
                keyFrameInfoPre.pScaleY = 1;
            }
            // From frame 12 to frame 24 the duration is 12/24 = 0.5 s, and speed 2 makes it 1 s.
            float duration = (nCurFrameNo - nPreFrameNo) / FRAME_RATE;
            // The return to base pose always lasts one frame times speed. Frames after the
            // celebration start keep their unscaled duration, because speed applies only up to and
            // including that start.
            if (!bFirstCeleFrame && nCurFrameNo >= CELE_FRAME_START[camp]) {
                duration = (1 / FRAME_RATE) * speed;
            } else if (nCurFrameNo <= CELE_FRAME_START[camp]) {
                duration *= speed;
            }

            // Target rotation is the base rotation plus the frame rotation. With a base of 10, a
            // frame rotation of 15 and a running value of 10, the 15-degree gap passes the
            // 1-degree threshold, giving 10 to 25 and a mirrored -10 to -25. A frame rotation of
            // exactly 360 is ignored unless the part is 1.
            if (partNo == 1
                    || (!fixed && keyFrameInfo.rotation != 360 && Math.abs(motionInfo.pRotation
                            + keyFrameInfo.rotation - rotation) >= 1)) {

                float rotationCurrent =  motionInfo.pRotation + keyFrameInfo.rotation;
                modRotation = new RotationModifier(duration, rotation, rotationCurrent);
                modRotationR = new RotationModifier(duration, -rotation, -rotationCurrent);

                // The after-peak frame does not advance the running value, so the next frame
                // starts its rotation from the pre-celebration rotation.
                if (bFirstCeleFrame || nCurFrameNo < CELE_FRAME_START[camp]) {
                    rotation = rotationCurrent;
                }
            }

            // Moves are deltas from the previous key frame, and MoveByModifier is relative, so
            // consecutive deltas add up. Previous (2,3) and current (5,1) give (+3,-2) and a
            // mirrored (-3,-2); gaps below 0.1 on both axes produce no move.
            if (Math.abs(keyFrameInfo.pX - keyFrameInfoPre.pX) >= 0.1f
                    || Math.abs(keyFrameInfo.pY - keyFrameInfoPre.pY) >= 0.1f) {
                modMove = new MoveByModifier(duration, keyFrameInfo.pX - keyFrameInfoPre.pX,
                        keyFrameInfo.pY - keyFrameInfoPre.pY);
                modMoveR = new MoveByModifier(duration, -(keyFrameInfo.pX - keyFrameInfoPre.pX),
                        keyFrameInfo.pY - keyFrameInfoPre.pY);
            }
            // The gap is tested between the two frames' own scales, but the target multiplies the
            // frame scale by the part's base scale. One ScaleModifier instance serves both facings
            // because scaling is symmetric.
            if (Math.abs(keyFrameInfo.pScaleX - keyFrameInfoPre.pScaleX) >= 0.02f
                    || Math.abs(keyFrameInfo.pScaleY - keyFrameInfoPre.pScaleY) >= 0.02f) {
                float scaleXCurrent = keyFrameInfo.pScaleX * motionInfo.pScaleX;
                float scaleYCurrent = keyFrameInfo.pScaleY * motionInfo.pScaleY;
                modScaleR = modScale = new ScaleModifier(duration, scaleX, scaleXCurrent,
                        scaleY, scaleYCurrent);

                if (bFirstCeleFrame || nCurFrameNo < CELE_FRAME_START[camp]) {
                    scaleX = scaleXCurrent;
                    scaleY = scaleYCurrent;
                }
            }

            IEntityModifier modFinal = null;
            IEntityModifier modFinalR = null;

            // On the first blank frame after a visible one, the part fades out and then hides. On
            // the first visible frame after a blank one, it fades in and alpha is forced to 1. The
            // fade replaces any rotation, move or scale for that frame, and the same instance
            // serves both facings. A blank frame that follows another blank frame gets no fade and
            // falls through to the combination below.
            if (keyFrameInfo.bBlank) {
                if (!keyFrameInfoPre.bBlank) {
                    FadeOutModifier fadeOut = new FadeOutModifier(duration,
                            new IEntityModifierListener() {
                                @Override
                                public void onModifierFinished(
                                        IModifier<IEntity> pModifier, IEntity pItem) {
                                    pItem.setVisible(false);
                                }

                                @Override
                                public void onModifierStarted(
                                        IModifier<IEntity> pModifier, IEntity pItem) {

                                }
                            });
                    modFinal = fadeOut;
                    modFinalR = fadeOut;
                }
            } else if (keyFrameInfo.bBlank) {

            } else {
                if (keyFrameInfoPre.bBlank) {
                    FadeInModifier fadeIn = new FadeInModifier(duration,
                            new IEntityModifierListener() {
                                @Override
                                public void onModifierFinished(
                                        IModifier<IEntity> pModifier, IEntity pItem) {

                                    pItem.setVisible(true);
                                    pItem.setAlpha(1);
                                }

                                @Override
                                public void onModifierStarted(
                                        IModifier<IEntity> pModifier, IEntity pItem) {
                                }
                            });
                    modFinal = fadeIn;
                    modFinalR = fadeIn;
                }
            }

            // Whichever modifiers exist run in parallel. When there are none, a DelayModifier
            // still spends the frame's duration so later frames keep their timing.
            if (modFinal == null) {
                if (modRotation != null && modMove != null && modScale != null) {
                    modFinal = new ParallelEntityModifier(modRotation, modMove, modScale);
                    modFinalR = new ParallelEntityModifier(modRotationR, modMoveR, modScaleR);
                } else if (modRotation != null && modMove != null) {
                    modFinal = new ParallelEntityModifier(modMove, modRotation);
                    modFinalR = new ParallelEntityModifier(modRotationR, modMoveR);
                } else if (modRotation != null && modScale != null) {
                    modFinal = new ParallelEntityModifier(modRotation, modScale);
                    modFinalR = new ParallelEntityModifier(modRotationR, modScaleR);
                } else if (modMove != null && modScale != null) {
                    modFinal = new ParallelEntityModifier(modMove, modScale);
                    modFinalR = new ParallelEntityModifier(modMoveR, modScaleR);
                } else if (modRotation != null) {
                    modFinal = modRotation;
                    modFinalR = modRotationR;
                } else if (modMove != null) {
                    modFinal = modMove;
                    modFinalR = modMoveR;
                } else if (modScale != null) {
                    modFinal = modScale;
                    modFinalR = modScaleR;
                } else {
                    modFinal = new DelayModifier(duration);
                    modFinalR = modFinal;
                }
            }

            // Each frame lands in its phase at position i minus the phase start; in the worked
            // example, frame 12 at position 2 goes to modIntroL[1].
            if (nCurFrameNo < ATTACK_FRAME_START) {
                modIntroL[i - nIntroStart] = modFinal;
                modIntroR[i - nIntroStart] = modFinalR;
            } else if (nCurFrameNo == ATTACK_FRAME_START) {
                modPeakL = new IEntityModifier[] {
                    modFinal
                };
                modPeakR = new IEntityModifier[] {
                    modFinalR
                };
            } else if (nCurFrameNo <= ATTACK_FRAME_START + ATTACK_RATE_LEN_1[camp]) {
                modAttackL[i - nAttackStart] = modFinal;
                modAttackR[i - nAttackStart] = modFinalR;
            } else if (!bFirstCeleFrame && nCurFrameNo >= CELE_FRAME_START[camp]) {
                modAfterPeakL = new IEntityModifier[] {
                    modFinal
                };
                modAfterPeakR = new IEntityModifier[] {
                    modFinalR
                };
                bFirstCeleFrame = true;
            } else if (nCurFrameNo == ATTACK_FRAME_START + ATTACK_RATE_LEN_1[camp] + 1) {

            } else if (nCurFrameNo < CELE_FRAME_START[camp]) {
                modMidL[i - nMidStart] = modFinal;
                modMidR[i - nMidStart] = modFinalR;
            } else if (nCurFrameNo == CELE_FRAME_START[camp]) {
                continue;
            } else if (nCurFrameNo > CELE_FRAME_START[camp]) {
                modLateL[i - nLateStart] = modFinal;
                modLateR[i - nLateStart] = modFinalR;
            }

            // Records this frame so the next duration is measured from it.
            nPreFrameNo = nCurFrameNo;

        }
        modifiers[0] = modIntroL;
        modifiers[1] = modIntroR;

        modifiers[2] = modAttackL;
        modifiers[3] = modAttackR;

        modifiers[4] = modMidL;
        modifiers[5] = modMidR;

        modifiers[6] = modLateL;
        modifiers[7] = modLateR;

        modifiers[8] = modPeakL;
        modifiers[9] = modPeakR;

        modifiers[10] = modAfterPeakL;
        modifiers[11] = modAfterPeakR;

        return modifiers;
    }

    /**
     * Builds the same "<race>_<part>.xml" name as initCampMotionInfo and follows the same part
     * special cases. Returns null for part 14, for part 15 outside dragons and camp 0 race 3, and
     * for parts 16 and 17 in camp 2 or where unitPartExist is false.
     */
    protected synchronized static MotionInfo getMotionInfo(int camp, int raceNo, int partNo) {
        MotionInfo motionInfo = null;

        String[] raceNames = UnitConstants.sCampRaceNames[camp];
        String[] partNames = UnitConstants.sCampPartNames[camp];
        sStringBuffer.setLength(0);
        sStringBuffer.append(raceNames[raceNo]).append("_")
                .append(partNames[partNo]).append(".xml");


        if (partNo == 15) {
            if (camp == 2) {
                motionInfo = FlashMotionCache.INSTANCE.getMotionInfos(sStringBuffer.toString());
            } else if (camp == 0 && raceNo == 3) {
                motionInfo = FlashMotionCache.INSTANCE.getMotionInfos("Gorilla_attack_1.xml");
            }
        } else if (partNo == 14) {

        } else if (partNo == 16) {
            if (camp != 2) {
                if (unitPartExist(camp, raceNo, partNo)) {
                    motionInfo = FlashMotionCache.INSTANCE.getMotionInfos(sStringBuffer.toString());
                }
            }
        } else if (partNo == 17) {
            if (camp != 2) {
                if (unitPartExist(camp, raceNo, partNo)) {
                    motionInfo = FlashMotionCache.INSTANCE.getMotionInfos(sStringBuffer.toString());
                }
            }
        } else if (partNo == 18) {
            motionInfo = FlashMotionCache.INSTANCE.getMotionInfos("Blood.xml");
        } else if (partNo == 19) {
            motionInfo = FlashMotionCache.INSTANCE.getMotionInfos("ghost.xml");
        } else if (partNo == 20) {
            motionInfo = FlashMotionCache.INSTANCE.getMotionInfos("die_effect.xml");
        } else if (partNo == 21) {
            motionInfo = FlashMotionCache.INSTANCE.getMotionInfos("die_blood.xml");
        } else {
            motionInfo = FlashMotionCache.INSTANCE.getMotionInfos(sStringBuffer.toString());
        }

        return motionInfo;
    }

}
