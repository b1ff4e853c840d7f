/*
 * Sends arena matchmaking requests to a remote server and passes the matched opponent back to the
 * arena scene. requestBattle() describes the current player's chosen cards, with a level estimated
 * by calcCardLevel and getCardLevel. requestBattle(int) instead builds a generated profile from
 * genFakeCards for a given level and marks the request as a test upload. Both flatten their data
 * into a string map with per-card keys numbered from 1, and addRequest queues that map on a
 * single-thread executor. NetworkService sends the map as a GET query, parses the JSON reply,
 * rebuilds Cards and calls receiveNetworkData or receiveNetworkError on GameActivity.mArenaScene.
 * Shared state is the static GameActivity.sCurrentStage, which the level maths reads and the
 * generated path briefly overwrites, plus the static bUploadTestData flag that each request copies
 * when it is queued.
 */
package com.melverio.fortconquer.kits;

import com.melverio.fortconquer.AppContext;
import com.melverio.fortconquer.GameActivity;
import com.melverio.fortconquer.stages.StageDataConstants;
import com.melverio.fortconquer.units.Card;
import com.melverio.fortconquer.units.Player;
import com.melverio.fortconquer.units.Unit;
import com.melverio.framework.DeviceHelper;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Map.Entry;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.anddev.andengine.util.MathUtils;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reached through the eagerly created INSTANCE, so every caller shares one executor and therefore
 * one request queue.
 */
public class ArenaAgent {

	public static final ArenaAgent INSTANCE = new ArenaAgent();
	/**
	 * Sent as the "function" parameter of every request built here.
	 */
	public static final String ARENA_FUNCTION = "matchBattlePlayer";
	/**
	 * The encoded query, starting with "?", is appended directly to this value, so the configured
	 * URL must not already carry a query string.
	 */
	public static final String REPORT_URL = System.getProperty("fortconquer.arena.url", "http://arena.example/game/Main.php");
	/**
	 * A single worker thread means requests go out one at a time, in the order they were queued,
	 * and every server callback runs on this thread rather than on the caller's.
	 */
	private final transient ExecutorService pool = Executors.newSingleThreadExecutor();
	/**
	 * Compared with the reply's errorCode, which optInt reads as 0 when the key is missing, so a
	 * reply without errorCode also counts as success.
	 */
	private static final int SUCCESS = 0;

	/**
	 * Static and set by the most recent requestBattle call. Each queued request keeps the value it
	 * was queued with.
	 */
	private static boolean bUploadTestData = false;

	public static ArenaAgent getInstance(){
		return INSTANCE;
	}

	/**
	 * Builds the request from the live player: identity, level, experience, current stage, and
	 * attack, health, part races and quality for each chosen card. It returns as soon as the
	 * request is queued, and the result arrives later through the arena scene callbacks.
	 */
	public void requestBattle(){
		// Cleared so the queued NetworkService delivers its result to the arena scene instead of
		// only logging it.
		bUploadTestData = false;
		String deviceId = DeviceHelper.getDeviceId();
		Map<String, String> params = new HashMap<String, String>();
		// Seconds since the epoch, sent as a decimal string.
		String time = "" + System.currentTimeMillis()/1000;
		// make request
		Player player = AppContext.getActivity().mPlayer;
		ArrayList<Card> cards = player.getChosenCards();
		// Stays 0 when there is no card list, and then no per-card keys are written.
		int cardNum = 0;
		if(player != null && cards != null){
			cardNum = cards.size();
		}
		// All values are strings, so numbers are concatenated with "" before they go into the map.
		params.put("function", ARENA_FUNCTION);
		params.put("deviceid", deviceId);
		params.put("time", time);
		params.put("userLevel", ""+player.getPlayerLevel());
		params.put("userName", player.getPlayerName());
		params.put("levelScore", ""+player.getPlayerExp());
		params.put("curStage", ""+GameActivity.sCurrentStage);
		params.put("cardNum", ""+cardNum);
		// Unlike userLevel, this is the level estimated from the first chosen card's strength and
		// the size of the deck.
		params.put("actualLevel", ""+calcCardLevel(cards));
		if(player != null&& player.getChosenCards() != null){
			// Keys are numbered from 1, so card i becomes atk1, hp1, h1, c1, l1, q1 and so on.
			// NetworkService reads a reply with the same layout.
			for (int i = 0; i < cardNum; i++) {
				Unit unit = cards.get(i).getUnit();
				params.put("atk"+(i+1), ""+Math.round(unit.getAttack()));
				params.put("hp"+(i+1), ""+Math.round(unit.getHealth()));
				params.put("h"+(i+1), ""+unit.mUnitPartHead.mRace);
				params.put("c"+(i+1), ""+unit.mUnitPartChest.mRace);
				params.put("l"+(i+1), ""+unit.mUnitPartLimbs.mRace);
				params.put("q"+(i+1), ""+unit.getQuality());
			}
		}
		addRequest(params);
	}

	/**
	 * Estimates a level from the deck: only the first card is compared against a freshly generated
	 * baseline card of the same kind, and smaller decks are then penalised. A null or empty list
	 * falls back to the player's level.
	 */
	protected int calcCardLevel(ArrayList<Card> cards) {
		int playerLevel = Player.getPlayerLevel();
		if(cards == null || cards.size() ==0){
			return playerLevel;
		}
		float basicAverage = 0;
		// Only the first card's camp decides which baseline card and which average power constant
		// are used.
		Card cardTest = cards.get(0);
		Card cardBase;
		// camp 2 is the dragon camp
		if(cardTest.getUnit().getCamp() == 2){
			cardBase = Card.genDragonCard(0);
			basicAverage = StageDataConstants.UNIT_POWER_AVERAGE_DRAGON;
		}else{
			cardBase = Card.genRandomCard();
			basicAverage = StageDataConstants.UNIT_POWER_AVERAGE;
		}
		// The deck size adjusts the estimate. With 3 or more cards it is unchanged, with two it
		// drops by 2 and with one by 4; for example an estimate of 3 with a single card becomes -1
		// and is then raised to 1.
		int level = getCardLevel(cardTest, cardBase, basicAverage);
		if(cards.size() == 2){
			level -= 2;
		}else if(cards.size() == 1){
			level -= 4;
		}
		if(level < 1){
			level = 1;
		}
		return level;
	}
	
	/**
	 * Turns the gap in basic value between cardTest and cardBase into a stage offset, adds it to
	 * the current stage and divides by 5 or 6, chosen at random, to get a level of at least
	 * roughly 1. Either card being null returns the player's level.
	 */
	public int getCardLevel(Card cardTest, Card cardBase, float basicAverage){
		if(cardTest == null || cardBase == null){
			return Player.getPlayerLevel();
		}
		// cardBase is generated at random by the caller, so the same cardTest can give different
		// gaps on different calls.
		int basicValue = cardTest.getUnit().getBasicValue();
		int targetBasicValue = cardBase.getUnit().getBasicValue();
		int stageNum = 0;
		// The scan runs from the last threshold down to the first and overwrites stageNum on every
		// match, so the value that remains comes from the lowest index whose threshold the current
		// stage exceeds. If no threshold is exceeded, stageNum stays 0.
		for(int j = StageDataConstants.INCREASE_CHANGE_STAGE.length-1; j >= 0 ; j --){
			if(GameActivity.sCurrentStage > StageDataConstants.INCREASE_CHANGE_STAGE[j]){
				// Float arithmetic: the value gap is divided by that band's step times the average
				// power, halved, then truncated toward zero by the int cast, so a negative gap
				// gives a negative offset.
				stageNum = (int)((basicValue - targetBasicValue)/(StageDataConstants.INCREASE_VALUE_STEP[j] * basicAverage)/2);
			}
		}
		// Integer division with a divisor of 5 or 6. Example: stage 20 with stageNum 3 gives
		// (20+3-1)=22, so 22/5+1=5 or 22/6+1=4.
		return (GameActivity.sCurrentStage + stageNum - 1) /MathUtils.random(5, 6) + 1;
	}
	
	/**
	 * Builds a generated opponent profile for the given level and queues it like a real request.
	 * The reply is printed instead of being delivered to the arena scene.
	 */
	public void requestBattle(int playerLevel){
		// Copied by the NetworkService created in addRequest, so this request stays in test mode
		// even if requestBattle() runs before it is sent.
		bUploadTestData = true;
		String deviceId = DeviceHelper.getDeviceId();
		Map<String, String> params = new HashMap<String, String>();
		String time = "" + System.currentTimeMillis()/1000;
		// make request
		Player player = AppContext.getActivity().mPlayer;
		// Must be read before genFakeCards runs on the next line, because that call replaces the
		// global stage.
		int currentStage = GameActivity.sCurrentStage;
		ArrayList<Card> cards = genFakeCards(playerLevel);
		int cardNum = 0;
		// Only the player's presence is checked here, so cardNum is 0 when there is no player.
		if(player != null && cards != null){
			cardNum = cards.size();
		}
		params.put("function", ARENA_FUNCTION);
		// The level prefix and a random suffix from 0 to 999999 give each generated upload its own
		// device id, so uploads are unlikely to collide with each other or with the real device
		// entry.
		params.put("deviceid", playerLevel+deviceId+MathUtils.random(0, 999999));
		params.put("time", time);
		params.put("userLevel", ""+playerLevel);
		// Picks uniformly over all of fakeNames, from index 0 to length-1.
		params.put("userName", fakeNames[MathUtils.random(0, fakeNames.length-1)]);
		// Example: level 4 gives 300 plus a random 0 to 99, so a value from 300 to 399.
		params.put("levelScore", ""+((playerLevel-1)*100 + MathUtils.random(0, 99)));
		params.put("curStage", ""+GameActivity.sCurrentStage);
		GameActivity.sCurrentStage = currentStage;
		params.put("cardNum", ""+cardNum);
		// The requested level is sent directly, without the card-based estimate that
		// requestBattle() uses.
		params.put("actualLevel", ""+playerLevel);
		if(player != null&& player.getChosenCards() != null){
			for (int i = 0; i < cardNum; i++) {
				Unit unit = cards.get(i).getUnit();
				params.put("atk"+(i+1), ""+Math.round(unit.getAttack()));
				params.put("hp"+(i+1), ""+Math.round(unit.getHealth()));
				params.put("h"+(i+1), ""+unit.mUnitPartHead.mRace);
				params.put("c"+(i+1), ""+unit.mUnitPartChest.mRace);
				params.put("l"+(i+1), ""+unit.mUnitPartLimbs.mRace);
				params.put("q"+(i+1), ""+unit.getQuality());
			}
		}
		addRequest(params);
	}

	/**
	 * Produces a random deck whose size grows with the level, with some dragon cards at the front
	 * and random cards after them. As a side effect it sets GameActivity.sCurrentStage.
	 */
	ArrayList<Card> genFakeCards(int playerLevel){
		// Levels below 1 are treated as 1, which keeps the stage formula and the size table at
		// their lowest band.
		if(playerLevel < 1){
			playerLevel = 1;
		}
		// This overwrites the global GameActivity.sCurrentStage, and requestBattle(int) calls it
		// before it writes "curStage", so the uploaded stage is the generated one; requestBattle(int)
		// then puts the player's stage back. Example: level 4 gives 5*4-1=19 or 6*4-1=23.
		GameActivity.sCurrentStage = MathUtils.random(5, 6) * playerLevel - 1;

		// Size table: below 3 gives 3 cards; 3 to 4 gives 3 or 4; 5 to 14 gives 4; 15 to 19 gives
		// 4 or 5; 20 to 49 gives 5; 50 to 59 gives 5 or 6; from 60 up the default of 6 is kept.
		int cardNum = 6;
		if (playerLevel < 3) {
			cardNum = 3;
		} else if (playerLevel>=3 && playerLevel < 5) {
			cardNum = MathUtils.random(3, 4);
		} else if (playerLevel < 15) {
			cardNum = 4;
		} else if (playerLevel>=15 && playerLevel < 20) {
			cardNum = MathUtils.random(4, 5);
		} else if (playerLevel < 50) {
			cardNum = 5;
		} else if (playerLevel>=50 && playerLevel < 60) {
			cardNum = MathUtils.random(5, 6);
		} 
		// Ranges from 0 to cardNum-2, so at least two cards are always random cards. For example a
		// 3-card deck has 0 or 1 dragons.
		int dragonNum = MathUtils.random(0, cardNum-2);
		ArrayList<Card> cards = new ArrayList<Card>();
		// Dragon cards fill the first dragonNum slots, each using a random argument from 0 to 2,
		// and random cards fill the rest.
		for(int i = 0; i < cardNum; i++){
			if(i<dragonNum){
				cards.add(Card.genDragonCard(MathUtils.random(0, 2)));
			}else{
				cards.add(Card.genRandomCard());
			}
		}
		return cards;
	}
	
	/**
	 * One queued request: sends the encoded parameters, interprets the JSON reply and reports the
	 * outcome to the arena scene. It runs on the agent's single worker thread.
	 */
	class NetworkService implements Runnable{

		Map<String, String> _params = null;
		// The flag as it was when this request was queued.
		private final boolean bUploadTestData = ArenaAgent.bUploadTestData;

		/**
		 * The map is stored without copying, so the caller must not change it after queuing.
		 */
		public NetworkService(Map<String, String> params){
			_params = params;
		}

		public void run() {
			HttpClient httpClient = new DefaultHttpClient();
			// Both socket read and connection setup give up after 5000 ms, and a timeout ends in
			// the IOException path below.
			httpClient.getParams().setIntParameter(HttpConnectionParams.SO_TIMEOUT, 5000);
			httpClient.getParams().setIntParameter(HttpConnectionParams.CONNECTION_TIMEOUT, 5000);
			HttpGet get;
			try {
				// The URL is built from the map's iteration order, so the order of parameters can
				// differ from the order of the put calls.
				get = new HttpGet(REPORT_URL+toParamStr(_params));
				if(bUploadTestData){
					System.out.println("battle request:"+REPORT_URL+toParamStr(_params));
				}
				HttpResponse httpResponse = httpClient.execute(get);
				int statusCode = httpResponse.getStatusLine().getStatusCode();
				// Only HTTP 200 is read. A 200 reply with no entity triggers no callback at all.
				if(statusCode == HttpStatus.SC_OK){
					HttpEntity entity = httpResponse.getEntity();
					if(entity != null){
						byte[] bytes = EntityUtils.toByteArray(entity);
						JSONObject jsonObj = new JSONObject(new String(bytes));
						// A body that is not a JSON object throws JSONException and is reported as
						// error 10 below.
						final int errorCode = jsonObj.optInt("errorCode");
						if(errorCode == SUCCESS){
							// For normal requests the reply is dropped without any callback if the
							// arena scene is gone or is no longer the engine's current scene. Test
							// uploads skip this check.
							if(!bUploadTestData && (GameActivity.mArenaScene == null || AppContext.getActivity() == null || AppContext.getActivity().getEngine().getScene() != GameActivity.mArenaScene)){
								return;
							}
							if(bUploadTestData){
								System.out.println("server response:"+new String(bytes));
							}
							// The "data" value is itself parsed as a JSON object. If it is missing
							// or not an object, the JSONException path reports error 10.
							String strJsonData = jsonObj.optString("data");
							JSONObject jsonObjData = new JSONObject(strJsonData);
							final int enemyLevel = jsonObjData.optInt("userLevel");
							final String enemyName = jsonObjData.optString("userName", "Player"+MathUtils.random(0, 100000));	
							// Caps the loop at the number of keys in data, so a claimed cardNum
							// larger than the object cannot drive more iterations than it has
							// entries.
							final int unitNum = Math.min(jsonObjData.optInt("cardNum"), jsonObjData.length());
							ArrayList<Card> unitList = new ArrayList<Card>();
							for (int i = 0; i < unitNum; i++) {
								int quality = jsonObjData.optInt("q"+(i+1));
								int headRace = jsonObjData.optInt("h"+(i+1));
								int chestRace = jsonObjData.optInt("c"+(i+1));
								int limbRace = jsonObjData.optInt("l"+(i+1));
								int hp = jsonObjData.optInt("hp"+(i+1));
								int atk = jsonObjData.optInt("atk"+(i+1));
								// Units with health or attack below 10 are skipped, so unitList
								// can be shorter than unitNum and can even be empty.
								if(hp >= 10 && atk >= 10){
									// The races rebuild the unit's look. Health, attack and
									// quality then come from the reply, while speed keeps the
									// value the constructor gave.
									Unit unit = new Unit(headRace, chestRace, limbRace, true);
									unit.setKeyValues(hp, atk, unit.getSpeed());
									unit.setQuality(quality);
									unitList.add(new Card(unit));
								}
							}
							// Test uploads only log their result, so the scene is never told about
							// them here.
							if(!bUploadTestData && GameActivity.mArenaScene != null){
								GameActivity.mArenaScene.receiveNetworkData(enemyLevel, enemyName, unitList);
							}
						}else{
							if(bUploadTestData){
								System.out.println("server response:"+new String(bytes));
							}
							System.err.println("match failed:"+errorCode);
							String errorTips = jsonObj.optString("errorTips");
							System.err.println("errorTips:"+errorTips);	
							// The server's nonzero errorCode is passed through unchanged, so the
							// scene can receive both server error codes and HTTP status codes
							// through the same method.
							if(!bUploadTestData && GameActivity.mArenaScene != null){
								GameActivity.mArenaScene.receiveNetworkError(errorCode);
							}
						}
					}
				}else{
					// A non-200 status is forwarded as the error code itself, for example 404 or
					// 500.
					System.out.println("network error:"+statusCode);
					if(!bUploadTestData && GameActivity.mArenaScene != null){
						GameActivity.mArenaScene.receiveNetworkError(statusCode);
					}
				}
			} catch (ClientProtocolException e) {
				// Protocol, I/O, timeout and JSON failures all report the same code 10. Unlike the
				// branches above, these reports also happen for test uploads.
				e.printStackTrace();
				System.out.println("network error:"+10);
				if(GameActivity.mArenaScene != null){
					GameActivity.mArenaScene.receiveNetworkError(10);
				}
			} catch (IOException e) {
				e.printStackTrace();
				System.out.println("network error:"+10);
				if(GameActivity.mArenaScene != null){
					GameActivity.mArenaScene.receiveNetworkError(10);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				System.out.println("network error:"+10);
				if(GameActivity.mArenaScene != null){
					GameActivity.mArenaScene.receiveNetworkError(10);
				}
			}
		}

	}

	/**
	 * Wraps the map in a NetworkService, which copies the current bUploadTestData, and queues it.
	 * The executor is never shut down here, so the agent keeps accepting requests for its whole
	 * lifetime.
	 */
	private void addRequest(Map<String, String> params){
		pool.execute(new NetworkService(params));
	}


	/**
	 * Encodes the map as a query string. A null or empty map gives an empty string, the first pair
	 * is prefixed with "?" and later pairs with "&". Keys and values are form-encoded as UTF-8, so
	 * {"a":"b c"} becomes "?a=b+c".
	 */
	private static String toParamStr(Map<String, String> params) throws IOException {
		String separator = "&";
		StringBuffer stringBuffer = new StringBuffer();
		if (params != null ) {
			int i = 0;
			for (Entry<String, String> entry : params.entrySet()) {
				// The counter only tells the first pair apart from the rest, because a HashMap
				// entry set has no index.
				stringBuffer.append(i == 0 ? "?" : separator);
				stringBuffer
				.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
				.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
				i++;
			}
		}
		return stringBuffer.toString();
	}

	/**
	 * Name pool for generated opponents. requestBattle(int) picks one entry at random for each
	 * upload.
	 */
	static final String[] fakeNames = {"Rival001",
		"Rival002",
		"Rival003",
		"Rival004",
		"Rival005",
		"Rival006",
		"Rival007",
		"Rival008",
		"Rival009",
		"Rival010",
		"Rival011",
		"Rival012",
		"Rival013",
		"Rival014",
		"Rival015",
		"Rival016",
		"Rival017",
		"Rival018",
		"Rival019",
		"Rival020",
		"Rival021",
		"Rival022",
		"Rival023",
		"Rival024",
		"Rival025",
		"Rival026",
		"Rival027",
		"Rival028",
		"Rival029",
		"Rival030",
		"Rival031",
		"Rival032",
		"Rival033",
		"Rival034",
		"Rival035",
		"Rival036",
		"Rival037",
		"Rival038",
		"Rival039",
		"Rival040",
		"Rival041",
		"Rival042",
		"Rival043",
		"Rival044",
		"Rival045",
		"Rival046",
		"Rival047",
		"Rival048",
		"Rival049",
		"Rival050",
		"Rival051",
		"Rival052",
		"Rival053",
		"Rival054",
		"Rival055",
		"Rival056",
		"Rival057",
		"Rival058",
		"Rival059",
		"Rival060",
		"Rival061",
		"Rival062",
		"Rival063",
		"Rival064",
		"Rival065",
		"Rival066",
		"Rival067",
		"Rival068",
		"Rival069",
		"Rival070",
		"Rival071",
		"Rival072",
		"Rival073",
		"Rival074",
		"Rival075",
		"Rival076",
		"Rival077",
		"Rival078",
		"Rival079",
		"Rival080",
		"Rival081",
		"Rival082",
		"Rival083",
		"Rival084",
		"Rival085",
		"Rival086",
		"Rival087",
		"Rival088",
		"Rival089",
		"Rival090",
		"Rival091",
		"Rival092",
		"Rival093",
		"Rival094",
		"Rival095",
		"Rival096",
		"Rival097",
		"Rival098",
		"Rival099",
		"Rival100",
		"Rival101",
		"Rival102",
		"Rival103",
		"Rival104",
		"Rival105",
		"Rival106",
		"Rival107",
		"Rival108",
		"Rival109",
		"Rival110",
		"Rival111",
		"Rival112",
		"Rival113",
		"Rival114",
		"Rival115",
		"Rival116",
		"Rival117",
		"Rival118",
		"Rival119",
		"Rival120",
		"Rival121",
		"Rival122",
		"Rival123",
		"Rival124",
		"Rival125",
		"Rival126",
		"Rival127",
		"Rival128",
		"Rival129",
		"Rival130",
		"Rival131",
		"Rival132",
		"Rival133",
		"Rival134",
		"Rival135",
		"Rival136",
		"Rival137",
		"Rival138",
		"Rival139",
		"Rival140",
		"Rival141",
		"Rival142",
		"Rival143",
		"Rival144",
		"Rival145",
		"Rival146",
		"Rival147",
		"Rival148",
		"Rival149",
		"Rival150",
		"Rival151",
		"Rival152",
		"Rival153",
		"Rival154",
		"Rival155",
		"Rival156",
		"Rival157",
		"Rival158",
		"Rival159",
		"Rival160",
		"Rival161",
		"Rival162",
		"Rival163",
		"Rival164",
		"Rival165",
		"Rival166",
		"Rival167",
		"Rival168",
		"Rival169",
		"Rival170",
		"Rival171",
		"Rival172",
		"Rival173",
		"Rival174",
		"Rival175",
		"Rival176",
		"Rival177",
		"Rival178",
		"Rival179",
		"Rival180",
		"Rival181",
		"Rival182",
		"Rival183",
		"Rival184",
		"Rival185",
		"Rival186",
		"Rival187",
		"Rival188",
		"Rival189",
		"Rival190",
		"Rival191",
		"Rival192",
		"Rival193",
		"Rival194",
		"Rival195",
		"Rival196",
		"Rival197",
		"Rival198",
		"Rival199",
		"Rival200",
		"Rival201",
		"Rival202",
		"Rival203",
		"Rival204",
		"Rival205",
		"Rival206",
		"Rival207",
		"Rival208",
		"Rival209",
		"Rival210",
		"Rival211",
		"Rival212",
		"Rival213",
		"Rival214",
		"Rival215",
		"Rival216",
		"Rival217",
		"Rival218",
		"Rival219",
		"Rival220",
		"Rival221",
		"Rival222",
		"Rival223",
		"Rival224",
		"Rival225",
		"Rival226",
		"Rival227",
		"Rival228",
		"Rival229",
		"Rival230",
		"Rival231",
		"Rival232",
		"Rival233",
		"Rival234",
		"Rival235",
		"Rival236",
		"Rival237",
		"Rival238",
		"Rival239",
		"Rival240",
		"Rival241",
		"Rival242",
		"Rival243",
		"Rival244",
		"Rival245",
		"Rival246",
		"Rival247",
		"Rival248",
		"Rival249",
		"Rival250",
		"Rival251",
		"Rival252",
		"Rival253",
		"Rival254",
		"Rival255",
		"Rival256",
		"Rival257",
		"Rival258",
		"Rival259",
		"Rival260",
		"Rival261",
		"Rival262",
		"Rival263",
		"Rival264",
		"Rival265",
		"Rival266",
		"Rival267",
		"Rival268",
		"Rival269",
		"Rival270",
		"Rival271",
		"Rival272",
		"Rival273",
		"Rival274",
		"Rival275",
		"Rival276",
		"Rival277",
		"Rival278",
		"Rival279",
		"Rival280",
		"Rival281",
		"Rival282",
		"Rival283",
		"Rival284",
		"Rival285",
		"Rival286",
		"Rival287",
		"Rival288",
		"Rival289",
		"Rival290",
		"Rival291",
		"Rival292",
		"Rival293",
		"Rival294",
		"Rival295",
		"Rival296",
		"Rival297",
		"Rival298",
		"Rival299",
		"Rival300",
		"Rival301",
		"Rival302",
		"Rival303",
		"Rival304",
		"Rival305",
		"Rival306",
		"Rival307",
		"Rival308",
		"Rival309",
		"Rival310",
		"Rival311",
		"Rival312",
		"Rival313",
		"Rival314",
		"Rival315",
		"Rival316",
		"Rival317",
		"Rival318",
		"Rival319",
		"Rival320",
		"Rival321",
		"Rival322",
		"Rival323",
		"Rival324",
		"Rival325",
		"Rival326",
		"Rival327",
		"Rival328",
		"Rival329",
		"Rival330",
		"Rival331",
		"Rival332",
		"Rival333",
		"Rival334",
		"Rival335",
		"Rival336",
		"Rival337",
		"Rival338",
		"Rival339",
		"Rival340",
		"Rival341",
		"Rival342",
		"Rival343",
		"Rival344",
		"Rival345",
		"Rival346",
		"Rival347",
		"Rival348",
		"Rival349",
		"Rival350",
		"Rival351",
		"Rival352",
		"Rival353",
		"Rival354",
		"Rival355",
		"Rival356",
		"Rival357",
		"Rival358",
		"Rival359",
		"Rival360",
		"Rival361",
		"Rival362",
		"Rival363",
		"Rival364",
		"Rival365",
		"Rival366",
		"Rival367",
		"Rival368",
		"Rival369",
		"Rival370",
		"Rival371",
		"Rival372",
		"Rival373",
		"Rival374",
		"Rival375",
		"Rival376",
		"Rival377",
		"Rival378",
		"Rival379",
		"Rival380",
		"Rival381",
		"Rival382",
		"Rival383",
		"Rival384",
		"Rival385",
		"Rival386",
		"Rival387",
		"Rival388",
		"Rival389",
		"Rival390",
		"Rival391",
		"Rival392",
		"Rival393",
		"Rival394",
		"Rival395",
		"Rival396",
		"Rival397",
		"Rival398",
		"Rival399",
		"Rival400",
		"Rival401",
		"Rival402",
		"Rival403",
		"Rival404",
		"Rival405",
		"Rival406",
		"Rival407",
		"Rival408",
		"Rival409",
		"Rival410",
		"Rival411",
		"Rival412",
		"Rival413",
		"Rival414",
		"Rival415",
		"Rival416",
		"Rival417",
		"Rival418",
		"Rival419",
		"Rival420",
		"Rival421",
		"Rival422",
		"Rival423",
		"Rival424",
		"Rival425",
		"Rival426",
		"Rival427",
		"Rival428",
		"Rival429",
		"Rival430",
		"Rival431",
		"Rival432",
		"Rival433",
		"Rival434",
		"Rival435",
		"Rival436",
		"Rival437",
		"Rival438",
		"Rival439",
		"Rival440",
		"Rival441",
		"Rival442",
		"Rival443",
		"Rival444",
		"Rival445",
		"Rival446",
		"Rival447",
		"Rival448",
		"Rival449",
		"Rival450",
		"Rival451",
		"Rival452",
		"Rival453",
		"Rival454",
		"Rival455",
		"Rival456",
		"Rival457",
		"Rival458",
		"Rival459",
		"Rival460",
		"Rival461",
		"Rival462",
		"Rival463",
		"Rival464",
		"Rival465",
		"Rival466",
		"Rival467",
		"Rival468",
		"Rival469",
		"Rival470",
		"Rival471",
		"Rival472",
		"Rival473",
		"Rival474",
		"Rival475",
		"Rival476",
		"Rival477",
		"Rival478",
		"Rival479",
		"Rival480",
		"Rival481",
		"Rival482",
		"Rival483",
		"Rival484",
		"Rival485",
		"Rival486",
		"Rival487",
		"Rival488",
		"Rival489",
		"Rival490",
		"Rival491",
		"Rival492",
		"Rival493",
		"Rival494",
		"Rival495",
		"Rival496",
		"Rival497",
		"Rival498",
		"Rival499",
		"Rival500",
		"Rival501",
		"Rival502",
		"Rival503",
		"Rival504",
		"Rival505",
		"Rival506",
		"Rival507",
		"Rival508",
		"Rival509",
		"Rival510",
		"Rival511",
		"Rival512",
		"Rival513",
		"Rival514",
		"Rival515",
		"Rival516",
		"Rival517",
		"Rival518",
		"Rival519",
		"Rival520",
		"Rival521",
		"Rival522",
		"Rival523",
		"Rival524",
		"Rival525",
		"Rival526",
		"Rival527",
		"Rival528",
		"Rival529",
		"Rival530",
		"Rival531",
		"Rival532",
		"Rival533",
		"Rival534",
		"Rival535",
		"Rival536",
		"Rival537",
		"Rival538",
		"Rival539",
		"Rival540",
		"Rival541",
		"Rival542",
		"Rival543",
		"Rival544",
		"Rival545",
		"Rival546",
		"Rival547",
		"Rival548",
		"Rival549",
		"Rival550",
		"Rival551",
		"Rival552",
		"Rival553",
		"Rival554",
		"Rival555",
		"Rival556",
		"Rival557",
		"Rival558",
		"Rival559",
		"Rival560",
		"Rival561",
		"Rival562",
		"Rival563",
		"Rival564",
		"Rival565",
		"Rival566",
		"Rival567",
		"Rival568",
		"Rival569",
		"Rival570",
		"Rival571",
		"Rival572",
		"Rival573",
		"Rival574",
		"Rival575",
		"Rival576",
		"Rival577",
		"Rival578",
		"Rival579",
		"Rival580",
		"Rival581",
		"Rival582",
		"Rival583",
		"Rival584",
		"Rival585",
		"Rival586",
		"Rival587",
		"Rival588",
		"Rival589",
		"Rival590",
		"Rival591",
		"Rival592",
		"Rival593",
		"Rival594",
		"Rival595",
		"Rival596",
		"Rival597",
		"Rival598",
		"Rival599",
		"Rival600",
		"Rival601",
		"Rival602",
		"Rival603",
		"Rival604",
		"Rival605",
		"Rival606",
		"Rival607",
		"Rival608",
		"Rival609",
		"Rival610",
		"Rival611",
		"Rival612",
		"Rival613",
		"Rival614",
		"Rival615",
		"Rival616",
		"Rival617",
		"Rival618",
		"Rival619",
		"Rival620",
		"Rival621",
		"Rival622",
		"Rival623",
		"Rival624",
		"Rival625",
		"Rival626",
		"Rival627",
		"Rival628",
		"Rival629",
		"Rival630",
		"Rival631",
		"Rival632",
		"Rival633",
		"Rival634",
		"Rival635",
		"Rival636",
		"Rival637",
		"Rival638",
		"Rival639",
		"Rival640",
		"Rival641",
		"Rival642",
		"Rival643",
		"Rival644",
		"Rival645",
		"Rival646",
		"Rival647",
		"Rival648",
		"Rival649",
		"Rival650",
		"Rival651",
		"Rival652",
		"Rival653",
		"Rival654",
		"Rival655",
		"Rival656",
		"Rival657",
		"Rival658",
		"Rival659",
		"Rival660",
		"Rival661",
		"Rival662",
		"Rival663",
		"Rival664",
		"Rival665",
		"Rival666",
		"Rival667",
		"Rival668",
		"Rival669",
		"Rival670",
		"Rival671",
		"Rival672",
		"Rival673",
		"Rival674",
		"Rival675",
		"Rival676",
		"Rival677",
		"Rival678",
		"Rival679",
		"Rival680",
		"Rival681",
		"Rival682",
		"Rival683",
		"Rival684",
		"Rival685",
		"Rival686",
		"Rival687",
		"Rival688",
		"Rival689",
		"Rival690",
		"Rival691",
		"Rival692",
		"Rival693",
		"Rival694",
		"Rival695",
		"Rival696",
		"Rival697",
		"Rival698",
		"Rival699",
		"Rival700",
		"Rival701",
		"Rival702",
		"Rival703",
		"Rival704",
		"Rival705",
		"Rival706",
		"Rival707",
		"Rival708",
		"Rival709",
		"Rival710",
		"Rival711",
		"Rival712",
		"Rival713",
		"Rival714",
		"Rival715",
		"Rival716",
		"Rival717",
		"Rival718",
		"Rival719",
		"Rival720",
		"Rival721",
		"Rival722",
		"Rival723",
		"Rival724",
		"Rival725",
		"Rival726",
		"Rival727",
		"Rival728",
		"Rival729",
		"Rival730",
		"Rival731",
		"Rival732",
		"Rival733",
		"Rival734",
		"Rival735",
		"Rival736",
		"Rival737",
		"Rival738",
		"Rival739",
		"Rival740",
		"Rival741",
		"Rival742",
		"Rival743",
		"Rival744",
		"Rival745",
		"Rival746",
		"Rival747",
		"Rival748",
		"Rival749",
		"Rival750",
		"Rival751",
		"Rival752",
		"Rival753",
		"Rival754",
		"Rival755",
		"Rival756",
		"Rival757",
		"Rival758",
		"Rival759",
		"Rival760",
		"Rival761",
		"Rival762",
		"Rival763",
		"Rival764",
		"Rival765",
		"Rival766",
		"Rival767",
		"Rival768",
		"Rival769",
		"Rival770",
		"Rival771",
		"Rival772",
		"Rival773",
		"Rival774",
		"Rival775",
		"Rival776",
		"Rival777",
		"Rival778",
		"Rival779",
		"Rival780",
		"Rival781",
		"Rival782",
		"Rival783",
		"Rival784",
		"Rival785",
		"Rival786",
		"Rival787",
		"Rival788",
		"Rival789",
		"Rival790",
		"Rival791",
		"Rival792",
		"Rival793",
		"Rival794",
		"Rival795",
		"Rival796",
		"Rival797",
		"Rival798",
		"Rival799",
		"Rival800",
		"Rival801",
		"Rival802",
		"Rival803",
		"Rival804",
		"Rival805",
		"Rival806",
		"Rival807",
		"Rival808",
		"Rival809",
		"Rival810",
		"Rival811",
		"Rival812",
		"Rival813",
		"Rival814",
		"Rival815",
		"Rival816",
		"Rival817",
		"Rival818",
		"Rival819",
		"Rival820",
		"Rival821",
		"Rival822",
		"Rival823",
		"Rival824",
		"Rival825",
		"Rival826",
		"Rival827",
		"Rival828",
		"Rival829",
		"Rival830",
		"Rival831",
		"Rival832",
		"Rival833",
		"Rival834",
		"Rival835",
		"Rival836",
		"Rival837",
		"Rival838",
		"Rival839",
		"Rival840",
		"Rival841",
		"Rival842",
		"Rival843",
		"Rival844",
		"Rival845",
		"Rival846",
		"Rival847",
		"Rival848",
		"Rival849",
		"Rival850",
		"Rival851",
		"Rival852",
		"Rival853",
		"Rival854",
		"Rival855",
		"Rival856",
		"Rival857",
		"Rival858",
		"Rival859",
		"Rival860",
		"Rival861",
		"Rival862",
		"Rival863",
		"Rival864",
		"Rival865",
		"Rival866",
		"Rival867",
		"Rival868",
		"Rival869",
		"Rival870",
		"Rival871",
		"Rival872",
		"Rival873",
		"Rival874",
		"Rival875",
		"Rival876",
		"Rival877",
		"Rival878",
		"Rival879",
		"Rival880",
		"Rival881",
		"Rival882",
		"Rival883",
		"Rival884",
		"Rival885",
		"Rival886",
		"Rival887",
		"Rival888",
		"Rival889",
		"Rival890",
		"Rival891",
		"Rival892",
		"Rival893",
		"Rival894",
		"Rival895",
		"Rival896",
		"Rival897",
		"Rival898",
		"Rival899",
		"Rival900",
		"Rival901",
		"Rival902",
		"Rival903",
		"Rival904",
		"Rival905",
		"Rival906",
		"Rival907",
		"Rival908",
		"Rival909",
		"Rival910",
		"Rival911",
		"Rival912",
		"Rival913",
		"Rival914",
		"Rival915",
		"Rival916",
		"Rival917",
		"Rival918",
		"Rival919",
		"Rival920",
		"Rival921",
		"Rival922",
		"Rival923",
		"Rival924",
		"Rival925",
		"Rival926",
		"Rival927",
		"Rival928",
		"Rival929",
		"Rival930",
		"Rival931",
		"Rival932",
		"Rival933",
		"Rival934",
		"Rival935",
		"Rival936",
		"Rival937",
		"Rival938",
		"Rival939",
		"Rival940",
		"Rival941",
		"Rival942",
		"Rival943",
		"Rival944",
		"Rival945",
		"Rival946",
		"Rival947",
		"Rival948",
		"Rival949",
		"Rival950",
		"Rival951",
		"Rival952",
		"Rival953",
		"Rival954",
		"Rival955",
		"Rival956",
		"Rival957",
		"Rival958",
		"Rival959",
		"Rival960",
		"Rival961",
		"Rival962",
		"Rival963",
		"Rival964",
		"Rival965",
		"Rival966",
		"Rival967",
		"Rival968",
		"Rival969",
		"Rival970",
		"Rival971",
		"Rival972",
		"Rival973",
		"Rival974",
		"Rival975",
		"Rival976",
		"Rival977",
		"Rival978",
		"Rival979",
		"Rival980",
		"Rival981",
		"Rival982",
		"Rival983",
		"Rival984",
		"Rival985",
		"Rival986",
		"Rival987",
		"Rival988",
		"Rival989",
		"Rival990",
	};

}
