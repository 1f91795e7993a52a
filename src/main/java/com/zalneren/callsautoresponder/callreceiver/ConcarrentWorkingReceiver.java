/*
 * Reacts to broadcasts that name another package and carry a type code: 10 refreshes all profiles,
 * 20 stops working, and 30 answers with the current ring volume, notification volume and ringer
 * mode. Broadcasts with no extras, with no package, or from this app's own package are ignored.
 * The type-30 reply goes into the result extras and the broadcast is then aborted, so an ordered
 * broadcast returns the values to its sender and reaches no later receivers.
 */
package com.zalneren.callsautoresponder.callreceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;

import logging.Logger;
import com.zalneren.callsautoresponder.CallsAutoresponderApplication;

public class ConcarrentWorkingReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle extras = intent.getExtras();
		if(extras==null){
			return;
		}
		String concurrentPackage = extras.getString("concurrent_package");
		String currentPackage = CallsAutoresponderApplication.getCurrentPackage(context);
		if(Logger.enabled) {
			Logger.log("ConcarrentWorkingReceiver", 
					"onReceive "+
					"currentPackage="+currentPackage+" "+
					"concurrentPackage="+concurrentPackage);
		}
		// equals on a null concurrentPackage returns false, so the null check after it still
		// rejects a missing package.
		if(!currentPackage.equals(concurrentPackage) && concurrentPackage!=null){
			int type = extras.getInt("concurrent_type");
			if(type==10){
				if(Logger.enabled) {
					Logger.log("ConcarrentWorkingReceiver", "onReceive TYPE_START");
				}
				ProfileController.requestRefreshAllProfiles(true, context);
			}else if(type==20){
				if(Logger.enabled) {
					Logger.log("ConcarrentWorkingReceiver", "onReceive TYPE_STOP");
				}
				ProfileController.stopWorkingNotRingAct(true, context);
			}else if(type==30){
				if(Logger.enabled) {
					Logger.log("ConcarrentWorkingReceiver", "onReceive TYPE_GET_RINGER");
				}
				Bundle bundle = getResultExtras(true);
				// Replies only while a profile is active (id above -1); otherwise the result
				// extras stay untouched and the broadcast goes on to other receivers.
				if (ProfileState.activeProfileId(context) > -1) {
					RingerVolumeControl volumeControl = RingerVolumeControl.getInstance(context);
					int ringerVolume = volumeControl.getStreamVolume(AudioManager.STREAM_RING);
					int notifVolume = volumeControl.getStreamVolume(AudioManager.STREAM_NOTIFICATION);
					int ringerMode = CallsAutoresponderApplication
							.getRingerState(context).getMode();
					bundle.putInt("ring_volume", ringerVolume);
					bundle.putInt("notif_volume", notifVolume);
					bundle.putInt("ringer_mode", ringerMode);
					if(Logger.enabled) {
						Logger.log("ConcarrentWorkingReceiver", 
								"onReceive set return values "+
										"ringerVolume="+ringerVolume+" "+
										"notifVolume="+notifVolume+" "+
										"ringerMode="+ringerMode);
					}
					setResultExtras(bundle);
					abortBroadcast();
				}
			}
		}
		if(Logger.enabled) {
			Logger.log("ConcarrentWorkingReceiver", "onReceive finish");
		}
	}
}
