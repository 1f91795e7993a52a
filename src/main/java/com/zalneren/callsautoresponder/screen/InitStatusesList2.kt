/*
 * Loads the statuses of the given type into statusesList, which becomes null when repository is
 * null.
 */
package com.zalneren.callsautoresponder.screen

import logging.Logger

internal fun SetStatusAds.initStatusesList2(type: Int)
{
    Logger.e("SetStatusAds", "initStatusesList type=$type")

    statusesList = repository?.statusTable()?.getStatusesByType(type)
}
