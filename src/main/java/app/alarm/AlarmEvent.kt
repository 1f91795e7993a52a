package app.alarm

import android.app.Notification

/**
 * A notification with the id it is posted under, as a foreground service starts with it
 * (NotificationHandler's show methods return it).
 */
class AlarmEvent(val id: Int, val notification: Notification)
