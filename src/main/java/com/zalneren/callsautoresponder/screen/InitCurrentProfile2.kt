/*
 * Sets up the profile that SetStatusAds edits. It loads the profile by id from the repository, or
 * falls back to a new Profile that runs from now until two hours ahead. It then attaches a status,
 * chosen either by the given id or by the current run type.
 */
package com.zalneren.callsautoresponder.screen

import com.zalneren.callsautoresponder.data.Profile
import utils.DateUtils
import logging.Logger
import java.util.Date

internal fun SetStatusAds.initCurrentProfile2(profileIdParam: Int, statusId: Int)
{
    Logger.e("SetStatusAds", "initCurrentProfile profileId=$profileIdParam statusId=$statusId")

    startTime = Date(System.currentTimeMillis())
    // 60 * 60 * 2 * 1000 is 7,200,000 ms, so the default window ends two hours after it starts.
    endTime = Date(Date(System.currentTimeMillis() + 60 * 60 * 2 * 1000).time)

    //init currentProfile
    if (profileIdParam >= 0)
    {
        profile = repository?.getProfile(profileIdParam, false)

        if (profile != null)
        {
            // The loaded profile's stored time and date parts replace the default window.
            startTime = callBuildDate(profile!!.startTimeParts(), profile!!.startDateParts())
            endTime = callBuildDate(profile!!.endTimeParts(), profile!!.endDateParts())

            callComputeRepeatType()

            callLoadReadOutSetting()
        }
    }

    // Runs for a negative id or for an id the repository did not return; the new profile gets the
    // default two-hour window.
    if (profileIdParam < 0 || profile == null)
    {
        profile = Profile()

        profile!!.startTime = DateUtils.fromDate(startTime)
        profile!!.endTime = DateUtils.fromDate(endTime)

        repeatTypeField = callGetRunTypeCode()
    }

    // A statusId of -1 or lower selects the status that matches the current run type. If no status
    // is found, the profile's status fields stay unchanged.
    if (statusId > -1)
    {
        val status = repository!!.statusTable().getStatusById(statusId)

        if (null != status) {
            profile!!.statusId = statusId
            profile!!.statusType = status.type

            profile!!.status = status
        }
    }
    else
    {
        val icurRunType = callGetRunType()

        val status = repository!!.statusTable().getStatusByRunType(icurRunType)

        if (null != status) {
            profile!!.statusId = status.id
            profile!!.statusType = status.type

            profile!!.status = status
        }
    }
}
