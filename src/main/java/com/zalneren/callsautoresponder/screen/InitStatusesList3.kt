/*
 * Sets up the statuses spinner for SetStatusAds through callSetupStatusesSpinner.
 */
package com.zalneren.callsautoresponder.screen

 internal fun SetStatusAds.initStatusesList3()
{
    callSetupStatusesSpinner()
}
