package com.zalneren.callsautoresponder.callreceiver;

/**
 * The responder's state for the call now ringing, as RingerVolumeControl reads it: -1 when the
 * feature was switched off while the phone rang. The phone-state receiver sets it.
 */
public class CallStatus {
    static int status = 0;

    public static int getStatus() {
        return status;
    }
}
