package com.zalneren.callsautoresponder.screen

import androidx.appcompat.app.AppCompatActivity

// Pending form [D]: the class NotificationHandler's debug notification opens, until screen/About.kt
// joins the build; its owner then deletes this file and its compile-list line.
class About : AppCompatActivity()
