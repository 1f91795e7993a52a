package com.zalneren.callsautoresponder.service

// Pending form [D]: only the statics ProfileController reads, until service/NotificationReceiver.kt
// joins the build; its owner then deletes this file and its compile-list line.
class NotificationReceiver {
    companion object {
        @JvmField
        val facebookPackages = listOf("com.facebook.orca", "com.facebook.mlite", "com.facebook.katana")

        @JvmField
        val signalPackages = listOf("org.thoughtcrime.securesms")
    }
}
