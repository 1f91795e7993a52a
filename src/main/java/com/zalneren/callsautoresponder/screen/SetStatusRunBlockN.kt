/*
 * Loads profiles and statuses, resolves the status, applies any current profile.
 */
package com.zalneren.callsautoresponder.screen

private fun SetStatus.initScreenData() {
    loadProfiles()
    loadStatuses()
    resolvedStatusId = resolveStatusId()
    currentProfile?.let {
        applyProfile(it)
    }
}
