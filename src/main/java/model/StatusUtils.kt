package model

import app.contacts.model.StatusesData

/**
 * Lists of statuses as the screens show them.
 */
object StatusUtils {
    /** The names, in the order of the list. */
    @JvmStatic
    fun getTitles(statuses: List<StatusesData>): List<String> = statuses.map { it.name }
}
