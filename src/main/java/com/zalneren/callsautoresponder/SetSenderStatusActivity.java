/*
 * Adds a full-screen ad to the sender status screen. onCreate attaches AdManager only when ads are
 * enabled, onResume schedules a preload while adReady is false, canSave updates ad state only when
 * saving is allowed, and onDestroy releases the manager.
 */
package com.zalneren.callsautoresponder;

import android.os.Bundle;

import shared.core.ads.AdManager;
import logging.Logger;
import com.zalneren.callsautoresponder.data.AppSettings;
import com.zalneren.callsautoresponder.screen.SetSenderStatus;

public class SetSenderStatusActivity extends SetSenderStatus {
		
    private static String TAG = "SetSenderStatusActivity";
    
    private boolean adReady = false;

    private AdManager fullScreenAd;
    
	@Override
	protected int getLayoutResId() {
		return R.layout.set_sender_status_with_ad;
	}

	@Override
	protected boolean canSave() {		
		boolean canSave = super.canSave();        
		// The ads check comes before canSave here, but the order has no effect: both must hold,
		// and fullScreenAd is only set when ads were enabled in onCreate.
		if(!AppSettings.isAdsDisabled(appContext) && canSave) {
			if(fullScreenAd.isReady(this)) {
				adReady = false;
			} else {	
				fullScreenAd.preload(this);
			}
		}		
		return canSave;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if(!AppSettings.isAdsDisabled(appContext)) {
			 fullScreenAd = AdManager.getInstance(this);
			 fullScreenAd.attach(this);
		}
	}
	
    @Override
    protected void onDestroy() {
        if(fullScreenAd != null) {
        	fullScreenAd.release();
        }
        super.onDestroy();
    };
	
	@Override
	protected void onResume() {
		super.onResume();
   	
		if( ! AppSettings.isAdsDisabled(appContext)) {
	        if(!adReady) {
	        	preloadFullScreenAd();
	        }
		}
	}

    protected void preloadFullScreenAd() {
    	handler.postDelayed(new Runnable() {		
			@Override
			public void run() {
				try {
					adReady = fullScreenAd.preload(context);					
				} catch (Exception e) {
					if(Logger.debugEnabled) {
						Logger.error(TAG, "preloadFullScreen exception "+e.getMessage(), e);
					}						
				}
			}
		}, 200);
    }    
    
}
