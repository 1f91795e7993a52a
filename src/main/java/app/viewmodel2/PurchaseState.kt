/*
 * An immutable snapshot of the product flags. Every accessor below only reads one constructor
 * flag, so several names share one flag, and copy() is the way to change any of them. All defaults
 * are false, so a fresh instance reads as not ready and owning nothing.
 */
package app.viewmodel2

/**
 * What the user owns, derived from the stored purchases: isReady once the purchases were read,
 * then one flag per product (PurchaseViewModel fills them in this order).
 */
data class PurchaseState(
    val isReady: Boolean = false,
    val allInOne: Boolean = false,
    val allSocial: Boolean = false,
    val removeAds: Boolean = false,
    val bluetooth: Boolean = false,
    val alarm: Boolean = false,
    val oneTouch: Boolean = false,
    val tts: Boolean = false,
    val signal: Boolean = false,
    val facebook: Boolean = false,
    val googleVoice: Boolean = false,
    val whatsapp: Boolean = false,
    val telegram: Boolean = false,
    val teams: Boolean = false,
    val viber: Boolean = false,
    val skype: Boolean = false,
    val linkedin: Boolean = false,
    val instagram: Boolean = false,
    val line: Boolean = false,
    val kakaoTalk: Boolean = false,
    val discord: Boolean = false,
    val hangouts: Boolean = false,
    val whatsappBusiness: Boolean = false,
) {
    /**
     * Mirrors isReady only: true once the purchases were read, whatever the product flags say.
     */
    val isPurchased: Boolean get() = isReady
    val adsRemoved: Boolean get() = removeAds
    fun isAdsRemoved() = removeAds
    fun hasAllFeatures() = allInOne
    fun hasAllSocial() = allSocial
    fun hasRemoveAds() = removeAds
    fun hasBluetooth() = bluetooth
    /**
     * hasBluetooth and hasRunByBluetooth both read bluetooth.
     */
    fun hasRunByBluetooth() = bluetooth
    fun hasAlarm() = alarm
    /**
     * hasDefault, hasDefaultStatus and hasOneTouchStatus all read oneTouch, so they always agree.
     */
    fun hasDefault() = oneTouch
    fun hasDefaultStatus() = oneTouch
    fun hasTts() = tts
    fun hasSignal() = signal
    fun hasFacebook() = facebook
    fun hasGoogleVoice() = googleVoice
    fun hasWhatsapp() = whatsapp
    fun hasTelegram() = telegram
    fun hasMsTeams() = teams
    fun hasViber() = viber
    fun hasSkype() = skype
    fun hasLinkedin() = linkedin
    fun hasInstagram() = instagram
    fun hasLine() = line
    fun hasKakaotalk() = kakaoTalk
    fun hasDiscord() = discord
    /**
     * Reads hangouts, the same flag as isHangoutsUnlocked.
     */
    fun hasGoogleChat() = hangouts
    fun hasWhatsappBusiness() = whatsappBusiness
    fun hasOneTouchStatus() = oneTouch
    /**
     * Reads the tts flag, like hasTts.
     */
    fun getReadSms() = tts
    /**
     * The isXxxUnlocked names repeat the hasXxx ones for the same flags, so each pair always
     * agrees.
     */
    fun isFacebookUnlocked() = facebook
    fun isHangoutsUnlocked() = hangouts
    fun isTelegramUnlocked() = telegram
    fun isInstagramUnlocked() = instagram
    fun isWhatsappUnlocked() = whatsapp
    fun isWhatsappBusinessUnlocked() = whatsappBusiness
    fun isViberUnlocked() = viber
    fun isLinkedinUnlocked() = linkedin
    fun isSkypeUnlocked() = skype
    fun isGoogleVoiceUnlocked() = googleVoice
    fun isLineUnlocked() = line
    fun isKakaoTalkUnlocked() = kakaoTalk
    fun isSignalUnlocked() = signal
    fun isDiscordUnlocked() = discord
    fun isMsTeamsUnlocked() = teams
}
