/*
 * Keeps one instance per discount kind (purchase or free), each of which asks a game server for a
 * timed discount window and rate, caches the answer in preferences under its own key prefix, and
 * downloads a notice picture. updateDiscountRate first restores the cached values on the calling
 * thread, then queues a NetworkService on the instance's single-thread executor. On a successful
 * reply, that task overwrites the fields and preferences, then fetches the picture when its URL
 * has changed or no picture is held. inDiscountTime checks the window against server time advanced
 * by the local time elapsed since the reply. BitmapTextureAtlasSource wraps the downloaded bytes
 * so the engine can decode them into a texture on demand.
 */
package com.melverio.fortconquer.kits;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.melverio.fortconquer.AppContext;
import com.melverio.fortconquer.CCPrefs;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.anddev.andengine.opengl.texture.atlas.bitmap.source.IBitmapTextureAtlasSource;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class DiscountManager {
	
	public static final String REPORT_URL = System.getProperty("fortconquer.discount.url", "http://game-server.example/FortConquer/game/Main.php");
	/**
	 * Both arrays are indexed by DiscountType ordinal, so their entries must stay in the same
	 * order as the enum constants.
	 */
	public static final String[] METHOD_DISCOUNT=new String[]{"discountSell","getTapjoyData"};
	public static final String[] _SAVE_PREFIX=new String[]{"discount_","free_crystal_"};
	
	
	/**
	 * Holder idiom: both instances are created on first use of getInstance or clean, one per
	 * constant, in ordinal order.
	 */
	private static class CrystalDiscountManagerHolder {
		public static final DiscountManager[] INSTANCE={ new DiscountManager(DiscountType.DST_PURCHASE), new DiscountManager(DiscountType.DST_FREE) };
	}
	

	public enum DiscountType {
		DST_PURCHASE,
		DST_FREE,
    	_DST_COUNT_;
	}
	
	private static final int SUCCESS = 0;
	
	private volatile long _start = 0;
	private volatile long _end = 0;
	/**
	 * _now is server time in seconds, and _nowLocal is the local clock in milliseconds when _now
	 * arrived; inDiscountTime needs both to estimate the current server time.
	 */
	private volatile long _now = 0;
	private volatile long _nowLocal;
	private volatile int _rate = 0;
	private String _BitmapURL = null;
	public volatile BitmapTextureAtlasSource pic = null;
	
	private boolean _needReloadPic = true;
	public volatile boolean loadPicSuccess = false;
	public  boolean bPostShowed  = false;
	
	/**
	 * A single worker thread runs this instance's requests one after another, so two
	 * NetworkService runs never overlap on the same fields.
	 */
	private transient final ExecutorService  pool = Executors.newSingleThreadExecutor();
	
	private final String httpMethod;
	private final String savePrefix;
	
	
	protected DiscountManager(DiscountType discountType){
		httpMethod=METHOD_DISCOUNT[discountType.ordinal()];
		savePrefix=_SAVE_PREFIX[discountType.ordinal()];
		
	}

	public static DiscountManager getInstance(DiscountType discountType){
		return CrystalDiscountManagerHolder.INSTANCE[discountType.ordinal()];
	}
	
	public static void clean(){
		for(DiscountManager discountManager:CrystalDiscountManagerHolder.INSTANCE){
			discountManager.bPostShowed=false;
		}
	}
	
	/**
	 * Returns false until a rate and a server time are known. Otherwise it adds whole seconds
	 * elapsed locally to the server time, e.g. _now 1000 received 5500 ms ago gives 1005, which
	 * counts only if strictly between _start and _end.
	 */
	public boolean inDiscountTime(){
		if(_rate != 0 && _now != 0){
			long delay = System.currentTimeMillis() - _nowLocal;
			long secs = delay / 1000;
			long time = _now + secs;
			
			if(time > _start && time < _end){
				return true;
			}
		}
		
		return false;
	}
	
	public boolean isPostShowed(){
		return bPostShowed;
	}
	
	public void setPostShowed(){
		bPostShowed = true;
	}
	
	public int getDiscountRate(){
		return _rate;
	}
	
	public void updateDiscountRate(){
		// Cached values are loaded first, so inDiscountTime answers before the reply arrives or
		// when the request fails. Keys join prefix and suffix, e.g. "discount__start".
		_start = CCPrefs.getLong(AppContext.getActivity(), savePrefix+"_start", 0);
		_end = CCPrefs.getLong(AppContext.getActivity(), savePrefix+"_end", 0);
		_nowLocal = CCPrefs.getLong(AppContext.getActivity(), savePrefix+"_local", 0);
		_now = CCPrefs.getLong(AppContext.getActivity(), savePrefix+"_now", 0);
		_rate = CCPrefs.getInt(AppContext.getActivity(), savePrefix+"_rate", 0);
		
		String deviceId = AppContext.getDeviceId();

		Map<String, String> params = new HashMap<String, String>();
		params.put("function", httpMethod);
		params.put("deviceid", deviceId);

		// Returns at once; the fields change later on the pool thread.
		addRequest(params);
	}
	
    /**
     * Builds a URL query string: '?' before the first pair and '&' before the rest, with keys and
     * values URL-encoded. For example, {function=discountSell} gives "?function=discountSell". A
     * null or empty map gives an empty string. Pair order follows the map's iteration order.
     */
    private static String toParamStr(Map<String, String> params)
            throws IOException {
        StringBuffer b = new StringBuffer();
        if (params != null) {
            char split = '?';
            for (Map.Entry<String, String> entry : params.entrySet()) {
                b.append(split);
                b.append(URLEncoder.encode(entry.getKey(), "UTF-8"));
                b.append('=');
                b.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
                split = '&';
            }
        }
        return b.toString();
    }
	
	private void addRequest(Map<String, String> params){
		pool.execute(new NetworkService(params));
	}
	
	class NetworkService implements Runnable {
		
		Map<String, String> _params;
		
		public NetworkService(Map<String, String> params){
			_params = params;
		}

		@Override
		public void run() {
			HttpResponse response = null;
			HttpGet httpget = null;
			HttpEntity entity = null;
			StatusLine statusLine = null;
			// A new client is made for each run, with 8-second socket and connection timeouts.
			HttpClient httpClient = new DefaultHttpClient();
			
            httpClient.getParams().setIntParameter(
                    "http.socket.timeout", 8 * 1000);
            httpClient.getParams().setIntParameter(
                    "http.connection.timeout", 8 * 1000);
            
            try {
            	httpget = new HttpGet(REPORT_URL + toParamStr(_params));
				response = httpClient.execute(httpget);
				
				statusLine =response.getStatusLine();
				
				if(statusLine.getStatusCode() == HttpStatus.SC_OK){
					entity = response.getEntity();
					if(entity != null){
						byte[] bytes = EntityUtils.toByteArray(entity);
						
						JSONObject json = new JSONObject(new String(bytes));
						// optInt yields 0 when errorCode is absent, which equals SUCCESS, so such
						// a reply is accepted.
						int errorCode = json.optInt("errorCode");
						
						if( errorCode == SUCCESS){
							_start = json.optLong("start");
							_end = json.optLong("end");
							_now = json.optLong("serverTime");
							_rate = json.optInt("rate");
							// Local receipt time is stored with serverTime so elapsed time can be
							// added later.
							_nowLocal = System.currentTimeMillis();  
							
							CCPrefs.saveLong(AppContext.getActivity(), savePrefix+"_start", _start);
							CCPrefs.saveLong(AppContext.getActivity(), savePrefix+"_end", _end);
							CCPrefs.saveLong(AppContext.getActivity(), savePrefix+"_local", _nowLocal);
							CCPrefs.saveLong(AppContext.getActivity(), savePrefix+"_now", _now);
							CCPrefs.saveInt(AppContext.getActivity(), savePrefix+"_rate", _rate);
							
							// A changed URL forces a new download and clears loadPicSuccess until
							// it succeeds. An unchanged URL skips the download unless no picture
							// is held.
							String bitmapPath = json.optString("noticeUrl");
							if(!bitmapPath.equals(_BitmapURL)) {
								_BitmapURL = bitmapPath;
								_needReloadPic = true;
								loadPicSuccess = false;
							}
							else {
								_needReloadPic = false;
							}
						}
					}
				}
			} catch (ClientProtocolException e) {
				// On any failure the fields keep their cached values, and the picture step below
				// still runs.
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			// Uses the last known URL even when this report failed. pic being null makes a failed
			// download retry on the next update.
			if((_needReloadPic || pic == null) && (_BitmapURL != null && _BitmapURL.length() > 0)) {
				try {
					httpget = new HttpGet(_BitmapURL);
					response = httpClient.execute(httpget);
					
					statusLine = response.getStatusLine();
					
					if(statusLine.getStatusCode() == HttpStatus.SC_OK){
						entity = response.getEntity();
						if(entity != null){
							byte[] bytes = EntityUtils.toByteArray(entity);
							BitmapTextureAtlasSource source = new BitmapTextureAtlasSource(bytes);
							// Only a picture that decodes is kept.
							if (source.onLoadBitmap(null) != null) {
								pic = source;
								loadPicSuccess = true;
							}
						}
					}
				} catch (ClientProtocolException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} catch (Exception e){
					// Also catches runtime failures, for example while decoding the picture.
					e.printStackTrace();
				}
			}
		}
	}
	
    /**
     * Keeps the raw bytes so the bitmap can be decoded again after the engine recycles it.
     * deepCopy shares the same byte array. Texture position is fixed at 0, and its setters do
     * nothing.
     */
    public static class BitmapTextureAtlasSource implements IBitmapTextureAtlasSource {

        protected byte[] oriData = null;
        protected Bitmap bitmap = null;

        public BitmapTextureAtlasSource(byte[] oriData) {
        	this.oriData = oriData;
        }

        @Override
        public int getHeight() {
            // Both size getters decode the bitmap if it is not already held.
            return this.onLoadBitmap(null).getHeight();
        }

        @Override
        public int getWidth() {
            return this.onLoadBitmap(null).getWidth();
        }

        // Decodes lazily and again after the bitmap has been recycled.
        @Override
        public Bitmap onLoadBitmap(final Bitmap.Config config) {
            if (bitmap == null || bitmap.isRecycled()) {
                bitmap = BitmapFactory.decodeByteArray(oriData, 0, oriData.length);
            }
            return bitmap;
        }

        @Override
        public IBitmapTextureAtlasSource deepCopy() {
            return new BitmapTextureAtlasSource(this.oriData);
        }

		@Override
		public int getTexturePositionX() {
			return 0;
		}

		@Override
		public int getTexturePositionY() {
			return 0;
		}

		@Override
		public void setTexturePositionX(int pTexturePositionX) {
			
		}

		@Override
		public void setTexturePositionY(int pTexturePositionY) {
			
		}
    }
}
