/*
 * Sets up the screen's current profile and status. Start and end default to now and two hours
 * later; a non-negative profile id swaps in the stored profile's dates. The status comes from the
 * given id, or from the view model's statuses when the id is negative.
 */
package com.zalneren.callsautoresponder.screen

import app.animation.ScheduleUtils
import app.contacts.model.ProfilesData
import logging.Logger
import java.util.Date

private fun SetStatus.runBlock(profileId: Int, statusId: Int) {
    Logger.d("SetStatus", "initCurrentProfile profileId=$profileId statusId=$statusId")
    val currentTimeMillis = System.currentTimeMillis()
    startDate = Date(currentTimeMillis)
    // By default the end lies two hours after now
    endDate = Date(System.currentTimeMillis() + 2 * 60 * 60 * 1000L)
    if (profileId >= 0) {
        currentProfile = profileViewModel.getProfile(profileId)
        val timeParts = currentProfile?.getStartTimeParts()
        val dateParts = currentProfile?.getStartDateParts()
        startDate = createDate(timeParts, dateParts)
        val endTimeParts = currentProfile?.getEndTimeParts()
        val endDateParts = currentProfile?.getEndDateParts()
        endDate = createDate(endTimeParts, endDateParts)
    }
    // Also covers a non-negative id whose lookup gave null; e.g. id -1 yields a fresh profile
    // spanning now to two hours on.
    if (profileId < 0 || currentProfile == null) {
        currentProfile = ProfilesData()
        currentProfile?.setStartTime(ScheduleUtils.formatTimeOfDate(startDate))
        currentProfile?.setEndTime(ScheduleUtils.formatTimeOfDate(endDate))
        setDefaultDate(getDefaultDate())
    }
    if (statusId > -1) {
        val status = statusViewModel.getStatus(statusId)
        if (status != null) {
            // The !! holds because every path above leaves currentProfile set, either from
            // getProfile or a new ProfilesData.
            currentProfile!!.setStatusId(statusId)
            currentProfile!!.setStatusType(status.getType()!!)
            currentStatus = status
        }
    } else {
        // Negative ids take the view model's statuses value; if that is null, no status is
        // assigned.
        val status = statusViewModel.statuses
        if (status != null) {
            currentProfile!!.setStatusId(status.getRecordId()!!)
            currentProfile!!.setStatusType(status.getType()!!)
            currentStatus = status
        }
    }
}
