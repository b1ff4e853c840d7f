/*
 * Adapts the Tapjoy SDK to the AbstractVideoAd contract as a lazily created singleton. onCreate
 * starts an asynchronous connect, and its listener sets _tapjoyConnected and applies any user ID
 * that was stored while unconnected. preload builds a "Video" placement on the UI thread,
 * reporting content ready as adLoaded and dismissal as watchComplete, and showVideoAd shows it
 * only when isAdReady holds. Lifecycle forwarding, the offer wall and setUserID all depend on the
 * connected flag, and the UI-thread calls need _activity to be set by an earlier onCreate.
 */
package com.game.videoad;

import android.app.Activity;

import com.tapjoy.TJActionRequest;
import com.tapjoy.TJConnectListener;
import com.tapjoy.TJError;
import com.tapjoy.TJPlacement;
import com.tapjoy.TJPlacementListener;
import com.tapjoy.Tapjoy;

import java.util.Hashtable;

public class TapjoyHelper extends AbstractVideoAd{
	
	private TJPlacement _directPlayPlacement;
	private TJPlacement _offerwallPlacement; 
	/**
	 * Written only by onCreate and the connect listener; stays false until the SDK reports
	 * success.
	 */
	private boolean _tapjoyConnected = false;
	/**
	 * Holds a user ID passed in before connection; an empty string means none is pending.
	 */
	private String _userId = "";
	
	public static TapjoyHelper getInstance() {
		return TapjoyHelperHolder.INSTANCE;
	}
	public TapjoyHelper()
	{
		
	}
	@Override
	public void onCreate(Activity activity,String appIDOrKey,VideoAdCallback callback)
	{
		super.onCreate(activity, appIDOrKey, callback);
		// Reset so a repeated onCreate counts as unconnected until the new connect callback
		// arrives.
		_tapjoyConnected = false;
		try{
			
	        Hashtable<String, String> connectFlags = new Hashtable<String, String>();
	        connectFlags.put("TJC_OPTION_DISABLE_PERSISTENT_IDS", "true");
	        connectFlags.put("TJC_OPTION_ENABLE_LOGGING", "true");
	        Tapjoy.connect(activity.getApplicationContext(), appIDOrKey,connectFlags, new TJConnectListener() {
				
				@Override
				public void onConnectSuccess() {
					 _tapjoyConnected=true;
					// if user ID already exists, set it.
		            if (_userId.length() > 0) {
		                setUserID(_userId);
		            }
				}
				
				@Override
				public void onConnectFailure() {
					_tapjoyConnected=false;
				}
			});
    	}catch(Exception e)
    	{
    		e.printStackTrace();
    	}
	}
	@Override
	public void preload() {
		// Each call replaces _directPlayPlacement with a new placement and requests fresh content
		// for it.
		_activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				_directPlayPlacement = new TJPlacement(_activity,"Video",new TJPlacementListener() {
			
					@Override
					public void onRequestSuccess(TJPlacement placement) {
						
					}
					
					@Override
					public void onRequestFailure(TJPlacement placement,
							TJError error) {
						
					}
					
					@Override
					public void onRewardRequest(TJPlacement placement,
							TJActionRequest request, String itemId, int quantity) {
						
					}
					
					@Override
					public void onPurchaseRequest(TJPlacement placement,
							TJActionRequest request, String productId) {
						
					}
					
					@Override
					public void onContentShow(TJPlacement placement) {
						
					}
					
					@Override
					public void onContentReady(TJPlacement placement) {
						adLoaded();
					}
					
					@Override
					public void onContentDismiss(TJPlacement placement) {
						// Every dismissal is reported as a completed watch; this listener does not
						// check how far the video played.
						watchComplete();
					}
				});
				
				_directPlayPlacement.requestContent();
			}});
	}
	public boolean isConnected(){
		return _tapjoyConnected;
	}
	@Override
	public boolean isAdReady() {
		// All four checks must pass, so this is false before preload has created the placement or
		// while content is still loading.
		return _tapjoyConnected && _directPlayPlacement!=null && _directPlayPlacement.isContentAvailable() && _directPlayPlacement.isContentReady();
	}
	@Override
	public void showVideoAd() {
		_activity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				// Checked again on the UI thread, because readiness can change between posting the
				// task and running it.
				if(isAdReady())
				{
					_directPlayPlacement.showContent();
				}
			}
		});
	}
	@Override
	public void onResume() {
		// Lifecycle calls are forwarded to Tapjoy only after a successful connect.
		if(_tapjoyConnected){
			Tapjoy.onActivityStart(_activity);
		}
	}
	
	@Override
	public void onPause() {
		if (_tapjoyConnected) {
            Tapjoy.onActivityStop(_activity);        
		}
	}
	
	/**
	 * Does nothing when unconnected; otherwise each call makes a new placement, and its listener
	 * shows the content as soon as it is ready.
	 */
	public void showOfferWall()
	{
		if(_tapjoyConnected)
		{
			_activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					_offerwallPlacement = new TJPlacement(_activity,"Offerwall",new TJPlacementListener() {
						
						@Override
						public void onRequestSuccess(TJPlacement placement) {
							
						}
						
						@Override
						public void onRequestFailure(TJPlacement placement,
								TJError error) {
							
						}
						
						@Override
						public void onRewardRequest(TJPlacement placement,
								TJActionRequest request, String itemId, int quantity) {
							
						}
						
						@Override
						public void onPurchaseRequest(TJPlacement placement,
								TJActionRequest request, String productId) {
							
						}
						
						@Override
						public void onContentShow(TJPlacement placement) {
							
						}
						
						@Override
						public void onContentReady(TJPlacement placement) {
							placement.showContent();
						}
						
						@Override
						public void onContentDismiss(TJPlacement placement) {
							
						}
					});
					_offerwallPlacement.requestContent();
				}
			});
		}
	}
	
	public void setUserID(String userID)
	{
		// Before connection only the most recent ID is kept, and onConnectSuccess applies it.
		if(_tapjoyConnected)
        {
            Tapjoy.setUserID(userID);
        }
        else
        {
            // will automatically set the user ID after connect
            _userId = userID;
        }
	}
	
	public boolean isTapjoyConnected()
	{
        return _tapjoyConnected;
	}
	
	/**
	 * The JVM initialises the holder class on the first getInstance call, which gives lazy,
	 * thread-safe creation of the instance.
	 */
	private static class TapjoyHelperHolder {
		public static final TapjoyHelper INSTANCE = new TapjoyHelper();
	}
}
