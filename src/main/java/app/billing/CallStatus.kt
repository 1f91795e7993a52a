/*
 * Holds the fixed list of in-app product ids, all sharing the "smsautoreply." prefix.
 */
package app.billing

/**
 * The in-app products of the app, as PurchaseViewModel and the unlock offers name them.
 */
object CallStatus {
    /**
     * Builds a new read-only list on each call, in the order written, so no caller can change the
     * set another caller sees.
     */
    fun productIds(): List<String> = listOf(
        "smsautoreply.all.inone",
        "smsautoreply.all.social",
        "smsautoreply.remove.ads",
        "smsautoreply.add.bluetooth",
        "smsautoreply.add.alarm",
        "smsautoreply.add.one.touch.activated.status",
        "smsautoreply.add.tts",
        "smsautoreply.add.signal.reply",
        "smsautoreply.add.facebook.reply",
        "smsautoreply.add.googlevoice.reply",
        "smsautoreply.add.whatsapp.reply",
        "smsautoreply.add.telegram.reply",
        "smsautoreply.add.microsoft_teams",
        "smsautoreply.add.viber.reply",
        "smsautoreply.add.skype.reply",
        "smsautoreply.add.linkedin.reply",
        "smsautoreply.add.instagram.reply",
        "smsautoreply.add.line.reply",
        "smsautoreply.add.kakaotalk.reply",
        "smsautoreply.add.discord.reply",
        "smsautoreply.add.hangouts.reply",
        "smsautoreply.add.whatsapp.business.reply",
    )
}
