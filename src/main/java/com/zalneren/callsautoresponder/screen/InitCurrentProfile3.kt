/*
 * Reapplies the current repeatType by passing it to callUpdateRepeatType.
 */
package com.zalneren.callsautoresponder.screen

internal fun SetStatusAds.initCurrentProfile3()
{
    callUpdateRepeatType(repeatType)
}
