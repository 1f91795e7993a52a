/*
 * Broadcast receiver that only logs each "update ads" broadcast it receives and does nothing else.
 */
package com.zalneren.callsautoresponder;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import logging.Logger;

public class UpdateAdsReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Logger.log("UpdateAdsReceiver", " Receive Update Ads broadcast");
    }
}
