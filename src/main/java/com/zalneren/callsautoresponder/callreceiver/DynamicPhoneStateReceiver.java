/*
 * Phone-state receiver that logs each broadcast when logging is on and then passes it unchanged to
 * the inherited PhoneStateReceiver handling.
 */
package com.zalneren.callsautoresponder.callreceiver;

import android.content.Context;
import android.content.Intent;

import logging.Logger;

public class DynamicPhoneStateReceiver extends PhoneStateReceiver {

	protected final String tag = "DynamicPhoneStateReceiver";
	
	public DynamicPhoneStateReceiver() {
		
	}
	
    @Override
    public void onReceive(Context context, Intent intent) {
    	if(Logger.LOG) Logger.e(tag, "onReceive");
    	super.onReceive(context, intent);
    }
}
