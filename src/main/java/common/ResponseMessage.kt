package common

import app.contacts.model.ProfileDetails

/**
 * The reply ProfileController chose for an incoming message: the text, the message type it
 * answers, and who it goes to. NotificationReceiver sends it and records it.
 */
class ResponseMessage(
    val messageId: Int,
    val messageType: Int,
    val message: String,
    val profileDetails: ProfileDetails,
    val phoneNumber: String,
    val contactName: String,
    val profileId: Int,
    val icon: ByteArray?
)
