/*
 * Keeps the player's saved progress and the state of the current battle: coins, crystals, fort and
 * mineral levels, the card collection, the shop goods, and arena level, experience and stamina.
 * Most progress lives in static fields that are copied from CCPrefs by loadPrefs and written back
 * to CCPrefs on each change, so loadPrefs must run before the static getters return saved values.
 * A Player instance binds that shared state to one GameScene and StageData. genCards loads or
 * creates the collection and the shop, reset prepares a battle, and the resource methods track
 * in-battle currency. recoverRecord restores saved values from a key=value text file on external
 * storage.
 */
package com.melverio.fortconquer.units;

import android.os.Environment;
import android.util.Log;

import com.melverio.fortconquer.AppContext;
import com.melverio.fortconquer.CCPrefs;
import com.melverio.fortconquer.Calculator;
import com.melverio.fortconquer.GameActivity;
import com.melverio.fortconquer.component.CoinBarEntity;
import com.melverio.fortconquer.scenes.GameScene;
import com.melverio.fortconquer.stages.StageData;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.anddev.andengine.util.MathUtils;

public class Player {
	
	public final static int INIT_STAMINA = 30;
	public final static int INIT_STAMINA_COST = 10;
	public final static int MAX_LEVEL = 500;
	public final static int EXP_PER_LV = 100;
	public final static int EXP_STAGE_WIN = 5;
	public final static int EXP_ARENA_WIN = 15;
	public final static int EXP_ARENA_LOSE = 1;
	/**
	 * Number of stamina points one crystal buys, used by getArenaCrystalCost and payArenaCrystal.
	 */
	public final static int STAMINA_PER_CRYSTAL = 10;
	public final static int GOODS_NUM = 20;
	public final static int GOODS_D_N = 3;
	public final static int GOODS_P_N = 1;
	/**
	 * Normal random goods: 20 - 3 - 1 = 16 slots.
	 */
	public final static int GOODS_N_N = GOODS_NUM - GOODS_D_N - GOODS_P_N;
	
	/**
	 * Shop slots, sized to GOODS_NUM; a null entry is an empty slot and is saved as a removed
	 * "good_i" key.
	 */
	public static Card sAllGoods[];
	/**
	 * Seven per-stage reward counters, zeroed by reset.
	 */
	public static int[] sLastStageReward;
	/**
	 * Not persisted: initArenaPrefs zeroes it, and only setArenaLostLasted changes it afterwards.
	 */
	private static int mArenaLostLasted;
	/**
	 * Crystal cost last computed by getArenaCrystalCost; payArenaCrystal charges this stored
	 * value, so the cost must be computed before paying.
	 */
	public static int mArenaUseCrystalShowed;   
	
	
    protected GameScene mGameScene;
    /**
     * Shared fort that reset rebuilds; lost() reads it, so reset must run before lost() is called.
     */
    protected static Fort sFort;

    /**
     * In-battle currency, kept within 0..99999 by setResource and updateResource.
     */
    protected float mResource;


    protected StageData mStageData;

    private static int sKillNum;
    private static int sCrystals;
    private static int sCoins;
    
    private static int sLastStageCoins;
    private static int sLastStageCrystals;
    private static int mPlayerLevel;
    private static int mPlayerExp;
    private static int mPlayerStamina;
    private static int mArenaWon;
    private static int mArenaLost;
    private static String mPlayerName = "Player";

    
    protected int mBagNum;
    protected static int sFortLevel;
    protected static int sMineralsLevel;


    protected ArrayList<Card> mCardSelected;  //size 6   choosed
    /**
     * Shared collection; each new Player replaces it with an empty list until genCards or
     * recoverRecord fills it again.
     */
    protected static ArrayList<Card> sCards;
    /**
     * Card count; recoverRecord accepts card lines only for indices below it.
     */
    protected static int sCardNum = 0;

    protected ArrayList<Unit> mUnitCreated;
    

    /**
     * Replaces the static collection, goods and reward arrays with fresh empty ones. The starting
     * resource is 8 + stage / 30 in integer division (stage 45 gives 9), and unlike reset it is
     * not capped at 24 here.
     */
    public Player(GameScene gs, StageData data) {
        mStageData = data;
        mGameScene = gs;
        sCards = new ArrayList<Card>();
        mCardSelected = new ArrayList<Card>();
        sAllGoods = new Card[GOODS_NUM];
        sLastStageReward = new int[7];
        setResource(8 + mStageData.mStage / 30);
        
        // Rebuilds the mining rate from the already loaded mineral level: 60 plus 10 for each
        // level above 1, so level 4 gives 90.
        sMineralsPerMin = 60;
        for(int i=1; i<sMineralsLevel; i++) {
        	sMineralsPerMin += getNextLvIncrPerMin(i);
        }
        
        
    }
    
    

    /**
     * Reads coins, crystals and levels from prefs. A fort or mineral level of 0 or below, as a
     * missing key would give, becomes 1 and is written back before the arena values are loaded.
     */
    public static synchronized void loadPrefs() {
		GameActivity acvt= AppContext.getActivity();
		sCoins = CCPrefs.getSafeInt(acvt, "total_coin");
		
		sCrystals = CCPrefs.getSafeInt(acvt,"TOTAL_CRYSTAL"); 
		
		sFortLevel = CCPrefs.getSafeInt(acvt,"Fort_LEVEL");
		if (sFortLevel <= 0) {
			sFortLevel = 1;
			CCPrefs.setSafeInt(acvt, "Fort_LEVEL", sFortLevel);
		}
		

		sMineralsLevel = CCPrefs.getSafeInt(acvt,"MINERAL_LEVEL");
		if (sMineralsLevel <= 0) {
			sMineralsLevel = 1;
			CCPrefs.setSafeInt(acvt, "MINERAL_LEVEL", sMineralsLevel);
		}

		
		initArenaPrefs();
    	
    }
	/**
	 * On first run, with no arena record flag, seeds experience from stages already passed. For
	 * example sCurrentStage 12 gives exp 55 and level 55 / 100 + 1 = 1, with full stamina. Every
	 * run then loads all arena values into the static fields.
	 */
	protected static synchronized void initArenaPrefs() {
		GameActivity acvt= AppContext.getActivity();
		if (!CCPrefs.getArenaRecord(acvt)) {
			int initExp = (GameActivity.sCurrentStage - 1) * EXP_STAGE_WIN;
			CCPrefs.setSafeInt(acvt ,"player_exp", initExp);
			CCPrefs.setSafeInt(acvt, "player_level", (initExp / EXP_PER_LV + 1));
			CCPrefs.setSafeInt(acvt, "player_stamina", getPlayerFullStamina());
			CCPrefs.setArenaRecord(acvt,true);
			CCPrefs.saveString(acvt, "player_name", "Player");
			CCPrefs.setSafeInt(acvt, "arena_won", 0);
			CCPrefs.setSafeInt(acvt, "arena_lost", 0);
			CCPrefs.saveLong(acvt, "time_stamp", System.currentTimeMillis());
		}
		 mPlayerLevel = CCPrefs.getSafeInt(acvt, "player_level");
		 mPlayerStamina = CCPrefs.getSafeInt(acvt, "player_stamina");
		 mPlayerExp = CCPrefs.getSafeInt(acvt, "player_exp");
		 mPlayerName = CCPrefs.getString(acvt, "player_name");
		 mArenaWon = CCPrefs.getSafeInt(acvt, "arena_won");
		 mArenaLost = CCPrefs.getSafeInt(acvt, "arena_lost");
		 mArenaLostLasted = 0;
	}
    
    
    
    public void onUpdate() {
    }

//---------------------------------------------------------------------mins-------------------------------------------
	protected static int sMineralsPerMin;
	public int getMineralsLevel() {
		return sMineralsLevel;
	}
	/**
	 * The increase is taken before the level moves. At the cap the level goes from 60 to 61 and
	 * back to 60, and the method returns without saving or raising the rate.
	 */
	public synchronized void upgradeMineralsLevel() {
		int mineralsPerMinUp = getNextLvIncrPerMin(sMineralsLevel);
		if(++sMineralsLevel > 60 ) {
			sMineralsLevel = 60;
			return;
		}
		CCPrefs.setSafeInt(mGameScene.mGameActivity, "MINERAL_LEVEL", sMineralsLevel);
		sMineralsPerMin += mineralsPerMinUp;
	}
	
	public int getMineralsPerMin(){
		return sMineralsPerMin;
	}
	public int getMineralsUpgradeMoney(){
		return Calculator.mineralsUpgrade(sMineralsLevel);
	}
    /**
     * Fixed at 10 whatever level is passed.
     */
    public int getNextLvIncrPerMin(int lvl) {  
    	return 10; 
	}
//---------------------------------------------------------------------mins end -------------------------------------------
    
//---------------------------------------------------------------------Fort-------------------------------------------
    public int getFortLevel() {
		return sFortLevel;
	}
    public int getCurLvFortHealth(){
    	// Health is 3000 plus 500 per level above 1, so level 5 gives 5000.
    	return 3000+(getFortLevel()-1)*500;
    }
    public int getFortUpgradeMoney(){
    	return Calculator.fortUpgrade(sFortLevel);
    }
    public void upgradeFort() {
    	// Capped at 999; the level is saved even when already at the cap.
    	if(++sFortLevel > 999 ) {
    		sFortLevel = 999;
    	}
    	CCPrefs.setSafeInt(mGameScene.mGameActivity, "Fort_LEVEL", sFortLevel);
	}
//--------------------------------------------------------------------FortEnd-------------------------------------------  
    
//--------------------------------------------------------------------Pack----------------------------------------------- 
    public int getUnlockPackMoney(){
    	// Bag count starts at 3, so a count of 3 reads UNLOCK_PACK[0].
    	return Calculator.ECONOMY.UNLOCK_PACK[getBagNumber()-3];
    }
    
    public int getBagNumber(){
    	// Defaults to 3 when no value is stored.
    	return CCPrefs.getSafeInt(AppContext.getActivity(), "pack_number", 3);
    }
	public synchronized void upgradeBagNumber(){
		CCPrefs.setSafeInt(mGameScene.mGameActivity, "pack_number", getBagNumber()+1);
	}
	
//--------------------------------------------------------------------Pack End-----------------------------------------------   
    
	private void addItems() {
	}

   /**
    * The collection must be filled before readChosenCard, which keeps only saved choices found in
    * sCards. The record flag is read again at the end rather than reusing the first result,
    * because generation can change it.
    */
   public boolean genCards(){
    	if(CCPrefs.getRecord(mGameScene.mGameActivity)){
        	genRecordCards();
        }else {
        	genInitialCards();
        }
    	readChosenCard();
    	
    	// "good_recoed" is set to 1 by saveGoodsList; the default 0 means no shop has been saved
    	// yet.
    	if(CCPrefs.getSafeInt(mGameScene.mGameActivity, "good_recoed", 0)==0){
        	genGoodsList();
        }else {
        	readGoodsList();
        }
    	
    	return CCPrefs.getRecord(mGameScene.mGameActivity);
    }
    

	// Restores the saved record from "key=value" lines read from the SD card file.
	public boolean recoverRecord() {


		String str = readFileFromSD();
		if(str==null){
			return false;
		}
		String[] ts = str.split("\n");

		// Each line is matched by its key prefix, and unknown lines are ignored. A bad number only
		// skips its own line, through the catch below. Card lines are accepted only below
		// sCardNum, so "card_num=" must come before them in the file.
		for (String s : ts) {
			try {
			if (s.startsWith("card_num=")) {
				sCardNum = parseBounded(s, "card_num=", 0, Integer.MAX_VALUE);
				CCPrefs.setRecord(mGameScene.mGameActivity, true);
                CCPrefs.setCardNum(mGameScene.mGameActivity, sCardNum);
			} else if (s.startsWith("level_passed0=")) {
				// The file stores the highest passed level; the current stage is one past it, so
				// level_passed0=7 gives stage 8. The bound MAX_VALUE - 1 keeps the +1 from
				// overflowing.
				GameActivity.sCurrentStage = parseBounded(s, "level_passed0=", 0, Integer.MAX_VALUE - 1) + 1;
                mGameScene.mGameActivity.mStageData.mStage = GameActivity.sCurrentStage;
                CCPrefs.setLevelPassed(mGameScene.mGameActivity, 0, GameActivity.sCurrentStage - 1);
			} else if (s.startsWith("pack_number=")) {
				mBagNum = parseBounded(s, "pack_number=", 3, Calculator.ECONOMY.UNLOCK_PACK.length + 3);
				CCPrefs.setSafeInt(mGameScene.mGameActivity, "pack_number", mBagNum);

			} else if (s.startsWith("total_coin=")) {
				sCoins = parseBounded(s, "total_coin=", 0, 9999999);
				CCPrefs.setSafeInt(AppContext.getActivity(), "total_coin", sCoins);

			} else if (s.startsWith("TOTAL_CRYSTAL=")) {
				sCrystals = parseBounded(s, "TOTAL_CRYSTAL=", 0, 99999);
				CCPrefs.setSafeInt(mGameScene.mGameActivity, "TOTAL_CRYSTAL", sCrystals);
			} else if (s.startsWith("Fort_LEVEL=")) {
				sFortLevel = parseBounded(s, "Fort_LEVEL=", 1, 999);
				CCPrefs.setSafeInt(mGameScene.mGameActivity, "Fort_LEVEL", sFortLevel);
			} else if (s.startsWith("MINERAL_LEVEL=")) {
				sMineralsLevel = parseBounded(s, "MINERAL_LEVEL=", 1, 60);
				CCPrefs.setSafeInt(mGameScene.mGameActivity, "MINERAL_LEVEL", sMineralsLevel);
				
			} else if (s.startsWith("card") && s.indexOf('=') > 4) {
				int eq = s.indexOf('=');
				int i = Integer.parseInt(s.substring(4, eq));
				if(i >= 0 && i < sCardNum && s.startsWith("card"+i+"=")) {
					Card cardo = Card.str2card(s.substring(("card"+i+"=").length()).trim());
					// Entries that str2card cannot turn into a card are skipped.
					if(cardo != null) {
						sCards.add(cardo);
						
						
						CCPrefs.setCard(mGameScene.mGameActivity, i, cardo.toString());
					}
				}
			}
			} catch (NumberFormatException e) {
				Log.w("recoverRecord", "skipping line: " + s);
			}
		}
		Log.i("recoverRecord","succ");
		// Returns true whenever the file was read, even if no line matched.
		return true;
	}

    /**
     * Parses the trimmed value after the key and clamps it. For example "total_coin= 12345678"
     * with max 9999999 gives 9999999. Non-numeric text throws NumberFormatException, which
     * recoverRecord catches.
     */
    private static int parseBounded(String line, String key, int min, int max) {
    	int v = Integer.parseInt(line.substring(key.length()).trim());
    	return v < min ? min : (v > max ? max : v);
    }

    /**
     * Returns null when external storage is not mounted or when the directory or file is missing.
     * Each byte is appended as one char, so only single-byte characters come through unchanged.
     */
    public String readFileFromSD(){
    	StringBuffer strBuf = new StringBuffer();
		String path = "/mnt/sdcard/";
		String text = "infinitewar.txt";
    	String state = Environment.getExternalStorageState();
		if (!state.equals(Environment.MEDIA_MOUNTED)) {
			Log.d("TestFile", "SD card is not avaiable/writeable right now.");
			return null;
		}
		try {
			File myFilePath = new File(path);
			File myFile = new File(path + text);
			if(!myFilePath.exists()) {
				Log.d("TestFile", "Path does not exist");
				return null;
			}
			if(!myFile.exists()) {
				Log.d("TestFile", "Fire does not exist");
				return null;
			}
			FileInputStream myInput = new FileInputStream(myFile);
			int in = myInput.read();
    		while (in != -1) {
    			strBuf.append((char)in);
    			in = myInput.read();
    		}
    		myInput.close();
		} catch (Exception e) {
			// On a read error the text read so far is still returned below.
			Log.e("TestFile", "Error on writeFilToSD.");
		}
	Log.i("readFileFromSD", strBuf.toString());
    	return strBuf.toString();
    }
    
    
    /**
     * Rebuilds the collection from stored entries 0..count-1, in index order.
     */
    public void genRecordCards() {
    	sCardNum = CCPrefs.getCardNum(mGameScene.mGameActivity);
    	for(int i =0; i<sCardNum; i++){
    		String str = CCPrefs.getCard(mGameScene.mGameActivity, i);
    		sCards.add(Card.str2card(str));
    	}
    }
    
    
    
    private void readGoodsList(){
    	for(int i=0; i<sAllGoods.length; i++){
    		String str = CCPrefs.getGood(mGameScene.mGameActivity, i);
    		// A missing entry stays a null slot, matching the keys that saveGoodsList removes.
    		if(str!=null){
    			sAllGoods[i] = Card.str2card(str);
    		}else {
				sAllGoods[i] = null;
			}
    	}
    }
    
    /**
     * percent is a probability between 0 and 1; 0.25f yields a dragon about one time in four.
     */
    private Card genDragonCardIfLucky(float percent,int star) {
    	if(MathUtils.RANDOM.nextFloat() < percent) {
    		return Card.genDragonCard(star);
    	}
    	return null;
    }
    
   /**
    * Up to stage 10: slot 0 holds troops, slots 1-3 are empty, slots 4-6 hold newbie cards and
    * slots 7-19 hold random cards. Later stages: slot 0 holds troops, slot 1 has a 25% chance of a
    * star-2 dragon, slot 2 a 50% chance of a star-1 dragon, slot 3 always gets a star-0 dragon,
    * and slots 4-19 are random. The list is then saved.
    */
   public void genGoodsList(){
	   if(GameActivity.sCurrentStage <= 10) {
		   sAllGoods[0] = new TroopsCard();
		   sAllGoods[1] = sAllGoods[2] = sAllGoods[3] = null;
		   sAllGoods[4] = Card.genCardForNewbie(1);
		   sAllGoods[5] = Card.genCardForNewbie(2);
		   sAllGoods[6] = Card.genCardForNewbie(9);
		   for(int i = 7; i< sAllGoods.length; i++) {
			   sAllGoods[i] =Card.genRandomCard();
		   }
		   
		   
	   }else {
		   int currentFirstIndex = GOODS_P_N;
		   for(int i = 0; i<currentFirstIndex; i++) {
			   sAllGoods[i] = new TroopsCard();
		   }

		   sAllGoods[currentFirstIndex++] = genDragonCardIfLucky(0.25f,2);
		   sAllGoods[currentFirstIndex++] = genDragonCardIfLucky(0.5f,1);
		   sAllGoods[currentFirstIndex++] = Card.genDragonCard(0);
		   
		   for(int i = currentFirstIndex; i< sAllGoods.length; i++) {
			   sAllGoods[i] =Card.genRandomCard();
		   }
		   
	   }
	   saveGoodsList();
    }
    
   public void saveGoodsList(){
    	// Sets the flag that makes genCards read this list next time instead of generating a new
    	// one.
    	CCPrefs.setSafeInt(mGameScene.mGameActivity, "good_recoed", 1);
    	
    	for(int i=0; i<sAllGoods.length; i++){
    		if(sAllGoods[i] == null)
    			CCPrefs.remove(mGameScene.mGameActivity, "good_"+i);
    		else
    			CCPrefs.saveGood(mGameScene.mGameActivity,i,sAllGoods[i].toString());
    	}
    }
   
   /**
    * Writes every slot up to SELECTED_CARD_MAX, storing null for unused slots so that earlier
    * choices do not linger.
    */
   public void saveChosenCard() {
	   for(int i=0; i<Card.SELECTED_CARD_MAX; i++){
		   if(mCardSelected != null && i < mCardSelected.size() && mCardSelected.get(i) != null)
			   CCPrefs.saveString(mGameScene.mGameActivity, "CHOSEN_PREFIX"+i, mCardSelected.get(i).toString());
			   
		   else
			   CCPrefs.saveString(mGameScene.mGameActivity, "CHOSEN_PREFIX"+i, null);
	   }
   }

   /**
    * A saved choice is kept only if an equal card is in sCards; the parsed copy then takes the id
    * of the card in the collection.
    */
   public void readChosenCard() {
	   
	   mCardSelected.clear();
	   for(int i=0; i<Card.SELECTED_CARD_MAX; i++){
		   String cardStr = CCPrefs.getString(mGameScene.mGameActivity, "CHOSEN_PREFIX" + i);
		   if(cardStr != null) {
			   Card card = Card.str2card(cardStr);
			   if(Player.sCards.contains(card)) {
				   Card realCard = sCards.get(sCards.indexOf(card));
				   card.id = realCard.id;
				   mCardSelected.add(card);
			   }
		   }
	   }
   }
   
   /**
    * Takes the count from the live list, sets the record flag, then writes each card under its
    * index.
    */
   public synchronized void saveCardRecord(){
	   sCardNum = sCards.size();
	   CCPrefs.setRecord(mGameScene.mGameActivity, true);
       CCPrefs.setCardNum(mGameScene.mGameActivity, sCardNum);
       for (int i = 0; i < sCardNum; i++) {
           CCPrefs.setCard(mGameScene.mGameActivity, i, sCards.get(i).toString());
       }
   }

    /**
     * Starts a new player with four fixed newbie cards and saves them.
     */
    public void genInitialCards() {
    	
    	sCards.add(Card.genCardForNewbie(0));
        sCards.add(Card.genCardForNewbie(2));
        sCards.add(Card.genCardForNewbie(9));
        sCards.add(Card.genCardForNewbie(10));
        
        sCardNum = sCards.size();
        
        saveCardRecord();
    }
    
    /**
     * Adds the first dragon to the collection and saves the collection straight away.
     */
    public Card genFirstFreeDragon() {
    	Card c = Card.genFirstDragonCard();
    	sCards.add(c);
    	sCardNum = sCards.size();
        
        saveCardRecord();
    	
    	return c;
    }
    /**
     * Adds 20 cards whose health and damage are raised by 1.2x; these cards are not saved.
     */
    public void genAllRaceCards() {
    	for(int i=0; i<20; i++)
    	{
    		Unit un = new Unit(i,i,i,true);
    		un.setKeyValues(un.mHealth*1.2f, un.mDps*1.2f, un.mSpeed);
    		sCards.add(new Card(un));
    	}
    	sCardNum = sCards.size();
    }

    public ArrayList<Card> getChosenCards() {
        return mCardSelected;
    }

    /**
     * Clears the link on both cards so neither keeps pointing at the other; ArrayList.remove
     * throws on an index outside the list.
     */
    public Card removeChosenCard(int index) {
        Card result = mCardSelected.remove(index);
        if(result.getSelectedLink() != null) {
        	result.getSelectedLink().setSelectedLink(null);
        }
        result.setSelectedLink(null);
        return result;
    }

    public ArrayList<Card> getAllCards() {
        return sCards;
    }

    /**
     * The compare type is a static setting that Card's ordering reads, so it must be set before
     * sorting.
     */
    public static void sortCards(List<Card> cards, int type) {
    	Card.setCompareType(type);
        Collections.sort(cards);
    }

    public Fort getFort() {
        return sFort;
    }


    public boolean lost() {
        return sFort.getHealth() <= 0;
    }

    public static int getCoins() {
        return sCoins;
    }

    /**
     * Refuses a change that would go below zero, leaving coins as they are and returning false (50
     * with -80 fails). Otherwise caps at 9999999, saves and refreshes the coin bar.
     */
    public synchronized static boolean changeCoins(int delta) {
        if(sCoins + delta < 0) return false;
        sCoins += delta;
        if(sCoins > 9999999) {
        	sCoins = 9999999;
        }
        CCPrefs.setSafeInt(AppContext.getActivity(), "total_coin", sCoins);
        CoinBarEntity.updateCurText();
        return true;
    }

    public void attachUnits() {
        addItems();
    }


    public void reset() {

        // Builds a new fort at the saved level and clears card selection links left from an
        // earlier battle.
        sFort = new Fort(mGameScene, sFortLevel, true);
        sCardNum = sCards.size();
        
        for(int i=0; i < sCardNum; i++){
        	 sCards.get(i).setSelectedLink(null);
       }


        // Same starting formula as the constructor, but capped at 24; stage 600 gives 8 + 20 = 28,
        // which becomes 24.
        mResource = 8 + mStageData.mStage / 30;
        if (mResource > 24) {
            mResource = 24;
        }

        sKillNum = 0;
        sLastStageCoins = 0;
        sLastStageCrystals = 0;
        for(int i=0; i<7; i++){
        	sLastStageReward[i] = 0;
        }
        
        // Each selected unit gets its copy list reset; its modifiers are created only the first
        // time.
        for(int i = 0, size = mCardSelected.size(); i < size; i ++) {
        	Unit unit = mCardSelected.get(i).getUnit();
        	unit.resetCopylist();
        	if(unit.mMoveByModifier == null) {
        		unit.createModifiers();
        	}
        }
        
    }
    
    

    public float getResource() {
        return mResource;
    }
    
    /**
     * Clamps to 0..99999 before taking the lock for the write.
     */
    public void setResource(float res){
    	if(res<0) {
    		res = 0;
    	}
    	if(res>99999f){
    		res = 99999f;
    	}
    	synchronized (this) {
			mResource = res;
		}
    }

    public synchronized void updateResource(float delta) {
        mResource += delta;
        if(mResource<0)
        	mResource=0;
    	if(mResource>99999f){
    		mResource = 99999f;
    	}
    }

    public static int getCrystals() {
        return sCrystals;
    }

    public synchronized static boolean changeCrystals(int delta) {
        if(sCrystals + delta < 0) return false;
        sCrystals += delta;
        if(sCrystals > 99999) {
        	sCrystals = 99999;
        }
        CCPrefs.setSafeInt(AppContext.getActivity(), "TOTAL_CRYSTAL", sCrystals);
        CoinBarEntity.updateCurText();
        return true;
    }
    public static int getLastStageCoins() {
        return sLastStageCoins;
    }

    /**
     * Negative running totals are floored at 0.
     */
    public synchronized static void updateLastStageCoins(int delta) {
        sLastStageCoins += delta;
        if(sLastStageCoins< 0) sLastStageCoins = 0;
    }

    public static int getLastStageCrystals() {
        return sLastStageCrystals;
    }
    public synchronized static void setLastStageCrystals(int stageCrys) {
         sLastStageCrystals = stageCrys;
    }
    
    public  static synchronized void updateLastStageKill() {
        sKillNum ++;
    }

    public static int getLastStageKill() {
        return sKillNum;
    }
    
    
    
    public static synchronized int getPlayerLevel() {
		return mPlayerLevel;
	}
	
	/**
	 * Raises the level by one per call, up to MAX_LEVEL, and saves it.
	 */
	private static synchronized void updatePlayerLevel() {
		mPlayerLevel ++;
		
		if(mPlayerLevel > MAX_LEVEL) {
			mPlayerLevel = MAX_LEVEL;
		}
		CCPrefs.setSafeInt(AppContext.getActivity(), "player_level", mPlayerLevel);
	}
	
	public static synchronized int getPlayerFullStamina() {
		// Full stamina is 30 plus 2 per stage beyond the first, capped at 1000; stage 20 gives 68.
		int fullStamina = INIT_STAMINA + 2 * (GameActivity.sCurrentStage - 1);
		return fullStamina > 1000 ? 1000 : fullStamina;
	}

	public static synchronized int getPlayerStamina() {
		return mPlayerStamina;
	}

	/**
	 * Clamps the result to 0..full stamina; the ceiling depends on the current stage.
	 */
	public static synchronized  void updatePlayerStamina(int delta) {
		mPlayerStamina += delta;
		
		if(mPlayerStamina < 0) {
			mPlayerStamina =0;
		}else if(mPlayerStamina > getPlayerFullStamina())
		{
			mPlayerStamina = getPlayerFullStamina();
		}
		CCPrefs.setSafeInt(AppContext.getActivity(), "player_stamina", mPlayerStamina);
	}

	public static synchronized int getPlayerExp() {
		return mPlayerExp;
	}

	/**
	 * The threshold comes from the level before the gain, and experience is cumulative and never
	 * reset, so at most one level is gained per call. At level 3 the threshold is 300, and 290 +
	 * 15 = 305 reaches level 4.
	 */
	public static synchronized void updatePlayerExp(int delta) {
		int nextLvlExp = getNexLvExp();
		mPlayerExp += delta;
		CCPrefs.setSafeInt(AppContext.getActivity(), "player_exp", mPlayerExp);
		if(mPlayerExp >= nextLvlExp) {
			updatePlayerLevel();
		}
	}

	public static synchronized int getNexLvExp() {
		return mPlayerLevel * EXP_PER_LV;
	}
	public static synchronized int getStamCost() {
		// Cost is 10 plus 2 per level above 1, capped at 200; level 20 costs 48.
		int cost = INIT_STAMINA_COST  + 2* (mPlayerLevel - 1);
		return cost > 200 ? 200 : cost;
	}
	public static synchronized String getPlayerName() {
		return mPlayerName;
	}

	public static synchronized void setPlayerName(String mPlayerName) {
		CCPrefs.saveString(AppContext.getActivity(), "player_name", mPlayerName);
		Player.mPlayerName = mPlayerName;
	}

	public static int getArenaWon() {
		return mArenaWon;
	}

	public static synchronized void updateArenaWon() {
		mArenaWon ++;
		CCPrefs.setSafeInt(AppContext.getActivity(), "arena_won", mArenaWon);
	}

	public static int getArenaLost() {
		return mArenaLost;
	}

	public static synchronized void updateArenaLost() {
		mArenaLost ++;
		CCPrefs.setSafeInt(AppContext.getActivity(), "arena_lost", mArenaLost);
	}
	
	/**
	 * When the arena cost exceeds current stamina, returns the crystals needed to refill stamina
	 * to full, rounded up. With full 68 and stamina 5, (68 - 5) / 10 = 6.3 gives 7. The result is
	 * also stored for payArenaCrystal; otherwise 0 is returned and nothing is stored.
	 */
	public static synchronized int getArenaCrystalCost() {
		if(getStamCost() > mPlayerStamina) {
			return mArenaUseCrystalShowed = (int)Math.ceil((getPlayerFullStamina() - mPlayerStamina)/(float)STAMINA_PER_CRYSTAL);
		}else{
			return 0;
		}
	}
	
	/**
	 * Charges the stored crystal count, then adds 10 stamina per crystal, capped at full stamina.
	 */
	public static synchronized void payArenaCrystal() {
		changeCrystals(-mArenaUseCrystalShowed);
		updatePlayerStamina(mArenaUseCrystalShowed * STAMINA_PER_CRYSTAL);
	}
	public static synchronized void payArenaStam() {
		updatePlayerStamina(-getStamCost());
	}
	
	/**
	 * Reward is 2 coins plus 2 for every ten levels, capped at 20; level 37 gives 2 + 2 * 3 = 8,
	 * and level 90 and above gives 20.
	 */
	public static int getLvUpReward() {
		int base = 2;
		int lvGap = 10;
		int bonusPerGap = 2;
		int maxCoins = 20;
		
		int coin = base + bonusPerGap * (getPlayerLevel()/lvGap);
		coin = coin > maxCoins ? maxCoins : coin;
		return coin;
	}
	
	public static int getArenaLostLasted() {
		return mArenaLostLasted;
	}
	
	public static synchronized void setArenaLostLasted(int mArenaLostLasted) {
		Player.mArenaLostLasted = mArenaLostLasted;
	}
}
