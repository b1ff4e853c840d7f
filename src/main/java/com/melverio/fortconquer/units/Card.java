/*
 * Wraps a Unit as a collectible card and gives it a price, a saved-string form, a sort order and
 * an on-screen view. The static gen* factories build a Unit at a level taken from
 * GameActivity.sCurrentStage. Most of them then read the level back from the attributes and price
 * the card through getValueModifierViaLevelDetla, which also sets the unit's final quality.
 * toString and str2card turn a card into a "key=value;" string and back. The view is built lazily:
 * updateView creates the layers and the frame for the current size, and setScale chooses which of
 * the two digit sets is shown. Sorting needs setCompareType on the same thread first, and the
 * IShape geometry methods forward to whichever frame matches isSmall, so that frame must already
 * have been built by updateView.
 */
package com.melverio.fortconquer.units;

import com.melverio.andplugin.ComposedAnimatedSprite;
import com.melverio.fortconquer.Calculator;
import com.melverio.fortconquer.GameActivity;
import com.melverio.fortconquer.component.TripleBarEntity;
import com.melverio.fortconquer.kits.NumberSprite;
import com.melverio.fortconquer.scenes.SmartEntity;
import com.melverio.fortconquer.scenes.UICommonTextureMgr;

import org.anddev.andengine.entity.shape.IShape;
import org.anddev.andengine.entity.sprite.AnimatedSprite;
import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.util.MathUtils;

public class Card extends SmartEntity implements Comparable<Card>, IShape{
    public static final int CARD_PACK_NUM = 8;
    public static final int MAX_CARD_NUM = 40;
    private static final int LEVEL_PLUS_FIRST = 7;
    /**
     * Number of levels evolve adds above the source card's level read from its attributes.
     */
    public static final int LEVEL_PLUS = 3;

    /**
     * Key prefixes for the saved string. str2card tests them in order with startsWith, so no key
     * may begin with a key that is tested earlier; "h=" and "hp=" differ in their second
     * character, so they do not clash.
     */
    public static String HEAD = "h=";
    public static String CHEST = "c=";
    public static String LIMBS = "l=";
    public static String HP = "hp=";
    public static String DAMAGE = "da=";
    public static String SPEED = "sp=";
    public static String QUALITY = "qu=";
    public static String VALUE = "va=";
    public static String SPLITTER = ";";

	public static final int SELECTED_CARD_MAX = 6;
	public static final float SELECTED_CARD_WIDTH = 75;
	public static final float SELECTED_CARD_START_X = 237;
	public static final float SELECTED_CARD_START_Y = 397;

    /**
     * Levels added to the standard level for quality 1 (blue) and quality 2 (purple), returned by
     * getQualityStagePlus.
     */
    static final int STAGE_PLUS_BLUE = 10;
    static final int STAGE_PLUS_PURPLE = 20;
    
    /**
     * Read by setScale: AUTO chooses the digit set from the card's scale, while BIG and SMALL
     * force the regular or the small set whatever the scale.
     */
    public interface TEXT_SIZE {
    	byte AUTO = 0;
    	byte BIG = 1;
    	byte SMALL = 2;
    }
    
    /**
     * Multiplies every compareTo result, so larger stats come first and sorting is descending.
     */
    protected static final int REVERSE = -1;//SHOULD BE REVERSED
    public interface COMPARE_TYPE {
        public final static int ATTACK = 0;
        public final static int HEALTH = 1;
        public final static int SPEED = 2;
        public final static int VALUE = 3;
        public final static int RSC = 4;
    }
    /**
     * One sort key per thread. If setCompareType was never called on the sorting thread, get()
     * returns null and unboxing it in compareTo throws a NullPointerException.
     */
    private static ThreadLocal<Integer> compareType = new ThreadLocal<Integer>();
    
    
	protected Unit mUnit;
	private AnimatedSprite mCardFrame;
	private AnimatedSprite mCardSmallFrame;
	private ComposedAnimatedSprite  mCampIcon;

	
	private TripleBarEntity msHPBar;
	private Sprite msCover;
	private Sprite msHPBarBg;
	private Sprite msHurt;
	
	private boolean isSmall = false;
	/**
	 * The unit, number and HP layers are created together on the first updateView call and are
	 * reused after that.
	 */
	private SmartEntity unitLayer;
	private SmartEntity numberLayer;
	private SmartEntity msHPLayer;
	
	
	/**
	 * Regular-size stat digits, built by genNum; the *S fields below are the small set built by
	 * genNumS. At most one of the two sets is attached at a time, because each builder detaches
	 * the other set.
	 */
	private NumberSprite snHealth = null;
	private NumberSprite snAttack = null;
	private NumberSprite snRange = null;
	private NumberSprite snSpeed = null;
	private SmartEntity bigLayer = null;
	
	private NumberSprite snHealthS = null;
	private NumberSprite snAttackS = null;
	private NumberSprite snRangeS = null;
	private NumberSprite snSpeedS = null;
	private SmartEntity smallLayer = null;
	
	/**
	 * Optional shapes that updateView attaches first (back) and last (front) around the card's
	 * layers.
	 */
	protected IShape mCardBack = null;
	protected IShape mCardFront = null;
	
	/**
	 * Price set by the factories; it stays 0 when no factory or caller sets it.
	 */
	private int mValue;

	
	protected Card mEvolveProto;
	
	protected Card mSelectLink = null;
        protected int id;
	
        public Card getSelectedLink() {
            return mSelectLink;
        }
        
        public void setSelectedLink(Card link) {
            mSelectLink = link;
        }
        

	public Unit getUnit(){
		return mUnit;
	}

	/**
	 * Stages 1 to 10 give level 7. Later stages step once every ten stages: stage 11 gives 13, and
	 * stage 25 gives 24/10*10+3 = 23.
	 */
	public static int getCardStandardLevel(){
		if(GameActivity.sCurrentStage <=10){
			return 7;
		}else{
			return (GameActivity.sCurrentStage - 1)/10*10 + 3;
		}
	}

	/**
	 * Turns a level gap into a price multiplier and sets the unit's quality as a side effect,
	 * replacing any quality set earlier. Examples: gap 3 gives 1.3 and quality 0, gap 12 gives 2.7
	 * and quality 1, gap 22 gives 4.2 and quality 2. Gaps from 5 to 9 fall in the second band and
	 * give 2.0 to 2.4.
	 */
	public static float getValueModifierViaLevelDetla(int deta, Unit u){
		if(deta<0){
			u.setQuality(0);
			return 1.0f;			
		}else if(deta<5){
			u.setQuality(0);
			return 1 + 0.1f*deta;			
		}else if(deta<15){
			u.setQuality(1);
			return 2.5f + 0.1f * (deta-10);			
		}else{
			u.setQuality(2);
			return 4 + 0.1f * (deta-20);			
		}	
	}

	public static Card genDragonCard(int quality){
		
		Card card;
		// Draws one of four races that start at the third camp's first race, with both bounds
		// inclusive.
		int race = MathUtils.random(UnitConstants.CAMP_RACE_START[2], UnitConstants.CAMP_RACE_START[2]+4-1);
		Unit	 u = new Unit(race, race, race, true);
		u.setScaleRate(0.35f);
		
		// Built above the standard level by the quality bonus. For quality 1 at stage 25 the build
		// level is 23+10 = 33.
		u.rebuildAttributes(getCardStandardLevel()+ getQualityStagePlus(quality));
		
		// The gap is measured on the level read back from the attributes, which can differ from
		// the build level.
		int deta = u.calcLevelFromAttr() - getCardStandardLevel();
		u.setQuality(quality);
		card = new Card(u);
		// The quality set just above is replaced here by the quality that the level gap implies.
		card.setValue((int)(calcDragonBaseValue() *getValueModifierViaLevelDetla(deta, u)));
		return card;
	}
        
        /**
         * Dragon base price in stage bands, rising a little more every ten stages in each later
         * band. Stage 50 gives 13, stage 51 gives 14, and stage 120 gives 14+69/10*2 = 26. Stage
         * 550 gives 208, and every stage after 550 gives 214.
         */
        public static int calcDragonBaseValue() {
            if (GameActivity.sCurrentStage <= 50) {
		return 9 + (GameActivity.sCurrentStage - 1)/10;
            } else if (GameActivity.sCurrentStage <=150) {
		return 14 + (GameActivity.sCurrentStage - 51)/10*2;
            } else if (GameActivity.sCurrentStage <=250) {
		return 34 + (GameActivity.sCurrentStage - 151)/10*3;
            } else if (GameActivity.sCurrentStage <=350) {
		return 64 + (GameActivity.sCurrentStage - 251)/10*4;
            } else if (GameActivity.sCurrentStage <=450) {
                    return 104 + (GameActivity.sCurrentStage - 351)/10*5;
            } else if (GameActivity.sCurrentStage <=550) {
                    return 154 + (GameActivity.sCurrentStage - 451)/10*6;
            } else {
                    return 214;
            }

        }

	/**
	 * Fixed race 17 at the standard level. setValue is not called, so the card's value stays 0.
	 */
	public static Card genFirstDragonCard(){
		Card card;
		Unit	 u = new Unit(17, 17, 17, true);
		u.setScaleRate(0.35f);
		u.rebuildAttributes(getCardStandardLevel());
		u.setQuality(0);
		card = new Card(u);
		return card;	
	}

	/**
	 * cardType 1 gives race 17, 2 gives 16, 3 gives 19, and any other value gives 18. The value is
	 * left at 0.
	 */
	public static Card genGiftPackageDragonCard(int cardType){
		Card card;
		int race = 17;
		
		int idx = cardType;
		if(idx == 1){
			race = 17;
		}else if(idx == 2){
			race = 16;
		}else if(idx == 3){
			race = 19;
		}else{
			race = 18;
		}
		
		Unit	 u = new Unit(race, race, race, true);
		u.setScaleRate(0.35f);
		u.rebuildAttributes(getCardStandardLevel());
		u.setQuality(0);
		card = new Card(u);
		return card;	
	}
        
	public static Card genRandomCard(){
		Card card;
		
		// Rolls 1 to 15 (15%) give quality 2, rolls 16 to 40 (25%) give quality 1, and the other
		// 60% give quality 0.
		int qua = MathUtils.random(1, 100);
		int quality;
		if(qua<=15){
			quality = 2;
		}else if(qua<=40){
			quality = 1;
		}else{
			quality = 0;
		}
		
		int maxRace = UnitConstants.CAMP_RACE_START[0]+8+8-1;
		
		// Up to stage 101 the race range widens by one every ten stages: stage 1 allows the first
		// six numbers, and stage 101 reaches the full range of sixteen.
		if(GameActivity.sCurrentStage <= 101){
			maxRace=UnitConstants.CAMP_RACE_START[0] + 6-1+ (GameActivity.sCurrentStage -1 )/10;
		}
		int race = MathUtils.random(UnitConstants.CAMP_RACE_START[0], maxRace);		
		// The drawn number is split by parity between the first two camps' race ranges, with half
		// the drawn number as the offset.
		if(race%2==0){
			race = UnitConstants.CAMP_RACE_START[0]+race/2;
		}else{
			race = UnitConstants.CAMP_RACE_START[1]+race/2;
		}

		int rand=MathUtils.random(1, 100);
		int deta;
		// Rolls 1 to 32 give a level one lower, 33 to 65 give one higher, and 66 to 100 keep the
		// level.
		if(rand<33){
			deta = -1;
		}else if (rand<66){
			deta = 1;
		}else{
			deta = 0;
		}
		int level = getCardStandardLevel()+ getQualityStagePlus(quality)+deta;
				
		Unit	 u = new Unit(race, race, race, true);
		u.setScaleRate(0.35f);
		u.rebuildAttributes(level);
		deta = u.calcLevelFromAttr() - getCardStandardLevel();
		u.setQuality(quality);
		card = new Card(u);
		// Priced from the unit's sell price instead of the dragon base, scaled by the measured
		// level gap.
		card.setValue((int)(u.getSellPrice()*getValueModifierViaLevelDetla(deta, u)));
		return card;	
	}

	/**
	 * Quality 0 at the standard level, priced at the plain sell price with no level modifier.
	 */
	public static Card genCardForNewbie(int race){
		Card card;
		
		int level = getCardStandardLevel();
		Unit	 u = new Unit(race, race, race, true);
		u.setScaleRate(0.35f);
		u.rebuildAttributes(level);
		u.setQuality(0);
		card = new Card(u);
		card.setValue(u.getSellPrice());
		return card;	
	}

	protected Card(){
            // The id comes from the identity hash and drives equals.
            id = super.hashCode();
        }

	/**
	 * Copies the unit in depth but shares the select link and evolve-prototype references. It
	 * keeps the id, so the copy equals the original. View fields are not copied, so the copy
	 * builds its own sprites on its first updateView.
	 */
	public Card(Card card){
            mUnit = card.mUnit.deepCopy();
            mValue = card.mValue;
            mSelectLink = card.mSelectLink;
            mEvolveProto = card.mEvolveProto;
            id = card.id;
            this.setPosition(card.getX(), card.getY());

	}
		
	public Card(Unit unit) {
		mSelectLink = null;
		mUnit = unit;
                id = super.hashCode();
	}
	
	/**
	 * A gap of 20 or more gives 2, a gap from 10 to 19 gives 1, and anything lower gives 0. These
	 * thresholds differ from the bands in getValueModifierViaLevelDetla.
	 */
	public static int getQualifyViaLevelDelta(int deta){
		if(deta>=20){
			return 2;
		}else if(deta>=10){
			return 1;
		}else{
			return 0;
		}
	}
	public static int getQualityStagePlus(int quality){
		if(quality == 2){
			return STAGE_PLUS_PURPLE;
		}else if(quality == 1){    
			return STAGE_PLUS_BLUE;
		}else{
			return 0;				
		}
	}
	public void setValue(int value){
		mValue = value;
	}
	
	public int getValue(){
		return mValue;
	}
	
	public boolean useCrystalToBuy(){
		// Uses the same camp test as evolve, which prices camp 2 with calcDragonBaseValue.
		return mUnit.getCamp() == 2;
	}

	public int getRecycleValue(){
		// Integer division rounds down, so a sell price of 45 recycles for 22.
		return mUnit.getSellPrice()/2;
	}
	
	/**
	 * Writes each field as key, value and ";" in a fixed order. Attack distance is not written;
	 * str2card restores only health, damage, speed, quality and value besides the three races.
	 */
	public String toString(){
		StringBuffer sb = new StringBuffer();
		sb.append(HEAD).append(mUnit.mUnitPartHead.mRace)
		.append(Card.SPLITTER);
                sb.append(CHEST).append(mUnit.mUnitPartChest.mRace)
		.append(Card.SPLITTER);
		sb.append(LIMBS).append(mUnit.mUnitPartLimbs.mRace)
		.append(Card.SPLITTER);
		sb.append(HP).append(mUnit.mInitHealth)
		.append(Card.SPLITTER);
		sb.append(DAMAGE).append(mUnit.mDps)
		.append(Card.SPLITTER);
		sb.append(SPEED).append(mUnit.mSpeed)
		.append(Card.SPLITTER);
		sb.append(QUALITY).append(mUnit.getQuality())
		.append(Card.SPLITTER);                
		sb.append(VALUE).append(mValue)
		.append(Card.SPLITTER);
		return sb.toString();
	}
	
	public static Card str2card(String str){
		// Null or empty input gives null instead of a card.
		if ((str == null) || (str.length() == 0)) {
			return null;
		}
		if("__TroopsCard__".equals(str)){
			return new TroopsCard();
		}
		// String.split drops the trailing empty piece left by the final ";". Unknown keys are
		// skipped, and missing keys stay 0. A malformed number throws NumberFormatException.
		String[] attrs = str.split(Card.SPLITTER);
		
		int head = 0;
		int chest = 0;
		int limbs = 0;
		float hp = 0;
		float da = 0;
		float sp = 0;
		int qu = 0;
		int va = 0;
		
		for(String attr : attrs){
                    if(attr.startsWith(HEAD)){
                            head = Integer.parseInt(attr.substring(HEAD.length()));
                    }else if(attr.startsWith(CHEST)){
                            chest = Integer.parseInt(attr.substring(CHEST.length()));
                    }else if(attr.startsWith(LIMBS)){
                            limbs = Integer.parseInt(attr.substring(LIMBS.length()));
                    }else if(attr.startsWith(HP)){
                            hp = Float.parseFloat(attr.substring(HP.length()));
                    }else if(attr.startsWith(DAMAGE)){
                            da = Float.parseFloat(attr.substring(DAMAGE.length()));
                    }else if(attr.startsWith(SPEED)){
                            sp = Float.parseFloat(attr.substring(SPEED.length()));
                    }else if(attr.startsWith(QUALITY)){
                            qu = Integer.parseInt(attr.substring(QUALITY.length()));
                    }else if(attr.startsWith(VALUE)){
                            va = Integer.parseInt(attr.substring(VALUE.length()));
                    }
		}
			
		Unit u = new Unit(head, chest, limbs, true);
		u.setKeyValues(hp, da, sp);
		u.setQuality(qu);
		u.setScaleRate(0.35f);
		Card card = new Card(u);
		// The stored value is restored as written, without recomputing it from the stats.
		card.mValue = va;
		return card;
	}
	
	public Card deepCopy(){
		// Resets the unit scale to the 0.35 card scale that the factories use.
		// deepCopyWithoutScale keeps whatever scale the unit copy carries.
		Card ret = deepCopyWithoutScale();
		ret.getUnit().setScaleRate(0.35f);
		return ret;
	}

	public Card deepCopyWithoutScale(){
		return new Card(this);
	}
	
    public static void setCompareType(int type) {
        compareType.set(type);
    }
    
    public int compareTo(Card another) {
        // Only the argument is tested. A blank or troops card passed as another always places this
        // card first.
        if (another instanceof BlankCard) {
            return REVERSE;
        }
        
        if (another instanceof TroopsCard) {
            return REVERSE;
        }
        
        // Stat gaps are multiplied before the int cast so that small float gaps are not cut to 0:
        // a gap of 0.3 becomes 30000. Java's float-to-int cast saturates, so very large gaps keep
        // their sign.
        float rate = 100000f;
        
        int type = compareType.get();
        switch (type) {
        case COMPARE_TYPE.ATTACK:
            // Attack is weighted by (range+25)/25. Attack 12 at range 50 scores 12*75/25 = 36, and
            // range 0 leaves the attack unchanged.
            return REVERSE * (int) (rate * (this.getUnit().getAttack() * (this.getUnit().mAttackDistance + 25) / 25f - 
                    another.getUnit().getAttack() * (another.getUnit().mAttackDistance + 25) / 25f));
        case COMPARE_TYPE.HEALTH:
            return REVERSE * (int) (rate * (this.getUnit().getHealth() - another.getUnit().getHealth()));
        case COMPARE_TYPE.SPEED:
            return REVERSE * (int) (rate * (this.getUnit().getSpeed() - another.getUnit().getSpeed()));
        case COMPARE_TYPE.VALUE:
            return REVERSE * (this.mUnit.getBasicValue() - another.mUnit.getBasicValue());
        case COMPARE_TYPE.RSC:
        // Any unknown type also lands here: stone cost descending, with ties broken by basic value
        // descending.
        default:
            if (this.getUnit().getStoneCost() == another.getUnit().getStoneCost()) {
                return REVERSE * (this.getUnit().getBasicValue() - another.getUnit().getBasicValue());
            } else {
                return REVERSE * (this.getUnit().getStoneCost() - another.getUnit().getStoneCost());
            }
        }        
    }       

    public void setIsSmall(boolean isSmall) {
        // Rebuilds only when the flag actually changes.
        if (this.isSmall != isSmall) {
            this.isSmall = isSmall;
            updateView();
        }
    }

    public void updateView() {
        // First call only: creates the three layers and the camp icon, and puts the unit sprite on
        // unitLayer.
        if (unitLayer == null) {
            unitLayer = new SmartEntity(0, 0);
            numberLayer = new SmartEntity(0, 0);
            msHPLayer = new SmartEntity();
            
            float campX = 13;
            float campY = 10;
            
            mCampIcon = new ComposedAnimatedSprite(campX, campY, UICommonTextureMgr.rCampIcon.deepCopy());
            mCampIcon.setCurrentTileIndex(getUnit().getCamp());
            mCampIcon.setScaleCenter(0, 0);
            this.mUnit.attachToScene(unitLayer);
        }
        
        // Each frame is created the first time its size is needed. The frame's tile index is the
        // quality, so quality chooses the frame image.
        if (mCardFrame == null && !isSmall) {
            bigLayer = new SmartEntity(0, 0);
            float frameX = 0;
            float frameY = 0;
            mCardFrame = new AnimatedSprite(frameX, frameY, UICommonTextureMgr.rCardFrame.deepCopy());
            genNum();
            bigLayer.attachChild(mCardFrame);
            mCardFrame.setCurrentTileIndex(getUnit().getQuality());
        }
        
        if (mCardSmallFrame == null && isSmall) {
            smallLayer = new SmartEntity(0, 0);
            float frameX = 0;
            float frameY = 0;
            mCardSmallFrame = new AnimatedSprite(frameX, frameY, UICommonTextureMgr.rCardSmall.deepCopy());
            smallLayer.attachChild(mCardSmallFrame);
            mCardSmallFrame.setCurrentTileIndex(getUnit().getQuality());
        }
        
        int w = 77;//card width 77
        int h = 90;
        
        // Attach order: back, frame layer, unit, numbers, HP layer, front.
        if (mCardBack != null) {
        	attachChild(mCardBack);
        }
        
        if (isSmall) {
            w = 42;//card width 42
            h = 50;
            
            // Camp 0 units get a slightly larger scale than other camps, at both card sizes.
            if (getUnit().getCamp() == 0) {
            	mUnit.setScaleRate(0.48f);
            }else{
            	mUnit.setScaleRate(0.41f);
            }
            
            float campX = 8;
            float campY = 8;
            // The single camp icon moves to whichever frame layer is active, with its scale and
            // offset set for that size.
            smallLayer.attachChild(mCampIcon);
            mCampIcon.setScale(0.4f);
            mCampIcon.setPosition(campX, campY);
            
            if (bigLayer != null) {
                bigLayer.detachSelf();
            }
            attachChild(smallLayer);
        } else {
            if (getUnit().getCamp() == 0) {
            	mUnit.setScaleRate(0.8f);
            }else{
            	mUnit.setScaleRate(0.75f);
            }
            
            float campX = 12;
            float campY = 10;
            bigLayer.attachChild(mCampIcon);
            mCampIcon.setScale(0.71f);
            mCampIcon.setPosition(campX, campY);
            
            if(smallLayer != null){
                smallLayer.detachSelf();
            }
            attachChild(bigLayer);
        }
        
        attachChild(unitLayer);
        attachChild(numberLayer);
        attachChild(msHPLayer);
        
        if (mCardFront != null) {
        	attachChild(mCardFront);
        }
        
        // The card's drawn size (42x50 small, 77x90 big) goes with the card to
        // Calculator.fixCardPos, whose first two results place the unit sprite.
        float[] fixedPos = Calculator.fixCardPos(w, h, this);
        float unitX = fixedPos[0];
        float unitY = fixedPos[1];
        
        mUnit.setSpritePos(unitX, unitY);
        
    }
    
    public void showHPBar() {
        // The bar parts are built once. The bar is stretched to 126 pixels wide and to its texture
        // height plus 4, and its background sits one pixel outside the bar on every side.
        if (msCover == null) {
            float barX = 5;
            float barY = 184;
            msCover = new Sprite(barX, barY, 145, 38, UICommonTextureMgr.rCardCover);

            barX = 15;
            barY = 200;
            msHPBar = new TripleBarEntity(UICommonTextureMgr.rHPBar, 0, 0);
            msHPBar.setPosition(barX, barY);
            msHPBar.setSpeedScale(1.5f);
            float barWidth = 130 - 4;
            float barHeight = UICommonTextureMgr.rHPBar.getHeight() + 4;
            msHPBar.setScale(barWidth / UICommonTextureMgr.rHPBar.getWidth(),
                    barHeight / UICommonTextureMgr.rHPBar.getHeight());
            msHPBarBg = new Sprite(msHPBar.getX() - 1, msHPBar.getY() - 1, 128, barHeight + 2, UICommonTextureMgr.rHPBarBg);
        }
        
        // The parent check keeps repeated calls from attaching the parts twice. Nothing is
        // attached while updateView has not yet created msHPLayer.
        if (msHPLayer != null && !msCover.hasParent()) {
            msHPLayer.attachChild(msCover);
            msHPLayer.attachChild(msHPBarBg);
            msHPLayer.attachChild(msHPBar);
        }
    }
	
	public void showHurt(){
	}
	
	public void detachHurt(){
		if (msHurt != null)
			msHurt.detachSelf();
	}
	
	/**
	 * Needs showHPBar to have run first, because the bar fields start as null.
	 */
	public void detachHPBar() {
	    msCover.detachSelf();
	    msHPBar.detachSelf();
	    msHPBarBg.detachSelf();
	}
	
	/**
	 * Animated change, with the bar speed scale of 1.5 set in showHPBar. setHPercentDirect below
	 * sets the value at once. Both need showHPBar first.
	 */
	public void setHPercent(float percent) {
	    this.msHPBar.setPercent(percent);
	}
        public void setHPercentDirect(float percent) {
	    this.msHPBar.setPercentDirect(percent);
	}
	
	public void setHPercent(float percent, Runnable callback) {
	    this.msHPBar.setPercent(percent, callback);
	}
	
	public void setHPercent(float percent, Runnable callback, long duration) {
		this.msHPBar.setPercent(percent, callback, duration);
	}
	
	public void setScale(float scaleX, float scaleY) {
	    super.setScale(scaleX, scaleY);

	    // Also builds the view, so scaling a card that has never been shown creates its sprites.
	    this.updateView();
	    
            if(unitLayer == null){
                return;
            }
	    
	    // In AUTO mode the small set replaces the big one below a scale of 0.75, and the big set
	    // returns at 0.95 or above. Between these two scales the set already shown stays.
	    if((snHealthS == null || !snHealthS.hasParent()) &&
                ((scaleX < 0.75f && !isSmall && valueTextSize == TEXT_SIZE.AUTO) || valueTextSize == TEXT_SIZE.SMALL)){
	        genNumS();
	    }

            if((scaleX >= 0.95f && !isSmall && valueTextSize == TEXT_SIZE.AUTO) || valueTextSize == TEXT_SIZE.BIG){
                if(snHealth == null || !snHealth.hasParent()){
                    genNum();
                }
            }
            
            // keep the numbers at their original size regardless of card scale
            if (snAttack != null && snAttack.hasParent() && valueTextSize == TEXT_SIZE.AUTO) {
                snAttack.setScale(1 / scaleX, 1 / scaleY);
                snHealth.setScale(1 / scaleX, 1 / scaleY);
                snRange.setScale(1 / scaleX, 1 / scaleY);
                snSpeed.setScale(1 / scaleX, 1 / scaleY);
            }
            
            
            // The same counter-scale is used for the small set: a card scaled to 0.6 gives its
            // digits 1/0.6, about 1.67.
            if (snAttackS != null && snAttackS.hasParent() && valueTextSize == TEXT_SIZE.AUTO) {
                snAttackS.setScale(1 / scaleX, 1 / scaleY);
                snHealthS.setScale(1 / scaleX, 1 / scaleY);
                snRangeS.setScale(1 / scaleX, 1 / scaleY);
                snSpeedS.setScale(1 / scaleX, 1 / scaleY);
            }
	}
	/**
	 * Stat values are read only when the sprites are first built, so later changes to the unit's
	 * stats do not show.
	 */
	private void genNum() {
	    if (snHealthS != null) {
	        snHealthS.detachSelf();
	        snAttackS.detachSelf();
	        snSpeedS.detachSelf();
	        snRangeS.detachSelf();
	    }
	    if (snHealth == null) {
                float x = 58;
                float y = 169;
                float space = 16;
                
                
                // Rows are 16 pixels apart, in the order attack, health, range and speed. With an
                // 18-pixel digit texture the rows sit at y 153, 169, 185 and 201.
                y -= UICommonTextureMgr.rNumbers.getHeight() - 2;
                
	        snAttack = new NumberSprite(x,
	                                    y,
	                                    UICommonTextureMgr.rNumbers, 5, true);
	        snAttack.setNumberDirect(Math.round(this.mUnit.getAttack()));
	        snHealth = new NumberSprite(x,
	                                    y + space,
	                                    UICommonTextureMgr.rNumbers, 6, true);
	        snHealth.setNumberDirect(Math.round(this.mUnit.getInitHealth()));
	        snRange = new NumberSprite(x,
	                                   y + space * 2,
	                                    UICommonTextureMgr.rNumbers, 5, true);
	        snRange.setNumberDirect(Math.round(this.mUnit.getAttackDistance()));
	        snSpeed = new NumberSprite(x,
	                                   y + space * 3,
	                                    UICommonTextureMgr.rNumbers, 5, true);
	        snSpeed.setNumberDirect(Math.round(this.mUnit.getSpeed()));
	    }
	    snHealth.attachToLayer(numberLayer);
	    snAttack.attachToLayer(numberLayer);
	    snSpeed.attachToLayer(numberLayer);
	    snRange.attachToLayer(numberLayer);
	}
	
	private void genNumS() {
	    if (snHealth != null) {
	        snHealth.detachSelf();
                snAttack.detachSelf();
                snSpeed.detachSelf();
                snRange.detachSelf();
	    }
	    if (snHealthS == null) {
                float x = 58;
                float y = 169;
                float space = 16;
                
                y -= UICommonTextureMgr.rNumbersSmall.getHeight() - 2;
                
                snAttackS = new NumberSprite(x,
                                             y,
                                             UICommonTextureMgr.rNumbersSmall, 5, true);
                snAttackS.setNumberDirect(Math.round(this.mUnit.getAttack()));
                snHealthS = new NumberSprite(x,
                                             y + space,
                                             UICommonTextureMgr.rNumbersSmall, 6, true);
                snHealthS.setNumberDirect(Math.round(this.mUnit.getInitHealth()));
                snRangeS = new NumberSprite(x,
                                            y + space * 2,
                                            UICommonTextureMgr.rNumbersSmall, 5, true);
                snRangeS.setNumberDirect(Math.round(this.mUnit.getAttackDistance()));
                snSpeedS = new NumberSprite(x,
                                (y + space * 3),
                                UICommonTextureMgr.rNumbersSmall, 5, true);
                snSpeedS.setNumberDirect(Math.round(this.mUnit.getSpeed()));
	    }
	    snHealthS.attachToLayer(numberLayer);
            snAttackS.attachToLayer(numberLayer);
            snSpeedS.attachToLayer(numberLayer);
            snRangeS.attachToLayer(numberLayer);
	}
	
	/**
	 * Single-value and single-axis setters all go through setScale(x, y), so the digit-set choice
	 * runs for them too.
	 */
	public void setScale(float scale) {
	    this.setScale(scale, scale);
	}
	
	public void setScaleX(float scaleX) {
	    this.setScale(scaleX, this.getScaleY());
	}
	
	public void setScaleY(float scaleY) {
	    this.setScale(this.getScaleX(), scaleY);
	}
	
	/**
	 * Takes effect on the next setScale call.
	 */
	private byte valueTextSize = TEXT_SIZE.AUTO;
	
	public void setTextSize(byte textSize) {
	    this.valueTextSize = textSize;
	}
	
	public void onDetached() {
	    super.onDetached();
	}
	
	public void onAttached() {
	    // A top-left scale center makes the card scale toward its origin.
	    this.setScaleCenter(0, 0);
	    this.updateView();
	}
        
        @Override
        public boolean contains(float x, float y) {
            // Hit testing uses the frame for the current size and returns false when that frame
            // has not been built.
            if(isSmall && mCardSmallFrame != null){
                return mCardSmallFrame.contains(x, y);
            }
            if(mCardFrame != null){
                return mCardFrame.contains(x, y);
            }
            return false;
        }

    @Override
    public int hashCode() {
        // Equal cards share their races: copies keep their unit's, and equal properties include
        // them. Cards without a unit all hash alike.
        if (getUnit() == null) {
            return 0;
        }
        // For races 3, 4 and 5 the hash is (3*31+4)*31+5 = 3012.
        return (getUnit().mUnitPartHead.mRace * 31 + getUnit().mUnitPartChest.mRace) * 31
                + getUnit().mUnitPartLimbs.mRace;
    }
    
    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        
        if (!(obj instanceof Card)) {
            return false;
        }
        
        // Cards are equal when they share an id, as copies do, or when their units' properties are
        // equal.
        return ((this.id == ((Card)obj).id) || 
                (getUnit().isPropertyEq(((Card)obj).getUnit()))); 
    }
        
    /**
     * Always false, whatever setCullingEnabled was given; setCullingEnabled only reaches the
     * current frame.
     */
    public boolean isCullingEnabled() {
	return false;
    }


    public void setCullingEnabled(boolean pCullingEnabled) {

        if(isSmall){
            mCardSmallFrame.setCullingEnabled(pCullingEnabled);
        }else{
            mCardFrame.setCullingEnabled(pCullingEnabled);
        }
    }


    /**
     * The size getters forward to the frame for the current size, so that frame must already
     * exist.
     */
    public float getWidth() {
        if(isSmall){
            return mCardSmallFrame.getWidth();
        }else{
            return mCardFrame.getWidth();
        }
    }


    public float getHeight() {
        if(isSmall){
            return mCardSmallFrame.getHeight();
        }else{
            return mCardFrame.getHeight();
        }
    }


    public float getBaseWidth() {
        if(isSmall){
            return mCardSmallFrame.getBaseWidth();
        }else{
            return mCardFrame.getBaseWidth();
        }
    }


    public float getBaseHeight() {
        if(isSmall){
            return mCardSmallFrame.getBaseHeight();
        }else{
            return mCardFrame.getBaseHeight();
        }
    }


    public float getWidthScaled() {
        if(isSmall){
            return mCardSmallFrame.getWidthScaled();
        }else{
            return mCardFrame.getWidthScaled();
        }
    }


    public float getHeightScaled() {
        if(isSmall){
            return mCardSmallFrame.getHeightScaled();
        }else{
            return mCardFrame.getHeightScaled();
        }
    }


    public boolean collidesWith(IShape pOtherShape) {
        if(isSmall){
            return mCardSmallFrame.collidesWith(pOtherShape);
        }else{
            return mCardFrame.collidesWith(pOtherShape);
        }
    }


    public void setBlendFunction(int pSourceBlendFunction,
	    int pDestinationBlendFunction) {
        if(isSmall){
            mCardSmallFrame.setBlendFunction(pSourceBlendFunction, pDestinationBlendFunction);
        }else{
            mCardFrame.setBlendFunction(pSourceBlendFunction, pDestinationBlendFunction);
        }
    }
    
    @Override
    public void setAlpha(float alpha) {
        // Both frames get the alpha, so the value is kept when the card switches size.
        super.setAlpha(alpha);
        if(mCardFrame != null){
            mCardFrame.setAlpha(alpha);
        }
        if(mCardSmallFrame != null){
            mCardSmallFrame.setAlpha(alpha);
        }
    }

    public IShape getCardBack() {
        return mCardBack;
    }
    
    /**
     * Takes effect on the next updateView, which attaches the back first; the front is attached
     * last.
     */
    public void setCardBack(IShape cardBack) {
        this.mCardBack = cardBack;
    }
        
    public IShape getCardFront() {
        return mCardFront;
    }
    
    public void setCardFront(IShape cardFront) {
        this.mCardFront = cardFront;
    }
    
    @Override
    public void reset() {
        // Makes the card visible again and restores full health.
        this.setVisible(true);
        this.getUnit().setHealth(this.getUnit().getInitHealth());
    }

	public AnimatedSprite getCardFrame() {
		return mCardFrame;
	}

	/**
	 * Gives back a new card of the same races, and so the same camp, LEVEL_PLUS levels above this
	 * one, with quality and value set as genRandomCard and genDragonCard set them. The card used
	 * up adds nothing of its own.
	 */
	public Card evolve(Card card){
		Unit u = new Unit(mUnit.mUnitPartHead.mRace, mUnit.getChestRace(), mUnit.getLimbRace(), true);
		u.setScaleRate(0.35f);
		// The level read from the attributes is set apart from the level a card is built at by its
		// races' strength. Built at the read level, the races show how far; that is taken off.
		int level = mUnit.calcLevelFromAttr();
		// Rebuilt at the source level first, so the races' offset can be read from the resulting
		// attributes.
		u.rebuildAttributes(level);
		// For source level 30 whose rebuild reads 28, the card is rebuilt at 2*30-28+3 = 35.
		u.rebuildAttributes(2 * level - u.calcLevelFromAttr() + LEVEL_PLUS);
		int deta = u.calcLevelFromAttr() - getCardStandardLevel();
		Card evolved = new Card(u);
		// Dragon-camp units are priced from the stage base and others from the sell price, as in
		// genDragonCard and genRandomCard. The modifier then sets the quality.
		int value = u.getCamp() == 2 ? calcDragonBaseValue() : u.getSellPrice();
		evolved.setValue((int)(value * getValueModifierViaLevelDetla(deta, u)));
		return evolved;
	}
}
